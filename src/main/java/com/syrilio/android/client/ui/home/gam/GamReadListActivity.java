/*
 * Shows a paged list of reading-party items under an optional banner, with three sort tabs:
 * recommended, hot and time. The recommended tab loads pages through loadList and the other two
 * through loadSortedList, which sends a sort code. Both loaders append into the shared readList
 * that backs the adapter, then post message 1003 (refresh) or 1004 (failure) to the handler, which
 * switches between the list, empty and error views. page, totalPages and loadSeq are shared paging
 * state: load-more raises page before requesting, failures lower it again, and switchSort bumps
 * loadSeq so replies for a previous sort are dropped.
 */
package com.syrilio.android.client.ui.home.gam;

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
import com.syrilio.android.client.adapter.home.GamTypeListAdapter;
import com.syrilio.android.client.model.BannerItem;
import com.syrilio.android.client.model.GamBanner;
import com.syrilio.android.client.model.GamBean;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.ShareActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.CheckButton;
import com.syrilio.android.client.view.LoadMoreListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 掌灯共读列表
 */
public class GamReadListActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener {

    /**
     * Chooses the loader: 0 goes to loadList, any other value to loadSortedList, and onLoadMore
     * and both retry branches of onClick follow the same rule.
     */
    private int sortTab;// 0:推荐, 1:热门, 2:时间
    /**
     * Sent only by loadSortedList as the "sort" parameter; switchSort sets it from the button's
     * down state, 3 or 4 for hot and 1 or 2 for time.
     */
    private int sortOrder;// 热门: 3/4, 时间: 1/2

    // Title 标题栏
    private ImageView titleBack;
    private ImageView titleShare;
    private TextView titleName;

    // Top 列表头部
    private LinearLayout topLinear;
    /**
     * Hidden in initData and shown only once loadBanner receives at least one banner.
     */
    private ImageView topBanner;
    private LinearLayout topRecommendLinear;
    /**
     * Each CheckButton sits in a LinearLayout; a click on the layout is forwarded with
     * performClick, so both targets reach the same sort branch in onClick.
     */
    private CheckButton topRecommend;
    private LinearLayout topHotLinear;
    private CheckButton topHot;
    private LinearLayout topTimeLinear;
    private CheckButton topTime;
    /**
     * Underlines for the three tabs; switchSort hides all of them and then shows the active one.
     */
    private View topRecommendLine;
    private View topHotLine;
    private View topTimeLine;

    // ListView 列表
    private GamTypeListAdapter adapter;

