/*
 * Shows the paged list of Partner rows from the friend endpoint and lets a row's delete action
 * cancel attention to that row's shop, removing the row once the server agrees. Building the view
 * wires listeners and requests page 1; LoadMoreListView triggers later pages through onLoadMore.
 * Each reply appends rows to items and posts 1003 or 1004 to handler, which chooses between the
 * list, the empty-message view and the error view. loadPage, the handler and the click code all
 * share the page counter and pageCount, and page is stepped back when a later page fails.
 */
package com.syrilio.android.client.ui.partner;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.FriendsAdapter;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Partner;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 好友模块中的“我的好友”部分
 */
public class FriendsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, FriendsAdapter.OnDeleteListener, LoadMoreListView.OnLoadMoreListener {


    private View rootView;
    private LoadMoreListView listView;
    /**
     * Each status view hides the list while shown: network for page 1 without connection, message
     * for an empty result, error for a failed first page.
     */
    private View networkView, messageView, errorView;
    private FriendsAdapter adapter;
    /**
     * Rows behind the adapter; grown by each page and shrunk by cancelAttention.
     */
    private ArrayList<Partner> items;
    /**
     * Last page requested, starting at 1; onLoadMore raises it and a failed page lowers it.
     */
    private int page = 1;
    /**
     * Page total from the server; 0 means the end-of-data check never stops loading.
     */
    private int pageCount = 1;

