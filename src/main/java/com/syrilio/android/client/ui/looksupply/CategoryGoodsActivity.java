/*
 * Lists the goods of one category a page at a time. The user can re-sort them, open one in a web
 * view, favorite or agent single goods, and agent many at once in a batch mode. initData reads the
 * category from the launching intent, wires the adapter and list, then calls loadGoods. The sort
 * buttons and retry panels go through reloadGoods, which clears all list and selection state
 * before asking for page 1 again. The adapter's position-keyed selection map and selectedIds hold
 * the shared selection state. The page, totalPages and sortType fields carry paging and sort order
 * from one request to the next. Each request's result goes to a callback object built with this
 * activity.
 */
package com.syrilio.android.client.ui.looksupply;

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
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.GoodsAdapter3;
import com.syrilio.android.client.model.Merchandise;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.params.FormParam;
import com.syrilio.android.client.okhttp.request.RequestBuilder2;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.WebViewActivity;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.MapUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.CheckButton;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("ALL")
public class CategoryGoodsActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener, GoodsAdapter3.OnGoodsLoadMoreListener, GoodsAdapter3.OnGoodsActionListener, LoadMoreListView.OnLoadMoreListener{
    static final  String TAG = CategoryGoodsActivity.class.getSimpleName();
    private ImageView backImage;
    private Button saveButton;
    private TextView titleView;

    private CheckButton timeCheckBtn;
    private CheckButton priceCheckBtn;
    private CheckButton salesVolumeCheckBtn;
    private CheckButton storeCheckBtn;
    private CheckButton commissionCheckBtn;

    /**
     * goodsList is handed to the adapter when it is created; this class changes the list and then
     * calls notifyDataSetChanged so the rows follow.
     */
    GoodsAdapter3 adapter;
    ArrayList<Merchandise> goodsList;

    LinearLayout bottomLayout;
    private LinearLayout selectAllLayout;
    private ImageView selectAllImage;
    private TextView selectAllText;
    private Button agentButton;
    private Button cancelButton;
    /**
     * page is the last requested page and starts at 1. totalPages also starts at 1 and is set back
     * to 1 on every reload; loadGoods refuses a page above it unless it is 0.
     */
    int page = 1;
    int totalPages = 1;
    /**
     * Holds the shopMerchandiseIds of selected goods, kept next to the adapter's selection map,
     * whose keys are list positions.
     */
    ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * Stays empty unless the intent carries from == 1 and a non-empty categoryId; it is sent as
     * the categoryId query parameter.
     */
    private String categoryId = "";
    /**
     * Decides which way the select-all row toggles and which icon and label it shows.
     */
    boolean allSelected = false;
    /**
     * Sort code sent with every list request. It starts at 1, which matches the time button that
     * initData sets down and checked.
     */
    private int sortType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void initView() {
        // Every view is looked up before initData runs, so the listeners there always attach to
        // views that have already been found.
        setContentView(R.layout.activity_fans_list);

        backImage = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        titleView = (TextView) findViewById(R.id.titlebar_tonglif_title);
        saveButton = (Button) findViewById(R.id.titlebar_tonglif_save);

        timeCheckBtn = (CheckButton) findViewById(R.id.time_checkBtn);
        priceCheckBtn = (CheckButton) findViewById(R.id.price_checkBtn);
        salesVolumeCheckBtn = (CheckButton) findViewById(R.id.sales_volume_checkBtn);
        storeCheckBtn = (CheckButton) findViewById(R.id.store_checkBtn);
        commissionCheckBtn = (CheckButton) findViewById(R.id.commission_checkBtn);

        loadMoreListView = (LoadMoreListView) findViewById(R.id.good_listview);

        bottomLayout = (LinearLayout) findViewById(R.id.bottom_linear);
        selectAllLayout = (LinearLayout) findViewById(R.id.select_all_linear);
        selectAllImage = (ImageView) findViewById(R.id.select_all_image);
        selectAllText = (TextView) findViewById(R.id.select_all_text);
        agentButton = (Button) findViewById(R.id.agent_btn);
        cancelButton = (Button) findViewById(R.id.cancel_btn);

        commonNetworkView = findViewById(R.id.common_network);
        commonMessageView = findViewById(R.id.common_message);
        commonErrorView = findViewById(R.id.common_error);

        initData();
    }

