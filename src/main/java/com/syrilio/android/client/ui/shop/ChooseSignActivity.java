/*
 * Lets the shop owner choose one of the server's default shop banners and upload it as the shop's
 * banner. Each time the screen is shown, onResume empties the URL list, calls loadBanners and
 * binds a fresh grid adapter to that same list. The request callback appends the URLs and posts
 * message 1003 or 1004 to the handler, which switches between the grid, the empty view and the
 * error view. Tapping a cell stores selectedUrl, and the use button passes it to uploadSign.
 * uploadSign takes the image from the image loader's disk cache, downloading it first and calling
 * itself again when it is missing, then posts it as a multipart file. On success the Shop cached
 * in UserSession records the new banner URL and the screen closes.
 */
package com.syrilio.android.client.ui.shop;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.ImageLibraryAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择店招页面
 */
public class ChooseSignActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView backImage; // 返回
    private TextView titleText; // 标题
    private GridView signGrid; // 店招GridView
    private Button cancelButton; // 取消按钮
    private Button useButton; // 使用按钮
    private View errorView; // 错误提示页
    private View messageView; // 无消息提示页
    private View networkView; // 无网络页
    private ImageLibraryAdapter signAdapter; // 店招适配器
    private ArrayList<String> signUrls; // 店招图片地址集合
    /**
     * Stays null until a grid cell is tapped; uploadSign then shows the shop_choose_image toast
     * instead of uploading.
     */
    private String selectedUrl; // 选中的图片地址
    /**
     * Set only from the image loader's disk cache, either directly or when a download completes.
     * It is reset at the start of each call.
     */
    private File imageFile; // 要上传的店招

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_signs_list);
        backImage = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_name);
        signGrid = (GridView) findViewById(R.id.like_grid);
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        useButton = (Button) findViewById(R.id.use_btn);
        errorView = findViewById(R.id.common_error);
        messageView = findViewById(R.id.common_message);
        networkView = findViewById(R.id.common_network);
        initData();
    }

    @Override
    protected void initData() {
        backImage.setOnClickListener(this);
        titleText.setText(getString(R.string.shop_choose_sign));
        cancelButton.setOnClickListener(this);
        useButton.setOnClickListener(this);
        errorView.setOnClickListener(this);
        // The error and network views are clickable from the start, and onClick sends both to a
        // reload.
        networkView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs every time the activity becomes visible, so the list is cleared rather
        // than appended to, and a new list is created when it is null or empty.
        if (!ListUtils.isEmpty(signUrls)) {
            signUrls.clear();
        } else {
            signUrls = new ArrayList<>();
        }
        loadBanners(); // 加载店招
        // The adapter wraps the same signUrls object that the response fills, so the handler's
        // notifyDataSetChanged picks up the added URLs.
        signAdapter = new ImageLibraryAdapter(ChooseSignActivity.this, signUrls);
        signAdapter.setPlaceholderType(1);
        signGrid.setAdapter(signAdapter);
        signGrid.setOnItemClickListener(this);
    }

    /**
     * 获取店招
     */
    private void loadBanners() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // Here setLoadingState(true) shows the no-network view and hides the grid; it does not
            // show a loading spinner.
            setLoadingState(true);
            showToast(getString(R.string.request_check_net));
        } else {
            setLoadingState(false);
            showProgress();
            OkHttpClientManager.getBuilder().url("https://api.shop.example/shop/manager/default/shop-banners")
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                    LogUtils.logError(tag, "onError", e.toString());
                    // Message 1004 tells the handler to show the error view; 1003 means the list
                    // has been filled.
                    handler.sendEmptyMessage(1004);
                }

                @Override
                public void onResponse(String response) {
                    dismissProgress();
                    LogUtils.logError(tag, "onSuccess", response);
                    JSONObject obj = JsonUtils.parseJSONObject(response, new JSONObject());
                    int statusCode = JsonUtils.getInt(obj, "statusCode", -1);
                    switch (statusCode) {
                        case 0:
                            JSONArray dataArray = JsonUtils.getJSONArray(obj, "data", new JSONArray());
                            ArrayList<String> mList = JsonParser2.parseStringList(dataArray);
                            // Appends to the shared list the adapter reads; it does not replace
                            // it.
                            signUrls.addAll(mList);
                            LogUtils.logError(tag, "mList", signUrls.toString());
                            handler.sendEmptyMessage(1003);
                            break;
                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            // Shows the server's msg field, or an empty string when it is absent,
                            // then switches to the error view.
                            String msg = JsonUtils.getString(obj, "msg", "");
                            showToast(msg);
                            handler.sendEmptyMessage(1004);
                            break;
                    }
                }
            });
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    // An empty result shows the message view; otherwise the grid is shown and
                    // refreshed from the updated list.
                    if (signUrls != null && signUrls.size() == 0) { // 空视图
                        setListState(true);
                    } else {
                        setListState(false);
                        signAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1004: // 加载错误
                    setErrorState(true);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_back: // 返回
            case R.id.cancel_btn: // 取消
                finish();
                break;
            case R.id.use_btn: // 使用
                uploadSign(selectedUrl);
                break;
            case R.id.common_network: // 无网络
                loadBanners();
                break;
            case R.id.common_error: // 加载错误
                // The error view is hidden before the reload so the grid reappears; a new failure
                // shows the error view again through message 1004.
                setErrorState(false);
                loadBanners();
                break;
        }
    }

    @Override
    protected void setErrorState(boolean isError) {
        if (isError) {
            errorView.setVisibility(View.VISIBLE);
            signGrid.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            signGrid.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setListState(boolean isNull) {
        if (isNull) {
            messageView.setVisibility(View.VISIBLE);
            signGrid.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.GONE);
            signGrid.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setLoadingState(boolean isLoading) {
        if (isLoading) {
            networkView.setVisibility(View.VISIBLE);
            signGrid.setVisibility(View.GONE);
        } else {
            networkView.setVisibility(View.GONE);
            signGrid.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 上传店招
     *
     * @param path 店招图片地址
     */
    private void uploadSign(final String path) {
        if (StringUtils.isEmpty(path)) { // 图片地址为空
            showToastById(R.string.shop_choose_image);
        } else if (!NetworkUtils.isNetworkAvailable(this)) { // 无网络
            showToast(getString(R.string.request_check_net));
        } else {
            imageFile = null;
            // The disk cache is looked up by the image URL; the returned File is only a location
            // and may not exist yet.
            File file = ImageLoader.getInstance().getDiskCache().get(path); // 从缓存文件中获取
            if (!file.exists()) {
                // When the file is not cached, the image is downloaded first, and the upload
                // continues only from onLoadingComplete.
                ImageLoader.getInstance().loadImage(path, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        showToastById(R.string.file_no_exists);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Once the download completes the cache is checked again, and if the file
                        // is now present uploadSign runs again with the same path.
                        imageFile = ImageLoader.getInstance().getDiskCache().get(path); // 从缓存文件中获取
                        if (imageFile != null && imageFile.exists()) {
                            // The repeated call runs the empty and network checks again, finds the
                            // cached file and goes straight to the upload without another
                            // download.
                            uploadSign(path);
                        } else {
                            showToastById(R.string.file_no_exists);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
                // The return stops this call from reaching the upload while imageFile is still
                // unset; the download callback continues the work.
                return;
            } else {
                imageFile = file;
            }
            // 缓存文件不存在时提示
            if (imageFile == null || !imageFile.exists()) {
                showToastById(R.string.file_no_exists);
            } else {
                showProgress();
                // Sends the cached file as the multipart field "upfile" under its cache file name.
                OkHttpClientManager.postBuilder().url("https://api.shop.example/shop/manager/basic/banner")
                        .addFile("upfile", imageFile.getName(), imageFile)
                        .build().execute(new StringCallback() {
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
                        JSONObject obj = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(obj, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                showToastById(R.string.shop_application_success);
                                // After the server reports success, the locally stored Shop
                                // records the chosen URL, not the cache file path, and is saved
                                // back before the screen closes.
                                Shop shop = UserSession.getShopInfo(ChooseSignActivity.this);
                                shop.setBanner(path);
                                UserSession.setShopInfo(ChooseSignActivity.this, shop);
                                finish();
                                break;
                            case 1:
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String msg = JsonUtils.getString(obj, "msg", "");
                                showToast(msg);
                                break;
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only positions inside the URL list select an image; the position goes to the adapter and
        // its URL becomes the one the use button uploads.
        if (position < signUrls.size()) {
            signAdapter.setSelectedPosition(position);
            selectedUrl = signUrls.get(position);
        }
    }
}
