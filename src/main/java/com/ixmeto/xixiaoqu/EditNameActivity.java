/*
 * Edits either the user's own nickname or, when "markEdit" is set, the remark name for the friend
 * given by "ouid". Nickname mode returns result code 300 with "editname" at once. Remark mode
 * sends uid, ouid and markname to the server on a worker thread. The handler then returns code 100
 * with "editnickname", or shows a toast and keeps the screen open.
 */
package com.ixmeto.xixiaoqu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑昵称；markEdit时编辑好友(ouid)的备注名
 */
public class EditNameActivity extends BaseActivity {
FrameLayout editname_ok,editname_top_back;
EditText editname;
String edit_name;
boolean markEdit;
String ouid;
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_edit_name);
	editname_ok=(FrameLayout) findViewById(R.id.editname_ok);
	editname_top_back=(FrameLayout) findViewById(R.id.editname_top_back);
	editname=(EditText) findViewById(R.id.editname);
	String name=getIntent().getStringExtra("name");
	markEdit=getIntent().getBooleanExtra("markEdit", false);
	ouid=getIntent().getStringExtra("ouid");
	if (markEdit) {
		// In remark mode the field is prefilled from "nickname" instead of "name".
		name=getIntent().getStringExtra("nickname");
	}
	editname.setText(name);
	//确定编辑昵称
	editname_ok.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			edit_name=editname.getText().toString();
			// The empty-input check applies to both modes before anything is returned or sent.
			if (edit_name.equals("")) {
				Toast.makeText(getApplicationContext(), "请输入昵称!", 500).show();
			}else if (markEdit) {
				updateMark();
			}else{
				Intent edit_name_back=new Intent();
				edit_name_back.putExtra("editname", edit_name);
				setResult(300, edit_name_back);
				finish();
			}
		}
	});
	//返回初始画面
	editname_top_back.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			finish();
		}
	});
}
//保存好友备注名，成功后返回100和editnickname
Handler handler = new Handler() {
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			Intent edit_mark_back=new Intent();
			// edit_name still holds the text captured at the confirm click.
			edit_mark_back.putExtra("editnickname", edit_name);
			setResult(100, edit_mark_back);
			finish();
		} else if (msg.what == 2) {
			Toast.makeText(getApplicationContext(), "备注修改失败!", 500).show();
		} else if (msg.what == HandlerConstants.ERROR) {
			Toast.makeText(getApplicationContext(), "您的网络出现异常，请检查!", 500).show();
		}
		super.handleMessage(msg);
	}
};
private void updateMark() {
	new Thread(new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", SharedPreferencesTools.getInstance(EditNameActivity.this).getValue("uid"));
			params.put("ouid", ouid);
			params.put("markname", edit_name);
			String result = HttpTools.getData(params,
					"http://test.service.example/service/v22/appuserservice.php?action=update_mark_user");
			// The literal "error" reply means the request failed, reported as a network problem.
			if (result.equals("error")) {
				handler.sendEmptyMessage(HandlerConstants.ERROR);
				return;
			}
			try {
				// Only status "1" counts as saved; any other status or an unparsable reply is
				// reported as failure through message 2.
				if ("1".equals(new JSONObject(result).getString("status"))) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(2);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			}
		}
	}).start();
}
}
