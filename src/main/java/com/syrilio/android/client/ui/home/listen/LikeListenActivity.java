/*
 * Shows the listen home screen: a title bar, eight category tiles, a banner carousel and a list of
 * audio items. onCreate calls initViews, which binds every view and then calls initData; initData
 * wires the clicks and starts two separate requests, one for the category names and one for
 * today's audio. The category response labels the tiles and is kept in categoryList for
 * openCategory. The audio response fills the banner and appends to the list the adapter shows,
 * then posts message 1003 to the handler; failures post 1004, which shows the error view. onPause
 * stops the banner's auto-advance and onResume restarts it once banners exist.
 */
package com.syrilio.android.client.ui.home.listen;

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
import com.syrilio.android.client.adapter.home.LikeListenAdapter;
import com.syrilio.android.client.model.AudioItem;
import com.syrilio.android.client.model.BannerItem;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.LikeFeed;
import com.syrilio.android.client.model.SortInfo;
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

public class LikeListenActivity extends BaseActivity implements View.OnClickListener, BannerClickListener {
    private ImageView titleBackView;
    private TextView titleNameView;
    private ImageView titleShareView;
    private ScrollView scrollView;
    private BannerView bannerView;
    private LinearLayout oneLinear;
    private TextView oneText;
    private LinearLayout twoLinear;
    private TextView twoText;
    private LinearLayout threeLinear;
    private TextView threeText;
    private LinearLayout fourLinear;
    private TextView fourText;
    private LinearLayout fiveLinear;
    private TextView fiveText;
    private LinearLayout sixLinear;
    private TextView sixText;
    private LinearLayout sevenLinear;
    private TextView sevenText;
    private LinearLayout eightLinear;
    private TextView eightText;
    private MyListView likeReadListView;
    private View networkView;
    private View messageView;
    private View errorView;

