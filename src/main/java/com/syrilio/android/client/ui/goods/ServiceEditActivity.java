/*
 * Builds a form for creating or editing a shop item described by book-style fields, and sends it
 * to the server as one multipart request. With a "Good" extra it fills the form from that item and
 * fetches its full detail. With only a "book" extra it starts a new item from the book through
 * fillBookDetail. onCreate runs initViews, then initData, which binds every click to onClick,
 * creates the adapters, starts the category load and reads the intent. Answers from other screens
 * come back through onActivityResult (media, inset pictures, camera) and onNewIntent (rich-text
 * fields, gallery files). submit checks the fields, builds the parameter map and hands it to
 * uploadGood, which attaches the compressed local pictures.
 */
package com.syrilio.android.client.ui.goods;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.MediaAdapter;
import com.syrilio.android.client.adapter.SortListAdapter;
import com.syrilio.android.client.app.AppSession;
import com.syrilio.android.client.config.AppConfig;
import com.syrilio.android.client.model.BookInfo;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.model.MediaBundle;
import com.syrilio.android.client.model.MediaItem;
import com.syrilio.android.client.model.Merchandise;
import com.syrilio.android.client.model.ShopInfo;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.builder.MultipartRequestBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.RichEditActivity;
import com.syrilio.android.client.ui.goods.image.FolderListActivity;
import com.syrilio.android.client.ui.goods.image.ImagePicker;
import com.syrilio.android.client.ui.media.MediaAddGoodActivity;
import com.syrilio.android.client.ui.media.MediaAddInsetActivity;
import com.syrilio.android.client.ui.media.MediaDataUtils;
import com.syrilio.android.client.ui.media.MediaItemListener;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.ImageUtils;
import com.syrilio.android.client.utils.ListViewUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.SpUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.AddressPicker;
import com.syrilio.android.client.view.popup.ImageSourcePopup;
import com.syrilio.android.client.view.timepicker.DateSelectDialog;
import com.syrilio.android.client.view.timepicker.TimeSelectDialog;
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

/**
 * Handles every click itself through one onClick switch, and receives delete callbacks from
 * MediaAdapter rows as the MediaItemListener.
 */
public class ServiceEditActivity extends BaseActivity implements View.OnClickListener, MediaItemListener {

    /**
     * Set in loadIntentData: false when a "Good" extra is present. It chooses the add or update
     * endpoint in submit, and whether fillBookDetail overwrites the name and the picture list.
     */
    boolean isNew = true;

    private TextView titleText;
    private ImageView backButton;
    private Button saveButton;

    ScrollView scrollView;
    private GridView gridView;//图片list
    private EditText nameEdit;
    TextView typeText;
    private EditText priceEdit, basePriceEdit, storeEdit;
    private TextView usageButton//使用说明
            , usageTextView;
    //加入媒体
    private Button addGoodButton, addMaterialButton;
    //完成
    private Button addCompleteButton;

    private TextView mediaTitleText;
    private ListView mediaListView;

    //详情
    private LinearLayout detailLayout;
    private TextView companyText, teacherText, projectText, flowText, insetText;

    //地址
    private LinearLayout addressLayout;
    TextView addressText;
    private RadioButton allAddressRadio, singleAddressRadio;
    TextView singleAddressText;

    private LinearLayout validityLayout;
    TextView validityText;
    private RadioButton allDateRadio, singleDateRadio;
    TextView singleDateText;

    private LinearLayout timeLayout;
    TextView timeText;
    private RadioButton allTimeRadio, singleTimeRadio;
    TextView singleTimeText;

    private ShopInfo shopInfo;
    private Merchandise goodInfo;

    //书基本信息
    BookInfo bookInfo;
    /**
     * Taken from the book; submit sends it as editorRecommended only when the all-address radio is
     * not checked.
     */
    String editorRecommended;
    /**
     * Filled by showSelectedType with the second id of the book's first category pair and sent as
     * the "category" parameter.
     */
    String categoryId;//分类id
    private String author, translator, illustrator, publishing;
    private String usageText;
    /**
     * Start and end of the validity range, parsed from the book's publication and wordsNum strings
     * and formatted with DateUtils for display; submit sends them only while the single-date radio
     * is checked.
     */
    long publicationTime, wordsNum;
    /**
     * Start and end of the time range, shown joined by a separator literal; submit sends them only
     * while the single-time radio is checked.
     */
    String weight, partsNum;

    /**
     * Set before the detail load and before an upload; while it is true, submit only shows a "do
     * not repeat" toast.
     */
    boolean uploading;
    //photos
    ArrayList<String> picturePaths = new ArrayList<>();
    /**
     * Inset picture list, seeded from the book's http entries and replaced wholesale by result
     * code 1004. uploadGood sends its URLs as currentPictureImg and its local files as pictureImg
     * parts.
     */
    private ArrayList<String> pictureImgPaths = new ArrayList<>();

