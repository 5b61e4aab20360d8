/*
 * Shows the shop's banner image and uploads a replacement. On start the current banner is fetched
 * from the server, and the preview box is sized to the screen width at a 750:352 ratio. onResume
 * shows the session's cached banner until a new image has been picked. A new image is picked
 * through the popup, then the camera or gallery (result codes 1 and 2), then the crop screen
 * (10003), whose returned path goes into signPath. Saving uploads that file and then calls
 * fetchBanner(true), which reads back the stored banner, may update the session and open the
 * fitment screen, then finishes.
 */
package com.syrilio.android.client.ui.shop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.shop.fitment.ShopFitmentActivity;
import com.syrilio.android.client.ui.shop.goods.image.ImagePicker;
import com.syrilio.android.client.utils.DisplayUtils2;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.popup.PhotoPopup;
import com.syrilio.android.client.view.crop.CropImageActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;

import org.json.JSONObject;

public class ShopSignActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Holds the last popup shown so the option clicks can dismiss it; it stays null until the
	 * change button first opens one.
	 */
	private PopupWindow photoPopup;
	private ImageView titleBack;
	private TextView titleName,sizeText;
	private Button changeImageButton,saveButton;
	/**
	 * Launch extra, -1 when absent; only the value 10 makes a successful upload update the cached
	 * shop and open the fitment screen.
	 */
	private int type;
	/**
	 * Path of the cropped image; while it is blank, onResume keeps showing the cached banner and
	 * saving closes the screen without uploading.
	 */
	private String signPath = "";
	private RelativeLayout relativeLayout;
	private ImagePicker photoPicker;
	
	private ImageView signImage;
	/**
	 * Used only for the banner fetched from the server: the default sign drawable shows while
	 * loading, for an empty URI and on failure, and the image is stretched to the view and drawn
	 * with rounded corners of radius 100.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.common_default_shop_signs)
			.showImageForEmptyUri(R.drawable.common_default_shop_signs)
			.showImageOnFail(R.drawable.common_default_shop_signs)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.resetViewBeforeLoading(true)
			.displayer(new RoundedBitmapDisplayer(100))
	.build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_shop_signs);
		titleBack = (ImageView) findViewById(R.id.title_back);
		titleName = (TextView) findViewById(R.id.title_name);
		relativeLayout = (RelativeLayout) findViewById(R.id.relativelayout);
		sizeText = (TextView) findViewById(R.id.size_text);
		signImage = (ImageView) findViewById(R.id.signs_imageview);
		changeImageButton = (Button) findViewById(R.id.changeimage_btn);
		saveButton = (Button) findViewById(R.id.save_btn);
		initData();
	}

	@Override
	protected void initData() {
		titleBack.setOnClickListener(this);
		titleName.setText("店铺招牌");
		saveButton.setOnClickListener(this);
		// Only read after a successful upload, inside fetchBanner.
		type = getIntent().getIntExtra("type",-1);
		changeImageButton.setOnClickListener(this);
		photoPicker = new ImagePicker(this);
		
		//获取已有照片
		fetchBanner(false);
		
		int screenward = DisplayUtils2.getScreenWidth(this);
		// Keeps a 750:352 width-to-height ratio; a 1080 px wide screen gives 1080*352/750 = 506,
		// because integer division drops the .88.
		int screenhigh = screenward*352/750;
		// The size hint reads like "1080 * 506", the recommended pixel size for the banner.
		sizeText.setText(String.valueOf(screenward+" * "+screenhigh));
		ViewUtils.setViewMargins(relativeLayout,screenward, screenhigh, 0, 0, 0, 10);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		//获取缓存的店铺信息中的招牌图片
		Shop shop = UserSession.getShopInfo(this);
		// Runs on every resume, so unless an image has been picked, the banner cached in the session
		// is shown again after returning from another screen. No options are passed, so the loader's defaults apply here.
		if(shop != null && StringUtils.isBlank(signPath) && !StringUtils.isEmpty(shop.getBanner())){
			String signCache = shop.getBanner();
			ImageLoader.getInstance().displayImage(signCache, signImage);
		}
	}
	
	private void loadPickedImage(Intent data) {
		// The crop screen returns the cropped file's path here; the scaled bitmap is only a
		// preview, and the stored path is what uploadSign sends.
		String path = data.getStringExtra("path");
		if(!path.isEmpty()){
			ImagePicker imagePicker = new ImagePicker(this);
			signImage.setImageBitmap(imagePicker.decodeScaledBitmap(path));
			signPath = path;
		}
	}

	private void startCrop(String outputPath) {
		Intent intent = new Intent(this, CropImageActivity.class);
		intent.putExtra("path", outputPath);
		intent.putExtra("type", "sign");
		// onActivityResult matches 10003 to send the crop result into loadPickedImage.
		startActivityForResult(intent, 10003);
		LogUtils.logDebug(tag, "FLAG_CHOOSE_IMG:" + outputPath);
	}
	
	/**
	 * Serves two cases: with false it only previews the current banner, and with true it runs
	 * after a successful upload, so "data" holds the banner just stored and the screen closes.
	 * Status 1 sends the user to login, and any other status shows the server's "msg".
	 */
	private void fetchBanner(final boolean isUpSignToServer){
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.request_check_net));
		} else {
			showProgress();
			String url = "https://api.storefront.example/shop/manager/basic/banner";
			OkHttpClientManager.getBuilder()
			.url(url)
			.build()
			.execute(new StringCallback() {
				
				@Override
				public void onError(Call call, Exception e) {
					dismissProgress();
					e.printStackTrace();
					LogUtils.logError(tag, "onError", e.toString());
					showToastById(R.string.fail_server);
				}
				
				@Override
				public void onResponse(String response) {
					dismissProgress();
					// A response that cannot be parsed becomes an empty object, so statusCode is
					// -1 and the default branch shows an empty message.
					JSONObject json = JsonUtils.parseJSONObject(response,new JSONObject());
					int statusCode = JsonUtils.getInt(json, "statusCode",-1);
					LogUtils.logError(tag, "response", json.toString());
					switch (statusCode) {
					case 0:
						 String shopSign = JsonUtils.getString(json,"data","");
						if(isUpSignToServer){
							showToast(getString(R.string.success_upload));
							// Writes the new banner into the cached shop so later screens show it,
							// then opens the fitment screen with type 106; finish() runs whether
							// or not type is 10.
							if(type == 10 ){
								Shop shop = UserSession.getShopInfo(getApplicationContext());
								shop.setBanner(shopSign);
								UserSession.setShopInfo(getApplicationContext(), shop);
								Intent intent = new Intent(ShopSignActivity.this,ShopFitmentActivity.class);
								intent.putExtra("type", 106);
								startActivity(intent);
							}
							finish();
						}else{
							ImageLoader.getInstance().displayImage(shopSign, signImage, imageOptions);
						}
						break;
					case 1:
						openActivity(LoginActivity.class);
						showToast(getString(R.string.request_overdue));
						break;
					default:
						String errorMsg = JsonUtils.getString(json, "msg","");
						showToast(errorMsg);
						break;
					}
					
				}
			});
		}
	}
	
	/**
	 * A blank signPath means nothing new was picked, so the screen closes without a request. The
	 * file is sent as the multipart field "upfile". On status 0 the screen is not closed here; the
	 * follow-up fetchBanner(true) closes it.
	 */
	private void uploadSign(){
		// 如果获取的路径为空，则不上传
		if (StringUtils.isBlank(signPath)) {
			finish();
		} else if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.request_check_net));
		} else {
			showProgress();
			
			String url = "https://api.storefront.example/shop/manager/basic/banner";
			File file = new File(signPath);
			if (!file.exists()) {
				showToast("文件不存在");
				// The progress indicator was shown before the existence check, so it must be
				// dismissed on this early return.
				dismissProgress();
				return;
			}
			
			OkHttpClientManager.postBuilder()
			.url(url)
			.addFile("upfile", file.getName(), file)
			.build()
			.execute(new StringCallback() {
				
				@Override
				public void onError(Call call, Exception e) {
					dismissProgress();
					e.printStackTrace();
					LogUtils.logError(tag, "onError", e.toString());
					showToastById(R.string.fail_server);
				}
				
				@Override
				public void onResponse(String response) {
					dismissProgress();
					JSONObject json = JsonUtils.parseJSONObject(response,new JSONObject());
					int code = JsonUtils.getInt(json, "statusCode",-1);
					LogUtils.logError(tag, "code",code+"");
					switch (code) {
					case 0:
						fetchBanner(true);
						break;
					case 1:
						openActivity(LoginActivity.class);
						showToast(getString(R.string.request_overdue));
						break;
					default:
						String errorMsg = JsonUtils.getString(json, "msg","");
						showToast(errorMsg);
						break;
					}
					
				}
			});
		}
	}
	
	private void showPhotoPopup() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.request_check_net));
		} else {
			View parentView = getWindow().getDecorView();
			// The activity is passed as the click listener, so the popup's buttons (take photo,
			// pick photo, preset signs) arrive in onClick.
			photoPopup = new PhotoPopup(this, this,getString(R.string.shop_store_photo_library));
			photoPopup.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.save_btn:
			uploadSign();
			break;
		case R.id.changeimage_btn:
			showPhotoPopup();
			break;
		case R.id.btn_take_photo:
			// Each popup option dismisses the popup before starting its picker.
			if(photoPopup!=null)photoPopup.dismiss();
			photoPicker.captureFromCamera();
			break;
		case R.id.btn_pick_photo:
			if(photoPopup!=null)photoPopup.dismiss();
			photoPicker.pickFromGallery();
			break;
		case R.id.btn_system_photo:
			if(photoPopup!=null)photoPopup.dismiss();
			// Opened without a request code, so any choice made there does not come back through
			// onActivityResult.
			openActivity(ChooseSignActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful crop (10003 with RESULT_OK) updates the preview. A cancelled crop
		// falls to the else branch and only dismisses the popup.
		if (requestCode == 10003 && resultCode == RESULT_OK) {
			if (data != null) {
				loadPickedImage(data);
			}
		} else {
			// 相机或相册选图返回
			if (requestCode == 1 || requestCode == 2) {
				// Codes 1 and 2 are handled as camera or gallery returns; getResultPath turns them
				// into a file path, and an empty path means nothing was chosen, so no crop starts.
				String selectedPath = photoPicker.getResultPath(requestCode,
						resultCode, data);
				if (!StringUtils.isEmpty(selectedPath)) {
					startCrop(selectedPath);
				}
			} else {
				if(photoPopup!=null)photoPopup.dismiss();
			}
		}
	}
}
