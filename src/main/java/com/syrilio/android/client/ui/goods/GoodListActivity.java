/*
 * Shows a paged list of merchandise for one category, taken from the launching intent, and lets
 * the user act on each item through adapter callbacks. initViews reads the category and finds the
 * views. initData chooses the adapter from the stored shop and registers this activity as the
 * adapter's listeners. Each onResume resets to page 1 and reloads both the shop's categories and
 * the goods. Server replies go to callback classes that are given this activity, and the delete,
 * batch-category, off-shelf and cancel-agent dialogs attach listener objects that carry the dialog
 * and the item position.
 */
package com.syrilio.android.client.ui.goods;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.CategoryAdapter2;
import com.syrilio.android.client.adapter.DefaultGoodAdapter;
import com.syrilio.android.client.adapter.ShopGoodAdapter;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.model.Merchandise;
import com.syrilio.android.client.model.ShopInfo;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.builder.RequestBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.ShareActivity;
import com.syrilio.android.client.ui.WebViewActivity;
import com.syrilio.android.client.ui.goods.GoodActionListeners.OnAgentActionListener;
import com.syrilio.android.client.ui.goods.GoodActionListeners.OnCancelAgentListener;
import com.syrilio.android.client.ui.goods.GoodActionListeners.OnDeleteListener;
import com.syrilio.android.client.ui.goods.GoodActionListeners.OnEditListener;
import com.syrilio.android.client.ui.goods.GoodActionListeners.OnGoodEditListener;
import com.syrilio.android.client.ui.goods.GoodActionListeners.OnGoodSelectListener;
import com.syrilio.android.client.ui.goods.GoodActionListeners.OnGoodSortListener;
import com.syrilio.android.client.ui.goods.GoodActionListeners.SelectCountListener;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.SearchHistoryStore;
import com.syrilio.android.client.utils.SpUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

