/*
 * Lists an agent's merchandise page by page from a search service and lets the user set three
 * commission percentages for one item in a popup. onCreateView wires the list and calls init,
 * which starts the page-1 load; NavListView asks for further pages through onLoadMore, and the
 * request callbacks post codes to messageHandler, which switches the error, empty and list panes.
 * A row's commission button goes to onCommissionSetClick, then loadCommission fetches the current
 * values, showCommissionDialog pre-fills them, and saveCommission validates, posts and reloads
 * from page 1. The shared list, the paging counters and loadGeneration tie these paths together.
 */
package com.syrilio.android.client.ui.shop.commission;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.CommissionSetAdapter;
import com.syrilio.android.client.adapter.goods.CommissionSetAdapter.OnCommissionSetClickListener;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.model.Commission;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.utils.DisplayUtils2;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.NavListView;
import com.syrilio.android.client.view.NavListView.LoadMoreListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommissionSetFragment extends BaseFragment implements
		OnClickListener, OnItemClickListener, OnCommissionSetClickListener,
		LoadMoreListener {


	private NavListView listView;
	
	// 错误页面及无数据页面
    private View dataErrorView, dataNullView, netErrorView;
    
    /**
     * Backing list of the adapter created in init. It is filled and cleared in place rather than
     * replaced, so the adapter keeps seeing it after notifyDataSetChanged.
     */
    private ArrayList<Good> merchandises;
    private int sortMode=0;
    private Intent intent;
	private CommissionSetAdapter adapter;
	/**
	 * Sent as the "sort" request parameter; setSortType replaces it and restarts paging.
	 */
	private int sortType=1;
    /**
     * Set once onLoadMore passes totalPages; only setSortType clears it again.
     */
    private boolean reachedEnd = false;//判断是否到了最后一页
    /**
     * These public values are read in onCreateView and handed to the list, so they must be
     * assigned before the view is created.
     */
    public ScrollView scrollView;
    public int sortOffsetX = 0;
    public int sortOffsetY = 0;

    /**
     * Message codes that the request callbacks send to messageHandler.
     */
    private final static  int GOOD_LIST_FINISH = 1003;//商品list从服务器端完成加载
	private static final int LIST_LOAD_FAIL_STATUS = 1004;
    
    /**
     * Null when no popup is open; DismissListener sets it back to null.
     */
    private PopupWindow commissionPopup;
	/**
	 * Reassigned to the fields of each new popup and read by saveCommission when OK is pressed.
	 */
	private EditText fullCommissionInput, directRewardInput, indirectRewardInput;
	/**
	 * totalPages comes from the last response's "pages" value; currentPage is 1-based.
	 */
	private int totalPages = 1;
	private int currentPage = 1;
	/**
	 * Raised on each page-1 load; callbacks carrying an older value are ignored.
	 */
	private int loadGeneration = 0;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_good_agent, null);
		listView = (NavListView) view.findViewById(R.id.list);
		// Scroll state goes to the list before init attaches the adapter and starts loading.
		listView.parentScrollView = scrollView;
		listView.savedCount = sortOffsetX;
		listView.savedFirstPosition = sortOffsetY;
		dataErrorView = view.findViewById(R.id.data_error);
		dataNullView = view.findViewById(R.id.data_null);
		netErrorView = view.findViewById(R.id.net_error);
		init();
		return view;
	}
	
	private void init() {
		dataErrorView.setOnClickListener(this);
		netErrorView.setOnClickListener(this);
		merchandises = new ArrayList<Good>();
		adapter = new CommissionSetAdapter(getBaseActivity(), merchandises,1);
		adapter.setOnCommissionSetClickListener(this);
        listView.setAdapter(adapter);
        listView.setMoreLoadListener(this);
        listView.setHeaderDividersEnabled(false);
        listView.setOnItemClickListener(this);
		// First load at page 1 with the default sort.
		loadMerchandises(currentPage, sortType);
	}



	private void loadMerchandises(int currentPageIndex, int sortType) {
		// Each new page-1 load raises the generation. For example, a page-2 request captured
		// generation 2; if setSortType then starts generation 3, the late page-2 reply sees 2 ≠ 3
		// and returns without touching the list.
		if (currentPageIndex == 1) {
			loadGeneration++;
		}
		final int generation = loadGeneration;
		if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
			// Offline on page 1 shows the network-error pane. On a later page it rolls currentPage
			// back, so the next onLoadMore asks for the same page again; for example, 3 is reset
			// to 2.
			if (currentPageIndex == 1) {
				showNetErrorState(true);
			} else {
				getBaseActivity().showToast(getString(R.string.request_check_net));
				currentPage = currentPageIndex - 1;
			}
			listView.setLoading(false);
			return;
		}
		// A first or empty load resets totalPages to 1 and shows blocking progress; later pages
		// rely on the list footer instead.
		if (merchandises.size() == 0 || currentPageIndex == 1) {
			totalPages=1;
			showEmptyState(false);
			getBaseActivity().showProgress();
		}
		listView.setMore(true);
		if (currentPageIndex == 1) {
			listView.hideFooter();
		}
		LogUtils.logError(tag, "sort Type", "" + sortType);
		// Asks for ten items per page in the current sort order.
		OkHttpClientManager.getBuilder()
				.addParams("sort", String.valueOf(sortType))
				.addParams("page",String.valueOf(currentPageIndex))
				.addParams("perPage",String.valueOf(10))
				.url("https://api.shop.example/agent/manager/search-merchandise")
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						// Drops failures from a superseded load so they cannot change panes or
						// paging.
						if (generation != loadGeneration) {
							return;
						}
						e.printStackTrace();
						listView.setLoading(false);
						getBaseActivity().dismissProgress();
						LogUtils.logError(tag, "onError", e.toString());
						// Routed through messageHandler, which shows the error pane on page 1 or
						// steps currentPage back.
						messageHandler.sendEmptyMessage(LIST_LOAD_FAIL_STATUS);
					}

					@Override
					public void onResponse(String response) {
						if (generation != loadGeneration) {
							return;
						}
						getBaseActivity().dismissProgress();
						listView.setLoading(false);
						LogUtils.logError(tag, "onSuccess", response);
						JSONObject jsonObject = JsonUtils.parseJSONObject(
								response, new JSONObject());
						// A missing or unparsable statusCode becomes -1 and falls to the default
						// branch.
						int statusCode =JsonUtils.getInt(jsonObject, "statusCode", -1);
						switch (statusCode) {
						
						case 0:
							JSONObject data = JsonUtils.getJSONObject(
									jsonObject, "data", new JSONObject());
							// A missing "pages" value gives 0, so the next onLoadMore stops
							// without a request.
							totalPages=JsonUtils.getInt(data,"pages", 0);
							JSONArray jsonArray = JsonUtils.getJSONArray(data,
									"source", new JSONArray());
							ArrayList<Good> goods = JsonParser2
									.parseMerchandises(jsonArray);
							// Appends to the list. Callers that restart from page 1 (setSortType,
							// the retry clicks and a successful save) clear the list first.
							merchandises.addAll(goods);
							messageHandler.sendEmptyMessage(GOOD_LIST_FINISH);
							break;
						// Status 1 sends the user to the login screen.
						case 1:
							intent = new Intent(getBaseActivity(),
							LoginActivity.class);
							getBaseActivity().startActivity(intent);
							getBaseActivity().showToast(getString(R.string.request_overdue));
							break;
						default:
							String msg = JsonUtils.getString(jsonObject, "msg", "");
							getBaseActivity().showToast(msg);
							// Other statuses show the server message and take the same failure
							// path as a network error.
							messageHandler.sendEmptyMessage(LIST_LOAD_FAIL_STATUS);
							break;
						}
						
					}
				});
	}
	
	private void saveCommission(String shopMerchandiseId){
		// Empty fields count as "0". Each value must parse as an integer below 100, and the three
		// must sum to at most 100. For example, 50, 30 and 20 pass with a sum of 100; 50, 30 and
		// 21 sum to 101 and are refused; 100 alone fails the per-field check. A refused entry
		// toasts and returns with the popup still open.
		String commission=fullCommissionInput.getText().toString().trim();
		String directCommission = directRewardInput.getText().toString().trim();
		String secondMerchandiseCommission=indirectRewardInput.getText().toString().trim();
		if(StringUtils.isEmpty(commission)){
			commission="0";
		}
		try {
		if(Integer.parseInt(commission)>=100){
			getBaseActivity().showToast("设置佣金比例不能大于100");
			return;
		}
		if(StringUtils.isEmpty(directCommission)){
			directCommission = "0";
		}
		if(Integer.parseInt(directCommission)>=100){
			getBaseActivity().showToast("直接伙伴奖励比例不能大于100");
			return;
		}
		if(StringUtils.isEmpty(secondMerchandiseCommission)){
			secondMerchandiseCommission = "0";
		}
		if(Integer.parseInt(secondMerchandiseCommission)>=100){
			getBaseActivity().showToast("间接伙伴奖励比例不能大于100");
			return;
		}
		if(Integer.parseInt(commission)+Integer.parseInt(directCommission)+Integer.parseInt(secondMerchandiseCommission)>100){
			getBaseActivity().showToast("佣金之和不能大于100");
			return;
		}
		} catch (NumberFormatException e) {
			// Text that is not an integer lands here instead of escaping as an exception.
			getBaseActivity().showToast("请输入有效的整数");
			return;
		}
		// The popup closes only after validation passes. The network check that follows runs after
		// it has closed.
		if(commissionPopup!=null && commissionPopup.isShowing()){
			commissionPopup.dismiss();
		}
		
		
		if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
			getBaseActivity().showToast(getString(R.string.request_check_net));
			return;
		}
		getBaseActivity().showProgress();
		// Sends the three percentages, a fixed extensionReward of 1 and the item id.
		OkHttpClientManager.getPostBuilder()
				.addParams("commission", commission)
				.addParams("directMerchandiseCommission",
						directCommission)
				.addParams("secondMerchandiseCommission",
						secondMerchandiseCommission)
				.addParams("extensionReward", String.valueOf(1))
				.addParams("shopMerchandiseId", shopMerchandiseId)
				.url("https://api.shop.example/agent/manager/commission-setting-single")
				.build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						e.printStackTrace();
						getBaseActivity().dismissProgress();
						LogUtils.logError(tag, "onError", e.toString());
						getBaseActivity().showToastById(R.string.fail_server);
					}

					@Override
					public void onResponse(String response) {
						getBaseActivity().dismissProgress();
						LogUtils.logError(tag, "onSuccess", response);
						JSONObject jsonObject = JsonUtils.parseJSONObject(
								response, new JSONObject());
						int statusCode = JsonUtils.getInt(jsonObject,
								"statusCode", -1);
						switch (statusCode) {
						case 0:
							// After a save, paging is reset and the list cleared before the page-1
							// reload, which raises loadGeneration so any older page replies are
							// discarded.
							currentPage = 1;
							totalPages=1;
							merchandises.clear();
							loadMerchandises(currentPage, sortType);
							getBaseActivity().showToast(getString(R.string.success_set_commission));
							break;
						case 1:
							intent = new Intent(getBaseActivity(),
									LoginActivity.class);
							getBaseActivity().startActivity(intent);
							getBaseActivity().showToast(getString(R.string.request_overdue));
							break;
						default:
							String msg = JsonUtils.getString(jsonObject,
									"msg", "");
							getBaseActivity().showToast(msg);
							break;
						}

					}
				});
	}
	
	/**
	 * 显示空页面
	 */
	protected void showEmptyState(boolean show) {
		// Exactly one of the four views ends up visible; false shows the list and hides every
		// pane.
		if (show) {
			dataNullView.setVisibility(View.VISIBLE);
			dataErrorView.setVisibility(View.GONE);
			netErrorView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.VISIBLE);
			dataErrorView.setVisibility(View.GONE);
			dataNullView.setVisibility(View.GONE);
			netErrorView.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示错误页面
	 */
	protected void showErrorState(boolean show) {
		// Same four-way switch as showEmptyState, with the data-error pane in place of the empty
		// pane.
		if (show) {
			dataErrorView.setVisibility(View.VISIBLE);
			dataNullView.setVisibility(View.GONE);
			netErrorView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.VISIBLE);
			dataErrorView.setVisibility(View.GONE);
			dataNullView.setVisibility(View.GONE);
			netErrorView.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示网络错误页面
	 */
	protected void showNetErrorState(boolean show) {
		// Same four-way switch, with the network-error pane shown.
		if (show) {
			netErrorView.setVisibility(View.VISIBLE);
			dataErrorView.setVisibility(View.GONE);
			dataNullView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		} else {
			netErrorView.setVisibility(View.GONE);
			dataErrorView.setVisibility(View.GONE);
			dataNullView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Runs on every dismissal (OK, cancel or any other close). It undoes the 0.8 window dimming
	 * from showCommissionDialog and clears the popup reference.
	 */
	class DismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			ViewUtils.setWindowAlpha(getBaseActivity(), 1.0f);
			commissionPopup = null;
		}

	};
	

	public void setSortType(int sortType) {
		// Clearing and notifying before the reload keeps rows from the old order off screen while
		// the new page 1 is fetched.
		this.sortType=sortType;
		this.reachedEnd = false;
		this.currentPage = 1;
		if (!ListUtils.isEmpty(merchandises)) {
			merchandises.clear();
			adapter.notifyDataSetChanged();
		}
		loadMerchandises(currentPage, sortType);
	}
	
	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * creates the fragment.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GOOD_LIST_FINISH:
				// A finished load that leaves the list empty, such as page 1 with zero items,
				// shows the empty pane.
				if (merchandises != null && merchandises.size() == 0) {
					showEmptyState(true);
				} else {
					showEmptyState(false);
					adapter.notifyDataSetChanged();
				}

				break;
			case LIST_LOAD_FAIL_STATUS:
				// A page-1 failure shows the error pane; a later page steps currentPage back so it
				// can be requested again.
				if (currentPage == 1) {
						showErrorState(true);
				} else {
					currentPage--;
				}
				break;
			default:
				break;
			}
		};
	};
	
	
	private void showCommissionDialog(Commission commission,final int position) {
		View contentView = LayoutInflater.from(getBaseActivity()).inflate(
				R.layout.layout_dialog_set_commission, null);
		// The popup is the screen width minus 80 pixels wide. Passing true makes it focusable, so
		// its text fields can take input.
		commissionPopup = new PopupWindow(contentView,
				DisplayUtils2.getScreenWidth(getBaseActivity()) - 80,
				LayoutParams.WRAP_CONTENT, true);
		// Transparent background behind the popup's own layout.
		commissionPopup.setBackgroundDrawable(new ColorDrawable(0));
		ViewUtils.setWindowAlpha(getBaseActivity(), 0.8f);
		TextView settext=(TextView)contentView.findViewById(R.id.settext);
		fullCommissionInput = (EditText) contentView
				.findViewById(R.id.full_shop_commission);
		directRewardInput = (EditText) contentView
				.findViewById(R.id.direct_reward);
		indirectRewardInput = (EditText) contentView
				.findViewById(R.id.indirect_reward);
		Button okButton = (Button) contentView.findViewById(R.id.dialog_ok);
		Button cancelButton = (Button) contentView.findViewById(R.id.dialog_cancel);
		settext.setText("设置选中商品佣金为：");
		// Pre-fills the fields with the values fetched by loadCommission.
		fillCommissionInputs(commission);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
            public void onClick(View v) {
				// saveCommission closes the popup once it accepts the values. A refused entry
				// stays in the popup to be corrected.
				if (!ListUtils.isEmpty(merchandises)) {
					String shopMerchandiseId = merchandises.get(position).getShopGoodId();
				    saveCommission(shopMerchandiseId);
				}
				
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
            public void onClick(View v) {
				if(commissionPopup!=null && commissionPopup.isShowing()){
					commissionPopup.dismiss();
				}
			}
		});
		// The listener is set before showing, so every way of closing restores the window alpha.
		commissionPopup.setOnDismissListener(new DismissListener());
		commissionPopup.showAtLocation(listView, Gravity.CENTER, 0, 0);
	}
	
	private void fillCommissionInputs(Commission commission) {
		// A null commission leaves all three fields blank. Each non-empty value is set with the
		// cursor moved to its end for editing.
		if (commission != null) {
			String merchandiseCommission = commission.getMerchandiseCommission();
			if (!StringUtils.isEmpty(merchandiseCommission)) {
				fullCommissionInput.setText(merchandiseCommission);
				Editable etext = fullCommissionInput.getText();
				fullCommissionInput.setSelection(etext.length());
			}
			if (!StringUtils.isEmpty(commission.getDirectMerchandiseCommission())) {
				directRewardInput.setText(commission.getDirectMerchandiseCommission());
				Editable dtext = directRewardInput.getText();
				directRewardInput.setSelection(dtext.length());
			}
			if (!StringUtils.isEmpty(commission.getSecondMerchandiseCommission())) {
				indirectRewardInput.setText(commission.getSecondMerchandiseCommission());
				Editable dtext = indirectRewardInput.getText();
				indirectRewardInput.setSelection(dtext.length());
			}
		}
	}
	
	private void loadCommission(final int position) {
		// Offline, it toasts and no popup opens. On a request error it only dismisses progress and
		// logs, so no popup opens either.
		if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
			getBaseActivity().showToast(getString(R.string.request_check_net));
			return;
		}
		getBaseActivity().showProgress();
		// The row position is kept and passed to the dialog, whose OK button looks up the item id
		// again at click time.
		String shopMerchandiseId=merchandises.get(position).getShopGoodId();
		OkHttpClientManager.getBuilder()
				.addParams("shopMerchandiseId", shopMerchandiseId)
				.url("https://api.shop.example/agent/manager/merchandise-commission").build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						getBaseActivity().dismissProgress();
						e.printStackTrace();
						LogUtils.logError(tag, "onError", e.toString());
					}

					@Override
					public void onResponse(String response) {
						getBaseActivity().dismissProgress();
						LogUtils.logError(tag, "commissionInfo", response);
						JSONObject jsonObject = JsonUtils.parseJSONObject(
								response, new JSONObject());
						int statusCode = JsonUtils.getInt(jsonObject,
								"statusCode", -1);
						switch (statusCode) {
						case 0:
							JSONObject data = JsonUtils.getJSONObject(
									jsonObject, "data", new JSONObject());
							Commission commission= JsonParser2.parseShopCommission(data);
							showCommissionDialog(commission,position);
							break;
						case 1:
							intent = new Intent(getBaseActivity(),
									LoginActivity.class);
							getBaseActivity().startActivity(intent);
							getBaseActivity().showToast(getString(R.string.request_overdue));
							break;
						default:
							String msg = JsonUtils.getString(jsonObject,
									"msg", "");
							getBaseActivity().showToast(msg);
							break;
						}
					}
				});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions at or beyond the list size, such as footer rows, are ignored.
		if (position < merchandises.size()) {
			Good merchandise = merchandises.get(position);
			String code;
			// Group-buy items open their buy link, and others open their mark code; an empty value
			// opens nothing.
			if (merchandise.isGroupBuy()) {
				code = merchandise.getGroupOn().getBuyLink();
			}else {
				code = merchandise.getMarkCode();
			}
			if (!StringUtils.isEmpty(code)) {
				intent = new Intent(getBaseActivity(), WebViewActivity.class);
				intent.putExtra("url", code);
				startActivity(intent);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The network-error pane rechecks connectivity before retrying. The data-error pane
		// retries at once. Both clear the list and load page 1.
		case R.id.net_error:
			if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
				getBaseActivity().showToast(getString(R.string.request_check_net));
			} else {
			    merchandises.clear();
			    loadMerchandises(1, sortType);
			}
			break;
		case R.id.data_error:
			merchandises.clear();
			loadMerchandises(1, sortType);
			break;
		default:
			break;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

    @Override
    public void onLoadMore() {
        // Increments before comparing. For example, with totalPages 3 and currentPage 3, it
        // becomes 4, which is more than 3, so the footer's load-more is switched off and no
        // request is sent.
        currentPage++;
        if (currentPage <= totalPages) {
            loadMerchandises(currentPage, sortType);
        } else {
            listView.setMore(false);
            if (!reachedEnd) {
                reachedEnd = true;
                listView.setMore(false);
            }
        }
    }

	@Override
	public void onCommissionSetClick(int position) {
		// Called by the adapter when a row's commission control is tapped; the dialog opens only
		// after the current values arrive.
		loadCommission(position);
	}
}
