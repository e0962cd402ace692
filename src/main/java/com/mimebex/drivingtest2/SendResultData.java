/*
 * Shows upload progress for today's finished test records and sends them to the server. On create
 * it opens FTP to GlobalValues.ServerIP port 21 in a folder named for today's yyyyMMdd date, and
 * on success posts a message that runs SendData on the UI thread after onCreate returns. SendData
 * queries today's judged students of the current sBuje and uploads each student's log files. The
 * non-jpg names collect in SendFileNames, which is then sent over the shared socket as one
 * "FILE,..." message, with a Yes/No retry dialog on failure. Each step appends a line to the title
 * text, and the FTP session is closed in onDestroy.
 */
package com.mimebex.drivingtest2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mimebex.drivingtest2.ftp.MyFTPClient;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SendResultData extends Activity {
	private static final int MSG_FTP_SEND = 0;
	/**
	 * Only the OK button is handled; finishing the activity leads to onDestroy, which closes the
	 * FTP session.
	 */
	private View.OnClickListener on_click = new View.OnClickListener() {
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.ButtonSendOk:
				finish();
				break;			
			}
		}
	};
	/**
	 * Created on the UI thread, so SendData and every network call it makes run there; the
	 * permissive StrictMode policies set before connecting let this happen.
	 */
	public Handler mSendHandler = new Handler()
	{
         public void handleMessage(Message msg)
         {
        	 if(msg.what == MSG_FTP_SEND) {
        		 SendData();
        	 }
         }
	};
	/**
	 * Starts empty in onCreate and grows by ",name" per listed file, so it is either empty or
	 * begins with a comma.
	 */
	private String SendFileNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.send_result);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		findViewById(R.id.ButtonSendOk).setOnClickListener(on_click);
		SendFileNames="";
		ConnectFTP();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CloseFTP();
	}
	//--------------------------------------------------------------------------------
	// 화면 제목에 진행 메시지 추가
	//--------------------------------------------------------------------------------	
	private void AddTitle(String msg) {
		TextView tv = (TextView)findViewById(R.id.TextViewTitle);
		// Each message goes on a new line under the existing text, so the title keeps the whole
		// progress history.
		String str = tv.getText().toString() + "\n\r" + msg;
		tv.setText(str);
	}
	//--------------------------------------------------------------------------------
	// 데이터 전송
	//--------------------------------------------------------------------------------	
	private void SendData() {
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd");
		String strNow = sdfNow.format(new Date(System.currentTimeMillis()));
		// The date part matches any datetime containing today's yyyy-MM-dd text, the number must
		// start with sBuje, and only rows with judge above zero are sent.
		String str = "SELECT student_no FROM student where datetime like \"%"+strNow+"%\" and student_no like \""+GlobalValues.getInstance().sBuje+"%\" and judge > 0";
		Cursor cursor = DrivingTest2Activity.clsDatabase.SqlSelectDB(str);
		for(int i=0;i<cursor.getCount();i++) {
			SendDataFTP(cursor.getString(0));
			cursor.moveToNext();
		}		
		cursor.close();
		AddTitle("전송 완료.....");
		// A listed name adds at least two characters (the comma and one letter), so a length above
		// 1 means at least one non-jpg file was uploaded; if none was, the socket step is skipped.
		if(SendFileNames.length() > 1) SocketConnecting();
	}
	private void ConnectFTP() {
        // Network calls run on the UI thread here, so the thread policy is relaxed first.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);		
		MyFTPClient.getInstance().init();
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd");
		String strNow = sdfNow.format(new Date(System.currentTimeMillis()));
		if(MyFTPClient.getInstance().Connect(GlobalValues.getInstance().ServerIP, 21)) {
			MyFTPClient.getInstance().SettingFtp("/"+strNow);
			AddTitle("FTP 접속 성공.....");
			// Sending starts only after a successful connect; on failure nothing is uploaded and
			// only the failure line is shown.
			mSendHandler.sendEmptyMessage(MSG_FTP_SEND);
		} else {
			AddTitle("FTP 접속 실패.....");
		}
	}
	private void SendDataFTP(String no) {
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd");
		String strNow = sdfNow.format(new Date(System.currentTimeMillis()));
		// The file prefix pairs the student number with the examiner value.
		String strFile = no +"_"+GlobalValues.getInstance().sTestingAdmin;
		String Path = "/sdcard/drivingTest2/log/"+strNow+"/";
		File file = new File(Path);
		File[] childFileList = file.listFiles();
		try {
			for(File childFile : childFileList) {
			    // Every file of this student and examiner, "<student_no>_<sTestingAdmin>" then "." or
			    // "_", is uploaded. Only the non-jpg ones are listed for the server.
			    if(childFile.getName().startsWith(strFile+".") || childFile.getName().startsWith(strFile+"_")) {
			    	// The test looks for "jpg" anywhere in the name, not just at the end, yet such
			    	// files are still uploaded below.
			    	if(childFile.getName().contains("jpg") == false) {
				    	SendFileNames += ","+childFile.getName();			    
			    	}
			    	UploadFile(Path+childFile.getName());
			    }
			}
		} catch(Exception e) {
			// 로그 폴더가 없으면 전송할 파일 없음
		}
	}
	private void UploadFile(String strFullPath) {
		try {
			// An IOException is only printed, so the loop in SendDataFTP continues with the next
			// file.
			if(MyFTPClient.getInstance().FileUploadFtp(strFullPath)) {
				AddTitle(strFullPath+"전송.....");
			} else {
				AddTitle(strFullPath+"전송실패.....");				
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private void CloseFTP() {
		try {
			MyFTPClient.getInstance().closedSocket();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	//---------------------------------------------------------------------------------
	// 소켓 연결 후 전송한 파일 목록 보내기
	//---------------------------------------------------------------------------------
	private void SocketConnecting() {
		AddTitle("소켓연결시도.....");
		if(GlobalValues.getInstance().bConnectSoc) {
			SendFileList();
		} else {			
	        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy);
			// ServerPort is parsed as an int here, so a non-numeric value throws
			// NumberFormatException.
			InetSocketAddress socketAddress = new InetSocketAddress(GlobalValues.getInstance().ServerIP, Integer.parseInt(GlobalValues.getInstance().ServerPort));		
			DrivingTest2Activity.socketControl.SocketConnect(socketAddress, 2000);
			try {
				// bConnectSoc is read again only after this one-second pause.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(GlobalValues.getInstance().bConnectSoc) {
				SendFileList();				
			} else {
				RetryConnect();
			}	
		}
	}
	private void RetryConnect() {
		AddTitle("소켓연결 실패.....");		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("소켓실패");
		alertDialogBuilder.setMessage("소켓을 다시 연결하시겠습니까?");
		alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Yes drops the current socket and runs the whole connect-and-send sequence again,
				// so the dialog can come back any number of times; No just leaves the title as it
				// is.
				DrivingTest2Activity.socketControl.SocketDisConnect();
				SocketConnecting();
			}
		});
		alertDialogBuilder.setNegativeButton("No", null);
		alertDialogBuilder.show();	
	}
	private void SendFileList() {
		// With two listed files the message is "FILE,a.txt,b.txt", because each stored name
		// already starts with its comma.
		String strTemp = "FILE"+SendFileNames;
		boolean bSent = DrivingTest2Activity.socketControl.SendMessage(strTemp);
		// The socket is closed after every send, whether or not it succeeded, so each retry opens
		// a new connection.
		DrivingTest2Activity.socketControl.SocketDisConnect();
		// A failed send offers the same retry as a failed connect.
		if(bSent) AddTitle("소켓전송 완료.....");
		else RetryConnect();
	}	
}
