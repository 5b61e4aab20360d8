/*
 * Runs the final sign-up step in which a user picks a shop head image and enters a shop name, then
 * sends both to the server. On start it reads the phone number, auth code, password and account
 * type from the launching intent and shows a random bundled header. The user can replace that
 * header with a camera or gallery photo, which goes through cropping, or with a bundled header
 * chosen on ShopHeaderActivity; every route ends by setting tempFilePath and refreshing headImage.
 * The complete button runs one of two request chains depending on isBuyer, and both chains end in
 * enterShopManager, which stores the shop info and opens HomesActivity.
 */
package com.syrilio.android.client.ui.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.config.StoragePaths;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.RongCloudToken;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.HomesActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.AssetUtils;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.CircleImageView;
import com.syrilio.android.client.view.crop.CropImageActivity;
import com.syrilio.android.client.ui.shop.goods.image.ImagePicker;
import com.syrilio.android.client.view.popup.PhotoPopup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;

import org.json.JSONObject;

public class CreateShopActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These two codes route results in onActivityResult; any other request code, including camera
     * and gallery results, falls through to imagePicker.getResultPath.
     */
    private static final int REQUEST_CODE_SYSTEM_PHOTO = 10002;
    private static final int REQUEST_CODE_CROP = 10003;

    private ImageView titleBack;
    private TextView titleName;
    private RelativeLayout changeImageLayout;
    private CircleImageView headImage;
    private EditText shopNameEdit;
    private Button completeButton;
    /**
     * Kept so onClick can dismiss the popup before acting on the photo choice made from it.
     */
    private PhotoPopup photoDialog;
    private ImagePicker imagePicker;

    private Shop shopInfo;
    /**
     * Path of the image currently shown as the head; it stays empty until a header is copied or a
     * crop returns, and both submit methods refuse to send while it is blank.
     */
    private String tempFilePath = "";
    /**
     * Set only when the "type" extra is exactly "buyer"; it picks which request chain the complete
     * button runs and suppresses the success toast.
     */
    private boolean isBuyer;
    /**
     * Each of these three fields is set only from a non-empty extra, so it stays null otherwise,
     * and only submitRegister sends them.
     */
    private String phoneNum;
    private String authCode;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews calls initData itself, so the views are bound before any listener is attached
        // to them.
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_create_shop);
        titleBack = (ImageView) findViewById(R.id.title_back);
        titleName = (TextView) findViewById(R.id.title_name);
        changeImageLayout = (RelativeLayout) findViewById(R.id.change_image_relative);
        headImage = (CircleImageView) findViewById(R.id.user_head_image);
        shopNameEdit = (EditText) findViewById(R.id.shop_name_edit);
        completeButton = (Button) findViewById(R.id.complete_btn);
        initData();
    }

    @Override
    protected void initData() {
        titleName.setText("完善信息");
        changeImageLayout.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        titleBack.setOnClickListener(this);
        imagePicker = new ImagePicker(this);
        Intent intent = getIntent();
        // The random header is chosen inside this check, so it is set only when there is a
        // launching intent.
        if (intent != null) {
            if (!StringUtils.isEmpty(intent.getStringExtra("phone_num"))) {
                phoneNum = intent.getStringExtra("phone_num");
            }
            if (!StringUtils.isEmpty(intent.getStringExtra("auth_code"))) {
                authCode = intent.getStringExtra("auth_code");
            }
            if (!StringUtils.isEmpty(intent.getStringExtra("password"))) {
                password = intent.getStringExtra("password");
            }
            if (!StringUtils.isEmpty(intent.getStringExtra("type"))) {
                // Any other type value leaves isBuyer false, which selects the register chain.
                if (intent.getStringExtra("type").equals("buyer")) {
                    isBuyer = true;
                }
            }
            setRandomHeader();
        }
    }

    // Copies one of the bundled header images (1..15) into a new file and shows it as the shop head.
    private void setRandomHeader() {
        // Math.random() gives a value in [0, 1); times 15 that is [0, 15), the cast truncates to
        // 0..14, and adding 1 gives 1..15, for example 0.999 becomes 14.985, then 14, then
        // header15.png.
        int randomId = (int) (Math.random() * (15)) + 1;
        try {
            Long tsLong = System.currentTimeMillis();
            // The file is named after the current milliseconds, so each call normally writes a new
            // file rather than overwriting the earlier head.
            File head = new File(StoragePaths.imageDir + File.separator + tsLong + ".png");
            if (!head.exists()) {
                boolean created = head.createNewFile();
                LogUtils.info(tag, "createNewFile", created);
            }
            // If createNewFile, openAsset or the copy throws, tempFilePath keeps its earlier value,
            // which is "" on first run.
            tempFilePath =  saveStreamToFile(AssetUtils.openAsset(this, "header/header" + randomId + ".png"), head).getAbsolutePath();
            LogUtils.debug(tag, "mTempFile", tempFilePath);
            headImage.setImageBitmap(imagePicker.decodeScaledBitmap(tempFilePath));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void onCropResult(Intent data) {
        // The crop screen returns its output under "path"; an empty path leaves the current head
        // and tempFilePath unchanged.
        String path = data.getStringExtra("path");
        if (!StringUtils.isEmpty(path)) {
            tempFilePath = path;
            headImage.setImageBitmap(imagePicker.decodeScaledBitmap(tempFilePath));
        }
    }

    private void showPhotoDialog() {
        View view = getWindow().getDecorView();
        photoDialog = new PhotoPopup(this, this, true);
        photoDialog.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    private void startCrop(String filePath) {
        // The cropped result comes back with REQUEST_CODE_CROP and is handled by onCropResult.
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra("path", filePath);
        startActivityForResult(intent, REQUEST_CODE_CROP);
        LogUtils.debug(tag, "FLAG_CHOOSE_IMG:" + filePath);
    }

    /**
     * Copies the stream in chunks of up to 8192 bytes and closes both streams once the copy ends,
     * whether or not it finished. An IOException during the copy is passed on to the caller.
     */
    public File saveStreamToFile(final InputStream inputStream,
                                 final File targetFile) throws IOException {
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(targetFile);
            // Example: a 20000-byte asset is read as 8192, 8192 and 3616 bytes, after which read
            // returns -1 and the loop ends.
            final byte[] buffer = new byte[8192];
            int count;
            while ((count = inputStream.read(buffer, 0, buffer.length)) != -1) {
                outputStream.write(buffer, 0, count);
            }
            return targetFile;
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
            inputStream.close();
        }
    }

    /**
     * Registers a new account and shop in one multipart request carrying mobile, authCode,
     * password, shopName and the head file; the checks run in order image, name, network, and only
     * the first failing one shows a toast.
     */
    private void submitRegister() {
        final String shopName = shopNameEdit.getText().toString().trim();

        if (StringUtils.isBlank(tempFilePath)) {
            showToastById(R.string.please_upload_shop_head);
            return;
        }

        if (StringUtils.isBlank(shopName)) {
            showToastById(R.string.passport_register_name_edit);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }

        // The progress shown here is dismissed in onError or at the start of onResponse, so every
        // outcome clears it.
        showProgress();
        OkHttpClientManager.getInstance().addParams("mobile", phoneNum).addParams("authCode",
                authCode).addParams("password", password).addParams("shopName", shopName).addFile(
                "shopHeadImg", new File(tempFilePath).getName(),
                new File(tempFilePath)).url("https://api.shopapp.example/sign/up")
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                dismissProgress();
                showToastById(R.string.fail_server);
            }

            @Override
            public void onResponse(String response) {
                LogUtils.debug(tag, "onSuccess", response);
                dismissProgress();
                // A response that cannot be parsed becomes an empty object, so statusCode falls
                // back to -1 and the default branch shows the empty "msg" as a toast.
                JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                switch (statusCode) {
                    case 0:
                        JSONObject data = JsonUtils.getJSONObject(jsonObject, "data", null);
                        String mSession = JsonUtils.getString(data, "sessionId", "");
                        RongCloudToken rongCloudToken = JsonParser2.parseRongCloudToken(data);
                        // The session and the RongCloud token are saved before enterShopManager
                        // sends its request.
                        UserSession.saveLogin(CreateShopActivity.this, mSession, rongCloudToken.getToken());
                        enterShopManager();
                        break;
                    // Status 1 is handled as an expired session: LoginActivity is opened while
                    // this screen stays on the back stack.
                    case 1:
                        dismissProgress();
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                        break;
                    default:
                        dismissProgress();
                        String msg = JsonUtils.getString(jsonObject, "msg", "");
                        showToast(msg);
                        break;
                }
            }
        });
    }

    /**
     * Buyer path: the name is sent alone first, and only a 0 status goes on to uploadHeadImage, so
     * the head is uploaded only after the name is accepted.
     */
    private void submitShopName() {
        String shopName = shopNameEdit.getText().toString().trim();
        if (StringUtils.isEmpty(tempFilePath)) {
            showToastById(R.string.please_upload_shop_head);
            return;
        }
        if (StringUtils.isEmpty(shopName)) {
            showToastById(R.string.passport_register_name_edit);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }

        showProgress();
        OkHttpClientManager.getInstance().addParams("content", shopName).url(
                "https://api.shopapp.example/shop/manager/basic/name").build().execute(
                new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        showToastById(R.string.fail_server);
                        dismissProgress();
                    }

                    @Override
                    public void onResponse(String msg) {
                        LogUtils.debug(tag, "onSuccess", msg);
                        // Progress is dismissed before the switch, so the head upload that follows
                        // a 0 status runs without the progress indicator.
                        dismissProgress();
                        JSONObject jsonObject = JsonUtils.parseJSONObject(msg, new JSONObject());
                        int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                uploadHeadImage();
                                break;
                            case 1:
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String msg2 = JsonUtils.getString(jsonObject, "msg", "");
                                showToast(msg2);
                                break;
                        }
                    }
                });
    }

    /**
     * Sends the current head file as the "upfile" part; it is called only from submitShopName's
     * success branch.
     */
    private void uploadHeadImage() {
        OkHttpClientManager.getInstance().addFile("upfile",
                new File(tempFilePath).getName(), new File(tempFilePath))
                .url("https://api.shopapp.example/shop/manager/basic/head-img").build().execute(
                new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        showToastById(R.string.fail_server);
                        dismissProgress();
                    }

                    @Override
                    public void onResponse(String msg) {
                        LogUtils.debug(tag, "onSuccess", msg);
                        JSONObject jsonObject = JsonUtils.parseJSONObject(msg, new JSONObject());
                        int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                // The chain continues only if a session string is stored under
                                // "session"; with none, a 0 status ends here and the screen stays
                                // open.
                                String mSession = PreferenceUtils.getString(CreateShopActivity.this,
                                        "session");
                                if (!StringUtils.isEmpty(mSession)) {
                                    enterShopManager();
                                }
                                break;
                            case 1:
                                dismissProgress();
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                dismissProgress();
                                String msg2 = JsonUtils.getString(jsonObject, "msg", "");
                                showToast(msg2);
                                break;
                        }
                    }
                });
    }

    /**
     * Last step of both chains: a GET to the shop manager endpoint; on status 0 it parses the
     * shop, stores it under "shopInfo", opens HomesActivity with "from" set to "home" and finishes
     * this activity so Back does not return here.
     */
    private void enterShopManager() {
        OkHttpClientManager.get().url("https://api.shopapp.example/shop/manager").build().execute(
                new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        showToastById(R.string.fail_server);
                    }

                    @Override
                    public void onResponse(String msg) {
                        LogUtils.debug(tag, "onSuccess", msg);
                        dismissProgress();
                        JSONObject jsonObject = JsonUtils.parseJSONObject(msg, new JSONObject());
                        int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                shopInfo = JsonParser2.parseShopInfo(jsonObject);
                                PreferenceUtils.putObject(CreateShopActivity.this, "shopInfo", shopInfo);
                                // Only the register path shows the success toast; buyers go
                                // straight to the home screen.
                                if (!isBuyer) {
                                    showToast(getString(R.string.success_register));
                                }
                                Intent intent = new Intent(CreateShopActivity.this, HomesActivity.class);
                                intent.putExtra("from", "home");
                                startActivity(intent);
                                finish();
                                break;
                            case 1:
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String msg2 = JsonUtils.getString(jsonObject, "msg", "");
                                showToast(msg2);
                                break;
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // One listener serves the title back button, the head area, the complete button and the
        // three photo-source buttons.
        switch (v.getId()) {
            case R.id.complete_btn:
                if (isBuyer) {
                    submitShopName();
                } else {
                    submitRegister();
                }
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.change_image_relative:
                // The keyboard opened by the name field is hidden before the photo popup is shown.
                DisplayUtils.hideKeyboard(v);
                showPhotoDialog();
                break;
            case R.id.btn_take_photo:
                if (photoDialog != null) {
                    photoDialog.dismiss();
                }
                // The camera and gallery results return through the last branch of
                // onActivityResult, which sends the picked path on to cropping.
                imagePicker.captureFromCamera();
                break;
            case R.id.btn_pick_photo:
                if (photoDialog != null) {
                    photoDialog.dismiss();
                }
                imagePicker.pickFromGallery();
                break;
            case R.id.btn_system_photo:
                if (photoDialog != null) {
                    photoDialog.dismiss();
                }
                // ShopHeaderActivity gets this activity's tag as "from", and its result's "type"
                // extra picks the bundled header number.
                Intent intent = new Intent(this, ShopHeaderActivity.class);
                intent.putExtra("from", tag);
                startActivityForResult(intent, REQUEST_CODE_SYSTEM_PHOTO);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A crop that returns RESULT_OK without data is ignored, so the current head stays.
        if (requestCode == REQUEST_CODE_CROP && resultCode == RESULT_OK) {
            if (data != null) {
                onCropResult(data);
            }
        } else if (requestCode == REQUEST_CODE_SYSTEM_PHOTO && resultCode == RESULT_OK) {
            // If the "type" extra is missing it defaults to 0, which makes the asset name
            // header0.png.
            int type = data.getIntExtra("type", 0);
            try {
                Long tsLong = System.currentTimeMillis();
                File head = new File(StoragePaths.imageDir + File.separator + tsLong + ".png");
                if (!head.exists()) {
                    boolean created = head.createNewFile();
                    LogUtils.info(tag, "createNewFile", created);
                }
                // Copies the chosen bundled header the same way setRandomHeader does, but with the
                // returned number, and shows it without cropping.
                tempFilePath =  saveStreamToFile(AssetUtils.openAsset(this, "header/header" + type + ".png"), head).getAbsolutePath();
                headImage.setImageBitmap(imagePicker.decodeScaledBitmap(tempFilePath));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Every other result reaches this branch, including a crop or bundled-header result
            // that is not RESULT_OK; only a non-empty path from imagePicker starts a crop.
            String filePath = imagePicker.getResultPath(requestCode, resultCode, data);
            if (!StringUtils.isEmpty(filePath)) {
                startCrop(filePath);
            }
        }
    }
}
