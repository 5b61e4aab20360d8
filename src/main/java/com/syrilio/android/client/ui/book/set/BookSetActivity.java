/*
 * Builds the screen for creating or editing a book list: a name, an introduction, one category,
 * any number of age ranges, up to three tags chosen in the tag dialog, four display switches and
 * an ordered list of books, each with a reason. On start it fetches the category, age and tag
 * options in parallel. When the launching intent carries a BookSet, it also fetches that list's
 * detail and fills the form from it. Dialogs opened from the form rows write their picks into the
 * selected fields, the book search screen returns books through onActivityResult, and each row's
 * reason editor writes back into the shared books list. submitBook checks the form and posts
 * everything to the add or the update endpoint, chosen by createMode, then closes the screen on
 * success.
 */
package com.syrilio.android.client.ui.book.set;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.book.BookSortBatchAdapter;
import com.syrilio.android.client.adapter.goods.SortSingleAdapter;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.model.BookSet;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.param.Header;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.book.BookSearchActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.MyListView;
import com.syrilio.android.client.view.ViewCacheUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks on its own form rows, buttons and settings-dialog rows through one onClick
 * switch, and tag taps in the tag dialog through onTagClick.
 */
public class BookSetActivity extends BaseActivity implements View.OnClickListener, TagFlowLayout.OnTagClickListener {

    // 控件
    private ImageView backButton;
    private TextView titleText;
    private EditText nameInput;
    private EditText introInput;
    private LinearLayout categoryLayout;
    private TextView categoryText;
    private LinearLayout ageLayout;
    private TextView ageText;
    private LinearLayout labelLayout;
    private TextView labelText;
    private MyListView bookListView;
    private Button addButton;
    private Button settingButton;
    private Button confirmButton;
    private ScrollView scrollView;

    /**
     * Display switches sent with the submit as "1" or "0"; all start on, and only the settings
     * dialog rows change them.
     */
    private boolean openComment = true;
    private boolean visibleStatus = true;
    private boolean relMerchandise = true;
    private boolean forShare = true;

