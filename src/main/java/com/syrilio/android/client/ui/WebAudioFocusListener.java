package com.syrilio.android.client.ui;

import android.media.AudioManager;

import com.syrilio.android.client.utils.LogUtils;

/**
 * The web page's audio focus listener. WebViewActivity takes the focus while it is paused (so its
 * page's sound is not cut off by other players) and gives it back on resume; a change of focus is
 * only logged.
 */
class WebAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    private final WebViewActivity activity;

    WebAudioFocusListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        LogUtils.logIntError(activity.tag, "onAudioFocusChange", focusChange);
    }
}
