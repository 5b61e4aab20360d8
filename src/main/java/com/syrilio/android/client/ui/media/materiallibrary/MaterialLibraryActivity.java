/*
 * Hosts a material library screen with one list fragment in a ViewPager, a content/self-media tab
 * pair, a row of category buttons and a bottom bar for batch actions. onCreate calls initViews,
 * which binds views and then calls initData. initData wires listeners, reads the "from" and "type"
 * extras, builds the fragment and, for a "from" of 1 to 5, clicks the matching category button
 * after 500 ms. Every click goes through onClick, which keeps currentType and mode in step with
 * the buttons and forwards type, sort and selection changes to the fragment. editMode and three
 * views are public static, so they are shared beyond this instance; onDestroy releases the views
 * only while they still belong to it.
 */
package com.syrilio.android.client.ui.media.materiallibrary;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.NavViewAdapter;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.CheckButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 素材库
 */
public class MaterialLibraryActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout oneLinear, twoLinear;
    private ImageView oneImage, twoImage;
    private TextView oneText, twoText;
    private LinearLayout fivesLinear;
    private ScrollView outerScroll;
    /**
     * Public static, so these references outlive the activity unless onDestroy clears them; each
     * new instance overwrites them in initViews.
     */
    public static TextView selectAllText;
    public static CheckBox selectAllCb;
    private ViewPager pager;
    private CheckButton leftCheckBtn, rightCheckBtn;
    private View header;
    private View goodLine, brandLine;
    private LinearLayout goodButtonsLinear;
    private CheckButton oneCheckBtn, twoCheckBtn, threeCheckBtn, fourCheckBtn, fiveCheckBtn, sixCheckBtn;
    private View threeLineView, fourLineView, fiveLineView;
    private LinearLayout foursLinear;
    private LinearLayout sixsLinear;
    private ImageView titleBack;
    private LinearLayout searchLinear;
    private TextView searchTitle;
    public static LinearLayout bottomLinear;
    private Button quoteBtn, collectionBtn;
    /**
     * Selected category. In content mode (mode 0) buttons one to six give 0 to 5; in self-media
     * mode (mode 1) buttons one to three give 6 to 8. Value 5 turns the collection button into
     * delete and blocks search.
     */
    private int currentType;// 当前类型
    private MaterialLibraryFragment materialFragment;
    /**
     * Holds only materialFragment; the pager adapter is built from this list once, in initData.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Reused: it first holds the launch intent and is later overwritten by the intent that opens
     * CategoryReferencesActivity.
     */
    private Intent intent;// 获取来自于其它界面的Intent对象
    /**
     * Read from the "from" extra, with -1 when absent. It is passed to the fragment as its "from"
     * argument and used to pick the button clicked at start.
     */
    private int from;// 根据此值来显示素材库对应的对象
    /**
     * Set only when the "type" extra is non-empty. While set, no button is auto-clicked, and the
     * value "MyMediaActivity" makes button one skip the fromSource shortcut.
     */
    private String type; // 获取来自于其它界面的素材详情界面的标识
    /**
     * Changed only by the left and right tabs; it starts at 0, matching the content tab checked in
     * initData.
     */
    private int mode;// 0内容 1自媒体

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset because editMode is static and may still be true from an earlier instance of this
        // screen.
        editMode = false;
        // initViews itself calls initData, so all setup runs from here.
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Each static field is nulled only if it still points at this instance's view; if a newer
        // instance has already replaced it, clearing it would leave that instance with null
        // references.
        if (selectAllText == findViewById(R.id.select_all_text)) {
            selectAllText = null;
        }
        if (selectAllCb == findViewById(R.id.select_all_cb)) {
            selectAllCb = null;
        }
        if (bottomLinear == findViewById(R.id.bottom_linear)) {
            bottomLinear = null;
        }
        super.onDestroy();
    }

    /**
     * 来源标识，处理一次点击后清零
     */
    private int fromSource;

    @Override
    protected void initViews() {
        // The layout must be set before the lookups below, or every findViewById would return
        // null.
        setContentView(R.layout.activity_material_library);
        titleBack = (ImageView) findViewById(R.id.title_back);
        searchLinear = (LinearLayout) findViewById(R.id.search_linear);
        searchTitle = (TextView) findViewById(R.id.search_title);
        outerScroll = (ScrollView) findViewById(R.id.outer);
        header = findViewById(R.id.header);
        pager = (ViewPager) findViewById(R.id.pager);
        leftCheckBtn = (CheckButton) findViewById(R.id.left_checkBtn);
        rightCheckBtn = (CheckButton) findViewById(R.id.right_checkBtn);
        goodLine = findViewById(R.id.good_line);
        brandLine = findViewById(R.id.brand_line);
        goodButtonsLinear = (LinearLayout) findViewById(R.id.good_buttons_linear);
        oneLinear = (LinearLayout) findViewById(R.id.one_linear);
        oneImage = (ImageView) findViewById(R.id.one_image);
        oneText = (TextView) findViewById(R.id.one_text);
        twoLinear = (LinearLayout) findViewById(R.id.two_linear);
        twoImage = (ImageView) findViewById(R.id.two_image);
        twoText = (TextView) findViewById(R.id.two_text);
        oneCheckBtn = (CheckButton) findViewById(R.id.one_checkBtn);
        twoCheckBtn = (CheckButton) findViewById(R.id.two_checkBtn);
        threeCheckBtn = (CheckButton) findViewById(R.id.three_checkBtn);
        threeLineView = findViewById(R.id.three_line_view);
        foursLinear = (LinearLayout) findViewById(R.id.fours_linear);
        fourCheckBtn = (CheckButton) findViewById(R.id.four_checkBtn);
        fourLineView = findViewById(R.id.four_line_view);
        fivesLinear = (LinearLayout) findViewById(R.id.fives_linear);
        fiveCheckBtn = (CheckButton) findViewById(R.id.five_checkBtn);
        fiveLineView = findViewById(R.id.five_line_view);
        sixsLinear = (LinearLayout) findViewById(R.id.sixs_linear);
        sixCheckBtn = (CheckButton) findViewById(R.id.six_checkBtn);
        // These three assignments overwrite the static fields, so the most recently created
        // instance owns them.
        bottomLinear = (LinearLayout) findViewById(R.id.bottom_linear);
        selectAllCb = (CheckBox) findViewById(R.id.select_all_cb);
        selectAllText = (TextView) findViewById(R.id.select_all_text);
        quoteBtn = (Button) findViewById(R.id.quote_btn);
        collectionBtn = (Button) findViewById(R.id.collection_btn);
        initData();
    }

    @Override
    protected void initData() {
        // All clickable views report to this activity's onClick, which dispatches on the view id.
        titleBack.setOnClickListener(this);
        searchLinear.setOnClickListener(this);
        searchTitle.setText("搜索");
        // The left tab stands for content and the right tab for self-media; mode follows whichever
        // was tapped last.
        leftCheckBtn.setText("内容");
        leftCheckBtn.setOnClickListener(this);
        rightCheckBtn.setText("自媒体");
        rightCheckBtn.setOnClickListener(this);
        oneLinear.setOnClickListener(this);
        twoLinear.setOnClickListener(this);
        oneCheckBtn.setOnClickListener(this);
        twoCheckBtn.setOnClickListener(this);
        threeCheckBtn.setOnClickListener(this);
        fourCheckBtn.setOnClickListener(this);
        fiveCheckBtn.setOnClickListener(this);
        sixCheckBtn.setOnClickListener(this);
        quoteBtn.setOnClickListener(this);
        collectionBtn.setOnClickListener(this);

        oneImage.setBackgroundResource(R.drawable.good_type_manager_icon1);
        oneText.setText(getString(R.string.classification_quote));
        twoImage.setBackgroundResource(R.drawable.good_batch_manager_icon);
        twoText.setText("批量引用");
        selectAllCb.setOnClickListener(this);
        // Initial state matches mode 0 and currentType 0: the content tab is checked and button
        // one is down and checked. This is set directly, not through onClick, so the fragment is
        // told nothing here.
        leftCheckBtn.setChecked(true);
        oneCheckBtn.setmIsDown(true);
        oneCheckBtn.setChecked(true);
        oneCheckBtn.refreshDrawableState();
        // getIntExtra yields -1 when "from" is missing, which matches no case in the switch below.
        // fromSource copies it so the first click on button one can tell it follows this launch.
        intent = getIntent();
        if (intent != null) {
            from = intent.getIntExtra("from", -1);
            fromSource = from;
            if (!StringUtils.isEmpty(intent.getStringExtra("type")))
                type = intent.getStringExtra("type");
        }
        // Posted so it runs after layout, when both heights are measured; run earlier, both
        // heights would still be 0. The pager fills what the header leaves: a 1800 px scroll view
        // with a 600 px header gives a 1200 px pager.
        outerScroll.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
                layoutParams.height = outerScroll.getHeight() - header.getHeight();
                pager.setLayoutParams(layoutParams);
            }
        });
        // The fragment gets the same "from" value and a direct reference to the outer scroll view.
        materialFragment = new MaterialLibraryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("from", from);
        materialFragment.setArguments(bundle);
        materialFragment.scrollView = outerScroll;
        fragments.add(materialFragment);
        // The adapter receives the one-element list, so the pager shows just materialFragment.
        pager.setAdapter(new NavViewAdapter(getSupportFragmentManager(), fragments));

        intent = getIntent();
        // Auto-selection happens only when no "type" extra came in. A "from" of 1 to 5 maps to
        // buttons one to five; button six is never chosen this way, and any other value leaves the
        // initial state.
        if (intent != null && StringUtils.isEmpty(type)) {
            mode = 0;
            switch (from) {
                case 1:
                    // For a "from" of 1, the delayed click on button one finds fromSource still 1
                    // unless another click has cleared it. It then takes the fixed path with
                    // currentType 0 and changeSort(2).
                    clickDelayed(oneCheckBtn);
                    break;
                case 2:
                    clickDelayed(twoCheckBtn);
                    break;
                case 3:
                    clickDelayed(threeCheckBtn);
                    break;
                case 4:
                    clickDelayed(fourCheckBtn);
                    break;
                case 5:
                    clickDelayed(fiveCheckBtn);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 延迟500毫秒点击按钮
     *
     * @param checkButton 目标按钮
     */
    private void clickDelayed(final CheckButton checkButton) {
        // The Handler binds to the looper of the calling thread, here the main thread, so
        // performClick runs there once 500 ms pass, after onCreate has returned. performClick goes
        // through onClick just like a real tap.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkButton.performClick();
            }
        }, 500);
    }

    /**
     * 切换编辑和非编辑模式
     */
    public static boolean editMode = false;

    @Override
    public void onClick(View v) {
        // Most cases end by setting fromSource to 0, so the launch source only affects the first
        // click on button one. Back and search leave it alone; the two tabs clear it through
        // button one's case, which they trigger.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.select_all_cb:
                // A CheckBox has already toggled when its click listener runs, so isChecked gives
                // the new state.
                if (selectAllCb.isChecked()) {
                    materialFragment.selectAll();
                    selectAllText.setText("取消全选");
                } else {
                    materialFragment.clearSelection();
                    selectAllText.setText("全选");
                }
                fromSource = 0;
                break;
            case R.id.quote_btn:
                // Quote and collection act on whatever the fragment has selected; the activity
                // only forwards the request.
                materialFragment.batchQuote();
                fromSource = 0;
                break;
            case R.id.collection_btn:
                // In the favorites category (5) the same button deletes the selection instead of
                // favoriting it; two_linear sets its label to match.
                if (currentType == 5) {
                    materialFragment.confirmDeleteSelected();
                } else {
                    materialFragment.batchFavorite();
                }
                fromSource = 0;
                break;
            case R.id.search_linear:
                // Searching is refused while the favorites category is active, whatever the mode.
                if (currentType == 5) {
                    showToast("暂不支持搜索收藏");
                } else {
                    if (mode == 0) {
                        // Content search gets currentType as its "type" extra; self-media search
                        // is opened with no extras.
                        Intent searchIntent = new Intent(this, SearchMaterialContentActivity.class);
                        searchIntent.putExtra("type", currentType);
                        startActivity(searchIntent);
                    } else {
                        openActivity(SearchMaterialSelfMediaActivity.class);
                    }
                }
                break;
            case R.id.one_linear:
                // Leaving edit mode means unchecking select all, restoring its label, calling
                // resetSelection(false) on the fragment and hiding the bottom bar. Every category
                // and tab case repeats these steps before switching.
                if (editMode) {
                    editMode = false;
                    selectAllCb.setChecked(false);
                    selectAllText.setText("全选");
                    materialFragment.resetSelection(false);
                    bottomLinear.setVisibility(View.GONE);
                }

                // Overwrites the intent field; currentType goes out as "from", so the category
                // screen receives the active category.
                intent = new Intent(this, CategoryReferencesActivity.class);
                intent.putExtra("from", currentType);
                startActivity(intent);
                fromSource = 0;
                break;
            case R.id.two_linear:
                // Toggles edit mode. In both directions select all is then unchecked and
                // relabelled, so a switch never carries a partial selection.
                if (editMode) {// 批量引用
                    editMode = false;
                    materialFragment.resetSelection(false);
                    bottomLinear.setVisibility(View.GONE);
                } else {
                    editMode = true;
                    materialFragment.resetSelection(true);
                    bottomLinear.setVisibility(View.VISIBLE);
                }
                selectAllCb.setChecked(false);
                selectAllText.setText("全选");
                // The label follows the action chosen in the collection_btn case: delete for
                // category 5, favorite otherwise.
                if (currentType == 5) {
                    collectionBtn.setText("删除");
                } else {
                    collectionBtn.setText("收藏");
                }
                fromSource = 0;
                break;
            case R.id.one_checkBtn:
                if (editMode) {
                    editMode = false;
                    selectAllCb.setChecked(false);
                    selectAllText.setText("全选");
                    materialFragment.resetSelection(false);
                    bottomLinear.setVisibility(View.GONE);
                }
                // Two paths share the same toggle. With type "MyMediaActivity" the toggle runs at
                // once; otherwise a fromSource of 1 first yields a fixed currentType 0 and
                // changeSort(2), even in mode 1.
                if (!StringUtils.isEmpty(type) && type.equals("MyMediaActivity")) {
                    // The sort passed depends on getIsDown and mode. In mode 0 it is 3 when down
                    // and 2 otherwise; in mode 1 it is 2 when down and 1 otherwise. For example,
                    // mode 1 with getIsDown false gives currentType 6 and changeSort(1).
                    if (oneCheckBtn.getIsDown()) {
                        oneCheckBtn.setmIsUp(true);
                        if (mode == 0) {
                            currentType = 0;
                            materialFragment.setMediaType(currentType);
                            materialFragment.changeSort(3);
                        } else {
                            currentType = 6;
                            materialFragment.setMediaType(currentType);
                            materialFragment.changeSort(2);
                        }
                    } else {
                        oneCheckBtn.setmIsDown(true);
                        if (mode == 0) {
                            currentType = 0;
                            materialFragment.setMediaType(currentType);
                            materialFragment.changeSort(2);
                        } else {
                            currentType = 6;
                            materialFragment.setMediaType(currentType);
                            materialFragment.changeSort(1);
                        }
                    }
                } else {
                    if (fromSource == 1) {
                        oneCheckBtn.setmIsDown(true);
                        currentType = 0;
                        materialFragment.setMediaType(currentType);
                        materialFragment.changeSort(2);
                    } else {
                        if (oneCheckBtn.getIsDown()) {
                            oneCheckBtn.setmIsUp(true);
                            if (mode == 0) {
                                currentType = 0;
                                materialFragment.setMediaType(currentType);
                                materialFragment.changeSort(3);
                            } else {
                                currentType = 6;
                                materialFragment.setMediaType(currentType);
                                materialFragment.changeSort(2);
                            }
                        } else {
                            oneCheckBtn.setmIsDown(true);
                            if (mode == 0) {
                                currentType = 0;
                                materialFragment.setMediaType(currentType);
                                materialFragment.changeSort(2);
                            } else {
                                currentType = 6;
                                materialFragment.setMediaType(currentType);
                                materialFragment.changeSort(1);
                            }
                        }
                    }
                }
                // Only one category button stays checked: this one is checked and the other five
                // are set back to normal. Each change is followed by refreshDrawableState so its
                // drawables update.
                oneCheckBtn.setChecked(true);
                oneCheckBtn.refreshDrawableState();
                twoCheckBtn.setmIsNormal(true);
                twoCheckBtn.refreshDrawableState();
                threeCheckBtn.setmIsNormal(true);
                threeCheckBtn.refreshDrawableState();
                fourCheckBtn.setmIsNormal(true);
                fourCheckBtn.refreshDrawableState();
                fiveCheckBtn.setmIsNormal(true);
                fiveCheckBtn.refreshDrawableState();
                sixCheckBtn.setmIsNormal(true);
                sixCheckBtn.refreshDrawableState();
                fromSource = 0;
                break;
            case R.id.two_checkBtn:
                if (editMode) {
                    editMode = false;
                    selectAllCb.setChecked(false);
                    selectAllText.setText("全选");
                    materialFragment.resetSelection(false);
                    bottomLinear.setVisibility(View.GONE);
                }
                // Same toggle as button one: mode 0 gives currentType 1 with sort 3 or 2, and mode
                // 1 gives currentType 7 with sort 4 or 3.
                if (twoCheckBtn.getIsDown()) {
                    twoCheckBtn.setmIsUp(true);
                    if (mode == 0) {
                        currentType = 1;
                        materialFragment.setMediaType(currentType);
                        materialFragment.changeSort(3);
                    } else {
                        currentType = 7;
                        materialFragment.setMediaType(currentType);
                        materialFragment.changeSort(4);
                    }
                } else {
                    twoCheckBtn.setmIsDown(true);
                    if (mode == 0) {
                        currentType = 1;
                        materialFragment.setMediaType(currentType);
                        materialFragment.changeSort(2);
                    } else {
                        currentType = 7;
                        materialFragment.setMediaType(currentType);
                        materialFragment.changeSort(3);
                    }
                }
                twoCheckBtn.setChecked(true);
                twoCheckBtn.refreshDrawableState();
                oneCheckBtn.setmIsNormal(true);
                oneCheckBtn.refreshDrawableState();
                threeCheckBtn.setmIsNormal(true);
                threeCheckBtn.refreshDrawableState();
                fourCheckBtn.setmIsNormal(true);
                fourCheckBtn.refreshDrawableState();
                fiveCheckBtn.setmIsNormal(true);
                fiveCheckBtn.refreshDrawableState();
                sixCheckBtn.setmIsNormal(true);
                sixCheckBtn.refreshDrawableState();
                fromSource = 0;
                break;
            case R.id.three_checkBtn:
                if (editMode) {
                    editMode = false;
                    selectAllCb.setChecked(false);
                    selectAllText.setText("全选");
                    materialFragment.resetSelection(false);
                    bottomLinear.setVisibility(View.GONE);
                }
                // In mode 1 both branches call changeSort(0), so only the button state differs;
                // mode 0 uses currentType 2 with sort 3 or 2.
                if (threeCheckBtn.getIsDown()) {
                    threeCheckBtn.setmIsUp(true);
                    if (mode == 0) {
                        currentType = 2;
                        materialFragment.setMediaType(currentType);
                        materialFragment.changeSort(3);
                    } else {
                        currentType = 8;
                        materialFragment.setMediaType(currentType);
                        materialFragment.changeSort(0);
                    }
                } else {
                    threeCheckBtn.setmIsDown(true);
                    if (mode == 0) {
                        currentType = 2;
                        materialFragment.setMediaType(currentType);
                        materialFragment.changeSort(2);
                    } else {
                        currentType = 8;
                        materialFragment.setMediaType(currentType);
                        materialFragment.changeSort(0);
                    }
                }
                threeCheckBtn.setChecked(true);
                threeCheckBtn.refreshDrawableState();
                oneCheckBtn.setmIsNormal(true);
                oneCheckBtn.refreshDrawableState();
                twoCheckBtn.setmIsNormal(true);
                twoCheckBtn.refreshDrawableState();
                fourCheckBtn.setmIsNormal(true);
                fourCheckBtn.refreshDrawableState();
                fiveCheckBtn.setmIsNormal(true);
                fiveCheckBtn.refreshDrawableState();
                sixCheckBtn.setmIsNormal(true);
                sixCheckBtn.refreshDrawableState();
                fromSource = 0;
                break;
            case R.id.four_checkBtn:
                if (editMode) {
                    editMode = false;
                    selectAllCb.setChecked(false);
                    selectAllText.setText("全选");
                    materialFragment.resetSelection(false);
                    bottomLinear.setVisibility(View.GONE);
                }
                // No mode check here: the right tab hides this row, so the button is only
                // reachable in mode 0.
                if (fourCheckBtn.getIsDown()) {
                    fourCheckBtn.setmIsUp(true);
                    currentType = 3;
                    materialFragment.setMediaType(currentType);
                    materialFragment.changeSort(3);
                } else {
                    fourCheckBtn.setmIsDown(true);
                    currentType = 3;
                    materialFragment.setMediaType(currentType);
                    materialFragment.changeSort(2);
                }
                fourCheckBtn.setChecked(true);
                fourCheckBtn.refreshDrawableState();
                threeCheckBtn.setmIsNormal(true);
                threeCheckBtn.refreshDrawableState();
                twoCheckBtn.setmIsNormal(true);
                twoCheckBtn.refreshDrawableState();
                oneCheckBtn.setmIsNormal(true);
                oneCheckBtn.refreshDrawableState();
                fiveCheckBtn.setmIsNormal(true);
                fiveCheckBtn.refreshDrawableState();
                sixCheckBtn.setmIsNormal(true);
                sixCheckBtn.refreshDrawableState();
                fromSource = 0;
                break;
            case R.id.five_checkBtn:
                if (editMode) {
                    editMode = false;
                    selectAllCb.setChecked(false);
                    selectAllText.setText("全选");
                    materialFragment.resetSelection(false);
                    bottomLinear.setVisibility(View.GONE);
                }
                // Same handling as button four, with currentType 4.
                if (fiveCheckBtn.getIsDown()) {
                    fiveCheckBtn.setmIsUp(true);
                    currentType = 4;
                    materialFragment.setMediaType(currentType);
                    materialFragment.changeSort(3);
                } else {
                    fiveCheckBtn.setmIsDown(true);
                    currentType = 4;
                    materialFragment.setMediaType(currentType);
                    materialFragment.changeSort(2);
                }
                fiveCheckBtn.setChecked(true);
                fiveCheckBtn.refreshDrawableState();
                threeCheckBtn.setmIsNormal(true);
                threeCheckBtn.refreshDrawableState();
                twoCheckBtn.setmIsNormal(true);
                twoCheckBtn.refreshDrawableState();
                oneCheckBtn.setmIsNormal(true);
                oneCheckBtn.refreshDrawableState();
                fourCheckBtn.setmIsNormal(true);
                fourCheckBtn.refreshDrawableState();
                sixCheckBtn.setmIsNormal(true);
                sixCheckBtn.refreshDrawableState();
                fromSource = 0;
                break;
            case R.id.six_checkBtn:
                if (editMode) {
                    editMode = false;
                    selectAllCb.setChecked(false);
                    selectAllText.setText("全选");
                    materialFragment.resetSelection(false);
                    bottomLinear.setVisibility(View.GONE);
                }
                // Checks isChecked rather than getIsDown, so there is no toggle. currentType
                // becomes 5 and changeSort(0) runs only when the button reports checked; either
                // way it ends up checked below.
                if (sixCheckBtn.isChecked()) {
                    sixCheckBtn.setChecked(true);
                    currentType = 5;
                    materialFragment.setMediaType(currentType);
                    materialFragment.changeSort(0);
                } else {
                    sixCheckBtn.setChecked(false);
                }
                sixCheckBtn.setChecked(true);
                sixCheckBtn.refreshDrawableState();
                threeCheckBtn.setmIsNormal(true);
                threeCheckBtn.refreshDrawableState();
                twoCheckBtn.setmIsNormal(true);
                twoCheckBtn.refreshDrawableState();
                oneCheckBtn.setmIsNormal(true);
                oneCheckBtn.refreshDrawableState();
                fourCheckBtn.setmIsNormal(true);
                fourCheckBtn.refreshDrawableState();
                fiveCheckBtn.setmIsNormal(true);
                fiveCheckBtn.refreshDrawableState();
                fromSource = 0;
                break;
            case R.id.left_checkBtn:
                if (editMode) {
                    editMode = false;
                    selectAllCb.setChecked(false);
                    selectAllText.setText("全选");
                    materialFragment.resetSelection(false);
                    bottomLinear.setVisibility(View.GONE);
                }

                // goodLine and brandLine underline the active tab. The extra button row and
                // categories four to six show only in content mode.
                goodLine.setVisibility(View.VISIBLE);
                brandLine.setVisibility(View.INVISIBLE);
                goodButtonsLinear.setVisibility(View.VISIBLE);
                mode = 0;
                oneCheckBtn.setText("文章");
                twoCheckBtn.setText("音频");
                threeCheckBtn.setText("视频");
                oneCheckBtn.setmIsNormal(true);
                oneCheckBtn.refreshDrawableState();
                threeLineView.setVisibility(View.VISIBLE);
                foursLinear.setVisibility(View.VISIBLE);
                fourLineView.setVisibility(View.VISIBLE);
                fivesLinear.setVisibility(View.VISIBLE);
                fiveLineView.setVisibility(View.VISIBLE);
                sixsLinear.setVisibility(View.VISIBLE);
                // performClick runs the one_checkBtn case at once. That sets currentType to 0,
                // reloads the fragment for the new mode and clears fromSource.
                oneCheckBtn.performClick();
                break;
            case R.id.right_checkBtn:
                if (editMode) {
                    editMode = false;
                    selectAllCb.setChecked(false);
                    selectAllText.setText("全选");
                    materialFragment.resetSelection(false);
                    bottomLinear.setVisibility(View.GONE);
                }

                goodLine.setVisibility(View.INVISIBLE);
                brandLine.setVisibility(View.VISIBLE);
                goodButtonsLinear.setVisibility(View.GONE);
                mode = 1;
                oneCheckBtn.setText("粉丝");
                twoCheckBtn.setText("素材数");
                threeCheckBtn.setText("关注");
                oneCheckBtn.setmIsNormal(true);
                oneCheckBtn.refreshDrawableState();
                // 去掉第三个按钮的图标
                threeCheckBtn.setCompoundDrawables(null, null, null, null);
                threeCheckBtn.refreshDrawableState();
                // These views are GONE rather than INVISIBLE, so they take no space while
                // self-media mode is shown.
                threeLineView.setVisibility(View.GONE);
                foursLinear.setVisibility(View.GONE);
                fourLineView.setVisibility(View.GONE);
                fivesLinear.setVisibility(View.GONE);
                fiveLineView.setVisibility(View.GONE);
                sixsLinear.setVisibility(View.GONE);
                // As with the left tab, the click on button one picks currentType 6, unless
                // fromSource is still 1, in which case that case sets 0.
                oneCheckBtn.performClick();
                break;
            default:
                break;
        }
    }
}
