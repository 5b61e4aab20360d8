/*
 * Lists the shop's coupons by status, one tab per status, with paging, a confirm dialog before
 * deleting, and links to coupon details, editing and instructions. The status field picks which
 * list endpoint loadCoupons posts to. Switching tabs, retrying from the error or network screen
 * and each onResume reset paging and reload page 1, while onLoadMore adds the next page. page,
 * lastPage and coupons are shared by those paths, and onDelete, the adapter's delete-listener
 * hook, opens the confirm dialog for a row position.
 */
package com.syrilio.android.client.ui.promotion;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.CouponListAdapter;
import com.syrilio.android.client.model.Coupon;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.SearchHistoryStore;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

/**
 * 优惠券
 */
public class CouponActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, CouponListAdapter.CouponDeleteListener, LoadMoreListView.OnLoadMoreListener {

    static final String TAG = CouponActivity.class.getSimpleName();
    private ImageView backButton;
    private TextView titleView;
    private RadioGroup statusGroup;
    private RadioButton collectingRadio;
    private RadioButton finishedRadio;
    private RadioButton notStartRadio;
    private RadioButton expiredRadio;
    private Button introduceButton;
    private Button newButton;
    /**
     * Reused for each screen opened from button clicks and row taps.
     */
    private Intent intent;
    private TextView emptyTip;
    CouponListAdapter couponAdapter;
    ArrayList<Coupon> coupons;

    /**
     * Page of the current status to load next; it is reset to 1 whenever the list is reloaded from
     * the start.
     */
    int page = 1;
    /**
     * Highest page loadCoupons will request; 0 turns the bound off, and a first-page load sets it
     * back to 1.
     */
    int lastPage = 1;
    /**
     * Current tab: collecting, finished, not-start or expired, the same keys loadCoupons maps to
     * endpoints.
     */
    private String status = "collecting";

