/*
 * Opens a chat screen for the conversation named by the launching intent's data URI: its targetId
 * query parameter picks the other party and its last path segment gives the conversation type. The
 * title bar is set from cached user info. A conversation URI is then rebuilt under this app's
 * package and handed to a ConversationFragment, which is added into the rong_content container.
 */
package com.syrilio.android.client.ui.buyer;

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

public class ChatActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleView;
	private ImageView backView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chats);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		titleView = (TextView)findViewById(R.id.titlebar_tonglif_title);
		backView = (ImageView) findViewById(R.id.titlebar_tonglif_back);
	}

	@Override
	protected void initData() {
		backView.setOnClickListener(this);
		Intent intent = getIntent();
		String id = intent.getData().getQueryParameter("targetId");
		// Upper-cased with Locale.ROOT so the segment matches a ConversationType constant name in
		// valueOf regardless of the device locale; an unknown name makes valueOf throw.
		String chatType = intent.getData().getLastPathSegment().toUpperCase(
				Locale.ROOT);

		UserInfo userInfo = UserInfoCache.getInstance().getUserInfo(id);
		if (userInfo != null) {
			// Names over 10 characters are cut to their first 9 plus "...", so a 12-character name
			// is shown as 12 characters; with no cached info the title keeps the layout's text.
			if(userInfo.getName().length() > 10) {
				String name = userInfo.getName().substring(0, 9) + "...";
				titleView.setText(name);
			} else {
				titleView.setText(userInfo.getName());
			}
		}

		Conversation.ConversationType chatConversationType = Conversation.ConversationType.valueOf(chatType);

		ConversationFragment fragment = new ConversationFragment();
		// The type name goes back into the path in lower case, followed by the same targetId read
		// from the intent.
		Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
				.appendPath("conversation").appendPath(chatConversationType.getName().toLowerCase())
				.appendQueryParameter("targetId", id) // 会话Id
				.appendQueryParameter("title", "聊天中") // 会话标题
				.build();
		fragment.setUri(uri);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.rong_content, fragment);
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.titlebar_tonglif_back:
				finish();
				break;
		}
	}

}
