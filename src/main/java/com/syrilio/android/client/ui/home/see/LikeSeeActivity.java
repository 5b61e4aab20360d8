/*
 * Builds a browsing screen with eight fixed category tiles, a banner carousel and a video list.
 * onCreate calls initViews, which binds the views and then calls initData. initData wires the
 * listeners, sets the tile icons and starts two independent requests. The category request fills
 * the tile labels and keeps the list for openCategory. The video request replaces the banners and
 * appends list items. Video results reach the views through handler messages 1003 (show the list
 * or the empty message) and 1004 (show the error view). Banner turning stops in onPause and
 * restarts in onResume once banners exist.
 */
package com.syrilio.android.client.ui.home.see;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.home.HomeLikeAdapter;
import com.syrilio.android.client.model.BannerItem;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.LikeVideo;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.model.VideoItem;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.book.BookDetailActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.MyListView;
import com.syrilio.android.client.view.banner.BannerClickListener;
import com.syrilio.android.client.view.banner.BannerView;
import com.syrilio.android.client.view.banner.BannerViewFactory;
import com.syrilio.android.client.view.banner.BannerViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 爱看界面
 *
 */
public class LikeSeeActivity extends BaseActivity implements View.OnClickListener, BannerClickListener {

    private ImageView backImage;
    private TextView titleText;
    private ScrollView scrollView;
    private BannerView bannerView;
    private LinearLayout oneLinear;
    private ImageView oneImage;
    private TextView oneText;
    private LinearLayout twoLinear;
    private ImageView twoImage;
    private TextView twoText;
    private LinearLayout threeLinear;
    private ImageView threeImage;
    private TextView threeText;
    private LinearLayout fourLinear;
    private ImageView fourImage;
    private TextView fourText;
    private LinearLayout fiveLinear;
    private ImageView fiveImage;
    private TextView fiveText;
    private LinearLayout sixLinear;
    private ImageView sixImage;
    private TextView sixText;
    private LinearLayout sevenLinear;
    private ImageView sevenImage;
    private TextView sevenText;
    private LinearLayout eightLinear;
    private ImageView eightImage;
    private TextView eightText;
    private MyListView listView;
    private View networkView;
    private View messageView;
    private View errorView;
    private HomeLikeAdapter videoAdapter;
    /**
     * Replaced by each successful video response; onBannerClick indexes it by page position and
     * onResume checks it before restarting the carousel.
     */
    private ArrayList<BannerItem> banners;
    /**
     * The same list instance is handed to the adapter, so items appended here appear after
     * notifyDataSetChanged; reassigning the field would detach it from the adapter.
     */
    private ArrayList<VideoItem> videos;
    /**
     * Stays null until the category request succeeds; entry k belongs to the k-th tile (one_linear
     * is 0, eight_linear is 7).
     */
    private ArrayList<SortInfo> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup runs from here: initViews binds the views and ends by calling initData.
        initViews();

    }

    @Override
    protected void initViews() {
        // The layout must be set before any findViewById call, otherwise every lookup below
        // returns null.
        setContentView(R.layout.activity_like_see);
        backImage = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_name);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        bannerView = (BannerView) findViewById(R.id.banner_view);

        oneLinear = (LinearLayout) findViewById(R.id.one_linear);
        oneImage = (ImageView) findViewById(R.id.one_image);
        oneText = (TextView) findViewById(R.id.one_text);

        twoLinear = (LinearLayout) findViewById(R.id.two_linear);
        twoImage = (ImageView) findViewById(R.id.two_image);
        twoText = (TextView) findViewById(R.id.two_text);

        threeLinear = (LinearLayout) findViewById(R.id.three_linear);
        threeImage = (ImageView) findViewById(R.id.three_image);
        threeText = (TextView) findViewById(R.id.three_text);

        fourLinear = (LinearLayout) findViewById(R.id.four_linear);
        fourImage = (ImageView) findViewById(R.id.four_image);
        fourText = (TextView) findViewById(R.id.four_text);

        fiveLinear = (LinearLayout) findViewById(R.id.five_linear);
        fiveImage = (ImageView) findViewById(R.id.five_image);
        fiveText = (TextView) findViewById(R.id.five_text);

        sixLinear = (LinearLayout) findViewById(R.id.six_linear);
        sixImage = (ImageView) findViewById(R.id.six_image);
        sixText = (TextView) findViewById(R.id.six_text);

        sevenLinear = (LinearLayout) findViewById(R.id.seven_linear);
        sevenImage = (ImageView) findViewById(R.id.seven_image);
        sevenText = (TextView) findViewById(R.id.seven_text);

        eightLinear = (LinearLayout) findViewById(R.id.eight_linear);
        eightImage = (ImageView) findViewById(R.id.eight_image);
        eightText = (TextView) findViewById(R.id.eight_text);

        listView = (MyListView) findViewById(R.id.listView);
        networkView = findViewById(R.id.common_network);
        messageView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);
        // Called last because initData uses every view bound above.
        initData();
    }

    @Override
    protected void initData() {
        backImage.setOnClickListener(this);
        titleText.setText("爱看");
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);
        oneLinear.setOnClickListener(this);
        twoLinear.setOnClickListener(this);
        threeLinear.setOnClickListener(this);
        fourLinear.setOnClickListener(this);
        fiveLinear.setOnClickListener(this);
        sixLinear.setOnClickListener(this);
        sevenLinear.setOnClickListener(this);
        eightLinear.setOnClickListener(this);


        // Icons are fixed per tile; only the labels are later replaced by server category names.
        oneImage.setImageResource(R.drawable.see_anime_songs);
        twoImage.setImageResource(R.drawable.see_course_training);
        threeImage.setImageResource(R.drawable.see_talk_lecture);
        fourImage.setImageResource(R.drawable.see_conference_interview);
        fiveImage.setImageResource(R.drawable.see_performance_activities);
        sixImage.setImageResource(R.drawable.see_humor);
        sevenImage.setImageResource(R.drawable.see_film_television);
        eightImage.setImageResource(R.drawable.see_other);

        // Both lists exist before the adapter and the requests that write to them are created.
        videos = new ArrayList<>();
        banners = new ArrayList<>();
        //获取视频分类
        loadCategories();

        //视频列表
        videoAdapter = new HomeLikeAdapter(this, videos);
        // The adapter keeps a reference to videos, so handleVideoPage only has to append and
        // notify.
        listView.setAdapter(videoAdapter);
        // Runs alongside the category request; either response can arrive first, since neither
        // depends on the other.
        loadVideos();

        // Keeps the ScrollView at the top; the handler repeats this after the list is filled.
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * 显示顶部的广告轮播
     */
    private void showBanners(ArrayList<BannerItem> banners) {
        // A null or empty list leaves the carousel unset and not turning.
        if (!ListUtils.isEmpty(banners)) {
            // Collects only the image values in banner order, so a page position equals the index
            // into banners used by onBannerClick.
            List banner_list = new ArrayList<>();
            for (BannerItem banner : banners) {
                banner_list.add(banner.getImage());
            }

            // The factory supplies a fresh BannerViewHolder each time the carousel asks for a page
            // holder.
            bannerView.setPages(new BannerViewFactory() {
                @Override
                public Object createHolder() {
                    return newHolder();
                }

                public BannerViewHolder newHolder() {
                    return new BannerViewHolder();
                }
            }, banner_list);
            // The first icon is for unselected indicators and the second for the selected one.
            bannerView.setIndicatorIcons(new int[]{R.drawable.common_banner_point_unselect, R.drawable.common_banner_point_select});
            bannerView.setOnBannerClickListener(this);
            bannerView.setIndicatorAlign(BannerView.IndicatorAlign.ALIGN_PARENT_RIGHT);
            // Advances every 5000 ms, i.e. 5 seconds per page. onPause stops it and onResume
            // starts it again.
            bannerView.startTurning(5000L);
        }

    }

    /**
     * 视频分类
     */
    private void loadCategories() {
        // Sends the fixed parameter wemediaType=4; the response's data array holds the categories.
        OkHttpClientManager.getBuilder()
                .url("http://api.videoapp.example/wemedia/list-category")//请求的url
                .addParams("wemediaType", "4")
                .build()//创建RequestCall
                .execute(new StringCallback() { //执行

                    @Override
                    public void onError(Call call, Exception e) {
                        // On failure the tiles keep their layout labels and categories stays null,
                        // so tapping a tile shows the failure toast.
                        e.printStackTrace();
                        LogUtils.logError(tag, "onError", e.toString());
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtils.logError(tag, "onSuccess", response);
                        // An unparsable body yields an empty object, so statusCode falls back to
                        // -1 and the default branch shows a toast of msg, which is "" when absent.
                        JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());//创建Json对象，参数2为默认
                        int statusCode = JsonUtils.getInt(json, "statusCode", -1);//-1为默认
                        switch (statusCode) {
                            case 0://请求成功
                                JSONArray jsonArray = JsonUtils.getJSONArray(json, "data", new JSONArray());
                                // Stored in the field so openCategory can pass the chosen SortInfo
                                // on.
                                categories = JsonParser2.parseSortedNames(jsonArray);//将顶层类名读取到ArrayList中
                                showCategoryNames(categories);//设置显视
                                break;
                            default:
                                String message = JsonUtils.getString(json, "msg", "");
                                showToast(message);
                                break;
                        }
                    }
                });
    }

    /**
     * 显示各分类的名称
     */
    private void showCategoryNames(ArrayList<SortInfo> categories) {
        // Entry k is written to tile k+1 only when the list has more than k entries and that name
        // is non-empty. For example, 5 categories label tiles one to five, tiles six to eight keep
        // their layout text, and entries past the eighth are ignored.
        if (!ListUtils.isEmpty(categories)) {
            if (!StringUtils.isEmpty(categories.get(0).getName())) {
                oneText.setText(categories.get(0).getName());
            }
            if (categories.size() > 1 && !StringUtils.isEmpty(categories.get(1).getName())) {
                twoText.setText(categories.get(1).getName());
            }
            if (categories.size() > 2 && !StringUtils.isEmpty(categories.get(2).getName())) {
                threeText.setText(categories.get(2).getName());
            }
            if (categories.size() > 3 && !StringUtils.isEmpty(categories.get(3).getName())) {
                fourText.setText(categories.get(3).getName());
            }
            if (categories.size() > 4 && !StringUtils.isEmpty(categories.get(4).getName())) {
                fiveText.setText(categories.get(4).getName());
            }
            if (categories.size() > 5 && !StringUtils.isEmpty(categories.get(5).getName())) {
                sixText.setText(categories.get(5).getName());
            }
            if (categories.size() > 6 && !StringUtils.isEmpty(categories.get(6).getName())) {
                sevenText.setText(categories.get(6).getName());
            }
            if (categories.size() > 7 && !StringUtils.isEmpty(categories.get(7).getName())) {
                eightText.setText(categories.get(7).getName());
            }
        }
    }

    /**
     * 获取视频列表
     */
    private void loadVideos() {
        // Only shows a toast; the code goes on to show progress and send the request.
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.request_check_net));
        }

        // Both callbacks dismiss this progress before doing anything else.
        showProgress();

        OkHttpClientManager.getBuilder()
                .url("http://api.videoapp.example/today/video")
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        e.getStackTrace();
                        LogUtils.logError(tag, "onError", e.toString());
                        // Message 1004 makes the handler show the error view; tapping that view
                        // calls loadVideos again.
                        handler.sendEmptyMessage(1004);
                        showToast(getString(R.string.request_fail));
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissProgress();
                        LogUtils.logError(tag, "onSuccess", response);
                        JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(json, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                // The data object holds both the banner list and the video items
                                // parsed below.
                                JSONObject jsonObject = JsonUtils.getJSONObject(json, "data", new JSONObject());
                                if (jsonObject != null) {
                                    LikeVideo video = JsonParser2.parseVideoHome(jsonObject);//读取响应体中的数据到video中
                                    handleVideoPage(video);
                                }
                                break;
                            default:
                                String message = JsonUtils.getString(json, "msg", "");
                                showToast(message);
                                // The error view is shown here too, so a non-zero status can be
                                // retried the same way as a network error.
                                handler.sendEmptyMessage(1004);
                                break;
                        }
                    }
                });
    }

    /**
     * Splits one parsed response: banners go to the carousel and items go to the list, and a null
     * video leaves the screen unchanged.
     */
    private void handleVideoPage(LikeVideo video) {
        if (video != null) {
            // Replaces the field before showBanners so click positions match the pages now shown.
            banners = video.getBannerList();
            showBanners(banners);//显示顶部的广告轮播

            ArrayList<VideoItem> video_list = video.getItems();

            // Appends to the list shared with the adapter instead of replacing it.
            videos.addAll(video_list);//将list的内容加入到videos中
            LogUtils.logError(tag, "video_list", videos.toString());

            // The list refresh goes through the handler as message 1003.
            handler.sendEmptyMessage(1003);//刷新视频列表
        }
    }

    //轮播条目点击
    @Override
    public void onBannerClick(int position) {
        // The bounds check keeps a position from an older page set within the current banners
        // list.
        if (banners != null && position < banners.size()) {
            BannerItem banner = banners.get(position);
            // Type 1 opens the url in WebViewActivity, type 0 opens BookDetailActivity with linkId
            // as an int extra "id", and any other type does nothing. An empty url or linkId also
            // does nothing.
            if (banner.getType() == 1) {
                if (!StringUtils.isEmpty(banner.getUrl())) {
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("url", banner.getUrl());
                    startActivity(intent);
                }
            } else if (banner.getType() == 0) {
                if (!StringUtils.isEmpty(banner.getLinkId())) {
                    Intent intent = new Intent(this, BookDetailActivity.class);
                    intent.putExtra("id", Integer.parseInt(banner.getLinkId()));
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * new Handler() binds to the looper of the thread creating the activity, the main thread, so
     * handleMessage updates views there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003://加载成功
                    // A non-empty list hides the empty message, shows and refreshes the list and
                    // scrolls to the top. An empty videos list shows the empty message and hides
                    // the list.
                    if (videos == null || videos.size() != 0) {
                        messageView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        videoAdapter.notifyDataSetChanged();
                        scrollView.smoothScrollTo(0, 0);
                        break;
                    } else {
                        messageView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        break;
                    }
                case 1004://加载失败
                    // Hides the list and shows the error view, whose click handler retries.
                    setErrorState(true);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Before the first video response there are no banners, so nothing is restarted.
        if (!ListUtils.isEmpty(banners)) {
            bannerView.startTurning(5000L);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops turning each time the screen leaves the foreground, even if turning was never
        // started.
        bannerView.stopTurning();//停止轮播
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_error:
                // Hides the error view and shows the list again before the new request starts.
                setErrorState(false);
                loadVideos();
                break;
            case R.id.common_network:
                // Retrying from the network view only proceeds when a connection is present;
                // otherwise it repeats the toast.
                if (!NetworkUtils.isConnected(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    // Hides the network view and shows the list before reloading.
                    setLoadingState(false);
                    loadVideos();
                }
                break;
            case R.id.title_back:
                finish();
                break;

            // Tile n opens category index n-1, matching the order used in showCategoryNames.
            case R.id.one_linear:
                openCategory(0);
                break;
            case R.id.two_linear:
                openCategory(1);
                break;
            case R.id.three_linear:
                openCategory(2);
                break;
            case R.id.four_linear:
                openCategory(3);
                break;
            case R.id.five_linear:
                openCategory(4);
                break;
            case R.id.six_linear:
                openCategory(5);
                break;
            case R.id.seven_linear:
                openCategory(6);
                break;
            case R.id.eight_linear:
                openCategory(7);
                break;
            default:
                break;
        }
    }

    /**
     * 打开分类页面
     */
    private void openCategory(int i) {
        // A null or empty list means the category request has not succeeded yet; a shorter list
        // has no category for the later tiles.
        if (ListUtils.isEmpty(categories) || i >= categories.size()) {
            showToast("获取分类失败");
        } else {
            // The SortInfo travels as the serializable extra "data", which LikeSeeCategoryActivity
            // reads in initData.
            SortInfo sortInfo = categories.get(i);
            Intent intent = new Intent(this, LikeSeeCategoryActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", sortInfo);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    //设置是否显示错误页
    @Override
    protected void setErrorState(boolean isFalse) {
        // true shows the error view and hides the list; false does the reverse. Neither branch
        // touches the network or empty message views.
        if (isFalse) {
            errorView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    //设置是否显示无网络页
    @Override
    protected void setLoadingState(boolean isFalse) {
        // true shows the network view and hides the list; false does the reverse.
        if (isFalse) {
            networkView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            networkView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }
}
