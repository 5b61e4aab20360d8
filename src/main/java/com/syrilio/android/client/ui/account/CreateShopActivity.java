/*
 * Lets a new user create a shop by giving it a name and a head image. The launching intent
 * supplies the phone number, auth code and password, and a type of "buyer" selects the lighter
 * flow that only sets the shop name. A default head is copied from a random bundled asset at
 * start. The popup then lets the user take a photo, pick one or choose a bundled header. Photos
 * and picks go through ImagePicker and then CropImageActivity, and every path ends by setting
 * headImagePath and showing the bitmap. The complete button checks the image, the name and the
 * network in that order before posting.
 */
package com.syrilio.android.client.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.config.AppConfig;
import com.syrilio.android.client.model.ShopInfo;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.goods.image.ImagePicker;
import com.syrilio.android.client.ui.shop.ShopHeaderActivity;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.CircleImageView;
import com.syrilio.android.client.view.crop.CropImageActivity;
import com.syrilio.android.client.view.popup.ImageSourcePopup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 创建店铺
 */
public class CreateShopActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;
	private TextView titleText;
	private RelativeLayout changeImageLayout;
	private CircleImageView headImage;

	private EditText shopNameEdit;
	private Button completeButton;

	private ImagePicker imageHelper;

	ShopInfo userInfo;
	private ImageSourcePopup photoDialog;
	/**
	 * Starts empty and is set by the default head, a crop result or a chosen bundled header; the
	 * submit methods refuse to post while it is empty.
	 */
	private String headImagePath = "";

	private String password;
	private String authCode;
	private String phoneNum;
	/**
	 * True only when the intent's type extra is exactly "buyer"; it sends the complete button to
	 * submitShopName instead of the full sign-up.
	 */
	boolean isBuyer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_create_shop);

		backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
		titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);

		changeImageLayout = (RelativeLayout) findViewById(R.id.change_image_relative);
		headImage = (CircleImageView) findViewById(R.id.user_head_image);

		shopNameEdit = (EditText) findViewById(R.id.shop_name_edit);
		completeButton = (Button) findViewById(R.id.complete_btn);
		initData();
	}

	@Override
	protected void initData() {
		// The title-bar back button is hidden, so this screen offers no back action of its own.
		backButton.setVisibility(View.GONE);
		titleText.setText("创建店铺");
		changeImageLayout.setOnClickListener(this);
		completeButton.setOnClickListener(this);
		imageHelper = new ImagePicker(this);
		Intent intent = getIntent();
		if (intent != null) {
			// Each extra is stored only when non-empty, so a missing one leaves the field null and
			// the sign-up post then carries that parameter as null.
			if (!StringUtils.isEmpty(intent.getStringExtra("phone_num")))
				phoneNum = intent.getStringExtra("phone_num");
			if (!StringUtils.isEmpty(intent.getStringExtra("auth_code")))
				authCode = intent.getStringExtra("auth_code");
			if (!StringUtils.isEmpty(intent.getStringExtra("password")))
				password = intent.getStringExtra("password");
			if (!StringUtils.isEmpty(intent.getStringExtra("type")) && intent.getStringExtra("type").equals("buyer")) {
				isBuyer = true;
			}
			createDefaultHeadImage();
		}
	}

	private void createDefaultHeadImage() {
		// Math.random() * 15 truncates to 0..14, and the asset name adds 1, giving header1.jpg to
		// header15.jpg.
		int headerIndex = (int) (Math.random() * 15);
		try {
			// Named by the current time in milliseconds so each copy gets a new file; the empty
			// file is created before the asset is copied into it.
			File file = new File(AppConfig.IMAGE_PATH + File.separator + System.currentTimeMillis() + ".jpg");
			if (!file.exists()) {
				boolean newNotExist = file.createNewFile();
				LogUtils.log(tag, "createNewFile", newNotExist);
			}
			InputStream fis = getResources().getAssets().open("header/header" + (headerIndex + 1) + ".jpg");
			file = copyStreamToFile(fis, file);
			// copyStreamToFile returns null on an I/O error, and in that case headImagePath keeps
			// its previous value.
			if (file == null) {
				return;
			}
			headImagePath = file.getAbsolutePath();
			headImage.setImageBitmap(imageHelper.getBitmap(headImagePath));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void showCroppedImage(Intent data) {
		// The crop screen returns the cropped file's path in the "path" extra; an empty path
		// leaves the current head unchanged.
		String path = data.getStringExtra("path");
		if (!StringUtils.isEmpty(path)) {
			headImagePath = path;
			headImage.setImageBitmap(imageHelper.getBitmap(headImagePath));
		}
	}

	private void showPhotoDialog() {
		View parent = getWindow().getDecorView();
		photoDialog = new ImageSourcePopup(this, this, true);
		photoDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	private void startCrop(String path) {
		Intent intent = new Intent(CreateShopActivity.this, CropImageActivity.class);
		intent.putExtra("path", path);
		// Request code 10003 is matched in onActivityResult, which hands the result to
		// showCroppedImage.
		startActivityForResult(intent, 10003);
		LogUtils.logInfo(tag, "FLAG_CHOOSE_IMG:" + path);
	}

	/**
	 * Copies in 8 KB chunks and closes both streams even after a failure; it returns the target
	 * file on success and null if reading or writing throws.
	 */
	public File copyStreamToFile(InputStream from, File to) {
		OutputStream os = null;
		try {
			os = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			int length;
			while ((length = from.read(buffer, 0, buffer.length)) != -1) {
				os.write(buffer, 0, length);
			}
			os.close();
			from.close();
			return to;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				from.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private void submitShopRegister() {
		final String shopName = shopNameEdit.getText().toString().trim();
		// Checks run in order: head image, then shop name, then network, and only the first
		// failure is shown as a toast.
		if (StringUtils.isBlank(headImagePath)) {
			showToastRes(R.string.please_upload_shop_head);
		} else if (StringUtils.isBlank(shopName)) {
			showToastRes(R.string.passport_register_name_edit);
		} else if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.request_check_net));
		} else {
			showProgressDialog();
			// Sends the registration fields together with the head image as a file part named
			// shopHeadImg, using the file's own name.
			HttpClient.post().addParams("mobile", phoneNum).addParams("authCode", authCode).addParams("password", password)
					.addParams("shopName", shopName).addFile("shopHeadImg", new File(headImagePath).getName(), new File(headImagePath))
					.url("https://api.store.example/sign/up").build().execute(new RegisterCallback(this));
		}
	}

	private void submitShopName() {
		final String shopName = shopNameEdit.getText().toString().trim();
		// The buyer flow keeps the same checks, and although it requires a head image, it posts
		// only the name as "content".
		if (StringUtils.isEmpty(headImagePath)) {
			showToastRes(R.string.please_upload_shop_head);
		} else if (StringUtils.isEmpty(shopName)) {
			showToastRes(R.string.passport_register_name_edit);
		} else if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.request_check_net));
		} else {
			showProgressDialog();
			HttpClient.post().addParams("content", shopName).url("https://api.store.example/shop/manager/basic/name").build()
					.execute(new ShopNameCallback(this));
		}
	}
	
	/**
	 * Posts the file at headImagePath as "upfile"; it reads the field when called, so it sends
	 * whichever head was chosen last.
	 */
	final void uploadHeadImage(){
		HttpClient.post().addFile("upfile", new File(headImagePath).getName(), new File(headImagePath))
		.url("https://api.store.example/shop/manager/basic/head-img")
		.build().execute(new HeadUploadCallback(this));
	}
	
	
	final void fetchShopManager(){
		HttpClient.get().url("https://api.store.example/shop/manager").build()
		.execute(new ShopManagerCallback(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.complete_btn:
			// The same button does different work: buyers only name the shop, while everyone else
			// registers an account and the shop together.
			if (isBuyer) {
				submitShopName();
			} else {
				submitShopRegister();
			}
			break;
		case R.id.change_image_relative:
			ViewUtils.hideSoftInput(v);
			showPhotoDialog();
			break;
		case R.id.btn_take_photo:
			if (photoDialog != null) {
				photoDialog.dismiss();
			}
			imageHelper.takePhoto();
			break;
		case R.id.btn_pick_photo:
			if (photoDialog != null) {
				photoDialog.dismiss();
			}
			imageHelper.pickPhoto();
			break;
		case R.id.btn_system_photo:
			if (photoDialog != null) {
				photoDialog.dismiss();
			}
			Intent intent = new Intent(this, ShopHeaderActivity.class);
			intent.putExtra("from", tag);
			// The bundled-header screen is started with request code 10002 and tagged with this
			// activity's tag as "from".
			startActivityForResult(intent, 10002);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A crop result without data is ignored, and a cancelled crop keeps the current head.
		if (requestCode == 10003 && resultCode == RESULT_OK) {
			if (data != null) {
				showCroppedImage(data);
			}
		} else if (requestCode == 10002 && resultCode == RESULT_OK) {
			// The chosen header's index comes back as "type" and is shifted by one to the asset
			// name, so type 0 copies header1.jpg.
			int type = data.getIntExtra("type", 0);
			try {
				File file = new File(AppConfig.IMAGE_PATH + File.separator + System.currentTimeMillis() + ".jpg");
				if (!file.exists()) {
					boolean newNotExist = file.createNewFile();
					LogUtils.log(tag, "createNewFile", newNotExist);
				}
				InputStream fis = getResources().getAssets().open("header/header" + (type + 1) + ".jpg");
				file = copyStreamToFile(fis, file);
				if (file == null) {
					return;
				}
				headImagePath = file.getAbsolutePath();
				headImage.setImageBitmap(imageHelper.getBitmap(headImagePath));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// Every other request code goes to ImagePicker, which returns a file path for camera
			// or gallery results; a non-empty path is then sent to the crop screen.
			String filePath = imageHelper.handleResult(requestCode, resultCode, data);
			if (!StringUtils.isEmpty(filePath)) {
				startCrop(filePath);
			}
		}
	}

}
