/*
 * Grades rough handling from three values that SensorRecv keeps in GlobalValues: fAccelGasokdo for
 * sudden starts, fBreakGasokdo for hard braking and fBulgaGasokdo. Control is polled, and it skips
 * the idle, park and ended states. A check is only made when no report has been made in the last 3
 * seconds. During that 3-second hold-off, every poll resets all three values through SensorRecv so
 * that readings do not carry over. GearChange runs first so that bChangeGear is current before the
 * fBulgaGasokdo check reads it.
 */
package com.mimebex.drivingtest2.grade;

import android.os.Bundle;
import android.os.Message;

import com.mimebex.drivingtest2.DashBoard;
import com.mimebex.drivingtest2.GlobalValues;
import com.mimebex.drivingtest2.SensorRecv;
import com.mimebex.drivingtest2.core.GamjeomHakmok;

public class GSensor 
{
	private static GSensor gsensor_instance=null;
	private DashBoard mDashBoard=null;
	private long gearChangeSec;
	private long gamjeom1Sec;
	private long gamjeom2Sec;
	private long gamjeom3Sec;
	/**
	 * A sudden start needs a value at or below -0.4, which is a negative sign. Hard braking needs
	 * a value at or above 0.5, and fBulgaGasokdo needs a value at or above 0.3.
	 */
	float accelValue=-0.4F;
	float breakValue=0.5F;
	float bulValue=0.3F;
	
	boolean bGamjeom1;
	boolean bGamjeom2;
	boolean bGamjeom3;
	
	private boolean bChangeGear;
	private int nGear;
	
	public static GSensor getInstance()
	{ 
		if(gsensor_instance==null)
		{
			gsensor_instance=new GSensor();
		}
		return gsensor_instance;
	}
	public void Init(DashBoard _dashboard)
	{
		mDashBoard=_dashboard;
		nGear=0;
		bChangeGear=false;
		
		bGamjeom3=false;
		bGamjeom2=false;
		bGamjeom1=false;
		
		SensorRecv.getInstance().ResetAccelGasokdo();
		SensorRecv.getInstance().ResetBreakGasokdo();
		SensorRecv.getInstance().ResetBulgaGasokdo();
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
		GearChange();
		// gamjeom1Sec holds the time of the last report. It starts at 0, so the first poll always
		// checks.
		if(gamjeom1Sec+3000<System.currentTimeMillis())
		{
			if(GlobalValues.getInstance().fAccelGasokdo<=accelValue)
			{
				gamjeom1Sec=System.currentTimeMillis();
				// A sudden-start reading above 10 km/h still restarts the 3-second hold-off, but
				// nothing is reported.
				if(GlobalValues.getInstance().fSpeed<=10)//10km/h이하면
				{
					// Below two counted starts the plain item is sent; from two on, the
					// three-times item is sent through the message variant.
					if(mDashBoard.GetFastStartNumber()<2)
					{
						SendGamjeom(GamjeomHakmok.getInstance().GetID("급조작급출발"),""+GlobalValues.getInstance().fAccelGasokdo);
						
					}
					else
					{
						SendGamjeomMsg(GamjeomHakmok.getInstance().GetID("3회급조작급출발"),""+GlobalValues.getInstance().fAccelGasokdo);
					}
				}
			}
			else if(GlobalValues.getInstance().fBreakGasokdo>=breakValue)
			{
				//급브레이크
				gamjeom1Sec=System.currentTimeMillis();
				if(mDashBoard.GetFastBreakNumber()<2 )
				{
					SendGamjeomMsg(GamjeomHakmok.getInstance().GetID("급브레이크사용"),""+GlobalValues.getInstance().fBreakGasokdo);
				}
				else
				{
					SendGamjeomMsg(GamjeomHakmok.getInstance().GetID("3회급브레이크"),""+GlobalValues.getInstance().fBreakGasokdo);
				}
				SensorRecv.getInstance().ResetBreakGasokdo();
			}
			else if(GlobalValues.getInstance().fBulgaGasokdo>=bulValue )
			{ 
				// The reading is discarded without starting the hold-off for car type "3", at 20
				// km/h or less, while the brake is pressed, or when the gear has not changed in
				// the last 3 s. A report therefore needs a recent gear change at over 20 km/h with
				// no brake.
				if(GlobalValues.getInstance().sCarType.equals("3")==true 
				|| GlobalValues.getInstance().fSpeed<=20
				|| GlobalValues.getInstance().nSensorBrake>0
				|| bChangeGear==false)//20km/h이하
				{
					SensorRecv.getInstance().ResetBulgaGasokdo();
				}
				else
				{
					gamjeom1Sec=System.currentTimeMillis();
					SendGamjeom(GamjeomHakmok.getInstance().GetID("가속불가G"),""+GlobalValues.getInstance().fBulgaGasokdo);
				}
			}
		}
		else
		{
			SensorRecv.getInstance().ResetAccelGasokdo();
			SensorRecv.getInstance().ResetBreakGasokdo();
			SensorRecv.getInstance().ResetBulgaGasokdo();
		}
	}
	private void GearChange()
	{
		if(nGear!=GlobalValues.getInstance().nSensorGear) //기어가 변했다면
		{
			gearChangeSec=System.currentTimeMillis();
			nGear=GlobalValues.getInstance().nSensorGear;
			bChangeGear=true;
		}
		// bChangeGear stays true for 3000 ms after the last change. Because nGear is 0 after Init,
		// a gear already engaged at start counts as a change.
		if(gearChangeSec+3000<System.currentTimeMillis()) //기어 변경 후 3초 경과 
		{
			bChangeGear=false;
		}
	}
}
