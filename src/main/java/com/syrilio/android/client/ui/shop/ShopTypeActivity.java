/*
 * Lists the shop kinds from the server and saves the one the user picks. On start the list loads
 * if the network is up; otherwise the network view shows, and it retries on click, as the error
 * view does. After loading, the row whose text contains the kind name passed in as "data" is
 * highlighted. Tapping a row records its name and code. Save posts that code and, on success,
 * writes the kind into the cached shop under "shopInfo" before finishing. Without a tap, save just
 * closes.
 */
package com.syrilio.android.client.ui.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.ShopTypeAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.model.ShopType;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopTypeActivity extends BaseActivity implements  View.OnClickListener,AdapterView.OnItemClickListener{
	private ImageView titleBack;
	private TextView titleName;
	private Button saveButton;
	private ListView kindListView;
	private ShopTypeAdapter kindAdapter;
	private ArrayList<ShopType> kinds;
	/**
	 * Row to highlight; it stays 0 when no row matches, so the first row is highlighted in that
	 * case.
	 */
	private int selectedIndex;
	/**
	 * Starts as the name passed in, used to preselect a row; a tap replaces it with the tapped
	 * row's name, which saveKind stores locally.
	 */
	private String kindName = "";
	/**
	 * Set only by tapping a row, so an empty value means nothing was chosen and save closes the
	 * screen.
	 */
	private String kindId = "";
	private View networkView,errorView,emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_shop_type);
		titleBack = (ImageView) findViewById(R.id.title_back);
		titleName = (TextView) findViewById(R.id.title_name);
		kindListView = (ListView) findViewById(R.id.shopkind_listview);
		saveButton = (Button) findViewById(R.id.save_btn);
		emptyView = findViewById(R.id.common_message);
		networkView = findViewById(R.id.common_network);
		errorView = findViewById(R.id.common_error);
		initData();
	}

	@Override
	protected void initData() {
		titleBack.setOnClickListener(this);
		titleName.setText("店铺类型");
		saveButton.setOnClickListener(this);
		networkView.setOnClickListener(this);
		errorView.setOnClickListener(this);
		kinds = new ArrayList<ShopType>();
		if (getIntent() != null) {
			kindName = getIntent().getStringExtra("data");
		}
		
		//判断网络是否可用
		if(NetworkUtils.isNetworkAvailable(this)){
			networkView.setVisibility(View.GONE);
			//加载店铺类型
			loadKinds();
		}else{
			kindListView.setVisibility(View.GONE);
			networkView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Parsed kinds are appended to the kinds field, which the adapter and onItemClick both read.
	 * This runs on start and again from the error and network retry clicks.
	 */
	private void loadKinds() {
		//获取店铺类型列表
		String url = "https://api.storefront.example/reference/shop-kind";
		OkHttpClientManager.getBuilder()
		.url(url)
		.build()
		.execute(new StringCallback() {
			
			@Override
			public void onError(Call call, Exception e) {
				dismissProgress();
				e.printStackTrace();
				LogUtils.logError(tag, "onError", e.toString());
				errorView.setVisibility(View.VISIBLE);
				showToastById(R.string.fail_server);
			}
			
			@Override
			public void onResponse(String response) {
				JSONObject json=JsonUtils.parseJSONObject(response,new JSONObject());
				LogUtils.logError(tag, "shopKindList",json.toString());
				dismissProgress();
				int code = JsonUtils.getInt(json,"statusCode",-1);
				switch (code) {
				case 0:
					errorView.setVisibility(View.GONE);
					JSONArray array = JsonUtils.getJSONArray(json, "data", new JSONArray());
					// A missing or empty "data" array shows the empty view instead of the list.
					if(array!=null && array.length()>0){
						kinds.addAll(JsonParser2.parseShopKinds(array));
						emptyView.setVisibility(View.GONE);
						kindListView.setVisibility(View.VISIBLE);
						bindKinds(kinds);
					}else{
						kindListView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
					break;
				case 1:
					openActivity(LoginActivity.class);
					showToast(getString(R.string.request_overdue));
					break;
				default:
					String errorMsg = JsonUtils.getString(json, "msg","");
					showToast(errorMsg);
					errorView.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
	}

	
	private void bindKinds(ArrayList<ShopType> shopKinds) {
		// The adapter is built from the kinds field, which is the same list passed in as shopKinds at
		// the only call site.
		kindAdapter = new ShopTypeAdapter(this, kinds);
		kindListView.setAdapter(kindAdapter);
		if (!StringUtils.isEmpty(kindName)) {
			// The scan does not stop at the first match, so the last row whose text contains
			// kindName wins; if rows 2 and 5 both match, row 5 is highlighted.
			for (int i = 0; i < shopKinds.size(); i++) {
				if (shopKinds.get(i).toString().contains(kindName)) {
					selectedIndex = i;
				}
			}
			// The highlight is set only when a kind name was passed in; otherwise no row is
			// preselected.
			kindAdapter.setSelectedPosition(selectedIndex);
		}
		kindListView.setOnItemClickListener(this);
	}
	
	
	/**
	 * Posts the kind code as "content". On status 0 the cached shop is given a kind built from the
	 * current kindId and kindName, so the local copy matches the server without another fetch.
	 */
	private void saveKind(String content) {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.request_check_net));
		} else {
			showProgress();
			String url = "https://api.storefront.example/shop/manager/basic/kind";
			OkHttpClientManager.postBuilder()
			.url(url)
			.addParams("content", content)
			.build()
			.execute(new StringCallback() {
				
				@Override
				public void onError(Call call, Exception e) {
					dismissProgress();
					e.printStackTrace();
					LogUtils.logError(tag, "onError", e.toString());
					showToastById(R.string.fail_server);
				}
				
				@Override
				public void onResponse(String response) {
					dismissProgress();
					JSONObject json = JsonUtils.parseJSONObject(response,new JSONObject());
					int code = JsonUtils.getInt(json, "statusCode",-1);
					switch (code) {
					case 0:
						Shop shop = UserSession.getShopInfo(ShopTypeActivity.this);
						ShopType kind = new ShopType();
						kind.setCode(kindId);
						kind.setName(kindName);
						shop.setKind(kind);
						// Stored under "shopInfo", the key this code writes the shop to, so later
						// screens read the updated kind.
						PreferenceUtils.putObject(ShopTypeActivity.this, "shopInfo", shop);
						
						showToast(getString(R.string.success_modify));
						finish();
						break;
					case 1:
						openActivity(LoginActivity.class);
						showToast(getString(R.string.request_overdue));
						break;
					default:
						String errorMsg = JsonUtils.getString(json, "msg","");
						showToast(errorMsg);
						break;
					}
					
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_error:
			loadKinds();
			break;
		case R.id.common_network:
			if (NetworkUtils.isNetworkAvailable(this)) {
				networkView.setVisibility(View.GONE);
				loadKinds();
			} else {
				showToast(getString(R.string.request_check_net));
			}
			break;
		case R.id.title_back:
			finish();
			break;
		case R.id.save_btn:
			// 未选择类型时直接关闭界面
			if (StringUtils.isEmpty(kindId)) {
				finish();
			} else {
				saveKind(kindId);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The highlight moves right away; the selection fields below are what save reads.
		kindAdapter.setSelectedPosition(position);
		kindAdapter.notifyDataSetChanged();
		selectedIndex = position;
		// Guards the lookup against an empty list, in which case the previous name and code are
		// kept.
		if (!ListUtils.isEmpty(kinds)) {
			kindName = kinds.get(position).getName();
			kindId = kinds.get(position).getCode();
		}
	}
}
