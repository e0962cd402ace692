/*
 * Sends one engine-brake item when the car holds fSpeed of 30 or more for over 5000 ms, with the
 * gear at 0 or the clutch above zero. gamjeom1Sec stamps the start of that run, and bGamjeom1
 * limits it to one send. Leaving the condition clears both, so a new run times from zero.
 */
package com.mimebex.drivingtest2.grade;

import android.os.Bundle;
import android.os.Message;

import com.mimebex.drivingtest2.DashBoard;
import com.mimebex.drivingtest2.GlobalValues;
import com.mimebex.drivingtest2.core.GamjeomHakmok;

public class Taleok{
	private DashBoard mDashBoard = null; 

	boolean bGamjeom1 = false;
	long distance = 0;
	long gamjeom1Sec = 0;

	private static Taleok taleok_instance = null;
	public static Taleok getInstance() {
		if (taleok_instance == null)
			taleok_instance = new Taleok();
		return taleok_instance;
	}
	public void Init(DashBoard _dashboard) {
		mDashBoard = _dashboard;
		bGamjeom1 = false;
		distance = GlobalValues.getInstance().nForward;
	}
	
	private void SendGamjeom(String _sid, String _bigo) {
		Message msg = mDashBoard.mDashHandler.obtainMessage(DashBoard.HANDLE_MSG_CHANGE_GAMJEOM);
		Bundle bundle = new Bundle();
		bundle.putString("gamjeomid", _sid);
		bundle.putString("gamjeombigo", _bigo);
		msg.setData(bundle);
		mDashBoard.mDashHandler.sendMessage(msg);
	}
	public void Control() {
		if (mDashBoard.GetDrivingState() >= DashBoard.STATE_END ||
				mDashBoard.GetDrivingState() == DashBoard.STATE_IDLE)
			return;

		if (GlobalValues.getInstance().fSpeed >= 30 && (GlobalValues.getInstance().nSensorGear == 0 || GlobalValues.getInstance().nSensorClutch > 0)) {
			if (gamjeom1Sec == 0)
				gamjeom1Sec = System.currentTimeMillis();
			// Example: speed 30 with gear 0 from t=0 sends at the first pass after t=5000.
			// Dropping to 29 before then resets the timer.
			if (bGamjeom1 == false && (gamjeom1Sec + 5000) < System.currentTimeMillis()) {
				bGamjeom1 = true;
				// Gear 0 picks the "G" item. Otherwise the clutch caused the run, and only car
				// types other than "3" send the "C" item, so a type "3" car in gear only sets the
				// latch.
				if (GlobalValues.getInstance().nSensorGear == 0) {
					SendGamjeom(GamjeomHakmok.getInstance().GetID("엔진브레이크사용미숙G"), "");
				}
				else if (GlobalValues.getInstance().sCarType.equals("3") == false)
				{
					SendGamjeom(GamjeomHakmok.getInstance().GetID("엔진브레이크사용미숙C"), "");
				}
			}
		}
		else {
			bGamjeom1 = false;
			gamjeom1Sec = 0;
		}
	}
}
