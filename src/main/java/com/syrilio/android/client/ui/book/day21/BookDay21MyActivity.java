/*
 * Shows the signed-in user's 21-day reading plans: a header with avatar, name and started/joined
 * counts, and a paged list of plans below it. Each onResume resets the page to 1 and fires two
 * independent requests, one for the counts and share link and one for the first page of plans.
 * List responses are added to the books list and then posted to a Handler as message 1003 (loaded)
 * or 1004 (failed), which switches between the list, empty and error states. The page field is
 * advanced by load-more and rolled back on failure, and the adapter callbacks open detail, sign,
 * edit, ranking or share screens for the chosen plan.
 */
package com.syrilio.android.client.ui.book.day21;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.book.BookDaySignAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.ReadPlan;
import com.syrilio.android.client.model.UserInfo2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.ShareActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.home.gam.GamDay21ListActivity;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.CircleImageView;
import com.syrilio.android.client.view.LoadMoreListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类: BookDay21MyActivity
 * 描述：我发起的/参与的21天计划页面
 */
public class BookDay21MyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, BookDaySignAdapter.BookDaySignListener, LoadMoreListView.OnLoadMoreListener {

    private TextView titleView;//标题
    private ImageView backView;//返回
    private ImageView shareView;//分享按钮
    private CircleImageView headImage;//当前用户头像
    private TextView nameView;//当前用户昵称
    private TextView startedView;//当前用户发起数
    private TextView joinedView;//当前用户参与数
    private LinearLayout myBooksLayout;//我的21天计划
    private ImageView addView;//发起按钮
    private LinearLayout findLayout;//发现按钮

    /**
     * Set by loadStats and read by share() to build the share title; they stay 0 until a stats
     * response with status 0 arrives.
     */
    private int joinNum;//参与数量
    private int leaderNum;//领读数量
    /**
     * Empty until loadStats succeeds, and share() refuses to open the share screen while it is
     * empty.
     */
    private String shareLink;//分享链接

