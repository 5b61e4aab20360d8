// Stand-in for the Ximalaya open SDK's XmPlayListControl
// (com.ximalaya.ting.android.opensdk.player.service): the play modes of a play list.
package com.ximalaya.ting.android.opensdk.player.service;

public class XmPlayListControl {

    public enum PlayMode {
        PLAY_MODEL_SINGLE, PLAY_MODEL_LIST, PLAY_MODEL_RANDOM
    }
}
