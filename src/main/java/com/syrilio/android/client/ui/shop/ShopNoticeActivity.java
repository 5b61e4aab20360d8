/*
 * Lets the user edit one text of up to 250 characters: the shop notice when the launching intent's
 * "from" extra is 1, or the self-media manifesto when it is 2, prefilled from the "data" extra.
 * LengthWatcher cuts input beyond 250 characters and keeps the counter current. Save posts the
 * trimmed text to an endpoint chosen by sourceType. On statusCode 0 it writes the text into the
 * matching cached record in UserSession, sets saved and finishes. Both the title back arrow and
 * the hardware back key open a confirmation dialog when non-blank, unsaved, changed text would be
 * lost.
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

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.MediaSetting;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.okhttp.Callback.StringCallback;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.syrilio.android.client.utils.UserSession;

import org.json.JSONObject;

/**
 * 店铺公告，媒体宣言 适用
 */
public class ShopNoticeActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;

	private TextView titleView;

	private EditText contentEdit;

	private TextView countText;

	private LinearLayout markLayout;
	
	private Button saveButton;
	
	/**
	 * Chooses the title, request parameter, endpoint, session record and dialog wording: 1 for
	 * notice, 2 for manifesto, -1 when the intent has no "from" extra.
	 */
	private int sourceType;

	/**
	 * Holds the "data" extra when it is non-empty and stays null otherwise; the back checks treat
	 * a null original as changed content.
	 */
	private String originalContent;
	
	/**
	 * Becomes true only on a statusCode 0 response and returns to false after an error status or a
	 * transport failure, so going back after a failed save still prompts.
	 */
	private boolean saved;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews calls initData itself, so onCreate needs only this one call.
		initViews();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_shop_notice);
		backButton = (ImageView) findViewById(R.id.title_back);
		titleView = (TextView) findViewById(R.id.title_name);
		contentEdit = (EditText) findViewById(R.id.notice_content);
		countText = (TextView) findViewById(R.id.content_nums);
		markLayout = (LinearLayout) findViewById(R.id.mark_linear);
		saveButton = (Button) findViewById(R.id.save_btn);
		initData();
	}

	@Override
	protected void initData() {
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		contentEdit.addTextChangedListener(new LengthWatcher());
		Intent intent = getIntent();
		if (intent != null) {
			sourceType = intent.getIntExtra("from", -1);
			if (sourceType == 1) {
				titleView.setText("店铺公告");
				// The mark section is shown only for the shop notice.
				markLayout.setVisibility(View.VISIBLE);
			} else if (sourceType == 2) {
				titleView.setText("自媒体宣言");
			}
			if (!StringUtils.isEmpty(intent.getStringExtra("data"))) {
				originalContent = intent.getStringExtra("data");
				contentEdit.setText(originalContent);
				// Puts the caret after the prefilled text.
				contentEdit.setSelection(originalContent.length());
				countText.setTextColor(getResources().getColor(R.color.common_text72));
				// For example, a 40-character text shows "40/250".
				countText.setText(String.valueOf(originalContent.length() + "/250"));
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	class LengthWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// This trimmed copy is used only for the emoji test; the length checks below use the
			// untrimmed field.
			String sign = contentEdit.getText().toString().trim();
			// When an emoji is present, the method returns before truncating or updating the
			// counter.
			if (StringUtils.containsEmoji(ShopNoticeActivity.this, sign)) {
				return;
			}

			if (contentEdit.length() > 250) {
				ToastUtils.showToast(ShopNoticeActivity.this, getString(R.string.shop_out_nums));
				// Pasting to 260 characters deletes positions 250 to 259 and writes the result
				// back; the replace and setText fire this watcher again, and at 250 characters
				// that call takes the else branch and refreshes the counter.
				s.replace(250, contentEdit.length(), "");
				contentEdit.setText(s);
				contentEdit.setSelection(contentEdit.length());
			} else {
				countText.setTextColor(getResources().getColor(R.color.common_text72));
				countText.setText(String.valueOf(contentEdit.length() + "/250"));
			}
		}

	}
	
	/**
	 * The blank, emoji and network checks all run before showProgress, so an early return never
	 * leaves the spinner on.
	 */
	private void submitContent(final String content) {
		if (StringUtils.isBlank(content)) {
			showToastById(R.string.please_input_content);
			return;
		}
		
		if (StringUtils.containsEmoji(ShopNoticeActivity.this, content)) {
			showToast("暂不支持输入表情");
			return;
		}
		
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.request_check_net));
			return;
		}
		showProgress();
		PostBuilder builder = OkHttpClientManager.postBuilder();
		String url = "";
		if (sourceType == 1) {
			builder.addParam("content", content);
			url = "https://api.shop.example/shop/manager/basic/notice";
		} else if (sourceType == 2) {
			builder.addParam("manifesto", content);
			url = "https://api.shop.example/shop-wemedia/update";
		}
		builder.url(url).build().execute(new StringCallback() {

			@Override
			public void onResponse(String response) {
				dismissProgress();
				LogUtils.logError(tag, "onSuccess", response);
				// getInt's default of -1 sends a response without a statusCode to the default
				// branch.
				JSONObject rootObj = JsonUtils.parseJSONObject(response, new JSONObject());
				int statusCode = JsonUtils.getInt(rootObj, "statusCode", -1);
				switch (statusCode) {
					case 0: // success
						saved = true;
						if (sourceType == 1) {
							// Updating the cached record lets screens that read UserSession show
							// the new text without fetching it again; the stored value is the
							// trimmed text.
							Shop shop = UserSession.getShopInfo(ShopNoticeActivity.this);
							shop.setNotice(content);
							UserSession.setShopInfo(ShopNoticeActivity.this, shop);
						} else if (sourceType == 2) {
							MediaSetting setting = UserSession.getMediaInfo(ShopNoticeActivity.this);
							setting.setManifesto(content);
							UserSession.setMediaInfo(ShopNoticeActivity.this, setting);
						}
						showToast(getString(R.string.success_modify));
						finish();
						break;
					case 1: // overdue
						// For statusCode 1, the login screen opens while this screen stays in
						// place with saved unchanged.
						openActivity(LoginActivity.class);
						showToast(getString(R.string.request_overdue));
						break;
					default:
						String msg = JsonUtils.getString(rootObj, "msg", "");
						showToast(msg);
						saved = false;
						break;
				}
			}

			@Override
			public void onError(Call call, Exception e) {
				dismissProgress();
				saved = false;
				e.printStackTrace();
				LogUtils.logError(tag, "onError", e.toString());
				showToastById(R.string.fail_server);
			}
		});
	}

	/**
	 * type receives sourceType; any value other than 1 or 2 leaves the tip text empty.
	 */
	private void showExitDialog(int type) {
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
		Window window = dialog.getWindow();
		// Pads the decor view by 50 px on each side so the dialog fills the width without touching
		// the edges.
		window.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		dialog.setContentView(view);
		dialog.show();
		TextView tips = (TextView) view.findViewById(R.id.tips);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		Button ok = (Button) view.findViewById(R.id.ok);
		String content = "";
		if (type == 1) {
			content = "公告尚未保存，确认退出？";
		} else if (type == 2) {
			content = "自媒体宣言尚未保存，确认退出？";
		}
		tips.setText(content);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.cancel();
				}
				// OK discards the edit and closes the screen; Cancel below only closes the dialog
				// so editing can continue.
				finish();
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

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.title_back:
				String currentContent = contentEdit.getText().toString().trim();
				// Prompts only when there is no save yet, the text is not blank, and there is
				// either no original or the trimmed text differs from it; with original "Hi" and
				// field text "Hi ", trimming makes them equal and the screen just closes.
				if (!saved && !StringUtils.isBlank(currentContent) && (StringUtils.isEmpty(originalContent) || !originalContent.equals(currentContent))) {
					showExitDialog(sourceType);
				} else {
					finish();
				}
				break;
			case R.id.save_btn:
				// Closes without a request only when there was original text and the trimmed input
				// equals it; with no original every press goes to submitContent, which then
				// rejects blank input.
				String content = contentEdit.getText().toString().trim();
				// unchanged content: close without submitting
				if (!StringUtils.isEmpty(originalContent) && (StringUtils.isEmpty(originalContent) || originalContent.equals(content))) {
					finish();
				} else {
					submitContent(content);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String currentContent = contentEdit.getText().toString().trim();
			// Uses the same lose-changes rule as the title back arrow. For the back key,
			// super.onKeyDown is not called, so this method decides whether to show the dialog or
			// finish.
			if (!saved && !StringUtils.isBlank(currentContent) && (StringUtils.isBlank(originalContent) || StringUtils.isBlank(currentContent) || !originalContent.equals(currentContent))) {
				showExitDialog(sourceType);
				result = false;
			} else {
				finish();
				result = false;
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
