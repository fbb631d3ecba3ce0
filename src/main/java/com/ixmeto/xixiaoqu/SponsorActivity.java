/*
 * Shows a paged, filterable list of sponsors fetched over HTTP on worker threads. On creation it
 * loads the city and type filter lists and the first page of sponsors. Parsed results go to the
 * main-thread handler, which either builds the three filter popups or appends a page to the
 * adapter's list. City, type and sort order live in fields that the next request reads, and each
 * filter pick resets the offset and calls onRefresh. A counter stamped on every page request lets
 * the handler drop results from a load that a newer one has replaced, and reaching the list bottom
 * asks for the next page while isRequested is false.
 */
package com.ixmeto.xixiaoqu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.initview.InitView;
import com.ixmeto.xixiaoqu.sponsor.Sponsor;
import com.ixmeto.xixiaoqu.sponsor.SponsorAdapter;
import com.ixmeto.xixiaoqu.sponsor.SponsorSort;
import com.ixmeto.xixiaoqu.sponsor.SponsorSortpop;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.wedget.swiptlistview.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赞助商主界面
 */
public class SponsorActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {

	private TextView cityNameView, typeView, orderView;
	private SwipeListView listView;
	/**
	 * Filter values that requestSponsors reads. When null or empty, city and type are left out of
	 * the request and the order falls back to rank. An empty selectedCity means the all-cities
	 * entry was picked.
	 */
	private String selectedCity, selectedType, orderType;
	/**
	 * Filled on a worker thread by requestSortInfo, each list starting with an entry of id 0 that
	 * stands for all. The popups are built over these same lists.
	 */
	List<SponsorSort> cities = new ArrayList<SponsorSort>();
	List<SponsorSort> types = new ArrayList<SponsorSort>();
	List<SponsorSort> orders = new ArrayList<SponsorSort>();
	/**
	 * Backs the adapter. Pages are appended here on the main thread, and the list is cleared on
	 * every refresh or filter pick.
	 */
	List<Sponsor> sponsors = new ArrayList<Sponsor>();
	List<Sponsor> tempSponsors = new ArrayList<Sponsor>();
	private SponsorAdapter adapter;
	private SponsorSortpop cityPop, orderPop, typePop;
	/**
	 * While true, bottom hits start no load. It is set when a bottom load starts or a page comes
	 * back short, and cleared by a full page or an error.
	 */
	private boolean isRequested = false;
	/**
	 * index is the offset sent with each request and count is the page size. increasedNum is both
	 * the step the offset moves by and the size a page must reach to count as full. Example: a
	 * page of 10 moves index from 0 to 10, while a page of 7 leaves it and ends paging.
	 */
	private int index = 0, count = 10, increasedNum = 10;
	/**
	 * Raised by each requestSponsors call and stamped into its messages as arg1, so only the
	 * latest load's page or error is applied.
	 */
	private int loadGeneration = 0;
	protected ProgressBar mProgressBar;
	private SwipeRefreshLayout swipeLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sponsor);

		FrameLayout backLayout = (FrameLayout) findViewById(R.id.backLayout);
		backLayout.setOnClickListener(this);
		cityNameView = (TextView) findViewById(R.id.city_name);
		typeView = (TextView) findViewById(R.id.department_name);
		orderView = (TextView) findViewById(R.id.order_name);
		RelativeLayout cityStyleView = (RelativeLayout) findViewById(R.id.cityStyle);
		cityStyleView.setOnClickListener(this);
		RelativeLayout typeStyleView = (RelativeLayout) findViewById(R.id.departmentStyle);
		typeStyleView.setOnClickListener(this);
		RelativeLayout orderStyleView = (RelativeLayout) findViewById(R.id.orderStyle);
		orderStyleView.setOnClickListener(this);
		listView = (SwipeListView) findViewById(R.id.sponsors);
		listView.setOnItemClickListener(this);
		mProgressBar = (ProgressBar) findViewById(R.id.choose_progressBar);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.sponsorcontainer);
		swipeLayout.setOnRefreshListener(this);
		InitView.instance().initSwipeRefreshLayout(swipeLayout);

		InitView.instance().initListView(listView,this);
		// Sort options are fixed here rather than fetched. Their type strings are sent as
		// ordertype.
		SponsorSort orderRank = new SponsorSort();
		orderRank.setType("rank");
		orderRank.setContent("星级排序");
		orders.add(orderRank);
		SponsorSort orderTime = new SponsorSort();
		orderTime.setType("addtime");
		orderTime.setContent("时间排序");
		orders.add(orderTime);
		// 设置列表的适配器（显示列表信息）
		adapter = new SponsorAdapter(this, sponsors);
		listView.setAdapter(adapter);
		// Bottom-of-list loads. While one request is in flight, a second bottom hit only calls
		// onBottomComplete instead of starting another.
		listView.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isRequested) {
					isRequested = true;
					requestSponsors();
				} else {
					listView.onBottomComplete();
				}
			}
		});
		// Both requests run at once on separate threads. The list may fill before the filter
		// popups become available.
		requestSortInfo();
		requestSponsors();
	}

	/**
	 * This handler belongs to the main thread, so all view and list updates happen here. 1 means
	 * the filter lists are loaded, 2 means a page has been parsed into its own list, and 111 means
	 * a page could not be parsed. A page or failure of a load that a newer load has replaced is
	 * dropped.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The popups are created here, not in onCreate, because their lists are only
				// complete once requestSortInfo posts 1.
				cityPop = new SponsorSortpop(SponsorActivity.this,
						new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								cityPop.dismiss();
								// 如果id为0则表示用户选择了“所有城市”，此时将city的选项清空
								if (cities.get(position).getId() != 0) {
									selectedCity = cities.get(position)
											.getContent();
									// 将城市名设置到头显上
									cityNameView.setText(selectedCity);
								} else {
									selectedCity = "";
									cityNameView.setText("所有城市");
								}
								// Choosing a city drops any chosen type and restarts from the
								// first page. The order choice is kept.
								index = 0;
								count = 10;
								typeView.setText("选择机构");
								selectedType = null;
								sponsors.clear();
								onRefresh();
							}
						}, cities);

				typePop = new SponsorSortpop(SponsorActivity.this,
						new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								typePop.dismiss();
								index = 0;
								count = 10;
								// The all-types entry has id 0, so picking it still sends tid 0
								// rather than leaving the parameter out.
								selectedType = String.valueOf(types.get(
										position).getId());
								// 将机构名设置到头显上
								typeView.setText(types.get(position)
										.getContent());
								// City and type filters are exclusive: picking a type clears the
								// city.
								cityNameView.setText("选择城市");
								selectedCity = null;
								sponsors.clear();
								onRefresh();
							}
						}, types);

				orderPop = new SponsorSortpop(SponsorActivity.this,
						new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								orderPop.dismiss();
								index = 0;
								count = 10;
								orderType = orders.get(position).getType();

								orderView.setText(orders.get(position)
										.getContent());
								// A new order clears both the city and type filters but keeps
								// orderType for later requests.
								selectedCity = null;
								selectedType = null;
								typeView.setText("选择机构");
								cityNameView.setText("选择城市");
								sponsors.clear();
								onRefresh();
							}
						}, orders);
				break;
			case 2:
				// A page from a replaced load is ignored. Example: a bottom load stamped 3 is in
				// flight when a filter pick starts load 4. When page 3 arrives, 3 != 4, so it is
				// not appended.
				if (msg.arg1 != loadGeneration) {
					break;
				}
				tempSponsors = (List<Sponsor>) msg.obj;
				// A full page means more may follow, so the offset steps on and bottom loads are
				// allowed again. A short page removes the bottom listener until onRefresh
				// reinstalls it.
				if (tempSponsors.size() >= increasedNum) {
					index = index + increasedNum;
					isRequested = false;
				} else {
					isRequested = true;
					listView.setOnBottomListener(null);
				}
				sponsors.addAll(tempSponsors);
				adapter.notifyDataSetChanged();
				mProgressBar.setVisibility(View.GONE);
				// The loading indicators are cleared the same way whether the load came from the
				// first request, a bottom hit or a swipe.
				listView.onBottomComplete();
				swipeLayout.setRefreshing(false);
				break;
			case HandlerConstants.ERROR:
				if (msg.arg1 != loadGeneration) {
					break;
				}
				// index is not moved here, so the next bottom hit asks for the same offset again.
				isRequested = false;
				listView.onBottomComplete();
				swipeLayout.setRefreshing(false);
				mProgressBar.setVisibility(View.GONE);
				Toast.makeText(SponsorActivity.this, "您的网络出现异常，请检查！",
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Fetches cities and organization types in one response and fills cities and types on this
	 * worker thread before posting 1. A null or empty response posts nothing, so the popups are
	 * never built.
	 */
	private void requestSortInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				String path = "http://test.service.example/service/v22/appsponsorservice.php?action=get_prepareinfo";
				String result = HttpTools.getData(params, path);
				if (result != null && !result.isEmpty()) {
					try {
						JSONObject object = new JSONObject(result);
						JSONArray cityArray = object
								.getJSONArray("sponsorCities");
						// The all entry goes first so that position 0 in each popup means no
						// filter.
						SponsorSort allSort = new SponsorSort();
						allSort.setType("city");
						allSort.setContent("所有城市");
						allSort.setId(0);
						cities.add(allSort);
						for (int i = 0; i < cityArray.length(); i++) {
							JSONObject cityObject = cityArray.getJSONObject(i);
							SponsorSort sponsor = new SponsorSort();
							sponsor.setContent(cityObject.getString("name"));
							sponsor.setId(cityObject.getInt("ucid"));
							sponsor.setType("city");
							cities.add(sponsor);
						}
						JSONArray typeArray = object
								.getJSONArray("sponsorType");
						SponsorSort allTypes = new SponsorSort();
						allTypes.setContent("所有机构");
						allTypes.setType("type");
						allTypes.setId(0);
						types.add(allTypes);
						for (int j = 0; j < typeArray.length(); j++) {
							JSONObject typeObject = typeArray.getJSONObject(j);
							SponsorSort sponsor = new SponsorSort();
							sponsor.setContent(typeObject.getString("name"));
							sponsor.setId(typeObject.getInt("tid"));
							sponsor.setType("type");
							types.add(sponsor);
						}
						handler.sendEmptyMessage(1);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(2);
					}
				}
			}
		}).start();
	}

	private void requestSponsors() {
		// Incremented on the calling thread before the worker starts, so the stamp matches the
		// counter value this call set.
		final int generation = ++loadGeneration;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				// The filter fields and index are read when the worker runs, not when
				// requestSponsors is called.
				if (selectedCity != null && !selectedCity.isEmpty()) {
					params.put("city", selectedCity);
				}
				if (selectedType != null && !selectedType.isEmpty()) {
					params.put("tid", selectedType);
				}
				if (orderType != null && !orderType.isEmpty()) {
					params.put("ordertype", orderType);
				} else {
					params.put("ordertype", "rank");
				}
				// After two full pages, for example, this sends index 20 and count 10.
				params.put("index", String.valueOf(index));
				params.put("count", String.valueOf(count));
				String path = "http://test.service.example/service/v22/appsponsorservice.php?action=get_sponsors";
				String result = HttpTools.getData(params, path);
				if (result != null && !result.isEmpty()) {
					try {
						JSONArray array = new JSONArray(result);
						// The offset moves forward in the handler, and only after a full page. A
						// short page sets isRequested, which stops further bottom loads.
						List<Sponsor> pageList = new ArrayList<Sponsor>();
						for (int i = 0; i < array.length(); i++) {
							Sponsor sponsor = new Sponsor();
							JSONObject object = array.getJSONObject(i);
							sponsor.setId(object.getInt("sid"));
							sponsor.setContactor(object.getString("contactor"));
							sponsor.setTid(object.getInt("tid"));
							sponsor.setName(object.getString("name"));
							sponsor.setRank(object.getInt("rank"));
							sponsor.setInterest(object.getString("interest"));
							sponsor.setModels(object.getString("models"));
							sponsor.setIconPath(object.getString("iconpath"));
							sponsor.setQq(object.getString("qq"));
							sponsor.setPhone(object.getString("phone"));
							sponsor.setWechat(object.getString("wechat"));
							pageList.add(sponsor);
						}
						handler.obtainMessage(2, generation, 0, pageList).sendToTarget();
					} catch (JSONException e) {
						e.printStackTrace();
						handler.obtainMessage(HandlerConstants.ERROR, generation, 0).sendToTarget();
					}

				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		// 筛选弹窗在分类信息加载完成后才创建
		switch (v.getId()) {
		case R.id.cityStyle:
			if (cityPop != null) {
				cityPop.showAsDropDown(v);
			}
			break;
		case R.id.departmentStyle:
			if (typePop != null) {
				typePop.showAsDropDown(v);
			}
			break;
		case R.id.orderStyle:
			if (orderPop != null) {
				orderPop.showAsDropDown(v);
			}
			break;
		case R.id.backLayout:
			finish();
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, SponsorDetailActivity.class);
		Bundle bundle = new Bundle();
		// position indexes sponsors directly. The Sponsor travels as a Serializable extra under
		// the key that SponsorDetailActivity reads.
		bundle.putSerializable("selectedSponsor", sponsors.get(position));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// Also serves as the swipe-to-refresh callback. It clears the list and redraws at once, so
		// old rows vanish before the first page for the current filters arrives. The new
		// generation from requestSponsors causes any older load's result to be dropped.
		index = 0;
		count = 10;
		sponsors.clear();
		adapter.notifyDataSetChanged();
		requestSponsors();
		// Reinstalled because a short page sets the bottom listener to null.
		listView.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isRequested) {
					isRequested = true;
					requestSponsors();
				} else {
					listView.onBottomComplete();
				}
			}
		});
	}
}
