/*
 * Checks the setup screen and the car picker. setUp opens its own SQLDatabase on the application,
 * saves one setup row of type WPA and two cars, one with a Bluetooth address, then closes it. Each
 * test therefore finds those rows once the main screen opens clsDatabase. The tests cover saving
 * behind an admin code, the reset buttons, key filtering in the address field, loading today's
 * student file, receiving with a blank port, a voice download that hits a failing entry, and
 * picking a car.
 */
package com.mimebex.drivingtest2;

import static com.mimebex.drivingtest2.TestSupport.*;
import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.EditText;

import com.mimebex.drivingtest2.database.SQLDatabase;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {
	@Before
	public void setUp() {
		TestSupport.reset();
		SQLDatabase db = new SQLDatabase(RuntimeEnvironment.getApplication());
		ContentValues v = new ContentValues();
		v.put("ip", "127.0.0.1");
		v.put("port", "5000");
		v.put("wifi_name", "AP1");
		v.put("wifi_pw", "pw");
		v.put("wifi_type", "WPA");
		v.put("car_no", "12가3456");
		db.SetupInput(v);
		car(db, "12가3456", "1", "00:11:22:33:44:55");
		car(db, "34나7890", "3", "");
		db.CloseDB();
	}

	static void car(SQLDatabase db, String no, String type, String blue) {
		ContentValues v = new ContentValues();
		v.put("car_no", no);
		v.put("car_type", type);
		v.put("car_rpm", "2.0");
		v.put("car_encoder", "500.0");
		v.put("car_blue_no", blue);
		db.CarInput(v, -1);
	}

	@Test
	public void settingsSavedBehindAdminPassword() {
		ActivityController<DrivingTest2Activity> c = TestSupport.startMain("a");
		click(c.get(), R.id.ButtonMainSetup);
		ActivityController<Setup> sc = started(c.get(), Setup.class);
		Setup s = sc.get();
		assertEquals("127.0.0.1", text(s, R.id.EditTextAddress));
		assertEquals("AP1", text(s, R.id.EditTextWifiName));
		// Radio 3 matches the stored WPA. Radio 2, pressed next, is saved as WEP.
		assertTrue(((android.widget.RadioButton) s.findViewById(R.id.radioButton3)).isChecked());
		text(s, R.id.EditTextPort, "6000");
		s.findViewById(R.id.radioButton2).performClick();
		click(s, R.id.buttonSave);
		// The first code is refused and the screen stays open. Only the second code saves and
		// finishes.
		yes("1234");
		assertFalse(s.isFinishing());
		click(s, R.id.buttonSave);
		yes("0957");
		assertTrue(s.isFinishing());
		Cursor r = DrivingTest2Activity.clsDatabase.SqlSelectDB("select port, wifi_type, car_no from setup");
		// There is still one setup row, so saving replaces the row rather than adding one.
		assertEquals(1, r.getCount());
		assertEquals("6000|WEP|12가3456", r.getString(0) + "|" + r.getString(1) + "|" + r.getString(2));
		sc.pause().stop().destroy();
		// Resuming the main screen reloads the saved port into GlobalValues.
		c.pause().resume();
		assertEquals("6000", GlobalValues.getInstance().ServerPort);
		c.pause().stop().destroy();
	}

	@Test
	public void bluetoothStudentAndFactoryReset() {
		ActivityController<DrivingTest2Activity> c = TestSupport.startMain("a");
		// Main is started first so clsDatabase is open, then Setup is built directly instead of
		// through main's button.
		ActivityController<Setup> sc = org.robolectric.Robolectric.buildActivity(Setup.class).setup();
		Setup s = sc.get();
		click(s, R.id.buttonBluetoothInit);
		assertEquals("블루투스 리셋 완료", ShadowToast.getTextOfLatestToast());
		// The Bluetooth reset clears the address of the one car that had one.
		assertEquals(1, rows("select * from car where car_no = '12가3456' and car_blue_no = ''"));

		ContentValues v = new ContentValues();
		v.put("student_no", "101");
		v.put("datetime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		DrivingTest2Activity.clsDatabase.StudentInput(v);
		// The log file sits under an older day, and the student reset still removes the whole log
		// folder.
		TestSupport.write("log/20240101/101_a.log", "x", "UTF-8");
		click(s, R.id.buttonStudentInit);
		yes(null);
		assertEquals(0, rows("select * from student"));
		assertFalse(new File(TestSupport.ROOT, "log").exists());

		click(s, R.id.buttonFactoryInit);
		// A wrong code leaves both cars. The accepted code empties the car and setup tables.
		yes("0000");
		assertEquals(2, rows("select * from car"));
		click(s, R.id.buttonFactoryInit);
		yes("0957");
		assertEquals("공장초기화 완료", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows("select * from car") + rows("select * from setup"));
		sc.pause().stop().destroy();
		c.pause().stop().destroy();
	}

	@Test
	public void addressKeysFileSendAndTodaysStudentFile() throws Exception {
		ActivityController<DrivingTest2Activity> c = TestSupport.startMain("a");
		ActivityController<Setup> sc = org.robolectric.Robolectric.buildActivity(Setup.class).setup();
		Setup s = sc.get();
		EditText ip = s.findViewById(R.id.EditTextAddress);
		ip.setText("");
		ip.requestFocus();
		// Keys 1, A, period and 2 leave "1.2", so the letter is dropped.
		for (int k : new int[] { KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_2 }) {
			ip.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, k));
			ip.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, k));
		}
		assertEquals("1.2", ip.getText().toString());

		click(s, R.id.buttonFileSend);
		// File send only shows a toast.
		assertEquals("[작업중] 현재 공사중입니다.", ShadowToast.getTextOfLatestToast());

		click(s, R.id.buttonStudentFileLoad);
		// Before today's file exists, the load ends with the not-found toast.
		waitFor(() -> "File을 찾을수 없습니다".equals(ShadowToast.getTextOfLatestToast()));
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// 101 is part of 1010, yet both are added
		TestSupport.write("ms/" + today + ".txt", "검정정보,A,2,900101,1010,홍길동,x,y,900202,101,김철수,x,y\r\n", "MS949");
		for (int i = 0; i < 2; i++) { // a second load adds no second row for the day
			ShadowToast.reset();
			click(s, R.id.buttonStudentFileLoad);
			waitFor(() -> "수험생 자료풀기 성공".equals(ShadowToast.getTextOfLatestToast()));
		}
		// Each student appears once, even after two loads.
		assertEquals(1, rows("select * from student where student_name = '홍길동'"));
		assertEquals(1, rows("select * from student where student_no = '101'"));
		sc.pause().stop().destroy();
		c.pause().stop().destroy();
	}

	@Test
	public void blankPortReceiveShowsFailure() {
		ActivityController<DrivingTest2Activity> c = TestSupport.startMain("a");
		// The port is blanked after startup, and the failure dialog is already showing when click
		// returns.
		GlobalValues.getInstance().ServerPort = "";
		click(c.get(), R.id.ButtonMainRecv);
		assertEquals("소켓연결에 실패했습니다.", org.robolectric.Shadows.shadowOf(dialog()).getMessage());
		c.pause().stop().destroy();
	}

	@Test
	public void voiceReceiveEndsWhenAFileCannotBeFetched() throws Exception {
		File dir = java.nio.file.Files.createTempDirectory("ftp").toFile();
		write(dir, "_Ver2Wav/kor/1.wav", "wav", "UTF-8");
		new File(dir, "_Ver2Wav/kor/sub").mkdirs(); // a folder entry: every fetch of it fails
		new File(TestSupport.ROOT, "wav/kor").mkdirs();
		com.mimebex.drivingtest2.server.ExamServer server = new com.mimebex.drivingtest2.server.ExamServer(null, dir);
		// The socket port is 0, and FTP must take 21, so the server is stopped in finally to free
		// it for other tests.
		server.start("127.0.0.1", 0, 21);
		try {
			GlobalValues.getInstance().WavServerIP = "127.0.0.1";
			ActivityController<Setup> sc = org.robolectric.Robolectric.buildActivity(Setup.class).setup();
			click(sc.get(), R.id.buttonFileRecv);
			// Item 2 picks the voice folder. The folder entry ends the job with the failure toast,
			// yet 1.wav arrives whole at 3 bytes.
			org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
			waitFor(() -> "불러오기 실패".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(3, new File(TestSupport.ROOT, "wav/kor/1.wav").length());
			sc.pause().stop().destroy();
		} finally {
			server.stop();
		}
	}

	@Test
	public void pickedCarSavedShownAndBluetoothDropped() {
		// A one-element array lets the anonymous subclass count stop calls.
		int[] stops = { 0 };
		ActivityController<DrivingTest2Activity> c = TestSupport.startMain("a");
		// The static BluetoothService is replaced by one whose stop only counts.
		DrivingTest2Activity.mBluetoothService = new BluetoothService(c.get(), null) {
			public synchronized void stop() {
				stops[0]++;
			}
		};
		click(c.get(), R.id.ButtonMainSelectCar);
		ActivityController<CarChange> cc = started(c.get(), CarChange.class);
		android.widget.ListView list = cc.get().findViewById(R.id.carChangelist);
		// Position 1 is the second car, of type 3, which the main title shows by its type label.
		list.performItemClick(null, 1, 1);
		assertTrue(cc.get().isFinishing());
		assertEquals(1, stops[0]);
		// The setup row keeps its ip and takes the new car_no.
		assertEquals(1, rows("select * from setup where car_no = '34나7890' and ip = '127.0.0.1'"));
		cc.pause().stop().destroy();
		c.pause().resume();
		assertEquals("34나7890", text(c.get(), R.id.titleCar));
		assertEquals("2종자동", text(c.get(), R.id.titleType));

		click(c.get(), R.id.ButtonMainSelectCar);
		cc = started(c.get(), CarChange.class);
		((android.widget.ListView) cc.get().findViewById(R.id.carChangelist)).performItemClick(null, 1, 1);
		// Picking the car already in use does not stop Bluetooth a second time.
		assertEquals(1, stops[0]);
		cc.pause().stop().destroy();
		c.pause().stop().destroy();
	}
}
