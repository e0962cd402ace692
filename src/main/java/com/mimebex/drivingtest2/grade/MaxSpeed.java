/*
 * Reports speeding once the car has covered more than 1000 units of nForward above the allowed
 * speed. In a protected area the allowed speed is GetLimitSpeed(); elsewhere it is that limit plus
 * 10. The nTempSpeed margin, 0 or 10, also decides which item is reported. Control is polled, and
 * it skips the idle, park and ended states.
 */
package com.mimebex.drivingtest2.grade;

import android.os.Bundle;
import android.os.Message;

import com.mimebex.drivingtest2.DashBoard;
import com.mimebex.drivingtest2.GlobalValues;
import com.mimebex.drivingtest2.core.GamjeomHakmok;

public class MaxSpeed 
{
	private static MaxSpeed maxspeed_instance=null;
	private DashBoard mDashBoard=null;
	long nTempSpeed;
	long distance;
	boolean bGamjeom1;
	boolean bGamjeom2;
	
	public static MaxSpeed getInstance()
	{
		if(maxspeed_instance==null)
		{
			maxspeed_instance=new MaxSpeed();
		}
		return maxspeed_instance;
	}
	public void Init(DashBoard _dashboard)
	{
		mDashBoard=_dashboard;
		bGamjeom1=false;
		distance=0;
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
	private void SendGamjeomMsg(String _sid,String _bigo)
	{
		Message msg=mDashBoard.mDashHandler.obtainMessage(DashBoard.HANDLE_MSG_CHANGE_GAMJEOM_MSG);
		Bundle bundle=new Bundle();
		bundle.putString("gamjeomid", _sid);
		bundle.putString("gamjeombigo", _bigo);
		msg.setData(bundle);
		mDashBoard.mDashHandler.sendMessage(msg);
	}
	
	public void Control()
	{
		if(mDashBoard.GetDrivingState()>=DashBoard.STATE_END || mDashBoard.GetDrivingState()==DashBoard.STATE_IDLE || mDashBoard.GetDrivingState()==DashBoard.STATE_PARK) return;
		if(mDashBoard.isSafeArea)//보호구역이면
		{
			nTempSpeed=0;
		}
		else //일반구역이면
		{
			nTempSpeed=10;
		}
		if(GlobalValues.getInstance().fSpeed>(mDashBoard.GetLimitSpeed()+nTempSpeed)) //제한속도위반
		{
			// distance records nForward where the over-limit stretch began. A value of 0 means no
			// stretch is running.
			if(distance==0)
			{
				distance=GlobalValues.getInstance().nForward;
			}
			if(bGamjeom1==false)
			{
				// With a limit of 60 outside a protected area, driving above 70 from distance 2000
				// gives a report once nForward passes 3000. Only one report is made until the
				// check is re-armed.
				if(distance+1000<GlobalValues.getInstance().nForward)
				{
					bGamjeom1=true;
					if(nTempSpeed==0)
					{
						SendGamjeomMsg(GamjeomHakmok.getInstance().GetID("보호구역속도위반"),"");
					}
					else
					{
						SendGamjeomMsg(GamjeomHakmok.getInstance().GetID("지정속도위반"),"");
					}
				}
			}
		}
		else
		{
			// At or under the threshold the over-speed stretch ends; the report is re-armed only
			// below limit - 5.
			distance=0;
			// With a limit of 60, slowing to 58 ends the stretch but keeps bGamjeom1 set, so a
			// later stretch cannot report again. Only dropping under 55 re-arms it.
			if(GlobalValues.getInstance().fSpeed<mDashBoard.GetLimitSpeed()-5)
			{
				bGamjeom2=false;
				bGamjeom1=false;
			}
		}
	}
}
