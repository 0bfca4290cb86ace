package com.lanrevia.ribbon;

import android.app.Application;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
// the library on its own, without the app's start-up (HrApplication)
@Config(application = Application.class)
public class RibbinTest {

	@Test
	public void remoteConfigSwitchesTheSplashOn() throws Exception {
		StubServer.start();
		Ribbin ribbin = Ribbin.getInstance(RuntimeEnvironment.getApplication());
		assertFalse(ribbin.isShowSplash());

		ribbin.process(null);
		File splash = new File(ribbin.getSplashPath());
		for (int wait = 0; wait < 200 && !splash.exists(); wait++)
			Thread.sleep(50);
		Thread.sleep(200);

		assertTrue(ribbin.isShowSplash());
		assertEquals(6, ribbin.loadSplashImage().getBitmap().getWidth());
	}
}
