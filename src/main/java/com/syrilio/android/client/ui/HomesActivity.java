/*
 * Runs the app's main screen: a title bar, plus four bottom tabs whose fragments share one
 * container. On create it binds the views and wires the clicks. It then starts a server version
 * check and continuous location, and connects the audio player, before showing tab 1. Each resume
 * re-reads the launch intent, refreshes the stored share links and polls for new notices. A good
 * location fix leads to uploadLocation, whose returned area is passed to uploadAddress together
 * with the street the listener saved. The registered broadcast receiver and the notice poll both
 * call updateMessageBadge, which adds or removes a dot on the message icon.
 */
package com.syrilio.android.client.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.syrilio.android.client.R;
import com.syrilio.android.client.app.AppManager;
import com.syrilio.android.client.app.BaseApplication;
import com.syrilio.android.client.config.StoragePaths;
import com.syrilio.android.client.jpush.PushUtils;
import com.syrilio.android.client.model.UserInfo2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.FileCallback;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.account.FileDownLoader;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.book.BookCategoryLookUpActivity;
import com.syrilio.android.client.ui.book.BookSearchActivity;
import com.syrilio.android.client.ui.common.ShareActivity;
import com.syrilio.android.client.ui.home.HomeFragment;
import com.syrilio.android.client.ui.home.MyPageFragment;
import com.syrilio.android.client.ui.home.PartnerFragment;
import com.syrilio.android.client.ui.home.PersonalFragment;
import com.syrilio.android.client.ui.home.commend.RecommendFragment;
import com.syrilio.android.client.ui.message.MessageCenterActivity;
import com.syrilio.android.client.ui.player.AudioPlayActivity;
import com.syrilio.android.client.utils.AppUtils;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UrlUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.PointView;
import com.syrilio.android.client.zxing.home.HomeCaptureActivity;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

/**
 * Serves as the click handler for the title bar and the tabs. It also acts as the scroll listener
 * of the recommend list, which toggles the search box in the title bar.
 */
public class HomesActivity extends BaseActivity implements OnClickListener, RecommendFragment.ScrollVisibilityListener {
    /**
     * Dot drawn over the message icon. It is null whenever no unread notice is shown, and
     * updateMessageBadge creates it only when needed.
     */
    private PointView badgeView;
    /**
     * Ratio of screen width to a 720-pixel design width, set in initData and used to size the
     * badge. Because it is static, it holds the value computed by the most recent instance.
     */
    private static float screenScale = 1.0f;
    public static boolean isActive = false;
    /**
     * Player singleton obtained in initPlayer. onClick asks it whether audio is playing, to choose
     * between opening the player screen and starting a track search.
     */
    private XmPlayerManager player;
    /******************title bar*********************************/
    private View titleBar;
    private View titleSearch;
    private View titleName;
    private View titleHint;
    private ImageView titleType;
    private ImageView titleMark;
    private ImageView titleShare;
    private ImageView titleMessage;
    /************************tab****************************************/
    private LinearLayout todayLinear;
    private ImageView todayImage;
    private TextView todayText;
    private LinearLayout shopkeeperLinear;
    private ImageView shopkeeperImage;
    private TextView shopkeeperText;
    /**
     * Scan button in the tab bar; it opens the same capture screen as title_mark.
     */
    private ImageView scanCodeImage;
    private LinearLayout partnerLinear;
    private ImageView partnerImage;
    private TextView partnerText;
    private LinearLayout myLinear;
    private ImageView myImage;
    private TextView myText;
    private FragmentManager fragmentManager;

    /**
     * Each tab fragment is created only on its first selection and then kept, so switchTab hides
     * and shows fragments instead of replacing them. A null field means that tab has not been
     * opened yet.
     */
    private HomeFragment homeFragment;
    private MyPageFragment myPageFragment;
    private PartnerFragment partnerFragment;
    private PersonalFragment personalFragment;
    /**
     * Selected tab, from 1 to 4 (today, shopkeeper, partner, mine). onClick reads it to decide
     * what the share button shares.
     */
    private int currentTab;
    /**
     * Street from the latest successful location fix, sent later by uploadAddress. It stays null
     * until a fix arrives.
     */
    private String currentStreet;

