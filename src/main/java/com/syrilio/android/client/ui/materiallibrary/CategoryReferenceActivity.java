/*
 * Lets the user pick a material category for referencing. A list of five fixed type names is shown
 * with one row selected, and the categories of the chosen type are fetched from one of two
 * endpoints. The intent's from extra sets both the selected row and currentType. currentType then
 * drives the category request, the type given to the search screen and the type given to
 * CategoryMaterialActivity. categoryList, which onItemClick reads, is cleared before each retry.
 */
package com.syrilio.android.client.ui.materiallibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.CategoryAdapter3;
import com.syrilio.android.client.adapter.ReferenceAdapter;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.builder.RequestBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.NetworkUtils;

import java.util.ArrayList;

/**
 * Registers itself as the click listener for the title bar and state layouts; row clicks on the
 * category list go to CategoryItemClickListener instead.
 */
public class CategoryReferenceActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    static final String TAG = CategoryReferenceActivity.class.getSimpleName();

    // 标题布局
    private ImageView backButton;
    private TextView titleView;
    private ImageView homeButton;

    private ListView categoryListView;
    GridView categoryGridView;

    ReferenceAdapter adapter;

    private View errorView;
    private View networkView;

    ArrayList<Category> categoryList;

    ArrayList<Category> categories;
    /**
     * Row order matters: a row's index matches the from value used to select it.
     */
    private String[] names = {"文章", "音频", "视频", "活动", "投票"};// 默认分类

    // 来源分类在列表中的位置
    private int from;
    // 分类类型
    int currentType = 1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_level_category);

        // 标题布局
        backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        titleView = (TextView) findViewById(R.id.titlebar_tonglif_title);
        homeButton = (ImageView) findViewById(R.id.titlebar_tonglif_home_main);

        categoryListView = (ListView) findViewById(R.id.category_listview);
        categoryGridView = (GridView) findViewById(R.id.category_gridview);

        errorView = findViewById(R.id.common_error);
        networkView = findViewById(R.id.common_network);
        initData();
    }

    @Override
    protected void initData() {
        // 设置标题
        titleView.setText(getString(R.string.classification_quote));
        backButton.setOnClickListener(this);
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);

        // 显示搜索按钮
        homeButton.setVisibility(View.VISIBLE);
        homeButton.setImageResource(R.drawable.common_gray_search);
        homeButton.setOnClickListener(this);

        // 列表数据
        categoryListView.setVisibility(View.VISIBLE);
        // 获取传递数据
        Intent intent = getIntent();
        if (intent != null) {
            // Maps from to a type: 0 gives 1, any other value gives from + 2, so 1 gives 3 and 3
            // gives 5. A missing extra gives -1, which also yields type 1, so type 2 never comes
            // from this mapping.
            from = intent.getIntExtra("from", -1);
            if (from == 0) { // 文章
                currentType = from + 1;
            } else {
                currentType = from + 2;
            }
        }

        // 默认分类数据
        categories = buildDefaultCategories();
        // 分类列表适配器
        CategoryAdapter3 categoryAdapter = new CategoryAdapter3(this, categories);
        categoryListView.setAdapter(categoryAdapter);

        // 设置选择分类
        if (from == 0) { // 文章
            // Both branches select row from: from 0 gives 1 - 1 = 0, and from 2 gives type 4 and 4
            // - 2 = 2.
            categoryAdapter.setSelectedPosition(currentType - 1);
        } else {
            categoryAdapter.setSelectedPosition(currentType - 2);
        }
        categoryAdapter.notifyDataSetChanged();
        // from 4, type 6, loads no categories here; only the default list is shown.
        if (from != 4) {
            // 获取数据
            loadCategories(currentType);
        }
        // 分类项点击事件
        categoryListView.setOnItemClickListener(new CategoryItemClickListener(this, categoryAdapter));
    }

    // 默认数据
    private ArrayList<Category> buildDefaultCategories() {
        // Builds one Category per name in array order, with only the name set.
        ArrayList<Category> list = new ArrayList<Category>();
        for (String name : names) {
            Category category = new Category();
            category.setName(name);
            list.add(category);
        }
        return list;
    }

    private void loadCategories(int selectedType) {

        // Loading is shown before the request, and no connection check is made first.
        showLoading(); // 显示加载中

        String categoryUrl = "http://api.shop.example/shop-activity/category-list";

        RequestBuilder requestBuilder = HttpClient.get();
        // Types 1, 3 and 4 use the wemedia category endpoint with a wemediaType parameter. Any
        // other type, such as 5, uses the shop-activity category list with no parameters.
        if (selectedType == 1 || selectedType == 3 || selectedType == 4) {
            requestBuilder.addParam("wemediaType", String.valueOf(selectedType));
            categoryUrl = "http://api.shop.example/wemedia/list-category";
        }

        // 接口请求地址
        requestBuilder.url(categoryUrl).build()
                .execute(new CategoryListCallback(this, selectedType));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_tonglif_back: // 返回
                finish();
                break;

            case R.id.titlebar_tonglif_home_main: // 搜索
                Intent searchIntent = new Intent(this, SearchMaterialContentActivity.class);
                // Turns currentType back into a row index: type 1 gives 0, and type 4 gives 2,
                // matching from.
                if (currentType == 1) {
                    searchIntent.putExtra("type", currentType - 1);
                } else {
                    searchIntent.putExtra("type", currentType - 2);
                }
                startActivity(searchIntent);
                break;

            case R.id.common_error:// 加载失败
                // Fetched categories are dropped before the reload, so the retry starts from an
                // empty list.
                if (!ListUtils.isEmpty(categoryList)) {
                    categoryList.clear();
                }
                loadCategories(currentType);
                break;

            case R.id.common_network:
                // While still offline a tap does nothing, with no toast.
                if (NetworkUtils.isConnected(this)) {
                    if (!ListUtils.isEmpty(categoryList)) {
                        categoryList.clear();
                    }
                    loadCategories(currentType);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Sends the id, name and type under the extra keys that CategoryMaterialActivity reads.
        // currentType becomes that screen's type request parameter.
        if (position < categoryList.size() && !ListUtils.isEmpty(categoryList)) {
            // 素材分类ID
            Intent intent = new Intent(this, CategoryMaterialActivity.class);
            intent.putExtra("categoryId", categoryList.get(position).getId());
            intent.putExtra("categoryName", categoryList.get(position).getName());
            intent.putExtra("type", currentType);
            startActivity(intent);
        }
    }
}
