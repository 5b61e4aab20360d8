/*
 * Lets a merchant create a new book listing or edit an existing one, then sends it to the server
 * as one multipart request. The form is filled either from a serialized Merchandise (edit mode) or
 * from a BookInfo (new mode). Images, rich-text sections, option picks, category and linked media
 * are gathered here, then validated and posted by submit and uploadGood. imageList keeps an empty
 * "" entry last, which the grid draws as the add tile, and every insertion here goes in front of
 * it. mediaById and mediaList hold the same linked media and are updated together. Results from
 * other screens come back through onNewIntent and onActivityResult.
 */
package com.syrilio.android.client.ui.goods;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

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
import com.syrilio.android.client.okhttp.builder.RequestBuilder2;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.RichEditActivity;
import com.syrilio.android.client.ui.goods.image.FolderListActivity;
import com.syrilio.android.client.ui.goods.image.ImagePicker;
import com.syrilio.android.client.ui.media.MediaAddGoodActivity;
import com.syrilio.android.client.ui.media.MediaAddInsetActivity;
import com.syrilio.android.client.ui.media.MediaDataUtils;
import com.syrilio.android.client.ui.media.MediaItemListener;
import com.syrilio.android.client.utils.ImageUtils;
import com.syrilio.android.client.utils.ListViewUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.SpUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.popup.ImageSourcePopup;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

/**
 * 卖书
 */
public class BookEditActivity extends BaseActivity implements View.OnClickListener, OptionPickerDialog.OptionListener, MediaItemListener {
    private ImageView backButton;
    private TextView titleView;
    private Button saveButton;
    ScrollView scrollView;

    private GridView picGrid;

    private EditText nameEdit;
    private EditText titleEdit;
    private EditText priceEdit;
    EditText freightEdit;
    private EditText storeEdit;
    private EditText commissionEdit;
    LinearLayout sortLayout;
    TextView sortText;
    //不支持偏远地区包邮
    ToggleButton remoteAreasToggle;
    //是否包邮
    private ToggleButton deliverFreeToggle;
    LinearLayout remoteAreasLayout;
    private Button addGoodButton;
    private Button addMaterialButton;
    private Button addCompleteButton;

    private TextView mediaTitleView;
    private ListView mediaListView;

    private EditText authorEdit;
    private EditText publisherEdit;
    private TextView audienceAgeView;
    private EditText isbnEdit;
    private EditText pricingEdit;
    private TextView formatView;
    private TextView packageView;

    private EditText editorRecommendedEdit;
    private EditText contentsSummaryEdit;
    private EditText aboutAuthorEdit;
    private EditText directoryEdit;
    private TextView insetView;

    /**
     * Linked media keyed by item id, used for lookups, for the media picker screens and for
     * buildRelationJson. applyMediaResult replaces the map object itself rather than copying into
     * it.
     */
    private HashMap<Object, Object> mediaById = new HashMap<>();


    /**
     * Book metadata source for a new listing; also read by refreshCategoryText, and its id is sent
     * on submit when present.
     */
    BookInfo book;
    Merchandise good;                //传递过来的商品数据，新建时有可能为空
    /**
     * Turned false only when a Merchandise extra is loaded. It chooses the add or update endpoint
     * and whether fillBookData may overwrite the name and cover images.
     */
    boolean isNew = true;
    private ShopInfo shopInfo;
    /**
     * Display list for mediaAdapter, in the order items were loaded or returned by
     * MediaDataUtils.toList.
     */
    private ArrayList<MediaItem> mediaList = new ArrayList<>();
    /**
     * Entries starting with "http" are already hosted and are sent as URLs; other non-empty
     * entries are local paths that get compressed and uploaded as files.
     */
    ArrayList<String> imageList = new ArrayList<>();        //商户提交商品图片链接
    /**
     * Receives the what=200 option messages from sendPositionMessage and the MediaRefresher posted
     * after media results.
     */
    Handler handler = new MessageHandler(this);

    /**
     * Sub-category id sent as "category"; submit refuses to continue while it is empty.
     */
    String categoryId;

    /**
     * These four fields hold the raw HTML from the rich editor; their edit boxes only show an
     * empty text or the "修改" marker.
     */
    private String editorRecommended;
    private String contentsSummary;
    private String aboutAuthor;
    private String directory;
    /**
     * Illustration images, remote URLs or local paths, sent as currentPictureImg and pictureImg
     * parts.
     */
    private ArrayList<String> insetImageList = new ArrayList<>();

    /**
     * Set true by loadGoodDetail and uploadGood; submit only shows a toast while it is true.
     */
    boolean requesting;
    PicAdapter picAdapter;                  //图片adapter
    private MediaAdapter mediaAdapter;      //描述adapter

    ImageSourcePopup photoPickerDialog;
    /**
     * onOptionSelected acts only while this dialog is showing.
     */
    OptionPickerDialog pickerDialog;

