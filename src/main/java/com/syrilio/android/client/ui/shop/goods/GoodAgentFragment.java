/*
 * Shows a paged list of the shop's goods and lets the user act on each row: put it on the shelf,
 * take it off, delete it, agent it, cancel agency, change its categories or edit it. requestList
 * picks an endpoint from shopScope and listType, fetches ten items per page, appends them to goods
 * and posts message 1003 or 1004 to the handler, which refreshes the adapter and chooses between
 * the list, empty and error views. GoodsAdapter shares the goods list and reports row actions back
 * through the ShopCallbacks listeners implemented here; its selection map is keyed by positions in
 * goods. headerHeight, footerHeight and scrollView are copied into the list only in onCreateView,
 * so they must be set first. Most public methods need goods and goodAdapter, which exist only
 * after onCreateView, and the host must be GoodAgentActivity, whose static goodList supplies the
 * categories.
 */
package com.syrilio.android.client.ui.shop.goods;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.SortBatchAdapter;
import com.syrilio.android.client.adapter.goods.GoodsAdapter;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.param.Header;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.NavListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Receives list clicks, error-view taps, load-more events and every adapter row action. Each row
 * action posts one request and, when statusCode is 0, usually drops the row from goods by
 * position. statusCode 1 sends the user to LoginActivity. Any other code shows the server's msg.
 */
