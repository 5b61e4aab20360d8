/*
 * Implements the pull-down header by inflating a layout and forwarding each PullDownElastic call
 * to one of its child views. The views are looked up once in the constructor and reused on every
 * state change. The reported height is a fixed 50dp, not the inflated layout's measured height.
 * PullDownScrollView uses that height as its hidden margin and pull threshold.
 */
package com.syrilio.android.client.view.refreshscroll;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.utils.DisplayUtils;

public class PullDownElasticImp implements PullDownElastic {

    private Context context;
    private View headerView;

    private ImageView arrowImage;
    private ImageView progressImage;
    private TextView tipsText;
    private TextView refreshText;

    private int headerHeight;

    public PullDownElasticImp(Context ctx) {
        context = ctx;
        initViews();
    }

    private void initViews() {
        // Inflated without a parent, so its layout params come from PullDownScrollView's addView.
        // setMargin later casts them to LinearLayout.LayoutParams.
        headerView = LayoutInflater.from(context).inflate(R.layout.layout_home_scroll_header, null);
        arrowImage = (ImageView) headerView.findViewById(R.id.arrow_image);
        progressImage = (ImageView) headerView.findViewById(R.id.progress_image);
        tipsText = (TextView) headerView.findViewById(R.id.header_tips_text);
        refreshText = (TextView) headerView.findViewById(R.id.header_refresh_text);

        // The height is fixed in code. Changing the layout's height without changing this makes
        // the hidden margin and pull thresholds disagree with the drawn header.
        headerHeight = DisplayUtils.dpToPx(context, 50);
    }

    @Override
    public View getView() {
        return headerView;
    }

    @Override
    public int getHeight() {
        return headerHeight;
    }

    @Override
    public void setArrowVisibility(int visibility) {
        arrowImage.setVisibility(visibility);
    }

    @Override
    public void startArrowAnimation(Animation animation) {
        arrowImage.startAnimation(animation);
    }

    @Override
    public void clearArrowAnimation() {
        arrowImage.clearAnimation();
    }

    @Override
    public void setProgressVisibility(int visibility) {
        progressImage.setVisibility(visibility);
        // Every call resets the background and restarts the frame animation, even when hiding. It
        // loops because one-shot is off.
        progressImage.setBackgroundResource(R.drawable.scroll_refresh_animation);
        AnimationDrawable animation = (AnimationDrawable) progressImage.getBackground();
        animation.setOneShot(false);
        // AnimationDrawable.start does nothing while already running, so stopping first makes each
        // call restart from the first frame.
        animation.stop();
        animation.start();
    }

    @Override
    public void setTipsText(String tips) {
        tipsText.setText(tips);
    }

    @Override
    public void setRefreshTextVisibility(int visibility) {
        refreshText.setVisibility(visibility);
    }

    @Override
    public void setRefreshText(String refreshText) {
        this.refreshText.setText(refreshText);
    }

    /**
     * Does nothing. All visuals for this header come from the individual setters that updateState
     * calls.
     */
    @Override
    public void onStateChanged(int currentState, boolean animate) {
    }
}
