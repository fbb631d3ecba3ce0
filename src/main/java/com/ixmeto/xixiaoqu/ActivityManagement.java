/*
 * Screen where an activity's sponsor manages one activity: it reads the activity's fields from the
 * launching Intent, shows its template image and sends button taps to the detail, edit, applicant
 * and helper screens. The pairing toggle is its only server update. onClick sets matchUpdating,
 * requestUpateMatch sends the inverse of matchFlag from a worker thread, and the handler then
 * flips matchFlag and the button icon on success or just clears the lock on failure. matchFlag is
 * read on both threads, and the handler also copies the new value into the sponsor fragment's
 * selected activity when one is set.
 */
package com.ixmeto.xixiaoqu;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.myactivity.fragment.MyActivitySponsorFragment;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 活动管理
 * 
 */
public class ActivityManagement extends BaseActivity implements View.OnClickListener {
	private String aid, uid;
	private String imageURl,dtemplate,cid;
	private String startTime, title;
	private Bitmap templateBitmap;
	private ImageView templateView;
	/**
	 * Pairing state: 1 shows the selected pair icon, 0 the normal one; the button's initial icon
	 * treats any non-zero value as selected.
	 */
	int matchFlag;
	private TextView matchSetting;
	/**
	 * True while a pairing request is in flight, so repeated taps send no duplicate requests; both
	 * result cases of the handler reset it.
	 */
	private boolean matchUpdating;

