/*
 * Runs a form for creating or editing a reprinted video entry. The entry holds a title, author,
 * source, an HTML summary edited in RichEditActivity, a reference code, a category, an optional
 * column, an uploaded cover image, three visibility flags, and a list of attached goods and media.
 * initData wires the clicks and starts the category load. When an existing VideoItem arrives in
 * the intent, loadVideoDetail, fillVideoFromJson and showVideoToUi fill the form in that order and
 * set editMode, which later sends the complete button to update instead of add. The chosen ids and
 * cover URL live in categoryId, topicId and primaryImage, while mediaItems and mediaMap hold the
 * attached items that the picker screens read and replace.
 */
package com.syrilio.android.client.ui.media.audio;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.model.JsonParser;
import com.syrilio.android.client.model.MediaBundle;
import com.syrilio.android.client.model.MediaItem;
import com.syrilio.android.client.model.MediaParser;
import com.syrilio.android.client.model.RequestStatus;
import com.syrilio.android.client.model.VideoItem;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.builder.RequestBuilder2;
import com.syrilio.android.client.okhttp.callback.Callback;
import com.syrilio.android.client.okhttp.params.FormParam;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.RichEditActivity;
import com.syrilio.android.client.ui.shop.goods.image.ImagePicker;
import com.syrilio.android.client.ui.media.MediaAddGoodActivity;
import com.syrilio.android.client.ui.media.MediaAddInsetActivity;
import com.syrilio.android.client.ui.media.OnMediaActionListener;
import com.syrilio.android.client.ui.media.MediaSettingActivity;
import com.syrilio.android.client.utils.ImageUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListViewUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.popup.ImageSourcePopup;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;
import com.syrilio.android.client.ui.media.MediaCategoriesCallback;

/**
 * 转载视频
 * 
 */
public class VideoReprintActivity extends BaseActivity implements View.OnClickListener, OnMediaActionListener {

	private TextView		titleText;
	private ImageView		backImage;
	private Button			saveButton;
	ScrollView				scrollView;
	private EditText		nameEdit, authorEdit, sourceEdit;
	TextView				typeText, columnText;
	private EditText		urlEdit;
	private TextView		contentText, mediaTitleText;
	ImageView				coverImage;
	private View			visibleLine, visibleLinear;
	private LinearLayout	videoVisibleOut, videoVisibleProduct, videoVisibleLib;
	private CheckBox		videoVisibleOutCheck, videoVisibleProductCheck, videoVisibleLibCheck;
	private ListView		mediaList;
	private Button			completeButton, addGoodButton, addMediaButton;
	/**
	 * Becomes true only in showVideoToUi, so it is true only after a loaded detail has been shown;
	 * the complete button uses it to choose update over create.
	 */
	private boolean			editMode;
	/**
	 * Set by the type and column dialogs, by the cover upload and by the loaded detail.
	 * buildVideoParams requires categoryId and primaryImage, while topicId is optional.
	 */
	String					categoryId, topicId, primaryImage;
	private ImagePicker		imagePicker;
	private ImageSourcePopup	imagePopup;
	/**
	 * Either the entry passed as the "Video" extra or a new empty one. Its summary, not the text
	 * in contentText, is what gets submitted.
	 */
	VideoItem				videoItem;
	/**
	 * The adapter holds this same list instance, so every change clears, adds to or removes from
	 * it in place and then notifies the adapter. Its order sets the order of the ids in the submit
	 * request.
	 */
	private ArrayList<MediaItem>	mediaItems;
	private MediaAddAdapter		mediaAdapter;
	ArrayList<Category>		categoryList, columnList;
	/**
	 * Holds the attached items keyed by id, so each id appears once. It is handed to the add-good
	 * and add-media screens so they can show what is already attached, and onMediaResult replaces
	 * it whole.
	 */
	private HashMap<Object, Object>	mediaMap	= new HashMap<>();

