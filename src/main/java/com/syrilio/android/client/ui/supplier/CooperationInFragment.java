/*
 * Shows the paged list of suppliers currently cooperating, inside a fragment. onCreateView
 * inflates the layout and calls findViews, which calls initViews, which wires the adapter and
 * starts the first load. loadSuppliers requests pages of 10 in the current sortType, and
 * CooperationListCallback2 handles the response; page and maxPage are shared with onLoadMore,
 * changeSort and the retry clicks. A row's cancel button opens a confirmation dialog; its OK
 * listener receives the row position, and cancelCooperation posts that supplier's id. Tapping a
 * row opens SupplierDetailsActivity with the supplier id as an int.
 */
package com.syrilio.android.client.ui.supplier;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.SupplierAdapter;
import com.syrilio.android.client.model.CooperateSupplier;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

/**
 * 供货商中的合作中的供货商信息
 */
public class CooperationInFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		SupplierAdapter.OnCancelClickListener, LoadMoreListView.OnLoadMoreListener {
	static final String TAG = CooperationInFragment.class.getSimpleName();

	//页面根布局
	private View rootView;

	//根据布局获取UI相关控件
	private View titleBar;
	LoadMoreListView listView; // 列表
	private View networkErrorView;
	View messageView;
	private TextView emptyTipView;
	private View errorView;

	//针对列表条目点击事件跳转需要的intent
	Intent intent;

	//合作状态变化监听器
	CooperationChangeListener listener;

	SupplierAdapter adapter;//列表Adapter
	ArrayList<CooperateSupplier> supplierList; //合作中供货商信息实体类列表

	int page = 1; // 当前加载的页码
	int maxPage = 1;// 列表总共的页数
	/**
	 * Sent to the server as the "sort" parameter; changeSort replaces it.
	 */
	int sortType = 0; //列表条目的排序 ，默认为0

	@SuppressLint("HandlerLeak") Handler handler = new CooperationHandler2(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without attaching, since the container adds the returned view itself.
		rootView = inflater.inflate(R.layout.activity_brand_list, container,false);
		findViews();
		return rootView;
	}


	/**
	 * 获取页面楼VIew相关
	 */
	private void findViews() {
		titleBar = rootView.findViewById(R.id.titlebar);
		listView = (LoadMoreListView) rootView.findViewById(R.id.active_list);
		networkErrorView = rootView.findViewById(R.id.error_network);
		errorView = rootView.findViewById(R.id.error_error);
		messageView = rootView.findViewById(R.id.error_message);
		emptyTipView  = (TextView) rootView.findViewById(R.id.common_no_message_tip);
		initViews();
	}
	
	/**
	 * 控件初始化
	 */
	private void initViews() {
		// The layout's own title bar is hidden here.
		titleBar.setVisibility(View.GONE);
		emptyTipView.setText("暂时没有该类型的供货商");
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// LinearLayout params with 10 px side margins replace the list's layout params.
		lp.setMargins(10, 0, 10, 0);
		listView.setLayoutParams(lp);

		errorView.setOnClickListener(this);
		networkErrorView.setOnClickListener(this);
		supplierList = new ArrayList<CooperateSupplier>();
		adapter = new SupplierAdapter(getBaseActivity(),supplierList);
		adapter.setType(0);
		//设置取消合作处理器
		adapter.setOnCancelClickListener(this);
		//设置分页加载更多数据监听器
		listView.setLoadMoreListen(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setHeaderDividersEnabled(false);
		// The first load always uses page 1 and sort 0.
		loadSuppliers(page,sortType);
	}

	/**
	 * 按新的排序重新加载合作中的供货商列表
	 * @param sortType
	 */
	public void changeSort(int sortType){
		this.sortType = sortType;
		// maxPage is left as it is, but the list is emptied, so loadSuppliers takes its empty-list
		// branch and resets maxPage to 1.
		this.page = 1;

		if(!ListUtils.isEmpty(supplierList)){
			supplierList.clear();
			adapter.notifyDataSetChanged();
		}

		loadSuppliers(this.page,this.sortType);
	}

	/**
	 * 设置合作状态变化监听器
	 * @param listener
	 */
	public void setCooperationChangeListener(CooperationChangeListener listener){
		this.listener = listener;
	}

	/**
	 * 加载合作中的供货商列表
	 * @param page    分页加载需要的页码数
	 * @param sortType  分页加载需要的排序数
	 */
	private void loadSuppliers(int page, int sortType) {

		// 分页加载时,用户滑动添加新数据已到最后一页
		if (page > maxPage && 0 != maxPage) {
			// Hit when page exceeds maxPage and maxPage is not 0. For example, with maxPage 2,
			// asking for page 3 only shows the last-page toast.
			getBaseActivity().showToast(getString(R.string.request_last));
			listView.onLoadComplete();
		}
		// 分页加载时  ，网络连接差时
		else if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
			// Page 1 swaps the list for the network view. Later pages step page back, so a failed
			// page 4 leaves page at 3 and the next scroll retries 4.
			if(page == 1){
				showNetworkErrorView(true);
			}else{
				getBaseActivity().showToast(getString(R.string.request_check_net));
				this.page = page - 1;
			}
			listView.onLoadComplete();
		}
		//正常触发:网络连接，第一页数据加载等
		else {
			if (ListUtils.isEmpty(supplierList)) {
				// An empty list means a fresh load, so the page limit resets and the error view
				// gives way to the list before the loading indicator appears.
				maxPage = 1;
				showErrorView(false);
				getBaseActivity().showLoading();
			}

			// Always asks for 10 per page.
			HttpClient  .get()
					.addParam("sort",String.valueOf(sortType))
					.addParam("page",String.valueOf(page))
					.addParam("perPage",String.valueOf(10))
					.url("https://api.supplier-app.example/supplier/manager/cooperateing-supplier")
					.build().execute(new CooperationListCallback2(this));

		}
	}

