/*
 * Shows a paged list of discussion topics under a banner and three tabs. The recommended tab is
 * fetched by loadSocialPage; the hot and time tabs are fetched by loadSearchPage with a sortOrder.
 * Both loaders share dataList, page, totalPages and loadToken, fill dataList from the JSON
 * response, and post message 1003 or 1004 to handler, which toggles the list, empty and error
 * views. switchSort bumps loadToken, resets paging and starts page 1, so replies captured under an
 * older token are dropped. loadBanner runs once and supplies gamInfo, which the banner click and
 * the share action both read.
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
import com.syrilio.android.client.model.GamBean.GamType;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.GetBuilder;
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
 * 话题列表
 */
public class GamSubjectListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener {

    private ImageView backButton;
    private ImageView shareButton;  //分享话题链接
    private TextView titleView;
    private LinearLayout topLinear;
    private ImageView bannerView;   //话题Banner
    private LinearLayout recommendLinear;
    private CheckButton recommendButton;    //话题推荐排序
    private LinearLayout hotLinear;
    private CheckButton hotButton;  //话题热度排序
    private LinearLayout timeLinear;
    private CheckButton timeButton; //话题时间排序

    private GamTypeListAdapter adapter;

    private View recommendLine; //推荐排序选中下划线
    private View hotLine;   //热度排序选中下划线
    private View timeLine;  //时间排序选中下划线

    private ArrayList<GamBean> dataList;    //话题模块列表
    /**
     * Page most recently requested. onLoadMore raises it before loading, and it is stepped back by
     * one when that page is past the end, offline or fails, so the next scroll asks for the same
     * page again.
     */
    private int page = 1;   //服务器获取数据页数
    /**
     * Reset to 1 before each first-page load, then taken from the response's pages field; a value
     * of 0 disables the past-the-end check in both loaders.
     */
    private int totalPages = 1; //网络总页数
    private int sortOrder;  //排序方式,1.时间降序;2.时间升序;3.热度降序;4.热度升序
    /**
     * 0 selects loadSocialPage and any other value selects loadSearchPage with sortOrder; the
     * retry, network and load-more handlers all branch on it.
     */
    private int currentTab; //当前为哪个tab
    /**
     * Incremented only by switchSort. Each request captures it, and its callbacks return early if
     * it has changed, so a slow reply for an old tab cannot clear or append to the new tab's list.
     */
    private int loadToken;  //当前列表请求批次

