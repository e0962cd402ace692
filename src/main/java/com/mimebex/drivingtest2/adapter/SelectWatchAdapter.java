/*
 * Lists selectable entries, with each row showing the number, jumin and name from a
 * SelectWatchList in select_watch_list. The adapter reads the caller's list in place, so changes
 * to it appear once the list view refreshes.
 */
package com.mimebex.drivingtest2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimebex.drivingtest2.R;

import java.util.ArrayList;

public class SelectWatchAdapter extends BaseAdapter {
    /**
     * This list is shared with the caller, and positions index straight into it.
     */
    ArrayList<SelectWatchList> arSrc;
    LayoutInflater mInflater;
    Context mContext;
    
    public SelectWatchAdapter(Context context, ArrayList<SelectWatchList> listItem)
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
        // Row ids are positions, not values taken from the entries.
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
    	int res = R.layout.select_watch_list;
    	// Every call inflates a fresh row with attachToRoot false.
    	View view = mInflater.inflate(res, parent, false);    	
    	       
    	TextView tv = (TextView)view.findViewById(R.id.TextViewSelectWatchNo);
    	tv.setText(arSrc.get(position).no);
    	
    	tv = (TextView)view.findViewById(R.id.TextViewSelectWatchJumin);
    	tv.setText(arSrc.get(position).jumin);
    	
    	tv = (TextView)view.findViewById(R.id.TextViewSelectWatchName);
    	tv.setText(arSrc.get(position).name);
    	
        return view;
    }     		
}
