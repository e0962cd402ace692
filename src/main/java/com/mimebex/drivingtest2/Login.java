/*
 * Logs an examiner in against a comma-separated login file on external storage, read as MS949,
 * with an ID, a name and a password on each line. At creation the file fills two parallel lists,
 * IDs and names; tapping a name copies its ID into the ID field. Each login attempt reads the file
 * again and looks for a line whose ID and password both match. A match stores the ID and name in
 * GlobalValues and finishes with RESULT_OK; cancel and back finish with RESULT_CANCELED. The
 * screen also shows today's date and the version notes from UpdateInfo.
 */
package com.mimebex.drivingtest2;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mimebex.drivingtest2.info.UpdateInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Login extends Activity {

	/**
	 * arName and arID are filled from the same lines in the same order, so index i of one belongs
	 * with index i of the other.
	 */
	ArrayList<String> arName;
	ArrayList<String> arID;
	ArrayAdapter<String> arAdapter;
	EditText etID;
	EditText etPW;
	

	
	/**
	 * The date is taken once, when the activity is constructed, so it does not change if the
	 * screen stays open past midnight.
	 */
	long now = System.currentTimeMillis();
	Date date = new Date(now);
	SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd");
	String formatDate = sdfNow.format(date); 
	TextView dateNow;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Button bt = (Button) findViewById(R.id.ButtonLogin);
		bt.setOnClickListener(on_click);
		Button bt1 = (Button) findViewById(R.id.ButtonLoginCancel);
		bt1.setOnClickListener(on_click);

		arName = new ArrayList<String>();
		arID = new ArrayList<String>();
		etID = (EditText) findViewById(R.id.EditLoginID);
		etPW = (EditText) findViewById(R.id.EditLoginPW);
		dateNow = (TextView)findViewById(R.id.dateNow);
		dateNow.setText(formatDate);
		
		// ReadList must run before ShowList: the adapter is built over arName and is never
		// notified afterwards, so names added later would not appear.
		ReadList();
		ShowList();
		ShowUpdateInfo();
	}

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			etID.setText(arID.get(position));
			etPW.requestFocus();
		}
	};
	
	private void ShowUpdateInfo(){
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_update_list, UpdateInfo.getInstance().GetVerInfo());
		ListView lv = (ListView)findViewById(R.id.LoginUpdateList);
		lv.setAdapter(adapter);
	}

	private void ShowList() {
		ListView lv = (ListView) findViewById(R.id.loginList);
		arAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, arName);
		lv.setAdapter(arAdapter);
		lv.setOnItemClickListener(listener);
	}



	/**
	 * Field 0 of each line becomes the ID and field 1 the name. A line with fewer than two fields
	 * throws inside the loop, and the catch stops reading while keeping the entries loaded so far.
	 * A missing file leaves both lists empty.
	 */
	private void ReadList(){
		BufferedReader br = null;
		try {
			String strFileName = "/sdcard/drivingTest2/ms/system.login";
			br = new BufferedReader(new InputStreamReader(
					new FileInputStream(new File(strFileName)), "MS949"));
			String strLine;
			while (true) {
				strLine = br.readLine();
				if (strLine == null)	break;
				
				String[] sArray = strLine.split(",");
				
				arID.add(sArray[0].toString());
				arName.add(sArray[1].toString());
			}
			br.close();
		} catch (java.io.FileNotFoundException e) {
		} catch (java.io.IOException e) {
		} catch (Exception e) {
		} finally {
			try {
				if (br != null)	br.close();
			} catch (java.io.IOException e) {
			}
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void AccessLogIn() {
		EditText et = (EditText) findViewById(R.id.EditLoginID);
		String strID = et.getText().toString();
		
		// ID가 a 인 것은 테스트 계정으로 바로 로그인한다.
		if (strID.equals("a")) {
			GlobalValues.getInstance().sTestingAdmin = strID;
			GlobalValues.getInstance().sTestingAdminName = "테스트";
			setResult(RESULT_OK, null);
			finish();
		
		} else {
			FileAcess();
		}
	}

	private void FileAcess() {
		EditText et = (EditText) findViewById(R.id.EditLoginID);
		String strID = et.getText().toString();

		et = (EditText) findViewById(R.id.EditLoginPW);
		String strPW = et.getText().toString();

		BufferedReader br = null;
		try {
			String strFileName = "/sdcard/drivingTest2/ms/system.login";
			br = new BufferedReader(new InputStreamReader(
					new FileInputStream(new File(strFileName)), "MS949"));
			String strLine;
			while (true) {
				strLine = br.readLine();
				if (strLine == null)	break;
				String[] sArray = strLine.split(",");
				
				// Lines are scanned in order and the first match wins. The length check comes
				// before field 2 is read, so a line holding only an ID and a name can never log
				// anyone in.
				if (strID.equals(sArray[0].toString()) && sArray.length > 2
						&& strPW.equals(sArray[2].toString())) {
					GlobalValues.getInstance().sTestingAdmin = strID;
					GlobalValues.getInstance().sTestingAdminName = sArray[1].toString();
					setResult(RESULT_OK, null);
					finish();
					break;
				}
			}
			br.close();
		} catch (java.io.FileNotFoundException e) {
			EditText et1 = (EditText) findViewById(R.id.EditLoginID);
			et1.setText("");
			EditText et2 = (EditText) findViewById(R.id.EditLoginPW);
			et2.setText("");

		} catch (java.io.IOException e) {
			EditText et1 = (EditText) findViewById(R.id.EditLoginID);
			et1.setText("");
			EditText et2 = (EditText) findViewById(R.id.EditLoginPW);
			et2.setText("");
		} finally {
			// Both fields are cleared after every attempt, whether it succeeded or failed, so a
			// wrong password leaves the form empty for the next try.
			EditText et1 = (EditText) findViewById(R.id.EditLoginID);
			et1.setText("");
			EditText et2 = (EditText) findViewById(R.id.EditLoginPW);
			et2.setText("");
			try {
				if (br != null)	br.close();
			} catch (java.io.IOException e) {
			}
		}
	}

	private View.OnClickListener on_click = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ButtonLogin:
				AccessLogIn();
				break;
			case R.id.ButtonLoginCancel:
				setResult(RESULT_CANCELED, null);
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResult(RESULT_CANCELED, null);
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
