/*
 * Runs a supplier-browsing screen that switches between a goods view and a brand view, with one
 * LookSupplyFragment inside a ViewPager showing the list. initViews binds the widgets and then
 * calls initData, which wires the clickable views to onClick, sizes the pager after layout, and
 * may trigger a tab tap from the "from" intent extra. onClick is the hub: mode picks the labels
 * and codes, filterType records which filter tab is active, and each filter or sort tap sends a
 * list type and a sort value to the fragment so it reloads. In brand mode, banner items are
 * fetched into bannerItems and shown in the BannerView, and tapping one opens a web page or a book
 * detail depending on the item's type.
 */
package com.syrilio.android.client.ui.shop.looksupply;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.NavViewAdapter;
import com.syrilio.android.client.model.BannerItem;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.book.BookDetailActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.shop.supplier.SearchSupplierActivity;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.CheckButton;
import com.syrilio.android.client.view.banner.BannerView;
import com.syrilio.android.client.view.banner.BannerClickListener;
import com.syrilio.android.client.view.banner.BannerViewFactory;
import com.syrilio.android.client.view.banner.BannerViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks for its own widgets through onClick and banner taps through onItemClick, so one
 * instance is the listener for the whole screen.
 */
public class LookSupplyActivity extends BaseActivity implements View.OnClickListener, BannerClickListener {

    //title
    private ImageView titleBackIcon;
    /**
     * Tapping the search row opens goods search or supplier search, depending on mode at the time
     * of the tap.
     */
    private LinearLayout searchLinear;
    private TextView searchTitle;

    //body
    private ScrollView outerScroll;
    /**
     * The header's height is subtracted from the outer scroll height to size the pager, so the
     * list fills the space below it.
     */
    private View headerView;
    /**
     * Holds only the single LookSupplyFragment added in initData; the pager adapter is built from
     * this list.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private ViewPager viewPager;

    /**
     * The goods-only row of category and batch-agent shortcuts; it is hidden while the brand tab
     * is active.
     */
    private LinearLayout goodButtonsLinear;

    /**
     * The brand-only banner area; it is shown only while the brand tab is active and holds the
     * banner view.
     */
    private View brandBanner;
        private BannerView<String> banner;
        private LinearLayout oneLinear;
            private ImageView oneImage;
            private TextView oneText;
        private LinearLayout twoLinear;
            private ImageView twoImage;
            private TextView twoText;

    /**
     * The goods tab (left) and brand tab (right); tapping either one resets the screen for that
     * mode and then simulates a tap on the recommend filter.
     */
    private CheckButton leftCheckBtn;
    private CheckButton rightCheckBtn;
    private View goodLine;
    private View brandLine;

    private CheckButton typeRecommend;     //推荐
    private CheckButton typePromotion;   //促销
    private LinearLayout promotionLinear;  //促销
    private View typeReprintLine;          //促销分隔线
    private CheckButton typeSort;          //按照销量/佣金/代理人数排序，点击箭头可以升降序转换
    private CheckButton typeCollection;             //收藏

    private LinearLayout screeningConditionsLinear; //筛选条件，上面 type 排序点击后显示
    private CheckButton commissionCheckBtn;                //排序（降升序），佣金/订单数/限时折扣
    private CheckButton salesNumCheckBtn;                 //排序（降升序）， 销量/商品数/拼团
    private View tabLine;
    private LinearLayout agentNumLinear;
    private CheckButton agentNumCheckBtn;            //排序（降升序），代理数/代理商数

    //以下控件用于商品列表编辑模式
    private LinearLayout bottomLinear;
        private LinearLayout selectAllLinear;
        private ImageView selectAllImage;
        private TextView selectAllText;
        private Button agentButton;
        private Button cancelButton;

    /**
     * The only list fragment. Each filter or sort tap calls setListType first and then
     * setSortAndReload on it, and most taps also turn its edit mode off. initData must create it
     * before any click handler runs.
     */
    private LookSupplyFragment fragment;


