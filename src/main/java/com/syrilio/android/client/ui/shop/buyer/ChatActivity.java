package com.syrilio.android.client.ui.shop.buyer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.ui.BaseActivity;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.Locale;

/**
 * 聊天界面
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private ImageView backImage;
    /**
     * Static, so all instances share it; it holds the target of the most recently created chat
     * screen and is not reset here.
     */
    public static String currentTargetId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chats);

        initViews();
        initData();

    }
    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.title_name);
        backImage = (ImageView) findViewById(R.id.title_back);
    }

    @Override
    protected void initData() {
        backImage.setOnClickListener(this);

        Intent intent = getIntent();
        // Needs intent data; getQueryParameter returns null when "targetId" is absent.
        String targetId = intent.getData().getQueryParameter("targetId");

        currentTargetId = targetId;
        // Upper-cased with Locale.ROOT to match enum constant names, e.g. "private" becomes
        // "PRIVATE". valueOf below throws IllegalArgumentException for an unknown name.
        String type = intent.getData().getLastPathSegment().toUpperCase(Locale.ROOT);

        UserInfo userInfo = RongCloudEvent.getInstance().getUserInfo(targetId);
        if (userInfo != null) {
            // Names longer than 10 characters are cut to their first 9 plus "...": a 12-character
            // name shows 9 characters and then "...". A 10-character name is shown whole.
            if (userInfo.getName().length() > 10) {
                titleText.setText(userInfo.getName().substring(0, 9) + "...");
            } else {
                titleText.setText(userInfo.getName());
            }
        }
        ConversationFragment fragment;
        //会话类型
        Conversation.ConversationType conversationType = Conversation.ConversationType.valueOf(type);
        fragment = new ConversationFragment();
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(conversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", "聊天中")
                .build();

        fragment.setUri(uri);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Added into rong_content; each run of initData adds one ConversationFragment.
        transaction.add(R.id.rong_content, fragment);
        transaction.commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
        }

    }
}
