/*
 * Builds the home screen's today tab: it inflates one layout, binds its views, and loads two
 * remote JSON feeds, a list of hot search keys and a home-page bundle. The bundle fills the entry
 * icons, the top tiles, the section banner images, six paged content sections and an app carousel
 * through bindTodayData and the show methods. Tapping a section's change control advances that
 * section's page counter and calls loadDailyPage. Its network callback posts a message to
 * pageHandler, which either redraws the section or rolls the counter back. Item, banner and more
 * taps open activities, mostly a web view with a URL from the loaded data, and pulling down
 * reloads both feeds after a delay.
 */
package com.syrilio.android.client.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.book.RecommendSetAdapter;
import com.syrilio.android.client.adapter.home.DailyApplicationAdapter;
import com.syrilio.android.client.adapter.home.DailyBuyAdapter;
import com.syrilio.android.client.adapter.home.DailyListenAdapter;
import com.syrilio.android.client.adapter.home.DailyPartyAdapter;
import com.syrilio.android.client.adapter.home.DailyReadAdapter;
import com.syrilio.android.client.adapter.home.DailySeeAdapter;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.model.AudioItem;
import com.syrilio.android.client.model.AudioPagination;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.model.BookSet;
import com.syrilio.android.client.model.BannerItem;
import com.syrilio.android.client.model.Goods;
import com.syrilio.android.client.model.HotLabel;
import com.syrilio.android.client.model.IApplication;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.TodayArticle;
import com.syrilio.android.client.model.TodayInfo;
import com.syrilio.android.client.model.VideoItem;
import com.syrilio.android.client.ui.book.BookCategoryLookUpActivity;
import com.syrilio.android.client.ui.book.BookDetailActivity;
import com.syrilio.android.client.ui.book.BookSearchActivity;
import com.syrilio.android.client.ui.book.read.BookReadMarketActivity;
import com.syrilio.android.client.ui.book.set.BookSetMarketActivity;
import com.syrilio.android.client.ui.common.AppListActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.ui.home.listen.LikeListenActivity;
import com.syrilio.android.client.ui.home.read.LikeReadActivity;
import com.syrilio.android.client.ui.home.see.LikeSeeActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.CircleImageView;
import com.syrilio.android.client.view.FullyLinearLayoutManager;
import com.syrilio.android.client.view.GridSpacingItemDecoration;
import com.syrilio.android.client.view.MyGridView;
import com.syrilio.android.client.view.MyListView;
import com.syrilio.android.client.view.refreshscroll.PullDownElasticImp;
import com.syrilio.android.client.view.refreshscroll.PullDownScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页-今天
 */
