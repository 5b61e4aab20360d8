/*
 * Searches merchandise by name, ten items per page, and lets the user set commission percentages
 * on a result using the same popup and checks as the fragment. Queries are kept in
 * SearchHistoryStore, up to five at most, and shown in a swipe list above the results. A text
 * watcher switches the search button between searching and closing the activity; the button or the
 * keyboard's search key starts page 1. Paging moves through page and maxPage in onLoadMore and
 * searchMerchandise, and each request hands this activity to its callback. A Timer runs
 * InitialLoadTask one second after setup, and onDestroy cancels it.
 */
package com.syrilio.android.client.ui.commission;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.MerchandiseAdapter;
import com.syrilio.android.client.adapter.SearchHistoryAdapter;
import com.syrilio.android.client.model.Commission;
import com.syrilio.android.client.model.Merchandise;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.WebViewActivity;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.ListViewUtils;
import com.syrilio.android.client.utils.ScreenUtils;
import com.syrilio.android.client.utils.SearchHistoryStore;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.LoadMoreListView;
import com.syrilio.android.client.view.swipelist.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Timer;

public class SearchCommissionActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		TextView.OnEditorActionListener, MerchandiseAdapter.OnItemActionListener, LoadMoreListView.OnLoadMoreListener {

	/**
	 * Set by SearchTextWatcher only for input that isIllegalInput accepts. onClick uses it to
	 * choose between searching and finishing.
	 */
	private boolean hasSearchText;

	EditText searchEdit;

	private Button searchButton;

	LinearLayout historyLayout;

	private SwipeMenuListView historyListView;

	private Button clearHistoryButton;

	/**
	 * Set only while the popup exists; ActivityDismissListener clears it.
	 */
	PopupWindow dialog;

	private EditText fullShopCommissionEdit, directRewardEdit, indirectRewardEdit;

	MerchandiseAdapter merchandiseAdapter;

	SearchHistoryAdapter historyAdapter;

	ArrayList<Merchandise> merchandises;

	ArrayList<String> historyKeywords;

	/**
	 * maxPage starts at 1; searchMerchandise treats 0 as no limit.
	 */
	int page = 1, maxPage = 1;

	private Timer timer;

