/*
 * The constructor gives the dialog the shared title-less look. show fills in the title and
 * message, colours them with the shared text colour, shows the dialog and returns it for the
 * caller to dismiss.
 */
package com.wellero.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * A wait dialog with a title (hidden when empty) and a message.
 */
public class ToolProgressDialog extends Dialog {

	public ToolProgressDialog(Context context) {
		super(context);
		ToolDialogInterface.setContentView(this, R.layout.true_progress_dialog_layout);
	}

	public static ToolProgressDialog show(Context context, CharSequence title, CharSequence message) {
		ToolProgressDialog dialog = new ToolProgressDialog(context);
		// These views exist because the constructor has already set the layout.
		TextView titleView = (TextView) dialog.findViewById(R.id.true_progress_dialog_layout_textview_title);
		titleView.setText(title);
		titleView.setTextColor(ToolDialogInterface.textColor);
		// isEmpty treats null as empty, so a null title is hidden too.
		titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		TextView messageView = (TextView) dialog.findViewById(R.id.true_progress_dialog_layout_textview_message);
		messageView.setText(message);
		messageView.setTextColor(ToolDialogInterface.textColor);
		dialog.show();
		return dialog;
	}
}
