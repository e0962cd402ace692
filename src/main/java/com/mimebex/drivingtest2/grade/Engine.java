/*
 * Sends deductions when the engine stops while the key sensor is on, and sends a further one if
 * the engine is still off 10 seconds later. Init sets bFlag1 to true, so an engine that is already
 * off when grading starts is not counted as a stop. Control is polled, and it skips the idle
 * state, ended states and car type "3". A restart clears every flag so the next stop can be graded
 * again.
 */
package com.mimebex.drivingtest2.grade;

import android.os.Bundle;
import android.os.Message;

import com.mimebex.drivingtest2.DashBoard;
import com.mimebex.drivingtest2.GlobalValues;
import com.mimebex.drivingtest2.core.GamjeomHakmok;

public class Engine 
{
	private static Engine engine_instance=null;
	private DashBoard mDashBoard=null;
	private long engineOffSec;
	boolean bFlag1;
	boolean bGamjeom1;
	boolean bGamjeom2;
	public static Engine getInstance()
	{
		if(engine_instance==null)
		{
			engine_instance=new Engine();
		}
		return engine_instance;
	}
	public void Init(DashBoard _dashboard)
	{
		mDashBoard=_dashboard;
		bGamjeom2=false;
		bGamjeom1=false;
		bFlag1=true;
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
		if(mDashBoard.GetDrivingState()>=DashBoard.STATE_END || mDashBoard.GetDrivingState()==DashBoard.STATE_IDLE) return;
		if(GlobalValues.getInstance().sCarType.equals("3")==true) return;
		if(GlobalValues.getInstance().bEngineOn==true) //엔진시동을 걸었으면
		{
			//차의 정지 그리고 엔진을 정지하면 다시 실행
			bGamjeom1=false;
			bGamjeom2=false;
			bFlag1=false;
		}
		else
		{
			// bFlag1 is cleared while the engine runs and is set on the first poll that finds it
			// off, so each transition to off is handled only once.
			if(bFlag1==false)
			{
				bFlag1=true;
				if( bGamjeom1==false && GlobalValues.getInstance().bSensorKeyOn==true)
				{
					engineOffSec=System.currentTimeMillis();
					// When GetEngineOffNumber reports 2 or more, the three-stop item is sent
					// instead of the single-stop item.
					if(mDashBoard.GetEngineOffNumber()>=2)
					{
						SendGamjeomMsg(GamjeomHakmok.getInstance().GetID("3회엔진정지"),"");
					}
					else
					{
						SendGamjeomMsg(GamjeomHakmok.getInstance().GetID("엔진정지"),"");
					}
					bGamjeom1=true;
				}
			}
		}
		if(bGamjeom1==true && bGamjeom2==false)
		{
			// engineOffSec is only set when the stop deduction is sent. If the engine is off at
			// time t and stays off, the report comes on the first poll after t+10000 ms. bGamjeom2
			// limits this to one report per stop.
			if(engineOffSec+10000<System.currentTimeMillis())
			{
				SendGamjeom(GamjeomHakmok.getInstance().GetID("10초내미시동"),"");
				bGamjeom2=true;
			}
		}
	}
}
