/*
 * Stores two logs under different dates in LogDB and checks lookup, listing, deletion by date and
 * clearing. `isExistError` matches only when the date matches too. `getDate` gives one entry per
 * distinct date, here 2. Clearing goes through the private static `dbHelper`, found by reflection.
 */
package wellero.lib.android.logreport;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LogDBTest {

	@Test
	public void keepsLogsByDateAndDeletesThem() throws Exception {
		LogDB db = new LogDB(RuntimeEnvironment.getApplication());
		db.addLog("login", "500", "http", "req", "res", "POST", null, "2026-12-01", "10:00");
		db.addLog("menu", "404", "http", "req", "res", "GET", "a=1", "2026-12-02", "11:00");

		assertTrue(db.isExistError("login", "500", "http", "2026-12-01"));
		assertFalse(db.isExistError("login", "500", "http", "2026-12-02"));
		assertEquals(2, db.getDate().size());
		assertEquals("a=1", db.getLog("2026-12-02").get(0).get(LogDB.PARAMETER));

		db.deleteLog("2026-12-01");
		assertEquals(1, db.getLog().size());

		((LogDB.DataBaseHelper) ReflectionHelpers.getStaticField(LogDB.class, "dbHelper")).clearTable(LogDB.LOG_TB);
		assertEquals(0, db.getLog().size());
	}
}
