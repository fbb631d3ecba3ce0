/*
 * Shows a pull-to-refresh, animated list of clubs fetched from a web service, with a filter bar of
 * four tabs that open popups for category, college and sort order. Network calls run on plain
 * threads and report back through the handler field with message codes 1, 2, 4, 999 and
 * HandlerConstants.ERROR, which update the shared lists and the adapter on the main thread. The
 * category list loads page by page as the user reaches the bottom; index, count, isRequested and
 * requestSerial track that paging. The college list is fetched in one piece, and the college tab
 * stays unclickable until the institute list has arrived and its popup is built. Tapping a club
 * opens a detail screen or a management screen, depending on the user's level in that club.
 */
package com.ixmeto.xixiaoqu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.ixmeto.xixiaoqu.adapter.CardsAnimationAdapter;
import com.ixmeto.xixiaoqu.adapter.SheTuanAdapter;
import com.ixmeto.xixiaoqu.constants.ForumLevel;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.entity.Shetuan;
import com.ixmeto.xixiaoqu.entity.Xueyuan;
import com.ixmeto.xixiaoqu.initview.InitView;
import com.ixmeto.xixiaoqu.shetuan.popupwindow.PopupWindow_Shetuan_AllStyle;
import com.ixmeto.xixiaoqu.shetuan.popupwindow.PopupWindow_Shetuan_AllXueyuan;
import com.ixmeto.xixiaoqu.shetuan.popupwindow.PopupWindow_Shetuan_Sort;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.wedget.swiptlistview.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back button and all four filter tabs, and as the
 * pull-to-refresh listener.
 */
