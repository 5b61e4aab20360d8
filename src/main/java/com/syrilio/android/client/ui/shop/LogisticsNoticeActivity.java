/*
 * Lets the user edit a shipping notice of at most 500 characters and post it to the server.
 * onCreate calls initViews, which sets the layout and binds the views before calling initData, so
 * the listeners and the prefilled "shopInfo" extra are applied only after the views exist. A text
 * watcher caps the length and updates the counter. The save button runs submitNotice, which
 * validates the text, posts it, and on statusCode 0 returns it with result code 10002 before
 * finishing. The intent field first holds the launching intent and is replaced by the result
 * intent on success.
 */
package com.syrilio.android.client.ui.shop;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;

import org.json.JSONObject;

public class LogisticsNoticeActivity extends BaseActivity implements
		View.OnClickListener
{

	private ImageView backButton;
	private TextView titleView, countView;
	private EditText noticeEdit;
	private Button saveButton;
	/**
	 * Holds the launching intent until a successful save, when the callback replaces it with the
	 * result intent.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void initViews()
	{
		setContentView(R.layout.activity_logistics_notice);
		backButton = (ImageView) findViewById(R.id.title_back);
		titleView = (TextView) findViewById(R.id.title_name);
		noticeEdit = (EditText) findViewById(R.id.notice_content);
		countView = (TextView) findViewById(R.id.content_nums);
		saveButton = (Button) findViewById(R.id.save_btn);
		initData();
	}

	@Override
	protected void initData()
	{
		backButton.setOnClickListener(this);
		titleView.setText("设置物流公告");
		saveButton.setOnClickListener(this);
		noticeEdit.addTextChangedListener(new ContentWatcher());

		intent = getIntent();
		// Prefills only when the extra is present and not empty by StringUtils.isEmpty. A
		// first-time notice therefore starts blank.
		if (intent != null && !StringUtils.isEmpty(intent.getStringExtra("shopInfo")))
		{
			String shopInfo = intent.getStringExtra("shopInfo");
			noticeEdit.setText(shopInfo);
			Editable editable = noticeEdit.getText();
			int masLength = editable.length();
			// Puts the cursor after the prefilled text so typing appends to it; a 12-character
			// notice gives selection 12.
			noticeEdit.setSelection(masLength);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	private void submitNotice()
	{
		// Declared final so the callback can capture it. The same trimmed value is both posted and
		// handed back in the result.
		final String notice = noticeEdit.getText().toString().trim();
		if (StringUtils.isEmpty(notice))
		{
			showToast("您还没有输入物流公告");
			return;
		}
		// 检查网络
		if (!NetworkUtils.isNetworkAvailable(this))
		{
			showToast(getString(R.string.request_check_net));
			return;
		}
		// Every callback path calls dismissProgress first, so the indicator never outlives the
		// request.
		showProgress();// 显示进度
		String url = "https://api.example/shop/manager/store/carriage/notice";
		OkHttpClientManager.postBuilder().addParams("notice",
						notice).url(url)
				.build().execute(
						new StringCallback()
						{
							@Override
							public void onError(Call arg0,
									Exception error)
							{
								dismissProgress();
								error.printStackTrace();
								LogUtils.logError(tag, "onError",
										error.toString());
								showToastById(R.string.fail_server);
							}

							@Override
							public void onResponse(String response)
							{
								dismissProgress();
								LogUtils.logError(tag, "onSuccess",
										response);
								// An unparseable body falls back to an empty JSONObject. getInt
								// then yields -1, so the default branch runs and shows "msg", or
								// an empty toast if that field is missing.
								JSONObject dataJson = JsonUtils
										.parseJSONObject(
												response,
												new JSONObject());
								int statusCode = JsonUtils
										.getInt(
												dataJson,
												"statusCode",
												-1);
								switch (statusCode)
								{
									case 0:
										// The notice goes back under the same "shopInfo" key that
										// initData reads, so passing it in again prefills it.
										// setResult delivers to whichever activity started this
										// one for a result.
										intent = new Intent(
												LogisticsNoticeActivity.this,
												FreightActivity.class);
										Bundle bundel = new Bundle();
										bundel.putString("shopInfo",
												notice);
										intent.putExtras(bundel);
										setResult(
												10002,
												intent);
										showToast(getString(R.string.success_set));
										finish();
										break;
									case 1:
										// On statusCode 1 the login screen opens and this activity
										// stays open, so the entered text is kept.
										openActivity(LoginActivity.class);
										showToast(getString(R.string.request_overdue));
										break;
									default:
										String failContent = JsonUtils
												.getString(
														dataJson,
														"msg",
														"");
										showToast(failContent);
										break;
								}

							}
						});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.title_back:
				finish();
				break;
			case R.id.save_btn:
				submitNotice();
				break;
			default:
				break;
		}
	}

	class ContentWatcher implements android.text.TextWatcher
	{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Validity is checked on the trimmed text, but the limit and the counter use the
			// untrimmed length.
			String mContent = noticeEdit.getText().toString().trim();
			if (!StringUtils.isInvalidInput(
					LogisticsNoticeActivity.this, mContent))
			{
				// Pasting to reach 520 characters shows the toast and deletes positions 500 to
				// 520. It then resets the text and moves the cursor to 500. setText fires this
				// watcher again with length 500, which takes the else branch and shows 500/500.
				if (noticeEdit.length() > 500)
				{
					ToastUtils.showToast(
							LogisticsNoticeActivity.this,
							getString(R.string.shop_out_nums));
					s.replace(
							500,
							noticeEdit.length(), "");
					noticeEdit.setText(s);
					noticeEdit.setSelection(noticeEdit.length());
				}
				else
				{
					countView.setTextColor(getResources().getColor(R.color.common_text72));
					// The counter shows the raw length, for example 37/500.
					countView.setText(String.valueOf(noticeEdit.length() + "/500"));
				}
			}
		}

	}
}
