/*
 * Edits a shop's decoration template: it downloads the template in use, shows its modules in a
 * list, lets the user add, edit, delete and reorder them, and posts the result back. Loading is a
 * chain. loadTemplate fills modelList and the goods-style fields, then loadMerchandise fills every
 * module with id 20 with searched goods, then loadRecommendedMerchandise swaps the goods of
 * modules with id 50 for full details. After each stage savedState is set to modelList.toString(),
 * and back navigation compares against it to decide whether to offer saving. Edits start in
 * onItemAction, which records selectedPosition, and results from other screens arrive in
 * onNewIntent, which uses that position.
 */
package com.syrilio.android.client.ui.shop.fitment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.FitmentAdapter;
import com.syrilio.android.client.model.Fitment;
import com.syrilio.android.client.model.FitmentStyle;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.param.Header;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺装饰页
 */
public class ShopFitmentActivity extends BaseActivity implements View.OnClickListener, FitmentAdapter.OnItemActionListener {

    private TextView titleText;
    private ImageView backButton;
    private Button saveButton;

    /**
     * Appended to by loadMerchandise; each entry is wrapped in a Fitment for every module with id
     * 20.
     */
    private ArrayList<Good> merchandiseList;//装饰商品集合
    /**
     * Filled from the id lookup and matched by shop goods id against the fitments of modules with
     * id 50.
     */
    private ArrayList<Good> merchandiseDetails;//推荐商品详情集合

    private FitmentAdapter adapter;
    /**
     * Same list instance the adapter displays, so changing it and calling notifyDataSetChanged is
     * how the screen updates; its order is the module order sent by buildTemplateJson.
     */
    private ArrayList<FitmentStyle> modelList;//装饰模型集合

    /**
     * Goods display options read in applyGoodsStyle and written out in buildTemplateJson; being
     * public static, they outlive this activity instance.
     */
    public static boolean showFavorite, showShopCart;
    /**
     * Starts at 6, the same fallback applyGoodsStyle uses when the template has no showNum.
     */
    public static int showNum = 6;

