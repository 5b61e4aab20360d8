/*
 * Shows one of three paged lists in a single NavListView: merchandise, supplier shops or
 * combination templates. The integer listType picks which one, and the user can favourite, agent
 * or open the items. reload builds the matching adapter and requests page 1, and onLoadMore
 * requests later pages of the same kind. Each request callback appends parsed rows to the shared
 * list and posts a code to handler, which switches between the list, empty and error views.
 * currentPage and totalPages are shared by all three kinds, and the rows checked in goodsAdapter
 * drive the batch-agent flow through selectedIds.
 */
package com.syrilio.android.client.ui.shop.looksupply;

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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.BrandLookupAdapter;
import com.syrilio.android.client.adapter.goods.CombinationAdapter;
import com.syrilio.android.client.adapter.goods.GoodsListAdapter;
import com.syrilio.android.client.model.Combination;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.model.Supplier;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.param.Header;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.ui.shop.supplier.SupplierDetailsActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.MapUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.NavListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the click and load-more callbacks of the list view and of all three adapters, so each
 * adapter reports row actions back here by position.
 */
public class LookSupplyFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, GoodsListAdapter.OnAgentClickListener, GoodsListAdapter.OnCollectClickListener, CombinationAdapter.OnAgentClickListener, BrandLookupAdapter.CollectionListener, BrandLookupAdapter.LockAgentListener, NavListView.LoadMoreListener {
    /**
     * Log tag for the request, response and error logging throughout.
     */
    private static final String TAG = LookSupplyFragment.class.getSimpleName();

    private NavListView listView;
    private View errorView;
    private View messageView;
    private View networkErrorView;
    /**
     * Public and read only in onCreateView, where it is handed to the list view as its parent
     * scroll view, so the host must assign it before the view is created.
     */
    public ScrollView scrollView;

    /**
     * Shared by every navigation in this class, so it only ever holds the intent most recently
     * started.
     */
    private Intent intent;
    /**
     * setEditMode checks for null because the adapter exists only after initList or reload.
     */
    private GoodsListAdapter goodsAdapter;

    /**
     * Shop merchandise ids of checked rows that are not yet agented. selectAll or
     * collectSelectedIds fill it, batchAgentMerchandise sends it, and markSelectedAgented empties
     * it.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();

    /**
     * Picks the endpoint, adapter and click behaviour. 0, 3, 4 and 5 use fixed merchandise
     * endpoints, 1, 2 and 6 to 8 use merchandise search (6 to 8 with sort), 9 and 11 to 15 are
     * supplier lists, and 10 is templates.
     */
    private int listType = 0;
    /**
     * Sent as the sort parameter only for merchandise types 6 to 8 and supplier types 11 and 13 to
     * 15. It starts at 1 and is replaced only by setSortAndReload.
     */
    private int sortOrder = 1;

    /**
     * Both adapters are created only in reload, when listType picks suppliers or templates. Until
     * then they are null, and handler codes 400 and 600 and the supplier and template actions use
     * them.
     */
    private BrandLookupAdapter supplierAdapter;
    private CombinationAdapter templateAdapter;

    /**
     * suppliers and templates stay null until reload picks their list type, so the requests and
     * actions that read them must not run before that.
     */
    private ArrayList<Good> merchandises;
    private ArrayList<Supplier> suppliers;
    private ArrayList<Combination> templates;

    /**
     * Page count from the last successful response's pages field, 0 if the field is absent. It is
     * reset to 1 before every first-page request, and onLoadMore stops once currentPage passes it.
     */
    private int totalPages = 1;
    /**
     * 1-based page number. onLoadMore increments it before requesting, and the offline and failure
     * paths decrement it again so the next load-more repeats the same page.
     */
    private int currentPage = 1;

    /**
     * Set once onLoadMore first passes the last page. Only setSortAndReload clears it.
     */
    private boolean hasReachedEnd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent leaves the view unattached; the fragment framework adds the
        // returned view to the container itself.
        View view = inflater.inflate(R.layout.common_fragment_navlistview, null);

        listView = (NavListView) view.findViewById(R.id.listView);
        // listTop and listBottom are copied into the list view only here, into savedCount and
        // savedFirstPosition, so the host must set them beforehand along with scrollView.
        listView.parentScrollView = scrollView;
        listView.savedCount = listTop;
        listView.savedFirstPosition = listBottom;

        errorView = view.findViewById(R.id.common_error);
        messageView = view.findViewById(R.id.common_message);
        networkErrorView = view.findViewById(R.id.common_network);

        // Must run after the three overlay views are found, because it registers click listeners
        // on them.
        initList();

