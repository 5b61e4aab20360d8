/*
 * Edits a list of ad entries held in a FitmentStyle, where each entry needs an image plus a linked
 * good, shop category or media item, and passes the finished style on to ShopFitmentActivity.
 * initData either loads an existing style from the launching intent and refreshes its linked
 * goods, media and categories from the server, or builds a new style with one blank entry. Row
 * actions from the adapter arrive in onFitmentAction, which stores selectedIndex. Popups, the
 * image picker, the crop screen, the upload and the content pickers then write their results into
 * that row through onActivityResult, onNewIntent or the upload callback. The originalJson snapshot
 * decides whether leaving asks to save.
 */
package com.syrilio.android.client.ui.shop.fitment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.FitmentAdAdapter;
import com.syrilio.android.client.model.Fitment;
import com.syrilio.android.client.model.FitmentStyle;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.model.JsonParser2;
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
import com.syrilio.android.client.ui.media.MediaAddInsetActivity;
import com.syrilio.android.client.ui.shop.goods.image.ImagePicker;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.popup.ContentPickPopup;
import com.syrilio.android.client.view.popup.PhotoPopup;
import com.syrilio.android.client.view.crop.CropImageActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告编辑页面
 */
public class FitmentAdSEditActivity extends BaseActivity implements View.OnClickListener,FitmentListener{


    private TextView titleView;
    private ImageView titleBackView;
    private Button saveButton;
    private ListView adListView;

    private Button addInfoButton;
    private Button completeButton;

    /**
     * Starts camera or gallery selection and turns the activity result back into a file path;
     * built with this activity so results arrive in onActivityResult.
     */
    private ImagePicker imagePicker;

    /**
     * The style being edited; its toString() output is compared with originalJson to detect
     * unsaved changes, and the whole object is forwarded on completion.
     */
    private FitmentStyle fitment;
    /**
     * Rows shown by the adapter; every edit in this class mutates this list in place and then
     * calls notifyDataSetChanged.
     */
    private ArrayList<Fitment> adItems;
    private FitmentAdAdapter adapter;

    private PhotoPopup photoPopup;
    private ContentPickPopup contentPopup;
    /**
     * Row that the next picker, crop, upload or content result is written to; set at the start of
     * every onFitmentAction call.
     */
    private int selectedIndex;
    /**
     * String form of fitment taken when the screen opened; back navigation leaves without a prompt
     * only while fitment.toString() still equals it.
     */
    private String originalJson;
    /**
     * 102 when editing a style passed in, 101 when creating one; forwarded as the "type" extra on
     * completion.
     */
    private int sourceType;
    /**
     * Image the selected row had before a cropped path replaced it, so restoreImage can put it
     * back if the upload fails.
     */
    private String previousImage;

    /**
     * Server results collected by the three load methods and used to swap each row's stored good,
     * category or media for the fresh copy.
     */
    private ArrayList<Good> merchandises;
    private ArrayList<SortInfo> shopCategories;
    private ArrayList<MediaItem> wemedias;


