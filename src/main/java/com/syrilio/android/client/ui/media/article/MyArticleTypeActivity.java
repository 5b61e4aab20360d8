/*
 * Shows the user's articles grouped by category: it fetches the category list, shows it in a side
 * list, and loads the selected category's articles page by page into a load-more list. On startup
 * initData calls loadCategories, which preselects the first category and calls loadArticles;
 * category taps and load-more scrolling call loadArticles again. The fields currentCategoryId,
 * currentPage and totalPages are shared by these calls, and replies for a category that is no
 * longer current are dropped. The title button toggles an edit mode with select-all, batch delete
 * and batch move, while single delete and move arrive through adapter callbacks. Every reply
 * treats statusCode 0 as success and 1 as an expired login, which opens the login screen; any
 * other code toasts the server's msg.
 */
package com.syrilio.android.client.ui.media.article;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.syrilio.android.client.adapter.media.MediaArticleTypeAdapter;
import com.syrilio.android.client.adapter.SortSingleAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.MediaArticle;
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
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 我的文章分类
 */
public class MyArticleTypeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        OnMediaActionListener, LoadMoreListView.OnLoadMoreListener {

    private ImageView backView;
    private TextView titleView;
    private Button saveButton;
    private LinearLayout dataLayout;
    private ListView categoryListView;
    private View verticalLine;
    private LinearLayout selectLayout;
    private CheckBox selectAllBox;
    private Button option1Button;
    private Button option2Button;

