// Stand-in for the Ximalaya open SDK's Announcer (com.ximalaya.ting.android.opensdk.model.track):
// who reads a track.
package com.ximalaya.ting.android.opensdk.model.track;

public class Announcer {

    private String nickname;

    public Announcer(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }
}
