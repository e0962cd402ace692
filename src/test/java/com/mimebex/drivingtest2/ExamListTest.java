/*
 * Checks the day's exam list screen, its result page, the retest and wrong-score actions and the
 * buje choice. setUp resets the test state and starts the main activity as "a". It writes a setup
 * row and a car row and then cycles main through pause and resume, so its resume path runs with
 * those rows present. Finally it adds four students. The static helpers write student and gamjeom
 * rows and read list rows back as text, and ExamDetailTest reuses them. Controllers opened through
 * next() collect in started so tearDown can destroy them after main.
 */
package com.mimebex.drivingtest2;

import static com.mimebex.drivingtest2.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.widget.ListView;
import android.widget.TextView;

import com.mimebex.drivingtest2.core.JwmCore;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ExamListTest {
	ActivityController<DrivingTest2Activity> main;
	/**
	 * Every controller opened by next() is appended here; index 0 is the first one opened, which
	 * is the list screen in these tests.
	 */
	java.util.List<ActivityController<?>> started = new java.util.ArrayList<>();

	@Before
	public void setUp() {
		TestSupport.reset();
		main = TestSupport.startMain("a");
		ContentValues v = new ContentValues();
		v.put("ip", "127.0.0.1");
		v.put("port", "9");
		v.put("car_no", "77가7777");
		DrivingTest2Activity.clsDatabase.SetupInput(v);
		v = new ContentValues();
		v.put("car_no", "77가7777");
		v.put("car_type", "1");
		v.put("car_rpm", "0");
		v.put("car_encoder", "0");
		v.put("car_blue_no", "");
		DrivingTest2Activity.clsDatabase.CarInput(v, -1);
		main.pause().resume();
		student("01101", "김하나", 0, 0);
		// Judge 1 with 85 and judge 2 with 60 show as 합격 and 점수미달 in the completed list, while
		// judge 0 stays in the waiting list.
		student("01102", "이둘", 1, 85);
		student("01103", "박셋", 2, 60);
		// This number starts with 02, and it only appears once buje 02 is chosen.
		student("02101", "다른부제", 0, 0);
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : started)
			c.pause().stop().destroy();
		main.pause().stop().destroy();
	}

	/**
	 * Every row is inserted with judge 0; when judge is non-zero, a second update on the row found
	 * by StudentGetId sets judge and total_jumsu, so a judge-0 caller's score is never stored.
	 */
	static void student(String no, String name, int judge, int score) {
		ContentValues v = new ContentValues();
		v.put("datetime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		v.put("student_jumin", "900101" + no);
		v.put("student_no", no);
		v.put("student_name", name);
		v.put("is_park", 0);
		v.put("is_drive", 0);
		v.put("wait", 0);
		v.put("course", "");
		v.put("viewer_no", "");
		v.put("judge", 0);
		DrivingTest2Activity.clsDatabase.StudentInput(v);
		if (judge != 0) {
			v = new ContentValues();
			v.put("judge", judge);
			v.put("total_jumsu", score);
			DrivingTest2Activity.clsDatabase.StudentUpdate(v, DrivingTest2Activity.clsDatabase.StudentGetId(no));
		}
	}

	/**
	 * Each row is built through getView(i, null, lv), so rows that were never laid out are still
	 * counted; the result looks like "01101 주행완료;01103 준비;".
	 */
	static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			android.view.View row = lv.getAdapter().getView(i, null, lv);
			sb.append(((TextView) row.findViewById(R.id.TextViewNo)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.TextViewArg)).getText()).append(';');
		}
		return sb.toString();
	}

	static void gamjeom(String no, String hakmok, int minus, String bigo, String time, String reason) {
		ContentValues v = new ContentValues();
		v.put("student_no", no);
		v.put("hakmok", hakmok);
		v.put("minus", minus);
		// A deduction that has a reason is written as disabled; the result page then shows the
		// reason and no points, as with 교차로2 at 10:06.
		v.put("enable", reason.isEmpty() ? 1 : 0);
		v.put("bigo", bigo);
		// The datetime is today's date, a space and the given time, for example "<today>
		// 10:05:00".
		v.put("datetime", new SimpleDateFormat("yyyy-MM-dd ").format(new Date()) + time);
		v.put("reason", reason);
		DrivingTest2Activity.clsDatabase.GamjeomInput(v);
	}

	@Test
	public void testListShowsTodaysBujeAndOpensResultRetestAndBuje() {
		ContentValues v = new ContentValues();
		// is_drive 1 without a judge shows 01101 as 주행완료 in the waiting list.
		v.put("is_drive", 1);
		DrivingTest2Activity.clsDatabase.StudentUpdate(v, DrivingTest2Activity.clsDatabase.StudentGetId("01101"));
		// The 9901 and 9907 rows carry no points and give the result page its start and end times,
		// 10:00:00 and 10:20:00.
		gamjeom("01102", "9901", 0, "출발", "10:00:00", "");
		gamjeom("01102", "0305", 7, "교차로1", "10:05:00", "");
		gamjeom("01102", "0307", 5, "교차로2", "10:06:00", "장비 오류");
		gamjeom("01102", "9907", 0, "종료", "10:20:00", "");

		click(main.get(), R.id.ButtonMainTest);
		DrivingTest list = next(main.get(), DrivingTest.class, started);
		ListView stand = (ListView) list.findViewById(R.id.standList);
		ListView comp = (ListView) list.findViewById(R.id.completeList);
		assertEquals("01101 주행완료;", rows(stand));
		assertEquals("01102 합격;01103 점수미달;", rows(comp));
		assertEquals("01", text(list, R.id.TextViewMainTm));
		assertEquals("1종보통", text(list, R.id.TextViewMainJong));
		assertEquals("77가7777", text(list, R.id.TextViewMainCarNo));

		// tap a finished row: its result page
		comp.performItemClick(null, 0, 0);
		ResultPage result = next(list, ResultPage.class, started);
		assertEquals("01102 이둘 합격 85", text(result, R.id.TextViewResultNo) + " " + text(result, R.id.TextViewResultName)
				+ " " + text(result, R.id.TextViewResultPanjeong) + " " + text(result, R.id.TextViewResultJumsu));
		assertEquals("10:00:00-10:20:00", text(result, R.id.TextViewResultDriveStartTime) + "-" + text(result, R.id.TextViewResultDriveEndTime));
		ListView rl = (ListView) result.findViewById(R.id.ListViewResult);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rl.getAdapter().getCount(); i++) {
			android.view.View row = rl.getAdapter().getView(i, null, rl);
			for (int id : new int[] { R.id.ResultListTime, R.id.ResultListCrossName, R.id.ResultListHakmok, R.id.ResultListJumsu, R.id.ResultListReason })
				sb.append(((TextView) row.findViewById(id)).getText()).append(',');
			sb.append(';');
		}
		// Hakmok codes appear as names, zero points show as blank, and the disabled row shows its
		// reason in place of its 5 points.
		assertEquals("10:00:00,출발,출발진입,,,;10:05:00,교차로1,주변교통방해,7,,;10:06:00,교차로2,신호중지,,장비 오류,;10:20:00,종료,종료진입,,,;", sb.toString());
		comp.performItemClick(null, 1, 1);
		result = next(list, ResultPage.class, started);
		assertEquals("점수미달 60", text(result, R.id.TextViewResultPanjeong) + " " + text(result, R.id.TextViewResultJumsu));

		// long press a finished row: 오채점 puts it back in the waiting list
		comp.getOnItemLongClickListener().onItemLongClick(comp, null, 1, 1);
		yes(null);
		assertEquals("01101 주행완료;01103 준비;", rows(stand));

		// long press a waiting row: a wrong retest password does nothing, the right one resets it
		TestSupport.write("log/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/01101_a.jpg", "x", "UTF-8");
		// A wrong password leaves 01101 as 주행완료; the password from GetRetestPW sets it back to 준비.
		for (String pw : new String[] { "wrong", JwmCore.getInstance().GetRetestPW() }) {
			stand.getOnItemLongClickListener().onItemLongClick(stand, null, 0, 0);
			yes(pw);
			assertEquals(pw.equals("wrong") ? "01101 주행완료;01103 준비;" : "01101 준비;01103 준비;", rows(stand));
		}
		assertTrue(!new java.io.File(TestSupport.ROOT + "/log/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/01101_a.jpg").exists());

		// buje: 02 picked, kept and shown, and the lists follow it
		click(list, R.id.imageViewTM);
		Buje buje = next(list, Buje.class, started);
		assertEquals(21, buje.getListView().getCount());
		// Item 2 of the 21 entries selects buje 02, as the assertions below expect.
		shadowOf(buje.getListView()).performItemClick(2);
		assertTrue(buje.isFinishing());
		// The list is paused and resumed so it reloads for the newly chosen buje.
		started.get(0).pause().resume();
		assertEquals("02", text(list, R.id.TextViewMainTm));
		assertEquals("02101 준비;", rows(stand));
		assertEquals("", rows(comp));
	}

	@Test
	public void exerciseListHasNoBujeChoice() {
		click(main.get(), R.id.ButtonMainExam);
		DrivingTest list = next(main.get(), DrivingTest.class, started);
		assertEquals("00", text(list, R.id.TextViewMainTm));
		click(list, R.id.imageViewTM);
		// In practice mode, tapping the buje image starts nothing.
		assertNull(shadowOf(list).getNextStartedActivity());
		click(list, R.id.ButtonD);
		assertEquals("Exercise", shadowOf(list).getNextStartedActivity().getStringExtra("TestMode"));
		click(list, R.id.ButtonMain);
		assertTrue(list.isFinishing());
	}

	@Test
	public void resultPageShowsOnlyItsOwnStudentNotOnesWhoseNumberItBegins() {
		// "011020" begins with "01102"; its deduction at 11:05 must not show on 01102's page.
		student("011020", "최열", 2, 50);
		gamjeom("01102", "9901", 0, "출발", "10:00:00", "");
		gamjeom("011020", "0305", 7, "교차로1", "11:05:00", "");
		click(main.get(), R.id.ButtonMainTest);
		DrivingTest list = next(main.get(), DrivingTest.class, started);
		((ListView) list.findViewById(R.id.completeList)).performItemClick(null, 0, 0);
		ResultPage result = next(list, ResultPage.class, started);
		assertEquals("01102 이둘 합격 85", text(result, R.id.TextViewResultNo) + " " + text(result, R.id.TextViewResultName)
				+ " " + text(result, R.id.TextViewResultPanjeong) + " " + text(result, R.id.TextViewResultJumsu));
		assertEquals(1, ((ListView) result.findViewById(R.id.ListViewResult)).getAdapter().getCount());
		// With only the start row present, the end time shows that row's time.
		assertEquals("10:00:00", text(result, R.id.TextViewResultDriveEndTime));
	}
}
