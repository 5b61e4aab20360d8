/*
 * Searches on-shelf merchandise by name, page by page, and opens DiscountAddActivity for the
 * tapped item. loadGoods builds the request from the search box and the page number and hands the
 * response to GoodsLoadCallback with this activity. handler applies results: message 1 carries an
 * ArrayList of Merchandise to show, and message 2 clears the list. page and maxPage are shared by
 * onLoadMore, the search button and the retry views. goods is the one list the adapter reads, so
 * it is cleared and appended in place. The search button doubles as a cancel button depending on
 * hasSearchText, which SearchTextWatcher keeps current.
 */
package com.syrilio.android.client.ui.promotion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

/**
 * @Description: 搜索并选择商品
 */

public class GoodAddListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, LoadMoreListView.OnLoadMoreListener {
    private ImageView backButton;
    private EditText searchEdit;
    private Button searchButton;
    private LinearLayout menuLayout;

    /**
     * True when the trimmed search box holds text that passed the illegal-character check; it
     * decides whether the search button searches or closes the screen.
     */
    private boolean hasSearchText;
    GoodListAdapter goodAdapter;
    ArrayList<Merchandise> goods;
    int page = 1;
    /**
     * Highest page loadGoods will request; a value of 0 turns that limit off, and new searches
     * reset it to 1.
     */
    int maxPage = 1;

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates the activity.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ArrayList<Merchandise> tempGoods = (ArrayList<Merchandise>) msg
                            .obj;
                    // loadComplete is called here only while page is below maxPage.
                    if (page < maxPage) {

                        listView.loadComplete();
                    }
                    // A first page binds a new adapter over goods; an empty or null first page
                    // shows the error view instead.
                    if (page == 1) {
                        if (tempGoods != null && tempGoods.size() > 0) {

                            goods.addAll(tempGoods);
                            goodAdapter = new GoodListAdapter(
                                    GoodAddListActivity.this, goods);
                            listView.setAdapter(goodAdapter);
                        } else {
                            showErrorView(true);
                        }

                    } else {
                        // Later pages append to the list the adapter already holds, so a notify is
                        // enough.
                        goods.addAll(tempGoods);
                        goodAdapter.notifyDataSetChanged();
                    }


                    break;
                case 2:
                    // Clears any listed rows, or shows the error view when nothing is listed.
                    if (!ListUtils.isEmpty(goods)) {
                        goods.clear();
                        goodAdapter.notifyDataSetChanged();
                    } else {
                        showErrorView(true);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_search);

        backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchButton = (Button) findViewById(R.id.search_btn);
        menuLayout = (LinearLayout) findViewById(R.id.swipemenu_linear);
        listView = (LoadMoreListView) findViewById(R.id.goods_listview);
        networkView = findViewById(R.id.common_network);
        messageView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);


        initEvents();
    }

    @Override
    protected void initEvents() {
        backButton.setOnClickListener(this);
        searchEdit.setHint("商品名称");
        searchButton.setOnClickListener(this);
        menuLayout.setVisibility(View.GONE);
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnEditorActionListener(this);

        goods = new ArrayList<Merchandise>();
        goodAdapter = new GoodListAdapter(this, goods);
        listView.setLoadMoreListen(this);
        listView.setAdapter(goodAdapter);
        listView.setOnItemClickListener(this);

        loadGoods(page);
    }

    /**
     * The page parameter shadows the field. Example: with maxPage 3, onLoadMore raises page to 4;
     * since 4 > 3, the last-page toast shows and no request is sent.
     */
    private void loadGoods(final int page) {
        String searchKey = searchEdit.getText().toString().trim();
        if (page > maxPage && maxPage != 0) {
            showToast(getString(R.string.request_last));
            listView.loadComplete();
            return;
        }
        // Offline on page 1 shows the full network view. On later pages it only toasts and rolls
        // this.page back by one, so the next load-more asks for the same page again.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            if (page == 1) {
                showNetworkView(true);
            } else {
                showToast(getString(R.string.request_check_net));
                this.page = page - 1;
            }
            listView.loadComplete();

            return;
        }
        // 第一次进入或者刷新,显示等待界面
        if (goods == null || goods.size() == 0) {
            // An empty list counts as a fresh start: maxPage returns to 1 and a progress dialog
            // covers the request.
            maxPage = 1;
            showMessageView(false);
            showProgressDialog();
        }

        // Requests ten items per page, filtered by the trimmed name. An empty name is sent as-is,
        // which is how the first load from initEvents runs.
        HttpClient.get().
                url("https://api.shop.example/merchandise/manager/up-shelves").
                addParams("merchandiseName", searchKey).
                addParams("page", String.valueOf(page)).
                addParams("perPage", String.valueOf(10)).
                addParams("searchType", String.valueOf(1)).
                build().execute(new GoodsLoadCallback(this));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both retry views reload the current page without resetting paging; the network view
            // first rechecks connectivity.
            case R.id.common_error:
                showErrorView(false);
                loadGoods(page);
                break;
            case R.id.common_network:
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    showNetworkView(false);
                    loadGoods(page);
                }
                break;
            case R.id.titlebar_tonglif_back:
                finish();
                break;
            case R.id.search_btn:
                // Clearing goods and resetting paging before loading makes the response take the
                // first-page branch in handler; the keyboard is hidden afterwards.
                if (hasSearchText) {
                    if (!ListUtils.isEmpty(goods)) {
                        goods.clear();
                        goodAdapter.notifyDataSetChanged();
                    }
                    page = 1;
                    maxPage = 1;
                    loadGoods(page);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView()
                                .getWindowToken(), 0);
                    }
                } else {
                    // When hasSearchText is false the button closes the screen; the watcher labels
                    // it 取消 in that state.
                    finish();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Taps at or beyond goods.size() are ignored. The chosen Merchandise goes to
        // DiscountAddActivity as a Serializable under "Good".
        if (position < goods.size()) {
            Intent showGoodDetailIntent =
                    new Intent(GoodAddListActivity.this, DiscountAddActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("Good", goods.get(position));
            showGoodDetailIntent.putExtras(bundle);
            startActivity(showGoodDetailIntent);
        }

    }

    @Override
    public void onLoadMore() {
        // page is raised before the call so that loadGoods receives the target page; loadGoods
        // lowers it again when offline.
        loadGoods(++page);
    }

    class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        /**
         * When the key contains an illegal character, the button and hasSearchText keep their
         * previous state. The length check uses the trimmed text, so whitespace alone does not
         * count as search text.
         */
        @Override
        public void afterTextChanged(Editable s) {
            String currentKey = searchEdit.getText().toString().trim();
            if (!StringUtils.containsIllegalCharacter(GoodAddListActivity.this,
                    currentKey)) {
                if (currentKey.length() > 0) {
                    searchButton.setText("搜索");
                    hasSearchText = true;
                } else {
                    searchButton.setText("取消");
                    hasSearchText = false;
                }
            }

        }

    }

    /**
     * Treats the keyboard's search action or the Enter key as a tap on the search button. Key
     * events click only on ACTION_DOWN, so one press does not search twice. A null event from the
     * IME action clicks once. Returning true consumes the event either way.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                searchButton.performClick();
            }
            return true;
        }
        return false;
    }
}
