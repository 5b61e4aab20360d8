/*
 * Lists the user's babies from a server, lets the user add one through a dialog (name, gender and
 * a birthday picked on a wheel) and delete one after a confirmation dialog. Request callbacks fill
 * babyList, which the adapter shares, and post message 1003 or 1004 to handler, which switches
 * between the list, the empty-message view and the error view. After a successful add or delete,
 * the list is cleared and loaded again from the server. showAddDialog sets nameEdit, birthdayView
 * and birthday, which the time picker and submitBaby later read, so the dialog must be shown
 * before either runs.
 */
package com.syrilio.android.client.ui.personal;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.card.BabyInfoAdapter;
import com.syrilio.android.client.adapter.card.BabyInfoAdapter.OnDeleteListener;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.model.BabyInfo;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.view.wheelview.MyAlertDialog;
import com.syrilio.android.client.view.wheelview.WheelDataSource;
import com.syrilio.android.client.view.wheelview.WheelTimePicker;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: BabyInfoActivity
 * @Description:宝宝信息界面
 * 
 */
public class BabyInfoActivity extends BaseActivity implements OnClickListener, OnDeleteListener {

	private ImageView backButton;
	private TextView titleView;

	private ListView listView;
	private View networkView, messageView;
	private Button addButton;
	private EditText nameEdit;
	private TextView birthdayView;
	private WheelTimePicker timePicker;

