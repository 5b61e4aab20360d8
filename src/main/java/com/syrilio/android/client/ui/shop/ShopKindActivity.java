/*
 * Lets the user pick a shop kind from a list loaded from the server and save its code. initData
 * reads the current kind name from "shopInfo", then either loads the list or shows the network
 * view. KindLoadCallback parses the reply into kinds and calls showKinds, which highlights the row
 * matching that name. Tapping a row records its name and code; save posts the code, and
 * KindSubmitCallback writes code and name into the stored shop. The message, network and error
 * views replace the list when it is empty, offline or failed.
 */
package com.syrilio.android.client.ui.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.ShopTypeAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.model.ShopType;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 店铺类型
 */
public class ShopKindActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
    /**返回键*/
    private ImageView backButton;
    /**标题*/
    private TextView titleView;
    /**列表*/
    ListView listView;
    /**网络错误*/
    View messageView,errorView;
    /**
     * Shown instead of the list when there is no connection at start; tapping it retries once the
     * network is back.
     */
    private View networkView;
    /**数据接收*/
    Intent   intent;
    /**
     * Filled only by KindLoadCallback on a non-empty reply, and null until then.
     */
    ArrayList<ShopType> kinds;
    private ShopTypeAdapter kindAdapter;
    /**文本添加后保存按钮*/
    private Button      saveButton;
    /**
     * Defaults to 0, so when a name was received but matches no row, the first row is highlighted.
     */
    private int selectedIndex;
    /**店铺类型名称**/
    String selectedName = "";
    /**店铺类型Id**/
    private String selectedId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Initialize views
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_shop_type);
        backButton   = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        titleView    = (TextView) findViewById(R.id.titlebar_tonglif_title);
        listView     = (ListView) findViewById(R.id.shopkind_listview);
        saveButton   = (Button) findViewById(R.id.save_btn);
        messageView = findViewById(R.id.common_message);
        networkView = findViewById(R.id.common_network);
        errorView = findViewById(R.id.common_error);
        initData();
    }

    /**
     * Initialize data
     */
    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);
        titleView.setText("店铺类型");
        saveButton.setOnClickListener(this);
        intent = getIntent();
        if(intent!=null){
            if(!StringUtils.isEmpty(intent.getStringExtra("shopInfo"))) {
                // Only the name is known at start; selectedId stays empty until a row is tapped.
                selectedName = intent.getStringExtra("shopInfo");
            }
        }
        // The network is checked once here; later recovery goes through the network view's click.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            listView.setVisibility(View.GONE);
            networkView.setVisibility(View.VISIBLE);
        } else {
            networkView.setVisibility(View.GONE);
            loadKinds();
        }
    }


    /**
     * Loading type
     */
    private void loadKinds() {
        // Each call sends a fresh request; the error and network views call it again to retry.
        HttpClient.get().url("http://api.storefront.example/reference/shop-kind").build().execute(new KindLoadCallback(this));
    }

    /**
     * Exhibition category
     */
    private void showKinds(ArrayList<ShopType> shopKinds) {
        kindAdapter = new ShopTypeAdapter(this, kinds);
        listView.setAdapter(kindAdapter);
        if(!StringUtils.isEmpty(selectedName)) {
            // Every matching row overwrites selectedIndex, so the last match wins; if rows 2 and 5
            // both contain the name, row 5 is highlighted.
            for (int i = 0; i <shopKinds.size(); i++) {
                if(shopKinds.get(i).toString().contains(selectedName)){
                    selectedIndex = i;
                }
            }
            // Only highlights the row; selectedId stays empty, so saving without a tap sends
            // nothing.
            kindAdapter.setSelectedPosition(selectedIndex);
        }
        // The item listener is set only once a list is shown, so no row can be picked before data
        // arrives.
        listView.setOnItemClickListener(this);
    }


    /**
     * 提交店铺类型
     */
    private void submitKind(String content){
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }
        showLoadingDialog();
        // The kind code, not its name, is sent as "content".
        HttpClient.post().url("http://api.storefront.example/shop/manager/basic/kind").addParams("content",content).build().execute(new KindSubmitCallback(this));
    }


    /**
     * Click event
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_tonglif_back:   //返回键
                finish();
                break;
            case R.id.common_error:
                loadKinds();
                break;
            case R.id.common_network:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    networkView.setVisibility(View.GONE);
                    loadKinds();
                } else {
                    showToast(getString(R.string.request_check_net));
                }
                break;
            case R.id.save_btn:   //保存
                // An empty selectedId means no row was tapped, so the screen closes without a
                // request even though a row may be highlighted.
                if(StringUtils.isEmpty(selectedId)){
                    finish();
                }else {
                    submitKind(selectedId);
                }
                break;
        }
    }


    /**
     * 选中店铺类型
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        kindAdapter.setSelectedPosition(position);
        // Redraws the rows so the highlight moves to the tapped one.
        kindAdapter.notifyDataSetChanged();
        selectedIndex = position;
        // A tap with no loaded kinds leaves name and id unchanged.
        if(!ListUtils.isEmpty(kinds)) {
            selectedName = kinds.get(position).getName();
            selectedId   = kinds.get(position).getCode();
        }
    }


    /**
     * Reads the shop kinds from "data" ([{code, name}]) into kinds and shows them. An empty list
     * shows the message view; a failed or refused read shows the error view.
     */
    static class KindLoadCallback extends ShopReplyCallback {
        private final ShopKindActivity screen;

        KindLoadCallback(ShopKindActivity screen) {
            super(screen);
            this.screen = screen;
        }

        @Override
        void onDone(JSONObject reply) {
            // A successful load hides any error view left from an earlier failed try.
            screen.errorView.setVisibility(View.GONE);
            // A missing "data" yields the given empty array, which takes the empty branch.
            JSONArray array = JsonUtils.getJSONArray(reply, "data", new JSONArray());
            if (array != null && array.length() > 0) {
                screen.kinds = JsonParser2.parseShopKinds(array);
                screen.messageView.setVisibility(View.GONE);
                screen.listView.setVisibility(View.VISIBLE);
                screen.showKinds(screen.kinds);
            } else {
                screen.listView.setVisibility(View.GONE);
                screen.messageView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        void onRefused() {
            // Only the error view is shown; the list keeps its current visibility, and tapping the
            // error view retries.
            screen.errorView.setVisibility(View.VISIBLE);
        }

        @Override
        void onFailed() {
            screen.errorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * After the kind is saved, the stored shop takes the chosen code and name and the screen
     * closes.
     */
    static class KindSubmitCallback extends ShopReplyCallback {
        private final ShopKindActivity screen;

        KindSubmitCallback(ShopKindActivity screen) {
            super(screen);
            this.screen = screen;
        }

        @Override
        void onDone(JSONObject reply) {
            // Builds a new ShopType from the screen's chosen code and name rather than from the
            // reply.
            Shop shop = UserSession.getShopInfo(screen);
            ShopType kind = new ShopType();
            kind.setCode(screen.selectedId);
            kind.setName(screen.selectedName);
            shop.setKind(kind);
            // The stored shop is written back with only its kind replaced.
            UserSession.setShopInfo(screen, shop);
            screen.showToast(screen.getString(R.string.success_modify));
            screen.finish();
        }
    }

}
