/*
 * Shows a full-screen popup of the book lists (BookSet) that include one book, paged from a server
 * endpoint into a PopBookSetAdapter. currentPage and totalPages drive onLoadMore. Each reply
 * appends to the items list the adapter shares, updates the header tip with the reported total,
 * and chooses whether the list, empty-message, error or network view is visible. The buttons and
 * the error view's link lead to the user's own lists or to creating a new one, each only after a
 * login check.
 */
package com.syrilio.android.client.ui.book.popup2;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.book.PopBookSetAdapter;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.model.BookSet;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.book.set.BookSetActivity;
import com.syrilio.android.client.ui.book.set.BookSetMyListActivity;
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

public class BookListPopup extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener {
    private final String tag = getClass().getSimpleName();
    private BaseActivity activity;
    private Book book;
    private View contentView;
    private View errorView;
    private View messageView;
    private View networkView;
    private LoadMoreListView listView;
    private TextView tipText;

    private Button myButton;
    private Button marketButton;
    private Button addButton;

    /**
     * Page last requested, starting at 1; a failed later page rolls it back by one so that the
     * next load-more retries that page.
     */
    private int currentPage = 1;
    /**
     * Page count from the last reply; 0, the default when the reply has no count, is treated as no
     * limit.
     */
    private int totalPages = 1;
    /**
     * Shared by reference with the adapter, so appending and notifying refreshes the list.
     */
    private ArrayList<BookSet> items;
    private PopBookSetAdapter adapter;

    /**
     * Builds a full-screen, focusable popup with a transparent background and starts the first
     * load through bindViews.
     */
    public BookListPopup(BaseActivity activity, Book book) {
        super(activity);
        this.activity = activity;
        this.book = book;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.layout_pop_book_list, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
        bindViews();
    }

    /**
     * Wires every listener and sets the fixed texts before initList issues the first request,
     * which the callbacks rely on.
     */
    private void bindViews() {
        View otherView = contentView.findViewById(R.id.pop_other);
        tipText = (TextView) contentView.findViewById(R.id.pop_title_tip);
        ImageView closeView = (ImageView) contentView.findViewById(R.id.pop_close);
        errorView = contentView.findViewById(R.id.common_error);
        messageView = contentView.findViewById(R.id.common_message);
        networkView = contentView.findViewById(R.id.common_network);
        TextView noMessageTip = (TextView) contentView.findViewById(R.id.common_no_message_tip);
        TextView errorMessageAdd = (TextView) contentView.findViewById(R.id.common_error_message_add);
        myButton = (Button) contentView.findViewById(R.id.list_my);
        marketButton = (Button) contentView.findViewById(R.id.list_market);
        addButton = (Button) contentView.findViewById(R.id.list_add);
        listView = (LoadMoreListView) contentView.findViewById(R.id.pop_list);

        // The market button is hidden in this popup.
        marketButton.setVisibility(View.GONE);
        noMessageTip.setText("暂无相关书单");
        errorMessageAdd.setText("去开书单");
        // The error view's extra link is shown and acts like the add button.
        errorMessageAdd.setVisibility(View.VISIBLE);

        errorMessageAdd.setOnClickListener(this);
        otherView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        myButton.setOnClickListener(this);
        marketButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setLoadMoreListen(this);

        initList();
    }

    /**
     * Resets paging and binds a new list and adapter together, then loads page 1.
     */
    private void initList() {
        currentPage = 1;
        totalPages = 1;
        items = new ArrayList<>();
        adapter = new PopBookSetAdapter(activity, items);
        listView.setAdapter(adapter);
        loadPage(currentPage);
    }

