/*
 * Shows the materials of one category in a load-more list, ten per page, using the category id,
 * name and numeric type from the starting intent. loadMaterials checks the last-page bound and the
 * connection, then sends a GET whose result goes to MaterialListCallback; page and lastPage are
 * the paging state shared with it. The adapter gets this activity as its favorite and reference
 * listener. Both toggles pick an endpoint from the item's current status, favorites also from its
 * media type. They then post with a callback given the previous status and the item.
 */
package com.syrilio.android.client.ui.materiallibrary;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.MaterialAdapter;
import com.syrilio.android.client.model.MaterialItem;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.WebViewActivity;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

/**
 * Registers itself as the click, item-click, load-more and adapter listener, so every user action
 * arrives through the overrides below.
 */
public class CategoryMaterialActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, MaterialAdapter.OnFavoriteClickListener,
        MaterialAdapter.OnMaterialReferenceListener, LoadMoreListView.OnLoadMoreListener {

    private ImageView backButton;
    private TextView titleView;

    MaterialAdapter materialAdapter;
    /**
     * Handed to the adapter, and indexed directly by the positions reported by rows and the list
     * view.
     */
    ArrayList<MaterialItem> materialList;

    int page = 1;
    /**
     * Upper bound for requested pages; 0 switches the bound off, and an empty list resets it to 1
     * before a request.
     */
    int lastPage = 1;

    Handler handler = new MaterialHandler(this);

    // 素材类型
    private int type;
    // 分类标识
    private String categoryId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup runs as a chain: onCreate calls initViews, which finds the views and then calls
        // initData.
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_category_material);

        backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        titleView = (TextView) findViewById(R.id.titlebar_tonglif_title);

        // These four are inherited fields, assigned here before initData wires them.
        loadMoreListView = (LoadMoreListView) findViewById(R.id.common_listview);
        networkLayout = findViewById(R.id.common_network); // 网络异常
        messageLayout = findViewById(R.id.common_message); // 信息
        errorLayout = findViewById(R.id.common_error); // 错误

        initData();
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        errorLayout.setOnClickListener(this);
        networkLayout.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            // An empty or absent categoryId leaves the field at its initial value, which is still
            // sent as the categoryId parameter.
            if (!StringUtils.isEmpty(intent.getStringExtra("categoryId"))) {
                categoryId = intent.getStringExtra("categoryId");
            }

            // The title is set only for a non-empty name; otherwise the layout's own title text
            // stays.
            if (!StringUtils.isEmpty(intent.getStringExtra("categoryName"))) {
                String categoryName = intent.getStringExtra("categoryName");
                titleView.setText(categoryName);
            }

            // A missing type extra gives -1, which is still sent as the type parameter.
            type = intent.getIntExtra("type", -1);
        }

        materialList = new ArrayList<MaterialItem>();
        // The list is created before the adapter so the same reference can be passed to it.
        materialAdapter = new MaterialAdapter(this, materialList);
        // 设置素材类型
        materialAdapter.setType(1);
        // 监听引用
        materialAdapter.setOnMaterialReferenceListener((MaterialAdapter.OnMaterialReferenceListener) this);
        // 监听收藏
        materialAdapter.setOnFavoriteClickListener((MaterialAdapter.OnFavoriteClickListener) this);
        // 设置适配器
        loadMoreListView.setAdapter(materialAdapter);
        // 底部刷新
        loadMoreListView.setLoadMoreListen(this);
        // After the adapter and listeners are in place, initData ends by loading page 1.
        loadMoreListView.setOnItemClickListener(this);

        // 加载素材列表
        loadMaterials(page);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions past the list are ignored, and a row without a source URL does nothing when
        // tapped.
        if (position < materialList.size()) {
            // 素材原文链接，如果不为空则进行跳转
            String sourceUrl = materialList.get(position).getSourceUrl();
            if (!StringUtils.isEmpty(sourceUrl)) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", sourceUrl);
                startActivity(intent);
            }
        }
    }

    /**
     * 加载分类素材
     */
    private void loadMaterials(int materialPage) {
        // 如果请求的页码大于列表最后一页的页码，则表示已到列表终点，不执行加载
        if (materialPage > lastPage && lastPage != 0) {
            // Example: with lastPage 3, a request for page 4 stops here with a toast and no
            // request.
            showToast(getString(R.string.request_last));
            loadMoreListView.loadComplete();
            return;
        }

        // 没有网络连接则给出提示
        if (!NetworkUtils.isConnected(this)) {
            // Offline on page 1 shows the network layout; later pages only toast, so loaded rows
            // stay visible.
            if (materialPage == 1) {
                showNetworkLayout(true);
            } else {
                showToast(getString(R.string.request_check_net));
            }
            // Every early return ends the list's load-more state.
            loadMoreListView.loadComplete();
            return;
        }

        // 没有素材数据时显示等待圈
        if (materialList == null || materialList.size() == 0) {
            // An empty list marks a first load: lastPage goes back to 1 so page 1 passes the
            // bound, and loading replaces the message layout.
            lastPage = 1; // 设置最后一页
            showMessageLayout(false);
            showLoading();
        }

        // type and categoryId come from the intent, with perPage fixed at 10; MaterialListCallback
        // is given this activity.
        HttpClient.get().addParam("type", String.valueOf(type))
                .addParam("categoryId", categoryId)
                .addParam("page", String.valueOf(materialPage))
                .addParam("perPage", String.valueOf(10)).url("http://api.shop.example/material/list")
                .build().execute(new MaterialListCallback(this));
    }

    @Override
    public void onLoadMore() {
        // page advances only while connected, so an offline attempt asks for the same page
        // again later.
        if (NetworkUtils.isConnected(this)) {
            loadMaterials(++page);
        } else {
            // Example: with page 2 while offline, this asks for page 3 and page stays 2, so the
            // next connected load-more advances page to 3. When connected with lastPage 3 and page
            // 3, page still becomes 4 and loadMaterials stops at its last-page check.
            loadMaterials(page + 1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_tonglif_back: // 返回
                finish();
                break;

            case R.id.common_error:// 加载失败
                // 隐藏失败布局
                showErrorLayout(false);
                // 请求数据
                loadMaterials(page);
                break;

            case R.id.common_network:// 网络异常
                // The connection is checked again, so tapping while still offline only shows a
                // toast and leaves the network layout up.
                if (!NetworkUtils.isConnected(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    // 不显示网络异常，直接显示加载中
                    showNetworkLayout(false);
                    // 请求数据
                    loadMaterials(page);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 引用素材
     *
     * @param referencePosition 待引用的素材在列表中的位置
     */
    private void toggleReference(int referencePosition) {

        // When offline only a toast is shown, and no loading indicator appears.
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showLoading(); // 显示加载中

            // 素材
            MaterialItem materialItem = materialList.get(referencePosition);
            // 关联ID
            String id = materialItem.getId();
            // 媒体类型：1-微媒/2-文章/3-活动/4-投票
            int wemediaType = materialItem.getWemediaType();
            // 引用状态，0 为未引用
            int status = materialItem.getReferenceStatus();
            // 引用或取消引用接口请求地址
            String referenceUrl = status == 0 ? "http://api.shop.example/shop/reference"
                    : "http://api.shop.example/shop/reference/cancel";

            // Status 0 posts to the reference endpoint, and any other value to its cancel
            // endpoint. The media type is sent as a string. ReferenceCallback gets the pre-request
            // status and the item.
            HttpClient.post().addParam("relationId", id)
                    .addParam("wemediaType", String.valueOf(wemediaType))
                    .url(referenceUrl).build()
                    .execute(new ReferenceCallback(this, status, materialItem));
        }
    }

    /**
     * 收藏素材
     *
     * @param favoritePosition 待收藏素材在列表中的位置
     */
    private void toggleFavorite(int favoritePosition) {
        // When offline only a toast is shown, and no loading indicator appears.
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showLoading(); // 显示加载中

            // 素材数据对象
            MaterialItem materialItem = materialList.get(favoritePosition);
            // 关联ID
            String id = materialItem.getId();
            // 店铺ID
            String supplierId = materialItem.getShopId();
            // 媒体类型：1-微媒/2-文章/3-活动/4-投票
            int wemediaType = materialItem.getWemediaType();
            // 收藏状态，0 为未收藏
            int status = materialItem.getFavoriteStatus();

            // 判断待请求的接口地址
            String favoriteUrl = "";
            // Eight endpoints are chosen by status and media type. Example: status 1 with
            // wemediaType 3 picks the activity cancel endpoint. A media type outside 1 to 4
            // matches no branch.
            if (status == 0) { // 未收藏
                if (wemediaType == 1) { // 微媒
                    favoriteUrl = "http://api.shop.example/user/favorite/wemedia";
                } else if (wemediaType == 2) { // 文章
                    favoriteUrl = "http://api.shop.example/user/favorite/material";
                } else if (wemediaType == 3) { // 活动
                    favoriteUrl = "http://api.shop.example/user/favorite/activity";
                } else if (wemediaType == 4) { // 投票
                    favoriteUrl = "http://api.shop.example/user/favorite/vote";
                }
            } else { // 已收藏
                if (wemediaType == 1) { // 微媒
                    favoriteUrl = "http://api.shop.example/user/favorite/wemedia/cancel";
                } else if (wemediaType == 2) { // 文章
                    favoriteUrl = "http://api.shop.example/user/favorite/material/cancel";
                } else if (wemediaType == 3) { // 活动
                    favoriteUrl = "http://api.shop.example/user/favorite/activity/cancel";
                } else if (wemediaType == 4) { // 投票
                    favoriteUrl = "http://api.shop.example/user/favorite/vote/cancel";
                }
            }

            // shopId comes from the item's shop id; MaterialFavoriteCallback gets the pre-request
            // status and the item.
            HttpClient.post().addParam("shopId", supplierId)
                    .addParam("relationId", id).url(favoriteUrl)
                    .build().execute(new MaterialFavoriteCallback(this, status, materialItem));
        }
    }

    @Override
    public void onReferenceClick(int position) {
        toggleReference(position);
    }

    @Override
    public void onFavoriteClick(int position) {
        toggleFavorite(position);
    }
}
