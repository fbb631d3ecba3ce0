package com.ixmeto.xixiaoqu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.R;

/**
 * Yes/no dialog showing the given message. Both buttons go to the listener, which tells them
 * apart by id (sure_exit, cannel_exit) and dismisses the dialog itself.
 */
public class CommonChooseDialog extends Dialog implements View.OnClickListener {
	private ChooseListener listener;
	private String message;

	public CommonChooseDialog(Context context, int theme, ChooseListener listener, String message) {
		super(context, theme);
		this.listener = listener;
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_common_choose);
		((TextView) findViewById(R.id.choose_message)).setText(message);
		Button cannel_exit = (Button) findViewById(R.id.cannel_exit);
		cannel_exit.setOnClickListener(this);
		Button sure_exit = (Button) findViewById(R.id.sure_exit);
		sure_exit.setOnClickListener(this);
	}

	public interface ChooseListener {
		void onClick(View v);
	}

	@Override
	public void onClick(View v) {
		listener.onClick(v);
	}
}
