/*
 * Sends the "좌석안전띠미착용" item on the MSG code when the car moves more than 200 nForward units with
 * the engine running and bSeosorBelt false. distance is the nForward baseline. Init seeds it, and
 * it is refreshed during the first second after engine start and on every pass with the belt flag
 * true. bGamjeom1 limits the item to one send until the belt reads true again.
 */
package com.mimebex.drivingtest2.grade;

import android.os.Bundle;
import android.os.Message;

import com.mimebex.drivingtest2.DashBoard;
import com.mimebex.drivingtest2.GlobalValues;
import com.mimebex.drivingtest2.core.GamjeomHakmok;

public class SafeBelt {
	private DashBoard mDashBoard = null; 

	boolean bGamjeom1 = false;
	long distance = 0;

	private long engineOffSec = 0;
	private static SafeBelt safebelt_instance = null;
	public static SafeBelt getInstance() {
		if (safebelt_instance == null)
			safebelt_instance = new SafeBelt();
		return safebelt_instance;
	}

	public void Init(DashBoard _dashboard) {
		mDashBoard = _dashboard;
		bGamjeom1 = false;
		distance = GlobalValues.getInstance().nForward;
		engineOffSec = 0;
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
		
		// While the engine is off, engineOffSec keeps moving to now. After a start this gives a
		// 1000 ms grace in which the baseline follows nForward.
		if (!GlobalValues.getInstance().bEngineOn)
			engineOffSec = System.currentTimeMillis();			
		else if (engineOffSec + 1000 > System.currentTimeMillis()) {
			distance = GlobalValues.getInstance().nForward;
		}
		else
		{
			if (!GlobalValues.getInstance().bSeosorBelt)
			{
				// Example: with a baseline of 1000, the item fires once nForward reaches 1201.
				if (bGamjeom1 == false && (distance + 200) < GlobalValues.getInstance().nForward) {
					SendGamjeomMsg(GamjeomHakmok.getInstance().GetID("좌석안전띠미착용"), "");
					bGamjeom1 = true;
				}
			}
			else {
				distance = GlobalValues.getInstance().nForward;
				bGamjeom1 = false;
			}
		}
	}
}
