/*
 * Confirms that a society was created and shows the group name passed in from the previous screen.
 * It reads groupname, uid and createdFid from the intent; showShare uses uid and fid to build the
 * shared link, and fid alone to build the image address. The finish button sends the
 * "action.refreshFriend" broadcast before closing, while the back button closes without sending
 * it.
 */
package com.ixmeto.xixiaoqu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

public class ShetuanFoundSuccessActivity extends Activity implements View.OnClickListener{

	/**
	 * Base address for group icons; showShare appends the fid and ".png" to it.
	 */
	String iconstr = "http://test.campus-app.example/data/attachment/group/";
	
	private TextView found_shetuan_sucess; //显示社团名称
	private TextView found_success_share;  //分享
	private TextView found_success_finish;  //创建完成
	
	
	private String groupname;
	private String uid;
	private String fid;
	
	
	private ImageView shetuan_found_back; // 分享页面返回
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shetuan_found_success);
		
		Intent intent = getIntent();
		groupname = intent.getStringExtra("groupname"); // 获得从上页输入的社团名
		uid = intent.getStringExtra("uid");
		// The extra is read under the key createdFid; if it is absent, fid is null and string
		// concatenation puts the text null into the share links and image address.
		fid = intent.getStringExtra("createdFid");
		
		shetuan_found_back = (ImageView) findViewById(R.id.shetuan_found_left_back); // 分享页面返回按钮
		found_shetuan_sucess = (TextView) findViewById(R.id.found_shetuan_sucess); //显示社团名
		found_success_finish = (TextView) findViewById(R.id.found_success_finish); //创建完成
		found_shetuan_sucess.setText(groupname);
		found_success_share = (TextView) findViewById(R.id.found_success_share); //分享

		found_success_share.setOnClickListener(this);
		shetuan_found_back.setOnClickListener(this);
		found_success_finish.setOnClickListener(this); //创建完成
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.found_success_share:
			showShare();
			break;
		case R.id.shetuan_found_left_back:
			finish();
			break;
		case R.id.found_success_finish:
			Intent intent = new Intent();
			intent.setAction("action.refreshFriend");
			// The broadcast goes out before finish, so any receiver registered for this action is
			// told about the new group as the screen closes.
			sendBroadcast(intent);
			finish();
			break;
		default:
			break;
		}
	}

	
	private void showShare() {
		// ShareSDK is initialised on every share, before the OnekeyShare object is built and
		// configured.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.yunshu_icon, getString(R.string.app_name));
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(getString(R.string.share));
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl("http://www.campus-share.example/app/weixin-group-share.php?&uid=" + uid + "&fid=" + fid);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(groupname);
		// imageUrl是图片的网络路径
		oks.setImageUrl(iconstr + fid + ".png");
		// url在微信、微博，Facebook等平台中使用
		oks.setUrl("http://www.campus-share.example/app/weixin-group-share.php?&uid=" + uid + "&fid=" + fid);
		// comment是我对这条分享的评论，仅在人人网使用
		oks.setComment("分享嬉校区社团");
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl("http://www.campus-share.example/app/weixin-group-share.php?&uid=" + uid + "&fid=" + fid);

		// show opens the share menu with the values set above, so every setter must run before
		// this call.
		oks.show(this);
	}
	 
	
	
	
}
