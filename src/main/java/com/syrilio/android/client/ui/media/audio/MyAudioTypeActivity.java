/*
 * Shows a two-pane screen for managing audio items by category. A category list on the left drives
 * a paged audio list on the right, and both are fetched from the remote wemedia endpoints. Loading
 * the categories comes first; on success it selects the first category and requests its first
 * audio page, and tapping another category restarts paging. A batch mode, toggled by the title
 * button, shows a bar whose two buttons delete or recategorize the checked items, while per-item
 * callbacks from the audio adapter open single delete or move dialogs. All callbacks share
 * audioList, currentPage, totalPage, currentCategoryId and a request sequence number, and every
 * response is a JSON envelope where statusCode 0 means success, 1 sends the user to login, and
 * anything else shows the server's msg.
 */
package com.syrilio.android.client.ui.media.audio;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.SortSingleAdapter;
import com.syrilio.android.client.adapter.goods.CategoryOneAdapter;
import com.syrilio.android.client.adapter.media.MediaAudioTypeAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.MediaAudio;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.param.Header;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.media.OnMediaActionListener;
import com.syrilio.android.client.ui.shop.looksupply.SearchGoodsActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.MapUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自媒体音频类型管理
 */
public class MyAudioTypeActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, OnMediaActionListener, LoadMoreListView.OnLoadMoreListener {

    /** 标题 */
    private TextView titleNameView;
    /** 返回 */
    private ImageView titleBackView;
    /** 批量按钮 */
    private Button titleSaveButton;
    /** 分类展示布局 */
    private LinearLayout dataLayout;
    /** 分类列表 */
    private ListView categoryListView;
    /** 分类和音频列表间的分割线 */
    private View verticalLine;
    /** 音频列表适配器 */
    private MediaAudioTypeAdapter audioAdapter;
    /** 选择条目布局 */
    private LinearLayout selectLayout;
    /** 全选 */
    private CheckBox selectAllCheckBox;
    /** 选项按钮1 */
    private Button option1Button;
    /** 选项按钮2 */
    private Button option2Button;
    /** 分类信息 */
    private ArrayList<SortInfo> categoryList;
    /** 音频列表 */
    private ArrayList<MediaAudio> audioList;
    /** 当前页 */
    private int currentPage = 1;
    /** 总页数 */
    private int totalPage = 1;
    /** 当前分类id */
    private String currentCategoryId;
    /** 音频列表请求序号 */
    private int audioRequestSeq;

    /**
     * The content view must be set before initViews, because every findViewById there reads from
     * this layout; initViews then calls initData, so this one call wires up the screen and starts
     * the first network load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_type);
        initViews();
    }

    /**
     * Looks up every view and then chains into initData. The error and empty views call this
     * method again as a retry, so a retry repeats the lookups and rebuilds the lists, adapter and
     * listeners from scratch rather than resuming.
     */
    @Override
    protected void initViews() {
        titleBackView = (ImageView) findViewById(R.id.title_back);
        titleNameView = (TextView) findViewById(R.id.title_name);
        titleSaveButton = (Button) findViewById(R.id.title_save);
        dataLayout = (LinearLayout) findViewById(R.id.data_linear);
        categoryListView = (ListView) findViewById(R.id.category_listview);
        verticalLine = findViewById(R.id.vertical_line);
        loadMoreListView = (LoadMoreListView) findViewById(R.id.audio_listview);
        selectLayout = (LinearLayout) findViewById(R.id.select_linear);
        selectAllCheckBox = (CheckBox) findViewById(R.id.select_all);
        option1Button = (Button) findViewById(R.id.select_option1);
        option2Button = (Button) findViewById(R.id.select_option2);
        errorView = findViewById(R.id.common_error);
        loadingView = findViewById(R.id.common_message);
        emptyView = findViewById(R.id.common_network);
        initData();
    }

