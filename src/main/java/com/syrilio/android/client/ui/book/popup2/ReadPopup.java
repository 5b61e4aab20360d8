/*
 * Shows a paged list of reading parties for one book in a full-screen popup, with empty, error and
 * offline panels that replace the list. initViews wires the views and calls resetAndLoad, which
 * starts from page 1 with a fresh list and adapter. loadPage fetches one page, appends its items
 * to that shared list and updates totalPages from the response. onLoadMore advances currentPage
 * and requests the next page until it passes totalPages. Clicks either close the popup, send a
 * signed-out user to login, or open other screens, passing the book where needed.
 */
package com.syrilio.android.client.ui.book.popup2;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.book.ReadPostAdapter;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.ReadBook;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.book.read.BookReadActivity;
import com.syrilio.android.client.ui.book.read.BookReadMyActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadPopup extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener {

    private final String TAG = getClass().getSimpleName();

    private View contentView;
    private BaseActivity activity;

    private Book book;

    private TextView tipView;

    private Button publishButton;
    private Button addButton;

    private View errorView;

    private View messageView;

    private View networkErrorView;

    private Button joinButton;
    private Button marketButton;

    private LoadMoreListView listView;

    private ArrayList<ReadBook> items;

    private ReadPostAdapter adapter;

    /**
     * currentPage is the last page requested and is rolled back by one when a later page fails.
     * totalPages comes from the server's pages field, and 0 there disables the end-of-list check.
     * totalCount only feeds the header text.
     */
    private int currentPage = 1;
    private int totalPages = 1;
    private int totalCount = 1;

    public ReadPopup(BaseActivity activity, Book book) {

        super(activity);

        this.activity = activity;

        this.book = book;

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.layout_pop_book_read, null);
        this.setContentView(contentView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0000000000);
        this.setBackgroundDrawable(dw);

        initViews();
    }

    private void initViews() {

        // pop_other and the close icon both just dismiss the popup.
        View otherView=contentView.findViewById(R.id.pop_other);

        tipView = (TextView) contentView.findViewById(R.id.pop_title_tip);

        ImageView closeButton = (ImageView) contentView.findViewById(R.id.pop_close);

        errorView=contentView.findViewById(R.id.common_error);
        messageView=contentView.findViewById(R.id.common_message);
        networkErrorView=contentView.findViewById(R.id.common_network);
        TextView noMessageTip=(TextView)contentView.findViewById(R.id.common_no_message_tip);
        TextView errorMessageAdd=(TextView)contentView.findViewById(R.id.common_error_message_add);

        publishButton = (Button) contentView.findViewById(R.id.read_publish);
        joinButton = (Button) contentView.findViewById(R.id.read_join);
        marketButton = (Button) contentView.findViewById(R.id.read_market);

        addButton = (Button) contentView.findViewById(R.id.read_add);

        listView = (LoadMoreListView) contentView.findViewById(R.id.pop_list);

        // The shared empty-state panel is relabelled for this list, and its add link is made
        // visible and routed to onClick, which opens BookReadActivity for the book.
        noMessageTip.setText("暂无相关共读");
        errorMessageAdd.setText("发起共读");
        errorMessageAdd.setVisibility(View.VISIBLE);

        tipView.setText(book.getName());

        otherView.setOnClickListener(this);;
        closeButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        joinButton.setOnClickListener(this);
        marketButton.setOnClickListener(this);

        addButton.setOnClickListener(this);

        errorMessageAdd.setOnClickListener(this);

        listView.setOnItemClickListener(this);

        listView.setLoadMoreListen(this);

        resetAndLoad();
    }

    /**
     * 重新加载
     */
    private void resetAndLoad() {
        // A new list and adapter are built on each reset, so the adapter always wraps the same
        // list that loadPage appends to.
        currentPage = 1;
        totalPages = 1;
        items = new ArrayList<>();
        adapter = new ReadPostAdapter(activity, items);
        listView.setAdapter(adapter);
        loadPage(currentPage);
    }

    private void loadPage(final int page) {

        // Same end check as onLoadMore: with totalPages 3, page 4 only tells the list there is no
        // more data, and totalPages 0 skips the check entirely.
        if (page > totalPages && totalPages != 0) {
            listView.noMoreData();

        } else if (!NetworkUtils.isConnected(activity)) {
            // Offline, the first page shows the network panel; a later page restores currentPage,
            // so the next load-more retries that same page.
            if (page == 1) {
                showNetworkView(true);
            } else {
                currentPage = page - 1;
                activity.showToastById(R.string.request_check_net);
            }

            // Ends the list's loading state on the offline path, as both request callbacks also
            // do.
            listView.loadComplete();
        } else {
            // The full-screen progress and the reset of totalPages happen only while the list is
            // still empty, which in practice means the first page.
            if (items == null || items.size() == 0) {
                totalPages = 1;
                showMessageView(false);
                activity.showProgress();
            }

            GetBuilder builder = OkHttpClientManager.getBuilder();
            builder.addParam("bookId", String.valueOf(book.getId()));
            builder.addParam("page", String.valueOf(page));
            builder.url("http://api.service.example/read/party/search").build().execute(new StringCallback() {
                @Override
                public void onError(okhttp3.Call call, Exception e) {
                    activity.dismissProgress();

                    e.printStackTrace();
                    listView.loadComplete();
                    // A failed first page shows the error panel; a failed later page rolls
                    // currentPage back, e.g. from 3 to 2, so the next load-more asks for page 3
                    // again.
                    if (page == 1) {
                        showErrorView(true);
                    } else {
                        currentPage = page - 1;
                    }

                    LogUtils.logError(TAG, "onError", e.toString());
                }

                @Override
                public void onResponse(String response) {

                    activity.dismissProgress();
                    listView.loadComplete();

                    LogUtils.logError(TAG, "onSuccess", response);

                    // An unparsable body becomes an empty object, giving statusCode -1 and the
                    // default branch, which toasts an empty msg.
                    JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                    int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                    switch (statusCode) {
                        case 0: {
                            JSONObject data = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                            // A missing pages field yields 0, which turns off the end-of-list
                            // check in both loadPage and onLoadMore.
                            totalPages = JsonUtils.getInt(data, "pages", 0);
                            totalCount = JsonUtils.getInt(data, "total", 0);
                            tipView.setText("有"+totalCount+"个共读正在进行");

                            JSONArray jsonArray = JsonUtils.getJSONArray(data, "source", new JSONArray());
                            ArrayList<ReadBook> list = JsonParser2.parseReadParties(jsonArray);
                            // Pages are appended and never replaced; only resetAndLoad starts a
                            // new list.
                            items.addAll(list);
                            adapter.notifyDataSetChanged();

                            // The no-message panel appears only while the accumulated list is
                            // still empty.
                            if (items.size() == 0) {
                                showMessageView(true);
                            } else if (items.size() > 0) {
                                showMessageView(false);
                            }
                        }
                        break;
                        // Opens the login screen and shows the request_overdue toast, leaving the
                        // popup open.
                        case 1: {
                            //请您重新登录
                            Intent loginIntent = new Intent(activity, LoginActivity.class);
                            activity.startActivity(loginIntent);
                            activity.showToastById(R.string.request_overdue);
                            break;
                        }
                        default: {
                            String msg = JsonUtils.getString(jsonObject, "msg", "");
                            activity.showToast(msg);
                        }
                        break;
                    }
                }
            });
        }

    }

    @Override
    public void onLoadMore() {

        // currentPage is incremented before the check, so after the last page it stays one past
        // totalPages; loadPage repeats the same check for calls that reach it.
        currentPage++;
        if (currentPage > totalPages && totalPages != 0) {
            listView.noMoreData();
        } else {
            loadPage(currentPage);
        }

    }

    /**
     * Each of the three show*View methods shows its own panel and hides the other three when
     * passed true; false always returns to the list.
     */
    protected void showMessageView(boolean show){
        if(show){
            messageView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }else {
            listView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
        }
    }

    protected void showErrorView(boolean show){
        if(show){
            errorView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }else {
            listView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
        }
    }

    protected void showNetworkView(boolean show){
        if(show){
            networkErrorView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }else {
            networkErrorView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pop_other:
                dismiss();
                break;
            case R.id.pop_close:
                dismiss();
                break;
            // Signed-out users are sent to login and the popup stays open; signed-in users close
            // it and go to BookReadMyActivity.
            case R.id.read_publish: {
                if(!UserSession.isLoggedIn(activity)){
                    Intent loginIntent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(loginIntent);
                }else {
                    dismiss();
                    Intent intent = new Intent(activity, BookReadMyActivity.class);
                    activity.startActivity(intent);
                }
            }
            break;
            case R.id.read_market:
                dismiss();
                break;
            // read_add and the empty-panel add link behave alike: they go to login first if
            // needed, and otherwise close the popup and open BookReadActivity with the book.
            case R.id.read_add: {
                if(!UserSession.isLoggedIn(activity)){
                    Intent loginIntent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(loginIntent);
                }else {
                    dismiss();
                    Intent intent = new Intent(activity, BookReadActivity.class);
                    intent.putExtra("book", book);
                    activity.startActivity(intent);
                }
            }
            break;
            case R.id.common_error_message_add: {
                if(!UserSession.isLoggedIn(activity)){
                    Intent loginIntent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(loginIntent);
                }else {
                    dismiss();
                    Intent intent = new Intent(activity, BookReadActivity.class);
                    intent.putExtra("book", book);
                    activity.startActivity(intent);
                }
            }
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Positions past the end of items are ignored, e.g. with 5 items, position 5 returns.
        if (i > items.size() - 1) {
            return;
        } else {
            // This local ReadBook shadows the book field. A party without a link does nothing on
            // click; otherwise its link opens in WebViewActivity.
            ReadBook book = items.get(i);
            if (!StringUtils.isEmpty(book.getLink())) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url",book.getLink());
                activity.startActivity(intent);
            }
        }
    }
}
