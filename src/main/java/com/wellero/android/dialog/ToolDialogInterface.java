/*
 * Keeps the button background, window background and text colour as static fields that the dialogs
 * read when they are built, so setResource affects only dialogs created after it; setContentView
 * prepares a dialog's window with them.
 */
package com.wellero.android.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Window;

/**
 * The look that ToolAlertDialog and ToolProgressDialog share.
 */
public class ToolDialogInterface {

	static int buttonBackground = R.drawable.bt_red;
	static int dialogBackground = R.drawable.bg_popup_dark;
	static int textColor = Color.WHITE;

	public static void setResource(int buttonBackground, int dialogBackground, int textColor) {
		ToolDialogInterface.buttonBackground = buttonBackground;
		ToolDialogInterface.dialogBackground = dialogBackground;
		ToolDialogInterface.textColor = textColor;
	}

	static void setContentView(Dialog dialog, int layout) {
		// The title feature must be requested before setContentView adds content, or Android
		// throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getDecorView().setBackgroundResource(dialogBackground);
		dialog.setContentView(layout);
	}
}
