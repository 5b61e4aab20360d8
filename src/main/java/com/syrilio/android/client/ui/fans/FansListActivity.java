/*
 * Lists the fans of one group page by page and lets the user move a single fan to another group.
 * The group id and the title come from the intent extras set by FansGroupActivity. initListeners
 * binds the adapter to memberList and requests page 1. Paging depends on currentPage and maxPage:
 * onLoadMore increments currentPage first, loadPage refuses pages past maxPage, and going offline
 * on a later page rolls currentPage back. Each onResume clears categoryList and requests the group
 * list used by the move dialog.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.FansAdapter;
import com.syrilio.android.client.adapter.SortListAdapter;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.model.FanInfo;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.builder.FormRequestBuilder;
import com.syrilio.android.client.okhttp.params.FormParam;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

public class FansListActivity extends BaseActivity implements
		View.OnClickListener, FansAdapter.FanActionListener, LoadMoreListView.OnLoadMoreListener {
	static final String TAG = FansListActivity.class.getSimpleName();

	private ImageView backImage; // 返回图片
	private TextView titleText; // 标题

	FansAdapter memberAdapter;
	ArrayList<FanInfo> memberList;
	ArrayList<Category> categoryList;
	/**
	 * One-based number of the page most recently asked for; onLoadMore increments it before
	 * calling loadPage.
	 */
	int currentPage = 1;
	/**
	 * Highest page allowed. 0 switches off the last-page check in loadPage, and the value is reset
	 * to 1 when a load starts with an empty memberList.
	 */
	int maxPage = 1;
	/**
	 * Stays empty unless the intent supplies categoryId; it is sent as groupId on every page
	 * request.
	 */
	private String groupId = "";

    Handler handler = new FansListHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_fans_list);
		backImage = (ImageView) findViewById(R.id.titlebar_tonglif_back);
		titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);
		// These view fields are declared in a superclass rather than in this class.
		loadMoreListView = (LoadMoreListView) findViewById(R.id.good_listview);
        commonNetworkView = findViewById(R.id.common_network);
        commonMessageView = findViewById(R.id.common_message);
        commonErrorView = findViewById(R.id.common_error);
		initListeners();
	}

	@Override
	protected void initListeners() {
		backImage.setOnClickListener(this);
        commonErrorView.setOnClickListener(this);
        commonNetworkView.setOnClickListener(this);

		// Extras are used only when they are not empty: a missing categoryId leaves groupId empty,
		// and a missing name leaves the layout's title unchanged.
		Intent intent = getIntent();
		if (intent != null) {
			if (!StringUtils.isEmpty(intent.getStringExtra("categoryId"))) {
				groupId = intent.getStringExtra("categoryId");
			}
			if (!StringUtils.isEmpty(intent.getStringExtra("categoryName"))) {
				String categoryName = intent.getStringExtra("categoryName");
				titleText.setText(categoryName);
			}
		}
		// The adapter wraps memberList itself, so the rows on screen come from that same list.
		memberList = new ArrayList<>();
		memberAdapter = new FansAdapter(this, memberList);
        memberAdapter.setFanActionListener(this);
		loadMoreListView.setLoadMoreListen(this);
		loadMoreListView.setAdapter(memberAdapter);

		// The first page is requested here, once per onCreate, while categories are requested
		// again on each resume.
		loadPage(currentPage);
	}

	// 获取类别
	private void loadCategories() {
		if (!NetworkUtils.isConnected(FansListActivity.this)) {
			showToast(getString(R.string.request_check_net));
		} else {
			HttpClient.get().url("https://api.shop.example/fans/group/list").build()
					.execute(new FansListCallback(FansListActivity.this));
		}
	}

	// 请求接口 加载数据
	private void loadPage(final int page) {
		// 加载完最后一页
		if (page > maxPage && maxPage != 0) {
			// Reached when page exceeds maxPage, e.g. page 4 with maxPage 3. The load-more
			// indicator stops and no request is sent.
			showToast(getString(R.string.request_last));
			loadMoreListView.onLoadComplete();
		} else if (!NetworkUtils.isConnected(this)) {
			// Offline on page 1 shows the network view. On a later page only a toast appears and
			// currentPage is rolled back, so page 3 failing restores currentPage to 2.
			if (page == 1) {
				showNetworkView(true);
			} else {
				showToast(getString(R.string.request_check_net));
				currentPage = page - 1;
			}
			loadMoreListView.onLoadComplete();
		} else {
			// Only a load into an empty list resets maxPage, hides the empty message and shows the
			// loading dialog.
			if (memberList == null || memberList.size() == 0) {
				maxPage = 1;
				showMessageView(false);
				showLoadingDialog();
			}
			// The page size is fixed at 10.
			HttpClient.get().addParam("groupId", groupId).addParam("page", String.valueOf(page))
					.addParam("perPage", String.valueOf(10))
					.url("https://api.shop.example/fans/list").build()
					.execute(new FansPageCallback(FansListActivity.this));
		}
	}

    @Override
	public void onResume() {
		super.onResume();
		// A list that has entries is cleared and kept; a null or empty one is replaced before the
		// request.
		if (!ListUtils.isEmpty(categoryList)) {
			categoryList.clear();
		} else {
			categoryList = new ArrayList<>();
		}
		loadCategories();
	}

	@Override
	public void onLoadMore() {
		// The pre-increment stores the next page in currentPage before loadPage runs; loadPage
		// undoes it only in the offline case.
		loadPage(++currentPage);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
        // 访问错误
        case R.id.common_error:
            showErrorView(false);
            // Retries currentPage, the last page number requested or rolled back to.
            loadPage(currentPage);
            break;
        case R.id.common_network:
            if (!NetworkUtils.isConnected(FansListActivity.this)) {
                showToast(getString(R.string.request_check_net));
            } else {
                showNetworkView(false);
                loadPage(currentPage);
            }
            break;
		// 返回
		case R.id.titlebar_tonglif_back:
			finish();
			break;
		default:
			break;
		}
	}

	// 选择移动分类
	private void showSortDialog(final int position) {
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(
				R.layout.layout_dialog_sort_media_list, null);

		Window win = dialog.getWindow();
		win.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		dialog.setContentView(dialogView);
		dialog.show();
		// The picker shows categoryList directly, and its row listener is given the dialog and the
		// fan's position.
		SortListAdapter sortAdapter = new SortListAdapter(categoryList,
				FansListActivity.this, false);
		sortAdapter.setOnSortItemClickListener(new SortItemListener(this, dialog, position));
		ListView sortListView = (ListView) dialogView
				.findViewById(R.id.sort_list);
		sortListView.setAdapter(sortAdapter);
		TextView listTitle = (TextView) dialogView
				.findViewById(R.id.list_title);
		View confirmButton = dialogView.findViewById(R.id.ok);
		View cancelButton = dialogView.findViewById(R.id.cancel);
		listTitle.setText(getString(R.string.classification_choose_please));
		// The confirm button is hidden: picking a row is handled by SortItemListener, and cancel
		// is the only button shown.
		confirmButton.setVisibility(View.GONE);
		cancelButton.setOnClickListener(new SortCancelListener(this, dialog));
	}

	// 移动到分类
	private void moveToGroup(int position, String groupId) {
		if (!NetworkUtils.isConnected(FansListActivity.this)) {
			showToast(getString(R.string.request_check_net));
		} else {
			showLoadingDialog();
			// Only the fan at position is moved, but its id is wrapped in a list and sent as
			// repeated userIds form fields.
			String userId = memberList.get(position).getUserId();
			ArrayList<String> userIds = new ArrayList<>();
			userIds.add(userId);
			FormRequestBuilder httpBuilder = HttpClient.post();
			for (int i = 0; i < userIds.size(); i++)
				httpBuilder.addFormParam(new FormParam("userIds", userIds.get(i)));
			// The groupId parameter is the target group passed in, and it hides the activity's
			// groupId field inside this method.
			httpBuilder.addParam("groupId", groupId).url("https://api.shop.example/fans/to-group")
					.build().execute(new MoveToGroupCallback(FansListActivity.this));
		}
	}

	@Override
	public void onMoveRequested(int position) {
		// categoryList is filled from the request made in onResume; until it has entries, a toast
		// appears instead of the dialog.
		if (!ListUtils.isEmpty(categoryList)) {
			showSortDialog(position);
		} else {
			showToastRes(R.string.fail_get_category_info);
		}
	}
}
