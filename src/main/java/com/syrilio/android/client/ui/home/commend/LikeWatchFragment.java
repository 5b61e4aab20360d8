/*
 * Builds a home tab that shows a horizontal category strip, an auto-playing banner and a list of
 * today's videos, all fetched over HTTP. onCreate inflates the layout once, wires the views, then
 * starts two independent requests: one fills the category strip, the other fills both the banner
 * and the video list from a single response. Failures swap the list for an error or no-network
 * view, and tapping either view retries the video request. Taps on banners and categories open
 * other activities, and a refresh re-runs both requests and stops the spinner after a fixed delay.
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
import com.syrilio.android.client.adapter.home.HomeLikeAdapter;
import com.syrilio.android.client.model.BannerItem;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.LikeVideo;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.model.VideoItem;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.book.BookDetailActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.ui.home.see.LikeSeeCategoryActivity;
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
 * 【你可能喜欢】
 */
public class LikeWatchFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        AdapterView.OnItemClickListener, BannerClickListener {
    private View rootView;
    private MySwipeRefreshLayout refreshLayout;
    private HorizontalListView topList;// 头顶的分类列表
    private BannerView bannerView;// 轮播图
    private ListView likeList;
    private View networkView;
    private View messageView;
    private View errorView;

    /**
     * Replaced on each successful video load so that banner click positions index the same list
     * the banner images were built from.
     */
    private ArrayList<BannerItem> bannerItems;
    /**
     * Shared by reference with videoAdapter, so items must be added to this same instance, never a
     * new list, for notifyDataSetChanged to show them.
     */
    private ArrayList<VideoItem> videoItems;
    /**
     * Stays null until the category request succeeds, and onItemClick checks for that.
     */
    private ArrayList<SortInfo> categoryItems;

    private HomeLikeAdapter videoAdapter;
    private HomeCategoryAdapter categoryAdapter;
    /**
     * Only message 1003 is handled; onRefresh posts it two seconds after starting the requests to
     * hide the refresh spinner, whether or not the responses have arrived.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1003) {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root view is inflated here, not in onCreateView, so views and data exist before the
        // view is requested; onCreateView just hands back this same instance.
        rootView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.fragment_like_list, null);
        initViews();
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }


    /**
     * The banner and category strip live in a header view attached to the list, so they scroll
     * with the videos. The header and footer must be added before setAdapter in initData.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getBaseActivity());
        View headView = inflater.inflate(R.layout.fragment_like_head, null);
        View footView = inflater.inflate(R.layout.fragment_like_foot, null);
        refreshLayout = (MySwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        topList = (HorizontalListView) headView.findViewById(R.id.top_list);
        bannerView = (BannerView) headView.findViewById(R.id.banner_view);
        likeList = (ListView) rootView.findViewById(R.id.like_list);
        networkView = rootView.findViewById(R.id.common_network);
        messageView = rootView.findViewById(R.id.common_message);
        errorView = rootView.findViewById(R.id.common_error);

        likeList.addHeaderView(headView);
        likeList.addFooterView(footView);
        refreshLayout.setTouchSlop(110);
        // Pull-to-refresh starts disabled, so onRefresh does not fire from the gesture until the
        // layout is enabled again.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * The empty video list and its adapter are created before the requests start, so a fast
     * response always finds an adapter to notify.
     */
    private void initData() {
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);
        topList.setOnItemClickListener(this);

