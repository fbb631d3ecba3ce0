/*
 * The dialog has one edit field and one button. The click stores the typed text, then hands the
 * view to the listener, which reads it with getsearch. The dialog never closes itself, so the
 * listener must dismiss it.
 */
package com.ixmeto.xixiaoqu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixmeto.xixiaoqu.R;

/**
 * Group search box. On a click the text is stored, then the listener is called.
 */
public class Search_dialog extends Dialog implements View.OnClickListener {
	private DialogListener listener;
	private EditText search_edit;
	/**
	 * Null until the button is first clicked.
	 */
	String search;

	public Search_dialog(Context context, int theme, DialogListener listener) {
		super(context, theme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_search);
		search_edit = (EditText) findViewById(R.id.search_edit);
		Button search_button = (Button) findViewById(R.id.search);
		search_button.setOnClickListener(this);
	}

	public interface DialogListener {
		void onClick(View v);
	}

	@Override
	public void onClick(View v) {
		// Stored before the listener call, so getsearch inside the callback sees this click's
		// text.
		search = search_edit.getText().toString();
		listener.onClick(v);
	}

	/**
	 * Returns an empty string when nothing was typed, and null if the button was never clicked.
	 */
	public String getsearch() {
		return search;
	}
}