	/**
	 * 取消与所选供货商的合作
	 * @param position 供货商在列表中的索引位置
	 */
	final void cancelCooperation(int position){
			if(!NetworkUtils.isNetworkAvailable(getBaseActivity())){
				getBaseActivity().showToast(getString(R.string.request_check_net));
			}else{
				// position must be a valid index into supplierList.
				String supplierId = supplierList.get(position).getSupplierShopId();
				getBaseActivity().showLoading();
				HttpClient .post()
						.url("https://api.supplier-app.example/supplier/manager/cooperate-cancel")
						.addParam("supplierShopId",supplierId)
						.build()
						.execute(new CancelCooperationCallback2(this));

			}
	}

	/**
	 * 自定义弹出框,取消合作中的某个供货商
	 * @param position 所选择供货商对应的列表中的索引位置
	 */
	private void showCancelDialog(final int position){
		//自定义弹出框
		final Dialog dialog = new Dialog(getBaseActivity(),R.style.ScreenDialog);
		// Uses the same dialog layout and sizing as the batch-agent confirmation: 50 px side
		// padding and full width.
		View    rootView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.common_dialog_new, null);
		Window dialogWindow = dialog.getWindow();
		//设置ok 按钮，取消按钮 以及tips文本框
		dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width  = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		dialog.setContentView(rootView);
		dialog.show();
		TextView tips  = (TextView)rootView.findViewById(R.id.tips);
		Button    cancel =(Button)rootView.findViewById(R.id.cancel);
		Button    ok     =(Button)rootView.findViewById(R.id.ok);
		//提示文字内容
		tips.setText("确定与该供货商停止合作吗？");
		//设置ok按钮点击监听器
		ok.setOnClickListener(new ConfirmCancelCooperationListener(this, dialog, position));
		//设置取消按钮点击监听器
		cancel.setOnClickListener(new DismissCancelCooperationListener(this,dialog));
	}

	/**
	 * 按钮点击返回处理
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		//请求错误时
		case R.id.error_error:
			// Retries with the current page and sort without clearing the list, so rows already
			// loaded stay.
			showErrorView(false);
			loadSuppliers(page,sortType);
			break;
		//网络错误或者异常
		case R.id.error_network:
			// Connectivity is checked again, so the network view stays while still offline.
			if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
				getBaseActivity().showToast(getString(R.string.request_check_net));

			} else {
				showNetworkErrorView(false);
				loadSuppliers(page,sortType);
			}
			break;
		default:
			break;

		}

	}
    
    /**
     * 控制加载错误或异常情况时提示框的显示情况
     * @param isShow 控制对应view显示或隐藏
     */
	private void showErrorView(boolean isShow) {
		// Each of these toggles swaps one message view with the list, so exactly one of the pair
		// is visible.
		if(isShow){
			errorView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else{
			errorView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

    /**
     * 控制网络连接差情况时提示框的显示情况
     * @param isShow  控制对应view显示或隐藏
     */
	private void showNetworkErrorView(boolean isShow) {
		if(isShow){
			networkErrorView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else{
			networkErrorView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoadMore() {
		// page is advanced before the call, even if the load is then refused as past the end.
		// When offline, loadSuppliers steps it back.
		loadSuppliers(++page, sortType);
	}
    /**
     * 列表页条目的取消合作按钮点击处理，弹出提示框 
     * @param index 条目索引号
     */
	@Override
	public void onCancelClick(int index) {
		showCancelDialog(index);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions at or beyond the list size are ignored.
		if(position<supplierList.size()){
			//用户点击，进入供货商详情页
			String supplierId = supplierList.get(position).getSupplierShopId();
			intent  = new Intent(getBaseActivity(), SupplierDetailsActivity.class);
			// The supplier id must be numeric; a non-numeric id makes Integer.parseInt throw
			// NumberFormatException.
			intent.putExtra("data", Integer.parseInt(supplierId));
			getBaseActivity().startActivity(intent);
		}	
	}

}
