/*
 * A settings screen that shows the app version and the image-cache size, switches push messages on
 * and off, and routes each tapped row to its page or action. initViews binds the views and calls
 * initData, which fills in the texts, registers this activity as the click listener for every row,
 * and restores the push toggle from the "jpush_open" preference. onClick dispatches by view id.
 * Clearing the cache and logging out each open a confirmation dialog first. The version row calls
 * checkVersion, which asks the server for the latest release and, when it is newer, shows
 * showUpdateDialog to offer a download through FileDownLoader. All three dialogs share the same
 * full-width window setup.
 */
package com.syrilio.android.client.ui.account;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import okhttp3.Call;

import cn.jpush.android.api.JPushInterface;

import com.syrilio.android.client.R;
import com.syrilio.android.client.app.AppManager;
import com.syrilio.android.client.config.StoragePaths;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.personal.PersonalInfoActivity;
import com.syrilio.android.client.utils.AppUtils;
import com.syrilio.android.client.utils.FileUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.UserSession;

import org.json.JSONObject;

public class SystemSettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView titleBack;
    private TextView titleName;

    private TextView versionText;
    private LinearLayout accountLayout;
    private LinearLayout changePassLayout;
    private LinearLayout contactLayout;
    private LinearLayout aboutLayout;
    private LinearLayout feedbackLayout;

    private LinearLayout clearCacheLayout;

    private LinearLayout versionLayout;

    /**
     * Shows the measured size of the image directory, and is reset to "0.00B" after a cache clear.
     */
    private TextView cacheSizeText;

    /**
     * Mirrors the "jpush_open" preference, and every change is written back to it.
     */
    private ToggleButton messageToggle;

    private Button exitLoginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_system_set);
        titleBack = (ImageView) findViewById(R.id.title_back);
        titleName = (TextView) findViewById(R.id.title_name);
        accountLayout = (LinearLayout) findViewById(R.id.linear_system_setting_account);
        changePassLayout = (LinearLayout) findViewById(R.id.linear_system_setting_change);
        contactLayout = (LinearLayout) findViewById(R.id.linear_system_setting_contact);
        aboutLayout = (LinearLayout) findViewById(R.id.linear_system_setting_about);
        feedbackLayout = (LinearLayout) findViewById(R.id.linear_system_setting_feedback);
        versionText = (TextView) findViewById(R.id.system_setting_version_text);
        versionLayout = (LinearLayout) findViewById(R.id.linear_system_setting_version);
        clearCacheLayout = (LinearLayout) findViewById(R.id.system_setting_clearn);
        cacheSizeText = (TextView) findViewById(R.id.system_setting_clearn_size);
        messageToggle = (ToggleButton) findViewById(R.id.system_setting_message_btn);
        exitLoginButton = (Button) findViewById(R.id.exit_login_btn);

        initData();
    }

    @Override
    protected void initData() {
        titleName.setText("设置");
        // The version name gets a "V" prefix, so "1.2.0" is shown as "V1.2.0".
        String versionStr = "V" + AppUtils.getVersionName(this);
        String cacheSizeStr;
        versionText.setText(versionStr);

        titleBack.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        changePassLayout.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        exitLoginButton.setOnClickListener(this);

        // The size shown counts only StoragePaths.imageDir, while the clear action deletes from
        // cacheDir as well.
        long size = FileUtils.getDirSize(StoragePaths.imageDir);
        // A size of zero is written directly as "0.00B", the same text the clear action writes,
        // instead of being passed to formatSize.
        if (size == 0) {
            cacheSizeStr = "0.00B";
        } else {
            cacheSizeStr = FileUtils.formatSize(size);
        }

        cacheSizeText.setText(cacheSizeStr);

        // The default is true, so push counts as on until the user has switched it off once.
        boolean checked = PreferenceUtils.getBooleanOrDefault(this, "jpush_open", true);
        // The saved state is applied before the listener is attached, so restoring it does not
        // call resumePush or stopPush or rewrite the preference.
        messageToggle.setChecked(checked);

        messageToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The push service is resumed or stopped first, and the choice is then saved so
                // the next visit shows the same toggle state.
                if (isChecked) {
                    JPushInterface.resumePush(getApplicationContext());
                } else {
                    JPushInterface.stopPush(getApplicationContext());
                }

                PreferenceUtils.putBoolean(SystemSettingActivity.this, "jpush_open", isChecked);
            }
        });
    }

    /**
     * isUpdate equal to 1 marks a forced update: the ignore option is hidden, the dialog stays
     * open after OK, and cancelling kills the app.
     */
    private void showUpdateDialog(final int versionId, final String url, final int isUpdate, final String comment) {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_update, null);

        Window window = dialog.getWindow();
        // The window fills the screen width minus 50 pixels of padding on each side. The other two
        // dialogs repeat the same setup.
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        dialog.setContentView(view);
        // With both cancel paths off, only the two buttons can close the dialog, so a forced
        // update cannot be skipped by tapping outside it or pressing back.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        TextView contentText = (TextView) view.findViewById(R.id.tips);
        final CheckBox ignoreCheckbox = (CheckBox) view.findViewById(R.id.update_ignore);
        if (isUpdate == 1) {
            ignoreCheckbox.setVisibility(View.GONE);
        }
        // Semicolons in the release notes become line breaks, so "Fix A;Fix B" shows as two lines.
        contentText.setText(comment.replaceAll(";", "\n"));

        // The download name includes the server's version id, so id 42 is saved as
        // "appupdate42.apk".
        final String fileName = "appupdate" + versionId + ".apk";
        View cancelBtn = view.findViewById(R.id.cancel);
        View okBtn = view.findViewById(R.id.ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a forced update the dialog stays up while the download runs, so the user
                // cannot go on using the app.
                if (isUpdate != 1) {
                    dialog.dismiss();
                }
                FileDownLoader downLoader = new FileDownLoader(SystemSettingActivity.this);
                downLoader.download(url, fileName);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A forced update leaves only one way out, closing the app. An optional one stores
                // versionId under "update_ignore", but only when the ignore box is ticked.
                if (isUpdate == 1) {
                    AppManager.getInstance().killApp(getApplicationContext());
                } else {
                    if (ignoreCheckbox.isChecked()) {
                        PreferenceUtils.putInt(SystemSettingActivity.this, "update_ignore", versionId);
                    }
                }
            }
        });
    }

    private void showClearCacheDialog() {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);

        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        dialog.setContentView(view);
        dialog.show();
        TextView tips = (TextView) view.findViewById(R.id.tips);

        Button cancel = (Button) view.findViewById(R.id.cancel);
        Button ok = (Button) view.findViewById(R.id.ok);
        // The cache dialog and the logout dialog share the common_dialog_new layout and differ
        // only in this text and in what OK does.
        tips.setText("确定清除缓存吗？");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }

                // Any exception from the deletes or the sleep lands in the catch, which shows the
                // failure toast and leaves the size text unchanged.
                try {
                    FileUtils.deleteOldFiles(StoragePaths.imageDir, 1000L);
                    FileUtils.deleteOldFiles(StoragePaths.cacheDir, 1000L);
                    Thread.sleep(500);
                    // The size is not measured again; the text is simply set to zero once the
                    // deletes return.
                    cacheSizeText.setText("0.00B");
                    showToast(getString(R.string.success_clean));
                } catch (Exception e) {
                    e.printStackTrace();
                    showToastById(R.string.fail_clear);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });
    }

    private void checkVersion() {
        OkHttpClientManager.getBuilder()
                .url("https://api.shop.example/system/version")
                .build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();

                        e.printStackTrace();
                        showToast(getString(R.string.request_fail));
                        LogUtils.logError(tag, "onError", e.toString());
                    }

                    @Override
                    public void onResponse(String result) {
                        dismissProgress();

                        LogUtils.logError(tag, "onSuccess", result);
                        JSONObject json = JsonUtils.parseJSONObject(result, new JSONObject());
                        // Only status 0 is compared against the installed app. Any other code
                        // shows the server's "msg", or "" when it is missing.
                        int statusCode = JsonUtils.getInt(json, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                JSONObject data = JsonUtils.getJSONObject(json, "data", new JSONObject());
                                // The server's "id" is compared with the local version code, and
                                // the same id names the downloaded file and is the value stored
                                // when an update is ignored.
                                int versionId = JsonUtils.getInt(data, "id", 0);
                                String version = JsonUtils.getString(data, "version", "");
                                String url = JsonUtils.getString(data, "androidUrl", "");
                                String comment = JsonUtils.getString(data, "comment", "");
                                int isUpdate = JsonUtils.getInt(data, "isUpdate", 0);
                                String currentVersion = AppUtils.getVersionName(getApplicationContext()); // 本地版本号

                                int versionCode = AppUtils.getVersionCode(getApplicationContext());
                                // An update is offered only when the version names differ and the
                                // server id is above the local version code. For example, server
                                // "1.3" with id 12 against local "1.2" with code 11 shows the
                                // dialog. A matching name, or an id of 11 or less, shows the
                                // already-latest toast.
                                if (!currentVersion.equals(version) && versionId > versionCode) {
                                    showUpdateDialog(versionId, url, isUpdate, comment);
                                } else {
                                    showToast("当前已是最新版");
                                }

                                break;

                            default:
                                String msg = JsonUtils.getString(json, "msg", "");
                                showToast(msg);
                                break;
                        }
                    }
                });
    }

    private void showLogoutDialog() {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);

        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        dialog.setContentView(view);
        dialog.show();
        TextView tips = (TextView) view.findViewById(R.id.tips);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        Button ok = (Button) view.findViewById(R.id.ok);
        tips.setText("确定要退出登录吗？");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The logout request is only queued. The local session is then cleared and the
                // screen finished at once, without waiting for the server's answer.
                logout();
                UserSession.logout(SystemSettingActivity.this);
                finish();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });
    }

    private void logout() {
        OkHttpClientManager.postBuilder()
                .url("https://api.shop.example/sign/out")
                .build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                    }

                    @Override
                    public void onResponse(String result) {
                        dismissProgress();
                        LogUtils.logError(tag, "onSuccess", result);
                        JSONObject json = JsonUtils.parseJSONObject(result, new JSONObject());
                        int statusCode = JsonUtils.getInt(json, "statusCode", -1);
                        // Only status 0 gives feedback. Other codes and network errors are silent
                        // apart from dismissing the progress indicator.
                        switch (statusCode) {
                            case 0:
                                showToast(getString(R.string.success_logout));
                                break;
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the about row uses this intent; the other rows go through openActivity.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.linear_system_setting_account: // 账户
                openActivity(PersonalInfoActivity.class);
                break;
            case R.id.linear_system_setting_change:
                openActivity(ChangePassActivity.class);
                break;
            case R.id.linear_system_setting_feedback: // 意见反馈
                openActivity(FeedbackActivity.class);
                break;
            case R.id.linear_system_setting_contact: // 联系我们
                openActivity(ContactActivity.class);
                break;
            case R.id.linear_system_setting_about: // 关于

                intent = new Intent(this, WebViewActivity.class);
                // The about page is a web page passed to WebViewActivity under the "url" extra.
                intent.putExtra("url", "https://api.shop.example/static/html/M_about.html");
                startActivity(intent);

                break;
            case R.id.system_setting_clearn: // 清空缓存
                showClearCacheDialog();
                break;
            case R.id.linear_system_setting_version: // 版本
                checkVersion();
                break;
            case R.id.exit_login_btn: // 退出登录
                showLogoutDialog();
                break;
        }
    }
}
