/*
 * Dialog for joining an event that prefills the real name, mobile and QQ boxes from the static
 * enroll_Result JSON held by ActivityDetailActivity. A click on the join button or the root layout
 * copies the three boxes into strings and forwards the clicked view to the DialogListener. The
 * listener can then read those strings through the getters.
 */
package com.ixmeto.xixiaoqu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixmeto.xixiaoqu.ActivityDetailActivity;
import com.ixmeto.xixiaoqu.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Join_huodong_dialog extends Dialog implements View.OnClickListener  {

	public Join_huodong_dialog(Context context) {
		super(context);
	}

	Button join_button;
    private EditText name_edit,phone_edit,qq_edit;
    LinearLayout huodong_dialog;
    String name,phone,qq;
    String enrollname,enrollphone,enrollqq,enroll_Result;
    Context context;
    private DialogListener listener;   
    public Join_huodong_dialog(Context context, int theme,DialogListener listener) {
		super(context, theme); 
		this.context=context;
		this.listener=listener;
	}
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_huodong_dialog);
		try {
			// A parse failure or missing key is only logged, and any field not yet read stays
			// null, so its box starts empty.
			JSONObject jsonObject=new JSONObject(ActivityDetailActivity.enroll_Result);
			enrollname=jsonObject.getString("realname");
			enrollphone=jsonObject.getString("mobile");
			enrollqq=jsonObject.getString("qq");		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//获取组件引用
		name_edit=(EditText) findViewById(R.id.name_edit);
		phone_edit=(EditText) findViewById(R.id.phone_edit);
		qq_edit=(EditText) findViewById(R.id.qq_edit);
		join_button=(Button) findViewById(R.id.join_button);
		huodong_dialog=(LinearLayout) findViewById(R.id.huodong_dialog);
		//初始编辑框
		name_edit.setText(enrollname);
		phone_edit.setText(enrollphone);
		qq_edit.setText(enrollqq);		
		//添加监听器
		join_button.setOnClickListener(this);
		huodong_dialog.setOnClickListener(this);
	}
	
    /**
     * Callback that receives the clicked view, so one listener can serve both the join button and
     * the background layout.
     */
    public interface DialogListener{
    	public void onClick(View view);
    }
	@Override
	public void onClick(View v) {
		//获取输入框的内容
  	  name=name_edit.getText().toString();
  	  phone=phone_edit.getText().toString();
  	  qq=qq_edit.getText().toString();
        if (listener != null) {
            listener.onClick(v);
        }
	}
	//返回输入框中的内容
	public String getname(){
		return name;
	}
	public String getphone(){
		return phone;
	}
	public String getqq(){
		return qq;
	}
}
