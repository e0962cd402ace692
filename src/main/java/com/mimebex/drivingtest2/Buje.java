/*
 * Shows a full-screen list of two-digit numbers and keeps the screen on while it is open. The
 * tapped number is handed back through the shared GlobalValues singleton, and then the screen
 * closes.
 */
package com.mimebex.drivingtest2;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class Buje extends ListActivity{

	ArrayAdapter<String> arAdapter;
	ArrayList<String> arSrc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buje);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		ListView lv =getListView();
		
		arSrc = new ArrayList<String>();
		// The bound is inclusive, so 21 entries are added, "00" through "20", and each row's
		// position equals the number it shows.
		for( int i = 0 ; i <= 20 ; i++)
			arSrc.add(String.format("%02d",i));
		arAdapter = new ArrayAdapter<String>(this,R.layout.buje_list,arSrc);
		lv.setAdapter(arAdapter);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) { 
		super.onListItemClick(l, v, position, id); 
		// Rebuilds the text from the position instead of reading the adapter, which works because
		// row n holds n; tapping the sixth row stores "05".
		GlobalValues.getInstance().sBuje = String.format("%02d",position);
		finish();		

	}	
}
