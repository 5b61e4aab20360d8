/*
 * Shows the signed-in user's reviews as a paged list and lets the user open, edit, delete or share
 * each one. onResume clears the list and calls loadComments for page 1. onLoadMore advances
 * currentPage and fetches the next page, 10 items per request, while totalPages from the reply
 * limits the paging. The network callbacks post message 1003 or 1004 to refreshHandler. On 1003 it
 * shows either the list or the empty state. On 1004 it shows the error view for page 1 and rolls
 * currentPage back for later pages. The adapter is built over the same comments list the callbacks
 * fill, so changes show only after notifyDataSetChanged. Edit opens BookCommentActivity with the
 * Comment, and the reload on resume picks up the changes.
 */
package com.syrilio.android.client.ui.book.comment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.book.BookCommentAdapter;
import com.syrilio.android.client.model.Comment;
import com.syrilio.android.client.model.ModelParser;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.ShareActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的评论
 */
public class BookCommentMyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        BookCommentAdapter.OnCommentClickListener, LoadMoreListView.OnLoadMoreListener {

    /**
     * 标题
     */
    private TextView titleView;

    /**
     * 返回按钮
     */
    private ImageView backButton;

    /**
     * 点评列表
     */
    private ArrayList<Comment> comments;
    /**
     * The page most recently requested. onLoadMore raises it before a request, and it is lowered
     * again when that request fails, so the next attempt asks for the same page.
     */
    private int currentPage = 1;
    /**
     * Taken from "pages" in the reply. A value of 0 makes onLoadMore keep requesting instead of
     * showing the last-page toast.
     */
    private int totalPages = 1;

