/*
 * Resets the password of a registered mobile number with two server calls made in order on one
 * worker thread. The first is a registration check, and only when it answers status "1" is the
 * password change sent with the mobile and the new password. check() validates the form before
 * anything is sent. Outcomes reach handler as 1 (reset, page closes), 2 (number not registered, or
 * refused, with a message) or ERROR, and each one re-enables the reset button.
 */
package com.ixmeto.xixiaoqu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.utils.HttpTools;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码：为已注册的手机号设置新密码
 */
public class ForgetPwdActivity extends BaseActivity {

	private EditText mobileView, passwordView, passwordAgainView;
	private Button resetButton;
	/**
	 * Set by check() on the UI thread before the worker starts; message is set by the worker just
	 * before it sends case 2.
	 */
	private String mobile, password, message;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			resetButton.setEnabled(true);
			switch (msg.what) {
			case 1:
				Toast.makeText(getApplicationContext(), "密码已重置，请登录", Toast.LENGTH_SHORT).show();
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
		setContentView(R.layout.activity_forget_pwd);
		mobileView = (EditText) findViewById(R.id.forget_mobile);
		passwordView = (EditText) findViewById(R.id.forget_password);
		passwordAgainView = (EditText) findViewById(R.id.forget_password_again);
		resetButton = (Button) findViewById(R.id.forget_button);
		// 登录页面输入的手机号
		mobileView.setText(getIntent().getStringExtra("mobile_number"));
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (check()) {
					resetButton.setEnabled(false);
					resetPassword();
				}
			}
		});
	}

	/**
	 * Checks in this order: mobile format, a non-empty new password, and a repeat that matches.
	 * The first failure shows its toast and returns false.
	 */
	private boolean check() {
		mobile = mobileView.getText().toString().trim();
		password = passwordView.getText().toString().trim();
		if (!checked(mobile)) {
			Toast.makeText(getApplicationContext(), "您输入的不是手机号！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (password.isEmpty()) {
			Toast.makeText(getApplicationContext(), "新密码不能为空！", Toast.LENGTH_SHORT).show();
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
		// Accepts exactly 11 digits: a 1, then a digit from 3 to 9, then nine more. A number
		// starting with 12 fails, as does one with 10 or 12 digits, spaces or a +86 prefix. The
		// pattern is compiled again on every call.
		Pattern p = Pattern.compile("^1[3-9][0-9]\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	private void resetPassword() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> checkParams = new HashMap<String, String>();
				checkParams.put("mobile", mobile);
				String checkResult = HttpTools.getData(checkParams,
						"http://test.campusapp.example/service/v22/appuserservice.php?action=check_mobile_phone");
				// A failed check stops here, so the change request is never sent.
				if (checkResult.equals("error")) {
					handler.sendEmptyMessage(HandlerConstants.ERROR);
					return;
				}
				try {
					// status 1 表示该手机号已注册
					if (!"1".equals(new JSONObject(checkResult).getString("status"))) {
						// Any status other than "1" is reported as an unregistered number.
						message = "该手机号未注册！";
						handler.sendEmptyMessage(2);
						return;
					}
					Map<String, String> params = new HashMap<String, String>();
					params.put("mobile", mobile);
					params.put("newpassword", password);
					String result = HttpTools.getData(params,
							"http://test.campusapp.example/service/v22/appuserservice.php?action=change_password");
					if (result.equals("error")) {
						handler.sendEmptyMessage(HandlerConstants.ERROR);
						return;
					}
					// A reply to either call that is not JSON lands in the catch and shows as a
					// network error.
					JSONObject jsonObject = new JSONObject(result);
					if ("1".equals(jsonObject.getString("status"))) {
						handler.sendEmptyMessage(1);
					} else {
						message = jsonObject.optString("message", "密码重置失败！");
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
