/*
 * Keeps a running sum of the last ten values in a fixed-length list, so GetAvg can report how far
 * a reading lies from their mean. The constructor seeds ten zeros, which pull the mean toward zero
 * until QstackAdd has supplied ten values.
 */
package com.mimebex.drivingtest2.core;

import java.util.ArrayList;

public class GSensorControl {
	private static GSensorControl gsensor_instance = null;
	
	private float offset = 0f;
	private boolean carStop = false;
	
	private int offsetID = 0;
	float mSum;
	private ArrayList<Float> arSrc;
	
	public GSensorControl() {
		mSum = 0f;
		arSrc = new ArrayList<Float>();
		for(int i = 0; i < 10; i++){
			arSrc.add(0f);
		}
	}
	
	public static GSensorControl getInstance() {
		if (gsensor_instance == null) {
			gsensor_instance = new GSensorControl();
		}

		return gsensor_instance;
	}

	public float GetAvg(float _now){
		float reValue = 0;
		// Both branches give _now minus the mean. For example, a sum of 20 gives a mean of 2, so 5
		// returns 3 and 1 returns -1.
		if(_now > mSum/10)
			reValue = _now - (mSum/10);
		else
			reValue = (mSum/10 - _now)*-1;
		return reValue;
	}
	public void QstackAdd(float arg){
		// The oldest value is subtracted before the list drops it, keeping mSum equal to the
		// list's total.
		mSum -= arSrc.get(0);
		mSum += arg;
		arSrc.remove(0);
		arSrc.add(arg);
	}
	
}
