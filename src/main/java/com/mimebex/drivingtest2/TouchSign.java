/*
 * Shows a supervisor's number, name and jumin from the intent and lets them sign on MyView. Save
 * renders the view to a low-quality JPEG in today's log folder, named after the student and the
 * testing admin; Cancel just closes. The caller learns the outcome from the activity result.
 */
package com.mimebex.drivingtest2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TouchSign extends Activity {

	Button btTouchSend;
	Button btTouchSave;
	Button btTouchCancel;

	String StudentNo;
	String WatchNo;
	String WatchName;
	String WatchJumin;

	MyView myView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.touch_sign);

		Intent intent = getIntent();
		// Each extra must be present, since toString is called on it directly.
		StudentNo = intent.getExtras().get("no").toString();
		WatchNo = intent.getExtras().get("w_no").toString();
		WatchName = intent.getExtras().get("w_name").toString();
		WatchJumin = intent.getExtras().get("w_jumin").toString();

		myView = (MyView) findViewById(R.id.myView);
		btTouchSave = (Button) findViewById(R.id.touchSave);
		btTouchCancel = (Button) findViewById(R.id.touchCancel);

		ShowWatch();
	}

	private void ShowWatch() {
		TextView tv = (TextView) findViewById(R.id.TextViewSignNo);
		tv.setText(WatchNo);

		TextView tv1 = (TextView) findViewById(R.id.TextViewSignName);
		tv1.setText(WatchName);

		TextView tv2 = (TextView) findViewById(R.id.TextViewSignJumin);
		tv2.setText(WatchJumin);
	}

	public void btnClick(View v) {
		switch (v.getId()) {
		
		case R.id.touchSave:
			// saveView turns the result to a failure when the file cannot be written
			setResult(RESULT_OK);
			// The result is set to OK before saving so that saveView can turn it into
			// RESULT_CANCELED on failure, before finish returns it.
			if (myView != null) saveView(myView);
			
			finish();

			break;
		case R.id.touchCancel:
			finish();
			break;
		}
	}

	private void saveView(View view) {
		// The bitmap takes the view's current size, so the view must already be laid out; the view
		// then draws itself into it through the canvas.
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Bitmap.createScaledBitmap(b, 10, 10, true);

		Canvas c = new Canvas(b);
		view.draw(c);

		 String name = new StringBuilder()
	                .append(StudentNo)
	                .append("_")
	 				.append(GlobalValues.getInstance().sTestingAdmin)
	                .append(".jpg")
	                .toString();
		 
		 SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd");
		 String strNow = sdfNow.format(new Date(System.currentTimeMillis()));

		 // Same folder and <StudentNo>_<sTestingAdmin> name that SocketControl.Delfile removes on
		 // a retest. The folder is not created here, so if it is missing FileOutputStream throws
		 // and the catch reports failure.
		 File imgFile = new File("/sdcard/drivingTest2/log/" + strNow + "/", name);
		 
		 try
		    {
		        FileOutputStream fos = new FileOutputStream(imgFile);
		        if (fos != null) 
		        {        
		            // JPEG quality 10 keeps the file small at the cost of detail.
		            b.compress(Bitmap.CompressFormat.JPEG, 10, fos);
		            fos.close();   
		        }
		    } 
		    catch (Exception e) 
		    {
		        Toast.makeText(this, "저장실패!", Toast.LENGTH_SHORT).show();
		        setResult(RESULT_CANCELED);
		    }
	}
}
