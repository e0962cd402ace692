/*
 * Handles uncaught exceptions. It writes ERROR, the thread name and the stack trace to the system
 * file through JwmCore, finishes the activity, and then passes the exception to the handler that
 * was the default when this object was built.
 */
package com.mimebex.drivingtest2.core;

import android.app.Activity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 처리되지 않은 예외를 시스템 파일에 기록한 뒤 프로그램을 끝낸다. 앞서 있던 기본 처리기(안드로이드에서는 프로세스를
 * 끝내는 처리기)에 넘기고, 없으면 직접 끝낸다. 일부러 멈춘 스레드(ThreadDeath)는 오류가 아니다.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final Activity mActivity;
	private final Thread.UncaughtExceptionHandler mDefault;

	public ExceptionHandler(Activity _activity) {
		mActivity = _activity;
		// Read at construction, so this object must be built before it is installed as the
		// default; otherwise it would chain to itself.
		mDefault = Thread.getDefaultUncaughtExceptionHandler();
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		if (ex instanceof ThreadDeath)
			return;
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		JwmCore.getInstance().WriteSystemFile("ERROR," + thread.getName() + "," + sw.toString());
		mActivity.finish();
		if (mDefault != null)
			mDefault.uncaughtException(thread, ex);
		else
			System.exit(10);
	}
}
