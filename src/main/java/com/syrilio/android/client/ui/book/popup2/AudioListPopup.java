/*
 * Shows a full-screen popup listing audio for one book, filled first from the app's own paged
 * server endpoint and then from track search through CommonRequest. Both sources append AudioItem
 * rows to one shared items list that a single AudioAdapter renders, so server rows come before
 * search rows. currentPage, totalPages and searchMode together decide which loader onLoadMore
 * calls. The popup switches from server mode to search mode when the server returns nothing,
 * reports fewer than 5 in total, or runs past its last page. Each network callback clears the
 * progress dialog and load-more footer and chooses whether the list, empty-message, error or
 * network view is visible.
 */
package com.syrilio.android.client.ui.book.popup2;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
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
import com.syrilio.android.client.app.BaseApplication;
import com.syrilio.android.client.model.AudioItem;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.RelatedMedia;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.media.audio.MyAudioEditActivity;
import com.syrilio.android.client.ui.player.AudioPlayActivity;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.CircleImageView;
import com.syrilio.android.client.view.LoadMoreListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click, row-click and load-more listener, so every user action comes back into
 * the paging state held here.
 */
public class AudioListPopup extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener {
    private final String tag = getClass().getSimpleName();
    private BaseActivity activity;
    private Book book;
    private View contentView;
    private View errorView;
    private View messageView;
    private View networkView;
    private TextView noMessageTip;
    private LoadMoreListView listView;

    /**
     * False while paging the server endpoint and true once search has started; only loadMine sets
     * it back to false.
     */
    private boolean searchMode;
    /**
     * Page last requested, starting at 1. Callbacks roll it back by one when a later page fails,
     * so the next load-more asks for the same page again.
     */
    private int currentPage = 1;
    /**
     * Page count reported by the current source. The server loader treats 0, the default when a
     * reply has no count, as no limit.
     */
    private int totalPages = 1;
    /**
     * Rows shown by the adapter, shared with it by reference: server rows first, then search rows.
     */
    private ArrayList<AudioItem> items;
    private AudioAdapter adapter;
    /**
     * Collects the tracks of every search page so a tapped search row can hand the whole track
     * list to the player; it stays null until the first non-empty search page arrives.
     */
    private SearchTrackList searchResult;

    private HashMap<String, Notification> notificationCache = new HashMap<String, Notification>();

    /**
     * The same placeholder drawable is used while loading, for a missing URL and on failure.
     * Images are cached in memory and on disk, decoded as RGB_565 (2 bytes per pixel) and drawn
     * with rounded corners.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.common_default_good)
            .showImageForEmptyUri(R.drawable.common_default_good)
            .showImageOnFail(R.drawable.common_default_good)
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
            .displayer(new RoundedBitmapDisplayer(100))
            .build();

    /**
     * Builds a full-screen, focusable popup and starts loading at once through bindViews, so a
     * caller only has to show it.
     */
    public AudioListPopup(BaseActivity activity, Book book) {
        super(activity);
        this.activity = activity;
        this.book = book;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.layout_pop_book_media_load, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        setFocusable(true);
        // A fully transparent background keeps the layout's own look while still giving the
        // PopupWindow a background drawable.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);

        bindViews();
    }

    /**
     * Finds the views, sets the fixed texts and wires every listener before the first load,
     * because the load callbacks touch listView and the state views.
     */
    private void bindViews() {
        View otherView = contentView.findViewById(R.id.pop_other);
        TextView titleView = (TextView) contentView.findViewById(R.id.pop_title);
        ImageView closeView = (ImageView) contentView.findViewById(R.id.pop_close);
        errorView = contentView.findViewById(R.id.common_error);
        messageView = contentView.findViewById(R.id.common_message);
        networkView = contentView.findViewById(R.id.common_network);
        noMessageTip = (TextView) contentView.findViewById(R.id.common_no_message_tip);
        listView = (LoadMoreListView) contentView.findViewById(R.id.pop_list);

        Button myButton = (Button) contentView.findViewById(R.id.media_my);
        Button addButton = (Button) contentView.findViewById(R.id.media_add);

        myButton.setText("我的音频");
        addButton.setText("添加音频");
        titleView.setText("本书的相关音频");
        noMessageTip.setText("相关音频正在整理上传");

        myButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        otherView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setLoadMoreListen(this);

        // searchMode still holds its default false during construction, so this always starts with
        // loadMine.
        if (!searchMode) {
            loadMine();
        } else {
            startSearch();
        }
    }

