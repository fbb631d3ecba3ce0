package com.ixmeto.xixiaoqu.bean;

import com.ixmeto.xixiaoqu.entity.ZuzhiModel;

/**
 * A selectable tag (post tag, department tag or position tag). id, name and the hackTag
 * flag of the "add" placeholder come from ZuzhiModel.
 */
public class TagModel extends ZuzhiModel {

	private boolean selected;

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
