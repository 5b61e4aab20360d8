/*
 * Shows the shop's goods categories in a draggable list and lets the user add, rename, delete and
 * reorder them. Categories are fetched again on every onResume and filled into one shared list,
 * sorts, that the adapter also renders. The edit button switches rows into edit controls; the
 * complete button uploads the new order only when it differs from originalOrder. Adds and renames
 * come back through the SortAddFragment listener callbacks and are applied to sorts in place
 * before the list is refreshed.
 */
package com.syrilio.android.client.ui.goods;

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

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.builder.RequestBuilder2;
import com.syrilio.android.client.okhttp.params.FormParam;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.fragment.SortAddFragment;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.DragListView;

import java.util.ArrayList;
import java.util.List;

public class GoodSortManagerActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,SortAddFragment.SortAddListener{
	private View backButton;
	private TextView titleView;
	DragListView sortList;
	/**
	 * Same list instance the adapter reads, so changes made here appear after
	 * notifyDataSetChanged.
	 */
	ArrayList<Category> sorts;
	View editLayout;
	private LayoutInflater inflater;
	private Button editButton,addButton,completeButton;
	/**
	 * Written by SortAdapter as well, and read by onItemClick to block opening a category while
	 * editing.
	 */
	private boolean editMode;
	SortAdapter adapter;
	/**
	 * Compared with sorts.toString() to detect reordering; while it is null, completing an edit
	 * never uploads.
	 */
	String originalOrder;
	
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
		backButton=findViewById(R.id.titlebar_tonglif_back);
		titleView=(TextView) findViewById(R.id.titlebar_tonglif_title);
		sortList=(DragListView) findViewById(R.id.sort_list);
		editButton=(Button) findViewById(R.id.sort_edit);
		addButton=(Button) findViewById(R.id.sort_add);
		completeButton=(Button) findViewById(R.id.sort_edit_complete);
		editLayout=findViewById(R.id.sort_edit_linear);
	}

	@Override
	protected void initData() {
		titleView.setText(getString(R.string.classification_manage));
		backButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		completeButton.setOnClickListener(this);
		sortList.setOnItemClickListener(this);
		sorts=new ArrayList<Category>();
		// The adapter starts in view mode and shares sorts rather than a copy.
		adapter=new SortAdapter(this, sorts, false);
		sortList.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here, not in onCreate, also refreshes the list after returning from
		// GoodListActivity.
		loadSorts();
	}
	private void loadSorts(){
		showProgressDialog();
		// 获取商品分类
		HttpClient.get()
				.url("https://api.store.example/shop-category/manager/my-merchandise")
				.addParams("page", String.valueOf(1))
				.addParams("perPage", String.valueOf(20))
				.build().execute(new LoadSortsCallback(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_tonglif_back:
			finish();
			break;
		case R.id.sort_edit:
			adapter.setEditMode(true);
			editLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.sort_add:
			showSortDialog(null);
			break;
		case R.id.sort_edit_complete:
			// only upload the order when it differs from the loaded one
			if(originalOrder==null||originalOrder.equals(sorts.toString())){
				adapter.setEditMode(false);
				editLayout.setVisibility(View.GONE);
			}else saveOrder();
			break;
		}
	}
	
	/**
	 * A null category opens the dialog for a new category; a non-null one is passed under the
	 * "bundle" key.
	 */
	private void showSortDialog(Category category) {
		LogUtils.log(tag, "addSort", true);
		FragmentManager fm = getSupportFragmentManager();
		SortAddFragment downloadDialog = new SortAddFragment();
		Bundle args = new Bundle();
		args.putSerializable("bundle", category);
		downloadDialog.setArguments(args);
		downloadDialog.setSortAddListener(this);
		downloadDialog.show(fm, "SortAddFragment");
	}
	private void saveOrder(){
		showProgressMessage(getString(R.string.classification_update_sort));
		RequestBuilder2 builder=HttpClient.post();
		// category ids are sent in the current list order
		for(int i=0;i<sorts.size();i++){
			Category cate=sorts.get(i);
			if(!StringUtils.isEmpty(cate.getId())){
				builder.addParam(new FormParam("categoryIds", cate.getId()));
			}
		}
		builder.url("https://api.store.example/shop-category/manager/update-order");
		builder.build().execute(new SaveOrderCallback(this));
	}
	/**
	 * Builds a full-width confirm dialog with 50 pixel side padding; the chosen category and its
	 * position are handed to the confirm listener.
	 */
	private void showDeleteDialog(final int pos) {
		final Category category=sorts.get(pos);
		final Dialog consignAddrDlg = new Dialog(GoodSortManagerActivity.this,
				R.style.ScreenDialog);
		View view = inflater.inflate(R.layout.common_dialog_new, null);
		Window window = consignAddrDlg.getWindow();

		window.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		consignAddrDlg.setContentView(view);
		consignAddrDlg.show();
		TextView addrTitle = (TextView) view.findViewById(R.id.tips);
		addrTitle.setText(getString(R.string.classification_delete_sure));
		View cancel = view.findViewById(R.id.cancel);
		View ok = view.findViewById(R.id.ok);
		ok.setOnClickListener(new DeleteConfirmListener(this,consignAddrDlg,category,pos));
		cancel.setOnClickListener(new DeleteCancelListener(this,consignAddrDlg));
	}
	/**
	 * Non-static, so its editMode writes change the activity's own field.
	 */
	public final class SortAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		List<Category> items;
		@SuppressWarnings("unused")
		private Context context;
		
		/**
		 * The mode argument sets the activity's editMode, not a field of the adapter.
		 */
		public SortAdapter(Context context,List<Category> items,boolean mode) {
			this.items = items;
			this.context = context;
			editMode=mode;
			inflater = (LayoutInflater)this.context.getSystemService("layout_inflater");  
		}

		/**
		 * Removes the first entry equal to select, located with indexOf.
		 */
		public void removeSort(Category select) {
			int index = items.indexOf(select);
			items.remove(index);
		}

		public void insertSort(Category select, int position) {
			items.add(position, select);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just row positions, so they change when rows are moved.
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return super.isEnabled(position);
		}
		public void setEditMode(boolean flag){
			editMode=flag;
			// Re-pointing items at sorts keeps the adapter on the activity's current list before
			// redrawing.
			items=sorts;
			notifyDataSetChanged();
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are, so every branch below must set all four icons'
			// visibility.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_good_sort_list, null);
			}
			TextView catName = (TextView) convertView
					.findViewById(R.id.sort_name);
			TextView catCount=(TextView) convertView.findViewById(R.id.sort_count);
			ImageView edit=(ImageView) convertView
					.findViewById(R.id.sort_edit);
			ImageView delete=(ImageView) convertView
					.findViewById(R.id.sort_delete);
			ImageView moveView=(ImageView) convertView.findViewById(R.id.sort_group);
			ImageView next=(ImageView) convertView.findViewById(R.id.sort_right);
			if(editMode){
				next.setVisibility(View.GONE);
				edit.setVisibility(View.VISIBLE);
				delete.setVisibility(View.VISIBLE);
				moveView.setVisibility(View.VISIBLE);
				// The first row never gets edit, delete or move controls, even in edit mode.
				if(position==0){
					//全部默认
					edit.setVisibility(View.GONE);
					delete.setVisibility(View.GONE);
					moveView.setVisibility(View.GONE);
				}
			}else{
				next.setVisibility(View.VISIBLE);
				edit.setVisibility(View.GONE);
				delete.setVisibility(View.GONE);
				moveView.setVisibility(View.GONE);
			}
			// New listeners are attached on each bind so a recycled row acts on its current
			// position.
			delete.setOnClickListener(new DeleteClickListener(this,position));
			edit.setOnClickListener(new EditClickListener(this,position));
			catName.setText(items.get(position).getName());
			catCount.setText(" ("+items.get(position).getGoodsCount()+")");
			return convertView;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while editing only leaves edit mode and keeps the screen open; the order is not
		// uploaded on this path.
		if(keyCode==KeyEvent.KEYCODE_BACK&&editLayout.getVisibility()==View.VISIBLE){
			adapter.setEditMode(false);
			editLayout.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onSortAdded(Category cate) {
		// The static goodList of each of the two goods screens gets the new category, but only
		// while that list exists.
		if(GoodAgentActivity.goodList!=null)GoodAgentActivity.goodList.add(cate);
		if(GoodSupplierActivity.goodList!=null)GoodSupplierActivity.goodList.add(cate);
		// New categories go to the end of the list.
		sorts.add(cate);
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onSortUpdated(Category cate) {
		// Every entry whose id matches is renamed; only the name is copied from the dialog's
		// result.
		for(int i=0;i<sorts.size();i++){
			if(sorts.get(i).getId().equals(cate.getId())){
				sorts.get(i).setName(cate.getName());
			}
		}
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// Clicks are ignored in edit mode and at positions past the end of sorts.
		if(!editMode&&index<sorts.size()){
			Intent it=new Intent(this,GoodListActivity.class);
			it.putExtra("data", sorts.get(index));
			startActivity(it);
		}
	}

}
