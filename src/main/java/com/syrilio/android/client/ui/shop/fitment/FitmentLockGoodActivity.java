/*
 * Lets the user pick a good for one of the shop-decoration edit screens from a paged, searchable
 * list fetched over HTTP. The tab picks the endpoint (agent goods, or agent and self-run goods),
 * the search box supplies the name filter, and each scroll to the list's end asks for the next
 * page of 10. Each request's callback parses the JSON into the shared goods list and posts code
 * 1003 or 1004 to the handler. The handler either redraws the list or handles the failure. Tapping
 * a row sends the chosen Good to the screen named by the "from" extra.
 */
package com.syrilio.android.client.ui.shop.fitment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.LimitedGoodsAdapter;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.CheckButton;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择商品 (代理商品/自营商品)
 */
public class FitmentLockGoodActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener {
    private View titleBack;
    private LoadMoreListView goodListView;
    private View networkView, messageView;
    private EditText searchEdit;
    private Button searchButton;
    // agent goods(0)/agent and self-run goods(1)
    private View agentLine, agentLayout;
    private CheckButton agentCheck;
    private View selfLine, selfLayout;
    private CheckButton selfCheck;
    // data load
    private int page = 1;
    /**
     * Page count from the last successful response. A value of 0 means unknown and never blocks a
     * load.
     */
    private int totalPages = 1;
    private LimitedGoodsAdapter goodAdapter;
    /**
     * Backing list handed to goodAdapter. It is cleared by page-1 results and appended to by later
     * pages.
     */
    private ArrayList<Good> goods;
    /**
     * Reused for each row tap; it is set only when fromName matches one of the edit screens.
     */
    private Intent intent;
    // 搜索类型：0 全店代理商品，1 代理/自营商品
    private int searchType;
    // 是否输入了不为空数据
    private boolean hasKeyword;

