/*
 * Shows a supplier shop's header (banner, avatar, name, return-guarantee badge, favorite count)
 * above a ViewPager that holds a single SupplierDetailsFragment listing the shop's goods, with
 * sort buttons and two footer actions. onCreate calls initViews, which binds views and then calls
 * initData; initData reads the shop id from the "data" intent extra, wires every click to onClick,
 * builds the fragment with a "shop_id" argument and starts loadShopInfo. The loaded Shop is kept
 * in a field that showShopInfo renders and toggleFavorite later reads and updates, so favoriting
 * does nothing until that load has succeeded. Sort buttons forward numeric sort codes to the
 * fragment, the left footer requests whole-shop agency after a confirmation dialog, and the right
 * footer opens batch agency.
 */
package com.syrilio.android.client.ui.shop.supplier;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.NavViewAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.CheckButton;
import com.syrilio.android.client.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 供货商详情
 */
public class SupplierDetailsActivity extends BaseActivity implements View.OnClickListener {
    //头部组件
    private ImageView titleBack, shopSigns;
    private TextView searchTitle, shopName, returnGoods;
    private LinearLayout searchLinear, followLinear;
    private CircleImageView headerImage;
    private ImageView followImage;
    private TextView followText;//收藏量
    /**
     * Scroll container wrapping header and pager; its measured height minus the header's height
     * becomes the pager height, and the same instance is handed to the fragment.
     */
    private ScrollView outer;

    //底部组件
    private LinearLayout commonLeftLinear, commonRightLinear;
    private ImageView commonLeftImage, commonRightImage;
    private TextView commonLeftText, commonRightText;
    //头部组件
    private View header;
    //checkBtn
    private CheckButton onTimeCheckBtn, salesNumCheckBtn, agentNumCheckBtn, commissionCheckBtn;
    //Fragment相关
    private ViewPager pager;
    /**
     * Adapter backing list; initData adds only detailsFragment, so the pager has exactly one page.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Kept as a field so onClick can push sort-type changes to the visible list.
     */
    private SupplierDetailsFragment detailsFragment;

    /**
     * Holds the launching intent first, then is overwritten by each outgoing intent built in
     * onClick.
     */
    private Intent intent;

