/*
 * Robolectric tests of the sensor box link started from main's Bluetooth button. Robolectric's
 * shadow socket plays the box: the test reads what the app wrote through its output sink and feeds
 * frames through its input feeder. The tests cover picking a device, a stored address, a refused
 * connect, reconnecting after a drop, dropping the link when another car is chosen, and
 * SensorRecv's frame parsing. The link thread is real, so results are awaited with waitFor, and
 * tearDown stops the shared service.
 */
package com.mimebex.drivingtest2;

import static com.mimebex.drivingtest2.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Job 4: the sensor box link from main's Bluetooth button, with Robolectric's socket as the box. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLinkTest {
	static final String ADDR = "00:11:22:33:44:55", CAR = "11가1111";
	ActivityController<DrivingTest2Activity> c;
	DrivingTest2Activity main;

	@Before
	public void setUp() {
		TestSupport.reset();
		for (String w : new String[] { "5.wav", "6.wav" })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestSupport.ROOT + "/wav/kor/" + w),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The adapter must be enabled before main starts. 5.wav and 6.wav are given a one-second
		// duration so the player can play them.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		c = TestSupport.startMain("a");
		main = c.get();
	}

	@After
	public void tearDown() {
		// mBluetoothService is static, so its link thread would outlive the test unless it is
		// stopped here.
		DrivingTest2Activity.mBluetoothService.stop();
		c.pause().stop().destroy();
	}

	/** Car CAR (its stored box address blue, encoder 10000, rpm x2) chosen in setup, and a second car; main reloads on resume. */
	void cars(String blue) {
		String[][] rows = { { CAR, blue }, { "22나2222", "" } };
		for (String[] r : rows) {
			ContentValues v = new ContentValues();
			v.put("car_no", r[0]);
			v.put("car_type", "1");
			v.put("car_rpm", "2");
			v.put("car_encoder", "10000");
			v.put("car_blue_no", r[1]);
			DrivingTest2Activity.clsDatabase.CarInput(v, -1);
		}
		ContentValues s = new ContentValues();
		s.put("car_no", CAR);
		DrivingTest2Activity.clsDatabase.SetupInput(s);
		c.pause().resume();
	}

	void press(int id) {
		// Zeroing lClickSec gets past main's tap guard, so two presses in a row both count.
		GlobalValues.getInstance().lClickSec = 0;
		main.findViewById(id).performClick();
	}

	/** The shadow hands every caller the same socket until ShadowBluetoothDevice.reset(). */
	static BluetoothSocket box() throws Exception {
		return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDR)
				.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
	}

	static String received(BluetoothSocket s) throws Exception {
		// The sink holds everything the app wrote since the socket was made, so PAIRGPSA here
		// means the app sent exactly that after linking.
		InputStream in = shadowOf(s).getOutputStreamSink();
		byte[] b = new byte[in.available()];
		in.read(b);
		return new String(b, "US-ASCII");
	}

	static boolean linked() {
		return GlobalValues.getInstance().bConnectBluetooth;
	}

	static byte[] frame(int... b) {
		// A frame is 25 bytes: the 7-byte $SENSOR header, then the given payload bytes from index
		// 7, then zeros for the rest.
		byte[] f = new byte[25];
		System.arraycopy("$SENSOR".getBytes(), 0, f, 0, 7);
		for (int i = 0; i < b.length; i++)
			f[7 + i] = (byte) b[i];
		return f;
	}

	@Test
	public void pickedDeviceLinksSendsPairGpsaFeedsSensorAndReconnects() throws Exception {
		cars("");
		BluetoothDevice dev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDR);
		shadowOf(dev).setName("BOX");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(dev));
		press(R.id.ButtonMainBluetooth);
		// No address is stored for the car, so the button opens DeviceListActivity.
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(DeviceListActivity.class.getName(), pick.getComponent().getClassName());
		ActivityController<DeviceListActivity> lc = Robolectric.buildActivity(DeviceListActivity.class, pick).setup();
		lc.get().findViewById(R.id.button_scan).performClick(); // a box not yet paired shows under new devices
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		lc.get().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE,
				BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:77:88:99:AA:BB")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ListView) lc.get().findViewById(R.id.new_devices)).getAdapter().getCount());
		ListView lv = lc.get().findViewById(R.id.paired_devices);
		// Clicking the bonded row returns its address, which main receives as the activity result
		// and connects to.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		shadowOf(main).receiveResult(pick, shadowOf(lc.get()).getResultCode(), shadowOf(lc.get()).getResultIntent());
		lc.pause().stop().destroy();

		waitFor(BluetoothLinkTest::linked);
		BluetoothSocket s = box();
		assertEquals("PAIRGPSA", received(s));
		assertEquals(ADDR, DrivingTest2Activity.clsDatabase.CarInfo(CAR).getString(5)); // stored in the car row
		waitFor(() -> shadowOf(main.findViewById(R.id.ButtonMainBluetooth).getBackground())
				.getCreatedFromResId() == R.drawable.bn_bluecon);

		// encoder 1000 over 10 s, rpm 1000, accel, gear up, brake+key, belt bit (inverted)+side brake
		OutputStream feed = shadowOf(s).getInputStreamFeeder();
		// Fields are little-endian: E8 03 00 00 at index 7 is encoder 1000, and E8 03 at index 13
		// is rpm 1000, which the car's rpm factor 2 turns into 2000.
		feed.write(frame(0xE8, 0x03, 0, 0, 10, 0, 0xE8, 0x03, 0x01, 0x04, 0x84, 0x03));
		feed.write("$GPGGA,123519,3734.5678,N,12659.0000,E,1,08,0.9,545.4,M,46.9,M,,*47\r".getBytes());
		GlobalValues g = GlobalValues.getInstance();
		waitFor(() -> g.nConnectGPS == 8);
		assertEquals(1000, g.nSensorEncoder);
		assertEquals(1000, g.nForward);
		assertEquals(3.6f, g.fSpeed, 0.01f);
		assertEquals(2000, g.nRPM);
		assertTrue(g.bEngineOn && g.bSensorKey && g.bSeosorSidebreak && !g.bSeosorBelt);
		assertEquals(1, g.nSensorAccel);
		assertEquals(1, g.nSensorGear);
		assertEquals(1, g.nSensorBrake);
		// Values are degrees and minutes: 3734.5678 is 37 + 34.5678 / 60 = 37.57613, and
		// 12659.0000 is 126 + 59 / 60 = 126.98333.
		assertEquals(37.57613, g.nLatitude, 1e-5);
		assertEquals(126.98333, g.nLongitude, 1e-5);

		press(R.id.ButtonMainBluetooth); // linked: the sensor popup
		Intent popup = shadowOf(main).getNextStartedActivity();
		assertEquals(PopupSensor.class.getName(), popup.getComponent().getClassName());
		ActivityController<PopupSensor> pc = Robolectric.buildActivity(PopupSensor.class, popup).setup();
		assertTrue(pc.get().findViewById(R.id.sensorDisplayView) instanceof SensorDisplayView);
		pc.pause().stop().destroy();

		feed.close(); // the box drops the link
		// Closing the feeder is the box dropping the link: the app's read ends, the thread reports
		// the drop, and the GPS count is cleared. Until the reset below, every retry gets the same
		// closed socket and fails.
		waitFor(() -> !linked());
		assertEquals(0, g.nConnectGPS);
		ShadowBluetoothDevice.reset(); // the box answers again: a fresh socket for the next try
		waitFor(BluetoothLinkTest::linked); // MESSAGE_RESEND
		assertEquals("PAIRGPSA", received(box()));
		waitFor(() -> shadowOf(main.findViewById(R.id.ButtonMainBluetooth).getBackground())
				.getCreatedFromResId() == R.drawable.bn_bluecon);
	}

	@Test
	public void storedAddressConnectsAtOnceAndARefusedConnectToasts() throws Exception {
		cars(ADDR);
		box().close(); // the box refuses
		press(R.id.ButtonMainBluetooth);
		assertNull(shadowOf(main).getNextStartedActivity()); // no device list
		// The progress dialog is up while connecting; a refused connect ends in the toast, and the
		// dialog closes.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("블루투스 연결에 실패했습니다", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(linked());

		ShadowBluetoothDevice.reset();
		press(R.id.ButtonMainBluetooth);
		waitFor(BluetoothLinkTest::linked);
		assertEquals("PAIRGPSA", received(box()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void choosingAnotherCarDropsTheLink() throws Exception {
		cars(ADDR);
		press(R.id.ButtonMainBluetooth);
		waitFor(BluetoothLinkTest::linked);
		for (int row = 0; row < 2; row++) { // the same car keeps the link, the other car drops it
			press(R.id.ButtonMainSelectCar);
			c.pause();
			ActivityController<CarChange> cc = Robolectric
					.buildActivity(CarChange.class, shadowOf(main).getNextStartedActivity()).setup();
			ListView lv = cc.get().findViewById(R.id.carChangelist);
			lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
			cc.pause().stop().destroy();
			c.resume();
			// The box socket stays connected only after the same car is chosen again.
			assertEquals(row == 0, box().isConnected());
		}
		waitFor(() -> !linked());
		press(R.id.ButtonMainBluetooth); // the new car has no box yet: pick one
		assertEquals(DeviceListActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sensorRecvSyncsOnDollarReadsLittleEndianAndDegreesMinutes() {
		GlobalValues g = GlobalValues.getInstance(); // no car chosen yet: blank factors count as 1
		SensorRecv r = SensorRecv.getInstance();
		byte[] noise = "ab$SENSOX".getBytes(); // dropped up to '$', then a wrong header
		byte[] f = frame(0xFF, 0xFF, 0x00, 0x80, 0, 0, 0x34, 0x82);
		byte[] gps = "x$GPGGA,1,0012.0000,S,00130.0000,W,1,3,\r".getBytes();
		// Feeding bytes one at a time exercises the header search: bytes before $ are dropped, and
		// $SENSOX fails the header check, so parsing restarts at the next $.
		for (byte[] part : new byte[][] { noise, f, gps })
			for (byte b : part)
				r.OnCommunication(b);
		// FF FF 00 80 read little-endian is 0x8000FFFF, which needs a long to stay positive. Rpm
		// 34 82 is 0x8234, with the blank factor counting as 1.
		assertEquals(0x8000FFFFL, g.nSensorEncoder);
		assertEquals(0x8234, g.nRPM);
		// 0012.0000 is 0 degrees and 12 minutes, 12 / 60 = 0.2, and 00130.0000 is 1 + 30 / 60 =
		// 1.5. The satellite field 3 becomes nConnectGPS.
		assertEquals(0.2, g.nLatitude, 1e-9);
		assertEquals(1.5, g.nLongitude, 1e-9);
		assertEquals(3, g.nConnectGPS);
		for (byte b : "$GPGGA,2,,,,,0,00,,\r".getBytes()) // the box has lost its fix
			r.OnCommunication(b);
		// Satellite field 00 with fix 0 sets nConnectGPS back to 0.
		assertEquals(0, g.nConnectGPS);
	}

	@Test
	public void sensorViewStoppedBeforeItsThreadRunsEnds() throws Exception {
		SensorDisplayView v = new SensorDisplayView(main);
		// Creating the surface and destroying it at once checks that the sensor thread ends even
		// when it is stopped before it starts running.
		v.surfaceCreated(v.getHolder());
		v.surfaceDestroyed(v.getHolder());
		v.sensorThread.join(2000);
		assertFalse(v.sensorThread.isAlive());
	}
}
