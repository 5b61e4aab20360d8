/*
 * Pages through a fixed list of prebuilt guide views, adding each to the pager when it is needed
 * and removing it when it is released.
 */
package com.syrilio.android.client.adapter;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 引导页面 ViewPager 适配器
 */
public class GuideAdapter extends PagerAdapter {

    private List<View> pages;

    private Activity activity;

    public GuideAdapter(List<View> pages, Activity activity) {
        this.pages = pages;
        this.activity = activity;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removal is by position, so the list must not change while pages are shown.
        container.removeView(pages.get(position));
    }

    @Override
    public void finishUpdate(ViewGroup container) {

    }

    @Override
    public int getCount() {
        // A null list gives a pager with no pages.
        return pages != null ? pages.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view itself is returned as the page key, which is why isViewFromObject only compares
        // identity.
        container.addView(pages.get(position), 0);
        if (position == pages.size() - 1) {
        }
        return pages.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public void startUpdate(ViewGroup container) {

    }
}
