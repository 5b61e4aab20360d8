/*
 * Provides the screen for creating a new vote (ballot) or editing an existing one, and for
 * submitting it to the server. When the launching intent carries a MediaBallot, its detail is
 * fetched, parsed in applyBallotJson and pushed into the views by bindBallot, which also turns on
 * edit mode; otherwise two empty option rows are shown. Form state lives in fields: topicId,
 * endTime, imageUrl, contentHtml, the option rows inside optionsLayout, and the attached items
 * held both in mediaItems and in mediaMap. Click handlers, onNewIntent and onActivityResult update
 * those fields. The complete button runs buildRequestParams, which returns null at the first
 * missing field, and otherwise posts to the release or update endpoint depending on editMode.
 */
package com.syrilio.android.client.ui.media.vote;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.SortSingleAdapter;
import com.syrilio.android.client.adapter.media.MediaAddAdapter;
import com.syrilio.android.client.config.StoragePaths;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.MediaBallot;
import com.syrilio.android.client.model.MediaExtra;
import com.syrilio.android.client.model.MediaItem;
import com.syrilio.android.client.model.NetImage;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.param.Header;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.RichEditActivity;
import com.syrilio.android.client.ui.media.MediaAddGoodActivity;
import com.syrilio.android.client.ui.media.MediaAddInsetActivity;
import com.syrilio.android.client.ui.media.MediaImageLibraryActivity;
import com.syrilio.android.client.ui.media.MediaListUtil;
import com.syrilio.android.client.ui.media.MediaSettingActivity;
import com.syrilio.android.client.ui.media.OnMediaActionListener;
import com.syrilio.android.client.ui.shop.goods.image.ImagePicker;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.ImageUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.popup.PhotoPopup;
import com.syrilio.android.client.view.timepicker.OnTimeSelectListener;
import com.syrilio.android.client.view.timepicker.TimePickerDialog2;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

/**
 * 发起投票
 */
public class MyVoteEditActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener, OnMediaActionListener {

    private TextView titleText;
    private ImageView backButton;
    private Button saveButton;

    private ScrollView scrollView;
    private EditText titleEdit;
    private TextView columnText;
    private TextView endTimeText;
    private ImageView imageView;
    private TextView contentText;

    /**
     * visibleLine and visibleLinear are only hidden together, in bindBallot, when a quoted ballot
     * (type "3") hides the whole visibility section.
     */
    private View visibleLine;
    private View visibleLinear;
    private LinearLayout visibleCommentLayout;
    private CheckBox visibleCommentCheck;
    private LinearLayout visibleOutLayout;
    private CheckBox visibleOutCheck;
    private LinearLayout visibleProductLayout;
    private CheckBox visibleProductCheck;
    private LinearLayout visibleLibLayout;
    private CheckBox visibleLibCheck;

    /**
     * Holds one inflated item_option_add row per option; collectOptions reads the rows back in
     * child order to build the submitted option list.
     */
    private LinearLayout optionsLayout;
    private Button addOptionButton;

    // 媒介列表
    private TextView mediaTitle;
    private ListView mediaList;
    private Button addGoodButton;
    private Button addMediaButton;

    private Button completeButton;

    /**
     * Starts camera or gallery capture, and later turns the returned activity result into a file
     * path in onActivityResult.
     */
    private ImagePicker imagePicker;
    /**
     * Created anew on each tap of the image view; its take-photo, pick-photo and library buttons
     * arrive in onClick, which dismisses it before acting.
     */
    private PhotoPopup photoPopup;

    /**
     * Holds the same items as mediaItems, keyed by media id. It is handed to the goods and media
     * pickers inside a MediaExtra, and a picker's returned map replaces it in applyMediaResult.
     * Two items with the same id collapse to one entry.
     */
    private HashMap<Object, Object> mediaMap = new HashMap<>();
    private MediaAddAdapter mediaAdapter;
    /**
     * Backs mediaAdapter. It is cleared and refilled in place rather than reassigned, so it stays
     * the instance given to the adapter in initData.
     */
    private ArrayList<MediaItem> mediaItems;

    /**
     * Stays false until bindBallot runs after a successful detail load; the complete button uses
     * it to choose updateBallot over createBallot.
     */
    private boolean editMode;
    /**
     * Set only from the launching MediaBallot; it is null for a new ballot and is sent as
     * activityPollId by both create and update.
     */
    private String ballotId;
    private String topicId;
    private String imageUrl;
    /**
     * Deadline in milliseconds; 0 means no deadline chosen, and buildRequestParams rejects it.
     */
    private long endTime;
    /**
     * Raw HTML from the server or the rich editor. Views only show a tag-stripped copy, while this
     * field is what gets submitted.
     */
    private String contentHtml;

    /**
     * Null after a failed load, which makes the column picker show an error. It is an empty list
     * while a load is pending or when the server returns no topics, which sends the user to
     * MediaSettingActivity.
     */
    private ArrayList<SortInfo> topics;

