/*
 * Shows the device's images grouped by parent folder in a list, and a tap on a folder opens
 * ImageListActivity for it. initData reads the "from" and "size" extras and asks ImageFileUtil for
 * the folder groups. It turns each group into a row map for ImageFolderAdapter and keeps the group
 * list, so onItemClick can pass the tapped group on as a Parcelable along with the unchanged
 * "from" and "size". initViews must run before initData, because initData uses the views it looks
 * up.
 */
package com.syrilio.android.client.ui.goods.image;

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

public class FolderListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
    private ImageView backView;
    private ListView listView;
    /**
     * Folder groups in the same order as the adapter rows, so a row position indexes straight into
     * this list.
     */
    private List<FileTraversal> folders;
    /**
     * Read from the intent extras with a default of 0 and only passed on to ImageListActivity, as
     * is size.
     */
    private int  from;
    private int  size;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folderlist);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        TextView pageTitle = (TextView) findViewById(R.id.titlebar_tonglif_title);
        pageTitle.setText("图片选择");
        backView = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        listView = (ListView) findViewById(R.id.folder_list);
    }
    @Override
    protected void initData() {
        from = getIntent().getIntExtra("from",0);
        size = getIntent().getIntExtra("size",0);
        ImageFileUtil imageFileUtil = new ImageFileUtil(this);
        //绑定事件
        backView.setOnClickListener(this);
        //获取按文件夹分类后的图片路径的数据源
        folders = imageFileUtil.groupImagesByFolder();
        //构造mData对象
        List<HashMap<String,String>> mData = new ArrayList<>();
        if(folders != null){
            for (int i = 0; i < folders.size(); i ++){
                HashMap<String,String> hashMap = new HashMap<>();
                // Each row map has three keys: the image count with a suffix, the first image path
                // as the cover, and the folder name. Every group from groupImagesByFolder was made
                // from a path in it, so index 0 is present.
                hashMap.put("filecount",folders.get(i).imagePaths.size()+"张");
                hashMap.put("imgpath",folders.get(i).imagePaths.get(0) == null ? null : folders.get(i).imagePaths.get(0));
                hashMap.put("filename",folders.get(i).folderName);
                mData.add(hashMap);
            }

        }
        //适配器
        ImageFolderAdapter folderAdapter = new ImageFolderAdapter(this,mData);
        //绑定适配器
        listView.setAdapter(folderAdapter);
        listView.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Keeps a row position past the end of folders from indexing into it.
        if(position < folders.size()){
            Intent intent = new Intent(FolderListActivity.this, ImageListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("data",folders.get(position));
            bundle.putInt("from",from);
            bundle.putInt("size",size);
            intent.putExtras(bundle);
            startActivity(intent);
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
}
