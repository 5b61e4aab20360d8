// Stand-in for the Ximalaya open SDK's CommonRequest
// (com.ximalaya.ting.android.opensdk.datatrasfer), which no registry serves: the Ximalaya service
// can't be reached here, so every request answers its callback with an error on the main thread.
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.TrackHotList;

import java.util.Map;

public class CommonRequest {

    /** The code a callback hears: the service is not there. */
    static final int ERROR_NO_SERVICE = -1;

    private static final CommonRequest instance = new CommonRequest();

    private int defaultPagesize = 20;

    public static CommonRequest getInstanse() {
        return instance;
    }

    public void init(Context context, String appSecret) {
    }

    public int getDefaultPagesize() {
        return defaultPagesize;
    }

    public void setDefaultPagesize(int defaultPagesize) {
        this.defaultPagesize = defaultPagesize;
    }

    public static void getSearchedTracks(Map<String, String> params, IDataCallBack<SearchTrackList> callback) {
        fail(callback);
    }

    public static void getHotTracks(Map<String, String> params, IDataCallBack<TrackHotList> callback) {
        fail(callback);
    }

    private static void fail(final IDataCallBack<?> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(ERROR_NO_SERVICE, "The Ximalaya service is not available");
            }
        });
    }
}
