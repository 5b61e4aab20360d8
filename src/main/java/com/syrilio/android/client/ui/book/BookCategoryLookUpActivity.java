/*
 * Shows book categories in a four-column grid under four tabs, with both the tabs and the
 * categories fetched from the server. Start-up runs onCreate, then initViews, then initData, which
 * requests the category types. showTypes labels the tabs from the first four types and loads the
 * categories of the first type. handleCategories appends those categories to the list the adapter
 * holds, then posts message 1003 so the handler redraws. Tapping the first two tabs runs
 * selectTab, which restyles the tab bar and, through refreshList, clears the list, rebuilds the
 * adapter and reloads. The categoryRequest counter lets only the newest category request touch the
 * list.
 */
package com.syrilio.android.client.ui.book;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.book.BookCategoryAdapter;
import com.syrilio.android.client.model.BookCategory;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>描    述：图书分类查找</p>
 */
public class BookCategoryLookUpActivity extends BaseActivity implements View.OnClickListener {
    private ImageView titleBack;
    private TextView titleName;
    private LinearLayout ageLinear, contentLinear, themeLinear, listLinear;
    private TextView ageText, contentText, themeText, listText;
    private View ageOrangeLine, contentOrangeLine, themeOrangeLine, listOrangeLine;
    private View ageTransparentLine, contentTransparentLine, themeTransparentLine, listTransparentLine;
    private View networkView, errorView, messageView;
    private RecyclerView recyclerView;
    /**
     * Category types from the server, in tab order: index 0 is the content tab, 1 age, 2 theme, 3
     * list; stays null until loadTypes succeeds.
     */
    private ArrayList<Category> typeList;
    /**
     * The same list object is handed to the adapter, so it is cleared and appended in place and
     * then the adapter is notified; refreshList also replaces it with a new list when it is empty.
     */
    private ArrayList<BookCategory> categoryList;
    //适配器
    private BookCategoryAdapter adapter;
    /**
     * Category id of the selected type; it picks the isAll parameter in loadCategories and how
     * handleCategories flattens results (1 adds children, 2 marks items as type 2).
     */
    private int typeId = 1;
    /**
     * Grid side padding in pixels, computed once from 5dp in initViews.
     */
    private int padding;
    /**
     * Incremented by each loadCategories call; each callback compares it with the value it
     * captured, so a newer request makes older responses be ignored.
     */
    private int categoryRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_book_category_lookup);
        titleBack = (ImageView) findViewById(R.id.title_back);
        titleName = (TextView) findViewById(R.id.title_name);
        ageLinear = (LinearLayout) findViewById(R.id.age_linear);
        ageText = (TextView) findViewById(R.id.age_text);
        ageOrangeLine = findViewById(R.id.age_orange_line);
        ageTransparentLine = findViewById(R.id.age_transparent_line);
        contentLinear = (LinearLayout) findViewById(R.id.content_linear);
        contentText = (TextView) findViewById(R.id.content_text);
        contentOrangeLine = findViewById(R.id.content_orange_line);
        contentTransparentLine = findViewById(R.id.content_transparent_line);
        themeLinear = (LinearLayout) findViewById(R.id.theme_linear);
        themeText = (TextView) findViewById(R.id.theme_text);
        themeOrangeLine = findViewById(R.id.theme_orange_line);
        themeTransparentLine = findViewById(R.id.theme_transparent_line);
        listLinear = (LinearLayout) findViewById(R.id.list_linear);
        listText = (TextView) findViewById(R.id.list_text);
        listOrangeLine = findViewById(R.id.list_orange_line);
        listTransparentLine = findViewById(R.id.list_transparent_line);
        networkView = findViewById(R.id.common_network);
        errorView = findViewById(R.id.common_error);
        messageView = findViewById(R.id.common_message);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Converted once here and reused by initData and by every refreshList call.
        padding = DisplayUtils.dpToPx(this, 5);
        initData();
    }

    @Override
    protected void initData() {
        titleBack.setOnClickListener(this);
        titleName.setText("分类查找");
        ageLinear.setOnClickListener(this);
        contentLinear.setOnClickListener(this);
        themeLinear.setOnClickListener(this);
        listLinear.setOnClickListener(this);
        networkView.setOnClickListener(this);
        errorView.setOnClickListener(this);
        recyclerView.setPadding(padding, 0, padding, 0);
        //初始化加载
        loadTypes();
        categoryList = new ArrayList<BookCategory>();
        //初始化适配器
        adapter = new BookCategoryAdapter(this, categoryList);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        // Items whose adapter view type is 1 fill the whole row of 4 columns; every other item
        // takes one cell.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads the adapter field at call time, so it follows whichever adapter
                // refreshList installed last.
                return adapter.getItemViewType(position) == 1 ? 4 : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        // List type 0 matches the content tab, which is the tab the first load shows.
        adapter.setListType(0);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Created with no Looper argument, so it runs on the thread that built the activity; the
     * request callbacks post 1003 (data ready) or 1004 (failure) here to change the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003://解析完成，展示页面
                    errorView.setVisibility(View.GONE);
                    // An empty result shows the message view instead of an empty grid; a null list
                    // falls through to the refresh branch.
                    if (categoryList != null && categoryList.size() == 0) {
                        messageView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        messageView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1004:
                    setErrorState(true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Without a network it shows the network view, whose click retries this method; on request
     * failure only a toast appears.
     */
    private void loadTypes() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            setLoadingState(true);
            return;
        }
        OkHttpClientManager
                .getBuilder()
                .url("http://api.picturebooks.example/book/manager/type")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        LogUtils.logError(tag, "onError", e.toString());
                        showToast("获取童书分类失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtils.logError(tag, "onSuccess", response);
                        JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(json, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                // This local categoryList holds types and shadows the field of the
                                // same name; the field is not touched here.
                                ArrayList<Category> categoryList = JsonParser2.parseItemTypes(JsonUtils.getJSONArray(json, "data", new JSONArray()));
                                LogUtils.logError(tag, "categoryList", categoryList.toString());
                                showTypes(categoryList);
                                break;
                            // statusCode 1 opens the login screen, as in loadCategories; other
                            // nonzero codes show the server's msg text.
                            case 1:
                                openActivity(LoginActivity.class);
                                showToastById(R.string.request_overdue);
                                break;
                            default:
                                String msg = JsonUtils.getString(json, "msg", "");
                                showToast(msg);
                                break;
                        }
                    }
                });
    }

    /**
     * Expects at least four types, because indexes 0 to 3 label the four tabs; an empty or missing
     * list only shows a toast and leaves typeList unchanged.
     */
    private void showTypes(ArrayList<Category> list) {
        if (ListUtils.isEmpty(list)) {
            showToast("获取童书分类失败");
        } else {
            this.typeList = list;
            contentText.setText(String.valueOf("按" + typeList.get(0).getName()));
            ageText.setText(String.valueOf("按" + typeList.get(1).getName()));
            themeText.setText(String.valueOf("按" + typeList.get(2).getName()));
            listText.setText(String.valueOf("按" + typeList.get(3).getName()));
            // The first type becomes the selection, so the first load matches the content tab,
            // which is position 0.
            typeId = typeList.get(0).getCategoryId();
            loadCategories();
        }
    }

    /**
     * Without a network this only shows a toast; no error view is shown and the list is left as it
     * was.
     */
    private void loadCategories() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToastById(R.string.request_check_net);
            return;
        }
        showProgress();
        // The value is captured for the callbacks; for example, after two quick tab taps the first
        // call gets 1 and the second gets 2, so the first response sees categoryRequest == 2 and
        // returns.
        final int request = ++categoryRequest;
        // typeId 1 gives isAll 1, typeId 2 gives 0, and any other id gives 1.
        int isAll = typeId != 1 ? typeId == 2 ? 0 : 1 : 1;//typeId为2时isAll为0
        OkHttpClientManager
                .getBuilder()
                .addParams("typeId", String.valueOf(typeId))
                .addParams("level", String.valueOf(2))
                .addParams("isAll", String.valueOf(isAll))
                .url("http://api.picturebooks.example/book/manager/category")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // The stale check runs before dismissProgress, so an old failure cannot
                        // close the progress shown by the newer request.
                        if (request != categoryRequest) {
                            return;
                        }
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.logError(tag, "onError", e.toString());
                        handler.sendEmptyMessage(1004);
                    }

                    @Override
                    public void onResponse(String response) {
                        // An old response is dropped before parsing, so it never appends to the
                        // list of the newly chosen tab.
                        if (request != categoryRequest) {
                            return;
                        }
                        dismissProgress();
                        LogUtils.logError(tag, "onSuccess", response);
                        JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(json, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                ArrayList<BookCategory> bookCategoryList = JsonParser2.parseBookCategories(JsonUtils.getJSONArray(json, "data", new JSONArray()));
                                LogUtils.logError(tag, "BookCategoryList", bookCategoryList.toString());
                                handleCategories(bookCategoryList);
                                break;
                            case 1:
                                openActivity(LoginActivity.class);
                                showToastById(R.string.request_overdue);
                                break;
                            default:
                                String msg = JsonUtils.getString(json, "msg", "");
                                showToast(msg);
                                // Server errors show both the msg toast and the error view, whose
                                // click retries loadCategories.
                                handler.sendEmptyMessage(1004);
                                break;
                        }
                    }
                });
    }

    /**
     * Appends without clearing; callers clear the list first (refreshList, or the retry clicks in
     * onClick).
     */
    private void handleCategories(ArrayList<BookCategory> categories) {
        for (int i = 0; i < categories.size(); i++) {
            BookCategory bookCategory = categories.get(i);
            // Under type 2 every top-level item is marked as type 2 before it is added.
            if (typeId == 2) {
                bookCategory.setType(2);
            }
            categoryList.add(bookCategory);
            // Under type 1 each parent's children follow it directly; for example, parents A
            // (children a1, a2) and B give [A, a1, a2, B]. Under other types only top-level items
            // are added.
            if (typeId == 1) {//获取子类集合并添加
                if (!ListUtils.isEmpty(bookCategory.getChildren())) {
                    for (BookCategory subCategory : bookCategory.getChildren()) {
                        categoryList.add(subCategory);
                    }
                }
            }
        }
        LogUtils.logError(tag, "bookCategory_list", categoryList.toString());
        handler.sendEmptyMessage(1003);
    }

    /**
     * Resets the grid for a tab: it empties the shared list, builds a fresh adapter and layout
     * manager, sets padding and list type by position, then reloads that tab's categories.
     */
    private void refreshList(int position) {
        if (!ListUtils.isEmpty(categoryList)) {
            categoryList.clear();
        } else {
            categoryList = new ArrayList<BookCategory>();
        }
        //初始化适配器
        adapter = new BookCategoryAdapter(this, categoryList);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == 1 ? 4 : 1;
            }
        });
        // Position 0 adds top padding and list type 0; the other positions use list type 1 with no
        // top padding.
        if (position == 0) {
            recyclerView.setPadding(padding, padding, padding, 0);
            adapter.setListType(0);
        } else {
            recyclerView.setPadding(padding, 0, padding, 0);
            adapter.setListType(1);
        }
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        // If the types have not loaded yet, only the empty grid is installed and no request is
        // sent; otherwise the tab position indexes typeList to pick the new typeId.
        if (typeList != null) {
            typeId = typeList.get(position).getCategoryId();
            loadCategories();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_error:
                // The retry reloads the current typeId, so the list is emptied first; otherwise
                // handleCategories would append duplicates.
                if (!ListUtils.isEmpty(categoryList)) {
                    categoryList.clear();
                    adapter.notifyDataSetChanged();
                }
                loadCategories();
                break;
            case R.id.common_network:
                // A network retry restarts from loadTypes, which through showTypes resets the
                // selection to the first type.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    setLoadingState(false);
                    if (!ListUtils.isEmpty(categoryList)) {
                        categoryList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    loadTypes();
                } else {
                    showToastById(R.string.request_check_net);
                }
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.content_linear:
                selectTab(0);
                break;
            case R.id.age_linear:
                selectTab(1);
                break;
            // The theme and list tabs only show the error_develop message; they never call
            // selectTab.
            case R.id.theme_linear:
                showToast(getString(R.string.error_develop));
                break;
            case R.id.list_linear:
                showToast(getString(R.string.error_develop));
                break;
            default:
                break;
        }
    }

    /**
     * Position 0 is content, 1 age, 2 theme, 3 list. The chosen tab gets the orange text and
     * orange underline, and the others show their transparent line in its place.
     */
    public void selectTab(int position) {
        ageText.setTextColor(position == 1 ? getResources().getColor(R.color.common_orange) : getResources().getColor(R.color.common_text33));
        contentText.setTextColor(position == 0 ? getResources().getColor(R.color.common_orange) : getResources().getColor(R.color.common_text33));
        themeText.setTextColor(position == 2 ? getResources().getColor(R.color.common_orange) : getResources().getColor(R.color.common_text33));
        listText.setTextColor(position == 3 ? getResources().getColor(R.color.common_orange) : getResources().getColor(R.color.common_text33));
        switch (position) {
            case 0:
                ageOrangeLine.setVisibility(View.GONE);
                ageTransparentLine.setVisibility(View.VISIBLE);
                contentOrangeLine.setVisibility(View.VISIBLE);
                contentTransparentLine.setVisibility(View.GONE);
                themeOrangeLine.setVisibility(View.GONE);
                themeTransparentLine.setVisibility(View.VISIBLE);
                listOrangeLine.setVisibility(View.GONE);
                listTransparentLine.setVisibility(View.VISIBLE);
                break;
            case 1:
                ageOrangeLine.setVisibility(View.VISIBLE);
                ageTransparentLine.setVisibility(View.GONE);
                contentOrangeLine.setVisibility(View.GONE);
                contentTransparentLine.setVisibility(View.VISIBLE);
                themeOrangeLine.setVisibility(View.GONE);
                themeTransparentLine.setVisibility(View.VISIBLE);
                listOrangeLine.setVisibility(View.GONE);
                listTransparentLine.setVisibility(View.VISIBLE);
                break;
            case 2:
                ageOrangeLine.setVisibility(View.GONE);
                ageTransparentLine.setVisibility(View.VISIBLE);
                contentOrangeLine.setVisibility(View.GONE);
                contentTransparentLine.setVisibility(View.VISIBLE);
                themeOrangeLine.setVisibility(View.VISIBLE);
                themeTransparentLine.setVisibility(View.GONE);
                listOrangeLine.setVisibility(View.GONE);
                listTransparentLine.setVisibility(View.VISIBLE);
                break;
            case 3:
                ageOrangeLine.setVisibility(View.GONE);
                ageTransparentLine.setVisibility(View.VISIBLE);
                contentOrangeLine.setVisibility(View.GONE);
                contentTransparentLine.setVisibility(View.VISIBLE);
                themeOrangeLine.setVisibility(View.GONE);
                themeTransparentLine.setVisibility(View.VISIBLE);
                listOrangeLine.setVisibility(View.VISIBLE);
                listTransparentLine.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Runs after restyling, so the tab bar changes even when refreshList sends no request.
        refreshList(position);
    }

    @Override
    protected void setErrorState(boolean isShow) {
        if (isShow) {
            errorView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setLoadingState(boolean isShow) {
        if (isShow) {
            networkView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            networkView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
