/*
 * Runs a timed acceleration exercise as a small state machine. OnClick picks a target speed and
 * plays the matching announcement. CommandStartGasok then opens a countdown in which the car must
 * reach that speed, followed by a shorter one in which it must hold it. Each call to Control
 * compares elapsed time and GlobalValues.fSpeed against the current step, posts the remaining
 * seconds to the dashboard handler, and on timeout or a speed drop posts a penalty and returns to
 * ready. Init must run first so the dashboard reference used by every message is set.
 */
package com.mimebex.drivingtest2.core;

import android.os.Bundle;
import android.os.Message;

import com.mimebex.drivingtest2.DashBoard;
import com.mimebex.drivingtest2.GlobalValues;
import com.mimebex.drivingtest2.sound.SoundMediaManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GasokCarCore {

    /**
     * Only OnClick moves this out of STATE_READY, and only Init and Destroy put it back, so
     * further clicks are ignored until a run ends.
     */
    private int mState;
    /*
    0: ready
    1: 가속중
    2: 속도유지중(등가속중)
    3: 음성파일 재생중
     */

    public static final int STATE_READY = 0;
    public static final int STATE_STEP1 = 1;
    public static final int STATE_STEP2 = 2;
    /**
     * While in this state Control does nothing; the countdown only begins when CommandStartGasok
     * switches to step one.
     */
    public static final int STATE_SOUNDING = 3;

    private static GasokCarCore gasokcar_instance = null;

    DashBoard mDashBoard = null;

    //조건 변수
    int Step1Time = 15000;
    int Step2Time = 3000;

    //스레드 변수
    int mSpeed;
    /**
     * Holds a System.currentTimeMillis value, not seconds, and is reset at the start of each step.
     */
    long startSec;

    /**
     * Lazily creates one shared instance on first use.
     */
    public static GasokCarCore getInstance()
    {
        if( gasokcar_instance == null )
            gasokcar_instance = new GasokCarCore();
        return gasokcar_instance;
    }

    public void Init(DashBoard _dashBoard)
    {
        mDashBoard = _dashBoard;
        mState = STATE_READY;
    }

    /**
     * Any speed is stored, but only 40, 50, 60 and 70 have announcements, and a sound kind other
     * than "CHN" or "KOR" plays nothing; the state still becomes SOUNDING.
     */
    public void OnClick(int _speed)
    {
        if( mState == STATE_READY )
        {
            mSpeed = _speed;
            mState = STATE_SOUNDING;

            switch (mSpeed) {
                case 40:
                    // The "CHN" set plays three clips in order, and only the middle clip differs
                    // between speeds.
                    if (GlobalValues.getInstance().KindSound.equals("CHN")) {
                        SoundMediaManager.getInstance().Play("150-1.wav");
                        SoundMediaManager.getInstance().Play("150-2.wav");
                        SoundMediaManager.getInstance().Play("150-3.wav");
                    } else if (GlobalValues.getInstance().KindSound.equals("KOR"))
                        SoundMediaManager.getInstance().Play("174.wav");
                    break;
                case 50:
                    if (GlobalValues.getInstance().KindSound.equals("CHN")) {
                        SoundMediaManager.getInstance().Play("150-1.wav");
                        SoundMediaManager.getInstance().Play("151-2.wav");
                        SoundMediaManager.getInstance().Play("150-3.wav");
                    } else if (GlobalValues.getInstance().KindSound.equals("KOR"))
                        SoundMediaManager.getInstance().Play("175.wav");
                    break;
                case 60:
                    if (GlobalValues.getInstance().KindSound.equals("CHN")) {
                        SoundMediaManager.getInstance().Play("150-1.wav");
                        SoundMediaManager.getInstance().Play("152-2.wav");
                        SoundMediaManager.getInstance().Play("150-3.wav");
                    } else if (GlobalValues.getInstance().KindSound.equals("KOR"))
                        SoundMediaManager.getInstance().Play("176.wav");
                    break;
                case 70:
                    if (GlobalValues.getInstance().KindSound.equals("CHN")) {
                        SoundMediaManager.getInstance().Play("150-1.wav");
                        SoundMediaManager.getInstance().Play("153-2.wav");
                        SoundMediaManager.getInstance().Play("150-3.wav");
                    } else if (GlobalValues.getInstance().KindSound.equals("KOR"))
                        SoundMediaManager.getInstance().Play("177.wav");
                    break;
            }
        }
    }

    /**
     * Records the start with code "9903", the target speed, and the current time formatted as
     * yyyy-MM-dd HH:mm:ss.
     */
    private void WriteLog()
    {
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // 현재 시각을 문자열로 저장한다.
        String strNow = sdfNow.format(new Date(System.currentTimeMillis()));


        JwmCore.getInstance().WriteJinip("9903", mSpeed + "", strNow);
    }

    /**
     * Does not check mState, so it starts step one from whatever state the core is in; the log is
     * written before startSec is taken.
     */
    public void CommandStartGasok()
    {
        WriteLog();
        ChangeStepOne();
        ChangeCounterTab();
        ChangeCounterNumber();
    }

    private void ChangeStepOne()
    {
        mState = STATE_STEP1;

        //현재 시각을 얻어온다.
        startSec = System.currentTimeMillis();
    }

    private void ChangeStepTwo()
    {
        mState = STATE_STEP2;

        //현재 시각을 얻어온다.
        startSec = System.currentTimeMillis();
    }

    private void Destroy()
    {
        mState = STATE_READY;
        ChangeImgTab();
    }

    /**
     * Posts HANDLE_MSG_CHANGE_COUNT with no bundle, unlike SendCountMsg, which attaches the
     * seconds left.
     */
    private void ChangeCounterNumber()
    {
        mDashBoard.mDashHandler.sendEmptyMessage(DashBoard.HANDLE_MSG_CHANGE_COUNT);
    }

    private void ChangeCounterTab()
    {
        mDashBoard.mDashHandler.sendEmptyMessage(DashBoard.HANDLE_MSG_CHANGE_COUNT_TAB);
    }

    private void ChangeImgTab()
    {
        mDashBoard.mDashHandler.sendEmptyMessage(DashBoard.HANDLE_MSG_CHANGE_IMG_TAB);
    }

    /**
     * Example: step one started at t=0, and at t=4300 ms the remaining count is (15000-4300)/1000
     * = 10, truncated by the int cast. Once fSpeed reaches mSpeed, step two starts with a fresh
     * time and the method returns, so step-two checks begin on the next call.
     */
    public void Control()
    {
        if( mState != STATE_READY ) //대기 상태가 아닐경우
        {
            if( mState == STATE_STEP1 )
            {
                // The comparison is strict, so at exactly 15000 ms elapsed the count is still sent
                // as 0 rather than a penalty being given.
                if( startSec+Step1Time < System.currentTimeMillis() )
                {//현재시간이 Step1 타임시간보다 체크가 느리면 게이지가 완료된것임
                    //감점 부여
                    SendGamjeomMsg(GamjeomHakmok.getInstance().GetID("속도낮음"), mSpeed+"");
                    Destroy();
                }
                else
                {
                    SendCountMsg((int)((startSec+Step1Time-System.currentTimeMillis())/1000));
                    //속도 비교
                    if( GlobalValues.getInstance().fSpeed >= mSpeed )
                    {
                        //속도 유지 시작
                        ChangeStepTwo();
                        return;
                    }
                }
            }
            // In step two the speed may sag by 2. With a target of 50, an fSpeed of 48 passes (48
            // < 48 is false), while 47.9 draws the penalty.
            if( mState == STATE_STEP2 )
            {
                // Lasting the full hold time without dropping ends the run with no penalty.
                if( startSec+Step2Time < System.currentTimeMillis() )
                {
                    //완료!
                    Destroy();
                    return;
                }
                else
                {
                    SendCountMsg((int)((startSec+Step2Time-System.currentTimeMillis())/1000));
                    //속도 비교
                    if( GlobalValues.getInstance().fSpeed < mSpeed-2 )
                    {
                        //감점 부여
                        SendGamjeomMsg(GamjeomHakmok.getInstance().GetID("속도유지불능"), mSpeed+"");
                        Destroy();
                        return;
                    }
                }
            }

        }
    }

    /**
     * Sends the seconds as a decimal string under "count" on the same message code that
     * ChangeCounterNumber uses.
     */
    private void SendCountMsg(int _sec)
    {
        Message msg = mDashBoard.mDashHandler.obtainMessage(DashBoard.HANDLE_MSG_CHANGE_COUNT);
        Bundle bd = new Bundle();
        bd.putString("count", String.format("%d",_sec));
        msg.setData(bd);
        mDashBoard.mDashHandler.sendMessage(msg);
    }


    /**
     * Sends the penalty id from the GamjeomHakmok lookup together with the target speed as the
     * note string.
     */
    private void SendGamjeomMsg(String _sid, String _bigo)
    {
        Message msg = mDashBoard.mDashHandler.obtainMessage(DashBoard.HANDLE_MSG_CHANGE_GAMJEOM_MSG);
        Bundle bd = new Bundle();
        bd.putString("gamjeomid", _sid);
        bd.putString("gamjeombigo", _bigo);
        msg.setData(bd);
        mDashBoard.mDashHandler.sendMessage(msg);
    }

    public int GetCarState()
    {
        return mState;
    }

}
