/*
 * Declares a PopupMenu class that has no fields or methods.
 */
package com.wellero.truehr.widget;

public class PopupMenu {
}