public class TodayFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener,
        PullDownScrollView.OnRefreshListener, TagFlowLayout.OnTagClickListener {
    /**
     * Inflated in onCreateView; every view field below is looked up from it in initViews.
     */
    private View rootView;
    /**
     * Pull-down container; this fragment is its refresh listener and ends the pull animation in
     * onRefresh.
     */
    private PullDownScrollView refreshView;
    private ScrollView scrollView;
    private TextView listTitle;
    private LinearLayout listMore;
    private LinearLayout searchLinear, categoryLinear, hotLabelLinear;

    /**
     * Shows the hot search keys; its tag positions index into hotLabels in onTagClick.
     */
    private TagFlowLayout tagFlowLayout;

    // 5个入口
    private LinearLayout listenLinear;
    private CircleImageView listenImage;
    private LinearLayout readLinear;
    private CircleImageView readImage;
    private LinearLayout seeLinear;
    private CircleImageView seeImage;
    /**
     * Its tap opens shopUrl, which only showEntryImages sets, from the entry whose type is 4.
     */
    private LinearLayout buyLinear;
    private CircleImageView buyImage;
    private LinearLayout useLinear;
    private CircleImageView useImage;
    // top栏目
    private LinearLayout topLinear;
    /**
     * Its tap opens topItems index 0 in a web view; the calendar and plan tiles below use indexes
     * 1 and 2.
     */
    private LinearLayout todaySignLinear;
    private ImageView todaySignImage;
    private LinearLayout todayCalendarLinear;
    private ImageView todayCalendarImage;
    private LinearLayout todayPlanLinear;
    private ImageView todayPlanImage;
    // 今日碎片
    private View layoutTogetherMain, layoutListenMain, layoutSeeMain, layoutReadMain, layoutBuyMain, layoutSetMain, layoutAppMain;
    /**
     * Each daily section has a change control that requests its next page, a banner image that
     * opens the matching entryItems URL, a grid or list of items, and a more button; the same
     * pattern repeats for see, read, buy and set below.
     */
    private LinearLayout dailyListenChange;
    private ImageView dailyListenImage;
    private MyGridView dailyListenGrid;
    private Button dailyListenSeeMore;
    private LinearLayout dailySeeChange;
    private ImageView dailySeeImage;
    private MyGridView dailySeeGrid;
    private Button dailySeeSeeMore;
    private LinearLayout dailyReadChange;
    private ImageView dailyReadImage;
    private MyListView dailyReadList;
    private Button dailyReadSeeMore;
    private LinearLayout dailyBuyChange;
    private ImageView dailyBuyImage;
    private MyGridView dailyBuyGrid;
    private Button dailyBuySeeMore;
    private LinearLayout dailySetChange;
    private ImageView dailySetImage;
    private MyListView dailySetList;
    private Button dailySetMore;
    /**
     * In the together section this header layout is the change control, so a tap on it loads the
     * next read-party page.
     */
    private LinearLayout dailyTogetherLinear;
    private MyGridView dailyTogetherGrid;
    private ImageView dailyTogetherImage;
    private Button dailyTogetherSeeMore;
    // 应用推荐
    private RecyclerView applicationRecycler;
    /**
     * Wraps the appList instance itself, so bindTodayData refills that list in place and notifies
     * instead of building a new adapter.
     */
    private DailyApplicationAdapter appAdapter;
    // 热词
    private ArrayList<HotLabel> hotLabels;
    /**
     * Banner lists from the home bundle: banners drive the five entry icons by type, topItems the
     * three top tiles by index, and entryItems the six section banner images by index.
     */
    private ArrayList<BannerItem> banners, topItems, entryItems;
    // 每日碎片栏中间列表
    private ArrayList<AudioItem> dailyListenList;
    /**
     * Current page of each daily section. bindTodayData fills them from the bundle, a successful
     * change reply may replace one before pageHandler redraws it, and item taps index into them.
     */
    private ArrayList<VideoItem> dailySeeList;
    private ArrayList<TodayArticle> dailyReadListItems;
    private ArrayList<Goods> dailyBuyList;
    private ArrayList<BookSet> dailySetListItems;
    private ArrayList<Book> togetherList;
    /**
     * Created once in setListeners and never reassigned, since appAdapter holds this same
     * instance.
     */
    private ArrayList<IApplication> appList;

    /**
     * Each section keeps a counter for the last page asked for and a page total from the server;
     * all twelve start at 1 and bindTodayData sets them back to 1 on every bind.
     */
    private int togetherPage = 1;
    private int togetherPages = 1;

    private int listenPage = 1;
    private int listenPages = 1;
    private int seePage = 1;
    private int seePages = 1;
    private int readPage = 1;
    private int readPages = 1;
    private int buyPage = 1;
    private int buyPages = 1;
    private int setPage = 1;
    private int setPages = 1;
    /**
     * Section of the last change tap: 1 listen, 2 see, 3 read, 4 buy, 5 set, 6 together.
     * loadDailyPage receives it, and each reply message carries it to pageHandler.
     */
    private int currentSection;
    // 购物链接
    private String shopUrl;

    /**
     * Last parsed home bundle; a non-zero status reply rebinds it, so the screen keeps what it
     * showed, or is cleared if no bundle has been parsed yet.
     */
    private TodayInfo todayData;

    /**
     * Runs each time the fragment's view is created, so initViews looks up the new views, wires
     * listeners and starts a fresh load for them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_today, container, false);
        initViews();
        return rootView;
    }

    /**
     * Resolves every view by id from rootView, gives the app row its title text, then calls
     * setListeners, which also starts the first load.
     */
    private void initViews() {
        refreshView = (PullDownScrollView) rootView.findViewById(R.id.pull_refresh_view);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);
        searchLinear = (LinearLayout) rootView.findViewById(R.id.search_linear);
        categoryLinear = (LinearLayout) rootView.findViewById(R.id.category_linear);
        hotLabelLinear = (LinearLayout) rootView.findViewById(R.id.hot_label_linear);
        tagFlowLayout = (TagFlowLayout) rootView.findViewById(R.id.tag_flow_layout);
        // The listen entry uses the id linear_layout, and onClick's case for that id is the one
        // that opens the listen activity.
        listenLinear = (LinearLayout) rootView.findViewById(R.id.linear_layout);
        listenImage = (CircleImageView) rootView.findViewById(R.id.listen_image);
        readLinear = (LinearLayout) rootView.findViewById(R.id.read_linear);
        readImage = (CircleImageView) rootView.findViewById(R.id.read_image);
        seeLinear = (LinearLayout) rootView.findViewById(R.id.see_linear);
        seeImage = (CircleImageView) rootView.findViewById(R.id.see_image);
        buyLinear = (LinearLayout) rootView.findViewById(R.id.buy_linear);
        buyImage = (CircleImageView) rootView.findViewById(R.id.buy_image);
        useLinear = (LinearLayout) rootView.findViewById(R.id.use_linear);
        useImage = (CircleImageView) rootView.findViewById(R.id.use_image);
        topLinear = (LinearLayout) rootView.findViewById(R.id.top_linear);
        todaySignLinear = (LinearLayout) rootView.findViewById(R.id.today_sign_linear);
        todaySignImage = (ImageView) rootView.findViewById(R.id.today_sign_image);
        todayCalendarLinear = (LinearLayout) rootView.findViewById(R.id.today_calendar_linear);
        todayCalendarImage = (ImageView) rootView.findViewById(R.id.today_calendar_image);
        todayPlanLinear = (LinearLayout) rootView.findViewById(R.id.today_plan_linear);
        todayPlanImage = (ImageView) rootView.findViewById(R.id.today_plan_image);
        layoutTogetherMain = rootView.findViewById(R.id.layout_together_main);
        layoutListenMain = rootView.findViewById(R.id.layout_listen_main);
        layoutSeeMain = rootView.findViewById(R.id.layout_see_main);
        layoutReadMain = rootView.findViewById(R.id.layout_read_main);
        layoutBuyMain = rootView.findViewById(R.id.layout_buy_main);
        layoutSetMain = rootView.findViewById(R.id.layout_set_main);
        layoutAppMain = rootView.findViewById(R.id.layout_app_main);
        dailyListenChange = (LinearLayout) rootView.findViewById(R.id.daily_listen_change);
        dailyListenImage = (ImageView) rootView.findViewById(R.id.daily_listen_image);
        dailyListenGrid = (MyGridView) rootView.findViewById(R.id.daily_listen_grid);
        dailyListenSeeMore = (Button) rootView.findViewById(R.id.daily_listen_see_more);
        dailySeeChange = (LinearLayout) rootView.findViewById(R.id.daily_see_change);
        dailySeeImage = (ImageView) rootView.findViewById(R.id.daily_see_image);
        dailySeeGrid = (MyGridView) rootView.findViewById(R.id.daily_see_grid);
        dailySeeSeeMore = (Button) rootView.findViewById(R.id.daily_see_see_more);
        dailyReadChange = (LinearLayout) rootView.findViewById(R.id.daily_read_change);
        dailyReadImage = (ImageView) rootView.findViewById(R.id.daily_read_image);
        dailyReadList = (MyListView) rootView.findViewById(R.id.daily_read_list);
        dailyReadSeeMore = (Button) rootView.findViewById(R.id.daily_read_see_more);
        dailyBuyChange = (LinearLayout) rootView.findViewById(R.id.daily_buy_change);
        dailyBuyImage = (ImageView) rootView.findViewById(R.id.daily_buy_image);
        dailyBuyGrid = (MyGridView) rootView.findViewById(R.id.daily_buy_grid);
        dailyBuySeeMore = (Button) rootView.findViewById(R.id.daily_buy_see_more);
        dailySetChange = (LinearLayout) rootView.findViewById(R.id.daily_set_change);
        dailySetImage = (ImageView) rootView.findViewById(R.id.daily_set_image);
        dailySetList = (MyListView) rootView.findViewById(R.id.daily_set_list);
        dailySetMore = (Button) rootView.findViewById(R.id.daily_set_more);
        dailyTogetherLinear = (LinearLayout) rootView.findViewById(R.id.daily_together_linear);
        dailyTogetherGrid = (MyGridView) rootView.findViewById(R.id.daily_together_grid);
        dailyTogetherImage = (ImageView) rootView.findViewById(R.id.daily_together_image);
        dailyTogetherSeeMore = (Button) rootView.findViewById(R.id.daily_together_see_more);
        listTitle = (TextView) rootView.findViewById(R.id.list_title);
        listTitle.setText("推荐应用");
        listMore = (LinearLayout) rootView.findViewById(R.id.list_more);
        applicationRecycler = (RecyclerView) rootView.findViewById(R.id.application_recycler);

        // Must run after all the lookups above, since setListeners dereferences every view field.
        setListeners();
    }

    /**
     * 设置点击事件监听器
     */
    private void setListeners() {
        // One listener object, this fragment, serves all taps; onClick and onItemClick tell the
        // sources apart by view id.
        refreshView.setRefreshListener(this);
        refreshView.setPullDownElastic(new PullDownElasticImp(getBaseActivity()));
        searchLinear.setOnClickListener(this);
        categoryLinear.setOnClickListener(this);
        hotLabelLinear.setOnClickListener(this);
        listenLinear.setOnClickListener(this);
        readLinear.setOnClickListener(this);
        seeLinear.setOnClickListener(this);
        buyLinear.setOnClickListener(this);
        useLinear.setOnClickListener(this);
        todaySignLinear.setOnClickListener(this);
        todayCalendarLinear.setOnClickListener(this);
        todayPlanLinear.setOnClickListener(this);

        dailyListenChange.setOnClickListener(this);
        dailyListenImage.setOnClickListener(this);
        dailyListenSeeMore.setOnClickListener(this);
        // Grid and list item taps go to onItemClick, which uses the parent view's id to choose the
        // backing list.
        dailyListenGrid.setOnItemClickListener(this);

        dailySeeChange.setOnClickListener(this);
        dailySeeImage.setOnClickListener(this);
        dailySeeSeeMore.setOnClickListener(this);
        dailySeeGrid.setOnItemClickListener(this);

        dailyReadChange.setOnClickListener(this);
        dailyReadImage.setOnClickListener(this);
        dailyReadSeeMore.setOnClickListener(this);
        dailyReadList.setOnItemClickListener(this);

        dailyBuyChange.setOnClickListener(this);
        dailyBuyImage.setOnClickListener(this);
        dailyBuySeeMore.setOnClickListener(this);
        dailyBuyGrid.setOnItemClickListener(this);

        dailySetChange.setOnClickListener(this);
        dailySetImage.setOnClickListener(this);
        dailySetList.setOnItemClickListener(this);
        dailySetMore.setOnClickListener(this);

        // The together grid gets no item click listener, so taps on its items are not handled
        // here.
        dailyTogetherLinear.setOnClickListener(this);
        dailyTogetherSeeMore.setOnClickListener(this);
        dailyTogetherImage.setOnClickListener(this);
        listMore.setOnClickListener(this);

        // The app carousel scrolls horizontally; the adapter is built once around the empty
        // appList, which bindTodayData refills later.
        FullyLinearLayoutManager manager = new FullyLinearLayoutManager(getBaseActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        applicationRecycler.setLayoutManager(manager);
        appList = new ArrayList<IApplication>();
        appAdapter = new DailyApplicationAdapter(getBaseActivity(), appList);
        applicationRecycler.setAdapter(appAdapter);
        applicationRecycler.addItemDecoration(new GridSpacingItemDecoration(5, 0, 5, 0));

        // 页面跳转后，停留在最上面
        loadData();
        // Both loads are asynchronous, so this scroll runs before any data arrives and only resets
        // the position of the newly inflated view.
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Starts the two independent requests; neither waits for the other, and their replies may come
     * back in any order. onRefresh calls this again for a reload.
     */
    private void loadData() {
        loadHotLabels();
        loadTodayInfo();
    }

    /**
     * Handles every click registered in setListeners. Change controls set currentSection, advance
     * that section's counter and request the page; banner images open entryItems URLs; entries and
     * more buttons open activities. Web-view targets start only when their URL is non-empty, so a
     * tap with no URL does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.search_linear:
                // Passes from with the value 101 to the search screen; onEditorAction also reaches
                // this case through performClick.
                Intent intent5 = new Intent(getBaseActivity(), BookSearchActivity.class);
                intent5.putExtra("from", 101);
                startActivity(intent5);
                break;
            case R.id.category_linear:
                Intent intent = new Intent(getBaseActivity(), BookCategoryLookUpActivity.class);
                startActivity(intent);
                break;
            case R.id.linear_layout:
                Intent intent2 = new Intent(getBaseActivity(), LikeListenActivity.class);
                getBaseActivity().startActivity(intent2);
                break;
            case R.id.read_linear:
                Intent intent3 = new Intent(getBaseActivity(), LikeReadActivity.class);
                getBaseActivity().startActivity(intent3);
                break;
            case R.id.see_linear:
                Intent intent4 = new Intent(getBaseActivity(), LikeSeeActivity.class);
                getBaseActivity().startActivity(intent4);
                break;
            case R.id.buy_linear:
                // shopUrl stays unset until showEntryImages finds a type-4 entry, so before the
                // bundle loads this tap does nothing.
                if (!StringUtils.isEmpty(shopUrl)) {
                    intent = new Intent(getBaseActivity(), WebViewActivity.class);
                    if (!StringUtils.isEmpty(shopUrl)) {
                        intent.putExtra("url", shopUrl);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.use_linear:
                startActivity(new Intent(getBaseActivity(), AppListActivity.class));
                break;
            case R.id.today_sign_linear:
                // Each top tile requires at least three top items, the same bound showTopImages
                // uses to show the row; only jump type 1 opens a web view, and any other type
                // makes the tap do nothing.
                if (!ListUtils.isEmpty(topItems) && topItems.size() >= 3) {
                    if (topItems.get(0).getJumpType() == 1) {
                        String url = topItems.get(0).getUrl();
                        intent = new Intent(getBaseActivity(), WebViewActivity.class);
                        if (!StringUtils.isEmpty(url)) {
                            intent.putExtra("url", url);
                            startActivity(intent);
                        }
                    }
                }
                break;
            case R.id.today_calendar_linear:
                if (!ListUtils.isEmpty(topItems) && topItems.size() >= 3) {
                    if (topItems.get(1).getJumpType() == 1) {
                        String url = topItems.get(1).getUrl();
                        intent = new Intent(getBaseActivity(), WebViewActivity.class);
                        if (!StringUtils.isEmpty(url)) {
                            intent.putExtra("url", url);
                            startActivity(intent);
                        }
                    }
                }
                break;
            case R.id.today_plan_linear:
                if (!ListUtils.isEmpty(topItems) && topItems.size() >= 3) {
                    if (topItems.get(2).getJumpType() == 1) {
                        String url = topItems.get(2).getUrl();
                        intent = new Intent(getBaseActivity(), WebViewActivity.class);
                        if (!StringUtils.isEmpty(url)) {
                            intent.putExtra("url", url);
                            startActivity(intent);
                        }
                    }
                }
                break;
            case R.id.daily_listen_change:
                // currentSection must be set before the request, because the reply message carries
                // it to pick the list to redraw or the counter to roll back. The counter is
                // advanced before the call and rolled back only by a 1004 message.
                currentSection = 1;
                // Example: the first tap moves listenPage from 1 to 2 and requests page 2;
                // loadDailyPage may reset it to 1 when the stored total is passed.
                loadDailyPage(++listenPage, currentSection);
                break;
            case R.id.daily_listen_image:
                // Banner images map to entryItems by position 0 to 5, the order showDailyImages
                // loaded them in; the size check skips a banner the list does not reach.
                if (entryItems.size() > 0) {
                    String url = entryItems.get(0).getUrl();
                    openUrl(url);
                }
                break;
            case R.id.daily_listen_see_more:
                startActivity(new Intent(getBaseActivity(), LikeListenActivity.class));
                break;
            case R.id.daily_see_change:
                currentSection = 2;
                loadDailyPage(++seePage, currentSection);
                break;
            case R.id.daily_see_image:
                if (entryItems.size() > 1) {
                    String url = entryItems.get(1).getUrl();
                    openUrl(url);
                }
                break;
            case R.id.daily_see_see_more:
                Intent intent9 = new Intent(getBaseActivity(), LikeSeeActivity.class);
                getBaseActivity().startActivity(intent9);
                break;
            case R.id.daily_read_change:
                currentSection = 3;
                loadDailyPage(++readPage, currentSection);
                break;
            case R.id.daily_read_image:
                if (entryItems.size() > 2) {
                    String url = entryItems.get(2).getUrl();
                    openUrl(url);
                }
                break;
            case R.id.daily_read_see_more:
                Intent intent8 = new Intent(getBaseActivity(), LikeReadActivity.class);
                getBaseActivity().startActivity(intent8);
                break;
            case R.id.daily_buy_change:
                currentSection = 4;
                loadDailyPage(++buyPage, currentSection);
                break;
            case R.id.daily_buy_image:
                if (entryItems.size() > 3) {
                    String url = entryItems.get(3).getUrl();
                    openUrl(url);
                }
                break;
            // Opens the same shopUrl as the buy entry icon.
            case R.id.daily_buy_see_more:
                if (!StringUtils.isEmpty(shopUrl)) {
                    intent = new Intent(getBaseActivity(), WebViewActivity.class);
                    if (!StringUtils.isEmpty(shopUrl)) {
                        intent.putExtra("url", shopUrl);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.daily_set_change:
                currentSection = 5;
                loadDailyPage(++setPage, currentSection);
                break;
            case R.id.daily_set_image:
                if (entryItems.size() > 4) {
                    String url = entryItems.get(4).getUrl();
                    openUrl(url);
                }
                break;
            case R.id.daily_set_more:
                Intent intent10 = new Intent(getBaseActivity(), BookSetMarketActivity.class);
                getBaseActivity().startActivity(intent10);
                break;
            // The together header doubles as its change control, using section 6.
            case R.id.daily_together_linear:
                currentSection = 6;
                loadDailyPage(++togetherPage, currentSection);
                break;
            case R.id.daily_together_image:
                if (entryItems.size() > 5) {
                    String url = entryItems.get(5).getUrl();
                    openUrl(url);
                }
                break;
            case R.id.daily_together_see_more:
                Intent intent13 = new Intent(getBaseActivity(), BookReadMarketActivity.class);
                getBaseActivity().startActivity(intent13);
                break;
            case R.id.list_more:
                Intent intent12 = new Intent(getBaseActivity(), AppListActivity.class);
                getBaseActivity().startActivity(intent12);
                break;
            default:
                break;
        }
    }

    /**
     * Chooses the backing list by the id of the tapped grid or list; position indexes the list
     * last drawn into that view, and positions past its end are ignored. Only five sections are
     * listed here; the together grid has no item listener.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int viewId = parent.getId();
        switch (viewId) {
            case R.id.daily_listen_grid:
                if (position < dailyListenList.size() && !ListUtils.isEmpty(dailyListenList)) {
                    AudioItem audioItem = dailyListenList.get(position);
                    if (!StringUtils.isEmpty(audioItem.getDetailUrl())) {
                        Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
                        intent.putExtra("url", audioItem.getDetailUrl());
                        startActivity(intent);
                    }
                }
                break;
            case R.id.daily_see_grid:
                if (position < dailySeeList.size() && !ListUtils.isEmpty(dailySeeList)) {
                    VideoItem videoItem = dailySeeList.get(position);
                    if (!StringUtils.isEmpty(videoItem.getDetailUrl())) {
                        Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
                        intent.putExtra("url", videoItem.getDetailUrl());
                        startActivity(intent);
                    }
                }
                break;
            case R.id.daily_read_list:
                if (position < dailyReadListItems.size() && !ListUtils.isEmpty(dailyReadListItems)) {
                    TodayArticle article = dailyReadListItems.get(position);
                    if (!StringUtils.isEmpty(article.getDetailUrl())) {
                        Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
                        intent.putExtra("url", article.getDetailUrl());
                        startActivity(intent);
                    }
                }
                break;
            case R.id.daily_buy_grid:
                // Goods open their detail URL in the web view, like the other sections' items.
                if (position < dailyBuyList.size()) {
                    if (!ListUtils.isEmpty(dailyBuyList)) {
                        Goods goods = dailyBuyList.get(position);
                        if (!StringUtils.isEmpty(goods.getDetailUrl())) {
                            Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
                            intent.putExtra("url", goods.getDetailUrl());
                            startActivity(intent);
                        }

                    }
                }
                break;
            case R.id.daily_set_list:
                if (position < dailySetListItems.size() && !ListUtils.isEmpty(dailySetListItems)) {
                    BookSet bookSet = dailySetListItems.get(position);
                    if (!StringUtils.isEmpty(bookSet.getDetailUrl())) {
                        Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
                        intent.putExtra("url", bookSet.getDetailUrl());
                        startActivity(intent);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Maps a hot-key tag to its book: position indexes hotLabels, the list handed to the tag
     * adapter, and the book id goes to the detail screen. It returns true in every case, so the
     * tap counts as handled even when the position is out of range.
     */
    @Override
    public boolean onTagClick(View view, int position, FlowLayout parent) {
        if (position > -1 && position < hotLabels.size()) {
            int bookId = hotLabels.get(position).getBookId();
            Intent intent = new Intent(getBaseActivity(), BookDetailActivity.class);
            intent.putExtra("id", bookId);
            intent.putExtra("from", "BookSearchActivity");
            getBaseActivity().startActivity(intent);
        }
        return true;
    }

    /**
     * Fetches the home bundle, and each callback ends in bindTodayData: the parsed data on
     * statusCode 0, the previous todayData on any other code, and null on a transport error. When
     * the network check fails, the screen is cleared with a null bind and a toast, and the request
     * below is still sent.
     */
    private void loadTodayInfo() {
        String URL = "https://api.service.example/today";
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
            bindTodayData(null);
        }
        OkHttpClientManager.getBuilder().url(URL).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                getBaseActivity().dismissProgress();
                e.getStackTrace();
                // A null bind hides every section, the top row and the app row; the entry icons
                // keep whatever images they had, since the null branch does not touch them.
                bindTodayData(null);
                LogUtils.logError(tag, "onError", e.toString());
                getBaseActivity().showToast(getString(R.string.request_fail));
            }

            @Override
            public void onResponse(String response) {
                getBaseActivity().dismissProgress();
                LogUtils.logError(tag, "homeInfo", response);
                JSONObject result = JsonUtils.parseJSONObject(response, new JSONObject());
                // A reply with no statusCode reads as -1 and takes the default branch, which shows
                // the reply's msg and keeps the old bundle.
                int statusCode = JsonUtils.getInt(result, "statusCode", -1);
                switch (statusCode) {
                    case 0:
                        JSONObject data = JsonUtils.getJSONObject(result, "data", new JSONObject());
                        // The else branch rebinds the previous todayData, which is null, and so
                        // clears the screen, if no bundle has been parsed yet.
                        if (data != null) {
                            todayData = JsonParser2.parseHomePage(data);
                            bindTodayData(todayData);
                        } else {
                            bindTodayData(todayData);
                        }
                        break;
                    default:
                        String msg = JsonUtils.getString(result, "msg", "");
                        getBaseActivity().showToast(msg);
                        // Rebinding the old bundle also resets every page counter and total to 1.
                        bindTodayData(todayData);
                        break;
                }
            }
        });
    }

    /**
     * Sets all twelve page counters and totals to 1 first, so after any reload the next change tap
     * asks for page 2 again. With data, each section is filled only when its pagination object is
     * present; a missing one leaves that section's list and views as they were. With null, the top
     * row, every section and the app row are hidden.
     */
    private void bindTodayData(TodayInfo homeData) {
        listenPage = 1;
        togetherPage = 1;
        seePage = 1;
        readPage = 1;
        buyPage = 1;
        setPage = 1;
        readPages = 1;
        listenPages = 1;
        setPages = 1;
        buyPages = 1;
        togetherPages = 1;
        seePages = 1;
        if (homeData != null) {
            // 入口
            banners = homeData.getFunctionBtnList();
            // The entry icons are only updated on this branch, never on the null branch below.
            showEntryImages(banners);
            // top栏目
            topItems = homeData.getTopBannerList();
            showTopImages(topItems);
            // 每日碎片
            entryItems = homeData.getExtensionBannerList();
            showDailyImages(entryItems);
            // Example: an audio pagination reporting 3 pages sets listenPages to 3, so change taps
            // request pages 2 and 3, and the third tap wraps back to page 1.
            if (homeData.getAudioPagination() != null) {
                AudioPagination audioPagination = homeData.getAudioPagination();
                listenPages = audioPagination.getPages();
                dailyListenList = audioPagination.getList();
                showListenList(dailyListenList);
            }
            if (homeData.getVideoPagination() != null) {
                dailySeeList = homeData.getVideoPagination().getList();
                seePages = homeData.getVideoPagination().getPages();
                showSeeList(dailySeeList);
            }
            if (homeData.getArticlePagination() != null) {
                dailyReadListItems = homeData.getArticlePagination().getList();
                readPages = homeData.getArticlePagination().getPages();
                showReadList(dailyReadListItems);
            }
            if (homeData.getMerchandisePagination() != null) {
                dailyBuyList = homeData.getMerchandisePagination().getList();
                buyPages = homeData.getMerchandisePagination().getPages();
                showBuyList(dailyBuyList);
            }
            if (homeData.getBookSetPagination() != null) {
                dailySetListItems = homeData.getBookSetPagination().getList();
                setPages = homeData.getBookSetPagination().getPages();
                showSetList(dailySetListItems);
            }
            if (homeData.getReadPartyPagination() != null) {
                togetherList = homeData.getReadPartyPagination().getList();
                togetherPages = homeData.getReadPartyPagination().getPages();
                showTogetherList(togetherList);
            }
            // The app list is only touched when the bundle has one; a present but empty list hides
            // the row, while a missing list leaves the row unchanged.
            if (homeData.getApplicationList() != null) {
                appList.clear();
                appList.addAll(homeData.getApplicationList());
                if (appList.size() > 0) {
                    layoutAppMain.setVisibility(View.VISIBLE);
                    appAdapter.notifyDataSetChanged();
                } else {
                    layoutAppMain.setVisibility(View.GONE);
                }
            }

        } else {
            // Each show method hides its block when given null; showDailyImages ignores null, so
            // the section banners keep their last images.
            showTopImages(null);
            showDailyImages(null);
            showListenList(null);
            showSeeList(null);
            showReadList(null);
            showBuyList(null);
            showSetList(null);
            showTogetherList(null);
            layoutAppMain.setVisibility(View.GONE);
        }
    }

    /**
     * Draws nothing unless there are at least five entries; with fewer, neither the icons nor
     * shopUrl change. Every entry is scanned, so lists longer than five still apply any later
     * entry of a known type.
     */
    private void showEntryImages(ArrayList<BannerItem> entryList) {
        if (!ListUtils.isEmpty(entryList) && entryList.size() >= 5) {
            for (int i = 0; i < entryList.size(); i++) {
                // Entries are matched by numeric type, not by position: 1 listen, 2 see, 3 read, 4
                // buy, 5 use. If a type repeats, the later entry wins.
                if (entryList.get(i).getType() == 1) {
                    ImageLoader.getInstance().displayImage(entryList.get(i).getImageUrl(), listenImage);
                } else if (entryList.get(i).getType() == 2) {
                    ImageLoader.getInstance().displayImage(entryList.get(i).getImageUrl(), seeImage);
                } else if (entryList.get(i).getType() == 3) {
                    ImageLoader.getInstance().displayImage(entryList.get(i).getImageUrl(), readImage);
                } else if (entryList.get(i).getType() == 4) {
                    ImageLoader.getInstance().displayImage(entryList.get(i).getImageUrl(), buyImage);
                    // The buy entry also supplies shopUrl, which the buy icon and the buy
                    // section's more button both open.
                    shopUrl = entryList.get(i).getUrl();
                } else if (entryList.get(i).getType() == 5) {
                    ImageLoader.getInstance().displayImage(entryList.get(i).getImageUrl(), useImage);
                }

            }
        }
    }

    /**
     * Draws the first three items onto the sign, calendar and plan tiles in that order; extra
     * items are ignored, and fewer than three hide the row, matching the size check in onClick.
     */
    private void showTopImages(ArrayList<BannerItem> topBannerList) {
        if (!ListUtils.isEmpty(topBannerList) && topBannerList.size() >= 3) {
            ImageLoader.getInstance().displayImage(topBannerList.get(0).getImageUrl(), todaySignImage);
            ImageLoader.getInstance().displayImage(topBannerList.get(1).getImageUrl(), todayCalendarImage);
            ImageLoader.getInstance().displayImage(topBannerList.get(2).getImageUrl(), todayPlanImage);
            topLinear.setVisibility(View.VISIBLE);
        } else {
            topLinear.setVisibility(View.GONE);
        }
    }

    /**
     * Loads item i into the i-th section image for i from 0 to 5, in the order listen, see, read,
     * buy, set, together; items past index 5 fall through the switch, and a null or empty list
     * leaves every image as it was. No image is hidden here.
     */
    private void showDailyImages(ArrayList<BannerItem> extensionBannerList) {
        if (!ListUtils.isEmpty(extensionBannerList) && extensionBannerList.size() > 0) {
            for (int i = 0; i < extensionBannerList.size(); i++) {
                switch (i) {
                    case 0:
                        ImageLoader.getInstance().displayImage(extensionBannerList.get(0).getImageUrl(), dailyListenImage);
                        break;
                    case 1:
                        ImageLoader.getInstance().displayImage(extensionBannerList.get(1).getImageUrl(), dailySeeImage);
                        break;
                    case 2:
                        ImageLoader.getInstance().displayImage(extensionBannerList.get(2).getImageUrl(), dailyReadImage);
                        break;
                    case 3:
                        ImageLoader.getInstance().displayImage(extensionBannerList.get(3).getImageUrl(), dailyBuyImage);
                        break;
                    case 4:
                        ImageLoader.getInstance().displayImage(extensionBannerList.get(4).getImageUrl(), dailySetImage);
                        break;
                    case 5:
                        ImageLoader.getInstance().displayImage(extensionBannerList.get(5).getImageUrl(), dailyTogetherImage);
                        break;
                }
            }
        }
    }

    /**
     * Checks the books argument but builds the adapter from the togetherList field; every caller
     * passes either togetherList or null, so a non-empty argument is that same list.
     */
    private void showTogetherList(ArrayList<Book> books) {
        if (books != null && books.size() > 0) {
            layoutTogetherMain.setVisibility(View.VISIBLE);
            DailyPartyAdapter adapter = new DailyPartyAdapter(getBaseActivity(), togetherList);
            dailyTogetherGrid.setAdapter(adapter);
        } else {
            layoutTogetherMain.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh adapter over the given list and sets it on the grid, rather than notifying an
     * old one, and hides the whole section block for a null or empty list; the see, read, buy and
     * set methods below follow the same rule.
     */
    private void showListenList(ArrayList<AudioItem> listenList) {
        if (listenList != null && listenList.size() > 0) {
            layoutListenMain.setVisibility(View.VISIBLE);
            DailyListenAdapter adapter = new DailyListenAdapter(getBaseActivity(), listenList);
            dailyListenGrid.setAdapter(adapter);
        } else {
            layoutListenMain.setVisibility(View.GONE);
        }
    }

    private void showSeeList(ArrayList<VideoItem> seeList) {
        if (seeList != null && seeList.size() > 0) {
            layoutSeeMain.setVisibility(View.VISIBLE);
            DailySeeAdapter adapter = new DailySeeAdapter(getBaseActivity(), seeList);
            dailySeeGrid.setAdapter(adapter);
        } else {
            layoutSeeMain.setVisibility(View.GONE);
        }
    }

    private void showReadList(ArrayList<TodayArticle> readItems) {
        if (readItems != null && readItems.size() > 0) {
            layoutReadMain.setVisibility(View.VISIBLE);
            DailyReadAdapter adapter = new DailyReadAdapter(getBaseActivity(), readItems);
            dailyReadList.setAdapter(adapter);
        } else {
            layoutReadMain.setVisibility(View.GONE);
        }
    }

    private void showBuyList(ArrayList<Goods> buyList) {
        if (buyList != null && buyList.size() > 0) {
            layoutBuyMain.setVisibility(View.VISIBLE);
            DailyBuyAdapter adapter = new DailyBuyAdapter(getBaseActivity(), buyList);
            dailyBuyGrid.setAdapter(adapter);
        } else {
            layoutBuyMain.setVisibility(View.GONE);
        }
    }

    /**
     * The set section reuses the book module's RecommendSetAdapter inside a list view.
     */
    private void showSetList(ArrayList<BookSet> setLists) {
        if (setLists != null && setLists.size() > 0) {
            layoutSetMain.setVisibility(View.VISIBLE);
            RecommendSetAdapter adapter = new RecommendSetAdapter(getBaseActivity(), setLists);
            dailySetList.setAdapter(adapter);
        } else {
            layoutSetMain.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches hot search keys from the source array inside data; only statusCode 0 changes the tag
     * row. A transport error is only logged and any other code shows the server message, so in
     * both cases the last labels stay on screen.
     */
    private void loadHotLabels() {
        String URL = "https://api.service.example/book/manager/hot-key";
        OkHttpClientManager.getBuilder().url(URL).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.getStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
            }

            @Override
            public void onResponse(String response) {
                LogUtils.logError(tag, "hot_label", response);
                JSONObject result = JsonUtils.parseJSONObject(response, new JSONObject());
                int statusCode = JsonUtils.getInt(result, "statusCode", -1);
                switch (statusCode) {
                    case 0:
                        JSONObject data = JsonUtils.getJSONObject(result, "data", new JSONObject());
                        JSONArray systemBanners = JsonUtils.getJSONArray(data, "source",
                                new JSONArray());
                        // The field is replaced before drawing because onTagClick indexes into
                        // hotLabels, not into the adapter's list.
                        hotLabels = JsonParser2.parseHotKeyList(systemBanners);
                        showHotLabels(hotLabels);
                        break;
                    default:
                        String msg = JsonUtils.getString(result, "msg", "");
                        getBaseActivity().showToast(msg);
                        break;
                }
            }
        });

    }

    /**
     * Hides the row for a null or empty list; otherwise gives the tag layout a new adapter that
     * inflates one text view per label, and saves the first label's key under the hot_label
     * preference.
     */
    private void showHotLabels(final ArrayList<HotLabel> hotList) {
        if (ListUtils.isEmpty(hotList)) {
            hotLabelLinear.setVisibility(View.GONE);
        } else {
            hotLabelLinear.setVisibility(View.VISIBLE);
            tagFlowLayout.setAdapter(new TagAdapter<HotLabel>(hotList) {

                @Override
                public View getView(FlowLayout parent, int position, HotLabel hotLabel) {
                    // The tag layout is passed only for layout parameters and not attached, since
                    // the flow layout adds the returned view itself.
                    TextView tv = (TextView) LayoutInflater.from(getBaseActivity()).inflate(
                            R.layout.layout_flow_text, tagFlowLayout, false);
                    tv.setText(hotLabel.getHotKey());
                    return tv;

                }
            });
            tagFlowLayout.setOnTagClickListener(this);
            if (hotList.size() > 0) {
                PreferenceUtils.putString(getBaseActivity(), "hot_label", hotList.get(0).getHotKey());
            }
        }
    }

    /**
     * Requests one page of one daily section, numbered 1 to 6 as in currentSection. The caller has
     * already advanced that section's counter; this method may reset it, picks the endpoint by
     * section, and reports back only through pageHandler: 1003 after a reply with statusCode 0,
     * 1004 after an error or any other code. With no network it only shows a toast and posts no
     * message, so the counter keeps its increment.
     */
    private void loadDailyPage(int page, final int section) {
        // 超出总页数时回到第一页
        if (section == 1 && (page > listenPages && listenPages != 1 || listenPages == 0)) {
            listenPage = 1;
            listenPages = 1;
            page = 1;
        } else if (section == 2 && (page > seePages && seePages != 1 || seePages == 0)) {
            seePage = 1;
            seePages = 1;
            page = 1;
        } else if (section == 3 && (page > readPages && readPages != 1 || readPages == 0)) {
            readPage = 1;
            readPages = 1;
            page = 1;
        } else if (section == 4 && (page > buyPages && buyPages != 1 || buyPages == 0)) {
            buyPage = 1;
            buyPages = 1;
            page = 1;
        } else if (section == 5 && (page > setPages && setPages != 1 || setPages == 0)) {
            setPage = 1;
            setPages = 1;
            page = 1;
        } else if (section == 6 && (page > togetherPages && togetherPages != 1 || togetherPages == 0)) {
            togetherPage = 1;
            togetherPages = 1;
            page = 1;
        }
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
        } else {
            // Progress is shown only when a request goes out, and each callback below dismisses
            // it.
            getBaseActivity().showProgress();
            GetBuilder builder = OkHttpClientManager.getBuilder();
            // The page goes out as a query parameter; the section picks the endpoint, and a
            // section outside 1 to 6 leaves no endpoint set.
            builder.addParam("page", String.valueOf(page));
            if (section == 1) {
                builder.url("https://api.service.example/today/audio/change");
            } else if (section == 2) {
                builder.url("https://api.service.example/today/video/change");
            } else if (section == 3) {
                builder.url("https://api.service.example/today/article/change");
            } else if (section == 4) {
                builder.url("https://api.service.example/today/merchandise/change");
            } else if (section == 5) {
                builder.url("https://api.service.example/today/book-list/change");
            } else if (section == 6) {
                builder.url("https://api.service.example/today/read-party/change");
            }
            builder.build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    getBaseActivity().dismissProgress();
                    // The section of this call, not the currentSection field, goes in arg1, so a
                    // late reply still rolls back the right counter after another section's tap
                    // has changed the field.
                    pageHandler.obtainMessage(1004, section, 0).sendToTarget();
                    LogUtils.logError(tag, "onError", e.toString());
                }

                @Override
                public void onResponse(String response) {
                    getBaseActivity().dismissProgress();
                    LogUtils.logError(tag, "onSuccess", response);
                    JSONObject result = JsonUtils.parseJSONObject(response, new JSONObject());
                    int statusCode = JsonUtils.getInt(result, "statusCode", -1);
                    switch (statusCode) {
                        case 0:
                            JSONObject data = JsonUtils.getJSONObject(result, "data", new JSONObject());
                            JSONArray source = JsonUtils.getJSONArray(data, "source", new JSONArray());
                            if (section == 1) {
                                // pages falls back to 0 when missing, and a stored total of 0
                                // makes the next change tap wrap to page 1.
                                listenPages = JsonUtils.getInt(data, "pages", 0);
                                ArrayList<AudioItem> audioItems = JsonParser2.parseAudioList(source);
                                // The new page replaces the list only when both it and the current
                                // list are non-empty; otherwise the current list stays and the
                                // redraw shows it again. The other five sections follow the same
                                // rule.
                                if (!ListUtils.isEmpty(audioItems) && !ListUtils.isEmpty(dailyListenList)) {
                                    dailyListenList = audioItems;
                                    LogUtils.logError(tag, "mDailyListenList", dailyListenList.toString());
                                }
                            } else if (section == 2) {
                                seePages = JsonUtils.getInt(data, "pages", 0);
                                ArrayList<VideoItem> videoItems = JsonParser2.parseVideoList(source);
                                if (!ListUtils.isEmpty(videoItems) && !ListUtils.isEmpty(dailySeeList)) {
                                    dailySeeList = videoItems;
                                    LogUtils.logError(tag, "mDailySeeList", dailySeeList.toString());
                                }
                            } else if (section == 3) {
                                readPages = JsonUtils.getInt(data, "pages", 0);
                                ArrayList<TodayArticle> readItems = JsonParser2.parseArticleList2(source);
                                if (!ListUtils.isEmpty(readItems) && !ListUtils.isEmpty(dailyReadListItems)) {
                                    dailyReadListItems = readItems;
                                    LogUtils.logError(tag, "mDailyReadList", dailyReadListItems.toString());
                                }
                            } else if (section == 4) {
                                buyPages = JsonUtils.getInt(data, "pages", 0);
                                ArrayList<Goods> buyList = JsonParser2.parseMerchandiseList(source);
                                if (!ListUtils.isEmpty(buyList) && !ListUtils.isEmpty(dailyBuyList)) {
                                    dailyBuyList = buyList;
                                    LogUtils.logError(tag, "mDailyBuyList", dailyBuyList.toString());
                                }
                            } else if (section == 5) {
                                setPages = JsonUtils.getInt(data, "pages", 0);
                                ArrayList<BookSet> bookLists = JsonParser2.parseBookLists(source);
                                if (!ListUtils.isEmpty(bookLists) && !ListUtils.isEmpty(dailySetListItems)) {
                                    dailySetListItems = bookLists;
                                    LogUtils.logError(tag, "mDailySetList", dailySetListItems.toString());
                                }
                            } else if (section == 6) {
                                togetherPages = JsonUtils.getInt(data, "pages", 0);
                                ArrayList<Book> books = JsonParser2.parseBookList(source);
                                if (!ListUtils.isEmpty(books) && !ListUtils.isEmpty(togetherList)) {
                                    togetherList = books;
                                    LogUtils.logError(tag, "mDailySetList", togetherList.toString());
                                }
                            }
                            // This is sent even when the list was kept, so the section is redrawn
                            // either way. The handler picks the section from this callback's
                            // section, carried in the message.
                            pageHandler.obtainMessage(1003, section, 0).sendToTarget();
                            break;
                        default:
                            String msg = JsonUtils.getString(result, "msg", "");
                            getBaseActivity().showToast(msg);
                            // A non-zero status is treated like a transport error: the message is
                            // shown and the counter is rolled back.
                            pageHandler.obtainMessage(1004, section, 0).sendToTarget();
                            break;
                    }

                }

            });
        }
    }

    /**
     * Created as a field with no looper argument, so it is bound to the looper of the thread that
     * constructs the fragment; what picks the action and arg1 carries the section.
     */
    private Handler pageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // This local shadows the currentSection field and comes from the message, so it names
            // the section whose request replied.
            int currentSection = msg.arg1;
            switch (msg.what) {
                // Redraws the section from its current list, which the success callback may have
                // just replaced, by building a new adapter.
                case 1003:
                    if (currentSection == 1) {
                        showListenList(dailyListenList);
                    } else if (currentSection == 2) {
                        showSeeList(dailySeeList);
                    } else if (currentSection == 3) {
                        showReadList(dailyReadListItems);
                    } else if (currentSection == 4) {
                        showBuyList(dailyBuyList);
                    } else if (currentSection == 5) {
                        showSetList(dailySetListItems);
                    } else if (currentSection == 6) {
                        showTogetherList(togetherList);
                    }
                    break;

                // 请求失败时回退页码
                case 1004:
                    // Undoes onClick's increment but never goes below 1. Example: a failed request
                    // for read page 3 takes readPage back to 2; after a wrap to 1 a failed request
                    // leaves it at 1.
                    if (currentSection == 1) {
                        if (listenPage != 1) {
                            listenPage--;
                        }
                    } else if (currentSection == 2) {
                        if (seePage != 1) {
                            seePage--;
                        }
                    } else if (currentSection == 3) {
                        if (readPage != 1) {
                            readPage--;
                        }

                    } else if (currentSection == 4) {
                        if (buyPage != 1) {
                            buyPage--;
                        }

                    } else if (currentSection == 5) {
                        if (setPage != 1) {
                            setPage--;
                        }
                    } else if (currentSection == 6) {
                        if (togetherPage != 1) {
                            togetherPage--;
                        }
                    }

                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Opens the URL in the web view screen; an empty URL starts nothing, though the intent is
     * built first.
     */
    private void openUrl(String url) {
        Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
        if (!StringUtils.isEmpty(url)) {
            intent.putExtra("url", url);
            startActivity(intent);
        }

    }

    /**
     * Treats a search IME action or an Enter key event as a tap on the search bar. For key events
     * only the down press clicks, so one key press opens search once, yet both the down and up
     * events are reported as handled; any other action returns false so the editor keeps its
     * default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                // performClick routes through onClick's search case, so keyboard search and a tap
                // open the same screen with the same extra.
                searchLinear.performClick();
            }
            handled = true;
        }
        return handled;

    }

    /**
     * Waits 2000 ms on a Handler bound to the calling thread, then either reloads both feeds or
     * shows a no-network toast, and in both cases ends the pull animation. finishRefresh runs
     * right after the requests are sent, not when their replies arrive, and a reload resets every
     * section's page counter through bindTodayData.
     */
    @Override
    public void onRefresh(PullDownScrollView view) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
                    getBaseActivity().showToastById(R.string.request_check_net);
                } else {
                    loadData();
                }
                refreshView.finishRefresh("");
            }
        }, 2000);
    }
}
