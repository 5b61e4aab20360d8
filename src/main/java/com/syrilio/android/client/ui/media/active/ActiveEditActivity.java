/*
 * Runs the screen where a shop creates or edits an activity: a form of title, category, column,
 * times, region, organizer details, fee, age range, cover image, rich-text content, visibility
 * switches and a list of attached goods and media. onCreate binds the views and listeners and
 * starts the category request; when the launching intent carries an Active, it also loads that
 * activity's detail and fills the form. onResume refreshes the column list each time the screen
 * returns. Pickers, dialogs and child screens write their choices into shared fields such as ids,
 * millisecond times, region, image URL, HTML content, and the media list with its id map. The
 * complete button passes those fields through buildParams into a release post, or an update post
 * once editMode is set.
 */
package com.syrilio.android.client.ui.media.active;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrilio.android.client.ui.media.MediaListUtil;
import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.media.MediaAddAdapter;
import com.syrilio.android.client.adapter.SortListAdapter;
import com.syrilio.android.client.config.AppConfig;
import com.syrilio.android.client.model.Active;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.model.MediaBundle;
import com.syrilio.android.client.model.MediaItem;
import com.syrilio.android.client.model.MediaParser;
import com.syrilio.android.client.model.ShopInfo;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.builder.RequestBuilder2;
import com.syrilio.android.client.okhttp.callback.OkHttpCallback;
import com.syrilio.android.client.okhttp.params.FormParam;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.RichEditActivity;
import com.syrilio.android.client.ui.shop.goods.image.ImagePicker;
import com.syrilio.android.client.ui.media.MediaAddGoodActivity;
import com.syrilio.android.client.ui.media.MediaAddInsetActivity;
import com.syrilio.android.client.ui.media.OnMediaActionListener;
import com.syrilio.android.client.ui.media.MediaSettingActivity;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.ImageUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListViewUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.SearchHistoryStore;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.AddressPicker;
import com.syrilio.android.client.view.popup.ImageSourcePopup;
import com.syrilio.android.client.view.timepicker.DateTimePickListener;
import com.syrilio.android.client.view.timepicker.builder.TimePickerBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

/**
 * 发布活动
 */