    private ImagePicker imagePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initData, because initData attaches listeners and adapters to
        // the views found there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_edit);
        initViews();
        initData();
    }


    @Override
    protected void initViews() {
        // Looks up every view. The three price fields go through StringUtils.limitDecimal, and
        // name and title get a LengthLimitWatcher that caps them at 100 characters.
        titleView = (TextView) findViewById(R.id.titlebar_tonglif_title);
        backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        saveButton = (Button) findViewById(R.id.titlebar_tonglif_save);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        picGrid = (GridView) findViewById(R.id.gridView);

        nameEdit = (EditText) findViewById(R.id.good_name);
        titleEdit = (EditText) findViewById(R.id.good_title);
        priceEdit = (EditText) findViewById(R.id.good_price);
        freightEdit = (EditText) findViewById(R.id.good_freight);
        storeEdit = (EditText) findViewById(R.id.good_store);
        commissionEdit = (EditText) findViewById(R.id.good_commission);
        sortLayout = (LinearLayout) findViewById(R.id.good_sort);
        sortText = (TextView) findViewById(R.id.good_sort_text);
        addGoodButton = (Button) findViewById(R.id.good_add_good);
        addMaterialButton = (Button) findViewById(R.id.good_add_material);
        addCompleteButton = (Button) findViewById(R.id.good_add_complete);

        mediaTitleView = (TextView) findViewById(R.id.media_title);
        mediaListView = (ListView) findViewById(R.id.media_list);
        deliverFreeToggle = (ToggleButton) findViewById(R.id.good_pinkage);
        remoteAreasToggle = (ToggleButton) findViewById(R.id.good_pinkage_expect_btn);
        remoteAreasLayout = (LinearLayout) findViewById(R.id.good_pinkage_expect);

        StringUtils.limitDecimal(priceEdit);
        StringUtils.limitDecimal(freightEdit);

        nameEdit.addTextChangedListener(new LengthLimitWatcher(nameEdit));
        titleEdit.addTextChangedListener(new LengthLimitWatcher(titleEdit));

        authorEdit = (EditText) findViewById(R.id.book_author_author);
        publisherEdit = (EditText) findViewById(R.id.book_author_publisher);
        audienceAgeView = (TextView) findViewById(R.id.book_author_ageable);
        isbnEdit = (EditText) findViewById(R.id.book_base_isbn);
        pricingEdit = (EditText) findViewById(R.id.book_base_price);
        StringUtils.limitDecimal(pricingEdit);

        formatView = (TextView) findViewById(R.id.book_base_size);
        packageView = (TextView) findViewById(R.id.book_base_binding);
        StringUtils.limitDecimal(pricingEdit);

        editorRecommendedEdit = (EditText) findViewById(R.id.book_inner_edit);
        contentsSummaryEdit = (EditText) findViewById(R.id.book_inner_inner);
        aboutAuthorEdit = (EditText) findViewById(R.id.book_inner_author);
        directoryEdit = (EditText) findViewById(R.id.book_inner_contents);
        insetView = (TextView) findViewById(R.id.book_inner_inset);
    }

    @Override
    protected void initData() {
        // Defaults to the "new" title; loadIntentData switches it to the edit title when a
        // Merchandise is passed.
        titleView.setText("新建商品");
        saveButton.setText("完成");
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        sortLayout.setOnClickListener(this);
        addGoodButton.setOnClickListener(this);
        addMaterialButton.setOnClickListener(this);
        addCompleteButton.setOnClickListener(this);
        audienceAgeView.setOnClickListener(this);
        formatView.setOnClickListener(this);
        packageView.setOnClickListener(this);
        editorRecommendedEdit.setOnClickListener(this);
        contentsSummaryEdit.setOnClickListener(this);
        aboutAuthorEdit.setOnClickListener(this);
        directoryEdit.setOnClickListener(this);
        insetView.setOnClickListener(this);

        deliverFreeToggle.setOnCheckedChangeListener(new CheckedChangeListener(this));


        imagePicker = new ImagePicker(this);

        // The add-tile placeholder must exist before loadIntentData, which inserts the existing
        // images in front of it by index.
        imageList.add("");
        picAdapter = new PicAdapter();
        picGrid.setAdapter(picAdapter);

        mediaById.clear();
        mediaAdapter = new MediaAdapter(this, mediaList, false);
        mediaAdapter.setMediaItemListener(this);
        mediaListView.setAdapter(mediaAdapter);


        // This activity is passed as the click listener, so the popup's take-photo and pick-photo
        // buttons arrive in onClick.
        photoPickerDialog = new ImageSourcePopup(this, this);

        // The category request is asynchronous, so refreshCategoryText may find no category names
        // when fillBookData calls it during loadIntentData.
        loadCategories();
        loadIntentData();

    }

    private void loadCategories() {
        // Form request with type=1; CategoriesCallback handles the response.
        HttpClient.form().addParam("type", "1").url("http://api.shop.example/merchandise/manager/bused-books-category").build().execute(new CategoriesCallback(this));
    }


    final void refreshCategoryText() {
        // book.getCategory() is a comma list of "top|sub" id pairs, and only the first pair is
        // used. For "12|34,56|78" the pair "12|34" is split into top "12" and sub "34". If
        // CategoryManager resolves both names, categoryId becomes "34" and the label shows
        // "TopName|SubName". Otherwise nothing changes.
        if (book != null && !StringUtils.isEmpty(book.getCategory())) {
            String categoryPair = book.getCategory().split(",")[0];
            if (!StringUtils.isEmpty(categoryPair)) {
                String[] arrays = categoryPair.split("\\|");
                if (arrays.length >= 2) {
                    String topName = CategoryManager.getInstance(this).getCategoryName(arrays[0]);
                    String subName = CategoryManager.getInstance(this).getSubCategoryName(arrays[0], arrays[1]);

                    if (!StringUtils.isEmpty(topName) && !StringUtils.isEmpty(subName)) {
                        categoryId = arrays[1];
                        sortText.setText(String.valueOf(topName + "|" + subName));
                    }
                }
            }

        }
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        // The shop info is read from stored preferences. When it is missing, a relogin is started
        // but loading the form still continues.
        shopInfo = (ShopInfo) SpUtils.getObject(this, "shopInfo", shopInfo);
        if (shopInfo == null) AppSession.getInstance().relogin(this);
        good = (Merchandise) intent.getSerializableExtra("Good");
        if (good != null) {
            String[] urls = good.getImageUrls();
            // Each URL is inserted at its own index, ahead of the placeholder: ["" ] with urls [a,
            // b] becomes [a, b, ""].
            for (int i = 0; i < urls.length; i++) {
                imageList.add(i, urls[i]);
                LogUtils.log(TAG, "ImageUrl", urls[i]);
            }

            picAdapter.notifyDataSetChanged();

            nameEdit.setText(good.getName());
            titleEdit.setText(good.getTitle());
            // Two fixed decimals: 12.5 shows as "12.50" and 0.5 as "0.50".
            DecimalFormat df = new DecimalFormat("#0.00");
            float price = good.getPrice();
            priceEdit.setText(df.format(price));
            float freight = good.getDeliverPrice();
            // For a freight of -1 the field stays empty with only a hint, so submit sends no
            // deliverPrice unless the merchant types one.
            if (freight == -1.0f) {
                freightEdit.setHint("参照运费模版");
            } else {
                freightEdit.setText(df.format(freight));
            }
            storeEdit.setText(String.valueOf(good.getStore()));
            deliverFreeToggle.setChecked(good.isDeliverFree());

            if (!StringUtils.isEmpty(good.getCommission())) {
                commissionEdit.setText(good.getCommission());
            }

            mediaList.addAll(good.getMediaList());        //显示的列表
            // Fills the id map from the same items so the map and list stay in step.
            for (int i = 0; i < mediaList.size(); i++) {
                mediaById.put(mediaList.get(i).getId(), mediaList.get(i));
            }
            mediaAdapter.notifyDataSetChanged();
            if (mediaList.size() > 0) {
                mediaTitleView.setVisibility(View.VISIBLE);
            } else {
                mediaTitleView.setVisibility(View.GONE);
            }
            // The list height is recomputed after every change to the media list's size.
            ListViewUtils.setListViewHeight(mediaListView);
            // Must be false before the detail request so any later fillBookData keeps the
            // merchant's own name and images.
            isNew = false;

            loadGoodDetail(good.getShopMerchandiseId());

            titleView.setText("编辑商品");

        } else {
            isNew = true;
            book = (BookInfo) intent.getSerializableExtra("book");
            if (book != null) {
                fillBookData(book);
            }

        }
    }


    private void fillBookData(BookInfo book) {
        // The name is only taken from the book for a new listing; in edit mode the merchandise
        // name stays.
        if (isNew) {
            nameEdit.setText(book.getBookName());
        }
        refreshCategoryText();
        String author = book.getAuthor();
        authorEdit.setText(StringUtils.isEmpty(author) ? "" : author);

        String publisher = book.getPublishing();
        publisherEdit.setText(StringUtils.isEmpty(publisher) ? "" : publisher);

        // Stored option values are 1-based strings; optionLabel turns them into the label text.
        String ageable = optionLabel(1, book.getAudienceAge());
        //设置年龄
        audienceAgeView.setText(ageable);
        isbnEdit.setText(book.getIsbn());

        // Pricing is divided by 100 for display, so 3990 shows as "39.9"; submit multiplies it
        // back by 100.
        float price = book.getPricing().floatValue();
        pricingEdit.setText(String.valueOf(price / 100));
        StringUtils.limitDecimal(pricingEdit);

        String format = optionLabel(2, book.getFormat());
        formatView.setText(format);

        // Concatenation turns the packaging value into a string; a value that does not parse as a
        // number ends up as an empty label through optionLabel's catch.
        String packaged = optionLabel(3, book.getPackaging() + "");
        packageView.setText(packaged);

        editorRecommended = book.getEditorRecommended();
        // Jsoup with an empty whitelist strips all tags; the &nbsp; entity it leaves is then
        // removed. For "<p>&nbsp;</p>" nothing remains, so the box stays blank; any visible text
        // shows the "修改" marker instead.
        String editorBrief = Jsoup.clean(editorRecommended, Whitelist.none()).replaceAll("&nbsp;", "");
        editorRecommendedEdit.setText(StringUtils.isEmpty(editorBrief) ? "" : "修改");

        contentsSummary = book.getContentsSummary();
        String contentsBrief = Jsoup.clean(contentsSummary, Whitelist.none()).replaceAll("&nbsp;", "");
        contentsSummaryEdit.setText(StringUtils.isEmpty(contentsBrief) ? "" : "修改");

        aboutAuthor = book.getAboutAuthor();
        String authorBrief = Jsoup.clean(aboutAuthor, Whitelist.none()).replaceAll("&nbsp;", "");
        aboutAuthorEdit.setText(StringUtils.isEmpty(authorBrief) ? "" : "修改");

        directory = book.getDirectory();
        String directoryBrief = Jsoup.clean(directory, Whitelist.none()).replaceAll("&nbsp;", "");
        directoryEdit.setText(StringUtils.isEmpty(directoryBrief) ? "" : "修改");

        LogUtils.log(TAG, "urlsImg", book.getPictureUrls());
        // Only http entries are kept, which also drops the empty segments produced by split.
        for (String url : book.getPictureUrls().split(",")) {
            if (url.startsWith("http")) {
                insetImageList.add(url);
            }
        }
        // For a new listing the book's cover URLs replace the whole image list, and the
        // placeholder is appended again at the end.
        if (isNew) {
            String[] urls = book.getImageUrls().split(",");
            imageList.clear();
            for (String url : urls) {
                if (url.startsWith("http")) {
                    imageList.add(url);
                }
            }
            imageList.add("");

        }
        picAdapter.notifyDataSetChanged();

    }

    private String joinHttpUrls(ArrayList<String> strings) {
        ArrayList<String> urls = new ArrayList<>();
        for (int i = 0; i < strings.size(); i++) {
            String url = strings.get(i);
            if (url.startsWith("http")) {
                urls.add(0, url);
            }
        }
        StringBuilder builder = new StringBuilder();
        for (int i = urls.size() - 1; i >= 0; i--) {
            builder.append(urls.get(i));
            if (i > 0) {
                builder.append(",");
            }
        }
        if (!StringUtils.isBlank(builder.toString())) {
            return builder.toString();
        }
        return "";
    }

    /**
     * 压缩本地图片
     *
     * @return 没有本地图片时返回 null
     */
    private File[] compressImages(ArrayList<String> list) {
        // Non-http, non-empty entries are local files; the placeholder is skipped by the empty
        // check.
        ArrayList<String> localImages = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).startsWith("http")) {
                LogUtils.log(TAG, "startsWith", "");
            } else {
                if (!StringUtils.isEmpty(list.get(i))) {
                    localImages.add(list.get(i));
                }
            }
        }

        File[] files = new File[localImages.size()];
        for (int i = 0; i < localImages.size(); i++) {
            try {
                // Each compressed copy goes to the cache directory, named from the current time in
                // milliseconds, with 500 passed to ImageUtils.compressImage.
                String targetPath = AppConfig.CACHE_DIR + File.separator + System.currentTimeMillis() + ".jpg";
                File targetFile = new File(targetPath);
                if (!targetFile.exists()) {
                    targetFile.createNewFile();
                }
                String compressedPath = ImageUtils.compressImage(ImageUtils.decodeBitmap(localImages.get(i)), targetPath, 500);
                files[i] = new File(compressedPath);
            } catch (IOException e) {
                e.printStackTrace();
                files[i] = new File(localImages.get(i));
            }
        }
        LogUtils.log(TAG, "File", files.length);
        return files.length > 0 ? files : null;
    }


    private int indexOfOption(int type, String selection) {
        // Returns the 1-based position of selection among the options of the given type. With
        // options [A, B, C], "C" gives 3. A value that is missing or empty gives 1, the same as
        // the first option. When an option appears twice, the last match wins.
        ArrayList<String> options = OptionPickerDialog.getOptions(type);
        int index = 0;
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).equals(selection)) {
                index = i;
            }
        }
        return index + 1;
    }


    private String optionLabel(int type, String index) {
        // Inverse of indexOfOption: "2" returns options.get(1). An empty index gives "". An index
        // that won't parse or is out of range is logged and also gives "".
        String label = "";
        if (StringUtils.isEmpty(index)) {
            label = "";
        } else {
            try {
                label = OptionPickerDialog.getOptions(type).get(Integer.valueOf(index) - 1);
            } catch (Exception e) {
                LogUtils.log(TAG, e.toString(), true);
            }
        }
        return label;
    }


    /**
     * 构建商品关联关系Json 格式
     */
    private String buildRelationJson() {
        // Walks mediaById in HashMap order, not display order. GOOD and SERVICE items get type 1
        // and every other media type gets 2, with shopRelationId set to the item id; null values
        // are skipped. An empty map gives "[]". Any exception gives "".
        String jsonRelation = "";
        try {
            JSONArray jsonArray = new JSONArray();
            Set<Object> keys = mediaById.keySet();
            for (Object key : keys) {
                if (mediaById.get(key) != null) {
                    MediaItem item = (MediaItem) mediaById.get(key);
                    JSONObject jsonObject = new JSONObject();
                    if (item.getMediaType().equals(MediaItem.MediaType.GOOD) || item.getMediaType().equals(MediaItem.MediaType.SERVICE)) {
                        jsonObject.put("type", 1);
                    } else {
                        jsonObject.put("type", 2);
                    }
                    jsonObject.put("shopRelationId", item.getId());
                    jsonArray.put(jsonObject);
                }
            }
            jsonRelation = jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log(TAG, "getMedias", e.toString());
        }
        return jsonRelation;
    }


    /**
     * 获取商品详情
     */
    private void loadGoodDetail(String merchandiseId) {
        // Marks a request in flight before sending; DetailCallback receives the detail response.
        showLoading(getString(R.string.obtain_good_detail));
        requesting = true;
        HttpClient.form().addParam("shopMerchandiseId", merchandiseId).url("http://api.shop.example/merchandise/manager/merchandise-detail").build().execute(new DetailCallback(this));
    }


    /**
     * 上传商品方法
     */
    private void submit() {
        // Reads every field, then checks them in a fixed order. The first failing check shows a
        // toast and focuses its field, and nothing is sent. After all checks pass, the parameter
        // map is built and passed to uploadGood.
        if (requesting) {
            showToast(R.string.please_do_not_repeat_request);
        } else {

            String name = nameEdit.getText().toString();
            String good_title = titleEdit.getText().toString();
            String price = priceEdit.getText().toString();
            String store = storeEdit.getText().toString();
            String freight = freightEdit.getText().toString();
            String category = sortText.getText().toString();
            String author = authorEdit.getText().toString();
            String publisher = publisherEdit.getText().toString();
            String audienceAge = audienceAgeView.getText().toString();
            String isbn = isbnEdit.getText().toString();
            String pricing = pricingEdit.getText().toString();
            String format = formatView.getText().toString();
            String pakage = packageView.getText().toString();

            // This local holds the contents-summary box, which only ever shows blank or the
            // marker, so this check needs a contents summary to have been entered. The
            // editorRecommended field, not this local, is what gets sent.
            String editorRecommended = contentsSummaryEdit.getText().toString();

            if (StringUtils.isBlank(name)) {
                showToast(R.string.please_book_name_hint);
                nameEdit.requestFocus();
            } else if (StringUtils.isBlank(price)) {
                showToast(R.string.please_good_sales_price_hint);
                priceEdit.requestFocus();
            } else if (StringUtils.isBlank(store)) {
                showToast(R.string.please_good_store_hint);
                storeEdit.requestFocus();
            } else if (category.equals("必选") || StringUtils.isEmpty(categoryId)) {
                showToast(R.string.please_good_choose_category);
                showCategoryDialog();
            } else if (StringUtils.isBlank(author)) {
                showToast(R.string.please_book_author_hint);
                authorEdit.performClick();
                authorEdit.requestFocus();
            } else if (StringUtils.isBlank(publisher)) {
                showToast(R.string.please_press_hint);
                publisherEdit.performClick();
                publisherEdit.requestFocus();
            } else if (StringUtils.isBlank(isbn)) {
                showToast(R.string.please_isbn_hint);
                isbnEdit.performClick();
                isbnEdit.requestFocus();
            } else if (StringUtils.isBlank(pricing)) {
                showToast(R.string.please_book_price_hint);
                pricingEdit.performClick();
                pricingEdit.requestFocus();
            } else if (StringUtils.isBlank(editorRecommended)) {
                showToast(R.string.please_content_validity_hint);
                contentsSummaryEdit.performClick();
                contentsSummaryEdit.requestFocus();
            } else if (Float.valueOf(price)>=1000000) {
                showTextToast("商品售价应小于100万");
                priceEdit.requestFocus();
            } else if (Long.valueOf(store)>=1000000000) {
                showTextToast("商品库存应小于1亿");
                storeEdit.requestFocus();
            } else {
                HashMap<String, Object> params = new HashMap<>();
                // Only an update carries the existing merchandise id.
                if (good != null && !isNew) {
                    params.put("shopMerchandiseId", good.getShopMerchandiseId());
                }
                params.put("title", good_title);
                params.put("store", store);
                params.put("author", author);
                params.put("publishing", publisher);
                int audienceAgeInde = indexOfOption(1, audienceAge);
                // A blank age sends the option count minus one, e.g. "4" when there are five
                // options; otherwise it sends the 1-based index.
                params.put("audienceAge", "" + (StringUtils.isBlank(audienceAge) ? (OptionPickerDialog.getOptions(1).size() - 1) : audienceAgeInde));
                params.put("isbn", isbn);
                // Yuan strings become integer cents, with the cast truncating toward zero: "12.50"
                // becomes 1250.
                params.put("pricing", (int) (Float.parseFloat(pricing) * 100));
                params.put("sellingPrice", (int) (Float.parseFloat(price) * 100));
                params.put("bookName", name);
                params.put("category", categoryId);
                params.put("contentsSummary", contentsSummary);
                params.put("format", "" + indexOfOption(2, format));
                params.put("pakage", "" + indexOfOption(3, pakage));
                params.put("editorRecommended", this.editorRecommended);
                params.put("aboutAuthor", aboutAuthor);
                params.put("directory", directory);

                if (!StringUtils.isBlank(freight)) {
                    params.put("deliverPrice", (int) (Float.parseFloat(freight) * 100));
                }
                // Concatenation never yields an empty string, so bookId is sent whenever a book
                // was supplied.
                if (book != null && !StringUtils.isEmpty(book.getBookId() + "")) {
                    params.put("bookId", book.getBookId());
                }

                params.put("isDeliverFree", deliverFreeToggle.isChecked() ? 1 : 0);
                params.put("remoteAreasNoFreeShipping", remoteAreasToggle.isChecked() ? 1 : 0);
                params.put("isModify", true);
                // isNew picks the add endpoint or the update endpoint; both use the same
                // parameters.
                if (isNew) {
                    uploadGood("http://api.shop.example/merchandise/manager/new-add-merchandise", params);
                } else {
                    uploadGood("http://api.shop.example/merchandise/manager/new-update-merchandise", params);
                }

            }
        }
    }

    /**
     * 上传商品
     */
    private void uploadGood(String url, HashMap<String, Object> params) {
        // A size of 1 or less means only the placeholder is left, so at least one real image is
        // required.
        if (imageList.size() <= 1) {
            showToast(R.string.please_upload_good_image);
        } else {
            RequestBuilder2 requestBuilder = HttpClient.multipart();
            params.put("type", 1);
            // Already hosted URLs travel as text parameters; local images are attached as file
            // parts below.
            params.put("currentUrl", joinHttpUrls(imageList));
            params.put("currentPictureImg", joinHttpUrls(insetImageList));

            if (!StringUtils.isEmpty(buildRelationJson())) {
                params.put("relationJson", buildRelationJson());
            }

            requestBuilder.url(url);
            requestBuilder.params(params);
            if (isNew) {
                showLoading("正在上传商品...");
            } else {
                showLoading("正在修改商品...");
            }
            try {
                File[] files = compressImages(imageList);
                // Without local images, a cache text file is attached under "text", so the
                // multipart request still has a file part.
                if (files == null || files.length <= 0) {
                    File file = new File(AppConfig.CACHE_DIR + "text.txt");
                    if (!file.exists()) file.createNewFile();
                    requestBuilder.addFile("text", file.getName(), file);
                } else {
                    for (File file : files) {
                        requestBuilder.addFile("imgUrls", file.getName(), file);
                    }
                }
                // Local illustration images are compressed the same way and attached as pictureImg
                // parts.
                File[] files2 = compressImages(insetImageList);
                if (files2 != null && files2.length > 0) {
                    for (File file : files2) {
                        requestBuilder.addFile("pictureImg", file.getName(), file);
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
                dismissLoading();
                showTextToast(getString(R.string.request_fail));
                return;
            }
            // Set only after all files are prepared, right before the request is sent.
            requesting = true;
            LogUtils.log(TAG, "params", params.toString());
            requestBuilder.build().execute(new UploadCallback(this));
        }
    }


    private void sendPositionMessage(int type, int position) {
        // Turns indexOfOption's 1-based result into a 0-based position: 3 becomes 2, and 0 or 1
        // become 0.
        if (position <= 1) {
            position = 0;
        } else {
            position = position - 1;
        }
        Message message = new Message();
        message.what = 200;
        message.arg1 = type;
        message.arg2 = position;
        handler.sendMessage(message);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Three kinds of return are told apart by their extras. An int "from" of 3 replaces the
        // illustration list. A string "from" of "RichText" delivers edited HTML. Anything else
        // appends album picks. When "from" holds a string, getIntExtra returns its default 0, so
        // the branches do not overlap.
        if (intent.getIntExtra("from", 0) == 3) {        //更新插图列表
            if (intent.getStringArrayListExtra("files") != null) {
                insetImageList.clear();
                insetImageList.addAll(insetImageList.size(), intent.getStringArrayListExtra("files"));
            }
        } else if (intent.getStringExtra("from") != null && intent.getStringExtra("from").equals("RichText")) {
            int type = intent.getIntExtra("type", 0);
            String string = intent.getStringExtra("bundle");
            switch (type) {
                // Type codes match those sent from onClick: 601 summary, 602 editor's note, 603
                // about the author, 604 directory.
                case 604:
                    directory = string;
                    String clean = Jsoup.clean(directory, Whitelist.none()).replaceAll("&nbsp;", "");
                    LogUtils.log(TAG, StringUtils.isEmpty(clean) ? "" : clean, "");
                    // The marker is set whatever the cleaned text is, unlike fillBookData, which
                    // leaves an empty section blank.
                    directoryEdit.setText("修改");
                    break;
                case 603:
                    aboutAuthor = string;
                    String clean1 = Jsoup.clean(aboutAuthor, Whitelist.none()).replaceAll("&nbsp;", "");
                    LogUtils.log(TAG, StringUtils.isEmpty(clean1) ? "" : clean1, "");
                    aboutAuthorEdit.setText("修改");
                    break;
                case 602:
                    editorRecommended = string;
                    String clean2 = Jsoup.clean(editorRecommended, Whitelist.none()).replaceAll("&nbsp;", "");
                    LogUtils.log(TAG, StringUtils.isEmpty(clean2) ? "" : clean2, "");
                    editorRecommendedEdit.setText("修改");
                    break;
                case 601:
                    contentsSummary = string;
                    String clean3 = Jsoup.clean(contentsSummary, Whitelist.none()).replaceAll("&nbsp;", "");
                    LogUtils.log(TAG, StringUtils.isEmpty(clean3) ? "" : clean3, "");
                    contentsSummaryEdit.setText("修改");
                    break;
            }
        } else {
            if (intent.getStringArrayListExtra("files") != null) {
                // Inserting at size minus one keeps the placeholder last: [a, ""] plus [b, c]
                // becomes [a, b, c, ""].
                imageList.addAll(imageList.size() - 1, intent.getStringArrayListExtra("files"));
                picAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code, not the request code. 1004 replaces the illustrations, and
        // 1007 and 1010 both apply a media bundle. Anything else is ignored when it comes from the
        // media screens (request 10002); otherwise it goes to the image picker.
        switch (resultCode) {
            case 1004:
                if (data.getStringArrayListExtra("files") != null) {
                    insetImageList.clear();
                    insetImageList.addAll(0, data.getStringArrayListExtra("files"));
                }
                break;
            case 1007:
                applyMediaResult(data);
                break;
            case 1010:
                applyMediaResult(data);
                break;
            default:
                if (requestCode == 10002) {
                    LogUtils.log(TAG, "FLAG_CHOOSE_MEDIA", "");
                    break;
                }
                String imageUrl = imagePicker.handleResult(requestCode, resultCode, data);
                if (!StringUtils.isEmpty(imageUrl)) {
                    // A camera result path is inserted before the placeholder, like album picks.
                    imageList.add(imageList.size() - 1, imageUrl);
                    picAdapter.notifyDataSetChanged();
                }
                break;
        }
    }


    private void applyMediaResult(Intent data) {
        // Swaps in the bundle's map, rebuilds the display list from it, then posts MediaRefresher,
        // which runs on a later pass of the main loop after this method returns.
        mediaList.clear();
        mediaById.clear();
        mediaById = ((MediaBundle) data.getSerializableExtra("bundle")).getMediaMap();
        mediaList.addAll(MediaDataUtils.toList(mediaById));
        mediaAdapter.notifyDataSetChanged();
        if (mediaList.size() > 0) {
            mediaTitleView.setVisibility(View.VISIBLE);
        } else {
            mediaTitleView.setVisibility(View.GONE);
        }
        ListViewUtils.setListViewHeight(mediaListView);
        LogUtils.log(TAG, "mMediaList", mediaList.size());
        handler.post(new MediaRefresher(this));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_tonglif_back:                //返回
                finish();
                break;
            case R.id.good_add_good:                    //添加商品
                // At most 50 linked media. Both media screens receive the current map in a
                // MediaBundle and use request code 10002.
                if (mediaList.size() >= 50) {
                    showTextToast("添加数量超过限制");
                    break;
                }
                Intent addGoodIntent = new Intent(this, MediaAddGoodActivity.class);
                MediaBundle bundleGood = new MediaBundle();
                bundleGood.setMediaMap(mediaById);
                addGoodIntent.putExtra("bundle", bundleGood);
                startActivityForResult(addGoodIntent, 10002);
                break;
            case R.id.good_add_material:                //添加微支持素材
                if (mediaList.size() >= 50) {
                    showTextToast("添加数量超过限制");
                    break;
                }
                Intent intent = new Intent(BookEditActivity.this, MediaAddInsetActivity.class);
                MediaBundle bundle = new MediaBundle();
                bundle.setMediaMap(mediaById);
                intent.putExtra("bundle", bundle);
                startActivityForResult(intent, 10002);
                break;
            case R.id.good_add_complete:                //提交商品
                submit();
                break;
            // The title-bar save and the bottom complete button both go through submit.
            case R.id.titlebar_tonglif_save:            //保存商品
                submit();
                break;
            case R.id.good_sort://弹出分类对话框
                showCategoryDialog();
                break;
            // The option views send the current selection's position to the handler instead of
            // opening a dialog here.
            case R.id.book_author_ageable:
                sendPositionMessage(1, indexOfOption(1, audienceAgeView.getText().toString()));
                break;
            case R.id.book_base_size:
                sendPositionMessage(2, indexOfOption(2, formatView.getText().toString()));
                break;
            case R.id.book_base_binding:
                sendPositionMessage(3, indexOfOption(3, packageView.getText().toString()));
                break;
            case R.id.book_inner_edit:
                // Rich-text sections open the editor with from=108 and a type code. Because
                // startActivity is used, the edited HTML comes back through onNewIntent.
                Intent editIntent = new Intent();
                editIntent.setClass(this, RichEditActivity.class);
                editIntent.putExtra("from", 108);
                editIntent.putExtra("type", 602);
                editIntent.putExtra("bundle", editorRecommended);
                startActivity(editIntent);
                break;
            case R.id.book_inner_inner:
                Intent innerInntent = new Intent();
                innerInntent.setClass(this, RichEditActivity.class);
                innerInntent.putExtra("from", 108);
                innerInntent.putExtra("type", 601);
                innerInntent.putExtra("bundle", contentsSummary);
                startActivity(innerInntent);
                break;
            case R.id.book_inner_author:
                Intent authorIntent = new Intent();
                authorIntent.setClass(this, RichEditActivity.class);
                authorIntent.putExtra("from", 108);
                authorIntent.putExtra("type", 603);
                authorIntent.putExtra("bundle", aboutAuthor);
                startActivity(authorIntent);
                break;
            case R.id.book_inner_contents:
                Intent contentsIntent = new Intent();
                contentsIntent.setClass(this, RichEditActivity.class);
                contentsIntent.putExtra("from", 108);
                contentsIntent.putExtra("type", 604);
                contentsIntent.putExtra("bundle", directory);
                startActivity(contentsIntent);
                break;
            case R.id.book_inner_inset:
                // The illustration screen gets the current list; its result code 1004 is handled
                // in onActivityResult.
                Intent insetIntent = new Intent(this, BookInsetActivity.class);
                insetIntent.putStringArrayListExtra("url", insetImageList);
                startActivityForResult(insetIntent, 400);
                break;
            case R.id.btn_take_photo://拍照
                photoPickerDialog.dismiss();
                imagePicker.takePhoto();
                break;
            case R.id.btn_pick_photo://来自相册
                photoPickerDialog.dismiss();
                int size = imageList.size();
                Intent intent2 = new Intent(this, FolderListActivity.class);
                intent2.putExtra("from", 2);//相册界面
                // The placeholder counts in size, so the album limit caps images at six: with [a,
                // ""] the size is 2 and five more can be picked.
                intent2.putExtra("size", 7 - size);//可选最大数量
                startActivity(intent2);
                break;
            default:
                break;
        }
    }


    private void showCategoryDialog() {
        // Needs the categories loaded by loadCategories; otherwise it only shows a failure toast.
        ArrayList<Category> categoryArrayList = CategoryManager.getInstance(this).getCategories();
        if (categoryArrayList != null && categoryArrayList.size() > 0) {
            final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
            LayoutInflater inflater = LayoutInflater.from(this);
            View contentView = inflater.inflate(R.layout.layout_dialog_sort_single, null);
            Window window = dialog.getWindow();
            // Full-width dialog with 50-pixel side padding.
            window.getDecorView().setPadding(50, 0, 50, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
            dialog.setContentView(contentView);
            dialog.show();

            SortListAdapter adapter = new SortListAdapter(categoryArrayList, this, false);
            // The OK button is hidden; CategorySelectListener gets the dialog and list and handles
            // tapping a top-level category.
            adapter.setOnItemSelectListener(new CategorySelectListener(this, dialog, categoryArrayList));
            ((ListView) contentView.findViewById(R.id.sort_list)).setAdapter(adapter);

            TextView title = (TextView) contentView.findViewById(R.id.list_title);
            View okButton = contentView.findViewById(R.id.ok);
            View cancelButton = contentView.findViewById(R.id.cancel);
            title.setText(getString(R.string.please_good_choose_category));
            okButton.setVisibility(View.GONE);

            cancelButton.setOnClickListener(new DialogCancelListener(this, dialog));
        } else {
            showToast(R.string.fail_category);
        }
    }

    private void showSubCategoryDialog(Category mainCategory) {
        // Sub-categories are looked up by the main category's id; confirming goes through the OK
        // button and SubCategorySelectListener.
        ArrayList<Category> categoryArrayList = (ArrayList<Category>) CategoryManager.getInstance(this).getSubCategoryMap().get(mainCategory.getId());
        if (categoryArrayList != null && categoryArrayList.size() > 0) {
            final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
            LayoutInflater inflater = LayoutInflater.from(this);
            View contentView = inflater.inflate(R.layout.layout_dialog_sort_single, null);

            Window window = dialog.getWindow();
            window.getDecorView().setPadding(50, 0, 50, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
            dialog.setContentView(contentView);
            dialog.show();

            SortListAdapter adapter = new SortListAdapter(categoryArrayList, this, true);
            ((ListView) contentView.findViewById(R.id.sort_list)).setAdapter(adapter);
            TextView title = (TextView) contentView.findViewById(R.id.list_title);
            View cancelButton = contentView.findViewById(R.id.cancel);
            View okButton = contentView.findViewById(R.id.ok);

            title.setText(mainCategory.getName());
            okButton.setOnClickListener(new SubCategorySelectListener(this, dialog, adapter, categoryArrayList, mainCategory));
            cancelButton.setOnClickListener(new DismissListener(this, dialog));
        } else {
            showToast(R.string.fail_two_category);
        }
    }


    @Override
    public void onOptionSelected(int value, int type) {
        // value is a 0-based index into the options of the given type; indexOfOption later maps
        // the shown label back to value plus one.
        if (pickerDialog != null && pickerDialog.isShowing()) {
            pickerDialog.dismiss();
            LogUtils.log(TAG, "Type:" + type + " Position:" + value, true);
            switch (type) {
                case 1://针对受众年龄开放
                    String age = OptionPickerDialog.getOptions(1).get(value);
                    audienceAgeView.setText(age);
                    break;
                case 2:
                    String format = OptionPickerDialog.getOptions(2).get(value);
                    formatView.setText(format);
                    break;
                case 3:
                    String pakage = OptionPickerDialog.getOptions(3).get(value);
                    packageView.setText(pakage);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 图片适配器
     */
    public class PicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return null == imageList ? 0 : imageList.size();
        }

        @Override
        public Object getItem(int position) {
            return imageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            LayoutInflater inflater = LayoutInflater.from(BookEditActivity.this);
            if (position < imageList.size() - 1) {
                view = inflater.inflate(R.layout.item_good_edit_pic, null);

                ImageView pic = (ImageView) view.findViewById(R.id.pic);
                String url = imageList.get(position);
                if (url.startsWith("http")) {
                    ImageLoader.getInstance().displayImage(url, pic);
                } else {
                    ImageLoader.getInstance().displayImage("file://" + url, pic);
                }
                view.findViewById(R.id.delete).setOnClickListener(new DeleteClickListener(this, position));
            } else {
                view = inflater.inflate(R.layout.item_good_edit_add, null);
                view.findViewById(R.id.add).setOnClickListener(new AddClickListener(this));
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
    public void onItemClick(int position) {
    }

    @Override
    public void onItemRemoved(int position) {
        // Removes by id from the map and by position from the list, keeping both in step.
        String id = mediaList.get(position).getId();
        mediaById.remove(id);
        mediaList.remove(position);
        mediaAdapter.notifyDataSetChanged();
        if (mediaList.size() > 0) {
            mediaTitleView.setVisibility(View.VISIBLE);
        } else {
            mediaTitleView.setVisibility(View.GONE);
        }
        ListViewUtils.setListViewHeight(mediaListView);
    }

    @Override
    public void onItemChanged(int position) {

    }

    /**
     * Trims an EditText back to MAX_LIMIT characters and shows a toast whenever input goes over
     * the limit.
     */
    class LengthLimitWatcher implements TextWatcher {

        private EditText editText;
        public static final int MAX_LIMIT = 100;

        public LengthLimitWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trims the Editable first, then sets it back. setText fires this method again, but
            // the length is then exactly MAX_LIMIT, so it does not repeat. The cursor is moved to
            // the end.
            if (editText.length() > MAX_LIMIT) {
                // Cancels the previous toast so quick over-limit edits don't queue several.
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(BookEditActivity.this, "最多输入" + MAX_LIMIT + "个字符", Toast.LENGTH_SHORT);
                toast.show();
                s.replace(MAX_LIMIT, editText.length(), "");
                editText.setText(s);
                editText.setSelection(editText.length());
            }
        }
    }

    /**
     * Shared by every LengthLimitWatcher so each new warning replaces the one before it.
     */
    private Toast toast;

}
