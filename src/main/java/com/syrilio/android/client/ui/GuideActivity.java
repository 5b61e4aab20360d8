/*
 * Shows three guide pages in a ViewPager with one dot per page, the first dot highlighted. Through
 * reflection it keeps the pager's right edge effect; when the scroll state changes while that
 * effect is still running, meaning the user pulled past the last page, it opens HomesActivity,
 * stores first_install plus the version code as false in the tonglifang preferences that
 * SplashActivity reads, and finishes. initViews must run before initData, which needs viewPager
 * and pointContainer.
 */
package com.syrilio.android.client.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.GuideAdapter;
import com.syrilio.android.client.utils.AppUtils;
import com.syrilio.android.client.utils.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private List<View> guideViews;
    private EdgeEffectCompat rightEdgeEffect;
    private ViewGroup pointContainer;
    private ArrayList<ImageView> imgViews = new ArrayList<ImageView>();
    /**
     * Index 0 is the highlighted dot, index 1 the plain one.
     */
    private int[] imgSources = {R.drawable.black_dark_point, R.drawable.black_light_point};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pointContainer = (ViewGroup) findViewById(R.id.point_linear);

    }

    @Override
    protected void initData() {
        // Must run after initViews, which sets viewPager.
        hookEdgeEffect();
        LayoutInflater inflater = LayoutInflater.from(this);
        guideViews = new ArrayList<View>();
        guideViews.add(inflater.inflate(R.layout.view_guide_one, null));
        guideViews.add(inflater.inflate(R.layout.view_guide_two, null));
        guideViews.add(inflater.inflate(R.layout.view_guide_three, null));
        GuideAdapter guideAdapter = new GuideAdapter(guideViews, this);
        viewPager.setAdapter(guideAdapter);
        viewPager.setOnPageChangeListener(this);
        addDots();
    }

    private void hookEdgeEffect() {
        try {
            // Reads ViewPager's private mRightEdge; if it is missing or not an EdgeEffectCompat,
            // the exception is printed, rightEdgeEffect stays null and swiping past the last page
            // no longer leaves the guide.
            Field field_leftEdge = viewPager.getClass().getDeclaredField("mLeftEdge");
            Field field_rightEdge = viewPager.getClass().getDeclaredField("mRightEdge");
            if (field_leftEdge == null || field_rightEdge == null) {
                return;
            }
            field_leftEdge.setAccessible(true);
            field_rightEdge.setAccessible(true);
            rightEdgeEffect = (EdgeEffectCompat) field_rightEdge.get(viewPager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addDots() {
        for (int i = 0; i < guideViews.size(); i++) {
            ImageView img = new ImageView(this);
            img.setPadding(15, 0, 15, 0);
            // imgViews is empty only for the first page, so exactly one dot starts highlighted;
            // calling this again would append another set.
            if (imgViews.isEmpty()) {
                img.setImageResource(imgSources[0]);
            } else {
                img.setImageResource(imgSources[1]);
            }
            imgViews.add(img);
            pointContainer.addView(img);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // 判断是否滑动到最后一张
        if (rightEdgeEffect != null && !rightEdgeEffect.isFinished()) {
            // Reaching here means the right edge glow was active, i.e. an overscroll past the last
            // page; the key written matches the one SplashActivity reads with default true, so the
            // guide is skipped on later launches of this version.
            openActivity(HomesActivity.class);
            int currentVersionCode = AppUtils.getVersionCode(this);
            SharedPreferences mySharedPreferences = getSharedPreferences("tonglifang", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putBoolean("first_install" + currentVersionCode, false);
            editor.apply();
            finish();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Highlights the selected dot and resets all others. position must be below imgViews.size().
     */
    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < imgViews.size(); i++) {
            imgViews.get(position).setImageResource(imgSources[0]);
            if (position != i) {
                imgViews.get(i).setImageResource(imgSources[1]);
            }
        }
        LogUtils.logIntError(tag, "Current", position);
    }
}
