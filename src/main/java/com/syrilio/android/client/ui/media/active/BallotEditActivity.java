/*
 * Lets a shop user create a ballot or edit a stored one: a title, a column (topic), a deadline, a
 * main image, rich-text content, option rows, three visibility flags and a list of linked goods
 * and media. onCreate builds the views and listeners. When the intent carries a "Ballot", the
 * detail is fetched and parseBallot then fillBallot load it and switch the screen to edit mode;
 * otherwise two empty option rows are added. Other screens hand results back through onNewIntent
 * (main image URL, rich content) and onActivityResult (camera or gallery picks, media selections).
 * The complete button runs collectForm, which validates and builds the shared fields, then posts
 * to the release or update endpoint with the options and media ids appended, and the static
 * callback classes at the bottom write the replies back into this activity's fields.
 */
package com.syrilio.android.client.ui.media.active;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.syrilio.android.client.ui.media.MediaListUtil;
import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.media.MediaAddAdapter;
import com.syrilio.android.client.adapter.SortListAdapter;
import com.syrilio.android.client.config.AppConfig;
import com.syrilio.android.client.model.BallotInfo;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.model.MediaBundle;
import com.syrilio.android.client.model.MediaItem;
import com.syrilio.android.client.model.MediaParser;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.builder.PostFormBuilder;
import com.syrilio.android.client.okhttp.params.FormParam;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.RichEditActivity;
import com.syrilio.android.client.ui.shop.goods.image.ImagePicker;
import com.syrilio.android.client.ui.media.MediaAddGoodActivity;
import com.syrilio.android.client.ui.media.MediaAddInsetActivity;
import com.syrilio.android.client.ui.media.OnMediaActionListener;
import com.syrilio.android.client.ui.media.MediaSettingActivity;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.ImageUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListViewUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.popup.ImageSourcePopup;
import com.syrilio.android.client.view.timepicker.builder.TimePickerBuilder;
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
import android.os.Looper;
import com.syrilio.android.client.ui.media.DismissDialogListener;
import com.syrilio.android.client.ui.media.MediaCategoriesCallback;
import com.syrilio.android.client.ui.media.MediaRequestCallback;
import com.syrilio.android.client.ui.media.MediaResultCallback;
import com.syrilio.android.client.ui.media.ScrollDownRunnable;
import com.syrilio.android.client.view.timepicker.DateTimePickListener;

/**
 * Acts as the click listener for every form view and for the image-source popup's buttons, and as
 * the media adapter's listener for deletions.
 */
public class BallotEditActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener, OnMediaActionListener {

    private ImagePicker imagePicker;
    private ImageSourcePopup imageSourcePopup;

    private TextView titleBarText;
    private Button titleBarSaveButton;
    private ImageView titleBarBackButton;
    ScrollView scrollView;
    private EditText ballotTitleEdit;
    TextView columnText;
    TextView applyTimeText;
    ImageView mainImage;
    private TextView contentText;
    private View visibleLine, visibleLayout;
    private CheckBox outVisibleCheck, productVisibleCheck, libVisibleCheck;
    private LinearLayout outVisibleLayout, productVisibleLayout, libVisibleLayout;
    private LinearLayout optionsLayout;
    private Button addOptionButton;
    private TextView mediaTitleText;
    private ListView mediaListView;
    private Button addGoodButton;
    private Button addMediaButton;
    private Button completeButton;
    /**
     * Set only by fillBallot, so it becomes true once a stored ballot has loaded; it decides
     * whether completing calls updateBallot or createBallot.
     */
    private boolean editMode;

    /**
     * The linked goods and media in display order; the adapter holds this same list object, so
     * each change is followed by notifyDataSetChanged.
     */
    private ArrayList<MediaItem> mediaItems;
    /**
     * The same items keyed by media id; passed to the picker screens as the current selection and
     * replaced wholesale by their result. It must stay in step with mediaItems, as onMediaDeleted
     * keeps it.
     */
    private HashMap<Object, Object> selectedMediaMap = new HashMap<>();
    private MediaAddAdapter mediaAdapter;

