/*
 * Runs the main menu of a driving-test app. It loads the setup and car rows from the SQLite helper
 * into the GlobalValues singleton, asks for a login, and sends each button tap to the test,
 * practice, setup, car-change or sensor screen. Bluetooth link events reach mHandler from
 * BluetoothService, and so do the student-count replies from SocketControl and the version number
 * from ThreadURL. When the link comes up, mHandler writes four-byte commands back to the IO
 * controller. A JwmThread started on each resume ticks mMainHandler to redraw the Bluetooth
 * button. The phone's GPS fills latitude, longitude and speed only while nConnectGPS is zero or
 * less, and GGA sentences set bConnectInnerGPS.
 */
package com.mimebex.drivingtest2;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.location.OnNmeaMessageListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mimebex.drivingtest2.Progress.JwmProgress;
import com.mimebex.drivingtest2.core.ExceptionHandler;
import com.mimebex.drivingtest2.core.JwmCore;
import com.mimebex.drivingtest2.database.SQLDatabase;
import com.mimebex.drivingtest2.ftp.WifiThread;
import com.mimebex.drivingtest2.info.ThreadURL;
import com.mimebex.drivingtest2.info.UpdateInfo;
import com.mimebex.drivingtest2.sound.SoundMedia;
import com.mimebex.drivingtest2.thread.JwmThread;

