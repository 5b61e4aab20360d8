/*
 * Builds the reading home screen: a banner carousel, eight fixed category tiles and an article
 * list inside a scroll view. initData sets the tile icons and listeners, then starts two
 * independent requests. The category response fills categories and the tile labels. The article
 * response replaces banners, feeds the carousel and appends into articles, which the adapter was
 * built with, then posts 1003 or 1004 to handler to show the list, the empty message or the error
 * view. A tile tap opens LikeReadCategoryActivity with its SortInfo, a banner tap opens a web page
 * or a book detail by type, and onResume and onPause restart and pause the carousel.
 */
package com.syrilio.android.client.ui.home.read;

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
import com.syrilio.android.client.adapter.home.LikeReadAdapter;
import com.syrilio.android.client.model.BannerItem;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.LikeRead;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.model.TodayArticle;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.book.BookDetailActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.MyListView;
import com.syrilio.android.client.view.banner.BannerView;
import com.syrilio.android.client.view.banner.BannerClickListener;
import com.syrilio.android.client.view.banner.BannerViewFactory;
import com.syrilio.android.client.view.banner.BannerViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 爱读
 */
public class LikeReadActivity extends BaseActivity implements View.OnClickListener, BannerClickListener {
    private ImageView backImage;
    private TextView titleText;
    private ScrollView scrollView;

    /**
     * Eight tiles, each made of a layout, an icon and a label; tiles one to eight stand for
     * category indices 0 to 7 in showCategories, onClick and onCategoryClick.
     */
    private BannerView bannerView;
    private LinearLayout oneLayout;
    private ImageView oneImage;
    private TextView oneText;
    private LinearLayout twoLayout;
    private ImageView twoImage;
    private TextView twoText;
    private LinearLayout threeLayout;
    private ImageView threeImage;
    private TextView threeText;
    private LinearLayout fourLayout;
    private ImageView fourImage;
    private TextView fourText;
    private LinearLayout fiveLayout;
    private ImageView fiveImage;
    private TextView fiveText;
    private LinearLayout sixLayout;
    private ImageView sixImage;
    private TextView sixText;
    private LinearLayout sevenLayout;
    private ImageView sevenImage;
    private TextView sevenText;
    private LinearLayout eightLayout;
    private ImageView eightImage;
    private TextView eightText;

    /**
     * The article list sits inside scrollView; the handler scrolls the outer view back to the top
     * after refreshing the list.
     */
    private MyListView listView;
    private View networkView;
    private View messageView;
    private View errorView;
    private LikeReadAdapter adapter;

