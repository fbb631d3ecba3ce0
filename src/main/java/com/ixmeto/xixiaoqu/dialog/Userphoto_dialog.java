/*
 * Shows two photo-source choices, paizhao and image_book, and forwards every tap unchanged to the
 * DialogListener from the three-argument constructor. The dialog does not close itself, so the
 * listener decides from the view's id what to do, dismissal included.
 */
package com.ixmeto.xixiaoqu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixmeto.xixiaoqu.R;

public class Userphoto_dialog extends Dialog implements View.OnClickListener {
	/**
	 * Public, and assigned only in onCreate, so it is null until the dialog is first shown.
	 */
	public RelativeLayout paizhao;
	public RelativeLayout image_book;
	Context context;

	private DialogListener listener;

	public Userphoto_dialog(Context context) {
		super(context);
		this.context = context;
	}

	public Userphoto_dialog(Context context, int theme,
			DialogListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userphoto_dialog);
		paizhao = (RelativeLayout)findViewById(R.id.paizhao) ;
		image_book = (RelativeLayout) findViewById(R.id.image_book);
		paizhao.setOnClickListener(this);
		image_book.setOnClickListener(this);
	}

	public interface DialogListener {
		public void onClick(View v);
	}

	@Override
	public void onClick(View v) {
		listener.onClick(v);
	}

}
