/*
 * Binds a list of BBSModel forum posts to reusable list rows, filling each row with the author,
 * tag, text, images, likes and any poll. getView inflates bbs_item only when no recycled view is
 * offered and caches the row's children in a ViewHolder kept as the view tag. It then rebinds
 * every field and listener for the post at that position. Liking and voting first read the "uid"
 * preference; when it is missing or empty they show a login prompt leading to LoginMainActivity.
 * Otherwise they change the BBSModel in place, redraw the row and hand off to the like callback or
 * to AddVoteListener. The comment, like, delete and share callbacks come through setters, and the
 * vote callback comes through the constructor.
 */
package com.ixmeto.xixiaoqu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.GalleryUrlActivity;
import com.ixmeto.xixiaoqu.LoginMainActivity;
import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.SupportMemberListActivity;
import com.ixmeto.xixiaoqu.UserCenter;
import com.ixmeto.xixiaoqu.XixiaoquApp;
import com.ixmeto.xixiaoqu.XixiaoquDataHolder;
import com.ixmeto.xixiaoqu.bean.BBSModel;
import com.ixmeto.xixiaoqu.bean.Poll;
import com.ixmeto.xixiaoqu.coolbeetle.wedget.MyGridView;
import com.ixmeto.xixiaoqu.dialog.CommonChooseDialog;
import com.ixmeto.xixiaoqu.entity.GalleryImageEntity;
import com.ixmeto.xixiaoqu.entity.Member;
import com.ixmeto.xixiaoqu.listener.XixiaoquItemContentClickListener;
import com.ixmeto.xixiaoqu.utils.DateUtils;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;
import com.ixmeto.xixiaoqu.view.MyListView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class BBSAdapter extends BaseAdapter {
	/**
	 * The caller's list is kept by reference, and rows change its BBSModel items in place, so
	 * likes and votes recorded here are still there when a row is bound again.
	 */
	private List<BBSModel> list = null;
	private Context context;
	/**
	 * Each of these callbacks receives the clicked view and the row position.
	 */
	private XixiaoquItemContentClickListener commentClickListener;
	private XixiaoquItemContentClickListener supportClcikListener;
	private XixiaoquItemContentClickListener deleteClickListener;
	private ShareListener shareListener;
	private AddVoteListener addVoteListener;
	/**
	 * Built once and shared by every row's like and vote buttons: cancel only dismisses it, while
	 * confirm dismisses it and opens the login screen.
	 */
	private CommonChooseDialog confirmChooseDialog;
	/**
	 * Holds the tag background most recently recoloured; it is overwritten on every bind.
	 */
	GradientDrawable shapeDrawable;
	/**
	 * Read once at construction and used as the icon of the Member added when the current user
	 * likes a post.
	 */
	private String iconPath;
	/**
	 * Read once at construction and used only to decide whether the delete icon shows. The like
	 * and vote handlers read the preference again at click time, so they see a login made after
	 * this adapter was created.
	 */
	private String uid;

	public BBSAdapter(Context context, List<BBSModel> list,AddVoteListener addVoteListener) {
		this.context = context;
		this.list = list;
		this.addVoteListener = addVoteListener;
		this.iconPath = SharedPreferencesTools.getInstance(context).getValue(
				"iconpath");
		this.uid = SharedPreferencesTools.getInstance(context).getValue("uid");
		confirmChooseDialog = new CommonChooseDialog(context,
				R.style.MyDialogStyle, new CommonChooseDialog.ChooseListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.cannel_exit:
							confirmChooseDialog.dismiss();
							break;
						case R.id.sure_exit:
							confirmChooseDialog.dismiss();
							Intent intent = new Intent(context,
									LoginMainActivity.class);
							context.startActivity(intent);
							break;
						}
					}
				}, "你还未登陆，去登陆页面?");
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final BBSModel bbsModel = list.get(position);
		final ViewHolder holder;
		// Recycled rows keep whatever state an earlier post left on them, so every visibility,
		// text and listener below is set again on each call.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.bbs_item, null);
			holder.gallery = (MyGridView) convertView
					.findViewById(R.id.gallery_grid);
			holder.supporters = (MyGridView) convertView
					.findViewById(R.id.grid_view_member_zan);
			holder.singleImage = (ImageView) convertView
					.findViewById(R.id.single_image);
			holder.tagName = (TextView) convertView.findViewById(R.id.tagName);
			holder.authorIcon = (ImageView) convertView
					.findViewById(R.id.author_icon);
			holder.dateView = (TextView) convertView
					.findViewById(R.id.add_time);
			holder.deleteIcon = (ImageView) convertView
					.findViewById(R.id.showDelete);
			holder.topView = (TextView) convertView.findViewById(R.id.isTop);
			holder.supportNumView = (TextView) convertView
					.findViewById(R.id.support_num);
			holder.authorSname = (TextView) convertView
					.findViewById(R.id.author_sname);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.bbs_des);
			holder.supportIcon = (ImageView) convertView
					.findViewById(R.id.support_icon);
			holder.commentIcon = (ImageView) convertView
					.findViewById(R.id.comment_icon);
			holder.supportLayout = (RelativeLayout) convertView
					.findViewById(R.id.supportLayout);
			holder.shareIcon = (ImageView) convertView
					.findViewById(R.id.showShare);
			// Attached once per inflated row, not once per post, and it passes neither the post
			// nor the position. The shareListener field is read only at tap time.
			holder.shareIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					shareListener.showShare();
				}
			});
			holder.voteLayout = (LinearLayout) convertView
					.findViewById(R.id.votelayout);
			holder.pollLayout = (RelativeLayout) convertView
					.findViewById(R.id.polllayout);
			holder.fontPollView = (MyListView) convertView
					.findViewById(R.id.mylistview);
			holder.imagePollGrid = (MyGridView) convertView
					.findViewById(R.id.my_gridView);
			holder.pollTitle = (TextView) convertView
					.findViewById(R.id.poll_title);
			holder.pollButton = (Button) convertView
					.findViewById(R.id.poll_btn);
			holder.voteNum = (TextView)convertView.findViewById(R.id.voteNum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A fresh adapter is built on each bind over the post's live supporters list, so a like
		// that appends to that list appears after notifyDataSetChanged.
		final BBSSupportAdapter supportAdapter = new BBSSupportAdapter(context,
				bbsModel.getSupporters());
		holder.supporters.setAdapter(supportAdapter);
		// A transparent selector drops the pressed highlight on supporter cells.
		holder.supporters.setSelector(new ColorDrawable(0));
		holder.supporters.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(context, UserCenter.class);
				// Here position is the index of the tapped grid cell, which shadows the row
				// position.
				Member member = bbsModel.getSupporters().get(position);
				intent.putExtra("uid", member.getUid());
				context.startActivity(intent);
			}
		});
		// The supporter strip stays hidden until at least one person has liked the post.
		if (bbsModel.getSupporters().isEmpty()) {
			holder.supportLayout.setVisibility(View.GONE);
		} else {
			holder.supportLayout.setVisibility(View.VISIBLE);
		}
		holder.authorIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserCenter.class);
				intent.putExtra("uid", bbsModel.getAuthor());
				context.startActivity(intent);
			}
		});
		// Looked up on every bind rather than cached when the row is inflated.
		holder.authorNameView = (TextView) convertView
				.findViewById(R.id.author_name);
		holder.authorNameView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserCenter.class);
				intent.putExtra("uid", bbsModel.getAuthor());
				context.startActivity(intent);
			}
		});
		// The avatar URL is a fixed avatar path with getAuthorIcon appended.
		XixiaoquUtils.displayUserImage(
				"http://test.campus-bbs.example/uc_server/data/avatar/000/00/00/"
						+ bbsModel.getAuthorIcon(), holder.authorIcon);
		holder.tagName.setText(bbsModel.getTagName());
		// mutate gives this row's background its own state, so recolouring this tag does not
		// recolour other rows that share the drawable. getTagColor must be a string
		// Color.parseColor accepts, such as "#RRGGBB".
		shapeDrawable = (GradientDrawable) holder.tagName.getBackground().mutate();
		shapeDrawable.setColor(Color.parseColor(bbsModel.getTagColor()));
		holder.tagName.setBackground(shapeDrawable);
		// An isTop value of 1 shows the pinned marker; any other value hides it.
		if (bbsModel.getIsTop() == 1) {
			holder.topView.setVisibility(View.VISIBLE);
		} else {
			holder.topView.setVisibility(View.GONE);
		}
		holder.authorNameView.setText(bbsModel.getAuthorName());
		// When the author is in the app's contact list and markUserList holds a non-empty remark
		// for them, the remark replaces the name set just above.
		if (XixiaoquApp.getInstance().getContactList()
				.containsKey(bbsModel.getAuthor())) {
			Map<String, String> markUserList = XixiaoquDataHolder.markUserList;
			if (markUserList.get(bbsModel.getAuthor()) != null
					&& !markUserList.get(bbsModel.getAuthor()).isEmpty()) {
				holder.authorNameView.setText(markUserList.get(bbsModel
						.getAuthor()));
			}
		}
		holder.contentView.setText(bbsModel.getContent());
		holder.authorSname.setText(bbsModel.getAuthorSname());
		// The like count label appears only from 7 likes up: a post with 6 likes hides it, and one
		// with 7 shows "7".
		if (bbsModel.getSupportNum() >= 7) {
			holder.supportNumView.setVisibility(View.VISIBLE);
		} else {
			holder.supportNumView.setVisibility(View.GONE);
		}
		holder.supportNumView.setText(String.valueOf(bbsModel.getSupportNum()));
		// A non-empty supportUid means the current user has already liked the post, which selects
		// the filled thumb icon.
		if (bbsModel.getSupportUid() == null
				|| bbsModel.getSupportUid().isEmpty()) {
			holder.supportIcon
					.setImageResource(R.drawable.yue_blackthumbsup_btn_normal);
		} else {
			holder.supportIcon
					.setImageResource(R.drawable.yue_blackthumbsup_btn_selected);
		}
		holder.supportNumView.setTag(supportAdapter);
		// The click handler reads the model back from the icon's default tag. The count view and
		// the supporter strip are also stored under keyed tags on the same view.
		holder.supportIcon.setTag(bbsModel);
		holder.supportIcon.setTag(R.id.support_num, holder.supportNumView);
		holder.supportIcon
				.setTag(R.id.supportLayout, holder.supportLayout);
		holder.supportIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String uid = SharedPreferencesTools.getInstance(context)
						.getValue("uid");
				if (uid == null || uid.isEmpty()) {
					XixiaoquUtils.displayDialog(confirmChooseDialog);
				} else {
					// Blocks repeat taps on this icon. Binding the row again calls
					// setOnClickListener, which in Android makes the view clickable again.
					v.setClickable(false);
					BBSModel model = (BBSModel) v.getTag();
					// Only a post the user has not liked is changed. The handler records the uid,
					// adds one to the count, and appends a Member built from the stored nickname
					// and the iconPath cached at construction, which fills the supporter strip.
					if (model.getSupportUid() == null
							|| model.getSupportUid().isEmpty()) {
						model.setSupportUid(uid);
						model.setSupportNum(model.getSupportNum() + 1);
						holder.supportNumView.setText(String.valueOf(model
								.getSupportNum()));
						holder.supportIcon
								.setImageResource(R.drawable.yue_blackthumbsup_btn_selected);
						Member member = new Member();
						member.setUid(uid);
						member.setNickName(SharedPreferencesTools.getInstance(
								context).getValue("nickname"));
						member.setIconPath(iconPath);
						model.getSupporters().add(member);
						holder.supportLayout.setVisibility(View.VISIBLE);
						if (bbsModel.getSupportNum() >= 7) {
							holder.supportNumView.setVisibility(View.VISIBLE);
						} else {
							holder.supportNumView.setVisibility(View.GONE);
						}
						// The host is told only after the local state and icon are updated, and it
						// receives the icon view and the row position.
						supportClcikListener.contentClick(v, position);
						supportAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		// Shown only when the author equals the uid cached at construction; getAuthor must not be
		// null, since equals is called on it.
		if (bbsModel.getAuthor().equals(uid)) {
			holder.deleteIcon.setVisibility(View.VISIBLE);
		} else {
			holder.deleteIcon.setVisibility(View.GONE);
		}
		holder.deleteIcon.setTag(bbsModel);
		holder.deleteIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BBSModel model = (BBSModel) v.getTag();
				// The host receives the delete icon and the row position and decides what deleting
				// means.
				deleteClickListener.contentClick(v, position);
			}
		});
		// A new poll adapter is built on each bind over the post's polls, its vote type and its
		// ppids list, which records the options this user has voted for.
		final PollAdapter pollAdapter = new PollAdapter(context,bbsModel.getPolls(),bbsModel.getVoteType(),bbsModel.getPpids());
		pollAdapter.setUserIcon(bbsModel.getAuthorIcon());
		pollAdapter.setUserName(bbsModel.getAuthorName());
		// A post without polls hides the whole vote section, and the poll widgets are left as they
		// were.
		if(bbsModel.getPolls().isEmpty()) {
			holder.voteLayout.setVisibility(View.GONE);
		} else {
			//先计算投票
			XixiaoquUtils.calPollValues(bbsModel);
			// The label is the voter count followed by a phrase saying that many students took
			// part in the vote.
			holder.voteNum.setText(new StringBuilder()
			.append(bbsModel.getVoteNum()).append("位同学参与投票").toString());
			holder.voteLayout.setVisibility(View.VISIBLE);
			holder.pollTitle.setText(bbsModel.getTitle());
			// An optionType of 0 shows options as a text list; any other value shows them as an
			// image grid. Both views share the same adapter.
			if(bbsModel.getOptionType() == 0) {
				holder.fontPollView.setVisibility(View.VISIBLE);
				holder.imagePollGrid.setVisibility(View.GONE);
				holder.fontPollView.setAdapter(pollAdapter);
			} else {
				holder.imagePollGrid.setVisibility(View.VISIBLE);
				holder.fontPollView.setVisibility(View.GONE);
				holder.imagePollGrid.setAdapter(pollAdapter);
			}
			holder.imagePollGrid.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				}
			});
			holder.pollButton.setTag(pollAdapter);
			// A non-empty ppids list means the user has already voted: the button is disabled and
			// labelled "已投票" (voted), and no listener is added.
			if(!bbsModel.getPpids().isEmpty()) {
				holder.pollButton.setClickable(false);
				holder.pollButton.setText("已投票");
				holder.pollButton.setBackgroundResource(R.drawable.poll_button_style_selected);
			} else {
				holder.pollButton.setBackgroundResource(R.drawable.poll_button_style);
				holder.pollButton.setText("投票");
				// Setting a listener also makes the button clickable again after a recycled row
				// disabled it.
				holder.pollButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String uid = SharedPreferencesTools.getInstance(context)
								.getValue("uid");
						if(uid == null || uid.isEmpty()) {
							XixiaoquUtils.displayDialog(confirmChooseDialog);
						} else {
							// Each checked poll appends its ppid and a comma, gains one vote and
							// has its ppid recorded on the model. allVnum adds up every poll's
							// count after these increments. For example, polls at 3 and 1 votes
							// with the first one checked give "p1," and an allVnum of 5.
							StringBuffer ppidBuffer = new StringBuffer();
							int allVnum = 0;
							List<Poll> polls = bbsModel.getPolls();
							for(Poll poll:polls) {
								if(poll.ischecked) {
									ppidBuffer.append(poll.getPpid()).append(",");
									poll.setVnum(poll.getVnum()+1);
									bbsModel.getPpids().add(poll.getPpid());
								} 
								allVnum += poll.getVnum();
							}
							// When no option is checked, tapping the button does nothing at all.
							if(ppidBuffer.toString().isEmpty()) {
								
							} else {
								// Removes the trailing comma, so "12,15," becomes "12,15", before
								// sending it with the post's pid.
								ppidBuffer.deleteCharAt(ppidBuffer.length() - 1);
								holder.pollButton.setClickable(false);
								addVoteListener.addVote(ppidBuffer.toString(), bbsModel.getPid());
								for(Poll poll:polls) {
									BigDecimal pollVnum = new BigDecimal(poll.getVnum());
									// Each share is the poll's votes divided by allVnum, truncated
									// to two places: 4 of 5 gives 0.80, and 1 of 3 gives 0.33
									// under ROUND_DOWN.
									BigDecimal percent = pollVnum.divide(new BigDecimal(allVnum),2,BigDecimal.ROUND_DOWN);
									poll.setVpercent(percent.doubleValue());
								}
								// calPollValues runs again after the new shares are set, so
								// getVoteNum reflects this vote before the label is redrawn.
								XixiaoquUtils.calPollValues(bbsModel);
								holder.voteNum.setText(new StringBuilder()
								.append(bbsModel.getVoteNum()).append("位同学参与投票").toString());
								// Redraws the options with their new counts and shares, and the
								// button then shows the voted style.
								pollAdapter.notifyDataSetChanged();
								holder.pollButton.setBackgroundResource(R.drawable.poll_button_style_selected);
								holder.pollButton.setText("已投票");
							}
						}
					}
				});
			}
		}
		// Opens the supporter list, passing the supporters as a Serializable extra. The cast needs
		// the list's actual class to be Serializable, as ArrayList is.
		holder.supportNumView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						SupportMemberListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("supportUsers",
						(Serializable) bbsModel.getSupporters());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		holder.commentIcon.setTag(bbsModel);
		holder.commentIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BBSModel commentModel = (BBSModel) v.getTag();
				// The host receives the comment icon and the row position.
				commentClickListener.contentClick(v, position);
			}
		});
		// Exactly one image uses the single ImageView, more than one uses the grid, and none hides
		// both.
		if (bbsModel.getGalleries().size() == 1) {
			holder.gallery.setVisibility(View.GONE);
			holder.singleImage.setVisibility(View.VISIBLE);
			XixiaoquUtils.displaySmallActivityImage(
					"http://test.campus-bbs.example/data/attachment/bbs/gallery/"
							+ bbsModel.getGalleries().get(0).getPath(),
					holder.singleImage);
			holder.singleImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							GalleryUrlActivity.class);
					// The viewer opens at index 0 with the gallery root URL and the post's full
					// image list.
					intent.putExtra("selectedItem", 0);
					intent.putExtra("rootURL",
							"http://test.campus-bbs.example/data/attachment/bbs/gallery/");
					Bundle bundle = new Bundle();
					bundle.putSerializable("galleries",
							(Serializable) bbsModel.getGalleries());
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
		} else if (bbsModel.getGalleries().size() > 1) {
			holder.singleImage.setVisibility(View.GONE);
			holder.gallery.setVisibility(View.VISIBLE);
			holder.gallery.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(context,
							GalleryUrlActivity.class);
					// The tapped cell index becomes the viewer's starting image.
					intent.putExtra("selectedItem", position);
					intent.putExtra("rootURL",
							"http://test.campus-bbs.example/data/attachment/bbs/gallery/");
					Bundle bundle = new Bundle();
					bundle.putSerializable("galleries",
							(Serializable) bbsModel.getGalleries());
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			BBSGalleryAdapter galleryAdapter = new BBSGalleryAdapter(context,
					bbsModel.getGalleries());
			holder.gallery.setAdapter(galleryAdapter);
		} else {
			holder.singleImage.setVisibility(View.GONE);
			holder.gallery.setVisibility(View.GONE);
		}
		// getDate must hold a numeric string, because Long.valueOf throws NumberFormatException on
		// anything else.
		holder.dateView.setText(DateUtils.convertTimeToCustomizedFormat(Long
				.valueOf(bbsModel.getDate())));
		return convertView;
	}

	/**
	 * Holds the child views of one inflated row so that binding skips repeated findViewById calls.
	 * The like icon, count, poll title, poll button and vote count fields are public.
	 */
	public static final class ViewHolder {
		TextView tagName;
		TextView authorNameView;
		TextView contentView;
		public TextView supportNumView;
		public ImageView supportIcon;
		ImageView commentIcon;
		ImageView authorIcon;
		TextView dateView;
		TextView topView;
		ImageView shareIcon;
		TextView authorSname;
		ImageView deleteIcon;
		MyGridView gallery;
		ImageView singleImage;
		MyGridView supporters;
		RelativeLayout supportLayout;
		LinearLayout voteLayout;
		RelativeLayout pollLayout;
		MyListView fontPollView;
		MyGridView imagePollGrid;
		public TextView pollTitle;
		public Button pollButton;
		public TextView voteNum;
	}

	/**
	 * Read at click time rather than bind time, so replacing the listener also affects rows
	 * already on screen.
	 */
	public void setCommentClickListener(
			XixiaoquItemContentClickListener commentClickListener) {
		this.commentClickListener = commentClickListener;
	}

	/**
	 * Invoked only when an unliked post is liked, after the model and row are updated.
	 */
	public void setSupportClcikListener(
			XixiaoquItemContentClickListener supportClcikListener) {
		this.supportClcikListener = supportClcikListener;
	}

	/**
	 * Invoked with the delete icon and the row position.
	 */
	public void setDeleteClickListener(
			XixiaoquItemContentClickListener deleteClickListener) {
		this.deleteClickListener = deleteClickListener;
	}

	/**
	 * Called with no arguments when any row's share icon is tapped.
	 */
	public static interface ShareListener {
		public void showShare();
	}

	public static interface AddVoteListener {
		/**
		 * ppid holds the chosen option ids joined by commas, and pid is the post's id.
		 */
		public void addVote(String ppid,String pid);
	}

	/**
	 * Read when a share icon is tapped, so it can be set after rows are built.
	 */
	public void setShareListener(ShareListener shareListener) {
		this.shareListener = shareListener;
	}
}
