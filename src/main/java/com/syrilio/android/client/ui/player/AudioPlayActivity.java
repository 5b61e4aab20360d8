/*
 * Runs the audio player screen on top of the Ximalaya SDK's XmPlayerManager: a cover image that
 * spins while playing, title, artist, elapsed and total time, a seek bar, previous, play/pause and
 * next buttons, a play mode toggle and a playlist popup. initData fetches the shared manager,
 * registers playerStatusListener, restores mode and cover from any sound already loaded, may start
 * a track list passed in the Intent, then calls init. After that the listener's callbacks keep the
 * views in step with playback until onDestroy unregisters it. Taps go through onClick, seek
 * releases through onStopTrackingTouch and popup picks through onTrackSelected.
 */
package com.syrilio.android.client.ui.player;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.app.AppManager;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.FilletImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerConfig;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 音频播放界面
 */

public class AudioPlayActivity extends BaseActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, PlaylistPopupWindow.PopupTrackListener {
    private RelativeLayout titleLayout;
    private ImageView titleBack, shareImage;
    private TextView titleName;

    private LinearLayout musicBgLayout;
    // 自定义图片，可以圆角
    private FilletImageView layerImage;

    /**
     * Obtained in initData from XmPlayerManager.getInstance; every control and callback in this
     * class goes through it.
     */
    private XmPlayerManager playerManager;

