package com.mimebex.drivingtest2.ftp;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.mimebex.drivingtest2.GlobalValues;

/**
 * Polls every 2 s. While the connected SSID differs from Wifi_Name and bSearchWifi is set, it
 * turns Wi-Fi on and, unless the receiver is already registered, registers it and starts a scan.
 */
public class WifiThread extends Thread
{
	Context mContext=null;
	IntentFilter intentfilter=null;
	private WifiManager wifiManager; 
	private WifiReceiver receiverWifi;
	private WifiConfiguration wifiConfig;
	private volatile boolean bRun;
	private String mSsid="";
	private volatile boolean bScanning=false;
	
	public WifiThread(Context _context)
	{
		mContext=_context;
		wifiManager=(WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		receiverWifi=new WifiReceiver(wifiManager,this);
		intentfilter=new IntentFilter();
		bRun=true;
	}
	private void InitWifiScan()
	{
		// bScanning stays set while the receiver is registered; WifiUnregisterReceiver clears it,
		// so this block runs again on the next poll that finds no match.
		if(bScanning==false)
		{
			intentfilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
			intentfilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			intentfilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			intentfilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
			intentfilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
			intentfilter.addAction("supplicantError");
			intentfilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			intentfilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
			bScanning=true;
			mContext.registerReceiver(receiverWifi, intentfilter); 
			StartScan();
		}
	}
	public void StartScan(){ wifiManager.startScan(); }
	public void WifiUnregisterReceiver()
	{
		mContext.unregisterReceiver(receiverWifi);
		bScanning=false;
	}
	public void SetWifiSSID(String ssid){mSsid=ssid;}
	public String getSSID()
	{
		// Returns "" while Wi-Fi is disabled, otherwise the SSID as WifiInfo reports it, usually
		// wrapped in double quotes.
		if(wifiManager.isWifiEnabled()==false) return "";
		WifiInfo wifiInfo=wifiManager.getConnectionInfo();
		return wifiInfo.getSSID(); 
	}
	/**
	 * 와이파이 활성화 함수
	 * false이면 비활성화 유지상태 true면 활성화
	 */
	public boolean ActiveWifi()
	{
		// Returns false only on the call that requests enabling. While the state is ENABLING it
		// already returns true and sets bEnabledWifi.
		if( wifiManager.isWifiEnabled()==false && wifiManager.getWifiState()!=WifiManager.WIFI_STATE_ENABLING)
		{
			wifiManager.setWifiEnabled(true);
			return false;
		}
		GlobalValues.getInstance().bEnabledWifi=true;
		return true;
	}

	private boolean WifiDefaultConnected()
	{
		try
		{
			// getSSID returns the name in double quotes; Wifi_Name is the bare name the scan results
			// carry. A null connection info or SSID falls into the catch and counts as not connected.
			if(wifiManager.getConnectionInfo().getSSID().equals("\""+GlobalValues.getInstance().Wifi_Name+"\"")==true)
			{
				GlobalValues.getInstance().bConnectWifi=true;
				return true;
			}
		}
		catch(NullPointerException e){}
		GlobalValues.getInstance().bConnectWifi=false;
		return false;
	}
	
	public void ConnectWifi()
	{
		if(mSsid.equals("")) return;
		// unregisterReceiver throws IllegalArgumentException for an unregistered receiver, so this
		// must come after InitWifiScan.
		WifiUnregisterReceiver();
		wifiConfig=new WifiConfiguration();
		// Any other Wifi_SSIDTYPE adds the blank configuration unchanged.
		if(GlobalValues.getInstance().Wifi_SSIDTYPE.equals("OPEN")==true)
		{
			ConnectWifiOpen(mSsid);
		}
		else if(GlobalValues.getInstance().Wifi_SSIDTYPE.equals("WEP")==true)
		{
			ConnectWifiWEP(mSsid);
		}
		else if(GlobalValues.getInstance().Wifi_SSIDTYPE.equals("WPA")==true)
		{
			ConnectWifiWPA(mSsid);
		}
		int networkId=wifiManager.addNetwork(wifiConfig);
		wifiManager.enableNetwork(networkId, true);
	}
	private void ConnectWifiOpen(String ssid)
	{
		// The SSID field needs surrounding quotes, e.g. AP1 becomes "AP1".
		wifiConfig.SSID="\"".concat(ssid).concat("\"");
		wifiConfig.priority = 40;
		wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);//키 관리
		wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);//프로토콜
		wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);//프로토콜
		wifiConfig.allowedAuthAlgorithms.clear();//인증관련 알고리즘
		wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);//암호화 알고리즘
		wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);//암호화 알고리즘
		wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);//암호화 알고리즘
		wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);//암호화 알고리즘
	}
	private void ConnectWifiWEP(String ssid)
	{
		wifiConfig.SSID="\"".concat(ssid).concat("\"");
		wifiConfig.priority = 40;
		wifiConfig.status = WifiConfiguration.Status.DISABLED;
		wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		wifiConfig.wepKeys[0] = GlobalValues.getInstance().Wifi_PWD; // This is the WEP Password
	}

	private void ConnectWifiWPA(String ssid)
	{
		wifiConfig.SSID="\"".concat(ssid).concat("\"");
		wifiConfig.priority = 40;
		wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		// In quotes the key is read as a passphrase; without them it would be taken as a 64-digit
		// hex key.
		wifiConfig.preSharedKey="\"".concat(GlobalValues.getInstance().Wifi_PWD).concat("\""); // This is the WEP/WPA Password
	}

	public void StopThread(){bRun=false;}
	public void run()
	{
		while(bRun)
		{
			if(WifiDefaultConnected()==false)
			{
				if(GlobalValues.getInstance().bSearchWifi)
				{
					ActiveWifi();
					InitWifiScan();
				}
			}
			// An interrupt only logs and the loop goes on; StopThread is the only way out.
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
