/*
 * Shows a paged list of wishes from the wish/i/list/book endpoint and offers delete, edit, view
 * and share actions for each row. onResume clears the list and reloads page 1, so the list is
 * rebuilt each time the screen returns to the foreground, for example after an edit. loadWishes
 * appends each parsed page to the list shared with the adapter. The handler's 1003 and 1004
 * messages then choose the list, empty or error state. The adapter reports row actions through the
 * WishListListener methods, which check the index before reading the list.
 */
package com.syrilio.android.client.ui.book.wish;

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
import com.syrilio.android.client.adapter.book.WishListAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Wish;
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
 * Description:我的求购页面
 */
public class BookWishMyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, WishListAdapter.WishListListener,
        LoadMoreListView.OnLoadMoreListener {

    private TextView titleView;
    private ImageView backButton;
    /**
     * Shared with the adapter: loadWishes appends to it and onResume clears it, so the adapter
     * must be notified after each change.
     */
    private ArrayList<Wish> wishes;
    private WishListAdapter adapter;

    /**
     * currentPage moves ahead before a later-page request and back after a failed one; a
     * totalPages of 0 means the page count is unknown and paging is not capped.
     */
    private int currentPage = 1, totalPages = 1;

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
        backButton = (ImageView) findViewById(R.id.title_back);

        loadMoreListView = (LoadMoreListView) findViewById(R.id.book_list);
        errorView = findViewById(R.id.error_error);
        loadingView = findViewById(R.id.error_message);
        emptyView = findViewById(R.id.error_network);
        ((TextView)findViewById(R.id.common_no_message_tip)).setText("暂无求购信息");
    }

    @Override
    protected void initData() {
        titleView.setText("我的求购");
        backButton.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        errorView.setOnClickListener(this);
        loadingView.setOnClickListener(this);

        // Created once; onResume clears it rather than replacing it, so the adapter keeps the same
        // list reference.
        wishes = new ArrayList<>();
        adapter = new WishListAdapter(this, wishes);
        adapter.setListener(this);
        loadMoreListView.setAdapter(adapter);
        loadMoreListView.setOnItemClickListener(this);
        // Item clicks and load-more come from the list view, while row action buttons arrive
        // through the listener set on the adapter.
        loadMoreListView.setLoadMoreListen(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this is where the first page is requested.
        wishes.clear();
        loadMoreListView.setAdapter(adapter);
        currentPage = 1;
        loadWishes(currentPage);
    }

    private void loadWishes(int page) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            if (page == 1)
                setLoadingState(true);
            else {
                showToast(getString(R.string.request_check_net));
                currentPage--;
            }
            loadMoreListView.stopLoadMore();
            return;
        }
        // Because onResume always empties the list first, every page-1 load shows the progress
        // indicator and resets totalPages to 1.
        if (wishes.size() == 0) {
            totalPages = 1;
            setListState(false);
            showProgress();
        }
        // Only page and perPage are sent; this screen has no filters.
        OkHttpClientManager.getBuilder().addParam("page", String.valueOf(page))
                .addParam("perPage", String.valueOf(10)).url("http://api.bookshop.example/wish/i/list/book").build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        loadMoreListView.stopLoadMore();
                        LogUtils.logError(tag, "onError", e.toString());
                        handler.sendEmptyMessage(1004);
                    }

                    @Override
                    public void onSuccess(String result) {
                        // Nothing is cleared here for page 1; the list relies on onResume having
                        // emptied it.
                        loadMoreListView.stopLoadMore();
                        LogUtils.logError(tag, "onSuccess", result);
                        JSONObject jsonObject = JsonUtils.parseJSONObject(result, new JSONObject());
                        switch (JsonUtils.getInt(jsonObject, "statusCode", -1)) {
                            case 0:
                                JSONObject json = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                                JSONArray array = JsonUtils.getJSONArray(json, "source", new JSONArray());
                                // A missing "pages" field yields 0, which onLoadMore treats as no
                                // limit.
                                totalPages = JsonUtils.getInt(json, "pages", 0);
                                ArrayList<Wish> temps = JsonParser2.parseWishList(array);
                                wishes.addAll(temps);
                                handler.sendEmptyMessage(1003);
                                break;
                            // Session-expired replies open LoginActivity without a handler
                            // message, so currentPage is not adjusted.
                            case 1:
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String msg = JsonUtils.getString(jsonObject, "msg", "");
                                showToast(msg);
                                handler.sendEmptyMessage(1004);
                                break;
                        }
                        // Progress is dismissed after every status branch, including the login
                        // redirect.
                        dismissProgress();
                    }
                });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1004: // load failed
                    // currentPage is read at handling time. A failure on page 1 shows the error
                    // overlay; a failure on page 4 sets it back to 3, so the next load-more asks
                    // for 4 again.
                    if (currentPage == 1) setErrorState(true);
                    else currentPage--;
                    break;
                case 1003: // data loaded
                    if (wishes != null && wishes.size() == 0)
                        setListState(true);
                    else {
                        setListState(false);
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    /**
     * The wish is captured when the dialog is confirmed. onSuccess removes that wish locally
     * without reloading, and onError leaves the list as it was.
     */
    private void deleteWish(final int position) {
        final Wish wish = wishes.get(position);
        OkHttpClientManager.getBuilder().url("http://api.bookshop.example/wish/delete").addParam("wishId", String.valueOf(wish.getId())).build().enqueue(new StringCallback
                () {
            @Override
            public void onError(Call call, Exception e) {
                LogUtils.logBooleanError(tag, "onError" + e.toString(), true);
                showToast("删除失败，请稍候重试");
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.logBooleanError(tag, "onSuccess" + result, true);
                JSONObject jsonObject = JsonUtils.parseJSONObject(result, new JSONObject());
                switch (JsonUtils.getInt(jsonObject, "statusCode", -1)) {
                    case 0:
                        showToast("删除成功");
                        // remove(Object) takes out the captured Wish rather than whatever now sits
                        // at the original position, so rows that shifted while the request ran
                        // don't change which one is removed.
                        wishes.remove(wish);
                        adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                        break;
                    default:
                        showToast("删除失败，请稍候重试");
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.error_error:
                // The retry reuses currentPage, which a failed later page has already stepped
                // back.
                setErrorState(false);
                loadWishes(currentPage);
                break;
            case R.id.error_network:
                // While still offline, the overlay stays and only a toast is shown.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                    break;
                }
                setLoadingState(false);
                loadWishes(currentPage);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < wishes.size()) {
            final Wish wish = wishes.get(position);
            Intent intent = new Intent(this, WebViewActivity.class);
            if (!StringUtils.isEmpty(wish.getUrl())) {
                intent.putExtra("url", wish.getUrl());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onLoadMore() {
        currentPage++;
        // Past the last page the request_last toast is shown and the spinner stops. currentPage
        // stays past totalPages, so each later pull repeats this until onResume resets it.
        if (currentPage > totalPages && totalPages != 0) {
            showToast(getString(R.string.request_last));
            loadMoreListView.stopLoadMore();
        } else loadWishes(currentPage);
    }

    @Override
    public void onDelete(final int whichOne) {
        // Negative indexes and those above the list size return before any dialog is shown.
        if (whichOne > wishes.size() || whichOne <= -1)
            return;
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View diaView = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);//这句是控制内边距
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//改变了对话框的宽度为充满
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);//最终融入到window
        dialog.setContentView(diaView);//把自定义的布局加入到dialog
        dialog.show();
        TextView tips = ((TextView) diaView.findViewById(R.id.tips));
        tips.setText("确定删除该求购吗?");
        View cancelView = diaView.findViewById(R.id.cancel);
        View okView = diaView.findViewById(R.id.ok);
        // Listeners are attached after show(). Both buttons close the dialog first, and only OK
        // sends the delete request for the index passed in.
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteWish(whichOne);
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onEdit(final int whichOne) {
        if (whichOne > wishes.size() || whichOne <= -1)
            return;
        final Wish wish = wishes.get(whichOne);
        // The whole Wish goes in the "book" extra, so it must be Serializable or Parcelable for
        // putExtra to accept it; the edited result shows on return because onResume reloads.
        Intent intent = new Intent(this, BookWishActivity.class);
        intent.putExtra("book", wish);
        startActivity(intent);
    }

    @Override
    public void onSee(int whichOne) {
        // Opens the same WebView page as a row click, and does nothing when the wish has no url.
        if (whichOne > wishes.size() || whichOne <= -1)
            return;
        Wish wish = wishes.get(whichOne);
        String url = wish.getUrl();
        if (!StringUtils.isEmpty(url)) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    @Override
    public void onShare(final int whichOne) {
        if (whichOne > wishes.size() || whichOne <= -1)
            return;
        final Wish wish = wishes.get(whichOne);
        String image = wish.getImageUrl();
        // Example: book name X with quantity 2 gives 求购《X》2本，有兴趣请联系. That title also becomes the
        // share content when the wish has no description.
        String shareTitle = "求购《" + wish.getBookName() + "》" + wish.getQuantity() + "本，有兴趣请联系";
        String shareContent = StringUtils.isEmpty(wish.getDesc()) ? shareTitle : wish.getDesc();
        Intent intent = new Intent(BookWishMyActivity.this, ShareActivity.class);
        intent.putExtra("share_title", shareTitle);
        intent.putExtra("share_content", shareContent);
        intent.putExtra("share_url", wish.getUrl());
        intent.putExtra("share_image", image);
        // share_from is a fixed 3 passed to ShareActivity; the other extras carry the title, the
        // content, the wish's url and its image.
        intent.putExtra("share_from", 3);
        startActivity(intent);
    }
}
