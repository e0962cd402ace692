/*
 * Compares the installed versionName with the version the market lists for this package and
 * returns the answer to the caller. onCreate reads the app version, then a background thread signs
 * in through MarketSession and searches by package name. The callback stores the listed version in
 * MARKET_VERSION, VersionControl decides IsUpdate, and CloseActivity finishes with the result
 * intent.
 */
package com.mimebex.drivingtest2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.gc.android.market.api.MarketSession;
import com.gc.android.market.api.model.Market;

public class VersionCheck  extends Activity{

	private boolean	IsUpdate;
	private String	APP_VERSION;
	private static String	MARKET_VERSION;
	private static final String ID_KEY = "android_id";
	private static final Uri URI =
	        Uri.parse("content://com.google.android.gsf.gservices");

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_check);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Checking();
	}

	private void Checking(){
		// APK Version
		GetAppVersion();

		VersionCheckThread versionThread;

		// 마켓 버전 확인 스레드 시작
		versionThread = new VersionCheckThread();
		versionThread.start();
	}

	//버전에 따라 업데이트 여부 결정
	private void VersionControl(){
		//업데이트가 필요한 버전인 경우
		IsUpdate = false;
		// An empty market version, left when the lookup fails or finds nothing, never asks for an
		// update. Otherwise any difference between the strings does, not only a higher market
		// version.
		if (!MARKET_VERSION.equals("")){
			if (!APP_VERSION.equals(MARKET_VERSION)){
				IsUpdate = true;
			}
		}
	}

	//APK버전을 얻어오기
	private void GetAppVersion(){
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			APP_VERSION    = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	private void CloseActivity(){
		Intent intent = getIntent();

		// The caller reads APPversion and isupdate from the intent returned with RESULT_OK.
		intent.putExtra("APPversion", APP_VERSION);
		intent.putExtra("isupdate", IsUpdate);

		setResult(RESULT_OK, intent);
		finish();
	}

	class VersionCheckThread extends Thread{
		public void run() {
			// 마켓으로부터 버전 가져오기
			CheckMarketVersion();
		}       
	}

	//=================================================================================================
	// 마켓에 등록된 버전으로 현재 APK버전 체크하기

	static String getAndroidId(Context context) {
		// Asks the gservices provider for the android_id key. Column 1 holds a decimal number that
		// is returned in hex, so "255" becomes "ff". No row, fewer than two columns or a
		// non-number give null.
		String ANDROID_ID = null;
		String[] params = {ID_KEY};
		Cursor c = context.getContentResolver()
				.query(URI, null, null, params, null);
		if (!c.moveToFirst() || c.getColumnCount() < 2) {
			c.close();
			return null;
		}
		try {
			ANDROID_ID = Long.toHexString(Long.parseLong(c.getString(1)));
		} catch (NumberFormatException e) {
		}   
		c.close();
		return ANDROID_ID;
	}

	private void CheckMarketVersion(){
		// Reset first because the field is static, so a failed lookup does not keep a value from
		// an earlier run.
		MARKET_VERSION = "";
		MarketSession mSession = new MarketSession();
		try{
			mSession.getContext().setAndroidId(getAndroidId(this));
			mSession.login("market-user@mail.example","PASSWORD_PLACEHOLDER");

			String query = "com.mimebex.drivingtest2";
			mSession.append(Market.AppsRequest.newBuilder()
					.setQuery(query)
					.setStartIndex(0)
					.setEntriesCount(10)
					.setWithExtendedInfo(true)
					.build(),
					new MarketSession.Callback<Market.AppsResponse>() {
				@Override
				public void onResult(Market.ResponseContext context, Market.AppsResponse response) {
					// the search may list other apps too: only this package's version counts
					for (int i = 0; i < response.getAppCount(); i++) {
						// If several entries match the package, the last one wins.
						if (response.getApp(i).getPackageName().equals(query))
							MARKET_VERSION = response.getApp(i).getVersion();
					}
				}
			}
					);            

			mSession.flush();
		}catch(Exception e){
			Log.d("jwm",""+e);
		}
		// Runs even after an exception, which is only logged, so the activity always finishes with
		// a result.
		VersionControl();

		CloseActivity();
	}

}
