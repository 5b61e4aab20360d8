/*
 * Builds the reading home tab: a list of today's articles under a header that holds a horizontal
 * category strip and an image banner. onCreate inflates everything once and starts two independent
 * requests: categories with wemediaType 1 and the today-article feed. Category results get a fixed
 * extra entry at index 0 that opens the book-set market, and each later entry opens its own
 * category page. The feed response replaces bannerItems for the banner and appends articles to
 * articleList, which the adapter shares. When loading fails or no network is available, an error
 * or network panel replaces the list, and tapping it retries the article feed.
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
import com.syrilio.android.client.adapter.home.LikeReadAdapter;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.model.BannerItem;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.LikeRead;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.model.TodayArticle;
import com.syrilio.android.client.ui.book.BookDetailActivity;
import com.syrilio.android.client.ui.book.set.BookSetMarketActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.ui.home.read.LikeReadCategoryActivity;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All listener roles are implemented by the fragment itself; onClick switches on view id and
 * onItemClick on strip position.
 */
public class LikeReadFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AdapterView.OnItemClickListener, BannerClickListener {
    private View rootView;
    private MySwipeRefreshLayout refreshLayout;
    private HorizontalListView topListView;
    private BannerView bannerView;
    private ListView likeListView;
    private View networkView, messageView, errorView;
    /**
     * Overwritten with the feed's banner list on each successful load; banner click positions
     * index into it.
     */
    private ArrayList<BannerItem> bannerItems;
    /**
     * Owned by this fragment and shared with articleAdapter, so it is mutated in place and the
     * adapter is notified, never reassigned.
     */
    private ArrayList<TodayArticle> articleList;
    /**
     * Null until categories first load; once loaded, index 0 always holds the synthetic book-set
     * entry.
     */
    private ArrayList<SortInfo> categoryList;
    private LikeReadAdapter articleAdapter;

    private HomeCategoryAdapter categoryAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating in onCreate lets initViews and initData wire views and start requests before
        // onCreateView, which just returns this same root.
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
        // The strip and banner live in the header, so they are looked up in headView, not
        // rootView.
        View headView = inflater.inflate(R.layout.fragment_like_head, null);
        View footView = inflater.inflate(R.layout.fragment_like_foot, null);
        refreshLayout = (MySwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);

        topListView = (HorizontalListView) headView.findViewById(R.id.top_list);
        bannerView = (BannerView) headView.findViewById(R.id.banner_view);
        likeListView = (ListView) rootView.findViewById(R.id.like_list);

        networkView = rootView.findViewById(R.id.common_network);
        messageView = rootView.findViewById(R.id.common_message);
        errorView = rootView.findViewById(R.id.common_error);