    /**
     * Simple class name of the screen that opened this one, read from the "from" extra. It decides
     * where a tapped good is sent.
     */
    private String fromName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_search_goods);
        //title
        titleBack = findViewById(R.id.title_back);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchButton = (Button) findViewById(R.id.search_btn);
        //tab
        agentLine = findViewById(R.id.lock_line);
        agentLayout = findViewById(R.id.lock_linear);
        agentCheck = (CheckButton) findViewById(R.id.lock_linear_check);
        selfLine = findViewById(R.id.self_line);
        selfLayout = findViewById(R.id.self_linear);
        selfCheck = (CheckButton) findViewById(R.id.self_linear_check);
        goodListView = (LoadMoreListView) findViewById(R.id.good_listview);
        // empty states
        networkView = findViewById(R.id.common_network);
        messageView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);
        ((TextView) findViewById(R.id.common_no_message_tip)).setText("暂无商品");

        initData();
    }

    @Override
    protected void initData() {
        // A missing stored shopInfo sends the user to login with a toast. The rest of setup and
        // the first load run either way.
        if ((Shop) PreferenceUtils.getObject(this, "shopInfo", null) == null) {
            showToastById(R.string.fail_shop_info);
            openActivity(LoginActivity.class);
        }
        searchEdit.setHint("搜索全店代理商品");
        goods = new ArrayList<>();
        //listview
        goodAdapter = new LimitedGoodsAdapter(this, goods);
        goodListView.setOnItemClickListener(this);
        goodListView.setLoadMoreListen(this);
        goodListView.setAdapter(goodAdapter);

        titleBack.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        agentLayout.setOnClickListener(this);
        agentCheck.setOnClickListener(this);
        selfLayout.setOnClickListener(this);
        selfCheck.setOnClickListener(this);
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);
        // search
        searchEdit.addTextChangedListener(new SearchTextWatcher());

        fromName = getIntent().getStringExtra("from");
        // data load
        searchType = 0;
        // The first load is page 1 of the agent-goods endpoint, with the search box still empty.
        loadGoods(page);
    }

    /*--------------tab切换--------------------*/
    private void switchType(int type) {
        searchType = type;
        // Changing tab restarts at page 1, so the success callback clears the old tab's rows
        // before adding the new ones.
        page = 1;
        // Types other than 0 and 1 only reset searchType and page, without loading.
        switch (type) {
            case 0:
                agentLine.setVisibility(View.VISIBLE);
                selfLine.setVisibility(View.INVISIBLE);
                searchEdit.setHint("搜索全店代理商品");
                loadGoods(page);
                break;
            case 1:
                agentLine.setVisibility(View.INVISIBLE);
                selfLine.setVisibility(View.VISIBLE);
                searchEdit.setHint("搜索代理/自营商品");
                loadGoods(page);
                break;
        }
    }

    /**
     * onItemCLick for good
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the number of loaded goods are ignored.
        if (position < goods.size()) {
            String ieditActivityName = FitmentNavIEditActivity.class.getSimpleName();
            String teditActivityName = FitmentNavTEditActivity.class.getSimpleName();
            String sadActivityName = FitmentAdSEditActivity.class.getSimpleName();
            String radActivityName = FitmentAdREditActivity.class.getSimpleName();
            String recomActivityName = FitmentRecomEditActivity.class.getSimpleName();
            // Each edit screen is matched by its simple class name, which the opener has to pass
            // as "from".
            if (!StringUtils.isEmpty(fromName)) {
                if (fromName.equals(ieditActivityName)) {
                    intent = new Intent(this, FitmentNavIEditActivity.class);
                } else if (fromName.equals(teditActivityName)) {
                    intent = new Intent(this, FitmentNavTEditActivity.class);
                } else if (fromName.equals(sadActivityName)) {
                    intent = new Intent(this, FitmentAdSEditActivity.class);
                } else if (fromName.equals(radActivityName)) {
                    intent = new Intent(this, FitmentAdREditActivity.class);
                } else if (fromName.equals(recomActivityName)) {
                    intent = new Intent(this, FitmentRecomEditActivity.class);
                }
                // The chosen Good goes to the next screen as the "good" extra; this screen stays
                // open beneath it.
                intent.putExtra("good", goods.get(position));
                startActivity(intent);
            }
        }
    }

    /*--------------商品加载--------------------*/
    private void loadGoods(int currentPage) {
        // The trimmed box text is sent as merchandiseName, so typing "  shoe " queries "shoe".
        String goodTitle = searchEdit.getText().toString().trim();
        // Example: with totalPages 3, a request for page 4 ends here and tells the list everything
        // is loaded. A totalPages of 0 never stops a load.
        if (currentPage > totalPages && totalPages != 0) {
            goodListView.onAllLoaded();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // Offline on page 1 shows the full network view. On later pages it shows a toast, steps
            // page back and keeps the rows already loaded.
            if (currentPage == 1) {
                setLoadingState(true);
            } else {
                showToast(getString(R.string.request_check_net));
                page--;
            }
            goodListView.onLoadComplete();
            return;
        }
        // setListState and the progress indicator run only for a first page or an empty list, so
        // scroll loads keep the current rows on screen.
        if (goods.size() == 0 || currentPage == 1) {
            setListState(false);
            showProgress();
        }
        // searchType 0 uses the agent-all endpoint and 1 the search endpoint. Both get the same
        // name, page and perPage parameters.
        String mUrl = searchType == 0 ? "http://api.shop.example/merchandise/manager/agent-shop-all" : "http://api.shop.example/merchandise/manager/search";
        LogUtils.logError(tag, "merchandiseName", goodTitle);
        LogUtils.logError(tag, "mUrl", mUrl);
        GetBuilder getBuilder = OkHttpClientManager.getBuilder();
        getBuilder.addParam("merchandiseName", goodTitle);
        getBuilder.addParam("page", String.valueOf(currentPage));
        getBuilder.addParam("perPage", String.valueOf(10));
        getBuilder.url(mUrl);
        getBuilder.build().execute(new StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                // A failed call posts 1004. The handler then shows the error state on page 1, or
                // steps page back on later pages.
                dismissProgress();
                e.printStackTrace();
                goodListView.onLoadComplete();
                LogUtils.logError(tag, "onError", e.toString());
                handler.sendEmptyMessage(1004);
            }

            @Override
            public void onSuccess(String response) {
                dismissProgress();
                goodListView.onLoadComplete();
                LogUtils.logError(tag, "onSuccess", response);
                JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
                // A response with no statusCode reads as -1 and falls to the default branch.
                int statusCode = JsonUtils.getInt(object, "statusCode", -1);
                switch (statusCode) {
                    case 0:
                        // currentPage is the page captured for this request, not the field. A
                        // page-1 result therefore clears the rows even if page has changed since
                        // the request.
                        if (currentPage == 1) {
                            goods.clear();
                        }
                        JSONObject data = JsonUtils.getJSONObject(object, "data", new JSONObject());
                        // listInfo
                        totalPages = JsonUtils.getInt(data, "pages", 0);
                        JSONArray array = JsonUtils.getJSONArray(data, "source", new JSONArray());
                        ArrayList<Good> datas = JsonParser2.parseMerchandises(array);
                        goods.addAll(datas);
                        handler.sendEmptyMessage(1003);
                        break;
                    case 1:
                        // Status 1 means the session ran out: the user goes to login and no
                        // handler message is posted, so page keeps its value.
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                        break;
                    default:
                        // Any other status shows the server's msg text and takes the same 1004
                        // path as a network failure.
                        String msg = JsonUtils.getString(object, "msg", "");
                        showToast(msg);
                        handler.sendEmptyMessage(1004);
                        break;
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        // page is raised before loading so that a later 1004 can step it back. Example: a failed
        // page 3 leaves page at 2, and the next scroll asks for 3 again.
        int currentPage = ++page;
        loadGoods(currentPage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_error:
                // Retries the current page after hiding the error view.
                setErrorState(false);
                loadGoods(page);
                break;
            case R.id.common_network:
                // The network view stays up until a network check succeeds.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    setLoadingState(false);
                    loadGoods(page);
                }
                break;
            case R.id.title_back:
                DisplayUtils.hideKeyboard(v);
                finish();
                break;
            case R.id.search_btn:
                // The same button searches when there is a keyword and closes the screen when
                // there is none, matching the label SearchTextWatcher gives it.
                if (hasKeyword) {
                    DisplayUtils.hideKeyboard(v);
                    page = 1;
                    loadGoods(page);
                } else {
                    finish();
                }
                break;
            case R.id.lock_linear:
                // Tapping the whole tab row forwards to its CheckButton, so both routes end in
                // switchType.
                agentCheck.performClick();
                break;
            case R.id.lock_linear_check:
                switchType(0);
                break;
            case R.id.self_linear:
                selfCheck.performClick();
                break;
            case R.id.self_linear_check:
                switchType(1);
                break;
        }
    }

    /*-------------------搜索框Search-----------------------*/
    class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Typing never loads anything; it only sets the button label and hasKeyword. Text with
            // illegal characters leaves both as they were.
            String keyword = searchEdit.getText().toString().trim();
            if (!StringUtils.containsIllegalChars(FitmentLockGoodActivity.this, keyword)) {
                // The trimmed length is checked, so spaces alone do not set hasKeyword.
                if (keyword.length() > 0) {
                    searchButton.setText("搜索");
                    hasKeyword = true;
                } else {
                    searchButton.setText("取消");
                    hasKeyword = false;
                }
            }
        }
    }

    // handler
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1004 reads the field page, not the failed request's page. On page 1 it shows the
            // error view; otherwise it steps page back so the next load-more retries that page.
            switch (msg.what) {
                case 1004:
                    if (page == 1) {
                        setErrorState(true);
                    } else {
                        page--;
                    }
                    break;
                case 1003:
                    // A non-empty list is redrawn, with the agent tag on only for searchType 1. An
                    // empty result swaps in the no-goods message view instead.
                    if (goods == null || goods.size() != 0) {
                        messageView.setVisibility(View.GONE);
                        goodListView.setVisibility(View.VISIBLE);
                        if (searchType == 1) {
                            goodAdapter.setShowAgentTag(true);
                        } else {
                            goodAdapter.setShowAgentTag(false);
                        }
                        goodAdapter.notifyDataSetChanged();
                    } else {
                        messageView.setVisibility(View.VISIBLE);
                        goodListView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };
}