public class ActiveEditActivity extends BaseActivity implements OnClickListener, OnKeyListener, 
		ActiveOptions.OptionPickListener, OnMediaActionListener{

	private ImageView backButton;
	private Button saveButton;
	private Button completeButton;
	private TextView titleText;
	private Button addGoodButton;
	private Button addMediaButton;

	private ListView mediaListView;
	private MediaAddAdapter mediaAdapter;
	private TextView mediaTitleText;
	ScrollView scrollView;

	private EditText nameEdit;
	TextView typeText;
	TextView columnText;
	TextView startTimeText;
	TextView endTimeText;
	TextView applyTimeText;
	TextView addressText;
	private EditText detailAddressEdit;
	private EditText limitEdit;
	private EditText organizerEdit;
	private EditText organizerPhoneEdit;
	private EditText costEdit;
	private EditText publisherEdit;
	private TextView ageText;
	ImageView addImageView;
	private TextView contentText;

	private LinearLayout outVisibleLayout;
	private LinearLayout productVisibleLayout;
	private LinearLayout libVisibleLayout;
	private CheckBox outVisibleCheck;
	private CheckBox productVisibleCheck;
	private CheckBox libVisibleCheck;
	private View visibleLine;
	private View visibleLinear;

	/**
	 * Id-to-item map of the attached goods and media. It is handed to the add screens so they can
	 * see what is already chosen, and it is replaced wholesale by what they return; it must stay
	 * in step with mediaItems.
	 */
	private HashMap<Object, Object> mediaMap = new HashMap<Object, Object>();
	/**
	 * The list backing mediaAdapter. It is mutated in place and never reassigned after initData,
	 * because the adapter holds this same instance.
	 */
	private ArrayList<MediaItem> mediaItems;

	/**
	 * Millisecond timestamps from the pickers or the loaded detail. Zero means not chosen, which
	 * buildParams treats as missing for start and end; for applyEndTime it falls back to endTime.
	 */
	long startTime;
	long endTime;
	long applyEndTime;

	/**
	 * Region parts from the address picker or loaded detail; they are sent only when county is
	 * non-empty.
	 */
	String province, city, county;
	/**
	 * Null for a new activity. It is set from the intent's Active, or from the release response so
	 * that later updates target the created record.
	 */
	private String activityId;
	/**
	 * Cover image URL. It is filled by an upload, by onNewIntent or by the loaded detail, and
	 * buildParams requires it.
	 */
	String imageUrl;
	/**
	 * Raw HTML of the activity body. It is sent as-is apart from the tag rewrites in buildParams,
	 * while the form shows only its plain text.
	 */
	private String content;
	/**
	 * Selected category id. It is set by the type dialog, by applyActivityJson or by the late
	 * match in the category callback, and it is required for submission.
	 */
	String categoryId;
	/** The category of the loaded activity, matched when the category list arrives after it. */
	private String loadedCategory;
	String topicId;

	/**
	 * Category list filled asynchronously by loadCategories; it is empty until that request
	 * succeeds.
	 */
	ArrayList<Category> categories;
	/**
	 * Column list. Null means the last request failed, and an empty list means the request
	 * returned no columns; showColumnDialog treats the two differently.
	 */
	ArrayList<Category> topics;
	
	/**
	 * When true, the complete button posts an update instead of a release. It is set by fillForm
	 * and after a successful release.
	 */
	private boolean editMode;

	private ImagePicker imageHelper;
	ActiveOptions optionDialog;
	private ImageSourcePopup imageSourcePopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_edit);
		// Views must be bound before initData, which attaches listeners and the adapter to them.
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);
		titleText.setText("发起活动");
		backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
		saveButton = (Button) findViewById(R.id.titlebar_tonglif_save);
		saveButton.setText("保存");
		
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		nameEdit = (EditText) findViewById(R.id.active_title);
		typeText = (TextView) findViewById(R.id.active_type);
		columnText = (TextView) findViewById(R.id.active_column);
		startTimeText = (TextView) findViewById(R.id.active_startTime);
		endTimeText = (TextView) findViewById(R.id.active_endTime);
		applyTimeText = (TextView) findViewById(R.id.active_applyTime);
		addressText = (TextView) findViewById(R.id.active_address);
		detailAddressEdit = (EditText) findViewById(R.id.active_detailaddress);
		limitEdit = (EditText) findViewById(R.id.active_limit_number);
		organizerEdit = (EditText) findViewById(R.id.active_organizer);
		organizerPhoneEdit = (EditText) findViewById(R.id.active_organizerPhone);
		costEdit = (EditText) findViewById(R.id.active_cost);
		publisherEdit = (EditText) findViewById(R.id.active_publisher);
		ageText = (TextView) findViewById(R.id.active_age);
		addImageView = (ImageView) findViewById(R.id.active_add_image);
		contentText = (TextView) findViewById(R.id.edit_content);
		mediaTitleText = (TextView) findViewById(R.id.media_title);
		mediaListView = (ListView) findViewById(R.id.media_list);

		visibleLine = findViewById(R.id.visible_line);
		visibleLinear = findViewById(R.id.visible_linear);
		outVisibleLayout = (LinearLayout) findViewById(R.id.active_visible_out);
		outVisibleCheck = (CheckBox) findViewById(R.id.active_visible_out_check);
		productVisibleLayout = (LinearLayout) findViewById(R.id.active_visible_product);
		productVisibleCheck = (CheckBox) findViewById(R.id.active_visible_product_check);
		libVisibleLayout = (LinearLayout) findViewById(R.id.active_visible_lib);
		libVisibleCheck = (CheckBox) findViewById(R.id.active_visible_lib_check);
		completeButton = (Button) findViewById(R.id.active_complete);
		addGoodButton = (Button) findViewById(R.id.active_add_good);
		addMediaButton = (Button) findViewById(R.id.active_add_media);

		// Restricts the fee field's input format, which buildParams later parses with
		// Float.parseFloat.
		StringUtils.limitDecimal(costEdit);
	}

	@Override
	protected void initData() {
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		typeText.setOnClickListener(this);
		columnText.setOnClickListener(this);
		ageText.setOnClickListener(this);

		startTimeText.setOnClickListener(this);
		endTimeText.setOnClickListener(this);
		applyTimeText.setOnClickListener(this);

		addressText.setOnClickListener(this);

		addImageView.setOnClickListener(this);
		contentText.setOnClickListener(this);
		outVisibleLayout.setOnClickListener(this);
		productVisibleLayout.setOnClickListener(this);
		libVisibleLayout.setOnClickListener(this);
		completeButton.setOnClickListener(this);

		addGoodButton.setOnClickListener(this);
		addMediaButton.setOnClickListener(this);

		imageHelper = new ImagePicker(this);

		// The media map and list start empty; an edited activity's items are added later by
		// applyActivityJson.
		mediaMap.clear();
		mediaItems = new ArrayList<MediaItem>();
		mediaAdapter = new MediaAddAdapter(this, mediaItems, false);
		mediaAdapter.setListener(this);
		mediaListView.setAdapter(mediaAdapter);

		// The category and detail requests run concurrently, so either response may arrive first;
		// loadedCategory lets the category callback resolve the category when the detail wins the
		// race.
		loadCategories();

		Active activity = (Active) getIntent().getSerializableExtra("Active");
		if (activity != null) {
			activityId = activity.getId();
			loadActivityDetail(activityId);
		}
	}


	/**
	 * 获取一般类型
	 */
	private void loadCategories() {
		// A fresh list is assigned before the request, so showTypeDialog sees it empty, and shows
		// the failure toast, until onSuccess fills it.
		categories = new ArrayList<Category>();
		showLoading();
		HttpClient.get()
				.url("http://api.activity-shop.example/shop-activity/category-list")
				.build().execute(new OkHttpCallback() {

					@Override
					public void onFailure(Exception ex) {
						dismissLoading();
					}

					@Override
					public void onSuccess(JSONObject response) {
						dismissLoading();
						try {
							JSONArray categoryList = response
									.optJSONArray("categoryList");
							// A missing or empty categoryList is treated as a failure and leaves
							// categories empty.
							if (categoryList == null
									|| categoryList.length() == 0) {
								showToast(R.string.fail_get_type_info);
								return;
							}
							// Each entry becomes a Category whose id is the entry's id and whose
							// name is its activityName; optString yields an empty string for a
							// missing key.
							for (int i = 0; i < categoryList.length(); i++) {
								String categoryId = "";
								String categoryName = "";
								JSONObject categoryJson = categoryList
										.getJSONObject(i);
								categoryId = categoryJson.optString("id");
								categoryName = categoryJson
										.optString("activityName");
								Category category = new Category();
								category.setId(categoryId);
								category.setName(categoryName);
								categories.add(category);
							}
							// Here categoryId is the field, since the loop's local of the same
							// name is out of scope. If the detail response already arrived, for
							// example with category 4 so that loadedCategory is "4", the entry
							// with id "4" supplies both categoryId and the type label.
							if (StringUtils.isEmpty(categoryId) && loadedCategory != null) {
								for (Category c : categories) {
									if (c.getId().equals(loadedCategory)) {
										categoryId = c.getId();
										typeText.setText(c.getName());
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * 获取自定义栏目
	 */
	private void loadTopics() {
		// The list is replaced on every call, including each onResume, so columns added in the
		// settings screen appear on return.
		topics = new ArrayList<Category>();
		HttpClient.get().url("http://api.activity-shop.example/wemedia/topic/list")
				.build().execute(new OkHttpCallback() {

					@Override
					public void onFailure(Exception ex) {
						// Null marks failure, so showColumnDialog shows the failure toast rather
						// than sending the user to the settings screen.
						topics = null;
					}

					@Override
					public void onSuccess(JSONObject response) {
						try {
							int code = response.optInt("businessCode");
							// Any businessCode other than 1 leaves the list empty, which
							// showColumnDialog reads as no columns set.
							if (code != 1) {
								return;
							}
							JSONArray typeList = response
									.optJSONArray("topicList");
							if (typeList != null) {
								for (int i = 0; i < typeList.length(); i++) {
									JSONObject typeJson = typeList
											.getJSONObject(i);
									String typeName = typeJson
											.optString("name");
									String id = typeJson
											.optString("id");
									
									Category cl = new Category();
									cl.setId(id);
									cl.setName(typeName);
									topics.add(cl);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 选择活动类型
	 */
	private void showTypeDialog() {
		// Without loaded categories no dialog is built; the toast reuses the load-failure message.
		if (categories == null || categories.size() <= 0) {
			showToast(R.string.fail_get_type_info);
		} else {
			Dialog mDialog = new Dialog(this, R.style.ScreenDialog);
			View dialogView = LayoutInflater.from(this).inflate(
					R.layout.layout_dialog_sort_media_list, null);
			Window dialogWindow = mDialog.getWindow();
			// The window gets 50-pixel side padding and full width, so the dialog spans the screen
			// minus those margins and sizes its height to the list.
			dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialogWindow.setAttributes(lp);
			mDialog.setContentView(dialogView);
			mDialog.show();

			SortListAdapter sortAdapter = new SortListAdapter(categories, this,
					false);
			sortAdapter.setListener(new SortListAdapter.SortListAdapterListener() {
				@Override
				public void onSortItemClick(int position, Category type) {
					typeText.setText(type.getName());
					categoryId = type.getId();

					mDialog.dismiss();
				}
			});

			ListView sortListView = (ListView) dialogView
					.findViewById(R.id.sort_list);
			sortListView.setAdapter(sortAdapter);

			TextView title = (TextView) dialogView
					.findViewById(R.id.list_title);
			View okText = dialogView.findViewById(R.id.ok);
			View cancelText = dialogView.findViewById(R.id.cancel);
			title.setText(getString(R.string.please_choose_theme));
			// Tapping a row is the selection, so the OK button is hidden and only cancel stays.
			okText.setVisibility(View.GONE);
			cancelText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					mDialog.dismiss();
				}
			});
		}
	}

	/**
	 * 选择自定义栏目
	 */
	private void showColumnDialog() {
		// Three outcomes: request failed (null), no columns defined (empty, which opens the
		// settings screen; onResume reloads on return), or a selectable list.
		if (topics == null) {
			showToast(R.string.fail_column);
		} else if (topics.size() == 0) {
			showToast("您还未设置栏目");
			openActivity(MediaSettingActivity.class);
		} else {
			Dialog mDialog = new Dialog(this, R.style.ScreenDialog);
			View dialogView = LayoutInflater.from(this).inflate(
					R.layout.layout_dialog_sort_media_list, null);
			Window dialogWindow = mDialog.getWindow();
			dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialogWindow.setAttributes(lp);
			mDialog.setContentView(dialogView);
			mDialog.show();

			SortListAdapter sortAdapter = new SortListAdapter(topics, this,
					false);
			sortAdapter
					.setListener(new SortListAdapter.SortListAdapterListener() {
						@Override
						public void onSortItemClick(int position,
								Category type) {
							
							columnText.setText(type.getName());
							// The chosen topicId is optional in buildParams and is sent only when
							// non-empty.
							topicId = type.getId();
							mDialog.dismiss();
						}
					});

			ListView sortListView = (ListView) dialogView
					.findViewById(R.id.sort_list);
			sortListView.setAdapter(sortAdapter);

			TextView title = (TextView) dialogView
					.findViewById(R.id.list_title);
			View okText = dialogView.findViewById(R.id.ok);
			View cancelText = dialogView.findViewById(R.id.cancel);
			title.setText(getString(R.string.active_column_hint));
			okText.setVisibility(View.GONE);
			cancelText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					mDialog.dismiss();
				}
			});
		}
	}

	/**
	 * 选择地点
	 */
	private void showAddressDialog() {
		Dialog mDialog = new Dialog(this, R.style.ScreenDialog);
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.layout_dialog_address_picker, null);
		AddressPicker addressPicker = (AddressPicker) dialogView
				.findViewById(R.id.activity_shop_address_picker);
		Window dialogWindow = mDialog.getWindow();
		dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		mDialog.setContentView(dialogView);
		mDialog.show();

		// The region is read from the picker only on OK; dismissing any other way keeps the
		// previous region. The label joins the three parts with spaces, for example "P C D".
		dialogView.findViewById(R.id.ok).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						province = addressPicker.getProvince();
						city = addressPicker.getCity();
						county = addressPicker.getCounty();
						addressText.setText(province + " " + city
								+ " " + county);
					}
				});
	}


	/**
	 * 发布活动
	 */
	private void publishActivity() {
		// A null result means a validation step failed and has already shown its own toast, so no
		// request or loading indicator starts.
		HashMap<String, Object> parms = buildParams();
		if (parms == null)
			return;
		showLoading("正在新增活动");

		RequestBuilder2 builder = HttpClient.post();
		builder.url("http://api.activity-shop.example/shop-activity/release");
		builder.params(parms);

		// Each attached item adds one more form field under a repeated key, so the request carries
		// a multi-valued list of merchandise ids and another of media ids.
		if (mediaItems != null && mediaItems.size() > 0) {
			for (int i = 0; i < mediaItems.size(); i++) {
				MediaItem item = mediaItems.get(i);
				// Goods and services go to shopMerchandiseIds; every other media type goes to
				// wemediaIds.
				if (item.getMediaType().equals(MediaItem.MediaType.GOOD) || item.getMediaType().equals(MediaItem.MediaType.SERVICE)) {
					LogUtils.debug(TAG, "shopMerchandiseIds", item.getId());
					builder.addParam(new FormParam("shopMerchandiseIds", item.getId()));
				} else {
					LogUtils.debug(TAG, "wemediaIds", item.getId());
					builder.addParam(new FormParam("wemediaIds", item.getId()));
				}
			}
		}

		builder.build().execute(new OkHttpCallback() {

			@Override
			public void onFailure(Exception ex) {
				dismissLoading();
			}

			@Override
			public void onSuccess(JSONObject response) {
				dismissLoading();
				JSONObject data = response.optJSONObject("data");
				// Storing the returned id and switching to editMode makes the next tap on complete
				// update this record instead of releasing a duplicate.
				if (data != null) {
					activityId = data.optString("activityId");
					editMode = true;
				}
				showToast("活动新增成功");
			}
		});
	}

	/**
	 * 编辑活动
	 */
	private void updateActivity() {
		// Same validation and media field assembly as publishActivity, but posted to the update
		// endpoint; activityId in the params identifies the record.
		HashMap<String, Object> parms = buildParams();
		if (parms == null)
			return;
		showLoading("修改活动信息");

		RequestBuilder2 builder = HttpClient.post();
		builder.url("http://api.activity-shop.example/shop-activity/update");
		builder.params(parms);

		if (mediaItems != null && mediaItems.size() > 0) {
			for (int i = 0; i < mediaItems.size(); i++) {
				MediaItem item = mediaItems.get(i);
				if (item.getMediaType().equals(MediaItem.MediaType.GOOD) || item.getMediaType().equals(MediaItem.MediaType.SERVICE)) {
					LogUtils.debug(TAG, "shopMerchandiseIds", item.getId());
					builder.addParam(new FormParam("shopMerchandiseIds", item.getId()));
				} else {
					LogUtils.debug(TAG, "wemediaIds", item.getId());
					builder.addParam(new FormParam("wemediaIds", item.getId()));
				}
			}
		}

		builder.build().execute(new OkHttpCallback() {

			@Override
			public void onFailure(Exception ex) {
				dismissLoading();
			}

			@Override
			public void onSuccess(JSONObject response) {
				dismissLoading();
				showToast("修改成功");
			}
		});
	}

	/**
	 * 其它参数
	 */
	private  HashMap<String, Object> buildParams() {
		String name = nameEdit.getText().toString();
		String address = detailAddressEdit.getText().toString();
		String limitNumber = limitEdit.getText().toString();
		String organizer = organizerEdit.getText().toString();
		String organizerPhone = organizerPhoneEdit.getText().toString();
		String cost = costEdit.getText().toString();
		String publisher = publisherEdit.getText().toString();
		String age = ageText.getText().toString();
		// Position of the displayed age label among the age options, sent as fitAge; it is -1 when
		// the label matches no option, though an empty label is rejected below.
		int ageValue = ActiveOptions.getOptions(1).indexOf(age.trim());

		// The content field itself is rewritten, before any validation, so the normalized HTML
		// persists even if submission stops. For example "a<br>b<p>" becomes "a<br/>b": the break
		// is made self-closing and a trailing three-character "<p>" is cut. replaceAll treats each
		// first argument as a regular expression.
		if (!StringUtils.isEmpty(content)) {
			content = content.replaceAll("<br>", "<br/>");
			content = content.replaceAll(".jpg\">", ".jpg\"/>");
			content = content.replaceAll("<p></p\">", "<br/>");
			
			if(content.endsWith("<p>"))
				content = content.substring(0, content.length() - 3);
		}

		if (StringUtils.isEmpty(name)) {
			showToast(R.string.please_activity_name_hint);
			nameEdit.requestFocus();
			return null;
		}
		if (StringUtils.isEmpty(categoryId)) {
			showToast(R.string.please_choose_activity_category);
			typeText.performClick();
			return null;
		}

		if (startTime == 0) {
			showToast(R.string.please_choose_start_time);
			startTimeText.performClick();
			return null;
		}

		if (endTime == 0) {
			showToast(R.string.please_choose_end_time);
			endTimeText.performClick();
			return null;
		}

		if (StringUtils.isEmpty(age)) {
			showToast(R.string.please_choose_age);
			ageText.performClick();
			return null;
		}
		
		if (StringUtils.isEmpty(content)) {
			showToast(R.string.please_active_content_hint);
			contentText.performClick();
			return null;
		}
		
		// Equal start and end times are rejected as well as an end before the start.
		if (startTime >= endTime) {
			showToast("结束时间应晚于开始时间");
			return null;
		}
		
		// An unset deadline is 0 and passes whenever endTime is positive; it is then replaced by
		// endTime when the map is built.
		if (applyEndTime >= endTime) {
			showToast("报名截止应晚于结束时间");
			return null;
		}
		
		if (StringUtils.isEmpty(imageUrl)) {
			showToast(R.string.please_choose_activity_image);
			addImageView.performClick();
			return null;
		}

		// Empty organizer, phone and publisher fields fall back to the shop info stored on the
		// device.
		ShopInfo shopInfo = SearchHistoryStore.getShopInfo(ActiveEditActivity.this);
		if (StringUtils.isEmpty(organizer)) {
			organizer = shopInfo.getShopName();
		}

		if (StringUtils.isEmpty(organizerPhone)) {
			organizerPhone = shopInfo.getPhone();
		}

		if (StringUtils.isEmpty(publisher)) {
			publisher = shopInfo.getShopName();
		}

		// An empty limit is sent as "0".
		if (StringUtils.isEmpty(limitNumber)) {
			limitNumber = "0";
		}

		// The fee is sent as a whole number of hundredths: "12.5" gives Math.round(12.5f × 100) =
		// 1250, and applyActivityJson divides by 100 to show 12.5 again. An empty field sends 0.
		long cost_number = 0;
		if (!StringUtils.isEmpty(cost))
			cost_number = Math.round(Float.parseFloat(cost) * 100);

		HashMap<String, Object> parms = new HashMap<String, Object>();
		// activityId is null for a first release; for an update it names the record.
		parms.put("activityId", activityId);
		parms.put("title", name);
		parms.put("imgUrl", imageUrl);
		// County gates all three region fields, so a partially picked region is not sent.
		if (!StringUtils.isEmpty(county)) {
			parms.put("province", province);
			parms.put("city", city);
			parms.put("county", county);
		}

		if (!StringUtils.isEmpty(address))
			parms.put("address", address);

		parms.put("category", categoryId);

		if (!StringUtils.isEmpty(topicId))
			parms.put("topicId", topicId);
		
		parms.put("startTime", startTime);
		parms.put("endTime", endTime);
		// For example, with end 1000 and no deadline chosen, applyEndTime is sent as 1000.
		parms.put("applyEndTime", applyEndTime == 0 ?  endTime : applyEndTime);
		parms.put("fee", cost_number);
		parms.put("peopleNum", limitNumber);
		parms.put("organizers", organizer);
		parms.put("organizersPhone", organizerPhone);
		parms.put("publisher", publisher);
		parms.put("fitAge", ageValue);

		parms.put("activityDetail", content);
		// Each visibility box is encoded as "1" or "0"; applyActivityJson reads the same encoding
		// back.
		parms.put("relMershandise", productVisibleCheck.isChecked() ? "1" : "0");
		parms.put("forShare", libVisibleCheck.isChecked() ? "1" : "0");
		parms.put("forShow", outVisibleCheck.isChecked() ? "1" : "0");

		LogUtils.debug(TAG, "params", parms.toString());

		return parms;
	}

	/**
	 * 活动详情
	 */
	private void loadActivityDetail(String activityId) {
		// Fetches the stored activity and fills the form; any request failure closes the screen,
		// since editing without the record is not possible.
		showLoading(getString(R.string.obtain_active_info));
		HttpClient.get().addParam("activityId",
				activityId)
				.url("http://api.activity-shop.example/shop-activity/detail")
				.build().execute(new OkHttpCallback() {

					@Override
					public void onFailure(Exception ex) {
						dismissLoading();
						showToast(R.string.fail_server);
						finish();
					}

					@Override
					public void onSuccess(JSONObject response) {
						dismissLoading();
						JSONObject data = response.optJSONObject("data");
						// A response without data leaves the form blank but open.
						if (data != null) {
							applyActivityJson(data);
						}
					}
				});
	}

	/**
	 * Converts the detail JSON into an Active plus the screen's own fields, then hands the Active
	 * to fillForm. Times, image URL and category are copied straight into fields because
	 * buildParams reads those fields rather than the Active.
	 */
	private void applyActivityJson(JSONObject data) {
		// Merchandise items go first and media items are appended after them, which sets their
		// order in the list.
		JSONArray wares = JsonUtils.opt(data, "shopMerchandiseList", new JSONArray());
		if (wares != null && wares.length() > 0) {
			mediaItems.addAll(MediaParser.parseMerchandises(wares));
			LogUtils.debug(TAG, "mMediaList", mediaItems.size());
		}

		JSONArray medias = JsonUtils.opt(data, "wemediaList", new JSONArray());
		if (medias != null && medias.length() > 0) {
			mediaItems.addAll(MediaParser.parseWemedias(medias));
			LogUtils.debug(TAG, "mMediaList", mediaItems.size());
		}

		// The map is rebuilt from the list by id; a duplicate id keeps one entry in the map but
		// two in the list.
		for (int i = 0; i < mediaItems.size(); i++)
			mediaMap.put(mediaItems.get(i).getId(), mediaItems.get(i));

		Active activity = new Active();
		activity.setId(JsonUtils.opt(data, "activityId", ""));
		activity.setName(JsonUtils.opt(data, "name", ""));

		activity.setTopicId(JsonUtils.opt(data, "topicId", ""));
		activity.setTopicName(JsonUtils.opt(data, "topicName", ""));
		activity.setImgUrl(JsonUtils.opt(data, "imgUrl", ""));
		imageUrl = JsonUtils.opt(data, "imgUrl", "");

		activity.setProvince(JsonUtils.opt(data, "province", ""));
		activity.setCity(JsonUtils.opt(data, "city", ""));
		activity.setCounty(JsonUtils.opt(data, "county", ""));
		activity.setAreaText(JsonUtils.opt(data, "areaText", ""));
		activity.setAddress(JsonUtils.opt(data, "address", ""));

		activity.setStartTime(JsonUtils.opt(data, "acTime", 0L));
		startTime = JsonUtils.opt(data, "acTime", 0L);

		activity.setEndTime(JsonUtils.opt(data, "acEndtime", 0L));
		endTime = JsonUtils.opt(data, "acEndtime", 0L);
		
		activity.setApplyEndTime(JsonUtils.opt(data, "lastApplyTime", 0L));
		applyEndTime = JsonUtils.opt(data, "lastApplyTime", 0L);

		// A missing category reads as -1, so loadedCategory becomes "-1". The loop below can match
		// only if the categories have already loaded; otherwise the category callback resolves it
		// later through loadedCategory.
		int type = JsonUtils.opt(data, "category", -1);
		loadedCategory = String.valueOf(type);
		for (int i = 0; i < categories.size(); i++) {
			if (categories.get(i).getId().equals(String.valueOf(type))) {
				categoryId = categories.get(i).getId();
				activity.setCategoryId(categoryId);
				activity.setCategoryName(categories.get(i).getName());
			}
		}

		// Fee arrives in hundredths: 1250 becomes 12.5.
		activity.setFee(JsonUtils.opt(data, "fee", 0L) / 100f);
		activity.setPeopleNum(JsonUtils.opt(data, "peopleNum", 0));
		activity.setOrganizers(JsonUtils.opt(data, "organizers", ""));
		activity.setOrganizersPhone(JsonUtils.opt(data, "organizersPhone", ""));
		
		// fitAge is an index into the age options, the same encoding buildParams sends; a missing
		// value, -1, leaves the age unset.
		int age = JsonUtils.opt(data, "fitAge", -1);
		if (age >= 0) {
			activity.setFitAge(ActiveOptions.getOptions(1).get(age));
		}
	
		activity.setPublisher(JsonUtils.opt(data, "publisher", ""));
		activity.setActivityDetail(JsonUtils.opt(data, "activityDetail", ""));
		activity.setType(JsonUtils.opt(data, "type", ""));
		String forShow = JsonUtils.opt(data, "forShow", "");
		String forShare = JsonUtils.opt(data, "forShare", "");
		String relMershandise = JsonUtils.opt(data, "relMershandise", "");
		// Only the exact string "1" counts as checked; a missing value reads as "" and so as
		// unchecked.
		activity.setForShow(forShow.equals("1"));
		activity.setForShare(forShare.equals("1"));
		activity.setRelMerchandise(relMershandise.equals("1"));

		fillForm(activity);
	}

	/**
	 * Pushes the Active into the views and sets editMode. The title and the lock-down below depend
	 * on the activity's type.
	 */
	private void fillForm(Active activity) {
		nameEdit.setText(activity.getName());
		typeText.setText(activity.getCategoryName());
		columnText.setText(StringUtils.isEmpty(activity.getTopicName()) ? "" : activity.getTopicName());
		// topicId is taken from the activity even when it is empty, which clears any earlier
		// choice.
		topicId = activity.getTopicId();
		
		// The three times are shown with the shared date-time pattern; the millisecond values
		// themselves were already stored by applyActivityJson.
		String startTime = DateUtils.format(activity.getStartTime(),
				DateUtils.DATE_TIME_PATTERN);
		startTimeText.setText(startTime);

		String endTime = DateUtils.format(activity.getEndTime(),
				DateUtils.DATE_TIME_PATTERN);
		endTimeText.setText(endTime);
		
		String applyTime = DateUtils.format(activity.getApplyEndTime(),
				DateUtils.DATE_TIME_PATTERN);
		applyTimeText.setText(applyTime);

		province = activity.getProvince();
		city = activity.getCity();
		county = activity.getCounty();
		String address = activity.getAreaText();
		addressText.setText(StringUtils.isEmpty(address) ? "" : address);
		boolean empty = StringUtils.isEmpty(activity.getAddress());
		detailAddressEdit.setText(empty ? "" : activity.getAddress());
		
		limitEdit.setText(String.valueOf(activity.getPeopleNum()));
		organizerEdit.setText(activity.getOrganizers());
		
		empty = StringUtils.isEmpty(activity.getOrganizersPhone());
		organizerPhoneEdit.setText(empty ? "" : activity.getOrganizersPhone());
		
		// The fee shows as the float's string form, for example "12.5".
		costEdit.setText(String.valueOf(activity.getFee()));
		publisherEdit.setText(activity.getPublisher());
		ageText.setText(activity.getFitAge());

		outVisibleCheck.setChecked(activity.isForShow());
		libVisibleCheck.setChecked(activity.isForShare());
		productVisibleCheck.setChecked(activity.isRelMerchandise());

		ImageLoader.getInstance().displayImage(activity.getImgUrl(), addImageView);

		mediaAdapter.notifyDataSetChanged();
		// The "attached items" heading is shown only when the list is non-empty; the same rule
		// appears after media results and deletions.
		if (mediaItems.size() > 0) {
			mediaTitleText.setVisibility(View.VISIBLE);
		} else {
			mediaTitleText.setVisibility(View.GONE);
		}
		// The list sits inside a ScrollView, so its height is recomputed from its rows after each
		// change.
		ListViewUtils.setListViewHeight(mediaListView);
		
		// The field keeps the HTML for submission, while the local of the same name shadows it and
		// holds the tag-free text for display: Jsoup.clean with Whitelist.none strips every tag,
		// and &nbsp; entities are then removed.
		content = activity.getActivityDetail();
		String content = Jsoup.clean(this.content, Whitelist.none());
		content = content.replaceAll("&nbsp;", "");
		contentText.setText(StringUtils.isEmpty(content) ? "" : content);
		LogUtils.debug(TAG, "Text", content);

		editMode = true;
		titleText.setText("编辑活动");
		
		String from = activity.getType();
		// Type "3" switches to a read-only mode: the visibility section is hidden, and most
		// inputs, including the cover image and content editor, are disabled so their click
		// handlers cannot run. The type and column selectors are not disabled here.
		if (from.equals("3")) {
			titleText.setText("编辑引用活动");
			visibleLine.setVisibility(View.GONE);
			visibleLinear.setVisibility(View.GONE);
			
			nameEdit.setEnabled(false);
			nameEdit.setClickable(false);
			nameEdit.setFocusable(false);
			nameEdit.setFocusableInTouchMode(false);
			
			startTimeText.setEnabled(false);
			startTimeText.setClickable(false);
			startTimeText.setFocusable(false);
			startTimeText.setFocusableInTouchMode(false);
			
			endTimeText.setEnabled(false);
			endTimeText.setClickable(false);
			endTimeText.setFocusable(false);
			endTimeText.setFocusableInTouchMode(false);
			
			applyTimeText.setEnabled(false);
			applyTimeText.setClickable(false);
			applyTimeText.setFocusable(false);
			applyTimeText.setFocusableInTouchMode(false);
			
			addressText.setEnabled(false);
			addressText.setClickable(false);
			addressText.setFocusable(false);
			addressText.setFocusableInTouchMode(false);
			
			detailAddressEdit.setEnabled(false);
			detailAddressEdit.setClickable(false);
			detailAddressEdit.setFocusable(false);
			detailAddressEdit.setFocusableInTouchMode(false);
			
			limitEdit.setEnabled(false);
			limitEdit.setClickable(false);
			limitEdit.setFocusable(false);
			limitEdit.setFocusableInTouchMode(false);
			
			organizerEdit.setEnabled(false);
			organizerEdit.setClickable(false);
			organizerEdit.setFocusable(false);
			organizerEdit.setFocusableInTouchMode(false);

			organizerPhoneEdit.setEnabled(false);
			organizerPhoneEdit.setClickable(false);
			organizerPhoneEdit.setFocusable(false);
			organizerPhoneEdit.setFocusableInTouchMode(false);
			
			costEdit.setEnabled(false);
			costEdit.setClickable(false);
			costEdit.setFocusable(false);
			costEdit.setFocusableInTouchMode(false);
			
			publisherEdit.setEnabled(false);
			publisherEdit.setClickable(false);
			publisherEdit.setFocusable(false);
			publisherEdit.setFocusableInTouchMode(false);
			
			ageText.setEnabled(false);
			ageText.setClickable(false);
			ageText.setFocusable(false);
			ageText.setFocusableInTouchMode(false);
			
			addImageView.setEnabled(false);
			addImageView.setClickable(false);
			addImageView.setFocusable(false);
			addImageView.setFocusableInTouchMode(false);
			
			contentText.setEnabled(false);
			contentText.setClickable(false);
			contentText.setFocusable(false);
			contentText.setFocusableInTouchMode(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume, so the column list reflects changes made in the settings
		// screen.
		loadTopics();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_tonglif_back:
			finish();
			break;

		case R.id.active_type:
			showTypeDialog();
			break;
			
		case R.id.active_column:
			showColumnDialog();
			break;

		// Each time picker opens at the current moment rather than at the stored value, and stores
		// the chosen Date as milliseconds.
		case R.id.active_startTime:
			new TimePickerBuilder(getSupportFragmentManager())
				.setListener(new DateTimePickListener() {
					@Override
					public void onDateTimeSet(Date date) {
						startTime = date.getTime();
						String time = DateUtils.format(
								startTime,
								DateUtils.DATE_TIME_PATTERN);
						startTimeText.setText(time);

					}
				}).setInitialDate(new Date()).build().show();
			break;

		case R.id.active_endTime:
			new TimePickerBuilder(getSupportFragmentManager())
				.setListener(new DateTimePickListener() {
					@Override
					public void onDateTimeSet(Date date) {
						endTime = date.getTime();
						String time = DateUtils.format(
								endTime,
								DateUtils.DATE_TIME_PATTERN);
						endTimeText.setText(time);
					}
				}).setInitialDate(new Date()).build().show();
			break;
			
		case R.id.active_applyTime:
			new TimePickerBuilder(getSupportFragmentManager())
				.setListener(new DateTimePickListener() {
					@Override
					public void onDateTimeSet(Date date) {
						applyEndTime = date.getTime();
						String time = DateUtils.format(
								applyEndTime,
								DateUtils.DATE_TIME_PATTERN);
						applyTimeText.setText(time);
					}
				}).setInitialDate(new Date()).build().show();
			break;

		case R.id.active_address:
			showAddressDialog();
			break;

		// The age picker is opened through the handler message. An index of 0 or -1, meaning no
		// match, both preselect the first option.
		case R.id.active_age:
			String age = ageText.getText().toString();
			int ageValue = ActiveOptions.getOptions(1).indexOf(age);
			Message message = new Message();
			message.what = 100;
			message.arg1 = 1;
			message.arg2 = ageValue > 0 ? ageValue : 0;
			handler.sendMessage(message);

			break;

		case R.id.active_add_image:
			ViewUtils.hideKeyboard(v);
			View rootView = getWindow().getDecorView();
			// The popup's buttons report back to this onClick as btn_take_photo or btn_pick_photo.
			imageSourcePopup = new ImageSourcePopup(ActiveEditActivity.this, this, false);
			imageSourcePopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
			break;

		case R.id.edit_content:
			// Passes the current HTML to the editor; the edited text is handled in onNewIntent
			// when the intent carries from = "RichText".
			Intent editIntent = new Intent(this, RichEditActivity.class);
			editIntent.putExtra("bundle", content);
			editIntent.putExtra("from", 101);
			startActivity(editIntent);
			break;

		case R.id.active_visible_out:
			// Tapping a row toggles its checkbox, so the whole row acts as the switch.
			outVisibleCheck.setChecked(outVisibleCheck.isChecked() ? false : true);
			break;

		case R.id.active_visible_product:
			productVisibleCheck.setChecked(productVisibleCheck.isChecked() ? false : true);
			break;

		case R.id.active_visible_lib:
			libVisibleCheck.setChecked(libVisibleCheck.isChecked() ? false : true);
			break;

		case R.id.active_add_good:
			// No more than 50 attached items; at 50 neither add screen opens.
			if (mediaItems.size() >= 50) {
				showToast("添加数量超过限制");
				break;
			}
			Intent addGoodIntent = new Intent(this, MediaAddGoodActivity.class);
			MediaBundle shopBundle = new MediaBundle();
			// The add screen receives the current id map so it can mark existing selections; its
			// reply arrives in onActivityResult under result code 1007 or 1010.
			shopBundle.setMap(mediaMap);
			addGoodIntent.putExtra("bundle", shopBundle);
			startActivityForResult(addGoodIntent, 10002);
			break;

		case R.id.active_add_media:
			if (mediaItems.size() >= 50) {
				showToast("添加数量超过限制");
				break;
			}
			Intent addMediaIntent = new Intent(this, MediaAddInsetActivity.class);
			MediaBundle inserBundle = new MediaBundle();
			inserBundle.setMap(mediaMap);
			addMediaIntent.putExtra("bundle", inserBundle);
			startActivityForResult(addMediaIntent, 10002);
			break;

		case R.id.active_complete:
			// The same button releases or updates depending on editMode.
			if(editMode)
				updateActivity();
			else
				publishActivity();
			
			break;
			
		case R.id.btn_take_photo:
			if (imageSourcePopup != null) {
				imageSourcePopup.dismiss();
			}

			// The picked or captured image returns through onActivityResult with a request code
			// other than 10002.
			imageHelper.captureFromCamera();
			break;

		case R.id.btn_pick_photo:
			if (imageSourcePopup != null) {
				imageSourcePopup.dismiss();
			}

			imageHelper.pickFromGallery();
			break;

		default:
			break;
		}
	}

	/**
	 * Uploads a local image and, on success, makes the returned url the cover. A missing network
	 * or a missing file stops before any request is made.
	 */
	private void uploadImage(String path) {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.request_check_net));
			return;
		}
		showLoading();
		File file = new File(path);
		if (file.exists()) {
			HttpClient.post().url("http://api.activity-shop.example/wemedia-image/add-image-from-upload")
					.addFile("uploadImage", file.getName(), file).build()
					.execute(new OkHttpCallback() {

						@Override
						public void onFailure(Exception ex) {
							dismissLoading();
						}

						@Override
						public void onSuccess(JSONObject data) {
							dismissLoading();
							// imageUrl is replaced only on success; a failed upload keeps the
							// previous cover.
							imageUrl = data.optString("url");
							ImageLoader.getInstance().displayImage(imageUrl, addImageView);
						}
					});
		} else {
			dismissLoading();
			showToast(R.string.fail_image);
		}
	}

	@Override
	public void onOptionPicked(int position, int type) {
		String categoryName;
		switch (type) {
		case 1:
			String age = ActiveOptions.getOptions(1).get(position);
			ageText.setText(age);
			optionDialog.dismiss();
			break;

		case 2:
			categoryName = categories.get(position).getName();
			typeText.setText(categoryName);
			optionDialog.dismiss();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
			LogUtils.debug(TAG, "onKey", "KEYCODE_ENTER");
			break;

		default:
			break;
		}
		// Returning false leaves the key event unconsumed, so default handling continues.
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The source string selects what the intent carries: add_main_image brings a cover URL,
		// and RichText brings the edited HTML under "bundle".
		if(null != intent.getStringExtra("from")) {
			String source = intent.getStringExtra("from");
			if (source.equals("add_main_image")) {
				imageUrl = intent.getStringExtra("url");
				ImageLoader.getInstance().displayImage(imageUrl, addImageView);
			} else if (source.equals("RichText")) {
				content = intent.getStringExtra("bundle");

				// The HTML is stored as-is for submission, and the label shows its tag-free text,
				// or nothing when it is empty.
				if(!StringUtils.isEmpty(content)) {
					String text = Jsoup.clean(this.content, Whitelist.none());
					text = text.replaceAll("&nbsp;", "");
					contentText.setText(StringUtils.isEmpty(text) ? "" : text);
				} else {
					contentText.setText("");
				}
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any successful result except request code 10002 is treated as an image from the picker
		// helper, which resolves the file path.
		if (resultCode == RESULT_OK && requestCode != 10002) {
			String imagePath = imageHelper.getResultPath(requestCode, resultCode,
					data);
			if (!StringUtils.isEmpty(imagePath)) {
				try {
					// The image is copied into a cache file named after the current milliseconds,
					// so each pick gets a new name. It is then decoded, compressed to that file
					// and uploaded from the returned path.
					String cache = AppConfig.CACHE_PATH
							+ File.separator
							+ System.currentTimeMillis() + ".jpg";
					File file = new File(cache);
					if (!file.exists())
						file.createNewFile();

					Bitmap bitmap = ImageUtils.decodeBitmap(imagePath);
					String path = ImageUtils.compressToFile(bitmap, cache, 500);
					uploadImage(path);
				} catch (IOException e) {
					e.printStackTrace();
					showToast(R.string.fail_image);
				}
			}
		}

		// Media results are recognized by result code alone, whatever the request code; 1007 and
		// 1010 are handled the same way.
		switch (resultCode) {
		case 1007:
			applyMediaResult(data);
			break;

		case 1010:
			applyMediaResult(data);
			break;

		default:
			break;
		}
	}

	/**
	 * Replaces the attached list entirely with the returned map, converted to a list, so the map
	 * and list stay in step.
	 */
	private void applyMediaResult(Intent data) {
		mediaItems.clear();
		mediaMap.clear();
		mediaMap = ((MediaBundle) data.getSerializableExtra("bundle"))
				.getMap();
		mediaItems.addAll(MediaListUtil.toMediaList(mediaMap));
		mediaAdapter.notifyDataSetChanged();

		if (mediaItems.size() > 0) {
			mediaTitleText.setVisibility(View.VISIBLE);
		} else {
			mediaTitleText.setVisibility(View.GONE);
		}

		ListViewUtils.setListViewHeight(mediaListView);
		LogUtils.debug(TAG, "mMediaList",
				mediaItems.size());
		// Posting defers the scroll until after the pending layout pass, so fullScroll sees the
		// list's new height and reaches the real bottom.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	// what 100 opens the option picker: arg1 is the option type, arg2 the selected index
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				// A new dialog is built for every message and kept in optionDialog so that
				// onOptionPicked can dismiss it.
				optionDialog = new ActiveOptions(ActiveEditActivity.this, ActiveEditActivity.this, msg.arg1, msg.arg2);
				optionDialog.show();
			}
		}
	};

	@Override
	public void onMediaSelected(int position) {

	}

	@Override
	public void onMediaDeleted(int position) {
		String id = mediaItems.get(position).getId();
		mediaMap.remove(id);

		mediaItems.remove(position);
		mediaAdapter.notifyDataSetChanged();

		if (mediaItems.size() > 0) {
			mediaTitleText.setVisibility(View.VISIBLE);
		} else {
			mediaTitleText.setVisibility(View.GONE);
		}

		ListViewUtils.setListViewHeight(mediaListView);
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	@Override
	public void onMediaMoved(int position) {

	}
}
