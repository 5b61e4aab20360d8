/*
 * Manages a grid of illustration images for a book and returns the chosen paths to the caller.
 * imagePaths holds the images followed by one empty entry that the adapter draws as an "add" cell,
 * so every index below size - 1 is an image. Images arrive from the "url" extra at start, from
 * "files" lists delivered to onNewIntent, and from camera captures through onActivityResult.
 * Tapping the add cell posts a message to the handler, which shows a PhotoPopup. Saving strips the
 * add cell and returns the list with result code 1004.
 */
package com.syrilio.android.client.ui.shop.goods;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.shop.goods.image.FolderListActivity;
import com.syrilio.android.client.ui.shop.goods.image.ImagePicker;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.syrilio.android.client.view.popup.PhotoPopup;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BookInsetActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private GridView gridView;
    private Button saveButton;

    /**
     * Holds http URLs or local file paths and keeps the empty add-cell entry last while the screen
     * is open.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();

    private ImageGridAdapter adapter;

    private PhotoPopup popup;

    private ImagePicker imagePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inset);
        initViews();
        initData();
        LogUtils.logError(tag,"onCreate","onCreate");
    }

    @Override
    protected void initViews() {
        TextView titleName = (TextView) findViewById(R.id.title_name);
        titleName.setText("添加插图");
        backButton = (ImageView) findViewById(R.id.title_back);
        saveButton = (Button) findViewById(R.id.title_save);
        gridView = (GridView) findViewById(R.id.like_grid);

        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText("完成");
    }

    @Override
    protected void initData() {

        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Created with this activity; used later both to start a camera capture and to read its
        // result path.
        imagePicker = new ImagePicker(this);


        // The caller must supply the "url" list; it is logged and then placed ahead of the add
        // cell.
        ArrayList<String> imgs = getIntent().getStringArrayListExtra("url");
        LogUtils.logError(tag, "inset", imgs.toString());
        // the trailing empty entry is the "add" cell of the grid
        imagePaths.add("");
        // Adding the empty entry first and inserting at 0 keeps it last; for example, ["a","b"]
        // becomes ["a","b",""].
        imagePaths.addAll(0, imgs);

        adapter = new ImageGridAdapter();
        gridView.setAdapter(adapter);
        popup = new PhotoPopup(this, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getStringArrayListExtra("files") != null) {
            // Inserting at size - 1 keeps the add cell last; for example, ["a",""] plus ["b","c"]
            // gives ["a","b","c",""].
            imagePaths.addAll(imagePaths.size() - 1, intent.getStringArrayListExtra("files"));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // getResultPath is asked on every result, but a path is used only when the result is OK
        // and non-null. The new image goes to the front, leaving the add cell last.
        String imagePath = imagePicker.getResultPath(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && imagePath != null) {
            imagePaths.add(0, imagePath);
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Message 100 builds a fresh PhotoPopup, with this activity as its second argument, and
     * centres it over the window's decor view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    View parent = getWindow().getDecorView();
                    popup = new PhotoPopup(BookInsetActivity.this, BookInsetActivity.this);
                    popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_save:
                // Drops the trailing add cell so only real image paths are returned under "files".
                imagePaths.remove(imagePaths.size() - 1);
                Intent data = new Intent();
                data.putExtra("files", imagePaths);
                setResult(1004, data);
                finish();
                break;
            case R.id.btn_take_photo:
                popup.dismiss();
                // The captured image comes back through onActivityResult.
                imagePicker.captureFromCamera();
                break;
            case R.id.btn_pick_photo:
                popup.dismiss();
                int size = imagePaths.size();
                Intent intent = new Intent();
                intent.setClass(this, FolderListActivity.class);
                intent.putExtra("from", 3);
                // size includes the "add" cell. For example, 2 images give size 3 and a pick limit
                // of 6 - 3 = 3.
                intent.putExtra("size", 6 - size);
                startActivity(intent);
                break;
        }
    }

    /**
     * Draws one image cell per path and the final entry as the add cell; positions match indexes
     * in imagePaths.
     */
    public class ImageGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The count includes the add cell.
            return imagePaths == null ? 0 : imagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return imagePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(BookInsetActivity.this);
            View view;
            if (position < imagePaths.size() - 1) {
                view = inflater.inflate(R.layout.item_good_edit_pic, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.pic);
                String path = imagePaths.get(position);
                if (path.startsWith("http")) {
                    ImageLoader.getInstance().displayImage(path, imageView);
                } else {
                    ImageLoader.getInstance().displayImage("file://" + path, imageView);
                }
                view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by the position captured when the cell was bound;
                        // notifyDataSetChanged then rebinds every cell, so later images shift down
                        // one place.
                        imagePaths.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                view = inflater.inflate(R.layout.item_good_edit_add, null);
                view.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Size 6 means five images plus the add cell, which is the limit; below
                        // that, the popup is shown through the handler.
                        if (imagePaths.size() == 6) {
                            ToastUtils.showToast(BookInsetActivity.this, "已达到最多数量");
                        } else {
                            handler.sendEmptyMessage(100);
                        }
                    }
                });
            }
            return view;
        }
    }


}
