/*
 * Shows a pull-to-refresh, paged list of the user's groups under a header holding the user's
 * avatar, four hot-group images and category tiles that open ShetuanChooseActivity. Group pages
 * and hot groups are fetched on background threads through HttpTools and posted to the handler,
 * which appends rows, moves the index/count cursor and loads icons on the main thread. Tapping a
 * row or hot image opens the detail or management screen depending on the group's level. A
 * management result, the refresh broadcast, pull-to-refresh or a changed stored scid resets paging
 * to index 0 and count 10 and reloads. The root view is kept and reused across onCreateView calls
 * while scid stays the same, and both dialogs are rebuilt on every onResume.
 */
package com.ixmeto.xixiaoqu.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.SearchShetuanActivity;
import com.ixmeto.xixiaoqu.ShetuanChooseActivity;
import com.ixmeto.xixiaoqu.ShetuanDetailActivity;
import com.ixmeto.xixiaoqu.ShetuanManageActivity;
import com.ixmeto.xixiaoqu.adapter.CardsAnimationAdapter;
import com.ixmeto.xixiaoqu.adapter.SheTuanAdapter;
import com.ixmeto.xixiaoqu.constants.ForumLevel;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.coolbeetle.wedget.CircularImage;
import com.ixmeto.xixiaoqu.dialog.Search_dialog;
import com.ixmeto.xixiaoqu.dialog.Shetuan_dialog;
import com.ixmeto.xixiaoqu.entity.Shetuan;
import com.ixmeto.xixiaoqu.initview.InitView;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.Options;
import com.ixmeto.xixiaoqu.utils.XixiaoquContants;
import com.ixmeto.xixiaoqu.wedget.swiptlistview.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社团
 */
public class SheTuanFragment extends Fragment implements OnClickListener, OnRefreshListener {

	/**
	 * The inflated root is kept across onCreateView calls so the list and its rows survive; it is
	 * rebuilt only when it is null or isSameSCID reports a changed scid.
	 */
	private  View view;
	private SwipeListView listview;// ListView 控件
	private SheTuanAdapter shetuanadapter;// 社团适配器
	private List<Shetuan> listshetuan = new ArrayList<Shetuan>();// 总的list
	private List<Shetuan> tempGroupList = new ArrayList<Shetuan>();// 临时的list
	/**
	 * Guards load-more: it is set before a load-more request and by short or failed pages, and
	 * cleared only when message 1 receives a page of 3 or more rows.
	 */
	private boolean isRequested = false;// 是否请求了服务器
	/**
	 * Read from preferences when the view is built; it is sent with every request and used in the
	 * avatar URL, and it is null if the key is absent.
	 */
	private String uid;// 用户的id
	private ImageView shetuan_drop;// 小图标
	Search_dialog search_dialog;// 布局
	private Shetuan_dialog shetuandialog;
	/**
	 * The scid last read from the "shared" preferences; initgrouplist sends it as "sid" only when
	 * it is not null.
	 */
	private String scid;
	/**
	 * The scid the current view and list were loaded for; isSameSCID compares the stored value
	 * against it, and only onCreateView and reLoadUIValue assign it.
	 */
	private String tempScid;

	/**
	 * Hot groups in server order; entry i feeds header image hotshetuan[i], both for its icon in
	 * message 2 and for its click listener. inithotshetuan fills it from a background thread.
	 */
	public ArrayList<Shetuan> hotgroup = new ArrayList<Shetuan>();
	private CircularImage  shetuan_user_main_photo;
	CircularImage[] hotshetuan = new CircularImage[4];
	/**
	 * options draws hot-group icons and useroptions the user's avatar; both are taken from Options
	 * on every onCreateView.
	 */
	protected DisplayImageOptions options;
	protected DisplayImageOptions useroptions;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	LayoutInflater inflater;
	ViewGroup container;
	Bundle savedInstanceState;
	private String userphotoUrl;
	private SwipeRefreshLayout swipeLayout;
	protected ProgressBar mProgressBar;
	View headView;
	RelativeLayout shetuan_organization;// 腰间的headview布局
	RelativeLayout shetuan_practice;
	RelativeLayout shetuan_benefit;
	RelativeLayout shetuan_innovate;
	RelativeLayout shetuan_art;
	RelativeLayout shetuan_like;

	RelativeLayout shetuan_official;
	RelativeLayout shetuan_team;
	/**
	 * The "shared" preferences, source of uid and scid; reLoadUIValue reads it and relies on
	 * isSameSCID having just assigned it.
	 */
	SharedPreferences shared;

