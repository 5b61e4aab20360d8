/*
 * Shows a paged list of Partner rows from the fans endpoint and lets a row's menu action send a
 * follow request for that row's shop. onCreateView inflates the shared load-more layout, wires the
 * listeners and requests page 1; each later page is requested when LoadMoreListView calls
 * onLoadMore. Network callbacks append parsed rows to items and post message 1003 or 1004 to
 * handler, which switches between the list, the empty-message view and the error view. The fields
 * page and pageCount are shared by loadPage, the handler and the click code: page is the last page
 * asked for and is stepped back when a later page fails, while pageCount is the page total the
 * server reported.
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
 * The fragment is its own click, item-click, OnUnfollowListener and load-more listener, so every
 * user action and list event lands in the methods below.
 */
public class FansFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, FriendsAdapter.OnUnfollowListener, LoadMoreListView.OnLoadMoreListener {



    private View rootView;
    private LoadMoreListView listView;
    /**
     * These status views take the list's place in turn: network when page 1 finds no connection,
     * message when a load ends with no rows, error when the first page fails.
     */
    private View networkView, messageView, errorView;

    private FriendsAdapter adapter;
    /**
     * Rows behind the adapter; this class only appends to it, one page at a time, and never clears
     * it.
     */
    private ArrayList<Partner> items;
    /**
     * Number of the last page requested; starts at 1, is raised by onLoadMore and lowered again
     * when that page fails.
     */
    private int page = 1;
    /**
     * Page total from the last good reply; 0 turns the end-of-data check in loadPage off.
     */
    private int pageCount = 1;


