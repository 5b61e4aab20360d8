/*
 * Runs a form screen that creates a new activity record on the server or edits an existing one.
 * onCreate binds the views, wires every listener and starts the category request; when the
 * launching intent carries a MediaActive, the form is filled from a detail request and switches to
 * edit mode. Values arrive from dialogs, time pickers, the option popup, an image upload and other
 * screens, which report back through onActivityResult or onNewIntent. The complete button
 * validates and gathers the fields in buildParams, then posts them to the create or update
 * endpoint. mediaItems and mediaMap hold the same attached goods and media and are kept in step on
 * every change.
 */
package com.syrilio.android.client.ui.media.active;

import android.app.Activity;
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
import com.syrilio.android.client.model.MediaActive;
import com.syrilio.android.client.model.MediaExtra;
import com.syrilio.android.client.model.MediaItem;
import com.syrilio.android.client.model.NetImage;
import com.syrilio.android.client.model.Shop;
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
import com.syrilio.android.client.utils.MoneyUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.AddressPicker;
import com.syrilio.android.client.view.popup.PhotoPopup;
import com.syrilio.android.client.view.timepicker.OnTimeSelectListener;
import com.syrilio.android.client.view.timepicker.TimePickerDialog2;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

/**
 * Acts as the listener for its own views, for the option popup's selections and for the media
 * adapter's row actions, so one onClick switch serves both the form widgets and the photo popup
 * buttons.
 */
