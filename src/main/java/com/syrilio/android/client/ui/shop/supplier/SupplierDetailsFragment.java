/*
 * Fetches one supplier shop's goods page by page and shows them in a list; the shop id comes from
 * the fragment's "shop_id" argument. onCreateView finds the views, then initList asks for page 1.
 * onLoadMore asks for each next page until totalPages is passed, and setSortType or a tap on an
 * error view starts again from page 1. The items list feeds the adapter: a page-1 reply clears it
 * and each good page is appended. A row's button posts an agent request for that good, and tapping
 * a row opens its URL in WebViewActivity.
 */
package com.syrilio.android.client.ui.shop.supplier;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.SupplierDetailAdapter;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.HttpCallback;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.WebViewActivity;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.NavListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class SupplierDetailsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SupplierDetailAdapter.ButtonClickListener, NavListView.LoadMoreListener {

    static final String TAG = SupplierDetailsFragment.class.getSimpleName();
    /**
     * Built again on each row tap in onItemClick and kept here.
     */
    Intent webIntent;
    /**
     * This and sortType are set from outside and copied into the list only in onCreateView.
     * Requests use sort, not these fields.
     */
    public int filterType;
    public int sortType;
    public ScrollView scrollView; //外层ScrollView
    SupplierDetailAdapter adapter;
    NavListView listView;
    ArrayList<Good> items;

    /**
     * Put into the path of the goods URL on every page request.
     */
    private int shopId;
    /**
     * Keeps the last-page toast to once per sort order; setSortType clears it.
     */
    private boolean endTipShown;
    private int pageSize = 1;
    /**
     * Sent as the "sort" parameter on every page and retry. It starts at 1 and only setSortType
     * changes it.
     */
    private int sort = 1;
    //总页数
    int totalPages = 1;
    //当前页
    int currentPage = 1;

    private View netErrorView; //断网视图
    private View dataNullView; //数据为空
    private View dataErrorView; //数据错误

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //获取商店Id
        shopId = getArguments().getInt("shop_id");
        View view = inflater.inflate(R.layout.fragment_good_agent, null);
        listView = (NavListView) view.findViewById(R.id.list);
        // These values are copied into the list once, here. The activity must set scrollView
        // before the pager creates this view, and later changes to these fields are not passed on.
        listView.scrollView = scrollView;
        listView.sortType = sortType;
        listView.filterType = filterType;
        dataErrorView = view.findViewById(R.id.data_error);
        dataNullView = view.findViewById(R.id.data_null);
        netErrorView = view.findViewById(R.id.net_error);

        // Must run after the three state views are found, because initList sets their click
        // listeners and the first load may show one of them.
        initList();
        LogUtils.log(TAG, "mShopId", shopId);
        return view;
    }


    private void initList() {
        dataErrorView.setOnClickListener(this);
        netErrorView.setOnClickListener(this);
        items = new ArrayList<>();
        // Loads change items and then call notifyDataSetChanged, so the adapter is given this same
        // list object.
        adapter = new SupplierDetailAdapter(getBaseActivity(), items, 1);
        adapter.setButtonClickListener(this);
        listView.setAdapter(adapter);
        listView.setMoreLoadListener(SupplierDetailsFragment.this);
        listView.setOnItemClickListener(SupplierDetailsFragment.this);
        // The first request uses page 1 and the starting sort of 1.
        loadGoods(currentPage, sort);
    }

    /**
     * 获取商品列表
     *
     */
    private void loadGoods(final int page, int sortValue) {
        if (!NetworkUtils.isNetworkConnected(getBaseActivity())) {
            // Offline on page 1 swaps the list for the network error view. On later pages the rows
            // stay and only a toast is shown.
            if (page == 1) {
                showNetError(true);
            } else {
                // onLoadMore has already moved currentPage forward, so it is stepped back. With
                // page 2 shown, a scroll makes it 3, going offline sets it back to 2, and the next
                // scroll asks for page 3 again.
                currentPage = page - 1;
                getBaseActivity().showToast(getString(R.string.request_check_net));
            }
            // No callback will follow in this branch, so the list's loading state is ended here.
            listView.setLoading(false);
        } else {
            //如果第一次获取数据或者第一页
            if (items.size() == 0 || page == 1) {
                totalPages = 1;
                showDataNull(false);
                getBaseActivity().showLoading();
            }

            listView.setMore(true);
            // Every request re-enables loading more, and a first page also resets the list's
            // state.
            if (page == 1) {
                listView.reset();
            }

            // Each request asks for 10 goods per page, whatever pageSize holds.
            String url = "https://api.mall.example/supplier/manager/shop/" + shopId;
            HttpClient.get().url(url)
                    .addParams("sort", String.valueOf(sortValue))
                    .addParams("page", String.valueOf(page)) // 下一页
                    .addParams("perPage", String.valueOf(10)) // 数量
                    .build().execute(new HttpCallback() {

                @Override
                public void onSuccess(String resultStr) {
                    //如果第一页返回
                    if (page == 1) {
                        // After a retry from the network error view, a good reply makes the list
                        // visible again.
                        showNetError(false);
                        // A page-1 reply replaces the rows instead of adding to them.
                        items.clear();
                    }
                    getBaseActivity().dismissLoading();
                    //刷新完毕
                    listView.setLoading(false);

                    //解析数据
                    JSONObject result = JsonUtils.parseJSONObject(resultStr, new JSONObject());
                    JSONObject data = JsonUtils.getJSONObject(result, "data", new JSONObject());

                    //判断是否解析失败或数据错误
                    if (JsonUtils.getInt(result, "statusCode", -1) != 0) {
                        if (page > 1) {
                            // Undoes onLoadMore's step forward so the same page is asked for
                            // again, as in the offline branch.
                            currentPage = page - 1;
                        }
                        // A failed later page keeps the rows already shown. The error view appears
                        // only when nothing is listed.
                        if (items.size() == 0) {
                            showDataError(true);
                        }
                    } else {
                        ArrayList<Good> newMerchandiseList = JsonParser2.parseMerchandises(JsonUtils.getJSONArray(data, "source", new JSONArray()));
                        // A missing "pages" gives 0. The next onLoadMore then makes currentPage 2,
                        // which is greater than 0, so loading stops.
                        totalPages = JsonUtils.getInt(data, "pages", 0);
                        //判空处理
                        if (ListUtils.isEmpty(newMerchandiseList)) {
                            if (items.size() == 0) {
                                showDataNull(true);
                            }
                            listView.setMore(false);
                        } else {
                            if (items.size() == 0) {
                                showDataNull(false);
                            }
                            items.addAll(newMerchandiseList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    /**
     * 获取商品代理状态
     * 点击代理响应专用
     */
    public void requestAgentState(final int position) {
        if (!NetworkUtils.isNetworkConnected(getBaseActivity())) {
            // Only a toast is shown when offline. The list and its rows are not changed.
            getBaseActivity().showToast(getString(R.string.request_check_net));
        } else {
            //点击的商品
            final Good merchandise = items.get(position);
            //供货商店铺id
            String supplierShopId = merchandise.getShopId();
            //商品id
            String shopMerchandiseId = merchandise.getShopGoodId();

            getBaseActivity().showLoading();
            // The post carries the row's supplier shop id and good id. The reply is used only for
            // its message, and no row is updated.
            HttpClient.post().addParams("supplierShopId", supplierShopId).addParams("shopMerchandiseId", shopMerchandiseId).url("https://api.mall.example/merchandise/manager/agent-single").build().execute(new HttpCallback() {

                @Override
                public void onSuccess(String resultStr) {
                    getBaseActivity().dismissLoading();
                    // The raw reply string is read directly. A missing or unparsable "msg" gives
                    // "", and no toast is shown.
                    String message = JsonUtils.getString(resultStr, "msg", "");
                    //解析失败不作任何改变
                    if (!StringUtils.isEmpty(message)) {
                        getBaseActivity().showToast(message);
                    }
                }
            });
        }
    }

    /**
     * 设置数据空类型显示
     */
    protected void showDataNull(boolean isDataNull) {
        // Each of the three show methods makes exactly one of the four views visible. Passing
        // false to any of them has the same result: the list is visible and all three state views
        // are hidden.
        if (isDataNull) {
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
     * 设置数据错误类型显示
     */
    protected void showDataError(boolean isDataError) {
        // true hides the list behind the data error view, which retries page 1 when tapped.
        if (isDataError) {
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
     * 网络错误提示
     *
     */
    protected void showNetError(boolean isVisible) {
        // true hides the list behind the network error view, which retries only once the network
        // is back.
        if (isVisible) {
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

    public void setSortType(int sort) {
        this.sort = sort;
        // A new order starts again from page 1 and lets the end-of-list toast show again.
        endTipShown = false;
        currentPage = 1;
        // The list is emptied before the request. If the new order's first page fails, no rows are
        // found, so the data error view is shown.
        if (!ListUtils.isEmpty(items)) {
            items.clear();
        }
        // currentPage is 1 here, so loadGoods resets the list and clears items again when the
        // reply comes.
        loadGoods(currentPage, sort);
    }


    @Override
    public void onClick(View v) {
        // Both error views retry page 1 with the current sort.
        switch (v.getId()) {

            // 网络断开
            case R.id.net_error:
                // The network is checked first so the current rows are kept while still offline.
                if (!NetworkUtils.isNetworkConnected(getBaseActivity())) {
                    getBaseActivity().showToast(getString(R.string.request_check_net));
                    return;
                }
                items.clear();
                loadGoods(1, sort);
                break;

            case R.id.data_error:
                // No network check is made here. If still offline, loadGoods shows the network
                // error view itself.
                items.clear();
                loadGoods(1, sort);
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
        // The page is advanced before the check. With 3 total pages and page 3 shown, the next
        // call makes it 4 and stops loading. The end toast shows once until setSort resets the
        // flag.
        currentPage++;
        if (currentPage <= totalPages) {
            // If this request fails or finds no network, loadGoods moves currentPage back one, so
            // the count stays in step with the pages shown.
            loadGoods(currentPage, sort);
        } else {
            listView.setMore(false);
            if (!endTipShown) {
                endTipShown = true;
                listView.setMore(false);
                getBaseActivity().showToast(getString(R.string.request_last));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the item count are ignored, since they have no item to open.
        if (position < items.size()) {
            // The good's getUrl2 value is passed to WebViewActivity as the "url" extra.
            String productUrl = items.get(position).getUrl2();
            webIntent = new Intent(getBaseActivity(), WebViewActivity.class);
            webIntent.putExtra("url", productUrl);
            getBaseActivity().startActivity(webIntent);
        }
    }

    @Override
    public void onButtonClick(int position) {
        // The adapter reports the row whose button was tapped, and the agent request is made for
        // that row's good.
        requestAgentState(position);
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
    };
}
