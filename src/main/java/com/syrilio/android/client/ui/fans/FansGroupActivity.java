/*
 * Shows the fan groups and lets the user create, rename, delete and reorder them, sending each
 * change as an HTTP request to a group endpoint. onCreate builds the views and wires the click
 * listeners once. onResume clears or creates groupList, requests the list, and attaches a new
 * GroupAdapter built over that same list object. Creating and renaming share one dialog: its state
 * argument (1 for create, any other value for edit) selects the endpoint in saveGroup, and the
 * dialog's input box is kept in inputEdit for saveGroup to read. Edit mode is switched on the
 * adapter, and pressing complete sends the adapter's current id order to the sort endpoint.
 */
package com.syrilio.android.client.ui.fans;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.GroupAdapter;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.builder.FormRequestBuilder;
import com.syrilio.android.client.okhttp.params.FormParam;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.FansDragListView;

import java.util.ArrayList;

/**
 * Registers itself as the adapter's delete and edit listener and as the list's item click
 * listener, so row actions arrive through onDeleteRequested, onEditRequested and onItemClick
 * below.
 */
public class FansGroupActivity extends BaseActivity implements
		View.OnClickListener, GroupAdapter.OnGroupDeleteListener, GroupAdapter.OnGroupEditListener,
		AdapterView.OnItemClickListener {
	private TextView titleText; // 标题
	private ImageView backImage; // 返回图片
	LinearLayout dataLayout; // 数据
	private LinearLayout editLayout; // 编辑
	private LinearLayout newlyBuildLayout; // 新建
	private FansDragListView groupListView; // 列表
	private Button completeButton; // 完成
	/**
	 * Bar holding the complete button; the edit row shows it and the complete button hides it
	 * again, in step with the adapter's edit mode.
	 */
	View completeLayout;
	/**
	 * Reassigned to the input of the newest dialog each time showEditDialog runs, so saveGroup
	 * always reads the dialog opened last.
	 */
	private EditText inputEdit; // 输入框
	View messageView;// 空数据
	private View errorView; // 访问错误
	private View networkView;// 未连接网络
	GroupAdapter groupAdapter;
	/**
	 * Indexed by row position in showEditDialog, saveGroup, deleteGroup and onItemClick, so those
	 * positions must follow this list's order.
	 */
	ArrayList<Category> groupList;

	Handler handler = new GroupHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_fans_group);
		titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);
		backImage = (ImageView) findViewById(R.id.titlebar_tonglif_back);
		dataLayout = (LinearLayout) findViewById(R.id.data_linear);
		editLayout = (LinearLayout) findViewById(R.id.edit_linear);
        newlyBuildLayout = (LinearLayout) findViewById(R.id.newly_build_linear);
		groupListView = (FansDragListView) findViewById(R.id.listview);
		completeButton = (Button) findViewById(R.id.complete_button);
		completeLayout = findViewById(R.id.complete_linear);
        errorView = findViewById(R.id.common_error);
        messageView = findViewById(R.id.common_message);
        networkView = findViewById(R.id.common_network);
		initListeners();
	}

	@Override
	protected void initListeners() {
		titleText.setText(getString(R.string.classification_manage));
		backImage.setOnClickListener(this);
		editLayout.setOnClickListener(this);
        newlyBuildLayout.setOnClickListener(this);
		completeButton.setOnClickListener(this);
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A list that has entries is cleared and kept; a null or empty one is replaced by a new
		// list.
		if (!ListUtils.isEmpty(groupList)) {
			groupList.clear();
		} else {
			groupList = new ArrayList<>();
		}

		// The request starts before the new adapter is attached; the adapter then receives the
		// same groupList object that was just cleared or created.
		loadGroups();

		// A new adapter with its listeners is created on every resume and replaces the one from
		// the previous resume.
		groupAdapter = new GroupAdapter(this, groupList);
		groupAdapter.setOnGroupDeleteListener((GroupAdapter.OnGroupDeleteListener) this);
        groupAdapter.setOnGroupEditListener((GroupAdapter.OnGroupEditListener) this);
		groupListView.setAdapter(groupAdapter);
		groupListView.setOnItemClickListener(this);
	}

	// 请求接口 获取类别数据
	final void loadGroups() {
		// Offline, only a toast is shown; the error view, the data layout and the loading dialog
		// are left untouched.
		if (!NetworkUtils.isConnected(FansGroupActivity.this)) {
			showToast(getString(R.string.request_check_net));
		} else {
			// Hiding the error view also makes the data layout visible again before the request
			// starts.
			showErrorView(false);
			showLoadingDialog();
			HttpClient.get().url("https://api.shop.example/fans/group/list-with-count").build().execute(
					new GroupListCallback(this));
		}
	}

	// 添加或编辑对话框
	private void showEditDialog(int position, int state) {
		// 对话框窗口
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.layout_add_category, null);
		Window win = dialog.getWindow();
		// Fifty pixels of side padding on the decor view, combined with MATCH_PARENT width, gives
		// a full-width dialog inset on both sides.
		win.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		dialog.setContentView(dialogView);
		dialog.show();
		TextView dialogTitle = (TextView) dialogView.findViewById(R.id.title);
		inputEdit = (EditText) dialogView.findViewById(R.id.inputcontent);
		Button confirmButton = (Button) dialogView.findViewById(R.id.dialog_ok);
		Button cancelButton = (Button) dialogView
				.findViewById(R.id.dialog_cancle);
		// State 1 opens an empty dialog for a new group. Any other state pre-fills the name at
		// groupList[position] and puts the cursor at its end, so a 5-character name gives
		// selection 5.
		if (state == 1) {
			dialogTitle.setText(getString(R.string.classification_newly_build));
		} else {
			dialogTitle.setText(getString(R.string.classification_edit));
			inputEdit.setText(groupList.get(position).getName());
			inputEdit.setSelection(groupList.get(position).getName().length());
		}
		// The save listener keeps the state and position so that saveGroup runs in the same mode.
		// For a new group the position is 0 and is never read.
		confirmButton
				.setOnClickListener(new SaveClickListener(this, dialog, state, position));

		cancelButton.setOnClickListener(new CancelClickListener(this, dialog));

	}

	// 保存类名 状态为1，新建类；状态为2，编辑类
	final void saveGroup(final int position, int state) {
		// The name is trimmed first, so input made only of spaces counts as empty and is rejected
		// with a toast before the network is checked.
		String groupName = inputEdit.getText().toString().trim();
		if (StringUtils.isEmpty(groupName)) {
			showToastRes(R.string.classification_name_null);
		} else if (!NetworkUtils.isConnected(FansGroupActivity.this)) {
			showToast(getString(R.string.request_check_net));
		} else {
			showLoadingDialog();
			FormRequestBuilder httpBuilder = HttpClient.post();
			String url;
			// State 2 sends the existing group's id to the update endpoint. Every other state
			// calls the add endpoint with sort set to the current list size, e.g. 3 when three
			// groups are listed.
			if (state == 2) {
				String groupId = groupList.get(position).getId();
				url = "https://api.shop.example/fans/group/update";
				httpBuilder.addParam("groupId", groupId);
			} else {
				int groupSize = groupList.size();
				url = "https://api.shop.example/fans/group/add";
				httpBuilder.addParam("sort", String.valueOf(groupSize));
			}
			// The name parameter is added after the mode-specific parameter and is sent to both
			// endpoints.
			httpBuilder.addParam("name", groupName).url(url).build()
					.execute(new SaveCallback(FansGroupActivity.this));
		}
	}

	// 分类排序
	private void sortGroups(ArrayList<String> groupIds) {
		if (!NetworkUtils.isConnected(FansGroupActivity.this)) {
			showToast(getString(R.string.request_check_net));
		} else {
			// An empty id list sends no request and shows no loading dialog.
			if (!ListUtils.isEmpty(groupIds)) {
				showLoadingDialog();
				LogUtils.log(tag, "categoryList", groupIds.toString());
				FormRequestBuilder httpBuilder = HttpClient.post();
				httpBuilder.url("https://api.shop.example/fans/group/sort");
				// Each id becomes its own form field under the shared name groupIds, in list
				// order, so the request carries the row order.
				for (int i = 0; i < groupIds.size(); i++) {
					httpBuilder.addFormParam(new FormParam("groupIds", groupIds.get(i)));
				}
				httpBuilder.build().execute(
						new SortCallback(FansGroupActivity.this));
			}
		}
	}

	// 删除类目对话框
	private void showDeleteDialog(int position) {
		Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.common_dialog_new, null);
		Window win = dialog.getWindow();
		win.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		dialog.setContentView(dialogView);
		dialog.show();
		TextView tipsText = (TextView) dialogView.findViewById(R.id.tips);
		Button cancelButton = (Button) dialogView.findViewById(R.id.cancel);
		Button confirmButton = (Button) dialogView.findViewById(R.id.ok);
		tipsText.setText(getString(R.string.classification_delete_sure_group));
		// The confirm listener is given the dialog and the position, so the row to delete is fixed
		// when the dialog opens.
		confirmButton
				.setOnClickListener(new DeleteConfirmListener(this, dialog, position));

		cancelButton.setOnClickListener(new DeleteCancelListener(this, dialog));
	}

	// 删除分类
	private void deleteGroup(int position) {
		if (!NetworkUtils.isConnected(FansGroupActivity.this)) {
			showToast(getString(R.string.request_check_net));
		} else {
			showLoadingDialog();
			// Deletion is a GET request whose groupId parameter is looked up from groupList at the
			// given position.
			HttpClient
					.get()
					.addParam("groupId", groupList.get(position).getId())
					.url("https://api.shop.example/fans/group/delete")
					.build()
					.execute(new DeleteCallback(FansGroupActivity.this));
		}
	}

	/**
	 * Copies ids in list order, skipping any for which StringUtils.isEmpty holds; three categories
	 * where the middle one has no id give two ids.
	 */
	private ArrayList<String> collectGroupIds(ArrayList<Category> categoryList) {
		ArrayList<String> groupIds = new ArrayList<>();
		for (int i = 0; i < categoryList.size(); i++)
			if (!StringUtils.isEmpty(categoryList.get(i).getId()))
				groupIds.add(categoryList.get(i).getId());
		return groupIds;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 返回
		case R.id.titlebar_tonglif_back:
			finish();
			break;
		// 编辑
		case R.id.edit_linear:
			// Entering edit mode shows the complete bar, switches the adapter into edit mode and
			// redraws the rows.
			completeLayout.setVisibility(View.VISIBLE);
			groupAdapter.setEditMode(true);
			groupAdapter.notifyDataSetChanged();
			break;
		// 新建
		case R.id.newly_build_linear:
			// Position 0 is only a placeholder here: state 1 means create, and saveGroup reads the
			// position only in edit mode.
			showEditDialog(0, 1);
			break;
		// 完成
		case R.id.complete_button:
			// The order is read from the adapter's list, not from groupList, and the sort request
			// goes out before edit mode is switched off.
			sortGroups(collectGroupIds(groupAdapter.getGroupList()));
			completeLayout.setVisibility(View.GONE);
			groupAdapter.setEditMode(false);
			groupAdapter.notifyDataSetChanged();
			break;
		// 访问错误
        case R.id.common_error:
            showErrorView(false);
            loadGroups();
            break;
        case R.id.common_network:
            // The network view stays until a connection exists; only then is it hidden and the
            // list reloaded.
            if (!NetworkUtils.isConnected(this)) {
                showToast(getString(R.string.request_check_net));
            } else {
                showNetworkView(false);
                loadGroups();
            }
            break;
		default:
			break;
		}
	}

	/**
	 * Error view and data layout swap visibility: showing one hides the other.
	 */
	@Override
	protected void showErrorView(boolean onoff) {
        if (onoff) {
            errorView.setVisibility(View.VISIBLE);
            dataLayout.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            dataLayout.setVisibility(View.VISIBLE);
        }
	}

    /**
     * Works like showErrorView but with the network view, and it sets the same dataLayout.
     */
    @Override
    protected void showNetworkView(boolean onoff) {
        if (onoff) {
            networkView.setVisibility(View.VISIBLE);
            dataLayout.setVisibility(View.GONE);
        } else {
            networkView.setVisibility(View.GONE);
            dataLayout.setVisibility(View.VISIBLE);
        }
    }

	@Override
	public void onDeleteRequested(int position) {
		showDeleteDialog(position);
	}

    @Override
    public void onEditRequested(int position) {
        showEditDialog(position, 2);
    }

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// Positions at or beyond groupList's size are ignored.
		if (position < groupList.size()) {
			// The fan count arrives as a string and is parsed here; a group with 0 fans shows a
			// toast instead of opening the fan list.
			int giftzCount = Integer.parseInt(groupList.get(position).getFansCount());
			if (giftzCount == 0)
				showToastRes(R.string.classification_no_fans);
			else {
				String className = groupList.get(position).getName();
				String groupId = groupList.get(position).getId();
				// Name and id are passed under the keys categoryName and categoryId, which
				// FansListActivity reads in initListeners.
				Intent intent = new Intent(this,
						FansListActivity.class);
				intent.putExtra("categoryName", className);
				intent.putExtra("categoryId", groupId);
				startActivity(intent);
			}
		}
	}
}
