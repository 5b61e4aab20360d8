/*
 * Edits a text navigation module made of rows, each with a name, one linked content item (a good,
 * a shop category or a media item) and an optional image. initData either takes an existing
 * FitmentStyle from the "extra" intent extra and refreshes its linked goods, media and categories
 * from the server, or builds a new style with two empty rows. The adapter reports row edits
 * through onFitmentAction. Content picks arrive through onNewIntent or onActivityResult and are
 * written into the row saved in currentIndex. Completion checks every row and hands the style to
 * ShopFitmentActivity, and leaving with unsaved changes first asks whether to save, comparing
 * navData.toString() with a stored snapshot.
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
import com.syrilio.android.client.adapter.goods.FitmentTextNavAdapter;
import com.syrilio.android.client.model.Fitment;
import com.syrilio.android.client.model.FitmentStyle;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.MediaExtra;
import com.syrilio.android.client.model.MediaItem;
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
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.popup.ContentPickPopup;
import com.syrilio.android.client.view.popup.PhotoPopup;
import com.syrilio.android.client.view.crop.CropImageActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens for clicks on its own buttons and on the popup buttons, since both popups are built with
 * this activity as their listener, and receives row actions from the adapter as a FitmentListener.
 */
public class FitmentNavTEditActivity extends BaseActivity implements View.OnClickListener, FitmentListener {
    private ImageView titleBackView;
    private TextView titleView;
    private Button saveButton;
    private Button addInfoButton;
    private Button completeButton;
    private ListView listView;
    private FitmentTextNavAdapter navAdapter;
    /**
     * Rows being edited. The adapter is built on this list, and completion writes it back into
     * navData with setFitments before sending.
     */
    private ArrayList<Fitment> navItems;
    private FitmentStyle navData;
    /**
     * Set to 101 when a new style is built and 102 when one came in the intent, then passed on
     * unchanged to ShopFitmentActivity under "type".
     */
    private int fitmentType;
    private ImagePicker imagePicker;
    private PhotoPopup photoPopup = null;
    /**
     * Snapshot of navData.toString() taken at load and again after categories are refreshed; both
     * back paths compare against it to decide whether to ask about saving.
     */
    private String originalNavJson;
    private ContentPickPopup selectPopup;
    /**
     * Row index recorded by action 601 just before the content picker opens; every later good,
     * category, media or cropped image result is written into this row.
     */
    private int currentIndex;
    /**
     * Server copies of the rows' linked goods, media and categories, created only on the edit path
     * and matched by id to replace the objects held by the rows.
     */
    private ArrayList<Good> goodsList;
    private ArrayList<MediaItem> wemediaList;
    private ArrayList<SortInfo> sourceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fitment_nav_t_edit);
        // initViews must run first, because initData sets text and listeners on the views it looks
        // up.
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.title_name);
        titleBackView = (ImageView) findViewById(R.id.title_back);
        saveButton = (Button) findViewById(R.id.title_save);
        addInfoButton = (Button) findViewById(R.id.fitment_add_info);
        completeButton = (Button) findViewById(R.id.fitment_complete);
        listView = (ListView) findViewById(R.id.fitment_nav_h_list);
    }

    @Override
    protected void initData() {
        titleView.setText("编辑文字导航");
        titleBackView.setOnClickListener(this);

        saveButton.setOnClickListener(this);
        addInfoButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        // The title save button is relabelled to match the complete button and shares its branch
        // in onClick.
        saveButton.setText("完成");

        imagePicker = new ImagePicker(this);

        View header = LayoutInflater.from(this).inflate(R.layout.item_fitment_edit_header, null);
        ImageView imageView = (ImageView) header.findViewById(R.id.header_image);
        imageView.setImageResource(R.drawable.fitment_module_nav_t);
        // The header is added before setAdapter, which older Android versions require for ListView
        // header views.
        listView.addHeaderView(header);

        Intent intent = getIntent();
        // Edit path: the style to change was passed in as a serializable extra.
        if (intent != null && intent.getSerializableExtra("extra") != null) {
            navData = (FitmentStyle) intent.getSerializableExtra("extra");
            navItems = navData.getFitments();
            fitmentType = 102;
            // Snapshot taken before any server refresh has replaced row objects.
            originalNavJson = navData.toString();

            goodsList = new ArrayList<Good>();
            wemediaList = new ArrayList<MediaItem>();
            sourceList = new ArrayList<SortInfo>();
            // Three independent requests; each callback updates the rows on its own when it
            // arrives, in whatever order they finish.
            loadGoods();
            loadWemedia();
            loadSources(1);
        } else {
            // New path: a fresh style with fixed module and type ids and two placeholder rows.
            navData = new FitmentStyle();
            navData.setModuleId(30);
            navData.setTypeId(32);
            navItems = new ArrayList<Fitment>();
            Fitment item1 = new Fitment();
            Fitment item2 = new Fitment();
            // Type 0 marks a row with no content chosen, which completion rejects until the row is
            // linked to something.
            item1.setType(0);
            item2.setType(0);
            navItems.add(item1);
            navItems.add(item2);
            navData.setFitments(navItems);
            fitmentType = 101;
            originalNavJson = navData.toString();
        }

        navAdapter = new FitmentTextNavAdapter(this, navItems);
        navAdapter.setListener(this);
        listView.setAdapter(navAdapter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent.getSerializableExtra("good") != null) {
            Good good = (Good) intent.getSerializableExtra("good");
            navItems.get(currentIndex).setGood(good);
            navItems.get(currentIndex).setType(1);
        } else if (intent.getSerializableExtra("type") != null) {
            SortInfo sortInfo = (SortInfo) intent.getSerializableExtra("type");
            navItems.get(currentIndex).setSort(sortInfo);
            navItems.get(currentIndex).setType(2);
        }
        navAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1010) {
            if (data != null) {
                MediaItem media = (MediaItem) data.getSerializableExtra("bundle");
                navItems.get(currentIndex).setMedia(media);
                navItems.get(currentIndex).setType(3);
            }
        } else if (requestCode == 201 && resultCode == RESULT_OK) {
            if (data != null) {
                String path = data.getStringExtra("path");
                navItems.get(currentIndex).setImage(path);
            }
        } else if(requestCode != 1001 && requestCode != 201) {
            String path = imagePicker.getResultPath(requestCode, resultCode, data);
            if (!StringUtils.isEmpty(path)) {
                startCrop(path);
            }
        }
        navAdapter.notifyDataSetChanged();
    }

    /**
     * Cropping is started with request code 201, so its result lands in the crop branch of
     * onActivityResult rather than being sent back to the image picker.
     */
    private void startCrop(String path) {
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra("path", path);
        startActivityForResult(intent, 201);
        LogUtils.logDebug(tag, "FLAG_CHOOSE_IMG:" + path);
    }

    /**
     * 加载商品信息
     */
    private void loadGoods() {
        // Collects the ids of goods already linked to rows.
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < navItems.size(); i++) {
            Fitment fitment = navItems.get(i);
            if (fitment.getGood() != null) {
                ids.add(fitment.getGood().getShopGoodId());
            }
        }

        // When no row has a good, no request is sent and the rows keep the objects that came in
        // the intent.
        if(ids.size() > 0){
            PostBuilder builder = OkHttpClientManager.postBuilder();
            builder.url("http://api.shop.example/merchandise/manager/search-merchandise-ids");
            for (int i = 0; i < ids.size(); i++) {
                // Each id is sent as a separate header under the same name.
                builder.addHeader(new Header("shopMerchandiseIds", ids.get(i)));
            }
            builder.build().execute(new StringCallback() {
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
                    // Unparsable responses fall back to an empty object, so a missing statusCode
                    // reads as -1 and ends in the default branch, which shows "msg" or an empty
                    // string.
                    JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                    switch (JsonUtils.getInt(json, "statusCode", -1)) {
                        case 0:
                            JSONArray array = JsonUtils.getJSONArray(json, "data", new JSONArray());
                            ArrayList<Good> list = JsonParser2.parseMerchandises(array);
                            goodsList.addAll(list);

                            //处理已添加的商品
                            for (int i = 0; i < navItems.size(); i++) {
                                if (navItems.get(i).getGood() != null ) {
                                    String id = navItems.get(i).getGood().getShopGoodId();
                                    for (int j = 0; j < goodsList.size(); j++) {
                                        if (id.equals(goodsList.get(j).getShopGoodId())) {
                                            navItems.get(i).setGood(goodsList.get(j));
                                        }
                                    }
                                }
                            }
                            navAdapter.notifyDataSetChanged();
                            break;
                        // Status 1 sends the user to the login screen with an expiry message.
                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String msg = JsonUtils.getString(json, "msg", "");
                            showToast(msg);
                            break;
                    }
                }
            });
        }
    }

    /**
     * 加载微媒体信息
     */
    private void loadWemedia() {
        // Same flow as loadGoods, for media items linked to rows.
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < navItems.size(); i++) {
            Fitment fitment = navItems.get(i);
            if (fitment.getMedia() != null) {
                ids.add(fitment.getMedia().getMediaId());
            }
        }

        // No request when no row has media.
        if(ids.size() > 0){
            PostBuilder builder = OkHttpClientManager.postBuilder();
            builder.url("http://api.shop.example/wemedia/list-by-ids");
            for (int i = 0; i < ids.size(); i++) {
                builder.addHeader(new Header("wemediaIds", ids.get(i)));
            }
            builder.build().execute(new StringCallback() {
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
                    JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                    switch (JsonUtils.getInt(json, "statusCode", -1)) {
                        case 0:
                            JSONArray array = JsonUtils.getJSONArray(json, "data", new JSONArray());
                            ArrayList<MediaItem> list = JsonParser2.parseMediaList(array);
                            wemediaList.addAll(list);

                            //处理已添加的微媒体
                            for (int i = 0; i < navItems.size(); i++) {
                                if (navItems.get(i).getMedia() != null) {
                                    String id = navItems.get(i).getMedia().getMediaId();
                                    for (int j = 0; j < wemediaList.size(); j++) {
                                        if (id.equals(wemediaList.get(j).getMediaId())) {
                                            navItems.get(i).setMedia(wemediaList.get(j));
                                        }
                                    }
                                }
                            }
                            navAdapter.notifyDataSetChanged();
                            break;
                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String msg = JsonUtils.getString(json, "msg", "");
                            showToast(msg);
                            break;
                    }
                }
            });
        }

    }

    /**
     * 加载店铺分类
     */
    private void loadSources(int page) {
        // Only this request shows the progress indicator. It asks for one page of 20 categories,
        // and initData only ever requests page 1.
        showProgress();
        OkHttpClientManager.getBuilder().url("http://api.shop.example/shop-category/manager/my-merchandise")
                .addParam("page", String.valueOf(page))
                .addParam("perPage", String.valueOf(20))
                .build().execute(new StringCallback() {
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
                JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                switch (JsonUtils.getInt(json, "statusCode", -1)) {
                    case 0:
                        JSONObject data = JsonUtils.getJSONObject(json, "data", new JSONObject());

                        // Categories are read from the "source" array inside "data", not from
                        // "data" itself.
                        JSONArray array = JsonUtils.getJSONArray(data, "source", new JSONArray());
                        ArrayList<SortInfo> list = JsonParser2.parseCategories3(array);
                        sourceList.addAll(list);

                        //处理已选择的类型商品
                        for (int i = 0; i < navItems.size(); i++) {
                            if (navItems.get(i).getSort() != null) {
                                String id = navItems.get(i).getSort().getId();
                                for (int j = 0; j < sourceList.size(); j++) {
                                    if (id.equals(sourceList.get(j).getId())) {
                                        navItems.get(i).setSort(sourceList.get(j));
                                    }
                                }
                            }
                        }

                        // The snapshot is taken again so that swapping in refreshed category
                        // objects does not count as an unsaved change when the user backs out.
                        originalNavJson = navData.toString();
                        navAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                        break;
                    default:
                        String msg = JsonUtils.getString(json, "msg", "");
                        showToast(msg);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back: {//返回
                // An unchanged style leaves at once; otherwise a confirm dialog asks whether to
                // save.
                if (navData.toString().equals(originalNavJson)) {
                    finish();
                } else {
                    final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View reviewView = inflater.inflate(R.layout.common_dialog_new, null);

                    Window dialogWindow = dialog.getWindow();
                    View decorView = dialogWindow.getDecorView();
                    // Horizontal padding of 50 px on the decor view, with the width set to match
                    // the parent, keeps the dialog off the screen edges.
                    decorView.setPadding(50, 0, 50, 0);

                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height =  WindowManager.LayoutParams.WRAP_CONTENT;
                    dialogWindow.setAttributes(lp);

                    dialog.setContentView(reviewView);
                    dialog.show();

                    TextView tips = (TextView) reviewView.findViewById(R.id.tips);
                    Button cancel = (Button) reviewView.findViewById(R.id.cancel);
                    Button ok = (Button) reviewView.findViewById(R.id.ok);

                    tips.setText("是否保存装修?");
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Saving goes through the complete button, so the row check still
                            // applies; if it fails, the dialog is already gone and the screen
                            // stays open with a toast.
                            completeButton.performClick();
                        }
                    });

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Discarding closes the dialog and leaves without passing any changes
                            // on.
                            if(dialog.isShowing()) {
                                dialog.cancel();
                                finish();
                            }
                        }

                    });
                }
                break;
            }
            case R.id.fitment_add_info: {//添加导航
                // New rows start at type 0, like the initial placeholders.
                Fitment item = new Fitment();
                item.setType(0);
                navItems.add(item);
                navAdapter.notifyDataSetChanged();
                break;
            }
            case R.id.title_save:
            case R.id.fitment_complete: {//完成
                // Stops at the first row with type 0 or an empty name. For example, with three
                // rows where the second has no content, a toast is shown, nothing is sent and the
                // screen stays open. An empty list passes the check.
                for (int i = 0; i < navItems.size(); i++) {
                    Fitment fitment = navItems.get(i);
                    if (fitment.getType() == 0 || StringUtils.isEmpty(fitment.getName())) {
                        showToastById(R.string.please_navigation_information_complete);
                        return;
                    }
                }

                // The whole style goes to ShopFitmentActivity together with fitmentType, and this
                // screen closes.
                Intent intent = new Intent(this, ShopFitmentActivity.class);
                navData.setFitments(navItems);
                intent.putExtra("extra", navData);
                intent.putExtra("type", fitmentType);
                startActivity(intent);
                this.finish();
                break;
            }
            // Camera and gallery results come back through onActivityResult with request codes
            // other than 1001 and 201, and then go on to cropping.
            case R.id.btn_take_photo:
                if (null != photoPopup) {
                    photoPopup.dismiss();
                }
                imagePicker.captureFromCamera();
                break;
            case R.id.btn_pick_photo:
                if (null != photoPopup) {
                    photoPopup.dismiss();
                }
                imagePicker.pickFromGallery();
                break;
            case R.id.btn_from_good: {
                if (null != selectPopup) {
                    selectPopup.dismiss();
                }

                // Shops flagged as lock agents pick goods from a different screen; both screens
                // receive this activity's tag under "from", and the chosen good is handled in
                // onNewIntent.
                Shop shop = UserSession.getShopInfo(this);
                if(shop!=null&&shop.isLockAgent()){
                    Intent intent = new Intent(this, FitmentLockGoodActivity.class);
                    intent.putExtra("from", tag);
                    startActivity(intent);
                    break;
                }else {

                    Intent intent = new Intent(this, FitmentGoodAddActivity.class);
                    intent.putExtra("from", tag);
                    startActivity(intent);
                    break;
                }
            }
            case R.id.btn_from_sort: {
                if (null != selectPopup) {
                    selectPopup.dismiss();
                }
                Intent intent = new Intent(this, FitmentSortAddActivity.class);
                intent.putExtra("from", tag);
                startActivity(intent);
                break;
            }
            // Started with request code 1001; the picked MediaItem is read under "bundle" when the
            // result code is 1010.
            case R.id.btn_from_media: {
                if (null != selectPopup) {
                    selectPopup.dismiss();
                }
                Intent intent = new Intent(this, MediaAddInsetActivity.class);
                intent.putExtra("bundle", new MediaExtra());
                intent.putExtra("size", 1);
                startActivityForResult(intent, 1001);
                break;
            }
            default:
                break;
        }

    }

    @Override
    public void onFitmentAction(int pos, int type, String value) {
        switch (type) {
            case 301: {
                // A rename for a position past the end of the list is ignored.
                if (navItems.size() > pos) {
                    navItems.get(pos).setName(value);
                }
                break;
            }
            case 601: {
                // currentIndex must be set before the popup opens, because every result path reads
                // it to find the target row.
                currentIndex = pos;
                View parent = getWindow().getDecorView();
                selectPopup = new ContentPickPopup(this, this);
                selectPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
                // Hides the keyboard so it does not stay open over the popup.
                DisplayUtils.hideKeyboard(parent);
                break;
            }
            case 701: {
                // Removes the row at pos and redraws the list.
                navItems.remove(pos);
                navAdapter.notifyDataSetChanged();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (navData.toString().equals(originalNavJson)) {
                finish();
            } else {
                final Dialog dialog = new Dialog(FitmentNavTEditActivity.this, R.style.ScreenDialog);
                LayoutInflater inflater = LayoutInflater.from(FitmentNavTEditActivity.this);
                View reviewView = inflater.inflate(R.layout.common_dialog_new, null);

                Window dialogWindow = dialog.getWindow();
                View decorView = dialogWindow.getDecorView();
                decorView.setPadding(50, 0, 50, 0);

                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height =  WindowManager.LayoutParams.WRAP_CONTENT;
                dialogWindow.setAttributes(lp);

                dialog.setContentView(reviewView);
                dialog.show();

                TextView tips = (TextView) reviewView.findViewById(R.id.tips);
                Button cancel = (Button) reviewView.findViewById(R.id.cancel);
                Button ok = (Button) reviewView.findViewById(R.id.ok);

                tips.setText("是否保存装修?");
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
                        if(dialog.isShowing()) {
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
