/*
 * Shows a shop introduction, which is stored as HTML, as plain text, and lets the user edit it in
 * the rich editor and save it. The text arrives in the "shopInfo" extra, and tapping the intro
 * area opens RichEditActivity with from 104. The edited HTML comes back through onNewIntent. Save
 * posts introContent as raw HTML, and IntroSubmitCallback returns it to the caller under
 * "shopInfo".
 */
package com.syrilio.android.client.ui.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.RichEditActivity;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

/**
 * 店铺介绍
 */
public class ShopIntroduceActivity extends BaseActivity implements View.OnClickListener{
    /**返回键*/
    private ImageView   backButton;
    /**标题*/
    private TextView    titleView;
    /**介绍编辑区域*/
    private LinearLayout introLayout;
    /**介绍文本*/
    private TextView    introText;
    /**文本添加后保存按钮*/
    private Button      saveButton;
    /**数据接收*/
    Intent              intent;
    /**内容*/
    private String introContent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Initialize views
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_shop_introduce);
        backButton   = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        titleView    = (TextView) findViewById(R.id.titlebar_tonglif_title);
        introLayout   = (LinearLayout) findViewById(R.id.introduce_linear);
        introText    = (TextView) findViewById(R.id.introduce_text);
        saveButton   = (Button) findViewById(R.id.save_btn);
        initData();
    }

    /**
     * Initialize data
     */
    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        titleView.setText("店铺介绍");
        // The whole intro area is the tap target that opens the editor.
        introLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        intent = getIntent();
        if(intent!=null){
            if(!StringUtils.isEmpty(intent.getStringExtra("shopInfo"))) {
                introContent = intent.getStringExtra("shopInfo");
                // Whitelist.none() strips all tags, so "<p>Fresh <b>bread</b></p>" displays as
                // "Fresh bread", while introContent keeps the HTML for editing and saving.
                String jsoupStr = Jsoup.clean(introContent, Whitelist.none());
                introText.setText(jsoupStr);
            }
        }
    }

    /**
     * 提交店铺介绍
     */
    private void submitIntro(String content){
        // With no introduction received or edited, introContent is null or blank, and save stops
        // here with a prompt.
        if (StringUtils.isBlank(content)) {
            showToastRes(R.string.please_input_content);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }
        showLoadingDialog();
        // The raw HTML is posted, not the cleaned display text.
        HttpClient.post().addParams("content", content).url("http://api.storefront.example/shop/manager/basic/intro").build().execute(new IntroSubmitCallback(this,content));
    }


    /**
     * Click event
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_tonglif_back:   //返回键
                finish();
                break;
            case R.id.save_btn:   //保存
                // Posts whatever introContent holds, even when it is unchanged.
                submitIntro(introContent);
                break;
            case R.id.introduce_linear:  //编辑
                // Reuses the intent field for the outgoing request, replacing the one received at
                // start.
                intent = new Intent(this, RichEditActivity.class);
                intent.putExtra("bundle",introContent);
                intent.putExtra("from",104);
                startActivity(intent);
                break;
        }
    }

    /**
     * The rich editor hands the edited HTML back here; save posts it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents whose "from" is "RichText" replace the content, and other new intents
        // change nothing. Updating introContent means a later save posts the edited HTML.
        if ("RichText".equals(intent.getStringExtra("from"))) {
            introContent = intent.getStringExtra("bundle");
            introText.setText(Jsoup.clean(introContent, Whitelist.none()));
        }
    }

    /**
     * After the introduction is saved, the caller gets the saved HTML back under "shopInfo" and
     * the screen closes.
     */
    static class IntroSubmitCallback extends ShopReplyCallback {
        private final String content;

        IntroSubmitCallback(ShopIntroduceActivity screen, String content) {
            super(screen);
            this.content = content;
        }

        @Override
        void onDone(JSONObject reply) {
            // The result is set before finish, so the caller receives RESULT_OK with the posted
            // HTML.
            activity.setResult(RESULT_OK, new Intent().putExtra("shopInfo", content));
            activity.showToast(activity.getString(R.string.success_modify));
            activity.finish();
        }
    }

}
