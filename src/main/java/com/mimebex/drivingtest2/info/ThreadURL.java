/*
 * Fetches a web page on its own thread and hands one value back to the caller's handler as a
 * MESSAGE_INFO message with a "finalVersion" bundle entry. The value is the whole line right after
 * the first line containing "finalVersion". Any exception sends an empty string instead. A non-OK
 * response, or a page with no line after the marker, sends no message at all, so the receiver
 * cannot count on a reply.
 */
package com.mimebex.drivingtest2.info;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mimebex.drivingtest2.DrivingTest2Activity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

// Reads the page at the given address and reports the line following "finalVersion" to the handler
public class ThreadURL extends Thread {
	Handler mHandler;
	String mAddr;
	String mResult;

	public ThreadURL (Handler handler, String addr) {
		mAddr = addr;
		mResult = "";
		mHandler = handler;
	}

	public void run() {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(mAddr);
			conn = (HttpURLConnection)url.openConnection();
			if (conn != null) {
				// Only connecting is limited to 10 seconds; no read timeout is set here.
				conn.setConnectTimeout(10000);
				conn.setUseCaches(false);
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					BufferedReader br =
						new BufferedReader(new InputStreamReader(conn.getInputStream()));
					String line;
					Boolean bVersion = false;
					for (;;) {
						line = br.readLine();
						if (line == null) {
							break;
						}
						// The flag is checked before the marker test, so the marker line itself is
						// never reported, only the line after it.
						if (bVersion) {							
							mResult = line;
							Message msg = mHandler.obtainMessage (DrivingTest2Activity.MESSAGE_INFO);
							Bundle bundle = new Bundle();
							bundle.putString("finalVersion", mResult);
							msg.setData(bundle);
							mHandler.sendMessage(msg);
							break;
						}
						if (line.contains("finalVersion")) {
							bVersion = true;
						}
					}					
					br.close ();
				}
				conn.disconnect();
			}
		} catch(Exception ex) {
			Message msg = mHandler.obtainMessage (DrivingTest2Activity.MESSAGE_INFO);
			Bundle bundle = new Bundle();
			bundle.putString("finalVersion", "");
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