        return view;
    }

    /**
     * Always sets up a merchandise adapter in mode 0 with pricing mode 0 and requests page
     * currentPage, which is 1 on first creation. The endpoint is still chosen by the current
     * listType. Supplier and template lists are set up only by reload.
     */
    private void initList() {
        errorView.setOnClickListener(this);
        networkErrorView.setOnClickListener(this);

        merchandises = new ArrayList<>();
        goodsAdapter = new GoodsListAdapter(getBaseActivity(), merchandises);
        goodsAdapter.setMode(0);
        goodsAdapter.setPricingMode(0);
        goodsAdapter.setAgentListener(this);
        goodsAdapter.setCollectListener(this);
        listView.setAdapter(goodsAdapter);

        listView.setMoreLoadListener(this);
        listView.setOnItemClickListener(this);
        listView.setHeaderDividersEnabled(false);

        requestMerchandise(currentPage, sortOrder);
    }

    /*设置编辑模式*/
    public void setEditMode(boolean isEdit) {
        if (goodsAdapter != null) {
            // Neither checkedPositions nor selectedIds is cleared here, so rows checked in edit
            // mode stay checked after leaving it unless deselectAll runs.
            goodsAdapter.setSelectable(isEdit);
            goodsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests the next page for the current list kind, using the same type grouping as reload.
     * Example with totalPages 3: while currentPage is 3, the next call raises it to 4, which is
     * over 3, so loading more is turned off and hasReachedEnd becomes true.
     */
    @Override
    public void onLoadMore() {
        // Incremented before the request is made. The offline branch of each request method and
        // handler codes 100, 300 and 500 undo this increment when the page does not arrive.
        currentPage++;
        if (currentPage <= totalPages) {
            if (listType == 9 || listType == 11 || listType == 12 || listType == 13 || listType == 14 || listType == 15) {
                requestSuppliers(currentPage, sortOrder);
            } else if (listType == 10) {
                requestTemplates(currentPage);
            } else {
                requestMerchandise(currentPage, sortOrder);
            }
        } else {
            listView.setMore(false);
            if (!hasReachedEnd) {
                hasReachedEnd = true;
                // 数据全部加载完毕。
                listView.setMore(false);
            }
        }
    }

    /**
     * requestType is the page number sent as page, and the value 1 marks a fresh load. When
     * offline, page 1 shows the network view, while a later page rolls currentPage back and only
     * toasts, so the rows already shown stay visible.
     */
    private void requestMerchandise(int requestType, int sortDir) {
        if (!NetworkUtils.isConnected(getBaseActivity())) {
            if (requestType == 1) {
                showNetworkView(true);
            } else {
                currentPage--;
                getBaseActivity().showToast(getString(R.string.request_check_net));
            }
            listView.setLoading(false);
            return;
        }

        // A fresh or still-empty list gets the progress dialog and hides every overlay. Resetting
        // totalPages to 1 means a later onLoadMore cannot go past page 1 until this response
        // supplies the real count.
        if (merchandises.size() == 0 || requestType == 1) {
            totalPages = 1;
            showEmptyView(false);
            getBaseActivity().showProgress();
        }
        // Turns footer loading back on, since onLoadMore may have switched it off while a previous
        // list was showing.
        listView.setMore(true);
        if (requestType == 1) listView.hideFooter();

        String url;
        // Types 0, 3, 4 and 5 each have their own endpoint. Every other merchandise type,
        // including 1, 2 and 6 to 8, uses the search endpoint.
        if (listType == 0) {
            url = "https://api.shop.example/supplier/manager/recommend-merchandise";
        } else if (listType == 3) {
            url = "https://api.shop.example/user/favorite/merchandise/list";
        } else if (listType == 4) {
            url = "https://api.shop.example/supplier/manager/all-discount";
        } else if (listType == 5) {
            url = "https://api.shop.example/supplier/manager/group-merchandise";
        } else {
            url = "https://api.shop.example/supplier/manager/search-merchandise-like-name";
        }
        LogUtils.logError(TAG, "sort", sortDir + "");
        LogUtils.logError(TAG, "type", listType + "");
        LogUtils.logError(TAG, "url", url);

        GetBuilder builder = OkHttpClientManager.getBuilder();

        // Only the search types 6 to 8 send a sort order. The fixed lists and types 1 and 2 are
        // fetched without one.
        if (listType == 6 || listType == 7 || listType == 8) {
            builder.addParam("sort", String.valueOf(sortDir));
        }
        // Pages are always 10 rows. The page number sent is requestType, which is currentPage for
        // every caller in this class.
        builder.addParam("page", String.valueOf(requestType))
                .addParam("perPage", String.valueOf(10))
                .url(url)
                .build()
                .execute(new StringCallback() {

                    // Failure posts code 100. handler then shows the error view if this was page
                    // 1, or rolls currentPage back for a later page.
                    @Override
                    public void onError(Call call, Exception ex) {
                        ex.printStackTrace();
                        listView.setLoading(false);
                        getBaseActivity().dismissProgress();
                        LogUtils.logError(TAG, "onError", ex.toString());
                        handler.sendEmptyMessage(100);
                    }

                    @Override
                    public void onResponse(String response) {
                        getBaseActivity().dismissProgress();
                        listView.setLoading(false);
                        LogUtils.logError(TAG, "onSuccess", response);
                        // A body that does not parse becomes an empty object, and a missing
                        // statusCode reads as -1, so both fall into the default branch with an
                        // empty toast.
                        JSONObject root = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(root, "statusCode", -1);

                        switch (statusCode) {
                            case 0:
                                JSONObject data = JsonUtils.getJSONObject(root, "data", new JSONObject());
                                // Updated on every successful page, so the count the server
                                // reports last is the one onLoadMore compares against.
                                totalPages = JsonUtils.getInt(data, "pages", 0);
                                JSONArray array = JsonUtils.getJSONArray(data, "source", new JSONArray());
                                ArrayList<Good> mList = JsonParser2.parseMerchandises(array);
                                // Appends rather than replaces, so page 2 follows page 1 in the
                                // same list. reload is what empties the list before page 1.
                                merchandises.addAll(mList);
                                LogUtils.logError(TAG, "mList", merchandises.toString());
                                handler.sendEmptyMessage(200);
                                break;
                            // Status 1 opens the login screen and posts no handler message.
                            // currentPage is therefore not rolled back and the overlays are left
                            // as they were.
                            case 1:
                                intent = new Intent(getBaseActivity(), LoginActivity.class);
                                getBaseActivity().startActivity(intent);
                                getBaseActivity().showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String msg = JsonUtils.getString(root, "msg", "");
                                getBaseActivity().showToast(msg);
                                handler.sendEmptyMessage(100);
                                break;
                        }
                    }
                });
    }

    /**
     * Same flow as requestMerchandise, but for supplier shops, with failure and success codes 500
     * and 600. suppliers must already exist, which reload guarantees, because its size is read
     * before any request is made.
     */
    private void requestSuppliers(int requestType, int sortDir) {
        if (!NetworkUtils.isConnected(getBaseActivity())) {
            if (requestType == 1) {
                showNetworkView(true);
            } else {
                currentPage--;
                getBaseActivity().showToast(getString(R.string.request_check_net));
            }
            listView.setLoading(false);
            return;
        }

        if (suppliers.size() == 0 || requestType == 1) {
            totalPages = 1;
            showEmptyView(false);
            getBaseActivity().showProgress();
        }
        listView.setMore(true);
        if (requestType == 1) {
            listView.hideFooter();
        }

        String url = "";
        // The sort parameter is added to the builder inside the type check below, before page and
        // perPage are appended, so the ranking requests carry all three parameters.
        GetBuilder builder = OkHttpClientManager.getBuilder();
        // Type 9 lists suppliers, types 11 and 13 to 15 (the brand sort) use the ranking list with
        // sort, and type 12 lists favourite shops.
        if (listType == 9) {
            url = "https://api.shop.example/supplier/manager/suppliers";
        } else if (listType == 11 || listType == 13 || listType == 14 || listType == 15) {
            builder.addParam("sort", String.valueOf(sortDir));
            url = "https://api.shop.example/supplier/manager/search-ranking-list";
        } else if (listType == 12) {
            url = "https://api.shop.example/user/favorite/agent-shop/list";
        }
        LogUtils.logError(TAG, "type", listType + "");
        LogUtils.logError(TAG, "sort", sortDir + "");
        LogUtils.logError(TAG, "url", url);

        builder.addParam("page", String.valueOf(requestType))
                .addParam("perPage", String.valueOf(10))
                .url(url)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception ex) {
                        ex.printStackTrace();
                        listView.setLoading(false);
                        LogUtils.logError(TAG, "onError", ex.toString());
                        getBaseActivity().dismissProgress();
                        // Code 500 is the supplier counterpart of 100: error view on page 1,
                        // otherwise currentPage is rolled back.
                        handler.sendEmptyMessage(500);
                    }

                    @Override
                    public void onResponse(String response) {
                        getBaseActivity().dismissProgress();
                        listView.setLoading(false);
                        LogUtils.logError(TAG, "onSuccess", response);
                        JSONObject root = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(root, "statusCode", -1);

                        switch (statusCode) {
                            case 0:
                                JSONObject data = JsonUtils.getJSONObject(root, "data", new JSONObject());
                                totalPages = JsonUtils.getInt(data, "pages", 0);
                                JSONArray array = JsonUtils.getJSONArray(data, "source", new JSONArray());
                                ArrayList<Supplier> mList = JsonParser2.parseShops(array);
                                suppliers.addAll(mList);
                                // Code 600 makes handler choose between the empty view and the
                                // supplier adapter, based on the size of the whole suppliers list.
                                handler.sendEmptyMessage(600);
                                break;
                            case 1:
                                intent = new Intent(getBaseActivity(), LoginActivity.class);
                                getBaseActivity().startActivity(intent);
                                getBaseActivity().showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String msg = JsonUtils.getString(root, "msg", "");
                                getBaseActivity().showToast(msg);
                                handler.sendEmptyMessage(500);
                                break;
                        }
                    }
                });
    }

    /**
     * Template counterpart of the other two requests, without any sort parameter and with codes
     * 300 and 400. templates must already have been created by reload for listType 10.
     */
    private void requestTemplates(final int requestType) {
        if (!NetworkUtils.isConnected(getBaseActivity())) {
            if (requestType == 1) {
                showNetworkView(true);
            } else {
                currentPage--;
                getBaseActivity().showToast(getString(R.string.request_check_net));
            }
            listView.setLoading(false);
            return;
        }

        if (templates.size() == 0 || requestType == 1) {
            totalPages = 1;
            showEmptyView(false);
            getBaseActivity().showProgress();
        }
        listView.setMore(true);
        if (requestType == 1) {
            listView.hideFooter();
        }

        String url = "https://api.shop.example/supplier/manager/combination-template";
        OkHttpClientManager.getBuilder()
                .addParam("page", String.valueOf(requestType))
                .addParam("perPage", String.valueOf(10))
                .url(url)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception ex) {
                        ex.printStackTrace();
                        listView.setLoading(false);
                        getBaseActivity().dismissProgress();
                        LogUtils.logError(TAG, "onError", ex.toString());
                        handler.sendEmptyMessage(300);
                    }

                    @Override
                    public void onResponse(String response) {
                        getBaseActivity().dismissProgress();
                        listView.setLoading(false);
                        LogUtils.logError(TAG, "onSuccess", response);
                        JSONObject root = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(root, "statusCode", -1);

                        switch (statusCode) {
                            case 0:
                                JSONObject data = JsonUtils.getJSONObject(root, "data", new JSONObject());
                                totalPages = JsonUtils.getInt(data, "pages", 0);
                                JSONArray array = JsonUtils.getJSONArray(data, "source", new JSONArray());
                                // Parsed rows are appended to templates, which templateAdapter was
                                // built around in reload, so notifying the adapter in handler
                                // shows them.
                                ArrayList<Combination> mList = JsonParser2.parseAgents(array);
                                templates.addAll(mList);
                                handler.sendEmptyMessage(400);
                                break;
                            case 1:
                                intent = new Intent(getBaseActivity(), LoginActivity.class);
                                getBaseActivity().startActivity(intent);
                                getBaseActivity().showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String msg = JsonUtils.getString(root, "msg", "");
                                getBaseActivity().showToast(msg);
                                handler.sendEmptyMessage(300);
                                break;
                        }
                    }
                });
    }

    /**
     * Asks for confirmation before removing a favourite. The window spans the full width, less 50
     * pixels of padding on each side. position is captured now and used only when OK is pressed.
     */
    public void showRemoveFavoriteDialog(final int position) {
        final Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
        View view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.common_dialog_new, null);

        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);
        dialog.setContentView(view);
        dialog.show();

        TextView tips = (TextView) view.findViewById(R.id.tips);
        tips.setText("确定删除收藏吗?");

        Button btOK = (Button) view.findViewById(R.id.ok);
        Button btCancel = (Button) view.findViewById(R.id.cancel);

        btOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each button closes the dialog only if it is still showing, so a dialog that has
                // already been dismissed is not cancelled a second time.
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                // The dialog is closed first, then the same toggle as an unconfirmed tap runs. It
                // picks add or cancel from the item's current favourite flag.
                toggleFavoriteMerchandise(position);
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });
    }

    /**
     * In the favourites list (type 3) a successful cancel also removes the row, so there the
     * action is confirmed first. Everywhere else it toggles at once.
     */
    @Override
    public void onCollectClick(int position) {
        if (listType == 3) {
            showRemoveFavoriteDialog(position);
        } else {
            toggleFavoriteMerchandise(position);
        }
    }

    /**
     * Reads the item when tapped and treats a favourite flag of 0 as not favourited; any other
     * value sends the cancel request. On success only the local flag and the list change, with no
     * reload. A network error only dismisses the progress dialog, with no toast.
     */
    private void toggleFavoriteMerchandise(int position) {
        if (!NetworkUtils.isConnected(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
            return;
        }

        final Good merchandise = merchandises.get(position);
        final String relationId = merchandise.getShopGoodId();
        final String supplierId = merchandise.getShopId();

        final int isCollect = merchandise.getIsFavorite();

        String url = "";
        if (isCollect == 0) {
            url = "https://api.shop.example/user/favorite/merchandise";
        } else {
            url = "https://api.shop.example/user/favorite/merchandise/cancel";
        }

        getBaseActivity().showProgress();
        OkHttpClientManager.postBuilder()
                .addParam("shopId", supplierId)
                .addParam("relationId", relationId)
                .url(url)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception ex) {
                        ex.printStackTrace();
                        getBaseActivity().dismissProgress();
                        LogUtils.logError(TAG, "onError", ex.toString());
                    }

                    @Override
                    public void onResponse(String response) {
                        getBaseActivity().dismissProgress();
                        LogUtils.logError(TAG, "onSuccess", response);
                        JSONObject root = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(root, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                if (isCollect == 0) {
                                    merchandise.setIsFavorite(1);
                                    getBaseActivity().showToast(getString(R.string.success_good_store));
                                } else {
                                    if (listType == 3) {
                                        // Removes the captured item object rather than the index,
                                        // so rows that shift while the request is in flight do not
                                        // cause a different row to be removed.
                                        merchandises.remove(merchandise);
                                        getBaseActivity().showToast(getString(R.string.success_good_delstore));
                                    } else {
                                        merchandise.setIsFavorite(0);
                                        getBaseActivity().showToast(getString(R.string.success_good_unstore));
                                    }
                                }
                                // Called for all three success outcomes, so a flag change and a
                                // removed row both redraw.
                                goodsAdapter.notifyDataSetChanged();
                                break;
                            case 1:
                                intent = new Intent(getBaseActivity(), LoginActivity.class);
                                getBaseActivity().startActivity(intent);
                                getBaseActivity().showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String msg = JsonUtils.getString(root, "msg", "");
                                getBaseActivity().showToast(msg);
                                break;
                        }
                    }
                });
    }

    /**
     * Cancelling an agented item needs confirmation. A non-agented item is agented at once.
     */
    @Override
    public void onAgentClick2(int position) {
        if (merchandises.get(position).isAgent()) {
            showCancelAgentDialog(position);
        } else {
            toggleAgentMerchandise(position);
        }
    }

    /**
     * The item's agent flag picks the cancel or the agent endpoint, and both send the supplier
     * shop id and the shop merchandise id. On success the local flag is inverted to match; nothing
     * is reloaded.
     */
    private void toggleAgentMerchandise(final int position) {
        if (!NetworkUtils.isConnected(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
            return;
        }

        final Good merchandise = merchandises.get(position);
        final boolean isAgent = merchandise.isAgent();

        String url = "";
        if (isAgent) {
            url = "https://api.shop.example/merchandise/manager/cancel-single";
        } else {
            url = "https://api.shop.example/merchandise/manager/agent-single";
        }

        getBaseActivity().showProgress();
        OkHttpClientManager.postBuilder()
                .addParam("supplierShopId", merchandise.getShopId())
                .addParam("shopMerchandiseId", merchandise.getShopGoodId())
                .url(url)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception ex) {
                        ex.printStackTrace();
                        LogUtils.logError(TAG, "onError", ex.toString());
                        getBaseActivity().dismissProgress();
                    }

                    @Override
                    public void onResponse(String response) {
                        getBaseActivity().dismissProgress();
                        LogUtils.logError(TAG, "onSuccess", response);
                        JSONObject root = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(root, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                if (isAgent) {
                                    getBaseActivity().showToast(getString(R.string.success_good_unagent));
                                    merchandise.setAgent(false);
                                } else {
                                    getBaseActivity().showToast(getString(R.string.success_good_agent));
                                    merchandise.setAgent(true);
                                }
                                goodsAdapter.notifyDataSetChanged();
                                break;
                            case 1:
                                intent = new Intent(getBaseActivity(), LoginActivity.class);
                                getBaseActivity().startActivity(intent);
                                getBaseActivity().showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String msg = JsonUtils.getString(root, "msg", "");
                                getBaseActivity().showToast(msg);
                                break;
                        }
                    }
                });
    }

    /**
     * Same dialog layout as the favourite dialog. OK closes it and then cancels the agent status
     * of the row at position.
     */
    private void showCancelAgentDialog(final int position) {
        final Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
        View view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.common_dialog_new, null);

        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);
        dialog.setContentView(view);
        dialog.show();

        TextView tips = (TextView) view.findViewById(R.id.tips);
        tips.setText("确定取消代理商品吗?");

        Button btOK = (Button) view.findViewById(R.id.ok);
        Button btCancel = (Button) view.findViewById(R.id.cancel);

        btOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                // By the time OK is pressed the row is still agented, so toggleAgentMerchandise
                // sends the cancel request.
                toggleAgentMerchandise(position);
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });
    }

    /**
     * Expects selectedIds to have been prepared by collectSelectedIds or selectAll before it is
     * called. If rows are checked but all of them are already agented, selectedIds is empty: the
     * user is told so and the checks are cleared without any request. Example: rows 0 and 2
     * checked and both agented leaves selectedIds empty.
     */
    public void showBatchAgentDialog() {
        if (MapUtils.isEmpty(goodsAdapter.getCheckedPositions())) {
            getBaseActivity().showToast("您还没有选择任何商品");
            return;
        }

        if (ListUtils.isEmpty(selectedIds)) {
            getBaseActivity().showToast("已代理你所选中的商品");
            if (!MapUtils.isEmpty(goodsAdapter.getCheckedPositions())) goodsAdapter.getCheckedPositions().clear();
            goodsAdapter.notifyDataSetChanged();
            return;
        }

        final Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
        View view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.common_dialog_new, null);

        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);
        dialog.setContentView(view);
        dialog.show();

        TextView tips = (TextView) view.findViewById(R.id.tips);
        tips.setText("确定代理选中的商品吗?");

        Button btOK = (Button) view.findViewById(R.id.ok);
        Button btCancel = (Button) view.findViewById(R.id.cancel);

        btOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                // The request sends selectedIds exactly as they were when the dialog opened,
                // unless something changes them before OK.
                batchAgentMerchandise();
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });
    }

    /**
     * Each selected id is added as its own header entry named shopMerchandiseIds, so three ids
     * give three entries under that name. On success markSelectedAgented updates the rows and
     * clears the selection.
     */
    private void batchAgentMerchandise() {
        if (!NetworkUtils.isConnected(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
            return;
        }

        getBaseActivity().showProgress();
        String url = "https://api.shop.example/merchandise/manager/agent-batch";
        PostBuilder builder = OkHttpClientManager.postBuilder();
        builder.url(url);
        for (int i = 0; i < selectedIds.size(); i++) {
            builder.addHeader(new Header("shopMerchandiseIds", selectedIds.get(i)));
        }
        builder.build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception ex) {
                        ex.printStackTrace();
                        LogUtils.logError(TAG, "onError", ex.toString());
                        getBaseActivity().dismissProgress();
                        // Unlike the single-item actions, a network failure here shows a
                        // server-failure toast.
                        getBaseActivity().showToastById(R.string.fail_server);
                    }

                    @Override
                    public void onResponse(String response) {
                        getBaseActivity().dismissProgress();
                        LogUtils.logError(TAG, "onSuccess", response);
                        JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                        int status = JsonUtils.getInt(json, "statusCode", -1);
                        switch (status) {
                            case 0:
                                markSelectedAgented();
                                getBaseActivity().showToast(getString(R.string.success_good_agent));
                                break;
                            case 1:
                                intent = new Intent(getBaseActivity(), LoginActivity.class);
                                getBaseActivity().startActivity(intent);
                                getBaseActivity().showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String msg = JsonUtils.getString(json, "msg", "");
                                getBaseActivity().showToast(msg);
                                break;
                        }
                    }
                });
    }

    /**
     * Acts on the template at position, not on merchandise.
     */
    @Override
    public void onAgentClick(int position) {
        agentTemplate(position);
    }

    /**
     * Requires templates to have been built by reload for type 10. On success the template is
     * flagged as agented and its user count goes up by one locally; no reload follows.
     */
    private void agentTemplate(int position) {
        if (!NetworkUtils.isConnected(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
            return;
        }

        Combination combination = templates.get(position);
        final String combinationId = combination.getId();

        getBaseActivity().showProgress();
        String url = "https://api.shop.example/merchandise/manager/application-template";
        OkHttpClientManager.postBuilder()
                .addParam("recommendTemplateId", combinationId)
                .url(url)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception ex) {
                        ex.printStackTrace();
                        getBaseActivity().dismissProgress();
                        LogUtils.logError(TAG, "onError", ex.toString());
                        getBaseActivity().showToastById(R.string.fail_agent);
                    }

                    @Override
                    public void onResponse(String response) {
                        getBaseActivity().dismissProgress();
                        LogUtils.logError(TAG, "onSuccess", response);
                        JSONObject root = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(root, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                combination.setIsAgent(1);
                                // The user count is stored as text and parsed as a decimal integer
                                // here, so it must be numeric. Example: "12" becomes "13".
                                int count = Integer.parseInt(combination.getUserCount());
                                combination.setUserCount(String.valueOf(count + 1));
                                templateAdapter.notifyDataSetChanged();
                                getBaseActivity().showToast(getString(R.string.success_good_agent));
                                break;
                            case 1:
                                intent = new Intent(getBaseActivity(), LoginActivity.class);
                                getBaseActivity().startActivity(intent);
                                getBaseActivity().showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String msg = JsonUtils.getString(root, "msg", "");
                                getBaseActivity().showToast(msg);
                                break;
                        }
                    }
                });
    }

    /**
     * Checks every row but collects ids only for items not yet agented. The ids are collected
     * afresh, so calling this again does not add them twice.
     */
    public void selectAll() {
        selectedIds.clear();
        for (int i = 0; i < merchandises.size(); i++) {
            // Keys are row indexes 0 to size-1. Agented rows are checked too but add no id, which
            // is how showBatchAgentDialog can find the map non-empty while selectedIds is empty.
            goodsAdapter.checkedPositions.put(i, true);
            if (!merchandises.get(i).isAgent()) selectedIds.add(merchandises.get(i).getShopGoodId());
            goodsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the check for each row index and empties selectedIds. The clearing happens inside
     * the loop, so with an empty merchandise list neither the checks nor the ids change.
     */
    public void deselectAll() {
        for (int i = 0; i < merchandises.size(); i++) {
            goodsAdapter.checkedPositions.remove(i);
            if (!ListUtils.isEmpty(selectedIds)) selectedIds.clear();
            goodsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Collects afresh the ids of checked items that are not yet agented. Keys are row positions,
     * so they must still index the same merchandises list.
     */
    public void collectSelectedIds() {
        selectedIds.clear();
        HashMap<Integer, Boolean> map = goodsAdapter.getCheckedPositions();
        if (!MapUtils.isEmpty(map)) {
            Iterator<Map.Entry<Integer, Boolean>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Boolean> entry = iterator.next();
                Integer key = entry.getKey();
                // Only the presence of a key counts as checked; the Boolean value is never read.
                // Example: keys 1 and 4 with row 4 agented put only row 1's id into selectedIds.
                if (!ListUtils.isEmpty(merchandises) && !merchandises.get(key).isAgent())
                    selectedIds.add(merchandises.get(key).getShopGoodId());
            }
        }
    }

    /**
     * Marks every checked row as agented, including rows that already were, then empties
     * selectedIds and the checks so the next batch starts from nothing. It relies on the checked
     * keys still indexing the same rows they did when sent.
     */
    private void markSelectedAgented() {
        HashMap<Integer, Boolean> map = goodsAdapter.getCheckedPositions();
        if (!MapUtils.isEmpty(map)) {
            Iterator<Map.Entry<Integer, Boolean>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Boolean> entry = iterator.next();
                Integer key = entry.getKey();
                if (!ListUtils.isEmpty(merchandises)) {
                    merchandises.get(key).setAgent(true);
                }
            }
        }
        if (!ListUtils.isEmpty(selectedIds)) selectedIds.clear();
        if (!MapUtils.isEmpty(goodsAdapter.getCheckedPositions()))
            goodsAdapter.getCheckedPositions().clear();
        goodsAdapter.notifyDataSetChanged();
    }

    /**
     * Copied into the list view in onCreateView, listTop into savedCount and listBottom into
     * savedFirstPosition. Changes made after the view exists are not passed on.
     */
    public int listTop;
    public int listBottom;

    /**
     * Created with no Looper argument, so it runs messages on the looper of the thread that
     * constructs the fragment. The codes come in pairs per list kind: 100 and 200 for merchandise,
     * 300 and 400 for templates, 500 and 600 for suppliers. The first code of each pair means
     * failure, the second success.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // A failure on page 1 replaces the list with the error view. On a later page it
                // only undoes onLoadMore's increment, so with currentPage 3 failing it goes back
                // to 2 and the next load-more asks for 3 again.
                case 100:
                    if (currentPage == 1) {
                        showErrorView(true);
                    } else {
                        currentPage--;
                    }
                    break;
                case 200:
                    // The emptiness check covers the whole list, not just this page. Page 1 with
                    // no rows shows the message view, while an empty later page keeps the existing
                    // rows visible.
                    if (merchandises != null && merchandises.size() == 0) {
                        showEmptyView(true);
                    } else {
                        showEmptyView(false);
                        goodsAdapter.notifyDataSetChanged();
                    }
                    break;
                case 300:
                    if (currentPage == 1) {
                        showErrorView(true);
                    } else {
                        currentPage--;
                    }
                    break;
                case 400:
                    // Same choice as code 200, made on the templates list and its adapter.
                    if (templates != null && templates.size() == 0) {
                        showEmptyView(true);
                    } else {
                        showEmptyView(false);
                        templateAdapter.notifyDataSetChanged();
                    }
                    break;
                case 500:
                    if (currentPage == 1) {
                        showErrorView(true);
                    } else {
                        currentPage--;
                    }
                    break;
                case 600:
                    // Same choice as code 200, made on the suppliers list and its adapter.
                    if (suppliers != null && suppliers.size() == 0) {
                        showEmptyView(true);
                    } else {
                        showEmptyView(false);
                        supplierAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    /**
     * Positions at or past the size of the current list are ignored. Merchandise and template rows
     * open their link in WebViewActivity only when the link is not empty.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listType == 10) {
            if (position < templates.size()) {
                String detailUrl = templates.get(position).getDetailUrl();
                if (!StringUtils.isEmpty(detailUrl)) {
                    intent = new Intent(getBaseActivity(), WebViewActivity.class);
                    intent.putExtra("url", detailUrl);
                    startActivity(intent);
                }
            }
        } else if (listType == 0 ||
                listType == 1 ||
                listType == 2 ||
                listType == 3 ||
                listType == 4 ||
                listType == 5 ||
                listType == 6 ||
                listType == 7 ||
                listType == 8) {
            if (position < merchandises.size()) {
                String markCode = "";
                // Group-buy rows (type 5) open the group-on buy link. The other merchandise types
                // open the item's mark code.
                if (listType == 5) {
                    markCode = merchandises.get(position).getGroupOn().getBuyLink();
                } else {
                    markCode = merchandises.get(position).getMarkCode();
                }
                if (!StringUtils.isEmpty(markCode)) {
                    intent = new Intent(getBaseActivity(), WebViewActivity.class);
                    intent.putExtra("url", markCode);
                    startActivity(intent);
                }
            }
        } else {
            // This branch takes every type outside 0 to 10, which covers the supplier types 9 and
            // 11 to 15. The supplier shop id is parsed into an int extra named data, so it must be
            // numeric text.
            if (position < suppliers.size()) {
                String supplierShopId = suppliers.get(position).getSupplierShopId();
                intent = new Intent(getBaseActivity(), SupplierDetailsActivity.class);
                intent.putExtra("data", Integer.parseInt(supplierShopId));
                getBaseActivity().startActivity(intent);
            }
        }
    }

    /**
     * In the favourite shops list (type 12) a successful cancel removes the row, so it is
     * confirmed first.
     */
    @Override
    public void onCollectionClick(int position) {
        if (listType == 12) {
            showRemoveSupplierDialog(position);
        } else {
            toggleFavoriteSupplier(position);
        }
    }

    /**
     * Supplier counterpart of showRemoveFavoriteDialog. OK closes the dialog and then runs
     * toggleFavoriteSupplier for the captured position.
     */
    public void showRemoveSupplierDialog(final int position) {
        final Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
        View view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.common_dialog_new, null);

        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);
        dialog.setContentView(view);
        dialog.show();

        TextView tips = (TextView) view.findViewById(R.id.tips);
        tips.setText("确定删除收藏吗?");

        Button btOK = (Button) view.findViewById(R.id.ok);
        Button btCancel = (Button) view.findViewById(R.id.cancel);

        btOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                toggleFavoriteSupplier(position);
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });
    }

    /**
     * A favourite flag of 0 sends the add request; any other value sends the cancel request. The
     * favourite count is adjusted locally from the item's own text value instead of being
     * refetched.
     */
    private void toggleFavoriteSupplier(final int position) {
        if (!NetworkUtils.isConnected(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
            return;
        }

        final Supplier supplier = suppliers.get(position);
        final String supplierId = supplier.getSupplierShopId();
        final int isCollect = supplier.getFavorite();

        String url = "";
        if (isCollect == 0) { // 收藏供应商
            url = "https://api.shop.example/user/favorite/shop";
        } else { // 取消收藏供应商
            url = "https://api.shop.example/user/favorite/shop/cancel";
        }

        getBaseActivity().showProgress();
        OkHttpClientManager.postBuilder()
                .addParam("shopId", supplierId)
                .url(url)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception ex) {
                        ex.printStackTrace();
                        getBaseActivity().dismissProgress();
                        LogUtils.logError(TAG, "onError", ex.toString());
                    }

                    @Override
                    public void onResponse(String response) {
                        getBaseActivity().dismissProgress();
                        LogUtils.logError(TAG, "onSuccess", response);
                        JSONObject root = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(root, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                // Parsed only on success and must be numeric text. Adding turns
                                // "5" into "6", and cancelling turns "5" into "4" before the row
                                // is either removed (type 12) or unflagged.
                                int farvoriteNum = Integer.parseInt(supplier.getFavoriteNum());
                                if (isCollect == 0) { // 收藏
                                    supplier.setFavorite(1);
                                    supplier.setFavoriteNum(String.valueOf(farvoriteNum + 1));
                                    getBaseActivity().showToast(getString(R.string.success_good_store));
                                } else { // 取消收藏
                                    supplier.setFavoriteNum(String.valueOf(farvoriteNum - 1));
                                    if (listType == 12) {
                                        // Removed by object, as with merchandise, so rows that
                                        // shift during the request are not affected.
                                        suppliers.remove(supplier);
                                        getBaseActivity().showToast(getString(R.string.success_good_delstore));
                                    } else {
                                        supplier.setFavorite(0);
                                        getBaseActivity().showToast(getString(R.string.success_good_unstore));
                                    }
                                }
                                supplierAdapter.notifyDataSetChanged();
                                break;
                            case 1:
                                intent = new Intent(getBaseActivity(), LoginActivity.class);
                                getBaseActivity().startActivity(intent);
                                getBaseActivity().showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String msg = JsonUtils.getString(root, "msg", "");
                                getBaseActivity().showToast(msg);
                                break;
                        }
                    }
                });
    }

    @Override
    public void confirmLockAgent(int position) {
        // No confirmation step here; the agent-all request starts as soon as the adapter reports
        // the tap.
        agentSupplier(position);
    }

    /**
     * Agents everything from the supplier at position. On success the stored shop info is read,
     * marked as agent-locked and written back, so later reads of the session see the lock. The
     * supplier row is flagged all-agented.
     */
    private void agentSupplier(final int position) {
        if (!NetworkUtils.isConnected(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
            return;
        }

        final Supplier supplier = suppliers.get(position);
        getBaseActivity().showProgress();

        String url = "https://api.shop.example/merchandise/manager/agent-all-shop";
        OkHttpClientManager.postBuilder()
                .url(url)
                .addParam("supplierShopId", supplier.getSupplierShopId())
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception ex) {
                        ex.printStackTrace();
                        getBaseActivity().dismissProgress();
                        LogUtils.logError(TAG, "onError", ex.toString());
                        getBaseActivity().showToastById(R.string.fail_server);
                    }

                    @Override
                    public void onResponse(String response) {
                        getBaseActivity().dismissProgress();
                        LogUtils.logError(TAG, "onSuccess", response);

                        JSONObject root = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(root, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                Shop shop = UserSession.getShopInfo(getBaseActivity());
                                shop.setLockAgent(true);
                                UserSession.setShopInfo(getBaseActivity(), shop); // update local data
                                supplier.setAllAgent(1);
                                supplierAdapter.notifyDataSetChanged();
                                getBaseActivity().showToast(getString(R.string.success_lock_agent));
                                break;
                            case 1:
                                intent = new Intent(getBaseActivity(), LoginActivity.class);
                                getBaseActivity().startActivity(intent);
                                getBaseActivity().showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String msg = JsonUtils.getString(root, "msg", "");
                                getBaseActivity().showToast(msg);
                                break;
                        }
                    }
                });
    }

    /*空数据显示*/
    protected void showEmptyView(boolean show) {
        // Each of the three view helpers leaves exactly one of the four views visible. Passing
        // false to any of them shows the list and hides every overlay.
        if (show) {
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

    protected void showErrorView(boolean show) {
        if (show) {
            // Shown on a first-page failure. A tap on it runs reload through onClick.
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

    protected void showNetworkView(boolean show) {
        if (show) {
            // Shown when page 1 is requested offline. A tap on it runs reload only if a connection
            // is back by then.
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

    /*设置列表类型*/
    public void setListType(int type) {
        // Only stores the type; nothing is fetched until setSortAndReload or a retry tap calls
        // reload, so callers set the type first.
        listType = type;
    }

    /*设置排序顺序并刷新列表*/
    public void setSortAndReload(int orderSort) {
        // Clearing hasReachedEnd lets onLoadMore treat the new list as not yet finished.
        sortOrder = orderSort;
        hasReachedEnd = false;
        reload();
    }

    /**
     * Starts the current list type over from page 1. The merchandise list is always emptied.
     * Supplier and template lists are emptied if they exist and created otherwise. Then a new
     * adapter for the chosen kind replaces the one on the list view.
     */
    private void reload() {
        if (!ListUtils.isEmpty(merchandises)) {
            merchandises.clear();
        } else {
            merchandises = new ArrayList<>();
        }

        currentPage = 1;
        totalPages = 1;

        if (listType == 9 || listType == 11 || listType == 12 || listType == 13
                || listType == 14 || listType == 15) { // 选择供应商
            if (!ListUtils.isEmpty(suppliers)) {
                suppliers.clear();
            } else {
                suppliers = new ArrayList<>();
            }
            // Mode 1 is used for the favourite shops list (type 12) and mode 0 for every other
            // supplier list.
            supplierAdapter = new BrandLookupAdapter(getBaseActivity(), suppliers);
            if (listType == 12) {
                supplierAdapter.setMode(1);
            } else { // 查供应商
                supplierAdapter.setMode(0);
            }
            supplierAdapter.setLockAgentListener(this);
            supplierAdapter.setCollectionListener(this);
            listView.setAdapter(supplierAdapter);

            requestSuppliers(currentPage, sortOrder);
        } else if (listType == 10) { // 搭配套餐
            if (!ListUtils.isEmpty(templates)) {
                templates.clear();
            } else {
                templates = new ArrayList<>();
            }
            templateAdapter = new CombinationAdapter(getBaseActivity(), templates);
            templateAdapter.setOnAgentClickListener(this);
            listView.setAdapter(templateAdapter);

            requestTemplates(currentPage);
        } else { // 选择商品
            // A new list and adapter are built on every reload.
            merchandises = new ArrayList<>();
            goodsAdapter = new GoodsListAdapter(getBaseActivity(), merchandises);
            // Type 3 uses mode 1, type 5 mode 2 with pricing mode 1, type 4 mode 0 with pricing
            // mode 1, and every other merchandise type mode 0 with pricing mode 0.
            if (listType == 3) { // 我收藏的商品
                goodsAdapter.setMode(1);
                goodsAdapter.setPricingMode(0);
            } else if (listType == 5) { // 团购
                goodsAdapter.setMode(2);
                goodsAdapter.setPricingMode(1);
            } else if (listType == 4) { // 优惠商品
                goodsAdapter.setMode(0);
                goodsAdapter.setPricingMode(1);
            } else {
                goodsAdapter.setMode(0);
                goodsAdapter.setPricingMode(0);
            }
            goodsAdapter.setAgentListener(this);
            goodsAdapter.setCollectListener(this);
            listView.setAdapter(goodsAdapter);

            requestMerchandise(currentPage, sortOrder);
        }

        // Registered again after every adapter swap, so load-more and item clicks keep reaching
        // this fragment.
        listView.setMoreLoadListener(this);
        listView.setOnItemClickListener(this);
        listView.setHeaderDividersEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The error view retries at once by reloading the current list type from page 1.
            case R.id.common_error: // 点击后重试
                reload();
                break;
            case R.id.common_network:
                // If the connection is still down, the network view stays and a toast is shown
                // instead of reloading.
                if (!NetworkUtils.isConnected(getBaseActivity())) {
                    getBaseActivity().showToast(getString(R.string.request_check_net));
                    return;
                }
                reload();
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
    }
}
