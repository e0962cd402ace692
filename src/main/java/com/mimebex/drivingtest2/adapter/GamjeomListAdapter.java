/*
 * Shows deduction rows with score, content and a countdown in seconds to one minute after each
 * row's stored timestamp. The countdown is worked out from the clock each time a row is drawn, so
 * it changes only when the list redraws.
 */
package com.mimebex.drivingtest2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimebex.drivingtest2.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GamjeomListAdapter extends BaseAdapter {
    ArrayList<GamjeomList> arSrc;
    LayoutInflater mInflater;
    Context mContext;
	
    public GamjeomListAdapter(Context context, ArrayList<GamjeomList> listItem)
    {    	
    	mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	arSrc = listItem;
    	mContext = context;    	
    }    
    
    public int getCount() {
        return arSrc.size();
    }
 
    public Object getItem(int position) {
        return arSrc.get(position);
    }
 
    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
    	int res = R.layout.gamjeom_list;
    	// Every call inflates a new row, so no text carries over from another position.
    	View view = mInflater.inflate(res, parent, false);    	
    	
    	TextView tv = (TextView)view.findViewById(R.id.TextViewJumsu);
    	tv.setText(arSrc.get(position).Jumsu);
    	
    	tv = (TextView)view.findViewById(R.id.TextViewContent);
    	tv.setText(arSrc.get(position).Content);
    	
    	tv = (TextView)view.findViewById(R.id.TextViewSec);
    	// The row shows the seconds left as computed, or empty, never the raw Sec string.
    	tv.setText(GetSec(position));
    	    	    	    	
        return view;
    }
    
    // 등록 시각 + 60초까지 남은 초, 지났으면 빈 문자열
    private String GetSec(int _position)
    {    	
    	String strSec = "";
    	// Both sides are parsed in the device's default time zone, so the zone cancels out in the
    	// difference.
    	SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Formatting now and parsing it back drops the milliseconds, so both times are compared in
		// whole seconds.
		String strNow = sdfNow.format(new Date(System.currentTimeMillis()));
		
		try {
			Date dbDate = sdfNow.parse(arSrc.get(_position).Sec);
			// For example, a timestamp 15 seconds old gives 60000 - 15000 = 45000 ms and shows
			// "45". One 70 seconds old gives -10000 and shows empty.
			long dDate = dbDate.getTime() + 60000L - sdfNow.parse(strNow).getTime();
			if(dDate >= 0)
			{
				// Integer division truncates, so 0 to 999 ms left shows "0".
				strSec = String.valueOf(dDate / 1000);
			}
			else
			{
				strSec = "";
			}														
		} catch (ParseException e) {
			// A Sec that doesn't match the pattern leaves strSec empty, so the row shows no
			// countdown.
			e.printStackTrace();
		}
		
		return strSec;
    }        
}
