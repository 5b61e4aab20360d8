/*
 * Shows a full-screen popup of discussion topics about one book, loaded page by page into a list
 * that asks for more when scrolled to its end. The page field holds the last page requested and
 * pages the total the server last reported; loadSubjects and onLoadMore both stop at that total
 * unless it is 0. Each successful reply appends topics to the list shared with the inner adapter,
 * which shows the creator's avatar and name, the topic title and its reply count. Buttons and the
 * empty-state link open login, the add-topic screen or the user's own topics, and tapping a topic
 * that has a link opens it in a web view.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Subject;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.book.subject.BookSubjectActivity;
import com.syrilio.android.client.ui.book.subject.BookSubjectMyActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.view.LoadMoreListView;
import com.syrilio.android.client.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubjectPopup extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener,
        LoadMoreListView.OnLoadMoreListener
{
    /**
     * Simple class name, used as the log tag in the request callbacks.
     */
    private final String tag = getClass().getSimpleName();

    private View contentView;

    /**
     * Last page requested; onLoadMore advances it, and it is rolled back when that request cannot
     * be sent or fails.
     */
    private int page = 1;
    /**
     * Total page count from the last successful reply, where 0 switches the limit off. It starts
     * at 1 so the first page always passes the check.
     */
    private int pages = 1;

    private BaseActivity activity;

    private Book book;

    private View errorView;
    private View messageView;
    private View networkView;
    private LoadMoreListView listView;

    /**
     * Shared by reference with SubjectAdapter and only ever appended to, so topics from later
     * pages follow earlier ones.
     */
    private ArrayList<Subject> subjects;
    private SubjectAdapter adapter;

    public SubjectPopup(BaseActivity context, Book book)
    {
        super(context);
        this.activity = context;
        this.book = book;

        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the popup window hosts the view; the sizes below then
        // make it fill the window.
        contentView = inflater.inflate(R.layout.layout_pop_book_subject, null);
        setContentView(contentView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // On older platform versions a PopupWindow needs a background drawable to be dismissed by
        // outside touches or the back key.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        initViews();
    }

    private void initViews()
    {
        View popOther = contentView.findViewById(R.id.pop_other);
        TextView title = (TextView)contentView.findViewById(R.id.pop_title);
        ImageView closeButton = (ImageView)contentView.findViewById(R.id.pop_close);
        this.errorView = contentView.findViewById(R.id.common_error);
        this.messageView = contentView.findViewById(R.id.common_message);
        this.networkView = contentView.findViewById(R.id.common_network);
        // The shared status views get topic-specific text: an empty-state tip and an add link that
        // is made visible and handled in onClick like the add button.
        TextView messageTip = (TextView)contentView.findViewById(R.id.common_no_message_tip);
        TextView erroeMessageAdd = (TextView)contentView.findViewById(R.id.common_error_message_add);
        this.listView = (LoadMoreListView)contentView.findViewById(R.id.pop_list);
        Button btnAdd = (Button)contentView.findViewById(R.id.subject_add);
        Button btnMy = (Button)contentView.findViewById(R.id.subject_my);

        messageTip.setText("暂无相关话题");
        erroeMessageAdd.setText("添加话题");
        erroeMessageAdd.setVisibility(View.VISIBLE);
        erroeMessageAdd.setOnClickListener(this);

        title.setText(book.getTitle());

        // 初始化事件
        popOther.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        btnMy.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        // Registers this popup so the list calls onLoadMore when it needs more rows.
        listView.setLoadMoreListen(this);

        initState();
    }

    /**
     * Resets paging to the first page, builds a fresh list and adapter, and requests page 1.
     */
    private void initState()
    {
        page = 1;
        pages = 1;
        subjects = new ArrayList<Subject>();
        adapter = new SubjectAdapter(activity, subjects);
        listView.setAdapter(adapter);
        loadSubjects(page);
    }

    private void loadSubjects(final int page)
    {
        // Example: with pages 3, a request for page 4 only shows the no-more footer; with pages 0
        // every page is requested.
        if (page > pages && pages != 0)
        {
            listView.showNoMore();
        }
        else
        {
            if (!NetworkUtils.isNetworkAvailable(activity))
            {
                // Offline on the first page shows the network view; on a later page a toast
                // appears instead and the counter is rolled back, for example from 3 to 2, so the
                // next scroll asks for page 3 again.
                if (page == 1)
                {
                    showNetworkError(true);
                }
                else
                {
                    activity.showToastById(R.string.request_check_net);
                    // The parameter shadows the field, so the field is reached through this.
                    this.page = page - 1;
                }
                // Ends the list's loading state on every offline path so that a later scroll can
                // trigger loading again.
                listView.loadComplete();
            }
            else
            {
                // Only while nothing has loaded yet: pages is reset, the list area is shown and
                // the activity's progress indicator appears, which both callbacks dismiss.
                if (subjects == null || subjects.size() == 0)
                {
                    pages = 1;
                    showEmpty(false);
                    activity.showProgress();
                }
                GetBuilder builder = OkHttpClientManager.get();
                builder.addParam("bookId", String.valueOf(book.getId()));
                builder.addParam("page", String.valueOf(page));
                // isClose is always sent as the string "false".
                builder.addParam("isClose", String.valueOf("false"));
                builder.url("https://api.bookshelf.example/subject/search/book").build()
                        .execute(new StringCallback()
                        {
                            @Override
                            public void onError(okhttp3.Call call, Exception e)
                            {
                                // A failed first page shows the error view. A failed later
                                // page keeps the loaded topics and rolls the counter back.
                                activity.dismissProgress();
                                e.printStackTrace();
                                listView.loadComplete();
                                if (page > 1)
                                {
                                    // Inside the anonymous callback the final parameter hides the
                                    // field, so the outer instance is named explicitly.
                                    SubjectPopup.this.page = page - 1;
                                }
                                else
                                {
                                    showError(true);
                                }
                                LogUtils.logError(tag, "onError", "getSubjects");
                            }

                            @Override
                            public void onResponse(String response)
                            {
                                activity.dismissProgress();
                                // Called before parsing so the list leaves its loading state even
                                // when the status is not success.
                                listView.loadComplete();
                                LogUtils.logError(tag, "onSuccess", response);
                                JSONObject jsonObject = JsonUtils.parseJSONObject(response,
                                        new JSONObject());
                                // -1 is passed as the default, so a reply without statusCode falls
                                // to the default branch, which toasts the server's msg text.
                                int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                                Intent intent = null;
                                String jsonString = null;
                                switch (statusCode)
                                {
                                default:
                                    jsonString = JsonUtils.getString(jsonObject, "msg", "");
                                    activity.showToast(jsonString);
                                    break;
                                // Status 1 opens login with an expired-request toast and leaves
                                // the popup and any loaded topics in place.
                                case 1:
                                    intent = new Intent(activity, LoginActivity.class);
                                    activity.startActivity(intent);
                                    activity.showToastById(R.string.request_overdue);
                                    break;
                                case 0:
                                    JSONObject jsonDataObj = JsonUtils.getJSONObject(jsonObject,
                                            "data", new JSONObject());
                                    // The total replaces the previous value on every successful
                                    // page; a missing key gives 0, which switches the page limit
                                    // off.
                                    pages = JsonUtils.getInt(jsonDataObj, "pages", 0);
                                    JSONArray jsonArray = JsonUtils.getJSONArray(jsonDataObj,
                                            "source", new JSONArray());
                                    ArrayList<Subject> dataList = JsonParser2
                                            .parseSubjects(jsonArray);
                                    // New topics go after those of earlier pages, so the list
                                    // order follows the order of the replies.
                                    subjects.addAll(dataList);
                                    adapter.notifyDataSetChanged();

                                    // The empty view appears only when no page so far has produced
                                    // a topic.
                                    if (subjects.size() == 0)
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
    }

    @Override
    public void onLoadMore()
    {
        // page is advanced before the check, and loadSubjects rolls it back after an error or
        // offline attempt, so the next scroll asks for the same page again. As in loadSubjects,
        // pages 0 turns the limit off.
        page++;
        if (page > pages && pages != 0)
        {
            listView.showNoMore();
        }
        else
        {
            loadSubjects(page);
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
        // The outside area and the close icon both just dismiss the popup.
        case R.id.pop_other:
            dismiss();
            break;
        case R.id.common_error_message_add:
            // The empty-state link behaves exactly like the add button: login when logged out,
            // otherwise the popup closes and the topic creator opens with the book as the "book"
            // extra.
            if (!UserSession.isLoggedIn(activity))
            {
                intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
            }
            else
            {
                dismiss();
                intent = new Intent(activity, BookSubjectActivity.class);
                intent.putExtra("book", book);
                activity.startActivity(intent);
            }
            break;
        case R.id.pop_close:
            dismiss();
            break;
        case R.id.subject_my:
            // My topics also needs a session, but opens without the book extra.
            if (!UserSession.isLoggedIn(activity))
            {
                intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
            }
            else
            {
                dismiss();
                intent = new Intent(activity, BookSubjectMyActivity.class);
                activity.startActivity(intent);
            }
            break;
        case R.id.subject_add:
            if (!UserSession.isLoggedIn(activity))
            {
                intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
            }
            else
            {
                dismiss();
                intent = new Intent(activity, BookSubjectActivity.class);
                intent.putExtra("book", book);
                activity.startActivity(intent);
            }
            break;
        }
    }

    /**
     * 话题列表adapter
     */
    private class SubjectAdapter extends BaseAdapter
    {
        private Context context;
        private ArrayList<Subject> subjects;
        private LayoutInflater inflater;

        SubjectAdapter(Context context, ArrayList<Subject> subjects)
        {
            super();
            this.context = context;
            // Same list object the popup fills, so notifyDataSetChanged sees new topics without
            // any setter.
            this.subjects = subjects;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount()
        {
            return subjects.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the position index itself, not the Subject at that position.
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
            SubjectHolder holder = null;
            // A null convertView means no recycled row: one is inflated and its child views cached
            // in a holder set as the tag; otherwise the holder is read back from the tag.
            if (convertView == null)
            {
                holder = new SubjectHolder();
                convertView = inflater.inflate(R.layout.item_pop_book_subject, null);
                holder.contentView = (TextView)convertView.findViewById(R.id.subject_content);
                holder.imageView = (RoundImageView)convertView.findViewById(R.id.subject_image);
                holder.userNameView = (TextView)convertView.findViewById(R.id.subject_user_name);
                holder.timeView = (TextView)convertView.findViewById(R.id.subject_time);
                convertView.setTag(holder);
            }
            else
            {
                holder = (SubjectHolder)convertView.getTag();
            }

            Subject subject = subjects.get(position);

            // The shared image loader fills the round view from the creator's avatar address, so a
            // recycled row may briefly keep its old image.
            ImageLoader.getInstance().displayImage(subject.getCreatorHeadImg(), holder.imageView);
            holder.contentView.setText(subject.getTitle());
            holder.userNameView.setText(subject.getCreatorNickname());
            // Shows the reply count in this text view, for example 5 replies render as "回答(5)".
            holder.timeView.setText("回答(" + subject.getReplyNum() + ")");
            return convertView;
        }

        // ViewHolder捆绑类
        private final class SubjectHolder
        {
            private TextView contentView;
            private RoundImageView imageView;
            private TextView userNameView;
            private TextView timeView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // 跳转到详情页
        if (position <= subjects.size() - 1)
        {
            // Reached only for positions inside the topic list; a topic with an empty link does
            // nothing when tapped.
            Subject subject = subjects.get(position);
            if (!StringUtils.isEmpty(subject.getLink()))
            {
                // The link is passed to the web view screen under the "url" extra, and the popup
                // stays open behind it.
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", subject.getLink());
                activity.startActivity(intent);
            }
        }
    }
}
