/*
 * Runs one driving-test session on the device: it records start, enable flags, deductions,
 * cancellations and the final verdict in the student database, and writes the same events as
 * comma-separated lines to a per-student daily log file. A single shared instance holds the
 * session state, which is the dashboard, the log file name and a running sequence number. Init
 * must be called first, and SetTestLogFileName must run before any log line is written. It also
 * picks guidance images and sound clips from the course text, and builds a date-based retest code.
 */
package com.mimebex.drivingtest2.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.mimebex.drivingtest2.DashBoard;
import com.mimebex.drivingtest2.DrivingTest2Activity;
import com.mimebex.drivingtest2.GlobalValues;
import com.mimebex.drivingtest2.ftp.FileControl;
import com.mimebex.drivingtest2.sound.SoundMediaManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class JwmCore {
	
	/**
	 * Created lazily by getInstance, so every caller shares the same dashboard, sequence counter
	 * and log file name.
	 */
	private static JwmCore core_instance;
	/**
	 * Source of the student, course and mode fields; set by Init. Most methods dereference it
	 * without a null check, so they require Init to have run.
	 */
	DashBoard mDashBoard = null;
	/**
	 * Name of the log file under the dated log directory; empty until SetTestLogFileName runs.
	 */
	String sTestLogFileName = "";
	
	static long gpsSendSec = 0;
	
	private int Seq;
	
	/**
	 * Order matters: an entry at position i maps to image "info_" + (10 + i), so reordering or
	 * inserting entries shifts every image after it.
	 */
	String[] ContentImgArray = {"직진","우회전","좌회전","유턴","우측도로","좌측도로","고가도로","지하차도","1로타리","2로타리"
			,"3로타리","4로타리","5로타리","6로타리","7로타리","8로타리","9로타리","10로타리","11로타리","12로타리"
			,"우회전후우회전","우회전후좌회전","우회전후직진","좌회전후우회전","좌회전후좌회전","좌회전후직진"};
	/**
	 * Returns "info_10" when nothing matches, which is also the result for the first entry. A bare
	 * "로타리" is prefixed with _detailtime, so detail "3" gives "3로타리", which is position 10 and
	 * returns "info_20".
	 */
	public String GetContentImg(String _title, String _detailtime, String _content) {
		
		int nIndex = 10;
		if(_content.equals("로타리")) _content = _detailtime + _content;
		
		for(int i=0;i<ContentImgArray.length;i++) {
			if(_content.equals(ContentImgArray[i])) {
				nIndex = 10 + i;
				break;
			}
		}
		
		return "info_" + nIndex;
	}
	
	/**
	 * Not synchronized; the first call creates the instance and later calls return it.
	 */
	public static JwmCore getInstance() {
		if (core_instance == null)
			core_instance =  new JwmCore();
		return core_instance;
	}
	
	/**
	 * Rebinds the dashboard and restarts the SUBTRACT sequence at 0; the log file name is left
	 * unchanged.
	 */
	public void Init(DashBoard _dashBoard) {
		mDashBoard = _dashBoard;
		Seq = 0;
	}
	
	/**
	 * Returns true only when limit exceeds control and the current speed lies strictly between
	 * control - 20 and control. For example, control 40 and limit 60 give true at speed 25, false
	 * at 15 (15 + 20 <= 40) and false at 40.
	 */
	public boolean GasokButtonControl(int control, int limit) {
		
		boolean bReturn = true;
		
		if(limit > control) {
			if(GlobalValues.getInstance().fSpeed >= control) bReturn = false;
			if(GlobalValues.getInstance().fSpeed + 20 <= control) bReturn = false;
		}else {
			bReturn = false;
		}
		
		return bReturn;
	}
	
	public void SetDrivingStartDB() {
		
		ContentValues values;

        values = new ContentValues();
        
        // In "Exercise" mode (exact, case-sensitive match) a new row is created with today's date,
        // the student identity and both flags reset to 0. In other modes the existing row is
        // looked up by StudentNo and only course, viewer and judge are overwritten.
        if(mDashBoard.TestMode.contentEquals("Exercise")) {
	        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd");
	        String strNow = sdfNow.format(new Date(System.currentTimeMillis()));
	        
	        values.put("datetime", strNow);
	        values.put("student_jumin", mDashBoard.StudentJumin);
	        values.put("student_no", mDashBoard.StudentNo);
	        values.put("student_name", mDashBoard.StudentName);
	        values.put("is_park", 0);
	        values.put("is_drive", 0);
        }
        
        values.put("course", mDashBoard.sCourse);
        values.put("viewer_no", mDashBoard.WatchNo);
        values.put("judge_id", GlobalValues.getInstance().sTestingAdmin);
        
        if(mDashBoard.TestMode.contentEquals("Exercise"))
        	DrivingTest2Activity.clsDatabase.StudentInput(values);
        else {
        	int nDBinx = DrivingTest2Activity.clsDatabase.StudentGetId(mDashBoard.StudentNo);
        	DrivingTest2Activity.clsDatabase.StudentUpdate(values, nDBinx);
        }
	} //SetDrivingStartDB End

	
	
	/**
	 * Only sets flags to 1; a flag already stored as 1 is never cleared here. If neither flag is
	 * true the update carries no values.
	 */
	public void SetDrivingEnableDB() {
		
        ContentValues cv;
        cv = new ContentValues();

        if(mDashBoard.isDrive) {
        	cv.put("is_drive", 1);
        }
        
        if(mDashBoard.isPark) {
        	cv.put("is_park", 1);
        }
        
        int nDBinx = DrivingTest2Activity.clsDatabase.StudentGetId(mDashBoard.StudentNo);
        DrivingTest2Activity.clsDatabase.StudentUpdate(cv, nDBinx);
		
	}
	
	
	/**
	 * A _panjeong of 2 or more passes through unchanged, whatever the score. Otherwise a score of
	 * 70 or more gives 1 and anything lower gives 2. For example, (0, 85) gives 1, (0, 65) gives 2
	 * and (4, 90) gives 4.
	 */
	public void SetDrivingFinalDB(int _panjeong, int _jumsu) {
		ContentValues cv;
        cv = new ContentValues();
        
        int nJudge = 0;	
        
        if(_panjeong >= 2) {
        	nJudge = _panjeong;
        }else if(_jumsu >= 70) {
        	nJudge = 1;
        }else {
        	nJudge = 2;
        }
        
        cv.put("judge", nJudge);
        cv.put("total_jumsu", _jumsu);
        
        // The log line is written before the database update. WriteFinal logs 1315 as 2, while the
        // database keeps the raw verdict.
        WriteFinal(nJudge);
        
        int nDBinx = DrivingTest2Activity.clsDatabase.StudentGetId(mDashBoard.StudentNo);
        DrivingTest2Activity.clsDatabase.StudentUpdate(cv, nDBinx);
        
        // The sound is chosen from the raw verdict, so 1315 still reaches the branch it shares
        // with 2.
        SoundJudge(nJudge);
	}



	
    /**
     * Does nothing with no dashboard, while the state is idle, or when the id has no GamjeomHakmok
     * entry. Otherwise it logs first, then inserts an enabled row whose deduction comes from that
     * entry, then asks the dashboard to reload its list.
     */
    public void SaveGamjeom(String _no, String _id, String _bigo) {
    	
    	if(mDashBoard == null) return;
    	if (mDashBoard.GetDrivingState() == DashBoard.STATE_IDLE) return;
    	
    	GamjeomHakmokList clssearchGamjeomHakmokList = GamjeomHakmok.getInstance().GetArrayListById(_id);
    	if(clssearchGamjeomHakmokList == null) {
    		Log.d("jwm", "ddddddddddddd");
    		return;
    	}else
    		Log.d("jwm", "ccccccccccccc");
    	
        // One timestamp is shared by the log line and the row. CancelGamjeom later matches the
        // row's date part with LIKE.
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strNow = sdfNow.format(new Date(System.currentTimeMillis()));
        
        WriteGamjeom(strNow, _id, _bigo);

        ContentValues values = new ContentValues();
        values.put("student_no", _no);
        values.put("hakmok", _id);
        values.put("minus", clssearchGamjeomHakmokList.GetMinus());
        values.put("enable", 1);
        values.put("bigo", _bigo);
        values.put("datetime", strNow);
        values.put("reason", "");
        
        DrivingTest2Activity.clsDatabase.GamjeomInput(values);
        
        GamjeomReflashReturn();
    }
    
    /**
     * Cancels the _id-th most recent enabled deduction recorded today for the current student. The
     * query lists rows newest first, limited to _id rows, and moveToLast takes the last of them:
     * _id 1 is the newest, _id 3 the third newest. With fewer rows than _id, the oldest returned
     * row is cancelled. At least one matching row must exist.
     */
    public void CancelGamjeom(int _id, String _reason) {
    	//_id is Down count

        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd");
        String strNow = sdfNow.format(new Date(System.currentTimeMillis()));
        
        // 작은따옴표 이스케이프
        String sStudentNo = String.valueOf(mDashBoard.StudentNo).replace("'", "''");
        
        String sql = "select * from gamjeom where student_no = '" + sStudentNo + "' and enable = 1 and datetime like \"%" + strNow + "%\" ORDER BY _id DESC Limit " + _id;
        
        Cursor c = DrivingTest2Activity.clsDatabase.SqlSelectDB(sql);
        
        c.moveToLast();
        // Column 0 supplies the row id for the update, and column 2 is written to the CANCEL log
        // line as the cancelled code.
        int dbId = c.getInt(0);
        
        WriteGamjeomCancel(c.getString(2), _reason);
        c.close();
        
        ContentValues values = new ContentValues();
        values.put("enable", 0);
        values.put("reason", _reason);
        DrivingTest2Activity.clsDatabase.GamjeomUpdate(values, dbId);
        
        
        GamjeomReflashReturn();
    }

    
    /**
     * Records entry into a section as a deduction row with minus 0 and enable 0. It therefore
     * never adds to the deduction and never matches the enable = 1 filter used for cancellation.
     * It is also logged as a SUBTRACT line with the crossing name.
     */
    public void GuganJinip(String _no, String _content, String _crossname) {
    	
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strNow = sdfNow.format(new Date(System.currentTimeMillis()));
        
        ContentValues values = new ContentValues();
        values.put("student_no", _no);
        values.put("hakmok", _content);
        values.put("minus", 0);
        values.put("enable", 0);
        values.put("bigo", _crossname);
        values.put("datetime", strNow);
        values.put("reason", "");
        DrivingTest2Activity.clsDatabase.GamjeomInput(values);
        
        WriteJinip(_content, _crossname, strNow);
    }
    
    
    

    public void WriteJinip(String _content, String _crossname, String _now) {
    	String sLog = "SUBTRACT"
    			+ "," + _content
    			+ "," + _crossname
    			+ "," + _now
    			+ "," + Seq++;
    	
    	WriteTestLogFile(sLog);
    }
    
    /**
     * Log format is SUBTRACT,code,note,timestamp,sequence. The code "1315" is written as "2" in
     * the log only; the database row keeps "1315".
     */
    private void WriteGamjeom(String _now, String _code, String _bigo) {
    	String sLog = "";
    	
    	if(_code.equals("1315")) _code = "2";
    	
    	sLog = "SUBTRACT";
    	sLog += "," + _code;
    	sLog += "," + _bigo;
    	sLog += "," + _now;
    	sLog += "," + Seq++;
    	
        WriteTestLogFile(sLog);
    }
    
    private void WriteFinal(int _code) {
    	String sLog = "";
    	
    	if(_code == 1315) _code = 2;
    	
    	sLog = "FINAL";
    	sLog += "," + _code;
    	
        WriteTestLogFile(sLog);
    }
    
    /**
     * Unlike SUBTRACT lines, CANCEL lines carry only the time of day and no sequence number.
     */
    private void WriteGamjeomCancel(String _code, String _bigo) {
    	
        SimpleDateFormat sdfNow = new SimpleDateFormat("HH:mm:ss");
        String strNow = sdfNow.format(new Date(System.currentTimeMillis()));
    	
    	String sLog = "CANCEL";
    	sLog += "," + _code;
    	sLog += "," + _bigo;
    	sLog += "," + strNow;
    	
        WriteTestLogFile(sLog);
    }
    
    /**
     * Same as the CANCEL line but with the CANCEL2 tag and no reason field.
     */
    public void WriteGamjeomCancel2(String _code) {
    	
        SimpleDateFormat sdfNow = new SimpleDateFormat("HH:mm:ss");
        String strNow = sdfNow.format(new Date(System.currentTimeMillis()));
    	
    	String sLog = "CANCEL2";
    	sLog += "," + _code;
    	sLog += "," + strNow;
    	
        WriteTestLogFile(sLog);
    }
    



    /**
     * The date directory is recomputed on every call, so a session running past midnight continues
     * in the next day's directory under the same file name.
     */
    public void WriteTestLogFile(String msg) {
        FileControl cControl = FileControl.getInstance();
        SimpleDateFormat sdfDir = new SimpleDateFormat("yyyyMMdd");
        String sDir = sdfDir.format(new Date(System.currentTimeMillis()));
        
        cControl.FileWrite("/sdcard/drivingTest2/log/" + sDir + "/" + GetTestLogFileName(), msg);
    }
    
    /**
     * Every call appends a "HH:mm:ss,msg" line ending in CRLF to one fixed file, not a dated one.
     */
    public void WriteSystemFile(String msg) {
    	
    	String sSendMsg = "";
    	String sFileName = "";
    	
        SimpleDateFormat sdfNowTime = new SimpleDateFormat("HH:mm:ss");
        String strNowTime = sdfNowTime.format(new Date(System.currentTimeMillis()));
        
        sSendMsg = strNowTime + "," + msg + "\r\n";
    	
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd");
        String strNow = sdfNow.format(new Date(System.currentTimeMillis()));
        
        sFileName = "System.system";
        
        FileControl.getInstance().FileWrite("/sdcard/drivingTest2/ms/" + sFileName, sSendMsg);
    }
    
    /**
     * Reuses today's existing file for the same student and admin, so a restarted session keeps
     * appending to one log. Otherwise it makes StudentNo_admin_HHmm.log, for example
     * "12_A1_0930.log".
     */
    public void SetTestLogFileName() {
        SimpleDateFormat sdfNow = new SimpleDateFormat("HHmm");
        String strNow = sdfNow.format(new Date(System.currentTimeMillis()));
        
        String FileName = Isfile();
        
        if(FileName.equals("")) {
        	sTestLogFileName = mDashBoard.StudentNo + "_" + GlobalValues.getInstance().sTestingAdmin + "_" + strNow + ".log";
        }else {
        	sTestLogFileName = FileName;
        }
        
    }
    
    /**
     * Matches on the prefix "StudentNo_admin_". The trailing underscore keeps student 1 from
     * matching a file for student 12. When several files match, the first one in listFiles order
     * is returned.
     */
    private String Isfile() {  // 파일 존재유무 확인
    	
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd");
        String strNow = sdfNow.format(new Date(System.currentTimeMillis()));
    	
    	String Path = "/sdcard/drivingTest2/log/" + strNow + "/";
    	String Text = mDashBoard.StudentNo + "_" + GlobalValues.getInstance().sTestingAdmin + "_";
    	
        File file = new File(Path);
        File[] childFileList = file.listFiles();
        
        try {
	        // listFiles returns null when the dated directory does not exist yet; the loop then
	        // throws, and the catch turns that into "no file".
	        for(File childFile : childFileList)
	        {
	        	if(childFile.getName().startsWith(Text))		// 이 학생의 파일이 있는지 없는지 확인한다.
	        		return childFile.getName();		//있으면 파일 리턴
	        }
        }catch(Exception e) {
        	return "";
        }
        
        return "";					//없으면 빈 문자열 리턴
    }
    
    private String GetTestLogFileName() {
    	return sTestLogFileName;
    }
    
    /**
     * Skipped while idle or while the test is ending, so location lines appear only during an
     * active session.
     */
    public void WriteGPSLogFile() {
    	
    	String sLog = "";
    	
    	if(mDashBoard.GetDrivingState() == DashBoard.STATE_IDLE) return;
    	if(mDashBoard.GetDrivingState() == DashBoard.STATE_TESTENDING) return;
    	
    	sLog = "LOCATION";
    	sLog += "," + GlobalValues.getInstance().nLatitude;
    	sLog += "," + GlobalValues.getInstance().nLongitude;
    	WriteTestLogFile(sLog);	
    }
    
    /**
     * Line format: SENSOR,speed with 1 decimal,rpm,clutch,brake,accel,gear,winker, then key,
     * engine, belt, sidebreak and door as 1 or 0, then the last value with 3 decimals. Readers of
     * the log depend on this field order.
     */
    public void WriteSensorLogFile() {
    	
    	String sLog = "";
    	String sGlobalSensorList = "";
    	
    	if(mDashBoard.GetDrivingState() == DashBoard.STATE_IDLE) return;
    	if(mDashBoard.GetDrivingState() == DashBoard.STATE_TESTENDING) return;
    	
    	sLog = "SENSOR";
    	
    	sGlobalSensorList = sLog;
    	sGlobalSensorList += "," + String.format("%.1f",GlobalValues.getInstance().fSpeed);
    	sGlobalSensorList += "," + GlobalValues.getInstance().nRPM;
    	sGlobalSensorList += "," + GlobalValues.getInstance().nSensorClutch;
    	sGlobalSensorList += "," + GlobalValues.getInstance().nSensorBrake;
    	sGlobalSensorList += "," + GlobalValues.getInstance().nSensorAccel;
    	sGlobalSensorList += "," + GlobalValues.getInstance().nSensorGear;
    	sGlobalSensorList += "," + GlobalValues.getInstance().nSensorWinker;
    	if(GlobalValues.getInstance().bSensorKey) sGlobalSensorList += ",1";
    	else sGlobalSensorList += ",0";
    	
    	if(GlobalValues.getInstance().bEngineOn) sGlobalSensorList += ",1";
    	else sGlobalSensorList += ",0";
    	
    	if(GlobalValues.getInstance().bSeosorBelt) sGlobalSensorList += ",1";
    	else sGlobalSensorList += ",0";
    	
    	if(GlobalValues.getInstance().bSeosorSidebreak) sGlobalSensorList += ",1";
    	else sGlobalSensorList += ",0";
    	
    	if(GlobalValues.getInstance().bSeosorDoor) sGlobalSensorList += ",1";
    	else sGlobalSensorList += ",0";
    	
    	sGlobalSensorList += "," + String.format("%.3f",GlobalValues.getInstance().fGasokdo);
    	
    	WriteTestLogFile(sGlobalSensorList);
    }
    
    
    
    /**
     * Null-checked here because SaveGamjeom and CancelGamjeom both end by calling this.
     */
    private void GamjeomReflashReturn() {
    	if(mDashBoard != null) mDashBoard.ReLoadGamjeomList();
    }
    
    /**
     * Clip number is 9 plus the time, so "3" plays 12.wav. "0" plays nothing, and non-numeric text
     * makes parseInt throw NumberFormatException.
     */
    public void SoundTime(String _time) {
    	
    	//0 시간 안읽음
    	if(Integer.parseInt(_time) == 0) return;
    	int nValue = 9;
    	int nSoundNum = nValue + Integer.parseInt(_time);
    	String soundFile = nSoundNum + ".wav";
    	SoundMediaManager.getInstance().Play(soundFile);
    }
    
    /**
     * Unmatched content plays 42.wav. "안내시" plays 64.wav first and then 65.wav. The checks are
     * independent but their values differ, so at most one replaces the default.
     */
    public void SoundContent(String _content) {
    	String soundFile = "42.wav";
    	
    	if(_content.equals("안내시")) {
    		SoundMediaManager.getInstance().Play("64.wav");
    		soundFile = "65.wav";
    	}
    	
    	if(_content.equals("300")) {
    		soundFile = "39.wav";
    	}
    	if(_content.equals("200")) {
    		soundFile = "39-1.wav";
    	}
    	if(_content.equals("150")) {
    		soundFile = "40.wav";
    	}
    	if(_content.equals("100")) {
    		soundFile = "40-1.wav";
    	}
    	if(_content.equals("50")) {
    		soundFile = "41.wav";
    	}
    	if(_content.equals("출발")) {
    		soundFile = "22.wav";
    	}
    	if(_content.equals("주차")) {
    		soundFile = "23.wav";
    	}
    	if(_content.equals("교차로")) {
    		soundFile = "24.wav";
    	}
    	if(_content.equals("로타리")) {
    		soundFile = "25.wav";
    	}
    	if(_content.equals("종료")) {
    		soundFile = "26.wav";
    	}
    	if(_content.equals("ITAL")) {
    		soundFile = "48.wav";
    	}

    	SoundMediaManager.getInstance().Play(soundFile);
    	
    }
    
    /**
     * Unlike SoundContent there is no default clip, so an unknown value plays nothing. Compound
     * turns play the first turn's clip, 35.wav, then the second turn's clip, issued in that order.
     */
    public void SoundCross(String _cross) {

    	if(_cross.equals("종료")) {
    		SoundMediaManager.getInstance().Play("26.wav");
    	}
    	if(_cross.equals("로타리")) {
    		SoundMediaManager.getInstance().Play("25.wav");
    	}
    	
    	if(_cross.equals("직진")) {
    		SoundMediaManager.getInstance().Play("27.wav");
    	}
    	if(_cross.equals("우회전")) {
    		SoundMediaManager.getInstance().Play("28.wav");
    	}
    	if(_cross.equals("좌회전")) {
    		SoundMediaManager.getInstance().Play("29.wav");
    	}
    	if(_cross.equals("유턴")) {
    		SoundMediaManager.getInstance().Play("30.wav");
    	}
    	if(_cross.equals("우측도로")) {
    		SoundMediaManager.getInstance().Play("31.wav");
    	}
    	if(_cross.equals("좌측도로")) {
    		SoundMediaManager.getInstance().Play("32.wav");
    	}
    	if(_cross.equals("고가도로")) {
    		SoundMediaManager.getInstance().Play("33.wav");
    	}
    	if(_cross.equals("지하차도")) {
    		SoundMediaManager.getInstance().Play("34.wav");
    	}

    	
    	
    	if(_cross.equals("우회전후우회전")) {
         	SoundMediaManager.getInstance().Play("28.wav");
         	SoundMediaManager.getInstance().Play("35.wav");
         	SoundMediaManager.getInstance().Play("28.wav");
         }
         if(_cross.equals("우회전후좌회전")) {
         	SoundMediaManager.getInstance().Play("28.wav");
         	SoundMediaManager.getInstance().Play("35.wav");
         	SoundMediaManager.getInstance().Play("29.wav");
         }
         if(_cross.equals("우회전후직진")) {
         	SoundMediaManager.getInstance().Play("28.wav");
         	SoundMediaManager.getInstance().Play("35.wav");
         	SoundMediaManager.getInstance().Play("27.wav");
         }
         if(_cross.equals("좌회전후우회전")) {
         	SoundMediaManager.getInstance().Play("29.wav");
         	SoundMediaManager.getInstance().Play("35.wav");
         	SoundMediaManager.getInstance().Play("28.wav");
         }
         if(_cross.equals("좌회전후좌회전")) {
         	SoundMediaManager.getInstance().Play("29.wav");
         	SoundMediaManager.getInstance().Play("35.wav");
         	SoundMediaManager.getInstance().Play("29.wav");
         }
         if(_cross.equals("좌회전후직진")) {
         	SoundMediaManager.getInstance().Play("29.wav");
         	SoundMediaManager.getInstance().Play("35.wav");
         	SoundMediaManager.getInstance().Play("27.wav");
         }
       	
    }
    
    //중국 어 시작
    public void SoundTimeCHN(String _time) {
    	
    	//0 시간 안읽음
    	if(Integer.parseInt(_time) == 0) return;
    	int nValue = 169;
    	int nSoundNum = nValue + Integer.parseInt(_time);
    	String soundFile = nSoundNum + ".wav";

    	SoundMediaManager.getInstance().Play(soundFile);
    }
    
    /**
     * Unmatched content plays 82-1.wav. "200" and "150" share one clip, and so do "100" and "50".
     */
    public void SoundContentCHN(String _content) {
    	String soundFile = "82-1.wav";
    	
    	if(_content.equals("300")) {
    		soundFile = "11-1.wav";
    	}
    	if(_content.equals("200")) {
    		soundFile = "35-1.wav";
    	}
    	if(_content.equals("150")) {
    		soundFile = "35-1.wav";
    	}
    	if(_content.equals("100")) {
    		soundFile = "59-1.wav";
    	}
    	if(_content.equals("50")) {
    		soundFile = "59-1.wav";
    	}
    	if(_content.equals("주차")) {
    		soundFile = "145-2.wav";
    	}
    	if(_content.equals("종료")) {
    		soundFile = "144-2.wav";
    	}
    	
    	SoundMediaManager.getInstance().Play(soundFile);
    }
    
    /**
     * Compound turns use a dedicated pair of clips each instead of composing single-turn clips;
     * unknown values play nothing.
     */
    public void SoundCrossCHN(String _cross) {

    	if(_cross.equals("종료")) {
    		SoundMediaManager.getInstance().Play("144-2.wav");
    	}
    	if(_cross.equals("로타리")) {
    		SoundMediaManager.getInstance().Play("143-2.wav");
    	}
    	
    	if(_cross.equals("직진")) {
    		SoundMediaManager.getInstance().Play("139-3.wav");
    	}
    	if(_cross.equals("우회전")) {
    		SoundMediaManager.getInstance().Play("141-3.wav");
    	}
    	if(_cross.equals("좌회전")) {
    		SoundMediaManager.getInstance().Play("140-3.wav");
    	}
    	if(_cross.equals("유턴")) {
    		SoundMediaManager.getInstance().Play("142-3.wav");
    	}
    	if(_cross.equals("우측도로")) {
    		SoundMediaManager.getInstance().Play("146-2.wav");
    	}
    	if(_cross.equals("좌측도로")) {
    		SoundMediaManager.getInstance().Play("147-2.wav");
    	}
    	if(_cross.equals("고가도로")) {
    		SoundMediaManager.getInstance().Play("148-2.wav");
    	}
    	if(_cross.equals("지하차도")) {
    		SoundMediaManager.getInstance().Play("149-2.wav");
    	}

      
        if(_cross.equals("우회전후우회전")) {
        	SoundMediaManager.getInstance().Play("188-1.wav");
        	SoundMediaManager.getInstance().Play("188-2.wav");
        }
        if(_cross.equals("우회전후좌회전")) {
        	SoundMediaManager.getInstance().Play("187-1.wav");
        	SoundMediaManager.getInstance().Play("187-2.wav");
        }
        if(_cross.equals("우회전후직진")) {
        	SoundMediaManager.getInstance().Play("190-1.wav");
        	SoundMediaManager.getInstance().Play("190-2.wav");
        }
        if(_cross.equals("좌회전후우회전")) {
        	SoundMediaManager.getInstance().Play("183-1.wav");
        	SoundMediaManager.getInstance().Play("183-2.wav");
        }
        if(_cross.equals("좌회전후좌회전")) {
        	SoundMediaManager.getInstance().Play("182-1.wav");
        	SoundMediaManager.getInstance().Play("182-2.wav");
        }
        if(_cross.equals("좌회전후직진")) {
        	SoundMediaManager.getInstance().Play("184-1.wav");
        	SoundMediaManager.getInstance().Play("184-2.wav");
        }
        
    }

    /**
     * Posts the text to the dashboard's handler under HANDLE_MSG_CHANGE_BOARD with key "msg". The
     * board is then updated on the handler's own thread instead of the caller's.
     */
    public void SetBoardText(String str) {
    	
    	Message msg = mDashBoard.mDashHandler.obtainMessage(DashBoard.HANDLE_MSG_CHANGE_BOARD);
    	Bundle bundle = new Bundle();
    	
    	bundle.putString("msg", str);
    	msg.setData(bundle);
    	
    	mDashBoard.mDashHandler.sendMessage(msg);
    }
    
    // 합불정 소리
    public void SoundJudge(int _judge) {

    	if(GlobalValues.getInstance().KindSound.equals("CHN")) {
        	if(_judge == 1) {
        		SoundMediaManager.getInstance().Play("9.wav");
        	}else if(_judge == 2 || _judge == 1315) {
        		SoundMediaManager.getInstance().Play("11.wav");
        	}else {
        		if(_judge >= 4) {
        			SoundMediaManager.getInstance().Play("8.wav");
        		}
        	}
    	}else if(GlobalValues.getInstance().KindSound.equals("KOR")) {
    		if(_judge == 1) {
        		SoundMediaManager.getInstance().Play("45.wav");
        	}else if(_judge == 2 || _judge == 1315) {
        		SoundMediaManager.getInstance().Play("47.wav");
        	}else {
        		if(_judge >= 4) {
        			SoundMediaManager.getInstance().Play("44.wav");
        		}else return;
        	}    	
        	SoundMediaManager.getInstance().Play("38.wav");    	
    	}
    	
  
    }
 
    private String sNextGugan = "";
    
    public String GetNextGugan() {
    	return sNextGugan;
    }
    
    /**
     * Keeps only values of length 0 or 1; anything longer clears the stored section, so "A" is
     * kept and "AB" becomes "".
     */
    public void SetNextGugan(String _gugan) {
    	if(_gugan.length() > 1) sNextGugan = "";
    	else sNextGugan = _gugan;
    }
    private ArrayList<String> arGuganList;
    
    /**
     * Creates the list on first use and keeps duplicates and insertion order.
     */
    public void SetBonusGugan(String _nowgugan) {
    	if(arGuganList == null) arGuganList = new ArrayList<String>();
    	arGuganList.add(_nowgugan);
    }
    
    /**
     * Returns null until SetBonusGugan has been called once, and otherwise the live list itself.
     */
    public ArrayList<String> GetBonusGugan() {
    	return arGuganList;
    }
    
    /**
     * Maps each digit of today's MMdd to a letter, with 0 as "a" up to 9 as "j". Subtracting 48,
     * the ASCII code of '0', gives the digit. For example, "0315" has bytes 48, 51, 49 and 53 and
     * yields "adbf".
     */
    public String GetRetestPW() {
    	String sReturn = "";
    	String[] sAbc={"a","b","c","d","e","f","g","h","i","j"};
    	SimpleDateFormat sdfNow = new SimpleDateFormat("MMdd");
        String strNow = sdfNow.format(new Date(System.currentTimeMillis()));
        
        byte[] bNow = strNow.getBytes();
        
        for(int i=0;i<4;i++) {
        	sReturn += sAbc[bNow[i] - 48];
        }
        
        return sReturn;
    }
}