    /**
     * Stays null until the banner request returns statusCode 0, so share and the banner click both
     * check it first.
     */
    private GamBanner readInfo;
    /**
     * The same instance is handed to the adapter, so it is only ever cleared and appended in
     * place, followed by notifyDataSetChanged; assigning a new list would leave the adapter
     * showing the old one.
     */
    private ArrayList<GamBean> readList;
    private GamBean.GamType readType;
    /**
     * One-based number of the last page requested.
     */
    private int page = 1;
    /**
     * Taken from the "pages" field of each successful reply and reset to 1 before every fresh
     * load; 0 means the reply gave no count and turns off the end-of-list check.
     */
    private int totalPages = 1;// 服务器端可加载的页数
    /**
     * Each request captures this value, and its callbacks return early if it has changed in the
     * meantime.
     */
    private int loadSeq;// 切换排序时递增，用于忽略旧排序的返回

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews calls initData in turn, which fires the first requests, so all setup and
        // loading starts from here.
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_gam_list);
        titleBack = (ImageView) findViewById(R.id.title_back);
        titleShare = (ImageView) findViewById(R.id.title_share);
        titleName = (TextView) findViewById(R.id.title_name);
        topLinear = (LinearLayout) findViewById(R.id.linear_top);
        topBanner = (ImageView) findViewById(R.id.top_banner);
        topRecommendLinear = (LinearLayout) findViewById(R.id.top_recommend_linear);
        topRecommend = (CheckButton) findViewById(R.id.top_recommend);
        topHotLinear = (LinearLayout) findViewById(R.id.top_hot_linear);
        topHot = (CheckButton) findViewById(R.id.top_hot);
        topTimeLinear = (LinearLayout) findViewById(R.id.top_time_linear);
        topTime = (CheckButton) findViewById(R.id.top_time);
        topRecommendLine = findViewById(R.id.top_recommend_line);
        topHotLine = findViewById(R.id.top_hot_line);
        topTimeLine = findViewById(R.id.top_time_line);
        // loadMoreListView and the three state views below are not declared in this class, so they
        // are fields inherited from BaseActivity.
        loadMoreListView = (LoadMoreListView) findViewById(R.id.listView);

        // 网络状态加载相关
        emptyView = findViewById(R.id.common_network);
        errorView = findViewById(R.id.common_error);
        loadingView = findViewById(R.id.common_message);
        // Must run after the views are bound, since initData registers listeners on them.
        initData();
    }

    @Override
    protected void initData() {
        // 标题栏相关
        titleBack.setOnClickListener(this);
        titleShare.setOnClickListener(this);
        titleShare.setImageResource(R.drawable.good_sort_share);
        titleShare.setVisibility(View.VISIBLE);
        // 错误与无网络提示
        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        // 点击事件
        topBanner.setOnClickListener(this);
        topRecommendLinear.setOnClickListener(this);
        // The button and its container both report to this activity; see the forwarding cases in
        // onClick.
        topRecommend.setOnClickListener(this);
        topHotLinear.setOnClickListener(this);
        topHot.setOnClickListener(this);
        topTimeLinear.setOnClickListener(this);
        topTime.setOnClickListener(this);

        topBanner.setVisibility(View.GONE);
        titleName.setText("掌灯共读");
        readType = GamBean.GamType.READ;
        readList = new ArrayList<>();
        // The adapter is built around readList itself, so later changes to that list appear after
        // notifyDataSetChanged.
        adapter = new GamTypeListAdapter(this, readList);
        adapter.setType(readType);
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setAdapter(adapter);
        loadMoreListView.setOnItemClickListener(this);
        // Starts on the recommended tab, which matches the unsorted loadList call below.
        sortTab = 0;

        // The banner and first-page requests run independently and may complete in either order.
        loadBanner();
        loadList(page);
    }

    /**
     * 加载头部Banner
     */
    private void loadBanner() {
        // Nothing on screen depends on this call: a failure is only logged and the banner stays
        // hidden.
        GetBuilder builder = OkHttpClientManager.get();
        builder.url("http://api.kidsbooks.example/today/social-list")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception exception) {
                        exception.printStackTrace();
                        LogUtils.debug(tag, "onError initBanner", exception.toString());
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtils.debug(tag, "initBanner", response);
                        JSONObject resultObj = JsonUtils.parseJSONObject(response, new JSONObject());
                        // A missing or non-numeric statusCode reads as -1, so no case matches and
                        // readInfo stays as it was.
                        switch (JsonUtils.getInt(resultObj, "statusCode", -1)) {
                            case 0:
                                JSONObject data = JsonUtils.getJSONObject(resultObj, "data", new JSONObject());
                                readInfo = JsonParser2.parseReadPartyHome(data);
                                // Only the first banner is shown, and the banner click opens only
                                // that one.
                                if (readInfo.getReadPartyBanners().size() > 0) {
                                    topBanner.setVisibility(View.VISIBLE);
                                    ImageLoader.getInstance().displayImage(readInfo.getReadPartyBanners().get(0).getImage(), topBanner);
                                }
                                break;
                        }
                    }
                });
    }

    /**
     * 加载列表
     *
     * @param page 要加载的页
     */
    private void loadList(final int page) {
        // With pages=3, a load-more that raises page to 4 stops here and marks the list complete
        // without a request; totalPages 0 skips this stop.
        if (page > totalPages && totalPages != 0) {// 全部加载完毕，此后禁止加载更多
            loadMoreListView.onAllLoaded();
        } else {
            if (!NetworkUtils.isConnected(this)) {
                // With no network, a first page shows the no-network view, while a later page
                // undoes the increment from onLoadMore, so page 3 becomes 2 and the next attempt
                // asks for 3 again.
                if (page == 1) {
                    setLoadingState(true);
                } else {
                    showToast(getString(R.string.request_check_net));
                    this.page--;
                }
                // Ends the load-more footer in both no-network cases so the list can trigger
                // loading again.
                loadMoreListView.onLoadComplete();
            } else {
                // 列表为空时首次加载
                if (readList == null || readList.size() == 0) {
                    totalPages = 1;
                    setListState(false);
                    showProgress();
                }
                GetBuilder builder = OkHttpClientManager.get();
                // Captured before the request is sent, so it identifies the sort that was active
                // when this page was asked for.
                final int seq = loadSeq;
                // Fixed request of type 13 with 10 items per page; page is the only value that
                // varies.
                builder.addParams("type", String.valueOf(13));
                builder.addParams("perPage", String.valueOf(10));
                builder.addParams("page", String.valueOf(page));
                builder.url("http://api.kidsbooks.example/today/social/more")
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception exception) {
                                // A reply for an older sort is ignored completely, leaving
                                // progress and footer to the request that replaced it.
                                if (seq != loadSeq) {
                                    return;
                                }
                                dismissProgress();
                                exception.printStackTrace();
                                loadMoreListView.onLoadComplete();
                                LogUtils.debug(tag, "onError", exception.toString());
                                handler.sendEmptyMessage(1004);
                            }

                            @Override
                            public void onResponse(String response) {
                                if (seq != loadSeq) {
                                    return;
                                }
                                LogUtils.debug(tag, "onSuccess", response);
                                loadMoreListView.onLoadComplete();
                                dismissProgress();
                                // The first page clears the list only when its reply arrives;
                                // retry and switchSort have already emptied it, so this matters
                                // when page 1 is reloaded while items remain.
                                if (page == 1) {
                                    readList.clear();
                                }
                                JSONObject resultObj = JsonUtils.parseJSONObject(response, new JSONObject());
                                switch (JsonUtils.getInt(resultObj, "statusCode", -1)) {
                                    case 0:
                                        JSONObject data = JsonUtils.getJSONObject(resultObj, "data", new JSONObject());
                                        // A reply without "pages" yields 0, which disables the end
                                        // check in the next call.
                                        totalPages = JsonUtils.getInt(data, "pages", 0);
                                        ArrayList<GamBean> list = JsonParser2.parseActivityItems(JsonUtils.getJSONArray(data, "source", new JSONArray()), GamBean.GamType.READ);
                                        readList.addAll(list);
                                        LogUtils.debug(tag, "gamList", readList.toString());
                                        // The views are updated through the handler rather than
                                        // here, sharing one refresh path with loadSortedList.
                                        handler.sendEmptyMessage(1003);
                                        break;
                                    // Status 1 opens the login screen without posting to the
                                    // handler, so the list view state is left as it is.
                                    case 1:
                                        openActivity(LoginActivity.class);
                                        showToast(getString(R.string.request_overdue));
                                        break;
                                    default:
                                        // Any other status shows the server's "msg" text, or an
                                        // empty string if it is missing, and takes the same
                                        // failure path as a network error.
                                        String message = JsonUtils.getString(resultObj, "msg", "");
                                        showToast(message);
                                        handler.sendEmptyMessage(1004);
                                        break;
                                }
                            }
                        });
            }
        }
    }

    /**
     * 加载筛选List
     *
     * @param page 要加载的页
     */
    private void loadSortedList(final int page) {
        // Same paging, network and first-load rules as loadList; only the endpoint, the parameters
        // and the parser differ.
        if (page > totalPages && totalPages != 0) {// 全部加载完毕，此后禁止加载更多
            loadMoreListView.onAllLoaded();
        } else {
            if (!NetworkUtils.isConnected(this)) {
                if (page == 1) {
                    setLoadingState(true);
                } else {
                    showToast(getString(R.string.request_check_net));
                    this.page--;
                }
                loadMoreListView.onLoadComplete();
            } else {
                // 列表为空时首次加载
                if (readList == null || readList.size() == 0) {
                    totalPages = 1;
                    setListState(false);
                    showProgress();
                }
                GetBuilder builder = OkHttpClientManager.get();
                builder.addParams("perPage", String.valueOf(10));
                builder.addParams("page", String.valueOf(page));
                // The direction code chosen in switchSort; no "type" parameter is sent to this
                // endpoint.
                builder.addParams("sort", String.valueOf(sortOrder));
                // Compared in both callbacks below exactly as in loadList.
                final int seq = loadSeq;
                builder.url("http://api.kidsbooks.example/read/party/search")
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception exception) {
                                if (seq != loadSeq) {
                                    return;
                                }
                                dismissProgress();
                                exception.printStackTrace();
                                loadMoreListView.onLoadComplete();
                                LogUtils.debug(tag, "onError", exception.toString());
                                handler.sendEmptyMessage(1004);
                            }

                            @Override
                            public void onResponse(String response) {
                                // Drops replies whose sort has since been replaced, so rows of two
                                // orders never mix in readList.
                                if (seq != loadSeq) {
                                    return;
                                }
                                LogUtils.debug(tag, "onSuccess", response);
                                loadMoreListView.onLoadComplete();
                                dismissProgress();
                                if (page == 1) {
                                    readList.clear();
                                }
                                JSONObject resultObj = JsonUtils.parseJSONObject(response, new JSONObject());
                                switch (JsonUtils.getInt(resultObj, "statusCode", -1)) {
                                    case 0:
                                        JSONObject data = JsonUtils.getJSONObject(resultObj, "data", new JSONObject());
                                        totalPages = JsonUtils.getInt(data, "pages", 0);
                                        // Items come from a different parser than loadList uses,
                                        // but land in the same readList and adapter.
                                        ArrayList<GamBean> list = JsonParser2.parseReadPartyList(JsonUtils.getJSONArray(data, "source", new JSONArray()));
                                        readList.addAll(list);
                                        LogUtils.debug(tag, "gamList", readList.toString());
                                        handler.sendEmptyMessage(1003);
                                        break;
                                    case 1:
                                        openActivity(LoginActivity.class);
                                        showToast(getString(R.string.request_overdue));
                                        break;
                                    default:
                                        String message = JsonUtils.getString(resultObj, "msg", "");
                                        showToast(message);
                                        handler.sendEmptyMessage(1004);
                                        break;
                                }
                            }
                        });
            }
        }
    }

    /**
     * 分享掌灯共读
     */
    private void share() {
        // Sharing works only after the banner request has supplied a non-empty link; before that,
        // or after it failed, only a toast appears.
        if (readInfo != null && !StringUtils.isEmpty(readInfo.getReadPartyLink())) {
            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra("share_title", "【掌灯共读】共读一本书，成为亲子阅读的领读者！");
            intent.putExtra("share_content", "来掌灯人，一起听作家、编辑、阅读推广人讲图书背后的故事！");
            intent.putExtra("share_url", readInfo.getReadPartyLink());
            intent.putExtra("share_image", "http://img1.kidsbooks.example/shop/editor/42fe0eeb-8aa8-46df-82c7-cb269b535d76.jpg");
            intent.putExtra("share_from", 3);
            startActivity(intent);
        } else {
            showToast("分享链接获取失败");
        }
    }

    @Override
    public void onClick(View v) {
        // Tab buttons and their containers, banner, share and the two state views all come through
        // here.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_share:
                share();// 分享
                break;
            // Opens the link of the same first banner that loadBanner displayed, if any.
            case R.id.top_banner:
                if (this.readInfo != null && this.readInfo.getReadPartyBanners().size() > 0) {
                    BannerItem bannerItem = this.readInfo.getReadPartyBanners().get(0);
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("url", bannerItem.getLink());
                    startActivity(intent);
                }
                break;
            case R.id.top_recommend_linear:
                // Forwards to the button so the button's own case below does the work.
                topRecommend.performClick();
                break;
            case R.id.top_recommend:
                // Every tab click, including one on the tab already active, reruns switchSort; for
                // hot and time that flips the sort direction.
                sortTab = 0;
                switchSort(sortTab);
                break;
            case R.id.top_hot_linear:
                topHot.performClick();
                break;
            case R.id.top_hot:
                sortTab = 1;
                switchSort(sortTab);
                break;
            case R.id.top_time_linear:
                topTime.performClick();
                break;
            case R.id.top_time:
                sortTab = 2;
                switchSort(sortTab);
                break;
            // Retry after an error resets paging and reloads page 1 for the current tab without
            // changing loadSeq.
            case R.id.common_error:
                if (!ListUtils.isEmpty(readList)) readList.clear();
                page = 1;
                totalPages = 1;
                if (sortTab != 0) {
                    loadSortedList(page);
                } else {
                    loadList(page);
                }
                break;
            case R.id.common_network:
                // Retries from the no-network view only once a connection exists; otherwise it
                // repeats the toast.
                if (NetworkUtils.isConnected(this)) {
                    if (!ListUtils.isEmpty(readList)) readList.clear();
                    page = 1;
                    totalPages = 1;
                    if (sortTab != 0) {
                        loadSortedList(page);
                    } else {
                        loadList(page);
                    }
                } else {
                    showToast(getString(R.string.request_check_net));
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores positions with no matching item, so a touch on any extra row cannot index past
        // the list.
        if (position < readList.size() && !ListUtils.isEmpty(readList)) {
            GamBean gam = readList.get(position);
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", gam.getUrl());
            this.startActivity(intent);
        }
    }

    @Override
    public void onLoadMore() {
        // Pre-increment: with page 2 this requests page 3, and the no-network and failure paths
        // bring it back to 2.
        if (sortTab != 0) {
            loadSortedList(++page);
        } else {
            loadList(++page);
        }
    }

    private void switchSort(int index) {
        // Raised first, so callbacks still pending for the previous tab or direction are discarded
        // once they arrive.
        loadSeq++;
        // All underlines are hidden before the chosen one is shown, so exactly one is visible
        // afterwards.
        topRecommendLine.setVisibility(View.INVISIBLE);
        topHotLine.setVisibility(View.INVISIBLE);
        topTimeLine.setVisibility(View.INVISIBLE);

        switch (index) {
            case 0:// 推荐
                topRecommendLine.setVisibility(View.VISIBLE);
                // The buttons of the other tabs are reset to normal and redrawn so only the active
                // tab shows a direction.
                topHot.setmIsNormal(true);
                topHot.refreshDrawableState();
                topTime.setmIsNormal(true);
                topTime.refreshDrawableState();
                // Clears the rows at once so the old order disappears before the new reply
                // arrives, and resets paging to page 1.
                if (!ListUtils.isEmpty(readList)) {
                    readList.clear();
                    adapter.notifyDataSetChanged();
                }
                page = 1;
                totalPages = 1;
                loadList(page);
                break;
            case 1:// 热门
                topHotLine.setVisibility(View.VISIBLE);
                // Toggles direction: a button in the down state turns up with code 4, otherwise it
                // goes down with code 3.
                if (topHot.getIsDown()) {
                    topHot.setmIsUp(true);
                    sortOrder = 4;
                } else {
                    topHot.setmIsDown(true);
                    sortOrder = 3;
                }
                topHot.refreshDrawableState();
                topTime.setmIsNormal(true);
                topTime.refreshDrawableState();
                if (!ListUtils.isEmpty(readList)) {
                    readList.clear();
                    adapter.notifyDataSetChanged();
                }
                page = 1;
                totalPages = 1;
                loadSortedList(page);
                break;
            case 2:// 时间
                topTimeLine.setVisibility(View.VISIBLE);
                // Same toggle for time: down becomes up with code 2, otherwise down with code 1.
                if (topTime.getIsDown()) {
                    topTime.setmIsUp(true);
                    sortOrder = 2;
                } else {
                    topTime.setmIsDown(true);
                    sortOrder = 1;
                }
                topTime.refreshDrawableState();
                topHot.setmIsNormal(true);
                topHot.refreshDrawableState();
                if (!ListUtils.isEmpty(readList)) {
                    readList.clear();
                    adapter.notifyDataSetChanged();
                }
                page = 1;
                totalPages = 1;
                loadSortedList(page);
                break;
        }
    }

    // 列表加载结果的处理
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003: // 刷新列表UI
                    // A successful load that left the list empty hides the list and shows the
                    // message view instead.
                    if (readList != null && readList.size() == 0) {
                        loadMoreListView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        loadMoreListView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1004:// 加载失败
                    // A failed first page shows the error view, whose click retries; a failed
                    // later page rolls page back so the next load-more asks for the same page
                    // again.
                    if (page == 1) {
                        setErrorState(true);
                    } else {
                        page--;
                    }
                    break;
            }
        }
    };
}
