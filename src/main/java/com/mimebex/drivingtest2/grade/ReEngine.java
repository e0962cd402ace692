/*
 * Sends the "시동장치조작미숙(재시동)" item when bDelaySensorKey is seen set after the engine has been
 * running for more than five seconds. engineOnSec records when bEngineOn was first seen true and
 * returns to 0 while it is false. Control consumes the shared bDelaySensorKey flag by clearing it
 * at the end of each call that gets past the state check. Init also clears it.
 */
package com.mimebex.drivingtest2.grade;

import android.os.Bundle;
import android.os.Message;

import com.mimebex.drivingtest2.DashBoard;
import com.mimebex.drivingtest2.GlobalValues;
import com.mimebex.drivingtest2.core.GamjeomHakmok;

public class ReEngine {
	private DashBoard mDashBoard = null; 

	boolean bGamjeom1 = false;

	private long engineOnSec = 0;

	private static ReEngine reengine_instance = null;
	public static ReEngine getInstance() {
		if (reengine_instance == null)
			reengine_instance = new ReEngine();
		return reengine_instance;
	}
	public void Init(DashBoard _dashboard) {
		mDashBoard = _dashboard;
		bGamjeom1 = false;
		engineOnSec = 0;
		GlobalValues.getInstance().bDelaySensorKey = false;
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
		
		if (GlobalValues.getInstance().bEngineOn)
		{
			// The time is stamped only on the first running pass, so the five-second window counts
			// from engine start.
			if (engineOnSec == 0)
				engineOnSec = System.currentTimeMillis();
		}
		else {
			engineOnSec = 0;
		}
		
		// Example: the engine is seen on at t=0 ms and the flag is set at t=6000, so the item is
		// sent. engineOnSec then becomes 6000, so another send needs the flag set after t=11000.
		if (engineOnSec != 0 && (engineOnSec + 5000) < System.currentTimeMillis()
				&& GlobalValues.getInstance().bDelaySensorKey) {
			SendGamjeom(GamjeomHakmok.getInstance().GetID("시동장치조작미숙(재시동)"), "");
			engineOnSec = System.currentTimeMillis();
		}
		// The flag is cleared whether or not the item went out, so a flag raised inside the
		// five-second window is dropped, not carried over.
		GlobalValues.getInstance().bDelaySensorKey = false;
	}
}
