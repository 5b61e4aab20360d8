/*
 * Edits a picture-navigation shop module made of linked image entries; each entry needs an image,
 * a name and a link to a product, a category or an article. A module passed in as the "extra"
 * extra is edited as page type 102, after its linked products, articles and categories are fetched
 * again by id. Otherwise a new module of four empty entries is built as page type 101. The adapter
 * reports row taps through onFitmentAction, which records selectedIndex, and every picker, crop
 * and upload result that follows writes into the entry at that index. The module's toString() text
 * is snapshotted so that leaving can ask whether to save, and saving hands the module to
 * ShopFitmentActivity.
 */
package com.syrilio.android.client.ui.shop.fitment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.FitmentNavAdapter;
import com.syrilio.android.client.model.Fitment;
import com.syrilio.android.client.model.FitmentStyle;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.MediaExtra;
import com.syrilio.android.client.model.MediaItem;
import com.syrilio.android.client.model.NetImage;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.param.Header;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.media.MediaAddInsetActivity;
import com.syrilio.android.client.ui.shop.goods.image.ImagePicker;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.popup.ContentPickPopup;
import com.syrilio.android.client.view.popup.PhotoPopup;
import com.syrilio.android.client.view.crop.CropImageActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the adapter's FitmentListener. It is also the click listener for its own buttons and for
 * the buttons of the two popups, which are built with this activity as listener.
 */
public class FitmentNavIEditActivity extends BaseActivity implements View.OnClickListener, FitmentListener {
	private TextView titleView;
	private ImageView backView;
	private Button saveButton, completeButton;
	private ListView navList;
	private FitmentNavAdapter adapter;
	
