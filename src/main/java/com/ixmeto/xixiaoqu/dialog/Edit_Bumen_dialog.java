/*
 * The dialog reads its starting text from the static ShetuanBasicInstallActivity.bumen_before.
 * That field must be set before the dialog is first shown. Both buttons go through the same
 * onClick. It captures the edited text first, so the listener can read it with getbumen and pick
 * delete or confirm by view id.
 */
package com.ixmeto.xixiaoqu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.ShetuanBasicInstallActivity;

/**
 * Renames or deletes a department. The field starts with the department's current name; on a
 * click the text is stored, then the listener is called.
 */
public class Edit_Bumen_dialog extends Dialog implements View.OnClickListener {
	private DialogListener listener;
	private EditText bumen_edit;
	/**
	 * Null until the first click, then refreshed on every click with the field's current text.
	 */
	String bumen;

	public Edit_Bumen_dialog(Context context, int theme, DialogListener listener) {
		super(context, theme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_edit_bumen);
		bumen_edit = (EditText) findViewById(R.id.bumen_edit);
		// This runs in onCreate, which a Dialog runs only on its first show. A reused instance
		// keeps its earlier text rather than rereading bumen_before.
		bumen_edit.setText(ShetuanBasicInstallActivity.bumen_before);
		Button delete = (Button) findViewById(R.id.jiagou_delete_button);
		delete.setOnClickListener(this);
		Button sure = (Button) findViewById(R.id.jiagou_sure_button);
		sure.setOnClickListener(this);
	}

	public interface DialogListener {
		void onClick(View v);
	}

	@Override
	public void onClick(View v) {
		// The text is read before the listener runs, so getbumen inside the callback returns what
		// is typed now, for delete as well as confirm.
		bumen = bumen_edit.getText().toString();
		listener.onClick(v);
	}

	/**
	 * Returns null before any click. After a click it may be an empty string if the field was
	 * cleared.
	 */
	public String getbumen() {
		return bumen;
	}
}
