/*
 * Shows a list of items as swipeable pages in a ViewPager, with a row of indicator dots laid over
 * its bottom edge. setData copies the items and installs a fresh adapter whose pages are built by
 * holders from the given factory, and page changes, by hand or by the timer, repaint the dots.
 * Automatic turning runs as one task on a main-thread handler that reposts itself every interval.
 * The turning flag and interval are shared by startTurning, stopTurning, setData and the attach
 * and detach callbacks. Dots show images only once setIndicatorDrawables has supplied two
 * drawables.
 */
package com.syrilio.android.client.view.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A carousel of pages (one per item of its data, of type T, made by the factory's holders) with a row of
 * indicator dots. It turns to the next page at its interval, from the last page back to the first,
 * and reports a click on a page, by its position, to its BannerClickListener. The screens use the
 * setters under several names.
 */
public class BannerView<T> extends RelativeLayout {

    public enum IndicatorAlign {
        ALIGN_PARENT_LEFT, CENTER_HORIZONTAL, ALIGN_PARENT_RIGHT
    }

    private final ViewPager viewPager;
    private final LinearLayout indicatorLayout;
    private final List<T> data = new ArrayList<>();
    private BannerViewFactory<?> factory;
    private int[] indicatorDrawables;
    private BannerClickListener clickListener;
    private long interval;
    /**
     * True while automatic turning is wanted; detaching leaves it set, so attaching again resumes
     * the timer.
     */
    private boolean turning;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            // Ends the chain without reposting when turning has stopped or there are fewer than
            // two pages; setData and onAttachedToWindow start it again.
            if (!turning || data.size() < 2) {
                return;
            }
            // Wraps from the last page to the first: with 4 pages, page 3 goes to (3 + 1) % 4 = 0,
            // scrolled smoothly.
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % data.size(), true);
            handler.postDelayed(this, interval);
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        int margin = dp(10);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Dots sit at the bottom, centred by default; setIndicatorAlign swaps only the horizontal
        // rule.
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        params.setMargins(margin, margin, margin, margin);
        addView(indicatorLayout, params);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the current dot in step with the page, whether the user swiped or the
                // timer turned it.
                updateIndicator(position);
            }
        });
    }

    /** Shows one page for each item of data, each made by a holder from the factory. */
    public void setData(BannerViewFactory<?> factory, List<T> data) {
        this.factory = factory;
        // The items are copied into this view's own list, which the adapter reads, so later
        // changes to the caller's list are not seen.
        this.data.clear();
        if (data != null) {
            this.data.addAll(data);
        }
        viewPager.setAdapter(new BannerAdapter());
        buildIndicator();
        // Marks the first dot as current for the new set of pages.
        updateIndicator(0);
        if (turning) {
            // Restarts the timer so the first turn comes a full interval after the new data, and
            // revives a chain that ended while there were fewer than two pages.
            handler.removeCallbacks(turnTask);
            handler.postDelayed(turnTask, interval);
        }
    }

    public void setPages(BannerViewFactory<?> factory, List<T> data) {
        setData(factory, data);
    }

    public int getPageCount() {
        return data.size();
    }

    public int getCurrentPage() {
        return viewPager.getCurrentItem();
    }

    /** Two drawables: index 0 for the other pages' dots, index 1 for the current page's dot. */
    public void setIndicatorDrawables(int[] drawables) {
        indicatorDrawables = drawables;
        // The dots are rebuilt and then painted for the page currently shown.
        buildIndicator();
        updateIndicator(viewPager.getCurrentItem());
    }

    public void setIndicatorIcons(int[] drawables) {
        setIndicatorDrawables(drawables);
    }

    public void setPointImages(int[] drawables) {
        setIndicatorDrawables(drawables);
    }

    public void setIndicatorRes(int[] drawables) {
        setIndicatorDrawables(drawables);
    }

    public void setPageIndicator(int[] drawables) {
        setIndicatorDrawables(drawables);
    }

    public void setPointDrawables(int[] drawables) {
        setIndicatorDrawables(drawables);
    }

    public void setIndicatorAlign(IndicatorAlign align) {
        LayoutParams params = (LayoutParams) indicatorLayout.getLayoutParams();
        // All three horizontal rules are cleared first so that only the chosen one applies, while
        // ALIGN_PARENT_BOTTOM stays. align must not be null, because the switch on it would throw.
        params.removeRule(ALIGN_PARENT_LEFT);
        params.removeRule(CENTER_HORIZONTAL);
        params.removeRule(ALIGN_PARENT_RIGHT);
        switch (align) {
            case ALIGN_PARENT_LEFT:
                params.addRule(ALIGN_PARENT_LEFT);
                break;
            case ALIGN_PARENT_RIGHT:
                params.addRule(ALIGN_PARENT_RIGHT);
                break;
            default:
                params.addRule(CENTER_HORIZONTAL);
                break;
        }
        // Setting the params again makes the layout take up the changed rules.
        indicatorLayout.setLayoutParams(params);
    }

    public void setBannerClickListener(BannerClickListener listener) {
        clickListener = listener;
    }

    public void setOnBannerClickListener(BannerClickListener listener) {
        setBannerClickListener(listener);
    }

    public void setClickListener(BannerClickListener listener) {
        setBannerClickListener(listener);
    }

    public void setOnItemClickListener(BannerClickListener listener) {
        setBannerClickListener(listener);
    }

    /** Starts turning the pages, one every interval milliseconds. */
    public void startTurning(long interval) {
        this.interval = interval;
        // Any pending turn is removed so that only one chain runs. An interval of zero or less
        // then leaves turning off.
        handler.removeCallbacks(turnTask);
        turning = interval > 0;
        if (turning) {
            handler.postDelayed(turnTask, interval);
        }
    }

    public void setInterval(long interval) {
        startTurning(interval);
    }

    public void setAutoPlayInterval(int interval) {
        startTurning(interval);
    }

    public void setDelay(long interval) {
        startTurning(interval);
    }

    public void stopTurning() {
        turning = false;
        handler.removeCallbacks(turnTask);
    }

    public void stopPlay() {
        stopTurning();
    }

    public void stopAutoPlay() {
        stopTurning();
    }

    public void pause() {
        stopTurning();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the pending task is dropped; turning is left as it was so that onAttachedToWindow
        // can resume.
        handler.removeCallbacks(turnTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (turning) {
            handler.removeCallbacks(turnTask);
            handler.postDelayed(turnTask, interval);
        }
    }

    private void buildIndicator() {
        indicatorLayout.removeAllViews();
        // No dots are made for zero or one page, and the dots added below have no image until
        // updateIndicator runs.
        if (data.size() < 2) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = dp(3);
            params.rightMargin = dp(3);
            indicatorLayout.addView(dot, params);
        }
    }

    private void updateIndicator(int position) {
        // Without both drawables the dots are left as they are. For position 2 of 4 pages, dot 2
        // gets drawables[1] and dots 0, 1 and 3 get drawables[0].
        if (indicatorDrawables == null || indicatorDrawables.length < 2) {
            return;
        }
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            ((ImageView) indicatorLayout.getChildAt(i))
                    .setImageResource(i == position ? indicatorDrawables[1] : indicatorDrawables[0]);
        }
    }

    private int dp(int dp) {
        // Converts dp to pixels, rounded to the nearest by adding 0.5 before truncating: 3dp at
        // density 1.5 is 4.5 + 0.5 = 5px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so a view matches only
            // itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Object made = factory == null ? null : factory.createHolder();
            // A missing factory, or one that returns anything other than a BannerViewHolder, falls
            // back to a plain BannerViewHolder.
            BannerViewHolder holder = made instanceof BannerViewHolder ? (BannerViewHolder) made : new BannerViewHolder();
            // createView comes before onBind because the holder binds into the view it created.
            View view = holder.createView(getContext());
            holder.onBind(getContext(), position, data.get(position));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // Each page's listener keeps the position it was made for and reports it
                        // through onBannerClick.
                        clickListener.onBannerClick(position);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, so it can be removed directly.
            container.removeView((View) object);
        }
    }
}