    /**
     * Category options from the server; null until the category request succeeds, which
     * showCategoryDialog checks before opening.
     */
    private ArrayList<Category> categories;
    /**
     * Single chosen category; submitBook refuses to send while it is null, and fillForm rebuilds
     * it from the loaded list's id and name.
     */
    private Category selectedCategory;
    /**
     * Age options, with a synthetic all-ages entry of id 0 put first once loaded.
     */
    private ArrayList<Category> ages;
    /**
     * Chosen ages; the age dialog and fillForm replace this list as a whole rather than editing it
     * in place.
     */
    private ArrayList<Category> selectedAges;
    /**
     * Tag names shown in the tag dialog: at most ten from the server, plus any the user adds.
     */
    private ArrayList<String> tagOptions;
    /**
     * Chosen tag names, kept to three by dropping the oldest when a fourth is added.
     */
    private ArrayList<String> selectedTags;
    /**
     * Books in display order; the adapter, the reason editors, the delete buttons and submitBook
     * all read or change this one list.
     */
    private ArrayList<Book> books;
    /**
     * List being edited; when not null, its id is sent as bookListId on submit.
     */
    private BookSet editingBook;
    /**
     * False only after the detail request returns status 0, which sends the submit to the update
     * endpoint instead of add.
     */
    private boolean createMode;
    private BookSetActivity.BookItemAdapter bookAdapter;
    /**
     * Gate for reason edits; volatile because a Timer thread sets it back to true while the UI
     * thread reads it.
     */
    private volatile boolean canEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list_edit);
        // initViews must run first, because initData sets listeners and text on the views it looks
        // up.
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        backButton = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_name);
        nameInput = (EditText) findViewById(R.id.bool_list_name);
        introInput = (EditText) findViewById(R.id.bool_list_intro);
        categoryLayout = (LinearLayout) findViewById(R.id.linear_category);
        categoryText = (TextView) findViewById(R.id.linear_category_text);
        ageLayout = (LinearLayout) findViewById(R.id.linear_age);
        ageText = (TextView) findViewById(R.id.linear_age_text);
        labelLayout = (LinearLayout) findViewById(R.id.linear_label);
        labelText = (TextView) findViewById(R.id.linear_label_text);
        bookListView = (MyListView) findViewById(R.id.book_list);
        addButton = (Button) findViewById(R.id.book_add);
        settingButton = (Button) findViewById(R.id.book_setting);
        confirmButton = (Button) findViewById(R.id.book_confirm);
    }

    @Override
    protected void initData() {
        titleText.setText("我来开书单");
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        categoryLayout.setOnClickListener(this);
        ageLayout.setOnClickListener(this);
        labelLayout.setOnClickListener(this);

        canEdit = true;

        // The list and adapter exist before any request, so fillForm can add to books whenever the
        // detail arrives.
        books = new ArrayList<>();
        bookAdapter = new BookItemAdapter();
        bookListView.setAdapter(bookAdapter);
        // The option requests are only started here; their results arrive later and in no fixed
        // order.
        loadOptions();

        // A BookSet extra means edit: its id is used to fetch the full detail, and createMode
        // stays true until that fetch succeeds.
        Serializable data = getIntent().getSerializableExtra("book");
        if (data != null && data instanceof BookSet) {
            createMode = true;
            editingBook = (BookSet) data;
            loadBookDetail(String.valueOf(editingBook.getBookListId()));
        } else {
            createMode = true;
        }
    }

    /**
     * Fresh selection lists are made before the requests, so submitBook and the tag and age code
     * start with empty lists rather than null.
     */
    private void loadOptions() {
        selectedTags = new ArrayList<>();
        selectedAges = new ArrayList<>();
        loadCategories();
        loadAges();
        loadTags();
    }

    /**
     * Fetches category options for the category dialog; a failed request only prints the error, so
     * categories stays null and the dialog later warns instead of opening.
     */
    private void loadCategories() {
        OkHttpClientManager.getBuilder()
                .url("https://api.booklist.example/book-list/manager/category")
                .build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onSuccess(String response) {
                        LogUtils.logError(tag, "Type onResponse", response);
                        // A missing data field falls back to the empty default array, so the
                        // parser then gets an empty array.
                        JSONArray dataArr = JsonUtils.getJSONArray(response, "data", new JSONArray());
                        categories = JsonParser2.parseCategoryList(dataArr);
                    }
                });
    }

    /**
     * Fetches age options for the multi-select age dialog.
     */
    private void loadAges() {
        OkHttpClientManager.getBuilder()
                .url("https://api.booklist.example/book-list/manager/fit-age")
                .build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onSuccess(String response) {
                        LogUtils.logError(tag, "Age onResponse", response);
                        JSONArray dataArr = JsonUtils.getJSONArray(response, "data", new JSONArray());
                        ages = JsonParser2.parseCategoryNameList(dataArr);
                        // The all-ages entry goes first with id 0; submitBook skips id 0 when
                        // sending ages, so choosing it sends no age id for that entry.
                        Category item = new Category();
                        item.setCategoryId(0);
                        item.setName("全年龄段");
                        ages.add(0, item);
                    }
                });
    }

    /**
     * Fetches tag options and keeps only their names.
     */
    private void loadTags() {
        OkHttpClientManager.getBuilder()
                .url("https://api.booklist.example/book-list/manager/tag")
                .build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onSuccess(String response) {
                        LogUtils.logError(tag, "Label onResponse", response);
                        JSONArray dataArr = JsonUtils.getJSONArray(response, "data", new JSONArray());
                        ArrayList<Category> list = JsonParser2.parseCategoryUseCountList(dataArr);
                        ArrayList<String> tags = new ArrayList<>();
                        for (int i = 0; i<list.size(); i++) {
                            tags.add(list.get(i).getName());
                        }
                        tagOptions = tags;
                        // Only the first ten names are kept: for 14 names, subList(0, 10) keeps
                        // positions 0 to 9, and the copy into a new ArrayList stops tagOptions
                        // from being a view of the full list.
                        if (tagOptions.size() > 10) {
                            tagOptions = new ArrayList<>(tagOptions.subList(0, 10));
                        }
                    }
                });
    }

    /**
     * Fetches the full list being edited, showing progress until either callback dismisses it.
     */
    private void loadBookDetail(String listId) {
        showProgress();
        OkHttpClientManager.getBuilder()
                .url("https://api.booklist.example/book-list/manager/detail")
                .addParam("bookListId", listId)
                .build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        LogUtils.logBooleanError(tag, "onError" + e.toString(), true);
                        dismissProgress();
                        showToast("获取书单详情失败");
                    }

                    @Override
                    public void onSuccess(String response) {
                        LogUtils.logBooleanError(tag, "onSuccess" + response, true);
                        dismissProgress();
                        JSONObject jsonObj = JsonUtils.parseJSONObject(response, new JSONObject());
                        // statusCode 0 is success and 1 means the login has expired, which sends
                        // the user to log in. Any other code, including the -1 default when
                        // statusCode is absent, shows the server's msg.
                        int state = JsonUtils.getInt(jsonObj, "statusCode", -1);
                        switch (state) {
                            case 0:
                                // Only a successful detail load turns createMode off, so a failed
                                // load still submits as a new list.
                                createMode = false;
                                JSONObject data = JsonUtils.getJSONObject(jsonObj, "data", new JSONObject());
                                editingBook = JsonParser2.parseBookList(data);
                                // editingBook must be replaced by the parsed detail before
                                // fillForm reads from it.
                                fillForm();
                                break;
                            case 1:
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String msg = JsonUtils.getString(jsonObj, "msg", "");
                                showToast(msg);
                                break;
                        }
                    }
                });
    }

    /**
     * Creates a tag on the server from the tag dialog input; on success it also selects the tag
     * and adds it to the options.
     */
    private void addTag(final String tag) {
        OkHttpClientManager.postBuilder()
                .url("https://api.booklist.example/book-list/manager/tag")
                .addParam("tagName", tag)
                .build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        e.printStackTrace();
                        showToast("添加失败,请稍候重试");
                    }

                    @Override
                    public void onSuccess(String response) {
                        // BookSetActivity.this.tag is needed because the parameter named tag hides
                        // the activity's logging field.
                        LogUtils.logError(BookSetActivity.this.tag, "Type onResponse", response);
                        JSONObject jsonObj = JsonUtils.parseJSONObject(response, new JSONObject());
                        if (JsonUtils.getInt(jsonObj, "statusCode", -1) != 0) {
                            showToast(JsonUtils.getString(jsonObj, "msg", ""));
                            return;
                        }
                        // The tag is added to both lists, so the options can grow past ten. The
                        // selection is capped at three again by dropping the oldest: [a, b, c]
                        // plus d becomes [b, c, d].
                        selectedTags.add(tag);
                        tagOptions.add(tag);
                        if (selectedTags.size() > 3) {
                            selectedTags.remove(0);
                        }
                        // Redraws the dialog's chips so the new one shows as chosen, then clears
                        // the input for the next tag.
                        LogUtils.logBooleanError(BookSetActivity.this.tag, "tagAdapter", tagAdapter == null);
                        if (tagAdapter != null) {
                            tagAdapter.notifyDataChanged();
                        }
                        if (labelInput != null) {
                            labelInput.setText("");
                        }
                    }
                });

    }

    /**
     * Validates the form in a fixed order and stops at the first gap: name, then introduction,
     * then category, then at least one book. The category case opens the category dialog through
     * performClick.
     */
    private void submitBook() {
        String name = nameInput.getText().toString();
        String intro = introInput.getText().toString();
        if (StringUtils.isEmpty(name)) {
            showToast("请输入书单名称");
            nameInput.requestFocus();
        } else if (StringUtils.isEmpty(intro)) {
            showToast("请输入书单简介");
            introInput.requestFocus();
        } else if (selectedCategory == null) {
            showToast("请选择书单类型");
            categoryLayout.performClick();
        } else if (books == null || books.size() == 0) {
            showToast("您还未选择图书");
        } else {
            // createMode picks the endpoint: add for a new list, or update once a detail load has
            // succeeded.
            String url;
            if (!createMode) {
                url = "https://api.booklist.example/book-list/manager/update";
            } else {
                url = "https://api.booklist.example/book-list/manager/add";
            }
            // The first book's images string is sent as the list's primary image.
            String primaryImages =  books.get(0).getImages();

            PostBuilder builder = OkHttpClientManager.postBuilder();
            builder.url(url);
            builder.addParam("name", name);
            builder.addParam("introduce", intro);
            builder.addParam("categoryId", String.valueOf(selectedCategory.getCategoryId()));
            builder.addParam("primaryImg", primaryImages);
            builder.addParam("status", visibleStatus ? "1" : "0");
            builder.addParam("openComment", openComment ? "1" : "0");
            builder.addParam("relMershandise", relMerchandise ? "1" : "0");
            builder.addParam("forShare", forShare ? "1" : "0");
            // An edited list sends its id; a new one sends none.
            if (editingBook != null) {
                builder.addParam("bookListId", String.valueOf(editingBook.getBookListId()));
            }

            // Each chosen tag name goes as its own tagIds header rather than as a form field, so
            // three tags make three headers.
            for (int i = 0; i<selectedTags.size(); i++) {
                String tag = selectedTags.get(i);
                builder.addHeader(new Header("tagIds", tag));
            }

            // Age id 0 stands for "all ages" and is not sent
            for (int i = 0; i<selectedAges.size(); i++) {
                int ageId = selectedAges.get(i).getCategoryId();
                // Ages with ids 0, 3 and 5 send two fitAgeIds headers, 3 and 5.
                if (ageId != 0) {
                    builder.addHeader(new Header("fitAgeIds", String.valueOf(ageId)));
                }
            }

            // Books are sent in list order as one JSON array string in bookJson. Each entry holds
            // the book id as a string, its reason and an empty tags field; a book that fails to
            // serialise is logged and left out.
            JSONArray jsonArr = new JSONArray();
            for (int i = 0; i < books.size(); i++) {
                try {
                    JSONObject item = new JSONObject();
                    item.put("bookId", String.valueOf(books.get(i).getBookId()));
                    item.put("reason", books.get(i).getReason());
                    item.put("tags", "");
                    jsonArr.put(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            LogUtils.logError(tag, "bookJson", jsonArr.toString());
            builder.addParam("bookJson", jsonArr.toString());
            builder.build().enqueue(new StringCallback() {
                @Override
                public void onFailure(Call call, Exception e) {
                    e.printStackTrace();
                    LogUtils.logError(tag, "onResponse", e.toString());
                    showToast("添加失败,请稍候重试");
                }

                @Override
                public void onSuccess(String response) {
                    LogUtils.logBooleanError(tag, "onSuccess" + response, true);
                    JSONObject jsonObj = JsonUtils.parseJSONObject(response, new JSONObject());
                    int state = JsonUtils.getInt(jsonObj, "statusCode", -1);
                    // Same status handling as the detail load; success picks its toast by
                    // createMode and closes the screen.
                    switch (state) {
                        case 0:
                            if (!createMode) {
                                showToast("书单修改成功");
                            } else {
                                showToast("书单添加成功");
                            }
                            finish();
                            break;
                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String msg = JsonUtils.getString(jsonObj, "msg", "");
                            showToast(msg);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Copies the loaded detail into the form views and into the selection fields that submitBook
     * reads.
     */
    private void fillForm() {
        titleText.setText("编辑书单");
        nameInput.setText(editingBook.getName());
        introInput.setText(editingBook.getIntroduce());
        categoryText.setText(editingBook.getCategoryName());
        // Books are appended, not replaced, so any already in the list stay ahead of the loaded
        // ones.
        books.addAll(editingBook.getBooks());
        bookAdapter.notifyDataSetChanged();

        selectedCategory = new Category();
        selectedCategory.setCategoryId(editingBook.getCategoryId());
        selectedCategory.setName(editingBook.getCategoryName());

        selectedAges = new ArrayList<>();
        // An empty fitAgeId means all ages, which is shown and stored as the id 0 entry.
        if (StringUtils.isEmpty(editingBook.getFitAgeId())) {
            ageText.setText("全年龄段");
            Category categary = new Category();
            categary.setCategoryId(0);
            categary.setName("全年龄段");
            selectedAges.add(categary);
        } else {
            ageText.setText(editingBook.getFitAge());
            // Ids and names come as two parallel comma lists matched by index: ids "3,5" with
            // names "A,B" build id 3 named A and id 5 named B.
            String[] ageIds = editingBook.getFitAgeId().split(",");
            String[] ages = editingBook.getFitAge().split(",");
            for (int i = 0; i<ageIds.length; i++) {
                Category categary = new Category();
                categary.setCategoryId(Integer.parseInt(ageIds[i]));
                categary.setName(ages[i]);
                selectedAges.add(categary);
            }
        }

        // Tag names are joined with commas only between items, so [x, y] shows "x,y". Only the
        // label text is set here; selectedTags keeps whatever the tag dialog chose.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i<editingBook.getTag().size(); i++) {
            builder.append((String) editingBook.getTag().get(i));
            if (i != editingBook.getTag().size() - 1) {
                builder.append(",");
            }
        }
        labelText.setText(builder.toString());
    }

    /**
     * Opens a single-choice category dialog. It only warns while categories is null or empty,
     * which covers a request that failed or has not yet returned.
     */
    private void showCategoryDialog() {
        if (categories == null || categories.size() == 0) {
            showToast("获取分类信息失败");
            return;
        }
        final Dialog dialog = new Dialog(BookSetActivity.this, R.style.ScreenDialog);
        final View inflate = LayoutInflater.from(BookSetActivity.this).inflate(R.layout.layout_dialog_category_single, null);
        Window window = dialog.getWindow();
        // Side padding of 50 pixels, full width and wrapped height; every dialog in this class
        // repeats the same window setup.
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        final SortSingleAdapter adapter = new SortSingleAdapter(categories, BookSetActivity.this, false);
        // Picking a row closes the dialog and sets the category at once, which is why the ok
        // button is hidden.
        adapter.setListener(new SortSingleAdapter.OnSortSelectListener() {
            @Override
            public void onSelected(int position) {
                dialog.dismiss();
                selectedCategory = categories.get(position);
                categoryText.setText(selectedCategory.getName());
            }
        });
        ListView listView = (ListView) inflate.findViewById(R.id.sort_list);
        listView.setAdapter(adapter);

        TextView title = (TextView) inflate.findViewById(R.id.list_title);
        View okTv = inflate.findViewById(R.id.ok);
        View cancel = inflate.findViewById(R.id.cancel);

        title.setText("选择分类");
        okTv.setVisibility(View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens a multi-choice age dialog over the ages list, applying the picks only when ok is
     * pressed.
     */
    private void showAgeDialog() {
        if (ages == null || ages.size() == 0) {
            showToast("获取年龄信息失败");
            return;
        }
        final Dialog dialog = new Dialog(BookSetActivity.this, R.style.ScreenDialog);
        View inflate = LayoutInflater.from(BookSetActivity.this).inflate(R.layout.layout_dialog_category_batch, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        final BookSortBatchAdapter adapter = new BookSortBatchAdapter(ages, BookSetActivity.this);
        ListView listView = (ListView) inflate.findViewById(R.id.sort_list);
        listView.setAdapter(adapter);

        TextView title = (TextView) inflate.findViewById(R.id.list_title);
        View okTv = inflate.findViewById(R.id.ok);
        View cancel = inflate.findViewById(R.id.cancel);

        title.setText("选择年龄");
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // With nothing checked, ok just closes the dialog and the previous age selection
                // stays.
                if (adapter.getCheckedPositions().size() > 0) {
                    // Every key in the adapter's map is taken as a chosen position, whatever its
                    // Boolean value. Positions index into ages, where the all-ages entry is
                    // position 0.
                    Iterator<Map.Entry<Integer, Boolean>> iterator = adapter.getCheckedPositions().entrySet().iterator();
                    selectedAges = new ArrayList<>();
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, Boolean> next = iterator.next();
                        Integer key = next.getKey();
                        selectedAges.add(ages.get(key));
                    }

                    StringBuilder builder = new StringBuilder();
                    Iterator<Category> ageIterator = selectedAges.iterator();
                    while (ageIterator.hasNext()) {
                        Category age = ageIterator.next();
                        builder.append(age.getName()).append(",");
                    }
                    // Names are joined with a trailing comma, which the substring drops: "A,B,"
                    // becomes "A,B".
                    String ageString = builder.toString();
                    ageText.setText(ageString.substring(0, ageString.length() - 1));
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens the tag dialog. Unlike the other dialogs it accepts an empty option list, so tags can
     * still be added.
     */
    private void showTagDialog() {
        if (tagOptions == null) {
            showToast("获取标签信息失败");
            return;
        }
        final Dialog dialog = new Dialog(BookSetActivity.this, R.style.ScreenDialog);
        View inflate = LayoutInflater.from(BookSetActivity.this).inflate(R.layout.layout_dialog_label_add, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The label summary is written only when the dialog is cancelled, by back or by a touch
        // outside; an empty selection leaves the old text.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (selectedTags != null && selectedTags.size() > 0) {
                    StringBuilder builder = new StringBuilder();
                    Iterator<String> iterator = selectedTags.iterator();
                    while (iterator.hasNext()) {
                        String tag = iterator.next();
                        builder.append(tag).append(",");
                    }
                    String tagString = builder.toString();
                    labelText.setText(tagString.substring(0, tagString.length() - 1));
                }
            }
        });

        TextView title = (TextView) inflate.findViewById(R.id.list_title);
        // The input and adapter are kept in fields so addTag and onTagClick can refresh them after
        // this method returns.
        labelInput = (EditText) inflate.findViewById(R.id.label_text);
        final Button labelAdd = (Button) inflate.findViewById(R.id.label_add);
        final TagFlowLayout flowLayout = (TagFlowLayout) inflate.findViewById(R.id.flow_layout);

        title.setText("贴标签");

        labelAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tag = labelInput.getText().toString();
                // Input made only of spaces is refused, but a non-blank tag is sent untrimmed.
                if (!StringUtils.isEmpty(tag.trim())) {
                    addTag(tag);
                } else {
                    showToast("请先输入标签");
                }
            }
        });

        // Chips are built from tagOptions itself, so additions to that list appear after
        // notifyDataChanged. A chip whose name is in selectedTags is drawn orange; the others are
        // gray.
        tagAdapter = new TagAdapter<String>(tagOptions) {
            @Override
            public View getView(FlowLayout parent, int position, String tagName) {
                TextView view = (TextView) LayoutInflater.from(BookSetActivity.this)
                        .inflate(R.layout.layout_book_set_flow_label, flowLayout, false);
                view.setText(tagName);
                if (selectedTags != null && selectedTags.contains(tagName)) {
                    view.setTextColor(getResources().getColor(R.color.common_orange));
                    view.setBackgroundResource(R.drawable.common_round_orange_linear_shape);
                } else {
                    view.setTextColor(getResources().getColor(R.color.common_text89));
                    view.setBackgroundResource(R.drawable.common_round_gray_linear_shape);
                }
                return view;
            }
        };
        flowLayout.setAdapter(tagAdapter);
        flowLayout.setOnTagClickListener(this);
    }
    /**
     * Set by each showTagDialog call and null before the first one.
     */
    private EditText labelInput;
    private TagAdapter tagAdapter;

    /**
     * Shows the four display switches. Its check boxes are disabled so taps land on the rows,
     * whose ids onClick handles.
     */
    private void showSettingDialog() {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View inflate = LayoutInflater.from(this).inflate(R.layout.layout_dialog_book_set_setting, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        TextView title = (TextView) inflate.findViewById(R.id.list_title);
        LinearLayout vcLayout = (LinearLayout) inflate.findViewById(R.id.audio_visible_comment);
        commentCheck = (CheckBox) inflate.findViewById(R.id.audio_visible_comment_check);
        LinearLayout voLayout = (LinearLayout) inflate.findViewById(R.id.audio_visible_out);
        outCheck = (CheckBox) inflate.findViewById(R.id.audio_visible_out_check);
        LinearLayout vpLayout = (LinearLayout) inflate.findViewById(R.id.audio_visible_product);
        productCheck = (CheckBox) inflate.findViewById(R.id.audio_visible_product_check);
        LinearLayout vlLayout = (LinearLayout) inflate.findViewById(R.id.audio_visible_lib);
        libCheck = (CheckBox) inflate.findViewById(R.id.audio_visible_lib_check);

        // Boxes start from the current fields, so reopening the dialog shows earlier toggles.
        commentCheck.setChecked(openComment);
        outCheck.setChecked(visibleStatus);
        productCheck.setChecked(relMerchandise);
        libCheck.setChecked(forShare);

        commentCheck.setEnabled(false);
        outCheck.setEnabled(false);
        productCheck.setEnabled(false);
        libCheck.setEnabled(false);

        vcLayout.setOnClickListener(this);
        voLayout.setOnClickListener(this);
        vpLayout.setOnClickListener(this);
        vlLayout.setOnClickListener(this);

        title.setText("设置");
    }
    /**
     * Kept so onClick can flip the box of the tapped row; they are null until the settings dialog
     * has been shown, and that dialog is the only place their rows exist.
     */
    private CheckBox commentCheck;
    private CheckBox outCheck;
    private CheckBox productCheck;
    private CheckBox libCheck;

    /**
     * Routes every click this activity listens for: the form rows and buttons, and the rows of the
     * settings dialog.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.linear_category:
                showCategoryDialog();
                break;
            case R.id.linear_age:
                showAgeDialog();
                break;
            case R.id.linear_label:
                showTagDialog();
                break;
            case R.id.book_setting:
                showSettingDialog();
                break;
            case R.id.book_confirm:
                submitBook();
                break;
            case R.id.audio_visible_comment:
                // Each settings row flips its box and copies the new state into the field that
                // submitBook sends.
                commentCheck.setChecked(!commentCheck.isChecked());
                openComment = commentCheck.isChecked();
                break;
            case R.id.audio_visible_out:
                outCheck.setChecked(!outCheck.isChecked());
                visibleStatus = outCheck.isChecked();
                break;
            case R.id.audio_visible_product:
                productCheck.setChecked(!productCheck.isChecked());
                relMerchandise = productCheck.isChecked();
                break;
            case R.id.audio_visible_lib:
                libCheck.setChecked(!libCheck.isChecked());
                forShare = libCheck.isChecked();
                break;
            case R.id.book_add:
                // Opens book search with from set to 102; a picked book comes back through
                // onActivityResult under request code 1001.
                Intent intent = new Intent(this, BookSearchActivity.class);
                intent.putExtra("from", 102);
                startActivityForResult(intent, 1001);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == 1002) {
            Book book = (Book) data.getSerializableExtra("book");
            book.setReason("");
            books.add(books.size(), book);
            // Ignore text watcher updates while the list is rebuilt
            canEdit = false;
            bookAdapter.notifyDataSetChanged();
            // Message -1 is the handler's scroll-to-bottom signal, delayed so it runs after the
            // list refresh has been handled.
            handler.sendEmptyMessageDelayed(-1, 500);
            // A one-shot Timer turns edits back on from its own thread, then cancels itself so
            // that thread ends.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    canEdit = true;
                    timer.cancel();
                }
            }, 1000);
        }
    }

    /**
     * Created on the thread that builds the activity, so the scroll requests it receives run on
     * the UI thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == -1) {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }
    };

    @Override
    public boolean onTagClick(View view, int i, FlowLayout flowLayout) {
        if (selectedTags == null) {
            selectedTags = new ArrayList<>();
        }
        if (!selectedTags.contains(tagOptions.get(i))) {
            selectedTags.add(tagOptions.get(i));
            if (selectedTags.size() > 3) {
                selectedTags.remove(0);
            }
        } else {
            selectedTags.remove(tagOptions.get(i));
        }
        if (tagAdapter != null) {
            tagAdapter.notifyDataChanged();
        }
        return true;
    }

    /**
     * Shows each book as a row with its number, name, first image, editable reason and a delete
     * button, all reading the shared books list.
     */
    private class BookItemAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public BookItemAdapter() {
            inflater = LayoutInflater.from(BookSetActivity.this);
        }

        @Override
        public int getCount() {
            return books.size();
        }

        @Override
        public Object getItem(int i) {
            return books.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and the recycled view is ignored, so each row
            // gets fresh listeners bound to its current position.
            View layout = inflater.inflate(R.layout.item_book_list_add, null);
            TextView numberText = (TextView) ViewCacheUtil.findCachedView(layout, R.id.book_number);
            TextView nameText = (TextView) ViewCacheUtil.findCachedView(layout, R.id.book_name);
            ImageView imageView = (ImageView) ViewCacheUtil.findCachedView(layout, R.id.book_image);
            EditText introEdit = (EditText) ViewCacheUtil.findCachedView(layout, R.id.book_intro);
            Button deleteButton = (Button) ViewCacheUtil.findCachedView(layout, R.id.book_delete);
            Button changeButton = (Button) ViewCacheUtil.findCachedView(layout, R.id.book_change);

            Book book = books.get(position);
            // Rows are numbered from 1: position 0 shows the prefix followed by 1.
            numberText.setText(String.valueOf("书名"+ (position + 1)));
            nameText.setText(book.getName());
            // Only the first of the comma-separated images is loaded.
            ImageLoader.getInstance().displayImage(book.getImages().split(",")[0], imageView);
            // The reason is set before the watcher is attached, so filling the row does not write
            // back into the book.
            introEdit.setText(book.getReason());
            introEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Writes the edit into the book at this row's position. The write is skipped
                    // while canEdit is off, or if the position is past the end after a delete.
                    if (position < books.size() && canEdit)  {
                        books.get(position).setReason(editable.toString());
                    }
                }
            });
            introEdit.setTag(book.getBookId());
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removing by the bound position and then refreshing renumbers and rebinds
                    // every row.
                    books.remove(position);
                    bookAdapter.notifyDataSetChanged();
                }
            });
            changeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            return layout;
        }
    }
}
