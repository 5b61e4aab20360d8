// Stand-in for the Ximalaya open SDK's SearchTrackList (com.ximalaya.ting.android.opensdk.model.track):
// a page of tracks. The stand-in service answers every request with an error, so none is made.
package com.ximalaya.ting.android.opensdk.model.track;

import java.util.ArrayList;
import java.util.List;

public class SearchTrackList {

    private List<Track> tracks = new ArrayList<Track>();
    private int totalPage;

    public List<Track> getTracks() {
        return tracks;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
