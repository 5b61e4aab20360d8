/*
 * Picks the first screen after launch. If first_install for the current version code is unset or
 * true it opens GuideActivity at once; otherwise a per-day counter in preferences decides whether
 * to fetch an ad. A fetched ad with an image is shown with a skip button counting down each
 * second, and home opens when it reaches zero, on skip, or 3 s after any other outcome; a tap on
 * the ad opens it in WebViewActivity instead. All navigation goes through handler messages 1000
 * (home) and 1001 (guide), which onDestroy clears.
 */
package com.syrilio.android.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.BannerItem;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.AppUtils;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements View.OnClickListener {

    private Button skipButton;
    private ImageView adImage;
    private BannerItem adInfo;
    private int countdown = 3;
    /**
     * Hides BaseActivity.handler within this class; message 1000 opens home and 1001 the guide,
     * each finishing the splash.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    navigateToHome();
                    break;
                case 1001:
                    navigateToGuide();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Each tick lowers countdown and reposts itself after 1 s; e.g. starting from 3 the button
     * reads 3, then 2, then 1, and the third tick reaches 0 and sends 1000 for home.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if (countdown > 0) {
                skipButton.setText(String.valueOf("跳过 " + countdown));
                handler.postDelayed(this, 1000);
            } else {
                handler.sendEmptyMessage(1000);
                handler.removeCallbacks(this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Dropping every pending message and the countdown keeps a delayed 1000 from opening home
        // after the splash is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        ImageView image = (ImageView) findViewById(R.id.anmintion);
        adImage = (ImageView) findViewById(R.id.ad_image);
        skipButton = (Button) findViewById(R.id.skip_ad);
        // Fades the logo image from 10% to full opacity over 1 s.
        AlphaAnimation alpha = new AlphaAnimation(0.1f, 1.0f);
        alpha.setDuration(1000);
        image.setAnimation(alpha);
    }

    @Override
    protected void initData() {
        int currentVersionCode = AppUtils.getVersionCode(this);
        SharedPreferences mySharedPreferences = getSharedPreferences("tonglifang", Activity.MODE_PRIVATE);
        // A missing key defaults to true, so a fresh install or a new version code shows the
        // guide, which writes false under this key.
        boolean first_install = mySharedPreferences.getBoolean("first_install" + currentVersionCode, true);
        if (!first_install) {
            // isAdLimitReached() returning true means today's limit is reached: no ad is fetched and
            // home opens after 3 s. false fetches an ad.
            if (isAdLimitReached()) {
                handler.sendEmptyMessageDelayed(1000, 3000L);
            } else {
                loadAd();
            }
        } else {
            // Delay 0 still goes through the handler, so navigation happens after initData
            // returns.
            handler.sendEmptyMessageDelayed(1001, 0);
        }
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setDebugMode(false);
    }

    private void navigateToHome() {
        openActivity(HomesActivity.class);
        finish();
    }

    private void navigateToGuide() {
        startActivity(new Intent(this, GuideActivity.class));
        finish();
    }

    private boolean isAdLimitReached() {
        boolean limitReached = true;
        String today = DateUtils.format(System.currentTimeMillis(), DateUtils.DATE_FORMAT);
        // Stored as "date:count", defaulting to today with count 1. A different stored date resets
        // to today:1 and allows the fetch; a count below 5 is raised by one and allowed. E.g. a
        // new day after an older entry allows five fetches (the reset, then counts 1 to 4), while
        // the very first day allows four because the default already counts 1.
        String[] date_times = PreferenceUtils.getStringOrDefault(this, "ad_time", today + ":1").split(":");
        if(date_times[0].equals(today)) {
            int showTimes = Integer.valueOf(date_times[1]);
            if (showTimes < 5) {
                PreferenceUtils.putString(this, "ad_time", today + ":" + (showTimes + 1));
                limitReached = false;
            }
        } else {
            PreferenceUtils.putString(this, "ad_time", today + ":1");
            limitReached = false;
        }
        return limitReached;
    }

    /**
     * 加载广告数据
     */
    private void loadAd() {
        // Errors go home after 100 ms; a response is expected as JSON with statusCode 0 and a data
        // object that is parsed into adInfo.
        OkHttpClientManager.getBuilder().url("https://api.kids-app.example/today/loading").build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                LogUtils.logError(tag, "onError", e.toString());
                handler.sendEmptyMessageDelayed(1000, 100);
            }

            @Override
            public void onResponse(String response) {
                LogUtils.logError(tag, "onResponse", response);
                handler.removeCallbacksAndMessages(countdownRunnable);
                JSONObject responObj = JsonUtils.parseJSONObject(response, new JSONObject());
                int statusCode = JsonUtils.getInt(responObj, "statusCode", -1);
                if (statusCode == 0) {
                    JSONObject datas = JsonUtils.getJSONObject(responObj, "data", new JSONObject());
                    adInfo = JsonParser2.parseBanner(datas);
                    if (adInfo != null && !StringUtils.isEmpty(adInfo.getImageUrl())) {
                        ImageLoader.getInstance().displayImage(adInfo.getImageUrl(), adImage);
                        adImage.setOnClickListener(SplashActivity.this);
                        skipButton.setOnClickListener(SplashActivity.this);
                        skipButton.setVisibility(View.VISIBLE);
                        // A duration of 0 falls back to 3 s; e.g. duration 5 shows 5 and goes home
                        // after five ticks.
                        countdown = adInfo.getDuration() == 0 ? 3 : adInfo.getDuration();
                        skipButton.setText(String.valueOf("跳过 " + countdown));
                        handler.postDelayed(countdownRunnable, 1000);
                    } else {
                        // No usable image falls back to the same 3 s delay as a non-zero
                        // statusCode.
                        handler.sendEmptyMessageDelayed(1000, 3000L);
                    }
                } else {
                    handler.sendEmptyMessageDelayed(1000, 3000L);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ad_image: // 广告点击
                // Opens the ad page and finishes without going home; adInfo is set because this
                // listener is attached only after it has been parsed.
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", adInfo.getUrl());
                intent.putExtra("data", adInfo.getData());
                intent.putExtra("title", true);
                intent.putExtra("splash", true);
                startActivity(intent);
                handler.removeCallbacks(countdownRunnable);
                finish();
                break;
            case R.id.skip_ad: // 跳过广告
                handler.removeCallbacks(countdownRunnable);
                // Removing a queued 1000 first means only the one sent below opens home, even if
                // the countdown had just fired.
                handler.removeMessages(1000);
                handler.sendEmptyMessageDelayed(1000, 100);
                break;
            default:
                break;
        }
    }
}
