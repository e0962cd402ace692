/*
 * Checks the turn signal through one crossing section. Init stores the dashboard, sets
 * STATE_CROSS, and records the current forward count. It then loads the section's settings from
 * the "crossState" preferences, plays cue clips and logs entry with code "9902". Across Control
 * calls, it compares the forward counts travelled since Init with mDistance*100 and watches
 * nSensorWinker, and it sends at most one message once the whole distance is covered. The three
 * flags and mJinipForward carry that progress between calls, so Init must run before Control.
 */
package com.mimebex.drivingtest2.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import com.mimebex.drivingtest2.DashBoard;
import com.mimebex.drivingtest2.GlobalValues;
import com.mimebex.drivingtest2.core.GamjeomHakmok;
import com.mimebex.drivingtest2.core.JwmCore;
import com.mimebex.drivingtest2.sound.SoundMediaManager;

public class CrossState implements Content {
	DashBoard mDashBoard;
	/**
	 * Text values loaded by GetPreferences; mDistance holds a number as text and is parsed in
	 * Control.
	 */
	String mDistance;
	String mDetailTime;
	String mContent;
	String mSpeed;
	String mName;
	String mGamjeomEnable;
	
	int BitmapTopNumber = 0;
	int BitmapLeftNumber = 0;
	
	/**
	 * Init clears all three flags. bGamjeom1 marks a matching winker seen while at least 2400
	 * counts remained, bGamjeom2 a match seen later or after bGamjeom1, and bGamjeom3 the end of
	 * the section.
	 */
	boolean bGamjeom1;
	boolean bGamjeom2;
	boolean bGamjeom3;
	/**
	 * nForward at Init; Control subtracts it to get the counts travelled inside this section.
	 */
	long mJinipForward;
	
	@Override
	public void Init(DashBoard _dashboard) {
		mDashBoard = _dashboard;
		mDashBoard.DrivingTestSTATE = DashBoard.STATE_CROSS;
		mJinipForward = GlobalValues.getInstance().nForward; 
		
		bGamjeom1 = false; bGamjeom2 = false; bGamjeom3 = false;
		
		// GetPreferences must run first, because SoundCheck and WriteDBLog both read the fields it
		// loads.
		GetPreferences();
		SoundCheck();
		WriteDBLog();
	}
	private void SoundCheck() {
		// getString falls back to "" for a missing key, so these equals calls run on a non-null
		// string.
		if (mGamjeomEnable.equals("2") || mGamjeomEnable.equals("3")) {
			JwmCore.getInstance().SoundTime(mDetailTime);
			JwmCore.getInstance().SoundCross(mContent);
			
			if (GlobalValues.getInstance().KindSound.equals("KOR")) {
				// These two contents get clips 58 and 84; every other content gets 38.
				if( mContent.equals("우측도로") || mContent.equals("좌측도로")==true ) {
					SoundMediaManager.getInstance().Play("58.wav");
					SoundMediaManager.getInstance().Play("84.wav");
				} else {
					SoundMediaManager.getInstance().Play("38.wav");
				}
			}
		}
	}
	private void WriteDBLog() {
		// The preference "name" goes into the entry record.
		JwmCore.getInstance().GuganJinip(mDashBoard.StudentNo, "9902", mName);
	}
	private void GetPreferences() {
		// All six values are "" when their key is absent.
		SharedPreferences pref = mDashBoard.getSharedPreferences("crossState", Context.MODE_PRIVATE);
		
		mDistance = pref.getString("distance", "");
		mDetailTime = pref.getString("detailTime", "");
		mContent = pref.getString("content", "");
		mSpeed = pref.getString("speed", "");
		mName = pref.getString("name", "");
		mGamjeomEnable = pref.getString("gamjeom_enable", "");
	}
	
