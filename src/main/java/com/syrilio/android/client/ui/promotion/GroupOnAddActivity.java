/*
 * Lets the user search the on-shelf merchandise, page through the results and pick one to set up a
 * group-buy for it. initView finds the views and then calls initData, which wires the listeners
 * and requests page 1 with no name filter. Every request goes through loadPage, which either shows
 * a last-page toast, shows an offline message, or posts the query and hands the reply to
 * GroupOnSearchCallback with this activity. currentPage and totalPages are the paging state that
 * load-more, search and the retry views all read and reset.
 */
package com.syrilio.android.client.ui.promotion;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.GoodListAdapter;
import com.syrilio.android.client.model.Merchandise;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.builder.FormRequestBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

/**
 * 添加拼团
 * <br>
 * 搜索到商品后跳转到修改拼团活动页面
 */
public class GroupOnAddActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, LoadMoreListView.OnLoadMoreListener {

    static final String TAG = GroupOnAddActivity.class.getSimpleName();

    private ImageView backButton;
    private EditText searchEdit;
    private Button searchButton;
    private LinearLayout menuLayout;
    /**
     * Starts false, so the search button finishes the activity until non-blank text is typed;
     * SearchTextWatcher keeps it in step with the button label.
     */
    private boolean hasSearchText;

    /**
     * Paging state shared by loadPage, onLoadMore and onClick, and package-private, so other
     * classes in this package can reach it too. A totalPages of 0 turns off the last-page check in
     * loadPage.
     */
    int currentPage = 1, totalPages = 1;
    ArrayList<Merchandise> goods;
    GoodListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_search);
        backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchButton = (Button) findViewById(R.id.search_btn);
        menuLayout = (LinearLayout) findViewById(R.id.swipemenu_linear);
        loadMoreListView = (LoadMoreListView) findViewById(R.id.goods_listview);
        networkView = findViewById(R.id.common_network);
        messageView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);
        initData();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        searchEdit.setHint(getString(R.string.please_book_name_hint));
        searchButton.setOnClickListener(this);
        searchEdit.setOnEditorActionListener(this);
        menuLayout.setVisibility(View.GONE);
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);
        searchEdit.addTextChangedListener(new SearchTextWatcher());

        goods = new ArrayList<>();
        adapter = new GoodListAdapter(this, goods);
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setAdapter(adapter);
        loadMoreListView.setOnItemClickListener(this);
        // The edit box is still empty here, so the first request carries no merchandiseName and
        // lists all on-shelf goods.
        loadPage(currentPage);
    }

    /**
     * 加载每一页数据
     */
    private void loadPage(int p) {
        String name = searchEdit.getText().toString().trim();
        // onLoadMore raises currentPage before calling here, so with totalPages 1 a load-more asks
        // for page 2, gets the last-page toast and sends no request.
        if (p > totalPages && totalPages != 0) {
            showToast(getString(R.string.request_last));
            loadMoreListView.onLoadMoreComplete();// 加载更多完成
        } else if (!NetworkUtils.isConnected(this)) {
            // 网络异常
            if (p == 1) {
                showNetError(true);// 显示网络异常
            } else {
                showToast(getString(R.string.request_check_net));
                // Rolls currentPage back to the last page that loaded, so the next load-more asks
                // for the same page again instead of skipping one.
                currentPage = p - 1;
            }
            loadMoreListView.onLoadMoreComplete();
        } else {
            // Only a load into an empty list resets totalPages and shows the blocking loading box;
            // later pages rely on the list's own load-more state.
            if (goods == null || goods.size() == 0) {
                totalPages = 1;
                showDataNull(false);// 隐藏异常、空数据布局
                showLoading();// 显示等待框
            }
            FormRequestBuilder builder = HttpClient.post();
            if (!StringUtils.isEmpty(name)) {
                builder.addParam("merchandiseName", name);
            }
            // perPage is always 10, so page p covers items 10*(p-1)+1 to 10*p of the result, e.g.
            // page 3 is items 21 to 30.
            builder.addParam("searchType", String.valueOf(1))
                    .addParam("page", String.valueOf(p))
                    .addParam("perPage", String.valueOf(10))
                    .url("https://api.shop.example/merchandise/manager/up-shelves")
                    .build().execute(new GroupOnSearchCallback(this));
        }
    }

    @Override
    public void onLoadMore() {
        currentPage++;
        loadPage(currentPage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_tonglif_back:
                finish();
                break;
            case R.id.search_btn:
                // The button reads 搜索 while there is text and 取消 otherwise, so the same tap either
                // starts a fresh search or leaves the screen.
                if (hasSearchText) {
                    // clear data and search
                    if (!ListUtils.isEmpty(goods)) {
                        goods.clear();
                        adapter.notifyDataSetChanged();
                    }
                    currentPage = 1;
                    totalPages = 1;
                    loadPage(currentPage);
                    // 隐藏输入法
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                } else {
                    this.finish();
                }
                break;
            case R.id.common_network:
                // 网络异常
                if (NetworkUtils.isConnected(this)) {
                    showNetError(false);// 隐藏网络异常布局
                    // 重新加载
                    loadPage(currentPage);
                } else {
                    showToast(getString(R.string.request_check_net));
                }
                break;
            case R.id.common_error:
                // 服务器或请求处理异常
                showDataError(false);// 隐藏服务器异常布局
                loadPage(currentPage);
                break;
        }
    }

    class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @SuppressWarnings("deprecation")
        @Override
        public void afterTextChanged(Editable s) {
            String key = searchEdit.getText().toString().trim();
            // When StringUtils.isInvalidInput rejects the key, neither the label nor hasSearchText
            // changes, so the previous state stays in force.
            if (!StringUtils.isInvalidInput(GroupOnAddActivity.this, key)) {
                if (key.length() > 0) {
                    searchButton.setText("搜索");
                    hasSearchText = true;
                } else {
                    searchButton.setText("取消");
                    hasSearchText = false;
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the end of goods have no Merchandise behind them and are ignored.
        if (position < goods.size()) {
            Merchandise merchandise = goods.get(position);
            Intent intent = new Intent(this, GroupOnEditActivity.class);
            intent.putExtra("from", "Good");
            intent.putExtra("Good", merchandise);
            startActivity(intent);
            // Finishing here means going back from the edit screen skips this search screen.
            finish();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Both the keyboard's search action and a hardware Enter key go through the search button,
        // so they behave exactly like a tap.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // Enter sends a down and an up event; acting only on the down event, or on IME actions
            // that carry no event, keeps one press from searching twice, and returning true
            // consumes the up event as well.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                searchButton.performClick();
            }
            return true;
        }
        return false;
    }

    Handler handler = new GroupOnAddHandler(this);
}
