/*
 * Runs the supplier's goods management screen. One GoodSupplierFragment sits inside a ViewPager
 * and shows the goods, while this activity owns the tab row, five sort buttons and the batch-edit
 * bar around it. Every registered view reports to onClick, which sends tab taps to switchTab, sort
 * taps to sortBy and batch taps to handleBatchAction. Each of these passes its result to the
 * fragment through setTabIndex, setSortType or setEditMode. sortMode holds the current tab and
 * chooses both the batch button labels and which dialog each button opens, while onResume resets
 * the static category list and requests it again.
 */
package com.syrilio.android.client.ui.goods;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.NavViewAdapter;
import com.syrilio.android.client.adapter.CategoryAdapter2;
import com.syrilio.android.client.app.AppSession;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.model.ShopInfo;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.builder.RequestBuilder2;
import com.syrilio.android.client.okhttp.param.FormParam;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.commission.CommissionSetActivity;
import com.syrilio.android.client.utils.SpUtils;
import com.syrilio.android.client.view.CheckButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品管理页
 */
public class GoodSupplierActivity extends BaseActivity implements View.OnClickListener, GoodActionListener.SelectCountListener {
    /**
     * Created once in initViews and reused by every dialog builder below to inflate its layout.
     */
    private LayoutInflater inflater;

    private LinearLayout searchLinear;
    private ImageView backImage;
    private TextView titleText;
    /**
     * Handed to the fragment in initListeners and given a posted ScrollToTopRunnable there.
     */
    ScrollView outerScroll;
    View header;
    ViewPager pager;

    private LinearLayout goodAddSelf; //添加自营商品
    private LinearLayout goodCommissManager; //佣金设置
    private LinearLayout goodTypeManager; //商品分类管理
    private LinearLayout goodBatchManager; //批量管理

    private RadioButton selfOnlineRadio; //自营商品-在售
    private RadioButton selfOfflineRadio; //自营商品-下架
    private View selfOnlineLine;
    private View selfOfflineLine;

    private LinearLayout orderbyTimeLinear;
    /**
     * Each CheckButton holds its own normal, down or up state, and sortBy reads that state to pick
     * the sort code, so these buttons are the only record of the current sort.
     */
    private CheckButton orderbyTime; //排序-时间
    private LinearLayout orderbyPriceLinear;
    private CheckButton orderbyPrice; //排序-价格
    private LinearLayout orderbySaleLinear;
    private CheckButton orderbySale; //排序-出售
    private LinearLayout orderbyStoreLinear;
    private CheckButton orderbyStore; //排序-库存
    private LinearLayout orderbyCommLinear;
    private CheckButton orderbyComm; //排序-佣金

    private View selectLinear; //批量选择区域
    private CheckBox selectAllCheck; //选择全部
    private Button selectOption1; //选择选项1
    private Button selectOption2; //选择选项2

    /**
     * Holds only goodFragment, and the pager adapter is built from this list, so tabs are changed
     * through setTabIndex on that one fragment, not by paging.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Assigned in initListeners. Click, key and selection handlers all use it without a null
     * check, so initListeners must run before any of them can fire.
     */
    GoodSupplierFragment goodFragment;
    /**
     * Holds the tab, not the sort column. switchTab writes it, and setSelectMode,
     * handleBatchAction and updateSelectCount branch on it; any value other than 0 or 1 falls
     * through their switches and changes nothing.
     */
    private int sortMode; //当前标签 在售-0 下架-1


