/*
 * Screen for creating a 21-day plan, or editing one passed in as the "book" extra, by filling in a
 * cover image, title, prize, description, category and end time. The cover comes from the camera
 * or gallery, is cropped by CropImageActivity and uploaded, or is picked from the media library as
 * a ready URL; either way the result ends up in imageUrl. Categories are fetched once at start and
 * cached for the selection dialog. Publishing validates the form and then posts it to the create
 * or update endpoint. A successful create opens BookDay21SignActivity with the plan the server
 * returns.
 */
package com.syrilio.android.client.ui.book.day21;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.SortSingleAdapter;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.NetImage;
import com.syrilio.android.client.model.ReadPlan;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.media.MediaImageLibraryActivity;
import com.syrilio.android.client.ui.shop.goods.image.ImagePicker;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.crop.CropImageActivity;
import com.syrilio.android.client.view.popup.PhotoPopup;
import com.syrilio.android.client.view.timepicker.OnTimeSelectListener;
import com.syrilio.android.client.view.timepicker.TimePickerDialog2;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookDay21Activity extends BaseActivity implements View.OnClickListener{

	/**
	 * Set only in edit mode, from the "book" extra; publish reads its planId for the update
	 * request.
	 */
	private ReadPlan plan;

	private ImageView backButton;
	private TextView titleText;

	private ImageView coverImage;
	private TextView coverChangeText;

	private EditText titleInput;
	private EditText rewardInput;
	private LinearLayout categoryLayout;
	private TextView categoryText;
	private EditText descriptionInput;
	private TextView endTimeText;
	private Button publishButton;

	private PhotoPopup photoPopup;
	private ImagePicker imagePicker;

	/*标识是新建还是修改*/
	private boolean isNew;

	/**
	 * Set to empty in create mode, prefilled from the plan in edit mode, and replaced after an
	 * upload or a media-library pick; publish refuses to send while it is empty.
	 */
	private String imageUrl; //图片地址

	/**
	 * Stays null until the user picks a date, even in edit mode, so an unchanged end time is never
	 * sent on update.
	 */
	private Long endTime; //过期时间

	/**
	 * Filled asynchronously by loadCategories; showCategoryDialog treats an empty list as a failed
	 * load.
	 */
	private ArrayList<Category> categories;

	/**
	 * In edit mode it is rebuilt from the plan's category id and name; otherwise it holds the
	 * instance chosen from categories.
	 */
	private Category selectedCategory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_day21);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		backButton = (ImageView)findViewById(R.id.title_back);
		titleText = (TextView)findViewById(R.id.title_name);

		coverImage = (ImageView)findViewById(R.id.layer_image);
		coverChangeText = (TextView)findViewById(R.id.cover_image_change);

		titleInput = (EditText)findViewById(R.id.read_title);
		rewardInput = (EditText)findViewById(R.id.read_reword);
		categoryLayout = (LinearLayout)findViewById(R.id.linear_category);
		categoryText = (TextView)findViewById(R.id.linear_category_text);
		descriptionInput = (EditText)findViewById(R.id.read_info);
		endTimeText = (TextView)findViewById(R.id.read_end);
		publishButton = (Button)findViewById(R.id.read_publish);
	}

	@Override
	protected void initData() {
		coverChangeText.setText("选择");
		// A missing extra means create mode; any extra means edit mode, and the fields below are
		// prefilled from plan.
		Serializable extra = getIntent().getSerializableExtra("book");
		if(null == extra){
			isNew = true;
			imageUrl = "";
			titleText.setText(String.valueOf("掌灯21天"));
		}else {
			if(extra instanceof ReadPlan){
				plan = (ReadPlan)extra;
			}
			titleText.setText(String.valueOf("编辑掌灯21天"));
			titleInput.setText(plan.getTitle());
			rewardInput.setText(plan.getPrize());
			descriptionInput.setText(plan.getDescription());
			endTimeText.setText(DateUtils.format(plan.getEndTime(), DateUtils.DATE_MINUTE_FORMAT));
			imageUrl = plan.getImgUrl();
			// The label switches to "更换" only when the plan already has a cover; otherwise it
			// keeps the "选择" set above.
			if(!StringUtils.isEmpty(imageUrl)){
				coverChangeText.setText("更换");
				coverChangeText.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(imageUrl, coverImage);
			}
			if(!StringUtils.isEmpty(plan.getCategoryName())){
				selectedCategory = new Category();
				selectedCategory.setCategoryId(plan.getCategoryId());
				selectedCategory.setName(plan.getCategoryName());
				categoryText.setText(selectedCategory.getName());
			}
		}
		// The picker must exist before any popup button click, because the camera and gallery
		// cases call into it.
		imagePicker = new ImagePicker(this);

		backButton.setOnClickListener(this);
		coverImage.setOnClickListener(this);
		coverChangeText.setOnClickListener(this);
		categoryLayout.setOnClickListener(this);
		endTimeText.setOnClickListener(this);
		publishButton.setOnClickListener(this);

		//获取掌灯计划分类
		loadCategories();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.title_back:
				finish();
				break;
			case R.id.layer_image:
				// The popup is anchored to the decor view, and this activity is passed as its
				// click listener, so its buttons arrive back here as the btn_ cases below.
				View root = getWindow().getDecorView();
				photoPopup = new PhotoPopup(this, this, false);
				photoPopup.showAtLocation(root, Gravity.CENTER, 0, 0);
				DisplayUtils.hideKeyboard(v);
				break;
			case R.id.cover_image_change:
				// Delegates to the cover image's own click, so both views open the same photo
				// popup.
				coverImage.performClick();
				break;
			case R.id.linear_category:
				showCategoryDialog();
				break;
			case R.id.read_end:
				// 21 days times 86,400,000 ms gives 1,814,400,000 ms, which still fits in an int
				// before being added to the long current time.
				final long threeWeeksLaterMillis = System.currentTimeMillis() + 21 * 86400000;
				Date threeWeeksLater=new Date(threeWeeksLaterMillis);
				new TimePickerDialog2.TimePickerBuilder(getSupportFragmentManager())
						.setListener(new OnTimeSelectListener() {
					@Override
					public void onTimeSelected(Date date) {
						endTimeText.setText(DateUtils.DATE_MINUTE_FORMAT.format(date));
						endTime = DateUtils.toMillis(date);
					}
				}).setMinDate(threeWeeksLater).setCurrentDate(threeWeeksLater).setShowTime(true).build().show();
				break;
			case R.id.read_publish: //发布
				publish();
				break;
			// Each popup action dismisses the popup first; photoPopup is null only if the cover
			// was never clicked.
			case R.id.btn_take_photo:
				if(photoPopup != null){
					photoPopup.dismiss();
				}
				imagePicker.captureFromCamera();
				break;
			case R.id.btn_pick_photo:
				if(photoPopup != null){
					photoPopup.dismiss();
				}
				imagePicker.pickFromGallery();
				break;
			case R.id.btn_system_photo: //系统图库
				if(photoPopup != null){
					photoPopup.dismiss();
				}
				// The library screen returns a finished image URL rather than a file, so its
				// result skips cropping and uploading (see onActivityResult).
				Intent media = new Intent(this, MediaImageLibraryActivity.class);
				media.putExtra("from", 4);
				startActivityForResult(media, 10003);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every successful result except 10002 lands here. 10005 is the cropped image. Any other
		// request code is treated as a picker result whose file path is sent to cropping, so an
		// image goes picker, then crop, then upload.
		if (resultCode == RESULT_OK && requestCode != 10002) {
			if(requestCode == 10005){
				if(data != null){
					handlePickedImage(data);
				}
			}else{
				/*获取选取的图片并进行裁剪*/
				String path = imagePicker.getResultPath(requestCode, resultCode, data);
				startCrop(path);
			}
		}else if(requestCode == 10003 && resultCode == 1012){
			imageUrl = data.getExtras().getString("data");
			ImageLoader.getInstance().displayImage(imageUrl, coverImage);
		}
	}

	private void startCrop(String path){
		Intent intent = new Intent(this, CropImageActivity.class);
		intent.putExtra("path", path);
		/*Type: 裁剪以后的功能类型*/
		intent.putExtra("type", "main_image");
		startActivityForResult(intent, 10005);
		LogUtils.logDebug(tag, "FLAG_CHOOSE_IMG:"+path);
	}

	private void handlePickedImage(Intent data) {
		//获取裁剪后的图片路径
		String path = data.getStringExtra("path");
		// An empty cropped path leaves the current cover unchanged, and nothing is uploaded.
		if(!path.isEmpty()){
			uploadImage(path);
		}
	}
	//获取分类
	private void loadCategories(){
		// The list is reset before the request is sent, so until the response arrives the category
		// dialog sees it empty and shows its failure toast.
		categories = new ArrayList<>();
		OkHttpClientManager.get().url("http://api.service.example/wemedia/list-category")
				.addParams("wemediaType", String.valueOf(6)).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				e.printStackTrace();
				LogUtils.logError(tag, "onError", e.toString());
			}

			@Override
			public void onResponse(String json) {
				LogUtils.logError(tag, "onSuccess", json);
				JSONObject jsonObject = JsonUtils.parseJSONObject(json, new JSONObject());
				// Only statusCode 0 fills the list. Other codes, a missing code (read as -1) and
				// network errors leave it empty, and errors are only logged.
				switch (JsonUtils.getInt(jsonObject, "statusCode", -1)){
					case 0:
						JSONArray array = JsonUtils.getJSONArray(jsonObject, "data", new JSONArray());
						ArrayList<SortInfo> list = JsonParser2.parseSortedNames(array);
						for (int i = 0; i < list.size(); i++) {
							SortInfo info = list.get(i);
							Category category = new Category();
							// Server ids arrive as strings and are parsed to int; a non-numeric id
							// would throw inside this callback.
							category.setCategoryId(Integer.parseInt(info.getId()));
							category.setName(info.getName());
							categories.add(category);
						}
						break;
				}
			}
		});
	}

	private void uploadImage(final String path){
		/*检查网络*/
		if(!NetworkUtils.isNetworkAvailable(this)){
			showToast(getString(R.string.request_check_net));
		}else{
			// A path whose file no longer exists is skipped with no toast and no progress dialog.
			File file = new File(path); //图片文件
			if(file.exists()){
				showProgress();
				OkHttpClientManager.post().url("https://api.service.example/wemedia-image/add-image-from-upload")
						.addFile("uploadImage", file.getName(), file)
						.build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						dismissProgress();
						e.printStackTrace();
						LogUtils.logError(tag, "onError", e.toString());
						showToastById(R.string.fail_server);
					}

					@Override
					public void onResponse(String json) {
						dismissProgress();
						LogUtils.logError(tag, "onSuccess", json);
						JSONObject jsonObject = JsonUtils.parseJSONObject(json, new JSONObject());
						// The same statusCode convention is used here as in publish: 0 is success,
						// 1 is an expired session, and anything else shows the server's "msg". A
						// body that fails to parse becomes an empty object, so it falls through to
						// the default branch.
						switch (JsonUtils.getInt(jsonObject, "statusCode", -1)){
							case 0: //成功
								showToast(getString(R.string.success_upload));
								/*获取图片地址*/
								NetImage image = JsonParser2.parseWemediaImage(jsonObject);
								imageUrl = image.getImageUrl();
								ImageLoader.getInstance().displayImage(imageUrl, coverImage);
								// After a successful upload the label becomes visible and switches
								// to "更换", matching an edit-mode plan that already has a cover.
								coverChangeText.setVisibility(View.VISIBLE);
								coverChangeText.setText("更换");
								break;
							case 1: //过期
								// An expired session opens the login screen but leaves this
								// activity open, so the form is kept for a retry.
								openActivity(LoginActivity.class);
								showToast(getString(R.string.request_overdue));
								break;
							default:
								String msg = JsonUtils.getString(jsonObject, "msg", "");
								showToast(msg);
								break;
						}
					}
				});
			}
		}
	}

	private void publish(){
		String title = titleInput.getText().toString();
		String reward = rewardInput.getText().toString();
		String description = descriptionInput.getText().toString();
		// Checks run in this order and stop at the first failure: cover image, then title, then
		// description. Prize, category and end time are optional.
		if(StringUtils.isEmpty(imageUrl)){
			showToast("请上传主图");
		}else if(StringUtils.isEmpty(title)){
			showToast("请填写标题");
			titleInput.requestFocus();
		}else if(StringUtils.isEmpty(description)){
			showToast("请填写计划描述");
			descriptionInput.requestFocus();
		}else{
			String url = "https://api.service.example/twentyone/create";
			PostBuilder post = OkHttpClientManager.post();
			// Edit mode switches to the update endpoint and identifies the plan by its planId.
			if (!isNew) {
				url = "https://api.service.example/twentyone/update";
				post.addParams("planId", String.valueOf(plan.getPlanId().longValue()));
			}
			// Optional fields are added only when set. For example, a blank prize or an unpicked
			// category is left out of the request rather than sent empty.
			if(endTime != null && endTime != 0){
				post.addParams("endTime", String.valueOf(endTime));
			}
			if (!StringUtils.isEmpty(reward)){
				post.addParams("prize", String.valueOf(reward));
			}
			if(selectedCategory != null){
				post.addParams("category", String.valueOf(selectedCategory.getCategoryId()));
			}
			// The URL is set only after the optional parameters, so the update URL chosen above is
			// the one used.
			post.url(url);
			post.addParams("title", title);
			post.addParams("description", description);
			post.addParams("imgUrl", imageUrl);
			post.build().execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e) {
					LogUtils.logError(tag, "onError", e.toString());
					showToast(getString(R.string.fail_server));
				}

				@Override
				public void onResponse(String json) {
					LogUtils.logError(tag, "onSuccess", json);
					JSONObject jsonObject = JsonUtils.parseJSONObject(json, new JSONObject());
					switch(JsonUtils.getInt(jsonObject,"statusCode",-1)){
						case 0:
							// A new plan is parsed from the response "data" and handed to the sign
							// screen. Both modes then finish this screen, but only on statusCode
							// 0.
							if(isNew){
								showToast("发起成功");
								ReadPlan newPlan = JsonParser2.parsePlan(
										JsonUtils.getJSONObject(jsonObject, "data", new JSONObject()));
								Intent toSign = new Intent(BookDay21Activity.this, BookDay21SignActivity.class);
								toSign.putExtra("data", newPlan);
								startActivity(toSign);
							}else{
								showToast("更新成功");
							}
							finish();
							break;
						case 1:
							openActivity(LoginActivity.class);
							showToast(getString(R.string.request_overdue));
							break;
						default:
							showToast(JsonUtils.getString(jsonObject, "msg", ""));
							break;
					}
				}
			});
		}
	}

	private void showCategoryDialog(){
		// A null or empty list covers both a failed category request and one still in flight.
		if(categories == null || categories.size() == 0){
			showToast("获取分类信息失败");
		}else{
			final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
			View content = LayoutInflater.from(this).inflate(R.layout.layout_dialog_category_single, null);
			//---------设置弹框属性-------
			Window dialogWindow = dialog.getWindow();
			View decorView = dialogWindow.getDecorView();
			// The 50-pixel left and right padding on the decor view, combined with a MATCH_PARENT
			// width, leaves a margin on both sides of the dialog.
			decorView.setPadding(50, 0, 50, 0);//距离左右的padding
			WindowManager.LayoutParams params = dialogWindow.getAttributes();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialogWindow.setAttributes(params);
			dialog.setContentView(content);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			//---------设置data-------
			SortSingleAdapter adapter = new SortSingleAdapter(categories, this, false);
			adapter.setListener(new SortSingleAdapter.OnSortSelectListener() {
				@Override
				public void onSelected(int position) {
					dialog.dismiss();
					selectedCategory = categories.get(position);
					categoryText.setText(selectedCategory.getName());
					categoryText.setTextColor(getResources().getColor(R.color.common_orange));
				}
			});
			ListView listView = (ListView)content.findViewById(R.id.sort_list);
			listView.setAdapter(adapter);
			//---------设置view的显示-------
			TextView title = (TextView)content.findViewById(R.id.list_title);
			View ok = content.findViewById(R.id.ok);
			View cancel = content.findViewById(R.id.cancel);
			title.setText("选择分类");
			ok.setVisibility(View.GONE);
			// Cancel only closes the dialog, and any previously selected category is kept.
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}
}
