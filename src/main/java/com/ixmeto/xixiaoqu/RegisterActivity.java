/*
 * Registers an account by mobile number: a tap validates the fields, a worker thread posts number
 * and password to the register service, and the main-thread handler acts on the outcome. check()
 * sets the mobile and password fields that the worker reads, so it must pass before register()
 * runs; the worker sets message just before it sends what 2.
 */
package com.ixmeto.xixiaoqu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号注册，注册成功后进入完善资料页面
 */
public class RegisterActivity extends BaseActivity {

	private EditText mobileView, passwordView, passwordAgainView;
	private Button registerButton;
	private String mobile, password, message;

	/**
	 * Runs on the main thread. what 1 means registered, 2 a refusal whose text is in message,
	 * ERROR a failed request or an unreadable reply.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Each outcome re-enables the button that onClick disabled, so the user can try again
			// after a failure.
			registerButton.setEnabled(true);
			switch (msg.what) {
			case 1:
				Toast.makeText(getApplicationContext(), "注册成功，请完善资料", Toast.LENGTH_SHORT).show();
				// 注册后即登录，关闭登录页面，进入完善资料页面
				if (LoginMainActivity.instance != null) {
					LoginMainActivity.instance.finish();
				}
				Intent intent = new Intent(RegisterActivity.this, QQorWecatWelcomeActivity.class);
				// If the welcome page is already in the back stack, the activities above it are
				// cleared.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			case 2:
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				break;
			case HandlerConstants.ERROR:
				Toast.makeText(getApplicationContext(), "您的网络出现异常，请检查!", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		mobileView = (EditText) findViewById(R.id.register_mobile);
		passwordView = (EditText) findViewById(R.id.register_password);
		passwordAgainView = (EditText) findViewById(R.id.register_password_again);
		registerButton = (Button) findViewById(R.id.register_button);
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (check()) {
					// Disabling before the worker starts stops a second tap from sending a
					// duplicate registration.
					registerButton.setEnabled(false);
					register();
				}
			}
		});
	}

	/**
	 * Reads both trimmed fields into the shared fields and toasts the first rule broken; only true
	 * lets register() run.
	 */
	private boolean check() {
		mobile = mobileView.getText().toString().trim();
		password = passwordView.getText().toString().trim();
		if (!checked(mobile)) {
			Toast.makeText(getApplicationContext(), "您输入的不是手机号！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (password.isEmpty()) {
			Toast.makeText(getApplicationContext(), "密码不能为空！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!password.equals(passwordAgainView.getText().toString().trim())) {
			Toast.makeText(getApplicationContext(), "两次输入的密码不一致！", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * 校验手机号码
	 */
	public boolean checked(String mobiles) {
		// Eleven digits: 1, then 3 to 9, then nine more digits; "13800000000" matches,
		// "12800000000" fails on the second digit and "1380000000" fails on length.
		Pattern p = Pattern.compile("^1[3-9][0-9]\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	private void register() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", mobile);
				params.put("password", password);
				String result = HttpTools.getData(params,
						"http://test.campusapp.example/service/v22/appuserservice.php?action=register");
				// The request helper answers "error" when the call failed, so no JSON is parsed.
				if (result.equals("error")) {
					handler.sendEmptyMessage(HandlerConstants.ERROR);
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					// The uid is stored so other screens, which read "uid" from shared
					// preferences, treat this user as the current one.
					if ("1".equals(jsonObject.getString("status"))) {
						Map<String, String> sharedInfo = new HashMap<String, String>();
						sharedInfo.put("uid", jsonObject.getString("uid"));
						sharedInfo.put("username", mobile);
						sharedInfo.put("mobile", mobile);
						SharedPreferencesTools.getInstance(RegisterActivity.this).storeSharedInfo(sharedInfo);
						handler.sendEmptyMessage(1);
					} else {
						// Falls back to a fixed text when the reply has no message field.
						message = jsonObject.optString("message", "注册失败！");
						handler.sendEmptyMessage(2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				}
			}
		}).start();
	}
}
