/*
 * Changes the signed-in user's password. check() validates the three fields on the UI thread and
 * stores the trimmed values in fields, then changePassword() sends uid, old and new password from
 * a worker thread. The result comes back to handler as 1 (done, page closes), 2 (refused, with the
 * server's message or a default) or ERROR. Each of these messages re-enables the button that the
 * click disabled.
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
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class EditPasswordActivity extends BaseActivity {

	private EditText oldPasswordView, newPasswordView, newPasswordAgainView;
	private Button okButton;
	/**
	 * oldPassword and newPassword are written by check() before the thread starts; message is
	 * written by the worker before it sends case 2 and is read by the handler.
	 */
	private String uid, oldPassword, newPassword, message;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs for every outcome, so the button disabled in onClick comes back even after a
			// failure.
			okButton.setEnabled(true);
			switch (msg.what) {
			case 1:
				Toast.makeText(getApplicationContext(), "密码修改成功！", Toast.LENGTH_SHORT).show();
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
		setContentView(R.layout.activity_edit_password);
		uid = SharedPreferencesTools.getInstance(this).getValue("uid");
		oldPasswordView = (EditText) findViewById(R.id.old_password);
		newPasswordView = (EditText) findViewById(R.id.new_password);
		newPasswordAgainView = (EditText) findViewById(R.id.new_password_again);
		okButton = (Button) findViewById(R.id.edit_password_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (check()) {
					okButton.setEnabled(false);
					changePassword();
				}
			}
		});
	}

	/**
	 * Returns false at the first failed rule, after showing its toast. The rules, in order: old
	 * password not empty, new password not empty, and the repeated entry equal to the new one
	 * after trimming.
	 */
	private boolean check() {
		oldPassword = oldPasswordView.getText().toString().trim();
		newPassword = newPasswordView.getText().toString().trim();
		if (oldPassword.isEmpty()) {
			Toast.makeText(getApplicationContext(), "原密码不能为空！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (newPassword.isEmpty()) {
			Toast.makeText(getApplicationContext(), "新密码不能为空！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!newPassword.equals(newPasswordAgainView.getText().toString().trim())) {
			Toast.makeText(getApplicationContext(), "两次输入的密码不一致！", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private void changePassword() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				params.put("oldpassword", oldPassword);
				params.put("newpassword", newPassword);
				String result = HttpTools.getData(params,
						"http://test.campus.example/service/v22/appuserservice.php?action=change_password");
				// A reply of "error" is taken as a network failure. A reply that is not JSON, or
				// has no status, also ends as ERROR through the catch.
				if (result.equals("error")) {
					handler.sendEmptyMessage(HandlerConstants.ERROR);
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Any status other than "1" is a refusal, shown with the server's message, or
					// "密码修改失败！" when it sends none.
					if ("1".equals(jsonObject.getString("status"))) {
						handler.sendEmptyMessage(1);
					} else {
						message = jsonObject.optString("message", "密码修改失败！");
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
