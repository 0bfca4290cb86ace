/*
 * Signs in with a wrong password and checks that home is not reached within five seconds, that the
 * dialog shows the refusal message and that the form stays. Then it joins the text of every
 * regular file under the log store changed since the test began and checks that the login call was
 * logged while the encoded password was not.
 */
package com.wellero.truehr;

import static com.wellero.truehr.AppDriver.app;
import static org.junit.Assert.*;

import android.widget.TextView;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.stream.Stream;

import stubs.ToolsStub;

public class WrongPasswordTest extends AppStartTesting {

	@Test
	public void aWrongPasswordShowsTheServersMessageAndStays() throws Exception {
		// One second earlier than now, so a log file whose modification time is rounded down still
		// counts as new.
		long start = System.currentTimeMillis() - 1000;
		HomeTesting.signIn(app, "malee", "wrong");
		assertFalse(app.run(5000, () -> app.current instanceof HomeActivity));
		// The message view comes from the dialog library's R class.
		assertTrue(((TextView) app.dialog().findViewById(com.wellero.android.dialog.R.id.true_dialog_layout_textview_message)).getText()
				.toString().contains("Invalid username or password"));
		assertNotNull(app.shown(R.id.login_btn_signin));

		// the refused sign-in is logged, without the password ("wrong" in Base64)
		String log = "";
		// try-with-resources closes the directory handles that Files.walk keeps open.
		try (Stream<Path> files = Files.walk(ToolsStub.LOG_STORE.toPath())) {
			for (Iterator<Path> i = files.iterator(); i.hasNext();) {
				Path p = i.next();
				// Older files are skipped, so logs from earlier tests don't take part.
				if (Files.isRegularFile(p) && Files.getLastModifiedTime(p).toMillis() >= start)
					log += new String(Files.readAllBytes(p), "UTF-8");
			}
		}
		assertTrue(log.contains("home/api/login?"));
		assertFalse(log.contains("d3Jvbmc"));
	}
}
