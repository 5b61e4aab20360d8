/*
 * Lists time-limited discounts page by page and lets the user switch between ongoing, not-started
 * and closed ones, delete one, open one's web page, or go add a new one. onCreate runs initViews,
 * which runs initData, which issues the first loadData request. The fields pageIndex, pageCount,
 * discountList and discountType are shared between loadData and the handlers. Each way of
 * restarting the list clears discountList and sets both counters back to 1 before loading page 1.
 * Responses go to DiscountListCallback and DiscountDeleteCallback, each of which is given this
 * activity.
 */
package com.syrilio.android.client.ui.promotion;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.GoodsAdapter;
import com.syrilio.android.client.model.Merchandise;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.WebViewActivity;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

/**
 * 限时折扣列表界面
 */
public class DiscountActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, GoodsAdapter.OnItemActionListener,
        LoadMoreListView.OnLoadMoreListener {
    static final String TAG = DiscountActivity.class.getSimpleName();

    /**
     * The adapter is built around this same list object in initData, so whatever is added to or
     * cleared from discountList is what the adapter draws from.
     */
    GoodsAdapter adapter;
    ArrayList<Merchandise> discountList;

    /**
     * pageIndex is the 1-based page last requested. onLoadMore raises it, and loadData lowers it
     * again when a later page cannot be fetched for lack of network.
     */
    int pageIndex = 1;
    /**
     * pageCount is the highest page loadData will request. A value of 0 switches that limit off,
     * and loadData puts it back to 1 whenever it starts from an empty list.
     */
    int pageCount = 1;

    private ImageView backButton;
    private TextView titleView;
    private RadioGroup radioGroup;
    private LinearLayout addLayout;
    private TextView emptyTipView;

    // 折扣类型：1进行中 2未开始 3已结束
    private int discountType = 1;

    Handler handler = new DiscountHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews itself calls initData, which starts the first page load, so setup and the
        // first request both begin from this single call.
        initViews();

    }

    @Override
    protected void initViews() {
        // The layout must be set before any findViewById lookup. listView, networkLayout,
        // errorLayout and messageLayout are not declared in this class; they are inherited from
        // BaseActivity.
        setContentView(R.layout.activity_discount_list);
        backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        titleView = (TextView) findViewById(R.id.titlebar_tonglif_title);
        radioGroup = (RadioGroup) findViewById(R.id.discount_radiogroup);
        listView = (LoadMoreListView) findViewById(R.id.goods_listview);
        addLayout = (LinearLayout) findViewById(R.id.adddiscount_linear);

        networkLayout = findViewById(R.id.common_network);
        errorLayout = findViewById(R.id.common_error);
        messageLayout = findViewById(R.id.common_message);
        emptyTipView = (TextView) findViewById(R.id.common_no_message_tip);

        // initData dereferences the views found above, so it has to run after them.
        initData();

    }

    @Override
    protected void initData() {
        titleView.setText("限时折扣");
        backButton.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);

        addLayout.setOnClickListener(this);
        errorLayout.setOnClickListener(this);
        networkLayout.setOnClickListener(this);
        emptyTipView.setText("暂无该类型的限时折扣");

        // The list is created before the adapter so that the adapter and this class hold the same
        // instance.
        discountList = new ArrayList<Merchandise>();
        adapter = new GoodsAdapter(this, discountList);
        adapter.setOnItemActionListener(this);
        listView.setLoadMoreListen(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // pageIndex is still 1 here, so this fetches the first page of the ongoing discounts.
        loadData(pageIndex);
    }

    /**
     * loadData returns early, before any request, in two cases: the page is past pageCount, or
     * there is no network. Each early exit calls listView.onLoadComplete() so the list view learns
     * that the load has ended. For example, with pageCount 3 a call for page 4 shows the last-page
     * toast and sends nothing, while with pageCount 0 the page limit is not checked at all.
     */
    private final void loadData(int page) {
        if (page > pageCount && pageCount != 0) {
            showToast(getString(R.string.request_last));
            listView.onLoadComplete();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // With no network on the first page there is nothing to keep, so the empty view is
            // shown. On a later page the rows already loaded stay and pageIndex is stepped back: a
            // failed page 3 leaves pageIndex at 2, so the next onLoadMore asks for page 3 again.
            if (page == 1) {
                showEmptyView(true);
            } else {
                showToast(getString(R.string.request_check_net));
                pageIndex = page - 1;
            }
            listView.onLoadComplete();
            return;
        }
        // Only a fresh list, on first load or after a reset, resets pageCount, hides the error
        // view and shows the loading indicator. Later pages load without any of these.
        if (discountList == null || discountList.size() == 0) {
            pageCount = 1;
            setErrorViewVisible(false);
            showLoading();
        }
        // discountType picks the path segment: 1 is ongoing, 2 is not started and 3 is closed. Any
        // other value keeps the ongoing default.
        String value = "discount-ongoing";
        if (discountType == 1) value = "discount-ongoing";
        else if (discountType == 2) value = "discount-not-start";
        else if (discountType == 3) value = "discount-closed";
        // Pages are requested 10 items at a time, with page and perPage sent as query parameters.
        HttpClient.get()
                .url("https://api.store.example/marketing/promotion/" + value)
                .addParams("page", String.valueOf(page))
                .addParams("perPage", String.valueOf(10))
                .build().execute(new DiscountListCallback(this));

    }

    /**
     * Builds a full-width dialog with 50-pixel side padding from the shared confirmation layout.
     * The position is captured so that pressing OK closes the dialog and then deletes that row,
     * while cancel only closes it.
     */
    private final void showDeleteDialog(final int position) {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View layout = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(layout);
        dialog.show();
        TextView tips = ((TextView) layout.findViewById(R.id.tips));
        tips.setText("确定删除该活动?");
        View okBtn = layout.findViewById(R.id.ok);
        Button cancelBtn = (Button) layout.findViewById(R.id.cancel);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteDiscount(position);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The position is read against discountList at the moment OK is pressed. The network check
     * comes before showLoading, so a missing connection only shows a toast. The request sends the
     * id from the item's discount info, and the whole Merchandise is passed to
     * DiscountDeleteCallback.
     */
    private final void deleteDiscount(int position) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }
        showLoading();
        Merchandise good = discountList.get(position);
        String disciuntID = good.getDiscountInfo().getId();
        HttpClient.post()
                .addParams("shopGoodsDiscountId", disciuntID)
                .url("https://api.store.example/marketing/promotion/delete-limited-time-discount")
                .build()
                .execute(new DiscountDeleteCallback(this, good));
    }

    /**
     * Each of the three status buttons sets discountType and then runs the same reset as the error
     * retry: clear the list, set pageIndex and pageCount to 1, and load page 1. Because the list
     * is empty after clearing, loadData shows the loading indicator again. Other ids are ignored.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        switch (id) {
            case R.id.carried_out_rb:
                discountType = 1;
                if (!ListUtils.isEmpty(discountList)) {
                    discountList.clear();
                }
                pageIndex = 1;
                pageCount = 1;
                loadData(pageIndex);
                break;
            case R.id.not_start_rb:
                discountType = 2;
                if (!ListUtils.isEmpty(discountList)) {
                    discountList.clear();
                }
                pageIndex = 1;
                pageCount = 1;
                loadData(pageIndex);
                break;
            case R.id.finished_rb:
                discountType = 3;
                if (!ListUtils.isEmpty(discountList)) {
                    discountList.clear();
                }
                pageIndex = 1;
                pageCount = 1;
                loadData(pageIndex);
                break;
        }
    }

    /**
     * The error layout retries without its own network check and relies on the one in loadData.
     * The network layout checks first and, when still offline, only shows a toast and leaves the
     * list untouched.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_error:
                if (!ListUtils.isEmpty(discountList)) {
                    discountList.clear();
                }
                pageIndex = 1;
                pageCount = 1;
                loadData(pageIndex);
                break;
            case R.id.common_network:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    if (!ListUtils.isEmpty(discountList)) {
                        discountList.clear();
                    }
                    pageIndex = 1;
                    pageCount = 1;
                    loadData(pageIndex);
                } else {
                    showToast(getString(R.string.request_check_net));
                }
                break;
            case R.id.titlebar_tonglif_back:
                finish();
                break;
            case R.id.adddiscount_linear:
                // Adding a discount starts by picking an item in GoodAddListActivity.
                openActivity(GoodAddListActivity.class);
                break;
        }
    }

    /**
     * Positions at or beyond the list size are ignored, and so are items whose url is empty.
     * Otherwise the url is opened in WebViewActivity under the extra key "url".
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        if (pos < discountList.size()) {
            Merchandise merchandise = discountList.get(pos);
            String url = merchandise.getUrl();
            if (!StringUtils.isEmpty(url)) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }
    }

    /**
     * The list view calls this through the listener registered in initData.
     */
    @Override
    public void onLoadMore() {
        // The pre-increment advances pageIndex before the request is made; loadData steps it back
        // if it stops early for lack of network.
        loadData(++pageIndex);
    }

    /**
     * The adapter reports a row's delete action here, and nothing is removed until the dialog's OK
     * button is pressed.
     */
    @Override
    public void onDeleteClick(int position) {
        showDeleteDialog(position);
    }
}
