/*
 * Shows one folder's images in a grid and lets the user pick up to maxSize of them. Each pick also
 * appears as a thumbnail in a strip, and an OK button shows the count. The folder, caller code and
 * limit come from the extras that FolderListActivity sends. ImageListAdapter asks checkListener
 * whether a cell is selected and reports every tap to it. The listener keeps selectedFiles, the
 * strip and the OK label in step. sendfiles forwards the selected paths under "files" to a screen
 * chosen by the caller code.
 */
package com.syrilio.android.client.ui.shop.goods.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.book.used.BookUsedActivity;
import com.syrilio.android.client.ui.media.audio.MyAudioEditActivity;
import com.syrilio.android.client.ui.shop.goods.BookEditActivity;
import com.syrilio.android.client.ui.shop.goods.BookInsetActivity;
import com.syrilio.android.client.ui.shop.goods.ServiceEditActivity;
import com.syrilio.android.client.utils.LogUtils;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageListActivity extends BaseActivity implements View.OnClickListener {

	private FileTraversal folder; // 当前文件夹的封住类
	
	private int fromType;
	
	private int maxSize;
	
	private ImageView backButton; // 返回按钮

	private GridView imageGrid; // GridView对象

	private ImageFileUtil fileUtil;
	
	private LinearLayout selectedLayout; // 用来承载选中图片的布局

	private RelativeLayout rootLayout; // 整个图片选择界面的根布局
	
	/**
	 * Strip thumbnail for each selected grid position, so a deselect made in the grid removes the
	 * right view.
	 */
	private HashMap<Integer, ImageView> selectedViews;

	/**
	 * Selected paths in the order they were picked. isItemChecked reads this list, and sendfiles
	 * passes it on.
	 */
	private ArrayList<String> selectedFiles;
	
	private Button okButton;
	
	/**
	 * Shows the limit toast when a message whose what equals maxSize arrives. The only sender is
	 * the over-limit branch in onItemChecked.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == maxSize) {
				showToast("最多只能选择"+ maxSize+"张图片");
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_list);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.title_name)).setText("图片选择");
		backButton = (ImageView) findViewById(R.id.title_back); // 返回按钮
		imageGrid = (GridView) findViewById(R.id.image_grid); // GridView对象
		selectedLayout = (LinearLayout) findViewById(R.id.selected_image_layout); // 保存图片框
		rootLayout = (RelativeLayout) findViewById(R.id.image_relative); // 根Layout
		okButton = (Button) findViewById(R.id.image_ok);
	}

	@Override
	protected void initData() {
		backButton.setOnClickListener(this);

		selectedViews = new HashMap<Integer, ImageView>();
		selectedFiles = new ArrayList<String>();

		fileUtil = new ImageFileUtil(this);

		// Expects the bundle built by FolderListActivity's item click, holding "data", "from" and
		// "size".
		Bundle data = getIntent().getExtras();
		fromType = data.getInt("from");
		maxSize = data.getInt("size");
		
		folder = data.getParcelable("data");
		// Without a folder no adapter is set, and the grid stays empty.
		if (folder != null) {
			ImageListAdapter adapter = new ImageListAdapter(ImageListActivity.this, folder.filePaths,checkListener);
			imageGrid.setAdapter(adapter);
		}

	}
	
	/**
	 * Image 选择变化处理器
	 * */
	ImageListAdapter.OnImageCheckListener checkListener = new ImageListAdapter.OnImageCheckListener() {

		@Override
		public void onItemChecked(View gridView, int position, CheckBox checkBox) {
			// Positions index folder.filePaths, which is the same list the adapter was built from.
			String filePath = folder.filePaths.get(position);

			// The adapter only sets the box on bind, from isItemChecked. This handler flips it.
			if (checkBox.isChecked()) {
				// 选择变更为未选中
				checkBox.setChecked(false);
				// remove(Object) on the list drops the first path equal to this one.
				selectedLayout.removeView(selectedViews.get(position));
				selectedFiles.remove(filePath);
				// The count comes from the strip's child count, which changes together with
				// selectedFiles.
				String text = "确定选择(" + selectedLayout.getChildCount() + ")张";
				okButton.setText(text);
			} else {
				// 选择变更为选中
				try {
					// Checked before the box is ticked, so a tap at the limit changes nothing
					// except the toast. Example: with maxSize 3 and three paths held, a fourth tap
					// only posts the message. With maxSize 0, every pick is refused.
					if (selectedFiles.size()>= maxSize) {
						handler.sendEmptyMessage(maxSize);
						return;
					}

					checkBox.setChecked(true);
					Log.i("img","img choise position->"+ position);
					ImageView selectedImageView = createSelectedView(filePath,position, checkBox);
					if (selectedImageView != null) {
						// Registered under its position so the deselect branch above can find this
						// view again.
						selectedViews.put(position, selectedImageView);
						selectedFiles.add(filePath);
						selectedLayout.addView(selectedImageView);
						String text = "确定选择(" + selectedLayout.getChildCount() + ")张";
						okButton.setText(text);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}

		}

		@Override
		public boolean isItemChecked(int position) {
			// Selection is looked up by path, not by cell, so the answer stays correct when cells
			// are recycled.
			return selectedFiles.contains(folder.filePaths.get(position));
		}
	};
	
	/**
	 * 当Image 勾选的时候将图片添加到已经选区域 只展示缩略图 用户可以删除
	 * */
	public ImageView createSelectedView(String filepath, int position,
			CheckBox checkbox) throws FileNotFoundException {
	
		// Thumbnails are square and sized to the root layout's measured height. Before the first
		// layout pass that height is 0.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				rootLayout.getMeasuredHeight(), rootLayout.getMeasuredHeight());
		ImageView thumbnail = new ImageView(this);
		thumbnail.setLayoutParams(layoutParams);

        // setImageAlpha exists from API 16; older versions use setAlpha(int).
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            thumbnail.setImageAlpha(255);
        }else {
            thumbnail.setAlpha(255);
        }
		thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
		thumbnail.setPadding(10,10,0,10);
		
		// The bitmap arrives later through bitmapCallback, and the view stays empty until then.
		fileUtil.loadImage(thumbnail, bitmapCallback, filepath);
	
		// Tapping this thumbnail deselects the image, using the checkbox captured when it was
		// picked.
		thumbnail.setOnClickListener(new SelectedImageClickListener(filepath, checkbox));
		
		LogUtils.logIntError(tag, "index", position);
		return thumbnail;
	}

	BitmapCallback bitmapCallback = new BitmapCallback() {
		@Override
		public void onBitmapLoaded(ImageView imageView, Bitmap bitmap) {
			imageView.setImageBitmap(bitmap);
		}
	};
	
	/**
	 * Each known caller code opens its own screen with the selected paths under "files": 1 opens
	 * ServiceEditActivity, 2 opens BookEditActivity, 3 opens BookInsetActivity, 4 opens
	 * MyAudioEditActivity and 6 opens BookUsedActivity. Any other code, including the default 0,
	 * just closes this screen.
	 */
	public void sendfiles(View v){
		
		if (fromType ==2) {
			Intent intent = new Intent(ImageListActivity.this, BookEditActivity.class);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("files", selectedFiles);
			intent.putExtras(bundle);
			startActivity(intent);
		}else if (fromType == 3) {
			Intent intent = new Intent(ImageListActivity.this, BookInsetActivity.class);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("files", selectedFiles);
			intent.putExtras(bundle);
			startActivity(intent);
		}else if (fromType == 1) {
			Intent intent = new Intent(ImageListActivity.this, ServiceEditActivity.class);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("files", selectedFiles);
			intent.putExtras(bundle);
			startActivity(intent);
		}else if (fromType == 4) {
			Intent intent = new Intent(ImageListActivity.this, MyAudioEditActivity.class);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("files", selectedFiles);
			intent.putExtras(bundle);
			startActivity(intent);
		}else if (fromType == 6) {
			Intent intent = new Intent(ImageListActivity.this, BookUsedActivity.class);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("files", selectedFiles);
			intent.putExtras(bundle);
			startActivity(intent);
		}else {
			finish();
		}
	}
	
	/**
	 * Removes a picked image when its strip thumbnail is tapped, and updates the box, the label
	 * and the path list.
	 */
	class SelectedImageClickListener implements View.OnClickListener {

		String path;
		CheckBox checkBox;
		
		public SelectedImageClickListener(String path, CheckBox checkbox) {
			this.path = path;
			this.checkBox = checkbox;
		}

		@Override
		public void onClick(View v) {
			checkBox.setChecked(false);
			// The grid's deselect path also removes the selectedViews entry, but this path leaves
			// it in place. The next pick at that position overwrites it.
			selectedLayout.removeView(v);
			String text = "确定选择(" + selectedLayout.getChildCount() + ")张";
			okButton.setText(text);
			selectedFiles.remove(path);
			// The box may since have been recycled for another image; rebinding shows each cell's
			// own state.
			((BaseAdapter) imageGrid.getAdapter()).notifyDataSetChanged();
		}
	};
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		}
	}
}
