/*
 * Shows waiting students, filling number, name and arg from each WaitStudentList into the
 * wait_student layout. Like the other adapters here, it reads the caller's list by reference and
 * uses positions as row ids.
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

public class StudentAdapter extends BaseAdapter {
    /**
     * The caller's list, read on each getCount and getView call.
     */
    ArrayList<WaitStudentList> arSrc;
    LayoutInflater mInflater;
    Context mContext;
    
    public StudentAdapter(Context context, ArrayList<WaitStudentList> listItem)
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
    	int res = R.layout.wait_student;
    	// Every call inflates a new row with attachToRoot false.
    	View view = mInflater.inflate(res, parent, false);    	
    	
    	TextView tv = (TextView)view.findViewById(R.id.TextViewNo);
    	tv.setText(arSrc.get(position).no);
    	
    	tv = (TextView)view.findViewById(R.id.TextViewName);
    	tv.setText(arSrc.get(position).name);
    	
    	tv = (TextView)view.findViewById(R.id.TextViewArg);
    	tv.setText(arSrc.get(position).arg);
    	
        return view;
    }     		
}
