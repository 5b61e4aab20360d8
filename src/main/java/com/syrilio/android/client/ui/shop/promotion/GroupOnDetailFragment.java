/*
 * Shows a paged list of group-buy teams for one group id, filtered by a status code, and a popup
 * listing the members of a chosen team. requestMembers fetches one page of teams and appends it to
 * memberList; its result is posted to the handler, which switches between the list and the empty
 * or error views. The filter fields currentPage, status, totalPages and isLoadComplete are shared
 * by setStatusFilter, onLoadMore, the retry clicks and the handler. Scrolling to the end calls
 * onLoadMore, which advances the page. Each adapter row's "look members" callback starts
 * loadReportList.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.GroupOnDetailAdapter;
import com.syrilio.android.client.adapter.goods.GroupOnReportAdapter;
import com.syrilio.android.client.model.GroupOnMember;
import com.syrilio.android.client.model.GroupOnRecord;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.NavListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the retry views, as the adapter's member-lookup listener and
 * as the list's load-more listener, so the list and adapter both call back into this instance.
 */
public class GroupOnDetailFragment extends BaseFragment  implements View.OnClickListener , GroupOnDetailAdapter.OnLookMembersListener , NavListView.LoadMoreListener {
    private NavListView listView;
    /**
     * Static, so it is shared by every instance and outlives the view; onCreateView points it at
     * this fragment's layout and onDestroyView clears it.
     */
    public static LinearLayout listContainer;
    private LinearLayout listLayout;
    private GroupOnDetailAdapter memberAdapter;
    private ArrayList<GroupOnRecord> memberList;
    private String groupId;
    private boolean isLoadComplete;
    private View dataErrorView;
    private View dataNullView;
    private View netErrorView;
    private Intent loginIntent;
    private ArrayList<GroupOnMember> reportItems;
    /**
     * Filter code: 0 means "success", 1 means "grouping" and any other value means "used" in the
     * request.
     */
    private int status = 0;
    /**
     * Starts at 1, is reset to 1 when page one loads, and is then taken from the response's
     * "pages" field.
     */
    private int totalPages = 1;
    /**
     * The three public fields are read only in onCreateView, so they must be set before the view
     * is created.
     */
    public ScrollView scrollView;
    public int listOffsetY;
    public int listOffsetX;
    //当前页码
    private int currentPage = 1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout params from the root element are not applied against
        // a container.
        View view = inflater.inflate(R.layout.fragment_group_on_detail, null);
        listLayout = (LinearLayout)view.findViewById(R.id.linear_layout);
        listContainer  = listLayout;
        listView = (NavListView) view.findViewById(R.id.listView);
        // The list gets the scroll view and the offsets as they stand now; later changes to these
        // fields do not reach it. listOffsetX goes to savedCount and listOffsetY to
        // savedFirstPosition.
        listView.parentScrollView = scrollView;
        listView.savedCount = listOffsetX;
        listView.savedFirstPosition = listOffsetY;
        dataErrorView = view.findViewById(R.id.data_error);
        dataNullView = view.findViewById(R.id.data_null);
        netErrorView = view.findViewById(R.id.net_error);
        initData();
        return view;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Requires arguments with a "data" string; getArguments() returning null would fail here.
        groupId = getArguments().getString("data");
        dataErrorView.setOnClickListener(this);
        netErrorView.setOnClickListener(this);
        memberList = new ArrayList<GroupOnRecord>();
        memberAdapter = new GroupOnDetailAdapter(getBaseActivity() , memberList);
        memberAdapter.setListener(this);
        //设置适配器
        listView.setAdapter(memberAdapter);
        //设置加载更多监听器
        listView.setMoreLoadListener(this);
        // The first load always asks for page 1 with the default filter 0.
        requestMembers(currentPage , status);
    }

    /**
     * 请求数据
     * @param page 加载页码
     * @param currentStatus 筛选状态
     */
    private void requestMembers(int page, final int currentStatus){

        // Without a network, page 1 shows the full-screen network error, while a later page only
        // toasts and steps currentPage back so the next scroll retries the same page.
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            if(page==1){//第一页显示无网络界面
                showNetErrorState(true);
            }else{
                getBaseActivity().showToast(getString(R.string.request_check_net));
                currentPage--;
            }
            listView.setLoading(false);
        } else {
            //如果当前数据集合为0显示加载转圈
            if(memberList.size() == 0 || page==1) {
                totalPages = 1;
                showNullState(false);
                getBaseActivity().showProgress();
            }
            listView.setMore(true);
            //获取参数
            String memberId = groupId;
            String status = null;

            // Example: currentStatus 2 falls through to the else branch and sends "used".
            if(currentStatus== 0){
                status = "success";
            }else if(currentStatus== 1){
                status = "grouping";
            } else{
                status = "used";
            }
            if (page == 1) {//表示第一页，加载时隐藏底部
                listView.hideFooter();
            }
            LogUtils.log(tag,"status",status);
            LogUtils.log(tag,"groupId",memberId);
            OkHttpClientManager.newRequest().
                    addParam("id", memberId)
                    .addParam("status", status)
                    .addParam("page", page + "")
                    .url("https://api.shop.example/shop/group-buy/buyer-group").build().execute(new StringCallback() {
                // Network failure: the load flag is cleared and message 1004 lets the handler
                // decide between the error view and a page rollback.
                @Override public void onError(Call call, Exception e) {
                    e.printStackTrace();
                    listView.setLoading(false);
                    LogUtils.log(tag,"onError",e.toString());
                    getBaseActivity().dismissProgress();
                    handler.sendEmptyMessage(1004);
                }
                @Override public void onResponse(String response) {
                    getBaseActivity().dismissProgress();
                    listView.setLoading(false);
                    LogUtils.log(tag, "onSuccess", response);
                    // A body that is not valid JSON becomes an empty object, so statusCode falls
                    // back to -1 and the default branch runs.
                    JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                    int statusCode = JsonUtils.getInt(jsonObject , "statusCode" , -1); //状态码

                    switch (statusCode){
                        case 0: //请求成功
                            // Drops replies whose filter is no longer current. Example: a request
                            // for filter 0 is in flight, setStatusFilter(1) runs, then the
                            // filter-0 reply arrives; 0 differs from 1, so it is ignored while the
                            // spinner is still dismissed.
                            if (currentStatus != GroupOnDetailFragment.this.status) {
                                break;
                            }
                            JSONObject jsonData = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                            // A missing "pages" gives 0, so the next onLoadMore sees currentPage
                            // above totalPages and stops paging.
                            totalPages = JsonUtils.getInt(jsonData, "pages", 0);//分页加载
                            ArrayList<GroupOnRecord> list = JsonParser2.parseGroupTeams(JsonUtils.getJSONArray(jsonData, "source", new JSONArray()));
                            LogUtils.log(tag,"memberList",list.toString());
                            // Pages are appended; page 1 relies on callers having cleared
                            // memberList first.
                            memberList.addAll(list);
                            handler.sendEmptyMessage(1003);
                            break;
                        // Status code 1 sends the user to the login screen and shows the expiry
                        // message.
                        case 1://认证失败
                            loginIntent = new Intent(getBaseActivity(), LoginActivity.class);
                            getBaseActivity().startActivity(loginIntent);
                            getBaseActivity().showToast(getString(R.string.request_overdue));
                            break;
                        // Any other code, including -1, shows the server's "msg" and is treated
                        // like a network error.
                        default:
                            String msg = JsonUtils.getString(jsonObject , "msg" , "");
                            getBaseActivity().showToast(msg);
                            handler.sendEmptyMessage(1004);
                            break;
                    }
                    }
            });
        }
    }

    //显示或隐藏空数据界面
    protected void showNullState(boolean isShow) {
        // The four show*State methods show exactly one of list, empty, data-error or net-error
        // views; passing false shows the list and hides all three state views.
        if (isShow) {
            dataNullView.setVisibility(View.VISIBLE);
            dataErrorView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
        } else {
            listLayout.setVisibility(View.VISIBLE);
            dataErrorView.setVisibility(View.GONE);
            dataNullView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
        }
    }

    protected void showErrorState(boolean isShow) {
        if (isShow) {
            dataErrorView.setVisibility(View.VISIBLE);
            dataNullView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
        } else {
            listLayout.setVisibility(View.VISIBLE);
            dataErrorView.setVisibility(View.GONE);
            dataNullView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
        }
    }

    protected void showNetErrorState(boolean isShow) {
        if (isShow) {
            netErrorView.setVisibility(View.VISIBLE);
            dataErrorView.setVisibility(View.GONE);
            dataNullView.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
        } else {
            netErrorView.setVisibility(View.GONE);
            dataErrorView.setVisibility(View.GONE);
            dataNullView.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
        }

    }


    /**
     * 初始化筛选状态信息
     */
    public void setStatusFilter(int status) {
        // Changing the filter restarts paging: page 1, completion flag reset, old rows removed,
        // then a fresh request with the new code.
        this.status = status;
        isLoadComplete = false;
        currentPage=1;
        if (!ListUtils.isEmpty(memberList)) {
            memberList.clear();
        }
        requestMembers(currentPage , this.status); //重新请求列表数据
    }

    /**
     * Created with no looper argument, so it is bound to the looper of the thread that constructs
     * the fragment; network callbacks post here to touch the views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    // Message 1003: an empty list after a successful load shows the empty view,
                    // otherwise the list is shown and the adapter refreshed.
                    if(memberList!=null && memberList.size()==0){
                        showNullState(true);
                    }else{
                        showNullState(false);
                        memberAdapter.notifyDataSetChanged();//刷新数据
                    }
                    break;
                case 1004:
                    // Message 1004: a failure on page 1 shows the data-error view; on later pages
                    // currentPage is decremented so the page increment from onLoadMore is undone.
                    if(currentPage==1)
                        showErrorState(true);
                    else{
                        currentPage--;
                    }
                    break;
            }
        };
    };


    /**
     * 显示成员列表
     */
    private void showReportDialog(ArrayList<GroupOnMember> members){
        // Builds a dialog each time it is called; the close icon cancels it if it is still
        // showing.
        final Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
        View v = LayoutInflater.from(getBaseActivity()).inflate(R.layout.layout_dialog_group_on_report, null);
        Window window = dialog.getWindow();
        // Leaves 50 pixels on each side of the full-width window.
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        dialog.setContentView(v);
        dialog.show();
        ListView memberListView = (ListView)v.findViewById(R.id.listview);
        ImageView cancelImage = (ImageView)v.findViewById(R.id.cancle_image);
        GroupOnReportAdapter adapter = new GroupOnReportAdapter(getBaseActivity() , members);
        memberListView.setAdapter(adapter);
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.cancel();
            }
        });
    }


    //加载参团者列表
    private void loadReportList( String groupId){
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) { //无网络处理
            getBaseActivity().showToast(getString(R.string.request_check_net));
        } else {
            getBaseActivity().showProgress();
            // Fetches the members of one team by its groupId; a missing network only shows a toast
            // and sends no request.
            OkHttpClientManager.newRequest().addParam("groupId" , groupId).url("https://api.shop.example/shop/group-buy/buyer-group/member").build().execute(new StringCallback() {
                @Override public void onError(Call call, Exception e) {
                    e.printStackTrace();
                    LogUtils.log(tag, "onError", e.toString());
                    getBaseActivity().dismissProgress();
                    getBaseActivity().showToastById(R.string.fail_server);//加载网络错误
                }
                @Override public void onResponse(String response) {
                    getBaseActivity().dismissProgress();
                    LogUtils.log(tag, "onSuccess", response);
                    JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                    int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1); //状态码
                    switch (statusCode) {
                        case 0: //请求成功
                            // Here the members are read straight from the "data" array, unlike the
                            // team list, which reads "source" inside "data".
                            ArrayList<GroupOnMember> list = JsonParser2.parseGroupMembers(JsonUtils.getJSONArray(jsonObject, "data", new JSONArray()));
                            //集合初始化
                            if (!ListUtils.isEmpty(reportItems)) {
                                reportItems.clear();
                            } else {
                                reportItems = new ArrayList<>();
                            }
                            reportItems.addAll(list);
                            // An empty member list opens no dialog and shows nothing.
                            if(!ListUtils.isEmpty(reportItems))
                                showReportDialog(reportItems);//集合不为空时加载对话框
                            break;
                        case 1://认证失败
                            loginIntent = new Intent(getBaseActivity(), LoginActivity.class);
                            getBaseActivity().startActivity(loginIntent);
                            getBaseActivity().showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String msg = JsonUtils.getString(jsonObject, "msg", "");
                            getBaseActivity().showToast(msg);
                            break;
                    }
                }
            });
        }
    }
    @Override
    public void onClick(View view) {
        // Both retry views reload page 1 with the current filter after clearing the rows; the
        // net-error view first checks the network again.
        switch (view.getId()) {
            case R.id.data_error: //数据加载异常
                if (!ListUtils.isEmpty(memberList)) {
                    memberList.clear();
                }
                requestMembers(1, status);
                break;
            case R.id.net_error: //未联网时
                if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) { //无网络处理
                    getBaseActivity().showToast(getString(R.string.request_check_net));
                } else {
                    if (!ListUtils.isEmpty(memberList)) {
                        memberList.clear();
                    }
                    requestMembers(1, status);
                }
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the static only if it still holds this fragment's layout, so a newer instance's
        // layout is not dropped.
        if (listContainer == listLayout) {
            listContainer = null;
        }
    }

    //滑动加载回调
    @Override public void onLoadMore() {
        // Example: with totalPages 3 and currentPage 3, the increment gives 4, which exceeds 3, so
        // no request is made and the footer switches to "no more".
        currentPage++;
        if (currentPage > totalPages)
        {//已经加载完成
            listView.setMore(false);
            // isLoadComplete marks that the end was already reached; setStatusFilter resets it.
            if(isLoadComplete==false){//底部仍显示已加载完毕
                isLoadComplete=true;
                listView.setMore(false);
            }
        }
        else
            requestMembers(currentPage , status); //请求下一页
    }

    //查看成员列表
    @Override
    public void onLookMembers(int position) {
        // The position indexes memberList directly, so it must match the adapter's row order.
        loadReportList(memberList.get(position).getGroupId());
    }
}
