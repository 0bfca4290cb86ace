package com.wellero.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * A message with up to three buttons: the first label is the positive button, the second the
 * negative, the third the neutral. It may be called from any thread: it shows on the main thread.
 */
public class ToolAlertDialog {

	/**
	 * BUTTON_IDS and BUTTON_WHICH are parallel: index i pairs a layout button with the
	 * DialogInterface constant passed to the listener.
	 */
	private static final int[] BUTTON_IDS = { R.id.true_dialog_layout_button_positive,
			R.id.true_dialog_layout_button_negative, R.id.true_dialog_layout_button_neutral };
	private static final int[] BUTTON_WHICH = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
			DialogInterface.BUTTON_NEUTRAL };

	/**
	 * The message with an OK button that closes it.
	 */
	public static void alert(Context context, String message) {
		show(context, message, 0, null);
	}

	/**
	 * buttons is a string-array resource of the labels; 0 gives one OK button.
	 */
	public static void show(Context context, String message, int buttons, DialogInterface.OnClickListener listener) {
		// A nonzero buttons must name a string-array resource. Labels after the third are ignored.
		show(context, message, buttons == 0 ? new String[] { context.getString(android.R.string.ok) }
				: context.getResources().getStringArray(buttons), listener);
	}

	/**
	 * The listener gets the dialog and the button (DialogInterface.BUTTON_*) and closes the dialog
	 * itself; without a listener a button closes it.
	 */
	public static void show(final Context context, final String message, final String[] buttons,
			final DialogInterface.OnClickListener listener) {
		// Posting to the main looper lets callers on any thread build views. Even on the main
		// thread, the dialog shows only after the current message returns.
		new Handler(context.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				final Dialog dialog = new Dialog(context);
				ToolDialogInterface.setContentView(dialog, R.layout.true_dialog_layout);
				TextView text = (TextView) dialog.findViewById(R.id.true_dialog_layout_textview_message);
				text.setText(message);
				text.setTextColor(ToolDialogInterface.textColor);
				for (int i = 0; i < BUTTON_IDS.length; i++) {
					Button button = (Button) dialog.findViewById(BUTTON_IDS[i]);
					// With fewer labels than buttons, the unused buttons are hidden, so an empty
					// array shows no buttons at all.
					if (i >= buttons.length) {
						button.setVisibility(View.GONE);
						continue;
					}
					final int which = BUTTON_WHICH[i];
					button.setText(buttons[i]);
					button.setTextColor(ToolDialogInterface.textColor);
					button.setBackgroundResource(ToolDialogInterface.buttonBackground);
					button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// When a listener is given, the button does not dismiss the dialog;
							// the listener must.
							if (listener != null)
								listener.onClick(dialog, which);
							else
								dialog.dismiss();
						}
					});
				}
				dialog.show();
			}
		});
	}
}