    private MediaAdapter mediaAdapter;
    /**
     * Static map from shopRelationId to MediaItem, so it outlives any one instance. That is why
     * initData clears it. It is passed to the media pickers inside a MediaBundle and read by
     * buildRelationJson.
     */
    private static HashMap<Object, Object> selectedMedia = new HashMap<>();
    /**
     * Backing list of mediaAdapter; every change here is paired with the same change to
     * selectedMedia so the two hold the same items.
     */
    private ArrayList<MediaItem> mediaList = new ArrayList<>();

    /**
     * Built with this activity as its click listener, so its take-photo and pick-photo buttons
     * arrive in onClick.
     */
    ImageSourcePopup photoPickerDialog;//拍照或相册
    PictureAdapter pictureAdapter;
    /**
     * Starts the camera in onClick; its handleResult turns the camera result into a local path in
     * onActivityResult.
     */
    private ImagePicker photoHelper;

    /**
     * Used only to post a RefreshMediaRunnable after media selection, so the refresh runs on a
     * later pass of the main loop.
     */
    Handler handler = new MainHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up views, and initData relies on the
        // fields initViews fills, so this order is required.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_edit);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);
        backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        saveButton = (Button) findViewById(R.id.titlebar_tonglif_save);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        gridView = (GridView) findViewById(R.id.gridView);
        nameEdit = (EditText) findViewById(R.id.service_name);
        typeText = (TextView) findViewById(R.id.service_type);
        priceEdit = (EditText) findViewById(R.id.service_price);
        basePriceEdit = (EditText) findViewById(R.id.service_base_price);
        storeEdit = (EditText) findViewById(R.id.service_store);
        usageButton = (TextView) findViewById(R.id.service_usage);
        usageTextView = (TextView) findViewById(R.id.service_usage_text);
        addGoodButton = (Button) findViewById(R.id.service_add_good);
        addMaterialButton = (Button) findViewById(R.id.service_add_material);
        addCompleteButton = (Button) findViewById(R.id.service_add_complete);
        mediaTitleText = (TextView) findViewById(R.id.media_title);
        mediaListView = (ListView) findViewById(R.id.media_list);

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
        // Only the selling price gets the price-input setup; the base price and store fields are
        // left as they are.
        StringUtils.setupPriceInput(priceEdit);
    }

    @Override
    protected void initData() {
        // Defaults to the create title and the complete label; loadIntentData swaps the title when
        // an existing item is edited.
        titleText.setText(getString(R.string.service_create));
        saveButton.setText(getString(R.string.complete));
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        typeText.setOnClickListener(this);
        usageButton.setOnClickListener(this);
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
        allTimeRadio.setOnClickListener(this);//无时间
        singleTimeRadio.setOnClickListener(this);
        singleTimeText.setOnClickListener(this);

        photoHelper = new ImagePicker(this);
        // The empty string is the placeholder that PictureAdapter draws as the add tile. New
        // pictures are inserted before it, so it stays last.
        picturePaths.add("");
        pictureAdapter = new PictureAdapter();
        gridView.setAdapter(pictureAdapter);

        // selectedMedia is static, so entries left by an earlier instance of this screen are
        // dropped here.
        selectedMedia.clear();
        mediaAdapter = new MediaAdapter(this, mediaList, false);
        mediaAdapter.setMediaItemListener(this);
        mediaListView.setAdapter(mediaAdapter);
        photoPickerDialog = new ImageSourcePopup(this, this);

        // loadCategories is asynchronous. loadIntentData runs after the adapters exist because it
        // notifies them while filling the form.
        loadCategories();
        loadIntentData();
    }


    /**
     * 获取分类列表
     */
    private void loadCategories() {
        // Asks for the category list with type 2; the response goes to CategoryLoadCallback, which
        // is given this activity.
        HttpClient.post()
                .addParam("type", "2")
                .url("https://api.shop.example/merchandise/manager/bused-books-category")
                .build()
                .execute(new CategoryLoadCallback(this));
    }

    /**
     * Parses bookInfo's category string. Example: "12|34,56|78" keeps "12|34", which splits into
     * group "12" and sub "34". If CategoryManager knows both names, categoryId becomes "34" and
     * the label reads "GroupName|SubName". Otherwise nothing changes.
     */
    final void showSelectedType() {
        if (bookInfo != null) {
            if (!StringUtils.isEmpty(bookInfo.getCategory())) {
                String allType = bookInfo.getCategory();
                String[] types = allType.split(",");
                String type = types[0];
                if (!StringUtils.isEmpty(type)) {
                    // The pipe is escaped because split takes a regex, where a bare | means
                    // alternation.
                    String[] typeIds = type.split("\\|");
                    if (typeIds.length >= 2) {
                        String groupName = CategoryManager.getInstance(this).getGroupName(typeIds[0]);
                        String categoryName = CategoryManager.getInstance(this).getSubCategoryName(typeIds[0], typeIds[1]);
                        if (!StringUtils.isEmpty(groupName) && !StringUtils.isEmpty(categoryName)) {
                            categoryId = typeIds[1];
                            String selectedType = groupName + "|" + categoryName;
                            typeText.setText(selectedType);
                        }
                    }
                }
            }
        }


    }

    private void loadIntentData() {

        Intent intent = getIntent();
        // Reads the shop saved under "shopInfo"; when none is stored the session is treated as
        // invalid, but the method still goes on.
        shopInfo = (ShopInfo) SpUtils.getObject(this, "shopInfo", shopInfo);
        if (shopInfo == null) AppSession.getInstance().handleInvalidSession((Context) this);

        goodInfo = (Merchandise) intent.getSerializableExtra("Good");
        if (goodInfo != null) {
            String[] medias = goodInfo.getImageUrls();
            // Inserting at index i keeps the placeholder last. Example: [""] with two URLs becomes
            // [u0, u1, ""].
            for (int i = 0; i < medias.length; i++) {
                picturePaths.add(i, medias[i]);
                LogUtils.log(TAG, "ImageUrl", medias[i]);
            }
            pictureAdapter.notifyDataSetChanged();
            nameEdit.setText(goodInfo.getName());
            // The "#0.00" pattern always gives two decimals and at least one integer digit: 12.5
            // becomes "12.50" and 0.5 becomes "0.50".
            DecimalFormat format = new DecimalFormat("#0.00");
            float base = goodInfo.getPricing();
            String baseText = format.format(base);
            basePriceEdit.setText(baseText);
            float price = goodInfo.getSellingPrice();
            String priceText = format.format(price);
            priceEdit.setText(priceText);
            storeEdit.setText(String.valueOf(goodInfo.getStore()));
            mediaList.addAll(goodInfo.getRelations());
            // Keyed by shopRelationId so onItemDelete can remove the same entry by that id.
            for (int i = 0; i < mediaList.size(); i++) {
                selectedMedia.put(mediaList.get(i).getShopRelationId(), mediaList.get(i));
            }
            mediaAdapter.notifyDataSetChanged();
            if (mediaList.size() > 0)
                mediaTitleText.setVisibility(View.VISIBLE);
            else
                mediaTitleText.setVisibility(View.GONE);
            // Re-measures the media list. It is called after every change to mediaList in this
            // class.
            ListViewUtils.setListViewHeight(mediaListView);
            isNew = false;
            // isNew is cleared before the detail request; loadGoodDetail also marks uploading,
            // which blocks submit while it loads.
            loadGoodDetail(goodInfo.getShopMerchandiseId());
            titleText.setText(getString(R.string.service_edit));
        } else {//新建
            isNew = true;
            bookInfo = (BookInfo) intent.getSerializableExtra("book");
            if (bookInfo != null) {
                fillBookDetail(bookInfo);
            }
        }
    }

    /**
     * Copies a book into the form and into the fields submit sends. In edit mode (isNew false) it
     * keeps the name and the picture list already loaded from the Good.
     */
    private void fillBookDetail(BookInfo book) {
        if (isNew) {
            nameEdit.setText(book.getBookName());
        }
        showSelectedType();//显示分类
        author = book.getAuthor();
        translator = book.getTranslatorName();
        illustrator = book.getIllustrationPeople();
        publishing = book.getPublishing();
        usageText = book.getAboutAuthor();
        usageButton.setText(getString(R.string.update));
        // Whitelist.none strips every tag, so rich-text HTML shows as plain text.
        usageTextView.setText(Jsoup.clean(usageText, Whitelist.none()));
        // The cleaned author text is only logged; the entry's button just switches to the update
        // label. The next three fields work the same way.
        String authorText = Jsoup.clean(author, Whitelist.none()).replaceAll("&nbsp;", "");
        LogUtils.log(TAG, StringUtils.isEmpty(authorText) ? "" : authorText, "");
        companyText.setText(getString(R.string.update));
        String translatorText = Jsoup.clean(translator, Whitelist.none()).replaceAll("&nbsp;", "");
        LogUtils.log(TAG, StringUtils.isEmpty(translatorText) ? "" : translatorText, "");
        teacherText.setText(getString(R.string.update));
        String illustratorText = Jsoup.clean(illustrator, Whitelist.none()).replaceAll("&nbsp;", "");
        LogUtils.log(TAG, StringUtils.isEmpty(illustratorText) ? "" : illustratorText, "");
        projectText.setText(getString(R.string.update));
        String publishingText = Jsoup.clean(publishing, Whitelist.none()).replaceAll("&nbsp;", "");
        LogUtils.log(TAG, StringUtils.isEmpty(publishingText) ? "" : publishingText, "");
        flowText.setText(getString(R.string.update));

        // A directory equal to the region literal counts as all addresses: that radio is checked
        // and the single-address text is blanked. Otherwise the directory is shown as the single
        // address.
        boolean isAllAddress = book.getDirectory().equals("全国范围");
        addressText.setText(book.getDirectory());
        allAddressRadio.setChecked(isAllAddress);
        singleAddressRadio.setChecked(!isAllAddress);
        singleAddressText.setText(isAllAddress ? "" : book.getDirectory());
        editorRecommended = book.getEditorRecommended();

        // An audienceAge of "1" selects the long-term validity text; any other value shows the
        // formatted start–end range.
        boolean isAllDate = book.getAudienceAge().equals("1");
        allDateRadio.setChecked(isAllDate);
        singleDateRadio.setChecked(!isAllDate);

        // Empty strings become "0" so parseLong gets a number instead of throwing on "".
        String startTime = StringUtils.isEmpty(book.getPublication()) ? "0" : book.getPublication();
        String endTime = StringUtils.isEmpty(book.getWordsNum()) ? "0" : book.getWordsNum();
        this.publicationTime = Long.parseLong(startTime);
        this.wordsNum = Long.parseLong(endTime);
        startTime = DateUtils.format(publicationTime, DateUtils.PATTERN_DATE);
        endTime = DateUtils.format(wordsNum, DateUtils.PATTERN_DATE);
        validityText.setText(isAllDate ? "长期有效" : startTime + "至" + endTime);
        singleDateText.setText(isAllDate ? "" : startTime + "至" + endTime);

        // A language of 1 selects the no-time-limit text; any other value shows weight and
        // partsNum as the range.
        boolean isAllTime = (book.getLanguage() == 1);
        allTimeRadio.setChecked(isAllTime);
        singleTimeRadio.setChecked(!isAllTime);
        // The chained assignment stores the raw strings in the fields for submit and reuses them
        // for display.
        startTime = weight = book.getWeight();
        endTime = partsNum = book.getPartsNum();
        timeText.setText(isAllTime ? "无时间限制" : startTime + "至" + endTime);
        singleTimeText.setText(isAllTime ? "" : startTime + "至" + endTime);

        LogUtils.log(TAG, "urlsImg", book.getPictureImg());
        // Keeps only entries that start with "http". Empty pieces, such as the one left by a
        // trailing comma, are dropped.
        String[] mediaUrl = book.getPictureImg().split(",");
        for (String url : mediaUrl) {
            if (url.startsWith("http")) pictureImgPaths.add(url);
        }
        // Only a new item takes its pictures from the book: the list is rebuilt from the
        // currentUrl http entries and the placeholder is added back last.
        if(isNew){
            String[] mediaUrls = book.getCurrentUrl().split(",");
            picturePaths.clear();
            for (String url : mediaUrls) {
                if (url.startsWith("http")) picturePaths.add(url);
            }
            picturePaths.add("");
        }
        pictureAdapter.notifyDataSetChanged();
    }

    /***
     * 拼接网络地址
     */
    private String joinHttpUrls(ArrayList<String> paths) {
        ArrayList<String> httpUrls = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            if (path.startsWith("http")) httpUrls.add(0, path);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = httpUrls.size() - 1; i >= 0; i--) {
            sb.append(httpUrls.get(i));
            if (i > 0) sb.append(",");
        }
        // With no http entries the builder is empty and "" is returned.
        return !StringUtils.isBlank(sb.toString()) ? sb.toString() : "";
    }

    /**
     * 准备上传的文件
     */
    private File[] buildImageFiles(ArrayList<String> paths) {
        ArrayList<String> filePaths = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            if (paths.get(i).startsWith("http")) {
                LogUtils.log(TAG, "startsWith", "");
            } else if (!StringUtils.isEmpty(paths.get(i))) {
                filePaths.add(paths.get(i));
            }
        }
        File[] files = new File[filePaths.size()];
        for (int i = 0; i < filePaths.size(); i++) {
            try {
                // The file is created first, and compressToFile writes into it and returns the
                // path used for the File.
                String imagePath = AppConfig.IMAGE_CACHE_DIR + File.separator + System.currentTimeMillis() + ".jpg";
                File path = new File(imagePath);
                if (!path.exists()) {
                    path.createNewFile();
                }
                imagePath = ImageUtils.compressToFile(ImageUtils.decodeFile(filePaths.get(i)), imagePath, 500);
                files[i] = new File(imagePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A file whose creation threw IOException leaves a null slot; the nulls are filtered out
        // here.
        ArrayList<File> builtFiles = new ArrayList<>();
        for (File file : files) {
            if (file != null) builtFiles.add(file);
        }
        files = builtFiles.toArray(new File[builtFiles.size()]);
        LogUtils.log(TAG, "File", files.length);
        // Returns null rather than an empty array, so callers check for both.
        return files.length > 0 ? files : null;
    }

    /**
     * 获取商品详情
     */
    private void loadGoodDetail(String goodId) {
        showLoadingDialog(getString(R.string.obtain_good_detail));
        uploading = true;
        HttpClient.post()
                .addParam("shopMerchandiseId", goodId)
                .url("https://api.shop.example/merchandise/manager/merchandise-detail")
                .build()
                .execute(new GoodDetailCallback(this));
    }

    /**
     * 构建关联数据
     */
    private String buildRelationJson() {
        String relationJson = "";
        try {
            JSONArray array = new JSONArray();
            for (Object key : selectedMedia.keySet()) {
                if (selectedMedia.get(key) != null) {
                    MediaItem item = (MediaItem) selectedMedia.get(key);
                    JSONObject object = new JSONObject();
                    if (item.getMediaType().equals(MediaItem.MediaType.GOOD) || item.getMediaType().equals(MediaItem.MediaType.SERVICE))
                        object.put("type", 1);
                    else object.put("type", 2);
                    object.put("shopRelationId", item.getShopRelationId());
                    array.put(object);
                }
            }
            relationJson = array.toString();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log(TAG, "getMedias", e.toString());
        }
        return relationJson;
    }

    /**
     * 提交商品数据至服务器
     */
    private void submit() {
        if (uploading) {
            showToast(R.string.please_do_not_repeat_request);
        } else {

            String name = nameEdit.getText().toString();
            String pricing = basePriceEdit.getText().toString();
            String sellingPrice = priceEdit.getText().toString();
            String store = storeEdit.getText().toString();
            String address = addressText.getText().toString();
            if (StringUtils.isEmpty(name)) {
                showToast(R.string.service_name_hint);
                nameEdit.requestFocus();
            } else if (StringUtils.isEmpty(pricing)) {
                showToast(R.string.service_base_hint);
                basePriceEdit.requestFocus();
            } else if (StringUtils.isEmpty(sellingPrice)) {
                showToast(R.string.service_price_hint);
                priceEdit.requestFocus();
            } else if (StringUtils.isEmpty(store)) {
                showToast(R.string.service_store_hint);
                storeEdit.requestFocus();
            } else if (StringUtils.isEmpty(usageText)){
                showToast(R.string.service_use_instructions_hint);
                // Simulates a tap on the usage entry so the rich-text editor opens for the missing
                // text.
                usageButton.performClick();
            } else {
                HashMap<String, Object> params = new HashMap<>();
                // The item id is sent only when updating an existing item.
                if (goodInfo != null && !isNew) {
                    params.put("shopMerchandiseId", goodInfo.getShopMerchandiseId());
                }
                params.put("bookName", name);
                // Prices go out as whole cents: "12.50" becomes 1250. The int cast drops any
                // fraction left by float rounding.
                params.put("sellingPrice", (int) (Float.parseFloat(sellingPrice) * 100f));
                params.put("pricing", (int) (Float.parseFloat(pricing) * 100f));
                params.put("store", store);
                params.put("publishing", publishing);
                params.put("translatorName", translator);
                params.put("illustrationPeople", illustrator);
                params.put("author", author);
                params.put("category", categoryId);
                // audienceAge is 0 when a specific date range is chosen; only then are the range
                // timestamps added. The same 0/1 scheme applies to language and the time range
                // below.
                params.put("audienceAge", singleDateRadio.isChecked() ? 0 : 1);
                if (params.get("audienceAge").equals(0)) {
                    params.put("publication", publicationTime);
                    params.put("wordsNum", wordsNum);
                }
                // When all addresses is checked, a fixed code is sent in place of the stored
                // editorRecommended, together with the region literal as directory.
                params.put("editorRecommended", (allAddressRadio.isChecked() ? "0001000000000000" : editorRecommended));
                params.put("directory",allAddressRadio.isChecked()?"全国范围":address);
                params.put("language", singleTimeRadio.isChecked() ? 0 : 1);
                if (params.get("language").equals(0)) {
                    params.put("weight", weight);
                    params.put("partsNum", partsNum);
                }
                params.put("aboutAuthor", usageText);
                // These two flags are sent with the same values on every submission.
                params.put("isDeliverFree", 1);
                params.put("isModify", true);
                if (isNew)
                    uploadGood("https://api.shop.example/merchandise/manager/new-add-merchandise", params);
                else
                    uploadGood("https://api.shop.example/merchandise/manager/new-update-merchandise", params);
            }
        }
    }

    /**
     * 提交商品数据以及图片至服务器
     */
    private void uploadGood(String url, HashMap<String, Object> params) {
        if (picturePaths.size() <= 1) {
            showToast(R.string.please_upload_good_image);
        } else {
            MultipartRequestBuilder builder = HttpClient.postMultipart();
            params.put("type", 2);
            params.put("currentUrl", joinHttpUrls(picturePaths));
            params.put("currentPictureImg", joinHttpUrls(pictureImgPaths));
            if (!StringUtils.isEmpty(buildRelationJson()))
                params.put("relationJson", buildRelationJson());
            builder.url(url);
            builder.params(params);
            try {
                File[] files = buildImageFiles(picturePaths);
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        builder.addFile("imgUrls", file.getName(), file);
                    }
                } else {
                    String path = AppConfig.IMAGE_CACHE_DIR + "text.txt";
                    File file = new File(path);
                    if (!file.exists()) file.createNewFile();
                    builder.addFile("text", file.getName(), file);
                }

                // Local inset pictures are attached as pictureImg parts; nothing is added when
                // there are none.
                File[] files2 = buildImageFiles(pictureImgPaths);
                if (files2 != null && files2.length > 0) {
                    for (File file : files2) {
                        builder.addFile("pictureImg", file.getName(), file);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                showMessage("文件创建失败，请重试");
                return;
            }
            if (isNew)
                showLoadingDialog("正在上传商品...");
            else
                showLoadingDialog("正在修改商品...");
            // Set just before the request is sent, so a second tap on save or complete is refused.
            uploading = true;
            LogUtils.log(TAG, "params", params.toString());
            builder.build().execute(new SubmitCallback(this));
        }
    }

    @Override
    public void onClick(View v) {
        boolean max;
        switch (v.getId()) {
            case R.id.titlebar_tonglif_back:
                finish();
                break;
            case R.id.good_add_good:
                max = mediaList.size() >= 50;
                if (max) {
                    showMessage("添加数量超过限制");
                } else {
                    Intent intent = new Intent(this, MediaAddGoodActivity.class);
                    MediaBundle bundle = new MediaBundle();
                    bundle.setMediaMap(selectedMedia);
                    intent.putExtra("bundle", bundle);
                    startActivityForResult(intent, 10002);
                }
                break;
            case R.id.good_add_material:
                max = mediaList.size() >= 50;
                if (max) {
                    showMessage("添加数量超过限制");
                } else {
                    Intent intent = new Intent(this, MediaAddInsetActivity.class);
                    MediaBundle bundle = new MediaBundle();
                    bundle.setMediaMap(selectedMedia);
                    intent.putExtra("bundle", bundle);
                    startActivityForResult(intent, 10002);
                }
                break;
            case R.id.titlebar_tonglif_save:
                submit();
                break;
            case R.id.service_type:
                showCategoryDialog();
                break;
            // Opens the rich-text editor with from 109, a type code and the current text. Codes
            // 501 to 505 map to author, translator, illustrator, publishing and usage. The edited
            // text comes back through onNewIntent, not onActivityResult.
            case R.id.service_usage:
                Intent intent = new Intent();
                intent.setClass(this, RichEditActivity.class);
                intent.putExtra("from", 109);
                intent.putExtra("type", 505);
                intent.putExtra("bundle", usageText);
                startActivity(intent);
                break;
            case R.id.service_add_good://添加作品
                max = mediaList.size() >= 50;
                if (max) {
                    showMessage("添加数量超过限制");
                } else {
                    Intent intent2 = new Intent(this, MediaAddGoodActivity.class);
                    MediaBundle bundle = new MediaBundle();
                    bundle.setMediaMap(selectedMedia);
                    intent2.putExtra("bundle", bundle);
                    startActivityForResult(intent2, 10002);
                }
                break;
            case R.id.service_add_material://添加素材
                max = mediaList.size() >= 50;
                if (max) {
                    showMessage("添加数量超过限制");
                } else {
                    Intent intent2 = new Intent(this, MediaAddInsetActivity.class);
                    MediaBundle bundle = new MediaBundle();
                    bundle.setMediaMap(selectedMedia);
                    intent2.putExtra("bundle", bundle);
                    startActivityForResult(intent2, 10002);
                }
                break;

            case R.id.service_add_complete:
                submit();
                break;
            case R.id.service_detail_company:
                Intent rich;
                rich = new Intent();
                rich.setClass(this, RichEditActivity.class);
                rich.putExtra("from", 109);
                rich.putExtra("type", 501);
                rich.putExtra("bundle", author);
                startActivity(rich);
                break;
            case R.id.service_detail_teacher:
                rich = new Intent();
                rich.setClass(this, RichEditActivity.class);
                rich.putExtra("from", 109);
                rich.putExtra("type", 502);
                rich.putExtra("bundle", translator);
                startActivity(rich);
                break;
            case R.id.service_detail_project:
                rich = new Intent();
                rich.setClass(this, RichEditActivity.class);
                rich.putExtra("from", 109);
                rich.putExtra("type", 503);
                rich.putExtra("bundle", illustrator);
                startActivity(rich);
                break;
            case R.id.service_detail_flow:
                rich = new Intent();
                rich.setClass(this, RichEditActivity.class);
                rich.putExtra("from", 109);
                rich.putExtra("type", 504);
                rich.putExtra("bundle", publishing);
                startActivity(rich);
                break;
            case R.id.service_detail_inset:
                // Reuses the intent variable declared in the usage case; every case shares one
                // switch scope. The inset screen answers with result code 1004.
                intent = new Intent(this, BookInsetActivity.class);
                intent.putStringArrayListExtra("url", pictureImgPaths);
                startActivityForResult(intent,200);
                break;
            case R.id.service_radio_all_address:
                addressText.setText("全国范围");
                singleAddressText.setText("");
                break;
            // Forwards to the single-address text, whose handler checks the radio and opens the
            // address picker.
            case R.id.service_radio_single_address:
                singleAddressText.performClick();
                break;
            case R.id.service_address_single:
                singleAddressRadio.setChecked(true);
                showAddressPicker();
                break;
            case R.id.service_radio_all_time:
                timeText.setText("无时间限制");
                singleTimeText.setText("");
                break;
            case R.id.service_radio_single_time:
                singleTimeText.performClick();
                break;
            case R.id.service_time_single:
                // The chosen time range is handled by TimeSelectCallback, which is given this
                // activity.
                TimeSelectDialog picker = new TimeSelectDialog(this, 0, new TimeSelectCallback(this));
                picker.show();
                break;
            case R.id.service_radio_all_date:
                validityText.setText("长期有效");
                singleDateText.setText("");
                break;
            case R.id.service_radio_single_date:
                singleDateText.performClick();
                break;
            case R.id.service_date_single:
                Calendar calendar = Calendar.getInstance();
                // The date dialog opens on today's year, month (Calendar's zero-based value) and
                // day.
                DateSelectDialog dialog = new DateSelectDialog(this, 0, new DateSelectCallback(this), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true);
                dialog.show();
                break;
            case R.id.btn_take_photo:
                photoPickerDialog.dismiss();
                // The camera result comes back through the default branch of onActivityResult.
                photoHelper.takePhoto();
                break;
            case R.id.btn_pick_photo:
                photoPickerDialog.dismiss();
                // num counts the placeholder, so 7 - num is how many more pictures may be picked:
                // with three pictures num is 4 and three more are allowed, six in total. The
                // picked files return through onNewIntent as "files".
                int num = picturePaths.size();
                intent = new Intent(this, FolderListActivity.class);
                intent.putExtra("from", 1);
                intent.putExtra("size", 7 - num);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getStringExtra("from") != null && intent.getStringExtra("from").equals("RichText")) {
            int type = intent.getIntExtra("type", 0);
            String bundle = intent.getStringExtra("bundle");
            switch (type) {
                case 501:
                    author = bundle;
                    String text = Jsoup.clean(author, Whitelist.none()).replaceAll("&nbsp;", "");
                    LogUtils.log(TAG, StringUtils.isEmpty(text) ? "" : text, "");
                    companyText.setText("修改");
                    break;
                case 502:
                    translator = bundle;
                    text = Jsoup.clean(translator, Whitelist.none()).replaceAll("&nbsp;", "");
                    LogUtils.log(TAG, StringUtils.isEmpty(text) ? "" : text, "");
                    teacherText.setText("修改");
                    break;
                case 503:
                    illustrator = bundle;
                    text = Jsoup.clean(illustrator, Whitelist.none()).replaceAll("&nbsp;", "");
                    LogUtils.log(TAG, StringUtils.isEmpty(text) ? "" : text, "");
                    projectText.setText("修改");
                    break;
                case 504:
                    publishing = bundle;
                    text = Jsoup.clean(publishing, Whitelist.none()).replaceAll("&nbsp;", "");
                    LogUtils.log(TAG, StringUtils.isEmpty(text) ? "" : text, "");
                    flowText.setText("修改");
                    break;
                case 505:
                    usageButton.setText("修改");
                    usageText = bundle;
                    // The usage text is stored as returned, but shown with all tags stripped.
                    text = Jsoup.clean(usageText, Whitelist.none());
                    usageTextView.setText(text);
                    break;
            }
        } else if (intent.getStringArrayListExtra("files") != null) {
            int currentItem = picturePaths.size() - 1;
            picturePaths.addAll(currentItem, intent.getStringArrayListExtra("files"));
            pictureAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 1004:
                if(data.getStringArrayListExtra("files")!=null){
                    pictureImgPaths.clear();
                    pictureImgPaths.addAll(0,data.getStringArrayListExtra("files"));
                }
                break;
            case 1007:
                onMediaSelected(data);
                break;
            case 1010:
                onMediaSelected(data);
                break;
            default:
                if (requestCode != 10002) {
                    String path = photoHelper.handleResult(requestCode, resultCode, data);
                    if (!StringUtils.isEmpty(path)) {
                        // The new photo path is inserted before the placeholder so the add tile
                        // stays last.
                        picturePaths.add(picturePaths.size() - 1, path);
                        pictureAdapter.notifyDataSetChanged();
                    }
                }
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

    /**
     * 显示分类选择对话框
     */
    private void showCategoryDialog() {
        final ArrayList<Category> categories = CategoryManager.getInstance(this).getCategories();
        if (categories != null && categories.size() > 0) {
            final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
            View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_sort_single, null);
            Window dialogWindow = dialog.getWindow();
            // Pads the decor view by 50 px on each side and sizes the window to full width and
            // content height; the other two dialogs use the same setup.
            dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            dialog.setContentView(view);
            dialog.show();
            SortListAdapter adapter = new SortListAdapter(categories, this, false);
            adapter.setOnSortItemClickListener(new SortItemClickListener(this, dialog, categories));
            ListView listView = (ListView) view.findViewById(R.id.sort_list);
            listView.setAdapter(adapter);
            TextView title = (TextView) view.findViewById(R.id.list_title);
            View ok = view.findViewById(R.id.ok);
            View cancel = view.findViewById(R.id.cancel);
            title.setText(getString(R.string.classification_choose_please));
            // The OK button is hidden for the top level; selection is left to
            // SortItemClickListener, which gets the dialog and the list.
            ok.setVisibility(View.GONE);
            cancel.setOnClickListener(new CategoryCancelListener(ServiceEditActivity.this, dialog));
        } else {
            showToast(R.string.fail_get_type_info);
        }
    }

    /**
     * 显示二级分类选择对话框
     */
    private void showSubCategoryDialog(Category category) {
        // Looks up the children of the chosen top category by its id; a missing or empty list
        // gives a failure toast.
        ArrayList<Category> subCategories = (ArrayList<Category>) CategoryManager.getInstance(this).getSubCategoryMap().get(category.getId());
        if (subCategories != null && subCategories.size() > 0) {
            final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
            View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_sort_single, null);
            Window dialogWindow = dialog.getWindow();
            dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            dialog.setContentView(view);
            dialog.show();
            final SortListAdapter adapter = new SortListAdapter(subCategories, this, true);
            ListView listView = (ListView) view.findViewById(R.id.sort_list);
            listView.setAdapter(adapter);
            TextView title = (TextView) view.findViewById(R.id.list_title);
            View cancel = view.findViewById(R.id.cancel);
            View ok = view.findViewById(R.id.ok);
            title.setText(category.getName());
            // SubCategoryConfirmListener gets the adapter, the sub list and the parent so it can
            // read the choice when OK is pressed.
            ok.setOnClickListener(new SubCategoryConfirmListener(this, dialog, adapter, subCategories, category));
            cancel.setOnClickListener(new SubCategoryCancelListener(ServiceEditActivity.this, dialog));
        } else {
            showToast(R.string.fail_get_two_type_info);
        }
    }

    /**
     * 显示地址选择对话框
     */
    private void showAddressPicker() {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_address_picker, null);
        AddressPicker selector = (AddressPicker) view.findViewById(R.id.activity_shop_address_picker);
        selector.setup(true, false);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.setContentView(view);
        dialog.show();
        View ok = view.findViewById(R.id.ok);
        // The chosen address is read from the picker by AddressConfirmListener when OK is pressed.
        ok.setOnClickListener(new AddressConfirmListener(this, dialog, selector));
    }

    private void onMediaSelected(Intent data) {
        // Clears both collections, then replaces selectedMedia with the map returned in the
        // bundle. mediaList is rebuilt from that map, so the two stay matched.
        mediaList.clear();
        selectedMedia.clear();
        MediaBundle bundle = (MediaBundle) data.getSerializableExtra("bundle");
        selectedMedia = bundle.getMediaMap();
        mediaList.addAll(MediaDataUtils.toMediaList(selectedMedia));
        mediaAdapter.notifyDataSetChanged();
        if (mediaList.size() > 0)
            mediaTitleText.setVisibility(View.VISIBLE);
        else
            mediaTitleText.setVisibility(View.GONE);
        ListViewUtils.setListViewHeight(mediaListView);
        LogUtils.log(TAG, "mMediaList", mediaList.size());
        // The refresh is posted rather than run directly, so it happens after the list updates
        // above.
        handler.post(new RefreshMediaRunnable(this));
    }

    @Override
    public void onItemClick(int position) {

    }

    @Override
    public void onItemLongClick(int position) {

    }

    @Override
    public void onItemDelete(int position) {
        String guid = mediaList.get(position).getShopRelationId();
        selectedMedia.remove(guid);
        mediaList.remove(position);
        mediaAdapter.notifyDataSetChanged();
        if (mediaList.size() > 0)
            mediaTitleText.setVisibility(View.VISIBLE);
        else
            mediaTitleText.setVisibility(View.GONE);
        ListViewUtils.setListViewHeight(mediaListView);
    }

    /**
     * Grid adapter for picturePaths. Every position before the last shows a thumbnail with a
     * delete button; the last position, the placeholder, shows the add tile.
     */
    public class PictureAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count includes the placeholder, so an item with no pictures still shows one add
            // tile.
            return picturePaths == null ? 0 : picturePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return picturePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(ServiceEditActivity.this);
            if (position < picturePaths.size() - 1) {
                // A new view is inflated on every call, and the recycled convertView is ignored.
                convertView = inflater.inflate(R.layout.item_good_edit_pic, null);
                ImageView pic = (ImageView) convertView.findViewById(R.id.pic);
                String path = picturePaths.get(position);
                if (path.startsWith("http")) {
                    ImageLoader.getInstance().displayImage(path, pic);
                } else {
                    path = "file://" + path;
                    ImageLoader.getInstance().displayImage(path, pic);
                }
                // DeletePicListener gets the adapter and the position; AddPicListener on the add
                // tile gets only the adapter.
                convertView.findViewById(R.id.delete).setOnClickListener(new DeletePicListener(this, position));
            } else {
                convertView = inflater.inflate(R.layout.item_good_edit_add, null);
                convertView.findViewById(R.id.add).setOnClickListener(new AddPicListener(this));
            }
            return convertView;
        }
    }
}
