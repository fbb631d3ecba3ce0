/*
 * Shows one user's profile screen, with four tabs (details, posts, activities, groups) that share
 * one list whose non-selectable header holds the avatar and tab strip. Network calls run on
 * background threads and report back through the Handler as messages ERROR, 1 (a page of posts), 3
 * (post deleted) and 4 (profile loaded), so fields and adapters change only on the UI thread.
 * Switching tabs swaps the list adapter and records selectedTag, which onItemClick and onRefresh
 * use to choose their behaviour. Posts load in pages driven by index and count, and a generation
 * counter drops pages from superseded loads. Banner buttons open a chat or send a contact request.
 */
package com.ixmeto.xixiaoqu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.ixmeto.xixiaoqu.activity.huanxin.ChatActivity;
import com.ixmeto.xixiaoqu.adapter.BBSAdapter;
import com.ixmeto.xixiaoqu.adapter.SheTuanAdapter;
import com.ixmeto.xixiaoqu.adapter.ShetuanHuodongAdapter;
import com.ixmeto.xixiaoqu.adapter.ZiliaoAdapter;
import com.ixmeto.xixiaoqu.bean.BBSModel;
import com.ixmeto.xixiaoqu.bean.Poll;
import com.ixmeto.xixiaoqu.constants.ForumLevel;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.dialog.CommonConfirmDialog;
import com.ixmeto.xixiaoqu.dto.ZiliaoDto;
import com.ixmeto.xixiaoqu.entity.Activities;
import com.ixmeto.xixiaoqu.entity.GalleryImageEntity;
import com.ixmeto.xixiaoqu.entity.Member;
import com.ixmeto.xixiaoqu.entity.Shetuan;
import com.ixmeto.xixiaoqu.initview.InitView;
import com.ixmeto.xixiaoqu.listener.XixiaoquItemContentClickListener;
import com.ixmeto.xixiaoqu.search.holder.BBSFinderHolder;
import com.ixmeto.xixiaoqu.search.holder.GroupsFinderHolder;
import com.ixmeto.xixiaoqu.utils.BirthdayToStar;
import com.ixmeto.xixiaoqu.utils.DataTools;
import com.ixmeto.xixiaoqu.utils.DateUtils;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;
import com.ixmeto.xixiaoqu.wedget.swiptlistview.SwipeListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 个人中心
 */
