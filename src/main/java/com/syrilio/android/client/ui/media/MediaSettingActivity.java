/*
 * Runs the self-media settings screen. It shows the locally stored media profile (head image,
 * name, manifesto), loads the column list from the server, and lets the user open editors, delete
 * a column or replace the head image. Column data flows from the list request into the shared
 * columns list, which the adapter renders and a Handler message refreshes. Replacing the head
 * image is a chain of calls: the photo popup's buttons reach onClick, ImagePicker returns a path
 * under request code 1 or 2, the cropper runs under 10003, and onActivityResult finally passes the
 * cropped path to the upload. Every server reply is read the same way: statusCode 0 is success, 1
 * opens the login screen, and anything else shows the reply's msg.
 */
package com.syrilio.android.client.ui.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.media.ColumnAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.MediaSetting;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.shop.ShopHeaderActivity;
import com.syrilio.android.client.ui.shop.ShopNoticeActivity;
import com.syrilio.android.client.ui.shop.ShopUserInfoActivity;
import com.syrilio.android.client.ui.shop.goods.image.ImagePicker;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.CircleImageView;
import com.syrilio.android.client.view.MyListView;
import com.syrilio.android.client.view.popup.PhotoPopup;
import com.syrilio.android.client.view.crop.CropImageActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click, list-item and adapter-delete listener, so buttons, rows and row delete
 * actions all route back into this activity's methods.
 */
public class MediaSettingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ColumnAdapter.OnDeleteListener {

    private ImageView titleBack;
    private TextView titleName;

    private ScrollView scrollView;

    private ImageView signsImage;

    private LinearLayout topLinear;

    private CircleImageView shopHeadImage;

    private LinearLayout headLinear;
    private CircleImageView headImage;

    private LinearLayout nameLinear;
    private TextView shopNameText;
    private TextView nameText;

    private LinearLayout declarationLinear;
    private TextView declarationText;

    private LinearLayout coverLinear;

    private LinearLayout columnLinear;

    private ImageView columnImage;

    private MyListView columnListView;
    private ColumnAdapter columnAdapter;

    private View lineView;


    /**
     * Profile read from UserSession in initData and handed to showShopInfo; it is set only there.
     */
    private MediaSetting shopInfo;

    /**
     * The list instance is shared with columnAdapter. loadColumns appends to it and deleteColumn
     * removes from it, so the adapter must be notified after each change.
     */
    private ArrayList<SortInfo> columns;

    /**
     * Full name, never truncated. It is passed to the name and header editors even when the screen
     * shows a shortened form.
     */
    private String shopName = "";

    /**
     * Manifesto text, empty until showShopInfo finds one. It is forwarded to the notice, name and
     * header editors.
     */
    private String shopNotice = "";

    /**
     * One Intent field reused by every navigation branch; each branch replaces it before use.
     */
    private Intent targetIntent;


    /**
     * Kept so onClick and onActivityResult can dismiss it. It stays null until showPhotoPopup
     * runs, hence the null checks.
     */
    private PopupWindow photoPopup;
    private ImagePicker imagePicker;



