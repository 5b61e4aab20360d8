/*
 * Shows one flat list of goods categories fetched from the server, with a search shortcut in the
 * title bar. onCreate runs initViews, which binds the views and calls initData; initData wires the
 * click listeners, attaches an adapter to the shared categories list and starts loadCategories.
 * The network callback fills that list and posts a message code to the handler, which chooses the
 * list, the empty message or the error view. Four views take turns on screen: the list, the empty
 * message, the error view and the network view, and each set*State method shows one of them and
 * hides the other three. Tapping the error or network view runs the load again.
 */
package com.syrilio.android.client.ui.shop.looksupply;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.CategoryReferenceAdapter;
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

/**
 * 分类查找界面
 */
public class CategoryLookupActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton, searchButton;
    private TextView titleText;
    private ListView listView;
    /**
     * Alternatives to the list: empty result, request failure and no connection; the set*State
     * methods show one at a time.
     */
    private View messageView, networkView, errorView;

    private CategoryReferenceAdapter adapter;
    /**
     * The same list object is handed to the adapter in initData, so rows are added here in place
     * and only notifyDataSetChanged is needed to show them.
     */
    private ArrayList<CategoryList> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews calls initData, which starts the first request, so the whole setup runs from
        // this one call.
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_category_references);

        backButton = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_name);
        searchButton = (ImageView) findViewById(R.id.title_share);

        listView = (ListView) findViewById(R.id.listView);

        networkView = findViewById(R.id.common_network);
        messageView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);

        // initData uses the view fields bound above, so it must come after the findViewById calls.
        initData();
    }

    @Override
    protected void initData() {
        titleText.setText(getString(R.string.classification_lookup));
        backButton.setOnClickListener(this);
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);

        searchButton.setVisibility(View.VISIBLE);
        searchButton.setImageResource(R.drawable.search_black);
        searchButton.setOnClickListener(this);

        // Created before the adapter because the adapter keeps this reference; replacing the field
        // later would leave the adapter on the old list.
        categories = new ArrayList<>();
        adapter = new CategoryReferenceAdapter(this, categories);
        listView.setAdapter(adapter);

        loadCategories();
    }

    /**
     * 获取商品分类信息
     */
    private void loadCategories() {
        // Without a connection the network view is shown and no request is sent; tapping that view
        // checks again and retries.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            setLoadingState(true);
            return;
        }
        showProgress();
        // Sends a type parameter of "0"; the reply is read as JSON with statusCode, data and msg
        // fields.
        OkHttpClientManager.getBuilder().addParam("type", String.valueOf(0))
                .url("http://api.shop.example/merchandise/manager/bused-books-category").build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onFailure(Call call, Exception ex) {
                        dismissProgress();
                        ex.printStackTrace();
                        LogUtils.logError(tag, "onError", ex.toString());
                        // Code 1004 makes the handler show the error view, which calls
                        // loadCategories again when tapped.
                        handler.sendEmptyMessage(1004);
                    }

                    @Override
                    public void onSuccess(String response) {
                        dismissProgress();
                        LogUtils.logError(tag, "onSuccess", response);
                        // Text that cannot be parsed falls back to the empty object passed in, and
                        // a missing statusCode reads as -1, so both reach the default branch.
                        JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                        int status = JsonUtils.getInt(jsonObject, "statusCode", -1);
                        switch (status) {
                            case 0:
                                JSONArray array = JsonUtils.getJSONArray(jsonObject, "data", new JSONArray());
                                ArrayList<CategoryList> categoryLists = JsonParser2.parseCategoryTreeList(array);
                                categories.addAll(categoryLists);
                                LogUtils.logError(tag, "all category list", categories.toString());
                                // Code 1003 leaves the choice between the list and the empty
                                // message to the handler.
                                handler.sendEmptyMessage(1003);
                                break;
                            case 1:
                                // Status 1 opens the login screen with a toast and changes no view
                                // state here.
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                // Any other status, including -1 for a missing field, shows the
                                // server's msg text and then the error view.
                                String msg = JsonUtils.getString(jsonObject, "msg", "");
                                showToast(msg);
                                handler.sendEmptyMessage(1004);
                                break;
                        }
                    }
                });
    }

    /**
     * A Handler built with no arguments is bound to the Looper of the thread creating the
     * activity, so handleMessage runs on that thread; only codes 1003 and 1004 are acted on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1004:
                    setErrorState(true);
                    break;
                case 1003:
                    // Example: a data array of zero items leaves size 0 and shows the empty
                    // message; three items show the list and refresh the adapter.
                    if (categories != null && categories.size() == 0) {
                        setListState(true);
                    } else {
                        setListState(false);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * true shows only the empty message; false shows only the list.
     */
    @Override
    protected void setListState(boolean empty) {
        if (empty) {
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

    @Override
    protected void setErrorState(boolean error) {
        if (error) {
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

    /**
     * true shows only the network view; false shows only the list.
     */
    @Override
    protected void setLoadingState(boolean loading) {
        if (loading) {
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
    public void onClick(View v) {
        // Dispatches on view id; the four clickable views are registered in initData.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;

            case R.id.title_share:
                // 跳搜索界面
                openActivity(SearchGoodsActivity.class);
                break;

            case R.id.common_error:
                loadCategories();
                break;

            case R.id.common_network:
                // Retries only once a connection is present; otherwise a toast appears and the
                // network view stays.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    loadCategories();
                }
                break;

            default:
                break;
        }
    }
}
