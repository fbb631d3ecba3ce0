/*
 * All three methods use the one shared DbOpenHelper. A saved row starts at the column default
 * isread 0. markRead sets it to 1, and the unread query selects only rows still at 0. A marked
 * invitation therefore drops out of the list, though it stays in the table.
 */
package com.ixmeto.xixiaoqu.huanxin.chatuidemo.db;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixmeto.xixiaoqu.huanxin.chatuidemo.domain.InviteMessage;

/**
 * Stores friend invitations and reads the unseen ones.
 */
public class InviteMessgeDao {

	/**
	 * The same helper instance UserDao uses, obtained through getInstance.
	 */
	private DbOpenHelper dbHelper;

	public InviteMessgeDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * Stores an unseen invitation to touid.
	 */
	public void saveMessage(String touid, InviteMessage msg) {
		ContentValues values = new ContentValues();
		values.put("touid", touid);
		values.put("fromuid", msg.getFrom());
		values.put("reason", msg.getReason());
		values.put("groupname", msg.getGroupName());
		values.put("displayname", msg.getDisplayName());
		values.put("displayicon", msg.getDisplayIcon());
		// Rows are never deduplicated. Two invitations from the same uid make two rows, and
		// markRead then clears both at once.
		dbHelper.getWritableDatabase().insert(DbOpenHelper.INVITE_TABLE, null, values);
	}

	/**
	 * Marks the invitations from fromuid to touid as seen.
	 */
	public void markRead(String touid, String fromuid) {
		ContentValues values = new ContentValues();
		values.put("isread", 1);
		// Updates every row matching both uids, or none at all. No error is raised when nothing
		// matches.
		dbHelper.getWritableDatabase().update(DbOpenHelper.INVITE_TABLE, values, "touid=? and fromuid=?",
				new String[] { touid, fromuid });
	}

	/**
	 * The invitations to uid not yet seen, newest first; an empty list when there are none.
	 */
	public List<InviteMessage> getUserUnReadMessagesList(String uid) {
		List<InviteMessage> msgs = new ArrayList<InviteMessage>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// id is AUTOINCREMENT, so sorting by id descending puts the most recently saved invitation
		// first.
		Cursor c = db.query(DbOpenHelper.INVITE_TABLE, null, "touid=? and isread=0",
				new String[] { uid }, null, null, "id DESC");
		try {
			while (c.moveToNext()) {
				InviteMessage msg = new InviteMessage();
				// touid and isread are not copied into the InviteMessage. The caller already knows
				// the uid, and every row here is unread.
				msg.setFrom(c.getString(c.getColumnIndex("fromuid")));
				msg.setReason(c.getString(c.getColumnIndex("reason")));
				msg.setGroupName(c.getString(c.getColumnIndex("groupname")));
				msg.setDisplayName(c.getString(c.getColumnIndex("displayname")));
				msg.setDisplayIcon(c.getString(c.getColumnIndex("displayicon")));
				msgs.add(msg);
			}
		} finally {
			// Closed in finally so the cursor is released even if reading a column throws.
			c.close();
		}
		return msgs;
	}
}
