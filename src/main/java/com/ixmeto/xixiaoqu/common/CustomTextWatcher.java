package com.ixmeto.xixiaoqu.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.ixmeto.xixiaoqu.bean.VoteOptionModel;

/**
 * Copies a vote option's text into the VoteOptionModel that is the EditText's tag at the time of the
 * change, so a recycled row always writes to its current option.
 */
public class CustomTextWatcher implements TextWatcher {

	private EditText editText;

	public CustomTextWatcher(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		VoteOptionModel model = (VoteOptionModel) editText.getTag();
		model.setVoteDes(s.toString());
	}
}