    /**
     * The first request starts during initViews, before the view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.common_loadmore_fragment, container, false);
        initViews();
        return rootView;
    }
    // 初始化页面
    private void initViews() {
        listView = (LoadMoreListView) rootView.findViewById(R.id.listView);
        networkView = rootView.findViewById(R.id.common_network);
        messageView = rootView.findViewById(R.id.common_message);
        errorView = rootView.findViewById(R.id.common_error);
        setupList();
    }
    // 初始化ListView
    private void setupList() {
        // messageView is registered as well, but onClick has no case for it.
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);
        messageView.setOnClickListener(this);
        items = new ArrayList<>();
        adapter = new FriendsAdapter(getBaseActivity(), items);
        adapter.setMode(1);
        adapter.setOnDeleteListener(this);
        // Menu type 3 for this screen; the fans and follow lists pass 1 and 2 to the same adapter
        // class.
        adapter.setMenuType(3);
        listView.setAdapter(adapter);
        listView.setLoadMoreListen(this);
        listView.setOnItemClickListener(this);
        // page is 1, so this is the first load.
        loadPage(page);
    }
    //网络请求
    private void loadPage(int page) {
        // The parameter shadows the field, so this.page below is the counter. Example: pageCount 4
        // and page 5 ends in noMoreData; pageCount 0 lets every page through.
        if (page > pageCount && pageCount != 0) {
            listView.noMoreData();
        } else if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            // Only the first page swaps the list for the network view. Later pages keep the loaded
            // rows, show a toast and step page back, so the same page is asked for next time.
            if (page == 1) {
                showNetworkView(true);
            } else {
                this.page--;
                getBaseActivity().showToast(getString(R.string.request_check_net));
            }
            // Nothing else will end the list's loading state here, as no request is sent.
            listView.loadComplete();
        } else {
            // With no rows yet, pageCount returns to 1, status views are hidden and the full
            // progress dialog covers the screen; later pages skip this.
            if (items == null || items.size() == 0) {
                pageCount = 1;
                showMessageView(false);
                getBaseActivity().showProgress();
            }
            // The requested page number goes out as a parameter; the reply is handled in the
            // StringCallback.
            OkHttpClientManager.getBuilder()
                    .addParams("page", String.valueOf(page))
                    .url("http://api.shop.example/chain/friend")
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e) {
                            // Clears the dialog and loading state, then 1004 lets handler show the
                            // error view or step page back.
                            getBaseActivity().dismissProgress();
                            listView.loadComplete();
                            handler.sendEmptyMessage(1004);
                            LogUtils.logError(tag, "onError", e.toString());
                        }

                        @Override
                        public void onResponse(String response) {
                            getBaseActivity().dismissProgress();
                            listView.loadComplete();
                            LogUtils.logError(tag, "onSuccess", response);
                            // By the fallbacks passed, an unparseable reply or a missing
                            // statusCode gives -1 and reaches default.
                            JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
                            int statusCode = JsonUtils.getInt(object, "statusCode", -1);
                            switch (statusCode) {
                                case 0:
                                    JSONObject dataObject = JsonUtils.getJSONObject(object, "data", new JSONObject());
                                    // Missing pages gives 0, which switches the end-of-data check
                                    // off.
                                    pageCount = JsonUtils.getInt(dataObject, "pages", 0);
                                    ArrayList<Partner> newItems = JsonParser2.parsePartners(JsonUtils.getJSONArray(dataObject, "source", new JSONArray()));
                                    // New rows are appended after earlier ones; 1003 refreshes the
                                    // adapter or shows the message view if items stayed empty.
                                    items.addAll(newItems);
                                    LogUtils.logError(tag, "mList", items.toString());
                                    handler.sendEmptyMessage(1003);
                                    break;
                                // Opening LoginActivity sends no handler message, so page and the
                                // list stay unchanged.
                                case 1:
                                    //未登录
                                    Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
                                    startActivity(intent);
                                    getBaseActivity().showToast(getString(R.string.request_overdue));
                                    break;

                                // Other codes, -1 included, show the server's msg and count as a
                                // failed page via 1004.
                                default:
                                    String msg = JsonUtils.getString(object, "msg", "");
                                    getBaseActivity().showToast(msg);
                                    handler.sendEmptyMessage(1004);
                                    break;
                            }
                        }
                    });

        }

    }
    //控件的点击事件
    @Override
    public void onClick(View view) {
        // Error view: retry the current page at once. Network view: retry only once a connection
        // exists, else toast and stay.
        switch (view.getId()) {
            case R.id.common_error:
                showErrorView(false);
                loadPage(page);
                break;
            case R.id.common_network:
                if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
                    getBaseActivity().showToast(getString(R.string.request_check_net));
                } else {
                    showNetworkView(false);
                    loadPage(page);
                }
                break;
            default:
                break;
        }
    }
    //ListView的子项的点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past items.size() return early; remaining rows have no action.
        if (position >= items.size())
            return;
    }

    @Override
    public void onLoadMore() {
        // Pre-increment: page 1 becomes 2 before loadPage(2); if that page fails the handler puts
        // it back to 1.
        loadPage(++page);
    }
    //取消关注的网络请求
    private void cancelAttention(final int position) {
        // Cancels attention to the shop of the tapped row; on success the row leaves items and the
        // list redraws.
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
        } else {
            // Progress stays until one of the callbacks dismisses it.
            getBaseActivity().showProgress();
            // position indexes items at tap time. The success branch removes that same row.
            final Partner partner = items.get(position);
            int shopNo = partner.getShopId();
            OkHttpClientManager.getBuilder()
                    .addParams("shopId",String.valueOf(shopNo))
                    .url("http://api.shop.example/attention/cancel-attention-shop")
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e) {
                            e.printStackTrace();
                            getBaseActivity().dismissProgress();
                            LogUtils.logError(tag, "onError", e.toString());
                            getBaseActivity().showToastById(R.string.fail_follow);
                        }

                        @Override
                        public void onResponse(String response) {
                            getBaseActivity().dismissProgress();
                            LogUtils.logError(tag, "onSuccess", response);
                            JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
                            int statusCode = JsonUtils.getInt(object, "statusCode", -1);
                            switch (statusCode) {
                                case 0://成功
                                    // ArrayList.remove(Object) drops the first element equal to
                                    // partner; no handler message is sent.
                                    items.remove(partner);
                                    adapter.notifyDataSetChanged();
                                    getBaseActivity().showToastById(R.string.success_good_delattention);
                                    break;
                                case 1://未登录
                                    // Expired login opens LoginActivity and leaves items as it
                                    // was.
                                    Intent i = new Intent(getBaseActivity(), LoginActivity.class);
                                    getBaseActivity().startActivity(i);
                                    getBaseActivity().showToastById(R.string.request_overdue);
                                    break;

                                default:
                                    String msg = JsonUtils.getString(object, "msg", "");
                                    getBaseActivity().showToast(msg);
                                    break;
                            }
                        }
                    });
        }
    }


    /**
     * Affects only the error view and the list.
     */
    protected void showErrorView(boolean isShow) {
        if (isShow) {
            errorView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Affects only the network view and the list.
     */
    protected void showNetworkView(boolean isShow) {
        if (isShow) {
            networkView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            networkView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets all four views: true shows only the message view, false only the list.
     */
    protected void showMessageView(boolean isShow) {
        if (isShow) {
            messageView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
        }
    }

    //Handler的实现
    private Handler handler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread creating the fragment, so
        // these view updates run on that thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    // An empty items after a good page means no rows came back, so the message
                    // view replaces the list.
                    if(items!=null&&items.size()==0){
                        messageView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }else{
                        messageView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }

                    break;
                case 1004:
                    // On page 1 a failure shows the error view for a retry tap; later, page steps
                    // back, e.g. 3 to 2, so the next load-more asks for 3 again.
                    if (page == 1) {
                        showErrorView(true);
                    } else {
                        page--;
                    }
                    break;
                default:break;
            }

        }
    };


    @Override
    public void onDelete(int position) {
        // Adapter callback for a row's delete action; it only forwards the position to
        // cancelAttention.
        cancelAttention(position);

    }
}
