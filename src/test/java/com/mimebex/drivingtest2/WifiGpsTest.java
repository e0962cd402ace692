/*
 * Tests the main screen's Wi-Fi joining and GPS handling through Robolectric's WifiManager and
 * LocationManager shadows, with every setting placed in GlobalValues. joined waits for a newly
 * enabled network and checks that it is AP1. The first test changes the security type between
 * joins, so successive joins show the WPA, open and WEP configurations. The GPS test feeds
 * location fixes and NMEA sentences and reads back position, speed and the inner GPS flag.
 */
package com.mimebex.drivingtest2;

import static com.mimebex.drivingtest2.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Arrays;

import com.mimebex.drivingtest2.ftp.WifiReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class WifiGpsTest {
	@Before
	public void setUp() {
		TestSupport.reset();
	}

	private static WifiConfiguration joined(ShadowWifiManager wifi, int after) throws InterruptedException {
		// after is the id of the last network seen enabled, and -1 on the first call so that any
		// id counts. A later call is satisfied only by a network enabled with a higher id. This
		// relies on ids growing with each network added.
		waitFor(() -> wifi.getLastEnabledNetwork() != null && wifi.getLastEnabledNetwork().first > after);
		WifiConfiguration w = wifi.getWifiConfiguration(wifi.getLastEnabledNetwork().first);
		// WifiConfiguration stores a text SSID in double quotes, so the app's "AP1" appears as
		// "\"AP1\"".
		assertEquals("\"AP1\"", w.SSID);
		return w;
	}

	@Test
	public void configuredNetworkJoinedForWpaOpenAndWep() throws Exception {
		// as main's LoadSetup leaves them from the setup row; the scan finds the network at once
		GlobalValues g = GlobalValues.getInstance();
		g.Wifi_Name = "AP1";
		g.Wifi_PWD = "secret";
		g.Wifi_SSIDTYPE = "WPA";
		ShadowWifiManager wifi = shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE));
		ScanResult other = new ScanResult(), ap = new ScanResult();
		other.SSID = "OTHER";
		ap.SSID = "AP1";
		wifi.setScanResults(Arrays.asList(other, ap));
		ActivityController<DrivingTest2Activity> c = TestSupport.startMain("a");

		WifiConfiguration w = joined(wifi, -1);
		assertTrue(w.allowedKeyManagement.get(KeyMgmt.WPA_PSK));
		assertEquals("\"secret\"", w.preSharedKey);
		// The app keeps joining while it is not connected, so changing the type here shows up in
		// the next configuration it adds.
		g.Wifi_SSIDTYPE = "OPEN";
		w = joined(wifi, wifi.getLastEnabledNetwork().first);
		assertTrue(w.allowedKeyManagement.get(KeyMgmt.NONE));
		// An open network carries no WEP key, while the WEP join below puts the password into key
		// slot 0 without quotes.
		assertNull(w.wepKeys[0]);
		g.Wifi_SSIDTYPE = "WEP";
		w = joined(wifi, wifi.getLastEnabledNetwork().first);
		assertEquals("secret", w.wepKeys[0]);

		// Only once the connection info reports AP1 does bConnectWifi turn true. Until then the
		// joins above repeat.
		wifi.setConnectionInfo(new WifiInfo.Builder().setSsid("AP1".getBytes()).build());
		waitFor(() -> g.bConnectWifi);
		c.pause().stop().destroy();
	}

	private static void fix(LocationManager lm, double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
		ShadowLooper.idleMainLooper();
	}

	/** A sentence from the host's location service, as the phone's receiver gives it. */
	private static void nmea(LocationManager lm, String sentence) {
		shadowOf(lm).simulateNmeaMessage(sentence, 0);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void phoneGpsGivesPositionSpeedAndInnerFlag() {
		ActivityController<DrivingTest2Activity> c = TestSupport.startMain("a");
		DrivingTest2Activity main = c.get();
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		GlobalValues g = GlobalValues.getInstance();
		fix(lm, 37.5, 127.0);
		assertEquals(37.5, g.nLatitude, 1e-9);
		assertEquals(127.0, g.nLongitude, 1e-9);

		String rmc = "$GPRMC,123519,A,3730.000,N,12700.000,E,10.0,084.4,230394,003.1,W*6A";
		// nConnectGPS is set to 1, and the last receive time is placed a minute ahead, so the
		// external GPS counts as live. The phone's fix and RMC sentence below are then ignored:
		// latitude stays 37.5 and speed stays 0.
		g.nConnectGPS = 1;
		g.lastGPSRecvTime = System.currentTimeMillis() + 60000;
		fix(lm, 37.6, 127.1);
		nmea(lm, rmc);
		assertEquals(37.5, g.nLatitude, 1e-9);
		assertEquals(0, g.fSpeed, 0);
		g.nConnectGPS = 0;
		// With nConnectGPS back at 0, the RMC speed field of 10.0 knots, which is 18.52 km/h, is
		// expected to read exactly 18.
		nmea(lm, rmc);
		assertEquals(18, g.fSpeed, 0);

		// In a GGA sentence, fix quality 1 means a GPS fix, and the inner flag is expected to turn
		// on. The empty sentence below has quality 0 and is expected to turn it off.
		nmea(lm, "$GPGGA,123519,3730.000,N,12700.000,E,1,08,0.9,545.4,M,46.9,M,,*47");
		assertTrue(g.bConnectInnerGPS);
		nmea(lm, "$GPGGA,123519,,,,,0,00,,,M,,M,,*66");
		assertFalse(g.bConnectInnerGPS);
		c.pause().stop().destroy();
	}

	@Test
	public void receiverRegisteredOnceWhileTheNetworkIsAway() throws Exception {
		GlobalValues.getInstance().Wifi_Name = "AP1"; // not in the (empty) scan results
		ActivityController<DrivingTest2Activity> c = TestSupport.startMain("a");
		// After two polls that do not find AP1 in the empty scan, the count must still be 1, so
		// repeated polls do not register the receiver again.
		Thread.sleep(2600); // two polls
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.broadcastReceiver instanceof WifiReceiver).count());
		c.pause().stop().destroy();
	}
}
