/*
 * Shows a profile screen with a round photo and two lists, one of societies and one of events,
 * both filled with fixed sample entries in onCreate. Tapping any row of the first list opens
 * ShetuanDetailActivity and any row of the second opens ActivityDetailActivity, with no extras
 * attached, so the detail screen is given nothing about which row was tapped.
 */
package com.ixmeto.xixiaoqu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.ixmeto.xixiaoqu.adapter.MyActivityAdapter;
import com.ixmeto.xixiaoqu.adapter.SheTuanAdapter;
import com.ixmeto.xixiaoqu.coolbeetle.wedget.CircularImage;
import com.ixmeto.xixiaoqu.entity.Activities;
import com.ixmeto.xixiaoqu.entity.Shetuan;
import com.ixmeto.xixiaoqu.view.MyListView;

import java.util.ArrayList;

public class MyselfInfoActivity extends Activity implements View.OnClickListener {

	CircularImage myselfinfo_photo;
	
	private MyListView myinfo_hisshetuan_listview;
	private MyListView myinfo_hishuodong_listview;
	
	private SheTuanAdapter shetuanadapter;
	private MyActivityAdapter activityadapter;
	private ArrayList<Shetuan> listshetuan;
	private ArrayList<Activities> listactivities;
	
	private FrameLayout myselfinfo_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myself_info);
		
		myselfinfo_photo = (CircularImage) findViewById(R.id.myselfinfo_photo);
		// The photo is a bundled drawable set directly, with no network load.
		myselfinfo_photo.setImageResource(R.drawable.activity);
		
		myinfo_hisshetuan_listview = (MyListView) findViewById(R.id.myinfo_hisshetuan_listview);
		myinfo_hishuodong_listview = (MyListView) findViewById(R.id.myinfo_hishuodong_listview);
		
		myselfinfo_back = (FrameLayout) findViewById(R.id.myselfinfo_back);
		
		//测试,将社团信息放在list中，初始化listview
		listshetuan = new ArrayList<Shetuan>();
		listshetuan.add(new Shetuan(1, "星火创业协会", "22个成员", "", "", "", 1, "专注互联网创业30年", ""));
		listshetuan.add(new Shetuan(2, "星火创业协会", "22个成员", "", "", "", 2, "专注互联网创业30年", "'"));
		// Each adapter is handed the list object built just above, so both lists show exactly two
		// rows.
		shetuanadapter = new SheTuanAdapter(this, listshetuan);
		myinfo_hisshetuan_listview.setAdapter(shetuanadapter);
		myinfo_hisshetuan_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyselfInfoActivity.this,ShetuanDetailActivity.class);
				startActivity(intent);
			}
		});		
		
		//测试，将活动信息放在list中，初始化listview
		listactivities = new ArrayList<Activities>();
		listactivities.add(new Activities(1, "NBA圣诞大战", "7月15日  18点", "苏州体育馆", ""));
		listactivities.add(new Activities(2, "独show星动力", "7月14日  18点", "西交大", ""));
		activityadapter = new MyActivityAdapter(this, listactivities);
		myinfo_hishuodong_listview.setAdapter(activityadapter);
		myinfo_hishuodong_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyselfInfoActivity.this,ActivityDetailActivity.class);
				startActivity(intent);
			}
		});	
	}
	
	@Override
	public void onClick(View v) {
		// Only the back frame is matched; any other view id falls to default and nothing happens.
		switch (v.getId()) {
		case R.id.myselfinfo_back:
			finish();
			break;

		default:
			break;
		}
	}
	

	
}