    @Override
    protected void initData() {

        backImage.setOnClickListener(this);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText("批量");
        saveButton.setOnClickListener(this);

        timeCheckBtn.setOnClickListener(this);
        priceCheckBtn.setOnClickListener(this);
        salesVolumeCheckBtn.setOnClickListener(this);
        storeCheckBtn.setOnClickListener(this);
        commissionCheckBtn.setOnClickListener(this);

        selectAllLayout.setOnClickListener(this);
        agentButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        commonErrorView.setOnClickListener(this);
        commonNetworkView.setOnClickListener(this);

        // The time button starts down and checked to match the starting sortType of 1.
        timeCheckBtn.setmIsDown(true);
        timeCheckBtn.setChecked(true);
        timeCheckBtn.refreshDrawableState();

        Intent intent = getIntent();
        // The category id and title are read only when from equals 1, as ClassifiedLookupActivity
        // sends it. With any other or missing value, the request goes out with an empty categoryId
        // and the title is left unchanged.
        if (intent != null) {
            if (intent.getIntExtra("from", -1) == 1) {
                if (!StringUtils.isEmpty(getIntent().getStringExtra("categoryId"))) {
                    categoryId = getIntent().getStringExtra("categoryId");
                }

                if (!StringUtils.isEmpty(getIntent().getStringExtra("categoryName"))) {
                    String categoryName = getIntent().getStringExtra("categoryName");
                    titleView.setText(categoryName);
                }
            }
        }

        // Adapter actions and list load-more events all come back to this activity. The first page
        // is requested only after everything is wired.
        goodsList = new ArrayList<>();
        adapter = new GoodsAdapter3(this, goodsList);
        adapter.setOnGoodsLoadMoreListener(this);
        adapter.setOnGoodsActionListener(this);
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setAdapter(adapter);
        loadMoreListView.setOnItemClickListener(this);

        loadGoods(page, sortType);
    }

    /**
     * 重新加载商品列表
     */
    private void reloadGoods(int sortType) {
        // Everything tied to the old results is cleared first, because selection keys are list
        // positions and would point at the wrong goods after a re-sort. The adapter is told before
        // the new request is sent.
        if (!ListUtils.isEmpty(goodsList)) {
            goodsList.clear();
        }
        if (!MapUtils.isEmpty(adapter.getSelectedMap())) {
            adapter.getSelectedMap().clear();
        }
        if (!ListUtils.isEmpty(selectedIds)) {
            selectedIds.clear();
        }
        adapter.notifyDataSetChanged();

        // Setting totalPages back to 1 keeps the page check in loadGoods from turning page 1 away.
        page = 1;
        totalPages = 1;
        loadGoods(page, sortType);
    }

