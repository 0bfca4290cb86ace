/*
 * Declares an empty BaseFragment subclass with no members of its own.
 */
package com.wellero.truehr.fragment;

public class TestStickerFragment extends BaseFragment {
}
