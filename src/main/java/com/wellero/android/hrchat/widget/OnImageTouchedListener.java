/*
 * Declares a single no-argument callback; implementers supply the action and callers decide when
 * it fires.
 */
package com.wellero.android.hrchat.widget;

public interface OnImageTouchedListener {
	void onImageTouched();
}
