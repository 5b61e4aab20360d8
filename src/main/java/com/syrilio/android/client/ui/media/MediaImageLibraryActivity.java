/*
 * Shows a paged grid of the user's images fetched from the media service and returns the tapped
 * image's URL to the screen that opened it. initViews binds the layout and calls initData, which
 * reads the "from" extra, requests page 1 and attaches the adapter over the shared imageList.
 * Scrolling to the bottom calls onLoadMore, which requests the next page. Each page request
 * reports back by posting 1003 (success) or 1004 (failure) to handler, which switches between the
 * grid, the empty-message view and the error view. A long press asks for confirmation, deletes the
 * image on the server, then drops it from the list.
 */
package com.syrilio.android.client.ui.media;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.media.ImageLibraryAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.NetImage;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.media.active.MyActiveEditActivity;
import com.syrilio.android.client.ui.media.article.MyArticleEditActivity;
import com.syrilio.android.client.ui.media.audio.MyAudioEditActivity;
import com.syrilio.android.client.ui.media.image.MyImageEditActivity;
import com.syrilio.android.client.ui.media.video.MyVideoReprintActivity;
import com.syrilio.android.client.ui.media.vote.MyVoteEditActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreScrollView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图片
 */
public class MediaImageLibraryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        LoadMoreScrollView.OnScrollListener {
    /**
     * Shared by the adapter and both request callbacks; pages are appended in order and deletions
     * remove entries in place, so the adapter must be notified after each change.
     */
    private ArrayList<NetImage> imageList;//预览列表
    /**
     * Reset to 1 before the first request and overwritten by the server's "pages" value on each
     * successful response; loadPage stops requesting once the asked page exceeds it.
     */
    private int totalPages = 1;//总页数
    /**
     * Pre-incremented by onLoadMore before each request and decremented again when that page
     * cannot be fetched, so the next scroll retries the same page.
     */
    private int currentPage = 1;//当前页
    /**
     * True while a page request is outstanding; onLoadMore checks it so scrolling cannot start a
     * second overlapping request.
     */
    private boolean isLoading = false;
    /**
     * Set false only when a requested page is past totalPages, after which onLoadMore makes no
     * more requests.
     */
    private boolean hasMore = true;
    /**
     * 1 写文章
     * 3 发图片
     * */
    private int fromType = 1;//getIntent获取

    private ImageView backButton;
    private TextView titleView;
    private Button saveButton;

    private LoadMoreScrollView scrollView;
    private GridView imageGridView;

    private View networkView;//网络请求
    private View errorView;//服务器错误
    private View messageView;//暂无消息
    private TextView noMessageTip;//暂无消息提示

