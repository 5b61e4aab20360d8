/*
 * Lets a shop manager edit freight rules: a count and price, an additional count and price, a
 * logistics notice, and a list of per-area freight entries. On creation it fetches the general
 * rule and fills four inputs. Each onResume rebuilds the area list and fetches the areas again, so
 * edits made in SpecificAreaActivity show up on return. Prices travel to and from the server in
 * fen and are shown in yuan. Saving checks the inputs in order, posts them, and on success stores
 * the base price in the cached shop info before closing; deleting an area goes through a
 * confirmation dialog and a remove request.
 */
package com.syrilio.android.client.ui.shop;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.FreightAddressAdapter;
import com.syrilio.android.client.model.Freight;
import com.syrilio.android.client.model.FreightArea;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.MoneyUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.MyListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自定义运费
 */

public class FreightActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        FreightAddressAdapter.OnDeleteClickListener {

    private ImageView titleBack;
    private TextView titleName;
    private ScrollView scrollView;
    /**
     * The four inputs map to the server fields count, price, addCount and addPrice, in that order;
     * both price inputs hold yuan while the server works in fen.
     */
    private EditText goodsNumEdit, goodsPriceEdit, goodsNumUnitEdit, goodsPriceAddEdit;
    private MyListView addressListView;
    private Button addButton;
    private TextView freightNotice;
    private LinearLayout noticeLinear;
    private Button saveButton;

    /**
     * Shared by the adapter, the area loader and the delete callback. onResume makes it non-null
     * before any area request is sent, and the callbacks change it in place so the adapter sees
     * the changes.
     */
    private ArrayList<FreightArea> freightAreas;
    private FreightAddressAdapter adapter;

    /**
     * Current notice text, passed to LogisticsNoticeActivity and replaced by its result; it stays
     * null when the server sends no notice.
     */
    private String shopNotice;
    /**
     * Reused for every activity this screen launches, so it holds only the most recent intent.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_freight);

        titleBack = (ImageView) findViewById(R.id.title_back);
        titleName = (TextView) findViewById(R.id.title_name);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        goodsNumEdit = (EditText) findViewById(R.id.goods_num_edit);
        goodsPriceEdit = (EditText) findViewById(R.id.goods_price_edit);
        goodsNumUnitEdit = (EditText) findViewById(R.id.goods_num_unit_edit);
        goodsPriceAddEdit = (EditText) findViewById(R.id.goods_price_add_edit);
        addressListView = (MyListView) findViewById(R.id.address_listview);
        addButton = (Button) findViewById(R.id.add_btn);
        freightNotice = (TextView) findViewById(R.id.freight_notice);
        noticeLinear = (LinearLayout) findViewById(R.id.notice_linear);
        saveButton = (Button) findViewById(R.id.save_btn);

        initData();
    }

    /**
     * Wires the listeners and limits both price inputs through StringUtils.setDecimalFilter, then
     * requests the general freight rule. The area list is not loaded here because onResume, which
     * runs after onCreate, loads it.
     */
    @Override
    protected void initData() {
        titleBack.setOnClickListener(this);
        titleName.setText("运费设置");
        StringUtils.setDecimalFilter(goodsPriceEdit);
        StringUtils.setDecimalFilter(goodsPriceAddEdit);
        addButton.setOnClickListener(this);
        noticeLinear.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        loadFreightInfo();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only positions inside the loaded list open the editor, and other positions are ignored.
        // The area is passed as a serializable extra with "from" set to 2, while the add button
        // opens the same screen with "from" 1 and no area.
        if (position < freightAreas.size()) {
            FreightArea freightArea = freightAreas.get(position);
            intent = new Intent(this, SpecificAreaActivity.class);
            Bundle data = new Bundle();
            data.putSerializable("data", freightArea);
            intent.putExtras(data);
            intent.putExtra("from", 2);
            startActivity(intent);
        }
    }

    /**
     * 加载物流信息
     */
    private void loadFreightInfo() {
        // Without a network only a toast is shown and no request is made.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();
            String usrl = "https://api.shop.example/shop/manager/store/carriage";
            OkHttpClientManager.getBuilder().url(usrl).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    // Both callbacks dismiss the progress indicator first, so it closes whether
                    // the request succeeds or fails.
                    dismissProgress();
                    e.printStackTrace();
                    LogUtils.logError(tag, "onError", e.toString());
                }