    /**
     * Sets up the title, listeners, lists and adapter, then starts loading only when a network is
     * available. New empty lists and a new adapter are created on each call, so a retry through
     * initViews discards any items already loaded and any checked state.
     */
    @Override
    protected void initData() {
        titleNameView.setText(getString(R.string.type_manage));
        titleSaveButton.setVisibility(View.VISIBLE);
        titleSaveButton.setText("批量");
        titleBackView.setOnClickListener(this);
        titleSaveButton.setOnClickListener(this);
        selectAllCheckBox.setOnClickListener(this);
        option1Button.setOnClickListener(this);
        option2Button.setOnClickListener(this);
        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        // categoryList is replaced after a successful category fetch, while audioList is only ever
        // mutated in place and followed by notifyDataSetChanged, so it is not reassigned after
        // this point.
        categoryList = new ArrayList<SortInfo>();
        audioList = new ArrayList<MediaAudio>();
        audioAdapter = new MediaAudioTypeAdapter(this, audioList);
        audioAdapter.setListener(this);
        // This activity is the load-more listener, so scrolling to the end of the audio list calls
        // onLoadMore, which advances currentPage and requests the next page.
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setAdapter(audioAdapter);
        loadMoreListView.setOnItemClickListener(this);
        // With no network, no request is made: the data area is hidden and the empty view is
        // shown, and tapping it rechecks connectivity before retrying.
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadCategories();
        } else {
            dataLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 加载分类
     */
    private void loadCategories() {
        // Fetches the categories for wemediaType 3 once per screen setup. The result fills the
        // left pane and is also the list offered by both the batch-move and single-move dialogs.
        setListState(false);
        showProgress();
        OkHttpClientManager.getBuilder().url("http://api.shop-app.example/wemedia/list-category")
                .addParam("wemediaType", "3").build().enqueue(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                dismissProgress();
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
                dataLayout.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                showToastById(R.string.fail_server);
            }

            @Override
            public void onSuccess(String result) {
                dismissProgress();
                LogUtils.logError(tag, "onSuccess", result);
                // An unparsable body becomes an empty object, so statusCode falls back to -1 and
                // the default branch hides the data area and shows the error view.
                JSONObject allJson = JsonUtils.parseJSONObject(result, new JSONObject());
                int statusCode = JsonUtils.getInt(allJson, "statusCode", -1);
                switch (statusCode) {
                    case 0:
                        dataLayout.setVisibility(View.VISIBLE);
                        JSONArray dataArray = JsonUtils.getJSONArray(allJson, "data", new JSONArray());
                        // categoryList is reassigned here; the click listener and the dialogs
                        // below read the field when they run, so they see this new list rather
                        // than the one created in initData.
                        categoryList = JsonParser2.parseSortedNames(dataArray);
                        if (!ListUtils.isEmpty(categoryList)) {
                            verticalLine.setVisibility(View.VISIBLE);
                            setListState(false);
                            final CategoryOneAdapter categoryAdapter = new CategoryOneAdapter(MyAudioTypeActivity.this, categoryList);
                            categoryListView.setAdapter(categoryAdapter);
                            // Position 0 is highlighted and its audio requested at once, so the
                            // right pane starts filling as soon as categories exist.
                            categoryAdapter.setSelectedPosition(0);
                            categoryAdapter.notifyDataSetChanged();
                            loadAudioList(categoryList.get(0).getId(), false);
                            // The listener is installed only after a non-empty result, so with no
                            // categories, taps on the left pane do nothing.
                            categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Positions at or beyond the list size are ignored, so a tap
                                    // on any extra row never indexes past categoryList.
                                    if (position < categoryList.size()) {
                                        categoryAdapter.setSelectedPosition(position);
                                        categoryAdapter.notifyDataSetChanged();
                                        String categoryId = categoryList.get(position).getId();
                                        // Passing more == false resets paging and selection and
                                        // bumps the request sequence, so a slow reply for the
                                        // previously selected category is dropped.
                                        loadAudioList(categoryId, false);
                                    }
                                }
                            });
                        } else {
                            // With no categories, no audio request is made and the divider between
                            // the panes is hidden.
                            verticalLine.setVisibility(View.GONE);
                            setListState(true);
                        }
                        break;
                    case 1:
                        // Status 1 is the expired-session code used by every request in this
                        // screen; it opens the login screen and shows a toast.
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                        break;
                    default:
                        dataLayout.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                        String msg = JsonUtils.getString(allJson, "msg", "");
                        showToast(msg);
                        break;
                }
            }
        });
    }

    /**
     * 加载音频列表
     */
    private void loadAudioList(final String categoryId, final boolean more) {
        // A fresh load (more == false) resets to page 1, empties the list and the checked
        // positions, unticks select-all and increments audioRequestSeq. A load-more call keeps all
        // of that and reuses the current sequence, because its page number was already advanced by
        // onLoadMore.
        if (!more) {
            currentPage = 1;
            totalPage = 1;
            audioList.clear();
            audioAdapter.checkedItems.clear();
            selectAllCheckBox.setChecked(false);
            audioRequestSeq++;
        }
        // The captured sequence is compared in both callbacks. For example, if the user switches
        // category while a request is pending, the sequence goes from 3 to 4 and the late reply
        // stamped 3 is ignored, so its items are not appended under the new category.
        final int requestSeq = audioRequestSeq;
        // Remembered so that onLoadMore can ask for further pages of the same category without the
        // caller passing it again.
        currentCategoryId = categoryId;
        showProgress();
        // Pages hold 10 items; for a load-more call currentPage already names the next page.
        OkHttpClientManager.getBuilder().addParam("categoryId", categoryId).addParam("type", "3")
                .addParam("page", String.valueOf(currentPage)).addParam("perPage", String.valueOf(10))
                .url("http://api.shop-app.example/wemedia/list").build().enqueue(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // The progress indicator is dismissed before the staleness check, so it is cleared
                // even when the response is discarded.
                dismissProgress();
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
                if (requestSeq != audioRequestSeq) {
                    return;
                }
                // Undoes the increment made by onLoadMore so the next scroll asks for the same
                // page again. For example, if page 3 fails, currentPage goes back to 2 and the
                // next onLoadMore requests 3.
                if (more) {
                    currentPage--;
                }
                // loadComplete lets the list fire another load-more request; without it, further
                // scrolling would not trigger onLoadMore.
                loadMoreListView.loadComplete();
            }

            @Override
            public void onSuccess(String result) {
                dismissProgress();
                if (requestSeq != audioRequestSeq) {
                    return;
                }
                loadMoreListView.loadComplete();
                LogUtils.logError(tag, "onSuccess", result);
                JSONObject allJson = JsonUtils.parseJSONObject(result, new JSONObject());
                int statusCode = JsonUtils.getInt(allJson, "statusCode", -1);
                switch (statusCode) {
                    case 0:
                        JSONObject dataJson = JsonUtils.getJSONObject(allJson, "data", new JSONObject());
                        // totalPage comes from "pages" and defaults to 0 when absent; onLoadMore
                        // then stops at once because currentPage 2 is greater than 0.
                        totalPage = JsonUtils.getInt(dataJson, "pages", 0);
                        JSONArray array = JsonUtils.getJSONArray(dataJson, "source", new JSONArray());
                        ArrayList<MediaAudio> list = JsonParser2.parseWemediaAudios(array);
                        // New items are appended rather than replacing the list, because clearing
                        // for a fresh category already happened before the request was sent.
                        audioList.addAll(list);
                        audioAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                        break;
                    default:
                        String msg = JsonUtils.getString(allJson, "msg", "");
                        showToast(msg);
                        break;
                }
            }
        });
    }

    /**
     * 获取勾选的音频id
     */
    public ArrayList<String> getSelectedIds() {
        // Turns the adapter's checked positions into audio ids by treating each map key as an
        // index into audioList. The ids come out in the HashMap's iteration order, not in list
        // order, and an empty or null map gives an empty list.
        HashMap<Integer, Boolean> checkMap = audioAdapter.getCheckedItems();
        ArrayList<String> selectedIds = new ArrayList<String>();
        if (!MapUtils.isEmpty(checkMap)) {
            for (Map.Entry<Integer, Boolean> map : checkMap.entrySet()) {
                Integer key = map.getKey();
                if (!ListUtils.isEmpty(audioList)) {
                    selectedIds.add(audioList.get(key).getId());
                }
            }
        }
        return selectedIds;
    }

    /**
     * 批量设置分类
     */
    public void batchUpdateCategory(String categoryId) {
        // Sends every checked id together with the target categoryId in one POST; when nothing is
        // checked, it only shows a toast and sends no request.
        final ArrayList<String> selectedIds = getSelectedIds();
        if (selectedIds.size() <= 0) {
            showToastById(R.string.please_choose_media);
        } else {
            showProgress(getString(R.string.classification_is_grouping));
            PostBuilder builder = OkHttpClientManager.postBuilder();
            // Each id becomes its own "wemediaIds" header, added from the last selected id back to
            // the first.
            for (int i = selectedIds.size() - 1; i >= 0; i--) {
                builder.addHeader(new Header("wemediaIds", selectedIds.get(i)));
            }
            builder.addParam("categoryId", categoryId);
            builder.url("http://api.shop-app.example/wemedia/batch-update-cateogry");
            builder.build().enqueue(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                    LogUtils.logError(tag, "onError", e.toString());
                    showToast(getString(R.string.request_fail));
                }

                @Override
                public void onSuccess(String result) {
                    dismissProgress();
                    LogUtils.logError(tag, "onSuccess", result);
                    JSONObject allJson = JsonUtils.parseJSONObject(result, new JSONObject());
                    int statusCode = JsonUtils.getInt(allJson, "statusCode", -1);
                    switch (statusCode) {
                        case 0:
                            showToast(getString(R.string.success_class));
                            // Moved items no longer belong to the category on screen, so they are
                            // removed locally instead of reloading the page. The decrement keeps
                            // the index on the element that shifted down: with [a, b, c] and a and
                            // b selected, removing a at index 0 moves b into index 0, and i--
                            // followed by the loop's i++ checks index 0 again.
                            for (int i = 0; i < audioList.size(); i++) {
                                MediaAudio audio = audioList.get(i);
                                for (int j = 0; j < selectedIds.size(); j++) {
                                    if (selectedIds.get(j).equals(audio.getId())) {
                                        audioList.remove(i);
                                        // the next item has moved into this index
                                        i--;
                                        break;
                                    }
                                }
                            }
                            audioAdapter.notifyDataSetChanged();
                            // The batch buttons sit in selectLayout, which is visible only in edit
                            // mode, so this simulated tap always runs the edit-mode branch of
                            // onClick, leaving batch mode, hiding the bar and unticking
                            // select-all.
                            titleSaveButton.performClick();
                            break;
                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String msg = JsonUtils.getString(allJson, "msg", "");
                            showToast(msg);
                            break;
                    }
                }
            });
        }
    }

    /**
     * 批量删除
     */
    public void batchDelete() {
        // Uses the same request shape as batchUpdateCategory but sends no categoryId; when nothing
        // is checked, it only shows a toast.
        final ArrayList<String> selectedIds = getSelectedIds();
        if (selectedIds.size() <= 0) {
            showToastById(R.string.please_choose_media);
        } else {
            showProgress("正在删除");
            PostBuilder builder = OkHttpClientManager.postBuilder();
            for (int i = selectedIds.size() - 1; i >= 0; i--) {
                builder.addHeader(new Header("wemediaIds", selectedIds.get(i)));
            }
            builder.url("http://api.shop-app.example/wemedia/batch-delete-wemedia");
            builder.build().enqueue(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                    LogUtils.logError(tag, "onError", e.toString());
                    showToast(getString(R.string.request_fail));
                }

                @Override
                public void onSuccess(String result) {
                    dismissProgress();
                    LogUtils.logError(tag, "onSuccess", result);
                    JSONObject allJson = JsonUtils.parseJSONObject(result, new JSONObject());
                    int statusCode = JsonUtils.getInt(allJson, "statusCode", -1);
                    switch (statusCode) {
                        case 0:
                            showToast(getString(R.string.success_delete));
                            // Deleted items are removed from the local list with the same
                            // index-decrement walk used after a batch move, so consecutive matches
                            // are not skipped.
                            for (int i = 0; i < audioList.size(); i++) {
                                MediaAudio audio = audioList.get(i);
                                for (int j = 0; j < selectedIds.size(); j++) {
                                    if (selectedIds.get(j).equals(audio.getId())) {
                                        audioList.remove(i);
                                        // the next item has moved into this index
                                        i--;
                                        break;
                                    }
                                }
                            }
                            audioAdapter.notifyDataSetChanged();
                            // This is reached only from the batch bar, so the simulated title tap
                            // leaves edit mode just as it does after a batch move.
                            titleSaveButton.performClick();
                            break;
                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String msg = JsonUtils.getString(allJson, "msg", "");
                            showToast(msg);
                            break;
                    }
                }
            });
        }
    }

    /**
     * 分类选择dialog，批量分类时显示
     */
    private void showSortDialog() {
        // Lets the user choose the target category for a batch move. Tapping an entry closes the
        // dialog and starts batchUpdateCategory, so the layout's OK button is not needed and is
        // hidden.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_sort_media_list, null);
        Window dialogWindow = dialog.getWindow();
        // The window fills the width with 50 pixels of padding on each side, which leaves a
        // visible margin around the dialog content.
        dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.setContentView(view);
        dialog.show();
        // The adapter receives the categoryList present when the dialog opens, and the same field
        // is indexed when an item is checked, so positions line up as long as categories are not
        // reloaded while the dialog is open.
        final SortSingleAdapter adapter = new SortSingleAdapter(categoryList, this, false);
        adapter.setOnItemCheckedListener(new SortSingleAdapter.OnItemCheckedListener() {
            @Override
            public void onItemChecked(int position) {
                dialog.dismiss();
                String sortCode = categoryList.get(position).getId();
                batchUpdateCategory(sortCode);
            }
        });
        ListView sortList = (ListView) view.findViewById(R.id.sort_list);
        sortList.setAdapter(adapter);
        TextView listTitle = ((TextView) view.findViewById(R.id.list_title));
        View ok = view.findViewById(R.id.ok);
        View cancel = view.findViewById(R.id.cancel);
        listTitle.setText(getString(R.string.classification_choose_please));
        ok.setVisibility(View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 删除确认提示框
     */
    public void showDeleteDialog(final int position) {
        // Asks for confirmation before deleting a single item; position is the audio list position
        // reported by the adapter's delete action.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.setContentView(view);
        dialog.show();
        TextView tips = (TextView) view.findViewById(R.id.tips);
        tips.setText("确定删除该音频吗?");
        Button cancelButton = (Button) view.findViewById(R.id.cancel);
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete request is started before the dialog closes; its result arrives later
                // through deleteAudio's callbacks.
                deleteAudio(position);
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 删除音频
     */
    private void deleteAudio(int position) {
        // The item object is captured before the request and removed by object on success, so the
        // intended item is removed even if other positions shift while the request is pending.
        final MediaAudio mediaAudio = audioList.get(position);
        showProgress("正在删除音频");
        // A single id is sent as the wemediaId parameter; unlike the batch calls, this uses the
        // GET-style builder.
        OkHttpClientManager.getBuilder().addParam("wemediaId", mediaAudio.getId())
                .url("http://api.shop-app.example/wemedia/delete-wemedia").build().enqueue(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                dismissProgress();
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
                showToast(getString(R.string.request_fail));
            }

            @Override
            public void onSuccess(String result) {
                dismissProgress();
                LogUtils.logError(tag, "onSuccess", result);
                JSONObject jsonObject = JsonUtils.parseJSONObject(result, new JSONObject());
                int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                switch (statusCode) {
                    case 0:
                        audioList.remove(mediaAudio);
                        audioAdapter.notifyDataSetChanged();
                        showToast(getString(R.string.success_delete));
                        break;
                    case 1:
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                        break;
                    default:
                        String msg = JsonUtils.getString(jsonObject, "msg", "");
                        showToast(msg);
                        break;
                }
            }
        });
    }

    /**
     * 将选中的音频移动到指定分类
     */
    private void updateCategory(final int position, String sortCode) {
        showProgress(getString(R.string.classification_is_grouping));
        // The id is read from the current position when the request starts, and the same position
        // is used again when the reply arrives.
        String wemediaId = audioList.get(position).getId();
        PostBuilder postBuilder = OkHttpClientManager.postBuilder().addParam("wemediaId", wemediaId)
                .addParam("categoryId", sortCode);
        postBuilder.url("http://api.shop-app.example/wemedia/update-cateogry").build().enqueue(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                dismissProgress();
                showToastById(R.string.fail_grouping);
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
            }

            @Override
            public void onSuccess(String result) {
                dismissProgress();
                LogUtils.logError(tag, "onSuccess", result);
                JSONObject allJson = JsonUtils.parseJSONObject(result, new JSONObject());
                int statusCode = JsonUtils.getInt(allJson, "statusCode", -1);
                switch (statusCode) {
                    case 0:
                        showToast(getString(R.string.success_class));
                        // Removal here is by the captured position, so the list must still hold
                        // the moved item at that index when the success reply arrives.
                        audioList.remove(position);
                        audioAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                        break;
                    default:
                        String msg = JsonUtils.getString(allJson, "msg", "");
                        showToast(msg);
                        break;
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        // The page number is advanced first and checked against totalPage. For example, with
        // totalPage 3 and currentPage 3, it becomes 4, which exceeds 3, so no request is made and
        // the footer is simply completed.
        currentPage++;
        if (currentPage <= totalPage) {
            loadAudioList(currentCategoryId, true);
        } else {
            loadMoreListView.loadComplete();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_option1:
                batchDelete();
                break;
            case R.id.select_option2:
                showSortDialog();
                break;
            case R.id.select_all:
                // The click listener runs after the checkbox has toggled, so isChecked reflects
                // the new state. Ticking marks positions 0 to size minus 1, so items added later
                // by paging start unchecked.
                if (selectAllCheckBox.isChecked()) {
                    for (int i = 0; i < audioList.size(); i++) {
                        audioAdapter.checkedItems.put(i, true);
                    }
                    audioAdapter.notifyDataSetChanged();
                } else {
                    audioAdapter.checkedItems.clear();
                    audioAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.common_error:
                // Retry after an error view tap rebuilds the whole screen through initViews,
                // including a new category request.
                initViews();
                break;
            case R.id.common_network:
                // The empty view only retries once a network is available; otherwise the tap does
                // nothing.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    initViews();
                }
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.title_save:
                // Both branches untick select-all, so entering or leaving batch mode never starts
                // with a stale tick.
                if (audioAdapter.isEditMode()) {
                    titleSaveButton.setText("批量");
                    selectLayout.setVisibility(View.GONE);
                    audioAdapter.setEditMode(false);
                    selectAllCheckBox.setChecked(false);
                } else {
                    titleSaveButton.setText("完成");
                    selectLayout.setVisibility(View.VISIBLE);
                    audioAdapter.setEditMode(true);
                    selectAllCheckBox.setChecked(false);
                }
                break;

            case R.id.title_share:
                openActivity(SearchGoodsActivity.class);

                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or beyond the data size are ignored, so a tap on any extra row, such as a
        // footer, opens nothing.
        if (position < audioList.size()) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", audioList.get(position).getDetailUrl());
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While batch mode is on, Back leaves batch mode and consumes the event, the same way the
        // title button does; otherwise the default handling runs and can close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && audioAdapter.isEditMode()) {
            titleSaveButton.setText("批量");
            selectLayout.setVisibility(View.GONE);
            audioAdapter.setEditMode(false);
            selectAllCheckBox.setChecked(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMediaSelected(int position) {

    }

    @Override
    public void onMediaDeleted(int position) {
        // A single delete always goes through the confirmation dialog before any request is sent.
        showDeleteDialog(position);
    }

    @Override
    public void onMediaMoved(final int position) {
        // Builds the same category picker as showSortDialog, but for one item: choosing a category
        // calls updateCategory with the tapped position instead of sending the checked ids.
        final Dialog dialog = new Dialog(MyAudioTypeActivity.this, R.style.ScreenDialog);
        View view = LayoutInflater.from(MyAudioTypeActivity.this).inflate(R.layout.layout_dialog_sort_media_list, null);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.setContentView(view);
        dialog.show();
        final SortSingleAdapter adapter = new SortSingleAdapter(categoryList, this, false);
        adapter.setOnItemCheckedListener(new SortSingleAdapter.OnItemCheckedListener() {
            @Override
            public void onItemChecked(int index) {
                dialog.dismiss();
                String sortCode = categoryList.get(index).getId();
                updateCategory(position, sortCode);
            }
        });
        ListView sortList = (ListView) view.findViewById(R.id.sort_list);
        sortList.setAdapter(adapter);
        ((TextView) view.findViewById(R.id.list_title)).setText(getString(R.string.classification_choose_please));
        view.findViewById(R.id.ok).setVisibility(View.GONE);
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
