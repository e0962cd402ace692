/*
 * Sends the "주차브레이크미해제" item when the car travels more than 100 nForward units after
 * bSeosorSidebreak is first seen true with the engine running. distance uses 0 to mean no baseline
 * and takes nForward on the first qualifying pass. It resets, together with the bGamjeom1 latch,
 * whenever the flag reads false, and it also resets during the 1000 ms after engine start.
 */
package com.mimebex.drivingtest2.grade;

import android.os.Bundle;
import android.os.Message;

import com.mimebex.drivingtest2.DashBoard;
import com.mimebex.drivingtest2.GlobalValues;
import com.mimebex.drivingtest2.core.GamjeomHakmok;

public class SideBreak {
	private DashBoard mDashBoard = null; 

	boolean bGamjeom1 = false;
	long distance = 0;

	private long engineOffSec = 0;
	
	private static SideBreak side_instance = null;
	public static SideBreak getInstance() {
		if (side_instance == null)
			side_instance = new SideBreak();
		return side_instance;
	}

	public void Init(DashBoard _dashboard) {
		mDashBoard = _dashboard;
		bGamjeom1 = false;
		engineOffSec = 0;
		distance = 0;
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
		
		if (!GlobalValues.getInstance().bEngineOn) {
			engineOffSec = System.currentTimeMillis();			
		}
		else if (engineOffSec + 1000 > System.currentTimeMillis())
			distance = 0;
		else
		{
			if (GlobalValues.getInstance().bSeosorSidebreak)
			{
				// If nForward is 0 at capture, distance stays 0 and the next pass captures again
				// instead of comparing.
				if (distance <= 0) {
					distance = GlobalValues.getInstance().nForward;
				}
				else if (bGamjeom1 == false && (distance + 100) < GlobalValues.getInstance().nForward) {
					SendGamjeom(GamjeomHakmok.getInstance().GetID("주차브레이크미해제"), "");
					bGamjeom1 = true;
				}
			}
			else {
				distance = 0;
				bGamjeom1 = false;
			}
		}
	}
}
