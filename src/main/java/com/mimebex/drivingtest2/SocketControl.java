/*
 * Receives examinee lists over a TCP socket and stores them in the app database. A caller connects
 * with SocketConnect and starts the thread. run then polls every half second: it opens the input
 * stream once a socket exists, gathers bytes until IsWholeReply sees every student field, and
 * hands the text to ReadSocket. ReadSocket writes course and student rows, reports the student
 * count to the handler and closes the connection, after which the loop marks the socket
 * disconnected. mClientSocket and is together form the connection state the loop branches on, and
 * GlobalValues.bConnectSoc mirrors it for other screens.
 */
package com.mimebex.drivingtest2;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

public class SocketControl extends Thread {
	public Socket mClientSocket = null;
	Handler mHandler;
	Queue<String> sendMessageQueue = new LinkedList<String>();
	boolean bRun = false;
	boolean bReadFile = false;
	long lFileSize = 0;
	String SocFileName = "";
	private InputStream is = null;
	/**
	 * Holds raw bytes across reads, so a multibyte UTF-8 character split between two reads is
	 * decoded only once both halves are in. It is reset each time a reply is processed.
	 */
	private ByteArrayOutputStream recvBytes = new ByteArrayOutputStream();
	public SocketControl(Handler _handler) {
		mHandler = _handler;
	}

	/**
	 * Opens a socket only when none exists, so a second call while connected does nothing.
	 * Socket.connect takes nSec as a timeout in milliseconds. Any failure leaves both
	 * mClientSocket and is null, which run treats as unplugged.
	 */
	public void SocketConnect(InetSocketAddress socketAddress, int nSec) {
		try {
			if (mClientSocket == null) {
				mClientSocket = new Socket();
				mClientSocket.connect(socketAddress, nSec);
				// connected: the callers read this once after a fixed pause, before the loop below
				// would set it
				GlobalValues.getInstance().bConnectSoc = true;
			}
		} catch (UnknownHostException e) {
			mClientSocket = null;
			is = null;
		} catch (IOException e) {
			mClientSocket = null;
			is = null;
		}
	}

