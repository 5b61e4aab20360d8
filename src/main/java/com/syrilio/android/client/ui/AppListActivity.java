/*
 * Shows a paged list of apps loaded over HTTP and opens the one the user taps. onCreate wires the
 * views and the adapter once. Each onResume empties the shared appItems list and asks for page 1.
 * loadList either shows a network error or enqueues a request whose response goes to
 * AppListCallback, bound to this activity. A tapped item starts a native app through AppLauncher,
 * or opens its URL in WebViewActivity.
 */
package com.syrilio.android.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.AppListAdapter;
import com.syrilio.android.client.model.AppInfo;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.utils.AppLauncher;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

public class AppListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener {

	/**
	 * Set back to 1 in loadList whenever a load starts with an empty list.
	 */
	private int resetPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_application_list);
		// initViews must run before initData, because initData sets listeners on the views that
		// initViews looks up.
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.titlebar_tonglif_title);
		backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
		listView = (LoadMoreListView) findViewById(R.id.active_list);
		errorErrorView = findViewById(R.id.error_error);
		errorMessageView = findViewById(R.id.error_message);
		errorNetworkView = findViewById(R.id.error_network);
		((TextView) findViewById(R.id.common_no_message_tip)).setText("暂无应用");
	}

	private TextView titleView;

	private ImageView backButton;

	@Override
	protected void initData() {
		titleView.setText("掌灯应用");
		backButton.setOnClickListener(this);
		errorNetworkView.setOnClickListener(this);
		errorErrorView.setOnClickListener(this);
		errorMessageView.setOnClickListener(this);

		// The adapter holds this same list, so clearing or filling appItems changes what the list
		// shows.
		appItems = new ArrayList<AppInfo>();
		adapter = new AppListAdapter(this, appItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setLoadMoreListen(this);
	}

	ArrayList<AppInfo> appItems;
	AppListAdapter adapter;

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the foreground reloads from page 1. Clearing first leaves the list
		// empty, so loadList shows the loading state instead of stale rows.
		appItems.clear();
		listView.setAdapter(adapter);
		page = 1;
		loadList(page);
	}

	/**
	 * This field is shadowed by loadList's parameter. The retry clicks in onClick pass this field,
	 * so they retry the current page.
	 */
	int page = 1;

	private void loadList(int page) {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			// A failure on the first page has nothing to show, so it gets the full error view. A
			// later page only toasts and leaves the loaded rows visible.
			if (page == 1) {
				setNetworkErrorVisible(true);
			} else {
				showToast(getString(R.string.request_check_net));
			}
			// Ends the load-more state even though no request was sent, so the footer does not
			// stay in loading.
			listView.onLoadMoreComplete();
		} else {
			// Only an empty list hides the content behind the loading view; paging on top of
			// existing rows does not.
			if (appItems.size() == 0) {
				resetPage = 1;
				setContentVisible(false);
				showLoading();
			}
			// Asks for 10 items per page; page 1 gives the first 10 apps.
			HttpClient.get()
					.param("page", String.valueOf(page))
					.param("perPage", String.valueOf(10))
					.url("http://api.shop-service.example/system/relation-app")
					.build()
					.enqueue(new AppListCallback(AppListActivity.this));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.error_error:
				setErrorVisible(false);
				loadList(page);
				break;
			case R.id.error_network:
				// Checks connectivity again before dropping the error view, so a retry while still
				// offline only shows a toast.
				if (!NetworkUtils.isNetworkAvailable(this)) {
					showToast(getString(R.string.request_check_net));
				} else {
					setNetworkErrorVisible(false);
					loadList(page);
				}
				break;
			case R.id.titlebar_tonglif_back:
				finish();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Guards positions past the data, such as a footer row of the list.
		if (position < appItems.size()) {
			AppInfo app = appItems.get(position);
			if (app.isNativeApp()) {
				AppLauncher.launch(this, app.getPackageName(), app.getUrl());
			} else {
				Intent intent = new Intent(this, WebViewActivity.class);
				// A web app with an empty URL does nothing on tap.
				if (!StringUtils.isEmpty(app.getUrl())) {
					intent.putExtra("url", app.getUrl());
					intent.putExtra("h5_app", true);
					intent.putExtra("data", app);
					startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onLoadMore() {
		// Only ends the load-more state; no further page is requested from here.
		listView.onLoadMoreComplete();
	}

	Handler handler = new AppListHandler(this);
}
