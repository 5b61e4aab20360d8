/*
 * Shows the user's images sorted by category, with a category list beside a paged image list, and
 * lets the user delete or re-categorize images one at a time or in batches. Setup runs onCreate,
 * then initViews, then initData, which fetches the categories. A successful fetch highlights the
 * first category and calls loadWemedia for it, and tapping another category reloads from page 1.
 * The fields page, pages, categoryId and requestSeq are shared by loadWemedia and onLoadMore so
 * that they can page through one category and drop responses from an outdated fresh load. Every
 * server reply is read by statusCode: 0 means success, 1 opens the login screen, and any other
 * value toasts the reply's msg field.
 */
package com.syrilio.android.client.ui.media.image;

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
import com.syrilio.android.client.adapter.goods.CategoryOneAdapter;
import com.syrilio.android.client.adapter.media.ArticleAdapter2;
import com.syrilio.android.client.adapter.SortSingleAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.MediaImage;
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
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.MapUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的图片分类
 *
 */
public class MyImageTypeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnMediaActionListener, LoadMoreListView.OnLoadMoreListener {

    private ImageView titleBack;
    private TextView titleName;
    private Button titleSave;

    private LinearLayout dataLinear;
    private ListView categoryListView;
    private View verticalLine;

    private LinearLayout selectLinear;
    private CheckBox selectAll;
    private Button selectOption1;
    private Button selectOption2;

    /**
     * Replaced as a whole by the category response. Both category dialogs read it when they open,
     * so a position picked in a dialog indexes this list.
     */
    private ArrayList<SortInfo> categories;
    /**
     * Backing list of wemediaAdapter. The adapter's checked positions are indexes into this list,
     * so its order must not change while rows are checked.
     */
    private ArrayList<MediaImage> wemediaList;
    private ArticleAdapter2 wemediaAdapter;

    /**
     * Page most recently requested for categoryId, starting at 1. onLoadMore raises it before
     * asking for that page, and a failed load-more lowers it again.
     */
    private int page;
    /**
     * Total page count from the last reply. It is held at 1 while a fresh load is pending and
     * becomes 0 if the reply has no pages field, which stops further paging.
     */
    private int pages;
    /**
     * Category whose images are listed. onLoadMore reuses it to fetch the next page of the same
     * category.
     */
    private String categoryId;
    /**
     * Raised once per fresh load. Callbacks keep the value they started with and ignore their
     * result once it has moved on.
     */
    private int requestSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

    /**
     * Binds every view and then hands off to initData. The error and network retry clicks call
     * this again, so the whole setup must still work when run a second time.
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_audio_type);

        titleBack = (ImageView) findViewById(R.id.title_back);
        titleName = (TextView) findViewById(R.id.title_name);
        titleSave = (Button) findViewById(R.id.title_save);
        dataLinear = (LinearLayout) findViewById(R.id.data_linear);

        categoryListView = (ListView) findViewById(R.id.category_listview);
        verticalLine = findViewById(R.id.vertical_line);
        loadMoreListView = (LoadMoreListView) findViewById(R.id.audio_listview);

        selectLinear = (LinearLayout) findViewById(R.id.select_linear);
        selectAll = (CheckBox) findViewById(R.id.select_all);
        selectOption1 = (Button) findViewById(R.id.select_option1);
        selectOption2 = (Button) findViewById(R.id.select_option2);

        errorView = findViewById(R.id.common_error);
        messageView = findViewById(R.id.common_message);
        networkView = findViewById(R.id.common_network);

        initData();
    }

    /**
     * Sets the title to batch mode's entry label, wires the click listeners, and builds new lists
     * and a new adapter, so a retry starts with no images and no checked positions.
     */
    @Override
    protected void initData() {
        titleName.setText(getString(R.string.type_manage));
        titleSave.setVisibility(View.VISIBLE);
        titleSave.setText("批量");

        titleBack.setOnClickListener(this);
        titleSave.setOnClickListener(this);
        selectAll.setOnClickListener(this);
        selectOption1.setOnClickListener(this);
        selectOption2.setOnClickListener(this);
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);