    /**
     * Set by onItemAction before another screen opens; onNewIntent inserts after or replaces at
     * this index.
     */
    private int selectedPosition;//当前操作的模块位置
    /**
     * Null until the first load stage succeeds; String.equals(null) is false, so before that back
     * navigation always shows the save prompt.
     */
    private String savedState;//应用前的装饰状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_fitment);
        // Views must be looked up first because initData sets text and listeners on them.
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.title_name);
        backButton = (ImageView) findViewById(R.id.title_back);
        saveButton = (Button) findViewById(R.id.fitment_save);
    }

    @Override
    protected void initData() {
        titleText.setText("店铺装饰");
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        merchandiseList = new ArrayList<>();
        merchandiseDetails = new ArrayList<>();

        ListView fitmentList = (ListView) findViewById(R.id.fitment_list);
        modelList = new ArrayList<>();
        // The adapter holds modelList itself, so the network callbacks only need to mutate it and
        // notify.
        adapter = new FitmentAdapter(this, modelList);
        adapter.setListener(this);
        fitmentList.setAdapter(adapter);

        // Starts the three-stage load; nothing is editable until the template arrives.
        loadTemplate();
    }

    private void loadTemplate() {
        // This progress indicator stays up across the template stage; on success it is only
        // dismissed in loadMerchandise's callback.
        showProgress();
        OkHttpClientManager.getBuilder().url("https://api.storefront.example/shop/manager/decorator-template").build().execute(new StringCallback() {
            @Override
            public void onFailure(Call call, Exception exception) {
                dismissProgress();
                exception.printStackTrace();
                LogUtils.logError(tag, "onError", exception.toString());
                showToastById(R.string.fail_server);
                // Without a template there is nothing to edit, so a network failure closes the
                // screen.
                finish();
            }

            @Override
            public void onSuccess(String response) {
                // An unparsable body becomes an empty object, so statusCode falls back to -1 and
                // the default branch shows an empty message.
                JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                LogUtils.logError(tag, "onSuccess", jsonObject.toString());
                int code = JsonUtils.getInt(jsonObject, "statusCode", -1);
                // 0 means success, 1 opens the login screen with an expiry message, and any other
                // code shows the server's msg.
                switch (code) {
                    case 0:
                        try {
                            // These strict getters throw JSONException if data, use or models is
                            // missing, which lands in the parse-failure toast below.
                            JSONObject useObj = jsonObject.getJSONObject("data").getJSONObject("use");
                            JSONArray models = useObj.getJSONArray("models");
                            applyGoodsStyle(useObj);
                            modelList.addAll(JsonParser2.parseHomeModules(models));
                            adapter.notifyDataSetChanged();
                            // First snapshot, so the freshly loaded template does not count as an
                            // unsaved change.
                            savedState = modelList.toString();
                            // Progress is left showing; the next stage dismisses it.
                            loadMerchandise();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToastById(R.string.fail_analysis);
                            dismissProgress();
                        }
                        break;
                    case 1:
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                        dismissProgress();
                        break;
                    default:
                        String msg = JsonUtils.getString(jsonObject, "msg", "");
                        showToast(msg);
                        dismissProgress();
                        break;
                }
            }
        });
    }

    /**
     * A missing goodsStyle yields an empty object, giving showNum 6 and both flags false; any
     * nonzero flag counts as on, so 2 also enables it.
     */
    private void applyGoodsStyle(JSONObject use) {
        JSONObject style = JsonUtils.getJSONObject(use, "goodsStyle", new JSONObject());
        showNum = JsonUtils.getInt(style, "showNum", 6);
        int isShowShopCart = JsonUtils.getInt(style, "showShopCart", 0);
        int isShowFavorite = JsonUtils.getInt(style, "showFavorite", 0);
        showFavorite = isShowFavorite != 0;
        showShopCart = isShowShopCart != 0;
    }

    private void loadMerchandise() {
        // Requests page 1 with perPage 2 and an empty name filter.
        OkHttpClientManager.getBuilder().url("https://api.storefront.example/merchandise/manager/search").addParam("merchandiseName", "").addParam("page", String.valueOf(1)).addParam("perPage", String.valueOf(2)).build().execute(new StringCallback() {
            @Override
            public void onFailure(Call call, Exception exception) {
                dismissProgress();
                exception.printStackTrace();
                LogUtils.logError(tag, "onError", exception.toString());
                showToastById(R.string.fail_server);
                finish();
            }

            @Override
            public void onSuccess(String response) {
                // Dismissed before branching so every outcome clears the indicator shown in
                // loadTemplate.
                dismissProgress();
                LogUtils.logError(tag, "onSuccess", response);
                JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                int code = JsonUtils.getInt(jsonObject, "statusCode", -1);
                switch (code) {
                    case 0:
                        JSONObject data = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                        JSONArray array = JsonUtils.getJSONArray(data, "source", new JSONArray());
                        merchandiseList.addAll(JsonParser2.parseMerchandises(array));
                        // Each module with id 20 gets a new Fitment list wrapping every loaded
                        // good, replacing whatever fitments it came with; several such modules
                        // each get their own list over the same Good objects.
                        for (int i = 0; i < modelList.size(); i++) {
                            // goods list module is filled with the loaded merchandise
                            if (modelList.get(i).getModuleId() == 20) {
                                ArrayList<Fitment> fitments = new ArrayList<>();
                                for (int j = 0; j < merchandiseList.size(); j++) {
                                    Fitment fitment = new Fitment();
                                    fitment.setGood(merchandiseList.get(j));
                                    fitments.add(fitment);
                                }
                                modelList.get(i).setFitments(fitments);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // Re-snapshot so filling the goods modules is not mistaken for a user
                        // edit.
                        savedState = modelList.toString();
                        // Only reached on status 0; on any other code the recommended goods are
                        // not looked up.
                        loadRecommendedMerchandise();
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

    private void loadRecommendedMerchandise() {
        // Gathers every module with id 50, then the shop goods id of each of their fitments; these
        // modules need non-null fitment lists whose fitments carry a Good.
        ArrayList<FitmentStyle> modelArray = new ArrayList<>();
        ArrayList<String> idList = new ArrayList<>();
        for (int i = 0; i < modelList.size(); i++) {
            // recommend modules
            if (modelList.get(i).getModuleId() == 50) {
                modelArray.add(modelList.get(i));
            }
        }
        for (int i = 0; i < modelArray.size(); i++) {
            ArrayList<Fitment> fitments = modelArray.get(i).getFitments();
            for (int j = 0; j < fitments.size(); j++) {
                idList.add(fitments.get(j).getGood().getShopGoodId());
            }
        }
        // With no ids no request is sent and savedState keeps the snapshot from loadMerchandise.
        if (idList.size() > 0) {
            PostBuilder builder = OkHttpClientManager.postBuilder();
            builder.url("https://api.storefront.example/merchandise/manager/search-merchandise-ids");
            for (int i = 0; i < idList.size(); i++) {
                // One Header per id under the same name, so ids A and B produce two
                // shopMerchandiseIds entries.
                builder.addHeader(new Header("shopMerchandiseIds", idList.get(i)));
            }
            builder.build().execute(new StringCallback() {
                @Override
                public void onFailure(Call call, Exception exception) {
                    dismissProgress();
                    exception.printStackTrace();
                    LogUtils.logError(tag, "onError", exception.toString());
                    showToastById(R.string.fail_server);
                    finish();
                }

                @Override
                public void onSuccess(String response) {
                    dismissProgress();
                    LogUtils.logError(tag, "onSuccess", response);
                    JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                    int code = JsonUtils.getInt(jsonObject, "statusCode", -1);
                    switch (code) {
                        case 0:
                            JSONArray array = JsonUtils.getJSONArray(jsonObject, "data", new JSONArray());
                            merchandiseDetails.addAll(JsonParser2.parseMerchandises(array));
                            // For every fitment in a module with id 50, its Good is replaced by
                            // the detail whose shop goods id matches; a fitment with no match
                            // keeps its original Good, and with several matches the last one wins.
                            for (int i = 0; i < modelList.size(); i++) {
                                if (modelList.get(i).getModuleId() == 50) {
                                    for (int j = 0; j < modelList.get(i).getFitments().size(); j++) {
                                        String id = modelList.get(i).getFitments().get(j).getGood().getShopGoodId();
                                        for (int k = 0; k < merchandiseDetails.size(); k++) {
                                            if (merchandiseDetails.get(k).getShopGoodId().equals(id)) {
                                                modelList.get(i).getFitments().get(j).setGood(merchandiseDetails.get(k));
                                            }
                                        }
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                            // Final snapshot after details are merged, so back navigation compares
                            // against the fully loaded state.
                            savedState = modelList.toString();
                            break;
                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String msg = JsonUtils.getString(jsonObject, "msg", "");
                            showToast(msg);
                            // Both the server's message and a generic recommended-list failure
                            // toast are shown.
                            showToastById(R.string.fail_recommended_list);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Posts the built template with use set to 1; only a status 0 reply closes the screen, while a
     * network failure leaves it open so the user can retry.
     */
    private void saveTemplate() {
        showProgress();
        String use = buildTemplateJson();
        OkHttpClientManager.postBuilder().url("https://api.storefront.example/shop/manager/decorator-template").addParam("content", use).addParam("use", String.valueOf(1)).build().execute(new StringCallback() {
            @Override
            public void onFailure(Call call, Exception exception) {
                dismissProgress();
                exception.printStackTrace();
                LogUtils.logError(tag, "onError", exception.toString());
                showToastById(R.string.fail_server);
            }

            @Override
            public void onSuccess(String response) {
                dismissProgress();
                LogUtils.logError(tag, "onSuccess", response);
                // Here the status and message are read straight from the raw response string
                // rather than a parsed object.
                int code = JsonUtils.getInt(response, "statusCode", -1);
                switch (code) {
                    case 0:
                        showToast("已应用到店铺");
                        finish();
                        break;
                    case 1:
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                        break;
                    default:
                        String msg = JsonUtils.getString(response, "msg", "");
                        showToast(msg);
                        break;
                }
            }
        });
    }

    /**
     * 构建模板
     */
    private String buildTemplateJson() {
        // Produces an object with goodsStyle, built from the static flags and showNum, and models,
        // with one entry per module in current list order.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject goodsStyle = new JSONObject();
            goodsStyle.put("showShopCart", showShopCart ? 1 : 0);
            goodsStyle.put("showFavorite", showFavorite ? 1 : 0);
            goodsStyle.put("showNum", showNum);
            jsonObject.put("goodsStyle", goodsStyle);
            JSONArray models = new JSONArray();
            JSONObject model;
            for (FitmentStyle fitmentStyle : modelList) {
                model = new JSONObject();
                // map the local type id to the server's module type and style
                switch (fitmentStyle.getTypeId()) {
                    case 11:
                        model.put("modelType", 1);
                        model.put("modelStyle", 2);
                        break;
                    case 12:
                        model.put("modelType", 1);
                        model.put("modelStyle", 1);
                        break;
                    case 21:
                        model.put("modelType", 5);
                        model.put("modelStyle", 1);
                        break;
                    case 22:
                        model.put("modelType", 5);
                        model.put("modelStyle", 2);
                        break;
                    case 23:
                        model.put("modelType", 5);
                        model.put("modelStyle", 3);
                        break;
                    case 31:
                        model.put("modelType", 2);
                        model.put("modelStyle", 1);
                        break;
                    case 32:
                        model.put("modelType", 2);
                        model.put("modelStyle", 2);
                        break;
                    case 41:
                        model.put("modelType", 3);
                        model.put("modelStyle", 1);
                        break;
                    case 42:
                        model.put("modelType", 3);
                        model.put("modelStyle", 2);
                        break;
                    case 51:
                        model.put("modelType", 4);
                        model.put("modelStyle", 1);
                        break;
                    case 52:
                        model.put("modelType", 4);
                        model.put("modelStyle", 2);
                        break;
                    case 53:
                        model.put("modelType", 4);
                        model.put("modelStyle", 3);
                        break;
                }
                // Empty or missing titles are left out instead of being sent as empty strings.
                if (!StringUtils.isEmpty(fitmentStyle.getTitle())) {
                    model.put("modelTitle", fitmentStyle.getTitle());
                }
                JSONArray modelItems = new JSONArray();
                ArrayList<Fitment> items = fitmentStyle.getFitments();
                // Modules with id 20 never send items because their fitments are rebuilt from the
                // merchandise search on every load; a null or empty fitment list also leaves the
                // items key out.
                if (items != null && items.size() > 0 && fitmentStyle.getModuleId() != 20) {
                    for (int i = 0; i < items.size(); i++) {
                        JSONObject item = new JSONObject();
                        Fitment fitment = items.get(i);
                        String image = fitment.getImage(), title = fitment.getName();
                        if (!StringUtils.isEmpty(title)) {
                            item.put("name", title);
                        }
                        if (!StringUtils.isEmpty(image)) {
                            item.put("image", image);
                        }
                        // The link is chosen by fitment type together with a non-null target: 1
                        // links a good, 2 a sort and 3 a media; any other combination, such as
                        // type 2 with no sort, writes the item without linkType and linkId.
                        if (fitment.getGood() != null && fitment.getType() == 1) {
                            item.put("linkType", "1");
                            item.put("linkId", fitment.getGood().getShopGoodId());
                        } else if (fitment.getSort() != null && fitment.getType() == 2) {
                            item.put("linkType", "2");
                            item.put("linkId", fitment.getSort().getId());
                        } else if (fitment.getMedia() != null && fitment.getType() == 3) {
                            item.put("linkType", "3");
                            item.put("linkId", fitment.getMedia().getMediaId());
                        }
                        modelItems.put(item);
                    }
                    model.put("items", modelItems);
                }
                models.put(model);
            }
            jsonObject.put("models", models);
        } catch (JSONException e) {
            // Whatever was built before the exception is still serialized and returned.
            e.printStackTrace();
        }
        LogUtils.logError(tag, "use", jsonObject.toString());
        return jsonObject.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes the list rebuild its views each time the screen returns to the foreground, e.g.
        // after an editor screen closes.
        adapter.notifyDataSetInvalidated();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Missing type defaults to 0, which matches no case, so only the list refresh runs.
        int action = intent.getIntExtra("type", 0);
        // Results are ignored while no template is loaded, because the indexes below assume
        // existing modules.
        if (modelList.size() > 0) {
            FitmentStyle model = (FitmentStyle) intent.getSerializableExtra("extra");
            switch (action) {
                case 101:
                    // Inserts the new module just below the one acted on, e.g. selectedPosition 2
                    // puts it at index 3.
                    modelList.add(selectedPosition + 1, model);
                    break;
                case 102:
                    modelList.remove(selectedPosition);
                    // Replaces the module at selectedPosition with the one from the intent,
                    // keeping its place in the list.
                    modelList.add(selectedPosition, model);
                    break;
                case 106:
                    FitmentStyle first = modelList.get(0);
                    modelList.remove(0);
                    modelList.add(0, first);
                    break;
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                // A matching snapshot means nothing changed since loading, so the screen closes
                // without a prompt.
                if (modelList.toString().equals(savedState)) {
                    finish();
                } else {
                    final Dialog dialog = new Dialog(ShopFitmentActivity.this, R.style.ScreenDialog);
                    View contentView = LayoutInflater.from(ShopFitmentActivity.this).inflate(R.layout.common_dialog_new, null);
                    Window dialogWindow = dialog.getWindow();
                    // 50-pixel side padding with a full-width window keeps the dialog inset from
                    // the screen edges.
                    dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    dialogWindow.setAttributes(lp);
                    dialog.setContentView(contentView);
                    dialog.show();
                    TextView tips = (TextView) contentView.findViewById(R.id.tips);
                    Button cancel = (Button) contentView.findViewById(R.id.cancel);
                    Button ok = (Button) contentView.findViewById(R.id.ok);
                    tips.setText("是否应用到店铺?");
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Reuses the save button's handler so applying from the prompt goes
                            // through saveTemplate.
                            saveButton.performClick();
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Leaving without saving only happens while the dialog is visible.
                            if (dialog.isShowing()) {
                                dialog.cancel();
                                finish();
                            }
                        }
                    });
                }
                break;
            case R.id.fitment_save:
                saveTemplate();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back follows the same unsaved-change check as the title back arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (modelList.toString().equals(savedState)) {
                finish();
            } else {
                final Dialog dialog = new Dialog(ShopFitmentActivity.this, R.style.ScreenDialog);
                View contentView = LayoutInflater.from(ShopFitmentActivity.this).inflate(R.layout.common_dialog_new, null);
                Window dialogWindow = dialog.getWindow();
                dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialogWindow.setAttributes(lp);
                dialog.setContentView(contentView);
                dialog.show();
                TextView tips = (TextView) contentView.findViewById(R.id.tips);
                Button cancel = (Button) contentView.findViewById(R.id.cancel);
                Button ok = (Button) contentView.findViewById(R.id.ok);
                tips.setText("是否应用到店铺?");
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        saveButton.performClick();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.cancel();
                            finish();
                        }
                    }
                });
            }
            // Consumed so the system does not also finish the activity while the prompt is open.
            return true;
        }
        // Any other key keeps the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemAction(int position, int type) {
        // Recorded first because onNewIntent later inserts or replaces at this index.
        selectedPosition = position;
        switch (type) {
            // 101 opens the module picker; its result arrives in onNewIntent and is inserted below
            // this position.
            case 101:
                startActivity(new Intent(ShopFitmentActivity.this, FitmentModuleActivity.class));
                break;
            case 102:
                int module = modelList.get(position).getModuleId();
                int style = modelList.get(position).getTypeId();
                // The editor is picked twice, first by module id and then by type id, and both
                // switches run, so a module matching a case in each starts two screens.
                switch (module) {
                    case 10:
                        Intent editIntent = new Intent(ShopFitmentActivity.this, FitmentEditStyleActivity.class);
                        editIntent.putExtra("extra", modelList.get(position));
                        startActivity(editIntent);
                        break;
                    case 50:
                        Intent intent = new Intent(ShopFitmentActivity.this, FitmentRecomEditActivity.class);
                        intent.putExtra("extra", modelList.get(position));
                        startActivity(intent);
                        break;
                    case 20:
                        Intent shopEditIntent = new Intent(ShopFitmentActivity.this, FitmentEditStyleActivity.class);
                        shopEditIntent.putExtra("extra", modelList.get(position));
                        startActivity(shopEditIntent);
                        break;
                }
                switch (style) {
                    case 32:
                        Intent navTIntent = new Intent(ShopFitmentActivity.this, FitmentNavTEditActivity.class);
                        navTIntent.putExtra("extra", modelList.get(position));
                        startActivity(navTIntent);
                        break;
                    case 31:
                        Intent navIntent = new Intent(ShopFitmentActivity.this, FitmentNavIEditActivity.class);
                        navIntent.putExtra("extra", modelList.get(position));
                        startActivity(navIntent);
                        break;
                    case 41:
                        Intent adIntent = new Intent(ShopFitmentActivity.this, FitmentAdSEditActivity.class);
                        adIntent.putExtra("extra", modelList.get(position));
                        startActivity(adIntent);
                        break;
                    case 42:
                        Intent adTextIntent = new Intent(ShopFitmentActivity.this, FitmentAdREditActivity.class);
                        adTextIntent.putExtra("extra", modelList.get(position));
                        startActivity(adTextIntent);
                        break;
                }
                break;
            case 103:
                FitmentStyle selected = modelList.get(position);
                // default modules must not be deleted
                if (selected.getModuleId() == 10
                        || selected.getModuleId() == 20) {
                    showToastById(R.string.please_do_not_delete_default_data);
                } else {
                    modelList.remove(position);
                }
                adapter.notifyDataSetChanged();
                break;
            case 104:
                FitmentStyle modelUp = modelList.get(position);
                modelList.remove(position);
                // Moves the module up one, e.g. position 3 goes to 2; position 0 would give index
                // -1 and ArrayList throws, so this needs position of at least 1.
                modelList.add(position - 1, modelUp);
                adapter.notifyDataSetChanged();
                break;
            case 105:
                FitmentStyle modelDown = modelList.get(position);
                modelList.remove(position);
                // Moves the module down one, e.g. position 1 goes to 2; for the last module the
                // index passes the shortened list's size and ArrayList throws, so this needs a
                // module below it.
                modelList.add(position + 1, modelDown);
                adapter.notifyDataSetChanged();
                break;
        }
    }
}
