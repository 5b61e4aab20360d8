/*
 * Shows the user's coupons as a paged list under two tabs, type 1 and type 2, fetched one page at
 * a time from the server. Both the intent's "type" extra and tab clicks go through selectTab,
 * which restyles the tabs, stores the type and calls reload to reset the list, adapter and page
 * counters before loading page 1. loadPage sends a GET with page and type, appends the parsed
 * coupons to the shared coupons list and posts 1003 or 1004 to messageHandler. That handler shows
 * the list or the empty message, or rolls back the page. onLoadMore advances currentPage, and the
 * error and network views retry the current page when clicked.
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
import com.syrilio.android.client.adapter.goods.CouponAdapter;
import com.syrilio.android.client.model.Coupon;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 我的优惠券Activity
 */
public class MyCouponActivity extends BaseActivity implements View.OnClickListener,
	AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener {

    /** The back button. */
    private ImageView backButton;

    private TextView titleText;

    private LinearLayout canUseLinear;

    private TextView canUseText;

    private View canUseOrangeLine;

    private View canUseTransparentLine;

    private LinearLayout expiredLinear;

    private TextView expiredText;

    private View expiredOrangeLine;

    private View expiredTransparentLine;

    /**
     * Rebuilt on every reload; loadPage callbacks compare against it to drop replies that belong
     * to an earlier tab or reload.
     */
    private CouponAdapter adapter;
    private LoadMoreListView listView;
    /**
     * commonNetwork and commonError are also stored in the base class's emptyView and errorView,
     * and both act as retry buttons in onClick.
     */
    private View commonNetwork, commonMessage, commonError;

    /**
     * The same list object is handed to the adapter built in reload, so replies appended here show
     * up once the adapter is notified.
     */
    private ArrayList<Coupon> coupons;

    /**
     * 1-based page of the latest request; stepped back on failures so the same page is asked for
     * again.
     */
    private int currentPage = 1;

    /**
     * Page count from the last reply; 0 when the reply lacks "pages", which turns off the
     * end-of-data check in loadPage.
     */
    private int totalPages = 1;

    /** 1可使用的优惠券，2已过期的优惠券. */
    private int type = 1;

    /**
     * Created with the activity on the main thread, so its messages run there: 1003 shows loaded
     * coupons and 1004 handles a failed page.
     */
    private Handler messageHandler = new Handler() {

	@Override
	public void handleMessage(Message msg) {
	    super.handleMessage(msg);
	    switch (msg.what) {
	    case 1003:
		// An empty list after a successful reply shows the common message view in place of the
		// list.
		if (coupons != null && coupons.size() == 0) {
		    commonMessage.setVisibility(View.VISIBLE);
		    listView.setVisibility(View.GONE);
		} else {
		    commonMessage.setVisibility(View.GONE);
		    listView.setVisibility(View.VISIBLE);
		    adapter.notifyDataSetChanged();
		}
		break;
	    case 1004:
		// A failed first page turns on the error view; a failed later page steps currentPage back,
		// so if onLoadMore moved it from 2 to 3 it returns to 2 and the next scroll asks for 3
		// again.
		if (currentPage == 1) {
		    setErrorState(true);
		} else {
		    currentPage--;
		}
		break;
	    default:
		break;
	    }
	}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	initViews();
    }

    @Override
    protected void initViews() {
	setContentView(R.layout.activity_my_coupon);

	backButton = (ImageView) findViewById(R.id.title_back);
	titleText = (TextView) findViewById(R.id.title_name);
	canUseLinear = (LinearLayout) findViewById(R.id.can_use_linear);
	canUseText = (TextView) findViewById(R.id.can_use_text);
	canUseOrangeLine = findViewById(R.id.can_use_orange_line);
	canUseTransparentLine = findViewById(R.id.can_use_transparent_line);
	expiredLinear = (LinearLayout) findViewById(R.id.expired_linear);
	expiredText = (TextView) findViewById(R.id.expired_text);
	expiredOrangeLine = findViewById(R.id.expired_orange_line);
	expiredTransparentLine = findViewById(R.id.expired_transparent_line);
	loadMoreListView = listView = (LoadMoreListView) findViewById(R.id.listView);
	emptyView = commonNetwork = findViewById(R.id.common_network);
	commonMessage = findViewById(R.id.common_message);
	errorView = commonError = findViewById(R.id.common_error);

	initData();
    }

    @Override
    protected void initData() {
	backButton.setOnClickListener(this);
	titleText.setText("我的优惠券");

	canUseLinear.setOnClickListener(this);
	expiredLinear.setOnClickListener(this);
	commonError.setOnClickListener(this);
	commonNetwork.setOnClickListener(this);

	Intent intent = getIntent();
	if (intent != null) {
	    // A missing extra gives -1, which matches neither tab case in selectTab, so type stays -1
	    // and is sent as -1 in requests.
	    type = intent.getIntExtra("type", -1);
	}
	// selectTab ends in reload, so this starts the first request.
	selectTab(type);
    }

    /**
     * Reload.
     */
    private void reload() {
	// A list with items is cleared in place; otherwise a new list is created, and either way the
	// new adapter below wraps it.
	if (!ListUtils.isEmpty(coupons)) {
	    coupons.clear();
	} else {
	    coupons = new ArrayList<Coupon>();
	}
	currentPage = 1;
	totalPages = 1;
	adapter = new CouponAdapter(this, coupons);
	listView.setAdapter(adapter);
	listView.setLoadMoreListen(this);
	listView.setOnItemClickListener(this);
	loadPage(currentPage);
    }

    /**
     * Load page.
     * 
     * @param page
     *            the page
     */
    private void loadPage(final int page) {
	// Stops past the last known page: with totalPages 3, page 4 only marks the list as having no
	// more data and sends nothing.
	if (page > totalPages && totalPages != 0) {
	    listView.setNoMoreData();
	} else {
	    // When offline, page 1 switches to the network view and later pages show a toast and
	    // step currentPage back.
	    // onLoadComplete clears the list's loading state in both cases.
	    if (!NetworkUtils.isNetworkConnected(MyCouponActivity.this)) {
		if (page == 1) {
		    setLoadingState(true);
		} else {
		    showToastById(R.string.request_check_net);
		    currentPage--;
		}
		listView.onLoadComplete();
		return;
	    }
	    // Only a load into an empty list resets totalPages and shows the full-screen progress;
	    // later pages skip this.
	    if (coupons == null || coupons.size() == 0) {
		totalPages = 1;
		setListState(false);
		showProgress();
	    }
	    GetBuilder builder = OkHttpClientManager.getBuilder();
	    builder.addParam("page", String.valueOf(page));
	    builder.addParam("type", String.valueOf(type));
	    String url = "https://api.store.example/order/";
	    // Captured so the callbacks can tell whether reload replaced the adapter while this
	    // request was in flight.
	    final CouponAdapter requestAdapter = adapter;
	    builder.url(url).build().enqueue(new StringCallback() {
		@Override
		public void onSuccess(String content) {
		    // A stale reply is dropped before it touches progress, list state or coupons.
		    if (requestAdapter != adapter) {
			return;
		    }
		    dismissProgress();
		    listView.onLoadComplete();
		    LogUtils.logError(tag, "onSuccess", content);
		    JSONObject root = JsonUtils.parseJSONObject(content,
			    new JSONObject());
		    int statusCode = JsonUtils.getInt(root, "statusCode", -1);
		    switch (statusCode) {
		    case 0:
			JSONObject data = JsonUtils.getJSONObject(root, "data",
				new JSONObject());
			// A missing "pages" yields 0; see the check at the top of loadPage.
			totalPages = JsonUtils.getInt(data, "pages", 0);
			ArrayList<Coupon> list = JsonParser2
				.parseCoupons(JsonUtils.getJSONArray(data,
					"source", new JSONArray()));
			coupons.addAll(list);
			LogUtils.logError(tag, "mList", coupons.toString());
			messageHandler.sendEmptyMessage(1003);
			break;
		    case 1:
			// An expired session opens LoginActivity; no handler message is posted, so the list
			// state is left as it is.
			openActivity(LoginActivity.class);
			showToastById(R.string.request_overdue);
			break;
		    default:
			// Any other status shows the server's msg text and is then handled like a network
			// failure.
			String msg = JsonUtils.getString(root, "msg", "");
			showToast(msg);
			messageHandler.sendEmptyMessage(1004);
			break;
		    }
		}

		@Override
		public void onFailure(Call request, Exception e) {
		    if (requestAdapter != adapter) {
			return;
		    }
		    dismissProgress();
		    listView.onLoadComplete();
		    messageHandler.sendEmptyMessage(1004);
		    LogUtils.logError(tag, "onError", e.toString());
		}
	    });
	}
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.title_back:
	    finish();
	    break;
	case R.id.can_use_linear:
	    selectTab(1);
	    break;
	case R.id.expired_linear:
	    selectTab(2);
	    break;
	case R.id.common_error:
	    // Only page 1 sets the error state, so this retries page 1.
	    setErrorState(false);
	    loadPage(currentPage);
	    break;
	case R.id.common_network:
	    // While offline the network view stays up; only a click made while connected hides it and
	    // retries.
	    if (!NetworkUtils.isNetworkConnected(MyCouponActivity.this)) {
		showToast(getString(R.string.request_check_net));
		return;
	    }
	    setLoadingState(false);
	    loadPage(currentPage);
	    break;
	default:
	    break;
	}
    }

    /**
     * Select tab.
     * 
     * @param type
     *            the type
     */
    public void selectTab(int type) {
	// Runs before the type check, so a value other than 1 or 2 still reaches updateTabs but leaves
	// this.type unchanged.
	updateTabs(type);
	switch (type) {
	case 1:
	    this.type = 1;
	    break;
	case 2:
	    this.type = 2;
	    break;
	default:
	    break;
	}
	// Runs on every call, even for the tab already shown, so each tab click refetches from page 1.
	reload();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
	    long id) {

	// Positions at or beyond the list size return early; no action follows for valid positions
	// either.
	if (position >= coupons.size())
	    return;
    }

    @Override
    public void onLoadMore() {
	// Advanced before loading; loadPage steps it back when offline, and the 1004 handler does so
	// after a failed reply.
	currentPage++;
	loadPage(currentPage);
    }

    /**
     * Update tabs.
     * 
     * @param type
     *            the type
     */
    public void updateTabs(int type) {
	// The chosen tab's label is orange and the other uses common_text44; any other type leaves
	// both labels in common_text44 and the underlines untouched.
	canUseText.setTextColor(type == 1 ? getResources().getColor(
		R.color.common_orange) : getResources().getColor(
		R.color.common_text44));
	expiredText.setTextColor(type == 2 ? getResources().getColor(
		R.color.common_orange) : getResources().getColor(
		R.color.common_text44));
	switch (type) {
	case 1:
	    canUseOrangeLine.setVisibility(View.VISIBLE);
	    canUseTransparentLine.setVisibility(View.GONE);
	    expiredOrangeLine.setVisibility(View.GONE);
	    expiredTransparentLine.setVisibility(View.VISIBLE);
	    break;
	case 2:
	    canUseOrangeLine.setVisibility(View.GONE);
	    canUseTransparentLine.setVisibility(View.VISIBLE);
	    expiredOrangeLine.setVisibility(View.VISIBLE);
	    expiredTransparentLine.setVisibility(View.GONE);
	    break;
	default:
	    break;
	}
    }
}
