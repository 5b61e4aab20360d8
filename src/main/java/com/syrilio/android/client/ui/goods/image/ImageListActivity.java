/*
 * Shows the images of one folder in a grid, keeps the paths the user picks, and forwards them to
 * an editing screen. initData reads the folder, "from" and "size" from the extras and gives
 * ImageGridAdapter the folder's paths and listener, an ImageSelectListener built with this
 * activity. createSelectedView makes a thumbnail for the strip of picked images; tapping a
 * thumbnail in the strip unchecks its grid box and drops its path. sendfiles picks the target
 * screen from the "from" code.
 */
package com.syrilio.android.client.ui.goods.image;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.goods.BookEditActivity;
import com.syrilio.android.client.ui.goods.BookInsetActivity;
import com.syrilio.android.client.ui.goods.ServiceEditActivity;
import com.syrilio.android.client.utils.LogUtils;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageListActivity extends BaseActivity implements View.OnClickListener{

    private ImageView backView;
    private GridView imageGrid;
    FileTraversal folder;
    private ImageFileUtil fileUtil;
    LinearLayout selectedLayout;
    private RelativeLayout rootLayout;
    HashMap<Integer,ImageView> selectedViews;
    Button okButton;
    /**
     * Paths currently picked; sendfiles passes this list on as the "files" extra.
     */
    ArrayList<String> selectedPaths;
    private int from;
    int size;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_list);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        TextView pageTitle = (TextView) findViewById(R.id.titlebar_tonglif_title);
        pageTitle.setText("图片选择");
        backView = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        imageGrid = (GridView) findViewById(R.id.image_grid);
        selectedLayout = (LinearLayout) findViewById(R.id.selected_image_layout);
        rootLayout = (RelativeLayout) findViewById(R.id.image_relative);
        okButton = (Button) findViewById(R.id.image_ok);
    }

    @Override
    protected void initData() {
        backView.setOnClickListener(this);
        selectedViews = new HashMap<>();
        selectedPaths = new ArrayList<>();
        fileUtil = new ImageFileUtil(this);
        Bundle bundle = getIntent().getExtras();
        from = bundle.getInt("from");
        size = bundle.getInt("size");
        // The folder group is the Parcelable that FolderListActivity stored under "data"; without
        // it the grid gets no adapter and stays empty.
        folder = bundle.getParcelable("data");
        if(folder!= null){
            ImageGridAdapter adapter = new ImageGridAdapter(this,folder.imagePaths,listener);
            imageGrid.setAdapter(adapter);
        }
    }
    /**
     * Field initializers run before onCreate, so handler, callback and listener already exist when
     * initData passes listener to the adapter.
     */
    Handler handler = new ImageListHandler(this);

    ThumbnailReceiver callback = new ImageListCallback(this);

    ImageGridAdapter.SelectListener listener = new ImageSelectListener(this);



    public ImageView createSelectedView(final String path,int index,final CheckBox checkBox) throws FileNotFoundException {

        /**
         * 这里定义的是一个装在选择图片的imageView的布局参数
         * */
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(rootLayout.getMeasuredHeight(),rootLayout.getMeasuredHeight());
        ImageView view = new ImageView(this);
        view.setLayoutParams(layoutParams);
        // setImageAlpha exists from API 16; older versions use setAlpha(int); 255 is fully opaque.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            view.setImageAlpha(255);
        }else {
            view.setAlpha(255);
        }
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setPadding(10,10,0,10);
        // The bitmap loads asynchronously and reaches callback together with this view once
        // decoded, so the view is returned empty.
        fileUtil.loadThumbnail(view,callback,path);
        // The listener keeps the path and the grid's checkbox, so a tap on the strip thumbnail can
        // undo that pick.
        view.setOnClickListener(new SelectedImageClickListener(path,checkBox));
        LogUtils.log(TAG,"index",index);
        return view;
    }
    public void sendfiles(View view){
        // Code 2 opens BookEditActivity, 3 opens BookInsetActivity and 1 opens
        // ServiceEditActivity, each with selectedPaths under "files". Any other code, including
        // the default 0, only closes this screen.
        if(from == 2){
            Intent intent = new Intent(this,BookEditActivity.class);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("files",selectedPaths);
            intent.putExtras(bundle);
            startActivity(intent);
        }else if(from == 3){
            Intent intent = new Intent(this,BookInsetActivity.class);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("files",selectedPaths);
            intent.putExtras(bundle);
            startActivity(intent);
        }else if(from==1){
            Intent intent = new Intent(this,ServiceEditActivity.class);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("files",selectedPaths);
            intent.putExtras(bundle);
            startActivity(intent);
        }else {
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.titlebar_tonglif_back:
                finish();
                break;
        }
    }

    class SelectedImageClickListener implements View.OnClickListener{
        String path;
        CheckBox checkBox;
        public SelectedImageClickListener(String path, CheckBox checkBox) {
            this.path = path;
            this.checkBox = checkBox;
        }
        @Override
        public void onClick(View v) {
            // The button count is read from the strip's children after the removal, so removing
            // one of 3 picked images leaves the text showing 2.
            checkBox.setChecked(false);
            selectedLayout.removeView(v);
            String okText = "确定选择("+selectedLayout.getChildCount()+")张";
            okButton.setText(okText);
            // Removes the first list entry equal to this path.
            selectedPaths.remove(path);
        }
    }
}