    /**
     * Last non-empty value of the launch intent's "from" extra seen in onResume.
     */
    private String fromTag;
    /**
     * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
     */
    private MessageReceiver messageReceiver;
    /**
     * Time of the last back press that showed the exit hint. Zero guarantees that the first press
     * only shows the hint.
     */
    private long lastBackTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews itself calls initData, so the tabs and network checks are already started when
        // the receiver is registered.
        initViews();
        registerMessageReceiver();
    }

    @Override
    protected void initViews() {
        // The layout must be set before any findViewById below; otherwise every lookup returns
        // null.
        setContentView(R.layout.activity_homes);

        titleBar = findViewById(R.id.title_bar);
        titleSearch = findViewById(R.id.title_search);
        titleName = findViewById(R.id.title_name);
        titleHint = findViewById(R.id.title_hint);
        titleMessage = (ImageView) findViewById(R.id.title_message);
        titleMark = (ImageView) findViewById(R.id.title_mark);
        titleType = (ImageView) findViewById(R.id.title_type);
        titleShare = (ImageView) findViewById(R.id.title_share);

        todayLinear = (LinearLayout) findViewById(R.id.tab_today_linear);
        todayImage = (ImageView) findViewById(R.id.tab_today_image);
        todayText = (TextView) findViewById(R.id.tab_today_text);
        shopkeeperLinear = (LinearLayout) findViewById(R.id.tab_shopkeeper_linear);
        shopkeeperImage = (ImageView) findViewById(R.id.tab_shopkeeper_image);
        shopkeeperText = (TextView) findViewById(R.id.tab_shopkeeper_text);
        scanCodeImage = (ImageView) findViewById(R.id.scan_code_image);
        partnerLinear = (LinearLayout) findViewById(R.id.tab_partner_linear);
        partnerImage = (ImageView) findViewById(R.id.tab_partner_image);
        partnerText = (TextView) findViewById(R.id.tab_partner_text);
        myLinear = (LinearLayout) findViewById(R.id.tab_my_linear);
        myImage = (ImageView) findViewById(R.id.tab_my_image);
        myText = (TextView) findViewById(R.id.tab_my_text);

        // initData uses the views found above, so it has to run after them.
        initData();
    }

    @Override
    protected void initData() {
        // Clears any badge count on the launcher icon when the home screen opens.
        ShortcutBadger.removeCount(this);
        // Example: a 1080-pixel-wide screen gives 1.5, and a 720-pixel one gives 1.0.
        screenScale = DisplayUtils.getScreenWidth(this) / 720f;

        fragmentManager = getSupportFragmentManager();
        // Tab 1 is the default; switchTab applies it at the end, after the listeners and
        // background tasks are set up.
        currentTab = 1;
        titleSearch.setOnClickListener(this);
        titleMessage.setOnClickListener(this);
        titleShare.setOnClickListener(this);
        titleHint.setOnClickListener(this);
        titleMark.setOnClickListener(this);
        titleType.setOnClickListener(this);
        todayLinear.setOnClickListener(this);
        shopkeeperLinear.setOnClickListener(this);
        scanCodeImage.setOnClickListener(this);
        partnerLinear.setOnClickListener(this);
        myLinear.setOnClickListener(this);

        // The three calls below start asynchronous work whose results arrive later in callbacks,
        // so they do not delay showing the first tab.
        checkVersion();
        startLocation();
        initPlayer();
        switchTab(currentTab);
    }

    private void initPlayer() {
        player = XmPlayerManager.getInstance(this);
        // The page size of 50 is set only once the player service connects. playHotTrack reads it
        // back, so a search made before that uses whatever size the request object already held.
        player.setOnConnectedListerner(new XmPlayerManager.IConnectListener() {
            @Override
            public void onConnected() {
                BaseApplication.ximalayaRequest.setDefaultPagesize(50);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        resetState();
        Intent intent = getIntent();
        if (intent != null) {
            // Only a non-empty "from" equal to "home" forces tab 1; any other value is stored but
            // changes nothing here.
            if (!StringUtils.isEmpty(intent.getStringExtra("from"))) {
                fromTag = intent.getStringExtra("from");
                if (fromTag.equals("home")) {
                    switchTab(1);
                }
            }
        }
        // Both calls run on every resume, so the share links and the unread badge refresh whenever
        // the screen returns to the foreground.
        loadLinkInfo();
        checkNewMessage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with registerMessageReceiver in onCreate. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(messageReceiver);
        // The client can still be running, because the listener stops it only after a successful
        // fix. Here it is stopped, destroyed and dropped.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    @Override
    public void onVisibilityChanged(boolean visibility) {
        if (visibility) {
            titleSearch.setVisibility(View.VISIBLE);
        } else {
            titleSearch.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_today_linear:
                switchTab(1);
                break;
            case R.id.tab_shopkeeper_linear:
                // The shopkeeper and partner tabs need a session. Without one, the login screen
                // opens and the selected tab stays as it was.
                if (UserSession.isLoggedIn(this)) {
                    switchTab(2);
                } else {
                    openActivity(LoginActivity.class);
                }
                break;
            case R.id.tab_partner_linear:
                if (UserSession.isLoggedIn(this)) {
                    switchTab(3);
                } else {
                    openActivity(LoginActivity.class);
                }
                break;
            case R.id.tab_my_linear:
                switchTab(4);
                break;
            case R.id.scan_code_image:
                openActivity(HomeCaptureActivity.class);
                break;
            case R.id.title_search:
            case R.id.title_hint:
                // The search box and the hint both open search with the integer extra "from" set
                // to 101.
                Intent intent = new Intent(this, BookSearchActivity.class);
                intent.putExtra("from", 101);
                startActivity(intent);
                break;
            case R.id.title_mark:
                openActivity(HomeCaptureActivity.class);
                break;
            case R.id.title_share://分享
                // Tab 1 shares the app page and tab 2 shares the user's own page. Tabs 3 and 4 do
                // nothing.
                switch (currentTab) {
                    case 1:
                        shareApp();
                        break;
                    case 2:
                        shareMyPage();
                        break;
                }
                break;
            case R.id.title_message://消息
                if (UserSession.isLoggedIn(this)) {
                    startActivity(new Intent(this, MessageCenterActivity.class));
                } else {
                    openActivity(LoginActivity.class);
                }
                break;
            case R.id.title_type://类别
                startActivity(new Intent(this, BookCategoryLookUpActivity.class));
                break;
            case R.id.play_layout://播放音频
                // If audio is already playing, the player screen opens; otherwise a track search
                // runs and opens the player with its results.
                if (player.isPlaying()) {
                    startActivity(new Intent(this, AudioPlayActivity.class));
                } else {
                    playHotTrack();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Switches the visible tab inside one transaction. Every existing fragment is hidden, then the
     * chosen one is added on first use or shown again. Tab 1 shows the title bar and share button.
     * Tabs 2 and 3 hide the title bar, the share button and the search box. Tab 4 hides the title
     * bar and the search box. A value outside 1 to 4 leaves every fragment hidden and every tab
     * styled as unselected.
     */
    public void switchTab(int tab) {
        currentTab = tab;
        updateTabStyles(tab);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        hideFragments(fragmentTransaction);
        switch (tab) {
            case 1:
                titleBar.setVisibility(View.VISIBLE);
                titleShare.setVisibility(View.VISIBLE);
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    // setCallback passes this activity, which implements ScrollVisibilityListener,
                    // so this fragment drives onVisibilityChanged.
                    homeFragment.attach(this, this);
                    homeFragment.setCallback(this);
                    fragmentTransaction.add(R.id.main_content, homeFragment);
                } else {
                    fragmentTransaction.show(homeFragment);
                }
                break;
            case 2:
                onVisibilityChanged(false);
                titleBar.setVisibility(View.GONE);
                titleShare.setVisibility(View.GONE);
                if (myPageFragment == null) {
                    myPageFragment = new MyPageFragment();
                    myPageFragment.attach(this, this);
                    fragmentTransaction.add(R.id.main_content, myPageFragment);
                } else {
                    // Only the shopkeeper fragment is asked to re-check the session when it is
                    // shown again; the others are simply shown.
                    myPageFragment.checkSession();
                    fragmentTransaction.show(myPageFragment);
                }
                break;
            case 3:
                onVisibilityChanged(false);
                titleBar.setVisibility(View.GONE);
                titleShare.setVisibility(View.GONE);
                if (partnerFragment == null) {
                    partnerFragment = new PartnerFragment();
                    partnerFragment.attach(this, this);
                    fragmentTransaction.add(R.id.main_content, partnerFragment);
                } else {
                    fragmentTransaction.show(partnerFragment);
                }
                break;
            case 4:
                onVisibilityChanged(false);
                titleBar.setVisibility(View.GONE);
                if (personalFragment == null) {
                    personalFragment = new PersonalFragment();
                    personalFragment.attach(this, this);
                    fragmentTransaction.add(R.id.main_content, personalFragment);
                } else {
                    fragmentTransaction.show(personalFragment);
                }
                break;
            default:
                break;
        }
        // commitAllowingStateLoss lets the switch run even after the activity's state has been
        // saved. If the activity is then recreated, the change may be lost.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Each tab's icon and label get the selected drawable and color only when its number equals
     * tab. For example, tab 3 highlights only the partner pair and resets the other three.
     */
    public void updateTabStyles(int tab) {
        todayImage.setBackgroundResource(tab == 1 ? R.drawable.tab_today_select : R.drawable.tab_today_unselect);
        shopkeeperImage.setBackgroundResource(tab == 2 ? R.drawable.tab_zhangdeng_select : R.drawable.tab_zhangdeng_unselect);
        partnerImage.setBackgroundResource(tab == 3 ? R.drawable.tab_partner_select : R.drawable.tab_partner_unselect);
        myImage.setBackgroundResource(tab == 4 ? R.drawable.tab_mine_select : R.drawable.tab_mine_unselect);
        todayText.setTextColor(tab == 1 ? getResources().getColor(R.color.home_tab_select) : getResources().getColor(R.color.common_text33));
        shopkeeperText.setTextColor(tab == 2 ? getResources().getColor(R.color.home_tab_select) : getResources().getColor(R.color.common_text33));
        partnerText.setTextColor(tab == 3 ? getResources().getColor(R.color.home_tab_select) : getResources().getColor(R.color.common_text33));
        myText.setTextColor(tab == 4 ? getResources().getColor(R.color.home_tab_select) : getResources().getColor(R.color.common_text33));
    }

    /**
     * Only fragments that have been created are hidden; a null field belongs to a tab never
     * opened.
     */
    private void hideFragments(FragmentTransaction fragmentTransaction) {
        if (homeFragment != null) {
            fragmentTransaction.hide(homeFragment);
        }
        if (myPageFragment != null) {
            fragmentTransaction.hide(myPageFragment);
        }
        if (partnerFragment != null) {
            fragmentTransaction.hide(partnerFragment);
        }
        if (personalFragment != null) {
            fragmentTransaction.hide(personalFragment);
        }
    }

    private void resetState() {

    }

    private void shareApp() {
        // Uses the index link saved by loadLinkInfo, falling back to a built-in page when none has
        // been stored.
        String url = PreferenceUtils.getString(this, "index_url");
        if (StringUtils.isEmpty(url)) {
            url = "http://m.bookapp.example/today/index.html";
        }
        Intent intent = new Intent(this, ShareActivity.class);
        // ShareActivity reads these extras by key. Everything here is fixed text except the link.
        intent.putExtra("share_title", "【掌灯人】一书一世界:亲子阅读内容和社交平台");
        intent.putExtra("share_content", "听书，看书，评书，共读，21天计划，漂流……亲子阅读，这里有需要的一切！");
        intent.putExtra("share_circle", "【掌灯人】亲子阅读内容和社交平台 | 听书、看书、书单、共读、21天计划、漂流");
        intent.putExtra("share_url", url);
        intent.putExtra("share_image", "http://img1.bookapp.example/shop/editor/42fe0eeb-8aa8-46df-82c7-cb269b535d76.jpg");
        startActivity(intent);
    }

    private void shareMyPage() {
        // Requires a stored user, since the user's fields are read directly below without a check.
        UserInfo2 info = UserSession.getUserInfo(this);
        String url = PreferenceUtils.getString(this, "my_page_url");
        if (StringUtils.isEmpty(url)) {
            url = "http://m.bookapp.example/light/index.html";
        }
        // The title, image and text all come from the user profile; only the text has a fallback
        // when empty.
        String title = "【掌灯号】" + info.getName();
        String image = info.getAvatar();
        String signature = info.getDescription();
        // An empty description falls back to a fixed line. Any other description keeps only its
        // text, so "<p>Hi</p>" becomes "Hi".
        if (!StringUtils.isEmpty(signature)) {
            // strip all HTML markup from the description
            signature = Jsoup.clean(signature, Whitelist.none());
        } else {
            signature = "访问我的掌灯号，看动态，读文章，听故事，参加活动，分享童书。";
        }
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("share_title", title);
        intent.putExtra("share_content", signature);
        intent.putExtra("share_url", url);
        intent.putExtra("share_image", image);
        startActivity(intent);
    }

    /**
     * Fetches three page links and stores them under index_url, my_page_url and shop_market_url,
     * which shareApp and shareMyPage read. Values are stored only when statusCode is 0. A missing
     * field is stored as an empty string, and failures change nothing.
     */
    private void loadLinkInfo() {
        OkHttpClientManager.getBuilder()
                .url("https://api.bookapp.example/link-info/today/index")
                .build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onSuccess(String body) {
                        LogUtils.logDebug(tag, "onSuccess", body);
                        // With the empty fallback object, statusCode reads as -1 and the default
                        // branch stores nothing.
                        JSONObject json = JsonUtils.parseJSONObject(body, new JSONObject());
                        int code = JsonUtils.getInt(json, "statusCode", -1);
                        switch (code) {
                            case 0:
                                JSONObject data = JsonUtils.getJSONObject(json, "data", new JSONObject());
                                String indexUrl = JsonUtils.getString(data, "index", "");
                                String myHomeUrl = JsonUtils.getString(data, "myhome", "");
                                String shopingUrl = JsonUtils.getString(data, "shoping", "");
                                PreferenceUtils.putString(HomesActivity.this, "index_url", indexUrl);
                                PreferenceUtils.putString(HomesActivity.this, "my_page_url", myHomeUrl);
                                PreferenceUtils.putString(HomesActivity.this, "shop_market_url", shopingUrl);
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }

    /**
     * Searches the audio SDK for tracks matching the saved hot label, or a built-in label when
     * none is saved. The search uses category id 6, page 1, and the page size held by the shared
     * request object. A progress dialog covers the request and is dismissed on both outcomes. An
     * empty result only closes the dialog, while a non-empty one opens the player with the whole
     * list.
     */
    private void playHotTrack() {
        showProgress();
        String label = PreferenceUtils.getStringOrDefault(this, "hot_label", "");
        if (StringUtils.isEmpty(label)) {
            label = "没鼻伙计";
        }
        int pageSize = BaseApplication.ximalayaRequest.getDefaultPagesize();
        LogUtils.logDebug(tag, "getDefaultPageSize", String.valueOf(pageSize));
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("q", label);
        parameters.put("category_id", String.valueOf(6));
        parameters.put("page", String.valueOf(1));
        parameters.put("count", String.valueOf(pageSize));
        CommonRequest.getSearchedTracks(parameters, new IDataCallBack<SearchTrackList>() {
            @Override
            public void onSuccess(SearchTrackList tracks) {
                dismissProgress();
                if (tracks != null && !ListUtils.isEmpty(tracks.getTracks())) {
                    LogUtils.logDebug(tag, "onSuccess", tracks.toString());
                    Intent intent = new Intent(HomesActivity.this, AudioPlayActivity.class);
                    // The cast requires getTracks to return an ArrayList of Parcelable items, as
                    // putParcelableArrayListExtra needs. The "id" extra is set to 0.
                    intent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) tracks.getTracks());
                    intent.putExtra("id", 0);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(int code, String msg) {
                LogUtils.logDebug(tag, "onError " + code, msg);
                dismissProgress();
                showToast("获取音频信息失败");
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retValue = false;
        // The app exits only when two back presses fall within 2000 ms. Example: a press at 10,000
        // ms shows the hint and stores 10,000. A second press at 11,500 is 1,500 ms later, so the
        // app exits. A second press at 12,500 is 2,500 ms later, so the hint shows again and the
        // stored time restarts.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            retValue = true;
            if (System.currentTimeMillis() - lastBackTime > 2000) {
                showToast("再按一次退出程序");
                lastBackTime = System.currentTimeMillis();
            } else {
                // exitApp runs before System.exit ends the process, so whatever it does happens
                // first.
                AppManager.getInstance().exitApp();
                System.exit(0);
            }
        } else {
            // Other keys get the default handling.
            retValue = super.onKeyDown(keyCode, event);
        }
        return retValue;
    }

    //声明AMapLocationClient类对象
    public AMapLocationClient locationClient = null;
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption locationOption = null;

    /**
     * Handles each fix from the location client. A fix with error code 0 does four things: it
     * updates currentStreet, starts the area upload, stores the city-district pair, full address
     * and coordinates as strings in preferences, then stops further updates. Any other error code
     * is only logged, and location keeps running at the configured interval.
     */
    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLoc) {
            if (amapLoc != null) {
                if (amapLoc.getErrorCode() == 0) {
                    amapLoc.getLocationType();
                    amapLoc.getLatitude();
                    amapLoc.getLongitude();
                    amapLoc.getAccuracy();
                    String address = amapLoc.getAddress();
                    amapLoc.getCountry();
                    amapLoc.getProvince();
                    amapLoc.getCity();
                    amapLoc.getDistrict();
                    currentStreet = amapLoc.getStreet();
                    amapLoc.getCityCode();
                    amapLoc.getAdCode();
                    // currentStreet is set before this upload starts, because uploadAddress reads
                    // it when the area response returns.
                    uploadLocation(amapLoc.getLongitude(), amapLoc.getLatitude());
                    // Example: city "A" and district "B" are stored as "A-B"; the coordinates are
                    // stored as the default text of each double.
                    PreferenceUtils.putString(HomesActivity.this, "address", amapLoc.getCity() + "-" + amapLoc.getDistrict());
                    PreferenceUtils.putString(HomesActivity.this, "address_detail", address);
                    PreferenceUtils.putString(HomesActivity.this, "longitude", amapLoc.getLongitude() + "");
                    PreferenceUtils.putString(HomesActivity.this, "latitude", amapLoc.getLatitude() + "");
                    LogUtils.logBooleanError(tag, "City:" + address + " Road:" + currentStreet, true);
                    LogUtils.logBooleanError(tag, "东经:" + amapLoc.getLongitude() + " 北纬:" + amapLoc.getLatitude(), true);
                    // Stopping after the first good fix turns the 2-second repeating mode into a
                    // single successful update. The client itself is kept until onDestroy.
                    if (locationClient != null) {
                        locationClient.stopLocation();
                    }
                } else {
                    LogUtils.logBooleanError("AmapError", "ErrCode:" + amapLoc.getErrorCode() + amapLoc.getErrorInfo(), false);
                }
            }
        }
    };

    /**
     * Configures continuous high-accuracy location with address lookup, active Wi-Fi scanning,
     * mock locations disabled and a 2000 ms interval. The listener above stops it once a fix
     * succeeds.
     */
    private void startLocation() {
        // The application context keeps the client from holding a reference to this activity.
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationListener(locationListener);
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setNeedAddress(true);
        locationOption.setOnceLocation(false);
        locationOption.setWifiActiveScan(true);
        locationOption.setMockEnable(false);
        locationOption.setInterval(2000);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    /**
     * Posts longitude as x and latitude as y. On statusCode 0, the data field is read as a string
     * and, when it is non-empty, passed to uploadAddress.
     */
    private void uploadLocation(double longitude, double latitude) {
        OkHttpClientManager.postBuilder()
                .url("https://api.bookapp.example/area/lbs")
                .addParam("x", String.valueOf(longitude))
                .addParam("y", String.valueOf(latitude))
                .build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onSuccess(String body) {
                        LogUtils.logBooleanError(tag, "onSuccess" + body, true);
                        JSONObject json = JsonUtils.parseJSONObject(body, new JSONObject());
                        int statusCode = JsonUtils.getInt(json, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                try {
                                    // getString throws JSONException when data is missing; in that
                                    // case the trace is printed and no address is sent.
                                    String area = json.getString("data");
                                    if (!StringUtils.isEmpty(area)) {
                                        uploadAddress(area);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }

    /**
     * Sends the last known street as content, together with the area string returned by the
     * server. The response is parsed and logged, but its status changes nothing.
     */
    private void uploadAddress(String area) {
        OkHttpClientManager.postBuilder()
                .url("https://api.bookapp.example/shop/manager/contact-information/address")
                .addParam("content", currentStreet)
                .addParam("area", area)
                .build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onSuccess(String body) {
                        LogUtils.logBooleanError(tag, "onSuccess" + body, true);
                        JSONObject json = JsonUtils.parseJSONObject(body, new JSONObject());
                        JsonUtils.getInt(json, "statusCode", -1);
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }

    /**
     * Builds a non-cancelable update dialog. When forceUpdate is 1, the ignore box is hidden, the
     * dialog stays open after OK starts the download, and cancel kills the app. Any other value
     * dismisses the dialog on OK. On cancel, it saves versionId under update_ignore if the box is
     * checked, which makes checkVersion skip that version.
     */
    private void showUpdateDialog(final int versionId, final String url, final int forceUpdate, String tips) {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.layout_dialog_update, null);
        Window window = dialog.getWindow();
        // Side padding of 50 px with a MATCH_PARENT width makes the dialog span the screen minus
        // those margins.
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(view);
        // Neither the back key nor an outside tap closes the dialog, so only the two buttons
        // decide the outcome.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        TextView tipsView = (TextView) view.findViewById(R.id.tips);
        final CheckBox ignoreBox = (CheckBox) view.findViewById(R.id.update_ignore);
        if (forceUpdate == 1) {
            ignoreBox.setVisibility(View.GONE);
        }
        // Semicolons in the server tips become line breaks, so "a;b" shows as two lines.
        tipsView.setText(tips.replaceAll(";", "\n"));
        // The file name includes the version id, so each version gets its own file; for example,
        // id 42 gives "zhangdeng42.apk".
        final String defaultName = "zhangdeng" + versionId + ".apk";

        View cancelBtn = view.findViewById(R.id.cancel);
        View okBtn = view.findViewById(R.id.ok);

        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forceUpdate != 1) {
                    dialog.dismiss();
                }
                FileDownLoader downLoader = new FileDownLoader(HomesActivity.this);
                downLoader.download(url, defaultName);
            }
        });

        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (forceUpdate == 1) {
                    AppManager.getInstance().killApp(getApplicationContext());
                } else {
                    if (ignoreBox.isChecked()) {
                        PreferenceUtils.putInt(HomesActivity.this, "update_ignore", versionId);
                    }
                }
            }
        });
    }

    /**
     * Fetches the server's latest version and resource links. The update dialog appears only when
     * three conditions hold: the version is not the one the user ignored, its name differs from
     * the installed name, and its id exceeds the installed version code. Separately, on statusCode
     * 0 the js and css links are stored, and each file that is missing or empty in the cache is
     * downloaded after a 5-second delay.
     */
    private void checkVersion() {
        OkHttpClientManager.getBuilder()
                .url("https://api.bookapp.example/system/version")
                .build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onSuccess(String body) {
                        dismissProgress();
                        LogUtils.logDebug(tag, "onSuccess", body);
                        JSONObject json = JsonUtils.parseJSONObject(body, new JSONObject());
                        int code = JsonUtils.getInt(json, "statusCode", -1);
                        switch (code) {
                            case 0:
                                JSONObject data = JsonUtils.getJSONObject(json, "data", new JSONObject());
                                int versionId = JsonUtils.getInt(data, "id", 0);
                                String versionName = JsonUtils.getString(data, "version", "");
                                final String androidUrl = JsonUtils.getString(data, "androidUrl", "");
                                String comment = JsonUtils.getString(data, "comment", "");
                                int isUpdate = JsonUtils.getInt(data, "isUpdate", 0);
                                String localVersion = AppUtils.getVersionName(getApplicationContext());
                                int currentVersionId = AppUtils.getVersionCode(getApplicationContext());
                                // Example: with installed code 10 and name "1.0", a server id of
                                // 12 named "1.2" shows the dialog unless 12 was saved as ignored.
                                // An id of 10, or a name equal to "1.0", only logs.
                                int lastId = PreferenceUtils.getInt(HomesActivity.this, "update_ignore");
                                if (lastId != versionId) {
                                    if (!localVersion.equals(versionName) && versionId > currentVersionId) {
                                        showUpdateDialog(versionId, androidUrl, isUpdate, comment);
                                    } else {
                                        LogUtils.logDebug(tag, "version", versionName);
                                    }
                                }
                                    final String jsUrl = JsonUtils.getString(data, "jsUrl", "");
                                    final String cssUrl = JsonUtils.getString(data, "cssUrl", "");
                                    PreferenceUtils.putString(HomesActivity.this, "jsUrl", jsUrl);
                                    PreferenceUtils.putString(HomesActivity.this, "cssUrl", cssUrl);
                                    // The cache file name is derived from the URL the same way
                                    // downloadFile's name is, so this check and the download use
                                    // the same path.
                                    File jsFile = new File(StoragePaths.cacheDir, UrlUtils.getFileName(jsUrl));
                                    if (!jsFile.exists() || jsFile.length() == 0) {
                                        // Each delayed download gets its own Timer, cancelled in
                                        // finally after its single run, so the timer thread ends
                                        // even if downloadFile throws.
                                        final Timer timer = new Timer();
                                        timer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                try {
                                                    downloadFile(jsUrl, UrlUtils.getFileName(jsUrl));
                                                } finally {
                                                    timer.cancel();
                                                }
                                            }
                                        }, 5000);
                                    }
                                    File cssFile = new File(StoragePaths.cacheDir, UrlUtils.getFileName(cssUrl));
                                    if (!cssFile.exists() || cssFile.length() == 0) {
                                        final Timer timer = new Timer();
                                        timer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                try {
                                                    downloadFile(cssUrl, UrlUtils.getFileName(cssUrl));
                                                } finally {
                                                    timer.cancel();
                                                }
                                            }
                                        }, 5000);
                                    }
                                break;
                            default:
                                // A non-zero status shows the server's msg as a toast.
                                String msg = JsonUtils.getString(json, "msg", "");
                                showToast(msg);
                                break;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // On a network failure, any progress dialog is dismissed and the generic
                        // failure text is shown.
                        dismissProgress();
                        e.printStackTrace();
                        showToast(getString(R.string.request_fail));
                        LogUtils.logDebug(tag, "onError", e.toString());
                    }
                });
    }

    /**
     * Downloads url into the cache directory under name, and logs progress as a percentage; for
     * example, 0.37 logs 37. On error, any partial file at that path is deleted, so the next
     * checkVersion finds it missing and schedules the download again.
     */
    public void downloadFile(String url, final String name) {
        OkHttpClientManager.getBuilder()
                .url(url)
                .build()
                .enqueue(new FileCallback(StoragePaths.cacheDir, name) {
                    @Override
                    public void onProgress(float progress, long total) {
                        int fileProgress = (int) (progress * 100);
                        LogUtils.logIntError(tag, "inProgress " + name, fileProgress);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        File file = new File(StoragePaths.cacheDir, name);
                        if (file.exists()) {
                            file.delete();
                        }
                    }

                    @Override
                    public void onResponse(File response) {

                    }
                });
    }

    /**
     * Asks the server whether notices arrived after the stored message_time, or after 0 when none
     * is stored. It passes isHasNewNotice to updateMessageBadge, so 0 clears the badge and any
     * other value shows it.
     */
    private void checkNewMessage() {
        long lastTime = PreferenceUtils.getLongOrDefault(this, "message_time", 0L);
        OkHttpClientManager.getBuilder()
                .addParam("lastTime", String.valueOf(lastTime))
                .url("https://api.bookapp.example/system/is-has-new-notice")
                .build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onSuccess(String body) {
                        LogUtils.logDebug(tag, "messageInfo", body);
                        JSONObject json = JsonUtils.parseJSONObject(body, new JSONObject());
                        int status = JsonUtils.getInt(json, "statusCode", -1);
                        switch (status) {
                            case 0:
                                JSONObject data = JsonUtils.getJSONObject(json, "data", new JSONObject());
                                int isNew = JsonUtils.getInt(data, "isHasNewNotice", 0);
                                updateMessageBadge(isNew);
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        LogUtils.logDebug(tag, "onError initMessage", e.toString());
                    }
                });
    }

    /**
     * Listens for the app's message action at the highest allowed priority; onDestroy unregisters
     * the receiver.
     */
    public void registerMessageReceiver() {
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("com.syrilio.android.client.MESSAGE_RECEIVED_ACTION");
        registerReceiver(messageReceiver, filter);
    }

    /**
     * Being an inner class, it updates the badge of the activity that registered it. Each matching
     * broadcast shows the dot and logs the message along with any extras.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.syrilio.android.client.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
                String messge = intent.getStringExtra("message");
                String extras = intent.getStringExtra("extras");
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message : " + messge + "\n");
                if (!PushUtils.isEmpty(extras)) {
                    showMsg.append("extras : " + extras + "\n");
                }
                updateMessageBadge(1);
                LogUtils.logBooleanError(tag, showMsg.toString(), true);
            }
        }
    }

    /**
     * A value of 0 removes the dot and clears the launcher badge; any other value creates the dot
     * if needed and attaches it to the message icon. Example: a screenScale of 1.5 gives a size of
     * (int)(30 × 0.75) = 22 pixels, and 1.0 gives 15.
     */
    private void updateMessageBadge(int isNew) {
        if (isNew == 0) {
            if (badgeView != null) {
                badgeView.setVisibility(View.GONE);
                // Clearing the field makes the next non-zero call build a fresh dot.
                badgeView = null;
            }
            ShortcutBadger.removeCount(this);
        } else {
            if (badgeView == null) {
                badgeView = new PointView(this);
            }
            badgeView.setText("");
            int size = (int) (30 * (screenScale / 2));
            badgeView.setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.TOP));
            badgeView.setBadgePadding(0);
            badgeView.setPosition(0, 9, 7, 0);
            // The dot is attached to titleMessage only after its size, padding and offsets are
            // set.
            badgeView.setTargetView(titleMessage);
        }
    }
}
