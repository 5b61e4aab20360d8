/*
 * Builds a discover screen: a ListView whose header holds a horizontal menu of five fixed entries
 * and a banner carousel, filled from one JSON request. onCreate inflates the layout once and runs
 * initViews and then initData, which creates the adapters, builds the menu and calls
 * loadSocialData. That method checks connectivity, shows progress and requests the data. A
 * statusCode of 0 is parsed by JsonParser2.parseBookHome into HomeBanners, and showData fills the
 * banner and the book list from it; any other code shows the server message and the error view.
 * Menu taps open an activity by position, banner taps by banner type, and the error and network
 * views stand in for the list until a retry succeeds.
 */
package com.syrilio.android.client.ui.home.commend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.home.HomeCategoryAdapter;
import com.syrilio.android.client.adapter.home.HomeGamAdapter;
import com.syrilio.android.client.model.BannerItem;
import com.syrilio.android.client.model.GamBean;
import com.syrilio.android.client.model.HomeBanners;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.book.BookDetailActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.ui.home.gam.GamActiveListActivity;
import com.syrilio.android.client.ui.home.gam.GamDay21ListActivity;
import com.syrilio.android.client.ui.home.gam.GamDriftListActivity;
import com.syrilio.android.client.ui.home.gam.GamReadListActivity;
import com.syrilio.android.client.ui.home.gam.GamSubjectListActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.HorizontalListView;
import com.syrilio.android.client.view.MySwipeRefreshLayout;
import com.syrilio.android.client.view.banner.BannerClickListener;
import com.syrilio.android.client.view.banner.BannerView;
import com.syrilio.android.client.view.banner.BannerViewFactory;
import com.syrilio.android.client.view.banner.BannerViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 发现
 *
 */