    /**
     * The layout must be set before initViews looks up views, and initViews must finish before
     * initListeners uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_supplier);

        initViews();
        initListeners();
    }

    @Override
    protected void initViews() {
        // Each result of findViewById is cast to its widget type, so a view id missing from the
        // layout leaves that field null and fails only when it is first used.
        inflater = LayoutInflater.from(this);

        searchLinear = (LinearLayout) findViewById(R.id.search_linear);
        backImage = (ImageView) findViewById(R.id.back_image);
        titleText = (TextView) findViewById(R.id.search_title);
        outerScroll = (ScrollView) findViewById(R.id.outer);
        header = findViewById(R.id.header);
        pager = (ViewPager) findViewById(R.id.pager);

        goodAddSelf = (LinearLayout) findViewById(R.id.good_add_self);
        goodTypeManager = (LinearLayout) findViewById(R.id.good_type_manager);
        goodCommissManager = (LinearLayout) findViewById(R.id.good_commiss_manager);
        goodBatchManager = (LinearLayout) findViewById(R.id.good_batch_manager);

        selfOnlineRadio = (RadioButton) findViewById(R.id.self_online);
        selfOfflineRadio = (RadioButton) findViewById(R.id.self_offline);
        selfOnlineLine = findViewById(R.id.self_online_line);
        selfOfflineLine = findViewById(R.id.self_offline_line);

        orderbyTimeLinear = (LinearLayout) findViewById(R.id.orderby_time_linear);
        orderbyTime = (CheckButton) findViewById(R.id.orderby_time);
        orderbyPriceLinear = (LinearLayout) findViewById(R.id.orderby_price_linear);
        orderbyPrice = (CheckButton) findViewById(R.id.orderby_price);
        orderbySaleLinear = (LinearLayout) findViewById(R.id.orderby_sale_linear);
        orderbySale = (CheckButton) findViewById(R.id.orderby_sale);
        orderbyStoreLinear = (LinearLayout) findViewById(R.id.orderby_store_linear);
        orderbyStore = (CheckButton) findViewById(R.id.orderby_store);
        orderbyCommLinear = (LinearLayout) findViewById(R.id.orderby_comm_linear);
        orderbyComm = (CheckButton) findViewById(R.id.orderby_comm);

        selectLinear = findViewById(R.id.select_linear);
        selectAllCheck = (CheckBox) findViewById(R.id.select_all);
        selectOption1 = (Button) findViewById(R.id.select_option1);
        selectOption2 = (Button) findViewById(R.id.select_option2);
    }

    /**
     * Sets the default state as well as the listeners: tab 0, time sort pointing down, and the
     * single fragment page.
     */
    @Override
    protected void initListeners() {
        //标题
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("商品名称");

        searchLinear.setOnClickListener(this);
        backImage.setOnClickListener(this);

        goodAddSelf.setOnClickListener(this);
        goodTypeManager.setOnClickListener(this);
        goodBatchManager.setOnClickListener(this);
        goodCommissManager.setOnClickListener(this);

        selfOnlineRadio.setOnClickListener(this);
        selfOfflineRadio.setOnClickListener(this);

        // Each sort option registers both its wrapper row and the CheckButton inside it, so a tap
        // anywhere on the row ends in sortBy.
        orderbyTimeLinear.setOnClickListener(this);
        orderbyTime.setOnClickListener(this);
        orderbyPriceLinear.setOnClickListener(this);
        orderbyPrice.setOnClickListener(this);
        orderbySaleLinear.setOnClickListener(this);
        orderbySale.setOnClickListener(this);
        orderbyStoreLinear.setOnClickListener(this);
        orderbyStore.setOnClickListener(this);
        orderbyCommLinear.setOnClickListener(this);
        orderbyComm.setOnClickListener(this);

        selectAllCheck.setOnClickListener(this);
        selectOption1.setOnClickListener(this);
        selectOption2.setOnClickListener(this);

        //默认选择在售排序中的时间排序
        sortMode = 0;
        orderbyTime.setmIsDown(true);
        orderbyTime.setChecked(true);
        orderbyTime.refreshDrawableState();

        // Posting puts the runnable on the UI thread's queue, so it runs after this setup returns
        // rather than during it.
        outerScroll.post(new ScrollToTopRunnable(this));

        // The local variable shadows the field, and the field is assigned on the next line, so
        // both point to the same fragment. The fragment receives the outer scroll view before it
        // is handed to the pager.
        GoodSupplierFragment goodFragment = new GoodSupplierFragment();
        this.goodFragment = goodFragment;
        this.goodFragment.scrollView = outerScroll;
        fragments.add(goodFragment);
        pager.setAdapter(new NavViewAdapter(getSupportFragmentManager(), fragments));
    }

