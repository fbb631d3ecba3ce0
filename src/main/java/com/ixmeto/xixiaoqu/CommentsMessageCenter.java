/*
 * Shows the comment notifications passed in the "commentsMessages" extra, with a footer row, and
 * keeps them in the local SQLite table xixiaoqucommentsmsg. onCreate first asks the server to
 * update this user's message status; that thread then posts 1, and the handler broadcasts a
 * refresh action. Next it binds the adapter and, on a worker thread, inserts a snapshot of the
 * passed messages into the table. Tapping the footer replaces the list with all stored rows for
 * this user, newest first. Tapping a message opens the detail screen. Both database paths lock on
 * dbHelper, so a read and an insert never overlap.
 */
package com.ixmeto.xixiaoqu;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.ixmeto.xixiaoqu.adapter.CommentMessagesAdapter;
import com.ixmeto.xixiaoqu.bean.BBSCommentMessageModel;
import com.ixmeto.xixiaoqu.coolbeetle.wedget.SlideDeleteListView;
import com.ixmeto.xixiaoqu.information.InforSQLiteHelper;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentsMessageCenter extends BaseActivity{
	CommentMessagesAdapter adapter;
	SlideDeleteListView listView;
	InforSQLiteHelper dbHelper;
	
	private View footerView;
	private List<BBSCommentMessageModel> commentsMessages = new ArrayList<BBSCommentMessageModel>();
	private String uid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comments_message_center);
		uid = SharedPreferencesTools.getInstance(CommentsMessageCenter.this).getValue("uid");
		requestUpdateMessageStatus();
		// The adapter and the click handler share this list object, so the clear/addAll below
		// followed by notifyDataSetChanged is what refreshes the display.
		commentsMessages = (List<BBSCommentMessageModel>) getIntent().getSerializableExtra("commentsMessages");
		dbHelper = new InforSQLiteHelper(this, "information_v4.db");		
		footerView = LayoutInflater.from(this).inflate(R.layout.message_footer, null);
		listView = (SlideDeleteListView) this.findViewById(R.id.listView);
		listView.addFooterView(footerView);
		adapter = new CommentMessagesAdapter(CommentsMessageCenter.this, commentsMessages);
		listView.setAdapter(adapter);			
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// The footer is added after the items, so it sits at index size(); with 3
				// messages, rows 0–2 are messages and 3 is the footer.
				if (arg2 == commentsMessages.size()) {
					List<BBSCommentMessageModel> tempCommentsMsg = new ArrayList<BBSCommentMessageModel>();
					synchronized (dbHelper) {
					SQLiteDatabase sqliteDatabase = dbHelper.getReadableDatabase();	
					String[] statusArray = {String.valueOf(1),uid};
					// status 1 is the value every insert writes, so this returns all saved rows
					// belonging to the current uid, ordered by addtime descending.
					Cursor c = sqliteDatabase.query("xixiaoqucommentsmsg", null, "status=? and owneruid=?", statusArray, null, null, " addtime DESC");					
					while (c.moveToNext()) {
						BBSCommentMessageModel commentsMessageModel = new BBSCommentMessageModel();
						commentsMessageModel.setAddtime(c.getString(c.getColumnIndex("addtime")));
						commentsMessageModel.setComments(c.getString(c.getColumnIndex("comments")));
						commentsMessageModel.setContent(c.getString(c.getColumnIndex("content")));
						commentsMessageModel.setNickname(c.getString(c.getColumnIndex("nickname")));
						commentsMessageModel.setOwneruid(c.getString(c.getColumnIndex("owneruid")));
						commentsMessageModel.setPcmid(c.getInt(c.getColumnIndex("pcmid")));
						commentsMessageModel.setPicon(c.getString(c.getColumnIndex("picon")));
						commentsMessageModel.setPid(String.valueOf(c.getInt(c.getColumnIndex("pid"))));
						commentsMessageModel.setStatus(c.getInt(c.getColumnIndex("status")));
						commentsMessageModel.setUicon(c.getString(c.getColumnIndex("uicon")));
						commentsMessageModel.setUid(String.valueOf(c.getInt(c.getColumnIndex("uid"))));
						
						tempCommentsMsg.add(commentsMessageModel);						
					}	
					sqliteDatabase.close();
					c.close();
					}
					// An empty query leaves the current list as it was instead of blanking it.
					if (!tempCommentsMsg.isEmpty()) {
						commentsMessages.clear();
						commentsMessages.addAll(tempCommentsMsg);
						adapter.notifyDataSetChanged();
					}
				}else {
					// The selected pid is handed to the detail screen through the static
					// MessageReceiver.pid field, not an intent extra.
					MessageReceiver.pid = commentsMessages.get(arg2).getPid();
					Intent intent = new Intent(CommentsMessageCenter.this, BBSDetailForPushActivity.class);
					startActivity(intent);
				}
			}
		});
		
		FrameLayout backBtnView = (FrameLayout) this.findViewById(R.id.comment_back);
		backBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		insertValueIntoDB();
	}
	
	private void insertValueIntoDB(){
		
		new Thread(new Runnable(){
			// Copied when the Runnable is built on the main thread, so a later footer tap that
			// clears and refills commentsMessages does not change what this thread iterates.
			private final List<BBSCommentMessageModel> snapshot = new ArrayList<BBSCommentMessageModel>(commentsMessages);
			@Override
			public void run() {
				synchronized (dbHelper) {
				SQLiteDatabase sqliteDatabase = dbHelper.getReadableDatabase();	
				for (BBSCommentMessageModel model:snapshot) {
					ContentValues cv = new ContentValues();					
					cv.put("content", model.getContent());
					cv.put("comments", model.getComments());
					cv.put("nickname", model.getNickname());
					cv.put("owneruid", model.getOwneruid());
					cv.put("pcmid", model.getPcmid());
					// pid and uid must be numeric strings; Integer.valueOf throws on anything
					// else, ending the insert loop on the worker thread.
					cv.put("pid", Integer.valueOf(model.getPid()));
					cv.put("uid", Integer.valueOf(model.getUid()));
					cv.put("addtime", model.getAddtime());
					cv.put("picon", model.getPicon());
					cv.put("uicon", model.getUicon());
					// Every stored row gets status 1, which is the status the footer query
					// selects.
					cv.put("status", 1);
					
					sqliteDatabase.insert("xixiaoqucommentsmsg", null, cv );
				}
				sqliteDatabase.close();
				}
			}
		}).start();
	}
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Intent notifyMessageIntent = new Intent("action.bbs.comments.message.refresh");
				sendBroadcast(notifyMessageIntent);
				break;
			default:
				break;
			}
		}
	};
	
	private void requestUpdateMessageStatus(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				Map<String,String> params = new HashMap<String, String>();
				params.put("uid", uid);
				// The reply is not checked; message 1 is posted whatever the request returned.
				HttpTools.getData(params, "http://test.campus-service.example/service/v22/appbbsservice.php?action=update_message_status");
				handler.sendEmptyMessage(1);
			}			
		}).start();
	}
}
