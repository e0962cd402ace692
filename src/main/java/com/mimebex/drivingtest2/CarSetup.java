/*
 * Calibrates and manages car records on one screen. A Handler reposts itself every 200 ms to show
 * the live RPM and encoder readings from GlobalValues, and buttons turn those readings into an RPM
 * ratio and an encoder count for the edit form. The form and the list of database cars share the
 * screen, and ShowCreate shows one at a time. A row tap or the create button opens the form, and
 * saving writes it through AddCar and reloads the list. Cars can also be exported to or imported
 * from car.set, while the car.ms reference file fills a spinner that prefills the form.
 */
package com.mimebex.drivingtest2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mimebex.drivingtest2.adapter.CarSetupList;
import com.mimebex.drivingtest2.adapter.SetCarAdapter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class CarSetup extends Activity{

	/**
	 * Played on the save panel each time the create button opens it.
	 */
	Animation translateDialog = null;
	ArrayAdapter<CharSequence> adapterType = null;
	ArrayAdapter<String> adapterBasic;
	/**
	 * Encoder reading captured by the start button and subtracted by the end button, so start must
	 * be pressed first.
	 */
	long nFirstEncoder = 0;

	/**
	 * First comma field of each car.ms line, in file order; backs the reference-car spinner.
	 */
	private ArrayList<String> arCarList;

	
	/**
	 * Rows of the car table in cursor order; list positions index straight into it.
	 */
	ArrayList<CarSetupList> arList;
	SetCarAdapter	setCarAdapter;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_setup);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        
        translateDialog = AnimationUtils.loadAnimation(this, R.anim.translate);
        
        ImageButton bt = (ImageButton)findViewById(R.id.ButtonEncoderStart);
		bt.setOnClickListener(on_click);
		bt = (ImageButton)findViewById(R.id.ButtonEncoderEnd);
		bt.setOnClickListener(on_click);
		bt = (ImageButton)findViewById(R.id.ButtonRpmEnd);
		bt.setOnClickListener(on_click);
		bt = (ImageButton)findViewById(R.id.ButtonDBInit);
		bt.setOnClickListener(on_click);
		bt = (ImageButton)findViewById(R.id.ButtonCarCreate);
		bt.setOnClickListener(on_click);
		bt = (ImageButton)findViewById(R.id.ButtonFileCreate);
		bt.setOnClickListener(on_click);
		bt = (ImageButton)findViewById(R.id.ButtonFileLoad);
		bt.setOnClickListener(on_click);
		bt = (ImageButton)findViewById(R.id.ButtonBack);
		bt.setOnClickListener(on_click);
		bt = (ImageButton)findViewById(R.id.ButtonCarClose);
		bt.setOnClickListener(on_click);		
		bt = (ImageButton)findViewById(R.id.ButtonCarSave);
		bt.setOnClickListener(on_click);		
		
		Spinner spinnerjong	= (Spinner)findViewById( R.id.spinnerCarJong );

		// Type spinner indexes 0, 1 and 2 are what ClickView and SelectedCarSet select.
		adapterType = ArrayAdapter.createFromResource(this, R.array.cartype, android.R.layout.simple_spinner_dropdown_item);
		spinnerjong.setAdapter( adapterType );
		
		// 기본차량
		Spinner spinnerBasic = (Spinner)findViewById(R.id.spinnerCarSelect);
		arCarList = new ArrayList<String>();
		adapterBasic = new ArrayAdapter<String>( this, android.R.layout.simple_spinner_dropdown_item ,arCarList);
		spinnerBasic.setAdapter(adapterBasic);
		spinnerBasic.setOnItemSelectedListener(on_item);
		
		// Fills the reference spinner from car.ms before the list and the sensor loop are set up.
		GetBasicName();
		
		arList = new ArrayList<CarSetupList>();
		setCarAdapter = new SetCarAdapter(this, arList);
		ListView lv = (ListView)findViewById(R.id.carList);
		lv.setOnItemClickListener(Lvlistener);
		lv.setAdapter(setCarAdapter);
		
		
        // One message starts the display loop, which keeps reposting itself until onDestroy
        // removes it.
        mCarSetHandler.sendEmptyMessage(0);
        
        
        
        // The screen opens on the car list with the form hidden.
        ShowCreate(false);
        ShowCar();
        
        

        
    }
    private OnItemSelectedListener on_item = new OnItemSelectedListener(){
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{		
			
			switch (parent.getId()) {
			case R.id.spinnerCarSelect:				
				// Hands the chosen name to SelectedCarSet, which rereads car.ms to find its line.
				SelectedCarSet(adapterBasic.getItem(position).toString());
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	};
	
	/**
	 * Fills the form from the first line of car.ms with five fields whose first equals _carName. The fields are
	 * name, licence class, transmission, RPM and encoder. "1종" selects index 0, "수동" in field 2
	 * selects index 1, and anything else selects index 2.
	 */
	private void SelectedCarSet(String _carName) {
		BufferedReader br;
		try {
			String strFileName = "/sdcard/drivingTest2/ms/car.ms";
			// The file is decoded as MS949, so its Korean fields compare correctly with the
			// literals below.
			br = new BufferedReader( new InputStreamReader( new FileInputStream( new File(strFileName)),"MS949"));
			String strLine = null;
	
	
			// Stops at the first matching line; when no line matches, the form keeps its current
			// values.
			while(true)
			{
				strLine = br.readLine();
				if( strLine == null )break;
	
				String[] sArray = strLine.split(",");
					
				// a blank or short line has no form to fill
				if(sArray.length > 4 && _carName.equals(sArray[0].toString())) {
					Spinner spinnerJong	= (Spinner)findViewById( R.id.spinnerCarJong );					
					// For the line "A,2종,수동,1.5,40" with _carName "A", field 1 is not "1종" but
					// field 2 is "수동", so the spinner goes to index 1, RPM shows 1.5 and the
					// encoder shows 40.
					if(sArray[1].toString().equals("1종"))
						spinnerJong.setSelection(0);					
					else if(sArray[2].toString().equals("수동"))
						spinnerJong.setSelection(1);
					else
						spinnerJong.setSelection(2);

					EditText et = (EditText)findViewById(R.id.TextViewCarRpmResult);
					et.setText(sArray[3].toString());
					et = (EditText)findViewById(R.id.TextViewCarEncoderResult);
					et.setText(sArray[4].toString());
					break;
				}
			}
			br.close();			
		} catch (FileNotFoundException e) {
		  e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	private void GetBasicName() {
		BufferedReader br;
		try {
			String strFileName = "/sdcard/drivingTest2/ms/car.ms";
			// Cleared first, so a reload replaces names instead of appending to them.
			arCarList.clear();
			br = new BufferedReader( new InputStreamReader( new FileInputStream( new File(strFileName)),"MS949"));
			String strLine = null;
	
	
			while(true)
			{
				strLine = br.readLine();
				if( strLine == null )break;
	
				String[] sArray = strLine.split(",");
				// Every line adds one name with no duplicate check; a blank line adds an empty
				// name, because splitting "" yields a single empty element.
				arCarList.add(sArray[0].toString());
			}
			adapterBasic.notifyDataSetChanged();
			br.close();			
		} catch (FileNotFoundException e) {
		  e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	protected void onDestroy() {
		super.onDestroy();
		// Removing pending message 0 stops the 200 ms loop so it no longer runs after the activity
		// is gone.
		mCarSetHandler.removeMessages(0);
	} 

    /**
     * Copies list row _position into the edit form and switches to the save panel.
     */
    protected void ClickView(int _position) {
		EditText et = (EditText)findViewById(R.id.TextViewCarNo);		
		et.setText(arList.get(_position).GetNo());
		Spinner spinnerJong	= (Spinner)findViewById( R.id.spinnerCarJong );
		String strType = arList.get(_position).GetType();
		
		// Maps the labels ShowCar produces back to spinner indexes: "1종보통" to 0, "2종수동" to 1,
		// anything else to 2.
		if(strType.equals("1종보통"))						
			spinnerJong.setSelection(0);					
		else if(strType.equals("2종수동"))
			spinnerJong.setSelection(1);
		else
			spinnerJong.setSelection(2);
		
		
		et = (EditText)findViewById(R.id.TextViewCarRpmResult);
		et.setText(arList.get(_position).GetRPM());
		et = (EditText)findViewById(R.id.TextViewCarEncoderResult);
		et.setText(arList.get(_position).GetEncoder());
		// Opens the save panel, where ButtonCarSave writes the form back through AddCar.
		ShowCreate(true);
	}
	private OnItemClickListener Lvlistener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Log.d("jwm" ,"arg2 = "+arg2);
			// arg2 is the row position, which indexes arList directly because the adapter was
			// built on that list.
			ClickView(arg2);
			
		}
		
	};	
	private void ShowCar() {
		String sql = "select * from car";
		Cursor c = DrivingTest2Activity.clsDatabase.SqlSelectDB(sql);
		arList.clear();
		// The loop reads before moving, so like CarChange it relies on the cursor starting on its
		// first row.
		for(int i = 0 ; i < c.getCount(); i++) {
			String str;
			
			// Type code "1" shows as "1종보통", "2" as "2종수동", and any other code, including the "3"
			// AddCar writes, as "2종자동".
			if(c.getString(2).equals("1"))
				str = "1종보통";
			else if(c.getString(2).equals("2"))
				str = "2종수동";
			else
				str = "2종자동";
			// Columns 0 through 4 are read by index, so the car table's column order must match
			// this call.
			arList.add(new CarSetupList(c.getString(0),c.getString(1), str, c.getString(3), c.getString(4)));			
			c.moveToNext();
		}
		c.close();
		setCarAdapter.notifyDataSetChanged();
		
	}    
    
 // 실시간 input값 표시
 	Handler mCarSetHandler = new Handler() {
 		// Each message 0 redraws the readings and posts the next one 200 ms later, about five
 		// refreshes a second.
 		@Override
 		public void handleMessage(Message msg) {
 			switch (msg.what) {
 			case 0:
 				
 				SensorDisplay();
 				mCarSetHandler.sendEmptyMessageDelayed(0, 200);
 				break;
 			}
 		}
 	}; 
    
 	private void ShowCreate(boolean bShow) {
		RelativeLayout  saveLayout = (RelativeLayout) findViewById(R.id.saveLayout);
		RelativeLayout  listLayout = (RelativeLayout) findViewById(R.id.listLayout);
		// Both panels are hidden first, so after every call exactly one of them is visible.
		saveLayout.setVisibility(View.GONE);
		listLayout.setVisibility(View.GONE);
 			if(bShow)
 				saveLayout.setVisibility(View.VISIBLE);
 			else
 				listLayout.setVisibility(View.VISIBLE);
 	}
	private void AddCar() {
		ContentValues values = new ContentValues();
		values.put("car_no", ((EditText)findViewById(R.id.TextViewCarNo)).getText().toString());
		Spinner spinnerJong	= (Spinner)findViewById( R.id.spinnerCarJong );
		String strType = spinnerJong.getSelectedItem().toString();
		// The selected spinner text becomes a type code: "1종보통" gives 1, "2종보통" gives 2 and any
		// other text gives 3.
		if(strType.equals("1종보통"))
			values.put("car_type", "1");
		else if(strType.equals("2종보통"))
			values.put("car_type", "2");
		else
			values.put("car_type", "3");
		
		
		values.put("car_rpm", ((EditText)findViewById(R.id.TextViewCarRpmResult)).getText().toString());
		values.put("car_encoder", ((EditText)findViewById(R.id.TextViewCarEncoderResult)).getText().toString());
		// Saving from this form always writes an empty car_blue_no.
		values.put("car_blue_no", "");
		// The id found for this car number goes to CarInput with the values, while LoadCarFile
		// always passes -1 instead.
		int id = DrivingTest2Activity.clsDatabase.CarGetId(values.get("car_no").toString());

		DrivingTest2Activity.clsDatabase.CarInput( values, id);
		ShowCar();
		
	}
	private void CarDBInit() {
		// Only the Yes button calls DropCar and reloads the list; No closes the dialog with no
		// change.
		new AlertDialog.Builder(this).setTitle("초기화")
		.setMessage(" 차량을 초기화 하시겠습니까?")
		.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				DrivingTest2Activity.clsDatabase.DropCar();
				ShowCar();
			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
				
			}
		})			
		.show();
	}
		
	/**
	 * Imports car.set, where each line is number, type, RPM, encoder and an optional Bluetooth
	 * field. A line with fewer than four fields, or an encoder that is not a number, is skipped.
	 */
	private void LoadCarFile() {
		// One ContentValues is reused for every line, and every kept line sets all five keys
		// before CarInput, so no value carries over from an earlier line.
		ContentValues values = new ContentValues();
		BufferedReader br;
		try {
			String strFileName = "/sdcard/drivingTest2/ms/car.set";
			br = new BufferedReader( new InputStreamReader( new FileInputStream( new File(strFileName)),"MS949"));
			String strLine = null;
	
	
			while(true)
			{
				strLine = br.readLine();
				if( strLine == null )break;
	
				String[] sArray = strLine.split(",");
				if (sArray.length < 4) continue;
										
				values.put("car_no", sArray[0].toString());				
				// The type is stored as written, so the file must hold codes such as "1" or "2"
				// for ShowCar to label them.
				values.put("car_type", sArray[1].toString());				
				values.put("car_rpm", sArray[2].toString());				
				try {
					// The encoder is stored as a Float, so "40" becomes 40.0; a bad value skips
					// the line before anything is written.
					values.put("car_encoder", Float.parseFloat(sArray[3].toString()));
				} catch (NumberFormatException e) {
					continue;
				}

				try{
					// A line with only four fields raises the index exception, which stores an
					// empty Bluetooth field instead.
					values.put("car_blue_no", sArray[4].toString());				}
				catch (ArrayIndexOutOfBoundsException e){
					values.put("car_blue_no", "");				
				}
				
				DrivingTest2Activity.clsDatabase.CarInput( values, -1);
			}			
			br.close();			
			// The list is reloaded once, after the whole file has been read.
			ShowCar();
		} catch (FileNotFoundException e) {
		  // Lines inserted before a read failure stay in the database; the toast only reports the
		  // error.
		  Toast.makeText(this, "file을 찾을수 없습니다.", Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
		  Toast.makeText(this, "IOException 발생했습니다.", Toast.LENGTH_SHORT).show();
		}
		
	}    
	private void CreateFile() {
		StringBuilder strBuilder = new StringBuilder();
		String sFileName = "car.set";
		// Written to the same folder and name that LoadCarFile reads, so an export can be imported
		// back.
		final File carFile = new File("/sdcard/drivingTest2/ms/", sFileName);
		
		//값 읽어서 넣기
		String sql = "select * from car";
		Cursor cursor = DrivingTest2Activity.clsDatabase.SqlSelectDB(sql);
		
		for(int i = 0 ; i < cursor.getCount() ; i++ ){
			// Columns 1 through 5 are joined in the order LoadCarFile expects. A row
			// ("A","1","1.2","40.0","") gives "A,1,1.2,40.0,", and on import split drops the
			// trailing empty field, so the Bluetooth value comes back as "".
			strBuilder.append(cursor.getString(1) + "," + cursor.getString(2) + "," + cursor.getString(3)+ "," +cursor.getString(4)+ "," +cursor.getString(5));
			strBuilder.append("\r\n");
			cursor.moveToNext();
		}
		cursor.close();
		
		
		OutputStreamWriter osw;
			try {
				// Opening FileOutputStream without append replaces any existing car.set.
				osw = new OutputStreamWriter(new FileOutputStream( carFile ) , "MS949");
	
				BufferedWriter bw = new BufferedWriter( osw);
		    
				try {
					bw.write(strBuilder.toString());
					bw.close();
					Toast.makeText(this, sFileName + " file 생성 성공", Toast.LENGTH_SHORT).show();
				} catch (IOException e) {
					Toast.makeText(this, sFileName + " 생성 실패!!", Toast.LENGTH_SHORT).show();
				}
		        
	    } catch (UnsupportedEncodingException e1) {
			// An unsupported encoding only logs; no toast is shown.
			e1.printStackTrace();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			Toast.makeText(this, sFileName + " 생성 실패!!", Toast.LENGTH_SHORT).show();
		}            	
            
                
		
	} 
	

	private OnClickListener on_click = new OnClickListener() {
		public void onClick(View v) {
			
			// Clicks that come within 500 ms of the last accepted one are ignored: after an
			// accepted click at t=1000, a click at 1400 is dropped and one at 1500 is handled. The
			// timestamp lives in the GlobalValues singleton.
			if(GlobalValues.getInstance().lClickSec + 500 <= System.currentTimeMillis()) {
				GlobalValues.getInstance().lClickSec = System.currentTimeMillis();
				switch(v.getId()) {
				case R.id.ButtonRpmEnd:
					float fBaseRPM = 0.0f;
					EditText edTemp = (EditText)findViewById(R.id.TextViewCarRpm);
					// An empty RPM field leaves the result untouched.
					if(edTemp.getText().toString().equals("") || edTemp.getText().toString() == null)
						break;
					float fTempRPM = Float.parseFloat((edTemp.getText().toString()));
					// Result is entered RPM over the sensor reading: 3000 entered with a reading
					// of 1500 gives 2.0, and a zero reading leaves 0.0 instead of dividing by
					// zero.
					if(GlobalValues.getInstance().nSensorRPM > 0)
						fBaseRPM = fTempRPM / (float)GlobalValues.getInstance().nSensorRPM;
					
					edTemp = (EditText)findViewById(R.id.TextViewCarRpmResult);
					edTemp.setText(String.valueOf(fBaseRPM));
					break;
					
				case R.id.ButtonEncoderStart:
					
					nFirstEncoder = GlobalValues.getInstance().nSensorEncoder;
					break;
				case R.id.ButtonEncoderEnd:
					// The count between the start and end presses is doubled: a start of 100 and
					// an end of 160 give 120.0.
					float	fBaseEncoder = (GlobalValues.getInstance().nSensorEncoder - nFirstEncoder) *2 ;
					EditText edTemp1 = (EditText)findViewById(R.id.TextViewCarEncoderResult);
					edTemp1.setText(String.valueOf(fBaseEncoder));
					break;
				case R.id.ButtonCarClose:
					ShowCreate(false);
					break;
				case R.id.ButtonCarSave:
					AddCar();
					// After saving, the view goes back to the list, which AddCar has already
					// reloaded.
					ShowCreate(false);
					break;
				case R.id.ButtonCarCreate:
					RelativeLayout saveLayout = (RelativeLayout) findViewById(R.id.saveLayout);

					// The slide-in animation starts on the save panel as it becomes visible.
					saveLayout.startAnimation(translateDialog);
										
					ShowCreate(true);
					break;
				case R.id.ButtonDBInit:
					CarDBInit();
					break;
				case R.id.ButtonFileCreate:
					CreateFile();
					break;
				case R.id.ButtonFileLoad:
					LoadCarFile();
					break;
				case R.id.ButtonBack:
					finish();
					break;
					
				}
			}
		}
	};

	
	/**
	 * Shows the raw sensor values on each 200 ms tick; the computed results are only updated by
	 * the buttons.
	 */
	protected void SensorDisplay() {

		TextView tv = (TextView) findViewById(R.id.TextViewRpm);
		tv.setText(String.valueOf(GlobalValues.getInstance().nSensorRPM));
		tv = (TextView) findViewById(R.id.TextViewEncoder);
		tv.setText(String.valueOf(GlobalValues.getInstance().nSensorEncoder));
	}

}