    /**
     * The first request is started inside initViews, so it is already running when this returns
     * the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.common_loadmore_fragment, container, false);
        initViews();
        return rootView;
    }
    // 对页面进行初始化
    private void initViews() {
        listView = (LoadMoreListView) rootView.findViewById(R.id.listView);
        networkView = rootView.findViewById(R.id.common_network);
        messageView = rootView.findViewById(R.id.common_message);
        errorView = rootView.findViewById(R.id.common_error);
        setupList();
    }
    // 对ListView进行设置
    private void setupList() {
        // The message view gets this listener too, but onClick has no case for its id, so taps on
        // it do nothing.
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);
        messageView.setOnClickListener(this);
        items = new ArrayList<>();
        // FriendsAdapter is shared by the three partner screens; this one passes menu type 1, the
        // follow list 2 and the friends list 3.
        adapter = new FriendsAdapter(getBaseActivity(), items);
        adapter.setMode(1);
        //对监听进行初始化
        adapter.setOnUnfollowListener(this);
        adapter.setMenuType(1);
        listView.setAdapter(adapter);
        listView.setLoadMoreListen(this);
        listView.setOnItemClickListener(this);

        // page is still 1, so this is the first request.
        loadPage(page);
    }
    //加载数据
    private void loadPage(int page) {
        // The parameter shadows the field, so this.page below is the counter and page is the
        // argument. Example: with pageCount 3, onLoadMore raises page to 4 and this branch stops;
        // if a reply gave pageCount 0, no page is ever refused.
        if (page > pageCount && pageCount != 0) {
            listView.noMoreData();
        } else if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            // On page 1 nothing is on screen yet, so the full-page network view replaces the list.
            // Later pages keep the loaded rows, show a toast and step page back, so the same page
            // is asked for next time.
            if (page == 1) {
                showNetworkView(true);
            } else {
                this.page--;
                getBaseActivity().showToast(getString(R.string.request_check_net));
            }
            // No reply will come in this branch, so the list's loading state is ended here.
            listView.loadComplete();
        } else {
            // An empty list means a first load or a retry after a first-page failure: pageCount
            // goes back to its start value 1, status views are hidden and the full progress dialog
            // is shown. Later pages skip all of this.
            if (items == null || items.size() == 0) {
                pageCount = 1;
                showMessageView(false);
                getBaseActivity().showProgress();
            }
            // The page number travels as a request parameter; the result comes back through the
            // StringCallback below.
            OkHttpClientManager.getBuilder()
                    .addParams("page", String.valueOf(page))
                    .url("http://api.shop.example/chain/fans")
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e) {
                            // Dialog and list loading state are cleared first, then 1004 lets
                            // handler show the error view or step page back.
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
                            // With the fallbacks passed here, an unreadable reply or one without
                            // statusCode reads as -1 and goes to the default branch.
                            JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
                            int statusCode = JsonUtils.getInt(object, "statusCode", -1);
                            switch (statusCode) {
                                case 0:
                                    JSONObject dataObject = JsonUtils.getJSONObject(object, "data", new JSONObject());
                                    // A missing pages value becomes 0, which disables the
                                    // end-of-data check for later loads.
                                    pageCount = JsonUtils.getInt(dataObject, "pages", 0);
                                    ArrayList<Partner> NewItems = JsonParser2.parsePartners(JsonUtils.getJSONArray(dataObject, "source", new JSONArray()));
                                    // Rows are appended, so earlier pages stay on screen; message
                                    // 1003 then refreshes the adapter or shows the message view if
                                    // items is still empty.
                                    items.addAll(NewItems);
                                    LogUtils.logError(tag, "mList", items.toString());
                                    handler.sendEmptyMessage(1003);
                                    break;
                                // Status 1 opens LoginActivity; no handler message is sent, so
                                // page is not stepped back and no error view appears.
                                case 1:
                                    Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
                                    startActivity(intent);
                                    getBaseActivity().showToast(getString(R.string.request_overdue));
                                    break;

                                // Any other status, -1 included, shows the server's msg and is
                                // then handled like a failed request through 1004.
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


    //关注店铺功能
    private void attentionShop(final int position) {
        // Sends the follow request for the shop of the row at position. The row is read by index
        // again in onResponse, so it marks whatever row holds that position when the reply
        // arrives.
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
        } else {
            // The dialog stays up until one of the two callbacks dismisses it.
            getBaseActivity().showProgress();
            int shopNo = items.get(position).getShopId();
            OkHttpClientManager.getBuilder()
                    .addParams("shopId",String.valueOf(shopNo))
                    .url("http://api.shop.example/attention/attention-shop")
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
                                    // Only the local row changes; the adapter redraws without
                                    // reloading the page.
                                    items.get(position).setIsFollow(1);
                                    adapter.notifyDataSetChanged();
                                    getBaseActivity().showToastById(R.string.success_good_attention);
                                    break;
                                case 1://未登录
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
    //页面控件响应事件处理
    @Override
    public void onClick(View view) {
        // Retry taps: the error view reloads the current page at once, while the network view
        // reloads only once a connection is back and otherwise stays up with a toast.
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

    //ListView子项点击响应，目前不做处理
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past items.size() return early; the other rows have no action either.
        if (position >= items.size())
            return;
    }

    @Override
    public void onLoadMore() {
        // Pre-increment moves page before the call: page 1 becomes 2 and loadPage(2) runs. A
        // failure of that page undoes the step.
        loadPage(++page);
    }

    /**
     * Toggles only this view and the list; the network and message views keep their state.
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
     * Unlike the other two helpers this sets all four views: true leaves only the message view,
     * false leaves only the list.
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

    /**
     * The no-argument Handler binds to the Looper of the thread building the fragment, so
     * handleMessage and its view changes run there, whichever thread sends.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    // 1003 follows a good page; an empty items after appending means the server
                    // had no rows, so the message view replaces the list.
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
                    // 1004 reads the field page: a failed first page shows the error view for a
                    // retry tap, while a later one is undone. Example: page 3 fails, page returns
                    // to 2, and the next onLoadMore asks for 3 again.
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

    //回调中关注店铺的事件处理
    @Override
    public void onUnfollow(int position) {
        // Adapter callback for a row's menu action; the tapped position goes straight to
        // attentionShop, which sends a follow request.
        attentionShop(position);
    }
}