public class UserCenter extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * banner_layout is the strip for logged-in viewers who are not yet contacts;
	 * banner_layout_single is the strip for contacts. validateFriendship picks between them.
	 */
	RelativeLayout banner_layout, banner_layout_single;
	RelativeLayout send_message, send_message_single, add_to_contactlist;
	private EmojiconTextView myselfinfo_user_nicheng;
	private ImageView myselfinfo_photo, myselfinfo_gender, backBtnView;
	private String icon, huichuan_nicheng;
	/**
	 * Set from the profile response: 1 shows the male icon and 0 the female icon. Any other value
	 * leaves the icon unchanged.
	 */
	int gender;
	int old;
	int year, month, day;
	BBSAdapter bbsAdapter;
	private BBSModel selectedSubject;
	private CommonConfirmDialog deleteDialog;
	private ProgressDialog progressDialog;
	private SharedPreferences shared;

	private SwipeRefreshLayout swipeLayout;
	private SwipeListView listView;
	private List<BBSModel> bbsValues = new ArrayList<BBSModel>();
	private List<BBSModel> bbsTemplValues = new ArrayList<BBSModel>();
	private ShetuanHuodongAdapter activityAdapter;
	private SheTuanAdapter shetuanAdapter;
	private TextView ziliaoTextView, tieziTextView, huodongTextView,
			shetuanTextView;
	private String uid;
	private String currentUid;
	/**
	 * Offset of the next page of posts. It starts at 0, becomes count after the first full page,
	 * then grows by increasedNum per page.
	 */
	private int index = 0;
	/**
	 * Page size sent with the request: 6 for the first page and increasedNum after it.
	 */
	private int count = 6;
	private int increasedNum = 3;
	/**
	 * Bumped by each call to requyestBBSValues and sent back in the page message, so the handler
	 * can tell whether a page belongs to the newest load.
	 */
	private int loadGeneration = 0;
	/**
	 * While true, reaching the list bottom only ends the loading footer instead of starting
	 * another request. It is set when a load starts or after the last page, and cleared when a
	 * full page arrives or a request errors.
	 */
	private boolean isRequested = false;
	/**
	 * Current tab: 0 details, 1 posts, 2 activities, 3 groups.
	 */
	private int selectedTag = 0;
	/**
	 * Detail rows in a fixed order: school 0, academy 1, entrance year 2, constellation 3, age 4,
	 * and a remark row at 5 only when another user's profile is shown.
	 */
	private List<ZiliaoDto> values = new ArrayList<ZiliaoDto>();
	private LinearLayout searchTipLayout;
	/**
	 * Optional post filters, sent only when non-empty. onRefresh resets both to null.
	 */
	private String pTid;
	private String pName;
	private ArrayList<Activities> activityList = new ArrayList<Activities>();
	private ArrayList<Shetuan> shetuanList = new ArrayList<Shetuan>();
	/**
	 * Adapter position of the post awaiting delete confirmation; message 3 removes the entry at
	 * this index.
	 */
	private int deletePosition;
	private String sname;
	private String sdname;
	private String scid;
	private String realname;
	private String entrance;
	private String birthyear;
	private String birthmonth;
	private String birthday;
	private String strbirthday;

	ZiliaoAdapter ziliaoAdapter;
	/**
	 * True only when the shown profile belongs to the logged-in viewer. It decides whether a group
	 * tap opens management or the visitor detail page.
	 */
	private boolean isSameUser = false;
	private String nickname;
	private View topView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter);
		// A missing or empty extra falls back to "-1", so uid is non-null from here on.
		uid = getIntent().getStringExtra("uid");
		if (uid == null || uid.isEmpty()) {
			uid = "-1";
		}
		// The logged-in viewer's id, as opposed to uid, which is the profile being viewed.
		currentUid = SharedPreferencesTools.getInstance(this).getValue("uid");
		if (uid != null && !uid.isEmpty()) {
			if (uid.equals(currentUid)) {
				isSameUser = true;
			}
		}
		backBtnView = (ImageView) findViewById(R.id.myselfinfo_top_head);
		backBtnView.setOnClickListener(this);
		topView = LayoutInflater.from(this).inflate(R.layout.usercenter_top,
				null);
		searchTipLayout = (LinearLayout) findViewById(R.id.searchTipLayout);
		ziliaoTextView = (TextView) topView.findViewById(R.id.tv_ziliao);
		ziliaoTextView.setOnClickListener(this);
		tieziTextView = (TextView) topView.findViewById(R.id.tv_tiezi);
		tieziTextView.setOnClickListener(this);
		huodongTextView = (TextView) topView.findViewById(R.id.tv_huodong);
		huodongTextView.setOnClickListener(this);
		shetuanTextView = (TextView) topView.findViewById(R.id.tv_shetuan);
		shetuanTextView.setOnClickListener(this);
		listView = (SwipeListView) findViewById(R.id.comments_list_view);
		listView.setOnItemClickListener(this);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The header is added as non-selectable, so every list position is one higher than its
		// data index. That is why the item handlers use position - 1.
		listView.addHeaderView(topView, null, false);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		bbsValues.clear();
		myselfinfo_photo = (ImageView) topView
				.findViewById(R.id.myselfinfo_photo);
		myselfinfo_gender = (ImageView) topView
				.findViewById(R.id.myselfinfo_gender);
		myselfinfo_user_nicheng = (EmojiconTextView) topView
				.findViewById(R.id.myselfinfo_user_nicheng);

		banner_layout = (RelativeLayout) findViewById(R.id.banner_layout);
		banner_layout_single = (RelativeLayout) findViewById(R.id.banner_layout_single);
		send_message = (RelativeLayout) findViewById(R.id.send_message);
		send_message_single = (RelativeLayout) findViewById(R.id.send_message_single);
		add_to_contactlist = (RelativeLayout) findViewById(R.id.add_to_contactlist);

		// This early banner hiding for one's own profile is overwritten by validateFriendship
		// later in onCreate, which sets both banners on every path.
		if (XixiaoquApp.getInstance().getUserName() != null
				&& XixiaoquApp.getInstance().getUserName().equals(uid)) {

			banner_layout_single.setVisibility(View.GONE);
			banner_layout.setVisibility(View.INVISIBLE);
		}
		View myView = findViewById(R.id.myinfo_view);
		// Someone who is already a contact gets no add button and no myinfo_view.
		if (XixiaoquApp.getInstance().getContactList().containsKey(uid)) {
			add_to_contactlist.setVisibility(View.GONE);
			myView.setVisibility(View.GONE);

		}
		send_message.setOnClickListener(this);
		send_message_single.setOnClickListener(this);
		add_to_contactlist.setOnClickListener(this);
		// Starts the profile request; its result arrives as message 4, which fills the header and
		// the detail rows.
		initUserInfo();
		bbsAdapter = new BBSAdapter(UserCenter.this, bbsValues,
				new BBSAdapter.AddVoteListener() {
					@Override
					public void addVote(String ppids, String pid) {
						// Vote submission runs on a background thread and its response is not
						// read, so the list is not updated from it.
						requestAddVote(ppids, pid);
					}

				});
		bbsAdapter
				.setCommentClickListener(new XixiaoquItemContentClickListener() {
					@Override
					public void contentClick(View view, int position) {
						// The adapter stores each row's BBSModel as the clicked view's tag; the
						// detail screen is opened in comment mode.
						selectedSubject = (BBSModel) view.getTag();
						Intent intent = new Intent(UserCenter.this,
								BBSDetailActivity.class);
						Bundle bundle = new Bundle();

						bundle.putSerializable("selectedBBSModel",
								selectedSubject);
						intent.putExtras(bundle);
						intent.putExtra("fromComment", true);
						startActivity(intent);
					}
				});
		// 设置删除
		bbsAdapter
				.setDeleteClickListener(new XixiaoquItemContentClickListener() {
					@Override
					public void contentClick(View view, int position) {
						// Only the subject and position are stored here. The delete request is
						// sent after the user confirms in the dialog.
						selectedSubject = (BBSModel) view.getTag();
						deletePosition = position;
						deleteDialog = new CommonConfirmDialog(
								UserCenter.this, R.style.MyDialogStyle,
								new CommonConfirmDialog.ConfirmListener() {
									@Override
									public void confirm() {
										deleteDialog.dismiss();
										requestDeleteBBS();
									}
								});
						XixiaoquUtils.displayDialog(deleteDialog);
					}
				});

		// 设置支持或分享
		bbsAdapter
				.setSupportClcikListener(new XixiaoquItemContentClickListener() {
					@Override
					public void contentClick(View view, int position) {
						// Sends op "1" for the tapped post. Success comes back as message 2.
						selectedSubject = (BBSModel) view.getTag();
						requestUpdateSupportOrShareNum();
					}
				});
		bbsAdapter.setShareListener(new BBSAdapter.ShareListener() {
			@Override
			public void showShare() {
				// The share sheet carries only the share title and app name, not the post itself.
				cn.sharesdk.onekeyshare.OnekeyShare oks = new cn.sharesdk.onekeyshare.OnekeyShare();
				oks.setTitle(getString(R.string.share));
				oks.setText(getString(R.string.app_name));
				oks.show(UserCenter.this);
			}
		});
		ziliaoAdapter = new ZiliaoAdapter(this, values);
		// The details adapter is installed first, matching selectedTag 0. Its rows stay empty
		// until message 4 runs initZiliaoValues.
		listView.setAdapter(ziliaoAdapter);
		swipeLayout.setOnRefreshListener(this);
		InitView.instance().initSwipeRefreshLayout(swipeLayout);
		InitView.instance().initListView(listView, this);
		listView.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reaching the bottom loads the next page only when no load is in flight and the
				// last page has not been reached.
				if (!isRequested) {
					isRequested = true;
					requyestBBSValues();
				} else {
					listView.onBottomComplete();
				}
			}
		});
		// Runs after the checks above and sets both banners' final visibility.
		validateFriendship();
		// The first page of posts loads now even though the details tab is showing, so the posts
		// tab already has data when opened.
		requyestBBSValues();

	}

	/**
	 * Hides both banners for a logged-out viewer (empty id or "-1") and for one's own profile.
	 * Otherwise it shows the single-button banner for contacts and the full banner for everyone
	 * else.
	 */
	private void validateFriendship() {
		String currentUserId = SharedPreferencesTools.getInstance(this)
				.getValue("uid");
		if (currentUserId.isEmpty() || currentUserId.equals("-1")) {
			banner_layout.setVisibility(View.GONE);
			banner_layout_single.setVisibility(View.GONE);
		} else {
			if (XixiaoquApp.getInstance().getContactList().containsKey(uid)) {
				banner_layout.setVisibility(View.GONE);
				banner_layout_single.setVisibility(View.VISIBLE);
			} else {
				banner_layout.setVisibility(View.VISIBLE);
				banner_layout_single.setVisibility(View.GONE);
			}
			// Runs after the contact check so that one's own profile hides both banners even if
			// that id is in the contact list.
			if (uid != null && currentUserId != null
					&& currentUserId.equals(uid)) {
				banner_layout.setVisibility(View.GONE);
				banner_layout_single.setVisibility(View.GONE);
			}

		}
	}

	// 资料
	private void initZiliaoValues() {

		// Appends the detail rows from fields set in initUserInfo. It must run only after message
		// 4, since birthmonth, birthday and birthyear are null before that. Row order matters
		// because onItemClick and onActivityResult reach the remark row by fixed index.
		ZiliaoDto ziliaoSchool = new ZiliaoDto();
		ziliaoSchool.setLabel("学校");
		ziliaoSchool.setName(sname);

		ziliaoSchool.setImageDrawableId(R.drawable.personaldata_year_icon);
		values.add(ziliaoSchool);

		ZiliaoDto ziliaoSd = new ZiliaoDto();
		ziliaoSd.setLabel("学院");
		ziliaoSd.setName(sdname);
		ziliaoSd.setImageDrawableId(R.drawable.personaldata_academic_icon);
		values.add(ziliaoSd);

		ZiliaoDto ziliaoEntrance = new ZiliaoDto();
		ziliaoEntrance.setLabel("入学年份");

		ziliaoEntrance.setName(entrance);
		ziliaoEntrance
				.setImageDrawableId(R.drawable.personaldata_school_icon);
		values.add(ziliaoEntrance);

		ZiliaoDto ziliaoXingzuo = new ZiliaoDto();
		ziliaoXingzuo.setLabel("星座");
		// "0" marks an unknown month or day; such a row is still added but with no name.
		if (!birthmonth.equals("0") && !birthday.equals("0")) {
			String xingZuo = BirthdayToStar.date2Constellation(birthmonth,
					birthday);
			ziliaoXingzuo.setName(xingZuo);

		}

		ziliaoXingzuo
				.setImageDrawableId(R.drawable.personaldata_constellation_icon);
		values.add(ziliaoXingzuo);

		ZiliaoDto ziliaoAge = new ZiliaoDto();
		ziliaoAge.setLabel("年龄");
		// Age is the current calendar year minus the birth year, so a "0" year gives an empty age
		// row instead of the current year itself.
		if (!birthyear.equals("0")) {
			Calendar ca = Calendar.getInstance();// 得到当前日期
			int bir = Integer.parseInt(birthyear);
			old = ca.get(Calendar.YEAR) - bir;
			ziliaoAge.setName(old + "岁");
		}
		ziliaoAge.setImageDrawableId(R.drawable.personaldata_year_icon);

		values.add(ziliaoAge);

		// The remark row is only for someone else's profile. Without it, values has five rows.
		if (uid == null || currentUid == null || currentUid.equals(uid)) {

		} else {
			ZiliaoDto ziliaoNickName = new ZiliaoDto();
			ziliaoNickName.setLabel("备注");
			// A saved remark that is not blank wins; otherwise the user's nickname is shown.
			String markedName = XixiaoquDataHolder.markUserList.get(uid);
			if (markedName == null || markedName.trim().isEmpty()) {
				ziliaoNickName.setName(nickname);
			} else {
				ziliaoNickName.setName(markedName);
			}

			ziliaoNickName
					.setImageDrawableId(R.drawable.personaldata_beizhu_icon);
			values.add(ziliaoNickName);

		}
		// The details tab uses no dividers, unlike the posts tab (8dp) and the activities and
		// groups tabs (0.6dp).
		listView.setDividerHeight(0);
		ziliaoAdapter.notifyDataSetChanged();

	}

	/**
	 * Fetches one page of posts using the current index and count, and parses each JSON object
	 * into a BBSModel with its galleries, supporters, poll options and chosen option ids. The page
	 * goes to the handler as message 1 tagged with this load's generation. A missing key in any
	 * post throws JSONException, so the whole page is dropped and ERROR is sent.
	 */
	private void requyestBBSValues() {
		final List<BBSModel> templValues = new ArrayList<BBSModel>();
		// Captured before the thread starts, so each request carries the generation current when
		// it was made. A later call or refresh makes it stale.
		final int generation = ++loadGeneration;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("index", String.valueOf(index));
				params.put("count", String.valueOf(count));
				// uid is the profile owner whose posts are listed; ouid is the viewer, sent along
				// with it.
				if (uid != null && !uid.isEmpty()) {
					params.put("uid", uid);
				}
				if (currentUid != null && !currentUid.isEmpty()) {
					params.put("ouid", currentUid);
				}
				if (pTid != null && !pTid.isEmpty()) {
					params.put("ptid", pTid);
				}
				if (pName != null && !pName.isEmpty()) {
					params.put("pname", pName);
				}

				String requestValues = HttpTools
						.getData(params,
								"http://test.backend.example/service/v22/appbbsservice.php?action=get_personal_subjects");

				// A null, empty or "error" reply clears isRequested so the next bottom scroll can
				// retry.
				if (requestValues == null || requestValues.isEmpty()
						|| requestValues.equals("error")) {
					isRequested = false;
					handler.sendEmptyMessage(HandlerConstants.ERROR);
					return;
				}
				try {
					JSONArray bbsArray = new JSONArray(requestValues);
					for (int i = 0; i < bbsArray.length(); i++) {
						JSONObject object = bbsArray.getJSONObject(i);
						BBSModel model = new BBSModel();
						model.setPid(object.getString("pid"));
						model.setAuthor(object.getString("uid"));
						model.setAuthorName(object.getString("nickname"));
						model.setAuthorScid(object.getString("scid"));
						model.setAuthorSname(object.getString("scname"));
						model.setCommentNum(object.getInt("commentsnum"));
						model.setDate(object.getString("updatetime"));
						model.setSupportNum(object.getInt("supportnum"));
						model.setContent(object.getString("content"));
						model.setSupportUid(object.getString("supportuid"));
						model.setAuthorIcon(object.getString("iconpath"));
						model.setTagName(object.getString("tagname"));
						model.setTagColor(object.getString("tagcolor"));
						model.setTitle(object.getString("title"));
						model.setVoteType(object.getInt("votetype"));
						model.setOptionType(object.getInt("optiontype"));
						// Absent or JSON-null sections are skipped, leaving those model fields
						// unset.
						if (!object.isNull("galleries")) {
							JSONArray galleryArray = object
									.getJSONArray("galleries");
							List<GalleryImageEntity> galleries = new ArrayList<GalleryImageEntity>();
							for (int j = 0; j < galleryArray.length(); j++) {
								JSONObject imageObject = galleryArray
										.getJSONObject(j);
								GalleryImageEntity gallery = new GalleryImageEntity();
								gallery.setPath(imageObject.getString("path"));
								gallery.setAddTime(DateUtils
										.getDateStringFromTime(imageObject
												.getString("addtime")));
								gallery.setTitle("约约相册");
								gallery.setNickName(model.getAuthorName());
								gallery.setUserIcon(model.getAuthorIcon());
								galleries.add(gallery);
								model.setGalleries(galleries);
							}
						}
						if (!object.isNull("supportUsers")) {
							List<Member> members = new ArrayList<Member>();
							JSONArray supportArray = object
									.getJSONArray("supportUsers");
							for (int f = 0; f < supportArray.length(); f++) {
								JSONObject supportObject = supportArray
										.getJSONObject(f);
								Member member = new Member();
								member.setUid(supportObject.getString("uid"));
								member.setIconPath(supportObject
										.getString("iconpath"));
								member.setNickName(supportObject
										.getString("nickname"));
								members.add(member);
							}
							model.setSupporters(members);
						}
						if (!object.isNull("votes")) {
							List<Poll> polls = new ArrayList<Poll>();
							JSONArray pollArray = object.getJSONArray("votes");
							for (int j = 0; j < pollArray.length(); j++) {
								JSONObject pollObject = pollArray
										.getJSONObject(j);
								Poll poll = new Poll();
								poll.setPpid(pollObject.getString("ppid"));
								poll.setPid(pollObject.getString("pid"));
								poll.setDescription(pollObject
										.getString("description"));
								poll.setVnum(pollObject.getInt("vnum"));
								poll.setAddtime(pollObject.getString("addtime"));
								poll.setPath(pollObject.getString("path"));
								poll.setVpercent(pollObject
										.getDouble("vpercent"));
								polls.add(poll);
							}
							model.setPolls(polls);
						}
						if (!object.isNull("ppids")) {
							List<String> ppidValues = new ArrayList<String>();
							JSONArray ppidArray = object.getJSONArray("ppids");
							for (int k = 0; k < ppidArray.length(); k++) {
								JSONObject ppidObject = ppidArray
										.getJSONObject(k);
								ppidValues.add(ppidObject.getString("ppid"));
							}
							model.setPpids(ppidValues);
						}
						templValues.add(model);
					}
					// arg1 carries the generation so the handler can discard pages from older
					// loads.
					handler.obtainMessage(1, generation, 0, templValues).sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
					isRequested = true;
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				}

			}
		}).start();
	}

	/**
	 * Posts a support action for selectedSubject by the viewer. A status of 1 sends message 2, and
	 * any other status or parse failure sends ERROR.
	 */
	private void requestUpdateSupportOrShareNum() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", currentUid);
				params.put("pid", selectedSubject.getPid());
				params.put("op", "1");
				String requestUpdate = HttpTools
						.getData(params,
								"http://test.backend.example/service/v22/appbbsservice.php?action=submit_op");
				try {
					JSONObject object = new JSONObject(requestUpdate);
					if (object.getInt("status") == 1) {
						// No handler case matches 2, so it falls to default and the list is left
						// unchanged.
						handler.sendEmptyMessage(2);
					} else {
						handler.sendEmptyMessage(HandlerConstants.ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				}
			}
		}).start();
	}

	/**
	 * Deletes selectedSubject on the server. On status 1, message 3 removes the row at
	 * deletePosition.
	 */
	private void requestDeleteBBS() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("pid", selectedSubject.getPid());
				String requestDelete = HttpTools
						.getData(params,
								"http://test.backend.example/service/v22/appbbsservice.php?action=delete_post");
				try {
					JSONObject object = new JSONObject(requestDelete);
					int status = object.getInt("status");
					if (status == 1) {
						handler.sendEmptyMessage(3);
					} else {
						handler.sendEmptyMessage(HandlerConstants.ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				}
			}
		}).start();
	}

	/**
	 * Created on the thread running the activity and used by every background request to hand
	 * results back. What decides the branch: ERROR, 1 new page, 3 delete done, 4 profile loaded.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerConstants.ERROR:
				// Restores item clicks that onRefresh turns off, ends the bottom and
				// pull-to-refresh indicators, and shows the error toast.
				listView.setOnItemClickListener(UserCenter.this);
				listView.onBottomComplete();
				swipeLayout.setRefreshing(false);
				Toast.makeText(UserCenter.this, "请求出错，检查网络或联系管理员！",
						Toast.LENGTH_LONG).show();
				break;
			case 1:
				// A page of a load that a newer load has replaced is dropped.
				if (msg.arg1 != loadGeneration) {
					break;
				}
				// Item clicks were turned off by onRefresh while the list was empty; they come
				// back with the first page.
				listView.setOnItemClickListener(UserCenter.this);
				bbsTemplValues = (List<BBSModel>) msg.obj;
				// Pages are appended, so bbsValues holds every page loaded since the last refresh.
				bbsValues.addAll(bbsTemplValues);
				bbsAdapter.notifyDataSetChanged();
				listView.onBottomComplete();
				swipeLayout.setRefreshing(false);
				// With increasedNum 3: a first page of 6 sets index to 6 and count to 3; the next
				// full page moves index to 9. A page with fewer than 3 posts ends paging.
				if (bbsTemplValues.size() >= increasedNum) {
					if (index == 0) {
						index = count;
					} else {
						index += increasedNum;
					}
					count = increasedNum;
					isRequested = false;
				} else {
					// Last page reached: isRequested stays true and the bottom listener is
					// removed, so scrolling down requests nothing until onRefresh installs a new
					// one.
					isRequested = true;
					listView.setOnBottomListener(null);
				}
				break;
			case 3:
				// The row is removed locally only after the server confirmed the delete.
				bbsValues.remove(deletePosition);
				bbsAdapter.notifyDataSetChanged();
				break;
			case 4:
				// The activity and group adapters exist only from here on, after initUserInfo has
				// filled their lists on its thread.
				activityAdapter = new ShetuanHuodongAdapter(activityList,
						UserCenter.this);

				shetuanAdapter = new SheTuanAdapter(UserCenter.this, shetuanList);

				if (gender == 1){
		    		myselfinfo_gender.setImageResource(R.drawable.male);
		    	}
		    	else if(gender==0){
		    		myselfinfo_gender.setImageResource(R.drawable.fermale);
		    	}
				
				if (huichuan_nicheng != null && !huichuan_nicheng.isEmpty()) {
					myselfinfo_user_nicheng.setText(huichuan_nicheng);
				} else {
					myselfinfo_user_nicheng.setText(nickname);
				}
				// The avatar address is the server's fixed avatar path with icon appended; an
				// empty icon leaves only the base path.
				XixiaoquUtils
						.displayUserImage(
								"http://test.backend.example/uc_server/data/avatar/000/00/00/"
										+ icon, myselfinfo_photo);
				// Adds the detail rows to values, which already backs the installed details
				// adapter.
				initZiliaoValues();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myselfinfo_top_head:
			finish();
			break;
		case R.id.send_message:
			// checkLogin gates both chat buttons and the add-contact button; the chat screen gets
			// the profile's uid, nickname and avatar.
			if (XixiaoquUtils.checkLogin(this)) {
				Intent intent1 = new Intent(this, ChatActivity.class);
				intent1.putExtra("userId", uid);
				intent1.putExtra("nickName", nickname);
				intent1.putExtra("avatar", icon);
				startActivity(intent1);
			}
			break;
		case R.id.add_to_contactlist:
			if (XixiaoquUtils.checkLogin(this)) {
				requestAddContact();
			}
			break;
		// Each tab click resets all four tabs with setColor, then highlights the chosen one,
		// records selectedTag and swaps the adapter.
		case R.id.tv_ziliao:
			searchTipLayout.setVisibility(View.GONE);
			listView.setDividerHeight(0);
			setColor();
			selectedTag = 0;
			ziliaoTextView.setBackground(getResources().getDrawable(
					R.drawable.half_left_rotated));
			ziliaoTextView.setTextColor(Color.WHITE);
			listView.setAdapter(ziliaoAdapter);
			break;
		case R.id.tv_tiezi:
			// With no posts, a tip sits just under the header: its top margin is the header height
			// plus 52dp, converted to pixels.
			if (bbsValues.isEmpty()) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) searchTipLayout
						.getLayoutParams();
				lp.topMargin = topView.getHeight()
						+ DataTools.dip2px(UserCenter.this, 52);
				searchTipLayout.setLayoutParams(lp);
				searchTipLayout.setVisibility(View.VISIBLE);
			} else {
				searchTipLayout.setVisibility(View.GONE);
			}
			setColor();
			selectedTag = 1;
			// 0x08 is 8dp of divider between posts.
			listView.setDividerHeight(DataTools.dip2px(UserCenter.this, 0x08));
			tieziTextView.setBackgroundColor(getResources().getColor(
					R.color.xixiaoqu_grey_text));
			tieziTextView.setTextColor(Color.WHITE);
			listView.setAdapter(bbsAdapter);
			break;
		case R.id.tv_huodong:
			if (activityList.isEmpty()) {

				RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) searchTipLayout
						.getLayoutParams();
				lp.topMargin = topView.getHeight()
						+ DataTools.dip2px(UserCenter.this, 52);
				searchTipLayout.setLayoutParams(lp);
				searchTipLayout.setVisibility(View.VISIBLE);
			} else {
				searchTipLayout.setVisibility(View.GONE);
			}
			// Activities and groups use 0.6dp dividers.
			listView.setDividerHeight(DataTools.dip2px(UserCenter.this, 0.6f));
			setColor();
			selectedTag = 2;
			huodongTextView.setBackgroundColor(getResources().getColor(
					R.color.xixiaoqu_grey_text));
			huodongTextView.setTextColor(Color.WHITE);
			listView.setAdapter(activityAdapter);
			break;
		case R.id.tv_shetuan:
			if (shetuanList.isEmpty()) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) searchTipLayout
						.getLayoutParams();
				lp.topMargin = topView.getHeight()
						+ DataTools.dip2px(UserCenter.this, 52);
				searchTipLayout.setLayoutParams(lp);

				searchTipLayout.setVisibility(View.VISIBLE);
			} else {
				searchTipLayout.setVisibility(View.GONE);
			}
			listView.setDividerHeight(DataTools.dip2px(UserCenter.this, 0.6f));
			setColor();
			selectedTag = 3;
			shetuanTextView.setBackground(getResources().getDrawable(
					R.drawable.half_right_rotated));
			shetuanTextView.setTextColor(Color.WHITE);
			listView.setAdapter(shetuanAdapter);
			break;

		case R.id.send_message_single:

			if (XixiaoquUtils.checkLogin(this)) {
				Intent intent = new Intent(this, ChatActivity.class);
				intent.putExtra("userId", uid);
				intent.putExtra("nickName", nickname);
				intent.putExtra("avatar", icon);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Returns all four tabs to white with grey text so that only the clicked tab is highlighted
	 * afterwards.
	 */
	private void setColor() {
		ziliaoTextView.setBackgroundColor(Color.WHITE);
		ziliaoTextView.setTextColor(Color.rgb(112, 112, 112));
		tieziTextView.setBackgroundColor(Color.WHITE);
		tieziTextView.setTextColor(Color.rgb(112, 112, 112));
		huodongTextView.setBackgroundColor(Color.WHITE);
		huodongTextView.setTextColor(Color.rgb(112, 112, 112));
		shetuanTextView.setBackgroundColor(Color.WHITE);
		shetuanTextView.setTextColor(Color.rgb(112, 112, 112));

	}

	// 用户信息初始化
	public void initUserInfo() {
		// Fetches the profile together with the user's activities and groups. It fills the profile
		// fields, activityList and shetuanList on this thread, then sends message 4. The handler
		// reads these fields only after that message, which orders the writes before the reads.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> InitInfo = new HashMap<String, String>();
				InitInfo.put("uid", uid);
				String allinfoResult = HttpTools
						.getData(InitInfo,
								"http://test.backend.example/service/v22/appuserservice.php?action=get_personal_info_activity_group");

				// Unlike the posts request, an empty reply is not tested here; it fails JSON
				// parsing and reaches the ERROR path that way.
				if (allinfoResult == null || allinfoResult.equals("error")) {
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				} else {
					try {
						JSONObject jsonobject = new JSONObject(allinfoResult);
						if (jsonobject.getString("iconpath").isEmpty()) {
							icon = "";
						} else {
							icon = jsonobject.getString("iconpath");
						}
						nickname = jsonobject.getString("nickname");
						gender = jsonobject.getInt("gender");
						scid = jsonobject.getString("scid");
						sname = jsonobject.getString("sname");
						sdname = jsonobject.getString("sdname");
						realname = jsonobject.getString("realname");

						entrance = jsonobject.getString("entrance");
						// "0" is the server's marker for an unknown entrance year and is shown as
						// empty.
						if (entrance.equals("0")) {
							entrance = "";
						}
						birthday = jsonobject.getString("birthday");
						birthyear = jsonobject.getString("birthyear");
						birthmonth = jsonobject.getString("birthmonth");
						// strbirthday becomes "year-month-day" from the three strings, or empty
						// when the year is "0".
						if (birthyear.equals("0")) {
							strbirthday = "";
						} else {
							strbirthday = birthyear + "-" + birthmonth + "-"
									+ birthday;
						}

						// Activities are appended, so any earlier entries in activityList stay.
						JSONArray jsonact = jsonobject
								.getJSONArray("activities");

						for (int i = 0; i < jsonact.length(); i++) {
							JSONObject jact = jsonact.getJSONObject(i);
							Activities act = new Activities();
							int aid = Integer.parseInt(jact.getString("aid"));
							act.setAid(aid);
							act.setTitle(jact.getString("title"));
							act.setUid(jact.getString("uid"));
							act.setThumb(jact.getString("thumb"));
							act.setDtemplate(jact.getString("dtemplate"));
							act.setCid(jact.getString("cid"));
							act.setStarttime(jact.getString("starttime"));

							activityList.add(act);

						}

						JSONArray jgroup = jsonobject.getJSONArray("groups");
						for (int j = 0; j < jgroup.length(); j++) {
							JSONObject group = jgroup.getJSONObject(j);
							Shetuan shetuan = new Shetuan();
							int fid = Integer.parseInt(group.getString("fid"));
							shetuan.setFid(fid);
							shetuan.setIcon(group.getString("icon"));
							shetuan.setName(group.getString("name"));
							shetuan.setSid(group.getString("sid"));
							shetuan.setSdid(group.getString("sdid"));
							shetuan.setDescription(group.getString("kouhao"));
							shetuan.setUnshurank(group.getString("unshurank"));
							shetuan.setMembernum(group.getInt("membernum"));
							// The literal text "null" is kept as the level, as is any other value.
							String le = group.getString("level");
							if (le.equals("null")) {
								shetuan.setLevel("null");
							} else {
								shetuan.setLevel(le);
							}
							shetuanList.add(shetuan);

						}
						// Sent only after both lists and all profile fields are filled.
						handler.sendEmptyMessage(4);

					} catch (JSONException e1) {
						e1.printStackTrace();
						handler.sendEmptyMessage(HandlerConstants.ERROR);
					}
				}
			}
		}).start();
	}

	/**
	 * 申请添加好友
	 * 
	 */
	private void requestAddContact() {

		// The progress dialog is shown on the UI thread before the request starts and dismissed on
		// both outcomes.
		progressDialog = new ProgressDialog(this);
		String stri = getResources().getString(
				R.string.Is_sending_a_request);
		progressDialog.setMessage(stri);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		// The contact request goes through the chat library's contact manager with the "add a
		// friend" string as its reason.
		new Thread(new Runnable() {
			public void run() {

				try {
					String s = getResources().getString(
							R.string.Add_a_friend);
					EMContactManager.getInstance().addContact(uid,
							s);
					// Toasts and dialog changes must run on the UI thread, hence runOnUiThread
					// from this worker.
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							String s1 = getResources().getString(
									R.string.send_successful);
							Toast.makeText(getApplicationContext(), s1, Toast.LENGTH_LONG).show();
						}
					});
				} catch (final Exception e) {
					// The failure toast appends the exception's message to the failure text.
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							String s2 = getResources().getString(
									R.string.Request_add_buddy_failure);
							Toast.makeText(getApplicationContext(),
									s2 + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Sends the chosen poll option ids for post votePid on behalf of the viewer.
	 */
	private void requestAddVote(final String votePpids, final String votePid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("ppids", votePpids);
				params.put("uid", currentUid);
				params.put("pid", votePid);
				HttpTools
						.getData(params,
								"http://test.backend.example/service/v22/appbbsservice.php?action=post_voteoption");
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Every branch but the details tab maps the clicked position to data index arg2 - 1
		// because of the list header.
		if (selectedTag == 1) {
			// Stores the clicked holder and data index in BBSFinderHolder; onActivityResult uses
			// that index when the detail screen returns 99.
			BBSFinderHolder.selectedHolder = (BBSAdapter.ViewHolder) arg1.getTag();
			BBSFinderHolder.selectedPosistion = arg2 - 1;
			BBSModel model = bbsValues.get(arg2 - 1);
			Intent intent = new Intent(this, BBSDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("selectedBBSModel", model);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1001);
		} else if (selectedTag == 0) {
			// remark
			if (arg2 == 6) {
				// Position 6 is values index 5, the remark row, which exists only for another
				// user. Editing it is allowed only for contacts, with the current remark
				// prefilled.
				if(XixiaoquApp.getInstance().getContactList().containsKey(uid)){
					Intent intent = new Intent(this, EditNameActivity.class);
					intent.putExtra("markEdit", true);
					intent.putExtra("ouid", uid);
					intent.putExtra("nickname", values.get(5).getName());
					startActivityForResult(intent, 100);
				}else{
					Toast.makeText(this, "你们还不是好友，快去加好友吧", Toast.LENGTH_SHORT).show();
				}
				
			}

		} else if (selectedTag == 2) {
			Intent intent = new Intent(this, ActivityDetailActivity.class);
			intent.putExtra("title", activityList.get(arg2 - 1).getTitle());
			intent.putExtra("aid",
					Integer.toString(activityList.get(arg2 - 1).getAid()));
			intent.putExtra("userid", activityList.get(arg2 - 1).getUid());

			intent.putExtra("imageURl", activityList.get(arg2 - 1).getThumb());
			intent.putExtra("starttime", activityList.get(arg2 - 1)
					.getStarttime());

			intent.putExtra("dtemplate", activityList.get(arg2 - 1)
					.getDtemplate());
			startActivity(intent);

		} else if (selectedTag == 3) {
			// On one's own profile, a group opens management only when the level equals MEMBER,
			// MANAGER or ADMINISTRATOR; other levels do nothing.
			if (isSameUser) {
				if (shetuanList.get(arg2-1).getLevel().equals(ForumLevel.MEMBER)|| shetuanList.get(arg2-1).getLevel().equals(ForumLevel.MANAGER)
						||shetuanList.get(arg2-1).getLevel().equals(ForumLevel.ADMINISTRATOR)) {
					Intent managerIntent = new Intent(this,
							GroupManageActivity.class);
					managerIntent.putExtra("uid", uid);
					managerIntent.putExtra("fid", String
							.valueOf(shetuanList.get(arg2 - 1).getFid()));
					managerIntent.putExtra("level", shetuanList.get(arg2 - 1)
							.getLevel());

					// The tapped group is also shared through GroupsFinderHolder for the
					// management screen.
					GroupsFinderHolder.selectedShetuan = shetuanList
							.get(arg2 - 1);

					startActivity(managerIntent);
				}

			} else {
				// Other users' groups open the visitor detail page with tag "0", passing the level
				// and fid.
				Intent youkeintent = new Intent();
				youkeintent.setClass(this, ShetuanDetailActivity.class);
				youkeintent.putExtra("tag", "0");
				youkeintent.putExtra("level", shetuanList.get(arg2 - 1)
						.getLevel());

				youkeintent.putExtra("fid", Integer.toString(shetuanList.get(
						arg2 - 1).getFid()));
				startActivity(youkeintent);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode: 99 means the opened post was deleted and 100
		// means a new remark was saved.
		switch (resultCode) {
		case 99:
			// The size check guards against a list that shrank after the detail screen opened, for
			// example through a refresh.
			if (bbsValues.size() > BBSFinderHolder.selectedPosistion) {
				bbsValues.remove(BBSFinderHolder.selectedPosistion);
			}
			bbsAdapter.notifyDataSetChanged();
			break;
		case 100:
			// The new remark updates the remark row (values index 5) and the shared remark map, so
			// later visits show it too.
			String markName = data.getStringExtra("editnickname");
			if(values.size()>5 && values.get(5)!=null){
				values.get(5).setName(markName);
			}
			
			ziliaoAdapter.notifyDataSetChanged();
			XixiaoquDataHolder.markUserList.put(uid, markName);
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Only the posts tab reloads; the other tabs just stop the spinner.
		if (selectedTag == 1) {
			// Resets paging to its first-page state (index 0, count 6) and clears filters and
			// lists. The new call bumps loadGeneration, so pages still in flight from before are
			// ignored.
			index = 0;
			count = 6;
			pTid = null;
			pName = null;
			// Item taps are disabled while the list is empty; message 1 or ERROR re-enables them.
			listView.setOnItemClickListener(null);
			bbsValues.clear();
			bbsTemplValues.clear();
			bbsAdapter.notifyDataSetChanged();
			requyestBBSValues();
			// Installed again because reaching the last page removes the bottom listener.
			listView.setOnBottomListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isRequested) {
						isRequested = true;
						UserCenter.this.requyestBBSValues();
					} else {
						listView.onBottomComplete();
					}
				}
			});

		} else if (selectedTag == 0) {
			swipeLayout.setRefreshing(false);

		} else if (selectedTag == 2) {
			swipeLayout.setRefreshing(false);
		} else if (selectedTag == 3) {

			swipeLayout.setRefreshing(false);
		}
	}
}
