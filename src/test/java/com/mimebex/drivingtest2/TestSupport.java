package com.mimebex.drivingtest2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import com.mimebex.drivingtest2.core.RoadControl;
import com.mimebex.drivingtest2.ftp.WifiThread;
import com.mimebex.drivingtest2.thread.JwmThread;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Shared test set-up: a clean /sdcard/drivingTest2, fresh singletons, and the main screen. */
public class TestSupport {
	public static final String ROOT = "/sdcard/drivingTest2";

	private static final String[] SINGLETONS = { "GlobalValues", "SensorRecv", "ftp.FileControl", "ftp.MyFTPClient",
			"sound.SoundMediaManager", "sound.SoundMedia", "core.GamjeomHakmok", "core.CarStopCore", "core.GasokCarCore",
			"core.GSensorControl", "core.RoadControl", "core.JwmCore", "info.UpdateInfo", "grade.SideBreak",
			"grade.StartGrade", "grade.StopCar", "grade.Taleok", "grade.MaxSpeed", "grade.CarDoor", "grade.GSensor",
			"grade.RPM", "grade.SidongGear", "grade.Engine", "grade.SafeBelt", "grade.GasokBulgaRPM", "grade.ReEngine" };

	/** Call first in every test: empties the app's folder and drops every singleton. */
	public static void reset() {
		stopAppThreads();
		delete(new File(ROOT));
		try {
			for (String name : SINGLETONS) {
				for (Field f : Class.forName("com.mimebex.drivingtest2." + name).getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) && f.getName().endsWith("_instance")) {
						f.setAccessible(true);
						f.set(null, null);
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// main's ExceptionHandler hands on to this one instead of ending the test JVM
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
	}

	/**
	 * Ends the app's looping threads that earlier tests left running, and runs what they posted
	 * while the old singletons still stand, so that nothing reaches this test's screens.
	 */
	private static void stopAppThreads() {
		java.util.List<Thread> stopped = new java.util.ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof JwmThread)
				((JwmThread) t).SetState(JwmThread.THREAD_DONE);
			else if (t instanceof RoadControl)
				((RoadControl) t).SetState(0);
			else if (t instanceof SocketControl)
				((SocketControl) t).bRun = false;
			else if (t instanceof WifiThread)
				((WifiThread) t).StopThread();
			else
				continue;
			stopped.add(t);
		}
		try {
			for (Thread t : stopped)
				t.join(3000);
			ShadowLooper.idleMainLooper();
		} catch (Throwable e) {
			// a screen of an earlier test may fail on its last message; that test is over
		}
	}

	/** The main screen started with an examiner already logged in, so Login stays closed. */
	public static ActivityController<DrivingTest2Activity> startMain(String admin) {
		GlobalValues.getInstance().sTestingAdmin = admin;
		return Robolectric.buildActivity(DrivingTest2Activity.class).setup();
	}

	public static void write(String path, String text, String charset) {
		File f = new File(ROOT, path);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(text.getBytes(charset));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	public static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}
}
