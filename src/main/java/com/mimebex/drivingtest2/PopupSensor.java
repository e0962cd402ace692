/*
 * Shows the sensor popup layout in a window without a title bar.
 */
package com.mimebex.drivingtest2;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

// 센서 상태 보기 : SensorDisplayView 가 SensorRecv 가 받은 값을 그린다
public class PopupSensor extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_sensor);
	}
}
