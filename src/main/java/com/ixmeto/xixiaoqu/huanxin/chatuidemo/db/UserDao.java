/*
 * Writes the whole contact list to the shared chat database in one step. Nothing here reads
 * contacts back.
 */
package com.ixmeto.xixiaoqu.huanxin.chatuidemo.db;

import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixmeto.xixiaoqu.huanxin.chatuidemo.domain.User;

/**
 * Stores the chat contact list.
 */
public class UserDao {

	private DbOpenHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * Replaces the stored contact list with users.
	 */
	public void saveContactList(List<User> users) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// If any insert throws, setTransactionSuccessful is skipped and endTransaction rolls back.
		// The delete is undone too, so the old list survives. An empty list commits an empty
		// table.
		db.beginTransaction();
		try {
			db.delete(DbOpenHelper.USER_TABLE, null, null);
			for (User user : users) {
				ContentValues values = new ContentValues();
				values.put("username", user.getUsername());
				values.put("nick", user.getNick());
				values.put("header", user.getHeader());
				// username is the primary key, so replace keeps only the last entry when the list
				// holds the same username twice.
				db.replace(DbOpenHelper.USER_TABLE, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
