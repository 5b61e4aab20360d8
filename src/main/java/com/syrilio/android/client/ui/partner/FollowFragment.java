/*
 * Shows the paged list of Partner rows from the follow endpoint and lets a row's delete action
 * cancel attention to that row's shop, dropping the row when the server accepts. onCreateView
 * inflates the shared load-more layout, hooks up listeners and requests page 1, and onLoadMore
 * asks for each next page. Request callbacks append rows to items and post 1003 or 1004 to
 * handler, which picks between the list, the empty-message view and the error view. The page
 * counter and pageCount are shared by loadPage, the handler and the click code, and page is
 * stepped back whenever a later page fails.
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

// 好友界面的“关注好友”的模块
public class FollowFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, FriendsAdapter.OnDeleteListener, LoadMoreListView.OnLoadMoreListener {



    private View rootView;
    private LoadMoreListView listView;
    /**
     * Status views that replace the list: network for no connection on page 1, message for a load
     * with no rows, error for a failed first page.
     */
    private View networkView, messageView, errorView;

    private FriendsAdapter adapter;
    /**
     * Rows behind the adapter; pages are appended and cancelAttention removes rows.
     */
    private ArrayList<Partner> items;
    /**
     * Last page requested; starts at 1, raised by onLoadMore, lowered when that page fails.
     */
    private int page = 1;
    /**
     * Server page total; 0 disables the end-of-data check.
     */
    private int pageCount = 1;


    /**
     * initViews both wires the screen and starts the first request, so loading begins before the
     * view is returned.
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
        // messageView also gets this listener, yet onClick ignores its id.
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);
        messageView.setOnClickListener(this);
        items = new ArrayList<>();
        adapter = new FriendsAdapter(getBaseActivity(), items);
        adapter.setMode(1);
        // Menu type 2 here; the fans list uses 1 and the friends list 3 with the same adapter
        // class.
        adapter.setMenuType(2);
        adapter.setOnDeleteListener(this);//对按钮的点击事件进行处理
        listView.setAdapter(adapter);
        listView.setLoadMoreListen(this);
        listView.setOnItemClickListener(this);
        // page is 1, so this is the initial request.
        loadPage(page);
    }
    //网络请求
    private void loadPage(int page) {
        // The page parameter shadows the field; this.page below is the counter. Example: pageCount
        // 2 and a load-more to page 3 gives noMoreData; pageCount 0 means no page is ever refused.
        if (page > pageCount && pageCount != 0) {
            listView.noMoreData();
        } else if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            // A first-page failure has no rows to keep, so the network view covers the list. Later
            // pages show a toast and step page back, so the same page is asked for next time.
            if (page == 1) {
                showNetworkView(true);
            } else {
                this.page--;
                getBaseActivity().showToast(getString(R.string.request_check_net));
            }
            // Ends the list's loading state, since no reply will arrive to do it.
            listView.loadComplete();
        } else {
            // Only a first load or a retry with an empty list resets pageCount to 1, hides the
            // status views and shows the full progress dialog.
            if (items == null || items.size() == 0) {
                pageCount = 1;
                showMessageView(false);
                getBaseActivity().showProgress();
            }
            // The reply to this page request is handled in the StringCallback below.
            OkHttpClientManager.getBuilder()
                    .addParams("page", String.valueOf(page))
                    .url("http://api.shop.example/chain/follow")
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e) {
                            // After clearing the dialog and loading state, 1004 makes handler show
                            // the error view or step page back.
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
                            // Using the fallbacks given, an unreadable reply or one lacking
                            // statusCode reads as -1 and falls to default.
                            JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
                            int statusCode = JsonUtils.getInt(object, "statusCode", -1);
                            switch (statusCode) {
                                case 0:
                                    JSONObject dataObject = JsonUtils.getJSONObject(object, "data", new JSONObject());
                                    // pages defaults to 0 when missing, which turns off the
                                    // end-of-data check.
                                    pageCount = JsonUtils.getInt(dataObject, "pages", 0);
                                    ArrayList<Partner> newItems = JsonParser2.parsePartners(JsonUtils.getJSONArray(dataObject, "source", new JSONArray()));
                                    // Appending keeps earlier pages; 1003 then refreshes the
                                    // adapter or shows the message view when items is still empty.
                                    items.addAll(newItems);
                                    LogUtils.logError(tag, "mList", items.toString());
                                    handler.sendEmptyMessage(1003);
                                    break;
                                // Sends no handler message, so page keeps its value and the list
                                // stays as it is.
                                case 1:
                                    //未登录
                                    Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
                                    startActivity(intent);
                                    getBaseActivity().showToast(getString(R.string.request_overdue));
                                    break;

                                // Unknown status, -1 included: the server's msg is shown and the
                                // page is treated as failed through 1004.
                                default:        //请求网络失败
                                    String msg = JsonUtils.getString(object, "msg", "");
                                    getBaseActivity().showToast(msg);
                                    handler.sendEmptyMessage(1004);
                                    break;
                            }
                        }
                    });

        }

    }
    //取消关注
    private void cancelAttention(final int position) {
        // Cancels attention to the shop of the row at position; on success that row is dropped
        // from items and the list redrawn.
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
        } else {
            // The dialog is dismissed by whichever callback runs.
            getBaseActivity().showProgress();
            // position indexes items when the delete is tapped. The callback removes that same
            // Partner, wherever it sits by then.
            final Partner partner = items.get(position);
            int shopNo = partner.getShopId();
            OkHttpClientManager.getBuilder()
                    .addParams("shopId", String.valueOf(shopNo))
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
                                    // partner; no handler message follows.
                                    items.remove(partner);
                                    adapter.notifyDataSetChanged();
                                    getBaseActivity().showToastById(R.string.success_good_delattention);
                                    break;
                                case 1://未登录
                                    // Expired login opens LoginActivity; items is left unchanged.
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
    //控件点击事件
    @Override
    public void onClick(View view) {
        // The error view retries the current page at once; the network view retries only when a
        // connection is back and otherwise toasts.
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
    //ListView子项点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past items.size() return early; other rows do nothing as well.
        if (position >= items.size())
            return;
    }

    @Override
    public void onLoadMore() {
        // page is raised before the call, e.g. from 2 to 3 so loadPage(3) runs; a failed page 3
        // puts it back to 2.
        loadPage(++page);
    }

    /**
     * Changes only this view and the list.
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
     * Sets all four views: true leaves only the message view, false only the list.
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
    // 重写Handler,对各个状态码进行响应
    private Handler handler = new Handler() {
        // The no-argument Handler is bound to the Looper of the thread that built the fragment, so
        // view changes here run on that thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    // After a good page, an empty items means the server sent no rows, so the
                    // message view takes the list's place.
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
                    // 1004 checks the field page: on page 1 the error view waits for a retry tap,
                    // otherwise the counter steps back so the next load-more asks for the same
                    // page.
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
    // 重写删除按钮的点击事件
    @Override
    public void onDelete(int position) {
        // Adapter callback for a row's delete action; the position is passed on to
        // cancelAttention.
        cancelAttention(position);
    }
}