public class GoodListActivity extends BaseActivity implements OnClickListener,
						OnItemClickListener,OnItemLongClickListener, OnGoodSelectListener, OnEditListener, 
						OnGoodEditListener, OnDeleteListener, OnGoodSortListener, SelectCountListener, 
						OnAgentActionListener, OnCancelAgentListener, LoadMoreListView.OnLoadMoreListener{
	
	private ImageView backButton, shareButton;
	
	
	/**
	 * The adapter is built over this same list instance, so every position passed back by an
	 * adapter callback indexes into this list.
	 */
	ArrayList<Merchandise> goods;
	BaseAdapter adapter;
	
	/**
	 * currentPage is the page most recently requested. totalPages starts at 1, and a value of 0
	 * turns off the last-page check in loadGoods.
	 */
	int totalPages = 1, currentPage = 1;
	
	private Category category;
	
	private ShopInfo shopInfo;
	
	//批量分类
	ArrayList<Category> sortCategories;
	/**
	 * Rebuilt each time showBatchSortDialog opens, over a trimmed copy of sortCategories.
	 */
	CategoryAdapter2 sortAdapter;
	
	private LayoutInflater inflater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_sort);
        inflater = LayoutInflater.from(this);
        initViews();
	    initData();
	}

	@Override
	protected void initViews() {
		TextView titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);
		titleText.setText(getString(R.string.classification_no));
		backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
		shareButton = (ImageView)findViewById(R.id.titlebar_tonglif_home_main);
		shareButton.setImageResource(R.drawable.good_sort_share);
		shareButton.setVisibility(View.VISIBLE);
		
		mListView = (LoadMoreListView)findViewById(R.id.sort_list);
		
		mErrorView = findViewById(R.id.error_error);
		mEmptyView = findViewById(R.id.error_message);
		mNetworkView = findViewById(R.id.error_network);
		
		TextView noMessage = (TextView)findViewById(R.id.common_no_message_tip);
		noMessage.setText(getString(R.string.classification_no_good));
		
		// With a null category the default title stays and the share button stays visible; a
		// category with an empty id hides sharing.
		category = (Category) getIntent().getSerializableExtra("data");
		
		if(category!=null){
			titleText.setText(category.getName());
			
			if(StringUtils.isEmpty(category.getId())){
				shareButton.setVisibility(View.GONE);
			}
		}
		
	}

	@Override
	protected void initData() {
		// Reads the stored shop under the key "shopInfo"; the field itself, still null at this
		// point, is passed as the third argument.
		shopInfo = (ShopInfo) SpUtils.readObject(this, "shopInfo", shopInfo);
		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		
		mErrorView.setOnClickListener(this);//网络链接或服务器链接异常
		mNetworkView.setOnClickListener(this);
		mEmptyView.setOnClickListener(this);//数据为空错误提示
		
		goods = new ArrayList<Merchandise>();
		// A supplier shop gets ShopGoodAdapter, which is given no edit or cancel-agent listener.
		// Any other shop gets DefaultGoodAdapter in manage mode, with both of those listeners as
		// well.
		if(shopInfo.isSupplier()){
			adapter = new ShopGoodAdapter(this, goods);
			((ShopGoodAdapter)adapter).setOnGoodSelectListener((OnGoodSelectListener)this);
			((ShopGoodAdapter)adapter).setOnGoodSortListener((OnGoodSortListener)this);
			((ShopGoodAdapter)adapter).setOnGoodEditListener((OnGoodEditListener)this);
			((ShopGoodAdapter)adapter).setSelectCountListener((SelectCountListener)this);
			((ShopGoodAdapter)adapter).setOnAgentActionListener((OnAgentActionListener)this);
			((ShopGoodAdapter)adapter).setOnDeleteListener((OnDeleteListener)this);
		}else{
			adapter = new DefaultGoodAdapter(this, goods);
			((DefaultGoodAdapter)adapter).setManageMode(true);
			((DefaultGoodAdapter)adapter).setOnGoodSelectListener((OnGoodSelectListener)this);
			((DefaultGoodAdapter)adapter).setOnGoodSortListener((OnGoodSortListener)this);
			((DefaultGoodAdapter)adapter).setOnGoodEditListener((OnGoodEditListener)this);
			((DefaultGoodAdapter)adapter).setSelectCountListener((SelectCountListener)this);
			((DefaultGoodAdapter)adapter).setOnAgentActionListener((OnAgentActionListener)this);
			((DefaultGoodAdapter)adapter).setOnEditListener((OnEditListener)this);
			((DefaultGoodAdapter)adapter).setOnCancelAgentListener((OnCancelAgentListener)this);
			((DefaultGoodAdapter)adapter).setOnDeleteListener((OnDeleteListener)this);
		}
		mListView.setAdapter(adapter);
		mListView.setLoadMoreListen(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
	}
	
	/**
	 * Example: with totalPages 3, a request for page 4 only shows the last-page toast and ends the
	 * load-more state. When offline, page 1 shows the network view, while a later page rolls
	 * currentPage back: going from 2 to 3 resets it to 2, so the next load-more asks for page 3
	 * again.
	 */
	private void loadGoods(int page){
		if(page>totalPages && totalPages != 0){
			showToast(getString(R.string.request_last));
			mListView.loadMoreComplete();
			return;
		}
		if(!NetworkUtils.isConnected(this)){
			if(page==1){showNetworkErrorView(true);}
			else {showToast(getString(R.string.request_check_net)); currentPage = page - 1;}
			mListView.loadMoreComplete();
			return;
		}
		// An empty list means a first load, so the page count is reset and the loading view
		// replaces the empty view.
		if(goods.size()==0){
			totalPages = 1;
			showEmptyView(false);
			showLoadingView();
		}
		RequestBuilder request = HttpClient.get();
		String categoryId = category.getId();
		// categoryId is sent only when the id is non-empty. The page size is fixed at 10 rows.
		if(!StringUtils.isEmpty(categoryId)){request.addParam("categoryId", categoryId);}
		request.addParam("page", String.valueOf(page));
		request.addParam("perPage", String.valueOf(10));
		LogUtils.debug(tag, "categoryId", category.getId());
		request.url("http://api.shop.example/merchandise/manager/search-by-category");
		// LoadGoodsCallback is given the requested page so it can tell a first page from an
		// appended one.
		request.build()
				.execute(new LoadGoodsCallback(this,page));
	}
	
	private void loadMyCategories(){
		// The list is replaced by a fresh empty one before the request. While it stays empty,
		// showBatchSortDialog only shows a failure toast. Only the first 20 categories are
		// requested.
		sortCategories = new ArrayList<Category>();
		HttpClient.get().url("http://api.shop.example/shop-category/manager/my-merchandise")
		.addParam("page", String.valueOf(1))
		.addParam("perPage", String.valueOf(20))
		.build().execute(new LoadCategoriesCallback(this));
	}
	
	/**
	 * The share text falls back in order: the category's own share content, then the shop
	 * description, then a default string. The shop here comes from SearchHistoryStore, not from
	 * the shopInfo field.
	 */
	private void shareGood(){
		ShopInfo shop = SearchHistoryStore.getShopInfo(this);
		String shareContent = category.getShareContent();
		if(StringUtils.isEmpty(shareContent)){
			if(!StringUtils.isEmpty(shop.getDescription())){
				shareContent = shop.getDescription();
			}else{
				shareContent = getString(R.string.share_notice_default);
			}
		}
		Intent intent = new Intent(GoodListActivity.this,
				ShareActivity.class);
		intent.putExtra("shareTitle", category.getName());
		intent.putExtra("shareContent", shareContent);
		intent.putExtra("shareUrl", category.getShareUrl());
		intent.putExtra("shareImage", shop.getLogo());
		intent.putExtra("shareFrom", 0);
		startActivity(intent);
	}

	/**
	 * Runs on every return to the screen, including after a dialog-free return from
	 * WebViewActivity, so the list is always reloaded from page 1.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		currentPage = 1;
		loadMyCategories();
		loadGoods(currentPage);
	}
	
	/**
	 * Reloads page 1 for any requestCode and resultCode, including the 1001 edit request started
	 * by editGood.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		currentPage = 1;
		loadGoods(currentPage);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_tonglif_back:
			finish();
			break;

		case R.id.titlebar_tonglif_home_main:
			shareGood();
			break;
			
		// Retry only hides the network view when a connection exists. It then requests page 1 again.
		case R.id.error_network:
			if (!NetworkUtils.isConnected(this)) {
				showToast(getString(R.string.request_check_net));
			} else {
				showNetworkErrorView(false);
				currentPage = 1;
				loadGoods(currentPage);
			}
			break;
			
		case R.id.error_error:
			showErrorView(false);
			break;
		}
	}
	
	/**
	 * The page number is advanced before the request. loadGoods steps it back when the device is
	 * offline.
	 */
	@Override
	public void onLoadMore() {
		currentPage = currentPage + 1;
		loadGoods(currentPage);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions at or beyond the size of goods are ignored.
		if(position<goods.size()){
			Merchandise goods2 = goods.get(position);
			Intent intent = new Intent(GoodListActivity.this, WebViewActivity.class);
			intent.putExtra("url", goods2.getUrl());
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		
		// Only items with commission open the commission dialog. The method returns true either
		// way, so the long press is always consumed and no click follows it.
		if(position<goods.size()){
			Merchandise goods2 = goods.get(position);
			if(goods2.hasCommission()){
				final Dialog dialog = new Dialog(
						this,
						R.style.transDialog);
				View layout = inflater.inflate(
						R.layout.layout_dialog_good_commission,
						null);
				Window dialogWindow= dialog.getWindow();
		        dialogWindow.getDecorView().setPadding(10,0,10,0);
		        LayoutParams lp = dialogWindow.getAttributes();
		        lp.width  = LayoutParams.MATCH_PARENT;  
		        lp.height = LayoutParams.WRAP_CONTENT;  
		        dialogWindow.setAttributes(lp);
				dialog.setContentView(layout);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				
				View cancel = layout.findViewById(R.id.dialog_cancel);
				
				TextView goodName = (TextView)layout.findViewById(R.id.good_name);
				TextView goodSupplier = (TextView)layout.findViewById(R.id.good_supplier);
				TextView goodLevel1 = (TextView)layout.findViewById(R.id.good_level1);
				TextView goodLevel2 = (TextView)layout.findViewById(R.id.good_level2);
				TextView goodLevel3 = (TextView)layout.findViewById(R.id.good_level3);
				
				goodName.setText(goods2.getName());
				goodSupplier.setText(goods2.getSupplierName());
				// Each level is shown as its value followed by a percent sign, for example 5
				// becomes "5%".
				goodLevel1.setText(String.valueOf(goods2.getLevel1Commission()+"%"));
				goodLevel2.setText(String.valueOf(goods2.getLevel2Commission()+"%"));
				goodLevel3.setText(String.valueOf(goods2.getLevel3Commission()+"%"));
				
				cancel.setOnClickListener(new CommissionDialogCancelListener(this, dialog));
			}
		}
		
		return true;
	}

	@Override
	public void showDeleteDialog(final int position) {
		final Dialog dialog = new Dialog(GoodListActivity.this,
				R.style.ScreenDialog);
		View layout = inflater.inflate(
				R.layout.common_dialog_new, null);
		Window dialogWindow= dialog.getWindow();
        dialogWindow.getDecorView().setPadding(50,0,50,0);
        LayoutParams lp = dialogWindow.getAttributes();
        lp.width  = LayoutParams.MATCH_PARENT;  
        lp.height = LayoutParams.WRAP_CONTENT;  
        dialogWindow.setAttributes(lp);
		dialog.setContentView(layout);
		dialog.show();
		
		TextView tips = (TextView)layout.findViewById(R.id.tips);
		tips.setText("确定删除该商品吗?");
		
		View cancel = layout.findViewById(R.id.cancel);

		View ok = layout.findViewById(R.id.ok);
		ok.setOnClickListener(new DeleteGoodConfirmListener(this, dialog, position));
		
		cancel.setOnClickListener(new DeleteGoodCancelListener(this, dialog));
	}

	@Override
	public void showBatchSortDialog(final int position) {

			// Batch sorting needs the categories from loadMyCategories; without them only a toast
			// is shown.
			if (sortCategories==null || sortCategories.size() == 0) {
				showToast(getString(R.string.request_fail_sort));
				return;
			}
			final Dialog dialog2 = new Dialog(GoodListActivity.this,
					R.style.ScreenDialog);
			View layout2 = inflater.inflate(
					R.layout.layout_dialog_sort_batch, null);
			Window dialogWindow2= dialog2.getWindow();
			dialogWindow2.getDecorView().setPadding(50,0,50,0);
			LayoutParams lp2 = dialogWindow2.getAttributes();
			lp2.width  = LayoutParams.MATCH_PARENT;  
			lp2.height = LayoutParams.WRAP_CONTENT;  
			dialogWindow2.setAttributes(lp2);

			dialog2.setContentView(layout2);
			dialog2.show();

			// The dialog lists a copy without the first category, so sortCategories itself is left
			// intact. For example, [A, B, C] shows [B, C]. The confirm listener gets the same
			// trimmed list, so row positions match it.
			ArrayList<Category> tmpCategory = new ArrayList<Category>();
			tmpCategory.addAll(sortCategories);
			tmpCategory.remove(0);
			sortAdapter = new CategoryAdapter2(tmpCategory, this);

			ListView sortList = (ListView)layout2.findViewById(R.id.sort_list);
			sortList.setAdapter(sortAdapter);
			sortList.setOnItemClickListener(new SortCategoryItemClickListener(this));

			View cancel = layout2.findViewById(R.id.cancel);

			View ok = layout2.findViewById(R.id.ok);
			ok.setOnClickListener(new BatchSortConfirmListener(this, dialog2, tmpCategory, position));

			cancel.setOnClickListener(new BatchSortCancelListener(this, dialog2));

	}

	@Override
	public void showOffShelfDialog(final int position) {
		final Dialog dialog3 = new Dialog(this,
				R.style.ScreenDialog);
		View layout3 = inflater.inflate(
				R.layout.common_dialog_new, null);
		Window dialogWindow3= dialog3.getWindow();
        dialogWindow3.getDecorView().setPadding(50,0,50,0);
        LayoutParams lp3 = dialogWindow3.getAttributes();
        lp3.width  = LayoutParams.MATCH_PARENT;  
        lp3.height = LayoutParams.WRAP_CONTENT;  
        dialogWindow3.setAttributes(lp3);
        
		dialog3.setContentView(layout3);
		dialog3.show();
		
		TextView tips = (TextView)layout3.findViewById(R.id.tips);
		tips.setText("确定下架该商品吗?");
		
		View cancel = layout3.findViewById(R.id.cancel);

		View ok = layout3.findViewById(R.id.ok);
		ok.setOnClickListener(new OffShelfConfirmListener(this, dialog3, position));
		
		cancel.setOnClickListener(new OffShelfCancelListener(this, dialog3));
	}

	@Override
	public void agentGood(final int position) {
		// position indexes goods. The progress indicator stays up until AgentGoodCallback, which
		// is given the position, handles the reply.
		final Merchandise product = goods.get(position);
		showProgress("正在代理商品");
		String supplyshopId = product.getSupplierShopId();
		String id = product.getShopMerchandiseId();
		HttpClient.post().url("http://api.shop.example/merchandise/manager/agent-single")
				.addParam("supplierShopId",supplyshopId)
				.addParam("shopMerchandiseId",id)
				.build().execute(new AgentGoodCallback(this, position));
	}

	@Override
	public void showCancelAgentDialog(final int position) {
		final Dialog dialog3 = new Dialog(this,
				R.style.ScreenDialog);
		View layout3 = inflater.inflate(
				R.layout.common_dialog_new, null);
		Window dialogWindow3= dialog3.getWindow();
        dialogWindow3.getDecorView().setPadding(50,0,50,0);
        LayoutParams lp3 = dialogWindow3.getAttributes();
        lp3.width  = LayoutParams.MATCH_PARENT;  
        lp3.height = LayoutParams.WRAP_CONTENT;  
        dialogWindow3.setAttributes(lp3);
        
		dialog3.setContentView(layout3);
		dialog3.show();
		
		TextView tips = (TextView)layout3.findViewById(R.id.tips);
		tips.setText("确定取消代理商品吗?");
		
		View cancel = layout3.findViewById(R.id.cancel);

		View ok = layout3.findViewById(R.id.ok);
		ok.setOnClickListener(new CancelAgentConfirmListener(this, dialog3, position));
		
		cancel.setOnClickListener(new CancelAgentCancelListener(this, dialog3));
	}

	@Override
	public void onBlankAction(int postion) {
		
	}

	@Override
	public void putOnShelf(final int postion) {
		// The item is taken from goods at postion. The product's shop merchandise id is the only
		// parameter sent, and PutOnShelfCallback is given the position.
		final Merchandise product = goods.get(postion);
		showProgress("正在上架...");
		String id = product.getShopMerchandiseId();
		HttpClient.post().addParam("shopMerchandiseId",id)
				.url("http://api.shop.example/merchandise/manager/up-merchandise").build()
				.execute(new PutOnShelfCallback(this, postion));
	}

	@Override
	public void editGood(int postion) {
		Merchandise merchandise = goods.get(postion);
		Intent intent = new Intent();
		// Type 2 opens ServiceEditActivity; every other type opens BookEditActivity. Request code
		// 1001 brings the user back through onActivityResult, which reloads page 1.
		if(merchandise.getType()==2){
			//服务
			intent.setClass(GoodListActivity.this, ServiceEditActivity.class);
		}else{
			//商品
			intent.setClass(GoodListActivity.this, BookEditActivity.class);
		}
		intent.putExtra("Good", goods.get(postion));
		startActivityForResult(intent, 1001);
	}
	
	/**
	 * Created in the field initializer, so it is built with the activity object, before onCreate
	 * runs.
	 */
	Handler handler = new GoodListHandler(this);
	
}
