/*
 * Shows the signed-in user's fans as a paged list, lets the user move checked fans or a single fan
 * into a group picked from a dialog, and can swap the list for an embedded conversation list.
 * onCreateView calls setupViews, which starts loadFans for page one; each response appends to fans
 * and posts message 1003 or 1004 to messageHandler, which picks the empty, error or list view.
 * onLoadMore advances currentPage until it passes totalPages, and failed loads roll it back.
 * onResume refetches groups, which both group dialogs read. Checked rows live in the adapter's
 * checkedStates, keyed by position in fans, so every successful move clears both and reloads page
 * one.
 */
package com.syrilio.android.client.ui.media.fans;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.SortSingleAdapter;
import com.syrilio.android.client.adapter.media.FansManagerAdapter;
import com.syrilio.android.client.model.Fans;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.param.Header;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.MapUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.NavListView;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的粉丝列表
 *
 */
public class FansManagerFragment extends BaseFragment implements View.OnClickListener,
        FansManagerAdapter.OnGroupClickListener, NavListView.LoadMoreListener {

    /**
     * Calls back into onLoadMore when the user scrolls past the end, and its loading flag must be
     * cleared after every request so later scrolls trigger again.
     */
    private NavListView listView;
    private TextView noMessageTip;
    /**
     * Status views toggled by setEmptyState, setErrorState and setNetworkState; when one of them
     * is shown, listView is hidden.
     */
    private View errorView, messageView, networkErrorView;

    /**
     * Ids sent by moveToGroup; selectAll appends to it, and showGroupDialog replaces it with ids
     * rebuilt from the adapter's checked positions.
     */
    private ArrayList<String> selectedUserIds = new ArrayList<>();

    /**
     * Value 0 loads fans; 1 makes loadFans return before any request; 2 makes reloadList show the
     * message view instead of loading.
     */
    private int listType = 0;    // 列表类型
    /**
     * Changing it through setSortType restarts the list from page one.
     */
    private int sortType = 1;    // 排序类型
    /**
     * Set from the server's "pages" value on each successful load; onLoadMore stops once
     * currentPage passes it.
     */
    private int totalPages = 1;
    /**
     * Advanced by onLoadMore before loading, and stepped back by the offline branch of loadFans or
     * by message 1004 when that page fails.
     */
    private int currentPage = 1;
    /**
     * topOffset, bottomOffset and scrollView are copied into listView in onCreateView, so the host
     * must set them before the view is created.
     */
    public int topOffset;
    public int bottomOffset;
    public ScrollView scrollView;
    /**
     * Set once onLoadMore runs past the last page; setSortType resets it.
     */
    private boolean allPagesLoaded;// 是否已加载完全部页数

    /**
     * Handed to the adapter in setupViews; the code changes this list in place with addAll and
     * clear and then notifies the adapter.
     */
    private ArrayList<Fans> fans;// 粉丝列表
    private FansManagerAdapter fanAdapter;// 粉丝数据适配器
    /**
     * Filled by loadGroups and used as the data of both group dialogs, whose click index is looked
     * up in it.
     */
    private ArrayList<SortInfo> groups;// 分组列表

    private Intent loginIntent;

    private LinearLayout messageLayout;

    /**
     * Finds every view first, because setupViews wires listeners on them and immediately starts
     * the first load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's own layout parameters are not applied
        // against the container.
        View rootView = inflater.inflate(R.layout.layout_fans_manage, null);// messageLayout用于展示会话列表
        listView = (NavListView) rootView.findViewById(R.id.listView);
        messageLayout = (LinearLayout) rootView.findViewById(R.id.message_linear);
        // Passes the host's scroll view and saved offsets to the list; unset fields arrive as null
        // and 0.
        listView.parentScrollView = scrollView;
        listView.savedCount = topOffset;
        listView.savedFirstPosition = bottomOffset;
        errorView = rootView.findViewById(R.id.common_error);
        messageView = rootView.findViewById(R.id.common_message);
        noMessageTip = (TextView) rootView.findViewById(R.id.common_no_message_tip);
        networkErrorView = rootView.findViewById(R.id.common_network);

        setupViews();
        return rootView;
    }

    /**
     * Builds a fresh fans list and adapter each time the view is created, then requests
     * currentPage.
     */
    private void setupViews() {
        errorView.setOnClickListener(this);
        networkErrorView.setOnClickListener(this);
        fans = new ArrayList<Fans>();
        fanAdapter = new FansManagerAdapter(getBaseActivity(), fans);
        fanAdapter.setOnGroupClickListener(this);
        listView.setAdapter(fanAdapter);
        listView.setMoreLoadListener(this);
        listView.setHeaderDividersEnabled(false);
        loadFans(currentPage);
    }

    /**
     * 切换到列表布局
     */
    public void showList() {
        // Toggles only the list and the conversation container; the status views keep their
        // current visibility.
        listView.setVisibility(View.VISIBLE);
        messageLayout.setVisibility(View.GONE);
    }

    /**
     * 切换到会话列表布局
     */

    public void showConversationList() {
        listView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        networkErrorView.setVisibility(View.GONE);
        messageLayout.setVisibility(View.VISIBLE);
        ConversationListFragment conversationListFragment = new ConversationListFragment();
        Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false").build();
        conversationListFragment.setUri(uri);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // replace swaps out any earlier conversation fragment in that container rather than
        // stacking another one.
        transaction.replace(R.id.rong_content, conversationListFragment);
        transaction.commit();
    }

    // 重置全选状态
    public void setAllChecked(boolean isAllChecked) {
        fanAdapter.getCheckedStates().clear();
        fanAdapter.setSelectable(isAllChecked);
        fanAdapter.notifyDataSetChanged();
    }

    // 全选
    public void selectAll() {
        // Checks positions 0 to size-1 and appends each fan's id. selectedUserIds is not cleared
        // first, so a second call adds every id again; showGroupDialog rebuilds the list from
        // checkedStates anyway.
        for (int i = 0; i < fans.size(); i++) {
            fanAdapter.checkedStates.put(i, true);
            selectedUserIds.add(fans.get(i).getUserId());
            fanAdapter.notifyDataSetChanged();
        }
    }

    // 取消全选
    public void deselectAll() {
        // Removes each position from the checked map and empties the id list; with no fans the
        // loop never runs, so nothing changes.
        for (int i = 0; i < fans.size(); i++) {
            fanAdapter.checkedStates.remove(Integer.valueOf(i));
            if (!ListUtils.isEmpty(selectedUserIds)) {
                selectedUserIds.clear();
            }
            fanAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 载入分组
     */
    private void loadGroups() {
        // Fetches the group list that the group dialogs show.
        String url = "https://api.service.example/fans/group/list";

        // When offline, groups keeps whatever onResume left in it, which is an empty list.
        if (!NetworkUtils.isNetworkConnected(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));// 检查网络
            return;
        }
        OkHttpClientManager.getBuilder().url(url).build().execute(new StringCallback() {

            @Override
            public void onError(okhttp3.Call call, Exception e) {
                e.printStackTrace();
                LogUtils.logError(TAG, "onError", e.toString());
            }

            @Override
            public void onResponse(String response) {
                LogUtils.logError(TAG, "onSuccess", response);
                // Status 0 means success and 1 an expired login that opens LoginActivity. Any
                // other code, including the -1 default, shows the server's msg text.
                JSONObject jo = JsonUtils.parseJSONObject(response, new JSONObject());
                int errCode = JsonUtils.getInt(jo, "statusCode", -1);
                switch (errCode) {
                    case 0: {// 请求成功
                        JSONArray ja = JsonUtils.getJSONArray(jo, "data", new JSONArray());
                        // Assigns a new list rather than filling the old one; a dialog reads
                        // groups when its adapter is built and again when an item is clicked.
                        groups = JsonParser2.parseShopCategoryList(ja);
                        break;
                    }
                    case 1: {// 身份信息过期
                        loginIntent = new Intent(getBaseActivity(), LoginActivity.class);
                        getBaseActivity().startActivity(loginIntent);
                        getBaseActivity().showToast(R.string.request_overdue);// 登录信息已过期，请重新登录
                        break;
                    }
                    default: {
                        String errMsg = JsonUtils.getString(jo, "msg", "");
                        getBaseActivity().showToast(errMsg);
                        break;
                    }
                }
            }

        });
    }

    /**
     * 加载粉丝列表
     *
     * @param page
     */
    private void loadFans(int page) {
        // Offline on page one shows the network view. On later pages it shows a toast and undoes
        // onLoadMore's increment; for example, currentPage 3 becomes 2, so the next scroll asks
        // for page 3 again.
        if (!NetworkUtils.isNetworkConnected(getBaseActivity())) {
            if (page == 1) {
                setNetworkState(true);
            } else {
                getBaseActivity().showToast(getString(R.string.request_check_net));
                currentPage = page - 1;
            }
            // Clears the list's loading flag so another load-more can fire.
            listView.setLoading(false);
            return;
        }
        // Shows the progress dialog and resets the views only for a first or empty load. Loading
        // page 3 over 20 shown fans keeps the list visible without a dialog.
        if (fans.size() == 0 || page == 1) {
            // Keeps paging at one page until the response supplies the real count.
            totalPages = 1;
            setEmptyState(false);
            getBaseActivity().showProgress();
        } // 加载对话框
        // Re-enables load-more, which onLoadMore turns off once the last page is passed.
        listView.setMore(true);// 第一页或者下拉刷新时
        // 滚动加载更多
        if (page == 1) {
            listView.hideFooter();
        }
        String url = "";
        // Only listType 0 sets a request URL; listType 1 stops here before any request is made.
        if (listType == 0) {
            url = "https://api.service.example/fans/list";
        } else if (listType == 1) {
            return;
        }

        LogUtils.logError(TAG, "type", listType + "");
        LogUtils.logError(TAG, "url", url);
        // Sends the page number and a fixed page size of 10, so totalPages counts pages of ten
        // fans.
        OkHttpClientManager.getBuilder().addParam("page", String.valueOf(page))
                .addParam("perPage", String.valueOf(10)).url(url).build().execute(new StringCallback() {

            @Override
            public void onError(okhttp3.Call call, Exception e) {
                e.printStackTrace();
                listView.setLoading(false);
                getBaseActivity().dismissProgress();
                LogUtils.logError(TAG, "onError", e.toString());
                // Posts to messageHandler instead of changing views here; 1004 rolls back
                // currentPage or shows the error view.
                messageHandler.sendEmptyMessage(1004);
            }

            @Override
            public void onResponse(String response) {
                getBaseActivity().dismissProgress();// 取消加载对话框
                listView.setLoading(false);// 取消“正在加载”提示

                LogUtils.logError(TAG, "onSuccess", response);
                JSONObject jo = JsonUtils.parseJSONObject(response, new JSONObject());
                int errCode = JsonUtils.getInt(jo, "statusCode", -1);
                switch (errCode) {
                    case 0: {// 请求成功
                        JSONObject dataObj = JsonUtils.getJSONObject(jo, "data", new JSONObject());
                        // With "pages" missing, totalPages becomes 0, and the next onLoadMore
                        // finds currentPage 2 greater than 0 and stops.
                        totalPages = JsonUtils.getInt(dataObj, "pages", 0);// 获取总页数
                        JSONArray ja = JsonUtils.getJSONArray(dataObj, "source", new JSONArray());// 获取粉丝列表
                        ArrayList<Fans> fanList = JsonParser2.parseUserList(ja);
                        // Appends, so pages accumulate; every refresh path clears fans before
                        // asking for page one again.
                        fans.addAll(fanList);// 添加到粉丝全集中

                        // Message 1003 decides between the empty view and refreshing the adapter.
                        messageHandler.sendEmptyMessage(1003);
                        break;
                    }
                    // No message is posted in this branch, so the list and currentPage stay as
                    // they were.
                    case 1: {// 身份信息过期，需要重新登录
                        loginIntent = new Intent(getBaseActivity(), LoginActivity.class);
                        getBaseActivity().startActivity(loginIntent);
                        getBaseActivity().showToast(R.string.request_overdue);// 登录信息已过期，请重新登录
                        break;
                    }
                    default: {
                        String errMsg = JsonUtils.getString(jo, "msg", "");
                        getBaseActivity().showToast(errMsg);

                        // Treats a server-reported failure like a network failure for paging and
                        // views.
                        messageHandler.sendEmptyMessage(1004);
                        break;
                    }
                }
            }

        });
    }

    /**
     * 弹出当前列表的所有分组的对话框
     */
    public void showGroupDialog() {
        // Rebuilds the ids from the adapter's checked positions, which replaces anything selectAll
        // appended.
        selectedUserIds = getSelectedUserIds();
        if (selectedUserIds.size() <= 0) {
            getBaseActivity().showToastById(R.string.user_choose);
            return;// 未选中用户时，不弹出分组对话框
        }
        // The dialog is shown before its list is filled; the adapter and listeners are attached
        // right after show.
        final Dialog shareDialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
        LayoutInflater inflater = LayoutInflater.from(getBaseActivity());
        View layout = inflater.inflate(R.layout.layout_dialog_sort_media_list, null);
        Window dialogWindow = shareDialog.getWindow();
        // Adds 50 pixels of side padding and makes the window full width with the height of its
        // content.
        dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        shareDialog.setContentView(layout);
        shareDialog.show();

        // 设置分类列表
        SortSingleAdapter shopSortAdapter = new SortSingleAdapter(groups, getBaseActivity(), false);
        shopSortAdapter.setOnItemCheckedListener(new SortSingleAdapter.OnItemCheckedListener() {

            @Override
            public void onItemChecked(int index) {
                // 此处决定点击分类之后的逻辑操作
                shareDialog.dismiss();
                // The index comes from the adapter built over groups, so groups must not be
                // replaced while the dialog is open.
                String groupId = groups.get(index).getId();// 获取id
                moveToGroup(groupId);
            }
        });
        ListView sortList = (ListView) layout.findViewById(R.id.sort_list);
        sortList.setAdapter(shopSortAdapter);
        TextView dialogTitle = (TextView) layout.findViewById(R.id.list_title);
        View ok = layout.findViewById(R.id.ok);
        View cancel = layout.findViewById(R.id.cancel);
        dialogTitle.setText(getString(R.string.classification_choose_group));
        // Hidden because picking a group acts at once; cancel only dismisses.
        ok.setVisibility(View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });
    }

    /**
     * 转移组
     *
     * @param groupId 组ID
     */
    private void moveToGroup(String groupId) {

        getBaseActivity().showProgress();
        PostBuilder builder = OkHttpClientManager.postBuilder();

        // Each selected id is sent as its own "userIds" header, so two users produce two headers
        // with the same name; groupId goes as a form parameter.
        for (int i = 0; i < selectedUserIds.size(); i++) {
            Header headers = new Header("userIds", selectedUserIds.get(i));
            builder.addHeader(headers);
        }

        builder.addParam("groupId", groupId).url("https://api.service.example/fans/to-group");

        builder.build().execute(new StringCallback() {

            @Override
            public void onError(okhttp3.Call call, Exception e) {
                e.printStackTrace();
                getBaseActivity().dismissProgress();
                LogUtils.logError(TAG, "onError", e.toString());
                getBaseActivity().showToast(R.string.request_fail);
            }

            @Override
            public void onResponse(String response) {
                getBaseActivity().dismissProgress();
                LogUtils.logError(TAG, "onSuccess", response);
                JSONObject jo = JsonUtils.parseJSONObject(response, new JSONObject());
                int errCode = JsonUtils.getInt(jo, "statusCode", -1);
                switch (errCode) {
                    case 0: {// 请求成功
                        // 清空选中的数据，重新再来
                        if (!ListUtils.isEmpty(selectedUserIds)) {
                            selectedUserIds.clear();// 清空选中用户ID集合
                        }

                        if (!MapUtils.isEmpty(fanAdapter.getCheckedStates())) {
                            fanAdapter.getCheckedStates().clear();// 清空选中项信息
                        }

                        if (!ListUtils.isEmpty(fans)) {
                            fans.clear();
                        }

                        // Restarting at page one lets onLoadMore continue from page two
                        // afterwards.
                        currentPage = 1;
                        // 重新加载
                        loadFans(currentPage);

                        getBaseActivity().showToast(R.string.success_class);
                        break;
                    }

                    case 1: {// 身份信息过期
                        loginIntent = new Intent(getBaseActivity(), LoginActivity.class);
                        getBaseActivity().startActivity(loginIntent);
                        getBaseActivity().showToast(R.string.request_overdue);// 登录信息已过期，请重新登录
                        break;
                    }
                    default: {
                        String errMsg = JsonUtils.getString(jo, "msg", "");
                        getBaseActivity().showToast(errMsg);
                        break;
                    }
                }
            }
        });
    }

    /**
     * 获取已选中的用户的ID集合
     */
    private ArrayList<String> getSelectedUserIds() {
        // Keys of checkedStates are positions into fans, so fans must still hold the same items in
        // the same order as when they were checked; fans.get fails for a position past the end.
        HashMap<Integer, Boolean> checkedStates = fanAdapter.getCheckedStates();
        ArrayList<String> userIds = new ArrayList<String>();
        // Each key counts, whatever its Boolean value is, and the ids come out in HashMap order
        // rather than list order.
        for (Map.Entry<Integer, Boolean> entry : checkedStates.entrySet()) {
            Integer index = entry.getKey();
            userIds.add(fans.get(index).getUserId());
        }
        return userIds;
    }

    /**
     * Type 2 shows the message view with the development notice. Other types reset paging, empty
     * fans and load page one.
     */
    private void reloadList() {
        if (listType == 2) {
            setEmptyState(true);
            noMessageTip.setText(getString(R.string.error_develop));
        } else {
            setEmptyState(false);
            // Sets the empty text now so that a later empty result shows the content message.
            noMessageTip.setText(getString(R.string.error_content));
            currentPage = 1;
            totalPages = 1;
            if (fans != null) {
                fans.clear();
            } else {
                fans = new ArrayList<Fans>();
            }

            loadFans(currentPage);
        }
    }

    /**
     * 若显示数据为空则设为true
     *
     * @param showEmpty
     */
    protected void setEmptyState(boolean showEmpty) {
        // Passing false gives the same result as false in the other two state methods: only the
        // list is visible.
        if (showEmpty) {
            messageView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * 当网络出现故障时则设为true
     *
     * @param needReload
     */
    protected void setErrorState(boolean needReload) {
        // true shows the retry view; its click handler in onClick reloads the list.
        if (needReload) {
            errorView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * 当网络无连接时则设为true
     *
     * @param needReload
     */
    protected void setNetworkState(boolean needReload) {
        // true shows the offline view; tapping it reloads only once a connection exists.
        if (needReload) {
            networkErrorView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            networkErrorView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置和更新listType
     *
     * @param type
     */
    public void setListType(int type) {
        // Only stores the type; it takes effect on the next loadFans or reloadList call.
        listType = type;
    }

    /**
     * 设置和更新sortType
     *
     * @param type
     */
    public void setSortType(int type) {
        // Also resets allPagesLoaded and reloads from page one.
        sortType = type;
        // 排序方式发生变化时，恢复为false
        allPagesLoaded = false;
        reloadList();
    }

    @Override
    public void onClick(View v) {
        // The error view clears fans and reloads; the network view reloads only when connected and
        // otherwise does nothing.
        switch (v.getId()) {
            case R.id.common_error:
                fans.clear();
                reloadList();
                break;
            case R.id.common_network:
                if (NetworkUtils.isNetworkConnected(getBaseActivity())) {
                    reloadList();
                }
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
        // 载入分组
        if (!ListUtils.isEmpty(groups)) {
            groups.clear();
        } else {
            groups = new ArrayList<SortInfo>();
        }
        loadGroups();
    }

    /**
     * 加载更多数据（上拉加载）
     */
    @Override
    public void onLoadMore() {
        // Increments before comparing. With totalPages 3, a call at page 3 makes currentPage 4,
        // which is greater than 3, so it stops load-more and currentPage stays 4.
        currentPage++;
        if (currentPage <= totalPages) {
            loadFans(currentPage);
        } else {
            listView.setMore(false);
            if (!allPagesLoaded) {
                allPagesLoaded = true;
                listView.setMore(false);
            }
        }
    }

    /**
     * Same dialog as showGroupDialog, but for the one fan at position, and it works without any
     * checked rows.
     */
    private void showGroupDialogAt(final int position) {
        final Dialog shareDialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
        LayoutInflater inflater = LayoutInflater.from(getBaseActivity());
        View layout = inflater.inflate(R.layout.layout_dialog_sort_media_list, null);
        Window dialogWindow = shareDialog.getWindow();
        dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        shareDialog.setContentView(layout);
        shareDialog.show();
        // 设置分类列表
        SortSingleAdapter shopSortAdapter = new SortSingleAdapter(groups, getBaseActivity(), false);
        shopSortAdapter.setOnItemCheckedListener(new SortSingleAdapter.OnItemCheckedListener() {

            @Override
            public void onItemChecked(int index) {
                // 此处决定点击分类之后的逻辑操作
                shareDialog.dismiss();
                String groupId = groups.get(index).getId();// 获取id
                // position was captured when the row was tapped and is only used after the user
                // picks a group.
                moveFanToGroup(position, groupId);
            }
        });
        ListView sortList = (ListView) layout.findViewById(R.id.sort_list);
        sortList.setAdapter(shopSortAdapter);
        TextView dialogTitle = (TextView) layout.findViewById(R.id.list_title);
        View ok = layout.findViewById(R.id.ok);
        View cancel = layout.findViewById(R.id.cancel);
        dialogTitle.setText(getString(R.string.classification_choose_group));
        ok.setVisibility(View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });
    }

    /**
     * 将指定位置的粉丝转移到分组
     *
     * @param position 粉丝在列表中的位置
     * @param groupId  组ID
     */
    private void moveFanToGroup(final int position, String groupId) {
        // When offline it only shows a toast; no request is sent and no progress is shown.
        if (!NetworkUtils.isNetworkConnected(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));// 检查网络
        } else {
            getBaseActivity().showProgress();
            // Reads the fan at the tapped position, so fans must hold the same items as when the
            // row was tapped.
            String userId = fans.get(position).getUserId();
            // A one-element local list reuses the header loop, so the request has the same shape
            // as a bulk move; the field of the same name is left untouched.
            ArrayList<String> selectedUserIds = new ArrayList<>();
            selectedUserIds.add(userId);

            PostBuilder builder = OkHttpClientManager.postBuilder();
            for (int i = 0; i < selectedUserIds.size(); i++) {
                Header headers = new Header("userIds", selectedUserIds.get(i));
                builder.addHeader(headers);
            }
            builder.addParam("groupId", groupId).url("https://api.service.example/fans/to-group").build()
                    .execute(new StringCallback() {

                        @Override
                        public void onError(okhttp3.Call call, Exception e) {
                            e.printStackTrace();
                            getBaseActivity().dismissProgress();
                            LogUtils.logError(TAG, "onError", e.toString());
                            getBaseActivity().showToastById(R.string.fail_grouping);// 分组失败
                        }

                        @Override
                        public void onResponse(String response) {
                            getBaseActivity().dismissProgress();
                            LogUtils.logError(TAG, "onSuccess", response);
                            JSONObject jo = JsonUtils.parseJSONObject(response, new JSONObject());
                            int errCode = JsonUtils.getInt(jo, "statusCode", -1);
                            switch (errCode) {
                                case 0:
                                    // Resets paging, clears checked positions and fans, then
                                    // reloads page one so the list shows the new grouping.
                                    currentPage = 1;
                                    fanAdapter.getCheckedStates().clear();
                                    fans.clear();
                                    // 加载粉丝
                                    loadFans(currentPage);
                                    getBaseActivity().showToast(R.string.success_class);// 分组成功
                                    break;
                                case 1:
                                    loginIntent = new Intent(getBaseActivity(), LoginActivity.class);
                                    getBaseActivity().startActivity(loginIntent);
                                    getBaseActivity().showToast(R.string.request_overdue);// 登录信息已过期，请重新登录
                                    break;
                                default:
                                    String errMsg = JsonUtils.getString(jo, "msg", "");
                                    getBaseActivity().showToast(errMsg);
                                    break;
                            }
                        }

                    });
        }
    }

    /**
     * 分组对话框回调接口
     */
    @Override
    public void onGroupClick(int position) {
        // Called by the adapter when a row's group control is tapped.
        showGroupDialogAt(position);
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the fragment, and view updates posted from callbacks run there.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003: {// 加载成功
                    // An empty fans list shows the message view; otherwise the list is shown and
                    // the adapter notified.
                    if (fans != null && fans.size() == 0) {
                        setEmptyState(true);
                    } else {
                        setEmptyState(false);
                        fanAdapter.notifyDataSetChanged();// 通知数据源改变
                    }
                    break;
                }
                case 1004: {// 加载失败
                    // A failed first page shows the retry view. A later page steps currentPage
                    // back, for example from 3 to 2, so the next scroll asks for page 3 again.
                    if (currentPage == 1) {
                        setErrorState(true);
                    } else {
                        currentPage--;
                    }
                    break;
                }
            }
        }
    };
}
