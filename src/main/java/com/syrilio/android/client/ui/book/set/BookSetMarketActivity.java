/*
 * Shows a paged list of book sets under a banner, with a share button and three filter tabs:
 * recommend, category and age. Setup starts four independent requests. They fetch the banner and
 * share link, the category options, the age options and the first recommended page, and the option
 * lists are kept for the filter popups. Tab 0 pages through a recommend endpoint in
 * loadRecommendBooks, while tabs 1 and 2 page through a search endpoint in loadBooks with the
 * chosen ids. Both loaders share bookSetList, currentPage, totalPages and requestSeq, and they
 * report to the handler with message 1003 or 1004.
 */
package com.syrilio.android.client.ui.book.set;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.book.RecommendSetAdapter;
import com.syrilio.android.client.model.BannerItem;
import com.syrilio.android.client.model.BookSet;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.model.GamBanner;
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
import com.syrilio.android.client.view.LoadMoreListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 掌灯书单 广场
 * 所有书单 筛选
 */
public class BookSetMarketActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, SortPopupWindow.OnSortSelectListener,
        LoadMoreListView.OnLoadMoreListener {

    private ImageView titleBack; // 标题栏返回按钮
    private TextView titleName; // 标题栏标题
    private ImageView titleShare; // 标题栏分享按钮

    private ImageView topBanner; // 掌灯书单banner

    private LinearLayout recommendLayout; // 导航栏布局 推荐
    private TextView recommendText;
    private LinearLayout categoryLayout; // 导航栏布局 分类
    private TextView categoryText;
    private CheckBox categoryCheck;
    private LinearLayout ageLayout; // 导航栏布局 年龄
    private TextView ageText;
    private CheckBox ageCheck;

    private View topLine; // popup anchor view
    private View topLineRecommend; // recommend title bottom line
    private View topLineCategory; // category title bottom line
    private View topLineAge; // age title bottom line

    private ArrayList<BookSet> bookSetList; // 所有书单列表
    private RecommendSetAdapter listAdapter; // 书单列表适配器

    /**
     * Read by loadMore, the retry views and onSortSelected to choose the loader, and by
     * onSortSelected to choose which selection to store; onClick sets it before a popup opens so
     * the later selection callback writes the right field.
     */
    private int filterType; // 筛选类别 推荐0 分类1 年龄2
    private ArrayList<Category> categoryList; // 分类数据列表
    private ArrayList<Category> ageList; // 年龄列表
    /**
     * Stays null until a category popup reports a choice; null and id 0 both leave the categoryId
     * parameter out of the search request.
     */
    private Category selectedCategory; // 已经选定的分类
    /**
     * Same rule as the category: null or id 0 sends no fitAgeId parameter.
     */
    private Category selectedAge; // 已经选定的年龄

    /**
     * Null until the banner request returns statusCode 0; the share button and banner click both
     * check it before use.
     */
    private GamBanner bookSetData; // 广场banner和分享url

    /**
     * Raised before each load-more request and lowered again when that page fails, so the next
     * load-more asks for the same page again.
     */
    private int currentPage = 1; // 当前页数
    /**
     * Replaced by the server's "pages" value after each successful page; a value of 0 turns the
     * end-of-list check in the loaders off.
     */
    private int totalPages = 1; // 总页数
    /**
     * Raised only by page-1 requests and captured as seq by each request; a reply whose seq
     * differs is dropped. Example: recommend page 1 is sent with seq 1, the user picks a category
     * and page 1 goes out with seq 2, then the late recommend reply sees 1 != 2 and returns
     * without touching the list.
     */
    private int requestSeq; // 当前列表请求序号


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews goes on to call initData, which starts every request, so this one call is the
        // whole setup.
        initViews();
    }

    @Override
    protected void initViews() {
        // The layout must be set before any findViewById lookup below, or every lookup returns
        // null.
        setContentView(R.layout.activity_book_set_list);

        titleBack = (ImageView) findViewById(R.id.title_back);
        titleName = (TextView) findViewById(R.id.title_name);
        titleShare = (ImageView) findViewById(R.id.title_share);
        topBanner = (ImageView) findViewById(R.id.top_banner);

        recommendLayout = (LinearLayout) findViewById(R.id.linear_recommend);
        recommendText = (TextView) findViewById(R.id.linear_recommend_text);
        categoryLayout = (LinearLayout) findViewById(R.id.linear_category);
        categoryText = (TextView) findViewById(R.id.linear_category_text);
        categoryCheck = (CheckBox) findViewById(R.id.linear_category_check);
        ageLayout = (LinearLayout) findViewById(R.id.linear_age);
        ageText = (TextView) findViewById(R.id.linear_age_text);
        ageCheck = (CheckBox) findViewById(R.id.linear_age_check);

        topLine = findViewById(R.id.top_line);
        topLineRecommend = findViewById(R.id.top_line_recommend);
        topLineCategory = findViewById(R.id.top_line_category);
        topLineAge = findViewById(R.id.top_line_age);

        // The list, empty, error and loading views are not declared in this class; they are bound
        // here from this layout before any loader uses them.
        loadMoreListView = (LoadMoreListView) findViewById(R.id.listView);
        emptyView = findViewById(R.id.common_network);
        errorView = findViewById(R.id.common_error);
        loadingView = findViewById(R.id.common_message);

        // Runs only after every view is bound, because it attaches listeners to them and starts
        // the first load.
        initData();
    }

    @Override
    protected void initData() {
        titleName.setText("掌灯书单");
        titleBack.setOnClickListener(this);
        titleShare.setOnClickListener(this);
        titleShare.setImageResource(R.drawable.good_sort_share);
        titleShare.setVisibility(View.VISIBLE);

        topBanner.setOnClickListener(this);

        // The error and empty views act as retry buttons; onClick reloads page 1 from them.
        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);

        recommendLayout.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);
        ageLayout.setOnClickListener(this);

        // 初始状态隐藏
        topBanner.setVisibility(View.GONE);
        // These check boxes are only checked and unchecked from code, to show whether a filter
        // popup is open.
        categoryCheck.setEnabled(false);
        ageCheck.setEnabled(false);

        // The adapter keeps this same list instance; the loaders clear and append to it in place
        // and then notify, so the field must never be given a new list.
        bookSetList = new ArrayList<>();
        listAdapter = new RecommendSetAdapter(this, bookSetList);
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setAdapter(listAdapter);
        loadMoreListView.setOnItemClickListener(this);

        // These three lookups and the first page run at the same time and may finish in any order;
        // each only fills a field that is read later.
        initBanner();
        initCategory();
        initAge();

        // filterType starts at 0, so the first list shown comes from the recommend loader.
        loadRecommendBooks(currentPage);
    }

    /**
     * Fetches the banner image and the share link; a failed request is only logged, so the banner
     * stays hidden and sharing reports that no link was found.
     */
    private void initBanner(){
        OkHttpClientManager.getBuilder()
                .url("http://api.bookset.example/today/social-list")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        LogUtils.logError(tag, "onError initBanner", e.toString());
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtils.logError(tag, "messageInfo", response);
                        int statusCode = -1;
                        // A body that cannot be parsed becomes an empty object, so statusCode
                        // falls back to -1 and the default branch leaves everything as it was.
                        JSONObject pullObject = JsonUtils.parseJSONObject(response, new JSONObject());
                        statusCode = JsonUtils.getInt(pullObject, "statusCode", -1);
                        switch (statusCode) {
                            case 0: // 根据返回的code信息去进行相应的操作
                                JSONObject dataObject = JsonUtils.getJSONObject(pullObject, "data", new JSONObject());
                                bookSetData = JsonParser2.parseReadPartyHome(dataObject);
                                // Only the first banner is shown; an empty banner list leaves the
                                // image GONE as set in initData.
                                if (bookSetData.getBookListBanners().size() > 0) {
                                    topBanner.setVisibility(View.VISIBLE);
                                    ImageLoader.getInstance().displayImage(bookSetData.getBookListBanners().get(0).getImageUrl(), topBanner);
                                }
                                break;
                            default: // 未知的错误类型
                                break;

                        }
                    }
                });
    }

    /**
     * Loads the category options for the category popup; on failure categoryList keeps its old
     * value and only a network toast is shown.
     */
    private void initCategory() {
        OkHttpClientManager.getBuilder()
                .url("http://api.bookset.example/book-list/manager/category")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        showToast(getString(R.string.request_check_net));
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtils.logError(tag, "Type onResponse", response);
                        // Reads the "data" array straight from the raw body, with an empty array
                        // as the fallback when it is missing.
                        JSONArray pullArray = JsonUtils.getJSONArray(response, "data", new JSONArray());
                        categoryList = JsonParser2.parseCategoryList(pullArray);
                        // Puts an "all categories" entry with id 0 at the front; loadBooks treats
                        // id 0 as no filter, so picking it drops the categoryId parameter.
                        Category category = new Category();
                        category.setName("全部分类");
                        category.setCategoryId(0);
                        categoryList.add(0, category);
                    }
                });
    }

    /**
     * Loads the age options for the age popup in the same way as initCategory, but parses them
     * with the name-list parser.
     */
    private void initAge() {
        OkHttpClientManager.getBuilder()
                .url("http://api.bookset.example/book-list/manager/fit-age")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        showToast(getString(R.string.request_check_net));
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtils.logError(tag, "Age onResponse", response);
                        JSONArray pullArray = JsonUtils.getJSONArray(response, "data", new JSONArray());
                        ageList = JsonParser2.parseCategoryNameList(pullArray);
                        // Puts an "all ages" entry with id 0 at the front, so picking it sends no
                        // fitAgeId parameter.
                        Category category = new Category();
                        category.setCategoryId(0);
                        category.setName("全部年龄");
                        ageList.add(0, category);
                    }
                });
    }

    /**
     * 加载所有书单数据，参数page为当前页数
     * 根据参数判断是否为首次加载，如果是，设置加载状态，否则弹Toast提示网络错误
     * 通过page与totalPage进行判断，如果超出范围，直接返回，不进行网络请求
     * 如果网络不可用，同样进行处理，停止列表滚动，隐藏底部加载界面
     *
     * @param page 当前页数
     */
    private void loadBooks(final int page) {
        // Stops before any request once the asked page passes the known count: with totalPages 3,
        // a load-more for page 4 only marks the list as finished. When totalPages is 0 the check
        // is skipped.
        if (page > totalPages && totalPages != 0) {
            loadMoreListView.noMoreData();
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            // Offline on page 1 switches to the loading state; offline on a later page shows a
            // toast and undoes the increment from loadMore.
            if (page == 1) {
                setLoadingState(true);
            } else {
                showToast(getString(R.string.request_check_net));
                currentPage--;
            }
            // Releases the list's load-more footer in both offline cases, since no callback will
            // arrive to do it.
            loadMoreListView.loadComplete();
        } else {
            // 判断列表数据是否为空，如果为空，设置加载中状态，显示‘正在加载’的界面
            if (bookSetList == null || bookSetList.size() == 0) {
                // An empty list means a fresh load, so the page count goes back to 1 until the
                // server sends the real value.
                totalPages = 1;
                setListState(false);
                showProgress();
            }
            GetBuilder getBuilder = OkHttpClientManager.getBuilder();
            // 分类不等于0时，请求参数需要添加分类id
            if (selectedCategory != null && selectedCategory.getCategoryId() != 0) {
                getBuilder.addParam("categoryId", String.valueOf(selectedCategory.getCategoryId()));
            }
            // The category and age filters combine: category 5 with age 3 sends categoryId=5 and
            // fitAgeId=3 together.
            if (selectedAge != null && selectedAge.getCategoryId() != 0) {
                getBuilder.addParam("fitAgeId", String.valueOf(selectedAge.getCategoryId()));
            }
            // 设置每页获取10条数据
            getBuilder.addParam("perPage", String.valueOf(10));
            // 设置page参数
            getBuilder.addParam("page", String.valueOf(page));
            // A page-1 request starts a new sequence and a later page joins the current one.
            // Example: with requestSeq 2, page 1 gets seq 3 and requestSeq becomes 3, while page 2
            // would get seq 3 and leave requestSeq at 3.
            final int seq = page == 1 ? ++requestSeq : requestSeq;
            getBuilder
                    .url("http://api.bookset.example/book-list/manager/search")
                    .build()
                    .execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    // Unlike onResponse, this path does not compare seq; it posts 1004, which
                    // shows the error state for page 1 or rolls currentPage back for a later page.
                    dismissProgress();
                    e.printStackTrace();
                    loadMoreListView.loadComplete();
                    LogUtils.logError(tag, "onError", e.toString());
                    handler.sendEmptyMessage(1004);
                }

                @Override
                public void onResponse(String response) {
                    // Drops replies from a list the user has since replaced, so an old tab's page
                    // cannot mix into the current one.
                    if (seq != requestSeq) {
                        return;
                    }
                    LogUtils.logError(tag, "onSuccess", response);
                    loadMoreListView.loadComplete();
                    dismissProgress();
                    int statusCode;
                    // The old items stay on screen until the new first page arrives and are
                    // cleared only here, and only when the reply is current.
                    if (page == 1) {
                        // 首次加载清空列表书单数据
                        bookSetList.clear();
                        // Notifies right after the clear so the adapter's row count matches the
                        // emptied list.
                        listAdapter.notifyDataSetChanged();
                    }
                    JSONObject pullObject = JsonUtils.parseJSONObject(response, new JSONObject());
                    statusCode = JsonUtils.getInt(pullObject, "statusCode", -1);
                    switch (statusCode) {
                        case 0: // 根据返回的code信息去进行相应的操作
                            JSONObject dataObject = JsonUtils.getJSONObject(pullObject, "data", new JSONObject());
                            // A missing "pages" value gives 0, which turns off the end check at
                            // the top of this method.
                            totalPages = JsonUtils.getInt(dataObject, "pages", 0);
                            JsonUtils.getInt(dataObject, "total", 0);
                            JSONArray resultArray = JsonUtils.getJSONArray(dataObject, "source", new JSONArray());
                            ArrayList<BookSet> bookSets = JsonParser2.parseBookLists(resultArray);
                            // New items are appended, so page 2 follows page 1 in order; the
                            // handler then refreshes the adapter.
                            bookSetList.addAll(bookSets);
                            LogUtils.logError(tag, "mList", bookSetList.toString());
                            handler.sendEmptyMessage(1003);
                            break;
                        case 1: // 请求超时，返回到登陆界面
                            // Status 1 opens the login screen and shows an expired-request toast;
                            // no handler message is sent, so currentPage stays as it was.
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default: // 未知的错误类型
                            // Shows the server's "msg" text, or an empty string if it is absent,
                            // and then posts 1004.
                            String msg = JsonUtils.getString(pullObject, "msg", "");
                            showToast(msg);
                            handler.sendEmptyMessage(1004);
                            break;
                    }
                }
            });
        }
    }

    /**
     * 加载推荐书单
     *
     * @param page 当前页数
     */
    private void loadRecommendBooks(final int page) {
        // Follows the same paging, offline, sequence and status rules as loadBooks, but calls the
        // recommend endpoint and sends no category or age filters.
        if (page > totalPages && totalPages != 0) {
            loadMoreListView.noMoreData();
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            if (page == 1) {
                setLoadingState(true);
            } else {
                showToast(getString(R.string.request_check_net));
                currentPage--;
            }
            loadMoreListView.loadComplete();
        } else {
            // 判断列表数据是否为空，如果为空，设置加载中状态，显示‘正在加载’的界面
            if (bookSetList == null || bookSetList.size() == 0) {
                totalPages = 1;
                setListState(false);
                showProgress();
            }
            GetBuilder getBuilder = OkHttpClientManager.getBuilder();
            getBuilder.addParam("perPage", String.valueOf(10));
            getBuilder.addParam("page", String.valueOf(page));
            // A fixed type value is sent with every recommend request.
            getBuilder.addParam("type", String.valueOf(7));
            // Shares requestSeq with loadBooks, so changing tabs in either direction drops any
            // late first page from the other loader.
            final int seq = page == 1 ? ++requestSeq : requestSeq;
            getBuilder
                    .url("http://api.bookset.example/today/view/more")
                    .build()
                    .execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                    loadMoreListView.loadComplete();
                    LogUtils.logError(tag, "onError", e.toString());
                    handler.sendEmptyMessage(1004);
                }

                @Override
                public void onResponse(String response) {
                    if (seq != requestSeq) {
                        return;
                    }
                    LogUtils.logError(tag, "onSuccess", response);
                    loadMoreListView.loadComplete();
                    dismissProgress();
                    int statusCode;
                    if (page == 1) {
                        // 首次加载清空列表书单数据
                        bookSetList.clear();
                        listAdapter.notifyDataSetChanged();
                    }
                    JSONObject pullObject = JsonUtils.parseJSONObject(response, new JSONObject());
                    statusCode = JsonUtils.getInt(pullObject, "statusCode", -1);
                    switch (statusCode) {
                        case 0: // 根据返回的code信息去进行相应的操作
                            JSONObject dataObject = JsonUtils.getJSONObject(pullObject, "data", new JSONObject());
                            totalPages = JsonUtils.getInt(dataObject, "pages", 0);
                            JsonUtils.getInt(dataObject, "total", 0);
                            JSONArray resultArray = JsonUtils.getJSONArray(dataObject, "source", new JSONArray());
                            ArrayList<BookSet> bookSets = JsonParser2.parseBookLists(resultArray);
                            bookSetList.addAll(bookSets);
                            LogUtils.logError(tag, "mList", bookSetList.toString());
                            handler.sendEmptyMessage(1003);
                            break;
                        case 1: // 请求超时，返回到登陆界面
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default: // 未知的错误类型
                            String msg = JsonUtils.getString(pullObject, "msg", "");
                            showToast(msg);
                            handler.sendEmptyMessage(1004);
                            break;
                    }
                }
            });
        }
    }

    /**
     * 分享书单
     */
    private void shareBookSet(){
        // Sharing needs the link from the banner request; until that request succeeds, or if the
        // link is empty, only a toast is shown.
        if (bookSetData != null && !StringUtils.isEmpty(bookSetData.getBookListLink())){
            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra("share_title", "【掌灯书单】书单来了！史上最全的书单都在这里！");
            intent.putExtra("share_content", "来掌灯人，读书单，开书单，万种亲子阅读书单任您选！");
            intent.putExtra("share_url", bookSetData.getBookListLink());
            intent.putExtra("share_image", "http://img1.bookset.example/shop/editor/42fe0eeb-8aa8-46df-82c7-cb269b535d76.jpg");
            intent.putExtra("share_from", 3);
            startActivity(intent);
        }else {
            showToast("分享链接获取失败");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_share:
                shareBookSet();
                break;
            // The error view retries from scratch: the list is cleared, paging is reset and page 1
            // is loaded through the current tab's loader.
            case R.id.common_error:
                // Clearing first makes the loader see an empty list, so it shows the progress view
                // and resets totalPages.
                if (!ListUtils.isEmpty(bookSetList)) {
                    bookSetList.clear();
                }
                currentPage = 1;
                totalPages = 1;
                if (filterType == 0) {
                    loadRecommendBooks(currentPage);
                } else {
                    loadBooks(currentPage);
                }
                break;
            case R.id.common_network:
                // The empty view retries only when the network is back; otherwise it repeats the
                // network toast.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    if (!ListUtils.isEmpty(bookSetList)) {
                        bookSetList.clear();
                    }
                    currentPage = 1;
                    totalPages = 1;
                    if (filterType == 0) {
                        loadRecommendBooks(currentPage);
                    } else {
                        loadBooks(currentPage);
                    }
                } else {
                    showToast(getString(R.string.request_check_net));
                }
                break;
            case R.id.linear_recommend:
                // Switching to recommend resets paging but keeps the stored category and age
                // choices, which apply again when a filter tab is used.
                updateFilterTab(0);
                filterType = 0;
                currentPage = 1;
                totalPages = 1;
                loadRecommendBooks(currentPage);
                break;
            case R.id.linear_category:
                updateFilterTab(1);
                filterType = 1;
                // The popup gets the current option list and the current choice; filterType was
                // set just before, so the selection callback stores the choice in the right field.
                SortPopupWindow categoryPopup = new SortPopupWindow(this, categoryList, selectedCategory);
                // The popup opens below the shared anchor line, under the tab row.
                categoryPopup.showAsDropDown(topLine);
                categoryPopup.setOnSortSelectListener(this);
                // The check box shows that the popup is open and is unchecked again in the dismiss
                // listener.
                categoryCheck.setChecked(true);
                categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        categoryCheck.setChecked(false);
                    }
                });
                break;
            case R.id.linear_age:
                updateFilterTab(2);
                filterType = 2;
                // Works the same way as the category popup, but uses the age list and the age
                // choice.
                SortPopupWindow agePopup = new SortPopupWindow(this, ageList, selectedAge);
                agePopup.showAsDropDown(topLine);
                agePopup.setOnSortSelectListener(this);
                ageCheck.setChecked(true);
                agePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        ageCheck.setChecked(false);
                    }
                });
                break;
            case R.id.top_banner:
                // Opens the link of the first banner, the one shown, in the web view; nothing
                // happens before the banner data arrives.
                if (bookSetData != null && bookSetData.getBookListBanners().size() > 0){
                    BannerItem item = bookSetData.getBookListBanners().get(0);
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("url", item.getLinkUrl());
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions past the end of the list are ignored, so only real book-set rows open their
        // detail page.
        if (position < bookSetList.size() && !ListUtils.isEmpty(bookSetList)) {
            BookSet bookSet = bookSetList.get(position);
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", bookSet.getDetailUrl());
            startActivity(intent);
        }
    }

    /**
     * 加载更多
     */
    @Override
    public void loadMore() {
        // Moves to the next page and calls the current tab's loader; if that page fails, the
        // offline branch or handler message 1004 moves currentPage back.
        if (filterType == 0){
            currentPage++;
            loadRecommendBooks(currentPage);
        }else {
            currentPage++;
            loadBooks(currentPage);
        }
    }

    /**
     * 分类或年龄筛选
     *
     * @param category 选中的分类或年龄
     */
    @Override
    public void onSortSelected(Category category) {
        // Stores the choice for the tab whose popup was opened and shows its name on that tab,
        // then reloads page 1 through the search loader with both stored filters.
        if (filterType == 1) {
            selectedCategory = category;
            categoryText.setText(category.getName());
        } else if (filterType == 2) {
            selectedAge = category;
            ageText.setText(category.getName());
        }
        // The list is not cleared here, so the old items stay visible until the first page of the
        // new filter replaces them.
        currentPage = 1;
        loadBooks(currentPage);
    }

    /**
     * Resets all three tabs to the plain color and hides every underline, then marks the given
     * index in orange with its underline; any other index leaves all three plain.
     */
    private void updateFilterTab(int index) {
        recommendText.setHintTextColor(getResources().getColor(R.color.common_text44));
        categoryText.setHintTextColor(getResources().getColor(R.color.common_text44));
        ageText.setHintTextColor(getResources().getColor(R.color.common_text44));

        recommendText.setTextColor(getResources().getColor(R.color.common_text44));
        categoryText.setTextColor(getResources().getColor(R.color.common_text44));
        ageText.setTextColor(getResources().getColor(R.color.common_text44));

        topLineRecommend.setVisibility(View.INVISIBLE);
        topLineCategory.setVisibility(View.INVISIBLE);
        topLineAge.setVisibility(View.INVISIBLE);

        switch (index) {
            case 0: // recommend
                recommendText.setTextColor(getResources().getColor(R.color.common_orange));
                recommendText.setHintTextColor(getResources().getColor(R.color.common_orange));
                topLineRecommend.setVisibility(View.VISIBLE);
                break;
            case 1: // category
                categoryText.setTextColor(getResources().getColor(R.color.common_orange));
                categoryText.setHintTextColor(getResources().getColor(R.color.common_orange));
                topLineCategory.setVisibility(View.VISIBLE);
                break;
            case 2: // age
                ageText.setTextColor(getResources().getColor(R.color.common_orange));
                ageText.setHintTextColor(getResources().getColor(R.color.common_orange));
                topLineAge.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Built as a field with the no-argument Handler constructor, so it binds to the looper of the
     * thread that creates the activity, and messages from the network callbacks are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003: // 加载书单列表成功
                    // An empty result hides the list and shows the loading view in its place;
                    // otherwise the list is shown and the adapter is refreshed with the appended
                    // items.
                    if (bookSetList != null && bookSetList.size() == 0) {
                        loadMoreListView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        loadMoreListView.setVisibility(View.VISIBLE);
                        listAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1004: // 加载书单列表失败
                    // A failed first page switches to the error state, which the error view can
                    // retry; a failed later page only moves currentPage back so the next load-more
                    // asks for it again.
                    if (currentPage == 1) {
                        setErrorState(true);
                    } else {
                        currentPage -= 1;
                    }
                    break;
            }
        }
    };
}
