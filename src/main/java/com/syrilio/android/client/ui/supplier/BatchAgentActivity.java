/*
 * Shows one supplier shop's merchandise as a paged list that can be agented one item at a time or
 * in a batch. Pages of 10 items come from a GET keyed by shopId, and ShopListCallback handles the
 * response; page and maxPage drive the paging across onLoadMore, the retry clicks and
 * loadProducts. The adapter reports checkbox changes, which set hasSelection. The batch button
 * turns the adapter's selected positions into selectedIds, and confirmAgentSelected then either
 * shows a toast or opens a confirmation dialog. agentSingle and agentBatch each post to their own
 * endpoint and pass the result to their own callback.
 */
package com.syrilio.android.client.ui.supplier;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.GoodsAgentAdapter;
import com.syrilio.android.client.model.Merchandise;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.builder.PostFormBuilder;
import com.syrilio.android.client.okhttp.params.FormParam;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.WebViewActivity;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.MapUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * 供货商的批量代理活动
 */
public class BatchAgentActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		GoodsAgentAdapter.OnItemSelectedListener,
		GoodsAgentAdapter.OnAgentClickListener, LoadMoreListView.OnLoadMoreListener {
	static final String TAG = BatchAgentActivity.class.getSimpleName();

    private ImageView backButton; //返回按钮
    private TextView titleView; //页面标题
    private Button agentButton; // 批量操作按钮

    //Intent对象
    private Intent intent;

    GoodsAgentAdapter adapter;//列表操作适配器
    ArrayList<Merchandise> productList; //代理商品数据列表

    /**
     * Read from the "data" intent extra; it becomes -1 when that extra is absent and stays 0 when
     * there is no intent, and either value still goes into the list URL.
     */
    private int shopId; //供货商店铺id

    int page = 1; // 获取列表数据接口需要的分页加载参数
    int maxPage = 1; //保存分页加载时最大的加载次数
    
    ArrayList<String> selectedIds = new ArrayList<String>(); //保存所以代理商品的id列表
    
    /**
     * Set only by onItemSelectedChanged; the batch button does nothing while it is false.
     */
    private boolean hasSelection = false; //是否有选中至少一个商品

    Handler handler = new BatchAgentHandler(this);

	/**
	 * 模板方法，申明周期方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
    /**
     * 模板方法，设置UI相关
     */
	@Override
	protected void initView() {
		setContentView(R.layout.activity_batch_agent);
		backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
		titleView = (TextView) findViewById(R.id.titlebar_tonglif_title);
		listView = (LoadMoreListView) findViewById(R.id.listview);
		agentButton = (Button) findViewById(R.id.agent_button);
		networkErrorView = findViewById(R.id.common_network);
		messageView = findViewById(R.id.common_message);
		errorView = findViewById(R.id.common_error);
		initData();
	}
  
	/**
	 * 业务逻辑处理
	 */
	@Override
	protected void initData() {
		//获取供货商店铺id
		intent = getIntent();
		// getIntExtra returns the -1 default when the key is missing rather than throwing.
		if (null != intent) {
			shopId = intent.getIntExtra("data", -1);
		}
		//加载代理商品列表
		loadProducts(page);
		
		// loadProducts has already run by this point, so productList is still null during the
		// first call and the empty-list branch there is taken. This list object is shared with the
		// adapter, so later code must change it in place rather than replace it.
		productList = new ArrayList<Merchandise>();
		//商品列表数据适配器
		adapter = new GoodsAgentAdapter(this,productList,2);
		//设置代理商品按钮处理器
		adapter.setOnAgentClickListener(this);
		//设置多选框是否被选中选择监听器
		adapter.setOnItemSelectedListener(this);
		//设置 分页加载更多监听器
		listView.setLoadMoreListen(this);
		//设置适配器
		listView.setAdapter(adapter);
		//设置点击条目跳转到详情页
		listView.setOnItemClickListener(this);

		//设置按钮点击和顶部返回监听器
		titleView.setText("批量代理");
		agentButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		errorView.setOnClickListener(this);
		networkErrorView.setOnClickListener(this);
	}

	/**
	 * 加载待代理某商品列表
	 * @param page 分页加载的页码数据
	 */
	private  void loadProducts(int page){
		
		// maxPage 0 disables the end check. For example, with maxPage 3, scrolling to page 4 only
		// shows the last-page toast.
		if(page > maxPage && 0 != maxPage){ //分页加载时,前面已经加载了所以列表数据,提示没有更多数据 
			showToast(getString(R.string.request_last));
			listView.onLoadComplete();
		}else if (!NetworkUtils.isNetworkAvailable(BatchAgentActivity.this)) { //网络差,弹出提示信息
			// On page 1 the whole network view replaces the list. On later pages the page counter
			// is stepped back, so with page 3 it returns to 2 and the next scroll asks for 3
			// again.
			if(page==1){
				showNetworkView(true);
			}else{
				showToast(getString(R.string.request_check_net));
				this.page = page - 1;
			}
			listView.onLoadComplete();
		}else {
			//列表为空时重置最大页数并显示加载框
			if (productList == null || productList.size() == 0) {
				// An empty list means a fresh load, so the page limit and the empty view are reset
				// before the loading indicator appears.
				maxPage=1;
				showEmptyView(false);
				showLoading();
			}
			String url = "https://api.supplier-app.example/supplier/manager/shop/" + shopId;

			// Always requests sort 1 with 10 items per page.
			HttpClient .get()
					.url(url)
					.addParam("sort",String.valueOf(1))
					.addParam("page",String.valueOf(page))
					.addParam("perPage",String.valueOf(10))
					.build()
					.execute(new ShopListCallback(BatchAgentActivity.this));
		}		
	}
	
	//代理单个商品
	public  void agentSingle(int index) {
		if (!NetworkUtils.isNetworkAvailable(BatchAgentActivity.this)) {
			showToast(getString(R.string.request_check_net));
		} else {
			// index must be a valid position in productList; the item itself is passed to the
			// callback so the response can refer to it.
			Merchandise item  = productList.get(index);
			String supplierId = item.getSupplierShopId();
			String merchandiseId = item.getShopMerchandiseId();
				showLoading();
				HttpClient.post()
				.addParam("supplierShopId", supplierId)
				.addParam("shopMerchandiseId", merchandiseId)
				.url("https://api.supplier-app.example/merchandise/manager/agent-single")
				.build()
				.execute(new AgentSingleCallback(this, item));
		}
	}

	//批量代理选中的商品前弹出确认框
	public void confirmAgentSelected(){
		//1. 没有任何选中商品，则弹出提示框
		if(MapUtils.isEmpty(adapter.getSelectedMap())) {
			showToast("您还没有选择任何商品");
		}
		//2. 代理选中商品以及处理后，则弹出提示框
		else if(ListUtils.isEmpty(selectedIds))
		{
			showToast("已代理你所选中的商品");
			// When every selected item was already agented, the selection is cleared and the list
			// is redrawn so the checkboxes reset.
			if(!MapUtils.isEmpty(adapter.getSelectedMap())){
				adapter.getSelectedMap().clear();
			}
			adapter.notifyDataSetChanged();
		}else{
		 
			//定义一个弹出框提醒用户确认是否批量代理商品
			final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
			View rootView = LayoutInflater.from(this).inflate(
					R.layout.common_dialog_new, null);
			Window dialogWindow = dialog.getWindow();
			// Adds 50 px of side padding, and the width then fills the screen, so the dialog sits
			// inset from both edges.
			dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialogWindow.setAttributes(lp);
			dialog.setContentView(rootView);
			dialog.show();
			TextView tips = (TextView) rootView.findViewById(R.id.tips);
			tips.setText("确定代理选中的商品吗?");
			Button ok = (Button) rootView.findViewById(R.id.ok);
			Button cancel = (Button) rootView.findViewById(R.id.cancel);

			// Both listeners receive the dialog so they can act on it when a button is pressed.
			ok.setOnClickListener(new ConfirmAgentClickListener(BatchAgentActivity.this, dialog));
			cancel.setOnClickListener(new CancelAgentClickListener(BatchAgentActivity.this, dialog));
		}
	}
	
	private  void agentBatch(ArrayList<String> list){
		if (!NetworkUtils.isNetworkAvailable(BatchAgentActivity.this)) {
			showToast(getString(R.string.request_check_net));
		} else {
			showLoading();

			//填充params,post请求体的参数
			PostFormBuilder builder =  HttpClient.post();
			builder.url("https://api.supplier-app.example/merchandise/manager/agent-batch");
			// Each id is sent as its own "shopMerchandiseIds" form field under the same key. An
			// empty list sends none.
			for(int i=0; i<list.size(); i++){
				builder.addFormParam(new FormParam("shopMerchandiseIds",list.get(i)));
			}

			builder.build()
					.execute(new AgentBatchCallback(BatchAgentActivity.this));
		}
	}
	
	@Override
	public void onLoadMore() {
		// page is advanced before the request, even if the request is then refused as past the end.
		// When offline, loadProducts steps it back.
		loadProducts(++page);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.titlebar_tonglif_back:
			finish();
			break;
		// 请求错误时
		case R.id.common_error:
			showErrorView(false);
			if(!ListUtils.isEmpty(productList)){
				productList.clear();
			}
			// The list was cleared first, so loadProducts sees it empty and takes its
			// reset-and-show-loading path.
			page = 1;
			maxPage = 1;
			loadProducts(page);
			break;
		// 网络连接差时
		case R.id.common_network:
			// Connectivity is checked again, so the network view stays up while still offline.
			if (!NetworkUtils.isNetworkAvailable(BatchAgentActivity.this)) {
				showToast(getString(R.string.request_check_net));
			} else {
				showNetworkView(false);
				if(!ListUtils.isEmpty(productList)){
					productList.clear();
				}
				page = 1;
				maxPage = 1;
				loadProducts(page);
			}
			break;
		case R.id.agent_button:
			// confirmAgentSelected reads the adapter's selected map, so the map is cleared only
			// after that call returns.
			if(hasSelection && !ListUtils.isEmpty(productList)){
				selectedIds = collectSelectedIds(adapter.getSelectedMap());
				confirmAgentSelected();
				adapter.getSelectedMap().clear();
			}

			break;
		}

	}

	/**
	 * 将多选框选中条目的商品id添加到列表中
	 * @param result  适配器保存多选框选中条目和是否选中的map类型数据
	 * @return 返回选中条目的所有商品id列表
	 */
	private ArrayList<String> collectSelectedIds(HashMap<Integer, Boolean> result){
		if(null != selectedIds){
			selectedIds.clear();
		}
		
		// Keys are list positions and each must index into productList. Items already agented are
		// skipped, so the result can be empty even when the map is not.
		Set<Integer> selectedItems = result.keySet();
		for(int selected :selectedItems){
			//过滤已代理的商品
			if(!productList.get(selected).isAgented()){
				String id = productList.get(selected).getShopMerchandiseId();
				selectedIds.add(id);
			}
		}
		return selectedIds;
	}
	
	/**
	 * 返回商品代理按钮点击处理时
	 */
	@Override
	public void onAgentClick(int index) {
		agentSingle(index);
	}

	/**
	 * 判断是否有选中至少一个商品的处理器
	 */
	@Override
	public void onItemSelectedChanged() {
		// True only when the adapter's map holds at least one entry.
		hasSelection  = !MapUtils.isEmpty(adapter.getSelectedMap()) && adapter.getSelectedMap().size() > 0;
	}

	/**
	 * 条目点击事件,进入条目对应商品的web详情页
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions at or beyond productList's size are ignored.
		if(position<productList.size()){
			String url  = productList.get(position).getUrl();
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}
}