    private GamType itemType;   //当前条目类型
    /**
     * Set only by a banner response with statusCode 0 and null otherwise, which shareSubject and
     * the banner click both check.
     */
    private GamBanner gamInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews binds the views and then calls initData, which starts both network requests,
        // so all setup runs from this call.
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_gam_list);

        backButton = (ImageView) findViewById(R.id.title_back);
        shareButton = (ImageView) findViewById(R.id.title_share);
        titleView = (TextView) findViewById(R.id.title_name);
        topLinear = (LinearLayout) findViewById(R.id.linear_top);
        bannerView = (ImageView) findViewById(R.id.top_banner);
        recommendLinear = (LinearLayout) findViewById(R.id.top_recommend_linear);
        recommendButton = (CheckButton) findViewById(R.id.top_recommend);
        hotLinear = (LinearLayout) findViewById(R.id.top_hot_linear);
        hotButton = (CheckButton) findViewById(R.id.top_hot);
        timeLinear = (LinearLayout) findViewById(R.id.top_time_linear);
        timeButton = (CheckButton) findViewById(R.id.top_time);
        recommendLine = findViewById(R.id.top_recommend_line);
        hotLine = findViewById(R.id.top_hot_line);
        timeLine = findViewById(R.id.top_time_line);
        // loadMoreListView and the three state views are fields inherited from BaseActivity and
        // must be bound before initData uses them.
        loadMoreListView = (LoadMoreListView) findViewById(R.id.listView);
        emptyView = findViewById(R.id.common_network);
        errorView = findViewById(R.id.common_error);
        loadingView = findViewById(R.id.common_message);

        initData();
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        shareButton.setImageResource(R.drawable.good_sort_share);
        shareButton.setVisibility(View.VISIBLE);
        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        bannerView.setOnClickListener(this);
        recommendLinear.setOnClickListener(this);
        recommendButton.setOnClickListener(this);
        hotLinear.setOnClickListener(this);
        hotButton.setOnClickListener(this);
        timeLinear.setOnClickListener(this);
        timeButton.setOnClickListener(this);
        // The banner stays hidden until loadBanner finds at least one subject banner.
        bannerView.setVisibility(View.GONE);
        titleView.setText("掌灯话题");
        itemType = GamType.SUBJECT;
        dataList = new ArrayList<>();
        adapter = new GamTypeListAdapter(this, dataList);
        adapter.setType(itemType);
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setAdapter(adapter);
        loadMoreListView.setOnItemClickListener(this);
        //数据加载
        currentTab = 0;
        // Starts on the recommended tab. currentTab was set to 0 directly rather than through
        // switchSort, so loadToken stays 0 and the underline and button states come from the
        // layout. The banner and the first page load in parallel.
        loadBanner();
        loadSocialPage(page);
    }

    private void loadBanner() {
        // The banner request carries no loadToken, so tab switches do not affect it; a failure is
        // only logged and the banner stays hidden.
        GetBuilder builder = OkHttpClientManager.getBuilder();
        builder.url("http://api.books.example/today/social-list").build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        e.printStackTrace();
                        LogUtils.logError(tag, "onError initBanner", e.toString());
                    }

                    @Override
                    public void onSuccess(String response) {
                        LogUtils.logError(tag, "initBanner", response);
                        JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                JSONObject dataObject = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                                gamInfo = JsonParser2.parseReadPartyHome(dataObject);
                                // Only the first subject banner is shown; with an empty list the
                                // view stays GONE.
                                if (gamInfo.getSubjectBanners().size() > 0) {
                                    bannerView.setVisibility(View.VISIBLE);
                                    ImageLoader.getInstance().displayImage(((BannerItem) gamInfo.getSubjectBanners().get(0)).getImageUrl(), bannerView);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * 访问话题社交部分
     *
     * @param pageNo
     */
    private void loadSocialPage(final int pageNo) {
        // Past-the-end guard: with totalPages 3 and page 3, onLoadMore raises page to 4, so 4 > 3
        // sets page back to 3 and tells the list there is no more data, without sending a request.
        // When totalPages is 0 the guard is skipped and the request is sent.
        if (pageNo > totalPages && totalPages != 0) {
            page = pageNo - 1;
            loadMoreListView.onNoMoreData();
            return;
        }
        // Offline on page 1 calls setLoadingState. On a later page it undoes onLoadMore's
        // increment and only toasts, keeping the rows already shown. In both cases onLoadComplete
        // tells the list the load has finished.
        if (!NetworkUtils.isNetworkAvailable(GamSubjectListActivity.this)) {
            if (pageNo == 1) {
                setLoadingState(true);
            } else {
                page = pageNo - 1;
                showToast(getString(R.string.request_check_net));
            }
            loadMoreListView.onLoadComplete();
            return;
        }
        // First load into an empty list: totalPages goes back to 1, and the BaseActivity
        // list-state and progress helpers are called before the request.
        if (dataList == null || dataList.size() == 0) {
            totalPages = 1;
            setListState(false);
            showProgress();
        }
        // Captured before enqueue so the callbacks can tell whether switchSort has run since.
        final int token = loadToken;
        GetBuilder builder = OkHttpClientManager.getBuilder();
        // Feed request with a fixed type of 15 and 10 items per page; no sort parameter is sent
        // for the recommended tab.
        builder.addParam("type", String.valueOf(15));
        builder.addParam("perPage", String.valueOf(10));
        builder.addParam("page", String.valueOf(pageNo));
        builder.url("http://api.books.example/today/social/more").build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        // A stale reply after a tab switch is ignored entirely, including progress
                        // and load-complete handling, because the newer request handles those.
                        if (token != loadToken) {
                            return;
                        }
                        dismissProgress();
                        e.printStackTrace();
                        loadMoreListView.onLoadComplete();
                        LogUtils.logError(tag, "onError", e.toString());
                        // 1004 makes the handler show the error state on page 1, or step page back
                        // by one on later pages.
                        handler.sendEmptyMessage(1004);
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (token != loadToken) {
                            return;
                        }
                        LogUtils.logError(tag, "onSuccess", response);
                        loadMoreListView.onLoadComplete();
                        dismissProgress();
                        // Page 1 replaces the list, and it is cleared only once a reply with the
                        // current token arrives, so existing rows stay visible while it loads;
                        // later pages append.
                        if (pageNo == 1) {
                            dataList.clear();
                        }
                        JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                        // A missing or unparsable statusCode yields -1 and falls into the default
                        // branch, which toasts the msg field, or an empty string if msg is absent.
                        int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                JSONObject dataObject = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                                // A pages value that is 0 or missing sets totalPages to 0, which
                                // turns off the past-the-end check for later loads.
                                totalPages = JsonUtils.getInt(dataObject, "pages", 0);
                                ArrayList<GamBean> list = JsonParser2.parseActivityItems(JsonUtils.getJSONArray(dataObject, "source", new JSONArray()), GamType.SUBJECT);
                                dataList.addAll(list);
                                LogUtils.logError(tag, "gamList", dataList.toString());
                                handler.sendEmptyMessage(1003);
                                break;
                            // Status 1 opens LoginActivity and posts no handler message, so page
                            // keeps its value and the view state is not switched.
                            case 1:
                                //操作过期
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String msg = JsonUtils.getString(jsonObject, "msg", "");
                                showToast(msg);
                                handler.sendEmptyMessage(1004);
                                break;
                        }
                    }
                });

    }

    /**
     * 访问话题查询部分
     *
     * @param pageNo
     */
    private void loadSearchPage(final int pageNo) {
        // Same paging, offline and first-load rules as loadSocialPage; only the endpoint, the sort
        // parameter and the parser differ.
        if (pageNo > totalPages && totalPages != 0) {
            page = pageNo - 1;
            loadMoreListView.onNoMoreData();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(GamSubjectListActivity.this)) {
            if (pageNo == 1) {
                setLoadingState(true);
            } else {
                page = pageNo - 1;
                showToast(getString(R.string.request_check_net));
            }
            loadMoreListView.onLoadComplete();
            return;
        }
        if (dataList == null || dataList.size() == 0) {
            totalPages = 1;
            setListState(false);
            showProgress();
        }
        final int token = loadToken;
        GetBuilder builder = OkHttpClientManager.getBuilder();
        builder.addParam("perPage", String.valueOf(10));
        builder.addParam("page", String.valueOf(pageNo));
        // sortOrder is whatever switchSort last set for the hot or time tab. Retry and load-more
        // reuse it unchanged, so the direction only flips on a tab tap.
        builder.addParam("sort", String.valueOf(sortOrder));
        builder.url("http://api.books.example/subject/search/book").build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        if (token != loadToken) {
                            return;
                        }
                        dismissProgress();
                        e.printStackTrace();
                        loadMoreListView.onLoadComplete();
                        LogUtils.logError(tag, "onError", e.toString());
                        handler.sendEmptyMessage(1004);
                    }

                    @Override
                    public void onSuccess(String response) {
                        // Same stale-token check as the feed loader.
                        if (token != loadToken) {
                            return;
                        }
                        LogUtils.logError(tag, "onSuccess", response);
                        loadMoreListView.onLoadComplete();
                        dismissProgress();
                        if (pageNo == 1) {
                            dataList.clear();
                        }
                        JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                JSONObject dataObject = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                                totalPages = JsonUtils.getInt(dataObject, "pages", 0);
                                // Items come from parseSubjectList rather than parseActivityItems;
                                // both produce GamBean rows in the same dataList.
                                ArrayList<GamBean> list = JsonParser2.parseSubjectList(JsonUtils.getJSONArray(dataObject, "source", new JSONArray()));
                                dataList.addAll(list);
                                LogUtils.logError(tag, "gamList", dataList.toString());
                                handler.sendEmptyMessage(1003);
                                break;
                            case 1:
                                //操作过期
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String msg = JsonUtils.getString(jsonObject, "msg", "");
                                showToast(msg);
                                handler.sendEmptyMessage(1004);
                                break;
                        }
                    }
                });
    }

    //加载完成/加载失败显示与隐藏控制
    private Handler handler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that creates the activity, the
        // main thread, so these view changes run there whichever thread posted the message.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    // 1003 follows a successful load. An empty dataList, for example page 1 with
                    // no items, hides the list and shows loadingView; otherwise the adapter is
                    // refreshed to show the new rows.
                    if (dataList != null && dataList.size() == 0) {
                        loadMoreListView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        loadMoreListView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1004:
                    // 1004 on page 1 shows the error view, whose click retries. On page 3, say,
                    // page drops to 2, so the next scroll requests page 3 again.
                    if (page == 1) {
                        setErrorState(true);
                    } else {
                        page--;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void shareSubject() {
        // Sharing needs the link from the banner response. Before that response arrives, or if it
        // failed or had no link, only a toast is shown.
        if (gamInfo == null || StringUtils.isEmpty(gamInfo.getSubjectLink())) {
            showToast("分享链接获取失败");
            return;
        }
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("share_title", "【掌灯话题】分享亲子阅读观点，交流教育教养新知！");
        intent.putExtra("share_content", "来掌灯人，发起话题，回复话题，碰撞出火花，辩论出真知！");
        intent.putExtra("share_url", gamInfo.getSubjectLink());
        intent.putExtra("share_image", "http://img.books.example/shop/editor/42fe0eeb-8aa8-46df-82c7-cb269b535d76.jpg");
        intent.putExtra("share_from", 3);
        startActivity(intent);
    }

    //控件点击监听
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_share:  //分享
                shareSubject();
                break;
            case R.id.common_error: //重试
                // Retry clears the rows and paging and reloads page 1 of the current tab, keeping
                // the hot or time sort direction.
                if (!ListUtils.isEmpty(dataList)) {
                    dataList.clear();
                }
                page = 1;
                totalPages = 1;
                if (currentTab != 0) {
                    loadSearchPage(page);
                } else {
                    loadSocialPage(page);
                }
                break;
            case R.id.common_network:
                // Same reset as the error retry, but only once connectivity is back; otherwise it
                // only shows a toast.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    if (!ListUtils.isEmpty(dataList)) {
                        dataList.clear();
                    }
                    page = 1;
                    totalPages = 1;
                    if (currentTab != 0) {
                        loadSearchPage(page);
                    } else {
                        loadSocialPage(page);
                    }
                } else {
                    showToast(getString(R.string.request_check_net));
                }
                break;
            case R.id.top_banner:   //话题Banner
                // Opens the link of the first subject banner, the same item the banner image
                // shows; the tap does nothing until the banner response has loaded.
                if (gamInfo != null && gamInfo.getSubjectBanners().size() > 0) {
                    BannerItem bannerItem = gamInfo.getSubjectBanners().get(0);
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("url", bannerItem.getLinkUrl());
                    startActivity(intent);
                }
                break;
            case R.id.top_recommend_linear:
                // Each container forwards the tap to its CheckButton, so both run the same branch
                // below.
                recommendButton.performClick();
                break;
            case R.id.top_recommend:    //话题推荐
                currentTab = 0;
                switchSort(currentTab);
                break;
            case R.id.top_hot_linear:
                hotButton.performClick();
                break;
            case R.id.top_hot:  //话题热度
                // currentTab is set before switchSort so that later retry and load-more calls pick
                // the matching loader.
                currentTab = 1;
                switchSort(currentTab);
                break;
            case R.id.top_time_linear:
                timeButton.performClick();
                break;
            case R.id.top_time: //话题时间
                currentTab = 2;
                switchSort(currentTab);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions at or beyond dataList.size() do not map to an item and are ignored.
        if (position < dataList.size()) {
            if (ListUtils.isEmpty(dataList)) {
                return;
            }
            GamBean gamBean = dataList.get(position);
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", gamBean.getUrl());
            startActivity(intent);
        }
    }

    @Override
    public void onLoadMore() {
        // page is incremented before the call; the loaders and the handler decrement it again if
        // that page cannot be loaded.
        if (currentTab != 0) {
            loadSearchPage(++page);
        } else {
            loadSocialPage(++page);
        }
    }

    /**
     * 切换排序方式
     *
     * @param index 0.推荐 1.热度 2.时间
     */
    private void switchSort(int index) {
        // Invalidates any request still in flight, so its callbacks return without touching the
        // list or the views.
        loadToken++;
        recommendLine.setVisibility(View.INVISIBLE);
        hotLine.setVisibility(View.INVISIBLE);
        timeLine.setVisibility(View.INVISIBLE);
        switch (index) {
            case 0: //推荐排序
                recommendLine.setVisibility(View.VISIBLE);
                // The recommended tab resets both sort buttons to normal, clears the rows at once
                // with an adapter notification, and restarts the feed at page 1.
                hotButton.setmIsNormal(true);
                hotButton.refreshDrawableState();
                timeButton.setmIsNormal(true);
                timeButton.refreshDrawableState();
                if (!ListUtils.isEmpty(dataList)) {
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                }
                page = 1;
                totalPages = 1;
                loadSocialPage(page);
                break;
            case 1:
                hotLine.setVisibility(View.VISIBLE);
                // Repeated taps on the hot tab alternate direction based on the button's state. If
                // it reports down, it becomes up with sortOrder 4; otherwise it becomes down with
                // sortOrder 3.
                if (hotButton.getIsDown()) {
                    hotButton.setmIsUp(true);
                    sortOrder = 4;
                } else {
                    hotButton.setmIsDown(true);
                    sortOrder = 3;
                }
                hotButton.refreshDrawableState();   //刷新图片
                timeButton.setmIsNormal(true);
                timeButton.refreshDrawableState();
                // Rows are cleared and the adapter notified before the request, so items in the
                // old order are not shown under the new tab.
                if (!ListUtils.isEmpty(dataList)) {
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                }
                page = 1;
                totalPages = 1;
                loadSearchPage(page);
                break;
            case 2:
                timeLine.setVisibility(View.VISIBLE);
                // Same toggle for the time tab: down flips to up with sortOrder 2; otherwise it
                // becomes down with sortOrder 1.
                if (timeButton.getIsDown()) {
                    timeButton.setmIsUp(true);
                    sortOrder = 2;
                } else {
                    timeButton.setmIsDown(true);
                    sortOrder = 1;
                }
                timeButton.refreshDrawableState();  //刷新图片
                hotButton.setmIsNormal(true);
                hotButton.refreshDrawableState();
                if (!ListUtils.isEmpty(dataList)) {
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                }
                page = 1;
                totalPages = 1;
                loadSearchPage(page);
                break;
        }
    }

}