    Handler handler = new CouponMessageHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_group_on);
        backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        titleView = (TextView) findViewById(R.id.titlebar_tonglif_title);
        statusGroup = (RadioGroup) findViewById(R.id.condition_radiogroup);
        collectingRadio = (RadioButton) findViewById(R.id.collecting_rb);
        finishedRadio = (RadioButton) findViewById(R.id.finished_rb);
        notStartRadio = (RadioButton) findViewById(R.id.not_start_rb);
        expiredRadio = (RadioButton) findViewById(R.id.expired_rb);
        listView = (LoadMoreListView) findViewById(R.id.goods_listview);
        introduceButton = (Button) findViewById(R.id.introduce_button);
        newButton = (Button) findViewById(R.id.new_button);
        networkLayout = findViewById(R.id.common_network);
        errorLayout = findViewById(R.id.common_error);
        messageLayout = findViewById(R.id.common_message);
        emptyTip = (TextView) findViewById(R.id.common_no_message_tip);
        // Listeners and texts are set in initData, while the adapter and the first load wait for
        // onResume.
        initData();

    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        titleView.setText("优惠券");
        statusGroup.setOnCheckedChangeListener(this);
        collectingRadio.setText("可领用");
        finishedRadio.setText("已领完");
        notStartRadio.setText("未开始");
        expiredRadio.setText("已过期");
        introduceButton.setOnClickListener(this);
        newButton.setText("新建优惠券");
        newButton.setOnClickListener(this);
        errorLayout.setOnClickListener(this);
        networkLayout.setOnClickListener(this);
        emptyTip.setText("暂无该类型的优惠券");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A list with items is cleared and reused; otherwise a new empty list is created, so
        // coupons is non-null before the adapter is built.
        if (!ListUtils.isEmpty(coupons)) {
            coupons.clear();
        } else {
            coupons = new ArrayList<>();
        }
        // Each resume sets a fresh adapter and listeners, then reloads from the first page of the
        // current status.
        couponAdapter = new CouponListAdapter(this, coupons);
        couponAdapter.setOnDeleteListener(this);
        listView.setAdapter(couponAdapter);
        listView.setLoadMoreListen(this);
        listView.setOnItemClickListener(this);
        listView.setHeaderDividersEnabled(false);
        // Only page is reset here; lastPage keeps its value until loadCoupons finds the list empty
        // with the network up and sets it to 1.
        page = 1;
        loadCoupons(page, status);
    }

    private void loadCoupons(int page, String status) {
        // Page 1 passes whenever lastPage is 1 or more; for example, page 4 with lastPage 3 only
        // shows the last-page toast and stops the footer.
        if (page > lastPage && lastPage != 0) {
            showToast(getString(R.string.request_last));
            listView.loadComplete();
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            // On later pages the loaded rows stay and a toast is shown, and the field page is set
            // one below the failed page, undoing onLoadMore's increment.
            if (page == 1) {
                showNetworkLayout(true);
            } else {
                showToast(getString(R.string.request_check_net));
                this.page = page - 1;
            }
            listView.loadComplete();
        } else {
            // An empty list means a first-page load, so lastPage is reset and the loading view
            // replaces the empty-message view.
            if (coupons == null || coupons.size() == 0) {
                lastPage = 1;
                showMessageLayout(false);
                showLoading();
            }
            // These defaults cover a status that matches no case, which then uses the collecting
            // endpoint.
            String type = "collecting";
            String url = "https://api.storefront.example/coupon/list/collecting";
            switch (status) {
                case "collecting":
                    type = "collecting";
                    url = "https://api.storefront.example/coupon/list/collecting";
                    break;
                case "finished":
                    type = "finished";
                    url = "https://api.storefront.example/coupon/list/finished";
                    break;
                case "not-start":
                    type = "not-start";
                    url = "https://api.storefront.example/coupon/list/not-start";
                    break;
                case "expired":
                    type = "expired";
                    url = "https://api.storefront.example/coupon/list/expired";
                    break;
            }
            // The request sends the tab name as item along with the page number, and
            // CouponListCallback receives this activity to handle the reply.
            HttpClient.post().addParams("item", type)
                    .addParams("page", String.valueOf(page))
                    .url(url)
                    .build()
                    .execute(new CouponListCallback(this));
        }
    }

    private void showDeleteDialog(int position) {
        // Builds a full-width dialog with 50 px side padding on its decor view; its height wraps
        // the inflated content.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(view);
        dialog.show();
        TextView tips = (TextView) view.findViewById(R.id.tips);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        Button ok = (Button) view.findViewById(R.id.ok);
        tips.setText("确定要删除该优惠券？");
        // Both listeners receive the dialog, and the confirm listener also receives the row
        // position.
        ok.setOnClickListener(new DeleteConfirmListener(this, dialog, position));
        cancel.setOnClickListener(new DeleteCancelListener(this, dialog));
    }

    private void deleteCoupon(int position) {
        // With no network nothing is sent; only a toast is shown.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showLoading();
            // position must be a valid index into coupons at this point; the callback is handed
            // the Coupon object itself rather than the position.
            Coupon coupon = coupons.get(position);
            int couponId = coupon.getCouponId();
            HttpClient.post().addParams("couponId", String.valueOf(couponId))
                    .url("https://api.storefront.example/coupon/delete")
                    .build()
                    .execute(new CouponDeleteCallback(this, coupon));
        }
    }

    private void refreshCoupons(String status) {
        // Resets paging and empties the list so that loadCoupons takes its first-page path with
        // the loading view.
        page = 1;
        lastPage = 1;
        if (!ListUtils.isEmpty(coupons)) {
            coupons.clear();
        }
        loadCoupons(page, status);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Each tab id sets status and reloads from page 1; an id that matches no case leaves
        // status and the list as they are.
        switch (i) {
            case R.id.collecting_rb:
                status = "collecting";
                refreshCoupons(status);
                break;
            case R.id.finished_rb:
                status = "finished";
                refreshCoupons(status);
                break;
            case R.id.not_start_rb:
                status = "not-start";
                refreshCoupons(status);
                break;
            case R.id.expired_rb:
                status = "expired";
                refreshCoupons(status);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_tonglif_back:
                finish();
                break;
            case R.id.introduce_button:
                intent = new Intent(this, InstructionsActivity.class);
                // The from extra is 2 here and 1 when opening the editor below.
                intent.putExtra("from", 2);
                startActivity(intent);
                break;
            case R.id.new_button:
                // Only shop owners may create coupons; other users get a toast instead.
                if (SearchHistoryStore.getUserInfo(this).isShopOwner()) {
                    intent = new Intent(this, CouponEditActivity.class);
                    intent.putExtra("from", 1);
                    startActivity(intent);
                } else {
                    showToast("代理商不可添加优惠券");
                }
                break;
            case R.id.common_error:
                // Same reset as refreshCoupons: empty the list, set page and lastPage to 1, then
                // reload the current status.
                if (!ListUtils.isEmpty(coupons)) {
                    coupons.clear();
                }
                page = 1;
                lastPage = 1;
                loadCoupons(page, status);
                break;
            case R.id.common_network:
                // Reloads only once a connection is back; otherwise the network layout stays and a
                // toast is shown.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    if (!ListUtils.isEmpty(coupons)) {
                        coupons.clear();
                    }
                    page = 1;
                    lastPage = 1;
                    loadCoupons(page, status);
                } else {
                    showToast(getString(R.string.request_check_net));
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Non-owners cannot open coupon details and get a toast; for owners, positions at or past
        // the end of coupons are ignored.
        if (!SearchHistoryStore.getUserInfo(this).isShopOwner()) {
            showToastRes(R.string.coupon_share_toast);
        } else if (i < coupons.size()) {
            Coupon coupon = coupons.get(i);
            intent = new Intent(this, CouponDetailActivity.class);
            Bundle bundle = new Bundle();
            // The whole Coupon is passed as a Serializable extra under the key data.
            bundle.putSerializable("data", coupon);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onLoadMore() {
        // page advances before loadCoupons checks the end bound and the network. It is stepped
        // back only when the network check stops the request.
        page++;
        loadCoupons(page, status);
    }

    @Override
    public void onDelete(int position) {
        // A delete request from the adapter only opens the confirmation here; no request is sent
        // yet.
        showDeleteDialog(position);
    }

}
