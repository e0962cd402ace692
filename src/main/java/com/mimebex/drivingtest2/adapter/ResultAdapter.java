/*
 * Fills a list with result rows, copying five strings from each ResultList into the matching text
 * views of result_list: time, cross name, hakmok, score and reason. Values appear as stored with
 * no formatting, and each call inflates a new row.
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

public class ResultAdapter extends BaseAdapter {
    /**
     * This is the caller's list by reference, and getCount reads its size at each call.
     */
    ArrayList<ResultList> arSrc;
    LayoutInflater mInflater;
    Context mContext;
    
    public ResultAdapter(Context context, ArrayList<ResultList> listItem)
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
        // Row ids are just positions.
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
    	int res = R.layout.result_list;
    	// attachToRoot is false because the list view adds the row itself.
    	View view = mInflater.inflate(res, parent, false);    	
    	
    	TextView tv = (TextView)view.findViewById(R.id.ResultListTime);
    	tv.setText(arSrc.get(position).time);
    	
    	tv = (TextView)view.findViewById(R.id.ResultListCrossName);
    	tv.setText(arSrc.get(position).crossName);
    	
    	tv = (TextView)view.findViewById(R.id.ResultListHakmok);
    	tv.setText(arSrc.get(position).hakmok);
    	
    	tv = (TextView)view.findViewById(R.id.ResultListJumsu);
    	tv.setText(arSrc.get(position).jumsu);
    	
    	tv = (TextView)view.findViewById(R.id.ResultListReason);
    	tv.setText(arSrc.get(position).reason);
    	
        return view;
    }     		
}