    //商铺数据
    private Shop shop;
    /**
     * Read from the "data" extra with -1 as fallback, so a missing extra yields -1, which is still
     * used in the request URL, the fragment argument and outgoing intents; stays 0 if there is no
     * intent at all.
     */
    private int shopId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews also triggers initData, so the whole setup runs from this single call.
        initViews();
    }

    @Override
    protected void initViews() {
        // Layout must be inflated before any findViewById below, otherwise every lookup returns
        // null.
        setContentView(R.layout.activity_supplier_detail);

        titleBack = (ImageView) findViewById(R.id.title_back);
        searchLinear = (LinearLayout) findViewById(R.id.search_linear);
        searchTitle = (TextView) findViewById(R.id.search_title);

        outer = (ScrollView) findViewById(R.id.outer);
        header = findViewById(R.id.header);
        pager = (ViewPager) findViewById(R.id.pager);

        shopSigns = (ImageView) findViewById(R.id.shop_signs);
        headerImage = (CircleImageView) findViewById(R.id.header_image);
        shopName = (TextView) findViewById(R.id.shop_name);
        returnGoods = (TextView) findViewById(R.id.return_goods);
        followLinear = (LinearLayout) findViewById(R.id.follow_linear);
        followImage = (ImageView) findViewById(R.id.follow_image);
        followText = (TextView) findViewById(R.id.follow_text);


        commonLeftLinear = (LinearLayout) findViewById(R.id.common_left_linear);
        commonLeftImage = (ImageView) findViewById(R.id.common_left_image);
        commonLeftText = (TextView) findViewById(R.id.common_left_text);
        commonRightLinear = (LinearLayout) findViewById(R.id.common_right_linear);
        commonRightImage = (ImageView) findViewById(R.id.common_right_image);
        commonRightText = (TextView) findViewById(R.id.common_right_text);

        onTimeCheckBtn = (CheckButton) findViewById(R.id.on_time_checkBtn);
        salesNumCheckBtn = (CheckButton) findViewById(R.id.salves_num_checkBtn);
        agentNumCheckBtn = (CheckButton) findViewById(R.id.agent_num_checkBtn);
        commissionCheckBtn = (CheckButton) findViewById(R.id.commission_checkBtn);

        // Called last so every field used by initData is already bound.
        initData();
    }

    @Override
    protected void initData() {
        titleBack.setOnClickListener(SupplierDetailsActivity.this);
        searchLinear.setOnClickListener(SupplierDetailsActivity.this);
        searchTitle.setText("商品名称");
        followLinear.setOnClickListener(SupplierDetailsActivity.this);
        commonLeftLinear.setOnClickListener(SupplierDetailsActivity.this);
        commonLeftImage.setImageResource(R.drawable.lock_agent_big);
        commonLeftText.setText("全店代理");
        commonRightLinear.setOnClickListener(SupplierDetailsActivity.this);
        commonRightImage.setImageResource(R.drawable.good_batch_manager_icon);
        commonRightText.setText("批量代理");
        onTimeCheckBtn.setOnClickListener(SupplierDetailsActivity.this);
        salesNumCheckBtn.setOnClickListener(SupplierDetailsActivity.this);
        agentNumCheckBtn.setOnClickListener(SupplierDetailsActivity.this);
        commissionCheckBtn.setOnClickListener(SupplierDetailsActivity.this);
        // The button starts in the down state, so the first tap on it switches to up and sends
        // sort type 2.
        onTimeCheckBtn.setmIsDown(true);//默认上架时间倒序
        onTimeCheckBtn.setChecked(true);
        onTimeCheckBtn.refreshDrawableState();

        intent = getIntent();
        if (intent != null) {
            // -1 is the fallback when the launcher passed no "data" extra.
            shopId = intent.getIntExtra("data", -1);
            LogUtils.logIntError(tag, "shopId", shopId);
        }

        // Posting defers the sizing until after the first layout pass, when getHeight returns
        // measured values instead of 0.
        outer.post(new Runnable() {
            @Override
            public void run() {
                //设置viewPage的高度
                ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
                // Pager fills what is left below the header, e.g. outer 1800 px and header 600 px
                // gives a 1200 px pager.
                layoutParams.height = outer.getHeight() - header.getHeight();
                pager.setLayoutParams(layoutParams);
            }
        });

        detailsFragment = new SupplierDetailsFragment();
        // Assigned before the fragment is attached, so the fragment can reach the outer scroll
        // view when it is created.
        detailsFragment.scrollView = outer;
        Bundle bundle = new Bundle();
        // Same id the activity uses; the fragment reads it under the key "shop_id", not "data".
        bundle.putInt("shop_id", shopId);
        detailsFragment.setArguments(bundle);

        fragments.add(detailsFragment);
        pager.setAdapter(new NavViewAdapter(getSupportFragmentManager(), fragments));


        // Runs after the fragment is set up, so header data and the goods list load independently.
        loadShopInfo();
    }

    /**
     * 获取店铺详情
     */
    private void loadShopInfo() {
        // Shop id is appended as the last path segment, e.g. shop 42 requests
        // ".../shop/manager/42".
        String url = "https://api.shop.example/shop/manager/" + shopId;
        OkHttpClientManager.getBuilder()
                .url(url).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call request, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.logError(tag, "onError", e.toString());
                        showToast(getString(R.string.request_fail));
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissProgress();
                        LogUtils.logError(tag, "onSuccess", response);
                        // An empty JSONObject is the parse fallback, and -1 is the fallback
                        // status; -1 matches neither 0 nor 1, so unreadable replies end in the
                        // default branch with the "msg" field or an empty toast.
                        JSONObject body = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(body, "statusCode", -1);
                        switch (statusCode) {
                            case 0://获取数据成功
                                if (body != null) {
                                    // Stored in the field, not a local, because toggleFavorite
                                    // needs the flag and count later.
                                    shop = JsonParser2.parseShopInfo(body);
                                    LogUtils.logError(tag, "shop", shop.toString());
                                    showShopInfo(shop);
                                }
                                break;
                            case 1://登录过期
                                // Login screen is opened before the toast, and this activity stays
                                // in the back stack.
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String msg = JsonUtils.getString(body, "msg", "");
                                showToast(msg);
                                break;
                        }
                    }
                });
    }

    /**
     * 显示店铺详情
     */
    private void showShopInfo(Shop shop) {
        // Null shop leaves the header as the layout defines it.
        if (shop != null) {
            ImageLoader.getInstance().displayImage(shop.getBanner(), shopSigns);
            ImageLoader.getInstance().displayImage(shop.getHeadImg(), headerImage);
            if (!StringUtils.isEmpty(shop.getName())) {
                // Names longer than 8 characters are cut, e.g. a 10-character name shows its first
                // 8 followed by "...". An empty name leaves the text view unchanged.
                if (shop.getName().length() > 8) {
                    shopName.setText(shop.getName().substring(0, 8) + "...");
                } else {
                    shopName.setText(shop.getName());
                }
            }

            // Value is a numeric string; any positive number shows the return badge, 0 or less
            // hides it, and an empty string leaves the layout's visibility untouched.
            if (!StringUtils.isEmpty(shop.getRefundAssure())) {
                if (Integer.parseInt(shop.getRefundAssure()) > 0) {
                    returnGoods.setVisibility(View.VISIBLE);
                } else {
                    returnGoods.setVisibility(View.GONE);
                }
            }

            // Only 0 means not favorited; every other value shows the followed icon.
            if (shop.getFavoriteFlag() == 0) {//未收藏
                followImage.setImageResource(R.drawable.supplier_detail_unfollow);
            } else {
                followImage.setImageResource(R.drawable.supplier_detail_follow);
            }

            // Count is abbreviated with integer division: 12345 shows "1万+", 4500 shows "4千+", 999
            // shows "999"; an empty string shows "0".
            if (!StringUtils.isEmpty(shop.getFavoriteNum())) {
                int favoriteNum = Integer.parseInt(shop.getFavoriteNum());
                if (favoriteNum > 9999) {
                    followText.setText(favoriteNum / 10000 + "万+");
                } else if (favoriteNum > 999) {
                    followText.setText(favoriteNum / 1000 + "千+");
                } else {
                    followText.setText(String.valueOf(favoriteNum));
                }
            } else {
                followText.setText("0");
            }
        }
    }

    /**
     * Builds a confirmation dialog; only the OK button triggers agentAllShops, passing the id
     * converted to a string, and both buttons close the dialog first.
     */
    private void showLockAgentDialog(final int supplierShopId) {
        final Dialog dialog = new Dialog(SupplierDetailsActivity.this, R.style.ScreenDialog);
        View view = LayoutInflater.from(SupplierDetailsActivity.this).inflate(R.layout.common_lockagent_dialog, null);
        Window window = dialog.getWindow();
        // 50 px side padding on the decor view combined with MATCH_PARENT width leaves a margin on
        // each side of the dialog.
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(view);
        dialog.show();
        Button cancel = (Button) view.findViewById(R.id.cancel);
        Button ok = (Button) view.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShowing guard avoids cancelling a dialog already closed by another path.
                if (dialog.isShowing()) dialog.cancel();
                agentAllShops(String.valueOf(supplierShopId));
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) dialog.cancel();
            }
        });
    }

    /**
     * 全店代理
     */
    private void agentAllShops(String supplierShopId) {
        // Network is checked before showing progress, so no spinner appears when offline; only the
        // toast is shown.
        if (!NetworkUtils.isNetworkAvailable(SupplierDetailsActivity.this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            // Progress is dismissed in both callbacks, so each request clears its own spinner.
            showProgress();
            OkHttpClientManager.postBuilder()
                    .url("https://api.shop.example/merchandise/manager/agent-all-shop")
                    .addParams("supplierShopId", supplierShopId)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call request, Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                    LogUtils.logError(tag, "onError", e.toString());
                    showToastById(R.string.fail_server);
                }

                @Override
                public void onResponse(String response) {
                    dismissProgress();
                    LogUtils.logError(tag, "onSuccess", response);
                    JSONObject body = JsonUtils.parseJSONObject(response, new JSONObject());
                    int statusCode = JsonUtils.getInt(body, "statusCode", -1);
                    switch (statusCode) {
                        case 0:
                            // Success updates the session's own shop with lockAgent true and saves
                            // it back; the left-footer click reads this flag to refuse a second
                            // whole-shop agency.
                            Shop shop = UserSession.getShopInfo(SupplierDetailsActivity.this);
                            shop.setLockAgent(true);//设置成全店代理
                            UserSession.setShopInfo(SupplierDetailsActivity.this, shop);
                            showToast(getString(R.string.success_lock_agent));
                            break;
                        case 1://登录过期
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default://异常
                            String msg = JsonUtils.getString(body, "msg", "");
                            showToast(msg);
                            break;
                    }
                }
            });
        }
    }

    /**
     * 取消/收藏店铺
     */
    private void toggleFavorite() {
        // Offline check comes before the null check, so an offline tap shows the network toast
        // even if the shop has not loaded.
        if (!NetworkUtils.isNetworkAvailable(SupplierDetailsActivity.this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            if (shop == null) return;
            // Captured as final before the request so the callback acts on the state at send time,
            // even if the field changes meanwhile.
            final int favoriteFlag = shop.getFavoriteFlag();
            String url;
            // Flag 0 selects the favorite endpoint, any other value selects the cancel endpoint.
            if (favoriteFlag == 0) {
                url = "https://api.shop.example/user/favorite/shop";
            } else {
                url = "https://api.shop.example/user/favorite/shop/cancel";
            }
            showProgress();
            OkHttpClientManager.postBuilder()
                    .addParams("shopId", String.valueOf(shopId))
                    .url(url)
                    .build().execute(new StringCallback() {
                // Failure only logs and hides progress; the user sees no message and the icon and
                // count stay unchanged.
                @Override
                public void onError(Call request, Exception e) {
                    e.printStackTrace();
                    dismissProgress();
                    LogUtils.logError(tag, "onError", e.toString());
                }

                @Override
                public void onResponse(String response) {
                    dismissProgress();
                    LogUtils.logError(tag, "onSuccess", response);
                    JSONObject body = JsonUtils.parseJSONObject(response, new JSONObject());
                    int statusCode = JsonUtils.getInt(body, "statusCode", -1);
                    switch (statusCode) {
                        case 0://请求成功
                            // Count is rebuilt from the shop's stored string and adjusted by one,
                            // e.g. "5" with flag 0 becomes flag 1 and "6"; an empty string counts
                            // as 0.
                            int favoriteNum = 0;
                            if (!StringUtils.isEmpty(shop.getFavoriteNum())) {
                                favoriteNum = Integer.parseInt(shop.getFavoriteNum());
                            }
                            if (favoriteFlag == 0) {//收藏成功
                                shop.setFavoriteFlag(1);
                                shop.setFavoriteNum(String.valueOf(favoriteNum + 1));
                                followImage.setImageResource(R.drawable.supplier_detail_follow);
                                // Raw number is written here without the 千/万 abbreviation that
                                // showShopInfo applies, e.g. 12345 becomes "12346".
                                followText.setText(String.valueOf(favoriteNum + 1));
                                showToast(getString(R.string.success_good_store));
                            } else {//取消收藏成功
                                shop.setFavoriteFlag(0);
                                // Stored count is updated too, so a later toggle starts from the
                                // new value rather than the originally loaded one.
                                shop.setFavoriteNum(String.valueOf(favoriteNum - 1));
                                followImage.setImageResource(R.drawable.supplier_detail_unfollow);
                                followText.setText(String.valueOf(favoriteNum - 1));
                                showToast(getString(R.string.success_good_unstore));
                            }
                            break;
                        case 1://登录过期
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default://异常
                            String msg = JsonUtils.getString(body, "msg", "");
                            showToast(msg);
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // All listeners registered in initData land here and are dispatched by view id.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.follow_linear://收藏/取消收藏供货商
                toggleFavorite();
                break;
            case R.id.search_linear:
                // Reuses the intent field; the search screen receives the shop id under "data".
                intent = new Intent(SupplierDetailsActivity.this, SearchSupplierDetailsActivity.class);
                intent.putExtra("data", shopId);
                startActivity(intent);
                break;
            case R.id.on_time_checkBtn://上架时间
                // Tapping the active down button flips it to up; any other state, including a
                // reset normal button, goes to down. Down sends the odd code and up the even code,
                // and the same pattern holds for each of the four buttons.
                if (onTimeCheckBtn.getIsDown()) {//上架时间倒序
                    onTimeCheckBtn.setmIsUp(true);
                    detailsFragment.setSortType(2);
                } else {
                    onTimeCheckBtn.setmIsDown(true);
                    detailsFragment.setSortType(1);
                }

                onTimeCheckBtn.setChecked(true);
                onTimeCheckBtn.refreshDrawableState();
                // Other three buttons are reset to normal and redrawn so only one sort button
                // shows a direction at a time.
                salesNumCheckBtn.setmIsNormal(true);
                salesNumCheckBtn.refreshDrawableState();
                agentNumCheckBtn.setmIsNormal(true);
                agentNumCheckBtn.refreshDrawableState();
                commissionCheckBtn.setmIsNormal(true);
                commissionCheckBtn.refreshDrawableState();
                break;
            case R.id.salves_num_checkBtn://销量
                // Sales pair: down sends 3, up sends 4.
                if (salesNumCheckBtn.getIsDown()) {//销售数量倒序
                    salesNumCheckBtn.setmIsUp(true);
                    detailsFragment.setSortType(4);
                } else {
                    salesNumCheckBtn.setmIsDown(true);
                    detailsFragment.setSortType(3);
                }

                salesNumCheckBtn.setChecked(true);
                salesNumCheckBtn.refreshDrawableState();
                onTimeCheckBtn.setmIsNormal(true);
                onTimeCheckBtn.refreshDrawableState();
                agentNumCheckBtn.setmIsNormal(true);
                agentNumCheckBtn.refreshDrawableState();
                commissionCheckBtn.setmIsNormal(true);
                commissionCheckBtn.refreshDrawableState();
                break;
            case R.id.agent_num_checkBtn://代理数量
                // Agent-count pair: down sends 9, up sends 10.
                if (agentNumCheckBtn.getIsDown()) {//代理数量倒序
                    agentNumCheckBtn.setmIsUp(true);
                    detailsFragment.setSortType(10);
                } else {
                    agentNumCheckBtn.setmIsDown(true);
                    detailsFragment.setSortType(9);
                }

                agentNumCheckBtn.setChecked(true);
                agentNumCheckBtn.refreshDrawableState();
                onTimeCheckBtn.setmIsNormal(true);
                onTimeCheckBtn.refreshDrawableState();
                salesNumCheckBtn.setmIsNormal(true);
                salesNumCheckBtn.refreshDrawableState();
                commissionCheckBtn.setmIsNormal(true);
                commissionCheckBtn.refreshDrawableState();
                break;
            case R.id.commission_checkBtn://佣金
                // Commission pair: down sends 11, up sends 12.
                if (commissionCheckBtn.getIsDown()) {//佣金由大到小排序
                    commissionCheckBtn.setmIsUp(true);
                    detailsFragment.setSortType(12);
                } else {
                    commissionCheckBtn.setmIsDown(true);
                    detailsFragment.setSortType(11);
                }

                commissionCheckBtn.setChecked(true);
                commissionCheckBtn.refreshDrawableState();
                onTimeCheckBtn.setmIsNormal(true);
                onTimeCheckBtn.refreshDrawableState();
                salesNumCheckBtn.setmIsNormal(true);
                salesNumCheckBtn.refreshDrawableState();
                agentNumCheckBtn.setmIsNormal(true);
                agentNumCheckBtn.refreshDrawableState();
                break;
            case R.id.common_left_linear:
                // Session shop is the user's own, not the supplier shown here; its lockAgent flag
                // is set by a successful agentAllShops call.
                Shop shop1 = UserSession.getShopInfo(SupplierDetailsActivity.this);
                if (shop1.isLockAgent()) {
                    // Whole-shop agency is refused while the flag is set, so the dialog never
                    // opens.
                    showToast("您已全店代理其他店铺");
                } else {
                    showLockAgentDialog(shopId);
                }
                break;
            case R.id.common_right_linear:
                // Batch agency screen receives the shop id under the same "data" key this activity
                // reads.
                intent = new Intent(SupplierDetailsActivity.this, BatchAgentActivity.class);
                intent.putExtra("data", shopId);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
