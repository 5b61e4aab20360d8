/*
 * Shows one category's cooperating agents as a paged list that loads more on scroll, and lets the
 * user cancel cooperation with an agent or move it to another category through popups. initData
 * reads the title and category id from the launching intent, binds the adapter to the shared
 * agents list, then starts the first page request and the category request. Page responses append
 * to agents and post message 1003 or 1004 to the handler, which switches the empty view, refreshes
 * the adapter or steps the page counter back. The adapter's edit and stop callbacks open the
 * popups, whose OK buttons send the move or cancel request; a server status of 1 opens the login
 * screen instead.
 */
package com.syrilio.android.client.ui.shop.agent;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.AgentAdapter;
import com.syrilio.android.client.adapter.goods.CategoryEditAdapter;
import com.syrilio.android.client.model.Agent;
import com.syrilio.android.client.model.AgentCategory;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.DisplayUtils2;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgentListActivity extends BaseActivity implements
		View.OnClickListener ,AgentAdapter.OnEditListener ,AgentAdapter.OnStopListener ,LoadMoreListView.OnLoadMoreListener {

	private ImageView backButton;
	private LoadMoreListView agentListView;
	private View networkErrorView, messageView;
	private TextView titleName;
	/**
	 * Backing list shared with the adapter; pages are appended to this same instance and reloads
	 * clear it rather than replacing it, so the adapter keeps seeing the current rows.
	 */
	private ArrayList<Agent> agents;
	/**
	 * Stays null until loadCategories succeeds; later successes refill the same list, which the
	 * category popup's adapter reads.
	 */
	private ArrayList<AgentCategory> categories;
	private AgentAdapter adapter;
	/**
	 * Page count from the last successful response; 0 turns off the end-of-list check in
	 * loadAgents. It is reset to 1 whenever a load starts with an empty agents list.
	 */
	private int totalPages = 1;
	/**
	 * 1-based page last requested; onLoadMore raises it before the request and failures step it
	 * back, so the next scroll asks for the same page again.
	 */
	private int page = 1;
	private TextView noMessageTip;
	/**
	 * Filter sent as categoryId with every page request, taken from the intent's type extra; stays
	 * null if that extra is empty.
	 */
	private String categoryId;
	/** The category picked in the move-to-category popup; categoryId stays this list's own. */
	private String selectedCategoryId;
    /**
     * Each is set while its popup is showing; DismissListener clears both, which the OK and cancel
     * handlers' null checks rely on.
     */
    private PopupWindow stopAgentPopup ,editCategoryPopup;

	/**
	 * Created during activity construction, so it runs on the main thread, and the list and view
	 * updates posted from network callbacks happen there.
	 */
	private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
					// Sent after a page was appended: an agents list still empty after a
					// successful load shows the no-agents message in place of the list.
					case 1003 :
						if (null != agents && agents.size() == 0) {
							messageView.setVisibility(View.VISIBLE);
							agentListView.setVisibility(View.GONE);
						} else {
							messageView.setVisibility(View.GONE);
							agentListView.setVisibility(View.VISIBLE);
							adapter.notifyDataSetChanged();
						}
						break;
					// Sent when a page load fails. A first-page failure shows the error view,
					// whose click reloads page 1; a later page only steps page back, e.g. failing
					// page 3 leaves page at 2 so the next scroll asks for 3 again.
					case 1004 :
						if (page == 1) {
							setErrorState(true);
						} else {
							page--;
						}
						break;
				}
			}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_agent_list);
		backButton = (ImageView) findViewById(R.id.title_back);
		titleName = (TextView) findViewById(R.id.title_name);
		agentListView = (LoadMoreListView) findViewById(R.id.good_list);
        errorView = findViewById(R.id.error_error);
        networkErrorView = findViewById(R.id.error_network);
        messageView = findViewById(R.id.error_message);
        noMessageTip = (TextView) findViewById(R.id.common_no_message_tip);
		initData();
	}

	@Override
	protected void initData() {
		backButton.setOnClickListener(this);
		errorView.setOnClickListener(this);
		networkErrorView.setOnClickListener(this);
		noMessageTip.setText("暂无该类型的代理商");
		Intent intent = getIntent();
		if(intent !=null){
			// Both extras are optional: an empty data extra keeps the layout's title and an empty
			// type extra leaves categoryId null.
			if(!StringUtils.isEmpty(intent.getStringExtra("data"))){
				String title = intent.getStringExtra("data");
				titleName.setText(title);
			}
			if(!StringUtils.isEmpty(intent.getStringExtra("type"))){
				categoryId = intent.getStringExtra("type");
			}
		}
		agents = new ArrayList<Agent>();
		adapter = new AgentAdapter(this,agents);
		adapter.setOnEditListener(this);
		adapter.setOnStopListener(this);
		agentListView.setAdapter(adapter);
		agentListView.setLoadMoreListen(this);
		// Both requests start together and categories may arrive later than the list, so onEdit
		// shows a toast until the category list has entries.
		loadAgents(page,categoryId);//加载代理商列表
        loadCategories();//加载代理商类别
	}

    /**
     * Fetches the categories the manager created, for the move-to-category popup. statusCode 0
     * replaces the contents of categories with the parsed data array; 1 opens login; any other
     * code shows the server's msg. Network errors and the offline check only show a toast and
     * leave categories as it was.
     */
    private void loadCategories(){
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            //请求已创建的代理商类别
            showProgress();
            OkHttpClientManager
                    .getBuilder()
                    .url("https://api.shop.example/agent/manager/agent-category")
                    .build()
                    .enqueue(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            dismissProgress();
                            e.printStackTrace();
                            showToastById(R.string.fail_get_category);
                            LogUtils.logError(tag, "onError", e.toString());
                        }

                        @Override
                        public void onSuccess(String response) {
                            dismissProgress();
                            LogUtils.logError(tag, "onSuccess", response);
                            JSONObject resJo = JsonUtils.parseJSONObject(response,
                                    new JSONObject());
                            switch (JsonUtils.getInt(resJo, "statusCode", -1)) {
                                case 0:
                                    // 成功
                                    ArrayList<AgentCategory> categoryArrayList = JsonParser2.parseAgentShopCategories(JsonUtils
                                            .getJSONArray(resJo, "data",
                                                    new JSONArray()));
                                    if(!ListUtils.isEmpty(categories)){
                                        categories.clear();
                                    }else{
                                        categories = new ArrayList<>();
                                    }
                                    categories.addAll(categoryArrayList);
                                    break;
                                case 1:
                                    // 失败
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                    break;
                                default:
                                    String msg = JsonUtils.getString(resJo, "msg",
                                            "");
                                    showToast(msg);
                                    break;
                            }
                        }
                    });
        }
    }
	/**
	 * Requests one page of cooperating agents in the typeid category and appends it to agents.
	 * With totalPages 3, page 4 stops at setNoMoreData with no request; totalPages 0 lets any page
	 * through. Offline, page 1 shows the loading state, while a later page shows a toast and steps
	 * the page field back. The parameter shadows the page field, so the field is written only by
	 * that rollback.
	 */
	private void loadAgents(int page, String typeid){
		// 已合作代理商
		if (page > totalPages && totalPages != 0) {
			agentListView.setNoMoreData();
			return;
		} else if (!NetworkUtils.isNetworkAvailable(this)) {
			if (page == 1) {
				setLoadingState(true);
			} else {
				showToast(getString(R.string.request_check_net));
				this.page = page - 1;
			}
			agentListView.onLoadComplete();
			return;
		}
		// An empty list marks a first or fresh load: the page limit goes back to 1 until the
		// response sets the real one, and the list is hidden behind the progress dialog.
		if (null == agents || agents.size() == 0) {
			totalPages = 1;
			setListState(false);
			showProgress();
		}
		OkHttpClientManager
				.getBuilder()
				.addParam("categoryId", typeid)
				.addParam("page", String.valueOf(page))
				.url("https://api.shop.example/agent/manager/cooperateing-agent")
				.build()
				.enqueue(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						dismissProgress();
						e.printStackTrace();
						// onLoadComplete runs on both paths so the footer leaves its loading state
						// whatever the outcome.
						agentListView.onLoadComplete();
						LogUtils.logError(tag, "onError", e.toString());
						handler.sendEmptyMessage(1004);
					}

					@Override
					public void onSuccess(String response) {
						dismissProgress();
						agentListView.onLoadComplete();
						LogUtils.logError(tag, "agentList", response);
						JSONObject resJo = JsonUtils.parseJSONObject(response,
								new JSONObject());
						switch (JsonUtils.getInt(resJo, "statusCode", -1)) {
							case 0:
								JSONObject dataJo = JsonUtils.getJSONObject(resJo,
										"data", new JSONObject());
								// A missing pages key yields 0, which disables the end-of-list
								// check for later loads.
								totalPages = JsonUtils.getInt(dataJo, "pages",
										0);
								ArrayList<Agent> cooperateAgents = JsonParser2
										.parseShops2(JsonUtils
												.getJSONArray(dataJo,
														"source",
														new JSONArray()));
								// Appended rather than replaced, so earlier pages stay; reload
								// paths clear agents before asking for page 1.
								for (Agent agent : cooperateAgents) {
									AgentListActivity.this.agents.add(agent);
								}
								handler.sendEmptyMessage(1003);
								break;
							// Status 1 opens login without sending 1004, so neither the page
							// rollback nor the error view happens.
							case 1:
								openActivity(LoginActivity.class);
								showToast(getString(R.string.request_overdue));
								break;
							default:
								String msg = JsonUtils.getString(resJo, "msg",
										"");
								showToast(msg);
								handler.sendEmptyMessage(1004);
								break;
						}
					}
				});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				finish();
				break;
			// Offline, the retry stops at a toast so the current rows aren't cleared for a request
			// that can't start.
			case R.id.error_network:
				if (!NetworkUtils.isNetworkAvailable(this)) {
					showToast(getString(R.string.request_check_net));
					return;
				}
				agents.clear();
				loadAgents(1,categoryId);
				break;
			// Clearing first makes loadAgents take its fresh-load branch and keeps page 1 from
			// being appended after stale rows.
			case R.id.error_error:
				agents.clear();
				loadAgents(1,categoryId);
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

    /**
     * Asks the server to end cooperation with the agent at position. The Agent object is captured
     * before the request and removed by identity on success, so rows shifting in the meantime
     * can't make it remove a different agent. No progress dialog is shown and failures only toast.
     */
    private void cancelCooperation(final int position){
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            final Agent agent = agents.get(position);
            String shopId = agent.getShopId();
            // 取消合作
            OkHttpClientManager
                    .postBuilder()
                    .addParam("agentShopId", shopId)
                    .url("https://api.shop.example/agent/manager/cooperate-cancel")
                    .build()
                    .enqueue(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            e.printStackTrace();
                            LogUtils.logError(tag, "onError", e.toString());
                            showToast(getString(R.string.request_fail));
                        }

                        @Override
                        public void onSuccess(String response) {
                            LogUtils
                                    .logError(tag, "onSuccess", response);
                            JSONObject resJo = JsonUtils
                                    .parseJSONObject(response,
                                            new JSONObject());
                            switch (JsonUtils.getInt(resJo, "statusCode", -1)) {
                                case 0:
                                    // 成功
                                    agents.remove(agent);
                                    adapter.notifyDataSetChanged();
                                    showToast(getString(R.string.success_option));
                                    break;
                                case 1:
                                    // 失败
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                    break;
                                default:
                                    String msg = JsonUtils.getString(resJo, "msg",
                                            "");
                                    showToast(msg);
                                    break;
                            }
                        }
                    });
        }

    }
    private void showStopDialog(final int position) {
        View layout = LayoutInflater.from(this).inflate(
                R.layout.layout_stop_agent, null);
        // Focusable popup 80 narrower than the screen width DisplayUtils2 reports, with its height
        // fitted to the content.
        this.stopAgentPopup = new PopupWindow(layout, DisplayUtils2.getScreenWidth(this)
                - 80,
                LayoutParams.WRAP_CONTENT, true);

        this.stopAgentPopup.setBackgroundDrawable(new ColorDrawable(0)); // 设置透明
        // Dims the activity window while the popup shows; DismissListener puts alpha back to 1.0
        // however the popup closes.
        ViewUtils.setWindowAlpha(this, 0.8f);
        Button okButton = (Button) layout.findViewById(R.id.dialog_ok);
        Button cancelButton = (Button) layout
                .findViewById(R.id.dialog_cancel);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then sends the request for the adapter row that asked to stop,
                // captured when the popup was built.
                if (AgentListActivity.this.stopAgentPopup != null
                        && AgentListActivity.this.stopAgentPopup.isShowing()) {
                    AgentListActivity.this.stopAgentPopup.dismiss();
                }
                cancelCooperation(position);

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AgentListActivity.this.stopAgentPopup != null
                        && AgentListActivity.this.stopAgentPopup.isShowing()) {
                    AgentListActivity.this.stopAgentPopup.dismiss();
                }
            }
        });
        this.stopAgentPopup.setOnDismissListener(new DismissListener());
        this.stopAgentPopup.showAtLocation(agentListView, Gravity.CENTER, 0, 0);
    }

    /**
     * Lets the user pick one entry of categories for the agent at position and sends it on OK.
     * categories must be non-empty because row 0 is read straight away; onEdit checks this before
     * calling.
     */
    private void showEditCategoryDialog(final int position) {
        View layout = LayoutInflater.from(this).inflate(
                R.layout.layout_edit_category_pop, null);
        this.editCategoryPopup = new PopupWindow(layout, DisplayUtils2.getScreenWidth(this)
                - 80,
                LayoutParams.WRAP_CONTENT, true);

        this.editCategoryPopup.setBackgroundDrawable(new ColorDrawable(0)); // 设置透明
        ViewUtils.setWindowAlpha(this, 0.8f);
        final ListView categoryList = (ListView) layout.findViewById(R.id.listview);
        Button okButton = (Button) layout.findViewById(R.id.dialog_ok);
        Button cancelButton = (Button) layout
                .findViewById(R.id.dialog_cancel);
        final CategoryEditAdapter categoryAdapter = new CategoryEditAdapter(
                this, categories);
        categoryList.setAdapter(categoryAdapter);
        // Row 0 is highlighted and picked, so OK without a row click sends row 0's category.
        categoryAdapter.setSelectedPosition(0);
        selectedCategoryId = categories.get(0).getAgentShopCategoryId();
        // The click's position is the category row and shadows the agent position that OK uses;
        // selectedCategoryId follows the latest click.
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                categoryAdapter.setSelectedPosition(position);
                categoryAdapter.notifyDataSetChanged();
                selectedCategoryId = categories.get(position).getAgentShopCategoryId();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AgentListActivity.this.editCategoryPopup != null
                        && AgentListActivity.this.editCategoryPopup.isShowing()) {
                    AgentListActivity.this.editCategoryPopup.dismiss();
                }
                addToCategory(position, selectedCategoryId);

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AgentListActivity.this.editCategoryPopup != null
                        && AgentListActivity.this.editCategoryPopup.isShowing()) {
                    AgentListActivity.this.editCategoryPopup.dismiss();
                }
            }
        });
        this.editCategoryPopup.setOnDismissListener(new DismissListener());
        this.editCategoryPopup.showAtLocation(agentListView, Gravity.CENTER, 0, 0);
    }

    /**
     * categoryId here is the chosen target and shadows the field holding this list's filter; the
     * agent's shop id is read from agents when the request is built. On success only a toast
     * shows: agents and the adapter are not changed here, so the moved agent stays listed until
     * the list is loaded again.
     */
    private void addToCategory(int position, String categoryId) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            // 添加代理商到特定分组
            showProgress();
            OkHttpClientManager
                    .postBuilder()
                    .addParam("agentShopId", agents.get(position).getShopId())
                    .addParam("agentCategoryId", categoryId)
                    .url("https://api.shop.example/agent/manager/add-agent-to-category")
                    .build()
                    .enqueue(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            dismissProgress();
                            e.printStackTrace();
                            LogUtils.logError(tag, "onError", e.toString());
                            showToast(getString(R.string.request_fail));
                        }

                        @Override
                        public void onSuccess(String response) {
                            dismissProgress();
                            LogUtils.logError(tag, "onSuccess", response);
                            JSONObject resJo = JsonUtils
                                    .parseJSONObject(response,
                                            new JSONObject());
                            switch (JsonUtils.getInt(resJo, "statusCode", -1)) {
                                case 0:
                                    // 成功
                                    showToast(getString(R.string.success_option));
                                    break;
                                case 1:
                                    // 失败
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                    break;
                                default:
                                    String msg = JsonUtils.getString(resJo, "msg",
                                            "");
                                    showToast(msg);
                                    break;
                            }
                        }
                    });
        }
    }
    @Override
    public void onStop2(int position) {
        showStopDialog(position);
    }
    @Override
    public void onEdit(int position) {
        // The popup needs at least one category, so a toast shows instead while the category
        // request hasn't filled the list.
        if(!ListUtils.isEmpty(categories)){
            showEditCategoryDialog(position);
        }else{
            showToastById(R.string.fail_get_category_info);
        }
    }

    @Override
    public void onLoadMore() {
        // Raised before loading; a failed load steps it back, but past the page limit it stays
        // raised and each further call stops at setNoMoreData.
        page++;
        loadAgents(page,categoryId);
    }

    /**
     * Shared by both popups: restores full window alpha and clears both popup fields, whichever
     * one closed.
     */
    class DismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            ViewUtils.setWindowAlpha(AgentListActivity.this, 1.0f);
            AgentListActivity.this.stopAgentPopup = null;
            AgentListActivity.this.editCategoryPopup = null;
        }

    }
}
