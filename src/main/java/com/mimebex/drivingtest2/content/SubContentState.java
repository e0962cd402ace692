/*
 * A Content state for one route section. Init loads the section's title, distance, detail time,
 * content and speed from the "subState" preferences and records the current forward distance from
 * GlobalValues. It then asks the dashboard handler to redraw the content image and plays the
 * spoken announcement. GetTitleImg and SoundPlay branch on the loaded title and content strings,
 * so GetPreferences must run before either of them.
 */
package com.mimebex.drivingtest2.content;

import android.content.SharedPreferences;
import android.util.Log;

import com.mimebex.drivingtest2.DashBoard;
import com.mimebex.drivingtest2.GlobalValues;
import com.mimebex.drivingtest2.core.JwmCore;
import com.mimebex.drivingtest2.sound.SoundMediaManager;

public class SubContentState implements Content {
	
	DashBoard mDashBoard;
	String mDetailTime;
	String mDistance;
	String mTitle;
	String mContent;
	String mSpeed;
	long mNowDistance;
	
	@Override
	public void Init(DashBoard _dashboard) {
		Log.d("jwm", "SubContentState.Init()!!!!!!!!!!!!!!");
		mDashBoard = _dashboard;
		// Must come before ChangeContentImage and SoundPlay, which read mTitle and mContent.
		// Missing keys become empty strings, so the equals calls below never see null.
		GetPreferences();
		mNowDistance = GlobalValues.getInstance().nForward;
		ChangeContentImage();
		SoundPlay();
	}

	private void ChangeContentImage() {
		mDashBoard.mDashHandler.sendEmptyMessage(DashBoard.HANDLE_MSG_CHANGE_IMG);
	}

	private void GetPreferences() {
		SharedPreferences pref = mDashBoard.getSharedPreferences("subState",0);
		mTitle = pref.getString("title","");
		mDistance = pref.getString("distance","");
		mDetailTime = pref.getString("detailTime","");
		mContent = pref.getString("content","");
		mSpeed = pref.getString("speed","");
		
	}
		
	@Override
	public void Destroy() {
		
		
	}

	/**
	 * Returns null in park state and in any state at or past STATE_END. Otherwise JwmCore chooses
	 * the image from the title, detail time and content.
	 */
	@Override
	public String GetTitleImg() {
		// speed limit sections have no content image
		if(mTitle.equals("속도제한") || mDashBoard.GetDrivingState() == DashBoard.STATE_PARK || mDashBoard.GetDrivingState() >= DashBoard.STATE_END){
			return null;
		}
		return JwmCore.getInstance().GetContentImg(mTitle,mDetailTime, mContent);
	}
	
	@Override
	public void Control() {
		
	}

	@Override
	public void SoundPlay() {
		// Sections titled "VOID" or "속도제한" play no announcement at all.
		if(mTitle.equals("VOID") || mTitle.equals("속도제한")){
			return;
		}
		// Chinese sound plays the title, then an extra clip for "로타리" or "교차로", then the time,
		// then the crossing. The Korean branches below order these parts differently.
		if(GlobalValues.getInstance().KindSound.equals("CHN")){
			JwmCore.getInstance().SoundContentCHN(mTitle);
			if(mContent.equals("로타리")){
				SoundMediaManager.getInstance().Play("12-2.wav");
			}else if(mContent.equals("교차로")){
				SoundMediaManager.getInstance().Play("11-2.wav");
			}
			JwmCore.getInstance().SoundTimeCHN(mDetailTime);
			JwmCore.getInstance().SoundCrossCHN(mContent);
		}else if(mContent.equals("로타리")){
			JwmCore.getInstance().SoundContent(mTitle);
			JwmCore.getInstance().SoundCross(mContent);
			SoundMediaManager.getInstance().Play("85.wav");
			JwmCore.getInstance().SoundTime(mDetailTime);
			SoundMediaManager.getInstance().Play("38.wav");
		}else{
			JwmCore.getInstance().SoundContent(mTitle);
			JwmCore.getInstance().SoundTime(mDetailTime);
			JwmCore.getInstance().SoundCross(mContent);
			// These four road kinds end with a two-clip pair; every other content ends with the
			// same closing clip used for "로타리".
			if(mContent.equals("우측도로") || mContent.equals("좌측도로")
					|| mContent.equals("고가도로") || mContent.equals("지하차도")){
				SoundMediaManager.getInstance().Play("58.wav");
				SoundMediaManager.getInstance().Play("84.wav");
			}else{
				SoundMediaManager.getInstance().Play("38.wav");
			}
		}
	}

	@Override
	public void OnClickImg() {
		
	}

	
}
