/*
 * Wraps one SQLite file holding six tables behind SQLiteOpenHelper; the constructor opens a
 * writable handle into mDB, and each later method reopens it when null. Most methods run CREATE
 * TABLE IF NOT EXISTS for their table before using it, so a table removed by a Drop method comes
 * back empty on next use. Student rows are found by student_no plus today's local date, and
 * gamjeom rows are tied to students by the same student_no. Methods returning a Cursor leave it
 * moved to the first row, and the caller must close it.
 */
package com.mimebex.drivingtest2.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SQLDatabase extends SQLiteOpenHelper {
	// Table: setup
	private static final String CREATEDB_SETUP_TABLE = "CREATE TABLE if not exists setup(_id INTEGER PRIMARY KEY AUTOINCREMENT,ip TEXT,port TEXT,wifi_name TEXT,wifi_pw TEXT,wifi_type TEXT,car_no TEXT);";
	private static final String DROP_SETUP_TABLE = "DROP TABLE IF EXISTS setup";
	// Table: car
	private static final String CREATEDB_CAR_TABLE = "CREATE TABLE if not exists car(_id INTEGER PRIMARY KEY AUTOINCREMENT,car_no TEXT,car_type TEXT,car_rpm TEXT,car_encoder TEXT,car_blue_no TEXT);";
	private static final String DROP_CAR_TABLE = "DROP TABLE IF EXISTS car";
	// Table: road
	private static final String CREATEDB_ROAD_TABLE = "CREATE TABLE if not exists road(_id INTEGER PRIMARY KEY AUTOINCREMENT,road_group TEXT,course TEXT,title TEXT,detailTime TEXT,content TEXT,gps TEXT,gps1 TEXT,name TEXT,speed TEXT,gamjeom_enable TEXT,encoder TEXT,area TEXT);";
	private static final String DROP_ROAD_TABLE = "DROP TABLE IF EXISTS road";
	// Table: use
	private static final String CREATEDB_USE_TABLE = "CREATE TABLE if not exists use(_id INTEGER PRIMARY KEY AUTOINCREMENT,use_course TEXT);";
	private static final String DROP_USE_TABLE = "DROP TABLE IF EXISTS use";
	// Table: student
	private static final String CREATEDB_STUDENT_TABLE = "CREATE TABLE if not exists student(_id INTEGER PRIMARY KEY AUTOINCREMENT,datetime TEXT,student_no TEXT,student_name TEXT,student_jumin TEXT,is_park INTEGER,is_drive INTEGER,total_jumsu INTEGER,wait INTEGER,viewer_no TEXT,course TEXT,judge_id TEXT,judge INTEGER);";
	private static final String DROP_STUDENT_TABLE = "DROP TABLE IF EXISTS student";
	// Table: gamjeom
	private static final String CREATEDB_GAMJEOM_TABLE = "CREATE TABLE if not exists gamjeom(_id INTEGER PRIMARY KEY AUTOINCREMENT,student_no TEXT,hakmok TEXT,minus INTEGER,enable INTEGER,bigo TEXT,datetime TEXT,reason TEXT);";
	private static final String DROP_GAMJEOM_TABLE = "DROP TABLE IF EXISTS gamjeom";

	public static final int STATE_IDLE = 0;
	public static final int STATE_WORKING = 1;

	/**
	 * Shared handle used by every method; each method reopens it on demand when it is null.
	 */
	private SQLiteDatabase mDB = null;

	public SQLDatabase(final Context context) {
		// onUpgrade only reruns onCreate, whose IF NOT EXISTS statements keep existing tables and
		// data, so raising this version adds missing tables but never changes columns.
		super(context, "dy_driving.mDB", null, 4);
		OpenDB();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATEDB_SETUP_TABLE);
		db.execSQL(CREATEDB_CAR_TABLE);
		db.execSQL(CREATEDB_ROAD_TABLE);
		db.execSQL(CREATEDB_USE_TABLE);
		db.execSQL(CREATEDB_STUDENT_TABLE);
		db.execSQL(CREATEDB_GAMJEOM_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	private void OpenDB() {
		if (mDB == null) {
			mDB = getWritableDatabase();
        }
	}

	public void CloseDB() {
		if (mDB != null) {
			mDB.close();
		}
	}

	public void DelOldStudents() {
		if (mDB == null) {
			mDB = getWritableDatabase();
		}
		// Re-created first so the deletes below do not fail after DropStudent or DropGamjeom
		// removed a table.
		mDB.execSQL(CREATEDB_STUDENT_TABLE);
		mDB.execSQL(CREATEDB_GAMJEOM_TABLE);

		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd");
		// Three days is 259,200,000 ms, which fits in an int. Rows dated three or more days ago
		// are deleted; datetime starts with yyyy-MM-dd, which sorts as text.
		String strNow = sdfNow.format(new Date(System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000));
		Log.d("jwm", "date is " + strNow);
		// substr(datetime, 1, 10) keeps only the date part, so a row dated exactly on the cutoff
		// is deleted while one dated two days ago stays.
		String sqlStr = "DELETE FROM student where substr(datetime, 1, 10) <= ?";
		mDB.execSQL(sqlStr, new Object[] { strNow });
		sqlStr = "DELETE FROM gamjeom where substr(datetime, 1, 10) <= ?";
		mDB.execSQL(sqlStr, new Object[] { strNow });
	}

	/**
	 * Runs the given SQL text unchanged; all six tables are created first so a query on a dropped
	 * table returns an empty cursor instead of throwing. On an empty result the false from
	 * moveToFirst is ignored and the cursor simply has no row.
	 */
	public Cursor SqlSelectDB(final String CMD_SQL) {
		if (mDB == null) {
			mDB = getWritableDatabase();
		}

		//	for error
		mDB.execSQL(CREATEDB_SETUP_TABLE);
		mDB.execSQL(CREATEDB_CAR_TABLE);
		mDB.execSQL(CREATEDB_ROAD_TABLE);
		mDB.execSQL(CREATEDB_USE_TABLE);
		mDB.execSQL(CREATEDB_STUDENT_TABLE);
		mDB.execSQL(CREATEDB_GAMJEOM_TABLE);

		Cursor c = mDB.rawQuery(CMD_SQL, null);
		c.moveToFirst();
		return c;
	}

	/**
	 * Removes the table and its rows; the next RoadInput or RoadCount re-creates it empty.
	 */
	public void DropRoad() {
		if (mDB == null) {
			mDB = getWritableDatabase();
		}
		mDB.execSQL(DROP_ROAD_TABLE);
	}
	
	public void DropUse() {
		if (mDB == null) {
			mDB = getWritableDatabase();
		}
		mDB.execSQL(DROP_USE_TABLE);
	}
	
	public void UseInput(final ContentValues values) {
		if (mDB == null) {
			mDB = getWritableDatabase();
		}
		mDB.execSQL(CREATEDB_USE_TABLE);
		mDB.insert("use", null, values);
	}
	
	public void DropGamjeom() {
		if (mDB == null) {
			mDB = getWritableDatabase();
		}
		mDB.execSQL(DROP_GAMJEOM_TABLE);
	}
	
	/**
	 * Null values are skipped, and any exception from the create or insert is swallowed, so a
	 * failed write leaves no row and tells the caller nothing.
	 */
	public void GamjeomInput(final ContentValues values) {
		if (mDB == null) {
			mDB = getWritableDatabase();
		}
		if (mDB.isOpen() && values != null) {
			try {
				mDB.execSQL(CREATEDB_GAMJEOM_TABLE);
				mDB.insert("gamjeom", null, values);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Unlike the other methods this one returns null when the query throws, so callers must check
	 * for null before reading and then close the cursor.
	 */
	public synchronized Cursor SelectGamjeom(final String CMD_SQL) {
		if (mDB == null) {
			mDB = getWritableDatabase();
		}

		mDB.execSQL(CREATEDB_GAMJEOM_TABLE);

		Cursor result = null;
		try {
			if (mDB != null) {
				result = mDB.rawQuery(CMD_SQL, null);
				result.moveToFirst();
			}
		} catch (Exception e) {
			result = null;
		}

		return result;
	}
	
	/**
	 * The id is an int, so the concatenated WHERE clause can only ever hold a number.
	 */
	private void DelGamjeom(int _id) {
		if (mDB == null) {
			mDB = getWritableDatabase();
		}
		mDB.execSQL(CREATEDB_GAMJEOM_TABLE);

		String sqlStr = "DELETE FROM gamjeom where _id = "+_id;
		mDB.execSQL(sqlStr);
	}
	
	/**
	 * Updates the row whose _id equals id; the caller cannot tell whether any row matched.
	 */
	public void GamjeomUpdate(final ContentValues values, final int id) {
		if (mDB == null) {
			mDB = getWritableDatabase();
		}
		mDB.update("gamjeom", values, "_id = " + id, null);
	}

	public void RoadInput(final ContentValues values) {
		if (mDB == null) {
			mDB = getWritableDatabase();
		}
		mDB.execSQL(CREATEDB_ROAD_TABLE);
		mDB.insert("road", null, values);
	}

	/**
	 * Returns a flag, not a count: 1 when any road row has this course, else 0, so three matching
	 * rows still give 1. String.valueOf turns a null course into the text "null", which matches
	 * only rows holding that text.
	 */
	public int RoadCount(String _course) {
		if (mDB == null) {
			mDB = getWritableDatabase();
		}
		// for error
		mDB.execSQL(CREATEDB_ROAD_TABLE);
		
		String COUNT_ROAD_TABLE = "SELECT _id FROM road where course = ?";
		Cursor c = mDB.rawQuery(COUNT_ROAD_TABLE, new String[] { String.valueOf(_course) });
		c.moveToFirst();
		int result = 0;
		if (c.getCount() > 0) {
			result = 1;
		}
		c.close();
		return result;
	}

	public void DropSetup() {
		if (mDB == null) {
			mDB = getWritableDatabase();
		}
		mDB.execSQL(DROP_SETUP_TABLE);
	}
	
	/**
	 * Acts as an upsert on the first row: column 0 of SELECT * is _id, so with rows present only
	 * the first one is updated and with none a new row is inserted.
	 */
	public void SetupInput(final ContentValues values) {
		if (mDB == null) {
			mDB = getWritableDatabase();
		}
		mDB.execSQL(CREATEDB_SETUP_TABLE);

		String SELECT_SETUP_TABLE = "SELECT * FROM setup";
		Cursor c = mDB.rawQuery(SELECT_SETUP_TABLE, null);
		c.moveToFirst();
		if (c.getCount() <= 0)
			mDB.insert("setup", null, values);
		else
			mDB.update("setup", values, "_id = " + c.getInt(0), null);
		c.close();
	}

	public void DropStudent() {
		if (mDB == null) {
			mDB = getWritableDatabase();
		}
		mDB.execSQL(DROP_STUDENT_TABLE);
	}

	/**
	 * values must contain student_no, or the get(...).toString() call throws a
	 * NullPointerException. The double-quoted pattern is read by SQLite as a string literal,
	 * matching any datetime containing today's local date.
	 */
	public void StudentInput(final ContentValues values) {
		if (mDB == null) {
			mDB = getWritableDatabase();
		}
		mDB.execSQL(CREATEDB_STUDENT_TABLE);
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd");

		String strNow = sdfNow.format(new Date(System.currentTimeMillis()));

		String SELECT_STUDENT_TABLE = "SELECT * FROM student where datetime like " + "\"%" + strNow + "%\" and student_no = ?";
		mDB.execSQL(CREATEDB_STUDENT_TABLE);
		// insert only if the student has no entry for today yet
		Cursor c = mDB.rawQuery(SELECT_STUDENT_TABLE, new String[] { values.get("student_no").toString() });
		if (c.getCount() <= 0) {
			mDB.insert("student", null, values);
		}
		c.close();
	}

	public void StudentUpdate(final ContentValues values, final int id) {
		if (mDB == null) {
			mDB = getWritableDatabase();
		}
		mDB.update("student", values, "_id = " + id, null);
	}
	
	/**
	 * Precondition: a row for this student_no dated today must exist, as StudentInput creates;
	 * with none, getInt on the empty cursor throws. With several, the first row's _id is returned.
	 */
	public int StudentGetId(String no) {
		if (mDB == null) {
			mDB = getWritableDatabase();
		}

		mDB.execSQL(CREATEDB_STUDENT_TABLE);
		
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd");
		String strNow = sdfNow.format(new Date(System.currentTimeMillis()));

		String sqlStr = "Select * FROM student where student_no = ? and datetime like " + "\"%" + strNow + "%\"";
		Cursor cursor = mDB.rawQuery(sqlStr, new String[] { String.valueOf(no) });
		cursor.moveToFirst();
		int nReturn = cursor.getInt(0);
		cursor.close();
		
		return nReturn;
	}

	public void DropCar() {
		if (mDB == null) {
			mDB = getWritableDatabase();
		}
		mDB.execSQL(DROP_CAR_TABLE);
	}
	
	/**
	 * Reassigns mDB from getWritableDatabase on every call instead of checking for null; the
	 * returned cursor must be closed by the caller.
	 */
	public Cursor CarInfo(String carNo) {
		String SELECT_CAR_TABLE = "SELECT * FROM car where car_no = ?";
		mDB = getWritableDatabase();
		// for error
		mDB.execSQL(CREATEDB_CAR_TABLE);

		Cursor cursor = mDB.rawQuery(SELECT_CAR_TABLE, new String[] { String.valueOf(carNo) });
		cursor.moveToFirst();
		
		return cursor;
	}
	
	/**
	 * A negative _id means insert, otherwise update that row; this matches CarGetId, which returns
	 * -1 when no car has the number, so CarInput(values, CarGetId(no)) inserts a new car or
	 * updates the existing one.
	 */
	public void CarInput(final ContentValues values, final int _id) {
		if (mDB == null) {
			mDB = getWritableDatabase();
		}
		mDB.execSQL(CREATEDB_CAR_TABLE);
		
		if (_id < 0) {
			mDB.insert("car", null, values);
		} else {
			mDB.update("car", values, "_id = " + _id, null);
		}
	}
	
	public void CarUpdate(final ContentValues values, final int id) {
		if (mDB == null) {
			mDB = getWritableDatabase();
		}
		mDB.update("car", values, "_id = " + id, null);
	}
	
	/**
	 * Returns the first matching _id, or -1 when no row has this car_no.
	 */
	public int CarGetId(String carNo) {
		int nReturn = -1;
		if (mDB == null) {
			mDB = getWritableDatabase();
		}

		mDB.execSQL(CREATEDB_CAR_TABLE);
		
		String sqlStr = "Select _id FROM car where car_no = ?";
		Cursor cursor = mDB.rawQuery(sqlStr, new String[] { String.valueOf(carNo) });
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			nReturn = cursor.getInt(0);
		}
		cursor.close();
		
		return nReturn;
	}
	
	/**
	 * Only when the student has a row dated today: that row's test fields are reset and today's
	 * gamjeom rows for the same student_no are deleted; otherwise nothing changes.
	 */
	public void JwmReTestStudent(String no) {
		if (mDB == null) {
			mDB = getWritableDatabase();
		}

		mDB.execSQL(CREATEDB_STUDENT_TABLE);

		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd");
		String strNow = sdfNow.format(new Date(System.currentTimeMillis()));

		String sqlStr = "Select * FROM student where student_no = ? and datetime like " + "\"%" + strNow + "%\"";
		Cursor cursor = mDB.rawQuery(sqlStr, new String[] { String.valueOf(no) });
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			JwmInitStudent(cursor.getInt(0));
			JwmDelGamjeom(no);
		}
		cursor.close();
	}
	
	/**
	 * Resets the progress fields only; student_no, name, datetime, total_jumsu and judge_id keep
	 * their values.
	 */
	public void JwmInitStudent(int id) {
		if (mDB == null) {
			mDB = getWritableDatabase();
		}
		
		ContentValues values = new ContentValues();
		values.put("is_park", 	0);
		values.put("is_drive", 	0);
		values.put("wait", 		0);
		values.put("course", 	"");
		values.put("viewer_no", "");
		values.put("judge", 	0);
		
		mDB.update("student", values, "_id = " + id, null);
	}
	
	/**
	 * Deletes every gamjeom row for this student_no whose datetime contains today's date; rows
	 * from other days stay.
	 */
	public void JwmDelGamjeom(String no) {
		if (mDB == null) {
			mDB = getWritableDatabase();
		}

		mDB.execSQL(CREATEDB_GAMJEOM_TABLE);

		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd");
		String strNow = sdfNow.format(new Date(System.currentTimeMillis()));

		// As in StudentInput, student_no must match exactly here.
		String sqlStr = "DELETE FROM gamjeom where student_no = ? and datetime like " + "\"%" + strNow + "%\"";
		mDB.execSQL(sqlStr, new Object[] { String.valueOf(no) });
	}
}
