/*
 * Shows one group-buy promotion passed in under the "data" extra: price, counts, dates and share
 * text in a header, with a ViewPager below it. The pager holds a single GroupOnDetailFragment, and
 * two tabs switch that fragment's status filter between succeeded and in-progress groups. The
 * header and pager share one outer ScrollView, so the pager is resized after layout to fill the
 * space left under the header. The edit button opens GroupOnEditActivity for a result, and a
 * returned share text updates both the screen and the in-memory GroupOn.
 */
package com.syrilio.android.client.ui.shop.promotion;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.NavViewAdapter;
import com.syrilio.android.client.model.GroupOn;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 拼团详情页面
 *
 */
public class GroupOnDetailActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;
	private TextView titleName;
	/**
	 * Reused: first it holds the launching intent, then the edit-screen intent built in onClick.
	 */
	private Intent intent;
    //用于查询的商品属性
    private GroupOn good;

    /**
     * The promotion id passed to the fragment. It stays null when no "data" extra arrives.
     */
    private String goodId;

	//商品基本信息
	private ImageView goodImage;
	private TextView goodName;//商品名称
	private TextView originalPrice;//商品原价
	private TextView collagePrice;//拼团价
	private TextView peopleNumber;//拼团人数
	private TextView successfulNumber;//拼团成功数量
	private TextView startTime;//开始时间
	private TextView endTime;//结束时间

	//每日拼团区域
	private TextView bottomPeopleNumber;//参与拼团总人数
	private TextView bottomSucceededNumber;//拼团成功数量
	private TextView bottomLimitNumber;//每日限制拼团数量
	private TextView bottomCarriedNumber;//每日实际进行拼团的数量

	//分享文案
	private TextView sharedText;

	//编辑按钮
	private Button editButton;

	//tab选项卡,已完成和未完成拼团
	private LinearLayout successLinear,puzzleGroupLinear;
	private TextView successText, puzzleGroupText;
    private View successLine,puzzleGroupLine;

	//嵌套
	private ScrollView outerScroll;
	private View header;
	private ViewPager pager;
	private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * 0 selects the succeeded tab and 1 the in-progress tab, matching the value passed to
     * setStatusFilter.
     */
    private int currentTab;

    private GroupOnDetailFragment fragment;

    /**
     * Uses the default good image while loading and for empty or failed URLs, and caches in memory
     * and on disk. RGB_565 stores 2 bytes per pixel with no alpha, and RoundedBitmapDisplayer
     * rounds corners with a radius of 100 pixels.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.common_default_good)
            .showImageForEmptyUri(R.drawable.common_default_good)
            .showImageOnFail(R.drawable.common_default_good).cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
            .displayer(new RoundedBitmapDisplayer(100))
            .build();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_group_on_detail);
        backButton = (ImageView) findViewById(R.id.title_back);
        titleName = (TextView) findViewById(R.id.title_name);

		outerScroll = (ScrollView) findViewById(R.id.outer);
		header = findViewById(R.id.header);
		pager = (ViewPager) findViewById(R.id.pager);

        goodImage = (ImageView) findViewById(R.id.good_image);
        goodName = (TextView) findViewById(R.id.good_name);
        originalPrice = (TextView) findViewById(R.id.original_price);
        collagePrice = (TextView) findViewById(R.id.collage_price);
        peopleNumber = (TextView) findViewById(R.id.people_number);
        successfulNumber = (TextView) findViewById(R.id.successful_number);
        startTime = (TextView) findViewById(R.id.start_time);
        endTime = (TextView) findViewById(R.id.end_time);

        bottomPeopleNumber = (TextView) findViewById(R.id.bottom_people_number);
        bottomSucceededNumber = (TextView) findViewById(R.id.bottom_succeeded_number);
        bottomLimitNumber = (TextView) findViewById(R.id.bottom_limit_number);
        bottomCarriedNumber = (TextView) findViewById(R.id.bottom_carried_number);

        sharedText = (TextView) findViewById(R.id.shared_text);
        editButton = (Button) findViewById(R.id.edit_button);

		successLinear = (LinearLayout) findViewById(R.id.success_linear);
		successText = (TextView) findViewById(R.id.success_text);
		successLine = findViewById(R.id.success_line);
		puzzleGroupLinear = (LinearLayout) findViewById(R.id.puzzle_group_linear);
		puzzleGroupText = (TextView) findViewById(R.id.puzzle_group_text);
        puzzleGroupLine = findViewById(R.id.puzzle_group_line);

        initData();

    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        titleName.setText("拼团详情");

		successLinear.setOnClickListener(this);
		puzzleGroupLinear.setOnClickListener(this);
        editButton.setOnClickListener(this);

        intent = getIntent();
        // Fields are bound only when a "data" extra is present; otherwise the layout keeps its
        // defaults and the fragment gets a null id.
        if (intent != null && intent.getExtras() != null && intent.getExtras().get("data") != null) {
            good = (GroupOn) intent.getExtras().get("data");
            if(good != null){
                goodId = good.getId();
            }
            bindGood(good);


			// Tab titles carry the counts, e.g. 3 successful groups shows 已成功（3）.
			int successCount = good.getSuccessGroupCount();
			int groupingCount = good.getGroupingCount();
			successText.setText("已成功（" + successCount + "）");
			puzzleGroupText.setText("拼团中（" + groupingCount + "）");
        }
        // Posted so it runs after layout, when heights are measured. Example: outer 1600 px and
        // header 600 px gives a 1000 px pager, so header and pager together fill the viewport.
        outerScroll.post(new Runnable() {
			@Override
			public void run() {
				ViewGroup.LayoutParams cp = pager.getLayoutParams();
				cp.height = outerScroll.getHeight() - header.getHeight();
				pager.setLayoutParams(cp);
			}
		});

		fragment = new GroupOnDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("data",goodId);
        fragment.setArguments(bundle);
		// Hands the outer ScrollView straight to the fragment's public field before the pager adds
		// it.
		fragment.scrollView = outerScroll;
		fragments.add(fragment);
		NavViewAdapter adapter = new NavViewAdapter(getSupportFragmentManager(), fragments);
		pager.setAdapter(adapter);
		currentTab = 0;

    }

    /**
     * 绑定商品数据
     */
    private void bindGood(GroupOn good) {

        String[] imgUrls = good.getImgUrls();
        // Only the first image is shown, and only if the array is non-empty.
        if (imgUrls.length > 0) {
            ImageLoader.getInstance().displayImage(imgUrls[0], goodImage, displayOptions);
        }
        if (!StringUtils.isEmpty(good.getName())) {
            // Names over 9 characters are cut to their first 9 plus "...", e.g. a 12-character
            // name shows 9 characters and the ellipsis.
            if(good.getName().length() > 9){
                goodName.setText(good.getName().substring(0,9) + "...");
            }else {
                goodName.setText(good.getName());
            }

        }

        // Prices arrive in hundredths and are divided as floats, e.g. 1999 becomes 19.99 and
        // prints with 2 decimals.
        float priceOP = (float) good.getOriginPrice() / 100;
        originalPrice.setText("售价：" + StringUtils.formatFloat(2, priceOP));
        // Strikes through the original price so it reads as the price replaced by the group price.
        ViewUtils.setStrikeThrough(originalPrice);

        float priceGP = (float) good.getGroupPrice() / 100;
		collagePrice.setText("拼团价：" + StringUtils.formatFloat(2, priceGP));

		peopleNumber.setText(good.getEffectiveBuyerCount() + "人");
        successfulNumber.setText(good.getSuccessGroupCount() + "个");

        String formatStartTime = DateUtils.format(good.getStartTime(),DateUtils.DATE_FORMAT);
        startTime.setText(formatStartTime);

        String formatEndTime = DateUtils.format(good.getEndTime(),DateUtils.DATE_FORMAT);
        endTime.setText(formatEndTime);

        bottomPeopleNumber.setText(good.getEffectiveBuyerCount() + "人");
        bottomSucceededNumber.setText(good.getSuccessGroupCount() + "个");
        bottomLimitNumber.setText(good.getMaxGroupCount() + "个");
        bottomCarriedNumber.setText(good.getGroupingCount() + "个");

        // An empty share text leaves the layout's text in place.
        if(!StringUtils.isEmpty(good.getShareText())){
            sharedText.setText(good.getShareText());
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.edit_button:
                //点击编辑进入拼团编辑页面
				if(good != null){
					// Launches the editor only when a GroupOn was received, which also keeps good
					// non-null in onActivityResult.
					intent = new Intent(this, GroupOnEditActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("data",good);
					intent.putExtras(bundle);
                    // Here "from" is the int 2, while the add screen puts the string "good" under
                    // the same key.
                    intent.putExtra("from", 2);
					// Request code 10001 is matched in onActivityResult.
					startActivityForResult(intent,10001);
				}
                break;
			case R.id.success_linear:
				//点击已成功
				GroupOnDetailFragment.listContainer.setVisibility(View.GONE);
                currentTab = 0;
				fragment.setStatusFilter(currentTab);
                successLine.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the hidden indicator's space, so the tab row
                // does not shift.
                puzzleGroupLine.setVisibility(View.INVISIBLE);
				break;
			case R.id.puzzle_group_linear:
				//点击拼团中
				GroupOnDetailFragment.listContainer.setVisibility(View.GONE);
                currentTab = 1;
				fragment.setStatusFilter(currentTab);
                successLine.setVisibility(View.INVISIBLE);
                puzzleGroupLine.setVisibility(View.VISIBLE);
				break;
        }
    }

	/**
	 * 编辑完成修改分享文案
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a return from the editor with result code 10002 carries a new share text; any other
		// result leaves the screen unchanged.
		if (requestCode == 10001 && resultCode == 10002 ) {
			String shareText = data.getExtras().getString("shareText");
			//更新界面文案
			sharedText.setText(shareText);
			//文案更新到本地商品
			good.setShareText(shareText);
		}
	}
}
