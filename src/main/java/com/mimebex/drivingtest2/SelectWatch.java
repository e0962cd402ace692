/*
 * A window for picking another student tested today; the chosen number goes back to the caller as
 * the "result" extra. ShowWait lists students whose number does not start with "00", leaving out
 * the one passed in the "no" extra. Tapping a row returns that row's number, and the two buttons
 * return "00000" and "00001". Because listed numbers never start with "00", these fixed codes
 * cannot match a listed student.
 */
package com.mimebex.drivingtest2;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.mimebex.drivingtest2.adapter.SelectWatchAdapter;
import com.mimebex.drivingtest2.adapter.SelectWatchList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SelectWatch extends Activity {
	
	ArrayList<SelectWatchList> arList;
	SelectWatchAdapter arAdapter;
	
	String StudentNo;
	
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CloseWindow(arList.get(position).getNo());
		}
	};
	
	private View.OnClickListener on_click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
				case R.id.ButtonHakgam :
					CloseWindow("00000");
					break;
					
				case R.id.ButtomHakgamEct :
					CloseWindow("00001");
					break;
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// FLAG_NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 
								WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		setContentView(R.layout.select_watch);
		
		Intent intent = getIntent();
		// The extra key here is lower-case "no". The activity needs it present, or this line
		// throws a NullPointerException.
		StudentNo = intent.getExtras().get("no").toString();
		
		arList = new ArrayList<SelectWatchList>();
		arAdapter = new SelectWatchAdapter(this, arList);
		ListView lv = (ListView)findViewById(R.id.waitstudentlist);
		lv.setAdapter(arAdapter);
		lv.setOnItemClickListener(listener);
		
		Button bt = (Button)findViewById(R.id.ButtonHakgam);
		Button bt1 = (Button)findViewById(R.id.ButtomHakgamEct);
		
		bt.setOnClickListener(on_click);
		bt1.setOnClickListener(on_click);
		
		ShowWait();
	}
	
	private void ShowWait( ) {
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd");
		String strNow = sdfNow.format(new Date(System.currentTimeMillis()));
		String str = "SELECT * FROM student where datetime like " + "\"%" + strNow + "%\" and student_no not like \"00%\"";
		Cursor c = DrivingTest2Activity.clsDatabase.SqlSelectDB(str);
		
		arList.clear();
		for(int i=0 ; i<c.getCount();i++) {
			// A skipped row still advances the cursor, so the loop count and the cursor position
			// stay in step.
			if(StudentNo.equals(c.getString(2))) {
				c.moveToNext();
				continue;
			}
			// Columns are passed in the order 2, 4, 3, so the adapter gets the number first.
			arList.add(new SelectWatchList(c.getString(2), c.getString(4), c.getString(3)));
			c.moveToNext();
		}		
		c.close();
		arAdapter.notifyDataSetChanged();
		
	}

	private void CloseWindow(String _no) {
		Intent intent = new Intent();
		intent.putExtra("result", _no);
		// RESULT_OK is set before finish so the caller's onActivityResult receives the intent with
		// "result".
		setResult(RESULT_OK, intent);
		finish();
	}
}
