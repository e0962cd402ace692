/*
 * Feeds a list view with car rows. Each row shows the car number from a CarChangeList and an icon
 * picked by its type code. The adapter keeps the caller's list by reference, so getCount and
 * getView always read its current contents.
 */
package com.mimebex.drivingtest2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimebex.drivingtest2.R;

import java.util.ArrayList;

public class CarChangeAdapter extends BaseAdapter {
    /**
     * This is the caller's list, not a copy, and positions index straight into it.
     */
    ArrayList<CarChangeList> arSrc;
    LayoutInflater mInflater;
    Context mContext;
    
    public CarChangeAdapter(Context context, ArrayList<CarChangeList> listItem)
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
        // The position doubles as the row id, so ids shift when earlier items are removed.
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
    	int res = R.layout.car_change_list;
    	// A fresh row is inflated on every call, and attachToRoot false leaves adding it to the
    	// parent to the list view.
    	View view = mInflater.inflate(res, parent, false);    	
    	
    	TextView tv = (TextView)view.findViewById(R.id.TextViewCarNo);
    	tv.setText(arSrc.get(position).no);
    	
    	ImageView iv = (ImageView)view.findViewById(R.id.ImageViewCarType);

    	// 차량 종류에 따른 아이콘
    	if(arSrc.get(position).Type.equals("1"))
    	{    		    		
    		iv.setBackgroundResource(R.drawable.popup_info_1);
    	}
    	else if(arSrc.get(position).Type.equals("2"))
    	{    		
    		iv.setBackgroundResource(R.drawable.popup_info_2);
    	}
    	else
    	{
    		iv.setBackgroundResource(R.drawable.popup_info_3);
    	}
    	
        return view;
    }     		
}
