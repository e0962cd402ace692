/*
 * Shows today's examinees for the current sub-group and licence type in two lists: those still
 * waiting and those that already have a result. DisplayStudent queries the local student table and
 * splits the rows on column 12 into the two ArrayLists that the adapters wrap, then notifies both
 * adapters. The delete and reset dialogs change records through socketControl and then call
 * DisplayStudent again, so the lists show the change at once. The testMode extra from the
 * launching intent decides whether deleting and the sub-group screen are allowed. onResume starts
 * the watch icon thread and refreshes everything, and onPause stops the thread.
 */
package com.mimebex.drivingtest2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mimebex.drivingtest2.Progress.JwmProgress;
import com.mimebex.drivingtest2.adapter.StudentAdapter;
import com.mimebex.drivingtest2.adapter.WaitStudentList;
import com.mimebex.drivingtest2.core.JwmCore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DrivingTest extends Activity {

	/**
	 * Played on a tapped view only when the tap gets past the debounce in on_click.
	 */
	Animation animAlpha = null;

	WatchIconView wiv;
	ListView standList;
	ListView completeList;
	/**
	 * These are the lists the two adapters were built on; DisplayStudent clears and refills them
	 * in place, so replacing them with new instances would leave the list views showing old rows.
	 */
	ArrayList<WaitStudentList> arStandList;
	ArrayList<WaitStudentList> arCompList;
	StudentAdapter standAdapter;
	StudentAdapter compAdapter;
	JwmProgress recvProgress = null;

	/**
	 * Only the value "Test" turns on deleting results and opening the sub-group screen; any other
	 * value turns both off.
	 */
	String TestMode = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drivingtest);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Intent intent = getIntent();
		// The launching intent must carry a testMode extra; without it this line throws before the
		// screen is built.
		TestMode = intent.getExtras().get("testMode").toString();
		animAlpha = AnimationUtils.loadAnimation(this, R.anim.button_alpha);

		recvProgress = new JwmProgress(this);

		arStandList = new ArrayList<WaitStudentList>();
		standAdapter = new StudentAdapter(this, arStandList);

		arCompList = new ArrayList<WaitStudentList>();
		compAdapter = new StudentAdapter(this, arCompList);

		standList = (ListView) findViewById(R.id.standList);
		standList.setAdapter(standAdapter);
		// A long press on a waiting examinee opens the password-protected reset dialog, a tap on a
		// finished one opens its result page, and a long press on a finished one opens the delete
		// dialog.
		standList.setOnItemLongClickListener(onStandLong_click);

		completeList = (ListView) findViewById(R.id.completeList);
		completeList.setAdapter(compAdapter);
		completeList.setOnItemClickListener(mClickListener);
		completeList.setOnItemLongClickListener(onLong_click);

		Button bt = (Button) findViewById(R.id.ButtonSend);
		bt.setOnClickListener(on_click);
		Button bt1 = (Button) findViewById(R.id.ButtonD);
		bt1.setOnClickListener(on_click);
		Button bt2 = (Button) findViewById(R.id.ButtonMain);
		bt2.setOnClickListener(on_click);

		ImageView iv = (ImageView) findViewById(R.id.imageViewTM);
		iv.setOnClickListener(on_click);

		wiv = (WatchIconView) findViewById(R.id.watchView);
	}

	private AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(DrivingTest.this, ResultPage.class);
			// The row position indexes arCompList directly, which works because compAdapter
			// presents that same list in the same order.
			intent.putExtra("No", arCompList.get(position).GetNo());
			startActivity(intent);
		}
	};

	private AdapterView.OnItemLongClickListener onLong_click = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View v,
				int position, long id) {
			// Only a press that opened the delete dialog is consumed, so the tap does not also open
			// the result page; otherwise it is left unconsumed.
			if (TestMode.equals("Test")) {
				DelStudent(arCompList.get(position).GetNo());
				return true;
			}
			return false;
		}
	};

	private AdapterView.OnItemLongClickListener onStandLong_click = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View v,
				int position, long id) {
			// Returning false leaves the long press unconsumed even though the dialog is shown.
			InitStudent(arStandList.get(position).GetNo());
			return false;
		}
	};
	
	/**
	 * On Yes, the record is removed through socketControl and the lists are queried again; No only
	 * closes the dialog.
	 */
	private void DelStudent(final String _no) {
		new AlertDialog.Builder(DrivingTest.this)
				.setTitle(_no + " 수험생")
				.setMessage(" 오채점 하시겠습니까?")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								DrivingTest2Activity.socketControl
										.DelStudentDB(_no);

								DisplayStudent();
							}
						})
				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	/**
	 * Builds a dialog from the admin_mode layout, which holds a password field. On confirm, the
	 * typed text must equal JwmCore's retest password and the number must be non-empty; only then
	 * is the item removed and the lists refreshed. A wrong password closes the dialog with no
	 * message.
	 */
	private void InitStudent(final String _no) {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater
				.inflate(R.layout.admin_mode,
						(ViewGroup) findViewById(R.id.EditAdmin));

		AlertDialog.Builder aDialog = new AlertDialog.Builder(
				DrivingTest.this);
		aDialog.setTitle("개별전송은 작업중입니다.");
		aDialog.setView(layout);
		aDialog.setPositiveButton("확인",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						EditText et = (EditText) layout
								.findViewById(R.id.EditAdmin);
						String strPW = et.getText().toString();
						if (strPW.equals(JwmCore.getInstance().GetRetestPW())) {
							if (!_no.isEmpty()) {
								DrivingTest2Activity.socketControl
										.DelStudentItem(_no);
								DisplayStudent();
							}
						}
					}
				}).setNegativeButton("취소", null).show();
	}

	private View.OnClickListener on_click = new View.OnClickListener() {
		public void onClick(View v) {
			// Taps are ignored within 1000 ms of the last accepted one. For example, if the last
			// tap was accepted at 5000, a tap at 5800 does nothing and a tap at 6000 is accepted
			// and becomes the new mark.
			if (GlobalValues.getInstance().lClickSec + 1000 <= System
					.currentTimeMillis()) {
				GlobalValues.getInstance().lClickSec = System
						.currentTimeMillis();
				v.startAnimation(animAlpha);
				switch (v.getId()) {
				case R.id.ButtonD: {
					Intent intent = new Intent(DrivingTest.this,
							DrivingTestDetail.class);
					intent.putExtra("TestMode", TestMode);
					startActivity(intent);
					break;
				}
				case R.id.imageViewTM: {
					// The sub-group screen is reachable only in Test mode; otherwise the tap only
					// plays the animation.
					if (TestMode.equals("Test")) {
						Intent intent = new Intent(DrivingTest.this,
								Buje.class);
						startActivity(intent);
					}
					break;
				}
				case R.id.ButtonSend:
					// Sending requires a configured server IP; with an empty one the button does
					// nothing beyond the animation.
					if (!GlobalValues.getInstance().ServerIP.isEmpty())
						CompleteDataSend();
					break;
				case R.id.ButtonMain:
					finish();
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		GlobalValues.getInstance().bSearchWifi = true;
		wiv.StartThread();
		// Both refreshes run on every resume, so changes made while another screen was in front
		// show when the user comes back.
		DisplayUI();
		DisplayStudent();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with StartThread in onResume so the watch thread runs only while this screen is
		// visible.
		wiv.StopThread();
	}

	protected void CompleteDataSend() {
		// 데이터 전송화면으로 전환한다.
		{
			Intent intent = new Intent(this, SendResultData.class);
			startActivity(intent);
		}
	}

	private void DisplayUI() {
		// 면허종류표시
		TextView tv = (TextView) findViewById(R.id.TextViewMainJong);
		// sCarType "1" selects 1종보통 and "2" selects 2종수동; any other value, including empty, falls
		// through to 2종자동.
		if (GlobalValues.getInstance().sCarType.equals("1"))
			tv.setText("1종보통");
		else if (GlobalValues.getInstance().sCarType.equals("2"))
			tv.setText("2종수동");
		else
			tv.setText("2종자동");

		// 차량번호표시
		TextView tv1 = (TextView) findViewById(R.id.TextViewMainCarNo);
		tv1.setText(GlobalValues.getInstance().sCarNo);

		// 채점위원표시
		TextView tv2 = (TextView) findViewById(R.id.TextViewMainJudgeName);
		tv2.setText(GlobalValues.getInstance().sTestingAdminName);

		// 부제표시
		tv = (TextView) findViewById(R.id.TextViewMainTm);
		tv.setText(GlobalValues.getInstance().sBuje);
	}

	private void DisplayStudent() {
		// Today's date in yyyy-MM-dd form is matched as a substring of the datetime column, so
		// only records from the current day are listed.
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd");
		long now = System.currentTimeMillis();
		Date date = new Date(now);
		String strNow = sdfNow.format(date);
		// The student number must start with sBuje followed by sCarType. For example, sBuje "0"
		// and sCarType "1" give the prefix "01". Both values are joined straight into the SQL
		// text.
		String str = "SELECT * FROM student where datetime like " + "\"%"
				+ strNow + "%\" and student_no like \""
				+ GlobalValues.getInstance().sBuje
				+ GlobalValues.getInstance().sCarType + "%\"";
		Cursor cursor = DrivingTest2Activity.clsDatabase.SqlSelectDB(str);
		arStandList.clear();
		arCompList.clear();
		String str1 = "";
		for (int i = 0; i < cursor.getCount(); i++) {
			// A result code of 0 in column 12 means the examinee is still waiting, and column 6
			// equal to 1 upgrades the label from 준비 to 주행완료.
			if (cursor.getInt(12) == 0) {
				str1 = "준비";
				if (cursor.getInt(6) == 1)
					str1 = "주행완료";
				arStandList.add(new WaitStudentList(cursor.getString(2), cursor
						.getString(3), str1));
			} else {
				// The checks run in order, so a later match overrides an earlier one. 1 gives 합격;
				// 3 or more gives 실격, except 1315, which the next check turns into 점수미달 along with
				// 2. A negative code matches none of them and keeps the label from the previous
				// row, because str1 is not reset.
				if (cursor.getInt(12) == 1)
					str1 = "합격";
				if (cursor.getInt(12) >= 3)
					str1 = "실격";
				if (cursor.getInt(12) == 2 || cursor.getInt(12) == 1315)
					str1 = "점수미달";
				arCompList.add(new WaitStudentList(cursor.getString(2), cursor
						.getString(3), str1));
			}
			cursor.moveToNext();
		}
		// The cursor is closed before the adapters are notified, since every value needed has
		// already been copied into the lists.
		cursor.close();
		standAdapter.notifyDataSetChanged();
		compAdapter.notifyDataSetChanged();
	}
}
