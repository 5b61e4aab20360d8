/*
 * Shows the top-level goods categories and passes the chosen one to CategoryGoodsActivity.
 * initData sets up the title bar, then requests the categories, or shows the network panel when
 * there is no network. The retry panels request again. The three show overrides switch among four
 * areas, the data layout and the message, error and network panels, and leave exactly one visible.
 * The search icon opens SearchGoodsActivity. Request results go to callback objects built with
 * this activity.
 */
package com.syrilio.android.client.ui.looksupply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.CategoryAdapter;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.NetworkUtils;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class ClassifiedLookupActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    static final String TAG = ClassifiedLookupActivity.class.getSimpleName();
    private ImageView backImage;
    private ImageView searchImage;
    private TextView titleView;
    LinearLayout dataLayout;
    ListView categoryListView;
    GridView categoryGridView;
    View errorView;
    View messageView;
    private View networkView;

    /**
     * Item positions in onItemClick index into categories.
     */
    CategoryAdapter adapter;
    ArrayList<Category> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_level_category);
        backImage = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        titleView = (TextView) findViewById(R.id.titlebar_tonglif_title);
        searchImage = (ImageView) findViewById(R.id.titlebar_tonglif_home_main);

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
        titleView.setText(getString(R.string.classification_lookup));
        backImage.setOnClickListener(this);
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);

        searchImage.setVisibility(View.VISIBLE);
        searchImage.setImageResource(R.drawable.search_black);
        searchImage.setOnClickListener(this);
        // With no network at start, no request is made: the data area is hidden and the network
        // panel shown.
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadCategories();
        } else {
            dataLayout.setVisibility(View.GONE);
            networkView.setVisibility(View.VISIBLE);
        }
    }

    /**
     *   加载品类列表
     */
    private void loadCategories() {
        // Does no network check. showLoading(false) shows the data area while the progress dialog
        // covers it.
        showLoading(false);
        showProgressDialog();
        HttpClient.get()
                .url("http://api.store.example/supplier/manager/category")
                .build()
                .execute(new CategoryListCallback(this));
    }

    /**
     * 加载子品类列表
     */
    private void loadSubCategories(String parentId) {
        // 当前没有网络
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            // Uses the same endpoint as loadCategories with a parentId added; when there is no
            // network it only shows a toast.
            showProgressDialog();
            HttpClient.get()
                    .url("http://api.store.example/supplier/manager/category")
                    .addParams("parentId", parentId)
                    .build()
                    .execute(new SubCategoryCallback(this));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both retry panels call loadCategories straight away, with no network check of their
            // own.
            case R.id.common_network:
                loadCategories();
                break;
            case R.id.common_error:
                loadCategories();
                break;
            case R.id.titlebar_tonglif_back:
                finish();
                break;
            case R.id.titlebar_tonglif_home_main:
                openActivity(SearchGoodsActivity.class);
                break;
        }
    }

    @Override
    protected void showLoading(boolean show) {
        // In each branch exactly one of the four areas stays visible; false shows the data area,
        // as do the false branches of showError and showNetworkError.
        if (show) {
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

    @Override
    protected void showError(boolean show) {
        if (show) {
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

    @Override
    protected void showNetworkError(boolean show) {
        if (show) {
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
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Clicks past the list are ignored. The id, name and from = 1 are sent, and
        // CategoryGoodsActivity reads the id and name only when from is 1.
        if (i < categories.size() && !ListUtils.isEmpty(categories)) {
            Intent intent = new Intent(ClassifiedLookupActivity.this, CategoryGoodsActivity.class);
            intent.putExtra("categoryId", categories.get(i).getId());
            intent.putExtra("categoryName", categories.get(i).getName());
            intent.putExtra("from", 1);
            startActivity(intent);
        }
    }
}
