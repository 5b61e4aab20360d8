/*
 * Tests start MP3Recorder against a ShadowAudioRecord source and collect, in order, the msg.what
 * codes it posts to a main-looper Handler. waitForCode idles the main looper until a given code
 * shows up. Each test then checks the code sequence and the output file. The source is static, so
 * tearDown clears it after each test.
 */
package com.syrilio.android.lamemp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * MP3Recorder records from Robolectric's microphone and encodes through the JNI glue
 * (src/main/jni/mp3lame.c) over LAME.
 */
@RunWith(RobolectricTestRunner.class)
public class MP3RecorderTest {

    /**
     * The list is filled only when the test thread idles the main looper, so it is touched from
     * this thread alone.
     */
    private final List<Integer> codes = new ArrayList<Integer>();

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordsTheMicrophoneIntoAnMp3File() throws Exception {
        // The microphone hears a 440 Hz tone.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int t;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // The source produces a 440 Hz sine at 8000 samples per second with amplitude
                // 8000. t runs on across reads so the tone stays continuous; for example, t = 5
                // gives (short) (8000 * 0.9877) = 7901.
                for (int i = 0; i < size; i++, t++) {
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 8000.0));
                }
                return size;
            }
        });
        MP3Recorder recorder = startRecorder();
        waitForCode(1);
        // About 300 ms of tone reaches the encoder before the stop.
        Thread.sleep(300);
        recorder.stopRecording();
        waitForCode(2);

        // The recorder must post 1 on start and 2 on end, with nothing in between.
        assertEquals(Arrays.asList(1, 2), codes);
        byte[] mp3 = Files.readAllBytes(new File(recorder.getOutputPath()).toPath());
        assertTrue("encoded " + mp3.length + " bytes", mp3.length > 2000);
        // An MP3 frame header: the sync bits, then MPEG 2.5 layer III, the version that LAME
        // uses for the 8000 Hz the recorder asks for.
        assertEquals(0xFF, mp3[0] & 0xFF);
        // Masking with 0xFE drops the protection bit. 0xE2 is binary 111 00 01 0: the last three
        // sync bits, version 00 and layer 01.
        assertEquals(0xE2, mp3[1] & 0xFE);
    }

    @Test
    public void aFailingMicrophoneIsReportedAndTheFileStillClosed() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Every read fails.
                return AudioRecord.ERROR_INVALID_OPERATION;
            }
        });
        MP3Recorder recorder = startRecorder();
        waitForCode(2);

        // The failure appears as -4 between the start and end codes.
        assertEquals(Arrays.asList(1, -4, 2), codes);
        assertTrue(new File(recorder.getOutputPath()).exists());
    }

    @Test
    public void aStopRightAfterTheStartEndsTheRecording() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // The source reports full reads without writing any sample.
                return size;
            }
        });
        MP3Recorder recorder = startRecorder();
        // The stop may come before the recorder thread posts 1, so only the end code is asserted.
        recorder.stopRecording();
        waitForCode(2);

        assertTrue("codes " + codes, codes.contains(2));
        assertTrue(new File(recorder.getOutputPath()).exists());
    }

    private MP3Recorder startRecorder() {
        MP3Recorder recorder = new MP3Recorder();
        // The handler is set before startRecording so the first code is not missed.
        recorder.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                codes.add(msg.what);
            }
        });
        recorder.startRecording();
        return recorder;
    }

    /** Runs the main looper until the recorder thread has sent the code, for 10 s at most. */
    private void waitForCode(int code) throws InterruptedException {
        // Returns quietly on timeout; the asserts that follow then fail.
        long end = System.currentTimeMillis() + 10000;
        while (!codes.contains(code) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
