/*
 * A Content state that opens the test. Init records a section entry through JwmCore with code
 * "9901", reads the saved speed setting, and resets the distance, penalty flags and engine-off
 * counter. The remaining Content callbacks do nothing, and the title image is fixed.
 */
package com.mimebex.drivingtest2.content;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import com.mimebex.drivingtest2.DashBoard;
import com.mimebex.drivingtest2.core.JwmCore;

public class StartState implements Content {
	DashBoard mDashBoard;
	String mSpeed;
	long mNowDistance;
	boolean bGamjeom2;
	boolean bGamjeom1;

	@Override
	public void Init(DashBoard _dashboard) {
		mDashBoard = _dashboard;
		mDashBoard.DrivingTestSTATE = DashBoard.STATE_START;
		WriteDBLog();
		GetPreferences();
		mNowDistance = 0;
		bGamjeom2 = false;
		bGamjeom1 = false;
		engineOffSec = 0;

	}

	private void WriteDBLog() {
		JwmCore.getInstance().GuganJinip(mDashBoard.StudentNo, "9901", "");
	}


	private void GetPreferences() {
		// Mode 0 is the private mode. A missing "speed" key yields an empty string, not null.
		SharedPreferences pref = mDashBoard.getSharedPreferences("crossState",0);
		mSpeed = pref.getString("speed","");
	}

	@Override
	public void Destroy() {

	}

	@Override
	public String GetTitleImg() {
		return "info_06";
	}

	@Override
	public void Control() {


	}

	private long engineOffSec;

	@Override
	public void SoundPlay() {

	}

	@Override
	public void OnClickImg() {

	}

	/**
	 * Packs the penalty id and remark into a Bundle and posts it to the dashboard handler as a
	 * penalty-message update.
	 */
	private void SendGamjeomMsg(String _sid,String _bigo){
		Message msg = mDashBoard.mDashHandler.obtainMessage(DashBoard.HANDLE_MSG_CHANGE_GAMJEOM_MSG);
		Bundle b = new Bundle();
		b.putString("gamjeomid", _sid);
		b.putString("gamjeombigo", _bigo);

		msg.setData(b);
		mDashBoard.mDashHandler.sendMessage(msg);
	}

}
