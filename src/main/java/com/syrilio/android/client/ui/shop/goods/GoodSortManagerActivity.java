/*
 * Manages the shop's goods categories in a draggable list. Each resume reloads the first page of
 * categories into the shared `sorts` list, which the inner adapter renders. The adapter also
 * records a text snapshot of that list. Edit mode shows per-row rename, background, delete and
 * move controls. Finishing an edit posts the new order only when the list's text differs from the
 * snapshot. Adding and renaming go through a dialog fragment that calls back into this activity,
 * and deleting asks for confirmation before posting. Successful changes are also copied into the
 * static `goodList` of the agent and supplier activities when those lists exist.
 */
package com.syrilio.android.client.ui.shop.goods;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.param.Header;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.fragment.SortAddFragment;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.DragListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodSortManagerActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		SortAddFragment.OnSortListener {

	private View titleBackView;
	private TextView titleNameView;

	private DragListView sortList;
	/**
	 * The same list object the adapter renders, so adding, removing or reordering here and calling
	 * notifyDataSetChanged is how the screen is updated.
	 */
	ArrayList<SortInfo> sorts;
	SortAdapter adapter;

	/**
	 * Read by onItemClick and getView, but written only through the adapter's constructor and
	 * setEditMode, so those are the calls that switch modes.
	 */
	private boolean editMode = false;
	/**
	 * 修改排序功能
	 */
	private Button editButton;

	/**
	 * 增加相关排序功能
	 */
	private Button addButton;

	/**
	 * 更换分类背景图片
	 */
	private Button changeBgButton;

	/** 完成编辑 */
	private Button editCompleteButton;
	/** 编辑相关布局 **/
	private View editLinearLayout;
	/** 首次加载排序快照 **/
	private String sortsSnapshot;

	/**
	 * Used only to inflate the delete confirmation dialog; the adapter holds its own inflater.
	 */
	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_sort_manager);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		inflater = LayoutInflater.from(this);
		titleBackView = findViewById(R.id.title_back);
		titleNameView = (TextView) findViewById(R.id.title_name);

		sortList = (DragListView) findViewById(R.id.sort_list);

		editButton = (Button) findViewById(R.id.sort_edit);
		addButton = (Button) findViewById(R.id.sort_add);
		changeBgButton = (Button) findViewById(R.id.sort_change_bg);
		editCompleteButton = (Button) findViewById(R.id.sort_edit_complete);
		editLinearLayout = findViewById(R.id.sort_edit_linear);
	}

	@Override
	protected void initData() {
		titleNameView.setText(getString(R.string.classification_manage));
		titleBackView.setOnClickListener(this);

		editButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		changeBgButton.setOnClickListener(this);
		editCompleteButton.setOnClickListener(this);
		sortList.setOnItemClickListener(this);

		sorts = new ArrayList<SortInfo>();
		adapter = new SortAdapter(this, sorts, false);
		sortList.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes counts and names after returning from the list,
		// background or other screens, and also retakes the snapshot.
		loadSorts();
	}

	private void loadSorts() {
		showProgress();
		// Only page 1 with 20 entries per page is requested, so the list and the snapshot cover at
		// most those 20 categories.
		OkHttpClientManager.getBuilder()
		.addParam("page", String.valueOf(1))
		.addParam("perPage", String.valueOf(20))
		.url("http://api.shop.example/shop-category/manager/my-merchandise")
		.build()
		.execute(new StringCallback() {
			@Override
			public void onFailure(Call request, Exception e) {
				dismissProgress();
				e.printStackTrace();
				showToastById(R.string.fail_get_type_info);
				LogUtils.logError(tag, "onError", e.toString());
			}

			@Override
			public void onResponse(String response) {
				JSONObject jso = JsonUtils.parseJSONObject(response,
						new JSONObject());
				LogUtils.logError(tag, "onSuccess", jso.toString());

				// The list is emptied before the status is checked, so a non-zero status or a
				// parse failure leaves the screen empty rather than showing stale rows.
				sorts.clear();
				adapter.notifyDataSetChanged();
				try {
					// `getString` throws when `statusCode` is missing, and `Integer.valueOf`
					// throws when it is not numeric; both cases end in the catch and show the same
					// failure toast.
					int statusCode = Integer.valueOf(jso
							.getString("statusCode"));
					// 成功
					if (statusCode == 0) {
						JSONObject jsonObject = jso.getJSONObject("data");
						// 商品分类 categories
						JSONArray jsonArray = jsonObject.getJSONArray("source");
						ArrayList<SortInfo> sort = JsonParser2
								.parseCategories3(jsonArray);
						sorts.addAll(sort);
						adapter.notifyDataSetChanged();
						// 成功请求数据后，拷贝一份快照
						sortsSnapshot = sorts.toString();
					} else {
						showToastById(R.string.fail_get_type_info);
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToastById(R.string.fail_get_type_info);
				}
				dismissProgress();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		case R.id.sort_edit:
			adapter.setEditMode(true);
			editLinearLayout.setVisibility(View.VISIBLE);
			break;

		case R.id.sort_add: // 新增分类
			showSortDialog(null);
			break;

		case R.id.sort_change_bg:
			Intent it = new Intent(this, GoodCategoryBgActivity.class);
			it.putExtra("from", 1);
			startActivity(it);
			break;

		case R.id.sort_edit_complete: // 完成编辑
			// 保存修改
			if (sortsSnapshot == null || sortsSnapshot.equals(sorts.toString())) {// 没有修改排序
				// A null snapshot means no load has succeeded yet; in that case, or when the order
				// is unchanged, edit mode closes without any request.
				adapter.setEditMode(false);
				editLinearLayout.setVisibility(View.GONE);
			} else {// 修改了排序
				// Edit mode stays open until the server accepts the order, so the user can retry
				// after a failure.
				saveSortOrder();
			}
			break;
		}
	}

	/**
	 * 新增加分类或修改分类名称
	 * 
	 * @param sort
	 *            null 增加 , 不为null 修改分类名称
	 */
	private void showSortDialog(SortInfo sort) {
		LogUtils.logBooleanError(tag, "addSort", true);
		// A null `sort` opens the fragment for adding and a non-null one opens it for renaming;
		// the fragment reports back through onCategoryAdded or onCategoryUpdated.
		FragmentManager fm = getSupportFragmentManager();
		SortAddFragment sortAddFragment = new SortAddFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("bundle", sort);
		sortAddFragment.setArguments(bundle);
		sortAddFragment.setListener(GoodSortManagerActivity.this);
		sortAddFragment.show(fm, "SortAddFragment");
	}

	/**
	 * 保存分类顺序
	 */
	private void saveSortOrder() {
		showProgress(getString(R.string.classification_update_sort));
		PostBuilder builder = OkHttpClientManager.postBuilder();
		SortInfo sort;
		// The order is sent as repeated `categoryIds` values in list order, skipping empty ids;
		// for example [A id 5, B id "", C id 9] posts categoryIds=5 and categoryIds=9.
		for (int i = 0; i < sorts.size(); i++) {
			sort = sorts.get(i);
			if (!StringUtils.isEmpty(sort.getId())) {
				builder.addParam(new Header("categoryIds", sort.getId()));
			}
		}
		builder.url("http://api.shop.example/shop-category/manager/update-order");
		builder.build()
				.execute(new StringCallback() {
					@Override
					public void onFailure(Call request, Exception e) {
						dismissProgress();
						e.printStackTrace();
						showToastById(R.string.request_fail);
						LogUtils.logError(tag, "onError", e.toString());
					}

					@Override
					public void onResponse(String response) {
						JSONObject jso = JsonUtils.parseJSONObject(response,
								new JSONObject());
						LogUtils.logError(tag, "onSuccess", jso.toString());
						try {
							int statusCode = Integer.valueOf(jso
									.getString("statusCode"));
							// 成功
							if (statusCode == 0) {
								// 更新代理商排序列表
								if (GoodAgentActivity.goodList != null) {
									// The other screens' lists are replaced only if they already
									// exist, and each gets its own ArrayList copy, so later
									// changes to `sorts` here do not alter their contents.
									GoodAgentActivity.goodList = new ArrayList<SortInfo>(sorts);
								}
								// 更新供应商排序列表
								if (GoodSupplierActivity.goodList != null) {
									GoodSupplierActivity.goodList = new ArrayList<SortInfo>(sorts);
								}
								// 修改成功，退出修改状态
								adapter.setEditMode(false);
								editLinearLayout.setVisibility(View.GONE);
								showToast(getString(R.string.success_modify));
							} else {
								showToast(getString(R.string.request_fail_modify));
							}
						} catch (Exception e) {
							e.printStackTrace();
							showToast(getString(R.string.request_fail_modify));
						}
						dismissProgress();
					}
				});
	}

	/**
	 * 确定是否删除分类
	 */
	private void showDeleteDialog(final int position) {
		// The row is taken now. After the server confirms, this same object is removed.
		final SortInfo sort = sorts.get(position);
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View view = inflater.inflate(R.layout.common_dialog_new, null);
		Window dialogWindow = dialog.getWindow();
		// Horizontal padding of 50 pixels, combined with MATCH_PARENT width, leaves a margin on
		// both sides of the full-width dialog.
		dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		dialog.setContentView(view);
		dialog.show();
		TextView tipTextView = (TextView) view.findViewById(R.id.tips);
		tipTextView.setText(getString(R.string.classification_delete_sure));
		View cancelView = view.findViewById(R.id.cancel);
		View okView = view.findViewById(R.id.ok);
		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirmation closes as soon as OK is pressed; no progress indicator is shown
				// while the delete request runs.
				dialog.dismiss();
				OkHttpClientManager
						.postBuilder()
						.url("http://api.shop.example/shop-category/manager/delete-category")
						.addParam("categoryId", sort.getId())
						.addParam("categoryName", sort.getName())
						.build()
						.execute(new StringCallback() {
							@Override
							public void onFailure(Call request, Exception e) {
								dialog.dismiss();
								e.printStackTrace();
								LogUtils.logError(tag, "onError", e.toString());
								showToastById(R.string.request_fail);
							}

							@Override
							public void onResponse(String response) {
								JSONObject jso = JsonUtils.parseJSONObject(
										response, new JSONObject());
								LogUtils.logError(tag, "onSuccess",
										jso.toString());
								try {
									int statusCode = Integer.valueOf(jso
											.getString("statusCode"));
									// 成功
									if (statusCode == 0) {
										showToast(getString(R.string.success_good_delete));
										// `remove(Object)` drops the first element equal to the
										// captured category, not whatever now sits at the original
										// position, in case the list changed during the request.
										sorts.remove(sort);
										adapter.notifyDataSetChanged();
									} else {
										showToast(getString(R.string.request_fail_delete));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								dialog.dismiss();
							}
						});
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves edit mode without sending anything. Any drag reordering stays in `sorts` and
		// still differs from the snapshot until the next load.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& editLinearLayout.getVisibility() == View.VISIBLE) {
			adapter.setEditMode(false);
			editLinearLayout.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The same SortInfo object is appended to every list that exists, so all of them share it.
	 */
	@Override
	public void onCategoryAdded(SortInfo sort) {
		// 更新代理商排序列表
		if (GoodAgentActivity.goodList != null) {
			GoodAgentActivity.goodList.add(sort);
		}
		// 更新供应商排序列表
		if (GoodSupplierActivity.goodList != null) {
			GoodSupplierActivity.goodList.add(sort);
		}
		sorts.add(sort);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCategoryUpdated(SortInfo data) {
		// Every entry whose id matches is renamed in place, leaving order and other fields
		// untouched.
		for (int i = 0; i < sorts.size(); i++) {
			if (sorts.get(i).getId().equals(data.getId())) {
				sorts.get(i).setName(data.getName());
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		// 非编辑状态，可点击
		if (!editMode && position < sorts.size()) {
			Intent it = new Intent(this, GoodListActivity.class);
			it.putExtra("data", sorts.get(position));
			startActivity(it);
		}
	}

	/**
	 * 分类列表的适配器
	 */
	public final class SortAdapter extends BaseAdapter {
		/**
		 * Points at the activity's `sorts` list, both from the constructor and again after each
		 * setEditMode call.
		 */
		private List<SortInfo> items;
		private Context context;
		private LayoutInflater inflater;

		public SortAdapter(Context context, List<SortInfo> items,
				boolean editMode) {
			this.items = items;
			this.context = context;
			// Creating an adapter sets the activity-wide edit flag, so building one with `false`
			// also turns edit mode off.
			GoodSortManagerActivity.this.editMode = editMode;
			inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * A move is this removal followed by insertItem at the new index; sort must be in the
		 * list, since indexOf returns -1 otherwise.
		 */
		public void removeItem(SortInfo sort) {
			int pos = this.items.indexOf(sort);
			items.remove(pos);
		}

		public void insertItem(SortInfo sort, int pos) {
			// `pos` must be between 0 and the current size; an index outside that range makes
			// ArrayList throw.
			items.add(pos, sort);
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			// Ids are plain positions, so a row's id changes whenever it moves.
			return position;
		}

		public boolean isEnabled(int position) {
			return super.isEnabled(position);
		}

		public void setEditMode(boolean editMode) {
			GoodSortManagerActivity.this.editMode = editMode;
			// Items are re-pointed at `sorts` on every mode switch before the redraw.
			items = sorts;
			notifyDataSetChanged();
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their earlier visibility and listeners, so both branches below
			// set every control and the listeners are set again for each non-null item.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_good_sort_list,
						null);
			}
			// 商品分类名
			TextView text = (TextView) convertView.findViewById(R.id.sort_name);
			// 商品数量
			TextView count = (TextView) convertView
					.findViewById(R.id.sort_count);
			ImageView editButton = (ImageView) convertView
					.findViewById(R.id.sort_edit);
			ImageView changeBgButton = (ImageView) convertView
					.findViewById(R.id.sort_change_bg);
			ImageView deleteButton = (ImageView) convertView
					.findViewById(R.id.sort_delete);
			ImageView moveButton = (ImageView) convertView
					.findViewById(R.id.sort_group);
			ImageView rightImage = (ImageView) convertView
					.findViewById(R.id.sort_right);
			if (editMode) {// 编辑状态
				rightImage.setVisibility(View.GONE);
				editButton.setVisibility(View.VISIBLE);
				changeBgButton.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.VISIBLE);
				moveButton.setVisibility(View.VISIBLE);

				// 第一项不可删除、编辑和移动
				if (position == 0) {
					// Hiding all controls on row 0 keeps the first category from being renamed,
					// given a new background, deleted or dragged from this screen.
					editButton.setVisibility(View.GONE);
					changeBgButton.setVisibility(View.GONE);
					deleteButton.setVisibility(View.GONE);
					moveButton.setVisibility(View.GONE);
				}
			} else {
				rightImage.setVisibility(View.VISIBLE);
				editButton.setVisibility(View.GONE);
				changeBgButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				moveButton.setVisibility(View.GONE);
			}
			// The row's item is captured once here, so each listener below acts on the category
			// this row showed when it was bound.
			final SortInfo sort = items.get(position);
			if (sort != null) {
				editButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showSortDialog(sort);
					}
				});
				changeBgButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(GoodSortManagerActivity.this,
								GoodCategoryBgActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("data", sort);
						it.putExtras(bundle);
						// `from` 2 marks a single category whose data travels in the bundle, while
						// the title-bar button sends 1 with no category.
						it.putExtra("from", 2);
						startActivity(it);
					}
				});
				deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dragging is stopped first so the list does not keep moving rows while
						// the confirmation is open; the position is resolved to its category
						// immediately inside showDeleteDialog.
						sortList.stopDrag();
						showDeleteDialog(position);
					}
				});

				text.setText(sort.getName());
				// The goods count follows the name in parentheses, e.g. a count of 12 shows as "
				// (12)".
				count.setText(" (" + sort.getCount() + ")");
			}

			return convertView;
		}
	}
}