public class MyActiveEditActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener, OptionPopupWindow.OptionSelectListener, OnMediaActionListener {
    private TextView titleText;
    private ImageView backButton;
    private Button saveButton;
    private ScrollView scrollView;
    private EditText titleEdit, organizerName, organizerPhone, costInput, publisherInput;
    private TextView typeText, columnText, startTimeText, endTimeText, applyTimeText, addressText, ageText, contentText, mediaTitleText;
    private EditText detailAddressEdit, limitNumberEdit;
    private ListView mediaListView;
    private ImageView addImageView;
    private LinearLayout commentLayout, outLayout, productLayout, libLayout;
    private CheckBox commentCheck, outCheck, productCheck, libCheck;
    private Button completeButton, addGoodButton, addMediaButton;
    /**
     * Epoch milliseconds from the time pickers or from the detail response; zero means not chosen
     * yet. buildParams requires startTime and endTime to be non-zero, while an unset applyEndTime
     * is sent as endTime.
     */
    private long startTime, endTime, applyEndTime;
    /**
     * The three region codes are set together, by the address dialog or by fillForm. activityId
     * stays null when creating, and buildParams still puts it under "activityId". imageUrl and
     * contentHtml hold the uploaded cover URL and the raw rich-text HTML that are submitted.
     */
    private String provinceCode, cityCode, countyCode, activityId, imageUrl, contentHtml;
    private String categoryId, topicId;
    /**
     * String form of the category id read from the detail response. loadCategories uses it to
     * match the category when the list arrives after the detail.
     */
    private String loadedCategory;
    /**
     * Set true only by fillForm, that is after a detail load succeeds; the complete button uses it
     * to choose submitUpdate over submitCreate.
     */
    private boolean isEditMode;
    private PhotoPopup imagePopup;
    private OptionPopupWindow pickerPopup;
    private ImagePicker imagePicker;
    /**
     * Rows shown by mediaAdapter. After initData it is only changed in place (addAll, clear,
     * remove) and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<MediaItem> mediaItems;
    /**
     * categories is reset to an empty list while loading and replaced by the parsed list on
     * success. For topics, null means the last load failed and an empty list means the user has no
     * columns yet.
     */
    private ArrayList<SortInfo> categories, topics;
    private MediaAddAdapter mediaAdapter;
    /**
     * Maps each attached item's media id to its MediaItem. It is handed to the goods and media
     * picker screens inside a MediaExtra, and restoreMedia swaps in the map those screens return.
     */
    private HashMap<Object, Object> mediaMap = new HashMap<>();
    /**
     * Built with no Looper argument during field initialisation, so messages run on the thread
     * that created the activity. Message 100 opens the option popup: arg1 is the request code that
     * onSelect receives and arg2 is the row to preselect.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    // The popup is built from the category list, so it opens only after categories
                    // have loaded. Until then even the age picker shows the type-info failure
                    // toast.
                    if (categories == null || categories.size() <= 0) {
                        showToastById(R.string.fail_get_type_info);
                    }
                    else {
                        View viewParent = getWindow().getDecorView();
                        // The activity is passed both as context and as the OptionSelectListener,
                        // so a pick comes back through onSelect with msg.arg1 as its request code.
                        pickerPopup = new OptionPopupWindow(MyActiveEditActivity.this, MyActiveEditActivity.this, msg.arg1, msg.arg2, categories);
                        pickerPopup.showAtLocation(viewParent, Gravity.CENTER, 0, 0);
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: setContentView must come before initViews so findViewById can find
        // the views, and initViews must come before initData, which attaches listeners to those
        // views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_edit);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.title_name);
        // Starts as the create title; fillForm replaces it once an existing activity has loaded.
        titleText.setText("发起活动");
        backButton = (ImageView) findViewById(R.id.title_back);
        saveButton = (Button) findViewById(R.id.title_save);
        saveButton.setText("保存");
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        titleEdit = (EditText) findViewById(R.id.active_title);
        typeText = (TextView) findViewById(R.id.active_type);
        columnText = (TextView) findViewById(R.id.active_column);
        startTimeText = (TextView) findViewById(R.id.active_startTime);
        endTimeText = (TextView) findViewById(R.id.active_endTime);
        applyTimeText = (TextView) findViewById(R.id.active_applyTime);
        addressText = (TextView) findViewById(R.id.active_address);
        detailAddressEdit = (EditText) findViewById(R.id.active_detailaddress);
        limitNumberEdit = (EditText) findViewById(R.id.active_limit_number);
        organizerName = (EditText) findViewById(R.id.active_organizer);
        organizerPhone = (EditText) findViewById(R.id.active_organizerPhone);
        costInput = (EditText) findViewById(R.id.active_cost);
        publisherInput = (EditText) findViewById(R.id.active_publisher);
        ageText = (TextView) findViewById(R.id.active_age);
        addImageView = (ImageView) findViewById(R.id.active_add_image);
        contentText = (TextView) findViewById(R.id.edit_content);
        mediaTitleText = (TextView) findViewById(R.id.media_title);
        mediaListView = (ListView) findViewById(R.id.media_list);
        // These two views are declared near the end of the class and are hidden only for
        // referenced activities in fillForm.
        visibleLine = findViewById(R.id.visible_line);
        visibleLinear = findViewById((R.id.visible_linear));
        commentLayout = (LinearLayout) findViewById(R.id.active_visible_comment);
        commentCheck = (CheckBox) findViewById(R.id.active_visible_comment_check);
        outLayout = (LinearLayout) findViewById(R.id.active_visible_out);
        outCheck = (CheckBox) findViewById(R.id.active_visible_out_check);
        productLayout = (LinearLayout) findViewById(R.id.active_visible_product);
        productCheck = (CheckBox) findViewById(R.id.active_visible_product_check);
        libLayout = (LinearLayout) findViewById(R.id.active_visible_lib);
        libCheck = (CheckBox) findViewById(R.id.active_visible_lib_check);
        completeButton = (Button) findViewById(R.id.active_complete);
        addGoodButton = (Button) findViewById(R.id.active_add_good);
        addMediaButton = (Button) findViewById(R.id.active_add_media);
        // Limits the cost field to decimal input; buildParams later converts the value with
        // MoneyUtils.yuanToFen.
        StringUtils.setDecimalFilter(costInput);
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        typeText.setOnClickListener(this);
        columnText.setOnClickListener(this);
        ageText.setOnClickListener(this);
        startTimeText.setOnClickListener(this);
        endTimeText.setOnClickListener(this);
        applyTimeText.setOnClickListener(this);
        addressText.setOnClickListener(this);
        addImageView.setOnClickListener(this);
        contentText.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        outLayout.setOnClickListener(this);
        productLayout.setOnClickListener(this);
        libLayout.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        addGoodButton.setOnClickListener(this);
        addMediaButton.setOnClickListener(this);
        imagePicker = new ImagePicker(this);
        // The map and list are reset together so they start in step, with no attached items.
        mediaMap.clear();
        mediaItems = new ArrayList<>();
        // The adapter is built on the mediaItems list that is mutated everywhere below, and this
        // activity receives its selected, deleted and moved callbacks.
        mediaAdapter = new MediaAddAdapter(this, mediaItems, false);
        mediaAdapter.setListener(this);
        mediaListView.setAdapter(mediaAdapter);
        // Both requests are asynchronous and either may finish first, which is why the category is
        // matched both here and in loadDetailFromJson.
        loadCategories();

        Intent intent = getIntent();
        // Only the id of the passed object is used; every field shown in edit mode comes from the
        // server's detail response.
        MediaActive active = (MediaActive) intent.getSerializableExtra("active");
        if (active != null) {
            activityId = active.getId();
            loadActivityDetail(activityId);
        }
    }

    /**
     * 加载活动分类信息
     */
    private void loadCategories() {
        // The list is replaced with an empty one before the request, so callers see an empty list,
        // not null, while it is in flight or after a failure. The progress dialog is dismissed on
        // both outcomes.
        categories = new ArrayList<>();
        showProgress();
        OkHttpClientManager.getBuilder().url("http://api.example/shop-activity/category-list").build().enqueue(new StringCallback() {
            @Override
            public void onFailure(Call request, Exception ex) {
                dismissProgress();
                ex.printStackTrace();
                LogUtils.logError(tag, "onError", ex.toString());
            }

            @Override
            public void onSuccess(String response) {
                dismissProgress();
                LogUtils.logError(tag, "onSuccess", response);
                // An unparsable body becomes an empty object, so statusCode falls back to -1 and
                // the default branch shows an empty "msg".
                JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                int code = JsonUtils.getInt(jsonObject, "statusCode", -1);
                switch (code) {
                    case 0:
                        JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "data", new JSONArray());
                        categories = JsonParser2.parseCategories(jsonArray);
                        // This runs only when no category is chosen yet and a detail response has
                        // already set loadedCategory. The loop does not break, so if several ids
                        // match, the last match sets categoryId and the label.
                        if (StringUtils.isEmpty(categoryId) && loadedCategory != null) {
                            for (SortInfo info : categories) {
                                if (info.getId().equals(loadedCategory)) {
                                    categoryId = info.getId();
                                    typeText.setText(info.getName());
                                }
                            }
                        }
                        break;
                    // Status 1 is treated as an expired session, here and in every other response
                    // handler: open the login screen and show the overdue toast.
                    case 1:
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                        break;
                    default:
                        String msg = JsonUtils.getString(jsonObject, "msg", "");
                        showToast(msg);
                        break;
                }
            }
        });
    }

    private void loadTopics() {
        // Called on every onResume. The list starts empty; a failure or non-zero status sets
        // topics to null, so showColumnDialog can tell "could not load" apart from "no columns".
        // While the request is pending the list is empty, so tapping the column field opens the
        // settings screen.
        topics = new ArrayList<>();
        OkHttpClientManager.getBuilder().url("http://api.example/wemedia/topic/list").build().enqueue(new StringCallback() {
            @Override
            public void onFailure(Call request, Exception ex) {
                ex.printStackTrace();
                LogUtils.logError(tag, "onError", ex.toString());
                topics = null;
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.logError(tag, "onSuccess", response);
                JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                int code = JsonUtils.getInt(jsonObject, "statusCode", -1);
                switch (code) {
                    case 0:
                        JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "data", new JSONArray());
                        ArrayList<SortInfo> list = JsonParser2.parseTopicList(jsonArray);
                        // Fills the list that was created when this call started.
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
     * Opens a single-choice list of the loaded categories. Picking a row sets both categoryId and
     * the label and closes the dialog; if no categories have loaded, it shows a toast instead.
     */
    private void showTypeDialog() {
        if (categories != null && categories.size() > 0) {
            final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
            View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_sort_media_list, null);
            Window window = dialog.getWindow();
            // Both sides get 50 pixels of padding inside a full-width, wrap-height window; the
            // column and address dialogs use the same setup.
            window.getDecorView().setPadding(50, 0, 50, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            dialog.setContentView(view);
            dialog.show();

            SortSingleAdapter sortAdapter = new SortSingleAdapter(categories, this, false);
            String selected = typeText.getText().toString();
            if (!StringUtils.isEmpty(selected)) {
                // The row to preselect is found by comparing names with the current label. It
                // stays -1 when nothing matches, and then no row is preselected; if several names
                // match, the last one wins.
                int i = -1;
                for (int j = 0; j < categories.size(); j++) {
                    if (categories.get(j).getName().equals(selected)) {
                        i = j;
                    }
                }
                if (i != -1) {
                    sortAdapter.setSelectedPosition(i);
                }
            }
            sortAdapter.setOnItemCheckedListener(new SortSingleAdapter.OnItemCheckedListener() {
                @Override
                public void onItemChecked(int position) {
                    dialog.dismiss();
                    // categoryId is what buildParams sends as "category", and it is the field it
                    // checks to enforce that a type was chosen.
                    categoryId = categories.get(position).getId();
                    typeText.setText(categories.get(position).getName());
                }
            });

            ListView listView = (ListView) view.findViewById(R.id.sort_list);
            listView.setAdapter(sortAdapter);
            TextView titleText = (TextView) view.findViewById(R.id.list_title);
            View ok = view.findViewById(R.id.ok);
            View cancel = view.findViewById(R.id.cancel);
            titleText.setText(getString(R.string.please_choose_theme));
            // The OK button is hidden because tapping a row already confirms and closes the
            // dialog.
            ok.setVisibility(View.GONE);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        else {
            showToastById(R.string.fail_get_type_info);
        }
    }

    /**
     * Handles three cases: topics null after a failed load gives an error toast; an empty list
     * sends the user to the settings screen; otherwise it opens a picker.
     */
    private void showColumnDialog() {
        if (topics == null) {
            showToastById(R.string.fail_column);
        }
        else if (topics.size() == 0) {
            showToast("您还未设置栏目");
            // Topics are reloaded in onResume, so columns created on the settings screen appear
            // when the user comes back here.
            openActivity(MediaSettingActivity.class);
        }
        else {
            final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
            View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_sort_media_list, null);
            Window window = dialog.getWindow();
            window.getDecorView().setPadding(50, 0, 50, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            dialog.setContentView(view);
            dialog.show();

            // Unlike the type dialog, no row is preselected from the current column label.
            SortSingleAdapter sortAdapter = new SortSingleAdapter(topics, this, false);
            sortAdapter.setOnItemCheckedListener(new SortSingleAdapter.OnItemCheckedListener() {
                @Override
                public void onItemChecked(int position) {
                    dialog.dismiss();
                    // topicId is sent as "topicId" only when non-empty; fillForm also sets it from
                    // the loaded column id.
                    topicId = topics.get(position).getId();
                    columnText.setText(topics.get(position).getName());
                }
            });
            ListView listView = (ListView) view.findViewById(R.id.sort_list);
            listView.setAdapter(sortAdapter);
            TextView titleText = (TextView) view.findViewById(R.id.list_title);
            View ok = view.findViewById(R.id.ok);
            View cancel = view.findViewById(R.id.cancel);
            titleText.setText(getString(R.string.active_column_hint));
            ok.setVisibility(View.GONE);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Opens the region picker in a dialog. OK writes the normalised region name into the address
     * label and derives the three region codes from the picker's current code.
     */
    private void showAddressDialog() {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_address_picker, null);
        final AddressPicker addressPicker = (AddressPicker) view.findViewById(R.id.activity_shop_address_picker);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        dialog.setContentView(view);
        dialog.show();

        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog closes before the values are read. Nothing changes unless the picker
                // has a current region string.
                if (addressPicker != null && !StringUtils.isEmpty(addressPicker.getCurrentString())) {
                    String address;
                    if (!StringUtils.isEmpty(addressPicker.getCurrentString())) {
                        address = addressPicker.normalizeRegionName(addressPicker.getCurrentString());
                        addressText.setText(address);
                    }
                    if (!StringUtils.isEmpty(addressPicker.getCurrentCode())) {
                        // 区县编码的前8位为省编码，前12位为市编码
                        address = addressPicker.getCurrentCode();
                        // The code must be at least 12 characters long or substring throws. For
                        // example, a 14-character code gives its first 8 characters as province,
                        // its first 12 as city, and all 14 as county.
                        provinceCode = address.substring(0, 8);
                        cityCode = address.substring(0, 12);
                        countyCode = address;
                    }
                }
            }
        });
    }

    /**
     * 新增活动
     */
    private void submitCreate() {
        // A null result means validation failed and the matching toast has already been shown, so
        // no request is sent.
        HashMap<String, Object> params = buildParams();
        if (params != null) {
            showProgress("正在新增活动");
            PostBuilder builder = OkHttpClientManager.postBuilder();
            builder.url("http://api.example/shop-activity/release");
            builder.setParams(params);
            // Each attached item adds one parameter: GOOD and SERVICE items go under
            // "shopMerchandiseIds" and everything else under "wemediaIds". Two goods and one
            // article therefore add two "shopMerchandiseIds" entries and one "wemediaIds" entry.
            if (mediaItems != null && mediaItems.size() > 0) {
                for (int i = 0; i < mediaItems.size(); i++) {
                    MediaItem item = mediaItems.get(i);
                    if (item.getMediaType().equals(MediaItem.MediaType.GOOD) || item.getMediaType().equals(MediaItem.MediaType.SERVICE)) {
                        LogUtils.logError(tag, "shopMerchandiseIds", item.getMediaId());
                        builder.addParam(new Header("shopMerchandiseIds", item.getMediaId()));
                    }
                    else {
                        LogUtils.logError(tag, "wemediaIds", item.getMediaId());
                        builder.addParam(new Header("wemediaIds", item.getMediaId()));
                    }
                }
            }
            builder.build().enqueue(new StringCallback() {
                @Override
                public void onFailure(Call request, Exception ex) {
                    dismissProgress();
                    ex.printStackTrace();
                    showToastById(R.string.fail_establish);
                    LogUtils.logError(tag, "onError", ex.toString());
                }

                @Override
                public void onSuccess(String response) {
                    dismissProgress();
                    LogUtils.logError(tag, "onSuccess", response);
                    JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                    int code = JsonUtils.getInt(jsonObject, "statusCode", -1);
                    switch (code) {
                        case 0:
                            // The screen closes only after the server confirms with status 0; any
                            // other outcome leaves the form open so the user can retry.
                            showToast(getString(R.string.success_create));
                            finish();
                            break;
                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String msg = JsonUtils.getString(jsonObject, "msg", "");
                            showToast(msg);
                            break;
                    }
                }
            });
        }
    }

    /**
     * 修改活动
     */
    private void submitUpdate() {
        // Works like submitCreate, with the same buildParams output and the same media parameter
        // loop, but posts to the update endpoint, where the "activityId" from buildParams
        // identifies the record.
        HashMap<String, Object> params = buildParams();
        if (params != null) {
            showProgress("修改活动信息");
            PostBuilder builder = OkHttpClientManager.postBuilder();
            builder.url("http://api.example/shop-activity/update");
            builder.setParams(params);
            if (mediaItems != null && mediaItems.size() > 0) {
                for (int i = 0; i < mediaItems.size(); i++) {
                    MediaItem item = mediaItems.get(i);
                    if (item.getMediaType().equals(MediaItem.MediaType.GOOD) || item.getMediaType().equals(MediaItem.MediaType.SERVICE)) {
                        LogUtils.logError(tag, "shopMerchandiseIds", item.getMediaId());
                        builder.addParam(new Header("shopMerchandiseIds", item.getMediaId()));
                    }
                    else {
                        LogUtils.logError(tag, "wemediaIds", item.getMediaId());
                        builder.addParam(new Header("wemediaIds", item.getMediaId()));
                    }
                }
            }
            builder.build().enqueue(new StringCallback() {
                @Override
                public void onFailure(Call request, Exception ex) {
                    dismissProgress();
                    ex.printStackTrace();
                    LogUtils.logError(tag, "onError", ex.toString());
                    showToastById(R.string.fail_update);
                }

                @Override
                public void onSuccess(String response) {
                    dismissProgress();
                    LogUtils.logError(tag, "onSuccess", response);
                    JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                    int code = JsonUtils.getInt(jsonObject, "statusCode", -1);
                    switch (code) {
                        case 0:
                            // As with creation, the screen closes only on status 0.
                            showToast(getString(R.string.success_modify));
                            finish();
                            break;
                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String msg = JsonUtils.getString(jsonObject, "msg", "");
                            showToast(msg);
                            break;
                    }
                }
            });
        }
    }

    /**
     * 校验表单并组装提交参数，校验不通过时返回null
     */
    private HashMap<String, Object> buildParams() {
        // Stays null unless every check in the chain below passes.
        HashMap<String, Object> params = null;
        String name = titleEdit.getText().toString();
        String detailAddress = detailAddressEdit.getText().toString();
        String peopleNum = limitNumberEdit.getText().toString();
        String organizer = organizerName.getText().toString();
        String organizerPh = organizerPhone.getText().toString();
        String fee = costInput.getText().toString();
        String publisher = publisherInput.getText().toString();
        String age = ageText.getText().toString();
        // The age label is stored as its index among the age options. For example, if the label is
        // the third option, fitAge is 2; a label that is not in the list gives -1.
        int fitAge = OptionPopupWindow.getOptions(1).indexOf(age.trim());
        // 规范化富文本中的标签
        if (!StringUtils.isEmpty(contentHtml)) {
            // This normalisation writes back into contentHtml, so it runs again on every save. It
            // is stable on repeat, because "<br/>" does not contain "<br>" and a rewritten
            // ".jpg\"/>" no longer matches.
            contentHtml = contentHtml.replaceAll("<br>", "<br/>");
            contentHtml = contentHtml.replaceAll(".jpg\">", ".jpg\"/>");
            contentHtml = contentHtml.replaceAll("<p></p\">", "<br/>");
            if (contentHtml.endsWith("<p>")) {
                // Drops the three characters of a trailing "<p>".
                contentHtml = contentHtml.substring(0, contentHtml.length() - 3);
            }
        }
        // Checks run in a fixed order and only the first failure is reported. Most failures call
        // performClick on the field, which runs this activity's onClick for it and opens that
        // field's picker; for example, a missing category opens the type dialog.
        if (StringUtils.isEmpty(name)) {
            showToastById(R.string.please_activity_name_hint);
            titleEdit.requestFocus();
        }
        else if (StringUtils.isEmpty(categoryId)) {
            showToastById(R.string.please_choose_activity_category);
            typeText.performClick();
        }
        else if (startTime == 0) {
            showToastById(R.string.please_choose_start_time);
            startTimeText.performClick();
        }
        else if (endTime == 0) {
            showToastById(R.string.please_choose_end_time);
            endTimeText.performClick();
        }
        else if (StringUtils.isEmpty(age)) {
            showToastById(R.string.please_choose_age);
            ageText.performClick();
        }
        else if (StringUtils.isEmpty(contentHtml)) {
            showToastById(R.string.please_active_content_hint);
            contentText.performClick();
        }
        else if (startTime >= endTime) {
            showToast("结束时间应晚于开始时间");
        }
        else if (applyEndTime >= endTime) {
            showToast("报名截止应早于结束时间");
        }
        else if (StringUtils.isEmpty(imageUrl)) {
            showToastById(R.string.please_choose_activity_image);
            addImageView.performClick();
        }
        else {
            // Blank organiser, phone and publisher fields fall back to the shop stored in the user
            // session.
            Shop shop = UserSession.getShopInfo(this);
            if (StringUtils.isEmpty(organizer)) {
                organizer = shop.getName();
            }
            if (StringUtils.isEmpty(organizerPh)) {
                organizerPh = shop.getMobile();
            }
            if (StringUtils.isEmpty(publisher)) {
                publisher = shop.getName();
            }
            if (StringUtils.isEmpty(peopleNum)) {
                // A blank limit is sent as "0".
                peopleNum = "0";
            }
            // 费用由元换算为分
            String cost = "0";
            // A blank fee is sent as "0"; otherwise the yuan string is converted to fen before
            // sending.
            if (!StringUtils.isEmpty(fee)) {
                cost = MoneyUtils.yuanToFen(fee);
            }
            params = new HashMap<>();
            // activityId stays null for a new activity.
            params.put("activityId", activityId);
            params.put("title", name);
            params.put("imgUrl", imageUrl);
            // The region codes are sent only when a county code exists, because all three are
            // always set together.
            if (!StringUtils.isEmpty(countyCode)) {
                params.put("province", provinceCode);
                params.put("city", cityCode);
                params.put("county", countyCode);
            }
            if (!StringUtils.isEmpty(detailAddress)) {
                params.put("address", detailAddress);
            }
            params.put("category", categoryId);
            if (!StringUtils.isEmpty(topicId)) {
                params.put("topicId", topicId);
            }
            params.put("startTime", startTime);
            params.put("endTime", endTime);
            // If no registration deadline was chosen, the end time is sent in its place.
            params.put("applyEndTime", applyEndTime == 0 ? endTime : applyEndTime);
            params.put("fee", cost);
            params.put("peopleNum", peopleNum);
            params.put("organizers", organizer);
            params.put("organizersPhone", organizerPh);
            params.put("publisher", publisher);
            params.put("fitAge", fitAge);
            params.put("activityDetail", contentHtml);
            // Each checkbox is sent as "1" or "0": the comment box as openComment, the product box
            // as relMershandise, the library box as forShare and the "out" box as forShow.
            // loadDetailFromJson reads the same keys back.
            params.put("openComment", commentCheck.isChecked() ? "1" : "0");
            params.put("relMershandise", productCheck.isChecked() ? "1" : "0");
            params.put("forShare", libCheck.isChecked() ? "1" : "0");
            params.put("forShow", outCheck.isChecked() ? "1" : "0");
            LogUtils.logError(tag, "params", params.toString());
        }
        return params;
    }

    /**
     * 根据主键获取活动内容
     *
     * @param id 主键
     */
    private void loadActivityDetail(String id) {
        // A transport failure closes the screen, since there is nothing to edit. A non-zero status
        // only shows a toast and leaves the form empty in create mode.
        showProgress(getString(R.string.obtain_active_info));
        OkHttpClientManager.getBuilder().addParam("activityId", id).url("http://api.example/shop-activity/detail").build().enqueue(new StringCallback() {
            @Override
            public void onFailure(Call request, Exception ex) {
                dismissProgress();
                ex.printStackTrace();
                LogUtils.logError(tag, "onError", ex.toString());
                showToastById(R.string.fail_server);
                finish();
            }

            @Override
            public void onSuccess(String response) {
                dismissProgress();
                LogUtils.logError(tag, "onSuccess", response);
                JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                int code = JsonUtils.getInt(jsonObject, "statusCode", -1);
                switch (code) {
                    case 0:
                        // A missing "data" object becomes an empty one, so every field below takes
                        // its default.
                        JSONObject object = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                        loadDetailFromJson(object);
                        break;
                    case 1:
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                        break;
                    default:
                        String msg = JsonUtils.getString(jsonObject, "msg", "");
                        showToast(msg);
                        break;
                }
            }
        });
    }

    /**
     * 从Json对象中装载活动详情
     *
     * @param object JsonObject对象
     */
    private void loadDetailFromJson(JSONObject object) {
        // Attached goods are added before attached media, so the list shows goods first. Both are
        // appended to mediaItems and then indexed by id into mediaMap, which fillForm relies on
        // when it refreshes the list.
        JSONArray array;
        JSONArray goodsArray = JsonUtils.getJSONArray(object, "shopMerchandiseList", new JSONArray());
        if (goodsArray != null && goodsArray.length() > 0) {
            mediaItems.addAll(JsonParser2.parseGoodsList(goodsArray));
            LogUtils.logIntError(tag, "mMediaList", mediaItems.size());
        }
        array = JsonUtils.getJSONArray(object, "wemediaList", new JSONArray());
        if (array != null && array.length() > 0) {
            mediaItems.addAll(JsonParser2.parseMediaList(array));
            LogUtils.logIntError(tag, "mMediaList", mediaItems.size());
        }
        for (int i = 0; i < mediaItems.size(); i++) {
            // If a goods item and a media item share an id, the map keeps only the later one while
            // the list keeps both.
            mediaMap.put(mediaItems.get(i).getMediaId(), mediaItems.get(i));
        }
        MediaActive active;
        active = new MediaActive();
        active.setId(JsonUtils.getString(object, "activityId", ""));
        active.setTitle(JsonUtils.getString(object, "name", ""));
        active.setColumnId(JsonUtils.getString(object, "topicId", ""));
        active.setColumnName(JsonUtils.getString(object, "topicName", ""));
        active.setImageUrl(JsonUtils.getString(object, "imgUrl", ""));
        imageUrl = JsonUtils.getString(object, "imgUrl", "");
        active.setProvince(JsonUtils.getString(object, "province", ""));
        active.setCity(JsonUtils.getString(object, "city", ""));
        active.setCounty(JsonUtils.getString(object, "county", ""));
        active.setAddress(JsonUtils.getString(object, "areaText", ""));
        active.setDetailAddress(JsonUtils.getString(object, "address", ""));
        // The time values are copied both into the MediaActive, for display in fillForm, and into
        // the fields that buildParams submits.
        active.setStartTime(JsonUtils.getLong(object, "acTime", 0L));
        startTime = JsonUtils.getLong(object, "acTime", 0L);
        active.setEndTime(JsonUtils.getLong(object, "acEndtime", 0L));
        endTime = JsonUtils.getLong(object, "acEndtime", 0L);
        active.setApplyTime(JsonUtils.getLong(object, "lastApplyTime", 0L));
        applyEndTime = JsonUtils.getLong(object, "lastApplyTime", 0L);
        // The category is matched against the list loaded in loadCategories, here or when that
        // list arrives later. If that list has no entry with this id, categoryId and the type text
        // stay unset, and buildParams will ask the user to pick a type before saving.
        int type = JsonUtils.getInt(object, "category", -1);
        // A missing "category" becomes -1 here, so loadedCategory is "-1" and matches nothing.
        loadedCategory = String.valueOf(type);
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getId().equals(String.valueOf(type))) {
                categoryId = categories.get(i).getId();
                active.setTypeId(categoryId);
                active.setType(categories.get(i).getName());
            }
        }
        // The fee arrives in fen and is shown in yuan: 1250 becomes 12.5f, and fillForm writes it
        // into the field as "12.5".
        active.setCost(JsonUtils.getLong(object, "fee", 0L) / 100f);
        active.setLimitNumber(JsonUtils.getInt(object, "peopleNum", 0));
        active.setOrganizer(JsonUtils.getString(object, "organizers", ""));
        active.setOrganizerPhone(JsonUtils.getString(object, "organizersPhone", ""));
        int ageInt = JsonUtils.getInt(object, "fitAge", -1);
        // -1 marks a missing age and is skipped. Any other value is used directly as an index into
        // the age options.
        if (ageInt >= 0) {
            active.setAge(OptionPopupWindow.getOptions(1).get(ageInt));
        }
        active.setPublisher(JsonUtils.getString(object, "publisher", ""));
        active.setContent(JsonUtils.getString(object, "activityDetail", ""));
        // The "type" field is stored as the origin; fillForm locks most fields when it equals "3".
        active.setFrom(JsonUtils.getString(object, "type", ""));
        String openComment = JsonUtils.getString(object, "openComment", "");
        String forShow = JsonUtils.getString(object, "forShow", "");
        String forShare = JsonUtils.getString(object, "forShare", "");
        String relMershandise = JsonUtils.getString(object, "relMershandise", "");
        // Only the string "1" counts as checked; an empty or any other value leaves the box
        // unchecked.
        active.setVisibleComment(openComment.equals("1"));
        active.setVisibleOut(forShow.equals("1"));
        active.setVisibleLib(forShare.equals("1"));
        active.setVisibleProduct(relMershandise.equals("1"));
        fillForm(active);
    }

    /**
     * 将活动信息填充到控件上
     *
     * @param active MediaActive对象
     */
    private void fillForm(MediaActive active) {
        // Called only from loadDetailFromJson, after mediaItems, mediaMap, imageUrl and the time
        // fields are already set.
        titleEdit.setText(active.getTitle());
        typeText.setText(active.getType());
        columnText.setText(StringUtils.isEmpty(active.getColumnName()) ? "" : active.getColumnName());
        // An empty column id leaves topicId empty, so buildParams omits "topicId".
        topicId = active.getColumnId();
        String startTimeStr = DateUtils.format(active.getStartTime(), DateUtils.DATE_MINUTE_FORMAT);
        startTimeText.setText(startTimeStr);
        String endTimeStr = DateUtils.format(active.getEndTime(), DateUtils.DATE_MINUTE_FORMAT);
        endTimeText.setText(endTimeStr);
        String applyEndTimeStr = DateUtils.format(active.getApplyTime(), DateUtils.DATE_MINUTE_FORMAT);
        applyTimeText.setText(applyEndTimeStr);
        provinceCode = active.getProvince();
        cityCode = active.getCity();
        countyCode = active.getCounty();
        String area = active.getAddress();
        addressText.setText(StringUtils.isEmpty(area) ? "" : area);
        detailAddressEdit.setText(StringUtils.isEmpty(active.getDetailAddress()) ? "" : active.getDetailAddress());
        // A missing limit shows as "0", which buildParams sends back unchanged.
        limitNumberEdit.setText(String.valueOf(active.getLimitNumber()));
        organizerName.setText(active.getOrganizer());
        organizerPhone.setText(StringUtils.isEmpty(active.getOrganizerPhone()) ? "" : active.getOrganizerPhone());
        // The float is written with String.valueOf, so a zero fee reads "0.0" and 12.5 reads
        // "12.5".
        costInput.setText(String.valueOf(active.getCost()));
        publisherInput.setText(active.getPublisher());
        ageText.setText(active.getAge());
        commentCheck.setChecked(active.isVisibleComment());
        outCheck.setChecked(active.isVisibleOut());
        libCheck.setChecked(active.isVisibleLib());
        productCheck.setChecked(active.isVisibleProduct());
        // 装载图片
        ImageLoader.getInstance().displayImage(active.getImageUrl(), addImageView);
        // The list was filled in loadDetailFromJson, so this refresh is what makes the loaded
        // items appear. The media header is shown only when there is at least one item.
        mediaAdapter.notifyDataSetChanged();
        if (mediaItems.size() > 0) {
            mediaTitleText.setVisibility(View.VISIBLE);
        }
        else {
            mediaTitleText.setVisibility(View.GONE);
        }
        // Called after every change to the list's contents, here, in restoreMedia and in
        // onMediaDeleted.
        ViewUtils.setListViewHeight(mediaListView);

        // 处理主要正文文本
        contentHtml = active.getContent();
        // contentHtml keeps the full HTML for submission and for the rich editor. The label shows
        // only its text, with every tag removed by Whitelist.none() and every "&nbsp;" stripped.
        String text = Jsoup.clean(contentHtml, Whitelist.none());
        text = text.replaceAll("&nbsp;", "");
        contentText.setText(StringUtils.isEmpty(text) ? "" : text);
        LogUtils.logError(tag, "Text", text);
        // Edit mode starts only here, so a failed detail load never switches the complete button
        // to the update call.
        isEditMode = true;
        titleText.setText("编辑活动");

        // 引用的活动只允许修改部分信息
        if (active.getFrom().equals("3")) {
            titleText.setText("编辑引用活动");
            visibleLine.setVisibility(View.GONE);
            visibleLinear.setVisibility(View.GONE);
            titleEdit.setEnabled(false);
            titleEdit.setClickable(false);
            titleEdit.setFocusable(false);
            titleEdit.setFocusableInTouchMode(false);

            startTimeText.setEnabled(false);
            startTimeText.setClickable(false);
            startTimeText.setFocusable(false);
            startTimeText.setFocusableInTouchMode(false);

            endTimeText.setEnabled(false);
            endTimeText.setClickable(false);
            endTimeText.setFocusable(false);
            endTimeText.setFocusableInTouchMode(false);

            applyTimeText.setEnabled(false);
            applyTimeText.setClickable(false);
            applyTimeText.setFocusable(false);
            applyTimeText.setFocusableInTouchMode(false);

            addressText.setEnabled(false);
            addressText.setClickable(false);
            addressText.setFocusable(false);
            addressText.setFocusableInTouchMode(false);

            detailAddressEdit.setEnabled(false);
            detailAddressEdit.setClickable(false);
            detailAddressEdit.setFocusable(false);
            detailAddressEdit.setFocusableInTouchMode(false);

            limitNumberEdit.setEnabled(false);
            limitNumberEdit.setClickable(false);
            limitNumberEdit.setFocusable(false);
            limitNumberEdit.setFocusableInTouchMode(false);

            organizerName.setEnabled(false);
            organizerName.setClickable(false);
            organizerName.setFocusable(false);
            organizerName.setFocusableInTouchMode(false);

            organizerPhone.setEnabled(false);
            organizerPhone.setClickable(false);
            organizerPhone.setFocusable(false);
            organizerPhone.setFocusableInTouchMode(false);

            costInput.setEnabled(false);
            costInput.setClickable(false);
            costInput.setFocusable(false);
            costInput.setFocusableInTouchMode(false);

            publisherInput.setEnabled(false);
            publisherInput.setClickable(false);
            publisherInput.setFocusable(false);
            publisherInput.setFocusableInTouchMode(false);

            ageText.setEnabled(false);
            ageText.setClickable(false);
            ageText.setFocusable(false);
            ageText.setFocusableInTouchMode(false);

            addImageView.setEnabled(false);
            addImageView.setClickable(false);
            addImageView.setFocusable(false);
            addImageView.setFocusableInTouchMode(false);

            contentText.setEnabled(false);
            contentText.setClickable(false);
            contentText.setFocusable(false);
            contentText.setFocusableInTouchMode(false);
        }
    }

    @Override
    protected void onResume() {
        // Topics are reloaded on each resume, including the first, so columns added on the
        // settings screen appear on return.
        super.onResume();
        loadTopics();
    }

    @Override
    public void onClick(View v) {
        // Only the age case uses this, to hold the index of the current age label.
        int i;
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.active_type:
                showTypeDialog();
                break;
            case R.id.active_column:
                showColumnDialog();
                break;
            case R.id.active_startTime:
                // Each picker opens on the current time, not on the previous choice. A pick
                // updates both the label and the millisecond field that buildParams checks.
                new TimePickerDialog2.TimePickerBuilder(getSupportFragmentManager()).setTimeSelectListener(new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        startTimeText.setText(DateUtils.DATE_MINUTE_FORMAT.format(date));
                        startTime = DateUtils.toMillis(date);
                    }
                }).setCurrentDate(new Date()).build().show();
                break;
            case R.id.active_endTime:
                new TimePickerDialog2.TimePickerBuilder(getSupportFragmentManager()).setTimeSelectListener(new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        endTimeText.setText(DateUtils.DATE_MINUTE_FORMAT.format(date));
                        endTime = DateUtils.toMillis(date);
                    }
                }).setCurrentDate(new Date()).build().show();
                break;
            case R.id.active_applyTime:
                new TimePickerDialog2.TimePickerBuilder(getSupportFragmentManager()).setTimeSelectListener(new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        applyTimeText.setText(DateUtils.DATE_MINUTE_FORMAT.format(date));
                        applyEndTime = DateUtils.toMillis(date);
                    }
                }).setCurrentDate(new Date()).build().show();
                break;
            case R.id.active_address:
                showAddressDialog();
                break;
            case R.id.active_age:
                // The current label's index becomes the popup's starting row. A label not in the
                // options gives -1, which maps to row 0. The popup is opened through uiHandler as
                // message 100 with request code 1.
                String current = ageText.getText().toString();
                i = OptionPopupWindow.getOptions(1).indexOf(current);
                Message msg = new Message();
                msg.what = 100;
                msg.arg1 = 1;
                msg.arg2 = i > 0 ? i : 0;
                uiHandler.sendMessage(msg);
                break;
            case R.id.active_add_image:
                DisplayUtils.hideKeyboard(v);
                View viewParent = getWindow().getDecorView();
                // The activity is passed to the popup, and this onClick handles the
                // btn_take_photo, btn_pick_photo and btn_system_photo ids below. The keyboard is
                // hidden first.
                imagePopup = new PhotoPopup(this, this, false);
                imagePopup.showAtLocation(viewParent, Gravity.CENTER, 0, 0);
                break;
            case R.id.edit_content:
                // The editor is started without a result request. The edited HTML comes back
                // through onNewIntent under the "rich_text" source, in the "bundle" extra.
                Intent intent = new Intent(this, RichEditActivity.class);
                intent.putExtra("bundle", contentHtml);
                intent.putExtra("from", 101);
                startActivity(intent);
                break;
            case R.id.active_visible_comment:
                commentCheck.setChecked(!commentCheck.isChecked());
                break;
            case R.id.active_visible_out:
                outCheck.setChecked(!outCheck.isChecked());
                break;
            case R.id.active_visible_product:
                productCheck.setChecked(!productCheck.isChecked());
                break;
            case R.id.active_visible_lib:
                libCheck.setChecked(!libCheck.isChecked());
                break;
            case R.id.active_add_good:
                // At most 50 attached items are allowed; the check runs before the picker opens,
                // and the picker receives the current map so it knows what is already chosen.
                if (mediaItems.size() >= 50) {
                    showToast("添加数量超过限制");
                    break;
                }
                Intent intent1 = new Intent(this, MediaAddGoodActivity.class);
                MediaExtra mediaExtra = new MediaExtra();
                mediaExtra.setExtras(mediaMap);
                intent1.putExtra("bundle", mediaExtra);
                // Both pickers use request 10002, which onActivityResult excludes from image
                // handling. Their results are recognised by the result codes 1007 and 1010.
                startActivityForResult(intent1, 10002);
                break;
            case R.id.active_add_media:
                if (mediaItems.size() >= 50) {
                    showToast("添加数量超过限制");
                    break;
                }
                Intent intent2 = new Intent(this, MediaAddInsetActivity.class);
                MediaExtra mediaExtra1 = new MediaExtra();
                mediaExtra1.setExtras(mediaMap);
                intent2.putExtra("bundle", mediaExtra1);
                startActivityForResult(intent2, 10002);
                break;
            case R.id.active_complete:
                // isEditMode is true only after a detail load, so a screen opened without an
                // activity always creates.
                if (isEditMode) {
                    submitUpdate();
                }
                else {
                    submitCreate();
                }
                break;
            case R.id.btn_take_photo:
                // 拍照
                if (imagePopup != null) {
                    // Each photo button first closes the popup if it is showing.
                    imagePopup.dismiss();
                }
                // The camera and gallery results come back through onActivityResult with
                // RESULT_OK, where imagePicker turns them into a file path.
                imagePicker.captureFromCamera();
                break;
            case R.id.btn_pick_photo:
                // 相册
                if (imagePopup != null) {
                    imagePopup.dismiss();
                }
                imagePicker.pickFromGallery();
                break;
            case R.id.btn_system_photo:
                // 系统图库选图
                if (imagePopup != null) {
                    imagePopup.dismiss();
                }
                Intent systemPhotoIntent = new Intent(this, MediaImageLibraryActivity.class);
                systemPhotoIntent.putExtra("from", 7);
                // The library screen returns the chosen URL with result code 1012 under the "data"
                // extra, which onActivityResult handles for request 10003.
                startActivityForResult(systemPhotoIntent, 10003);
                break;

        }
    }

    /**
     * The upload needs a network connection and an existing file; either failure shows a toast,
     * and the progress dialog is dismissed on every path after it is shown. On status 0 the
     * returned URL replaces imageUrl and is loaded into the cover image.
     */
    private void uploadImage(String filePath) {
        if (!NetworkUtils.isNetworkConnected(this)) {
            showToast(getString(R.string.request_check_net));
        }
        else {
            showProgress();
            File image = new File(filePath);
            if (image.exists()) {
                OkHttpClientManager.postBuilder().url("http://api.example/wemedia-image/add-image-from-upload").addFile("uploadImage", image.getName(), image).build().enqueue(new StringCallback() {
                    @Override
                    public void onFailure(Call request, Exception ex) {
                        dismissProgress();
                        ex.printStackTrace();
                        LogUtils.logError(tag, "onError", ex.toString());
                        showToastById(R.string.fail_server);
                    }

                    @Override
                    public void onSuccess(String response) {
                        dismissProgress();
                        LogUtils.logError(tag, "onSuccess", response);
                        JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                        int code = JsonUtils.getInt(jsonObject, "statusCode", -1);
                        switch (code) {
                            case 0:
                                showToast(getString(R.string.success_upload));
                                // The image is parsed from the whole response object, not from a
                                // "data" member.
                                NetImage netImage = JsonParser2.parseNetImage(jsonObject);
                                imageUrl = netImage.getUrl();
                                ImageLoader.getInstance().displayImage(imageUrl, addImageView);
                                break;
                            case 1:
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String msg = JsonUtils.getString(jsonObject, "msg", "");
                                showToast(msg);
                                break;
                        }
                    }
                });
            }
            else {
                dismissProgress();
                showToast(getString(R.string.fail_image));
            }
        }
    }

    @Override
    public void onSelect(int selected, int requestCode) {
        String content;
        switch (requestCode) {
            case 1:
                content = OptionPopupWindow.getOptions(1).get(selected);
                ageText.setText(content);
                pickerPopup.dismiss();
                break;
            case 2:
                content = categories.get(selected).getName();
                typeText.setText(content);
                pickerPopup.dismiss();
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            LogUtils.logError(tag, "onKey", "KEYCODE_ENTER");
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getStringExtra("from") != null) {
            String from = intent.getStringExtra("from");
            switch (from) {
                case "add_main_image":
                    imageUrl = intent.getStringExtra("url");
                    ImageLoader.getInstance().displayImage(imageUrl, addImageView);
                    break;
                case "rich_text":
                    contentHtml = intent.getStringExtra("bundle");
                    // An empty HTML result clears the preview label; otherwise the label shows the
                    // text with every tag removed, as in fillForm.
                    if (!StringUtils.isEmpty(contentHtml)) {
                        String text = Jsoup.clean(contentHtml, Whitelist.none());
                        text = text.replaceAll("&nbsp;", "");
                        contentText.setText(StringUtils.isEmpty(text) ? "" : text);
                    }
                    else {
                        contentText.setText("");
                    }
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every successful result except the media pickers' 10002 is treated as an image capture
        // or pick. The file is compressed into a new temporary file under the image directory,
        // named with the current milliseconds, and then uploaded.
        if (resultCode == Activity.RESULT_OK && requestCode != 10002) {
            String path = imagePicker.getResultPath(requestCode, resultCode, data);
            if (!StringUtils.isEmpty(path)) {
                try {
                    String tempPath = StoragePaths.imageDir + File.separator + System.currentTimeMillis() + ".jpg";
                    File file = new File(tempPath);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    // The picked path is first passed through readOrientedPath, then compressed
                    // into tempPath; the resulting path is what gets uploaded.
                    path = ImageUtils.compressTo(ImageUtils.readOrientedPath(path), tempPath, 500);
                    uploadImage(path);
                } catch (IOException e) {
                    e.printStackTrace();
                    showToast(getString(R.string.fail_image));
                }
            }
        }
        else if (requestCode == 10003 && resultCode == 1012) {
            imageUrl = data.getExtras().getString("data");
            ImageLoader.getInstance().displayImage(imageUrl, addImageView);
        }
        // Media results are matched by result code alone, separately from the branches above. The
        // goods and media pickers return 1007 or 1010, and both lead to the same restore.
        switch (resultCode) {
            case 1007:
                restoreMedia(data);
                break;
            case 1010:
                restoreMedia(data);
                break;
        }
    }

    /**
     * Replaces the attached items with what the picker returned. The list is refilled in place
     * from the returned map, and the map field is swapped for the returned one. The list height is
     * then recalculated, and a scroll to the bottom is posted so it runs after this method
     * returns, once the new rows have been laid out.
     */
    private void restoreMedia(Intent data) {
        mediaItems.clear();
        mediaMap.clear();
        MediaExtra mediaExtra = (MediaExtra) data.getSerializableExtra("bundle");
        mediaMap = mediaExtra.getExtras();
        mediaItems.addAll(MediaListUtil.toMediaList(mediaMap));
        mediaAdapter.notifyDataSetChanged();
        if (mediaItems.size() > 0) {
            mediaTitleText.setVisibility(View.VISIBLE);
        }
        else {
            mediaTitleText.setVisibility(View.GONE);
        }
        ViewUtils.setListViewHeight(mediaListView);
        LogUtils.logIntError(tag, "mMediaList", mediaItems.size());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Declared here but bound in initViews. Only fillForm uses them, to hide the visibility
     * section for referenced activities.
     */
    private View visibleLine, visibleLinear;

    /**
     * Tapping an attached item does nothing.
     */
    @Override
    public void onMediaSelected(int position) {

    }

    @Override
    public void onMediaDeleted(int position) {
        String mediaId = mediaItems.get(position).getMediaId();
        mediaMap.remove(mediaId);
        mediaItems.remove(position);
        mediaAdapter.notifyDataSetChanged();
        if (mediaItems.size() > 0) {
            mediaTitleText.setVisibility(View.VISIBLE);
        }
        else {
            mediaTitleText.setVisibility(View.GONE);
        }
        ViewUtils.setListViewHeight(mediaListView);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Reordering attached items does nothing here.
     */
    @Override
    public void onMediaMoved(int position) {
    }

}
