/*
 * Runs the settings screen. onCreate fills the server and Wi-Fi fields from the GlobalValues
 * singleton and sends every button to one click listener, which ignores rapid repeat taps and
 * dispatches by view id. Actions that change configuration or open another screen first set
 * nAdminType and then show a password dialog, whose confirm handler switches on that field.
 * Downloads and the student file import run on new threads. These threads share mFolder, mPath and
 * the load counters with the activity and report results to mSetupHandler as message codes 0 to 4.
 * CreateProgress opens a progress dialog before each thread starts, and DeleteProgress closes it
 * when the thread ends.
 */
package com.mimebex.drivingtest2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.mimebex.drivingtest2.core.IPAddressKeyListener;
import com.mimebex.drivingtest2.core.JwmCore;
import com.mimebex.drivingtest2.ftp.MyFTPClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.net.ftp.FTPFile;

public class Setup extends Activity {
	
	/**
	 * Codes stored in nAdminType tell AdminLogin's confirm handler which protected action to run
	 * once the password matches; ADMIN_BRANK is the starting value and matches no case, so
	 * confirming with it does nothing.
	 */
	static final int ADMIN_BRANK = 0;
	static final int ADMIN_ROAD  = 1;
	static final int ADMIN_CAR   = 2;
	static final int ADMIN_INIT  = 3;
	static final int ADMIN_SAVE  = 4;
	
	int nAdminType = ADMIN_BRANK;

	/**
	 * Progress state written by the voice-file download thread and read by the handler for code 4;
	 * with nLoadTotal 12 and nLoadNo 3 the text reads "[ 12 / 3 ] " followed by the file name.
	 */
	private String sLoadName  = "";
	private int nLoadTotal = 0;
	private int nLoadNo = 0;
	
	/**
	 * The one progress dialog shared by CreateProgress and DeleteProgress; it is reused while
	 * showing, so only one is on screen at a time.
	 */
	ProgressDialog dialog;
	
	//서버에 있는 파일을 다운로드할 때 넘겨야될 변수
	String mFolder;
	String mPath;
	
