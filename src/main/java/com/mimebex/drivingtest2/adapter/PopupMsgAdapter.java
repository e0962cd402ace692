/*
 * Builds the rows of the PopupMsg screen from pending deduction items, looking up each item's
 * definition in the GamjeomHakmok singleton by SID. Each row shows type, score, an 11 second
 * countdown and text. Its two buttons call back into PopupMsg to apply or delete the item at that
 * position. Drawing a row whose countdown has run out applies the deduction itself. Minus values
 * of 100 or more form a separate kind with no score and no countdown.
 */
package com.mimebex.drivingtest2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.mimebex.drivingtest2.PopupMsg;
import com.mimebex.drivingtest2.R;
import com.mimebex.drivingtest2.core.GamjeomHakmok;
import com.mimebex.drivingtest2.core.GamjeomHakmokList;

import java.util.ArrayList;

public class PopupMsgAdapter extends BaseAdapter {
    ArrayList<PopupMsgList> arSrc;
    LayoutInflater mInflater;    
    /**
     * The owning screen is both the source of the inflater and the target of the apply and delete
     * callbacks.
     */
    PopupMsg mPopupMsg;
    
    public PopupMsgAdapter(PopupMsg _popupMsg, ArrayList<PopupMsgList> listItem)
    {    	
    	mInflater = (LayoutInflater) _popupMsg.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
    	arSrc = listItem;
    	mPopupMsg = _popupMsg;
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
    
    public View getView(final int position, View convertView, ViewGroup parent) {
    	int res = R.layout.popup_msg_list;
    	View view = mInflater.inflate(res, parent, false);    	    	

    	GamjeomHakmokList gamjeomHakmok = null;
		
		try {
			// An unknown SID that throws IndexOutOfBoundsException is swallowed and leaves
			// gamjeomHakmok null. The row then stays an empty layout with no button handlers.
			gamjeomHakmok = GamjeomHakmok.getInstance().GetArrayListById(arSrc.get(position).SID);
		} catch (IndexOutOfBoundsException e) {
			
		}
		
    	if(gamjeomHakmok != null)
    	{    		
    		String strType, strJumsu;
    		
			// A minus of 100 or more marks the "실격" kind, shown with an empty score.
			if(gamjeomHakmok.GetMinus() >= 100)
			{
				strType = "실격";
				strJumsu = "";
			}
			else
			{
				strType = "감점";
				// A minus of 5 yields "-5".
				strJumsu = String.format("-%d", gamjeomHakmok.GetMinus());
			}
			
			TextView tv = (TextView)view.findViewById(R.id.TextViewType);
	    	tv.setText(strType);
	    	
			tv = (TextView)view.findViewById(R.id.TextViewJumsu);
	    	tv.setText(strJumsu);
	    	
	    	tv = (TextView)view.findViewById(R.id.TextViewSec);
	    	// 등록 시각 + 11초까지 남은 초
	    	int nSec = (int)((Long.parseLong(arSrc.get(position).SEC) + 11 * 1000 - System.currentTimeMillis()) / 1000);
			if(gamjeomHakmok.GetMinus() < 100)
			{
				tv.setText(String.format("%d", nSec));
			}
			else
			{
				tv.setText("--");
			}
	    	
	    	tv = (TextView)view.findViewById(R.id.TextViewContent);
	    	tv.setText(gamjeomHakmok.GetTitle());
	    	
	    	tv = (TextView)view.findViewById(R.id.TextViewBigo);
	    	tv.setText(arSrc.get(position).BIGO);
	    	
			if(gamjeomHakmok.GetMinus() < 100)
			{
				// This runs on every redraw of the row while nSec stays at or below zero.
				// PopupMsg.GamjeomItem receives the list position, not the SID.
				if(nSec <= 0)
				{
					// 남은 시간이 없으면 자동 감점 처리
					GamjeomItem(position);
				}
			}						    	
	    	
	        // The captured position holds only until the list changes and its rows are rebuilt.
	        final int ClickID = position;
	        
	        Button ib = (Button)view.findViewById(R.id.ButtonOk);
	        ib.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					GamjeomItem(ClickID);
				}	    	        	
	        });
	        
	        ib = (Button)view.findViewById(R.id.ButtonCancel);
	        ib.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					ItemDel(ClickID);
				}	    	        	
	        });
    	}    	
    	
        return view;
    }    
    
    private void GamjeomItem(int _id)
    {
    	mPopupMsg.GamjeomItem(_id);    	
    }

    private void ItemDel(int _id)
    {
    	mPopupMsg.DelItem(_id);    	
    }    
}
