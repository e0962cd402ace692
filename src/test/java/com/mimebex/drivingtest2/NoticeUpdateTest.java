/*
 * Serves a version page from a local HttpServer and checks how the main screen reacts to the
 * version it reads. The handler sends whatever page holds when the request arrives, so each test
 * sets page before calling main(). main() waits until no ThreadURL thread is alive and then drains
 * the main looper, so the answer has been handled before any assertion runs. The last test runs
 * VersionCheck on its own and reads its result intent.
 */
package com.mimebex.drivingtest2;

import static com.mimebex.drivingtest2.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.mimebex.drivingtest2.info.ThreadURL;
import com.mimebex.drivingtest2.info.UpdateInfo;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 3 and 22: the version page read by ThreadURL from main, the notice, and VersionCheck. */
@RunWith(RobolectricTestRunner.class)
public class NoticeUpdateTest {
	HttpServer server;
	/**
	 * This field is volatile because the server's handler thread reads it while the test thread
	 * writes it.
	 */
	volatile String page;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// Port 0 lets the system pick a free port, which local() reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ver", ex -> {
			// The length sent in the header is the UTF-8 byte count, so Korean text would still be
			// framed correctly.
			byte[] b = page.getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			// Closing the exchange ends the response, so the client's read reaches the end of the
			// page.
			ex.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Main started with the version page at url; returns once ThreadURL's answer is handled. */
	ActivityController<DrivingTest2Activity> main(String url) throws Exception {
		// The URL is set before the main screen starts, so the version request made during startup
		// uses it.
		GlobalValues.getInstance().VersionURL = url;
		ActivityController<DrivingTest2Activity> c = TestSupport.startMain("a");
		// This polls at most 200 times at 25 ms, about five seconds, while any ThreadURL is alive,
		// and then carries on either way.
		for (int i = 0; i < 200 && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof ThreadURL); i++)
			Thread.sleep(25);
		// Idling runs whatever the thread posted to the main looper, so the update button's
		// visibility is final afterwards.
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	String local() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/ver";
	}

	@Test
	public void newerVersionShowsUpdateNoticeListsNotesAndStoreOpens() throws Exception {
		// finalVersion 2 is above the installed 1.0 checked in the last test, so the update button
		// shows.
		page = "<html>\nfinalVersion\n2\n</html>\n";
		ActivityController<DrivingTest2Activity> c = main(local());
		DrivingTest2Activity m = c.get();
		assertEquals(View.VISIBLE, m.findViewById(R.id.ButtonUpdate).getVisibility());

		click(m, R.id.ButtonArlim);
		assertEquals(View.VISIBLE, m.findViewById(R.id.dialogLayout).getVisibility());
		ListView notes = m.findViewById(R.id.updateList);
		// The expected notes come from UpdateInfo itself, so the count and the first item follow
		// whatever notes it holds.
		String[] expected = UpdateInfo.getInstance().GetVerInfo();
		assertEquals(expected.length, notes.getAdapter().getCount());
		assertEquals(expected[0], notes.getAdapter().getItem(0));
		click(m, R.id.ButtonArlimClose);
		assertEquals(View.GONE, m.findViewById(R.id.dialogLayout).getVisibility());
		assertEquals(View.VISIBLE, m.findViewById(R.id.infoLayout).getVisibility());

		click(m, R.id.ButtonUpdate);
		Intent store = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store is opened with ACTION_VIEW on the market URI of this package.
		assertEquals("market://details?id=com.mimebex.drivingtest2", store.getDataString());
		c.pause().stop().destroy();
	}

	@Test
	public void sameVersionOrNoPageLeavesUpdateHidden() throws Exception {
		// A socket is bound and closed again to get a port with nothing listening, so the second
		// case cannot connect.
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		// Each case pairs a page text with a URL. The first is version 1 from the live server, and
		// the second is an empty page at the closed port.
		String[][] cases = { { "finalVersion\n1\n", local() }, { "", "http://127.0.0.1:" + closed + "/ver" } };
		for (String[] k : cases) {
			page = k[0];
			ActivityController<DrivingTest2Activity> c = main(k[1]);
			// The page text serves as the assertion message, naming the case that failed.
			assertEquals(k[0], View.GONE, c.get().findViewById(R.id.ButtonUpdate).getVisibility());
			c.pause().stop().destroy();
		}
	}

	@Test
	public void versionCheckReturnsInstalledVersionWithoutUpdate() throws Exception {
		ActivityController<VersionCheck> vc = Robolectric.buildActivity(VersionCheck.class, new Intent()).setup();
		// This waits up to about five seconds for VersionCheck to finish on its own.
		for (int i = 0; i < 200 && !vc.get().isFinishing(); i++)
			Thread.sleep(25);
		assertEquals(Activity.RESULT_OK, shadowOf(vc.get()).getResultCode());
		Intent r = shadowOf(vc.get()).getResultIntent();
		assertEquals("1.0", r.getStringExtra("APPversion"));
		// The default passed here is true, so false proves the extra was set to false.
		assertFalse(r.getBooleanExtra("isupdate", true));
		vc.pause().stop().destroy();
	}
}
