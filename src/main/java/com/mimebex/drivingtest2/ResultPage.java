/*
 * Shows one student's results for today, for the number passed in the "No" extra. onCreate builds
 * the list adapter first and then calls DisplayStudent and DisplayList, each querying the shared
 * DrivingTest2Activity.clsDatabase for rows whose datetime text contains today's date and whose
 * student_no matches. DisplayStudent fills the header views from the student table. DisplayList
 * refills arList from the gamjeom table and derives four times shown under the list.
 */
package com.mimebex.drivingtest2;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.mimebex.drivingtest2.adapter.ResultAdapter;
import com.mimebex.drivingtest2.adapter.ResultList;
import com.mimebex.drivingtest2.core.GamjeomHakmok;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ResultPage extends Activity {
	String studentNo;
	ArrayList<ResultList> arList;
	ResultAdapter resultAdapter;
	
	private View.OnClickListener on_click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ButtonResultMain:
				finish();
				break;
			}		
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_page);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Intent intent = getIntent();
		// The start intent must carry a "No" extra; if it has no extras, or no value under that
		// key, this throws a NullPointerException.
		studentNo = intent.getExtras().get("No").toString();
		
		arList = new ArrayList<ResultList>();
		resultAdapter = new ResultAdapter(this, arList);
		ListView listView = (ListView)findViewById(R.id.ListViewResult);
		listView.setAdapter(resultAdapter);
		
		findViewById(R.id.ButtonResultMain).setOnClickListener(on_click);
		
		DisplayStudent();
		DisplayList();
	}
	
	private void DisplayStudent () {
		TextView tv = (TextView)findViewById(R.id.TextViewResultNo);
		tv.setText(studentNo);
		
		// The date uses the device's default time zone, and the % on both sides lets it match
		// anywhere inside the datetime text.
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd");
		String strNow = sdfNow.format(new Date(System.currentTimeMillis()));
		
		// the student number is matched exactly and passed as a parameter
		String str = "SELECT * FROM student where datetime like " + "\"%" + strNow + "%\" and student_no = ?";
		Cursor cursor = DrivingTest2Activity.clsDatabase.getReadableDatabase().rawQuery(str, new String[] { studentNo });
		cursor.moveToFirst();

		// Each matching row overwrites the same views, so with several rows for today the last one
		// in cursor order is what stays on screen. With no rows, the views keep their layout
		// defaults.
		for(int i=0 ; i<cursor.getCount();i++) {
			TextView tv1 = (TextView) findViewById(R.id.TextViewResultJumin);
			tv1.setText(cursor.getString(4));
			TextView tv2 = (TextView) findViewById(R.id.TextViewResultName);
			tv2.setText(cursor.getString(3));
			TextView tv3 = (TextView) findViewById(R.id.TextViewResultPanjeong);
			String strJumsu;
			
			// A column 12 value above 4 shows the fixed label and a score of "0" instead of a
			// title and column 7. A non-numeric value throws. Judge 2 (score too low) is item
			// 1315's 점수미달, as in the log and the list.
			if(Integer.parseInt(cursor.getString(12)) > 4){
				tv3.setText("실격");
				strJumsu = "0";
			} else{
				tv3.setText(GamjeomHakmok.getInstance().GetTitle(cursor.getString(12).equals("2") ? "1315" : cursor.getString(12)));
				strJumsu = cursor.getString(7);
			}
			
			tv3 = (TextView) findViewById(R.id.TextViewResultJumsu);
			tv3.setText(strJumsu);
			
			cursor.moveToNext();
		}
		cursor.close();
	}
	
	private void DisplayList () {
		String driveStart = "";
		String driveEnd = "";
		String parkStart = "";
		String parkEnd = "";
		
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd");
		String strNow = sdfNow.format(new Date(System.currentTimeMillis()));
		
		String str = "SELECT * FROM gamjeom where datetime like " + "\"%" + strNow + "%\" and student_no = ?";
		Cursor cursor = DrivingTest2Activity.clsDatabase.getReadableDatabase().rawQuery(str, new String[] { studentNo });
		cursor.moveToFirst();
		
		// Clearing first lets the adapter show only this query's rows.
		arList.clear();
		for(int i=0 ; i<cursor.getCount();i++) {
			String strGamjeom;
			// A penalty is shown only when column 3 parses to 1 through 99 and column 7 is empty.
			// For example, "10" with an empty column 7 shows "10", while "0", "100", or a
			// non-empty column 7 show a blank.
			if(Integer.parseInt(cursor.getString(3)) > 0 && Integer.parseInt(cursor.getString(3)) < 100 && cursor.getString(7).isEmpty()) {
				strGamjeom = cursor.getString(3);
			} else {
				strGamjeom = "";
			}
			
			arList.add(new ResultList(GetSec(cursor.getString(6)), cursor.getString(5), GamjeomHakmok.getInstance().GetTitle(cursor.getString(2)), strGamjeom, cursor.getString(7)));
			// The isEmpty checks keep only the first row in cursor order with each code, so a
			// later 9901, 9905 or 9805 row does not move these times.
			if (driveStart.isEmpty() && cursor.getString(2).equals("9901")) {
				driveStart = GetSec(cursor.getString(6));
			}
			if (parkStart.isEmpty() && cursor.getString(2).equals("9905")) {
				parkStart = GetSec(cursor.getString(6));
			}
			if (parkEnd.isEmpty() && cursor.getString(2).equals("9805")) {
				parkEnd = GetSec(cursor.getString(6));
			}
			// Assigned on every row, so after the loop this holds the last row's time. With no
			// rows, all four times stay empty.
			driveEnd = GetSec(cursor.getString(6));
			cursor.moveToNext();
		}
		cursor.close();
		// The adapter holds arList itself, so it is told to redraw after the refill.
		resultAdapter.notifyDataSetChanged();
		
		TextView tv = (TextView)findViewById(R.id.TextViewResultDriveStartTime);
		tv.setText(driveStart);
		
		TextView tv1 = (TextView)findViewById(R.id.TextViewResultDriveEndTime);
		tv1.setText(driveEnd);
		
		TextView tv2 = (TextView)findViewById(R.id.TextViewResultParkStartTime);
		tv2.setText(parkStart);
		
		TextView tv3 = (TextView)findViewById(R.id.TextViewResultParkEndTime);
		tv3.setText(parkEnd);
	}
	
	/**
	 * Returns the second space-separated token. For "<date> 12:30:05" it returns "12:30:05"; a
	 * value with no space throws ArrayIndexOutOfBoundsException.
	 */
	private String GetSec (String _sec) {
		return _sec.split(" ")[1];
	}
}
