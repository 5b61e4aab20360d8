/*
 * Lets the user drag a header into view above the content when the content is scrolled to its top,
 * and calls a listener when the drag is released far enough. setPullDownElastic adds the header at
 * child index 0, hidden by a negative top margin equal to its height; the content is expected at
 * index 1. onInterceptTouchEvent takes the gesture once a downward move starts at the top, then
 * handleTouchEvent steps a small state machine and slides the header by half the finger travel.
 * After the listener runs, the view stays REFRESHING until finishRefresh is called. No pull is
 * handled unless both a listener and a header are set.
 */
package com.syrilio.android.client.view.refreshscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.syrilio.android.client.utils.LogUtils;

public class PullDownScrollView extends LinearLayout {

    private static final String TAG = PullDownScrollView.class.getSimpleName();

    private final static int RELEASE_TO_REFRESH = 0; // 松开刷新
    private final static int PULL_TO_REFRESH = 1; // 下拉刷新
    private final static int REFRESHING = 2; // 数据请求中
    private final static int DONE = 3; // 完成

    /**
     * Starts at 0, which is RELEASE_TO_REFRESH. The first intercepted move with a short downward
     * pull turns that into PULL_TO_REFRESH.
     */
    private int state;
    private int touchStartY; // 开始拉伸时的Y坐标
    /**
     * Replaced by minus the header height in setPullDownElastic. The margin that hides the header
     * and is restored after every pull.
     */
    private int headerTopMargin = -60;
    /**
     * Y of the last ACTION_DOWN. The intercept threshold is measured from here.
     */
    private int lastY = 0;
    private int headerHeight;

    /**
     * True from interception until ACTION_UP or ACTION_CANCEL. Moves are ignored while it is
     * false.
     */
    private boolean isElastic = false;

    private RotateAnimation rotateUpAnimation; // 旋转动画
    private RotateAnimation rotateDownAnimation; // 还原动画

    private OnRefreshListener refreshListener;

    private String pullReleaseText = "松开更新";
    private String pullDownText = "下拉刷新";
    private String refreshingText = "正在更新...";

    private PullDownElastic elastic; // 下拉头部视图

    public interface OnRefreshListener {
        void onRefresh(PullDownScrollView scrollView);
    }

    public PullDownScrollView(Context context) {
        super(context);
        initAnimations();
    }

