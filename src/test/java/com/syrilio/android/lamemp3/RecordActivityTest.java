/*
 * Tests drive RecordActivity's buttons with performClick while Robolectric's microphone plays a
 * 440 Hz tone. They advance time with idleFor and read the last toast with latestToast. The output
 * path is read from the RecordPlayer in the screen's private "player" field. waitForFile polls
 * until the encoded file appears.
 */
package com.syrilio.android.lamemp3;

import static com.syrilio.android.client.ui.book.ReadTesting.latestToast;
import static com.syrilio.android.client.ui.book.ReadTesting.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syrilio.android.client.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;

/**
 * The record screen with Robolectric's microphone: record, stop, and the file kept or, when
 * stopped within the first second, dropped as too short.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    private RecordActivity activity;

    @Before
    public void setUp() {
        // This is the same tone as in MP3RecorderTest: 440 Hz at 8000 samples per second,
        // amplitude 8000. It is set before the screen is built.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int t;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, t++) {
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 8000.0));
                }
                return size;
            }
        });
        activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void aRecordingIsKeptAsAnMp3() throws Exception {
        Button record = (Button) activity.findViewById(R.id.recorder_btn);
        record.performClick();
        assertEquals("暂停", record.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recorder_layout).getVisibility());

        // Past the first timer tick, the recording is long enough to keep.
        idleFor(1500);
        // 1500 ms passes one tick at 1 s but not the next at 2 s, so the timer reads 00:01.
        assertEquals("00:01", ((TextView) activity.findViewById(R.id.show_time_text)).getText().toString());
        activity.findViewById(R.id.stop_btn).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.recorder_layout).getVisibility());
        // The file is written after the stop, so the test waits for it instead of checking at
        // once.
        File mp3 = waitForFile(true);

        assertEquals("录音结束", latestToast());
        // The file should exceed 1000 bytes for about 1.5 s of tone.
        assertTrue(mp3.length() > 1000);
    }

    @Test
    public void aRecordingStoppedAtOnceIsDropped() throws Exception {
        activity.findViewById(R.id.recorder_btn).performClick();
        // Stopped before the first timer tick, one second after the start.
        idleFor(300);
        activity.findViewById(R.id.stop_btn).performClick();
        // Another second lets the screen handle the stop and show its toast.
        idleFor(1000);

        assertEquals("录音时间太短", latestToast());
        // The file of a recording this short must be gone.
        assertFalse(new File(findOutputPath()).exists());
    }

    @Test
    public void playBeforeAnyRecordingLeavesTheScreenAsItIs() throws Exception {
        activity.findViewById(R.id.play_btn).performClick();
        idleFor(100);

        assertFalse(activity.isFinishing());
        // The timer still reads 00:00 and the recorder layout is still hidden, so the click
        // changed nothing visible.
        assertEquals("00:00", ((TextView) activity.findViewById(R.id.show_time_text)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.recorder_layout).getVisibility());
    }

    private String findOutputPath() throws Exception {
        // This reads the private field by reflection; a null player would make getOutputPath throw
        // NullPointerException.
        java.lang.reflect.Field field = RecordActivity.class.getDeclaredField("player");
        field.setAccessible(true);
        return ((RecordPlayer) field.get(activity)).getOutputPath();
    }

    private File waitForFile(boolean exists) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Polls in 50 ms steps of idleFor for up to 10 s, then throws AssertionError.
        while (System.currentTimeMillis() < end) {
            idleFor(50);
            String path = findOutputPath();
            // The path must be set, its existence must match exists, and the file must be
            // non-empty, so a file just created and still empty does not end the wait.
            if (path != null && new File(path).exists() == exists && new File(path).length() > 0) {
                return new File(path);
            }
        }
        throw new AssertionError("no recording written");
    }


}