	/**
	 * Runs on the main thread: what 1 comes from the image download thread, 200 and
	 * HandlerConstants.ERROR come from requestUpateMatch.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// templateBitmap was assigned by the worker before it sent this message, and the
				// view is only touched here on the main thread.
				templateView.setBackground(new BitmapDrawable(getResources(),
						templateBitmap));
				break;
			case 200:
				// The server was sent the inverse of matchFlag, so success means flipping the
				// local value: with matchFlag 1 the request carried "0", and matchFlag becomes 0
				// with the normal icon.
				matchUpdating = false;
				if (matchFlag == 1) {
					matchFlag = 0;
					if (MyActivitySponsorFragment.selectedActivity != null) // not set when opened from HuodongManageActivity
						MyActivitySponsorFragment.selectedActivity.setMatchFlag(0);
					Drawable settingDrawable = getResources().getDrawable(
							R.drawable.manage_groupmanage_pair_btn_normal);
					// 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
					settingDrawable.setBounds(0, 0, settingDrawable.getMinimumWidth(),
							settingDrawable.getMinimumHeight());
					// 将图片放在top部分
					matchSetting.setCompoundDrawables(null, settingDrawable, null, null);

				} else {
					matchFlag = 1;
					if (MyActivitySponsorFragment.selectedActivity != null)
						MyActivitySponsorFragment.selectedActivity.setMatchFlag(1);
					Drawable settingDrawable = getResources().getDrawable(
							R.drawable.manage_groupmanage_pair_btn_selected);
					// 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
					settingDrawable.setBounds(0, 0, settingDrawable.getMinimumWidth(),
							settingDrawable.getMinimumHeight());
					// 将图片放在top部分
					matchSetting.setCompoundDrawables(null, settingDrawable, null, null);
				}
				break;
			case HandlerConstants.ERROR:
				matchUpdating = false;
				Toast.makeText(ActivityManagement.this, "修改配对状态失败", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_management);
		Intent intent = getIntent();
		aid = intent.getStringExtra("aid");
		uid = intent.getStringExtra("userid");
		title = intent.getStringExtra("title");
		imageURl = intent.getStringExtra("imageURl");
		startTime = intent.getStringExtra("startTime");
		dtemplate = intent.getStringExtra("dtemplate");
		cid = intent.getStringExtra("cid");
		// Defaults to 0, pairing off, when the extra is absent.
		matchFlag = intent.getIntExtra("matchflag", 0);
		TextView view_title = (TextView)this.findViewById(R.id.huodong_title);
		if(title != null)
		{
			view_title.setText(title);
		}
		templateView = (ImageView) findViewById(R.id.activity_detail_image);
		TextView view_activity = (TextView) findViewById(R.id.view_activity);
		view_activity.setOnClickListener(this);
		TextView edit_activity = (TextView) findViewById(R.id.edit_activity);
		edit_activity.setOnClickListener(this);
		TextView apply_activity = (TextView) findViewById(R.id.apply_activity);
		apply_activity.setOnClickListener(this);
		TextView find_assistant = (TextView) findViewById(R.id.find_assistant);
		find_assistant.setOnClickListener(this);
		ImageView backView = (ImageView) findViewById(R.id.detail_back);
		backView.setOnClickListener(this);
		matchSetting=(TextView)findViewById(R.id.matchsetting);
		matchSetting.setOnClickListener(this);
		if (matchFlag == 0) {
			Drawable settingDrawable = getResources().getDrawable(
					R.drawable.manage_groupmanage_pair_btn_normal);
			// 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
			settingDrawable.setBounds(0, 0, settingDrawable.getMinimumWidth(),
					settingDrawable.getMinimumHeight());
			// 将图片放在top部分
			matchSetting.setCompoundDrawables(null, settingDrawable, null, null);

		} else {
			Drawable settingDrawable = getResources().getDrawable(
					R.drawable.manage_groupmanage_pair_btn_selected);
			// 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
			settingDrawable.setBounds(0, 0, settingDrawable.getMinimumWidth(),
					settingDrawable.getMinimumHeight());
			// 将图片放在top部分
			matchSetting.setCompoundDrawables(null, settingDrawable, null, null);
		}
		displayTemplateImage();
	}

	/**
	 * 显示活动模板图
	 */
	private void displayTemplateImage() {
		// A non-empty imageURl is downloaded on a background thread; otherwise the image is read
		// from the assets file named dtemplate plus ".png".
		if (imageURl != null && !imageURl.isEmpty()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					templateBitmap = XixiaoquUtils
							.getHttpBitmap("http://test.campus-api.example/data/attachment/activity/"
									+ imageURl);
					// A null bitmap means the download failed; no message is sent and the
					// background stays as laid out.
					if (templateBitmap != null)
						handler.sendEmptyMessage(1);

				}

			}).start();

		} else {
			// Asset decoding runs on the calling thread; any exception is only printed and leaves
			// the view unchanged.
			InputStream is = null;
			AssetManager am = getAssets();
			try {
				is = am.open(dtemplate + ".png");
				templateBitmap = BitmapFactory.decodeStream(is);
				templateView.setBackground(new BitmapDrawable(getResources(),
						templateBitmap));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_back:
			this.finish();
			break;
		case R.id.view_activity:
		{
			Intent managerIntent = new Intent(this,ActivityDetailActivity.class);
			managerIntent.putExtra("title", title);
			managerIntent.putExtra("aid", aid);
			managerIntent.putExtra("userid", uid);
			managerIntent.putExtra("imageURl", imageURl);
			managerIntent.putExtra("starttime", startTime);
			managerIntent.putExtra("dtemplate",dtemplate);
			startActivity(managerIntent);
			break;
		}
		case R.id.edit_activity:
		{
			Intent editIntent = new Intent();
			editIntent.putExtra("aid", aid);
			editIntent.putExtra("userid", uid);
			editIntent.putExtra("cid", cid);
			editIntent.setClass(this, EditHuodongActivity.class);
			startActivity(editIntent);
			break;
		}
		case R.id.apply_activity:
		{
			Intent applyIntent = new Intent();
			applyIntent.putExtra("aid", aid);
			applyIntent.setClass(this, ActivityApplyManageActivity.class);
			applyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(applyIntent);
			break;
		}
		case R.id.find_assistant:
		{
			Intent sponorIntent = new Intent(this, SponsorActivity.class);
			startActivity(sponorIntent);
			// Closes this screen after starting SponsorActivity, so back does not return here.
			finish();
			break;
		}
		case R.id.matchsetting:
			// Ignores taps until the previous request has answered.
			if (matchUpdating)
				break;
			matchUpdating = true;
			// The toast states the intended change before the server replies: a current flag of 1
			// means pairing is being turned off.
			if(matchFlag==1)
			{
				Toast.makeText(this, "关闭配对功能", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(this, "开启配对功能", Toast.LENGTH_SHORT).show();
			}
			requestUpateMatch();
			break;
		default:
			break;
		}
	}

	/**
	 * 请求服务器修改配对状态
	 */
	private void requestUpateMatch() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("aid", aid);
				// Sends the opposite of the current flag; matchFlag itself changes only when the
				// handler gets 200.
				if (matchFlag == 1) {
					map.put("matchflag", "0");
				} else {
					map.put("matchflag", "1");
				}
				String infos = HttpTools
						.getData(map,
								"http://test.campus-api.example/service/v22/appactivityservice.php?action=update_matchflag");
				// Any non-null reply other than the literal "error" counts as success; the body is
				// not parsed.
				if (infos != null && !infos.equals("error")) {
					handler.sendEmptyMessage(200);
				} else {
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				}

			}
		}).start();
	}
}
