/*
 * Settings screen for the logged-in user: back, feedback, about, cache clearing and logout rows,
 * plus an update-check listener that writes its result into a hint label. Logout goes through a
 * confirm dialog into quit, which needs a network connection. quit finishes the main screen,
 * clears two preference files, logs out of the chat SDK, drops QQ and WeChat accounts and restarts
 * MainActivity. deleteFlagRegister fetches the user's group ids on a worker thread into
 * joinedList, and the handler then removes each one as a push tag on the main thread.
 */
package com.ixmeto.xixiaoqu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.easemob.EMCallBack;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.dialog.CommonChooseDialog;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class InstallActivity extends BaseActivity implements
		View.OnClickListener, PlatformActionListener {
	private FrameLayout install_back_layout;
	private RelativeLayout check_update;
	private RelativeLayout about_ixmeto;
	private RelativeLayout clear_cache;
	private RelativeLayout new_update_icon;
	private RelativeLayout Cancellation;
	/**
	 * Both preference fields are assigned only inside quit.
	 */
	SharedPreferences shared;
	SharedPreferences school_shared;
	private TextView update_hint;
	String uid;
	String username;
	/**
	 * Kept as a field so the dialog's own click listener can dismiss it.
	 */
	CommonChooseDialog confirmChooseDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_install);
		uid = SharedPreferencesTools.getInstance(InstallActivity.this)
				.getValue("uid");
		username = SharedPreferencesTools.getInstance(InstallActivity.this)
				.getValue("username");
		update_hint = (TextView) findViewById(R.id.update_hint);
		new_update_icon = (RelativeLayout) findViewById(R.id.new_update_icon);
		// Initialised here because quit later asks ShareSDK for the QQ and WeChat platforms.
		ShareSDK.initSDK(this);

		install_back_layout = (FrameLayout) findViewById(R.id.install_back_layout);

		Cancellation = (RelativeLayout) findViewById(R.id.Cancellation);

		about_ixmeto = (RelativeLayout) findViewById(R.id.about_ixmeto);

		check_update = (RelativeLayout) findViewById(R.id.check_update);
		check_update.setOnClickListener(this);

		clear_cache = (RelativeLayout) findViewById(R.id.clear_cache);
		clear_cache.setOnClickListener(this);

		install_back_layout.setOnClickListener(this);
		Cancellation.setOnClickListener(this);

		about_ixmeto.setOnClickListener(this);

		// Status 0 shows the update dialog for the returned response and 1 reports the app as
		// current; both make the icon visible, and any other status leaves the screen unchanged.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					update_hint.setText("有新版本");
					new_update_icon.setVisibility(View.VISIBLE);
					UmengUpdateAgent.showUpdateDialog(InstallActivity.this,
							updateInfo);
					break;
				case 1: // has no update
					update_hint.setText("已是最新版本");
					new_update_icon.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Matches exactly 11 digits: '1', a digit from 3 to 9, then nine digits. For example,
	 * 13812345678 matches and 12812345678 does not.
	 */
	public boolean checked(String mobiles) {
		Pattern p = Pattern.compile("^1[3-9][0-9]\\d{8}$");// 验证手机号
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.install_back_layout:
			finish();
			break;

		// This row starts FeedbackActivity; the update hint text changes only through the Umeng
		// listener above.
		case R.id.check_update:
			Intent intent = new Intent();
			intent.setClass(this, FeedbackActivity.class);
			startActivity(intent);
			break;

		case R.id.clear_cache:
			// Empties both the disk and the memory cache of the shared image loader before
			// confirming with a toast.
			XixiaoquUtils.getImageLoader().clearDiscCache();
			XixiaoquUtils.getImageLoader().clearMemoryCache();
			Toast.makeText(this, "成功清楚内存、硬盘缓存文件!", Toast.LENGTH_SHORT).show();
			break;

		case R.id.about_ixmeto:
			Intent intent_about = new Intent(this, AboutIxmetoActivity.class);
			startActivity(intent_about);
			break;
		case R.id.Cancellation:
			// Cancel only dismisses; confirm dismisses, runs quit, then finishes this screen.
			confirmChooseDialog = new CommonChooseDialog(InstallActivity.this,
					R.style.MyDialogStyle, new CommonChooseDialog.ChooseListener() {

						@Override
						public void onClick(View view) {
							switch (view.getId()) {

							case R.id.cannel_exit:
								confirmChooseDialog.dismiss();
								break;

							case R.id.sure_exit:
								confirmChooseDialog.dismiss();
								quit();
								// This finish runs even when quit found no network, so the toast
								// is shown and the screen still closes.
								InstallActivity.this.finish();
								break;

							default:
								break;
							}
						}
					}, "确定注销吗？");
			XixiaoquUtils.displayDialog(confirmChooseDialog);

			break;
		case R.id.edit_password:
			Intent intent_change_pwd = new Intent(InstallActivity.this,
					EditPasswordActivity.class);
			startActivity(intent_change_pwd);
			break;
		}
	}

	/**
	 * Created as a field, so it handles messages on the main thread. Code 1 removes every id in
	 * joinedList as a push tag, ERROR shows a network toast, and any other code, such as 999, is
	 * ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				for (String s : joinedList) {
					XGPushManager.deleteTag(InstallActivity.this,
							s);
				}
				break;

			case HandlerConstants.ERROR:
				Toast.makeText(getApplicationContext(),
						"您的网络出现异常，请检查!", Toast.LENGTH_LONG)
						.show();
				break;

			default:
				break;
			}

		}
	};
	/**
	 * Filled by the worker thread in deleteFlagRegister before message 1 is sent; it is never
	 * cleared, so repeated calls keep adding ids.
	 */
	List<String> joinedList = new ArrayList<String>();

	/**
	 * Posts the uid and expects a JSON array of strings. The text "error" sends ERROR; a parse
	 * failure sends 999, which the handler ignores. For example, ["12","34"] appends "12" and "34"
	 * and sends 1.
	 */
	private void deleteFlagRegister() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				String results = HttpTools.getData(params,
						"http://test.campus-app.example/service/v22/appgroupservice.php?action=get_fids_byuid");

				if (results.equals("error")) {
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				} else {

					JSONArray jsonArray;
					try {
						jsonArray = new JSONArray(results);
						for (int i = 0; i < jsonArray.length(); i++) {
							joinedList.add(jsonArray.getString(i));
						}
						// send message to handler...
						handler.sendEmptyMessage(1);
						return;
					} catch (Exception e) {
						handler.sendEmptyMessage(999);
					}
				}

			}
		}).start();
	}

	/**
	 * These share callbacks do nothing; quit registers this activity as the listener for both
	 * platforms.
	 */
	@Override
	public void onCancel(Platform arg0, int arg1) {

	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {

	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {

	}

	/**
	 * Without network nothing is cleared and only a toast is shown.
	 */
	private void quit() {
		if (BaseActivity.instance.hasNetWork()) {

			// The running main screen is finished before a fresh one is started with
			// FLAG_ACTIVITY_CLEAR_TOP below.
			MainActivity.ref.finish();
			Intent intent_cancel = new Intent(this, MainActivity.class);
			XGPushManager.registerPush(this, "*");
			// Mode 0 is private mode; clearing removes every key in the file, and commit writes it
			// synchronously.
			shared = getSharedPreferences("shared", 0);
			SharedPreferences.Editor editor = shared.edit();
			editor.clear();
			editor.commit();
			// The logout runs asynchronously, and its callbacks only print to standard output, so
			// the screen moves on without waiting for them.
			XixiaoquApp.getInstance().logout(new EMCallBack() {
				@Override
				public void onSuccess() {
					System.out.println("logout success");
				}

				@Override
				public void onError(int arg0, String arg1) {
					System.out.println("logout fail");
				}

				@Override
				public void onProgress(int arg0, String arg1) {
					System.out.println("logout process");
				}
			});
			school_shared = getSharedPreferences("school_shared", 0);
			SharedPreferences.Editor schooleditor = school_shared.edit();
			schooleditor.clear();
			schooleditor.commit();

			Platform qzone = ShareSDK.getPlatform(InstallActivity.this,
					QQ.NAME);
			// The stored account is removed only when the platform reports a valid one; the
			// listener is set in both cases.
			if (qzone.isValid()) {
				qzone.removeAccount();
			}
			qzone.setPlatformActionListener(this);
			Platform wechat = ShareSDK.getPlatform(InstallActivity.this,
					Wechat.NAME);
			if (wechat.isValid()) {
				wechat.removeAccount();
			}
			wechat.setPlatformActionListener(this);
			intent_cancel.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_cancel);
			finish();
		} else {
			Toast.makeText(getApplicationContext(),
					"您的网络出现异常，请检查!", Toast.LENGTH_LONG).show();
		}
	}

}
