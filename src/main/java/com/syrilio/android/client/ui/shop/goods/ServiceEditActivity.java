/*
 * Lets a shop owner create a new service listing or edit an existing one, then submits it as a
 * multipart form. The screen can be seeded from a Good passed in the intent (edit mode, then
 * refilled from the merchandise-detail request) or from a Book (new mode), and fillBookInfo copies
 * the Book fields into the form. Gallery images, rich-text sections, detail images and linked
 * media come back to this activity through onNewIntent, onActivityResult and the media callbacks.
 * Each of these paths writes into the fields that submit and uploadGood read when building the
 * request. The requesting flag keeps a second detail load or upload from starting while one is in
 * flight.
 */
package com.syrilio.android.client.ui.shop.goods;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.SortSingleAdapter;
import com.syrilio.android.client.adapter.media.MediaAddAdapter;
import com.syrilio.android.client.app.AppManager;
import com.syrilio.android.client.config.StoragePaths;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.MediaExtra;
import com.syrilio.android.client.model.MediaItem;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.RichEditActivity;
import com.syrilio.android.client.ui.media.MediaAddGoodActivity;
import com.syrilio.android.client.ui.media.MediaAddInsetActivity;
import com.syrilio.android.client.ui.media.MediaListUtil;
import com.syrilio.android.client.ui.media.OnMediaActionListener;
import com.syrilio.android.client.ui.shop.goods.image.FolderListActivity;
import com.syrilio.android.client.ui.shop.goods.image.ImagePicker;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.ImageUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.MoneyUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.AddressPicker;
import com.syrilio.android.client.view.popup.PhotoPopup;
import com.syrilio.android.client.view.timepicker.DatePickerDialog;
import com.syrilio.android.client.view.timepicker.TimePickerDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

public class ServiceEditActivity extends BaseActivity implements OnClickListener, OnMediaActionListener {
    /**
     * True for a new listing and false when a Good came in the intent; it picks the create or
     * update endpoint, the title and toasts, and whether fillBookInfo overwrites the name and
     * image list.
     */
    private boolean isNew = true;
    private TextView titleText;
    private ImageView backIcon;
    private Button saveButton;

    private ScrollView scrollView;
    private GridView picGrid;
    private PicAdapter picAdapter;

    private EditText nameEdit;
    private TextView typeText;
    private EditText priceEdit;
    private EditText basePriceEdit;
    private EditText storeEdit;
    private TextView usageText;
    private TextView usageContentText;
    private Button addGoodButton;
    private Button addMaterialButton;

    private Button addCompleteButton;

    private ListView mediaList;
    private MediaAddAdapter mediaAdapter;
    /**
     * Holds the same media as mediaMap, in the order the adapter shows them; onMediaDeleted and
     * handleMediaResult change both together so the list and the map stay in step.
     */
    private ArrayList<MediaItem> mediaItems = new ArrayList<>();
    /**
     * Media items keyed by media id; it is static, so it is cleared in initData and replaced
     * wholesale by handleMediaResult. buildRelationJson reads this map, not mediaItems, when
     * building the request.
     */
    private static HashMap<Object, Object> mediaMap = new HashMap<>();

    private LinearLayout detailLayout;
    private TextView companyText;
    private TextView teacherText;
    private TextView projectText;
    private TextView flowText;
    private TextView insetText;

    private LinearLayout addressLayout;
    private TextView addressText;
    private RadioButton allAddressRadio;
    private RadioButton singleAddressRadio;
    private TextView singleAddressText;

    private LinearLayout validityLayout;
    private TextView validityText;
    private RadioButton allDateRadio;
    private RadioButton singleDateRadio;
    private TextView singleDateText;

    private LinearLayout timeLayout;
    private TextView timeText;
    private RadioButton allTimeRadio;
    private RadioButton singleTimeRadio;
    private TextView singleTimeText;

    private Shop shopInfo;
    private Book bookInfo;
    private Good goodInfo;

    private String categoryId;
    private String areaCode;
    private String authorInfo;
    private String translatorName;
    private String illustratorName;
    private String publisherName;
    private String aboutAuthor;

    /**
     * Validity range in milliseconds; they are only sent when the single-date radio is checked.
     */
    private long startDate;
    private long endDate;
    /**
     * Time window as "H:MM" text, built by the time picker or copied from the book; only sent when
     * the single-time radio is checked.
     */
    private String startTime;
    private String endTime;

    /**
     * Main images as http URLs or local paths, always ending with one empty entry that PicAdapter
     * draws as the add tile, so new images are inserted at size() - 1 and a size of 1 means no
     * image.
     */
    private ArrayList<String> picUrls = new ArrayList<>();
    /**
     * Detail images as http URLs or local paths, with no trailing empty entry; it is filled from
     * the book and replaced by the inset screen result.
     */
    private ArrayList<String> detailPicUrls = new ArrayList<>();

