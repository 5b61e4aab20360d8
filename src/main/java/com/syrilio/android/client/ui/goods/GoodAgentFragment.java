/*
 * Shows a paged list of the shop's agent merchandise and handles per-item actions on it: open,
 * commission preview, delete, shelf up or down, agent, cancel agent, edit and category assignment.
 * onCreateView builds the views and initViews wires this fragment into DefaultGoodAdapter as every
 * action listener, then loads page 1. loadData picks an endpoint from shopType and agentType and
 * sends sort, page and perPage to it, with results handed to AgentListCallback. The goods list is
 * shared with the adapter, and the adapter's selectedMap keys are positions in it, which
 * getSelectedIds and batchUpdateCategory turn into merchandise ids. Confirmation dialogs delegate
 * their OK buttons to separate listener classes that receive this fragment, the dialog and the
 * item position.
 */
package com.syrilio.android.client.ui.goods;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.CategoryAdapter2;
import com.syrilio.android.client.adapter.DefaultGoodAdapter;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.model.Merchandise;
import com.syrilio.android.client.model.ShopInfo;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.builder.RequestBuilder;
import com.syrilio.android.client.okhttp.builder.RequestBuilder2;
import com.syrilio.android.client.okhttp.param.FormParam;
import com.syrilio.android.client.ui.WebViewActivity;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.SearchHistoryStore;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.NavListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GoodAgentFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, GoodActionListener.OnGoodSelectListener, GoodActionListener.OnEditListener,
        GoodActionListener.OnGoodEditListener, GoodActionListener.OnDeleteListener, GoodActionListener.OnGoodSortListener,
        GoodActionListener.OnAgentActionListener, GoodActionListener.OnCancelAgentListener, NavListView.LoadMoreListener {
    static final String TAG = GoodAgentFragment.class.getSimpleName();
    /**
     * Backing list handed to DefaultGoodAdapter in initViews, so clearing it here empties the
     * adapter too; item positions and selection keys all index into it.
     */
    ArrayList<Merchandise> goods;
    NavListView listView;
    public ScrollView scrollView;
    private View contentView;
    private View netErrorView;
    private View dataErrorView;
    private View dataNullView;
    Context context;

    DefaultGoodAdapter goodAdapter;
    /**
     * Upper page bound checked by onLoadMore; loadData puts it back to 1 whenever it reloads from
     * the first page.
     */
    int totalPages = 1;
    int currentPage = 1;
    private int sortType = 1;
    public int navPosition;
    public int navCount;
    /**
     * Keeps the last-page toast from showing more than once; only setSortType clears it again.
     */
    private boolean noMoreData;

    Handler handler = new GoodAgentHandler(this);

    /**
     * Read by loadData at request time, so a change takes effect only on the next load; initViews
     * forces it to 1 when the stored shop info is not all shops.
     */
    private int shopType = 0;//0 代表所有店铺 其他代表本店
    private LayoutInflater inflater;
    private int agentType = 1;//1  代销中商品 2 已取消代销 3商品营销中 4下架中商品


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        this.inflater = inflater;
        contentView = inflater.inflate(R.layout.fragment_good_agent, null);
        listView = (NavListView) contentView.findViewById(R.id.list);
        // These three values are copied into the list view once, so they must be set on the
        // fragment before onCreateView runs; later changes are not passed on.
        listView.scrollView = scrollView;
        listView.navPosition = this.navPosition;
        listView.navCount = this.navCount;
        dataErrorView = contentView.findViewById(R.id.data_error);
        dataNullView = contentView.findViewById(R.id.data_null);
        netErrorView = contentView.findViewById(R.id.net_error);
        initViews();
        LogUtils.log(TAG, "onCreateView", true);
        return contentView;
    }

    private void initViews() {
        ShopInfo shopInfo = SearchHistoryStore.getShopInfo(context);
        TextView noMessageTip = (TextView) contentView.findViewById(R.id.common_no_message_tip);
        noMessageTip.setText("为了让钱包可以鼓鼓的,赶紧添加商品吧");
        dataErrorView.setOnClickListener(this);
        netErrorView.setOnClickListener(this);

        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // goods and goodAdapter are created only here, so setSortType, selectAll and the other
        // adapter-facing methods need onCreateView to have run first.
        goods = new ArrayList<>();
        goodAdapter = new DefaultGoodAdapter(getBaseActivity(), goods);
        // The cast requires this fragment to be hosted in GoodAgentActivity.
        goodAdapter.setActivity((GoodAgentActivity) context);
        goodAdapter.setOnAgentActionListener((GoodActionListener.OnAgentActionListener) this);
        goodAdapter.setOnGoodSelectListener((GoodActionListener.OnGoodSelectListener) this);
        goodAdapter.setOnGoodSortListener((GoodActionListener.OnGoodSortListener) this);
        goodAdapter.setOnGoodEditListener((GoodActionListener.OnGoodEditListener) this);
        goodAdapter.setOnEditListener((GoodActionListener.OnEditListener) this);
        goodAdapter.setOnCancelAgentListener((GoodActionListener.OnCancelAgentListener) this);
        goodAdapter.setOnDeleteListener((GoodActionListener.OnDeleteListener) this);
        listView.setAdapter(goodAdapter);
        listView.setMoreLoadListener(this);
        // Only overrides toward 1; when the shop info is all shops, whatever shopType already
        // holds (0 by default or a value from setShopType) is kept.
        if (!shopInfo.isAllShops()) {
            shopType = 1;
        }
        loadData(currentPage, sortType);
    }

    /**
     * Loads one page for the given sort and lets AgentListCallback handle the reply. Offline on
     * page 1 it shows the network error view; offline on a later page it toasts and steps
     * currentPage back, so with page 3 failing currentPage becomes 2 and the next load-more asks
     * for page 3 again.
     */
    private void loadData(int page, int sort) {
        if (!NetworkUtils.isConnected(getBaseActivity())) {
            if (page == 1) {
                showNetErrorView(true);
            } else {
                getBaseActivity().showToast(getString(R.string.request_check_net));
                currentPage = page - 1;
            }

            // Clears the list's loading state on the offline path, since no callback will arrive
            // to do it.
            listView.setLoading(false);
            return;
        }
        // A first-page load, or any load while the list is empty, resets both counters, hides the
        // empty view and shows the loading dialog.
        if (goods.size() == 0 || page == 1) {
            currentPage = 1;
            totalPages = 1;
            showNullView(false);
            getBaseActivity().showLoadingDialog();
        }
        listView.setMore(true);
        if (page == 1) {
            listView.resetLoadMore();
        }
        String url = "https://api.shop.example/merchandise/manager/my-agent";
        // Both adapter modes are cleared first, so only the branch taken below can turn one on.
        goodAdapter.setAgentCancelMode(false);
        goodAdapter.setAllShopMode(false);
        // shopType 0 always uses the all-shop endpoint whatever agentType holds; otherwise
        // agentType picks one. For example, shopType 1 with agentType 2 uses the cancelled-agent
        // endpoint and turns on cancel mode. An agentType outside 1 to 4 keeps the default
        // endpoint.
        if (shopType == 0) {
            url = "https://api.shop.example/merchandise/manager/agent-shop-all";
            goodAdapter.setAllShopMode(true);
        } else {
            switch (agentType) {
                case 1:
                    url = "https://api.shop.example/merchandise/manager/my-agent";
                    break;
                case 2:
                    url = "https://api.shop.example/merchandise/manager/agent-cancel";
                    goodAdapter.setAgentCancelMode(true);
                    break;
                case 3:
                    url = "https://api.shop.example/merchandise/manager/up-shelves";
                    break;
                case 4:
                    url = "https://api.shop.example/merchandise/manager/self-shelves-down";
                    break;
            }
        }
        LogUtils.log(TAG, "mUrl", url);
        LogUtils.log(TAG, "sort Type", "" + sort);
        RequestBuilder mRequestBuilder = HttpClient.createRequest();
        mRequestBuilder.addParam("sort", String.valueOf(sort));
        mRequestBuilder.addParam("page", String.valueOf(page));
        // Pages are requested ten items at a time.
        mRequestBuilder.addParam("perPage", String.valueOf(10));
        mRequestBuilder.url(url);
        mRequestBuilder.build().execute(new AgentListCallback(this));
    }

    /**
     * Each of the three show methods leaves exactly one of the four views visible: true shows its
     * own placeholder and hides the list, false shows the list and hides all three placeholders.
     */
    protected void showNullView(boolean isShow) {
        if (isShow) {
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

    protected void showDataErrorView(boolean isShow) {
        if (isShow) {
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

    protected void showNetErrorView(boolean isShow) {
        if (isShow) {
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
     * Only stores the value; the list is not reloaded until something calls loadData.
     */
    public void setAgentType(int agentType) {

        this.agentType = agentType;
    }

    public int getSortType() {

        return sortType;
    }

    /**
     * Updates the adapter's all-shop mode right away when the adapter exists, but fetching the
     * matching list waits for the next loadData.
     */
    public void setShopType(int shopType) {
        this.shopType = shopType;
        if (goodAdapter != null) {
            if (shopType == 0) {
                goodAdapter.setAllShopMode(true);
            } else {
                goodAdapter.setAllShopMode(false);
            }

        }
    }


    /**
     * Changing the sort empties the list, clears the last-page flag and reloads from page 1 with
     * the new sort.
     */
    public void setSortType(int sortType) {
        this.sortType = sortType;
        noMoreData = false;
        currentPage = 1;
        goods.clear();
        goodAdapter.notifyDataSetChanged();
        loadData(currentPage, sortType);
    }

    /**
     * Selection is kept in the adapter's selectedMap keyed by list position: selecting marks every
     * position 0 to goods.size()-1, and deselecting removes those same keys.
     */
    public void selectAll(boolean isSelect) {
        if (isSelect) {
            for (int i = 0; i < goods.size(); i++) {
                goodAdapter.selectedMap.put(i, true);
            }
            goodAdapter.notifyDataSetChanged();
        } else {
            for (int i = 0; i < goods.size(); i++) {
                goodAdapter.selectedMap.remove(i);
            }
            goodAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Counts map entries, so every position still present in selectedMap is counted.
     */
    public int getSelectedCount() {
        return goodAdapter.selectedMap.size();
    }


    /**
     * Rebuilt each time onSort opens its dialog, over the category list minus its first entry.
     */
    private CategoryAdapter2 sortAdapter;

    /**
     * Maps each selected position key to the merchandise id at that index in goods; the stored
     * Boolean is ignored, and ids come out in HashMap iteration order rather than list order.
     */
    public ArrayList<String> getSelectedIds() {
        HashMap<Integer, Boolean> hashMap = goodAdapter.getSelectedMap();

        ArrayList<String> selectedIds = new ArrayList<>();
        Iterator<Map.Entry<Integer, Boolean>> iterator = hashMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Boolean> next = iterator.next();
            int key = next.getKey();
            selectedIds.add(goods.get(key).getShopMerchandiseId());
        }
        return selectedIds;
    }

    public void setAllSelected(boolean selectAll) {
        goodAdapter.setAllSelected(selectAll);
    }

    public boolean isAllSelected() {
        return goodAdapter.isAllSelected();
    }

    /**
     * Keys in selectCategoryIds are positions in the category list with its first entry removed,
     * so key 0 maps to categoryList element 1. Missing goods or categories produce a toast instead
     * of a request; otherwise every good id and every category id is sent as a repeated form
     * field.
     */
    public void batchUpdateCategory(HashMap<Integer, Boolean> selectCategoryIds) {

        ArrayList<String> goodIds = getSelectedIds();
        ArrayList<String> categoryIds = new ArrayList<>();
        Iterator<Map.Entry<Integer, Boolean>> iterator = selectCategoryIds.entrySet().iterator();

        ArrayList<Category> categories = new ArrayList<>();
        categories.addAll(GoodAgentActivity.categoryList);
        categories.remove(0);
        while (iterator.hasNext()) {
            Map.Entry<Integer, Boolean> next = iterator.next();
            categoryIds.add(categories.get(next.getKey()).getId());
        }
        if (goodIds.size() <= 0) {
            getBaseActivity().showToastRes(R.string.please_choose_good);
        } else if (categoryIds.size() <= 0) {
            getBaseActivity().showToastRes(R.string.classification_choose_please);
        } else {
            getBaseActivity().showProgressDialog(getString(R.string.classification_is_category));
            RequestBuilder2 mRequestBuilder2 = HttpClient.createFormRequest();
            for (int i = 0; i < goodIds.size(); i++) {
                mRequestBuilder2.addFormParam(new FormParam("shopMerchandiseIds", goodIds.get(i)));
            }
            for (int i = 0; i < categoryIds.size(); i++) {
                String id = categoryIds.get(i);
                // An empty category id is sent as "0".
                if (StringUtils.isEmpty(id)) {
                    id = "0";
                }
                mRequestBuilder2.addFormParam(new FormParam("categoryIds", id));
            }
            mRequestBuilder2.url("https://api.shop.example/merchandise/manager/batch-update-merchandise-category");
            mRequestBuilder2.build().execute(new BatchCategoryCallback(this));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions past the loaded data are ignored.
        if (position < goods.size()) {
            Intent mIntent = new Intent(getBaseActivity(), WebViewActivity.class);
            mIntent.putExtra("url", goods.get(position).getUrl());
            getBaseActivity().startActivity(mIntent);
        }
    }

    /**
     * Opens a commission dialog only for merchandise that has a commission. The method returns
     * true in every case, which tells the list the long press is consumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < goods.size()) {
            final Merchandise merchandise = goods.get(position);
            if (merchandise.hasCommission()) {
                final Dialog mDialog = new Dialog(getBaseActivity(), R.style.transDialog);
                View dialogView = inflater.inflate(R.layout.layout_dialog_good_commission, null);
                Window window = mDialog.getWindow();
                window.getDecorView().setPadding(10, 0, 10, 0);
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;

                attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;  //高度是wrap_content

                window.setAttributes(attributes);

                mDialog.setContentView(dialogView);
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.show();
                View cancel = dialogView.findViewById(R.id.dialog_cancel);


                TextView good_name = (TextView) dialogView.findViewById(R.id.good_name);
                TextView good_supplier = (TextView) dialogView.findViewById(R.id.good_supplier);
                TextView good_level1 = (TextView) dialogView.findViewById(R.id.good_level1);
                TextView good_level2 = (TextView) dialogView.findViewById(R.id.good_level2);
                TextView good_level3 = (TextView) dialogView.findViewById(R.id.good_level3);
                good_name.setText(merchandise.getName());
                good_supplier.setText(merchandise.getSupplierName());
                // Each level's commission is shown with a percent sign appended.
                good_level1.setText(String.valueOf(merchandise.getLevel1Commission() + "%"));
                good_level2.setText(String.valueOf(merchandise.getLevel2Commission() + "%"));
                good_level3.setText(String.valueOf(merchandise.getLevel3Commission() + "%"));
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });
            }
        }
        return true;
    }

    /**
     * The network error placeholder reloads only when a connection is present, while the data
     * error placeholder always retries; both restart from page 1 on an emptied list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.net_error:
                if (NetworkUtils.isConnected(getBaseActivity())) {
                    goods.clear();
                    currentPage = 1;
                    loadData(currentPage, sortType);
                }
                break;
            case R.id.data_error:
                goods.clear();
                currentPage = 1;
                loadData(currentPage, sortType);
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
        currentPage += 1;
        if (currentPage <= totalPages) {
            loadData(currentPage, sortType);
        } else {
            listView.setMore(false);
            if (!noMoreData) {
                noMoreData = true;
                listView.setMore(false);
                Toast.makeText(context, getString(R.string.request_last), 0).show();
            }
        }
    }

    /**
     * Any returning activity, whatever the request or result code, causes a full reload from page
     * 1; onEdit starts its editors this way.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.log(TAG, "onActivityResult", resultCode);
        currentPage = 1;
        goods.clear();
        goodAdapter.notifyDataSetChanged();
        loadData(currentPage, sortType);

    }

    /**
     * Only asks for confirmation here; DeleteConfirmListener receives this fragment, the dialog
     * and the position to act on.
     */
    @Override
    public void onDelete(int position) {
        final Dialog mDialog = new Dialog(context, R.style.ScreenDialog);
        View common_dialog = inflater.inflate(R.layout.common_dialog_new, null);
        Window window = mDialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        //设置窗口大小
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;

        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;  //高度是wrap_content

        window.setAttributes(attributes);

        mDialog.setContentView(common_dialog);
        mDialog.show();
        ((TextView) common_dialog.findViewById(R.id.tips)).setText("确定删除该商品吗?");
        View cancel = common_dialog.findViewById(R.id.cancel);
        common_dialog.findViewById(R.id.ok).setOnClickListener(new DeleteConfirmListener(this, mDialog, position));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * Needs GoodAgentActivity.categoryList to be loaded and non-empty; the dialog lists it without
     * its first entry, the same offset batchUpdateCategory applies.
     */
    @Override
    public void onSort(int position) {
        //商品分类
        if (GoodAgentActivity.categoryList == null || GoodAgentActivity.categoryList.size() == 0) {
            //需要先加载商品分类
            getBaseActivity().showToast(getString(R.string.request_fail_sort));
        } else {
            //初始化选择分类Dialog
            final Dialog mDialog = new Dialog(GoodAgentFragment.this.context, R.style.ScreenDialog);
            View common_dialog = inflater.inflate(R.layout.layout_dialog_sort_batch, null);
            Window window = mDialog.getWindow();
            window.getDecorView().setPadding(50, 0, 50, 0);
            //设置窗口大小
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;

            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;  //高度是wrap_content

            window.setAttributes(attributes);

            mDialog.setContentView(common_dialog);
            mDialog.show();
            final ArrayList<Category> goodSortList = new ArrayList<>();
            goodSortList.addAll(GoodAgentActivity.categoryList);
            goodSortList.remove(0);
            sortAdapter = new CategoryAdapter2(goodSortList, GoodAgentFragment.this.context);

            ListView sort_list = (ListView) common_dialog.findViewById(R.id.sort_list);
            sort_list.setAdapter(sortAdapter);
            // Taps on a category row go to SortItemClickListener, and the OK button's
            // SortConfirmListener gets the trimmed list and the item position.
            sort_list.setOnItemClickListener(new SortItemClickListener(this));
            View cancel = common_dialog.findViewById(R.id.cancel);
            common_dialog.findViewById(R.id.ok).setOnClickListener(new SortConfirmListener(this, mDialog, goodSortList, position));
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

        }
    }

    /**
     * Confirmation only; ShelfDownConfirmListener receives the fragment, dialog and position.
     */
    @Override
    public void onShelfDown(int position) {
        final Dialog mDialog = new Dialog(context, R.style.ScreenDialog);
        View common_dialog = inflater.inflate(R.layout.common_dialog_new, null);
        Window window = mDialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        //设置窗口大小
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;

        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;  //高度是wrap_content

        window.setAttributes(attributes);

        mDialog.setContentView(common_dialog);
        mDialog.show();
        ((TextView) common_dialog.findViewById(R.id.tips)).setText("确定下架该商品吗?");
        View cancel = common_dialog.findViewById(R.id.cancel);
        common_dialog.findViewById(R.id.ok).setOnClickListener(new ShelfDownConfirmListener(this, mDialog, position));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * No confirmation step: a progress dialog is shown and the request is sent at once with the
     * item's supplier shop id and merchandise id, and AgentSingleCallback is given the position.
     */
    @Override
    public void onAgent(int position) {
        Merchandise merchandise = goods.get(position);
        getBaseActivity().showProgressDialog("正在代理商品");
        HttpClient.createFormRequest().url("https://api.shop.example/merchandise/manager/agent-single")
                .addParam("supplierShopId", merchandise.getSupplierShopId())
                .addParam("shopMerchandiseId", merchandise.getShopMerchandiseId())
                .build()
                .execute(new AgentSingleCallback(this, position));
    }

    /**
     * Confirmation only; CancelAgentConfirmListener receives the fragment, dialog and position.
     */
    @Override
    public void onCancelAgent(int position) {
        final Dialog mDialog = new Dialog(context, R.style.ScreenDialog);
        View common_dialog = inflater.inflate(R.layout.common_dialog_new, null);
        Window window = mDialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        //设置窗口大小
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;

        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;  //高度是wrap_content

        window.setAttributes(attributes);

        mDialog.setContentView(common_dialog);
        mDialog.show();
        ((TextView) common_dialog.findViewById(R.id.tips)).setText("确定取消代理商品吗?");
        View cancel = common_dialog.findViewById(R.id.cancel);
        common_dialog.findViewById(R.id.ok).setOnClickListener(new CancelAgentConfirmListener(this, mDialog, position));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * Sent without confirmation, carrying only the merchandise id; ShelfUpCallback is given the
     * position.
     */
    @Override
    public void onShelfUp(int position) {
        Merchandise merchandise = goods.get(position);
        getBaseActivity().showProgressDialog("正在上架商品");

        HttpClient.createFormRequest().url("https://api.shop.example/merchandise/manager/up-merchandise")
                .addParam("shopMerchandiseId", merchandise.getShopMerchandiseId()).build().execute(new ShelfUpCallback(this, position));
    }

    @Override
    public void onEdit(int position) {
        //代理商品编辑
        Merchandise merchandise = goods.get(position);
        Intent intent = new Intent();

        // Merchandise of type 2 opens ServiceEditActivity, and every other type opens
        // BookEditActivity.
        if (merchandise.getType() == 2) {
            intent.setClass(getBaseActivity(), ServiceEditActivity.class);
        } else {
            intent.setClass(getBaseActivity(), BookEditActivity.class);
        }
        intent.putExtra("Good", goods.get(position));
        // Request code 1001; on return onActivityResult reloads the list from page 1.
        startActivityForResult(intent, 1001);
    }
}