	@Override
	public void Destroy() {
	}
	@Override
	public String GetTitleImg() {
		// JwmCore chooses the image from the fixed "교차로" label plus detailTime and content.
		return JwmCore.getInstance().GetContentImg("교차로", mDetailTime, mContent);
	}
	@Override
	public void OnClickImg() {
	}
	@Override
	public void Control() {
		
		// Scoring runs only when gamjeom_enable is neither "1" nor "3", so it also runs for "2",
		// "" or any other value.
		if( mGamjeomEnable != null && mGamjeomEnable.equals("1") == false && mGamjeomEnable.equals("3") == false ) {
			
			// These contents skip all scoring, so no message is ever sent for them.
			if( mContent.equals("직진") || mContent.equals("로타리") || mContent.equals("지하차도") || mContent.equals("고가도로") || mContent.equals("좌측도로") || mContent.equals("우측도로") )
				return;
			
			int nDistance;			
			// The value is truncated: "30.7" gives 30. mDistance must hold a number, because
			// parseDouble throws on "" or other text.
			nDistance = (int)Double.parseDouble(mDistance);
			
			// Sections shorter than 25 are not scored.
			if( nDistance >= 25 ) {
				// Remaining = nDistance*100 minus the counts travelled. With nDistance 30 and 500
				// travelled, 3000-500 = 2500 >= 2400, so a matching winker sets bGamjeom1.
				if( bGamjeom1 == false && (nDistance*100 - (GlobalValues.getInstance().nForward - mJinipForward)) >= 24*100 ) {
					
					// 좌회전 and 유턴, exact or as 좌회전후/유턴후 inside the text, need winker 1; 우회전 forms
					// need winker 2.
					if( (mContent.equals("좌회전") && GlobalValues.getInstance().nSensorWinker == 1 ) || ( mContent.equals("유턴") && GlobalValues.getInstance().nSensorWinker == 1 ) ||
					    ( mContent.equals("우회전") && GlobalValues.getInstance().nSensorWinker == 2 ) || ( mContent.contains("좌회전후") && GlobalValues.getInstance().nSensorWinker == 1 ) ||
					    ( mContent.contains("유턴후") && GlobalValues.getInstance().nSensorWinker == 1 ) || ( mContent.contains("우회전후") && GlobalValues.getInstance().nSensorWinker == 2 ) )
					{
						bGamjeom1 = true;
					}
				}
				else {
					
					// This branch runs when bGamjeom1 is already set or fewer than 2400 counts
					// remain. For example, with 30 and 700 travelled, 2300 remain, so a match sets
					// bGamjeom2.
					if( (mContent.equals("좌회전") && GlobalValues.getInstance().nSensorWinker == 1 ) || ( mContent.equals("유턴") && GlobalValues.getInstance().nSensorWinker == 1 ) ||
						(mContent.equals("우회전") && GlobalValues.getInstance().nSensorWinker == 2 ) || ( mContent.contains("좌회전후") && GlobalValues.getInstance().nSensorWinker == 1 ) ||
						(mContent.contains("유턴후") && GlobalValues.getInstance().nSensorWinker == 1 ) || ( mContent.contains("우회전후") && GlobalValues.getInstance().nSensorWinker == 2 ) )
					{
						bGamjeom2 = true;
					}
				}
				
				// This fires once, when the counts travelled reach nDistance*100 (3000 for 30).
				if( bGamjeom3 == false && (GlobalValues.getInstance().nForward - mJinipForward) >= nDistance*100 ) {
					bGamjeom3 = true;
					
					// If no match was ever seen, 신호불이행 is sent. If the only match came late,
					// 30미터전미신호 is sent. An early match sends nothing.
					if( bGamjeom1 == false && bGamjeom2 == false ) {
						SendGamjeomMsg(GamjeomHakmok.getInstance().GetID("신호불이행"), "");
					}
					else if( bGamjeom1 == false && bGamjeom2 == true ) {
						SendGamjeomMsg(GamjeomHakmok.getInstance().GetID("30미터전미신호"), "");
					}
					
				}
			}
			
		}
		
	}
	/**
	 * Builds the same bundle as SendGamjeomMsg but posts it with HANDLE_MSG_CHANGE_GAMJEOM.
	 */
	private void SendGamjeom(String _sid, String _bigo) {
		Message msg = mDashBoard.mDashHandler.obtainMessage(DashBoard.HANDLE_MSG_CHANGE_GAMJEOM);
		Bundle bundle = new Bundle();
	    bundle.putString("gamjeomid", _sid);
	    bundle.putString("gamjeombigo", _bigo);
	    msg.setData(bundle);
	    mDashBoard.mDashHandler.sendMessage(msg);
	}
	/**
	 * sendMessage queues the bundle on the dashboard handler's looper, so Control returns without
	 * waiting for it to be handled.
	 */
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
