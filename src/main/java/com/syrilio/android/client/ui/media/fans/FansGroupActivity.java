/*
 * Manages fan groups through a shop API: it lists them with their counts, adds, renames, deletes
 * and reorders them, and opens the fans of a chosen group. Each action sends an asynchronous
 * OkHttp request and reads a JSON reply whose statusCode decides the outcome: 0 is success, 1
 * opens the login screen, and any other value shows the server's msg. The shared groups list backs
 * the CategoryAdapter. Each successful change clears that list and calls loadGroups again, which
 * refills it and posts message 1003 so the handler shows either the list or the empty view. The
 * edit dialog stores its text field in input_content, and saveGroup reads the typed name from
 * there.
 */
package com.syrilio.android.client.ui.media.fans;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.media.CategoryAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.param.Header;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.FansDragListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FansGroupActivity extends BaseActivity implements View.OnClickListener,
		CategoryAdapter.OnEditListener, CategoryAdapter.OnDeleteListener, AdapterView.OnItemClickListener {

	private View common_error, common_network, common_message;
	private LinearLayout data_linear, edit_linear, newly_build_linear;
	private Button complete_button;
	private View complete_linear;
	private FansDragListView listview;
	private ImageView title_back;
	private TextView title_name;
	private EditText input_content;
	/**
	 * Rebuilt on every onResume over the same groups list, so items appended by loadGroups appear
	 * in whichever adapter is currently attached.
	 */
	private CategoryAdapter adapter;
	/**
	 * Created on the first onResume and then reused; it is cleared rather than replaced, so each
	 * adapter built over it keeps seeing the current data.
	 */
	private ArrayList<SortInfo> groups;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void initViews() {
		// initViews calls initData at its end, so the listeners are attached only after every view
		// field has been looked up.
		setContentView(R.layout.activity_fans_group);
		title_name = (TextView) findViewById(R.id.title_name);
		title_back = (ImageView) findViewById(R.id.title_back);
		data_linear = (LinearLayout) findViewById(R.id.data_linear);
		edit_linear = (LinearLayout) findViewById(R.id.edit_linear);
		newly_build_linear = (LinearLayout) findViewById(R.id.newly_build_linear);
		listview = (FansDragListView) findViewById(R.id.listview);
		complete_button = (Button) findViewById(R.id.complete_button);
		complete_linear = findViewById(R.id.complete_linear);
		common_error = findViewById(R.id.common_error);
		common_message = findViewById(R.id.common_message);
		common_network = findViewById(R.id.common_network);
		initData();
	}

	@Override
	protected void initData() {
		title_name.setText(getString(R.string.classification_manage));
		title_back.setOnClickListener(this);
		edit_linear.setOnClickListener(this);
		newly_build_linear.setOnClickListener(this);
		complete_button.setOnClickListener(this);
		common_error.setOnClickListener(this);
		common_network.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume groups is null and gets created; on later resumes the old entries
		// are dropped so the reload does not append duplicates.
		if (!ListUtils.isEmpty(groups)) {
			groups.clear();
		} else {
			groups = new ArrayList<>();
		}
		// The request is asynchronous, so the adapter below is built while the list is still
		// empty; the response fills the list later and message 1003 refreshes the view.
		loadGroups();
		adapter = new CategoryAdapter(this, groups);
		adapter.setOnDeleteListener(this);
		adapter.setOnEditListener(this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}

	/**
	 * 加载分类列表
	 */
	private void loadGroups() {
		// Without a network it only shows a toast and returns, leaving the list empty and the
		// error view unchanged.
		if (!NetworkUtils.isNetworkConnected(this)) {
			showToast(getString(R.string.request_check_net));
			return;
		}
		// Hides the error view before each attempt; a failure brings it back through message 1004.
		setErrorState(false);
		showProgress();
		OkHttpClientManager.getBuilder().url("http://api.shop.example/fans/group/list-with-count").build().enqueue(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				dismissProgress();
				e.printStackTrace();
				LogUtils.logError(tag, "onError", e.toString());
				// Message 1004 turns the error view on, and tapping that view retries the load.
				handler.sendEmptyMessage(1004);
			}

			@Override
			public void onResponse(String response) {
				dismissProgress();
				LogUtils.logError(tag, "onSuccess", response);
				JSONObject jsonObjData = JsonUtils.parseJSONObject(response, new JSONObject());
				// A missing or unparseable statusCode reads as -1 and falls to the default branch.
				int statusCode = JsonUtils.getInt(jsonObjData, "statusCode", -1);
				switch (statusCode) {
					case 0:
						JSONArray jsonArray = JsonUtils.getJSONArray(jsonObjData, "data", new JSONArray());
						ArrayList<SortInfo> items = JsonParser2.parseShopCategoryList(jsonArray);
						// Appends to the list and does not replace it, so callers must clear
						// groups before they reload, as every success path does.
						groups.addAll(items);
						LogUtils.logError(tag, "mList", groups.toString());
						handler.sendEmptyMessage(1003);
						break;
					case 1:
						openActivity(LoginActivity.class);
						showToast(getString(R.string.request_overdue));
						break;
					default:
						String msg = JsonUtils.getString(jsonObjData, "msg", "");
						showToast(msg);
						handler.sendEmptyMessage(1004);
						break;
				}
			}
		});
	}

	/**
	 * 1003：列表加载完成；1004：加载失败
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1003:
					// With zero groups the empty message replaces the whole data area, which also
					// hides the add and edit controls inside it.
					if (groups != null && groups.size() == 0) {
						common_message.setVisibility(View.VISIBLE);
						data_linear.setVisibility(View.GONE);
					} else {
						common_message.setVisibility(View.GONE);
						data_linear.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
					}
					break;
				case 1004:
					setErrorState(true);
					break;
			}
		}
	};

	/**
	 * 显示新建/编辑分类对话框（mode 1：新建，2：编辑）
	 */
	private void showEditDialog(final int position, final int mode) {
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.layout_add_category, null);
		Window window = dialog.getWindow();
		// Side padding of 50 pixels together with a MATCH_PARENT width gives a dialog that spans
		// the screen minus those margins.
		window.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		dialog.setContentView(view);
		dialog.show();
		TextView title = (TextView) view.findViewById(R.id.title);
		// Kept in a field rather than a local because saveGroup reads the typed name from it after
		// the dialog has closed.
		input_content = (EditText) view.findViewById(R.id.input_content);
		Button dialog_ok = (Button) view.findViewById(R.id.dialog_ok);
		Button dialog_cancel = (Button) view.findViewById(R.id.dialog_cancel);
		if (mode == 1) {
			title.setText(getString(R.string.classification_newly_build));
		} else {
			title.setText(getString(R.string.classification_edit));
			input_content.setText(groups.get(position).getName());
			// Puts the cursor after the current name so the user can edit from the end.
			input_content.setSelection(groups.get(position).getName().length());
		}
		dialog_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					// The dialog closes before the name is checked, so an empty name shows a toast
					// and the user has to open the dialog again.
					dialog.cancel();
				}
				if (mode == 1) {
					// The 0 passed here is not used, because saveGroup reads position only in mode
					// 2.
					saveGroup(0, mode);
				} else {
					saveGroup(position, mode);
				}
			}
		});
		dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.cancel();
				}
			}
		});
	}

	/**
	 * 保存分类
	 */
	private void saveGroup(final int position, int mode) {
		// Only surrounding whitespace is removed; a name made only of spaces becomes empty and is
		// rejected before any request is sent.
		String name = input_content.getText().toString().trim();
		if (StringUtils.isEmpty(name)) {
			showToastById(R.string.classification_name_null);
			return;
		}
		if (!NetworkUtils.isNetworkConnected(this)) {
			showToast(getString(R.string.request_check_net));
			return;
		}
		showProgress();
		String savegroups;
		final String groupId;
		PostBuilder build = OkHttpClientManager.postBuilder();
		if (mode == 2) {
			// Renaming sends the existing group's id, while adding sends a sort value instead.
			groupId = groups.get(position).getId();
			savegroups = "http://api.shop.example/fans/group/update";
			build.addParam("groupId", groupId);
		} else {
			// A new group is placed at the end: with three groups already loaded, sort is sent as
			// "3".
			int sort = groups.size();
			savegroups = "http://api.shop.example/fans/group/add";
			build.addParam("sort", String.valueOf(sort));
		}
		build.addParam("name", name).url(savegroups).build().enqueue(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				dismissProgress();
				e.printStackTrace();
				LogUtils.logError(tag, "onError", e.toString());
				showToast(getString(R.string.request_fail));
			}

			@Override
			public void onResponse(String response) {
				dismissProgress();
				LogUtils.logError(tag, "onSuccess", response);
				JSONObject jsonObjData = JsonUtils.parseJSONObject(response, new JSONObject());
				int statusCode = JsonUtils.getInt(jsonObjData, "statusCode", -1);
				switch (statusCode) {
					case 0:
						// On success the list is emptied and reloaded from the server, and edit
						// mode is switched off so the rows return to normal display.
						if (!ListUtils.isEmpty(groups)) {
							groups.clear();
						}
						loadGroups();
						showToast(getString(R.string.success_option));
						if (complete_linear.isShown()) {
							complete_linear.setVisibility(View.GONE);
						}
						adapter.setEditable(false);
						adapter.notifyDataSetChanged();
						break;
					case 1:
						openActivity(LoginActivity.class);
						showToast(getString(R.string.request_overdue));
						break;
					default:
						String msg = JsonUtils.getString(jsonObjData, "msg", "");
						showToast(msg);
						break;
				}
			}
		});
	}

	/**
	 * Asks for confirmation before deleteGroup runs; cancelling only closes the dialog.
	 */
	private void showDeleteDialog(final int position) {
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
		TextView tips = (TextView) view.findViewById(R.id.tips);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		Button ok = (Button) view.findViewById(R.id.ok);
		tips.setText(getString(R.string.classification_delete_sure_group));
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.cancel();
				}
				deleteGroup(position);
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

	/**
	 * 删除分类
	 */
	private void deleteGroup(final int position) {
		if (!NetworkUtils.isNetworkConnected(this)) {
			showToast(getString(R.string.request_check_net));
			return;
		}
		showProgress();
		// The group id is read when the request is built, so position must still match the list
		// that was on screen when delete was tapped.
		OkHttpClientManager.getBuilder()
				.addParam("groupId", groups.get(position).getId())
				.url("http://api.shop.example/fans/group/delete")
				.build().enqueue(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				// A failed delete only closes the progress indicator and logs the error; the user
				// sees no message and the list stays as it was.
				dismissProgress();
				e.printStackTrace();
				LogUtils.logError(tag, "onError", e.toString());
			}

			@Override
			public void onResponse(String response) {
				dismissProgress();
				LogUtils.logError(tag, "onSuccess", response);
				JSONObject jsonObjData = JsonUtils.parseJSONObject(response, new JSONObject());
				int statusCode = JsonUtils.getInt(jsonObjData, "statusCode", -1);
				switch (statusCode) {
					case 0:
						if (!ListUtils.isEmpty(groups)) {
							groups.clear();
						}
						adapter.setEditable(false);
						// Clearing the list and notifying the adapter empties the screen at once;
						// the rows return when loadGroups refills the list.
						adapter.notifyDataSetChanged();
						if (complete_linear.isShown()) {
							complete_linear.setVisibility(View.GONE);
						}
						loadGroups();
						showToast(getString(R.string.success_delete_class));
						break;
					case 1:
						openActivity(LoginActivity.class);
						showToast(getString(R.string.request_overdue));
						break;
					default:
						String msg = JsonUtils.getString(jsonObjData, "msg", "");
						showToast(msg);
						break;
				}
			}
		});
	}

	/**
	 * 保存排序顺序
	 */
	private void sortGroups(ArrayList<String> groupIds) {
		if (!NetworkUtils.isNetworkConnected(this)) {
			showToast(getString(R.string.request_check_net));
			return;
		}
		if (!ListUtils.isEmpty(groupIds)) {
			showProgress();
			LogUtils.logError(tag, "categoryList", groupIds.toString());
			PostBuilder postBuilder = OkHttpClientManager.postBuilder();
			postBuilder.url("http://api.shop.example/fans/group/sort");
			for (int i = 0; i < groupIds.size(); i++) {
				// Each id becomes a separate entry named groupIds, added in list order, so the
				// request carries the whole ordered list of ids: for ids a, b, c there are three
				// entries in that order.
				postBuilder.add(new Header("groupIds", groupIds.get(i)));
			}
			postBuilder.build().enqueue(new StringCallback() {
				@Override
				public void onError(Call call, Exception e) {
					dismissProgress();
					e.printStackTrace();
					LogUtils.logError(tag, "onError", e.toString());
					showToast(getString(R.string.request_fail));
				}

				@Override
				public void onResponse(String response) {
					dismissProgress();
					LogUtils.logError(tag, "onSuccess", response);
					JSONObject jsonObjData = JsonUtils.parseJSONObject(response, new JSONObject());
					int statusCode = JsonUtils.getInt(jsonObjData, "statusCode", -1);
					switch (statusCode) {
						case 0:
							if (!ListUtils.isEmpty(groups)) {
								groups.clear();
							}
							adapter.setEditable(false);
							adapter.notifyDataSetChanged();
							if (complete_linear.isShown()) {
								complete_linear.setVisibility(View.GONE);
							}
							loadGroups();
							showToast(getString(R.string.success_option));
							break;
						case 1:
							openActivity(LoginActivity.class);
							showToast(getString(R.string.request_overdue));
							break;
						default:
							String msg = JsonUtils.getString(jsonObjData, "msg", "");
							showToast(msg);
							break;
					}
				}
			});
		}
	}

	/**
	 * Collects ids in list order and skips entries whose id is empty, so the result can be shorter
	 * than the input.
	 */
	private ArrayList<String> collectIds(ArrayList<SortInfo> items) {
		ArrayList<String> ids = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			if (!StringUtils.isEmpty(items.get(i).getId())) {
				ids.add(items.get(i).getId());
			}
		}
		return ids;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.common_error:
				// Retry after a failed load: hides the error view and requests the list again.
				setErrorState(false);
				loadGroups();
				break;
			case R.id.common_network:
				// The network view stays visible until a connection exists; only then is it hidden
				// and the list reloaded.
				if (!NetworkUtils.isNetworkConnected(this)) {
					showToast(getString(R.string.request_check_net));
					return;
				}
				setLoadingState(false);
				loadGroups();
				break;
			case R.id.title_back:
				finish();
				break;
			case R.id.edit_linear:
				// Edit mode shows the completion bar and lets the adapter switch its rows to
				// editable form.
				complete_linear.setVisibility(View.VISIBLE);
				adapter.setEditable(true);
				adapter.notifyDataSetChanged();
				break;
			case R.id.newly_build_linear:
				showEditDialog(0, 1);
				break;
			case R.id.complete_button:
				// The adapter's items are taken in their current on-screen order, so a reordering
				// done in the list view is what gets saved.
				ArrayList<String> groupIds = collectIds(adapter.getItems());
				sortGroups(groupIds);
				// Edit mode ends at once without waiting for the sort request; the list is
				// reloaded only when the request succeeds.
				complete_linear.setVisibility(View.GONE);
				adapter.setEditable(false);
				adapter.notifyDataSetChanged();
				break;
		}

	}

	@Override
	protected void setErrorState(boolean isErrorView) {
		if (isErrorView) {
			common_error.setVisibility(View.VISIBLE);
			data_linear.setVisibility(View.GONE);
		} else {
			common_error.setVisibility(View.GONE);
			data_linear.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void setLoadingState(boolean isLoadingView) {
		if (isLoadingView) {
			common_network.setVisibility(View.VISIBLE);
			data_linear.setVisibility(View.GONE);
		} else {
			common_network.setVisibility(View.GONE);
			data_linear.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDelete(int position) {
		showDeleteDialog(position);
	}

	@Override
	public void onEdit(int position) {
		showEditDialog(position, 2);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Guards against positions beyond the loaded groups, such as extra rows in the list view.
		if (position < groups.size()) {
			// The logo field is read as the group's fan count; a count of 0 shows a toast instead
			// of opening the fan list.
			int fans_count = Integer.parseInt(groups.get(position).getLogo());
			if (fans_count == 0) {
				showToastById(R.string.classification_no_fans);
			} else {
				String categoryName = groups.get(position).getName();
				String categoryID = groups.get(position).getId();
				Intent intent = new Intent(FansGroupActivity.this, FansListActivity.class);
				// FansListActivity receives the group through these two extras, category_name and
				// category_id.
				intent.putExtra("category_name", categoryName);
				intent.putExtra("category_id", categoryID);
				startActivity(intent);
			}
		}
	}

}