    private TextView musicNameText, artistNameText;
    private ImageView lastOneImage, playPauseImage, nextOneImage, moreOptionMode, moreOptionList;
    private TextView alreadyPlayTimeText, durationText;
    private SeekBar seekBar;
    // 播放模式状态：201 列表，202 单曲，203 随机
    private static int playModeState;
    // 底部导航按钮
    private LinearLayout bottomHomeLayout, bottomBookLayout, bottomCollectionLayout, bottomPraiseLayout,
            bottomCommentLayout, bottomLookLayout;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                default:
                    break;
            }
        }

    };

    // 播放状态回调结果监听
    private IXmPlayerStatusListener playerStatusListener = new IXmPlayerStatusListener() {

        // Seeking is enabled once the SDK reports the sound ready, in line with onBufferingStart
        // and onBufferingStop, which toggle it while data loads.
        @Override
        public void onSoundPrepared() {
            LogUtils.logError(tag, "onSoundPrepared", "onSoundPrepared");
            seekBar.setEnabled(true);
        }

        @Override
        public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
            LogUtils.logError(tag, "onSoundSwitch index:", "onSoundSwitch index:");
            // The current sound is re-read from the manager rather than taken from curModel; only
            // a Track supplies a cover URL and title, and any other model leaves the initial
            // values.
            PlayableModel music = playerManager.getCurrSound();
            if (music != null) {
                LogUtils.logError(tag, "playable_model", music.toString());
                String coverUrl = "";
                String title = "";
                if (music instanceof Track) {
                    Track track = (Track) music;
                    coverUrl = track.getCoverUrlLarge();
                    title = track.getTrackTitle();
                }
                LogUtils.logError(tag, "onSoundSwitch", title);

                // imageOptions is declared after this listener, but it is only read when the
                // callback fires, and by then all field initializers have run.
                ImageLoader.getInstance().displayImage(coverUrl, layerImage, imageOptions);
                final String imageUrl = coverUrl;
                // 延迟1秒处理封面
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        loadCover(imageUrl);
                    }
                }, 1000);

                // Refreshes whether previous and next are enabled for the new position in the
                // list.
                updateSkipButtons();
            }
        }

        @Override
        public void onPlayStop() {
            LogUtils.logError(tag, "onPlayStop", "onPlayStop");
            playPauseImage.setImageResource(R.drawable.player_play);
        }

        @Override
        public void onPlayStart() {
            LogUtils.logError(tag, "onPlayStart", "onPlayStart");
            // The rotation starts here rather than in onClick, so it also begins when playback
            // starts from the Intent list, a popup pick or an automatic switch.
            playPauseImage.setImageResource(R.drawable.player_pause);
            // 动画
            startRotation();
        }

        @Override
        public void onPlayProgress(int currPos, int duration) {
            // Title and artist are rewritten on every progress tick, so they follow track changes
            // without a separate update.
            PlayableModel playableModel = playerManager.getCurrSound();

            if (playableModel != null && playableModel instanceof Track) {
                Track track = (Track) playableModel;

                if (!StringUtils.isEmpty(track.getTrackTitle())) {
                    String title = track.getTrackTitle();
                    musicNameText.setText(title);
                }
                // The artist line falls back to the track tags when there is no announcer or its
                // nickname is empty.
                if (track.getAnnouncer() != null) {
                    if (!StringUtils.isEmpty(track.getAnnouncer().getNickname())) {
                        String name = track.getAnnouncer().getNickname();
                        artistNameText.setText(name);
                    } else {
                        artistNameText.setText(track.getTrackTags());
                    }
                } else {
                    artistNameText.setText(track.getTrackTags());
                }

                // Positions arrive in milliseconds and are divided by 1000 so formatDuration gets
                // whole seconds; for example 95500 ms becomes 95.
                alreadyPlayTimeText.setText(DateUtils.formatDuration(currPos / 1000));
                durationText.setText(DateUtils.formatDuration(duration / 1000));

                // Progress is written as a percentage: currPos 45000 ms of a 180000 ms duration
                // gives 4500000 / 180000 = 25. The zero check keeps an unknown duration from being
                // used as the divisor.
                if (duration != 0) {
                    seekBar.setProgress((int) ((float) (currPos * 100) / (float) duration));
                }
            }
        }

        @Override
        public void onPlayPause() {
            LogUtils.logError(tag, "onPlayPause", "onPlayPause");
            playPauseImage.setImageResource(R.drawable.player_play);
        }

        @Override
        public void onSoundPlayComplete() {
            LogUtils.logError(tag, "onSoundPlayComplete", "onSoundPlayComplete");
            playPauseImage.setImageResource(R.drawable.player_play);
        }

        @Override
        public boolean onError(XmPlayerException exception) {
            LogUtils.logError(tag, "onError", exception.getMessage());
            playPauseImage.setImageResource(R.drawable.player_play);
            return false;
        }

        @Override
        public void onBufferProgress(int percent) {
            // The buffered percent goes to the seek bar's secondary track, next to the played
            // percentage set in onPlayProgress.
            seekBar.setSecondaryProgress(percent);
        }

        @Override
        public void onBufferingStart() {
            // Seeking is blocked while the SDK buffers and allowed again in onBufferingStop.
            seekBar.setEnabled(false);
        }

        @Override
        public void onBufferingStop() {
            seekBar.setEnabled(true);
        }
    };
    /**
     * Cover options for Universal Image Loader: one default drawable for loading, empty URI and
     * failure, memory and disk caching, EXIF orientation honoured, RGB_565 at two bytes per pixel,
     * the view cleared before each load, and RoundedBitmapDisplayer(100) rounding corners with a
     * 100 pixel radius.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.common_default_good)
            .showImageForEmptyUri(R.drawable.common_default_good)
            .showImageOnFail(R.drawable.common_default_good)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading(true)
            .displayer(new RoundedBitmapDisplayer(100))
            .build();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set here, not in initViews, and must come before it because initViews only
        // does findViewById lookups.
        setContentView(R.layout.activity_audio_play);
        initViews();
        // initData needs every field that initViews has found.
        initData();
    }

    @Override
    protected void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.title_relative);
        titleBack = (ImageView) findViewById(R.id.title_back);
        titleName = (TextView) findViewById(R.id.title_name);
        shareImage = (ImageView) findViewById(R.id.share_image);

        musicBgLayout = (LinearLayout) findViewById(R.id.music_bg_linear);

        layerImage = (FilletImageView) findViewById(R.id.layer_image);

        musicNameText = (TextView) findViewById(R.id.music_name_text);
        artistNameText = (TextView) findViewById(R.id.artist_name_text);
        lastOneImage = (ImageView) findViewById(R.id.last_one_image);
        playPauseImage = (ImageView) findViewById(R.id.play_pause_image);
        nextOneImage = (ImageView) findViewById(R.id.next_one_image);
        moreOptionMode = (ImageView) findViewById(R.id.more_option_mode);
        moreOptionList = (ImageView) findViewById(R.id.more_option_list);

        alreadyPlayTimeText = (TextView) findViewById(R.id.already_play_time_text);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        durationText = (TextView) findViewById(R.id.duration_text);

        bottomHomeLayout = (LinearLayout) findViewById(R.id.bottom_home_linear);
        bottomBookLayout = (LinearLayout) findViewById(R.id.bottom_book_linear);
        bottomCollectionLayout = (LinearLayout) findViewById(R.id.bottom_collection_linear);
        bottomPraiseLayout = (LinearLayout) findViewById(R.id.bottom_praise_linear);
        bottomCommentLayout = (LinearLayout) findViewById(R.id.bottom_comment_linear);
        bottomLookLayout = (LinearLayout) findViewById(R.id.bottom_look_linear);
    }

    @Override
    protected void initData() {
        // 初始化界面背景色
        titleLayout.setBackgroundColor(Color.parseColor("#00000000"));

        // The manager is fetched first because the listener registration, mode restore, playList
        // and init calls below all go through it.
        playerManager = XmPlayerManager.getInstance(AudioPlayActivity.this);
        titleName.setText("音频");
        titleName.setVisibility(View.VISIBLE);
        titleBack.setOnClickListener(this);
        shareImage.setVisibility(View.VISIBLE);
        shareImage.setOnClickListener(this);

        lastOneImage.setOnClickListener(this);
        playPauseImage.setOnClickListener(this);
        nextOneImage.setOnClickListener(this);
        moreOptionMode.setOnClickListener(this);
        moreOptionList.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);

        bottomHomeLayout.setOnClickListener(this);
        bottomBookLayout.setOnClickListener(this);
        bottomCollectionLayout.setOnClickListener(this);
        bottomPraiseLayout.setOnClickListener(this);
        bottomCommentLayout.setOnClickListener(this);
        bottomLookLayout.setOnClickListener(this);

        // 监听播放状态
        playerManager.addPlayerStatusListener(playerStatusListener);

        XmPlayerConfig.getInstance(AudioPlayActivity.this).setBreakpointResume(false);
        // 播放器内容初始化
        playModeState = 201;
        // Restores state from the sound the manager already holds: PLAY_MODEL_SINGLE maps to 202,
        // PLAY_MODEL_RANDOM to 203 and any other mode to 201, each with its icon.
        PlayableModel music = playerManager.getCurrSound();
        if (music != null && music instanceof Track) {
            XmPlayListControl.PlayMode playMode = playerManager.getPlayMode();
            if (playMode == XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE) {
                playModeState = 202;
                moreOptionMode.setImageResource(R.drawable.player_type_single);
            } else if (playMode == XmPlayListControl.PlayMode.PLAY_MODEL_RANDOM) {
                playModeState = 203;
                moreOptionMode.setImageResource(R.drawable.player_type_random);
            } else {
                playModeState = 201;
                moreOptionMode.setImageResource(R.drawable.player_type_list);
            }

            // Keeping the middle-size cover in the field lets the Intent branch below skip the
            // book cover when a track cover was already found.
            coverUrl = ((Track) music).getCoverUrlMiddle();
            final String imageUrl = coverUrl;

            ImageLoader.getInstance().displayImage(imageUrl, layerImage, imageOptions);
            // 延迟1秒处理封面
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    loadCover(imageUrl);
                }
            }, 1000);
        }

        Intent intent = getIntent();
        // The branch runs only when an "id" extra other than -1 is supplied; that same id is then
        // the start index into the "data" track list.
        if (intent.getIntExtra("id", -1) != -1) {
            Book book = (Book) intent.getSerializableExtra("book");
            ArrayList<Track> list = intent.getParcelableArrayListExtra("data");
            if (list != null) {
                // Starting a new list forces list mode and its icon, overriding the mode restored
                // above.
                playModeState = 201;
                moreOptionMode.setImageResource(R.drawable.player_type_list);

                playerManager.playList(list, intent.getIntExtra("id", 0));
            }
            if (book != null) {
                // The book's cover is used only when it is non-empty and no track cover was stored
                // earlier.
                if (!StringUtils.isEmpty(book.getCoverUrl()) && StringUtils.isEmpty(coverUrl)) {
                    final String imageUrl = book.getCoverUrl();

                    ImageLoader.getInstance().displayImage(imageUrl, layerImage, imageOptions);

                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            loadCover(imageUrl);
                        }
                    }, 1000);
                }
            }
        }

        // The manager's init comes last, after the listener, mode and any new list are in place;
        // PlayerHelper builds its config with this activity's class.
        playerManager.init(204, PlayerHelper.getInstance(this).buildConfig(getApplicationContext(),
                AudioPlayActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 继续动画
        if (playerManager != null && playerManager.isPlaying()) {
            startRotation();
            playPauseImage.setImageResource(R.drawable.player_pause);
        } else {
            layerImage.clearAnimation();
        }
    }

    @Override
    protected void onDestroy() {
        if (playerManager != null) {
            // Unregistering before super.onDestroy stops the shared manager from calling back into
            // this activity's views after it is gone.
            playerManager.removePlayerStatusListener(playerStatusListener);
        }
        super.onDestroy();
    }

    /**
     * Set from the current track's middle cover in initData and checked there before falling back
     * to the book cover.
     */
    private String coverUrl;

    private void loadCover(String url) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;

            case R.id.more_option_mode:
                // 按 列表 -> 单曲 -> 随机 循环切换
                if (playModeState == 201) {
                    playModeState = 202;
                    moreOptionMode.setImageResource(R.drawable.player_type_single);
                    playerManager.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE);
                } else if (playModeState == 202) {
                    playModeState = 203;
                    moreOptionMode.setImageResource(R.drawable.player_type_random);
                    playerManager.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_RANDOM);
                } else if (playModeState == 203) {
                    playModeState = 201;
                    moreOptionMode.setImageResource(R.drawable.player_type_list);
                    playerManager.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_LIST);
                }
                break;

            case R.id.last_one_image:
                // At the first or last track a toast is shown instead of a skip.
                if (playerManager.hasPreSound()) {
                    playerManager.playPre();
                } else {
                    showToast("当前已是第一曲");
                }
                break;

            case R.id.play_pause_image:
                // Pausing stops the cover rotation here; resuming only calls play(), and the
                // rotation restarts when the SDK reports onPlayStart.
                if (playerManager.isPlaying()) {
                    playerManager.pause();
                    layerImage.clearAnimation();
                } else {
                    playerManager.play();
                }
                break;

            case R.id.next_one_image:
                if (playerManager.hasNextSound()) {
                    playerManager.playNext();
                } else {
                    showToast("当前已是最后一曲");
                }
                break;

            case R.id.more_option_list:
                // curr stays null when the current sound is not a Track. The popup opens only for
                // a non-empty play list, anchored at the bottom of the window through the tapped
                // view, with this activity as both context and track-selection listener.
                List<Track> tracks = playerManager.getPlayList();
                PlayableModel currentPlay = playerManager.getCurrSound();
                Track curr = null;
                if (currentPlay != null && currentPlay instanceof Track) {
                    curr = (Track) currentPlay;
                }

                if (tracks != null && tracks.size() > 0) {
                    ArrayList<Track> list = (ArrayList<Track>) tracks;

                    PlaylistPopupWindow playlistPopupWindow = new PlaylistPopupWindow(
                            this,
                            this,
                            list,
                            curr);
                    playlistPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
                break;

            // Each bottom bar entry and the share icon show the same toast.
            case R.id.bottom_home_linear:
                showToast("该内容由喜马拉雅提供，暂不支持此功能");
                break;

            case R.id.bottom_book_linear:
                showToast("该内容由喜马拉雅提供，暂不支持此功能");
                break;

            case R.id.bottom_collection_linear:
                showToast("该内容由喜马拉雅提供，暂不支持此功能");
                break;

            case R.id.bottom_praise_linear:
                showToast("该内容由喜马拉雅提供，暂不支持此功能");
                break;

            case R.id.bottom_comment_linear:
                showToast("该内容由喜马拉雅提供，暂不支持此功能");
                break;

            case R.id.bottom_look_linear:
                showToast("该内容由喜马拉雅提供，暂不支持此功能");
                break;

            // title_share sends the user to the home page through AppManager with the "home"
            // argument.
            case R.id.title_share:
                AppManager.getInstance().toHomePage(AudioPlayActivity.this, "home");
                break;
            case R.id.share_image:
                showToast("该内容由喜马拉雅提供，暂不支持此功能");
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks only when the thumb is released, as a fraction of the bar: progress 25 on a max of
        // 100 gives 0.25 of the track.
        playerManager.seekToByPercent((float) seekBar.getProgress() / (float) seekBar.getMax());
    }

    // 专辑图片动画
    private void startRotation() {
        // A new animation is loaded from R.anim.image_rotating on each call; the linear
        // interpolator keeps the spin at a constant speed instead of easing.
        Animation operatingAnim = AnimationUtils.loadAnimation(AudioPlayActivity.this, R.anim.image_rotating);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        // 开始播放动画
        layerImage.startAnimation(operatingAnim);
    }

    /**
     * Enables each skip button only when the manager reports a sound on that side, so at either
     * end of the list that button is disabled.
     */
    private void updateSkipButtons() {
        if (playerManager.hasPreSound()) {
            lastOneImage.setEnabled(true);
        } else {
            lastOneImage.setEnabled(false);
        }
        if (playerManager.hasNextSound()) {
            nextOneImage.setEnabled(true);
        } else {
            nextOneImage.setEnabled(false);
        }
    }

    @Override
    public void onTrackSelected(int position) {
        // The position comes from PlaylistPopupWindow and is handed to the manager as the index of
        // the track to play.
        playerManager.play(position);
    }
}
