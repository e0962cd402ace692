/*
 * Shows a non-modal list popup, aligned to the left, that collects pending penalty items while the
 * screen behind it still takes touches. The first intent and any later intent sent to the running
 * popup each append a row with a reason code, a note and the current time. GamjeomItem records a
 * row as a penalty for the examinee number from the first intent, and DelItem discards a row. When
 * the last row is gone, the popup closes and pushes the shared tap timestamp forward. A handler
 * refreshes the list every second until onDestroy cancels it.
 */
package com.mimebex.drivingtest2;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.mimebex.drivingtest2.adapter.PopupMsgAdapter;
import com.mimebex.drivingtest2.adapter.PopupMsgList;
import com.mimebex.drivingtest2.core.JwmCore;
import com.mimebex.drivingtest2.thread.JwmThread;

import java.util.ArrayList;

public class PopupMsg extends ListActivity {

	ArrayList<PopupMsgList> arList;
	PopupMsgAdapter popupMsgAdapter;
	JwmThread popupThread;

	String StrNo;
	String StrSid;
	String StrBigo;



	/**
	 * Each message 0 refreshes the list and schedules the next one 1000 ms later; the loop ends
	 * only when onDestroy removes the pending message.
	 */
	Handler mPopupHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				UpdateListView();
				mPopupHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_msg);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setGravity(Gravity.LEFT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

		// This is queued before the adapter exists, but it is handled only after onCreate returns,
		// by which time the adapter has been set.
		mPopupHandler.sendEmptyMessage(0);

		arList = new ArrayList<PopupMsgList>();
		popupMsgAdapter = new PopupMsgAdapter(this, arList);
		ListView lv = getListView();
		lv.setAdapter(popupMsgAdapter);

		Intent intent = getIntent();
		// The examinee number is read only from the first intent; later intents replace only the
		// code and note, so every row is scored for this number.
		StrNo = intent.getExtras().get("no").toString();
		StrSid = intent.getExtras().get("sid").toString();
		StrBigo = intent.getExtras().get("sbigo").toString();
		InsertPopupMsg(StrSid, StrBigo);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			StrSid = intent.getExtras().get("sid").toString();
			StrBigo = intent.getExtras().get("sbigo").toString();
			InsertPopupMsg(StrSid, StrBigo);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPopupHandler.removeMessages(0);
	}

	public void InsertPopupMsg(String _sid, String _bigo) {
		// The creation time is stored as a millisecond count in string form.
		arList.add(new PopupMsgList(_sid, _bigo, String.valueOf(System
				.currentTimeMillis())));
		popupMsgAdapter.notifyDataSetChanged();
	}

	//채점처리 한다.
	public void GamjeomItem(int _id) {
		// If the index is out of range or the save throws, the exception is swallowed and the row
		// stays, but the close check and the refresh still run.
		try {
			JwmCore.getInstance().SaveGamjeom(StrNo, arList.get(_id).GetSid(), arList.get(_id).GetBigo());
			arList.remove(_id);
		} catch (Exception e) {
		}
		CheckClose();
		UpdateListView();
	}

	//채점에서 삭제한다.
	public void DelItem(int _id) {
		try {
			// Rows whose note is 수동 are removed without writing a cancellation record; all other
			// rows write one first.
			if (!arList.get(_id).GetBigo().equals("수동"))
				JwmCore.getInstance().WriteGamjeomCancel2(arList.get(_id).GetSid());
			arList.remove(_id);
		} catch (Exception e) {
		}
		CheckClose();
		UpdateListView();
	}

	private void CheckClose() {
		if (arList.size() <= 0) {
			// The timestamp is set 500 ms into the future so the tap that closed the popup cannot
			// reach the screen underneath. Closing at 10000 stores 10500, so screens with a 500 ms
			// window accept taps from 11000 and DrivingTest, with its 1000 ms window, from 11500.
			GlobalValues.getInstance().lClickSec = System.currentTimeMillis() + 500;
			finish();
		}
	}

	private void UpdateListView() {
		popupMsgAdapter.notifyDataSetChanged();
	}
}
