/*
 * Lists merchandise from the server ten items per page in the current sort order and lets the user
 * set commission percentages on one item. setupList starts loading, onLoadMore and changeSort move
 * through pages, and the fields page, maxPage and lastPageShown carry the paging state between
 * them. Each request hands this fragment to its callback, which finishes the work; the three
 * show*State methods swap the list with the empty, error or offline views. A row action fetches
 * that item's commission; the popup then edits three percentages, and saveCommission checks them
 * and posts them. The host must set scrollView and the two paddings before onCreateView runs.
 */
package com.syrilio.android.client.ui.commission;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.MerchandiseAdapter;
import com.syrilio.android.client.model.Commission;
import com.syrilio.android.client.model.Merchandise;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.WebViewActivity;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.ListViewUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.ScreenUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.NavListView;

import java.util.ArrayList;

public class CommissionSetFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, MerchandiseAdapter.OnItemActionListener, NavListView.LoadMoreListener {

    /**
     * Tag passed to LogUtils when loadPage logs the sort type.
     */
    static final String TAG = CommissionSetFragment.class.getSimpleName();

    NavListView listView;

    private View dataErrorView, dataNullView, netErrorView;

    /**
     * page is the last page asked for and maxPage the upper bound onLoadMore checks it against;
     * loadPage resets maxPage to 1 whenever it starts a fresh list.
     */
    int maxPage = 1, page = 1;

    /**
     * Copied into listView only once, in onCreateView, so values set after the view is created do
     * not reach the list.
     */
    public int listTopPadding, listBottomPadding;

    MerchandiseAdapter merchandiseAdapter;

    ArrayList<Merchandise> merchandises;

    public ScrollView scrollView;

    /**
     * Set only while the popup exists; FragmentDismissListener sets it back to null on dismiss.
     */
    PopupWindow commissionDialog;

    /**
     * Point at the fields of the most recently built popup, so saveCommission can only read them
     * after showCommissionDialog has run.
     */
    private EditText fullShopCommissionEdit, directRewardEdit, indirectRewardEdit;

    Intent webIntent;

    /**
     * Sent as the sort parameter of every list request; it starts at 1 and only changeSort
     * replaces it.
     */
    int sortType = 1;

    /**
     * Keeps the last-page toast to one showing per sort; only changeSort clears it.
     */
    private boolean lastPageShown;

    private int pendingLoads = 0;

