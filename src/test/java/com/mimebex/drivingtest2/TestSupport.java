/*
 * Holds helpers that every Robolectric test here shares. reset must run first. It stops the
 * looping app threads that earlier tests left running, then drains what they posted, then wipes
 * the app folder, then nulls each listed class's static *_instance fields by reflection, so the
 * next getInstance builds a fresh object. The screen helpers drive the UI through the main looper.
 * click, startedIntent, started and next all consume an activity's queue of started intents, and
 * waitFor polls work that background threads finish.
 */
package com.mimebex.drivingtest2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.mimebex.drivingtest2.core.RoadControl;
import com.mimebex.drivingtest2.ftp.WifiThread;
import com.mimebex.drivingtest2.thread.JwmThread;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared test set-up: a clean /sdcard/drivingTest2, fresh singletons, and the main screen; and the
 * steps the tests share: clicks past the app's 500 ms gate, dialogs, started screens, waits.
 */
public class TestSupport {
	public static final String ROOT = "/sdcard/drivingTest2";

	/**
	 * Names are relative to com.mimebex.drivingtest2. A class missing from this list keeps its
	 * singleton from one test to the next. A name that no longer resolves throws
	 * ClassNotFoundException, which reset turns into an AssertionError.
	 */
	private static final String[] SINGLETONS = { "GlobalValues", "SensorRecv", "ftp.FileControl", "ftp.MyFTPClient",
			"sound.SoundMediaManager", "sound.SoundMedia", "core.GamjeomHakmok", "core.CarStopCore", "core.GasokCarCore",
			"core.GSensorControl", "core.RoadControl", "core.JwmCore", "info.UpdateInfo", "grade.SideBreak",
			"grade.StartGrade", "grade.StopCar", "grade.Taleok", "grade.MaxSpeed", "grade.CarDoor", "grade.GSensor",
			"grade.RPM", "grade.SidongGear", "grade.Engine", "grade.SafeBelt", "grade.GasokBulgaRPM", "grade.ReEngine" };

	/** Call first in every test: empties the app's folder and drops every singleton. */
	public static void reset() {
		// This runs before the fields are nulled, so the messages drained there still meet the old
		// singletons rather than fresh ones that getInstance would build.
		stopAppThreads();
		delete(new File(ROOT));
		try {
			for (String name : SINGLETONS) {
				for (Field f : Class.forName("com.mimebex.drivingtest2." + name).getDeclaredFields()) {
					// Every static field whose name ends in _instance is cleared, whatever its
					// type, and instance fields are left alone.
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
		// Each known thread type is told to stop in its own way. JwmThread gets the done state,
		// RoadControl gets state 0, SocketControl gets bRun false, and WifiThread gets StopThread.
		// The continue leaves every other thread running and unjoined.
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
		for (Thread t : stopped)
			try {
				// Each join waits at most 3 s, and a thread still alive after that is left
				// running. With four such threads, reset can wait up to 12 s.
				t.join(3000);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		// a screen of an earlier test may fail on its last message; that test is over, but the
		// messages queued behind the failing one still run here
		for (int i = 0; i < 20; i++)
			try {
				ShadowLooper.idleMainLooper();
				break;
			} catch (Throwable e) {
			}
	}

	/** The main screen started with an examiner already logged in, so Login stays closed. */
	public static ActivityController<DrivingTest2Activity> startMain(String admin) {
		// This must be set before setup, because setup runs onCreate, and onCreate is where the
		// main screen reads it.
		GlobalValues.getInstance().sTestingAdmin = admin;
		return Robolectric.buildActivity(DrivingTest2Activity.class).setup();
	}

	public static void write(String path, String text, String charset) {
		write(new File(ROOT), path, text, charset);
	}

	public static void write(File dir, String path, String text, String charset) {
		File f = new File(dir, path);
		// The parents are made first, so a nested path such as "a/b/c.txt" works on an empty ROOT.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// An unknown charset name throws UnsupportedEncodingException. That is an IOException,
			// so it ends as an AssertionError like a failed write.
			out.write(text.getBytes(charset));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	public static void delete(File f) {
		// listFiles returns null for plain files and missing paths, which ends the recursion.
		// Children go first because File.delete fails on a non-empty directory, and every failed
		// delete is ignored.
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}

	/** Clicks past the app's 500 ms gate, after dropping the screens `a` started before, and runs what it posted. */
	static void click(Activity a, int id) {
		// Zeroing the last click time makes the app's 500 ms check see the previous click as long
		// past, so back-to-back clicks in a test are not dropped.
		GlobalValues.getInstance().lClickSec = 0;
		// Draining the queue first leaves only the screens this click starts for startedIntent or
		// next to find.
		while (shadowOf(a).getNextStartedActivity() != null)
			;
		a.findViewById(id).performClick();
		// This runs what the click handler posted, such as dialogs or follow-up messages, before
		// the test inspects the screen.
		ShadowLooper.idleMainLooper();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void text(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** The latest dialog, after what was posted ran. */
	static AlertDialog dialog() {
		ShadowLooper.idleMainLooper();
		// This is null when no dialog has been shown since the shadows were reset.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Fills the latest dialog's admin field (when given) and presses its positive button. */
	static void yes(String password) {
		AlertDialog d = dialog();
		if (password != null)
			((EditText) d.findViewById(R.id.EditAdmin)).setText(password);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// This runs what the button's listener posted, so its effects are visible when yes
		// returns.
		ShadowLooper.idleMainLooper();
	}

	/** Idles the main looper every 50 ms until done holds, 100 times at most (5 s or more), then once more. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The check runs before each sleep. If done already holds, the loop never sleeps. If it
		// turns true after three polls, the loop returns in about 150 ms.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// A last idle runs what the final poll's work posted, and then the assert fails with
		// "timed out" only if done still does not hold.
		ShadowLooper.idleMainLooper();
		assertTrue("timed out", done.getAsBoolean());
	}

	/** The first screen of the given type that `from` started, skipping others; null if none. */
	static Intent startedIntent(Activity from, Class<?> type) {
		// Skipped intents are consumed as well, so a later call cannot find a screen that an
		// earlier call passed over.
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;)
			if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()))
				return i;
		return null;
	}

	/** The screen `from` started of the given type, built as Android would start it; null if none. */
	static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
		Intent i = startedIntent(from, type);
		return i == null ? null : Robolectric.buildActivity(type, i).setup();
	}

	/** The next screen `from` started, which must be of the given type, built and added to `started` to close later. */
	static <T extends Activity> T next(Activity from, Class<T> type, List<ActivityController<?>> started) {
		// Unlike startedIntent, this takes exactly the next started intent and fails on the
		// assertions if there is none or it names another class.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull(i);
		assertEquals(type.getName(), i.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(type, i).setup();
		started.add(c);
		return c.get();
	}

	static int rows(String sql) {
		// This counts the rows returned by any query on the main screen's static database handle.
		Cursor c = DrivingTest2Activity.clsDatabase.SqlSelectDB(sql);
		return c.getCount();
	}
}
