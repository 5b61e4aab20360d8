/*
 * Edits either a shop notice or a self-media manifesto in one text box capped at 250 characters,
 * with the "from" extra choosing the mode (1 or 2). onCreate calls initViews, which binds the
 * views and then calls initData, so the views exist before listeners and the incoming text are
 * set. TextCountWatcher trims over-long input and updates the counter, and save posts through
 * submitContent to the endpoint that matches sourceType. NoticeSubmitCallback then writes the
 * saved text into the stored session data. Leaving by the title back button or the back key opens
 * showExitDialog when the unsaved text differs from the original, unless edited is already true.
 */
package com.syrilio.android.client.ui.shop;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.MediaSetting;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.builder.RequestBuilder2;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;

import org.json.JSONObject;

/**
 * 店铺公告
 */

public class NoticeActivity extends BaseActivity implements View.OnClickListener{
    /**返回键*/
    private ImageView   backButton;
    /**标题*/
    private TextView    titleView;
    /**文本内容*/
    private EditText    contentEdit;
    /**文本数量*/
    private TextView    countView;
    /**水印文本*/
    private LinearLayout markLayout;
    /**文本添加后保存按钮*/
    private Button      saveButton;
    /**字数超出提示*/
    private Toast       toast;
    /**数据接收*/
    Intent              intent;
    /**内容*/
    private String      originalText;
    /**来源*/
    int                 sourceType;
    /**为true时退出不再弹出确认框*/
    boolean             edited;
    /**自媒体头像*/
    private String      mediaHeadImg = "";
    /**自媒体昵称*/
    private String      mediaName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews also runs initData, so this one call does the whole setup.
        initViews();
    }
    /**
     * Initialize views
     */
    @Override
    protected void initViews() {
        // The layout must be set before the findViewById calls below, which look views up in it.
        setContentView(R.layout.activity_notice);
        backButton   = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        titleView    = (TextView) findViewById(R.id.titlebar_tonglif_title);
        contentEdit  = (EditText) findViewById(R.id.notice_content);
        countView    = (TextView) findViewById(R.id.content_nums);
        markLayout   = (LinearLayout) findViewById(R.id.mark_linear);
        saveButton   = (Button) findViewById(R.id.save_btn);
        // Called last, because initData attaches listeners to the views found above.
        initData();
    }

    /**
     * Initialize data
     */
    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // Attached before the incoming text is set below, so that setText also goes through the
        // watcher.
        contentEdit.addTextChangedListener(new TextCountWatcher());
        intent = getIntent();
        if(intent!=null){
            // A missing extra gives -1, which matches neither branch, so initData sets no title.
            sourceType = intent.getIntExtra("from",-1);
            if(sourceType==1){
                titleView.setText("店铺公告");
                // Only the shop notice shows the watermark layout; for mode 2 the layout keeps its
                // default visibility.
                markLayout.setVisibility(View.VISIBLE);
            }else if(sourceType==2){
                titleView.setText("自媒体宣言");
                // Head image and name stay empty strings unless given; submitContent sends them
                // unchanged alongside the manifesto, because that request carries all three
                // fields.
                if(!StringUtils.isEmpty(intent.getStringExtra("media_headimg"))){
                    mediaHeadImg = intent.getStringExtra("media_headimg");
                }
                if(!StringUtils.isEmpty(intent.getStringExtra("media_name"))){
                    mediaName = intent.getStringExtra("media_name");
                }
            }
            if(!StringUtils.isEmpty(intent.getStringExtra("shopInfo"))) {
                // originalText stays null when the extra is empty; onClick and onKeyDown compare
                // the trimmed box text with it to decide whether there are unsaved changes.
                originalText = intent.getStringExtra("shopInfo");
                contentEdit.setText(originalText);
                // Places the cursor after the last character.
                contentEdit.setSelection(originalText.length());
                countView.setTextColor(getResources().getColor(R.color.common_text72));
                // A 40-character notice shows "40/250"; the count is the untrimmed length.
                countView.setText(String.valueOf(originalText.length() + "/250"));
            }
        }
    }

    /**
     * Monitoring the characters remaining
     */
    class TextCountWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the trimmed text goes to the emoji check; while it contains emoji, nothing
            // below runs, so neither the counter nor the 250 cap is updated.
            String editStr = contentEdit.getText().toString().trim();
            if(!StringUtils.containsEmoji(NoticeActivity.this,editStr)){
                // length() counts untrimmed characters, spaces included. For a paste that brings
                // the text to 260 characters, the toast shows and characters 250 to 259 are
                // removed from the Editable.
                if (contentEdit.length()> 250) {
                    // 氣泡提示
                    if (toast != null) toast.cancel();
                    // The previous toast is cancelled first, so repeated overflows show one bubble
                    // rather than a queue.
                    toast = Toast.makeText(NoticeActivity.this, R.string.shop_out_nums, Toast.LENGTH_SHORT);
                    toast.show();
                    s.replace(250,contentEdit.length(),"");
                    // Setting the cut text runs this watcher again with 250 characters, which
                    // takes the else branch and shows "250/250".
                    contentEdit.setText(s);
                    // setText moves the cursor, so it is put back at the end.
                    contentEdit.setSelection(contentEdit.length());
                }else{
                    countView.setTextColor(getResources().getColor(R.color.common_text72));
                    countView.setText(String.valueOf(contentEdit.length()+"/250"));
                }
            }

        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Cancels a pending over-limit toast so it does not keep showing after the screen leaves
        // the foreground.
        if(toast!=null){
            toast.cancel();       //关闭提示气泡
        }
    }

    /**
     * 提交店铺公告（自媒体公告）
     */
    private void submitContent(String content){
        // The checks run in order: blank text, emoji, then network. Each failing check shows a
        // message and returns before the loading dialog appears.
        if (StringUtils.isBlank(content)) {
            showToastRes(R.string.please_input_content);
            return;
        }
        if(StringUtils.containsEmoji(NoticeActivity.this,content)){
            showToast("暂不支持输入表情");
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }
        showLoadingDialog();
        RequestBuilder2 result = HttpClient.post();
        String url = "";
        if(sourceType==1) {
            // Mode 1 sends only the text; mode 2 also sends the name and head image read in
            // initData.
            result.addParams("content", content);
            url = "http://api.storefront.example/shop/manager/basic/notice";
        }else if(sourceType==2){
            result.addParams("name", mediaName);
            result.addParams("manifesto",content);
            result.addParams("headImg",mediaHeadImg);
            url = "http://api.storefront.example/shop-wemedia/update";
        }
        // The callback keeps the submitted text, so onDone stores exactly what was sent, not what
        // the box holds when the reply comes.
        result.url(url).build().execute(new NoticeSubmitCallback(this,content));
    }


    /**
     * 退出确认框
     * @param type 店铺公告为类型为1，自媒体类型为2
     */
    private void showExitDialog(int type) {
        // A new dialog is built on each call, full width with 50 of side padding.
        final Dialog dialogEdit = new Dialog(this, R.style.ScreenDialog);
        View v = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
        Window window = dialogEdit.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        dialogEdit.setContentView(v);
        dialogEdit.show();
        TextView tips = (TextView) v.findViewById(R.id.tips);
        Button cancel = (Button) v.findViewById(R.id.cancel);
        Button ok     = (Button) v.findViewById(R.id.ok);
        String tipStr = "";
        // type is the sourceType; any other value leaves the tip text empty.
        if(type==1) {
            tipStr = "公告尚未保存，确认退出？";
        }else if(type==2){
            tipStr = "自媒体宣言尚未保存，确认退出？";
        }
        tips.setText(tipStr);
        // OK closes the dialog and the screen; Cancel closes only the dialog and leaves the text
        // in the box.
        ok.setOnClickListener(new ExitConfirmListener(this,dialogEdit));
        cancel.setOnClickListener(new ExitCancelListener(this,dialogEdit));
    }


    /**
     * Click event
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_tonglif_back:   //返回键
                // Trimmed before comparing, so added trailing spaces alone do not count as a
                // change.
                String submitText = contentEdit.getText().toString().trim();
                // Asks only when nothing has been saved, the box is not blank, and the text
                // differs from originalText or there was none. For example, original "Open 9-5"
                // with box "Open 9-6" asks, while an emptied box just closes.
                if(!edited&&!StringUtils.isBlank(submitText)&&(StringUtils.isEmpty(originalText)||!originalText.equals(submitText))){
                    showExitDialog(sourceType);
                }else{
                    finish();
                }
                break;
            case R.id.save_btn:   //保存
                String content = contentEdit.getText().toString().trim();
                // This reduces to a non-empty originalText equal to the trimmed box, which closes
                // without a request; anything else goes to submitContent, which rejects blank text
                // itself.
                if(!StringUtils.isEmpty(originalText)&&(StringUtils.isEmpty(originalText)||originalText.equals(content))){
                    finish();
                }else {
                    submitContent(content);
                }
                break;
        }
    }

    /**
     * 作用，如果编辑内容不为空且没有保存就直接退出，则弹出确认框
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same rule as the title back button: an unsaved, non-blank, changed text opens the
        // dialog.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            String submit = contentEdit.getText().toString().trim();
            if(!edited&&!StringUtils.isBlank(submit)&&(StringUtils.isBlank(originalText)||StringUtils.isBlank(submit)||!originalText.equals(submit))){
                showExitDialog(sourceType);
            }else{
                finish();
            }
            // The back key is handled here without calling super, so the default back handling is
            // skipped and closing is left to finish or the dialog.
            return false;
        }else{
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * After the text is saved, the stored shop notice (from 1) or media manifesto (from 2) takes
     * it, edited is set so leaving asks nothing, and the screen closes.
     */
    static class NoticeSubmitCallback extends ShopReplyCallback {
        private final NoticeActivity screen;
        private final String content;

        NoticeSubmitCallback(NoticeActivity screen, String content) {
            super(screen);
            this.screen = screen;
            this.content = content;
        }

        @Override
        void onDone(JSONObject reply) {
            // Set before finishing so that leaving no longer asks.
            screen.edited = true;
            if (screen.sourceType == 1) {
                // Reads the stored shop, changes only its notice and writes it back, so the other
                // stored shop fields are kept.
                Shop shop = UserSession.getShopInfo(screen);
                shop.setNotice(content);
                UserSession.setShopInfo(screen, shop);
            } else if (screen.sourceType == 2) {
                // Same read, change and write for the media setting, changing only the manifesto.
                MediaSetting setting = UserSession.getMediaInfo(screen);
                setting.setManifesto(content);
                UserSession.setMediaInfo(screen, setting);
            }
            screen.showToast(screen.getString(R.string.success_modify));
            screen.finish();
        }

        @Override
        void onRefused() {
            // A refused save leaves the screen open with edited false, so leaving still asks.
            screen.edited = false;
        }

        @Override
        void onFailed() {
            // Same as a refusal: the text stays in the box for another try.
            screen.edited = false;
        }
    }

    /** OK of the leave dialog: closes the dialog and the screen, dropping the text. */
    static class ExitConfirmListener implements View.OnClickListener {
        private final NoticeActivity activity;
        private final Dialog dialog;

        ExitConfirmListener(NoticeActivity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Cancels the dialog only if it is still showing, then finishes the activity.
            if (dialog.isShowing()) {
                dialog.cancel();
            }
            activity.finish();
        }
    }

    /** Cancel of the leave dialog: closes only the dialog. */
    static class ExitCancelListener implements View.OnClickListener {
        private final NoticeActivity activity;
        private final Dialog dialog;

        ExitCancelListener(NoticeActivity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Only the dialog closes; the activity and its text stay.
            if (dialog.isShowing()) {
                dialog.cancel();
            }
        }
    }

}
