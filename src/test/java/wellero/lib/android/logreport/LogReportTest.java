/*
 * Checks LogReport against the stub server. The first error passed to `Log` is uploaded at once as
 * `critical_<today>.txt`. An entry from an earlier date waits in LogDB until `checkLog`, which
 * uploads it as `<today>.txt` and deletes it from the database. Uploads land in
 * `ToolsStub.LOG_STORE/LogReportTest`, which is emptied before each test.
 */
package wellero.lib.android.logreport;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import stubs.StubServer;
import stubs.ToolsStub;

@RunWith(RobolectricTestRunner.class)
public class LogReportTest {

	private final File store = new File(ToolsStub.LOG_STORE, "LogReportTest");

	@Before
	public void startServer() throws Exception {
		StubServer.start();
		File[] old = store.listFiles();
		if (old != null)
			for (File file : old)
				file.delete();
	}

	/** The text of the file that the log store keeps under that upload name. */
	private String stored(String uploadName) throws Exception {
		// Polls up to 100 times, 100 ms apart (about 10 seconds), because the file may only appear
		// after the call that uploads it has returned; gives null if it never does.
		for (int wait = 0; wait < 100; wait++) {
			File[] files = store.listFiles();
			if (files != null)
				for (File file : files)
					if (file.getName().replaceFirst("^\\d+-", "").equals(uploadName))
						return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	public void uploadsFirstErrorAtOnceAndEarlierDaysOnCheck() throws Exception {
		LogReport report = new LogReport(RuntimeEnvironment.getApplication(), "LogReportTest", "TrueHR", "170", "udid-1",
				"user-1", "robolectric");
		LogDB db = new LogDB(RuntimeEnvironment.getApplication());
		db.addLog("menu", "404", "H", "https://hr.example/menu", "not found", "GET", null, "2026 Dec 01", "10:00:00");

		// The returned key is "#" followed by name, code and type, here "#login" + "500" + "H".
		assertEquals("#login500H", report.Log("login", "500", "H", "https://hr.example/login", "down"));
		// The upload name uses the current date in the "yyyy MMM dd" pattern of the default
		// locale.
		String today = new SimpleDateFormat("yyyy MMM dd").format(new Date());
		String critical = stored("critical_" + today + ".txt");
		assertTrue(critical, critical.startsWith("login500H|connection_type=GET|request=https://hr.example/login|parameter=null|response=down|"));

		report.checkLog();
		assertTrue(stored(today + ".txt").startsWith("menu404H|connection_type=GET|request=https://hr.example/menu|"));
		// Deletion after `checkLog` is also awaited, up to about 10 seconds.
		for (int wait = 0; wait < 100 && db.getLog("2026 Dec 01").size() > 0; wait++)
			Thread.sleep(100);
		assertEquals(0, db.getLog("2026 Dec 01").size());
		// The one entry left is expected to be today's login error, which the check did not
		// remove.
		assertEquals(1, db.getLog().size());
	}
}
