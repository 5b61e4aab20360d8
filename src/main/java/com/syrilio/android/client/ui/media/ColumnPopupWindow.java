/*
 * Shows a full-screen popup that lists column entries (SortInfo) and lets the user pick one or
 * create a new one by name. The popup and its inner adapter share the columns field: the adapter
 * reads it on every call, so adding a column only needs an append and a notify. Picking a row
 * hands the entry to the registered OnColumnSelectListener and closes the popup. Creating a column
 * posts the name to the server; on success it appends a local entry and switches from the empty
 * message to the list.
 */
package com.syrilio.android.client.ui.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;

import java.util.ArrayList;

import org.json.JSONObject;

public class ColumnPopupWindow extends PopupWindow
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The three state views come from the shared common layout; showList decides which of them, or
     * the list, is visible.
     */
    private View contentView, errorView, messageView, networkView;
    private ListView columnList;
    private EditText columnInput;

    private ColumnAdapter columnAdapter;
    /**
     * Held by reference from the constructor, so a column appended by addColumn also lands in the
     * caller's list when that list was non-null.
     */
    private ArrayList<SortInfo> columns;

    private BaseActivity activity;
    /**
     * Stays null until setOnColumnSelectListener is called, and while null a row tap neither
     * reports nor dismisses.
     */
    private OnColumnSelectListener selectListener;

    private final String TAG = getClass().getSimpleName();

    /**
     * Columns may be null or empty, in which case the empty message is shown instead of the list.
     */
    public ColumnPopupWindow(BaseActivity activity, ArrayList<SortInfo> columns) {
        super(activity);
        this.activity = activity;
        this.columns = columns;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.layout_pop_media_column, null);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable so the EditText inside the popup can take focus and keyboard input.
        setFocusable(true);

        // A fully transparent background, so only the inflated layout is visible over the
        // activity.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);

        initViews();
    }

    /**
     * Looks up the views, wires the listeners and then fills the list; pop_other and pop_close
     * both only dismiss.
     */
    private void initViews() {
        View otherView = contentView.findViewById(R.id.pop_other);
        ImageView closeView = (ImageView) contentView.findViewById(R.id.pop_close);
        errorView = contentView.findViewById(R.id.common_error);
        messageView = contentView.findViewById(R.id.common_message);
        networkView = contentView.findViewById(R.id.common_network);
        TextView messageTipView = (TextView) contentView.findViewById(R.id.common_no_message_tip);
        columnList = (ListView) contentView.findViewById(R.id.pop_list);
        columnInput = (EditText) contentView.findViewById(R.id.column_input);
        Button addButton = (Button) contentView.findViewById(R.id.column_add);

        messageTipView.setText("暂无栏目");

        otherView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        addButton.setOnClickListener(this);
        columnList.setOnItemClickListener(this);

        loadColumns();
    }

    /**
     * Null and zero-size lists take the same path; the adapter is only created when there is at
     * least one column, which is why addColumn checks for a missing adapter.
     */
    private void loadColumns() {
        if(columns == null || columns.size() <= 0) {
            showList(true);
        }else {
            columnAdapter = new ColumnAdapter(activity);
            columnList.setAdapter(columnAdapter);
        }
    }

    /**
     * Shows progress until either callback runs; every outcome dismisses it first.
     */
    private void addColumn(final String name) {
        activity.showProgress();
        OkHttpClientManager.postBuilder()
                .url("http://api.mediashop.example/wemedia/topic/add")
                .addParam("name", name)
                .build().execute(new StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                activity.dismissProgress();
                activity.showToast("操作失败,请稍候重试");
                LogUtils.logError(TAG, "onError", e.toString());
            }

            @Override
            public void onSuccess(String response) {
                activity.dismissProgress();
                LogUtils.logError(TAG, "onSuccess", response);
                JSONObject jo = JsonUtils.parseJSONObject(response, new JSONObject());
                // An unparsable body or a missing statusCode yields -1 and falls to the default
                // branch, which toasts the server's msg, or an empty string if there is none.
                switch (JsonUtils.getInt(jo, "statusCode", -1)) {
                    case 0:
                        // The new entry carries only the name typed by the user; nothing from the
                        // response body is copied into it.
                        SortInfo sort = new SortInfo();
                        sort.setName(name);
                        // Covers a popup that was opened with a null list.
                        if (columns == null) {
                            columns = new ArrayList<SortInfo>();
                        }
                        columns.add(sort);
                        // The first column ever added needs a fresh adapter; later ones only need
                        // a refresh because the adapter reads columns directly.
                        if (columnAdapter == null) {
                            columnAdapter = new ColumnAdapter(activity);
                            columnList.setAdapter(columnAdapter);
                        } else {
                            columnAdapter.notifyDataSetChanged();
                        }
                        showList(false);
                        break;
                    // Status 1 sends the user to login and leaves the popup open with the typed
                    // name still in the input.
                    case 1:
                        Intent intent = new Intent(activity, LoginActivity.class);
                        activity.startActivity(intent);
                        activity.showToastById(R.string.request_overdue);
                        break;
                    default:
                        String message = JsonUtils.getString(jo, "msg", "");
                        activity.showToast(message);
                }
            }
        });
    }

    /**
     * With empty set, shows the message view and hides the list; otherwise shows the list. Both
     * branches hide the error and network views.
     */
    protected void showList(boolean empty) {
        if(empty) {
            messageView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
            columnList.setVisibility(View.GONE);
        }else {
            columnList.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_other:
                dismiss();
                break;
            case R.id.pop_close:
                dismiss();
                break;
            case R.id.column_add:
                // The login check comes before the name is read, so a logged-out user is sent to
                // login even with a valid name typed.
                if(!UserSession.isLoggedIn(activity)) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                    return;
                }

                // The raw text is used as typed, without trimming.
                String name = columnInput.getText().toString();
                if(StringUtils.isEmpty(name)) {
                    activity.showToast("请填写栏目名称");
                    columnInput.requestFocus();
                }else {
                    addColumn(name);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes columns directly, matching the order getView uses.
        SortInfo column = columns.get(position);
        if (selectListener != null && column != null) {
            selectListener.onColumnSelected(column);
            dismiss();
        }
    }

    /**
     * Inner class so that every method reads the popup's current columns field, including a list
     * created later in addColumn.
     */
    private class ColumnAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;

        ColumnAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return columns.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, boxed, rather than the SortInfo; onItemClick reads
            // columns instead of calling this.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given and inflates only when none is available.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_column_list, null);
            }
            TextView view = (TextView) convertView.findViewById(R.id.column_content);
            String content = columns.get(position).getName();
            view.setText(content);
            return convertView;
        }
    }

    public interface OnColumnSelectListener {
        void onColumnSelected(SortInfo column);
    }


    public void setOnColumnSelectListener(OnColumnSelectListener selectListener) {
        this.selectListener = selectListener;
    }
}
