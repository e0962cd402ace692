/*
 * Handles leaving the course route. Init sends the 경로이탈 id and writes a "9908" WriteJinip record
 * only when the dashboard is not already in STATE_ITAL, so re-entering from STATE_ITAL adds
 * nothing; it then sets STATE_ITAL. Destroy writes a "9909" record with the current time. Control,
 * OnClickImg and SoundPlay do nothing.
 */
package com.mimebex.drivingtest2.content;

import android.os.Bundle;
import android.os.Message;

import com.mimebex.drivingtest2.DashBoard;
import com.mimebex.drivingtest2.core.GamjeomHakmok;
import com.mimebex.drivingtest2.core.JwmCore;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ItalState implements Content {
	DashBoard mDashBoard;
	
	@Override
	public void Init(DashBoard _dashboard) {
		mDashBoard = _dashboard;
		
		// The check has to come before the assignment below; with the order swapped, the message
		// and record would never be written.
		if( mDashBoard.DrivingTestSTATE != DashBoard.STATE_ITAL ) {
			SendGamjeomMsg(GamjeomHakmok.getInstance().GetID("경로이탈"), "");
			WriteDBLog();
		}
		
		mDashBoard.DrivingTestSTATE = DashBoard.STATE_ITAL;
		
	}
	private void WriteDBLog() {
		// The timestamp uses the device's default time zone in yyyy-MM-dd HH:mm:ss form.
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strNow = sdfNow.format(new Date(System.currentTimeMillis()));
    	JwmCore.getInstance().WriteJinip("9908", "", strNow);
	}
	private void WriteDBLog1() {
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strNow = sdfNow.format(new Date(System.currentTimeMillis()));
    	JwmCore.getInstance().WriteJinip("9909", "", strNow);
	}
	@Override
	public void Destroy() {
		WriteDBLog1();
	}
	@Override
	public String GetTitleImg() {
		return "info_09";
	}

	@Override
	public void OnClickImg() {
	}

	@Override
	public void Control() {
		
	}
	/**
	 * Same bundle as SendGamjeomMsg, posted with HANDLE_MSG_CHANGE_GAMJEOM instead.
	 */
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
	
	@Override
	public void SoundPlay() {
	}
	
}
