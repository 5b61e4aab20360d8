/*
 * Screen for publishing a new book-wanted request or editing an existing one. initData reads the
 * "book" intent extra: a Book starts a new request using the stored location, while a Wish
 * prefills the form and then fetches the owner's contact card. The fields fromBook, areaCode and
 * imageUrls are set during setup, may change later through async callbacks or the address dialog,
 * and are read by publish. publish checks the inputs in order and posts them to the release or
 * update endpoint; status 0 closes the screen and status 1 opens the login screen.
 */
package com.syrilio.android.client.ui.book.wish;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.model.Wish;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.MoneyUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.AddressPicker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 求购图书界面
 */
public class BookWishActivity extends BaseActivity implements View.OnClickListener {
	private ImageView titleBack;
	private TextView titleName;
	private ImageView bookImage;
	private TextView bookName, bookAuthor, bookPrice, bookPublisher,
			wishAddress;
	private EditText wishTitle, wishInfo, wishPrice, wishNum, wishPhone,
			wishQq, wishWechat;

	private TextView wishAddressChange;
	private Button wishPublish;

	private Book book;
	private Wish wish;
	/**
	 * True only when the extra is a Book; false means edit mode, where every book detail comes
	 * from wish.
	 */
	private boolean fromBook;
	/**
	 * Stays null until it is copied from the wish, returned by the location lookup, or chosen in
	 * the address dialog; publish replaces an empty value with the default code.
	 */
	private String areaCode;
	/**
	 * Sent unchanged as "imgUrls". In edit mode it is the wish's comma-separated list, of which
	 * only the first entry is displayed.
	 */
	private String imageUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_wish);
		// The views must be looked up first, because initData writes to them and attaches
		// listeners.
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		titleBack = (ImageView) findViewById(R.id.title_back);
		titleName = (TextView) findViewById(R.id.title_name);
		bookImage = (ImageView) findViewById(R.id.book_image);
		bookName = (TextView) findViewById(R.id.book_name);
		bookAuthor = (TextView) findViewById(R.id.book_author);
		bookPrice = (TextView) findViewById(R.id.book_price);
		bookPublisher = (TextView) findViewById(R.id.book_publisher);

		wishTitle = (EditText) findViewById(R.id.wish_title);
		wishInfo = (EditText) findViewById(R.id.wish_info);
		wishPrice = (EditText) findViewById(R.id.wish_price);
		wishNum = (EditText) findViewById(R.id.wish_num);
		wishPhone = (EditText) findViewById(R.id.wish_phone);
		wishQq = (EditText) findViewById(R.id.wish_qq);
		wishWechat = (EditText) findViewById(R.id.wish_wechat);
		wishAddress = (TextView) findViewById(R.id.wish_address);
		wishAddressChange = (TextView) findViewById(R.id.wish_address_change);
		wishPublish = (Button) findViewById(R.id.wish_publish);
	}

	@Override
	protected void initData() {
		// 判断传入的是图书还是求购信息
		Serializable serializable = getIntent().getSerializableExtra("book");
		if (serializable instanceof Book) {
			book = (Book) serializable;
			fromBook = true;
		} else if (serializable instanceof Wish) {
			wish = (Wish) serializable;
		}
		// In both branches the header fields, price line and image are filled. Only the
		// new-request branch reads the stored location, and only the edit branch fills in the
		// wish's own values.
		if (fromBook) {
			titleName.setText("发布求购信息");
			bookName.setText(book.getName());
			bookAuthor.setText(book.getAuthor());
			bookPublisher.setText(book.getPublisher());
			String price = MoneyUtils.formatMoney(book.getPrice());
			SpannableString spannableString = new SpannableString(
					"定价 " + price);
			// Index 3 skips the three characters "定价 ", so only the formatted price is coloured.
			// For example, "定价 12.00" colours "12.00".
			spannableString.setSpan(new ForegroundColorSpan(
					Color.parseColor("#ff8447")), 3, spannableString.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			bookPrice.setText(spannableString);
			imageUrls = book.getImageUrl();
			ImageLoader.getInstance().displayImage(book.getImageUrl(), bookImage);

			// These preference values come from earlier location use. With no stored address the
			// label is cleared, and both coordinates must be present before a lookup is sent.
			String address = PreferenceUtils.getString(this, "address");
			String lon = PreferenceUtils.getString(this, "longitude");
			String lat = PreferenceUtils.getString(this, "latitude");
			if (!StringUtils.isEmpty(address)) {
				wishAddress.setText(address);
			} else {
				wishAddress.setText("");
			}
			// The area code arrives asynchronously. Until it does, or with no stored location,
			// publishing falls back to the default code.
			if (!StringUtils.isEmpty(lon) && !StringUtils.isEmpty(lat)) {
				queryAreaCode(Double.parseDouble(lon), Double.parseDouble(lat));
			}
		} else {
			titleName.setText("编辑求购信息");
			bookName.setText(wish.getBookName());
			bookAuthor.setText(wish.getBookAuthor());
			bookPublisher.setText(wish.getBookPublisher());
			String price = MoneyUtils.formatMoney(wish.getBookPrice());
			SpannableString spannableString = new SpannableString(
					"定价 " + price);
			spannableString.setSpan(new ForegroundColorSpan(
					Color.parseColor("#ff8447")), 3, spannableString.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			bookPrice.setText(spannableString);
			imageUrls = wish.getImgUrls();
			ImageLoader.getInstance().displayImage(
					wish.getImgUrls().split(",")[0] /* 取第一个 */, bookImage);
			wishTitle.setText(wish.getTitle());
			// Filling these fields lets publish send the existing values back unless the user
			// changes them.
			wishPrice.setText(MoneyUtils.formatMoney(wish.getPrice()));
			wishInfo.setText(wish.getDescription());
			wishNum.setText(String.valueOf(wish.getQuantity()));
			// Keeping the wish's own area code means an update without a new address choice
			// resubmits the same region.
			areaCode = wish.getAreaCode();
			AddressPicker addressPicker = new AddressPicker(this);
			wishAddress.setText(addressPicker.getAddressName(wish.getAreaCode()));
			// 发请求获取用户个人卡片内容，以填充相应内容
			fillContactFromCard();
		}
		titleBack.setOnClickListener(this);
		wishAddressChange.setOnClickListener(this);
		wishPublish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.wish_address_change:
			showAddressPicker();
			break;
		case R.id.wish_publish:
			publish();
			break;
		default:
			break;
		}
	}

	/**
	 * 发布求购信息
	 */
	private void publish() {
		String info = wishInfo.getText().toString();
		String price = wishPrice.getText().toString();
		String num = wishNum.getText().toString();
		String phone = wishPhone.getText().toString();
		String qq = wishQq.getText().toString();
		String wechat = wishWechat.getText().toString();

		// Only the first failing check is reported: it shows a toast, focuses its field and stops
		// without a request. All checks must pass to reach the request branch.
		if (StringUtils.isEmpty(info)) {
			showToast("请填写图书描述");
			wishInfo.requestFocus();
		} else if (StringUtils.isEmpty(price)) {
			showToast("请填写图书价格");
			wishPrice.requestFocus();
		} else if (StringUtils.isEmpty(num)) {
			showToast("请填写图书数量");
			wishNum.requestFocus();
		} else if ((fromBook ? book.getPrice() : wish.getBookPrice()) < (Double
				.parseDouble(price) * 100)) {
			// 图书的原价如果小于出价
			showToast("出价应小于定价");
			wishPrice.requestFocus();
		} else if (Double.parseDouble(price) > 10000) {
			showToast("图书价格应低于10000");
			wishPrice.requestFocus();
		} else if (Double.parseDouble(num) > 1000) {
			showToast("图书数量应少于1000");
			wishNum.requestFocus();
		} else if (StringUtils.isEmpty(phone + qq + wechat)) {
			showToast("请至少填写一种联系方式");
			wishPhone.requestFocus();
		} else {
			// This covers the cases where the lookup never answered, found nothing, or no location
			// was stored.
			if (StringUtils.isEmpty(areaCode)) {
				areaCode = "0001000100010001";// 默认区域代码
			}

			String url = "https://api.bookshop.example/wish/release/book";
			// Stays 0 for a new request. Only the update endpoint gets the real wish id.
			long wishId = 0;
			int bookId;
			if (!fromBook) {
				url = "https://api.bookshop.example/wish/update";
				wishId = wish.getId();
				bookId = wish.getBookId();
			} else {
				bookId = book.getId();
			}
			// 发送请求
			OkHttpClientManager.postBuilder().url(url).addParam("title", wishTitle.getText().toString())
					.addParam("description", info)
					.addParam("price", MoneyUtils.yuanToFen(price))
					.addParam("areaCode", areaCode).addParam("quantity", num)
					.addParam("phone", phone).addParam("tencentQQ", qq)
					.addParam("tencentWeChat", wechat)
					.addParam("imgUrls", imageUrls)
					.addParam("bookId", String.valueOf(bookId))
					.addParam("wishId", String.valueOf(wishId)).build()
					.execute(new StringCallback() {
						@Override
						public void onError(Call call, final Exception e) {
							LogUtils.logBooleanError(tag, "onError"
									+ e.toString(), true);
							showToastById(R.string.request_fail);
						}

						@Override
						public void onSuccess(String response) {
							LogUtils.logBooleanError(tag, "onSuccess"
									+ response, true);

							JSONObject jsonObject = JsonUtils.parseJSONObject(
									response, new JSONObject());
							// A reply that cannot be parsed or has no statusCode reads as -1 and
							// falls into the default branch, which shows the server's "msg" or an
							// empty string.
							switch (JsonUtils.getInt(jsonObject, "statusCode",
									-1)) {
							case 0:
								if (fromBook) {
									showToast("发布成功");
								} else {
									showToast("更新成功");
								}
								finish();
								break;
							// Status 1 opens the login screen but leaves this screen open, so the
							// user can return and publish again.
							case 1:
								openActivity(LoginActivity.class);
								showToast(getString(R.string.request_overdue));
								break;
							default:
								String msg = JsonUtils.getString(jsonObject,
										"msg", "");
								showToast(msg);
								break;
							}
						}
					});
		}
	}

	/**
	 * 请求用户个人卡片内容，以填充相应内容
	 */
	private void fillContactFromCard() {
		// Asks for the wish owner's card by user id. Failures are only logged, so the contact
		// fields stay blank and must be typed in before publishing.
		OkHttpClientManager.getBuilder()
				.url("https://api.bookshop.example/user/business-card/"
						+ wish.getUserId()).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, final Exception e) {
						LogUtils.logBooleanError(tag, "onError"
								+ e.toString(), true);
					}

					@Override
					public void onSuccess(String response) {
						LogUtils.logBooleanError(tag, "onSuccess"
								+ response, true);

						// The contact values are read from "data" and then "items". Each missing
						// level becomes an empty object, so every value falls back to "".
						JSONObject jsonObject = JsonUtils.getJSONObject(
								response, "data", new JSONObject());
						jsonObject = JsonUtils.getJSONObject(jsonObject,
								"items", new JSONObject());
						String phone = JsonUtils.getString(jsonObject, "phone",
								"");
						String qq = JsonUtils.getString(jsonObject,
								"tencentQQ", "");
						String wechat = JsonUtils.getString(jsonObject,
								"tencentWeChat", "");
						// Only non-empty values are written. This keeps whatever the user has
						// already typed when the card lacks that contact type.
						if (!StringUtils.isEmpty(phone)) {
							wishPhone.setText(phone);
						}
						if (!StringUtils.isEmpty(qq)) {
							wishQq.setText(qq);
						}
						if (!StringUtils.isEmpty(wechat)) {
							wishWechat.setText(wechat);
						}
					}
				});
	}

	/**
	 * 获取区域代码
	 * 
	 * @param x
	 *            经度
	 * @param y
	 *            纬度
	 */
	private void queryAreaCode(double x, double y) {
		// Sends the longitude as "x" and the latitude as "y". The reply only matters if it arrives
		// before publish runs, and failures are ignored silently.
		OkHttpClientManager.postBuilder()
				.url("https://api.bookshop.example/area/lbs")
				.addParam("x", String.valueOf(x))
				.addParam("y", String.valueOf(y))
				.build()
				.execute(
						new StringCallback() {
							@Override
							public void onError(Call call, Exception e) {
							}

							@Override
							public void onSuccess(String response) {
								LogUtils.logBooleanError(tag, "onSuccess"
										+ response, true);
								JSONObject jsonObject = JsonUtils
										.parseJSONObject(response,
												new JSONObject());
								switch (JsonUtils.getInt(jsonObject,
										"statusCode", -1)) {
								// Only a non-empty "data" value fills an areaCode that is still
								// empty. Any other outcome keeps the earlier value, or the default later on.
								case 0:
									try {
										String code = jsonObject
												.getString("data");
										// Checking that areaCode is still empty stops a late reply
										// from overwriting a region the user already picked in the
										// dialog.
										if (!StringUtils.isEmpty(code)
												&& StringUtils.isEmpty(areaCode)) {
											areaCode = code;
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									break;
								default:
									break;
								}
							}
						});
	}

	private void showAddressPicker() {
		// The dialog fills the width except for the 50-pixel side padding on its decor view, and
		// its height wraps the picker.
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.layout_dialog_address_picker, null);
		final AddressPicker addressPicker = (AddressPicker) contentView
				.findViewById(R.id.activity_shop_address_picker);
		addressPicker.setIncludeAll(true, false);
		Window window = dialog.getWindow();
		window.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);

		dialog.setContentView(contentView);
		dialog.show();

		contentView.findViewById(R.id.ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog closes on confirm whatever was chosen. The label and area
						// code change only when the picker reports a non-empty selection.
						dialog.dismiss();
						if (!StringUtils.isEmpty(addressPicker
								.getCurrentString())) {
							if (!StringUtils.isEmpty(addressPicker
									.getCurrentString())) {
								String address = addressPicker
										.normalizeRegionName(addressPicker
												.getCurrentString());
								wishAddress.setText(address);
							}
							if (!StringUtils.isEmpty(addressPicker
									.getCurrentCode())) {
								// This replaces whatever code was set before, including one from
								// the lookup or the wish. After this, a late lookup reply no
								// longer changes it.
								areaCode = addressPicker.getCurrentCode();
								// 去掉其中的 "0000"
								StringBuilder kept = new StringBuilder();
								// The code is scanned in 4-character segments and every "0000"
								// segment is dropped. For example, "0001000100000000" becomes
								// "00010001". A final segment shorter than 4 characters is always
								// kept.
								for (int i = 0; i < areaCode.length(); i += 4) {
									String segment = areaCode.substring(i,
											Math.min(i + 4, areaCode.length()));
									if (!"0000".equals(segment)) {
										kept.append(segment);
									}
								}
								areaCode = kept.toString();
							}
						}
					}
				});
	}

}
