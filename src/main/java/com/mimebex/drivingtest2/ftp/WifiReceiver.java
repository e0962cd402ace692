/*
 * Reacts to each Wi-Fi scan broadcast by searching the results for the network named in
 * GlobalValues.Wifi_Name. On the first matching SSID, it passes that name to the WifiThread and
 * asks it to connect. If the list or the name is null, the broadcast is ignored.
 */
package com.mimebex.drivingtest2.ftp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.mimebex.drivingtest2.GlobalValues;

import java.util.List;

public class WifiReceiver extends BroadcastReceiver {

	private WifiManager mWifi;
	private WifiThread mWifiThread;
	private List<ScanResult> wifiList;

	/**
	 * The manager supplies the scan results, and the thread carries out the connection.
	 */
	public WifiReceiver(WifiManager wifi, WifiThread _thread) {
		mWifi = wifi;
		mWifiThread = _thread;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		wifiList = mWifi.getScanResults();

		try { // scan results or the configured name may be null

			for (int i = 0; i < wifiList.size(); i++) {
				if (GlobalValues.getInstance().Wifi_Name
						.equals(wifiList.get(i).SSID)) {
					mWifiThread.SetWifiSSID(wifiList.get(i).SSID);
					mWifiThread.ConnectWifi();
					// Stops at the first match, so duplicate SSIDs trigger only one connect.
					return;
				}
			}
		} catch (NullPointerException e) {
		}
	}
}
