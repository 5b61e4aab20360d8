// Stand-in for the Ximalaya open SDK's Track (com.ximalaya.ting.android.opensdk.model.track): an
// audio track, passed between screens as a Parcelable. The stand-in service finds none, so
// tracks come only from a Parcel.
package com.ximalaya.ting.android.opensdk.model.track;

import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;

public class Track extends PlayableModel {

    private String trackTitle;
    private String trackTags;
    private String coverUrlMiddle;
    private String coverUrlLarge;
    private Announcer announcer;

    /**
     * Only these five strings go through the Parcel, in the order writeToParcel writes them. The
     * SDK's Track carries more, such as its id and duration, and this stub has none of them.
     */
    protected Track(Parcel in) {
        trackTitle = in.readString();
        trackTags = in.readString();
        coverUrlMiddle = in.readString();
        coverUrlLarge = in.readString();
        String nickname = in.readString();
        announcer = nickname == null ? null : new Announcer(nickname);
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public String getTrackTags() {
        return trackTags;
    }

    public String getCoverUrlMiddle() {
        return coverUrlMiddle;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public Announcer getAnnouncer() {
        return announcer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(trackTitle);
        dest.writeString(trackTags);
        dest.writeString(coverUrlMiddle);
        dest.writeString(coverUrlLarge);
        dest.writeString(announcer == null ? null : announcer.getNickname());
    }

    public static final Parcelable.Creator<Track> CREATOR = new Parcelable.Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel source) {
            return new Track(source);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };
}
