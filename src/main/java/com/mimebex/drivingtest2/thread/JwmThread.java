/*
 * Worker thread that posts THREAD_RETURN to a handler after each sleep. It stops once another
 * thread sets its state to anything other than THREAD_RUNNING.
 */
package com.mimebex.drivingtest2.thread;

import android.os.Handler;

// Sends an empty message to the handler at a fixed interval while running
public class JwmThread extends Thread{

	public static final int THREAD_RETURN = 0x0000;
	public static final int THREAD_RUNNING = 0x0001;
	public static final int THREAD_DONE = 0x0000;

	Handler mHandler;
	volatile int mState;
	int mDelaySec;

	public JwmThread(Handler _h, int _sec)
	{
		mHandler = _h;
		mDelaySec = _sec;
	}

	@Override
	public void run()
	{
		mState = THREAD_RUNNING;
		while(mState == THREAD_RUNNING){
			try {
				// The delay is in milliseconds. If a stop is set during the sleep, one more
				// message still goes out before the loop ends.
				Thread.sleep(mDelaySec);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mHandler.sendEmptyMessage(THREAD_RETURN);
		}
	}

	public void SetState(int state)
	{
		mState = state;
	}

	public int GetState()
	{
		return mState;
	}
}