    /**
     * 加载商品
     */
    private void loadGoods(final int page, int sort) {
        // The parameter page hides the field of the same name, so the field is written through
        // this.page. A page above totalPages ends paging with a toast: page 4 with totalPages 3 is
        // refused. A totalPages of 0 never blocks a request.
        if (page > totalPages && totalPages != 0) {
            showToast(getString(R.string.request_last));
            loadMoreListView.onLoadComplete();
        } else {
            // If there is no network on the first page, the network panel is shown. On a later
            // page the field is stepped back, so the next onLoadMore asks for the same page: a
            // failed page 3 leaves page at 2, and the next scroll asks for 3 again.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                if (page == 1) {
                    showNetworkError(true);
                } else {
                    showToast(getString(R.string.request_check_net));
                    this.page = page - 1;
                }
                // onLoadComplete runs on both failure paths so the list leaves its loading state.
                loadMoreListView.onLoadComplete();
            } else {
                // The progress dialog appears only when no goods are loaded yet, that is on the
                // first load or after reloadGoods; later pages load without it.
                if (goodsList == null || goodsList.size() == 0) {
                    totalPages = 1;
                    showLoading(false);
                    showProgressDialog();
                }

                String url = "http://api.store.example/supplier/manager/search-merchandise-by-category";
                // Asks for ten goods per page; the sort code and page number go as strings.
                HttpClient.get()
                        .url(url)
                        .addParams("categoryId", categoryId)
                        .addParams("sort", String.valueOf(sort))
                        .addParams("page", String.valueOf(page))
                        .addParams("perPage", String.valueOf(10))
                        .build()
                        .execute(new GoodsListCallback(this));
            }
        }
    }

    /**
     * 对单个商品进行代理/取消代理
     */
    private void toggleAgent(int index) {
        // index is a position in goodsList. The endpoint depends on the item's current agented
        // flag. That flag, read before the request, is passed to AgentSingleCallback together with
        // the item, so the callback gets the state the action was chosen from.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            Merchandise merchandise = goodsList.get(index);
            boolean isAgented = merchandise.isAgented();
            String url = "";
            // 商品还没有代理， 拼接代理的url
            if (!isAgented) {
                url = "http://api.store.example/merchandise/manager/agent-single";
            }
            // 商品已经代理了，拼接取消代理的url
            else {
                url = "http://api.store.example/merchandise/manager/cancel-single";
            }

            showProgressDialog();
            HttpClient.post()
                    .addParams("supplierShopId", merchandise.getShopId())
                    .addParams("shopMerchandiseId", merchandise.getShopMerchandiseId())
                    .url(url)
                    .build()
                    .execute(new AgentSingleCallback(this, isAgented, merchandise));
        }
    }

    /**
     * 显示取消代理对话框
     */
    private void showCancelAgentDialog(final int position) {
        // Builds a full-width dialog with 50 px padding on each side; the window size is set
        // before the content view and show(). The tip text and buttons are found in the inflated
        // view after show(). The OK listener gets the dialog and the position, the cancel listener
        // only the dialog.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(view);
        dialog.show();

        TextView content = (TextView) view.findViewById(R.id.tips);
        content.setText("确定取消代理商品吗?");

        Button yes = (Button) view.findViewById(R.id.ok);
        Button no = (Button) view.findViewById(R.id.cancel);

        yes.setOnClickListener(new CancelAgentOkListener(this, dialog, position));

        no.setOnClickListener(new CancelAgentCancelListener(this, dialog));
    }

    /**
     * 显示代理对话框
     */
    private void showAgentDialog() {
        // Uses the same dialog setup as showCancelAgentDialog but for the batch. Neither listener
        // is given a position; each gets only this activity and the dialog.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(view);
        dialog.show();

        TextView content = (TextView) view.findViewById(R.id.tips);
        content.setText("确定代理选中的商品吗?");

        Button yes = (Button) view.findViewById(R.id.ok);
        Button no = (Button) view.findViewById(R.id.cancel);
        yes.setOnClickListener(new AgentBatchOkListener(this, dialog));

        no.setOnClickListener(new AgentBatchCancelListener(this, dialog));
    }

    /**
     * 对商品进行批量代理
     */
    private void agentBatch(ArrayList<String> list) {
        // 当前没有网络
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            // Each id becomes its own form field, all under the name shopMerchandiseIds, so a list
            // of two ids posts two fields with that name.
            showProgressDialog();
            RequestBuilder2 builder = HttpClient.post();
            builder.url("http://api.store.example/merchandise/manager/agent-batch");
            for (int i = 0; i < list.size(); i++) {
                builder.addFormParam(new FormParam("shopMerchandiseIds", list.get(i)));
            }
            builder.build().execute(new AgentBatchCallback(this));
        }
    }

    /**
     * 对商品添加到收藏/取消收藏
     * (收藏的是商品)
     */
    private void toggleFavorite(int index) {
        // A favoriteStatus of 0 picks the favorite endpoint; any other value, for example 1, picks
        // the cancel endpoint. The status read before the request and the item go to
        // FavoriteCallback.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            Merchandise merchandise = goodsList.get(index);
            String shopId = merchandise.getShopId();
            String relationId = merchandise.getShopMerchandiseId();
            int isFavorite = merchandise.getFavoriteStatus();
            String url = "";
            // 商品还没有收藏， 拼接收藏的url
            if (isFavorite == 0) {
                url = "http://api.store.example/user/favorite/merchandise";
            }
            // 商品已经收藏了，拼接取消收藏的url
            else {
                url = "http://api.store.example/user/favorite/merchandise/cancel";
            }

            showProgressDialog();
            HttpClient.post()
                    .addParams("shopId", shopId)
                    .addParams("relationId", relationId)
                    .url(url)
                    .build()
                    .execute(new FavoriteCallback(this, isFavorite, merchandise));
        }
    }

    /**
     * 商品列表加载更多
     */
    @Override
    public void onLoadMore() {
        // page is raised before the request is sent; loadGoods lowers it again if there is no
        // network.
        page++;
        loadGoods(page, sortType);
    }

    /**
     * 全选
     */
    private void selectAll() {
        // Marks every loaded position in the adapter's map and adds its id to selectedIds. Only
        // goods loaded so far are covered; pages that arrive later start unselected.
        for (int i = 0; i < goodsList.size(); i++) {
            adapter.selectedMap.put(i, true);
            selectedIds.add(goodsList.get(i).getShopMerchandiseId());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 取消全选
     */
    private void deselectAll() {
        // Removes each loaded position from the map and empties selectedIds. When goodsList is
        // empty the loop never runs, so selectedIds is left as it was.
        for (int i = 0; i < goodsList.size(); i++) {
            adapter.selectedMap.remove(i);
            if (!ListUtils.isEmpty(selectedIds)) {
                selectedIds.clear();
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns the position keys of the given map into shopMerchandiseIds added to selectedIds; every
     * key must be a valid index into goodsList.
     */
    private void collectSelected(HashMap<Integer, Boolean> selected) {
        // 收集选中的值
        if (!MapUtils.isEmpty(selected)) {
            for (Map.Entry<Integer, Boolean> entry : selected.entrySet()) {
                Integer key = entry.getKey();
                if (goodsList != null && goodsList.size() > 0) {
                    selectedIds.add(goodsList.get(key).getShopMerchandiseId());
                }
            }
        }
    }

    /**
     * 重置选中项
     */
    final void resetSelection() {
        // Each position in the adapter's selection map is marked agented locally. Then the ids,
        // the map and the checkboxes are cleared, so the rows show the new agent state without a
        // reload.
        HashMap<Integer, Boolean> selected = adapter.getSelectedMap();
        // 将选中的商品标记为已代理
        if (!MapUtils.isEmpty(selected)) {
            for (Map.Entry<Integer, Boolean> entry : selected.entrySet()) {
                Integer key = entry.getKey();
                if (goodsList != null && goodsList.size() > 0) {
                    goodsList.get(key).setAgented(true);
                }
            }
        }

        if (!ListUtils.isEmpty(selectedIds)) {
            selectedIds.clear();
        }

        if (!MapUtils.isEmpty(adapter.getSelectedMap())) {
            adapter.getSelectedMap().clear();
        }

        // 隐藏复选框
        adapter.setShowCheckBox(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_network:
                // The network panel reloads only once the network is back; the error panel below
                // reloads without checking.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    showNetworkError(false);
                    reloadGoods(sortType);
                }
                break;
            case R.id.common_error:
                showError(false);
                reloadGoods(sortType);
                break;
            case R.id.titlebar_tonglif_back:
                finish();
                break;
            // Each sort button switches between two codes depending on what its b() returns: time
            // 2 or 1, price 8 or 7, sales 4 or 3, store 6 or 5, commission 12 or 11. The clicked
            // button is then checked, the other four are set to normal, and the list reloads from
            // page 1.
            case R.id.time_checkBtn:
                if (timeCheckBtn.b()) {
                    timeCheckBtn.setmIsUp(true);
                    timeCheckBtn.refreshDrawableState();
                    sortType = 2;
                } else {
                    timeCheckBtn.setmIsDown(true);
                    timeCheckBtn.refreshDrawableState();
                    sortType = 1;
                }
                timeCheckBtn.setChecked(true);
                timeCheckBtn.refreshDrawableState();

                // The other buttons are reset so that only the active sort button shows a
                // direction.
                priceCheckBtn.setmIsNormal(true);
                priceCheckBtn.refreshDrawableState();

                salesVolumeCheckBtn.setmIsNormal(true);
                salesVolumeCheckBtn.refreshDrawableState();

                storeCheckBtn.setmIsNormal(true);
                storeCheckBtn.refreshDrawableState();

                commissionCheckBtn.setmIsNormal(true);
                commissionCheckBtn.refreshDrawableState();
                reloadGoods(sortType);
                break;
            case R.id.price_checkBtn:
                if (priceCheckBtn.b()) {
                    priceCheckBtn.setmIsUp(true);
                    priceCheckBtn.refreshDrawableState();
                    sortType = 8;
                } else {
                    priceCheckBtn.setmIsDown(true);
                    priceCheckBtn.refreshDrawableState();
                    sortType = 7;
                }
                priceCheckBtn.setChecked(true);
                priceCheckBtn.refreshDrawableState();

                timeCheckBtn.setmIsNormal(true);
                timeCheckBtn.refreshDrawableState();

                salesVolumeCheckBtn.setmIsNormal(true);
                salesVolumeCheckBtn.refreshDrawableState();

                storeCheckBtn.setmIsNormal(true);
                storeCheckBtn.refreshDrawableState();

                commissionCheckBtn.setmIsNormal(true);
                commissionCheckBtn.refreshDrawableState();
                reloadGoods(sortType);
                break;
            case R.id.sales_volume_checkBtn:
                if (salesVolumeCheckBtn.b()) {
                    salesVolumeCheckBtn.setmIsUp(true);
                    salesVolumeCheckBtn.refreshDrawableState();
                    sortType = 4;
                } else {
                    salesVolumeCheckBtn.setmIsDown(true);
                    salesVolumeCheckBtn.refreshDrawableState();
                    sortType = 3;
                }
                salesVolumeCheckBtn.setChecked(true);
                salesVolumeCheckBtn.refreshDrawableState();

                timeCheckBtn.setmIsNormal(true);
                timeCheckBtn.refreshDrawableState();

                priceCheckBtn.setmIsNormal(true);
                priceCheckBtn.refreshDrawableState();

                storeCheckBtn.setmIsNormal(true);
                storeCheckBtn.refreshDrawableState();

                commissionCheckBtn.setmIsNormal(true);
                commissionCheckBtn.refreshDrawableState();
                reloadGoods(sortType);
                break;
            case R.id.store_checkBtn:
                if (storeCheckBtn.b()) {
                    storeCheckBtn.setmIsUp(true);
                    storeCheckBtn.refreshDrawableState();
                    sortType = 6;
                } else {
                    storeCheckBtn.setmIsDown(true);
                    storeCheckBtn.refreshDrawableState();
                    sortType = 5;
                }
                storeCheckBtn.setChecked(true);
                storeCheckBtn.refreshDrawableState();

                timeCheckBtn.setmIsNormal(true);
                timeCheckBtn.refreshDrawableState();

                priceCheckBtn.setmIsNormal(true);
                priceCheckBtn.refreshDrawableState();

                salesVolumeCheckBtn.setmIsNormal(true);
                salesVolumeCheckBtn.refreshDrawableState();

                commissionCheckBtn.setmIsNormal(true);
                commissionCheckBtn.refreshDrawableState();
                reloadGoods(sortType);
                break;
            case R.id.commission_checkBtn:
                if (commissionCheckBtn.b()) {
                    commissionCheckBtn.setmIsUp(true);
                    commissionCheckBtn.refreshDrawableState();
                    sortType = 12;
                } else {
                    commissionCheckBtn.setmIsDown(true);
                    commissionCheckBtn.refreshDrawableState();
                    sortType = 11;
                }
                commissionCheckBtn.setChecked(true);
                commissionCheckBtn.refreshDrawableState();

                timeCheckBtn.setmIsNormal(true);
                timeCheckBtn.refreshDrawableState();

                priceCheckBtn.setmIsNormal(true);
                priceCheckBtn.refreshDrawableState();

                salesVolumeCheckBtn.setmIsNormal(true);
                salesVolumeCheckBtn.refreshDrawableState();

                storeCheckBtn.setmIsNormal(true);
                storeCheckBtn.refreshDrawableState();
                reloadGoods(sortType);
                break;
            case R.id.select_all_linear:
                // allSelected flips together with the icon and label, so the next tap does the
                // opposite action.
                if (allSelected) {
                    // 取消全选
                    deselectAll();
                    selectAllImage.setImageResource(R.drawable.coupon_radio_unselect);
                    selectAllText.setText("全选");
                    allSelected = false;
                } else {
                    // 全部选中
                    selectAll();
                    selectAllImage.setImageResource(R.drawable.coupon_radio_select);
                    selectAllText.setText("取消全选");
                    allSelected = true;
                }
                break;
            case R.id.agent_btn:
                // A batch needs at least one position in the adapter's selection map before the
                // confirmation dialog opens.
                HashMap<Integer, Boolean> selected = adapter.getSelectedMap();
                if (MapUtils.isEmpty(selected)) {
                    showToast("您还没有选中任何商品");
                } else {
                    showAgentDialog();
                }

                break;
            case R.id.cancel_btn:
                // Leaves batch mode by hiding the bottom bar and the row checkboxes.
                bottomLayout.setVisibility(View.GONE);
                adapter.setShowCheckBox(false);
                adapter.notifyDataSetChanged();

                break;
            case R.id.titlebar_tonglif_save:
                // Enters batch mode with the bottom bar and checkboxes shown, always starting with
                // nothing selected.
                bottomLayout.setVisibility(View.VISIBLE);

                adapter.setShowCheckBox(true);
                adapter.notifyDataSetChanged();

                selectAllImage.setImageResource(R.drawable.coupon_radio_unselect);
                selectAllText.setText("全选");
                allSelected = false;
                deselectAll();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Positions beyond the loaded goods are ignored; otherwise the item's url opens in
        // WebViewActivity.
        if (i < goodsList.size()) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", goodsList.get(i).getUrl());
            startActivity(intent);
        }
    }

    Handler handler = new CategoryGoodsHandler(this);

    @Override
    public void onAgentClick(int position) {
        // A good that is already agented asks for confirmation before the agent is cancelled; one
        // that is not agented is agented at once.
        boolean isAgented = goodsList.get(position).isAgented();
        if (isAgented) {
            showCancelAgentDialog(position);
        } else {
            toggleAgent(position);
        }
    }

    @Override
    public void onFavoriteClick(int position) {
        toggleFavorite(position);
    }
}
