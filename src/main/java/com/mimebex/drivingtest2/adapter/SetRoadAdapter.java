/*
 * Shows road setup records, copying all twelve RoadList fields into the matching text views of
 * road_setup_list. No field is parsed or formatted. A fresh row is inflated for each position, and
 * the caller's list is read in place.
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

public class SetRoadAdapter extends BaseAdapter {
    /**
     * This is the caller's list by reference, and positions index straight into it.
     */
    ArrayList<RoadList> arSrc;
    LayoutInflater mInflater;
    Context mContext;
    
    public SetRoadAdapter(Context context, ArrayList<RoadList> listItem)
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
    	int res = R.layout.road_setup_list;
    	// attachToRoot false leaves adding the row to the list view.
    	View view = mInflater.inflate(res, parent, false);    	       
    	
    	// Each text view id matches a RoadList field name, and the fields are filled in
    	// declaration order.
    	TextView tv = (TextView)view.findViewById(R.id.TextViewroad_group);
    	tv.setText(arSrc.get(position).road_group);
    	
    	tv = (TextView)view.findViewById(R.id.TextViewcourse);
    	tv.setText(arSrc.get(position).course);

    	tv = (TextView)view.findViewById(R.id.TextViewtitle);
    	tv.setText(arSrc.get(position).title);
    	
    	tv = (TextView)view.findViewById(R.id.TextViewdetailTime);
    	tv.setText(arSrc.get(position).detailTime);

    	tv = (TextView)view.findViewById(R.id.TextViewcontent);
    	tv.setText(arSrc.get(position).content);
    	
    	tv = (TextView)view.findViewById(R.id.TextViewgps);
    	tv.setText(arSrc.get(position).gps);
    	
    	tv = (TextView)view.findViewById(R.id.TextViewgps1);
    	tv.setText(arSrc.get(position).gps1);

    	tv = (TextView)view.findViewById(R.id.TextViewname);
    	tv.setText(arSrc.get(position).name);

    	tv = (TextView)view.findViewById(R.id.TextViewspeed);
    	tv.setText(arSrc.get(position).speed);

    	tv = (TextView)view.findViewById(R.id.TextViewgamjeom_enable);
    	tv.setText(arSrc.get(position).gamjeom_enable);

    	tv = (TextView)view.findViewById(R.id.TextViewencoder);
    	tv.setText(arSrc.get(position).encoder);

    	tv = (TextView)view.findViewById(R.id.TextViewarea);
    	tv.setText(arSrc.get(position).area);
    	    	
        return view;
    }     		
}