    /**
     * Set while the detail load or the upload is in flight; submit refuses to start another
     * request while it is true.
     */
    private boolean requesting;
    private PhotoPopup photoPopup;
    private ImagePicker photoPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_service_edit);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.title_name);
        backIcon = (ImageView) findViewById(R.id.title_back);
        saveButton = (Button) findViewById(R.id.title_save);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        picGrid = (GridView) findViewById(R.id.like_grid);

        nameEdit = (EditText) findViewById(R.id.service_name);
        typeText = (TextView) findViewById(R.id.service_type);
        priceEdit = (EditText) findViewById(R.id.service_price);
        basePriceEdit = (EditText) findViewById(R.id.service_base_price);
        storeEdit = (EditText) findViewById(R.id.service_store);
        usageText = (TextView) findViewById(R.id.service_usage);
        usageContentText = (TextView) findViewById(R.id.service_usage_text);

        addGoodButton = (Button) findViewById(R.id.service_add_good);
        addMaterialButton = (Button) findViewById(R.id.service_add_material);
        addCompleteButton = (Button) findViewById(R.id.service_add_complete);

        mediaTitle = (TextView) findViewById(R.id.media_title);
        mediaList = (ListView) findViewById(R.id.media_list);

        detailLayout = (LinearLayout) findViewById(R.id.service_detail_up);
        companyText = (TextView) findViewById(R.id.service_detail_company);
        teacherText = (TextView) findViewById(R.id.service_detail_teacher);
        projectText = (TextView) findViewById(R.id.service_detail_project);
        flowText = (TextView) findViewById(R.id.service_detail_flow);
        insetText = (TextView) findViewById(R.id.service_detail_inset);

        addressLayout = (LinearLayout) findViewById(R.id.service_address_up);
        addressText = (TextView) findViewById(R.id.service_address);
        allAddressRadio = (RadioButton) findViewById(R.id.service_radio_all_address);
        singleAddressRadio = (RadioButton) findViewById(R.id.service_radio_single_address);
        singleAddressText = (TextView) findViewById(R.id.service_address_single);

        validityLayout = (LinearLayout) findViewById(R.id.service_validity_up);
        validityText = (TextView) findViewById(R.id.service_validity);
        allDateRadio = (RadioButton) findViewById(R.id.service_radio_all_date);
        singleDateRadio = (RadioButton) findViewById(R.id.service_radio_single_date);
        singleDateText = (TextView) findViewById(R.id.service_date_single);

        timeLayout = (LinearLayout) findViewById(R.id.service_time_up);
        timeText = (TextView) findViewById(R.id.service_time);
        allTimeRadio = (RadioButton) findViewById(R.id.service_radio_all_time);
        singleTimeRadio = (RadioButton) findViewById(R.id.service_radio_single_time);
        singleTimeText = (TextView) findViewById(R.id.service_time_single);

        // Only the selling price gets the decimal limit; the base price and stock fields are left
        // as typed.
        StringUtils.limitDecimal(priceEdit);
    }

    @Override
    protected void initData() {
        titleText.setText(getString(R.string.service_create));
        saveButton.setText(getString(R.string.complete));
        saveButton.setOnClickListener(this);
        backIcon.setOnClickListener(this);

        typeText.setOnClickListener(this);
        usageText.setOnClickListener(this);
        addGoodButton.setOnClickListener(this);
        addMaterialButton.setOnClickListener(this);
        addCompleteButton.setOnClickListener(this);

        detailLayout.setOnClickListener(this);
        companyText.setOnClickListener(this);
        teacherText.setOnClickListener(this);
        projectText.setOnClickListener(this);
        flowText.setOnClickListener(this);
        insetText.setOnClickListener(this);

        addressLayout.setOnClickListener(this);
        allAddressRadio.setOnClickListener(this);
        singleAddressRadio.setOnClickListener(this);
        singleAddressText.setOnClickListener(this);

        validityLayout.setOnClickListener(this);
        allDateRadio.setOnClickListener(this);
        singleDateRadio.setOnClickListener(this);
        singleDateText.setOnClickListener(this);

        timeLayout.setOnClickListener(this);
        allTimeRadio.setOnClickListener(this);
        singleTimeRadio.setOnClickListener(this);
        singleTimeText.setOnClickListener(this);

        photoPicker = new ImagePicker(this);

        // Seeds the empty entry that becomes the add tile before any image is known; later inserts
        // go in front of it.
        picUrls.add("");
        picAdapter = new PicAdapter();
        picGrid.setAdapter(picAdapter);

        // mediaMap is static and can still hold entries from an earlier visit to this screen, so
        // it is emptied before the adapter is built.
        mediaMap.clear();
        mediaAdapter = new MediaAddAdapter(this, mediaItems, false);
        mediaAdapter.setListener(this);
        mediaList.setAdapter(mediaAdapter);

        photoPopup = new PhotoPopup(this, this);

        // The category request and the intent data finish in no fixed order, so both paths end by
        // calling showCategory, which only fills the label once the cache and bookInfo are both
        // present.
        loadCategories();
        loadIntentData();
    }

    /**
     * Loads the category tree into CategoryCache; on a network error the type field is disabled so
     * the category dialog cannot be opened without data.
     */
    private void loadCategories() {
        OkHttpClientManager.getBuilder().addParam("type", "2")
                .url("http://api.shop.example/merchandise/manager/bused-books-category").build()
                .execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                typeText.setEnabled(false);
                showToastById(R.string.fail_category_info);
                LogUtils.logError(tag, "onError", e.toString());
            }

            @Override
            public void onSuccess(String s) {
                JSONObject obj = JsonUtils.parseJSONObject(s, new JSONObject());
                LogUtils.logError(tag, "onSuccess", obj.toString());
                try {
                    // A missing or non-numeric statusCode throws and is caught below, so the label
                    // simply stays empty.
                    int statusCode = Integer.valueOf(obj.getString("statusCode"));
                    if (statusCode == 0) {
                        CategoryCache.parseCategories(obj.getJSONArray("data"));
                        showCategory();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills the category label from the book's category string, using the first entry only and
     * requiring both parent and child names to be found in the cache.
     */
    private void showCategory() {
        if (bookInfo == null || StringUtils.isEmpty(bookInfo.getCategory())) {
            return;
        }
        // For a category of "12|34,56|78" only "12|34" is used; ids becomes ["12","34"],
        // categoryId becomes "34" and the label shows the parent and child names joined by "|".
        String bookCategoryInfo = bookInfo.getCategory().split(",")[0];
        if (StringUtils.isEmpty(bookCategoryInfo)) {
            return;
        }
        String[] ids = bookCategoryInfo.split("\\|");
        if (ids.length >= 2) {
            String category = CategoryCache.getInstance(this).getCategoryName(ids[0]);
            String subCategory = CategoryCache.getInstance(this).getSubCategoryName(ids[0], ids[1]);

            if (StringUtils.isEmpty(category) || StringUtils.isEmpty(subCategory)) {
                return;
            }

            // Only the child id is stored; submit sends it as the category and
            // showSubCategoryDialog overwrites it when the user picks again.
            categoryId = ids[1];
            String name = category + "|" + subCategory;
            typeText.setText(name);
        }
    }

    /**
     * Chooses the edit path when a Good was passed and the new path otherwise, and loads the
     * stored shop first.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        // With no stored shop the user is sent back to login.
        shopInfo = (Shop) PreferenceUtils.getObject(this, "shopInfo", shopInfo);
        if (shopInfo == null) {
            AppManager.getInstance().returnToLogin(this);
        }

        goodInfo = (Good) intent.getSerializableExtra("good");
        if (goodInfo != null) {
            String[] goodImg = goodInfo.getImage();
            // Inserting at i keeps the empty add entry at the end: with three images the list
            // grows from [""] to [a, b, c, ""].
            for (int i=0; i<goodImg.length; i++) {
                picUrls.add(i, goodImg[i]);
                LogUtils.logError(tag, "ImageUrl", goodImg[i]);
            }
            picAdapter.notifyDataSetChanged();

            nameEdit.setText(goodInfo.getName());

            // Prices are shown with two decimals, so a cost price of 12.5 appears as "12.50".
            DecimalFormat format = new DecimalFormat("#0.00");
            float pricing = goodInfo.getCostPrice();
            basePriceEdit.setText(format.format(pricing));

            float price = goodInfo.getPrice();
            priceEdit.setText(format.format(price));

            storeEdit.setText(String.valueOf(goodInfo.getStore()));

            // Every media item is also put into mediaMap by id, so the relations sent on save
            // include the media the Good already had.
            mediaItems.addAll(goodInfo.getMMediaList());
            for (int i=0; i<mediaItems.size(); i++) {
                mediaMap.put(mediaItems.get(i).getMediaId(), mediaItems.get(i));
            }
            mediaAdapter.notifyDataSetChanged();

            if (mediaItems.size() > 0) {
                mediaTitle.setVisibility(View.VISIBLE);
            } else {
                mediaTitle.setVisibility(View.GONE);
            }
            ViewUtils.setListViewHeight(mediaList);

            isNew = false;
            // The Good alone lacks the service details, so the full book record is fetched and
            // passed through fillBookInfo; isNew is already false, so that call keeps the name and
            // images set above.
            loadGoodDetail(goodInfo.getShopGoodId());
            titleText.setText(getString(R.string.service_edit));
        } else {
            // A Book from the intent fills the whole form, including name and images; with no Book
            // the form stays empty.
            isNew = true;
            bookInfo = (Book) intent.getSerializableExtra("book");
            if (bookInfo != null) {
                fillBookInfo(bookInfo);
            }
        }
    }

    /**
     * Copies the book's stored service data into the form and into the fields submit reads back,
     * so the same Book fields round-trip unchanged unless the user edits them.
     */
    private void fillBookInfo(Book book) {
        if (isNew) {
            nameEdit.setText(book.getBookName());
        }

        // Retries the category label now that bookInfo is set, in case the category request has
        // already finished.
        showCategory();

        authorInfo = book.getAuthor();
        translatorName = book.getTranslatorName();
        illustratorName = book.getIllustrationPeople();
        publisherName = book.getPublishing();
        aboutAuthor = book.getAboutAuthor();

        usageText.setText(getString(R.string.update));
        // The usage text is shown with its tags stripped, while the four sections below only show
        // the update label.
        usageContentText.setText(Jsoup.clean(aboutAuthor, Whitelist.none()));

        // With Whitelist.none(), clean() strips every tag but returns escaped text, so
        // non-breaking spaces come out as the literal "&nbsp;" and are removed here. The stripped
        // text is only logged; the label just shows the update text.
        String company = Jsoup.clean(authorInfo, Whitelist.none()).replaceAll("&nbsp;", "");
        LogUtils.logError(tag, (StringUtils.isEmpty(company)?"":company), "");
        companyText.setText(getString(R.string.update));

        String teacher = Jsoup.clean(translatorName, Whitelist.none()).replaceAll("&nbsp;", "");
        LogUtils.logError(tag, (StringUtils.isEmpty(teacher)?"":teacher), "");
        teacherText.setText(getString(R.string.update));

        String project = Jsoup.clean(illustratorName, Whitelist.none()).replaceAll("&nbsp;", "");
        LogUtils.logError(tag, (StringUtils.isEmpty(project)?"":project), "");
        projectText.setText(getString(R.string.update));

        String flow = Jsoup.clean(publisherName, Whitelist.none()).replaceAll("&nbsp;", "");
        LogUtils.logError(tag, (StringUtils.isEmpty(flow)?"":flow), "");
        flowText.setText(getString(R.string.update));

        // The scope radios follow the stored directory: the fixed nationwide text checks the all
        // radio and leaves the single label blank, and any other text checks the single radio and
        // is shown as the chosen area.
        boolean allScope = book.getDirectory().equals("全国范围");
        addressText.setText(book.getDirectory());
        allAddressRadio.setChecked(allScope);
        singleAddressRadio.setChecked(!allScope);
        singleAddressText.setText(allScope?"":book.getDirectory());
        // The stored area code is kept so that a save without re-picking an area sends the same
        // code.
        areaCode = book.getEditorRecommended();

        // An audience age of "1" means no date range; submit writes 1 when the single-date radio
        // is unchecked, so the value round-trips.
        boolean allDate = book.getAudienceAge().equals("1");
        allDateRadio.setChecked(allDate);
        singleDateRadio.setChecked(!allDate);

        // Empty values fall back to "0"; any other text that is not a whole number makes
        // Long.parseLong throw.
        String start = StringUtils.isEmpty(book.getPublication()) ? "0" : book.getPublication();
        String end = StringUtils.isEmpty(book.getWordsNum()) ? "0" : book.getWordsNum();
        startDate = Long.parseLong(start);
        endDate = Long.parseLong(end);
        // These local strings shadow the long fields, so the fields are read through this.
        String startDate = DateUtils.format(this.startDate, DateUtils.DATE_FORMAT);
        String endDate = DateUtils.format(this.endDate, DateUtils.DATE_FORMAT);
        validityText.setText(allDate?"长期有效":startDate + "至" + endDate);
        singleDateText.setText(allDate?"":startDate + "至" + endDate);

        // A language value of 1 means no time limit, mirroring how submit writes the language
        // flag.
        boolean allTime = (book.getLanguage() == 1) ? true : false;
        allTimeRadio.setChecked(allTime);
        singleTimeRadio.setChecked(allTime ? false : true);
        startTime = book.getWeight();
        endTime = book.getPartsNum();
        timeText.setText(allTime?"无时间限制":startTime + "至" + endTime);
        singleTimeText.setText(allTime?"":startTime + "至" + endTime);

        LogUtils.logError(tag,"urlsImg",book.getPictureImg());
        // Only entries starting with "http" are kept, so blank pieces from the comma split are
        // dropped.
        String[] urlsImg = book.getPictureImg().split(",");
        for (String img : urlsImg) {
            if (img.startsWith("http")) {
                detailPicUrls.add(img);
            }
        }

        // Only a new listing takes its main images from the book; the list is rebuilt from its
        // http URLs and the empty add entry is put back last.
        if (isNew) {
            String selectedImgStr = book.getCurrentUrl();
            String[] selectedImg = selectedImgStr.split(",");
            picUrls.clear();
            for (String url : selectedImg) {
                if (url.startsWith("http")) {
                    picUrls.add(url);
                }
            }
            picUrls.add("");
        }

        picAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the http entries of urls joined by commas in their original order, or "" when there
     * are none; local paths and the empty add entry are left out.
     */
    private String joinHttpUrls(ArrayList<String> urls) {
        ArrayList<String> httpUrls = new ArrayList<>();
        for (int i =0; i < urls.size(); i++) {
            String img = urls.get(i);
            if (img.startsWith("http")) {
                httpUrls.add(0, img);
            }
        }

        StringBuilder builder = new StringBuilder();
        for (int i = httpUrls.size()-1; i >= 0; i--) {
            builder.append(httpUrls.get(i));
            if (i > 0) {
                builder.append(",");
            }
        }
        if (!StringUtils.isBlank(builder.toString())) {
            return builder.toString();
        } else {
            return "";
        }
    }

    /**
     * Returns the compressed copies of the local paths only; http entries and empty entries are
     * skipped. It returns null when nothing local remains. Each copy is named from the current
     * millisecond. A copy that could not be made is left out.
     */
    private File[] compressLocalImages(ArrayList<String> localUrls)  {
        ArrayList<String> picUrlsNew = new ArrayList<>();
        for (int j = 0; j < localUrls.size(); j++) {
            if (localUrls.get(j).startsWith("http")) {
                LogUtils.logError(tag, "startsWith", "");
                continue;
            }
            if (!StringUtils.isEmpty(localUrls.get(j))) {
                picUrlsNew.add(localUrls.get(j));
            }
        }

        // Slots stay null when a copy fails; those gaps are packed away below.
        File[] imgFiles = new File[picUrlsNew.size()];
        for (int i = 0; i < picUrlsNew.size(); i++) {
            try {
                String path= StoragePaths.IMAGE_DIR + File.separator + System.currentTimeMillis() + ".jpg";
                File imgFileNew = new File(path);
                // The target file is created empty first; compressImage then writes the compressed
                // image to that path and returns the path that is wrapped in a File.
                if (!imgFileNew.exists()) {
                    imgFileNew.createNewFile();
                }
                String imgFilePath = ImageUtils.compressImage(ImageUtils.getImage(picUrlsNew.get(i)), path, 500);
                imgFiles[i] = new File(imgFilePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ArrayList<File> builtFiles = new ArrayList<>();
        for (File file : imgFiles) {
            if (file != null) builtFiles.add(file);
        }
        imgFiles = builtFiles.toArray(new File[builtFiles.size()]);
        LogUtils.logIntError(tag, "File", imgFiles.length);

        if (imgFiles.length > 0) {
            return imgFiles;
        } else {
            return null;
        }
    }

    /**
     * Fetches the full record for an existing listing and refills the form from its book part; the
     * progress dialog and requesting flag cover the whole request.
     */
    private void loadGoodDetail(String goodId) {
        showProgress(getString(R.string.obtain_good_detail));
        requesting = true;
        OkHttpClientManager.getBuilder().addParam("shopMerchandiseId", goodId)
                .url("http://api.shop.example/merchandise/manager/merchandise-detail").build()
                .execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                requesting = false;
                dismissProgress();
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
                showToast(getString(R.string.request_fail));
            }

            @Override
            public void onSuccess(String s) {
                JSONObject obj = JsonUtils.parseJSONObject(s, new JSONObject());
                LogUtils.logError(tag, "onSuccess", obj.toString());
                try {
                    int statusCode = Integer.valueOf(obj.getString("statusCode"));
                    if (statusCode == 0) {
                        JSONObject dataInfo = obj.getJSONObject("data");
                        // Replaces bookInfo with the server copy, which also lets a later
                        // showCategory call find the category.
                        bookInfo = JsonParser2.parseBook(dataInfo.getJSONObject("book"));
                        fillBookInfo(bookInfo);
                    } else if (statusCode == 1) {
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                    } else {
                        showToast(obj.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // These run after the try block, so the progress dialog closes and the flag clears
                // even when parsing fails.
                dismissProgress();
                requesting = false;
            }
        });
    }

    /**
     * Builds a JSON array with one object per non-null media item, so the server can link the
     * listing to other goods and materials.
     */
    private String buildRelationJson() {
        String relationsJson = "";
        try {
            JSONArray relations = new JSONArray();
            // HashMap iteration order is unspecified, so the array order does not follow the list
            // order on screen.
            for (Object key : mediaMap.keySet()) {
                if (mediaMap.get(key) != null) {
                    MediaItem mediaItem = (MediaItem) mediaMap.get(key);
                    JSONObject relation = new JSONObject();
                    // Goods and services are sent as type 1 and every other media type as type 2.
                    if (mediaItem.getMediaType().equals(MediaItem.MediaType.GOOD)
                            || mediaItem.getMediaType().equals(MediaItem.MediaType.SERVICE)) {
                        relation.put("type", 1);
                    } else {
                        relation.put("type", 2);
                    }
                    relation.put("shopRelationId", mediaItem.getMediaId());
                    relations.put(relation);
                }
            }
            // An empty map gives "[]"; "" is returned only when building the array throws.
            relationsJson = relations.toString();
        }catch (Exception e) {
            e.printStackTrace();
            LogUtils.logError(tag, "getMediaAndBook", e.toString());
        }
        return relationsJson;
    }

    /**
     * Validates the form in a fixed order, focusing the first bad field, then builds the parameter
     * map and passes it to uploadGood with the create or update endpoint.
     */
    private void submit() {
        // Blocks a second submit while a detail load or an upload is still running.
        if (requesting) {
            showToastById(R.string.please_do_not_repeat_request);
            return;
        }

        String name = nameEdit.getText().toString();
        String basePrice = basePriceEdit.getText().toString();
        String price = priceEdit.getText().toString();
        String store = storeEdit.getText().toString();
        String address = addressText.getText().toString();

        if (StringUtils.isEmpty(name)) {
            showToastById(R.string.service_name_hint);
            nameEdit.requestFocus();
            return;
        } else if (StringUtils.isEmpty(basePrice)) {
            showToastById(R.string.service_base_hint);
            basePriceEdit.requestFocus();
            return;
        } else if (StringUtils.isEmpty(price)) {
            showToastById(R.string.service_price_hint);
            priceEdit.requestFocus();
            return;
        } else if (StringUtils.isEmpty(store)) {
            showToastById(R.string.service_store_hint);
            storeEdit.requestFocus();
            return;
        } else if (StringUtils.isEmpty(aboutAuthor)) {
            showToastById(R.string.service_use_instructions_hint);
            usageText.performClick();
            return;
        } else if (Float.valueOf(price) <= 0) {
            showToastById(R.string.service_price_hint);
            priceEdit.requestFocus();
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        // Only an update carries the existing id; without it the request creates a new record.
        if (goodInfo != null && !isNew) {
            params.put("shopMerchandiseId", goodInfo.getShopGoodId());
        }
        params.put("bookName", name);
        // Both prices are converted by MoneyUtils.yuanToFen before sending, while the stock is
        // sent as typed.
        params.put("sellingPrice", MoneyUtils.yuanToFen(price));
        params.put("pricing", MoneyUtils.yuanToFen(basePrice));
        params.put("store", store);
        params.put("publishing", publisherName);
        params.put("translatorName", translatorName);
        params.put("illustrationPeople", illustratorName);
        params.put("author", authorInfo);
        params.put("category", categoryId);
        // 0 marks a custom date range and 1 marks no range, matching how fillBookInfo reads
        // audienceAge.
        params.put("audienceAge", singleDateRadio.isChecked() ? 0 : 1);
        // The value is an autoboxed Integer, so equals(0) is true only when the single-date radio
        // was checked; only then are the range bounds added.
        if (params.get("audienceAge").equals(0)) {
            params.put("publication", startDate);
            params.put("wordsNum", endDate);
        }
        // With the all-area radio checked, a fixed code and the fixed nationwide text replace
        // whatever area was picked.
        params.put("editorRecommended", allAddressRadio.isChecked()?"0001000000000000":areaCode);
        params.put("directory", allAddressRadio.isChecked()?"全国范围":address);
        // Same scheme as audienceAge: 0 adds the picked start and end times, 1 sends no window.
        params.put("language", singleTimeRadio.isChecked() ? 0 : 1);
        if (params.get("language").equals(0)) {
            params.put("weight", startTime);
            params.put("partsNum", endTime);
        }
        params.put("aboutAuthor", aboutAuthor);
        params.put("isDeliverFree", 1);
        params.put("isModify", true);

        String address_api;
        // isNew alone picks the endpoint; the id added above only matters for the update call.
        if (isNew) {
            address_api = "http://api.shop.example/merchandise/manager/new-add-merchandise";
        } else {
            address_api = "http://api.shop.example/merchandise/manager/new-update-merchandise";
        }

        uploadGood(address_api, params);
    }

    /**
     * Adds the image fields and relations to params, attaches compressed local images as file
     * parts, and posts the form; a success closes this screen.
     */
    private void uploadGood(String url, HashMap<String, Object> params) {
        // A size of 1 means only the empty add entry is left, so at least one main image is
        // required.
        if (picUrls.size() <= 1) {
            showToastById(R.string.please_upload_good_image);
            return;
        }

        PostBuilder builder = OkHttpClientManager.postBuilder();
        // Only http URLs go into the URL fields; local paths are sent as compressed files under
        // imgUrls and pictureImg below.
        params.put("type", 2);
        params.put("currentUrl", joinHttpUrls(picUrls));
        params.put("currentPictureImg", joinHttpUrls(detailPicUrls));
        // relationJson is left out only when building it failed and returned "".
        if (!StringUtils.isEmpty(buildRelationJson())) {
            params.put("relationJson", buildRelationJson());
        }

        builder.url(url);
        builder.setParams(params);

        if(isNew){
            showProgress("正在上传商品...");
        }else{
            showProgress("正在修改商品...");
        }

        try {
            // Local main images are compressed into new files; if there are none, an empty
            // placeholder file is attached under the part name "text", and it is created first if
            // missing.
            File[] imgFiles = compressLocalImages(picUrls);

            if (imgFiles != null && imgFiles.length > 0) {
                for (File f : imgFiles) {
                    builder.addFile("imgUrls", f.getName(), f);
                }
            } else {
                File file = new File(StoragePaths.IMAGE_DIR + "text.txt");
                if (!file.exists()) {
                    file.createNewFile();
                }
                builder.addFile("text", file.getName(), file);
            }

            // Detail images are optional: nothing is attached when none are local.
            File[] fileDetailImgs = compressLocalImages(detailPicUrls);
            if (fileDetailImgs != null && fileDetailImgs.length > 0) {
                for (File f : fileDetailImgs) {
                    builder.addFile("pictureImg", f.getName(), f);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            dismissProgress();
            showToast("文件创建失败，请重试");
            return;
        }

        // The flag is set only once every file is ready, just before the request is sent.
        requesting = true;
        LogUtils.logError(tag, "params", params.toString());
        builder.build().execute(new StringCallback(){
            @Override
            public void onError(Call call, Exception e) {
                requesting = false;
                dismissProgress();
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
                showToast(getString(R.string.request_fail));
            }

            @Override
            public void onSuccess(String s) {
                JSONObject obj = JsonUtils.parseJSONObject(s, new JSONObject());
                LogUtils.logError(tag, "onSuccess", obj.toString());
                try {
                    int statusCode = Integer.valueOf(obj.getString("statusCode"));
                    if (statusCode == 0) {
                        if (isNew) {
                            showToast(getString(R.string.success_good_create));
                        } else {
                            showToast(getString(R.string.success_good_modify));
                        }
                        // On success the book search screen is closed as well, and result code
                        // 1007 is returned to the screen that opened this one.
                        AppManager.getInstance().finishActivity(BookSearchActivity.class);
                        setResult(1007);
                        finish();
                    } else if (statusCode == 1) {
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                    } else {
                        showToast(obj.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The handler has no case for -1, but handleMessage hides the keyboard for every
                // message, so this only hides the keyboard.
                handler.sendEmptyMessage(-1);
                dismissProgress();
                requesting = false;
            }
        });
    }

    /**
     * First step of the two-step category choice: checking a parent row closes this dialog and
     * opens the child dialog for that parent.
     */
    private void showCategoryDialog() {
        final ArrayList<SortInfo> categories = CategoryCache.getInstance(this).getCategories();
        // With an empty cache, for example after the category request failed, a toast is shown and
        // no dialog opens.
        if (categories == null || categories.size()==0) {
            showToastById(R.string.fail_get_type_info);
            return;
        }

        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_sort_single,null);

        Window window = dialog.getWindow();
        // 50 px of side padding with a full-width window keeps a margin on each side; the same
        // setup is used by the other two dialogs.
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        dialog.setContentView(contentView);
        dialog.show();

        final SortSingleAdapter sortAdapter = new SortSingleAdapter(categories, this, false);
        // A parent is chosen the moment it is checked, so this dialog hides its OK button and only
        // offers cancel.
        sortAdapter.setOnItemCheckedListener(new SortSingleAdapter.OnItemCheckedListener() {
            @Override
            public void onItemChecked(int position) {
                dialog.dismiss();
                showSubCategoryDialog(categories.get(position));
            }
        });
        ListView sortListView = (ListView) contentView.findViewById(R.id.sort_list);
        sortListView.setAdapter(sortAdapter);

        TextView titleText = (TextView) contentView.findViewById(R.id.list_title);
        View okButton = contentView.findViewById(R.id.ok);
        View cancelButton = contentView.findViewById(R.id.cancel);
        titleText.setText(getString(R.string.classification_choose_please));
        okButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Second step: lists the children of the chosen parent, and OK stores the checked child as
     * categoryId with the label "parent|child".
     */
    private void showSubCategoryDialog(final SortInfo category) {
        final ArrayList<SortInfo> subCategories = (ArrayList<SortInfo>) CategoryCache.getInstance(this).getSubCategories().get(category.getId());

        if (subCategories == null || subCategories.size() == 0) {
            showToastById(R.string.fail_get_two_type_info);
            return;
        }

        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_sort_single, null);

        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        dialog.setContentView(contentView);
        dialog.show();

        // Unlike the parent list, this adapter is built with true and the result is read only when
        // OK is pressed.
        final SortSingleAdapter adapter = new SortSingleAdapter(subCategories, this, true);

        ListView sortListView = (ListView) contentView.findViewById(R.id.sort_list);
        sortListView.setAdapter(adapter);

        TextView titleText = (TextView) contentView.findViewById(R.id.list_title);
        View cancelButton = contentView.findViewById(R.id.cancel);
        View okButton = contentView.findViewById(R.id.ok);
        titleText.setText(category.getName());

        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A negative position means no child is checked; this is shown as a cancel and
                // keeps the previous category.
                int selectedPosition = adapter.getSelectedPosition();
                if (selectedPosition >= 0) {
                    SortInfo subCategory = subCategories.get(selectedPosition);
                    categoryId = subCategory.getId();
                    String name = category.getName() + "|" + subCategory.getName();
                    typeText.setText(name);
                } else {
                    showToastById(R.string.user_cancel);
                }
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Lets the user pick one area; OK copies the normalized region name into both address labels
     * and updates areaCode.
     */
    private void showAddressPicker() {
        final Dialog dialog = new Dialog(this,R.style.ScreenDialog);
        View contentView= LayoutInflater.from(this).inflate(R.layout.layout_dialog_address_picker, null);
        final AddressPicker addressPicker = (AddressPicker) contentView.findViewById(R.id.activity_shop_address_picker);
        addressPicker.setIncludeAll(true, false);

        Window window=dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams layoutParams=window.getAttributes();
        layoutParams.width=WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height=WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        dialog.setContentView(contentView);
        dialog.show();

        View okButton=contentView.findViewById(R.id.ok);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Nothing changes when the picker has no current region, so the old address and
                // code stay.
                if (!StringUtils.isEmpty(addressPicker.getCurrentString())) {
                    if (!StringUtils.isEmpty(addressPicker.getCurrentString())) {
                        String addressStr = addressPicker.normalizeRegionName(addressPicker.getCurrentString());
                        addressText.setText(addressStr);
                        singleAddressText.setText(addressStr);
                    }
                    if (!StringUtils.isEmpty(addressPicker.getCurrentCode())) {
                        areaCode = addressPicker.getCurrentCode();
                        // Every "0000" run is removed from the code, so "120000" becomes "12".
                        areaCode = areaCode.replaceAll("0000", "");
                    }
                }
            }
        });
    }

    /**
     * Shown only while at least one media item is linked.
     */
    private TextView mediaTitle;
    /**
     * Replaces the linked media with the full selection returned by a media picker, then resizes
     * the list and scrolls to the bottom.
     */
    private void handleMediaResult(Intent intent) {
        mediaItems.clear();
        mediaMap.clear();
        MediaExtra mediaExtra = (MediaExtra) intent.getSerializableExtra("bundle");
        // The static map now points at the map from the result, and the list is rebuilt from it,
        // so items removed in the picker also disappear here.
        mediaMap = mediaExtra.getExtras();
        mediaItems.addAll(MediaListUtil.toMediaList(mediaMap));
        mediaAdapter.notifyDataSetChanged();
        if (mediaItems.size() > 0) {
            mediaTitle.setVisibility(View.VISIBLE);
        } else {
            mediaTitle.setVisibility(View.GONE);
        }
        ViewUtils.setListViewHeight(mediaList);
        LogUtils.logIntError(tag, "mMediaList", mediaItems.size());

        // The scroll is posted so it runs after the current pass, once the list's new height has
        // been set.
        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Receives results from screens opened with startActivity: rich-text edits tagged "rich_text"
     * and image paths from the folder picker.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The type codes match the ones onClick puts on the editor intents: 501 to 504 for the
        // four detail sections and 505 for the usage text.
        if (intent.getStringExtra("from")!=null &&  intent.getStringExtra("from").equals("rich_text")) {
            int type = intent.getIntExtra("type", 0);
            String bundle = intent.getStringExtra("bundle");
            switch (type) {
                case 501:
                    authorInfo = bundle;
                    String company = Jsoup.clean(authorInfo, Whitelist.none()).replaceAll("&nbsp;", "");
                    LogUtils.logError(tag, (StringUtils.isEmpty(company)?"":company), "");
                    companyText.setText("修改");
                    break;
                case 502:
                    translatorName = bundle;
                    String teacher = Jsoup.clean(translatorName, Whitelist.none()).replaceAll("&nbsp;", "");
                    LogUtils.logError(tag, (StringUtils.isEmpty(teacher)?"":teacher), "");
                    teacherText.setText("修改");
                    break;
                case 503:
                    illustratorName = bundle;
                    String project = Jsoup.clean(illustratorName, Whitelist.none()).replaceAll("&nbsp;", "");
                    LogUtils.logError(tag, (StringUtils.isEmpty(project)?"":project), "");
                    projectText.setText("修改");
                    break;
                case 504:
                    publisherName = bundle;
                    String flow = Jsoup.clean(publisherName, Whitelist.none()).replaceAll("&nbsp;", "");
                    LogUtils.logError(tag, (StringUtils.isEmpty(flow)?"":flow), "");
                    flowText.setText("修改");
                    break;
                case 505:
                    usageText.setText("修改");
                    aboutAuthor = bundle;
                    usageContentText.setText(Jsoup.clean(aboutAuthor, Whitelist.none()));
                    break;
            }
        } else if (intent.getStringArrayListExtra("files") != null) {
            // New paths are inserted in front of the empty add entry, so the add tile stays last.
            int insertIndex = picUrls.size() - 1;
            picUrls.addAll(insertIndex, intent.getStringArrayListExtra("files"));
            picAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Branches on resultCode, not requestCode: the inset screen returns 1004, the media pickers
     * return 1007 or 1010, and anything else may be a camera result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (resultCode) {
            // The inset screen's list replaces the detail images completely; a result without
            // files keeps the old list.
            case 1004:
                if (intent.getStringArrayListExtra("files") != null) {
                    detailPicUrls.clear();
                    detailPicUrls.addAll(0, intent.getStringArrayListExtra("files"));
                }
                break;
            case 1007:
                handleMediaResult(intent);
                break;
            case 1010:
                handleMediaResult(intent);
                break;
            default:
                // Results for request 10002 come from the media pickers and are not camera photos;
                // any other request is passed to the image picker, which yields a path or nothing.
                if (requestCode != 10002) {
                    String imgPath = photoPicker.getResultPath(requestCode, resultCode, intent);
                    if (!StringUtils.isEmpty(imgPath)) {
                        // The photo goes in front of the empty add entry, just as gallery picks do
                        // in onNewIntent.
                        int insertIndex = picUrls.size()-1;
                        picUrls.add(insertIndex, imgPath);
                        picAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    /**
     * Draws picUrls as image tiles plus one add tile for the last, empty entry.
     */
    public class PicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return picUrls == null ? 0 : picUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return picUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each call inflates a fresh view and ignores convertView, so the delete listener always
         * captures the current position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(ServiceEditActivity.this);
            View itemView = null;
            // Every entry but the last is an image; the last is always the add tile, which relies
            // on the empty entry staying at the end.
            if (position < picUrls.size()-1) {
                itemView = inflater.inflate(R.layout.item_good_edit_pic, null);
                ImageView imageView = (ImageView) itemView.findViewById(R.id.pic);

                String imgUrl = picUrls.get(position);
                if (imgUrl.startsWith("http")) {
                    ImageLoader.getInstance().displayImage(imgUrl, imageView);
                } else {
                    ImageLoader.getInstance().displayImage("file://" + imgUrl, imageView);
                }

                itemView.findViewById(R.id.delete).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing by position shifts the later images down and
                        // notifyDataSetChanged redraws them with new positions.
                        picUrls.remove(position);
                        picAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                itemView = inflater.inflate(R.layout.item_good_edit_add, null);
                itemView.findViewById(R.id.add).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Seven entries means six images plus the add tile, the most allowed;
                        // otherwise message 100 opens the photo popup.
                        if (picUrls.size() == 7) {
                            showToast("已达到最多数量");
                        } else {
                            handler.sendEmptyMessage(100);
                        }
                    }
                });
            }
            return itemView;
        }
    }

    /**
     * Runs on the main thread; every message first hides the keyboard, then 100 opens a new photo
     * popup centered on the screen and 300 scrolls to the bottom.
     */
    private Handler handler  = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DisplayUtils.hideKeyboard(scrollView);
            switch (msg.what) {
                case 100:
                    View parent = getWindow().getDecorView();
                    photoPopup = new PhotoPopup(ServiceEditActivity.this,ServiceEditActivity.this);
                    photoPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
                    break;

                case 300:
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    break;
            }
        }
    };

    /**
     * One click handler for the title bar, the photo popup buttons and every form control,
     * dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_save:
                submit();
                break;
            case R.id.btn_take_photo:
                photoPopup.dismiss();
                photoPicker.captureFromCamera();
                break;
            case R.id.btn_pick_photo:
                photoPopup.dismiss();
                // The folder picker may add up to the free slots: with two images and the add
                // entry, size is 3, so 7 - 3 = 4 can be picked.
                int maxLimit = 7 - picUrls.size();
                Intent intent = new Intent(this, FolderListActivity.class);
                intent.putExtra("from", 1);
                intent.putExtra("size", maxLimit);
                startActivity(intent);
                break;
            case R.id.good_add_good:
                // At most 50 linked media items; the current map goes into the picker so it opens
                // with the existing selection.
                if (mediaItems.size() >= 50) {
                    showToast("添加数量超过限制");
                    return;
                }
                Intent addGoodIntent = new Intent(this, MediaAddGoodActivity.class);
                MediaExtra bundle = new MediaExtra();
                bundle.setExtras(mediaMap);
                addGoodIntent.putExtra("bundle", bundle);
                // Request code 10002 makes onActivityResult skip the camera path for this result.
                startActivityForResult(addGoodIntent, 10002);
                break;
            case R.id.good_add_material:
                if (mediaItems.size() >= 50) {
                    showToast("添加数量超过限制");
                    return;
                }
                Intent addMaterialIntent = new Intent(this, MediaAddInsetActivity.class);
                MediaExtra bundleExtra = new MediaExtra();
                bundleExtra.setExtras(mediaMap);
                addMaterialIntent.putExtra("bundle", bundleExtra);
                startActivityForResult(addMaterialIntent, 10002);
                break;
            case R.id.service_type:
                showCategoryDialog();
                break;
            case R.id.service_usage:
                // The rich-text editor is opened with startActivity, so its result comes back
                // through onNewIntent with type 505.
                Intent intentUsage = new Intent();
                intentUsage.setClass(this, RichEditActivity.class);
                intentUsage.putExtra("from", 109);
                intentUsage.putExtra("type", 505);
                intentUsage.putExtra("bundle", aboutAuthor);
                startActivity(intentUsage);
                break;
            // Same as the good_add_good and good_add_material cases, for the service buttons on
            // this layout.
            case R.id.service_add_good:
                if (mediaItems.size() >= 50) {
                    showToast("添加数量超过限制");
                    return;
                }
                Intent addGoodIntent2 = new Intent(this, MediaAddGoodActivity.class);
                MediaExtra bundle2 = new MediaExtra();
                bundle2.setExtras(mediaMap);
                addGoodIntent2.putExtra("bundle", bundle2);
                startActivityForResult(addGoodIntent2, 10002);
                break;
            case R.id.service_add_material:
                if (mediaItems.size() >= 50) {
                    showToast("添加数量超过限制");
                    return;
                }
                Intent addMaterialIntent2 = new Intent(this, MediaAddInsetActivity.class);
                MediaExtra bundleExtra2 = new MediaExtra();
                bundleExtra2.setExtras(mediaMap);
                addMaterialIntent2.putExtra("bundle", bundleExtra2);
                startActivityForResult(addMaterialIntent2, 10002);
                break;
            case R.id.service_add_complete:
                submit();
                break;
            // Each section editor gets its current HTML and a type code from 501 to 504, which
            // onNewIntent uses to store the edited text in the matching field.
            case R.id.service_detail_company:
                Intent intentCompany = new Intent();
                intentCompany.setClass(this, RichEditActivity.class);
                intentCompany.putExtra("from", 109);
                intentCompany.putExtra("type", 501);
                intentCompany.putExtra("bundle", authorInfo);
                startActivity(intentCompany);
                break;
            case R.id.service_detail_teacher:
                Intent intentTeacher = new Intent();
                intentTeacher.setClass(this, RichEditActivity.class);
                intentTeacher.putExtra("from", 109);
                intentTeacher.putExtra("type", 502);
                intentTeacher.putExtra("bundle", translatorName);
                startActivity(intentTeacher);
                break;
            case R.id.service_detail_project:
                Intent intentProject = new Intent();
                intentProject.setClass(this, RichEditActivity.class);
                intentProject.putExtra("from", 109);
                intentProject.putExtra("type", 503);
                intentProject.putExtra("bundle", illustratorName);
                startActivity(intentProject);
                break;
            case R.id.service_detail_flow:
                Intent intentFlow = new Intent();
                intentFlow.setClass(this, RichEditActivity.class);
                intentFlow.putExtra("from", 109);
                intentFlow.putExtra("type", 504);
                intentFlow.putExtra("bundle", publisherName);
                startActivity(intentFlow);
                break;
            case R.id.service_detail_inset:
                // Passes the current detail images to the inset screen; its list comes back under
                // result code 1004.
                Intent intentInset = new Intent(this, BookInsetActivity.class);
                intentInset.putStringArrayListExtra("url", detailPicUrls);
                startActivityForResult(intentInset, 200);
                break;
            // Choosing all areas only changes the labels; submit reads the radio to send the fixed
            // code and text.
            case R.id.service_radio_all_address:
                addressText.setText("全国范围");
                singleAddressText.setText("");
                break;
            // Clicking the single radio opens the same picker as tapping the area label.
            case R.id.service_radio_single_address:
                singleAddressText.performClick();
                break;
            case R.id.service_address_single:
                singleAddressRadio.setChecked(true);
                showAddressPicker();
                break;
            case R.id.service_radio_all_date:
                validityText.setText("长期有效");
                singleDateText.setText("");
                break;
            // Clicking the single radio forwards to the date label, which opens the range picker.
            case R.id.service_radio_single_date:
                singleDateText.performClick();
                break;
            case R.id.service_date_single:
                Calendar calendar=Calendar.getInstance();
                // The two-date picker starts on today's date; the listener receives both ends of
                // the range.
                new DatePickerDialog(this,0,new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view1, int year1, int monthOfYear1, int dayOfMonth1, DatePicker view2, int year2, int monthOfYear2, int dayOfMonth2) {
                        // The picker months are zero-based, so 1 is added; the day-level text is
                        // then parsed into the millisecond fields.
                        String year1Str=year1+"-"+(monthOfYear1+1)+"-"+dayOfMonth1;
                        String year2Str=year2+"-"+(monthOfYear2+1)+"-"+dayOfMonth2;
                        validityText.setText(String.valueOf(year1Str+"至"+year2Str));
                        singleDateText.setText(String.valueOf(year1Str+"至"+year2Str));

                        startDate = DateUtils.parseDayMillis(year1Str);
                        endDate = DateUtils.parseDayMillis(year2Str);

                        singleDateRadio.setChecked(true);
                    }
                },calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),true).show();
                break;
            case R.id.service_radio_all_time:
                timeText.setText("无时间限制");
                singleTimeText.setText("");
                break;
            case R.id.service_radio_single_time:
                singleTimeText.performClick();
                break;
            case R.id.service_time_single:
                // The listener builds both times and zero-pads minutes below 10, so hour 9 and
                // minute 5 become "9:05"; hours are not padded.
                new TimePickerDialog(this, 0, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view1, int hourOfDay1, int minute1, TimePicker view2, int hourOfDay2, int minute2) {
                        startTime = hourOfDay1+":"+minute1;
                        endTime = hourOfDay2+":"+minute2;
                        if (minute1 < 10) {
                            startTime = hourOfDay1+":0"+minute1;
                        }
                        if (minute2 < 10) {
                            endTime = hourOfDay2+":0"+minute2;
                        }
                        timeText.setText(String.valueOf(startTime+"至"+endTime));
                        singleTimeText.setText(String.valueOf(startTime+"至"+endTime));

                        singleTimeRadio.setChecked(true);
                    }
                }).show();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onMediaSelected(int position) {

    }

    /**
     * Removes the media from both the map, by id, and the list, by position, so the relations sent
     * on save match what is shown.
     */
    @Override
    public void onMediaDeleted(int position) {
        String id = mediaItems.get(position).getMediaId();
        mediaMap.remove(id);
        mediaItems.remove(position);
        mediaAdapter.notifyDataSetChanged();
        if (mediaItems.size() > 0) {
            mediaTitle.setVisibility(View.VISIBLE);
        } else {
            mediaTitle.setVisibility(View.GONE);
        }
        ViewUtils.setListViewHeight(mediaList);

        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void onMediaMoved(int position) {
    }
}
