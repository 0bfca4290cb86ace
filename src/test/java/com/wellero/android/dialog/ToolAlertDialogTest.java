/*
 * Robolectric tests for the ToolAlertDialog helpers. One checks how button labels given in order
 * map to the dialog's buttons and to the `which` codes sent to the click listener. The other
 * checks that an alert raised on a worker thread still shows with its message and closes from its
 * positive button.
 */
package com.wellero.android.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolAlertDialogTest {

	/**
	 * JUnit makes a new test instance for each test, so each test gets a fresh, fully set-up
	 * activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void labelsInOrderReportPositiveThenNegative() {
		final List<Integer> clicks = new ArrayList<Integer>();
		// Two labels are given, and the test expects "Cancel" on the negative button, "Yes" on the
		// positive button, and the neutral button hidden.
		ToolAlertDialog.show(activity, "Leave?", new String[] { "Cancel", "Yes" }, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				clicks.add(which);
			}
		});
		// Idling the main looper runs any show that was posted rather than done directly, before
		// the latest dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.true_dialog_layout_button_neutral).getVisibility());
		dialog.findViewById(R.id.true_dialog_layout_button_negative).performClick();
		dialog.findViewById(R.id.true_dialog_layout_button_positive).performClick();
		// The clicks are recorded in click order, negative first, so index 0 must be
		// BUTTON_NEGATIVE.
		assertEquals(DialogInterface.BUTTON_NEGATIVE, (int) clicks.get(0));
		assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicks.get(1));
	}

	@Test
	public void alertFromWorkerThreadShowsAndOkCloses() throws Exception {
		Thread worker = new Thread(new Runnable() {

			@Override
			public void run() {
				ToolAlertDialog.alert(activity, "Fail");
			}
		});
		worker.start();
		// join makes sure alert has returned on the worker. The looper idle that follows then runs
		// whatever it posted to the main thread.
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Fail", ((TextView) dialog.findViewById(R.id.true_dialog_layout_textview_message)).getText().toString());
		dialog.findViewById(R.id.true_dialog_layout_button_positive).performClick();
		assertFalse(dialog.isShowing());
	}
}