    /**
     * initViews must run before initData, because initData sets listeners and text on the views it
     * looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fitment_ad_s_edit);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.title_name);
        titleBackView = (ImageView) findViewById(R.id.title_back);
        saveButton = (Button) findViewById(R.id.title_save);
        completeButton = (Button) findViewById(R.id.fitment_complete);
        addInfoButton = (Button) findViewById(R.id.fitment_add_info);

        adListView = (ListView) findViewById(R.id.fitment_ad_s_list);
    }

    @Override
    protected void initData() {
        titleView.setText("编辑广告");
        titleBackView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        addInfoButton.setOnClickListener(this);

        saveButton.setText("完成");
        imagePicker = new ImagePicker(this);
        // The header shows the ad size image above the rows; it is added before setAdapter at the
        // end of initData, which older Android versions require for ListView headers.
        View header = LayoutInflater.from(this).inflate(R.layout.item_fitment_edit_header,null);
        ImageView headerImage = (ImageView) header.findViewById(R.id.header_image);
        headerImage.setImageResource(R.drawable.fitment_module_ad_s_size);
        adListView.addHeaderView(header);

        Intent intent = getIntent();
        // A serializable "extra" switches the screen to edit mode; without it a new style is
        // created.
        if (intent != null && intent.getSerializableExtra("extra") != null){
            fitment = (FitmentStyle) intent.getSerializableExtra("extra");
            adItems = fitment.getFitments();
            sourceType = 102;

            merchandises = new ArrayList<>();
            wemedias = new ArrayList<>();
            shopCategories = new ArrayList<>();
            // Snapshot taken before the three loads start, so edits are measured against the style
            // as passed in.
            originalJson = fitment.toString();
            // The three requests run independently, and each one replaces references in adItems
            // when it returns.
            loadMerchandises();
            loadWemedias();
            loadMyMerchandises(1);
        }else {
            fitment = new FitmentStyle();
            // A new style gets module id 40 and type id 41 and starts with one blank entry of type
            // 0, which has to be filled before completion.
            fitment.setModuleId(40);
            fitment.setTypeId(41);
            adItems = new ArrayList<>();
            Fitment item = new Fitment();
            item.setType(0);
            adItems.add(item);
            fitment.setFitments(adItems);
            sourceType = 101;
            originalJson = fitment.toString();
        }

        // The adapter reports row actions back through onFitmentAction via the listener set here.
        adapter = new FitmentAdAdapter(this,adItems);
        adapter.setListener(this);
        adListView.setAdapter(adapter);

    }

    /**
     * Good and category pickers are started with startActivity and a "from" tag, so their choice
     * comes back here as a new intent. A "good" extra takes precedence over "type"; the row
     * becomes type 1 with a good or type 2 with a category.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent.getSerializableExtra("good") != null){
            Good good = (Good) intent.getSerializableExtra("good");
            adItems.get(selectedIndex).setGood(good);
            adItems.get(selectedIndex).setType(1);
        }else if (intent.getSerializableExtra("type") != null){
            SortInfo sort = (SortInfo) intent.getSerializableExtra("type");
            adItems.get(selectedIndex).setSort(sort);
            adItems.get(selectedIndex).setType(2);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Three cases are told apart: media insertion is recognised by resultCode 1010 alone, crop by
     * request 201 with RESULT_OK, and any other request except 1001 and 201 is passed to the image
     * picker. A cancelled crop or a media request without 1010 only refreshes the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1010){//插入媒体返回
            if (data != null){
                MediaItem media = (MediaItem) data.getSerializableExtra("bundle");
                adItems.get(selectedIndex).setMedia(media);
                // Type 3 marks the row as linked to a media item.
                adItems.get(selectedIndex).setType(3);
            }
        }else if (requestCode == 201 && resultCode == Activity.RESULT_OK){//裁剪返回
            if (data != null){
                String path = data.getStringExtra("path");
                // The cropped local path is shown at once; the old image is kept so a failed
                // upload can undo it.
                previousImage = adItems.get(selectedIndex).getImage();
                adItems.get(selectedIndex).setImage(path);
                uploadImage(path);
            }
        }else if (requestCode != 1001 && requestCode != 201){
            String imgPath = imagePicker.getResultPath(requestCode, resultCode, data);
            if (!StringUtils.isEmpty(imgPath)) {
                cropImage(imgPath);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 裁剪图片
     */
    private void cropImage(String imgPath){
        // Request 201 routes the cropped result back to the crop branch of onActivityResult, which
        // then uploads it.
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra("path",imgPath);
        intent.putExtra("type", "rectangle");
        startActivityForResult(intent, 201);
        LogUtils.logDebug(tag, "FLAG_CHOOSE_IMG:" + imgPath);
    }


    /**
     * 上传广告图片
     */
    private void uploadImage(String path) {
        if (StringUtils.isBlank(path)) {
            finish();
            return;
        }

        // The row already shows the local path, so every failure path restores the previous image.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            restoreImage();
            return;
        }

        showProgress();//显示提示框

        File file = new File(path);
        if (!file.exists()) {
            dismissProgress();
            showToastById(R.string.please_file_error);
            restoreImage();
            return;
        }

