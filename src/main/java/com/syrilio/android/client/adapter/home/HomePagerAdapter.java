/*
 * Serves a caller-built list of fragments as ViewPager pages and labels each page from a fixed
 * array of six titles.
 */
package com.syrilio.android.client.adapter.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class HomePagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;

    /**
     * Titles are matched by index, so the fragment list must hold at most six entries, or
     * getPageTitle throws ArrayIndexOutOfBoundsException.
     */
    private String[] titles = {"\u63a8\u8350", "\u793e\u4ea4", "\u7231\u542c", "\u7231\u8bfb", "\u7231\u770b", "\u4e66\u5e02",};

    public HomePagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the FragmentManager does not already hold that
        // page's fragment.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

}
