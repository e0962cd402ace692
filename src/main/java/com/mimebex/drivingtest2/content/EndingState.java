/*
 * Final waiting step. Control stops the test through OnClickImg if Judge is 4 or more on its first
 * call, and also once 60 seconds after Init. OnClickImg plays the closing clips for the language
 * and calls DrivingTestStop.
 */
package com.mimebex.drivingtest2.content;

import com.mimebex.drivingtest2.DashBoard;
import com.mimebex.drivingtest2.GlobalValues;
import com.mimebex.drivingtest2.sound.SoundMediaManager;

public class EndingState implements Content {
	DashBoard mDashBoard;
	
	private long endingStartSec;
	boolean bJudgeChecked;
	boolean bTimeUp;
	@Override
	public void Init(DashBoard _dashboard) {
		mDashBoard = _dashboard;
		mDashBoard.DrivingTestSTATE = DashBoard.STATE_TESTENDING;
		bJudgeChecked = false;bTimeUp = false;
		
		// Wall-clock start; the 60 s limit in Control is measured from this value.
		endingStartSec = System.currentTimeMillis();
	}

	@Override
	public void Destroy() {
	}
	@Override
	public String GetTitleImg() {
		return "info_02";
	}

	@Override
	public void OnClickImg() {
		if( GlobalValues.getInstance().KindSound.equals("CHN")) {
			SoundMediaManager.getInstance().Play("3-1.wav");
			SoundMediaManager.getInstance().Play("3-2.wav");
		}
		else if( GlobalValues.getInstance().KindSound.equals("KOR") ) {
			SoundMediaManager.getInstance().Play("1.wav");
			SoundMediaManager.getInstance().Play("4.wav");
		}
		
		mDashBoard.DrivingTestStop();
	}

	@Override
	public void Control() {
		
		// Judge is read only on the first Control call, so later changes to it are not acted on
		// here.
		if( bJudgeChecked == false ) {
			bJudgeChecked = true;
			if( mDashBoard.Judge >= 4 ) {
				OnClickImg();
			}
		}
		if( bTimeUp == false ) {
			// After 60 000 ms in this state the test finishes. bTimeUp keeps this from
			// repeating.
			if( (endingStartSec+1000*60) < System.currentTimeMillis() ) {
				bTimeUp = true;
				OnClickImg();
			}
		}
	}

	@Override
	public void SoundPlay() {
	}
	
}
