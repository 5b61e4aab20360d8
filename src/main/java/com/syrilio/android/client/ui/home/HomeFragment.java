/*
 * Builds a tabbed home screen in which a ViewPager holds six content fragments behind a scrolling
 * tab strip. onCreate inflates the layout, and setupViews wires the pager, adapter and tabs right
 * there, so onCreateView only hands back that same view. The scroll listener held in callback
 * reaches RecommendFragment only if setCallback runs before onCreate, because setupViews reads the
 * field just once.
 */
package com.syrilio.android.client.ui.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidkun.xtablayout.XTabLayout;
import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.home.HomePagerAdapter;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.ui.home.commend.BookMarketFragment;
import com.syrilio.android.client.ui.home.commend.GamFragment;
import com.syrilio.android.client.ui.home.commend.LikeListenFragment;
import com.syrilio.android.client.ui.home.commend.LikeReadFragment;
import com.syrilio.android.client.ui.home.commend.LikeWatchFragment;
import com.syrilio.android.client.ui.home.commend.RecommendFragment;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment{

    private View rootView;
    private XTabLayout tabLayout;
    private ViewPager viewPager;
    private HomePagerAdapter pagerAdapter;
    /**
     * Pages in tab order: index i here is pager page i, and it is the index onPageSelected
     * receives.
     */
    private ArrayList<Fragment> fragments;
    private RecommendFragment.ScrollVisibilityListener callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent before onCreateView is ever called, so this one view serves the
        // fragment instance for its whole life.
        rootView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.fragment_home,null);
        setupViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }


    private void setupViews(){
        tabLayout = (XTabLayout) this.rootView.findViewById(R.id.home_tab);
        viewPager = (ViewPager) this.rootView.findViewById(R.id.home_pager);
        fragments = new ArrayList<>();
        RecommendFragment recommendFragment = new RecommendFragment();
        GamFragment gamFragment = new GamFragment();
        LikeListenFragment likeListenFragment = new LikeListenFragment();
        LikeReadFragment likeReadFragment = new LikeReadFragment();
        LikeWatchFragment likeWatchFragment = new LikeWatchFragment();
        BookMarketFragment bookMarketFragment = new BookMarketFragment();
        // Passes whatever callback holds at this moment; a later setCallback changes only the
        // field, not the listener RecommendFragment already has.
        recommendFragment.setScrollListener(callback);
        fragments.add(recommendFragment);
        fragments.add(gamFragment);
        fragments.add(likeListenFragment);
        fragments.add(likeReadFragment);
        fragments.add(likeWatchFragment);
        fragments.add(bookMarketFragment);
        pagerAdapter = new HomePagerAdapter(getFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current one alive; the ViewPager releases the views
        // of pages further away and rebuilds them when they come near again.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Whether the page changed by a swipe or a tab tap, the newly selected fragment,
                // looked up by its position in fragments, gets onHiddenChanged with true.
                fragments.get(position).onHiddenChanged(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabLayout.setTabGravity(0);
        tabLayout.setTabMode(1);
        // Runs after the adapter is set, so the tab strip can build its tabs from the pager's
        // pages and follow its swipes.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Takes effect on RecommendFragment only when called before onCreate.
     */
    public void setCallback(RecommendFragment.ScrollVisibilityListener callback) {
        this.callback = callback;
    }
}
