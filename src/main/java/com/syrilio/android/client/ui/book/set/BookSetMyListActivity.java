/*
 * Shows the signed-in user's own book sets as a paged list that grows on scroll, with buttons to
 * add, edit, view, share or delete a set. onResume clears the shared bookList and reloads page 1.
 * loadBooks fetches one page of 10 from the server, appends it to bookList and posts code 1003 or
 * 1004 to messageHandler, which switches between list, empty and error states. The page field is
 * raised by onLoadMore before each request and lowered again on failure, so a retry asks for the
 * same page. A statusCode of 1 from either request sends the user to LoginActivity.
 */
package com.syrilio.android.client.ui.book.set;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.book.BookSetAdapter;
import com.syrilio.android.client.model.BookSet;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.Callback.StringCallback;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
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

/** 书单列表
 */
public class BookSetMyListActivity extends BaseActivity implements View.OnClickListener
        , AdapterView.OnItemClickListener, BookSetAdapter.OnBookActionListener ,LoadMoreListView.OnLoadMoreListener{
    private TextView titleView;
    private ImageView backView;
    private Button saveButton;

    /**
     * The same list is handed to the adapter in initData. loadBooks appends to it and deleteBook
     * removes from it, and each change is followed by a refresh of the adapter.
     */
    private ArrayList<BookSet> bookList;
    private BookSetAdapter adapter;

    /**
     * 1-based number of the page last requested. Example: if page 3 fails, the value drops back to
     * 2, so the next scroll asks for 3 again.
     */
    private int page = 1;
    /**
     * Page count reported by the server's "pages" field. onLoadMore treats 0 as "no limit", and
     * loadBooks resets this to 1 before a load into an empty list.
     */
    private int totalPages = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_common_list);

        initViews();
        initData();
    }

    @Override
    protected void initViews(){
        titleView      = (TextView) findViewById(R.id.title_name);
        backView       = (ImageView) findViewById(R.id.title_back);
        saveButton     = (Button) findViewById(R.id.title_save);
        loadMoreListView   = (LoadMoreListView) findViewById(R.id.book_list);
        errorView      = findViewById(R.id.error_error);
        loadingView    = findViewById(R.id.error_message);
        emptyView = findViewById(R.id.error_network);

        // Text shown when the list has no book sets.
        TextView noMessageTipView = (TextView) findViewById(R.id.common_no_message_tip);
        noMessageTipView.setText("暂无书单");
    }

    @Override
    protected void initData(){
        titleView.setText("书单");
        saveButton.setText("添加");
        saveButton.setVisibility(View.VISIBLE);

        backView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        errorView.setOnClickListener(this);
        loadingView.setOnClickListener(this);

        // Created here in onCreate, so it is non-null by the time onResume clears it.
        bookList      = new ArrayList<BookSet>();

        adapter = new BookSetAdapter(this,bookList);
        adapter.setOnBookActionListener(this);
        loadMoreListView.setAdapter(adapter);
        loadMoreListView.setOnItemClickListener(this);
        loadMoreListView.setLoadMoreListen(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume lets sets added, edited or deleted in other screens show up on
        // return. Setting the adapter again redraws the now-empty list before page 1 arrives.
        bookList.clear();
        loadMoreListView.setAdapter(adapter);
        page = 1;
        loadBooks(page);
    }

    /**
     * The parameter shadows the page field. this.page refers to the field.
     */
    private void loadBooks(final int page){

        // When offline, the first page switches to the loading/network state and later pages
        // show a toast and roll the counter back. Either way the load-more footer must be released,
        // or it stays busy.
        if(!NetworkUtils.isConnected(this)){
            if(page == 1){
                setLoadingState(true);
            }else{
                this.page--;
                showToast(getString(R.string.request_check_net));
            }
            loadMoreListView.onLoadMoreComplete();
            return;
        }

        // Only a load into an empty list, which is the first page or a list emptied by deletes,
        // hides the list and shows the progress spinner. Later pages rely on the load-more footer
        // instead.
        if (bookList.size() == 0){
            totalPages = 1;
            setListState(false);
            showProgress();
        }

        // Each request asks for one page of 10 entries.
        OkHttpClientManager.newRequest()
                .addParam("page",String.valueOf(page))
                .addParam("perPage",String.valueOf(10))
                .url("http://api.bookapp.example/book-list/manager/i/list")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        // Releasing the footer here lets the user scroll again after a failure.
                        loadMoreListView.onLoadMoreComplete();
                        LogUtils.logValue(tag, "onError", e.toString());

                        // request failed
                        messageHandler.sendEmptyMessage(1004);
                    }

                    @Override
                    public void onResponse(String result) {
                        dismissProgress();
                        loadMoreListView.onLoadMoreComplete();
                        LogUtils.logValue(tag, "onSuccess", result);

                        // Unparseable or empty text falls back to an empty object. That yields
                        // statusCode -1, which takes the default branch.
                        JSONObject jsonResult = JsonUtils.parseJSONObject(result, new JSONObject());
                        int statusCode = JsonUtils.getInt(jsonResult, "statusCode", -1);
                        switch (statusCode) {
                            // Status 1 opens login and posts no handler message, so the list state
                            // is left as it was.
                            case 1:
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            case 0:
                                JSONObject jsonData = JsonUtils.getJSONObject(jsonResult, "data", new JSONObject());
                                JSONArray jsonSource= JsonUtils.getJSONArray(jsonData, "source", new JSONArray());
                                // A missing "pages" field gives 0, which onLoadMore treats as
                                // having no last page.
                                totalPages          = JsonUtils.getInt(jsonData, "pages", 0);
                                ArrayList<BookSet> list = JsonParser2.parseBookLists(jsonSource);

                                // Pages are appended in arrival order. The handler then redraws or
                                // shows the empty state.
                                bookList.addAll(list);
                                // request succeeded
                                messageHandler.sendEmptyMessage(1003);
                                break;
                            default:
                                // Any other status shows the server's "msg" text and goes through
                                // the same failure path as a network error.
                                String msg = JsonUtils.getString(jsonResult, "msg", "");
                                showToast(msg);
                                messageHandler.sendEmptyMessage(1004);
                                break;
                        }
                    }
                });
    }

    /**
     * The book set is fixed when the request is sent. On a successful response that book set is
     * removed locally and the list refreshed without reloading.
     */
    private void deleteBook(final int position){
        // The object is captured rather than the index. The removal on success therefore takes out
        // the set that was asked for, even if the list changed while the request was in flight.
        final BookSet book = bookList.get(position);
        OkHttpClientManager.newRequest()
                .url("http://api.bookapp.example/book-list/manager/delete")
                .addParam("bookListId",String.valueOf(book.getBookListId()))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        LogUtils.logMessage(tag, "onError" + e.toString(), true);
                        showToast("删除失败，请稍候重试");
                    }

                    @Override
                    public void onResponse(String result) {
                        LogUtils.logMessage(tag, "onSuccess" + result, true);
                        JSONObject jsonResult = JsonUtils.parseJSONObject(result, new JSONObject());
                        int statusCode = JsonUtils.getInt(jsonResult, "statusCode", -1);
                        if (statusCode == 1) {
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            return;
                        }
                        if (statusCode != 0) {
                            showToast("删除失败，请稍候重试");
                            return;
                        }
                        showToast("删除成功");
                        // ArrayList.remove(Object) drops the first element equal to the captured
                        // set.
                        bookList.remove(book);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_save:
                // 添加
                openActivity(BookSetActivity.class);
                break;
            case R.id.error_error:
                // Retries whatever page last failed after hiding the error view.
                setErrorState(false);
                loadBooks(page);
                break;
            case R.id.error_network:
                // Checks the connection before leaving the network state, so a tap while offline
                // only shows a toast.
                if(!NetworkUtils.isConnected(this)){
                    showToast(getString(R.string.request_check_net));
                    return;
                }
                setLoadingState(false);
                loadBooks(page);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions past the data rows are ignored. The detail page opens only when the set has a
        // non-empty detail URL.
        if (position < bookList.size()) {
            BookSet book = bookList.get(position);

            Intent intent = new Intent(this,WebViewActivity.class);
            if(!StringUtils.isEmpty(book.getDetailUrl())){
                intent.putExtra("url",book.getDetailUrl());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // The counter is raised first. Example: with totalPages 3 and page 3, it becomes 4, which
        // is above 3, so the code shows the last-page toast and sends no request. With totalPages
        // 0, the request always goes out.
        page++;
        if(page > totalPages && totalPages != 0){
            showToast(getString(R.string.request_last));
            loadMoreListView.onLoadMoreComplete();
            return;
        }
        loadBooks(page);
    }

    @Override
    public void onDelete(final int position) {
        // Returns without action for positions below 0 or greater than the list size.
        if(position > bookList.size() || position < 0){
            return;
        }

        // The confirm dialog fills the width, with 50 px of side padding on its decor view, and
        // wraps its content height.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(view);
        dialog.show();

        TextView tipsView = (TextView) view.findViewById(R.id.tips);
        tipsView.setText("确定删除该书单吗?");
        View cancel = view.findViewById(R.id.cancel);
        View ok     = view.findViewById(R.id.ok);
        // Confirming closes the dialog before the delete request is sent. Cancelling only closes
        // it.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteBook(position);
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
    public void onEdit(final int position) {
        if(position > bookList.size() || position < 0){
            return;
        }

        BookSet book = bookList.get(position);
        Intent intent = new Intent(this,BookSetActivity.class);
        // Opens the same screen as the add button, here given the chosen set under the "book" key.
        intent.putExtra("book",book);
        startActivity(intent);
    }

    @Override
    public void onSee(final int position) {
        if(position > bookList.size() || position < 0){
            return;
        }

        BookSet book = bookList.get(position);
        if(!StringUtils.isEmpty(book.getDetailUrl())){
            Intent intent = new Intent(this,WebViewActivity.class);
            intent.putExtra("url",book.getDetailUrl());
            startActivity(intent);
        }
    }

    @Override
    public void onShare(final int position) {
        if(position > bookList.size() || position < 0){
            return;
        }

        BookSet book = bookList.get(position);
        // The title gets a fixed prefix. An empty introduction is replaced by a fixed promotional
        // line.
        String title   = "【掌灯书单】"+book.getName();
        String content = book.getIntroduce();
        if(StringUtils.isEmpty(content)){
            content = "读书单，开书单，万种亲子阅读书单任您选！";
        }

        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("share_title", title);
        intent.putExtra("share_content",content);
        intent.putExtra("share_url", book.getDetailUrl());
        intent.putExtra("share_image",book.getPrimaryImg());
        intent.putExtra("share_from", 3);
        startActivity(intent);
    }

    /**
     * A Handler built with no Looper binds to the thread creating the activity, which is the main
     * thread. Codes 1003 and 1004 therefore change views on that thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1003:{
                    // 1003 means a page loaded. An empty list after the load shows the empty
                    // state, and otherwise the list is shown and redrawn.
                    if(bookList != null && bookList.size() == 0){
                        setListState(true);
                    }else{
                        setListState(false);
                        adapter.notifyDataSetChanged();
                    }
                }break;
                case 1004:{
                    // 1004 means a page failed. For page 1 the error view is shown. For later
                    // pages the counter is lowered, e.g. from 4 to 3, so the next scroll asks for
                    // page 4 again.
                    if(page == 1){
                        setErrorState(true);
                    }else{
                        page--;
                    }
                }break;
                default:
                    break;
            }
        }
    };
}
