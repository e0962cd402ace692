/*
 * Announces a speed limit sign and delays applying the new limit to the dashboard until the car
 * has covered a given distance. Init stores the limit and distance, records the current forward
 * reading, plays the announcement and starts a one-second polling loop on an internal Handler.
 * Each tick calls Control, which sends the limit once nForward reaches the start reading plus the
 * distance, or at once when Bluetooth is not connected, and then stops the loop. A new Init while
 * one is pending applies the pending limit first.
 */
package com.mimebex.drivingtest2.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mimebex.drivingtest2.DashBoard;
import com.mimebex.drivingtest2.GlobalValues;
import com.mimebex.drivingtest2.sound.SoundMediaManager;

public class SpeedLimitCore {

    private DashBoard mDashBoard = null;

    /**
     * True while a poll is scheduled; handleMessage reschedules only while this remains true.
     */
    private boolean mRunning = false;
    private Double mDistance;
    private String mSpeed;
    private long mJinipDistance;
    String mDetailTime;
    String mDetailTitle;

    public SpeedLimitCore(DashBoard _dashBoard)
    {
        mDashBoard = _dashBoard;
    }

    /**
     * The pending check runs before the fields are overwritten, so the previous limit is the one
     * sent.
     */
    public void Init(Double _dist, String _speed, String _detailTime, String _detailTitle)
    {
        if(mRunning)
           ChangeDashBoardSpeed();

        mDistance = _dist;
        mSpeed = _speed;
        mDetailTime = _detailTime;
        mJinipDistance = GlobalValues.getInstance().nForward;
        mDetailTitle = _detailTitle;

        SoundLimit();
        StartHandler();
    }

    private void SoundLimit()
    {
        //제한속도 표지판 음성 출력
        int sound = Integer.parseInt(mSpeed);

        if (sound > 0) {
            if(GlobalValues.getInstance().KindSound.equals("CHN")){
                SoundMediaManager.getInstance().Play("154-1.wav");
                switch(sound){
                    case 20:
                        SoundMediaManager.getInstance().Play("154-2.wav");
                        break;
                    case 30:
                        SoundMediaManager.getInstance().Play("155-2.wav");
                        break;
                    case 40:
                        SoundMediaManager.getInstance().Play("156-2.wav");
                        break;
                    case 50:
                        SoundMediaManager.getInstance().Play("157-2.wav");
                        break;
                    case 60:
                        SoundMediaManager.getInstance().Play("158-2.wav");
                        break;
                    case 70:
                        SoundMediaManager.getInstance().Play("159-2.wav");
                        break;
                    case 80:
                        SoundMediaManager.getInstance().Play("160-2.wav");
                        break;
                }
            }
            else {
                // Maps tens to a clip number: 40 gives 87 + 3 = 90 and 10 gives 87. 100 gives 96,
                // which fails the range check below and plays nothing, and 45 also gives 90
                // because of integer division.
                sound = 87 + ((sound/10)-1);
                if(sound > 86 && sound < 96){
                    //보호구역 종류 음성
                    if(mDashBoard.isSafeArea) {
                        if (mDetailTime.equals("1")) {
                            SoundMediaManager.getInstance().Play("grand.wav");
                        } else if (mDetailTime.equals("2")) {
                            SoundMediaManager.getInstance().Play("child.wav");
                        } else if (mDetailTime.equals("3")) {
                            SoundMediaManager.getInstance().Play("disabled.wav");
                        }
                    }

                    SoundMediaManager.getInstance().Play("50.wav");
                    SoundMediaManager.getInstance().Play(sound + ".wav");
                    SoundMediaManager.getInstance().Play("96.wav");
                    SoundMediaManager.getInstance().Play("38.wav");
                }
            }
        }
    }

    protected void Control()
    {
        if( Integer.parseInt(mSpeed) > 0)
        {
            if(GlobalValues.getInstance().bConnectBluetooth) {
                // The long start reading and the Double distance are summed as doubles. Example:
                // started at 2000 with a distance of 150.0, the limit applies once nForward
                // reaches 2150.
                if(GlobalValues.getInstance().nForward >= mJinipDistance+mDistance)
                    ChangeDashBoardSpeed();
            }
            else {//블루투스 미연결 시 바로 변경
                ChangeDashBoardSpeed();
            }
        }
    }

    private void StartHandler()
    {
        mRunning = true;
        // Schedules a single message with what 0 one second later; each handled tick schedules the
        // next one.
        mSpeedLimitHandler.sendEmptyMessageDelayed(0,1000);
    }

    private void StopHandler()
    {
        mRunning = false;
        mSpeedLimitHandler.removeMessages(0);
    }

    /**
     * The limit is sent first and the polling is stopped second, so a tick already being handled
     * does not reschedule.
     */
    private void ChangeDashBoardSpeed()
    {
        SendLimitMsg();
        StopHandler();
    }

    private void SendLimitMsg()
    {
        Message msg = mDashBoard.mDashHandler.obtainMessage(DashBoard.HANDLE_MSG_CHANGE_LIMIT);
        Bundle bd = new Bundle();
        bd.putString("limitspeed",mSpeed);
        msg.setData(bd);
        mDashBoard.mDashHandler.sendMessage(msg);
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds this
     * object, so that thread must have one.
     */
    private Handler mSpeedLimitHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(msg.what == 0)
                Control();

            // mRunning is rechecked after Control because Control may have just stopped the loop.
            if(mRunning){
                StartHandler();
            }
        }
    };
}
