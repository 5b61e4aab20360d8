/*
 * Lists suppliers from the cooperate-cancel-supplier endpoint in pages of 10, inside a reused list
 * layout whose title bar is hidden. onLoadMore raises page; loadData refuses pages beyond maxPage
 * or when offline, and otherwise posts to CooperationListCallback. Row taps open
 * SupplierDetailsActivity with the shop id. The adapter's cancel and delete buttons open
 * confirmation dialogs whose listeners receive the dialog and the row position. deleteCooperation
 * and loadShopsOfSupplier send their requests with that row's shop id.
 */
package com.syrilio.android.client.ui.supplier;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.SupplierAdapter;
import com.syrilio.android.client.model.CooperateSupplier;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.SearchHistoryStore;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

public class StopCooperationFragment extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, SupplierAdapter.OnCancelClickListener,
        SupplierAdapter.OnDeleteClickListener, LoadMoreListView.OnLoadMoreListener {

    static final String TAG = StopCooperationFragment.class.getSimpleName();
    LoadMoreListView listView;
    private View rootView;
    private View errorView;
    private View networkErrorView;
    private View titleBar;
    View messageView;
    private TextView emptyTipView;
    /**
     * Created in setupViews only after the first loadData call, so that call sees it as null.
     */
    ArrayList<CooperateSupplier> dataList;
    SupplierAdapter adapter;
    Intent intent;
    int page = 1;
    /**
     * loadData refuses pages above this value and treats 0 as no limit; it is reset to 1 when a
     * load starts with no rows.
     */
    int maxPage = 1;
    CooperationChangeListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group,
                             Bundle bundle) {
        super.onCreateView(inflater, group, bundle);
        // Reuses the brand-list layout; setupViews hides its title bar.
        rootView = inflater.inflate(R.layout.activity_brand_list, group, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        titleBar = rootView.findViewById(R.id.titlebar);
        listView = (LoadMoreListView) rootView.findViewById(R.id.active_list);
        networkErrorView = rootView.findViewById(R.id.error_network);
        errorView = rootView.findViewById(R.id.error_error);
        messageView = rootView.findViewById(R.id.error_message);
        emptyTipView = (TextView) rootView
                .findViewById(R.id.common_no_message_tip);
        setupViews();
    }

    private void setupViews() {
        titleBar.setVisibility(View.GONE);
        emptyTipView.setText("暂时没有该类型的供货商");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // LayoutParams margins are in pixels: 10 on the left and right.
        params.setMargins(10, 0, 10, 0);
        listView.setLayoutParams(params);
        // The first request is sent before dataList and the adapter exist. loadData's null check
        // treats that as an empty list, so it resets maxPage to 1, hides the error view and shows
        // the host's loading indicator.
        loadData(page);
        dataList = new ArrayList<CooperateSupplier>();
        adapter = new SupplierAdapter(getHostActivity(), dataList);
        adapter.setMode(1);
        adapter.setOnDeleteClickListener(this);
        adapter.setOnCancelClickListener(this);
        listView.setLoadMoreListen(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setHeaderDividersEnabled(false);
        errorView.setOnClickListener(this);
        networkErrorView.setOnClickListener(this);
    }

    /**
     * Built with this fragment. The annotation silences the HandlerLeak lint check on this field.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new CooperationHandler(this);

    public void setListener(CooperationChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Example: at page 2 with the network down, onLoadMore sets page to 3, then loadData toasts
     * and sets page back to 2. On the first page it shows the network-error view instead.
     */
    final void loadData(final int page) {
        if (page > maxPage && maxPage != 0) {
            getHostActivity().showToast(getString(R.string.request_last));
            listView.loadComplete();
        } else if (!NetworkUtils.isNetworkAvailable(getHostActivity())) {
            if (page == 1) {
                setNetworkErrorVisible(true);
            } else {
                getHostActivity().showToast(getString(R.string.request_check_net));
                this.page = page - 1;
            }
            listView.loadComplete();
        } else {
            if (dataList == null || dataList.size() == 0) {
                this.maxPage = 1;
                setErrorVisible(false);
                getHostActivity().showLoading();
            }
            String url = "http://api.shop.example/supplier/manager/cooperate-cancel-supplier";
            HttpClient.post().url(url).addParam("page", String.valueOf(page))
                    .addParam("perPage", String.valueOf(10))
                    .build().enqueue(new CooperationListCallback(this));
        }
    }

    /**
     * Requests every agent shop of the row's supplier with a GET carrying supplierShopId;
     * AllShopCallback gets the reply. When offline it only shows a toast.
     */
    final void loadShopsOfSupplier(int position) {
        if (!NetworkUtils.isNetworkAvailable(getHostActivity())) {
            getHostActivity().showToast(getString(R.string.request_check_net));
        } else {
            String shopId = dataList.get(position).getShopId();
            getHostActivity().showLoading();
            String url = "http://api.shop.example/merchandise/manager/agent-all-shop";
            HttpClient.get().url(url).addParam("supplierShopId", shopId)
                    .build().enqueue(new AllShopCallback(this));
        }
    }

    /**
     * Builds a full-width dialog with 50-pixel side padding. ConfirmLockListener gets the
     * position, and both listeners get the dialog.
     */
    private void showLockDialog(final int position) {
        final Dialog dialog = new Dialog(getHostActivity(), R.style.ScreenDialog);
        View view = LayoutInflater.from(getHostActivity()).inflate(
                R.layout.common_lockagent_dialog, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(view);
        dialog.show();
        Button cancel = (Button) view.findViewById(R.id.cancel);
        Button ok = (Button) view.findViewById(R.id.ok);
        ok.setOnClickListener(new ConfirmLockListener(this, dialog, position));
        cancel.setOnClickListener(new CancelLockListener(this, dialog));
    }

    /**
     * Same dialog setup as showLockDialog, with a delete prompt; the ok listener receives the
     * position.
     */
    public void showDeleteDialog(final int position) {
        final Dialog dialog = new Dialog(getHostActivity(), R.style.ScreenDialog);
        View view = LayoutInflater.from(getHostActivity()).inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(view);
        dialog.show();
        TextView textView = (TextView) view.findViewById(R.id.tips);
        textView.setText("确定删除该供货商吗?");
        Button ok = (Button) view.findViewById(R.id.ok);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        ok.setOnClickListener(new ConfirmDeleteListener(this, dialog, position));
        cancel.setOnClickListener(new CancelDeleteListener(this, dialog));
    }

    /**
     * The supplier is read before the request so DeleteCooperationCallback receives it together
     * with the fragment; position must index dataList.
     */
    final void deleteCooperation(final int position) {
        if (!NetworkUtils.isNetworkAvailable(getHostActivity())) {
            getHostActivity().showToast(getString(R.string.request_check_net));
        } else {
            CooperateSupplier supplier = dataList.get(position);
            String shopId = supplier.getShopId();
            getHostActivity().showLoading();
            String url = "http://api.shop.example/supplier/manager/cooperate-delete";
            HttpClient.get().addParam("supplierShopId", shopId)
                    .url(url).build()
                    .enqueue(new DeleteCooperationCallback(this, supplier));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Retries the current page number without clearing dataList; the network view below
            // also rechecks connectivity and stays up if the device is still offline.
            case R.id.error_error:
                setErrorVisible(false);
                loadData(page);
                break;
            case R.id.error_network:
                if (!NetworkUtils.isNetworkAvailable(getHostActivity())) {
                    getHostActivity().showToast(getString(R.string.request_check_net));
                } else {
                    setNetworkErrorVisible(false);
                    loadData(page);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each state view toggles opposite to the list: showing the error view hides the list, and
     * hiding it brings the list back.
     */
    private void setErrorVisible(boolean b) {
        if (b) {
            errorView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void setNetworkErrorVisible(boolean b) {
        if (b) {
            networkErrorView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            networkErrorView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadMore() {
        // Raised before the call; loadData steps it back if the device is offline.
        page++;
        loadData(page);
    }

    @Override
    public void onCancelClick(int position) {
        // Whole-store agents get a toast instead of a dialog; other users get the lock dialog, but
        // only while the list holds data.
        if (SearchHistoryStore.getUserInfo(getHostActivity()).isWholeStoreAgent()) {
            getHostActivity().showToastRes(R.string.please_stop_whole_store_agent);
        } else {
            if (!ListUtils.isEmpty(dataList)) {
                showLockDialog(position);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {
        // Rows past the end of dataList are ignored. The shop id string must parse as an int, or
        // Integer.parseInt throws NumberFormatException.
        if (position < dataList.size()) {
            String shopId = dataList.get(position).getShopId();
            intent = new Intent(getHostActivity(), SupplierDetailsActivity.class);
            intent.putExtra("data", Integer.parseInt(shopId));
            getHostActivity().startActivity(intent);
        }
    }

    @Override
    public void onDeleteClick(int position) {
        // Deletion from a row first asks for confirmation in the dialog.
        showDeleteDialog(position);
    }
}