	/**
	 * Snapshot of fitmentNav.toString(), compared with the live text on back. Equal text means
	 * nothing changed, so the screen closes without asking.
	 */
	private String originalJson;
	private FitmentStyle fitmentNav;
	private ArrayList<Fitment> navItems;
	/**
	 * 101 when the module was built here, 102 when one was passed in; it is forwarded unchanged as
	 * the "type" extra on save.
	 */
	private int pageType;
	private ImagePicker imagePicker;
	private PhotoPopup photoPopup;
	private ContentPickPopup goodsPopup;
	/**
	 * Row that the pending image, product, category or article result is written to. It is set
	 * only by onFitmentAction, before a popup opens, and read again when results and upload
	 * callbacks arrive.
	 */
	private int selectedIndex;
	/**
	 * Image the selected row had before a cropped local path replaced it, so a failed upload can
	 * restore it.
	 */
	private String previousImage;
	/**
	 * Lists of fetched items. Each is appended to and then searched by id, so the fuller objects
	 * replace the ones the entries arrived with.
	 */
	private ArrayList<Good> goodsList;
	private ArrayList<MediaItem> wemediaList;
	private ArrayList<SortInfo> sourceList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fitment_nav_i_edit);
		
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.title_name);
		backView = (ImageView) findViewById(R.id.title_back);
		saveButton = (Button) findViewById(R.id.title_save);
		completeButton = (Button) findViewById(R.id.fitment_complete);
		navList = (ListView) findViewById(R.id.fitment_nav_h_list);
	}

	@Override
	protected void initData() {
		titleView.setText("编辑图片导航");
		backView.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		completeButton.setOnClickListener(this);
		saveButton.setText("完成");
		imagePicker = new ImagePicker(this);
		
		View header = LayoutInflater.from(this).inflate(R.layout.item_fitment_edit_header, null);
		ImageView view = (ImageView) header.findViewById(R.id.header_image);
		view.setImageResource(R.drawable.fitment_module_nav_i_size);
		navList.addHeaderView(header);
		
		Intent intent = getIntent();
		if (intent != null && intent.getSerializableExtra("extra") != null) {
			fitmentNav = (FitmentStyle) intent.getSerializableExtra("extra");
			navItems = fitmentNav.getFitments();
			// Each load is enqueued asynchronously, so entries may be refreshed in any order after
			// the adapter is set below.
			pageType = 102;
			originalJson = fitmentNav.toString();
			goodsList = new ArrayList<Good>();
			wemediaList = new ArrayList<MediaItem>();
			sourceList = new ArrayList<SortInfo>();
			loadGoods();
			loadWemedia();
			// Only page 1 of categories, up to 20, is requested; a linked category outside it
			// keeps the object it arrived with.
			loadMerchandise(1);
		} else {
			// New module with module id 30 and type id 31, holding four entries of type 0 (no link
			// yet). Save rejects any entry still at type 0.
			fitmentNav = new FitmentStyle();
			fitmentNav.setModuleId(30);
			fitmentNav.setTypeId(31);
			navItems = new ArrayList<Fitment>();
			Fitment navIImage1 = new Fitment();
			Fitment navIImage2 = new Fitment();
			Fitment navIImage3 = new Fitment();
			Fitment navIImage4 = new Fitment();
			navIImage1.setType(0);
			navIImage2.setType(0);
			navIImage3.setType(0);
			navIImage4.setType(0);
			navItems.add(navIImage1);
			navItems.add(navIImage2);
			navItems.add(navIImage3);
			navItems.add(navIImage4);
			fitmentNav.setFitments(navItems);
			pageType = 101;
			originalJson = fitmentNav.toString();
		}

		adapter = new FitmentNavAdapter(this, navItems);
		adapter.setListener(this);
		navList.setAdapter(adapter);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// A product under "good" sets the entry to type 1, and a category under "type" sets it to
		// type 2. If both extras are present, the product is used.
		if (intent.getSerializableExtra("good") != null) {
			Good good = (Good) intent.getSerializableExtra("good");
			navItems.get(selectedIndex).setGood(good);
			navItems.get(selectedIndex).setType(1);
		} else if (intent.getSerializableExtra("type") != null) {
			SortInfo sort = (SortInfo) intent.getSerializableExtra("type");
			navItems.get(selectedIndex).setSort(sort);
			navItems.get(selectedIndex).setType(2);
		}
		
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches are tried in order. Result code 1010 means an article came back, whatever the
		// request code. Request 201 with RESULT_OK is the crop result. Any request other than 1001
		// and 201 goes to ImagePicker. A 201 or 1001 request with any other result code changes
		// nothing.
		if (resultCode == 1010) {
			if (data != null) {
				MediaItem item = (MediaItem) data.getSerializableExtra("bundle");
				navItems.get(selectedIndex).setMedia(item);
				navItems.get(selectedIndex).setType(3);
			}
		} else if (requestCode == 201 && resultCode == RESULT_OK) {
			LogUtils.logIntError(tag, "requestCode", requestCode);
			if (data != null) {
				String rawPath = data.getStringExtra("path");
				LogUtils.logError(tag, "path", rawPath);
				// Keep the old image and show the local file at once; uploadImage later swaps the
				// path for the server URL or restores the old image.
				previousImage = navItems.get(selectedIndex).getImage();
				navItems.get(selectedIndex).setImage(rawPath);
				uploadImage(rawPath);
			}
		} else if (requestCode != 1001 && requestCode != 201) {
			// A camera or gallery result becomes a file path that goes to cropping. The cropped
			// file comes back here as request 201 and is uploaded.
			String currentFilePath = imagePicker.getResultPath(requestCode, resultCode, data);
			if (!StringUtils.isEmpty(currentFilePath)) {
				startCrop(currentFilePath);
			}
		}
		
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 进入图片裁剪界面
	 */
	private void startCrop(String currentFilePath) {
		Intent intent = new Intent(this, CropImageActivity.class);
		intent.putExtra("path", currentFilePath);
		// Request code 201 routes the cropped file to the upload branch of onActivityResult.
		startActivityForResult(intent, 201);
		LogUtils.logDebug(tag, "FLAG_CHOOSE_IMG:" + currentFilePath);
	}
	
	/**
	 * 上传图片
	 */
	private void uploadImage(final String path) {
		if (!StringUtils.isBlank(path)) {
			if (NetworkUtils.isNetworkAvailable(this)) {
				showProgress();
				File file = new File(path);
				// A cropped file that has vanished is not uploaded; the row gets its previous
				// image back.
				if (!file.exists()) {
					dismissProgress();
					clearLocalImage(path);
					showToastById(R.string.please_file_error);
				} else {
					PostBuilder builder = OkHttpClientManager.postBuilder();
					// Multipart POST with the file under the form field "uploadImage".
					builder.url("http://service.example/wemedia-image/add-image-from-upload");
					builder.addFile("uploadImage", file.getName(), file);
					builder.build().enqueue(new StringCallback() {

						@Override
						public void onError(Call call, Exception e) {
							dismissProgress();
							e.printStackTrace();
							LogUtils.logError(tag, "onError", e.toString());
							clearLocalImage(path);
							showToastById(R.string.fail_server);
						}

						@Override
						public void onSuccess(String result) {
							dismissProgress();
							LogUtils.logError(tag, "onSuccess", result);
							JSONObject json = JsonUtils.parseJSONObject(result, new JSONObject());
							int status = JsonUtils.getInt(json, "statusCode", -1);
							// Status 0 is success, 1 means the session expired and sends the user
							// to login, and any other value shows the server's "msg". Apart from
							// success, each path restores the previous image. The two loaders
							// below branch on the same status codes.
							switch (status) {
							case 0:
								showToast(getString(R.string.success_upload));
								NetImage netImage = JsonParser2.parseWemediaImage(json);
								// Writes to the row at selectedIndex as it stands when the
								// response arrives, replacing the local path with the server URL.
								navItems.get(selectedIndex).setImage(netImage.getUrl());
								adapter.notifyDataSetChanged();
								break;
							case 1:
								clearLocalImage(path);
								openActivity(LoginActivity.class);
								showToast(getString(R.string.request_overdue));
								break;
							default:
								clearLocalImage(path);
								String msg = JsonUtils.getString(json, "msg", "");
								showToast(msg);
								break;
							}
						}
					});
				}
			} else {
				clearLocalImage(path);
				showToast(getString(R.string.request_check_net));
			}
		} else {
			finish();
		}
	}
	
	/**
	 * Puts the selected item's earlier image back when the upload of path did not produce a server
	 * URL, so no local path is left on it.
	 */
	private void clearLocalImage(String path) {
		Fitment item = navItems.get(selectedIndex);
		// Restores only if the row still shows this path. Example: the row had "a.jpg" and the
		// crop gave "/tmp/b.jpg". While the row still holds "/tmp/b.jpg" it goes back to "a.jpg";
		// if it has since taken a URL or another path, it is left alone.
		if (path.equals(item.getImage())) {
			item.setImage(previousImage);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 加载选中商品列表
	 */
	private void loadGoods() {
		ArrayList<String> goodsIds = new ArrayList<String>();
		for (int i = 0; i < navItems.size(); i++) {
			Fitment item = navItems.get(i);
			if (item.getGood() != null) {
				goodsIds.add(item.getGood().getShopGoodId());
			}
		}
		
		// With no linked products, no request is made.
		if (goodsIds.size() > 0) {
			PostBuilder builder = OkHttpClientManager.postBuilder();
			builder.url("http://service.example/merchandise/manager/search-merchandise-ids");
			for (int i = 0; i < goodsIds.size(); i++) {
				// Each id is sent as a separate "shopMerchandiseIds" request header, not as a form
				// field.
				builder.addHeader(new Header("shopMerchandiseIds", goodsIds.get(i)));
			}
			
			builder.build().enqueue(new StringCallback() {

				@Override
				public void onError(Call call, Exception e) {
					dismissProgress();
					e.printStackTrace();
					LogUtils.logError(tag, "onError", e.toString());
					showToastById(R.string.fail_server);
				}

				@Override
				public void onSuccess(String result) {
					dismissProgress();
					LogUtils.logError(tag, "onSuccess", result);
					JSONObject json = JsonUtils.parseJSONObject(result, new JSONObject());
					int status = JsonUtils.getInt(json, "statusCode", -1);
					switch (status) {
					case 0:
						JSONArray array = JsonUtils.getJSONArray(json, "data", new JSONArray());
						ArrayList<Good> tempList = JsonParser2.parseMerchandises(array);
						// Appends the fetched products, then for each linked entry scans the whole
						// list and replaces its product with the one having the same shop id. If
						// several match, the last one wins; an entry with no match keeps its
						// original object.
						goodsList.addAll(tempList);
						for (int i = 0; i < navItems.size(); i++) {
							if (navItems.get(i).getGood() != null) {
								String shopGoodId = navItems.get(i).getGood().getShopGoodId();
								for (int j = 0; j < goodsList.size(); j++) {
									if (shopGoodId.equals(goodsList.get(j).getShopGoodId())) {
										navItems.get(i).setGood(goodsList.get(j));
									}
								}
							}
						}
						
						adapter.notifyDataSetChanged();
						break;
					case 1:
						openActivity(LoginActivity.class);
						showToast(getString(R.string.request_overdue));
						break;
					default:
						String msg = JsonUtils.getString(json, "msg", "");
						showToast(msg);
						break;
					}
				}
			});
		}
	}
	
	/**
	 * 加载选中公众号文章
	 */
	private void loadWemedia() {
		ArrayList<String> wemediaIds = new ArrayList<String>();
		for (int i = 0; i < navItems.size(); i++) {
			Fitment item = navItems.get(i);
			if (item.getMedia() != null) {
				wemediaIds.add(item.getMedia().getMediaId());
			}
		}
		
		// With no linked articles, no request is made; otherwise each id is sent as a separate
		// "wemediaIds" header.
		if (wemediaIds.size() > 0) {
			PostBuilder builder = OkHttpClientManager.postBuilder();
			builder.url("http://service.example/wemedia/list-by-ids");
			for (int i = 0; i < wemediaIds.size(); i++) {
				builder.addHeader(new Header("wemediaIds", wemediaIds.get(i)));
			}
			
			builder.build().enqueue(new StringCallback() {

				@Override
				public void onError(Call call, Exception e) {
					dismissProgress();
					e.printStackTrace();
					LogUtils.logError(tag, "onError", e.toString());
					showToastById(R.string.fail_server);
				}

				@Override
				public void onSuccess(String result) {
					dismissProgress();
					LogUtils.logError(tag, "onSuccess", result);
					JSONObject json = JsonUtils.parseJSONObject(result, new JSONObject());
					int status = JsonUtils.getInt(json, "statusCode", -1);
					switch (status) {
					case 0:
						JSONArray array = JsonUtils.getJSONArray(json, "data", new JSONArray());
						// Same replacement as for products, matched by media id.
						ArrayList<MediaItem> tempList = JsonParser2.parseMixedItems(array);
						wemediaList.addAll(tempList);
						for (int i = 0; i < navItems.size(); i++) {
							if (navItems.get(i).getMedia() != null) {
								String mediaId = navItems.get(i).getMedia().getMediaId();
								for (int j = 0; j < wemediaList.size(); j++) {
									if (mediaId.equals(wemediaList.get(j).getMediaId())) {
										navItems.get(i).setMedia(wemediaList.get(j));
									}
								}
							}
						}
						
						adapter.notifyDataSetChanged();
						break;
					case 1:
						openActivity(LoginActivity.class);
						showToast(getString(R.string.request_overdue));
						break;
					default:
						String msg = JsonUtils.getString(json, "msg", "");
						showToast(msg);
						break;
					}
				}
			});
		}
	}
	
	/**
	 * 加载选中商品分类列表
	 */
	private void loadMerchandise(int page) {
		// Shows the progress that its callbacks dismiss.
		showProgress();
		OkHttpClientManager.getBuilder().url("http://service.example/shop-category/manager/my-merchandise")
				.addParam("page", String.valueOf(page)).addParam("perPage", String.valueOf(20)).build().enqueue(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				dismissProgress();
				e.printStackTrace();
				// A failure here is only logged, so linked categories keep the objects they
				// arrived with.
				LogUtils.logError(tag, "onError", e.toString());
			}

			@Override
			public void onSuccess(String result) {
				dismissProgress();
				LogUtils.logError(tag, "onSuccess", result);
				
				JSONObject json = JsonUtils.parseJSONObject(result, new JSONObject());
				int status = JsonUtils.getInt(json, "statusCode", -1);
				switch (status) {
				case 0:
					JSONObject object = JsonUtils.getJSONObject(json, "data", new JSONObject());
					// Categories are read from the array under data.source.
					JSONArray array = JsonUtils.getJSONArray(object, "source", new JSONArray());
					ArrayList<SortInfo> tempList = JsonParser2.parseCategories3(array);
					sourceList.addAll(tempList);
					for (int i = 0; i < navItems.size(); i++) {
						if (navItems.get(i).getSort() != null) {
							String sortId = navItems.get(i).getSort().getId();
							for (int j = 0; j < sourceList.size(); j++) {
								if (sortId.equals(sourceList.get(j).getId())) {
									navItems.get(i).setSort(sourceList.get(j));
								}
							}
						}
					}
					
					// Re-snapshot after the refresh, so that the swapped-in category objects do
					// not count as user edits when back is pressed.
					originalJson = fitmentNav.toString();
					adapter.notifyDataSetChanged();
					break;
				case 1:
					openActivity(LoginActivity.class);
					showToast(getString(R.string.request_overdue));
					break;
				// Other status codes are ignored without a message, unlike the other two loads.
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			// If the module text differs from the snapshot, a confirm dialog appears. OK clicks
			// the save button, which runs the same checks, so an incomplete module shows a toast
			// and the screen stays. Cancel finishes without passing the module on.
			if (!originalJson.equals(fitmentNav.toString())) {
				final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
				View view = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
				Window window = dialog.getWindow();
				// Together with MATCH_PARENT width, the dialog spans the screen minus 50 pixels on
				// each side.
				window.getDecorView().setPadding(50, 0, 50, 0);
				WindowManager.LayoutParams params = window.getAttributes();
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
				window.setAttributes(params);
				dialog.setContentView(view);
				dialog.show();
				
				TextView mess = (TextView) view.findViewById(R.id.tips);
				Button cancel= (Button) view.findViewById(R.id.cancel);
				Button ok = (Button) view.findViewById(R.id.ok);
				mess.setText("是否保存装修?");
				ok.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						saveButton.performClick();
					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (dialog.isShowing()) {
							dialog.cancel();
							finish();
						}
					}
				});
			} else {
				finish();
			}
			break;
		case R.id.title_save:
		case R.id.fitment_complete:
			// 校验数据完整性
			for (int i = 0; i < navItems.size(); i++) {
				Fitment item = navItems.get(i);
				if (item.getType() == 0 || StringUtils.isEmpty(item.getImage()) || StringUtils.isEmpty(item.getName())) {
					showToastById(R.string.please_navigation_information_complete);
					return;
				}
			}
			// 跳转
			Intent intent = new Intent(this, ShopFitmentActivity.class);
			// The module is passed to a new ShopFitmentActivity with pageType as "type", and this
			// screen then closes.
			fitmentNav.setFitments(navItems);
			intent.putExtra("extra", fitmentNav);
			intent.putExtra("type", pageType);
			startActivity(intent);
			finish();
			break;
		// These buttons belong to PhotoPopup. The picker result returns to onActivityResult and
		// goes on to cropping.
		case R.id.btn_take_photo:
			if (photoPopup != null) {
				photoPopup.dismiss();
			}
			
			imagePicker.captureFromCamera();
			break;
		case R.id.btn_pick_photo:
			if (photoPopup != null) {
				photoPopup.dismiss();
			}

			imagePicker.pickFromGallery();
			break;
		case R.id.btn_from_good: // 商品
			if (goodsPopup != null) {
				goodsPopup.dismiss();
			}
			
			Shop shop = UserSession.getShopInfo(this);
			// Lock-agent shops pick from FitmentLockGoodActivity, other shops from
			// FitmentGoodAddActivity. Neither picker is started for a result; onNewIntent is where
			// this screen reads a "good" or "type" extra.
			if (shop != null && shop.isLockAgent()) { // 锁链
				Intent lockIntent = new Intent(this, FitmentLockGoodActivity.class);
				lockIntent.putExtra("from", tag);
				startActivity(lockIntent);
			} else { // 非锁链
				Intent normalIntent = new Intent(this, FitmentGoodAddActivity.class);
				normalIntent.putExtra("from", tag);
				startActivity(normalIntent);
			}
			break;
		case R.id.btn_from_sort: // 分类
			if (goodsPopup != null) {
				goodsPopup.dismiss();
			}
			// 跳转
			Intent sortIntent = new Intent(this, FitmentSortAddActivity.class);
			sortIntent.putExtra("from", tag);
			startActivity(sortIntent);
			break;
		case R.id.btn_from_media: // 图文
			if (goodsPopup != null) {
				goodsPopup.dismiss();
			}
			// 跳转到图文选择
			Intent mediaIntent = new Intent(this, MediaAddInsetActivity.class);
			// Request 1001 with a new MediaExtra and size 1. onActivityResult takes the article on
			// result code 1010 and keeps this request code away from ImagePicker.
			mediaIntent.putExtra("bundle", new MediaExtra());
			mediaIntent.putExtra("size", 1);
			startActivityForResult(mediaIntent, 1001);
			break;
		}
	}

	@Override
	public void onFitmentAction(int position, int action, String content) {
		// Action 201 opens the photo popup, 301 stores content as the entry's name, and 601 opens
		// the link-type popup. The popup cases record position in selectedIndex first, so every
		// later result lands on that row.
		switch (action) {
		case 201:
			selectedIndex = position;
			View parent = getWindow().getDecorView();
			photoPopup = new PhotoPopup(this, this, false);
			photoPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
			DisplayUtils.hideKeyboard(parent);
			break;
		case 301:
			// Ignores positions past the end of the list. Name edits apply directly to the given
			// position and leave selectedIndex unchanged.
			if (navItems.size() > position) {
				navItems.get(position).setName(content);
			}
			break;
		case 601:
			selectedIndex = position;
			View parent2 = getWindow().getDecorView();
			goodsPopup = new ContentPickPopup(this, this);
			goodsPopup.showAtLocation(parent2, Gravity.CENTER, 0, 0);
			DisplayUtils.hideKeyboard(parent2);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back repeats the title-back logic, but its OK button clicks completeButton.
		// Both buttons share one save branch in onClick, so the outcome is the same. The back key
		// is always consumed, so the default back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!originalJson.equals(fitmentNav.toString())) {
				final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
				View view = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
				Window window = dialog.getWindow();
				window.getDecorView().setPadding(50, 0, 50, 0);
				WindowManager.LayoutParams params = window.getAttributes();
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
				window.setAttributes(params);
				dialog.setContentView(view);
				dialog.show();
				
				TextView mess = (TextView) view.findViewById(R.id.tips);
				Button cancel= (Button) view.findViewById(R.id.cancel);
				Button ok = (Button) view.findViewById(R.id.ok);
				mess.setText("是否保存装修?");
				ok.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						completeButton.performClick();
					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (dialog.isShowing()) {
							dialog.cancel();
							finish();
						}
					}
				});
			} else {
				finish();
			}
			
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
