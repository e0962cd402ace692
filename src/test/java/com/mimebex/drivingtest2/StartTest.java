package com.mimebex.drivingtest2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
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
		assertEquals("1.0", ((TextView) main.findViewById(R.id.TextViewMainVersion)).getText().toString());
		boolean login = false;
		for (Intent i; (i = Shadows.shadowOf(main).getNextStartedActivity()) != null;)
			login |= i.getComponent() != null && i.getComponent().getClassName().equals(Login.class.getName());
		assertTrue(login);
		c.pause().stop().destroy();
	}
}
