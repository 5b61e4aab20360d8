/*
 * Shows the shop's goods as a list fetched 10 at a time from one of two shelf endpoints, chosen by
 * shelfType, and lets the user act on single goods or on a checked batch. loadGoods sends the page
 * request. Its callback appends the parsed goods to goodList and posts message 1003 or 1004 to the
 * handler, which switches the visible view or rolls back currentPage. onLoadMore, setSortType, the
 * error-view taps and onActivityResult all call loadGoods again; the last three first reset paging
 * to page 1. Row actions send one request each and edit goodList in place, while the category
 * actions read the category list kept statically on GoodSupplierActivity.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.SortBatchAdapter;
import com.syrilio.android.client.adapter.goods.GoodsAdapter2;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.param.Header;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.NavListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Paged list of the shop's goods, 10 per request. It shows either the list, an empty view, a
 * data-error view or a network-error view. The adapter's row buttons call back into onDelete,
 * onCategory, onOffline, onPutaway and onEdit. The host must set scrollView, topOffset and bottomOffset
 * before onCreateView, because they are copied into the list view only there.
 */
public class GoodSupplierFragment extends BaseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ShopCallbacks.PutawayListener, ShopCallbacks.DeleteListener, ShopCallbacks.EditListener, ShopCallbacks.OfflineListener, ShopCallbacks.CategoryListener, NavListView.LoadMoreListener {
    private View rootView;
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Handed to the list view in onCreateView as its parent scroll view; a later assignment has no
     * effect on an already created list.
     */
    public ScrollView scrollView;
    private View dataErrorView, netErrorView;
    private View dataNullView;
    /**
     * Doubles as the paging control: setMore, setLoading and hideFooter drive its load-more
     * footer, and it calls onLoadMore when the user reaches the end.
     */
    private NavListView listView;
    /**
     * Created fresh each time the category dialog opens, and read later by that dialog's OK button
     * to find which categories were checked.
     */
    private SortBatchAdapter sortAdapter;
    private GoodsAdapter2 goodAdapter;
    /**
     * Backing list shared with goodAdapter, so every change here must be followed by
     * notifyDataSetChanged. Created in initViews, so any method touching it needs onCreateView to
     * have run; each loaded page appends to it, and every reset to page 1 clears it first.
     */
    private ArrayList<Good> goodList;
    /**
     * Page count reported by the server's "pages" field for the current sort and shelf; it is
     * reset to 1 before each first-page load until a response sets it.
     */
    private int totalPages = 1;
    /**
     * One-based number of the page last requested. onLoadMore advances it before asking, and
     * failed later pages step it back so the same page is asked for again.
     */
    private int currentPage = 1;
    /**
     * Sent as the "sort" request parameter; changing it through setSortType restarts paging from
     * page 1.
     */
    private int sortType = 1;
    public int topOffset;
    public int bottomOffset;
    /**
     * Set once the user scrolls past the last page and cleared by setSortType; nothing in this
     * class reads it back to change behaviour.
     */
    private boolean isLastPage;
    /**
     * Handler created without a looper argument, so it binds to the looper of the thread that
     * constructs the fragment; the network callbacks post 1003 and 1004 here so that view changes
     * run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003: // list page loaded
                    // goodList is already filled when this message arrives, so a size of 0 after
                    // page 1 means the server has no goods for this shelf and sort.
                    if (goodList != null && goodList.size() == 0) {
                        showEmpty(true);
                    } else {
                        showEmpty(false);
                        // Turns load-more off once the final page is in; e.g. with pages = 3,
                        // loading page 3 leaves currentPage == totalPages and the footer stops
                        // offering more.
                        if (currentPage == totalPages) listView.setMore(false);
                        goodAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1004: // list page failed
                    // Only a failed first page replaces the list with the error view; a failed
                    // later page keeps the rows already shown.
                    if (currentPage == 1) {
                        showDataError(true);
                    } else {
                        // Undoes the increment made in onLoadMore, e.g. page 3 fails, currentPage
                        // goes back to 2, and the next scroll to the end requests page 3 again.
                        currentPage--;
                    }
                    break;
            }
        }
    };
    /**
     * 0 selects the up-shelves endpoint and 1 the self-shelves-down endpoint; any other value
     * falls back to up-shelves.
     */
    private int shelfType = 0;
    /**
     * Holds the last one-shot timer scheduled after a batch category update, so onDestroy can
     * cancel it if it has not fired yet.
     */
    private Timer timer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity is kept as context; initViews casts it to GoodSupplierActivity, so the
        // fragment only works inside that activity.
        context = getActivity();
        layoutInflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_good_agent, null);
        listView = (NavListView) rootView.findViewById(R.id.list);
        // These three values come from public fields the host sets before attaching; topOffset is
        // stored as the list's savedCount and bottomOffset as its savedFirstPosition.
        listView.parentScrollView = scrollView;
        listView.savedCount = topOffset;
        listView.savedFirstPosition = bottomOffset;
        dataErrorView = rootView.findViewById(R.id.data_error);
        dataNullView = rootView.findViewById(R.id.data_null);
        netErrorView = rootView.findViewById(R.id.net_error);
        // initViews already starts the first page request, so every field that request reads
        // (shelfType, sortType) has to be set before this point.
        initViews();
        LogUtils.logBooleanError(TAG, "onCreateView", true);
        return rootView;
    }

    private void initViews() {
        TextView tipTxt = (TextView) rootView.findViewById(R.id.common_no_message_tip);
        // Fixed prompt shown in the empty view when the shelf has no goods.
        tipTxt.setText("为了让钱包可以鼓鼓的,赶紧添加商品吧");
        dataErrorView.setOnClickListener(this);
        netErrorView.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        goodList = new ArrayList<>();
        // The adapter keeps the same list instance, which is why later code clears and appends to
        // goodList rather than replacing it.
        goodAdapter = new GoodsAdapter2(getBaseActivity(), goodList);
        // The host activity receives the adapter's selection changes, e.g. to keep a batch count
        // or select-all control in step.
        goodAdapter.setOnSelectionChangeListener((GoodSupplierActivity) context);
        goodAdapter.setOnCategoryListener(this);
        goodAdapter.setOnListingListener(this);
        goodAdapter.setOnDeleteListener(this);
        goodAdapter.setOnRemoveListener(this);
        goodAdapter.setOnEditListener(this);
        listView.setAdapter(goodAdapter);
        listView.setMoreLoadListener(this);
        // First request, using the initial currentPage of 1 and the current sortType.
        loadGoods(currentPage, sortType);
    }

    /**
     * The parameters shadow the fields of the same names, so the request uses the values passed
     * in, while the no-network branch below changes the field through this.currentPage.
     */
    private void loadGoods(final int  currentPage,final int sortType) {
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            // With no network, a first-page request swaps the list for the network-error view,
            // while a later page only shows a toast and steps the field back so the page can be
            // retried.
            if (currentPage == 1) {
                showNetError(true);
            } else {
                getBaseActivity().showToast(getString(R.string.request_check_net));
                this.currentPage--;
            }
            // Clears the list view's loading state, since no callback will run for a request that
            // was never sent.
            listView.setLoading(false);
        } else {
            // The blocking progress dialog appears only for a first page or an empty list; later
            // pages load behind the list footer instead. Every callback path dismisses it.
            if (goodList.size() == 0 || currentPage == 1) {
                totalPages = 1;
                showEmpty(false);
                getBaseActivity().showProgress();
            }
            // Load-more is re-enabled for each request; the 1003 handler turns it off again when
            // the last page arrives.
            listView.setMore(true);
            // A first page starts without the load-more footer visible.
            if (currentPage == 1) listView.hideFooter();
            // Default endpoint, which also stays in use when shelfType matches no case below.
            String url = "https://api.shop.example/merchandise/manager/up-shelves";
            switch (shelfType) {
                case 0:
                    url = "https://api.shop.example/merchandise/manager/up-shelves";
                    break;
                case 1:
                    url = "https://api.shop.example/merchandise/manager/self-shelves-down";
                    break;
                default:
                    break;
            }
            LogUtils.logError(TAG, "mUrl", url);
            LogUtils.logError(TAG, "sort Type", sortType + "");
            // Page size is fixed at 10, so page n covers server items 10(n-1)+1 to 10n for the
            // given sort.
            OkHttpClientManager.getBuilder()
                    .addParam("sort", String.valueOf(sortType))
                    .addParam("page", String.valueOf(currentPage))
                    .addParam("perPage", String.valueOf(10))
                    .url(url)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onFailure(Call call, Exception e) {
                            e.printStackTrace();
                            // Network failure: stop the footer spinner and the progress dialog,
                            // then let the handler decide between the error view and a page
                            // rollback.
                            listView.setLoading(false);
                            getBaseActivity().dismissProgress();
                            LogUtils.logError(TAG, "onError", e.toString());
                            handler.sendEmptyMessage(1004);
                        }

                        @Override
                        public void onResponse(String _response) {
                            // The raw body is parsed before any field is read; if "statusCode" or
                            // "data" are missing, the getters below throw JSONException and the
                            // catch reports the page as failed.
                            JSONObject response = JsonUtils.parseJSONObject(_response, new JSONObject());
                            LogUtils.logError(TAG, "onSuccess", response.toString());
                            try {
                                // statusCode arrives as a string; a value that is not a number
                                // throws NumberFormatException and also ends in message 1004.
                                int statusCode = Integer.valueOf(response.getString("statusCode"));
                                if (statusCode == 0) {
                                    JSONObject data = response.getJSONObject("data");
                                    // totalPages is updated before the goods are appended and
                                    // before 1003 is posted, so the handler compares against the
                                    // new page count.
                                    totalPages = data.getInt("pages");
                                    ArrayList<Good> goods = JsonParser2.parseMerchandises(data.getJSONArray("source"));
                                    // Appends rather than replaces, so page 2 follows the rows of
                                    // page 1 in the same list.
                                    goodList.addAll(goods);
                                    handler.sendEmptyMessage(1003);
                                } else if (statusCode == 1) {
                                    Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
                                    getBaseActivity().startActivity(intent);
                                    getBaseActivity().showToast(getString(R.string.request_overdue));
                                } else {
                                    // Any other status shows the server's "msg" text and is
                                    // treated like a failed page.
                                    getBaseActivity().showToast(response.getString("msg"));
                                    handler.sendEmptyMessage(1004);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(1004);
                            }
                            // Runs after every outcome of the try block, including the login
                            // redirect, so neither the progress dialog nor the footer spinner is
                            // left showing.
                            getBaseActivity().dismissProgress();
                            listView.setLoading(false);
                        }
                    });

        }
    }


    /**
     * Each of the three show methods leaves exactly one of the four views visible; passing false
     * to any of them gives the same state, with only the list shown.
     */
    protected void showEmpty(boolean show) {
        if (show) {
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
     * Shows the tappable data-error view that onClick uses to retry from page 1.
     */
    protected void showDataError(boolean show) {
        if (show) {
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
     * Shows the tappable network-error view; onClick retries from it only when a network is
     * available at tap time.
     */
    protected void showNetError(boolean show) {
        if (show) {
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
     * Only stores the value; it takes effect on the next loadGoods call, so setting it after
     * onCreateView does not reload the current list.
     */
    public void setShelfType(int shelfType) {
        this.shelfType = shelfType;
    }

    public int getSortType() {
        return sortType;
    }

    /**
     * Restarts paging for the new sort: page and page count go back to 1 and the old rows are
     * dropped before the new first page is requested.
     */
    public void setSortType(int sortType) {
        this.sortType = sortType;
        isLastPage = false;
        currentPage = 1;
        totalPages = 1;
        // goodList exists only after initViews, so this must not be called before onCreateView.
        goodList.clear();
        loadGoods(currentPage, sortType);
    }

    /**
     * The adapter's checked map is keyed by list position; checking puts every index from 0 to
     * size-1, e.g. 25 loaded goods give keys 0 to 24.
     */
    public void selectAll(boolean isChecked) {
        if (isChecked) {
            for (int i = 0; i < goodList.size(); i++) {
                goodAdapter.checkedItems.put(i, true);
            }
            goodAdapter.notifyDataSetChanged();
        } else {
            for (int i = 0; i < goodList.size(); i++) {
                // Unchecking removes those same position keys, leaving the map empty for the rows
                // currently loaded.
                goodAdapter.checkedItems.remove(i);
            }
            goodAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Counts map entries, so any position present as a key counts as selected, whatever Boolean it
     * holds.
     */
    public int getSelectedCount() {
        return goodAdapter.checkedItems.size();
    }

    /**
     * Maps each checked position to its good's shop id; the ids follow HashMap iteration order,
     * not list order.
     */
    public ArrayList<String> getSelectedIds() {
        HashMap<Integer, Boolean> checkedItems = goodAdapter.getCheckedItems();
        ArrayList<String> ids = new ArrayList<>();
        Iterator<Map.Entry<Integer, Boolean>> it = checkedItems.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Boolean> entry = it.next();
            Integer key = entry.getKey();
            // Keys are positions in goodList, so they must still match the rows loaded when the
            // items were checked.
            ids.add(goodList.get(key).getShopGoodId());
        }
        return ids;
    }

    public void setEditMode(boolean b) {
        goodAdapter.setEditMode(b);
    }

    public boolean isEditMode() {
        return goodAdapter.isEditMode();
    }


    /* 批量修改分类 */
    public void batchUpdateCategory(HashMap<Integer, Boolean> checkedItems) {
        // Good ids come from this fragment's checked rows, while the positions in checkedItems
        // refer to the category list. The activity's category list is copied with its first entry
        // dropped, so position k names entry k+1, e.g. checked position 0 sends the id of the
        // activity list's second entry.
        ArrayList<String> shopMerchandiseIds = getSelectedIds();
        ArrayList<String> ids = new ArrayList<>();
        Iterator<Map.Entry<Integer, Boolean>> it = checkedItems.entrySet().iterator();
        ArrayList<SortInfo> goods = new ArrayList<SortInfo>();
        goods.addAll(GoodSupplierActivity.goodList);
        goods.remove(0);
        while (it.hasNext()) {
            Map.Entry<Integer, Boolean> entry = it.next();
            Integer position = entry.getKey();
            ids.add(goods.get(position).getId());
        }
        // Goods are checked first: with no goods selected the category toast is never shown, even
        // if no category is chosen either.
        if (shopMerchandiseIds.size() <= 0) {
            getBaseActivity().showToastById(R.string.please_choose_good);
        } else if (ids.size() <= 0) {
            getBaseActivity().showToastById(R.string.classification_choose_please);
        } else {
            getBaseActivity().showProgress(getString(R.string.classification_is_category));
            // Every selected good id is added as its own "shopMerchandiseIds" header and every
            // category id as its own "categoryIds" header, so a single request carries the whole
            // selection.
            PostBuilder builder = OkHttpClientManager.postBuilder();
            for (int i = 0; i < shopMerchandiseIds.size(); i++) {
                builder.addHeader(new Header("shopMerchandiseIds", shopMerchandiseIds.get(i)));
            }
            for (int i = 0; i < ids.size(); i++) {
                String categoryId = ids.get(i);
                // An empty category id is sent as "0".
                categoryId = StringUtils.isEmpty(categoryId) ? "0" : categoryId;
                builder.addHeader(new Header("categoryIds", categoryId));
            }
            builder.url("https://api.shop.example/merchandise/manager/batch-update-merchandise-category")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onFailure(Call call, Exception e) {
                            e.printStackTrace();
                            getBaseActivity().dismissProgress();
                            LogUtils.logError(TAG, "onError", e.toString());
                            getBaseActivity().showToast(getString(R.string.request_fail));
                        }

                        @Override
                        public void onResponse(String _response) {
                            JSONObject response = JsonUtils.parseJSONObject(_response, new JSONObject());
                            LogUtils.logError(TAG, "onSuccess", response.toString());
                            try {
                                int state = Integer.valueOf(response.getString("statusCode"));
                                // On success, a one-shot java.util.Timer waits 500 ms and then
                                // sends a BACK key press through Instrumentation. The task runs on
                                // the timer's own background thread and cancels its timer in
                                // finally, so the thread ends even if sending the key throws.
                                if (state == 0) {
                                    getBaseActivity().showToast(getString(R.string.success_sort));
                                    final Timer oneShot = new Timer();
                                    final TimerTask task = new TimerTask() {
                                        @Override
                                        public void run() {
                                            try {
                                                Instrumentation inst = new Instrumentation();
                                                inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                                            } finally {
                                                oneShot.cancel();
                                            }
                                        }
                                    };
                                    // The timer is kept in the field so that onDestroy can cancel
                                    // it before it fires.
                                    timer = oneShot;
                                    timer.schedule(task, 500);
                                } else if (state == 1) {
                                    getBaseActivity().showToast(getString(R.string.request_overdue));
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    context.startActivity(intent);
                                } else {
                                    getBaseActivity().showToast(response.getString("msg"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Reached after success, a login redirect, a server message or a parse
                            // error, so the progress dialog always closes once a response arrives.
                            getBaseActivity().dismissProgress();
                        }
                    });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the data size, such as a footer row of the list view, are ignored.
        if (position < goodList.size()) {
            Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
            // Opens the good's page in the in-app web view, using the URL from getUrl2.
            intent.putExtra("url", goodList.get(position).getUrl2());
            getBaseActivity().startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Only agent goods open the commission dialog; for other goods the long press does
        // nothing.
        if (position < goodList.size()) {
            final Good good = goodList.get(position);
            if (good.isAgent()) {
                final Dialog dialog = new Dialog(getBaseActivity(), R.style.transDialog);
                View contentView = layoutInflater.inflate(R.layout.layout_dialog_good_commission, null);
                Window window = dialog.getWindow();
                // The dialog is stretched to the full window width with a small side padding.
                window.getDecorView().setPadding(10, 0, 10, 0);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                dialog.setContentView(contentView);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();

                View dialogCancel = contentView.findViewById(R.id.dialog_cancel);

                TextView goodName = (TextView) contentView.findViewById(R.id.good_name);
                TextView goodSupplier = (TextView) contentView.findViewById(R.id.good_supplier);
                TextView goodLevelOne = (TextView) contentView.findViewById(R.id.good_level1);
                TextView goodLevelTwo = (TextView) contentView.findViewById(R.id.good_level2);
                TextView goodLevelThree = (TextView) contentView.findViewById(R.id.good_level3);
                goodName.setText(good.getBookName());
                goodSupplier.setText(good.getShopName());
                // The three labels are filled in order from getCommission, getLevelOneCommission
                // and getLevelTwoCommission, each followed by a percent sign.
                goodLevelOne.setText(String.valueOf(good.getCommission() + "%"));
                goodLevelTwo.setText(String.valueOf(good.getLevelOneCommission() + "%"));
                goodLevelThree.setText(String.valueOf(good.getLevelTwoCommission() + "%"));
                dialogCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }
        // Returning true consumes every long press, so a plain item click never follows it, even
        // when no dialog was shown.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A network-error tap retries only if a network is now available; otherwise it does
            // nothing and the error view stays.
            case R.id.net_error:
                if (NetworkUtils.isNetworkAvailable(getBaseActivity())) {
                    // Both retries reset to page 1 with an empty list, so the result matches a
                    // fresh first load.
                    goodList.clear();
                    currentPage = 1;
                    totalPages = 1;
                    loadGoods(currentPage, sortType);
                }
                break;
            case R.id.data_error:
                goodList.clear();
                currentPage = 1;
                totalPages = 1;
                loadGoods(currentPage, sortType);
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
        // Cancels a still-pending back press from a batch category update, so it cannot fire after
        // the fragment is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onLoadMore() {
        // The page number is advanced before the check. With totalPages = 2, a call at page 2
        // moves to 3, finds no such page and only turns load-more off; currentPage stays at 3.
        currentPage++;
        if (currentPage <= totalPages) {
            loadGoods(currentPage, sortType);
        } else {
            listView.setMore(false);
            // isLastPage marks that the end has been reached once; setMore(false) is already
            // called just above on every such call.
            if (!isLastPage) {
                isLastPage = true;
                listView.setMore(false);
            }
        }
    }

    /**
     * Any returned result, whatever its request or result code, triggers a full reload from page
     * 1, including a return from the edit screen opened by onEdit with request code 1001.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // totalPages is not reset here because loadGoods resets it to 1 itself when asked for page
        // 1.
        currentPage = 1;
        goodList.clear();
        // The adapter is notified before the request so that stale rows disappear at once rather
        // than when the new page arrives.
        goodAdapter.notifyDataSetChanged();
        loadGoods(currentPage, sortType);
    }

    /*移除商品*/
    @Override
    public void onDelete(final int position) {
        // Asks for confirmation in a full-width dialog. On OK, the good at the position captured
        // when the dialog opened is deleted on the server, and only on status 0 is that row
        // removed from goodList without reloading the other pages.
        final Dialog dialog = new Dialog(context, R.style.ScreenDialog);
        View view = layoutInflater.inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(view);
        dialog.show();
        TextView tipTxt = (TextView) view.findViewById(R.id.tips);
        tipTxt.setText("确定删除该商品吗?");
        View cancel = view.findViewById(R.id.cancel);
        View ok = view.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Read at OK time rather than when the dialog opened, so it is whatever row then
                // sits at the captured position.
                final Good good = goodList.get(position);
                getBaseActivity().showProgress("正在删除商品");
                OkHttpClientManager.postBuilder()
                        .url("https://api.shop.example/merchandise/manager/delete-merchandise")
                        .addParam("shopMerchandiseId", good.getShopGoodId())
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onFailure(Call call, Exception e) {
                                e.printStackTrace();
                                getBaseActivity().dismissProgress();
                                LogUtils.logError(TAG, "onError", e.toString());
                                getBaseActivity().showToast(getString(R.string.request_fail));
                            }

                            @Override
                            public void onResponse(String _response) {
                                JSONObject response = JsonUtils.parseJSONObject(_response, new JSONObject());
                                LogUtils.logError(TAG, "onSuccess", response.toString());
                                try {
                                    int statusCode = Integer.valueOf(response.getString("statusCode"));
                                    if (statusCode == 0) {
                                        getBaseActivity().showToast(getString(R.string.success_good_delete));
                                        // Removing locally shifts every later row up by one
                                        // position, so positions captured earlier for other rows
                                        // now point one row further on.
                                        goodList.remove(position);
                                        goodAdapter.notifyDataSetChanged();
                                    } else if (statusCode == 1) {
                                        Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
                                        getBaseActivity().startActivity(intent);
                                        getBaseActivity().showToast(getString(R.string.request_overdue));
                                    } else {
                                        getBaseActivity().showToast(response.getString("msg"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Runs for every parsed response, including the status 1 login
                                // redirect, so the progress dialog closes in each case.
                                getBaseActivity().dismissProgress();
                            }
                        });
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /* 修改分类 */
    @Override
    public void onCategory(final int position) {
        // The category dialog needs the activity's static category list; while it is null or
        // empty, only a failure toast is shown.
        if (GoodSupplierActivity.goodList == null || GoodSupplierActivity.goodList.size() == 0) {
            getBaseActivity().showToast(getString(R.string.request_fail_sort));
        } else {
            final Dialog dialog = new Dialog(context, R.style.ScreenDialog);
            View view = layoutInflater.inflate(R.layout.layout_dialog_sort_batch, null);
            Window window = dialog.getWindow();
            window.getDecorView().setPadding(50, 0, 50, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            dialog.setContentView(view);
            dialog.show();
            final ArrayList<SortInfo> sortList = new ArrayList<>();
            // As in batchUpdateCategory, the first entry of the activity list is dropped, so
            // dialog row k is activity entry k+1.
            sortList.addAll(GoodSupplierActivity.goodList);
            sortList.remove(0);
            sortAdapter = new SortBatchAdapter(sortList, context);
            // This local list view shadows the field and refers to the dialog's category list
            // only.
            final ListView listView = (ListView) view.findViewById(R.id.sort_list);
            listView.setAdapter(sortAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping anywhere on a row toggles the checkbox tagged with that row's
                    // position, so the row and its checkbox behave as one control.
                    CheckBox checkBox = (CheckBox) view.findViewWithTag(position);
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });
            View cancel = view.findViewById(R.id.cancel);
            View ok = view.findViewById(R.id.ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    ArrayList<String> sortData = new ArrayList<>();
                    // The checked states are read from the adapter when OK is pressed, keyed by
                    // positions in sortList.
                    HashMap<Integer, Boolean> checkedStates = sortAdapter.getCheckedStates();
                    Iterator<Map.Entry<Integer, Boolean>> it = checkedStates.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<Integer, Boolean> entry = it.next();
                        Integer key = entry.getKey();
                        sortData.add(sortList.get(key).getId());
                    }
                    // Pressing OK with no category checked only shows a prompt; the dialog is
                    // already dismissed at that point, so the user has to reopen it.
                    if (sortData.size() <= 0) {
                        getBaseActivity().showToastById(R.string.classification_choose_please);
                    } else {
                        getBaseActivity().showProgress();
                        PostBuilder builder = OkHttpClientManager.postBuilder();
                        // Each chosen category id becomes its own "categoryIds" header, with empty
                        // ids sent as "0", while the single good id goes in as a request
                        // parameter, unlike batchUpdateCategory, which sends good ids as headers.
                        for (int i = 0; i < sortData.size(); i++) {
                            String s = sortData.get(i);
                            s = StringUtils.isEmpty(s) ? "0" : s;
                            builder.addHeader(new Header("categoryIds", s));
                        }
                        final Good good = goodList.get(position);
                        builder.addParam("shopMerchandiseIds", good.getShopGoodId())
                                .url("https://api.shop.example/merchandise/manager/batch-update-merchandise-category")
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onFailure(Call call, Exception e) {
                                        e.printStackTrace();
                                        getBaseActivity().dismissProgress();
                                        LogUtils.logError(TAG, "onError", e.toString());
                                        getBaseActivity().showToast(getString(R.string.request_fail));
                                    }

                                    @Override
                                    public void onResponse(String _response) {
                                        JSONObject response = JsonUtils.parseJSONObject(_response, new JSONObject());
                                        LogUtils.logError(TAG, "onSuccess", response.toString());
                                        try {
                                            int state = Integer.valueOf(response.getString("statusCode"));
                                            // Success only shows a toast; goodList and the adapter
                                            // are left unchanged.
                                            if (state == 0) {
                                                getBaseActivity().showToastById(R.string.classification_complete);
                                            } else if (state == 1) {
                                                Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
                                                getBaseActivity().startActivity(intent);
                                                getBaseActivity().showToast(getString(R.string.request_overdue));
                                            } else {
                                                getBaseActivity().showToast(response.getString("msg"));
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
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

    }

    /* 下架 */
    @Override
    public void onOffline(final int position) {
        // Same confirm-then-request flow as onDelete, but against the down-merchandise endpoint;
        // on status 0 the good is removed from this list.
        final Dialog dialog = new Dialog(context, R.style.ScreenDialog);
        View view = layoutInflater.inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(view);
        dialog.show();
        TextView tipTxt = (TextView) view.findViewById(R.id.tips);
        tipTxt.setText("确定下架该商品吗?");
        View cancel = view.findViewById(R.id.cancel);
        View ok = view.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getBaseActivity().showProgress("正在下架...");
                // The good is looked up after the progress dialog appears, at the position
                // captured when the row button was pressed.
                final Good good = goodList.get(position);
                OkHttpClientManager.postBuilder()
                        .url("https://api.shop.example/merchandise/manager/down-merchandise")
                        .addParam("shopMerchandiseId", good.getShopGoodId())
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onFailure(Call call, Exception e) {
                                e.printStackTrace();
                                getBaseActivity().dismissProgress();
                                LogUtils.logError(TAG, "onError", e.toString());
                                getBaseActivity().showToast(getString(R.string.request_fail));
                            }

                            @Override
                            public void onResponse(String _response) {
                                JSONObject response = JsonUtils.parseJSONObject(_response, new JSONObject());
                                LogUtils.logError(TAG, "onSuccess", response.toString());
                                try {
                                    int statusCode = Integer.valueOf(response.getString("statusCode"));
                                    if (statusCode == 0) {
                                        getBaseActivity().showToast(getString(R.string.success_good_down));
                                        // The row leaves the list locally, so later rows shift up
                                        // one position without a reload.
                                        goodList.remove(position);
                                        goodAdapter.notifyDataSetChanged();
                                    } else if (statusCode == 1) {
                                        Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
                                        getBaseActivity().startActivity(intent);
                                        getBaseActivity().showToast(getString(R.string.request_overdue));
                                    } else {
                                        getBaseActivity().showToast(response.getString("msg"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                getBaseActivity().dismissProgress();
                            }
                        });
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


    }

    /* 上架 */
    @Override
    public void onPutaway(final int position) {
        // Puts a good on the shelf straight away, with no confirmation dialog; on status 0 its row
        // is removed from this list, shifting later rows up by one.
        final Good good = goodList.get(position);
        getBaseActivity().showProgress("正在上架商品");
        OkHttpClientManager.postBuilder()
                .url("https://api.shop.example/merchandise/manager/up-merchandise")
                .addParam("shopMerchandiseId", good.getShopGoodId())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        e.printStackTrace();
                        getBaseActivity().dismissProgress();
                        LogUtils.logError(TAG, "onError", e.toString());
                        getBaseActivity().showToast(getString(R.string.request_fail));
                    }

                    @Override
                    public void onResponse(String _response) {
                        JSONObject response = JsonUtils.parseJSONObject(_response, new JSONObject());
                        LogUtils.logError(TAG, "onSuccess", response.toString());
                        try {
                            int statusCode = Integer.valueOf(response.getString("statusCode"));
                            if (statusCode == 0) {
                                getBaseActivity().showToast(getString(R.string.success_good_up));
                                goodList.remove(position);
                                goodAdapter.notifyDataSetChanged();
                            } else if (statusCode == 1) {
                                Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
                                getBaseActivity().startActivity(intent);
                                getBaseActivity().showToast(getString(R.string.request_overdue));
                            } else {
                                getBaseActivity().showToast(response.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Closes the progress dialog for every parsed outcome, including a login
                        // redirect or a server message.
                        getBaseActivity().dismissProgress();
                    }
                });
    }

    /**
     * Opens the editor for one good: type 2 uses ServiceEditActivity and any other type uses
     * BookEditActivity. The good is passed as the "good" extra with request code 1001, and
     * whatever the editor returns makes onActivityResult reload from page 1.
     */
    @Override
    public void onEdit(int position) {
        Good good = goodList.get(position);
        Intent intent = new Intent();
        if (good.getMGoodType() == 2) {
            intent.setClass(getBaseActivity(), ServiceEditActivity.class);
        } else {
            intent.setClass(getBaseActivity(), BookEditActivity.class);
        }
        intent.putExtra("good", goodList.get(position));
        startActivityForResult(intent, 1001);
    }
}
