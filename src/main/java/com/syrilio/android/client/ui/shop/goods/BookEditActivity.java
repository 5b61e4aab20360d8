/*
 * Runs the form for creating or editing a book listing: it fills the fields from a book passed in
 * the Intent (new listing) or from a good plus its fetched book detail (edit), then checks the
 * input and posts everything as one multipart request. The category tree loads asynchronously into
 * CategoryCache, and the saved category is shown by whichever of the category response or fillBook
 * finds both the book and the cache ready. Images, inset pictures, rich-text sections and bound
 * media are collected by other activities and come back through onNewIntent or onActivityResult
 * into shared lists. picUrls always ends with an empty entry that draws the add tile, mediaMap and
 * mediaItems are kept in step, and the requesting flag stops a second request while one is in
 * flight.
 */
package com.syrilio.android.client.ui.shop.goods;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.SortSingleAdapter;
import com.syrilio.android.client.adapter.media.MediaAddAdapter;
import com.syrilio.android.client.app.AppManager;
import com.syrilio.android.client.config.StoragePaths;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.MediaExtra;
import com.syrilio.android.client.model.MediaItem;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.PostBuilder;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.RichEditActivity;
import com.syrilio.android.client.ui.media.MediaAddGoodActivity;
import com.syrilio.android.client.ui.media.MediaAddInsetActivity;
import com.syrilio.android.client.ui.media.MediaListUtil;
import com.syrilio.android.client.ui.media.OnMediaActionListener;
import com.syrilio.android.client.ui.shop.goods.image.FolderListActivity;
import com.syrilio.android.client.ui.shop.goods.image.ImagePicker;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.ImageUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.MoneyUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.popup.PhotoPopup;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

/**
 * 添加/编辑图书商品页面
 */
public class BookEditActivity extends BaseActivity implements View.OnClickListener, OnMediaActionListener, FilterPopupWindow.OnOptionSelectedListener {

    private static final String TAG = BookEditActivity.class.getSimpleName();
    /*标题栏*/
    private TextView titleText;
    private ImageView titleBackButton;
    private Button titleSaveButton;
    private ScrollView scrollView;
    /*图片*/
    private GridView likeGrid;
    /*基本信息*/
    private EditText nameEdit;
    private EditText titleEdit;
    private EditText priceEdit;
    private EditText freightEdit;
    private EditText storeEdit;
    private EditText commissionEdit;
    private LinearLayout sortLayout;
    private TextView sortText;
    private Button addGoodButton;//绑定商品
    private Button addMaterialButton;//绑定素材
    private Button addCompleteButton;
    private ToggleButton deliverFeeToggle;//包邮
    private ToggleButton remoteFeeToggle;//不参加偏远地区包邮
    private LinearLayout expectLayout;
    /*绑定媒体*/
    private TextView mediaTitleText;
    private ListView mediaList;
    /*作者信息*/
    private EditText authorEdit;
    private EditText publisherEdit;
    private TextView ageableText;//适用年龄
    /*图书基本信息*/
    private EditText isbnEdit;
    private EditText bookPriceEdit;
    private TextView sizeText;//开本
    private TextView bindingText;//包装
    /*内文简介*/
    private EditText innerEditEdit;//编辑推荐
    private EditText innerInnerEdit;//内容简介
    private EditText innerAuthorEdit;//作者简介
    private EditText contentsEdit;//目录
    private TextView innerInsetText;//内文插图
    /**
     * Bound media keyed by media id with MediaItem values; buildRelationJson reads it at submit
     * time, and handleMediaResult swaps in the map returned by a picker.
     */
    private HashMap<Object, Object> mediaMap = new HashMap<>();

    /**
     * Set from the Intent for a new listing or parsed from the detail response when editing; it
     * drives fillBook, the saved category and the bookId parameter.
     */
    private Book book;
    /**
     * Non-null only when editing; its freight is restored into the form when free shipping is
     * switched off.
     */
    private Good good;
    private Shop shopInfo;
    /**
     * Holds only the second-level category id; saveGood refuses to submit while it is empty, and
     * it is set by showSelectedCategory or by the sub-category dialog.
     */
    private String categoryId;//单个分类ID

    /**
     * These four fields keep the raw HTML of each rich-text section; the matching edit boxes show
     * only a marker word, so these strings, not the box text, are what gets submitted.
     */
    private String contentsHtml;//编辑推荐
    private String insightHtml;//内容简介
    private String aboutAuthorHtml;//作者简介
    private String directoryHtml;//目录

    /**
     * True while the detail load or the submit is in flight; saveGood returns early with a toast
     * while it is set.
     */
    private boolean requesting;//是否正在请求网络

    private PicAdapter picAdapter;
    private MediaAddAdapter mediaAdapter;

    private PhotoPopup photoDialog;//照片选取
    private FilterPopupWindow optionDialog;

    /**
     * Becomes false once a good arrives in the Intent; it picks the add or update endpoint and
     * decides whether fillBook may overwrite the name and the product pictures.
     */
    private boolean isNew = true;

    /*选择图片*/
    private ImagePicker imagePicker;

    /**
     * The list shown by mediaAdapter; it holds the same items as the values of mediaMap, and both
     * are changed together.
     */
    private ArrayList<MediaItem> mediaItems = new ArrayList<>();
    /**
     * Each entry is an http URL or a local file path, and the last entry is always "" so the grid
     * can draw the add tile there; new images are inserted at size() - 1 to keep that order.
     */
    private ArrayList<String> picUrls = new ArrayList<>();//商品图片列表
    /**
     * Inset picture URLs or local paths, with no trailing empty entry.
     */
    private ArrayList<String> insetUrls = new ArrayList<>();//内文插图

