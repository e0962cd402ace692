/*
 * Lists the stored cars and lets the user pick the current one. onCreate binds an empty list to
 * the adapter, then ShowCar fills it from the car table. A tap compares the chosen car number with
 * GlobalValues.sCarNo and stops the shared Bluetooth service only when the two differ. It then
 * stores the number globally, passes it to SetupInput and closes the screen.
 */
package com.mimebex.drivingtest2;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.mimebex.drivingtest2.adapter.CarChangeAdapter;
import com.mimebex.drivingtest2.adapter.CarChangeList;

import java.util.ArrayList;

public class CarChange extends Activity{
	
	ArrayList<CarChangeList> arList;
	CarChangeAdapter	carChangeAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_change);
		arList = new ArrayList<CarChangeList>();
		carChangeAdapter = new CarChangeAdapter(this, arList);
		ListView lv = (ListView)findViewById(R.id.carChangelist);
		lv.setAdapter(carChangeAdapter);
		lv.setOnItemClickListener(listener);
		ShowCar();
	}
	private OnItemClickListener listener = new OnItemClickListener() {

		

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
		
			String s = arList.get(arg2).GetCarNo();
			// Picking the car that is already current keeps the Bluetooth service running; sCarNo
			// must be non-null here, or equals cannot be called.
			if(GlobalValues.getInstance().sCarNo.equals(s) == false) {
				DrivingTest2Activity.mBluetoothService.stop();
			}
			GlobalValues.getInstance().sCarNo = s;
			SaveCarNo();
			finish();
		}
		
	};

	private void SaveCarNo() {
		// An empty car number still replaces sCarNo in GlobalValues but is never passed to
		// SetupInput.
		if(GlobalValues.getInstance().sCarNo.isEmpty() == false) {
			ContentValues values = new ContentValues();
			values.put("car_no", GlobalValues.getInstance().sCarNo);

			DrivingTest2Activity.clsDatabase.SetupInput( values);
		}
	}

	private void ShowCar() {
		String sql = "select * from car";
		Cursor c = DrivingTest2Activity.clsDatabase.SqlSelectDB(sql);
		arList.clear();
		// Each pass reads the row first and moves afterwards, so this relies on SqlSelectDB
		// returning the cursor already on its first row.
		for(int i = 0 ; i < c.getCount(); i++) {
			// Columns are read by index, so column 1 gives the car number and column 2 the second
			// field; changing the car table's column order changes what is listed.
			arList.add(new CarChangeList(c.getString(1), c.getString(2)));			
			c.moveToNext();
		}
		c.close();
		carChangeAdapter.notifyDataSetChanged();
		
	}
}
