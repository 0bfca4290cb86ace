/*
 * Bookmarks the staff account's id on the manager account, signs the staff account in and walks
 * the daily status screens, one button sequence per choice, then reads the value the manager's
 * bookmark reports. The sequences in ways pair by index with the values in sent, and the closing
 * sequences must leave the last sent value as it was. Last, a refused token shows that the error
 * alert keeps the status screen open until it is confirmed, and that nothing new is recorded.
 */
package com.wellero.truehr;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import com.wellero.truehr.data.TrueHrPreference;

import org.junit.Test;

/** Daily status: each way through UrgentUpdateActivity's pages, and the team request it sends. */
public class UrgentUpdateTest extends AppStartTesting {

	/** Taps the buttons one page after the other, until the status closes over home. */
	private void choose(int... buttons) throws Exception {
		for (int id : buttons) {
			// Each button is awaited, since its page may still be starting after the previous tap.
			assertTrue(app.run(3000, () -> app.shown(id) != null));
			app.shown(id).performClick();
		}
		// Every sequence must end back on home within ten seconds.
		assertTrue(app.run(10000, () -> app.current instanceof HomeActivity));
	}

	/** Malee's status as her manager's bookmark shows it, once the request has reached the stand-in. */
	private void status(String expected) throws Exception {
		// Reads up to 20 times with 100 ms between reads, about two seconds, because the new value
		// can arrive after home shows; the last assertEquals then reports the value actually seen.
		for (int i = 0; i < 20 && !expected.equals(HomeTesting.status("somchai", "somchai-pass", "00010002")); i++)
			app.run(100, () -> false);
		assertEquals(expected, HomeTesting.status("somchai", "somchai-pass", "00010002"));
	}

	@Test
	public void eachChoiceSendsItsStatusToTheTeam() throws Exception {
		// Done first, so that status() has a bookmark on the manager's side to read.
		HomeTesting.bookmark("somchai", "somchai-pass", "00010002");
		HomeTesting.signIn(app, "malee", "malee-pass");
		// Signing in alone leads to the status screen here; up to a minute is allowed for it.
		assertTrue(app.run(60000, () -> app.current instanceof UrgentUpdateActivity));
		// Gives the status page a second to settle before its first button is looked up.
		app.run(1000, () -> false);
		choose(R.id.urgent_update_btn_happy);
		status("7");
		int[][] ways = { { R.id.urgent_update_btn_ok }, { R.id.urgent_update_btn_sad }, { R.id.urgent_new_btn_very },
				{ R.id.urgent_update_btn_im_sick, R.id.im_sick_btn_be_late, R.id.be_late_btn_ok },
				{ R.id.urgent_update_btn_in_emergency, R.id.im_in_emergency_be_late, R.id.be_late_btn_ok } };
		// sent[i] is the value expected after ways[i]: for example the sick, be-late, OK sequence
		// is expected to report "3".
		String[] sent = { "8", "9", "10", "3", "6" };
		for (int i = 0; i < ways.length; i++) {
			// Started from the current activity, which is home after each choose().
			app.start(new Intent(app.current, UrgentUpdateActivity.class));
			choose(ways[i]);
			status(sent[i]);
		}
		// these only close it
		int[][] closing = { { R.id.urgent_update_btn_im_sick, R.id.im_sick_btn_stay_at_home, R.id.stay_at_home_btn_ok },
				{ R.id.urgent_update_btn_im_sick, R.id.im_sick_btn_go_to_hospital, R.id.go_to_hospital_btn_ok },
				{ R.id.urgent_update_btn_im_sick, R.id.im_sick_btn_still_go_to_work },
				{ R.id.urgent_update_btn_in_emergency, R.id.im_in_emergency_not_go_to_work, R.id.not_go_to_work_btn_ok } };
		for (int[] way : closing) {
			app.start(new Intent(app.current, UrgentUpdateActivity.class));
			choose(way);
		}
		// Still "6", the value left by the last sending sequence.
		status("6");

		// a refused request shows the server's message, over the status until it is confirmed
		TrueHrPreference.setToken(app.current, "expired");
		app.start(new Intent(app.current, UrgentUpdateActivity.class));
		assertTrue(app.run(3000, () -> app.shown(R.id.urgent_update_btn_happy) != null));
		app.shown(R.id.urgent_update_btn_happy).performClick();
		assertTrue(app.run(3000, () -> app.dialog() != null && app.dialog().findViewById(R.id.alert_dialog_txt_message) != null));
		assertTrue(((TextView) app.dialog().findViewById(R.id.alert_dialog_txt_message)).getText().toString().contains("session has expired"));
		// The status screen is still current and not finishing while the alert shows.
		assertTrue(app.current instanceof UrgentUpdateActivity && !app.current.isFinishing());
		app.dialog().findViewById(R.id.alert_dialog_btn_ok).performClick();
		assertTrue(app.run(10000, () -> app.current instanceof HomeActivity));
		// The refused choice leaves the manager's reading at "6".
		status("6");
	}
}
