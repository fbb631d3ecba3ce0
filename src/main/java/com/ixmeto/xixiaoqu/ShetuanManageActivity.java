/*
 * Management hub for one group. onCreate shows the group's name, rating and category from the
 * Intent extras, shows or hides the admin area according to the user's level, and routes every row
 * to onClick. Most onClick branches forward some of the extras to a sub-screen. The share button
 * swaps its image, starts TimeCount to restore it and opens the ShareSDK panel. Leaving the group
 * passes through the confirmation dialog, then exit_shetuan on a worker thread, then handler on
 * the main thread. On success the handler drops the group's push tag, sets ARESULT_MANAGER_CODE as
 * the result and finishes. The icon is loaded in onStart, not in onCreate.
 */
package com.ixmeto.xixiaoqu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.android.tpush.XGPushManager;
import com.ixmeto.xixiaoqu.constants.ForumLevel;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.coolbeetle.wedget.CircularImage;
import com.ixmeto.xixiaoqu.dialog.CommonChooseDialog;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.Options;
import com.ixmeto.xixiaoqu.utils.XixiaoquContants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShetuanManageActivity extends Activity implements View.OnClickListener {

	private FrameLayout shetuan_top_head;
	private ImageView shetuan_top_more;
	private TextView shetuan_manage_name, shetuan_manage_sort;
	CircularImage shetuan_icon;
	RatingBar shetuan_ratingbar;
	RelativeLayout basicziliao, exitshetuan, basicinstall, newmanage,
			membermanage, shetuaninform, huodongmanage, fabuhuodong,
			memberlist;
	CommonChooseDialog exit_shetuan_dialog;
	LinearLayout manage_layout;

	/**
	 * Copied once from the launching Intent and reused by every onClick branch, the share link and
	 * exit_shetuan. sid, sdid, level and unshurank must not be null, because onCreate calls
	 * methods on them.
	 */
	private String uid, fid, icon, sid, sdid, title, level, unshurank;
	/**
	 * Puts the normal share button image back shortly after the button is tapped.
	 */
	private TimeCount time;

	/**
	 * The icon extra is appended to this path, both to display the icon and as the shared image.
	 */
	String iconstr = "http://test.service.example/data/attachment/group/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_shetuan_manage);
		// Runs for 200 ms with a 1000 ms interval. onTick is empty, so only onFinish has any
		// effect.
		time = new TimeCount(200, 1000);
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		fid = intent.getStringExtra("fid");
		icon = intent.getStringExtra("icon");
		level = intent.getStringExtra("level");
		title = intent.getStringExtra("title");
		sid = intent.getStringExtra("sid");
		sdid = intent.getStringExtra("sdid");
		unshurank = intent.getStringExtra("unshurank");
		manage_layout = (LinearLayout)this.findViewById(R.id.manage_layout);
		shetuan_ratingbar = (RatingBar) this
				.findViewById(R.id.shetuan_ratingbar);
		// As in ShetuanInformActivity, a missing or non-numeric unshurank throws here.
		shetuan_ratingbar.setRating(Float.parseFloat(unshurank));
		shetuan_manage_name = (TextView) this
				.findViewById(R.id.shetuan_manage_name);
		shetuan_manage_name.setText(title);
		shetuan_top_more = (ImageView) this.findViewById(R.id.shetuan_top_more);
		shetuan_top_more.setOnClickListener(this);
		shetuan_icon = (CircularImage) this.findViewById(R.id.shetuan_icon);
		// 0 is View.VISIBLE and 4 is View.INVISIBLE. Level "1" sees the admin rows, while a
		// member's rows keep their space but are hidden. Any other level leaves the layout's own
		// setting.
		if (level.equals("1")) {
			manage_layout.setVisibility(0x00000000);
		}else if(level.equals(ForumLevel.MEMBER)){
			manage_layout.setVisibility(0x00000004);
		}

		shetuan_manage_sort = (TextView) this
				.findViewById(R.id.shetuan_manage_sort);
		// Same rule as in ShetuanInformActivity: sid not "0" with sdid "0" is school-level, both
		// not "0" is college-level, and sid "0" is national.
		if (!sid.equals("0") & sdid.equals("0")) {
			shetuan_manage_sort.setText("校级组织");
		} else if (!sid.equals("0") & !sdid.equals("0")) {
			shetuan_manage_sort.setText("院级组织");
		} else {
			shetuan_manage_sort.setText("全国组织");
		}
		shetuan_top_head = (FrameLayout) this
				.findViewById(R.id.shetuan_top_head);
		basicziliao = (RelativeLayout) this.findViewById(R.id.basicziliao);
		exitshetuan = (RelativeLayout) this.findViewById(R.id.exitshetuan);
		basicinstall = (RelativeLayout) this.findViewById(R.id.basicinstall);
		newmanage = (RelativeLayout) this.findViewById(R.id.newmanage);
		membermanage = (RelativeLayout) this.findViewById(R.id.membermanage);
		shetuaninform = (RelativeLayout) this.findViewById(R.id.shetuaninform);
		huodongmanage = (RelativeLayout) this.findViewById(R.id.huodongmanage);
		fabuhuodong = (RelativeLayout) this.findViewById(R.id.fabuhuodong);
		memberlist = (RelativeLayout) this.findViewById(R.id.memberlist);
		shetuan_top_head.setOnClickListener(this);
		basicziliao.setOnClickListener(this);
		exitshetuan.setOnClickListener(this);
		basicinstall.setOnClickListener(this);
		newmanage.setOnClickListener(this);
		membermanage.setOnClickListener(this);
		shetuaninform.setOnClickListener(this);
		huodongmanage.setOnClickListener(this);
		fabuhuodong.setOnClickListener(this);
		memberlist.setOnClickListener(this);
		// Built once here and shown only from initexit_shetuan_dialog. Confirming starts
		// exit_shetuan and dismisses the dialog at once, without waiting for the server's reply.
		exit_shetuan_dialog = new CommonChooseDialog(this,
				R.style.MyDialogStyle, new CommonChooseDialog.ChooseListener() {
					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.cannel_exit:
							exit_shetuan_dialog.dismiss();
							break;
						case R.id.sure_exit:
							exit_shetuan();
							exit_shetuan_dialog.dismiss();
							break;
						default:
							break;
						}
					}
				}, "确定退出社团吗？");

	}

	// 点击分享
	private void showShare() {
		// One link, built from uid and fid, serves as the title link, the content link and the
		// site link. The share text is the group name and the image is the group icon.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setNotification(R.drawable.yunshu_icon, getString(R.string.app_name));
		// 分享标题
		oks.setTitle(getString(R.string.share));
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://www.share.example/app/weixin-group-share.php?&uid="
				+ uid + "&fid=" + fid);
		// text是分享文本
		oks.setText(title);
		// imageUrl图片的网络路径
		oks.setImageUrl(iconstr + icon);
		// url是分享内容的链接
		oks.setUrl("http://www.share.example/app/weixin-group-share.php?&uid="
				+ uid + "&fid=" + fid);
		// comment是我对这条分享的评论
		oks.setComment("分享嬉校区社团");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.share.example/app/weixin-group-share.php?&uid="
				+ uid + "&fid=" + fid);
		// 启动分享GUI
		oks.show(this);
	}

	@Override
	public void onClick(View v) {
		Intent basic_zilaio_intent;
		switch (v.getId()) {
		// Each sub-screen gets different keys. Basic info adds tag "1" and leaves out title; the
		// member list and activity management get only fid; publishing an activity gets none; only
		// member management also gets level.
		case R.id.basicziliao:
			basic_zilaio_intent = new Intent();
			basic_zilaio_intent.putExtra("tag", "1");
			basic_zilaio_intent.putExtra("uid", uid);
			basic_zilaio_intent.putExtra("fid", fid);
			basic_zilaio_intent.putExtra("icon", icon);
			basic_zilaio_intent.putExtra("sid", sid);
			basic_zilaio_intent.putExtra("sdid", sdid);
			basic_zilaio_intent.putExtra("unshurank", unshurank);
			basic_zilaio_intent.setClass(ShetuanManageActivity.this,
					ShetuanDetailActivity.class);
			startActivity(basic_zilaio_intent);
			break;
		case R.id.memberlist:
			Intent memberlist_intent = new Intent();
			memberlist_intent.putExtra("fid", fid);
			memberlist_intent.setClass(ShetuanManageActivity.this,
					ShetuanMemberManageActivity.class);
			startActivity(memberlist_intent);
			break;
		case R.id.fabuhuodong:
			Intent fabuhuodong_intent = new Intent();
			fabuhuodong_intent.setClass(ShetuanManageActivity.this,
					HuodongStyleActivity.class);
			startActivity(fabuhuodong_intent);
			break;
		case R.id.exitshetuan:
			initexit_shetuan_dialog();
			break;
		case R.id.basicinstall:
			Intent install_intent = new Intent();
			install_intent.putExtra("uid", uid);
			install_intent.putExtra("fid", fid);
			install_intent.putExtra("icon", icon);
			install_intent.putExtra("title", title);
			install_intent.putExtra("sid", sid);
			install_intent.putExtra("sdid", sdid);
			install_intent.putExtra("unshurank", unshurank);
			install_intent.setClass(ShetuanManageActivity.this,
					ShetuanBasicInstallActivity.class);
			startActivity(install_intent);
			break;
		case R.id.newmanage:
			Intent new_intent = new Intent();
			new_intent.putExtra("fid", fid);
			new_intent.putExtra("icon", icon);
			new_intent.putExtra("title", title);
			new_intent.putExtra("sid", sid);
			new_intent.putExtra("sdid", sdid);
			new_intent.putExtra("unshurank", unshurank);
			new_intent
					.setClass(ShetuanManageActivity.this, ZhaoxinManageActivity.class);
			startActivity(new_intent);
			break;
		case R.id.membermanage:
			Intent member_intent = new Intent();
			member_intent.putExtra("uid", uid);
			member_intent.putExtra("fid", fid);
			member_intent.putExtra("icon", icon);
			member_intent.putExtra("title", title);
			member_intent.putExtra("sid", sid);
			member_intent.putExtra("sdid", sdid);
			member_intent.putExtra("level", level);
			member_intent.putExtra("unshurank", unshurank);
			member_intent
					.setClass(ShetuanManageActivity.this, MemberManageActivity.class);
			startActivity(member_intent);
			break;
		case R.id.shetuaninform:
			Intent inform_intent = new Intent();
			inform_intent.putExtra("uid", uid);
			inform_intent.putExtra("fid", fid);
			inform_intent.putExtra("icon", icon);
			inform_intent.putExtra("title", title);
			inform_intent.putExtra("sid", sid);
			inform_intent.putExtra("sdid", sdid);
			inform_intent.putExtra("unshurank", unshurank);
			inform_intent.setClass(ShetuanManageActivity.this,
					ShetuanInformActivity.class);
			startActivity(inform_intent);
			break;
		case R.id.huodongmanage:
			Intent huodongmanage_intent = new Intent();
			huodongmanage_intent.putExtra("fid", fid);
			huodongmanage_intent.setClass(ShetuanManageActivity.this,
					HuodongManageActivity.class);
			startActivity(huodongmanage_intent);
			break;
		// Tapping the header works as back.
		case R.id.shetuan_top_head:
			finish();
			break;
		case R.id.shetuan_top_more:
			// 分享第三方
			shetuan_top_more.setImageResource(R.drawable.act_basicmenu_share_btn_selected);
			time.start();
			showShare();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {

		// Loading here reloads the icon each time the screen comes back into view, for example
		// after returning from a sub-screen.
		shetuan_iocn();
		super.onStart();
	}

	private void shetuan_iocn() {

		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = Options.getListOptions();
		imageLoader.displayImage(iconstr + icon, shetuan_icon, options);
	}

	/**
	 * Only onFinish does any work: it puts the normal share image back.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {

			shetuan_top_more.setImageResource(R.drawable.act_basic_share_btn);
		}
	}

	/**
	 * Sizes the dialog to its content, removes the decor padding, centres it and lets a tap
	 * outside cancel it, then shows it.
	 */
	private void initexit_shetuan_dialog() {
		Window dialogWindow = exit_shetuan_dialog.getWindow();
		WindowManager.LayoutParams lp = exit_shetuan_dialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值

		dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		dialogWindow.setGravity(Gravity.CENTER);
		exit_shetuan_dialog.getWindow().setAttributes(lp);
		exit_shetuan_dialog.setCanceledOnTouchOutside(true);
		exit_shetuan_dialog.show();

	}

	private void exit_shetuan() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				// Only level "4" calls the server. Level "1" is refused locally with code 1, and
				// any other level does nothing. A reply whose status is not "1", or that fails to
				// parse, shows the same message as a network error.
				if (level.equals(ForumLevel.MEMBER)) {
					Map<String, String> exit = new HashMap<String, String>();
					exit.put("uid", uid);
					exit.put("fid", fid);
					String exit_result = HttpTools
							.getData(
									exit,
									"http://test.service.example/service/appgroupservice.php?action=remove_group_user");
					// The literal "error" from HttpTools means a transport failure; any other
					// reply is parsed for status.
					if (exit_result.equals("error")) {
						handler.sendEmptyMessage(HandlerConstants.ERROR);
					} else {
						try {
							JSONObject json = new JSONObject(exit_result);
							String status = json.getString("status");
							if (status.equals("1")) {
								handler.sendEmptyMessage(2);
							} else {
								handler.sendEmptyMessage(HandlerConstants.ERROR);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(HandlerConstants.ERROR);
						}
					}
				} else if (level.equals("1")) {
					handler.sendEmptyMessage(1);
				}

			}
		}).start();

	}

	/**
	 * Runs on the main thread, where toasts and finish are allowed. Codes 1, 2 and
	 * HandlerConstants.ERROR all come from exit_shetuan.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(getApplicationContext(), "会长不能退出社团！",
						Toast.LENGTH_LONG).show();
			} else if (msg.what == 2) {
				// Removes the fid tag, the same value ShetuanInformActivity sends as its push tag,
				// so this device is no longer tagged for the group.
				XGPushManager.deleteTag(ShetuanManageActivity.this, fid);
				Toast.makeText(getApplicationContext(), "退出社团成功！",
						Toast.LENGTH_LONG).show();
				XGPushManager.deleteTag(ShetuanManageActivity.this, fid);
				// Reports ARESULT_MANAGER_CODE with no data Intent to the launching screen before
				// finish closes this one.
				ShetuanManageActivity.this.setResult(XixiaoquContants.ARESULT_MANAGER_CODE, null);
				finish();
			} else if (msg.what == HandlerConstants.ERROR) {
				Toast.makeText(getApplicationContext(), "您的网络出现异常，请检查！",
						Toast.LENGTH_LONG).show();
			}
			super.handleMessage(msg);
		};
	};

}
