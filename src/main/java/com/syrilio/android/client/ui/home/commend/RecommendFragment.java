/*
 * Builds the home recommendation screen and fills it from one JSON request. onCreate inflates the
 * layout once, and initViews binds every section, wires the click handlers and starts
 * loadHomeData. A successful response is parsed into homeData, and showHomeData then fills the
 * banner, the button row, the recommendation list, the middle ad, the featured-book block with its
 * grid and the book-set list. A failed, empty or offline load shows errorLayout instead, and
 * tapping it reloads. The click handlers read homeData, so they depend on at least one successful
 * load. Scrolling reports to ScrollVisibilityListener whether the offset has passed the banner and
 * button area.
 */
package com.syrilio.android.client.ui.home.commend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.home.BookRecommendSetAdapter;
import com.syrilio.android.client.adapter.home.HomeBookGridAdapter;
import com.syrilio.android.client.adapter.home.HomeRecommendAdapter;
import com.syrilio.android.client.app.BaseApplication;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.model.BannerItem;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.model.BookRecommend;
import com.syrilio.android.client.model.BookSet;
import com.syrilio.android.client.model.HomeBookRecommend;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.book.BookCategoryLookUpActivity;
import com.syrilio.android.client.ui.book.BookDetailActivity;
import com.syrilio.android.client.ui.book.BookSearchActivity;
import com.syrilio.android.client.ui.book.day21.BookDay21MyActivity;
import com.syrilio.android.client.ui.book.drift.BookDriftMyActivity;
import com.syrilio.android.client.ui.book.read.BookReadMyActivity;
import com.syrilio.android.client.ui.book.set.BookSetMarketActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.ui.home.bookset.BookSetMoreActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.FullyLinearLayoutManager;
import com.syrilio.android.client.view.MyGridView;
import com.syrilio.android.client.view.MyScrollView;
import com.syrilio.android.client.view.MySwipeRefreshLayout;
import com.syrilio.android.client.view.banner.BannerClickListener;
import com.syrilio.android.client.view.banner.BannerView;
import com.syrilio.android.client.view.banner.BannerViewFactory;
import com.syrilio.android.client.view.banner.BannerViewHolder;
import com.syrilio.android.client.zxing.home.HomeCaptureActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own refresh, click, scroll and banner-click listener, so one onClick switch on view
 * ids routes the plain taps.
 */
public class RecommendFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, MyScrollView.ScrollViewListener, BannerClickListener {

    /**
     * Inflated once in onCreate and returned by every onCreateView call, so views bound in
     * initViews stay valid for the fragment's life.
     */
    private View rootView;
    /**
     * Shared by the click handlers, and each navigation overwrites it, so it only holds the most
     * recently built intent.
     */
    private Intent intent;
    /**
     * Last parsed home response, null until a load succeeds. The "more" buttons, the middle ad,
     * the top book and banner clicks all dereference it without a null check.
     */
    private HomeBookRecommend homeData;
    private MySwipeRefreshLayout refreshLayout;
    private MyScrollView scrollView;
    private BannerView bannerTop;
    private LinearLayout buttonLayout;

    private LinearLayout scanLayout;
    private ImageView scanImage;
    private LinearLayout searchLayout;
    private ImageView searchImage;
    private LinearLayout setLayout;
    private ImageView setImage;
    private LinearLayout categoryLayout;
    private ImageView categoryImage;
    private LinearLayout day21Layout;
    private ImageView day21Image;
    private LinearLayout readLayout;
    private ImageView readImage;
    private LinearLayout driftLayout;
    private ImageView driftImage;
    private ListView bookList;

    private LinearLayout middleLayout;
    private ImageView middleImage;
    private TextView middleText;
    private LinearLayout recommendBookLayout;
    private TextView recommendBookTitle;
    private LinearLayout recommendBookMore;

    private LinearLayout recommendBookTop;
    private ImageView bookImage;
    private TextView bookName;
    private TextView bookIntro;

    private MyGridView bookGrid;
    private LinearLayout recommendSetLayout;
    private TextView setTitle;
    private LinearLayout setMore;
    private RecyclerView setRecycler;
    private View errorLayout;

    /**
     * Optional and null until setScrollListener is called. onScrollChanged checks it before each
     * notification.
     */
    private ScrollVisibilityListener scrollListener;