        // Sent as a multipart form with the file under the field "uploadImage".
        OkHttpClientManager.postBuilder()
                .url("http://api.storefront.example/wemedia-image/add-image-from-upload")
                .addFile("uploadImage", file.getName(), file)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.logError(tag, "onError", e.toString());
                        showToastById(R.string.fail_server);
                        restoreImage();
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissProgress();
                        LogUtils.logError(tag, "onSuccess", response);
                        // A response that cannot be parsed becomes an empty object, so statusCode
                        // falls back to -1 and takes the default branch.
                        JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                        switch (statusCode) {
                            case 0://请求成功
                                showToast(getString(R.string.success_upload));
                                NetImage mediaImage = JsonParser2.parseWemediaImage(jsonObject);
                                // Replaces the local file path with the URL returned by the
                                // server, so the saved style refers to the uploaded image.
                                adItems.get(selectedIndex).setImage(mediaImage.getUrl());
                                adapter.notifyDataSetChanged();
                                break;

                            case 1://服务器令牌过期
                                // Status 1 reverts the row and opens the login screen; the cropped
                                // image is not uploaded again.
                                restoreImage();
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;

                            default://请求失败
                                String msg = JsonUtils.getString(jsonObject, "msg", "");
                                showToast(msg);
                                restoreImage();
                                break;
                        }
                    }
                });
    }


    /**
     * Writes previousImage back into whichever row selectedIndex points to when it runs.
     */
    private void restoreImage() {
        adItems.get(selectedIndex).setImage(previousImage);
        adapter.notifyDataSetChanged();
    }

    /**
     * 加载商品信息
     */
    private void loadMerchandises() {
        // Collects the good ids of rows linked to goods; if no row has a good, no request is sent.
        ArrayList<String> ids = new ArrayList<String>();
        for (int i = 0;i < adItems.size();i++){
            Fitment item = adItems.get(i);
            if(item.getGood() != null){
                ids.add(item.getGood().getShopGoodId());
            }
        }

        if (ids.size() > 0){
            PostBuilder builder = OkHttpClientManager.postBuilder();
            builder.url("http://api.storefront.example/merchandise/manager/search-merchandise-ids");
            for (int i=0;i<ids.size();i++){
                // Each id is added as its own header with the same name, so two linked goods give
                // two "shopMerchandiseIds" headers.
                builder.addHeader(new Header("shopMerchandiseIds",ids.get(i)));
            }
            builder.build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            dismissProgress();
                            e.printStackTrace();
                            LogUtils.logError(tag, "onError", e.toString());
                            showToastById(R.string.fail_server);
                        }

                        @Override
                        public void onResponse(String response) {
                            dismissProgress();
                            LogUtils.logError(tag, "onSuccess", response);

                            JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                            int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                            switch (statusCode) {
                                case 0:
                                    JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "data", new JSONArray());
                                    ArrayList<Good> goods = JsonParser2.parseMerchandises(jsonArray);
                                    // Results are appended, so the cache grows with each
                                    // successful call.
                                    merchandises.addAll(goods);

                                    // Each linked row is matched to a fetched good by shop good id
                                    // and the fetched object replaces the stored one. For example,
                                    // a row holding id "7" takes the fetched good whose id is "7";
                                    // rows with no match keep their old good.
                                    for (int i = 0;i < adItems.size();i++){
                                        if (adItems.get(i).getGood() != null){
                                            String goodId = adItems.get(i).getGood().getShopGoodId();
                                            for (int j = 0;j < merchandises.size();j++){
                                                if (goodId.equals(merchandises.get(j).getShopGoodId())){
                                                    adItems.get(i).setGood(merchandises.get(j));
                                                }
                                            }
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                    break;
                                case 1:
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                    break;
                                default: // 请求失败
                                    String errorMsg = JsonUtils.getString(jsonObject, "msg", "");
                                    showToast(errorMsg);
                                    break;
                            }
                        }
                    });
        }

    }

    /**
     * 加载媒体信息
     */
    private void loadWemedias() {
        // Same flow as loadMerchandises, but for media ids, sent as repeated "wemediaIds" headers.
        ArrayList<String> ids = new ArrayList<String>();
        for (int i = 0;i < adItems.size();i++){
            Fitment item = adItems.get(i);
            if(item.getMedia() != null){
                ids.add(item.getMedia().getMediaId());
            }
        }

        if (ids.size() > 0){
            PostBuilder builder = OkHttpClientManager.postBuilder();
            builder.url("http://api.storefront.example/wemedia/list-by-ids");
            for (int i=0;i<ids.size();i++){
                builder.addHeader(new Header("wemediaIds",ids.get(i)));
            }
            builder.build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            dismissProgress();
                            e.printStackTrace();
                            LogUtils.logError(tag, "onError", e.toString());
                            showToastById(R.string.fail_server);
                        }

                        @Override
                        public void onResponse(String response) {
                            dismissProgress();
                            LogUtils.logError(tag, "onSuccess", response);

                            JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                            int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                            switch (statusCode) {
                                case 0:
                                    JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "data", new JSONArray());
                                    // Fetched media replace stored ones in rows whose media id
                                    // matches.
                                    ArrayList<MediaItem> items = JsonParser2.parseMixedItems(jsonArray);
                                    wemedias.addAll(items);

                                    for (int i = 0;i < adItems.size();i++){
                                        if (adItems.get(i).getMedia() != null){
                                            String itemId = adItems.get(i).getMedia().getMediaId();
                                            for (int j = 0;j < wemedias.size();j++){
                                                if (itemId.equals(wemedias.get(j).getMediaId())){
                                                    adItems.get(i).setMedia(wemedias.get(j));
                                                }
                                            }
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                    break;
                                case 1:
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                    break;
                                default: // 请求失败
                                    String errorMsg = JsonUtils.getString(jsonObject, "msg", "");
                                    showToast(errorMsg);
                                    break;
                            }
                        }
                    });
        }

    }

    /**
     * 加载我的商品分类信息
     */
    private void loadMyMerchandises(int page) {
        // Requests one page of 20 categories; initData asks for page 1, so only those categories
        // can replace the stored ones.
        showProgress();

        OkHttpClientManager.getBuilder()
                .url("http://api.storefront.example/shop-category/manager/my-merchandise")
                .addParam("page", String.valueOf(page))
                .addParam("perPage", String.valueOf(20))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.logError(tag, "onError", e.toString());

                    }

                    @Override
                    public void onResponse(String response) {
                        dismissProgress();
                        LogUtils.logError(tag, "onSuccess", response);

                        JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                // jsonObject is reassigned to the "data" object here, and the
                                // category array is read from its "source" key.
                                jsonObject = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                                JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "source", new JSONArray());

                                ArrayList<SortInfo> categories = JsonParser2.parseCategories3(jsonArray);
                                shopCategories.addAll(categories);
                                // Checked before the stored categories are replaced with fresh
                                // copies, so refreshed server data alone does not count as an
                                // unsaved edit.
                                boolean unchanged = fitment.toString().equals(originalJson);

                                for (int i = 0;i < adItems.size();i++){
                                    if (adItems.get(i).getSort() != null){
                                        String sortId = adItems.get(i).getSort().getId();
                                        for (int j = 0;j < shopCategories.size();j++){
                                            if (sortId.equals(shopCategories.get(j).getId())){
                                                adItems.get(i).setSort(shopCategories.get(j));
                                            }
                                        }
                                    }
                                }
                                // The snapshot is taken again only if the user had made no changes
                                // yet, so earlier edits still trigger the save prompt.
                                if (unchanged) originalJson = fitment.toString();
                                adapter.notifyDataSetChanged();
                                break;
                            case 1:
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default: // 请求失败
                                String errorMsg = JsonUtils.getString(jsonObject, "msg", "");
                                showToast(errorMsg);
                                break;
                        }
                    }
                });
    }

    /**
     * Handles the title bar and bottom buttons, and also the popup buttons, because PhotoPopup and
     * ContentPickPopup are created with this activity as their click listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                // Unchanged means fitment's string form still equals the snapshot; otherwise a
                // save prompt is shown.
                if (fitment.toString().equals(originalJson)){
                    finish();
                }else {
                    final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
                    View layout = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
                    Window window = dialog.getWindow();
                    View parent = window.getDecorView();
                    // Padding of 50 on the decor view, with a width of MATCH_PARENT, leaves a
                    // margin on both sides of the dialog.
                    parent.setPadding(50, 0, 50, 0);
                    WindowManager.LayoutParams wl = window.getAttributes();
                    wl.width = WindowManager.LayoutParams.MATCH_PARENT;
                    wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(wl);
                    dialog.setContentView(layout);
                    dialog.show();

                    TextView tipsView = (TextView) layout.findViewById(R.id.tips);
                    Button cancel = (Button) layout.findViewById(R.id.cancel);
                    Button ok = (Button) layout.findViewById(R.id.ok);
                    tipsView.setText("是否保存装修?");

                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Saving goes through the complete button's validation; if a row is
                            // incomplete, a toast is shown and the screen stays open.
                            completeButton.performClick();
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog.isShowing()) {
                                dialog.cancel();
                                finish();
                            }
                        }
                    });
                }
                break;
            // New rows start as type 0 and need both a link and an image before completion.
            case R.id.fitment_add_info:
                Fitment item = new Fitment();
                item.setType(0);
                adItems.add(item);
                adapter.notifyDataSetChanged();
                break;
            case R.id.title_save:
            case R.id.fitment_complete:
                // The first row with type 0 or an empty image stops completion. For example, rows
                // of type 1 and type 0 fail on the second row. An empty list passes, because the
                // loop body never runs.
                for (int i = 0;i < adItems.size();i++){
                    Fitment _item = adItems.get(i);
                    if (_item.getType() == 0 || StringUtils.isEmpty(_item.getImage())){
                        showToastById(R.string.please_complete_advertising_information);
                        return;
                    }
                }
                Intent intent = new Intent(this, ShopFitmentActivity.class);
                // Writes the edited rows back into the style before it is serialized into the
                // intent.
                fitment.setFitments(adItems);
                intent.putExtra("extra",fitment);
                intent.putExtra("type",sourceType);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_take_photo://拍照
                if (photoPopup != null) {
                    photoPopup.dismiss();
                }
                // The photo result comes back through the image picker branch of onActivityResult
                // and then goes to cropImage.
                imagePicker.captureFromCamera();
                break;
            case R.id.btn_pick_photo://图片库
                if (photoPopup != null) {
                    photoPopup.dismiss();
                }
                imagePicker.pickFromGallery();
                break;
            case R.id.btn_from_good://从商品
                if (contentPopup != null) {
                    contentPopup.dismiss();
                }

                Shop shop = UserSession.getShopInfo(this);
                // Shops with isLockAgent set choose goods from FitmentLockGoodActivity; all others
                // use FitmentGoodAddActivity.
                if ((shop != null) && shop.isLockAgent()){
                    Intent intentShop = new Intent(this, FitmentLockGoodActivity.class);
                    // Both pickers receive this screen's tag as "from"; the chosen good comes back
                    // through onNewIntent.
                    intentShop.putExtra("from", tag);
                    startActivity(intentShop);
                }else { // 自己的店
                    Intent intentGood = new Intent(this, FitmentGoodAddActivity.class);
                    intentGood.putExtra("from", tag);
                    startActivity(intentGood);
                }
                break;
            case R.id.btn_from_sort://从分类
                if (contentPopup != null) {
                    contentPopup.dismiss();
                }
                Intent intentSort = new Intent(this, FitmentSortAddActivity.class);
                intentSort.putExtra("from", tag);
                startActivity(intentSort);
                break;
            case R.id.btn_from_media://从媒体
                if (contentPopup != null) {
                    contentPopup.dismiss();
                }
                // Asks for one media item under request 1001; the choice is applied in
                // onActivityResult when resultCode is 1010.
                Intent intentWemedia = new Intent(this, MediaAddInsetActivity.class);
                MediaExtra extra = new MediaExtra();
                intentWemedia.putExtra("bundle",extra);
                intentWemedia.putExtra("size",1);
                startActivityForResult(intentWemedia,1001);
                break;
        }
    }

    @Override
    public void onFitmentAction(int index, int action, String path) {
        // Stored before the switch, so every later picker, crop, upload or media result targets
        // this row, whatever the action code is.
        selectedIndex = index;
        switch (action){
            case 201://选择本地图片
                View root = getWindow().getDecorView();
                // The popup's camera and gallery buttons call back into onClick of this activity.
                photoPopup = new PhotoPopup(this, this, false);
                photoPopup.showAtLocation(root, Gravity.CENTER, 0, 0);
                DisplayUtils.hideKeyboard(root);
                break;
            case 601://跳转聚合
                View rootView = getWindow().getDecorView();
                contentPopup = new ContentPickPopup(this,this);
                contentPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                DisplayUtils.hideKeyboard(rootView);
                break;
            case 701://删除广告
                // Removes the row at the given index; selectedIndex is not changed afterwards.
                adItems.remove(selectedIndex);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * The hardware back key uses the same unsaved-changes check and save dialog as the title back
     * button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fitment.toString().equals(originalJson)){
                finish();
            }else {
                final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
                View layout = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
                Window window = dialog.getWindow();
                View parent = window.getDecorView();
                parent.setPadding(50, 0, 50, 0);
                WindowManager.LayoutParams wl = window.getAttributes();
                wl.width = WindowManager.LayoutParams.MATCH_PARENT;
                wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(wl);
                dialog.setContentView(layout);
                dialog.show();

                TextView tipsView = (TextView) layout.findViewById(R.id.tips);
                Button cancel = (Button) layout.findViewById(R.id.cancel);
                Button ok = (Button) layout.findViewById(R.id.ok);
                tipsView.setText("是否保存装修?");

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        completeButton.performClick();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.cancel();
                            finish();
                        }
                    }
                });
            }
            // The back key is always consumed here, so the default back handling never runs; the
            // activity closes only through finish().
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