    /**
     * UI消息处理
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DisplayUtils.hideKeyboard(scrollView);
            switch (msg.what) {
                // Sent by the add tile; the popup's take-photo and pick-photo buttons come back to
                // onClick of this activity.
                case 100: {
                    View decorView = getWindow().getDecorView();
                    photoDialog = new PhotoPopup(BookEditActivity.this, BookEditActivity.this);
                    photoDialog.showAtLocation(decorView, Gravity.CENTER, 0, 0);
                    break;
                }

                // Sent by openOptionPicker: arg1 is the option type (1 age, 2 format, 3 packaging)
                // and arg2 the zero-based row to preselect; the choice returns through onSelected.
                case 200: {
                    View decorView = getWindow().getDecorView();
                    optionDialog = new FilterPopupWindow(BookEditActivity.this,
                            BookEditActivity.this,
                            msg.arg1,
                            msg.arg2);
                    optionDialog.showAtLocation(decorView, Gravity.CENTER, 0, 0);
                    break;
                }
                case 500: {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);//滚动到底部
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_edit);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.title_name);
        titleBackButton = (ImageView) findViewById(R.id.title_back);
        titleSaveButton = (Button) findViewById(R.id.title_save);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        /*图片*/
        likeGrid = (GridView) findViewById(R.id.like_grid);
        /*基本信息*/
        nameEdit = (EditText) findViewById(R.id.good_name);
        titleEdit = (EditText) findViewById(R.id.good_title);
        priceEdit = (EditText) findViewById(R.id.good_price);
        freightEdit = (EditText) findViewById(R.id.good_freight);
        storeEdit = (EditText) findViewById(R.id.good_store);
        commissionEdit = (EditText) findViewById(R.id.good_commission);
        sortLayout = (LinearLayout) findViewById(R.id.good_sort);
        sortText = (TextView) findViewById(R.id.good_sort_text);

        addGoodButton = (Button) findViewById(R.id.good_add_good);//绑定商品
        addMaterialButton = (Button) findViewById(R.id.good_add_material);//绑定素材
        addCompleteButton = (Button) findViewById(R.id.good_add_complete);//完成
        deliverFeeToggle = (ToggleButton) findViewById(R.id.good_pinkage);
        remoteFeeToggle = (ToggleButton) findViewById(R.id.good_pinkage_expect_btn);
        expectLayout = (LinearLayout) findViewById(R.id.good_pinkage_expect);

        mediaTitleText = (TextView) findViewById(R.id.media_title);
        mediaList = (ListView) findViewById(R.id.media_list);

        StringUtils.limitDecimal(priceEdit);
        StringUtils.limitDecimal(freightEdit);

        // Name and title are capped at 100 characters by TextLimitWatcher.
        nameEdit.addTextChangedListener(new TextLimitWatcher(nameEdit));
        titleEdit.addTextChangedListener(new TextLimitWatcher(titleEdit));

        /*作者信息*/
        authorEdit = (EditText) findViewById(R.id.book_author_author);
        publisherEdit = (EditText) findViewById(R.id.book_author_publisher);
        ageableText = (TextView) findViewById(R.id.book_author_ageable);
        /*图书基本信息*/
        isbnEdit = (EditText) findViewById(R.id.book_base_isbn);
        bookPriceEdit = (EditText) findViewById(R.id.book_base_price);
        StringUtils.limitDecimal(bookPriceEdit);
        sizeText = (TextView) findViewById(R.id.book_base_size);
        bindingText = (TextView) findViewById(R.id.book_base_binding);

        StringUtils.limitDecimal(bookPriceEdit);

