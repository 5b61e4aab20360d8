/*
 * Lets the user publish a book drift: pick a book, write a message and a reading note, attach up
 * to three uploaded images and choose an area, then post it all to the server. The book arrives
 * through the launch intent, onNewIntent or the search screen's result, and fills the book header.
 * The area code comes either from a background location lookup started in initData or from the
 * address picker dialog, and submitDrift refuses to post without it. Images are uploaded one at a
 * time as soon as they are picked, and their returned URLs are kept in imagePaths. ImageAdapter
 * renders that list in the grid, and submitDrift joins it into one comma-separated parameter.
 */
package com.syrilio.android.client.ui.book.drift;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.NetImage;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.book.BookSearchActivity;
import com.syrilio.android.client.ui.shop.goods.image.ImagePicker;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.syrilio.android.client.view.AddressPicker;
import com.syrilio.android.client.view.MyGridView;
import com.syrilio.android.client.view.popup.PhotoPopup;
import com.syrilio.android.client.zxing.home.HomeCaptureActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BookDriftActivity extends BaseActivity implements OnClickListener {

    /**
     * Selected book, or null until one arrives from the launch intent, onNewIntent or the search
     * result; submitDrift will not post while it is null.
     */
    private Book book;
    /**
     * Area code that gates publishing, set asynchronously by loadAreaCode or by the address
     * picker; it is only checked in submitDrift and is not itself sent in the request.
     */
    private String areaCode;

    //标题栏控件
    private ImageView titleBack;
    private TextView titleName;

    //内容控件
    private ImageView bookImage;
    private TextView bookName;
    private TextView bookAuthor;
    private TextView bookPublisher;
    private TextView bookChange;
    private EditText driftTitle;
    private EditText driftInfo;
    private TextView driftNum;
    private MyGridView imageGrid;
    private TextView driftAddress;
    private TextView driftAddressChange;
    private Button publishButton;

    //图片相关控件
    private ImagePicker imagePicker;
    private PhotoPopup photoPopup;
    /**
     * Uploaded image URLs followed by exactly two empty sentinel entries, which the adapter draws
     * as the add button (second to last) and the tip tile (last), so new URLs must be inserted at
     * size() - 2.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();
    private ImageAdapter imageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_drift);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        titleBack = (ImageView) findViewById(R.id.title_back);
        titleName = (TextView) findViewById(R.id.title_name);

        bookImage = (ImageView) findViewById(R.id.book_image);
        bookName = (TextView) findViewById(R.id.book_name);
        bookAuthor = (TextView) findViewById(R.id.book_author);
        bookPublisher = (TextView) findViewById(R.id.book_publisher);
        bookChange = (TextView) findViewById(R.id.book_change);

        driftTitle = (EditText) findViewById(R.id.drift_title);
        driftInfo = (EditText) findViewById(R.id.drift_info);
        driftNum = (TextView) findViewById(R.id.drift_num);
        imageGrid = (MyGridView) findViewById(R.id.image_grid);

        driftAddress = (TextView) findViewById(R.id.drift_address);
        driftAddressChange = (TextView) findViewById(R.id.drift_address_change);

        publishButton = (Button) findViewById(R.id.drift_publish);
    }

    @Override
    protected void initData() {

        // 属性初始化
        Serializable pickEntityObject = getIntent().getSerializableExtra("book");
        if (pickEntityObject instanceof Book) {
            book = (Book) pickEntityObject;
        }

        // 控件设置
        titleName.setText("发起漂流");
        bookChange.setText("选择");
        bookName.setHint("请选择与内容相关的图书(必选)");
        titleBack.setOnClickListener(this);
        bookChange.setOnClickListener(this);
        bookName.setOnClickListener(this);
        driftAddressChange.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        driftInfo.addTextChangedListener(new CommentWatcher());

        // 图片设置
        imagePicker = new ImagePicker(this);
        // The popup gets this activity as its second argument, which is why the camera and gallery
        // button ids are handled in onClick below.
        photoPopup = new PhotoPopup(this, this);
        // Seeds the two sentinel entries the adapter and the upload code rely on; with no images
        // the grid shows just the add button and the tip.
        imagePaths.add("");
        imagePaths.add("");
        imageAdapter = new ImageAdapter();
        imageGrid.setAdapter(imageAdapter);

        // 图书设置
        if (book != null) {
            bookChange.setText("更换");
            bookName.setText(book.getName());
            bookAuthor.setText(book.getAuthor());
            bookPublisher.setText(book.getPublisher());
            ImageLoader.getInstance().displayImage(book.getImageUrl(), bookImage);
        }

        // 地址设置
        String address = PreferenceUtils.getString(this, "address_detail");
        String longitude = PreferenceUtils.getString(this, "longitude");
        String latitude = PreferenceUtils.getString(this, "latitude");
        // The address text is only a label sent with the post; the area code that submitDrift
        // requires is resolved separately from the saved coordinates below.
        if (!StringUtils.isEmpty(address)) {
            driftAddress.setText(address);
        } else {
            driftAddress.setText("");//if no address,this TextView should be empty
        }
        // The lookup runs only when both saved coordinates exist; otherwise areaCode stays empty
        // until the user chooses an area in the picker.
        if (!StringUtils.isEmpty(longitude) && !StringUtils.isEmpty(latitude)) {
            loadAreaCode(Double.parseDouble(longitude), Double.parseDouble(latitude));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.book_change:
                showBookDialog();
                break;
            // Tapping the book name goes through performClick on the change link, so both views
            // open the same book dialog.
            case R.id.book_name:
                bookChange.performClick();
                break;
            case R.id.drift_address_change:
                showAddressPicker();
                break;
            case R.id.drift_publish:
                submitDrift();
                break;
            // These two ids belong to the photo popup's buttons; the popup is dismissed first so
            // it does not stay over the camera or gallery screen.
            case R.id.btn_take_photo:
                photoPopup.dismiss();
                imagePicker.captureFromCamera();
                break;
            case R.id.btn_pick_photo:
                photoPopup.dismiss();
                imagePicker.pickFromGallery();
                break;
        }
    }

    private void submitDrift() {
        String sendWord = driftTitle.getText().toString();
        String driftcomment = driftInfo.getText().toString();
        String driftAddr = driftAddress.getText().toString();

        /**
         * 检查数据
         */
        if (book == null) {
            showToast("请选择图书");
            bookChange.performClick();
        } else if(StringUtils.isEmpty(sendWord)) {
            showToast("请填写寄语");
            driftTitle.requestFocus();
        } else if (StringUtils.isEmpty(driftcomment)) {
            showToast("请填写阅读心得");
            driftInfo.requestFocus();
        } else if (StringUtils.isEmpty(areaCode)) {
            showToast("请选择地址");
            driftAddressChange.performClick();
        } else {

            /**
             * 读取待提交的数据
             */
            //图片数据
            StringBuilder imageBuilder = new StringBuilder();
            // Joins the non-empty URLs with commas; since the last two entries are the sentinels,
            // a comma is written only after indices below size - 3. For example, with [a, b, "",
            // ""] the size is 4, so a comma follows index 0 only, giving "a,b"; with [a, "", ""]
            // no comma is written.
            if (imagePaths != null && imagePaths.size() > 0) {
                for (int i = 0; i < imagePaths.size(); i++) {
                    if (!StringUtils.isEmpty(imagePaths.get(i))) {
                        imageBuilder.append(imagePaths.get(i));
                    }
                    if (i < imagePaths.size() - 3) {
                        imageBuilder.append(",");
                    }
                }
            }
            //坐标数据，不一定都有值
            String longitude = PreferenceUtils.getString(this, "longitude");
            String latitude = PreferenceUtils.getString(this, "latitude");

            /**
             * 提交数据
             */
            showProgress();
            PostBuilder request = new PostBuilder();
            request.url("http://api.appserver.example/book/manager/drift");
            request.addParam("sendWord", sendWord);
            request.addParam("comment", driftcomment);
            request.addParam("positionX", longitude);
            request.addParam("positionY", latitude);
            request.addParam("address", driftAddr);
            request.addParam("bookId", String.valueOf(book.getId()));
            if (!StringUtils.isEmpty(longitude) && !StringUtils.isEmpty(latitude)) {
            }
            // With no uploaded images the joined string is empty and the imgUrls parameter is left
            // out entirely.
            if (!StringUtils.isEmpty(imageBuilder.toString())) {
                request.addParam("imgUrls", imageBuilder.toString());
            }
            request.build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    LogUtils.logBooleanError(TAG, "onError" + e.toString(), true);
                    showToast("发起失败，请稍候重试");
                    dismissProgress();
                }

                @Override
                public void onResponse(String response) {
                    LogUtils.logBooleanError(TAG, "onSuccess" + response, true);
                    dismissProgress();
                    // An unparseable response becomes an empty object, so statusCode falls back to
                    // -1 and the default branch shows whatever "msg" holds, possibly an empty
                    // toast.
                    JSONObject rap = JsonUtils.parseJSONObject(response, new JSONObject());
                    int statusCode = JsonUtils.getInt(rap, "statusCode", -1);
                    switch (statusCode) {
                        // On success the activity opens DriftMarkActivity with the returned
                        // detailUrl (empty if the data lacks it) and finishes, so Back does not
                        // return to this filled-in form.
                        case 0: {
                            showToast("发布成功");
                            JSONObject data = JsonUtils.getJSONObject(rap, "data", new JSONObject());
                            String url = JsonUtils.getString(data, "detailUrl", "");
                            Intent intent = new Intent(BookDriftActivity.this, DriftMarkActivity.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                            finish();
                            break;
                        }
                        // Status 1 sends the user to login and keeps this form open with its
                        // contents.
                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default: {
                            String msg = JsonUtils.getString(rap, "msg", "");
                            showToast(msg);
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Resolves an area code from coordinates in the background; network errors are ignored,
     * leaving areaCode unchanged.
     */
    private void loadAreaCode(double longitude, double latitude) {
        StringCallback callback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                LogUtils.logBooleanError(TAG, "onSuccess" + response, true);

                JSONObject rap = JsonUtils.parseJSONObject(response, new JSONObject());
                int statusCode = JsonUtils.getInt(rap, "statusCode", -1);
                switch (statusCode) {
                    case 0:
                        try {
                            // getString throws when "data" is missing, which is caught below; an
                            // empty value also leaves any code from the picker untouched.
                            String address = rap.getString("data");
                            if (!StringUtils.isEmpty(address)) {
                                areaCode = address;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        OkHttpClientManager.postBuilder()
                .url("http://api.appserver.example/area/lbs")
                .addParam("x", String.valueOf(longitude))
                .addParam("y", String.valueOf(latitude))
                .build()
                .execute(callback);
    }

    /**
     * Shows the region picker in a full-width dialog with 50px side padding; nothing changes
     * unless OK is pressed with a region selected.
     */
    private void showAddressPicker() {
        final Dialog dialog =  new Dialog(this, R.style.ScreenDialog);

        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.layout_dialog_address_picker, null);
        // 筛选地区
        final AddressPicker picker = (AddressPicker) contentView.findViewById(R.id.activity_shop_address_picker);
        picker.setIncludeAll(true, false);

        // 自定义Dialog样式
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        dialog.setContentView(contentView);
        dialog.show();

        contentView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Both the visible address and areaCode are taken from the picker only when it has
                // a current selection; dismissing the dialog any other way keeps the old values.
                if (!StringUtils.isEmpty(picker.getCurrentString())) {

                    if (!StringUtils.isEmpty(picker.getCurrentString())) {
                        String address = picker.normalizeRegionName(picker.getCurrentString());
                        driftAddress.setText(address);
                    }
                    if (!StringUtils.isEmpty(picker.getCurrentCode())) {
                        areaCode = picker.getCurrentCode();
                        // Every "0000" run is stripped from the picked code, so a code such as
                        // "440000" is stored as "44" while one without that run is kept as is.
                        areaCode = areaCode.replaceAll("0000","");
                    }

                }
            }
        });
    }

    /**
     * Offers two ways to pick a book: scanning, which is started without expecting a result, and
     * searching, whose result returns to onActivityResult under request code 10001.
     */
    private void showBookDialog() {
        final Dialog dialog =  new Dialog(this, R.style.ScreenDialog);

        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.layout_dialog_book_add, null);
        // 自定义Dialog样式
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(contentView);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);

        LinearLayout scanLayout = (LinearLayout) contentView.findViewById(R.id.linear_scan);
        LinearLayout searchLayout = (LinearLayout) contentView.findViewById(R.id.linear_search);
        scanLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent scanIntent = new Intent(BookDriftActivity.this, HomeCaptureActivity.class);
                scanIntent.putExtra("from", 10001);
                startActivity(scanIntent);
            }
        });
        searchLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent searchIntent = new Intent(BookDriftActivity.this, BookSearchActivity.class);
                searchIntent.putExtra("from", 103);
                startActivityForResult(searchIntent, 10001);
            }
        });
    }

    /**
     * Message 100 comes from the grid's add button; the keyboard is hidden first, then a new
     * PhotoPopup replaces the earlier one and is centred over the window.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DisplayUtils.hideKeyboard(titleBack);
            switch (msg.what) {
                case 100: {// 打开照片选择器
                    View popView = BookDriftActivity.this.getWindow().getDecorView();
                    photoPopup = new PhotoPopup(BookDriftActivity.this, BookDriftActivity.this);
                    photoPopup.showAtLocation(popView, Gravity.CENTER, 0, 0);
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles a book delivered to this already-running activity; unlike initData it casts the
     * extra directly and leaves the change link's text as it was.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            book = (Book) intent.getSerializableExtra("book");
            if (book != null) {
                bookName.setText(book.getName());
                bookAuthor.setText(book.getAuthor());
                bookPublisher.setText(book.getPublisher());
                ImageLoader.getInstance().displayImage(book.getImageUrl(), bookImage);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10001 matches the search launch in showBookDialog, and a book is read only
        // when the result code is 1011 and data is present.
        if (requestCode == 10001) {
            if (resultCode == 1011 && data != null) {
                book = (Book) data.getSerializableExtra("book");
                if (book != null) {
                    bookName.setText(book.getName());
                    bookAuthor.setText(book.getAuthor());
                    bookPublisher.setText(book.getPublisher());
                    ImageLoader.getInstance().displayImage(book.getImageUrl(), bookImage);
                }
            }
        } else if (requestCode == 10005) {
            if (data != null) {
                addImageFromPath(data);
            }
        } else {// 拍照或相册选图返回
            String path = imagePicker.getResultPath(requestCode, resultCode, data);
            if (!StringUtils.isEmpty(path)) {
                uploadImage(path);
            } else {
                showToast("获取图片地址失败");
            }
        }
    }

    /**
     * 根据返回的路径上传图片
     */
    private void addImageFromPath(Intent data) {
        // The intent must carry a "path" extra; an empty path is silently ignored and nothing is
        // uploaded.
        String path = data.getStringExtra("path");
        if (!path.isEmpty()) uploadImage(path);
    }


    /**
     * 上传单张图片
     */
    private void uploadImage(String path) {
        // Without a network only a toast is shown, and a path whose file does not exist is skipped
        // silently with no progress shown.
        if (!NetworkUtils.isNetworkAvailable(BookDriftActivity.this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            File file = new File(path);
            if (file.exists()) {
                showProgress();

                OkHttpClientManager.postBuilder()
                        .url("http://api.appserver.example/wemedia-image/add-image-from-upload")
                        .addFile("uploadImage", file.getName(), file)
                        .build()
                        .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.logError(TAG, "onError", e.toString());
                        showToastById(R.string.fail_server);
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissProgress();
                        LogUtils.logError(TAG, "onSuccess", response);
                        JSONObject rap = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(rap, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                showToast(getString(R.string.success_upload));
                                NetImage image = JsonParser2.parseWemediaImage(rap);
                                // The new URL goes just before the two sentinels, e.g. ["", ""]
                                // becomes [url, "", ""], which keeps the add button and tip at the
                                // end.
                                imagePaths.add(imagePaths.size() - 2, image.getUrl());
                                imageAdapter.notifyDataSetChanged();
                                break;
                            case 1:
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String msg = JsonUtils.getString(rap, "msg", "");
                                showToast(msg);
                                break;
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Draws imagePaths in the grid but never more than three cells, so the add button disappears
     * once two images exist and the tip once one exists. With [a, "", ""] the cells are image,
     * add, tip; with [a, b, "", ""] they are image, image, add.
     */
    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Caps the count at three; beyond two images the add button at size() - 2 falls
            // outside the shown cells, so no more can be added from the grid.
            return imagePaths == null ? 0 : imagePaths.size() > 3 ? 3 : imagePaths.size();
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
            LayoutInflater inflater = LayoutInflater.from(BookDriftActivity.this);
            View view;

            // Views are inflated fresh each time and convertView is not reused, so every cell
            // rebuilds its own listeners with the current position.
            if (position == imagePaths.size() - 1) {// 提示图
                view = inflater.inflate(R.layout.item_image_add_default, null);
                ImageView pic = (ImageView) view.findViewById(R.id.pic);
                int blankWidth = DisplayUtils.dpToPx(BookDriftActivity.this, 80);
                // Each cell is a third of the screen width minus 80dp; e.g. a 1080px-wide screen
                // at density 3 gives (1080 - 240) / 3 = 280px wide and 281px high.
                int size = (DisplayUtils.getScreenWidth(BookDriftActivity.this) - blankWidth) / 3;
                ViewUtils.setViewSize(pic, size, size + 1);
                pic.setImageResource(R.drawable.common_image_add_tip);

                // 点击事件,空事件
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        LogUtils.logError(TAG, "Last", "OnClick");
                    }
                });

            } else if (position == imagePaths.size() - 2) {// 添加照片按钮
                view = inflater.inflate(R.layout.item_image_add_default, null);
                ImageView pic = (ImageView) view.findViewById(R.id.pic);
                int blankWidth = DisplayUtils.dpToPx(BookDriftActivity.this, 80);
                int size = (DisplayUtils.getScreenWidth(BookDriftActivity.this) - blankWidth) / 3;
                ViewUtils.setViewSize(pic, size, size + 1);
                pic.setImageResource(R.drawable.common_image_add_icon);

                // 点击事件
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        handler.sendEmptyMessage(100);
                    }
                });

            } else {
                view = inflater.inflate(R.layout.item_image_add_image, null);
                View relative = view.findViewById(R.id.relative);
                ImageView pic = (ImageView) view.findViewById(R.id.pic);

                int blankWidth = DisplayUtils.dpToPx(BookDriftActivity.this, 80);
                // The image sits 10dp inside its frame; on the same 1080px, density 3 screen that
                // is 280 - 30 = 250px by 251px.
                int inset = DisplayUtils.dpToPx(BookDriftActivity.this, 10);
                int size = (DisplayUtils.getScreenWidth(BookDriftActivity.this) - blankWidth) / 3;
                ViewUtils.setViewSize(relative, size, size + 1);
                ViewUtils.setViewSize(pic, size - inset, size + 1 - inset);

                String path = imagePaths.get(position);
                if (path.startsWith("http")) {
                    ImageLoader.getInstance().displayImage(path, pic);
                } else {
                    ImageLoader.getInstance().displayImage("file://" + path, pic);
                }

                // 删除照片
                view.findViewById(R.id.delete).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Removing by the captured position keeps the two sentinels at the end of
                        // the list, so the add button reappears once fewer than two images remain.
                        imagePaths.remove(position);
                        imageAdapter.notifyDataSetChanged();
                    }
                });
            }
            return view;
        }
    }

    /**
     * Caps the reading note at 200 characters and keeps the counter label in step with its length.
     */
    class CommentWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String ss = driftInfo.getText().toString().trim();
            // The limit and counter are applied only when StringUtils.isInvalidInput reports the
            // trimmed text as valid; the length checks below use the untrimmed field.
            if (!StringUtils.isInvalidInput(BookDriftActivity.this, ss)) {
                // Over the limit the excess is cut and the text reset, which calls this watcher
                // again with exactly 200 characters. For example, pasting up to 215 characters
                // removes the last 15, then the second pass sets the counter to "200/200".
                if (driftInfo.length() > 200) {
                    ToastUtils.showToast(BookDriftActivity.this, getString(R.string.shop_out_nums));
                    s.replace(200, driftInfo.length(), "");
                    driftInfo.setText(s);
                    // Putting the cursor back at the end matters because setText would otherwise
                    // move it to the start.
                    driftInfo.setSelection(driftInfo.length());
                } else {
                    driftNum.setTextColor(getResources().getColor(R.color.common_text72));
                    driftNum.setText(String.valueOf(driftInfo.length() + "/200"));
                }
            }
        }
    }
}
