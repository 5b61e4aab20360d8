/*
 * Shows a paged list of suppliers whose cooperation has stopped, fetching ten per page and
 * appending each page to supplierList, which the adapter renders. onCreateView finds the views and
 * setupViews starts the first load. The network callbacks post message 1003 or 1004 to the
 * handler, which then switches between the list, the empty view and the error view, or steps the
 * page counter back. Adapter row actions open confirmation dialogs. One posts a lock-agent
 * request, then reloads from page one and reports code 2 to the host listener. The other deletes
 * the supplier and reports code 3.
 */
package com.syrilio.android.client.ui.shop.supplier;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.SupplierAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.model.Supplier;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.LoadMoreListView;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 供货商页面 - 已停止合作的供货商列表
 */
public class StopCooperationFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SupplierAdapter.StopCooperationListener, SupplierAdapter.ItemActionListener, LoadMoreListView.OnLoadMoreListener {
    /**
     * Current page, starting at 1; onLoadMore raises it before loading, and failed later-page
     * loads lower it again so the same page is retried.
     */
    private int page = 1;
    /**
     * Page count from the last successful response; 0 means the server gave no count, and loadPage
     * then keeps loading.
     */
    private int totalPages = 1;
    private View rootView;
    private LoadMoreListView listView;
    private View networkErrorView;
    private TextView emptyTipText;
    private View errorView;
    private View emptyView;
    private View titleBar;
    private ArrayList<Supplier> supplierList;
    private SupplierAdapter adapter;
    /**
     * Host callback, told 2 after a successful lock and 3 after a successful delete.
     */
    private AgentClickListener listener;
    private Intent intent;

    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the handler's thread, so view changes from network callbacks go through
            // these message codes.
            switch (msg.what) {
                case 1003: // 获取响应数据
                    // A null list falls to the else branch and only refreshes the adapter; the
                    // empty view appears only for a created but empty list.
                    if (supplierList != null && supplierList.size() == 0) {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1004: // 请求失败
                    // Page 1 has nothing on screen to keep, so the error view replaces the list.
                    // For later pages the counter rolls back: if page 3 fails, page becomes 2, and
                    // the next scroll asks for 3 again.
                    if (page == 1) {
                        showErrorView(true);
                    } else {
                        page--;
                    }
                    break;
            }
        }
    };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.activity_brand_list, container, false);
		initViews();
		return rootView;
	}

	private void initViews() {
		titleBar = rootView.findViewById(R.id.titlebar);
		listView = (LoadMoreListView) rootView.findViewById(R.id.active_list);
		networkErrorView = rootView.findViewById(R.id.error_network);
		errorView = rootView.findViewById(R.id.error_error);
		emptyView = rootView.findViewById(R.id.error_message);
		emptyTipText = (TextView) rootView.findViewById(R.id.common_no_message_tip);
		setupViews();
	}

	private void setupViews() {
		titleBar.setVisibility(View.GONE);
		// The title bar is hidden, and the empty view gets a message specific to this list.
		emptyTipText.setText("暂时没有该类型的供货商");
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(10, 0, 10, 0);
		listView.setLayoutParams(layoutParams);
		// This first load runs before supplierList is created; loadPage's null check treats the
		// missing list as empty and shows the progress indicator.
		loadPage(page);
		supplierList = new ArrayList<Supplier>();
		adapter = new SupplierAdapter(getBaseActivity(), supplierList);
		// Mode 1 and both listeners route the adapter's row buttons to onStopCooperation and
		// onItemAction.
		adapter.setMode(1);
		adapter.setItemActionListener(this);
		adapter.setStopCooperationListener(this);
		listView.setLoadMoreListen(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setHeaderDividersEnabled(false);
		errorView.setOnClickListener(this);
		networkErrorView.setOnClickListener(this);
	}
	/**
	 * The listener may stay null, so each callback site checks it first.
	 */
	public void setListener(AgentClickListener listener) {
		this.listener = listener;
	}
    /**
     * The parameter shadows the field, so the rollback below writes this.page explicitly.
     */
    private void loadPage(final int page) {
    	// Example: with totalPages 4, a request for page 5 only marks the list as finished. With
    	// totalPages 0 the guard is skipped.
    	if (page > totalPages && totalPages != 0) {
    		listView.onNoMoreData();
        	return;
        }
    	// When offline on the first page, the network error view is shown. On later pages a toast
    	// appears and the counter steps back; onLoadComplete is needed in both cases to clear the
    	// list's loading footer state.
    	if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
    		if (page == 1) {
    			showNetworkErrorView(true);
        	} else {
        		getBaseActivity().showToast(getString(R.string.request_check_net));
        		this.page--;
        	}
    		listView.onLoadComplete();
    		return;
    	}
    	
    	// An empty list means a fresh load, here or after lockAgent cleared it. Only then is
    	// totalPages reset, the error view hidden and the blocking progress indicator shown.
    	if (supplierList == null || supplierList.size() == 0) {
    		totalPages = 1;
    		showErrorView(false);
    		getBaseActivity().showProgress();
    	}
    	
    	OkHttpClientManager.getBuilder().url("https://api.shop.example/supplier/manager/cooperate-cancel-supplier").
    			addParam("page", String.valueOf(page)).
    			addParam("perPage", String.valueOf(10)).
    			build().enqueue(new StringCallback() {

					@Override
					public void onFailure(Call call, Exception e) {
						getBaseActivity().dismissProgress();
						e.printStackTrace();
						LogUtils.logError(tag, "onError", e.toString());
						listView.onLoadComplete();
						handler.sendEmptyMessage(1004);
					}

					@Override
					public void onSuccess(String response) {
						getBaseActivity().dismissProgress();
						listView.onLoadComplete();
						LogUtils.logError(tag, "onSuccess", response);
						// A body that does not parse becomes an empty object, so statusCode falls
						// back to -1. That takes the default branch, which shows an empty toast
						// and sends 1004.
						JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
						int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
						switch (statusCode) {
						case 0:
							jsonObject = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
							// A missing "pages" key yields 0, which loadPage treats as unlimited.
							totalPages = JsonUtils.getInt(jsonObject, "pages", 0);
							JSONArray jsonArr = JsonUtils.getJSONArray(jsonObject, "source", new JSONArray());
							ArrayList<Supplier> mList = JsonParser2.parseShops(jsonArr);
							// Pages are appended without duplicate checks; the list is only
							// cleared by a successful lock.
							supplierList.addAll(mList);
							
							LogUtils.logError(tag, "mList", supplierList.toString());
							handler.sendEmptyMessage(1003);
							break;
						// A session-expired reply opens login but sends no handler message, so the
						// page counter stays where it is.
						case 1: // 登录过期
							intent = new Intent(getBaseActivity(), LoginActivity.class);
							startActivity(intent);
							getBaseActivity().showToast(getString(R.string.request_overdue));
							break;
						default:
							String message = JsonUtils.getString(jsonObject, "msg", "");
							getBaseActivity().showToast(message);
							handler.sendEmptyMessage(1004);
							break;
						}
					}
				});
    }


    /*
     * 锁定代理
     */
	private void lockAgent(final int position) {
		if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
			getBaseActivity().showToast(getString(R.string.request_check_net));
			return;
		}
		// position indexes supplierList directly; callers check only that the list is non-empty.
		final String shopId = supplierList.get(position).getSupplierShopId();
		getBaseActivity().showProgress();
		OkHttpClientManager.postBuilder().url("https://api.shop.example/merchandise/manager/agent-all-shop").
				addParam("supplierShopId", shopId).
				build().enqueue(new StringCallback() {

					@Override
					public void onFailure(Call call, Exception e) {
						e.printStackTrace();
						LogUtils.logError(tag, "onError", e.toString());
						getBaseActivity().showToastById(R.string.fail_server);
						getBaseActivity().dismissProgress();
					}

					@Override
					public void onSuccess(String response) {
						getBaseActivity().dismissProgress();
						LogUtils.logError(tag, "onSuccess", response);
						JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
						int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
						switch (statusCode) {
						case 0:
							getBaseActivity().showToast(getString(R.string.success_lock_agent));
							// The cached shop is marked as locked, so later onStopCooperation
							// calls show a toast instead of this dialog.
							Shop currentShop = UserSession.getShopInfo(getBaseActivity());
							currentShop.setLockAgent(true);
							UserSession.setShopInfo(getBaseActivity(), currentShop);
							if (!ListUtils.isEmpty(supplierList)) {
								// The list is cleared before reloading so that loadPage sees it
								// empty and shows progress. It is cleared only when it has
								// entries, which avoids a needless adapter refresh.
								supplierList.clear();
								adapter.notifyDataSetChanged();
							}
							// Both counters go back to the start so that the reload fetches page 1
							// again.
							page = 1;
							totalPages = 1;
							loadPage(page);
							if (listener != null) {
								listener.onAgentClick(2);
							}
							break;
						case 1: // 登录过期
							intent = new Intent(getBaseActivity(), LoginActivity.class);
							startActivity(intent);
							getBaseActivity().showToast(getString(R.string.request_overdue));
							break;
						default:
							String message = JsonUtils.getString(jsonObject, "msg", "");
							getBaseActivity().showToast(message);
							break;
						}
					}
				});
	}
	
	/*
	 * 锁定代理对话框
	 */
	private void showLockDialog(final int position) {
		final Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
		View layout = LayoutInflater.from(getBaseActivity()).inflate(R.layout.common_lockagent_dialog, null);
		Window window = dialog.getWindow();
		// Horizontal padding on the decor view together with a MATCH_PARENT width makes the dialog
		// span the screen minus the margins.
		window.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		dialog.setContentView(layout);
		dialog.show();
		
		Button cancelBtn = (Button) layout.findViewById(R.id.cancel);
		Button okBtn = (Button) layout.findViewById(R.id.ok);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.cancel();
				}
				// The list may have emptied while the dialog was open, so the lock is skipped
				// unless there are entries.
				if (!ListUtils.isEmpty(supplierList)) {
					lockAgent(position);
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.cancel();
				}
			}
		});
	}
	
	
	public void showDeleteDialog(final int position){
		final Dialog dialog=new Dialog(getBaseActivity(), R.style.ScreenDialog);
		View layout=LayoutInflater.from(getBaseActivity()).inflate(R.layout.common_dialog_new, null);
		Window window=dialog.getWindow();
		WindowManager.LayoutParams params=window.getAttributes();
		window.getDecorView().setPadding(50, 0, 50, 0);	
		params.width=WindowManager.LayoutParams.MATCH_PARENT;
		params.height=WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		dialog.setContentView(layout);
		dialog.show();
		
		TextView content=(TextView) layout.findViewById(R.id.tips);
		content.setText("确定删除该供货商吗?");
		Button ok=(Button) layout.findViewById(R.id.ok);
		Button cancel=(Button) layout.findViewById(R.id.cancel);
		
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dialog.isShowing()){
					dialog.cancel();
				}
				deleteSupplier(position);
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() { 

			@Override
			public void onClick(View v) {
				if(dialog.isShowing()){
					dialog.cancel();
				}
			}
		});		
	}


    private void deleteSupplier(final int position) {
      
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
        	getBaseActivity().showToast(getString(R.string.request_check_net));
            return;
        }
           
        // The Supplier object is captured now, and the success branch removes it by object. Rows
        // that shift in the meantime therefore do not cause a different entry to be removed.
        final Supplier supplier= supplierList.get(position);
        String shopId=supplier.getSupplierShopId();
		getBaseActivity().showProgress();
      
		OkHttpClientManager.postBuilder().addParam("supplierShopId", shopId).
				url("https://api.shop.example/supplier/manager/cooperate-delete").build().enqueue(new StringCallback() {

					@Override
					public void onFailure(Call call, Exception e) {
						e.printStackTrace();
						getBaseActivity().dismissProgress();
						LogUtils.logError(tag, "onError", e.toString());
					}

					@Override
					public void onSuccess(String response) {
						getBaseActivity().dismissProgress();
						LogUtils.logError(tag, "onSuccess", response);
						JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
						int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
						switch (statusCode) {
						case 0:
							supplierList.remove(supplier);
							adapter.notifyDataSetChanged();
							getBaseActivity().showToast(getString(R.string.success_delete));
							if (listener != null) {
								listener.onAgentClick(3);
							}
							break;
						case 1: // 登录过期
							intent = new Intent(getBaseActivity(), LoginActivity.class);
							getBaseActivity().startActivity(intent);
							getBaseActivity().showToast(getString(R.string.request_overdue));
							break;
						default:
							String message = JsonUtils.getString(jsonObject, "msg", "");
							getBaseActivity().showToast(message);
							break;
						}
					}
				});
      
    }


    
	@Override
	public void onClick(View v) {
		// Each retry reloads the current page value, which may still be a later page.
		switch (v.getId()) {
		case R.id.error_error:
			showErrorView(false);
			loadPage(page);
			break;
		case R.id.error_network:
			// Offline retries leave the network error view showing and only toast.
			if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
				getBaseActivity().showToast(getString(R.string.request_check_net));
				return;
			}
			showNetworkErrorView(false);
			loadPage(page);
			break;
		default:
			break;
		}
	}
    private void showErrorView(boolean show) {
    	if (show) {
    		errorView.setVisibility(View.VISIBLE);
        	listView.setVisibility(View.GONE);
    	} else {
    		errorView.setVisibility(View.GONE);
        	listView.setVisibility(View.VISIBLE);
    	}
    }

    private void showNetworkErrorView(boolean show) {
    	if (show) {
    		networkErrorView.setVisibility(View.VISIBLE);
        	listView.setVisibility(View.GONE);
    	} else {
    		networkErrorView.setVisibility(View.GONE);
        	listView.setVisibility(View.VISIBLE);
    	}
    }

	@Override
	public void onLoadMore() {
		// The increment comes first; loadPage or the failure handler undo it when the load cannot
		// proceed.
		page++;
		loadPage(page);
	}

	@Override
	public void onStopCooperation(int position) {
		// The lock flag comes from the cached shop info that lockAgent updates on success.
		boolean isAgent=UserSession.getShopInfo(getBaseActivity()).isLockAgent();
		if(isAgent){
			getBaseActivity().showToastById(R.string.please_stop_whole_store_agent);
		}else{
			  if (!ListUtils.isEmpty(supplierList)) {
			showLockDialog(position);
			  }
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or past the end of supplierList are ignored.
		if(position < supplierList.size()){
			String shopId=supplierList.get(position).getSupplierShopId();
			intent=new Intent(getBaseActivity(),SupplierDetailsActivity.class);
			// The shop id is sent as an int, so a non-numeric id throws NumberFormatException.
			intent.putExtra("data",Integer.parseInt(shopId));
			getBaseActivity().startActivity(intent);
		
    	 }
	}

	@Override
	public void onItemAction(int position) {
		showDeleteDialog(position);
	}


}