    /**
     * Receives false while the scroll offset is within the banner plus button row, and true once
     * it is past them.
     */
    public interface ScrollVisibilityListener {
        void onVisibilityChanged(boolean isVisible);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent, so the layout's root layout params are ignored and the view is
        // attached only when it is returned from onCreateView.
        rootView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.fragment_recommend, null);
        // Runs before onCreateView, so the first network request is already in flight by the time
        // the view is shown.
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return rootView;
    }

    private void initViews() {
        refreshLayout = (MySwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        scrollView = (MyScrollView) rootView.findViewById(R.id.scroll_view);
        bannerTop = (BannerView) rootView.findViewById(R.id.banner_top);
        buttonLayout = (LinearLayout) rootView.findViewById(R.id.linear_button);
        scanLayout = (LinearLayout) rootView.findViewById(R.id.linear_scan);
        scanImage = (ImageView) rootView.findViewById(R.id.linear_scan_image);
        searchLayout = (LinearLayout) rootView.findViewById(R.id.linear_search);
        searchImage = (ImageView) rootView.findViewById(R.id.linear_search_image);
        setLayout = (LinearLayout) rootView.findViewById(R.id.linear_set);
        setImage = (ImageView) rootView.findViewById(R.id.linear_set_image);
        categoryLayout = (LinearLayout) rootView.findViewById(R.id.linear_category);
        categoryImage = (ImageView) rootView.findViewById(R.id.linear_category_image);
        day21Layout = (LinearLayout) rootView.findViewById(R.id.linear_day21);
        day21Image = (ImageView) rootView.findViewById(R.id.linear_day21_image);
        readLayout = (LinearLayout) rootView.findViewById(R.id.linear_read);
        readImage = (ImageView) rootView.findViewById(R.id.linear_read_image);
        driftLayout = (LinearLayout) rootView.findViewById(R.id.linear_drift);
        driftImage = (ImageView) rootView.findViewById(R.id.linear_drift_image);
        bookList = (ListView) rootView.findViewById(R.id.book_list);
        middleLayout = (LinearLayout) rootView.findViewById(R.id.linear_middle);
        middleImage = (ImageView) rootView.findViewById(R.id.banner_middle_image);
        middleText = (TextView) rootView.findViewById(R.id.banner_middle_text);
        recommendBookLayout = (LinearLayout) rootView.findViewById(R.id.linear_recommend_book);
        // Looked up inside recommendBookLayout rather than rootView because recommendSetLayout
        // reuses the same list_title and list_more ids, and a search from the root would return
        // whichever match comes first.
        recommendBookTitle = (TextView) recommendBookLayout.findViewById(R.id.list_title);
        recommendBookMore = (LinearLayout) recommendBookLayout.findViewById(R.id.list_more);

        recommendBookTop = (LinearLayout) rootView.findViewById(R.id.recommend_book_top);
        bookImage = (ImageView) rootView.findViewById(R.id.book_image);
        bookName = (TextView) rootView.findViewById(R.id.book_name);
        bookIntro = (TextView) rootView.findViewById(R.id.book_intro);

        bookGrid = (MyGridView) rootView.findViewById(R.id.book_grid);
        recommendSetLayout = (LinearLayout) rootView.findViewById(R.id.linear_recommend_set);
        setTitle = (TextView) recommendSetLayout.findViewById(R.id.list_title);
        setMore = (LinearLayout) recommendSetLayout.findViewById(R.id.list_more);
        setRecycler = (RecyclerView) rootView.findViewById(R.id.recommend_set_recycler);
        errorLayout = rootView.findViewById(R.id.error_layout);

        scanLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        setLayout.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);
        day21Layout.setOnClickListener(this);
        readLayout.setOnClickListener(this);
        driftLayout.setOnClickListener(this);
        middleLayout.setOnClickListener(this);

        // Packs the recommendation group's numeric id, as a string, and its title into a SortInfo
        // passed as the "type" extra. RecommendMoreActivity reads the id as the category it
        // requests and the name as its title.
        recommendBookMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookRecommend bookRecommend = homeData.getBookRecommend();
                SortInfo modle = new SortInfo();
                modle.setId(String.valueOf(bookRecommend.getId()));
                modle.setName(bookRecommend.getTitle());
                intent = new Intent(getBaseActivity(), RecommendMoreActivity.class);
                intent.putExtra("type", modle);
                startActivity(intent);
            }
        });
        recommendBookTop.setOnClickListener(this);
        // Same hand-off as the book "more" button, but it uses the book-set recommendation's id
        // and title and opens the book-set list screen.
        setMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SortInfo modle = new SortInfo();
                modle.setId(String.valueOf(homeData.getBookSetRecommend().getId()));
                modle.setName(homeData.getBookSetRecommend().getTitle());
                intent = new Intent(getBaseActivity(), BookSetMoreActivity.class);
                intent.putExtra("type", modle);
                startActivity(intent);
            }
        });
        errorLayout.setOnClickListener(this);

        scrollView.setScrollViewListener(this);
        refreshLayout.setTouchSlop(110);
        // Swipe-to-refresh starts disabled, so a pull gesture does not trigger onRefresh until it
        // is enabled.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(this);
        // Starts the first load as the last step of view setup, after all listeners are attached.
        loadHomeData();
    }

    /**
     * When offline it skips the request and shows the error layout at once. Otherwise it shows a
     * progress dialog and calls the home endpoint asynchronously. Both callbacks end in
     * showHomeData, so every path leaves either content or the error layout visible.
     */
    private void loadHomeData() {
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
            showHomeData(null);
        } else {
            getBaseActivity().showProgress();
            OkHttpClientManager.getBuilder().url("http://api.books.example/today/view").build().enqueue(new StringCallback() {
                @Override
                public void onFailure(Call call, Exception e) {
                    getBaseActivity().dismissProgress();
                    e.getStackTrace();
                    // Passes null even if an earlier load succeeded, so a failed reload replaces
                    // previously shown content with the error layout.
                    showHomeData(null);
                    LogUtils.logError(tag, "onError", e.toString());
                    ToastUtils.showToast(BaseApplication.getAppContext(), BaseApplication.getAppContext().getString(R.string.request_fail));
                }

                @Override
                public void onSuccess(String responese) {
                    LogUtils.logError(tag, "homeInfo", responese);
                    JSONObject jsonObject = JsonUtils.parseJSONObject(responese, new JSONObject());
                    // A body that is not JSON or has no statusCode reads as -1 and goes to the
                    // default branch.
                    int code = JsonUtils.getInt(jsonObject, "statusCode", -1);
                    switch (code) {
                        case 0:
                            JSONObject mapObj = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                            if (mapObj != null) {
                                homeData = JsonParser2.parseHomePage2(mapObj);
                                showHomeData(homeData);
                            } else {
                                // Redisplays the previous homeData. On a first load that is null,
                                // which shows the error layout.
                                showHomeData(homeData);
                            }
                            break;
                        default:
                            // A non-zero status shows the server's msg text and falls back to
                            // whatever was last loaded, as in the empty-data case.
                            String msg = JsonUtils.getString(jsonObject, "msg", "");
                            getBaseActivity().showToast(msg);
                            showHomeData(homeData);
                            break;
                    }
                    // The progress dialog is dismissed only after the views have been updated, so
                    // it covers the rebuild.
                    getBaseActivity().dismissProgress();
                }
            });
        }
    }

    /**
     * The parameter shadows the homeData field; callers pass either the field or null. Null hides
     * the content sections and shows the retry view. Non-null shows the banner and buttons
     * unconditionally, and shows each other section only when its data is present.
     */
    private void showHomeData(HomeBookRecommend homeData) {
        if (homeData == null) {
            LogUtils.logError(tag, "setAllView", "null");
            bannerTop.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            bookGrid.setVisibility(View.GONE);
            middleLayout.setVisibility(View.GONE);
            recommendBookLayout.setVisibility(View.GONE);
            recommendSetLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            errorLayout.setVisibility(View.GONE);
            bannerTop.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);
            // Only configures the banner when the list has entries. An empty banner list leaves
            // the banner visible with its previous data.
            setupBanner(homeData.getBannerList()); // banner

            // The local bookList shadows the ListView field of the same name, so the field must be
            // written as this.bookList below.
            ArrayList<BookRecommend> bookList = homeData.getBookRecommendList(); // 书籍列表
            HomeRecommendAdapter homeRecommendAdapter = new HomeRecommendAdapter(getBaseActivity(), bookList);
            this.bookList.setAdapter(homeRecommendAdapter);
            this.bookList.setVisibility(View.VISIBLE);

            // 广告
            ArrayList<BannerItem> adList = homeData.getBannerCenter();
            // Only the first ad entry is shown. The linear_middle click handler also reads index
            // 0, so both must stay in step.
            if (adList != null && adList.size() > 0) {
                BannerItem bannerItem = adList.get(0);
                middleLayout.setVisibility(View.VISIBLE);
                middleText.setText(bannerItem.getTitle());
                ImageLoader.getInstance().displayImage(bannerItem.getImageUrl(), middleImage);
            } else {
                middleLayout.setVisibility(View.GONE);
            }

            // 推荐图书
            ArrayList<Book> books = homeData.getBookRecommend().getList();
            if (books.size() > 0) {
                recommendBookLayout.setVisibility(View.VISIBLE);
                bookGrid.setVisibility(View.VISIBLE);
                recommendBookTitle.setText(homeData.getBookRecommend().getTitle());
            }
            // The first book always fills the featured block, and the grid gets the remaining
            // books only when there are at least four. For example, 5 books give books[0] on top
            // and 4 grid cells for books[1..4]. With 1 to 3 books, no grid adapter is set here.
            if (books.size() > 0) {
                Book book = books.get(0);
                bookName.setText(book.getName());
                bookIntro.setText(book.getIntro());
                ImageLoader.getInstance().displayImage(book.getCoverUrl(), bookImage);

                if (books.size() >= 4) {
                    final ArrayList<Book> gridBooks = new ArrayList<>();
                    // Copies every book except index 0. The grid click handler indexes this list,
                    // not books.
                    for (int i = 0; i < books.size(); i++) {
                        if (i != 0) {
                            gridBooks.add(books.get(i));
                        }
                    }
                    HomeBookGridAdapter homeBookGridAdapter = new HomeBookGridAdapter(getBaseActivity(), gridBooks);
                    bookGrid.setAdapter(homeBookGridAdapter);
                    bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(getBaseActivity(), BookDetailActivity.class);
                            // position indexes gridBooks, which is offset by one from books.
                            intent.putExtra("id", gridBooks.get(position).getId());
                            getBaseActivity().startActivity(intent);
                        }
                    });
                }
            }

            // 推荐书单
            ArrayList<BookSet> recommendList = homeData.getBookSetRecommend().getList();
            if (recommendList.size() > 0) {
                recommendSetLayout.setVisibility(View.VISIBLE);
                setTitle.setText(homeData.getBookSetRecommend().getTitle());
            }
            // A new adapter and layout manager are attached on every display, even when
            // recommendList is empty.
            BookRecommendSetAdapter recommendAdapter = new BookRecommendSetAdapter(getBaseActivity(), recommendList);
            FullyLinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(getBaseActivity());
            linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
            setRecycler.setLayoutManager(linearLayoutManager);
            setRecycler.setAdapter(recommendAdapter);
        }
    }

    /**
     * Maps each BannerItem to its image URL in the same order, so a page index reported to
     * onBannerItemClick is also an index into homeData.getBannerList().
     */
    private void setupBanner(ArrayList<BannerItem> bannerList) {
        if (!ListUtils.isEmpty(bannerList)) {
            List<Object> list = new ArrayList<>();
            for (BannerItem item : bannerList) {
                list.add(item.getImageUrl());
            }
            // The factory supplies one fresh BannerViewHolder each time the banner asks for a page
            // holder.
            bannerTop.setData(new BannerViewFactory() {
                @Override
                public Object createHolder() {
                    return createViewHolder();
                }

                public BannerViewHolder createViewHolder() {
                    return new BannerViewHolder();
                }
            }, list);
            // The first drawable is the unselected dot and the second is the selected one.
            bannerTop.setIndicatorRes(new int[]{R.drawable.common_banner_point_unselect, R.drawable.common_banner_point_select});
            bannerTop.setBannerClickListener(this);
            bannerTop.setIndicatorAlign(BannerView.IndicatorAlign.ALIGN_PARENT_RIGHT);
            bannerTop.setDelay(5000L);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_scan:
                intent = new Intent(getBaseActivity(), HomeCaptureActivity.class);
                startActivity(intent);
                break;
            case R.id.linear_search:
                intent = new Intent(getBaseActivity(), BookSearchActivity.class);
                intent.putExtra("from", 101);
                startActivity(intent);
                break;
            case R.id.linear_set:
                intent = new Intent(getBaseActivity(), BookSetMarketActivity.class);
                startActivity(intent);
                break;
            case R.id.linear_category:
                intent = new Intent(getBaseActivity(), BookCategoryLookUpActivity.class);
                startActivity(intent);
                break;
            // Each of the three personal sections opens LoginActivity instead when there is no
            // logged-in session. No target is passed along, so after logging in the user has to
            // tap again.
            case R.id.linear_day21:
                if (!UserSession.isLoggedIn(getBaseActivity())) {
                    intent = new Intent(getBaseActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getBaseActivity(), BookDay21MyActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.linear_read:
                if (!UserSession.isLoggedIn(getBaseActivity())) {
                    intent = new Intent(getBaseActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getBaseActivity(), BookReadMyActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.linear_drift:
                if (!UserSession.isLoggedIn(getBaseActivity())) {
                    intent = new Intent(getBaseActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getBaseActivity(), BookDriftMyActivity.class);
                    startActivity(intent);
                }
                break;
            // Routes on the first centre ad's type: type 1 with a URL opens a web view, and type 0
            // with a book id opens book details. Any other combination does nothing. The book id
            // is parsed with Integer.parseInt, which throws on non-numeric text.
            case R.id.linear_middle:
                BannerItem item = homeData.getBannerCenter().get(0);
                if (item.getType() == 1 && !StringUtils.isEmpty(item.getUrl())) {
                    intent = new Intent(getBaseActivity(), WebViewActivity.class);
                    intent.putExtra("url", item.getUrl());
                    getBaseActivity().startActivity(intent);
                } else if (item.getType() == 0 && !StringUtils.isEmpty(item.getBookId())) {
                    intent = new Intent(getBaseActivity(), BookDetailActivity.class);
                    intent.putExtra("id", Integer.parseInt(item.getBookId()));
                    getBaseActivity().startActivity(intent);
                }
                break;
            // Uses index 0 of the recommended books, which is the same book showHomeData placed in
            // the featured block.
            case R.id.recommend_book_top:
                Book book = homeData.getBookRecommend().getList().get(0);
                Intent intent = new Intent(getBaseActivity(), BookDetailActivity.class);
                intent.putExtra("id", book.getId());
                getBaseActivity().startActivity(intent);
                break;
            case R.id.error_layout:
                // Hidden before the reload; loadHomeData shows it again if the new attempt fails.
                errorLayout.setVisibility(View.GONE);
                loadHomeData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBannerItemClick(int position) {
        ArrayList<BannerItem> bannerList = homeData.getBannerList();
        if (bannerList != null && position < bannerList.size()) {
            BannerItem item = bannerList.get(position);
            if (item.getType() == 1 && !StringUtils.isEmpty(item.getUrl())) {
                Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
                intent.putExtra("url", item.getUrl());
                getBaseActivity().startActivity(intent);
            } else if (item.getType() == 0 && !StringUtils.isEmpty(item.getBookId())) {
                Intent intent = new Intent(getBaseActivity(), BookDetailActivity.class);
                intent.putExtra("id", Integer.parseInt(item.getBookId()));
                getBaseActivity().startActivity(intent);
            }
        }
    }

    @Override
    public void onScrollChanged(MyScrollView view, int l, int t, int oldl, int oldt) {
        // The threshold is the combined height of the banner and button row. For example, with
        // heights 400 and 200, t = 600 reports false and t = 601 reports true. The listener is
        // called on every scroll change, so it can receive the same value many times in a row.
        if (t <= bannerTop.getHeight() + buttonLayout.getHeight()) {
            if (scrollListener != null) {
                scrollListener.onVisibilityChanged(false);
            }
        } else if (t > bannerTop.getHeight() + buttonLayout.getHeight()) {
            if (scrollListener != null) {
                scrollListener.onVisibilityChanged(true);
            }
        }
    }

    public void setScrollListener(ScrollVisibilityListener listener) {
        this.scrollListener = listener;
    }

    /**
     * Stops the refresh spinner after 2000 ms whether or not the request has finished. The
     * request's own callbacks do not touch the spinner.
     */
    @Override
    public void onRefresh() {
        loadHomeData();
        handler.sendEmptyMessageDelayed(1003, 2000);
    }

    /**
     * Created on the main thread, so its messages run on the UI thread. What 1003 is the only
     * message it acts on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    refreshLayout.setRefreshing(false);
                    break;
            }
        }
    };
}
