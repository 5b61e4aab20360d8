/*
 * Lets a shop owner build or edit an advertisement module made of ad items, each with an image and
 * a link to a good, a sort or a media item. The add button caps the items at five and delete keeps
 * at least one. initData chooses between editing a FitmentStyle passed as the "extra" extra and
 * creating a new one with two blank items. In edit mode, three server loads replace the saved
 * links with freshly fetched objects. The adapter reports row actions through onFitmentAction,
 * which records currentPosition, and every later picker, crop, upload or new-intent result writes
 * to the item at that position. Completing validates every item and hands the whole FitmentStyle
 * to ShopFitmentActivity, while leaving compares its string form with originalSnapshot to decide
 * whether to ask about saving.
 */
package com.syrilio.android.client.ui.shop.fitment;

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
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.crop.CropImageActivity;
import com.syrilio.android.client.ui.shop.goods.image.ImagePicker;
import com.syrilio.android.client.view.popup.ContentPickPopup;
import com.syrilio.android.client.view.popup.PhotoPopup;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own buttons and for the popup buttons handled in onClick,
 * and as the FitmentListener that the adapter calls with row actions.
 */
public class FitmentAdREditActivity extends BaseActivity implements View.OnClickListener,
        FitmentListener {
    private ImageView backImage;
    private TextView titleText;
    private Button saveButton,addInfoButton,completeButton;
    // 数据
    private ListView adListView;
    private FitmentAdAdapter adAdapter;
    /**
     * Backs the adapter and is set back into fitmentInfo on completion; each change to it is
     * followed by notifyDataSetChanged so the rows match the data.
     */
    private ArrayList<Fitment> adItems;
    // 参数处理
    private PhotoPopup imagePickPopup;
    private ContentPickPopup sourcePopup;
    /**
     * These three lists hold the server objects fetched in edit mode; they are used only to swap
     * matching links into adItems by id, and their load callbacks add to them.
     */
    private ArrayList<Good> goodsList;
    private ArrayList<MediaItem> weMediaList;
    private ArrayList<SortInfo> categories;
    /**
     * Starts camera or gallery capture, and onActivityResult asks it for the resulting file path.
     */
    private ImagePicker imagePicker;
    // 保存数据
    private FitmentStyle fitmentInfo;
    // 操作类型
    private int requestType, currentPosition;
    // 初始状态
    private String originalSnapshot;
    /**
     * Image of the current item before a crop result overwrote it with a local path; restoreImage
     * puts it back when the upload cannot complete.
     */
    private String previousImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fitment_ad_r_edit);

        // initViews must run first, because initData sets listeners and the adapter on the views
        // it finds.
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.title_name);
        backImage = (ImageView) findViewById(R.id.title_back);
        saveButton = (Button) findViewById(R.id.title_save);
        completeButton = (Button) findViewById(R.id.fitment_complete);
        addInfoButton = (Button) findViewById(R.id.fitment_add_info);
        adListView = (ListView) findViewById(R.id.fitment_ad_s_list);
    }

    @Override
    protected void initData() {
        titleText.setText("编辑广告");
        backImage.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        addInfoButton.setOnClickListener(this);
        // The title save button is only relabeled; its id is not handled in onClick, so a click on
        // it falls through to the default branch.
        saveButton.setText("完成");

        // Created once so that onActivityResult can ask the same picker for the path of a camera
        // or gallery result.
        imagePicker = new ImagePicker(this);

        // 列表添加头
        View addItemView = LayoutInflater.from(this).inflate(R.layout.item_fitment_edit_header, null);
        ImageView addImage = (ImageView) addItemView.findViewById(R.id.header_image);
        addImage.setImageResource(R.drawable.fitment_module_ad_r_size);
        // The header only shows the size guide image; it is added before setAdapter, which
        // ListView requires on older platform versions.
        adListView.addHeaderView(addItemView);

        Intent intent = getIntent();
        // A FitmentStyle in the "extra" extra selects edit mode; anything else, including a null
        // intent, creates a new module.
        if(intent != null && intent.getSerializableExtra("extra") != null){
            fitmentInfo = (FitmentStyle) intent.getSerializableExtra("extra");
            adItems = fitmentInfo.getFitments();

            // requestType travels to ShopFitmentActivity as the "type" extra: 102 here, 101 for a
            // new module.
            requestType = 102; //编辑装修

            // These lists must exist before the loads start, because the load callbacks add to
            // them.
            goodsList = new ArrayList<Good>();
            weMediaList = new ArrayList<MediaItem>();
            categories = new ArrayList<SortInfo>();

            // The three loads refresh the saved links from the server; the baseline for the back
            // check is taken here and again by loadMyMerchandise.
            originalSnapshot = fitmentInfo.toString();
            loadGoodsInfo();
            loadWeMediaInfo();
            // Only page 1 is requested, with up to 20 entries, so sort links are matched against
            // that page alone.
            loadMyMerchandise(1);
        }else {
            // Create
            fitmentInfo = new FitmentStyle();
            // The module and type ids are fixed values written into every new style.
            fitmentInfo.setModuleId(40);
            fitmentInfo.setTypeId(42);
            adItems = new ArrayList<Fitment>();

            // A new module starts with two blank items of type 0, which completion rejects until
            // each one has a link and an image.
            Fitment ad1 = new Fitment();
            ad1.setType(0);
            adItems.add(ad1);
            Fitment ad2 = new Fitment();
            ad2.setType(0);
            adItems.add(ad2);

            fitmentInfo.setFitments(adItems);
            requestType = 101; //新建装修
            // The baseline is taken after the blank items are added, so backing out of an
            // untouched new module closes without asking.
            originalSnapshot = fitmentInfo.toString();
        }

        adAdapter = new FitmentAdAdapter(FitmentAdREditActivity.this, adItems);
        adAdapter.setListener(this);
        adListView.setAdapter(adAdapter);
    }

    /**
     * Handles an intent carrying a "good" or a "type" extra and applies it to the row saved in
     * currentPosition. A good makes the row type 1, and a SortInfo makes it type 2. If both extras
     * are present, the good wins and the sort is ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if(intent.getSerializableExtra("good") != null){
            Good good = (Good)intent.getSerializableExtra("good");
            adItems.get(currentPosition).setGood(good);
            adItems.get(currentPosition).setType(1);
        }else if(intent.getSerializableExtra("type") != null){
            SortInfo sort = (SortInfo)intent.getSerializableExtra("type");
            adItems.get(currentPosition).setSort(sort);
            adItems.get(currentPosition).setType(2);
        }
        adAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result with resultCode 1010 is taken as a media pick and read from the "bundle"
        // extra, whatever the requestCode; the item becomes type 3.
        if(resultCode == 1010){
            if(data != null){
                MediaItem media = (MediaItem)data.getSerializableExtra("bundle");
                adItems.get(currentPosition).setMedia(media);
                adItems.get(currentPosition).setType(3);
            }
        }else {
            // Request 201 is the crop result. Its local path is shown at once, while the old image
            // is kept in previousImage for restoreImage in case the upload fails.
            if (requestCode == 201 && resultCode == RESULT_OK) {
                if (data != null) {
                    String path = data.getStringExtra("path");
                    previousImage = adItems.get(currentPosition).getImage();
                    adItems.get(currentPosition).setImage(path);
                    uploadImage(path);
                }
            } else if (requestCode != 1001) {
                // Codes other than 1001 and 201 go to the image picker. For example, requestCode
                // 201 with a cancelled result reaches this branch but is skipped, and a 1001
                // result without code 1010 is ignored.
                if (requestCode != 201) {
                    String path = imagePicker.getResultPath(requestCode, resultCode, data);
                    if (!StringUtils.isEmpty(path)) {
                        // A picked or captured photo is cropped first; only the cropped file is
                        // uploaded.
                        cropImage(path);
                    }
                }
            }
        }
        // Runs for every result, including ignored ones, so the list reflects adItems afterwards.
        adAdapter.notifyDataSetChanged();
    }

    private void cropImage(String path) {
        Intent intent = new Intent(FitmentAdREditActivity.this, CropImageActivity.class);
        intent.putExtra("path", path);
        // Asks for a rectangular crop; the cropped file comes back under request 201 in the "path"
        // extra.
        intent.putExtra("type", "rectangle");
        startActivityForResult(intent, 201);

        LogUtils.logDebug(tag, "FLAG_CHOOSE_IMG:" + path);
    }

    /**
     * okHttp上传图片
     * @param path 图片路径
     */
    private void uploadImage(String path) {
        if (StringUtils.isBlank(path)) {
            finish();
            return;
        }

        // Without a network, the local path set in onActivityResult is reverted straight away and
        // no request is sent.
        if (!NetworkUtils.isNetworkConnected(this)) {
            showToast(getString(R.string.request_check_net));
            restoreImage();
            return ;
        }

        showProgress();
        String url = "https://api.shop.example/wemedia-image/add-image-from-upload";

        //file类型的参数
        File file = new File(path);
        // A missing file also reverts the image instead of sending the request.
        if(!file.exists()){
            dismissProgress();
            showToastById(R.string.please_file_error);
            restoreImage();
        } else {
            //调用okhttp函数
            OkHttpClientManager.postBuilder()
                    .url(url)
                    .addFile("uploadImage", file.getName(), file)
                    .build()
                    .enqueue(new StringCallback() {
                        // Like the other non-success paths after the blank-path check, a transport
                        // failure calls restoreImage, so the row does not keep a local path that
                        // was never uploaded.
                        @Override
                        public void onFailure(Call call,  Exception e) {
                            dismissProgress();
                            e.printStackTrace();
                            LogUtils.logError(tag, "onError", e.toString());
                            showToastById(R.string.fail_server);
                            restoreImage();
                        }

                        @Override
                        public void onResponse(String result) {
                            // Unparseable text becomes an empty object, so statusCode falls back
                            // to -1. The default branch then shows an empty msg and reverts the
                            // image.
                            JSONObject json = JsonUtils.parseJSONObject(result, new JSONObject());
                            dismissProgress();
                            int code = JsonUtils.getInt(json, "statusCode", -1);
                            LogUtils.logError(tag, "uploadImage", json.toString());
                            switch (code) {
                                case 0:
                                    showToast(getString(R.string.success_upload));
                                    // On status 0, the server URL replaces the local path, so
                                    // completion sends the uploaded image.
                                    NetImage netImage = JsonParser2.parseWemediaImage(json);
                                    adItems.get(currentPosition).setImage(netImage.getUrl());
                                    adAdapter.notifyDataSetChanged();
                                    break;
                                case 1:
                                    // Status 1 is handled as an expired session: the image is
                                    // reverted and the login screen is opened.
                                    restoreImage();
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                    break;
                                default:
                                    String msg = JsonUtils.getString(json, "msg", "");
                                    showToast(msg);
                                    restoreImage();
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * Writes previousImage back to the row at currentPosition. It relies on both values having
     * been set by the crop branch of onActivityResult before uploadImage ran.
     */
    private void restoreImage() {
        adItems.get(currentPosition).setImage(previousImage);
        adAdapter.notifyDataSetChanged();
    }

    /**
     * Collects the good ids of items linked to goods and, if there are any, fetches them in one
     * request, each id added through its own "shopMerchandiseIds" header. No request is made when
     * no item has a good.
     */
    private void loadGoodsInfo(){
        ArrayList<String> ids = new ArrayList<String>();
        for(int i = 0; i < adItems.size(); i++){
            Fitment ad = adItems.get(i);
            if(ad.getGood() != null){
                ids.add(ad.getGood().getShopGoodId());
            }
        }
        if(ids.size() > 0) {
            PostBuilder builder = OkHttpClientManager.postBuilder();
            builder.url("https://api.shop.example/merchandise/manager/search-merchandise-ids");
            for (int j = 0; j < ids.size(); j++) {
                builder.addInterceptor(new Header("shopMerchandiseIds", ids.get(j)));
            }
            builder.build()
                    .enqueue(new StringCallback() {
                        @Override
                        public void onFailure(Call call,  Exception e) {
                            dismissProgress();
                            e.printStackTrace();
                            LogUtils.logError(tag, "onError", e.toString());
                            // Failure only reports the error; the items keep the goods they were
                            // saved with.
                            showToastById(R.string.fail_server);
                        }

                        @Override
                        public void onResponse(String result) {
                            JSONObject data = JsonUtils.parseJSONObject(result, new JSONObject());
                            int code = JsonUtils.getInt(data, "statusCode", -1);
                            LogUtils.logError(tag, "onSuccess", data.toString());
                            switch (code) {
                                case 0:
                                    ArrayList<Good> goods = JsonParser2.parseMerchandises(JsonUtils
                                            .getJSONArray(data, "data", new JSONArray()));
                                    // Each linked item is replaced with the fetched Good whose id
                                    // matches. With duplicate ids the last match wins, and items
                                    // with no match keep their saved Good.
                                    goodsList.addAll(goods);
                                    for(int i = 0; i < adItems.size(); i++){
                                        if(adItems.get(i).getGood() != null){
                                            String goodId = adItems.get(i).getGood().getShopGoodId();
                                            for(int j = 0; j < goodsList.size(); j++){
                                                if(goodId.equals(goodsList.get(j).getShopGoodId())){
                                                    adItems.get(i).setGood(goodsList.get(j));
                                                }
                                            }
                                        }
                                    }
                                    adAdapter.notifyDataSetChanged();
                                    break;
                                case 1:
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                    break;
                                default:
                                    String msg = JsonUtils.getString(data, "msg", "");
                                    showToast(msg);
                                    break;
                            }
                            // Progress is dismissed after every status branch, including session
                            // expiry.
                            dismissProgress();
                        }
                    });
        }
    }

    /**
     * Uses the same pattern as loadGoodsInfo for media links, keyed by media id and sent as
     * "wemediaIds" headers.
     */
    private void loadWeMediaInfo(){
        ArrayList<String> ids = new ArrayList<String>();
        for(int i = 0; i < adItems.size(); i++){
            Fitment style = adItems.get(i);
            if(style.getMedia() != null){
                ids.add(style.getMedia().getMediaId());
            }
        }
        if(ids.size() > 0) {
            PostBuilder builder = OkHttpClientManager.postBuilder();
            builder.url("https://api.shop.example/wemedia/list-by-ids");
            for (int j = 0; j < ids.size(); j++) {
                builder.addInterceptor(new Header("wemediaIds", ids.get(j)));
            }
            builder.build()
                    .enqueue(new StringCallback() {
                        @Override
                        public void onFailure(Call call,  Exception e) {
                            dismissProgress();
                            e.printStackTrace();
                            LogUtils.logError(tag, "onError", e.toString());
                            showToastById(R.string.fail_server);
                        }

                        @Override
                        public void onResponse(String result) {
                            JSONObject data = JsonUtils.parseJSONObject(result, new JSONObject());
                            int code = JsonUtils.getInt(data, "statusCode", -1);
                            LogUtils.logError(tag, "onSuccess", data.toString());
                            switch (code) {
                                case 0:
                                    ArrayList<MediaItem> weMedias = JsonParser2.parseMixedItems(JsonUtils
                                            .getJSONArray(data, "data", new JSONArray()));
                                    // Matching mirrors the goods case: for example, an item saved
                                    // with media id X takes the fetched MediaItem whose id is X.
                                    weMediaList.addAll(weMedias);
                                    for(int i = 0; i < adItems.size(); i++){
                                        if(adItems.get(i).getMedia() != null){
                                            String wemediaId = adItems.get(i).getMedia().getMediaId();
                                            for(int j = 0; j < weMediaList.size(); j++){
                                                if(wemediaId.equals(weMediaList.get(j).getMediaId())){
                                                    adItems.get(i).setMedia(weMediaList.get(j));
                                                }
                                            }
                                        }
                                    }
                                    adAdapter.notifyDataSetChanged();
                                    break;
                                case 1:
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                    break;
                                default:
                                    String msg = JsonUtils.getString(data, "msg", "");
                                    showToast(msg);
                                    break;
                            }
                            dismissProgress();
                        }
                    });
        }
    }

    /**
     * Fetches the shop's categories for the given page, 20 per page, and relinks sort-linked items
     * by id. Unlike the other two loads, it reads the "source" array inside "data" and shows
     * progress itself.
     */
    private void loadMyMerchandise(int page){
        showProgress();
        OkHttpClientManager.getBuilder()
                .url("https://api.shop.example/shop-category/manager/my-merchandise")
                .addParam("page", String.valueOf(page))
                .addParam("perPage", String.valueOf(20))
                .build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onFailure(Call call,  Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.logError(tag, "onError", e.toString());
                    }
                    @Override
                    public void onResponse(String result) {
                        dismissProgress();
                        LogUtils.logError(tag, "onSuccess", result);
                        JSONObject data = JsonUtils.parseJSONObject(result, new JSONObject());
                        int code = JsonUtils.getInt(data, "statusCode", -1);
                        switch (code) {
                            case 0:
                                JSONObject jsonData = JsonUtils.getJSONObject(data, "data", new JSONObject());
                                JSONArray singles = JsonUtils.getJSONArray(jsonData, "source", new JSONArray());
                                ArrayList<SortInfo> tags = JsonParser2.parseCategories3(singles);
                                categories.addAll(tags);
                                for(int i = 0; i < adItems.size(); i++){
                                    if(adItems.get(i).getSort() != null){
                                        String singleId = adItems.get(i).getSort().getId();
                                        for(int j = 0; j < categories.size(); j++){
                                            if(singleId.equals(categories.get(j).getId())){
                                                adItems.get(i).setSort(categories.get(j));
                                            }
                                        }
                                    }
                                }//完成链接

                                // The baseline is retaken after the sort links are swapped, so the
                                // swap alone does not make the back check see an edit. This
                                // happens only on status 0; otherwise the baseline from initData
                                // stays.
                                originalSnapshot = fitmentInfo.toString();
                                adAdapter.notifyDataSetChanged();
                                break;
                            case 1:
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String msg = JsonUtils.getString(data, "msg", "");
                                showToast(msg);
                                break;
                        }

                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                // Uses the same leave logic as onKeyDown: an unchanged string form closes at once,
                // otherwise a dialog asks whether to save.
                if (originalSnapshot.equals(fitmentInfo.toString())) {
                    finish();
                } else {
                    final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
                    View view = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
                    Window window = dialog.getWindow();
                    // 50 pixels of side padding combined with MATCH_PARENT width gives a
                    // full-width dialog inset on both sides.
                    window.getDecorView().setPadding(50, 0, 50, 0);
                    WindowManager.LayoutParams lpa = window.getAttributes();
                    lpa.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lpa.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lpa);
                    dialog.setContentView(view);
                    dialog.show();
                    TextView title = (TextView) view.findViewById(R.id.tips);
                    Button cancel = (Button) view.findViewById(R.id.cancel);
                    Button ok = (Button) view.findViewById(R.id.ok);
                    title.setText("是否保存装修?");
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Saving goes through the complete button, so validation still
                            // applies. If an item is incomplete, the toast shows, the dialog is
                            // already dismissed and the screen stays open.
                            completeButton.performClick();
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog.isShowing()) {
                                // Cancel discards the edits and closes without saving.
                                dialog.cancel();
                                finish();
                            }
                        }
                    });
                }
                break;
            case R.id.fitment_add_info:
                // Caps the list at five items; for example, with five rows the toast shows and
                // nothing is added.
                if(adItems.size() >= 5){
                    showToast("最多添加5个");
                }else {
                    Fitment ad = new Fitment();
                    ad.setType(0);
                    adItems.add(ad);
                    adAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.fitment_complete:
                // Completion requires every item to have a link type other than 0 and a non-empty
                // image; the first failing item stops the loop with a toast.
                for(int i = 0; i < adItems.size(); i++){
                    Fitment fitment = adItems.get(i);
                    if(fitment.getType() == 0 || StringUtils.isEmpty(fitment.getImage())){
                        showToastById(R.string.please_complete_advertising_information);
                        return;
                    }
                }
                //进入装修界面
                Intent intent = new Intent(this, ShopFitmentActivity.class);
                // adItems is set back into fitmentInfo before the style is put into the "extra"
                // extra with requestType. This screen then finishes, so the flow continues in
                // ShopFitmentActivity rather than returning here.
                fitmentInfo.setFitments(adItems);
                intent.putExtra("extra", fitmentInfo);
                intent.putExtra("type", requestType);
                startActivity(intent);
                finish();
                break;
            // Photo and source popup buttons each dismiss their popup before starting the pick;
            // currentPosition still points at the row that opened the popup.
            case R.id.btn_take_photo:
                if (imagePickPopup != null) {
                    imagePickPopup.dismiss();
                }

                imagePicker.captureFromCamera();//拍照
                break;
            case R.id.btn_pick_photo:
                if (imagePickPopup != null) {
                    imagePickPopup.dismiss();
                }

                imagePicker.pickFromGallery();//相册选择
                break;
            case R.id.btn_from_good:
                if (sourcePopup != null) {
                    sourcePopup.dismiss();
                }

                Shop shop = UserSession.getShopInfo(FitmentAdREditActivity.this);
                // Lock-agent shops pick from FitmentLockGoodActivity, others from
                // FitmentGoodAddActivity. Both are started with this screen's tag as "from" and
                // without a request code, so no activity result comes back from them; onNewIntent
                // is where "good" and "type" extras are applied.
                if(shop != null && shop.isLockAgent()){
                    Intent lockIntent = new Intent(this, FitmentLockGoodActivity.class);
                    lockIntent.putExtra("from", tag);
                    startActivity(lockIntent);
                }else {
                    Intent goodIntent = new Intent(this, FitmentGoodAddActivity.class);
                    goodIntent.putExtra("from", tag);
                    startActivity(goodIntent);
                }
                break;
            case R.id.btn_from_sort:
                if (sourcePopup != null) {
                    sourcePopup.dismiss();
                }
                //分类列表
                Intent sortIntent = new Intent(this, FitmentSortAddActivity.class);
                sortIntent.putExtra("from", tag);
                startActivity(sortIntent);
                break;
            case R.id.btn_from_media:
                if (sourcePopup != null) {
                    sourcePopup.dismiss();
                }
                // Media picking asks for one item with request 1001; the answer is expected with
                // resultCode 1010 in onActivityResult.
                Intent i = new Intent(this, MediaAddInsetActivity.class);
                i.putExtra("bundle", new MediaExtra());
                i.putExtra("size", 1);
                startActivityForResult(i, 1001);
                break;
            default:
                break;
        }
    }

    /**
     * 实现FitmentListener接口
     * @param position 位置
     * @param action 请求码
     * @param extra 参数
     */
    @Override
    public void onFitmentAction(int position, int action, String extra) {
        // currentPosition is stored before any action, because every later picker, crop, upload
        // and media result writes to the item at that position.
        currentPosition = position;
        switch (action) {
            // Action 201 opens the photo source popup, 601 opens the link source popup and 701
            // deletes the row; any other code only moves currentPosition.
            case 201:
                View rootView = getWindow().getDecorView();
                imagePickPopup = new PhotoPopup(this, this, false);
                imagePickPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                DisplayUtils.hideKeyboard(rootView);
                break;
            case 601:
                View rootView1 = getWindow().getDecorView();
                sourcePopup = new ContentPickPopup(this, this);
                sourcePopup.showAtLocation(rootView1, Gravity.CENTER, 0, 0);
                DisplayUtils.hideKeyboard(rootView1);
                break;
            case 701:
                // At least one item is kept: deleting the last one shows a toast instead.
                if(adItems.size() == 1){
                    showToast("至少保留一张广告");
                }else {
                    adItems.remove(position);
                    adAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed in both cases by returning true, so the system never finishes
        // the activity on its own; it closes only through finish or the complete button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (originalSnapshot.equals(fitmentInfo.toString())) {
                finish();
            } else {
                final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
                View view = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
                Window window = dialog.getWindow();
                window.getDecorView().setPadding(50, 0, 50, 0);
                WindowManager.LayoutParams lpa = window.getAttributes();
                lpa.width = WindowManager.LayoutParams.MATCH_PARENT;
                lpa.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lpa);
                dialog.setContentView(view);
                dialog.show();
                TextView title = (TextView) view.findViewById(R.id.tips);
                Button cancel = (Button) view.findViewById(R.id.cancel);
                Button ok = (Button) view.findViewById(R.id.ok);
                title.setText("是否保存装修?");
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
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
