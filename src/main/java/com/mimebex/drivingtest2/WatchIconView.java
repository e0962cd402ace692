/*
 * Draws a row of five connection-status icons and refreshes them from GlobalValues flags. Each
 * THREAD_RETURN message from the JwmThread built in StartThread runs ChangeIcon, and invalidate
 * then redraws. ChangeIcon first expires stale sensor and GPS timestamps, then picks each bitmap.
 * Init loads the off images so the row can be drawn before the first refresh.
 */
package com.mimebex.drivingtest2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.mimebex.drivingtest2.thread.JwmThread;

public class WatchIconView extends View {

	Bitmap bitmapWifi;
	Bitmap bitmapSoc;
	Bitmap bitmapBt;
	Bitmap bitmapGPS;
	Bitmap bitmapUSB;

	// 주기적으로 아이콘 갱신 핸들러
	JwmThread watchThread;
	/**
	 * Created with no looper argument, so it runs on the thread that builds the view; ChangeIcon
	 * and invalidate run there, not on the worker thread.
	 */
	Handler mWatchHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case JwmThread.THREAD_RETURN:
				ChangeIcon();
				invalidate();
				break;
			}
		}
	};

	public WatchIconView(Context context) {
		super(context);
		Init();
	}

	public WatchIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init();
	}

	public WatchIconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Init();
	}

	private void Init() {
		Resources resources = getResources();

		bitmapWifi = BitmapFactory.decodeResource(resources, R.drawable.icon_wifi_off);
		bitmapSoc = BitmapFactory.decodeResource(resources, R.drawable.icon_soc_off);
		bitmapBt = BitmapFactory.decodeResource(resources, R.drawable.icon_bt_off);
		bitmapGPS = BitmapFactory.decodeResource(resources, R.drawable.icon_gps_00);
		bitmapUSB = BitmapFactory.decodeResource(resources, R.drawable.icon_usb_off);
	}

	public void StartThread() {
		watchThread = new JwmThread(mWatchHandler, 500);
		watchThread.start();
	}

	/**
	 * Valid only after StartThread, since watchThread is assigned there.
	 */
	public void StopThread() {
		watchThread.SetState(JwmThread.THREAD_DONE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Icons sit 50 pixels apart in one row: wifi, socket, bluetooth, GPS, inner.
		canvas.drawBitmap(bitmapWifi, 0, 0, null);
		canvas.drawBitmap(bitmapSoc, 50, 0, null);
		canvas.drawBitmap(bitmapBt, 100, 0, null);
		canvas.drawBitmap(bitmapGPS, 150, 0, null);
		canvas.drawBitmap(bitmapUSB, 200, 0, null);
	}

	/**
	 * More than 1000 ms without sensor data zeroes lastSensorRecvTime, and that zero is what turns
	 * the bluetooth icon off below. GPS gets 2000 ms before nConnectGPS drops to 0.
	 */
	protected void ChangeIcon() {
		// 일정 시간 이상 수신이 없으면 연결이 끊긴 것으로 처리

		if (GlobalValues.getInstance().lastSensorRecvTime + 1000 < System.currentTimeMillis()) {
			GlobalValues.getInstance().lastSensorRecvTime = 0;
		}

		if (GlobalValues.getInstance().lastGPSRecvTime + 2000 < System.currentTimeMillis()) {
			GlobalValues.getInstance().nConnectGPS = 0;
		}

		// 현재 각종 연결상태를 검사하여 아이콘을 갱신시킨다.
		Resources resources = getResources();

		// wifi
		if (GlobalValues.getInstance().bConnectWifi == true) {
			// Bitmaps are decoded again on every refresh rather than kept.
			bitmapWifi = BitmapFactory.decodeResource(resources, R.drawable.icon_wifi_on);
		} else {
			bitmapWifi = BitmapFactory.decodeResource(resources, R.drawable.icon_wifi_off);
		}

		// socket
		if (GlobalValues.getInstance().bConnectSoc == true) {
			// bConnectSoc is set and cleared by SocketControl.
			bitmapSoc = BitmapFactory.decodeResource(resources, R.drawable.icon_soc_on);
		} else {
			bitmapSoc = BitmapFactory.decodeResource(resources, R.drawable.icon_soc_off);
		}

		// bt, sensor
		if (GlobalValues.getInstance().lastSensorRecvTime > 0) {
			bitmapBt = BitmapFactory.decodeResource(resources, R.drawable.icon_bt_on);
		} else {
			bitmapBt = BitmapFactory.decodeResource(resources, R.drawable.icon_bt_off);
		}

		// gps
		if (GlobalValues.getInstance().nConnectGPS <= 0) {
			// nConnectGPS picks one of four images: 0 or less gives 00, 1 to 2 gives 01, 3 gives
			// 02 and 4 or more gives 03. For example, a value of 3 shows icon_gps_02.
			bitmapGPS = BitmapFactory.decodeResource(resources, R.drawable.icon_gps_00);
		} else if (GlobalValues.getInstance().nConnectGPS <= 2) {
			bitmapGPS = BitmapFactory.decodeResource(resources, R.drawable.icon_gps_01);
		} else if (GlobalValues.getInstance().nConnectGPS <= 3) {
			bitmapGPS = BitmapFactory.decodeResource(resources, R.drawable.icon_gps_02);
		} else {
			bitmapGPS = BitmapFactory.decodeResource(resources, R.drawable.icon_gps_03);
		}

		// inner usb
		if (GlobalValues.getInstance().bConnectInnerGPS == true) {
			// The inner GPS flag drives the slot held in bitmapUSB.
			bitmapUSB = BitmapFactory.decodeResource(resources, R.drawable.icon_inner_on);
		} else {
			bitmapUSB = BitmapFactory.decodeResource(resources, R.drawable.icon_inner_off);
		}
	}
}
