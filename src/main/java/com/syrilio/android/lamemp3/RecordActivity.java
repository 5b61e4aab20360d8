/*
 * Screen for recording an MP3 clip and playing back the last one. The record button starts the
 * recorder and a once-a-second timer showing elapsed time; pressing it again, the stop button or
 * the back key goes through resetRecording, which cancels the timer and stops the recorder. The
 * recorder's Handler maps negative codes to error toasts and, on the finished code 2, deletes the
 * file when the timer never ticked. The play button reads the file's duration and passes its path
 * to the player.
 */
package com.syrilio.android.lamemp3;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.view.TextMoveLayout;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class RecordActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = RecordActivity.class.getSimpleName();
	private RecordPlayer player = null;
	private LinearLayout progressLayout;
	private TextMoveLayout textMoveLayout;
	private Button recordButton, stopButton;
	private TimerTask timerTask = null;
	private Timer timer = null;
	private TextView showTimeText;
	private Thread sleepThread = null;
	private Button playButton;
	private LinearLayout recorderLayout;
	/**
	 * True from the start of a recording until the first timer tick one second later; a finish
	 * before that discards the file.
	 */
	private boolean tooShort = false;
	private TextView startTimeText, endTimeText;
	/**
	 * recordRequested lets the finish message act once per record press; it is cleared when
	 * handled.
	 */
	private boolean isRecording = false, recordRequested = false;
	private SeekBar seekBar = null;
	private String startTime = "00:00:00", endTime = "00:00:00";
	private int timeLong;
	private int progress = 0;
	private float progressFraction = 0;

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from the
	 * timer thread run there.
	 */
	Handler handler = new Handler();

	/**
	 * 初始化控件
	 */
	@Override
	@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		if (timerTask != null) {
			timerTask.cancel();
		}
		// Clears the recorder flag so the worker thread ends after the screen is gone.
		if (isRecording) {
			isRecording = false;
			player.stopRecording();
		}
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_record);
		playButton = (Button) findViewById(R.id.play_btn);
		recordButton = (Button) findViewById(R.id.recorder_btn);
		stopButton = (Button) findViewById(R.id.stop_btn);
		recorderLayout = (LinearLayout) findViewById(R.id.recorder_layout);
		showTimeText = (TextView) findViewById(R.id.show_time_text);
		progressLayout = (LinearLayout) findViewById(R.id.progress_linear);
		textMoveLayout = (TextMoveLayout) findViewById(R.id.textLayout);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		startTimeText = (TextView) findViewById(R.id.start_time);
		endTimeText = (TextView) findViewById(R.id.end_time);
		initData();
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		showTimeText.setText("00:00");
		player = new RecordPlayer();
		// Created on the main thread, so codes sent from the recorder's worker thread are handled
		// on the UI thread.
		player.getRecorder().setHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case -7:
					resetRecording();
					showToast("文件流关闭出错");
					break;
				case -6:
					resetRecording();
					showToast("文件写入出错");
					break;
				case -5:
					resetRecording();
					showToast("编码出错");
					break;
				case -4:
					resetRecording();
					showToast("录音的时候出错");
					break;
				case -3:
					resetRecording();
					showToast("初始化录音器出错");
					break;
				case -2:
					resetRecording();
					showToast("创建音频文件出错");
					break;
				case -1:
					resetRecording();
					showToast("采样率手机不支持");
					break;
				case 2:
					// Only a finish that follows a record press is acted on; if the timer never
					// ticked, the file is deleted and a too-short toast shown.
					if (recordRequested) {
						recordRequested = false;
						if (tooShort) {
							if (player.getOutputPath() != null) {
								new File(player.getOutputPath()).delete();
							}
							showToast("录音时间太短");
						}

					}
					break;
				}
			}
		});

		playButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
	}

	/**
	 * Also shows the end toast on error paths, where the specific error toast follows it; with no
	 * recording running, stopRecording only clears a flag.
	 */
	private void resetRecording() {
		showToast("录音结束");
		if (timer != null) {
			timer.cancel();
		}
		if (timerTask != null) {
			timerTask.cancel();
		}
		recorderLayout.setVisibility(View.GONE);
		showTimeText.setText("0\"");
		isRecording = false;
		player.stopRecording();
	}

	/**
	 * Whole seconds are kept, so a duration of 3500 ms gives 3; a missing path or unreadable file
	 * leaves timeLong unchanged.
	 */
	private void loadDuration() {
		if (player.getOutputPath() == null) {
			return;
		}
		MediaPlayer mediaPlayer = MediaPlayer.create(this,
				Uri.fromFile(new File(player.getOutputPath())));
		if (mediaPlayer == null) {
			return;
		}
		timeLong = mediaPlayer.getDuration() / 1000;
		mediaPlayer.release();
		LogUtils.logDebug(TAG, "timeLong", "" + timeLong);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.play_btn:
			loadDuration();
			player.play(player.getOutputPath());
			break;
		case R.id.recorder_btn:
			recordRequested = true;

			if (!isRecording) {
				recordButton.setText("暂停");
				// The helper thread only sleeps one second and clears itself; no new one starts
				// while one is still set.
				if (sleepThread == null) {
					sleepThread = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							} finally {
								sleepThread = null;
							}
						}
					});
					sleepThread.start();
				}

				isRecording = true;
				tooShort = true;
				// Runs on the timer thread: each tick clears tooShort, counts one second and posts
				// the formatted time to the UI handler.
				timerTask = new TimerTask() {
					int seconds = 0;

					@Override
					public void run() {
						tooShort = false;
						seconds++;
						handler.post(new Runnable() {
							@Override
							public void run() {
								showTimeText.setText(DateUtils
										.formatDuration(seconds));
							}
						});
						if (seconds == 0) {
							recordRequested = true;
							recordButton.setText("录音");
							handler.post(new Runnable() {
								@Override
								public void run() {
									resetRecording();
								}
							});
						}

						if (seconds < 0) {
							recordButton.setText("录音");
							timer.cancel();
							timerTask.cancel();
						}
					}
				};
				player.startRecording();
				// A daemon timer: first tick after 1000 ms, then every 1000 ms.
				timer = new Timer(true);
				timer.schedule(timerTask, 1000, 1000); // 1秒后开始执行每隔1秒执行一次
				recorderLayout.setVisibility(View.VISIBLE);
			} else {
				recordButton.setText("录音");
				resetRecording();
			}
			break;
		case R.id.stop_btn:
			recordButton.setText("录音");
			resetRecording();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits this to the first press, not auto-repeat events.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			resetRecording();
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