                @Override
                public void onSuccess(String response) {
                    dismissProgress();
                    LogUtils.logError(tag, "onSuccess", response);
                    // The reply is parsed with an empty JSONObject as the fallback and statusCode
                    // is read with -1 as the default, so a reply without a code lands in the
                    // default branch and shows whatever "msg" holds. Code 0 fills the form, and
                    // code 1 sends the user to login with the session-expired toast.
                    JSONObject jb = JsonUtils.parseJSONObject(response, new JSONObject());
                    int code = JsonUtils.getInt(jb, "statusCode", -1);

                    switch (code) {
                        case 0:
                            if (jb != null) {
                                Freight freight = JsonParser2.parseFreight(jb);
                                fillFreightInfo(freight);
                            }
                            break;

                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;

                        default:
                            String msg = JsonUtils.getString(jb, "msg", "");
                            showToast(msg);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Fills the four inputs from the parsed rule, writing "0" for any empty field and moving the
     * cursor to the end of each input. Prices arrive as whole fen and are divided by 100.0, so
     * "1250" shows as "12.5" and "300" as "3.0". A null rule leaves the form untouched.
     */
    private void fillFreightInfo(Freight freight) {
        if (freight != null) {
            if (StringUtils.isNullOrEmpty(freight.getCount())) {
                goodsNumEdit.setText("0");
            } else {
                goodsNumEdit.setText(freight.getCount());
            }
            Editable numEditText = goodsNumEdit.getText();
            goodsNumEdit.setSelection(numEditText.length());


            if (StringUtils.isNullOrEmpty(freight.getPrice())) {
                goodsPriceEdit.setText("0");
            } else {
                // Long.parseLong expects an integer fen string at this point.
                long priceFen = Long.parseLong(freight.getPrice());
                double priceYuan = priceFen / 100.0;
                goodsPriceEdit.setText(String.valueOf(priceYuan));
            }
            Editable priceEdit = goodsPriceEdit.getText();
            goodsPriceEdit.setSelection(priceEdit.length());

            if (StringUtils.isNullOrEmpty(freight.getAddCount())) {
                goodsNumUnitEdit.setText("0");
            } else {
                goodsNumUnitEdit.setText(freight.getAddCount());
            }
            Editable addCountEdit = goodsNumUnitEdit.getText();
            goodsNumUnitEdit.setSelection(addCountEdit.length());

            if (StringUtils.isNullOrEmpty(freight.getAddPrice())) {
                goodsPriceAddEdit.setText("0");
            } else {
                long addPriceFen = Long.parseLong(freight.getAddPrice());
                double addPriceYuan = addPriceFen / 100.0;
                goodsPriceAddEdit.setText(String.valueOf(addPriceYuan));
            }
            Editable addPriceEdit = goodsPriceAddEdit.getText();
            goodsPriceAddEdit.setSelection(addPriceEdit.length());

            // An empty notice shows a placeholder text and leaves shopNotice as it was.
            if (StringUtils.isNullOrEmpty(freight.getNotice())) {
                freightNotice.setText("暂无物流公告");
            } else {
                shopNotice = freight.getNotice();
                freightNotice.setText(shopNotice);
            }
        }

    }

    /**
     * Runs on the first show and on every return, for example from SpecificAreaActivity. The list
     * is emptied, or created on the first run, then a new adapter is bound to it and the areas are
     * fetched again, so entries from an earlier load are not duplicated. The list must exist
     * before loadAreaList, because its callback appends to it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!ListUtils.isEmpty(freightAreas)) {
            freightAreas.clear();
        } else {
            freightAreas = new ArrayList<FreightArea>();
        }
        // The new adapter wraps the same list object, so the later addAll and remove calls only
        // need notifyDataSetChanged.
        adapter = new FreightAddressAdapter(this, freightAreas);
        adapter.setOnDeleteClickListener(this);
        addressListView.setAdapter(adapter);
        addressListView.setOnItemClickListener(this);
        loadAreaList();
        // 滚动到顶部
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * 加载指定地区列表
     */
    private void loadAreaList() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();
            String usrl = "https://api.shop.example/shop/manager/store/carriage/area";
            OkHttpClientManager.getBuilder().url(usrl).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                    LogUtils.logError(tag, "onError", e.toString());
                }

                @Override
                public void onSuccess(String response) {
                    dismissProgress();
                    LogUtils.logError(tag, "onSuccess", response);
                    JSONObject jb = JsonUtils.parseJSONObject(response, new JSONObject());
                    int code = JsonUtils.getInt(jb, "statusCode", -1);

                    switch (code) {
                        case 0:
                            // The "data" array falls back to an empty array, so a reply without it
                            // adds nothing and still refreshes the list.
                            JSONArray data = JsonUtils.getJSONArray(jb, "data", new JSONArray());
                            ArrayList<FreightArea> freightAreasTemp = JsonParser2.parseFreightAreas(data);
                            // Appends to the list emptied in onResume. The adapter is refreshed
                            // through handler rather than directly.
                            freightAreas.addAll(freightAreasTemp);
                            handler.sendEmptyMessage(1003);
                            break;

                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;

                        default:
                            String msg = JsonUtils.getString(jb, "msg", "");
                            showToast(msg);
                            // Besides the server message, message 1004 makes the handler show the
                            // regional-freight failure toast too.
                            handler.sendEmptyMessage(1004);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there. Message 1003
     * refreshes the adapter after new areas are appended, 1004 shows the failure toast, and any
     * other code is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1003:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;

                case 1004:
                    showToastById(R.string.fail_regional_freight);
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Returns true when MoneyUtils.yuanToFen accepts the text and false when it throws
     * NumberFormatException; the converted value is thrown away.
     */
    private boolean isNumber(String text) {
        try {
            MoneyUtils.yuanToFen(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 保存物流设置
     */
    private void saveFreightInfo() {
        // The checks run in a fixed order, and the first one that fails shows its toast and stops,
        // so nothing is sent until all pass. Both counts must be at most 999, and both prices must
        // pass isNumber and be at most 999 yuan. For example, count "5", price "12.5", addCount
        // "1" and addPrice "2" pass, and the request posts the counts as typed and the prices as
        // converted by yuanToFen.
        String goodsNum = goodsNumEdit.getText().toString().trim();
        String goodsPrice = goodsPriceEdit.getText().toString().trim();
        String goodsNumUnit = goodsNumUnitEdit.getText().toString().trim();
        String goodPriceAdd = goodsPriceAddEdit.getText().toString().trim();
        if (StringUtils.isEmpty(goodsNum)) {
            showToast("您还没有输入商品数量");
        } else if (Integer.parseInt(goodsNum) > 999) {
            showToast("商品数量不能大于999");
        } else if (StringUtils.isEmpty(goodsPrice)) {
            showToast("您还没有输入运费");
        } else if (!isNumber(goodsPrice)) {
            showToastById(R.string.please_input_freight);
        } else if (Float.parseFloat(goodsPrice) > 999) {
            showToast("运费不能大于999");
        } else if (StringUtils.isEmpty(goodsNumUnit)) {
            showToast("您还没有输入商品数量");
        } else if (Integer.parseInt(goodsNumUnit) > 999) {
            showToast("商品数量不能大于999");
        } else if (StringUtils.isEmpty(goodPriceAdd)) {
            showToast("您还没有输入运费");
        } else if (!isNumber(goodPriceAdd)) {
            showToastById(R.string.please_input_freight);
        } else if (Float.parseFloat(goodPriceAdd) > 999) {
            showToast("运费不能大于999");
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();
            String usrl = "https://api.shop.example/shop/manager/store/carriage";
            // Despite its name, addPriceFen holds the base price taken from goodsPrice. It is
            // final because the success callback stores it as the shop's carriage.
            final String addPriceFen = MoneyUtils.yuanToFen(goodsPrice);
            String goodsPriceAddFen = MoneyUtils.yuanToFen(goodPriceAdd);

            OkHttpClientManager.getPostBuilder().addParam("count", goodsNum).addParam("price", addPriceFen)
                    .addParam("addCount", goodsNumUnit).addParam("addPrice", goodsPriceAddFen).url(usrl).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                    LogUtils.logError(tag, "onError", e.toString());
                    showToastById(R.string.fail_server);
                }

                @Override
                public void onSuccess(String response) {
                    dismissProgress();
                    LogUtils.logError(tag, "onSuccess", response);
                    JSONObject jb = JsonUtils.parseJSONObject(response, new JSONObject());
                    int code = JsonUtils.getInt(jb, "statusCode", -1);

                    switch (code) {
                        case 0:
                            // Only the base price is written back to the cached shop info under
                            // the "shopInfo" key, and then the screen closes.
                            Shop shopInfo = UserSession.getShopInfo(FreightActivity.this);
                            shopInfo.setCarriage(addPriceFen);
                            PreferenceUtils.putObject(FreightActivity.this, "shopInfo", shopInfo);
                            showToast(getString(R.string.success_set));
                            finish();
                            break;

                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;

                        default:
                            String msg = JsonUtils.getString(jb, "msg", "");
                            showToast(msg);
                            break;
                    }
                }
            });
        }
    }

    /**
     * 删除指定地区
     */
    private void deleteArea(final int position) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();
            String usrl = "https://api.shop.example/shop/manager/store/carriage/area/remove";
            // The area is captured before the request, so the success callback removes that same
            // object rather than whatever sits at position by then.
            final FreightArea freightArea = freightAreas.get(position);
            String areaCode = freightArea.getAreaCode();
            OkHttpClientManager.getPostBuilder().addParam("areaCode", areaCode).url(usrl).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                    LogUtils.logError(tag, "onError", e.toString());
                    showToastById(R.string.fail_server);
                }

                @Override
                public void onSuccess(String response) {
                    dismissProgress();
                    LogUtils.logError(tag, "onSuccess", response);
                    JSONObject jb = JsonUtils.parseJSONObject(response, new JSONObject());
                    int code = JsonUtils.getInt(jb, "statusCode", -1);
                    switch (code) {
                        case 0:
                            freightAreas.remove(freightArea);
                            adapter.notifyDataSetChanged();
                            showToast(getString(R.string.success_delete));
                            break;

                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;

                        default:
                            String msg = JsonUtils.getString(jb, "msg", "");
                            showToast(msg);
                            break;
                    }
                }
            });
        }

    }

    /**
     * 删除确认窗口
     */
    private void showDeleteDialog(final int position) {
        // Builds a full-width dialog with 50-pixel side padding from common_dialog_new, and looks
        // up its views after showing it. OK closes the dialog and then calls deleteArea with the
        // position captured here; Cancel only closes it.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.setContentView(view);
        dialog.show();

        TextView tv = (TextView) view.findViewById(R.id.tips);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        Button ok = (Button) view.findViewById(R.id.ok);
        tv.setText("确认要删除该地区运费？");

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                deleteArea(position);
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
            case R.id.title_back:
                finish();
                break;

            case R.id.add_btn:
                // 指定地区运费设置
                intent = new Intent(this, SpecificAreaActivity.class);
                intent.putExtra("from", 1);
                startActivity(intent);
                break;

            case R.id.save_btn:
                saveFreightInfo();
                break;

            // The current notice is passed under "shopInfo", and request code 10001 ties the
            // result to onActivityResult.
            case R.id.notice_linear:
                // 编辑物流公告
                intent = new Intent(this, LogisticsNoticeActivity.class);
                intent.putExtra("shopInfo", shopNotice);
                startActivityForResult(intent, 10001);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 10001 with result code 10002 updates the notice, which is read from the
        // "shopInfo" extra. Any other result, such as a plain back press, keeps the old text.
        if (requestCode == 10001) {
            if (resultCode == 10002) {
                Bundle extras = data.getExtras();
                shopNotice = extras.getString("shopInfo");
                freightNotice.setText(shopNotice);
            }
        }
    }

    /**
     * Called from the adapter's delete control; the deletion waits for confirmation in the dialog.
     */
    @Override
    public void onDeleteClick(int position) {
        showDeleteDialog(position);
    }

}
