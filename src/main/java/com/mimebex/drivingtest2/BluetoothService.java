/*
 * Keeps one background thread per sensor box link. connect() replaces any running LinkThread,
 * which opens an RFCOMM socket, reports the device address and state to the handler, and then
 * reads bytes until the stream ends or fails. After a drop it reports the new state and retries
 * every RECONNECT_DELAY ms until stop() clears its mRunning. write() goes to whichever thread is
 * current; that thread's synchronized write() and close() share mOut, so mOut is never set to null
 * in the middle of a write.
 */
package com.mimebex.drivingtest2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 센서박스와의 RFCOMM 시리얼 연결. 연결되면 MESSAGE_DEVICE_NAME(기기 주소)과 상태 3을, 끊기면 상태 4를
 * 보내고(stop() 으로 끊을 때도) 다시 연결하며(stop() 이 아닐 때), 다시 연결되면 MESSAGE_RESEND 를 보낸다.
 * 받은 바이트는 모두 SensorRecv 로 넘긴다.
 */
public class BluetoothService {
	private static final UUID SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final int RECONNECT_DELAY = 1000;

	private final Handler mHandler;
	private LinkThread mLink = null;

	public BluetoothService(Context context, Handler handler) {
		mHandler = handler;
	}

	/**
	 * stop() runs first, so at most one LinkThread exists at a time; the old thread's loops end
	 * because cancel() clears its mRunning.
	 */
	public synchronized void connect(BluetoothDevice device, boolean secure) {
		stop();
		mLink = new LinkThread(device, secure);
		mLink.start();
	}

	public synchronized void stop() {
		if (mLink != null) {
			mLink.cancel();
			mLink = null;
		}
	}

	public void write(byte[] out) {
		LinkThread link;
		synchronized (this) {
			// Only the reference is read under the service lock; the socket write runs outside it,
			// so a slow write does not hold up connect() or stop().
			link = mLink;
		}
		if (link != null)
			link.write(out);
	}

	private void sendState(int state) {
		mHandler.obtainMessage(DrivingTest2Activity.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	private void sendString(int what, String key, String value) {
		Message msg = mHandler.obtainMessage(what);
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	private class LinkThread extends Thread {
		private final BluetoothDevice mDevice;
		private final boolean mSecure;
		private volatile boolean mRunning = true;
		private BluetoothSocket mSocket;
		private OutputStream mOut;

		LinkThread(BluetoothDevice device, boolean secure) {
			mDevice = device;
			mSecure = secure;
		}

		public void run() {
			try {
				open();
			} catch (IOException e) {
				close();
				sendString(DrivingTest2Activity.MESSAGE_TOAST, DrivingTest2Activity.TOAST, "블루투스 연결에 실패했습니다");
				return;
			}
			sendString(DrivingTest2Activity.MESSAGE_DEVICE_NAME, DrivingTest2Activity.DEVICE_NAME, mDevice.getAddress());
			sendState(3);

			// Each pass reads until the link drops. read() returns both when the box ends the
			// stream (-1) and when the socket fails or is closed by cancel().
			while (mRunning) {
				read();
				close();
				// 연결 끊김 : 알리고, stop() 으로 끝난 것이 아니면 다시 연결한다
				sendState(4);
				if (!mRunning)
					break;
				while (mRunning) {
					try {
						// The pause comes before every try, so the first retry starts
						// RECONNECT_DELAY after the drop and each failed try waits again. An
						// interrupt from cancel() ends the thread here without any further state
						// message.
						Thread.sleep(RECONNECT_DELAY);
						open();
						// A successful reopen sends MESSAGE_RESEND instead of a device-name
						// message and state 3. The outer loop then resumes reading.
						mHandler.sendEmptyMessage(DrivingTest2Activity.MESSAGE_RESEND);
						break;
					} catch (IOException e) {
						close();
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}

		/**
		 * mSocket is set before connect(), so cancel() can close a socket that is still blocked
		 * connecting. mOut stays null until the connect succeeds, so writes made before then are
		 * dropped.
		 */
		private void open() throws IOException {
			BluetoothSocket socket = mSecure ? mDevice.createRfcommSocketToServiceRecord(SERIAL_UUID)
					: mDevice.createInsecureRfcommSocketToServiceRecord(SERIAL_UUID);
			mSocket = socket;
			socket.connect();
			mOut = socket.getOutputStream();
		}

		private void read() {
			try {
				InputStream in = mSocket.getInputStream();
				while (mRunning) {
					int b = in.read();
					if (b < 0)
						return;
					SensorRecv.getInstance().OnCommunication((byte) b);
				}
			} catch (IOException e) {
			}
		}

		/**
		 * Write failures are swallowed; the read loop is what notices a broken link.
		 */
		synchronized void write(byte[] out) {
			try {
				if (mOut != null)
					mOut.write(out);
			} catch (IOException e) {
			}
		}

		private synchronized void close() {
			try {
				if (mSocket != null)
					mSocket.close();
			} catch (IOException e) {
			}
			mOut = null;
		}

		/**
		 * Clearing mRunning before interrupting and closing makes every loop in run() stop once
		 * its blocking call returns.
		 */
		void cancel() {
			mRunning = false;
			interrupt();
			close();
		}
	}
}
