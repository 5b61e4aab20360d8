/*
 * Shows a supplier's goods in a single fragment page and drives it from a header of controls: an
 * on-shelf/off-shelf tab pair, five sort buttons, entries for adding goods, categories and
 * commission, and a batch-edit bar. The activity keeps the current tab in mode (0 on shelf, 1 off
 * shelf) and passes a shelf type and a numeric sort code to GoodSupplierFragment, which holds the
 * list and its selection. The batch bar reads the selected ids back from the fragment and posts
 * them for up-shelf, down-shelf or delete; on success it leaves edit mode and re-applies the
 * current sort type. Each resume re-requests the category list into the static goodList, which the
 * "classify to" dialog copies.
 */
package com.syrilio.android.client.ui.shop.goods;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.NavViewAdapter;
import com.syrilio.android.client.adapter.SortBatchAdapter;
import com.syrilio.android.client.app.AppManager;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.param.Header;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.shop.commission.CommissionSetActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.view.CheckButton;
import com.syrilio.android.client.zxing.book.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 供货商商品管理界面
 */
public class GoodSupplierActivity extends BaseActivity implements OnClickListener, ShopCallbacks.ChoiceListener {
    /**
     * Category list used by the batch "classify to" dialog. loadMerchandise replaces it with a new
     * empty list before each request, and the network callback fills that list later, so until a
     * response arrives it is empty and the dialog only shows a failure toast. Being static, it is
     * shared across instances of this activity.
     */
    public static ArrayList<SortInfo> goodList;