public class GamFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener,
		View.OnClickListener,
		AdapterView.OnItemClickListener,
		BannerClickListener {
	/**
	 * Inflated once in onCreate and returned from every onCreateView call.
	 */
	private View rootView;

	private MySwipeRefreshLayout refreshLayout;

	private HorizontalListView topList;
	private BannerView bannerView;
	private ListView likeList;

	private View networkView;
	private View errorView;

	/**
	 * Holds the most recent parsed response.
	 */
	private HomeBanners gamData;

	/**
	 * Replaced on each showData. onBannerClick indexes into it, so its order must match the image
	 * URLs passed to setPages.
	 */
	private ArrayList<BannerItem> bannerItems;
	/**
	 * This is the same list instance the adapter holds, which is why showData appends to it
	 * instead of assigning a new list.
	 */
	private ArrayList<GamBean> bookItems;
	private ArrayList<SortInfo> menuItems;

	private HomeGamAdapter bookAdapter;
	private HomeCategoryAdapter menuAdapter;

	/**
	 * The array order fixes the positions onItemClick maps to activities, from 0 for the 21-day
	 * plan to 4 for events.
	 */
	private String[] menuTitles = {"21天计划", "共读一本书", "话题", "图书漂流", "活动"};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.fragment_like_list, null);
		initViews();
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return rootView;
	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(getBaseActivity());
		View headView = inflater.inflate(R.layout.fragment_like_head, null);
		View footView = inflater.inflate(R.layout.fragment_like_foot, null);
		refreshLayout = (MySwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);

		topList = (HorizontalListView) headView.findViewById(R.id.top_list);
		bannerView = (BannerView) headView.findViewById(R.id.banner_view);

		likeList = (ListView) rootView.findViewById(R.id.like_list);

		networkView = rootView.findViewById(R.id.common_network);
		errorView = rootView.findViewById(R.id.common_error);

		// The header and footer are added before setAdapter runs in initData, an order older
		// ListView versions require.
		likeList.addHeaderView(headView);
		likeList.addFooterView(footView);
		// Sets a touch slop of 110 and disables the refresh layout, so the pull gesture does not
		// trigger onRefresh while it stays disabled.
		refreshLayout.setTouchSlop(110);
		refreshLayout.setEnabled(false);
		refreshLayout.setOnRefreshListener(this);
	}

	private void initData() {
		errorView.setOnClickListener(this);
		networkView.setOnClickListener(this);
		topList.setOnItemClickListener(this);
		bookItems = new ArrayList<>();
		bannerItems = new ArrayList<>();
		bookAdapter = new HomeGamAdapter(getBaseActivity(), bookItems);
		likeList.setAdapter(bookAdapter);
		initMenu();
		loadSocialData();
	}

	/**
	 * Builds one SortInfo per title with the index as its id, for example id "2" for the topic
	 * entry. Each call creates a new list and adapter.
	 */
	private void initMenu() {
		menuItems = new ArrayList<>();
		for (int i = 0; i < menuTitles.length; i++) {
			SortInfo sInfo = new SortInfo();
			sInfo.setId(String.valueOf(i));
			sInfo.setName(menuTitles[i]);
			menuItems.add(sInfo);
		}
		menuAdapter = new HomeCategoryAdapter(getBaseActivity(), menuItems);
		topList.setAdapter(menuAdapter);
	}

	private void loadSocialData() {
		// When offline, a toast and the network view replace the request.
		if (!NetworkUtils.isConnected(getBaseActivity())) {
			getBaseActivity().showToastById(R.string.request_check_net);
			showNetworkView(true);
			return;
		}
		getBaseActivity().showProgress();
		OkHttpClientManager.get()
				.url("http://api.app.example/today/social")
				.build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						e.getStackTrace();
						LogUtils.logError(TAG, "onError", e.toString());
						showErrorView(true);
						getBaseActivity().dismissProgress();
						getBaseActivity().showToastById(R.string.request_fail);
					}

					@Override
					public void onResponse(String response) {
						getBaseActivity().dismissProgress();
						LogUtils.logError(TAG, "onSuccess", response);
						// A reply that cannot be parsed becomes an empty object, so a missing
						// statusCode reads as -1 and takes the default branch with an empty
						// message.
						JSONObject jsonObj = JsonUtils.parseJSONObject(response, new JSONObject());
						int statuCode = JsonUtils.getInt(jsonObj, "statusCode", -1);
						switch (statuCode) {
							case 0: // 获取数据成功
								// With the empty-object default, an absent data field is passed to
								// parseBookHome as an empty object.
								JSONObject data = JsonUtils.getJSONObject(jsonObj, "data", new JSONObject());
								if (data != null) {
									gamData = JsonParser2.parseBookHome(data);
									showData(gamData);
								}
								break;
							default: // 提示错误信息
								String msg = JsonUtils.getString(jsonObj, "msg", "");
								getBaseActivity().showToast(msg);
								showErrorView(true);
								break;
						}
					}

				});
	}

	/**
	 * A null result shows the error view; otherwise the banner is rebuilt and the parsed items are
	 * appended.
	 */
	private void showData(HomeBanners data) {
		if (data != null) {
			bannerItems = data.getBannerTop();
			initBanner(bannerItems);
			bookItems.addAll(data.getItems());
			bookAdapter.notifyDataSetChanged();
			LogUtils.logError(TAG, "GamList", bookItems.toString());
		} else {
			showErrorView(true);
		}
	}

	private void initBanner(ArrayList<BannerItem> banners) {
		// For a null or empty banner list, the banner view is left unchanged.
		if (!ListUtils.isEmpty(banners)) {
			List<String> urls = new ArrayList<>();
			for (BannerItem banner : banners) {
				urls.add(banner.getImageUrl());
			}
			// The factory hands the banner a new BannerViewHolder for each holder it requests.
			bannerView.setPages(new BannerViewFactory() {

				@Override
				public Object createHolder() {
					return newHolder();
				}

				public BannerViewHolder newHolder() {
					return new BannerViewHolder();
				}

			}, urls);
			bannerView.setIndicatorIcons(new int[]{R.drawable.common_banner_point_unselect, R.drawable.common_banner_point_select});
			bannerView.setOnBannerClickListener(GamFragment.this);
			bannerView.setIndicatorAlign(BannerView.IndicatorAlign.ALIGN_PARENT_RIGHT);
			// The carousel auto-advances every 5000 ms.
			bannerView.startTurning(5 * 1000);
		}
	}

	/**
	 * Each of the two show methods toggles only its own overlay against the list.
	 */
	protected void showErrorView(boolean statu) {
		if (statu) {
			errorView.setVisibility(View.VISIBLE);
			likeList.setVisibility(View.GONE);
		} else {
			errorView.setVisibility(View.GONE);
			likeList.setVisibility(View.VISIBLE);
		}
	}

	protected void showNetworkView(boolean statu) {
		if (statu) {
			networkView.setVisibility(View.VISIBLE);
			likeList.setVisibility(View.GONE);
		} else {
			networkView.setVisibility(View.GONE);
			likeList.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBannerClick(int position) {
		// The bounds check ignores taps past the current list. Type 1 with a link opens
		// WebViewActivity; type 0 with a content id, for example "42", opens BookDetailActivity
		// with id 42. Any other type does nothing.
		if (bannerItems != null && position < bannerItems.size()) {
			BannerItem banner = bannerItems.get(position);
			if (banner.getType() == 1 && !StringUtils.isEmpty(banner.getLinkUrl())) {    //网页
				Intent webIntent = new Intent(getBaseActivity(), WebViewActivity.class);
				webIntent.putExtra("url", banner.getLinkUrl());
				getBaseActivity().startActivity(webIntent);
			} else if (banner.getType() == 0 && !StringUtils.isEmpty(banner.getContentId())) {   //内容ID
				Intent detailIntent = new Intent(getBaseActivity(), BookDetailActivity.class);
				detailIntent.putExtra("id", Integer.parseInt(banner.getContentId()));
				getBaseActivity().startActivity(detailIntent);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// The error view is hidden before reloading. If the device is offline, loadSocialData
			// shows the network view instead.
			case R.id.common_error: // 数据获取失败
				showErrorView(false);
				loadSocialData();
				break;
			case R.id.common_network:  //网络错误
				// Retries only when connected; otherwise a toast appears and the network view
				// stays.
				if (!NetworkUtils.isConnected(getBaseActivity())) {
					getBaseActivity().showToast(getString(R.string.request_check_net));
				} else {
					showNetworkView(false);
					loadSocialData();
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the horizontal menu directly, so it matches the menuTitles order
		// with no header offset.
		if (menuItems != null) {
			Intent intent = new Intent();
			switch (position) {
				case 0: //21天计划
					intent.setClass(getBaseActivity(), GamDay21ListActivity.class);
					startActivity(intent);
					break;
				case 1://共读一本书
					intent.setClass(getBaseActivity(), GamReadListActivity.class);
					startActivity(intent);
					break;
				case 2://话题
					intent.setClass(getBaseActivity(), GamSubjectListActivity.class);
					startActivity(intent);
					break;
				case 3://漂流
					intent.setClass(getBaseActivity(), GamDriftListActivity.class);
					startActivity(intent);
					break;
				case 4://活动
					intent.setClass(getBaseActivity(), GamActiveListActivity.class);
					startActivity(intent);
					break;
				default:
					break;

			}

		}
	}

	@Override
	public void onRefresh() {
		// Rebuilds the menu and reloads the data. The spinner stops when message 1003 arrives
		// after 2000 ms, whatever the request's outcome.
		initMenu();
		loadSocialData();
		refreshHandler.sendEmptyMessageDelayed(1003, 2000);
	}

	/**
	 * Created with the fragment and bound to that thread's looper; it only handles the end-refresh
	 * message 1003.
	 */
	private Handler refreshHandler = new Handler() {
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
				case 1003: //结束刷新
					refreshLayout.setRefreshing(false);
					break;

				default:
					break;
			}
		}
	};
}