public class GoodAgentFragment extends BaseFragment implements OnClickListener,
        OnItemClickListener, OnItemLongClickListener, ShopCallbacks.PutawayListener,
        ShopCallbacks.AgentListener, ShopCallbacks.DeleteListener, ShopCallbacks.EditListener,
        ShopCallbacks.OfflineListener, ShopCallbacks.CategoryListener, ShopCallbacks.CancelAgentListener,
        NavListView.LoadMoreListener {
    private View rootView;
    private NavListView listView;
    /**
     * headerHeight, footerHeight and scrollView are read once, in onCreateView, and copied into
     * the NavListView; changing them afterwards has no effect on the list.
     */
    public int headerHeight;
    public int footerHeight;
    public ScrollView scrollView;
    private View errorView;// 数据加载失败时候的内容
    private View emptyView;// 数据为空时候的内容
    private View netErrorView;// 网络不可用时显示的内容
    /**
     * Created in setupList and bound to goods, so code that adds or removes items must call
     * notifyDataSetChanged afterwards.
     */
    private GoodsAdapter goodAdapter;
    private SortBatchAdapter sortAdapter;
    /**
     * Backing list for the adapter. Adapter callback positions and selection keys index into it.
     * requestList only appends, so every reload clears it first.
     */
    private ArrayList<Good> goods;
    private Context context;
    /**
     * Sent as the "sort" query parameter on every page request; starts at 1 and changes only
     * through setSortType.
     */
    private int sortType = 1;
    /**
     * Set from data.pages in each successful response and reset to 1 whenever page 1 is requested.
     */
    private int totalPages = 1;
    /**
     * Page last requested. onLoadMore raises it before the request, and a failed later page lowers
     * it again so the next scroll retries the same page.
     */
    private int currentPage = 1;
    /**
     * Set once load-more runs past totalPages; cleared only by setSortType.
     */
    private boolean endReached;
    /**
     * Holds the delayed back-key timer from batchUpdateCategory so onDestroy can cancel it if the
     * fragment goes away before it fires.
     */
    private Timer timer;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment. The
     * request callbacks funnel list refreshes (1003) and failures (1004) through it, so view
     * changes run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    // Used after a page is appended and after onOffline. An empty goods list shows
                    // the empty view; otherwise the list is shown, and reaching the last page
                    // stops load-more. For example, with pages = 3, loading page 3 leaves
                    // currentPage == totalPages, so setMore(false).
                    goodAdapter.notifyDataSetChanged();
                    if (goods != null && goods.size() == 0) {
                        showEmptyView(true);
                    } else {
                        showEmptyView(false);
                        if (currentPage == totalPages) {
                            listView.setMore(false);
                        }
                    }
                    break;
                case 1004:
                    // A failed first page replaces the list with the error view. A failed later
                    // page undoes onLoadMore's increment, so a page-2 failure returns currentPage
                    // to 1.
                    if (currentPage == 1) {
                        showErrorView(true);
                    } else {
                        currentPage--;
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Kept from onCreateView so the row-action dialogs can inflate their layouts later.
     */
    private LayoutInflater inflater;
    /**
     * Read by requestList to choose between the all-shops list and the listType lists. setupList
     * changes it to 1 when the shop is not locked for agency.
     */
    private int shopScope = 0;// 0全部 1参与
    /**
     * Only consulted when shopScope is not 0. Values 1 to 4 select the lists named in requestList;
     * any other value keeps the default endpoint.
     */
    private int listType = 1;

    public void setListType(int type) {
        // Stores the type without reloading; it takes effect on the next requestList call.
        this.listType = type;
    }

    public int getSortType() {
        return sortType;
    }

    /**
     * 商品范围设置
     *
     * @param shopScope 0全部 1参与
     */
    public void setShopScope(int shopScope) {
        // Only stores the value and toggles the adapter's agent buttons; it does not reload.
        // Called before onCreateView, it just sets the field, which setupList may still change to
        // 1. requestList resets the adapter flags again on every load.
        this.shopScope = shopScope;
        if (goodAdapter == null)
            return;
        if (shopScope == 0) {
            goodAdapter.setHideAgentActions(true);
        } else {
            goodAdapter.setHideAgentActions(false);
        }
    }

    /**
     * 设置排序类型并重新加载列表
     */
    public void setSortType(int type) {
        // Resets paging and clears the list before asking for page 1, because requestList appends.
        // Calling it before onCreateView fails, since goods and goodAdapter do not exist yet.
        sortType = type;
        endReached = false;
        currentPage = 1;
        goods.clear();
        goodAdapter.notifyDataSetChanged();
        requestList(currentPage, sortType);
    }

    /**
     * 全选
     */
    public void selectAll(boolean state) {
        // Writes true for keys 0 to size-1 in the adapter's selection map, or removes those keys.
        // Removing rather than storing false matters because getSelectedCount and getSelectedNames
        // count every key present. An empty list changes nothing, but the adapter is still
        // refreshed.
        if (state) {
            for (int i = 0; i < goods.size(); i++) {
                goodAdapter.selectedItems.put(i, true);
            }
            goodAdapter.notifyDataSetChanged();
        } else {
            for (int i = 0; i < goods.size(); i++) {
                goodAdapter.selectedItems.remove(i);
            }
            goodAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取选中项个数
     */
    public int getSelectedCount() {
        // Counts the keys in the selection map, whatever their Boolean values.
        return goodAdapter.selectedItems.size();
    }

    /**
     * 获取选中项商品ID集合
     */
    public ArrayList<String> getSelectedNames() {
        // Despite its name, returns the shop goods id of every key in the adapter's selection map.
        // A key counts as selected whatever its value, and each key must be a valid index into
        // goods.
        HashMap<Integer, Boolean> items = goodAdapter.getSelectedItems();
        ArrayList<String> goodNames = new ArrayList<String>();
        Iterator<Map.Entry<Integer, Boolean>> iterator = items.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Boolean> entry = iterator.next();
            Integer key = entry.getKey();
            goodNames.add(goods.get(key).getShopGoodId());
        }
        return goodNames;
    }

    /**
     * 设置是否全选
     */
    public void setAllChecked(boolean isCheck) {
        goodAdapter.setEditMode(isCheck);
    }

    /**
     * 商品页面全选按钮显示状态
     */
    public boolean isAllChecked() {
        return goodAdapter.isEditMode();
    }

    /**
     * 批量商品分类
     */
    public void batchUpdateCategory(HashMap<Integer, Boolean> selectedItems) {
        // 获取选中商品
        ArrayList<String> selectedGoods = getSelectedNames();
        // 选中的分类编号
        ArrayList<String> categoryIds = new ArrayList<String>();
        // selectedItems comes from the category dialog and is keyed by its row positions; only the
        // keys are used.
        Iterator<Map.Entry<Integer, Boolean>> iterator = selectedItems
                .entrySet().iterator();
        // The category choices are positions in the dialog list, which is goodList without its
        // first entry. Key 0 therefore maps to goodList index 1. onCategory makes the same shift.
        ArrayList<SortInfo> sortInfos = new ArrayList<SortInfo>();
        // Copies goodList before removing entry 0, so the static list shared through
        // GoodAgentActivity is left intact.
        sortInfos.addAll(GoodAgentActivity.goodList);
        sortInfos.remove(0);
        while (iterator.hasNext()) {
            Map.Entry<Integer, Boolean> entry = iterator.next();
            Integer key = entry.getKey();
            // Example: key 2 reads sortInfos index 2, which is goodList index 3.
            SortInfo sortInfo = sortInfos.get(key);
            categoryIds.add(sortInfo.getId());
        }
        // The goods check comes first, so when both lists are empty only the "choose a good" toast
        // appears.
        if (selectedGoods.size() <= 0) {
            getBaseActivity().showToastById(R.string.please_choose_good);
        } else if (categoryIds.size() <= 0) {
            getBaseActivity().showToastById(R.string.classification_choose_please);
        } else {
            getBaseActivity().showProgress(getString(R.string.classification_is_category));
            PostBuilder builder = OkHttpClientManager.postBuilder();
            // Each selected goods id goes out as its own header, all named shopMerchandiseIds; the
            // category ids follow as repeated categoryIds headers.
            for (int i = 0; i < selectedGoods.size(); i++) {
                Header header = new Header("shopMerchandiseIds",
                        selectedGoods.get(i));
                builder.addHeader(header);
            }
            for (int i = 0; i < categoryIds.size(); i++) {
                String categoryId = categoryIds.get(i);
                // A category with an empty id is sent as "0".
                if (StringUtils.isEmpty(categoryId)) {
                    categoryId = "0";
                }
                Header header = new Header("categoryIds", categoryId);
                builder.addHeader(header);
            }
            builder.url("https://api.shop.example/merchandise/manager/batch-update-merchandise-category");
            builder.build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    e.printStackTrace();
                    getBaseActivity().dismissProgress();
                    LogUtils.logError(tag, "onError", e.toString());
                    getBaseActivity().showToast(getString(R.string.request_fail));
                }

                @Override
                public void onResponse(String response) {
                    JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                    LogUtils.logError(tag, "onSuccess", json.toString());
                    try {
                        // statusCode is read as a string and parsed. A missing or non-numeric
                        // value throws, lands in the catch below, and the progress is still
                        // dismissed afterwards.
                        int code = Integer.valueOf(json.getString("statusCode"));
                        if (code == 0) {
                            getBaseActivity().showToast(getString(R.string.success_sort));
                            // On success, a Timer sends a synthetic BACK key 500 ms later to close
                            // the screen. The task runs on the Timer's own thread, which
                            // sendKeyDownUpSync needs because it blocks until the event is
                            // handled. The task cancels its timer after firing.
                            final Timer backTimer = new Timer();
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    Instrumentation inst = new Instrumentation();
                                    inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                                    backTimer.cancel();
                                }
                            };
                            // Kept in the field so onDestroy can cancel the pending back press.
                            timer = backTimer;
                            timer.schedule(task, 500);
                        } else if (code == 1) {
                            getBaseActivity().showToast(
                                    getString(R.string.request_overdue));
                            Intent intent = new Intent(context,
                                    LoginActivity.class);
                            context.startActivity(intent);
                        } else {
                            getBaseActivity().showToast(json.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs for every parsed response, including the exception path.
                    getBaseActivity().dismissProgress();
                }

            });

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host activity. It is later used to build dialogs and intents and is cast to
        // GoodAgentActivity in setupList.
        context = getActivity();
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_good_agent, null);
        listView = (NavListView) rootView.findViewById(R.id.list);
        // Copies the layout values the caller set before the view was created.
        listView.scrollView = scrollView;
        listView.headerHeight = headerHeight;
        listView.footerHeight = footerHeight;
        errorView = rootView.findViewById(R.id.data_error);
        emptyView = rootView.findViewById(R.id.data_null);
        netErrorView = rootView.findViewById(R.id.net_error);
        // setupList builds the adapter and fires the first page request, so the list starts
        // loading as soon as the view exists.
        setupList();
        LogUtils.logBooleanError(tag, "onCreateView", true);
        return rootView;
    }

    /**
     * 设置商品列表
     */
    private void setupList() {
        // Shop info is used only to decide the starting shopScope below.
        Shop shopInfo = UserSession.getShopInfo(context);
        TextView nullTips = (TextView) rootView
                .findViewById(R.id.common_no_message_tip);
        // Hint shown in the empty view when the list has no goods.
        nullTips.setText("为了让钱包可以鼓鼓的,赶紧添加商品吧");
        // Tapping the data-error or network-error view retries through onClick.
        errorView.setOnClickListener(this);
        netErrorView.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // goods is created here and handed to the adapter, so the fragment and the adapter hold
        // the same list.
        goods = new ArrayList<Good>();
        goodAdapter = new GoodsAdapter(getBaseActivity(), goods);
        goodAdapter.setPutawayListener(this);
        goodAdapter.setCategoryListener(this);
        // The selection listener is the host activity itself; the cast fails unless the host is
        // GoodAgentActivity.
        goodAdapter.setSelectionListener((GoodAgentActivity) context);
        goodAdapter.setOfflineListener(this);
        goodAdapter.setDeleteListener(this);
        goodAdapter.setAgentListener(this);
        goodAdapter.setCancelAgentListener(this);
        goodAdapter.setEditListener(this);
        listView.setAdapter(goodAdapter);
        listView.setMoreLoadListener(this);
        // A shop not locked for agency starts on the participating list. This overrides a 0 set
        // earlier through setShopScope.
        if (!shopInfo.isLockAgent()) {
            shopScope = 1;
        }
        requestList(currentPage, sortType);
    }


    /**
     * 商品请求接口
     */
    private void requestList(final int page, int sort) {
        // Without a network, page 1 shows the network-error view, while a later page only toasts
        // and sets currentPage back to page - 1. The list's loading flag is cleared in both cases.
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            if (page == 1) {
                showNetErrorView(true);
            } else {
                getBaseActivity().showToast(getString(R.string.request_check_net));
                currentPage = page - 1;
            }
            listView.setLoading(false);
        } else {
            // The first page, or any load into an empty list, resets the counters, hides the empty
            // view and shows the blocking progress. Later pages load behind the list's own footer.
            if (goods.size() == 0 || page == 1) {
                currentPage = 1;
                totalPages = 1;
                showEmptyView(false);
                getBaseActivity().showProgress();
            }
            // More pages are assumed until handler message 1003 sees currentPage reach totalPages.
            listView.setMore(true);
            if (page == 1) {
                listView.hideFooter();
            }
            // The defaults are reset on every call so agent mode or hidden actions from a previous
            // list type do not carry over.
            String mUrl = "https://api.shop.example/merchandise/manager/my-agent";
            goodAdapter.setAgentMode(false);
            goodAdapter.setHideAgentActions(false);
            // 0：全部   1：参与的
            if (shopScope == 0) {
                mUrl = "https://api.shop.example/merchandise/manager/agent-shop-all";
                goodAdapter.setHideAgentActions(true);
            } else {
                // 1：代理的   2：取消代理的   3：上架的   4：自营下架的
                switch (listType) {
                    case 1:
                        mUrl = "https://api.shop.example/merchandise/manager/my-agent";
                        break;
                    case 2:
                        mUrl = "https://api.shop.example/merchandise/manager/agent-cancel";
                        goodAdapter.setAgentMode(true);
                        break;
                    case 3:
                        mUrl = "https://api.shop.example/merchandise/manager/up-shelves";
                        break;
                    case 4:
                        mUrl = "https://api.shop.example/merchandise/manager/self-shelves-down";
                        break;
                }
            }
            LogUtils.logError(tag, "mUrl", mUrl);
            LogUtils.logError(tag, "sort Type", sort + "");
            GetBuilder goodBuilder = OkHttpClientManager.getBuilder();
            // Query parameters: the current sort, the requested page number, and a fixed page size
            // of 10.
            goodBuilder.addParam("sort", String.valueOf(sort));
            goodBuilder.addParam("page", String.valueOf(page));
            goodBuilder.addParam("perPage", String.valueOf(10));
            goodBuilder.url(mUrl);
            goodBuilder.build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    e.printStackTrace();
                    listView.setLoading(false);
                    getBaseActivity().dismissProgress();
                    LogUtils.logError(tag, "onError", e.toString());
                    handler.sendEmptyMessage(1004);
                }

                @Override
                public void onResponse(String response) {
                    JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                    LogUtils.logError(tag, "onSuccess", json.toString());
                    try {
                        // On status 0, totalPages comes from data.pages, and the items parsed from
                        // data.source are appended before 1003 refreshes the views.
                        int code = Integer.valueOf(json.getString("statusCode"));
                        if (code == 0) {
                            JSONObject data = json.getJSONObject("data");
                            totalPages = data.getInt("pages");
                            ArrayList<Good> pageGoods = JsonParser2.parseMerchandises(data
                                    .getJSONArray("source"));
                            goods.addAll(pageGoods);
                            handler.sendEmptyMessage(1003);
                        } else if (code == 1) {
                            Intent intent = new Intent(getBaseActivity(),
                                    LoginActivity.class);
                            getBaseActivity().startActivity(intent);
                            getBaseActivity().showToast(
                                    getString(R.string.request_overdue));
                        } else {
                            getBaseActivity().showToast(json.getString("msg"));
                            handler.sendEmptyMessage(1004);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(1004);
                    }
                    // Runs after every parsed response, so the progress and the loading flag never
                    // stay on.
                    getBaseActivity().dismissProgress();
                    listView.setLoading(false);
                }
            });
        }
    }

    /**
     * 设置空提示View显示
     */
    protected void showEmptyView(boolean isShow) {
        // Each of the three show*View methods makes exactly one of the four views visible when
        // passed true. Passed false, each shows the list and hides the other three, so the false
        // branches all do the same thing.
        if (isShow) {
            emptyView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置错误提示View显示
     */
    protected void showErrorView(boolean isShow) {
        if (isShow) {
            errorView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置网络错误提示View显示
     */
    protected void showNetErrorView(boolean isShow) {
        if (isShow) {
            netErrorView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            netErrorView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Positions at or beyond goods.size() are ignored. A valid tap opens WebViewActivity with
        // the good's getUrl2 as "url".
        if (position < goods.size()) {
            Intent intentGoodInfo = new Intent(getBaseActivity(),
                    WebViewActivity.class);
            intentGoodInfo.putExtra("url", goods.get(position).getUrl2());
            getBaseActivity().startActivity(intentGoodInfo);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // A long press opens the commission dialog only for goods whose isAgent is true. The
        // method returns true in every case, so the long press is always consumed.
        if (position < goods.size()) {
            Good good = goods.get(position);
            if (good.isAgent()) {
                final Dialog dialog = new Dialog(getBaseActivity(),
                        R.style.transDialog);
                View mRootView = inflater.inflate(
                        R.layout.layout_dialog_good_commission, null);
                Window window = dialog.getWindow();
                // 10 px side padding around a full-width, content-height dialog; the dialog closes
                // on an outside tap or the cancel view.
                window.getDecorView().setPadding(10, 0, 10, 0);
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(layoutParams);
                dialog.setContentView(mRootView);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                View cancelView = mRootView.findViewById(R.id.dialog_cancel);
                TextView name = (TextView) mRootView
                        .findViewById(R.id.good_name);
                TextView supplier = (TextView) mRootView
                        .findViewById(R.id.good_supplier);
                TextView level1 = (TextView) mRootView
                        .findViewById(R.id.good_level1);
                TextView level2 = (TextView) mRootView
                        .findViewById(R.id.good_level2);
                TextView level3 = (TextView) mRootView
                        .findViewById(R.id.good_level3);
                name.setText(good.getBookName());
                supplier.setText(good.getShopName());
                // The three commission levels are shown as their values with "%" appended.
                level1.setText(String.valueOf(good.getCommission() + "%"));
                level2.setText(String.valueOf(good.getLevelOneCommission()
                        + "%"));
                level3.setText(String.valueOf(good.getLevelTwoCommission()
                        + "%"));
                cancelView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // The network-error view retries only when the network is back; otherwise the tap does
        // nothing. Both retries clear goods first, because requestList appends.
        switch (v.getId()) {
            case R.id.net_error:
                if (NetworkUtils.isNetworkAvailable(getBaseActivity())) {
                    goods.clear();
                    currentPage = 1;
                    requestList(currentPage, sortType);
                }
                break;
            case R.id.data_error:
                goods.clear();
                currentPage = 1;
                requestList(currentPage, sortType);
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
    public void onDestroy() {
        // Cancels the pending back-key press from a successful batch update so it cannot fire
        // after the fragment is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onLoadMore() {
        // currentPage is raised before the check. With totalPages 2 and currentPage 2, it becomes
        // 3, no request is sent, and load-more is switched off. currentPage stays past totalPages
        // until a reload resets it.
        currentPage++;
        if (currentPage <= totalPages) {
            requestList(currentPage, sortType);
        } else {
            listView.setMore(false);
            if (!endReached) {
                endReached = true;
                listView.setMore(false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.logIntError(tag, "onActivityResult", resultCode);
        // Any returning activity, whatever the request code or result, reloads from page 1. onEdit
        // starts its editors with request code 1001.
        currentPage = 1;
        goods.clear();
        goodAdapter.notifyDataSetChanged();
        requestList(currentPage, sortType);
    }

    @Override
    public void onDelete(final int position) {
        // Asks for confirmation first. The delete request starts only when OK is tapped, and a
        // successful reply removes the row at the position the adapter reported.
        final Dialog dialog = new Dialog(context,
                R.style.ScreenDialog);
        View customView = inflater.inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        dialog.setContentView(customView);
        dialog.show();
        TextView textView = (TextView) customView.findViewById(R.id.tips);
        textView.setText("确定删除该商品吗?");
        View cancelView = customView.findViewById(R.id.cancel);
        View okView = customView.findViewById(R.id.ok);
        okView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The good is looked up when OK is tapped, not when the dialog opened.
                final Good good = goods.get(position);
                getBaseActivity().showProgress("正在删除商品");
                OkHttpClientManager
                        .postBuilder()
                        .url("https://api.shop.example/merchandise/manager/delete-merchandise")
                        .addParam("shopMerchandiseId", good.getShopGoodId())
                        .build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        getBaseActivity().dismissProgress();
                        LogUtils.logError(tag, "onError", e.toString());
                        getBaseActivity().showToast(
                                getString(R.string.request_fail));
                    }

                    @Override
                    public void onResponse(String response) {
                        JSONObject json = JsonUtils.parseJSONObject(response,
                                new JSONObject());
                        LogUtils.logError(tag, "onSuccess", json.toString());
                        try {
                            int code = Integer.valueOf(json
                                    .getString("statusCode"));
                            if (code == 0) {
                                getBaseActivity().showToast(
                                        getString(R.string.success_good_delete));
                                // Only the local row is removed; the list is not refetched, and
                                // the empty view is not rechecked here.
                                goods.remove(position);
                                goodAdapter.notifyDataSetChanged();
                            } else if (code == 1) {
                                Intent intent = new Intent(getBaseActivity(),
                                        LoginActivity.class);
                                getBaseActivity().startActivity(intent);
                                getBaseActivity().showToast(
                                        getString(R.string.request_overdue));
                            } else {
                                getBaseActivity().showToast(
                                        json.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        getBaseActivity().dismissProgress();
                    }
                });
            }
        });
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onCategory(final int position) {
        // Needs GoodAgentActivity.goodList to be loaded with at least one entry, because the
        // dialog lists it without its first entry.
        if (GoodAgentActivity.goodList == null
                || GoodAgentActivity.goodList.size() == 0) {
            getBaseActivity().showToast(getString(R.string.request_fail_sort));
        } else {
            final Dialog dialog = new Dialog(context,
                    R.style.ScreenDialog);
            View customView = inflater.inflate(
                    R.layout.layout_dialog_sort_batch, null);
            Window window = dialog.getWindow();
            window.getDecorView().setPadding(50, 0, 50, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            dialog.setContentView(customView);
            dialog.show();
            // The dialog works on a copy, so removing entry 0 leaves the static goodList
            // unchanged.
            final ArrayList<SortInfo> sortList = new ArrayList<SortInfo>();
            sortList.addAll(GoodAgentActivity.goodList);
            sortList.remove(0);
            sortAdapter = new SortBatchAdapter(sortList, context);
            ListView mListView = (ListView) customView
                    .findViewById(R.id.sort_list);
            mListView.setAdapter(sortAdapter);
            mListView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // A row tap toggles the checkbox that SortBatchAdapter tagged with that row's
                    // Integer position, so the adapter must tag each checkbox that way.
                    CheckBox checkBox = (CheckBox) view.findViewWithTag(position);
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });
            View cancelView = customView.findViewById(R.id.cancel);
            View okView = customView.findViewById(R.id.ok);
            okView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    ArrayList<String> categoryIds = new ArrayList<String>();
                    // Every key in the adapter's checked-state map is taken as a chosen row of
                    // sortList, whatever its value.
                    HashMap<Integer, Boolean> selectedItems = sortAdapter
                            .getCheckedStates();
                    Iterator<Map.Entry<Integer, Boolean>> iterator = selectedItems
                            .entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, Boolean> entry = iterator.next();
                        Integer key = entry.getKey();
                        SortInfo sortInfo = sortList.get(key);
                        categoryIds.add(sortInfo.getId());
                    }
                    if (categoryIds.size() <= 0) {
                        getBaseActivity().showToastById(
                                R.string.classification_choose_please);
                    } else {
                        getBaseActivity().showProgress();
                        PostBuilder builder = OkHttpClientManager.postBuilder();
                        // As in batchUpdateCategory, category ids go out as repeated categoryIds
                        // headers, with an empty id sent as "0". The single goods id is added as a
                        // normal parameter.
                        for (int i = 0; i < categoryIds.size(); i++) {
                            String categoryId = categoryIds.get(i);
                            if (StringUtils.isEmpty(categoryId)) {
                                categoryId = "0";
                            }
                            Header header = new Header("categoryIds", categoryId);
                            builder.addHeader(header);
                        }
                        builder.addParam("shopMerchandiseIds", goods
                                .get(position).getShopGoodId());
                        builder.url("https://api.shop.example/merchandise/manager/batch-update-merchandise-category");
                        builder.build().execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                e.printStackTrace();
                                getBaseActivity().dismissProgress();
                                LogUtils.logError(tag, "onError", e.toString());
                                getBaseActivity().showToast(
                                        getString(R.string.request_fail));
                            }

                            @Override
                            public void onResponse(String response) {
                                JSONObject json = JsonUtils.parseJSONObject(response,
                                        new JSONObject());
                                LogUtils.logError(tag, "onSuccess", json.toString());
                                try {
                                    int code = Integer.valueOf(json
                                            .getString("statusCode"));
                                    // Success only shows a toast; the row stays in the list.
                                    if (code == 0) {
                                        getBaseActivity().showToastById(
                                                R.string.classification_complete);
                                    } else if (code == 1) {
                                        Intent intent = new Intent(
                                                getBaseActivity(), LoginActivity.class);
                                        getBaseActivity().startActivity(intent);
                                        getBaseActivity().showToast(
                                                getString(R.string.request_overdue));
                                    } else {
                                        getBaseActivity().showToast(
                                                json.getString("msg"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                getBaseActivity().dismissProgress();
                            }

                        });
                    }
                }
            });
            cancelView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onOffline(final int position) {
        // Confirmation dialog for taking a good off the shelf. On success the row is removed,
        // because it no longer belongs on the shelf list.
        final Dialog dialog = new Dialog(context,
                R.style.ScreenDialog);
        View customView = inflater.inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        dialog.setContentView(customView);
        dialog.show();
        TextView textView = (TextView) customView.findViewById(R.id.tips);
        textView.setText("确定下架该商品吗?");
        View cancelView = customView.findViewById(R.id.cancel);
        View okView = customView.findViewById(R.id.ok);
        okView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getBaseActivity().showProgress("正在下架...");
                // The good is read after the dialog closes, at the moment OK is tapped.
                final Good good = goods.get(position);
                OkHttpClientManager
                        .postBuilder()
                        .url("https://api.shop.example/merchandise/manager/down-merchandise")
                        .addParam("shopMerchandiseId", good.getShopGoodId())
                        .build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        getBaseActivity().dismissProgress();
                        LogUtils.logError(tag, "onError", e.toString());
                        getBaseActivity().showToast(
                                getString(R.string.request_fail));
                    }

                    @Override
                    public void onResponse(String response) {
                        JSONObject json = JsonUtils.parseJSONObject(response,
                                new JSONObject());
                        LogUtils.logError(tag, "onSuccess", json.toString());
                        try {
                            int code = Integer.valueOf(json
                                    .getString("statusCode"));
                            if (code == 0) {
                                getBaseActivity().showToast(
                                        getString(R.string.success_good_down));
                                goods.remove(position);
                                goodAdapter.notifyDataSetChanged();
                            } else if (code == 1) {
                                getBaseActivity().showToast(
                                        getString(R.string.request_overdue));
                                Intent intent = new Intent(context,
                                        LoginActivity.class);
                                context.startActivity(intent);
                            } else {
                                getBaseActivity().showToast(
                                        json.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Posted after every parsed response, success or not, so removing the last
                        // row switches to the empty view.
                        handler.sendEmptyMessage(1003);
                        getBaseActivity().dismissProgress();
                    }
                });
            }
        });
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onAgent(final int position) {
        // No confirmation: the agent request goes out at once with the supplier's shop id and the
        // goods id, and success removes the row.
        final Good good = goods.get(position);
        getBaseActivity().showProgress("正在代理商品");
        OkHttpClientManager
                .postBuilder()
                .url("https://api.shop.example/merchandise/manager/agent-single")
                .addParam("supplierShopId", good.getShopId())
                .addParam("shopMerchandiseId", good.getShopGoodId())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                getBaseActivity().dismissProgress();
                LogUtils.logError(tag, "onError", e.toString());
                getBaseActivity().showToast(getString(R.string.request_fail));
            }

            @Override
            public void onResponse(String response) {
                JSONObject json = JsonUtils.parseJSONObject(response,
                        new JSONObject());
                LogUtils.logError(tag, "onSuccess", json.toString());
                try {
                    int code = Integer.valueOf(json.getString("statusCode"));
                    if (code == 0) {
                        getBaseActivity().showToast(
                                getString(R.string.success_good_agent));
                        goods.remove(position);
                        goodAdapter.notifyDataSetChanged();
                    } else if (code == 1) {
                        Intent intent = new Intent(getBaseActivity(),
                                LoginActivity.class);
                        getBaseActivity().startActivity(intent);
                        getBaseActivity().showToast(
                                getString(R.string.request_overdue));
                    } else {
                        getBaseActivity().showToast(json.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getBaseActivity().dismissProgress();
            }
        });
    }

    @Override
    public void onCancelAgent(final int position) {
        // Confirmation dialog for cancelling agency. Once confirmed, it sends the supplier shop id
        // and goods id, and success removes the row.
        final Dialog dialog = new Dialog(context,
                R.style.ScreenDialog);
        View customView = inflater.inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        dialog.setContentView(customView);
        dialog.show();
        TextView textView = (TextView) customView.findViewById(R.id.tips);
        textView.setText("确定取消代理商品吗?");
        View cancelView = customView.findViewById(R.id.cancel);
        View okView = customView.findViewById(R.id.ok);
        okView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                final Good good = goods.get(position);
                getBaseActivity().showProgress("正在取消代理");
                OkHttpClientManager
                        .postBuilder()
                        .url("https://api.shop.example/merchandise/manager/cancel-single")
                        .addParam("supplierShopId", good.getShopId())
                        .addParam("shopMerchandiseId", good.getShopGoodId())
                        .build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        getBaseActivity().dismissProgress();
                        LogUtils.logError(tag, "onError", e.toString());
                        getBaseActivity().showToast(
                                getString(R.string.request_fail));
                    }

                    @Override
                    public void onResponse(String response) {
                        JSONObject json = JsonUtils.parseJSONObject(response,
                                new JSONObject());
                        LogUtils.logError(tag, "onSuccess", json.toString());
                        try {
                            int code = Integer.valueOf(json
                                    .getString("statusCode"));
                            if (code == 0) {
                                getBaseActivity().showToast(
                                        getString(R.string.success_good_unagent));
                                goods.remove(position);
                                goodAdapter.notifyDataSetChanged();
                            } else if (code == 1) {
                                Intent intent = new Intent(getBaseActivity(),
                                        LoginActivity.class);
                                getBaseActivity().startActivity(intent);
                                getBaseActivity().showToast(
                                        getString(R.string.request_overdue));
                            } else {
                                getBaseActivity().showToast(
                                        json.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        getBaseActivity().dismissProgress();
                    }
                });
            }
        });
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onPutaway(final int position) {
        // No confirmation: the put-on-shelf request goes out at once, and success removes the row.
        final Good good = goods.get(position);
        getBaseActivity().showProgress("正在上架商品");
        OkHttpClientManager
                .postBuilder()
                .url("https://api.shop.example/merchandise/manager/up-merchandise")
                .addParam("shopMerchandiseId", good.getShopGoodId()).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        LogUtils.logError(tag, "onError", e.toString());
                        getBaseActivity().dismissProgress();
                        getBaseActivity().showToast(
                                getString(R.string.request_fail));
                    }

                    @Override
                    public void onResponse(String response) {
                        JSONObject json = JsonUtils.parseJSONObject(response,
                                new JSONObject());
                        LogUtils.logError(tag, "onSuccess", json.toString());
                        try {
                            int code = Integer.valueOf(json
                                    .getString("statusCode"));
                            if (code == 0) {
                                getBaseActivity().showToast(
                                        getString(R.string.success_good_up));
                                goods.remove(position);
                                goodAdapter.notifyDataSetChanged();
                            } else if (code == 1) {
                                Intent intent = new Intent(getBaseActivity(),
                                        LoginActivity.class);
                                getBaseActivity().startActivity(intent);
                                getBaseActivity().showToast(
                                        getString(R.string.request_overdue));
                            } else {
                                getBaseActivity().showToast(
                                        json.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        getBaseActivity().dismissProgress();
                    }
                });
    }

    @Override
    public void onEdit(int position) {
        // Goods of type 2 open ServiceEditActivity and all others open BookEditActivity. Either
        // way the Good object is passed as the "good" extra.
        Good good = goods.get(position);
        Intent intent = new Intent();
        // 类型2为服务类商品
        if (good.getMGoodType() == 2) {
            intent.setClass(getBaseActivity(), ServiceEditActivity.class);
        } else {
            intent.setClass(getBaseActivity(), BookEditActivity.class);
        }
        intent.putExtra("good", goods.get(position));
        // Request code 1001. When the editor returns, onActivityResult reloads the list from page
        // 1.
        startActivityForResult(intent, 1001);
    }
}
