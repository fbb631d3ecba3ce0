package com.ixmeto.xixiaoqu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixmeto.xixiaoqu.R;

/**
 * Tells the user there is no organisation to create an activity for. The button goes to the
 * listener.
 */
public class Check_Zuzhi_dialog extends Dialog implements View.OnClickListener {
	private DialogListener listener;

	public Check_Zuzhi_dialog(Context context, int theme, DialogListener listener) {
		super(context, theme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_check_zuzhi);
		Button sure_button = (Button) findViewById(R.id.sure_button);
		sure_button.setOnClickListener(this);
	}

	public interface DialogListener {
		void onClick(View v);
	}

	@Override
	public void onClick(View v) {
		listener.onClick(v);
	}
}
