/*
 * Lists the shop's group-buy promotions one status at a time, chosen with a radio group, with
 * paged loading. The user can stop a running group-buy, or delete any other, after a confirmation
 * dialog. status, page, pages and groupOnList are shared by the tab switch, scroll, retry and
 * delete paths. Each restart clears the list and resets paging before calling loadGroupOns, whose
 * callback appends a page and signals handler to refresh the list or roll back. onResume rebuilds
 * the adapter and reloads the current status, so returning from the detail, edit or instructions
 * screens shows fresh data.
 */
package com.syrilio.android.client.ui.shop.promotion;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.GroupOnAdapter;
import com.syrilio.android.client.model.GroupOn;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as GroupOnAdapter's delete listener. A row's delete action reaches onDelete and
 * from there the confirmation dialog.
 */
public class GroupOnActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener, GroupOnAdapter.OnDeleteListener, LoadMoreListView.OnLoadMoreListener {

    private ImageView backButton;
    private TextView titleText;
    private Button saveButton;
    private RadioGroup conditionGroup;
    /**
     * The field names do not match what the radios do. finished_rb shows the not-started label and
     * requests not-start, while not_start_rb shows the ended label and requests over. Go by the
     * status strings in onCheckedChanged.
     */
    private RadioButton collectingRadio, finishedRadio, notStartRadio, expiredRadio;

    private View bottomView;
    private LinearLayout bottomLayout;
    private Button instructionButton, newButton;

    private Intent intent;
    private ArrayList<GroupOn> groupOnList;

    /**
     * page is the 1-based page last requested, and pages is the total from the last successful
     * response. When pages is 0, the no-more-data check in loadGroupOns is skipped.
     */
    private int page = 1;
    private int pages = 1;

