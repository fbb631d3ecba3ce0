package com.ixmeto.xixiaoqu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixmeto.xixiaoqu.R;

/**
 * Tells the user the application to join the group has been sent. The close button goes to the
 * listener.
 */
public class EnrollShetuanSuccess_dialog extends Dialog implements View.OnClickListener {
	private DialogListener listener;

	public EnrollShetuanSuccess_dialog(Context context, int theme, DialogListener listener) {
		super(context, theme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_enroll_success);
		Button close = (Button) findViewById(R.id.join_shetuan_close_button);
		close.setOnClickListener(this);
	}

	public interface DialogListener {
		void onClick(View v);
	}

	@Override
	public void onClick(View v) {
		listener.onClick(v);
	}
}
