/*
 * Shows the user's own images: a scroll view with a header above a ViewPager that holds a single
 * MyImageFragment, plus a search bar, three action tiles (upload, category management, batch
 * management) and a bottom bar for batch actions. initViews looks up every view and then calls
 * initData, which wires all clicks to onClick. onClick either forwards to the fragment (select
 * all, delete, group, sort type) or opens another activity. Edit mode and the bottom bar,
 * select-all checkbox and label are public static, so code outside this instance can read and
 * change them. onCreate resets the flag and onDestroy releases the views.
 */
package com.syrilio.android.client.ui.media.image;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.List;

public class MyImageActivity extends BaseActivity implements View.OnClickListener
{
    //标题
    private ImageView titleBack;
    private ScrollView outerScroll;
    private View header;
    //搜索条
    private LinearLayout searchLayout;
    private TextView searchTitle;
    //中间条第一项
    private LinearLayout  oneLinear;
    private ImageView oneImage;
    private TextView oneText;
    //中间条第二项
    private LinearLayout  twoLinear;
    private ImageView twoImage;
    private TextView twoText;
    //中间条第三项
    private LinearLayout  threeLinear;
    private ImageView threeImage;
    private TextView threeText;
    /**底部栏*/
    public static LinearLayout bottomBar;
    public static CheckBox selectAllCheck;
    public static TextView selectAllText;
    private Button groupButton;
    private Button deleteButton;
    private RadioButton allTypeRadio;
    private RadioButton selfTypeRadio;
    private Intent intent;
    //分页栏
    private ViewPager pager;
    private MyImageFragment fragment;
    //编辑状态标志位
    public static boolean isEditMode = false;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        isEditMode = false;
        initViews();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The static views are let go with the screen that set them, so it can be collected.
        if (bottomBar == findViewById(R.id.bottom_linear)) {
            bottomBar = null;
            selectAllCheck = null;
            selectAllText = null;
        }
    }

    @Override
    protected void initViews()
    {
        // The layout must be set before the findViewById calls below, or they would all return
        // null.
        setContentView(R.layout.activity_my_image);

        titleBack = (ImageView) findViewById(R.id.title_back);
        searchLayout = (LinearLayout) findViewById(R.id.search_linear);
        searchTitle = (TextView) findViewById(R.id.search_title);
        outerScroll = (ScrollView) findViewById(R.id.outer);
        header = findViewById(R.id.header);
        pager = (ViewPager) findViewById(R.id.pager);
        oneLinear = (LinearLayout) findViewById(R.id.one_linear);
        oneImage = (ImageView) findViewById(R.id.one_image);
        oneText = (TextView) findViewById(R.id.one_text);
        twoLinear = (LinearLayout) findViewById(R.id.two_linear);
        twoImage = (ImageView) findViewById(R.id.two_image);
        twoText = (TextView) findViewById(R.id.two_text);
        threeLinear = (LinearLayout) findViewById(R.id.three_linear);
        threeImage = (ImageView) findViewById(R.id.three_image);
        threeText = (TextView) findViewById(R.id.three_text);
        bottomBar = (LinearLayout) findViewById(R.id.bottom_linear);
        selectAllCheck = (CheckBox) findViewById(R.id.select_all_cb);
        selectAllText = (TextView) findViewById(R.id.select_all_text);
        groupButton = ((Button) findViewById(R.id.group_btn));
        deleteButton = ((Button) findViewById(R.id.delete_btn));
        allTypeRadio = (RadioButton) findViewById(R.id.type_all);
        selfTypeRadio = ((RadioButton) findViewById(R.id.type_self));
        // initData is chained from here, so onCreate only has to call initViews; it relies on
        // every field above being assigned.
        initData();
    }

    @Override
    protected void initData()
    {
        titleBack.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        searchTitle.setText("标题/作者");
        oneImage.setBackgroundResource(R.drawable.media_upload_image);
        oneText.setText("上传图片");
        twoImage.setBackgroundResource(R.drawable.good_type_manager_icon);
        twoText.setText("分类管理");
        threeImage.setBackgroundResource(R.drawable.good_batch_manager_icon);
        threeText.setText("批量管理");

        oneLinear.setOnClickListener(this);
        twoLinear.setOnClickListener(this);
        threeLinear.setOnClickListener(this);
        groupButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        allTypeRadio.setOnClickListener(this);
        selfTypeRadio.setOnClickListener(this);
        selectAllCheck.setOnClickListener(this);

        // Posting defers the sizing until after layout, when getHeight returns real values instead
        // of 0; e.g. a 1800 px scroll view with a 400 px header gives the pager 1400 px, filling
        // the space below the header.
        outerScroll.post(new Runnable()
        {
            @Override
            public void run()
            {
                ViewGroup.LayoutParams parms = pager.getLayoutParams();
                parms.height=outerScroll.getHeight()-header.getHeight();
                pager.setLayoutParams(parms);
            }
        });
        fragment = new MyImageFragment();
        // The fragment is given the outer scroll view before the adapter attaches it.
        fragment.scrollView = this.outerScroll;
        fragments.add(fragment);
        pager.setAdapter(new NavViewAdapter(getSupportFragmentManager(), fragments));
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;

            case R.id.group_btn:
                fragment.showSortSelectedDialog();
                break;

            case R.id.select_all_cb:
                // By the time onClick runs the checkbox has already toggled, so isChecked is the
                // new state.
                if (selectAllCheck.isChecked()) {
                    fragment.selectAll();
                    selectAllText.setText("取消全选");
                } else {
                    fragment.clearSelection();
                    selectAllText.setText("全选");
                }
                break;

            case R.id.delete_btn:
                fragment.showDeleteSelectedDialog();
                break;

            case R.id.search_linear:
                openActivity(SearchMyImageActivity.class);
                break;

            case R.id.one_linear:
                // Leaving edit mode before opening another screen resets the checkbox, its label,
                // the fragment's selection and the bottom bar together.
                if (isEditMode) {
                    isEditMode = false;

                    selectAllCheck.setChecked(false);
                    selectAllText.setText("全选");
                    fragment.setAllSelected(false);
                    bottomBar.setVisibility(View.GONE);
                }

                intent = new Intent(this, MyImageEditActivity.class);
                // MyImageEditActivity treats from = 1 as create mode.
                intent.putExtra("from", 1);
                startActivity(intent);
                break;

            case R.id.two_linear:
                if (isEditMode) {
                    isEditMode = false;

                    selectAllCheck.setChecked(false);
                    selectAllText.setText("全选");
                    fragment.setAllSelected(false);
                    bottomBar.setVisibility(View.GONE);
                }
                openActivity(MyImageTypeActivity.class);
                break;

            case R.id.three_linear:
                // Toggles edit mode; the bottom bar and the fragment's setAllSelected argument
                // follow the new state, and the select-all checkbox is reset in both cases.
                if (isEditMode) {
                    isEditMode = false;

                    fragment.setAllSelected(false);
                    bottomBar.setVisibility(View.GONE);
                } else {
                    isEditMode = true;

                    fragment.setAllSelected(true);
                    bottomBar.setVisibility(View.VISIBLE);
                }
                selectAllCheck.setChecked(false);
                selectAllText.setText("全选");
                break;

            case R.id.type_all:
                // The all radio maps to sort type 0 and the self radio to 1.
                fragment.setSortType(0);
                break;

            case R.id.type_self:
                fragment.setSortType(1);
                break;
        }
    }
}