    /**
     * Handles list outcomes on the main thread: 1003 means loadColumns filled the list and the
     * view must refresh, 1004 means loading failed.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    // The divider is hidden only for an empty list; a non-empty list, or a null
                    // one, leaves it visible.
                    if (columns != null && columns.size() == 0) {
                        lineView.setVisibility(View.GONE);
                    } else {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    columnAdapter.notifyDataSetChanged();
                    break;
                case 1004:
                    showToastById(R.string.fail_column);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews ends by calling initData, so this single call does the whole setup.
        initViews();
    }

    /**
     * 初始化界面控件
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_media_set);
        titleBack = (ImageView) findViewById(R.id.title_back);
        titleName = (TextView) findViewById(R.id.title_name);

        scrollView = (ScrollView) findViewById(R.id.scrollview);

        signsImage = (ImageView) findViewById(R.id.signs_imageview);

        topLinear = (LinearLayout) findViewById(R.id.top_linear);

        shopHeadImage = (CircleImageView) findViewById(R.id.shop_head_image);

        headLinear = (LinearLayout) findViewById(R.id.head_linear);
        headImage = (CircleImageView) findViewById(R.id.head_image);

        shopNameText = (TextView) findViewById(R.id.shop_name_text);
        nameLinear = (LinearLayout) findViewById(R.id.name_linear);
        nameText = (TextView) findViewById(R.id.name_text);

        declarationLinear = (LinearLayout) findViewById(R.id.declaration_linear);
        declarationText = (TextView) findViewById(R.id.declaration_text);

        coverLinear = (LinearLayout) findViewById(R.id.cover_linear);
        columnLinear = (LinearLayout) findViewById(R.id.column_linear);
        columnImage = (ImageView) findViewById(R.id.column_image);
        columnListView = (MyListView) findViewById(R.id.listview);
        lineView=(View) findViewById(R.id.line_view);
        // initData must run after all lookups above, because it attaches listeners to these views.
        initData();
    }

    @Override
    protected void initData() {
        titleBack.setOnClickListener(this);
        titleName.setText(getString(R.string.self_media_setting));
        nameLinear.setOnClickListener(this);
        headLinear.setOnClickListener(this);

        declarationLinear.setOnClickListener(this);
        coverLinear.setOnClickListener(this);
        columnImage.setOnClickListener(this);
        imagePicker = new ImagePicker(this);

        // The same list instance is reused because the adapter keeps this reference. Clearing it
        // matters since loadColumns appends with addAll; without the clear, a second initData run
        // would duplicate rows.
        if (!ListUtils.isEmpty(columns)) {
            columns.clear();
        } else {
            columns = new ArrayList<>();
        }
        columnAdapter = new ColumnAdapter(this, columns);
        columnAdapter.setOnDeleteListener(this);
        columnListView.setAdapter(columnAdapter);
        columnListView.setOnItemClickListener(this);
        // Asynchronous: rows appear later, when the reply posts message 1003 to the handler.
        loadColumns();

        scrollView.smoothScrollTo(0, 0);



        // The profile comes from the local session rather than the network, so the header fills in
        // immediately.
        shopInfo = UserSession.getMediaInfo(this);
        showShopInfo(shopInfo);
    }

    // 头像的显示配置：默认图、缓存与圆角
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.common_default_good)
            .showImageForEmptyUri(R.drawable.common_default_good)
            .showImageOnFail(R.drawable.common_default_good)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)

            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//设置图片以如何的编码方式显示

            .bitmapConfig(Bitmap.Config.RGB_565) //设置图片的解码类型

            .resetViewBeforeLoading(true)

            .displayer(new RoundedBitmapDisplayer(100)) //还可以设置图片圆角

            .build();

    /**
     * shop is dereferenced without a null check, so a null profile would fail here. Both name
     * views get the same text.
     */
    private void showShopInfo(MediaSetting shop) {
        ImageLoader.getInstance().displayImage(shop.getHeadImg(), headImage, imageOptions);

        if (!StringUtils.isEmpty(shop.getName())) {
            shopNameText.setVisibility(View.VISIBLE);
            shopName = shop.getName();
            // Example: a 13-character name shows as its first 10 characters plus "...", 13
            // characters in all; a name of exactly 10 characters is shown whole.
            if (shopName.length() > 10) {
                String shortName = shopName.substring(0, 10) + "...";
                shopNameText.setText(shortName);
                nameText.setText(shortName);
            } else {
                shopNameText.setText(shopName);
                nameText.setText(shopName);
            }
        } else {
            shopNameText.setVisibility(View.GONE);
        }

        // The row shows a status label, not the manifesto itself; the text is kept in shopNotice
        // for the editors.
        if (!StringUtils.isEmpty(shop.getManifesto())) {
            shopNotice = shop.getManifesto();
            declarationText.setText(getString(R.string.update));
        } else {
            declarationText.setText(getString(R.string.no_setup));
        }
    }


