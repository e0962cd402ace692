/*
 * Reports a door-not-closed deduction at most once for each stretch in which the door sensor flag
 * stays set, and only after the car has moved more than 100 units of nForward during that stretch.
 * Init stores the dashboard and takes the current nForward as its start. Control is then polled,
 * and the deduction goes to the dashboard handler as a message holding the id and an empty remark.
 */
package com.mimebex.drivingtest2.grade;

import android.os.Bundle;
import android.os.Message;

import com.mimebex.drivingtest2.DashBoard;
import com.mimebex.drivingtest2.GlobalValues;
import com.mimebex.drivingtest2.core.GamjeomHakmok;

public class CarDoor {//차문
	private static CarDoor cardoor_instance=null;
	private DashBoard mDashBoard;
	long distance;
	boolean bGamjeom1;
	public static CarDoor getInstance()
	{
		if(cardoor_instance==null)
		{
			cardoor_instance=new CarDoor();
		}
		return cardoor_instance;
	}
	public void Init(DashBoard _dashboard)
	{
		mDashBoard=_dashboard;
		bGamjeom1=false;
		distance=GlobalValues.getInstance().nForward;
	}
	private void SendGamjeom(String _sid,String _bigo)
	{
		Message msg=mDashBoard.mDashHandler.obtainMessage(DashBoard.HANDLE_MSG_CHANGE_GAMJEOM);
		Bundle bundle=new Bundle();
		bundle.putString("gamjeomid", _sid);
		bundle.putString("gamjeombigo", _bigo);
		msg.setData(bundle);
		mDashBoard.mDashHandler.sendMessage(msg);
	}
	public void Control()
	{
		if(mDashBoard.GetDrivingState()>=DashBoard.STATE_END || mDashBoard.GetDrivingState()==DashBoard.STATE_IDLE) return;
		if(GlobalValues.getInstance().bSeosorDoor)
		{
			if(bGamjeom1==false)
			{
				// distance is refreshed on every poll where the flag is clear, so it marks where
				// the flag was last seen clear; from a start of 500, the deduction fires once
				// nForward passes 600.
				if(distance+100<GlobalValues.getInstance().nForward)
				{
					SendGamjeom(GamjeomHakmok.getInstance().GetID("차문닫힘미확인"),"");
					bGamjeom1=true;
				}
			}
		}
		else
		{
			distance=GlobalValues.getInstance().nForward;
			bGamjeom1=false;
		}
	}
}
