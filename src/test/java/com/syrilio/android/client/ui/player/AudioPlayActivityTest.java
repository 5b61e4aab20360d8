/*
 * Plays a list of Track objects through AudioPlayActivity and checks, through XmPlayerManager's
 * current sound, that the list is queued from the given index and advanced by the next control.
 * When next is pressed on the final track, the screen is expected to show a custom toast and leave
 * the play/pause image on its play drawable. The main looper is idled after the screen starts and
 * after the last click, so posted work has run before each check.
 */
package com.syrilio.android.client.ui.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The audio player over the audio SDK's stand-in: the list handed over is queued from the given
 * track, next moves on until the last one, and a play the service can't make leaves the play
 * button showing "play".
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayActivityTest {

    @Test
    public void theListIsPlayedTrackByTrack() {
        ArrayList<Track> tracks = new ArrayList<Track>();
        tracks.add(track("小蝌蚪找妈妈"));
        tracks.add(track("龟兔赛跑"));
        Intent intent = new Intent();
        // Index 0 starts playback at the first track of the list.
        intent.putExtra("id", 0);
        intent.putParcelableArrayListExtra("data", tracks);
        AudioPlayActivity activity = Robolectric.buildActivity(AudioPlayActivity.class, intent).setup().get();
        XmPlayerManager player = XmPlayerManager.getInstance(activity);
        // Runs whatever the screen posted on start, so the first track is current before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("小蝌蚪找妈妈", ((Track) player.getCurrSound()).getTrackTitle());
        activity.findViewById(R.id.next_one_image).performClick();
        assertEquals("龟兔赛跑", ((Track) player.getCurrSound()).getTrackTitle());
        activity.findViewById(R.id.next_one_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The toast uses a custom view, so its text is read from R.id.toast_content rather than
        // from the toast itself.
        assertEquals("当前已是最后一曲", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.toast_content)).getText().toString());
        ImageView playPause = (ImageView) activity.findViewById(R.id.play_pause_image);
        assertEquals(R.drawable.player_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
    }

    private static Track track(String title) {
        // Builds a Track by reading it back from a parcel, and only the title differs between
        // calls. setDataPosition(0) rewinds so the CREATOR reads from the first string written,
        // and recycle returns the parcel to its pool once the Track exists.
        Parcel parcel = Parcel.obtain();
        parcel.writeString(title);
        parcel.writeString("童话");
        parcel.writeString(null);
        parcel.writeString(null);
        parcel.writeString("讲故事的人");
        parcel.setDataPosition(0);
        Track track = Track.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return track;
    }
}
