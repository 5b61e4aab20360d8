/*
 * Lets a member of a 21-day reading plan recommend one book to the plan. `initData` reads the plan
 * from the "book" extra and fills the header from the current user's avatar and the plan's day and
 * member counts. A book is picked through the same scan-or-search dialog as the check-in screen. A
 * search result arrives in `onActivityResult` and a scanned one in `onNewIntent`, and both store
 * it in `selectedBook`. `publishRecommend` posts the plan id and book id and closes the screen on
 * success.
 */
package com.syrilio.android.client.ui.book.day21;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.model.ReadPlan;
import com.syrilio.android.client.model.UserInfo2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.book.BookSearchActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.zxing.home.HomeCaptureActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class BookRecommendActivity extends BaseActivity implements View.OnClickListener {

    // ==========================================标题栏==========================================
    private ImageView titleBack;
    private TextView titleName;

    private ImageView userHead;

    private TextView totalDayText;
    private TextView totalUserText;

    private TextView  bookNameText;
    private Button    bookChangeButton;
    private Button    publishButton;

    /**
     * `plan` supplies the header numbers and the plan id. `selectedBook` is the only book
     * `publishRecommend` will send.
     */
    private ReadPlan plan;
    private Book selectedBook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_recommend);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        // 标题栏
        titleBack = (ImageView) findViewById(R.id.title_back);
        titleName = (TextView) findViewById(R.id.title_name);

        titleBack = (ImageView) findViewById(R.id.title_back);
        titleName = (TextView) findViewById(R.id.title_name);

        userHead = (ImageView) findViewById(R.id.user_head);

        totalDayText = (TextView) findViewById(R.id.total_day);
        totalUserText = (TextView) findViewById(R.id.total_user);

        bookNameText = (TextView) findViewById(R.id.book_name);
        bookChangeButton = (Button) findViewById(R.id.book_change);
        publishButton = (Button) findViewById(R.id.read_publish);
    }

    @Override
    protected void initData() {
        titleName.setText("好书推荐");
        bookChangeButton.setText("选择");
        titleBack.setOnClickListener(this);
        bookChangeButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);

        // The plan is read from the "book" extra, not the "data" extra the check-in screen uses.
        plan = (ReadPlan) getIntent().getSerializableExtra("book");

        UserInfo2 userInfo = UserSession.getUserInfo(this);
        ImageLoader.getInstance().displayImage(userInfo.getAvatar(), userHead);
        totalDayText.setText("您已经坚持 " + plan.getCheckDays() + " 天啦～");
        totalUserText.setText("有 " + plan.getMemberCount() + " 人和您一样在坚持");
        // A book name already on the plan only changes the label and text; `selectedBook` stays
        // null until a book is picked here.
        if (plan.getBookName() != null) {
            bookChangeButton.setText("更换");
            bookNameText.setText(plan.getBookName());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.book_change:
                // The dialog can be opened any number of times; each pick replaces the previous
                // book.
                showAddBookDialog();
                break;
            case R.id.read_publish:
                publishRecommend();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a search result (request 10001, result 1011) with data is taken.
        if (requestCode == 10001 && resultCode == 1011 && data != null) {
            selectedBook = (Book) data.getSerializableExtra("book");
            if (selectedBook != null) {
                bookChangeButton.setText("更换");
                bookNameText.setText(selectedBook.getName());
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // `selectedBook` is overwritten even when the extra is missing, so such an intent
            // leaves no book selected while the label still shows the earlier name.
            selectedBook = (Book) intent.getSerializableExtra("book");
            if (selectedBook != null) {
                bookChangeButton.setText("更换");
                bookNameText.setText(selectedBook.getName());
            }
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

        android.view.Window window = dialog.getWindow();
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
                Intent intent = new Intent(BookRecommendActivity.this, HomeCaptureActivity.class);
                // The scanner gets its own "from" value, 10008, not the check-in screen's 10007;
                // the chosen book returns through `onNewIntent`.
                intent.putExtra("from", 10008);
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
                Intent intent = new Intent(BookRecommendActivity.this, BookSearchActivity.class);
                intent.putExtra("from", 103);
                startActivityForResult(intent, 10001);
            }
        });
    }

    /**
     * 发表推荐
     */
    private void publishRecommend() {
        // Publishing requires a book picked on this screen, even when the plan already names one.
        if (selectedBook == null) {
            showToast("您还未选择图书");
        } else {
            PostBuilder builder = OkHttpClientManager.postBuilder();
            // Sends only the plan id and book id, with no progress indicator, and the button is
            // not disabled while the request runs.
            builder.url("https://api.readclub.example/twentyone/release-book");
            builder.addParam("planId", String.valueOf(plan.getPlanId()));
            builder.addParam("bookId", String.valueOf(selectedBook.getId()));
            builder.build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    LogUtils.logError(tag, "onError", e.toString());
                    showToast(getString(R.string.fail_server));
                }

                @Override
                public void onResponse(String response) {
                    LogUtils.logBooleanError(tag, "onSuccess" + response, true);

                    JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
                    int statusCode = JsonUtils.getInt(object, "statusCode", -1);
                    // 0 closes the screen after a success toast, 1 sends the user to login, and
                    // any other code, including -1 for an unparsable response, shows the server's
                    // "msg".
                    switch (statusCode) {
                        case 0:
                            showToast("图书推荐成功");
                            finish();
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
