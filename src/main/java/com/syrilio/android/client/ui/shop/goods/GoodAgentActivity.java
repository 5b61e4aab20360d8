/*
 * Drives a goods-management screen whose list lives in one GoodAgentFragment inside a single-page
 * ViewPager, while the header controls here change what that fragment lists and how. Every button
 * is routed through onClick to one of setOwnerTab, setMode, applyOrder, setBatchMode or a dialog
 * builder. Batch buttons act on the fragment's selected ids according to currentMode (1 to 4), and
 * the confirm dialogs post those ids to batch endpoints. The fragment's all-checked flag doubles
 * as the batch-mode switch, read by setBatchMode, onKeyDown and the select-all box. The static
 * category list goodList is refilled on every onResume and read only by the sort dialog.
 */
package com.syrilio.android.client.ui.shop.goods;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.NavViewAdapter;
import com.syrilio.android.client.adapter.SortBatchAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.param.Header;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.ShareActivity;
import com.syrilio.android.client.ui.shop.goods.ShopCallbacks.ChoiceListener;
import com.syrilio.android.client.ui.shop.looksupply.LookSupplyActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.CheckButton;
import com.syrilio.android.client.zxing.book.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodAgentActivity extends BaseActivity implements OnClickListener, ChoiceListener {

	/**
	 * 商品代理界面
	 */
	private LayoutInflater inflater;
	// 搜索
	private LinearLayout searchLayout;
	/**
	 * Back arrow in the title bar; onClick finishes the activity when it is tapped.
	 */
	private ImageView titleBackImage;
	private TextView titleText;
	private ScrollView outerScroll;
	private View headerView;

	private ViewPager viewPager;
	/**
	 * Holds exactly one page, agentFragment, which is handed to NavViewAdapter in initData; the
	 * pager exists here only to host that fragment.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Receives every list change this activity asks for: shop scope, list type, sort type,
	 * category updates and selection. Most methods below assume initData has already created it.
	 */
	private GoodAgentFragment agentFragment;

	// 商家
	private View goodTopView;//鎖定或自營商品佈局
	private View lockLine;// 鎖定下劃線
	private View lockLayout;// 鎖定布局
	private CheckButton lockCheck;// 鎖定按鈕
	
	private View selfLine;// 自營下劃線
	private View selfLayout;// 自營布局
	private CheckButton selfCheck;// 自營按鈕

	// 自營
	private LinearLayout addSelfLayout;// 添加商品
	private LinearLayout addAgentLayout;//代理商品
	private LinearLayout typeManagerLayout;//分类管理
	private LinearLayout shareManagerLayout;// 分享商家
	private LinearLayout batchManagerLayout;// 批量管理
	private View typeLayout;
	

	// 自營商品類型
	private RadioButton agentOnlineRadio;// 代理中
	private RadioButton agentCancelRadio;// 代理取消
	private RadioButton selfOnlineRadio;// 自營上架
	private RadioButton selfOfflineRadio;// 自營下架
	
	//代理商品
	private View agentOnlineLine;
	private View agentCancelLine;
	//自营商品
	private View selfOnlineLine;
	private View selfOfflineLine;

	// 排序按鈕
	private View orderLayout;//排序按鈕佈局
	private LinearLayout orderByTimeLayout;// 時間
	private CheckButton orderByTime;
	private LinearLayout orderByPriceLayout;// 價格
	private CheckButton orderByPrice;
	private LinearLayout orderBySaleLayout;// 銷量
	private CheckButton orderBySale;
	private LinearLayout orderByStoreLayout;// 庫存
	private CheckButton orderByStore;
	private LinearLayout orderByCommLayout;// 佣金
	private CheckButton orderByComm;
	private View orderByCommLine;

	// 批量
	private View selectLayout;
	private CheckBox selectAllCheck;
	private Button selectOption1Button;
	private Button selectOption2Button;

	/**
	 * Selects the batch button labels in setBatchMode and onChoice and the action branch in
	 * batchAction, so these three switches must be kept in step; set to 1 in initData and changed
	 * only by setMode.
	 */
	private int currentMode;// 当前商品类型，1为代理中，2为代理撤销，3为自营上架，4为自营下架

	/**
	 * Static, so it is shared by every instance of this screen. loadGoods swaps in a new empty
	 * list at once and fills it only when the response arrives, so until then showSortDialog sees
	 * it empty.
	 */
	public static ArrayList<SortInfo> goodList;
	/**
	 * Read from UserSession in initData; its lock-agent flag picks the search screen and the
	 * initial control layout, and its name, notice, link and image feed the share screen.
	 */
	private Shop shopInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be bound before initData runs, because initData attaches listeners to every
		// field that initViews fills.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_agent);
		initViews();
		initData();
	}
	/**
	 * 绑定控件
	 */
	@Override
	protected void initViews() {
		// Kept so the dialog builders can inflate their layouts without the activity looking up an
		// inflater each time.
		inflater = LayoutInflater.from(GoodAgentActivity.this);
		// 搜索
		searchLayout = (LinearLayout) findViewById(R.id.search_linear);
		titleBackImage = (ImageView) findViewById(R.id.title_back);
		titleText = (TextView) findViewById(R.id.search_title);
		outerScroll = (ScrollView) findViewById(R.id.outer);
		headerView = (View) findViewById(R.id.header);
		viewPager = (ViewPager) findViewById(R.id.pager);
		
		goodTopView = (View) findViewById(R.id.good_top);
		lockLine = (View) findViewById(R.id.lock_line);
		lockLayout = (View) findViewById(R.id.lock_linear);
		lockCheck = (CheckButton) findViewById(R.id.lock_linear_check);
		selfLine = (View) findViewById(R.id.self_line);
		selfLayout = (View) findViewById(R.id.self_linear);
		selfCheck = (CheckButton) findViewById(R.id.self_linear_check);
		
		addSelfLayout = (LinearLayout) findViewById(R.id.good_add_self);
		addAgentLayout = (LinearLayout) findViewById(R.id.good_add_agent);
		typeManagerLayout = (LinearLayout) findViewById(R.id.good_type_manager);
		shareManagerLayout = (LinearLayout) findViewById(R.id.good_share_manager);
		batchManagerLayout = (LinearLayout) findViewById(R.id.good_batch_manager);
        typeLayout = findViewById(R.id.type_linear);
        
		agentOnlineRadio = (RadioButton) findViewById(R.id.agent_online);
		agentCancelRadio = (RadioButton) findViewById(R.id.agent_cancel);
		selfOnlineRadio = (RadioButton) findViewById(R.id.self_online);
		selfOfflineRadio = (RadioButton) findViewById(R.id.self_offline);
		
		agentOnlineLine = (View) findViewById(R.id.agent_online_line);
		agentCancelLine = (View) findViewById(R.id.agent_cancel_line);
		selfOnlineLine = (View) findViewById(R.id.self_online_line);
	    selfOfflineLine = (View) findViewById(R.id.self_offline_line);

		orderLayout = (View) findViewById(R.id.order_linear);
		orderByTimeLayout = (LinearLayout) findViewById(R.id.orderby_time_linear);
		orderByTime = (CheckButton) findViewById(R.id.orderby_time);
		orderByPriceLayout = (LinearLayout) findViewById(R.id.orderby_price_linear);
		orderByPrice = (CheckButton) findViewById(R.id.orderby_price);
		orderBySaleLayout = (LinearLayout) findViewById(R.id.orderby_sale_linear);
		orderBySale = (CheckButton) findViewById(R.id.orderby_sale);
		orderByStoreLayout = (LinearLayout) findViewById(R.id.orderby_store_linear);
		orderByStore = (CheckButton) findViewById(R.id.orderby_store);
		orderByCommLayout = (LinearLayout) findViewById(R.id.orderby_comm_linear);
		orderByComm = (CheckButton) findViewById(R.id.orderby_comm);
		orderByCommLine = (View) findViewById(R.id.orderby_comm_line);

		selectLayout = (View) findViewById(R.id.select_linear);
		selectAllCheck = (CheckBox) findViewById(R.id.select_all);
		selectOption1Button = (Button) findViewById(R.id.select_option1);
		selectOption2Button = (Button) findViewById(R.id.select_option2);
	}

	/**
	 * 添加监听事件
	 */
	@Override
	protected void initData() {
		// 标题
		titleText.setVisibility(View.VISIBLE);
		// Fixed title text; the search title view is hidden by default in the layout, hence the
		// visibility call before it.
		titleText.setText("商品名称");
		titleBackImage.setOnClickListener(this);
		
		searchLayout.setOnClickListener(this);
		lockLayout.setOnClickListener(this);
		lockCheck.setOnClickListener(this);
		selfLayout.setOnClickListener(this);
		selfCheck.setOnClickListener(this);
		addSelfLayout.setOnClickListener(this);
		addAgentLayout.setOnClickListener(this);
		shareManagerLayout.setOnClickListener(this);
		typeManagerLayout.setOnClickListener(this);
		batchManagerLayout.setOnClickListener(this);

		agentOnlineRadio.setOnClickListener(this);
		agentCancelRadio.setOnClickListener(this);
		selfOnlineRadio.setOnClickListener(this);
		selfOfflineRadio.setOnClickListener(this);
		
		orderByTimeLayout.setOnClickListener(this);
		orderByTime.setOnClickListener(this);
		orderByPriceLayout.setOnClickListener(this);
		orderByPrice.setOnClickListener(this);
		orderBySaleLayout.setOnClickListener(this);
		orderBySale.setOnClickListener(this);
		orderByStoreLayout.setOnClickListener(this);
		orderByStore.setOnClickListener(this);
		orderByCommLayout.setOnClickListener(this);
		orderByComm.setOnClickListener(this);

		selectAllCheck.setOnClickListener(this);
		selectOption1Button.setOnClickListener(this);
		selectOption2Button.setOnClickListener(this);

		// Starts in mode 1 without calling setMode, so the tab underlines and commission column
		// keep whatever the layout declares until a type radio is tapped.
		currentMode = 1;

		// Time, descending, is the starting sort; its state is set directly here rather than
		// through a click, so applyOrder is not run and no sort type is pushed to the fragment at
		// this point.
		orderByTime.setmIsDown(true);
		orderByTime.setChecked(true);
		orderByTime.refreshDrawableState();
		
		// Posted so it runs after the first layout pass, when both heights are measured; the pager
		// then fills the rest of the scroll view, for example 1800 px minus a 600 px header gives
		// a 1200 px pager.
		outerScroll.post(new Runnable() {
			@Override
			public void run() {
				ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
				layoutParams.height = outerScroll.getHeight() - headerView.getHeight();
				viewPager.setLayoutParams(layoutParams);
			}
		});
		
		agentFragment = new GoodAgentFragment();
		// The fragment gets the outer scroll view so it can coordinate its own scrolling with it;
		// this has to be set before the fragment is attached by the adapter below.
		agentFragment.scrollView = outerScroll;
		fragments.add(agentFragment);
		viewPager.setAdapter(new NavViewAdapter(getSupportFragmentManager(), fragments));
		
		// For a shop that is not a lock-agent shop, the lock/self tab row is hidden and the
		// self-managed controls (type row, category and batch buttons, rounded header shape) are
		// shown, matching the state setOwnerTab(1) produces.
		shopInfo = UserSession.getShopInfo(this);
		if (!shopInfo.isLockAgent()) {
			// 非锁定代理店铺：显示自营商品的管理功能
			goodTopView.setVisibility(View.GONE);
			
			typeLayout.setVisibility(View.VISIBLE);
			
			shareManagerLayout.setVisibility(View.GONE);
			typeManagerLayout.setVisibility(View.VISIBLE);
			batchManagerLayout.setVisibility(View.VISIBLE);
			
			orderLayout.setBackgroundResource(R.drawable.activity_good_header_shape1);
		}
	}
	
	/**
	 * 调用API
	 */
	@Override
	protected void onResume() {
		// Reloads the categories on every return to the screen, so a change made in
		// GoodSortManagerActivity reaches the next sort dialog.
		super.onResume();
		loadGoods();//获取商品分类数据
	}
	
	/**
	 * Outer layouts forward their taps with performClick on the inner button, so each action is
	 * handled once, under the button's own id, whether the row or the button was touched.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

			// 搜索
		case R.id.search_linear:
			// Lock-agent shops search with a different screen from self-managed shops; the choice
			// follows the same flag as the layout set up in initData.
			if(shopInfo.isLockAgent()){
				openActivity(SearchLockGoodActivity.class);
			}else{
				openActivity(SearchGoodActivity.class);
			}
			break;
			
			//鎖定或自營商品
		case R.id.lock_linear:
			lockCheck.performClick();
			break;
		case R.id.lock_linear_check:
			setOwnerTab(0);
			break;
		case R.id.self_linear:
			selfCheck.performClick();
			break;
		case R.id.self_linear_check:
			setOwnerTab(1);
			break;

			// 功能按钮
		case R.id.good_add_self:
			showAddSelfDialog();
			break;
		case R.id.good_add_agent:
			showAddAgentDialog();
			break;
		case R.id.good_share_manager:
			shareShop();
			break;
		case R.id.good_batch_manager:
			setBatchMode(true);
			break;
		case R.id.good_type_manager:
			openActivity(GoodSortManagerActivity.class);
			break;
			
		//商品类型
		case R.id.agent_online:
			setMode(1);
			break;
		case R.id.agent_cancel:
			setMode(2);
			break;
		case R.id.self_online:
			setMode(3);
			break;
		case R.id.self_offline:
			setMode(4);
			break;
			

			// 排序
		case R.id.orderby_comm_linear:
			orderByComm.performClick();
			break;
		case R.id.orderby_comm:
			applyOrder(4);
			break;
		case R.id.orderby_store_linear:
			orderByStore.performClick();
			break;
		case R.id.orderby_store:
			applyOrder(3);
			break;
		case R.id.orderby_sale_linear:
			orderBySale.performClick();
			break;
		case R.id.orderby_sale:
			applyOrder(2);
			break;
		case R.id.orderby_price_linear:
			orderByPrice.performClick();
			break;
		case R.id.orderby_price:
			applyOrder(1);
			break;
		case R.id.orderby_time_linear:
			orderByTime.performClick();
			break;
		case R.id.orderby_time:
			applyOrder(0);
			break;

			// 批量按钮
		case R.id.select_all:
			// Checking selects every row in the fragment; unchecking clears them and resets the
			// batch button counts to zero with onChoice(0), and the checked branch updates no
			// labels here.
			if (selectAllCheck.isChecked()) {
				agentFragment.selectAll(true);
			}else {
				agentFragment.selectAll(false);
				onChoice(0);//根据数量改变 按钮文字
			}
			
			break;
		case R.id.select_option1:
			batchAction(1);
			break;
		case R.id.select_option2:
			batchAction(2);
			break;

		default:
			break;
		}
	}
	
	
	
	//跳转分享店铺
	private void shareShop() {
		// Builds the share intent from the shop record; an empty notice is replaced by the default
		// share text so the share screen always gets content. The share_from value of 2 goes to
		// ShareActivity as is.
		Intent intent = new Intent(this, ShareActivity.class);
		intent.putExtra("share_title", shopInfo.getName());
		if (StringUtils.isEmpty(shopInfo.getNotice())) {
			intent.putExtra("share_content", getResources().getString(R.string.share_notice_default));
		} else {
			intent.putExtra("share_content", shopInfo.getNotice());
		}
		intent.putExtra("share_url", shopInfo.getLink());
		intent.putExtra("share_image", shopInfo.getHeadImg());
		intent.putExtra("share_from", 2);
		startActivity(intent);
	}
	
	
	
	/**
	 * 批量修改
	 * 
	 * @param type
	 */
	private void batchAction(int type) {
		// No dialog opens when nothing is selected. Otherwise option 1 and option 2 map per mode:
		// 1 gives categorize / cancel agency, 2 gives delete / agent, 3 gives categorize / take
		// down, 4 gives put up / delete, matching the labels set in setBatchMode and onChoice.
		if (agentFragment.getSelectedCount() == 0) {
			showToastById(R.string.please_choose_good);
		}else
		switch (currentMode) {
		case 1:
			if (type == 2)
				showCancelAgentDialog();// 代理取消
			else
				showSortDialog();
			break;
		case 2:
			if (type == 2)
				showAgentConfirmDialog();// 代理
			else
				showDeleteDialog();// 删除
			break;
		case 3:
			if (type == 2)
				showDownShelfDialog();// 下架
			else
				showSortDialog();
			break;
		case 4:
			if (type == 2)
				showDeleteDialog();// 删除
			else
				showUpShelfDialog();// 上架
			break;
		default:
			break;
		}
	}
	
	/**
	 * 开启批量模式
	 * 
	 * @param open
	 */
	private void setBatchMode(boolean open) {
		// Works as a toggle: a call with true opens batch mode only when the fragment is not
		// already all-checked, so pressing the batch button a second time closes it. Opening
		// resets select-all, shows the bottom bar and labels its two buttons for the current mode.
		if ((!agentFragment.isAllChecked()) && open) {// 开启批量
			// 重置控制按钮开关
			selectAllCheck.setChecked(false);
			agentFragment.setAllChecked(true);
			selectLayout.setVisibility(View.VISIBLE);

			switch (currentMode) {
			case 1:
				selectOption1Button.setText(getString(R.string.classification_classified_to));
				selectOption2Button.setText(getString(R.string.agent_cancel));
				break;
			case 2:
				selectOption1Button.setText(getString(R.string.delete));
				selectOption2Button.setText(getString(R.string.agent_manage_agent));
				break;
			case 3:
				selectOption1Button.setText(getString(R.string.classification_classified_to));
				selectOption2Button.setText(getString(R.string.common_good_down));
				break;
			case 4:
				selectOption1Button.setText(getString(R.string.common_good_up));
				selectOption2Button.setText(getString(R.string.delete));
				break;
			}
		}else {// 关闭批量
			// Closing always clears select-all, the fragment flag and the bottom bar, so callers
			// such as setMode, applyOrder and the batch request handlers can call it whether batch
			// mode is on or not.
			selectAllCheck.setChecked(false);
			agentFragment.setAllChecked(false);
			selectLayout.setVisibility(View.GONE);
		}
	}
	
	
	
	/**
	 * 弹出框 添加自营
	 */
	private void showAddSelfDialog() {
		// The dialog window gets 50 px of horizontal padding and full width with content height;
		// every dialog in this class uses this same setup.
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View view = inflater.inflate(R.layout.layout_dialog_self_good_add, null);

		Window dialogWindow = dialog.getWindow();
		dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		dialogWindow.setAttributes(lp);
		dialog.setContentView(view);

		dialog.show();
		View fromLib = view.findViewById(R.id.from_lib);
		View fromISBN = view.findViewById(R.id.from_isbn);
		View fromNew = view.findViewById(R.id.from_new);
		View fromService = view.findViewById(R.id.from_service);
		View cancelBt = view.findViewById(R.id.cancel);

		// The service entry is hidden by default in the dialog layout and is turned on here.
		fromService.setVisibility(View.VISIBLE);

		// Each source entry dismisses the dialog before opening its screen, so returning from that
		// screen shows the list, not the dialog.
		fromLib.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				openActivity(BookSearchActivity.class);
			}
		});
		fromISBN.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				openActivity(CaptureActivity.class);
			}
		});
		fromNew.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				openActivity(BookEditActivity.class);
			}
		});
		fromService.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				openActivity(ServiceEditActivity.class);
			}
		});
		cancelBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 弹出框 添加代理
	 */
	private void showAddAgentDialog() {
		   // Both entries open LookSupplyActivity; the from extra, 1 for goods and 2 for shops,
		   // tells it which search to show.
		   final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		   View view = inflater.inflate(R.layout.layout_dialog_agent_good_add, null);

		   Window dialogWindow = dialog.getWindow();
		   dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
		   WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		   lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		   lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		   dialogWindow.setAttributes(lp);
		   dialog.setContentView(view);

		   dialog.show();
		   View findGoodButton = view.findViewById(R.id.find_good);
		   View findShopButton = view.findViewById(R.id.find_shop);
		   View cancelButton = view.findViewById(R.id.cancel);

		   findGoodButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(GoodAgentActivity.this, LookSupplyActivity.class);
				intent.putExtra("from", 1);
				startActivity(intent);
			}
		   });
		   findShopButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(GoodAgentActivity.this, LookSupplyActivity.class);
				intent.putExtra("from", 2);
				startActivity(intent);
			}
		   });
		   cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		   });
	}
	
	
	/**
	 * 显示分类选择对话框
	 */
	private SortBatchAdapter sortAdapter;
	/**
	 * Requires a non-empty goodList, because the first category is removed before display; an
	 * empty or not yet loaded list shows the request-failed toast instead.
	 */
	private void showSortDialog() {
		// 检测分类数据
		if (goodList == null || goodList.size() == 0) {
			showToast(getString(R.string.request_fail_sort));
		}else {
			final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
			View view = inflater.inflate(R.layout.layout_dialog_sort_batch, null);

			Window dialogWindow = dialog.getWindow();
			dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

			dialogWindow.setAttributes(lp);
			dialog.setContentView(view);

			dialog.show();
			// 初始化分类选择列表，不含第一项
			ArrayList<SortInfo> sortList = new ArrayList<SortInfo>();
			sortList.addAll(goodList);
			sortList.remove(0);

			sortAdapter = new SortBatchAdapter(sortList, GoodAgentActivity.this);
			ListView listView = (ListView) view.findViewById(R.id.sort_list);
			listView.setAdapter(sortAdapter);
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Relies on the adapter tagging each row's CheckBox with its position; tapping
					// anywhere on the row then toggles that box.
					CheckBox check = (CheckBox) view.findViewWithTag(position);
					check.setChecked(!check.isChecked());
				}
			});

			View cancelBt = view.findViewById(R.id.cancel);
			View okBt = view.findViewById(R.id.ok);
			okBt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// At least one category must be checked; the checked states go straight to the
					// fragment's batch update, and the dialog stays open if none is chosen.
					if (sortAdapter.getCheckedStates().size() <= 0) {
						showToastById(R.string.classification_choose_please);
					}else {
						// 批量操作
						agentFragment.batchUpdateCategory(sortAdapter.getCheckedStates());
						dialog.dismiss();
					}
				}
			});
			cancelBt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}
	
	
	/**
	 * 确认对话框，代理商品
	 */
	private void showAgentConfirmDialog() {
		// Confirmed ids come from the fragment's selection at the moment OK is tapped, not at the
		// time the dialog opens.
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View view = inflater.inflate(R.layout.common_dialog_new, null);

		Window dialogWindow = dialog.getWindow();
		dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		dialogWindow.setAttributes(lp);
		dialog.setContentView(view);

		dialog.show();
		TextView tipsTextview = (TextView) view.findViewById(R.id.tips);
		tipsTextview.setText("确定代理选中的商品吗?");
		View cancelBt = view.findViewById(R.id.cancel);
		View okBt = view.findViewById(R.id.ok);
		okBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				agentGoods(agentFragment.getSelectedNames());
			}
		});
		cancelBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 确认对话框，取消代理商品
	 */
	private void showCancelAgentDialog() {
		// Same dialog setup and flow as the agent confirmation, ending in cancelAgentGoods.
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View view = inflater.inflate(R.layout.common_dialog_new, null);

		Window dialogWindow = dialog.getWindow();
		dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		dialogWindow.setAttributes(lp);
		dialog.setContentView(view);

		dialog.show();
		TextView tipsTextview = (TextView) view.findViewById(R.id.tips);
		tipsTextview.setText("确定取消代理选中的商品吗?");
		View cancelBt = view.findViewById(R.id.cancel);
		View okBt = view.findViewById(R.id.ok);
		okBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				cancelAgentGoods(agentFragment.getSelectedNames());
			}
		});
		cancelBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 确认对话框，上架商品
	 */
	private void showUpShelfDialog() {
		// Same dialog setup and flow as the agent confirmation, ending in upShelfGoods.
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View view = inflater.inflate(R.layout.common_dialog_new, null);

		Window dialogWindow = dialog.getWindow();
		dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		dialogWindow.setAttributes(lp);
		dialog.setContentView(view);

		dialog.show();
		TextView tipsTextview = (TextView) view.findViewById(R.id.tips);
		tipsTextview.setText("确定上架选中的商品吗?");
		View cancelBt = view.findViewById(R.id.cancel);
		View okBt = view.findViewById(R.id.ok);
		okBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				upShelfGoods(agentFragment.getSelectedNames());
			}
		});
		cancelBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 确认对话框，下架商品
	 */
	private void showDownShelfDialog() {
		// Same dialog setup and flow as the agent confirmation, ending in downShelfGoods.
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View view = inflater.inflate(R.layout.common_dialog_new, null);

		Window dialogWindow = dialog.getWindow();
		dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		dialogWindow.setAttributes(lp);
		dialog.setContentView(view);

		dialog.show();
		TextView tipsTextview = (TextView) view.findViewById(R.id.tips);
		tipsTextview.setText("确定下架选中的商品吗?");
		View cancelBt = view.findViewById(R.id.cancel);
		View okBt = view.findViewById(R.id.ok);
		okBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				downShelfGoods(agentFragment.getSelectedNames());
			}
		});
		cancelBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	/**
	 * 确认对话框，删除商品
	 */
	private void showDeleteDialog() {
		// Same dialog setup and flow as the agent confirmation, ending in deleteGoods; reached
		// from mode 2 option 1 and mode 4 option 2.
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View view = inflater.inflate(R.layout.common_dialog_new, null);

		Window dialogWindow = dialog.getWindow();
		dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		dialogWindow.setAttributes(lp);
		dialog.setContentView(view);

		dialog.show();
		TextView tipsTextview = (TextView) view.findViewById(R.id.tips);
		tipsTextview.setText("确定删除选中的商品吗?");
		View cancelBt = view.findViewById(R.id.cancel);
		View okBt = view.findViewById(R.id.ok);
		okBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				deleteGoods(agentFragment.getSelectedNames());
			}
		});
		cancelBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	
	/**
	 * 选择商品类型
	 * 
	 * @param index
	 */
	private void setMode(int index) {
		// Batch mode is closed before the fragment's list type changes, so a selection made under
		// one mode is never acted on under another.
		currentMode = index;
		setBatchMode(false);
		
		// All four underlines are hidden first and only the one for the new mode is shown again in
		// the switch below.
		agentOnlineLine.setVisibility(View.INVISIBLE);
		agentCancelLine.setVisibility(View.INVISIBLE);
		selfOnlineLine.setVisibility(View.INVISIBLE);
		selfOfflineLine.setVisibility(View.INVISIBLE);
		
		// Modes 1 and 2 show the commission sort and modes 3 and 4 hide it; every mode then falls
		// back to time ordering, either by setting descending directly with sort type 1 or, when
		// time is not checked, by clicking it so applyOrder(0) runs.
		switch (currentMode) {
		case 1:
			agentFragment.setListType(1);
			agentOnlineLine.setVisibility(View.VISIBLE);
			orderByCommLayout.setVisibility(View.VISIBLE);
			orderByCommLine.setVisibility(View.VISIBLE);
			if(orderByTime.isChecked()){//默认选择时间
				orderByTime.setmIsDown(true);
				orderByTime.refreshDrawableState();
				agentFragment.setSortType(1);
			}else{
				orderByTime.performClick();
			}
			break;
		case 2:
			agentFragment.setListType(2);
			agentCancelLine.setVisibility(View.VISIBLE);
			orderByCommLayout.setVisibility(View.VISIBLE);
			orderByCommLine.setVisibility(View.VISIBLE);
			if(orderByTime.isChecked()){//默认选择时间
				orderByTime.setmIsDown(true);
				orderByTime.refreshDrawableState();
				agentFragment.setSortType(1);
			}else{
				orderByTime.performClick();
			}
			break;
		case 3:
			agentFragment.setListType(3);
			selfOnlineLine.setVisibility(View.VISIBLE);
			orderByCommLayout.setVisibility(View.GONE);
			orderByCommLine.setVisibility(View.GONE);
			if(orderByTime.isChecked()){//默认选择时间
				orderByTime.setmIsDown(true);
				orderByTime.refreshDrawableState();
				agentFragment.setSortType(1);
			}else{
				orderByTime.performClick();
			}
			break;
		case 4:
			agentFragment.setListType(4);
			selfOfflineLine.setVisibility(View.VISIBLE);
			orderByCommLayout.setVisibility(View.GONE);
			orderByCommLine.setVisibility(View.GONE);
			if(orderByTime.isChecked()){//默认选择时间
				orderByTime.setmIsDown(true);
				orderByTime.refreshDrawableState();
				agentFragment.setSortType(1);
			}else{
				orderByTime.performClick();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置自营代理切换
	 * 
	 * @param index
	 */
	private void setOwnerTab(int index) {
		// Index 0 shows locked goods: type row, category and batch buttons hidden, share shown.
		// Index 1 shows self-managed goods with the opposite controls. Both reset to time
		// ordering.
		switch (index) {
		case 0:
			agentFragment.setShopScope(0);
			// Marks time as ascending before the click; the click runs applyOrder(0), whose toggle
			// reads this state to pick the new direction and pushes the matching sort type to the
			// fragment.
			orderByTime.setmIsUp(true);
			orderByTime.performClick();
			
			lockLine.setVisibility(View.VISIBLE);
			selfLine.setVisibility(View.INVISIBLE);
			
			typeLayout.setVisibility(View.GONE);
			
			shareManagerLayout.setVisibility(View.VISIBLE);//分享..
			typeManagerLayout.setVisibility(View.GONE);
			batchManagerLayout.setVisibility(View.GONE);
			
			orderLayout.setBackgroundResource(R.drawable.common_round_white_shape);
			break;
		case 1:
			agentFragment.setShopScope(1);
			 orderByTime.setmIsUp(true);
			orderByTime.performClick();
			
			lockLine.setVisibility(View.INVISIBLE);
			selfLine.setVisibility(View.VISIBLE);
			
			typeLayout.setVisibility(View.VISIBLE);
			
			shareManagerLayout.setVisibility(View.GONE);
			typeManagerLayout.setVisibility(View.VISIBLE);
			batchManagerLayout.setVisibility(View.VISIBLE);
			
			orderLayout.setBackgroundResource(R.drawable.activity_good_header_shape1);
			break;
		}
	}
	
	/**
	 * 排序
	 * 
	 * @param index
	 */
	private void applyOrder(int index) {
		// Any sort change closes batch mode first. Each column toggles between down and up on
		// repeated taps and resets the other columns to normal; sort codes are time 1/2, sale 3/4,
		// store 5/6, price 7/8, commission 11/12, down first.
		setBatchMode(false);
		switch (index) {
		case 0://时间
			if (orderByTime.getIsDown()) {
				orderByTime.setmIsUp(true);
			} else {
				orderByTime.setmIsDown(true);
			}
			orderByTime.refreshDrawableState();

			orderByPrice.setmIsNormal(true);
			orderByPrice.refreshDrawableState();
			orderBySale.setmIsNormal(true);
			orderBySale.refreshDrawableState();
			orderByStore.setmIsNormal(true);
			orderByStore.refreshDrawableState();
			orderByComm.setmIsNormal(true);
			orderByComm.refreshDrawableState();
			
			// Only the down or up state sends a sort type; if the button ends in neither, the
			// fragment keeps its old sort.
			if (orderByTime.getIsDown()) {
				agentFragment.setSortType(1);
			} else if (orderByTime.getIsUp()) {
				agentFragment.setSortType(2);
			}
			break;
		case 1://价格
			if (orderByPrice.getIsDown()) {
				orderByPrice.setmIsUp(true);
			} else {
				orderByPrice.setmIsDown(true);
			}
			orderByPrice.refreshDrawableState();

			orderByTime.setmIsNormal(true);
			orderByTime.refreshDrawableState();
			orderBySale.setmIsNormal(true);
			orderBySale.refreshDrawableState();
			orderByStore.setmIsNormal(true);
			orderByStore.refreshDrawableState();
			orderByComm.setmIsNormal(true);
			orderByComm.refreshDrawableState();
			// For example, a first tap on price when it is not down sets it down and sends 7; a
			// second tap finds it down, sets it up and sends 8.
			if (orderByPrice.getIsDown()) {
				agentFragment.setSortType(7);
			} else if (orderByPrice.getIsUp()) {
				agentFragment.setSortType(8);
			}
			break;
		case 2://销量
			if (orderBySale.getIsDown()) {
				orderBySale.setmIsUp(true);
			} else {
				orderBySale.setmIsDown(true);
			}
			orderBySale.refreshDrawableState();

			orderByTime.setmIsNormal(true);
			orderByTime.refreshDrawableState();
			orderByPrice.setmIsNormal(true);
			orderByPrice.refreshDrawableState();
			orderByStore.setmIsNormal(true);
			orderByStore.refreshDrawableState();
			orderByComm.setmIsNormal(true);
			orderByComm.refreshDrawableState();
			if (orderBySale.getIsDown()) {
				agentFragment.setSortType(3);
			} else if (orderBySale.getIsUp()) {
				agentFragment.setSortType(4);
			}
			break;
		case 3://库存
			if (orderByStore.getIsDown()) {
				orderByStore.setmIsUp(true);
			} else {
				orderByStore.setmIsDown(true);
			}
			orderByStore.refreshDrawableState();

			orderByTime.setmIsNormal(true);
			orderByTime.refreshDrawableState();
			orderByPrice.setmIsNormal(true);
			orderByPrice.refreshDrawableState();
			orderBySale.setmIsNormal(true);
			orderBySale.refreshDrawableState();
			orderByComm.setmIsNormal(true);
			orderByComm.refreshDrawableState();
			if (orderByStore.getIsDown()) {
				agentFragment.setSortType(5);
			} else if (orderByStore.getIsUp()) {
				agentFragment.setSortType(6);
			}
			break;
		case 4://佣金
			if (orderByComm.getIsDown()) {
				orderByComm.setmIsUp(true);
			} else {
				orderByComm.setmIsDown(true);
			}
			orderByComm.refreshDrawableState();

			orderByTime.setmIsNormal(true);
			orderByTime.refreshDrawableState();
			orderByPrice.setmIsNormal(true);
			orderByPrice.refreshDrawableState();
			orderBySale.setmIsNormal(true);
			orderBySale.refreshDrawableState();
			orderByStore.setmIsNormal(true);
			orderByStore.refreshDrawableState();
			if (orderByComm.getIsDown()) {
				agentFragment.setSortType(11);
			} else if (orderByComm.getIsUp()) {
				agentFragment.setSortType(12);
			}
			break;
		default:
			break;
		}
	}
	
	private void loadGoods() {
		// goodList points at the new list at once, and the callback fills that same list by
		// reference, so the static field changes without being reassigned in the callback.
		final ArrayList<SortInfo> requestList = new ArrayList<SortInfo>();
		goodList = requestList;
		OkHttpClientManager.getBuilder().url("https://api.shop.example/shop-category/manager/my-merchandise")
				.addParam("page", String.valueOf(1)).addParam("perPage", String.valueOf(20)).build()
				.enqueue(new StringCallback() {
			// Failures are only logged; goodList stays empty, and showSortDialog reports this when
			// it is opened.
			@Override
			public void onError(Call call, Exception exception) {
				exception.printStackTrace();
				LogUtils.logError(tag, "onError", exception.toString());
			}

			@Override
			public void onResponse(String response) {
				JSONObject content = JsonUtils.parseJSONObject(response, new JSONObject());
				LogUtils.logError(tag, "onSuccess", content.toString());
				try {
					int statusCode = Integer.valueOf(content.getString("statusCode"));
					// Only status 0 fills the list, from data.source; any other status leaves it
					// empty with no message.
					if (statusCode == 0) {
						ArrayList<SortInfo> tempArrayList = JsonParser2.parseCategories3(content.getJSONObject("data").getJSONArray("source"));
						requestList.addAll(tempArrayList);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 商品代理API
	 */
	private void agentGoods(ArrayList<String> goodsIds) {
		// Each selected id is sent as its own shopMerchandiseIds header on a POST; an empty list
		// sends none, but batchAction only gets here after checking that the selection count is
		// not zero.
		showProgress("正在代理商品...");
		final PostBuilder builder = OkHttpClientManager.postBuilder();
		for (int i = 0; i < goodsIds.size(); i++) {
			builder.addHeader(new Header("shopMerchandiseIds", goodsIds.get(i)));
		}
		builder.url("https://api.shop.example/merchandise/manager/agent-batch");

		builder.build().enqueue(new StringCallback() {
			@Override
			public void onError(Call call, Exception exception) {
				dismissProgress();
				exception.printStackTrace();
				LogUtils.logError(tag, "onError", exception.toString());
				showToast(getString(R.string.request_fail));
			}

			@Override
			public void onResponse(String response) {
				JSONObject content = JsonUtils.parseJSONObject(response, new JSONObject());
				LogUtils.logError(tag, "onSuccess", content.toString());
				try {
					int statusCode = Integer.valueOf(content.getString("statusCode"));
					// Status 0 closes batch mode and re-sets the current sort type to make the
					// fragment reload; status 1 sends the user to login; any other status shows
					// the server's msg field.
					if (statusCode == 0) {
						showToast(getString(R.string.success_good_agent));
						setBatchMode(false);
						//刷新
						int type = agentFragment.getSortType();
						agentFragment.setSortType(type);
					} else if (statusCode == 1) {
						openActivity(LoginActivity.class);
						showToast(getString(R.string.request_overdue));
					} else {
						showToast(content.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The progress dialog is dismissed after the status handling, whichever branch
				// ran; onError dismisses it on its own path.
				dismissProgress();
			}
		});
	}
	/**
	 * 取消商品代理API
	 */
	private void cancelAgentGoods(ArrayList<String> goodsIds) {
		// Same request shape and status handling as agentGoods, posted to the cancel-agency batch
		// endpoint.
		showProgress("正在取消代理...");
		final PostBuilder builder = OkHttpClientManager.postBuilder();
		for (int i = 0; i < goodsIds.size(); i++) {
			builder.addHeader(new Header("shopMerchandiseIds", goodsIds.get(i)));
		}
		builder.url("https://api.shop.example/merchandise/manager/cancel-batch");

		builder.build().enqueue(new StringCallback() {
			@Override
			public void onError(Call call, Exception exception) {
				dismissProgress();
				exception.printStackTrace();
				LogUtils.logError(tag, "onError", exception.toString());
				showToast(getString(R.string.request_fail));
			}

			@Override
			public void onResponse(String response) {
				JSONObject content = JsonUtils.parseJSONObject(response, new JSONObject());
				LogUtils.logError(tag, "onSuccess", content.toString());
				try {
					int statusCode = Integer.valueOf(content.getString("statusCode"));
					if (statusCode == 0) {
						showToast(getString(R.string.success_good_unagent));
						setBatchMode(false);
						//刷新
						int type = agentFragment.getSortType();
						agentFragment.setSortType(type);
					} else if (statusCode == 1) {
						openActivity(LoginActivity.class);
						showToast(getString(R.string.request_overdue));
					} else {
						showToast(content.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				dismissProgress();
			}
		});
	}

	/**
	 * 商品上架
	 */
	private void upShelfGoods(ArrayList<String> goodsIds) {
		// Same request shape and status handling as agentGoods, posted to the batch put-up
		// endpoint.
		showProgress("正在上架商品...");
		final PostBuilder builder = OkHttpClientManager.postBuilder();
		for (int i = 0; i < goodsIds.size(); i++) {
			builder.addHeader(new Header("shopMerchandiseIds", goodsIds.get(i)));
		}
		builder.url("https://api.shop.example/merchandise/manager/batch-up-shelves");

		builder.build().enqueue(new StringCallback() {
			@Override
			public void onError(Call call, Exception exception) {
				dismissProgress();
				exception.printStackTrace();
				LogUtils.logError(tag, "onError", exception.toString());
				showToast(getString(R.string.request_fail));
			}

			@Override
			public void onResponse(String response) {
				JSONObject content = JsonUtils.parseJSONObject(response, new JSONObject());
				LogUtils.logError(tag, "onSuccess", content.toString());
				try {
					int statusCode = Integer.valueOf(content.getString("statusCode"));
					if (statusCode == 0) {
						showToast(getString(R.string.success_good_up));
						setBatchMode(false);
						//刷新
						int type = agentFragment.getSortType();
						agentFragment.setSortType(type);
					} else if (statusCode == 1) {
						openActivity(LoginActivity.class);
						showToast(getString(R.string.request_overdue));
					} else {
						showToast(content.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				dismissProgress();
			}
		});
	}
	/**
	 * 商品下架
	 */
	private void downShelfGoods(ArrayList<String> goodsIds) {
		// Same request shape and status handling as agentGoods, posted to the batch take-down
		// endpoint.
		showProgress("正在下架商品...");
		final PostBuilder builder = OkHttpClientManager.postBuilder();
		for (int i = 0; i < goodsIds.size(); i++) {
			builder.addHeader(new Header("shopMerchandiseIds", goodsIds.get(i)));
		}
		builder.url("https://api.shop.example/merchandise/manager/batch-down-merchandise");

		builder.build().enqueue(new StringCallback() {
			@Override
			public void onError(Call call, Exception exception) {
				dismissProgress();
				exception.printStackTrace();
				LogUtils.logError(tag, "onError", exception.toString());
				showToast(getString(R.string.request_fail));
			}

			@Override
			public void onResponse(String response) {
				JSONObject content = JsonUtils.parseJSONObject(response, new JSONObject());
				LogUtils.logError(tag, "onSuccess", content.toString());
				try {
					int statusCode = Integer.valueOf(content.getString("statusCode"));
					if (statusCode == 0) {
						showToast(getString(R.string.success_good_down));
						setBatchMode(false);
						//刷新
						int type = agentFragment.getSortType();
						agentFragment.setSortType(type);
					} else if (statusCode == 1) {
						openActivity(LoginActivity.class);
						showToast(getString(R.string.request_overdue));
					} else {
						showToast(content.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				dismissProgress();
			}
		});
	}
	/**
	 * 商品删除
	 */
	private void deleteGoods(ArrayList<String> goodsIds) {
		// Same request shape and status handling as agentGoods, posted to the batch delete
		// endpoint.
		showProgress("正在删除商品...");
		final PostBuilder builder = OkHttpClientManager.postBuilder();
		for (int i = 0; i < goodsIds.size(); i++) {
			builder.addHeader(new Header("shopMerchandiseIds", goodsIds.get(i)));
		}
		builder.url("https://api.shop.example/merchandise/manager/batch-delete-merchandise");

		builder.build().enqueue(new StringCallback() {
			@Override
			public void onError(Call call, Exception exception) {
				dismissProgress();
				exception.printStackTrace();
				LogUtils.logError(tag, "onError", exception.toString());
				showToast(getString(R.string.request_fail));
			}

			@Override
			public void onResponse(String response) {
				JSONObject content = JsonUtils.parseJSONObject(response, new JSONObject());
				LogUtils.logError(tag, "onSuccess", content.toString());
				try {
					int statusCode = Integer.valueOf(content.getString("statusCode"));
					if (statusCode == 0) {
						showToast(getString(R.string.success_good_delete));
						setBatchMode(false);
						//刷新
						int type = agentFragment.getSortType();
						agentFragment.setSortType(type);
					} else if (statusCode == 1) {
						openActivity(LoginActivity.class);
						showToast(getString(R.string.request_overdue));
					} else {
						showToast(content.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				dismissProgress();
			}
		});
	}

	/**
	 * 处理多选计数
	 */
	@Override
	public void onChoice(int count) {
		// Callback from the fragment with the number of selected rows; it rewrites both batch
		// labels with that count, for example mode 3 with two rows gives 分类至(2) and 下架(2). The
		// button order must match batchAction's option mapping.
		switch (currentMode) {
		case 1:
			selectOption1Button.setText("分类至(" + count + ")");
			selectOption2Button.setText("取消代理(" + count + ")");
			break;
		case 2:
			selectOption1Button.setText("删除(" + count + ")");
			selectOption2Button.setText("我要代理(" + count + ")");
			break;
		case 3:
			selectOption1Button.setText("分类至(" + count + ")");
			selectOption2Button.setText("下架(" + count + ")");
			break;
		case 4:
			selectOption1Button.setText("上架(" + count + ")");
			selectOption2Button.setText("删除(" + count + ")");
			break;
		default:
			break;
		}
	}

	/**
	 * 处理返回事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While batch mode is on, the fragment's all-checked flag is set, and back closes batch
		// mode and consumes the key instead of leaving the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && agentFragment.isAllChecked()) {
			setBatchMode(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
