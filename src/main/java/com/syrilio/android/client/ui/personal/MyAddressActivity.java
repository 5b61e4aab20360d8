/*
 * Shows the user's delivery addresses from the server and lets them set one as default, delete one
 * after a confirmation dialog, or open EditAddressActivity to add one. onResume rebuilds the list
 * and the adapter and reloads them each time the screen comes back, so changes made in the editor
 * appear on return. The load callback fills the shared addressList and reports to the handler,
 * which switches between the list, an empty message and the error view. Default and delete results
 * instead change addressList in place and refresh the adapter. The adapter reports taps back
 * through onSetDefault and onDelete.
 */
package com.syrilio.android.client.ui.personal;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.AddressListAdapter;
import com.syrilio.android.client.adapter.goods.AddressListAdapter.OnDeleteListener;
import com.syrilio.android.client.adapter.goods.AddressListAdapter.OnSetDefaultListener;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.MyAddress;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.param.Header;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAddressActivity extends BaseActivity implements View.OnClickListener,
        OnSetDefaultListener, OnDeleteListener {
    private ImageView backButton;
    private TextView titleName;
    private ListView listView;
    private AddressListAdapter adapter;
    private View networkLayout;
    private View errorLayout;
    private View messageLayout;
    private Button addButton;
    /**
     * Backing list shared with the adapter. Loads append to it, and default and delete results
     * change it in place, so it must be the same object the current adapter was given.
     */
    private ArrayList<MyAddress> addressList;
    /**
     * Created on the main thread, so it handles load results there: 1003 follows a successful
     * parse and 1004 any failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    // An empty list shows the message layout instead of the list. The adapter is
                    // only notified when there is data to show.
                    if (addressList != null && addressList.size() == 0) {
                        messageLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        messageLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1004:
                    setErrorState(true);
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
        setContentView(R.layout.activity_my_address);
        backButton = (ImageView) findViewById(R.id.title_back);
        titleName = (TextView) findViewById(R.id.title_name);
        listView = (ListView) findViewById(R.id.listView);
        // The network and error layouts are shared with BaseActivity through its emptyView and
        // errorView fields.
        emptyView = networkLayout = findViewById(R.id.common_network);
        messageLayout = findViewById(R.id.common_message);
        errorView = errorLayout = findViewById(R.id.common_error);
        addButton = (Button) findViewById(R.id.add_address);
        initData();
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        titleName.setText("收货地址");
        errorLayout.setOnClickListener(this);
        networkLayout.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    /**
     * Empties addressList, or creates a new one when ListUtils reports it empty, then attaches a
     * new adapter and loads. Clearing first makes each resume start from an empty list, so the
     * appended results do not pile up on the old ones.
     */
    private void refreshAddresses() {
        if (!ListUtils.isEmpty(addressList)) {
            addressList.clear();
        } else {
            addressList = new ArrayList<>();
        }
        adapter = new AddressListAdapter(this, addressList);
        adapter.setDefaultListener(this);
        adapter.setDeleteListener(this);
        listView.setAdapter(adapter);
        loadAddresses();
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshAddresses();
    }

    /**
     * Fetches all addresses. Without a network the loading state is set, but the request is still
     * sent.
     */
    private void loadAddresses() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            setLoadingState(true);
        }
        showProgress();
        OkHttpClientManager.getBuilder()
                .url("https://api.shop.example/deliver/address")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                dismissProgress();
                handler.sendEmptyMessage(1004);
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
                        // A missing "data" array parses as an empty list, which the handler then
                        // shows as the empty message.
                        JSONArray jsonArray = JsonUtils.getJSONArray(object, "data", new JSONArray());
                        ArrayList<MyAddress> list = JsonParser2.parseReceiverAddresses(jsonArray);
                        addressList.addAll(list);
                        LogUtils.logError(tag, "mList", addressList.toString());
                        handler.sendEmptyMessage(1003);

                        break;
                    // Status 1 opens login and sends no handler message, so the views stay as they
                    // were.
                    case 1:
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                        break;
                    // Any other status shows the server's message and switches to the error view.
                    default:
                        String errorMsg = JsonUtils.getString(object, "msg", "");
                        showToast(errorMsg);
                        handler.sendEmptyMessage(1004);
                        break;
                }
            }
        });
    }

    /**
     * Marks the address at position as default on the server. Its id goes in the URL, and no body
     * parameters are added.
     */
    private void setDefaultAddress(final int position) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            MyAddress address = addressList.get(position);
            showProgress();
            PostBuilder postBuilder = OkHttpClientManager.postBuilder()
                    .url("https://api.shop.example/deliver/address/default/" + address.getAddressId());
            postBuilder.build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    e.printStackTrace();
                    LogUtils.logError(tag, "onError", e.toString());
                    dismissProgress();
                    showToastById(R.string.fail_server);
                }

                @Override
                public void onResponse(String response) {
                    dismissProgress();
                    LogUtils.logError(tag, "onSuccess", response);
                    JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
                    int statusCode = JsonUtils.getInt(object, "statusCode", -1);
                    switch (statusCode) {
                        case 0:
                            // Only the local flags change, with no reload. Example: for three
                            // addresses and position 1, the flags become false, true, false.
                            for (int j = 0; j < addressList.size(); j++) {
                                if (j == position) {
                                    MyAddress selected = addressList.get(j);
                                    selected.setDefault(true);
                                } else {
                                    MyAddress other = addressList.get(j);
                                    other.setDefault(false);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            showToast("设置成功");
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
    }

    /**
     * Asks for confirmation before a delete, using a full-width dialog with 50-pixel side padding.
     * OK closes it and calls deleteAddress; Cancel only closes it.
     */
    private void showDeleteDialog(final int position) {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View screenView = LayoutInflater.from(this).inflate(
                R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(screenView);
        dialog.show();
        TextView tips = (TextView) screenView.findViewById(R.id.tips);
        tips.setText("确定删除该地址吗?");
        Button okButton = (Button) screenView.findViewById(R.id.ok);
        Button cancelButton = (Button) screenView.findViewById(R.id.cancel);
        okButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                deleteAddress(position);
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });
    }

    /**
     * Deletes the address at position. The object is captured before the request, so the success
     * branch removes that object rather than whatever sits at position by then. Its id is sent as
     * an "id" header, one per entry in addressIds, which here holds a single id.
     */
    private void deleteAddress(final int position) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            final MyAddress address = addressList.get(position);
            ArrayList<Integer> addressIds = new ArrayList<>();
            addressIds.add(address.getAddressId());
            showProgress();
            PostBuilder postBuilder = OkHttpClientManager.postBuilder();
            for (int j = 0; j < addressIds.size(); j++) {
                postBuilder.addHeader(new Header("id", String.valueOf(addressIds.get(j))));
            }
            postBuilder.url("https://api.shop.example/deliver/remove");
            postBuilder.build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    e.printStackTrace();
                    LogUtils.logError(tag, "onError", e.toString());
                    dismissProgress();
                    // A request failure shows the delete-failure message; the list is left as it
                    // was.
                    showToastById(R.string.fail_delete);
                }

                @Override
                public void onResponse(String response) {
                    dismissProgress();
                    LogUtils.logError(tag, "onSuccess", response);
                    JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
                    int statusCode = JsonUtils.getInt(object, "statusCode", -1);
                    switch (statusCode) {
                        case 0:
                            // Only the local list is updated, and no reload follows.
                            addressList.remove(address);
                            adapter.notifyDataSetChanged();
                            showToastById(R.string.success_delete);
                            break;
                        case 1:
                            openActivity(LoginActivity.class);
                            showToastById(R.string.request_overdue);
                            break;
                        default:
                            String errorMsg = JsonUtils.getString(object, "msg", "");
                            showToast(errorMsg);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Retry from the network view goes ahead only once a connection is back, then clears that
     * state and loads. Retry from the error view clears it and loads without checking. Adding
     * opens the editor with from=1 and expects no result, since onResume reloads on return.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.common_network:
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    setLoadingState(false);
                    loadAddresses();
                }
                break;
            case R.id.common_error:
                setErrorState(false);
                loadAddresses();
                break;

            case R.id.add_address:
                Intent intent = new Intent(this, EditAddressActivity.class);
                intent.putExtra("from", 1);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onSetDefault(int position) {
        setDefaultAddress(position);
    }

    @Override
    public void onDelete(int position) {
        showDeleteDialog(position);
    }
}