	private BabyInfoAdapter adapter;
	private ArrayList<BabyInfo> babyList;
	private String birthday;
	/**
	 * Sent as the "sex" parameter, as "1" or "0"; showAddDialog resets birthday but leaves this
	 * value as it was.
	 */
	private int gender=1;//0女  1男
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_baby_info);
		backButton = (ImageView) findViewById(R.id.title_back);
		titleView = (TextView) findViewById(R.id.title_name);

		listView = (ListView) findViewById(R.id.listView);
		// One view acts as both emptyView and networkView; tapping it retries the load once the
		// network is back.
		emptyView = networkView = findViewById(R.id.common_network);
		messageView = findViewById(R.id.common_message);
		errorView = findViewById(R.id.common_error);

		addButton = (Button) findViewById(R.id.add_btn);

		// Called last so that every view above is found before initData attaches listeners and
		// starts the first load.
		initData();
	}

	@Override
	protected void initData() {
		backButton.setOnClickListener(this);
		titleView.setText("宝宝信息");

		errorView.setOnClickListener(this);
		networkView.setOnClickListener(this);
		addButton.setOnClickListener(this);

		babyList = new ArrayList<>();
		// The adapter holds this same list object, so code mutates babyList in place with clear
		// and addAll and never replaces it.
		adapter = new BabyInfoAdapter(this, babyList);
		adapter.setDeleteListener(this);

		listView.setAdapter(adapter);

		loadBabyList();

	}

	private void loadBabyList() {
		// With no network, no request is made; the network view replaces the list until the user
		// taps it.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			setLoadingState(true);
		} else {
			showProgress();

			OkHttpClientManager.getBuilder().url("https://api.shop.example/shop/manager/baby/list").build().execute(new StringCallback() {

				@Override
				public void onError(Call request, Exception error) {
					dismissProgress();
					handler.sendEmptyMessage(1004);
					LogUtils.logError(tag, "onError", error.toString());
				}

				@Override
				public void onResponse(String response) {
					dismissProgress();
					LogUtils.logError(tag, "onSuccess", response);
					// A body that does not parse becomes an empty object, so statusCode reads as
					// -1 and falls to the default branch, which toasts an empty message and shows
					// the error view.
					JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
					switch (JsonUtils.getInt(json, "statusCode", -1)) {
					case 0:
						// 返回结果为0时的处理
						JSONArray array = JsonUtils.getJSONArray(json, "data", new JSONArray());
						ArrayList<BabyInfo> list = JsonParser2.parseBabyInfoList(array);
						// Appends rather than replaces, which is why the add and delete success
						// paths clear babyList before reloading.
						babyList.addAll(list);

						LogUtils.logError(tag, "mList", babyList.toString());
						handler.sendEmptyMessage(1003);
						break;
					// An expired login opens the login screen and posts no handler message, so the
					// list views stay as they were.
					case 1:
						//登录过期
						openActivity(LoginActivity.class);
						showToast(getString(R.string.request_overdue));
						break;
					default:
						String msg = JsonUtils.getString(json, "msg", "");
						showToast(msg);
						handler.sendEmptyMessage(1004);
						break;
					}

				}
			});
		}
	}
	/**
	 * Created without a Looper argument while the activity's fields are set up, so messages are
	 * handled on that thread's looper; view changes after a load go through here.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1003:
				// babyList is created in initData, so the null test never passes here; the choice
				// rests on size. For example, a data array of zero entries leaves the list empty
				// and shows messageView instead.
				if (babyList == null||babyList.size()!=0) {
					messageView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				} else {
					messageView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				break;
			case 1004:
				setErrorState(true);
				break;
			default:
				break;
			}
		}
		
	};

	/**
	* @Description:添加宝宝信息弹框
	*/
	private void showAddDialog(){
		final Dialog d = new Dialog(this, R.style.ScreenDialog);
		View contentView = LayoutInflater.from(this).inflate(R.layout.layout_add_baby_info, null);
		Window dialogWindow = d.getWindow();
		
		LayoutParams params = dialogWindow.getAttributes();
		// Keeps a 50-pixel gap at each side of a dialog that otherwise matches the screen width.
		dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
		params.width = LayoutParams.MATCH_PARENT; // 宽度
		params.height = LayoutParams.WRAP_CONTENT;
		
		dialogWindow.setAttributes(params);
		d.setContentView(contentView);
		d.show();
		
		nameEdit = (EditText)contentView.findViewById(R.id.name_edit);
		LinearLayout menLayout = (LinearLayout)contentView.findViewById(R.id.man_linear);
		final ImageView menImage = (ImageView)contentView.findViewById(R.id.man_image);
		LinearLayout wemenLayout = (LinearLayout)contentView.findViewById(R.id.woman_linear);
		final ImageView wemenImage = (ImageView)contentView.findViewById(R.id.woman_image);
		birthdayView = (TextView)contentView.findViewById(R.id.birthday_text);
		// Cleared on every opening so a date picked in an earlier dialog is not submitted;
		// submitBaby rejects the null until a date is confirmed.
		birthday = null;
		Button okButton = (Button)contentView.findViewById(R.id.dialog_ok);
		Button cancelButton = (Button)contentView.findViewById(R.id.dialog_cancel);
				
		// The two rows act as a radio pair: each sets its own image to checked, the other to
		// unchecked, and stores its gender value.
		menLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				menImage.setImageResource(R.drawable.common_check_blue);
				wemenImage.setImageResource(R.drawable.common_check_default);
				gender=1;
			}
		});
		
		wemenLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				menImage.setImageResource(R.drawable.common_check_default);
				wemenImage.setImageResource(R.drawable.common_check_blue);
				gender=0;
			}
		});
		
		birthdayView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePicker();
			}
		});
		
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes whether or not submitBaby's checks passed, so a failed check
				// shows only its toast.
				submitBaby();
				if(d.isShowing()){
					d.cancel();
				}
			}
		});
		
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(d.isShowing()){
					d.cancel();
				}
			}
		});

	}
	
	/**
	* @Description:时间选择器
	*/
	private void showTimePicker(){
		View contentView = LayoutInflater.from(BabyInfoActivity.this).inflate(R.layout.layout_time_picker, null);
		WheelDataSource dataSource = new WheelDataSource(this);
		timePicker = new WheelTimePicker(contentView);
		timePicker.screenHeight = dataSource.getHeight();
		
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so January is 0; it is passed to setDate unchanged to open
		// the wheel on today.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		timePicker.setDate(year, month, day);
		
		MyAlertDialog timePickerDialog = new MyAlertDialog(this)
		.builder().setTitle("出生日期").setView(contentView)
		.setNegativeButton("取消", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		timePickerDialog.setPositiveButton("确定", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// submitBaby parses this string with the pattern yyyy-MM-dd when it checks that
				// the date is not in the future.
				birthdayView.setText(timePicker.getTime());
				birthday = timePicker.getTime();
			}
		});
		
		timePickerDialog.show();
	}
	
	
	/**
	 * Checks run in order: name, birthday chosen, birthday not after now, network. Only the first
	 * failing check is toasted. The birthday is parsed only once it is known to be chosen.
	 */
	private void submitBaby() {
		String name = nameEdit.getText().toString().trim();
		if (StringUtils.isEmpty(name)) {
			showToast("您还没有输入姓名");
		} else if(StringUtils.isEmpty(birthday)){
			showToast("您还没有选择出生日期");
		} else if (DateUtils.parseTimeMillis(birthday, "yyyy-MM-dd") - DateUtils.currentTimeMillis()>0) {
			showToast("出生日期不能大于当前时间");
		} else if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.request_check_net));
		} else {
			showProgress();
			// Posts babyName, sex and birthday; the dialog has already been told to close by the
			// time this callback runs.
			OkHttpClientManager.postBuilder()
					.addParams("babyName", name)
					.addParams("sex", String.valueOf(gender))
					.addParams("birthday", birthday).url("https://api.shop.example/shop/manager/baby").build()
					.execute(new StringCallback() {

						@Override
						public void onError(Call request, Exception error) {
							error.printStackTrace();
							LogUtils.logError(tag, "onError", error.toString());
							dismissProgress();
							showToast("添加失败");
						}

						@Override
						public void onResponse(String response) {
							dismissProgress();
							LogUtils.logError(tag, "onSuccess", response);
							JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
							switch (JsonUtils.getInt(json, "statusCode", -1)) {
							case 0:
								//添加成功
								if (!ListUtils.isEmpty(babyList)) {
									babyList.clear();
									adapter.notifyDataSetChanged();
								}
								loadBabyList();
								showToast("添加成功");
								break;
							case 1:
								//登录过期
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
	
	@Override
	public void onDelete(int position) {
		// The adapter reports the row position, which is kept until the user confirms in the
		// dialog.
		showDeleteDialog(position);
	}

	/**
	* @Description:删除宝宝弹框
	*/
	private void showDeleteDialog(final int position){
		final Dialog d = new Dialog(this, R.style.ScreenDialog);
		View contentView = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
		Window dialogWindow = d.getWindow();
		
		LayoutParams params = dialogWindow.getAttributes();
		dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
		params.width = LayoutParams.MATCH_PARENT; // 宽度
		params.height = LayoutParams.WRAP_CONTENT;
		
		dialogWindow.setAttributes(params);
		d.setContentView(contentView);
		d.show();
		
		TextView content = (TextView)contentView.findViewById(R.id.tips);
		Button cancelButton = (Button)contentView.findViewById(R.id.cancel);
		Button okButton = (Button)contentView.findViewById(R.id.ok);
		content.setText("确定要删除该宝宝？");
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletion runs on confirm and the dialog closes straight away, before the request
				// finishes.
				deleteBaby(position);
				if(d.isShowing()){
					d.cancel();
				}
			}
		});
		
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(d.isShowing()){
					d.cancel();
				}
			}
		});
	}
	
	private void deleteBaby(int position) {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.request_check_net));
		} else {
			showProgress();
			// The id is read from the list as it stands when the user confirms, using the position
			// captured when the dialog opened.
			int babyId = babyList.get(position).getId();
			OkHttpClientManager.postBuilder().addParams("userBabyId", String.valueOf(babyId))
					.url("https://api.shop.example/shop/manager/baby/delete").build().execute(new StringCallback() {

						@Override
						public void onError(Call request, Exception error) {
							dismissProgress();
							error.printStackTrace();
							LogUtils.logError(tag, "onError", error.toString());
							showToastById(R.string.fail_server);
						}

						@Override
						public void onResponse(String response) {
							dismissProgress();
							LogUtils.logError(tag, "onSuccess", response);
							JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
							switch (JsonUtils.getInt(json, "statusCode", -1)) {
							case 0:
								//删除成功
								if (!ListUtils.isEmpty(babyList)) {
									babyList.clear();
									adapter.notifyDataSetChanged();
								}
								loadBabyList();
								showToast(getString(R.string.success_delete));
								break;
							case 1:
								//登录过期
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
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.common_network:
			// Retrying from the network view only hides it and reloads when a network is now
			// available; otherwise it just toasts.
			if (!NetworkUtils.isNetworkAvailable(this)) {
				showToast(getString(R.string.request_check_net));
			} else {
				setLoadingState(false);
				loadBabyList();
			}
			break;
		case R.id.common_error:
			// Hides the error view before reloading; a second failure shows it again through
			// message 1004.
			setErrorState(false);
			loadBabyList();
			break;
		case R.id.add_btn:
			showAddDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void setErrorState(boolean is) {
		if (is) {
			errorView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			errorView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void setLoadingState(boolean is) {
		if (is) {
			networkView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			networkView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void setListState(boolean is) {
		if (is) {
			messageView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
			networkView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
			messageView.setVisibility(View.GONE);
			networkView.setVisibility(View.GONE);
		}
	}
	

}
