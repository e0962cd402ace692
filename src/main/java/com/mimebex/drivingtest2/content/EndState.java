/*
 * Closing section of the drive. Init sets STATE_END, plays closing clips for the KindSound
 * language and logs "9907"; Destroy logs "9807". Control does nothing until the door sensor is
 * set. It then sends a GamjeomHakmok id for each unmet check, the side brake not set or the engine
 * still on, and moves the dashboard to STATE_TESTENDING. Tapping the image makes that move without
 * any checks.
 */
package com.mimebex.drivingtest2.content;

import android.os.Bundle;
import android.os.Message;

import com.mimebex.drivingtest2.DashBoard;
import com.mimebex.drivingtest2.GlobalValues;
import com.mimebex.drivingtest2.core.GamjeomHakmok;
import com.mimebex.drivingtest2.core.JwmCore;
import com.mimebex.drivingtest2.sound.SoundMediaManager;

public class EndState implements Content {
	DashBoard mDashBoard;
	final int BitmapTopNumber = 0;
	final int BitmapLeftNumber = 6;
	
	@Override
	public void Init(DashBoard _dashboard) {
		mDashBoard = _dashboard;
		mDashBoard.DrivingTestSTATE = DashBoard.STATE_END;
		SoundPlay();
		WriteDBLog();
	}
	private void WriteDBLog() {
		JwmCore.getInstance().GuganJinip(mDashBoard.StudentNo, "9907", "");
	}
	private void WriteDBLog1() {
		JwmCore.getInstance().GuganJinip(mDashBoard.StudentNo, "9807", "");
	}
	
	@Override
	public void Destroy() {
		WriteDBLog1();
	}
	@Override
	public String GetTitleImg() {
		return "info_07";
	}
	@Override
	public void OnClickImg() {
		// This guard skips a tap that arrives before Init has stored the dashboard.
		if( mDashBoard!= null ) {
			mDashBoard.SetDrivingState(DashBoard.STATE_TESTENDING);
		}
	}
	@Override
	public void Control() {
		// Both checks can each send a message, and both are queued before the state change below.
		if( GlobalValues.getInstance().bSeosorDoor == true ) {
			
			if( GlobalValues.getInstance().bSeosorSidebreak == false ) {
				SendGamjeom(GamjeomHakmok.getInstance().GetID("종료주차브레이크미작동"), "");
			}
			if( GlobalValues.getInstance().bEngineOn == true ) {
				SendGamjeom(GamjeomHakmok.getInstance().GetID("종료엔진미정지"), "");
			}
			mDashBoard.SetDrivingState(DashBoard.STATE_TESTENDING);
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
	
	@Override
	public void SoundPlay() {
		// Any KindSound other than CHN or KOR plays no clip.
		if( GlobalValues.getInstance().KindSound.equals("CHN")) 
			SoundMediaManager.getInstance().Play("144-2.wav");
		else if( GlobalValues.getInstance().KindSound.equals("KOR") ) {
			SoundMediaManager.getInstance().Play("26.wav");
			SoundMediaManager.getInstance().Play("38.wav");
		}
	}
}