	@Override
	public void run() {
		int nReadBuf = 0;
		bRun = true;

		// Each pass branches on the pair mClientSocket and is: neither means disconnected, a
		// socket without a stream gets its stream, a stream without a socket is closed, and both
		// present means read.
		while (bRun) {
			// SocketConnect plug out
			if (mClientSocket == null && is == null) {
				GlobalValues.getInstance().bConnectSoc = false;
			}

			// SocketConnect plug in
			if (mClientSocket != null && is == null) {
				try {
					is = mClientSocket.getInputStream();
				} catch (IOException e) {
				}
			}
			// SocketConnect plug out, stream no close
			else if (mClientSocket == null && is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
				is = null;
			}
			// Stream is not null, read Socket message
			else if (mClientSocket != null && is != null) {
				byte[] readMessage = new byte[2048];
				GlobalValues.getInstance().bConnectSoc = true;

				try {
					// read blocks until bytes arrive and returns -1 once the peer closes; an
					// IOException is treated the same as end of stream.
					nReadBuf = is.read(readMessage);
				} catch (IOException e) {
					nReadBuf = -1;
				}

				// 응답은 여러 번의 read로 나뉘어 올 수 있어 바이트를 모아 두고 한꺼번에 UTF-8로 바꾼다
				if (nReadBuf > 0) {
					recvBytes.write(readMessage, 0, nReadBuf);
				}
				String sByteToString = "";
				try {
					sByteToString = new String(recvBytes.toByteArray(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
				}

				// 응답이 다 왔거나 읽기 실패·연결 종료(-1)일 때만 처리한다
				if (nReadBuf < 0 || IsWholeReply(sByteToString)) {
					recvBytes.reset();
					// A -1 with nothing buffered arrives here with empty text, so the connection
					// is torn down. With buffered text, even an incomplete reply is still passed
					// to ReadSocket.
					if (sByteToString.trim().length() > 0) {
						// 수신한 수험생 정보 처리
						ReadSocket(sByteToString.trim());
					} else {
						// 받은 것 없이 끊김: 소켓과 스트림을 닫는다
						SocketDisConnect();
					}
				}
			}

			try {
				// The half-second pause sets how quickly a new socket is picked up and how often
				// reads are tried.
				Thread.sleep(500);

			} catch (InterruptedException e) {
			}
		}
	}

	// 검정정보/RETEST 응답은 학생 수(세 번째 필드)만큼 학생당 5개 필드가 모두 와야 다 온 것이다
	private boolean IsWholeReply(String sData) {
		// Limit -1 keeps trailing empty fields, so a last student with blank fields still counts.
		// Example: a header, a course string and a count of 2 plus 10 student fields give 13
		// pieces, and 3 + 2 * 5 = 13, so the reply is whole; with 12 pieces it waits. A count that
		// is not a number returns true, so the text is passed on instead of waiting forever.
		String[] sArray = sData.split(",", -1);
		if (sArray.length < 4) {
			return false;
		}
		try {
			return sArray.length >= 3 + Integer.parseInt(sArray[2].trim()) * 5;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	// 보내지 못하면 false (PrintWriter는 쓰기 오류를 checkError로만 알린다)
	public boolean SendMessage(String message) {
		try {
			OutputStream os = mClientSocket.getOutputStream();
			OutputStreamWriter osw = new OutputStreamWriter(os);
			BufferedWriter bw = new BufferedWriter(osw);

			// PrintWriter swallows write errors, so the catch only covers getOutputStream, and
			// write failures show up through checkError.
			PrintWriter out = new PrintWriter(bw, true);
			out.println(message);
			out.flush();
			return !out.checkError();
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Clears the connected flag first, then closes the socket and the stream. Each reference is
	 * nulled only if its close succeeds.
	 */
	public void SocketDisConnect() {
		GlobalValues.getInstance().bConnectSoc = false;

		if (mClientSocket != null) {
			try {
				mClientSocket.close();
				mClientSocket = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (is != null) {
			try {
				is.close();
				is = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike IsWholeReply, this split drops trailing empty fields. The
	 * ArrayIndexOutOfBoundsException catch in each loop stops at the first student whose fields
	 * are missing.
	 */
	public void ReadSocket(String sData) {
		ContentValues values = new ContentValues();
		int nStudentNo = 0;
		//SOC에서 보내오는 String 에 ,를 살려서 파싱한다.
		//순서는 검정명, 사용코스, 학생수 -> 이후 학생당 5개 필드 (s_jumin, s_no, s_name, ...) 반복
		String[] sArray = sData.split(",");


		// Field 1 is the course string and field 2 the student count. Student i starts at index 3
		// + 5i, so the second student's number is at 3 + 5 + 1 = 9. Only the first three of each
		// five fields are stored.
		if (sArray[0].equals("검정정보"))
		{
			SetUseRoad(sArray[1]);
			nStudentNo = Integer.parseInt(sArray[2]);

			SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd");
			String strNow = sdfNow.format(new Date(System.currentTimeMillis()));

			for (int i = 0; i < nStudentNo; i++) {
				try {
					// values is reused for every student; each put overwrites the previous
					// student's key, so every inserted row carries the full set.
					values.put("datetime", strNow);
					values.put("student_jumin", sArray[ i * 5 + 3 ]);
					values.put("student_no", sArray[ i * 5 + 3 + 1]);
					values.put("student_name", sArray[i * 5 + 3 + 2]);
					values.put("is_park", 0);
					values.put("is_drive", 0);
					values.put("wait", 0);
					values.put("course", "");
					values.put("viewer_no", "");
					values.put("judge", 0);


					// Students whose number field is empty are not inserted.
					if( sArray[i * 5 + 3 + 1].length() > 0 )
					{
						DrivingTest2Activity.clsDatabase.StudentInput(values);
					}
				}catch(ArrayIndexOutOfBoundsException e){
					break;
				}
			}
		}

		// Same layout as the branch above, but a student with the same number first loses the
		// photo and log files and the database row before the new row is inserted.
		if (sArray[0].equals("RETEST"))
		{
			SetUseRoad(sArray[1]);
			nStudentNo = Integer.parseInt(sArray[2]);

			SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd");
			String strNow = sdfNow.format(new Date(System.currentTimeMillis()));

			for (int i = 0; i < nStudentNo; i++) {
				try {
					values.put("datetime", strNow);
					values.put("student_jumin", sArray[ i * 5 + 3 ]);
					values.put("student_no", sArray[ i * 5 + 3 + 1]);
					values.put("student_name", sArray[i * 5 + 3 + 2]);
					values.put("is_park", 0);
					values.put("is_drive", 0);
					values.put("wait", 0);
					values.put("course", "");
					values.put("viewer_no", "");
					values.put("judge", 0);


					if( sArray[i * 5 + 3 + 1].length() > 0 )
					{
						DelStudentItem( sArray[i * 5 + 3 + 1] );
						DrivingTest2Activity.clsDatabase.StudentInput(values);
					}
				}catch(ArrayIndexOutOfBoundsException e){
					break;
				}
			}
		}

		// 수험생 수를 핸들러로 전달
		Message msg = mHandler.obtainMessage(DrivingTest2Activity.MESSAGE_SOCKET);
		// The count comes from the header, not from how many rows were inserted, and stays 0 for
		// any other message type.
		Bundle bundle = new Bundle();

		bundle.putString("STUDENT_NO", String.valueOf(nStudentNo));
		msg.setData(bundle);
		mHandler.sendMessage(msg);

		// Every processed reply ends the connection, whatever its type.
		SocketDisConnect();
	}

	/**
	 * DropUse clears the stored courses, then each character of _road becomes one use_course row:
	 * "ABC" gives rows A, B and C.
	 */
	private void SetUseRoad(String _road) {
		ContentValues values = new ContentValues();
		DrivingTest2Activity.clsDatabase.DropUse();
		for (int i = 0; i < _road.length(); i++) {
			values.put("use_course", _road.substring(i, i + 1));
			DrivingTest2Activity.clsDatabase.UseInput(values);
		}
	}


	/**
	 * Deletes files named <no>_<sTestingAdmin> in today's log folder, the name TouchSign gives the
	 * signature image, then the database row.
	 */
	public void DelStudentItem(String _no) {
		//수험생 사진 파일 삭제
		String strFile = _no + "_" + GlobalValues.getInstance().sTestingAdmin;
		Delfile(strFile);

		//DB 삭제
		DelStudentDB(_no);
	}

	public void DelStudentDB(String _no) {
		DrivingTest2Activity.clsDatabase.JwmReTestStudent(_no);                                                                // 이 번호의 수험생 삭제
	}

	private void Delfile(String _filename) {

		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd");
		String strNow = sdfNow.format(new Date(System.currentTimeMillis()));

		String Path = "/sdcard/drivingTest2/log/" + strNow + "/";
		File file = new File(Path);
		// listFiles returns null when today's folder is missing. The resulting
		// NullPointerException is caught and ignored like any delete problem, so nothing is
		// deleted.
		File[] childFileList = file.listFiles();

		try {
			// Requiring "." or "_" after the prefix keeps "12_A" from matching another admin's
			// "12_AB.jpg".
			for (File childFile : childFileList) {
				// 이 번호의 파일만: <번호>_<감독관>.jpg 또는 <번호>_<감독관>_HHmm.log
				if (childFile.getName().startsWith(_filename + ".") || childFile.getName().startsWith(_filename + "_")) {
					childFile.delete();
				} else {
					continue;
				}
			}
		} catch (Exception e) {
		}
	}
}
