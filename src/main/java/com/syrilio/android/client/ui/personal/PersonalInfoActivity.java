/*
 * Shows the signed-in user's profile page, reloads it from the server on every resume, and lets
 * the user edit the avatar, gender, area and signature in place, while other rows open separate
 * screens. Every request follows the same pattern: check the network, POST or GET through
 * OkHttpClientManager, then switch on the response's statusCode, where 0 updates the cached
 * UserInfo2 and the views, 1 sends the user to login, and anything else shows the server's msg.
 * The avatar takes the longest path: row tap, PhotoPopup, then ImagePicker camera or gallery, then
 * onActivityResult, then CropImageActivity, then onActivityResult again, then upload, then
 * changeHeadImage. A signature edited in RichEditActivity comes back through onNewIntent rather
 * than as an activity result.
 */
package com.syrilio.android.client.ui.personal;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.NetImage;
import com.syrilio.android.client.model.UserInfo2;
import com.syrilio.android.client.okhttp.Callback.StringCallback;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.ChangePassActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.RichEditActivity;
import com.syrilio.android.client.ui.shop.ShopHeaderActivity;
import com.syrilio.android.client.ui.shop.ShopUserInfoActivity;
import com.syrilio.android.client.ui.shop.goods.image.ImagePicker;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.AddressPicker;
import com.syrilio.android.client.view.CircleImageView;
import com.syrilio.android.client.view.popup.PhotoPopup;
import com.syrilio.android.client.view.crop.CropImageActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONObject;

