/*
 * Runs two timed checks on a stopped car with the engine running, and resets both whenever the
 * engine is off. The first times a stop below speed 1 with the gear engaged and the brake pressed,
 * and sends "정지중기어미중립" after 10000 ms. Engaged means gear above 1 for type "3", or gear at least 1
 * with the clutch above zero for other types. The second times a stop in gear 0 with no brake and
 * bSeosorSidebreak false, and sends "정지때미제동" after 3000 ms. Each timer stamps its start once, and
 * each flag allows one send until its condition breaks.
 */
package com.mimebex.drivingtest2.grade;

import android.os.Bundle;
import android.os.Message;

import com.mimebex.drivingtest2.DashBoard;
import com.mimebex.drivingtest2.GlobalValues;
import com.mimebex.drivingtest2.core.GamjeomHakmok;

/* 
 * 1. 정지 중 기어미중립
 * 2. 정지시 미제동
 * 
 * */
public class StopCar {
	private DashBoard mDashBoard = null; 

	boolean bGamjeom1 = false;
	boolean bGamjeom2 = false;
	private long gamjeom1Sec = 0;
	private long gamjeom2Sec = 0;

	private static StopCar stopcar_instance = null;
	public static StopCar getInstance() {
		if (stopcar_instance == null)
			stopcar_instance = new StopCar();
		return stopcar_instance;
	}
	public void Init(DashBoard _dashboard) {
		mDashBoard = _dashboard;
		bGamjeom2 = false;
		bGamjeom1 = false;
		gamjeom1Sec = 0;
		gamjeom2Sec = 0;
	}
	
	private void SendGamjeom(String _sid, String _bigo) {
		Message msg = mDashBoard.mDashHandler.obtainMessage(DashBoard.HANDLE_MSG_CHANGE_GAMJEOM);
		Bundle bundle = new Bundle();
		bundle.putString("gamjeomid", _sid);
		bundle.putString("gamjeombigo", _bigo);
		msg.setData(bundle);
		mDashBoard.mDashHandler.sendMessage(msg);
	}
	private void SendGamjeomMsg(String _sid, String _bigo) {
		Message msg = mDashBoard.mDashHandler.obtainMessage(DashBoard.HANDLE_MSG_CHANGE_GAMJEOM_MSG);
		Bundle bundle = new Bundle();
		bundle.putString("gamjeomid", _sid);
		bundle.putString("gamjeombigo", _bigo);
		msg.setData(bundle);
		mDashBoard.mDashHandler.sendMessage(msg);
	}
	public void Control() {
		if (mDashBoard.GetDrivingState() >= DashBoard.STATE_END ||
				mDashBoard.GetDrivingState() == DashBoard.STATE_IDLE
				|| mDashBoard.GetDrivingState() == DashBoard.STATE_PARK)
			return;
		
		// Turning the engine off clears both timers and latches, so a restart begins from nothing.
		if (!GlobalValues.getInstance().bEngineOn) {
			gamjeom1Sec = 0;
			gamjeom2Sec = 0;
			bGamjeom1 = false;
			bGamjeom2 = false;
		}
		else {
			if (GlobalValues.getInstance().sCarType.equals("3")) {
				if (GlobalValues.getInstance().fSpeed < 1 && GlobalValues.getInstance().nSensorGear > 1
						&& GlobalValues.getInstance().nSensorBrake > 0) {
					if (gamjeom1Sec == 0)
						gamjeom1Sec = System.currentTimeMillis();
				} else {
					gamjeom1Sec = 0;
					bGamjeom1 = false;
				}
				// Example: with the condition met from t=0, the item is sent on the first pass
				// after t=10000. Releasing the brake at t=9000 sets the timer back to 0, so the
				// next stop counts from its own start.
				if (bGamjeom1 == false && gamjeom1Sec > 0 && (gamjeom1Sec + 10000) < System.currentTimeMillis()) {
					bGamjeom1 = true;
					SendGamjeom(GamjeomHakmok.getInstance().GetID("정지중기어미중립"), "");
				}
			}
			else {
				if (GlobalValues.getInstance().fSpeed < 1 && 
						GlobalValues.getInstance().nSensorGear >= 1 && GlobalValues.getInstance().nSensorClutch > 0 
						&& GlobalValues.getInstance().nSensorBrake > 0) {
					if (gamjeom1Sec == 0)
						gamjeom1Sec = System.currentTimeMillis();
				}
				else {
					gamjeom1Sec = 0;
					bGamjeom1 = false;
				}
				// This is the same latch-and-timeout rule as the type "3" branch, so each held
				// stop sends at most once.
				if (bGamjeom1 == false && gamjeom1Sec > 0 && (gamjeom1Sec + 10000) < System.currentTimeMillis()) {
					bGamjeom1 = true;
					SendGamjeom(GamjeomHakmok.getInstance().GetID("정지중기어미중립"), "");
				}
			}
			
			// This check does not depend on car type. Its timer is stamped in the same pass that
			// tests it, so the 3000 ms runs from the first qualifying pass. Example: a stop with
			// no brake from t=0 sends at the first pass after t=3000.
			if (GlobalValues.getInstance().fSpeed < 1 && 
					GlobalValues.getInstance().nSensorGear == 0 && GlobalValues.getInstance().nSensorBrake <= 0
					&& GlobalValues.getInstance().bSeosorSidebreak == false) {
				if (gamjeom2Sec == 0)
					gamjeom2Sec = System.currentTimeMillis();

				if (bGamjeom2 == false && (gamjeom2Sec + 3000) < System.currentTimeMillis()) {
					bGamjeom2 = true;
					SendGamjeom(GamjeomHakmok.getInstance().GetID("정지때미제동"), "");
				}
			}
			else {
				bGamjeom2 = false;
				gamjeom2Sec = 0;
			}
		}
	}
}
