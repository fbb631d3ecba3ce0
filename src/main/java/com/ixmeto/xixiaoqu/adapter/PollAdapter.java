/*
 * Binds poll options to list rows, drawing each option as a text row with a progress bar or, when
 * it has an image path, as an image row with a thumbnail, vote count and percentage. votetype
 * picks the control: 0 gives a radio button whose clicks go through updateSingleCheckStatus so
 * that one option ends up marked, and any other value gives a checkbox that writes its state
 * straight into the option's ischecked. An option is drawn as checked when ischecked is set or its
 * ppid is in ppids, and a non-empty ppids locks the controls. Tapping a thumbnail opens
 * GalleryUrlActivity with every option, so setUserIcon and setUserName should be called before
 * rows can be tapped.
 */
package com.ixmeto.xixiaoqu.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.GalleryUrlActivity;
import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.bean.Poll;
import com.ixmeto.xixiaoqu.entity.GalleryImageEntity;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PollAdapter extends BaseAdapter {
	/**
	 * Options shown one per row; the constructor keeps the caller's list by reference, and the
	 * adapter reads and writes ischecked on those same Poll objects.
	 */
	List<Poll> listItems = new ArrayList<Poll>();
	/**
	 * 0 selects single choice with radio buttons; every other value selects multiple choice with
	 * checkboxes.
	 */
	int votetype;
	/**
	 * Ppids already recorded as voted; when non-empty, those options are drawn checked and every
	 * row's controls are locked.
	 */
	List<String> ppids = new ArrayList<String>();
	Context context;

	public PollAdapter(Context context, List<Poll> listItems, int votetype,
			List<String> ppids) {
		super();

		this.context = context;
		this.listItems = listItems;

		this.votetype = votetype;
		this.ppids = ppids;

	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an id follows the position, not the option, when
		// the list changes.
		return position;
	}

	/**
	 * Caches one row's views, looked up once per inflated layout and kept on the row as its tag;
	 * the layout holds both the text and the image variants, and getView hides the one not in use.
	 */
	public class ViewHolder {

		RelativeLayout imagePoll_layout;
		RelativeLayout textPoll_layout;
		RadioButton text_btn;
		ImageView imagePoll;
		TextView singleTextView;
		TextView checkBoxTextView;
		RadioButton image_optionName;
		TextView optionName;
		RelativeLayout rl_progress_layout;
		RelativeLayout poll_image_btn_Layout;
		TextView text_currentPrecent;
		TextView image_currentPrecent;
		ProgressBar text_progressBar;
		TextView voteNum;
		TextView image_currentNum;
		CheckBox text_cb_optionName;
		TextView tv_optionName;
		CheckBox image_cb_optionName;
		ImageView image;
		ProgressBar imageProcessBar;
		RelativeLayout singleImageLayout;
		RelativeLayout checkBoxImageLayout;
		TextView checkBoxImageNameDes;

	}

	/**
	 * Icon and nickname copied into every gallery entry when a thumbnail is tapped; they stay null
	 * until the setters are called.
	 */
	private String userIcon;
	private String userName;

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 加载布局文件
		final ViewHolder holder;
		// Inflate and look up views only for a fresh row; a recycled row brings its holder back
		// through getTag.
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.poll_adapter, null);
			holder = new ViewHolder();
			holder.textPoll_layout = (RelativeLayout) convertView
					.findViewById(R.id.textPoll_layout);
			holder.text_currentPrecent = (TextView) convertView
					.findViewById(R.id.text_currentPercent);
			holder.optionName = (TextView) convertView
					.findViewById(R.id.optionName);
			holder.poll_image_btn_Layout = (RelativeLayout) convertView
					.findViewById(R.id.poll_image);
			holder.imageProcessBar = (ProgressBar) convertView
					.findViewById(R.id.imageProcessbar);
			holder.text_cb_optionName = (CheckBox) convertView
					.findViewById(R.id.cb_optionName);
			holder.text_progressBar = (ProgressBar) convertView
					.findViewById(R.id.progressBar);
			holder.image = (ImageView) convertView
					.findViewById(R.id.iv_gridview);
			holder.imagePoll_layout = (RelativeLayout) convertView
					.findViewById(R.id.imagePoll_layout);
			holder.rl_progress_layout = (RelativeLayout) convertView
					.findViewById(R.id.rl_progress);
			holder.image_currentNum = (TextView) convertView
					.findViewById(R.id.currentNum);
			holder.image_currentPrecent = (TextView) convertView
					.findViewById(R.id.currentPercent);
			holder.tv_optionName = (TextView) convertView
					.findViewById(R.id.tv_optionName);
			holder.image_cb_optionName = (CheckBox) convertView
					.findViewById(R.id.cb_optionName_image);
			holder.singleImageLayout = (RelativeLayout) convertView
					.findViewById(R.id.singleImageLayout);
			holder.checkBoxImageLayout = (RelativeLayout) convertView
					.findViewById(R.id.checkBoxImageLayout);
			holder.checkBoxImageNameDes = (TextView) convertView
					.findViewById(R.id.checkBoxImageNameDes);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An empty image path marks a text option; path must be non-null, since isEmpty is called
		// on it.
		if (listItems.get(position).path.isEmpty()) {
			holder.imagePoll_layout.setVisibility(View.GONE);
			holder.textPoll_layout.setVisibility(View.VISIBLE);
			// The radio button is looked up on every bind instead of in the inflate branch, and
			// this final local is the one the click listener below changes.
			final RadioButton text_btn = (RadioButton) convertView
					.findViewById(R.id.image_btn);
			holder.text_btn = text_btn;
			holder.optionName.setText(listItems.get(position).getDescription());
			if (votetype == 0) {
				holder.text_btn.setVisibility(View.VISIBLE);
				holder.text_cb_optionName.setVisibility(View.GONE);
				// A click flips ischecked and swaps the drawable, then updateSingleCheckStatus
				// marks only this option's ppid and clears the rest, and notifyDataSetChanged
				// redraws every row so the other radio buttons lose their check.
				holder.text_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listItems.get(position).ischecked == true) {
							listItems.get(position).ischecked = false;
							text_btn
									.setButtonDrawable(R.drawable.bbs_toupiao_btn);
						} else {
							listItems.get(position).ischecked = true;
							text_btn
									.setButtonDrawable(R.drawable.bbs_toupiaoed_btn);
						}
						updateSingleCheckStatus(listItems.get(position));
						notifyDataSetChanged();
					}
				});

				// Checked state is rebuilt from the model on every bind, because a recycled view
				// may still show another option's state; an option in ppids counts as checked even
				// when ischecked is false.
				if (listItems.get(position).ischecked == true
						|| (!ppids.isEmpty() && ppids.contains(listItems.get(
								position).getPpid()))) {
					holder.text_btn.setChecked(true);
					holder.text_btn.setButtonDrawable(R.drawable.bbs_toupiaoed_btn);
				} else {
					holder.text_btn.setChecked(false);
					holder.text_btn.setButtonDrawable(R.drawable.bbs_toupiao_btn);
				}
			} else {
				holder.text_cb_optionName.setVisibility(View.VISIBLE);
				holder.text_btn.setVisibility(View.GONE);
				// Set before setChecked below, so that call fires this listener and not one left
				// from the row's previous position. ischecked therefore keeps the local pick or the
				// voted state on every bind.
				holder.text_cb_optionName
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								if (isChecked) {
									holder.text_cb_optionName
											.setButtonDrawable(R.drawable.bbs_toupiaoed_btn);
								} else {
									holder.text_cb_optionName
											.setButtonDrawable(R.drawable.bbs_toupiao_btn);
								}
								listItems.get(position).ischecked = isChecked;
							}
						});
				if (listItems.get(position).ischecked == true
						|| (!ppids.isEmpty()
						&& ppids.contains(listItems.get(position).getPpid()))) {
					holder.text_cb_optionName.setChecked(true);
					holder.text_cb_optionName
							.setButtonDrawable(R.drawable.bbs_toupiaoed_btn);
				} else {
					holder.text_cb_optionName.setChecked(false);
					holder.text_cb_optionName
							.setButtonDrawable(R.drawable.bbs_toupiao_btn);
				}
			}

			// The bar's maximum is the total of all options' votes, so each bar shows this
			// option's share: for votes 3, 1 and 0 the first row gets progress 3 of 4. With no
			// votes anywhere the maximum is 0.
			int sum = 0;
			for (int i = 0; i < listItems.size(); i++) {
				sum = sum + listItems.get(i).getVnum();
			}

			int jinDu = listItems.get(position).getVnum();
			holder.text_progressBar.setMax(sum);
			holder.text_progressBar.setProgress(jinDu);
			// The label comes from vpercent, not from sum, and the int cast truncates, so 66.7
			// shows as 66%.
			holder.text_currentPrecent.setText(String.valueOf((int) (listItems
					.get(position).getVpercent())) + "%");
			// Bar colours cycle by 1-based row number: positions 0, 1 and 2 use
			// shape_progressbar_mini, _mini_1 and _mini_2, and position 3 starts the cycle again.
			int rowNumber = position + 1;

			if (rowNumber % 3 == 1) {
				holder.text_progressBar.setProgressDrawable(context
						.getResources().getDrawable(
								R.drawable.shape_progressbar_mini));
			} else if (rowNumber % 3 == 2) {
				holder.text_progressBar.setProgressDrawable(context
						.getResources().getDrawable(
								R.drawable.shape_progressbar_mini_1));
			} else if (rowNumber % 3 == 0) {
				holder.text_progressBar.setProgressDrawable(context
						.getResources().getDrawable(
								R.drawable.shape_progressbar_mini_2));
			}
			// Both branches set all three controls, because a recycled view may arrive in the
			// opposite locked or unlocked state.
			if (!ppids.isEmpty()) {
				holder.text_progressBar.setClickable(false);
				holder.text_btn.setEnabled(false);
				holder.text_cb_optionName.setEnabled(false);
			} else {
				holder.text_progressBar.setClickable(true);
				holder.text_btn.setEnabled(true);
				holder.text_cb_optionName.setEnabled(true);
			}
		} else {
			// Image option: swap the visible layout and look up the vote badge and radio button
			// afresh for this bind.
			holder.imagePoll_layout.setVisibility(View.VISIBLE);
			holder.textPoll_layout.setVisibility(View.GONE);
			ImageView imagePoll = (ImageView) convertView
					.findViewById(R.id.polled);
			holder.imagePoll = imagePoll;
			final RadioButton image_radio = (RadioButton) convertView
					.findViewById(R.id.rb_gridview);
			holder.image_optionName = image_radio;
			// The row position rides on the thumbnail's tag so the click listener can read which
			// picture was tapped.
			holder.image.setTag(position);
			// The thumbnail URL is the fixed vote attachment folder plus the option's path; the
			// gallery gets the same folder as rootURL.
			XixiaoquUtils.displaySmallActivityImage(
					"http://test.campus.example/data/attachment/bbs/vote/"
					+ listItems.get(position).getPath(), holder.image);

			holder.image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent gallerIntent = new Intent(context,
							GalleryUrlActivity.class);

					int itemNum = (Integer) v.getTag();
					gallerIntent.putExtra("selectedItem", itemNum);
					gallerIntent.putExtra("rootURL",
							"http://test.campus.example/data/attachment/bbs/vote/");

					Bundle bundle = new Bundle();
					List<GalleryImageEntity> galleries = new ArrayList<GalleryImageEntity>();
					// Builds one entry per option in list order, text options included, so
					// selectedItem, the tapped position, indexes the matching entry; every entry
					// carries the same userIcon and userName.
					for (Poll galleryPoll : PollAdapter.this.listItems) {
						GalleryImageEntity ge = new GalleryImageEntity();
						ge.setPath(galleryPoll.getPath());
						ge.setTitle(galleryPoll.getDescription());
						ge.setUserIcon(userIcon);
						ge.setNickName(userName);
						galleries.add(ge);
					}

					// The list is an ArrayList, which is Serializable, so the cast holds.
					bundle.putSerializable("galleries", (Serializable) galleries);
					gallerIntent.putExtras(bundle);
					context.startActivity(gallerIntent);
				}

			});
			// Single choice for image options: the radio button and its layout are shown and the
			// checkbox layout hidden, with the description on both the radio label and
			// tv_optionName.
			if (votetype == 0) {
				image_radio.setVisibility(View.VISIBLE);
				holder.singleImageLayout.setVisibility(View.VISIBLE);
				holder.checkBoxImageLayout.setVisibility(View.GONE);
				holder.image_optionName
						.setText(listItems.get(position).getDescription());
				holder.tv_optionName
						.setText(listItems.get(position).getDescription());
				// Same toggle-then-mark flow as the text radio button, but no drawable is swapped;
				// the redraw from notifyDataSetChanged sets the checked state from the model.
				holder.image_optionName.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listItems.get(position).ischecked == true) {
							listItems.get(position).ischecked = false;
						} else {
							listItems.get(position).ischecked = true;
						}
						updateSingleCheckStatus(listItems.get(position));
						notifyDataSetChanged();
					}
				});

				if (listItems.get(position).ischecked == true
						|| (!ppids.isEmpty() && ppids.contains(listItems.get(
								position).getPpid()))) {
					holder.image_optionName.setChecked(true);
				} else {
					holder.image_optionName.setChecked(false);
				}
			} else {
				holder.checkBoxImageLayout.setVisibility(View.VISIBLE);
				image_radio.setVisibility(View.GONE);
				holder.singleImageLayout.setVisibility(View.GONE);
				holder.checkBoxImageNameDes.setText(listItems.get(position).description);
				// Set before setChecked, so the shown state is written into ischecked for this
				// position.
				holder.image_cb_optionName
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								listItems.get(position).ischecked = isChecked;
							}
						});
				if (listItems.get(position).ischecked == true
						|| (!ppids.isEmpty()
						&& ppids.contains(listItems.get(position).getPpid()))) {
					holder.image_cb_optionName.setChecked(true);
				} else {
					holder.image_cb_optionName.setChecked(false);
				}
			}
			// Same vote total as the text branch; image rows also show this option's raw vote
			// count next to the truncated percentage.
			int sum = 0;
			for (int i = 0; i < listItems.size(); i++) {
				sum = sum + listItems.get(i).getVnum();
			}
			int jinDu = listItems.get(position).getVnum();
			holder.imageProcessBar.setMax(sum);
			holder.imageProcessBar.setProgress(jinDu);
			holder.image_currentNum
					.setText(String.valueOf(listItems.get(position).vnum));
			holder.image_currentPrecent
					.setText(String.valueOf((int) (listItems.get(position)
							.getVpercent())) + "%");

			// Image controls are locked with setClickable instead of setEnabled, so they stop
			// responding to taps but keep their enabled look once ppids is non-empty.
			if (!ppids.isEmpty()) {
				holder.image_cb_optionName.setClickable(false);
				holder.image_optionName.setClickable(false);
			} else {
				holder.image_cb_optionName.setClickable(true);
				holder.image_optionName.setClickable(true);
			}

			// The badge behind the image uses the voted drawable only for options whose ppid is in
			// ppids.
			if (!ppids.isEmpty()
					&& ppids.contains(listItems.get(position).getPpid())) {
				holder.imagePoll
						.setBackground(convertView.getResources().getDrawable(
								R.drawable.yueyuebbs_tp_gooded));
			} else {
				holder.imagePoll.setBackground(convertView.getResources()
						.getDrawable(R.drawable.yueyuebbs_tp_good));
			}
		}
		return convertView;
	}

	/**
	 * Marks every option whose ppid equals the given one and clears all others, whatever ischecked
	 * the caller just set, so options sharing a ppid are all marked. equals is called on each
	 * option's ppid, so those must be non-null.
	 */
	private void updateSingleCheckStatus(Poll checkedPoll) {
		for (Poll poll : listItems) {
			if (poll.getPpid().equals(checkedPoll.getPpid())) {
				poll.ischecked = true;
			} else {
				poll.ischecked = false;
			}
		}
	}

}
