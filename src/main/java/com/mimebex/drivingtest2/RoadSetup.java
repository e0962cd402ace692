/*
 * Maintains route data per course and can record a live GPS track. The spinner picks a course, and
 * DBShow lists that course's road rows. Load reads every .gps file from the ms folder on a worker
 * thread into the road table, then posts message 1 so the list refreshes on the main thread. Start
 * posts message 0, which repeats every 100 ms and appends the current GlobalValues position to
 * "<course>_real.txt" whenever it changed. Stop or leaving the screen removes message 0 and ends
 * the loop.
 */
package com.mimebex.drivingtest2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;

import com.mimebex.drivingtest2.adapter.RoadList;
import com.mimebex.drivingtest2.adapter.SetRoadAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class RoadSetup extends Activity {
	public SetRoadAdapter setRoadAdapter;
	ArrayList<RoadList> arList;
	ProgressDialog dialog;
	
	ArrayAdapter<CharSequence> adapterCourse = null;
	
	/**
	 * Last position written by SaveRealFile, starting at 0,0. While GlobalValues still reports
	 * exactly 0,0, nothing is written.
	 */
	private double dOldLatitude = 0;
	private double dOldLongitude = 0;
	
	private View.OnClickListener on_click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// ignore clicks within 500 ms of the previous one
			if(GlobalValues.getInstance().lClickSec + 500 > System.currentTimeMillis())
				return;
			
			// The timestamp is stored before the action runs, so the 500 ms window counts from
			// this tap, not from when the action finishes.
			GlobalValues.getInstance().lClickSec = System.currentTimeMillis();
			
			switch(v.getId()) {
				case R.id.ButtonDBInit:
					DBInit();
					break;
					
				case R.id.ButtonStart:
					RealFileStart();
					break;
					
				case R.id.ButtonBack:
					finish();
					break;
					
				case R.id.ButtonStop:
					RealFileStop();
					break;
					
				case R.id.ButtonLoadFile:
					FileLoadLoop();
					break;
			}
		}
	};
	
	private AdapterView.OnItemSelectedListener on_item = new AdapterView.OnItemSelectedListener() {
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			switch(parent.getId()) {
				// Runs on every selection, including the one a spinner reports when it is first
				// laid out, so the list fills on open.
				case R.id.spinnerRoad:
					DBShow();
					break;
			}
		}
	};
	
	/**
	 * Created on the main thread as a field, so handleMessage runs there. That lets the loader
	 * thread's message 1 update the list on the main thread.
	 */
	Handler mRoadSetHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0){
				SaveRealFile();
				// The loop runs every 100 ms until RealFileStop or onDestroy removes pending 0 messages.
				mRoadSetHandler.sendEmptyMessageDelayed(0, 100);
			}
			
			if (msg.what == 1) {
				DBShow();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.road_setup);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Spinner spinnerCourse = (Spinner) findViewById(R.id.spinnerRoad);
		adapterCourse = ArrayAdapter.createFromResource(this, R.array.course, android.R.layout.simple_spinner_dropdown_item);
		spinnerCourse.setAdapter(adapterCourse);
		spinnerCourse.setOnItemSelectedListener(on_item);
		
		arList = new ArrayList<RoadList>();
		setRoadAdapter = new SetRoadAdapter(this, arList);
		ListView lv = (ListView)findViewById(R.id.roadList);
		lv.setAdapter(setRoadAdapter);
		
		ImageButton bt = (ImageButton)findViewById(R.id.ButtonBack);
		bt.setOnClickListener(on_click);
		
		ImageButton bt1 = (ImageButton)findViewById(R.id.ButtonDBInit);
		bt1.setOnClickListener(on_click);
		
		ImageButton bt2 = (ImageButton)findViewById(R.id.ButtonLoadFile);
		bt2.setOnClickListener(on_click);
		
		ImageButton bt3 = (ImageButton)findViewById(R.id.ButtonStart);
		bt3.setOnClickListener(on_click);
		
		ImageButton bt4 = (ImageButton)findViewById(R.id.ButtonStop);
		bt4.setOnClickListener(on_click);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Back without Stop: the recording loop ends with the screen.
		mRoadSetHandler.removeMessages(0);
	}
	
	protected void RealFileStart() {
		ImageButton bt = (ImageButton)findViewById(R.id.ButtonStart);
		((View) bt.getParent()).setVisibility(View.INVISIBLE); // the button with its label
		// Hiding Start keeps a second tap from posting another message 0, which would run a second
		// 100 ms loop alongside the first.
		mRoadSetHandler.sendEmptyMessage(0);
	}
	
	protected void RealFileStop() {
		ImageButton bt = (ImageButton)findViewById(R.id.ButtonStart);
		((View) bt.getParent()).setVisibility(View.VISIBLE);
		mRoadSetHandler.removeMessages(0);
	}
	
	private void SaveRealFile() {
		// Exact double comparison, so any change in either coordinate writes a new line and an
		// unchanged fix writes nothing.
		if (	dOldLatitude == GlobalValues.getInstance().nLatitude &&
				dOldLongitude == GlobalValues.getInstance().nLongitude)
			return;
		
		dOldLatitude = GlobalValues.getInstance().nLatitude;
		dOldLongitude = GlobalValues.getInstance().nLongitude;
		
		String sGPS = GlobalValues.getInstance().nLatitude + "," + GlobalValues.getInstance().nLongitude;
		sGPS = sGPS + "\r\n";
		
		Spinner spinner = (Spinner)findViewById(R.id.spinnerRoad);
		// The course is read on every tick, so changing the spinner while recording sends later
		// points to the new course's file.
		String strCourse = spinner.getSelectedItem().toString();
		String sFileName = strCourse + "_real.txt";

		File realFile = new File("/sdcard/drivingTest2/ms/", sFileName);
		FileOutputStream fos;
		try {
			// Opens in append mode. If the folder does not exist, the FileNotFoundException drops
			// this point silently, and the next tick tries again.
			fos = new FileOutputStream(realFile, true);
		}catch(FileNotFoundException e) {
			return;
		}
		
		try {
			fos.write(sGPS.getBytes());
		} catch (IOException e) {} 
		try {
			fos.close();
		} catch (IOException e) {}
	}
	
	protected void DBInit() {
		new AlertDialog.Builder(this).setTitle("초기화").setMessage(" 경로를 초기화 하시겠습니까?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the Yes button clears the route data, and the list is refreshed
						// right after.
						DrivingTest2Activity.clsDatabase.DropRoad();
						DBShow();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
		
	}
	
	private void DBShow() {
		Spinner spinner = (Spinner)findViewById(R.id.spinnerRoad);
		String strCourse = spinner.getSelectedItem().toString();
		// An empty course name leaves the current list unchanged.
		if (strCourse.isEmpty()) {
			return;
		}
		
		String sql = "select * from road where course = '" + strCourse + "'";
		Cursor c = DrivingTest2Activity.clsDatabase.SqlSelectDB(sql);
				
		arList.clear();
		for(int i=0 ; i<c.getCount();i++) {
			arList.add(new RoadList(c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7), 
					c.getString(8), c.getString(9), c.getString(10), c.getString(11), c.getString(12)));
			c.moveToNext();
		}
		c.close();
		
		setRoadAdapter.notifyDataSetChanged();
	}
	
	private File[] GetFiles(File _path) {
		return _path.listFiles();
	}
	
	private void CreateProgress() {
		// The dialog is indeterminate and is closed by the worker thread when loading ends.
		dialog = ProgressDialog.show(this, "불러오는중", "잠시기다려주세요", true);
	}
	
	private void DeleteProgress() {
		dialog.dismiss();
	}
	
	private void FileLoadLoop() {
		CreateProgress();
		new Thread(new Runnable() {

			@Override
			public void run() {
				File path = new File("/sdcard/drivingTest2/ms");
				File[] files = GetFiles(path);
				// listFiles() returns null when the folder is missing
				if (files != null) {
					for (int i=0; i<files.length;i++) {
						File file = files[i];
						// The match is on ".gps" anywhere in the lower-cased name, so "A.GPS" and
						// "a.gps.bak" are both loaded.
						if(file.getName().toLowerCase().contains(".gps")) {
							FileLoad(file.getName());
						}
					}
				}
				DeleteProgress();
				// Sent only after every file is loaded, so DBShow sees all inserted rows at once.
				mRoadSetHandler.sendEmptyMessage(1);
			}
		}).start();
	}
	
	private void FileLoad(String _fileName) {
		// One ContentValues is reused for every line. All twelve keys are overwritten before each
		// insert, so no value carries over from an earlier line.
		ContentValues values = new ContentValues();
		
		String strFileName = "/sdcard/drivingTest2/ms/" + _fileName;

		BufferedReader br = null;
		try {
			// Files are decoded as MS949 rather than the platform default.
			br = new BufferedReader(new InputStreamReader(new FileInputStream(
					                                 new File(strFileName)), "MS949"));
			String strLine;
			while((strLine = br.readLine()) != null){
				// Each line needs twelve comma-separated fields. split drops trailing empty
				// fields; a blank or short line is skipped.
				String[] sArray = strLine.split(",");
				if (sArray.length < 12) continue;
				values.put("road_group", sArray[0].toString());
				values.put("course", sArray[1].toString());
				values.put("title", sArray[2].toString());
				values.put("detailTime", sArray[3].toString());
				values.put("content", sArray[4].toString());
				values.put("gps", sArray[5].toString());
				values.put("gps1", sArray[6].toString());
				values.put("name", sArray[7].toString());
				values.put("speed", sArray[8].toString());
				values.put("gamjeom_enable", sArray[9].toString());
				values.put("encoder", sArray[10].toString());
				// trim removes surrounding whitespace, such as a trailing CR, before parsing. A
				// line with a non-integer value is skipped.
				try {
					values.put("area", Integer.parseInt(sArray[11].trim().toString()));
				} catch (NumberFormatException e) {
					continue;
				}
				// Each valid line becomes one RoadInput call, so loading the same file twice
				// inserts its lines twice.
				DrivingTest2Activity.clsDatabase.RoadInput(values);
			}
			br.close();
		} catch(FileNotFoundException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
			try {
				if (br != null) br.close();
			} catch (IOException e1) {
			}
		}
	}
}