    /**
     * Starts server mode at page 1 with a new list and a new adapter bound to it. The two are
     * replaced together because the adapter keeps the list reference.
     */
    private void loadMine() {
        currentPage = 1;
        totalPages = 1;
        items = new ArrayList<>();
        adapter = new AudioAdapter(activity, items);
        listView.setAdapter(adapter);
        searchMode = false;
        loadMinePage(currentPage);
    }

    /**
     * Switches to search mode at page 1 without clearing items, so search rows are appended below
     * any server rows already shown. searchResult is cleared so tracks from an earlier search are
     * not carried over.
     */
    private void startSearch() {
        currentPage = 1;
        totalPages = 1;
        searchResult = null;
        searchMode = true;
        loadSearchPage(currentPage);
    }

    /**
     * Requests one server page for the book and appends its media as MINE rows. An empty page or a
     * total below 5 hands over to startSearch.
     */
    private void loadMinePage(final int nextPage) {
        // A page beyond a known count ends paging; a totalPages of 0 skips this check.
        if (nextPage > totalPages && totalPages != 0) {
            listView.noMoreData();
            return;
        }

        // When offline on the first page, the whole popup shows the network view. On a later page
        // the counter is rolled back: a failed page 3 leaves currentPage at 2, so the next
        // load-more retries page 3.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            if (nextPage == 1) {
                showNetworkState(true);
            } else {
                currentPage = nextPage - 1;
                activity.showToastById(R.string.request_check_net);
            }
            listView.loadComplete();
            return;
        }

        // The progress dialog and list reveal happen only while nothing is listed yet; later pages
        // rely on the list footer instead.
        if (items == null || items.size() == 0) {
            totalPages = 1;
            showMessageState(false);
            activity.showProgress();
        }

        GetBuilder getBuilder = OkHttpClientManager.getBuilder();
        getBuilder.addParam("bookId", String.valueOf(book.getId()));
        getBuilder.addParam("page", String.valueOf(nextPage));
        getBuilder.url("http://api.readcloud.example/book/manager/audio").build().execute(new StringCallback() {
            @Override
            public void onError(okhttp3.Call call, Exception e) {
                activity.dismissProgress();
                e.printStackTrace();
                // The error view replaces the list only when there are no rows to keep on screen.
                showErrorState(items == null || items.size() == 0);
                if (nextPage > 1) {
                    currentPage = nextPage - 1;
                }
                listView.loadComplete();
            }

            @Override
            public void onSuccess(String response) {
                activity.dismissProgress();
                listView.loadComplete();
                LogUtils.logError(tag, "onSuccess", response);
                JSONObject resultObj = JsonUtils.parseJSONObject(response, new JSONObject());
                int statusCode = JsonUtils.getInt(resultObj, "statusCode", -1);
                // statusCode 0 carries data. 1 opens the login screen with the request_overdue
                // toast. Any other value, including the -1 default for an unparsable reply, shows
                // the server's msg.
                switch (statusCode) {
                    case 0:
                        JSONObject dataObj = JsonUtils.getJSONObject(resultObj, "data", new JSONObject());
                        totalPages = JsonUtils.getInt(dataObj, "pages", 0);
                        int tatol = JsonUtils.getInt(dataObj, "total", 0);
                        JSONArray array = JsonUtils.getJSONArray(dataObj, "source", new JSONArray());
                        ArrayList<RelatedMedia> list = JsonParser2.parseWemedias(array);
                        // The return comes before notifyDataSetChanged, so the rows stay as they
                        // were and the search pages fill them.
                        if (list.size() == 0) { // 关联音频为空，转入喜马拉雅搜索
                            startSearch();
                            return;
                        }
                        for (RelatedMedia media : list) {
                            AudioItem item = new AudioItem();
                            item.setSource(AudioItem.Source.MINE);
                            item.setMedia(media);
                            items.add(item);
                        }
                        adapter.notifyDataSetChanged();
                        // For example, a total of 3 on one page appends those 3 rows and then
                        // starts search page 1 below them. With a total of 12 the user keeps
                        // paging the server until onLoadMore runs past the page count.
                        if (tatol < 5) { // 相关音频不足5个，继续加载喜马拉雅搜索结果
                            startSearch();
                        }
                        break;
                    case 1:
                        Intent intent = new Intent(activity, LoginActivity.class);
                        activity.startActivity(intent);
                        activity.showToastById(R.string.request_overdue);
                        break;
                    default:
                        String message = JsonUtils.getString(resultObj, "msg", "");
                        activity.showToast(message);
                        break;
                }
            }
        });
    }

    /**
     * Requests one page of track search for the book's name and appends any tracks as XMLY rows.
     */
    private void loadSearchPage(final int nextPage) {
        // Every caller passes currentPage as nextPage, so this compares the requested page with
        // the count from the last search reply. Here a count of 0 stops paging.
        if (currentPage > totalPages) {
            listView.noMoreData();
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(activity)) {
            if (nextPage == 1) {
                showNetworkState(true);
            } else {
                currentPage = nextPage - 1;
                activity.showToast(activity.getString(R.string.request_check_net));
            }
            listView.loadComplete();
            return;
        }

        if (items == null || items.size() == 0) {
            totalPages = 1;
            showMessageState(false);
            activity.showProgress();
        }

        // The SDK's default page size is only logged; the request itself asks for 10 per page.
        int defaultPageSize = BaseApplication.ximalayaRequest.getDefaultPagesize();
        LogUtils.logError(tag, "getDefaultPageSize", String.valueOf(defaultPageSize));
        // The keyword is the name trimmed, with spaces removed and cut to 10 characters. For
        // example, "The Old Man and the Sea" becomes "TheOldManandtheSea" and then "TheOldMana".
        String kw = book.getName().trim().replaceAll(" ", "");
        if (kw.length() > 10) {
            kw = kw.substring(0, 10);
        }
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("q", kw);
        requestParams.put("category_id", String.valueOf(6));
        requestParams.put("page", String.valueOf(nextPage));
        requestParams.put("count", String.valueOf(10));
        CommonRequest.getSearchedTracks(requestParams, new IDataCallBack<SearchTrackList>() {
            @Override
            public void onSuccess(SearchTrackList searchTrackList) {
                handleSearchResult(searchTrackList);
            }

            // Merges one page into searchResult and items, then takes totalPages from the
            // accumulated result. A null or empty page changes neither. The empty-message view
            // appears only if no rows exist at all, including server rows.
            public void handleSearchResult(SearchTrackList searchTrackList) {
                activity.dismissProgress();
                listView.loadComplete();
                if (searchTrackList != null && !ListUtils.isEmpty(searchTrackList.getTracks())) {
                    // 添加搜索结果
                    LogUtils.logError(tag, "onSuccess", searchTrackList.toString());
                    if (searchResult == null) {
                        searchResult = searchTrackList;
                    } else {
                        searchResult.getTracks().addAll(searchTrackList.getTracks());
                    }
                    for (Track track : searchTrackList.getTracks()) {
                        AudioItem item = new AudioItem();
                        item.setSource(AudioItem.Source.XMLY);
                        item.setTrack(track);
                        items.add(item);
                    }
                    adapter.notifyDataSetChanged();
                    totalPages = searchResult.getTotalPage();
                }
                if (items == null || items.size() == 0) {
                    showMessageState(true);
                } else {
                    showMessageState(false);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                activity.dismissProgress();
                listView.loadComplete();
                LogUtils.logError(tag, "onError " + errorCode, message);
                showMessageState(items == null || items.size() == 0);
                if (nextPage > 1) {
                    currentPage = nextPage - 1;
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        currentPage++;
        if (currentPage > totalPages && totalPages != 0) {
            if (!searchMode) {
                startSearch();
            } else {
                listView.noMoreData();
            }
            return;
        }
        if (searchMode) {
            loadSearchPage(currentPage);
        } else {
            loadMinePage(currentPage);
        }
    }

    /**
     * This method and the two below each leave exactly one of the list, message, error and network
     * views visible; passing false always reveals the list.
     */
    protected void showMessageState(boolean show) {
        if (show) {
            messageView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
        }
    }


    protected void showErrorState(boolean show) {
        if (show) {
            errorView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
        }
    }

    protected void showNetworkState(boolean show) {
        if (show) {
            networkView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            networkView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pop_other:
                dismiss();
                break;
            case R.id.media_add:
                if (UserSession.isLoggedIn(activity)) {
                    dismiss();
                    Intent intent = new Intent(activity, MyAudioEditActivity.class);
                    intent.putExtra("book", book);
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                }
                break;
            case R.id.pop_close:
                dismiss();
                break;
            case R.id.media_my:
                ToastUtils.showToast(activity, "暂未开放");
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions past the last item are ignored.
        if (position > items.size() - 1) {
            return;
        }
        AudioItem item = items.get(position);
        if (item.getSource() == AudioItem.Source.MINE) {
            RelatedMedia media = item.getMedia();
            // A server row with no detail URL does nothing when tapped.
            if (!StringUtils.isEmpty(media.getDetailUrl())) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", media.getDetailUrl());
                activity.startActivity(intent);
            }
        } else if (item.getSource() == AudioItem.Source.XMLY) {
            // Search rows follow all server rows, so subtracting the count of server rows maps a
            // list position to an index in searchResult's tracks. For example, with 3 server rows,
            // position 4 is track index 1.
            int myCount = 0;
            for (AudioItem i : items) {
                myCount = i.getSource().equals(AudioItem.Source.MINE) ? myCount + 1 : myCount;
            }
            Intent intent = new Intent(activity, AudioPlayActivity.class);
            // The player receives the whole accumulated track list, the book, and the index of the
            // tapped track.
            intent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) searchResult.getTracks());
            intent.putExtra("book", book);
            intent.putExtra("id", position - myCount);
            activity.startActivity(intent);
        }
    }

    /**
     * 适配器
     */
    private class AudioAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private ArrayList<AudioItem> items;

        /**
         * Holds the popup's list by reference, so appending to it and calling notifyDataSetChanged
         * is enough to show new rows.
         */
        AudioAdapter(Context context, ArrayList<AudioItem> items) {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the AudioItem; onItemClick reads items directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_audio_content, null);
                viewHolder.imageView = (CircleImageView) convertView.findViewById(R.id.layer_image);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.audio_name_text);
                viewHolder.artistText = (TextView) convertView.findViewById(R.id.artist_text);
                viewHolder.downloadImage = (ImageView) convertView.findViewById(R.id.download_image);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            AudioItem item = items.get(position);
            if (item != null && item.getSource() == AudioItem.Source.MINE) {
                RelatedMedia media = item.getMedia();
                ImageLoader.getInstance().displayImage(media.getImgUrl(), viewHolder.imageView, imageOptions);
                viewHolder.nameText.setText(media.getWemediaName());
                viewHolder.artistText.setText(media.getAuthor());
            } else if (item != null && item.getSource() == AudioItem.Source.XMLY) {
                Track track = item.getTrack();
                ImageLoader.getInstance().displayImage(track.getCoverUrlLarge(), viewHolder.imageView, imageOptions);
                // Empty titles and nicknames are set to "" so a recycled row doesn't keep the
                // previous row's text.
                if (!StringUtils.isEmpty(track.getTrackTitle())) {
                    String trackTitle = track.getTrackTitle();
                    viewHolder.nameText.setText(trackTitle);
                } else {
                    viewHolder.nameText.setText("");
                }
                if (track.getAnnouncer() != null) {
                    if (!StringUtils.isEmpty(track.getAnnouncer().getNickname())) {
                        String nickname = track.getAnnouncer().getNickname();
                        viewHolder.artistText.setText(nickname);
                    } else {
                        viewHolder.artistText.setText("");
                    }
                } else {
                    // When the track has no announcer, its tags fill the artist line instead.
                    viewHolder.artistText.setText(track.getTrackTags());
                }
            }

            return convertView;
        }

        /**
         * Caches a row's subviews so recycled rows skip findViewById.
         */
        private final class ViewHolder {
            private CircleImageView imageView;
            private TextView nameText;
            private TextView artistText;
            private ImageView downloadImage;
        }
    }

}
