/*
 * Shows a full-screen popup with a horizontal row of books recommended for one given book. The
 * constructor inflates the layout, binds the views and at once sends one search request filtered
 * by the book's parent category and category. The reply is parsed and appended to the list the
 * grid adapter was built with. Four status views share one area, and each show method leaves
 * exactly one of the error, empty-message, offline or list views visible. Tapping the outside area
 * or the close icon dismisses the popup.
 */
package com.syrilio.android.client.ui.book.popup2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.book.BookGridAdapter;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.FullyLinearLayoutManager;
import com.syrilio.android.client.view.GridSpacingItemDecoration;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.GetBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐
 */
public class RecommendPopup extends PopupWindow implements View.OnClickListener
{
    /**
     * Hosting activity that supplies the system services, toast and progress helpers, and
     * navigation used by the popup and its request callbacks.
     */
    private BaseActivity activity;

    private View contentView;

    /**
     * Source of the category filters sent with the recommendation request.
     */
    private Book book;

    private View popOther;
    private TextView title;
    private ImageView closeButton;

    private View errorView;
    private View messageView;
    private View networkView;
    private RecyclerView recyclerView;

    /**
     * Filled only by the success branch of the response; it starts empty so the empty view is
     * decided after the first reply.
     */
    private ArrayList<Book> books;
    private BookGridAdapter adapter;

    public RecommendPopup(BaseActivity context, Book book)
    {
        super(context);
        this.activity = context;
        this.book = book;

        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the popup window hosts the view; the width and height
        // below then make it fill the window.
        contentView = inflater.inflate(R.layout.layout_pop_book_recom, null);
        setContentView(contentView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // On older platform versions a PopupWindow needs a background drawable to be dismissed by
        // outside touches or the back key; a transparent one leaves the look to the layout.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Views must be bound before initRecycler and loadBooks run, because the request callbacks
        // change their visibility.
        initViews();
    }

    private void initViews()
    {
        this.popOther = contentView.findViewById(R.id.pop_other);
        this.title = (TextView)contentView.findViewById(R.id.pop_title);
        this.closeButton = (ImageView)contentView.findViewById(R.id.pop_close);
        this.errorView = contentView.findViewById(R.id.common_error);
        this.messageView = contentView.findViewById(R.id.common_message);
        this.networkView = contentView.findViewById(R.id.common_network);
        this.recyclerView = (RecyclerView)contentView.findViewById(R.id.recyclerView);

        this.title.setText("推荐");

        // 初始化事件
        this.popOther.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);

        // Called last so that every view the loadBooks callbacks touch has already been found.
        initRecycler();
    }

    private void initRecycler()
    {
        // This same list object is handed to the adapter, so loadBooks appends to it instead of
        // replacing it.
        books = new ArrayList<Book>();
        FullyLinearLayoutManager layoutManager = new FullyLinearLayoutManager(activity);
        // Horizontal orientation turns the list into a single scrolling row of books.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BookGridAdapter(activity, books);
        recyclerView.setAdapter(adapter);
        RecyclerView.ItemDecoration decoration = new GridSpacingItemDecoration(10, 0, 10, 0);
        recyclerView.addItemDecoration(decoration);

        // Loading starts from the constructor path, so the request is already running by the time
        // the popup is shown.
        loadBooks();
    }

    private void loadBooks()
    {
        // Offline, no request is sent and only the network view is shown.
        if (!NetworkUtils.isNetworkAvailable(activity))
        {
            showNetworkError(true);
        }
        else
        {
            GetBuilder builder = OkHttpClientManager.get();
            // A parent category id of 0 is sent as an empty string, for example 0 becomes "" while
            // 12 becomes "12", so the server gets a blank filter instead of zero.
            String parentCategoryId = book.getParentCategoryId() == 0 ? "" : String.valueOf(book.getParentCategoryId());
            // The category id follows the same rule: the value "0" is sent as an empty parameter.
            String categoryId = "0".equals(book.getCategoryId()) ? "" : String.valueOf(book.getCategoryId());
            builder.addParam("parentCategoryId", parentCategoryId);
            builder.addParam("categoryId", categoryId);
            builder.url("https://api.bookshelf.example/book/manager/search").build()
                    .execute(new StringCallback()
                    {
                        @Override
                        public void onError(okhttp3.Call call, Exception e)
                        {
                            // Closes any progress indicator the activity is showing; this popup
                            // never opens one itself.
                            activity.dismissProgress();
                            e.printStackTrace();
                            // A transport failure replaces the row with the generic error view.
                            showError(true);
                        }

                        @Override
                        public void onResponse(String response)
                        {
                            activity.dismissProgress();
                            LogUtils.logError("RecomWindow", "onResponse", response);
                            JSONObject jsonObject = JsonUtils.parseJSONObject(response,
                                    new JSONObject());
                            // -1 is passed as the default, so a reply without statusCode lands in
                            // the default branch, which toasts the server's msg text or an empty
                            // string.
                            int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                            String jsonString = null;

                            Intent intent = null;
                            switch (statusCode)
                            {
                            default:
                                jsonString = JsonUtils.getString(jsonObject, "msg", "");
                                activity.showToast(jsonString);
                                break;
                            // Status 1 opens the login screen with an expired-request toast and
                            // leaves the popup open.
                            case 1:
                                intent = new Intent(activity, LoginActivity.class);
                                activity.startActivity(intent);
                                activity.showToastById(R.string.request_overdue);
                                break;
                            // Status 0 is success: books are read from data.source, with empty
                            // fallbacks so a missing key yields no books and therefore the empty
                            // view.
                            case 0:
                                JSONObject objData = JsonUtils.getJSONObject(jsonObject, "data",
                                        new JSONObject());
                                JSONArray arrBook = JsonUtils.getJSONArray(objData, "source",
                                        new JSONArray());
                                ArrayList<Book> bookList = JsonParser2.parseBooks2(arrBook);
                                // Appending and then notifying the adapter redraws the row; the
                                // size check afterwards chooses between the empty view and the
                                // list.
                                books.addAll(bookList);
                                adapter.notifyDataSetChanged();

                                if (books.size() == 0)
                                {
                                    showEmpty(true);
                                }
                                else
                                {
                                    showEmpty(false);
                                }
                                break;
                            }
                        }
                    });
        }
    }

    /**
     * Each of the three show methods sets all four views, so one call fully replaces the state
     * left by another; passing false to any of them shows the list.
     */
    protected void showEmpty(boolean isEmpty)
    {
        if (isEmpty)
        {
            messageView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
        else
        {
            recyclerView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
        }
    }

    protected void showError(boolean show)
    {
        if (show)
        {
            errorView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
        else
        {
            recyclerView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
        }
    }

    protected void showNetworkError(boolean show)
    {
        if (show)
        {
            networkView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
        else
        {
            networkView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The area outside the panel and the close icon both simply dismiss the popup.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.pop_other:
            dismiss();
            break;
        case R.id.pop_close:
            dismiss();
            break;
        }
    }
}