	/**
	 * 接收刷新界面的广播
	 */
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// A refresh broadcast reloads from the start. It is received only between onCreateView
			// and onDestroyView.
			if (intent.getAction().equals("action.refreshFriend")) {
				index = 0;
				count = 10;
				shetuanadapter.getList().clear();
				shetuanadapter.notifyDataSetChanged();
				initgrouplist();
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.inflater = inflater;
		this.container = container;
		this.savedInstanceState = savedInstanceState;
		useroptions = Options.getUserOptions();
		options = Options.getListOptions();

		// When the stored scid differs, isSameSCID has already reset index and count and cleared
		// the adapter list before this branch rebuilds the view and a new adapter over
		// listshetuan.
		if (view == null || !isSameSCID()) {
			view = inflater.inflate(R.layout.activity_she_tuan, null);
			headView = inflater.inflate(R.layout.shetuan_topview, null);
			shared = view.getContext().getSharedPreferences("shared",
					Context.MODE_PRIVATE);
			uid = shared.getString("uid", null); // 获取uid
			scid = shared.getString("scid", null);
			// Recording the scid the view is built for lets later isSameSCID calls detect a change
			// made elsewhere in preferences.
			tempScid = scid;

			/* 下拉刷新控件 */
			swipeLayout = (SwipeRefreshLayout) view
					.findViewById(R.id.swipe_container);
			swipeLayout.setOnRefreshListener(this);

			mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);

			shetuan_user_main_photo = (CircularImage) view
					.findViewById(R.id.shetuan_user_main_photo);

			shetuan_like = (RelativeLayout) headView
					.findViewById(R.id.shetuan_like);
			shetuan_benefit = (RelativeLayout) headView
					.findViewById(R.id.shetuan_benefit);
			shetuan_innovate = (RelativeLayout) headView
					.findViewById(R.id.shetuan_innovate);
			shetuan_practice = (RelativeLayout) headView
					.findViewById(R.id.shetuan_practice);

			shetuan_art = (RelativeLayout) headView
					.findViewById(R.id.shetuan_art);
			shetuan_organization = (RelativeLayout) headView
					.findViewById(R.id.shetuan_organization);

			shetuan_official = (RelativeLayout) headView
					.findViewById(R.id.shetuan_official);
			shetuan_team = (RelativeLayout) headView
					.findViewById(R.id.shetuan_team);
			shetuan_practice.setOnClickListener(this);
			shetuan_like.setOnClickListener(this);
			shetuan_benefit.setOnClickListener(this);
			shetuan_innovate.setOnClickListener(this);
			shetuan_art.setOnClickListener(this);
			shetuan_organization.setOnClickListener(this);

			shetuan_official.setOnClickListener(this);
			shetuan_team.setOnClickListener(this);
			shetuan_drop=(ImageView) view.findViewById(R.id.shetuan_top_right);

			listview = (SwipeListView) view.findViewById(R.id.shetuan_listView);
			InitView.instance().initSwipeRefreshLayout(swipeLayout);
			InitView.instance().initListView(listview, getActivity());

			// The header is added before setAdapter, so it occupies position 0 and data rows start
			// at position 1; this is why the item click handler reads position - 1.
			listview.addHeaderView(headView);
			// 加载更多事件
			listview.setOnBottomListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 每次只能请求3条数据
					if (!isRequested) {
						isRequested = true;
						initgrouplist();
					} else {
						listview.onBottomComplete();// 加载更多完成
					}
				}
			});
			//listview点击事件
			listview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {

					// Position 1 maps to adapter row 0. APPLYER rows open the detail screen with
					// tag "0"; rows at level "1" or MEMBER open the management screen for a
					// result; rows at any other level do nothing.
					if (position >= 1) {
						if (shetuanadapter.getList().get(position - 1).getLevel()
								.equals(ForumLevel.APPLYER)) {
							Intent userIntent = new Intent();
							userIntent.setClass(view.getContext(),
									ShetuanDetailActivity.class);
							userIntent.putExtra("uid", uid);
							userIntent.putExtra("tag", "0");
							userIntent.putExtra("fid", Integer
									.toString(shetuanadapter.getList()
											.get(position-1).getFid()));
							userIntent.putExtra("sid", shetuanadapter.getList()
									.get(position-1).getSid());
							userIntent.putExtra("sdid", shetuanadapter.getList()
									.get(position-1).getSdid());
							userIntent.putExtra("icon", shetuanadapter.getList()
									.get(position-1).getIcon());
							userIntent.putExtra("unshurank",
									shetuanadapter.getList().get(position-1)
											.getUnshurank());
							startActivity(userIntent);
						} else if (shetuanadapter.getList().get(position - 1)
								.getLevel().equals("1")
								|| shetuanadapter.getList().get(position - 1)
										.getLevel().equals(ForumLevel.MEMBER)) {
							Intent managerIntent = new Intent();
							managerIntent.setClass(view.getContext(),
									ShetuanManageActivity.class);
							managerIntent.putExtra("uid", uid);
							managerIntent.putExtra("fid", Integer
									.toString(shetuanadapter.getList()
											.get(position-1).getFid()));
							managerIntent.putExtra("icon", shetuanadapter.getList()
									.get(position-1).getIcon());
							managerIntent.putExtra("sid", shetuanadapter.getList()
									.get(position-1).getSid());
							managerIntent.putExtra("sdid", shetuanadapter.getList()
									.get(position-1).getSdid());
							managerIntent.putExtra("level", shetuanadapter.getList()
									.get(position-1).getLevel());
							managerIntent.putExtra("title", shetuanadapter.getList()
									.get(position-1).getName());
							managerIntent.putExtra("unshurank", shetuanadapter
									.getList().get(position-1).getUnshurank());
							// onActivityResult reacts to the result code only, so request code 109
							// is not what triggers the reload.
							startActivityForResult(managerIntent, 109);
						}
					}
				}
			});
			

			// The adapter wraps listshetuan, the list message 1 appends to, and is itself wrapped
			// in CardsAnimationAdapter, which is given the list view before being set as its
			// adapter.
			shetuanadapter = new SheTuanAdapter(view.getContext(), listshetuan);

			AnimationAdapter animationAdapter = new CardsAnimationAdapter(
					shetuanadapter);
			animationAdapter.setAbsListView(listview);
			listview.setAdapter(animationAdapter);
			// The hot-group fetch starts before the hotshetuan array is filled below; message 2
			// reads that array, which works because the handler runs on this same main thread and
			// cannot handle the message until onCreateView returns.
			inithotshetuan();
			initUserIcon();
			hotshetuan[0] = (CircularImage) headView
					.findViewById(R.id.hot_photo1);
			hotshetuan[0].setClickable(false);// 先把点击事件置为不可用
			// Image 0 is bound to hotgroup entry 0; the three listeners below repeat the same
			// logic for entries 1 to 3, each returning early until the list holds that entry.
			hotshetuan[0].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Nothing happens until the hot list has loaded an entry for this image.
					// Levels other than "0", "1" and "4" do nothing.
					if (hotgroup.size() <= 0) return;
					if (!hotgroup.get(0).getLevel().equals(ForumLevel.APPLYER)
							&& hotgroup.get(0).getLevel() != null) {
						if (hotgroup.get(0).getLevel().equals("1")
								|| hotgroup.get(0).getLevel().equals(ForumLevel.MEMBER)) {
							Intent managerIntent = new Intent();
							managerIntent.setClass(view.getContext(),
									ShetuanManageActivity.class);
							managerIntent.putExtra("uid", uid);
							managerIntent.putExtra("fid",
									Integer.toString(hotgroup.get(0)
											.getFid()));
							managerIntent.putExtra("icon", hotgroup.get(0)
									.getIcon());
							managerIntent
									.putExtra("sid", hotgroup.get(0).getSid());
							managerIntent.putExtra("sdid", hotgroup.get(0)
									.getSdid());
							managerIntent.putExtra("level", hotgroup.get(0)
									.getLevel());
							managerIntent.putExtra("title", hotgroup.get(0)
									.getName());
							managerIntent.putExtra("unshurank", hotgroup.get(0)
									.getUnshurank());
							startActivityForResult(managerIntent, 109);
						}
					} else {
						Intent userIntent = new Intent();
						userIntent.setClass(view.getContext(),
								ShetuanDetailActivity.class);
						userIntent.putExtra("uid", uid);
						userIntent.putExtra("tag", "0");
						userIntent.putExtra("fid",
								Integer.toString(hotgroup.get(0).getFid()));
						userIntent.putExtra("sid", hotgroup.get(0).getSid());
						userIntent
								.putExtra("sdid", hotgroup.get(0).getSdid());
						userIntent.putExtra("icon", hotgroup.get(0).getIcon());
						userIntent.putExtra("unshurank", hotgroup.get(0)
								.getUnshurank());
						startActivity(userIntent);
					}
				}
			});
			hotshetuan[1] = (CircularImage) headView
					.findViewById(R.id.hot_photo2);
			hotshetuan[1].setClickable(false);// 先把点击事件置为不可用
			hotshetuan[1].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Entry 1 exists only when at least two hot groups were loaded.
					if (hotgroup.size() <= 1) return;
					if (!hotgroup.get(1).getLevel().equals(ForumLevel.APPLYER)
							&& hotgroup.get(1).getLevel() != null) {
						if (hotgroup.get(1).getLevel().equals("1")
								|| hotgroup.get(1).getLevel().equals(ForumLevel.MEMBER)) {
							Intent managerIntent = new Intent();
							managerIntent.setClass(view.getContext(),
									ShetuanManageActivity.class);
							managerIntent.putExtra("uid", uid);
							managerIntent.putExtra("fid",
									Integer.toString(hotgroup.get(1)
											.getFid()));
							managerIntent.putExtra("icon", hotgroup.get(1)
									.getIcon());
							managerIntent
									.putExtra("sid", hotgroup.get(1).getSid());
							managerIntent.putExtra("sdid", hotgroup.get(1)
									.getSdid());
							managerIntent.putExtra("level", hotgroup.get(1)
									.getLevel());
							managerIntent.putExtra("title", hotgroup.get(1)
									.getName());
							managerIntent.putExtra("unshurank", hotgroup.get(1)
									.getUnshurank());
							startActivityForResult(managerIntent, 109);
						}
					} else {
						Intent userIntent = new Intent();
						userIntent.setClass(view.getContext(),
								ShetuanDetailActivity.class);
						userIntent.putExtra("uid", uid);
						userIntent.putExtra("tag", "0");
						userIntent.putExtra("fid",
								Integer.toString(hotgroup.get(1).getFid()));
						userIntent.putExtra("sid", hotgroup.get(1).getSid());
						userIntent
								.putExtra("sdid", hotgroup.get(1).getSdid());
						userIntent.putExtra("icon", hotgroup.get(1).getIcon());
						userIntent.putExtra("unshurank", hotgroup.get(1)
								.getUnshurank());
						startActivity(userIntent);
					}
				}
			});
			hotshetuan[2] = (CircularImage) headView
					.findViewById(R.id.hot_photo3);
			hotshetuan[2].setClickable(false);// 先把点击事件置为不可用
			hotshetuan[2].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Entry 2 exists only when at least three hot groups were loaded.
					if (hotgroup.size() <= 2) return;
					if (!hotgroup.get(2).getLevel().equals(ForumLevel.APPLYER)
							&& hotgroup.get(2).getLevel() != null) {
						if (hotgroup.get(2).getLevel().equals("1")
								|| hotgroup.get(2).getLevel().equals(ForumLevel.MEMBER)) {
							Intent managerIntent = new Intent();
							managerIntent.setClass(view.getContext(),
									ShetuanManageActivity.class);
							managerIntent.putExtra("uid", uid);
							managerIntent.putExtra("fid",
									Integer.toString(hotgroup.get(2)
											.getFid()));
							managerIntent.putExtra("icon", hotgroup.get(2)
									.getIcon());
							managerIntent
									.putExtra("sid", hotgroup.get(2).getSid());
							managerIntent.putExtra("sdid", hotgroup.get(2)
									.getSdid());
							managerIntent.putExtra("level", hotgroup.get(2)
									.getLevel());
							managerIntent.putExtra("title", hotgroup.get(2)
									.getName());
							managerIntent.putExtra("unshurank", hotgroup.get(2)
									.getUnshurank());
							startActivityForResult(managerIntent, 109);
						}
					} else {
						Intent userIntent = new Intent();
						userIntent.setClass(view.getContext(),
								ShetuanDetailActivity.class);
						userIntent.putExtra("uid", uid);
						userIntent.putExtra("tag", "0");
						userIntent.putExtra("fid",
								Integer.toString(hotgroup.get(2).getFid()));
						userIntent.putExtra("sid", hotgroup.get(2).getSid());
						userIntent
								.putExtra("sdid", hotgroup.get(2).getSdid());
						userIntent.putExtra("icon", hotgroup.get(2).getIcon());
						userIntent.putExtra("unshurank", hotgroup.get(2)
								.getUnshurank());
						startActivity(userIntent);
					}
				}
			});
			hotshetuan[3] = (CircularImage) headView
					.findViewById(R.id.hot_photo4);
			hotshetuan[3].setClickable(false);// 先把点击事件置为不可用
			hotshetuan[3].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Entry 3 exists only when at least four hot groups were loaded.
					if (hotgroup.size() <= 3) return;
					if (!hotgroup.get(3).getLevel().equals(ForumLevel.APPLYER)
							&& hotgroup.get(3).getLevel() != null) {
						if (hotgroup.get(3).getLevel().equals("1")
								|| hotgroup.get(3).getLevel().equals(ForumLevel.MEMBER)) {
							Intent managerIntent = new Intent();
							managerIntent.setClass(view.getContext(),
									ShetuanManageActivity.class);
							managerIntent.putExtra("uid", uid);
							managerIntent.putExtra("fid",
									Integer.toString(hotgroup.get(3)
											.getFid()));
							managerIntent.putExtra("icon", hotgroup.get(3)
									.getIcon());
							managerIntent
									.putExtra("sid", hotgroup.get(3).getSid());
							managerIntent.putExtra("sdid", hotgroup.get(3)
									.getSdid());
							managerIntent.putExtra("level", hotgroup.get(3)
									.getLevel());
							managerIntent.putExtra("title", hotgroup.get(3)
									.getName());
							managerIntent.putExtra("unshurank", hotgroup.get(3)
									.getUnshurank());
							startActivityForResult(managerIntent, 109);
						}
					} else {
						Intent userIntent = new Intent();
						userIntent.setClass(view.getContext(),
								ShetuanDetailActivity.class);
						userIntent.putExtra("uid", uid);
						userIntent.putExtra("tag", "0");
						userIntent.putExtra("fid",
								Integer.toString(hotgroup.get(3).getFid()));
						userIntent.putExtra("sid", hotgroup.get(3).getSid());
						userIntent
								.putExtra("sdid", hotgroup.get(3).getSdid());
						userIntent.putExtra("icon", hotgroup.get(3).getIcon());
						userIntent.putExtra("unshurank", hotgroup.get(3)
								.getUnshurank());
						startActivity(userIntent);
					}
				}
			});

		}
		// The cached view may still be attached to the container of an earlier onCreateView, and a
		// view that already has a parent cannot be added again, so it is detached before being
		// returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.refreshFriend");
		// Registration happens on each onCreateView, and unregistration happens in onDestroyView.
		getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroyView() {
		// Paired with the registration in onCreateView; unregistering a receiver that is not
		// registered throws IllegalArgumentException, so the two calls must stay matched.
		getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
		super.onDestroyView();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Returns false when there is no view, or when the stored scid and tempScid are both non-null
	 * and differ; in that case it also resets paging to 0/10 and clears the adapter list, but
	 * leaves tempScid for the caller to update. A null on either side counts as the same. It also
	 * refreshes the shared and scid fields. Example: tempScid "a" and stored "b" give false and a
	 * reset.
	 */
	private boolean isSameSCID() {
		boolean same = false;
		if (view != null) {
			shared = view.getContext().getSharedPreferences("shared",
					Context.MODE_PRIVATE);
			scid = shared.getString("scid", null);
			if (scid != null && tempScid != null && !scid.equals(tempScid)) {
				index = 0;
				count = 10;
				shetuanadapter.getList().clear();
			} else {
				same = true;
			}
		}
		return same;
	}

	/**
	 * The URL is built from uid, so a missing uid yields the text "null" in it; the avatar is
	 * shown once, then updateToLatestIcon drops any cached copy and shows it again.
	 */
	private void initUserIcon() {
		final ImageLoader imageLoader = ImageLoader.getInstance();
		userphotoUrl = "http://test.campus.example/uc_server/data/avatar/000/00/00/"
				+ uid + "_avatar_middle.png";
		imageLoader.displayImage(userphotoUrl, shetuan_user_main_photo,
				useroptions);
		updateToLatestIcon();
	}

	/**
	 * 同步缓存和磁盘中用户的头像
	 */
	private void updateToLatestIcon() {
		// 删除之前的头像
		MemoryCacheUtils
				.removeFromCache(userphotoUrl, imageLoader.getMemoryCache());
		// Removing the URL from both the memory and disk caches makes the next displayImage fetch
		// the avatar again instead of reusing a copy stored under the same URL, so a changed
		// avatar appears.
		DiskCacheUtils.removeFromCache(userphotoUrl, imageLoader.getDiskCache());
		imageLoader.displayImage(userphotoUrl, shetuan_user_main_photo,
				useroptions);
	}

	/*
	 * lable标签的事件
	 */

	@Override
	public void onClick(View v) {

		// Each header tile opens ShetuanChooseActivity with a display label in "style" and a
		// category code in "fup"; only the headView tiles are registered with this listener, and
		// unknown ids fall through to default.
		switch (v.getId()) {
		case R.id.shetuan_like:
			Intent shetuan_like_intent = new Intent();
			shetuan_like_intent.putExtra("style", "兴趣爱好");
			shetuan_like_intent.putExtra("fup", "3");
			shetuan_like_intent.setClass(headView.getContext(),
					ShetuanChooseActivity.class);
			startActivity(shetuan_like_intent);
			break;
		case R.id.shetuan_practice:
			Intent shetuan_manage = new Intent();
			shetuan_manage.putExtra("style", "社会实践");
			shetuan_manage.putExtra("fup", "4");
			shetuan_manage.setClass(headView.getContext(),
					ShetuanChooseActivity.class);
			startActivity(shetuan_manage);

			break;

		case R.id.shetuan_benefit:
			Intent benefit = new Intent();
			benefit.putExtra("style", "爱心公益");
			benefit.putExtra("fup", "8");
			benefit.setClass(headView.getContext(), ShetuanChooseActivity.class);
			startActivity(benefit);
			break;
		case R.id.shetuan_innovate:
			Intent innovate = new Intent();
			innovate.putExtra("style", "思想学术");
			innovate.putExtra("fup", "7");
			innovate.setClass(headView.getContext(), ShetuanChooseActivity.class);
			startActivity(innovate);

			break;
		case R.id.shetuan_art:
			Intent art = new Intent();
			art.putExtra("style", "艺术文化");
			art.putExtra("fup", "6");
			art.setClass(headView.getContext(), ShetuanChooseActivity.class);
			startActivity(art);
			break;
		case R.id.shetuan_organization:

			Intent organization = new Intent();
			organization.putExtra("fup", "5");
			organization.putExtra("style", "学生组织");
			organization.setClass(headView.getContext(),
					ShetuanChooseActivity.class);
			startActivity(organization);
			break;
		case R.id.shetuan_official:
			Intent shetuan_offical = new Intent();
			shetuan_offical.putExtra("style", "官方组织");
			shetuan_offical.putExtra("fup", "88");
			shetuan_offical.setClass(headView.getContext(),
					ShetuanChooseActivity.class);
			startActivity(shetuan_offical);
			break;
		case R.id.shetuan_team:
			Intent shetuan_team = new Intent();
			shetuan_team.putExtra("style", "班级团队");
			shetuan_team.putExtra("fup", "87");
			shetuan_team.setClass(headView.getContext(),
					ShetuanChooseActivity.class);
			startActivity(shetuan_team);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first page load, made once the host activity exists, uses index and count as they
		// stand, which is 0/10 on a new fragment.
		initgrouplist();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result carrying ARESULT_MANAGER_CODE reloads from the start, whichever request code
		// produced it.
		if (resultCode == XixiaoquContants.ARESULT_MANAGER_CODE) {
			index = 0;
			count = 10;
			shetuanadapter.getList().clear();
			shetuanadapter.notifyDataSetChanged();
			initgrouplist();
		}
	}

	/**
	 * Paging state. Message 1 moves it on, and the broadcast, the activity result, refresh and
	 * scid changes reset it to 0/10, all on the main thread.
	 */
	private int index = 0;// 每次开始的下标
	private int count = 10;// 每次获取的量
	/**
	 * The step added to index after each full page once the first page is past; it matches the
	 * count of 3 that message 1 sets.
	 */
	private int increasedNum = 3;
	/**
	 * Incremented on the main thread by initgrouplist; message 1 compares its arg1 against it.
	 */
	private int loadGeneration = 0;

	private List<String> flagsetuan = new ArrayList<String>();

	private void initgrouplist() {
		// Each request fills a page list of its own, and message 1 appends it only if no newer
		// request has started since.
		final int generation = ++loadGeneration;
		// Network access and parsing run off the main thread; index, count, scid and uid are read
		// when the thread runs, not when initgrouplist is called.
		new Thread(new Runnable() {
			@Override
			public void run() {

				// 初始化需要上传的东西
				Map<String, String> grouplist = new HashMap<String, String>();
				grouplist.put("uid", uid);
				// 起始下标和每次数量
				grouplist.put("index", String.valueOf(index));
				grouplist.put("count", String.valueOf(count));
				if (scid != null) {
					grouplist.put("sid", scid);
				}

				String groupResult = HttpTools
						.getData(grouplist,
								"http://test.campus.example/service/appgroupservice.php?action=getUserinfoAndGroups");
				// 判断返回的结果是否出错，不出错则执行解析
				if (groupResult.equals("error")) {
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				} else {
					try {
						JSONArray jsonArray = new JSONObject(groupResult)
								.getJSONArray("groupinfo");
						Shetuan shetuan = null;
						List<Shetuan> pageList = new ArrayList<Shetuan>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							shetuan = new Shetuan();
							shetuan.setFid(json.getInt("fid"));
							shetuan.setName(json.getString("name"));
							shetuan.setSid(json.getString("sid"));
							shetuan.setSdid(json.getString("sdid"));
							shetuan.setDescription(json.getString("kouhao"));
							shetuan.setMembernum(json.getInt("membernum"));
							shetuan.setUnshurank(json.getString("unshurank"));
							shetuan.setIcon(json.getString("icon"));
							// A JSON null level reaches getString as the text "null" and is stored
							// as APPLYER, so such rows open the detail screen.
							String le = json.getString("level");
							if (le.equals(ForumLevel.APPLYER)) {
								le = ForumLevel.APPLYER;
								shetuan.setLevel(le);
							} else if (le.equals("null")) {
								le = ForumLevel.APPLYER;
								shetuan.setLevel(le);
							} else {
								shetuan.setLevel(le);
							}
							pageList.add(shetuan);
						}
						// The page travels in msg.obj with its generation in arg1, so all changes
						// to the shared list happen on the handler's thread.
						handler.obtainMessage(1, generation, 0, pageList).sendToTarget();
					} catch (Exception e) {
						// Any parsing failure, a missing field included, stops further load-more
						// and sends 999 so the progress bar and footer are hidden.
						isRequested = true;
						handler.sendEmptyMessage(999);
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * 
	 * @description 获得所有热门的展示
	 * @参数 void
	 * @返回值 void
	 */
	private void inithotshetuan() {
		// hotgroup is emptied on the caller's thread before the fetch; the worker then adds to it
		// directly and sends message 2 only after the whole array has been parsed.
		hotgroup.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> hot_shetuan = new HashMap<String, String>();
				hot_shetuan.put("uid", uid);
				String hotgroupResult = HttpTools
						.getData(hot_shetuan,
								"http://test.campus.example/service/appgroupservice.php?action=get_hot_groups");
				if (hotgroupResult.equals("error")) {
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				} else {
					try {
						// The hot endpoint answers with a top-level JSON array, and its level
						// field is "userlevel", not "level".
						JSONArray jsonArray = new JSONArray(hotgroupResult);

						Shetuan shetuan = null;
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							shetuan = new Shetuan();
							shetuan.setFid(json.getInt("fid"));
							shetuan.setName(json.getString("name"));
							shetuan.setSid(json.getString("sid"));
							shetuan.setSdid(json.getString("sdid"));
							shetuan.setUnshurank(json.getString("unshurank"));
							shetuan.setIcon(json.getString("icon"));
							String le = json.getString("userlevel");
							if (le.equals("null")) {
								le = ForumLevel.APPLYER;
								shetuan.setLevel(le);
							} else {
								shetuan.setLevel(le);
							}
							hotgroup.add(shetuan);
						}
						handler.sendEmptyMessage(2);
					} catch (JSONException e) {
						// A parse failure is only logged: no message 2 is sent, the images keep
						// their earlier icons, and hotgroup keeps any entries added before the
						// failure.
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * 
	 * @description 设置dailog的显示
	 * @参数 void
	 * @返回值 void
	 */
	public void initDialog() {
		// Precondition: shetuandialog must already exist, since its dismiss listener is set
		// directly below; onResume builds it right before calling this method.
		shetuan_drop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shetuan_drop.setImageDrawable(getResources().getDrawable(
						R.drawable.drop_up_btn));
				Window dialogWindow = shetuandialog.getWindow();
				WindowManager.LayoutParams lp = shetuandialog.getWindow()
						.getAttributes();

				dialogWindow
						.setLayout(LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
				dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
				dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
				// 获取Android屏幕高度
				WindowManager m = getActivity().getWindowManager();
				Display d = m.getDefaultDisplay();
				// Worked example: on a display 1920 pixels high the dialog's top sits 1920 / 8 - 9
				// = 231 pixels below the top-left gravity origin.
				lp.y = (d.getHeight() / 8) - 9;
				shetuandialog.getWindow().setAttributes(lp);
				shetuandialog.setCanceledOnTouchOutside(true);
				shetuandialog.show();
			}
		});
		shetuandialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The down arrow is restored whenever the dialog closes, whether by a choice, the
				// back key or a touch outside.
				shetuan_drop.setImageDrawable(getResources().getDrawable(
						R.drawable.drop_dowm_btn));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// New dialogs are built on every resume, replacing the instances the drop icon listener
		// used before; initDialog rebinds that listener to the new ones.
		shetuandialog = new Shetuan_dialog(view.getContext(),
				R.style.MyDialogStyle, new Shetuan_dialog.DialogListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.drop_search_shetuan:
							// The search dialog is shown before this menu dialog is dismissed.
							init_search_shetuan();
							shetuandialog.dismiss();
							break;
						default:
							break;
						}
					}
				});
		search_dialog = new Search_dialog(view.getContext(),
				R.style.MyDialogStyle, new Search_dialog.DialogListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.search:
							// 启动下一层activity
							groupname = search_dialog.getsearch();
							Intent intent_search = new Intent();
							intent_search.putExtra("uid", uid);
							intent_search.putExtra("groupname", groupname);
							intent_search.setClass(getActivity(),
									SearchShetuanActivity.class);
							startActivity(intent_search);
							search_dialog.dismiss();
							break;
						default:
							break;
						}
					}
				});
		search_dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		initDialog();
	}

	String groupname;// 搜索的小组名字的标记

	// 搜索社团的dialog
	private void init_search_shetuan() {
		// Positions the search dialog exactly like the menu dialog in initDialog: full width,
		// top-left gravity, y offset of one eighth of the display height minus 9.
		Window dialogWindow = search_dialog.getWindow();
		WindowManager.LayoutParams lp = search_dialog.getWindow()
				.getAttributes();
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
		// 获取Android屏幕高度
		WindowManager m = getActivity().getWindowManager();
		Display d = m.getDefaultDisplay();
		lp.y = (d.getHeight() / 8) - 9;
		search_dialog.getWindow().setAttributes(lp);
		search_dialog.setCanceledOnTouchOutside(true);
		search_dialog.show();
	}

	/**
	 * 重新加载UI中的服务器数据
	 */
	public void reLoadUIValue() {
		// Nothing happens before the view exists. When isSameSCID reports a change it has already
		// cleared the list; this block then stores the new scid in tempScid, so an immediate
		// second call sees no change, and requests page 0.
		if (view != null) {
			if (!isSameSCID()) {
				index = 0;
				count = 10;
				scid = shared.getString("scid", null);
				tempScid = scid;
				shetuanadapter.getList().clear();
				initgrouplist();
			}
		}
	}

	/**
	 * Message codes: 1 means a page of group rows is ready in msg.obj, 2 means hotgroup is filled,
	 * 999 means the group response failed to parse, and 111 means HttpTools returned "error". It
	 * is built without a Looper argument, so it runs on the thread that constructs the fragment,
	 * and the UI calls below rely on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Pages from an earlier generation are dropped without touching the list, the
				// cursor or the progress bar.
				if (msg.arg1 != loadGeneration) {
					break;
				}
				tempGroupList = (List<Shetuan>) msg.obj;
				listshetuan.addAll(tempGroupList);
				shetuanadapter.notifyDataSetChanged();
				// Paging rule: a response with at least 3 rows means more may follow, so the
				// cursor moves on. A shorter one sets isRequested, which stops load-more until a
				// later response brings 3 or more rows again.
				// 只要获取到的数据大于等于三条才设置为可以再次请求
				if (tempGroupList.size() >= 3) {
					// Worked numbers: the first request asks for 10 rows from index 0. After it
					// returns at least 3, index becomes 10 and count 3. Each later full response
					// adds 3 (13, 16, ...).
					if (index == 0) {
						index = count;
					} else {
						index = index + increasedNum;
					}
					count = 3;
					isRequested = false;
				} else {
					// 就不再请求服务器了
					isRequested = true;
				}
				// The progress bar and the load-more footer are closed for every current page,
				// short or full.
				mProgressBar.setVisibility(View.GONE);

				listview.onBottomComplete();// 加载更多完成

				break;
			case 2:
				// Icons are loaded by the same index into hotshetuan, so image i shows the hot
				// group its click listener opens.
				String iconstr = "http://test.campus.example/data/attachment/group/";
				for (int i = 0; i < hotgroup.size(); i++) {
					imageLoader.displayImage(iconstr
							+ hotgroup.get(i).getIcon(), hotshetuan[i],
							options);
				}
				break;
			case 999:// 我自定义的code码，如果为加载更多过程请求出错时，需要关闭，mlistView的加载更多进度条，否则一直显示
				mProgressBar.setVisibility(View.GONE);
				listview.onBottomComplete();// 加载更多完成
				break;
			// Used by both fetches on an HTTP failure: it hides the progress bar and, while the
			// fragment is attached, shows a toast whose duration 1 equals Toast.LENGTH_LONG.
			case HandlerConstants.ERROR:
				mProgressBar.setVisibility(View.GONE);
				if (getActivity() != null)
					Toast.makeText(getActivity(), "您的网络出现异常，请检查！", 1).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * The swipe indicator stays for one second; then paging resets to 0/10, the list is cleared
	 * and both the hot groups and the first page are requested, with the indicators hidden at
	 * once, before either request answers.
	 */
	@Override
	public void onRefresh() {
		// 显示刷新
		mProgressBar.setVisibility(View.VISIBLE);
		// 松开刷新
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				index = 0;
				count = 10;
				shetuanadapter.getList().clear();
				shetuanadapter.notifyDataSetChanged();
				inithotshetuan();
				initgrouplist();
				swipeLayout.setRefreshing(false);
				mProgressBar.setVisibility(View.GONE);
			}
		}, 1000);
	}
}