    /**
     * banners is replaced by each article response and is used by onBannerClick, onResume and
     * onPause. categories stays null until the category request succeeds.
     */
    private ArrayList<BannerItem> banners;
    /**
     * A flat list that the adapter was built with: each top-level article is followed by the
     * articles in its getList.
     */
    private ArrayList<TodayArticle> articles;
    private ArrayList<SortInfo> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_like_read);
        backImage = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_name);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        bannerView = (BannerView) findViewById(R.id.banner_view);
        oneLayout = (LinearLayout) findViewById(R.id.one_linear);
        oneImage = (ImageView) findViewById(R.id.one_image);
        oneText = (TextView) findViewById(R.id.one_text);
        twoLayout = (LinearLayout) findViewById(R.id.two_linear);
        twoImage = (ImageView) findViewById(R.id.two_image);
        twoText = (TextView) findViewById(R.id.two_text);
        threeLayout = (LinearLayout) findViewById(R.id.three_linear);
        threeImage = (ImageView) findViewById(R.id.three_image);
        threeText = (TextView) findViewById(R.id.three_text);
        fourLayout = (LinearLayout) findViewById(R.id.four_linear);
        fourImage = (ImageView) findViewById(R.id.four_image);
        fourText = (TextView) findViewById(R.id.four_text);

        fiveLayout = (LinearLayout) findViewById(R.id.five_linear);
        fiveImage = (ImageView) findViewById(R.id.five_image);
        fiveText = (TextView) findViewById(R.id.five_text);
        sixLayout = (LinearLayout) findViewById(R.id.six_linear);
        sixImage = (ImageView) findViewById(R.id.six_image);
        sixText = (TextView) findViewById(R.id.six_text);
        sevenLayout = (LinearLayout) findViewById(R.id.seven_linear);
        sevenImage = (ImageView) findViewById(R.id.seven_image);
        sevenText = (TextView) findViewById(R.id.seven_text);
        eightLayout = (LinearLayout) findViewById(R.id.eight_linear);
        eightImage = (ImageView) findViewById(R.id.eight_image);
        eightText = (TextView) findViewById(R.id.eight_text);

        listView = (MyListView) findViewById(R.id.like_read_listView);
        networkView = findViewById(R.id.common_network);
        messageView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);
        initData();
    }

    @Override
    protected void initData() {
        backImage.setOnClickListener(this);
        // The title and the eight icons are fixed here; only the tile labels come from the server.
        titleText.setText("爱读");
        oneImage.setImageResource(R.drawable.read_emotional);
        twoImage.setImageResource(R.drawable.read_reading_education);
        threeImage.setImageResource(R.drawable.read_awards);
        fourImage.setImageResource(R.drawable.read_book_review);
        fiveImage.setImageResource(R.drawable.read_courseware);
        sixImage.setImageResource(R.drawable.read_industry_observation);
        sevenImage.setImageResource(R.drawable.read_education);
        eightImage.setImageResource(R.drawable.read_other);

        oneLayout.setOnClickListener(this);
        twoLayout.setOnClickListener(this);
        threeLayout.setOnClickListener(this);
        fourLayout.setOnClickListener(this);
        fiveLayout.setOnClickListener(this);
        sixLayout.setOnClickListener(this);
        sevenLayout.setOnClickListener(this);
        eightLayout.setOnClickListener(this);

        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);

        // Sent before the lists below are created. Its callback touches only categories and the
        // tile labels, so it does not depend on them.
        loadCategories();

        // Both lists exist before loadArticles runs, so its callback adds into the same list the
        // adapter was given.
        articles = new ArrayList<>();
        banners = new ArrayList<>();
        adapter = new LikeReadAdapter(LikeReadActivity.this, articles);
        listView.setAdapter(adapter);
        loadArticles();
        // Starts the screen at the top of the scroll view.
        scrollView.smoothScrollTo(0, 0);
    }

    private void loadCategories() {
        OkHttpClientManager.getBuilder()
                .url("http://api.service.example/wemedia/list-category")
                .addParams("wemediaType", "1")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // A failure is only logged: there is no toast and no error view, and categories
                // stays null, so tile taps show the failure toast.
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
            }

            @Override
            public void onResponse(String stringResult) {
                LogUtils.logError(tag, "onSuccess", stringResult);
                JSONObject jsonObject = JsonUtils.parseJSONObject(stringResult, new JSONObject());
                // A missing statusCode, or a body that does not parse, gives -1. That takes the
                // default branch, which toasts the server's msg or an empty string.
                switch (JsonUtils.getInt(jsonObject, "statusCode", -1)) {
                    case 0:
                        JSONArray nameArray = JsonUtils.getJSONArray(jsonObject, "data", new JSONArray());
                        // Kept in the field for onCategoryClick, which reads the same indices 0 to
                        // 7 that showCategories uses for labels.
                        categories = JsonParser2.parseSortedNames(nameArray);
                        showCategories(categories);
                        break;
                    default:
                        String msg = JsonUtils.getString(jsonObject, "msg", "");
                        showToast(msg);
                        break;
                }
            }
        });
    }

    private void showCategories(ArrayList<SortInfo> categories) {
        // Labels are read from indices 0 to 7; a tile past the list's end, or with an empty name,
        // keeps its existing text.
        if (!ListUtils.isEmpty(categories)) {
            // Index 0 needs only the non-empty check above. Each later index also checks the size,
            // so a list of three entries labels tiles one to three.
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

    private void loadArticles() {
        // The check only warns; the request below is sent either way, and a failure reaches
        // onError.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        }
        showProgress();

        OkHttpClientManager.getBuilder()
                .url("http://api.service.example/today/article")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // There is no page state here, so every transport failure shows the error view
                // through 1004 and a request-failed toast.
                dismissProgress();
                e.getStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
                handler.sendEmptyMessage(1004);
                showToast(getString(R.string.request_fail));
            }

            @Override
            public void onResponse(String stringResult) {
                dismissProgress();
                LogUtils.logError(tag, "onSuccess", stringResult);
                JSONObject jsonObject = JsonUtils.parseJSONObject(stringResult, new JSONObject());
                // Only statusCode 0 goes on to parse. A missing or non-zero code toasts msg and
                // shows the error view.
                switch (JsonUtils.getInt(jsonObject, "statusCode", -1)) {
                    case 0:
                        JSONObject data = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                        if (data != null) {
                            // parseArticleHome turns data into one LikeRead that holds the banner
                            // list and the article items.
                            LikeRead entity = JsonParser2.parseArticleHome(data);
                            showArticles(entity);
                        }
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
     * Built without a Looper, so handleMessage runs on the looper of the thread that creates the
     * activity. The article callbacks post 1003 after a parsed response and 1004 on any failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Empty after a success means the response held no articles. Otherwise the adapter
                // is notified and the scroll view goes back to the top, as initData also does.
                case 1003:
                    if (articles != null && articles.size() == 0) {
                        messageView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        messageView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                        scrollView.smoothScrollTo(0, 0);
                    }
                    break;
                // Shows the error view in place of the list; a tap on it runs loadArticles again.
                case 1004:
                    setErrorState(true);
                    break;
            }
        }
    };

    /**
     * A null entity changes neither banners nor the list, and no message is posted.
     */
    private void showArticles(LikeRead article_list) {
        if (article_list != null) {
            // article_list 指爱读列表对象
            banners = article_list.getBannerList();
            // banners was just replaced, so a position passed to onBannerClick refers to this
            // response's banners.
            showBanners(banners);

            ArrayList<TodayArticle> items = article_list.getItems();
            // Flattens two levels in order. For example, items [A with a1 and a2, B with none]
            // becomes A, a1, a2, B.
            for (int i = 0; i < items.size(); i++) {
                TodayArticle item = items.get(i);
                // Appended, not replaced. loadArticles runs again only after a failed load, which
                // adds nothing.
                articles.add(item);
                // The for-each throws NullPointerException if an item's getList returns null, so
                // each item must carry a list, even an empty one.
                for (TodayArticle number : item.getList()) {
                    articles.add(number);
                }
            }

            LogUtils.logError(tag, "article_list", articles.toString());
            // Posted after the list is complete, so the handler's empty check sees every appended
            // entry.
            handler.sendEmptyMessage(1003);
        }
    }

    private void showBanners(ArrayList<BannerItem> banners) {
        // With no banners the carousel is left untouched, and onResume and onPause skip it too.
        if (!ListUtils.isEmpty(banners)) {
            // Image URLs are collected in banner order, so a carousel position indexes the same
            // banners list.
            final List<String> bannerImages = new ArrayList<>();

            for (BannerItem item : banners) {
                bannerImages.add(item.getImageUrl());
            }

            bannerView.setData(new BannerViewFactory() {
                @Override
                public Object createHolder() {
                    return createViewHolder();
                }

                public BannerViewHolder createViewHolder() {
                    return new BannerViewHolder();
                }
            }, bannerImages);

            bannerView.setIndicatorDrawables(new int[]{R.drawable.common_banner_point_unselect, R.drawable.common_banner_point_select});
            bannerView.setBannerClickListener(this);
            bannerView.setIndicatorAlign(BannerView.IndicatorAlign.ALIGN_PARENT_RIGHT);
            // The same 5000 ms interval that onResume passes again after a pause.
            bannerView.setInterval(5000L);
        }
    }

    @Override
    public void onBannerClick(int pos) {
        // A position at or past the end of banners is ignored, for example pos 3 with three
        // banners.
        if (banners != null && pos < banners.size()) {
            BannerItem item = banners.get(pos);
            // Type 1 with a URL opens WebViewActivity with "url". Type 0 with an id opens
            // BookDetailActivity with the id parsed to an int, which throws NumberFormatException
            // for a non-numeric id. Any other type, or a missing value, does nothing.
            if (item.getType() == 1 && !StringUtils.isEmpty(item.getUrl())) {
                Intent intent = new Intent(LikeReadActivity.this, WebViewActivity.class);
                intent.putExtra("url", item.getUrl());
                startActivity(intent);
            } else if (item.getType() == 0 && !StringUtils.isEmpty(item.getId())) {
                Intent intent = new Intent(LikeReadActivity.this, BookDetailActivity.class);
                intent.putExtra("id", Integer.parseInt(item.getId()));
                startActivity(intent);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the auto-advance that onPause stopped.
        if (bannerView != null && !ListUtils.isEmpty(banners)) {
            bannerView.setInterval(5000L);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same condition as onResume, so the carousel is paused and restarted only when
        // the latest response had banners.
        if (bannerView != null && !ListUtils.isEmpty(banners)) {
            bannerView.pause();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            // Both status views retry the article request only; categories are not fetched again.
            case R.id.common_error:
            case R.id.common_network:
                setErrorState(false);
                loadArticles();
                break;
            // Tiles one to eight pass indices 0 to 7, the same order showCategories uses for the
            // labels.
            case R.id.one_linear:
                onCategoryClick(0);
                break;
            case R.id.two_linear:
                onCategoryClick(1);
                break;
            case R.id.three_linear:
                onCategoryClick(2);
                break;
            case R.id.four_linear:
                onCategoryClick(3);
                break;
            case R.id.five_linear:
                onCategoryClick(4);
                break;
            case R.id.six_linear:
                onCategoryClick(5);
                break;
            case R.id.seven_linear:
                onCategoryClick(6);
                break;
            case R.id.eight_linear:
                onCategoryClick(7);
                break;
        }
    }

    private void onCategoryClick(int position) {
        // Until the category request succeeds with an entry for this tile, a tap only shows a
        // toast.
        if (ListUtils.isEmpty(categories) || position >= categories.size()) {
            showToast("获取分类失败");
        } else {
            SortInfo entity = categories.get(position);
            Intent intent = new Intent(LikeReadActivity.this, LikeReadCategoryActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", entity);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    protected void setErrorState(boolean isError) {
        // The error view is this screen's own field, so BaseActivity's version cannot show it.
        if (isError) {
            // Only the error view and the list change; messageView is not touched here.
            errorView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }
}
