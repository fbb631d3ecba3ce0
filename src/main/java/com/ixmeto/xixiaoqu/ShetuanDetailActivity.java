/*
 * Shows one student group's detail page: it fetches the group's profile and department list, the
 * viewer's application status and the viewer's personal info on three background threads, and
 * handles liking, sharing and joining. Each worker thread stores its parsed fields on the activity
 * and then posts a numbered message to the shared handler, which updates the views on the main
 * thread. The join button only becomes clickable once the personal-info request answers, and the
 * like button only once the group profile has loaded. Applying happens in ApplyGroupActivity,
 * whose result comes back through onActivityResult.
 */
package com.ixmeto.xixiaoqu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.stat.StatService;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.coolbeetle.wedget.CircularImage;
import com.ixmeto.xixiaoqu.dialog.EnrollShetuanSuccess_dialog;
import com.ixmeto.xixiaoqu.dialog.Join_shetuan_dialog;
import com.ixmeto.xixiaoqu.entity.ZuzhiKuangjia;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.Options;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its click handling covers the back, like, share, join, photo-album and activity-list views,
 * which are all registered in onCreate.
 */
public class ShetuanDetailActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Eight department-name slots filled in order from the "structures" array, so a group with
	 * more than eight departments shows only the first eight.
	 */
	private TextView[] t = new TextView[8];
	
	private ImageView shetuan_top_more,shetuan_detail_back,shetuan_detail_good;
	private FrameLayout shetuan_more_right;
	
	private CircularImage shetuan_icon,shetuan_huizhang_icon;

	// 图片文件加载

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	protected DisplayImageOptions options;

	protected DisplayImageOptions useroptions;

	protected ProgressBar mProgressBar;

	/**
	 * Prefix joined to the group's icon file name, both for the header image and for the shared
	 * image.
	 */
	String iconstr = "http://backend.example/data/attachment/group/";

	/**
	 * Filled from the intent in onCreate, or written by the worker threads before they post to the
	 * handler, and read afterwards on the main thread.
	 */
	String uid, fid, icon, shetuanname, membernum, supportnum,
			supportuid, kouhao, founderuid, foundername, description,
			tiaoji, schoolname, sid, sdid, tag, uanum;

	String unshurank;

	/**
	 * Copied from the group info and passed on as "matchFlag" when the application form is opened.
	 */
	String matchflag;

	private TextView shetuan_detail_name,
			good_num, shetuan_huodongshu, shetuan_huizhang_name,
			shetuan_huiyuan_num, shetuan_kouhao, shetuan_description;
	RatingBar shetuan_ratingbar;

	private Button basic_join_button;

	private TextView shetuan_detail_sort;

	/**
	 * Founder avatar URL parts, joined around founderuid; for founderuid "57" the middle part
	 * becomes "57".
	 */
	String userphotoUrl1 = "http://backend.example/uc_server/data/avatar/000/00/00/";

	String userphotoUrl2 = "_avatar_middle.png";

	/**
	 * Department names for display; the static zuzhilist_id below holds the same names with their
	 * numeric fsid and is replaced with each load, so it outlives this activity instance.
	 */
	public List<ZuzhiKuangjia> zuzhilist;

	// 部门ID List

	public static List<ZuzhiKuangjia> zuzhilist_id;

	// 申请
	Map<String, String> joinshetuan = new HashMap<String, String>();

	/**
	 * status is the check_applygroup answer, where "1" lets the join button open the application
	 * form; the apply_* fields come from the applygroup answer.
	 */
	String status, apply_message, apply_status, realname, bumen, liyou, bumen_id;

	/**
	 * Becomes 1 once an application succeeds in this session, after which the join button only
	 * shows a toast.
	 */
	int apply_tag = 0;

	/**
	 * Becomes 1 after a successful like, so a second tap is refused even though supportuid still
	 * holds the old value.
	 */
	int good_id = 0;

	// 赞

	String good_message;
	Join_shetuan_dialog join_shetuan_dialog;

	EnrollShetuanSuccess_dialog success_dialog;

	/**
	 * Restores the normal share icon shortly after the highlighted one is shown.
	 */
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shetuan_detail);
		// 200 ms total with a 1000 ms interval, so onFinish fires after about 200 ms without any
		// tick in between.
		time = new TimeCount(200, 1000);
		/**
		 * mta统计代码
		 * 统计社团详情频次
		 * */
		StatService.trackCustomEvent(this, "mta_open_shetuan_detail_page", "");
		options = Options.getListOptions();
		useroptions = Options.getUserOptions();

		// Slot order must match the on-screen order of the eight department labels.
		t[0] = (TextView) findViewById(R.id.zuzhijiagou1);
		t[1] = (TextView) findViewById(R.id.zuzhijiagou2);
		t[2] = (TextView) findViewById(R.id.zuzhijiagou3);
		t[3] = (TextView) findViewById(R.id.zuzhijiagou4);
		t[4] = (TextView) findViewById(R.id.zuzhijiagou5);
		t[5] = (TextView) findViewById(R.id.zuzhijiagou6);
		t[6] = (TextView) findViewById(R.id.zuzhijiagou7);
		t[7] = (TextView) findViewById(R.id.zuzhijiagou8);
		
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar_shetuan_detail);
		Intent intent = getIntent();

		uid = intent.getStringExtra("uid");
		// Only GroupManageActivity and the old screens pass uid; the viewer is the signed-in user
		if (uid == null) {
			uid = SharedPreferencesTools.getInstance(this).getValue("uid");
		}

		fid = intent.getStringExtra("fid");

		icon = intent.getStringExtra("icon");

		sid = intent.getStringExtra("sid");

		sdid = intent.getStringExtra("sdid");

		tag = intent.getStringExtra("tag");
		
		unshurank = intent.getStringExtra("unshurank");

		// 发送社团详情请求
		initshetuandetail();
		// 判断是否已经申请过
		check_applygroup();
		// 获取用户个人信息
		get_people_info();
		shetuan_more_right = (FrameLayout) findViewById(R.id.shetuan_more_right);

		shetuan_more_right.setOnClickListener(this);

		shetuan_top_more = (ImageView) findViewById(R.id.shetuan_top_more);

		shetuan_icon = (CircularImage) findViewById(R.id.shetuan_icon);

		// Uses the icon from the intent; message 1 loads it again with the server's icon for
		// callers that pass none.
		imageLoader.displayImage(iconstr + icon, shetuan_icon, options);

		basic_join_button = (Button) findViewById(R.id.basic_join_button);
		
		// tag "1" hides the join button and "0" shows it; any other value leaves the layout
		// default.
		if("1".equals(tag)){
			
			basic_join_button.setVisibility(View.INVISIBLE);
			
		}else if("0".equals(tag)){

			basic_join_button.setVisibility(View.VISIBLE);	
			
		}
		
		shetuan_detail_back = (ImageView) findViewById(R.id.shetuan_detail_back);

		shetuan_detail_good = (ImageView) findViewById(R.id.shetuandetail_good);

		shetuan_detail_name = (TextView) findViewById(R.id.shetuan_detail_name);

		good_num = (TextView) findViewById(R.id.good_num);

		shetuan_huodongshu = (TextView) findViewById(R.id.shetuan_huodongshu);

		shetuan_huizhang_name = (TextView) findViewById(R.id.shetuan_huizhang_name);

		shetuan_huiyuan_num = (TextView) findViewById(R.id.shetuan_huiyuan_num);

		shetuan_kouhao = (TextView) findViewById(R.id.shetuan_kouhao);

		shetuan_description = (TextView) findViewById(R.id.shetuan_description);

		shetuan_detail_sort = (TextView) findViewById(R.id.shetuan_detail_sort);		
		
		shetuan_huizhang_icon = (CircularImage)findViewById(R.id.shetuan_huizhang_icon);
		
		shetuan_ratingbar = (RatingBar)findViewById(R.id.shetuan_ratingbar);

		// A star rating passed in the intent shows at once, for example "3.5" gives three and a
		// half stars; message 1 overwrites it with the server value.
		if (unshurank != null) {
			shetuan_ratingbar.setRating(Float.parseFloat(unshurank));
		}
		
		
		/**
		 * sid != "0" 且 sdid = "0" 代表校级组织，sdid != "0" 代表院级组织，否则为全国组织
		 */

		if (sid == null || sdid == null) {
			// Callers that pass no sid/sdid get the type from sdname once getgroupinfo answers
		} else if (!sid.equals("0") && sdid.equals("0")) {

			// For example, sid "12" with sdid "0" means a school-level group.
			shetuan_detail_sort.setText("校级组织");

		} else if (!sid.equals("0") && !sdid.equals("0")) {

			// For example, sid "12" with sdid "5" means a department-level group.
			shetuan_detail_sort.setText("院级组织");
		} else {
			// Reached when sid is "0", whatever sdid holds.
			shetuan_detail_sort.setText("全国组织");
		}

		basic_join_button.setOnClickListener(this);
		
		// Set after the listener, because setOnClickListener makes the view clickable again;
		// message 7 re-enables it.
		basic_join_button.setClickable(false);
		
		shetuan_detail_back.setOnClickListener(this);

		shetuan_detail_good.setOnClickListener(this);

		// Stays disabled until message 1 has filled supportuid, which the like handler compares
		// against uid.
		shetuan_detail_good.setClickable(false);

		findViewById(R.id.shetuan_detail_photo).setOnClickListener(this);

		findViewById(R.id.shetuan_detail_huodong).setOnClickListener(this);

		// The callback validates the form: an empty name or the placeholder department text stops
		// the submission with a toast.
		join_shetuan_dialog = new Join_shetuan_dialog(this,
				R.style.MyDialogStyle, new Join_shetuan_dialog.DialogListener() {
					// 申请加入社团界面操作响应
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						// 提交申请
						case R.id.join_shetuan_button:
							// The check value sent to the server as "isallowed" and the department
							// id sent as "fsid" are read here as well.
							realname = join_shetuan_dialog.getname();
							bumen = join_shetuan_dialog.getbumen();
							liyou = join_shetuan_dialog.getliyou();
							tiaoji = join_shetuan_dialog.getcheck();
							bumen_id = join_shetuan_dialog.getbumenid();
							
							// 真实姓名不能为空
							if (realname.equals("")) {

								Toast.makeText(getApplicationContext(), "真实姓名不能为空!", 1)
										.show();

							} else if (bumen.equals("请选择部门")) {

								// 请选择部门
								Toast.makeText(getApplicationContext(), "请选择部门!", 1)
										.show();
							} else {
								// Runs on its own thread; the outcome comes back as message 4 or
								// 5.
								applygroup();
							}
							break;
						case R.id.shetuan_dialog:
							// Dialog取消虚拟键盘
							InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							// 获取状态信息
							if (imm2.isActive()) {
								// Tapping the dialog background closes the soft keyboard if it is
								// open.
								imm2.hideSoftInputFromWindow(
										v.getApplicationWindowToken(), 0);
							}
							break;
						default:
							break;
						}
					}
				});

		// 申请成功弹出框
		success_dialog = new EnrollShetuanSuccess_dialog(this,
				R.style.MyDialogStyle, new EnrollShetuanSuccess_dialog.DialogListener() {
					// 申请成功界面操作响应
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						// 关闭按钮
						case R.id.join_shetuan_close_button:
							success_dialog.dismiss();
							break;
						default:
							break;
						}
					}
				});
	}

	// 基本控件响应

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回键
		case R.id.shetuan_detail_back:
			finish();
			break;
		// 赞
		case R.id.shetuandetail_good:
			if (v == shetuan_detail_good) {

				// The viewer counts as having liked already when the server's supportuid equals
				// uid, or after a successful like in this session.
				if (supportuid.equals(uid) || good_id==1) {
					Toast.makeText(getApplicationContext(), "你已经赞过！", Toast.LENGTH_LONG).show();
		
				} else {

					shetuan_go_good();
				}

			}
			break;
		case R.id.shetuan_more_right:

			// Highlights the share icon; the TimeCount started next switches it back about 200 ms
			// later.
			shetuan_top_more.setImageResource(R.drawable.act_basicmenu_share_btn_selected);
			time.start();
			showShare();

			break;
			
			// 申请加入
		case R.id.basic_join_button:
			// Only an unapplied viewer whose check_applygroup status was "1" reaches the form;
			// while that check is still pending, status is null and the else branch shows the
			// toast.
			if(apply_tag == 0 && "1".equals(status)){
				
				// 申请表单：ApplyGroupActivity，申请成功返回 123
				Intent applyIntent = new Intent(this, ApplyGroupActivity.class);
				applyIntent.putExtra("uid", uid);
				applyIntent.putExtra("fid", fid);
				applyIntent.putExtra("icon", icon);
				applyIntent.putExtra("title", shetuanname);
				applyIntent.putExtra("founderId", founderuid);
				applyIntent.putExtra("matchFlag", matchflag);
				// Request code 123; onActivityResult treats result 123 as a submitted application.
				startActivityForResult(applyIntent, 123);
				
			}else if(apply_tag == 1){
				
				Toast.makeText(getApplicationContext(), "您已申请！", 1).show();
				
			}else{
				
				Toast.makeText(getApplicationContext(), "您已申请！", 1).show();
				
			}

			break;
			// 社团相册
		case R.id.shetuan_detail_photo:
			Intent photoIntent = new Intent(this, GroupPhototV2Activity.class);
			photoIntent.putExtra("uid", uid);
			photoIntent.putExtra("fid", fid);
			photoIntent.putExtra("icon", icon);
			photoIntent.putExtra("title", shetuanname);
			photoIntent.putExtra("level", getIntent().getStringExtra("level"));
			startActivity(photoIntent);
			break;
			// 社团活动
		case R.id.shetuan_detail_huodong:
			Intent huodongIntent = new Intent(this, ActivityListFromGroupActivity.class);
			huodongIntent.putExtra("fid", fid);
			huodongIntent.putExtra("icon", icon);
			huodongIntent.putExtra("title", shetuanname);
			startActivity(huodongIntent);
			break;
		default:
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ApplyGroupActivity: 123 = 申请已提交
		if (requestCode == 123 && resultCode == 123) {
			// Reuses the same success path as the in-page dialog: gray "已申请" button, push tag and
			// success dialog.
			handler.sendEmptyMessage(4);
		}
	}

	/**
	 * 分享
	 */
	private void showShare() {
		// One share sheet reuses the group name as text, the group icon as image, and one share
		// link built from uid and fid as title link, link and site link.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 指定通知栏的图标
		oks.setNotification(R.drawable.yunshu_icon, getString(R.string.app_name));
		// 标题及标题链接
		oks.setTitle(getString(R.string.share));
		oks.setTitleUrl("http://share.example/app/weixin-group-share.php?&uid="+uid+"&fid="+fid);
		// 分享文本
		oks.setText(shetuanname);
		// 分享图片
		oks.setImageUrl(iconstr+icon);
		// 分享链接
		oks.setUrl("http://share.example/app/weixin-group-share.php?&uid="+uid+"&fid="+fid);
		oks.setComment("分享嬉校区社团");
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://share.example/app/weixin-group-share.php?&uid="+uid+"&fid="+fid);
		
		oks.show(this);
	}
	
	
	/**
	 * Raw person-info response, stored so it stays readable from outside this activity; it is not
	 * parsed here, and its arrival only enables the join button.
	 */
	public static String baomingResult = null;

	/**
	 * 获取社团基本信息和组织架构
	 */

	private void initshetuandetail() {
		// Any HttpTools result other than "error" is parsed as a JSON object; a missing key or a
		// bad fsid aborts parsing and is reported through the same ERROR message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> shetuandetail = new HashMap<String, String>();
				shetuandetail.put("uid", uid);
				shetuandetail.put("fid", fid);
				String shetuande = HttpTools.getData(shetuandetail,
						"http://backend.example/service/v22/appgroupservice.php"
								+ "?action=getgroupinfo");
				
				// "error" is the failure value HttpTools returns.
				if(shetuande.equals("error")){
					
					handler.sendEmptyMessage(HandlerConstants.ERROR);
					
				}else{
					
			
					try {

						JSONObject jsonObject = new JSONObject(shetuande);

						shetuanname = jsonObject.getString("name");

						membernum = jsonObject.getString("membernum");

						
						supportnum = jsonObject.getString("supportnum");

						supportuid = jsonObject.getString("supportuid");

						kouhao = jsonObject.getString("kouhao");

						founderuid = jsonObject.getString("founderuid");
						
						foundername = jsonObject.getString("foundername");
						
						description = jsonObject.getString("description");
						
						schoolname = jsonObject.getString("sdname");
						
						uanum = jsonObject.getString("uanum");

						icon = jsonObject.getString("icon");

						matchflag = jsonObject.getString("matchflag");

						unshurank = jsonObject.getString("unshurank");

						// Both lists are rebuilt from scratch on each load, so a reload never
						// leaves stale departments.
						JSONArray jsonArray = jsonObject.getJSONArray("structures");

						zuzhilist = new ArrayList<ZuzhiKuangjia>();						
						
						zuzhilist_id = new ArrayList<ZuzhiKuangjia>();

						for (int i = 0; i < jsonArray.length(); i++) {

							JSONObject json = jsonArray.getJSONObject(i);

							ZuzhiKuangjia zuzhi = new ZuzhiKuangjia();
							
							ZuzhiKuangjia zuzhi_id = new ZuzhiKuangjia();
							
							// fsid arrives as a string and is parsed to int; a non-numeric value
							// throws NumberFormatException, which the JSONException catch does not
							// catch.
							zuzhi_id.setFsid(Integer.parseInt(json.getString("fsid")));

							zuzhi.setFsname(json.getString("fsname"));

							zuzhi_id.setFsname(json.getString("fsname"));
							
							zuzhilist.add(zuzhi);

							zuzhilist_id.add(zuzhi_id);

						}

						
							// Posted only after every field and both lists are set, because the
							// handler reads all of them at once.
							handler.sendEmptyMessage(1);

						
								

					} catch (JSONException e) {
						e.printStackTrace();
						// Also hides the progress bar, so a broken response does not leave the
						// spinner running.
						handler.sendEmptyMessage(HandlerConstants.ERROR);
					}
				}
			}

		}).start();

	}

	// 判断社团内部成员是否已经申请加入该社团（根据fid和uid）

	private void check_applygroup() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> check_join = new HashMap<String, String>();
				check_join.put("uid", uid);
				check_join.put("fid", fid);
				String check_join_rasult = HttpTools
						.getData(
								check_join,
								"http://backend.example/service/v22/appgroupservice.php"
										+ "?action=check_applygroup");
				
				// On "error" the page shows the network toast; a parse failure is only logged, so
				// status stays null.
				if(check_join_rasult.equals("error")){
					
					handler.sendEmptyMessage(HandlerConstants.ERROR);
					
				}else{

					try {

					JSONObject jsonObject = new JSONObject(check_join_rasult);

					status = jsonObject.getString("status");

					// "0" means an application already exists and grays the button; any other
					// value is message 3, which changes nothing.
					if (status.equals("0")) {

						handler.sendEmptyMessage(2);
						
					} else {

						handler.sendEmptyMessage(3);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					}
				}
			}

		}).start();

	}

	// 获取用户个人信息

	private void get_people_info() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> people_info = new HashMap<String, String>();
				people_info.put("uid", uid);
				// The response goes into the static field before the "error" check, so even a
				// failed call overwrites the previous value.
				baomingResult = HttpTools
						.getData(
								people_info,
								"http://backend.example/service/appuserservice.php"
										+ "?action=get_person_info");

				
				if(baomingResult.equals("error")){
					
					handler.sendEmptyMessage(HandlerConstants.ERROR);
					
				}else{	
				
					// Message 7 enables the join button and hides the progress bar.
					handler.sendEmptyMessage(7);

			}
		}

	}).start();

	}

	// 申请加入社团请求

	private void applygroup() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> apply = new HashMap<String, String>();
				apply.put("uid", uid);
				apply.put("fid", fid);
				apply.put("name", realname);
				apply.put("fsname", bumen);
				apply.put("reason", liyou);
				apply.put("isallowed", tiaoji);
				apply.put("fsid", bumen_id);
				String app = HttpTools.getData(apply,
						"http://backend.example/service/appgroupservice.php"
								+ "?action=applygroup");
				// An "error" response is not checked here and fails JSON parsing, so it is only
				// logged.
				try {

					JSONObject jsonObject = new JSONObject(app);

					apply_status = jsonObject.getString("status");

					apply_message = jsonObject.getString("message");

					if (apply_status.equals("1")) {

						handler.sendEmptyMessage(4);

						// Dismissed on the worker thread right after posting message 4; on any
						// other status the dialog stays open and message 5 shows the server
						// message.
						join_shetuan_dialog.dismiss();
					} else {

						handler.sendEmptyMessage(5);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}).start();

	}

	// 点赞请求

	private void shetuan_go_good() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> shetuan_good = new HashMap<String, String>();
				shetuan_good.put("uid", uid);
				shetuan_good.put("fid", fid);
				String st_good = HttpTools
						.getData(
								shetuan_good,
								"http://backend.example/service/v22/appgroupservice.php"
										+ "?action=support_forum");
				// Status "1" posts message 6, which updates the count locally; any other status
				// shows the server message through message 8.
				try {
					if (st_good.equals("error")) {
						handler.sendEmptyMessage(HandlerConstants.ERROR);
						return;
					}
					JSONObject jsonobject = new JSONObject(st_good);
					String goodstatus = jsonobject.getString("status");
					good_message = jsonobject.getString("message");
					if (!goodstatus.equals("1")) {
						handler.sendEmptyMessage(8);
					}
					if (goodstatus.equals("1")) {

						handler.sendEmptyMessage(6);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}).start();

	}

	// handler

	Handler handler = new Handler() {
		// Runs on the thread that created the handler, the main thread here, so the views can be
		// touched after the worker threads post.
		public void handleMessage(Message msg) {
			// 页面第一次加载显示
			if (msg.what == 1) {
				// Every field read below was set by initshetuandetail before it posted message 1.
				shetuan_detail_name.setText(shetuanname);
				// 社团头像（新的入口不传 icon）
				imageLoader.displayImage(iconstr + icon, shetuan_icon, options);
				// 赞数
				good_num.setText((supportnum));
				// 创始人
				shetuan_huizhang_name.setText(foundername);
				// 社团成员数
				shetuan_huiyuan_num.setText(membernum);
				// 口号
				shetuan_kouhao.setText(kouhao);
				// 社团描述
				shetuan_description.setText(description);
				// 活动数
				shetuan_huodongshu.setText(uanum);
				// 星级
				shetuan_ratingbar.setRating(Float.parseFloat(unshurank));
				// 社团类型
				if(sid != null && sdid != null){
					
					// 类型已在 onCreate 中由 sid/sdid 确定
					
				}else if(schoolname.equals("")){
					
					// Without sid/sdid in the intent, an empty sdname means school level and any
					// other value means department level.
					shetuan_detail_sort.setText("校级组织");
					
				}else{
					
					shetuan_detail_sort.setText("院级组织");
					
				}
				
				// 启用赞的按钮
				shetuan_detail_good.setClickable(true);
				// 获取社团创始人头像

				String url = userphotoUrl1 + founderuid + userphotoUrl2;

				// For founderuid "57", the avatar URL is userphotoUrl1 + "57" + userphotoUrl2.
				imageLoader.displayImage(url, shetuan_huizhang_icon, useroptions);				
				
				// 最多显示 t.length 个部门
				for (int i = 0; i < zuzhilist.size() && i < t.length; i++) {
					// The loop stops at the shorter of the department list and the eight slots, so
					// unused slots keep their layout text.
					t[i].setText(zuzhilist.get(i).getFsname());
				}

				// Shows the liked icon when the server says this viewer liked last.
				if (supportuid.equals(uid)) {

					shetuan_detail_good.setImageDrawable(getResources()
							.getDrawable(R.drawable.detail_good_after));

				}

				// 已经申请过
			} else if (msg.what == 2) {

				// Grays the join button for an existing application; apply_tag stays 0, but status
				// "0" still keeps the form closed.
				basic_join_button.setText("已申请");

				basic_join_button.setBackgroundResource(R.color.gray);

			} else if (msg.what == 3) {

			} else if (msg.what == 4) {
				basic_join_button.setText("已申请");

				// Blocks a second application from this page until it is reopened.
				apply_tag = 1;
				
				// Tags this device with the group's fid, so pushes sent to that tag reach the
				// applicant.
				XGPushManager.setTag(ShetuanDetailActivity.this,fid);
				
				basic_join_button.setBackgroundResource(R.color.gray);

				initjoin_success();

			} else if (msg.what == 5) {

				Toast.makeText(getApplicationContext(), apply_message, 1)
						.show();

			} else if (msg.what == 6) {

				good_id = 1;
				
				// Adds one to the loaded count instead of refetching, for example "41" becomes
				// "42".
				good_num.setText(Integer.toString(Integer.parseInt(supportnum) + 1));				
				
				shetuan_detail_good.setImageDrawable(getResources()
						.getDrawable(R.drawable.detail_good_after));

			
			} else if (msg.what == 8) {

				Toast.makeText(getApplicationContext(), good_message, Toast.LENGTH_LONG).show();

			} else if(msg.what == 7){
				
				// The join button depends on the person-info answer, not on the group info or the
				// application check.
				basic_join_button.setClickable(true);
				
				mProgressBar.setVisibility(View.GONE);
				
			}else if(msg.what == HandlerConstants.ERROR){
				
				// Every request that reports a network or parse error ends here, so the spinner is
				// hidden whichever request failed.
				mProgressBar.setVisibility(View.GONE);
				
				Toast.makeText(getApplicationContext(), "您的网络出现异常，请检查！", Toast.LENGTH_LONG).show();				
			}
			
			super.handleMessage(msg);
		}
	};

	// 显示填写申请框
	public void initjoin_shetuan_dialog() {
		// Shows the application form centered at content size with no extra padding; the keyboard
		// does not resize it, and a touch outside cancels it.
		Window dialogWindow = join_shetuan_dialog.getWindow();
		WindowManager.LayoutParams lp = join_shetuan_dialog.getWindow().getAttributes();
		join_shetuan_dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		dialogWindow.setGravity(Gravity.CENTER);
		getWindowManager();
		// lp is written back without changes, so only the earlier setLayout and setGravity calls
		// shape the window.
		join_shetuan_dialog.getWindow().setAttributes(lp);
		join_shetuan_dialog.setCanceledOnTouchOutside(true);
		join_shetuan_dialog.show();
	}

	// 显示申请成功框
	public void initjoin_success() {
		// Shows the success dialog the same way: content size, centered, no padding, closed by a
		// touch outside or its close button.
		Window dialogWindow = success_dialog.getWindow();
		WindowManager.LayoutParams lp = success_dialog.getWindow().getAttributes();
		dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		dialogWindow.setGravity(Gravity.CENTER);
		getWindowManager();
		success_dialog.getWindow().setAttributes(lp);
		success_dialog.setCanceledOnTouchOutside(true);
		success_dialog.show();
	}


	
	/**
	 * A one-shot timer used only for its finish callback; ticks do nothing.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the normal share icon that the share click swapped out.
			shetuan_top_more.setImageResource(R.drawable.act_basic_share_btn);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

		}
	}
}
