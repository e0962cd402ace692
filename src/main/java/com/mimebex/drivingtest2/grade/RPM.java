/*
 * Watches engine revs on each Control call and, once per rev excursion, sends one of three gamjeom
 * items to the DashBoard handler. A trip needs all three of these: nRPM at or above the car-type
 * threshold from GetRpm, nSensorAccel above zero, and GetGear true. fSpeed and the dashboard's
 * fast-start count then pick the item and the message type. bGamjeom1 holds the trip until revs
 * fall 700 below the threshold. Init must run first, because it is what sets mDashBoard.
 */
package com.mimebex.drivingtest2.grade;

import android.os.Bundle;
import android.os.Message;

import com.mimebex.drivingtest2.DashBoard;
import com.mimebex.drivingtest2.GlobalValues;
import com.mimebex.drivingtest2.core.GamjeomHakmok;

public class RPM {
	private DashBoard mDashBoard = null; 

	boolean bGamjeom1 = false;
	boolean bGamjeom2 = false;
	private long gamjeom1Sec = 0;
	private long gamjeom2Sec = 0;

	private static RPM rpm_instance = null;
	public static RPM getInstance() {
		if (rpm_instance == null)
			rpm_instance = new RPM();
		return rpm_instance;
	}
	public void Init(DashBoard _dashboard) {
		mDashBoard = _dashboard;
		bGamjeom2 = false;
		bGamjeom1 = false;
	}
	
	/**
	 * Puts the item ID and the note into a Bundle under "gamjeomid" and "gamjeombigo" and posts it
	 * as HANDLE_MSG_CHANGE_GAMJEOM. SendGamjeomMsg differs only in using the MSG message code.
	 */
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
				mDashBoard.GetDrivingState() == DashBoard.STATE_IDLE ||
				mDashBoard.GetDrivingState() == DashBoard.STATE_PARK)
			return;
		
		if (GlobalValues.getInstance().nRPM >= GetRpm() && 
				GlobalValues.getInstance().nSensorAccel > 0 && 
				GetGear() && bGamjeom1 == false) {
			bGamjeom1 = true;
			// At fSpeed 1 or below, GetFastStartNumber picks the item: 0 or 1 sends "급조작급출발", and
			// 2 or more sends "3회급조작급출발" through the MSG variant. At any higher speed "가속불가" is
			// sent. The rev reading goes out as the note in every case.
			if (GlobalValues.getInstance().fSpeed <= 1) {
				if (mDashBoard.GetFastStartNumber() < 2) {
					SendGamjeom(GamjeomHakmok.getInstance().GetID("급조작급출발"), 
							""+GlobalValues.getInstance().nRPM);
				} else {
					SendGamjeomMsg(GamjeomHakmok.getInstance().GetID("3회급조작급출발"), 
							""+GlobalValues.getInstance().nRPM);
				}
			}
			else
				SendGamjeom(GamjeomHakmok.getInstance().GetID("가속불가"), 
						""+GlobalValues.getInstance().nRPM);
		}
		// Car type "1" clears the latch only at 2300 or below (3000 - 700), so revs hovering near
		// 3000 do not fire again.
		if (GlobalValues.getInstance().nRPM <= GetRpm() - 700) {
			bGamjeom1 = false;
		}
	}
	/**
	 * Car type "3" passes when nSensorGear is 0 or 1. Other types pass when the gear reads 0 or
	 * the clutch reads above zero.
	 */
	private boolean GetGear() {
		if (GlobalValues.getInstance().sCarType.equals("3")) {
			if (GlobalValues.getInstance().nSensorGear <= 1)
				return true;
			return false;
		}
		else {
			if (GlobalValues.getInstance().nSensorGear == 0
				|| GlobalValues.getInstance().nSensorClutch > 0)
				return true;
		}
		return false;
	}
	/**
	 * The threshold is 3000 for car type "1" and 3500 for every other string.
	 */
	private int GetRpm() {
		if (GlobalValues.getInstance().sCarType.equals("1"))
			return 3000;
		else 
			return 3500;
	}
}