	Handler uiHandler = new ActivityHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initViews calls initEvents, so the whole setup happens inside onCreate.
		initViews();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_search);

		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchButton = (Button) findViewById(R.id.search_btn);
		historyLayout = (LinearLayout) findViewById(R.id.swipemenu_linear);
		historyListView = (SwipeMenuListView) findViewById(R.id.swipemenu_listview);
		clearHistoryButton = (Button) findViewById(R.id.clear_search);
		// loadMoreListView, networkView, messageView and errorView are not declared in this class,
		// so they are fields inherited from BaseActivity.
		loadMoreListView = (LoadMoreListView) findViewById(R.id.goods_listview);
		networkView = findViewById(R.id.common_network);
		messageView = findViewById(R.id.common_message);
		errorView = findViewById(R.id.common_error);

		initEvents();
	}

	@Override
	protected void initEvents() {

		searchButton.setOnClickListener(this);
		clearHistoryButton.setOnClickListener(this);

		searchEdit.addTextChangedListener(new SearchTextWatcher());
		searchEdit.setOnEditorActionListener(this);
		searchEdit.setHint("商品名称");

		merchandises = new ArrayList<Merchandise>();
		merchandiseAdapter = new MerchandiseAdapter(this, merchandises, 1);
		merchandiseAdapter.setOnItemActionListener(this);
		loadMoreListView.setLoadMoreListen(this);
		loadMoreListView.setAdapter(merchandiseAdapter);
		loadMoreListView.setOnItemClickListener(this);

		errorView.setOnClickListener(this);
		networkView.setOnClickListener(this);

		// History is loaded before the timer is scheduled, so the history panel is ready before
		// the delayed task runs.
		loadHistory();

		timer = new Timer();
		// The task runs one second later on the Timer's own thread, not the UI thread, and
		// receives this activity.
		timer.schedule(new InitialLoadTask(this), 1000);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops a pending initial task from running after the activity is destroyed.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 加载搜索历史记录
	 */
	private void loadHistory() {
		// Hides the history panel when nothing is stored; otherwise it wires the adapter, the
		// swipe menu and the click handlers.
		historyKeywords = SearchHistoryStore.getSearchHistory(this);

		if (ListUtils.isEmpty(historyKeywords)) {
			historyLayout.setVisibility(View.GONE);
		} else {

			historyAdapter = new SearchHistoryAdapter(this, historyKeywords);
			historyListView.setAdapter(historyAdapter);
			HistorySwipeMenuCreator creator = new HistorySwipeMenuCreator(this);
			historyListView.setMenuCreator(creator);
			historyListView
					.setOnMenuItemClickListener(new HistoryMenuItemClickListener(this));
			historyListView.setOnItemClickListener(new HistoryItemClickListener(
					this));
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows past the end of the data list are ignored. A detail URL is preferred over the
		// item's own URL, and an empty URL opens nothing.
		if (position < merchandises.size()) {
			Merchandise merchandise = merchandises.get(position);
			String url;
			if(merchandise.hasDetail()) {
				url = merchandise.getDetail().getUrl();
			} else {
				url = merchandise.getUrl();
			}

			if (!StringUtils.isEmpty(url)) {
				Intent webIntent = new Intent(this, WebViewActivity.class);
				webIntent.putExtra("url", url);
				startActivity(webIntent);
			}
		}
	}

	private void searchMerchandise(final int pageNo) {
		String query = searchEdit.getText().toString().trim();

		// 检查搜索记录并保存
		ArrayList<String> keywordArrayList = SearchHistoryStore.getSearchHistory(this);
		// A query is stored only if it is non-empty, not already stored, and fewer than five
		// entries exist. A sixth distinct query is dropped, and no older entry is replaced.
		// History is saved on every call, including load-more calls and calls that stop early
		// below.
		if (!ListUtils.isEmpty(keywordArrayList)) {
			if (keywordArrayList.size() < 5 && !StringUtils.isEmpty(query)
					&& !keywordArrayList.contains(query)) {
				keywordArrayList.add(query);
				SearchHistoryStore.saveSearchHistory(this, keywordArrayList);
			}
		} else {
			if (!StringUtils.isEmpty(query)) {
				ArrayList<String> arrayList = new ArrayList<String>();
				arrayList.add(query);
				SearchHistoryStore.saveSearchHistory(this, arrayList);
			}
		}

		// Stops at the last page: with maxPage 2, onLoadMore raising page to 3 only shows a toast
		// and ends the footer loading. page is left at 3, so the next scroll reaches 4 and stops
		// the same way.
		if (pageNo > maxPage && maxPage != 0) {
			showToast(getString(R.string.request_last));
			loadMoreListView.loadComplete();
			return;
		}

		// Offline on page 1 shows the network view; on later pages it only shows a toast, and page
		// keeps its raised value.
		if (!NetworkUtils.isConnected(this)) {
			if (pageNo == 1) {
				showNetworkView(true);
			} else {
				showToast(getString(R.string.request_check_net));
			}
			loadMoreListView.loadComplete();
			return;
		}

		// Only a fresh result list resets maxPage and shows the full-screen loading indicator.
		if (merchandises == null || merchandises.size() == 0) {
			maxPage = 1;
			showMessageView(false);
			showLoading();
		}

		// Sends the trimmed query, even when it is empty, along with the page number;
		// SearchByNameCallback handles the reply.
		HttpClient.get()
				.addParam("merchandiseName", query)
				.addParam("page", String.valueOf(pageNo))
				.addParam("perPage", String.valueOf(10))
				.url("https://api.shop.example/agent/manager/search-merchandise-by-name").build()
				.execute(new SearchByNameCallback(this));
	}
	/**
	 * 设置佣金的弹框
	 */
	private void showCommissionDialog(Commission commission, int position) {
		final int position1 = position;
		View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_set_commission, null);

		// A focusable popup 80 pixels narrower than the screen, with a transparent background,
		// while the activity is dimmed to 0.8.
		dialog = new PopupWindow(view, ScreenUtils.getScreenWidth(this) - 80, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		dialog.setBackgroundDrawable(new ColorDrawable(0));
		ListViewUtils.setBackgroundAlpha(this, 0.8f);

		final TextView setText = (TextView) view.findViewById(R.id.settext);
		fullShopCommissionEdit = (EditText) view.findViewById(R.id.full_shop_commission);
		directRewardEdit = (EditText) view.findViewById(R.id.direct_reward);
		indirectRewardEdit = (EditText) view.findViewById(R.id.indirect_reward);
		final Button ok = (Button) view.findViewById(R.id.dialog_ok);
		final Button cancel = (Button) view.findViewById(R.id.dialog_cancle);

		setText.setText("设置选中商品佣金为：");
		fillCommission(commission);

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Merchandise item = merchandises.get(position1);
				saveCommission(item.getShopMerchandiseId());
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setOnDismissListener(new ActivityDismissListener());
		// Anchored to its own inflated content view and centered on the screen.
		dialog.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	class ActivityDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			// Restores full activity brightness and clears the field so a new popup can be built.
			ListViewUtils.setBackgroundAlpha(SearchCommissionActivity.this, 1.0f);
			dialog = null;
		}
	}

	/**
	 * 填充佣金的值
	 */
	private void fillCommission(Commission commission) {

		// A null commission or an empty value leaves that field blank, which saveCommission sends
		// as 0; each filled value gets its cursor moved to the end.
		if (commission != null) {
			String sellerCommission = commission.getCommission();
			if (!StringUtils.isEmpty(sellerCommission)) {
				fullShopCommissionEdit.setText(sellerCommission);
				Editable ea = fullShopCommissionEdit.getText();
				fullShopCommissionEdit.setSelection(ea.length());
			}

			if (!StringUtils.isEmpty(commission.getDirectMerchandiseCommission())) {
				directRewardEdit.setText(commission.getDirectMerchandiseCommission());
				Editable ea = directRewardEdit.getText();
				directRewardEdit.setSelection(ea.length());
			}

			if (!StringUtils.isEmpty(commission.getSecondMerchandiseCommission())) {
				indirectRewardEdit.setText(commission.getSecondMerchandiseCommission());
				Editable ea = indirectRewardEdit.getText();
				indirectRewardEdit.setSelection(ea.length());
			}
		}
	}

	/**
	 * 保存商品佣金
	 */
	private void saveCommission(String goodId) {

		String fullShopCommission = fullShopCommissionEdit.getText().toString().trim();
		String directReward = directRewardEdit.getText().toString().trim();
		String indirectReward = indirectRewardEdit.getText().toString().trim();

		if (StringUtils.isEmpty(fullShopCommission)) {
			fullShopCommission = "0";
		}

		// The same rules as the fragment apply: each value must be below 100 and the three
		// together at most 100. For example, 40 + 40 + 20 passes, while 40 + 40 + 30 = 110 is
		// refused.
		if (Integer.parseInt(fullShopCommission) >= 100) {
			showToast("设置佣金比例不能大于100");
			return;
		}

		if (StringUtils.isEmpty(directReward)) {
			directReward = "0";
		}

		if (Integer.parseInt(directReward) >= 100) {
			showToast("直接伙伴奖励比例不能大于100");
			return;
		}

		if (StringUtils.isEmpty(indirectReward)) {
			indirectReward = "0";
		}

		if (Integer.parseInt(indirectReward) >= 100) {
			showToast("间接伙伴奖励比例不能大于100");
			return;
		}

		if ((Integer.parseInt(fullShopCommission) + Integer.parseInt(directReward) + Integer.parseInt(indirectReward)) > 100) {
			showToast("佣金之和不能大于100");
			return;
		}

		if (!NetworkUtils.isConnected(this)) {
			showToast(getString(R.string.request_check_net));
			return;
		}

		showLoading();

		// extensionReward is always sent as 1; SearchCommissionSubmitCallback receives this
		// activity.
		HttpClient.post().addParam("commission", fullShopCommission).addParam("directMerchandiseCommission", directReward).addParam("secondMerchandiseCommission", indirectReward)
				.addParam("extensionReward", String.valueOf(1)).addParam("shopMerchandiseId", goodId).url("https://api.shop.example/agent/manager/commission-setting-single").build().execute(new SearchCommissionSubmitCallback(this));
	}

	@Override
	public void onLoadMore() {
		// Only raises the page; searchMerchandise decides whether that page is past maxPage.
		++page;
		searchMerchandise(page);
	}

	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The error retry asks again for the current page without resetting it.
            case R.id.common_error:
                showErrorView(false);
                searchMerchandise(page);
                break;

            case R.id.common_network:
                // If the connection is still down, the network view stays and only a toast is
                // shown.
                if (!NetworkUtils.isConnected(this)) {
                    showToast(getString(R.string.request_check_net));
                    break;
                }
                showNetworkView(false);
                searchMerchandise(page);
                break;

            case R.id.clear_search:
                // Stores an empty list and hides the panel; historyAdapter is refreshed so it
                // redraws.
                ArrayList<String> keywordList = SearchHistoryStore.getSearchHistory(this);
                keywordList.clear();
                SearchHistoryStore.saveSearchHistory(this, keywordList);
                historyAdapter.notifyDataSetChanged();
                historyLayout.setVisibility(View.GONE);
                break;

            case R.id.search_btn:
                // With text, it hides history, drops old results, restarts at page 1 and hides the
                // keyboard. Without text, the button acts as cancel and finishes the activity, and
                // control then reaches default, which only breaks.
                if (hasSearchText) {
                    historyLayout.setVisibility(View.GONE);
                    if (!ListUtils.isEmpty(merchandises)) {
                        merchandises.clear();
                    }
                    page = 1;
                    searchMerchandise(page);
                    InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow()
                                .getDecorView().getWindowToken(), 0);
                    }
                    break;
                } else {
                    finish();
                }

            default:
                break;
        }

    }

	/**
	 * 加加载指定商品的佣金
	 */
	private void loadMerchandiseCommission(int position) {
		if (!NetworkUtils.isConnected(this)) {
			showToast(getString(R.string.request_check_net));
			return;
		}

		showLoading();

		Merchandise item = merchandises.get(position);
		String shopItemId = item.getShopMerchandiseId();
		// The row index is passed on to SearchMerchandiseCommissionCallback along with the item
		// id.
		HttpClient.get().addParam("shopMerchandiseId", shopItemId).url("https://api.shop.example/agent/manager/merchandise-commission").build().execute(new SearchMerchandiseCommissionCallback(this, position));
	}

	@Override
	public void onItemAction(int position) {
		loadMerchandiseCommission(position);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Both the keyboard's search action and the Enter key are handled. For key events, only
		// ACTION_DOWN clicks the button, so one press searches once, and the event is still
		// consumed on key-up.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
				searchButton.performClick();
			}
			return true;
		}
		return false;
	}

    class SearchTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // When isIllegalInput is true, the label and hasSearchText keep their previous values.
            // The length check uses the trimmed keyword, so spaces alone do not count as text.
            String keyword = searchEdit.getText().toString().trim();
            if (!StringUtils.isIllegalInput(SearchCommissionActivity.this, keyword)) {
                if (keyword.length() > 0) {
                    // This label matches onClick: with text the button searches, and without text
                    // it closes the activity.
                    searchButton.setText("搜索");
                    hasSearchText = true;
                } else {
                    searchButton.setText("取消");
                    hasSearchText = false;
                }
            }
        }
    }

}
