/*
 * Shows the current examinee and observer for a driving test or practice run and prepares the
 * course, signature and sound language before opening DashBoard. Per-screen state lives in this
 * activity's fields; shared state comes from the GlobalValues and JwmCore singletons and from
 * DrivingTest2Activity's database, socket and Bluetooth objects. ChangeDisplay is the refresh
 * path: it reloads the examinee and observer from today's student rows, rechecks the signature
 * file, redraws the labels and course icon, then offers the rescoring prompt. onCreate must read
 * TestMode before SubLayout and ChangeDisplay, because both branch on it.
 */
package com.mimebex.drivingtest2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mimebex.drivingtest2.core.JwmCore;
import com.mimebex.drivingtest2.sound.SoundMedia;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Single screen between picking a test mode and DashBoard; finishes itself once DashBoard is
 * started.
 */
public class DrivingTestDetail extends Activity {
	/**
	 * Request codes that onActivityResult uses to tell a TouchSign result from a SelectWatch
	 * result.
	 */
	private static final int REQUEST_SIGN = 1;
	private static final int REQUEST_WATCH = 2;
	/**
	 * An empty StudentNo means no examinee is loaded; in that case on_click ignores every button
	 * except back.
	 */
	private String StudentNo = "";
	private String StudentName = "";
	private String StudentJumin = "";
	private int StudentWaitNo = 0;
	/**
	 * Observer number; "" makes WatchCheck refuse, and WatchStudentLoad turns "" into "00000".
	 */
	private String WatchNo = "";
	private String WatchName = "";
	private String WatchJumin = "";
	private int WatchWaitNo = 0;
	/**
	 * One-letter course code compared against CourseEng; "" means no course chosen, which
	 * CheckStartCondition rejects.
	 */
	private String sCourse = "";
	/**
	 * Read from the launching intent; StudentLoad tests for "Test" and SubLayout tests for
	 * "Exercise".
	 */
	private String TestMode = "";
	/**
	 * Passed to DashBoard as the strings "true"/"false"; they stay "" until a load step sets them.
	 */
	private String EnableDrive = "";
	private String EnablePark = "";
	private String sUseCourse ="";
	WatchIconView wiv;
	/**
	 * Smallest distance in metres seen so far by DistancePointToPoint; starting at 10000 lets the
	 * first real measurement replace it.
	 */
	private double arroundDist = 10000;
	/**
	 * True when today's signature file exists or TouchSign returned RESULT_OK; Test mode cannot
	 * start without it.
	 */
	private boolean bSign = false;
	/**
	 * Parallel to CourseEng: CourseImg[i] is the icon for CourseEng[i], so "Z" at index 10 maps to
	 * the last image.
	 */
	private int[] CourseImg = { R.drawable.bn_select_icon_a,
			R.drawable.bn_select_icon_b, R.drawable.bn_select_icon_c,
			R.drawable.bn_select_icon_d, R.drawable.bn_select_icon_e,
			R.drawable.bn_select_icon_f, R.drawable.bn_select_icon_g,
			R.drawable.bn_select_icon_h, R.drawable.bn_select_icon_i,
			R.drawable.bn_select_icon_j, R.drawable.bn_select_icon_in };
	private String[] CourseEng = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "Z" };

	/**
	 * Returning false leaves the long press unconsumed, so the normal click still fires afterwards
	 * and RotateCourse draws a fresh course from the now-empty state.
	 */
	private View.OnLongClickListener long_click = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			sCourse ="";
			JwmCore.getInstance().SetNextGugan("");
			return false;
		}
	};

	/**
	 * The 500 ms guard uses GlobalValues.lClickSec, so a tap on another screen within that window
	 * also blocks a tap here.
	 */
	private View.OnClickListener on_click = new View.OnClickListener() {
		public void onClick(View v) {
			// 중복클릭 방지 (버튼 사용후 0.5초)
			if ((GlobalValues.getInstance().lClickSec + 500) > System
					.currentTimeMillis()) {
				return;
			} else {
				GlobalValues.getInstance().lClickSec = System.currentTimeMillis();
			}

			// Back is handled before the StudentNo test so the screen can be left even with no
			// examinee loaded.
			switch (v.getId()) {
			case R.id.ButtonBack:
				finish(); // 종료
				break;
			}

			if (!StudentNo.equals("")) {
				switch (v.getId()) {
				case R.id.ButtonStart:
					// Checks run in order: course and signature, then observer, then Bluetooth; a
					// failed check shows its own dialog and stops.
					if (CheckStartCondition()) {
						if (WatchCheck()) {
							if (GlobalValues.getInstance().bConnectBluetooth) {
								CallDashBoard();
							} else {
								// 블루투스 조작기 연결 안됨
								CheckBluetooth();
							}
						}
					}

					break;
				case R.id.ButtonCourse:
					// 지정코스가 없을경우
					RotateCourse();
					break;
				case R.id.ButtonDisplayCourse:
					// 코스 선택창 보여줌(도로도면)
					Intent intent = new Intent(DrivingTestDetail.this, RoadView.class);
					intent.putExtra("course", sCourse);
					startActivity(intent);
					break;
				case R.id.ButtonSelectA:
				case R.id.ButtonSelectB:
				case R.id.ButtonSelectC:
				case R.id.ButtonSelectD:
				case R.id.ButtonSelectE:
				case R.id.ButtonSelectF:
				case R.id.ButtonSelectG:
				case R.id.ButtonSelectH:
				case R.id.ButtonSelectI:
				case R.id.ButtonSelectJ:
					// The button's label is the course letter; the icon is drawn first, then the
					// choice is dropped if the road table has no row for that letter.
					Button bt = (Button) findViewById(v.getId());
					sCourse = bt.getText().toString();
					CourseToView();
					if (IsCourse(sCourse) == false)
						sCourse = "";
					break;
				case R.id.ButtonSign:
					// 서명
					if (WatchCheck()) {
						intent = new Intent(DrivingTestDetail.this,
								TouchSign.class);
						intent.putExtra("no", StudentNo); // 서명할 수험생번호
						intent.putExtra("w_no", WatchNo); // 참관인 번호
						intent.putExtra("w_name", WatchName); // 참관인 이름
						intent.putExtra("w_jumin", WatchJumin); // 참관인 주민번호
						startActivityForResult(intent, REQUEST_SIGN);
					}
					break;
				case R.id.ButtonTestChange:
					// 시험변경 (대기장변경)
					TestChange();
					// After the wait value is raised, the reload picks the first eligible row by
					// ascending wait, which may now be a different examinee.
					ChangeDisplay();
					break;
				case R.id.ButtonWatchChange:
					WathcChange();
					break;
				case R.id.ButtonJangnaeTest:
					CallJangnae();
					break;
				case R.id.radioButtonKOR:
					GlobalValues.getInstance().KindSound = "KOR";
					AudioLanguage();
					break;
				case R.id.radioButtonENG:
					GlobalValues.getInstance().KindSound = "ENG";
					AudioLanguage();
					break;
				case R.id.radioButtonCHN:
					GlobalValues.getInstance().KindSound = "CHN";
					AudioLanguage();
					break;
				}
			}
		}
	};
	
	/**
	 * Wires every button to the same two listeners, then ticks the radio button that matches the
	 * stored sound language.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drivingtest_detail);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		ImageButton ib = (ImageButton) findViewById(R.id.ButtonCourse);
		ib.setOnClickListener(on_click);
		ib.setOnLongClickListener(long_click);
		ib = (ImageButton) findViewById(R.id.ButtonStart);
		ib.setOnClickListener(on_click);
		ib = (ImageButton) findViewById(R.id.ButtonSign);
		ib.setOnClickListener(on_click);
		ib = (ImageButton) findViewById(R.id.ButtonBack);
		ib.setOnClickListener(on_click);
		ib = (ImageButton) findViewById(R.id.ButtonTestChange);
		ib.setOnClickListener(on_click);

		ib = (ImageButton) findViewById(R.id.ButtonWatchChange);
		ib.setOnClickListener(on_click);

		ib = (ImageButton) findViewById(R.id.ButtonDisplayCourse);
		ib.setOnClickListener(on_click);

		Button bt = (Button) findViewById(R.id.ButtonSelectA);
		bt.setOnClickListener(on_click);
		bt = (Button) findViewById(R.id.ButtonSelectB);
		bt.setOnClickListener(on_click);
		bt = (Button) findViewById(R.id.ButtonSelectC);
		bt.setOnClickListener(on_click);
		bt = (Button) findViewById(R.id.ButtonSelectD);
		bt.setOnClickListener(on_click);
		bt = (Button) findViewById(R.id.ButtonSelectE);
		bt.setOnClickListener(on_click);
		bt = (Button) findViewById(R.id.ButtonSelectF);
		bt.setOnClickListener(on_click);
		bt = (Button) findViewById(R.id.ButtonSelectG);
		bt.setOnClickListener(on_click);
		bt = (Button) findViewById(R.id.ButtonSelectH);
		bt.setOnClickListener(on_click);
		bt = (Button) findViewById(R.id.ButtonSelectI);
		bt.setOnClickListener(on_click);
		bt = (Button) findViewById(R.id.ButtonSelectJ);
		bt.setOnClickListener(on_click);
		
		bt = (Button) findViewById(R.id.ButtonJangnaeTest);
		bt.setOnClickListener(on_click);

		wiv = (WatchIconView) findViewById(R.id.watchView);

		Intent intent = getIntent();
		// The launching intent must carry a TestMode extra, since getExtras() is used without a
		// null check.
		TestMode = intent.getExtras().get("TestMode").toString();

		RadioButton rb = (RadioButton) findViewById(R.id.radioButtonENG);
		rb.setOnClickListener(on_click);
		if (GlobalValues.getInstance().KindSound.equals("ENG")) {
			rb.setChecked(true);
		}
		rb = (RadioButton) findViewById(R.id.radioButtonCHN);
		rb.setOnClickListener(on_click);

		if (GlobalValues.getInstance().KindSound.equals("CHN")) {
			rb.setChecked(true);
		}

		rb = (RadioButton) findViewById(R.id.radioButtonKOR);
		rb.setOnClickListener(on_click);
		if (GlobalValues.getInstance().KindSound.equals("KOR")) {
			rb.setChecked(true);
		}
		
		// Plays the current language's sound once on entry; SubLayout runs before ChangeDisplay so
		// the right panel is visible when it is filled.
		AudioLanguage();
		SubLayout();
		ChangeDisplay();
		ShowUseCourse();
	}
	/**
	 * Joins column 1 of every row in the use table into one string, e.g. rows A, B, D give "ABD".
	 * RandomCourse later reads its candidates back from this text view, so when the table is empty
	 * it gets whatever text the layout gives the view.
	 */
	private void ShowUseCourse(){
		String str = "SELECT * FROM use";
		String strCourse = "";
		
		TextView tv = (TextView) findViewById(R.id.TextViewUseCourse);
		Cursor cursor = DrivingTest2Activity.clsDatabase.SqlSelectDB(str); // SQL
		
		for (int i = 0; i <  cursor.getCount(); i++) {
			strCourse += cursor.getString(1);
			cursor.moveToNext();
		}
		cursor.close();
		sUseCourse = strCourse;
		if(!strCourse.equals(""))
			tv.setText(strCourse);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The watch icon thread runs only while the screen is in the foreground; onPause stops it.
		wiv.StartThread();
	}

	@Override
	protected void onPause() {
		super.onPause();
		wiv.StopThread();
	}

	/**
	 * Runs on every ChangeDisplay. In Exercise mode each run also hands the practice row to
	 * SetExerciseDB, whose StudentInput adds it only when today has no row with that number.
	 */
	private void StudentLoad() {
		if (TestMode.equals("Test")) {
			TestStudentLoad();
			WatchStudentLoad();
		} else {
			// Practice numbers are built from sBuje+sCarType and the count of used rows: with
			// nIndex 2 the examinee gets suffix "03" and the observer "04".
			int nIndex = ExamStudentLoad();
			StudentNo = GlobalValues.getInstance().sBuje
					+ GlobalValues.getInstance().sCarType
					+ String.format("%02d", nIndex + 1);
			StudentName = "연습" + String.format("%02d", nIndex + 1);
			StudentJumin = "00000000" + StudentNo;
			WatchNo = GlobalValues.getInstance().sBuje
					+ GlobalValues.getInstance().sCarType
					+ String.format("%02d", nIndex + 2);
			WatchName = "연습" + String.format("%02d", nIndex + 2);
			SetExerciseDB();
		}
	}

	/**
	 * Walks today's rows for this number prefix in wait order. A row counts when column 12 or
	 * column 6 is above zero; the walk stops at the first row with column 5 above zero and sets
	 * EnablePark. Example: rows (12=1), (12=0,5=0,6=1), (12=0,5=1) return 2 with EnablePark
	 * "true".
	 */
	private int ExamStudentLoad() {
		int nResult = 0;
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd");
		String strNow = sdfNow.format(new Date(System.currentTimeMillis()));

		String str = "SELECT * FROM student where datetime like \"%" + strNow
				+ "%\" and student_no like \"" + GlobalValues.getInstance().sBuje
				+ GlobalValues.getInstance().sCarType
				+ "%\"ORDER BY wait ASC";
		Cursor cursor = DrivingTest2Activity.clsDatabase.SqlSelectDB(str); // SQL
		for (int i = 0; i < cursor.getCount(); i++) {
			if (cursor.getInt(12) > 0)
				nResult++;
			else if (cursor.getInt(5) > 0) {
				EnablePark = "true";
				break;
			} else if (cursor.getInt(6) > 0)
				nResult++;
			cursor.moveToNext();
		}
		cursor.close();
		return nResult;
	}

	/**
	 * With no observer set, takes the row that follows the examinee's row in the query's order and
	 * saves it via SetWatchDB. With an observer set, it only fills that observer's name, jumin and
	 * wait number.
	 */
	private void WatchStudentLoad() {
		boolean bFindStudent = false;
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd");
		String strNow = sdfNow.format(new Date(System.currentTimeMillis()));

		// Numbers starting with "00" are excluded, so the special observers "00000" and "00001"
		// never match a row and get their fixed names below.
		String str = "SELECT * FROM student where datetime like \"%" + strNow
				+ "%\" and student_no not like \"00%\"";
		Cursor cursor = DrivingTest2Activity.clsDatabase.SqlSelectDB(str); // SQL
		for (int i = 0; i < cursor.getCount(); i++) {
			if (WatchNo.equals("")) {
				if (bFindStudent) {
					WatchNo = cursor.getString(2);
					WatchName = cursor.getString(3);
					WatchJumin = cursor.getString(4);
					WatchWaitNo = cursor.getInt(8);
					SetWatchDB();
					break;
				}
				// The match is tested after the bFindStudent check, so the examinee's own row is
				// skipped and the next pass takes the following row.
				if (StudentNo.equals(cursor.getString(2)))
					bFindStudent = true;
			} else {
				if (WatchNo.equals(cursor.getString(2))) {
					WatchName = cursor.getString(3);
					WatchJumin = cursor.getString(4);
					WatchWaitNo = cursor.getInt(8);
					break;
				}
			}
			cursor.moveToNext();
		}
		cursor.close();
		// If the examinee is the last row, WatchNo stays "" here and becomes "00000"; "00001"
		// keeps its number with a different fixed name.
		if (WatchNo.equals("") || WatchNo.equals("00000")
				|| WatchNo.equals("00001")) {
			if (WatchNo.equals("00001")) {
				WatchNo = "00001";
				WatchName = "기타";
				WatchJumin = "0000000";
				WatchWaitNo = 0;
			} else {
				WatchNo = "00000";
				WatchName = "학감";
				WatchJumin = "0000000";
				WatchWaitNo = 0;
			}
		}
	}

	/**
	 * Picks the first of today's unjudged rows for this prefix, by ascending wait, whose column 6
	 * is zero. Observer and course come from that row. If no row qualifies, the fields keep their
	 * previous values.
	 */
	private void TestStudentLoad() {
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd");
		String strNow = sdfNow.format(new Date(System.currentTimeMillis()));

		String str = "SELECT * FROM student where datetime like \"%" + strNow
				+ "%\" and student_no like \"" +  GlobalValues.getInstance().sBuje
				+ GlobalValues.getInstance().sCarType
				+ "%\" and judge == 0 ORDER BY wait ASC";
		Cursor cursor = DrivingTest2Activity.clsDatabase.SqlSelectDB(str); // SQL
		for (int i = 0; i < cursor.getCount(); i++) {
			if (cursor.getInt(6) > 0)
			{
				cursor.moveToNext();
				continue;
			}
			StudentNo = cursor.getString(2);
			StudentName = cursor.getString(3);
			StudentJumin = cursor.getString(4);
			EnableDrive = "true";
			if (cursor.getInt(5) > 0) {
				EnablePark = "true";
			} else {
				EnablePark = "false";
			}
			StudentWaitNo = cursor.getInt(8);
			WatchNo = cursor.getString(9);
			sCourse = cursor.getString(10);
			break;
		}
		cursor.close();
	}

	/**
	 * The course icon is reset to the blank image first; CourseToView then draws a course only
	 * when sCourse matches a letter.
	 */
	private void DisplayInfo() {
		TextView tv = (TextView) findViewById(R.id.TextViewTestName);
		tv.setText(StudentName);
		tv = (TextView) findViewById(R.id.TextViewTestNo);
		tv.setText(StudentNo);
		tv = (TextView) findViewById(R.id.TextViewTestJumin);
		tv.setText(StudentJumin);

		tv = (TextView) findViewById(R.id.TextViewWatchName);
		tv.setText(WatchName);
		tv = (TextView) findViewById(R.id.TextViewWatchNo);
		tv.setText(WatchNo);
		tv = (TextView) findViewById(R.id.TextViewWatchJumin);
		tv.setText(WatchJumin);

		ImageButton ib = (ImageButton) findViewById(R.id.ButtonDisplayCourse);
		ib.setBackgroundResource(R.drawable.bn_select_icon00);

		CourseToView();
	}

	/**
	 * The signature path is /sdcard/drivingTest2/log/<yyyyMMdd>/<StudentNo>_<sTestingAdmin>.jpg,
	 * e.g. student 12345 with admin 7 gives 12345_7.jpg in today's folder.
	 */
	private void IsSignCheck() {
		String sFilename = StudentNo + "_"
				+ GlobalValues.getInstance().sTestingAdmin + ".jpg";
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd");
		String strNow = sdfNow.format(new Date(System.currentTimeMillis()));
		String sFileFullPath = "/sdcard/drivingTest2/log/" + strNow + "/"
				+ sFilename;

		File file = new File(sFileFullPath);
		if (file.exists()) {
			bSign = true;
			ShowSign();
		} else {
			bSign = false;
			ImageButton ib = (ImageButton) findViewById(R.id.ButtonSign);
			ib.setImageBitmap(null);
			ib.setBackgroundResource(R.drawable.bn_selcet_sign);
		}
	}

	/**
	 * True when the road table has at least one row for the letter.
	 */
	private boolean IsCourse(String _course) {
		String str = "SELECT * FROM road where course = '" + _course
				+ "'ORDER BY _id ASC Limit 1";
		Cursor cursor = DrivingTest2Activity.clsDatabase.SqlSelectDB(str); // SQL
		int nCount = cursor.getCount();
		cursor.close();
		if (nCount > 0)
			return true;
		return false;
	}

	/**
	 * Yes opens DashBoard without the Bluetooth controller; No only closes the dialog.
	 */
	private void CheckBluetooth() {
		new AlertDialog.Builder(DrivingTestDetail.this)
				.setTitle("블루투스연결안됨!!")
				.setMessage("블루투스 연결 없이 진행하시겠습니까?")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								CallDashBoard();
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * Sends the control-box frame before starting DashBoard, clears sCourse after copying it into
	 * the intent, and finishes so that back from DashBoard does not return here.
	 */
	private void CallDashBoard() {
		InitControlBox(); // 제어시스템 초기화
		Intent intent = new Intent(DrivingTestDetail.this, DashBoard.class);
		intent.putExtra("no", StudentNo);
		intent.putExtra("name", StudentName);
		intent.putExtra("jumin", StudentJumin);
		intent.putExtra("watchNo", WatchNo);
		intent.putExtra("watchName", WatchName);
		intent.putExtra("course", sCourse);
		intent.putExtra("TestMode", TestMode);
		intent.putExtra("EnableDrive", EnableDrive);
		intent.putExtra("EnablePark", EnablePark);
		sCourse ="";
		startActivity(intent);
		DrivingTestDetail.this.finish();
	}

	/**
	 * Leaves the icon unchanged when sCourse matches no letter, e.g. "" or "P".
	 */
	private void CourseToView() {
		ImageButton ib = (ImageButton) findViewById(R.id.ButtonDisplayCourse);
		// 지정코스 표시
		for (int i = 0; i < CourseEng.length; i++) {
			if (sCourse.equals(CourseEng[i])) {
				ib.setBackgroundResource(CourseImg[i]);
				break;
			}
		}
	}

	/**
	 * KindSound holds one value at a time, so at most one of the three sounds plays.
	 */
	private void AudioLanguage() {
		// 소리 언어설정
		if (GlobalValues.getInstance().KindSound.equals("ENG"))
			SoundMedia.getInstance().Play("101.wav");
		if (GlobalValues.getInstance().KindSound.equals("CHN"))
			SoundMedia.getInstance().Play("102.wav");
		if (GlobalValues.getInstance().KindSound.equals("KOR"))
			SoundMedia.getInstance().Play("100.wav");
	}

	private void ShowAlramMsg() {
		new AlertDialog.Builder(DrivingTestDetail.this).setTitle("조건확인")
				.setMessage("사인및 경로 선택을 확인해주세요")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	// 재시험 여부 체크
	protected boolean IsReTest() {
		// Treats today's gamjeom rows for this examinee with hakmok "9901" as existing scoring
		// data; any match returns true.
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd");
		String strNow = sdfNow.format(new Date(System.currentTimeMillis()));

		String str = "9901";
		String sql = "select * from gamjeom" + " where student_no = '" + StudentNo
				+ "'" + " and hakmok = '" + str + "'" + " and datetime like \""
				+ "%" + strNow + "%\"" + " ORDER BY _id DESC";

		Cursor c = DrivingTest2Activity.clsDatabase.SelectGamjeom(sql);
		int nCount = c.getCount();
		c.close();

		if (nCount > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only prompts; choosing Yes asks socketControl to delete the examinee's data.
	 */
	protected void CheckReTest() {
		if (IsReTest()) {
			new AlertDialog.Builder(DrivingTestDetail.this)
					.setTitle(StudentNo + " 수험생 채점자료가 있습니다!")
					.setMessage(" 오채점 하시겠습니까?")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									DrivingTest2Activity.socketControl.DelStudentDB(StudentNo);
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}
	}

	protected boolean CheckStartCondition() {
		// A course is required in every mode; the signature is required only in Test mode.
		if (sCourse.equals("") || (TestMode.equals("Test") && !bSign)) {
			ShowAlramMsg();
			return false;
		}
		return true;
	}

	private boolean WatchCheck() {
		boolean nResult = true;
		try {
			// The catch makes a null WatchNo, which can come from SelectWatch's result, count as
			// no observer.
			if (WatchNo.equals(""))
				nResult = false;
		} catch (Exception e) {
			nResult = false;
		}
		if (nResult == false) {
			new AlertDialog.Builder(DrivingTestDetail.this)
					.setTitle("참관인")
					.setMessage("참관인 선택을 먼저 해주세요")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}
		return nResult;
	}

	/**
	 * Sends a fixed four-byte frame through the shared Bluetooth service.
	 */
	protected void InitControlBox() {
		byte[] bTemp = { (byte) 0x55, (byte) 0xff, (byte) 0xf0, (byte) 0x0f };
		DrivingTest2Activity.mBluetoothService.write(bTemp);
	}

	/**
	 * Order of choice: "P" counts as no course; a course already set is kept; otherwise JwmCore's
	 * next segment is used; failing that, a random letter from the usable set. Returns the
	 * CourseEng index, or -1 when nothing is reachable.
	 */
	private int RandomCourse() {
		Random m_rand = new Random();
		int nLoop = 0;
		int nRandomResult = -1;
		String sApprochRoad = "";
		String sTemp = "";
		if (sCourse.equals("P"))
			sCourse = "";
		if (sCourse.equals("")) {
			sCourse = JwmCore.getInstance().GetNextGugan(); // 지정된 코스가 있을경우
			if(sCourse.equals("")){
				TextView tv = (TextView)findViewById(R.id.TextViewUseCourse);
				String useRoad = tv.getText().toString();
				// Keeps only the letters whose start passes CourseDistance: with "ABC" and only A
				// and C in range, the candidate set is "AC".
				for(int n = 0; n < useRoad.length(); n++){
					if(CourseDistance(useRoad.substring(n,n+1))){
						sApprochRoad += useRoad.substring(n,n+1);
					}
				}
				if(sApprochRoad.isEmpty()){
					return nRandomResult;
				}
				nLoop = m_rand.nextInt(sApprochRoad.length());
				sTemp = sApprochRoad.substring(nLoop, nLoop + 1);
				// One redraw when the pick equals the previous course; the second draw can still
				// land on the same letter.
				if (GlobalValues.getInstance().oldCourse.equals(sTemp)) {	//같은 코스를 선택했을경우
					nLoop = m_rand.nextInt(sApprochRoad.length());
					sTemp = sApprochRoad.substring(nLoop, nLoop + 1);
					Toast.makeText(getApplicationContext(), "코스재선택..", Toast.LENGTH_SHORT).show();
				}
				GlobalValues.getInstance().oldCourse = sTemp;
				sCourse = sTemp;
			}
		}

		// Only the first ten letters are searched, so "Z" yields -1 and no course update;
		// SetNextGugan still runs below.
		for (int i = 0; i < 10; i++) {
			if (sCourse.equals(CourseEng[i])) {
				nRandomResult = i;
				UpdateCourseDB();
				break;
			}
		}
		SetNextGugan();

		return nRandomResult;
	}

	/**
	 * Hands column 8 of the course's first road row to JwmCore, which RandomCourse consults first
	 * on its next call.
	 */
	private void SetNextGugan() {
		if(!sCourse.equals("")){
			String str = "SELECT * FROM road where course = '" + sCourse
				+ "'ORDER BY _id ASC Limit 1";
			
			Cursor cursor = DrivingTest2Activity.clsDatabase.SqlSelectDB(str); // SQL
			if (cursor.getCount() > 0) {
				JwmCore.getInstance().SetNextGugan(cursor.getString(8));
			}
			cursor.close();
		}
	}
	
	/**
	 * Checks only the course's first road row: it qualifies when column 11 is above zero, or when
	 * the current position lies within column 12 metres of the point (column 6 latitude, column 7
	 * longitude). Because of short-circuiting, the distance is measured and shown only when column
	 * 11 is not above zero. Example: column 11 "0", a point 8.5 m away and column 12 "10" give
	 * true.
	 */
	private boolean CourseDistance(String _course) {
		String str = "SELECT * FROM road where course = '" + _course
				+ "'ORDER BY _id ASC Limit 1";
		Cursor cursor = DrivingTest2Activity.clsDatabase.SqlSelectDB(str); // SQL
		for (int i = 0; i < cursor.getCount(); i++) {
			if (Double.parseDouble(cursor.getString(11)) > 0
					|| DistancePointToPoint(Double.parseDouble(cursor.getString(6)),
							Double.parseDouble(cursor.getString(7))) <= Double
							.parseDouble(cursor.getString(12))) {
				cursor.close();
				return true;
			}
			cursor.moveToNext();
		}
		cursor.close();
		return false;
	}

	/**
	 * Distance in metres from the current GlobalValues position to the given point, via
	 * Location.distanceTo; it also updates the distance label.
	 */
	private double DistancePointToPoint(Double n2Point1, Double n2Point2) {
		Location locationPoint1 = new Location("locationPoint1");
		locationPoint1.setLatitude(GlobalValues.getInstance().nLatitude);
		locationPoint1.setLongitude(GlobalValues.getInstance().nLongitude);

		Location locationPoint2 = new Location("locationPoint2");
		locationPoint2.setLatitude(n2Point1);
		locationPoint2.setLongitude(n2Point2);

		Double nReturn = (double) locationPoint2.distanceTo(locationPoint1);
		ShowDistance(nReturn);
		return nReturn;
	}

	private void ShowDistance(double _dist) {
		// Keeps the minimum: after 35.2 and then 50.0, the label still shows "35.2".
		if (arroundDist > _dist) {
			arroundDist = _dist;
		}
		TextView tv = (TextView) findViewById(R.id.TextViewArroundDist);
		tv.setText(String.format("%.1f", arroundDist));
	}

	/**
	 * SelectWatch's answer arrives in onActivityResult as REQUEST_WATCH.
	 */
	protected void WathcChange() {
		Intent intent = new Intent(DrivingTestDetail.this, SelectWatch.class);
		intent.putExtra("no", StudentNo);
		startActivityForResult(intent, REQUEST_WATCH);
	}

	protected void TestChange() {
		ContentValues values = new ContentValues();
		// The pre-increment stores one more than the loaded wait; in Exercise mode StudentWaitNo
		// is not loaded, so it writes 1.
		values.put("wait", ++StudentWaitNo);
		int nId = DrivingTest2Activity.clsDatabase.StudentGetId(StudentNo);
		DrivingTest2Activity.clsDatabase.StudentUpdate(values, nId);
	}

	/**
	 * Called only when RandomCourse resolves a letter, so the student row keeps the course shown.
	 */
	private void UpdateCourseDB() {
		ContentValues values = new ContentValues();
		values.put("course", sCourse);
		int nId = DrivingTest2Activity.clsDatabase.StudentGetId(StudentNo);
		DrivingTest2Activity.clsDatabase.StudentUpdate(values, nId);
	}

	/**
	 * Plays the first five icons for 50 ms each, then holds the chosen one for 100 ms, once (350
	 * ms in all). If building the frames throws, the static icon is drawn instead.
	 */
	private void RotateCourse() {
		final ImageButton ib = (ImageButton) findViewById(R.id.ButtonDisplayCourse);
		AnimationDrawable animationDrawable = new AnimationDrawable();
		BitmapDrawable frame;
		int nCourse = RandomCourse();
		if (nCourse < 0) {
			new AlertDialog.Builder(DrivingTestDetail.this).setTitle("확인")
					.setMessage("시작지점에서만 선택됩니다.")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		} else {
			try {
				for (int i = 0; i < 5; i++) {
					frame = (BitmapDrawable) getResources().getDrawable(
							CourseImg[i]);
					animationDrawable.addFrame(frame, 50);
				}
				frame = (BitmapDrawable) getResources().getDrawable(
						CourseImg[nCourse]);
				animationDrawable.addFrame(frame, 100);
				ib.setBackgroundDrawable(animationDrawable);
				animationDrawable.setOneShot(true);
				animationDrawable.start();
			} catch (Exception e) {
				CourseToView();
			}
		}
	}

	private void SubLayout() {
		ImageButton ib = (ImageButton) findViewById(R.id.ButtonCourse);
		RelativeLayout lexam = (RelativeLayout) findViewById(R.id.ExamLayout);
		RelativeLayout ltest = (RelativeLayout) findViewById(R.id.TestingLayout);

		// Both panels are made visible first, so each branch hides exactly one of them.
		lexam.setVisibility(View.VISIBLE);
		ltest.setVisibility(View.VISIBLE);
		Button bt = (Button) findViewById(R.id.ButtonJangnaeTest);
		if (TestMode.equals("Exercise")) {
			ltest.setVisibility(View.GONE);
			((View) ib.getParent()).setVisibility(View.GONE); // the button with its word

			bt.setVisibility(View.VISIBLE);
		} else {
			lexam.setVisibility(View.GONE);
			((View) ib.getParent()).setVisibility(View.VISIBLE);

			bt.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Uses the same path rule as IsSignCheck; if loading fails, the button keeps its current
	 * image.
	 */
	private void ShowSign() {
		String sFilename = StudentNo + "_"
				+ GlobalValues.getInstance().sTestingAdmin + ".jpg";
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd");
		String strNow = sdfNow.format(new Date(System.currentTimeMillis()));
		String sFileFullPath = "/sdcard/drivingTest2/log/" + strNow + "/"
				+ sFilename;
		ImageButton ib = (ImageButton) findViewById(R.id.ButtonSign);
		Bitmap bitmap;
		try {
			bitmap = loadBackgroundBitmap(sFileFullPath);
			ib.setImageBitmap(bitmap);
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {
		}
	}

	/**
	 * The first decode reads only the bounds. The size values are fixed, so scale is 172 and
	 * inSampleSize is 8, and each side is decoded at one eighth: a 1376x1128 file becomes 172x141.
	 * RGB_565 uses 2 bytes per pixel.
	 */
	private Bitmap loadBackgroundBitmap(String imgFilePath) throws Exception,
			OutOfMemoryError {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgFilePath, options);

		float imageWidth = 172;
		float imageHeight = 141;
		float scale;
		if (imageWidth > imageHeight) {
			scale = imageWidth;
		} else {
			scale = imageHeight;
		}

		if (scale >= 8) {
			options.inSampleSize = 8;
		} else if (scale >= 6) {
			options.inSampleSize = 6;
		} else if (scale >= 4) {
			options.inSampleSize = 4;
		} else if (scale >= 2) {
			options.inSampleSize = 2;
		} else {
			options.inSampleSize = 1;
		}

		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(imgFilePath, options);
	}

	/**
	 * Every result, including a cancel, ends in ChangeDisplay. The bSign set here is then
	 * recomputed by IsSignCheck from whether the file exists.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_SIGN:
			if (resultCode == RESULT_OK) {
				bSign = true;
			}
			break;
		case REQUEST_WATCH:
			if (data != null) {
				// getStringExtra can return null here; WatchCheck treats that as no observer.
				WatchNo = data.getStringExtra("result");
				SetWatchDB();
			}
			break;
		}
		ChangeDisplay();
	}

	/**
	 * The load comes first because the signature path, the labels and the rescoring query all
	 * depend on StudentNo.
	 */
	private void ChangeDisplay() {
		StudentLoad();
		IsSignCheck();
		DisplayInfo();
		CheckReTest();
	}

	/**
	 * Stores only the date in datetime, which the "like %date%" queries elsewhere match;
	 * StudentInput decides whether the row is added.
	 */
	private void SetExerciseDB() {
		ContentValues values = new ContentValues();
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd");
		String strNow = sdfNow.format(new Date(System.currentTimeMillis()));
		values.put("datetime", strNow);
		values.put("student_jumin", StudentJumin);
		values.put("student_no", StudentNo);
		values.put("student_name", StudentName);
		values.put("is_park", 0);
		values.put("is_drive", 0);
		DrivingTest2Activity.clsDatabase.StudentInput(values);
	}

	private void SetWatchDB() {
		ContentValues values = new ContentValues();
		values.put("viewer_no", WatchNo);
		// With no examinee there is no row to update, so the observer is only kept in memory.
		if (!StudentNo.equals("")) {
			int DBId = DrivingTest2Activity.clsDatabase.StudentGetId(StudentNo);
			DrivingTest2Activity.clsDatabase.StudentUpdate(values, DBId);
		}
	}

	/**
	 * Prefers course Z, then J, else leaves none. It does not write the course to the database or
	 * set JwmCore's next segment.
	 */
	private void CallJangnae() {
		sCourse ="";
		if(IsCourse("Z")){
			sCourse = "Z"; 
		}else if(IsCourse("J")){
			sCourse = "J";
		}
		CourseToView();
	}
}