    Handler uiHandler = new FragmentHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_good_agent, null);

        listView = (NavListView) view.findViewById(R.id.list);
        // Hands the host's scroll view and paddings to the list before any data arrives.
        listView.scrollView = scrollView;
        listView.topPadding = listTopPadding;
        listView.bottomPadding = listBottomPadding;

        dataErrorView = view.findViewById(R.id.data_error);
        dataNullView = view.findViewById(R.id.data_null);
        netErrorView = view.findViewById(R.id.net_error);

        // Must follow the findViewById calls, because setupList attaches click listeners to the
        // status views.
        setupList();

        return view;
    }

    /**
     * 初始化商品列表
     */
    private void setupList() {

        dataErrorView.setOnClickListener(this);
        netErrorView.setOnClickListener(this);

        merchandises = new ArrayList<Merchandise>();
        merchandiseAdapter = new MerchandiseAdapter(getBaseActivity(), merchandises, 1);
        merchandiseAdapter.setOnItemActionListener(this);
        listView.setAdapter(merchandiseAdapter);
        listView.setMoreLoadListener(this);
        listView.setHeaderDividersEnabled(false);
        listView.setOnItemClickListener(this);

        loadPage(page, sortType);

    }

    /**
     * 加载商品
     */
    private void loadPage(final int pageNo, int sortType) {
        // When offline, page 1 shows the full offline view and later pages only show a toast. The
        // page counter also steps back, so the next onLoadMore asks for the same page again:
        // onLoadMore raises page to 3, this sets it to 2, and the next scroll requests 3 again.
        // setLoading(false) releases the list's loading flag on both paths.
        if (!NetworkUtils.isConnected(getBaseActivity())) {
            if (pageNo == 1) {
                showNetErrorState(true);
            } else {
                getBaseActivity().showToast(getString(R.string.request_check_net));
                page = pageNo - 1;
            }
            listView.setLoading(false);
            return;
        }

        // Only a fresh list gets the full-screen loading indicator and a maxPage reset; later
        // pages leave both alone.
        if (merchandises.size() == 0 || pageNo == 1) {
            maxPage = 1;
            showNullState(false);
            getBaseActivity().showLoading();
        }

        // Turns load-more back on, since onLoadMore switches it off after passing the last page.
        listView.setMore(true);

        if (pageNo == 1) {
            listView.reset();
        }
        LogUtils.debug(TAG, "sort Type", sortType + "");
        // Asks for one page of 10 items in the given sort order; MerchandiseListCallback receives
        // this fragment to handle the reply.
        HttpClient.get().addParam("sort", String.valueOf(sortType)).addParam("page", String.valueOf(pageNo)).addParam("perPage", String.valueOf(10))
                .url("https://api.shop.example/agent/manager/search-merchandise").build().execute(new MerchandiseListCallback(this));
    }

    /**
     * 保存商品佣金
     */
    private void saveCommission(String goodId) {

        // Trimmed text; an empty field is sent as 0.
        String fullShopCommission = fullShopCommissionEdit.getText().toString().trim();
        String directReward = directRewardEdit.getText().toString().trim();
        String indirectReward = indirectRewardEdit.getText().toString().trim();

        if (StringUtils.isEmpty(fullShopCommission)) {
            fullShopCommission = "0";
        }

        // Each value must be below 100, so 100 itself is refused. Their sum must then not pass
        // 100: 50 + 30 + 20 = 100 is accepted, while 50 + 30 + 21 = 101 is refused.
        if (Integer.parseInt(fullShopCommission) >= 100) {
            getBaseActivity().showToast("设置佣金比例不能大于100");
            return;
        }

        if (StringUtils.isEmpty(directReward)) {
            directReward = "0";
        }

        if (Integer.parseInt(directReward) >= 100) {
            getBaseActivity().showToast("直接伙伴奖励比例不能大于100");
            return;
        }

        if (StringUtils.isEmpty(indirectReward)) {
            indirectReward = "0";
        }

        if (Integer.parseInt(indirectReward) >= 100) {
            getBaseActivity().showToast("间接伙伴奖励比例不能大于100");
            return;
        }

        if ((Integer.parseInt(fullShopCommission) + Integer.parseInt(directReward) + Integer.parseInt(indirectReward)) > 100) {
            getBaseActivity().showToast("佣金之和不能大于100");
            return;
        }

        // The connection is checked only after validation, so a bad value gets its own message
        // even while offline.
        if (!NetworkUtils.isConnected(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
            return;
        }

        getBaseActivity().showLoading();

        // Posts the three percentages as typed, extensionReward fixed at 1, and the item id;
        // CommissionSubmitCallback handles the reply.
        HttpClient.post().addParam("commission", fullShopCommission).addParam("directMerchandiseCommission", directReward).addParam("secondMerchandiseCommission", indirectReward)
                .addParam("extensionReward", String.valueOf(1)).addParam("shopMerchandiseId", goodId).url("https://api.shop.example/agent/manager/commission-setting-single").build().execute(new CommissionSubmitCallback(this));
    }

    /**
     * 空状态
     */
    protected void showNullState(boolean visible) {
        // When visible, each of the three show methods shows its own view and hides the other two
        // and the list; when hidden, all three show the list and hide every status view.
        if (visible) {
            dataNullView.setVisibility(View.VISIBLE);
            dataErrorView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            dataErrorView.setVisibility(View.GONE);
            dataNullView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * 错误状态
     */
    protected void showErrorState(boolean visible) {
        if (visible) {
            dataErrorView.setVisibility(View.VISIBLE);
            dataNullView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            dataErrorView.setVisibility(View.GONE);
            dataNullView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * 网络错误状态
     */
    protected void showNetErrorState(boolean visible) {
        if (visible) {
            netErrorView.setVisibility(View.VISIBLE);
            dataErrorView.setVisibility(View.GONE);
            dataNullView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            netErrorView.setVisibility(View.GONE);
            dataErrorView.setVisibility(View.GONE);
            dataNullView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 改变排序
     */
    public void changeSort(int sortType) {
        // Resets paging and the one-time toast and empties the adapter before loading, so items
        // from the old sort never stay on screen while page 1 of the new sort loads.
        this.sortType = sortType;
        lastPageShown = false;
        page = 1;
        if (!ListUtils.isEmpty(merchandises)) {
            merchandises.clear();
            merchandiseAdapter.notifyDataSetChanged();
        }
        loadPage(page, sortType);
    }

    /**
     * 设置佣金的弹框
     */
    private void showCommissionDialog(Commission commission, int position) {
        // A final copy so the OK listener can read the row index; the item is looked up only when
        // OK is clicked.
        final int position1 = position;
        View view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.layout_dialog_set_commission, null);

        // A focusable popup 80 pixels narrower than the screen, for example 1000 wide on a 1080
        // screen. The transparent background drawable is set along with it.
        commissionDialog = new PopupWindow(view, ScreenUtils.getScreenWidth(getBaseActivity()) - 80, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        commissionDialog.setBackgroundDrawable(new ColorDrawable(0));
        // Dims the activity while the popup is open; FragmentDismissListener sets alpha back to
        // 1.0.
        ListViewUtils.setBackgroundAlpha(getBaseActivity(), 0.8f);

        final TextView setText = (TextView) view.findViewById(R.id.settext);
        fullShopCommissionEdit = (EditText) view.findViewById(R.id.full_shop_commission);
        directRewardEdit = (EditText) view.findViewById(R.id.direct_reward);
        indirectRewardEdit = (EditText) view.findViewById(R.id.indirect_reward);
        final Button ok = (Button) view.findViewById(R.id.dialog_ok);
        final Button cancel = (Button) view.findViewById(R.id.dialog_cancle);

        setText.setText("设置选中商品佣金为：");
        // Must come after the three fields are assigned above, because fillCommission writes into
        // them.
        fillCommission(commission);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Merchandise item = merchandises.get(position1);
                // Clicking OK does not dismiss the popup here; it only runs validation and the
                // request.
                saveCommission(item.getShopMerchandiseId());
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commissionDialog.dismiss();
            }
        });

        commissionDialog.setOnDismissListener(new FragmentDismissListener());
        // Anchored to listView only to get a window token, and centered on the screen.
        commissionDialog.showAtLocation(listView, Gravity.CENTER, 0, 0);
    }

    class FragmentDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            ListViewUtils.setBackgroundAlpha(getBaseActivity(), 1.0f);
            commissionDialog = null;
        }
    }

    /**
     * 填充佣金的值
     */
    private void fillCommission(Commission commission) {

        // A null commission or an empty value leaves that field blank, and saveCommission treats a
        // blank as 0. Each value that is filled in gets its cursor moved to the end of the text.
        if (commission != null) {
            String sellerCommission = commission.getCommission();
            if (!StringUtils.isEmpty(sellerCommission)) {
                fullShopCommissionEdit.setText(sellerCommission);
                Editable ea = fullShopCommissionEdit.getText();
                fullShopCommissionEdit.setSelection(ea.length());
            }

            if (!StringUtils.isEmpty(commission.getDirectMerchandiseCommission())) {
                directRewardEdit.setText(commission.getDirectMerchandiseCommission());
                Editable ea = directRewardEdit.getText();
                directRewardEdit.setSelection(ea.length());
            }

            if (!StringUtils.isEmpty(commission.getSecondMerchandiseCommission())) {
                indirectRewardEdit.setText(commission.getSecondMerchandiseCommission());
                Editable ea = indirectRewardEdit.getText();
                indirectRewardEdit.setSelection(ea.length());
            }
        }
    }

    /**
     * 加加载指定商品的佣金
     */
    private void loadMerchandiseCommission(int position) {
        if (!NetworkUtils.isConnected(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
            return;
        }

        getBaseActivity().showLoading();

        // The row index goes to MerchandiseCommissionCallback along with the item id.
        Merchandise item = merchandises.get(position);
        String shopItemId = item.getShopMerchandiseId();
        HttpClient.get().addParam("shopMerchandiseId", shopItemId).url("https://api.shop.example/agent/manager/merchandise-commission").build().execute(new MerchandiseCommissionCallback(this, position));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks on rows past the end of the data list are ignored. A detail URL is preferred over
        // the item's own URL, and an empty URL opens nothing.
        if (position < merchandises.size()) {
            Merchandise merchandise = merchandises.get(position);
            String url;
            if (merchandise.hasDetail()) {
                url = merchandise.getDetail().getUrl();
            } else {
                url = merchandise.getUrl();
            }

            if (!StringUtils.isEmpty(url)) {
                webIntent = new Intent(getBaseActivity(), WebViewActivity.class);
                webIntent.putExtra("url", url);
                startActivity(webIntent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both retries clear the data and reload page 1 in the current sort; the offline retry
        // checks the connection first and only shows a toast if it is still down.
        switch (v.getId()) {
            case R.id.data_error:
                merchandises.clear();
                loadPage(1, sortType);
                break;
            case R.id.net_error:
                if (!NetworkUtils.isConnected(getBaseActivity())) {
                    getBaseActivity().showToast(getString(R.string.request_check_net));
                } else {
                    merchandises.clear();
                    loadPage(1, sortType);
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
    public void onLoadMore() {
        // page is raised before the check. With maxPage 3 and page 3, page becomes 4, load-more is
        // switched off, and the toast appears only the first time. page keeps rising on each
        // further call.
        page++;
        if (page <= maxPage) {
            loadPage(page, sortType);
        } else {
            listView.setMore(false);
            if (!lastPageShown) {
                lastPageShown = true;
                listView.setMore(false);
                getBaseActivity().showToast(getString(R.string.request_last));
            }
        }

    }

    @Override
    public void onItemAction(int position) {
        // Invoked by MerchandiseAdapter for a row's action; it fetches that row's current
        // commission.
        loadMerchandiseCommission(position);
    }

}
