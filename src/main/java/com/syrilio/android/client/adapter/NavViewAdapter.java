/*
 * Supplies a ViewPager with a fixed, prebuilt list of fragments; FragmentStatePagerAdapter saves
 * and destroys pages that leave the pager, while this class only indexes the list.
 */
package com.syrilio.android.client.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class NavViewAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;

    public NavViewAdapter(FragmentManager fragmentManager, List<Fragment> list) {
        super(fragmentManager);
        fragments = list;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only delegates, so the base class still saves the fragment's state when its page is
        // removed.
        super.destroyItem(container, position, object);
    }
}
