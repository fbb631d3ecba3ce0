/*
 * Drop-down menu with three entries. A login-gated tap on either of the first two entries turns
 * that entry green, opens the matching activity and closes the menu, and the second entry also
 * passes the stored uid. The third entry has no case of its own. After the switch, the
 * DialogListener is called for every tap, whatever the branch did.
 */
package com.ixmeto.xixiaoqu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.FoundShetuanActivity;
import com.ixmeto.xixiaoqu.MyShetuanActivity;
import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

public class Shetuan_dialog extends Dialog implements View.OnClickListener{
	/**
	 * Set through setUid before a tap on drop_myshetuan, and sent as the "uid" extra; it is null
	 * if never set.
	 */
	private String uid;
    private DialogListener listener;
    private Context context;
    private LinearLayout drop_found_shetuan;
    private LinearLayout drop_myshetuan;
    private LinearLayout drop_search_shetuan;
	private TextView found_shetuan;
	private ImageView found_shetuan_iv;
	private TextView myshetuan;
	private ImageView myshetuan_iv;
	private Resources resources;
	public Shetuan_dialog(Context context) {
		super(context);
		this.context=context;
	}
	public Shetuan_dialog(Context context, int theme,DialogListener listener) {
		super(context, theme);
		this.context=context;
		this.listener=listener;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shetuan_dialog);
		// Kept for the color and drawable lookups that onClick makes once onCreate has run.
		resources = context.getResources();
		drop_found_shetuan=(LinearLayout)findViewById(R.id.drop_found_shetuan);
		found_shetuan_iv=(ImageView)findViewById(R.id.found_shetuan_iv);
		found_shetuan=(TextView) findViewById(R.id.found_shetuan);
		drop_found_shetuan.setOnClickListener(this);

		drop_myshetuan=(LinearLayout)findViewById(R.id.drop_myshetuan);
		myshetuan_iv=(ImageView)findViewById(R.id.myshetuan_iv);
		myshetuan=(TextView)findViewById(R.id.myshetuan);
		drop_myshetuan.setOnClickListener(this);
		drop_search_shetuan = (LinearLayout) findViewById(R.id.drop_search_shetuan);
		drop_search_shetuan.setOnClickListener(this);
		
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drop_found_shetuan:
			if (XixiaoquUtils.checkLogin(v.getContext())) {
				found_shetuan_iv.setImageDrawable(v.getResources().getDrawable(R.drawable.found_shetuan_after));
				found_shetuan.setTextColor(resources.getColor(R.color.green1));
				
				Intent intent=new Intent(v.getContext(),FoundShetuanActivity.class);
				v.getContext().startActivity(intent);
				dismiss();
		}
			
			break;
		case R.id.drop_myshetuan:
			 // The break sits inside the if, so when the login check fails, control falls into
			 // default, which only breaks; both paths end at the listener call below.
			 if (XixiaoquUtils.checkLogin(v.getContext())) {
				myshetuan_iv.setImageDrawable(resources.getDrawable(R.drawable.my_shetuan_after));
				myshetuan.setTextColor(resources.getColor(R.color.green1));
				Intent intent_myshetuan = new Intent();
				intent_myshetuan.putExtra("uid", uid);
				intent_myshetuan.setClass(v.getContext(), MyShetuanActivity.class);
				v.getContext().startActivity(intent_myshetuan);
				dismiss();
				break;
			}
		default:
			break;
		}
		// Runs for every click, including after dismiss() in the branches above and for
		// drop_search_shetuan, which reaches only this call.
		listener.onClick(v);
	}
	
	public interface DialogListener {
        void onClick(View v);
    }
}
