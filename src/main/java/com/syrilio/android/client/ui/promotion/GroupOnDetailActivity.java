/*
 * Shows one group-buy passed in as a GroupOnModel under the "data" extra: initData binds its
 * goods, prices, counts, dates and share text through bindGood, then hosts a single
 * GroupOnDetailFragment in the ViewPager for its buyer groups. The two header layouts act as tabs.
 * Each click hides the fragment's content, calls setStatus with 0 (succeeded) or 1 (grouping) to
 * reload it, and moves the underline. The edit button opens GroupOnEditActivity for a result, and
 * a returned share text is written back to both the screen and the model.
 */
package com.syrilio.android.client.ui.promotion;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.NavViewAdapter;
import com.syrilio.android.client.model.GroupOnModel;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.ListViewUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class GroupOnDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleText;
    private Button editButton;

    private LinearLayout successLayout;
    private TextView successText;
    private View successLine;
    private LinearLayout puzzleGroupLayout;
    private TextView puzzleGroupText;
    private View puzzleGroupLine;

    private ImageView goodImage;
    private TextView goodName;
    private TextView originalPriceText;
    private TextView collagePriceText;
    private TextView peopleNumberText;
    private TextView successNumberText;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView bottomPeopleNumberText;
    private TextView bottomSucceededNumberText;
    private TextView bottomLimitNumberText;
    private TextView bottomCarriedNumberText;
    private TextView sharedText;

    ViewPager pager;

    private Intent intent;
    View headerView;
    ScrollView outerScroll;

    private List<Fragment> fragments = new ArrayList<>();
    private GroupOnDetailFragment detailFragment;
    /**
     * 0 is the succeeded tab and 1 the grouping tab; the value is passed straight to
     * GroupOnDetailFragment.setStatus.
     */
    private int currentTab;// 当前选择的tab
    private GroupOnModel good;


    /**
     * Loading, empty-URL and failure cases all fall back to the default goods drawable. RGB_565
     * stores two bytes per pixel instead of four, and RoundedBitmapDisplayer(100) rounds the
     * corners with a radius of 100 pixels.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.common_default_good)
            .showImageForEmptyUri(R.drawable.common_default_good)
            .showImageOnFail(R.drawable.common_default_good).cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
            .displayer(new RoundedBitmapDisplayer(100)).build();

    /**
     * Stays null when no "data" extra arrives, and the fragment is then given a null id.
     */
    private String goodId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_group_on_detail);
        backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);
        outerScroll = (ScrollView) findViewById(R.id.outer);
        headerView = findViewById(R.id.header);

        pager = (ViewPager) findViewById(R.id.pager);
        goodImage = (ImageView) findViewById(R.id.good_image);
        goodName = (TextView) findViewById(R.id.good_name);
        originalPriceText = (TextView) findViewById(R.id.original_price);
        collagePriceText = (TextView) findViewById(R.id.collage_price);
        peopleNumberText = (TextView) findViewById(R.id.people_number);
        successNumberText = (TextView) findViewById(R.id.successful_number);
        startTimeText = (TextView) findViewById(R.id.start_time);
        endTimeText = (TextView) findViewById(R.id.end_time);
        bottomPeopleNumberText = (TextView) findViewById(R.id.bottom_people_number);
        bottomSucceededNumberText = (TextView) findViewById(R.id.bottom_succeeded_number);
        bottomLimitNumberText = (TextView) findViewById(R.id.bottom_limit_number);
        bottomCarriedNumberText = (TextView) findViewById(R.id.bottom_carried_number);
        sharedText = (TextView) findViewById(R.id.shared_text);
        editButton = (Button) findViewById(R.id.edit_button);
        successLayout = (LinearLayout) findViewById(R.id.success_linear);
        successText = (TextView) findViewById(R.id.success_text);
        successLine = findViewById(R.id.success_line);
        puzzleGroupLayout = (LinearLayout) findViewById(R.id.puzzle_group_linear);
        puzzleGroupText = (TextView) findViewById(R.id.puzzle_group_text);
        puzzleGroupLine = findViewById(R.id.puzzle_group_line);
        initData();
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        titleText.setText("拼团详情");

        successLayout.setOnClickListener(this);
        puzzleGroupLayout.setOnClickListener(this);
        editButton.setOnClickListener(this);

        intent = getIntent();
        if (intent != null) {
            // 接受传入的数据并显示

            if (intent.getExtras() != null && intent.getExtras().get("data") != null) {
                // The tab labels use the same model as bindGood, e.g. 3 succeeded groups show as
                // 已成功（3）.
                good = (GroupOnModel) intent.getExtras().get("data");
                if (good != null) {
                    goodId = good.getId();
                }
                bindGood(good);

                int successCount = good.getSuccessNumber();
                int pendingCount = good.getGroupingNumber();

                successText.setText(String.valueOf("已成功（" + successCount + "）"));
                puzzleGroupText.setText(String.valueOf("拼团中（" + pendingCount + "）"));

            }
        }

        // Posted to the scroll view's queue, so it runs after initData returns rather than while
        // the views are still being set up.
        outerScroll.post(new DetailScrollRunnable(this));

        detailFragment = new GroupOnDetailFragment();
        Bundle detailBundle = new Bundle();// bundle对象用来传值
        detailBundle.putString("data", goodId);
        detailFragment.setArguments(detailBundle);// fragment的参数
        // Set before the pager attaches the fragment, because the fragment hands this scroll view
        // to its list in onCreateView.
        detailFragment.outerScroll = outerScroll;
        fragments.add(detailFragment);

        // The adapter gets a one-element list, so the pager holds only the detail fragment; the
        // tabs reload that fragment instead of paging.
        pager.setAdapter(new NavViewAdapter(getSupportFragmentManager(), fragments));

        // Matches the fragment's default status of 0, the succeeded list.
        currentTab = 0;// 默认选择第一个
    }

    private void bindGood(GroupOnModel good2) {
        // 商品头像
        String iconUrls[] = good2.getImages();
        // Only the first image is shown; with an empty array the loader is not called and the view
        // keeps its layout drawable.
        if (iconUrls.length > 0) {
            ImageLoader.getInstance().displayImage(
                    iconUrls[0], goodImage,
                    imageOptions);
        }

        // 名称
        if (!StringUtils.isEmpty(good2.getName())) {
            // Names longer than nine characters are cut to their first nine and followed by "...",
            // e.g. a 12-character name shows 9 characters plus the dots.
            if (good2.getName().length() > 9) {
                goodName.setText(String.valueOf(good2.getName().substring(0,9) + "..."));
            } else {
                goodName.setText(good2.getName());
            }
        }

        // 售价
        float originPrice = good2.getPrice() / 100f;
        originalPriceText.setText(String.valueOf("售价：" + StringUtils.formatDecimal(2, originPrice)));
        // The original price is struck through so that the group price reads as the offer.
        ListViewUtils.setStrikeThrough(originalPriceText);

        // 拼团价
        float collagePrice = good2.getGroupPrice() / 100f;
        collagePriceText.setText(String.valueOf("拼团价：" + StringUtils.formatDecimal(2, collagePrice)));

        // 成团人数
        peopleNumberText.setText(String.valueOf(good2.getPeopleNumber() + "人"));

        // 成团个数
        successNumberText.setText(String.valueOf(good2.getSuccessNumber() + "个"));

        // 开始时间
        String begin = DateUtils.formatDate(good2.getStartTime(), DateUtils.DATE_TIME_PATTERN);
        startTimeText.setText(begin);

        // 结束时间
        String end = DateUtils.formatDate(good2.getEndTime(), DateUtils.DATE_TIME_PATTERN);
        endTimeText.setText(end);


        // 成团人数
        bottomPeopleNumberText.setText(String.valueOf(good2.getPeopleNumber() + "人"));

        // 成团个数
        bottomSucceededNumberText.setText(String.valueOf(good2.getSuccessNumber() + "个"));

        // 截团个数
        bottomLimitNumberText.setText(String.valueOf(good2.getLimitNumber() + "个"));

        // 拼团中个数
        bottomCarriedNumberText.setText(String.valueOf(good2.getGroupingNumber() + "个"));

        // 分享语
        if (!StringUtils.isEmpty(good2.getShareText())) {
            sharedText.setText(good2.getShareText());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_tonglif_back:
                finish();
                break;
            case R.id.edit_button:
                // Only opens the editor when a model arrived; "from" is the int 2 here, while
                // GroupOnAddActivity puts the String "Good" under the same key.
                if (good != null) {
                    intent = new Intent(this, GroupOnEditActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", good);
                    intent.putExtras(bundle);
                    intent.putExtra("from", 2);
                    startActivityForResult(intent, 10001);
                }
                break;
            case R.id.success_linear: {
                // Hiding the content first keeps the old tab's rows out of view while setStatus
                // clears the list and asks for page 1 of the new status.
                detailFragment.contentLayout.setVisibility(View.GONE);
                currentTab = 0;
                detailFragment.setStatus(currentTab);
                successLine.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the unselected underline's space, so the tab
                // row does not shift.
                puzzleGroupLine.setVisibility(View.INVISIBLE);
            }
            break;
            case R.id.puzzle_group_linear: {
                detailFragment.contentLayout.setVisibility(View.GONE);
                currentTab = 1;
                detailFragment.setStatus(currentTab);
                successLine.setVisibility(View.INVISIBLE);
                puzzleGroupLine.setVisibility(View.VISIBLE);
            }
            break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 10001 returning result 10002 carries a share text; other returns, such as
        // backing out of the editor with RESULT_CANCELED, change nothing.
        if (requestCode == 10001 && resultCode == 10002) {
            String text = data.getExtras().getString("shareText");
            sharedText.setText(text);
            // Updating the model too means a second trip to the editor starts from the new text.
            good.setShareText(text);// 更新拼团商品中的分享语
        }
    }
}
