/*
 * Shows a full-screen popup listing videos related to a book, fetched page by page; a tapped video
 * opens in a web view. Construction inflates the layout and wires the buttons and list, then
 * resetAndLoad requests page 1, and each later page is requested from onLoadMore when the list
 * asks for more. loadPage, onLoadMore and the response callback share currentPage, totalPages and
 * the videos list. The adapter holds that same list, so new pages are appended in place and shown
 * with notifyDataSetChanged. The three show*State methods choose one visible view among the list
 * and the error, empty and no-network views, and the add button sends logged-in users to the
 * reprint screen with the book.
 */
package com.syrilio.android.client.ui.book.popup2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.RelatedMedia;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.media.video.MyVideoReprintActivity;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.LoadMoreListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 显示视频关联的pop
 */
public class VideoPopup extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener,
        LoadMoreListView.OnLoadMoreListener {
    //当前TAG的日志标记
    private final String logTag = getClass().getSimpleName();
    //页面依附
    private BaseActivity activity = null;
    /**
     * Book whose id goes into every page request and which is passed to the reprint screen.
     */
    private Book book;
    private View contentView;
    private View errorView;//当前视图或数据异常
    private View messageView; //数据为空
    private View networkView; //无网络时候显示
    private TextView emptyTipView;
    /**
     * Every path through loadPage ends with loadMoreComplete or showNoMore on this list, whether
     * the load succeeds or not.
     */
    private LoadMoreListView videoListView;
    private VideoAdapter videoAdapter;
    //自身数据逻辑
    private ArrayList<RelatedMedia> videos;
    /**
     * Last page that loaded successfully; it advances only in the success callback, so a failed
     * page is requested again on the next load-more.
     */
    private int currentPage = 1;
    /**
     * Page count from the server's pages field. A value of 0, also what a missing field gives,
     * turns off the end-of-list checks.
     */
    private int totalPages = 1;

    /**
     * 构造方法
     *
     * @param activity 页面的依附者
     */
    public VideoPopup(BaseActivity activity, Book book) {
        super(activity);
        //基本数据
        this.activity = activity;
        this.book = book;
        //基本配置
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root drops the root's params; the popup's own MATCH_PARENT size
        // set next governs its size.
        contentView = inflater.inflate(R.layout.layout_pop_book_media_load, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x0000000));
        // Runs last because initViews starts the first request, which reads book and activity.
        initViews();
    }

    /**
     * 初始化数据
     */
    private void initViews() {
        View popOther = contentView.findViewById(R.id.pop_other);
        TextView popTitle = (TextView) contentView.findViewById(R.id.pop_title);
        ImageView popClose = (ImageView) contentView.findViewById(R.id.pop_close);
        errorView = contentView.findViewById(R.id.common_error);
        messageView = contentView.findViewById(R.id.common_message);
        networkView = contentView.findViewById(R.id.common_network);
        emptyTipView = (TextView) contentView.findViewById(R.id.common_no_message_tip);
        videoListView = (LoadMoreListView) contentView.findViewById(R.id.pop_list);
        //增加的两个按钮
        Button myMedia = (Button) contentView.findViewById(R.id.media_my);
        Button addMedia = (Button) contentView.findViewById(R.id.media_add);
        // Button labels, title and empty tip are set in code here, replacing whatever the layout
        // holds.
        myMedia.setText("我的视频");
        addMedia.setText("添加视频");
        popTitle.setText("本书的相关视频");
        emptyTipView.setText("相关视频正在整理上传");
        myMedia.setOnClickListener(this);
        addMedia.setOnClickListener(this);
        popOther.setOnClickListener(this);
        popClose.setOnClickListener(this);
        videoListView.setOnItemClickListener(this);
        // The popup itself answers item taps and load-more requests.
        videoListView.setLoadMoreListen(this);
        //加载数据
        resetAndLoad();
    }

    /**
     * 恢复数据, 准备重新请求数据
     */
    private void resetAndLoad() {
        // Both counters go back to 1 so the guard in loadPage lets page 1 through.
        currentPage = 1;
        totalPages = 1;
        videos = new ArrayList<>();
        // A fresh adapter is built on the new list because the adapter keeps the list it is given;
        // pairing them keeps later appends visible.
        videoAdapter = new VideoAdapter(activity, videos);
        videoListView.setAdapter(videoAdapter);
        // Pages are 1-based: loading starts at 1 and onLoadMore asks for currentPage + 1.
        loadPage(currentPage);
    }

    /**
     * 加载某一页的视频数据
     *
     * @param page 需要加载的请求的页面
     */
    private void loadPage(final int page) {
        // Stops past the last known page: with totalPages 3, page 4 shows no-more. With totalPages
        // 0 the check is skipped and the request goes out.
        if (page > totalPages && totalPages != 0) {
            videoListView.showNoMore();
            return;
        }
        //如果是第一页, 没有网络, 就显示无网络状态
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            // Only a failed first page swaps the list for the no-network view; on later pages the
            // loaded videos stay and a toast appears instead.
            if (page == 1) {
                showNetworkState(true);
            } else {
                activity.showToastById(R.string.request_check_net);
            }
            // Resets the list's loading state so a later scroll can try again.
            videoListView.loadMoreComplete();
            return;
        }
        //还没有数据时, 进行数据加载
        if (videos == null || videos.size() == 0) {
            //总页数重新设置为1
            totalPages = 1;
            //数据重置为可见状态
            showEmptyState(false);
            // Only while no video is loaded yet, totalPages is reset, the list view shown and a
            // blocking progress displayed; later pages load without the progress, which both
            // callbacks dismiss.
            activity.showProgress();
        }
        GetBuilder builder = OkHttpClientManager.getBuilder();
        builder.addParam("bookId", String.valueOf(book.getId()));
        builder.addParam("page", String.valueOf(page));
        builder.url("http://api.shelf.example/book/manager/video").build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e) {
                        activity.dismissProgress();
                        e.printStackTrace();
                        // On a failed later page the loaded videos stay visible; only an empty
                        // list turns into the error view.
                        if (videos.size() == 0) {
                            showErrorState(true);
                        }
                        videoListView.loadMoreComplete();
                    }

                    @Override
                    public void onSuccess(String response) {
                        activity.dismissProgress();
                        // Called before parsing, so the loading indicator resets whatever status
                        // code comes back.
                        videoListView.loadMoreComplete();
                        //数据处理
                        LogUtils.logError(logTag, "onSuccess", response);
                        JSONObject mObject = JsonUtils.parseJSONObject(response, new JSONObject());
                        switch (JsonUtils.getInt(mObject, "statusCode", -1)) {
                            case 0:
                                //解析数据
                                JSONObject data = JsonUtils.getJSONObject(mObject, "data", new JSONObject());
                                // A missing pages field reads as 0, which disables the end-of-list
                                // checks in loadPage and onLoadMore.
                                totalPages = JsonUtils.getInt(data, "pages", 0);
                                // currentPage moves only here, after a successful page.
                                currentPage = page;
                                JSONArray source = JsonUtils.getJSONArray(data, "source", new JSONArray());
                                ArrayList<RelatedMedia> list = JsonParser2.parseWemedias(source);
                                // Appended to the list the adapter holds, so earlier pages stay
                                // above the new rows.
                                videos.addAll(list);
                                //刷新显示
                                videoAdapter.notifyDataSetChanged();
                                // A page with no items shows the empty view only if nothing was
                                // loaded before.
                                if (videos.size() == 0) {
                                    showEmptyState(true);
                                } else {
                                    showEmptyState(false);
                                }
                                break;
                            // Session expired: opens login and leaves the popup and its loaded
                            // videos as they are.
                            case 1:
                                //登录过期, 跳转到登录
                                Intent intent = new Intent(activity, LoginActivity.class);
                                activity.startActivity(intent);
                                activity.showToastById(R.string.request_overdue);
                                break;
                            // Any other or missing status toasts the server's msg, or an empty
                            // string when it has none.
                            default:
                                String msg = JsonUtils.getString(mObject, "msg", "");
                                activity.showToast(msg);
                                break;
                        }
                    }
                });
    }

    @Override
    public void onLoadMore() {
        // Same end check as loadPage, done before asking for the next page: currentPage 2 with
        // totalPages 2 shows no-more without a request.
        if (currentPage + 1 > totalPages && totalPages != 0) {
            videoListView.showNoMore();
            return;
        }
        loadPage(currentPage + 1);
    }

    /**
     * 显示为空数据的状态
     *
     * @param isEmpty 是否为空
     */
    protected void showEmptyState(boolean isEmpty) {
        // After each of the three show*State methods exactly one of the list, empty, error and
        // no-network views is visible; false shows only the list.
        if (isEmpty) {
            //空视图可见
            messageView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
            videoListView.setVisibility(View.GONE);
        } else {
            //数据视图可见
            videoListView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示为异常状态
     *
     * @param isError 是否为网络异常(其他异常, 数据异常都显示为这个)
     */
    protected void showErrorState(boolean isError) {
        // Used from onError, and only while no video has loaded.
        if (isError) {
            errorView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
            videoListView.setVisibility(View.GONE);
        } else {
            videoListView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示为无网络状态
     *
     * @param isNetwork 是否无网
     */
    protected void showNetworkState(boolean isNetwork) {
        // Used by loadPage only for a first page requested with no connection.
        if (isNetwork) {
            networkView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            videoListView.setVisibility(View.GONE);
        } else {
            networkView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            videoListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles the outside area, the close button, and the my-media and add buttons.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pop_other: //点击页面外
                dismiss();
                break;
            case R.id.media_add: //添加到这里的视频(对应到reprint界面)
                // Logged-in users leave the popup for the reprint screen with the book as the book
                // extra; others are sent to login and the popup stays open.
                if (UserSession.isLoggedIn(activity)) {
                    dismiss();
                    Intent intent2 = new Intent(activity, MyVideoReprintActivity.class);
                    intent2.putExtra("book", book);
                    activity.startActivity(intent2);
                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                }
                break;
            case R.id.pop_close: //点击关闭
                dismiss();
                break;
            case R.id.media_my: //我的媒体(暂不开放功能)
                // My videos only shows a not-yet-available toast.
                ToastUtils.showToast(activity, "暂未开放");
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        int currPosition = i;
        // Positions beyond the last video are ignored, so only video rows open anything.
        if (currPosition > videos.size() - 1) {
            return;
        }
        //打开视频详情页
        RelatedMedia video = videos.get(currPosition);
        // A video without a detail URL does nothing when tapped; any other opens in
        // WebViewActivity with the url extra.
        if (!StringUtils.isEmpty(video.getDetailUrl())) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("url", video.getDetailUrl());
            activity.startActivity(intent);
        }
    }

    /**
     * 视频相关媒体的适配器
     */
    private class VideoAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        /**
         * The same list object as the popup's videos field, so rows appended there show after
         * notifyDataSetChanged.
         */
        private ArrayList<RelatedMedia> videos;
        /**
         * One set of image options for all rows: the same placeholder for loading, failure and an
         * empty URL, memory and disk caching, RGB_565 decoding at half the pixel memory of
         * ARGB_8888, and rounded corners with a radius of 100 px.
         */
        private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.common_default_good)
                .showImageOnFail(R.drawable.common_default_good)
                .showImageForEmptyUri(R.drawable.common_default_good)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(100))
                .build();

        //构造方法
        VideoAdapter(Context context, ArrayList<RelatedMedia> videos) {
            this.context = context;
            this.videos = videos;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the video; onItemClick reads the video from the
            // list by position.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses a recycled row through the ViewHolder kept as the view's tag, and inflates a new
         * row only when none is offered.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            //常规数据
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_pop_book_meida, null);
                holder.cover = (ImageView) convertView.findViewById(R.id.video_image);
                holder.nameView = (TextView) convertView.findViewById(R.id.video_name_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //显示数据
            RelatedMedia video = videos.get(i);
            if (video != null) {
                // The cover's layout is set through ViewUtils on every bind, with the dp values
                // converted to pixels for the screen's density.
                ViewUtils.setViewMargins(holder.cover, DisplayUtils.dpToPx(context, 50),
                        DisplayUtils.dpToPx(context, 50), 0, 0,
                        DisplayUtils.dpToPx(context, 5), 0);
                // ImageLoader fetches the cover asynchronously; resetViewBeforeLoading clears a
                // recycled row's old image first.
                ImageLoader.getInstance().displayImage(video.getImgUrl(), holder.cover, imageOptions);
                if (!StringUtils.isEmpty(video.getWemediaName())) {
                    holder.nameView.setText(video.getWemediaName());
                } else {
                    // An empty name clears the text, so a recycled row does not keep the previous
                    // video's name.
                    holder.nameView.setText("");
                }
            }
            return convertView;
        }

        /**
         * Holds the two child views so findViewById runs only once per inflated row.
         */
        private final class ViewHolder {
            private ImageView cover;
            private TextView nameView;
        }

    }
}
