/*
 * Singleton that tracks whether the car is moving or stopped and runs a start countdown. Each
 * Control tick calls IsStartCarGamjeom. In watched states, positive speed returns the state to
 * STATE_MOVING and zero speed moves MOVING to STOPING. OnClick moves STOPING to SOUNDING, and
 * CommandStartCar moves to GRADEING and starts the timer. While grading and stopped, Control posts
 * the remaining seconds, and on timeout it may send a penalty and return to MOVING. Init must run
 * first so that mDashBoard is set.
 */
package com.mimebex.drivingtest2.core;

import android.os.Bundle;
import android.os.Message;

import com.mimebex.drivingtest2.DashBoard;
import com.mimebex.drivingtest2.GlobalValues;
import com.mimebex.drivingtest2.sound.SoundMediaManager;

public class CarStopCore {
	public static final int STATE_MOVING = 0;
	public static final int STATE_STOPING = 1;
	public static final int STATE_SOUNDING = 2;
	public static final int STATE_GRADEING = 3;
	private static CarStopCore carstop_instance;
	
	private int mState;
	
	DashBoard mDashBoard = null;
	
	int BitmapTopNumber = 0;
	int BitmapLeftNumber = 7;

	boolean bFlag2,bFlag1;
	long startSec,distance;
	/**
	 * Countdown length in milliseconds. Right after the start it displays 21, then shows whole
	 * remaining seconds.
	 */
	int Time = 21000;
	
	public static CarStopCore getInstance() {
		if (carstop_instance == null) {
			carstop_instance = new CarStopCore();
		}

		return carstop_instance;
	}
	
	public void Init(DashBoard _dashBoard){
		mDashBoard = _dashBoard;
		bFlag2 = false;
		bFlag1 = false;
		mState = STATE_MOVING;
	}
		
	public void OnClick(){
			// Clicks act only while stopped. A sound kind other than "CHN" or "KOR" still advances
			// the state but plays nothing.
			if(mState == STATE_STOPING){// stop click
				mState = STATE_SOUNDING;
				if(GlobalValues.getInstance().KindSound.equals("CHN")){
					SoundMediaManager.getInstance().Play("161.wav");
				}else if(GlobalValues.getInstance().KindSound.equals("KOR")){
					SoundMediaManager.getInstance().Play("185.wav");
					}
			}
	}
	
	public void CommandStartCar(){// 멈춤실격
		mState = STATE_GRADEING;
		bFlag2 = false;
		bFlag1 = false;
		
		// The start time and odometer snapshot let Control measure the window and decide whether a
		// penalty applies.
		startSec = System.currentTimeMillis();
		distance = GlobalValues.getInstance().nForward;
		ChangeCounterTab();
	}

	
	private void ChangeCounterTab() {
		mDashBoard.mDashHandler.sendEmptyMessage(DashBoard.HANDLE_MSG_CHANGE_COUNT_TAB);
	}
	private void ChangeImgTab() {
		mDashBoard.mDashHandler.sendEmptyMessage(DashBoard.HANDLE_MSG_CHANGE_IMG_TAB);
	}
	
	private void ChangeContentImage() {
		mDashBoard.mDashHandler.sendEmptyMessage(DashBoard.HANDLE_MSG_CHANGE_IMG);
	}
	
	private boolean IsStartCarGamjeom(){
		boolean bResult = false;
		
		// Only states from STATE_START up to, but not including, STATE_END are watched, and park
		// is excluded. Anywhere else the state is forced to MOVING and false is returned, which
		// also drops a running countdown.
		if(mDashBoard.GetDrivingState() != DashBoard.STATE_PARK && 
				mDashBoard.GetDrivingState() < DashBoard.STATE_END &&
				mDashBoard.GetDrivingState() >= DashBoard.STATE_START ){
			if(GlobalValues.getInstance().fSpeed > 0){
				// The image and tab are redrawn only when leaving a non-moving state, so repeated
				// ticks at speed post nothing.
				if(mState != STATE_MOVING){
					ChangeContentImage();
					ChangeImgTab();
				}
				mState = STATE_MOVING;
				bFlag2 = false;
				bFlag1 = false;
			}else{
				if(mState == STATE_MOVING){
					mState = STATE_STOPING;
					ChangeContentImage();
				}
				// True on every stopped tick, not just on the transition into STOPING.
				bResult = true;
			}
			
		}else{
			mState = STATE_MOVING;
		}
		
		return bResult;
	}
	
	
	public String GetTitleImg(){
		return "info_08";
	}
	public void Control() {
		if(IsStartCarGamjeom()){
				if(mState == STATE_GRADEING){//실격 등급 판정
					// Example: with startSec 1000, the window closes after 22000. A penalty is
					// sent only if the distance captured by CommandStartCar exceeds 100.
					// GetCantStart below 2 picks "20초내미출발"; otherwise "현저한운전능력부족" is sent.
					// Resetting to MOVING ends grading until CommandStartCar runs again.
					if(!bFlag2 && startSec + Time < System.currentTimeMillis()){
						if(distance > 100){
							
							if(mDashBoard.GetCantStart() < 2){
								SendGamjeomMsg(GamjeomHakmok.getInstance().GetID("20초내미출발"), "");
							}else {
								SendGamjeomMsg(GamjeomHakmok.getInstance().GetID("현저한운전능력부족"), "");
							}
						}
						bFlag2 = true;
						
						mState = STATE_MOVING;
						ChangeImgTab();
						
					}else{
						// Integer division truncates, so 5600 ms left displays as 5.
						int Sec = (int) ((startSec + Time - System.currentTimeMillis())/1000);
						// remaining seconds for the counter display
						Message msg = mDashBoard.mDashHandler.obtainMessage(DashBoard.HANDLE_MSG_CHANGE_COUNT);
						Bundle b = new Bundle();
						b.putString("count", String.format("%d",Sec));
						msg.setData(b);
						
						mDashBoard.mDashHandler.sendMessage(msg);
					}
			}
		}
	}
	
	
	
	
	/**
	 * Same packing as SendGamjeomMsg, but it posts the plain penalty update message type.
	 */
	private void SendGamjeom(String _sid,String _bigo){
		Message msg = mDashBoard.mDashHandler.obtainMessage(DashBoard.HANDLE_MSG_CHANGE_GAMJEOM);
		Bundle b = new Bundle();
		b.putString("gamjeomid", _sid);
		b.putString("gamjeombigo", _bigo);
		
		msg.setData(b);
		mDashBoard.mDashHandler.sendMessage(msg);
	}
	
	private void SendGamjeomMsg(String _sid,String _bigo){
		Message msg = mDashBoard.mDashHandler.obtainMessage(DashBoard.HANDLE_MSG_CHANGE_GAMJEOM_MSG);
		Bundle b = new Bundle();
		b.putString("gamjeomid", _sid);
		b.putString("gamjeombigo", _bigo);
		
		msg.setData(b);
		mDashBoard.mDashHandler.sendMessage(msg);
	}
	
	/**
	 * Returns mState only while stopped in a watched state; otherwise it returns 0, which equals
	 * STATE_MOVING. The call also runs IsStartCarGamjeom, so it can change the state and post
	 * redraw messages.
	 */
	public int GetCarState(){
		int nResult = 0;
		if(IsStartCarGamjeom()){
			nResult = mState;
		}
		return nResult;
	}
}