    /**
     * Set only by the tab branches of onClick and by the "from" extra; every filter and sort
     * branch reads it to choose between goods and brand codes.
     */
    private int mode;   // 0:商品查看, 1:品牌查看
    private int filterType; //0:推荐，1：促销，2：排序，3:收藏，9：推荐品牌，10：组合品牌，11：品牌排序，12：收藏品牌
    /**
     * The list type last sent to the fragment. Goods mode uses 0, 3, 4, 5, 6, 7 and 8, and brand
     * mode uses 9, 10, 12, 13, 14 and 15. Example: sort in goods mode sets 6, and sort in brand
     * mode sets 13.
     */
    private int sortFilterCode;
    /**
     * True only after a select-all tap while in batch mode. Entering batch mode clears it, and the
     * agent button reads it to decide whether to collect the individual selections.
     */
    private boolean allSelected;

    /**
     * Cleared on every brand-tab tap before a reload, filled from the banner response, and indexed
     * by banner position in onItemClick.
     */
    private ArrayList<BannerItem> bannerItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        // Must come before every findViewById below, which would otherwise return null because no
        // layout is set.
        setContentView(R.layout.activity_look_supply);
        titleBackIcon = (ImageView) findViewById(R.id.title_back);
        searchLinear = (LinearLayout) findViewById(R.id.search_linear);
        searchTitle = (TextView)findViewById(R.id.search_title);
        outerScroll = (ScrollView) findViewById(R.id.outer);
        headerView = findViewById(R.id.header);
        viewPager = (ViewPager) findViewById(R.id.pager);
        bottomLinear = (LinearLayout) findViewById(R.id.bottom_linear);
        selectAllLinear = (LinearLayout) findViewById(R.id.select_all_linear);
        selectAllImage = (ImageView) findViewById(R.id.select_all_image);
        selectAllText = (TextView) findViewById(R.id.select_all_text);
        agentButton = (Button) findViewById(R.id.agent_btn);
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        goodButtonsLinear = (LinearLayout) findViewById(R.id.good_buttons_linear);
        brandBanner = findViewById(R.id.brand_banner);
        banner = (BannerView) findViewById(R.id.banner);
        oneLinear = (LinearLayout) findViewById(R.id.one_linear);
        oneImage = (ImageView) findViewById(R.id.one_image);
        oneText = (TextView) findViewById(R.id.one_text);
        twoLinear = (LinearLayout) findViewById(R.id.two_linear);
        twoImage = (ImageView) findViewById(R.id.two_image);
        twoText = (TextView) findViewById(R.id.two_text);
        leftCheckBtn = (CheckButton) findViewById(R.id.left_checkBtn);
        rightCheckBtn = (CheckButton) findViewById(R.id.right_checkBtn);
        goodLine = findViewById(R.id.good_line);
        brandLine = findViewById(R.id.brand_line);
        typeRecommend = (CheckButton) findViewById(R.id.type_recommend);
        typePromotion = (CheckButton) findViewById(R.id.type_promotion);
        promotionLinear = (LinearLayout) findViewById(R.id.promotion_linear);
        typeReprintLine = findViewById(R.id.type_reprint_line);
        typeSort = (CheckButton) findViewById(R.id.type_sort);
        typeCollection = (CheckButton) findViewById(R.id.type_collection);
        screeningConditionsLinear = (LinearLayout) findViewById(R.id.screening_conditions_linear);
        commissionCheckBtn = (CheckButton) findViewById(R.id.commission_checkBtn);
        salesNumCheckBtn = (CheckButton) findViewById(R.id.sales_num_checkBtn);
        tabLine = findViewById(R.id.tab_line);
        agentNumLinear = (LinearLayout) findViewById(R.id.agent_num_linear);
        agentNumCheckBtn = (CheckButton) findViewById(R.id.agent_num_checkBtn);