    private TextView noMessageTip;
    /**
     * Sent with every list request and holds one of grouping, not-start, over or stop.
     * onCheckedChanged sets it before reloading, which lets a late response for another tab be
     * recognised and dropped.
     */
    private String status = "grouping";
    private GroupOnAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_group_on);

        backButton = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_name);
        saveButton = (Button) findViewById(R.id.title_save);

        conditionGroup = (RadioGroup) findViewById(R.id.condition_radiogroup);
        collectingRadio = (RadioButton) findViewById(R.id.collecting_rb);
        finishedRadio = (RadioButton) findViewById(R.id.finished_rb);
        notStartRadio = (RadioButton) findViewById(R.id.not_start_rb);
        expiredRadio = (RadioButton) findViewById(R.id.expired_rb);

        loadMoreListView = (LoadMoreListView) findViewById(R.id.listView);

        bottomView = findViewById(R.id.bottom_view);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_linear);
        instructionButton = (Button) findViewById(R.id.instruction_button);
        newButton = (Button) findViewById(R.id.new_button);

        emptyView = findViewById(R.id.common_network);
        errorView = findViewById(R.id.common_error);
        loadingView = findViewById(R.id.common_message);
        noMessageTip = (TextView) findViewById(R.id.common_no_message_tip);

        initData();
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        titleText.setText("拼团");
        conditionGroup.setOnCheckedChangeListener(this);
        collectingRadio.setText("拼团中");
        notStartRadio.setText("已结束");
        finishedRadio.setText("未开始");
        expiredRadio.setText("已停止");

        emptyView.setOnClickListener(this);
        errorView.setOnClickListener(this);

        noMessageTip.setText("暂无该类型的拼团");

        // Account type 1 gets the instructions entry as a title-bar button and shows bottomView.
        // Other accounts get the bottom bar with its instructions and create buttons instead.
        if (UserSession.getAccountType(this) == 1) {
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setText("使用说明");
            saveButton.setOnClickListener(this);

            bottomView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            saveButton.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);

            instructionButton.setOnClickListener(this);
            newButton.setText("新建拼团");
            newButton.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and on every return to this screen. The list is emptied (or
        // created the first time), paging is reset, and a fresh adapter with its delete listener
        // is bound before the current status is reloaded. The adapter only exists from this point,
        // not from initData.
        if (!ListUtils.isEmpty(groupOnList)) {
            groupOnList.clear();
        } else {
            groupOnList = new ArrayList<GroupOn>();
        }
        page = 1;
        pages = 1;
        adapter = new GroupOnAdapter(this, groupOnList);
        adapter.setListener(this);
        loadMoreListView.setAdapter(adapter);
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setOnItemClickListener(this);

        loadGroupOns(page, status);
    }

    /**
     * Example: with pages at 2, a scroll to page 3 only calls onNoMoreData and sends nothing. The
     * callback captures the status parameter, which can differ from the field if the user switches
     * tabs while the request is in flight.
     */
    private void loadGroupOns(final int page, final String status) {
        if (page > pages && pages != 0) {
            loadMoreListView.onNoMoreData();
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            if (page == 1) {
                setLoadingState(true);
            } else {
                showToast(getString(R.string.request_check_net));
                this.page--;
            }
            loadMoreListView.onLoadComplete();
        } else {
            // An empty list marks a first page, so the page count is reset and the progress
            // indicator replaces the list.
            if (groupOnList == null || groupOnList.size() == 0) {
                pages = 1;
                setListState(false);
                showProgress();
            }
            String url = "http://api.shop.example/shop/group-buy";

            // Only status and page are sent, so the page size is left to the server.
            OkHttpClientManager.getBuilder()
                    .addParams("status", status)
                    .addParams("page", String.valueOf(page))
                    .url(url)
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e) {
                            dismissProgress();
                            e.printStackTrace();
                            loadMoreListView.onLoadComplete();
                            LogUtils.logError(tag, "onError", e.toString());
                            handler.sendEmptyMessage(1004);
                        }

                        @Override
                        public void onSuccess(String s) {
                            dismissProgress();
                            loadMoreListView.onLoadComplete();
                            LogUtils.logError(tag, "onSuccess", s);
                            JSONObject json = JsonUtils.parseJSONObject(s, new JSONObject());
                            int statusCode = JsonUtils.getInt(json, "statusCode", -1);

                            switch (statusCode) {
                                case 0:
                                    // 请求成功
                                    if (!status.equals(GroupOnActivity.this.status)) {
                                        break;
                                    }
                                    JSONObject dataJson = JsonUtils.getJSONObject(json, "data", new JSONObject());
                                    pages = JsonUtils.getInt(dataJson, "pages", 0);
                                    JSONArray array = JsonUtils.getJSONArray(dataJson, "source", new JSONArray());
                                    ArrayList<GroupOn> temp = JsonParser2.parseGroupBuys(array);
                                    groupOnList.addAll(temp);
                                    LogUtils.logError(tag, "mList", groupOnList.toString());
                                    handler.sendEmptyMessage(1003);
                                    break;
                                default:
                                    String msg = JsonUtils.getString(json, "msg", "");
                                    showToast(msg);
                                    // Any code other than 0 or 1 shows the server's msg (empty if
                                    // absent) and goes through the failure path in handler.
                                    handler.sendEmptyMessage(1004);
                                    break;
                                // Session expired: opens login and posts nothing to handler, so
                                // there is no error view and no page rollback.
                                case 1:
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                    break;
                            }
                        }

                    });
        }
    }

    /**
     * Builds a full-width dialog inset by 50 pixels on each side. Its wording is stop for a row
     * that is still grouping and delete otherwise. position is fixed when the dialog opens, and OK
     * passes it to cancelGroupOn after closing the dialog.
     */
    private void showConfirmDialog(final int position) {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);

        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        dialog.setContentView(view);
        dialog.show();

        TextView tips = (TextView) view.findViewById(R.id.tips);
        Button cancelButton = (Button) view.findViewById(R.id.cancel);
        Button okButton = (Button) view.findViewById(R.id.ok);

        if (groupOnList.get(position).getStatus().equals("grouping")) {
            tips.setText("确定要停止该拼团？");
        } else {
            tips.setText("确定要删除该拼团？");
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                cancelGroupOn(position);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });
    }

    /**
     * Stops a grouping group-buy, or deletes one of any other status, by POSTing its id. The
     * GroupOn is read once here, and success removes that object rather than whatever sits at
     * position by then. ArrayList.remove leaves the list unchanged if the object is already gone.
     */
    private void cancelGroupOn(final int position) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();
            final GroupOn groupOn = groupOnList.get(position);
            String id = groupOn.getId();
            String url;

            // 进行中的拼团停止，其余的删除
            if (groupOn.getStatus().equals("grouping")) {
                url = "http://api.shop.example/shop/group-buy/stop";
            } else {
                url = "http://api.shop.example/shop/group-buy/delete";
            }

            OkHttpClientManager.getPostBuilder()
                    .addParams("id", id)
                    .url(url)
                    .build()
                    .execute(new StringCallback() {

                        // A failure only shows a toast, leaving the list and paging untouched.
                        @Override
                        public void onError(Call call, Exception e) {
                            dismissProgress();
                            e.printStackTrace();
                            LogUtils.logError(tag, "onError", e.toString());
                            showToastById(R.string.fail_server);
                        }

                        @Override
                        public void onSuccess(final String s) {
                            dismissProgress();
                            LogUtils.logError(tag, "onSuccess", s);
                            JSONObject json = JsonUtils.parseJSONObject(s, new JSONObject());
                            int statusCode = JsonUtils.getInt(json, "statusCode", -1);

                            switch (statusCode) {
                                case 0:
                                    // 请求成功
                                    groupOnList.remove(groupOn);
                                    adapter.notifyDataSetChanged();
                                    showToast(getString(R.string.success_option));
                                    break;
                                default:
                                    String msg = JsonUtils.getString(json, "msg", "");
                                    showToast(msg);
                                    break;
                                case 1:
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                    break;
                            }
                        }

                    });
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Every tab follows the same order: clear the list, set status, reset page and pages to 1,
        // then load. Setting status first is what makes in-flight responses for the old tab get
        // dropped.
        switch (checkedId) {
            case R.id.collecting_rb:    // 拼团中
                if (!ListUtils.isEmpty(groupOnList)) {
                    groupOnList.clear();
                }
                status = "grouping";
                page = 1;
                pages = 1;
                loadGroupOns(page, status);
                break;
            case R.id.finished_rb:  // 未开始
                if (!ListUtils.isEmpty(groupOnList)) {
                    groupOnList.clear();
                }
                status = "not-start";
                page = 1;
                pages = 1;
                loadGroupOns(page, status);
                break;
            case R.id.not_start_rb: // 已结束
                if (!ListUtils.isEmpty(groupOnList)) {
                    groupOnList.clear();
                }
                status = "over";
                page = 1;
                pages = 1;
                loadGroupOns(page, status);
                break;
            case R.id.expired_rb:   // 已停止
                if (!ListUtils.isEmpty(groupOnList)) {
                    groupOnList.clear();
                }
                status = "stop";
                page = 1;
                pages = 1;
                loadGroupOns(page, status);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_save:
            case R.id.instruction_button:
                // The title-bar button and the bottom instructions button both open
                // InstructionsActivity with from set to 1.
                intent = new Intent(this, InstructionsActivity.class);
                intent.putExtra("from", 1);
                startActivity(intent);
                break;
            case R.id.new_button:
                intent = new Intent(this, GroupOnEditActivity.class);
                intent.putExtra("from", 1);
                startActivity(intent);
                break;
            // Both recovery views restart the current status from page 1 with an emptied list,
            // rather than retrying the failed page.
            case R.id.common_error:
                if (!ListUtils.isEmpty(groupOnList)) {
                    groupOnList.clear();
                }
                page = 1;
                pages = 1;
                loadGroupOns(page, status);
                break;
            case R.id.common_network:
                // The network view retries only once the network is available again. Otherwise it
                // stays visible and a toast explains why.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    if (!ListUtils.isEmpty(groupOnList)) {
                        groupOnList.clear();
                    }
                    page = 1;
                    pages = 1;
                    loadGroupOns(page, status);
                } else {
                    showToast(getString(R.string.request_check_net));
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the list size are ignored. When the current shop is an agent shop
        // and the group-buy is marked as agent, only a toast is shown. Otherwise
        // GroupOnDetailActivity receives the GroupOn serialized under the key data.
        if (position < groupOnList.size()) {
            GroupOn groupOn = groupOnList.get(position);
            if (UserSession.getShopInfo(this).isAgentShop() && groupOn.isAgent()) {
                showToastById(R.string.fight_share_toast);
            } else {
                intent = new Intent(this, GroupOnDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", groupOn);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // page is advanced before loading. An offline load or a failure message in handler steps
        // it back.
        page++;
        loadGroupOns(page, status);
    }

    @Override
    public void onDelete(int position) {
        showConfirmDialog(position);
    }

    /**
     * The Handler is built with the activity on the main thread, so the list and view updates
     * below run on the UI thread whatever thread the callback used.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1004:
                    // 网络请求失败
                    if (page == 1) {
                        setErrorState(true);
                    } else {
                        page--;
                    }
                    break;
                case 1003:
                    // 请求成功，刷新列表
                    if (groupOnList != null && groupOnList.size() == 0) {
                        loadingView.setVisibility(View.VISIBLE);
                        loadMoreListView.setVisibility(View.GONE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        loadMoreListView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

}