        videoItems = new ArrayList<>();
        bannerItems = new ArrayList<>();
        videoAdapter = new HomeLikeAdapter(getBaseActivity(), videoItems);
        likeList.setAdapter(videoAdapter);
        loadCategories();
        loadTodayVideos();
    }

    /**
     * 加载“你可能喜欢”的分类
     */
    private void loadCategories() {
        OkHttpClientManager.getBuilder().url("http://api.videoapp.example/wemedia/list-category")
                .addParam("wemediaType", "4").build().enqueue(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.logError(tag, "onSuccess", response);
                // A body that cannot be parsed becomes an empty object, so statusCode falls back
                // to -1 and takes the default branch.
                JSONObject respObj = JsonUtils.parseJSONObject(response, new JSONObject());
                int statusCode = JsonUtils.getInt(respObj, "statusCode", -1);
                switch (statusCode) {
                    case 0:
                        JSONArray dataArr = JsonUtils.getJSONArray(respObj, "data", new JSONArray());
                        // Each success creates a new list and a new adapter instead of updating
                        // the old ones, so a refresh fully replaces the strip.
                        categoryItems = JsonParser2.parseSortedNames(dataArr);
                        categoryAdapter = new HomeCategoryAdapter(getBaseActivity(), categoryItems);
                        topList.setAdapter(categoryAdapter);
                        break;
                    default:
                        String statusMsg = JsonUtils.getString(respObj, "msg", "");
                        // When the response has no "msg" field, the toast shows an empty string.
                        getBaseActivity().showToast(statusMsg);
                        break;
                }
            }
        });
    }

    /**
     * 加载今天的视频数据
     */
    private void loadTodayVideos() {
        // With no connection, the no-network view replaces the list and no progress dialog is
        // shown, so nothing is left to dismiss.
        if (!NetworkUtils.isNetworkConnected(getBaseActivity())) {
            getBaseActivity().showToastById(R.string.request_check_net);
            showNetworkView(true);
            return;
        }
        // Both callbacks below dismiss this progress dialog, so it closes on success, on a server
        // status error and on a transport error.
        getBaseActivity().showProgress();
        OkHttpClientManager.getBuilder().url("http://api.videoapp.example/today/video").build().
                enqueue(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.getStackTrace();
                        LogUtils.logError(tag, "onError", e.toString());
                        showErrorView(true);
                        getBaseActivity().dismissProgress();
                        getBaseActivity().showToastById(R.string.request_fail);
                    }

                    @Override
                    public void onSuccess(String response) {
                        // Dismissed first, so the dialog closes even when the status is non-zero.
                        getBaseActivity().dismissProgress();
                        LogUtils.logError(tag, "onSuccess", response);
                        JSONObject respObj = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(respObj, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                JSONObject dataObj = JsonUtils.getJSONObject(respObj, "data", new JSONObject());
                                if (dataObj != null) {
                                    LikeVideo likeVideo = JsonParser2.parseVideoHome(dataObj);
                                    showTodayVideos(likeVideo);
                                }
                                break;
                            default:
                                String statusMsg = JsonUtils.getString(respObj, "msg", "");
                                getBaseActivity().showToast(statusMsg);
                                // A non-zero status, or -1 from an unreadable body, is treated
                                // like a transport failure and shows the tappable error view.
                                showErrorView(true);
                                break;
                        }
                    }
                });
    }

    /**
     * 显示今天的视频数据<br>
     * 包括Banner和今天的视频列表
     */
    private void showTodayVideos(LikeVideo likeVideo) {
        if (likeVideo != null) {
            bannerItems = likeVideo.getBannerList();
            showBanners(bannerItems);

            ArrayList<VideoItem> list = likeVideo.getItems();
            videoItems.addAll(list);
            videoAdapter.notifyDataSetChanged();
            LogUtils.logError(tag, "video_list", videoItems.toString());
        }
    }

    /**
     * 显示轮播图
     *
     * @param bannerItems
     */
    private void showBanners(final ArrayList<BannerItem> bannerItems) {
        // A null or empty banner list leaves the banner view exactly as it was.
        if (!ListUtils.isEmpty(bannerItems)) {
            List<String> images = new ArrayList<>();
            // The image URLs keep the order of bannerItems, so banner position n matches
            // bannerItems.get(n) in onBannerClick.
            for (BannerItem item : bannerItems) {
                images.add(item.getImageUrl());
            }
            bannerView.setData(new BannerViewFactory() {
                @Override
                public Object createViewHolder() {
                    return createHolder();
                }

                public BannerViewHolder createHolder() {
                    return new BannerViewHolder();
                }
            }, images);
            // The two drawables are given as unselected first, then selected.
            bannerView.setIndicatorDrawables(new int[]{
                    R.drawable.common_banner_point_unselect,
                    R.drawable.common_banner_point_select});
            bannerView.setBannerClickListener(this);
            bannerView.setIndicatorAlign(BannerView.IndicatorAlign.ALIGN_PARENT_RIGHT);
            // The banner advances every 5000 ms, that is every five seconds.
            bannerView.setInterval(5000L);
        }
    }

    /**
     * 显示请求错误<br>
     * 在http请求错误(服务器错误)的情况下显示
     *
     * @param shouldShow true 显示，false 取消显示
     */
    protected void showErrorView(boolean shouldShow) {
        // Only the list is hidden or shown here; the no-network view is left as it is.
        if (shouldShow) {
            errorView.setVisibility(View.VISIBLE);
            likeList.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            likeList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示网络错误
     *
     * @param shouldShow true 显示，false 取消显示
     */
    protected void showNetworkView(boolean shouldShow) {
        if (shouldShow) {
            networkView.setVisibility(View.VISIBLE);
            likeList.setVisibility(View.GONE);
        } else {
            networkView.setVisibility(View.GONE);
            likeList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBannerClick(int position) {
        // The position is range-checked because bannerItems can change when a newer response
        // replaces it.
        if (bannerItems == null || position >= bannerItems.size()) {
            return;
        }
        BannerItem bannerItem = bannerItems.get(position);
        // Type 1 opens the URL in a web view and type 0 opens a detail screen by id; any other
        // type, or a type with an empty URL or id, does nothing.
        if (bannerItem.getType() == 1 && !StringUtils.isEmpty(bannerItem.getUrl())) {
            Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
            intent.putExtra("url", bannerItem.getUrl());
            getBaseActivity().startActivity(intent);
        } else if (bannerItem.getType() == 0 && !StringUtils.isEmpty(bannerItem.getId())) {
            Intent intent = new Intent(getBaseActivity(), BookDetailActivity.class);
            // The id is stored as a string but passed as an int, so it must be a decimal integer
            // for Integer.parseInt to succeed.
            intent.putExtra("id", Integer.parseInt(bannerItem.getId()));
            getBaseActivity().startActivity(intent);
        }
    }

    //点击事件处理
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_error://点击请求错误页面
                // The error view is hidden before retrying; if the retry fails again,
                // loadTodayVideos shows it once more.
                showErrorView(false);
                loadTodayVideos();
                break;
            case R.id.common_network://点击网络错误页面
                // Connectivity is checked again, so the no-network view stays up and only a toast
                // appears while the device is still offline.
                if (!NetworkUtils.isNetworkConnected(getBaseActivity())) {
                    getBaseActivity().showToast(getString(R.string.request_check_net));
                } else {
                    showNetworkView(false);
                    loadTodayVideos();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes categoryItems directly, which holds because the strip's adapter is
        // built from this same list with no header rows.
        if (categoryItems != null) {
            SortInfo sortInfo = categoryItems.get(position);
            Intent intent = new Intent(getBaseActivity(), LikeSeeCategoryActivity.class);
            Bundle bundle = new Bundle();
            // The selected SortInfo is passed whole under the "data" key, so it must be
            // Serializable.
            bundle.putSerializable("data", sortInfo);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        loadCategories();
        loadTodayVideos();
        // Message 1003 ends the spinner after 2000 ms even if either request is still running or
        // has failed.
        refreshHandler.sendEmptyMessageDelayed(1003, 2000);
    }
}
