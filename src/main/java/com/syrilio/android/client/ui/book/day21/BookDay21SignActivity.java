/*
 * Lets a reader check in to a 21-day reading plan (`ReadPlan` passed in the "data" extra) with
 * text, up to three uploaded photos and up to three books, then posts the check-in. Photos reach
 * the activity through a `PhotoPopup` (camera or gallery via `ImagePicker`) or a request-10005
 * result; each is uploaded first, and its returned URL is inserted into `imagePaths` ahead of two
 * empty placeholders. `ImageGridAdapter` draws from `imagePaths`. Books come from the search
 * screen (request 10001) or a new intent and go into `books`, which `BookListAdapter` renders.
 * `submitSign` joins both lists into comma-separated parameters.
 */
package com.syrilio.android.client.ui.book.day21;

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
import com.syrilio.android.client.model.ReadPlan;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.book.BookSearchActivity;
import com.syrilio.android.client.ui.shop.goods.image.ImagePicker;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.MyGridView;
import com.syrilio.android.client.view.MyListView;
import com.syrilio.android.client.view.popup.PhotoPopup;
import com.syrilio.android.client.zxing.home.HomeCaptureActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 21天计划打卡签到activity
 */
public class BookDay21SignActivity extends BaseActivity implements View.OnClickListener {

    // 标题栏
    private ImageView titleBack;
    private TextView titleName;

    private EditText signContent;
    private TextView signNum;

    // 多图片上传相关
    private MyGridView imageGrid;
    private ImageGridAdapter imageAdapter;
    private PhotoPopup photoPopup;
    private ImagePicker imagePicker;
    /**
     * Uploaded image URLs, always followed by the two empty strings added in `initData`; the grid
     * adapter and the URL join in `submitSign` both rely on those two placeholders staying last.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();

    private LinearLayout bookAddLayout;

    // 图书列表
    private MyListView bookList;
    private BookListAdapter bookAdapter;
    /**
     * Books attached to this check-in, rendered by `bookAdapter`; the three-book cap is checked
     * only when the add button is pressed.
     */
    private ArrayList<Book> books;

    private Button signButton;