    /**
     * Requests one page of book lists for the book and appends them to items.
     */
    private void loadPage(final int nextPage) {
        // A page beyond a known count ends paging; a totalPages of 0 skips this check.
        if (nextPage > totalPages && totalPages != 0) {
            listView.noMoreData();
            return;
        }

        // When offline on the first page, the popup shows the network view. On a later page it
        // rolls back the counter and shows a toast, so page 3 is retried by the next load-more.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            if (nextPage == 1) {
                showNetworkState(true);
            } else {
                currentPage = nextPage - 1;
                activity.showToastById(R.string.request_check_net);
            }
            listView.loadComplete();
            return;
        }

        // The progress dialog and list reveal happen only while nothing is listed yet.
        if (items == null || items.size() == 0) {
            totalPages = 1;
            showMessageState(false);
            activity.showProgress();
        }

        GetBuilder getBuilder = OkHttpClientManager.getBuilder();
        getBuilder.addParam("bookId", String.valueOf(book.getId()));
        getBuilder.addParam("page", String.valueOf(nextPage));
        getBuilder.url("http://api.readcloud.example/book-list/manager/search").build().execute(new StringCallback() {
            @Override
            public void onError(okhttp3.Call call, Exception e) {
                activity.dismissProgress();
                e.printStackTrace();
                // A failed first page always shows the error view. A failed later page only rolls
                // currentPage back and keeps the rows already shown.
                if (nextPage == 1) {
                    showErrorState(true);
                } else {
                    currentPage = nextPage - 1;
                }
                listView.loadComplete();
            }

            @Override
            public void onSuccess(String response) {
                activity.dismissProgress();
                listView.loadComplete();
                LogUtils.logError(tag, "onSuccess", response);
                JSONObject resultObj = JsonUtils.parseJSONObject(response, new JSONObject());
                int statusCode = JsonUtils.getInt(resultObj, "statusCode", -1);
                // statusCode 0 carries data. 1 opens the login screen with the request_overdue
                // toast. Any other value, including the -1 default for an unparsable reply, shows
                // the server's msg.
                switch (statusCode) {
                    case 0:
                        JSONObject dataObj = JsonUtils.getJSONObject(resultObj, "data", new JSONObject());
                        totalPages = JsonUtils.getInt(dataObj, "pages", 0);
                        int tatol = JsonUtils.getInt(dataObj, "total", 0);
                        JSONArray array = JsonUtils.getJSONArray(dataObj, "source", new JSONArray());
                        ArrayList<BookSet> list = JsonParser2.parseBookLists(array);
                        items.addAll(list);
                        adapter.notifyDataSetChanged();
                        // The empty-message view appears only when no list has arrived on any
                        // page.
                        if (items.size() == 0) {
                            showMessageState(true);
                        } else {
                            showMessageState(false);
                        }
                        // The header tip shows the server's total for all pages, not the count
                        // loaded so far; for example, a total of 7 appears even when only 5 rows
                        // are listed.
                        tipText.setText(String.valueOf("本书被" + tatol +  "个书单收录"));
                        break;
                    case 1:
                        Intent intent = new Intent(activity, LoginActivity.class);
                        activity.startActivity(intent);
                        activity.showToastById(R.string.request_overdue);
                        break;
                    default:
                        String message = JsonUtils.getString(resultObj, "msg", "");
                        activity.showToast(message);
                        break;
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        currentPage++;
        if (currentPage > totalPages && totalPages != 0) {
            listView.noMoreData();
            return;
        }
        loadPage(currentPage);
    }

    /**
     * This method and the two below each leave exactly one of the list, message, error and network
     * views visible; passing false always reveals the list.
     */
    protected void showMessageState(boolean show) {
        if (show) {
            messageView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
        }
    }


    protected void showErrorState(boolean show) {
        if (show) {
            errorView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
        }
    }

    protected void showNetworkState(boolean show) {
        if (show) {
            networkView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            networkView.setVisibility(View.GONE);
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
            case R.id.list_my:
                if (UserSession.isLoggedIn(activity)) {
                    dismiss();
                    Intent intent = new Intent(activity, BookSetMyListActivity.class);
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                }
                break;
            case R.id.list_add:
                if (UserSession.isLoggedIn(activity)) {
                    dismiss();
                    Intent intent = new Intent(activity, BookSetActivity.class);
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                }
                break;
            case R.id.common_error_message_add:
                // Same behaviour as list_add, reached from the error view's link.
                if (UserSession.isLoggedIn(activity)) {
                    dismiss();
                    Intent intent = new Intent(activity, BookSetActivity.class);
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions past the last item are ignored, and a book list with no detail URL does
        // nothing when tapped.
        if (position > items.size() - 1) {
            return;
        }
        BookSet item = items.get(position);
        if (!StringUtils.isEmpty(item.getDetailUrl())) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("url", item.getDetailUrl());
            activity.startActivity(intent);
        }
    }

}
