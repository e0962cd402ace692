/*
 * Sends the "시동장치조작미숙" item at most once per bSensorKey activation when the gear reads as engaged.
 * For car type "3", engaged means nSensorGear above 1. For other types it means a gear above 0
 * with the clutch at or below zero. bGamjeom1 stays set while bSensorKey is true and clears as
 * soon as it reads false, so a new activation can send again.
 */
package com.mimebex.drivingtest2.grade;

import android.os.Bundle;
import android.os.Message;

import com.mimebex.drivingtest2.DashBoard;
import com.mimebex.drivingtest2.GlobalValues;
import com.mimebex.drivingtest2.core.GamjeomHakmok;

/* 
 * 1. 시동장치 조작미숙(시동시)
 * 
 * */
public class SidongGear {
	private DashBoard mDashBoard = null; 

	boolean bGamjeom1 = false;

	private long engineOnSec = 0;

	private static SidongGear sidonggear_instance = null;
	public static SidongGear getInstance() {
		if (sidonggear_instance == null)
			sidonggear_instance = new SidongGear();
		return sidonggear_instance;
	}
	public void Init(DashBoard _dashboard) {
		mDashBoard = _dashboard;
		bGamjeom1 = false;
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
				mDashBoard.GetDrivingState() == DashBoard.STATE_IDLE)
			return;
		
		// As in RPM.GetGear, type "3" treats gear values 0 and 1 as acceptable. For other types, a
		// clutch reading above zero excuses any gear.
		if (GlobalValues.getInstance().bSensorKey) {
			if ((GlobalValues.getInstance().sCarType.equals("3")
					&& GlobalValues.getInstance().nSensorGear > 1)
					|| (!GlobalValues.getInstance().sCarType.equals("3")
					&& GlobalValues.getInstance().nSensorGear > 0 && GlobalValues.getInstance().nSensorClutch <= 0)
					) {
				// The latch keeps a held key from sending the item on every call.
				if (!bGamjeom1) {
					SendGamjeom(GamjeomHakmok.getInstance().GetID("시동장치조작미숙"), "");
					bGamjeom1 = true;
				}
			}
		} else {
			bGamjeom1 = false;
		}
	}
}