    /**
     * 获取栏目
     */
    private void loadColumns() {
        // Without a network the request is skipped and the list stays empty.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }
        showProgress();

        String url = "https://api.media-app.example/wemedia/topic/list";

        // GET request with no parameters; both callbacks dismiss the progress shown above.
        OkHttpClientManager.getBuilder().url(url).build().enqueue(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                dismissProgress();
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
                // Failure is reported through the handler, which shows the fail_column toast.
                handler.sendEmptyMessage(1004);
            }

            @Override
            public void onSuccess(final String response) {
                dismissProgress();
                LogUtils.logError(tag, "onSuccess", response);

                // An unparseable reply falls back to an empty object, so statusCode becomes -1 and
                // the default branch runs.
                JSONObject jsonObj = JsonUtils.parseJSONObject(response, new JSONObject());
                int statusCode = JsonUtils.getInt(jsonObj, "statusCode", -1);
                switch (statusCode) {
                    case 0:
                        JSONArray jsonArray = JsonUtils.getJSONArray(jsonObj, "data", new JSONArray());
                        ArrayList<SortInfo> columnTemps = JsonParser2.parseTopics(jsonArray);
                        // Appends rather than replaces, relying on initData having cleared the
                        // list beforehand.
                        columns.addAll(columnTemps);
                        handler.sendEmptyMessage(1003);
                        break;
                    case 1:
                        // statusCode 1 sends the user to the login screen with an expired-request
                        // toast; the list is left untouched.
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                        break;
                    default:
                        String msg = JsonUtils.getString(jsonObj, "msg", "");
                        showToast(msg);
                        handler.sendEmptyMessage(1004);
                }
            }
        });
    }

    /**
     * 确认是否删除该栏目
     */
    private void confirmDelete(final int position) {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
        Window dialogWindow = dialog.getWindow();
        // 50-pixel side padding together with MATCH_PARENT width leaves a margin on both sides of
        // the dialog.
        dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.setContentView(view);
        dialog.show();

        TextView tipsView = (TextView) view.findViewById(R.id.tips);
        Button btnCancel = (Button) view.findViewById(R.id.cancel);
        Button btnOk = (Button) view.findViewById(R.id.ok);
        tipsView.setText("确认删除该栏目？");
        // Closes the dialog before sending the request; position is the one captured when the
        // delete was requested.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                deleteColumn(position);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });
    }


    /**
     * 删除栏目
     */
    private void deleteColumn(final int position) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }
        showProgress();
        // The id is read when the request is sent, but success later removes by position. The list
        // must therefore not shift while the request is pending.
        String id = columns.get(position).getId();
        String url = "https://api.media-app.example/wemedia/topic/delete";

        // POST whose only parameter is the column id.
        OkHttpClientManager.getPostBuilder()
                .addParam("id",id)
                .url(url)
                .build().enqueue(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                dismissProgress();
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
                showToastById(R.string.fail_server);
            }

            @Override
            public void onSuccess(final String response) {
                dismissProgress();
                LogUtils.logError(tag, "onSuccess", response);
                JSONObject jsonObj = JsonUtils.parseJSONObject(response, new JSONObject());
                int statusCode = JsonUtils.getInt(jsonObj, "statusCode", -1);
                switch (statusCode) {

                    case 0:
                        showToast(getString(R.string.success_delete));
                        // Looks the column up again by position, removes that object, and
                        // refreshes the adapter directly rather than through the handler.
                        SortInfo sortInfo = columns.get(position);
                        columns.remove(sortInfo);
                        columnAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                        break;
                    default:
                        String msg = JsonUtils.getString(jsonObj, "msg", "");
                        showToast(msg);
                }
            }
        });
    }

    /**
     * 上传用户自定义头像
     */
    private void uploadHeadImage(String path) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }

        showProgress();
        // Only an existing file is uploaded.
        final File file = new File(path);
        if (file.exists()) {

            String url = "https://api.media-app.example/shop-wemedia/update-with-file";

            // Multipart POST carrying the file under the field name headImg, with its own file
            // name.
            OkHttpClientManager.getPostBuilder().url(url).addFile("headImg", file.getName(), file).build().enqueue(new StringCallback() {
                @Override
                public void onSuccess(String response) {
                    LogUtils.logError(tag, "onSuccess", response);
                    JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                    int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                    switch (statusCode) {
                        case 0:
                            dismissProgress();
                            // Shows the local cropped file rather than reloading from the server.
                            // No options are passed here, so imageOptions' rounding and
                            // placeholders don't apply.
                            ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), headImage);
                            showToast(getString(R.string.success_upload));
                            break;
                        case 1:
                            dismissProgress();
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            dismissProgress();
                            String msg = JsonUtils.getString(jsonObject, "msg", "");
                            showToast(msg);
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                    LogUtils.logError(tag, "onError", e.toString());
                    showToastById(R.string.fail_server);
                }
            });
        }
    }

    private void showPhotoPopup() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            View rootview = getWindow().getDecorView();
            // The popup is built with this activity; onClick holds the cases for the take-photo,
            // pick-photo and system-photo buttons.
            photoPopup = new PhotoPopup(this, this, false);
            photoPopup.showAtLocation(rootview, Gravity.CENTER, 0, 0);
        }
    }

    private void onCropResult(Intent data) {
        // The cropper returns the file path in the "path" extra; an empty path skips the upload.
        String path = data.getStringExtra("path");
        LogUtils.logError(tag, "updateUser", path);
        if (!path.isEmpty()) {
            uploadHeadImage(path);
        }
    }


    /**
     * Request code 10003 is the one onActivityResult matches to hand the crop result to
     * onCropResult.
     */
    private void openCropper(String uri) {
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra("path", uri);
        startActivityForResult(intent, 10003);
    }


    @Override
    public void onClick(View v) {
        // Dispatches both this screen's rows and the photo popup's buttons by view id.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.head_linear:
                showPhotoPopup();
                break;
            case R.id.name_linear:
                targetIntent = new Intent(this, ShopUserInfoActivity.class);
                // from is an integer code read by the opened screen; this screen passes 6 here, 2
                // for the notice editor and 1 for a new column.
                targetIntent.putExtra("from", 6);
                targetIntent.putExtra("shopInfo", shopName);
                // An empty head-image extra is sent; the name editor gets only the name and
                // manifesto.
                targetIntent.putExtra("media_head_img", "");
                targetIntent.putExtra("media_notice", shopNotice);
                startActivity(targetIntent);
                break;
            case R.id.cover_linear:
                openActivity(CoverActivity.class);
                break;
            case R.id.declaration_linear:
                targetIntent = new Intent(this, ShopNoticeActivity.class);
                targetIntent.putExtra("from", 2);
                targetIntent.putExtra("data", shopNotice);
                startActivity(targetIntent);
                break;
            case R.id.column_image:
                targetIntent = new Intent(this, ColumnSettingActivity.class);
                targetIntent.putExtra("from", 1);
                startActivity(targetIntent);
                break;
            // Each popup action closes the popup first so it doesn't stay over the next screen.
            case R.id.btn_take_photo:
                if (photoPopup != null) {
                    photoPopup.dismiss();
                }
                // The camera result returns to onActivityResult, where request codes 1 and 2 are
                // handed to imagePicker.
                imagePicker.captureFromCamera();
                break;
            case R.id.btn_pick_photo:
                if (photoPopup != null) {
                    photoPopup.dismiss();
                }
                imagePicker.pickFromGallery();
                break;
            case R.id.btn_system_photo:
                if (photoPopup != null) {
                    photoPopup.dismiss();
                }
                // The header screen is opened with this class's simple name as from, a string
                // rather than the integer codes used elsewhere.
                targetIntent = new Intent(this, ShopHeaderActivity.class);
                targetIntent.putExtra("from", MediaSettingActivity.class.getSimpleName());
                targetIntent.putExtra("shopInfo", shopName);
                targetIntent.putExtra("media_notice", shopNotice);
                startActivity(targetIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDelete(int position) {
        // Invoked from the adapter's row delete action; nothing is removed until the user confirms
        // in the dialog.
        confirmDelete(position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or beyond the column count are ignored.
        if (position < columns.size()) {
            SortInfo column = columns.get(position);
            targetIntent = new Intent(this, ColumnSettingActivity.class);
            Bundle bundle = new Bundle();
            // An existing column is passed whole under "data" with from 2; the add button opens
            // the same screen with from 1 and no data.
            bundle.putSerializable("data", column);
            targetIntent.putExtras(bundle);
            targetIntent.putExtra("from", 2);
            startActivity(targetIntent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The crop finished successfully; a missing data Intent leaves the head image unchanged.
        if (requestCode == 10003 && resultCode == Activity.RESULT_OK) {
            LogUtils.logError(tag, "onActivityResult", "Start updateUser");
            if (data != null) {
                onCropResult(data);
            }
        } else if (requestCode == 2 || requestCode == 1) {
            String path = imagePicker.getResultPath(requestCode, resultCode, data);
            if (!StringUtils.isEmpty(path)) {
                openCropper(path);
            }
        } else {
            if (photoPopup != null) {
                photoPopup.dismiss();
            }
        }
    }
}
