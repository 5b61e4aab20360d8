/*
 * Browses goods categories in two levels: first-level names in a list on the left and the children
 * of the selected one in a grid. initData checks connectivity and calls loadFirstLevel, which
 * builds the list adapter, selects row 0 and calls loadSubCategories with its id. Tapping another
 * row reselects it and calls loadSubCategories again, and tapping a grid cell opens
 * CategoryGoodsActivity with that child's id and name. Both levels come from the same endpoint;
 * the second-level request adds a parentId parameter. The subRequestSeq counter makes sure only
 * the reply to the newest second-level request reaches the grid. Failure, empty results and no
 * connection are shown by swapping dataLayout for the error, message or network view.
 */
package com.syrilio.android.client.ui.shop.looksupply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.CategoryOneAdapter;
import com.syrilio.android.client.adapter.goods.CategoryTwoAdapter;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 二级类别，将一、二级列表分开
 */
public class ClassifiedLookupActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private static final String TAG = ClassifiedLookupActivity.class.getSimpleName();
    private ImageView backButton, searchButton;
    private TextView titleText;
    /**
     * Holds the list and the grid together, so hiding it hides both levels at once.
     */
    private LinearLayout dataLayout;
    private ListView categoryListView;
    private GridView categoryGridView;
    private View messageView, networkView, errorView;

    /**
     * Children of the selected first-level category; a new list is built for each accepted reply
     * and read by onItemClick. It stays null until the first reply is accepted.
     */
    private ArrayList<SortInfo> subCategories;
    private CategoryTwoAdapter gridAdapter;
    /**
     * Goes up by one for each second-level request. Example: tapping row A takes 1 and row B takes
     * 2; if A's reply arrives after that, 1 differs from 2 and the reply is dropped, so B's
     * children are not overwritten.
     */
    private int subRequestSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs initViews, then initData, then loadFirstLevel, in that order.
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_level_category);
        backButton = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_name);
        searchButton = (ImageView) findViewById(R.id.title_share);
        dataLayout = (LinearLayout) findViewById(R.id.data_linear);
        categoryListView = (ListView) findViewById(R.id.category_listview);
        categoryGridView = (GridView) findViewById(R.id.category_gridview);

        errorView = findViewById(R.id.common_error);
        messageView = findViewById(R.id.common_message);
        networkView = findViewById(R.id.common_network);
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

        // Offline, both panes are hidden and only the network view shows; tapping it calls
        // loadFirstLevel.
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadFirstLevel();
        } else {
            dataLayout.setVisibility(View.GONE);
            networkView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载商品分类的第一级列表
     */
    private void loadFirstLevel() {
        // Shows dataLayout and hides the other three views, so a retry from the error or network
        // view clears them before the request goes out.
        setListState(false);
        showProgress();
        // 调用网络请求，获取一级名称列表
        OkHttpClientManager.getBuilder().url("http://api.shop.example/supplier/manager/category").build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onFailure(Call call, Exception ex) {
                        dismissProgress();
                        ex.printStackTrace();
                        LogUtils.logError(TAG, "onError", ex.toString());
                        // On failure both panes are hidden and the error view shown; tapping the
                        // error view loads the first level again.
                        dataLayout.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                        showToastById(R.string.fail_server);
                    }

                    @Override
                    public void onSuccess(String response) {
                        dismissProgress();
                        LogUtils.logError(TAG, "onSuccess", response);
                        JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                        int status = JsonUtils.getInt(jsonObject, "statusCode", -1);
                        switch (status) {
                            case 0:
                                JSONArray array = JsonUtils.getJSONArray(jsonObject, "data", new JSONArray());
                                ArrayList<SortInfo> firstList = JsonParser2.parseSortedNames(array);
                                // Copied into a final local so the row listener below can capture
                                // it; each successful load builds its own list, adapter and
                                // listener.
                                final ArrayList<SortInfo> categories = new ArrayList<SortInfo>();
                                categories.addAll(firstList);
                                LogUtils.logError(TAG, "firstList", categories.toString());
                                if (!ListUtils.isEmpty(categories)) {
                                    messageView.setVisibility(View.GONE);
                                    final CategoryOneAdapter firstAdapter = new CategoryOneAdapter(ClassifiedLookupActivity.this, categories);
                                    categoryListView.setAdapter(firstAdapter);
                                    // Row 0 is selected and its children are loaded at once, so
                                    // the grid is not blank on first display.
                                    firstAdapter.setSelectedPosition(0);
                                    firstAdapter.notifyDataSetChanged();
                                    loadSubCategories(categories.get(0).getId());
                                    categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // Ignores positions past the end of the list.
                                            if (position < categories.size()) {
                                                firstAdapter.setSelectedPosition(position);
                                                firstAdapter.notifyDataSetChanged();
                                                String key = categories.get(position).getId();
                                                loadSubCategories(key);
                                            }
                                        }
                                    });
                                } else {
                                    // With no first-level categories, the message view is shown
                                    // and no second-level request is made.
                                    messageView.setVisibility(View.VISIBLE);
                                }
                                break;
                            // Status 1 opens the login screen with a toast; the views stay as they
                            // were.
                            case 1:
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            // Any other status, including -1 for a missing field, hides both
                            // panes, shows the error view and toasts the server's msg.
                            default:
                                dataLayout.setVisibility(View.GONE);
                                errorView.setVisibility(View.VISIBLE);
                                String msg = JsonUtils.getString(jsonObject, "msg", "");
                                showToast(msg);
                                break;
                        }
                    }
                });
    }

    private void loadSubCategories(String key) {
        // The counter is raised before the connectivity check, so even an offline tap makes any
        // reply still in flight stale.
        final int seq = ++subRequestSeq;
        // Offline, only a toast is shown and the grid keeps its current contents.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();
            // 调用网络请求，获取该key对应的二级分类，并显示更新数据
            OkHttpClientManager.getBuilder().url("http://api.shop.example/supplier/manager/category")
                    .addParam("parentId", key).build()
                    .enqueue(new StringCallback() {
                        @Override
                        public void onFailure(Call call, Exception ex) {
                            // On failure the progress is dismissed and the error logged; the grid
                            // and views are left as they were.
                            dismissProgress();
                            ex.printStackTrace();
                            LogUtils.logError(TAG, "onError", ex.toString());
                        }

                        @Override
                        public void onSuccess(String response) {
                            // The progress is dismissed before the staleness check, so a dropped
                            // reply still closes it.
                            dismissProgress();
                            // A reply whose sequence number is not the latest is ignored.
                            if (seq != subRequestSeq) {
                                return;
                            }
                            LogUtils.logError(TAG, "onSuccess", response);
                            JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                            int status = JsonUtils.getInt(jsonObject, "statusCode", -1);
                            switch (status) {
                                case 0:
                                    JSONArray array = JsonUtils.getJSONArray(jsonObject, "data", new JSONArray());
                                    ArrayList<SortInfo> mSecondList = JsonParser2.parseSortedNames(array);
                                    // A new list and adapter are built on each accepted reply; the
                                    // grid's item clicks go to this activity's onItemClick.
                                    subCategories = new ArrayList<SortInfo>();
                                    subCategories.addAll(mSecondList);
                                    LogUtils.logError(TAG, "mSecondList", subCategories.toString());
                                    gridAdapter = new CategoryTwoAdapter(ClassifiedLookupActivity.this, subCategories);
                                    categoryGridView.setAdapter(gridAdapter);
                                    categoryGridView.setOnItemClickListener(ClassifiedLookupActivity.this);
                                    break;
                                // Status 1 opens the login screen with a toast; the grid is left
                                // unchanged.
                                case 1:
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                    break;
                                // For any other status the server's msg is shown and the grid
                                // keeps its previous children.
                                default:
                                    String msg = JsonUtils.getString(jsonObject, "msg", "");
                                    showToast(msg);
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * true shows only the empty message; false shows only dataLayout with both panes.
     */
    @Override
    protected void setListState(boolean empty) {
        if (empty) {
            messageView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
            dataLayout.setVisibility(View.GONE);
        } else {
            dataLayout.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
        }
    }

    /**
     * true shows only the error view; false shows only dataLayout.
     */
    @Override
    protected void setErrorState(boolean error) {
        if (error) {
            errorView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
            dataLayout.setVisibility(View.GONE);
        } else {
            dataLayout.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
        }
    }

    /**
     * true shows only the network view; false shows only dataLayout.
     */
    @Override
    protected void setLoadingState(boolean load) {
        if (load) {
            networkView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            dataLayout.setVisibility(View.GONE);
        } else {
            networkView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            dataLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;

            case R.id.title_share:
                // 跳搜索界面
                openActivity(SearchGoodsActivity.class);
                break;

            // Both the error view and the network view reload the first level from the start,
            // which in turn reloads the children of row 0.
            case R.id.common_error:
                // 重新加载一级列表数据
                loadFirstLevel();
                break;

            case R.id.common_network:
                // 重新加载一级列表数据
                loadFirstLevel();
                break;

            default:
                break;
        }
    }

    /**
     * Opens the goods list for the tapped child, passing category_id, category_name and a from
     * value of 1.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position must fall inside the current children before any extras are read.
        if (position < subCategories.size() && !ListUtils.isEmpty(subCategories)) {
            Intent intent = new Intent(this, CategoryGoodsActivity.class);
            intent.putExtra("category_id", subCategories.get(position).getId());
            intent.putExtra("category_name", subCategories.get(position).getName());
            intent.putExtra("from", 1);
            startActivity(intent);
        }
    }
}