    /**
     * Replaced as a whole by each category reply. The move dialogs are built from this list, so
     * the indices they report are looked up here.
     */
    private ArrayList<SortInfo> categories;
    /**
     * Handed to the article adapter in initData and afterwards only changed in place (clear,
     * addAll, remove), each time followed by notifyDataSetChanged.
     */
    private ArrayList<MediaArticle> articles;
    private MediaArticleTypeAdapter articleAdapter;
    /**
     * Id of the category whose articles are shown. It is set before each first-page load, and
     * loadArticles callbacks compare against it to spot replies for an earlier category.
     */
    private String currentCategoryId;
    /**
     * 1-based number of the last requested page. onLoadMore raises it before the request, and the
     * failure paths lower it again so the same page can be retried.
     */
    private int currentPage;
    /**
     * Page count taken from the last reply's "pages" and reset to 1 on every fresh load. If the
     * key is missing it becomes 0, so the next onLoadMore just calls loadFinished.
     */
    private int totalPages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews also runs initData, and the error and network views call initViews again to
        // retry from scratch.
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        // On a retry this inflates the layout again, so every view reference and listener below is
        // bound anew rather than reused.
        setContentView(R.layout.activity_audio_type);
        backView = (ImageView) findViewById(R.id.title_back);
        titleView = (TextView) findViewById(R.id.title_name);
        saveButton = (Button) findViewById(R.id.title_save);
        dataLayout = (LinearLayout) findViewById(R.id.data_linear);
        categoryListView = (ListView) findViewById(R.id.category_listview);
        verticalLine = findViewById(R.id.vertical_line);
        loadMoreListView = (LoadMoreListView) findViewById(R.id.audio_listview);
        selectLayout = (LinearLayout) findViewById(R.id.select_linear);
        selectAllBox = (CheckBox) findViewById(R.id.select_all);
        option1Button = (Button) findViewById(R.id.select_option1);
        option2Button = (Button) findViewById(R.id.select_option2);
        // errorView, loadingView, emptyView and loadMoreListView are not declared in this class,
        // so they come from BaseActivity. emptyView is bound to common_network and is the view
        // shown when starting offline.
        errorView = findViewById(R.id.common_error);
        loadingView = findViewById(R.id.common_message);
        emptyView = findViewById(R.id.common_network);
        initData();
    }

    @Override
    protected void initData() {
        // 设置标题
        titleView.setText(getString(R.string.type_manage));
        // The title save button becomes the edit-mode toggle; onClick and onKeyDown switch its
        // text between "批量" and "完成".
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText("批量");
        // 事件绑定
        backView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        selectAllBox.setOnClickListener(this);
        option1Button.setOnClickListener(this);
        option2Button.setOnClickListener(this);
        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        // 初始化控件
        categories = new ArrayList<SortInfo>();
        articles = new ArrayList<MediaArticle>();
        articleAdapter = new MediaArticleTypeAdapter(this, articles);
        articleAdapter.setListener(this);
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setAdapter(articleAdapter);
        loadMoreListView.setOnItemClickListener(this);
        // 加载分类
        if (NetworkUtils.isConnected(this)){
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
        if (!NetworkUtils.isConnected(this)){
            showToast(getString(R.string.request_check_net));
            return;
        }
        setListState(false);
        showProgress();
        // Category request with wemediaType 1; the reply is handled in the callback below.
        OkHttpClientManager.getBuilder().url("http://api.sample.example/wemedia/list-category").addParam("wemediaType", String.valueOf(1)).build().execute(new StringCallback() {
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
            public void onResponse(String response) {
                dismissProgress();
                LogUtils.logError(tag, "onSuccess", response);
                // A body that fails to parse falls back to an empty object, giving statusCode -1
                // and the default branch: error view shown and an empty msg toasted.
                JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
                int statusCode = JsonUtils.getInt(object, "statusCode", -1);
                switch (statusCode) {
                    case 0:
                        JSONArray array = JsonUtils.getJSONArray(object, "data", new JSONArray());
                        // The tap listener below reads this field, not a captured copy, so it
                        // always indexes the latest list.
                        categories = JsonParser2.parseSortedNames(array);
                        if (!ListUtils.isEmpty(categories)) {
                            verticalLine.setVisibility(View.VISIBLE);
                            setListState(false);
                            final CategoryOneAdapter categoryAdapter = new CategoryOneAdapter(MyArticleTypeActivity.this, categories);
                            categoryListView.setAdapter(categoryAdapter);
                            // The first category is selected and loaded at once, which gives
                            // currentCategoryId a value before any article reply arrives.
                            categoryAdapter.setSelectedPosition(0);
                            categoryAdapter.notifyDataSetChanged();
                            currentCategoryId = categories.get(0).getId();
                            loadArticles(currentCategoryId, false);
                            // 监听listview的事件
                            categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Taps at or beyond categories.size() are ignored.
                                    if (position < categories.size()) {
                                        categoryAdapter.setSelectedPosition(position);
                                        categoryAdapter.notifyDataSetChanged();
                                        currentCategoryId = categories.get(position).getId();
                                        // Each tap starts a fresh first-page load; a reply still
                                        // pending for the previous category is discarded by the
                                        // check in onResponse.
                                        loadArticles(currentCategoryId, false);
                                    }
                                }
                            });
                        } else {
                            // With no categories nothing loads: the divider is hidden and the list
                            // state switched, and currentCategoryId stays unset.
                            verticalLine.setVisibility(View.GONE);
                            setListState(true);
                        }
                        break;
                    case 1:
                        // statusCode 1 means the session expired: the login screen opens and the
                        // toast explains why.
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                        break;
                    default:
                        dataLayout.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                        String errorMsg = JsonUtils.getString(object, "msg", "");
                        showToast(errorMsg);
                        break;
                }
            }
        });
    }

    /**
     * 加载文章
     */
    private void loadArticles(final String categoryId, final boolean moreData) {
        // Offline during load-more undoes onLoadMore's increment and releases the footer so
        // another scroll can try again; for example, page 2 raised to 3 goes back to 2.
        if (!NetworkUtils.isConnected(this)){
            showToast(getString(R.string.request_check_net));
            if (moreData) {
                currentPage--;
                loadMoreListView.loadComplete();
            }
            return;
        }
        // Fresh load, used for the first load, a category tap and after batch actions: clears the
        // selection, sets page and total to 1 and empties the list before the request, so the list
        // stays empty until the reply arrives.
        if (!moreData) {
            articleAdapter.checkedItems.clear();
            currentPage = 1;
            totalPages = 1;
            articles.clear();
        }
        showProgress();
        // Requests page currentPage of 10 articles for the given category, with type 1.
        OkHttpClientManager.getBuilder()
                .addParam("categoryId", categoryId)
                .addParam("type", "1")
                .addParam("page", String.valueOf(currentPage))
                .addParam("perPage", String.valueOf(10))
                .url("http://api.sample.example/wemedia/list").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                dismissProgress();
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
                // On a network error only a load-more beyond page 1 for the still-current category
                // rolls the page back. A failed fresh load leaves the list empty with no toast.
                if (moreData && currentPage > 1 && TextUtils.equals(categoryId, currentCategoryId)) {
                    currentPage--;
                    loadMoreListView.loadComplete();
                }
            }

            @Override
            public void onResponse(String response) {
                dismissProgress();
                LogUtils.logError(tag, "onSuccess", response);
                // Reply for a category no longer shown. For example, the user taps B while A's
                // page is pending, then A's reply returns with currentCategoryId now B, so it is
                // ignored without touching articles, page or footer.
                if (!TextUtils.equals(categoryId, currentCategoryId)) {
                    return;
                }
                // The footer is released before parsing, so every status below leaves load-more
                // usable again.
                loadMoreListView.loadComplete();
                JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
                int statusCode = JsonUtils.getInt(object, "statusCode", -1);
                switch (statusCode) {
                    case 0:
                        JSONObject dataObject = JsonUtils.getJSONObject(object, "data", new JSONObject());
                        // Missing "pages" gives 0, which makes the next onLoadMore stop at once.
                        totalPages = JsonUtils.getInt(dataObject, "pages", 0);
                        JSONArray sourceArray = JsonUtils.getJSONArray(dataObject, "source", new JSONArray());
                        ArrayList<MediaArticle> result = JsonParser2.parseWemediaArticles(sourceArray);
                        // Appended, so pages pile up; a fresh load has already emptied the list.
                        articles.addAll(result);
                        articleAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                        break;
                    default:
                        String errorMsg = JsonUtils.getString(object, "msg", "");
                        showToast(errorMsg);
                        // A server-side failure during load-more steps the page back so the next
                        // scroll asks for the same page again.
                        if (moreData && currentPage > 1) {
                            currentPage--;
                        }
                        break;
                }
            }
        });
    }

    /**
     * Turns the adapter's position-to-flag map into article ids by indexing articles at each key.
     * Every key counts and its Boolean is not read. For articles [a, b, c] and keys {0, 2}, it
     * returns the ids of a and c, in HashMap order rather than position order. Fresh loads clear
     * the map, which keeps its keys in step with the list.
     */
    public ArrayList<String> getSelectedArticleIds() {
        HashMap<Integer, Boolean> checkedItems = articleAdapter.getCheckedItems();
        ArrayList<String> articleIds = new ArrayList<String>();
        if (!MapUtils.isEmpty(checkedItems)) {
            Iterator<Map.Entry<Integer, Boolean>> iterator = checkedItems.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Boolean> entry = iterator.next();
                Integer position = entry.getKey();
                if (!ListUtils.isEmpty(articles)){
                    articleIds.add(articles.get(position).getId());
                }
            }
        }
        return articleIds;
    }

    /**
     * 批量修改分类
     *
     * @param categoryId
     */
    public void batchUpdateCategory(String categoryId) {
        // Selection is checked before connectivity, so an empty selection is reported even when
        // offline.
        final ArrayList<String> articleIds = getSelectedArticleIds();
        if (articleIds.size() <= 0) {
            showToastById(R.string.please_choose_article);
            return;
        }
        if (!NetworkUtils.isConnected(this)){
            showToast(getString(R.string.request_check_net));
            return;
        }
        showProgress();
        PostBuilder builder = OkHttpClientManager.postBuilder();
        // Each selected id becomes its own "wemediaIds" header; the target category is sent as a
        // parameter.
        for (int i = 0; i < articleIds.size(); i++) {
            builder.addHeader(new Header("wemediaIds", articleIds.get(i)));
        }
        builder.addParam("categoryId", categoryId);
        builder.url("http://api.sample.example/wemedia/batch-update-cateogry");
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                dismissProgress();
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
                showToast(getString(R.string.request_fail));
            }

            @Override
            public void onResponse(String response) {
                dismissProgress();
                LogUtils.logError(tag, "onSuccess", response);
                JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
                int statusCode = JsonUtils.getInt(object, "statusCode", -1);
                switch (statusCode) {
                    case 0:
                        // On success the list is emptied and reloaded from page 1 of the current
                        // category. loadArticles clears it too, but only after its own
                        // connectivity check passes.
                        if (!ListUtils.isEmpty(articles)) {
                            articles.clear();
                        }
                        loadArticles(currentCategoryId, false);
                        // Clicking the title button while in edit mode runs onClick's leave
                        // branch: the select bar is hidden and the text goes back to "批量".
                        saveButton.performClick();
                        showToast(getString(R.string.success_class));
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

    /**
     * 批量删除文章
     */
    public void batchDelete() {
        final ArrayList<String> articleIds = getSelectedArticleIds();
        if (articleIds.size() <= 0) {
            showToastById(R.string.please_choose_article);
            return;
        }

        if (!NetworkUtils.isConnected(this)){
            showToast(getString(R.string.request_check_net));
            return;
        }
        showProgress();
        PostBuilder builder = OkHttpClientManager.postBuilder();
        // The same header-per-id scheme as the batch move, but added from the last selected id to
        // the first.
        for (int i = articleIds.size() - 1; i >= 0; i--) {
            builder.addHeader(new Header("wemediaIds", articleIds.get(i)));
        }
        builder.url("http://api.sample.example/wemedia/batch-delete-wemedia");
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                dismissProgress();
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
                showToast(getString(R.string.request_fail));
            }

            @Override
            public void onResponse(String response) {
                dismissProgress();
                LogUtils.logError(tag, "onSuccess", response);
                JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
                int statusCode = JsonUtils.getInt(object, "statusCode", -1);
                switch (statusCode) {
                    case 0:
                        // Same reload and leave-edit-mode steps as after a batch move.
                        if (!ListUtils.isEmpty(articles)) {
                            articles.clear();
                        }
                        loadArticles(currentCategoryId, false);
                        saveButton.performClick();
                        showToast(getString(R.string.success_delete));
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

    private void showBatchCategoryDialog() {
        // Category picker for a batch move. The OK button is hidden, so choosing a row commits at
        // once; cancel just closes the dialog.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View layout = LayoutInflater.from(this).inflate(R.layout.layout_dialog_sort_media_list, null);
        Window window = dialog.getWindow();
        // 50 px side padding on a full-width window leaves a margin on each side of the dialog.
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.FILL_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        dialog.setContentView(layout);
        dialog.show();
        // 设置控件
        SortSingleAdapter sortAdapter = new SortSingleAdapter(categories, this, false);
        sortAdapter.setOnItemCheckedListener(new SortSingleAdapter.OnItemCheckedListener() {
            @Override
            public void onItemChecked(int position) {
                dialog.dismiss();
                // The index is looked up in categories, the same list the picker adapter was built
                // from.
                batchUpdateCategory(categories.get(position).getId());
            }
        });
        ListView listView = (ListView) layout.findViewById(R.id.sort_list);
        listView.setAdapter(sortAdapter);
        TextView titleText = (TextView) layout.findViewById(R.id.list_title);
        View okView = layout.findViewById(R.id.ok);
        View cancelView = layout.findViewById(R.id.cancel);
        // 设置事件
        titleText.setText(getString(R.string.classification_choose_please));
        okView.setVisibility(View.GONE);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 显示删除弹框
     * @param position
     */
    public void showDeleteDialog(final int position) {
        // Confirmation before deleting one article. OK starts the delete and then closes the
        // dialog; cancel only closes it.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View layout = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.FILL_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        dialog.setContentView(layout);
        dialog.show();
        TextView tipsText = (TextView) layout.findViewById(R.id.tips);
        tipsText.setText("确定删除该文章吗?");
        View okButton = layout.findViewById(R.id.ok);
        Button cancelButton = (Button) layout.findViewById(R.id.cancel);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteArticle(position);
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
     * 删除文章
     *
     * @param position
     */
    private void deleteArticle(int position) {
        if (!NetworkUtils.isConnected(this)){
            showToast(getString(R.string.request_check_net));
            return;
        }
        // The article is captured now and later removed with remove(Object), which matches by
        // equals rather than by position. If the list is reloaded while the request is pending,
        // the removal finds nothing and the reloaded list stays as it is.
        final MediaArticle item = articles.get(position);
        showProgress();
        OkHttpClientManager.getBuilder()
                .addParam("wemediaId", item.getId()).url("http://api.sample.example/wemedia/delete-wemedia").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // Network failure only hides the progress; no toast is shown.
                dismissProgress();
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
            }

            @Override
            public void onResponse(String response) {
                dismissProgress();
                LogUtils.logError(tag, "onSuccess", response);
                JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
                int statusCode = JsonUtils.getInt(object, "statusCode", -1);
                switch (statusCode) {
                    case 0:
                        articles.remove(item);
                        articleAdapter.notifyDataSetChanged();
                        showToast(getString(R.string.success_delete));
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

    /**
     * 修改文章分类
     *
     * @param position
     * @param categoryId
     */
    private void changeCategory(final int position, String categoryId) {
        if (!NetworkUtils.isConnected(this)){
            showToast(getString(R.string.request_check_net));
            return;
        }
        showProgress();
        // Captured before the request; on success the article is dropped from this list instead of
        // reloading the page.
        final MediaArticle item = articles.get(position);
        String mediaId = item.getId();
        // 设置分类
        OkHttpClientManager.postBuilder().addParam("wemediaId", mediaId).addParam("categoryId", categoryId).url("http://api.sample.example/wemedia/update-cateogry").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                dismissProgress();
                showToastById(R.string.fail_grouping);
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
            }

            @Override
            public void onResponse(String response) {
                dismissProgress();
                LogUtils.logError(tag, "onSuccess", response);
                JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
                int statusCode = JsonUtils.getInt(object, "statusCode", -1);
                switch (statusCode) {
                    case 0:
                        articles.remove(item);
                        articleAdapter.notifyDataSetChanged();
                        showToast(getString(R.string.success_class));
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

    @Override
    public void onLoadMore() {
        // Increment first, then compare. With totalPages 3, page 2 becomes 3 and loads; the next
        // call makes it 4, which is past the last page, so loadFinished is called. The page stays
        // at 4 until a fresh load resets it.
        currentPage++;
        if (currentPage <= totalPages) {
            loadArticles(currentCategoryId, true);
        } else {
            loadMoreListView.loadFinished();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_all:
                // Select-all marks positions 0 to size-1 as they are now; articles added by a
                // later load-more are not marked. Unchecking clears the whole map.
                if (selectAllBox.isChecked()) {
                    for (int i = 0; i < articles.size(); i++) {
                        articleAdapter.checkedItems.put(i, true);
                    }
                    articleAdapter.notifyDataSetChanged();
                } else {
                    articleAdapter.checkedItems.clear();
                    articleAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.select_option1:
                batchDelete();
                break;
            case R.id.select_option2:
                showBatchCategoryDialog();
                break;
            // Both retry views rebuild the whole screen through initViews; the network view does
            // so only once connected.
            case R.id.common_error:
                initViews();
                break;
            case R.id.common_network:
                if (NetworkUtils.isConnected(this)){
                    initViews();
                }
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.title_share:
                openActivity(SearchGoodsActivity.class);
                break;
            case R.id.title_save:
                // Toggles edit mode. Both branches uncheck select-all, but the selection map
                // itself is not cleared here.
                boolean isEditMode = articleAdapter.isEditMode();
                if (isEditMode) {
                    saveButton.setText("批量");
                    selectLayout.setVisibility(View.GONE);
                    articleAdapter.setEditMode(false);
                    selectAllBox.setChecked(false);
                } else {
                    saveButton.setText("完成");
                    selectLayout.setVisibility(View.VISIBLE);
                    articleAdapter.setEditMode(true);
                    selectAllBox.setChecked(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or beyond the list size are ignored; otherwise the article's preview URL
        // opens in WebViewActivity under the "url" extra.
        if (position < articles.size()) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", articles.get(position).getPreviewUrl());
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyDown;
        // In edit mode, Back leaves edit mode instead of closing the screen, and returning true
        // consumes the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (articleAdapter.isEditMode())) {
            saveButton.setText("批量");
            selectLayout.setVisibility(View.GONE);
            articleAdapter.setEditMode(false);
            selectAllBox.setChecked(false);
            onKeyDown = true;
        } else {
            onKeyDown = super.onKeyDown(keyCode, event);
        }
        return onKeyDown;
    }

    @Override
    public void onMediaSelected(int position) {

    }

    @Override
    public void onMediaDeleted(int position) {
        // The adapter's delete action goes through the confirmation dialog first.
        showDeleteDialog(position);
    }

    @Override
    public void onMediaMoved(final int position) {
        // Same picker dialog as the batch move, but choosing a row moves only the article at this
        // position through changeCategory.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View layout = LayoutInflater.from(this).inflate(R.layout.layout_dialog_sort_media_list, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.FILL_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        dialog.setContentView(layout);
        dialog.show();
        // 设置控件
        SortSingleAdapter sortAdapter = new SortSingleAdapter(categories, this, false);
        sortAdapter.setOnItemCheckedListener(new SortSingleAdapter.OnItemCheckedListener() {
            @Override
            public void onItemChecked(int index) {
                dialog.dismiss();
                changeCategory(position, categories.get(index).getId());
            }
        });
        ListView listView = (ListView) layout.findViewById(R.id.sort_list);
        listView.setAdapter(sortAdapter);
        TextView titleText = (TextView) layout.findViewById(R.id.list_title);
        View okView = layout.findViewById(R.id.ok);
        View cancelView = layout.findViewById(R.id.cancel);
        // 设置事件
        titleText.setText(getString(R.string.classification_choose_please));
        okView.setVisibility(View.GONE);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