public class ShetuanChooseActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	PopupWindow_Shetuan_AllStyle allstyleView;
	PopupWindow_Shetuan_AllXueyuan xueyuanView;
	PopupWindow_Shetuan_Sort sortView;
	PopupWindow_Shetuan_AllXueyuan allxueyuanView;
	Resources resources;
	/**
	 * Holds the four filter tabs in the order category, college, sort, default. The highlight code
	 * casts child 0 of each tab to an arrow view and child 1 to a TextView, so every tab layout
	 * must keep those two children in that order.
	 */
	RelativeLayout middle_Container[] = new RelativeLayout[4];
	RelativeLayout shetuan_middle_view1, shetuan_middle_view2;
	ImageView shetuan_style_back;
	private TextView shetuan_style_text, xueyuan_style_text;
	private TextView shetuan_paixu_text;
	LinearLayout shetuan_shaixuan;
	/**
	 * fup starts from the intent and is replaced when a category is picked; uid and scid come from
	 * the "shared" preferences, are null when absent, and are sent to the service as they are.
	 */
	private String shetuanstyle, fup, uid, scid;
	SharedPreferences shared, urlshared;
	/**
	 * shetuan_stylelist and shetuan_xueyuanlist are staging buffers filled by a fetch; the handler
	 * appends them to shetuanlist, the list given to the adapter, on message 1 or 4.
	 */
	ArrayList<Shetuan> shetuan_stylelist = new ArrayList<Shetuan>();
	ArrayList<Shetuan> shetuan_xueyuanlist = new ArrayList<Shetuan>();
	ArrayList<Shetuan> shetuan_sortlist = new ArrayList<Shetuan>();
	/**
	 * Null until initxueyuan has run; the college popup's click handler indexes into it by row
	 * position.
	 */
	public static ArrayList<Xueyuan> xueyuan = null;
	ArrayList<Shetuan> shetuanlist = new ArrayList<Shetuan>();
	protected ProgressBar mProgressBar;
	/**
	 * Also stays true after a page of fewer than 3 items or a parse failure, which stops bottom
	 * paging; it becomes false again only after a network error or after a later page with 3 or
	 * more items.
	 */
	private boolean isRequested = false; // 是否正在请求数据
	/**
	 * Only the category fetch uses this counter; a result whose serial no longer matches the
	 * latest one is dropped.
	 */
	private int requestSerial = 0; // 社团列表请求序号
	private int index = 0; // 请求的开始索引，每次请求数据
	private int count = 10; // 每次请求的数量
	private int increasedNum = 3; // 每次自增加量
	/**
	 * Index into middle_Container of the highlighted tab; 3 is the default tab and means that no
	 * popup is open.
	 */
	private int proPosition = 3;
	/**
	 * 1 is category mode (the only mode that pages), 2 is college mode and 3 is sort mode;
	 * onRefresh and the bottom listener branch on it.
	 */
	private int currentSelected = 1;
	private SwipeRefreshLayout swipeLayout;
	private SwipeListView shetuanlistView;
	private SheTuanAdapter shetuanadapter;
	private String sdid, sdname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shetuan_choose);
		shetuan_shaixuan = (LinearLayout) findViewById(R.id.shetuan_shaixuan);
		resources = getResources();
		Intent intent = getIntent();
		shetuanstyle = intent.getStringExtra("style");
		fup = intent.getStringExtra("fup");
		shared = getSharedPreferences("shared", MODE_PRIVATE);
		uid = shared.getString("uid", null);
		scid = shared.getString("scid", null);
		shetuan_style_text = (TextView) findViewById(R.id.shetuan_style_text);
		shetuan_style_text.setText(shetuanstyle);
		xueyuan_style_text = (TextView) findViewById(R.id.xueyuan_style_text);
		shetuan_paixu_text = (TextView) findViewById(R.id.shetuan_paixu_text);
		shetuan_style_back = (ImageView) findViewById(R.id.shetuan_style_back);
		shetuan_middle_view1 = (RelativeLayout) findViewById(R.id.shetuan_middle_view1);
		shetuan_middle_view2 = (RelativeLayout) findViewById(R.id.shetuan_middle_view2);
		middle_Container[0] = (RelativeLayout) findViewById(R.id.allstyle);
		middle_Container[1] = (RelativeLayout) findViewById(R.id.allxueyuan);
		middle_Container[2] = (RelativeLayout) findViewById(R.id.shetuan_moren_paixu);
		middle_Container[3] = (RelativeLayout) findViewById(R.id.shetuan_moren);
		middle_Container[0].setOnClickListener(this);
		middle_Container[1].setOnClickListener(this);
		// 学院列表加载完成前不可点击
		middle_Container[1].setClickable(false);
		middle_Container[2].setOnClickListener(this);
		middle_Container[3].setOnClickListener(this);
		shetuan_style_back.setOnClickListener(this);
		// 社团列表
		shetuanlistView = (SwipeListView) findViewById(R.id.allchooselist);
		mProgressBar = (ProgressBar) findViewById(R.id.choose_progressBar);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.choose_container);
		swipeLayout.setOnRefreshListener(this);
		InitView.instance().initSwipeRefreshLayout(swipeLayout);
		InitView.instance().initListView(shetuanlistView, this);
		// Runs when the list is scrolled to its bottom and decides whether to fetch the next
		// category page.
		shetuanlistView.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In college or sort mode nothing more is loaded, so the footer is closed at once.
				if (currentSelected == 1) {
					// isRequested is set before the fetch starts, so repeated bottom events cannot
					// start a second request for the same index.
					if (!isRequested) {
						isRequested = true;
						mProgressBar.setVisibility(View.GONE);
						initshetuanlist();
					} else {
						shetuanlistView.onBottomComplete();
					}
				} else {
					mProgressBar.setVisibility(View.GONE);
					shetuanlistView.onBottomComplete();
				}
			}
		});
		shetuanlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Level APPLYER opens the detail screen with tag "0"; level "1" or MEMBER opens
				// the management screen with tag "1" and also passes level and title; a tap on a
				// club with any other level does nothing.
				if (shetuanadapter.getList().get(position).getLevel().equals(ForumLevel.APPLYER)) {
					Intent intent = new Intent();
					intent.setClass(view.getContext(), ShetuanDetailActivity.class);
					intent.putExtra("uid", uid);
					intent.putExtra("tag", "0");
					intent.putExtra("fid", Integer.toString(shetuanadapter.getList().get(position).getFid()));
					intent.putExtra("sid", shetuanadapter.getList().get(position).getSid());
					intent.putExtra("sdid", shetuanadapter.getList().get(position).getSdid());
					intent.putExtra("icon", shetuanadapter.getList().get(position).getIcon());
					intent.putExtra("unshurank", shetuanadapter.getList().get(position).getUnshurank());
					startActivity(intent);
				} else if (shetuanadapter.getList().get(position).getLevel().equals("1") || shetuanadapter.getList().get(position).getLevel().equals(ForumLevel.MEMBER)) {
					Intent intent1 = new Intent();
					intent1.setClass(view.getContext(), ShetuanManageActivity.class);
					intent1.putExtra("uid", uid);
					intent1.putExtra("tag", "1");
					intent1.putExtra("fid", Integer.toString(shetuanadapter.getList().get(position).getFid()));
					intent1.putExtra("icon", shetuanadapter.getList().get(position).getIcon());
					intent1.putExtra("sid", shetuanadapter.getList().get(position).getSid());
					intent1.putExtra("sdid", shetuanadapter.getList().get(position).getSdid());
					intent1.putExtra("level", shetuanadapter.getList().get(position).getLevel());
					intent1.putExtra("title", shetuanadapter.getList().get(position).getName());
					intent1.putExtra("unshurank", shetuanadapter.getList().get(position).getUnshurank());
					startActivity(intent1);
				}
			}
		});
		// The adapter is built from shetuanlist, so handler messages that append to shetuanlist
		// and call notifyDataSetChanged are what refresh the rows.
		shetuanadapter = new SheTuanAdapter(this, shetuanlist);
		AnimationAdapter animationAdapter = new CardsAnimationAdapter(shetuanadapter);
		animationAdapter.setAbsListView(shetuanlistView);
		shetuanlistView.setAdapter(animationAdapter);
		// Both fetches start together; message 2 unlocks the college tab whether or not the club
		// list has finished loading.
		initshetuanlist();
		initxueyuan();
		allstyleView = new PopupWindow_Shetuan_AllStyle(this, allstyleViewOnclick);
		allstyleView.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Restores the tab at proPosition to its idle look (down arrow, green text, white
				// background), then marks the default tab as current.
				middle_Container[proPosition].getChildAt(0).setBackgroundResource(R.drawable.down);
				((TextView) middle_Container[proPosition].getChildAt(1)).setTextColor(resources.getColor(R.color.green1));
				middle_Container[proPosition].setBackgroundResource(android.R.color.white);
				shetuan_middle_view1.setVisibility(View.VISIBLE);
				proPosition = 3;
			}
		});
		sortView = new PopupWindow_Shetuan_Sort(this, sortViewOnclick);
		sortView.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				middle_Container[proPosition].getChildAt(0).setBackgroundResource(R.drawable.down);
				((TextView) middle_Container[proPosition].getChildAt(1)).setTextColor(resources.getColor(R.color.green1));
				middle_Container[proPosition].setBackgroundResource(android.R.color.white);
				proPosition = 3;
				shetuan_middle_view2.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Fetches one category page for fup, starting at index with count items. The HTTP call runs on
	 * a worker thread, and the parsing is posted back to the main thread.
	 */
	private void initshetuanlist() {
		shetuan_stylelist.clear();
		// Example: a refresh during a pending fetch raises requestSerial from 1 to 2, so when the
		// older fetch returns, its serial of 1 fails the check below and its result is ignored.
		final int serial = ++requestSerial;
		// The paging values are captured now, so the worker sends the values that were current at
		// call time even if the fields change before it runs.
		final int reqIndex = index;
		final int reqCount = count;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> shetuanl = new HashMap<String, String>();
				shetuanl.put("uid", uid);
				shetuanl.put("fup", fup);
				shetuanl.put("sid", scid);
				shetuanl.put("index", String.valueOf(reqIndex));
				shetuanl.put("count", String.valueOf(reqCount));
				final String shetuanResult = HttpTools.getData(shetuanl, "http://api.campus.example/service/appgroupservice.php?action=getUserinfoAndGroups");
				// The handler belongs to the main thread, so the parsing and field updates below
				// never run on the worker thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 已被新的请求取代的结果不再处理
						if (serial != requestSerial) {
							return;
						}
						// After a network error isRequested is cleared, so reaching the bottom
						// again retries the same index.
						if (shetuanResult.equals("error")) {
							isRequested = false;
							shetuanlistView.onBottomComplete();
							handler.sendEmptyMessage(HandlerConstants.ERROR);
						} else {
							try {
								JSONObject jsonObject = new JSONObject(shetuanResult);
								JSONArray jsonArray = jsonObject.getJSONArray("groupinfo");
								// Example: the first request asks for index 0, count 10 and gets
								// 10 items, so index becomes 10 and count becomes 3; the next
								// request gets 3 items and index becomes 13. increasedNum equals
								// that page size of 3.
								if (jsonArray.length() >= 3) {
									if (index == 0) {
										index = count;
									} else {
										index = index + increasedNum;
									}
									count = 3;
								} else {
									// A page of fewer than 3 items is taken as the end of the
									// list; isRequested stays true, so the bottom listener stops
									// fetching.
									isRequested = true;
								}
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject json = jsonArray.getJSONObject(i);
									Shetuan stuan = new Shetuan();
									stuan.setFid(json.getInt("fid"));
									stuan.setName(json.getString("name"));
									stuan.setSid(json.getString("sid"));
									stuan.setSdid(json.getString("sdid"));
									stuan.setDescription(json.getString("kouhao"));
									stuan.setMembernum(json.getInt("membernum"));
									stuan.setUnshurank(json.getString("unshurank"));
									stuan.setIcon(json.getString("icon"));
									String le = json.getString("level");
									// A level that reads as the string "null" is stored as
									// APPLYER, which sends a tap on that club to the detail
									// screen.
									if (le.equals("null")) {
										stuan.setLevel(ForumLevel.APPLYER);
									} else {
										stuan.setLevel(le);
									}
									shetuan_stylelist.add(stuan);
								}
							} catch (JSONException e) {
								// A malformed response also stops paging. Message 999 closes the
								// footer, and the finally block still queues message 1, so items
								// parsed before the failing entry are still appended.
								isRequested = true;
								e.printStackTrace();
								handler.sendEmptyMessage(999);
							} finally {
								handler.sendEmptyMessage(1);
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Loads the colleges of school scid into the static xueyuan list on a worker thread and sends
	 * message 2 on success. A network error shows the toast; a parse error is only logged, which
	 * leaves the college tab unclickable.
	 */
	public void initxueyuan() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> Xueyuan1 = new HashMap<String, String>();
				Xueyuan1.put("scid", scid);
				String initxueyuaninfo = HttpTools.getData(Xueyuan1, "http://api.campus.example/service/appschoolservice.php?action=get_shool_institute");
				if (initxueyuaninfo.equals("error")) {
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				} else {
					try {
						xueyuan = new ArrayList<Xueyuan>();
						JSONArray jsonArray = new JSONArray(initxueyuaninfo);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							Xueyuan xyl = new Xueyuan();
							xyl.setSdid(jsonObject.getInt("sdid"));
							xyl.setSdname(jsonObject.getString("sdname"));
							xueyuan.add(xyl);
						}
						handler.sendEmptyMessage(2);
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	@Override
	public void onRefresh() {
		mProgressBar.setVisibility(View.GONE);
		executeRefresh();
		swipeLayout.setRefreshing(false);
	}

	/**
	 * Resets paging to index 0 and count 10 and empties the shown list. In college mode the
	 * college list is fetched again; in category or sort mode the first category page is fetched.
	 */
	private void executeRefresh() {
		mProgressBar.setVisibility(View.VISIBLE);
		index = 0;
		count = 10;
		shetuanadapter.getList().clear();
		shetuanadapter.notifyDataSetChanged();
		if (currentSelected == 2) {
			initxueyuan_shetuanlist();
		} else {
			initshetuanlist();
		}
	}

	/**
	 * Fetches every club of the college in sdid in one unpaged request and parses it on the worker
	 * thread into shetuan_xueyuanlist. Here the level is read from the "userlevel" key, and sdid
	 * must already have been set by the college popup.
	 */
	private void initxueyuan_shetuanlist() {
		shetuan_xueyuanlist.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> xueyuan_shetuan = new HashMap<String, String>();
				xueyuan_shetuan.put("uid", uid);
				xueyuan_shetuan.put("scid", scid);
				xueyuan_shetuan.put("sdid", sdid);
				String xueyuan_shetuan_Result = HttpTools.getData(xueyuan_shetuan, "http://api.campus.example/service/appgroupservice.php?action=get_groups_bysdid");
				if (xueyuan_shetuan_Result.equals("error")) {
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				} else {
					try {
						JSONArray jsonArray = new JSONArray(xueyuan_shetuan_Result);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							Shetuan stuan = new Shetuan();
							stuan.setFid(json.getInt("fid"));
							stuan.setName(json.getString("name"));
							stuan.setSid(json.getString("sid"));
							stuan.setSdid(json.getString("sdid"));
							stuan.setDescription(json.getString("kouhao"));
							stuan.setMembernum(json.getInt("membernum"));
							stuan.setUnshurank(json.getString("unshurank"));
							stuan.setIcon(json.getString("icon"));
							String le = json.getString("userlevel");
							if (le.equals("null")) {
								stuan.setLevel(ForumLevel.APPLYER);
							} else {
								stuan.setLevel(le);
							}
							shetuan_xueyuanlist.add(stuan);
						}
						handler.sendEmptyMessage(4);
					} catch (JSONException e) {
						// No message 4 is sent, so nothing from this response is shown; message
						// 999 only hides the progress bar and closes the footer.
						isRequested = false;
						e.printStackTrace();
						handler.sendEmptyMessage(999);
					}
				}
			}
		}).start();
	}

	/**
	 * Starts the category list over after fup changes: paging returns to index 0 and count 10,
	 * both lists are emptied, and the college and sort labels go back to their defaults before the
	 * first page is fetched.
	 */
	private void updateshetuan_style() {
		index = 0;
		count = 10;
		increasedNum = 3;
		shetuan_xueyuanlist.clear();
		shetuanlist.clear();
		shetuanadapter.getList().clear();
		xueyuan_style_text.setText("所有学院");
		shetuan_paixu_text.setText("默认排序");
		initshetuanlist();
	}

	/**
	 * Codes handled here: 1 appends a category page, 4 replaces the list with a college's clubs,
	 * 999 means a parse failure, ERROR means a network failure, and 2 means the colleges have
	 * loaded.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				shetuanlist.addAll(shetuan_stylelist);
				shetuanadapter.notifyDataSetChanged();
				// Paging resumes only after a full page; a short page leaves isRequested true as
				// set in initshetuanlist.
				if (shetuan_stylelist.size() >= 3) {
					isRequested = false;
				}
				mProgressBar.setVisibility(View.GONE);
				shetuanlistView.onBottomComplete();
			} else if (msg.what == 4) {
				// Empties the adapter's list before appending into shetuanlist, so choosing a
				// college replaces the rows instead of extending them.
				shetuanadapter.getList().clear();
				shetuanlist.addAll(shetuan_xueyuanlist);
				shetuanadapter.notifyDataSetChanged();
				mProgressBar.setVisibility(View.GONE);
				shetuanlistView.onBottomComplete();
			} else if (msg.what == 999) {
				mProgressBar.setVisibility(View.GONE);
				shetuanlistView.onBottomComplete();
			} else if (msg.what == HandlerConstants.ERROR) {
				mProgressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "您的网络出现异常，请检查！", Toast.LENGTH_LONG).show();
			} else if (msg.what == 2) {
				// The college popup is created only here, and the tab was unclickable until now,
				// so the college case in onClick can use allxueyuanView without a null check.
				middle_Container[1].setClickable(true);
				allxueyuanView = new PopupWindow_Shetuan_AllXueyuan(ShetuanChooseActivity.this, allxueyuanViewOnclick);
				allxueyuanView.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// Unlike the other two popups, closing this one shows both dividers again,
						// because opening the college tab hides both.
						middle_Container[proPosition].getChildAt(0).setBackgroundResource(R.drawable.down);
						((TextView) middle_Container[proPosition].getChildAt(1)).setTextColor(resources.getColor(R.color.green1));
						middle_Container[proPosition].setBackgroundResource(android.R.color.white);
						proPosition = 3;
						shetuan_middle_view1.setVisibility(View.VISIBLE);
						shetuan_middle_view2.setVisibility(View.VISIBLE);
					}
				});
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shetuan_style_back:
			finish();
			break;
		case R.id.allstyle:
			// currentSelected changes even when the click only closes the popup, and this decides
			// which fetch is used by bottom paging and pull-to-refresh.
			currentSelected = 1;
			if (proPosition != 0) {
				// allxueyuanView is still null when the colleges have not loaded yet.
				if (allxueyuanView != null) {
					allxueyuanView.dismiss();
				}
				sortView.dismiss();
				middle_Container[0].getChildAt(0).setBackgroundResource(R.drawable.up);
				middle_Container[0].setBackgroundResource(R.color.green1);
				((TextView) middle_Container[0].getChildAt(1)).setTextColor(Color.WHITE);
				middle_Container[proPosition].getChildAt(0).setBackgroundResource(R.drawable.down);
				((TextView) middle_Container[proPosition].getChildAt(1)).setTextColor(resources.getColor(R.color.green1));
				middle_Container[proPosition].setBackgroundResource(android.R.color.white);
				// The dividers beside an open tab are hidden: view1 for the category popup, both
				// for the college popup, view2 for the sort popup.
				shetuan_middle_view1.setVisibility(View.INVISIBLE);
				shetuan_middle_view2.setVisibility(View.VISIBLE);
				allstyleView.showAsDropDown(shetuan_shaixuan);
				proPosition = 0;
			} else {
				middle_Container[proPosition].getChildAt(0).setBackgroundResource(R.drawable.down);
				((TextView) middle_Container[proPosition].getChildAt(1)).setTextColor(resources.getColor(R.color.green1));
				middle_Container[proPosition].setBackgroundResource(android.R.color.white);
				allstyleView.dismiss();
				shetuan_middle_view1.setVisibility(View.VISIBLE);
				proPosition = 3;
			}
			break;
		case R.id.allxueyuan:
			currentSelected = 2;
			if (proPosition != 1) {
				allstyleView.dismiss();
				sortView.dismiss();
				middle_Container[1].getChildAt(0).setBackgroundResource(R.drawable.up);
				middle_Container[1].setBackgroundResource(R.color.green1);
				((TextView) middle_Container[1].getChildAt(1)).setTextColor(Color.WHITE);
				middle_Container[proPosition].getChildAt(0).setBackgroundResource(R.drawable.down);
				((TextView) middle_Container[proPosition].getChildAt(1)).setTextColor(resources.getColor(R.color.green1));
				middle_Container[proPosition].setBackgroundResource(android.R.color.white);
				shetuan_middle_view1.setVisibility(View.INVISIBLE);
				shetuan_middle_view2.setVisibility(View.INVISIBLE);
				allxueyuanView.showAsDropDown(shetuan_shaixuan);
				proPosition = 1;
			} else {
				middle_Container[proPosition].getChildAt(0).setBackgroundResource(R.drawable.down);
				((TextView) middle_Container[proPosition].getChildAt(1)).setTextColor(resources.getColor(R.color.green1));
				middle_Container[proPosition].setBackgroundResource(android.R.color.white);
				allxueyuanView.dismiss();
				shetuan_middle_view1.setVisibility(View.VISIBLE);
				shetuan_middle_view2.setVisibility(View.VISIBLE);
				proPosition = 3;
			}
			break;
		case R.id.shetuan_moren_paixu:
			currentSelected = 3;
			if (proPosition != 2) {
				allstyleView.dismiss();
				if (allxueyuanView != null) {
					allxueyuanView.dismiss();
				}
				middle_Container[2].getChildAt(0).setBackgroundResource(R.drawable.up);
				middle_Container[2].setBackgroundResource(R.color.green1);
				((TextView) middle_Container[2].getChildAt(1)).setTextColor(Color.WHITE);
				middle_Container[proPosition].getChildAt(0).setBackgroundResource(R.drawable.down);
				((TextView) middle_Container[proPosition].getChildAt(1)).setTextColor(resources.getColor(R.color.green1));
				middle_Container[proPosition].setBackgroundResource(android.R.color.white);
				shetuan_middle_view1.setVisibility(View.VISIBLE);
				shetuan_middle_view2.setVisibility(View.INVISIBLE);
				sortView.showAsDropDown(shetuan_shaixuan);
				proPosition = 2;
			} else {
				middle_Container[proPosition].getChildAt(0).setBackgroundResource(R.drawable.down);
				((TextView) middle_Container[proPosition].getChildAt(1)).setTextColor(resources.getColor(R.color.green1));
				middle_Container[proPosition].setBackgroundResource(android.R.color.white);
				proPosition = 3;
				sortView.dismiss();
				shetuan_middle_view2.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.shetuan_moren:
			// The default tab has no popup: it only moves the highlight to itself and shows both
			// dividers, and it leaves currentSelected unchanged.
			if (proPosition != 3) {
				middle_Container[3].getChildAt(0).setBackgroundResource(R.drawable.up);
				middle_Container[3].setBackgroundResource(R.color.green1);
				((TextView) middle_Container[3].getChildAt(1)).setTextColor(Color.WHITE);
				middle_Container[proPosition].getChildAt(0).setBackgroundResource(R.drawable.down);
				((TextView) middle_Container[proPosition].getChildAt(1)).setTextColor(resources.getColor(R.color.green1));
				middle_Container[proPosition].setBackgroundResource(android.R.color.white);
				proPosition = 3;
			}
			shetuan_middle_view1.setVisibility(View.VISIBLE);
			shetuan_middle_view2.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * position indexes straight into xueyuan, so the popup's rows must be in the same order as
	 * that list; sdid is set before the fetch that reads it.
	 */
	private AdapterView.OnItemClickListener allxueyuanViewOnclick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			allxueyuanView.dismiss();
			mProgressBar.setVisibility(View.VISIBLE);
			sdid = Integer.toString(xueyuan.get(position).getSdid());
			sdname = xueyuan.get(position).getSdname();
			xueyuan_style_text.setText(sdname);
			shetuan_style_text.setText("所有类别");
			shetuan_paixu_text.setText("默认排序");
			initxueyuan_shetuanlist();
		}
	};

	private View.OnClickListener sortViewOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			sortView.dismiss();
			switch (v.getId()) {
			}
		}
	};

	/**
	 * Each category button sets the label and the fup value sent to the service, shows the
	 * progress bar and restarts the category list through updateshetuan_style; any other id only
	 * closes the popup.
	 */
	private View.OnClickListener allstyleViewOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			allstyleView.dismiss();
			switch (v.getId()) {
			case R.id.shetuan_shijian:
				shetuan_style_text.setText("社会实践");
				fup = "4";
				mProgressBar.setVisibility(View.VISIBLE);
				updateshetuan_style();
				break;
			case R.id.shetuan_aixin:
				shetuan_style_text.setText("爱心公益");
				fup = "8";
				mProgressBar.setVisibility(View.VISIBLE);
				updateshetuan_style();
				break;
			case R.id.shetuan_like:
				shetuan_style_text.setText("兴趣爱好");
				fup = "3";
				mProgressBar.setVisibility(View.VISIBLE);
				updateshetuan_style();
				break;
			case R.id.shetuan_xueshu:
				shetuan_style_text.setText("学术创新");
				fup = "7";
				mProgressBar.setVisibility(View.VISIBLE);
				updateshetuan_style();
				break;
			case R.id.shetuan_yishu:
				shetuan_style_text.setText("艺术文化");
				fup = "6";
				mProgressBar.setVisibility(View.VISIBLE);
				updateshetuan_style();
				break;
			case R.id.shetuan_xuexiaozuzhi:
				shetuan_style_text.setText("学生组织");
				fup = "5";
				mProgressBar.setVisibility(View.VISIBLE);
				updateshetuan_style();
				break;
			case R.id.shetuan_guanfangzuzhi:
				shetuan_style_text.setText("官方组织");
				fup = "88";
				mProgressBar.setVisibility(View.VISIBLE);
				updateshetuan_style();
				break;
			case R.id.shetuan_banjituanti:
				shetuan_style_text.setText("班级团队");
				fup = "87";
				mProgressBar.setVisibility(View.VISIBLE);
				updateshetuan_style();
				break;
			}
		}
	};
}