	/**
	 * Used only to post the scroll to the bottom after the attached list changes.
	 */
	private Handler			handler	= new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_reprint);

		// initViews must run first, because initData attaches listeners to the views it looks up.
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);
		titleText.setText("转载视频");

		backImage = (ImageView) findViewById(R.id.titlebar_tonglif_back);

		saveButton = (Button) findViewById(R.id.titlebar_tonglif_save);
		saveButton.setText("保存");

		scrollView = (ScrollView) findViewById(R.id.scroll_view);

		nameEdit = (EditText) findViewById(R.id.video_name);
		authorEdit = (EditText) findViewById(R.id.video_author);
		sourceEdit = (EditText) findViewById(R.id.video_source);
		typeText = (TextView) findViewById(R.id.video_type);
		columnText = (TextView) findViewById(R.id.video_column);
		urlEdit = (EditText) findViewById(R.id.video_url);
		contentText = (TextView) findViewById(R.id.video_content);
		mediaTitleText = (TextView) findViewById(R.id.media_title);
		coverImage = (ImageView) findViewById(R.id.video_image);

		visibleLine = findViewById(R.id.visible_line);
		visibleLinear = findViewById(R.id.visible_linear);
		videoVisibleOut = (LinearLayout) findViewById(R.id.video_visible_out);
		videoVisibleOutCheck = (CheckBox) findViewById(R.id.video_visible_out_check);
		videoVisibleProduct = (LinearLayout) findViewById(R.id.video_visible_product);
		videoVisibleProductCheck = (CheckBox) findViewById(R.id.video_visible_product_check);
		videoVisibleLib = (LinearLayout) findViewById(R.id.video_visible_lib);
		videoVisibleLibCheck = (CheckBox) findViewById(R.id.video_visible_lib_check);

		mediaList = (ListView) findViewById(R.id.media_list);

		completeButton = (Button) findViewById(R.id.video_complete);
		addGoodButton = (Button) findViewById(R.id.video_add_good);
		addMediaButton = (Button) findViewById(R.id.video_add_media);
	}

	@Override
	protected void initData() {
		backImage.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		typeText.setOnClickListener(this);
		columnText.setOnClickListener(this);
		contentText.setOnClickListener(this);
		coverImage.setOnClickListener(this);
		videoVisibleOut.setOnClickListener(this);
		videoVisibleOutCheck.setOnClickListener(this);
		videoVisibleProduct.setOnClickListener(this);
		videoVisibleProductCheck.setOnClickListener(this);
		videoVisibleLib.setOnClickListener(this);
		videoVisibleLibCheck.setOnClickListener(this);
		completeButton.setOnClickListener(this);
		addGoodButton.setOnClickListener(this);
		addMediaButton.setOnClickListener(this);

		imagePicker = new ImagePicker(this);
		mediaItems = new ArrayList<>();
		// The adapter is built with false as its third argument and with this list instance, which
		// later code mutates in place.
		mediaAdapter = new MediaAddAdapter(this, mediaItems, false);
		mediaAdapter.setListener(this);
		mediaList.setAdapter(mediaAdapter);

		// Categories load once per activity. Columns instead reload in every onResume.
		loadCategories();

		// With a "Video" extra the screen is in edit mode and fetches the full detail by id;
		// without one it starts from an empty entry.
		videoItem = (VideoItem) getIntent().getSerializableExtra("Video");
		if (videoItem != null) { // 编辑条目
			loadVideoDetail(videoItem.getId());
		} else { // 新建条目
			videoItem = new VideoItem();
		}
	}

	/**
	 * Checks fields in a fixed order and stops at the first empty one. It shows that field's
	 * message, focuses or opens that field, and returns null, which every caller takes as "send
	 * nothing". For example, with a name filled in and an empty author, the author message shows,
	 * the author box is focused and null is returned. Checkboxes map to "1" or "0".
	 */
	private HashMap<String, Object> buildVideoParams() {
		HashMap<String, Object> params = null;
		String name = nameEdit.getText().toString();
		String author = authorEdit.getText().toString();
		String source = sourceEdit.getText().toString();
		String referenceCode = urlEdit.getText().toString();
		// The summary comes from videoItem, which only the rich-text reply or a loaded detail
		// fills, so the text shown in contentText is not read here.
		String introduction = videoItem.getSummary();
		String status = videoVisibleOutCheck.isChecked() ? "1" : "0";
		String forShare = videoVisibleLibCheck.isChecked() ? "1" : "0";
		String relMershandise = videoVisibleProductCheck.isChecked() ? "1" : "0";
		if (StringUtils.isEmpty(name)) {
			showToastRes(R.string.active_title_hint);
			nameEdit.requestFocus();
		} else if (StringUtils.isEmpty(author)) {
			showToastRes(R.string.please_author_hint);
			authorEdit.requestFocus();
		} else if (StringUtils.isEmpty(source)) {
			showToastRes(R.string.please_originally_published_hint);
			sourceEdit.requestFocus();
		} else if (StringUtils.isEmpty(introduction)) {
			showToastRes(R.string.please_brief_introduction);
			// Clicking opens the rich-text editor, so the user lands straight in the missing
			// field.
			contentText.performClick();
		} else if (StringUtils.isEmpty(referenceCode)) {
			showToastRes(R.string.please_generic_code);
			urlEdit.requestFocus();
		} else if (StringUtils.isEmpty(categoryId)) {
			showToastRes(R.string.please_choose_type);
			// Opens the category dialog, or shows a toast when categories failed to load.
			typeText.performClick();
		} else if (StringUtils.isEmpty(primaryImage)) {
			showToastRes(R.string.please_add_main_image);
			// Opens the image source popup, so the user can supply the missing cover.
			coverImage.performClick();
		} else {
			params = new HashMap<>();
			params.put("author", author);
			params.put("categoryId", categoryId);
			params.put("content", referenceCode);
			params.put("summary", introduction);
			params.put("title", name);
			// An empty topicId leaves the key out, rather than sending an empty value.
			if (!StringUtils.isEmpty(topicId))
				params.put("topicId", topicId);
			params.put("source", source);
			params.put("forShare", forShare);
			params.put("relMershandise", relMershandise);
			params.put("status", status);
			params.put("primaryImage", primaryImage);
			params.put("wemediaType", "2");
			params.put("type", "4");
		}
		return params;
	}

	/**
	 * 加载类型
	 */
	private void loadCategories() {
		// A fresh list has to be assigned before the callback is built, because
		// CategoryListCallback takes this field's list instance in its constructor.
		categoryList = new ArrayList<>();
		HttpClient.get().url("https://api.mediashop.example/wemedia/list-category")
				.addParams("wemediaType", String.valueOf(4)).build().execute(new CategoryListCallback(this));
	}

	/**
	 * 加载栏目
	 */
	private void loadColumns() {
		// A new empty list replaces the old one on every call. A successful response appends to
		// it, and a failure sets it to null. showColumnDialog reads these three states.
		columnList = new ArrayList<>();
		HttpClient.get().url("https://api.mediashop.example/wemedia/topic/list").build().execute(new Callback() {

			@Override
			public void onGetResponse(String response) {
				ArrayList<Category> list = JsonParser.parseTopicList(response);
				// A null or empty parse leaves the list empty, which the column dialog treats as
				// "no columns set yet".
				if (list != null && list.size() > 0) {
					columnList.addAll(list);
				}
			}

			@Override
			public void onFailed(Call call, IOException e) {
				columnList = null;
			}
		});
	}

	/**
	 * 创建新视频
	 */
	private void submitNewVideo() {
		HashMap<String, Object> params = buildVideoParams();
		// A null result means validation already showed its message, so nothing is sent.
		if (params != null) {
			showProgressDialog("正在创建视频");
			RequestBuilder2 builder = HttpClient.post();
			builder.url("https://api.mediashop.example/wemedia/add");
			builder.params(params);
			// Each attached item adds one more repeated form field: goods and services go under
			// shopMerchandiseIds and all other types under wemediaIds. For example, [good A, video
			// B, service C] sends shopMerchandiseIds=A, wemediaIds=B and shopMerchandiseIds=C.
			if (mediaItems != null && mediaItems.size() > 0) {
				for (int i = 0; i < mediaItems.size(); i++) {
					MediaItem item = mediaItems.get(i);
					if (item.getMediaType().equals(MediaItem.MediaType.GOOD) || item.getMediaType().equals(MediaItem.MediaType.SERVICE)) {
						builder.addParam(new FormParam("shopMerchandiseIds", item.getId()));
					} else {
						builder.addParam(new FormParam("wemediaIds", item.getId()));
					}
				}
			}
			builder.build().execute(new Callback() {

				@Override
				public void onGetResponse(String response) {
					dismissProgressDialog();
					try {
						JSONObject responseObj = new JSONObject(response);
						// A reply without responseStatus falls back to SERVER_ERROR, so it counts
						// as a failure.
						int responseStatus = JsonUtils.getInt(responseObj, "responseStatus",
								RequestStatus.SERVER_ERROR);
						if ((responseStatus == RequestStatus.NORMAL)) {
							showToast("视频创建成功");
							// The screen closes only on success; on failure it stays open with its
							// input so the user can retry.
							finish();
						} else {
							// Non-normal statuses and unparseable bodies both reuse the failure
							// branch, which shows the same toast.
							onFailed(null, null);
						}
					} catch (Exception e) {
						onFailed(null, null);
					}
				}

				@Override
				public void onFailed(Call call, IOException e) {
					dismissProgressDialog();
					showToast("创建视频失败");
				}
			});
		}
	}

	/**
	 * 修改视频信息
	 */
	private void submitVideoUpdate() {
		HashMap<String, Object> params = buildVideoParams();
		if (params != null) {
			showProgressDialog("修改视频信息");
			RequestBuilder2 builder = HttpClient.post();
			builder.url("https://api.mediashop.example/wemedia/update");
			builder.params(params);
			// Update differs from create only in the endpoint and in this id of the loaded entry.
			builder.addParams("wemediaId", videoItem.getId());
			if (mediaItems != null && mediaItems.size() > 0) {
				for (int i = 0; i < mediaItems.size(); i++) {
					MediaItem item = mediaItems.get(i);
					if (item.getMediaType().equals(MediaItem.MediaType.GOOD) || item.getMediaType().equals(MediaItem.MediaType.SERVICE)) {
						builder.addParam(new FormParam("shopMerchandiseIds", item.getId()));
					} else {
						builder.addParam(new FormParam("wemediaIds", item.getId()));
					}
				}
			}
			builder.build().execute(new Callback() {

				@Override
				public void onGetResponse(String response) {
					dismissProgressDialog();
					try {
						JSONObject responseObj = new JSONObject(response);
						int responseStatus = JsonUtils.getInt(responseObj, "responseStatus",
								RequestStatus.SERVER_ERROR);
						if ((responseStatus == RequestStatus.NORMAL)) {
							showToast("视频修改成功");
							finish();
						} else {
							onFailed(null, null);
						}
					} catch (Exception e) {
						onFailed(null, null);
					}
				}

				@Override
				public void onFailed(Call call, IOException e) {
					dismissProgressDialog();
					showToast("修改视频失败");
				}
			});
		}
	}

	/**
	 * 获取视频详情
	 */
	private void loadVideoDetail(String videoId) {
		// Any failure here closes the screen, because edit mode needs the loaded detail to work.
		showProgressDialog(getString(R.string.obtain_video_info));
		HttpClient.get().addParams("wemediaId", videoId).url("https://api.mediashop.example/wemedia/detail").build()
				.execute(new Callback() {

			@Override
			public void onGetResponse(String response) {
				dismissProgressDialog();
				try {
					JSONObject responseObj = new JSONObject(response);
					int responseStatus = JsonUtils.getInt(responseObj, "responseStatus",
							RequestStatus.SERVER_ERROR);
					if ((responseStatus == RequestStatus.NORMAL)) {
						// Fields are read from the "result" object only when the status is normal.
						JSONObject resultObj = JsonUtils.getJSONObject(responseObj, "result", new JSONObject());
						if (resultObj != null)
							fillVideoFromJson(resultObj);
					} else {
						onFailed(null, null);
						finish();
					}
				} catch (Exception e) {
					onFailed(null, null);
					finish();
				}
			}

			@Override
			public void onFailed(Call call, IOException e) {
				dismissProgressDialog();
				showToastRes(R.string.fail_get_video_info);
				finish();
			}
		});
	}

	/**
	 * 封面上传
	 * 
	 * @param filePath
	 */
	private void uploadCoverImage(String filePath) {
		// Without a network the method returns before showing any dialog.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.request_check_net));
			return;
		}
		showLoadingDialog();
		final File file = new File(filePath);
		// When the compressed file is not on disk, no request is sent.
		if (file.exists()) {
			RequestBuilder2 builder = HttpClient.post();
			builder.url("https://api.mediashop.example/wemedia-image/add-image-from-upload");
			builder.addFile("uploadImage", file.getName(), file);
			builder.build().execute(new Callback() {
				@Override
				public void onGetResponse(String response) {
					dismissProgressDialog();
					try {
						JSONObject jsonObj = new JSONObject(response);
						int responseStatus = JsonUtils.getInt(jsonObj, "responseStatus",
								RequestStatus.SERVER_ERROR);
						if (responseStatus == RequestStatus.NORMAL) {
							JSONObject resultObj = JsonUtils.getJSONObject(jsonObj, "result", new JSONObject());
							if (resultObj != null) {
								// Keeps the previous cover URL if the reply has no fullImageUrl,
								// then shows whichever URL is current.
								primaryImage = JsonUtils.getString(resultObj, "fullImageUrl", primaryImage);
								ImageLoader.getInstance().displayImage(primaryImage, coverImage);
							}
						} else {
							onFailed(null, null);
						}
					} catch (Exception e) {
						onFailed(null, null);
					}
				}

				@Override
				public void onFailed(Call call, IOException e) {
					dismissProgressDialog();
					showToastRes(R.string.video_image_upload_failed);
				}
			});
		}
	}

	/**
	 * 解析资料数据
	 * 
	 * @param json
	 */
	private void fillVideoFromJson(JSONObject json) {
		// Goods are added before media, so attached goods come first in the list. The map is then
		// rebuilt from the list, so two items sharing an id stay twice in the list but once in the
		// map.
		JSONArray merchandiseArr = JsonUtils.getJSONArray(json, "shopMerchandiseList", new JSONArray());
		if (merchandiseArr != null && merchandiseArr.length() > 0)
			mediaItems.addAll(MediaParser.parseMerchandiseList(merchandiseArr));

		JSONArray videoArr = JsonUtils.getJSONArray(json, "wemediaList", new JSONArray());
		if (videoArr != null && videoArr.length() > 0)
			mediaItems.addAll(MediaParser.parseWemediaList(videoArr));

		for (int i = 0; i < mediaItems.size(); i++) {
			mediaMap.put(mediaItems.get(i).getId(), mediaItems.get(i));
		}

		// Missing string fields become "", so the setters never receive null from here.
		videoItem.setId(JsonUtils.getString(json, "id", ""));
		videoItem.setCategoryId(JsonUtils.getString(json, "categoryId", ""));
		videoItem.setCategoryName(JsonUtils.getString(json, "categoryName", ""));
		videoItem.setTitle(JsonUtils.getString(json, "title", ""));
		videoItem.setAuthor(JsonUtils.getString(json, "author", ""));
		videoItem.setSource(JsonUtils.getString(json, "source", ""));
		videoItem.setSummary(JsonUtils.getString(json, "summary", ""));
		videoItem.setTopicId(JsonUtils.getString(json, "topicId", ""));
		videoItem.setTopicName(JsonUtils.getString(json, "topicName", ""));
		videoItem.setContent(JsonUtils.getString(json, "content", ""));
		videoItem.setPrimaryImage(JsonUtils.getString(json, "primaryImage", ""));

		String status = JsonUtils.getString(json, "status", "");
		String forShare = JsonUtils.getString(json, "forShare", "");
		String relMershandise = JsonUtils.getString(json, "relMershandise", "");
		// A flag is on only for the exact string "1". For example, status "0", "true" or absent
		// all leave the entry not public.
		videoItem.setOpen(status.equals("1") ? true : false);
		videoItem.setForShare(forShare.equals("1") ? true : false);
		videoItem.setRelMerchandise(relMershandise.equals("1") ? true : false);
		showVideoToUi(videoItem);
	}

	/**
	 * 将视频展示到UI上（编辑）
	 * 
	 * @param item
	 */
	private void showVideoToUi(VideoItem item) {
		// This is the only place that sets editMode. It copies the selections from videoItem,
		// which is the same object the single caller passes as item.
		LogUtils.log(TAG, "setVideoToUI", item.toString());
		editMode = true;
		categoryId = videoItem.getCategoryId();
		topicId = videoItem.getTopicId();
		primaryImage = videoItem.getPrimaryImage();
		nameEdit.setText(item.getTitle());
		authorEdit.setText(item.getAuthor());
		urlEdit.setText(item.getContent());
		typeText.setText(item.getCategoryName());
		columnText.setText(StringUtils.isEmpty(item.getTopicName()) ? "" : item.getTopicName());
		sourceEdit.setText(item.getSource());
		// Strips all HTML tags and &nbsp; so the summary reads as plain text. videoItem keeps the
		// original HTML, and that is what gets submitted.
		contentText.setText(StringUtils.isEmpty(item.getSummary()) ? "" : Jsoup.clean(item.getSummary(), Whitelist.none()).replaceAll("&nbsp;", ""));
		ImageLoader.getInstance().displayImage(primaryImage, coverImage);
		videoVisibleOutCheck.setChecked(item.isOpen());
		videoVisibleProductCheck.setChecked(item.isRelMerchandise());
		videoVisibleLibCheck.setChecked(item.isForShare());

		mediaAdapter.notifyDataSetChanged();
		if (mediaItems.size() > 0) {
			mediaTitleText.setVisibility(View.VISIBLE);
		} else {
			mediaTitleText.setVisibility(View.GONE);
		}
		// Height is recomputed after every change to the attached list, so all rows show inside
		// the scroll view.
		ListViewUtils.setListViewHeight(mediaList);

		titleText.setText("编辑转载视频");

		// Only the text fields, summary and cover are locked. The type and column pickers, the
		// attach buttons and complete stay active, and the visibility block is hidden.
		if (videoItem.getType().equals("3")) {// 引用视频不能编辑，将输入框全部置灰
			titleText.setText("编辑引用视频");
			visibleLine.setVisibility(View.GONE);
			visibleLinear.setVisibility(View.GONE);
			nameEdit.setEnabled(false);
			nameEdit.setFocusable(false);
			nameEdit.setFocusableInTouchMode(false);
			authorEdit.setEnabled(false);
			authorEdit.setFocusable(false);
			authorEdit.setFocusableInTouchMode(false);
			sourceEdit.setEnabled(false);
			sourceEdit.setFocusable(false);
			sourceEdit.setFocusableInTouchMode(false);
			urlEdit.setEnabled(false);
			urlEdit.setFocusable(false);
			urlEdit.setFocusableInTouchMode(false);
			contentText.setEnabled(false);
			contentText.setClickable(false);
			contentText.setFocusable(false);
			contentText.setFocusableInTouchMode(false);
			coverImage.setEnabled(false);
			coverImage.setClickable(false);
			coverImage.setFocusable(false);
			coverImage.setFocusableInTouchMode(false);
		}
	}

	/**
	 * 显示类型对话框
	 */
	private void showTypeDialog() {
		// A null list or an empty list, meaning no categories were loaded, gets the same failure
		// toast.
		if (categoryList != null && categoryList.size() > 0) {
			final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.layout_dialog_sort_media_list, null);
			Window window = dialog.getWindow();
			// 50 pixels of horizontal padding on a full-width window keeps the dialog inset from
			// the screen edges.
			window.getDecorView().setPadding(50, 0, 50, 0);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
			dialog.setContentView(view);
			dialog.show();

			SortListAdapter adapter = new SortListAdapter(categoryList, this, false);
			adapter.setListener(new SortListAdapter.SortListAdapterListener() {

				@Override
				public void onSortItemClick(int position, Category item) {
					// The position indexes categoryList directly, because the adapter was built
					// over this same list.
					Category category = categoryList.get(position);
					categoryId = category.getId();
					String name = category.getName();
					typeText.setText(name);
					dialog.dismiss();
				}
			});
			ListView sortList = (ListView) view.findViewById(R.id.sort_list);
			sortList.setAdapter(adapter);

			TextView listTitle = (TextView) view.findViewById(R.id.list_title);
			View ok = view.findViewById(R.id.ok);
			View cancel = view.findViewById(R.id.cancel);
			listTitle.setText(getString(R.string.please_choose_theme));
			// There is no confirm button: tapping a row selects it and closes the dialog, and
			// cancel only closes.
			ok.setVisibility(View.GONE);
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			showToastRes(R.string.fail_get_type_info);
		}
	}

	/**
	 * 显示栏目对话框
	 */
	private void showColumnDialog() {
		// An empty list also covers a still-running request, since loadColumns clears it, and the
		// user is sent to the settings screen; a failed request leaves the list null.
		if (columnList == null) {
			showToastRes(R.string.fail_column);
		} else if (columnList.size() == 0) {
			showToast("您还未设置栏目");
			openActivity(MediaSettingActivity.class);
		} else {
			// Same dialog layout as the type dialog, but backed by columnList and writing topicId.
			final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.layout_dialog_sort_media_list, null);
			Window window = dialog.getWindow();
			window.getDecorView().setPadding(50, 0, 50, 0);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
			dialog.setContentView(view);
			dialog.show();

			SortListAdapter adapter = new SortListAdapter(columnList, this, false);
			adapter.setListener(new SortListAdapter.SortListAdapterListener() {

				@Override
				public void onSortItemClick(int position, Category item) {
					Category category = columnList.get(position);
					topicId = category.getId();
					String name = category.getName();
					columnText.setText(name);
					dialog.dismiss();
				}
			});
			ListView sortList = (ListView) view.findViewById(R.id.sort_list);
			sortList.setAdapter(adapter);

			TextView listTitle = (TextView) view.findViewById(R.id.list_title);
			View ok = view.findViewById(R.id.ok);
			View cancel = view.findViewById(R.id.cancel);
			listTitle.setText(R.string.active_column_hint);
			ok.setVisibility(View.GONE);
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume means columns created in MediaSettingActivity show up when the
		// user comes back.
		loadColumns();
	}

	@Override
	public void onClick(View v) {
		// Also receives the popup's photo buttons, because ImageSourcePopup is given this activity
		// as its click listener.
		switch (v.getId()) {
		case R.id.titlebar_tonglif_back:
			finish();
			break;
		case R.id.video_type:
			showTypeDialog();
			break;
		case R.id.video_column:
			showColumnDialog();
			break;
		case R.id.video_content:
			Intent intent = new Intent(this, RichEditActivity.class);
			// The current HTML summary goes to the editor with a "from" code of 107. onNewIntent
			// handles the "RichText" reply.
			intent.putExtra("bundle", StringUtils.isEmpty(videoItem.getSummary()) ? "" : videoItem.getSummary());
			intent.putExtra("from", 107);
			startActivity(intent);
			break;
		case R.id.video_image:
			ViewUtils.hideSoftInput(v);
			View rootView = getWindow().getDecorView();
			imagePopup = new ImageSourcePopup(this, this);
			imagePopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
			break;
		// Tapping the row or the checkbox itself flips the same box.
		case R.id.video_visible_out: // 是否公开
			videoVisibleOutCheck.setChecked(!videoVisibleOutCheck.isChecked());
			break;
		case R.id.video_visible_product: // 允许关联商品
			videoVisibleProductCheck.setChecked(!videoVisibleProductCheck.isChecked());
			break;
		case R.id.video_visible_lib: // 视频共享
			videoVisibleLibCheck.setChecked(!videoVisibleLibCheck.isChecked());
			break;
		case R.id.video_add_good: // 添加商品
			// Goods and media share one limit of 50 attached items. At 50 the picker does not
			// open.
			if (mediaItems.size() >= 50) {
				showToast("添加数量超过限制");
				break;
			}
			Intent addGoodIntent = new Intent(this, MediaAddGoodActivity.class);
			MediaBundle bundle = new MediaBundle();
			bundle.setMediaMap(mediaMap);
			addGoodIntent.putExtra("bundle", bundle);
			// Both pickers use request code 10002. onActivityResult uses that code to skip the
			// image path, and routes their replies by result code instead.
			startActivityForResult(addGoodIntent, 10002);
			break;
		case R.id.video_add_media: // 添加媒体
			if (mediaItems.size() >= 50) {
				showToast("添加数量超过限制");
				break;
			}
			Intent addMediaIntent = new Intent(this, MediaAddInsetActivity.class);
			MediaBundle mediaBundle = new MediaBundle();
			mediaBundle.setMediaMap(mediaMap);
			addMediaIntent.putExtra("bundle", mediaBundle);
			startActivityForResult(addMediaIntent, 10002);
			break;
		case R.id.video_complete:
			if (editMode) {
				submitVideoUpdate();
			} else {
				submitNewVideo();
			}
			break;
		case R.id.btn_take_photo:
			if (imagePopup != null)
				imagePopup.dismiss();
			imagePicker.captureFromCamera();
			break;
		case R.id.btn_pick_photo:
			if (imagePopup != null)
				imagePopup.dismiss();
			imagePicker.pickFromGallery();
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A "Good" reply only scrolls down. A "RichText" reply stores the new HTML summary and
		// shows it without tags.
		if (intent.getStringExtra("from") != null) {
			String from = intent.getStringExtra("from");
			if (from.equals("Good")) {
				// The two nested posts defer the scroll to later main-thread passes, so it runs
				// after pending layout changes.
				handler.post(new Runnable() {

					@Override
					public void run() {
						scrollView.post(new Runnable() {

							@Override
							public void run() {
								scrollView.fullScroll(View.FOCUS_DOWN);
							}
						});
					}
				});
			} else if (from.equals("RichText")) {
				String content = intent.getStringExtra("bundle");
				videoItem.setSummary(content);
				String str = Jsoup.clean(content, Whitelist.none());
				str = str.replaceAll("&nbsp;", "");
				contentText.setText(StringUtils.isEmpty(str) ? "" : str);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result not tagged 10002 is treated as a camera or gallery result; imagePicker
		// maps it to a file path, which is empty when there is nothing to use.
		if (resultCode == RESULT_OK && requestCode != 10002) {
			String capturePath = imagePicker.getResultPath(requestCode, resultCode, data);
			if (!StringUtils.isEmpty(capturePath)) {
				try {
					// Each compressed copy gets a new file name from the current time in
					// milliseconds, so earlier copies are not overwritten.
					String newPath = AppConfig.IMAGE_CACHE_DIR + File.separator + System.currentTimeMillis() + ".jpg";
					File file = new File(newPath);
					if (!file.exists()) {
						file.createNewFile();
					}
					// The compressed file's path is what gets uploaded, not the original capture.
					uploadCoverImage(ImageUtils.compressToFile(ImageUtils.loadBitmap(capturePath), newPath, 500));
				} catch (IOException e) {
					e.printStackTrace();
					showToastRes(R.string.video_image_upload_failed);
				}
			}
		}
		// Result codes 1007 and 1010 both load the returned selection, whatever the request code.
		switch (resultCode) {
		case 1007:
			onMediaResult(data);
			break;
		case 1010:
			onMediaResult(data);
			break;
		}
	}

	@SuppressWarnings("unchecked")
	private void onMediaResult(Intent data) {
		// Replaces the attached set with the bundle's map and rebuilds the list from it, so items
		// removed in the picker disappear here too.
		mediaItems.clear();
		mediaMap.clear();
		MediaBundle bundle = (MediaBundle) data.getSerializableExtra("bundle");
		mediaMap = bundle.getMediaMap();
		mediaItems.addAll(MediaListUtil.toMediaList(mediaMap));
		mediaAdapter.notifyDataSetChanged();
		if (mediaItems.size() > 0) {
			mediaTitleText.setVisibility(View.VISIBLE);
		} else {
			mediaTitleText.setVisibility(View.GONE);
		}
		ListViewUtils.setListViewHeight(mediaList);
		LogUtils.log(TAG, "mMediaList", mediaItems.size());
		handler.post(new Runnable() {

			@Override
			public void run() {
				scrollView.post(new Runnable() {

					@Override
					public void run() {
						scrollView.fullScroll(View.FOCUS_DOWN);
					}
				});
			}
		});
	}

	@Override
	public void onMediaSelected(int count) {
	}

	@Override
	public void onMediaDeleted(int id) {
		// The id is used as a list position. The matching key also leaves the map, so the pickers
		// no longer show that item as attached.
		String mediaKey = mediaItems.get(id).getId();
		mediaMap.remove(mediaKey);
		mediaItems.remove(id);
		mediaAdapter.notifyDataSetChanged();
		if (mediaItems.size() > 0) {
			mediaTitleText.setVisibility(View.VISIBLE);
		} else {
			mediaTitleText.setVisibility(View.GONE);
		}
		ListViewUtils.setListViewHeight(mediaList);

		handler.post(new Runnable() {

			@Override
			public void run() {
				scrollView.post(new Runnable() {

					@Override
					public void run() {
						scrollView.fullScroll(View.FOCUS_DOWN);
					}
				});
			}
		});
	}

	@Override
	public void onMediaMoved(int id) {
	}


	/** The video categories, for the type dialog. */
	static class CategoryListCallback extends MediaCategoriesCallback {
		/**
		 * Reads activity.categoryList when it is constructed, so it must be created after
		 * loadCategories assigns the new list.
		 */
		CategoryListCallback(VideoReprintActivity activity) {
			super(MediaCategoriesCallback.categories(activity.categoryList));
		}
	}
}
