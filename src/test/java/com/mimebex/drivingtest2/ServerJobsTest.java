/*
 * Runs the app's socket and FTP jobs against an ExamServer that is started once for the class on
 * loopback, with a temp folder as its file root and roster.txt as its roster. Before each test,
 * app state is reset and the server's list of received lines is cleared. main() saves a setup row
 * pointing at a chosen port before the screen comes up. Every controller is kept in started, so
 * tearDown destroys them all. Results are read from the student, use and gamjeom tables through
 * column(), from the newest dialog or toast, and from files on both ends.
 */
package com.mimebex.drivingtest2;

import static com.mimebex.drivingtest2.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;

import com.mimebex.drivingtest2.ftp.MyFTPClient;
import com.mimebex.drivingtest2.server.ExamServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5, 21 and 6's file parts against the exam centre stand-in (stubs/server) on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	static ExamServer server;
	static File serverDir;
	static int port;
	final List<ActivityController<?>> started = new ArrayList<>();
	/**
	 * Today is kept in two forms: compact for log folder and file names, and dashed for the
	 * datetime column.
	 */
	final String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
	final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	@BeforeClass
	public static void startServer() throws Exception {
		serverDir = Files.createTempDirectory("exam-server").toFile();
		// The socket port is found at run time, while the FTP port below must be 21.
		port = freePort();
		server = new ExamServer(new File(serverDir, "roster.txt"), serverDir);
		server.start("127.0.0.1", port, 21); // the app's FTP port is fixed at 21
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	@Before
	public void setUp() {
		TestSupport.reset();
		// The server is static and outlives each test, so its received list is cleared to make
		// get(0) this test's first line.
		server.received.clear();
	}

	@org.junit.After
	public void tearDown() {
		for (ActivityController<?> c : started)
			c.pause().stop().destroy();
	}

	/**
	 * Returns a port that was free at that moment. Tests also use it as a port with nothing
	 * listening.
	 */
	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Main screen with a setup row (this machine, given port) already saved, examiner "a" logged in. */
	DrivingTest2Activity main(int serverPort) {
		GlobalValues.getInstance().sTestingAdmin = "a";
		// The setup row is saved between create and start, once clsDatabase can be used and before
		// the screen resumes and reads it.
		ActivityController<DrivingTest2Activity> c = Robolectric.buildActivity(DrivingTest2Activity.class).create();
		ContentValues v = new ContentValues();
		v.put("ip", "127.0.0.1");
		v.put("port", "" + serverPort);
		v.put("wifi_name", "");
		v.put("wifi_pw", "");
		v.put("wifi_type", "OPEN");
		v.put("car_no", "12가3456");
		DrivingTest2Activity.clsDatabase.SetupInput(v);
		started.add(c.start().postCreate(null).resume().visible());
		return c.get();
	}

	static boolean dialogSays(String text) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// This is true only if the newest dialog is showing with exactly this message, and it is
		// false while no dialog exists yet.
		return d != null && d.isShowing() && text.equals(shadowOf(d).getMessage().toString());
	}

	List<String> column(String sql) {
		Cursor c = DrivingTest2Activity.clsDatabase.SqlSelectDB(sql);
		List<String> out = new ArrayList<>();
		// The rows are read the same first-row-first way as in the other tests. Here the cursor is
		// closed before returning.
		for (int i = 0; i < c.getCount(); i++, c.moveToNext())
			out.add(c.getString(0));
		c.close();
		return out;
	}

	void student(String no, int judge) {
		ContentValues v = new ContentValues();
		v.put("datetime", today);
		v.put("student_no", no);
		v.put("judge", judge);
		DrivingTest2Activity.clsDatabase.StudentInput(v);
	}

	@Test
	public void receiveFillsStudentAndUseTablesAndRepeatAddsNoRow() throws Exception {
		// The first roster line lists courses A and B. Each later line holds jumin, student number
		// and name, and the second line's extra fields are ignored.
		write(serverDir, "roster.txt", "AB\n900101-1,011001,홍길동\n900202-2,011002,김철수,x,y\n", "UTF-8");
		DrivingTest2Activity main = main(port);
		// Receiving twice checks that a second pass adds no second row to either table.
		for (int round = 0; round < 2; round++) {
			// Resetting makes sure the second round must raise its own dialog rather than match
			// the first one.
			ShadowAlertDialog.reset();
			click(main, R.id.ButtonMainRecv);
			waitFor(() -> dialogSays("2건 수신성공"));
			assertEquals(Arrays.asList("011001 홍길동 900101-1", "011002 김철수 900202-2"),
					column("select student_no||' '||student_name||' '||student_jumin from student order by student_no"));
			assertEquals(Arrays.asList("A", "B"), column("select use_course from use"));
		}
		// The first line the server got holds the request word, the port, examiner id "a", an
		// empty field and 0.
		assertEquals("GIVEME," + port + ",a,,0", server.received.get(0));
	}

	@Test
	public void noServerGivesFailureDialog() throws Exception {
		// A port with nothing listening ends in the connection failure dialog.
		DrivingTest2Activity main = main(freePort());
		click(main, R.id.ButtonMainRecv);
		waitFor(() -> dialogSays("소켓연결에 실패했습니다."));
	}

	@Test
	public void todaysStudentFileAddsAndRetestResets() throws Exception {
		DrivingTest2Activity main = main(port);
		// Student 011001 is judged, with a deduction row and a log file, and today's file lists
		// that student under RETEST.
		student("011001", 1);
		ContentValues g = new ContentValues();
		g.put("student_no", "011001");
		g.put("datetime", today);
		DrivingTest2Activity.clsDatabase.GamjeomInput(g);
		TestSupport.write("log/" + day + "/011001_a.txt", "log", "UTF-8");
		TestSupport.write("ms/" + day + ".txt",
				"검정정보,AB,1,900202-2,011002,김철수,,\nRETEST,C,1,900101-1,011001,홍길동,,\n", "MS949");
		click(main, R.id.ButtonMainSetup);
		Setup setup = next(main, Setup.class, started);
		click(setup, R.id.buttonStudentFileLoad);
		waitFor(() -> "수험생 자료풀기 성공".equals(ShadowToast.getTextOfLatestToast()));
		// Both students end with judge 0, so the retest line reset 011001's result.
		assertEquals(Arrays.asList("011001 0", "011002 0"),
				column("select student_no||' '||judge from student order by student_no"));
		// The retest also removes the student's log file, replaces the use rows with course C
		// alone and deletes the deduction.
		assertFalse(new File(TestSupport.ROOT, "log/" + day + "/011001_a.txt").exists());
		assertEquals(Arrays.asList("C"), column("select use_course from use"));
		assertEquals(Arrays.asList(), column("select student_no from gamjeom"));
	}

	@Test
	public void sendUploadsTodaysJudgedFilesAndListsThemOnTheSocket() throws Exception {
		DrivingTest2Activity main = main(port);
		student("011001", 1);
		student("011002", 0);
		// Only judged student 011001's files under examiner a should go. Student 011002 has judge
		// 0, and 011001_b.txt belongs to examiner b.
		for (String f : new String[] { "011001_a.txt", "011001_a.jpg", "011002_a.txt", "011001_b.txt" })
			TestSupport.write("log/" + day + "/" + f, f, "UTF-8");
		click(main, R.id.ButtonMainTest);
		DrivingTest list = next(main, DrivingTest.class, started);
		click(list, R.id.ButtonSend);
		SendResultData send = next(list, SendResultData.class, started);
		// The socket line naming the text file arrives after its upload, so the server folder can
		// be checked next.
		waitFor(() -> server.received.contains("FILE,011001_a.txt"));
		// Uploads land in a server folder named after the compact day.
		String[] uploaded = new File(serverDir, day).list();
		Arrays.sort(uploaded);
		assertEquals(Arrays.asList("011001_a.jpg", "011001_a.txt"), Arrays.asList(uploaded));
		assertTrue(text(send, R.id.TextViewTitle).contains("소켓전송 완료"));
	}

	@Test
	public void setupReceiveBringsServerFoldersIn() throws Exception {
		write(serverDir, "System/img/A.png", "img", "UTF-8");
		write(serverDir, "_Ver2Wav/kor/1.wav", "wav", "UTF-8");
		DrivingTest2Activity main = main(port);
		GlobalValues.getInstance().WavServerIP = "127.0.0.1";
		click(main, R.id.ButtonMainSetup);
		Setup setup = next(main, Setup.class, started);
		// Each pair gives the expected local file and the dialog item that picks its folder. Both
		// files are 3 bytes, so length 3 means fully written.
		String[] got = { "img/A.png", "wav/kor/1.wav" };
		int[] item = { 0, 2 };
		for (int i = 0; i < 2; i++) {
			File f = new File(TestSupport.ROOT, got[i]);
			click(setup, R.id.buttonFileRecv);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item[i]);
			waitFor(() -> f.length() == 3);
			waitFor(() -> "불러오기 성공".equals(ShadowToast.getTextOfLatestToast()));
			// Clearing the toast keeps the second round from matching the first round's success.
			ShadowToast.reset();
		}
	}

	@Test
	public void rosterLongerThanOneReadLandsWhole() throws Exception {
		StringBuilder r = new StringBuilder("AB\n");
		// Each line is about 30 bytes, so the 100 lines take more than one socket read to arrive.
		for (int i = 0; i < 100; i++)
			r.append("900101-1,").append(100100 + i).append(",홍길동").append(i).append(",,\n");
		write(serverDir, "roster.txt", r.toString(), "UTF-8"); // over 3000 bytes
		click(main(port), R.id.ButtonMainRecv);
		waitFor(() -> dialogSays("100건 수신성공"));
		assertEquals(100, column("select student_no from student where student_name like '홍길동%'").size());
	}

	@Test
	public void retestDeletesOnlyThatStudentsFiles() throws Exception {
		main(port);
		for (String f : new String[] { "1_a.jpg", "1_a_0900.log", "11_a.jpg", "21_a.jpg", "1_ab.jpg" })
			TestSupport.write("log/" + day + "/" + f, f, "UTF-8");
		// The files 1_a.jpg and 1_a_0900.log go, while students 11 and 21 and 1_ab.jpg stay. The
		// student number and the examiner id must therefore match whole, not as a prefix.
		DrivingTest2Activity.socketControl.DelStudentItem("1");
		String[] left = new File(TestSupport.ROOT, "log/" + day).list();
		Arrays.sort(left);
		assertEquals(Arrays.asList("11_a.jpg", "1_ab.jpg", "21_a.jpg"), Arrays.asList(left));
	}

	@Test
	public void downloadIntoAnUnopenableTargetFailsAndSpoilsNoOtherFile() throws Exception {
		write(serverDir, "System/ms/a.txt", "one", "UTF-8");
		write(serverDir, "System/ms/b.txt", "two", "UTF-8");
		File dir = new File(TestSupport.ROOT, "ms");
		new File(dir, "b.txt").mkdirs(); // a folder where the file should go
		MyFTPClient f = MyFTPClient.getInstance();
		f.init();
		assertTrue(f.Connect("127.0.0.1", 21));
		f.SettingFtp("/System/ms");
		// a.txt downloads fine, while b.txt fails because its target is a folder, and a.txt must
		// still read "one".
		assertTrue(f.FileDownloadFtp("a.txt", dir + "/"));
		assertFalse(f.FileDownloadFtp("b.txt", dir + "/"));
		f.closedSocket();
		assertEquals("one", new String(Files.readAllBytes(new File(dir, "a.txt").toPath()), "UTF-8"));
	}
}