/**
 * Acts as the single click listener both for its own rows and for the PhotoPopup buttons, because
 * the popup is built with this activity as its listener, so onClick must handle view ids from both
 * layouts.
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the crop screen. onActivityResult tells it apart from the picker's codes 1
     * and 2, so it must not be changed to either of those values.
     */
    private static final int REQUEST_CODE_CHOOSE_IMG = 10003;

    private ImageView backButton;
    private TextView titleText;
    //头像布局
    private LinearLayout headLayout;
    private CircleImageView headImage;
    //昵称布局
    private LinearLayout nicknameLayout;
    private TextView nicknameText;
    //个性签名布局
    private LinearLayout signatureLayout;
    private TextView signatureText;
    //修改密码布局
    private LinearLayout passwordLayout;
    //姓名布局
    private LinearLayout nameLayout;
    private TextView nameText;
    //性别布局
    private LinearLayout genderLayout;
    private TextView genderText;
    //区域布局
    private LinearLayout areaLayout;
    private TextView areaText;
    //绑定手机布局
    private LinearLayout phoneLayout;
    private TextView phoneText;
    //宝宝信息
    private LinearLayout babyInfoLayout;
    //收货地址
    private LinearLayout goodAddressLayout;

    /**
     * Gender to send in changeSex: 1 shows as male and 0 as female. The sex dialog writes it
     * before the request, and it keeps the last choice between dialogs, starting at 1.
     */
    private int sex = 1;
    /**
     * Profile from the last successful loadUserInfo. It stays null until the first response with
     * statusCode 0, which is why the row clicks that read it check for null first.
     */
    private UserInfo2 userInfo;

    /**
     * Code of the last area confirmed in the address dialog, sent as the request content in
     * changeArea.
     */
    private String areaCode;

    /**
     * Set each time showAreaDialog inflates a new picker. The dialog's OK handler reads the
     * selection from this field.
     */
    private AddressPicker addressPicker;

    @Override
    protected void onCreate(Bundle savedInstantState) {
        super.onCreate(savedInstantState);

        // initViews builds the views and then calls initData itself, so the order is layout, view
        // lookups, then listeners and picker setup.
        initViews();
    }

    @Override
    protected void initViews() {
        // The content view must be set before any findViewById below, otherwise every lookup
        // returns null.
        setContentView(R.layout.activity_personal_info);

        backButton = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_name);

        headLayout = (LinearLayout) findViewById(R.id.head_linear);
        headImage = (CircleImageView) findViewById(R.id.head_image);

        nicknameLayout = (LinearLayout) findViewById(R.id.nickname_linear);
        nicknameText = (TextView) findViewById(R.id.nickname_text);

        signatureLayout = (LinearLayout) findViewById(R.id.signature_linear);
        signatureText = (TextView) findViewById(R.id.signature_text);

        passwordLayout = (LinearLayout) findViewById(R.id.password_linear);

        nameLayout = (LinearLayout) findViewById(R.id.name_linear);
        nameText = (TextView) findViewById(R.id.name_text);

        genderLayout = (LinearLayout) findViewById(R.id.gender_linear);
        genderText = (TextView) findViewById(R.id.gender_text);

        areaLayout = (LinearLayout) findViewById(R.id.area_linear);
        areaText = (TextView) findViewById(R.id.area_text);

        phoneLayout = (LinearLayout) findViewById(R.id.phone_num_linear);
        phoneText = (TextView) findViewById(R.id.phone_num_text);

        babyInfoLayout = (LinearLayout) findViewById(R.id.baby_info_linear);

        goodAddressLayout = (LinearLayout) findViewById(R.id.good_address_linear);


        // Called last so that every view field it uses to attach listeners is already assigned.
        initData();
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        titleText.setText("个人信息");

        headLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        areaLayout.setOnClickListener(this);
        signatureLayout.setOnClickListener(this);
        babyInfoLayout.setOnClickListener(this);
        goodAddressLayout.setOnClickListener(this);

        // Created here rather than lazily. The photo buttons in onClick and the picker branch in
        // onActivityResult both call it without a null check.
        photoPicker = new ImagePicker(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and again whenever the user returns from an edit screen, so changes
        // made elsewhere (name, nickname, phone) refresh the cached profile and the nickname
        // label.
        loadUserInfo();
    }

    /**
     * 获取用户信息
     */
    private void loadUserInfo() {
        // With no network only a toast is shown; no progress dialog is opened and nothing is
        // requested.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();
            OkHttpClientManager.getBuilder()
                    .url("https://api.shop.example/buyer/user/base")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            dismissProgress();
                            e.printStackTrace();
                            LogUtils.log(tag, "onError", e.toString());
                            showToastById(R.string.fail_server);
                        }

                        @Override
                        public void onResponse(String response) {
                            dismissProgress();
                            LogUtils.log(tag, "onResponse", response);
                            // An unparsable body becomes an empty object, so getInt falls back to
                            // -1 and the default branch shows an empty msg.
                            JSONObject respObj = JsonUtils.parseObject(response, new JSONObject());
                            // Status codes: 0 means success, 1 means the session has expired, and
                            // any other value, including -1 from a missing field, shows the
                            // server's msg.
                            switch (JsonUtils.getInt(respObj, "statusCode", -1)) {
                                case 0:
                                    JSONObject dataObj = JsonUtils.getJSONObject(respObj, "data", new JSONObject());
                                    userInfo = JsonParser2.parseUser(dataObj);
                                    // Caches the fresh profile under "user_info". The edit
                                    // handlers below save to the same key, so the stored copy
                                    // tracks each successful change.
                                    PreferenceUtils.saveObject(PersonalInfoActivity.this, "user_info", userInfo);

                                    String nicknameStr = userInfo.getNickname();
                                    String signatureStr = userInfo.getSignature();
                                    nicknameText.setText(nicknameStr);
                                    // The signature row shows only a status word, "未设置" (not set)
                                    // when the signature is empty or "修改" (modify) otherwise,
                                    // never the signature text itself.
                                    signatureText.setText(StringUtils.isEmpty(signatureStr) ? "未设置" : "修改");
                                    ImageLoader.getInstance().displayImage(userInfo.getHeadUrl(), headImage);
                                    break;
                                case 1:
                                    // statusCode 1 opens the login screen but leaves this activity
                                    // open, so it reloads on resume after login.
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                    break;
                                default:
                                    // Falls back to an empty string when the response has no msg,
                                    // so the toast may be blank.
                                    String msg = JsonUtils.getString(respObj, "msg", "");
                                    showToast(msg);
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * 修改性别请求
     */
    private void changeSex() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();
            // Sends the current value of the sex field (for example "0" after picking female) as
            // the content parameter.
            OkHttpClientManager.postBuilder()
                    .addParams("content", String.valueOf(sex))
                    .url("https://api.shop.example/buyer/user/sex")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            dismissProgress();
                            e.printStackTrace();
                            LogUtils.log(tag, "onError", e.toString());
                            showToastById(R.string.fail_server);
                        }

                        @Override
                        public void onResponse(String response) {
                            dismissProgress();
                            LogUtils.log(tag, "onResponse", response);
                            JSONObject respObj = JsonUtils.parseObject(response, new JSONObject());
                            switch (JsonUtils.getInt(respObj, "statusCode", -1)) {
                                case 0:
                                    // The label is set from the sex field as it stands when the
                                    // response arrives, not from the server's reply.
                                    if (sex == 1) {
                                        genderText.setText("男");
                                    } else {
                                        genderText.setText("女");
                                    }
                                    showToast("设置成功");
                                    break;
                                case 1:
                                    openActivity(LoginActivity.class);
                                    showToastById(R.string.request_overdue);
                                    break;
                                default:
                                    String msg = JsonUtils.getString(respObj, "msg", "");
                                    showToast(msg);
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * 弹出性别选择框
     */
    private void showSexDialog() {
        // The window below gets 50-pixel horizontal padding on its decor view and full width, so
        // the dialog spans the screen minus those margins.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_choose_sex, null);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.setContentView(view);
        dialog.show();

        LinearLayout manLayout = (LinearLayout) view.findViewById(R.id.man_linear);
        final ImageView man = (ImageView) view.findViewById(R.id.man_image);
        LinearLayout womanLayout = (LinearLayout) view.findViewById(R.id.woman_linear);
        final ImageView woman = (ImageView) view.findViewById(R.id.woman_image);
        Button ok = (Button) view.findViewById(R.id.ok);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        // One-element array so the anonymous listeners can change the flag. It stays false unless
        // an option is tapped, which stops OK from resending a gender the user did not pick.
        final boolean[] picked = {false};

        manLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                man.setImageResource(R.drawable.coupon_radio_select);
                woman.setImageResource(R.drawable.coupon_radio_unselect);
                // Writes the shared field at once. Cancel does not restore it, so a later OK in a
                // new dialog still starts from this value.
                sex = 1;
                picked[0] = true;
            }
        });

        womanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                woman.setImageResource(R.drawable.coupon_radio_select);
                man.setImageResource(R.drawable.coupon_radio_unselect);
                sex = 0;
                picked[0] = true;
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK without a selection just closes the dialog, and the request is only sent
                // after a tap on man or woman.
                if (picked[0])
                    changeSex();
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });
    }

    /**
     * 弹出地址选择对话框
     */
    private void showAreaDialog() {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_address_picker, null);
        // Kept in a field so the OK listener below can read the selection after the user scrolls
        // the picker.
        addressPicker = (AddressPicker) view.findViewById(R.id.activity_shop_address_picker);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.setContentView(view);
        dialog.show();

        View ok_btn = view.findViewById(R.id.ok);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first whatever the selection. An empty current string sends no
                // request and leaves the area unchanged.
                dialog.dismiss();
                if (addressPicker != null) {
                    if (!StringUtils.isEmpty(addressPicker.getCurrentString())) {
                        // The display name is derived from the current string by formatAddress,
                        // while the code comes separately from getCurrentCode. Both are passed on,
                        // so the label and the server value come from the same selection.
                        String area = addressPicker.formatAddress(addressPicker.getCurrentString());
                        areaCode = addressPicker.getCurrentCode();
                        changeArea(areaCode, area);
                    }
                }
            }
        });
    }

    /**
     * 上传头像图片
     *
     * @param headPath 头像本地路径
     */
    private void uploadHeadImage(String headPath) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();
            // The request is sent only if the cropped file exists at the given path.
            File file = new File(headPath);
            if (file.exists()) {
                OkHttpClientManager.postBuilder()
                        .url("https://api.shop.example/wemedia-image/add-image-from-upload")
                        .addFile("uploadImage", file.getName(), file)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                dismissProgress();
                                e.printStackTrace();
                                LogUtils.log(tag, "onError", e.toString());
                                showToastById(R.string.fail_server);

                            }

                            @Override
                            public void onResponse(String response) {
                                LogUtils.log(tag, "onSuccess", response);
                                JSONObject respObj = JsonUtils.parseObject(response, new JSONObject());
                                switch (JsonUtils.getInt(respObj, "statusCode", -1)) {
                                    // On success the uploaded image's URL is passed straight to
                                    // changeHeadImage. The progress dialog shown above stays up
                                    // through both requests and is dismissed by that second call.
                                    case 0:
                                        NetImage netImage = JsonParser2.parseWemediaImage(respObj);
                                        changeHeadImage(netImage.getUrl());
                                        break;
                                    case 1:
                                        // Error branches dismiss the progress here, because the
                                        // success branch deliberately leaves it for
                                        // changeHeadImage.
                                        dismissProgress();
                                        openActivity(LoginActivity.class);
                                        showToast(getString(R.string.request_overdue));
                                        break;
                                    default:
                                        dismissProgress();
                                        String msg = JsonUtils.getString(respObj, "msg", "");
                                        showToast(msg);
                                        break;
                                }
                            }
                        });
            }
        }
    }

    /**
     * 设置头像请求
     *
     * @param imageId 头像URL
     */
    private void changeHeadImage(final String imageId) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            // No showProgress here, because this is normally reached from uploadHeadImage, which
            // already shows the progress dialog.
            OkHttpClientManager.postBuilder()
                    .url("https://api.shop.example/buyer/user/userHead")
                    .addParams("content", imageId)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            dismissProgress();
                            e.printStackTrace();
                            LogUtils.log(tag, "onError", e.toString());
                            showToastById(R.string.fail_server);
                        }

                        @Override
                        public void onResponse(String response) {
                            LogUtils.log(tag, "onSuccess", response);
                            JSONObject respObj = JsonUtils.parseObject(response, new JSONObject());
                            switch (JsonUtils.getInt(respObj, "statusCode", -1)) {
                                case 0:
                                    dismissProgress();
                                    // Updates the cached profile and preference copy before
                                    // redisplaying, so the image loader loads the new URL without
                                    // waiting for the next reload.
                                    userInfo.setHeadUrl(imageId);
                                    PreferenceUtils.saveObject(PersonalInfoActivity.this, "user_info", userInfo);
                                    ImageLoader.getInstance().displayImage(userInfo.getHeadUrl(), headImage);
                                    showToast("设置成功");
                                    break;
                                case 1:
                                    dismissProgress();
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                    break;
                                default:
                                    dismissProgress();
                                    String msg = JsonUtils.getString(respObj, "msg", "");
                                    showToast(msg);
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * 设置地区请求
     *
     * @param code 区域号
     * @param name 区域名
     */
    private void changeArea(String code, final String name) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            // Posts only the area code. The readable name is kept in the callback so the label and
            // cached profile can be updated when the server accepts it.
            OkHttpClientManager.postBuilder()
                    .url("https://api.shop.example/buyer/user/areaCode")
                    .addParams("content", code)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            dismissProgress();
                            e.printStackTrace();
                            LogUtils.log(tag, "onError", e.toString());
                            showToastById(R.string.fail_server);
                        }

                        @Override
                        public void onResponse(String response) {
                            LogUtils.log(tag, "onSuccess", response);
                            JSONObject respObj = JsonUtils.parseObject(response, new JSONObject());
                            switch (JsonUtils.getInt(respObj, "statusCode", -1)) {
                                case 0:
                                    // The view and the cached areaName are updated from the name
                                    // chosen in the dialog, not from the response body.
                                    areaText.setText(name);
                                    userInfo.setAreaName(name);
                                    PreferenceUtils.saveObject(PersonalInfoActivity.this, "user_info", userInfo);
                                    showToast("设置成功");
                                    break;
                                case 1:
                                    dismissProgress();
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                    break;
                                default:
                                    dismissProgress();
                                    String msg = JsonUtils.getString(respObj, "msg", "");
                                    showToast(msg);
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * 个性签名设置请求
     *
     * @param appraise 个性签名
     */
    private void changeSignature(final String appraise) {
        // Text containing emoji is rejected locally with a toast and never sent to the server.
        if (StringUtils.containsEmoji(this, appraise)) {
            showToast("暂不支持输入表情");
        } else {
            // The builder is built in separate statements, but the result is the same
            // content-plus-url POST as the other edit requests.
            PostBuilder builder = OkHttpClientManager.postBuilder();
            builder.addParams("content", appraise);
            builder.url("https://api.shop.example/buyer/user/signature")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            dismissProgress();
                            e.printStackTrace();
                            LogUtils.log(tag, "onError", e.toString());
                            showToastById(R.string.fail_server);
                        }

                        @Override
                        public void onResponse(String response) {
                            dismissProgress();
                            LogUtils.log(tag, "onSuccess", response);
                            JSONObject respObj = JsonUtils.parseObject(response, new JSONObject());
                            switch (JsonUtils.getInt(respObj, "statusCode", -1)) {
                                case 0:
                                    // Only the cached profile changes here. The signature row
                                    // label is refreshed by the next loadUserInfo.
                                    userInfo.setSignature(appraise);
                                    PreferenceUtils.saveObject(PersonalInfoActivity.this, "user_info", userInfo);
                                    showToast(getString(R.string.success_modify));
                                    break;
                                case 1:
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                    break;
                                default:
                                    String msg = JsonUtils.getString(respObj, "msg", "");
                                    showToast(msg);
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * Holds the popup last shown, so the photo buttons and onActivityResult can dismiss it. Each
     * call to showPhotoPopup replaces it.
     */
    private PopupWindow photoPopup;
    private ImagePicker photoPicker;

    /**
     * 设置照片源
     */
    private void showPhotoPopup() {
        // Checks the network before offering photo sources, since every path out of the popup ends
        // in an upload.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            View parentView = getWindow().getDecorView();
            // Passing this activity as the listener routes the popup's buttons (take photo, pick
            // photo, system photo) to onClick below.
            photoPopup = new PhotoPopup(this, this, true);
            photoPopup.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 根据Intent传值获取照片路径，并上传
     *
     * @param data Intent
     */
    private void handleCropResult(Intent data) {
        // Reads the cropped file path that CropImageActivity returns under "path". An empty path
        // is skipped without a toast.
        String path = data.getStringExtra("path");
        if (!path.isEmpty()) {
            uploadHeadImage(path);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles rows of this page and buttons of PhotoPopup in one switch, because both share
        // this listener.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            //更换头像
            case R.id.head_linear:
                showPhotoPopup();
                break;
            //姓名布局
            case R.id.name_linear:
                if (userInfo == null) break;
                Intent intent = new Intent(this, ShopUserInfoActivity.class);
                intent.putExtra("shopInfo", userInfo.getName());
                // The "from" value tells ShopUserInfoActivity which field it is editing, and
                // "shopInfo" carries the current value: 7 for name, 9 for nickname and 8 for phone
                // below.
                intent.putExtra("from", 7);
                startActivity(intent);
                break;
            //昵称布局
            case R.id.nickname_linear:
                if (userInfo == null) break;
                Intent intent2 = new Intent(this, ShopUserInfoActivity.class);
                intent2.putExtra("shopInfo", userInfo.getNickname());
                intent2.putExtra("from", 9);
                startActivity(intent2);
                break;
            //签名布局
            case R.id.signature_linear:
                if (userInfo == null) break;
                Intent intent3 = new Intent(this, RichEditActivity.class);
                // RichEditActivity is given from 111 and the current signature. Its result is
                // expected back through onNewIntent with from "rich_text".
                intent3.putExtra("from", 111);
                intent3.putExtra("bundle", userInfo.getSignature());
                startActivity(intent3);
                break;
            //修改密码布局
            case R.id.password_linear:
                openActivity(ChangePassActivity.class);
                break;
            //性别布局
            case R.id.gender_linear:
                showSexDialog();
                break;
            //区域布局
            case R.id.area_linear:
                showAreaDialog();
                break;
            //绑定手机号布局
            case R.id.phone_num_linear:
                if (userInfo == null) break;
                Intent intent5 = new Intent(this, ShopUserInfoActivity.class);
                intent5.putExtra("shopInfo", userInfo.getPhone());
                intent5.putExtra("from", 8);
                startActivity(intent5);
                break;
            //宝宝信息
            case R.id.baby_info_linear:
                openActivity(BabyInfoActivity.class);
                break;
            //收货地址
            case R.id.good_address_linear:
                openActivity(MyAddressActivity.class);
                break;
            //拍照
            case R.id.btn_take_photo:
                // Each photo button first dismisses the popup. The camera and gallery results then
                // arrive in onActivityResult under the picker's request codes.
                if (photoPopup != null)
                    photoPopup.dismiss();
                photoPicker.captureFromCamera();
                break;
            //点击从相册选择图片
            case R.id.btn_pick_photo:
                if (photoPopup != null)
                    photoPopup.dismiss();
                photoPicker.pickFromGallery();
                break;
            //系统相册
            case R.id.btn_system_photo:
                if (photoPopup != null)
                    photoPopup.dismiss();
                openActivity(ShopHeaderActivity.class);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The null check on "from" comes before equals, so intents without that extra are ignored,
        // and only a "rich_text" intent triggers the signature request.
        if (intent.getStringExtra("from") != null) {
            if (intent.getStringExtra("from").equals("rich_text")) {
                changeSignature(intent.getStringExtra("bundle"));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful crop with data goes on to upload. A cancelled crop carries 10003 and a
        // non-OK code, so it falls through to the final branch.
        if (requestCode == REQUEST_CODE_CHOOSE_IMG && resultCode == RESULT_OK) {
            if (data != null) {
                handleCropResult(data);
            }
        } else if (requestCode == 2 || requestCode == 1) {
            // 图片选择器返回的结果，取得路径后进入裁剪
            String path = photoPicker.getResultPath(requestCode, resultCode, data);
            if (!StringUtils.isEmpty(path)) {
                startCrop(path);
            }
        } else {
            // Any other result only closes the photo popup if one is open.
            if (photoPopup != null)
                photoPopup.dismiss();
        }
    }

    /**
     * Starts the crop screen for the picked or captured image. Its result comes back under
     * REQUEST_CODE_CHOOSE_IMG and is handled by handleCropResult.
     */
    private void startCrop(String path) {
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra("path", path);
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_IMG);
        LogUtils.debug(tag, "FLAG_CHOOSE_IMG:" + path);
    }
}
