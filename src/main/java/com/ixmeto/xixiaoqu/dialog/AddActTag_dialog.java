package com.ixmeto.xixiaoqu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixmeto.xixiaoqu.R;

/**
 * Name field for a new activity tag. On a click the text is stored, then the listener is called.
 */
public class AddActTag_dialog extends Dialog implements View.OnClickListener {
	private DialogListener listener;
	private EditText tag_edit;
	String tagname;

	public AddActTag_dialog(Context context, int theme, DialogListener listener) {
		super(context, theme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_add_act_tag);
		tag_edit = (EditText) findViewById(R.id.tag_edit);
		Button add = (Button) findViewById(R.id.tag_add_button);
		add.setOnClickListener(this);
	}

	public interface DialogListener {
		void onClick(View v);
	}

	@Override
	public void onClick(View v) {
		tagname = tag_edit.getText().toString();
		listener.onClick(v);
	}

	public String gettagname() {
		return tagname;
	}
}
