/*
 * Shows one friend request, given as the InviteMessage extra "selectedMsg", with its group name,
 * avatar, sender name and reason. Agree and ignore each post a code from a new thread to a handler
 * on the main thread; the handler sets result 100 or 110 and finishes. The back button finishes
 * without a result, so the caller then receives RESULT_CANCELED.
 */
package com.ixmeto.xixiaoqu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.huanxin.chatuidemo.domain.InviteMessage;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

public class FriendsValidateActivity extends BaseActivity implements View.OnClickListener {

	TextView agreeView,degreeView ; //同意,拒绝按钮
	InviteMessage msg ; 
	TextView author_sname;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_validate);
		FrameLayout backView = (FrameLayout)findViewById(R.id.backBtn);
		backView.setOnClickListener(this);
		agreeView = (TextView)findViewById(R.id.agree);
		agreeView.setOnClickListener(this);
		degreeView = (TextView)findViewById(R.id.degree);
		degreeView.setOnClickListener(this);
		// The extra must be present: it is used at once for the name and the avatar, with no null
		// check.
		msg = (InviteMessage) getIntent().getSerializableExtra("selectedMsg");	
		//加载初始数据
		//消息提醒
		 author_sname = (TextView)findViewById(R.id.author_sname);
		author_sname.setText(msg.getGroupName());
		//用户图像
		ImageView authorView = (ImageView)findViewById(R.id.author_icon);
		// The avatar address is a fixed prefix followed by getDisplayIcon(); a tap on the avatar
		// opens UserCenter for the sender's uid.
		XixiaoquUtils.displayUserImage("http://campus.example/uc_server/data/avatar/000/00/00/"+msg.getDisplayIcon(), authorView);
		authorView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 点击头像进入个人中心
				Intent intent = new Intent(FriendsValidateActivity.this, UserCenter.class);
				intent.putExtra("uid", msg.getFrom());
				FriendsValidateActivity.this.startActivity(intent);
			}
		});
		//姓名
		TextView authorName = (TextView)findViewById(R.id.author_name);
		//请求好友验证
		TextView reason = (TextView)findViewById(R.id.reason);
		// A null or empty reason falls back to the default text "请求加你为好友".
		if(!(msg.getReason() == null) && !(msg.getReason().isEmpty()))
		{
			reason.setText(msg.getReason());
		}
		else
		{
			reason.setText("请求加你为好友");
		}
		
		
		authorName.setText(msg.getDisplayName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.degree://忽略请求
			// The thread only posts code 2; setResult and finish run later on the main thread, in
			// the handler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						handler.sendEmptyMessage(2);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
			break;
		case R.id.agree://同意请求
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						handler.sendEmptyMessage(1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
			break;
		default:
			break;
		}
	}
	/**
	 * Maps 1 to result 100 (agree) and 2 to result 110 (ignore), then finishes, so the caller
	 * tells the choice apart only by the result code.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				setResult(100);//同意添加
				finish();
				break;
				
			case 2:
				setResult(110);//拒绝添加
				finish();				
				break;
			default:
				break;
			}
			
		}
	};
}
