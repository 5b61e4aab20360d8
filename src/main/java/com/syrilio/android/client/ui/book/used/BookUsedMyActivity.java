/*
 * Lists the signed-in user's own used books in a load-more list and lets each row be opened,
 * edited, shared or deleted. onResume clears the list and reloads page 1 each time the screen
 * comes to the front, so changes made on the edit screen appear on return. loadMyBooks appends
 * each reply page to the books list held by the adapter and posts 1003 or 1004 to messageHandler,
 * which switches between list, empty and error views. currentPage and totalPages are shared
 * between onLoadMore and the request callbacks. Row buttons report back through
 * UsedBookAdapter.UsedBookListener with a position into books.
 */
package com.syrilio.android.client.ui.book.used;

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
import com.syrilio.android.client.adapter.book.UsedBookAdapter;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.UsedBook;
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
 * 我的二手书
 */
public class BookUsedMyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, UsedBookAdapter.UsedBookListener,
        LoadMoreListView.OnLoadMoreListener {
    private TextView titleView;
    private ImageView backView;
    private UsedBookAdapter bookAdapter;
    /**
     * Same instance the adapter was given; it is cleared and refilled in place, never reassigned.
     */
    private ArrayList<UsedBook> books;

    /**
     * 1-based page of the latest request; onLoadMore raises it before loading and failure paths
     * lower it again.
     */
    private int currentPage = 1;
    /**
     * Page count from the last status-0 reply, or 0 when the reply lacks "pages"; with 0,
     * onLoadMore keeps requesting pages.
     */
    private int totalPages = 1;
    /**
     * Created without a Looper on the main thread, so handleMessage runs on the UI thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1004:      //请求失败
                    // A failed first page shows the error view; a failed later page rolls back,
                    // e.g. page 2 fails, currentPage returns to 1 and the next scroll asks for 2
                    // again.
                    if (currentPage == 1) {     //第一页显示错误
                        showErrorView(true);
                    } else {
                        currentPage--;
                    }
                    break;
                case 1003:      //请求成功，无异常
                    if (books != null && books.size() == 0) {       //显示无数据
                        setListState(true);
                    } else {
                        setListState(false);
                        bookAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_common_list);

        initViews();
        initData();
    }

    @Override
    protected void initViews() {

        titleView = (TextView) findViewById(R.id.title_name);
        backView = (ImageView) findViewById(R.id.title_back);
        // These four fields are inherited from BaseActivity rather than declared here.
        loadMoreListView = (LoadMoreListView) findViewById(R.id.book_list);
        errorView = findViewById(R.id.error_error);
        loadingView = findViewById(R.id.error_message);
        emptyView = findViewById(R.id.error_network);
        ((TextView) findViewById(R.id.common_no_message_tip)).setText("暂无二手书");
    }

    @Override
    protected void initData() {
        titleView.setText("我的二手书");
        backView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        errorView.setOnClickListener(this);
        loadingView.setOnClickListener(this);

        books = new ArrayList<UsedBook>();
        bookAdapter = new UsedBookAdapter(this, books);
        // Registers this activity so the adapter's row buttons reach onDelete, onEdit, onSee and
        // onShare.
        bookAdapter.setListener(this);
        loadMoreListView.setAdapter(bookAdapter);
        loadMoreListView.setOnItemClickListener(this);
        loadMoreListView.setLoadMoreListen(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first makes loadMyBooks see an empty list and show the loading view, and
        // setting the adapter again rebinds the list to the empty data before page 1 arrives.
        books.clear();
        loadMoreListView.setAdapter(bookAdapter);
        currentPage = 1;
        loadMyBooks(currentPage);
    }

    /**
     * 加载我的二手书
     */
    private void loadMyBooks(final int page) {
        // Without a network, a first page shows the no-network state, while a later page undoes
        // onLoadMore's increment and toasts; both paths end the footer's loading state.
        if (!NetworkUtils.isNetworkAvailable(this)) {      //没有网络
            if (page == 1) {
                setLoadingState(true);
            } else {
                currentPage--;
                showToast(getString(R.string.request_check_net));
            }
            loadMoreListView.onLoadComplete();
        } else {
            if (books.size() == 0) {
                totalPages = 1;
                setListState(false);
                showLoading();
            }
        

            // The only parameters are page and a fixed page size of 10; no filters are sent.
            OkHttpClientManager.get()
                .addParams("page", String.valueOf(page))
                .addParams("perPage", String.valueOf(10))
                .url("http://api.bookstore.example/used/i/list/book")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call request, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        loadMoreListView.onLoadComplete();
                        LogUtils.info(TAG, "onError", e.toString());
                        messageHandler.sendEmptyMessage(1004);
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissProgress();
                        loadMoreListView.onLoadComplete();
                        LogUtils.info(TAG, "onSuccess", response);
                        // An unparsable body becomes an empty object, so statusCode defaults to -1
                        // and the default branch runs.
                        JSONObject json = JsonUtils.parseObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(json, "statusCode", -1);
                        switch (statusCode) {
                            // Page 1 is not cleared here because onResume empties the list before
                            // requesting it, so each reply simply appends.
                            case 0:     //请求成功
                                JSONObject data = JsonUtils.getJSONObject(json, "data", new JSONObject());
                                JSONArray sourceView = JsonUtils.getJSONArray(data, "source", new JSONArray());
                                totalPages = JsonUtils.getInt(data, "pages", 0);
                                ArrayList<UsedBook> books1 = JsonParser2.parseUsedMerchandises(sourceView);
                                books.addAll(books1);
                                //通知更新界面
                                messageHandler.sendEmptyMessage(1003);
                                break;
                            case 1:     //登录过期
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:    //其他统一code
                                String message = JsonUtils.getString(json, "msg", "");
                                showToast(message);
                                // Any other status toasts the server message and is then handled
                                // like a network failure, including the page rollback.
                                messageHandler.sendEmptyMessage(1004);
                                break;
                        }
                    }
                });
        }
    }

    /**
     * 删除我的二手书
     */
    private void deleteBook(final int position) {
        // The book is captured before the request so that success removes this object rather than
        // whatever sits at position once the reply arrives.
        final UsedBook book = books.get(position);
        OkHttpClientManager.get()
                .url("http://api.bookstore.example/used/delete")
                .addParams("usedMerchandiseId", String.valueOf(book.getId()))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call request, Exception e) {
                        LogUtils.log(TAG, "onError" + e.toString(), true);
                        showToast("删除失败，请稍候重试");
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtils.log(TAG, "onSuccess" + response, true);
                        JSONObject json = JsonUtils.parseObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(json, "statusCode", -1);
                        // Only status 0 removes the row locally; currentPage and totalPages are
                        // left unchanged.
                        if (statusCode == 0) {
                            showToast("删除成功");
                            books.remove(book);
                            bookAdapter.notifyDataSetChanged();
                        } else if (statusCode == 1) {     //登录过期
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                        } else {
                            showToast("删除失败，请稍候重试");
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.error_network:   //网络异常
                if (NetworkUtils.isNetworkAvailable(this)) {    //有网络再请求
                    // Retries the current page only when a network is available again, otherwise
                    // just toasts.
                    setLoadingState(false);
                    loadMyBooks(currentPage);
                } else {
                    showToast(getString(R.string.request_check_net));
                }
                break;
            case R.id.error_error:  //错误
                showErrorView(false);
                loadMyBooks(currentPage);
                break;
            case R.id.title_back:  //后退
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < books.size()) {
            UsedBook book = books.get(position);
            Intent intent = new Intent(this, WebViewActivity.class);
            if (!StringUtils.isEmpty(book.getUrl())) {
                intent.putExtra("url", book.getUrl());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onLoadMore() {
        currentPage++;
        if (currentPage > totalPages && totalPages != 0) {
            // Past a known last page the scroll only toasts and ends loading; e.g. totalPages 2
            // and currentPage becoming 3 stops, while totalPages 0 keeps requesting.
            showToast(getString(R.string.request_last));
            loadMoreListView.onLoadComplete();
        } else {
            loadMyBooks(currentPage);
        }
    }

    @Override
    public void onDelete(final int position) {
        // Asks for confirmation in a custom dialog; the book is deleted only when OK is pressed.
        if (position <= books.size() && position > -1) {
            final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
            View view = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
            Window window = dialog.getWindow();
            // 50 px of side padding around a full-width, content-height window.
            window.getDecorView().setPadding(50, 0, 50, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

            dialog.setContentView(view);
            dialog.show();

            TextView tips = (TextView) view.findViewById(R.id.tips);
            tips.setText("确定删除该二手书吗?");

            View cancelView = view.findViewById(R.id.cancel);
            View okView = view.findViewById(R.id.ok);
            okView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dismissed before the request starts, so the dialog closes whether or not the
                    // delete succeeds.
                    dialog.dismiss();
                    deleteBook(position);
                }
            });
            cancelView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }
    }

    @Override
    public void onEdit(int position) {
        if (position <= books.size() && position > -1) {
            // The whole UsedBook travels as the "book" extra for the edit screen; onResume reloads
            // the list on return.
            UsedBook book = books.get(position);
            Intent intent = new Intent(this, BookUsedActivity.class);
            intent.putExtra("book", book);
            startActivity(intent);
        }
    }

    @Override
    public void onSee(int position) {
        if (position <= books.size() && position > -1) {
            UsedBook book = books.get(position);
            if (!StringUtils.isEmpty(book.getUrl())) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", book.getUrl());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onShare(int position) {
        if (position <= books.size() && position > -1) {
            UsedBook book = books.get(position);
            String imageUrl = book.getImage();
            String shareContent;
            // For a book named X, the title reads 《X》有二手书出售，请联系. The content is the description,
            // or the title again when the description is empty.
            String shareTitle = "《" + book.getBookName() + "》有二手书出售，请联系";
            if (!StringUtils.isEmpty(book.getDescription())) {
                shareContent = book.getDescription();
            } else {
                shareContent = shareTitle;
            }
            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra("share_title", shareTitle);
            intent.putExtra("share_content", shareContent);
            intent.putExtra("share_url", book.getUrl());
            intent.putExtra("share_image", imageUrl);
            intent.putExtra("share_from", 3);
            startActivity(intent);
        }
    }
}