	//Server 관련 작업을 할 때 결과 메시지를 Thread로부터 넘겨받는 handler
	Handler mSetupHandler = new Handler()
	{
		// Message codes map to results: 0 download failure, 1 download success, 2 student file
		// missing or unreadable, 3 student import done, 4 refresh the progress text from the load
		// fields; any other code does nothing.
		public void handleMessage(Message msg)
		{
			if( msg.what == 0 )
			{
				ShowToast("불러오기 실패");
			}
			if( msg.what == 1 )
			{
				ShowToast("불러오기 성공");
			}
			if( msg.what == 2 )
			{
				ShowToast("File을 찾을수 없습니다");
			}
			if( msg.what == 3 )
			{
				ShowToast("수험생 자료풀기 성공");
			}
			if( msg.what == 4 )
			{
				CreateProgress("[ " + nLoadTotal + " / " + nLoadNo + " ] " + sLoadName + "불러오는중");
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup);	
		// Keeps the display on for as long as this activity's window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	

		//화면 설정을 Load해온다
		LoadSetup();
				
		//각 버튼에 대해서 click 이벤트를 연결한다
		ImageButton ib;
		
		ib = (ImageButton)findViewById(R.id.buttonSave);
		ib.setOnClickListener(on_click);
				
		ib = (ImageButton)findViewById(R.id.buttonFileSend);
		ib.setOnClickListener(on_click);

		ib = (ImageButton)findViewById(R.id.buttonFileRecv);
		ib.setOnClickListener(on_click);
		
		ib = (ImageButton)findViewById(R.id.buttonStudentFileLoad);
		ib.setOnClickListener(on_click);
		
		ib = (ImageButton)findViewById(R.id.buttonStudentInit);
		ib.setOnClickListener(on_click);
		
		ib = (ImageButton)findViewById(R.id.buttonBluetoothInit);
		ib.setOnClickListener(on_click);		
		
		ib = (ImageButton)findViewById(R.id.buttonRoadSet);
		ib.setOnClickListener(on_click);

		ib = (ImageButton)findViewById(R.id.buttonCarSet);
		ib.setOnClickListener(on_click);
		
		ib = (ImageButton)findViewById(R.id.buttonSetBack);
		ib.setOnClickListener(on_click);		
		
		ib = (ImageButton)findViewById(R.id.buttonFactoryInit);
		ib.setOnClickListener(on_click);
		
		EditText et = (EditText)findViewById(R.id.EditTextAddress);
		// The address field takes its key input rules from the IPAddressKeyListener singleton
		// instead of the layout's default.
		et.setKeyListener(IPAddressKeyListener.getInstance());
	}
	
	//Setup 화면에 있는 버튼에 대한 클릭이벤트
	private View.OnClickListener on_click = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			// A tap counts only if at least 500 ms have passed since the last accepted tap stored
			// in GlobalValues.lClickSec; with the last tap at 10,000 ms, a tap at 10,400 is
			// dropped and a tap at 10,500 proceeds and stores 10,500.
			if(GlobalValues.getInstance().lClickSec + 500 <= System.currentTimeMillis()) {
				GlobalValues.getInstance().lClickSec = System.currentTimeMillis();
				
				switch(v.getId()) {
				
				//저장 버튼이 눌러졌을때
				case R.id.buttonSave:
					// nAdminType must be set before AdminLogin, because the dialog reads it only
					// when the user confirms.
					nAdminType = ADMIN_SAVE;
					AdminLogin();
					break;
				
				//서버에 있는 최신파일 확인하기 button
				case R.id.buttonFileSend:
					SystemFileSend();
					break;
					
				//서버에 있는 최신파일 다운로드하기 button
				case R.id.buttonFileRecv:
					WhatRecvFile();
					break;
					
				//수험생자료 불러오기
				case R.id.buttonStudentFileLoad:
					FileStudent();
					break;
				
				//수험생자료 초기화
				case R.id.buttonStudentInit:
					StudentInit();
					break;
					
				//이전 페어링 정보를 초기화하는 function
				case R.id.buttonBluetoothInit:
					BluetoothInit();
					break;	
					
				// 공장 초기화
				case R.id.buttonFactoryInit:
					nAdminType = ADMIN_INIT;
					AdminLogin();
					break;
					
				//도로정보설정버튼 
				case R.id.buttonRoadSet:
					nAdminType = ADMIN_ROAD;
					AdminLogin();
					break;

				//차량정보 설정 button
				case R.id.buttonCarSet:
					nAdminType = ADMIN_CAR;
					AdminLogin();
					break;
				
				//back 버튼 
				case R.id.buttonSetBack:
					finish();
					break;
					
				default:
					break;
				}
			}

		}
	};
	
	//GlobalValues에 있는 세팅정보를 각 화면의 개체에 연결시키는 function
	private void LoadSetup()
	{		
		// A NullPointerException, for example from a null Wifi_SSIDTYPE, jumps to the catch, which
		// blanks all four fields and selects the third radio button, even if some fields were
		// already filled.
		try{
			//서버설정 loading
			EditText et;
			
			et = (EditText)findViewById(R.id.EditTextAddress);
			et.setText(GlobalValues.getInstance().ServerIP);
			
			et = (EditText)findViewById(R.id.EditTextPort);
			et.setText(GlobalValues.getInstance().ServerPort);
			
			//WIFI 설정 loading
			et = (EditText)findViewById(R.id.EditTextWifiName);
			et.setText(GlobalValues.getInstance().Wifi_Name);
			
			et = (EditText)findViewById(R.id.EditTextWifiPW);
			et.setText(GlobalValues.getInstance().Wifi_PWD);

			// The security type string picks the radio button: "OPEN" selects the first, "WEP" the
			// second, and any other value the third.
			if(GlobalValues.getInstance().Wifi_SSIDTYPE.equals("OPEN"))	{
				RadioButton rb = (RadioButton)findViewById(R.id.radioButton1);
				rb.setChecked(true);
			}
			else if(GlobalValues.getInstance().Wifi_SSIDTYPE.equals("WEP"))	{
				RadioButton rb = (RadioButton)findViewById(R.id.radioButton2);
				rb.setChecked(true);			
			}
			else {
				RadioButton rb = (RadioButton)findViewById(R.id.radioButton3);
				rb.setChecked(true);
			}
		}
		catch(NullPointerException e) {
			EditText et;
			
			et = (EditText)findViewById(R.id.EditTextAddress);
			et.setText("");
			
			et = (EditText)findViewById(R.id.EditTextPort);
			et.setText("");
			
			et = (EditText)findViewById(R.id.EditTextWifiName);
			et.setText("");
			
			et = (EditText)findViewById(R.id.EditTextWifiPW);
			et.setText("");

			RadioButton rb;

			rb = (RadioButton)findViewById(R.id.radioButton3);
			rb.setChecked(true);
		}
	}
	
	//[수험생자료 초기화] Button이 눌러졌을 시 해야 될 작업	
	protected void StudentInit()
	{
		//팝업창이 나온다
		new AlertDialog.Builder(this)
		.setTitle("초기화")
		.setMessage("수험생 자료를 초기화 하시겠습니까?")
		.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {						
						//[수험생관련 정보를 지우는 작업]
						//1. Database의 student table 
						//2. Database의 gamjeom table 
						//3. 로그파일(log)
						DrivingTest2Activity.clsDatabase.DropStudent();
						// Both student tables are dropped before the log directory is removed, and
						// the event is then recorded with WriteSystemFile.
						DrivingTest2Activity.clsDatabase.DropGamjeom();
		
						DelFile("/sdcard/drivingTest2/log");
						JwmCore.getInstance().WriteSystemFile("SYSTEM,StudentInit");
					}
				})
			.setNegativeButton("No",
				new DialogInterface.OnClickListener() 
			 {
			     public void onClick(DialogInterface dialog, int which)
			     {
			    	 
			     }
			 })
			.show();
		}
	
	//[시스템 파일 확인하기] button이 눌러졌을때 해야될 작업(아직 구현되지 않았다는 안내만 보여준다)
	protected void SystemFileSend()
	{
		Toast.makeText(Setup.this, "[작업중] 현재 공사중입니다.", Toast.LENGTH_SHORT).show();
	}

	//[ Wifi/System 파일 다운로드하기 ] button이 눌러졌을 때 팝업창이 나와야 된다.
	private void WhatRecvFile()
	{		
		// The item order matters: indexes 0 and 1 go to SystemFileRecv on the main server, and
		// indexes 2 to 4 go to ServerFileRecv on the voice server with retries.
		CharSequence[] items={
            "경로이미지",
            "설정파일",
            "한글음성",
            "영어음성",
            "중국어음성"};

		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("수신종류를 선택하세요").setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int index) {
				switch(index) {
				//경로이미지를 선택했을 경우
				case 0:
					SystemFileRecv("System/img","/sdcard/drivingTest2/img/");
					break;
				//설정파일을 선택했을 경우
				case 1:
					SystemFileRecv("System/ms","/sdcard/drivingTest2/ms/");
					break;
				//한글음성을 선택했을 경우
				case 2:
					ServerFileRecv("_Ver2Wav/kor", "/sdcard/drivingTest2/wav/kor/");
					break;
				//영어음성을 선택했을 경우
				case 3:
					ServerFileRecv("_Ver2Wav/eng", "/sdcard/drivingTest2/wav/eng/");
					break;
				//중국어음성을 선택했을 경우
				case 4:
					ServerFileRecv("_Ver2Wav/chn", "/sdcard/drivingTest2/wav/chn/");
					break;
					}
				}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		
	}
	//Progress 띄워주기
	private void CreateProgress(String _str)
	{
		// The passed text is used only when a dialog is already showing; a new dialog opens with a
		// fixed title and message and no progress bar value.
		if(dialog != null && dialog.isShowing())
		{
			dialog.setMessage(_str);
		}
		else
		{
			dialog = ProgressDialog.show(Setup.this
					, "불러오는중"
					, "잠시기다려주세요"
					, true
					);
		}
	}
	//Progress 삭제하기
	private void DeleteProgress()
	{
		// Expects CreateProgress to have run first, since dialog would otherwise be null.
		dialog.dismiss();
	}
	//음성파일을 FTP 서버에서 다운로드하기 (실패한 파일은 3번까지 다시 받는다)
	protected void ServerFileRecv(String _folder,String _path)
	{
		// The remote folder and local target are kept in fields so the worker thread can read
		// them.
		mFolder = _folder;
		mPath = _path;
		
    	// Counters are reset per run; nLoadTotal is set only once the file listing arrives.
    	sLoadName  = "";
    	nLoadNo = 0;

		CreateProgress("");
		
		new Thread( new Runnable() {
			
			@Override
			public void run() {

				//지정된 폴더의 파일목록을 가져온다
				MyFTPClient.getInstance().init();
		        
				if(MyFTPClient.getInstance().ConnectWav(GlobalValues.getInstance().WavServerIP, 21))
		        {
					// The folder gets a leading slash, so "_Ver2Wav/kor" becomes "/_Ver2Wav/kor".
					MyFTPClient.getInstance().SettingFtp("/"+mFolder);
			        FTPFile[] f = MyFTPClient.getInstance().GetFiles();
			        
			        // A null listing sends no result message; the thread only closes the socket
			        // and dismisses the progress dialog.
			        if(f != null)
			        {
			        	nLoadTotal = f.length;
			        	int nTry = 0;
			        	boolean bFail = false;
			        	
			        	for (int i = 0; i < f.length; i++)
			        	{
			        		nLoadNo = i + 1;
			        		FTPFile file = f[i];
			        		sLoadName = file.getName();
			        		mSetupHandler.sendEmptyMessage(4);
			        		
			        		if(MyFTPClient.getInstance().FileDownloadFtp(file.getName(), mPath) == false)
							{
								Log.d("jwm", "retry "+ file.getName());
								 
								// On a failure, nTry rises and i-- makes the loop retry the same
								// file. That allows three retries, four attempts in all. On the
								// fourth failure bFail is set and nTry goes back to 0, so the next
								// file starts fresh. A success also resets nTry.
								if(++nTry <= 3)
								{
									i--;
									continue;
								}
								bFail = true;
							}	
			        		nTry = 0;
			        	}
			        	// Code 1 is sent only if every file eventually downloaded.
			        	mSetupHandler.sendEmptyMessage(bFail ? 0 : 1);
			        }
			        //socket을 끊는다
			        try {
						MyFTPClient.getInstance().closedSocket();
					} catch (IOException e) {
						e.printStackTrace();
					}
		        }
		        else
		        	mSetupHandler.sendEmptyMessage(0);
				
				DeleteProgress();
			}
		}).start();
	}
	
	//System file을 다운로드하는 function
	protected void SystemFileRecv(String _folder,String _path)
	{
		mFolder = _folder;
		mPath = _path;
		
		CreateProgress("");
		
		new Thread( new Runnable() {
			
			@Override
			public void run() {

				//지정된 폴더의 파일목록을 가져온다
				MyFTPClient.getInstance().init();
		        
				// Unlike the voice download, this one uses Connect with ServerIP and never
				// retries; one failed file marks the whole batch failed, but the remaining files
				// are still attempted.
				if(MyFTPClient.getInstance().Connect(GlobalValues.getInstance().ServerIP, 21))
		        {
					MyFTPClient.getInstance().SettingFtp("/"+mFolder);
			        FTPFile[] f = MyFTPClient.getInstance().GetFiles();
			        
			        if(f != null)
			        {
			        	boolean bFail = false;
				    	for(int i = 0;i < f.length;i++)
				    	{
				    		FTPFile file = f[i];
				    		Log.d("jwm", file.getName());
				    		if(MyFTPClient.getInstance().FileDownloadFtp(file.getName(), mPath) == false)
				    			bFail = true;
				    	}
				    	mSetupHandler.sendEmptyMessage(bFail ? 0 : 1);
			        }
			        //socket을 끊는다
			        try {
						MyFTPClient.getInstance().closedSocket();
					} catch (IOException e) {
						e.printStackTrace();
					}
		        }
		        else
		        	mSetupHandler.sendEmptyMessage(0);
				
				DeleteProgress();
			}
		}).start();
	}

	//수험생자료 불러오기 (오늘 날짜의 txt 파일을 읽어 각 줄을 socketControl로 넘긴다)
	protected void FileStudent()
	{
		CreateProgress("");
		
		new Thread( new Runnable() {
			
			@Override
			public void run() {
				// The file name is today's date as eight digits, year then month then day, in the
				// device's default time zone.
				SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd");
				String strNow = sdfNow.format(new Date(System.currentTimeMillis()));
				String strFileName= "/sdcard/drivingTest2/ms/" + strNow + ".txt";
				try
				{
			 		// The file is decoded as MS949, and each line goes unchanged to
			 		// socketControl.ReadSocket in file order until readLine returns null.
			 		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(strFileName)), "MS949"));
			 		
			 		while(true)
			 		{
			 			String strLine = br.readLine();
						
			 			if(strLine == null)
			 				break;

				 		DrivingTest2Activity.socketControl.ReadSocket(strLine);
			 		}

			 		br.close();
			 		
			 		mSetupHandler.sendEmptyMessage(3);
				}
				catch(FileNotFoundException e)
				{
					// A missing file and any other read error both report code 2.
					mSetupHandler.sendEmptyMessage(2);
				}
				catch(IOException e)
				{
					mSetupHandler.sendEmptyMessage(2);
				}

				DeleteProgress();
			}
		}).start();
	}
	
	//공장초기화 결과를 Toast로 보여준다
	private void FactoryInitResult(String msg)
	{
		Toast.makeText(Setup.this, msg, Toast.LENGTH_SHORT).show();
	}
	
	//관리자 암호 확인 후 버튼에 따라 화면전환, 공장초기화 또는 설정저장을 하는 function
	private void AdminLogin()
	{
		LayoutInflater inflater =(LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.admin_mode, (ViewGroup) findViewById(R.id.EditAdmin));
		
		AlertDialog.Builder aDialog= new AlertDialog.Builder(Setup.this);
		aDialog.setTitle("관리자 암호를 넣으세요");
		aDialog.setView(layout);
		
		aDialog.setPositiveButton("확인", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				EditText et = (EditText)layout.findViewById(R.id.EditAdmin);
				// The entered text must equal a fixed string; on a mismatch the dialog just
				// closes, with no message and no action.
				if( !et.getText().toString().equals("0957") )
				{
					return;
				}
				
				switch(nAdminType)
				{
				//도로정보설정화면으로 전환한다
				case ADMIN_ROAD:
					Intent intent = new Intent(Setup.this, RoadSetup.class);
					startActivity(intent);
					break;
					
				//차량정보설정 화면으로 전환한다
				case ADMIN_CAR:
					 Intent intent2 = new Intent(Setup.this, CarSetup.class);
					 startActivity(intent2);
					break;
					
				case ADMIN_INIT:
					FactoryInit();
					break;
				
				case ADMIN_SAVE:
					SetupSave();
					break;
				default:
					break;
				}
			}
		});
		aDialog.setNegativeButton("취소",null).show();
	}
	
	//공장초기화 button을 클릭했을 시 시작하는 function
	protected void FactoryInit()
	{		
		//student, car, setup, road, gamjeom table을 정리한다
		DrivingTest2Activity.clsDatabase.DropStudent();
		// Unlike StudentInit, this also clears the car, setup and road tables; it all runs
		// synchronously on the UI thread before the toast.
		DrivingTest2Activity.clsDatabase.DropCar();
		DrivingTest2Activity.clsDatabase.DropSetup();
		DrivingTest2Activity.clsDatabase.DropRoad();
		DrivingTest2Activity.clsDatabase.DropGamjeom();
		
		DelFile("/sdcard/drivingTest2/log");
		JwmCore.getInstance().WriteSystemFile("SYSTEM,FactoryInit");
		
		FactoryInitResult("공장초기화 완료");
	}
	
	//이전 페어링 정보를 리셋시키는 기능을 하는 function
	protected void BluetoothInit()
	{
		//현재 차량의 블루투스 정보(car_blue_no)를 초기화시킨다
		String car_blue_no = "";
		ContentValues values = new ContentValues(); 
		int nId = 0;
		
		// Runs only when a car number is set: it looks up that car's id and writes an empty
		// car_blue_no; with no car number nothing changes and no toast appears.
		if(GlobalValues.getInstance().sCarNo.isEmpty() == false)
		{
			nId = DrivingTest2Activity.clsDatabase.CarGetId(GlobalValues.getInstance().sCarNo);
			values.put("car_blue_no", car_blue_no); 
			DrivingTest2Activity.clsDatabase.CarUpdate(values, nId);
			
			Toast.makeText(Setup.this, "블루투스 리셋 완료", Toast.LENGTH_SHORT).show();
		}
	}
	
	//가지고 있는 Directory의 File을 지워주는 함수
	private void DelFile(String Path)
	{
		File file = new File(Path);
		// listFiles returns null when the path is missing or not a directory; the for-each then
		// throws, and the empty catch swallows it, so a missing directory is ignored. Children are
		// deleted depth-first so each directory is empty before its own delete.
		File[] childFileList = file.listFiles();
	
		try
		{
			for(File childFile : childFileList)
			{
				if(childFile.isDirectory()) {
					DelFile(childFile.getAbsolutePath());
				} else {
					childFile.delete();
				}
			}
	
			file.delete();
		}
		catch(Exception e)
		{
			
		}
	}
	
	//저장하기를 눌렀을때 세팅값을 저장하는 function
	protected void SetupSave()
	{
		// Builds the setup row from the current field text.
		ContentValues values = new ContentValues(); 
				
		values.put("ip", ((EditText)findViewById(R.id.EditTextAddress)).getText().toString());
		values.put("port", ((EditText)findViewById(R.id.EditTextPort)).getText().toString());
		values.put("wifi_name", ((EditText)findViewById(R.id.EditTextWifiName)).getText().toString());
		values.put("wifi_pw", ((EditText)findViewById(R.id.EditTextWifiPW)).getText().toString());
		
		RadioGroup rg = (RadioGroup)findViewById(R.id.radioGroup);
		// wifi_type stores the checked radio button's label text; this relies on one button being
		// checked, which LoadSetup always ensures.
		values.put("wifi_type", ((RadioButton)findViewById(rg.getCheckedRadioButtonId())).getText().toString());
		values.put("car_no", GlobalValues.getInstance().sCarNo);
		
		// The new values are written to the database only; GlobalValues is not updated here before
		// the screen closes.
		DrivingTest2Activity.clsDatabase.SetupInput(values);
		
		finish();
	}
	
	//Toast Show 함수
	public void ShowToast(String _msg)
	{
		// Any exception from showing the toast is swallowed, so a failed toast cannot crash the
		// handler.
		try
		{
			Toast.makeText( Setup.this, _msg, Toast.LENGTH_SHORT).show();
		}
		catch(Exception e)
		{
		}
		
	}
}
