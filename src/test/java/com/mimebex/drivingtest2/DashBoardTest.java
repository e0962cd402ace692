/*
 * Robolectric tests of a graded drive on DashBoard and of the grading classes behind it. Each test
 * builds course A from road rows spaced STEP apart in latitude, starts DashBoard as a Test-mode
 * drive, and moves the car by changing the GlobalValues fields the sensor would set. Time passes
 * through the main looper's clock in until() and through age(), which moves a grading class's
 * start stamp back; tick() sends the periodic message. Results are read from the score text, the
 * content image, PopupMsg launches, the student row, the day's log file and the list of played wav
 * files.
 */
package com.mimebex.drivingtest2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mimebex.drivingtest2.core.GSensorControl;
import com.mimebex.drivingtest2.core.GamjeomHakmok;
import com.mimebex.drivingtest2.core.JwmCore;
import com.mimebex.drivingtest2.grade.MaxSpeed;
import com.mimebex.drivingtest2.grade.StopCar;
import com.mimebex.drivingtest2.sound.SoundMedia;
import com.mimebex.drivingtest2.sound.SoundMediaManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/** Job 18, the graded drive on DashBoard, and the rules it rests on (content states, grade/*, core/*). */
@RunWith(RobolectricTestRunner.class)
public class DashBoardTest {
	static final String WAV = TestSupport.ROOT + "/wav/kor/";
	static final double LAT = 37.5, LON = 127.0, STEP = 0.001, M30 = 0.0003; // a step is about 111 m, M30 about 33
	final List<String> played = Collections.synchronizedList(new ArrayList<>());
	ActivityController<DrivingTest2Activity> main;
	ActivityController<DashBoard> dash;
	DashBoard d;
	GlobalValues g;

