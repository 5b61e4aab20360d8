/*
 * Shows the signed-in user's book drifts as a paged list, with counts of drifts they started and
 * joined, and actions to share, open, delete or view the QR mark of each drift. onResume resets to
 * page 1 and fires two independent requests: loadDriftInfo fills the counters and the share link,
 * and loadDrifts fetches one page into the shared drifts list that the adapter renders. Network
 * callbacks report back through handler messages 1003 (data arrived) and 1004 (failure), which
 * switch between the list, empty and error views. The page and pages fields are shared by
 * onLoadMore, the retry clicks and the failure path, which steps page back so the same page is
 * requested again.
 */
package com.syrilio.android.client.ui.book.drift;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.book.BookDriftAdapter;
import com.syrilio.android.client.model.BookDrift;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.UserInfo2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.ShareActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.home.gam.GamDriftListActivity;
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
 * Registered as click listener for the header controls, item listener and load-more listener of
 * the list, and as the adapter's per-row callback for delete, mark and share buttons.
 */
public class BookDriftMyActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, BookDriftAdapter.OnDriftClickListener, LoadMoreListView.OnLoadMoreListener {
    private TextView titleView;
    private ImageView backButton;
    private ImageView shareButton;
    private CircleImageView userHead;
    private TextView userNameView;
    private TextView startText;
    private TextView joinText;
    private LinearLayout myLayout;
    private ImageView addButton;
    private LinearLayout findLayout;
    private ArrayList<BookDrift> drifts;
    private BookDriftAdapter adapter;
    /**
     * Both counters start at zero and are only overwritten by a successful loadDriftInfo response;
     * leaderNum is also reused in the share title.
     */
    private int joinNum;
    private int leaderNum;
    /**
     * Stays null or empty until loadDriftInfo succeeds, and share() refuses to open the share
     * screen while it is empty.
     */
    private String shareUrl;
    /**
     * page is the last page requested; pages is the total reported by the server, where 0 means
     * the server gave no total and onLoadMore then never stops early.
     */
    private int page = 1, pages = 1;
    /**
     * Runs on the main thread, so the list views are updated from here after the network callbacks
     * post 1003 or 1004.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    // An empty list after a successful load shows the empty view instead of the
                    // list; otherwise the adapter is refreshed in place because it wraps the same
                    // drifts list.
                    if (null != drifts && drifts.size() == 0) {
                        setListState(true);
                    } else {
                        setListState(false);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1004:
                    // A failed first page has nothing to show, so the error view appears; a failed
                    // later page keeps the rows already loaded and only rolls page back, so the
                    // next scroll requests the same page again.
                    if (page == 1) {
                        setErrorState(true);
                    } else {
                        page--;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_drift_my);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.title_name);
        backButton = (ImageView) findViewById(R.id.title_back);
        shareButton = (ImageView) findViewById(R.id.title_share);
        userHead = (CircleImageView) findViewById(R.id.user_head);
        userNameView = (TextView) findViewById(R.id.user_name);
        startText = (TextView) findViewById(R.id.user_start);
        joinText = (TextView) findViewById(R.id.user_join);
        myLayout = (LinearLayout) findViewById(R.id.read_my);
        addButton = (ImageView) findViewById(R.id.read_add);
        findLayout = (LinearLayout) findViewById(R.id.read_find);
        loadMoreListView = (LoadMoreListView) findViewById(R.id.book_list);
        errorView = findViewById(R.id.error_error);
        loadingView = findViewById(R.id.error_message);
        emptyView = findViewById(R.id.error_network);
        TextView noMessageTip = (TextView) findViewById(R.id.common_no_message_tip);
        noMessageTip.setText("暂无漂流");
    }

    @Override
    protected void initData() {
        titleView.setText("掌灯漂流");
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        myLayout.setOnClickListener(this);
        addButton.setOnClickListener(this);
        findLayout.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        errorView.setOnClickListener(this);
        loadingView.setOnClickListener(this);
        // A one-pixel empty header is added to the list, which shifts list positions by one;
        // onItemClick therefore ignores position 0 and reads drifts at position - 1.
        int height = DisplayUtils.dpToPx(this, 1);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        ImageView view = new ImageView(this);
        view.setLayoutParams(params);
        loadMoreListView.addHeaderView(view);
        drifts = new ArrayList<BookDrift>();
        // The adapter holds the same ArrayList instance, so every clear, addAll and remove on
        // drifts is what the list shows after notifyDataSetChanged.
        adapter = new BookDriftAdapter(this, drifts);
        adapter.setListener(this);
        loadMoreListView.setAdapter(adapter);
        loadMoreListView.setOnItemClickListener(this);
        loadMoreListView.setLoadMoreListen(this);
        UserInfo2 userInfo = UserSession.getUserInfo(this);
        ImageLoader.getInstance().displayImage(userInfo.getAvatar(), userHead);
        userNameView.setText(userInfo.getNickname());
        // Placeholder counts shown until loadDriftInfo replaces them.
        startText.setText("我发起(0)");
        joinText.setText("我参与(0)");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen restarts from page 1; the old rows stay visible until the
        // first page arrives and clears them.
        page = 1;
        loadDriftInfo();
        loadDrifts(page);
    }

    /**
     * Fetches the user's started and joined counts and the share link; on failure or a non-zero
     * status the counters and link keep their previous values.
     */
    private void loadDriftInfo() {
        String url = "https://api.drift.example/book/manager/drift/i/data";
        OkHttpClientManager.getBuilder().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(okhttp3.Call arg0, Exception exception) {
                exception.printStackTrace();
                LogUtils.logError(tag, "onError initMessage", exception.toString());
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.logError(tag, "messageInfo", result);
                JSONObject jsonObject = JsonUtils.parseJSONObject(result, new JSONObject());
                // A missing or unparsable status gives -1, which matches no case, so the response
                // is ignored.
                int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                switch (statusCode) {
                    case 0:
                        JSONObject dataObject = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                        joinNum = JsonUtils.getInt(dataObject, "joinNum", 0);
                        leaderNum = JsonUtils.getInt(dataObject, "leaderNum", 0);
                        startText.setText("我发起(" + leaderNum + ")");
                        joinText.setText("我参与(" + joinNum + ")");
                        shareUrl = JsonUtils.getString(dataObject, "link", "");
                        break;
                }

            }
        });
    }

    /**
     * 加载漂流
     */
    private void loadDrifts(final int page) {
        // When offline, the first page switches to the no-network view, while later pages
        // toast and step page back. onLoadComplete in both cases lets the list ask for more again.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            if (page == 1) {
                setLoadingState(true);
            } else {
                // The parameter shadows the field, so this.page is needed to undo the increment
                // made by onLoadMore.
                this.page--;
                showToast(getString(R.string.request_check_net));
            }
            loadMoreListView.onLoadComplete();
        } else {
            // A progress indicator and the pages reset are used only when nothing is shown yet,
            // such as the first load or after the my-drifts tab cleared the list.
            if (drifts.size() == 0) {
                pages = 1;
                setListState(false);
                showProgress();
            }
            String url = "https://api.drift.example/book/manager/drift/i/list";
            // Requests pages of 10 items, numbered from 1, for the page passed in.
            OkHttpClientManager.getBuilder().addParams("page", String.valueOf(page)).addParams("perPage", String.valueOf(10)).url(url).build().execute(new StringCallback() {
                @Override
                public void onError(okhttp3.Call arg0, Exception exception) {
                    dismissProgress();
                    exception.printStackTrace();
                    // Called on both outcomes so the list's load-more trigger can fire again.
                    loadMoreListView.onLoadComplete();
                    LogUtils.logError(tag, "onError", exception.toString());
                    handler.sendEmptyMessage(1004);
                }

                @Override
                public void onSuccess(String result) {
                    dismissProgress();
                    loadMoreListView.onLoadComplete();
                    LogUtils.logError(tag, "onSuccess", result);
                    JSONObject jsonObject = JsonUtils.parseJSONObject(result, new JSONObject());
                    int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                    switch (statusCode) {
                        case 0:
                            // The list is cleared only when page 1 arrives, which replaces stale
                            // rows on refresh while later pages append.
                            if (page == 1) {
                                drifts.clear();
                            }
                            JSONObject dataObject = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                            JSONArray array = JsonUtils.getJSONArray(dataObject, "source", new JSONArray());
                            // Missing "pages" yields 0, which onLoadMore treats as an unknown
                            // total.
                            pages = JsonUtils.getInt(dataObject, "pages", 0);
                            ArrayList<BookDrift> books = JsonParser2.parseBookDrifts(array);
                            drifts.addAll(books);
                            handler.sendEmptyMessage(1003);
                            break;
                        // Status 1 is handled as an expired session: the login screen is opened,
                        // and on a later page page is stepped back.
                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            if (page > 1) handler.sendEmptyMessage(1004);
                            break;
                        default:
                            // Any other status shows the server's message and is handled as a
                            // failure through 1004.
                            String msg = JsonUtils.getString(jsonObject, "msg", "");
                            showToast(msg);
                            handler.sendEmptyMessage(1004);
                            break;
                    }
                }
            });
        }
    }

    /**
     * 删除漂流
     */
    private void deleteDrift(int position) {
        // The drift object is captured now so the success callback removes that exact item, even
        // if positions shifted while the request was running.
        final BookDrift drift = drifts.get(position);
        OkHttpClientManager.getBuilder().url("https://api.drift.example/book/manager/drift/delete").addParams("bookDriftId", String.valueOf(drift.getBookDriftId())).build().execute(new StringCallback() {
            @Override
            public void onError(okhttp3.Call arg0, Exception exception) {
                LogUtils.logBooleanError(tag, "onError" + exception.toString(), true);
                showToast("删除失败，请稍候重试");
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.logBooleanError(tag, "onSuccess" + result, true);
                JSONObject jsonObject = JsonUtils.parseJSONObject(result, new JSONObject());
                // Any status other than 0, including an unparsable body (-1), counts as a failed
                // delete and leaves the list unchanged.
                if (JsonUtils.getInt(jsonObject, "statusCode", -1) != 0) {
                    showToast("删除失败，请稍候重试");
                    return;
                }
                showToast("删除成功");
                drifts.remove(drift);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 分享
     */
    private void share() {
        if (StringUtils.isEmpty(shareUrl)) {
            showToast("分享链接获取失败");
        } else {
            UserInfo2 userInfo = UserSession.getUserInfo(this);
            // The title embeds leaderNum, so it shows the count from the last successful
            // loadDriftInfo, or 0 before that.
            String shareTitle = "【掌灯漂流】我在掌灯人，发起" + leaderNum + "个漂流，大家来看看！";
            String shareContent = "来掌灯人，一起加入丢书大作战，以书会友，惊喜连连！";
            String shareImage = userInfo.getAvatar();

            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra("share_title", shareTitle);
            intent.putExtra("share_content", shareContent);
            intent.putExtra("share_url", shareUrl);
            intent.putExtra("share_image", shareImage);
            intent.putExtra("share_from", 3);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.error_error:
                setErrorState(false);
                // Retries the current page; after a failed later page it was already stepped back,
                // so the same page is requested again.
                loadDrifts(page);
                break;
            case R.id.error_network:
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    setLoadingState(false);
                    // The network is checked again before hiding the no-network view, so tapping
                    // it while still offline only shows a toast.
                    loadDrifts(page);
                }
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.title_save:
                openActivity(BookDriftActivity.class);
                break;
            case R.id.title_share:
                share();
                break;
            case R.id.read_my:
                // Clearing the list first makes loadDrifts show the progress indicator and reset
                // pages before reloading page 1.
                drifts.clear();
                page = 1;
                loadDrifts(page);
                break;
            case R.id.read_find:
                openActivity(GamDriftListActivity.class);
                break;
            case R.id.read_add:
                openActivity(BookDriftActivity.class);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the one-pixel header; positions above drifts.size() fall outside the
        // header-shifted range.
        if (position > drifts.size() || position == 0) {
            return;
        }
        BookDrift drift = drifts.get(position - 1);
        Intent intent = new Intent(this, WebViewActivity.class);
        if (!StringUtils.isEmpty(drift.getLink())) {
            intent.putExtra("url", drift.getLink());
            startActivity(intent);
        }

    }

    @Override
    public void onLoadMore() {
        // Example: with pages = 3 and page = 3, the increment gives 4 > 3, so the last-page toast
        // shows and no request is sent.
        page++;
        if (page > pages && pages != 0) {
            showToast(getString(R.string.request_last));
            loadMoreListView.onLoadComplete();
        } else {
            loadDrifts(page);
        }
    }

    @Override
    public void onDeleteClick(final int position) {
        // The adapter reports positions within drifts directly, without the header offset, so the
        // index is used as-is.
        if (position > drifts.size() || position <= -1) {
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        LayoutInflater factory = LayoutInflater.from(this);
        View view = factory.inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        // Horizontal padding of 50 px on the decor view, with a MATCH_PARENT width, leaves the
        // dialog inset from the screen edges.
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(view);
        dialog.show();
        TextView tips = (TextView) view.findViewById(R.id.tips);
        tips.setText("确定删除该漂流吗?");
        View cancel = view.findViewById(R.id.cancel);
        View ok = view.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed before the request starts, and the row is removed only
                // when the server confirms the delete.
                deleteDrift(position);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onMarkClick(int position) {
        if (position > drifts.size() || position <= -1) {
            return;
        }
        BookDrift drift = drifts.get(position);
        // Only drifts that carry a mark URL open the QR mark screen, which receives that URL as
        // the "url" extra.
        if (!StringUtils.isEmpty(drift.getMarkUrl())) {
            Intent intent = new Intent(this, DriftMarkActivity.class);
            intent.putExtra("url", drift.getMarkUrl());
            startActivity(intent);
        }
    }

    @Override
    public void onShareClick(int position) {
        if (position > drifts.size() || position <= -1) {
            return;
        }
        BookDrift space = drifts.get(position);
        // Unlike the page-level share, the link is not checked, so an empty link is passed on to
        // the share screen.
        String shareTitle = "【掌灯漂流】" + space.getTitle();
        String shareContent = "一本书，到底能走多远？点开看看就知道了！";
        String shareImage = space.getImageUrl();
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("share_title", shareTitle);
        intent.putExtra("share_content", shareContent);
        intent.putExtra("share_url", space.getLink());
        intent.putExtra("share_image", shareImage);
        intent.putExtra("share_from", 3);
        startActivity(intent);
    }
}
