// Stand-in for the Ximalaya open SDK's XmPlayerConfig
// (com.ximalaya.ting.android.opensdk.player.service): the player's settings.
package com.ximalaya.ting.android.opensdk.player.service;

import android.content.Context;

public class XmPlayerConfig {

    private static final XmPlayerConfig instance = new XmPlayerConfig();

    private boolean breakpointResume = true;

    public static XmPlayerConfig getInstance(Context context) {
        return instance;
    }

    public void setBreakpointResume(boolean breakpointResume) {
        this.breakpointResume = breakpointResume;
    }
}
