/*
 * Grades the move-off and the turn signal once per Init. After the engine has run for 1000 ms,
 * mNowDistance captures nForward as the start point. At 100 units past it, bGamjeom1 sets, and
 * "신호안함" is sent if nSensorWinker is not 1. A signal turning off before 3000 units sets bGamjeom2
 * with no send, while a signal still at 1 at 3000 units sends "신호계속". Once both flags are set,
 * Control returns at once.
 */
package com.mimebex.drivingtest2.grade;

import android.os.Bundle;
import android.os.Message;

import com.mimebex.drivingtest2.DashBoard;
import com.mimebex.drivingtest2.GlobalValues;
import com.mimebex.drivingtest2.core.GamjeomHakmok;

public class StartGrade {
	private DashBoard mDashBoard = null; 

	boolean bGamjeom1 = false;
	boolean bGamjeom2 = false;
	long distance = 0;
	long mNowDistance = 0;

	private long engineOffSec = 0;

	private static StartGrade start_instance = null;
	public static StartGrade getInstance() {
		if (start_instance == null)
			start_instance = new StartGrade();
		return start_instance;
	}
	public void Init(DashBoard _dashboard) {
		mDashBoard = _dashboard;
		distance = GlobalValues.getInstance().nForward;
		mNowDistance = 0;
		bGamjeom2 = false;
		bGamjeom1 = false;
		engineOffSec = 0;
	}
	
	public void Control() {
		// STATE_IDLE is not excluded here, unlike the other checks in this package, so grading can
		// proceed in that state.
		if (mDashBoard.GetDrivingState() == DashBoard.STATE_PARK ||
				mDashBoard.GetDrivingState() >= DashBoard.STATE_END )
		return;
		
		if ((bGamjeom1 && bGamjeom2) || mDashBoard.GetDrivingState() >= DashBoard.STATE_END)
			return;
		
		// Each pass with the engine off pushes engineOffSec forward, so the 1000 ms wait restarts
		// on every engine start and no grading happens before it ends.
		if (!GlobalValues.getInstance().bEngineOn) {
			engineOffSec = System.currentTimeMillis();				
			return;
		} else if (engineOffSec + 1000 > System.currentTimeMillis()) {
			return;
		}

		// A value of 0 means no start point yet. If nForward itself is 0, the capture repeats on
		// the next pass.
		if (mNowDistance == 0) {
			mNowDistance = GlobalValues.getInstance().nForward;
		}
		//출발
    	if (bGamjeom1 == false && (mNowDistance + 100) <= GlobalValues.getInstance().nForward) {	
    		if (GlobalValues.getInstance().nSensorWinker != 1)
    			SendGamjeom(GamjeomHakmok.getInstance().GetID("신호안함"), "");
    		bGamjeom1 = true;
    	}
		//출발 후 3000 이내에 방향지시등을 끄지 않으면 신호계속 감점
    	if (bGamjeom1 && bGamjeom2 == false && (mNowDistance + 3000 > GlobalValues.getInstance().nForward)) {	
    		if (GlobalValues.getInstance().nSensorWinker != 1)
    			bGamjeom2 = true;
    	}  		
    	else if (bGamjeom1 && bGamjeom2 == false && (mNowDistance + 3000) <= GlobalValues.getInstance().nForward) {	
    		if (GlobalValues.getInstance().nSensorWinker == 1)
    			SendGamjeom(GamjeomHakmok.getInstance().GetID("신호계속"), "");
    		bGamjeom2 = true;
    	}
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
}