    public PullDownScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations();
    }

    private void initAnimations() {
        // Both rotations turn about the arrow's centre. FillAfter keeps the final angle, so the
        // arrow stays pointing up or down after each run.
        rotateUpAnimation = new RotateAnimation(0f, -180f, RotateAnimation.RELATIVE_TO_SELF,
            0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setInterpolator(new LinearInterpolator());
        rotateUpAnimation.setDuration(250);
        rotateUpAnimation.setFillAfter(true);

        rotateDownAnimation = new RotateAnimation(-180f, 0f, RotateAnimation.RELATIVE_TO_SELF,
            0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setInterpolator(new LinearInterpolator());
        rotateDownAnimation.setDuration(200);
        rotateDownAnimation.setFillAfter(true);
    }

    public void setRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }


    /**
     * Must be called before any pull can happen. Putting the header at index 0 is what makes
     * isAtTop read the content from child index 1.
     */
    public void setPullDownElastic(PullDownElastic elastic) {
        this.elastic = elastic;

        headerHeight = this.elastic.getHeight();
        headerTopMargin = -headerHeight; // 隐藏header

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            headerHeight);
        layoutParams.topMargin = headerTopMargin;
        addView(this.elastic.getView(), 0, layoutParams); // index 为 0
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean interceptTouchEvent = true;
        LogUtils.logError(TAG, "onInterceptTouchEvent", "onInterceptTouchEvent");
        logTouchEvent(ev);

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = (int) ev.getY();
        }

        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            LogUtils.logError(TAG, "MotionEvent.ACTION_MOVE:", "isElastic:" + isElastic + " canScroll:" +
                    isAtTop() + " ev.getY() - preY:" + (ev.getY() - lastY));

            // Example: with a 150px header, the finger must move 25px down from the down point
            // while the content is at its top. Returning true sends the child a cancel, and later
            // events arrive in onTouchEvent. touchStartY is taken at this point, so pull distance
            // counts from interception, not from the down point.
            if (!isElastic && isAtTop() && ((int) ev.getY() - lastY) >= (headerHeight / 6) && refreshListener != null &&
                    elastic != null) {
                isElastic = true;
                touchStartY = (int) ev.getY();
                LogUtils.logError(TAG, "在move时候记录下位置startY:", touchStartY + "");
                return interceptTouchEvent;
            }
        }

        // Everything else defers to the default ViewGroup decision, so normal scrolling reaches
        // the content.
        interceptTouchEvent = super.onInterceptTouchEvent(ev);

        return interceptTouchEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        LogUtils.logError(TAG, "onTouchEvent", "onTouchEvent");
        logTouchEvent(ev);
        handleTouchEvent(ev);
        return super.onTouchEvent(ev);
    }


    private void handleTouchEvent(MotionEvent ev) {
        if (refreshListener != null && elastic != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    LogUtils.logError(TAG, "down", "down");
                    break;
                case MotionEvent.ACTION_MOVE:
                    LogUtils.logError(TAG, "move", "move");
                    int moveY = (int) ev.getY();

                    // Moves are ignored while refreshing, so the header stays put until
                    // finishRefresh.
                    if (state != REFRESHING && isElastic) {

                        if (state == RELEASE_TO_REFRESH) {
                            // Halving makes the header follow at half the finger speed. Example: a
                            // 150px header needs 300px of travel to reach release. Dropping below
                            // that sends the state back to pull, with the arrow rotating down.
                            if (((moveY - touchStartY) / 2) < headerHeight && (moveY - touchStartY) > 0) { // 回退到下拉刷新
                                state = PULL_TO_REFRESH;
                                updateState(state, true);
                                LogUtils.logError(TAG, "由松开刷新状态转变到下拉刷新状态", "");
                            }

                            else if ((moveY - touchStartY) <= 0) { // 滑到头了，不拉了
                                state = DONE;
                                updateState(state, false);
                                LogUtils.logInfo(TAG, "由松开刷新状态转变到下拉刷新状态", "");
                            }
                        }

                        // These checks are sequential ifs, so one move can go DONE →
                        // PULL_TO_REFRESH → RELEASE_TO_REFRESH.
                        if (state == DONE && (moveY - touchStartY) > 0) { // 再下拉
                            state = PULL_TO_REFRESH; // 可以下拉
                            updateState(state, false);
                        }

                        if (state == PULL_TO_REFRESH) {
                            if (((moveY - touchStartY) / 2) >= headerHeight) { // 已经到最大距离，可以松手去刷新了
                                state = RELEASE_TO_REFRESH;
                                updateState(state, false);
                                LogUtils.logError(TAG, "由done或者下拉刷新状态转变到松开刷新", "");
                            } else if ((moveY - touchStartY) <= 0) {
                                state = DONE;
                                updateState(state, false);
                                LogUtils.logError(TAG, "由done或者下拉刷新状态转变到松开刷新", "");
                            }
                        }

                        // Margin is travel/2 minus header height. Example with a 150px header:
                        // 100px of travel gives -100, so 50px show; 300px gives 0, fully shown.
                        // Beyond that the margin turns positive and the header slides further
                        // down. Moves at or above the start point leave the margin unchanged.
                        if ((moveY - touchStartY) > 0) { // 还在继续拉动
                            setMargin((moveY - touchStartY)/2 + headerTopMargin);
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    LogUtils.logError(TAG, "up", "up");
                    if (state != REFRESHING && isElastic) {
                        if (state == DONE) {
                            setMargin(headerTopMargin);
                        }
                        if (state == PULL_TO_REFRESH) {
                            state = DONE;
                            setMargin(headerTopMargin);
                            updateState(state, false);
                            LogUtils.logError(TAG, "由下拉刷新状态，到done状态", "");
                        }
                        // Only a release past the threshold refreshes. Margin 0 keeps the whole
                        // header visible while the listener's work runs.
                        if (state == RELEASE_TO_REFRESH) {
                            state = REFRESHING;
                            setMargin(0);
                            updateState(state, false);
                            notifyRefresh();
                            LogUtils.logError(TAG, "由松开刷新状态，到done状态", "");
                        }
                    }
                    // Cleared on every release, so the next gesture must pass the intercept
                    // threshold again.
                    isElastic = false;
                    break;

                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture collapses the header without refreshing, unless a
                    // refresh is already running.
                    if (state != REFRESHING && isElastic) {
                        state = DONE;
                        setMargin(headerTopMargin);
                        updateState(state, false);
                    }
                    isElastic = false;
                    break;
            }
        }
    }

    /**
     * Reassigning the params makes the layout run again with the new margin. They must be
     * LinearLayout.LayoutParams, which setPullDownElastic supplies.
     */
    private void setMargin(int topMargin) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) elastic.getView().getLayoutParams();
        layoutParams.topMargin = topMargin;
        elastic.getView().setLayoutParams(layoutParams);
        elastic.getView().invalidate();
    }

    // 当前状态改变自定义View外观
    private void updateState(int state, boolean isHasAnimation) {

        // The header's own hook runs first, and the built-in updates below follow it.
        elastic.onStateChanged(state, isHasAnimation);

        switch (state) {
            case RELEASE_TO_REFRESH: // 松开刷新，箭头向上
                elastic.setArrowVisibility(View.VISIBLE);
                elastic.setProgressVisibility(View.GONE);
                elastic.setRefreshTextVisibility(View.VISIBLE);
                elastic.setTipsText(pullReleaseText);
                elastic.clearArrowAnimation();
                // Clearing the previous animation first lets rotate-up start from 0°, ending with
                // the arrow held at -180°.
                elastic.startArrowAnimation(rotateUpAnimation);
                LogUtils.logError(TAG, "当前状态，松开刷新", "");
                break;
            case PULL_TO_REFRESH: // 下拉刷新，箭头向下
                elastic.setArrowVisibility(View.VISIBLE);
                elastic.setProgressVisibility(View.GONE);
                elastic.setRefreshTextVisibility(View.VISIBLE);
                elastic.setTipsText(pullDownText);
                elastic.clearArrowAnimation();
                // Only the move from release back to pull passes true, so the arrow animates back
                // down only then.
                if (isHasAnimation) {
                    elastic.startArrowAnimation(rotateDownAnimation);
                }
                LogUtils.logError(TAG, "当前状态，下拉刷新", "");
                break;
            case REFRESHING: // 显示刷新中
                elastic.setArrowVisibility(View.GONE);
                elastic.setProgressVisibility(View.VISIBLE);
                elastic.setRefreshTextVisibility(View.GONE);
                elastic.setTipsText(refreshingText); // 正在刷新
                elastic.clearArrowAnimation();// 清除箭头动画，显示进度动画
                LogUtils.logError(TAG, "当前状态,正在刷新...", "");
                break;
            // Arrow and result-text visibility are left as they were; finishRefresh sets them
            // afterwards.
            case DONE: // 刷新完成
                elastic.setProgressVisibility(View.GONE);
                elastic.clearArrowAnimation();
                LogUtils.logError(TAG, "当前状态，done", "");
                break;
        }
    }

    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    @Override
    public void computeScroll() {
    }

    /**
     * 完成刷新操作，显示刷新结果。注意：请务必在请求结束后回调这个方法，不然下拉进度条不会隐藏
     *
     * @param refreshResult 刷新结果文字
     */
    public void finishRefresh(String refreshResult) {
        if (elastic == null) {
            LogUtils.logError(TAG, "finishRefresh mElastic:", "" + elastic);
            return;
        }

        // Returning to DONE also re-enables pulling. Until this runs, moves and releases are
        // ignored because the state is REFRESHING.
        state = DONE;

        elastic.setRefreshText(refreshResult);
        updateState(state, false);

        LogUtils.logError(TAG, "执行了=====finishRefresh", "");

        elastic.setArrowVisibility(View.VISIBLE);
        elastic.setRefreshTextVisibility(View.VISIBLE);
        setMargin(headerTopMargin);
    }

    //判断是否滚到顶部
    private boolean isAtTop() {
        // Only a list or a ScrollView at child index 1 is recognised. With no content child, or
        // any other type, the decision goes to isReadyForPull.
        if (getChildCount() > 1) {
            View childView = getChildAt(1);
            if (childView instanceof AbsListView) { // 是否是list view
                View firstChild = ((AbsListView) childView).getChildAt(0);
                if (firstChild == null) { // 列表为空，视为在顶部
                    return true;
                }
                // The first row counts as at the top within 3px of the list's top padding, and
                // only if it is item 0.
                boolean firstChildAtTop = Math.abs(firstChild.getTop() - ((AbsListView) childView)
                        .getListPaddingTop()) < 3;
                boolean firstItemShown = ((AbsListView) childView).getFirstVisiblePosition() == 0;
                return firstChildAtTop && firstItemShown;
            } else if (childView instanceof ScrollView) {
                return childView.getScrollY() == 0;
            }
        }

        return isReadyForPull(this);
    }

    /**
     * Returns false here, so pulls over other content types stay disabled unless a subclass
     * overrides this.
     */
    public boolean isReadyForPull(PullDownScrollView scrollView) {
        return false;
    }

    private void logTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LogUtils.logError(TAG, "down", "");
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtils.logError(TAG, "move", "");
                break;
            case MotionEvent.ACTION_UP:
                LogUtils.logError(TAG, "up", "");
                break;
        }
    }
}
