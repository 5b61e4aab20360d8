// Stand-in for the Ximalaya open SDK's player (com.ximalaya.ting.android.opensdk.player
// .XmPlayerManager), which no registry serves: the Ximalaya player service is not there, so
// nothing plays. It keeps the play list, the current track and the play mode that the screens
// set, and answers each request to play with onError on the main thread.
package com.ximalaya.ting.android.opensdk.player;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackHotList;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.util.ArrayList;
import java.util.List;

public class XmPlayerManager {

    private static XmPlayerManager instance;

    private final List<IXmPlayerStatusListener> listeners = new ArrayList<IXmPlayerStatusListener>();
    private List<Track> playList = new ArrayList<Track>();
    private int index = -1;
    private XmPlayListControl.PlayMode playMode = XmPlayListControl.PlayMode.PLAY_MODEL_LIST;

    public static synchronized XmPlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new XmPlayerManager();
        }
        return instance;
    }

    public void init(int notificationId, Notification notification) {
    }

    /**
     * The listener is dropped, so onConnected never fires here. The SDK's player calls it once its
     * player service is connected.
     */
    public void setOnConnectedListerner(IConnectListener listener) {
    }

    public void addPlayerStatusListener(IXmPlayerStatusListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removePlayerStatusListener(IXmPlayerStatusListener listener) {
        listeners.remove(listener);
    }

    /**
     * Always false here, because play() never starts a sound.
     */
    public boolean isPlaying() {
        return false;
    }

    public void playList(List<Track> list, int startIndex) {
        playList = new ArrayList<Track>(list);
        index = startIndex;
        play();
    }

    public void playList(TrackHotList list, int startIndex) {
        playList(list.getTracks(), startIndex);
    }

    public List<Track> getPlayList() {
        return playList;
    }

    public PlayableModel getCurrSound() {
        return index >= 0 && index < playList.size() ? playList.get(index) : null;
    }

    public boolean hasPreSound() {
        return index > 0;
    }

    public boolean hasNextSound() {
        return index + 1 < playList.size();
    }

    public void playPre() {
        if (hasPreSound()) {
            index--;
            play();
        }
    }

    public void playNext() {
        if (hasNextSound()) {
            index++;
            play();
        }
    }

    public void play(int index) {
        if (index >= 0 && index < playList.size()) {
            this.index = index;
            play();
        }
    }

    /**
     * Unlike the SDK's player, this never plays anything and never sends onPlayStart or
     * onSoundSwitch. Each registered listener only gets onError, posted to the main thread, and
     * its return value is ignored.
     */
    public void play() {
        final XmPlayerException error = new XmPlayerException("The Ximalaya player is not available");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (IXmPlayerStatusListener listener : new ArrayList<IXmPlayerStatusListener>(listeners)) {
                    listener.onError(error);
                }
            }
        });
    }

    public void pause() {
    }

    public void seekToByPercent(float percent) {
    }

    public XmPlayListControl.PlayMode getPlayMode() {
        return playMode;
    }

    public void setPlayMode(XmPlayListControl.PlayMode playMode) {
        this.playMode = playMode;
    }

    public interface IConnectListener {
        void onConnected();
    }
}
