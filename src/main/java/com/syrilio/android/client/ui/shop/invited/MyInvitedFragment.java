/*
 * Shows a paged list of invited shops from the chain/shops endpoint, swapping in an empty,
 * data-error or network-error view in place of the list when needed. onCreateView binds the views
 * and setupViews starts the first load. loadPage requests currentPage, appends the parsed entries
 * to the shared shops list that the adapter displays, and reports to handler with message 1003 on
 * success or 1004 on failure. onLoadMore moves currentPage forward, and a failed later page moves
 * it back; setSortType and the error-view taps clear the list and restart from page one. Tapping
 * an entry opens LevelInvitedActivity, and the adapter's contact callback sends an activation
 * reminder for a checked entry.
 */
package com.syrilio.android.client.ui.shop.invited;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.InvitedAdapter;
import com.syrilio.android.client.model.InvitedFriend;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.NavListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyInvitedFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		InvitedAdapter.ContactListener, NavListView.LoadMoreListener {

	private NavListView listView;
	private InvitedAdapter adapter;
    /**
     * Must be assigned before onCreateView runs, because its reference is copied into the list
     * view only once, at creation.
     */
    public ScrollView scrollView;
	private View dataNullView, netErrorView, dataErrorView;
	
	/**
	 * Page counters are 1-based. totalPages comes from the response's pages field and is the limit
	 * onLoadMore checks against.
	 */
	private int totalPages = 1;
	private int currentPage = 1;
	private String sortType = "";
	
	/**
	 * Set only by onLoadMore once paging passes the last page, and cleared by setSortType.
	 */
	private boolean endReached;
	private ArrayList<InvitedFriend> shops = new ArrayList<InvitedFriend>();
	private View rootView;
	/**
	 * Copied into the list view at creation: listTopOffset becomes savedCount and listBottomOffset
	 * becomes savedFirstPosition.
	 */
	public int listTopOffset;
	public int listBottomOffset;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated with a null parent, so the layout root's params are not resolved against
		// container.
		rootView = inflater.inflate(R.layout.fragment_good_agent, null);
		listView = (NavListView) rootView.findViewById(R.id.list);
		listView.parentScrollView = scrollView;
		listView.savedCount = this.listTopOffset;
		listView.savedFirstPosition = this.listBottomOffset;
		
		dataErrorView = rootView.findViewById(R.id.data_error);
		dataNullView = rootView.findViewById(R.id.data_null);
		netErrorView = rootView.findViewById(R.id.net_error);
		
		setupViews();
		
		LogUtils.logBooleanError(tag, "onCreateView", true);
		return rootView;
	}
	
	private void setupViews(){
		((TextView)rootView.findViewById(R.id.common_no_message_tip)).setText(getString(R.string.please_no_partner));
		dataErrorView.setOnClickListener(this);
		netErrorView.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		
		// Replaces the list built at field initialisation, so this fragment and the adapter share
		// this one instance. Later code uses clear and addAll on it in place, so the adapter sees
		// the changes after notifyDataSetChanged.
		shops = new ArrayList<InvitedFriend>();
		adapter = new InvitedAdapter(getBaseActivity(), shops);
		adapter.setListener(this);
		
		listView.setAdapter(adapter);
		listView.setMoreLoadListener(this);
		// Each onCreateView starts a load of whatever currentPage holds.
		loadPage(currentPage, sortType);
	}
	
	/**
	 * pageNumber only picks first-page or later-page handling, while the query always sends the
	 * currentPage field. For example, onLoadMore raises currentPage to 3 and calls loadPage(3,
	 * ...), which sends page=3.
	 */
	private void loadPage(int pageNumber, String sort) {
		
		if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
			// When offline, page one shows the network error view. A later page instead undoes the
			// increment from onLoadMore, so the next attempt asks for the same page again.
			if (pageNumber == 1) {
				showNetErrorState(true);
			} else {
				currentPage--;
				getBaseActivity().showToast(getString(R.string.request_check_net));
			}
			listView.setLoading(false);
			return;
		}
		
		// With an empty list the counters are reset even for a later pageNumber. For example, if
		// shops is empty and currentPage is 3, currentPage becomes 1 and page=1 is requested.
		if ((shops.size() == 0) || (pageNumber == 1)) {
			currentPage = 1;
			totalPages = 1;
			showEmptyState(false);
			getBaseActivity().showProgress();
		}
		// Load-more is re-enabled before every request; handler message 1003 turns it off again at
		// the last page.
		listView.setMore(true);
		if (pageNumber == 1) {
			listView.reset();
		}
		
		GetBuilder builder = OkHttpClientManager.getBuilder();
		builder.url("https://api.shop.example/chain/shops");
		builder.addParam("page", String.valueOf(currentPage));
		builder.addParam("size", String.valueOf(10));
		if(!StringUtils.isEmpty(sort)) builder.addParam("sort", sort);
		
		builder.build().enqueue(new StringCallback() {
			
			@Override
			public void onError(Call request, Exception e) {
				e.printStackTrace();
				listView.setLoading(false);
				getBaseActivity().dismissProgress();
				LogUtils.logError(tag, "onError", e.toString());
				// Message 1004 makes handler show the error view on page one, or roll currentPage
				// back on a later page.
				handler.sendEmptyMessage(1004);
			}
			
			@Override
			public void onSuccess(String response) {
				JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
				LogUtils.logError(tag, "onSuccess", json.toString());
				try {
					// statusCode is read as a string and parsed. A missing or non-numeric value
					// throws, goes to the catch and reports 1004.
					int retCode = Integer.valueOf(json.getString("statusCode"));
					if (retCode == 0) {
						JSONObject data = json.getJSONObject("data");
						totalPages = data.getInt("pages");
						ArrayList<InvitedFriend> pageShops = JsonParser2.parseSubShops(data.getJSONArray("source"));
						// Results are only appended. A fresh page one depends on callers clearing
						// shops first, as setSortType and onClick do.
						shops.addAll(pageShops);
						
						handler.sendEmptyMessage(1003);
					} else if (retCode == 1) {
						Intent intent = new Intent(getBaseActivity(),LoginActivity.class);
						getBaseActivity().startActivity(intent);
						getBaseActivity().showToast(getString(R.string.request_overdue));
					} else {
						getBaseActivity().showToast(json.getString("msg"));
						handler.sendEmptyMessage(1004);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1004);
				}
				// Runs after every branch, including the catch, so the progress indicator and the
				// loading flag are always cleared on a response.
				getBaseActivity().dismissProgress();
				listView.setLoading(false);
			}
		});
	}
	
	/**
	 * Built with the no-argument constructor, so messages are handled on the looper of the thread
	 * that constructed this fragment.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 1003:
				adapter.notifyDataSetChanged();
				// An empty list after a successful load shows the empty view. Otherwise load-more
				// stops when the page just loaded is the last one, for example currentPage 3 with
				// totalPages 3.
				if (shops != null && shops.size() == 0) {
					showEmptyState(true);
				} else {
					showEmptyState(false);
					if (currentPage == totalPages) {
						listView.setMore(false);
					}
				}
				break;
			case 1004:
				if (currentPage == 1) {
					showErrorState(true);
				} else {
					currentPage--;
				}
				break;
			}
		};
	};
	
	/**
	 * In each of the three show methods, true makes that method's view the only one visible. False
	 * hides all three state views and shows the list, so the three false branches have the same
	 * effect.
	 */
	protected void showEmptyState(boolean show) {
		if(show) {
			dataNullView.setVisibility(View.VISIBLE);
			dataErrorView.setVisibility(View.GONE);
			netErrorView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}else {
			listView.setVisibility(View.VISIBLE);
			dataErrorView.setVisibility(View.GONE);
			dataNullView.setVisibility(View.GONE);
			netErrorView.setVisibility(View.GONE);
		}
	}
	
	protected void showErrorState(boolean show) {
		if(show) {
			dataErrorView.setVisibility(View.VISIBLE);
			dataNullView.setVisibility(View.GONE);
			netErrorView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}else {
			listView.setVisibility(View.VISIBLE);
			dataErrorView.setVisibility(View.GONE);
			dataNullView.setVisibility(View.GONE);
			netErrorView.setVisibility(View.GONE);
		}
	}
	
	protected void showNetErrorState(boolean show) {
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
	 * Uses adapter, so onCreateView must already have run. Paging restarts at page one under the
	 * new sort.
	 */
	public void setSortType(String sort) {
		sortType = sort;
		endReached = false;
		currentPage = 1;
		shops.clear();
		adapter.notifyDataSetChanged();
		loadPage(currentPage, sortType);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.net_error:
			// A tap on the network error view retries only if the network is now available; a tap
			// on the data error view always retries.
			if(NetworkUtils.isNetworkAvailable(getBaseActivity())) {
				shops.clear();
				adapter.notifyDataSetChanged();
				currentPage = 1;
				loadPage(currentPage, sortType);
			}
			break;
			
		case R.id.data_error:
			shops.clear();
			adapter.notifyDataSetChanged();
			currentPage = 1;
			loadPage(currentPage, sortType);
			break;
			
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions with no matching entry in shops are ignored.
		if (position < shops.size()) {
			Intent intent = new Intent(getBaseActivity(),LevelInvitedActivity.class);
			intent.putExtra("bundle", shops.get(position));
			startActivity(intent);
		}
	}

	@Override
	public void onLoadMore() {
		// The increment happens before the check, so after the last page currentPage stays one
		// past it. For example, with totalPages 2 it becomes 3 and load-more is switched off.
		currentPage++;
		if (currentPage <= totalPages) {
			loadPage(currentPage,sortType);
		} else {
			listView.setMore(false);
			if (!endReached) {
				endReached = true;
				listView.setMore(false);
			}
		}
	}

	@Override
	public void onContactAction(final int position) {
		// Only a checked entry sends a reminder. position must be a valid index into shops.
		final InvitedFriend shop = shops.get(position);
		if(shop.isChecked()){
			getBaseActivity().showProgress();
			GetBuilder builder = OkHttpClientManager.getBuilder();
			builder.url("https://api.shop.example/chain/remind-activation");
			builder.addParam("shopId", shop.getShopId());
			builder.build().enqueue(new StringCallback() {
				
				@Override
				public void onError(Call request, Exception e) {
					getBaseActivity().dismissProgress();
					e.printStackTrace();
					getBaseActivity().showToastById(R.string.fail_remind_partner);
					LogUtils.logError(tag, "onError", e.toString());
				}
				
				@Override
				public void onSuccess(String response) {
					getBaseActivity().dismissProgress();
					JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
					LogUtils.logBooleanError(tag, json.toString(), true);
					
					// A missing statusCode defaults to -1, which goes to the last branch and shows
					// msg, or an empty string if msg is absent.
					int retCode = Integer.valueOf(JsonUtils.getString(json, "statusCode", "-1"));
					if(retCode == 0){
						// Unchecking the entry before the redraw means its action does nothing
						// until the entry is checked again.
						shop.setChecked(false);
						
						getBaseActivity().showToast(getString(R.string.success_send_message_remind));
						adapter.notifyDataSetChanged();
					}else if(retCode == 1){
						Intent intent = new Intent(getBaseActivity(),LoginActivity.class);
						getBaseActivity().startActivity(intent);
						getBaseActivity().showToast(getString(R.string.request_overdue));
					}else{
						getBaseActivity().showToast(JsonUtils.getString(json, "msg", ""));
					}
				}
			});
		}
	}
}