	@Before
	public void setUp() {
		TestSupport.reset();
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
		// the wav files are the run's input: each one made here plays for a second
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			// A data source that matches a file in WAV gets a one-second duration and is recorded
			// in played; any other source gets null, so it fails to play.
			for (File f : new File(WAV).listFiles())
				if (ds.equals(DataSource.toDataSource(f.getPath()))) {
					played.add(f.getName());
					return new MediaInfo(1000, 0);
				}
			return null;
		});
		main = TestSupport.startMain("a");
		// The wav files are written after main starts, and each holds only the text RIFF.
		for (String w : "1 3 4 11 12 25 26 29 38 39 44 45 47 50 85 89 91 92 96 174 185 child".split(" "))
			TestSupport.write("wav/kor/" + w + ".wav", "RIFF", "US-ASCII");
		g = GlobalValues.getInstance();
		g.sTestingAdminName = "채점관";
		g.sCarNo = "12가3456";
		g.sCarType = "1";
		g.nLatitude = LAT;
		g.nLongitude = LON;
		ContentValues s = new ContentValues();
		// The student row is dated today, so DashBoard finds examinee 0101.
		s.put("datetime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		s.put("student_no", "0101");
		s.put("student_name", "홍길동");
		s.put("student_jumin", "9001011234567");
		s.put("is_park", 0);
		s.put("is_drive", 0);
		s.put("judge", 0);
		DrivingTest2Activity.clsDatabase.StudentInput(s);
	}

	@After
	public void tearDown() throws Exception {
		if (dash != null) {
			// SetState(0) is set before the activity is destroyed. The joins and the handler purge
			// keep one test's threads and messages out of the next test.
			d.roadControl.SetState(0);
			dash.pause().stop().destroy();
			d.roadControl.join(2000); // the tick thread sends one last tick before it ends
			d.dashboardThread.join(2000);
			d.mDashHandler.removeCallbacksAndMessages(null);
		}
		main.pause().stop().destroy();
	}

	/** One road row of course A, columns as RoadSetup loads them from a .gps file. */
	static void road(String title, String detail, String content, double step, String name, String speed, String enable, String area) {
		ContentValues v = new ContentValues();
		v.put("road_group", "1");
		v.put("course", "A");
		v.put("title", title);
		v.put("detailTime", detail);
		v.put("content", content);
		// Latitude grows by step × STEP, so step 2 puts the row at 37.502.
		v.put("gps", "" + (LAT + step * STEP));
		v.put("gps1", "" + LON);
		v.put("name", name);
		v.put("speed", speed);
		v.put("gamjeom_enable", enable);
		v.put("encoder", "0");
		v.put("area", area);
		DrivingTest2Activity.clsDatabase.RoadInput(v);
	}

	static void course() {
		road("출발", "0", "출발", 0, "출발", "0", "0", "20");
		road("속도제한", "0", "", 1, "", "50", "0", "20");
		// Only the cross row has gamjeom_enable 2 and a detailTime of 3.
		road("교차로", "3", "좌회전", 2, "교차로1", "0", "2", "20");
		road("종료", "0", "종료", 3, "종료", "0", "0", "20");
	}

	/** DashBoard as DrivingTestDetail.CallDashBoard starts it (Test mode). */
	void startDashBoard() {
		Intent i = new Intent(main.get(), DashBoard.class);
		i.putExtra("no", "0101");
		i.putExtra("name", "홍길동");
		i.putExtra("jumin", "9001011234567");
		i.putExtra("watchNo", "00000");
		i.putExtra("watchName", "학감");
		i.putExtra("course", "A");
		i.putExtra("TestMode", "Test");
		i.putExtra("EnableDrive", "true");
		i.putExtra("EnablePark", "false");
		dash = Robolectric.buildActivity(DashBoard.class, i).setup();
		d = dash.get();
	}

	/** Starts the drive with the car moving, and waits for the 출발 segment. */
	void startDrive() {
		startDashBoard();
		click(R.id.ImageViewContent);
		g.fSpeed = 20;
		until(() -> d.GetDrivingState() == DashBoard.STATE_START, "출발 entered");
	}

	/** Runs the main looper and its clock until the condition holds, at most about 10 s. */
	static void until(BooleanSupplier c, String what) {
		// Runs up to 400 rounds, each moving the looper clock 250 ms and sleeping 25 ms of real
		// time for the background threads: about 100 s of looper time and 10 s of real time.
		for (int n = 0; n < 400 && !c.getAsBoolean(); n++) {
			ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(what, c.getAsBoolean());
	}

	/** The periodic tick (what 0) that JwmThread sends every 500 ms. */
	void tick() {
		d.mDashHandler.sendEmptyMessage(0);
		ShadowLooper.idleMainLooper();
	}

	void moveTo(double step) {
		g.nLatitude = LAT + step * STEP;
	}

	void click(int id) {
		g.lClickSec = 0; // the screen's 500 ms tap guard
		d.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	View v(int id) {
		return d.findViewById(id);
	}

	String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	int bg(int id) {
		return shadowOf(v(id).getBackground()).getCreatedFromResId();
	}

	int content() {
		return bg(R.id.ImageViewContent);
	}

	static int res(String name, String type) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, type, "com.mimebex.drivingtest2");
	}

	/** The last deduction popup started since the last call, as "sid/bigo", or "". */
	String popup() {
		String last = "";
		// Drains every started activity and keeps the first PopupMsg it meets, so the next call
		// sees only newer launches; a result looks like 1304/수동.
		for (Intent i; (i = shadowOf(d).getNextStartedActivity()) != null;)
			if (i.getComponent() != null && i.getComponent().getClassName().equals(PopupMsg.class.getName()) && last.isEmpty())
				last = i.getStringExtra("sid") + "/" + i.getStringExtra("sbigo");
		return last;
	}

	/** Moves a recorded System.currentTimeMillis stamp back, as if that much time had passed. */
	static void age(Object o, String field, long ms) throws Exception {
		Field f = o.getClass().getDeclaredField(field);
		f.setAccessible(true);
		// Subtracting from the stamp, for example startSec minus 4000, makes the class see 4 s
		// more elapsed on its next check.
		f.setLong(o, f.getLong(o) - ms);
	}

	static String log() throws Exception {
		File dir = new File(TestSupport.ROOT + "/log/" + new SimpleDateFormat("yyyyMMdd").format(new Date()));
		// Matching on the 0101_a_ prefix excludes 10101_a_0900.log, which only contains that text.
		for (File f : dir.listFiles())
			if (f.getName().startsWith("0101_a_") && f.getName().endsWith(".log"))
				return new String(Files.readAllBytes(f.toPath()), "UTF-8");
		return "";
	}

	static String student(String cols) {
		Cursor c = DrivingTest2Activity.clsDatabase.SqlSelectDB("select " + cols + " from student where student_no = '0101'");
		StringBuilder b = new StringBuilder();
		// Columns are joined with commas, so judge,total_jumsu reads as 1,95.
		for (int i = 0; i < c.getColumnCount(); i++)
			b.append(i > 0 ? "," : "").append(c.getString(i));
		return b.toString();
	}

	@Test
	public void driveFromStartThroughSegmentsToEndWritesJudgeScoreAndLog() throws Exception {
		course();
		// another examinee's log whose name holds "0101_a_" is not this drive's log
		TestSupport.write("log/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/10101_a_0900.log", "", "UTF-8");
		startDashBoard();
		assertEquals("홍길동", text(R.id.TextViewName));
		assertEquals("학감", text(R.id.TextViewWatchName));
		assertEquals("채점관", text(R.id.TextViewJudgeName));
		assertEquals("12가3456", text(R.id.TextViewCarNo));
		assertEquals("100", text(R.id.TextViewDahsboardJumsu));
		assertEquals(res("info_01", "drawable"), content());

		// The clock is moved on first, so the chronometer base set by the start tap can be checked
		// against a later time.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		long t = android.os.SystemClock.elapsedRealtime();
		click(R.id.ImageViewContent); // start: the timer counts from here
		assertTrue(((android.widget.Chronometer) v(R.id.ChronometerTime)).getBase() >= t);
		g.fSpeed = 20;
		// A speed of 20 lets the start proceed; info_06 is the image shown once 출발 is entered.
		until(() -> d.GetDrivingState() == DashBoard.STATE_START && content() == res("info_06", "drawable"), "출발 entered");
		// Starting writes the course, the watch number and judge id a into the student row.
		assertEquals("A,00000,a", student("course,viewer_no,judge_id"));
		until(() -> text(R.id.TextViewNextContent).equals("교차로1"), "next segment shown");

		moveTo(1); // speed limit 50, a sub-content segment
		until(() -> text(R.id.TextViewSPEED).equals("50"), "limit shown");
		moveTo(2);
		until(() -> d.GetDrivingState() == DashBoard.STATE_CROSS && content() == res("info_12", "drawable"), "교차로 entered");
		moveTo(3);
		until(() -> d.GetDrivingState() == DashBoard.STATE_END && content() == res("info_07", "drawable"), "종료 entered");
		g.bSeosorDoor = true; // the examinee gets out, parking brake off
		// Getting out with the parking brake off costs 5 points, 100 to 95, and is logged as 1102.
		until(() -> d.GetDrivingState() == DashBoard.STATE_TESTENDING && text(R.id.TextViewDahsboardJumsu).equals("95"),
				"ending with 종료주차브레이크미작동");
		assertEquals(res("info_02", "drawable"), content());
		click(R.id.ImageViewContent);
		assertTrue(d.isFinishing());
		// judge 1 with 95 is the pass case, and FINAL,1 ends the log.
		assertEquals("1,95", student("judge,total_jumsu"));
		until(() -> played.contains("45.wav"), "합격 announced");
		String log = log();
		assertTrue(log, log.startsWith("INFO,12가3456,00000,a,D,A,"));
		assertTrue(log, log.contains("SUBTRACT,1102,,"));
		assertTrue(log, log.endsWith("FINAL,1\r\n"));
		// These are the voice files expected during the drive, ending with 45.wav.
		for (String w : "1 3 50 91 96 12 29 26 4 45".split(" "))
			assertTrue(w + " in " + played, played.contains(w + ".wav"));
	}

	@Test
	public void courseButtonOpensRoadViewAndBackLeavesOnlyBeforeStart() {
		course();
		startDashBoard();
		assertEquals(R.drawable.bn_cos_a, bg(R.id.ImageButtonCourse));
		assertEquals(R.drawable.bn_c_1, bg(R.id.ImageViewCarJong));
		click(R.id.ImageButtonCourse);
		Intent i = shadowOf(d).getNextStartedActivity();
		assertEquals(RoadView.class.getName(), i.getComponent().getClassName());
		assertEquals("A", i.getStringExtra("course"));
		// Back before the start finishes DashBoard.
		click(R.id.ButtonBack);
		assertTrue(d.isFinishing());
	}

	@Test
	public void manualDeductionsByGroupCancelScoreColoursSwapAndFailedScore() throws Exception {
		course();
		startDrive();
		click(R.id.ButtonGamjeom);
		assertEquals(View.VISIBLE, v(R.id.gamjeomLayout).getVisibility());
		assertEquals(View.GONE, v(R.id.boardLayout).getVisibility());
		assertEquals(R.drawable.bn_hakmok_back, bg(R.id.ImageViewGamjeomTitle));
		assertEquals(R.drawable.bn_hakmok_03, bg(R.id.ButtonGamjeom3));
		assertEquals(View.INVISIBLE, v(R.id.ButtonGamjeom11).getVisibility());
		click(R.id.ButtonGamjeom3); // group 3: title image from the numbered drawables
		assertEquals(R.drawable.bn_subback_03, bg(R.id.ImageViewGamjeomTitle));
		assertEquals(R.drawable.bn_sub3_02, bg(R.id.ButtonGamjeom2));
		click(R.id.ImageViewGamjeomTitle); // back to the groups
		assertEquals(R.drawable.bn_hakmok_03, bg(R.id.ButtonGamjeom3));
		click(R.id.ButtonGamjeom3);
		click(R.id.ButtonGamjeom2); // 신호중지, 5 points, saved at once
		assertEquals(View.VISIBLE, v(R.id.boardLayout).getVisibility());
		tick();
		// The score text updates on the next tick.
		assertEquals("95", text(R.id.TextViewDahsboardJumsu));
		// At 95 the score is drawn in blue.
		assertEquals(Color.rgb(28, 117, 188), ((TextView) v(R.id.TextViewDahsboardJumsu)).getCurrentTextColor());
		String log = log();
		assertTrue(log, log.contains("SENSOR,20.0,") && log.contains("LOCATION,37.5,127.0") && log.contains("SUBTRACT,0307,수동,"));

		// a deduction under a minute old is cancelled with a reason (list position 1 = newest)
		ListView lv = (ListView) v(R.id.gamjeomList);
		// Long-clicking position 0 opens PopupCancel with id 1.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		Intent i = shadowOf(d).getNextStartedActivity();
		assertEquals(PopupCancel.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("id", 0));
		ActivityController<PopupCancel> pc = Robolectric.buildActivity(PopupCancel.class, i).setup();
		pc.get().findViewById(R.id.ButtonPopupOK).performClick();
		pc.pause().stop().destroy();
		tick();
		// Cancelling restores 100 and logs CANCEL with the default reason.
		assertEquals("100", text(R.id.TextViewDahsboardJumsu));
		assertTrue(log(), log().contains("CANCEL,0307,채점위원 착오,"));

		for (int n = 0; n < 4; n++) { // 서행위반, 10 points each
			click(R.id.ButtonGamjeom);
			click(R.id.ButtonGamjeom9);
			assertEquals(R.drawable.bn_subback_09, bg(R.id.ImageViewGamjeomTitle));
			click(R.id.ButtonGamjeom1);
			tick();
			// After two 10-point deductions the score is 80 and is drawn in a muted red.
			if (n == 1)
				assertEquals(Color.rgb(180, 70, 100), ((TextView) v(R.id.TextViewDahsboardJumsu)).getCurrentTextColor());
		}
		// Four 10-point deductions leave 60, drawn in bright red.
		assertEquals("60", text(R.id.TextViewDahsboardJumsu));
		assertEquals(Color.rgb(255, 50, 80), ((TextView) v(R.id.TextViewDahsboardJumsu)).getCurrentTextColor());
		// Clears earlier popups, so the next check sees only the one the tap starts.
		popup();
		click(R.id.ImageViewContent); // at 65 or less the content asks for 점수미달
		assertEquals("1315/", popup());

		v(R.id.TextViewNextContent).performLongClick(); // next-segment swap: the cross is entered now
		until(() -> d.GetDrivingState() == DashBoard.STATE_CROSS, "swapped into the cross");
		moveTo(3);
		until(() -> d.GetDrivingState() == DashBoard.STATE_END, "종료 entered");
		click(R.id.ImageViewContent);
		assertEquals(DashBoard.STATE_TESTENDING, d.GetDrivingState());
		click(R.id.ImageViewContent);
		assertTrue(d.isFinishing());
		// judge 2 with 60 is the fail case, announced with 47.wav.
		assertEquals("2,60", student("judge,total_jumsu"));
		assertTrue(log(), log().endsWith("FINAL,2\r\n"));
		until(() -> played.contains("47.wav"), "불합격 announced");
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land") // the examiner's tablet
	public void driveControlsLieOnTheTabletScreen() {
		course();
		startDashBoard();
		View root = d.getWindow().getDecorView();
		for (int id : new int[] { R.id.ImageButtonCourse, R.id.gamjeomList, R.id.ImageViewContent, R.id.Button40, R.id.Button70,
				R.id.ButtonGamjeom, R.id.ButtonSilgeok, R.id.ButtonBack }) {
			int[] p = new int[2];
			v(id).getLocationInWindow(p);
			// Each control's right and bottom edges must fall inside the decor view on a 1280×800
			// landscape screen.
			assertTrue(v(id).toString(), p[0] + v(id).getWidth() <= root.getWidth() && p[1] + v(id).getHeight() <= root.getHeight());
		}
	}

	@Test
	public void silgeokItemConfirmedInThePopupEndsTheDriveWithItsIdAsJudge() throws Exception {
		course();
		startDrive();
		click(R.id.ButtonGamjeom); // an older 10-point deduction: the 실격 still leaves 0
		click(R.id.ButtonGamjeom9);
		click(R.id.ButtonGamjeom1);
		tick();
		assertEquals("90", text(R.id.TextViewDahsboardJumsu));
		click(R.id.ButtonSilgeok);
		assertEquals(View.VISIBLE, v(R.id.gamjeomLayout).getVisibility());
		assertEquals(R.drawable.bn_sub11_11, bg(R.id.ButtonGamjeom11));
		assertEquals(View.INVISIBLE, v(R.id.ButtonGamjeom12).getVisibility());
		click(R.id.ButtonGamjeom4); // 신호위반: 100 points go through the popup
		Intent i = shadowOf(d).getNextStartedActivity();
		assertEquals("1304/수동", i.getStringExtra("sid") + "/" + i.getStringExtra("sbigo"));
		// The score is unchanged until the popup is confirmed.
		assertEquals("90", text(R.id.TextViewDahsboardJumsu));
		ActivityController<PopupMsg> pm = Robolectric.buildActivity(PopupMsg.class, new Intent(i)).setup();
		View row = pm.get().getListView().getAdapter().getView(0, null, pm.get().getListView());
		assertEquals("실격", ((TextView) row.findViewById(R.id.TextViewType)).getText().toString());
		row.findViewById(R.id.ButtonOk).performClick();
		pm.pause().stop().destroy();
		until(d::isFinishing, "drive ended by 실격");
		// 90 minus 100 is shown as 0, and the 실격 item id 1304 becomes the judge value.
		assertEquals("0", text(R.id.TextViewDahsboardJumsu));
		assertEquals("1304,0", student("judge,total_jumsu"));
		assertTrue(log(), log().endsWith("FINAL,1304\r\n"));
		until(() -> played.contains("44.wav"), "실격 announced");
	}

	@Test
	public void speedButtonsFollowLimitAndSpeedAndGasokCarCoreGradesTheTest() throws Exception {
		course();
		startDrive();
		g.fSpeed = 30;
		tick(); // limit 70: only 40 is reachable from 30
		// From 30, only the 40 button is lit and clickable; 50 and 70 are off.
		assertEquals(R.drawable.bn_testwindow_on_40, bg(R.id.Button40));
		assertTrue(v(R.id.Button40).isClickable());
		assertEquals(R.drawable.bn_testwindow_off_50, bg(R.id.Button50));
		assertFalse(v(R.id.Button50).isClickable());
		assertEquals(R.drawable.bn_testwindow_off_70, bg(R.id.Button70));

		click(R.id.Button40); // the order is spoken, then the 15 s count starts
		until(() -> v(R.id.TextViewCount).getVisibility() == View.VISIBLE && text(R.id.TextViewCount).equals("14"), "count");
		assertTrue(played.contains("174.wav"));
		// The order is logged as 9903 with the ordered speed 40.
		assertTrue(log(), log().contains("SUBTRACT,9903,40,"));
		g.fSpeed = 41;
		tick(); // reached: held for 3 s
		// Moving startSec back 4 s passes the 3 s hold, so the order ends with no deduction and
		// the content image returns.
		age(com.mimebex.drivingtest2.core.GasokCarCore.getInstance(), "startSec", 4000);
		tick();
		assertEquals(View.VISIBLE, v(R.id.ImageViewContent).getVisibility());
		assertEquals("", popup());

		g.fSpeed = 30;
		tick();
		click(R.id.Button40);
		until(() -> v(R.id.TextViewCount).getVisibility() == View.VISIBLE, "count");
		// Moving it back 16 s exceeds the 15 s limit, which raises 0401 with 40 in sbigo.
		age(com.mimebex.drivingtest2.core.GasokCarCore.getInstance(), "startSec", 16000);
		tick(); // never reached in 15 s
		assertEquals("0401/40", popup());

		tick();
		click(R.id.Button40);
		until(() -> v(R.id.TextViewCount).getVisibility() == View.VISIBLE, "count");
		g.fSpeed = 41;
		tick();
		g.fSpeed = 37; // dropped more than 2 below while holding
		tick();
		assertEquals("0402/40", popup());
	}

	@Test
	public void carStopPromptGivesTwentySecondsToMoveOff() throws Exception {
		course();
		// With speed at 0, the start tap shows the stop prompt info_08 instead of entering the
		// drive.
		g.nForward = 500;
		startDashBoard();
		click(R.id.ImageViewContent); // the car stands still
		until(() -> d.GetDrivingState() == DashBoard.STATE_START && content() == res("info_08", "drawable"), "stop prompt");
		click(R.id.ImageViewContent);
		until(() -> v(R.id.TextViewCount).getVisibility() == View.VISIBLE && text(R.id.TextViewCount).equals("20"), "count");
		assertTrue(played.contains("185.wav"));
		g.fSpeed = 5; // moving off in time ends the count with no deduction
		tick();
		assertEquals(View.VISIBLE, v(R.id.ImageViewContent).getVisibility());
		assertEquals(res("info_06", "drawable"), content());

		g.fSpeed = 0;
		tick();
		assertEquals(res("info_08", "drawable"), content());
		click(R.id.ImageViewContent);
		until(() -> v(R.id.TextViewCount).getVisibility() == View.VISIBLE, "count");
		// Moving it back 22 s passes the 20 s allowance, so 0302 is raised and the content image
		// returns.
		age(com.mimebex.drivingtest2.core.CarStopCore.getInstance(), "startSec", 22000);
		tick();
		assertEquals("0302/", popup());
		assertEquals(View.VISIBLE, v(R.id.ImageViewContent).getVisibility());
	}

	@Test
	public void crossSignalRulesSubContentImageAndLeavingTheRoute() throws Exception {
		road("출발", "0", "출발", 0, "출발", "0", "0", "20");
		road("교차로", "0", "좌회전", 1, "교1", "0", "2", "40");
		road("300", "2", "로타리", 1.5, "", "0", "0", "20");
		road("교차로", "0", "좌회전", 2, "교2", "0", "2", "40");
		road("교차로", "0", "좌회전", 3, "교3", "0", "2", "40");
		road("ITAL", "0", "", 4, "", "0", "0", "20");
		road("종료", "0", "종료", 5, "종료", "0", "0", "20");
		startDrive();
		popup();
		// entered 33 m before each cross: the signal is judged over those 33 m (3300 counts)
		g.nLatitude = LAT + STEP - M30;
		until(() -> d.GetDrivingState() == DashBoard.STATE_CROSS, "교1");
		// 3400 counts is past the 3300-count span with no signal at all, which raises 0902.
		g.nForward = 3400;
		tick(); // no signal at all
		assertEquals("0902/", popup());

		moveTo(1.5);
		// detailTime 2 on the roundabout row picks info_19.
		until(() -> content() == res("info_19", "drawable"), "2nd exit of a roundabout shown");

		g.nLatitude = LAT + 2 * STEP - M30;
		until(() -> text(R.id.TextViewNextContent).equals("교3"), "교2");
		// The cross is entered at 3400, so its span ends at 6700. The signal starts at 4400,
		// leaving 2300 counts, which is 23 m, so 0903 is raised at 6800.
		g.nForward = 4400;
		tick();
		g.nSensorWinker = 1; // left signal only in the last 23 m
		tick();
		g.nForward = 6800;
		tick();
		assertEquals("0903/", popup());

		// The third cross is entered at 6800 with the signal already on, so its span to 10100 is
		// fully signalled.
		g.nLatitude = LAT + 3 * STEP - M30;
		until(() -> text(R.id.TextViewNextContent).equals("종료"), "교3");
		tick(); // signalling from the start of the 33 m
		g.nForward = 10200;
		tick();
		assertEquals("", popup());

		moveTo(4);
		until(() -> d.GetDrivingState() == DashBoard.STATE_ITAL && content() == res("info_09", "drawable"), "이탈");
		// Leaving the route raises 1303 and shows info_09.
		assertEquals("1303/", popup());
		moveTo(5);
		until(() -> d.GetDrivingState() == DashBoard.STATE_END, "back on the route at 종료");
		String log = log();
		assertTrue(log, log.contains("SUBTRACT,9908,,") && log.contains("SUBTRACT,9909,,"));
	}

	@Test
	public void speedLimitZonesAndMaxSpeed() throws Exception {
		road("출발", "0", "출발", 0, "출발", "0", "0", "20");
		road("속도제한", "2", "", 1, "", "30", "0", "20"); // child protection zone
		road("속도제한", "0", "", 2, "", "60", "0", "20");
		road("종료", "0", "종료", 3, "종료", "0", "0", "20");
		startDrive();
		popup();
		moveTo(1);
		until(() -> text(R.id.TextViewSPEED).equals("30"), "limit 30");
		// detailTime 2 on a limit row marks a protection zone: isSafeArea is set and child.wav is
		// spoken.
		assertTrue(d.isSafeArea);
		until(() -> played.containsAll(java.util.Arrays.asList("child.wav", "50.wav", "89.wav", "96.wav")), "zone and limit spoken");
		g.fSpeed = 31; // no margin in a protection zone
		g.nForward = 1000;
		tick();
		g.nForward = 2001;
		tick();
		// 31 in the 30 zone held from 1000 to 2001 counts, which is 1001 counts, raises 1309.
		assertEquals("1309/", popup());

		moveTo(2);
		until(() -> text(R.id.TextViewSPEED).equals("60"), "limit 60");
		assertFalse(d.isSafeArea);
		tick();
		g.fSpeed = 70; // 10 over is still allowed
		g.nForward = 3000;
		tick();
		g.nForward = 4001;
		tick();
		// 70 in the 60 zone held for 1001 counts raises nothing.
		assertEquals("", popup());
		g.fSpeed = 71;
		tick();
		g.nForward = 5002;
		tick();
		// 71 held from 4001 to 5002, which is 1001 counts, raises 1308.
		assertEquals("1308/", popup());
		g.fSpeed = 50;
		tick();
		g.fSpeed = 71;
		tick();
		g.fSpeed = 65; // a long stretch just under 70 ends the over-speed stretch
		g.nForward = 6500;
		tick();
		g.fSpeed = 71;
		tick();
		assertEquals("", popup());
		g.nForward = 7501;
		tick();
		// The 65 stretch ended the earlier run, so 71 restarting at 6500 raises nothing at 6500
		// and raises 1308 at 7501, 1001 counts later.
		assertEquals("1308/", popup());
	}

	@Test
	public void aNewTestStartsItsOwnGradingTimersAndDestroyStopsTheRoadThread() throws Exception {
		course();
		startDrive();
		popup();
		// the last test ended stopped in gear with the timer running, and over the limit
		g.bEngineOn = true;
		g.fSpeed = 0;
		g.nSensorGear = g.nSensorClutch = g.nSensorBrake = 1;
		StopCar.getInstance().Control();
		age(StopCar.getInstance(), "gamjeom1Sec", 11000);
		g.fSpeed = 90;
		g.nForward = 1000;
		MaxSpeed.getInstance().Control();
		StopCar.getInstance().Init(d); // the next test
		MaxSpeed.getInstance().Init(d);
		g.nForward = 2500;
		MaxSpeed.getInstance().Control();
		g.fSpeed = 0;
		StopCar.getInstance().Control();
		ShadowLooper.idleMainLooper();
		// Init must reset StopCar's aged timer and MaxSpeed's start count, so neither the 11 s
		// stop in gear nor 1500 counts at 90 raises anything.
		assertEquals("", popup());
		assertEquals(0, TestSupport.rows("select * from gamjeom where hakmok = '" + GamjeomHakmok.getInstance().GetID("정지중기어미중립") + "'"));

		ActivityController<DashBoard> c = dash;
		dash = null; // closed here, without the stop routine
		// Destroying without SetState(0) must still end the road thread.
		c.pause().stop().destroy();
		d.roadControl.join(2000);
		d.dashboardThread.join(2000);
		d.mDashHandler.removeCallbacksAndMessages(null);
		assertFalse(d.roadControl.isAlive());
	}

	@Test
	public void aFailedVoiceFileLeavesTheQueueAndPlayersAreReleased() {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
		startDashBoard();
		// none.wav has no media info, so it fails; the queue must still move on to 25.wav and
		// release its player once drained.
		SoundMediaManager.getInstance().Play("12.wav");
		SoundMediaManager.getInstance().Play("none.wav");
		SoundMediaManager.getInstance().Play("25.wav");
		until(() -> played.contains("25.wav") && players.size() > 1, "25.wav played after none.wav, then the queue ended");
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState()); // the drained queue's player
		int n = players.size();
		SoundMedia.getInstance().Play("4.wav");
		SoundMedia.getInstance().Play("none.wav");
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// Both SoundMedia players, including the one that failed, end released.
		assertEquals(ShadowMediaPlayer.State.END, players.get(n).getState());
		assertEquals(ShadowMediaPlayer.State.END, players.get(n + 1).getState());
		// the road control thread plays failing files while the main thread handles message 10 (Init)
		Throwable[] died = new Throwable[1];
		Thread road = new Thread(() -> {
			try {
				for (int i = 0; i < 300; i++) SoundMediaManager.getInstance().Play("none.wav");
			} catch (Throwable t) {
				died[0] = t;
			}
		});
		// Init runs on the test thread while the other thread queues failing files; any throwable
		// there fails the test.
		road.start();
		while (road.isAlive()) SoundMediaManager.getInstance().Init(d.mDashHandler);
		assertEquals(null, died[0]);
	}

	@Test
	public void sensorGradingRunsOnlyWhileTheBoxIsConnected() throws Exception {
		course();
		startDashBoard();
		g.bEngineOn = true; // Test mode refuses to start with the engine running
		click(R.id.ImageViewContent);
		assertEquals("시동을끄세요..", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(DashBoard.STATE_IDLE, d.GetDrivingState());
		g.bEngineOn = false;
		click(R.id.ImageViewContent);
		g.fSpeed = 20;
		until(() -> d.GetDrivingState() == DashBoard.STATE_START, "출발 entered");
		click(R.id.ButtonBack); // only stops the voice during a drive
		assertFalse(d.isFinishing());

		g.bEngineOn = true;
		g.bSeosorBelt = false;
		g.bSeosorSidebreak = true;
		g.bSeosorDoor = true;
		g.nForward = 5000;
		tick();
		// While the box is not connected, none of the sensor rules run, so the score stays 100.
		tick();
		assertEquals("", popup());
		assertEquals("100", text(R.id.TextViewDahsboardJumsu));

		g.bConnectBluetooth = true;
		tick(); // belt (100, asks) and door (5)
		assertEquals("1310/", popup());
		tick();
		// The belt goes through the 1310 popup while the door costs 5, so the score is 95.
		assertEquals("95", text(R.id.TextViewDahsboardJumsu));
		g.nForward = 5200;
		tick(); // moved off with the parking brake on (10) and no signal (5)
		tick();
		// Parking brake 10 and no signal 5: 95 − 15 = 80.
		assertEquals("80", text(R.id.TextViewDahsboardJumsu));
		g.fBreakGasokdo = 0.6f;
		tick();
		assertEquals("1202/0.6", popup());
		g.bSensorKeyOn = true;
		g.bEngineOn = false; // stall
		tick();
		assertEquals("0311/", popup());
		age(com.mimebex.drivingtest2.grade.Engine.getInstance(), "engineOffSec", 11000);
		tick(); // not restarted within 10 s (7)
		g.bEngineOn = true;
		g.fSpeed = 0;
		g.nRPM = 3200;
		g.nSensorAccel = 1;
		tick(); // racing the engine standing still (7)
		tick();
		// The stall goes through the 0311 popup; the two 7-point deductions for not restarting and
		// for racing bring 80 to 66.
		assertEquals("66", text(R.id.TextViewDahsboardJumsu));
		assertEquals("0, 1", text(R.id.TextViewFastBreak));
		String log = log();
		for (String id : "0101 0104 0306 0303 0313".split(" "))
			assertTrue(id + " in " + log, log.contains("SUBTRACT," + id + ","));
	}

	@Test
	public void deductionTableRetestPasswordContentImagesAndGSensorAverage() {
		GamjeomHakmok h = GamjeomHakmok.getInstance();
		assertEquals("0312", h.GetID(3, 9)); // the repeated (3,9) key gives the first row
		assertEquals("시동장치조작미숙(재시동)", h.GetArrayListById("0314").GetTitle());
		assertEquals("1304", h.GetID("신호위반"));
		assertEquals("시험관지시통제불응", h.GetTitle("1303"));
		assertEquals(100, h.GetMinus("1303"));
		// Group 5, item 2 costs 7 points.
		assertEquals(7, h.GetMinus(5, 2));
		// Group 0 has no image, so the result is 0.
		assertEquals(0, h.GetImage(0, 10));
		assertEquals(R.drawable.bn_sub11_11, h.GetImage(11, 10));

		// Each digit of today's MMdd maps to a letter, from 0 as a through 9 as j.
		String md = new SimpleDateFormat("MMdd").format(new Date()), pw = "";
		for (char c : md.toCharArray())
			pw += (char) ('a' + c - '0');
		assertEquals(pw, JwmCore.getInstance().GetRetestPW());

		JwmCore j = JwmCore.getInstance();
		// Content images come from title, detail and content; an unknown content on a cross falls
		// back to info_10.
		assertEquals("info_12", j.GetContentImg("교차로", "0", "좌회전"));
		assertEquals("info_20", j.GetContentImg("300", "3", "로타리"));
		assertEquals("info_10", j.GetContentImg("교차로", "0", "모름"));

		GSensorControl s = GSensorControl.getInstance();
		for (int n = 0; n < 10; n++)
			s.QstackAdd(5f);
		// GetAvg returns the value minus the mean of the stacked samples: 7 − 5 = 2 and 3 − 5 =
		// −2.
		assertEquals(2f, s.GetAvg(7f), 1e-5);
		assertEquals(-2f, s.GetAvg(3f), 1e-5);
	}

	/** aapt must keep the numbering DashBoard relies on (issue 2). */
	@Test
	public void resourceNumberingTheDashBoardUses() {
		// The subback drawables 01 to 11 and the ids ButtonGamjeom1 to 16 must each run
		// consecutively from their first entry, as the loops check.
		assertEquals(2130837719, R.drawable.bn_subback_01);
		for (int n = 1; n <= 11; n++)
			assertEquals(R.drawable.bn_subback_01 + n - 1, res(String.format("bn_subback_%02d", n), "drawable"));
		for (int i = 0; i < 16; i++)
			assertEquals(R.id.ButtonGamjeom1 + i, res("ButtonGamjeom" + (i + 1), "id"));
	}
}