    /**
     * Plan being checked in to; only its plan id is sent by `submitSign`.
     */
    private ReadPlan plan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_day21_sign);

        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        titleBack = (ImageView) findViewById(R.id.title_back);
        titleName = (TextView) findViewById(R.id.title_name);

        signContent = (EditText) findViewById(R.id.sign_content);
        signNum = (TextView) findViewById(R.id.sign_num);

        imageGrid = (MyGridView) findViewById(R.id.image_grid);

        bookAddLayout = (LinearLayout) findViewById(R.id.book_add);

        bookList = (MyListView) findViewById(R.id.book_list);

        signButton = (Button) findViewById(R.id.sign_button);
    }

    @Override
    protected void initData() {
        titleName.setText("打卡签到");

        titleBack.setOnClickListener(this);
        bookAddLayout.setOnClickListener(this);
        signButton.setOnClickListener(this);

        signContent.addTextChangedListener(new SignTextWatcher());

        imagePicker = new ImagePicker(this);
        photoPopup = new PhotoPopup(this, this);

        // The two placeholders stand for the "add" and "tip" cells of the grid, so uploads are
        // inserted at `size() - 2` to stay in front of them.
        imagePaths.add("");
        imagePaths.add("");

        imageAdapter = new ImageGridAdapter();
        imageGrid.setAdapter(imageAdapter);

        books = new ArrayList<>();

        bookAdapter = new BookListAdapter();
        bookList.setAdapter(bookAdapter);

        // Without a plan there is nothing to check in to, so the screen closes itself.
        plan = (ReadPlan) getIntent().getSerializableExtra("data");
        if (plan == null) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.book_add:
                // With three books already listed, a toast replaces the add dialog.
                if (books.size() >= 3) {
                    showToast("最多添加三本图书");
                } else {
                    showAddBookDialog();
                }
                break;
            case R.id.sign_button:
                submitSign();
                break;

            /** following is for popup **/
            case R.id.btn_take_photo:
                // The popup's buttons route here because the popup is created with this activity
                // as its click listener. photoPopup holds the instance most recently shown by
                // handler.
                photoPopup.dismiss();
                imagePicker.captureFromCamera();
                break;
            case R.id.btn_pick_photo:
                photoPopup.dismiss();
                imagePicker.pickFromGallery();
                break;
        }
    }

    /**
     * 展示圖書添加对话框
     */
    private void showAddBookDialog()
    {
        // 添加遮罩，模态
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);

        View view = LayoutInflater.from(this).inflate(
                R.layout.layout_dialog_book_add, null);

        Window window = dialog.getWindow();
        // Leaves 50 px on each side of the dialog while its width fills the screen and its height
        // wraps the content.
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        dialog.setContentView(view);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);

        // 掃描添加
        LinearLayout scanLayout = (LinearLayout) view.findViewById(R.id.linear_scan);

        // 搜索添加
        LinearLayout searchLayout = (LinearLayout) view.findViewById(R.id.linear_search);

        // 扫描添加圖書
        scanLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();

                // 打开相机
                Intent intent = new Intent(BookDay21SignActivity.this, HomeCaptureActivity.class);
                // The scanner is started without a result request, so a book found this way can
                // only come back through `onNewIntent`.
                intent.putExtra("from", 10007);
                startActivity(intent);
            }
        });

        // 搜索添加圖書
        searchLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();

                // 壓入搜索界面
                Intent intent = new Intent(BookDay21SignActivity.this, BookSearchActivity.class);
                intent.putExtra("from", 103);
                // Search returns its book through `onActivityResult` with request 10001 and result
                // 1011.
                startActivityForResult(intent, 10001);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Adds the `Book` carried in the "book" extra, if any, to the list; an intent without one
        // changes nothing.
        if (intent != null) {
            Book book = (Book) intent.getSerializableExtra("book");
            if (book != null) {
                books.add(book);
                bookAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Search results need both 10001 and 1011; a 10001 with any other result code is
        // ignored. Request 10005 carries a picked path in the "path" extra. Every other request is
        // handed to imagePicker to resolve a photo path.
        if (requestCode == 10001) {
            if (resultCode == 1011 && data != null) {
                Book book = (Book) data.getSerializableExtra("book");
                if (book != null) {
                    books.add(book);
                    bookAdapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == 10005) {
            // 选择图片
            if (data != null) handlePickedPath(data);
        } else {
            // 多图
            String imagePath = imagePicker.getResultPath(requestCode, resultCode, data);
            if (!StringUtils.isEmpty(imagePath)) {
                uploadImage(imagePath);
            } else {
                showToast("获取图片地址失败");
            }
        }
    }

    /**
     * 处理选择图片结果
     */
    private void handlePickedPath(Intent data) {
        String imagePath = data.getStringExtra("path");
        // A non-empty path from the "path" extra is uploaded before it can appear in the grid.
        if (!imagePath.isEmpty()) {
            uploadImage(imagePath);
        }
    }

    /**
     * 提交签到
     */
    private void submitSign() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            // 签到内容
            String message = signContent.getText().toString();

            // 图片地址
            StringBuilder imgs = new StringBuilder();
            // Joins the real URLs and skips the empty placeholders. A comma follows index i only
            // while i < size-3, which is every real entry but the last. For example,
            // ["u1","u2","",""] gives "u1,u2". With only the two placeholders, the string stays
            // empty.
            if (imagePaths != null && imagePaths.size() > 0) {
                for (int i = 0; i < imagePaths.size(); i++) {
                    if (!StringUtils.isEmpty(imagePaths.get(i))) {
                        imgs.append(imagePaths.get(i));
                    }
                    if (i < imagePaths.size() - 3) {
                        imgs.append(",");
                    }
                }
            }

            // 圖書ids
            StringBuilder bookIds = new StringBuilder();
            // Book ids are joined with commas between entries, e.g. ids 5 and 9 give "5,9"; no
            // books leave the string empty, and the parameter is then left out.
            if (books != null && books.size() > 0) {
                for (int i = 0; i < books.size(); i++) {
                    bookIds.append(books.get(i).getId());
                    if (i < books.size() - 1) {
                        bookIds.append(",");
                    }
                }
            }

            // The progress shown here is dismissed in either callback below.
            showProgress();

            PostBuilder builder = new PostBuilder();

            showProgress();
            builder.url("https://api.readclub.example/twentyone/check");
            builder.addParam("planId", String.valueOf(plan.getPlanId()));

            // Only the plan id is always sent; message, image URLs and book ids are added only
            // when non-empty.
            if (!StringUtils.isEmpty(message)) builder.addParam("message", message);
            if (!StringUtils.isEmpty(imgs.toString())) builder.addParam("imgUrls", imgs.toString());
            if (!StringUtils.isEmpty(bookIds.toString())) builder.addParam("bookIds", bookIds.toString());

            builder.build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                    LogUtils.logError(tag, "onError", e.toString());
                    showToastRes(R.string.fail_server);
                }

                @Override
                public void onResponse(String response) {
                    dismissProgress();
                    LogUtils.logError(tag, "onSuccess", response);

                    // An unparsable response falls back to an empty object, so `statusCode` reads
                    // -1 and the default branch shows an empty "msg".
                    JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
                    int statusCode = JsonUtils.getInt(object, "statusCode", -1);
                    // 0 closes the screen after a success toast, 1 sends the user to login as the
                    // session has expired, any other code shows the server's "msg".
                    switch (statusCode) {
                        case 0:
                            showToast("签到成功");
                            finish();
                            break;
                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String errorMsg = JsonUtils.getString(object, "msg", "");
                            showToast(errorMsg);
                            break;
                    }
                }
            });
        }
    }

    /**
     * 上传图片
     */
    private void uploadImage(String path){
        // check net work
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {

            File file = new File(path);
            // check path
            if (file.exists()) {
                showProgress();
                PostBuilder builder = OkHttpClientManager.postBuilder();
                builder.url("https://api.readclub.example/wemedia-image/add-image-from-upload")
                        .addFile("uploadImage", file.getName(), file)
                        .build()
                        .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.logError(tag, "onError", e.toString());
                        showToastRes(R.string.fail_server);
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissProgress();
                        LogUtils.logError(tag, "onSuccess", response);

                        JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(object, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                showToast(getString(R.string.success_upload));
                                NetImage netImage = JsonParser2.parseNetImage(object);
                                // The returned URL goes in just before the two placeholders, e.g.
                                // ["", ""] becomes ["url", "", ""] and then ["url", "url2", "",
                                // ""].
                                imagePaths.add(imagePaths.size() - 2, netImage.getUrl());
                                imageAdapter.notifyDataSetChanged();
                                break;
                            case 1:
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String msg = JsonUtils.getString(object, "msg", "");
                                showToast(msg);
                                break;
                        }
                    }
                });
            }
        }
    }

    // ==================================================内部类======================================

    /**
     * 签到内容输入框监听
     */
    class SignTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // When the trimmed text counts as blank to `StringUtils.isBlankInput`, neither the
            // limit nor the counter is touched.
            String str = signContent.getText().toString().trim();
            if (!StringUtils.isBlankInput(BookDay21SignActivity.this, str)) {
                int maxLength = 200;
                // Text over 200 characters is cut back to 200 and written back. Setting the text
                // fires this watcher again, and that second pass takes the else branch and updates
                // the counter.
                if (signContent.length() > maxLength) {
                    ToastUtils.show(BookDay21SignActivity.this, getString(R.string.shop_out_nums));
                    s.replace(maxLength, signContent.length(), "");
                    signContent.setText(s);
                    signContent.setSelection(signContent.length());
                } else {
                    signNum.setTextColor(getResources().getColor(R.color.common_text72));
                    // Shows the count against the limit, e.g. "57/200".
                    signNum.setText(String.valueOf(signContent.length() + "/" + maxLength));
                }
            }
        }
    }


    /**
     * 多图选择
     */
    private class ImageGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // At most three cells are shown. With no uploads (size 2) the cells are add and tip.
            // With one upload (size 3) they are image, add and tip. With two (size 4) they are
            // image, image and add. With three (size 5) all three cells are images and no add cell
            // remains.
            int count = 0;
            if (imagePaths == null) {
                count = 0;
            } else if (imagePaths.size() > 3) {
                count = 3;
            } else {
                count = imagePaths.size();
            }
            return count;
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
            LayoutInflater infalter = LayoutInflater.from(BookDay21SignActivity.this);
            View view;

            // Cells are chosen from the end of the list: the last entry is the tip cell, the one
            // before it the add cell, and anything earlier is an uploaded image.
            if (position == imagePaths.size() - 1) {
                view = infalter.inflate(R.layout.item_image_add_default, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.pic);
                // Each cell takes a third of the screen width after 80 dp of margins, e.g. 1080 px
                // wide with 80 dp = 240 px gives w = 280 and h = 281.
                int w = (DisplayUtils.getScreenWidth(BookDay21SignActivity.this) - DisplayUtils.dpToPx(BookDay21SignActivity.this, 80)) / 3;
                int h = w + 1;
                ViewUtils.setViewSize(imageView, w, h);
                imageView.setImageResource(R.drawable.common_image_add_tip);
                // Tapping the tip cell only writes a log entry.
                view.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        LogUtils.logError(tag, "Last", "OnClick");
                    }
                });
            } else if (position == imagePaths.size() - 2) {
                view = infalter.inflate(R.layout.item_image_add_default, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.pic);
                int w = (DisplayUtils.getScreenWidth(BookDay21SignActivity.this) - DisplayUtils.dpToPx(BookDay21SignActivity.this, 80)) / 3;
                int h = w + 1;
                ViewUtils.setViewSize(imageView, w, h);
                imageView.setImageResource(R.drawable.common_image_add_icon);
                // The popup is opened through handler with message 100. The handler hides the
                // keyboard first.
                view.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // 100: 弹出选择图片窗口
                        handler.sendEmptyMessage(100);
                    }
                });
            } else {
                view = infalter.inflate(R.layout.item_image_add_image, null);

                View container = view.findViewById(R.id.relative);
                ImageView imageView = (ImageView) view.findViewById(R.id.pic);
                int padding = DisplayUtils.dpToPx(BookDay21SignActivity.this, 80);
                int pd = DisplayUtils.dpToPx(BookDay21SignActivity.this, 10);
                int w = (DisplayUtils.getScreenWidth(BookDay21SignActivity.this) - padding) / 3;
                int h = w + 1;
                // The container keeps the full cell size while the picture is 10 dp smaller in
                // both directions, e.g. 280x281 becomes 250x251 when 10 dp is 30 px.
                ViewUtils.setViewSize(container, w, h);
                ViewUtils.setViewSize(imageView, w - pd, h - pd);

                // load
                String s = imagePaths.get(position);
                // Remote URLs load directly and anything else is treated as a local file path.
                if (s.startsWith("http")) {
                    ImageLoader.getInstance().displayImage(s, imageView);
                } else {
                    ImageLoader.getInstance().displayImage("file://" + s, imageView);
                }

                view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // Removes the entry at the position captured when the view was built;
                        // `notifyDataSetChanged` rebuilds every cell, so later positions are
                        // captured again.
                        imagePaths.remove(position);
                        imageAdapter.notifyDataSetChanged();
                    }
                });
            }
            return view;
        }
    }


    /**
     * 图书列表适配器
     */
    private class BookListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public BookListAdapter() {
            this.inflater = LayoutInflater.from(BookDay21SignActivity.this);
        }

        @Override
        public int getCount() {
            // Rows are inflated fresh on each call, without reusing `convertView`, so each delete
            // listener holds its row's current index.
            return books.size();
        }

        @Override
        public Object getItem(int position) {
            return books.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_book_day21_sign, null);

            TextView bookName = (TextView) view.findViewById(R.id.book_name);
            TextView bookDelete = (TextView) view.findViewById(R.id.book_delete);

            // render
            bookName.setText("《" + books.get(position).getName() + "》");
            bookDelete.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Same pattern as the image grid: remove by the captured index, then rebuild
                    // all rows.
                    books.remove(position);
                    bookAdapter.notifyDataSetChanged();
                }
            });
            return view;
        }
    }


    /**
     * Runs on the main thread and is used by the add cell through message 100.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The keyboard is hidden for every message, before the switch, so the popup doesn't
            // open over the text input.
            DisplayUtils.hideKeyboard(titleBack);
            switch (msg.what) {
                // 弹出选择图片窗口
                case 100:
                    View parent = getWindow().getDecorView();
                    // A fresh popup is built on each request and stored in `photoPopup`, so
                    // `onClick` dismisses the one now on screen.
                    photoPopup = new PhotoPopup(BookDay21SignActivity.this, BookDay21SignActivity.this);
                    photoPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
                    break;
            }
        }
    };
}
