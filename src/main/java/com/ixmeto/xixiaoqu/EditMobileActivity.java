/*
 * Edits a phone number prefilled from the "mobile" extra. On confirm, empty input or input that
 * fails checked shows a toast and stays. Valid input returns result code 288 with the number under
 * "editmobile".
 */
package com.ixmeto.xixiaoqu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 编辑手机号
 */
public class EditMobileActivity extends BaseActivity {
FrameLayout editmobile_ok,editmobile_top_back;
EditText editmobile;
String edit_mobile;
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_edit_mobile);
	editmobile_ok=(FrameLayout) findViewById(R.id.editmobile_ok);
	editmobile_top_back=(FrameLayout) findViewById(R.id.editmobile_top_back);
	editmobile=(EditText) findViewById(R.id.editmobile);
	String mobile_str=getIntent().getStringExtra("mobile");
	editmobile.setText(mobile_str);
	
	//确定编辑手机号
	editmobile_ok.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			edit_mobile=editmobile.getText().toString();
			// Empty input is caught here, so checked only sees non-empty text.
			if (edit_mobile.equals("")) {
				Toast.makeText(getApplicationContext(), "请输入手机号!", 500).show();
			}else{
				if (checked(edit_mobile)) {
					Intent mobile_edit=new Intent();
					mobile_edit.putExtra("editmobile", edit_mobile);
					setResult(288, mobile_edit);
					finish();
				}else{
					Toast.makeText(getApplicationContext(), "您输入的不是手机号!", 500).show();
				}
			}
		}
	});
	
	//返回初始画面	
	editmobile_top_back.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	});
}
	/**
	 * 校验手机号
	 * @param mobiles 手机号
	 * @return 是否为手机号
	 */
	public boolean checked(String mobiles) {
		// Requires exactly 11 digits: a leading 1, a second digit 3–9, then 9 more digits;
		// "13012345678" matches, "12012345678" and "1301234567" do not.
		Pattern p = Pattern.compile("^1[3-9][0-9]\\d{8}$"); 
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
}
