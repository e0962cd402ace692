/*
 * Drives the exam detail screen under Robolectric. It reuses ExamListTest's fixture, so the main
 * activity, the car and four of today's students already exist, and then adds a fifth examinee, a
 * two-point road for course A, course A in the use table and fake lengths for three sound files.
 * Each test reaches the detail screen through a main button and then ButtonD on the list. Every
 * activity opened on the way goes into the shared started list, which tearDown destroys. One test
 * runs the exam flow from a refused start to the DashBoard intent, and the other checks the
 * practice-mode course buttons.
 */
package com.mimebex.drivingtest2;

import static com.mimebex.drivingtest2.ExamListTest.student;
import static com.mimebex.drivingtest2.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ExamDetailTest {
	/**
	 * An ExamListTest used only as a fixture: its setUp, tearDown, main controller and started
	 * list are borrowed, and none of its tests run from here.
	 */
	ExamListTest app = new ExamListTest();

	@Before
	public void setUp() {
		app.setUp();
		// Added after the list fixture's four students, with judge 0, so it is still waiting.
		student("01104", "최넷", 0, 0);
		// ShadowMediaPlayer only plays data sources registered this way; each file is given a 1000
		// ms length and no preparation delay.
		for (String w : new String[] { "100", "101", "102" })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestSupport.ROOT + "/wav/kor/" + w + ".wav"),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
		ContentValues v = new ContentValues();
		// One ContentValues is reused for both rows and every key is overwritten on each pass, so
		// the end row differs from the start row only in title, content and an empty name.
		for (String[] r : new String[][] { { "출발", "A" }, { "종료", "" } }) {
			v.put("road_group", "1");
			v.put("course", "A");
			v.put("title", r[0]);
			v.put("detailTime", "0");
			v.put("content", r[0]);
			v.put("gps", "37.5");
			v.put("gps1", "127.0");
			v.put("name", r[1]);
			v.put("speed", "0");
			v.put("gamjeom_enable", "1");
			v.put("encoder", "1");
			v.put("area", 20);
			DrivingTest2Activity.clsDatabase.RoadInput(v);
		}
		v = new ContentValues();
		// A is the only usable course, so the random course pick asserted further down can only
		// land on A.
		v.put("use_course", "A");
		DrivingTest2Activity.clsDatabase.UseInput(v);
	}

	@After
	public void tearDown() {
		app.tearDown();
	}

	/**
	 * ButtonMainTest leads to exam mode and ButtonMainExam to practice mode, as the two tests
	 * show; ButtonD on the list then opens the detail screen.
	 */
	DrivingTestDetail detail(int mainButton) {
		click(app.main.get(), mainButton);
		DrivingTest list = next(app.main.get(), DrivingTest.class, app.started);
		click(list, R.id.ButtonD);
		return next(list, DrivingTestDetail.class, app.started);
	}

	/**
	 * Produces "no name / watchNo watchName", for example "01101 김하나 / 01102 이둘".
	 */
	static String examinee(Activity d) {
		return text(d, R.id.TextViewTestNo) + " " + text(d, R.id.TextViewTestName) + " / " + text(d, R.id.TextViewWatchNo) + " "
				+ text(d, R.id.TextViewWatchName);
	}

	/** the activity's result handed back to the detail screen, as Android does when it closes */
	static void back(DrivingTestDetail d, Intent request, Activity closed) {
		// The closed activity must have called finish; its result code and intent are read from
		// its shadow and delivered to d with the request it answers, and the looper is idled so
		// work posted by the result handler runs.
		assertTrue(closed.isFinishing());
		shadowOf(d).receiveResult(request, shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the tablet draws: the road view and signature files are decoded for real
	public void testDetailPicksCourseWatcherSignatureAndStarts() {
		DrivingTestDetail d = detail(R.id.ButtonMainTest);
		// By default the first waiting examinee is shown, with the next one as watcher.
		assertEquals("01101 김하나 / 01102 이둘", examinee(d));
		assertEquals("A", text(d, R.id.TextViewUseCourse));

		// no course and no signature yet: start refused
		click(d, R.id.ButtonStart);
		assertEquals("조건확인", shadowOf(dialog()).getTitle());
		dialog().dismiss();

		// test change: this examinee goes behind the others
		click(d, R.id.ButtonTestChange);
		assertEquals("01104 최넷 / 00000 학감", examinee(d));

		// random course from the use table, stored in the student row
		click(d, R.id.ButtonCourse);
		android.database.Cursor c = DrivingTest2Activity.clsDatabase.SqlSelectDB("select course from student where student_no = '01104'");
		assertEquals("A", c.getString(0));

		// road view of the chosen course
		try {
			// The road view loads img/<course>.png; a drawable is copied there, and the 32 px
			// width asserted below is that image decoded by native graphics.
			java.nio.file.Files.copy(new File("src/main/res/drawable/bn_select_icon_a.png").toPath(), new File(TestSupport.ROOT + "/img/A.png").toPath());
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		click(d, R.id.ButtonDisplayCourse);
		RoadView road = next(d, RoadView.class, app.started);
		assertEquals(32, ((android.graphics.drawable.BitmapDrawable) ((ImageView) road.findViewById(R.id.imageViewRoad)).getDrawable())
				.getBitmap().getWidth());
		click(road, R.id.ImageButtonClose);
		assertTrue(road.isFinishing());

		// watcher: today's other examinees listed, 기타 chosen and shown back
		click(d, R.id.ButtonWatchChange);
		// The request is peeked before next() so that back() can be given the same intent.
		Intent req = shadowOf(d).peekNextStartedActivity();
		SelectWatch watch = next(d, SelectWatch.class, app.started);
		assertTrue(watch.getWindow().isFloating()); // a popup over the detail screen
		ListView lv = (ListView) watch.findViewById(R.id.waitstudentlist);
		assertEquals(4, lv.getAdapter().getCount());
		// The odd id name is the one in the layout; this choice gives watcher 00001 기타.
		click(watch, R.id.ButtomHakgamEct);
		back(d, req, watch);
		assertEquals("01104 최넷 / 00001 기타", examinee(d));

		// signature drawn, saved as log/<day>/<no>_<admin>.jpg and shown on the sign button
		click(d, R.id.ButtonSign);
		req = shadowOf(d).peekNextStartedActivity();
		TouchSign sign = next(d, TouchSign.class, app.started);
		assertEquals("기타", text(sign, R.id.TextViewSignName));
		MyView pad = (MyView) sign.findViewById(R.id.myView);
		long t = SystemClock.uptimeMillis();
		// Down at (10,10), move to (100,100) and up at (200,100) draw a stroke, so the saved jpg
		// is not empty.
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 100, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 100, 0));
		sign.findViewById(R.id.touchSave).performClick();
		// The file name is the examinee number plus "_a", and "a" is the value that
		// ExamListTest.setUp passes to startMain; the folder is today's date as yyyyMMdd.
		File jpg = new File(TestSupport.ROOT + "/log/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/01104_a.jpg");
		assertTrue(jpg.length() > 0);
		back(d, req, sign);
		assertNotNull(((ImageButton) d.findViewById(R.id.ButtonSign)).getDrawable());

		// language
		click(d, R.id.radioButtonENG);
		assertEquals("ENG", GlobalValues.getInstance().KindSound);

		// Bluetooth off: asks first, then DashBoard with the examinee, watcher and course
		click(d, R.id.ButtonStart);
		// With Bluetooth off nothing starts until the warning dialog is accepted with yes(null).
		assertNull(shadowOf(d).getNextStartedActivity());
		assertEquals("블루투스연결안됨!!", shadowOf(dialog()).getTitle());
		yes(null);
		Intent dash = shadowOf(d).getNextStartedActivity();
		assertEquals(DashBoard.class.getName(), dash.getComponent().getClassName());
		// The DashBoard extras must carry the examinee, the watcher, course A, TestMode "Test" and
		// EnableDrive "true".
		assertEquals("01104 최넷 00001 기타 A Test true", dash.getStringExtra("no") + " " + dash.getStringExtra("name") + " "
				+ dash.getStringExtra("watchNo") + " " + dash.getStringExtra("watchName") + " " + dash.getStringExtra("course") + " "
				+ dash.getStringExtra("TestMode") + " " + dash.getStringExtra("EnableDrive"));
		assertTrue(d.isFinishing());
	}

	@Test
	public void exerciseDetailTakesPracticeExamineeAndCourseButtons() {
		// Practice mode shows 00101 연습01 with 00102 연습02 as watcher.
		DrivingTestDetail d = detail(R.id.ButtonMainExam);
		assertEquals("00101 연습01 / 00102 연습02", examinee(d));
		// B has no road: the course is cleared and start refused
		click(d, R.id.ButtonSelectA);
		// The road table holds only course A, so choosing B leaves no usable course and start is
		// refused.
		click(d, R.id.ButtonSelectB);
		click(d, R.id.ButtonStart);
		assertEquals("조건확인", shadowOf(dialog()).getTitle());
		dialog().dismiss();
		click(d, R.id.ButtonSelectA);
		// With the flag set, start skips the Bluetooth dialog and goes straight to DashBoard with
		// TestMode Exercise.
		GlobalValues.getInstance().bConnectBluetooth = true;
		click(d, R.id.ButtonStart);
		Intent dash = shadowOf(d).getNextStartedActivity();
		assertEquals("00101 A Exercise", dash.getStringExtra("no") + " " + dash.getStringExtra("course") + " " + dash.getStringExtra("TestMode"));
	}
}
