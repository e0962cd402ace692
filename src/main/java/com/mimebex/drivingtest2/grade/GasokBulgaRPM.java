/*
 * Reports an acceleration failure when the engine is on, the accelerator is pressed, the clutch is
 * released and the gear is not neutral, yet RPM stays under 700 for more than 2 seconds. Control
 * is polled, and it skips the idle state, ended states and car type "3". lowRpmSec times the
 * low-RPM stretch and also paces repeat reports.
 */
package com.mimebex.drivingtest2.grade;

import android.os.Bundle;
import android.os.Message;

import com.mimebex.drivingtest2.DashBoard;
import com.mimebex.drivingtest2.GlobalValues;
import com.mimebex.drivingtest2.core.GamjeomHakmok;

public class GasokBulgaRPM 
{
	private static GasokBulgaRPM gasokbulgarpm_instance=null;
	private DashBoard mDashBoard=null;
	private long lowRpmSec;
	private long engineOnSec;
	
	boolean bGamjeom1;
	boolean bGamjeom2;
	boolean bGamjeom3;
	
	public static GasokBulgaRPM getInstance()
	{ 
		if(gasokbulgarpm_instance==null)
		{
			gasokbulgarpm_instance=new GasokBulgaRPM();
		}
		return gasokbulgarpm_instance;
	}
	public void Init(DashBoard _dashboard)
	{
		mDashBoard=_dashboard;
		bGamjeom3=false;
		bGamjeom2=false;
		bGamjeom1=false;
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
		
		// bGamjeom2 arms the check once the accelerator has been seen released, and only Init
		// clears it. A pedal that is already held when grading starts is not graded until it is
		// released.
		if(GlobalValues.getInstance().nSensorAccel<=0)
		{
			bGamjeom2=true;
		}
		if(bGamjeom2==true )
		{
			if(GlobalValues.getInstance().bEngineOn==true)
			{
				if(GlobalValues.getInstance().nRPM<700 //RPM이 700미만 &&
				&& GlobalValues.getInstance().nSensorAccel>0 //엑셀레이터 눌렀으면 &&
				&& GlobalValues.getInstance().nSensorClutch<=0 //클러치를 누르지 않았으면 &&
				&& GlobalValues.getInstance().nSensorGear!=0) //기어가 중립이 아니면
				{
					// A lowRpmSec value of 0 means no stretch is being timed.
					if(lowRpmSec==0)
					{
						lowRpmSec=System.currentTimeMillis();
					}
					if(bGamjeom1==false && (lowRpmSec+2000<System.currentTimeMillis()))
					{
						bGamjeom1=true;
						SendGamjeom(GamjeomHakmok.getInstance().GetID("가속불가RPM"),"");
					}
				}
				else
				{
					// Leaving the condition before a report restarts the timing. After a report
					// the timer is kept, so the 12-second window keeps running.
					if(bGamjeom1==false) lowRpmSec=0;
				}
			
				if(bGamjeom1==true)
				{
					// Repeats are paced from the start of the stretch. If it began at t, the
					// report comes after t+2000 and the check is re-armed after t+12000; if the
					// condition still holds then, a new stretch starts timing.
					if(lowRpmSec+12000<System.currentTimeMillis())
					{
						lowRpmSec=0;
						bGamjeom1=false;
					}
				}
			}
		}
	}
}
