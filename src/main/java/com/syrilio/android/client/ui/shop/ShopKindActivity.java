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
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.Call;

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
    private View networkView;
    /**数据接收*/
    Intent   intent;
    /**
     * The adapter in showKinds is built from this field, so it must be filled before showKinds
     * runs.
     */
    ArrayList<ShopType> kinds;
    private ShopTypeAdapter kindAdapter;
    /**文本添加后保存按钮*/
    private Button      saveButton;
    /**
     * Defaults to 0, so the first row is highlighted when no name matches.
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
        titleView.setText("店铺类型");
        saveButton.setOnClickListener(this);
        intent = getIntent();
        if(intent!=null){
            // "shopInfo" carries the current kind name, which is used to preselect a row.
            if(!StringUtils.isEmpty(intent.getStringExtra("shopInfo"))) {
                selectedName = intent.getStringExtra("shopInfo");
            }
        }
        // Without a network the list is hidden and the network view is shown instead of loading.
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
        HttpClient.get().url("http://api.storefront.example/reference/shop-kind").build().execute(new KindLoadCallback(this));
    }

    /**
     * Exhibition category
     */
    private void showKinds(ArrayList<ShopType> shopKinds) {
        // The adapter uses the kinds field while matching walks shopKinds, so both are expected to
        // be the same list.
        kindAdapter = new ShopTypeAdapter(this, kinds);
        listView.setAdapter(kindAdapter);
        if(!StringUtils.isEmpty(selectedName)) {
            for (int i = 0; i <shopKinds.size(); i++) {
                // This is a substring match on toString(). When several rows match, the last one
                // wins.
                if(shopKinds.get(i).toString().contains(selectedName)){
                    selectedIndex = i;
                }
            }
            kindAdapter.setSelectedPosition(selectedIndex);
        }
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
                    loadKinds();
                } else {
                    showToast(getString(R.string.request_check_net));
                }
                break;
            case R.id.save_btn:   //保存
                // selectedId is set only by tapping a row. Saving with just the preselected
                // highlight finishes without a request.
                if(StringUtils.isEmpty(selectedId)){
                    finish();
                }else {
                    // The kind id is sent under the "content" parameter.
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
        kindAdapter.notifyDataSetChanged();
        selectedIndex = position;
        // The guard keeps an empty list from throwing on get(position).
        if(!ListUtils.isEmpty(kinds)) {
            selectedName = kinds.get(position).getName();
            selectedId   = kinds.get(position).getCode();
        }
    }


    /**
     * Reads the shop kinds from "data" ([{code, name}]) into kinds and shows them. An empty list
     * shows the message view; a failed request shows the error view.
     */
    static class KindLoadCallback extends StringCallback {
        private final ShopKindActivity activity;

        KindLoadCallback(ShopKindActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onError(Call call, Exception e) {
            activity.dismissProgress();
            LogUtils.logError(activity.tag, "onError", e.toString());
            activity.errorView.setVisibility(View.VISIBLE);
            activity.showToastById(R.string.fail_server);
        }

        @Override
        public void onResponse(String response) {
            activity.dismissProgress();
            JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
            switch (JsonUtils.getInt(json, "statusCode", -1)) {
                case 0:
                    activity.errorView.setVisibility(View.GONE);
                    JSONArray array = JsonUtils.getJSONArray(json, "data", new JSONArray());
                    if (array != null && array.length() > 0) {
                        activity.kinds = JsonParser2.parseRegionCodes(array);
                        activity.messageView.setVisibility(View.GONE);
                        activity.listView.setVisibility(View.VISIBLE);
                        activity.showKinds(activity.kinds);
                    } else {
                        activity.listView.setVisibility(View.GONE);
                        activity.messageView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    activity.openActivity(LoginActivity.class);
                    activity.showToast(activity.getString(R.string.request_overdue));
                    break;
                default:
                    activity.showToast(JsonUtils.getString(json, "msg", ""));
                    activity.errorView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * After the kind is saved, the stored shop takes the chosen code and name and the screen
     * closes.
     */
    static class KindSubmitCallback extends StringCallback {
        private final ShopKindActivity activity;

        KindSubmitCallback(ShopKindActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onError(Call call, Exception e) {
            activity.dismissProgress();
            LogUtils.logError(activity.tag, "onError", e.toString());
            activity.showToastById(R.string.fail_server);
        }

        @Override
        public void onResponse(String response) {
            activity.dismissProgress();
            JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
            switch (JsonUtils.getInt(json, "statusCode", -1)) {
                case 0:
                    Shop shop = UserSession.getShopInfo(activity);
                    ShopType kind = new ShopType();
                    kind.setCode(activity.selectedId);
                    kind.setName(activity.selectedName);
                    shop.setKind(kind);
                    UserSession.setShopInfo(activity, shop);
                    activity.showToast(activity.getString(R.string.success_modify));
                    activity.finish();
                    break;
                case 1:
                    activity.openActivity(LoginActivity.class);
                    activity.showToast(activity.getString(R.string.request_overdue));
                    break;
                default:
                    activity.showToast(JsonUtils.getString(json, "msg", ""));
                    break;
            }
        }
    }

}