        categories = new ArrayList<>();
        wemediaList = new ArrayList<>();
        wemediaAdapter = new ArticleAdapter2(this, wemediaList);
        // The adapter reports per-row delete and move actions back through onMediaDeleted and
        // onMediaMoved.
        wemediaAdapter.setListener(this);
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setAdapter(wemediaAdapter);
        loadMoreListView.setOnItemClickListener(this);

        // Offline, no request is made. The data area is hidden and the network view is shown, and
        // tapping it retries only once a connection exists.
        if (NetworkUtils.isConnected(this)) {
            loadCategories();
        } else {
            dataLinear.setVisibility(View.GONE);
            networkView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取图片分类
     */
    private void loadCategories() {
        showProgress();
        OkHttpClientManager.getBuilder()
               .url("https://api.media.example/wemedia/list-category")
               .addParam("wemediaType", String.valueOf(2))
               .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // A failed category request hides the data area and shows the error view. Tapping
                // the error view reruns initViews.
                dismissProgress();
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());

                dataLinear.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                showToastById(R.string.fail_server);
            }

            @Override
            public void onSuccess(String result) {
                dismissProgress();
                LogUtils.logError(tag, "onSuccess", result);
                JSONObject rootJson = JsonUtils.parseJSONObject(result, new JSONObject());
                int statusCode = JsonUtils.getInt(rootJson, "statusCode", -1);

                switch (statusCode) {
                case 0: {
                    JSONArray dataArray = JsonUtils.getJSONArray(rootJson, "data", new JSONArray());
                    // This replaces the list created in initData, so any adapter built over the
                    // old list no longer sees these categories.
                    categories = JsonParser2.parseWemediaTypes(dataArray);
                    LogUtils.logError(tag, "typeList", categories.toString());

                    // With no categories, the divider is hidden, the empty state goes to
                    // setListState(true), and no images are requested.
                    if (ListUtils.isEmpty(categories)) {
                        verticalLine.setVisibility(View.GONE);
                        setListState(true);
                    } else {
                        verticalLine.setVisibility(View.VISIBLE);
                        setListState(false);
                        final CategoryOneAdapter categoryAdapter = new CategoryOneAdapter(MyImageTypeActivity.this, categories);
                        categoryListView.setAdapter(categoryAdapter);
                        // The first row is highlighted and its images are loaded straight away, so
                        // the image list always matches the highlighted category.
                        categoryAdapter.setSelectedPosition(0);
                        categoryAdapter.notifyDataSetChanged();
                        loadWemedia(categories.get(0).getId(), false);

                        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Ignores taps at or past the end of the category list. A valid
                                // tap moves the highlight and starts a fresh load of that category
                                // from page 1.
                                if (position < categories.size()) {
                                    categoryAdapter.setSelectedPosition(position);
                                    categoryAdapter.notifyDataSetChanged();
                                    String selectId = categories.get(position).getId();
                                    loadWemedia(selectId, false);
                                }
                            }
                        });
                    }
                    break;
                }
                default: {
                    // Any other status hides the data area and shows the error view, then toasts
                    // msg, or an empty string if the reply has no msg.
                    dataLinear.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    String errorMessage = JsonUtils.getString(rootJson, "msg", "");
                    showToast(errorMessage);
                    break;
                }
                case 1: {
                    // Status 1 sends the user to the login screen.
                    openActivity(LoginActivity.class);
                    showToast(getString(R.string.request_overdue));
                    break;
                }
                }
            }
        });
    }

    /**
     * 加载素材列表
     */
    private void loadWemedia(String categoryId, final boolean isLoadMore) {
        // A fresh load starts from page 1 with an empty list. pages is held at 1 until the
        // response supplies the real count. A load-more keeps the list and the page already
        // advanced by onLoadMore. Checked positions index the old list, so a fresh load drops
        // them.
        if (!isLoadMore) {
            page = 1;
            pages = 1;
            wemediaList.clear();
            wemediaAdapter.checkedPositions.clear();
            requestSeq++;
        }
        // Captured after any increment, so a load-more shares the sequence value of the fresh load
        // it continues.
        final int seq = requestSeq;

        // Kept so that onLoadMore asks for later pages of the same category.
        this.categoryId = categoryId;
        setListState(false);
        showProgress();
        OkHttpClientManager.getBuilder()
               .addParam("categoryId", categoryId)
               .addParam("type", String.valueOf(2))
               .addParam("page", String.valueOf(page))
               .addParam("perPage", String.valueOf(10))
               .url("https://api.media.example/wemedia/list")
               .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // A failed page load clears the progress indicator and lets the same page be
                // requested again. Rows already shown stay.
                dismissProgress();
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
                // Only a current load-more steps page back, so that the same page is asked for
                // again next time. A failed fresh load leaves page at 1.
                if (isLoadMore && seq == requestSeq) {
                    page--;
                    loadMoreListView.loadComplete();
                }
            }

            @Override
            public void onSuccess(String result) {
                dismissProgress();
                // Drops stale replies. For example, category A loads with seq 3 and the user taps
                // B, making requestSeq 4; A's reply then arrives with 3 ≠ 4 and is ignored, so A's
                // images are never appended to B's list. The progress indicator is dismissed
                // before this check either way.
                if (seq != requestSeq) {
                    return;
                }
                loadMoreListView.loadComplete();
                LogUtils.logError(tag, "onSuccess", result);
                JSONObject rootJson = JsonUtils.parseJSONObject(result, new JSONObject());
                int statusCode = JsonUtils.getInt(rootJson, "statusCode", -1);

                switch (statusCode) {
                case 0: {
                    JSONObject dataJson = JsonUtils.getJSONObject(rootJson, "data", new JSONObject());
                    // A missing pages field gives 0, so the next onLoadMore finds page 2 > 0 and
                    // only ends the loading footer.
                    pages = JsonUtils.getInt(dataJson, "pages", 0);
                    JSONArray wemediaArray = JsonUtils.getJSONArray(dataJson, "source", new JSONArray());
                    ArrayList<MediaImage> tempList = JsonParser2.parseWemediaImages(wemediaArray);
                    // Rows are appended, not replaced. A fresh load has already cleared the list,
                    // so this gives page 1 alone or the earlier pages plus this one.
                    wemediaList.addAll(tempList);
                    wemediaAdapter.notifyDataSetChanged();
                    break;
                }
                default: {
                    String errorMessage = JsonUtils.getString(rootJson, "msg", "");
                    showToast(errorMessage);
                    break;
                }
                case 1: {
                    openActivity(LoginActivity.class);
                    showToast(getString(R.string.request_overdue));
                    break;
                }
                }
            }
        });
    }

    /**
     * Maps each key in the adapter's checked-position map to the id of the row at that index. Only
     * keys are read, not the Boolean values. The order follows the HashMap's iteration order, and
     * an empty map or empty list yields an empty result.
     */
    public ArrayList<String> getSelectedIds() {
        HashMap<Integer, Boolean> positionMap = wemediaAdapter.getCheckedPositions();
        ArrayList<String> ids = new ArrayList<>();

        if (!MapUtils.isEmpty(positionMap)) {
            for (Map.Entry<Integer, Boolean> entry : positionMap.entrySet()) {
                Integer key = entry.getKey();

                if (!ListUtils.isEmpty(wemediaList)) {
                    String id = wemediaList.get(key).getId();
                    ids.add(id);
                }
            }
        }

        return ids;
    }

    /**
     * 批量修改分类
     */
    public void batchUpdateCategory(String categoryId) {
        // The selection is checked first, then connectivity, and only then is a request sent.
        // Reached from the category picker in showSortDialog.
        final ArrayList<String> ids = getSelectedIds();

        if (ids.size() <= 0) {
            showToastById(R.string.please_choose_image);
        } else if (!NetworkUtils.isConnected(MyImageTypeActivity.this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();
            PostBuilder builder = OkHttpClientManager.postBuilder();
            // Each selected id is attached as its own wemediaIds header, added from the last id to
            // the first. The target category goes as a normal parameter.
            for (int i = ids.size() - 1; i >= 0; i--) {
                builder.addInterceptor(new Header("wemediaIds", ids.get(i)));
            }
            builder.addParam("categoryId", categoryId);
            builder.url("https://api.media.example/wemedia/batch-update-cateogry");
            builder.build().execute(new StringCallback() {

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
                    JSONObject rootJson = JsonUtils.parseJSONObject(result, new JSONObject());
                    int statusCode = JsonUtils.getInt(rootJson, "statusCode", -1);

                    switch (statusCode) {
                    case 0:
                        // Removes every row whose id was sent. Stepping i back re-checks the index
                        // after a removal. For example, with [A,B,C] and ids {B,C}: A is kept, B
                        // is removed at 1, i returns to 1 where C now sits, C is removed, and the
                        // loop ends with [A].
                        for (int i = 0; i < wemediaList.size(); i++) {
                            MediaImage wemedia = wemediaList.get(i);

                            for (int j = 0; j < ids.size(); j++) {
                                if (ids.get(j).equals(wemedia.getId())) {
                                    wemediaList.remove(i);
                                    // the next item has moved into index i
                                    i--;
                                    break;
                                }
                            }
                        }

                        wemediaAdapter.notifyDataSetChanged();
                        // Reruns the title button's click, which flips batch mode. Batch actions
                        // are only reachable while batch mode is on, so this switches it off.
                        titleSave.performClick();
                        showToast(getString(R.string.success_class));
                        break;
                    default:
                        String errorMessage = JsonUtils.getString(rootJson, "msg", "");
                        showToast(errorMessage);
                        break;
                    case 1:
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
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
        // Same flow as batchUpdateCategory, with no category. The selected ids go as repeated
        // wemediaIds headers to the batch-delete endpoint.
        final ArrayList<String> ids = getSelectedIds();

        if (ids.size() <= 0) {
            showToastById(R.string.please_choose_image);
        } else if (!NetworkUtils.isConnected(MyImageTypeActivity.this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();
            PostBuilder postBuilder = OkHttpClientManager.postBuilder();
            for (int i = ids.size() - 1; i >= 0; --i) {
                postBuilder.addInterceptor(new Header("wemediaIds", ids.get(i)));
            }
            postBuilder.url("https://api.media.example/wemedia/batch-delete-wemedia");
            postBuilder.build().execute(new StringCallback() {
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

                    JSONObject rootJson = JsonUtils.parseJSONObject(result, new JSONObject());
                    int statusCode = JsonUtils.getInt(rootJson, "statusCode", -1);

                    switch (statusCode) {
                    case 0:
                        // Same backward-stepping removal as the category update. After removing a
                        // row, i is lowered so the row that slid into index i is still checked.
                        for (int i = 0; i < wemediaList.size(); i++) {
                            MediaImage wemedia = wemediaList.get(i);

                            for (int j = 0; j < ids.size(); j++) {
                                if (ids.get(j).equals(wemedia.getId())) {
                                    wemediaList.remove(i);
                                    // the next item has moved into index i
                                    i--;
                                    break;
                                }
                            }
                        }

                        wemediaAdapter.notifyDataSetChanged();
                        titleSave.performClick();
                        showToast(getString(R.string.success_delete));
                        break;
                    default:
                        String errorMessage = JsonUtils.getString(rootJson, "msg", "");
                        showToast(errorMessage);
                        break;
                    case 1:
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                        break;
                    }
                }
            });
        }
    }

    /**
     * 展示分类选择弹窗
     */
    private void showSortDialog() {
        // The picker for batch moves. It is a full-width dialog with 50 px side padding that lists
        // the current categories.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_sort_media_list, null);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.setContentView(view);
        dialog.show();

        SortSingleAdapter sortAdapter = new SortSingleAdapter(categories, this, false);
        sortAdapter.setOnItemCheckedListener(new SortSingleAdapter.OnItemCheckedListener() {
            @Override
            public void onItemChecked(int position) {
                // Picking a category closes the dialog and moves every checked image there at
                // once. The OK button is hidden below because a tap is the confirmation.
                dialog.dismiss();
                batchUpdateCategory(categories.get(position).getId());
            }
        });

        ListView sortListView = (ListView) view.findViewById(R.id.sort_list);
        TextView listTitle = (TextView) view.findViewById(R.id.list_title);
        View okView = view.findViewById(R.id.ok);
        View cancelView = view.findViewById(R.id.cancel);

        sortListView.setAdapter(sortAdapter);
        listTitle.setText(getString(R.string.classification_choose_please));
        okView.setVisibility(View.GONE);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 展示删除弹窗
     */
    public void showDeleteDialog(final int position) {
        // Confirmation for a single delete started from a row's delete action. Only OK goes on to
        // the server call; Cancel just closes.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.setContentView(view);
        dialog.show();

        TextView tips = (TextView) view.findViewById(R.id.tips);
        tips.setText("确定删除该图片吗?");
        Button cancel = (Button) view.findViewById(R.id.cancel);
        View ok = view.findViewById(R.id.ok);

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteWemedia(position);
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 删除素材
     */
    private void deleteWemedia(int position) {
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            // The row object is held, not its index, so the reply removes this image even if the
            // list has changed while the request was in flight.
            final MediaImage media = wemediaList.get(position);
            showProgress();
            OkHttpClientManager.getBuilder()
                   .addParam("wemediaId", media.getId())
                   .url("https://api.media.example/wemedia/delete-wemedia")
                   .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    // A failed delete dismisses the progress indicator and logs the error. No
                    // message is shown and the row stays.
                    dismissProgress();
                    e.printStackTrace();
                    LogUtils.logError(tag, "onError", e.toString());
                }

                @Override
                public void onSuccess(String result) {
                    dismissProgress();
                    LogUtils.logError(tag, "onSuccess", result);
                    JSONObject rootJson = JsonUtils.parseJSONObject(result, new JSONObject());
                    int statusCode = JsonUtils.getInt(rootJson, "statusCode", -1);

                    switch (statusCode) {
                    case 0:
                        // ArrayList.remove(Object) removes the first element equal to media.
                        wemediaList.remove(media);
                        wemediaAdapter.notifyDataSetChanged();
                        showToast(getString(R.string.success_delete));
                        break;
                    default:
                        String errorMessage = JsonUtils.getString(rootJson, "msg", "");
                        showToast(errorMessage);
                        break;
                    case 1:
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                        break;
                    }

                }
            });
        }
    }

    /**
     * 更新分组
     */
    private void updateWemediaCategory(final int position, String categoryId) {
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();
            // The request sends getWemediaId(), while the delete calls send getId().
            final MediaImage media = wemediaList.get(position);
            final String wemediaId = media.getWemediaId();
            OkHttpClientManager.postBuilder()
                   .addParam("wemediaId", wemediaId)
                   .addParam("categoryId", categoryId)
                   .url("https://api.media.example/wemedia/update-cateogry")
                   .build().execute(new StringCallback() {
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
                    JSONObject jsonObject = JsonUtils.parseJSONObject(result, new JSONObject());
                    int code = JsonUtils.getInt(jsonObject, "statusCode", -1);

                    switch (code) {
                    case 0:
                        // On success the image is removed from the list being shown.
                        wemediaList.remove(media);
                        wemediaAdapter.notifyDataSetChanged();
                        showToast(getString(R.string.success_class));
                        break;
                    default:
                        String errorMessage = JsonUtils.getString(jsonObject, "msg", "");
                        showToast(errorMessage);
                        break;
                    case 1:
                        openActivity(com.syrilio.android.client.ui.account.LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                        break;

                    }
                }
            });
        }
    }

    /**
     * Advances page and loads it only while page <= pages. For example, with pages 3 after page 3
     * has loaded, page becomes 4, so only loadComplete runs. While a fresh load is pending, pages
     * is 1, so load-more stops at page 2.
     */
    @Override
    public void onLoadMore() {
        page++;

        if (page <= pages) {
            loadWemedia(categoryId, true);
        } else {
            loadMoreListView.loadComplete();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_back:
            finish();
            break;

        case R.id.title_save:

            // Toggles batch mode. The label switches between "批量" and "完成", the select bar shows
            // or hides, and the select-all box is unchecked either way.
            if (wemediaAdapter.isSelectMode()) {
                titleSave.setText("批量");
                selectLinear.setVisibility(View.GONE);
                wemediaAdapter.setSelectMode(false);
                selectAll.setChecked(false);
            } else {
                titleSave.setText("完成");
                selectLinear.setVisibility(View.VISIBLE);
                wemediaAdapter.setSelectMode(true);
                selectAll.setChecked(false);
            }
            break;
        case R.id.title_share:
            openActivity(SearchGoodsActivity.class);
            break;
        case R.id.select_all:

            if (selectAll.isChecked()) {
                // Marks every index in the current list. Rows added by a later page are not
                // covered until select-all is tapped again.
                for (int i = 0; i < wemediaList.size(); i++) {
                    wemediaAdapter.checkedPositions.put(i, true);
                }

                wemediaAdapter.notifyDataSetChanged();
            } else {
                // Unchecking select-all clears every checked position, including rows checked one
                // by one.
                wemediaAdapter.checkedPositions.clear();
                wemediaAdapter.notifyDataSetChanged();
            }
            break;
        case R.id.select_option1:
            batchDelete();
            break;
        case R.id.select_option2:
            showSortDialog();
            break;
        case R.id.common_error:
            // Reruns the whole setup, which rebinds the layout, rebuilds the lists and requests
            // the categories again.
            initViews();
            break;
        case R.id.common_network:

            // The network view retries only when a connection now exists. Otherwise the tap does
            // nothing.
            if (NetworkUtils.isConnected(this)) {
                initViews();
            }

            break;

        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Ignores taps at or past the end of the data. A row tap opens its preview URL in
        // WebViewActivity through the "url" extra.
        if (position < wemediaList.size()) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", wemediaList.get(position).getPreviewWemediaUrl());
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isPressed = false;

        // While batch mode is on, Back leaves batch mode and consumes the key instead of closing
        // the screen. Otherwise the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && wemediaAdapter.isSelectMode()) {
            titleSave.setText("批量");
            selectLinear.setVisibility(View.GONE);
            wemediaAdapter.setSelectMode(false);
            selectAll.setChecked(false);
            isPressed = true;
        } else {
            isPressed = super.onKeyDown(keyCode, event);
        }

        return isPressed;
    }

    @Override
    public void onMediaSelected(int position) {

    }

    @Override
    public void onMediaDeleted(int position) {
        // A row's delete action always asks for confirmation first.
        showDeleteDialog(position);
    }

    @Override
    public void onMediaMoved(final int position) {
        // Builds the same category picker as showSortDialog, but the chosen category applies only
        // to the image at the given position, through updateWemediaCategory.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_sort_media_list, null);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.setContentView(view);
        dialog.show();

        SortSingleAdapter sortAdapter = new SortSingleAdapter(categories, this, false);
        sortAdapter.setOnItemCheckedListener(new SortSingleAdapter.OnItemCheckedListener() {
            @Override
            public void onItemChecked(int index) {
                dialog.dismiss();
                // The picked index selects the category id, and the captured row position selects
                // the image to move.
                updateWemediaCategory(position, categories.get(index).getId());
            }
        });

        ListView sortListView = (ListView) view.findViewById(R.id.sort_list);
        TextView listTitle = (TextView) view.findViewById(R.id.list_title);
        View okView = view.findViewById(R.id.ok);
        View cancelView = view.findViewById(R.id.cancel);

        sortListView.setAdapter(sortAdapter);
        listTitle.setText(getString(R.string.classification_choose_please));
        okView.setVisibility(View.GONE);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