    private BookDaySignAdapter adapter;
    /**
     * The same list instance is handed to the adapter in initData and afterwards only changed in
     * place (clear, addAll), followed by notifyDataSetChanged.
     */
    private ArrayList<ReadPlan> books;
    /**
     * Page most recently requested; onLoadMore increments it before loading, and it is decremented
     * when a later page fails or there is no network.
     */
    private int page = 1;
    /**
     * Total page count from the last list response; it is 0 when the response lacks "pages", and
     * then onLoadMore never treats a page as past the end.
     */
    private int totalPages = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_day21_my);

        // Views must be looked up first because initData attaches listeners and text to them.
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.title_name);
        backView = (ImageView) findViewById(R.id.title_back);
        shareView = (ImageView) findViewById(R.id.title_share);
        headImage = (CircleImageView) findViewById(R.id.user_head);
        nameView = (TextView) findViewById(R.id.user_name);
        startedView = (TextView) findViewById(R.id.user_start);
        joinedView = (TextView) findViewById(R.id.user_join);
        myBooksLayout = (LinearLayout) findViewById(R.id.read_my);
        addView = (ImageView) findViewById(R.id.read_add);
        findLayout = (LinearLayout) findViewById(R.id.read_find);

        loadMoreListView = (LoadMoreListView) findViewById(R.id.book_list);

        errorView = findViewById(R.id.error_error);
        loadingView = findViewById(R.id.error_message);
        emptyView = findViewById(R.id.error_network);

        TextView emptyText = (TextView) findViewById(R.id.common_no_message_tip);
        emptyText.setText(String.valueOf("暂无21天计划"));
    }

    @Override
    protected void initData() {
        titleView.setText(String.valueOf("掌灯21天"));
        backView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        myBooksLayout.setOnClickListener(this);
        addView.setOnClickListener(this);
        findLayout.setOnClickListener(this);

        emptyView.setOnClickListener(this);
        errorView.setOnClickListener(this);
        loadingView.setOnClickListener(this);

        //ListView的头部间隔
        int bottomSize = DisplayUtils.dpToPx(this, 1);
        // The one-pixel header takes list position 0, which is why onItemClick subtracts 1 from
        // the clicked position.
        AbsListView.LayoutParams params1 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, bottomSize);
        ImageView emptyView = new ImageView(this);
        emptyView.setLayoutParams(params1);
        loadMoreListView.addHeaderView(emptyView);

        books = new ArrayList<>();
        adapter = new BookDaySignAdapter(this, books);
        adapter.setListener(this);
        loadMoreListView.setAdapter(adapter);
        loadMoreListView.setOnItemClickListener(this);
        loadMoreListView.setLoadMoreListen(this);

        // The header shows the session user at once, while the counts start at zero until
        // loadStats fills them in after onResume.
        UserInfo2 userInfo = UserSession.getUserInfo(this);
        ImageLoader.getInstance().displayImage(userInfo.getHeadImage(), headImage);//显示用户头像
        nameView.setText(userInfo.getName());//显示用户名称
        startedView.setText("我发起(0)");
        joinedView.setText("我参与(0)");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting to 1 makes the list request replace the current rows instead of appending,
        // because a page-1 success clears books first, so data is refreshed each time the screen
        // comes back into view.
        page = 1;
        loadStats();
        loadBooks(page);
    }

    /**
     * 获取我的计划的统计信息
     */
    private void loadStats() {
        // Only status code 0 updates the counts and link; any other code or a network error leaves
        // the previous values, so the labels can stay at "(0)" and sharing stays blocked.
        OkHttpClientManager.getBuilder().url("http://api.service.example/twentyone/i/data").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                LogUtils.debug(tag, "onError initMessage", e.toString());
            }

            @Override
            public void onResponse(String response) {
                LogUtils.debug(tag, "messageInfo", response);
                // An unparsable body becomes an empty object, which yields status -1 and falls
                // through the switch.
                JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1); //获取状态码
                switch (statusCode) {
                    case 0://statusCode==0请求成功
                        JSONObject data = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                        joinNum = JsonUtils.getInt(data, "joinNum", 0);
                        leaderNum = JsonUtils.getInt(data, "leaderNum", 0);
                        startedView.setText("我发起(" + leaderNum + ")");
                        joinedView.setText("我参与(" + joinNum + ")");
                        shareLink = JsonUtils.getString(data, "link", "");
                        break;
                }
            }
        });
    }

    //handler消息
    private Handler handler = new Handler() {
        // Created with the activity, so it runs on the main thread; the list callbacks post their
        // outcome here instead of switching views themselves.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003://加载数据成功
                    // An empty list after a successful load shows the empty state; otherwise the
                    // list is shown and redrawn.
                    if (books != null && books.size() == 0) {
                        setListState(true);
                    } else {
                        setListState(false);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1004://加载数据失败
                    // A failed first page shows the error view, while a failed later page only
                    // steps the field back, so the next load-more asks for that page again: page 3
                    // fails, page becomes 2, and the next scroll requests 3.
                    if (page == 1) {
                        setErrorState(true);
                    } else {
                        page--;
                    }
                    break;
            }
        }
    };

    /**
     * 获取我的计划列表
     *
     * @param page 页码
     */
    private void loadBooks(final int page) {
        // The parameter page is used for the checks here and this.page is the field; without
        // network, page 1 switches to the no-network state and later pages undo the increment made
        // by onLoadMore.
        if (!NetworkUtils.isNetworkAvailable(this)) {//没有网络连接
            if (page == 1) {
                setLoadingState(true);
            } else {
                this.page--;
                showToast(getString(R.string.request_check_net));
            }
            // Ends the list's loading footer so that another load-more can be triggered.
            loadMoreListView.loadComplete();
        } else {
            // An empty list means nothing is shown yet, so the list is hidden behind a progress
            // dialog and totalPages starts again at 1.
            if (books.size() == 0) {
                totalPages = 1;
                setListState(false);
                showProgress();
            }
            // Requests pages of 10 plans each.
            OkHttpClientManager.getBuilder().addParams("page", String.valueOf(page)).addParams("perPage", String.valueOf(10))
                    .url("http://api.service.example/twentyone/i/list").build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                    loadMoreListView.loadComplete();
                    LogUtils.debug(tag, "onError", e.toString());
                    handler.sendEmptyMessage(1004);
                }

                @Override
                public void onResponse(String response) {
                    dismissProgress();
                    loadMoreListView.loadComplete();
                    LogUtils.debug(tag, "onSuccess", response);
                    JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                    int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1); //获取状态码
                    switch (statusCode) {
                        case 0://statusCode==0请求成功
                            // Clearing only on page 1 lets a reload replace stale rows, while
                            // later pages append.
                            if (page == 1) {
                                books.clear();
                            }
                            JSONObject data = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                            JSONArray bookArray = JsonUtils.getJSONArray(data, "source", new JSONArray());
                            // A missing "pages" gives 0, which onLoadMore treats as no known last
                            // page.
                            totalPages = JsonUtils.getInt(data, "pages", 0);//返回总页数
                            ArrayList<ReadPlan> list = JsonParser2.parsePlans(bookArray);
                            books.addAll(list);

                            handler.sendEmptyMessage(1003);
                            break;
                        // Status 1 opens the login screen and sends no handler message, so the
                        // list views keep their current state.
                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        // Any other status shows the server's msg text and is handled like a
                        // network failure.
                        default:
                            String msg = JsonUtils.getString(jsonObject, "msg", "");
                            showToast(msg);
                            handler.sendEmptyMessage(1004);
                            break;
                    }
                }
            });
        }
    }

    private void share() {
        // shareLink is only filled by a successful stats response.
        if (StringUtils.isEmpty(shareLink)) {
            showToast("分享链接获取失败");
        } else {
            UserInfo2 userInfo = UserSession.getUserInfo(this);
            // Counts come from the last stats response; for example, leaderNum 2 and joinNum 5
            // give a title stating 2 started and 5 joined plans.
            String title = "【掌灯21天】我在掌灯人，发起" + leaderNum + "个计划，加入" + joinNum + "个计划！";
            String desc = "来掌灯人，和我一起发起和参加21天计划，彼此监督，共同分享，一起竞赛，赢奖品";
            Intent intent1 = new Intent(this, ShareActivity.class);
            intent1.putExtra("share_title", title);
            intent1.putExtra("share_content", desc);
            intent1.putExtra("share_url", shareLink);
            intent1.putExtra("share_image", userInfo.getHeadImage());
            // onShareClick sends the same share_from value.
            intent1.putExtra("share_from", 3);
            startActivity(intent1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retries the current page after leaving the error state.
            case R.id.error_error:
                setErrorState(false);
                loadBooks(page);
                break;
            case R.id.error_network:
                // Leaves the no-network state only when a connection is available again.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    setLoadingState(false);
                    loadBooks(page);
                } else {
                    showToast(getString(R.string.request_check_net));
                }
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.title_save:
                openActivity(BookDay21Activity.class);
                break;
            case R.id.title_share:
                share();
                break;
            case R.id.read_my:
                // Clears and redraws at once so that the empty list sends loadBooks down its
                // first-load path (progress dialog, totalPages reset).
                books.clear();
                adapter.notifyDataSetChanged();
                this.page = 1;
                loadBooks(page);
                break;
            case R.id.read_find:
                openActivity(GamDay21ListActivity.class);
                break;
            case R.id.read_add:
                // Opens the create screen with no plan extra, unlike onEditClick.
                openActivity(BookDay21Activity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the one-pixel header, so list row n maps to books index n-1, and only
        // plans with a non-empty URL open a web page.
        if (position <= books.size() && position != 0) {
            ReadPlan plan = books.get(position - 1);
            Intent intent1 = new Intent(this, WebViewActivity.class);
            if (!StringUtils.isEmpty(plan.getUrl())) {
                intent1.putExtra("url", plan.getUrl());
                startActivity(intent1);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Incremented before the check; with totalPages 3 and page 3, the next call makes page 4,
        // shows the last-page toast and ends the footer without a request.
        this.page++;
        if (page > totalPages && totalPages != 0) {
            showToast(getString(R.string.request_last));
            loadMoreListView.loadComplete();
        } else {
            loadBooks(page);
        }
    }

    @Override
    public void onBookClick(int position) {
        // Adapter callbacks pass the index in books directly, with no header offset; the plan goes
        // to the detail screen under the extra "book".
        if (position <= books.size() && position > -1) {
            ReadPlan plan = books.get(position);
            Intent intent = new Intent(this, BookRecommendActivity.class);
            intent.putExtra("book", plan);
            startActivity(intent);
        }
    }

    @Override
    public void onSignClick(int position) {
        if (position <= books.size() && position > -1) {
            ReadPlan plan = books.get(position);
            // Signed or finished plans open their web page, and only when it has a URL; others go
            // to the sign screen with the plan under "data".
            if (plan.isSigned() || plan.isFinished()) {
                Intent intent1 = new Intent(this, WebViewActivity.class);
                if (!StringUtils.isEmpty(plan.getUrl())) {
                    intent1.putExtra("url", plan.getUrl());
                    startActivity(intent1);
                }
            } else {//跳转到签到页面
                Intent intent = new Intent(this, BookDay21SignActivity.class);
                intent.putExtra("data", plan);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onEditClick(int position) {
        if (position <= books.size() && position > -1) {
            // Passes the chosen plan under "book" to the same screen the add button opens.
            ReadPlan plan = books.get(position);
            Intent intent = new Intent(this, BookDay21Activity.class);
            intent.putExtra("book", plan);
            startActivity(intent);
        }
    }

    @Override
    public void onRankClick(int position) {
        // Requires an index inside books before reading its ranking URL, and opens nothing when
        // that URL is empty.
        if (position <= books.size() && position > -1 && position < books.size()) {
            ReadPlan plan = books.get(position);
            Intent intent1 = new Intent(this, WebViewActivity.class);
            if (!StringUtils.isEmpty(plan.getRankUrl())) {
                intent1.putExtra("url", plan.getRankUrl());
                startActivity(intent1);
            }
        }
    }

    @Override
    public void onShareClick(int position) {
        if (position <= books.size() && position > -1) {
            ReadPlan plan = books.get(position);
            // The title reports the plan's signed-day count, for example 7 days.
            String title = "【掌灯21天】我坚持" + plan.getSignDays() + "天了！好习惯，好人生！我会继续的！";
            String imageUrl = plan.getImage();
            // Falls back to a default string resource when the plan has no description.
            String desc = StringUtils.isEmpty(plan.getDescription()) ? getString(R.string.share_notice_default) : plan.getDescription();
            Intent intent1 = new Intent(this, ShareActivity.class);
            intent1.putExtra("share_title", title);
            intent1.putExtra("share_content", desc);
            intent1.putExtra("share_url", plan.getUrl());
            intent1.putExtra("share_image", imageUrl);
            intent1.putExtra("share_from", 3);
            startActivity(intent1);
        }
    }
}
