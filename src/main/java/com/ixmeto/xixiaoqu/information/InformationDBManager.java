/*
 * Manages an "info" table in a database file opened directly by path, without SQLiteOpenHelper.
 * openDateBase must run first because every other data method uses the shared database field. Call
 * createTable once so the table exists, then insert, update, delete or list rows, and finish with
 * closeDatabase. returnTime supplies the timestamp text stored as addtime.
 */
package com.ixmeto.xixiaoqu.information;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.ixmeto.xixiaoqu.entity.InfoModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class InformationDBManager {

	public static final String DB_NAME = "information.db";
	// 包名
	private static final String PACKAGE_NAME = "com.ixmeto.xixiaoqu";
	/**
	 * With the usual data directory "/data", this yields "/data/data/com.ixmeto.xixiaoqu", the
	 * package folder itself.
	 */
	public static final String DB_PATH = "/data"
			+ Environment.getDataDirectory().getAbsolutePath() + "/"
			+ PACKAGE_NAME;
	private Context mContext;

	/**
	 * Null until openDateBase runs; every read or write below dereferences it.
	 */
	private SQLiteDatabase database;

	public InformationDBManager(Context context) {
		this.mContext = context;

	}

	public void createTable() {
		String sql = "create table if not exists" + " " + "info" + " "
				+ "(infoid INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " content TEXT " + "," + " name TEXT " + ","
				+ " addtime TEXT " + "," + " status INTEGER" + ")";
		database.execSQL(sql);
	}

	public void openDateBase() {
		// Opens the file at DB_PATH/information.db, creating it if absent, with no version
		// tracking or onCreate callback.
		this.database = SQLiteDatabase.openOrCreateDatabase(DB_PATH + "/" + DB_NAME, null);

	}

	public void closeDatabase() {
		// The null and open checks make a call before opening, or a second call, do nothing.
		if (database != null) {
			if (database.isOpen()) {
				database.close();
			}
		}
	}

	/**
	 * A missing infoid matches no row, so nothing changes.
	 */
	public void updateInfo(int infoid, int status) {
		ContentValues cv = new ContentValues();
		cv.put("status", status);
		database.update("info", cv, "infoid" + "=?",
				new String[] { String.valueOf(infoid) });
	}

	public void addInfo(String name, String content, String time, int status) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("content", content);
		cv.put("addtime", time);
		cv.put("status", status);
		database.insert("info", null, cv);
	}

	public void deleteInfo(int infoid) {
		database.delete("info", "infoid" + "=?",
				new String[] { String.valueOf(infoid) });
	}

	public List<InfoModel> queryInfo() {
		List<InfoModel> infos = new ArrayList<InfoModel>();
		Cursor c = database.query("info", null, null, null, null, null, null);
		// Reads every row but fills only id and name; content, addtime and status are not read.
		while (c.moveToNext()) {
			InfoModel info = new InfoModel();
			info.setInfoId(c.getInt(c.getColumnIndex("infoid")));
			info.setInfoName(c.getString(c.getColumnIndex("name")));
			infos.add(info);
		}
		c.close();
		return infos;
	}

	public String returnTime() {
		String time = null;
		// Changes the process-wide default time zone, not just this formatter, so later date
		// formatting elsewhere also uses GMT+8.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8:00"));

		Date d = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		time = sdf.format(d);
		return time;
	}

}
