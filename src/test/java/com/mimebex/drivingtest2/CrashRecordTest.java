/*
 * Checks the crash path. A default handler installed before main starts becomes the one main's
 * ExceptionHandler chains to. That handler records the system file's contents when it is called,
 * which shows the error line was written before the process end was asked for.
 */
package com.mimebex.drivingtest2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 23: main's ExceptionHandler records an uncaught exception before the app ends. */
@RunWith(RobolectricTestRunner.class)
public class CrashRecordTest {
	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@Test
	public void uncaughtExceptionIsWrittenToSystemFileBeforeTheAppEnds() throws Exception {
		List<String> atEnd = new ArrayList<>(); // what the system file held when the process end was asked for
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			try {
				atEnd.add(new String(Files.readAllBytes(Paths.get(TestSupport.ROOT, "ms/System.system"))));
			} catch (Exception x) {
				atEnd.add(x.toString());
			}
		});
		ActivityController<DrivingTest2Activity> c = TestSupport.startMain("a");
		Thread t = new Thread(() -> {
			throw new IllegalStateException("boom");
		}, "worker");
		t.start();
		t.join();
		// Exactly one call shows the exception was passed on once.
		assertEquals(1, atEnd.size());
		assertTrue(atEnd.get(0), atEnd.get(0).contains("ERROR,worker,java.lang.IllegalStateException: boom"));
		// The handler also finished main's activity.
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
	}
}
