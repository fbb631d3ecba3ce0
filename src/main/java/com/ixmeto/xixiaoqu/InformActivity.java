/*
 * Shows the current user's stored messages from a local SQLite table and lets the user open or
 * swipe-delete them. On creation it reads the user id, wires the list and adapter, opens the
 * "information_v4.db" helper and loads rows through updateInfos. A tap marks the message read in
 * memory and in the table, sends two broadcasts and opens InfoDetailActivity. A swipe removes the
 * row from the table and from the adapter's list at the same position.
 */
package com.ixmeto.xixiaoqu;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ixmeto.xixiaoqu.adapter.InfoAdapter;
import com.ixmeto.xixiaoqu.coolbeetle.wedget.SlideDeleteListView;
import com.ixmeto.xixiaoqu.entity.InfoModel;
import com.ixmeto.xixiaoqu.information.InforSQLiteHelper;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;

import java.util.ArrayList;
import java.util.List;

public class InformActivity extends BaseActivity  implements View.OnClickListener,AdapterView.OnItemClickListener,SlideDeleteListView.RemoveListener {
	private ImageView inform_top_head;
	List<InfoModel> infos=new ArrayList<InfoModel>() ;
	List<InfoModel> tabInfos=new ArrayList<InfoModel>() ;
	/**
	 * Scratch list that updateInfos clears and refills on every call before handing its contents
	 * to the adapter.
	 */
	List<InfoModel> tempInfos=new ArrayList<InfoModel>() ;
	InfoAdapter adapter;
	SlideDeleteListView listView;
	InforSQLiteHelper dbHelper;
	/**
	 * Chooses the status filter in updateInfos: 1 loads read rows, 0 unread rows, any other value
	 * both; it starts at 2, so all rows are loaded.
	 */
	int tabId=2;
	Resources resources;
	/**
	 * Read once in onCreate; every query filters on it, so rows stored for other users never
	 * appear.
	 */
	String uid;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inform);
		resources=this.getResources();
		uid = SharedPreferencesTools.getInstance(getBaseContext()).getValue("uid");
		listView=(SlideDeleteListView)findViewById(R.id.listView);
		listView.setRemoveListener(this);
		
		
		inform_top_head = (ImageView) findViewById(R.id.inform_top_head);
		inform_top_head.setOnClickListener(this);
		
		adapter=new InfoAdapter(this, infos);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
        // Must be created before updateInfos runs, since that method opens the database through
        // this helper and fills the adapter built just above.
        dbHelper=new InforSQLiteHelper(this,"information_v4.db");
        
        updateInfos();
	}
	
	/**
	 * Replaces the adapter's contents with a fresh query result instead of appending to it.
	 */
	private void updateInfos(){
		tempInfos.clear();
		SQLiteDatabase sqliteDatabase=dbHelper.getReadableDatabase();
		Cursor c;
		if(tabId==1){//已读
			c=sqliteDatabase.query("xixiaoquinfo", null, "status=? and uid=?", new String[]{String.valueOf(1), uid}, null, null, "status ASC, addtime DESC");
		}else if(tabId==0){//未读
			c=sqliteDatabase.query("xixiaoquinfo", null, "status=? and uid=?", new String[]{String.valueOf(0), uid}, null, null, "status ASC, addtime DESC");
		}else{//全部
			// Sorting by status ascending puts unread (0) before read (1), and newest addtime
			// first within each group. For example, an unread row from yesterday lists above a
			// read row from today.
			c=sqliteDatabase.query("xixiaoquinfo", null, "(status=? or status=?) and uid=?", new String[]{String.valueOf(0),String.valueOf(1), uid}, null, null, "status ASC, addtime DESC");
		}
		 // Columns are looked up by name, so each row becomes one InfoModel whatever the column
		 // order in the table.
		 while(c.moveToNext()){
			InfoModel info=new InfoModel();
			info.setStatus(c.getInt(c.getColumnIndex("status")));
			info.setInfoId(c.getInt(c.getColumnIndex("infoid")));
			info.setInfoName(c.getString(c.getColumnIndex("name")));
			info.setInfoContent(c.getString(c.getColumnIndex("content")));
			info.setAddTime(c.getString(c.getColumnIndex("addtime")));
			info.setImage(c.getString(c.getColumnIndex("image")));
			info.setFid(c.getString(c.getColumnIndex("fid")));
			info.setPid(c.getString(c.getColumnIndex("pid")));
			tempInfos.add(info);
			
		}
		 // Closing here is safe for the loop above because every row has already been copied into
		 // tempInfos.
		 sqliteDatabase.close();
		 c.close();
		 adapter.getInfos().clear();
		 adapter.addNewInfos(tempInfos);
		 adapter.notifyDataSetChanged();
	}
	
	@Override
	 protected void onStop() {
	 super.onStop();
	 }

	 @Override
	 public void onDestroy() {
		 super.onDestroy();
	 }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.inform_top_head:

			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		InfoModel model=(InfoModel) adapter.getItem(position);
		int infoId=model.getInfoId();

		// Updating the model in memory lets notifyDataSetChanged redraw the row as read without a
		// new query; the list keeps its loaded order until updateInfos runs again.
		model.setStatus(1);

		SQLiteDatabase sqliteDatabase=dbHelper.getReadableDatabase();
		ContentValues cv=new ContentValues();
		cv.put("status", 1);
		// Matches on infoid alone, so every row with that id is marked read, whatever its uid.
		sqliteDatabase.update("xixiaoquinfo", cv, "infoid=?", new String[]{String.valueOf(infoId)});
		sqliteDatabase.close();
		adapter.notifyDataSetChanged();
		
		// Two broadcasts with different action strings announce that a message's read state
		// changed.
		Intent notifyIntent = new Intent(
				"xixiaoqu.message.update.label");
		this.sendBroadcast(notifyIntent);
		
		Intent notifyPersonalIntent = new Intent(
				"xixiaoqu.message.personal.update.label");
		this.sendBroadcast(notifyPersonalIntent);
		Intent intent = new Intent(this,
				InfoDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("info_detail_key", model);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	@Override
	public void removeItem(SlideDeleteListView.RemoveDirection direction, int position) {
		InfoModel model=(InfoModel) adapter.getItem(position);
		int infoId=model.getInfoId();
		SQLiteDatabase sqliteDatabase=dbHelper.getReadableDatabase();
		sqliteDatabase.delete("xixiaoquinfo", "infoid=?", new String[]{String.valueOf(infoId)});
		sqliteDatabase.close();
		adapter.getInfos().remove(position);
		adapter.notifyDataSetChanged();
	}

}
