/*
 * Shows a full-screen popup listing the reading records of one book, headed by the book's title,
 * with a button to add a record. Construction inflates the layout, binds the views, gives the
 * inner adapter the list it will read and immediately requests up to 1000 records in a single
 * page. The response callback appends parsed records to that shared list and notifies the adapter,
 * which renders each record's time, address and comment. The add button sends a logged-out user to
 * login, and otherwise closes the popup and opens the record editor with the book.
 */
package com.syrilio.android.client.ui.book.popup2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.model.BookRecord;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.book.record.ReadRecordActivity;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.GetBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书籍读书记录弹出层
 */
public class RecordPopup extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * Simple class name, used as the log tag in the request callbacks.
     */
    private final String tag = getClass().getSimpleName();

    private BaseActivity activity;

    private View contentView;

    /**
     * Its id selects the records to load, its title fills the header, and it is passed as an extra
     * to the record editor.
     */
    private Book book;

    private View errorView;
    private View messageView;
    private View networkView;
    private ListView listView;

    /**
     * Shared by reference with RecordAdapter, which reads it directly in getCount and getView.
     */
    private ArrayList<BookRecord> records;
    private RecordAdapter adapter;

    public RecordPopup(BaseActivity activity, Book book)
    {
        super(activity);
        this.activity = activity;
        this.book = book;

        LayoutInflater inflater = (LayoutInflater)activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the popup window hosts the view; the sizes below then
        // make it fill the window.
        contentView = inflater.inflate(R.layout.layout_pop_book_record, null);
        setContentView(contentView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // On older platform versions a PopupWindow needs a background drawable to be dismissed by
        // outside touches or the back key.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Views are bound before loading starts, since the request callbacks change their
        // visibility.
        initViews();
    }

    private void initViews()
    {
        // Header, close and add views stay local because only their listeners are needed
        // afterwards.
        View popOther = contentView.findViewById(R.id.pop_other);
        TextView title = (TextView)contentView.findViewById(R.id.pop_title);
        ImageView closeButton = (ImageView)contentView.findViewById(R.id.pop_close);
        this.errorView = contentView.findViewById(R.id.common_error);
        this.messageView = contentView.findViewById(R.id.common_message);
        this.networkView = contentView.findViewById(R.id.common_network);
        this.listView = (ListView)contentView.findViewById(R.id.pop_list);
        Button recordAdd = (Button)contentView.findViewById(R.id.record_add);

        title.setText(book.getTitle());

        // 初始化事件
        popOther.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // The popup handles clicks on the outside area, the close icon and the add button itself,
        // telling them apart by view id in onClick.
        recordAdd.setOnClickListener(this);
        this.listView.setOnItemClickListener(this);

        initAdapter();
    }

    private void initAdapter()
    {
        // Created before the adapter so the adapter holds this exact list.
        records = new ArrayList<BookRecord>();
        adapter = new RecordAdapter(activity, records);
        listView.setAdapter(adapter);

        // Runs after the list and status views are bound, because the callbacks toggle them.
        loadRecords();
    }

    private void loadRecords()
    {
        // Offline, the network view replaces the list and nothing is requested.
        if (!NetworkUtils.isNetworkAvailable(activity))
        {
            showNetworkError(true);
        }
        else
        {
            GetBuilder builder = OkHttpClientManager.get();
            builder.addParam("bookId", String.valueOf(this.book.getId()));
            // Only page 1 with 1000 per page is requested, so at most the first 1000 records are
            // shown and no further page is fetched.
            builder.addParam("page", String.valueOf(1));
            builder.addParam("perPage", String.valueOf(1000));
            builder.url("https://api.bookshelf.example/book/manager/record/list").build()
                    .execute(new StringCallback()
                    {
                        @Override
                        public void onError(okhttp3.Call call, Exception e)
                        {
                            // Closes any progress indicator the activity is showing; this popup
                            // never opens one itself.
                            activity.dismissProgress();
                            e.printStackTrace();
                            // A transport failure shows the error view and is logged under the
                            // class tag.
                            showError(true);
                            LogUtils.logError(tag, "onError", "getRecords");
                        }

                        @Override
                        public void onResponse(String response)
                        {
                            activity.dismissProgress();
                            LogUtils.logError(tag, "onSuccess", response);
                            JSONObject jsonObject = JsonUtils.parseJSONObject(response,
                                    new JSONObject());
                            // -1 is passed as the default, so a reply without statusCode falls to
                            // the default branch, which toasts the server's msg text.
                            int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                            String jsonString = null;
                            switch (statusCode)
                            {
                            default:
                                jsonString = JsonUtils.getString(jsonObject, "msg", "");
                                activity.showToast(jsonString);
                                break;
                            // Status 1 closes this popup first and then opens the login screen,
                            // without a toast.
                            case 1:
                                dismiss();
                                Intent intent = new Intent(activity, LoginActivity.class);
                                activity.startActivity(intent);
                                break;
                            // Success: records come from data.source; a missing key falls back to
                            // an empty object or array, so nothing is added and the empty view
                            // shows.
                            case 0:
                                JSONObject jsonDataObj = JsonUtils.getJSONObject(jsonObject,
                                        "data", new JSONObject());
                                JSONArray jsonArray = JsonUtils.getJSONArray(jsonDataObj, "source",
                                        new JSONArray());
                                ArrayList<BookRecord> dataList = JsonParser2
                                        .parseBookCommentList(jsonArray);
                                // Appending to the shared list and notifying the adapter redraws
                                // the rows before the size check picks the empty or list view.
                                records.addAll(dataList);
                                adapter.notifyDataSetChanged();

                                if (records.size() == 0)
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
     * Each of the three show methods sets all four views so exactly one of message, error, network
     * or list is visible; false shows the list.
     */
    protected void showEmpty(boolean isEmpty)
    {
        if (isEmpty)
        {
            messageView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
        else
        {
            listView.setVisibility(View.VISIBLE);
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
            listView.setVisibility(View.GONE);
        }
        else
        {
            listView.setVisibility(View.VISIBLE);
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
            listView.setVisibility(View.GONE);
        }
        else
        {
            networkView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = null;
        switch (view.getId())
        {
        case R.id.pop_other:
            dismiss();
            break;
        case R.id.pop_close:
            dismiss();
            break;
        // Adding needs a session: a logged-out user gets the login screen while the popup stays
        // open; a logged-in user closes it and opens the editor with the book as the "book" extra.
        case R.id.record_add:
            if (!UserSession.isLoggedIn(activity))
            {
                intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
            }
            else
            {
                dismiss();
                intent = new Intent(activity, ReadRecordActivity.class);
                intent.putExtra("book", book);
                activity.startActivity(intent);
            }
            break;
        }
    }

    /**
     * 读书记录列表adapter
     */
    private class RecordAdapter extends BaseAdapter
    {
        private Context context;
        /**
         * Same list object the popup fills, so notifyDataSetChanged sees new records without any
         * setter.
         */
        private ArrayList<BookRecord> records;
        private LayoutInflater inflater;

        RecordAdapter(Context context, ArrayList<BookRecord> records)
        {
            super();
            this.context = context;
            this.records = records;
            // One inflater is made here and reused for every new row.
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount()
        {
            return records.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the position index itself, not the BookRecord at that position.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            RecordHolder holder = null;
            // A null convertView means no recycled row is available: a row is inflated and its
            // child views cached in a holder stored as the view's tag; otherwise the holder is
            // read back from the tag.
            if (convertView == null)
            {
                holder = new RecordHolder();
                convertView = inflater.inflate(R.layout.item_pop_book_record, null);
                holder.headLine = convertView.findViewById(R.id.head_line);
                holder.headPoint = (ImageView)convertView.findViewById(R.id.head_point);
                holder.bottomLine = convertView.findViewById(R.id.bottom_line);
                holder.timeView = (TextView)convertView.findViewById(R.id.record_time);
                holder.addressView = (TextView)convertView.findViewById(R.id.record_address);
                holder.lessLayout = (LinearLayout)convertView.findViewById(R.id.record_less_linear);
                holder.contentView = (TextView)convertView.findViewById(R.id.record_content);
                convertView.setTag(holder);
            }
            else
            {
                holder = (RecordHolder)convertView.getTag();
            }

            // Indexes the shared list directly, so position must stay below getCount.
            BookRecord record = records.get(position);

            // Rows are recycled, so these two visibilities are reset on every bind rather than
            // only when a row is first inflated.
            holder.lessLayout.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.VISIBLE);
            // The record's timestamp is rendered with the shared date-time pattern from DateUtils.
            String time = DateUtils.format(record.getTimestamp(), DateUtils.DATE_TIME_FORMAT);
            holder.timeView.setText(time);
            holder.addressView.setText(record.getAddress());
            holder.contentView.setText(record.getComment());
            return convertView;
        }

        // ViewHolder捆绑类
        private final class RecordHolder
        {
            /**
             * Holder fields are filled once per inflated row and reused whenever that row is bound
             * again.
             */
            private View headLine;
            private ImageView headPoint;
            private View bottomLine;
            private TextView timeView;
            private TextView addressView;
            private LinearLayout lessLayout;
            private TextView contentView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
    }
}
