package com.ixmeto.xixiaoqu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

/**
 * 编辑昵称
 */
public class EditNameActivity extends BaseActivity {
FrameLayout editname_ok,editname_top_back;
EditText editname;
String edit_name;
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_edit_name);
	editname_ok=(FrameLayout) findViewById(R.id.editname_ok);
	editname_top_back=(FrameLayout) findViewById(R.id.editname_top_back);
	editname=(EditText) findViewById(R.id.editname);
	String name=getIntent().getStringExtra("name");
	editname.setText(name);
	//确定编辑昵称
	editname_ok.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			edit_name=editname.getText().toString();
			if (edit_name.equals("")) {
				Toast.makeText(getApplicationContext(), "请输入昵称!", 500).show();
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
}
