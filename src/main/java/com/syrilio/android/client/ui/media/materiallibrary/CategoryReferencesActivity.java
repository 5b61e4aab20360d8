/*
 * Shows the full list of material-library categories, fetched in one GET request, and lets the
 * user go back or open material search. Startup runs onCreate, then initViews, then initData, then
 * loadCategories, so views are found before listeners, adapter and request use them. The request
 * callback fills the shared categoryList and then posts message 1003 or 1004 to the handler, which
 * switches the visible view. Four views (network, message, error, list) share one screen area, and
 * each state method shows exactly one of them. The "from" extra is turned into fromType, which
 * later selects the "type" passed to search.
 */
package com.syrilio.android.client.ui.media.materiallibrary;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.CategoryListAdapter;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.model.CategoryList;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * 素材库分类页面（引用）
 */
public class CategoryReferencesActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backImage;
    private TextView titleText;
    private ImageView shareImage;
    private ListView listView;
    private CategoryListAdapter adapter;
    private ArrayList<CategoryList> categoryList;

    private View networkView, messageView, errorView;
    /**
     * Stays 1 when there is no intent; otherwise it is recomputed from the "from" extra in
     * initData.
     */
    private int fromType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }


    @Override
    protected void initViews() {
        setContentView(R.layout.activity_category_references);

        backImage = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_name);
        shareImage = (ImageView) findViewById(R.id.title_share);
        listView = (ListView) findViewById(R.id.listView);

        networkView = findViewById(R.id.common_network);
        messageView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);

        initData();
    }

    @Override
    protected void initData() {
        backImage.setOnClickListener(this);
        titleText.setText(getString(R.string.classification_quote));
        shareImage.setOnClickListener(this);
        networkView.setOnClickListener(this);
        errorView.setOnClickListener(this);

        // Worked mapping: from=0 gives fromType 1; from=1 gives fromType 3; a missing extra (-1)
        // gives fromType 1, the same as 0.
        Intent intent = getIntent();
        if (intent != null) {
            int type = intent.getIntExtra("from", -1);
            if (type == 0) {
                fromType = type + 1;
            } else {
                fromType = type + 2;
            }
        }

        // The adapter keeps this same list instance, so results are added to it in place and the
        // adapter is only notified afterwards.
        categoryList = new ArrayList<>();
        adapter = new CategoryListAdapter(CategoryReferencesActivity.this, categoryList);
        listView.setAdapter(adapter);

        loadCategories();
    }

    private void loadCategories() {
        // With no network, no request is sent and the network view is shown instead; tapping that
        // view retries.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            setLoadingState(true);
        } else {
            showProgress();
            String url = "http://api.example/wemedia/list-category-all";
            OkHttpClientManager.get()
                    .url(url).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                    LogUtils.logError(tag, "onError", e.toString());
                    handler.sendEmptyMessage(1004);
                }

                @Override
                public void onResponse(String response) {
                    dismissProgress();
                    LogUtils.logError(tag, "onSuccess", response);
                    // If the body does not parse, an empty object is used, so statusCode reads -1
                    // and the default branch shows the error view.
                    JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
                    int statusCode = JsonUtils.getInt(object, "statusCode", -1);

                    switch (statusCode) {
                        case 0:
                            //成功
                            JSONArray array = JsonUtils.getJSONArray(object, "data", new JSONArray());
                            ArrayList<CategoryList> list = JsonParser2.parseCategoryGroupList(array);
                            // Appends to whatever the list already holds, and the views change
                            // only after the handler receives 1003.
                            categoryList.addAll(list);
                            LogUtils.logError(tag, "all category list", categoryList.toString());
                            handler.sendEmptyMessage(1003);
                            break;

                        case 1:
                            //没登录
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;

                        default:
                            // If the body has no "msg", an empty string is passed to showToast.
                            String msg = JsonUtils.getString(object, "msg", "");
                            showToast(msg);
                            handler.sendEmptyMessage(1004);
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_network:
                // Retries only when a connection exists; otherwise only a toast is shown and the
                // network view stays.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    loadCategories();
                } else {
                    showToast(getString(R.string.request_check_net));
                }
                break;
            case R.id.common_error:
                // Retries without checking first, because loadCategories falls back to the network
                // view when offline.
                loadCategories();
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.title_share:
                //搜索素材
                Intent intent = new Intent(CategoryReferencesActivity.this, SearchMaterialContentActivity.class);
                // Turns fromType back into a search type: fromType 1 gives 0 and fromType 3 gives
                // 1, so from=1 round-trips to 1 while a missing extra becomes 0.
                if (fromType == 1) {
                    intent.putExtra("type", fromType - 1);
                } else {
                    intent.putExtra("type", fromType - 2);
                }
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void setListState(boolean isEmpty) {
        // Empty shows the message view alone; otherwise only the list is visible.
        if (isEmpty) {
            networkView.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            networkView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setErrorState(boolean isError) {
        // Error shows the error view alone; false gives the same layout as a non-empty list.
        if (isError) {
            networkView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            networkView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setLoadingState(boolean isLoading) {
        // Loading here means the no-network view is shown, not a progress indicator, which
        // showProgress handles separately.
        if (isLoading) {
            networkView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            networkView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A no-argument Handler uses the looper of the thread that builds the activity, so view
     * changes requested from the request callbacks are made in handleMessage on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    // A non-empty list shows the list and refreshes the adapter; an empty result
                    // shows the message view without notifying the adapter.
                    if (categoryList != null && categoryList.size() == 0) {
                        setListState(true);
                    } else {
                        setListState(false);
                        adapter.notifyDataSetChanged();
                    }
                    break;

                case 1004:
                    //请求失败
                    setErrorState(true);
                    break;
            }
        }
    };
}
