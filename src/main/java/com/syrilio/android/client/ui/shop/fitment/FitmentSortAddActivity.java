/*
 * Shows the shop's merchandise categories, fetched page by page from a server, and on a tap opens
 * the decoration editor named by the "from" extra, passing the chosen SortInfo as "type". onResume
 * clears the list and requests the current page each time the screen becomes visible. The network
 * callback fills sortList and posts message codes to a Handler, which switches between the list,
 * empty and error states. The error and network views also act as retry buttons that call
 * loadSortPage again.
 */
package com.syrilio.android.client.ui.shop.fitment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FitmentSortAddActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        LoadMoreListView.OnLoadMoreListener {
    /**
     * Page requested by onResume and by the retry buttons; the Handler lowers it by one when a
     * request for a page above 1 fails.
     */
    private int currentPage = 1;
    /**
     * Upper bound for requests; a page above it is refused unless it is 0. loadSortPage resets it
     * to 1 whenever the list is empty at request time.
     */
    private int lastPage = 1;
    private TextView titleName;
    private ImageView titleBack;
    private SortAdapter sortAdapter;
    private ArrayList<SortInfo> sortList;
    /**
     * Simple class name of the editor that opened this screen, used to pick the next screen.
     */
    private String fromActivity;
    private Intent nextIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fitment_sortadd);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        titleName = (TextView) findViewById(R.id.title_name);
        titleBack = (ImageView) findViewById(R.id.title_back);
        // loadMoreListView and the three state views are fields inherited from BaseActivity and
        // are assigned here.
        loadMoreListView = (LoadMoreListView) findViewById(R.id.sort_add_list);
        errorView = findViewById(R.id.error_error);
        loadingView = findViewById(R.id.error_message);
        emptyView = findViewById(R.id.error_network);
        TextView emptyTv = (TextView) findViewById(R.id.common_no_message_tip);
        emptyTv.setText(getString(R.string.classification_no_category));
    }

    @Override
    protected void initData() {
        titleName.setText(getString(R.string.self_media_add_category));
        titleBack.setOnClickListener(this);
        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        loadingView.setOnClickListener(this);
        sortList = new ArrayList<>();
        sortAdapter = new SortAdapter(this, sortList);
        loadMoreListView.setAdapter(sortAdapter);
        loadMoreListView.setOnItemClickListener(this);
        loadMoreListView.setLoadMoreListen(this);
        Intent intent = getIntent();
        fromActivity = intent.getStringExtra("from");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing before the reload makes returning to this screen show freshly fetched category
        // counts instead of stale or duplicated rows.
        sortList.clear();
        sortAdapter.notifyDataSetChanged();
        loadSortPage(currentPage);
    }

    private void loadSortPage(final int page) {
        // Example: with lastPage 1, a request for page 2 only marks the list as having no more
        // data and sends nothing.
        if (page > lastPage && lastPage != 0) {
            loadMoreListView.noMoreData();
        } else {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                // With no network, page 1 switches to the loading state view while later pages
                // just show a toast; the footer is reset in both cases.
                if (page == 1) {
                    setLoadingState(true);
                }else {
                    showToast(getString(R.string.request_check_net));
                }
                loadMoreListView.loadComplete();
            } else {
                // The progress indicator appears only when the list is empty, which is the
                // first-load case.
                if (sortList.size() == 0) {
                    lastPage = 1;
                    showProgress();
                }
                // Requests the given page with 20 categories per page.
                OkHttpClientManager
                        .getBuilder()
                        .url("https://api.shop.example/shop-category/manager/my-merchandise")
                        .addParams("page", String.valueOf(page))
                        .addParams("perPage", String.valueOf(20))
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                dismissProgress();
                                e.printStackTrace();
                                LogUtils.log(tag, "onError", e.toString());
                                loadMoreListView.loadComplete();
                                // Failures go through handler so page-1 errors show the error
                                // view.
                                handler.sendEmptyMessage(1004);
                            }

                            @Override
                            public void onResponse(String response) {
                                dismissProgress();
                                loadMoreListView.loadComplete();
                                LogUtils.log(tag, "onSuccess", response);
                                JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
                                // A missing or unparsable statusCode reads as -1 and falls into
                                // the default branch.
                                int status = JsonUtils.getInt(object, "statusCode", -1);
                                switch (status) {
                                    case 0:
                                        JSONObject data = JsonUtils.getJSONObject(object, "data", new JSONObject());
                                        JSONArray array = JsonUtils.getJSONArray(data, "source", new JSONArray());
                                        ArrayList<SortInfo> categories = JsonParser2.parseCategories3(array);
                                        // Page 1 replaces the list and later pages append to it.
                                        if (page == 1) {
                                            sortList.clear();
                                        }
                                        sortList.addAll(categories);
                                        // The view update runs in the Handler, which chooses
                                        // between the empty state and the list.
                                        handler.sendEmptyMessage(1003);
                                        break;
                                    case 1:
                                        // Status 1 sends the user to the login screen with a
                                        // message that the session has expired.
                                        openActivity(LoginActivity.class);
                                        showToast(getString(R.string.request_overdue));
                                        break;
                                    default:
                                        // Any other status shows the server's "msg" text and is
                                        // handled as a failure.
                                        String errMsg = JsonUtils.getString(object, "msg", "");
                                        showToast(errMsg);
                                        handler.sendEmptyMessage(1004);
                                        break;
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.error_error:
                setErrorState(false);
                loadSortPage(currentPage);
                break;
            case R.id.error_network:
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    setLoadingState(false);
                    loadSortPage(currentPage);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadMore() {
        loadMoreListView.loadComplete();
    }

    private class SortAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<SortInfo> items;
        private Context context;

        public SortAdapter(Context context, ArrayList<SortInfo> items) {
            this.context = context;
            this.items = items;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused when Android supplies a convertView; otherwise the row layout is
            // inflated.
            convertView = null == convertView ? inflater.inflate(R.layout.item_sort_edit_popwin, null)
                    : convertView;
            TextView name = (TextView) convertView.findViewById(R.id.sort_name);
            TextView info = (TextView) convertView.findViewById(R.id.sort_info);
            name.setText(items.get(position).getName());
            // Builds the count label around getCount(); for example a count of 12 puts 12 between
            // the fixed prefix and suffix.
            String amount = String.valueOf("共" + items.get(position).getCount() + "件商品");
            info.setText(amount);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.sort_check);
            // The row layout's checkbox is hidden, so rows show only the name and the goods count.
            checkBox.setVisibility(View.GONE);
            return convertView;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bound check ignores taps on positions past the data, such as a list footer.
        if (position < sortList.size()) {
            SortInfo sortInfo = sortList.get(position);
            String activity1 = FitmentNavIEditActivity.class.getSimpleName();
            String activity2 = FitmentNavTEditActivity.class.getSimpleName();
            String activity3 = FitmentAdSEditActivity.class.getSimpleName();
            String activity4 = FitmentAdREditActivity.class.getSimpleName();
            // The caller is matched by simple class name against four editor screens; with no
            // "from" extra, a tap does nothing.
            if (!StringUtils.isEmpty(fromActivity)) {
                if (fromActivity.equals(activity1)) {
                    nextIntent = new Intent(this, FitmentNavIEditActivity.class);
                } else if (fromActivity.equals(activity2)) {
                    nextIntent = new Intent(this, FitmentNavTEditActivity.class);
                } else if (fromActivity.equals(activity3)) {
                    nextIntent = new Intent(this, FitmentAdSEditActivity.class);
                } else if (fromActivity.equals(activity4)) {
                    nextIntent = new Intent(this, FitmentAdREditActivity.class);
                }
                // The chosen category travels under the "type" key to the matching editor.
                nextIntent.putExtra("type", sortInfo);
                startActivity(nextIntent);
            }
        }
    }

    // 1003: page loaded, 1004: request failed
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    // An empty result shows the empty state; otherwise the list is shown and the
                    // adapter is refreshed with the new rows.
                    if (sortList != null && sortList.size() == 0) {
                        setListState(true);
                    } else {
                        setListState(false);
                        sortAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1004:
                    // A failure on page 1 shows the error view; on a later page currentPage is
                    // lowered by one, for example from 3 to 2, so the next request asks for the
                    // page before the failed one.
                    if (currentPage == 1) {
                        setErrorState(true);
                    } else {
                        currentPage--;
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