    ArrayList<Category> topicList;
    /**
     * Id of the ballot being edited, null for a new one; it is sent as activityPollId either way.
     */
    private String ballotId;
    /**
     * The rich content with its markup; contentText only ever shows a tag-free copy of it.
     */
    private String contentHtml;
    /**
     * Filled from the detail response, then overwritten by collectOptions each time the form is
     * collected.
     */
    private ArrayList<String> voteOptions;
    /**
     * Deadline in milliseconds; 0 means not chosen and stops collectForm.
     */
    long endTime;
    String imageUrl;
    String topicId;
    /**
     * Number for the next row's hint; it counts rows ever added, never goes down, and also caps
     * new rows at 20.
     */
    private int optionCounter = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 打开页面时隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_ballot_edit);
        // initViews must run first, because initData attaches listeners to the views it looks up.
        initViews();
        initData();
    }

    @Override
    protected void initViews() {

        titleBarText = (TextView) findViewById(R.id.titlebar_tonglif_title);
        titleBarText.setText("发起投票");
        titleBarBackButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        titleBarSaveButton = (Button) findViewById(R.id.titlebar_tonglif_save);
        titleBarSaveButton.setText("保存");

        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        ballotTitleEdit = (EditText) findViewById(R.id.ballot_title);
        columnText = (TextView) findViewById(R.id.ballot_column);
        applyTimeText = (TextView) findViewById(R.id.ballot_applyTime);
        mainImage = (ImageView) findViewById(R.id.ballot_add_image);
        contentText = (TextView) findViewById(R.id.edit_content);
        visibleLine = findViewById(R.id.visible_line);
        visibleLayout = findViewById(R.id.visible_linear);
        outVisibleLayout = (LinearLayout) findViewById(R.id.ballot_visible_out);
        outVisibleCheck = (CheckBox) findViewById(R.id.ballot_visible_out_check);
        productVisibleLayout = (LinearLayout) findViewById(R.id.ballot_visible_product);
        productVisibleCheck = (CheckBox) findViewById(R.id.ballot_visible_product_check);
        libVisibleLayout = (LinearLayout) findViewById(R.id.ballot_visible_lib);
        libVisibleCheck = (CheckBox) findViewById(R.id.ballot_visible_lib_check);
        optionsLayout = (LinearLayout) findViewById(R.id.ballot_options);
        addOptionButton = (Button) findViewById(R.id.ballot_add_option);
        mediaTitleText = (TextView) findViewById(R.id.media_title);
        mediaListView = (ListView) findViewById(R.id.media_list);
        addGoodButton = (Button) findViewById(R.id.ballot_add_good);
        addMediaButton = (Button) findViewById(R.id.ballot_add_media);
        completeButton = (Button) findViewById(R.id.ballot_complete);
    }

    @Override
    protected void initData() {
        titleBarBackButton.setOnClickListener(this);
        titleBarSaveButton.setOnClickListener(this);
        columnText.setOnClickListener(this);
        applyTimeText.setOnClickListener(this);
        contentText.setOnClickListener(this);
        outVisibleLayout.setOnClickListener(this);
        outVisibleCheck.setOnClickListener(this);
        productVisibleLayout.setOnClickListener(this);
        productVisibleCheck.setOnClickListener(this);
        libVisibleLayout.setOnClickListener(this);
        libVisibleCheck.setOnClickListener(this);
        mainImage.setOnClickListener(this);
        addOptionButton.setOnClickListener(this);
        addGoodButton.setOnClickListener(this);
        addMediaButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);

        // Created before any click can start a camera or gallery pick, and used again in
        // onActivityResult to read the picked path.
        imagePicker = new ImagePicker(this);
        selectedMediaMap.clear();
        mediaItems = new ArrayList<>();
        mediaAdapter = new MediaAddAdapter(this, mediaItems, false);
        mediaAdapter.setListener(this);
        mediaListView.setAdapter(mediaAdapter);

        voteOptions = new ArrayList<>();
        // A serialized BallotInfo under "Ballot" selects edit mode; only its id is used here, and
        // everything else is reloaded from the server.
        BallotInfo ballotInfo = (BallotInfo) getIntent().getSerializableExtra("Ballot");
        if (ballotInfo != null) {
            ballotId = ballotInfo.getId();
            // 编辑时根据Id请求投票详情
            requestBallotDetail(ballotId);

        } else {
            // 新建时默认添加两个选项
            for (int i = 0; i < 2; i++) {
                addOptionView("");
            }
        }
    }

    /**
     * Shows a progress message and asks for the full ballot by id; BallotDetailCallback hands its
     * "data" object to parseBallot, or closes the screen on failure.
     */
    private void requestBallotDetail(String ballotId) {
        showProgress(getString(R.string.obtain_vote_info));
        HttpClient.get()
                .addParams("activityPollId", ballotId)
                .url("http://api.service.example/shop-activity-poll/detail")
                .build()
                .execute(new BallotDetailCallback(this));
    }

    /**
     * Turns the detail JSON into media items and a BallotInfo. Goods come first, then media, each
     * appended to mediaItems and mirrored in selectedMediaMap by id. Missing keys fall back to
     * defaults: type "1", endTime 0, empty strings, no votes. The three flags are true only for
     * the exact string "1", so "0", "" or a missing key all leave their box unchecked.
     */
    private void parseBallot(JSONObject response) {
        JSONArray shopArray = JsonUtils.getJSONArray(response, "shopMerchandiseList", new JSONArray());
        if (shopArray != null && shopArray.length() > 0) {
            mediaItems.addAll(MediaParser.parseGoods(shopArray));
            LogUtils.debug(TAG, "mMediaList", mediaItems.size());
        }
        JSONArray wemediaArray = JsonUtils.getJSONArray(response, "wemediaList", new JSONArray());
        if (wemediaArray != null && wemediaArray.length() > 0) {
            mediaItems.addAll(MediaParser.parseWemedia(wemediaArray));
            LogUtils.debug(TAG, "mMediaList", mediaItems.size());
        }
        for (int i = 0; i < mediaItems.size(); i++) {
            selectedMediaMap.put(mediaItems.get(i).getId(), mediaItems.get(i));
        }
        BallotInfo ballotInfo = new BallotInfo();
        ballotInfo.setId(JsonUtils.getString(response, "activityPollId", ""));
        ballotInfo.setName(JsonUtils.getString(response, "name", ""));
        ballotInfo.setType(JsonUtils.getString(response, "type", "1"));
        ballotInfo.setTopicId(JsonUtils.getString(response, "topicId", ""));
        ballotInfo.setTopicName(JsonUtils.getString(response, "topicName", ""));
        ballotInfo.setEndTime(JsonUtils.getLong(response, "endTime", 0L));
        ballotInfo.setImgUrl(JsonUtils.getString(response, "imgUrl", ""));
        ballotInfo.setDetail(JsonUtils.getString(response, "activityPollDetail", ""));
        // A missing activityVotes key gives an empty array, so fillBallot adds no option rows.
        String[] mvoteOptions = JsonUtils.getStringArray(response, "activityVotes", new String[0]);
        ArrayList<String> arrayList = new ArrayList<>();
        Collections.addAll(arrayList, mvoteOptions);
        ballotInfo.setVotes(arrayList);
        String mforShow = JsonUtils.getString(response, "forShow", "");
        String mforShare = JsonUtils.getString(response, "forShare", "");
        String mrelMershandise = JsonUtils.getString(response, "relMershandise", "");
        ballotInfo.setRelMerchandise(mrelMershandise.equals("1"));
        ballotInfo.setForShare(mforShare.equals("1"));
        ballotInfo.setForShow(mforShow.equals("1"));
        fillBallot(ballotInfo);
    }

    /**
     * Copies a loaded ballot into the views and fields that collectForm later reads back, so an
     * unchanged form resubmits the stored values. It also sets editMode, so completing updates
     * rather than creates.
     */
    private void fillBallot(BallotInfo ballotInfo) {
        ballotTitleEdit.setText(ballotInfo.getName());
        topicId = ballotInfo.getTopicId();
        columnText.setText(StringUtils.isEmpty(ballotInfo.getTopicName()) ? "" : ballotInfo.getTopicName());
        endTime = ballotInfo.getEndTime();
        // An endTime of 0 from a missing key is still formatted here, but collectForm treats it as
        // unset.
        applyTimeText.setText(DateUtils.getData(endTime, DateUtils.DATE_PATTERN));
        imageUrl = ballotInfo.getImgUrl();
        outVisibleCheck.setChecked(ballotInfo.isForShow());
        libVisibleCheck.setChecked(ballotInfo.isForShare());
        productVisibleCheck.setChecked(ballotInfo.isRelMerchandise());
        ImageLoader.getInstance().displayImage(imageUrl, mainImage);
        contentHtml = ballotInfo.getDetail();
        // Whitelist.none() strips every tag, so the summary shows plain text while contentHtml
        // keeps the markup for saving. Entities such as &nbsp; survive cleaning and are removed by
        // hand.
        String strRepNoHtml = Jsoup.clean(contentHtml, Whitelist.none());
        contentText.setText(strRepNoHtml.replaceAll("&nbsp;", ""));
        voteOptions = ballotInfo.getVotes();
        // Rows are appended to optionsLayout; in edit mode initData added none, so the rows match
        // the stored votes and their hints count from 1.
        for (int i = 0; i < voteOptions.size(); i++) {
            addOptionView(voteOptions.get(i));
        }
        // mediaItems was filled in parseBallot, but the adapter is only told now; the list height
        // is then recomputed for the new item count.
        mediaAdapter.notifyDataSetChanged();
        if (mediaItems.size() > 0) {
            mediaTitleText.setVisibility(View.VISIBLE);
        } else {
            mediaTitleText.setVisibility(View.GONE);
        }
        ListViewUtils.updateListHeight(mediaListView);
        editMode = true;
        titleBarText.setText("编辑投票");
        String mulType = ballotInfo.getType();
        // 引用的投票不能修改标题、截止时间、主图、内容和选项
        if (mulType.equals("3")) {
            titleBarText.setText("编辑引用投票");
            // The add-option button and the option rows already added are disabled below. The
            // column and the linked media stay editable.
            visibleLine.setVisibility(View.GONE);
            visibleLayout.setVisibility(View.GONE);
            ballotTitleEdit.setEnabled(false);
            ballotTitleEdit.setClickable(false);
            ballotTitleEdit.setFocusable(false);
            ballotTitleEdit.setFocusableInTouchMode(false);
            applyTimeText.setEnabled(false);
            applyTimeText.setClickable(false);
            applyTimeText.setFocusable(false);
            applyTimeText.setFocusableInTouchMode(false);
            mainImage.setEnabled(false);
            mainImage.setClickable(false);
            mainImage.setFocusable(false);
            mainImage.setFocusableInTouchMode(false);
            contentText.setEnabled(false);
            contentText.setClickable(false);
            contentText.setFocusable(false);
            contentText.setFocusableInTouchMode(false);
            addOptionButton.setEnabled(false);
            addOptionButton.setClickable(false);
            addOptionButton.setFocusable(false);
            addOptionButton.setFocusableInTouchMode(false);
            // This loop runs after the stored option rows were added above, so each of them is
            // locked; each row's EditText is found by id inside its inflated layout.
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
     * Replaces topicList with a new empty list and hands that same object to TopicListCallback,
     * which fills it for showColumnDialog. Because onResume calls this, the topics are requested
     * again each time the screen comes back, for example after MediaSettingActivity.
     */
    private void requestTopicList() {
        topicList = new ArrayList<>();
        HttpClient.get()
                .url("http://api.service.example/wemedia/topic/list")
                .build()
                .execute(new TopicListCallback(this));
    }

    /**
     * Three cases: with no list a failure toast is shown; an empty list sends the user to
     * MediaSettingActivity to set up columns; otherwise a dialog lists the topics and a click on
     * one picks it.
     */
    private void showColumnDialog() {
        if (topicList == null) {
            showToastRes(R.string.fail_column);
        } else if (topicList.size() == 0) {
            showToast("您还未设置栏目");
            openActivity(MediaSettingActivity.class);
        } else {
            Dialog dialog = new Dialog(this, R.style.ScreenDialog);
            View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_sort_media_list, null);
            Window dlgWin = dialog.getWindow();
            View decorView = dlgWin.getDecorView();
            // The dialog fills the width less 50 px on each side and is as tall as its content.
            decorView.setPadding(50, 0, 50, 0);
            WindowManager.LayoutParams lp = dlgWin.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dlgWin.setAttributes(lp);
            dialog.setContentView(view);
            dialog.show();

            SortListAdapter adapter = new SortListAdapter(topicList, this, false);
            adapter.setListener(new ColumnSelectListener(this, dialog));
            ListView listView = (ListView) view.findViewById(R.id.sort_list);
            listView.setAdapter(adapter);
            TextView title = (TextView) view.findViewById(R.id.list_title);
            View ok = view.findViewById(R.id.ok);
            View cancel = view.findViewById(R.id.cancel);
            title.setText(getString(R.string.active_column_hint));
            // With no OK button, choosing a row closes the dialog through ColumnSelectListener,
            // and cancel only closes it.
            ok.setVisibility(View.GONE);
            cancel.setOnClickListener(new ColumnCancelListener(this, dialog));
        }
    }

    /**
     * Validates the form and returns the fields shared by release and update, or null after a
     * toast for the first failing check. Checks run in the order title, deadline, content, main
     * image, options; a failing field gets focus or has its click performed so its editor or
     * picker opens. On success voteOptions holds the non-empty option texts, which the callers
     * append separately.
     */
    private HashMap<String, Object> collectForm() {
        HashMap<String, Object> params = null;
        String activityPollId = ballotId;
        String title = ballotTitleEdit.getText().toString();
        // The markup is rewritten on the field itself, so the changes persist for later saves and
        // for the rich editor.
        if (!StringUtils.isEmpty(contentHtml)) {
            contentHtml = contentHtml.replaceAll("<br>", "<br/>");
            contentHtml = contentHtml.replaceAll(".jpg\">", ".jpg\"/>");
            contentHtml = contentHtml.replaceAll("<p></p\">", "<br/>");
            // 去掉末尾多余的<p>
            if (contentHtml.endsWith("<p>")) {
                // Drops the three characters of the trailing tag, e.g. "<p>a</p><p>" becomes
                // "<p>a</p>".
                contentHtml = contentHtml.substring(0, contentHtml.length() - 3);
            }
        }
        if (StringUtils.isEmpty(title)) {
            showToastRes(R.string.please_vote_name_hint);
            ballotTitleEdit.requestFocus();

        } else if (endTime == 0) {
            showToastRes(R.string.please_choose_deadline);
            // performClick runs onClick for this view, so the deadline picker opens.
            applyTimeText.performClick();

        } else if (StringUtils.isEmpty(contentHtml)) {
            showToastRes(R.string.please_vote_content_hint);
            contentText.performClick();

        } else if (StringUtils.isEmpty(imageUrl)) {
            showToastRes(R.string.please_choose_main_image);
            mainImage.performClick();

        } else {
            voteOptions = collectOptions();
            // Blank rows were already dropped, so three rows with one left empty count as two and
            // pass.
            if (voteOptions.size() < 2) {
                showToast("投票至少应包含两个选项");
            } else {
                params = new HashMap<>();
                params.put("activityPollId", activityPollId);
                params.put("imgUrl", imageUrl);
                params.put("title", title);
                // topicId is optional: with no column chosen the key is left out of the form.
                if (!StringUtils.isEmpty(topicId)) {
                    params.put("topicId", topicId);
                }
                // Sent as a decimal string of epoch milliseconds.
                params.put("endTime", endTime + "");
                params.put("activityPollDetail", contentHtml);
                // Flags go out as "1" or "0", the same form parseBallot reads back.
                params.put("relMershandise", productVisibleCheck.isChecked() ? "1" : "0");
                params.put("forShare", libVisibleCheck.isChecked() ? "1" : "0");
                params.put("forShow", outVisibleCheck.isChecked() ? "1" : "0");
            }
        }
        return params;
    }

    /**
     * Posts a new ballot to the release endpoint; BallotReleaseCallback closes the screen on
     * success. Nothing is sent when collectForm returns null.
     */
    private void createBallot() {
        HashMap<String, Object> form = collectForm();
        if (form == null) {
            return;
        }
        showProgress("正在创建投票");
        PostFormBuilder requestBuilder = HttpClient.post();
        requestBuilder.url("http://api.service.example/shop-activity-poll/release");
        requestBuilder.params(form);

        // Each option is a separate repeated activityVotes field, added from last to first:
        // options A, B, C are appended as C, B, A.
        for (int i = voteOptions.size() - 1; i >= 0; i--) {
            requestBuilder.addParam(new FormParam("activityVotes", voteOptions.get(i)));
        }

        // Goods and services go under shopMerchandiseIds and every other media type under
        // wemediaIds, one field per item in list order.
        if (mediaItems != null && mediaItems.size() > 0) {
            for (int i = 0; i < mediaItems.size(); i++) {
                MediaItem media = mediaItems.get(i);
                if (media.getMediaType().equals(MediaItem.MediaType.GOOD) || media.getMediaType().equals(MediaItem.MediaType.SERVICE)) {
                    LogUtils.debug(TAG, "shopMerchandiseIds", media.getId());
                    requestBuilder.addParam(new FormParam("shopMerchandiseIds", media.getId()));
                } else {
                    LogUtils.debug(TAG, "wemediaIds", media.getId());
                    requestBuilder.addParam(new FormParam("wemediaIds", media.getId()));
                }
            }
        }

        requestBuilder.build().execute(new BallotReleaseCallback(this));
    }

    /**
     * Builds the same request as createBallot but for the update endpoint, with activityPollId
     * taken from the loaded ballot and BallotUpdateCallback handling the reply.
     */
    private void updateBallot() {
        HashMap<String, Object> form = collectForm();
        if (form == null) {
            return;
        }
        showProgress("正在修改投票");
        PostFormBuilder requestBuilder = HttpClient.post();
        requestBuilder.url("http://api.service.example/shop-activity-poll/update");
        requestBuilder.params(form);

        for (int i = voteOptions.size() - 1; i >= 0; i--) {
            requestBuilder.addParam(new FormParam("activityVotes", voteOptions.get(i)));
        }

        if (mediaItems != null && mediaItems.size() > 0) {
            for (int i = 0; i < mediaItems.size(); i++) {
                MediaItem media = mediaItems.get(i);
                if (media.getMediaType().equals(MediaItem.MediaType.GOOD) || media.getMediaType().equals(MediaItem.MediaType.SERVICE)) {
                    LogUtils.debug(TAG, "shopMerchandiseIds", media.getId());
                    requestBuilder.addParam(new FormParam("shopMerchandiseIds", media.getId()));
                } else {
                    LogUtils.debug(TAG, "wemediaIds", media.getId());
                    requestBuilder.addParam(new FormParam("wemediaIds", media.getId()));
                }
            }
        }
        requestBuilder.build().execute(new BallotUpdateCallback(this));
    }

    /**
     * Inflates one option row and appends it to optionsLayout. The hint shows the running number,
     * e.g. the third row added reads "选项3", and a non-empty name becomes the row's text. The
     * scroll is posted, so it runs after this call returns with the row already added.
     */
    private void addOptionView(String optionName) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_option_add, null);
        EditText textView = (EditText) view.findViewById(R.id.ballot_option);
        // setMaxEms limits the field's width in ems, not the number of characters typed.
        textView.setMaxEms(50);

        if (StringUtils.isEmpty(optionName)) {
            textView.setHint("选项" + optionCounter);

        } else {
            textView.setHint("选项" + optionCounter);
            textView.setText(optionName);
        }
        optionCounter++;
        optionsLayout.addView(view);
        handler.post(new OptionAddedRunnable(this));
    }

    /**
     * Reads the option rows back in screen order and keeps only non-empty texts. A row is taken
     * either as an EditText itself or as a LinearLayout whose first child is the EditText; other
     * child types are skipped.
     */
    private ArrayList<String> collectOptions() {
        int count = optionsLayout.getChildCount();
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View child = optionsLayout.getChildAt(i);
            if (child instanceof EditText) {
                EditText inEdit = (EditText) child;
                String optionName = inEdit.getText().toString();
                if (!StringUtils.isEmpty(optionName)) {
                    list.add(optionName);
                }
            } else if (child instanceof LinearLayout) {
                EditText outEdit = (EditText) ((LinearLayout) child).getChildAt(0);
                String optionName = outEdit.getText().toString();
                if (!StringUtils.isEmpty(optionName)) {
                    list.add(optionName);
                }
            }
        }
        return list;
    }

    /**
     * Uploads a compressed local image as the uploadImage part, and ImageUploadCallback stores the
     * returned URL as imageUrl. Without a network, or with a missing file, it stops with a toast;
     * in the missing-file case the loading indicator it just showed is dismissed first.
     */
    private void uploadImage(String imagePath) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }
        showLoading();
        File file = new File(imagePath);
        if (!file.exists()) {
            dismissLoading();
            showToastRes(R.string.fail_image);
            return;
        }
        HttpClient.post()
                .url("http://api.service.example/wemedia-image/add-image-from-upload")
                .addFile("uploadImage", file.getName(), file)
                .build()
                .execute(new ImageUploadCallback(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on first show, after onCreate, so the topics are requested before the user can
        // tap the column.
        requestTopicList();
    }

    @Override
    public void onClick(View v) {
        // One switch covers every registered view plus the popup's two photo buttons, which reach
        // here because the popup was given this activity as its listener. The checkbox ids have no
        // case: a tap on a box toggles it by the CheckBox's own behaviour.
        switch (v.getId()) {
            case R.id.titlebar_tonglif_back:
                finish();
                break;
            case R.id.ballot_column:
                showColumnDialog();
                break;
            case R.id.ballot_applyTime:
                // The picker starts at the current date; the choice arrives in
                // DeadlinePickListener.
                new TimePickerBuilder(getSupportFragmentManager())
                        .setListener(new DeadlinePickListener(this))
                        .setInitialDate(new Date())
                        .build().show();
                break;
            case R.id.ballot_add_image:
                ViewUtils.hideSoftInput(v);
                View rootView = getWindow().getDecorView();
                // A new popup is made on each tap; the field keeps the latest one so the photo
                // buttons can dismiss it.
                imageSourcePopup = new ImageSourcePopup(this, this, false);
                imageSourcePopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                break;
            case R.id.edit_content:
                // The rich editor gets the current markup under "bundle" and 102 under "from"; its
                // result comes back through onNewIntent with from set to "RichText".
                Intent rich = new Intent(this, RichEditActivity.class);
                rich.putExtra("bundle", contentHtml);
                rich.putExtra("from", 102);
                startActivity(rich);
                break;
            case R.id.ballot_visible_out:
                // A tap on the row flips its box, so either the row or the box itself changes the
                // flag once.
                outVisibleCheck.setChecked(!outVisibleCheck.isChecked());
                break;
            case R.id.ballot_visible_product:
                productVisibleCheck.setChecked(!productVisibleCheck.isChecked());
                break;
            case R.id.ballot_visible_lib:
                libVisibleCheck.setChecked(!libVisibleCheck.isChecked());
                break;
            case R.id.ballot_add_option:
                // optionCounter is one past the number of rows added, so with 20 rows it is 21 and
                // a further row is refused.
                if (optionCounter > 20) {
                    showToast("最多添加20个选项");
                } else {
                    addOptionView("");
                }
                break;
            case R.id.ballot_add_good:
                // At most 50 linked items across goods and media; return leaves onClick at once.
                if (mediaItems.size() >= 50) {
                    showToast("添加数量超过限制");
                    return;
                }
                Intent intent = new Intent(this, MediaAddGoodActivity.class);
                MediaBundle mbd = new MediaBundle();
                // Both picker screens get the current selection and use request code 10002, which
                // onActivityResult keeps out of image handling.
                mbd.setSelectedMap(selectedMediaMap);
                intent.putExtra("bundle", mbd);
                startActivityForResult(intent, 10002);
                break;
            case R.id.ballot_add_media:
                if (mediaItems.size() >= 50) {
                    showToast("添加数量超过限制");
                    return;
                }
                Intent insetIntent = new Intent(this, MediaAddInsetActivity.class);
                MediaBundle insetbd = new MediaBundle();
                insetbd.setSelectedMap(selectedMediaMap);
                insetIntent.putExtra("bundle", insetbd);
                startActivityForResult(insetIntent, 10002);
                break;
            case R.id.ballot_complete:
                if (editMode) {
                    updateBallot();
                } else {
                    createBallot();
                }
                break;
            // The popup is dismissed before the camera or the gallery is started.
            case R.id.btn_take_photo:
                if (imageSourcePopup != null) {
                    imageSourcePopup.dismiss();
                }
                imagePicker.captureFromCamera();
                break;
            case R.id.btn_pick_photo:
                if (imageSourcePopup != null) {
                    imageSourcePopup.dismiss();
                }
                imagePicker.pickFromGallery();
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            LogUtils.debug(TAG, "onKey", "KEYCODE_ENTER");
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getStringExtra("from") != null) {
            String from = intent.getStringExtra("from");
            if (from.equals("add_main_image")) {
                imageUrl = intent.getStringExtra("url");
                ImageLoader.getInstance().displayImage(imageUrl, mainImage);
            } else if (from.equals("RichText")) {
                contentHtml = intent.getStringExtra("bundle");
                String strNoHtml = Jsoup.clean(contentHtml, Whitelist.none());
                contentText.setText(strNoHtml.replaceAll("&nbsp;", ""));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode != 10002) {
            // An empty or null path means no image came back, and nothing is uploaded.
            String localPath = imagePicker.getResultPath(requestCode, resultCode, data);
            if (!StringUtils.isEmpty(localPath)) {
                try {
                    // Each pick gets a new cache file named by the current time in milliseconds.
                    // An IOException ends this attempt with a toast; nothing is uploaded.
                    String targetPath = AppConfig.IMAGE_CACHE_DIR + File.separator
                            + System.currentTimeMillis() + ".jpg";
                    File targetFile = new File(targetPath);
                    if (!targetFile.exists()) {
                        targetFile.createNewFile();
                    }
                    // The bitmap loaded from localPath is compressed into targetPath, and the path
                    // returned by compressToFile is the one uploaded.
                    String targetFilePath = ImageUtils.compressToFile(ImageUtils.loadBitmap(localPath), targetPath, 500);
                    uploadImage(targetFilePath);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    showToastRes(R.string.fail_image);
                }
            }
        }
        switch (resultCode) {
            case 1007:
                handleMediaResult(data);
                break;
            case 1010:
                handleMediaResult(data);
                break;
        }
    }

    /**
     * The picker returns the whole selection, so both collections are rebuilt from it:
     * selectedMediaMap becomes the map object from the result and mediaItems is refilled from that
     * map, so they again describe the same items. The title is hidden when nothing remains, and a
     * scroll is posted after the height update.
     */
    private void handleMediaResult(Intent data) {
        // 每次获得新选中的商品将旧的完全清空，因为MediaAddXXXActivity会将初始获取到的商品传过来
        mediaItems.clear();
        selectedMediaMap.clear();
        MediaBundle bundle = (MediaBundle) data.getSerializableExtra("bundle");
        selectedMediaMap = bundle.getSelectedMap();
        mediaItems.addAll(MediaListUtil.toMediaList(selectedMediaMap));
        mediaAdapter.notifyDataSetChanged();
        if (mediaItems.size() > 0) {
            mediaTitleText.setVisibility(View.VISIBLE);
        } else {
            mediaTitleText.setVisibility(View.GONE);
        }
        ListViewUtils.updateListHeight(mediaListView);
        LogUtils.debug(TAG, "mMediaList", mediaItems.size());
        handler.post(new MediaChangedRunnable(this));
    }

    /**
     * Initialised with the instance, before onCreate runs, so addOptionView can post to it from
     * initData.
     */
    private Handler handler = new BallotEditHandler(this);

    @Override
    public void onMediaSelected(int position) {
    }

    @Override
    public void onMediaDeleted(int position) {
        String mediaId = mediaItems.get(position).getId();
        selectedMediaMap.remove(mediaId);
        mediaItems.remove(position);
        mediaAdapter.notifyDataSetChanged();
        if (mediaItems.size() > 0) {
            mediaTitleText.setVisibility(View.VISIBLE);
        } else {
            mediaTitleText.setVisibility(View.GONE);
        }
        ListViewUtils.updateListHeight(mediaListView);
        handler.post(new MediaRemovedRunnable(this));
    }

    @Override
    public void onMediaMoved(int position) {
    }

    /** The screen's handler, on the main looper: runs the scrolls posted after the form grew. */
    static class BallotEditHandler extends Handler {
        /**
         * The activity argument is not kept; the handler is only bound to the main looper.
         */
        BallotEditHandler(BallotEditActivity activity) {
            super(Looper.getMainLooper());
        }
    }

    /** The stored ballot, {"data": {…}}, fills the form. */
    static class BallotDetailCallback extends MediaRequestCallback {
        private final BallotEditActivity activity;

        BallotDetailCallback(BallotEditActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onData(JSONObject json) {
            // A missing "data" key gives an empty object, which parseBallot loads as a ballot of
            // defaults.
            activity.parseBallot(JsonUtils.getJSONObject(json, "data", new JSONObject()));
        }

        /** Without the detail, completing would create a new ballot, so the editor closes. */
        @Override
        protected void onFailed() {
            activity.finish();
        }

        @Override
        protected int failureMessage() {
            return R.string.fail_get_info;
        }
    }

    /** The topics, for the column dialog. */
    static class TopicListCallback extends MediaCategoriesCallback {
        TopicListCallback(BallotEditActivity activity) {
            // The constructor reads activity.topicList, so requestTopicList must assign the new
            // list before creating this callback.
            super(MediaCategoriesCallback.topics(activity.topicList));
        }
    }

    /** The ballot was released (created): the screen closes. */
    static class BallotReleaseCallback extends MediaRequestCallback {
        private final BallotEditActivity activity;

        BallotReleaseCallback(BallotEditActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onData(JSONObject json) {
            activity.showToastById(R.string.success_create);
            activity.finish();
        }

        @Override
        protected int failureMessage() {
            return R.string.fail_establish;
        }
    }

    /** The ballot was changed: the screen closes. */
    static class BallotUpdateCallback extends MediaRequestCallback {
        private final BallotEditActivity activity;

        BallotUpdateCallback(BallotEditActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onData(JSONObject json) {
            activity.showToastById(R.string.success_modify);
            activity.finish();
        }

        @Override
        protected int failureMessage() {
            return R.string.fail_update;
        }
    }

    /** The uploaded main image, {"result": {"fullImageUrl": …}}: shown and sent with the form. */
    static class ImageUploadCallback extends MediaResultCallback {
        private final BallotEditActivity activity;

        ImageUploadCallback(BallotEditActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onResult(JSONObject result) {
            // A reply without fullImageUrl keeps the previous imageUrl.
            activity.imageUrl = JsonUtils.getString(result, "fullImageUrl", activity.imageUrl);
            ImageLoader.getInstance().displayImage(activity.imageUrl, activity.mainImage);
        }

        @Override
        protected int failureMessage() {
            return R.string.fail_image;
        }
    }

    /** A topic chosen in the column dialog. */
    static class ColumnSelectListener implements SortListAdapter.SortListAdapterListener {
        private final BallotEditActivity activity;
        private final Dialog dialog;

        ColumnSelectListener(BallotEditActivity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onSortItemClick(int position, Category item) {
            // The chosen topic's id is what collectForm later sends as topicId.
            dialog.dismiss();
            activity.topicId = item.getId();
            activity.columnText.setText(item.getName());
        }
    }

    /**
     * Cancel only closes the column dialog; the column already chosen stays.
     */
    static class ColumnCancelListener extends DismissDialogListener {
        ColumnCancelListener(BallotEditActivity activity, Dialog dialog) {
            super(dialog);
        }
    }

    /** The deadline picked: kept for the form and shown as a date. */
    static class DeadlinePickListener implements DateTimePickListener {
        private final BallotEditActivity activity;

        DeadlinePickListener(BallotEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDateTimeSet(Date date) {
            // Stored as epoch milliseconds, the value collectForm checks against 0 and sends as
            // endTime.
            activity.endTime = date.getTime();
            activity.applyTimeText.setText(DateUtils.getData(activity.endTime, DateUtils.DATE_PATTERN));
        }
    }

    /**
     * Built on scrollView and posted after a new option row is added.
     */
    static class OptionAddedRunnable extends ScrollDownRunnable {
        OptionAddedRunnable(BallotEditActivity activity) {
            super(activity.scrollView);
        }
    }

    /**
     * Posted after a picker result rebuilt the media list.
     */
    static class MediaChangedRunnable extends ScrollDownRunnable {
        MediaChangedRunnable(BallotEditActivity activity) {
            super(activity.scrollView);
        }
    }

    /**
     * Posted after a media item was deleted and the list height was recomputed.
     */
    static class MediaRemovedRunnable extends ScrollDownRunnable {
        MediaRemovedRunnable(BallotEditActivity activity) {
            super(activity.scrollView);
        }
    }
}
