/*
 * Lists the folders that hold device images and opens the image grid for the folder that is
 * tapped. On creation it reads the "from" and "size" extras, groups image paths by parent folder
 * through ImageFileUtil, and turns each group into a row map for FolderListAdapter. The rows and
 * the click handler use the same folders list, so a row's position picks the matching folder. The
 * tapped folder goes on as a Parcelable, and both extras are passed along unchanged.
 */
package com.syrilio.android.client.ui.shop.goods.image;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 显示文件夹列表
 * 
 * */
public class FolderListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Caller code from the "from" extra, 0 if it is absent. ImageListActivity uses it to choose
	 * the screen that receives the selection.
	 */
	private int fromType;
	
	private ImageView backButton; // 返回按钮

	private ListView folderList; // ListView对象

	private List<FileTraversal> folders;
	
	/**
	 * Selection limit from the "size" extra, 0 if it is absent; passed on unchanged.
	 */
	private int maxSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_folderlist);
		// initViews must run first, because initData attaches listeners to the views it looks up.
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.title_name)).setText("图片选择");
		backButton = (ImageView) findViewById(R.id.title_back); // 返回按钮
		folderList = (ListView) findViewById(R.id.folder_list); // ListView对象
	}

	@Override
	protected void initData() {
		fromType = getIntent().getIntExtra("from", 0);
		maxSize = getIntent().getIntExtra("size",0);
		final ImageFileUtil imageUtil = new ImageFileUtil(this);
		backButton.setOnClickListener(this);

		folders = imageUtil.groupImagesByFolder();

		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		if ((folders != null)) {
			for (int i = 0; i < folders.size(); i++) {
				HashMap<String, String> tempData = new HashMap<String, String>();
				// The keys "filecount", "imgpath" and "filename" must match what FolderListAdapter
				// reads. Each folder's first image path becomes its thumbnail.
				tempData.put("filecount", folders.get(i).filePaths.size() + "张");
				tempData.put("imgpath", folders.get(i).filePaths.get(0) == null ? null
						: folders.get(i).filePaths.get(0));
				tempData.put("filename", folders.get(i).folderName);
				data.add(tempData);
			}
		}

		FolderListAdapter adapter = new FolderListAdapter(FolderListActivity.this,
				data);
		folderList.setAdapter(adapter);
		folderList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Ignores any position past the end of the folder list.
		if (position < folders.size()) {
			// 跳转到图片列表activity
			Intent intent = new Intent(FolderListActivity.this,
					ImageListActivity.class);
			Bundle b = new Bundle();
			b.putParcelable("data", folders.get(position));
			b.putInt("from", fromType);
			b.putInt("size", maxSize);
			intent.putExtras(b);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		}
	}

}
