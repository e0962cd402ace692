/*
 * Robolectric tests of CarSetup, reached through main and Setup. In the first, a car is filled
 * from the car.ms model list, calibrated from sensor readings, saved and edited. In the second,
 * the car list is written to car.set and read back after the database is cleared, with bad lines
 * skipped.
 */
package com.mimebex.drivingtest2;

import static com.mimebex.drivingtest2.TestSupport.*;
import static org.junit.Assert.*;

import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.mimebex.drivingtest2.database.SQLDatabase;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CarSetupTest {
	@Before
	public void setUp() {
		TestSupport.reset();
		// Each car.ms line is name, type, transmission and two numbers. The second model gives
		// type position 2 and encoder 520.0, and the trailing blank line becomes a third spinner
		// entry.
		TestSupport.write("ms/car.ms", "소나타,1종,수동,2.5,480.0\r\n아반떼,2종,자동,3.0,520.0\r\n\r\n", "MS949");
	}

	private static void select(CarSetup s, int spinner, int position) {
		((Spinner) s.findViewById(spinner)).setSelection(position);
		// Running the main looper delivers the spinner's selection callback, which fills the form.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void carAddedCalibratedAndEdited() {
		ActivityController<DrivingTest2Activity> c = TestSupport.startMain("a");
		click(c.get(), R.id.ButtonMainSetup);
		ActivityController<Setup> sc = started(c.get(), Setup.class);
		click(sc.get(), R.id.buttonCarSet);
		yes("0957");
		ActivityController<CarSetup> cc = started(sc.get(), CarSetup.class);
		CarSetup s = cc.get();
		click(s, R.id.ButtonCarCreate);
		assertTrue(s.findViewById(R.id.TextViewCarNo).isShown());
		select(s, R.id.spinnerCarSelect, 1);
		assertEquals(2, ((Spinner) s.findViewById(R.id.spinnerCarJong)).getSelectedItemPosition());
		assertEquals("520.0", text(s, R.id.TextViewCarEncoderResult));
		select(s, R.id.spinnerCarSelect, 0);
		assertEquals(0, ((Spinner) s.findViewById(R.id.spinnerCarJong)).getSelectedItemPosition());
		select(s, R.id.spinnerCarSelect, 2); // a blank line of car.ms fills nothing
		// 480.0 is still shown from model 0, which was selected just before.
		assertEquals("480.0", text(s, R.id.TextViewCarEncoderResult));

		GlobalValues.getInstance().nSensorRPM = 1500;
		text(s, R.id.TextViewCarRpm, "3000");
		click(s, R.id.ButtonRpmEnd);
		// The entered 3000 rpm against the sensor's 1500 gives the factor 2.0.
		assertEquals("2.0", text(s, R.id.TextViewCarRpmResult));
		GlobalValues.getInstance().nSensorEncoder = 1000;
		click(s, R.id.ButtonEncoderStart);
		GlobalValues.getInstance().nSensorEncoder = 1250;
		click(s, R.id.ButtonEncoderEnd);
		// Encoder readings of 1000 at start and 1250 at end give the stored result 500.0.
		assertEquals("500.0", text(s, R.id.TextViewCarEncoderResult));
		text(s, R.id.TextViewCarNo, "11가1111");
		click(s, R.id.ButtonCarSave);
		assertEquals(View.VISIBLE, s.findViewById(R.id.listLayout).getVisibility());
		ListView list = s.findViewById(R.id.carList);
		assertEquals(1, list.getAdapter().getCount());

		// edit: the row's type is put back into the form, so saving keeps it
		select(s, R.id.spinnerCarJong, 2);
		// Clicking the row loads it back, so the type spinner returns to position 0, overriding
		// the 2 chosen just before.
		list.performItemClick(null, 0, 0);
		assertEquals("11가1111", text(s, R.id.TextViewCarNo));
		assertEquals(0, ((Spinner) s.findViewById(R.id.spinnerCarJong)).getSelectedItemPosition());
		text(s, R.id.TextViewCarRpmResult, "2.2");
		click(s, R.id.ButtonCarSave);
		Cursor r = DrivingTest2Activity.clsDatabase.SqlSelectDB("select car_type, car_rpm, car_encoder from car");
		assertEquals(1, r.getCount());
		// A single row after the second save shows the edit updated the car instead of adding one;
		// type 1 was kept and only the rpm changed.
		assertEquals("1|2.2|500.0", r.getString(0) + "|" + r.getString(1) + "|" + r.getString(2));
		cc.pause().stop().destroy();
		sc.pause().stop().destroy();
		c.pause().stop().destroy();
	}

	@Test
	public void carFileWrittenReadBackAndDbInit() throws Exception {
		ActivityController<DrivingTest2Activity> c = TestSupport.startMain("a");
		SetupTest.car(DrivingTest2Activity.clsDatabase, "12가3456", "1", "00:11:22:33:44:55");
		SetupTest.car(DrivingTest2Activity.clsDatabase, "34나7890", "2", "");
		ActivityController<CarSetup> cc = Robolectric.buildActivity(CarSetup.class).setup();
		CarSetup s = cc.get();
		ListView list = s.findViewById(R.id.carList);
		assertEquals(2, list.getAdapter().getCount());
		click(s, R.id.ButtonFileLoad);
		// No car.set exists yet, so loading shows the not-found toast.
		assertEquals("file을 찾을수 없습니다.", ShadowToast.getTextOfLatestToast());

		click(s, R.id.ButtonFileCreate);
		String set = new String(Files.readAllBytes(Paths.get(TestSupport.ROOT, "ms/car.set")), "MS949");
		// Each line is car number, type, rpm, encoder and box address, ending in CRLF; the second
		// car's empty address leaves a trailing comma.
		assertEquals("12가3456,1,2.0,500.0,00:11:22:33:44:55\r\n34나7890,2,2.0,500.0,\r\n", set);
		// a blank, short or bad line is skipped
		TestSupport.write("ms/car.set", "\r\n56다1,1\r\n78라2,1,2.0,x\r\n" + set, "MS949");

		click(s, R.id.ButtonDBInit);
		// yes(null) confirms the database reset, which empties the car list.
		yes(null);
		assertEquals(0, list.getAdapter().getCount());
		click(s, R.id.ButtonFileLoad);
		// Only the two good lines are loaded.
		assertEquals(2, list.getAdapter().getCount());
		// The empty box address is stored as an empty string.
		assertEquals(1, rows("select * from car where car_no = '34나7890' and car_type = '2' and car_blue_no = ''"));
		cc.pause().stop().destroy();
		c.pause().stop().destroy();
	}
}
