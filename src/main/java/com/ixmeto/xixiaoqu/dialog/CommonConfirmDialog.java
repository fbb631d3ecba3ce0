/*
 * Loads the shared choose layout with a fixed delete prompt and handles its own button clicks.
 * Confirm goes to the listener, and cancel closes the dialog directly. Callers only supply a
 * ConfirmListener and never have to tell the two buttons apart.
 */
package com.ixmeto.xixiaoqu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.R;

/**
 * Asks to confirm a deletion. Confirm calls the listener, which dismisses; cancel dismisses.
 */
public class CommonConfirmDialog extends Dialog implements View.OnClickListener {
	private ConfirmListener listener;

	public CommonConfirmDialog(Context context, int theme, ConfirmListener listener) {
		super(context, theme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the same layout as CommonChooseDialog, so that layout must keep the ids
		// choose_message, cannel_exit and sure_exit.
		setContentView(R.layout.dialog_common_choose);
		((TextView) findViewById(R.id.choose_message)).setText("确定删除吗？");
		Button cannel_exit = (Button) findViewById(R.id.cannel_exit);
		cannel_exit.setOnClickListener(this);
		Button sure_exit = (Button) findViewById(R.id.sure_exit);
		sure_exit.setOnClickListener(this);
	}

	public interface ConfirmListener {
		void confirm();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The dialog stays open after confirm unless the listener calls dismiss.
		case R.id.sure_exit:
			listener.confirm();
			break;
		case R.id.cannel_exit:
			dismiss();
			break;
		// onCreate registers only the two buttons, so no other id reaches this method.
		default:
			break;
		}
	}
}
