/*
 * Screen for searching a shop's merchandise by name, with paging, saved search history and
 * per-item actions. onCreate calls initViews, which binds the views and then calls initData; that
 * picks a supplier or default adapter for the shared goods list, wires every listener, loads the
 * history menu and the shop's categories, and schedules a delayed task. search(reqPage) saves the
 * typed text to history, checks the page limit and the network, then sends the paged request to
 * SearchCallback. Shelf, agent, delete, sort and cancel-agent actions either post directly or
 * first open a confirm dialog whose listener objects receive this activity, the dialog and the row
 * position.
 */
package com.syrilio.android.client.ui.goods;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.CategoryAdapter2;
import com.syrilio.android.client.adapter.DefaultGoodAdapter;
import com.syrilio.android.client.adapter.SearchHistoryAdapter;
import com.syrilio.android.client.adapter.ShopGoodAdapter;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.model.Merchandise;
import com.syrilio.android.client.model.ShopInfo;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.WebViewActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.SearchHistoryStore;
import com.syrilio.android.client.utils.SpUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.LoadMoreListView;
import com.syrilio.android.client.view.swipelist.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Timer;

/**
 * 商品搜索页面
 *
 */
public class SearchGoodActivity extends BaseActivity
        implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        TextView.OnEditorActionListener,
        GoodActionListener.OnGoodSelectListener,
        GoodActionListener.OnEditListener,
        GoodActionListener.OnGoodEditListener,
        GoodActionListener.OnDeleteListener,
        GoodActionListener.OnGoodSortListener,
        GoodActionListener.OnAgentActionListener,
        GoodActionListener.OnCancelAgentListener,
        LoadMoreListView.OnLoadMoreListener {

    EditText searchEdit;
    private Button searchButton, clearButton;
    LinearLayout swipeMenuLayout;

    private SwipeMenuListView swipeListView;

    private LayoutInflater inflater;
    ArrayList<Merchandise> goods;
    BaseAdapter goodAdapter;
    private View titleBackView;
    /**
     * Page most recently requested, starting at 1; onLoadMore advances it and the search button
     * resets it.
     */
    int page = 1;
    /**
     * Set only by SearchTextWatcher: true when the trimmed text is non-empty, which decides
     * whether the search button searches or closes the screen.
     */
    private boolean hasSearchText;
    SearchHistoryAdapter historyAdapter;
    /**
     * Entries shown in the swipe history menu, read once in initHistoryMenu.
     */
    ArrayList<String> historyList;

    CategoryAdapter2 sortAdapter;
    /**
     * Shop categories for the sort dialog; replaced with an empty list when loadMyGoods starts, so
     * sorting is refused until it is filled.
     */
    ArrayList<Category> categoryGoods;

    /**
     * Upper page bound checked by search; it starts at 1, and a value of 0 disables the bound.
     */
    int maxPage = 1;

    /**
     * Runs DelayedLoadTask on a background thread; onDestroy cancels it.
     */
    private Timer timer;

    Handler handler = new SearchHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_search);

        inflater = LayoutInflater.from(this);
        titleBackView = findViewById(R.id.titlebar_tonglif_back);
        searchEdit = findViewById(R.id.search_edit);
        searchButton = findViewById(R.id.search_btn);
        swipeMenuLayout = findViewById(R.id.swipemenu_linear);
        swipeListView = findViewById(R.id.swipemenu_listview);
        clearButton = findViewById(R.id.clear_search);
        goodListView = findViewById(R.id.goods_listview);
        networkView = findViewById(R.id.common_network);
        messageView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);
        initData();
    }

    @Override
    protected void initData() {

        // A missing shop info shows a toast and opens login, but setup still continues; the null
        // check below then falls back to the default adapter.
        ShopInfo info = (ShopInfo) SpUtils.getObject(this, "shopInfo", null);
        if (info == null) {
            showToast(R.string.fail_shop_info);
            openActivity(LoginActivity.class);
        }

        searchEdit.setHint("商品名称");

        goods = new ArrayList<>();
        // Suppliers get ShopGoodAdapter with five listeners; everyone else gets DefaultGoodAdapter
        // in search mode, which also gets the edit and cancel-agent listeners.
        if (info != null && info.isSupplier()) {
            goodAdapter = new ShopGoodAdapter(this, goods);
            ((ShopGoodAdapter) goodAdapter).setOnGoodSelectListener(this);
            ((ShopGoodAdapter) goodAdapter).setOnGoodSortListener(this);
            ((ShopGoodAdapter) goodAdapter).setOnGoodEditListener(this);
            ((ShopGoodAdapter) goodAdapter).setOnAgentActionListener(this);
            ((ShopGoodAdapter) goodAdapter).setOnDeleteListener(this);
        } else {
            goodAdapter = new DefaultGoodAdapter(this, goods);
            ((DefaultGoodAdapter) goodAdapter).setSearchMode(true);
            ((DefaultGoodAdapter) goodAdapter).setOnGoodSelectListener(this);
            ((DefaultGoodAdapter) goodAdapter).setOnGoodSortListener(this);
            ((DefaultGoodAdapter) goodAdapter).setOnGoodEditListener(this);
            ((DefaultGoodAdapter) goodAdapter).setOnAgentActionListener(this);
            ((DefaultGoodAdapter) goodAdapter).setOnEditListener(this);
            ((DefaultGoodAdapter) goodAdapter).setOnCancelAgentListener(this);
            ((DefaultGoodAdapter) goodAdapter).setOnDeleteListener(this);
        }

        goodListView.setLoadMoreListen(this);
        goodListView.setAdapter(goodAdapter);
        goodListView.setOnItemClickListener(this);
        goodListView.setOnItemLongClickListener(this);

        titleBackView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnEditorActionListener(this);

        // When no history exists, the history menu layout is hidden instead of given an adapter.
        initHistoryMenu();//获取搜索历史记录

        loadMyGoods();//获取店铺的商品分类

        timer = new Timer();
        // The task fires once, 1000 ms after setup.
        timer.schedule(new DelayedLoadTask(this), 1000);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the delayed task if it has not run yet, so it cannot start after the
        // activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 获取搜索历史记录
     */
    private void initHistoryMenu() {
        historyList = SearchHistoryStore.getSearchHistory(this);
        if (ListUtils.isEmpty(historyList)) {
            // historyAdapter stays null on this branch; only the non-empty branch creates it and
            // the swipe menu listeners.
            swipeMenuLayout.setVisibility(View.GONE);
        } else {
            historyAdapter = new SearchHistoryAdapter(this, historyList);
            swipeListView.setAdapter(historyAdapter);
            SearchMenuCreator creator = new SearchMenuCreator(this);
            swipeListView.setMenuCreator(creator);
            swipeListView.setOnMenuItemClickListener(new HistoryMenuItemClickListener(this));
            swipeListView.setOnItemClickListener(new HistoryItemClickListener(this));
        }
    }

    @Override
    public void onPutOnShelf(int position) {
        // position indexes the goods list shared with the adapter, and ShelfCallback gets the same
        // position to act on that row.
        Merchandise good = goods.get(position);

        showLoading("正在上架...");

        HttpClient.post().addParams("shopMerchandiseId", good.getShopMerchandiseId())//商品id
                .url("https://api.store.example/merchandise/manager/up-merchandise")
                .build()
                .execute(new ShelfCallback(this, position));
    }

    @Override
    public void onEdit(int position) {

        Merchandise good = goods.get(position);
        Intent intent = new Intent();
        // Type 2 opens the service editor and every other type opens the book editor; both get the
        // whole item under the "Good" extra.
        if (good.getType() == 2) {
            intent.setClass(this, ServiceEditActivity.class);
        } else {
            intent.setClass(this, BookEditActivity.class);
        }

        intent.putExtra("Good", goods.get(position));
        // Request code 1001 marks the result from either editor.
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions at or past goods.size() have no item behind them and are ignored.
        if (position < goods.size()) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", goods.get(position).getUrl());
            startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        if (position < goods.size()) {

            Merchandise good = goods.get(position);

            // Only items with commission show the dialog, listing name, supplier and three
            // commission levels, each followed by a percent sign.
            if (good.hasCommission()) {

                Dialog dialog = new Dialog(this, R.style.transDialog);
                View layout = inflater.inflate(R.layout.layout_dialog_good_commission, null);
                Window window = dialog.getWindow();
                // The window is resized before show, so the dialog spans the screen width with 10
                // px side padding and wraps its content height.
                window.getDecorView().setPadding(10, 0, 10, 0);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                dialog.setContentView(layout);
                dialog.setCanceledOnTouchOutside(true);//外部点击事件是否响应
                dialog.show();

                View cancelView = layout.findViewById(R.id.dialog_cancel);
                TextView goodName = (TextView) layout.findViewById(R.id.good_name);
                TextView goodSupplier = (TextView) layout.findViewById(R.id.good_supplier);
                TextView goodLevel1 = (TextView) layout.findViewById(R.id.good_level1);
                TextView goodLevel2 = (TextView) layout.findViewById(R.id.good_level2);
                TextView goodLevel3 = (TextView) layout.findViewById(R.id.good_level3);

                goodName.setText(good.getName());
                goodSupplier.setText(good.getSupplierName());
                goodLevel1.setText(String.valueOf(good.getLevel1Commission() + "%"));
                goodLevel2.setText(String.valueOf(good.getLevel2Commission() + "%"));
                goodLevel3.setText(String.valueOf(good.getLevel3Commission() + "%"));

                cancelView.setOnClickListener(new CommissionCloseListener(this, dialog));
            }
        }
        // Returning true consumes every long press, even one that opens no dialog, so no item
        // click follows it.
        return true;
    }

    /**
     * 加载店铺的商品分类
     */
    private void loadMyGoods() {

        // The list is replaced before the request, so showSortDialog sees it as empty while the
        // load is pending.
        categoryGoods = new ArrayList<>();

        // Asks for the first page of 20 categories only.
        HttpClient.get()
                .url("https://api.store.example/shop-category/manager/my-merchandise")
                .addParams("page", String.valueOf(1))
                .addParams("perPage", String.valueOf(20))
                .build()
                .execute(new MyGoodsCallback(this));
    }

    private void search(int reqPage) {
        // Retries from the network and error views also come through here, using whatever text the
        // box holds at that moment.
        String searchText = searchEdit.getText().toString().trim();

        //存储搜索历史
        ArrayList<String> historyList = SearchHistoryStore.getSearchHistory(this);
        // New text is added only when the stored list has fewer than 5 entries and lacks it; with
        // 5 stored, a sixth term is not saved and no old entry is dropped.
        if (!ListUtils.isEmpty(historyList)) {
            //只保存5条搜索历史记录
            if (historyList.size() < 5 && !StringUtils.isEmpty(searchText) && !historyList.contains(searchText)) {
                historyList.add(searchText);
                SearchHistoryStore.saveSearchHistory(this, historyList);
            }
        } else {
            // With no stored history, a non-empty term starts a new one-entry list.
            if (!StringUtils.isEmpty(searchText)) {
                historyList = new ArrayList<>();
                historyList.add(searchText);
                SearchHistoryStore.saveSearchHistory(this, historyList);
            }
        }

        // Example: with maxPage 3, reqPage 4 shows the last-page toast and stops. Since maxPage
        // starts at 1, page 2 is refused unless maxPage has been raised.
        boolean needStop = reqPage > maxPage && maxPage != 0;//最后一页停止加载
        if (needStop) {
            showToast(getString(R.string.request_last));
            // Each early return calls onLoadComplete, so the list's load-more state is reset even
            // though no request is sent.
            goodListView.onLoadComplete();
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(this)) {
            // An offline first page replaces the list with the network view; an offline later page
            // keeps the loaded items and only shows a toast.
            if (reqPage == 1) {
                showNetworkView(true);
            } else {
                showToast(getString(R.string.request_check_net));
            }
            goodListView.onLoadComplete();
            return;
        }

        // An empty list is treated as a first or repeated load: the page field is set back to 1
        // and the loading view shown, while the request still uses reqPage.
        if (this.goods.size() == 0) {
            //第一次加载或者重新加载
            page = 1;
            showMessageView(false);
            showLoadingView();
        }

        // Requests 10 items per page; SearchCallback gets reqPage along with the activity.
        HttpClient.get()
                .url("https://api.store.example/merchandise/manager/search")
                .addParams("merchandiseName", searchText)//搜索的商品名称
                .addParams("page", String.valueOf(reqPage))
                .addParams("perPage", String.valueOf(10))
                .build()
                .execute(new SearchCallback(this, reqPage));
    }

    @Override
    protected void showErrorView(boolean isReload) {

        // The error view and the goods list swap visibility, so exactly one of them shows.
        if (isReload) {
            errorView.setVisibility(View.VISIBLE);
            goodListView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            goodListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void showNetworkView(boolean isReload) {

        // Same swap as showErrorView, but with the network view.
        if (isReload) {
            networkView.setVisibility(View.VISIBLE);
            goodListView.setVisibility(View.GONE);
        } else {
            networkView.setVisibility(View.GONE);
            goodListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadMore() {
        // page advances before search runs only when online, so the request asks for the next
        // page and an offline attempt does not skip one.
        if (NetworkUtils.isNetworkAvailable(this)) {
            page = page + 1;
            search(page);
        } else {
            // Offline, page+1 is passed without storing it. Example: at page 2, search(3) reaches
            // the offline branch, shows a toast since 3 is not 1, and page stays 2.
            search(page + 1);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.titlebar_tonglif_back:
                ViewUtils.hideSoftInput(v);
                finish();
                break;
            case R.id.search_btn:
                // With no text, the button reads 取消 and closes the screen instead.
                if (hasSearchText) {//搜索文本不为空
                    // The history menu is hidden and paging starts again from page 1 for a fresh
                    // search.
                    swipeMenuLayout.setVisibility(View.GONE);
                    page = 1;
                    search(page);
                    //隐藏软键盘
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                                0);
                    }
                } else {
                    finish();
                }
                break;
            case R.id.clear_search:

                ArrayList<String> histories = SearchHistoryStore.getSearchHistory(this);
                // The stored list is emptied and saved, then the history menu is hidden.
                histories.clear();
                SearchHistoryStore.saveSearchHistory(this, histories);
                historyAdapter.notifyDataSetChanged();
                swipeMenuLayout.setVisibility(View.GONE);
                break;
            case R.id.common_network:
                // While still offline, the return leaves the network view showing; once online,
                // the current page is retried.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                    return;
                }
                showNetworkView(false);
                search(this.page);
                break;
            case R.id.common_error:
                //重新加载
                showErrorView(false);
                // Retries the same page that failed rather than starting over.
                search(this.page);
                break;
        }
    }

    @Override
    public void confirmDelete(int position) {

        // Dialog with 50 px side padding and full width; the delete itself is left to
        // DeleteConfirmListener2 with this position.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View layout = inflater.inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(layout);
        dialog.show();//注意show在获取窗口属性之后

        TextView dialogText = layout.findViewById(R.id.tips);
        dialogText.setText("确定删除该商品吗?");

        View cancelView = layout.findViewById(R.id.cancel);
        View confirmView = layout.findViewById(R.id.ok);

        // Both listeners get the dialog so they can close it, and the confirm listener also gets
        // the row position.
        confirmView.setOnClickListener(new DeleteConfirmListener2(this, dialog, position));
        cancelView.setOnClickListener(new DeleteCancelListener2(this, dialog));
    }

    @Override
    public void confirmOffShelf(int position) {
        // Same dialog layout as confirmDelete, with off-shelf text and listeners.
        Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View layout = inflater.inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(layout);
        dialog.show();//注意show在获取窗口属性之后

        TextView dialogText = layout.findViewById(R.id.tips);
        dialogText.setText("确定下架该商品吗?");

        View cancelView = layout.findViewById(R.id.cancel);
        View confirmView = layout.findViewById(R.id.ok);

        confirmView.setOnClickListener(new OffShelfConfirmListener(this, dialog, position));
        cancelView.setOnClickListener(new OffShelfCancelListener(this, dialog));
    }

    @Override
    public void showSortDialog(int position) {

        // No dialog opens without categories, because the copy below drops the first entry.
        if (categoryGoods == null || categoryGoods.size() == 0) {
            showToast(getString(R.string.request_fail_sort));
            return;
        }

        Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View dialogView = inflater.inflate(R.layout.layout_dialog_sort_batch, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        dialog.setContentView(dialogView);
        dialog.show();

        //去掉第一个分类
        final ArrayList<Category> categories = new ArrayList<>();
        // Working on a copy keeps categoryGoods whole for later dialogs. The guard above ensures
        // remove(0) has an element; with exactly one category the dialog list is empty.
        categories.addAll(categoryGoods);
        categories.remove(0);

        // A new adapter is made on each open; SortItemClickListener2 receives only the activity,
        // so it reaches the selection through fields such as sortAdapter.
        sortAdapter = new CategoryAdapter2(categories, this);

        ListView sortListView = (ListView) dialogView.findViewById(R.id.sort_list);
        sortListView.setAdapter(sortAdapter);
        sortListView.setOnItemClickListener(new SortItemClickListener2(this));//选择分类

        View cancelView = dialogView.findViewById(R.id.cancel);
        View confirmView = dialogView.findViewById(R.id.ok);

        // The confirm listener gets the trimmed list, so a chosen index refers to categories and
        // not to categoryGoods.
        confirmView.setOnClickListener(new SortConfirmListener(this, dialog, categories, position));
        cancelView.setOnClickListener(new SortCancelListener2(this, dialog));
    }

    @Override
    public void onAgent(int position) {

        Merchandise good = goods.get(position);

        showLoading("正在代理商品");

        // Both the supplier shop id and the item id are sent; AgentCallback gets the position to
        // update that row.
        HttpClient.post()
                .url("https://api.store.example/merchandise/manager/agent-single")
                .addParams("supplierShopId", good.getSupplierShopId())
                .addParams("shopMerchandiseId", good.getShopMerchandiseId())
                .build()
                .execute(new AgentCallback(this, position));
    }

    @Override
    public void confirmCancelAgent(final int position) {
        // Same confirm dialog layout, with the cancel-agent question.
        Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View layout = inflater.inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(layout);
        dialog.show();//注意show在获取窗口属性之后

        TextView dialogText = layout.findViewById(R.id.tips);
        dialogText.setText("确定取消代理商品吗?");

        View cancelView = layout.findViewById(R.id.cancel);
        View confirmView = layout.findViewById(R.id.ok);

        confirmView.setOnClickListener(new CancelAgentConfirmListener(this, dialog, position));
        cancelView.setOnClickListener(new CancelAgentCancelListener(this, dialog));
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's search action arrives with no key event, while a hardware Enter sends
        // both a down and an up event.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

            // Only the down event, or an action with no event, clicks the button, so one Enter
            // press runs one search.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                searchButton.performClick();
            }

            // Returning true consumes both the down and the up events, so the field does not also
            // handle Enter.
            return true;
        }
        return false;
    }

    /**
     * Keeps hasSearchText and the button label in step with the search box text.
     */
    class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            String text = searchEdit.getText().toString().trim();
            // Input rejected by StringUtils.isIllegalInput returns early, keeping the previous
            // label and flag.
            if (StringUtils.isIllegalInput(SearchGoodActivity.this, text)) {
                return;
            }

            // This checks the trimmed length, so whitespace-only input does not enable search.
            if (text.length() > 0) {
                searchButton.setText("搜索");
                hasSearchText = true;
            } else {
                searchButton.setText("取消");
                hasSearchText = false;
            }
        }
    }
}