    private LinearLayout searchLinear, goodTypeManager, goodCommissManager, goodBatchManager, orderbyTimeLinear, orderbyPriceLinear, orderbySaleLinear, orderbyStoreLinear, orderbyCommLinear;
    private LinearLayout goodAddSelf;
    private ImageView titleBack;
    private TextView searchTitle;
    private ScrollView outer;
    /**
     * header's height is subtracted from outer's to size the pager; selectLinear is the batch bar,
     * visible only while the fragment is in edit mode.
     */
    private View header, selfOnlineLine, selfOfflineLine, selectLinear;
    private ViewPager pager;
    private CheckButton orderbyTime, orderbyPrice, orderbySale, orderbyStore, orderbyComm;
    private RadioButton selfOnline, selfOffline;
    /**
     * Pages handed to NavViewAdapter; initData adds only goodFragment, so the pager has one page.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private GoodSupplierFragment goodFragment;
    private CheckBox selectAll;
    private Button selectOption1, selectOption2;
    private LayoutInflater inflater;
    /**
     * Current tab: 0 for on-shelf goods, 1 for off-shelf goods. It picks the batch button labels
     * and actions in setEditMode, handleBatchAction and onChoice; only initData and switchStatus
     * assign it.
     */
    private int mode;
    /**
     * Kept in a field so the batch-sort dialog's OK listener reads the checked states of the
     * adapter built for that dialog.
     */
    private SortBatchAdapter sortAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_supplier);
        // initViews must run before initData, because initData attaches listeners to and
        // configures the views that initViews looks up.
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        inflater = LayoutInflater.from(this);
        searchLinear = (LinearLayout) findViewById(R.id.search_linear);
        titleBack = (ImageView) findViewById(R.id.title_back);
        searchTitle = (TextView) findViewById(R.id.search_title);
        outer = (ScrollView) findViewById(R.id.outer);
        header = findViewById(R.id.header);
        pager = (ViewPager) findViewById(R.id.pager);

        goodAddSelf = (LinearLayout) findViewById(R.id.good_add_self);
        goodTypeManager = (LinearLayout) findViewById(R.id.good_type_manager);
        goodCommissManager = (LinearLayout) findViewById(R.id.good_commiss_manager);
        goodBatchManager = (LinearLayout) findViewById(R.id.good_batch_manager);

        selfOnline = (RadioButton) findViewById(R.id.self_online);
        selfOffline = (RadioButton) findViewById(R.id.self_offline);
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
        selectAll = (CheckBox) findViewById(R.id.select_all);
        selectOption1 = (Button) findViewById(R.id.select_option1);
        selectOption2 = (Button) findViewById(R.id.select_option2);
    }

    @Override
    protected void initData() {
        searchTitle.setVisibility(View.VISIBLE);
        searchTitle.setText("商品名称");

        // Every clickable control, including the sort CheckButtons and their surrounding
        // containers, routes to onClick, which dispatches by view id.
        searchLinear.setOnClickListener(this);
        titleBack.setOnClickListener(this);
        goodAddSelf.setOnClickListener(this);
        goodTypeManager.setOnClickListener(this);
        goodBatchManager.setOnClickListener(this);
        goodCommissManager.setOnClickListener(this);
        selfOnline.setOnClickListener(this);
        selfOffline.setOnClickListener(this);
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

        selectAll.setOnClickListener(this);
        selectOption1.setOnClickListener(this);
        selectOption2.setOnClickListener(this);

        // The screen starts on the on-shelf tab with the time button checked and pointing down,
        // the button state that sortBy(0) maps to sort type 1.
        mode = 0;
        orderbyTime.setmIsDown(true);
        orderbyTime.setChecked(true);
        orderbyTime.refreshDrawableState();

        // Posted so it runs after the layout pass, when the heights are known; read earlier they
        // would be 0. Example: outer 1800 px tall and header 600 px gives the pager 1200 px,
        // filling the space under the header.
        outer.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = pager.getLayoutParams();
                params.height = outer.getHeight() - header.getHeight();
                pager.setLayoutParams(params);
            }
        });
        // The fragment gets a reference to the outer ScrollView and is the only page in the
        // adapter.
        goodFragment = new GoodSupplierFragment();
        goodFragment.scrollView = outer;
        fragments.add(goodFragment);
        pager.setAdapter(new NavViewAdapter(getSupportFragmentManager(), fragments));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stored shop info must exist; without it the user is sent back to login. Otherwise the
        // category list is requested again on every resume, so returning from any screen opened
        // here reloads it.
        Shop shopInfo = (Shop) PreferenceUtils.getObject(this, "shopInfo", null);
        if (shopInfo == null) {
            AppManager.getInstance().returnToLogin(this);
        } else {
            loadMerchandise();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.search_linear:
                openActivity(SearchGoodActivity.class);
                break;
            case R.id.good_add_self:
                showAddDialog();
                break;
            // Despite passing true, this acts as a toggle: setEditMode leaves edit mode when the
            // fragment is already editing.
            case R.id.good_batch_manager:
                setEditMode(true);
                break;
            case R.id.good_type_manager:
                openActivity(GoodSortManagerActivity.class);
                break;
            case R.id.self_online:
                switchStatus(0);
                break;
            case R.id.self_offline:
                switchStatus(1);
                break;
            // Each *_linear container forwards to its CheckButton with performClick, so tapping
            // the surrounding area goes through the button's own case below. The sortBy index is 0
            // time, 1 price, 2 sales, 3 stock, 4 commission.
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
            case R.id.good_commiss_manager:
                openActivity(CommissionSetActivity.class);
                break;
            // Unchecking clears the fragment's selection and resets the batch labels to a count of
            // zero through onChoice(0); checking does not call onChoice here.
            case R.id.select_all:
                if (selectAll.isChecked()) {
                    goodFragment.selectAll(true);
                } else {
                    goodFragment.selectAll(false);
                    onChoice(0);
                }
                break;
            case R.id.select_option1:
                handleBatchAction(1);
                break;
            case R.id.select_option2:
                handleBatchAction(2);
                break;
        }
    }

    /**
     * Enters edit mode only when edit is true and the fragment is not already editing; every other
     * call, including edit true while editing, leaves edit mode and hides the batch bar. Both
     * branches uncheck select-all. On entry the button labels carry no count; onChoice adds counts
     * later.
     */
    private void setEditMode(boolean edit) {
        if (!goodFragment.isEditMode() && edit) {
            selectAll.setChecked(false);
            goodFragment.setEditMode(true);
            selectLinear.setVisibility(View.VISIBLE);
            // Labels match handleBatchAction: on the on-shelf tab the buttons are "classify to"
            // and "take down", on the off-shelf tab "put up" and "delete". Any other mode value
            // keeps the previous labels.
            switch (mode) {
                case 0:// 分类至和下架
                    selectOption1.setText(getString(R.string.classification_classified_to));
                    selectOption2.setText(getString(R.string.common_good_down));
                    break;
                case 1:// 上架和删除
                    selectOption1.setText(getString(R.string.common_good_up));
                    selectOption2.setText(getString(R.string.delete));
                    break;
            }
        } else {
            selectAll.setChecked(false);
            goodFragment.setEditMode(false);
            selectLinear.setVisibility(View.GONE);
        }
    }

    /**
     * Dialog offering four ways to add a good. Each option dismisses the dialog before opening its
     * target screen; cancel only dismisses.
     */
    private void showAddDialog() {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = inflater.inflate(R.layout.layout_dialog_self_good_add, null);
        Window window = dialog.getWindow();
        // setPadding takes pixels, so with MATCH_PARENT width the content spans the window width
        // minus 100 px. The same setup is repeated in every dialog of this class.
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        dialog.setContentView(view);
        dialog.show();

        View fromLib = view.findViewById(R.id.from_lib);
        View fromIsbn = view.findViewById(R.id.from_isbn);
        View fromNew = view.findViewById(R.id.from_new);
        View fromService = view.findViewById(R.id.from_service);
        View cancel = view.findViewById(R.id.cancel);

        // from_service is made visible explicitly, so the service option shows in this dialog
        // whatever the layout's default visibility is.
        fromService.setVisibility(View.VISIBLE);

        fromLib.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openActivity(BookSearchActivity.class);
            }
        });
        fromIsbn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openActivity(CaptureActivity.class);
            }
        });
        fromNew.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openActivity(BookEditActivity.class);
            }
        });
        fromService.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openActivity(ServiceEditActivity.class);
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * option 1 is the left batch button, option 2 the right one. Nothing happens but a toast when
     * no good is selected. Mode 0: 1 opens the category dialog and 2 confirms taking down. Mode 1:
     * 1 confirms putting up and 2 confirms deleting.
     */
    private void handleBatchAction(int option) {
        if (goodFragment.getSelectedCount() == 0) {
            showToastById(R.string.please_choose_good);
        } else {
            switch (mode) {
                case 0:
                    if (option == 2) {
                        showDownConfirmDialog();
                    } else {
                        showBatchSortDialog();
                    }
                    break;
                case 1:
                    if (option == 2) {
                        showDeleteConfirmDialog();
                    } else {
                        showUpConfirmDialog();
                    }
                    break;
            }
        }
    }

    /**
     * Needs a non-empty goodList. Because loadMerchandise empties it before each request, this
     * toast also shows while a reload is still in flight.
     */
    private void showBatchSortDialog() {
        if (null == goodList || goodList.size() == 0) {
            showToast(getString(R.string.request_fail_sort));
        } else {
            final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
            View view = inflater.inflate(R.layout.layout_dialog_sort_batch, null);
            Window window = dialog.getWindow();
            window.getDecorView().setPadding(50, 0, 50, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            dialog.setContentView(view);
            dialog.show();

            // Copies so the static list is not changed, then drops the first entry: goodList [A,
            // B, C] shows [B, C]. With exactly one entry, the dialog opens with an empty list.
            ArrayList<SortInfo> sortInfos = new ArrayList<>();
            sortInfos.addAll(goodList);
            sortInfos.remove(0);
            sortAdapter = new SortBatchAdapter(sortInfos, this);

            ListView sortList = (ListView) view.findViewById(R.id.sort_list);
            sortList.setAdapter(sortAdapter);
            // A row tap toggles the CheckBox that the adapter tagged with the row's position.
            // findViewWithTag compares tags with equals, so this relies on the tag being an
            // Integer equal to that position.
            sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CheckBox checkBox = (CheckBox) view.findViewWithTag(position);
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });

            View cancel = view.findViewById(R.id.cancel);
            View ok = view.findViewById(R.id.ok);

            ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // At least one category must be checked. Only then are the adapter's checked
                    // states passed to the fragment and the dialog closed; with none checked it
                    // stays open with a toast.
                    if (sortAdapter.getCheckedStates().size() <= 0) {
                        showToastById(R.string.classification_choose_please);
                    } else {
                        goodFragment.batchUpdateCategory(sortAdapter.getCheckedStates());
                        dialog.dismiss();
                    }
                }
            });
            cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Asks before putting the selected goods back on shelf; confirming runs batchUpShelves.
     */
    private void showUpConfirmDialog() {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = inflater.inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        dialog.setContentView(view);
        dialog.show();

        TextView tips = (TextView) view.findViewById(R.id.tips);
        tips.setText("确定上架选中的商品吗?");
        View cancel = view.findViewById(R.id.cancel);
        View ok = view.findViewById(R.id.ok);

        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Ids are read from the fragment when OK is tapped, so the selection at that
                // moment is what gets sent.
                batchUpShelves(goodFragment.getSelectedIds());
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Asks before taking the selected goods off shelf; confirming runs batchDownShelves with the
     * selection at that moment.
     */
    private void showDownConfirmDialog() {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = inflater.inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        dialog.setContentView(view);
        dialog.show();

        TextView tips = (TextView) view.findViewById(R.id.tips);
        tips.setText("确定下架选中的商品吗?");
        View cancel = view.findViewById(R.id.cancel);
        View ok = view.findViewById(R.id.ok);

        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                batchDownShelves(goodFragment.getSelectedIds());
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Asks before deleting the selected goods; confirming runs batchDelete with the selection at
     * that moment.
     */
    private void showDeleteConfirmDialog() {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = inflater.inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        dialog.setContentView(view);
        dialog.show();

        TextView tips = (TextView) view.findViewById(R.id.tips);
        tips.setText("确定删除选中的商品吗?");
        View cancel = view.findViewById(R.id.cancel);
        View ok = view.findViewById(R.id.ok);

        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                batchDelete(goodFragment.getSelectedIds());
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Switches tab: sets mode, leaves edit mode, moves the underline and sets the fragment's shelf
     * type to the same value as mode. The sort is then reset to time descending. If the time
     * button is already checked it is forced down and type 1 is set directly, even if it was
     * ascending. Otherwise performClick goes through onClick to sortBy(0), which also resets the
     * other sort buttons.
     */
    private void switchStatus(int status) {
        mode = status;
        setEditMode(false);
        selfOnlineLine.setVisibility(View.INVISIBLE);
        selfOfflineLine.setVisibility(View.INVISIBLE);
        switch (mode) {
            case 0:
                goodFragment.setShelfType(0);
                selfOnlineLine.setVisibility(View.VISIBLE);
                if (orderbyTime.isChecked()) {
                    orderbyTime.setmIsDown(true);
                    orderbyTime.refreshDrawableState();
                    goodFragment.setSortType(1);
                } else {
                    orderbyTime.performClick();
                }
                break;
            case 1:
                goodFragment.setShelfType(1);
                selfOfflineLine.setVisibility(View.VISIBLE);
                if (orderbyTime.isChecked()) {
                    orderbyTime.setmIsDown(true);
                    orderbyTime.refreshDrawableState();
                    goodFragment.setSortType(1);
                } else {
                    orderbyTime.performClick();
                }
                break;
        }
    }

    /**
     * The parameter mode shadows the field, so the tab mode is not changed here. Leaves edit mode,
     * then flips the chosen button: down becomes up, and any other state, including normal,
     * becomes down. The four other buttons reset to normal. Codes: time 1/2, sales 3/4, stock 5/6,
     * price 7/8, commission 11/12 (down/up). Example: price normal, tap gives down and 7; tap
     * again gives up and 8; tapping sales then resets price and sets 3.
     */
    private void sortBy(int mode) {
        setEditMode(false);

        switch (mode) {
            case 0:
                if (orderbyTime.getIsDown()) {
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
                if (orderbyTime.getIsDown()) {
                    goodFragment.setSortType(1);
                } else if (orderbyTime.getIsUp()) {
                    goodFragment.setSortType(2);
                }
                break;
            case 1:
                if (orderbyPrice.getIsDown()) {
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
                if (orderbyPrice.getIsDown()) {
                    goodFragment.setSortType(7);
                } else if (orderbyPrice.getIsUp()) {
                    goodFragment.setSortType(8);
                }
                break;
            case 2:
                if (orderbySale.getIsDown()) {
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
                if (orderbySale.getIsDown()) {
                    goodFragment.setSortType(3);
                } else if (orderbySale.getIsUp()) {
                    goodFragment.setSortType(4);
                }
                break;
            case 3:
                if (orderbyStore.getIsDown()) {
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
                if (orderbyStore.getIsDown()) {
                    goodFragment.setSortType(5);
                } else if (orderbyStore.getIsUp()) {
                    goodFragment.setSortType(6);
                }
                break;
            case 4:
                if (orderbyComm.getIsDown()) {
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
                if (orderbyComm.getIsDown()) {
                    goodFragment.setSortType(11);
                } else if (orderbyComm.getIsUp()) {
                    goodFragment.setSortType(12);
                }
                break;
        }
    }

    /**
     * Requests page 1 with 20 entries per page, so at most one page of categories is loaded.
     * goodList points at the new empty list before the request, so the dialog never sees the
     * previous load. Only statusCode 0 appends the categories parsed from data.source. Any other
     * code, a parse failure or a network error leaves the list empty and shows no toast.
     */
    private void loadMerchandise() {
        final ArrayList<SortInfo> requestList = new ArrayList<>();
        goodList = requestList;
        OkHttpClientManager.getBuilder()
                .url("https://api.shop.example/shop-category/manager/my-merchandise")
                .addParams("page", String.valueOf(1))
                .addParams("perPage", String.valueOf(20))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        LogUtils.logError(tag, "onError", e.toString());
                    }

                    @Override
                    public void onSuccess(String response) {
                        JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                        LogUtils.logError(tag, "onSuccess", jsonObject.toString());
                        try {
                            // statusCode arrives as a string and is parsed to int. A missing or
                            // non-numeric value throws, which the catch below only logs, leaving
                            // the list empty.
                            int code = Integer.valueOf(jsonObject.getString("statusCode"));
                            if (code == 0) {
                                JSONArray dataJson = jsonObject.getJSONObject("data")
                                        .getJSONArray("source");
                                ArrayList<SortInfo> list = JsonParser2.parseCategories3(dataJson);
                                requestList.addAll(list);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Each selected id is added as its own "shopMerchandiseIds" header. This is reached only after
     * handleBatchAction has checked that the fragment's selected count is not zero.
     */
    private void batchUpShelves(ArrayList<String> goodIds) {
        showProgress("正在上架商品...");
        PostBuilder builder = OkHttpClientManager.postBuilder();
        for (int i = 0; i < goodIds.size(); i++) {
            builder.addHeader(new Header("shopMerchandiseIds", goodIds.get(i)));
        }
        builder.url("https://api.shop.example/merchandise/manager/batch-up-shelves");
        builder.build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.logError(tag, "onError", e.toString());
                        showToast(getString(R.string.request_fail));
                    }

                    @Override
                    public void onSuccess(String response) {
                        JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                        LogUtils.logError(tag, "onSuccess", jsonObject.toString());
                        try {
                            // Status 0: toast, leave edit mode, and re-apply the fragment's
                            // current sort type unchanged. Status 1: open the login screen with a
                            // session-expired toast. Any other status shows the server's msg text.
                            int code = Integer.valueOf(jsonObject.getString("statusCode"));
                            if (code == 0) {
                                showToast(getString(R.string.success_good_up));
                                setEditMode(false);
                                int curType = goodFragment.getSortType();
                                goodFragment.setSortType(curType);
                            } else if (code == 1) {
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                            } else {
                                showToast(jsonObject.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Sits after the try/catch so the progress dialog closes even when parsing
                        // throws; onError closes it on its own path.
                        dismissProgress();
                    }
                });
    }

    /**
     * Same flow as batchUpShelves against the down-shelf endpoint, with its own progress text and
     * success toast.
     */
    private void batchDownShelves(ArrayList<String> goodIds) {
        showProgress("正在下架商品...");
        PostBuilder builder = OkHttpClientManager.postBuilder();
        for (int i = 0; i < goodIds.size(); i++) {
            builder.addHeader(new Header("shopMerchandiseIds", goodIds.get(i)));
        }
        builder.url("https://api.shop.example/merchandise/manager/batch-down-merchandise");
        builder.build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.logError(tag, "onError", e.toString());
                        showToast(getString(R.string.request_fail));
                    }

                    @Override
                    public void onSuccess(String response) {
                        JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                        LogUtils.logError(tag, "onSuccess", jsonObject.toString());
                        try {
                            int code = Integer.valueOf(jsonObject.getString("statusCode"));
                            // Same status handling as batchUpShelves: 0 refreshes via the
                            // unchanged sort type, 1 goes to login, anything else shows msg.
                            if (code == 0) {
                                showToast(getString(R.string.success_good_down));
                                setEditMode(false);
                                int curType = goodFragment.getSortType();
                                goodFragment.setSortType(curType);
                            } else if (code == 1) {
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                            } else {
                                showToast(jsonObject.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dismissProgress();
                    }
                });
    }

    /**
     * Same flow as batchUpShelves against the delete endpoint, with its own progress text and
     * success toast.
     */
    private void batchDelete(ArrayList<String> goodIds) {
        showProgress("正在删除商品...");
        PostBuilder builder = OkHttpClientManager.postBuilder();
        for (int i = 0; i < goodIds.size(); i++) {
            builder.addHeader(new Header("shopMerchandiseIds", goodIds.get(i)));
        }
        builder.url("https://api.shop.example/merchandise/manager/batch-delete-merchandise");
        builder.build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.logError(tag, "onError", e.toString());
                        showToast(getString(R.string.request_fail));
                    }

                    @Override
                    public void onSuccess(String response) {
                        JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                        LogUtils.logError(tag, "onSuccess", jsonObject.toString());
                        try {
                            int code = Integer.valueOf(jsonObject.getString("statusCode"));
                            // Same status handling as batchUpShelves; on success the fragment
                            // re-applies its current sort type after the deletion.
                            if (code == 0) {
                                showToast(getString(R.string.success_good_delete));
                                setEditMode(false);
                                int curType = goodFragment.getSortType();
                                goodFragment.setSortType(curType);
                            } else if (code == 1) {
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                            } else {
                                showToast(jsonObject.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dismissProgress();
                    }
                });
    }

    /**
     * Called through ShopCallbacks.ChoiceListener and by the select-all handler with 0. It
     * rewrites both batch labels with the count for the current tab: mode 0 with count 3 shows
     * "分类至(3)" and "下架(3)". Any other mode leaves the labels unchanged.
     */
    @Override
    public void onChoice(int count) {
        switch (mode) {
            case 0:
                selectOption1.setText(String.valueOf("分类至(" + count + ")"));
                selectOption2.setText(String.valueOf("下架(" + count + ")"));
                break;
            case 1:
                selectOption1.setText(String.valueOf("上架(" + count + ")"));
                selectOption2.setText(String.valueOf("删除(" + count + ")"));
                break;
        }
    }

    /**
     * While the fragment is in edit mode, Back only leaves edit mode and consumes the event, so
     * the screen stays open. Otherwise default handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK && goodFragment.isEditMode()) {
            setEditMode(false);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
