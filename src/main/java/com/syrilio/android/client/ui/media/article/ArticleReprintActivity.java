/*
 * Builds the screen that creates a new reprinted article or edits an existing one. The user enters
 * a link, a source, a theme, an optional column and a cover image, sets the visible and product
 * flags, and attaches media items. onCreate calls initViews, which calls initData; there the
 * "from" extra picks the mode: 1 starts an empty form, and any other value loads the stored
 * article by wemediaId and fills the form through fillArticle. onResume reloads the theme and
 * column lists that the picker dialogs read. mediaList and mediaMap hold the attached items in
 * step with each other, and the complete button checks the link on a worker thread before submit
 * posts to the add or update endpoint.
 */
package com.syrilio.android.client.ui.media.article;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.Gravity;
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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.syrilio.android.client.ui.media.MediaListUtil;
import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.media.MediaAddAdapter;
import com.syrilio.android.client.adapter.SortListAdapter;
import com.syrilio.android.client.config.AppConfig;
import com.syrilio.android.client.model.ArticleInfo;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.model.MediaBundle;
import com.syrilio.android.client.model.MediaItem;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.HttpException;
import com.syrilio.android.client.okhttp.HttpInfo;
import com.syrilio.android.client.okhttp.builder.RequestBuilder2;
import com.syrilio.android.client.okhttp.callback.StringHttpTransaction;
import com.syrilio.android.client.okhttp.params.FormParam;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.shop.goods.image.ImagePicker;
import com.syrilio.android.client.ui.media.MediaAddGoodActivity;
import com.syrilio.android.client.ui.media.MediaAddInsetActivity;
import com.syrilio.android.client.ui.media.OnMediaActionListener;
import com.syrilio.android.client.ui.media.MediaSettingActivity;
import com.syrilio.android.client.utils.ImageUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.MyListView;
import com.syrilio.android.client.view.popup.ImageSourcePopup;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 转载文章页面
 */
public class ArticleReprintActivity extends BaseActivity implements View.OnClickListener, OnMediaActionListener {
    /**
     * The goods picker and the inset picker both use this request code, so onActivityResult skips
     * image handling for either of them.
     */
    private static final int REQUEST_ADD_GOOD = 10002;
    /**
     * Result code the goods picker returns. onActivityResult switches on the result code, not the
     * request code, to decide whether to read the returned bundle.
     */
    private static final int RESPONSE_ADD_GOOD = 1007;
    private static final int RESPONSE_ADD_INSET = 1010;

    private ImageView backButton;
    private TextView titleText;
    private Button completeButton;

    EditText linkEdit;           //文章链接
    private EditText originallyEdit;   //文章出处
    private LinearLayout themeLinear;   //文章主题
    TextView themeText;
    private LinearLayout columnLinear;     //文章栏目
    TextView columnText;
    ImageView addImage;        //添加封面图
    private LinearLayout visibleLinear; //对外可见
    private CheckBox visibleCheckbox;
    private LinearLayout productLinear; //是否有商品
    private CheckBox productCheckbox;
    private TextView mediaTitle;
    private MyListView listView;

    private MediaAddAdapter adapter;
    /**
     * Ordered rows that the adapter shows. Code changes this same instance with clear and addAll
     * and never reassigns it, so the adapter stays bound to it.
     */
    private ArrayList<MediaItem> mediaList;
    /**
     * Attached items keyed by item id, kept in step with mediaList. It goes to the pickers inside
     * a MediaBundle, and the map they return replaces it.
     */
    private HashMap<Object, Object> mediaMap = new HashMap<>();

    private ImageSourcePopup imageSourcePopup;
    private ImagePicker imagePicker;

    /**
     * Filled by onResume. themeList stays an empty list when its load fails. columnList is null
     * after a parse error and empty when no columns exist, and showColumnDialog treats those two
     * states differently.
     */
    ArrayList<Category> themeList;
    ArrayList<Category> columnList;