    @Override
    protected void onResume() {
        super.onResume();
        //加载商品分类
        ShopInfo shopInfo = (ShopInfo) SpUtils.get(this, "shopInfo", null);
        if (shopInfo == null) {
            AppSession.getInstance().refreshShopInfo(this);
        } else {
            loadGoods();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
                finish();
                break;
            case R.id.search_linear:
                openActivity(SearchGoodActivity.class);
                break;
            case R.id.good_add_self:
                showAddSelfDialog();
                break;
            case R.id.good_type_manager:
                openActivity(GoodSortManagerActivity.class);
                break;
            case R.id.good_batch_manager:
                setSelectMode(true);
                break;
            case R.id.good_commiss_manager:
                openActivity(CommissionSetActivity.class);
                break;
            case R.id.self_online:
                switchTab(0);
                break;
            case R.id.self_offline:
                switchTab(1);
                break;
            // Row taps call performClick on the inner CheckButton, which fires this same listener
            // with the button's id, so the row and the button share one path into sortBy.
            case R.id.orderby_time_linear:
                orderbyTime.performClick();
                break;
            case R.id.orderby_time:
                sortBy(0);
                break;
            case R.id.orderby_price_linear:
                orderbyPrice.performClick();
                break;
            case R.id.orderby_price:
                sortBy(1);
                break;
            case R.id.orderby_sale_linear:
                orderbySale.performClick();
                break;
            case R.id.orderby_sale:
                sortBy(2);
                break;
            case R.id.orderby_store_linear:
                orderbyStore.performClick();
                break;
            case R.id.orderby_store:
                sortBy(3);
                break;
            case R.id.orderby_comm_linear:
                orderbyComm.performClick();
                break;
            case R.id.orderby_comm:
                sortBy(4);
                break;
            // The box has already toggled when this runs. Only the unchecked path resets the batch
            // labels to zero here.
            case R.id.select_all:
                if (selectAllCheck.isChecked()) {
                    goodFragment.selectAll(true);
                } else {
                    goodFragment.selectAll(false);
                    updateSelectCount(0);
                }
                break;
            // The option buttons map to actions 1 and 2; their effect depends on sortMode, as
            // resolved in handleBatchAction.
            case R.id.select_option1:
                handleBatchAction(1);
                break;
            case R.id.select_option2:
                handleBatchAction(2);
                break;
            default:
                break;
        }
    }

    /**
     * 进入或退出批量管理模式，传入true且当前不在管理模式时进入
     */
    final void setSelectMode(boolean value) {
        // Any call that does not enter edit mode leaves it, so setSelectMode(true) while already
        // editing exits; the batch manager button therefore toggles. Both paths clear the
        // select-all box first, so its state never carries from one editing session to the next.
        if (!goodFragment.isEditMode() && value) {
            //进入管理模式
            selectAllCheck.setChecked(false);
            // The fragment's edit mode is the flag that this method and onKeyDown test, so it must
            // be switched together with the bar's visibility.
            goodFragment.setEditMode(true);
            selectLinear.setVisibility(View.VISIBLE);

            // The labels follow the tab: tab 0 offers classify and take down, and tab 1 offers put
            // up and delete. These must stay in step with the branches in handleBatchAction and
            // the texts in updateSelectCount.
            switch (sortMode) {
                case 0:
                    selectOption1.setText(getString(R.string.classification_classified_to));
                    selectOption2.setText(getString(R.string.common_good_down));
                    break;
                case 1:
                    selectOption1.setText(getString(R.string.common_good_up));
                    selectOption2.setText(getString(R.string.delete));
                    break;
            }
        } else {
            //退出商品管理模式
            selectAllCheck.setChecked(false);
            goodFragment.setEditMode(false);
            selectLinear.setVisibility(View.GONE);
        }
    }

