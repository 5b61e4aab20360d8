/*
 * Manages a grid of illustration pictures that are either remote URLs or local file paths, plus a
 * final "add" cell. The start list comes from the "url" extra. Camera shots arrive through
 * onActivityResult and go to the front; folder picks arrive through onNewIntent and go before the
 * add cell. Done removes the add cell and returns the list as "files" with result code 1004.
 * PicAdapter reads picUrls directly, so every change is followed by notifyDataSetChanged.
 */
package com.syrilio.android.client.ui.goods;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.syrilio.android.client.ui.goods.image.FolderListActivity;
import com.syrilio.android.client.ui.goods.image.ImagePicker;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.view.popup.ImageSourcePopup;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BookInsetActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private Button saveButton;
    PicAdapter picAdapter;
    private GridView gridView;
    ImageSourcePopup pickerDialog;
    private ImagePicker photoPicker;
    /**
     * The last entry is the add-cell placeholder until Done removes it; each insert keeps it at
     * the end.
     */
    ArrayList<String> picUrls = new ArrayList<>();
    Handler handler = new InsetHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inset);
        initViews();
        initData();
        LogUtils.debug(TAG, "onCreate", "onCreate");
    }

    @Override
    protected void initViews() {
        TextView titleView = (TextView) findViewById(R.id.titlebar_tonglif_title);
        titleView.setText("添加插图");
        backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        saveButton = (Button) findViewById(R.id.titlebar_tonglif_save);
        gridView = (GridView) findViewById(R.id.gridView);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText("完成");
    }

    @Override
    protected void initData() {
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        photoPicker = new ImagePicker(this);
        Intent intent = getIntent();
        // The "url" list extra is required here; it is read right away.
        ArrayList<String> stringArrayListExtra = intent.getStringArrayListExtra("url");
        LogUtils.debug(TAG, "inset", stringArrayListExtra.toString());
        // The trailing empty entry is the "add picture" cell
        picUrls.add("");

        // The received pictures go in front of the placeholder: ["a","b"] becomes ["a","b",""].
        picUrls.addAll(0, stringArrayListExtra);

        picAdapter = new PicAdapter();
        gridView.setAdapter(picAdapter);
        pickerDialog = new ImageSourcePopup(this, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getStringArrayListExtra("files") != null) {
            // Inserting at size-1 keeps the placeholder last: ["a",""] plus ["x","y"] becomes
            // ["a","x","y",""].
            picUrls.addAll(picUrls.size() - 1, intent.getStringArrayListExtra("files"));
            picAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker turns the request into a path; a photo is added only when the result is OK
        // and a path exists, and it goes to the front of the grid.
        String photoPath = photoPicker.getPhotoPath(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && photoPath != null) {
            picUrls.add(0, photoPath);
            picAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_tonglif_back:
                finish();
                break;
            case R.id.titlebar_tonglif_save:
                // Dropping the placeholder leaves only real pictures in the returned list.
                picUrls.remove(picUrls.size() - 1);
                Intent intent = new Intent();
                intent.putExtra("files", picUrls);
                setResult(1004, intent);
                finish();
                break;
            // Both picture-source buttons belong to the popup, which was built with this activity
            // as its click listener.
            case R.id.btn_take_photo:
                pickerDialog.dismiss();
                photoPicker.takePhoto();
                break;
            case R.id.btn_pick_photo:
                pickerDialog.dismiss();
                int size = picUrls.size();
                Intent intent2 = new Intent();
                intent2.setClass(this, FolderListActivity.class);
                intent2.putExtra("from", 3);
                // The size counts the placeholder, so with three pictures it is 4 and the extra is
                // 7 - 4 = 3.
                intent2.putExtra("size", 7 - size);
                startActivity(intent2);
                break;

        }
    }

    /**
     * getCount includes the placeholder. getView inflates a new view for every position without
     * reusing convertView, and the last position always shows the add cell.
     */
    public class PicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return picUrls == null ? 0 : picUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return picUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(BookInsetActivity.this);
            if (position < picUrls.size() - 1) {
                convertView = inflater.inflate(R.layout.item_good_edit_pic, null);
                ImageView pic = (ImageView) convertView.findViewById(R.id.pic);
                String imageUrl = picUrls.get(position);
                if (imageUrl.startsWith("http")) {
                    ImageLoader.getInstance().displayImage(imageUrl, pic);
                } else {
                    ImageLoader.getInstance().displayImage("file://" + imageUrl, pic);
                }
                // The delete listener gets this adapter and the row position.
                convertView.findViewById(R.id.delete).setOnClickListener(new PicDeleteListener(this, position));
            } else {
                convertView = inflater.inflate(R.layout.item_good_edit_add, null);
                convertView.findViewById(R.id.add).setOnClickListener(new PicAddListener(this));
            }
            return convertView;
        }
    }
}
