package com.ixmeto.xixiaoqu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixmeto.xixiaoqu.R;

/**
 * Name field for a new department. On a click the text is stored, then the listener is called.
 */
public class Add_Bumen_dialog extends Dialog implements View.OnClickListener {
	private DialogListener listener;
	private EditText bumen_edit;
	String bumen;

	public Add_Bumen_dialog(Context context, int theme, DialogListener listener) {
		super(context, theme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_add_bumen);
		bumen_edit = (EditText) findViewById(R.id.bumen_edit);
		Button add = (Button) findViewById(R.id.jiagou_add_button);
		add.setOnClickListener(this);
	}

	public interface DialogListener {
		void onClick(View v);
	}

	@Override
	public void onClick(View v) {
		bumen = bumen_edit.getText().toString();
		listener.onClick(v);
	}

	public String getbumen() {
		return bumen;
	}
}