    //添加自营商品对话框
    private void showAddSelfDialog() {
        // The window is set up as in the batch dialogs: 50 pixels of left and right padding on the
        // decor view, full width and content height, then shown before the option views are wired.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        // Inflated with a null parent, so the root's layout params are dropped and the window
        // attributes below decide the size.
        View contentView = inflater.inflate(R.layout.layout_dialog_self_good_add, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(contentView);
        dialog.show();
        View fromLibrary = contentView.findViewById(R.id.from_lib);
        View fromISbn = contentView.findViewById(R.id.from_isbn); //ISBN导入
        View fromNew = contentView.findViewById(R.id.from_new);
        View fromService = contentView.findViewById(R.id.from_service);
        View cancel = contentView.findViewById(R.id.cancel); //取消按钮

        // The service entry is forced visible here, so its visibility in the layout file does not
        // decide whether it shows.
        fromService.setVisibility(View.VISIBLE);

        // Each listener receives the activity and the dialog, so it can act on this screen and
        // close the dialog itself; this method keeps no reference to the dialog once it returns.
        fromLibrary.setOnClickListener(new FromLibClickListener(this, dialog));
        fromISbn.setOnClickListener(new FromIsbnClickListener(this, dialog));
        fromNew.setOnClickListener(new FromNewClickListener(this, dialog));
        fromService.setOnClickListener(new FromServiceClickListener(this, dialog));
        cancel.setOnClickListener(new AddDialogCancelClickListener(this, dialog));
    }

    //商品管理模式下的两个按钮点击事件处理
    private void handleBatchAction(int id) {
        //当前已选中商品数量
        int selectedGood = goodFragment.getSelectedCount();
        // The count is read from the fragment at tap time, not from the last value passed to
        // updateSelectCount. No dialog opens when nothing is selected.
        if (selectedGood == 0) {
            showToastRes(R.string.please_choose_good);
        } else {
            // Tab 0 maps id 1 to classify and id 2 to take down; tab 1 maps id 1 to put up and id
            // 2 to delete. Any id other than 2 takes the first branch.
            switch (sortMode) {
                case 0:
                    if (id != 2) {
                        showBatchSortDialog();
                    } else {
                        showBatchDownDialog();
                    }
                    break;
                case 1:
                    if (id != 2) {
                        showBatchUpDialog();
                    } else {
                        showBatchDeleteDialog();
                    }
                    break;
            }
        }
    }

    /**
     * Static, so the category list is shared by every instance and outlives this activity.
     * loadGoods replaces it with an empty list before each request.
     */
    public static ArrayList<Category> goodList;
    /**
     * Replaced with a new adapter each time the classify dialog opens, so it reflects the goodList
     * contents at that moment.
     */
    CategoryAdapter2 categoryAdapter;

    private void showBatchSortDialog() {
        // A null or empty list shows a failure toast instead of the dialog. After loadGoods runs,
        // this stays the case until the list gets filled.
        if (goodList == null || goodList.size() == 0) {
            showToast(getString(R.string.request_fail_sort));
        } else {
            final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
            View contentView = inflater.inflate(R.layout.layout_dialog_sort_batch, null);
            Window window = dialog.getWindow();
            window.getDecorView().setPadding(50, 0, 50, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            dialog.setContentView(contentView);
            dialog.show();
            // The first entry is removed from a copy, so the shared goodList keeps it. Example:
            // goodList [A, B, C] shows B and C in the dialog; a one-entry list opens the dialog
            // with an empty list.
            ArrayList<Category> goodList1 = new ArrayList<>();
            goodList1.addAll(goodList);
            goodList1.remove(0);
            categoryAdapter = new CategoryAdapter2(goodList1, GoodSupplierActivity.this);
            ListView sortList = (ListView) contentView.findViewById(R.id.sort_list); //分类列表
            sortList.setAdapter(categoryAdapter);
            // Item taps and the ok and cancel buttons are each handled by a separate listener
            // class that receives this activity.
            sortList.setOnItemClickListener(new SortItemClickListener(this));
            View cancel = contentView.findViewById(R.id.cancel);
            View ok = contentView.findViewById(R.id.ok);
            //确定
            ok.setOnClickListener(new SortOkClickListener(this, dialog));
            //取消
            cancel.setOnClickListener(new SortCancelClickListener(this, dialog));
        }
    }

    //批量上架对话框
    private void showBatchUpDialog() {
        // The put-up, take-down and delete dialogs all use common_dialog_new and differ only in
        // the tip text and the ok and cancel listener classes.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View contentView = inflater.inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(contentView);
        dialog.show();

        TextView tips = (TextView) contentView.findViewById(R.id.tips);
        tips.setText("确定上架选中的商品吗?");
        View cancel = contentView.findViewById(R.id.cancel); //取消按钮
        View ok = contentView.findViewById(R.id.ok); //确定按钮

        //确定
        ok.setOnClickListener(new UpShelvesOkClickListener(this, dialog));
        //取消
        cancel.setOnClickListener(new UpShelvesCancelClickListener(this, dialog));
    }

    //批量下架对话框
    private void showBatchDownDialog() {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View contentView = inflater.inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(contentView);
        dialog.show();

        TextView tips = (TextView) contentView.findViewById(R.id.tips);
        tips.setText("确定下架选中的商品吗?");
        View cancel = contentView.findViewById(R.id.cancel); //取消按钮
        View ok = contentView.findViewById(R.id.ok); //确定按钮

        //确定
        ok.setOnClickListener(new DownShelvesOkClickListener(this, dialog));
        //取消
        cancel.setOnClickListener(new DownShelvesCancelClickListener(this, dialog));
    }

    //批量删除对话框
    private void showBatchDeleteDialog() {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View contentView = inflater.inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(contentView);
        dialog.show();

        TextView tips = (TextView) contentView.findViewById(R.id.tips);
        tips.setText("确定删除选中的商品吗?");
        View cancel = contentView.findViewById(R.id.cancel); //取消按钮
        View ok = contentView.findViewById(R.id.ok); //确定按钮

        //确定
        ok.setOnClickListener(new DeleteOkClickListener(this, dialog));
        //取消
        cancel.setOnClickListener(new DeleteCancelClickListener(this, dialog));
    }

    //进行tab切换处理
    private void switchTab(int mode) {
        // Switching tabs always leaves edit mode, so a selection made on one tab never carries
        // over to the other.
        sortMode = mode;
        setSelectMode(false);
        //先将两个tab的下划线隐藏
        selfOnlineLine.setVisibility(View.INVISIBLE);
        selfOfflineLine.setVisibility(View.INVISIBLE);
        switch (mode) {
            case 0:
                goodFragment.setTabIndex(0);
                selfOnlineLine.setVisibility(View.VISIBLE);
                //处理操作button状态
                if (!orderbyTime.isChecked()) {
                    orderbyTime.performClick();
                } else {
                    orderbyTime.setmIsDown(true);
                    orderbyTime.refreshDrawableState();
                    goodFragment.setSortType(1);
                }
                break;
            case 1:
                goodFragment.setTabIndex(1);
                selfOfflineLine.setVisibility(View.VISIBLE);
                //处理操作button状态
                if (!orderbyTime.isChecked()) {
                    orderbyTime.performClick();
                } else {
                    orderbyTime.setmIsDown(true);
                    orderbyTime.refreshDrawableState();
                    goodFragment.setSortType(1);
                }
                break;
        }
    }

    //排序触发事件
    private void sortBy(int type) {
        // Any sort change leaves edit mode first. Each case moves the chosen button from down to
        // up, or to down from any other state, resets the other four to normal, then sends the
        // code for the new direction. Example: two taps on price, starting from normal, send 7 and
        // then 8; a later tap on sale sends 3 and resets price to normal.
        setSelectMode(false);
        // Codes per button for down and up are: time 1 and 2, price 7 and 8, sale 3 and 4, store 5
        // and 6, commission 11 and 12. If the button ends in neither state, no code is sent.
        switch (type) {
            case 0:
                if (orderbyTime.isDown()) {
                    orderbyTime.setmIsUp(true);
                } else {
                    orderbyTime.setmIsDown(true);
                }
                orderbyTime.refreshDrawableState();

                orderbyPrice.setmIsNormal(true);
                orderbyPrice.refreshDrawableState();
                orderbySale.setmIsNormal(true);
                orderbySale.refreshDrawableState();
                orderbyStore.setmIsNormal(true);
                orderbyStore.refreshDrawableState();
                orderbyComm.setmIsNormal(true);
                orderbyComm.refreshDrawableState();

                if (orderbyTime.isDown()) {
                    goodFragment.setSortType(1);
                } else if (orderbyTime.isUp()) {
                    goodFragment.setSortType(2);
                }
                break;
            case 1:
                if (orderbyPrice.isDown()) {
                    orderbyPrice.setmIsUp(true);
                } else {
                    orderbyPrice.setmIsDown(true);
                }
                orderbyPrice.refreshDrawableState();

                orderbyTime.setmIsNormal(true);
                orderbyTime.refreshDrawableState();
                orderbySale.setmIsNormal(true);
                orderbySale.refreshDrawableState();
                orderbyStore.setmIsNormal(true);
                orderbyStore.refreshDrawableState();
                orderbyComm.setmIsNormal(true);
                orderbyComm.refreshDrawableState();

                if (orderbyPrice.isDown()) {
                    goodFragment.setSortType(7);
                } else if (orderbyPrice.isUp()) {
                    goodFragment.setSortType(8);
                }
                break;
            case 2:
                if (orderbySale.isDown()) {
                    orderbySale.setmIsUp(true);
                } else {
                    orderbySale.setmIsDown(true);
                }
                orderbySale.refreshDrawableState();

                orderbyTime.setmIsNormal(true);
                orderbyTime.refreshDrawableState();
                orderbyPrice.setmIsNormal(true);
                orderbyPrice.refreshDrawableState();
                orderbyStore.setmIsNormal(true);
                orderbyStore.refreshDrawableState();
                orderbyComm.setmIsNormal(true);
                orderbyComm.refreshDrawableState();

                if (orderbySale.isDown()) {
                    goodFragment.setSortType(3);
                } else if (orderbySale.isUp()) {
                    goodFragment.setSortType(4);
                }
                break;
            case 3:
                if (orderbyStore.isDown()) {
                    orderbyStore.setmIsUp(true);
                } else {
                    orderbyStore.setmIsDown(true);
                }
                orderbyStore.refreshDrawableState();

                orderbyTime.setmIsNormal(true);
                orderbyTime.refreshDrawableState();
                orderbyPrice.setmIsNormal(true);
                orderbyPrice.refreshDrawableState();
                orderbySale.setmIsNormal(true);
                orderbySale.refreshDrawableState();
                orderbyComm.setmIsNormal(true);
                orderbyComm.refreshDrawableState();

                if (orderbyStore.isDown()) {
                    goodFragment.setSortType(5);
                } else if (orderbyStore.isUp()) {
                    goodFragment.setSortType(6);
                }
                break;
            case 4:
                if (orderbyComm.isDown()) {
                    orderbyComm.setmIsUp(true);
                } else {
                    orderbyComm.setmIsDown(true);
                }
                orderbyComm.refreshDrawableState();

                orderbyTime.setmIsNormal(true);
                orderbyTime.refreshDrawableState();
                orderbyPrice.setmIsNormal(true);
                orderbyPrice.refreshDrawableState();
                orderbySale.setmIsNormal(true);
                orderbySale.refreshDrawableState();
                orderbyStore.setmIsNormal(true);
                orderbyStore.refreshDrawableState();

                if (orderbyComm.isDown()) {
                    goodFragment.setSortType(11);
                } else if (orderbyComm.isUp()) {
                    goodFragment.setSortType(12);
                }
                break;
        }
    }

    //加载商品分类列表
    private void loadGoods() {
        // The list is replaced, not cleared, so goodList is empty from here until something fills
        // it. The request asks for page 1 with 20 per page, and LoadGoodsCallback receives the
        // activity so the response can reach it.
        goodList = new ArrayList<>();
        HttpClient.get()
                .url("https://api.shop.example/shop-category/manager/my-merchandise")
                .addParams("page", String.valueOf(1))
                .addParams("perPage", String.valueOf(20))
                .build()
                .execute(new LoadGoodsCallback(this));
    }

    //批量上架请求
    private void batchUpShelves(ArrayList<String> goods) {
        // The loading indicator starts before the request is built. Each id is added as its own
        // shopMerchandiseIds form field, so ids [a, b] send the key twice, and an empty list sends
        // the request with no ids.
        showLoading("正在上架商品...");
        RequestBuilder2 builder2 = HttpClient.post();
        for (int i = 0; i < goods.size(); i++) {
            builder2.addParam(new FormParam("shopMerchandiseIds", goods.get(i)));
        }
        builder2.url("https://api.shop.example/merchandise/manager/batch-up-shelves");
        builder2.build().execute(new BatchUpCallback(this));
    }

    //批量下架
    private void batchDownShelves(ArrayList<String> goods) {
        // Same request shape as batchUpShelves; only the loading text, endpoint path and callback
        // class differ.
        showLoading("正在下架商品...");
        RequestBuilder2 builder2 = HttpClient.post();
        for (int i = 0; i < goods.size(); i++) {
            builder2.addParam(new FormParam("shopMerchandiseIds", goods.get(i)));
        }
        builder2.url("https://api.shop.example/merchandise/manager/batch-down-merchandise");
        builder2.build().execute(new BatchDownCallback(this));
    }

    private void batchDeleteGoods(ArrayList<String> goods) {
        // Same request shape as batchUpShelves; only the loading text, endpoint path and callback
        // class differ.
        showLoading("正在删除商品...");
        RequestBuilder2 builder2 = HttpClient.post();
        for (int i = 0; i < goods.size(); i++) {
            builder2.addParam(new FormParam("shopMerchandiseIds", goods.get(i)));
        }
        builder2.url("https://api.shop.example/merchandise/manager/batch-delete-merchandise");
        builder2.build().execute(new BatchDeleteCallback(this));
    }

    /**
     * 修改选中商品的数量
     */
    @Override
    public void updateSelectCount(int selectedCount) {
        // Implements the SelectCountListener callback by rewriting both batch labels with the
        // count for the current tab. Example: 3 selected on tab 0 gives 分类至(3) and 下架(3).
        switch (sortMode) {
            case 0:
                selectOption1.setText(String.valueOf("分类至(" + selectedCount + ")"));
                selectOption2.setText(String.valueOf("下架(" + selectedCount + ")"));
                break;
            case 1:
                selectOption1.setText(String.valueOf("上架(" + selectedCount + ")"));
                selectOption2.setText(String.valueOf("删除(" + selectedCount + ")"));
                break;
        }
    }

    /**
     * Back first leaves batch edit mode and consumes the key. Only outside edit mode does back
     * reach the default handling; other keys always reach it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && goodFragment.isEditMode()) {
            setSelectMode(false);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