    /**
     * submit requires themeId. topicId is optional and is sent only when it is non-empty.
     */
    String themeId;   //主题ID
    String topicId;     //栏目ID
    private Button addGoodButton;
    private Button addMaterialButton;
    /**
     * Set only in edit mode. It is used for the detail request and added to the update request.
     */
    private String wemediaId;
    /**
     * Defaults to "2". In edit mode the loaded article's type overwrites it, and submit sends it
     * back as wemediaType.
     */
    private String wemediaType = String.valueOf(2);
    /**
     * Cover URL returned by the server, either from the loaded article or from an upload. submit
     * refuses to post while it is empty.
     */
    String primaryImageUrl;
    /**
     * -1 when the extra is missing. Only 1 selects the add path in initData and submit; every
     * other value follows the edit path.
     */
    int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews ends by calling initData, so this single call sets up the whole form before
        // onResume loads the lists.
        initViews();
    }

    @Override
    protected void initViews() {
        // The layout must be set before any findViewById call below, or those lookups would return
        // null.
        setContentView(R.layout.activity_media_reprint_article);

        backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);

        linkEdit = (EditText) findViewById(R.id.link_edit);
        originallyEdit = (EditText) findViewById(R.id.originally_edit);
        themeLinear = (LinearLayout) findViewById(R.id.theme_linear);
        themeText = (TextView) findViewById(R.id.theme_text);
        columnLinear = (LinearLayout) findViewById(R.id.colmun_linear);
        columnText = (TextView) findViewById(R.id.colmun_text);
        addImage = (ImageView) findViewById(R.id.add_image);
        visibleLinear = (LinearLayout) findViewById(R.id.visible_linear);
        visibleCheckbox = (CheckBox) findViewById(R.id.visible_checkbox);
        productLinear = (LinearLayout) findViewById(R.id.product_linear);
        productCheckbox = (CheckBox) findViewById(R.id.product_checkbox);
        mediaTitle = (TextView) findViewById(R.id.media_title);
        listView = (MyListView) findViewById(R.id.listView);
        addGoodButton = (Button) findViewById(R.id.add_good);
        addMaterialButton = (Button) findViewById(R.id.add_material);
        completeButton = (Button) findViewById(R.id.article_complete);

        // Listeners are attached in initData, so it has to run after every view above has been
        // found.
        initData();
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        themeLinear.setOnClickListener(this);
        columnLinear.setOnClickListener(this);
        addImage.setOnClickListener(this);
        visibleLinear.setOnClickListener(this);
        productLinear.setOnClickListener(this);
        addGoodButton.setOnClickListener(this);
        addMaterialButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);

        // This one instance serves both the capture and the gallery pick, and onActivityResult
        // asks it to resolve the returned path.
        imagePicker = new ImagePicker(this);

        //得到(编辑文章,转载文章)标识
        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getIntExtra("from", -1);
            // Mode 1 shows the reprint title and waits for input. Any other mode shows the edit
            // title and requests the stored article; the response is handled later by fillArticle.
            if (from == 1) {
                titleText.setText("转载外部文章");
            } else {
                titleText.setText("编辑转载文章");
                wemediaId = intent.getStringExtra("wemediaId");
                loadArticle(wemediaId);
            }

        }

        // The adapter receives this list, and fillArticle, handleBundle and onMediaDeleted all
        // change it in place.
        mediaList = new ArrayList<>();
        adapter = new MediaAddAdapter(this, mediaList, false);
        adapter.setListener(this);
        listView.setAdapter(adapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The old contents are dropped before reloading. loadThemes and loadColumns then assign
        // new list objects anyway.
        if (!ListUtils.isEmpty(themeList)) {
            themeList.clear();
        }
        if (!ListUtils.isEmpty(columnList)) {
            columnList.clear();
        }
        // Runs on every resume. A column created in MediaSettingActivity therefore shows up when
        // the user comes back to this screen.
        loadThemes();
        loadColumns();
    }

    //网络请求，编辑文章
    private void loadArticle(String wemediaId) {
        // When offline only a toast appears, and the form stays empty.
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            HttpClient.get()
                    .addParam("wemediaId", wemediaId)
                    .url("http://api.media-app.example/wemedia/detail")
                    .build()
                    .execute(new StringHttpTransaction() {
                        @Override
                        public void onSuccess(String content, HttpInfo info) throws Throwable {

                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                // Response envelope: the string "200" in status means success, and
                                // otherwise msg holds the text shown to the user.
                                if ("200".equals(jsonObject.getString("status"))) {

                                    String body = jsonObject.getString("body");
                                    JSONObject jobj = new JSONObject(body);
                                    String wemediaList = jobj.getString("wemediaList");
                                    JSONArray jarr = new JSONArray(wemediaList);

                                    // Reads body, then wemediaList, then its first element, then
                                    // "wemedia", then that object's own "wemedia" field. Each
                                    // level comes as a JSON string that is parsed again, and only
                                    // the first array element is used.
                                    JSONObject jsonObj = jarr.getJSONObject(0);
                                    String wemedia = jsonObj.getString("wemedia");
                                    JSONObject object = new JSONObject(wemedia);
                                    String articleInfos = object.getString("wemedia");
                                    // fastjson maps the innermost JSON onto ArticleInfo.
                                    ArticleInfo articleInfo = JSON.parseObject(articleInfos, ArticleInfo.class);
                                    fillArticle(articleInfo);
                                } else {
                                    showToast(jsonObject.getString("msg"));
                                }
                            } catch (JSONException e) {
                                showToast(R.string.fail_load_data);
                            }
                        }

                        @Override
                        protected void onFailure(HttpException exception) {
                            showToast(R.string.fail_load_data);
                        }
                    });
        }
    }

    //把数据显示到页面上
    private void fillArticle(ArticleInfo articleInfo) {
        // Stored so that submit sends the same type back on update.
        wemediaType = articleInfo.getWemediaType();

        // "3" and "2" each choose an edit title. Any other value keeps the title that initData
        // set.
        if (articleInfo.getWemediaType().equals("3")) {
            titleText.setText("编辑引用文章");

        } else if (articleInfo.getWemediaType().equals("2")) {
            titleText.setText("编辑转载文章");
        }

        //设置链接
        if (!StringUtils.isEmpty(articleInfo.getContent())) {
            // The content field holds the article link.
            linkEdit.setText(articleInfo.getContent());
            Editable etext = linkEdit.getText();
            // Moves the cursor to the end of the loaded text.
            linkEdit.setSelection(etext.length());

        }
        //文章出处
        if (!StringUtils.isEmpty(articleInfo.getSource())) {
            originallyEdit.setText(articleInfo.getSource());
            Editable etext = originallyEdit.getText();
            originallyEdit.setSelection(etext.length());
        }
        //所属栏目
        if (!StringUtils.isEmpty(articleInfo.getTopicName())) {
            columnText.setText(articleInfo.getTopicName());
            // topicId is taken only when a topic name is present, so an article without a column
            // leaves it unset.
            topicId = articleInfo.getTopicId();
        }
        //所属主题
        if (!StringUtils.isEmpty(articleInfo.getCategoryName())) {
            themeText.setText(articleInfo.getCategoryName());
            themeId = articleInfo.getCategoryId();
        }
        //封面图片
        if (!StringUtils.isEmpty(articleInfo.getPrimaryImage())) {
            // Reusing the stored cover lets submit pass its cover check without a new upload.
            primaryImageUrl = articleInfo.getPrimaryImage();
            ImageLoader.getInstance().displayImage(primaryImageUrl, addImage);
        }
        // status "1" checks visible and relMershandise "1" checks product. These match the "1"/"0"
        // values that submit sends.
        visibleCheckbox.setChecked(articleInfo.getStatus().equals("1"));
        productCheckbox.setChecked(articleInfo.getRelMershandise().equals("1"));

        if (articleInfo.getMediaList() != null) {
            ArrayList<MediaItem> mediaItems = articleInfo.getMediaList();

            // Appended to the empty list created in initData.
            mediaList.addAll(mediaItems);
            adapter.notifyDataSetChanged();

            // Indexes the items by id so that the pickers receive the current selection and
            // onMediaDeleted can remove items by id. If two items share an id, the later one wins
            // in the map.
            for (int i = 0; i < mediaItems.size(); i++) {
                mediaMap.put(mediaItems.get(i).getId(), mediaItems.get(i));
            }

            // The media header is shown only when at least one item is attached.
            if (mediaList.size() > 0) {
                mediaTitle.setVisibility(View.VISIBLE);
            } else {
                mediaTitle.setVisibility(View.GONE);
            }
        }
    }


    private void loadThemes() {
        // Assigns an empty list first, so showThemeDialog shows its failure toast until a
        // successful response replaces it.
        themeList = new ArrayList<>();
        HttpClient.get().url("http://api.media-app.example/wemedia/list-category")
                .addParam("wemediaType", String.valueOf(1))
                .build()
                .execute(new StringHttpTransaction() {
                    @Override
                    public void onSuccess(String content, HttpInfo info) throws Throwable {
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            if ("200".equals(jsonObject.getString("status"))) {
                                String body = jsonObject.getString("body");
                                JSONObject jobj = new JSONObject(body);
                                String themes = jobj.getString("categoryList");
                                // The parsed array replaces the list as a whole.
                                themeList = (ArrayList<Category>) JSON.parseArray(themes, Category.class);
                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    protected void onFailure(HttpException exception) {
                        showToast(R.string.fail_load_data);
                    }
                });
    }

    private void loadColumns() {
        // Starts empty, which showColumnDialog treats the same as a server answer with no columns.
        columnList = new ArrayList<>();
        HttpClient.get().url("http://api.media-app.example/wemedia/topic/list")
                .build()
                .execute(new StringHttpTransaction() {
                    @Override
                    public void onSuccess(String content, HttpInfo info) throws Throwable {
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            if ("200".equals(jsonObject.getString("status"))) {
                                String body = jsonObject.getString("body");
                                JSONObject jobj = new JSONObject(body);
                                String columns = jobj.getString("categoryList");
                                columnList = (ArrayList<Category>) JSON.parseArray(columns, Category.class);
                            }
                        } catch (JSONException e) {
                            // null marks a parse failure, which showColumnDialog reports
                            // separately from an empty list.
                            columnList = null;
                        }
                    }

                    @Override
                    protected void onFailure(HttpException exception) {
                        showToast(R.string.fail_load_data);
                    }
                });
    }

    //向服务器发送请求，提交数据
    private void submit(String link) {
        // The source is trimmed before checking; the link passed in is not.
        String originally = originallyEdit.getText().toString().trim();
        String status = visibleCheckbox.isChecked() ? "1" : "0";
        String hasProduct = productCheckbox.isChecked() ? "1" : "0";

        // Checks run in this order: source, theme, cover, then network. Only the first failure is
        // shown, and no request is sent. The column is not required.
        if (StringUtils.isEmpty(originally)) {
            showToast(R.string.article_come_from_input);
        } else if (StringUtils.isEmpty(themeId)) {
            showToast(R.string.please_choose_theme);
        } else if (StringUtils.isEmpty(primaryImageUrl) ) {
            showToast(R.string.please_upload_main_image);
        } else if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showLoading();
            RequestBuilder2 request = HttpClient.post();
            // Example: visible checked and product unchecked give status "1" and relMershandise
            // "0".
            request.addParam("categoryId", themeId)
                    .addParam("content", link)
                    .addParam("source", originally)
                    .addParam("primaryImage", primaryImageUrl)
                    .addParam("relMershandise", hasProduct)
                    .addParam("status", status)
                    .addParam("type", String.valueOf(1))
                    .addParam("wemediaType", wemediaType);
            // topicId is left out entirely when no column has been chosen.
            if (!StringUtils.isEmpty(topicId)) {
                request.addParam("topicId", topicId);
            }

            String url;
            // from 1 posts to add. Otherwise wemediaId is added and the request goes to update.
            if (from == 1) {
                url = "http://api.media-app.example/wemedia/add";
            } else {
                request.addParam("wemediaId", wemediaId);
                url = "http://api.media-app.example/wemedia/update";
            }
            // Each attached item becomes one repeated form field. GOOD and SERVICE items go under
            // shopMerchandiseIds and every other type under wemediaIds; for example, two goods and
            // one inset give two shopMerchandiseIds fields and one wemediaIds field.
            for (int i = 0; i < mediaList.size(); i++) {
                MediaItem mediaItem = mediaList.get(i);
                if (mediaItem.getMediaType().equals(MediaItem.MediaType.GOOD) || mediaItem.getMediaType().equals(MediaItem.MediaType.SERVICE)) {
                    request.addFormParam(new FormParam("shopMerchandiseIds", mediaItem.getId()));
                } else {
                    request.addFormParam(new FormParam("wemediaIds", mediaItem.getId()));
                }
            }
            LogUtils.debug(TAG, "url", url);
            request.url(url)
                    .build()
                    .execute(new StringHttpTransaction() {
                        @Override
                        public void onSuccess(String content, HttpInfo info) throws Throwable {
                            // Loading is dismissed before parsing, so it closes for any server
                            // answer, whether success, error status or bad JSON.
                            dismissLoading();
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                if ("200".equals(jsonObject.getString("status"))) {
                                    if (from == 1) {
                                        showToast(R.string.send_data_success);
                                    } else {
                                        showToast(R.string.edit_data_success);
                                    }
                                    // The attached items are cleared and the screen is closed only
                                    // after a "200" status. On a server error the form stays so
                                    // the user can retry.
                                    mediaList.clear();
                                    mediaMap.clear();
                                    finish();

                                } else {
                                    showToast(jsonObject.getString("msg"));
                                }
                            } catch (JSONException e) {
                                showToast(R.string.fail_load_data);
                            }
                        }

                        @Override
                        protected void onFailure(HttpException exception) {
                            dismissLoading();
                            showToast(R.string.fail_load_data);
                        }
                    });
        }
    }

    private void showThemeDialog() {
        // Covers both a null list and one with no themes.
        if (ListUtils.isEmpty(themeList)) {
            showToast(R.string.fail_theme);
        } else {
            final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
            LayoutInflater inflater = LayoutInflater.from(ArticleReprintActivity.this);
            View view = inflater.inflate(R.layout.layout_dialog_sort_media_list, null);

            Window dialogWindow = dialog.getWindow();
            // 50 pixels of horizontal padding on the decor view, together with MATCH_PARENT width,
            // insets the dialog from the screen edges.
            dialogWindow.getDecorView().setPadding(50, 0, 50, 0);

            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            dialog.setContentView(view);
            // Shown before the list is attached. The adapter set below still applies because it
            // fills the same inflated view.
            dialog.show();

            SortListAdapter adapter = new SortListAdapter(themeList, ArticleReprintActivity.this, false);
            adapter.setListener(new SortListAdapter.SortListAdapterListener() {
                @Override
                public void onSortItemClick(int position, Category item) {
                    // Choosing a row stores the id, updates the label and closes the dialog.
                    // Nothing else confirms the choice.
                    themeId = item.getId();
                    themeText.setText(item.getName());
                    dialog.dismiss();
                }
            });

            ListView listView = (ListView) view.findViewById(R.id.sort_list);
            listView.setAdapter(adapter);

            TextView title = (TextView) view.findViewById(R.id.list_title);
            View ok = view.findViewById(R.id.ok);
            View cancel = view.findViewById(R.id.cancel);
            title.setText(getString(R.string.please_choose_theme));
            // OK is hidden because tapping a row already selects and closes.
            ok.setVisibility(View.GONE);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }
    }

    private void showColumnDialog() {
        // null means the load failed. An empty list sends the user to the settings screen, and
        // onResume reloads the columns on return.
        if (columnList == null) {
            showToast(R.string.fail_column);
        } else if (columnList.size() == 0) {
            showToast("您还未设置栏目");
            openActivity(MediaSettingActivity.class);
        } else {
            final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.layout_dialog_sort_media_list, null);

            Window dialogWindow = dialog.getWindow();
            dialogWindow.getDecorView().setPadding(50, 0, 50, 0);

            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            dialog.setContentView(view);
            dialog.show();

            SortListAdapter adapter = new SortListAdapter(columnList, ArticleReprintActivity.this, false);
            adapter.setListener(new SortListAdapter.SortListAdapterListener() {
                @Override
                public void onSortItemClick(int position, Category item) {
                    topicId = item.getId();
                    columnText.setText(item.getName());
                    dialog.dismiss();
                }
            });

            ListView listView = (ListView) view.findViewById(R.id.sort_list);
            listView.setAdapter(adapter);

            TextView title = (TextView) view.findViewById(R.id.list_title);
            View ok = view.findViewById(R.id.ok);
            View cancel = view.findViewById(R.id.cancel);
            title.setText(getString(R.string.active_column_hint));
            ok.setVisibility(View.GONE);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }
    }

    private void showImageSourcePopup() {
        // Checked before opening the popup because a picked image is uploaded right away.
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            View rootView = getWindow().getDecorView();
            // The second argument is this activity, and its onClick handles the popup's
            // btn_take_photo and btn_pick_photo buttons.
            imageSourcePopup = new ImageSourcePopup(this, this);
            imageSourcePopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        }
    }

    private void uploadImage(String path) {
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showLoading();
            File file = new File(path);
            // The upload request is built only when the compressed file exists on disk.
            if (file.exists()) {
                HttpClient.post().url("http://api.media-app.example/wemedia-image/add-image-from-upload")
                        .addFile("uploadImage", file.getName(), file)
                        .build()
                        .execute(new StringHttpTransaction() {
                            @Override
                            public void onSuccess(String content, HttpInfo info) throws Throwable {
                                dismissLoading();
                                try {
                                    JSONObject jsonObject = new JSONObject(content);
                                    if ("200".equals(jsonObject.getString("status"))) {
                                        String body = jsonObject.getString("body");
                                        JSONObject jobj = new JSONObject(body);
                                        // uploadImagePathDomain becomes the cover URL that submit
                                        // sends, and the same URL is shown as the preview.
                                        primaryImageUrl = jobj.getString("uploadImagePathDomain");

                                        ImageLoader.getInstance().displayImage(primaryImageUrl, addImage);
                                    } else {
                                        showToast(jsonObject.getString("msg"));
                                    }
                                } catch (JSONException e) {
                                    showToast(R.string.fail_load_data);

                                }
                            }


                            @Override
                            protected void onFailure(HttpException exception) {
                                dismissLoading();
                                showToast(R.string.fail_load_data);
                            }
                        });

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_tonglif_back:
                finish();
                break;
            // Tapping the row toggles the checkbox, so the whole row acts as the control.
            case R.id.visible_linear:
                visibleCheckbox.setChecked(!visibleCheckbox.isChecked());
                break;
            case R.id.theme_linear:
                showThemeDialog();
                break;
            case R.id.colmun_linear:
                showColumnDialog();
                break;
            case R.id.add_image:
                // Hides the keyboard before the popup opens over the form.
                ViewUtils.hideSoftInput(v);
                showImageSourcePopup();
                break;
            case R.id.product_linear:
                productCheckbox.setChecked(!productCheckbox.isChecked());
                break;
            case R.id.add_good:
                // The limit of 50 counts goods and insets together, because both kinds live in
                // mediaList.
                if (mediaList.size() >= 50) {
                    showToast("添加数量超过限制");
                } else {
                    Intent intent1 = new Intent(this, MediaAddGoodActivity.class);
                    MediaBundle bundle1 = new MediaBundle();
                    // The current map goes to the picker inside a MediaBundle so that it opens
                    // with the existing selection.
                    bundle1.setMap(mediaMap);
                    intent1.putExtra("bundle", bundle1);
                    startActivityForResult(intent1, REQUEST_ADD_GOOD);
                }
                break;
            case R.id.add_material:
                if (mediaList.size() >= 50) {
                    showToast("添加数量超过限制");
                } else {
                    Intent intent2 = new Intent(this, MediaAddInsetActivity.class);
                    MediaBundle bundle2 = new MediaBundle();
                    bundle2.setMap(mediaMap);
                    intent2.putExtra("bundle", bundle2);
                    // Reuses the goods request code. handleBundle runs based on the result code
                    // the picker returns.
                    startActivityForResult(intent2, REQUEST_ADD_GOOD);
                }

                break;
            case R.id.article_complete:
                // The raw text, untrimmed, is both checked and submitted.
                final String link = linkEdit.getText().toString();
                //检查链接地址合法性
                if (StringUtils.isEmpty(link)) {
                    showToast(R.string.article_reprint_link_hint);
                    linkEdit.requestFocus();
                } else {
                    // isLinkInvalid runs on a new thread, and its result is posted through handler
                    // so that submit and the toasts run on the thread that owns the views.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final boolean flag = StringUtils.isLinkInvalid(link);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!flag) {
                                        submit(link);
                                    } else {
                                        showToast(R.string.link_error);
                                        linkEdit.requestFocus();
                                    }
                                }
                            });
                        }
                    }).start();
                }
                break;
            // Popup buttons: the popup is closed first, then the camera or gallery is started
            // through imagePicker.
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

    /**
     * Created during activity construction, so it is bound to that thread's looper. It is used
     * only to post the link-check result back; handleMessage adds nothing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled here, and any request code other than
        // REQUEST_ADD_GOOD is treated as an image-picker result.
        if (resultCode == RESULT_OK) {
            if (requestCode != REQUEST_ADD_GOOD) {
                String path = imagePicker.getResultPath(requestCode, resultCode, data);
                if (!StringUtils.isEmpty(path)) {
                    try {
                        // The file is named after the current time in milliseconds inside
                        // AppConfig.imageDir, so each pick gets a new file.
                        String dest = AppConfig.imageDir + File.separator + System.currentTimeMillis() + ".jpg";
                        File file = new File(dest);
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        Bitmap bitmap = ImageUtils.decodeFile(path);
                        // compressToFile returns the path that is then uploaded, and that returned
                        // path replaces dest.
                        dest = ImageUtils.compressToFile(bitmap, dest, 500);
                        //上传
                        uploadImage(dest);
                    } catch (IOException e) {
                        e.printStackTrace();
                        showToast(R.string.fail_load_data);
                    }
                }
            }
        }


        // Switches on resultCode alone, so either picker's result code triggers handleBundle
        // whatever the request code was.
        switch (resultCode) {
            case RESPONSE_ADD_GOOD:
                handleBundle(data);
                break;
            case RESPONSE_ADD_INSET:
                handleBundle(data);
                break;
        }
    }

    private void handleBundle(Intent data) {
        mediaList.clear();
        mediaMap.clear();
        // The returned map replaces mediaMap, and mediaList is rebuilt from it. The list and the
        // map therefore always describe the same items after a picker returns.
        MediaBundle bundle = (MediaBundle) data.getSerializableExtra("bundle");
        mediaMap = bundle.getMap();
        LogUtils.debug(TAG, "mediaMap", mediaMap.toString());
        // Row order comes from MediaListUtil.toMediaList, not from the previous list order.
        mediaList.addAll(MediaListUtil.toMediaList(mediaMap));
        if (mediaList.size() > 0) {
            mediaTitle.setVisibility(View.VISIBLE);
        } else {
            mediaTitle.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
        LogUtils.debug(TAG, "mMediaList", mediaList.size());
    }

    /**
     * Selecting a row has no effect on this screen.
     */
    @Override
    public void onMediaSelected(int position) {

    }

    @Override
    public void onMediaDeleted(int position) {
        // The item is removed from the map by id before its index is removed from the list, so
        // both stay in step.
        String key = mediaList.get(position).getId();
        mediaMap.remove(key);
        mediaList.remove(position);
        adapter.notifyDataSetChanged();
        if (mediaList.size() > 0) {
            mediaTitle.setVisibility(View.VISIBLE);
        } else {
            mediaTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Moving a row has no effect on this screen.
     */
    @Override
    public void onMediaMoved(int position) {

    }
}
