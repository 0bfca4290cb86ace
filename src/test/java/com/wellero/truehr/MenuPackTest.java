package com.wellero.truehr;

import static com.wellero.truehr.AppDriver.app;
import static org.junit.Assert.*;

import android.widget.ListView;

import com.wellero.truehr.data.TrueHrPreference;

import org.junit.Test;

import java.io.File;

public class MenuPackTest extends AppStartTesting {

	@Test
	public void theMenuPackIsDownloadedAndItsItemsShown() throws Exception {
		HomeTesting.home(app, "somchai", "somchai-pass", R.id.urgent_update_btn_nope);
		// The menu only unpacks if the download was saved and unzipped, so this file existing
		// proves both steps succeeded.
		assertTrue(new File(HrApplication.getSaveMenuPath(app()), "xRes/raw/menu.json").exists());
		assertNotNull(TrueHrPreference.getLastModified(app()));
		// a manager also gets team update and need approval
		ListView menu = openMenu();
		// getCount includes footer rows, so they are subtracted. A staff member gets 6 entries;
		// the two manager-only entries make 8.
		assertEquals(8, menu.getCount() - menu.getFooterViewsCount());
	}

	@Test
	public void signInEndsWhenThePackCannotBeSaved() throws Exception {
		// a folder where the downloaded zip is written
		new File(HrApplication.getSaveMenuPath(app()), "xRes.zip").mkdirs();
		// There is no assertion. The test only needs sign-in to return without throwing while the
		// zip path is taken by a folder.
		HomeTesting.home(app, "malee", "malee-pass", R.id.urgent_update_btn_nope);
	}

	@Test
	public void signInEndsWhenThePackCannotBeUnzipped() throws Exception {
		// a file where the zip's folder is unpacked
		new File(HrApplication.getSaveMenuPath(app()), "xRes").createNewFile();
		// The same check, now with a plain file sitting where the unpacked folder would go.
		HomeTesting.home(app, "malee", "malee-pass", R.id.urgent_update_btn_nope);
	}
}
