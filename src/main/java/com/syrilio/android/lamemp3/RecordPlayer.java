/*
 * Pairs one MP3Recorder with one MediaPlayer: the recording calls are passed straight to the
 * recorder, and play toggles playback of a file path. Calling play with the path that is currently
 * playing stops it; any other path releases the old player and builds a new one that is prepared
 * synchronously and started.
 */
package com.syrilio.android.lamemp3;

import android.media.MediaPlayer;

import java.io.IOException;

public class RecordPlayer {

	private MediaPlayer mediaPlayer = null;
	private MP3Recorder recorder = null;
	/**
	 * Playback completion is routed to this listener, which does nothing.
	 */
	private PlaybackListener listener = new PlaybackListener() {
		@Override
		public void onPlaybackComplete() {
		}
	};

	public RecordPlayer() {
		mediaPlayer = new MediaPlayer();
		recorder = new MP3Recorder();
	}

	/**
	 * 开始录音
	 */
	public void startRecording() {
		recorder.startRecording();
	}

	/**
	 * 停止录音
	 */
	public void stopRecording() {
		recorder.stopRecording();
	}

	private String playingPath = null;

	public void play(String fileName) {
		if (fileName == null) {
			return;
		}

		// 再次点击正在播放的就停止
		if (playingPath != null && playingPath.equals(fileName)
				&& mediaPlayer != null && mediaPlayer.isPlaying()) {
			// The player is kept but playingPath is cleared, so the next call with the same path
			// starts fresh.
			stopPlayback();
			playingPath = null;
		} else {
			playingPath = fileName;
			// A new player is built each time, so state left by an earlier stop or error does not
			// carry over.
			stopPlayback();
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							listener.onPlaybackComplete();
						}
					});
			// prepare blocks until the file is ready; any failure is only printed, leaving the new
			// player unstarted.
			try {
				mediaPlayer.setDataSource(fileName);
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 停止播放
	 */
	public void stopPlayback() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
	}

	/**
	 * 录音文件的输出路径
	 */
	public String getOutputPath() {
		return recorder.getOutputPath();
	}

	public MP3Recorder getRecorder() {
		return recorder;
	}

	/**
	 * 播放完毕的监听
	 */
	public interface PlaybackListener {
		public void onPlaybackComplete();
	}
}