        /*内文简介*/
        innerEditEdit = (EditText) findViewById(R.id.book_inner_edit);
        innerInnerEdit = (EditText) findViewById(R.id.book_inner_inner);
        innerAuthorEdit = (EditText) findViewById(R.id.book_inner_author);
        contentsEdit = (EditText) findViewById(R.id.book_inner_contents);
        innerInsetText = (TextView) findViewById(R.id.book_inner_inset);

    }

    @Override
    protected void initData() {
        // Starts with the create title; loadIntentData switches it to the edit title when a good
        // is passed in.
        titleText.setText("新建商品");
        //保存
        titleSaveButton.setText("完成");
        titleSaveButton.setOnClickListener(this);
        titleBackButton.setOnClickListener(this);

        sortLayout.setOnClickListener(this);

        addGoodButton.setOnClickListener(this);
        addMaterialButton.setOnClickListener(this);
        addCompleteButton.setOnClickListener(this);
        ageableText.setOnClickListener(this);
        sizeText.setOnClickListener(this);
        bindingText.setOnClickListener(this);
        // The rich-text boxes act as buttons; a click opens RichEditActivity through onClick
        // instead of editing text in place.
        innerEditEdit.setOnClickListener(this);
        innerInnerEdit.setOnClickListener(this);
        innerAuthorEdit.setOnClickListener(this);
        contentsEdit.setOnClickListener(this);
        innerInsetText.setOnClickListener(this);

        // Checking free shipping writes 0.00 freight and shows the remote-area row; unchecking
        // restores the good's freight, with -1 shown as an empty field with a hint, and also
        // clears and hides the remote-area toggle, so remoteAreasNoFreeShipping is sent as 1 only
        // while free shipping is on.
        deliverFeeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    freightEdit.setText(String.valueOf("0.00"));
                    expectLayout.setVisibility(View.VISIBLE);
                } else {
                    if (good != null) {
                        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
                        float goodFreight = good.getFreight();
                        if (goodFreight == -1) {
                            freightEdit.setText("");
                            freightEdit.setHint("参照运费模版");
                        } else {
                            freightEdit.setText(decimalFormat.format(goodFreight));
                        }
                    }
                    remoteFeeToggle.setChecked(false);
                    expectLayout.setVisibility(View.GONE);
                }
            }
        });

        imagePicker = new ImagePicker(this);

        // Seeds the add-tile entry before any image is inserted, so inserts at index i or at
        // size() - 1 land in front of it.
        picUrls.add("");

        picAdapter = new PicAdapter();
        likeGrid.setAdapter(picAdapter);

        mediaMap.clear();
        mediaAdapter = new MediaAddAdapter(this, mediaItems, false);
        mediaAdapter.setListener(this);
        mediaList.setAdapter(mediaAdapter);

        photoDialog = new PhotoPopup(this, this);

        // The category request is only started here; its response may arrive before or after
        // loadIntentData sets book, which is why both paths call showSelectedCategory.
        loadCategories();

        loadIntentData();
    }

    /**
     * 获取商品分类
     */
    private void loadCategories() {

        // Asks the server for the category tree; the result is stored in the CategoryCache
        // singleton and used by both category dialogs.
        OkHttpClientManager.getBuilder()
                .addParam("type", "1")
                .url("http://api.shop.example/merchandise/manager/bused-books-category")
                .build()
                .execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                // With no categories the category row is disabled, so the user cannot open an
                // empty dialog.
                sortLayout.setEnabled(false);
                showToastById(R.string.fail_category_info);
                LogUtils.logError(TAG, "onError", e.toString());
            }

            @Override
            public void onResponse(String response) {
                // A reply that does not parse becomes an empty object, and getString then throws
                // the JSONException caught below.
                JSONObject result = JsonUtils.parseJSONObject(response, new JSONObject());
                LogUtils.logError(TAG, "onSuccess", result.toString());

                try {
                    String statusCode = result.getString("statusCode");
                    int code = Integer.valueOf(statusCode);

                    if (code == 0) {
                        CategoryCache.parseCategories(result.getJSONArray("data"));
                        showSelectedCategory();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 显示选中的分类信息
     */
    private void showSelectedCategory() {
        // The book's category id is a comma-separated list of "parent|child" pairs and only the
        // first pair is used; for "12|34,56|78" the parent is 12 and the child 34, which becomes
        // categoryId and shows as "ParentName|ChildName".
        if (book != null && !StringUtils.isEmpty(book.getCategoryId())) {
            String id = book.getCategoryId();
            String[] ids = id.split(",");
            String category = ids[0];
            if (!StringUtils.isEmpty(category)) {
                // split takes a regex, so the pipe has to be escaped to split on a literal "|".
                String[] categoryIds = category.split("\\|");//当分割字符为"|" 时需使用"\\",加上转移字符来分割字符
                if (categoryIds.length >= 2) {
                    String parentName = CategoryCache.getInstance(BookEditActivity.this)
                            .getCategoryName(categoryIds[0]);

                    String secondName = CategoryCache.getInstance(BookEditActivity.this)
                            .getSubCategoryName(categoryIds[0], categoryIds[1]);

                    // Both names must already be in CategoryCache; before the category response
                    // has arrived nothing is shown, and the later call from loadCategories fills
                    // it in.
                    if (!StringUtils.isEmpty(parentName) && !StringUtils.isEmpty(secondName)) {
                        this.categoryId = categoryIds[1];
                        sortText.setText(parentName + "|" + secondName);
                    }
                }
            }
        }
    }

    /**
     * 加载跳转传递过来的参数
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        // The shop saved in preferences; when none is found the app is sent to the login flow, and
        // the method then carries on.
        shopInfo = (Shop) PreferenceUtils.getObject(this, "shopInfo", shopInfo);

        if (shopInfo == null) {
            AppManager.getInstance().returnToLogin(this);
        }

        good = (Good) intent.getSerializableExtra("good");

        // Edit mode: a good was passed in, so the form is filled from it first and the book part
        // arrives later from loadGoodDetail.
        if (good != null) {
            String[] images = good.getImage();
            for (int i = 0; i < images.length; i++) {
                // Inserting at i keeps the add-tile entry last: [""] plus images a, b becomes [a,
                // b, ""].
                picUrls.add(i, images[i]);
                LogUtils.logError(TAG, "ImageUrl", images[i]);
            }
            picAdapter.notifyDataSetChanged();

            nameEdit.setText(good.getBookName());
            titleEdit.setText(good.getName());

            DecimalFormat decimalFormat = new DecimalFormat("#0.00");

            float goodPrice = good.getPrice();
            priceEdit.setText(decimalFormat.format(goodPrice));

            float goodFreight = good.getFreight();
            // A freight of -1 is shown as an empty field with a hint instead of a number.
            if (goodFreight == -1) {
                freightEdit.setHint("参照运费模版");
            } else {
                freightEdit.setText(decimalFormat.format(goodFreight));
            }

            storeEdit.setText(String.valueOf(good.getStore()));
            // If this changes the toggle's state the listener set in initData fires, so a
            // free-shipping good shows 0.00 as its freight.
            deliverFeeToggle.setChecked(good.isPinkage());

            if (!StringUtils.isEmpty(good.getCommission())) {
                commissionEdit.setText(good.getCommission());
            }

            mediaItems.addAll(good.getMMediaList());
            for (int i = 0; i < mediaItems.size(); i++) {
                // Keyed by media id, so a later item with the same id replaces an earlier one in
                // the map.
                mediaMap.put(mediaItems.get(i).getMediaId(), mediaItems.get(i));
            }
            mediaAdapter.notifyDataSetChanged();
            if (mediaItems.size() > 0) {
                mediaTitleText.setVisibility(View.VISIBLE);
            } else {
                mediaTitleText.setVisibility(View.GONE);
            }

            ViewUtils.setListViewHeight(mediaList);

            // Cleared before the detail request so that the fillBook called from its response
            // keeps the good's own name and pictures.
            isNew = false;

            loadGoodDetail(good.getShopGoodId());

            titleText.setText("编辑商品");
        } else {
            isNew = true;
            // New listing: the book details come with the Intent and need no request.
            book = (Book) intent.getSerializableExtra("book");
            if (book != null) {
                fillBook(book);
            }
        }
    }

    /**
     * Copies a book's author, publisher, options, ISBN, list price, rich-text HTML and pictures
     * into the form; the name and product pictures are taken only for a new listing.
     */
    private void fillBook(Book book) {
        if (isNew) {
            nameEdit.setText(book.getTitleBook());
        }

        showSelectedCategory();

        String author = book.getAuthor();
        authorEdit.setText(StringUtils.isEmpty(author) ? "" : author);

        String publisher = book.getPublishing();
        publisherEdit.setText(StringUtils.isEmpty(publisher) ? "" : publisher);

        // The book stores each option as a 1-based index, which getOptionText turns back into its
        // label.
        String ageText = getOptionText(1, book.getAudienceAge());
        ageableText.setText(ageText);

        isbnEdit.setText(book.getIsbn());

        // pricing is held in fen, and dividing by 100 gives yuan: 3980 becomes 39.8, the inverse
        // of the yuanToFen conversion in saveGood.
        float price = Float.valueOf(book.getPricing().longValue());
        bookPriceEdit.setText(String.valueOf(price / 100));
        StringUtils.limitDecimal(bookPriceEdit);

        String sizeValue = getOptionText(2, book.getFormat());
        sizeText.setText(sizeValue);

        // Appending "" turns the packaging value into the String that getOptionText expects.
        String bindingValue = getOptionText(3, book.getPakage() + "");
        bindingText.setText(bindingValue);

        contentsHtml = book.getEditorRecommended();
        // Whitelist.none() strips every tag, and &nbsp; is dropped as well; if no text remains the
        // box stays empty, otherwise it shows the marker, while the full HTML stays in
        // contentsHtml.
        String recommend = Jsoup.clean(contentsHtml, Whitelist.none()).replaceAll("&nbsp;", "");
        innerEditEdit.setText(StringUtils.isEmpty(recommend) ? "" : "修改");

        insightHtml = book.getContentsSummary();
        String conSum = Jsoup.clean(insightHtml, Whitelist.none()).replaceAll("&nbsp;", "");
        innerInnerEdit.setText(StringUtils.isEmpty(conSum) ? "" : "修改");

        aboutAuthorHtml = book.getAboutAuthor();
        String authorSum = Jsoup.clean(aboutAuthorHtml, Whitelist.none()).replaceAll("&nbsp;", "");
        innerAuthorEdit.setText(StringUtils.isEmpty(authorSum) ? "" : "修改");

        directoryHtml = book.getDirectory();
        String directory = Jsoup.clean(directoryHtml, Whitelist.none()).replaceAll("&nbsp;", "");
        contentsEdit.setText(StringUtils.isEmpty(directory) ? "" : "修改");

        LogUtils.logError(TAG, "urlsImg", book.getPictureImg());

        // Only http entries of the comma-separated list are kept; they are appended to insetUrls,
        // not put in place of its contents.
        String[] urlsImg = book.getPictureImg().split(",");
        for (String url : urlsImg) {
            if (url.startsWith("http")) {
                insetUrls.add(url);
            }
        }

        // For a new listing the product pictures come from the book: the list is rebuilt from its
        // http URLs and the add-tile entry is appended again at the end.
        if (isNew) {
            String[] urls = book.getPicurl().split(",");
            picUrls.clear();
            for (String url : urls) {
                if (url.startsWith("http")) {
                    picUrls.add(url);
                }
            }
            picUrls.add("");
        }

        picAdapter.notifyDataSetChanged();


    }

    /**
     * 将列表中的url拼接成字符串
     *
     * @param urls 需要拼接的url列表
     * @return 拼接好的url字符串
     */
    private String joinHttpUrls(ArrayList<String> urls) {
        // Inserting each URL at index 0 reverses the order, and the loop below walks back from the
        // end, so the output keeps the input order: [a, local, b, ""] gives tmp [b, a] and returns
        // "a,b". Local paths and the empty entry are left out because they are uploaded as files.
        ArrayList<String> tmp = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i);
            if (url.startsWith("http")) {
                tmp.add(0, url);
            }
        }
        StringBuilder joinUrls = new StringBuilder();
        for (int i = tmp.size() - 1; i >= 0; i--) {
            joinUrls.append(tmp.get(i));
            if (i > 0) {
                joinUrls.append(",");
            }
        }
        // An empty list gives "".
        return !StringUtils.isBlank(joinUrls.toString()) ? joinUrls.toString() : "";
    }

    /**
     * Turns the local paths in a list into compressed copies under StoragePaths.imageDir; http
     * URLs and empty entries are skipped because they need no upload.
     */
    private File[] toFiles(ArrayList<String> selectedPath) {
        ArrayList<String> finalPath = new ArrayList<>();
        for (int i = 0; i < selectedPath.size(); i++) {
            String path = selectedPath.get(i);
            if (path.startsWith("http")) {
                LogUtils.logError(TAG, "startsWith", "");
            } else {
                if (!StringUtils.isEmpty(selectedPath.get(i))) {
                    finalPath.add(selectedPath.get(i));
                }
            }
        }

        File[] files = new File[finalPath.size()];

        for (int i = 0; i < finalPath.size(); i++) {
            try {
                // Each copy is named by the current time in milliseconds, and the file is created
                // before ImageUtils.saveCompressed writes into it.
                String savePath = StoragePaths.imageDir + File.separator + System.currentTimeMillis() + ".jpg";
                File file = new File(savePath);
                if (!file.exists()) {
                    file.createNewFile();
                }

                savePath = ImageUtils.saveCompressed(ImageUtils.getBitmap(finalPath.get(i)), savePath, 500);

                files[i] = new File(savePath);
            } catch (IOException e) {
                e.printStackTrace();
                // If preparing the copy throws, the original file is uploaded instead.
                files[i] = new File(finalPath.get(i));
            }
        }

        LogUtils.logIntError(TAG, "File", files.length);

        // Returns null rather than an empty array when there was nothing local, which the callers
        // check for.
        return files.length > 0 ? files : null;
    }

    /**
     * Gives the 1-based position of the last option equal to text; no match gives 1. With options
     * [A, B, C], "C" gives 3 and "" gives 1. These 1-based numbers are what the server receives.
     */
    private int findOptionIndex(int optionType, String text) {
        ArrayList<String> options = FilterPopupWindow.getOptionsFor(optionType);
        int index = 0;
        for (int i = 0; i < options.size(); i++) {
            String option = options.get(i);
            if (option.equals(text)) {
                index = i;
            }
        }
        index++;
        return index;
    }

    /**
     * The inverse of findOptionIndex: "3" maps to the third label. Empty text, a non-number or an
     * index outside the list all give "", and the error is only logged.
     */
    private String getOptionText(int optionType, String text) {
        String ageTextToset = "";

        if (StringUtils.isEmpty(text)) {
            return ageTextToset;
        }
        try {
            int index = Integer.valueOf(text);
            ArrayList<String> options = FilterPopupWindow.getOptionsFor(optionType);
            ageTextToset = options.get(index - 1);
        } catch (Exception e) {
            LogUtils.logBooleanError(TAG, e.toString(), true);
        }
        return ageTextToset;
    }

    /**
     * 构建绑定关系json
     *
     * @return 关系json
     */
    private String buildRelationJson() {
        try {
            JSONArray jsonArray = new JSONArray();
            for (Object obj : mediaMap.keySet()) {
                if (mediaMap.get(obj) != null) {
                    MediaItem item = (MediaItem) mediaMap.get(obj);
                    JSONObject json = new JSONObject();

                    if (item.getMediaType().equals(MediaItem.MediaType.GOOD) || item.getMediaType().equals(MediaItem.MediaType.SERVICE)) {
                        json.put("type", 1);
                    } else {
                        json.put("type", 2);
                    }
                    json.put("shopRelationId", item.getMediaId());
                    jsonArray.put(json);
                }
            }
            // An empty map gives "[]", which is not empty, so submitGood still sends relationJson;
            // "" is returned only when building throws.
            return jsonArray.toString();

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logError(TAG, "getMediaAndBook", e.toString());
        }
        return "";
    }


    /**
     * 请求获取商品详情
     *
     * @param goodId 商品ID
     */
    private void loadGoodDetail(String goodId) {

        showProgress(getString(R.string.obtain_good_detail));

        // Set before the call so that a save pressed while the form is half-filled is refused.
        requesting = true;

        OkHttpClientManager.getBuilder()
                .addParam("shopMerchandiseId", goodId)
                .url("http://api.shop.example/merchandise/manager/merchandise-detail")
                .build()
                .execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                requesting = false;
                e.printStackTrace();
                dismissProgress();
                LogUtils.logError(TAG, "onError", e.toString());
                showToast(getString(R.string.request_fail));
            }

            @Override
            public void onResponse(String response) {
                JSONObject result = JsonUtils.parseJSONObject(response, new JSONObject());
                LogUtils.logError(TAG, "onSuccess", result.toString());

                try {
                    String statusCode = result.getString("statusCode");
                    int code = Integer.valueOf(statusCode);

                    if (code == 0) {
                        JSONObject data = result.getJSONObject("data");

                        JSONObject goodJson = data.getJSONObject("goods");
                        int remoteFreeShipping = JsonUtils.getInt(goodJson, "remoteAreasNoFreeShipping", 0);
                        // remoteAreasNoFreeShipping comes only from the detail response; 1 checks
                        // the toggle and any other value, or a missing key, clears it.
                        remoteFeeToggle.setChecked(remoteFreeShipping == 1);

                        book = JsonParser2.parseBook(data.getJSONObject("book"));
                        fillBook(book);

                    } else if (code == 1) {
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                    } else {
                        showToast(result.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Progress and the flag are reset after every response, including one whose JSON
                // failed to parse.
                dismissProgress();
                requesting = false;
            }
        });
    }

    /**
     * 保存商品信息
     */
    private void saveGood() {

        if (requesting) {
            showToastById(R.string.please_do_not_repeat_request);
            return;
        }
        /*商品基本信息*/
        String goodName = nameEdit.getText().toString();
        String goodTitle = titleEdit.getText().toString();
        String goodPrice = priceEdit.getText().toString();
        String goodStore = storeEdit.getText().toString();
        String goodFreight = freightEdit.getText().toString();
        String goodCategory = sortText.getText().toString();
        /*作者信息*/
        String author = authorEdit.getText().toString();
        String publisher = publisherEdit.getText().toString();
        String adoptAge = ageableText.getText().toString();
        /*图书基本信息*/
        String isbn = isbnEdit.getText().toString();
        String bookPrice = bookPriceEdit.getText().toString();
        String format = sizeText.getText().toString();
        String packaging = bindingText.getText().toString();
        /*内文简介*/
        String recommend = innerInnerEdit.getText().toString();

        /*基本信息验证*/
        if (StringUtils.isBlank(goodName)) {
            showToastById(R.string.please_book_name_hint);
            nameEdit.requestFocus();
            return;
        }

        if (StringUtils.isBlank(goodPrice)) {
            showToastById(R.string.please_good_sales_price_hint);
            priceEdit.requestFocus();
            return;
        }

        if (StringUtils.isBlank(goodStore)) {
            showToastById(R.string.please_good_store_hint);
            storeEdit.requestFocus();
            return;
        }

        // The row still showing its placeholder text, or no second-level id chosen, opens the
        // category dialog instead of submitting.
        if (goodCategory.equals("必选") || StringUtils.isEmpty(categoryId)) {
            showToastById(R.string.please_good_choose_category);
            showCategoryDialog();
            return;
        }

        if (StringUtils.isBlank(author)) {
            showToastById(R.string.please_book_author_hint);
            authorEdit.performClick();
            authorEdit.requestFocus();
            return;
        }

        if (StringUtils.isBlank(publisher)) {
            showToastById(R.string.please_press_hint);
            publisherEdit.performClick();
            publisherEdit.requestFocus();
            return;
        }

        if (StringUtils.isBlank(isbn)) {
            showToastById(R.string.please_isbn_hint);
            isbnEdit.performClick();
            isbnEdit.requestFocus();
            return;
        }

        if (StringUtils.isBlank(bookPrice)) {
            showToastById(R.string.please_book_price_hint);
            bookPriceEdit.performClick();
            bookPriceEdit.requestFocus();
            return;
        }

        if (StringUtils.isBlank(recommend)) {
            showToastById(R.string.please_content_validity_hint);
            innerInnerEdit.performClick();
            innerInnerEdit.requestFocus();
            return;
        }
        /*商品金额应小于100万*/
        if (Float.valueOf(goodPrice) >= 1000000) {
            showToast("商品售价应小于100万");
            priceEdit.requestFocus();
            return;
        }
        /*商品金额必须大于0*/
        if (Float.valueOf(goodPrice) <= 0) {
            showToast("商品售价应大于0");
            priceEdit.requestFocus();
            return;
        }
        /*库存应小于10亿*/
        if (Long.valueOf(goodStore) >= 1000000000) {
            showToast("商品库存应小于1亿");
            storeEdit.requestFocus();
            return;
        }

        /*验证完毕*/
        HashMap<String, Object> params = new HashMap<>();

        // The listing id is sent only on update.
        if (good != null && !isNew) {
            params.put("shopMerchandiseId", good.getShopGoodId());
        }

        params.put("title", goodTitle);
        params.put("store", goodStore);

        params.put("author", author);
        params.put("publishing", publisher);
        int age = findOptionIndex(1, adoptAge);
        // A blank age is sent as size - 1 of the age options, not as the 1 that findOptionIndex
        // would give; with five options that is 4.
        params.put("audienceAge", "" + (StringUtils.isBlank(adoptAge) ? (FilterPopupWindow.getOptionsFor(1).size() - 1) : age));

        params.put("isbn", isbn);
        // Prices are sent in fen via MoneyUtils.yuanToFen, the same unit fillBook divides by 100.
        params.put("pricing", MoneyUtils.yuanToFen(bookPrice));
        params.put("sellingPrice", MoneyUtils.yuanToFen(goodPrice));
        params.put("bookName", goodName);
        params.put("category", categoryId);

        params.put("contentsSummary", insightHtml);
        // Format and packaging go as 1-based option numbers; an unset label matches nothing and is
        // sent as 1.
        params.put("format", "" + findOptionIndex(2, format));
        params.put("pakage", "" + findOptionIndex(3, packaging));
        params.put("editorRecommended", contentsHtml);
        params.put("aboutAuthor", aboutAuthorHtml);
        params.put("directory", directoryHtml);

        // An empty freight field, as shown for the template value -1, leaves deliverPrice out.
        if (!StringUtils.isBlank(goodFreight)) {
            params.put("deliverPrice", MoneyUtils.yuanToFen(goodFreight));
        }

        // Concatenating with "" always yields a non-empty string, so bookId is sent whenever book
        // is set.
        if (book != null && !StringUtils.isEmpty("" + book.getBookId())) {
            params.put("bookId", book.getBookId());
        }

        // Toggles are sent as 1 or 0.
        params.put("isDeliverFree", deliverFeeToggle.isChecked() ? 1 : 0);
        params.put("remoteAreasNoFreeShipping", remoteFeeToggle.isChecked() ? 1 : 0);
        params.put("isModify", true);

        if (isNew) {
            submitGood("http://api.shop.example/merchandise/manager/new-add-merchandise", params);
        } else {
            submitGood("http://api.shop.example/merchandise/manager/new-update-merchandise", params);
        }
    }

    /**
     * 提交商品信息到服务器的网络请求
     *
     * @param url          请求网址
     * @param paramsSubmit 请求参数
     */
    private void submitGood(String url, HashMap<String, Object> paramsSubmit) {

        // A size of 1 means only the add-tile entry is left, so no picture has been added.
        if (picUrls.size() <= 1) {
            showToastById(R.string.please_upload_good_image);
            return;
        }
        PostBuilder builder = OkHttpClientManager.postBuilder();
        paramsSubmit.put("type", 1);
        // Already uploaded pictures go as a comma-separated URL string, and new local ones as file
        // parts below.
        paramsSubmit.put("currentUrl", joinHttpUrls(picUrls));
        paramsSubmit.put("currentPictureImg", joinHttpUrls(insetUrls));

        if (!StringUtils.isEmpty(buildRelationJson())) {
            paramsSubmit.put("relationJson", buildRelationJson());
        }

        builder.url(url);
        builder.setParams(paramsSubmit);

        if (isNew) {
            showProgress("正在上传商品...");
        } else {
            showProgress("正在修改商品...");
        }
        try {
            File[] finalPic = toFiles(picUrls);
            if (finalPic != null && finalPic.length > 0) {
                for (File file : finalPic) {
                    builder.addFile("imgUrls", file.getName(), file);
                }
            } else {
                File file = new File(StoragePaths.imageDir + "text.txt");
                if (!file.exists()) {
                    file.createNewFile();
                }
                builder.addFile("text", file.getName(), file);
            }

            File[] picureImg = toFiles(insetUrls);
            if (picureImg != null && picureImg.length > 0) {
                for (File file : picureImg) {
                    builder.addFile("pictureImg", file.getName(), file);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            dismissProgress();
            showToast(getString(R.string.request_fail));
            return;
        }

        // Set only after the files are prepared; a failure while preparing returns before the flag
        // is set.
        requesting = true;
        LogUtils.logError(TAG, "params", paramsSubmit.toString());
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                requesting = false;
                dismissProgress();
                e.printStackTrace();
                LogUtils.logError(TAG, "onError", e.toString());
                showToast(getString(R.string.request_fail));
            }

            @Override
            public void onResponse(String response) {
                JSONObject result = JsonUtils.parseJSONObject(response, new JSONObject());
                LogUtils.logError(TAG, "onSuccess", result.toString());

                try {
                    String statusCode = result.getString("statusCode");
                    int code = Integer.valueOf(statusCode);

                    if (code == 0) {
                        if (isNew) {
                            showToast(getString(R.string.success_good_create));
                        } else {
                            showToast(getString(R.string.success_good_modify));
                        }
                        // Closes BookSearchActivity if it is open, so finishing this screen does
                        // not land back on the search.
                        AppManager.getInstance().finishActivity(BookSearchActivity.class);//关闭商品搜索页面
                        setResult(1007);
                        finish();

                    } else if (code == 1) {
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                    } else {
                        showToast(result.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // -1 matches no case in uiHandler, so this message only hides the keyboard.
                uiHandler.sendEmptyMessage(-1);
                dismissProgress();
                requesting = false;
            }
        });
    }

    /**
     * 弹出选择器
     */
    private void openOptionPicker(int optionType, int index) {

        int selected;
        if (index <= 1) {
            selected = 0;
        } else {
            selected = index - 1;
        }

        Message msg = new Message();
        msg.what = 200;
        msg.arg1 = optionType;
        msg.arg2 = selected;
        uiHandler.sendMessage(msg);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An integer from of 3 carries a new inset list that replaces the current one.
        if (intent.getIntExtra("from", 0) == 3) {
            if (intent.getStringArrayListExtra("files") != null) {
                this.insetUrls.clear();
                this.insetUrls.addAll(this.insetUrls.size(), intent.getStringArrayListExtra("files"));
            }
        } else if (intent.getStringExtra("from") != null && intent.getStringExtra("from").equals("rich_text")) {
            int type = intent.getIntExtra("type", 0);
            String contents = intent.getStringExtra("bundle");

            String text;
            switch (type) {
                case 601://内容简介
                    insightHtml = contents;

                    text = Jsoup.clean(insightHtml, Whitelist.none()).replaceAll("&nbsp;", "");
                    LogUtils.logError(TAG, StringUtils.isEmpty(text) ? "" : text, "");
                    innerInnerEdit.setText("修改");
                    break;

                case 602://编辑推荐
                    contentsHtml = contents;

                    text = Jsoup.clean(contentsHtml, Whitelist.none()).replaceAll("&nbsp;", "");
                    LogUtils.logError(TAG, StringUtils.isEmpty(text) ? "" : text, "");
                    innerEditEdit.setText("修改");
                    break;

                case 603://作者简介
                    aboutAuthorHtml = contents;

                    text = Jsoup.clean(aboutAuthorHtml, Whitelist.none()).replaceAll("&nbsp;", "");
                    LogUtils.logError(TAG, StringUtils.isEmpty(text) ? "" : text, "");
                    innerAuthorEdit.setText("修改");
                    break;

                case 604://目录
                    directoryHtml = contents;

                    text = Jsoup.clean(directoryHtml, Whitelist.none()).replaceAll("&nbsp;", "");
                    LogUtils.logError(TAG, StringUtils.isEmpty(text) ? "" : text, "");
                    contentsEdit.setText("修改");
                    break;
            }
        } else {
            if (intent.getStringArrayListExtra("files") != null) {
                // Any other Intent with a files list is treated as picked product images and
                // inserted before the add-tile entry.
                picUrls.addAll(picUrls.size() - 1, intent.getStringArrayListExtra("files"));
                picAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Branches on resultCode rather than requestCode, so each screen is recognised by the code
        // it finishes with.
        switch (resultCode) {
            case 1004: {
                // 1004 carries the edited inset list, as returned for the BookInsetActivity
                // started with request 400, and replaces insetUrls.
                if (data.getStringArrayListExtra("files") != null) {
                    insetUrls.clear();
                    insetUrls.addAll(0, data.getStringArrayListExtra("files"));
                }
                break;
            }

            // 1007 and 1010 both carry a media selection.
            case 1007: {
                handleMediaResult(data);
                break;
            }

            case 1010: {
                handleMediaResult(data);
                break;
            }

            default: {
                // A media picker that finishes with any other code is only logged.
                if (requestCode == 10002) {
                    LogUtils.logError(TAG, "REQUEST_MEDIA_ADD", "");
                } else if (resultCode == RESULT_OK) {
                    // Otherwise a successful result is taken as the camera capture started by
                    // ImagePicker, and its path is inserted before the add-tile entry.
                    String selectedPhoto = imagePicker.getResultPath(requestCode, resultCode, data);
                    if (!StringUtils.isEmpty(selectedPhoto)) {
                        picUrls.add(picUrls.size() - 1, selectedPhoto);
                        picAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Replaces the whole media selection with the map a picker returned and rebuilds the list from
     * it, so both stay in step.
     */
    private void handleMediaResult(Intent data) {
        mediaItems.clear();
        mediaMap.clear();
        MediaExtra value = (MediaExtra) data.getSerializableExtra("bundle");
        mediaMap = value.getExtras();
        mediaItems.addAll(MediaListUtil.toMediaList(mediaMap));

        mediaAdapter.notifyDataSetChanged();
        if (mediaItems.size() > 0) {
            mediaTitleText.setVisibility(View.VISIBLE);
        } else {
            mediaTitleText.setVisibility(View.GONE);
        }

        ViewUtils.setListViewHeight(mediaList);

        LogUtils.logIntError(TAG, "mMediaList", mediaItems.size());

        // Posted so the scroll runs after the list's new height has been laid out.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);//滚动到底部
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;

            case R.id.title_save:
                saveGood();
                break;

            case R.id.good_add_good: {
                // At most 50 bound media items; both pickers get the current map so they start
                // from the existing selection.
                if (mediaItems.size() >= 50) {
                    showToast("添加数量超过限制");
                    return;
                }
                Intent intent = new Intent(this, MediaAddGoodActivity.class);
                MediaExtra extra = new MediaExtra();
                extra.setExtras(mediaMap);
                intent.putExtra("bundle", extra);
                startActivityForResult(intent, 10002);
                break;
            }

            case R.id.good_add_material: {
                if (mediaItems.size() >= 50) {
                    showToast("添加数量超过限制");
                    return;
                }
                Intent intent = new Intent(this, MediaAddInsetActivity.class);
                MediaExtra extra = new MediaExtra();
                extra.setExtras(mediaMap);
                intent.putExtra("bundle", extra);
                startActivityForResult(intent, 10002);
                break;
            }

            case R.id.good_add_complete:
                saveGood();
                break;

            case R.id.good_sort:
                showCategoryDialog();
                break;

            case R.id.book_author_ageable: {
                int index = findOptionIndex(1, ageableText.getText().toString());
                openOptionPicker(1, index);
                break;
            }

            case R.id.book_base_size: {
                int index = findOptionIndex(2, sizeText.getText().toString());
                openOptionPicker(2, index);
                break;
            }

            case R.id.book_base_binding: {
                int index = findOptionIndex(3, bindingText.getText().toString());
                openOptionPicker(3, index);
                break;
            }

            // The rich-text editor is started without a result, and its HTML comes back through
            // onNewIntent under the type sent here (602 recommendation, 601 summary, 603 author,
            // 604 contents).
            case R.id.book_inner_edit: {
                Intent intent = new Intent();
                intent.setClass(this, RichEditActivity.class);
                intent.putExtra("from", 108);
                intent.putExtra("type", 602);
                intent.putExtra("bundle", contentsHtml);
                startActivity(intent);
                break;
            }

            case R.id.book_inner_inner: {
                Intent intent = new Intent();
                intent.setClass(this, RichEditActivity.class);
                intent.putExtra("from", 108);
                intent.putExtra("type", 601);
                intent.putExtra("bundle", insightHtml);
                startActivity(intent);
                break;
            }

            case R.id.book_inner_author: {
                Intent intent = new Intent();
                intent.setClass(this, RichEditActivity.class);
                intent.putExtra("from", 108);
                intent.putExtra("type", 603);
                intent.putExtra("bundle", aboutAuthorHtml);
                startActivity(intent);
                break;
            }

            case R.id.book_inner_contents: {
                Intent intent = new Intent();
                intent.setClass(this, RichEditActivity.class);
                intent.putExtra("from", 108);
                intent.putExtra("type", 604);
                intent.putExtra("bundle", directoryHtml);
                startActivity(intent);
                break;
            }

            case R.id.book_inner_inset: {
                Intent intent = new Intent(this, BookInsetActivity.class);
                // The inset editor gets the current list; its answer arrives in onActivityResult
                // under result code 1004.
                intent.putStringArrayListExtra("url", insetUrls);
                startActivityForResult(intent, 400);
                break;
            }

            case R.id.btn_take_photo: {
                photoDialog.dismiss();
                imagePicker.captureFromCamera();
                break;
            }

            case R.id.btn_pick_photo: {
                photoDialog.dismiss();
                // The add tile refuses at seven entries, six images plus the add-tile entry, and
                // the folder picker is told how many remain: with three images the list holds 4
                // and the picker allows 3.
                int size = picUrls.size();
                Intent i = new Intent(BookEditActivity.this, FolderListActivity.class);
                i.putExtra("from", 2);
                i.putExtra("size", 7 - size);
                startActivity(i);
                break;
            }
        }
    }

    /**
     * 显示分类
     */
    private void showCategoryDialog() {

        final ArrayList<SortInfo> cates = CategoryCache.getInstance(this).getCategories();
        if (cates != null && cates.size() > 0) {
            final Dialog dialog = new Dialog(this, R.style.ScreenDialog);

            View v = LayoutInflater.from(this).inflate(R.layout.layout_dialog_sort_single, null);
            Window window = dialog.getWindow();
            // The 50-pixel side padding with MATCH_PARENT width leaves the dialog just short of
            // the screen edges.
            window.getDecorView().setPadding(50, 0, 50, 0);

            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;

            window.setAttributes(attributes);
            dialog.setContentView(v);
            dialog.show();

            final SortSingleAdapter adapter = new SortSingleAdapter(cates, this, false);
            adapter.setOnItemCheckedListener(new SortSingleAdapter.OnItemCheckedListener() {
                @Override
                public void onItemChecked(int position) {
                    dialog.dismiss();
                    showSubCategoryDialog(cates.get(position));
                }
            });
            ListView list = (ListView) v.findViewById(R.id.sort_list);
            list.setAdapter(adapter);

            TextView title = (TextView) v.findViewById(R.id.list_title);
            View ok = v.findViewById(R.id.ok);
            View cancel = v.findViewById(R.id.cancel);

            title.setText(getString(R.string.please_good_choose_category));
            ok.setVisibility(View.GONE);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        } else {
            // Shown when the category response has not filled the cache, for example after a
            // failed request.
            showToastById(R.string.fail_category);
        }
    }

    /**
     * 显示二级分类
     */
    private void showSubCategoryDialog(final SortInfo parent) {

        final ArrayList<SortInfo> subCategories = (ArrayList<SortInfo>) CategoryCache.getInstance(this).getSubCategories().get(parent.getId());

        if (subCategories != null && subCategories.size() > 0) {
            final Dialog dialog = new Dialog(this, R.style.ScreenDialog);

            View v = LayoutInflater.from(this).inflate(R.layout.layout_dialog_sort_single, null);
            Window window = dialog.getWindow();
            window.getDecorView().setPadding(50, 0, 50, 0);

            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;

            window.setAttributes(attributes);
            dialog.setContentView(v);
            dialog.show();

            final SortSingleAdapter adapter = new SortSingleAdapter(subCategories, this, true);
            ListView list = (ListView) v.findViewById(R.id.sort_list);
            list.setAdapter(adapter);

            TextView title = (TextView) v.findViewById(R.id.list_title);
            View cancel = v.findViewById(R.id.cancel);
            View ok = v.findViewById(R.id.ok);

            title.setText(parent.getName());

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    int position = adapter.getSelectedPosition();
                    // A negative position means nothing was ticked, which is reported as a cancel.
                    if (position >= 0) {
                        SortInfo info = subCategories.get(position);
                        categoryId = info.getId();
                        String showText = parent.getName() + "|" + info.getName();
                        sortText.setText(showText);
                    } else {
                        showToastById(R.string.user_cancel);
                    }
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        } else {
            showToastById(R.string.fail_two_category);
        }
    }

    @Override
    public void onSelected(int position, int type) {
        if (optionDialog != null && optionDialog.isShowing()) {
            String text;
            optionDialog.dismiss();
            LogUtils.logBooleanError(TAG, "Type:" + type + " Position:" + position, true);
            switch (type) {
                case 1: { //适用年龄
                    text = FilterPopupWindow.getOptionsFor(1).get(position);
                    ageableText.setText(text);
                    break;
                }
                case 2: { //开本
                    text = FilterPopupWindow.getOptionsFor(2).get(position);
                    sizeText.setText(text);
                    break;
                }

                case 3: { //包装
                    text = FilterPopupWindow.getOptionsFor(3).get(position);
                    bindingText.setText(text);
                    break;
                }
            }
        }
    }


    /**
     * 商品图片适配器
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view;
            LayoutInflater inflater = LayoutInflater.from(BookEditActivity.this);

            if (position < (picUrls.size() - 1)) {
                view = inflater.inflate(R.layout.item_good_edit_pic, null);
                ImageView pic = (ImageView) view.findViewById(R.id.pic);
                String url = picUrls.get(position);
                if (url.startsWith("http")) {
                    ImageLoader.getInstance().displayImage(url, pic);
                } else {
                    ImageLoader.getInstance().displayImage("file://" + url, pic);
                }

                view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only picture cells have delete, so the add-tile entry at the end is
                        // never removed.
                        picUrls.remove(position);
                        picAdapter.notifyDataSetChanged();
                    }
                });
            } else { //添加按钮
                view = inflater.inflate(R.layout.item_good_edit_add, null);
                view.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (picUrls.size() == 7) {
                            ToastUtils.showToast(BookEditActivity.this, "已达到最多数量");
                        } else {
                            uiHandler.sendEmptyMessage(100);
                        }
                    }
                });
            }

            return view;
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

    @Override
    public void onMediaDeleted(int position) {
        String id = mediaItems.get(position).getMediaId();
        mediaMap.remove(id);
        mediaItems.remove(position);
        mediaAdapter.notifyDataSetChanged();

        if (mediaItems.size() > 0) {
            mediaTitleText.setVisibility(View.VISIBLE);
        } else {
            mediaTitleText.setVisibility(View.GONE);
        }

        ViewUtils.setListViewHeight(mediaList);

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);//滚动到底部
            }
        });
    }

    @Override
    public void onMediaMoved(int position) {
    }

    /**
     * Keeps an EditText at 100 characters: longer text is cut back to its first 100, a toast is
     * shown and the cursor goes to the end.
     */
    class TextLimitWatcher implements TextWatcher {

        private EditText editText;

        public TextLimitWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int begin, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editText.length() > 100) {
                ToastUtils.showToast(BookEditActivity.this, getString(R.string.shop_out_nums));
                editable.replace(100, editText.length(), "");
                // setText fires afterTextChanged again, but the length is now 100, so the check
                // fails and the change does not repeat.
                editText.setText(editable);
                editText.setSelection(editText.length());
            }
        }
    }
}
