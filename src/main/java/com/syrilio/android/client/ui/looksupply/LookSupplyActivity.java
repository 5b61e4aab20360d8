/*
 * Runs a screen for browsing supply sources, with a goods mode (supplyType 0) and a brand mode
 * (supplyType 1) that share one list fragment shown in a ViewPager. onCreate calls initViews,
 * which binds every view and then calls initData to register listeners and build the pager.
 * onClick turns each button press into a typeFlag, a category and a sort code, and passes them to
 * the fragment as setCategory followed by setSortAndReload. In brand mode, banner data is
 * requested from the server, and setupBanner turns bannerItems into an auto-turning carousel whose
 * clicks open a web page. A batch selection mode, switched with setSelectable and the bottom bar,
 * lets the user select items and agent them together.
 */
package com.syrilio.android.client.ui.looksupply;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.NavViewAdapter;
import com.syrilio.android.client.model.BannerItem;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.WebViewActivity;
import com.syrilio.android.client.ui.supplier.SearchSupplierActivity;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.ListViewUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.CheckButton;
import com.syrilio.android.client.view.banner.BannerView;
import com.syrilio.android.client.view.banner.OnBannerClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看货源
 */
public class LookSupplyActivity extends BaseActivity implements
		View.OnClickListener, OnBannerClickListener {

	private ImageView backImage;// 返回图标
	private LinearLayout searchLinear;// 搜索布局
	private TextView searchTitle;// 搜索标题
	/**
	 * The fragment receives this same scroll view in initData, and the header height is derived
	 * from its height.
	 */
	ScrollView outerScroll;
	View header;
	ViewPager pager;
	private LinearLayout goodButtonsLinear;// 商品的四个按钮
	private View brandBanner;//品牌banner

    /**
     * The carousel pages are image URL strings built from bannerItems in setupBanner.
     */
    private BannerView<String> banner;

	private LinearLayout oneLinear;// 商品,品牌第一个布局
	private ImageView oneImage;
	private TextView oneText;

	private LinearLayout twoLinear;// 商品,品牌第二个布局
	private ImageView twoImage;
	private TextView twoText;

	private CheckButton goodsCheckButton;// 商品
	private CheckButton brandCheckButton;// 品牌

	private View goodsLine;// 商品headView
	private View brandLine;// 品牌headView

	private CheckButton recommendButton;// 推荐
	private CheckButton promotionButton;// 促销
	private CheckButton sortButton;// 下拉的排序

	private CheckButton collectionButton;// 收藏

	private LinearLayout screeningConditionsLinear;// 筛选条件框

	private CheckButton firstButton;// 第一按钮
	private CheckButton secondButton;// 第二按钮
	private View tabLine;// 分隔线
	private LinearLayout thirdButtonLinear;// 第三布局
	private CheckButton thirdButton;// 第三按钮

	private LinearLayout bottomLinear;// 取消,代理布局
	private LinearLayout selectAllLinear;// 全选布局
	private ImageView selectAllImage;// 勾选图标
	private TextView selectAllText;// 全选文字
	private Button cancelButton;// 取消按钮
	private Button agentButton;// 代理按钮

	private LookSupplyFragment lookSupplyFragment;// 货源列表界面
	/**
	 * Holds only lookSupplyFragment; the list is handed as is to NavViewAdapter, so the pager has
	 * a single page.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	private int supplyType;// 组台商品或者品牌的标示,第一个为0,第二个为1
	private int typeFlag;// 当前类型标示,商品:0推荐,1促销,2排序,3收藏;品牌:9推荐,10促销,11排序,12收藏
	/**
	 * Several categories can share one typeFlag. In goods promotion (typeFlag 1), category is 4 or
	 * 5 depending on which filter button is pressed. In goods sort (typeFlag 2), category is 6, 7
	 * or 8.
	 */
	private int category;// 在请求Category参数,与typeFlag不一一对应
	/**
	 * Set and cleared only by the select-all row, and reset to false when batch mode is entered;
	 * agent_btn reads it to choose how to agent.
	 */
	private boolean isAllSelected= false;// 是否全选状态

    /**
     * Cleared each time the brand tab is clicked. It is read by setupBanner and by onBannerClick,
     * which rely on the same index order.
     */
    List<BannerItem> bannerItems = new ArrayList<BannerItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews itself ends by calling initData, so this single call builds the whole screen.
		initViews();
	}

	@Override
	protected void initViews() {
		// The layout must be set before the findViewById calls below; otherwise every lookup
		// returns null.
		setContentView(R.layout.activity_look_supply);
		backImage = (ImageView) findViewById(R.id.back_image);// 返回图标
		searchLinear = (LinearLayout) findViewById(R.id.search_linear);
		searchTitle = (TextView) findViewById(R.id.search_title);
		outerScroll = (ScrollView) findViewById(R.id.outer);
		header = findViewById(R.id.header);
		pager = (ViewPager) findViewById(R.id.pager);
		bottomLinear = (LinearLayout) findViewById(R.id.bottom_linear);// 取消,代理布局
		selectAllLinear = (LinearLayout) findViewById(R.id.select_all_linear);// 全选布局
		selectAllImage = (ImageView) findViewById(R.id.select_all_image);// 勾选图标
		selectAllText = (TextView) findViewById(R.id.select_all_text);// 全选文字
		agentButton = (Button) findViewById(R.id.agent_btn);// 代理按钮
		cancelButton = (Button) findViewById(R.id.cancel_btn);// 取消按钮
		goodButtonsLinear = (LinearLayout) findViewById(R.id.good_buttons_linear);

		brandBanner = findViewById(R.id.brand_banner);
		// An unchecked cast; the element type String only matches the URL list passed to setPages
		// in setupBanner.
		banner = (BannerView<String>) findViewById(R.id.banner);

		oneLinear = (LinearLayout) findViewById(R.id.one_linear);
		oneImage = (ImageView) findViewById(R.id.one_image);
		oneText = (TextView) findViewById(R.id.one_text);

		twoLinear = (LinearLayout) findViewById(R.id.two_linear);
		twoImage = (ImageView) findViewById(R.id.two_image);
		twoText = (TextView) findViewById(R.id.two_text);

		goodsCheckButton = (CheckButton) findViewById(R.id.left_checkBtn);// 商品
		brandCheckButton = (CheckButton) findViewById(R.id.right_checkBtn);// 品牌
		goodsLine = findViewById(R.id.good_line);// 商品headView
		brandLine = findViewById(R.id.brand_line);// 品牌headView

		recommendButton = (CheckButton) findViewById(R.id.type_recommend);// 推荐
		promotionButton = (CheckButton) findViewById(R.id.type_promotion);// 特卖促销
		sortButton = (CheckButton) findViewById(R.id.type_sort);// 下拉的排序
		collectionButton = (CheckButton) findViewById(R.id.type_collection);// 收藏

		screeningConditionsLinear = (LinearLayout) findViewById(R.id.screening_conditions_linear);// 筛选条件框
		firstButton = (CheckButton) findViewById(R.id.commission_checkBtn);// 第一按钮
		secondButton = (CheckButton) findViewById(R.id.sales_num_checkBtn);// 第二按钮
		tabLine = findViewById(R.id.tab_line);
		thirdButtonLinear = (LinearLayout) findViewById(R.id.agent_num_linear);// 第三布局
		thirdButton = (CheckButton) findViewById(R.id.agent_num_checkBtn);// 第三按钮

		// Called last because initData sets listeners and text on the views bound above.
		initData();
	}

	@Override
	protected void initData() {
		backImage.setOnClickListener(this);
		searchLinear.setOnClickListener(this);
		searchTitle.setText("搜索");

		// Width -1 is passed through, and the height is 90 dp converted to pixels for this
		// device's density.
		ListViewUtils.setLayout(goodButtonsLinear, -1, ViewUtils.dip2px(this,
				90), 10, 5, 10, 0);
		
		// 分类
		oneImage.setBackgroundResource(R.drawable.good_type_manager_icon1);
		oneText.setText(this
				.getString(R.string.classification_lookup));
		twoImage.setBackgroundResource(R.drawable.good_batch_manager_icon);
		twoText.setText("批量代理");
		oneLinear.setOnClickListener(this);
		twoLinear.setOnClickListener(this);

		recommendButton.setOnClickListener(this);
		promotionButton.setOnClickListener(this);
		sortButton.setOnClickListener(this);
		collectionButton.setOnClickListener(this);

		goodsCheckButton.setOnClickListener(this);
		brandCheckButton.setOnClickListener(this);

		firstButton.setOnClickListener(this);
		secondButton.setOnClickListener(this);
		thirdButton.setOnClickListener(this);

		agentButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		selectAllLinear.setOnClickListener(this);

		goodsCheckButton.setChecked(true);//设置默认选中的第一个。
		
		// 按外层ScrollView的高度设置头部高度
		outerScroll.post(new Runnable() {
            @Override
            public void run() {
                // Posting to the scroll view delays this until after layout, when getHeight is no
                // longer 0. The header becomes two thirds of that height; for example, 900 px
                // gives 600 px.
                ListViewUtils.setLayout(header, -1, outerScroll.getHeight()*2/3, 0, 0, 0, 0);
            }
        });
		
		lookSupplyFragment = new LookSupplyFragment();
		
		// The reference is set before the fragment is handed to the pager adapter, so the fragment
		// has it from the start.
		lookSupplyFragment.scrollView = outerScroll;//把外层scrollView设置给这个界面实例对象
		fragments.add(lookSupplyFragment);// 商品

		pager.setAdapter(new NavViewAdapter(getSupportFragmentManager(), fragments));

		// 初始默认值为推荐,请求带的参数为0
		typeFlag = 0;
		// Category 0 pairs with typeFlag 0, goods recommend, which matches the goods button
		// checked above.
		category = 0;

		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra gives -1. Only 1 (goods) and 2 (brand) trigger a click; any other
			// value leaves supplyType at its default of 0 and loads nothing here.
			int from = intent.getIntExtra("from", -1);
			//商品主页的进入货源要判断显示商品页还是品牌页。
			if (from == 1) {
				//进入显示商品
				supplyType = 0;
				// The click is delayed and not direct, so it runs through onClick on a later
				// message after initData has returned.
				performClickDelayed(goodsCheckButton);
			} else if (from == 2) {
				//进入显示品牌
				supplyType = 1;
				performClickDelayed(brandCheckButton);
			}
		}
	}

	/**
	 * 延时执行点击事件
	 *
	 * @param view
	 */
	private void performClickDelayed(final CheckButton view) {
		// A Handler built with no arguments posts to the current thread's Looper, which here is
		// the main thread. The view's click then reaches onClick about 10 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				view.performClick();
			}
		}, 10);
	}
	
	 /**
     * 从服务器获取banner数据
     */

    private void loadBannerData() {
        //判断网络连接状态
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // With no network the method stops here, so no loading dialog is shown and bannerItems
            // stays empty.
            showToast(getString(R.string.request_check_net));
            return;
        }
        
        // The dialog is shown before the request is sent.
        showLoadingDialog();// 展示对话框

        // The request runs asynchronously, and its result is delivered to GetBannerDataCallback,
        // which is given this activity.
        HttpClient.get()
                .url("http://api.supply.example/supplier/manager/recommend-banner").build()
                .execute(new GetBannerDataCallback(this));
    }
	
	 /**
     * 初始化BannerView
     */
    final void setupBanner() {
        // The URLs are added in list order, so a banner page index equals the bannerItems index
        // that onBannerClick looks up.
        List<String> urls = new ArrayList<String>();
        for (int i = 0; i < bannerItems.size(); i++) {
            urls.add(bannerItems.get(i).getImageUrl());
        }
        banner.setPages(new BannerImageCreator(this), urls);
        // These two drawables are the indicator point images.
        banner.setPageIndicator(new int[]{
                R.drawable.home_banner_white_point,
                R.drawable.home_banner_blue_point
        });
        banner.setOnItemClickListener(this);
        banner.setPageIndicatorAlign(BannerView.BannerIndicatorPosition.CENTER_HORIZONTAL);
        // The carousel turns pages automatically every 3000 ms.
        banner.startTurning(3000L);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;

		case R.id.search_linear:
			// 跳转到查看货源搜索界面,包括:1.商品搜索。2供应商搜索
			if (supplyType == 0) {
				this.openActivity(SearchGoodsActivity.class);
			} else {
				this.openActivity(SearchSupplierActivity.class);
			}
			break;

		case R.id.left_checkBtn:
			// Switching tabs always leaves batch selection mode and hides the agent bar.
			lookSupplyFragment.setSelectable(false);
			bottomLinear.setVisibility(View.GONE);
			// 头布局隐藏和显示
			goodsLine.setVisibility(View.VISIBLE);
			brandLine.setVisibility(View.INVISIBLE);
			goodButtonsLinear.setVisibility(View.VISIBLE);
			brandBanner.setVisibility(View.GONE);

			recommendButton.setText("推荐");
			recommendButton.refreshDrawableState();
			promotionButton.setText("促销");
			// setCompoundDrawables draws a drawable only within its bounds, so the bounds are set
			// to its minimum size first.
			Drawable drawable = getResources().getDrawable(
					R.drawable.common_arrow_down_selector);
			if (drawable != null) {
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
			}
			promotionButton.setCompoundDrawables(null, null, drawable, null);
			promotionButton.refreshDrawableState();

			// 标示商品
			supplyType = 0;
			// 推荐恢复商品默认选中
			recommendButton.performClick();
			break;

		case R.id.right_checkBtn:
			lookSupplyFragment.setSelectable(false);
			bottomLinear.setVisibility(View.GONE);
			// 头布局隐藏和显示
			goodsLine.setVisibility(View.INVISIBLE);
			brandLine.setVisibility(View.VISIBLE);
			goodButtonsLinear.setVisibility(View.GONE);
			brandBanner.setVisibility(View.VISIBLE);

			recommendButton.setText("推荐品牌");
			recommendButton.refreshDrawableState();
			promotionButton.setText("组合品牌");
			// Brand mode shows no arrow on the second tab button.
			promotionButton.setCompoundDrawables(null, null, null, null);
			promotionButton.refreshDrawableState();

			// 标示品牌
			supplyType = 1;
			// 推荐恢复品牌默认选中
			recommendButton.performClick();

            // The old items are cleared before the reload. If the network check fails, the list
            // stays empty and onBannerClick ignores clicks.
            bannerItems.clear();
            loadBannerData();

			break;
		case R.id.one_linear:
			lookSupplyFragment.setSelectable(false);
			bottomLinear.setVisibility(View.GONE);
			this.openActivity(ClassifiedLookupActivity.class);
			break;
		case R.id.two_linear:
			// Only this entry turns batch selection on. It also resets the select-all state, icon
			// and text so they start unselected.
			lookSupplyFragment.setSelectable(true);
			bottomLinear.setVisibility(View.VISIBLE);
			isAllSelected = false;
			selectAllImage.setImageResource(R.drawable.coupon_radio_unselect);
			selectAllText.setText("全选");
			break;

		// -------------------------------------------------------------上边是基本组合按钮
		// -------------------------------------------------------------下面是数据控件

		case R.id.type_recommend:
			// 取消批量选择
			lookSupplyFragment.setSelectable(false);

			// 隐藏筛选条件框和代理布局
			screeningConditionsLinear.setVisibility(View.GONE);
			bottomLinear.setVisibility(View.GONE);

			// Maps the mode to the recommend values: goods gives 0/0, brand gives 9/9.
			if (supplyType == 0) {
				typeFlag = 0;
				category = 0;
			} else {
				typeFlag = 9;
				category = 9;
			}

			// 布局刷新处理.
			lookSupplyFragment.setCategory(category);// 0:推荐商品,9:推荐品牌
			// 数据刷新处理
			lookSupplyFragment.setSortAndReload(0);
			break;

		case R.id.type_promotion:
			// 取消批量选择
			lookSupplyFragment.setSelectable(false);

			// 隐藏筛选条件框和代理布局
			screeningConditionsLinear.setVisibility(View.GONE);
			bottomLinear.setVisibility(View.GONE);

			// Only goods promotion shows the filter box, and only with its first two buttons;
			// brand promotion keeps the box hidden.
			if (supplyType == 0) {
				// 筛选条件框显示
				screeningConditionsLinear.setVisibility(View.VISIBLE);
				// 第三个按钮布局隐藏
				tabLine.setVisibility(View.GONE);
				thirdButtonLinear.setVisibility(View.GONE);

				firstButton.setText("限时折扣");
				// The first filter is preselected, which matches category 4 loaded below.
				firstButton.setmIsDown(true);
				firstButton.setChecked(true);
				firstButton.setCompoundDrawables(null, null, null, null);
				firstButton.refreshDrawableState();
				secondButton.setText("拼团");
				secondButton.setCompoundDrawables(null, null, null, null);

				typeFlag = 1;
				// Example: goods promotion gives typeFlag 1 and category 4, then loads with sort
				// code 0.
				category = 4;		
			} else {	
				typeFlag = 10;
				category = 10;
			}

			// 布局刷新处理.
			lookSupplyFragment.setCategory(category);
			// 数据刷新处理
			lookSupplyFragment.setSortAndReload(0);
			break;

		case R.id.type_collection:
			// 取消批量选择
			lookSupplyFragment.setSelectable(false);

			// 隐藏筛选条件框和代理布局
			screeningConditionsLinear.setVisibility(View.GONE);
			bottomLinear.setVisibility(View.GONE);

			if (supplyType == 0) {
				typeFlag = 3;
				category = 3;
			} else {
				typeFlag = 12;
				category = 12;
			}

			// 布局刷新处理.
			lookSupplyFragment.setCategory(category);// 商品收藏3,品牌收藏12
			// 数据刷新处理
			lookSupplyFragment.setSortAndReload(0);
			break;

		case R.id.type_sort:
			// 取消批量选择
			lookSupplyFragment.setSelectable(false);

			// 隐藏代理布局
			bottomLinear.setVisibility(View.GONE);

			// 筛选条件框显示
			screeningConditionsLinear.setVisibility(View.VISIBLE);
			// 第三个按钮布局显示
			tabLine.setVisibility(View.VISIBLE);
			thirdButtonLinear.setVisibility(View.VISIBLE);

			// Each time sort is entered, the first button starts in the down state and the other
			// two are reset to normal.
			firstButton.setmIsDown(true);
			firstButton.setChecked(true);
			secondButton.setmIsNormal(true);
			thirdButton.setmIsNormal(true);
			// Each of the three buttons gets its own drawable instance, with bounds set for
			// setCompoundDrawables.
			Drawable drawable1 = getResources().getDrawable(
					R.drawable.common_checkbutton_orange_selector);
			if (drawable1 != null) {
				drawable1.setBounds(0, 0,
						drawable1.getMinimumWidth(),
						drawable1.getMinimumHeight());
			}
			firstButton.setCompoundDrawables(null, null, drawable1, null);
			firstButton.refreshDrawableState();

			Drawable drawable2 = getResources().getDrawable(
					R.drawable.common_checkbutton_orange_selector);
			if (drawable2 != null) {
				drawable2.setBounds(0, 0,
						drawable2.getMinimumWidth(),
						drawable2.getMinimumHeight());
			}
			secondButton.setCompoundDrawables(null, null, drawable2, null);
			secondButton.refreshDrawableState();

			Drawable drawable3 = getResources().getDrawable(
					R.drawable.common_checkbutton_orange_selector);
			if (drawable3 != null) {
				drawable3.setBounds(0, 0,
						drawable3.getMinimumWidth(),
						drawable3.getMinimumHeight());
			}
			thirdButton.setCompoundDrawables(null, null, drawable3, null);
			thirdButton.refreshDrawableState();
			
			if (supplyType == 0) {
				firstButton.setText("佣金");
				secondButton.setText("销量");
				thirdButton.setText("代理数");

				typeFlag = 2;
				category = 6;

				// 数据刷新处理
				lookSupplyFragment.setCategory(category);// 6:商品自定义排序选中
				// Goods sort starts at category 6 with sort code 11; brand sort starts at category
				// 13 with sort code 1.
				lookSupplyFragment.setSortAndReload(11);
			} else {
				firstButton.setText("订单数");
				secondButton.setText("商品数");
				thirdButton.setText("代理商数");

				typeFlag = 11;
				category = 13;

				// 数据刷新处理
				lookSupplyFragment.setCategory(category);// 13:品牌自定义排序选中
				lookSupplyFragment.setSortAndReload(1);// 品牌订单数--默认降序
			}
			break;

		case R.id.commission_checkBtn:
			// 第一,第二按钮都是默认降序
			if (supplyType == 0) {
				// In goods promotion (typeFlag 1), the first button acts as a filter selecting
				// category 4, not as a sort direction toggle.
				if (typeFlag == 1) {
					// 促销
					if (firstButton.isChecked()) {
						firstButton.setChecked(true);
						category = 4;
						lookSupplyFragment.setCategory(category);
						lookSupplyFragment.setSortAndReload(0);
					} else {
						firstButton.setChecked(false);
					}
				} else {
					// The button flips direction on each press. From down, it goes to up and loads
					// sort code 12; from any other state, it goes to down and loads 11. Both use
					// category 6.
					if (firstButton.isDown()) {
						firstButton.setmIsUp(true);
						category = 6;
						lookSupplyFragment.setCategory(category);
						lookSupplyFragment.setSortAndReload(12);
					} else {
						firstButton.setmIsDown(true);
						category = 6;
						lookSupplyFragment.setCategory(category);
						lookSupplyFragment.setSortAndReload(11);
					}
					firstButton.setChecked(true);
					firstButton.refreshDrawableState();

					secondButton.setmIsNormal(true);
					secondButton.refreshDrawableState();
					thirdButton.setmIsNormal(true);
					thirdButton.refreshDrawableState();
				}
			} else {
				// In brand mode, the first button flips between up (sort code 4) and down (sort
				// code 1), both under category 13.
				if (firstButton.isDown()) {
					firstButton.setmIsUp(true);
					category = 13;

					// 数据刷新处理
					lookSupplyFragment.setCategory(category);
					lookSupplyFragment.setSortAndReload(4);
				} else {
					firstButton.setmIsDown(true);
                    category = 13;

					// 数据刷新处理
					lookSupplyFragment.setCategory(category);
					lookSupplyFragment.setSortAndReload(1);// 订单数降序
				}
				firstButton.setChecked(true);
				firstButton.refreshDrawableState();

				secondButton.setmIsNormal(true);
				secondButton.refreshDrawableState();
				thirdButton.setmIsNormal(true);
				thirdButton.refreshDrawableState();
			}
			break;

		case R.id.sales_num_checkBtn:
			if (supplyType == 0) {
				// In goods promotion, the second button selects category 5 with sort code 0
				// instead of flipping a direction.
				if (typeFlag == 1) {
					// 促销
					if (secondButton.isChecked()) {
						secondButton.setChecked(true);
						category = 5;
						lookSupplyFragment.setCategory(category);// 5:商品拼团
						lookSupplyFragment.setSortAndReload(0);
					} else {
						secondButton.setChecked(false);
					}
				} else {
					// In goods sort, the second button uses category 7: from down it goes to up
					// with code 4, otherwise to down with code 3.
					if (secondButton.isDown()) {
						secondButton.setmIsUp(true);
						category = 7;
						lookSupplyFragment.setCategory(category);// 7:商品销量升序
						lookSupplyFragment.setSortAndReload(4);// 销量升序
					} else {
						secondButton.setmIsDown(true);
						category = 7;
						lookSupplyFragment.setCategory(category);// 7:商品销量降序
						lookSupplyFragment.setSortAndReload(3);
					}
					secondButton.setChecked(true);
					secondButton.refreshDrawableState();

					firstButton.setmIsNormal(true);
					firstButton.refreshDrawableState();
					thirdButton.setmIsNormal(true);
					thirdButton.refreshDrawableState();
				}
			} else {
				// In brand mode, the second button uses category 14: up loads code 5, down loads
				// code 2.
				if (secondButton.isDown()) {
					secondButton.setmIsUp(true);
					category = 14;
					lookSupplyFragment.setCategory(category);// 14:品牌商品数量升序
					lookSupplyFragment.setSortAndReload(5);// 商品数量升序
				} else {
					secondButton.setmIsDown(true);
					category = 14;
					lookSupplyFragment.setCategory(category);// 14:品牌商品数量降序
					lookSupplyFragment.setSortAndReload(2);// 商品数量降序
				}
				secondButton.setChecked(true);
				secondButton.refreshDrawableState();

				firstButton.setmIsNormal(true);
				firstButton.refreshDrawableState();
				thirdButton.setmIsNormal(true);
				thirdButton.refreshDrawableState();
			}
			break;
		case R.id.agent_num_checkBtn:
			// The third button behaves the same way in both modes. Goods uses category 8 with code
			// 10 for up and 9 for down; brand uses category 15 with code 6 for up and 3 for down.
			if (thirdButton.isDown()) {
				thirdButton.setmIsUp(true);
				if (supplyType == 0) {
					category = 8;
					lookSupplyFragment.setCategory(category);// 8:商品自定义升序
					lookSupplyFragment.setSortAndReload(10);// 代理商数升序
				} else {
					category = 15;
					lookSupplyFragment.setCategory(category);// 15:品牌自定义升序
					lookSupplyFragment.setSortAndReload(6);// 代理商数升序
				}
			} else {
				thirdButton.setmIsDown(true);
				if (supplyType == 0) {
					category = 8;
					lookSupplyFragment.setCategory(category);// 8:商品自定义降序
					lookSupplyFragment.setSortAndReload(9);// 代理商数降序
				} else {
					category = 15;
					lookSupplyFragment.setCategory(category);// 15:品牌自定义降序
					lookSupplyFragment.setSortAndReload(3);// 代理商数降序
				}
			}
			// After any press, the third button is checked and the other two are set to normal, so
			// only one button shows a sort direction.
			thirdButton.setChecked(true);
			thirdButton.refreshDrawableState();

			firstButton.setmIsNormal(true);
			firstButton.refreshDrawableState();
			secondButton.setmIsNormal(true);
			secondButton.refreshDrawableState();
			break;

		case R.id.cancel_btn:
			// Leaves batch mode without agenting anything.
			lookSupplyFragment.setSelectable(false);
			// 代理商品底部布局隐藏
			bottomLinear.setVisibility(View.GONE);
			break;

		case R.id.agent_btn:
			// 全选时直接代理,否则先拿到选择的id再代理
			if (isAllSelected) {
				lookSupplyFragment.agentSelected();
			} else {
				lookSupplyFragment.collectSelectedIds();
				lookSupplyFragment.agentSelected();
			}
			// After agenting, batch mode ends and the bottom bar is hidden.
			lookSupplyFragment.setSelectable(false);
			// 代理商品底部布局隐藏
			bottomLinear.setVisibility(View.GONE);
			break;

		case R.id.select_all_linear:
			// Each tap flips between selecting and deselecting all items, and updates the icon and
			// label to match the new state.
			if (isAllSelected) {
				// 全不选
				lookSupplyFragment.deselectAll();
				selectAllImage.setImageResource(R.drawable.coupon_radio_unselect);
				selectAllText.setText("全选");
				isAllSelected = false;
			} else {
				// 全选
				lookSupplyFragment.selectAll();
				selectAllImage.setImageResource(R.drawable.coupon_radio_select);
				selectAllText.setText("取消全选");
				isAllSelected = true;
			}
			break;
		}
	}

    @Override
    public void onBannerClick(int position) {
        // Clicks are ignored when the position has no item, for example after the list was cleared
        // or before banner data arrives.
        if (position >= bannerItems.size() || ListUtils.isEmpty(bannerItems)) {
            return;
        }

        Intent intent = new Intent(this, WebViewActivity.class);
        // The item's link is passed under the "url" extra to WebViewActivity.
        intent.putExtra("url", bannerItems.get(position).getLinkUrl());
        startActivity(intent);
    }
}
