/*
 * Declares an empty class with no fields or methods.
 */
package com.dalrimex.tools.widget.dialog;

public class SelectedDialog {}