    private Intent intent;
    private ImageLibraryAdapter imageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews in turn calls initData, so the first page request starts during onCreate.
        initViews();
    }

    /**
     * 初始化视图
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_media_image_library);

        backButton = (ImageView) findViewById(R.id.title_back);
        titleView = (TextView) findViewById(R.id.title_name);
        saveButton = (Button) findViewById(R.id.title_save);

        scrollView = (LoadMoreScrollView) findViewById(R.id.image_scrollview);
        imageGridView = (GridView) findViewById(R.id.image_gridView);

        networkView = findViewById(R.id.common_network);
        errorView = findViewById(R.id.common_error);
        messageView = findViewById(R.id.common_message);
        noMessageTip = (TextView) findViewById(R.id.common_no_message_tip);

        initData();
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        titleView.setText("图片库");
        saveButton.setText("更多");
        // The title's right-hand button is hidden; onClick handles only the back button.
        saveButton.setVisibility(View.GONE);
        saveButton.setOnClickListener(this);

        intent = getIntent();
        if (intent != null) {
            // A missing extra yields -1, and any value of zero or less falls back to 1, so
            // fromType is always positive.
            fromType = intent.getIntExtra("from",-1);
            if (fromType<=0)
                fromType = 1;
        }

        imageList = new ArrayList<NetImage>();

        // The request completes asynchronously, so the adapter created next is already attached
        // when the callback updates imageList.
        loadPage(currentPage);

        imageAdapter = new ImageLibraryAdapter(this, imageList);
        imageGridView.setAdapter(imageAdapter);
        imageGridView.setOnItemLongClickListener(this);
        imageGridView.setOnItemClickListener(this);

        scrollView.setOnScrollListener(this);
    }

    /**
     * 分页加载列表数据
     *
     * @param page 分页参数
     */
    private void loadPage(int page) {
        // Every branch below either clears this flag itself or leaves it to the request callback.
        isLoading = true;
        // Example: with totalPages 2, the third scroll asks for page 3, 3 > 2, so hasMore becomes
        // false and nothing is sent; a totalPages of 0 skips this stop.
        if (page > totalPages && totalPages != 0) {//大于总页数时，不用加载，直接退出
            isLoading = false;
            hasMore = false;
        } else {
            // Without a connection, page 1 replaces the grid with the network-state view, while
            // later pages only show a toast and roll back currentPage.
            if (!NetworkUtils.isNetworkAvailable(this)) {//无网络时
                if (page == 1) {
                    setLoadingState(true);
                } else {
                    showToast(getString(R.string.request_check_net));//简短提示
                    currentPage--;//未加载的页数，下次继续加载
                }
                isLoading = false;
            } else {
                // Only while the list is still empty is the full-screen progress shown, so loading
                // later pages keeps the grid visible.
                if (imageList == null || imageList.size() == 0) {
                    totalPages = 1;//第一次页数为1
                    showProgress();//第一次全屏进度
                }

                // Requests ten images per page; the callbacks below reach the UI only through
                // handler messages or toasts.
                OkHttpClientManager.getBuilder()
                        .addParams("page", String.valueOf(page))
                        .addParams("perPage", String.valueOf(10))
                        .url("http://api.media-service.example/wemedia-image/list-image")
                        .build()
                        .execute(new StringCallback() {

                            @Override
                            public void onError(Call request, Exception e) {
                                dismissProgress();
                                isLoading = false;
                                e.printStackTrace();
                                LogUtils.logError(tag, "onError", e.toString());
                                // Posts the failure message so handler either shows the error view
                                // (page 1) or rolls back currentPage.
                                handler.sendEmptyMessage(1004);
                                showToastById(R.string.fail_server);//简短提示
                            }

                            @Override
                            public void onResponse(String s) {
                                dismissProgress();//第一次全屏进度
                                isLoading = false;
                                LogUtils.logError(tag, "onSuccess", s);
                                // An unparsable body becomes an empty object, so statusCode falls
                                // back to -1 and the default branch runs.
                                JSONObject obj = JsonUtils.parseJSONObject(s, new JSONObject());
                                int status = JsonUtils.getInt(obj, "statusCode", -1);
                                switch (status) {
                                    case 0:

                                        JSONObject dataObj = JsonUtils.getJSONObject(obj, "data", new JSONObject());
                                        // A missing "pages" value yields 0, which turns off the
                                        // page limit in loadPage.
                                        totalPages = JsonUtils.getInt(dataObj, "pages", 0);
                                        // A missing "source" array parses as empty, so nothing is
                                        // appended and handler may then show the empty-list
                                        // message.
                                        ArrayList<NetImage> list = JsonParser2.parseBannerImageList(JsonUtils.getJSONArray(dataObj, "source", new JSONArray()));
                                        imageList.addAll(list);
                                        LogUtils.logError(tag, "mList", imageList.toString());
                                        handler.sendEmptyMessage(1003);
                                        break;
                                    // An expired login sends the user to LoginActivity; no handler
                                    // message is posted here.
                                    case 1://登录过期
                                        openActivity(LoginActivity.class);
                                        showToast(getString(R.string.request_overdue));
                                        break;
                                    default://其他失败
                                        String message = JsonUtils.getString(obj, "msg", "");
                                        showToast(message);
                                        // Server-reported failures take the same path as network
                                        // errors.
                                        handler.sendEmptyMessage(1004);
                                        break;
                                }
                            }
                        });
            }
        }
    }

    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that builds
     * the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003://加载成功
                    // An empty list after a successful load shows the "no images" message in place
                    // of the grid.
                    if (imageList != null && imageList.size() == 0) {
                        scrollView.setVisibility(View.GONE);
                        messageView.setVisibility(View.VISIBLE);
                        noMessageTip.setText("暂无图片");
                    } else {
                        messageView.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);
                        imageAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1004://加载失败
                    if (currentPage == 1)//并且是第一页时
                        setErrorState(true);
                    else {
                        // Example: page 3 fails, currentPage goes from 3 to 2, and the next
                        // onLoadMore asks for page 3 again.
                        currentPage--;//上一页加载失败，缓存在页数上，下次从失败的页数继续加载
                    }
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
        }
    }

    /**
     * 删除图片
     */
    private void deleteImage(int position) {
        if (!NetworkUtils.isNetworkAvailable(MediaImageLibraryActivity.this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }
        // The item object is captured before the request so that removal after success targets
        // this image, even if positions have shifted in the meantime.
        final NetImage netImage = imageList.get(position);
        showProgress();
        OkHttpClientManager.getBuilder()
                .addParams("id", netImage.getImageId())
                .url("http://api.media-service.example/wemedia-image/delete-image")
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call request, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.logError(tag, "onError", e.toString());
                        showToastById(R.string.fail_server);//简短提示
                    }

                    @Override
                    public void onResponse(String s) {
                        dismissProgress();
                        LogUtils.logError(tag, "onSuccess", s);
                        JSONObject obj = JsonUtils.parseJSONObject(s, new JSONObject());
                        int status = JsonUtils.getInt(obj, "statusCode", -1);
                        switch (status) {
                            case 0:
                                // Removal is by object identity rather than by the original
                                // position.
                                imageList.remove(netImage);
                                imageAdapter.notifyDataSetChanged();
                                showToast("图片删除成功!");
                                break;
                            case 1://登录过期
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default://其他失败
                                String message = JsonUtils.getString(obj, "msg", "");
                                showToast(message);
                                break;
                        }
                    }
                });
    }

    /**
     * 图片库列表点击
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards against positions beyond the list, for example after an image was removed.
        if (position < imageList.size()) {
            String filePath = imageList.get(position).getUrl();
            if (!StringUtils.isEmpty(filePath)) {
                // Chooses the editor class from fromType: 1 article, 3 image, 4 audio, 6 video
                // reprint, 7 active, 8 vote.
                switch (fromType) {
                    case 1:
                        intent = new Intent(this, MyArticleEditActivity.class);
                        break;
                    case 3:
                        intent = new Intent(this, MyImageEditActivity.class);
                        break;
                    case 4:
                        intent = new Intent(this, MyAudioEditActivity.class);
                        break;
                    case 6:
                        intent = new Intent(this, MyVideoReprintActivity.class);
                        break;
                    case 7:
                        intent = new Intent(this, MyActiveEditActivity.class);
                        break;
                    case 8:
                        intent = new Intent(this, MyVoteEditActivity.class);
                        break;
                }
                // The caller reads the chosen image URL from the "data" extra.
                Bundle data = new Bundle();
                data.putString("data", filePath);
                intent.putExtras(data);
                // Result code 1012 together with the URL is what the calling editor receives once
                // this screen finishes.
                setResult(1012, intent);
                finish();
            }
        }
    }

    /**
     * 图片库列表长按，删除图片提示
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        showDeleteDialog(position);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    public void showDeleteDialog(final int position) {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        // 50 px of side padding combined with a MATCH_PARENT width leaves a margin on each side of
        // the dialog.
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        dialog.setContentView(contentView);

        dialog.show();

        TextView tips = (TextView) contentView.findViewById(R.id.tips);
        Button btnCancel = (Button) contentView.findViewById(R.id.cancel);
        Button btnOk = (Button) contentView.findViewById(R.id.ok);

        tips.setText(getString(R.string.image_delete));

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the delete request starts, so only the progress
                // indicator is visible during the request.
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                deleteImage(position);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.cancel();
            }
        });
    }


    /**
     * 显示错误信息状态界面或列表界面
     *
     * @param show true显示错误信息状态界面
     *             false显示列表界面
     */
    @Override
    protected void setErrorState(boolean show) {
        // The error view and the grid are shown one at a time.
        if (show) {
            errorView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示网络请求状态界面或列表界面
     *
     * @param show true显示网络请求界面
     *             false显示列表界面
     */
    @Override
    protected void setLoadingState(boolean show) {
        // The network-state view and the grid are shown one at a time; loadPage uses this only
        // when page 1 has no connection.
        if (show) {
            networkView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        } else {
            networkView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadMore(LoadMoreScrollView view) {
        // Both checks must pass: no request in flight and the last page not yet passed; only then
        // is currentPage advanced and the next page requested.
        if (!isLoading) {
            if (hasMore)
                loadPage(++currentPage);
        }
    }
}
