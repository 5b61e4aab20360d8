/*
 * Lets the user write a new review for a book or edit an existing one, then posts it to the
 * server. initData reads the "book" intent extra: a Book puts the screen in create mode, and a
 * Comment puts it in edit mode and fills in the rating, title and body. Pressing save runs
 * submitComment, which checks the network and the input, then posts to the create or update
 * endpoint chosen by writingNew and reacts to the statusCode in the JSON reply. initViews must run
 * before initData, because initData writes to and wires the views that initViews looks up.
 */
package com.syrilio.android.client.ui.book.comment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.model.Comment;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 编辑或发布评论
 */
public class BookCommentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 返回按钮
     */
    private ImageView backButton;

    /**
     * 标题
     */
    private TextView titleView;

    /**
     * 提示信息
     */
    private TextView tipView;

    /**
     * 评分控件
     */
    private RatingBar ratingBar;

    /**
     * 评论标题
     */
    private EditText titleEdit;

    /**
     * 评论内容
     */
    private EditText contentEdit;

    /**
     * 设置按钮
     */
    private Button settingButton;

    /**
     * 保存按钮
     */
    private Button saveButton;

    /**
     * 需要评论的图书
     */
    private Book book;

    /**
     * 需要编辑的评论
     */
    private Comment comment;

    /**
     * 是否是新建评论
     */
    private boolean writingNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_book_comment);

        initViews();

        initData();

    }

    @Override
    protected void initViews() {

        backButton = (ImageView) findViewById(R.id.title_back);
        titleView = (TextView) findViewById(R.id.title_name);
        tipView = (TextView) findViewById(R.id.comment_tip);
        ratingBar = (RatingBar) findViewById(R.id.comment_rating);
        titleEdit = (EditText) findViewById(R.id.comment_title);
        contentEdit = (EditText) findViewById(R.id.comment_content);
        settingButton = (Button) findViewById(R.id.comment_setting);
        saveButton = (Button) findViewById(R.id.comment_save);

    }

    @Override
    protected void initData() {
        // 初始化数据
        Serializable object = getIntent().getSerializableExtra("book");
        // Only a Book extra sets writingNew. BookCommentMyActivity.onEditClick passes a Comment
        // under the same "book" key, so the type of the extra tells the modes apart, not its key.
        if (object instanceof Book) {
            book = (Book) object;
            writingNew = true; // 新建评论
        } else if (object instanceof Comment) {
            comment = (Comment) object;
        }

        // In create mode the rating bar and both text fields keep their layout defaults. After
        // this, book is read again only for its id when saving.
        if (writingNew) { // 新建评论
            titleView.setText("写书评");
            tipView.setText("请为《" + book.getName() + "》写下书评");

        } else { // 更新评论
            titleView.setText("编辑书评");
            ratingBar.setRating(comment.getRating());
            titleEdit.setText(comment.getTitle());
            contentEdit.setText(comment.getContent());

        }

        // Only save and back are routed to onClick, so its switch handles just those two ids.
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_save:
                submitComment(); // 提交
                break;
            case R.id.title_back:
                finish();
                break;

        }
    }

    /**
     * 提交评论
     */
    private void submitComment() {
        // The network is checked before the input, so with no connection the user sees the network
        // toast even when the fields are empty.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }

        String title = titleEdit.getText().toString();
        String content = contentEdit.getText().toString();
        // The rating is sent as an integer in tenths of a star: 3.5 stars gives 35 and 4 gives 40.
        // The int cast truncates any finer fraction.
        int rating = (int) (ratingBar.getRating() * 10.0f);

        // 检查数据合法性
        if (StringUtils.isEmpty(title)) { // 检查标题
            showToast("请输入标题");
            titleEdit.requestFocus();
        } else if (content.length() < 150) {  // 检查评论长度
            showToast("书评内容最少输入150字");
            contentEdit.requestFocus();
        } else {
            // The progress indicator stays up until one of the callbacks below dismisses it.
            showProgress(); // 显示进度条

            String url = writingNew ? "http://api.reading.example/book/comment/create"
                    : "http://api.reading.example/book/comment/update";
            OkHttpClientManager.postBuilder()
                    .url(url)
                    .addParams("id", writingNew ? "0" : String.valueOf(comment.getId()))
                    .addParams("bookId", writingNew ? String.valueOf(book.getId()) : String.valueOf(comment.getBookId()))
                    .addParams("title", title)
                    .addParams("comment", content)
                    .addParams("grade", String.valueOf(rating))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onFailure(Call request, Exception exception) {
                            // On failure the screen stays open with its input, so the user can
                            // press save again.
                            exception.printStackTrace();
                            LogUtils.info(tag, "onResponse", exception.toString());
                            dismissProgress(); // 销毁进度条
                            showToast("发布失败，请稍候重试");
                        }

                        @Override
                        public void onSuccess(String response) {
                            LogUtils.debug(tag, "onSuccess" + response, true);
                            dismissProgress(); // 销毁进度条

                            // A reply that cannot be parsed becomes an empty JSONObject, so
                            // statusCode falls back to -1 and the default branch toasts the "msg"
                            // value, which is then "".
                            JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                            int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                            switch (statusCode) {
                                // 发布成功
                                case 0:
                                    showToast("发布成功");
                                    finish();
                                    break;

                                // 授权过期
                                case 1:
                                    // On expired authorization the login screen opens and this
                                    // screen is not finished, so the typed review is still here
                                    // when the user comes back.
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                    break;

                                // 其他错误
                                default:
                                    String msg = JsonUtils.getString(jsonObject, "msg", "");
                                    showToast(msg);
                                    break;
                            }
                        }
                    });
        }
    }
}
