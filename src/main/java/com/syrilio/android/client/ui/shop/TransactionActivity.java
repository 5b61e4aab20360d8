/*
 * Lets a shop manager view and change the store lock time, and opens the guarantee screen. At
 * start the activity fetches the lock-time options from the server into lockTimeItems. Tapping the
 * inventory row opens a dialog, but only once that list is non-empty. The dialog preselects the
 * option that matches the lock time in the session's shop info and records the user's pick in
 * selectedItemId. On OK it posts that id if it differs from currentLockTime, and a successful post
 * writes the matching lock-time string into the shop record saved under the "shopInfo" preference
 * key.
 */
package com.syrilio.android.client.ui.shop;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.InventoryTimeAdapter;
import com.syrilio.android.client.model.InventoryTime;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 交易设置
 * */
public class TransactionActivity extends BaseActivity implements
        View.OnClickListener {
    private ImageView backButton;
    private TextView titleText;
    /**
     * Clickable rows handled in onClick: the first opens GuaranteeActivity, the second opens the
     * lock-time dialog.
     */
    private LinearLayout guaranteeLayout, inventoryLayout;
    /**
     * Rebuilt by displayItems each time the dialog opens; item clicks move its selected position.
     */
    private InventoryTimeAdapter adapter;
    /**
     * Taken from the dialog's inflated layout, so it is null until showInventoryDialog first runs
     * and is reassigned for every new dialog.
     */
    private ListView listView;
    /**
     * Options parsed from the server. The list starts empty and is replaced only by a successful,
     * non-empty response, so an empty or failed load keeps the inventory dialog from opening.
     */
    private ArrayList<InventoryTime> lockTimeItems;
    /**
     * Id of the option selected in the dialog, starting from the stored one each time the
     * dialog opens. When OK is pressed it is compared with
     * currentLockTime, and a lock-time update is sent only if the two differ.
     */
    private String selectedItemId = "";
    /**
     * Holds "1", "2" or "3", as set by displayItems from the session lock time; it is recomputed
     * when the dialog opens, not after a successful update.
     */
    private String currentLockTime = "";// 用来记录初始选项

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_transaction);
        backButton = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_name);
        guaranteeLayout = (LinearLayout) findViewById(R.id.guarantee_linear); //保障金管理
        inventoryLayout = (LinearLayout) findViewById(R.id.inventory_linear);
        // initData attaches listeners to the views found above, so it has to run after them.
        initData();

    }

    @Override
    protected void initData() {
        titleText.setText("\u4ea4\u6613\u8bbe\u7f6e");
        backButton.setOnClickListener(this);
        guaranteeLayout.setOnClickListener(this);
        inventoryLayout.setOnClickListener(this);
        // Reset before the request so that onClick sees an empty list until a response fills it.
        lockTimeItems = new ArrayList<InventoryTime>();
        loadLockTimeItems();

    }

    /**
     * Fetches the lock-time options with a GET. Without network it only shows a toast. A
     * statusCode of 0 with a non-empty data array replaces lockTimeItems; 1 sends the user to
     * LoginActivity; any other code, including the -1 default for a missing field, shows the
     * server's msg. Nothing is bound to a view here; the list reaches the screen only when the
     * dialog opens.
     */
    private void loadLockTimeItems() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();
            OkHttpClientManager
                    .getBuilder()
                    .url("https://api.mall.example/shop/manager/store/lock-time-items")
                    .build()
                    .execute(new StringCallback() {

                @Override
                public void onError(Call arg0, Exception arg1) {
                    dismissProgress();
                    arg1.printStackTrace();
                    LogUtils.logError(tag, "onError", arg1.toString());
                    showToastById(R.string.fail_server);
                }

                @Override
                public void onSuccess(String response) {
                    dismissProgress();
                    JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                    int statusCode = JsonUtils.getInt(json, "statusCode", -1);
                    LogUtils.logError(tag, "response", json.toString());
                    switch (statusCode) {
                        case 0:
                            JSONArray array = JsonUtils.getJSONArray(json, "data", new JSONArray());
                            LogUtils.logError(tag, "array", array.toString());
                            // An empty array keeps the previous list instead of replacing it with
                            // an empty one.
                            if (array.length() != 0) {
                                lockTimeItems = JsonParser2.parseLockRecords(array);
                            }
                            break;
                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String msg = JsonUtils.getString(json, "msg", "");
                            showToast(msg);
                            break;
                    }
                }
            });
        }
    }


    /**
     * Binds the options to the dialog list and derives the starting selection from the session
     * shop's lock time. "3600000" selects row 1 and sets currentLockTime to "2"; "86400000"
     * selects row 2 and "3"; anything else, including null or empty, selects row 0 and "1".
     * Example: a stored "86400000" highlights the third row and makes "3" the baseline that OK
     * compares against.
     */
    private void displayItems(ArrayList<InventoryTime> lockTimeItems) {

        adapter = new InventoryTimeAdapter(this, lockTimeItems);
        listView.setAdapter(adapter);
        String lockTime = UserSession.getShopInfo(this).getLockStoreTime();
        if (!StringUtils.isNullOrEmpty(lockTime)) {
            if (lockTime.equals("3600000")) {
                adapter.setSelectedPosition(1);
                currentLockTime = "2";
            } else if (lockTime.equals("86400000")) {
                adapter.setSelectedPosition(2);
                currentLockTime = "3";
            } else {
                adapter.setSelectedPosition(0);
                adapter.notifyDataSetChanged();
                currentLockTime = "1";
            }
        } else {
            adapter.setSelectedPosition(0);
            adapter.notifyDataSetChanged();
            currentLockTime = "1";
        }

    }

    /**
     * Posts the chosen option id as parameter id. On statusCode 0 the id is turned back into a
     * stored string in two steps: "2" becomes item 0 and "3" item 1, then item 0 stores "3600000",
     * item 1 "86400000", and any other id, such as "1", stores "900000". Code 1 redirects to
     * login; other codes show msg.
     */
    private void updateLockTime(final String lockTime) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();
            OkHttpClientManager.postBuilder()
                    .url("https://api.mall.example/shop/manager/store/lock-time")
                    .addParam("id", lockTime)
                    .build()
                    .execute(new StringCallback() {

                @Override
                public void onError(Call arg0, Exception arg1) {
                    dismissProgress();
                    arg1.printStackTrace();
                    LogUtils.logError(tag, "onError", arg1.toString());
                    showToastById(R.string.fail_server);
                }

                @Override
                public void onSuccess(String response) {
                    dismissProgress();
                    JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                    int code = JsonUtils.getInt(json, "statusCode", -1);
                    LogUtils.logError(tag, "code", code + "");
                    switch (code) {
                        case 0:
                            Shop shop = UserSession.getShopInfo(TransactionActivity.this);
                            int item = -1;
                            switch (lockTime) {
                                case "2":
                                    item = 0;
                                    break;
                                case "3":
                                    item = 1;
                                    break;
                                default:
                                    break;
                            }
                            switch (item) {
                                case 0:
                                    shop.setLockStoreTime("3600000");
                                    break;
                                case 1:
                                    shop.setLockStoreTime("86400000");
                                    break;
                                default:
                                    shop.setLockStoreTime("900000");
                                    break;
                            }
                            // Only the preference copy is written; currentLockTime keeps its old
                            // value until the next dialog opening runs displayItems.
                            PreferenceUtils.putObject(TransactionActivity.this, "shopInfo", shop);
                            showToast(getString(R.string.success_set));
                            break;

                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String msg = JsonUtils.getString(json, "msg", "");
                            showToast(msg);
                            break;
                    }
                }
            });
        }

    }

    /**
     * Builds a full-width dialog with 50-pixel side padding on its decor view, shows it, then
     * wires its list and buttons. displayItems must run before selectedItemId is copied from
     * currentLockTime, because displayItems is what sets that baseline, so each dialog opens with
     * no pending change.
     */
    private void showInventoryDialog() {
        final Dialog dialog = new Dialog(TransactionActivity.this, R.style.ScreenDialog);
        View view = LayoutInflater.from(TransactionActivity.this).inflate(R.layout.layout_dialog_inventory, null);
        // 获取dialog的window对象
        Window window = dialog.getWindow();
        // 设置布局的内边距
        window.getDecorView().setPadding(50, 0, 50, 0);
        // 设置window的属性
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        dialog.setContentView(view);
        dialog.show();
        listView = (ListView) view.findViewById(R.id.listview);
        Button ok = (Button) view.findViewById(R.id.ok); //确定
        Button cancel = (Button) view.findViewById(R.id.cancel); //取消
        displayItems(lockTimeItems);
        selectedItemId = currentLockTime;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // Positions at or past the option count are ignored, so such a click changes
                // neither the highlight nor the pending id.
                if (position < lockTimeItems.size()) {
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetChanged();
                    // The pending choice is the option's own id, not its row index.
                    selectedItemId = lockTimeItems.get(position).getId();
                }
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before any request is sent, so it is gone whether or not the
                // update succeeds.
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                // Example: baseline "2" and a click on an option whose id is "3" posts "3";
                // choosing the baseline option again sends nothing.
                if (!currentLockTime.equals(selectedItemId)) {
                    updateLockTime(selectedItemId);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id. title_back:
                finish();
                break;
            case R.id.guarantee_linear: //保障金管理
                openActivity(GuaranteeActivity.class);
                break;
            case R.id.inventory_linear:
                // Tapping before loadLockTimeItems has filled the list does nothing.
                if (!ListUtils.isEmpty(lockTimeItems)) {

                    showInventoryDialog();
                }
                break;
            default:
                break;
        }
    }


}