    private ArrayList<String> options;
    /**
     * Number used in the hint of the next option row. It starts at 1, is raised by one for every
     * row added and is never lowered, so it also drives the 20-option cap in onClick.
     */
    private int optionCount = 1;

    /**
     * Used only to post runnables back to the main thread; handleMessage adds nothing beyond the
     * base class.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Keeps the soft keyboard hidden when the screen opens. initViews must run before initData
     * because initData attaches listeners to the views it finds.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_ballot_edit);

        initViews();
        initData();
    }

    @Override protected void initViews() {
        titleText = (TextView) findViewById(R.id.title_name);
        titleText.setText("发起投票");
        backButton = (ImageView) findViewById(R.id.title_back);
        saveButton = (Button) findViewById(R.id.title_save);
        saveButton.setText("保存");

        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        titleEdit = (EditText) findViewById(R.id.ballot_title);

        columnText = (TextView) findViewById(R.id.ballot_column);
        endTimeText = (TextView) findViewById(R.id.ballot_applyTime);
        imageView = (ImageView) findViewById(R.id.ballot_add_image);
        contentText = (TextView) findViewById(R.id.edit_content);

        visibleLine = findViewById(R.id.visible_line);
        visibleLinear = findViewById(R.id.visible_linear);

        visibleCommentLayout = (LinearLayout) findViewById(R.id.ballot_visible_comment);
        visibleCommentCheck = (CheckBox) findViewById(R.id.ballot_visible_comment_check);

        visibleOutLayout = (LinearLayout) findViewById(R.id.ballot_visible_out);
        visibleOutCheck = (CheckBox) findViewById(R.id.ballot_visible_out_check);

        visibleProductLayout = (LinearLayout) findViewById(R.id.ballot_visible_product);
        visibleProductCheck = (CheckBox) findViewById(R.id.ballot_visible_product_check);

        visibleLibLayout = (LinearLayout) findViewById(R.id.ballot_visible_lib);
        visibleLibCheck = (CheckBox) findViewById(R.id.ballot_visible_lib_check);

        optionsLayout = (LinearLayout) findViewById(R.id.ballot_options);
        addOptionButton = (Button) findViewById(R.id.ballot_add_option);

        mediaTitle = (TextView) findViewById(R.id.media_title);
        mediaList = (ListView) findViewById(R.id.media_list);
        addGoodButton = (Button) findViewById(R.id.ballot_add_good);
        addMediaButton = (Button) findViewById(R.id.ballot_add_media);

        completeButton = (Button) findViewById(R.id.ballot_complete);
    }

    /**
     * Routes every clickable view to onClick, sets up the media list, and then decides between
     * create mode and edit mode.
     */
    @Override protected void initData() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        columnText.setOnClickListener(this);
        endTimeText.setOnClickListener(this);
        contentText.setOnClickListener(this);

        visibleCommentLayout.setOnClickListener(this);
        visibleCommentCheck.setOnClickListener(this);

        visibleOutLayout.setOnClickListener(this);
        visibleOutCheck.setOnClickListener(this);

        visibleProductLayout.setOnClickListener(this);
        visibleProductCheck.setOnClickListener(this);

        visibleLibLayout.setOnClickListener(this);
        visibleLibCheck.setOnClickListener(this);

        imageView.setOnClickListener(this);

        addOptionButton.setOnClickListener(this);

        addGoodButton.setOnClickListener(this);
        addMediaButton.setOnClickListener(this);

        completeButton.setOnClickListener(this);

        imagePicker = new ImagePicker(this);

        mediaMap.clear();
        mediaItems = new ArrayList<>();
        // The adapter is given mediaItems itself, so later changes only need notifyDataSetChanged.
        mediaAdapter = new MediaAddAdapter(this, mediaItems, false);
        mediaAdapter.setListener(this);
        mediaList.setAdapter(mediaAdapter);

        options = new ArrayList<>();

