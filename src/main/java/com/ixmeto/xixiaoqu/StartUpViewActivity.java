/*
 * Splash screen that checks connectivity each time the activity starts. When a netManager check
 * reports a network, it spins a windmill image and then opens either the guide pages or the main
 * screen. With neither check passing, it shows a dialog that leads to the system settings or
 * finishes the activity. In onCreate it also reads whether the guide was shown and, for a stored
 * uid, starts a background fetch of the user's mark names into XixiaoquDataHolder.markUserList.
 */
package com.ixmeto.xixiaoqu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.NetManager;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类作为应用开始的封面展示页面，先进行网络判断，网络可以正常使用的话，在屏幕上展示一个风车转动动画，随后进入到主界面或者新手
 * 指导界面 网络出现异常的话，弹出提示进行网络设置
 * 
 */
public class StartUpViewActivity extends BaseActivity {

	private ImageView windmillView;
	private NetManager netManager;// 网络管理类
	/**
	 * A null or blank value means the guide has not been shown, which routes to AppGuidePager.
	 */
	private String hasShow;// 是否已展示过新手指导

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startupviewpage);
		windmillView = (ImageView) findViewById(R.id.windmill);

		hasShow = SharedPreferencesTools
				.getInstance(StartUpViewActivity.this).getValue("showguide");
		// 初始化网络管理类对象
		netManager = new NetManager(StartUpViewActivity.this);
		initMakeUserList();
	}

	private void initMakeUserList() {
		// Cleared before the fetch so earlier entries do not remain. The map is filled later on
		// the worker thread, possibly after the next screen has opened.
		XixiaoquDataHolder.markUserList.clear();
		final String uid = SharedPreferencesTools.getInstance(
				StartUpViewActivity.this).getValue("uid");
		// An empty uid skips the fetch and leaves the map empty.
		if (!uid.isEmpty()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("uid", uid);
					String path = "http://test.service.example/service/v22/appuserservice.php?action=get_user_marklist";
					String requestRequest = HttpTools
							.getData(params, path);
					try {
						// Each element maps ouid to markname. A response that does not parse is
						// only logged, leaving the map empty or partly filled.
						JSONArray array = new JSONArray(requestRequest);
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							XixiaoquDataHolder.markUserList.put(
									object.getString("ouid"),
									object.getString("markname"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * 界面onStart方法在这里进行网络连接判断，没有网络就弹出设置窗口
	 */
	@Override
	protected void onStart() {
		// onStart runs on every return to this screen, for example coming back from the settings
		// screen, so connectivity is checked again each time.
		goToMain();
	}

	/**
	 * 执行下一步操作
	 */
	private void goToMain() {

		// 获取网络连接情况，未连接网络时弹出对话框，可以进行网络设置
		if (!netManager.isOpenNetwork() && !netManager.isOpenWifi()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("开启网络服务");
			builder.setMessage("网络没有连接，请到设置进行网络设置！");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {
							try {
								// SDK holds the API level as a string. Above 10 the general
								// settings screen opens, otherwise the wireless settings screen.
								String sdkVersion = android.os.Build.VERSION.SDK;
								if (Integer.valueOf(sdkVersion) > 10) {
									startActivity(new Intent(
											android.provider.Settings.ACTION_SETTINGS));
								} else {
									startActivity(new Intent(
											android.provider.Settings.ACTION_WIRELESS_SETTINGS));
								}
								dialog.cancel();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							finish();
						}
					});
			builder.show();
		} else {
			// 加载旋转动画
			Animation operatingAnim = AnimationUtils.loadAnimation(this,
					R.anim.view_rotated);
			// 添加匀速转动
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);
			// 使用ImageView显示出动画
			windmillView.startAnimation(operatingAnim);
			operatingAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// 设置延时
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// The route is chosen when the delay ends, using the value read in
							// onCreate.
							if (hasShow == null || hasShow.trim().isEmpty()) {
								// 进入新手指导界面
								Intent intent = new Intent(
										StartUpViewActivity.this,
										AppGuidePager.class);
								startActivity(intent);
								// finish removes the splash from the back stack, so Back does not
								// return to it.
								finish();
							} else {
								// 进入我的西小区
								Intent intent = new Intent(
										StartUpViewActivity.this,
										MainActivity.class);
								startActivity(intent);
								finish();
							}
						}
					}, 100); // 设置延时
				}
			});
		}
		// super.onStart is called last here, after the dialog or animation has been set up.
		super.onStart();
	}
}
