/*
 * Shows a paged list of limited-time discounts for one status (ongoing, not started or closed),
 * chosen with a radio group, and lets the user delete an entry after a confirmation dialog.
 * loadDiscounts fetches one page of 10 from the promotion endpoint and appends it to discountList.
 * The RecommendedList adapter displays that same list object. Results are routed through handler
 * messages 1003 and 1004, which switch between the list, empty and error views. Each filter change
 * or retry clears the list and resets currentPage and totalPages before loading page 1.
 * requestSerial lets callbacks for superseded requests be dropped so they cannot append into the
 * new list.
 */
package com.syrilio.android.client.ui.shop.promotion;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.RecommendedList;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 限时折扣界面
 */
public class DiscountActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener, RecommendedList.ItemActionListener,
        LoadMoreListView.OnLoadMoreListener {

    private TextView titleText;
    private ImageView backButton;

    private LinearLayout bottomLayout;
    private LinearLayout addLayout;
    private RadioGroup filterGroup;

    private RecommendedList adapter;
    private ArrayList<Good> discountList;

    private TextView emptyTipText;

    /**
     * Page last requested; onLoadMore increments it before loading, and the offline and failure
     * paths decrement it back so the same page is retried next time.
     */
    private int currentPage = 1;
    /**
     * Page count reported by the server's "pages" field; a value of 0 turns off the end-of-data
     * check in loadDiscounts.
     */
    private int totalPages = 1;
    /**
     * Selects the endpoint: 1 ongoing, 2 not started, 3 closed.
     */
    private int filterStatus = 1;
    /**
     * Incremented once per list request; each callback compares its captured value against this to
     * detect that a newer request has started.
     */
    private int requestSerial = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_discount_list);

        backButton = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_name);
        filterGroup = (RadioGroup) findViewById(R.id.discount_radiogroup);

        loadMoreListView = (LoadMoreListView) findViewById(R.id.listView);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_linear);
        addLayout = (LinearLayout) findViewById(R.id.adddiscount_linear);

        emptyView = findViewById(R.id.common_network);
        errorView = findViewById(R.id.common_error);
        loadingView = findViewById(R.id.common_message);
        emptyTipText = (TextView) findViewById(R.id.common_no_message_tip);

        // initData runs only after every view lookup above, because it attaches listeners to those
        // views and sets their text.
        initData();
    }

    @Override
    protected void initData() {

        titleText.setText("限时折扣");

        backButton.setOnClickListener(this);
        filterGroup.setOnCheckedChangeListener(this);

        // 账号类型为1时隐藏添加入口
        if (UserSession.getAccountType(this) == 1) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        // The listener is attached even when the layout is GONE; a GONE view receives no clicks,
        // so it has no effect for account type 1.
        addLayout.setOnClickListener(this);

        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        emptyTipText.setText("暂无该类型的限时折扣");

        // The adapter holds this exact list instance, so later addAll, clear and remove calls
        // followed by notifyDataSetChanged are what refresh the screen; assigning a new list here
        // later would detach it from the adapter.
        discountList = new ArrayList<Good>();
        adapter = new RecommendedList(this, discountList);
        adapter.setOnItemActionListener(this);

        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setAdapter(adapter);
        loadMoreListView.setOnItemClickListener(this);

        loadDiscounts(currentPage);
    }

    /**
     * 获取折扣列表
     *
     * @param page 页码
     */
    private void loadDiscounts(final int page) {

        // Stops paging past the end: with totalPages 3, a load-more for page 4 shows noMoreData
        // and sends no request. A totalPages of 0 skips this check.
        if (page > totalPages && totalPages != 0) {
            loadMoreListView.noMoreData();
            return;
        }

        // Offline on the first page hands the screen to setLoadingState(true). On a later page it
        // shows a toast and undoes onLoadMore's increment. Either way, loadComplete ends the
        // list's loading state.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            if (page == 1) {
                setLoadingState(true);
            } else {
                showToast(getString(R.string.request_check_net));
                currentPage--;
            }
            loadMoreListView.loadComplete();
            return;
        }

        // An empty list means a first-page load after a reset, so totalPages is reset and the
        // progress indicator replaces the list; a load-more keeps the existing rows visible.
        if (discountList == null || discountList.size() == 0) {
            totalPages = 1;
            setListState(false);
            showProgress();
        }

        // Any filterStatus other than 2 or 3 falls back to the ongoing endpoint.
        String action = "discount-ongoing";
        if (filterStatus == 1) {
            action = "discount-ongoing";
        } else if (filterStatus == 2) {
            action = "discount-not-start";
        } else if (filterStatus == 3) {
            action = "discount-closed";
        }
        String url = "https://api.store.example/marketing/promotion/" + action;
        // Example: page 1 of "ongoing" is in flight with serial 1 when the user picks "closed",
        // which requests serial 2; when the serial-1 reply arrives it no longer matches
        // requestSerial and is ignored.
        final int serial = ++requestSerial;
        OkHttpClientManager.getBuilder().url(url).addParam("page", String.valueOf(page))
                .addParam("perPage", String.valueOf(10)).build().execute(new StringCallback() {
            @Override
            public void onError(Call request, Exception exception) {
                // A stale error must not post 1004, which could show the error view or decrement
                // currentPage for the newer request.
                if (serial != requestSerial) {
                    return;
                }
                dismissProgress();
                exception.printStackTrace();
                loadMoreListView.loadComplete();
                LogUtils.logError(tag, "onError", exception.toString());
                handler.sendEmptyMessage(1004);
            }

            @Override
            public void onResponse(String response) {
                if (serial != requestSerial) {
                    return;
                }
                dismissProgress();
                loadMoreListView.loadComplete();
                LogUtils.logError(tag, "onSuccess", response);
                // A body that fails to parse becomes an empty object, whose statusCode defaults to
                // -1 and takes the default branch, which reports the failure.
                JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                int status = JsonUtils.getInt(jsonObject, "statusCode", -1);
                switch (status) {
                    case 0:
                        JSONObject data = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                        // A missing "pages" field yields 0, which disables the end check for later
                        // load-more calls.
                        totalPages = JsonUtils.getInt(data, "pages", 0);
                        JSONArray source = JsonUtils.getJSONArray(data, "source", new JSONArray());
                        ArrayList<Good> mList = JsonParser2.parseMerchandises(source);
                        // Appends rather than replaces, so page 2 follows page 1; callers clear
                        // the list before requesting page 1.
                        discountList.addAll(mList);
                        LogUtils.logError(tag, "mList", discountList.toString());
                        handler.sendEmptyMessage(1003);
                        break;
                    case 1:
                        // An expired session sends the user to login without posting 1004, so
                        // currentPage is not rolled back here.
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                        break;
                    default:
                        String msg = JsonUtils.getString(jsonObject, "msg", "");
                        showToast(msg);
                        handler.sendEmptyMessage(1004);
                        break;
                }
            }
        });
    }

    // 1003: 加载成功, 1004: 加载失败
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both codes are posted from the network callbacks, and the view changes are made here
            // in handleMessage.
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    // A successful load that leaves the list empty hides the list and shows
                    // loadingView instead; otherwise the adapter is told the appended rows exist.
                    if (discountList != null && discountList.size() == 0) {
                        loadMoreListView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        loadMoreListView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1004:
                    // A failed first page shows the error view, whose click resets paging and
                    // reloads. A failed later page only undoes onLoadMore's increment, so the next
                    // scroll asks for the same page again.
                    if (currentPage == 1) {
                        setErrorState(true);
                    } else {
                        currentPage--;
                    }
                    break;
            }
        }
    };

    /**
     * 显示删除提示框
     */
    private void showDeleteDialog(final int position) {
        // Builds a dialog with 50 px padding on each side that spans the screen width, then wires
        // its OK and cancel buttons.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        // 设置显示视图
        dialog.setContentView(view);
        dialog.show();

        ((TextView) view.findViewById(R.id.tips)).setText("确定删除该活动?");
        View sureText = view.findViewById(R.id.ok);
        Button cancelBtn = (Button) view.findViewById(R.id.cancel);

        sureText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                // The dialog is closed before the request starts; position is the index the
                // adapter reported when the item action fired.
                deleteDiscount(position);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });
    }

    /**
     * 删除折扣活动
     */
    private void deleteDiscount(int position) {
        // No request is sent offline; the list is left unchanged.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }
        showProgress();
        // The Good is captured before the request, and on success that object is removed rather
        // than the index, so rows appended by a load-more in the meantime do not shift the target.
        final Good good = discountList.get(position);
        // The server identifies the activity by the discount record's id, not the good's id.
        String shopGoodsDiscountId = good.getMDiscount().getId();
        OkHttpClientManager.postBuilder().addParam("shopGoodsDiscountId", shopGoodsDiscountId)
                .url("https://api.store.example/marketing/promotion/delete-limited-time-discount").build().execute(new StringCallback() {
            @Override
            public void onError(Call request, Exception exception) {
                dismissProgress();
                exception.printStackTrace();
                LogUtils.logError(tag, "onError", exception.toString());
                showToastById(R.string.fail_server);
            }
            @Override
            public void onResponse(String response) {
                dismissProgress();
                LogUtils.logError(tag, "response", response);
                JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                int status = JsonUtils.getInt(jsonObject, "statusCode", -1);
                switch (status) {
                    case 0:
                        // The row disappears locally without reloading the page.
                        discountList.remove(good);
                        adapter.notifyDataSetChanged();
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


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Every branch does the same reset: it sets the filter, empties the list, sets both page
        // counters to 1 and loads page 1. totalPages is set to 1 so the end check lets page 1
        // through. It also makes loadDiscounts see an empty list and show progress.
        switch (checkedId) {
            case R.id.carried_out_rb:
                filterStatus = 1;
                if (!ListUtils.isEmpty(discountList)) {
                    discountList.clear();
                }
                currentPage = 1;
                totalPages = 1;
                loadDiscounts(currentPage);
                break;
            case R.id.not_start_rb:
                filterStatus = 2;
                if (!ListUtils.isEmpty(discountList)) {
                    discountList.clear();
                }
                currentPage = 1;
                totalPages = 1;
                loadDiscounts(currentPage);
                break;
            case R.id.finished_rb:
                filterStatus = 3;
                if (!ListUtils.isEmpty(discountList)) {
                    discountList.clear();
                }
                currentPage = 1;
                totalPages = 1;
                loadDiscounts(currentPage);
                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.adddiscount_linear:
                // Opens the goods selection screen from which a new discount is created.
                openActivity(GoodAddListActivity.class);
                break;
            case R.id.common_error:
                // The error view retries directly, because loadDiscounts itself handles the
                // offline case.
                if (!ListUtils.isEmpty(discountList)) {
                    discountList.clear();
                }
                currentPage = 1;
                totalPages = 1;
                loadDiscounts(currentPage);
                break;
            case R.id.common_network:
                // The no-network view first rechecks connectivity and only shows a toast while
                // still offline, keeping the current state.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                    return;
                }

                if (!ListUtils.isEmpty(discountList)) {
                    discountList.clear();
                }
                currentPage = 1;
                totalPages = 1;
                loadDiscounts(currentPage);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or beyond the list size are ignored. Entries without a url2 open nothing.
        if (position < discountList.size()) {
            String url = discountList.get(position).getUrl2();
            if (!StringUtils.isEmpty(url)) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Pre-increment makes currentPage equal to the requested page, which is why each failure
        // path decrements it.
        loadDiscounts(++currentPage);
    }

    @Override
    public void onItemAction(int position) {
        // The adapter's per-row action is treated as a delete request and needs confirmation
        // first.
        showDeleteDialog(position);
    }
}