    /**
     * 刷新界面处理
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003: // 服务器结果
                    // After a successful load, an empty list means the first page had no items, so
                    // true is passed to setListState. Otherwise the list is shown and redrawn.
                    if (comments != null && comments.size() == 0) {
                        setListState(true);
                    } else {
                        setListState(false);
                        adapter.notifyDataSetChanged();
                    }
                    break;

                case 1004: // 加载失败
                    // When the first page fails there is nothing to show, so the error view
                    // replaces the list. Clicking it calls loadComments again with currentPage
                    // still 1.
                    if (currentPage == 1) { // 加载第一页出错
                        setErrorState(true);
                    } else { // 加载更多出错
                        // Undoes the increment from onLoadMore, so the next scroll requests the
                        // failed page again.
                        --currentPage;
                    }
                    break;
            }
        }
    };

    /**
     * 点评列表适配器
     */
    private BookCommentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_book_common_list);

        initViews(); // 初始化界面

        initData(); // 初始化数据

    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.title_name);
        backButton = (ImageView) findViewById(R.id.title_back);
        // The list and the three state views are looked up by id. onClick matches the ids
        // title_back, error_error and error_network.
        loadMoreListView = (LoadMoreListView) findViewById(R.id.book_list);
        errorView = findViewById(R.id.error_error);
        loadingView = findViewById(R.id.error_message);
        emptyView = findViewById(R.id.error_network);
        ((TextView) findViewById(R.id.common_no_message_tip)).setText("暂无评论");
    }

    @Override
    protected void initData() {
        // 设置标题
        titleView.setText("我的评论");

        // 设置监听
        backButton.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        errorView.setOnClickListener(this);
        // The view with id error_message also reports to onClick, but no case there matches its
        // id, so clicks on it do nothing.
        loadingView.setOnClickListener(this);

        // 初始化列表
        comments = new ArrayList<>();
        // The adapter holds this same list instance, so every add, clear and remove on comments
        // shows on screen after notifyDataSetChanged.
        adapter = new BookCommentAdapter(this, comments);
        adapter.setListener(this);
        loadMoreListView.setAdapter(adapter);

        // 设置listView相关监听
        loadMoreListView.setOnItemClickListener(this);
        loadMoreListView.setLoadMoreListen(this);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // 加载数据
        comments.clear();
        // Runs on first show and on every return, for example after editing a review, so the list
        // always restarts from page 1 with fresh data.
        loadMoreListView.setAdapter(adapter);
        currentPage = 1;
        loadComments(currentPage);

    }

    /**
     * 加载点评列表
     *
     * @param page 当前页
     */
    private void loadComments(int page) {

        // With no connection, page 1 passes true to setLoadingState. A later page rolls back the
        // increment from onLoadMore and shows a toast. loadComplete ends the footer's loading
        // state in both cases.
        if (!NetworkUtils.isNetworkAvailable(this)) { // 网络错误
            if (page == 1) {
                setLoadingState(true);
            } else {
                --currentPage;
                showToast(getString(R.string.request_check_net));
            }
            loadMoreListView.loadComplete();
        } else {


            // An empty list means a first load: totalPages is reset to 1 and the list is hidden
            // behind the progress indicator. Load-more requests skip this, so the list stays
            // visible.
            if (comments.size() == 0) {

                totalPages = 1;
                setListState(false);
                showProgress();
            }
            OkHttpClientManager.getBuilder()
                    .addParams("page", String.valueOf(page))
                    .addParams("perPage", String.valueOf(10))
                    .url("http://api.reading.example/book/comment/i/list")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onFailure(Call request, Exception exception) {
                            dismissProgress();
                            exception.printStackTrace();
                            loadMoreListView.loadComplete();
                            LogUtils.info(tag, "onError", exception.toString());
                            refreshHandler.sendEmptyMessage(1004);
                        }

                        @Override
                        public void onSuccess(String response) {
                            dismissProgress();
                            loadMoreListView.loadComplete();
                            LogUtils.info(tag, "onSuccess", response);

                            // 调用相应流程
                            JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                            int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                            switch (statusCode) {
                                // 访问成功
                                case 0:
                                    // "data.source" holds the page's items and "data.pages" the
                                    // page count. Missing keys give an empty array and 0 pages.
                                    // The parsed items are appended, so page 2 follows page 1 in
                                    // order.
                                    JSONObject dataService = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                                    JSONArray array = JsonUtils.getJSONArray(dataService, "source", new JSONArray());
                                    totalPages = JsonUtils.getInt(dataService, "pages", 0);

                                    // 解析评论并加入列表
                                    ArrayList<Comment> comments = ModelParser.parseReviewList(array);
                                    // The outer field is named explicitly because the local
                                    // comments variable above hides it.
                                    BookCommentMyActivity.this.comments.addAll(comments);
                                    refreshHandler.sendEmptyMessage(1003);
                                    break;

                                // 授权过期
                                case 1:
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                    // For page 1 no failure message is sent, so the error view is
                                    // not shown while the login screen opens. For later pages 1004
                                    // rolls currentPage back.
                                    if (page > 1) refreshHandler.sendEmptyMessage(1004);
                                    break;

                                // 其他错误
                                default:
                                    String msg = JsonUtils.getString(jsonObject, "msg", "");
                                    showToast(msg);
                                    refreshHandler.sendEmptyMessage(1004);
                                    break;
                            }
                        }
                    });

        }
    }

    /**
     * 删除评论
     *
     * @param position 删除评论位置
     */
    private void deleteComment(final int position) {

        // 获取需要删除的评论
        final Comment comment = comments.get(position);

        // 请求服务器删除
        OkHttpClientManager.getBuilder()
                .url("http://api.reading.example/book/comment/delete")
                .addParams("bookCommentId", String.valueOf(comment.getId()))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onFailure(Call request, Exception exception) {
                        // On a failed request the entry stays in the list and only a toast is
                        // shown.
                        LogUtils.debug(tag, "onError" + exception.toString(), true);
                        showToast("删除失败，请稍候重试");
                    }

                    @Override
                    public void onSuccess(String response) {
                        LogUtils.debug(tag, "onSuccess" + response, true);
                        JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                        // Any statusCode other than 0, including -1 for an unreadable reply,
                        // counts as failure and the entry is kept.
                        if (JsonUtils.getInt(jsonObject, "statusCode", -1) != 0) {
                            showToast("删除失败，请稍候重试");
                            return;
                        }
                        showToast("删除成功");

                        // 在本地列表中删除
                        comments.remove(comment);
                        // The entry is removed by the Comment captured when the request was made,
                        // not by its position. If the list was cleared or reloaded meanwhile and
                        // no equal entry is present, remove leaves the list unchanged.
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 标题返回按钮
            case R.id.title_back:
                finish();
                break;

            // 重新加载
            case R.id.error_error:
                // Retries currentPage, which is still 1 after a first-page failure, because the
                // handler rolls back only later pages.
                setErrorState(false);
                loadComments(currentPage);
                break;

            // 重试
            case R.id.error_network:
                // The retry is started only once a connection is available; otherwise the state
                // view stays and a toast explains why.
                if (!NetworkUtils.isNetworkAvailable(this)) { // 网络错误
                    showToast(getString(R.string.request_check_net));
                } else { // 重试
                    setLoadingState(false);
                    loadComments(currentPage);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or beyond the list size are ignored. A tap opens the review page only when
        // the comment has a non-empty url, as in onSeeClick.
        if (position < comments.size()) {
            Comment comment = comments.get(position);
            Intent intent = new Intent(this, WebViewActivity.class);
            if (!StringUtils.isEmpty(comment.getUrl())) {
                intent.putExtra("url", comment.getUrl());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // The increment happens before the check. With totalPages 3 and currentPage 3, currentPage
        // becomes 4, the last-page toast shows, the footer is stopped and no request is sent.
        if (++currentPage > totalPages && totalPages != 0) {
            showToast(getString(R.string.request_last));
            loadMoreListView.loadComplete();
        } else {
            loadComments(currentPage);
        }
    }

    @Override
    public void onDeleteClick(final int position) {
        if (position > comments.size() || position <= -1) {
            return;
        }

        // 显示提示框
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        // The dialog window is stretched to full width with 50 px side padding on its decor view,
        // and its height wraps the content.
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        dialog.setContentView(dialogView); // 设置布局
        dialog.show();

        TextView tips = (TextView) dialogView.findViewById(R.id.tips);
        tips.setText("确定删除该书评吗?");
        View cancel = dialogView.findViewById(R.id.cancel);
        View ok = dialogView.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Deletion starts only after confirmation, using the position the adapter reported
                // when the delete button was tapped.
                deleteComment(position); // 删除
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
    public void onEditClick(int position) {
        if (position > comments.size() || position <= -1) {
            return;
        }
        Comment comment = comments.get(position);
        Intent intent = new Intent(this, BookCommentActivity.class);
        // The Comment is passed under the "book" key. BookCommentActivity checks the extra's type
        // to enter edit mode.
        intent.putExtra("book", comment);
        startActivity(intent);
    }

    @Override
    public void onSeeClick(int position) {
        if (position > comments.size() || position <= -1) {
            return;
        }
        Comment comment = comments.get(position);
        if (!StringUtils.isEmpty(comment.getUrl())) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", comment.getUrl());
            startActivity(intent);
        }
    }

    @Override
    public void onShareClick(int position) {
        if (position > comments.size() || position <= -1) {
            return;
        }

        Comment comment = comments.get(position);
        String iconUrl = comment.getImageUrl();
        // The share text is chosen as follows. If title and content are both empty, the default
        // string is used. If only one is empty, the other is used. If both are set, they are
        // joined as "title|content": title "Great" with content "Loved it" gives "Great|Loved it".
        String content = StringUtils.isEmpty(comment.getTitle()) && StringUtils.isEmpty(comment.getContent()) ? getString(R.string.share_notice_default) :
                StringUtils.isEmpty(comment.getTitle()) ? comment.getContent() : StringUtils.isEmpty(comment.getContent()) ? comment.getTitle() :
                        comment.getTitle() + "|" + comment.getContent();

        // 跳转到分享界面
        Intent intent = new Intent(this, ShareActivity.class);
        // The title, text, link and image are handed to ShareActivity as extras, together with a
        // share_from value of 3.
        intent.putExtra("share_title", comment.getTitle());
        intent.putExtra("share_content", content);
        intent.putExtra("share_url", comment.getUrl());
        intent.putExtra("share_image", iconUrl);
        intent.putExtra("share_from", 3);
        startActivity(intent);
    }
}