        // A MediaBallot extra means editing: the option rows come from the server in bindBallot,
        // so none are added here.
        MediaBallot ballot = (MediaBallot) getIntent().getSerializableExtra("ballot");
        if (ballot != null) {
            ballotId = ballot.getId();
            loadBallotDetail(ballotId);
        } else {
            // A new ballot starts with two blank rows, the minimum buildRequestParams accepts;
            // they get the hints 选项1 and 选项2, and optionCount ends at 3.
            for (int i = 0; i < 2; i++) addOptionView("");
        }
    }

    /**
     * Fetches a ballot's detail by id. A transport error closes the screen because there is
     * nothing to edit. statusCode 0 applies the data, 1 means the login expired and opens
     * LoginActivity, and any other code, including -1 for a missing or unparsable status, shows
     * the server's msg. In all three status cases the screen stays open.
     */
    private void loadBallotDetail(String ballotId) {
        showProgress(getString(R.string.obtain_vote_info));

        OkHttpClientManager.getBuilder().addParam("activityPollId", ballotId)
                .url("http://api.server.example/shop-activity-poll/detail").build().enqueue(new StringCallback() {
            @Override public void onError(Call call, Exception e) {
                dismissProgress();
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
                showToastById(R.string.fail_server);
                finish();
            }

            @Override public void onSuccess(String response) {
                dismissProgress();
                LogUtils.logError(tag, "onSuccess", response);

                JSONObject jsonAll = JsonUtils.parseJSONObject(response, new JSONObject());

                switch (JsonUtils.getInt(jsonAll, "statusCode", -1)) {
                    case 0:
                        JSONObject jsonData = JsonUtils.getJSONObject(jsonAll, "data", new JSONObject());
                        applyBallotJson(jsonData);
                        break;
                    case 1:
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                        break;
                    default:
                        String errorMsg = JsonUtils.getString(jsonAll, "msg", "");
                        showToast(errorMsg);
                        break;
                }
            }
        });
    }

    /**
     * 应用投票的JSON数据
     */
    private void applyBallotJson(JSONObject json) {
        // Goods are parsed and appended before the media items, so goods come first in mediaItems
        // and in the list on screen.
        JSONArray goodArray = JsonUtils.getJSONArray(json, "shopMerchandiseList", new JSONArray());
        if (goodArray != null && goodArray.length() > 0) {
            ArrayList<? extends MediaItem> list = JsonParser2.parseBanners(goodArray);
            mediaItems.addAll(list);
            LogUtils.logIntError(tag, "mMediaList", mediaItems.size());
        }

        JSONArray mediaArray = JsonUtils.getJSONArray(json, "wemediaList", new JSONArray());
        if (mediaArray != null && mediaArray.length() > 0) {
            ArrayList<MediaItem> list = JsonParser2.parseMixedItems(mediaArray);
            mediaItems.addAll(list);
            LogUtils.logIntError(tag, "mMediaList", mediaItems.size());
        }

        // Rebuilds mediaMap from the combined list; if an id appears twice, the later item wins
        // the map entry.
        for (int i = 0; i < mediaItems.size(); i++) {
            mediaMap.put(mediaItems.get(i).getMediaId(), mediaItems.get(i));
        }

        // Copies the server fields into a MediaBallot so that bindBallot fills the views from a
        // single object.
        MediaBallot ballot = new MediaBallot();

        ballot.setId(JsonUtils.getString(json, "activityPollId", ""));
        ballot.setTitle(JsonUtils.getString(json, "name", ""));
        // The default "1" means a response without type is never treated as a quoted ballot, which
        // is type "3" in bindBallot.
        ballot.setFrom(JsonUtils.getString(json, "type", "1"));
        ballot.setColumnId(JsonUtils.getString(json, "topicId", ""));
        ballot.setColumnName(JsonUtils.getString(json, "topicName", ""));
        // A missing endTime becomes 0, which buildRequestParams later treats as no deadline
        // chosen.
        ballot.setEndTime(JsonUtils.getLong(json, "endTime", 0L));
        ballot.setImgUrl(JsonUtils.getString(json, "imgUrl", ""));
        ballot.setContent(JsonUtils.getString(json, "activityPollDetail", ""));

        String[] optArr = JsonUtils.getStringArray(json, "activityVotes", new String[0]);
        ArrayList<String> options = new ArrayList<>();
        Collections.addAll(options, optArr);
        ballot.setOptions(options);

        // The flags arrive as strings, and only an exact "1" turns a flag on; "0", "" or a missing
        // key leave the box unchecked. buildRequestParams sends them back under the same keys.
        String strOpenComment = JsonUtils.getString(json, "openComment", "");
        String strForShow = JsonUtils.getString(json, "forShow", "");
        String strForShare = JsonUtils.getString(json, "forShare", "");
        String strRelMerchandise = JsonUtils.getString(json, "relMershandise", "");

        ballot.setVisibleComment(strOpenComment.equals("1"));
        ballot.setVisibleProduct(strRelMerchandise.equals("1"));
        ballot.setVisibleLib(strForShare.equals("1"));
        ballot.setVisibleOut(strForShow.equals("1"));

        bindBallot(ballot);
    }

    /**
     * Fills every form field from the ballot and sets editMode. Quoted ballots (from "3") are then
     * locked to read-only.
     */
    private void bindBallot(MediaBallot ballot) {

        titleEdit.setText(ballot.getTitle());
        topicId = ballot.getColumnId();
        columnText.setText(StringUtils.isEmpty(ballot.getColumnName()) ? "" : ballot.getColumnName());
        endTime = ballot.getEndTime();
        // A zero endTime is still formatted and shown.
        String timeString = DateUtils.format(endTime, DateUtils.DATE_MINUTE_FORMAT);
        endTimeText.setText(timeString);
        imageUrl = ballot.getImgUrl();

        visibleCommentCheck.setChecked(ballot.isVisibleComment());
        visibleOutCheck.setChecked(ballot.isVisibleOut());
        visibleLibCheck.setChecked(ballot.isVisibleLib());
        visibleProductCheck.setChecked(ballot.isVisibleProduct());

        ImageLoader.getInstance().displayImage(imageUrl, imageView);

        contentHtml = ballot.getContent();
        // Whitelist.none() strips every tag and keeps only the text; leftover &nbsp; entities are
        // then removed for the preview.
        String plainText = Jsoup.clean(contentHtml, Whitelist.none());
        contentText.setText(plainText.replaceAll("&nbsp;", ""));

        // Replaces the options field with the server's list and appends one row per option. With
        // three options the hints read 选项1 to 选项3.
        options = ballot.getOptions();
        for (int i = 0; i < options.size(); i++) addOptionView(options.get(i));

        // The same refresh sequence follows every change to mediaItems: notify the adapter, show
        // mediaTitle only when items exist, then call ViewUtils.setListViewHeight.
        mediaAdapter.notifyDataSetChanged();
        if (mediaItems.size() > 0) mediaTitle.setVisibility(View.VISIBLE);
        else mediaTitle.setVisibility(View.GONE);
        ViewUtils.setListViewHeight(mediaList);

        // editMode is set only here, so it becomes true only after a detail load succeeds.
        editMode = true;
        titleText.setText("编辑投票");

        String from = ballot.getFrom();
        // Type "3" locks the title, deadline, image, content, option adding and each option field,
        // and hides the visibility section. The column picker, the media buttons and the complete
        // button stay active.
        if (from.equals("3")) {
            titleText.setText("编辑引用投票");

            visibleLine.setVisibility(View.GONE);
            visibleLinear.setVisibility(View.GONE);

            titleEdit.setEnabled(false);
            titleEdit.setClickable(false);
            titleEdit.setFocusable(false);
            titleEdit.setFocusableInTouchMode(false);

            endTimeText.setEnabled(false);
            endTimeText.setClickable(false);
            endTimeText.setFocusable(false);
            endTimeText.setFocusableInTouchMode(false);

            imageView.setEnabled(false);
            imageView.setClickable(false);
            imageView.setFocusable(false);
            imageView.setFocusableInTouchMode(false);

            contentText.setEnabled(false);
            contentText.setClickable(false);
            contentText.setFocusable(false);
            contentText.setFocusableInTouchMode(false);

            addOptionButton.setEnabled(false);
            addOptionButton.setClickable(false);
            addOptionButton.setFocusable(false);
            addOptionButton.setFocusableInTouchMode(false);
            // Each row's field is found by R.id.ballot_option; a row without that id is skipped by
            // the null check.
            for (int i = 0; i < optionsLayout.getChildCount(); i++) {
                View option = optionsLayout.getChildAt(i).findViewById(R.id.ballot_option);
                if (option != null) {
                    option.setEnabled(false);
                    option.setFocusable(false);
                    option.setFocusableInTouchMode(false);
                }
            }
        }
    }

    /**
     * 加载分类
     */
    private void loadTopics() {
        // A fresh empty list is assigned before the request; the callbacks either fill it or set
        // it to null. onResume calls this, so topics reload each time the screen comes back.
        topics = new ArrayList<>();
        OkHttpClientManager.getBuilder().url("http://api.server.example/wemedia/topic/list").build().enqueue(new StringCallback() {
            @Override public void onError(Call call, Exception e) {
                e.printStackTrace();
                topics = null;
                LogUtils.logError(tag, "onError", e.toString());
            }

            @Override public void onSuccess(String response) {
                LogUtils.logError(tag, "onSuccess", response);

                JSONObject jsonAll = JsonUtils.parseJSONObject(response, new JSONObject());

                switch (JsonUtils.getInt(jsonAll, "statusCode", -1)) {
                    case 0:
                        JSONArray jsonData = JsonUtils.getJSONArray(jsonAll, "data", new JSONArray());
                        ArrayList<SortInfo> list = JsonParser2.parseSortedTopics(jsonData);
                        topics.addAll(list);
                        break;
                    default:
                        topics = null;
                        break;
                }
            }
        });
    }

    /**
     * Acts on three topic states: null (load failed) shows an error, empty opens
     * MediaSettingActivity, and otherwise a single-choice list dialog opens.
     */
    private void showColumnPicker() {
        if (topics == null) {
            showToastById(R.string.fail_column);
        } else if (topics.size() == 0) {
            showToast("您还未设置栏目");
            openActivity(MediaSettingActivity.class);
        } else {
            // The dialog spans the screen width minus 50 pixels of padding on each side and is as
            // tall as its content.
            final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
            View dialogLayout = LayoutInflater.from(this).inflate(R.layout.layout_dialog_sort_media_list, null);

            Window window = dialog.getWindow();
            window.getDecorView().setPadding(50, 0, 50, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            dialog.setContentView(dialogLayout);

            dialog.show();

            // Picking an item closes the dialog at once and stores both the topic id and its name.
            // The OK button is hidden because nothing needs confirming, and cancel closes without
            // changes.
            SortSingleAdapter adapter = new SortSingleAdapter(topics, this, false);
            adapter.setOnItemCheckedListener(new SortSingleAdapter.OnItemCheckedListener() {
                @Override
                public void onItemChecked(int position) {
                    dialog.dismiss();
                    topicId = topics.get(position).getId();
                    MyVoteEditActivity.this.columnText.setText(topics.get(position).getName());
                }
            });

            ListView sortList = (ListView) dialogLayout.findViewById(R.id.sort_list);
            sortList.setAdapter(adapter);

            TextView title = (TextView) dialogLayout.findViewById(R.id.list_title);
            View yesButton = dialogLayout.findViewById(R.id.ok);
            View noButton = dialogLayout.findViewById(R.id.cancel);

            title.setText(getString(R.string.active_column_hint));
            yesButton.setVisibility(View.GONE);
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * 构造请求参数
     */
    private HashMap<String, Object> buildRequestParams() {
        // Checks the fields in a fixed order: title, deadline, content, image, then at least two
        // options. The first failure shows a toast and focuses or clicks the field, and null is
        // returned. Clicking the deadline, content or image view runs its onClick branch, which
        // opens the time picker, the rich editor or the photo popup.
        HashMap<String, Object> params = null;

        String name = titleEdit.getText().toString();

        // Rewrites contentHtml in place before validation, so the rewrite stays even when a later
        // check fails. For example "<p>a<br></p><p>" becomes "<p>a<br/></p>": the <br> is closed
        // and the trailing 3-character "<p>" is cut off.
        if (!StringUtils.isEmpty(contentHtml)) {
            contentHtml = contentHtml.replaceAll("<br>", "<br/>");
            contentHtml = contentHtml.replaceAll(".jpg\">", ".jpg\"/>");
            contentHtml = contentHtml.replaceAll("<p></p\">", "<br/>");
            if (contentHtml.endsWith("<p>")) {
                contentHtml = contentHtml.substring(0, contentHtml.length() - 3);
            }
        }

        if (StringUtils.isEmpty(name)) {
            showToastById(R.string.please_vote_name_hint);
            titleEdit.requestFocus();
        } else if (endTime == 0) {
            showToastById(R.string.please_choose_deadline);
            endTimeText.performClick();
        } else if (StringUtils.isEmpty(contentHtml)) {
            showToastById(R.string.please_vote_content_hint);
            contentText.performClick();
        } else if (StringUtils.isEmpty(imageUrl)) {
            showToastById(R.string.please_choose_main_image);
            imageView.performClick();
        } else {
            // Overwrites the options field with the non-empty row texts. createBallot and
            // updateBallot read that field after this returns, so this step must come first.
            options = collectOptions();
            if (options.size() < 2) {
                showToast("投票至少应包含两个选项");
            } else {

                params = new HashMap<>();
                params.put("activityPollId", ballotId);
                params.put("imgUrl", imageUrl);
                params.put("title", name);
                // topicId is sent only when a column was chosen or loaded.
                if (!StringUtils.isEmpty(topicId)) params.put("topicId", topicId);
                // endTime is sent as a decimal string, and each visibility flag as "1" or "0" from
                // its checkbox.
                params.put("endTime", "" + endTime);
                params.put("activityPollDetail", contentHtml);
                params.put("openComment", visibleCommentCheck.isChecked() ? "1" : "0");
                params.put("relMershandise", visibleProductCheck.isChecked() ? "1" : "0");
                params.put("forShare", visibleLibCheck.isChecked() ? "1" : "0");
                params.put("forShow", visibleOutCheck.isChecked() ? "1" : "0");
            }
        }

        return params;
    }

    /**
     * 创建投票
     */
    private void createBallot() {
        // Does nothing when validation fails. Otherwise it posts the form fields, then one
        // activityVotes entry per option, added from the last option to the first, then one id
        // entry per attached item.
        HashMap<String, Object> params = buildRequestParams();
        if (params != null) {
            showProgress("正在创建投票");

            PostBuilder builder = OkHttpClientManager.postBuilder();
            builder.url("http://api.server.example/shop-activity-poll/release");
            builder.setParams(params);

            for (int k = options.size() - 1; k >= 0; k--) {
                builder.addInterceptor(new Header("activityVotes", options.get(k)));
            }

            if (mediaItems != null && mediaItems.size() > 0) {
                for (int k = 0; k < mediaItems.size(); k++) {
                    MediaItem item = mediaItems.get(k);
                    // Items of type GOOD or SERVICE are sent under shopMerchandiseIds; every other
                    // type goes under wemediaIds, one entry per item.
                    if (item.getMediaType().equals(MediaItem.MediaType.GOOD) || item.getMediaType().equals(MediaItem.MediaType.SERVICE)) {
                        LogUtils.logError(tag, "shopMerchandiseIds", item.getMediaId());
                        builder.addInterceptor(new Header("shopMerchandiseIds", item.getMediaId()));
                    } else {
                        LogUtils.logError(tag, "wemediaIds", item.getMediaId());
                        builder.addInterceptor(new Header("wemediaIds", item.getMediaId()));
                    }
                }
            }

            builder.build().enqueue(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                    LogUtils.logError(tag, "onError", e.toString());
                    showToastById(R.string.fail_establish);
                }

                @Override
                public void onSuccess(String response) {
                    dismissProgress();
                    LogUtils.logError(tag, "onSuccess", response);

                    JSONObject jsonAll = JsonUtils.parseJSONObject(response, new JSONObject());

                    // Success shows a toast and closes the screen. statusCode 1 opens login and
                    // keeps the form so it can be sent again.
                    switch (JsonUtils.getInt(jsonAll, "statusCode", -1)) {
                        case 0:
                            showToast(getString(R.string.success_create));
                            finish();
                            break;
                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String errorMsg = JsonUtils.getString(jsonAll, "msg", "");
                            showToast(errorMsg);
                            break;
                    }
                }
            });
        }
    }

    /**
     * 更新投票
     */
    private void updateBallot() {
        // Builds the same request as createBallot and differs only in the update endpoint and the
        // progress, success and failure texts; a change to one usually belongs in both.
        HashMap<String, Object> params = buildRequestParams();
        if (params != null) {
            showProgress("正在修改投票");

            PostBuilder builder = OkHttpClientManager.postBuilder();
            builder.url("http://api.server.example/shop-activity-poll/update");
            builder.setParams(params);

            for (int k = options.size() - 1; k >= 0; k--) {
                builder.addInterceptor(new Header("activityVotes", options.get(k)));
            }

            if (mediaItems != null && mediaItems.size() > 0) {
                for (int k = 0; k < mediaItems.size(); k++) {
                    MediaItem item = mediaItems.get(k);
                    if (item.getMediaType().equals(MediaItem.MediaType.GOOD) || item.getMediaType().equals(MediaItem.MediaType.SERVICE)) {
                        LogUtils.logError(tag, "shopMerchandiseIds", item.getMediaId());
                        builder.addInterceptor(new Header("shopMerchandiseIds", item.getMediaId()));
                    } else {
                        LogUtils.logError(tag, "wemediaIds", item.getMediaId());
                        builder.addInterceptor(new Header("wemediaIds", item.getMediaId()));
                    }
                }
            }

            builder.build().enqueue(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                    LogUtils.logError(tag, "onError", e.toString());
                    showToastById(R.string.fail_update);
                }

                @Override
                public void onSuccess(String response) {
                    dismissProgress();
                    LogUtils.logError(tag, "onSuccess", response);

                    JSONObject jsonAll = JsonUtils.parseJSONObject(response, new JSONObject());

                    switch (JsonUtils.getInt(jsonAll, "statusCode", -1)) {
                        case 0:
                            showToast(getString(R.string.success_modify));
                            finish();
                            break;
                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String errorMsg = JsonUtils.getString(jsonAll, "msg", "");
                            showToast(errorMsg);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Appends one option row. The hint always uses the current optionCount whether or not text is
     * given; text is filled only when non-empty. setMaxEms limits the field's width in ems, not
     * its character count.
     */
    private void addOptionView(String optionText) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_option_add, null);
        EditText editText = (EditText) view.findViewById(R.id.ballot_option);
        editText.setMaxEms(50);
        if (StringUtils.isEmpty(optionText)) {
            editText.setHint("选项" + optionCount);
        } else {
            editText.setHint("选项" + optionCount);
            editText.setText(optionText);
        }
        optionCount++;

        optionsLayout.addView(view);

        handler.post(new Runnable() {
            @Override public void run() {
            }
        });
    }

    /**
     * 收集选项
     */
    private ArrayList<String> collectOptions() {
        // Walks the rows in child order. A direct EditText child is read as is, and for a
        // LinearLayout child its first child is read as the EditText. Empty texts are dropped
        // without leaving gaps, so rows "A", "", "B" give [A, B].
        int count = optionsLayout.getChildCount();
        ArrayList<String> list = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            View view = optionsLayout.getChildAt(i);

            if (view instanceof EditText) {
                EditText editText = (EditText) view;
                String str = editText.getText().toString();
                if (!StringUtils.isEmpty(str)) {
                    list.add(str);
                }
            } else if (view instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) view;
                EditText editText = (EditText) linearLayout.getChildAt(0);
                String str = editText.getText().toString();
                if (!StringUtils.isEmpty(str)) {
                    list.add(str);
                }
            }
        }

        return list;
    }

    /**
     * 上传图片
     */
    private void uploadImage(String path) {
        // Checks the network, then the file. A missing file closes the progress already shown and
        // shows an error. Otherwise the file is posted as multipart field "uploadImage"; on
        // statusCode 0 the returned image's URL becomes imageUrl and is displayed.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();

            File file = new File(path);

            if (!file.exists()) {
                dismissProgress();
                showToastById(R.string.fail_image);
            } else {
                OkHttpClientManager.postBuilder().url("http://api.server.example/wemedia-image/add-image-from-upload").addFile("uploadImage", file.getName(), file).build().enqueue(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.logError(tag, "onError", e.toString());
                        showToastById(R.string.fail_server);
                    }

                    @Override
                    public void onSuccess(String response) {
                        dismissProgress();
                        LogUtils.logError(tag, "onSuccess", response);

                        JSONObject jsonAll = JsonUtils.parseJSONObject(response, new JSONObject());

                        switch (JsonUtils.getInt(jsonAll, "statusCode", -1)) {
                            case 0:
                                showToast(getString(R.string.success_upload));

                                NetImage netImage = JsonParser2.parseWemediaImage(jsonAll);
                                imageUrl = netImage.getUrl();
                                ImageLoader.getInstance().displayImage(imageUrl, imageView);
                                break;
                            case 1:
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String errorMsg = JsonUtils.getString(jsonAll, "msg", "");
                                showToast(errorMsg);
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * Reloads topics on every resume, including the first, so a column list changed in
     * MediaSettingActivity shows up on return.
     */
    @Override protected void onResume() {
        super.onResume();
        loadTopics();
    }

    /**
     * Handles the screen's views and the photo popup's buttons; clicks on the checkboxes
     * themselves hit the default case and only toggle natively.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.ballot_column:
                showColumnPicker();
                break;
            case R.id.ballot_applyTime:
                // The picker opens at the current date. A selection updates both the label and
                // endTime in milliseconds, which the create and update requests send.
                TimePickerDialog2 pickerDialog2 = new TimePickerDialog2.TimePickerBuilder(getSupportFragmentManager())
                        .setOnTimeSelectListener(new OnTimeSelectListener() {
                            @Override
                            public void onTimeSelect(Date date) {
                                endTimeText.setText(DateUtils.DATE_MINUTE_FORMAT.format(date));
                                endTime = DateUtils.toMillis(date);
                            }
                        }).setCurrentDate(new Date()).build();
                pickerDialog2.show();
                break;
            case R.id.ballot_add_image:
                // Hides the keyboard before the photo popup covers the screen.
                DisplayUtils.hideKeyboard(v);

                View rootView = getWindow().getDecorView();
                photoPopup = new PhotoPopup(this, this, false);
                photoPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                break;
            case R.id.edit_content:
                // Opens the rich editor with the current HTML and from 102; onNewIntent accepts
                // edited HTML that arrives under from "rich_text".
                Intent intent = new Intent(this, RichEditActivity.class);
                intent.putExtra("bundle", contentHtml);
                intent.putExtra("from", 102);
                startActivity(intent);
                break;
            // Tapping a whole row toggles its checkbox, so the row and the box change the same
            // state.
            case R.id.ballot_visible_comment:
                visibleCommentCheck.setChecked(!visibleCommentCheck.isChecked());
                break;
            case R.id.ballot_visible_out:
                visibleOutCheck.setChecked(!visibleOutCheck.isChecked());
                break;
            case R.id.ballot_visible_product:
                visibleProductCheck.setChecked(!visibleProductCheck.isChecked());
                break;
            case R.id.ballot_visible_lib:
                visibleLibCheck.setChecked(!visibleLibCheck.isChecked());
                break;
            case R.id.ballot_add_option:
                // Refuses once 20 rows exist: after the 20th row optionCount is 21, which exceeds
                // 20.
                if (optionCount > 20) {
                    showToast("最多添加20个选项");
                } else {
                    addOptionView("");
                }
                break;
            case R.id.ballot_add_good:
                // Goods and media share one limit of 50 attached items. The picker gets the
                // current map so it can show the existing selection, and it returns result code
                // 1007 or 1010, both handled in onActivityResult.
                if (mediaItems.size() >= 50) {
                    showToast("添加数量超过限制");
                } else {
                    Intent addGoodIntent = new Intent(this, MediaAddGoodActivity.class);
                    MediaExtra extra = new MediaExtra();
                    extra.setExtras(mediaMap);
                    addGoodIntent.putExtra("bundle", extra);
                    startActivityForResult(addGoodIntent, 10002);
                }
                break;
            case R.id.ballot_add_media:
                if (mediaItems.size() >= 50) {
                    showToast("添加数量超过限制");
                } else {
                    Intent addInsetIntent = new Intent(this, MediaAddInsetActivity.class);
                    MediaExtra extra = new MediaExtra();
                    extra.setExtras(mediaMap);
                    addInsetIntent.putExtra("bundle", extra);
                    startActivityForResult(addInsetIntent, 10002);
                }
                break;
            case R.id.ballot_complete:
                if (editMode) {
                    updateBallot();
                } else {
                    createBallot();
                }
                break;
            // Each popup button dismisses the popup first. The library choice uses request code
            // 10003, and its URL comes back with result code 1012.
            case R.id.btn_take_photo:
                if (photoPopup != null) photoPopup.dismiss();
                imagePicker.captureFromCamera();
                break;
            case R.id.btn_pick_photo:
                if (photoPopup != null) photoPopup.dismiss();
                imagePicker.pickFromGallery();
                break;
            case R.id.btn_system_photo:
                if (photoPopup != null) photoPopup.dismiss();
                Intent libIntent = new Intent(this, MediaImageLibraryActivity.class);
                libIntent.putExtra("from", 8);
                startActivityForResult(libIntent, 10003);
                break;
            default:
                break;
        }
    }

    /**
     * Logs Enter and returns false, so the key event is never consumed.
     */
    @Override public boolean onKey(View v, int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            LogUtils.logError(tag, "onKey", "KEYCODE_ENTER");
        }

        return false;
    }

    /**
     * Handles intents delivered to this running instance. "add_main_image" replaces the main image
     * URL, and "rich_text" replaces contentHtml and refreshes the preview with the same stripping
     * as bindBallot.
     */
    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.getStringExtra("from") != null) {
            String from = intent.getStringExtra("from");
            if (from.equals("add_main_image")) {
                imageUrl = intent.getStringExtra("url");
                ImageLoader.getInstance().displayImage(imageUrl, imageView);
            } else if (from.equals("rich_text")) {
                contentHtml = intent.getStringExtra("bundle");
                String plainText = Jsoup.clean(contentHtml, Whitelist.none());
                contentText.setText(plainText.replaceAll("&nbsp;", ""));
            }
        }
    }

    /**
     * An OK result for any request other than 10002 is treated as a camera or gallery result. A
     * library pick is recognised only by code 10003 with result 1012. The media-result switch then
     * runs on resultCode alone, whatever the request code.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode != 10002) {
            String resultPath = imagePicker.getResultPath(requestCode, resultCode, data);

            if (!StringUtils.isEmpty(resultPath)) {
                try {
                    // The compressed copy goes to a new file named with the current milliseconds
                    // under StoragePaths.imageDir, and that copy is what gets uploaded.
                    String outPath = StoragePaths.imageDir + File.separator + System.currentTimeMillis() + ".jpg";
                    File file = new File(outPath);
                    // An IOException from creating the file ends with an error toast, and nothing
                    // is uploaded.
                    if (!file.exists()) file.createNewFile();
                    String compressPath = ImageUtils.compressAndSave(ImageUtils.decodeFile(resultPath), outPath, 500);
                    uploadImage(compressPath);
                } catch (IOException e) {
                    e.printStackTrace();
                    showToastById(R.string.fail_image);
                }
            }
        } else if (requestCode == 10003 && resultCode == 1012) {
            Bundle extras = data.getExtras();
            imageUrl = extras.getString("data");
            ImageLoader.getInstance().displayImage(imageUrl, imageView);
        }

        // Result codes 1007 and 1010 both carry a MediaExtra and are applied the same way.
        switch (resultCode) {
            case 1007:
                applyMediaResult(data);
                break;
            case 1010:
                applyMediaResult(data);
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the whole attached-item selection with what the picker returned. The list is
     * cleared in place and refilled from the picker's map through MediaListUtil, so the list and
     * the map describe the same items.
     */
    private void applyMediaResult(Intent data) {
        mediaItems.clear();
        mediaMap.clear();

        MediaExtra extra = (MediaExtra) data.getSerializableExtra("bundle");
        mediaMap = extra.getExtras();
        ArrayList<MediaItem> items = MediaListUtil.toMediaList(mediaMap);
        mediaItems.addAll(items);

        mediaAdapter.notifyDataSetChanged();
        if (mediaItems.size() > 0) mediaTitle.setVisibility(View.VISIBLE);
        else mediaTitle.setVisibility(View.GONE);
        ViewUtils.setListViewHeight(mediaList);

        LogUtils.logIntError(tag, "mMediaList", mediaItems.size());

        // Scrolls to the bottom in a posted runnable, which runs only after the current call has
        // returned.
        handler.post(new Runnable() {
            @Override public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void onMediaSelected(int position) {

    }

    /**
     * Reads the id before removing the item, then drops it from both mediaMap and mediaItems,
     * keeping the two in step.
     */
    @Override
    public void onMediaDeleted(int position) {
        String key = mediaItems.get(position).getMediaId();
        mediaMap.remove(key);
        mediaItems.remove(position);

        mediaAdapter.notifyDataSetChanged();
        if (mediaItems.size() > 0) mediaTitle.setVisibility(View.VISIBLE);
        else mediaTitle.setVisibility(View.GONE);
        ViewUtils.setListViewHeight(mediaList);

        handler.post(new Runnable() {
            @Override public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void onMediaMoved(int position) {

    }

}