        // Called last, so every field bound above can be used in initData.
        initData();
    }

    @Override
    protected void initData() {
        titleBackIcon.setOnClickListener(this);
        searchLinear.setOnClickListener(this);
        searchTitle.setText("搜索");
        ViewUtils.setViewMargins(goodButtonsLinear, ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(this, 90), 10, 5, 10, 0);
        oneImage.setBackgroundResource(R.drawable.good_type_manager_icon1);
        oneText.setText(getString(R.string.classification_lookup));
        twoImage.setBackgroundResource(R.drawable.good_batch_manager_icon);
        twoText.setText("批量代理");
        oneLinear.setOnClickListener(this);
        twoLinear.setOnClickListener(this);
        leftCheckBtn.setOnClickListener(this);
        rightCheckBtn.setOnClickListener(this);
        typeRecommend.setOnClickListener(this);
        typePromotion.setOnClickListener(this);
        typeSort.setOnClickListener(this);
        typeCollection.setOnClickListener(this);
        commissionCheckBtn.setOnClickListener(this);
        salesNumCheckBtn.setOnClickListener(this);
        agentNumCheckBtn.setOnClickListener(this);
        agentButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        selectAllLinear.setOnClickListener(this);

        // Only the checked state is set here and no click runs. The mode setup in onClick happens
        // only through the "from" extra or a user tap.
        leftCheckBtn.setChecked(true); //商品查看为默认查看

        // Posted so that it runs after the first layout pass, when the heights are known. Example:
        // an outer scroll of 1600 px and a header of 600 px give a pager height of 1000 px.
        outerScroll.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
                layoutParams.height = outerScroll.getHeight() - headerView.getHeight();
                viewPager.setLayoutParams(layoutParams);
            }
        });
        fragment = new LookSupplyFragment();
        // The fragment gets the outer ScrollView before it is added to the pager, so it can work
        // with the same scroll container the activity uses.
        fragment.scrollView = outerScroll;
        fragments.add(fragment);
        viewPager.setAdapter(new NavViewAdapter(getSupportFragmentManager(), fragments));

        // Both codes start at the goods-recommend values until a filter tap changes them.
        filterType = 0;
        sortFilterCode = 0;

        Intent intent = getIntent();
        if (null != intent) {
            // A "from" of 1 opens on the goods tab and 2 on the brand tab. A missing extra gives
            // -1, which like any other value triggers no tap.
            int from = intent.getIntExtra("from", -1);
            if (from == 1) {
                mode = 0;
                // mode is set here too, but the delayed tab click sets it again in onClick before
                // the recommend filter runs.
                clickButtonDelayed(leftCheckBtn);
            } else if (from ==2) {
                mode = 1;
                clickButtonDelayed(rightCheckBtn);
            }
        }
    }

    /**
     * Posts the click on a Handler created on the calling thread, which is the main thread when
     * called from initData. The 10 ms delay lets initData and the pager adapter setup finish
     * before onClick runs.
     */
    private void clickButtonDelayed(final CheckButton button) {
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                button. performClick();
            }
        }, 10L);
    }

    /**
     * Returns with a toast and no request when the network is unavailable. Otherwise it shows
     * progress, and both callbacks dismiss it before handling the outcome.
     */
    private void loadRecommendBanners() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }
        showProgress();

        OkHttpClientManager.getBuilder()
                .url("https://api.shop.example/supplier/manager/recommend-banner")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        dismissProgress();
                        LogUtils.logMessage(tag, "onError", e.toString());
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissProgress();
                        LogUtils.logMessage(tag, "onSuccess", response);

                        // Unparseable text falls back to an empty object. The status then defaults
                        // to -1 and lands in the default branch, whose message defaults to an
                        // empty string.
                        JSONObject jsonObj = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(jsonObj, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                JSONArray data = JsonUtils.getJSONArray(jsonObj, "data", new JSONArray());
                                ArrayList<BannerItem> bannerList = JsonParser2.parseBannerList(data);
                                // Appends to bannerItems. The brand-tab handler clears the list
                                // before each request, so a single load yields only that
                                // response's items.
                                bannerItems.addAll(bannerList);
                                LogUtils.logValue(tag, "bannerList", bannerItems.size());

                                // Rebuilds the banner pages from the whole list each time a
                                // response succeeds.
                                setupBannerView();
                                break;
                            default:
                                String msg = JsonUtils.getString(jsonObj, "msg", "");
                                showToast(msg);
                                break;
                        }
                    }
                });
    }

    /**
     * Builds the image list in the same order as bannerItems, so a page position equals the list
     * index that onItemClick uses. It then starts auto-turning every 5000 ms.
     */
    private void setupBannerView() {
        List<String> images = new ArrayList<>();
        for (int i=0; i<bannerItems.size(); i++) {
            images.add(bannerItems.get(i).getImageUrl());
        }
        //设置轮播要显示的View
        banner.setPages(new BannerViewFactory<BannerViewHolder>() {
            @Override
            public BannerViewHolder createHolder() {
                return new BannerViewHolder();
            }
        }, images);

        // The first drawable is for the unselected indicator dots and the second for the selected
        // one.
        banner.setPageIndicator(new int[]{R.drawable.common_banner_point_unselect, R.drawable.common_banner_point_select});
        banner.setOnItemClickListener(this);
        banner.setIndicatorAlign(BannerView.IndicatorAlign.CENTER_HORIZONTAL);
        //开始自动轮播，每5秒轮播一次
        banner.startTurning(5000L);
    }

    @Override
    public void onClick(View v) {
        // Every wired view routes here by id. Ids not listed fall through to the default branch
        // and do nothing.
        switch (v.getId()) {
            case R.id.title_back: //返回
                finish();
                break;
            case R.id.search_linear: //搜索
                // mode 0 is goods, so anything other than 0 opens supplier search.
                if (0 == mode) {
                    openActivity(SearchGoodsActivity.class);
                } else {
                    openActivity(SearchSupplierActivity.class);
                }
                break;
            // Leaves edit mode, shows the goods row, restores the recommend and promotion labels
            // and the promotion arrow, and only then sets mode to 0 and taps recommend. The
            // recommend branch reads mode, so this order is required.
            case R.id.left_checkBtn: { //商品查看
                fragment.setEditMode(false);
                bottomLinear.setVisibility(View.GONE);

                goodLine.setVisibility(View.VISIBLE);
                brandLine.setVisibility(View.INVISIBLE);

                goodButtonsLinear.setVisibility(View.VISIBLE);
                brandBanner.setVisibility(View.GONE);

                typeRecommend.setText("推荐");
                typeRecommend.refreshDrawableState();
                typePromotion.setText("促销");
                promotionLinear.setVisibility(View.VISIBLE);
                typeReprintLine.setVisibility(View.VISIBLE);
                // setCompoundDrawables draws a drawable only within the bounds set on it, so the
                // bounds are set to the drawable's minimum size first.
                Drawable dr = getResources().getDrawable(R.drawable.common_arrow_down_graph_selector);
                if(dr != null) {
                    dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
                }
                typePromotion.setCompoundDrawables(null, null, dr, null);
                typePromotion.refreshDrawableState();

                mode = 0;
                typeRecommend.performClick();
                break;
            }
            case R.id.right_checkBtn:   //品牌查看
                fragment.setEditMode(false);
                bottomLinear.setVisibility(View.GONE);

                goodLine.setVisibility(View.INVISIBLE);
                brandLine.setVisibility(View.VISIBLE);

                goodButtonsLinear.setVisibility(View.GONE);
                brandBanner.setVisibility(View.VISIBLE);

                typeRecommend.setText("推荐品牌");
                typeRecommend.refreshDrawableState();
                typePromotion.setText("组合品牌");
                // The brand view shows no arrow next to the combined-brand label and hides the
                // promotion row and its divider.
                typePromotion.setCompoundDrawables(null, null, null, null);
                typePromotion.refreshDrawableState();
                promotionLinear.setVisibility(View.GONE);
                typeReprintLine.setVisibility(View.GONE);

                mode = 1;
                // Recommend runs with mode already set to 1, so it sends code 9. bannerItems is
                // cleared before the reload so that the banner shows only fresh items.
                typeRecommend.performClick();
                bannerItems.clear();
                loadRecommendBanners();
                break;
            // Sends list type 0 in goods mode or 9 in brand mode, always with sort value 0, and
            // hides the condition and batch rows.
            case R.id.type_recommend://推荐，下面选项隐藏，等待选择
                fragment.setEditMode(false);
                screeningConditionsLinear.setVisibility(View.GONE);
                bottomLinear.setVisibility(View.GONE);
                if(mode == 0) {
                    filterType = 0;
                    sortFilterCode = 0;
                } else {
                    filterType = 9;
                    sortFilterCode = 9;
                }
                fragment.setListType(sortFilterCode);
                fragment.setSortAndReload(0);
                break;
            case R.id.type_promotion:
                fragment.setEditMode(false);
                // The condition row is hidden first and then shown again only in goods mode. In
                // brand mode it stays hidden.
                screeningConditionsLinear.setVisibility(View.GONE);
                bottomLinear.setVisibility(View.GONE);
                if(mode == 0) {
                    // In goods mode, promotion reuses two of the sort buttons as sub-filters: the
                    // commission button is relabelled and preselected as the first sub-filter, the
                    // sales button is relabelled, and the agent button and its divider are hidden.
                    // Promotion sets list type 4 with sort value 0. filterType 1 later stops these
                    // buttons from toggling direction.
                    screeningConditionsLinear.setVisibility(View.VISIBLE);
                    tabLine.setVisibility(View.GONE);
                    agentNumLinear.setVisibility(View.GONE);

                    //这里直接置为选中降序
                    commissionCheckBtn.setText("限时折扣");
                    commissionCheckBtn.setmIsDown(true);
                    commissionCheckBtn.setChecked(true);
                    commissionCheckBtn.setCompoundDrawables(null, null, null, null);
                    commissionCheckBtn.refreshDrawableState();

                    salesNumCheckBtn.setText("拼团");
                    salesNumCheckBtn.setCompoundDrawables(null, null, null, null);
                    filterType = 1;
                    sortFilterCode = 4;
                } else {
                    filterType = 10;
                    sortFilterCode = 10;
                }
                fragment.setListType(sortFilterCode);
                fragment.setSortAndReload(0);
                break;
            case R.id.type_sort: {//排序
                fragment.setEditMode(false);
                bottomLinear.setVisibility(View.GONE);
                // Shows all three sort buttons and resets them to the same start state: commission
                // checked and down, sales and agent normal, each with a down arrow.
                screeningConditionsLinear.setVisibility(View.VISIBLE);
                tabLine.setVisibility(View.VISIBLE);
                agentNumLinear.setVisibility(View.VISIBLE);

                //校正尖头方向
                commissionCheckBtn.setmIsDown(true); //先按照降序来设置
                commissionCheckBtn.setChecked(true);
                salesNumCheckBtn.setmIsNormal(true);
                agentNumCheckBtn.setmIsNormal(true);
                // Each button gets its own Drawable from a separate getDrawable call, because a
                // drawable's bounds and state belong to the one view that draws it.
                Drawable dr = getResources().getDrawable(R.drawable.common_arrow_down_filter_selector);
                if(dr != null) {
                    dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
                }
                commissionCheckBtn.setCompoundDrawables(null, null, dr, null);
                commissionCheckBtn.refreshDrawableState();

                Drawable dr2 = getResources().getDrawable(R.drawable.common_arrow_down_filter_selector);
                if(dr2 != null) {
                    dr2.setBounds(0, 0, dr2.getMinimumWidth(), dr2.getMinimumHeight());
                }
                salesNumCheckBtn.setCompoundDrawables(null, null, dr2, null);
                salesNumCheckBtn.refreshDrawableState();

                Drawable dr3 = getResources().getDrawable(R.drawable.common_arrow_down_filter_selector);
                if(dr3 != null) {
                    dr3.setBounds(0, 0, dr3.getMinimumWidth(), dr3.getMinimumHeight());
                }
                agentNumCheckBtn.setCompoundDrawables(null, null, dr3, null);
                agentNumCheckBtn.refreshDrawableState();

                if(mode == 0) {
                    commissionCheckBtn.setText("佣金");
                    salesNumCheckBtn.setText("销量");
                    agentNumCheckBtn.setText("代理数");

                    //由于刚跳转到 此 模式时，所有排序为降序，使用时点击则升序
                    filterType = 2;
                    sortFilterCode = 6;
                    fragment.setListType(sortFilterCode);
                    fragment.setSortAndReload(11);
                } else {
                    commissionCheckBtn.setText("订单数");
                    salesNumCheckBtn.setText("商品数");
                    agentNumCheckBtn.setText("代理商数");

                    // Brand sort starts as list type 13 with sort value 1. This matches the brand
                    // commission-down pair, and the first commission tap turns it to up (4).
                    filterType = 11;
                    sortFilterCode = 13;
                    fragment.setListType(sortFilterCode);
                    fragment.setSortAndReload(1);
                }

                break;
            }
            case R.id.type_collection://收藏
                fragment.setEditMode(false);
                screeningConditionsLinear.setVisibility(View.GONE);
                bottomLinear.setVisibility(View.GONE);
                if(mode == 0) {
                    filterType = 3;
                    sortFilterCode = 3;
                } else {
                    filterType = 12;
                    sortFilterCode = 12;
                }
                fragment.setListType(sortFilterCode);
                fragment.setSortAndReload(0);
                break;
            // Under goods promotion (filterType 1), the tap only reloads list type 4 with sort
            // value 0. The inner break then skips the reset of the other buttons below. In all
            // other cases the button toggles direction. In goods mode, down becomes up with sort
            // 12 and up becomes down with sort 11. In brand mode the values are 4 and 1.
            case R.id.commission_checkBtn://佣金排序
                if(mode == 0){
                    if(filterType==1){ //促销中不切换升降序
                        if (commissionCheckBtn.isChecked()) {
                            commissionCheckBtn.setChecked(true);
                            //Set the list to search again
                            sortFilterCode = 4;
                            fragment.setListType(sortFilterCode);
                            fragment.setSortAndReload(0);
                        } else {
                            commissionCheckBtn.setChecked(false);
                        }
                        break;
                    }else if (commissionCheckBtn.getIsDown()) {
                        commissionCheckBtn.setmIsUp(true);
                        sortFilterCode = 6;
                        fragment.setListType(sortFilterCode);
                        fragment.setSortAndReload(12);
                    } else {
                        commissionCheckBtn.setmIsDown(true);
                        sortFilterCode = 6;
                        fragment.setListType(sortFilterCode);
                        fragment.setSortAndReload(11);
                    }
                }else {
                    if (commissionCheckBtn.getIsDown()) {
                        commissionCheckBtn.setmIsUp(true);
                        sortFilterCode = 13;
                        fragment.setListType(sortFilterCode);
                        fragment.setSortAndReload(4);
                    } else {
                        commissionCheckBtn.setmIsDown(true);
                        sortFilterCode = 13;
                        fragment.setListType(sortFilterCode);
                        fragment.setSortAndReload(1);
                    }
                }

                // After a toggle, this button is marked checked and the other two are reset to
                // normal, so only one sort column shows as active.
                commissionCheckBtn.setChecked(true);
                commissionCheckBtn.refreshDrawableState();
                salesNumCheckBtn.setmIsNormal(true);
                salesNumCheckBtn.refreshDrawableState();
                agentNumCheckBtn.setmIsNormal(true);
                agentNumCheckBtn.refreshDrawableState();
                break;
            // Same pattern as commission. Under goods promotion, the tap reloads list type 5 with
            // sort 0 without toggling. Otherwise, goods mode uses list type 7 with sort 4 when
            // turning up and 3 when turning down. Brand mode uses list type 14 with 5 for up and 2
            // for down.
            case R.id.sales_num_checkBtn://销量排序
                if(mode == 0) {
                    if(filterType==1){ //促销中不切换升降序
                        if (salesNumCheckBtn.isChecked()) {
                            salesNumCheckBtn.setChecked(true);
                            //Set the list to search again
                            sortFilterCode = 5;
                            fragment.setListType(sortFilterCode);
                            fragment.setSortAndReload(0);
                        } else {
                            salesNumCheckBtn.setChecked(false);
                        }
                        break;
                    }else if (salesNumCheckBtn.getIsDown()) {
                        salesNumCheckBtn.setmIsUp(true);
                        sortFilterCode = 7;
                        fragment.setListType(sortFilterCode);
                        fragment.setSortAndReload(4);
                    } else {
                    salesNumCheckBtn.setmIsDown(true);
                    sortFilterCode = 7;
                    fragment.setListType(sortFilterCode);
                    fragment.setSortAndReload(3);
                }
                }else {
                    if (salesNumCheckBtn.getIsDown()) {
                    salesNumCheckBtn.setmIsUp(true);
                    sortFilterCode = 14;
                    fragment.setListType(sortFilterCode);
                    fragment.setSortAndReload(5);
                } else {
                    salesNumCheckBtn.setmIsDown(true);
                    sortFilterCode = 14;
                    fragment.setListType(sortFilterCode);
                    fragment.setSortAndReload(2);
                }
                }

                salesNumCheckBtn.setChecked(true);
                salesNumCheckBtn.refreshDrawableState();
                commissionCheckBtn.setmIsNormal(true);
                commissionCheckBtn.refreshDrawableState();
                agentNumCheckBtn.setmIsNormal(true);
                agentNumCheckBtn.refreshDrawableState();
                break;
            // Has no promotion check because its row is hidden under promotion. In goods mode it
            // uses list type 8 with sort 10 for up and 9 for down. In brand mode it uses list type
            // 15 with 6 for up and 3 for down.
            case R.id.agent_num_checkBtn:
                if (agentNumCheckBtn.getIsDown()) {
                    agentNumCheckBtn.setmIsUp(true);
                    if(mode == 0) {
                        sortFilterCode = 8;
                        fragment.setListType(sortFilterCode);
                        fragment.setSortAndReload(10);
                    } else {
                        sortFilterCode = 15;
                        fragment.setListType(sortFilterCode);
                        fragment.setSortAndReload(6);
                    }
                } else {
                    agentNumCheckBtn.setmIsDown(true);
                    if(mode == 0) {
                        sortFilterCode = 8;
                        fragment.setListType(sortFilterCode);
                        fragment.setSortAndReload(9);
                    } else {
                        sortFilterCode = 15;
                        fragment.setListType(sortFilterCode);
                        fragment.setSortAndReload(3);
                    }
                }

                // Marks the agent button as the active sort and resets the other two to normal.
                agentNumCheckBtn.setChecked(true);
                agentNumCheckBtn.refreshDrawableState();
                commissionCheckBtn.setmIsNormal(true);
                commissionCheckBtn.refreshDrawableState();
                salesNumCheckBtn.setmIsNormal(true);
                salesNumCheckBtn.refreshDrawableState();
                break;
            // Leaves batch mode before opening the category screen, so the list is not in edit
            // mode on return.
            case R.id.one_linear://分类查看
                fragment.setEditMode(false);
                bottomLinear.setVisibility(View.GONE);

                openActivity(CategoryLookupActivity.class);
                break;
            // Enters batch mode, shows the bottom bar, and resets the select-all flag, icon and
            // label to the unselected state, whatever they showed last time.
            case R.id.two_linear://批量代理
                fragment.setEditMode(true);
                bottomLinear.setVisibility(View.VISIBLE);
                allSelected = false;
                selectAllImage.setImageResource(R.drawable.coupon_radio_unselect);
                selectAllText.setText("全选");
                break;
            case R.id.cancel_btn:
                fragment.setEditMode(false);
                bottomLinear.setVisibility(View.GONE);
                break;
            // When all items are selected, the dialog is shown directly. Otherwise the fragment
            // first collects the individually chosen ids. In both cases batch mode ends afterwards
            // and the bar is hidden.
            case R.id.agent_btn:
                if (allSelected) {
                    fragment.showBatchAgentDialog();
                } else {
                    fragment.collectSelectedIds();
                    fragment.showBatchAgentDialog();
                }

                fragment.setEditMode(false);
                bottomLinear.setVisibility(View.GONE);
                break;
            case R.id.select_all_linear:
                // allSelected is flipped here, and the icon and label follow it; entering batch
                // mode resets all three.
                if (allSelected) {
                    fragment.deselectAll();
                    selectAllImage.setImageResource(R.drawable.coupon_radio_unselect);
                    selectAllText.setText("全选");
                    allSelected = false;
                } else {
                    fragment.selectAll();
                    selectAllImage.setImageResource(R.drawable.coupon_radio_select);
                    selectAllText.setText("取消全选");
                    allSelected = true;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        if (null != bannerItems && position < bannerItems.size()) {
            BannerItem bannerItem = bannerItems.get(position);
            if (bannerItem.getType() == 1
                    && !StringUtils.isEmpty(bannerItem.getLinkUrl())) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", bannerItem.getLinkUrl());
                startActivity(intent);
            } else if (bannerItem.getType() == 0
                    && !StringUtils.isEmpty(bannerItem.getBookId())) {
                Intent intent = new Intent(this, BookDetailActivity.class);
                intent.putExtra("id", Integer.parseInt(bannerItem.getBookId()));
                startActivity(intent);
            }
        }
    }
}