        // These run before the adapter is set in initData, which older ListView versions require
        // for header views.
        likeListView.addHeaderView(headView);
        likeListView.addFooterView(footView);
        refreshLayout.setTouchSlop(110);
        // The refresh gesture is disabled at start; onRefresh fires only after the layout is
        // enabled elsewhere.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(this);
    }

    private void initData() {
        // Both panels route to onClick, which tells them apart by id.
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);
        topListView.setOnItemClickListener(this);

        articleList = new ArrayList<>();
        bannerItems = new ArrayList<>();
        articleAdapter = new LikeReadAdapter(getBaseActivity(), articleList);
        likeListView.setAdapter(articleAdapter);
        // Categories and articles load in parallel; a category failure does not stop the article
        // feed.
        loadCategories();
        loadTodayArticle();
    }

    private void loadCategories() {
        // A failed category call is only logged, so the strip stays empty and categoryList stays
        // null.
        OkHttpClientManager.getBuilder().url("http://api.app.example/wemedia/list-category")
                .addParams("wemediaType", "1").build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
            }

            @Override
            public void onResponse(String response) {
                LogUtils.logError(tag, "onSuccess", response);
                JSONObject obj = JsonUtils.parseJSONObject(response, new JSONObject());
                // An unparseable body becomes an empty object, making statusCode -1 and taking the
                // default branch.
                final int code = JsonUtils.getInt(obj, "statusCode", -1);
                switch (code) {
                    case 0:
                        JSONArray arr = JsonUtils.getJSONArray(obj, "data", new JSONArray());
                        categoryList = JsonParser2.parseSortedNames(arr);
                        SortInfo sortInfo = new SortInfo();
                        sortInfo.setId("0");
                        sortInfo.setName("书单来了");
                        // The entry is inserted after parsing, shifting server entries by one: a
                        // server list [A, B] becomes [book set, A, B], so tapping position 2 opens
                        // B.
                        categoryList.add(0, sortInfo);
                        // A fresh adapter per success means a refresh replaces the strip rather
                        // than appending.
                        categoryAdapter = new HomeCategoryAdapter(getBaseActivity(), categoryList);
                        topListView.setAdapter(categoryAdapter);
                        break;
                    default:
                        final String msg = JsonUtils.getString(obj, "msg", "");
                        getBaseActivity().showToast(msg);
                        break;
                }
            }
        });
    }

    private void loadTodayArticle() {
        // When offline, the network panel is shown before any progress dialog opens, so no dismiss
        // is needed on this path.
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            getBaseActivity().showToastById(R.string.request_check_net);
            showNetworkError(true);
            return;
        }
        // Dismissed in both onError and onResponse, covering every outcome.
        getBaseActivity().showProgress();
        OkHttpClientManager.getBuilder().url("http://api.app.example/today/article").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.getStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
                // The error panel replaces the list; tapping it calls loadTodayArticle again.
                showError(true);
                getBaseActivity().dismissProgress();
                getBaseActivity().showToastById(R.string.request_fail);
            }

            @Override
            public void onResponse(String response) {
                // Dismissal comes first so the dialog closes on both the success and the non-zero
                // status paths.
                getBaseActivity().dismissProgress();
                LogUtils.logError(tag, "onSuccess", response);
                JSONObject obj = JsonUtils.parseJSONObject(response, new JSONObject());
                final int code = JsonUtils.getInt(obj, "statusCode", -1);
                switch (code) {
                    case 0:
                        // A missing data field gives an empty JSONObject, which still goes to the
                        // parser.
                        JSONObject data = JsonUtils.getJSONObject(obj, "data", new JSONObject());
                        if (data != null) {
                            LikeRead likeRead = JsonParser2.parseArticleHome(data);
                            showArticlePage(likeRead);
                        }
                        break;
                    default:
                        final String msg = JsonUtils.getString(obj, "msg", "");
                        getBaseActivity().showToast(msg);
                        showError(true);
                        break;
                }
            }
        });
    }

    /**
     * A null result changes nothing. Banners are stored before the banner view is built so clicks
     * match, then articles are appended and the adapter notified.
     */
    private void showArticlePage(LikeRead likeRead) {
        if (likeRead != null) {
            bannerItems = likeRead.getBannerList();
            loadBanners(bannerItems);

            ArrayList<TodayArticle> items = likeRead.getItems();
            articleList.addAll(items);
            articleAdapter.notifyDataSetChanged();
            LogUtils.logError(tag,"articleList",articleList.toString());
        }
    }

    private void loadBanners(ArrayList<BannerItem> bannerItems) {
        // A null or empty banner list leaves the banner view with whatever it showed before.
        if (!ListUtils.isEmpty(bannerItems)) {
            List<String> items = new ArrayList<>();
            // Image URLs follow the order of bannerItems, so banner position n refers to
            // bannerItems.get(n).
            for (BannerItem bannerItem : bannerItems) {
                items.add(bannerItem.getImageUrl());
            }
            bannerView.setData(new BannerViewFactory() {
                @Override
                public Object createHolder() {
                    return newViewHolder();
                }

                public BannerViewHolder newViewHolder() {
                    return new BannerViewHolder();
                }
            }, items);
            // The indicator drawables are passed as unselected first, then selected.
            bannerView.setPointImages(
                    new int[]{R.drawable.common_banner_point_unselect, R.drawable.common_banner_point_select});
            bannerView.setClickListener(this);
            bannerView.setIndicatorAlign(BannerView.IndicatorAlign.ALIGN_PARENT_RIGHT);
            bannerView.setAutoPlayInterval(5 * 1000);
        }
    }

    protected void showError(boolean show) {
        if (show) {
            errorView.setVisibility(View.VISIBLE);
            likeListView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            likeListView.setVisibility(View.VISIBLE);
        }
    }

    protected void showNetworkError(boolean show) {
        if (show) {
            networkView.setVisibility(View.VISIBLE);
            likeListView.setVisibility(View.GONE);
        } else {
            networkView.setVisibility(View.GONE);
            likeListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBannerClick(int position) {
        // An out-of-range position is ignored; with 2 banners, position 2 opens nothing.
        if (bannerItems != null && position < bannerItems.size()) {
            BannerItem item = bannerItems.get(position);
            // URL banners (type 1) open the web view, and book banners (type 0) open book detail;
            // any other type or an empty URL or id is ignored.
            if (item.getType() == 1 && !StringUtils.isEmpty(item.getUrl())) {
                Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
                intent.putExtra("url", item.getUrl());
                getBaseActivity().startActivity(intent);
            } else if (item.getType() == 0 && !StringUtils.isEmpty(item.getId())) {
                Intent intent = new Intent(getBaseActivity(), BookDetailActivity.class);
                // The id string must be numeric, or parseInt throws NumberFormatException.
                intent.putExtra("id", Integer.parseInt(item.getId()));
                getBaseActivity().startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_error:
                // The panel is hidden before the retry; a repeated failure shows it again from
                // onError.
                showError(false);
                loadTodayArticle();
                break;
            case R.id.common_network:
                // While still offline, the network panel remains and only a toast is shown.
                if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
                    getBaseActivity().showToast(getString(R.string.request_check_net));
                    return;
                }
                showNetworkError(false);
                loadTodayArticle();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The null check ignores taps before the first category response.
        if (categoryList != null) {

            // Entry 0 is the book list entry added in loadCategories
            if (position == 0) {
                Intent intent = new Intent(getBaseActivity(), BookSetMarketActivity.class);
                startActivity(intent);
            } else {
                // With the book-set entry at 0, strip position and list index match one to one.
                SortInfo info = categoryList.get(position);

                Intent intent = new Intent(getBaseActivity(), LikeReadCategoryActivity.class);
                Bundle bundle = new Bundle();
                // The selected SortInfo travels as a Serializable extra under "data".
                bundle.putSerializable("data", info);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    // Message 1003 hides the refresh indicator
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1003) {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    @Override
    public void onRefresh() {
        // Both sections reload, and message 1003 is scheduled after 2000 ms, so the spinner stops
        // after two seconds regardless of network timing.
        loadCategories();
        loadTodayArticle();
        handler.sendEmptyMessageDelayed(1003, 2000);
    }
}
