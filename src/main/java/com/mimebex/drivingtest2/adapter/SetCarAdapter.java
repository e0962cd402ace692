/*
 * Lists car setup records and lets each row delete its car. A row's delete button removes the car
 * from the car table through the shared DrivingTest2Activity.clsDatabase, drops it from the
 * adapter's list, and refreshes the view. The list is the caller's own object, so the caller's
 * list loses the entry too.
 */
package com.mimebex.drivingtest2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mimebex.drivingtest2.DrivingTest2Activity;
import com.mimebex.drivingtest2.R;

import java.util.ArrayList;

public class SetCarAdapter extends BaseAdapter {
    ArrayList<CarSetupList> arSrc;
    LayoutInflater mInflater;
    Context mContext;
    
    public SetCarAdapter(Context context, ArrayList<CarSetupList> listItem)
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
    	int res = R.layout.car_setup_list;
    	View view = mInflater.inflate(res, parent, false);    	       
    	
    	TextView tv = (TextView)view.findViewById(R.id.TextViewId);
    	tv.setText(arSrc.get(position).ID);
    	
    	tv = (TextView)view.findViewById(R.id.TextViewNo);
    	tv.setText(arSrc.get(position).no);
    	
    	tv = (TextView)view.findViewById(R.id.TextViewType);
    	tv.setText(arSrc.get(position).Type);
    	
    	tv = (TextView)view.findViewById(R.id.TextViewRpm);
    	tv.setText(arSrc.get(position).RPM);
    	
    	tv = (TextView)view.findViewById(R.id.TextViewEncoder);
    	tv.setText(arSrc.get(position).Encoder);

    	// The position is captured for the button. notifyDataSetChanged rebuilds the rows, so
    	// later clicks see current positions.
    	final int ClickID = position;

        ImageButton ib = (ImageButton)view.findViewById(R.id.buttonDel);
        ib.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ItemDel(ClickID);
				// This must follow ItemDel so the list redraws with the entry already gone.
				notifyDataSetChanged();
			}	    	        	
        });
    	    	
        return view;
    }     
    
    // DB와 목록에서 차량 삭제
    private void ItemDel(int _position)
    {
    	// Integer.parseInt throws NumberFormatException for a non-numeric ID before any SQL runs
    	// or the list is touched. An ID of "7" gives "delete from car where _id = 7".
    	String sql = "delete from car where _id = " + Integer.parseInt(arSrc.get(_position).ID);
    	// The database row goes first, and the list entry is removed only after this call returns.
    	DrivingTest2Activity.clsDatabase.SqlSelectDB(sql);
    	// Removal by int index shifts every later entry down one position.
    	arSrc.remove(_position);    	
    }
}
