/*
 * Runs a management screen with two bottom tabs, activities (mode 0) and polls (mode 1), and both
 * tabs are shown by one ActiveBallotFragment placed in a ViewPager. The activity owns the
 * surrounding controls: the add menus, the type manager entry, the status radios and the batch
 * bar. It turns each user action into a call on the fragment. A tab switch sets the fragment's
 * content type. A radio click sets a sort code of 10, 11 or 12, which makes the fragment reload
 * its list. The batch buttons call the fragment's select-all, categorize and delete methods.
 * Activity categories are fetched once at startup into a list that the categorize dialog reads
 * later. initViews must run before initData, because initData attaches listeners to the views that
 * initViews looks up.
 */
package com.syrilio.android.client.ui.media.active;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.syrilio.android.client.adapter.SortListAdapter;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.callback.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.view.CheckButton;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import com.syrilio.android.client.ui.media.materiallibrary.MaterialLibraryActivity;

/**
 * 活动投票管理界面
 */
public class ActiveBallotActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in initViews and used to inflate the add-activity and add-poll dialog layouts.
     */
    private LayoutInflater inflater;
    private TextView titleText;
    private ImageView backButton;
    /**
     * The outer scroll container. Its measured height sizes the pager, and it is handed to the
     * fragment so the fragment's list can work with it.
     */
    ScrollView outerScroll;
    /**
     * Holds header_child, whose measured height is subtracted from the scroll height when the
     * pager is sized.
     */
    View header;
    ViewPager pager;
    /**
     * 批量管理界面
     */
    LinearLayout selectLayout;
    /**
     * 全选
     */
    CheckBox selectAllBox;
    /**
     * 批量移动
     */
    private Button option1Button;
    /**
     * 批量删除
     */
    private Button option2Button;
    /**
     * 列表添加菜单
     */
    private LinearLayout activeAddLayout;
    /**
     * The poll counterpart of activeAddLayout. It is hidden while mode is 0 and shown while mode
     * is 1.
     */
    private LinearLayout ballotAddLayout;
    /**
     * 活动类型管理
     */
    private LinearLayout activeTypeLayout;
    /**
     * 批量管理
     */
    private LinearLayout activeBatchLayout;
    /**
     * 底部栏
     */
    private LinearLayout activeLinear;
    /**
     * Tab button for activities. Clicking it, or clicking its enclosing activeLinear row, leads to
     * switchTab(0).
     */
    private CheckButton activeCheck;
    private LinearLayout ballotLayout;
    private CheckButton ballotCheck;
    /**
     * Underline indicators for the two tabs. switchTab makes one visible and sets the other
     * INVISIBLE, so the row keeps its layout space.
     */
    private View activeLine;
    private View ballotLine;
    /**
     * Status filters that set the sort codes 10 (all), 11 (going) and 12 (ended) in onClick.
     */
    private RadioButton typeAllRadio;
    private RadioButton typeGoingRadio;
    private RadioButton typeEndRadio;

    /**
     * Decides what option1Button does and whether showSortDialog opens anything.
     */
    private int mode; // 当前标签，0：活动，1：投票
    /**
     * 当前排序方式
     */
    private int sortType;
    /**
     * The single page of the pager. List contents, selection, check mode and content type all live
     * in this fragment; the activity reads check mode through isAllChecked.
     */
    ActiveBallotFragment activeFragment;

    /**
     * Filled asynchronously by requestCategories. It stays empty until a successful response
     * arrives, and while it is empty showSortDialog shows a toast instead of a dialog.
     */
    ArrayList<Category> categories;

    /**
     * Passed to NavViewAdapter. Only activeFragment is added, so the pager has one page that
     * serves both tabs.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_ballot);
        // initViews comes first because initData uses the view fields that it assigns.
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        inflater = LayoutInflater.from(this);
        titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);
        backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        outerScroll = (ScrollView) findViewById(R.id.outer);
        header = findViewById(R.id.header);
        pager = (ViewPager) findViewById(R.id.pager);
        selectLayout = (LinearLayout) findViewById(R.id.select_linear);
        selectAllBox = (CheckBox) findViewById(R.id.select_all);
        option1Button = (Button) findViewById(R.id.select_option1);
        option2Button = (Button) findViewById(R.id.select_option2);
        activeAddLayout = (LinearLayout) findViewById(R.id.active_add);
        ballotAddLayout = (LinearLayout) findViewById(R.id.ballot_add);
        activeTypeLayout = (LinearLayout) findViewById(R.id.active_type_manager);
        activeBatchLayout = (LinearLayout) findViewById(R.id.active_batch_manager);
        activeLinear = (LinearLayout) findViewById(R.id.active_linear);
        activeCheck = (CheckButton) findViewById(R.id.active_linear_check);
        ballotLayout = (LinearLayout) findViewById(R.id.ballot_linear);
        ballotCheck = (CheckButton) findViewById(R.id.ballot_linear_check);
        activeLine = findViewById(R.id.active_line);
        ballotLine = findViewById(R.id.ballot_line);
        typeAllRadio = (RadioButton) findViewById(R.id.type_all);
        typeGoingRadio = (RadioButton) findViewById(R.id.type_going);
        typeEndRadio = (RadioButton) findViewById(R.id.type_end);
    }

    @Override
    protected void initData() {
        titleText.setText("活动投票管理");
        //设置监听器
        backButton.setOnClickListener(this);
        selectAllBox.setOnClickListener(this);
        option1Button.setOnClickListener(this);
        option2Button.setOnClickListener(this);
        activeAddLayout.setOnClickListener(this);
        ballotAddLayout.setOnClickListener(this);
        activeTypeLayout.setOnClickListener(this);
        activeBatchLayout.setOnClickListener(this);
        activeLinear.setOnClickListener(this);
        activeCheck.setOnClickListener(this);
        ballotLayout.setOnClickListener(this);
        ballotCheck.setOnClickListener(this);
        typeAllRadio.setOnClickListener(this);
        typeGoingRadio.setOnClickListener(this);
        typeEndRadio.setOnClickListener(this);

        // New items are appended to this list, and it is never cleared; requestCategories is
        // called only once, from here.
        categories = new ArrayList<Category>();
        // Starts on the activity tab, so the poll add button is hidden to match.
        mode = 0;
        // 10 matches the code that the fragment loads with in its own initViews.
        sortType = 10;
        ballotAddLayout.setVisibility(View.GONE);
        requestCategories();
        // Posting defers the sizing until after layout, so the measured heights are non-zero. The
        // pager height is the scroll height minus the header child height. For example, 1600 − 400
        // gives a 1200 px pager that fills the space below the header.
        outerScroll.post(new Runnable() {
            @Override
            public void run() {
                int headerHeight = header.findViewById(R.id.header_child).getMeasuredHeight();
                ViewGroup.LayoutParams params = pager.getLayoutParams();
                params.height = outerScroll.getMeasuredHeight() - headerHeight;
                pager.setLayoutParams(params);
            }
        });
        activeFragment = new ActiveBallotFragment();
        // Assigned before the adapter is set, so the scroll view is in place when the fragment's
        // onCreateView copies it to its list view.
        activeFragment.scrollView = outerScroll;
        fragments.add(activeFragment);
        pager.setAdapter(new NavViewAdapter(getSupportFragmentManager(), fragments));
    }

    /**
     * 获取活动分类
     */
    private void requestCategories() {
        // Each callback dismisses this loading dialog.
        showLoadingDialog();
        HttpClient.get()
                .url("http://api.shop.example/shop-activity/category-list")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgress();
                        showToast(R.string.exception_get_data);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissProgress();
                        JSONObject object = (JSONObject) JSONValue.parse(response);
                        boolean result = (boolean) object.get("result");
                        // The result flag must be true and data must be a non-empty array. Entries
                        // for which Category.getFromJSONObject returns null are skipped. Both
                        // failure paths show the same toast.
                        if (result) {
                            JSONArray data = (JSONArray) object.get("data");
                            if (data != null && !data.isEmpty()) {
                                for (int i = 0; i < data.size(); i++) {
                                    JSONObject obj = (JSONObject) data.get(i);
                                    Category type = Category.getFromJSONObject(obj);
                                    if (type != null) {
                                        categories.add(type);
                                    }
                                }
                            } else {
                                showToast(R.string.fail_get_type_info);
                            }
                        } else {
                            showToast(R.string.fail_get_type_info);
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //后退
            case R.id.titlebar_tonglif_back:
                finish();
                break;
            // Tapping the tab row forwards the tap to its CheckButton, so a row tap and a button
            // tap both reach switchTab.
            case R.id.active_linear:
                activeCheck.performClick();
                break;
            case R.id.active_linear_check:
                switchTab(0);
                break;
            case R.id.ballot_linear:
                ballotCheck.performClick();
                break;
            case R.id.ballot_linear_check:
                switchTab(1);
                break;
            case R.id.active_add:
                showAddActiveDialog();
                break;
            case R.id.ballot_add:
                showAddBallotDialog();
                break;
            case R.id.active_type_manager:
                openActivity(ActiveTypeActivity.class);
                break;
            // Toggles batch mode. In poll mode option1 is labelled as cancel; in activity mode it
            // is labelled for categorizing. The select-all box is cleared each time. The
            // fragment's check mode is then flipped, and the batch bar is shown only when check
            // mode is now on.
            case R.id.active_batch_manager:
                if (mode == 1) {
                    option1Button.setText(getString(R.string.cancel));
                } else {
                    option1Button.setText(getString(R.string.service_category));
                }
                selectAllBox.setChecked(false);
                activeFragment.setAllChecked(activeFragment.isAllChecked() ? false : true);
                selectLayout.setVisibility(activeFragment.isAllChecked() ? View.VISIBLE : View.GONE);
                break;
            // The fragment turns these codes into a server status value that depends on the
            // content type. Each click clears the list and reloads it from page 1.
            case R.id.type_all:
                sortType = 10;
                activeFragment.setSortType(sortType);
                break;
            case R.id.type_going:
                sortType = 11;
                activeFragment.setSortType(sortType);
                break;
            case R.id.type_end:
                sortType = 12;
                activeFragment.setSortType(sortType);
                break;
            // Passes the box's new state: checked marks every loaded row, and unchecked removes
            // those marks.
            case R.id.select_all:
                activeFragment.selectAll(selectAllBox.isChecked());
                break;
            case R.id.select_option1:
                // 分类按钮
                if (mode == 1) {
                    selectAllBox.setChecked(false);
                    activeFragment.setAllChecked(false);
                    selectLayout.setVisibility(View.GONE);
                } else {
                    showSortDialog();
                }
                break;
            case R.id.select_option2:
                // 删除按钮
                showDeleteDialog();
                break;
            default:
        }
    }

    /**
     * While the fragment is in check mode, Back leaves batch mode and returns true, so the
     * activity stays open. Any other key, or Back outside check mode, gets the default handling.
     * The fragment also calls this method after a successful batch delete or categorize to leave
     * batch mode.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && activeFragment.isAllChecked()) {
            activeFragment.setAllChecked(false);
            selectLayout.setVisibility(View.GONE);
            selectAllBox.setChecked(false);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 添加活动对话框
     */
    private void showAddActiveDialog() {
        // Uses the ScreenDialog style with 50 px side padding, full width and wrapped height. The
        // same window setup is repeated in the other dialogs.
        final Dialog dialog = new Dialog(ActiveBallotActivity.this, R.style.ScreenDialog);
        View typeDialog = inflater.inflate(R.layout.layout_dialog_active_add, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
        windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(windowLayoutParams);
        dialog.setContentView(typeDialog);
        dialog.show();

        View fromLib = typeDialog.findViewById(R.id.from_lib);
        View fromNew = typeDialog.findViewById(R.id.from_new);
        View cancel = typeDialog.findViewById(R.id.cancel);
        fromLib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled before the next screen starts, so it is not left open
                // behind it.
                dialog.cancel();
                Intent listIntent = new Intent(ActiveBallotActivity.this, MaterialLibraryActivity.class);
                // The activity flow passes 4 as "from"; the poll dialog passes 5 to the same
                // library screen.
                listIntent.putExtra("from", 4);
                startActivity(listIntent);
            }
        });
        fromNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                Intent libIntent = new Intent(ActiveBallotActivity.this, ActiveEditActivity.class);
                startActivity(libIntent);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * 添加投票对话框
     */
    private void showAddBallotDialog() {
        final Dialog dialog = new Dialog(ActiveBallotActivity.this, R.style.ScreenDialog);
        // Reuses the activity add layout and relabels its two options for polls. from_new opens
        // BallotEditActivity instead of ActiveEditActivity.
        View typeDialog = inflater.inflate(R.layout.layout_dialog_active_add, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
        windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(windowLayoutParams);
        dialog.setContentView(typeDialog);
        dialog.show();

        TextView fromLib = (TextView) typeDialog.findViewById(R.id.from_lib);
        TextView fromNew = (TextView) typeDialog.findViewById(R.id.from_new);
        fromLib.setText("引用投票");
        fromNew.setText("创建新投票");
        final View cancel = typeDialog.findViewById(R.id.cancel);
        fromLib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                Intent listIntent = new Intent(ActiveBallotActivity.this, MaterialLibraryActivity.class);
                listIntent.putExtra("from", 5);
                startActivity(listIntent);
            }
        });
        fromNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                Intent libIntent = new Intent(ActiveBallotActivity.this, BallotEditActivity.class);
                startActivity(libIntent);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * 切换底部标签
     *
     * @param index 索引
     */
    private void switchTab(int index) {
        // Batch mode is turned off before setContentType runs, so setAllChecked reaches the
        // adapter of the tab being left, which is the one whose check mode may be on.
        selectAllBox.setChecked(false);
        activeFragment.setAllChecked(false);
        selectLayout.setVisibility(View.GONE);
        switch (index) {
            case 0:
                // 切换到活动
                ballotAddLayout.setVisibility(View.GONE);
                activeAddLayout.setVisibility(View.VISIBLE);
                activeTypeLayout.setVisibility(View.VISIBLE);
                activeLine.setVisibility(View.VISIBLE);
                ballotLine.setVisibility(View.INVISIBLE);
                // setContentType must come before the radio click below, because that click calls
                // setSortType, which picks the adapter and endpoint from the content type.
                activeFragment.setContentType(0);
                activeCheck.refreshDrawableState();
                mode = 0;
                // Clicking the radio resets sortType to 10 and, through onClick, clears and
                // reloads the fragment's list for the new tab. This happens even when the tab was
                // already selected.
                typeAllRadio.performClick();
                break;
            case 1:
                // 切换到投票
                activeLine.setVisibility(View.INVISIBLE);
                ballotLine.setVisibility(View.VISIBLE);
                activeFragment.setContentType(1);
                ballotAddLayout.setVisibility(View.VISIBLE);
                activeAddLayout.setVisibility(View.GONE);
                activeTypeLayout.setVisibility(View.GONE);
                mode = 1;
                // Same reset-and-reload as the activity tab, now loading polls.
                typeAllRadio.performClick();
                break;
            default:
        }
    }

    /**
     * 确定删除对话框
     */
    private void showDeleteDialog() {
        // Confirmation before a batch delete. OK closes the dialog and calls deleteSelected, which
        // itself shows a toast when nothing is selected.
        final Dialog dialog = new Dialog(ActiveBallotActivity.this, R.style.ScreenDialog);
        View typeDialog = LayoutInflater.from(ActiveBallotActivity.this).inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
        windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(windowLayoutParams);
        dialog.setContentView(typeDialog);
        dialog.show();

        TextView text = (TextView) typeDialog.findViewById(R.id.tips);
        text.setText("确定删除选中的媒体吗?");
        Button cancelButton = (Button) typeDialog.findViewById(R.id.cancel);
        View okButton = typeDialog.findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                activeFragment.deleteSelected();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * 显示选择分类对话框
     */
    private void showSortDialog() {
        // Only acts on the activity tab; in poll mode the method does nothing.
        if (mode == 0) {
            // Categories come from the startup request. If that request failed or has not returned
            // yet, only the toast is shown.
            if (categories != null && categories.size() > 0) {
                final Dialog dialog = new Dialog(ActiveBallotActivity.this, R.style.ScreenDialog);
                View typeDialog = LayoutInflater.from(ActiveBallotActivity.this).inflate(R.layout.layout_dialog_sort_single, null);
                Window window = dialog.getWindow();
                window.getDecorView().setPadding(50, 0, 50, 0);
                WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
                windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                windowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(windowLayoutParams);
                dialog.setContentView(typeDialog);
                dialog.show();

                SortListAdapter adapter = new SortListAdapter(this.categories, this, false);
                // Choosing a row both closes the dialog and submits the selected activities to
                // that category's id.
                adapter.setListener(new SortListAdapter.SortListAdapterListener() {
                    @Override
                    public void onSortItemClick(int position, Category type) {
                        dialog.cancel();
                        activeFragment.addSelectedToCategory(type.getId());
                    }
                });
                ListView listView = (ListView) typeDialog.findViewById(R.id.sort_list);
                listView.setAdapter(adapter);
                TextView title = (TextView) typeDialog.findViewById(R.id.list_title);
                View ok = typeDialog.findViewById(R.id.ok);
                View cancel = typeDialog.findViewById(R.id.cancel);
                title.setText(this.getString(R.string.classification_choose_please));
                // The OK button is hidden because choosing a row already completes the choice.
                ok.setVisibility(View.GONE);
                cancel.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });
            } else {
                showToast(R.string.fail_get_type_info);
            }
        }
    }
}
