/*
 * Shows a server-paged list of fans and lets the user move either the checked rows or a single row
 * into a group picked from a dialog, or swap the list for an embedded conversation list.
 * onCreateView wires the views and init builds the adapter over the shared fans list, then
 * requests page 1; loadMore advances currentPage while it stays within maxPage. onResume resets
 * groups and requests the group list, and both pickers read that list. selectedUserIds is shared
 * by the selection helpers, getSelectedIds and moveToGroup. scrollView, headerHeight and
 * footerHeight must be set before the view is created.
 */
package com.syrilio.android.client.ui.fans;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.syrilio.android.client.adapter.FansAdapter;
import com.syrilio.android.client.adapter.SortListAdapter;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.model.FanInfo;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.builder.FormRequestBuilder;
import com.syrilio.android.client.okhttp.params.FormParam;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.NavListView;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FansManagerFragment extends BaseFragment implements View.OnClickListener,
        FansAdapter.FanActionListener, NavListView.LoadMoreListener {
    static final String TAG = FansManagerFragment.class.getSimpleName();
    /**
     * These three values are copied into the list view only in onCreateView, so the host must set
     * them before the view exists; later changes do not reach the list.
     */
    public ScrollView scrollView;
    public int footerHeight;
    public int headerHeight;
    NavListView listView;
    FansAdapter adapter;
    ArrayList<FanInfo> fans;
    ArrayList<Category> groups;
    ArrayList<String> selectedUserIds = new ArrayList<>();
    Intent intent;
    private View networkView;
    private View errorView;
    private View messageView;
    private TextView emptyTipView;
    /**
     * With 0 loadFans requests the fans list; with 1 it returns before sending a request and
     * without showing the blocking loader. The value is only read on the next loadFans call.
     */
    private int listType = 0;
    /**
     * When this is 2, reload shows the message view with a fixed tip instead of loading fans.
     */
    private int groupType = 1;

    /**
     * maxPage is reset to 1 whenever page 1 or an empty list is loaded. With maxPage still 1, a
     * loadMore from page 1 makes currentPage 2, which is greater than 1, so no request is sent.
     */
    int maxPage = 1;
    int currentPage = 1;
    private LinearLayout messageLayout;

    Handler handler = new FragmentHandler(this);
    /**
     * Makes the "last page" toast appear once; setGroupType clears it so each group switch can
     * show it again.
     */
    private boolean noMoreShown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.layout_fans_manage, null);

        // The layout is inflated with no parent, and every view used later is looked up here
        // before init runs.
        listView = (NavListView) view.findViewById(R.id.listView);

        messageLayout = (LinearLayout) view.findViewById(R.id.message_linear);

        listView.scrollView = scrollView;
        listView.headerHeight = headerHeight;
        listView.footerHeight = footerHeight;

        errorView = view.findViewById(R.id.common_error);
        messageView = view.findViewById(R.id.common_message);
        emptyTipView = (TextView) view.findViewById(R.id.common_no_message_tip);
        networkView = view.findViewById(R.id.common_network);

        // init must come after the lookups because it sets listeners on errorView and networkView
        // and an adapter on listView.
        init();

        return view;
    }

    /**
     * The adapter wraps the same fans list object that reload and the callbacks change, so
     * clearing or filling fans followed by a notify redraws the rows without a new adapter.
     */
    private void init() {
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);

        fans = new ArrayList<>();
        adapter = new FansAdapter(getBaseActivity(), fans);
        adapter.setFanActionListener(this);
        listView.setAdapter(adapter);
        listView.setMoreLoadListener(this);
        listView.setHeaderDividersEnabled(false);
        loadFans(currentPage);


    }

    /**
     * Restores the fans list and hides the conversation container; the error, message and network
     * views are left as they are.
     */
    public void showList() {
        listView.setVisibility(View.VISIBLE);
        messageLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the list and the state views, then puts a new conversation list fragment into
     * rong_content on every call, replacing any one already there.
     */
    public void showConversationList() {
        listView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        networkView.setVisibility(View.GONE);
        messageLayout.setVisibility(View.VISIBLE);
        ConversationListFragment fragment = new ConversationListFragment();

        // The conversation list URI is built from this app's package name under the rong scheme,
        // with a conversationlist path.
        Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                //设置私信会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                .build();
        fragment.setUri(uri);

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.rong_content, fragment);
        // commit schedules the replacement, so the new fragment appears on a later pass of the
        // main thread rather than before this method returns.
        transaction.commit();

    }

    /**
     * Checked positions are cleared before the mode changes, so entering or leaving selection mode
     * always starts with nothing checked.
     */
    public void setSelectionMode(boolean b) {
        adapter.getSelectedPositions().clear();
        adapter.setSelectionMode(b);
        adapter.notifyDataSetChanged();
    }

    /**
     * Each row is marked checked and its user id is appended. showGroupPicker rebuilds
     * selectedUserIds from the checked positions, so the positions map decides what is moved.
     */
    public void selectAll() {
        for (int i = 0; i < fans.size(); i++) {
            adapter.selectedPositions.put(i, true);
            selectedUserIds.add(fans.get(i).getUserId());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes every position key and empties selectedUserIds, then redraws.
     */
    public void deselectAll() {
        for (int i = 0; i < fans.size(); i++) {
            adapter.selectedPositions.remove(Integer.valueOf(i));
            if (!ListUtils.isEmpty(selectedUserIds)) {
                selectedUserIds.clear();
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * When offline, only a toast is shown. When online, the group list is requested after onResume
     * has emptied or created groups.
     */
    private void loadGroups() {
        if (!NetworkUtils.isConnected(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
        } else {
            HttpClient.get().url("https://api.store.example/fans/group/list")
                    .build().execute(new GroupListCallback(this));
        }
    }

    /**
     * When offline, page 1 shows the network view. For a later page currentPage is rolled back so
     * the next loadMore asks for the same page: loadMore to page 3 offline leaves currentPage at
     * 2, and the next loadMore requests 3 again.
     */
    private void loadFans(int page) {
        if (!NetworkUtils.isConnected(getBaseActivity())) {
            if (page == 1) {
                showNetworkState(true);
            } else {
                getBaseActivity().showToast(getString(R.string.request_check_net));
                currentPage = page - 1;
            }
            // Ends the list's loading state so another load-more can start.
            listView.setLoading(false);
        } else {
            // A first page or an empty list resets maxPage to 1 and shows the blocking loader
            // when a request follows.
            if (fans.size() == 0 || page == 1) {
                maxPage = 1;
                showMessageState(false);
                if (listType != 1) {
                    getBaseActivity().showLoading();
                }
            }
            // Load-more is enabled again before each request, and page 1 also resets the list
            // view's own paging state.
            listView.setMore(true);
            if (page == 1) {
                listView.reset();
            }
            String url = "";
            if (listType == 0) {
                url = "https://api.store.example/fans/list";
            } else if (listType == 1) {
                return;
            }
            LogUtils.debug(TAG, "type", listType + "");
            LogUtils.debug(TAG, "url", url);
            // Each request asks for 10 fans per page; FansListCallback receives this fragment to
            // handle the reply.
            HttpClient.get().addParams("page", String.valueOf(page))
                    .addParams("perPage", String.valueOf(10))
                    .url(url)
                    .build().execute(new FansListCallback(this));
        }
    }

    /**
     * Needs groups to exist, which onResume ensures. Checked positions are turned into user ids
     * first, and with none checked only a toast is shown.
     */
    public void showGroupPicker() {
        selectedUserIds = getSelectedIds();
        if (selectedUserIds.size() <= 0) {
            getBaseActivity().showToastRes(R.string.user_choose);
        } else {

            // The dialog window gets 50 px of side padding, full width and content height.
            final Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);

            LayoutInflater inflate = LayoutInflater.from(getBaseActivity());
            View view = inflate.inflate(R.layout.layout_dialog_sort_media_list, null);

            Window menuDialog = dialog.getWindow();
            menuDialog.getDecorView().setPadding(50, 0, 50, 0);
            //设置menu 宽高
            WindowManager.LayoutParams attributesDialog = menuDialog.getAttributes();
            attributesDialog.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributesDialog.height = WindowManager.LayoutParams.WRAP_CONTENT;
            menuDialog.setAttributes(attributesDialog);

            dialog.setContentView(view);

            dialog.show();

            SortListAdapter sortAdapter = new SortListAdapter(groups, getBaseActivity(), false);
            // to indexes into groups; the move is sent only when from equals R.id.source, and the
            // dialog closes in either case.
            sortAdapter.setOnSortSelectListener(new SortListAdapter.OnSortSelectListener() {
                @Override
                public void onSortSelect(int from, int to) {
                    Category group = groups.get(to);
                    if (from == R.id.source) {
                        moveToGroup(group.get_id());
                    }

                    dialog.dismiss();
                }
            });
            ListView listView2 = (ListView) view.findViewById(R.id.sort_list);
            listView2.setAdapter(sortAdapter);

            //取消
            TextView title = (TextView) view.findViewById(R.id.list_title);
            View ok = view.findViewById(R.id.ok);
            View cancel = view.findViewById(R.id.cancel);
            title.setText(getString(R.string.classification_choose_group));
            // With the OK button hidden, picking a group row is the only way to confirm.
            ok.setVisibility(View.GONE);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


        }
    }

    /**
     * Each id goes out as its own repeated "userIds" form field, alongside a single groupId. The
     * ids are the ones showGroupPicker gathered, as the host clears the checked rows once it opens.
     */
    private void moveToGroup(String grouId) {

        // The loader is shown before the form is built, and GroupMoveCallback receives this
        // fragment to handle the reply.
        getBaseActivity().showLoading();
        FormRequestBuilder builder = HttpClient.postForm();
        for (int i = 0; i < selectedUserIds.size(); i++) {
            builder.addFormParam(new FormParam("userIds", selectedUserIds.get(i)));
        }
        builder.addParams("groupId", grouId)
                .url("https://api.store.example/fans/to-group");
        builder.build().execute(new GroupMoveCallback(this));
    }

    // Fills selectedUserIds with the user ids of all checked rows and returns that list
    private ArrayList<String> getSelectedIds() {
        HashMap<Integer, Boolean> selected = adapter.getSelectedPositions();
        ArrayList<String> idsTmep = new ArrayList<>();
        // HashMap iteration does not follow position order, so ids can come out in any order; each
        // key must still index into fans.
        for (Map.Entry<Integer, Boolean> entry : selected.entrySet()) {
            Integer key = entry.getKey();
            String id = fans.get(key).getUserId();
            idsTmep.add(id);
        }
        // The field list is refilled in place rather than replaced, so the same list object stays
        // in selectedUserIds.
        selectedUserIds.clear();
        selectedUserIds.addAll(idsTmep);
        return selectedUserIds;
    }

    /**
     * Outside group type 2, paging returns to page 1, fans is emptied (or created if null) and
     * page 1 is requested. For example, after browsing to page 4 with 40 fans shown, reload leaves
     * 0 fans, currentPage 1 and maxPage 1 before the request.
     */
    private void reload() {
        if (groupType == 2) {
            showMessageState(true);
            emptyTipView.setText("暂未开放");
        } else {
            showMessageState(false);
            emptyTipView.setText(getString(R.string.error_content));
            currentPage = 1;
            maxPage = 1;
            if (fans != null) {
                fans.clear();
            }else {
                fans = new ArrayList<>();
            }

            loadFans(currentPage);
        }
    }

    /**
     * Each of these three state helpers shows one of the views and hides the others; passing false
     * shows the list and hides the three state views.
     */
    protected void showMessageState(boolean state) {
        if (state) {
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

    protected void showErrorState(boolean state) {
        if (state) {
            errorView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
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
     * Used when page 1 is requested offline; tapping the network view then retries through
     * onClick.
     */
    protected void showNetworkState(boolean state) {
        if (state) {
            networkView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            networkView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only stores the type; it applies on the next loadFans.
     */
    public void setListType(int type) {
        listType = type;
    }


    /**
     * The "last page" toast is re-armed before the reload so the new group's list can show it
     * once.
     */
    public void setGroupType(int groupType) {
        this.groupType = groupType;
        noMoreShown=false;
        reload();
    }

    @Override
    public void onClick(View v) {
        // Tapping the error view always reloads; tapping the network view reloads only when a
        // connection exists, and otherwise does nothing.
        switch (v.getId()) {
            case R.id.common_error:
                fans.clear();
                reload();
                break;
            case R.id.common_network:
                if (NetworkUtils.isConnected(getBaseActivity())) {
                    reload();
                }
                break;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Groups are reset and re-requested on every resume, so a picker opened before the reply
     * arrives lists no groups.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!ListUtils.isEmpty(groups)) {
            groups.clear();
        }else{
            groups = new ArrayList<>();
        }
        loadGroups();
    }

    @Override
    public void loadMore() {
        // For example, with maxPage 3 and currentPage 3, currentPage becomes 4; since 4 is greater
        // than 3, load-more is turned off and the toast appears once.
        currentPage++;
        if (currentPage <= maxPage) {
            loadFans(currentPage);
        } else {
            listView.setMore(false);
            if (!noMoreShown){
                noMoreShown = true;
                listView.setMore(false);
                getBaseActivity().showToast(getString(R.string.request_last));
            }
        }
    }

    /**
     * Called by the adapter when a row's move action is used; the row position is carried into the
     * picker.
     */
    @Override
    public void onMoveItemClick(int position) {
        showGroupPickerFor(position);
    }

    /**
     * Same dialog as showGroupPicker, but a chosen group moves only the row at position.
     */
    private void showGroupPickerFor(final int position) {

        final Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);

        LayoutInflater inflate = LayoutInflater.from(getBaseActivity());
        View view = inflate.inflate(R.layout.layout_dialog_sort_media_list, null);

        Window menuDialog = dialog.getWindow();
        menuDialog.getDecorView().setPadding(50, 0, 50, 0);
        //设置menu 宽高
        WindowManager.LayoutParams attributesDialog = menuDialog.getAttributes();
        attributesDialog.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributesDialog.height = WindowManager.LayoutParams.WRAP_CONTENT;
        menuDialog.setAttributes(attributesDialog);

        dialog.setContentView(view);

        dialog.show();

        SortListAdapter sortAdapter = new SortListAdapter(groups, getBaseActivity(), false);
        sortAdapter.setOnSortSelectListener(new SortListAdapter.OnSortSelectListener() {
            @Override
            public void onSortSelect(int from, int to) {
                Category group = groups.get(to);
                if (from == R.id.source) {
                    moveUserToGroup(position, group.get_id());
                }

                dialog.dismiss();
            }
        });
        ListView listView2 = (ListView) view.findViewById(R.id.sort_list);
        listView2.setAdapter(sortAdapter);

        //取消
        TextView title = (TextView) view.findViewById(R.id.list_title);
        View ok = view.findViewById(R.id.ok);
        View cancel = view.findViewById(R.id.cancel);
        title.setText(getString(R.string.classification_choose_group));
        ok.setVisibility(View.GONE);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Checks the connection first, then sends the same form as moveToGroup with one userIds field.
     * The local list hides the field of the same name, so the checked selection is left unchanged.
     */
    private void moveUserToGroup(int position, String grouId) {
        if (!NetworkUtils.isConnected(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
        } else {
            getBaseActivity().showLoading();
            String userId = fans.get(position).getUserId();
            ArrayList<String> selectedUserIds = new ArrayList<>();
            selectedUserIds.add(userId);
            FormRequestBuilder builder = HttpClient.postForm();
            for (int i = 0; i < selectedUserIds.size(); i++) {
                builder.addFormParam(new FormParam("userIds", selectedUserIds.get(i)));
            }
            builder.addParams("groupId", grouId)
                    .url("https://api.store.example/fans/to-group");
            builder.build().execute(new MoveSingleCallback(this));

        }
    }

}
