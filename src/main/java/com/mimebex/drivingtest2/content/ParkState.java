/*
 * Runs the parking section as four steps advanced by image taps: WAIT, START, JINIP and END, each
 * with its own info image. Init sets STATE_PARK, raises PauseRoadControl, logs "9905" and plays
 * intro clips. The START and JINIP taps rebase the dashboard chronometer, and Control measures
 * elapsed time from that base to send one message per step after three minutes. The tap into END
 * clears PauseRoadControl and stops the clock. Destroy logs "9805" only while Judge is below 2.
 */
package com.mimebex.drivingtest2.content;

import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;

import com.mimebex.drivingtest2.DashBoard;
import com.mimebex.drivingtest2.GlobalValues;
import com.mimebex.drivingtest2.core.GamjeomHakmok;
import com.mimebex.drivingtest2.core.JwmCore;
import com.mimebex.drivingtest2.sound.SoundMediaManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ParkState implements Content {
	DashBoard mDashBoard;
	
	final int STATE_PARK_WAIT = 0;
	final int STATE_PARK_START = 1;
	final int STATE_PARK_JINIP = 2;
	final int STATE_PARK_END = 3;
	
	/**
	 * Current step; a new instance starts at STATE_PARK_WAIT because an int field defaults to 0.
	 */
	int parkState;
	/**
	 * bGamjeom1 and bGamjeom2 let each three-minute message fire at most once per instance.
	 */
	boolean bGamjeom1;
	boolean bGamjeom2;
	boolean bGamjeom3;
	long parkTestStartTime;
	
	@Override
	public void Init(DashBoard _dashboard) {
		mDashBoard = _dashboard;
		mDashBoard.DrivingTestSTATE = DashBoard.STATE_PARK;
		
		// Stays raised for the whole section until the JINIP-to-END tap clears it.
		mDashBoard.PauseRoadControl = true;
		bGamjeom1 = false; bGamjeom2 = false; bGamjeom3 = false;
		
		WriteDBLog();
		SoundPlay();
	}
	@Override
	public void Destroy() {
		WriteDBLog1();
	}
	private void WriteDBLog() {
		JwmCore.getInstance().GuganJinip(mDashBoard.StudentNo, "9905", "");
	}
	private void WriteDBLog1() {
		// The exit record is written only while Judge is below 2, for example at 0 or 1.
		if( mDashBoard.Judge < 2 )
			JwmCore.getInstance().GuganJinip(mDashBoard.StudentNo, "9805", "");
	}
	private void WriteDBLog2() {
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strNow = sdfNow.format(new Date(System.currentTimeMillis()));
    	JwmCore.getInstance().WriteJinip("9705", "", strNow);
	}
	@Override
	public String GetTitleImg() {
		// The default image covers any parkState outside the four steps.
		String bitmap = "info_03";
		switch(parkState) {
		case STATE_PARK_WAIT:
			bitmap = "info_03";
			break;
		case STATE_PARK_START:
			bitmap = "info_04";
			break;
		case STATE_PARK_JINIP:
			bitmap = "info_05";
			break;
		case STATE_PARK_END:
			bitmap = "info_10";
			break;
		}
		return bitmap;
	}
	@Override
	public void OnClickImg() {
		switch(parkState) {
		case STATE_PARK_WAIT:
			parkState = STATE_PARK_START;
			SoundStart();
			
			// Stop, rebase to now, restart: the chronometer then counts from this tap, and Control
			// reads the same base.
			mDashBoard.chronometerTime.stop();
			parkTestStartTime = SystemClock.elapsedRealtime();
			mDashBoard.chronometerTime.setBase( parkTestStartTime );
			mDashBoard.chronometerTime.start();
			mDashBoard.mDashHandler.sendEmptyMessage(DashBoard.HANDLE_MSG_CHANGE_IMG);
			break;
		case STATE_PARK_START:
			SoundJinip();
			parkState = STATE_PARK_JINIP;
			mDashBoard.chronometerTime.stop();
			// Rebasing here restarts the three-minute window for the JINIP step.
			mDashBoard.chronometerTime.setBase( SystemClock.elapsedRealtime() );
			mDashBoard.chronometerTime.start();
			mDashBoard.mDashHandler.sendEmptyMessage(DashBoard.HANDLE_MSG_CHANGE_IMG);
			// Writes a "9705" record with the time of entry.
			WriteDBLog2();
			break;
		case STATE_PARK_JINIP:
			SoundSucess();
			parkState = STATE_PARK_END;
			mDashBoard.PauseRoadControl = false;
			// The clock is stopped without a rebase, so it keeps the time the JINIP step took.
			mDashBoard.chronometerTime.stop();
			mDashBoard.mDashHandler.sendEmptyMessage(DashBoard.HANDLE_MSG_CHANGE_IMG);
			mDashBoard.mDashHandler.sendEmptyMessage(DashBoard.HANDLE_MSG_CHANGE_TIME);
			break;
		// Further taps after END change nothing.
		case STATE_PARK_END:
			break;
		}
	}
	
	@Override
	public void Control() {
		
		// 각 단계에서 3분이 지나면 감점하기
		if( parkState == STATE_PARK_START && bGamjeom1 == false ) {
			// Both values come from the elapsedRealtime clock. Because the test is strict, 180001
			// ms triggers and exactly 180000 does not.
			if( (SystemClock.elapsedRealtime() - mDashBoard.chronometerTime.getBase()) > 3*60*1000 ) {
				// A START timeout posts through the _MSG handler, while the JINIP timeout below
				// uses HANDLE_MSG_CHANGE_GAMJEOM.
				SendGamjeomMsg(GamjeomHakmok.getInstance().GetID("주차미진입"), "");
				bGamjeom1 = true;
			}
		}
		
		if( parkState == STATE_PARK_JINIP && bGamjeom2 == false ) {
			if( (SystemClock.elapsedRealtime() - mDashBoard.chronometerTime.getBase()) > 3*60*1000 ) {
				SendGamjeom(GamjeomHakmok.getInstance().GetID("평행주차미숙"), "");
				bGamjeom2 = true;
			}
		}
	}
	
	private void SendGamjeomMsg(String _sid, String _bigo) {
		Message msg = mDashBoard.mDashHandler.obtainMessage(DashBoard.HANDLE_MSG_CHANGE_GAMJEOM_MSG);
		Bundle bundle = new Bundle();
	    bundle.putString("gamjeomid", _sid);
	    bundle.putString("gamjeombigo", _bigo);
	    msg.setData(bundle);
	    mDashBoard.mDashHandler.sendMessage(msg);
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
		if( GlobalValues.getInstance().KindSound.equals("CHN")) 
			SoundMediaManager.getInstance().Play("145-1.wav");
		else if( GlobalValues.getInstance().KindSound.equals("KOR") ) {
			SoundMediaManager.getInstance().Play("23.wav");
			SoundMediaManager.getInstance().Play("38.wav");
		}
	}
	/**
	 * Plays clips only for CHN or KOR; any other KindSound is silent.
	 */
	private void SoundStart() {
		if( GlobalValues.getInstance().KindSound.equals("CHN")) {
			SoundMediaManager.getInstance().Play("2-1.wav");
			SoundMediaManager.getInstance().Play("2-2.wav");
		} else if( GlobalValues.getInstance().KindSound.equals("KOR") ) {
			SoundMediaManager.getInstance().Play("2.wav");
			SoundMediaManager.getInstance().Play("3.wav");
		}
	}
	private void SoundJinip() {
		SoundMediaManager.getInstance().Play("pjinip.wav");
	}
	private void SoundSucess() {
		SoundMediaManager.getInstance().Play("pok.wav");
	}
}
