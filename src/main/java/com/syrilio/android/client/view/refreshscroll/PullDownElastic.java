/*
 * Header contract used by PullDownScrollView. The view and height it supplies are hidden and shown
 * through a top margin, and its setters are driven by the pull state. Visibility arguments are
 * View visibility constants.
 */
package com.syrilio.android.client.view.refreshscroll;

import android.view.View;
import android.view.animation.Animation;

public interface PullDownElastic {
    View getView();

    int getHeight();

    void setArrowVisibility(int visibility);
    void startArrowAnimation(Animation animation);
    void clearArrowAnimation();

    void setProgressVisibility(int visibility);

    void setTipsText(String tips);

    void setRefreshTextVisibility(int visibility);
    void setRefreshText(String refreshText);

    /**
     * Receives one of PullDownScrollView's state constants. It is called before that class applies
     * its own visibility and text changes, which can override what is done here.
     */
    void onStateChanged(int currentState, boolean animate);
}