import java.io.File;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DrivingTest2Activity extends Activity {
	//블루투스 관련 변수
    // Message types sent from the BluetoothService Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    /**
     * These are the msg.what codes mHandler switches on. STATE_CHANGE, DEVICE_NAME, TOAST, RESEND,
     * SOCKET and INFO are handled, and READ and WRITE are ignored.
     */
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;    
    public static final int MESSAGE_RESEND = 6;
    public static final int MESSAGE_SOCKET = 7;    
    public static final int MESSAGE_INFO = 10;
    
    // Key names received from the BluetoothService Handler
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
    
    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;    
    /**
     * REQUEST_LOGIN and the connect-device code above are the request codes onActivityResult
     * switches on.
     */
    private static final int REQUEST_LOGIN = 2;    
    private static final int REQUEST_VERSION = 3;    
    
    /**
     * These are static so other classes and the handlers can reach them through the class name.
     * onCreate replaces all four each time this activity is created, and mHandler writes car rows
     * through clsDatabase.
     */
    public static BluetoothService mBluetoothService= null;
    public static BluetoothAdapter mBluetoothAdapter = null;
    public static SQLDatabase 	clsDatabase = null;
    public static SocketControl 	socketControl = null;
    WifiThread wifiThread;
    /**
     * onResume replaces mainThread each time, so it always refers to the thread started by the
     * latest resume.
     */
    JwmThread mainThread;
    JwmProgress bluetoothProgress = null;
	JwmProgress recvProgress = null; 
	Animation anim_dialog = null;
	
	Animation anim_button = null;
	Animation translate = null;
	/**
	 * This code is sent to mMainHandler, not mHandler, because mHandler uses the value 1 for
	 * MESSAGE_STATE_CHANGE.
	 */
	static final int SOCKET_NOT_CONNECTED = 1;	
	WatchIconView wiv;
	
	/**
	 * lm holds the system location service. It is filled in onCreate and reassigned in
	 * StartGetLocation, and onDestroy uses it to remove both listeners.
	 */
	LocationManager lm = null;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.main);
	        // Keeps the display on for as long as this window is showing.
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        
	        clsDatabase = new SQLDatabase(this);
	        // SocketControl gets mHandler so that its MESSAGE_SOCKET results land in the handler
	        // below. It is started here and runs until onDestroy clears bRun.
	        socketControl = new SocketControl(mHandler);
	        socketControl.start();
	        
	     // Initialize the BluetoothService to perform bluetooth connections        
	        mBluetoothService = new BluetoothService(this, mHandler);
	        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	        
	        // From here on, an uncaught exception on any thread that has no handler of its own
	        // goes to ExceptionHandler.
	        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
	        
	        anim_button = AnimationUtils.loadAnimation(this, R.anim.button_alpha);
	        translate	= AnimationUtils.loadAnimation(this, R.anim.button_translate);
	        anim_dialog	= AnimationUtils.loadAnimation(this, R.anim.translate);
	        
	       
	       // Every button shares on_click, which tells them apart by view id.
	       Button bt;
	       bt = (Button)findViewById(R.id.ButtonMainBluetooth);
	 		  bt.setOnClickListener(on_click);
	 		  
	 		  bt = (Button)findViewById(R.id.ButtonMainTest);
	 		  bt.setOnClickListener(on_click);
	 		 
	 		  bt = (Button)findViewById(R.id.ButtonMainExam);
	 		  bt.setOnClickListener(on_click);
	 		  
	 		  bt = (Button)findViewById(R.id.ButtonMainRecv);
	 		  bt.setOnClickListener(on_click);
	 		  
	 		  
	 		  bt = (Button)findViewById(R.id.ButtonMainSetup);
	 		  bt.setOnClickListener(on_click);
	 		  
	 		  bt = (Button)findViewById(R.id.ButtonMainSelectCar);
	 		  bt.setOnClickListener(on_click);
	 		  
	 		  bt = (Button)findViewById(R.id.ButtonArlim);
	 		  bt.setOnClickListener(on_click);
	 		  
	 		  bt = (Button)findViewById(R.id.ButtonArlimClose);
	 		  bt.setOnClickListener(on_click);
	 		 
	 		  bt = (Button)findViewById(R.id.ButtonUpdate);
	 		  bt.setOnClickListener(on_click);
	 		  
	 		  bt = (Button)findViewById(R.id.ButtonMainLogout);
	 		  bt.setOnClickListener(on_click);
	 		  
	 		 wiv = (WatchIconView)findViewById(R.id.watchView);
	 		 
	 		 bluetoothProgress = new JwmProgress(DrivingTest2Activity.this);
	 		 recvProgress = new  JwmProgress(DrivingTest2Activity.this);
	 		 wifiThread = new WifiThread(DrivingTest2Activity.this);
	 		 wifiThread.start();
	 		 // These flags live in GlobalValues for other parts of the app: Wi-Fi search is
	 		 // switched on and the voice language starts as KOR.
	 		 GlobalValues.getInstance().bSearchWifi = true;
	 		GlobalValues.getInstance().KindSound = "KOR";
	 		
	 		// Starts with the info panel visible and the notice panel hidden.
	 		TabShow(R.id.infoLayout);	
	 		JwmCore.getInstance().WriteSystemFile("SYSTEM,run DrivingTest");
	 		
	 		
	 		if(lm == null){
	 			lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	 		}
	 		
	 		if(lm != null){
	 			// Asks for GPS fixes at a minimum interval of 2 ms and a minimum move of 3 m,
	 			// delivered to mLocationListener.
	 			lm.requestLocationUpdates (LocationManager.GPS_PROVIDER ,2L ,3.0F , mLocationListener);
	 		}
	 		
	 		// The login screen opens only when no admin is stored. If the user cancels it,
	 		// onActivityResult ends the process.
	 		PopupLogin();
	 		ShowAppVersion();
	 		// 버전 확인 페이지를 한 번 읽는다 (MESSAGE_INFO 로 돌아온다)
	 		if(!GlobalValues.getInstance().VersionURL.isEmpty())
	 			new ThreadURL(mHandler, GlobalValues.getInstance().VersionURL).start();
	 	}

	 /**
	  * Returns the manifest versionName, or an empty string if the package lookup fails.
	  */
	 private String  GetAppVersion(){
			String mResult = "";
			try {
				  PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);		
				  mResult = pi.versionName;
			} catch( PackageManager.NameNotFoundException e ) {

			}
			return mResult;
	 }
	    
	 /**
	  * Returns the manifest versionCode, or -1 if the lookup fails. With -1, ShowInfo treats any
	  * version number of 0 or more as newer.
	  */
	 private int GetAppVersionCode(){
			int mResult = -1;
			try {
				  PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);		
				  mResult = pi.versionCode;
			} catch( PackageManager.NameNotFoundException e ) {

			}
			return mResult;
	 }
		
	 
	 
	 /**
		 * 파일이 있는 디렉토리 확인 
		 */
	public void CreateDirectory()
	{
		// 디렉토리 생성
		SimpleDateFormat	sdfNow = new SimpleDateFormat("yyyyMMdd");
		// Each day gets its own log folder named with yyyyMMdd digits. mkdirs also creates the
		// missing parents, so the first call creates the drivingTest2 root.
		String systime = sdfNow.format(new Date(System.currentTimeMillis()));
		
		String str = "/sdcard/drivingTest2/log/"+systime;
		File path = new File(str);
		if(!path.isDirectory()){
			path.mkdirs();
		}
		
		// MS 유무 체크
		path = new File("/sdcard/drivingTest2/ms");
		if(!path.isDirectory()){
			path.mkdirs();
		}
		
		// 화면 이미지 유무 체크
		path = new File("/sdcard/drivingTest2/img");
		if(!path.isDirectory()){
			path.mkdirs();
		}
		
		// 사운드 유무 체크
		path = new File("/sdcard/drivingTest2/wav");
		if(!path.isDirectory()){
			path.mkdirs();
		}	
		
		// 한국음성 유무 체크
		path = new File("/sdcard/drivingTest2/wav/kor");
		if(!path.isDirectory()){
			path.mkdirs();
		}
		
		// 영어음성 유무 체크
		path = new File("/sdcard/drivingTest2/wav/eng");
		if(!path.isDirectory()){
			path.mkdirs();
		}
		
		// 중국음성 유무 체크
		path = new File("/sdcard/drivingTest2/wav/chn");
		if(!path.isDirectory()){
			path.mkdirs();
		}
				
		// 테이블 Data Delete
		clsDatabase.DelOldStudents();
	}
    
	// 실행 버전 Display
	private void ShowAppVersion(){
		TextView tvVer = (TextView)findViewById(R.id.TextViewMainVersion);
		tvVer.setText(GetAppVersion());
	}
	
	// 버전업데이트 확인
	private void VersionControl(boolean _isUpdate){
		// Shows the update button, which sends the user to the store page. No code in this class
		// hides it again.
		Button btUpdate = (Button)findViewById(R.id.ButtonUpdate);
		btUpdate.setVisibility(View.VISIBLE);		
	}
	
	private void EnableBluetooth(){
		// 블루투스 enable
		if (!mBluetoothAdapter.isEnabled()) {
		     // If the adapter is off, the system dialog asks the user to turn Bluetooth on.
		     // startActivity is used, so no result comes back here.
		     Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		     startActivity(enableBtIntent);
		}
	}
	
	@Override
	protected void onResume() {
	        super.onResume();
	       
	        // These steps run on every resume. CreateDirectory also deletes the student and deduction
	        // rows three or more days old. LoadSetup must precede LoadCarInfo,
	        // which looks up the car by the sCarNo that LoadSetup reads.
	        wiv.StartThread();
	        
	        // 폴더 생성
	        CreateDirectory();
	        
	        // 설정정보 불러오기
	        LoadSetup();
	        
	        // 자동차 정보 불러오기
	        LoadCarInfo();
	        
	        // 화면 정보 표시
	        DisplayUI();
	        
	        EnableBluetooth();
	        
	        // A new JwmThread with interval 500 is created on each resume. onPause calls
	        // SetState(THREAD_DONE) on the current one.
	        mainThread = new JwmThread(mMainHandler, 500);
			mainThread.start();
	  }
	
	@Override
	protected void onPause() {
	        super.onPause();
	     
	        // Stops the watch view's thread and ends the JwmThread that this pause's matching
	        // resume started.
	        wiv.StopThread();
	        mainThread.SetState(JwmThread.THREAD_DONE);
	   }
	
	@Override
	protected void onStop() {
	        super.onStop();
	        
	        
	    }
	
	@Override
	protected void onDestroy() {
	        super.onDestroy();
	        // the socket thread's loop runs while bRun; it ends with this screen
	        socketControl.bRun = false;
	        // Closes the server socket so the loop ends without a connection left open.
	        socketControl.SocketDisConnect();
	        
	        // Wi-Fi teardown sits in its own try block, so any exception here is ignored and the
	        // location and database cleanup below still runs.
	        try{
	        	wifiThread.StopThread();
	        	wifiThread.WifiUnregisterReceiver();
	        	wifiThread.stop();
	        }catch(Exception e){
	        	
	        }
	        
	        if(lm != null){
	        	lm.removeUpdates(mLocationListener); 
	        	// Removes both the GPS updates and the NMEA listener that StartGetLocation added.
	        	StopGetLocation();
	       }
	        
	        if(clsDatabase != null){
	        	clsDatabase.CloseDB();
	        }
	}
	
	private void LoadCarInfo(){
		// Without a car number there is nothing to look up, so the car fields keep their earlier
		// values.
		if(!GlobalValues.getInstance().sCarNo.isEmpty()){
			Cursor c = clsDatabase.CarInfo(GlobalValues.getInstance().sCarNo);
			 // Columns 2 to 5 of the car row hold type, rpm, encoder and Bluetooth number. If no
			 // row matches, GlobalValues is left unchanged.
			 if(c.getCount() > 0){
				 GlobalValues.getInstance().sCarType = c.getString(2);
				 GlobalValues.getInstance().sCarRpm = c.getString(3);
				 GlobalValues.getInstance().sCarEncoder = c.getString(4);
				 GlobalValues.getInstance().sCarBluetoothNo = c.getString(5);
			 }
			 c.close();
		}
	}
	private void LoadSetup(){		
		String sql = "select * from setup";
		 // Setup columns 1 to 6 are server IP, port, Wi-Fi name, Wi-Fi password, SSID type and car
		 // number.
		 Cursor c = clsDatabase.SqlSelectDB(sql);
		 if(c.getCount() > 0){
			 // Every row overwrites the same fields, so the values from the last row the cursor
			 // reaches are the ones that stay.
			 for(int i=0; i<c.getCount(); i++){
				 GlobalValues.getInstance().ServerIP = c.getString(1);				
				 GlobalValues.getInstance().ServerPort = c.getString(2);
				 GlobalValues.getInstance().Wifi_Name = c.getString(3);
				 GlobalValues.getInstance().Wifi_PWD = c.getString(4);
				 GlobalValues.getInstance().Wifi_SSIDTYPE = c.getString(5);
				 GlobalValues.getInstance().sCarNo = c.getString(6);
				 c.moveToNext();
			 }
		 }
		 c.close();
	}
	
	// 화면 정보 표시 : 채점위원, 면허종류, 차량번호
	private void DisplayUI() {
		TextView tv = (TextView)findViewById(R.id.titleJudge);
		tv.setText(GlobalValues.getInstance().sTestingAdminName);

		tv = (TextView)findViewById(R.id.titleType);
		// Type "1" and type "2" get their own labels. Any other value, including an empty string,
		// shows the third label.
		if (GlobalValues.getInstance().sCarType.equals("1"))
			tv.setText("1종보통");
		else if (GlobalValues.getInstance().sCarType.equals("2"))
			tv.setText("2종수동");
		else
			tv.setText("2종자동");

		tv = (TextView)findViewById(R.id.titleCar);
		tv.setText(GlobalValues.getInstance().sCarNo);
	}

	private void PopupLogin() {
		
		// An empty sTestingAdmin means nobody is logged in. LogOut clears it for that reason
		// before calling this.
		if(GlobalValues.getInstance().sTestingAdmin.isEmpty())
		{
			Intent i = new Intent(this, Login.class);			
			startActivityForResult(i, REQUEST_LOGIN);		
		}
	}
		
	private void TabShow(int id){
    RelativeLayout dialogLayout = (RelativeLayout)findViewById(R.id.dialogLayout);
	 RelativeLayout infoLayout = (RelativeLayout)findViewById(R.id.infoLayout);  
	 
	 // Hides both panels first, then shows the requested one. Any id other than dialogLayout falls
	 // back to the info panel.
	 dialogLayout.setVisibility(View.GONE);
	 infoLayout.setVisibility(View.GONE);
	 	 
	 if(id == R.id.dialogLayout)
		 dialogLayout.setVisibility(View.VISIBLE);
	 else
		 infoLayout.setVisibility(View.VISIBLE);
	 
	 
    }
	
	
	 private View.OnClickListener on_click = new View.OnClickListener() {

			// Taps closer than 500 ms to the last accepted tap are dropped. For example, a tap at
			// 1000 ms is stamped, and a tap at 1400 ms returns because 1000+500 > 1400.
			public void onClick(View v) {
				
				// 연속 클릭 방지 (500ms)
				if(GlobalValues.getInstance().lClickSec+500 > System.currentTimeMillis())
				{
					return;
				}
				
				// The time is stamped before any action runs, so the window counts from the
				// accepted tap.
				GlobalValues.getInstance().lClickSec = System.currentTimeMillis();
				
				// The Bluetooth button slides using translate, and every other button fades using
				// anim_button.
				if(v.getId() !=R.id.ButtonMainBluetooth)
				{
					v.startAnimation(anim_button);
				}else{
					v.startAnimation(translate);
				}
				
				switch(v.getId())
				{
				case R.id.ButtonMainSetup:
					 Intent i = new Intent(DrivingTest2Activity.this, Setup.class);							// 설정 입력화면
					 startActivity(i);
						
					 break;					
				case R.id.ButtonMainTest:					     // 시험시작 코드
					 // The checks short-circuit, so RoadCheck's dialog can appear only after the
					 // settings pass. sBuje "01" marks a test, and RecvData later sends sBuje to
					 // the server.
					 if(SettingCheck() && RoadCheck() && IdCheck()){
						Intent i2 = new Intent(DrivingTest2Activity.this, DrivingTest.class);					
						GlobalValues.getInstance().sBuje = "01";
						i2.putExtra("testMode", "Test");						 	
						startActivity(i2);
					 }
					 break;
				case R.id.ButtonMainExam:					     // 연습   					
	    			 // Practice skips RoadCheck and sets sBuje to "00", so it can start with no
	    			 // route rows.
	    			 if(SettingCheck() && IdCheck()){
						Intent i3 = new Intent(DrivingTest2Activity.this, DrivingTest.class);
						GlobalValues.getInstance().sBuje = "00";
						i3.putExtra("testMode", "Exercise");
						startActivity(i3);
					 }
					 break;					
				case R.id.ButtonMainBluetooth:
					// Once the link is up, the button opens the sensor popup instead of connecting
					// again.
					if(GlobalValues.getInstance().bConnectBluetooth)
					{
						Intent i4 = new Intent(DrivingTest2Activity.this, PopupSensor.class);
						startActivity(i4);
							
					}else{
						BlueToothConnecting();
					}
					
					break;
					
				case R.id.ButtonMainRecv: 	// 수신버튼
					// The server address comes from setup, so nothing is sent until SettingCheck
					// passes.
					if(SettingCheck())
						SocketConnecting();
					break;
					
				case R.id.ButtonMainSelectCar: 							// 자동차 선택 버튼
		    			 Intent i5 = new Intent(DrivingTest2Activity.this, CarChange.class);			
						 startActivity(i5);
						 break;	
							
				case R.id.ButtonArlim: 							// 알림 버튼
						// The notice list is filled before the panel slides in, so it never shows
						// stale entries.
						ShowUpdateInfo();
						RelativeLayout dialogLayout = (RelativeLayout)findViewById(R.id.dialogLayout);
						dialogLayout.startAnimation(anim_dialog);
						TabShow(R.id.dialogLayout);
						break;
						
				case R.id.ButtonArlimClose:
						TabShow(R.id.infoLayout);
						break;	
						
				case R.id.ButtonUpdate:
					
					// Opens the store details page for this package through an ACTION_VIEW intent,
					// then goes back to the info panel.
					Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse("market://details?id=com.mimebex.drivingtest2"));
					DrivingTest2Activity.this.startActivity(intent);
					TabShow(R.id.infoLayout);
					break;	
					
				case R.id.ButtonMainLogout:
					// The logout line is written before the confirmation dialog, so it stays in
					// the log even if the user answers No.
					JwmCore.getInstance().WriteSystemFile("SYSTEM,"+GlobalValues.getInstance().sTestingAdmin+" logout");
					LogOut();
					break;					
				}
			}// end of onClick       

	 };
	 
	 /**
	  * Binds UpdateInfo's version notes to the list each time the notice button is tapped.
	  */
	 private void ShowUpdateInfo(){
		 ArrayAdapter<String> adapter =  
				 new ArrayAdapter<String>(this, R.layout.simple_update_list, UpdateInfo.getInstance().GetVerInfo());
		 
	     ListView lv = (ListView)findViewById(R.id.updateList);

	    lv.setAdapter(adapter); 
	 }
	 
	 /**
	  * Runs on each THREAD_RETURN tick and picks the connected or disconnected image from
	  * bConnectBluetooth.
	  */
	 private void WatchTitleIcon(){
		 
		 Button bt = (Button)findViewById(R.id.ButtonMainBluetooth);
		 if(GlobalValues.getInstance().bConnectBluetooth)
			  bt.setBackgroundResource(R.drawable.bn_bluecon);
		  else
			  bt.setBackgroundResource(R.drawable.bn_bluediscon);
		 
	 }
	 
	 /**
	  * Built with the no-argument constructor on the main thread, so its messages run on the UI
	  * looper. StartGetLocation passes it as the NMEA callback handler, so NMEA callbacks run
	  * there too.
	  */
	 Handler mMainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// JwmThread's message refreshes the Bluetooth button image.
				case JwmThread.THREAD_RETURN:
					WatchTitleIcon();
					break;
					
				case SOCKET_NOT_CONNECTED:
					SocketNotConnectedMsg();
					break;
					
				default:
					break;
				}	
			}
	 };
	    
	    
	protected void LogOut(){
			
		   	 new AlertDialog.Builder(DrivingTest2Activity.this)
		             .setTitle("로그아웃")
		             .setMessage(" 로그아웃 하시겠습니까?")
		             .setPositiveButton("Yes",
		                  new DialogInterface.OnClickListener(){
		                       public void onClick(DialogInterface dialog, int whichButton){
		                    	   // Clearing the admin is what makes PopupLogin open the login
		                    	   // screen again.
		                    	   GlobalValues.getInstance().sTestingAdmin = "";
		                    	   
		                    	   PopupLogin();
		                       }
		             }).setNegativeButton("No",
				 //if no do nothing
		                 new DialogInterface.OnClickListener(){
		                       public void onClick(DialogInterface dialog, int whichButton){
		               }
		             }).show();
	
	}
	    
	 private void SocketConnecting(){
		 // With a socket already up, the request goes out at once and no progress dialog is shown.
		 if(GlobalValues.getInstance().bConnectSoc){
			 RecvData();
		 }else{			 
			 recvProgress.ShowProgress("서버와 연결중입니다");
			 
			 StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			 // This relaxes the thread policy for the calling thread, so network calls made from
			 // this click handler on the UI thread are not rejected.
			 StrictMode.setThreadPolicy(policy); 
			 // SettingCheck only checks ServerIP: an empty, non-numeric or out-of-range port
			 // connects nothing, and the failure dialog below follows.
			 try {
				 // NumberFormatException from parseInt and the port range check in
				 // InetSocketAddress both extend IllegalArgumentException, so this catch covers
				 // both.
				 InetSocketAddress socketAddress = new InetSocketAddress(GlobalValues.getInstance().ServerIP, Integer.parseInt(GlobalValues.getInstance().ServerPort)); 
				 socketControl.SocketConnect(socketAddress, 2000);		 			
			 } catch (IllegalArgumentException e) {
			 }
			 
			 try {
				 // Waits one second before reading bConnectSoc, which decides the outcome. The
				 // progress dialog stays up for that time.
				 Thread.sleep(1000);
			 } catch (InterruptedException e) {
				e.printStackTrace();
			 }		
			 
			 if(GlobalValues.getInstance().bConnectSoc){
				 RecvData();
			 }else{				
				 // The failure dialog is posted through mMainHandler, so it appears after this
				 // click handler returns.
				 mMainHandler.sendEmptyMessage(SOCKET_NOT_CONNECTED);
			 }
			 
			 recvProgress.HideProgress();
			 
			 }
	  }
	    
	protected void SocketNotConnectedMsg(){
		new AlertDialog.Builder(DrivingTest2Activity.this)
        .setTitle("연결실패")
        .setMessage("소켓연결에 실패했습니다.")
        .setPositiveButton("확인",
             new DialogInterface.OnClickListener(){
                  public void onClick(DialogInterface dialog, int whichButton){
                	  dialog.dismiss();    
                  }
        }).show();	
	}
	    
	protected void RecvData(){
		 
		 // Builds a comma-separated request. For example, port 5000, admin A1, car type 1 and
		 // sBuje 01 give "GIVEME,5000,A1,1,01".
		 String strTemp = "GIVEME" +"," +
				 	   	  GlobalValues.getInstance().ServerPort +","+ 
				 	   	  GlobalValues.getInstance().sTestingAdmin +","+
				 	   	  GlobalValues.getInstance().sCarType +","+
				 	   	  GlobalValues.getInstance().sBuje;

		 	  socketControl.SendMessage(strTemp);	
	 }
	 
	 private void ShowInfo(String _str){
			
		 // An empty version reply is ignored. Otherwise, a reply of "15" against an installed
		 // versionCode of 14 shows the update button.
		 if(_str.equals("")) return;
		 
		 if(Integer.parseInt(_str) > GetAppVersionCode())
		 {
			 VersionControl(true);
		 }
		
	}
	 
	 private void RecvTotalMsg(String _no){
		
		 // A count of "0" shows nothing. Any other count is shown as received, for example "3건
		 // 수신성공".
		 if(_no.equals("0")) return;
		 
		 new AlertDialog.Builder(DrivingTest2Activity.this)
             .setTitle("수신완료")
             .setMessage(_no+"건 수신성공")
             .setPositiveButton("확인",
                  new DialogInterface.OnClickListener(){
                       public void onClick(DialogInterface dialog, int whichButton){
                     	  dialog.dismiss();    
                       }
             }).show();	
		
	}
	 
	 /**
	  * A stored device number means the saved device is connected directly. Without one, the
	  * picker opens and its choice comes back through onActivityResult.
	  */
	 public void BlueToothConnecting() {	
        // 연결기기 없는경우 기기 검색창 불러오기
        if(GlobalValues.getInstance().sCarBluetoothNo.isEmpty()) // 연결된 기기가 없으면
        {
            // Launch the DeviceListActivity to see devices and do scan            
            Intent serverIntent = new Intent(this, DeviceListActivity.class);
            startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
         }else{
            // 저장된 기기로 바로 연결
            connectDevice(GlobalValues.getInstance().sCarBluetoothNo, true);
         }
    }
    // The Handler that gets information back from the BluetoothService        
    private final Handler mHandler = new Handler() {
    	// Holds the name from the most recent MESSAGE_DEVICE_NAME and is kept across messages.
    	String mConnectedDeviceName = null;
        @Override
        public void handleMessage(Message msg) {
               switch (msg.what) {
               case MESSAGE_STATE_CHANGE:
                   switch (msg.arg1) {
                   // State 3 is handled as connected: a sound plays, the event is logged and the
                   // flag is set, then PAIR and GPSA are written to the controller.
                   case 3:
                   	    // 연결됨
                       	SoundMedia.getInstance().Play("5.wav");
                        JwmCore.getInstance().WriteSystemFile("SYSTEM,Connected Bluetooth");
                        
                   	    GlobalValues.getInstance().bConnectBluetooth = true;	// 블루투스 상태연결 체크
	                   	
                   	 	// IO컨트롤러에 센서 전송 시작 보냄..
                   	 	ConnectSendIOController();
                   	 
                   	 	//IO컨트롤러에 GPS 데이터를 보내라고 명령
                   	 	GPSSendIOController(true);
                       break;
                   	   
                   // 연결 끊김
                   case 4:     
                   		
                  		// State 4 is handled as disconnected. Any other state value is ignored.
                  		SoundMedia.getInstance().Play("6.wav");
                        JwmCore.getInstance().WriteSystemFile("SYSTEM,Disconnected Bluetooth!!!");
                        
                   	    GlobalValues.getInstance().bConnectBluetooth = false;
                   	    // Setting nConnectGPS to 0 lets the phone's GPS feed location and speed
                   	    // again.
                   	    GlobalValues.getInstance().nConnectGPS = 0;
                   	    
	                    break;
                   }
                   break;
                   
               // WRITE falls through to READ, and both are ignored.
               case MESSAGE_WRITE:
                       
               case MESSAGE_READ:
                   	break;
                       
               case MESSAGE_DEVICE_NAME:
                   bluetoothProgress.HideProgress();
                   // save the connected device's name
                   mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                   // The device name is stored only when a car is chosen and that car has no
                   // device yet, so the first successful pairing is remembered. LoadCarInfo reads
                   // it back on the next resume.
                   if(!GlobalValues.getInstance().sCarNo.isEmpty() && GlobalValues.getInstance().sCarBluetoothNo.isEmpty())
                   {
                       ContentValues rowValue = new ContentValues();        
        	           rowValue.put("car_blue_no", mConnectedDeviceName);
        	           int nId = DrivingTest2Activity.clsDatabase.CarGetId(GlobalValues.getInstance().sCarNo);
        	           DrivingTest2Activity.clsDatabase.CarUpdate(rowValue, nId);     
                   }
                   break;
            
               case MESSAGE_TOAST:
                   // A toast from the service also ends the connecting progress, so a failed
                   // attempt does not leave the dialog up.
                   bluetoothProgress.HideProgress();
                   String str = msg.getData().getString(TOAST);
                   Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
                   break;
                   
               case MESSAGE_RESEND:
            	   // 다시 연결 되었다.(신호 재전송)
                   GlobalValues.getInstance().bConnectBluetooth = true;
                   // A reconnect repeats the same steps as state 3: flag, sound, log, PAIR and
                   // GPSA.
                   SoundMedia.getInstance().Play("5.wav");
                   JwmCore.getInstance().WriteSystemFile("SYSTEM,Connected Bluetooth");
                   
           	 	   ConnectSendIOController();
           	 		//IO컨트롤러에 GPS 데이터를 보내라고 명령
           	 	   GPSSendIOController(true);
                   break; 
                   
               case MESSAGE_SOCKET:            	   
                   // STUDENT_NO holds the received count as a string, which RecvTotalMsg shows.
                   RecvTotalMsg(msg.getData().getString("STUDENT_NO"));
            	   break;         
            	   
               case MESSAGE_INFO:            	   
                   ShowInfo(msg.getData().getString("finalVersion"));
            	   break;
               }
        }
    };
    
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_CONNECT_DEVICE:
            // When DeviceListActivity returns with a device to connect
            if (resultCode == Activity.RESULT_OK) {
                // Get the device MAC address
            	mBluetoothService.stop();
            	
                // The current connection is stopped first. Then the MAC address picked in
                // DeviceListActivity is connected in secure mode.
                String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                connectDevice(address, true);
            }
            break;

        case REQUEST_LOGIN:
            // 로그인 완료 후
        	if (resultCode != Activity.RESULT_CANCELED) {  
        		
                	// Any result other than RESULT_CANCELED counts as a login and is logged with
                	// the admin name.
                	JwmCore.getInstance().WriteSystemFile("SYSTEM,"+GlobalValues.getInstance().sTestingAdmin+" login");
            }
            else{
            	   
            		// Cancelling the login ends the whole process, so the menu cannot be used
            		// without a login.
            		JwmCore.getInstance().WriteSystemFile("SYSTEM,system finish");
            	   	System.exit(0); // 프로그램 종료
            }            	
            break;
        }
       
	}    
	 
	private void connectDevice(String address, boolean secure) {
    	// The progress dialog is hidden later by MESSAGE_DEVICE_NAME or MESSAGE_TOAST.
    	bluetoothProgress.ShowProgress("블루투스 연결중입니다");
        // getRemoteDevice needs a valid hardware address string and throws
        // IllegalArgumentException for any other string.
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // Attempt to connect to the device
        mBluetoothService.connect(device, secure);
    }
	
	// 데이터 전송	
	private void ConnectSendIOController(){
    	// Writes the four ASCII bytes P, A, I, R, which the handler comments describe as the
    	// command to start sending sensors.
    	byte bTemp[] = new byte[4];
    	
    	bTemp[0] = 'P';
    	bTemp[1] = 'A';
    	bTemp[2] = 'I';
    	bTemp[3] = 'R';
    	
    	mBluetoothService.write(bTemp);
    }
	
	/**
	 * Writes G, P, S followed by A when bRun is true, or O when it is false. Both callers here
	 * pass true.
	 */
	private void GPSSendIOController(boolean bRun){
    	byte bTemp[] = new byte[4];
    	
    	bTemp[0] = 'G';
    	bTemp[1] = 'P';
    	bTemp[2] = 'S';
    	if(bRun)    		
    		bTemp[3] = 'A';
    	else
    		bTemp[3] = 'O';
    	
    	
    	mBluetoothService.write(bTemp);
    }
	
	private boolean IdCheck(){
		return true;
	}
	
	private boolean RoadCheck(){
		// Checks each row of the use table. Column 1 holds a name whose RoadCount must be above
		// zero.
		boolean Result = true;
		String sql = "select * from use";
		Cursor c = clsDatabase.SqlSelectDB(sql);
		for(int i=0; i<c.getCount(); i++)
		{
			// The first name with no routes sets the result to false and shows one dialog naming
			// it.
			if(clsDatabase.RoadCount(c.getString(1)) ==0){
				Result = false;
				
				final String str = c.getString(1);
				
				 new AlertDialog.Builder(DrivingTest2Activity.this)
		          .setTitle("경로")
		          .setMessage(str+ " 경로가 설정되지 않았습니다..")
		          .setPositiveButton("Yes",
		                new DialogInterface.OnClickListener(){
		                  public void onClick(DialogInterface dialog, int whichButton){
		
		               }
		        }).show();	
				// Stops at the first missing route, so at most one dialog appears per tap.
				break;
			}
			c.moveToNext();
		}
		c.close();
		
		return Result;
	}
	 
	private boolean SettingCheck(){
		// Requires both a car number and a server IP. An exception while reading either field also
		// counts as not set, and a single dialog covers both.
		boolean nResult = true;
		
		try{
			if(GlobalValues.getInstance().sCarNo.isEmpty())
				nResult = false;

		}catch(Exception e){
			nResult = false;
		}
		
		try{
			if(GlobalValues.getInstance().ServerIP.isEmpty())
				nResult = false;
		}catch(Exception e){
			nResult = false;
		}
		
		if(!nResult)
		{
			new AlertDialog.Builder(DrivingTest2Activity.this)
            .setTitle("설정")
            .setMessage("설정을 먼저 해주세요..")
            .setPositiveButton("Yes",
            new DialogInterface.OnClickListener(){
                 public void onClick(DialogInterface dialog, int whichButton){
             }
           }).show();
		}
		
		
		return nResult;
	}
	
	private boolean BluetoothCheck(){
		
		// Passes only while bConnectBluetooth is true. Otherwise it shows a dialog asking the user
		// to connect.
		boolean nResult = true;
		
		try{
			if(!GlobalValues.getInstance().bConnectBluetooth)
				nResult = false;
			
		}catch(Exception e){
			nResult = false;
		}
		
		if(!nResult)
		{
			new AlertDialog.Builder(DrivingTest2Activity.this)
            .setTitle("블루투스")
            .setMessage("블루투스 연결을 해주세요..")
            .setPositiveButton("Yes",
            new DialogInterface.OnClickListener(){
                 public void onClick(DialogInterface dialog, int whichButton){
             }
           }).show();
		}
		
		
		return nResult;
	}
	
	 /* 처리 핸들러 및 종료 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	  {
	    // Back asks before exiting; other keys go on to the default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
	   	   new AlertDialog.Builder(DrivingTest2Activity.this)
	             .setTitle("종료")
	             .setMessage(" 종료 하시겠습니까?")
	             .setPositiveButton("Yes",
	                  new DialogInterface.OnClickListener(){
	                       public void onClick(DialogInterface dialog, int whichButton){
	                    	   JwmCore.getInstance().WriteSystemFile("SYSTEM,system finish");
	                    	   System.exit(0);
	                       }
	                }).setNegativeButton("No",
			 //if no do nothing
	                new DialogInterface.OnClickListener(){
	                      public void onClick(DialogInterface dialog, int whichButton){
	            }
	          }).show();
	   	   return true;
	   	}
	   	
	   	return super.onKeyDown(keyCode, event);
   }
    
    private LocationListener mLocationListener=new LocationListener() {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			switch(status){
				// Both statuses clear the phone-GPS flag. AVAILABLE leaves it alone, so the GGA
				// parsing below decides it.
				case LocationProvider.OUT_OF_SERVICE: // GPS 실패
				case LocationProvider.TEMPORARILY_UNAVAILABLE: // 일시적 사용불가
					GlobalValues.getInstance().bConnectInnerGPS = false;
					break;
				default:
					break;					
			}
		}
		
		@Override
		public void onProviderEnabled(String provider) {
			
		}
		
		@Override
		public void onProviderDisabled(String provider) {
			// Clears the flag and offers to open the system location settings.
			GlobalValues.getInstance().bConnectInnerGPS = false;
			new AlertDialog.Builder(DrivingTest2Activity.this)
            .setTitle("내장GPS 설정")
            .setMessage("’GPS 사용’을 체크해주세요")
            .setPositiveButton("Yes",
            new DialogInterface.OnClickListener(){
                 public void onClick(DialogInterface dialog, int whichButton){
                	 Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	         		 startActivity(i);				
             }
           }).show();
			
			
		}
		
		@Override
		public void onLocationChanged(Location location) {
			if(location != null){				
				
				// The phone's position is stored only while nConnectGPS is zero or less. Otherwise
				// the external source's values are left as they are.
				if(GlobalValues.getInstance().nConnectGPS <=0){
					GlobalValues.getInstance().nLatitude = location.getLatitude();
					GlobalValues.getInstance().nLongitude = location.getLongitude();					
				}
				// Registers the NMEA listener on every fix it receives.
				StartGetLocation();
			}
				
		}
	};
	
	public void StartGetLocation(){
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		if(lm != null){
			// Passing mMainHandler makes the NMEA callbacks run on the UI thread.
			lm.addNmeaListener(m_nmeaMessageListener, mMainHandler);				
		}
	}
	
	public void StopGetLocation(){
		lm.removeNmeaListener(m_nmeaMessageListener);
	}
	
	
	// Android hands NMEA sentences only to an OnNmeaMessageListener; each goes on to m_nmeaListener.
	OnNmeaMessageListener m_nmeaMessageListener = new OnNmeaMessageListener() {
		// Forwards each sentence to m_nmeaListener with the arguments swapped into its order.
		public void onNmeaMessage(String message, long timestamp) {
			m_nmeaListener.onNmeaReceived(timestamp, message);
		}
	};

	 GpsStatus.NmeaListener m_nmeaListener = new GpsStatus.NmeaListener() {
		 	
		    public void onNmeaReceived(long timestamp, String nmea) {
		 	 // GPGLL: Geographic Position
			 // GSA: GPS DOP and active satellites
			 // GSV: GPS Satellites in view
			 // VTG: Track Made Good and Ground Speed
			   
		    	String[] strTemp = nmea.split(","); // split the data  		    	
				// RMC speed is used only while nConnectGPS is zero or less, the same rule as for
				// the position.
				if (strTemp[0].equals("$GPRMC") && GlobalValues.getInstance().nConnectGPS <=0) { 
					
					try {					
						// RMC field 7 is speed over ground in knots, and multiplying by 1.852
						// gives km/h. For example, "10.0" gives 18.52, which is truncated to 18.
						// An empty or short field throws, and the old speed is kept.
						GlobalValues.getInstance().fSpeed = (int)(Double.parseDouble(strTemp[7])*1.852);								
						
					} catch (Exception e) { 
						
					}
					
				}
				
				// GGA field 7 is the number of satellites in use.
				if (strTemp[0].equals("$GPGGA")){				 
				
					try{						
						// A count above zero, for example "08", sets the flag. A count of zero, an
						// empty field or a short sentence clears it.
						if (Integer.parseInt(strTemp[7]) > 0)
							GlobalValues.getInstance().bConnectInnerGPS = true;
						else
							GlobalValues.getInstance().bConnectInnerGPS = false;
					} catch (Exception e) { 
						GlobalValues.getInstance().bConnectInnerGPS = false;
					}
				}
				
			 
			    }	
    };
}
