/*
 * Waiting screen before a drive. A tap that passes the engine check marks the dashboard as driving
 * for KOR or CHN and plays start clips. It then sets a new test log file name, writes an INFO
 * header line if this is the student's first start today, and calls DrivingTestStart. IsReTest
 * decides "first start today" by searching the gamjeom table for a "9901" row for the student
 * dated today.
 */
package com.mimebex.drivingtest2.content;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;

import com.mimebex.drivingtest2.DashBoard;
import com.mimebex.drivingtest2.DrivingTest2Activity;
import com.mimebex.drivingtest2.GlobalValues;
import com.mimebex.drivingtest2.core.JwmCore;
import com.mimebex.drivingtest2.sound.SoundMediaManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IdleState implements Content {
	DashBoard mDashBoard;
	@Override
	public void Init(DashBoard _dashboard) {
		mDashBoard = _dashboard;
		mDashBoard.DrivingTestSTATE = DashBoard.STATE_IDLE;
	}

	@Override
	public void Destroy() {
	}
	@Override
	public String GetTitleImg() {
		return "info_01";
	}

	@Override
	public void OnClickImg() {
		// SidongCheck is true only in Test mode with the engine on; it shows a dialog and the
		// whole start is skipped.
		if( SidongCheck() == false ) {
			
			if (GlobalValues.getInstance().KindSound.equals("KOR")) {
				// isDrive is set only for KOR or CHN; any other KindSound still starts the test
				// without setting it.
				mDashBoard.isDrive = true;
				SoundMediaManager.getInstance().Play("1.wav");
				if (GlobalValues.getInstance().KindSound.equals("KOR")) {
					
					SoundMediaManager.getInstance().Play("3.wav");
				}
			} else if (GlobalValues.getInstance().KindSound.equals("CHN")) {
				mDashBoard.isDrive = true;
				SoundMediaManager.getInstance().Play("1-1.wav");
				SoundMediaManager.getInstance().Play("1-2.wav");
			}

			JwmCore.getInstance().SetTestLogFileName();

			if( IsReTest() == false )
				WriteLog();
			mDashBoard.DrivingTestStart();
		}
	}
	
	protected boolean IsReTest() {

		// Only yyyy-MM-dd is formatted, so the LIKE pattern matches a row at any time of the
		// current day.
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd");
		String strNow = sdfNow.format(new Date(System.currentTimeMillis()));		
		String str = "9901";
		
		// 작은따옴표를 이스케이프하여 SQL 문이 깨지지 않도록 함
		String studentNo = String.valueOf(mDashBoard.StudentNo).replace("'", "''");
		String sql = "select * from gamjeom where student_no = '" + studentNo + "' and hakmok = '" + str + "' and datetime like \"%" + strNow + "%\" ORDER BY _id DESC";
		
		Cursor c = DrivingTest2Activity.clsDatabase.SelectGamjeom(sql);
		// Any matching row counts as a retest; ORDER BY has no effect on the count.
		boolean bReTest = (c.getCount() > 0) ? true : false;
		// The cursor is closed before returning in both outcomes.
		c.close();
		return bReTest;
	}
	
	private boolean SidongCheck() {
		boolean ret = false;
		
		if( mDashBoard.TestMode.equals("Test") && GlobalValues.getInstance().bEngineOn == true )  {
			// The Yes button only dismisses the dialog; a later tap runs the check again.
			new AlertDialog.Builder(mDashBoard).setTitle("시동").setMessage("시동을끄세요..")
		    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			    
		        public void onClick(DialogInterface dialog, int which) {
		        }
		    }).show();			
			ret = true;
		}
		
		return ret;
	}
	private void WriteLog() {
		
		// INFO,차량번호,주시가이드번호,채점위원 번호,D,코스,날짜시간
		String msg = "INFO," + GlobalValues.getInstance().sCarNo + "," + mDashBoard.WatchNo + "," + GlobalValues.getInstance().sTestingAdmin;
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strNow = sdfNow.format(new Date(System.currentTimeMillis()));
		
		// The fixed "D" field sits between the admin and the course, giving the field order listed
		// above.
		msg += ",D" + "," + mDashBoard.sCourse + "," + strNow; 
		
		JwmCore.getInstance().WriteTestLogFile(msg);
	}
	@Override
	public void Control() {
	}
	
	@Override
	public void SoundPlay() {
	}
	
}
