package com.ixmeto.xixiaoqu.huanxin.chatuidemo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The chat database "huanxin_chat.db": the contact list (users) and friend invitations
 * (invite_message). One shared instance.
 */
public class DbOpenHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "huanxin_chat.db";
	private static final int DB_VERSION = 1;

	static final String USER_TABLE = "users";
	static final String INVITE_TABLE = "invite_message";

	private static DbOpenHelper instance;

	private DbOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized DbOpenHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DbOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + USER_TABLE
				+ " (username TEXT PRIMARY KEY, nick TEXT, header TEXT)");
		// touid is the invited user; isread is 0 until the invitation has been seen.
		db.execSQL("CREATE TABLE " + INVITE_TABLE
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, touid TEXT, fromuid TEXT,"
				+ " reason TEXT, groupname TEXT, displayname TEXT, displayicon TEXT,"
				+ " isread INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
