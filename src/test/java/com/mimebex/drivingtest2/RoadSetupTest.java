/*
 * Checks the course screen reached from setup: loading GPS point files into the road table,
 * showing them per course, recording a track and clearing the table. setUp writes three MS949
 * files. A.gps holds two good lines among a blank, a short and a bad one. B.GPS has an upper-case
 * extension. C.txt must not be loaded. gps() sets the shared latitude and longitude and runs the
 * main looper 100 ms ahead, so anything the screen has scheduled in that time reads the new fix.
 */
package com.mimebex.drivingtest2;

import static com.mimebex.drivingtest2.TestSupport.*;
import static org.junit.Assert.*;

import android.widget.ListView;
import android.widget.Spinner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RoadSetupTest {
	@Before
	public void setUp() {
		TestSupport.reset();
		// These are the fields after the point number and course letter, and each file puts its
		// own prefix in front, such as "1,A".
		String row = ",출발,0,내용,37.1,127.1,출발점,30,1,0,1\r\n";
		// a blank, short or bad line is skipped
		TestSupport.write("ms/A.gps", "1,A" + row + "\r\n3,A\r\n4,A,,0,,37.1,127.1,,30,1,0,x\r\n2,A" + row, "MS949");
		TestSupport.write("ms/B.GPS", "1,B" + row, "MS949");
		TestSupport.write("ms/C.txt", "1,C" + row, "MS949");
	}

	private static void gps(double lat, double lon) {
		GlobalValues.getInstance().nLatitude = lat;
		GlobalValues.getInstance().nLongitude = lon;
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	@Test
	public void gpsFilesShownPerCourseAndTrackRecorded() throws Exception {
		ActivityController<DrivingTest2Activity> c = TestSupport.startMain("a");
		click(c.get(), R.id.ButtonMainSetup);
		ActivityController<Setup> sc = started(c.get(), Setup.class);
		click(sc.get(), R.id.buttonRoadSet);
		yes("0957");
		ActivityController<RoadSetup> rc = started(sc.get(), RoadSetup.class);
		RoadSetup r = rc.get();
		ListView list = r.findViewById(R.id.roadList);
		click(r, R.id.ButtonLoadFile);
		// After loading, the list shows course A with its two good lines. Spinner index 1 then
		// shows B's single line, and C.txt adds no rows at all.
		waitFor(() -> list.getAdapter().getCount() == 2);
		((Spinner) r.findViewById(R.id.spinnerRoad)).setSelection(1);
		ShadowLooper.idleMainLooper();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(0, rows("select * from road where course = 'C'"));

		click(r, R.id.ButtonStart);
		assertTrue(r.findViewById(R.id.ButtonStop).isShown());
		// Of the three fixes, the repeated one is written once and the fix after Stop not at all,
		// which leaves exactly two lines.
		gps(37.5, 127.0);
		gps(37.5, 127.0);
		gps(37.6, 127.1);
		click(r, R.id.ButtonStop);
		gps(37.7, 127.2);
		// Course B's track goes to ms/B_real.txt under the test root.
		java.nio.file.Path file = Paths.get(TestSupport.ROOT, "ms/B_real.txt");
		assertEquals("37.5,127.0\r\n37.6,127.1\r\n", new String(Files.readAllBytes(file)));

		click(r, R.id.ButtonDBInit);
		yes(null);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, rows("select * from road"));

		click(r, R.id.ButtonStart); // Back without Stop: nothing is written after the screen goes
		click(r, R.id.ButtonBack);
		rc.pause().stop().destroy();
		String track = new String(Files.readAllBytes(file));
		// A fix after the screen is destroyed leaves the file byte for byte as it was.
		gps(37.8, 127.3);
		assertEquals(track, new String(Files.readAllBytes(file)));
		sc.pause().stop().destroy();
		c.pause().stop().destroy();
	}
}
