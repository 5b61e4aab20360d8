/*
 * Lets a shop manager search goods by keyword in one of two modes, whole-shop agent goods or
 * agent/self-operated goods, and act on each result. Typing switches the search button between
 * searching and closing the screen. The search button, the keyboard's search action, the retry
 * views and a mode switch all lead to loadGoods, which picks the endpoint by mode and sends a
 * paged GET whose callback is given the page number. The adapter sends per-item actions back here:
 * put-on-shelf and agent post at once, while delete, put-off, cancel-agent and sort first open a
 * confirm dialog. Paging state lives in page and totalPages, shared by loadGoods, onLoadMore and
 * the retry views, and a one-shot timer task scheduled at startup is cancelled in onDestroy.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.CategoryAdapter2;
import com.syrilio.android.client.adapter.GoodsAdapter;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.model.Merchandise;
import com.syrilio.android.client.model.ShopInfo;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.builder.RequestBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.WebViewActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.SpUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.CheckButton;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Each item-action interface is implemented here so the adapter can call back into this activity;
 * initData casts this to each interface to pick the matching setListener overload.
 */
public class SearchLockGoodActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, TextView.OnEditorActionListener, GoodItemListeners.OnPutOnShelfListener, GoodItemListeners.OnGoodSelectListener,
    GoodItemListeners.OnPutOffListener, GoodItemListeners.OnDeleteListener, GoodItemListeners.OnSortListener, GoodItemListeners.OnAgentListener, GoodItemListeners.OnCancelAgentListener, LoadMoreListView.OnLoadMoreListener
{
    EditText   searchEdit;
    private View           backView;
    private LayoutInflater inflater;
    /**
     * Written only by afterTextChanged; onClick reads it to choose between running a search and
     * finishing the activity.
     */
    private boolean        hasKeyword;         //判断是否输入了交易关键字
    private Button searchButton;

    private View        lockLine;
    private View        selfLine;
    private View        lockLinear;
    private CheckButton lockCheck;
    private View        selfLinear;
    private CheckButton selfCheck;
    /**
     * 0 means whole-shop agent goods and 1 means agent/self-operated goods; it starts at 0 as the
     * int default, which matches the hint set in initData.
     */
    private int         mode;
    GoodsAdapter          goodAdapter;
    ArrayList<Merchandise>   goodsList;
    ArrayList<Category>      categories;
    CategoryAdapter2         categoryAdapter;
    /**
     * One-based page counter; onLoadMore raises it before a request and loadGoods lowers it again
     * when that request is not sent.
     */
    int                      page        = 1;
    /**
     * Upper bound checked by loadGoods; a value of 0 turns the last-page check off.
     */
    int                      totalPages  = 1;
    Handler                  handler     = new SearchHandler(this);


    /**
     * Created in initData and cancelled in onDestroy, so the scheduled task does not run after the
     * activity is gone.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initViews();
    }


    @Override
    protected void initViews()
    {
        setContentView(R.layout.activity_search_goods);
        inflater = LayoutInflater.from(this);
        backView = findViewById(R.id.titlebar_tonglif_back);

        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchButton = (Button) findViewById(R.id.search_btn);

        lockLine = findViewById(R.id.lock_line);
        selfLine = findViewById(R.id.self_line);
        lockLinear = findViewById(R.id.lock_linear);
        lockCheck = (CheckButton) findViewById(R.id.lock_linear_check);
        selfLinear = findViewById(R.id.self_linear);
        selfCheck = (CheckButton) findViewById(R.id.self_linear_check);

        goodsListView = (LoadMoreListView) findViewById(R.id.good_listview);
        networkView = findViewById(R.id.common_network);
        messageView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);
        ((TextView)findViewById(R.id.common_no_message_tip)).setText("暂无商品");
        // Runs last because initData attaches listeners and the adapter to the views found above.
        initData();
    }

    @Override
    protected void initData()
    {
        // Reads the saved shop info; when none is stored, the user sees a toast and the login
        // screen is opened.
        ShopInfo shopInfo = (ShopInfo) SpUtils.get(this, "shopInfo", (Object) null);
        if (shopInfo == null)
        {
            showToast(R.string.fail_shop_info);
            openActivity(LoginActivity.class);
        }
        // The hint matches mode 0, the starting mode.
        searchEdit.setHint("搜索全店代理商品");
        goodsList = new ArrayList<>();
        goodAdapter = new GoodsAdapter(this, goodsList);
        // Only the starting flag; loadGoods sets both the self and agent flags again on every
        // request according to mode.
        goodAdapter.setSelfMode(true);
        goodAdapter.setListener((GoodItemListeners.OnPutOnShelfListener) this);
        goodAdapter.setListener((GoodItemListeners.OnSortListener) this);
        goodAdapter.setListener((GoodItemListeners.OnPutOffListener) this);
        goodAdapter.setListener((GoodItemListeners.OnAgentListener) this);
        goodAdapter.setListener((GoodItemListeners.OnGoodSelectListener) this);
        goodAdapter.setListener((GoodItemListeners.OnCancelAgentListener) this);
        goodAdapter.setListener((GoodItemListeners.OnDeleteListener) this);
        goodsListView.setOnItemClickListener(this);
        goodsListView.setOnItemLongClickListener(this);
        goodsListView.setLoadMoreListen(this);
        goodsListView.setAdapter(goodAdapter);

        // 事件
        backView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        lockLinear.setOnClickListener(this);
        lockCheck.setOnClickListener(this);
        selfLinear.setOnClickListener(this);
        selfCheck.setOnClickListener(this);
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnEditorActionListener(this);

        // Requested at startup so onSort has a category list to offer.
        loadCategories();

        timer = new Timer();
        // The task runs once, 1000 ms after scheduling, on the timer's own background thread.
        timer.schedule(new SearchRefreshTask(this), 1000);
    }

    @Override
    protected void onDestroy()
    {
        // Guards against onDestroy running before initData has created the timer.
        if (timer != null)
        {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Switches the underline and hint to the chosen tab and resets paging to page 1, so the new
     * mode always starts from the first page.
     */
    private void setMode(int mode)
    {
        this.mode = mode;
        page = 1;
        switch (mode)
        {
            case 0:  //全店代理商品
                lockLine.setVisibility(View.VISIBLE);
                selfLine.setVisibility(View.INVISIBLE);
                searchEdit.setHint("搜索全店代理商品");
                // A request is sent only when the field holds text; with an empty field, switching
                // tabs changes just the underline and hint.
                if(!StringUtils.isEmpty(searchEdit.getText().toString())){
                    loadGoods(page);
                }
                break;
            case 1:  //代理/自营商品
                lockLine.setVisibility(View.INVISIBLE);
                selfLine.setVisibility(View.VISIBLE);
                searchEdit.setHint("搜索代理/自营商品");
                if(!StringUtils.isEmpty(searchEdit.getText().toString())){
                    loadGoods(page);
                }
                break;
        }
    }


    @Override
    public void onPutOnShelf(int position)
    {
        // The row position is passed to the callback as well, so the result can be matched to this
        // item.
        Merchandise music = goodsList.get(position);
        showLoadingDialog("正在上架...");
        HttpClient.post()
                .addParam("shopMerchandiseId",music.getShopMerchandiseId())
                .url("http://api.shop.example/merchandise/manager/up-merchandise").build().execute(new PutOnShelfCallback(this,position));
    }


    @Override
    public void onGoodSelect(final int position){
        Merchandise good  =   goodsList.get(position);
        Intent intent = new Intent();
        // Type 2 opens the service editor and any other type opens the book editor; both receive
        // the item under the key Good with request code 1001.
        if(good.getType()  ==  2){
            intent.setClass(SearchLockGoodActivity.this, ServiceEditActivity.class);
        }else{
            intent.setClass(SearchLockGoodActivity.this, BookEditActivity.class);
        }
        intent.putExtra("Good", goodsList.get(position));
        startActivityForResult(intent, 1001);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Taps on positions not backed by goodsList are ignored.
        if(position < goodsList.size()){
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", goodsList.get(position).getUrl());
            startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        if(position < goodsList.size()){
            final Merchandise merchandise = goodsList.get(position);
            // Items without commission consume the long press and show nothing.
            if(!merchandise.hasCommission()){
                return true;
            }
            // Builds a full-width dialog with 10 px side padding that shows the item's name,
            // supplier and three commission levels as percentages; a tap outside closes it.
            final Dialog goodDialog = new Dialog(this,R.style.transDialog);
            View dialogView = inflater.inflate(R.layout.layout_dialog_good_commission, null);
            Window goodWindow = goodDialog.getWindow();
            goodWindow.getDecorView().setPadding(10, 0, 10, 0);
            WindowManager.LayoutParams lp = goodWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            goodWindow.setAttributes(lp);
            goodDialog.setContentView(dialogView);
            goodDialog.setCanceledOnTouchOutside(true);
            goodDialog.show();
            View dialogCancel  = dialogView.findViewById(R.id.dialog_cancel);
            TextView goodName = (TextView) dialogView.findViewById(R.id.good_name);
            TextView  goodSupplier  =  (TextView) dialogView.findViewById(R.id.good_supplier);
            TextView good_level1 = (TextView) dialogView.findViewById(R.id.good_level1);
            TextView good_level2 = (TextView) dialogView.findViewById(R.id.good_level2);
            TextView good_level3 = (TextView) dialogView.findViewById(R.id.good_level3);
            goodName.setText(merchandise.getName());
            goodSupplier.setText(merchandise.getSupplierName());
            good_level1.setText(merchandise.getLevel1Commission()+"%");
            good_level2.setText(merchandise.getLevel2Commission()+"%");
            good_level3.setText(merchandise.getLevel3Commission()+"%");

            dialogCancel.setOnClickListener(new CommissionCancelClick(this, goodDialog));
        }
        // Returning true consumes the long press, so the list does not also report a normal item
        // click.
        return true;
    }

    private void loadCategories()
    {
        // The list is replaced with an empty one before the request, so onSort refuses to open
        // until the callback has filled it; only the first page of 20 categories is requested.
        categories = new ArrayList<>();
        HttpClient.get().url("http://api.shop.example/shop-category/manager/my-merchandise")
                .addParam("page", String.valueOf(1))
                .addParam("perPage", String.valueOf(20))
                .build().execute(new CategoryCallback(this));
    }


    // 加载商品数据
    private void loadGoods(final int page)
    {
        // The keyword is trimmed here, and the button state in afterTextChanged uses the
        // trimmed length too, so a field of only spaces does not count as a keyword.
        String searchKeyword = searchEdit.getText().toString().trim();
        // 有页数限制时并且已经达到最后一页不再去请求
        if (page > totalPages && totalPages != 0)
        {
            // Example: with totalPages 3, onLoadMore raises page to 4, so page goes back to 3, the
            // user is told this is the last page, and the footer's loading state ends.
            this.page = page - 1;
            showToast(getString(R.string.request_last));
            goodsListView.onLoadComplete();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this))
        {
            // Without a network, a first-page load shows the full-screen network view; a later
            // page only rolls the counter back by one and shows a toast.
            if (page == 1)
            {
                showNetworkView(true);
            }
            else
            {
                this.page = page - 1;
                showToast(getString(R.string.request_check_net));
            }
            goodsListView.onLoadComplete();
            return;
        }
        // A first page, or an empty list, resets the counter and swaps the empty view for the
        // loading view; later pages keep the current rows on screen.
        if (goodsList.size() == 0 || page == 1)
        {
            this.page = 1;
            showEmptyView(false);
            showLoadingView();
        }
        String mUrl = ""; //请求Url
        // Mode 0 queries the whole-shop agent endpoint and puts the adapter in agent mode; any
        // other mode queries the search endpoint in self mode, so each row shows actions for its
        // list.
        if (this.mode == 0)
        {
            mUrl = "http://api.shop.example/merchandise/manager/agent-shop-all";
            goodAdapter.setSelfMode(false);
            goodAdapter.setAgentMode(true);
        }
        else
        {
            mUrl = "http://api.shop.example/merchandise/manager/search";
            goodAdapter.setSelfMode(true);
            goodAdapter.setAgentMode(false);
        }
        LogUtils.debug(tag, "merchandiseName", searchKeyword);
        LogUtils.debug(tag, "mUrl", mUrl);
        // Sends the trimmed keyword with the page number and a page size of 10; the callback gets
        // the same page so it can tell a first page from an appended one.
        RequestBuilder builder = HttpClient.get();
        builder.addParam("merchandiseName", searchKeyword)
                .addParam("page", String.valueOf(page))
                .addParam("perPage", String.valueOf(10))
                .url(mUrl)
                .build().execute(new GoodsListCallback(this, page));
    }


    @Override
    public void onLoadMore()
    {
        // The counter moves before the request. If loadGoods then stops on the last page or a
        // missing network, it steps page back again.
        ++page;
        loadGoods(page);
    }

    @Override
    public void onClick(View v)
    {
        // The error and network retry views reload the current page, and the network view stays up
        // while there is still no connection.
        switch (v.getId())
        {
            case R.id.titlebar_tonglif_back:
                ViewUtils.hideSoftInput(v);
                finish();
                break;
            case R.id.common_error:
                showErrorView(false);
                loadGoods(page);
                break;
            case R.id.common_network:
                if (!NetworkUtils.isNetworkAvailable(this))
                {
                    showToast(getString(R.string.request_check_net));
                    return;
                }
                showNetworkView(false);
                loadGoods(page);
                break;
            // Tapping a whole tab row forwards the click to its check button, so row and button
            // both reach setMode through a single case.
            case R.id.lock_linear:
                lockCheck.performClick();
                break;
            case R.id.lock_linear_check:
                setMode(0);    // 全店商品
                break;
            case R.id.self_linear:
                selfCheck.performClick();
                break;
            case R.id.self_linear_check:
                setMode(1);    // 代理/自营商品
                break;
            case R.id.search_btn:
                // When the field holds a keyword, the search starts from page 1 and the soft
                // keyboard is hidden; otherwise the button reads 取消 and closes the screen.
                if (hasKeyword)
                {
                    page = 1;
                    loadGoods(page);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (null != imm)
                    {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                }
                else
                {
                    finish();
                }
                break;
        }
    }


    @Override
    public void onDelete(final int position)
    {
        // Opens a confirm dialog; the activity, the dialog and the row position go to the OK
        // handler, while the cancel handler gets only the activity and the dialog.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View dialogView = inflater.inflate(R.layout.common_dialog_new, null);
        Window deleteWindow = dialog.getWindow();
        deleteWindow.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = deleteWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        deleteWindow.setAttributes(lp);
        dialog.setContentView(dialogView);
        dialog.show();
        TextView tipsView = (TextView) dialogView.findViewById(R.id.tips);
        tipsView.setText("确定删除该商品吗?");
        View dialogCancel = dialogView.findViewById(R.id.cancel);
        dialogView.findViewById(R.id.ok).setOnClickListener(new DeleteConfirmClick(this,dialog,position));
        dialogCancel.setOnClickListener(new DeleteCancelClick(this,dialog));
    }

    @Override
    public void onPutOff(final int position)
    {
        // Same dialog layout and padding as onDelete, with put-off handlers taking the same
        // arguments.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View dialogView = inflater.inflate(R.layout.common_dialog_new, null);
        Window multiWindow = dialog.getWindow();
        multiWindow.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = multiWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        multiWindow.setAttributes(lp);
        dialog.setContentView(dialogView);
        dialog.show();
        TextView tipsView = (TextView) dialogView.findViewById(R.id.tips);
        tipsView.setText("确定下架该商品吗?");
        View dialogCancel = dialogView.findViewById(R.id.cancel);
        dialogView.findViewById(R.id.ok).setOnClickListener(new PutOffConfirmClick(this,dialog,position));
        dialogCancel.setOnClickListener(new PutOffCancelClick(this,dialog));
    }

    @Override
    public void onSort(final int position)
    {
        // With no categories loaded yet, or none returned, a toast is shown instead of the dialog.
        if(categories == null || categories.size() == 0){
            showToast(getString(R.string.request_fail_sort));
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View sortView = inflater.inflate(R.layout.layout_dialog_sort_batch, null);
        Window sortWindow = dialog.getWindow();
        sortWindow.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = sortWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        sortWindow.setAttributes(lp);
        dialog.setContentView(sortView);
        dialog.show();
        // Works on a copy so the first entry can be dropped for this dialog while the shared
        // categories list stays whole; the size check above ensures remove(0) has an entry to
        // drop.
        final ArrayList<Category> mCategories = new ArrayList<>();
        mCategories.addAll(categories);
        mCategories.remove(0);
        categoryAdapter = new CategoryAdapter2(mCategories, this);
        ListView sortListView = (ListView) sortView.findViewById(R.id.sort_list);
        sortListView.setAdapter(categoryAdapter);
        // Category picks go to the shared categoryAdapter field, while the OK handler gets the
        // shortened copy and the row position.
        sortListView.setOnItemClickListener(new SortItemClick(this));
        View dialogCancel = sortView.findViewById(R.id.cancel);
        sortView.findViewById(R.id.ok).setOnClickListener(new SortConfirmClick(this,dialog,mCategories,position));
        dialogCancel.setOnClickListener(new SortCancelClick(this,dialog));
    }

    @Override
    public void onAgent(int position)
    {
        // Sends the supplier shop id with the item id, and the callback gets the row position.
        Merchandise good  =   goodsList.get(position);
        showLoadingDialog("正在代理商品");
        HttpClient.post()
                .url("http://api.shop.example/merchandise/manager/agent-single")
                .addParam("supplierShopId",good.getSupplierShopId())
                .addParam("shopMerchandiseId",good.getShopMerchandiseId())
                .build().execute(new AgentCallback(this,position));
    }

    @Override
    public void onCancelAgent(final int position)
    {
        // Same confirm-dialog pattern as onDelete, here for cancelling an agency.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View agentView = inflater.inflate(R.layout.common_dialog_new, null);
        Window agentWindow = dialog.getWindow();
        agentWindow.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = agentWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        agentWindow.setAttributes(lp);
        dialog.setContentView(agentView);
        dialog.show();
        TextView tipsView = (TextView) agentView.findViewById(R.id.tips);
        tipsView.setText("确定取消代理商品吗?");
        View dialogCancel = agentView.findViewById(R.id.cancel);
        agentView.findViewById(R.id.ok).setOnClickListener(new CancelAgentConfirmClick(this,dialog,position));
        dialogCancel.setOnClickListener(new CancelAgentCancelClick(this,dialog));
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Handles both the keyboard's search action and a hardware Enter key.
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
        {
            // A key event comes as a down and an up; acting only on down, or when no event is
            // given, runs the search once per press, while both are still consumed.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
            {
                searchButton.performClick();
            }
            return true;
        }
        return false;
    }

    /**
     * Keeps hasKeyword and the search button label in step with the trimmed text after each edit.
     */
    class SearchTextWatcher implements TextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }
        @Override
        public void afterTextChanged(Editable s)
        {
            String word = searchEdit.getText().toString().trim();
            // When the text holds illegal characters, the method returns early and hasKeyword and
            // the button label keep their last values.
            if (StringUtils.containsIllegalChar(SearchLockGoodActivity.this, word))
            {
                return;
            }
            if (word.length() > 0)
            {
                searchButton.setText("搜索");
                hasKeyword = true;
            }
            else
            {
                searchButton.setText("取消");
                hasKeyword = false;
            }
        }
    }

}
