/*
 * Shows the user's own article list in a single-page ViewPager inside an outer ScrollView, under a
 * header with a search entry, three action tiles (publish, type management, batch management) and
 * type-filter radio buttons. A bottom bar holds select-all, group and delete controls. onCreate
 * resets edit mode and calls initViews, which binds every view and then calls initData to wire
 * listeners, size the pager and attach the fragment. Clicks all go through one onClick switch that
 * forwards list work to the fragment. The bottom bar, select-all checkbox, its label and the edit
 * flag are public statics, so code outside this class can read and change them.
 */
package com.syrilio.android.client.ui.media.article;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.NavViewAdapter;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.media.materiallibrary.MaterialLibraryActivity;

import java.util.ArrayList;
import java.util.List;

public class MyArticleActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout oneLinear, twoLinear, threeLinear;
    private ImageView oneImage, twoImage, threeImage, titleBackImage;
    private TextView oneText, twoText, threeText, searchTitle;
    private Button groupButton, deleteButton;
    private LinearLayout searchLinear;

    /**
     * Static, so it outlives this activity; onDestroy clears it together with the checkbox and
     * label.
     */
    public static LinearLayout bottomLinear;

    public static CheckBox selectAllCheckBox;
    public static TextView selectAllText;

    /**
     * True while batch management is on and the bottom bar is visible. Being static, it keeps its
     * value across activity instances.
     */
    public static boolean editMode = false;

    private ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();
    private MyArticleFragment myArticleFragment;

    private View headerView;

    private RadioButton typeAllRadio, typeQuoteRadio, typeReprintRadio, typeSelfRadio;
    private ScrollView outerScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset here because a previous instance may have left the static flag set to true.
        editMode = false;
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the statics only if they still point at this activity's views. A newer instance
        // may already have stored its own views in initViews; nulling them then would break that
        // instance.
        if (bottomLinear != null && bottomLinear == findViewById(R.id.bottom_linear)) {
            bottomLinear = null;
            selectAllCheckBox = null;
            selectAllText = null;
        }
    }

    @Override
    protected void initViews() {
        // Must run before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_my_article);
        titleBackImage = (ImageView) findViewById(R.id.title_back);
        searchLinear = (LinearLayout) findViewById(R.id.search_linear);
        searchTitle = (TextView) findViewById(R.id.search_title);
        outerScrollView = (ScrollView) findViewById(R.id.outer);
        headerView = findViewById(R.id.header);
        viewPager = (ViewPager) findViewById(R.id.pager);
        /**
         * 回退隐藏栏
         */
        oneLinear = (LinearLayout) findViewById(R.id.one_linear);
        oneImage = (ImageView) findViewById(R.id.one_image);
        oneText = (TextView) findViewById(R.id.one_text);
        twoLinear = (LinearLayout) findViewById(R.id.two_linear);
        twoImage = (ImageView) findViewById(R.id.two_image);
        twoText = (TextView) findViewById(R.id.two_text);
        threeLinear = (LinearLayout) findViewById(R.id.three_linear);
        threeImage = (ImageView) findViewById(R.id.three_image);
        threeText = (TextView) findViewById(R.id.three_text);
        /**
         * 底部栏
         */
        bottomLinear = (LinearLayout) findViewById(R.id.bottom_linear);
        selectAllCheckBox = (CheckBox) findViewById(R.id.select_all_cb);
        selectAllText = (TextView) findViewById(R.id.select_all_text);
        groupButton = (Button) findViewById(R.id.group_btn);
        deleteButton = (Button) findViewById(R.id.delete_btn);
        typeAllRadio = (RadioButton) findViewById(R.id.type_all);
        typeQuoteRadio = (RadioButton) findViewById(R.id.type_quote);
        typeReprintRadio = (RadioButton) findViewById(R.id.type_reprint);
        typeSelfRadio = (RadioButton) findViewById(R.id.type_self);
        // initData dereferences the fields bound above, so it has to run after them.
        initData();
    }

    @Override
    protected void initData() {
        titleBackImage.setOnClickListener(this);
        searchLinear.setOnClickListener(this);
        searchTitle.setText("标题/作者");
        oneImage.setBackgroundResource(R.drawable.publish_article);
        oneText.setText("发布文章");
        twoImage.setBackgroundResource(R.drawable.good_type_manager_icon);
        twoText.setText(getString(R.string.type_manage));
        threeImage.setBackgroundResource(R.drawable.good_batch_manager_icon);
        threeText.setText("批量管理");
        oneLinear.setOnClickListener(this);
        twoLinear.setOnClickListener(this);
        threeLinear.setOnClickListener(this);

        groupButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        typeAllRadio.setOnClickListener(this);
        typeQuoteRadio.setOnClickListener(this);
        typeReprintRadio.setOnClickListener(this);
        typeSelfRadio.setOnClickListener(this);

        selectAllCheckBox.setOnClickListener(this);

        // Posting defers the sizing until the views have been laid out; before that getHeight
        // returns 0. The pager fills the space left under the header. For example, a 1600px scroll
        // view with a 400px header gives a 1200px pager.
        outerScrollView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = viewPager.getLayoutParams();
                params.height = outerScrollView.getHeight() - headerView.getHeight();
                viewPager.setLayoutParams(params);
            }
        });

        myArticleFragment = new MyArticleFragment();
        // Set before the adapter is attached, so the fragment has the outer scroll view from its
        // first use.
        myArticleFragment.parentScrollView = outerScrollView;
        fragments.add(myArticleFragment);
        // The adapter serves one page only, the fragment created above.
        viewPager.setAdapter(new NavViewAdapter(getSupportFragmentManager(), fragments));
    }

    /**
     * Shared by both dialog item listeners. Each click builds a new Intent, so no earlier value is
     * reused.
     */
    private Intent intent;

    private void showAddDialog() {
        // Inflated with a null parent, so the dialog window settings below control the size.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_article_add1, null);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp;
        // A 50px inset on each side, combined with MATCH_PARENT width, leaves a gap at both screen
        // edges.
        dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
        lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;//高度自适应
        dialogWindow.setAttributes(lp);

        dialog.setContentView(dialogView);
        dialog.show();
        // Lets a tap outside the dialog cancel it with no choice made.
        dialog.setCanceledOnTouchOutside(true);

        LinearLayout newArticleLinear = (LinearLayout) dialogView.findViewById(R.id.linear_new);
        LinearLayout quoteArticleLinear = (LinearLayout) dialogView.findViewById(R.id.linear_quote);

        quoteArticleLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled before the new screen opens, so it is not left over when
                // the user comes back.
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                intent = new Intent(MyArticleActivity.this,MaterialLibraryActivity.class);
                intent.putExtra("from",1);
                // Besides the from flag, this extra names the calling screen to the material
                // library.
                intent.putExtra("type","MyArticleActivity");
                startActivity(intent);
            }
        });
        newArticleLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                intent = new Intent(MyArticleActivity.this,MyArticleEditActivity.class);
                intent.putExtra("from",1);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.group_btn:
                // Group and delete both open confirmation dialogs owned by the fragment.
                myArticleFragment.showBatchSortDialog();
                break;
            case R.id.select_all_cb:
                // The checkbox has already toggled when the click arrives, so isChecked gives the
                // new state. The label text follows that state.
                if (selectAllCheckBox.isChecked()) {
                    myArticleFragment.selectAll();
                    selectAllText.setText("取消全选");
                } else {
                    myArticleFragment.clearSelection();
                    selectAllText.setText("全选");
                }
                break;
            case R.id.delete_btn:
                myArticleFragment.showBatchDeleteDialog();
                break;
            case R.id.one_linear:
                // Leaves edit mode before showing the add dialog: it unchecks select-all, resets
                // the label, tells the fragment and hides the bottom bar.
                if (editMode) {
                    editMode = false;
                    selectAllCheckBox.setChecked(false);
                    selectAllText.setText("全选");
                    myArticleFragment.setAllChecked(false);
                    bottomLinear.setVisibility(View.GONE);
                }
                showAddDialog();
                break;
            case R.id.two_linear:
                // Same exit from edit mode as the publish tile, done before opening type
                // management.
                if (editMode) {
                    editMode = false;
                    selectAllCheckBox.setChecked(false);
                    selectAllText.setText("全选");
                    myArticleFragment.setAllChecked(false);
                    bottomLinear.setVisibility(View.GONE);
                }
                openActivity(MyArticleTypeActivity.class);
                break;
            // Toggles edit mode and passes the new state to the fragment's setAllChecked, showing
            // or hiding the bottom bar to match.
            case R.id.three_linear:
                if (editMode) {
                    editMode = false;
                    myArticleFragment.setAllChecked(false);
                    bottomLinear.setVisibility(View.GONE);
                } else {
                    editMode = true;
                    myArticleFragment.setAllChecked(true);
                    bottomLinear.setVisibility(View.VISIBLE);
                }

                // Both branches end with select-all unchecked and its default label, so each batch
                // session starts with nothing marked as fully selected.
                selectAllCheckBox.setChecked(false);
                selectAllText.setText("全选");
                break;
            case R.id.search_linear:
                openActivity(SearchMyArticleActivity.class);
                break;
            // The codes passed to setSortType are 0 for all, 1 for self, 2 for reprint and 3 for
            // quote. This order differs from the order in which the radio fields are declared.
            case R.id.type_all:
                myArticleFragment.setSortType(0);
                break;
            case R.id.type_self:
                myArticleFragment.setSortType(1);
                break;
            case R.id.type_quote:
                myArticleFragment.setSortType(3);
                break;
            case R.id.type_reprint:
                myArticleFragment.setSortType(2);
                break;
        }
    }
}
