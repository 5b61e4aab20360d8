/*
 * Shows a screen of the user's activities inside a single MyActiveFragment, hosted in a ViewPager
 * below a header in an outer ScrollView. The header holds three actions (add, category management,
 * batch mode) and three radio buttons that reload the fragment with type code 10, 11 or 12. Batch
 * mode reveals a panel whose controls act on the fragment's selection: select all, assign the
 * selection to a category, or delete it. The category list is fetched once when the screen starts
 * and later feeds the category dialog, so that dialog only works after a successful fetch.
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

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.NavViewAdapter;
import com.syrilio.android.client.adapter.SortSingleAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.media.materiallibrary.MaterialLibraryActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyActiveActivity extends BaseActivity implements View.OnClickListener {

    private LayoutInflater inflater;

    private ImageView titleBack;
    private LinearLayout searchLinear;
    private TextView searchTitle;

    private View header;
    private ScrollView outerScroll;

    private ViewPager viewPager;
    /**
     * Passed as-is to the pager adapter; it only ever holds activeFragment.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private MyActiveFragment activeFragment;

    private LinearLayout selectLinear;
    private CheckBox selectAll;
    private Button selectOption1, selectOption2;
    private LinearLayout oneLinear, twoLinear, threeLinear;
    private ImageView oneImage, twoImage, threeImage;
    private TextView oneText, twoText, threeText;

    private RadioButton typeAll, typeGoing, typeEnd;

    /**
     * Starts as an empty list in initData and is replaced wholesale when the category request
     * succeeds; showSortDialog refuses to open while it is null or empty.
     */
    private ArrayList<SortInfo> categories;
    /**
     * Type code last sent to the fragment: 10 at start and for typeAll, 11 for typeGoing, 12 for
     * typeEnd.
     */
    private int currentType;

    /**
     * initViews must run before initData, because initData attaches listeners and text to the
     * views that initViews looks up.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_ballot);

        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        inflater = LayoutInflater.from(this);

        titleBack = (ImageView) findViewById(R.id.title_back);
        searchLinear = (LinearLayout) findViewById(R.id.search_linear);
        searchTitle = (TextView) findViewById(R.id.search_title);
        outerScroll = (ScrollView) findViewById(R.id.outer);
        header = findViewById(R.id.header);
        viewPager = (ViewPager) findViewById(R.id.pager);
        selectLinear = (LinearLayout) findViewById(R.id.select_linear);
        selectAll = (CheckBox) findViewById(R.id.select_all);
        selectOption1 = (Button) findViewById(R.id.select_option1);
        selectOption2 = (Button) findViewById(R.id.select_option2);
        oneLinear = (LinearLayout) findViewById(R.id.one_linear);
        oneImage = (ImageView) findViewById(R.id.one_image);
        oneText = (TextView) findViewById(R.id.one_text);
        twoLinear = (LinearLayout) findViewById(R.id.two_linear);
        twoImage = (ImageView) findViewById(R.id.two_image);
        twoText = (TextView) findViewById(R.id.two_text);
        threeLinear = (LinearLayout) findViewById(R.id.three_linear);
        threeImage = (ImageView) findViewById(R.id.three_image);
        threeText = (TextView) findViewById(R.id.three_text);
        typeAll = (RadioButton) findViewById(R.id.type_all);
        typeGoing = (RadioButton) findViewById(R.id.type_going);
        typeEnd = (RadioButton) findViewById(R.id.type_end);
    }

    @Override
    protected void initData() {
        titleBack.setOnClickListener(this);
        searchLinear.setOnClickListener(this);
        // Sets the title text shown in the search bar.
        searchTitle.setText("标题");

        selectAll.setOnClickListener(this);
        selectOption1.setOnClickListener(this);
        selectOption2.setOnClickListener(this);
        oneLinear.setOnClickListener(this);
        oneImage.setImageResource(R.drawable.active_add);
        oneText.setText("添加活动");
        twoLinear.setOnClickListener(this);
        twoImage.setBackgroundResource(R.drawable.good_type_manager_icon);
        twoText.setText("分类管理");
        threeLinear.setOnClickListener(this);
        threeImage.setBackgroundResource(R.drawable.good_batch_manager_icon);
        threeText.setText("批量管理");

        typeAll.setOnClickListener(this);
        typeGoing.setOnClickListener(this);
        typeEnd.setOnClickListener(this);

        // Set to an empty list before the request starts, so the sort dialog sees "no categories"
        // rather than null if the request fails.
        categories = new ArrayList<>();
        // Matches the typeAll radio button, so the starting code agrees with the "all" filter.
        currentType = 10;
        loadCategories();

        // Let the pager fill the scroll view below the header
        outerScroll.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = viewPager.getLayoutParams();
                params.height = outerScroll.getHeight() - header.getHeight();
                viewPager.setLayoutParams(params);
            }
        });

        activeFragment = new MyActiveFragment();
        // The fragment gets the outer scroll view by direct field assignment, before it is
        // attached, so it is already set by the time the adapter creates the fragment's view.
        activeFragment.scrollView = outerScroll;
        fragments.add(activeFragment);
        viewPager.setAdapter(new NavViewAdapter(getSupportFragmentManager(), fragments));
    }

    /**
     * Shows the progress indicator, and both callbacks dismiss it, so it never stays up whether
     * the request succeeds or fails.
     */
    private void loadCategories() {
        showProgress();
        OkHttpClientManager.getBuilder().url("http://api.vendor.example/shop-activity/category-list").build()
                .enqueue(new StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgress();
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
            }

            @Override
            public void onSuccess(String s) {
                dismissProgress();
                LogUtils.logError(tag, "onSuccess", s);

                // A body that does not parse yields an empty object, so statusCode falls back to
                // -1 and the default branch toasts the "msg" field, or an empty string when there
                // is none.
                JSONObject json = JsonUtils.parseJSONObject(s, new JSONObject());
                switch (JsonUtils.getInt(json, "statusCode", -1)) {
                    case 0:
                        JSONArray arr = JsonUtils.getJSONArray(json, "data", new JSONArray());
                        categories = JsonParser2.parseCategories(arr);
                        break;
                    // Status 1 sends the user to the login screen and shows the expired-request
                    // message; categories is left unchanged.
                    case 1:
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                        break;
                    default:
                        String msg = JsonUtils.getString(json, "msg", "");
                        showToast(msg);
                        break;
                }
            }
        });
    }

    /**
     * One listener serves every clickable view wired in initData, dispatching on view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.search_linear:
                openActivity(SearchMyActiveActivity.class);
                break;
            case R.id.one_linear:
                showAddDialog();
                break;
            case R.id.two_linear:
                openActivity(MyActiveTypeActivity.class);
                break;
            // Toggles batch mode from whatever isAllSelected() returns, then shows the batch panel
            // only when isAllSelected() reports true after the toggle. The first button's label
            // and the select-all box are reset each time, so a fresh batch session starts
            // unchecked.
            case R.id.three_linear:
                selectOption1.setText(R.string.service_category);
                selectAll.setChecked(false);
                activeFragment.setSelectMode(!activeFragment.isAllSelected());
                selectLinear.setVisibility(activeFragment.isAllSelected() ? View.VISIBLE : View.GONE);
                break;
            case R.id.select_all:
                // Passes the box's state after the click, so tapping the box both selects all and
                // clears all.
                activeFragment.selectAll(selectAll.isChecked());
                break;
            case R.id.select_option1:
                showSortDialog();
                break;
            case R.id.select_option2:
                showDeleteDialog();
                break;
            // Each filter stores its code before reloading, so currentType always holds the filter
            // last applied.
            case R.id.type_all:
                currentType = 10;
                activeFragment.reload(currentType);
                break;
            case R.id.type_going:
                currentType = 11;
                activeFragment.reload(currentType);
                break;
            case R.id.type_end:
                currentType = 12;
                activeFragment.reload(currentType);
                break;
            default:
                break;
        }
    }

    /**
     * While isAllSelected() is true, Back leaves batch mode, hides the panel and clears the
     * select-all box, and returns true so the activity is not closed. Otherwise Back falls through
     * to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && activeFragment.isAllSelected()) {
            activeFragment.setSelectMode(false);
            selectLinear.setVisibility(View.GONE);
            selectAll.setChecked(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Offers two ways to add an activity: from the material library, or by creating a new one.
     */
    private void showAddDialog() {
        final Dialog dialog = new Dialog(MyActiveActivity.this, R.style.ScreenDialog);
        View view = inflater.inflate(R.layout.layout_dialog_active_add, null);
        Window window = dialog.getWindow();
        // The 50 px padding on each side of the decor view, together with MATCH_PARENT width,
        // insets the dialog from the screen edges. The same window setup is repeated in the other
        // two dialogs.
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // Content is set before show(), and the child views are looked up afterwards from the
        // inflated view itself, not through the dialog.
        dialog.setContentView(view);
        dialog.show();

        View fromLibView = view.findViewById(R.id.from_lib);
        View fromNewView = view.findViewById(R.id.from_new);
        View cancelView = view.findViewById(R.id.cancel);

        fromLibView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(MyActiveActivity.this, MaterialLibraryActivity.class);
                // Passes 4 under the "from" key to the library screen.
                intent.putExtra("from", 4);
                startActivity(intent);
            }
        });
        fromNewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openActivity(MyActiveEditActivity.class);
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Asks for confirmation before deleting the fragment's current selection.
     */
    private void showDeleteDialog() {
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

        TextView tips = (TextView) view.findViewById(R.id.tips);
        tips.setText("确定删除选中的媒体吗?");
        Button cancel = (Button) view.findViewById(R.id.cancel);
        View ok = view.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves batch mode and hides the panel first, then calls deleteSelected;
                // cancelling only closes the dialog and keeps batch mode and the selection as they
                // were.
                dialog.dismiss();
                selectAll.setChecked(false);
                activeFragment.setSelectMode(false);
                selectLinear.setVisibility(View.GONE);
                activeFragment.deleteSelected();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Lets the user pick one category for the current selection; with no loaded categories it only
     * shows a toast and returns.
     */
    private void showSortDialog() {
        if (categories == null || categories.size() <= 0) {
            showToastById(R.string.fail_get_type_info);
            return;
        }

        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_sort_single, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(view);
        dialog.show();

        SortSingleAdapter adapter = new SortSingleAdapter(categories, this, false);
        // A single tap completes the choice. The dialog closes, batch mode ends, and the id of
        // categories[position] goes to the fragment, so position must index the same list the
        // adapter was built from.
        adapter.setOnItemCheckedListener(new SortSingleAdapter.OnItemCheckedListener() {
            @Override
            public void onItemChecked(int position) {
                dialog.dismiss();
                selectAll.setChecked(false);
                activeFragment.setSelectMode(false);
                selectLinear.setVisibility(View.GONE);
                activeFragment.addSelectedToCategory(categories.get(position).getId());
            }
        });
        ListView listView = (ListView) view.findViewById(R.id.sort_list);
        listView.setAdapter(adapter);
        TextView listTitle = (TextView) view.findViewById(R.id.list_title);
        View ok = view.findViewById(R.id.ok);
        View cancel = view.findViewById(R.id.cancel);
        listTitle.setText(getString(R.string.classification_choose_please));
        // Hidden because choosing a row already applies it; only cancel remains, and it just
        // closes the dialog.
        ok.setVisibility(View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
