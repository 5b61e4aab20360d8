/*
 * Shows the signed-in user's participation records in four tabs, each with its own list, adapter,
 * endpoint and parser. selectTab sets mTabType and calls reloadData, which resets that tab's list,
 * adapter and page counters and then calls loadPage. The network callback appends the parsed
 * records to the current tab's list and posts a message to mHandler. mHandler then refreshes the
 * adapter, shows the empty view, or rolls back the page number. All four tabs share mPage,
 * mTotalPages and mTabType, so switching tabs restarts paging at page 1.
 */
package com.syrilio.android.client.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.card.ActiveCommentAdapter;
import com.syrilio.android.client.adapter.goods.GoodCommentAdapter;
import com.syrilio.android.client.adapter.media.MediaCommentAdapter;
import com.syrilio.android.client.model.GoodComment;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.MediaComment;
import com.syrilio.android.client.model.VoteComment;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyParticipateActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		LoadMoreListView.OnLoadMoreListener {
	private ImageView mBackButton;
	private TextView mTitleText;
	private LinearLayout mGoodsLayout;
	private TextView mGoodsText;
	private LinearLayout mMediaLayout;
	private TextView mMediaText;
	private LinearLayout mActiveLayout;
	private TextView mActiveText;
	private LinearLayout mVoteLayout;
	private TextView mVoteText;

	/**
	 * The page most recently requested. onLoadMore raises it before each request, and a failed
	 * request lowers it again so the next load-more retries the same page.
	 */
	private int mPage = 1;
	/**
	 * Page count reported by the server. When it is 0, loadPage's end-of-data check is skipped.
	 */
	private int mTotalPages = 1;
	/**
	 * Current tab, 1 to 4. It decides which list, adapter, endpoint and parser every other method
	 * uses.
	 */
	private int mTabType = 1;
	private GoodCommentAdapter mGoodAdapter;
	private ArrayList<GoodComment> mGoodList;
	private MediaCommentAdapter mMediaAdapter;
	private ArrayList<MediaComment> mMediaList;
	/**
	 * Tabs 3 and 4 both hold VoteComment items shown with ActiveCommentAdapter, but each has its
	 * own list and adapter so their records stay apart.
	 */
	private ActiveCommentAdapter mVoteAdapter;
	private ArrayList<VoteComment> mVoteList;
	private ActiveCommentAdapter mActiveAdapter;
	private ArrayList<VoteComment> mActiveList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();

	}

	@Override
	protected void initViews() { // 初始化布局
		setContentView(R.layout.activity_my_participate);

		mBackButton = (ImageView) findViewById(R.id.title_back);
		mTitleText = (TextView) findViewById(R.id.title_name);

		mGoodsLayout = (LinearLayout) findViewById(R.id.goods_linear);
		mGoodsText = (TextView) findViewById(R.id.goods_text);
		mMediaLayout = (LinearLayout) findViewById(R.id.medias_linear);
		mMediaText = (TextView) findViewById(R.id.medias_text);
		mActiveLayout = (LinearLayout) findViewById(R.id.actives_linear);
		mActiveText = (TextView) findViewById(R.id.actives_text);
		mVoteLayout = (LinearLayout) findViewById(R.id.votes_linear);
		mVoteText = (TextView) findViewById(R.id.votes_text);

		loadMoreListView = (LoadMoreListView) findViewById(R.id.listView);
		emptyView = findViewById(R.id.common_network);
		loadingView = findViewById(R.id.common_message);
		errorView = findViewById(R.id.common_error);
		// initData runs last because it selects tab 1 and starts a request that uses every view
		// found above.
		initData();
	}

	@Override
	protected void initData() {
		mBackButton.setOnClickListener(this);
		mTitleText.setText("我的参与");
		mGoodsLayout.setOnClickListener(this);
		mMediaLayout.setOnClickListener(this);
		mActiveLayout.setOnClickListener(this);
		mVoteLayout.setOnClickListener(this);

		errorView.setOnClickListener(this);
		emptyView.setOnClickListener(this);
		selectTab(1);
	}

	/**
	 * 加载类型数据
	 */
	private void reloadData() {

		// A list that has items is cleared and reused; an empty or null one is replaced. A fresh
		// adapter is bound to it each time, and the callback later appends into this same list
		// object, so notifyDataSetChanged shows the new rows.
		if (mTabType == 1) {
			if (!ListUtils.isEmpty(mGoodList)) {
				mGoodList.clear();
			} else {
				mGoodList = new ArrayList<GoodComment>();
			}
			mGoodAdapter = new GoodCommentAdapter(this, mGoodList);
			loadMoreListView.setAdapter(mGoodAdapter);
		} else if (mTabType == 2) {
			if (!ListUtils.isEmpty(mMediaList)) {
				mMediaList.clear();
			} else {
				mMediaList = new ArrayList<MediaComment>();
			}
			mMediaAdapter = new MediaCommentAdapter(this, mMediaList);
			loadMoreListView.setAdapter(mMediaAdapter);
		} else if (mTabType == 3) {
			if (!ListUtils.isEmpty(mActiveList)) {
				mActiveList.clear();
			} else {
				mActiveList = new ArrayList<VoteComment>();
			}
			mActiveAdapter = new ActiveCommentAdapter(this, mActiveList);
			loadMoreListView.setAdapter(mActiveAdapter);
		} else if (mTabType == 4) {
			if (!ListUtils.isEmpty(mVoteList)) {
				mVoteList.clear();
			} else {
				mVoteList = new ArrayList<VoteComment>();
			}
			mVoteAdapter = new ActiveCommentAdapter(this, mVoteList);
			loadMoreListView.setAdapter(mVoteAdapter);
		}
		// Resets paging for the tab being loaded; without this a tab would continue from the
		// previous tab's page numbers.
		mPage = 1;
		mTotalPages = 1;
		loadMoreListView.setLoadMoreListen(this);
		loadMoreListView.setOnItemClickListener(this);
		loadPage(mPage);

	}

	/**
	 * 请求网络数据
	 * 
	 * @param page
	 *            页码
	 */
	private void loadPage(final int page) {
		// Stops once the requested page passes the known count. For example, with mTotalPages 3 a
		// request for page 4 marks the list as having no more data and sends nothing.
		if (page > mTotalPages && mTotalPages != 0) {
			loadMoreListView.setNoMoreData();
			return;
		}
		// 判断网络
		if (!NetworkUtils.isNetworkAvailable(this)) {
			// With no network, the first page shows the no-network view, which retries on tap.
			// Later pages show a toast and step mPage back, so the same page is asked for again.
			if (page == 1) {
				setLoadingState(true); // 显示无网络
			} else {
				showToast(getString(R.string.request_check_net));
				mPage--;
			}
			loadMoreListView.onLoadComplete();
			return;
		}
		// 初始化页面状态
		if (mTabType == 1) {
			if (mGoodList == null || mGoodList.size() == 0) {
				mTotalPages = 1;
				setListState(false);
				showProgress(); // 显示等待对话框
			}
		} else if (mTabType == 2) {
			if (mMediaList == null || mMediaList.size() == 0) {
				mTotalPages = 1;
				setListState(false);
				showProgress(); // 显示等待对话框
			}
		} else if (mTabType == 3) {
			if (mActiveList == null || mActiveList.size() == 0) {
				mTotalPages = 1;
				setListState(false);
				showProgress(); // 显示等待对话框
			}
		} else if (mTabType == 4) {
			if (mVoteList == null || mVoteList.size() == 0) {
				mTotalPages = 1;
				setListState(false);
				showProgress(); // 显示等待对话框
			}
		}
		// The page number is sent as a query parameter. The first url assignment is the one used
		// when mTabType is outside 1 to 4.
		GetBuilder builder = OkHttpClientManager.getBuilder();
		builder.addParam("page", String.valueOf(page));
		String url = "https://api.app.example/partake/merchandise/my-comments";
		if (mTabType == 1) {
			url = "https://api.app.example/partake/merchandise/my-comments"; // 评价列表
		} else if (mTabType == 2) {
			url = "https://api.app.example/partake/wemedia/my-rating-wemedia-list";
		} else if (mTabType == 3) {
			url = "https://api.app.example/partake/activity/my-join";
		} else if (mTabType == 4) {
			url = "https://api.app.example/partake/poll/my-join";
		}
		// Captures the tab at request time. If the user switches tabs before the response arrives,
		// both callbacks return early, so a page for the old tab is not appended to the new tab's
		// list.
		final int tabType = mTabType;
		builder.url(url).build().enqueue(new StringCallback() {

			@Override
			public void onFailure(Call call, Exception e) {
				if (tabType != mTabType) {
					return;
				}
				dismissProgress();
				loadMoreListView.onLoadComplete();
				// Message 1004 shows the error view when page 1 fails, or steps mPage back for
				// later pages.
				mHandler.sendEmptyMessage(1004);

				LogUtils.logError(tag, "onError", e.toString());
			}

			@Override
			public void onSuccess(String response) {
				if (tabType != mTabType) {
					return;
				}
				dismissProgress();
				loadMoreListView.onLoadComplete();
				LogUtils.logError(tag, "onSuccess", response);
				// A body that does not parse falls back to an empty object, so statusCode becomes
				// -1 and the default branch runs with an empty message.
				JSONObject resJsonObject = JsonUtils.parseJSONObject(response,
						new JSONObject());
				int statusCode = JsonUtils.getInt(resJsonObject, "statusCode",
						-1);
				switch (statusCode) {
				case 0:
					JSONObject data = JsonUtils.getJSONObject(resJsonObject,
							"data", new JSONObject());
					// A missing pages field gives 0, which disables the end-of-data check in
					// loadPage; a missing source gives an empty array, which adds nothing.
					mTotalPages = JsonUtils.getInt(data, "pages", 0);
					JSONArray source = JsonUtils.getJSONArray(data, "source",
							new JSONArray());
					// Tabs 3 and 4 both parse their arrays with parseVotes.
					if (mTabType == 1) {
						ArrayList<GoodComment> temps = JsonParser2
								.parseMerchandiseComments(source);
						mGoodList.addAll(temps);
						LogUtils.logError(tag, "mGoodList",
								mGoodList.toString());

					} else if (mTabType == 2) {
						ArrayList<MediaComment> temps = JsonParser2
								.parseShopWemediaRatings(source);
						mMediaList.addAll(temps);
						LogUtils.logError(tag, "mMediaList",
								mMediaList.toString());

					} else if (mTabType == 3) {
						ArrayList<VoteComment> temps = JsonParser2
								.parseVotes(source);
						mActiveList.addAll(temps);
						LogUtils.logError(tag, "mActiveList",
								mActiveList.toString());
					} else if (mTabType == 4) {
						ArrayList<VoteComment> temps = JsonParser2
								.parseVotes(source);
						mVoteList.addAll(temps);
						LogUtils.logError(tag, "mVoteList",
								mVoteList.toString());
					}
					mHandler.sendEmptyMessage(1003);
					break;
				case 1:// 登录过期
					// Status 1 opens the login screen and shows a message. No handler message is
					// sent, so the list and state views are left as they were.
					openActivity(LoginActivity.class);
					showToast(getString(R.string.request_overdue));
					break;
				default:
					String msg = JsonUtils
							.getString(resJsonObject, "msg", "");
					showToast(msg);
					mHandler.sendEmptyMessage(1004);
					break;
				}
			}
		});
	}

	/**
	 * Applies the result of a finished request to the screen, reading mTabType at that moment. For
	 * 1003, a list that is still empty shows loadingView in place of the list; otherwise the list
	 * is shown and its adapter refreshed. For 1004, page 1 shows the error state, and later pages
	 * step mPage back. For example, a failed page 3 leaves mPage at 2, so the next onLoadMore asks
	 * for page 3 again.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case 1003: // 数据加载成功
				if (mTabType == 1) {
					if (mGoodList != null && mGoodList.size() == 0) {
						loadingView.setVisibility(View.VISIBLE);
						loadMoreListView.setVisibility(View.GONE);
					} else {
						loadingView.setVisibility(View.GONE);
						loadMoreListView.setVisibility(View.VISIBLE);
						mGoodAdapter.notifyDataSetChanged();
					}
				} else if (mTabType == 2) {
					if (mMediaList != null && mMediaList.size() == 0) {
						loadingView.setVisibility(View.VISIBLE);
						loadMoreListView.setVisibility(View.GONE);
					} else {
						loadingView.setVisibility(View.GONE);
						loadMoreListView.setVisibility(View.VISIBLE);
						mMediaAdapter.notifyDataSetChanged();
					}
				} else if (mTabType == 3) {
					if (mActiveList != null && mActiveList.size() == 0) {
						loadingView.setVisibility(View.VISIBLE);
						loadMoreListView.setVisibility(View.GONE);
					} else {
						loadingView.setVisibility(View.GONE);
						loadMoreListView.setVisibility(View.VISIBLE);
						mActiveAdapter.notifyDataSetChanged();
					}
				} else if (mTabType == 4) {
					if (mVoteList != null && mVoteList.size() == 0) {
						loadingView.setVisibility(View.VISIBLE);
						loadMoreListView.setVisibility(View.GONE);
					} else {
						loadingView.setVisibility(View.GONE);
						loadMoreListView.setVisibility(View.VISIBLE);
						mVoteAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 1004: // 数据加载失败
				if (mPage == 1) {
					setErrorState(true);
				} else {
					mPage--;
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		// Retries the current mPage; after a page-1 failure this is still page 1.
		case R.id.common_error:
			setErrorState(false);
			loadPage(mPage);
			break;
		case R.id.common_network:
			// Checks the network again before hiding the no-network view, so tapping it while
			// still offline only shows a toast.
			if (!NetworkUtils.isNetworkAvailable(this)) {
				showToast(getString(R.string.request_check_net));
			} else {
				setLoadingState(false);
				loadPage(mPage);
			}
			break;
		case R.id.title_back:
			finish();
			break;
		case R.id.goods_linear:
			selectTab(1);
			break;
		case R.id.medias_linear:
			selectTab(2);
			break;
		case R.id.actives_linear:
			selectTab(3);
			break;
		case R.id.votes_linear:
			selectTab(4);
			break;
		default:
			break;
		}
	}

	/**
	 * 选择分类
	 * 
	 * @param position
	 */
	public void selectTab(int position) {
		setTabColors(position);
		switch (position) {
		case 1:
			mTabType = 1;
			break;
		case 2:
			mTabType = 2;
			break;
		case 3:
			mTabType = 3;
			break;
		case 4:
			mTabType = 4;
			break;
		default:
			break;
		}
		reloadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String url = "";
		// Positions at or past the end of the current list are ignored. Other rows open the item's
		// detail URL in WebViewActivity.
		if (mTabType == 1) {
			if (position < mGoodList.size()) {
				url = mGoodList.get(position).getDetailUrl();
			} else {
				return;
			}
		} else if (mTabType == 2) {
			if (position < mMediaList.size()) {
				// Media items whose status is 0 are not opened.
				if (mMediaList.get(position).getWemediaStatus() == 0)
					return;
				url = mMediaList.get(position).getDetailUrl();
			} else {
				return;
			}
		} else if (mTabType == 3) {
			if (position >= mActiveList.size()) {
				return;
			}
			url = mActiveList.get(position).getDetailUrl();
		} else if (mTabType == 4) {
			if (position < mVoteList.size()) {
				url = mVoteList.get(position).getDetailUrl();
			} else {
				return;
			}
		}
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	@Override
	public void onLoadMore() {
		// Pre-increments so mPage holds the page being requested; a failure then lowers it again
		// in loadPage or mHandler.
		loadPage(++mPage);
	}

	/**
	 * Colours the chosen tab's label common_orange and the others common_text33. For a position
	 * outside 1 to 4, all four labels get common_text33.
	 */
	public void setTabColors(int position) {
		int color1 = position == 1 ? getResources().getColor(
				R.color.common_orange) : getResources().getColor(
				R.color.common_text33);
		mGoodsText.setTextColor(color1);
		int color2 = position == 2 ? getResources().getColor(
				R.color.common_orange) : getResources().getColor(
				R.color.common_text33);
		mMediaText.setTextColor(color2);
		int color3 = position == 3 ? getResources().getColor(
				R.color.common_orange) : getResources().getColor(
				R.color.common_text33);
		mActiveText.setTextColor(color3);
		int color4 = position == 4 ? getResources().getColor(
				R.color.common_orange) : getResources().getColor(
				R.color.common_text33);
		mVoteText.setTextColor(color4);
	}
}