    /**
     * Built once in initData around audioList, so the adapter sees whatever showAudio appends to
     * that same list.
     */
    private LikeListenAdapter adapter;
    /**
     * Must not be reassigned after the adapter is created, or the adapter would keep showing the
     * old list.
     */
    private ArrayList<AudioItem> audioList;
    /**
     * Replaced by the feed's own list in showAudio; onBannerClick and onResume read it, and its
     * order matches the banner image order.
     */
    private ArrayList<BannerItem> bannerList;
    /**
     * Stays null until the category request succeeds; openCategory checks for that before
     * indexing.
     */
    private ArrayList<SortInfo> categoryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews ends by calling initData, so this one call runs the whole setup, including
        // both network requests.
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_like_listen);
        titleBackView = (ImageView) findViewById(R.id.title_back);
        titleNameView = (TextView) findViewById(R.id.title_name);
        titleShareView = (ImageView) findViewById(R.id.title_share);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        bannerView = (BannerView) findViewById(R.id.banner_view);
        oneLinear = (LinearLayout) findViewById(R.id.one_linear);
        oneText = (TextView) findViewById(R.id.one_text);
        twoLinear = (LinearLayout) findViewById(R.id.two_linear);
        twoText = (TextView) findViewById(R.id.two_text);
        threeLinear = (LinearLayout) findViewById(R.id.three_linear);
        threeText = (TextView) findViewById(R.id.three_text);
        fourLinear = (LinearLayout) findViewById(R.id.four_linear);
        fourText = (TextView) findViewById(R.id.four_text);
        fiveLinear = (LinearLayout) findViewById(R.id.five_linear);
        fiveText = (TextView) findViewById(R.id.five_text);
        sixLinear = (LinearLayout) findViewById(R.id.six_linear);
        sixText = (TextView) findViewById(R.id.six_text);
        sevenLinear = (LinearLayout) findViewById(R.id.seven_linear);
        sevenText = (TextView) findViewById(R.id.seven_text);
        eightLinear = (LinearLayout) findViewById(R.id.eight_linear);
        eightText = (TextView) findViewById(R.id.eight_text);
        likeReadListView = (MyListView) findViewById(R.id.like_read_listView);
        networkView = findViewById(R.id.common_network);
        messageView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);
        // initData reads the fields assigned above, so it has to run after every findViewById.
        initData();
    }

    @Override
    protected void initData() {
        titleBackView.setOnClickListener(this);
        titleNameView.setText("爱听");
        titleShareView.setOnClickListener(this);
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

        // Runs independently of loadTodayAudio, so either response can arrive first; the two touch
        // different views and fields.
        requestCategories();

        // The list and adapter are created before loadTodayAudio so that showAudio has a list to
        // append to.
        audioList = new ArrayList<AudioItem>();
        bannerList = new ArrayList<BannerItem>();
        adapter = new LikeListenAdapter(this, audioList);
        likeReadListView.setAdapter(adapter);

        loadTodayAudio();
        scrollView.smoothScrollTo(0, 0);
    }

    private void requestCategories() {
        // On failure this is only logged: the tiles keep their layout text and categoryList stays
        // null, so tile taps show the category error toast.
        OkHttpClientManager.getBuilder().url("http://api.listenapp.example/wemedia/list-category")
                .addParam("wemediaType", "3").build().enqueue(new StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.logError(tag, "onSuccess", result);
                JSONObject object = JsonUtils.parseJSONObject(result, new JSONObject());
                int statusCode = JsonUtils.getInt(object, "statusCode", -1);
                // Only statusCode 0 counts as success; any other value shows the response's msg
                // field as a toast.
                switch (statusCode) {
                    case 0:
                        //解析爱听下面的八个分类
                        JSONArray array = JsonUtils.getJSONArray(object, "data", new JSONArray());
                        // Kept in the field so tile i can later open entry i through openCategory.
                        categoryList = JsonParser2.parseSortedNames(array);
                        showCategories(categoryList);
                        break;

                    default:
                        String msg = JsonUtils.getString(object, "msg", "");
                        showToast(msg);
                        break;
                }
            }
        });
    }

    /**
     * Entry i fills tile i+1, for the first eight entries; tiles past the list's end keep their
     * text.
     */
    private void showCategories(ArrayList<SortInfo> categoryList) {
        // 爱听上面分类目录的显示
        if (!ListUtils.isEmpty(categoryList)) {
            // The emptiness check above guarantees index 0 exists, so only the later tiles need a
            // size check. For a list of three entries, tiles one to three are relabelled and four
            // to eight keep their text. An entry with an empty name leaves its tile's text alone,
            // but tapping that tile still opens the entry.
            if (!StringUtils.isEmpty(categoryList.get(0).getName())) {
                oneText.setText(categoryList.get(0).getName());
            }
            if (categoryList.size() > 1 && !StringUtils.isEmpty(categoryList.get(1).getName())) {
                twoText.setText(categoryList.get(1).getName());
            }
            if (categoryList.size() > 2 && !StringUtils.isEmpty(categoryList.get(2).getName())) {
                threeText.setText(categoryList.get(2).getName());
            }
            if (categoryList.size() > 3 && !StringUtils.isEmpty(categoryList.get(3).getName())) {
                fourText.setText(categoryList.get(3).getName());
            }
            if (categoryList.size() > 4 && !StringUtils.isEmpty(categoryList.get(4).getName())) {
                fiveText.setText(categoryList.get(4).getName());
            }
            if (categoryList.size() > 5 && !StringUtils.isEmpty(categoryList.get(5).getName())) {
                sixText.setText(categoryList.get(5).getName());
            }
            if (categoryList.size() > 6 && !StringUtils.isEmpty(categoryList.get(6).getName())) {
                sevenText.setText(categoryList.get(6).getName());
            }
            if (categoryList.size() > 7 && !StringUtils.isEmpty(categoryList.get(7).getName())) {
                eightText.setText(categoryList.get(7).getName());
            }
        }
    }

    private void loadTodayAudio() {
        // 根据网络状态请求今日音频
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // Only a toast: the progress display and the request below still go ahead.
            showToastById(R.string.request_check_net);
        }
        showProgress();
        OkHttpClientManager.getBuilder().url("http://api.listenapp.example/today/audio")
                .build().enqueue(new StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgress();
                e.getStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
                // Message 1004 puts the error view in place of the list; tapping it calls
                // loadTodayAudio again through onClick.
                handler.sendEmptyMessage(1004);
                showToastById(R.string.request_fail);
            }

            @Override
            public void onSuccess(String result) {
                dismissProgress();
                LogUtils.logError(tag, "onSuccess", result);
                JSONObject object = JsonUtils.parseJSONObject(result, new JSONObject());
                int statusCode = JsonUtils.getInt(object, "statusCode", -1);
                switch (statusCode) {
                    case 0:
                        // The data object is parsed into one feed that carries both the banner
                        // list and the audio items.
                        JSONObject jsonObject = JsonUtils.getJSONObject(object, "data", new JSONObject());
                        if (jsonObject != null) {
                            LikeFeed likeItem = JsonParser2.parseAudioHome(jsonObject);
                            showAudio(likeItem);
                        }
                        break;

                    default:
                        String msg = JsonUtils.getString(object, "msg", "");
                        showToast(msg);
                        // A non-zero status takes the same error-view path as a transport failure.
                        handler.sendEmptyMessage(1004);
                        break;
                }
            }
        });
    }

    private void showAudio(LikeFeed feed) {
        if (feed != null) {
            // Stored so that a banner click position can be looked up in the same list the images
            // came from.
            bannerList = feed.getBannerList();
            showBanners(bannerList);
            ArrayList<AudioItem> items = feed.getItems();
            // Appends into the list the adapter was built with; the adapter is told about the
            // change only when the handler runs for 1003.
            audioList.addAll(items);
            LogUtils.logError(tag, "audio_list", audioList.toString());
            // List visibility and adapter refresh go through the handler.
            handler.sendEmptyMessage(1003);
        }
    }

    private void showBanners(ArrayList<BannerItem> bannerList) {
        // Banner 设置
        if (!ListUtils.isEmpty(bannerList)) {
            // Built in banner order, so position n in the carousel is bannerList entry n in
            // onBannerClick.
            List uris = new ArrayList<>();
            for (BannerItem banner : bannerList) {
                uris.add(banner.getImageUrl());
            }
            // The factory hands back a new BannerViewHolder each time createView is called.
            bannerView.setData(new BannerViewFactory() {

                public BannerViewHolder createHolder() {
                    return new BannerViewHolder();
                }

                @Override
                public Object createView() {
                    return createHolder();
                }

            }, uris);
            // The indicator drawables are passed in the order unselected, then selected.
            bannerView.setIndicatorDrawables(new int[]{R.drawable.common_banner_point_unselect, R.drawable.common_banner_point_select});
            bannerView.setBannerClickListener(this);
            bannerView.setIndicatorAlign(BannerView.IndicatorAlign.ALIGN_PARENT_RIGHT);
            // Auto-advance every 5 * 1000 = 5000 ms; onResume sets the same value again after
            // onPause stops play.
            bannerView.setInterval(5 * 1000L);
        }
    }

    /**
     * Created as the activity is constructed, so it is bound to that thread's looper; the request
     * callbacks send it message codes instead of changing the list views themselves.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 1003: 数据加载成功
                case 1003:
                    // An empty feed shows the message view instead of the list, and the adapter is
                    // not refreshed.
                    if (audioList != null && audioList.size() == 0) {
                        messageView.setVisibility(View.VISIBLE);
                        likeReadListView.setVisibility(View.GONE);
                    } else {
                        messageView.setVisibility(View.GONE);
                        likeReadListView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                        // Scrolls back to the top after the list grows inside the ScrollView, so
                        // the banner stays in view.
                        scrollView.smoothScrollTo(0, 0);
                    }
                    break;

                // 1004: 请求失败
                case 1004:
                    setErrorState(true);
                    break;
            }
        }

    };

    @Override
    public void onBannerClick(int position) {
        // Banner 点击事件
        if (bannerList != null && position < bannerList.size()) {

            BannerItem aBanner = bannerList.get(position);
            // Type 1 with a URL opens WebViewActivity and type 0 with an id opens
            // BookDetailActivity. Any other type, or a matching type whose field is empty, does
            // nothing.
            if (aBanner.getType() == 1 && !StringUtils.isEmpty(aBanner.getUrl())) {

                Intent intent = new Intent(this, WebViewActivity.class);

                String url = aBanner.getUrl();

                intent.putExtra("url", url);
                startActivity(intent);
            } else if (aBanner.getType() == 0 && !StringUtils.isEmpty(aBanner.getId())) {
                Intent intent = new Intent(this, BookDetailActivity.class);
                // The id arrives as a string and is passed on as an int extra under "id".
                int id = Integer.parseInt(aBanner.getId());
                intent.putExtra("id", id);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the auto-advance that onPause stopped.
        if (!ListUtils.isEmpty(bannerList)) {
            bannerView.setInterval(5 * 1000L);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops auto-advance while the screen is not in front; onResume turns it back on.
        bannerView.stopPlay();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_error:
                // Hides the error view and brings the list back before it requests again.
                setErrorState(false);
                loadTodayAudio();
                break;
            case R.id.common_network:
                // While still offline this only shows a toast; once online it hides the network
                // view and reloads.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    setLoadingState(false);
                    loadTodayAudio();
                }
                break;
            case R.id.title_back:
                finish();
                break;
            // Tiles one to eight map to category indexes 0 to 7, the same order showCategories
            // uses to label them.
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
        }
    }

    private void openCategory(int index) {
        if (ListUtils.isEmpty(categoryList) || index >= categoryList.size()) {
            // Shown when the category request has not filled the list yet or has no entry for
            // this tile.
            showToast("获取分类失败");
        } else {
            SortInfo item = categoryList.get(index);
            Intent intent = new Intent(this, LikeListenCategoryActivity.class);

            Bundle bundle = new Bundle();
            // The whole SortInfo is passed as a Serializable under "data";
            // LikeListenCategoryActivity reads that key for the title and the category id.
            bundle.putSerializable("data", item);
            intent.putExtras(bundle);

            startActivity(intent);
        }
    }

    @Override
    protected void setErrorState(boolean isError) {
        if (isError) {
            errorView.setVisibility(View.VISIBLE);
            likeReadListView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            likeReadListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setLoadingState(boolean isLoad) {
        if (isLoad) {
            networkView.setVisibility(View.VISIBLE);
            likeReadListView.setVisibility(View.GONE);
        } else {
            networkView.setVisibility(View.GONE);
            likeReadListView.setVisibility(View.VISIBLE);
        }
    }
}
