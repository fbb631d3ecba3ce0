/*
 * Shows one notice passed in as a serialized InfoModel: its name, time, content and an optional
 * group image, plus a link into group management. onCreate fills the views once. onClick either
 * closes the screen or, for the link, starts GroupManageActivity with the notice's fid and then
 * finishes.
 */
package com.ixmeto.xixiaoqu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.constants.ForumLevel;
import com.ixmeto.xixiaoqu.entity.InfoModel;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

/**
 * 通知公告明细界面
 *
 */
public class InfoDetailActivity extends BaseActivity implements View.OnClickListener{
	InfoModel currentModel;
    TextView goCheckView;
	private ImageView groupImage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infodetail);
		ImageView info_detail_back = (ImageView) findViewById(R.id.info_detail_back);
		info_detail_back.setOnClickListener(this);

        // The caller must put an InfoModel under "info_detail_key"; without it currentModel is
        // null and the next line throws NullPointerException.
        currentModel = (InfoModel) getIntent().getSerializableExtra("info_detail_key");
		TextView groupNameView = (TextView) findViewById(R.id.groupName);
		if (currentModel.getInfoName() != null) {
			groupNameView.setText(currentModel.getInfoName());
		}
		
		groupImage = (ImageView) findViewById(R.id.author_icon);
		
		goCheckView = (TextView) findViewById(R.id.goCheck);
		goCheckView.setOnClickListener(this);  //通知公告链接
		// The link is made visible only when fid is non-null and non-empty and the content
		// contains "["; for example, content "Join [group]" with fid "12" shows it, while an empty
		// fid leaves the link as the layout set it.
		if (currentModel.getFid()!=null && !currentModel.getFid().isEmpty() && currentModel.getInfoContent() != null) {
			if (currentModel.getInfoContent().contains("[")) {  //显示link
				goCheckView.setVisibility(View.VISIBLE);
			} 
		}
		
		TextView infoTime = (TextView) findViewById(R.id.info_time);
		infoTime.setText(currentModel.getAddTime());

		TextView infoContent = (TextView) findViewById(R.id.info_content);
		infoContent.setText(currentModel.getInfoContent());
		// The image name is appended to the group attachment root; a null image leaves the icon as
		// laid out.
		if (currentModel.getImage() != null) {
			XixiaoquUtils.displayGroupImage("http://test.campus.example/data/attachment/group/" + currentModel.getImage(), groupImage);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.info_detail_back:
			this.finish();
			break;
		case R.id.goCheck:
			Intent intent = new Intent();
			intent.setClass(InfoDetailActivity.this, GroupManageActivity.class);
			intent.putExtra("fid", currentModel.getFid());
			// Opens group management for the notice's fid with level ADMINISTRATOR, then closes this screen.
			intent.putExtra("level", ForumLevel.ADMINISTRATOR);
			startActivity(intent);
			this.finish();
			break;
		default:
			break;
		}
		
	}

}
