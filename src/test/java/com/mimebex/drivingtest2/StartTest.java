/*
 * Starts the launcher screen after reset has emptied the app folder. It then checks three things:
 * that the launcher made the voice folder, that the version label reads 1.0, and that Login was
 * among the screens it started. The lifecycle is closed at the end, so the screen's work stops
 * before the next test.
 */
package com.mimebex.drivingtest2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@Test
	public void launcherMakesFoldersShowsVersionAndOpensLogin() {
		ActivityController<DrivingTest2Activity> c = Robolectric.buildActivity(DrivingTest2Activity.class).setup();
		DrivingTest2Activity main = c.get();
		assertTrue(new File("/sdcard/drivingTest2/wav/kor").isDirectory());
		assertEquals("1.0", TestSupport.text(main, R.id.TextViewMainVersion));
		assertNotNull(TestSupport.startedIntent(main, Login.class));
		c.pause().stop().destroy();
	}
}
