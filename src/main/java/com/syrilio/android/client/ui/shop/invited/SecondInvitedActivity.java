/*
 * Shows the second-level partners of one shop, received as an InvitedFriend under the "bundle"
 * extra, in a load-more list with two sort tabs. initViews binds the views and calls initData,
 * which reads the shop id, wires the listeners and starts the first load. loadShops requests one
 * page. Request code 101 replaces shops and leaves the choice between list and empty state to
 * handler, while 102 appends the next page directly. The time and activity tabs each flip their
 * own checkbox to pick between two sort values and reload from page one, and onLoadMore moves
 * through pages up to totalPages.
 */
package com.syrilio.android.client.ui.shop.invited;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.InvitedAdapter2;
import com.syrilio.android.client.model.InvitedFriend;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;
import com.syrilio.android.client.view.LoadMoreListView.OnLoadMoreListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecondInvitedActivity extends BaseActivity implements View.OnClickListener,OnLoadMoreListener {

	private ImageView backButton;
	private TextView titleText;
	private LinearLayout timeLayout;
	private TextView timeText;
	private CheckBox timeCheckBox;
	private LinearLayout activeLayout;
	private TextView activeText;
	private CheckBox activeCheckBox;
	private View timeLine, activeLine;
	private TextView emptyTipText;

	private String shopId;
	private String sortType;
	/**
	 * currentPage is 1-based and reset to 1 by every 101 request. totalPages is refreshed only by
	 * 101 responses.
	 */
	private int currentPage = 1;
	private int totalPages = 1;
	private InvitedAdapter2 adapter;

	private ArrayList<InvitedFriend> shops = new ArrayList<InvitedFriend>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invited_second);
		initViews();
	}

	@Override
	protected void initViews() {
		backButton = (ImageView) findViewById(R.id.title_back);
		titleText = (TextView) findViewById(R.id.title_name);

		timeLayout = (LinearLayout) findViewById(R.id.invited_time);
		timeText = (TextView) findViewById(R.id.invited_time_text);
		timeCheckBox = (CheckBox) findViewById(R.id.invited_time_image);

		activeLayout = (LinearLayout) findViewById(R.id.invited_active);
		activeText = (TextView) findViewById(R.id.invited_active_text);
		activeCheckBox = (CheckBox) findViewById(R.id.invited_active_image);

		timeLine = findViewById(R.id.invited_time_line);
		activeLine = findViewById(R.id.invited_active_line);

		// All three views get this activity as click listener in initData, but onClick reacts only
		// to the net_error and data_error ids.
		loadingView = findViewById(R.id.data_null);
		emptyView = findViewById(R.id.net_error);
		errorView = findViewById(R.id.data_error);
		emptyTipText = (TextView)findViewById(R.id.common_no_message_tip);

		loadMoreListView = (LoadMoreListView) findViewById(R.id.invited_list);

		initData();
	}

	@Override
	protected void initData() {
		titleText.setText(getString(R.string.please_his_small_partner));
		emptyTipText.setText(getString(R.string.please_do_not_invitation_partner));
		sortType = "";
		
		Intent intent = getIntent();
		if(intent != null){
			InvitedFriend bean = (InvitedFriend) intent.getSerializableExtra("bundle");
			shopId = bean.getShopId();
			// Replaces the title set above with the shop's name followed by a fixed suffix.
			titleText.setText(bean.getName()+"的"+"伙伴");
		}

		backButton.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		// The time tab starts out selected, matching the empty default sortType.
		timeText.setSelected(true);
		activeLayout.setOnClickListener(this);
		loadingView.setOnClickListener(this);
		emptyView.setOnClickListener(this);
		errorView.setOnClickListener(this);

		loadMoreListView.setLoadMoreListen(this);// 设置加载更多监听
		adapter = new InvitedAdapter2(this, shops);
		loadMoreListView.setAdapter(adapter);
		
		// When offline at start, no request is made and setLoadingState(true) is called instead.
		if(NetworkUtils.isNetworkAvailable(this)){
			loadShops(sortType,shopId, 101);
		}else{
			setLoadingState(true);
		}
		
	}

	/**
	 * requestCode 101 reloads page one and replaces the list; 102 appends the page in currentPage.
	 * The progress indicator is shown only on the reset path, and a 102 request from onLoadMore
	 * always has currentPage of 2 or more, so it never shows progress.
	 */
	private void loadShops(String sortType, String shopId, final int requestCode) {

		if ((requestCode == 101) 
				|| (currentPage == 1)) {
			currentPage = 1;
			setListState(false);
			showProgress();
		} 
		LogUtils.logError(tag,"SortType", sortType);
		GetBuilder builder = OkHttpClientManager.getBuilder();
		builder.url("https://api.shop.example/chain/level-two/shops");
		builder.addParam("shopId", shopId);
		builder.addParam("page", String.valueOf(currentPage));
		builder.addParam("size", String.valueOf(10));
		if(!StringUtils.isEmpty(sortType)) builder.addParam("sort", sortType);
		
		builder.build().enqueue(new StringCallback() {
			
			@Override
			public void onError(Call request, Exception e) {
				dismissProgress();
				e.printStackTrace();
				showToastById(R.string.fail_server);
				LogUtils.logError(tag, "onError", e.toString());
				setErrorState(true);
			}
			
			@Override
			public void onSuccess(String response) {
				JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
				LogUtils.logBooleanError(tag, json.toString(), true);
				try {
					int retcode = Integer.valueOf(json.getString("statusCode"));
					if (retcode == 0) {
						switch (requestCode) {
						case 101:
							JSONObject data = json.getJSONObject("data");
							JSONArray array1 = data.getJSONArray("source");
							totalPages = data.getInt("totalPages");
							
							// Clearing before adding makes a reload replace the list rather than
							// extend it.
							shops.clear();
							shops.addAll(JsonParser2.parseSubShops(array1));
							// Page-one results go through handler so it can choose between list
							// and empty state; appended pages only refresh the adapter.
							handler.sendEmptyMessage(101);
							break;
						case 102:
							JSONObject data2 = json.getJSONObject("data");
							JSONArray array2 = data2.getJSONArray("source");
							
							shops.addAll(JsonParser2.parseSubShops(array2));
							
							adapter.notifyDataSetChanged();
							break;
						}
					} else if (retcode == 1) {
						dismissProgress();
						openActivity(LoginActivity.class);
					} else {
						dismissProgress();
						showToast(json.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					dismissProgress();
					setErrorState(true);
					showToastById(R.string.fail_state_code);
				}
			}
			
		});
	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				dismissProgress();
				if (shops.size() > 0) {
					setListState(false);
					adapter.notifyDataSetChanged();
				} else {
					setListState(true);
				}
				break;
			}
		}

	};

	/**
	 * state is the checkbox value before the tap. Unchecked flips to checked and sorts with an
	 * empty value; checked flips to unchecked and sorts with "asc". Because toggleActiveSort
	 * unchecks this box, switching to the time tab always starts with the empty value.
	 */
	private void toggleTimeSort() {
		boolean state = timeCheckBox.isChecked();
		timeText.setSelected(true);
		timeCheckBox.setChecked(!state);
		timeCheckBox.setVisibility(View.VISIBLE);
		timeLine.setVisibility(View.VISIBLE);
		activeText.setSelected(false);
		activeCheckBox.setChecked(false);
		activeCheckBox.setVisibility(View.INVISIBLE);
		activeLine.setVisibility(View.INVISIBLE);
		
		sortType = !state ? "" : "asc";
		
		loadShops(sortType,shopId,101);
	}
	
	/**
	 * state false gives "active" and state true gives "activeAsc". Because toggleTimeSort unchecks
	 * this box, switching to this tab always starts with "active".
	 */
	private void toggleActiveSort() {
		boolean state = activeCheckBox.isChecked();
		timeText.setSelected(false);
		timeCheckBox.setChecked(false);
		timeCheckBox.setVisibility(View.INVISIBLE);
		timeLine.setVisibility(View.INVISIBLE);
		activeText.setSelected(true);
		activeCheckBox.setChecked(!state);
		activeCheckBox.setVisibility(View.VISIBLE);
		activeLine.setVisibility(View.VISIBLE);
		
		sortType = !state ? "active" : "activeAsc";
		loadShops(sortType,shopId,101);
	}
	
	@Override
	public void onLoadMore() {
		// The increment comes first, so once currentPage passes totalPages load-more is disabled.
		// onLoadComplete is called at once in both branches, without waiting for the response.
		currentPage++;
		if (currentPage <= totalPages) {// 如果当前加载更多次数小于最大加载次数,则可以加载更多
			loadShops(sortType,shopId,102);
		} else {// 次数到最大则取消加载更多功能
			loadMoreListView.disableLoadMore();
		}
		loadMoreListView.onLoadComplete();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.net_error:
			if(NetworkUtils.isNetworkAvailable(this)){
				loadShops(sortType,shopId,101);
			}
			break;
		case R.id.data_error:
			loadShops(sortType,shopId,101);
			break;
		case R.id.invited_time:
			toggleTimeSort();
			break;
		case R.id.invited_active:
			toggleActiveSort();
			break;
		}
	}

	
}
