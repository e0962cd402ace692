/*
 * Runs the on-screen scoring of a driving test for one student. onCreate reads the student, course
 * and mode from the launching intent, wires the views and initialises the grading singletons;
 * DrivingTestStart then starts a tick thread and a road-control thread. Those report back through
 * mDashHandler, whose messages run on the thread that created the activity, so views are updated
 * there. Each tick refreshes the penalty list, score and counters and runs the current Content
 * state and grading checks. ContentJinip swaps Content states as road sections are entered, and
 * DrivingTestStop records the result and closes the screen.
 */
package com.mimebex.drivingtest2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimebex.drivingtest2.adapter.GamjeomList;
import com.mimebex.drivingtest2.adapter.GamjeomListAdapter;
import com.mimebex.drivingtest2.content.Content;
import com.mimebex.drivingtest2.content.CrossState;
import com.mimebex.drivingtest2.content.EndState;
import com.mimebex.drivingtest2.content.EndingState;
import com.mimebex.drivingtest2.content.IdleState;
import com.mimebex.drivingtest2.content.ItalState;
import com.mimebex.drivingtest2.content.StartState;
import com.mimebex.drivingtest2.content.SubContentState;
import com.mimebex.drivingtest2.core.CarStopCore;
import com.mimebex.drivingtest2.core.GamjeomHakmok;
import com.mimebex.drivingtest2.core.GasokCarCore;
import com.mimebex.drivingtest2.core.JwmCore;
import com.mimebex.drivingtest2.core.RoadControl;
import com.mimebex.drivingtest2.core.SpeedLimitCore;
import com.mimebex.drivingtest2.database.RoadDatabase;
import com.mimebex.drivingtest2.grade.CarDoor;
import com.mimebex.drivingtest2.grade.Engine;
import com.mimebex.drivingtest2.grade.GSensor;
import com.mimebex.drivingtest2.grade.GasokBulgaRPM;
import com.mimebex.drivingtest2.grade.MaxSpeed;
import com.mimebex.drivingtest2.grade.RPM;
import com.mimebex.drivingtest2.grade.ReEngine;
import com.mimebex.drivingtest2.grade.SafeBelt;
import com.mimebex.drivingtest2.grade.SideBreak;
import com.mimebex.drivingtest2.grade.SidongGear;
import com.mimebex.drivingtest2.grade.StartGrade;
import com.mimebex.drivingtest2.grade.StopCar;
import com.mimebex.drivingtest2.grade.Taleok;
import com.mimebex.drivingtest2.sound.SoundMediaManager;
import com.mimebex.drivingtest2.thread.JwmThread;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DashBoard extends Activity {
	/**
	 * Message codes that mDashHandler checks in msg.what; each code is tested with its own if, so
	 * a message runs only the branch for its code.
	 */
	public static final int HANDLE_MSG_CHANGE_IMG = 1;
	public static final int HANDLE_MSG_CHANGE_TIME = 2;
	public static final int HANDLE_MSG_CHANGE_GUGAN = 3;
	public static final int HANDLE_MSG_CHANGE_LIMIT = 4;
	public static final int HANDLE_MSG_CHANGE_GAMJEOM_MSG = 5;
	public static final int HANDLE_MSG_CHANGE_GAMJEOM = 6;
	public static final int HANDLE_MSG_CHANGE_COUNT = 7;
	public static final int HANDLE_MSG_CHANGE_IMG_TAB = 8;
	public static final int HANDLE_MSG_CHANGE_COUNT_TAB = 9;
	public static final int HANDLE_MSG_SOUND_END = 10;
	public static final int HANDLE_MSG_CHANGE_BOARD = 11;
	
	/**
	 * Parallel to CourseEng: the drawable at index i is the badge for the course letter at index
	 * i, so both arrays must keep the same length and order.
	 */
	private int[] CourseImg = {R.drawable.bn_cos_a,R.drawable.bn_cos_b,R.drawable.bn_cos_c,R.drawable.bn_cos_d,R.drawable.bn_cos_e,
			R.drawable.bn_cos_f,R.drawable.bn_cos_g,R.drawable.bn_cos_h,R.drawable.bn_cos_i,R.drawable.bn_cos_j,R.drawable.bn_cos_z};
	private String[] CourseEng = {"A","B","C","D","E","F","G","H","I","J","Z"};
	
	public Chronometer chronometerTime;
	ArrayList<GamjeomList> arList;
	GamjeomListAdapter gamjeomListAdapter;
	Animation translateDialog = null;
	Animation imgScale = null;
	JwmThread dashboardThread;
	GamjeomHakmok gamjeomHakmok;
	RoadControl roadControl;
	SpeedLimitCore speedLimitCore; 
	/**
	 * Base for the chronometer, taken from SystemClock.elapsedRealtime(), the same clock
	 * Chronometer counts from, so it is unaffected by changes to the wall clock.
	 */
	public long drivingTestStartTime; ///*시험 시작*/
	public String WatchName, WatchNo;
	public String StudentName, StudentNo, StudentJumin;
	/**
	 * Set from a penalty item ID when a row with a deduction of 100 or more is loaded; a value of
	 * 2 or more moves the test to STATE_TESTENDING and keeps the score at 0.
	 */
	public int Judge;
	/**
	 * Set true in onCreate, so in DrivingTestStop the enable-only branch depends on isDrive unless
	 * another class changes this public field.
	 */
	public boolean isPark;
	public boolean isDrive,isSafeArea = false;
	public String TestMode = "", sCourse = "";
	
	private Vibrator vibe;
	public boolean PauseRoadControl = false;
	Intent intentMsg;
	
	/**
	 * Penalty group shown on the 16 buttons; it decides whether a button press opens a subgroup or
	 * records a penalty, and what the title image does.
	 */
	private int GroupNumber;
	
	private int EngineOffNumber;
	private int FastBreakNumber;
	private int FastStartNumber;
	private int CantStart;
	/**
	 * Score shown on the dashboard: ReLoadGamjeomList sets it to 100 minus every loaded deduction,
	 * or 0 once Judge reaches 2.
	 */
	private int JUMSU;
	
	WatchIconView wiv;
	
	public String NowContent = "";
	
	/**
	 * A long press on the next-section text skips to the next road section through RoadControl;
	 * returning false lets the normal click handling run as well.
	 */
	private View.OnLongClickListener next_click = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			SwapContent();
			return false;
		}
	};
	
	private AdapterView.OnItemLongClickListener onLong_click = new AdapterView.OnItemLongClickListener() {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View v, int position, long arg3) {
			// A recorded penalty can only be cancelled within 60 seconds of the time stored with
			// it; after that the long press does nothing.
			if(GetSec(arList.get(position).GetSec()))
			{
				// The popup receives the list position plus one, not the database row ID.
				GamjeomCancel(position+1);
			}
			return false;
		}
	};
	
	Content DrivingState;
	private View.OnClickListener on_click = new View.OnClickListener() {
		public void onClick(View v) 
		{
			// All clicks on this screen share one timestamp in GlobalValues and are ignored unless
			// 500 ms have passed since the last accepted click, so a double tap runs only once.
			if(GlobalValues.getInstance().lClickSec + 500 <= System.currentTimeMillis())
			{			
				GlobalValues.getInstance().lClickSec = System.currentTimeMillis();
				RelativeLayout gamjeomLayout = (RelativeLayout)findViewById(R.id.gamjeomLayout);
				ImageView ivGamjeomTitle = (ImageView)findViewById(R.id.ImageViewGamjeomTitle);
						
				switch(v.getId())
				{
				case R.id.ButtonBack:
					// Outside the idle state the back button does not leave; it only
					// re-initialises the sound manager with this handler.
					if(GetDrivingState() == STATE_IDLE)
					{
						FinishActivity();
					}
					else SoundMediaManager.getInstance().Init(mDashHandler);
					break;
				case R.id.ImageViewContent:
					// When the score is 65 or lower and the test is still running, tapping the
					// content image shows message 1315 instead of advancing, unless the car-stop
					// core is in its stopping phase.
					if(JUMSU <= 65 && GetDrivingState() != STATE_END && GetDrivingState() != STATE_TESTENDING)
					{
						if(CarStopCore.getInstance().GetCarState() != CarStopCore.STATE_STOPING)
						{
							GamjeomMsg("1315","");
							break;
						}
					}
					// While the car-stop core is stopping, the tap goes to it; otherwise the
					// current Content state handles it.
					if(CarStopCore.getInstance().GetCarState() == CarStopCore.STATE_STOPING)
					{
						CarStopCore.getInstance().OnClick();
					}
					else
					{
						DrivingState.OnClickImg();
					}
				break;
				case R.id.TextViewNextContent:
					SwapContent();
					break;
				case R.id.ImageButtonCourse:
					Intent intent = new Intent(DashBoard.this, RoadView.class);
					intent.putExtra("course", sCourse);
					startActivity(intent);
					break;
				case R.id.Button40:
					GasokCarCore.getInstance().OnClick(40);
					break;
				case R.id.Button50:
					GasokCarCore.getInstance().OnClick(50);
					break;
				case R.id.Button60:
					GasokCarCore.getInstance().OnClick(60);
					break;
				case R.id.Button70:
					GasokCarCore.getInstance().OnClick(70);
					break;
				case R.id.ButtonGamjeom:
					gamjeomLayout.startAnimation(translateDialog);
					GamjeomTab(true);
					// PauseRoadControl selects the parking penalty groups instead of the driving
					// ones.
					if(PauseRoadControl)
					{
						DisplayGamjeom(GamjeomHakmok.HAKMOK_PARK_TITLE);
					}
					else
					{
						DisplayGamjeom(GamjeomHakmok.HAKMOK_DRIVE_TITLE);
					}
					break;
				case R.id.ButtonSilgeok:
					gamjeomLayout.startAnimation(translateDialog);
					GamjeomTab(true);
					DisplayGamjeom(GamjeomHakmok.HAKMOK_DRIVE_SILGEOK);
					break;
				case R.id.ImageViewGamjeomTitle:
					// Inside a subgroup the title image acts as a back button to the driving group
					// list; on any of the four top-level lists it closes the panel instead.
					if(GroupNumber != GamjeomHakmok.HAKMOK_DRIVE_TITLE && GroupNumber != GamjeomHakmok.HAKMOK_PARK_TITLE && GroupNumber != GamjeomHakmok.HAKMOK_DRIVE_SILGEOK && GroupNumber != GamjeomHakmok.HAKMOK_PARK_SILGEOK) 
					{
						ivGamjeomTitle.setBackgroundResource(R.drawable.bn_hakmok_back);
						DisplayGamjeom(GamjeomHakmok.HAKMOK_DRIVE_TITLE);
					}
					else
					{
						GamjeomTab(false);
					}
					break;
				case R.id.ButtonGamjeom1:
				case R.id.ButtonGamjeom2:
				case R.id.ButtonGamjeom3:
				case R.id.ButtonGamjeom4:
				case R.id.ButtonGamjeom5:
				case R.id.ButtonGamjeom6:
				case R.id.ButtonGamjeom7:
				case R.id.ButtonGamjeom8:
				case R.id.ButtonGamjeom9:
				case R.id.ButtonGamjeom10:
				case R.id.ButtonGamjeom11:
				case R.id.ButtonGamjeom12:
				case R.id.ButtonGamjeom13:
				case R.id.ButtonGamjeom14:
				case R.id.ButtonGamjeom15:
				case R.id.ButtonGamjeom16:
					Button bt = (Button)findViewById(v.getId());
					// The button text holds its 1-based number. On the group list, button 3
					// selects subgroup 3 and the title image bn_subback_01 + 2.
					if(GroupNumber == GamjeomHakmok.HAKMOK_DRIVE_TITLE) 
					{
						// group title images are consecutive drawable resources
						ivGamjeomTitle.setBackgroundResource(R.drawable.bn_subback_01+Integer.parseInt(bt.getText().toString())-1);
						DisplayGamjeom(Integer.parseInt(bt.getText().toString()));
					}
					else 
					{
						// The sensor and GPS logs are written before the penalty is recorded, as
						// in the handler's automatic penalty branches.
						JwmCore.getInstance().WriteSensorLogFile();
						JwmCore.getInstance().WriteGPSLogFile();
						
						// Items deducting less than 100 are saved directly; items of 100 or more
						// go through the PopupMsg screen, with "수동" as the note marking a manual
						// entry.
						if(GamjeomHakmok.getInstance().GetMinus(GroupNumber, Integer.parseInt(bt.getText().toString())-1)<100)
						{
							SetGamjeom(GamjeomHakmok.getInstance().GetID(GroupNumber, Integer.parseInt(bt.getText().toString())-1), "수동");
						}
						else
						{
							GamjeomMsg(GamjeomHakmok.getInstance().GetID(GroupNumber, Integer.parseInt(bt.getText().toString())-1),"수동");
						}
						GamjeomTab(false);
					}
					break;
				}
		    }	
		}
	};
	public int DrivingTestSTATE;
	public static final int STATE_IDLE = 0; //출발전
	public static final int STATE_START = 1; //출발중
	public static final int STATE_PARK = 2; //주차
	public static final int STATE_CROSS = 3; //교차로
	public static final int STATE_END = 4; //종단
	public static final int STATE_ITAL = 9; //이탈
	public static final int STATE_TESTENDING = 10; //시험종료
	Content SubDrivingState;	
	public Handler mDashHandler = new Handler()
	{
		@Override
		public void handleMessage(	Message msg	)
		{
			// Tick from the dashboard thread. The list and speed buttons are refreshed first, then
			// the Content state and the stop and acceleration cores run; the vehicle checks run
			// only while Bluetooth is connected.
			if(msg.what == JwmThread.THREAD_RETURN)
			{
				DisplayGamjeomList();
				ButtonGasokControl();
				// DrivingState is nulled in onDestroy, so a tick that arrives afterwards skips it.
				if(DrivingState!=null)DrivingState.Control();		
				CarStopCore.getInstance().Control();
				
				GasokCarCore.getInstance().Control();
				MaxSpeed.getInstance().Control();
	
				if(GlobalValues.getInstance().bConnectBluetooth)
				{
					StartGrade.getInstance().Control();
					CarDoor.getInstance().Control();   		 
					Engine.getInstance().Control();
					GasokBulgaRPM.getInstance().Control();
					ReEngine.getInstance().Control();
					SafeBelt.getInstance().Control();
					SideBreak.getInstance().Control();
					SidongGear.getInstance().Control();
					StopCar.getInstance().Control();
					Taleok.getInstance().Control();
					
					RPM.getInstance().Control();
					GSensor.getInstance().Control();
				}
			}
			if(msg.what == HANDLE_MSG_CHANGE_IMG)
			{
				SetContentImg();
			}
			if(msg.what == HANDLE_MSG_CHANGE_TIME)
			{
				// Restarts the displayed clock from the stored test start time rather than from
				// now.
				chronometerTime.setBase(drivingTestStartTime);
				chronometerTime.start();
			}
			if(msg.what == HANDLE_MSG_CHANGE_GUGAN)
			{
				ChangeNextGugan(msg.getData().getString("nextGugan"));
			}
			if(msg.what == HANDLE_MSG_CHANGE_LIMIT)
			{
				// A limit of "0" or below is ignored and the previous limit stays on screen; a
				// non-numeric value would throw NumberFormatException here.
				if(Integer.parseInt(msg.getData().getString("limitspeed"))>0)
				{
					ChangeLimitSpeed(Integer.parseInt(msg.getData().getString("limitspeed")));
				}
			}
			if(msg.what == HANDLE_MSG_CHANGE_GAMJEOM)
			{
				JwmCore.getInstance().WriteSensorLogFile();
				JwmCore.getInstance().WriteGPSLogFile();
				SetGamjeom(msg.getData().getString("gamjeomid"), msg.getData().getString("gamjeombigo"));
			}
			if(msg.what == HANDLE_MSG_CHANGE_GAMJEOM_MSG)
			{
				JwmCore.getInstance().WriteSensorLogFile();
				JwmCore.getInstance().WriteGPSLogFile();
				GamjeomMsg(msg.getData().getString("gamjeomid"), msg.getData().getString("gamjeombigo"));
			}
			if(msg.what == HANDLE_MSG_CHANGE_COUNT)
			{
				ChangeContentText(msg.getData().getString("count"));
			}
			if(msg.what == HANDLE_MSG_CHANGE_COUNT_TAB)
			{
				ContentTab(false);
			}
			if(msg.what == HANDLE_MSG_CHANGE_IMG_TAB)
			{
				SetContentImg();
				ContentTab(true);
			}
			if(msg.what == HANDLE_MSG_SOUND_END)
			{
				// After a sound ends, whichever core was waiting for it in its SOUNDING state is
				// allowed to continue.
				SoundMediaManager.getInstance().Init(mDashHandler);
				if(CarStopCore.getInstance().GetCarState() == CarStopCore.STATE_SOUNDING)
				{
					CarStopCore.getInstance().CommandStartCar();
				}
				if(GasokCarCore.getInstance().GetCarState() == GasokCarCore.STATE_SOUNDING)
				{
					GasokCarCore.getInstance().CommandStartGasok();
				}
			}
			if(msg.what == HANDLE_MSG_CHANGE_BOARD)
			{
				SetBoard(msg.getData().getString("msg"));
			}
			
		}
	};
	/**
	 * Resets the screen for a new test. The limit is set to 70 before ButtonGasokControl because
	 * that method parses the limit text, and the list is reloaded before it is displayed.
	 */
	public void InitDisplay()
	{
		// Also posts HANDLE_MSG_CHANGE_IMG, so the content image is set later by the handler.
		SetDrivingState(0);
		EngineOffNumber = 0;
		FastBreakNumber = 0;
		FastStartNumber = 0;
		CantStart = 0;
		ChangeJumsu();
		ChangeLimitSpeed(70);
		ChangeNextGugan("");
		ReLoadGamjeomList();
		DisplayGamjeomList();
		DisplayInfo();
		ContentTab(true);
		GamjeomTab(false);
		ButtonGasokControl();
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);
        
      //화면 안꺼지게 부여
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        Intent intent = getIntent();
    	// Every one of these extras must be present; a missing key makes get() return null and
    	// toString() throw.
    	StudentNo = intent.getExtras().get("no").toString();
		StudentName = intent.getExtras().get("name").toString();
		StudentJumin = intent.getExtras().get("jumin").toString();
		WatchNo = intent.getExtras().get("watchNo").toString();
		WatchName = intent.getExtras().get("watchName").toString();
		sCourse = intent.getExtras().get("course").toString();
		TestMode = intent.getExtras().get("TestMode").toString();		
		// Only the exact string "true" enables driving; any other value leaves isDrive false.
		if(intent.getExtras().get("EnableDrive").toString().equals("true")) isDrive = true;
		isPark = true;
		wiv = (WatchIconView)findViewById(R.id.watchView);
		wiv.StartThread();
		// Turned off for the lifetime of this screen; onDestroy sets it back to true.
		GlobalValues.getInstance().bSearchWifi = false;
		// The tick thread is created here but started only in DrivingTestStart.
		dashboardThread = new JwmThread(mDashHandler,500);
		
		roadControl = new RoadControl(this);
		speedLimitCore = new SpeedLimitCore(this);
		
		JwmCore.getInstance().Init(this);
		
		vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		arList = new ArrayList<GamjeomList>();		 
		gamjeomListAdapter = new GamjeomListAdapter(this,arList);
		ListView lv = (ListView)findViewById(R.id.gamjeomList);
		lv.setAdapter(gamjeomListAdapter);
		lv.setOnItemLongClickListener(onLong_click);
		
		intentMsg = new Intent(this,PopupMsg.class);
		
		chronometerTime = (Chronometer)findViewById(R.id.ChronometerTime);
		
		findViewById(R.id.ImageViewContent).setOnClickListener(on_click);
		findViewById(R.id.ImageButtonCourse).setOnClickListener(on_click);
		findViewById(R.id.ButtonBack).setOnClickListener(on_click);
		findViewById(R.id.ButtonGamjeom).setOnClickListener(on_click);
		findViewById(R.id.ButtonSilgeok).setOnClickListener(on_click);
		findViewById(R.id.ImageViewGamjeomTitle).setOnClickListener(on_click);	
		findViewById(R.id.Button40).setOnClickListener(on_click);
		findViewById(R.id.Button50).setOnClickListener(on_click);
		findViewById(R.id.Button60).setOnClickListener(on_click);
		findViewById(R.id.Button70).setOnClickListener(on_click);
		findViewById(R.id.TextViewNextContent).setOnLongClickListener(next_click);
		
		// Relies on the resource IDs ButtonGamjeom1 to ButtonGamjeom16 being consecutive, as
		// DisplayGamjeom does as well.
		for(int i=0;i<16;i++)
		{
			findViewById(R.id.ButtonGamjeom1+i).setOnClickListener(on_click);
		}
		
		translateDialog = AnimationUtils.loadAnimation(this, R.anim.translate_left);
		imgScale = AnimationUtils.loadAnimation(this, R.anim.scale);
		
		gamjeomHakmok = new GamjeomHakmok();	
		
		//음성
		SoundMediaManager.getInstance().Init(mDashHandler);
				 		
		// Display setup runs before the grading singletons receive this activity in Init.
		InitDisplay();

		CarStopCore.getInstance().Init(this);
		GasokCarCore.getInstance().Init(this);
	    StartGrade.getInstance().Init(this);
	    CarDoor.getInstance().Init(this);   		 
	    Engine.getInstance().Init(this);
	    GasokBulgaRPM.getInstance().Init(this);
	   MaxSpeed.getInstance().Init(this);
	    ReEngine.getInstance().Init(this);
	    SafeBelt.getInstance().Init(this);
	    SideBreak.getInstance().Init(this);
	    SidongGear.getInstance().Init(this);
	    StopCar.getInstance().Init(this);
	    Taleok.getInstance().Init(this);
	    RPM.getInstance().Init(this);
	    GSensor.getInstance().Init(this);
    }
	
	/**
	 * Returns true when the stored time plus 60 seconds is not earlier than now. For example, a
	 * penalty at 10:00:00 can be cancelled until 10:01:00. An unparsable time returns false.
	 */
	private boolean GetSec(String _sec)
	{
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Now is formatted and parsed back, so both times are compared at whole-second precision.
		String strNow = sdfNow.format(new Date(System.currentTimeMillis()));
		
		try {
		
			Date dbDate = sdfNow.parse(_sec);
				
			if( dbDate.getTime()+60000-sdfNow.parse(strNow).getTime() >=0)
			{
				return true;
			}
			
		} catch (ParseException e) {			e.printStackTrace();		}
		return false;
	}

	/**
	 * Shows the buttons of one group: a button whose image for that slot is 0 is hidden, not
	 * removed, so the layout keeps its place.
	 */
	private void DisplayGamjeom(int tab)
	{
		for(int i=0;i<16;i++)
		{
			Button ib = (Button)findViewById(R.id.ButtonGamjeom1+i);
			int nTemp = GamjeomHakmok.getInstance().GetImage(tab, i);
			if(nTemp != 0)
			{
				ib.setVisibility(View.VISIBLE);
				ib.setBackgroundResource(nTemp);
			}
			else ib.setVisibility(View.INVISIBLE);
		}
		GroupNumber = tab;
	}
	
	private void SwapContent()
	{
		roadControl.SwapGugan();
	}
	
	private void GamjeomCancel(int _id)
	{
		Intent intent = new Intent(this,PopupCancel.class);
		intent.putExtra("id",_id);
		startActivity(intent);
	}
	
	/**
	 * Only stores the penalty; the list and score change when ReLoadGamjeomList rereads the rows.
	 */
	private void SetGamjeom(String _id, String _bigo)
	{
		JwmCore.getInstance().SaveGamjeom(StudentNo,_id,_bigo);
	}
	
	////////////////////////////////////////////////////////////////
	///////////////////////시험시작//////////////////////////////////////////
	
	public void DrivingTestStart()
	{
		// Starts only from the idle state and only if the tick thread is not already running, so a
		// second call does not start the same threads again.
		if(GetDrivingState() == STATE_IDLE && dashboardThread.GetState() != JwmThread.THREAD_RUNNING)
		{
			drivingTestStartTime = SystemClock.elapsedRealtime();
			chronometerTime.setBase(drivingTestStartTime);
			chronometerTime.start();
			
			JwmCore.getInstance().SetDrivingStartDB();
			
			dashboardThread.start();	
			roadControl.start();
		}
	}
	
	public void DrivingTestStop()
	{
		// The threads are asked to stop by setting their state; they are not interrupted.
		dashboardThread.SetState(JwmThread.THREAD_DONE);
		roadControl.SetState(RoadControl.THREAD_DONE);
		
		chronometerTime.stop();
		
		// A test whose driving part was not enabled, without disqualification and with at least 70
		// points, takes the first branch. For example, isDrive false, Judge 0 and score 75 calls
		// SetDrivingEnableDB, while a score of 69 calls SetDrivingFinalDB.
		if((!isDrive || !isPark) && Judge < 2 && JUMSU >= 70)
		{
			JwmCore.getInstance().SetDrivingEnableDB();
		}
		else
		{
			JwmCore.getInstance().SetDrivingFinalDB(Judge,JUMSU);
		}
		
		FinishActivity();
	}

	/**
	 * Only deductions of 100 or more count here; Judge becomes the item ID read as a decimal, so
	 * "0311" gives 311 and the score is set to 0.
	 */
	private void IsSilgeok(int _id, String _sid)
	{
		if(_id>=100)
		{
			Judge = Integer.valueOf(_sid);
			JUMSU = 0;
		}
	}
	
	/**
	 * Only acts while a test is running; in the idle or ending state a disqualification changes
	 * nothing until the state changes.
	 */
	private void ProcessSilGeok()
	{
		if(GetDrivingState() != STATE_IDLE && GetDrivingState() != STATE_TESTENDING)
		{
			if(Judge >= 2)
			{
				SetDrivingState(STATE_TESTENDING);
			}
		}	
	}
	
	private void FinishActivity()
	{
		finish();
	}
	
	private void GamjeomMsg(String _sid, String _bigo)
	{
		// An empty ID does nothing. Otherwise the device vibrates for 1000 ms and the popup opens.
		if(!_sid.equals(""))
		{
			vibe.vibrate(1000);
			// The one intent object is reused; with CLEAR_TOP and SINGLE_TOP, an open PopupMsg on
			// top gets the new extras instead of a second popup being stacked.
			intentMsg.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intentMsg.putExtra("no", StudentNo);
			intentMsg.putExtra("sid", _sid);
			intentMsg.putExtra("sbigo", _bigo);
			startActivity(intentMsg);
		}
	}
	
	///////////////////////시험시작//////////////////////////////////////////
	////////////////////////////////////////////////////////////////
	
	public void ReLoadGamjeomList()
	{
		 // Only rows whose datetime contains today's date in yyyy-MM-dd form are counted, so
		 // penalties from earlier days do not lower today's score.
		 SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd");
		 String strNow = sdfNow.format(new Date(System.currentTimeMillis()));
		 
		 // Single quotes in the student number are doubled so the value stays inside the SQL
		 // string literal.
		 String sql = "select * from gamjeom where student_no = '"+StudentNo.replace("'", "''")+"' and enable = 1 and datetime"
		 				+" like \"%"+strNow+"%\" ORDER BY _id DESC";

		 Cursor c = DrivingTest2Activity.clsDatabase.SelectGamjeom(sql);
		 
		 // If the query returns no cursor, the counters, score and list keep their previous
		 // values.
		 if(c!=null)
		 {	
			EngineOffNumber = 0;
			FastBreakNumber = 0;
			FastStartNumber = 0;
			CantStart = 0;
			JUMSU = 100;
			arList.clear();
			// Column 2 holds the item ID, column 3 the deduction and column 6 the time shown in
			// the list. For example, rows deducting 5 and 10 leave the score at 85.
			for(int i=0;i<c.getCount();++i)
			{
				if(c.getString(2).contentEquals("0311"))
				{
					EngineOffNumber++;
				}
				if(c.getString(2).contentEquals("1202"))
				{
					FastBreakNumber++;
				}
				if(c.getString(2).contentEquals("0313"))
				{
					FastStartNumber++;
				}
				if(c.getString(2).contentEquals("0302"))
				{
					CantStart++;
				}
				JUMSU -= Integer.valueOf(c.getString(3)); 
	   			
	   			String title = GamjeomHakmok.getInstance().GetTitle(c.getString(2));
	   			arList.add(new GamjeomList(c.getString(3),title,c.getString(6)));
	   			IsSilgeok(Integer.valueOf(c.getString(3)),c.getString(2));
	   			
	 			c.moveToNext();
			}		
			c.close();
			// Older rows subtract after a 실격 was met; the 실격 leaves the score at 0.
			if(Judge >= 2) JUMSU = 0;
		 }
	}
	
	/**
	 * Runs on each tick: redraws the list from arList, updates the score and counters, and checks
	 * for disqualification.
	 */
	private void DisplayGamjeomList()
	{
		gamjeomListAdapter.notifyDataSetChanged();		
		ChangeJumsu();
		ChangeEngineOff();
		ChangeFastBreak();
		ProcessSilGeok();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Restores the Wi-Fi search flag that onCreate turned off and stops the tick and road
		// threads. The states are nulled so a late tick skips DrivingState.Control.
		GlobalValues.getInstance().bSearchWifi = true;
		wiv.StopThread();
		dashboardThread.SetState(JwmThread.THREAD_DONE);
		roadControl.SetState(RoadControl.THREAD_DONE);
		this.DrivingState = null;
		this.SubDrivingState = null;
	}
	
	/**
	 * Exactly one of the content image and the count text is visible after a call.
	 */
	private void ContentTab(boolean _show)
	{
		ImageView ib = (ImageView)findViewById(R.id.ImageViewContent); 
 		ib.setVisibility(View.INVISIBLE);
 		TextView tv = (TextView)findViewById(R.id.TextViewCount); 
 		tv.setVisibility(View.INVISIBLE);
 		if(_show) ib.setVisibility(View.VISIBLE);
 		else tv.setVisibility(View.VISIBLE);
	}
	
	private void ChangeContentText(String _no)
 	{
		TextView tv = (TextView)findViewById(R.id.TextViewCount);
		tv.setText(_no);
 	}
	
	/**
	 * Either the penalty panel with its title image is shown, or the board layout is; the two are
	 * never visible together.
	 */
	private void GamjeomTab(boolean _show)
 	{
		RelativeLayout gamjeomLayout = (RelativeLayout)findViewById(R.id.gamjeomLayout);
		RelativeLayout boardLayout = (RelativeLayout)findViewById(R.id.boardLayout);
		gamjeomLayout.setVisibility(View.GONE);
		boardLayout.setVisibility(View.GONE);
		
		ImageView iv = (ImageView)findViewById(R.id.ImageViewGamjeomTitle);
		if(_show){iv.setVisibility(View.VISIBLE);
				  iv.setBackgroundResource(R.drawable.bn_hakmok_back);
				  gamjeomLayout.setVisibility(View.VISIBLE); }
		else {iv.setVisibility(View.INVISIBLE); boardLayout.setVisibility(View.VISIBLE);}
 	}
	
	/**
	 * Called on entry to a road section with its database record and distance. Once the test is
	 * ending, further sections are ignored.
	 */
	public void ContentJinip(RoadDatabase _roadDatabase, double _distance)
	{
		if(this.DrivingTestSTATE != STATE_TESTENDING)
		{
			// Leaving an ITAL section sets the state number back to CROSS without creating a state
			// object; a matching title below may then replace the state.
			if(GetDrivingState()==STATE_ITAL && !_roadDatabase.title.equals("ITAL")) DrivingTestSTATE = STATE_CROSS;
			
			// "속도제한" with detailTime 1, 2 or 3 starts the safe area; any other section with a
			// non-zero speed ends it, and speed "0" leaves it unchanged.
			if(_roadDatabase.title.equals("속도제한") && (_roadDatabase.detailTime.equals("1") || _roadDatabase.detailTime.equals("2") || _roadDatabase.detailTime.equals("3")) )
			{
				this.isSafeArea = true;
			}
			else if(!_roadDatabase.speed.equals("0"))
			{
				this.isSafeArea = false;
			}
			
			speedLimitCore.Init(_distance,_roadDatabase.speed,_roadDatabase.detailTime,_roadDatabase.title);
		
			SavePreferences(_roadDatabase, _distance);
			
			// Main section titles replace the main Content state. Any other title keeps the main
			// state and adds a SubContentState, after its details are saved to "subState".
			if(_roadDatabase.title.equals("출발"))
			{		
				SetDrivingState(STATE_START);
			}
			else if(_roadDatabase.title.equals("교차로"))
			{
				SetDrivingState(STATE_CROSS);
			}
			else if(_roadDatabase.title.equals("종료"))
			{
				SetDrivingState(STATE_END);
			}
			else if(_roadDatabase.title.equals("ITAL"))
			{
				SetDrivingState(STATE_ITAL);
			}
			else
			{
				SaveSubPreferences(_roadDatabase,_distance);
				SetSubDrivingState();	
			}		
		}
	}
	
	/**
	 * Writes the section details to the "crossState" preferences, overwriting the previous
	 * section; commit() writes them synchronously.
	 */
	private void SavePreferences(RoadDatabase _roadDatabase, double _distance)
	{
		SharedPreferences pref = getSharedPreferences("crossState", 0);
		SharedPreferences.Editor editor = pref.edit();
		
		editor.putString("distance", String.format("%f", _distance));
		editor.putString("detailTime", _roadDatabase.detailTime);
		editor.putString("content", _roadDatabase.content);
		editor.putString("speed", _roadDatabase.speed);
		editor.putString("name", _roadDatabase.name);
		editor.putString("gamjeom_enable", _roadDatabase.gamjeom_enable);
		editor.commit();
	}
	
	private void SaveSubPreferences(RoadDatabase _roadDatabase, double _distance)
	{
		SharedPreferences subpref = getSharedPreferences("subState", 0);
		SharedPreferences.Editor editor = subpref.edit();
		
		editor.putString("title", _roadDatabase.title);
		editor.putString("distance", String.format("%f", _distance));
		editor.putString("detailTime", _roadDatabase.detailTime);
		editor.putString("content", _roadDatabase.content);
		editor.putString("speed", _roadDatabase.speed);		
		editor.commit();
	}
	
	private void DisplayInfo()
	{
		TextView tv = (TextView)findViewById(R.id.TextViewName);
    	tv.setText(StudentName);
    	TextView tv1 = (TextView)findViewById(R.id.TextViewWatchName);
    	tv1.setText(WatchName);    	
    	TextView tv2 = (TextView)findViewById(R.id.TextViewJudgeName);
    	tv2.setText(GlobalValues.getInstance().sTestingAdminName);
    	TextView tv3 = (TextView)findViewById(R.id.TextViewCarNo);
    	tv3.setText(GlobalValues.getInstance().sCarNo);
    	
    	ImageButton ib = (ImageButton)findViewById(R.id.ImageButtonCourse);
    	// The course letter is looked up in CourseEng; if no letter matches, the button keeps its
    	// layout background.
    	for(int i = 0; i < this.CourseEng.length; i++)
    	{
    		if(sCourse.equals(CourseEng[i])){ib.setBackgroundResource(CourseImg[i]);break;}
    	}
    	ImageView iv = (ImageView)findViewById(R.id.ImageViewCarJong);
    	// Car type "1" and "2" have their own images; any other value, including an empty string,
    	// shows the automatic image.
    	if(GlobalValues.getInstance().sCarType.equals("1"))iv.setBackgroundResource(R.drawable.bn_c_1);
    	else if(GlobalValues.getInstance().sCarType.equals("2"))iv.setBackgroundResource(R.drawable.bn_c_2);
    	else iv.setBackgroundResource(R.drawable.bn_c_2auto);
	}
	
	private void ChangeJumsu()
	{
		TextView tvJumsu = (TextView)findViewById(R.id.TextViewDahsboardJumsu);	
		// Colour bands: 65 or lower, up to 80, up to 90 and up to 100; a score above 100 keeps the
		// previous colour.
		if(JUMSU <= 65) tvJumsu.setTextColor(Color.rgb(255, 50, 80));
 		else if(JUMSU <= 80)tvJumsu.setTextColor(Color.rgb(180, 70, 100));
 		else if(JUMSU <= 90)tvJumsu.setTextColor(Color.rgb(100,90,140));
 		else if(JUMSU <= 100)tvJumsu.setTextColor(Color.rgb(28, 117, 188));
		tvJumsu.setText(String.format("%d",JUMSU));
	}
	
	public void ChangeLimitSpeed(int speed)
	{
		TextView tv = (TextView)findViewById(R.id.TextViewSPEED);
		tv.setText(""+speed);
	}
	
	public void ChangeNextGugan(String nextGugan)
	{
		TextView tv = (TextView)findViewById(R.id.TextViewNextContent);
		tv.setText(nextGugan);
	}
	
	private void ChangeEngineOff()
	{
		TextView tv = (TextView)findViewById(R.id.TextViewEngineOff);
		tv.setText(""+EngineOffNumber);
	}
	
	private void ChangeFastBreak()
	{
		TextView tv = (TextView)findViewById(R.id.TextViewFastBreak);
		// Shows both counters in one view, e.g. "2, 1" for two sudden-brake and one sudden-start
		// penalty.
		tv.setText(""+FastBreakNumber +", "+ FastStartNumber);
	}
	
	/**
	 * Reads the limit back from the text set by ChangeLimitSpeed, so that text must always be a
	 * plain integer.
	 */
	public int GetLimitSpeed()
	{
		TextView tv = (TextView)findViewById(R.id.TextViewSPEED);
		return Integer.parseInt(tv.getText().toString());
	}
	
	public int GetEngineOffNumber()
	{
		return EngineOffNumber;
	}
	
	public int GetFastBreakNumber()
	{
		return FastBreakNumber;
	}
	
	public int GetFastStartNumber()
	{
		return FastStartNumber;
	}
	
	public int GetCantStart()
	{
		return CantStart;
	}
	
	private void SetBoard(String str)
	{
		TextView tv = (TextView)findViewById(R.id.TextViewDahsboardTemp);
		tv.setText(str);
	}
	
	private void SetContentImg()
	{
		int bitmapResource;
		if(DrivingState != null)
		{
			String bitmap;
			// While the car-stop core is stopping, its image replaces the state's; otherwise a
			// sub-state image takes priority over the main state's.
			if(CarStopCore.getInstance().GetCarState() == CarStopCore.STATE_STOPING)
			{
				bitmap = CarStopCore.getInstance().GetTitleImg();
				
			}else
			{
				bitmap = DrivingState.GetTitleImg();
				if(SubDrivingState != null) bitmap = SubDrivingState.GetTitleImg();
				if(bitmap == null) return;
			}	
			// The image name from the state is resolved to a drawable at run time; a name with no
			// matching drawable gives 0.
			bitmapResource = getResources().getIdentifier(bitmap, "drawable", getPackageName());
			ImageView ib = (ImageView)findViewById(R.id.ImageViewContent); 
     		ib.setBackgroundResource(bitmapResource);
		}
	}
	
	/**
	 * Each speed button is lit and clickable only when JwmCore allows that speed under the current
	 * limit; otherwise it is greyed out and ignores taps.
	 */
	private void ButtonGasokControl()
	{	
		ImageButton ib = (ImageButton)findViewById(R.id.Button40);
		if(JwmCore.getInstance().GasokButtonControl(40, GetLimitSpeed())){ib.setBackgroundResource(R.drawable.bn_testwindow_on_40);ib.setClickable(true);}
		else {ib.setBackgroundResource(R.drawable.bn_testwindow_off_40);ib.setClickable(false);}
		ib = (ImageButton)findViewById(R.id.Button50);
		if(JwmCore.getInstance().GasokButtonControl(50, GetLimitSpeed())) {ib.setBackgroundResource(R.drawable.bn_testwindow_on_50);ib.setClickable(true);}
		else {ib.setBackgroundResource(R.drawable.bn_testwindow_off_50);ib.setClickable(false);}
		ib = (ImageButton)findViewById(R.id.Button60);
		if(JwmCore.getInstance().GasokButtonControl(60, GetLimitSpeed())){ib.setBackgroundResource(R.drawable.bn_testwindow_on_60);ib.setClickable(true);}
		else {ib.setBackgroundResource(R.drawable.bn_testwindow_off_60);ib.setClickable(false);}
		ib = (ImageButton)findViewById(R.id.Button70);
		if(JwmCore.getInstance().GasokButtonControl(70, GetLimitSpeed())) {ib.setBackgroundResource(R.drawable.bn_testwindow_on_70);ib.setClickable(true);}
		else {ib.setBackgroundResource(R.drawable.bn_testwindow_off_70);ib.setClickable(false);}
		
	}
	
	//////////////////////////////////////////////////////
	/////////Driving State////////////////////////////////
	//////////////////////////////////////////////////////
	
	public int GetDrivingState()
	{	
		// Returns the public DrivingTestSTATE field; SetDrivingState replaces the Content object
		// but does not assign this field itself.
		return DrivingTestSTATE;
	}
	
	public void SetDrivingState(int _state)
	{
		// The old main and sub states are destroyed before the new one is created, so only one set
		// of states is active at a time.
		if(this.DrivingState != null)	DrivingState.Destroy();
		
		DestroySubDrivingState();
		
		//상태처리
		if(_state == STATE_IDLE) DrivingState = new IdleState();
		if(_state == STATE_START) DrivingState = new StartState();
		if(_state == STATE_CROSS) DrivingState = new CrossState();
		if(_state == STATE_END) DrivingState = new EndState();
		if(_state == STATE_ITAL) DrivingState = new ItalState();
		if(_state == STATE_TESTENDING) DrivingState = new EndingState();
		DrivingState.Init(this);
		// The content image is changed through the handler rather than directly.
		this.mDashHandler.sendEmptyMessage(HANDLE_MSG_CHANGE_IMG);
	}
	
	private void SetSubDrivingState()
	{
		SubDrivingState = new SubContentState();
		SubDrivingState.Init(this);
	}
	
	private void DestroySubDrivingState()
	{
		if(SubDrivingState!=null)
		{
			SubDrivingState.Destroy();
			SubDrivingState=null;
		}	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Every key event, menu or otherwise, is reported as handled, so hardware keys cannot
		// leave the test screen.
		if(keyCode == KeyEvent.KEYCODE_MENU)
		return true;
		else return true;
	}
}
