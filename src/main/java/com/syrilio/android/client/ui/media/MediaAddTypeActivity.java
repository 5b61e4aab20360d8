/*
 * Shows the first page of the user's merchandise categories, fetched once from the server, and
 * returns the tapped category to the caller under result code 1008. initData builds the adapter
 * over typeItems and starts loadTypes, whose reply appends to that list and refreshes it. A
 * category with an empty id is refused with a toast, and the screen stays open. The three state
 * setters are overridden so that each one shows exactly one of the four views (the list,
 * data_null, net_error or data_error).
 */
package com.syrilio.android.client.ui.media;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.media.GoodTypeAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaAddTypeActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private ImageView titleBack;
    private TextView titleName;
    private ListView typeList;
    private Button insertButton;

    /**
     * typeItems is the list backing typeAdapter, so appending to it and notifying is enough to
     * refresh the rows.
     */
    private GoodTypeAdapter typeAdapter;
    private ArrayList<SortInfo> typeItems;
    /**
     * Set only by onItemClick and read by the insert button.
     */
    private SortInfo selectedType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_choose);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        titleBack = (ImageView) findViewById(R.id.title_back);
        titleName = (TextView) findViewById(R.id.title_name);
        loadingView = findViewById(R.id.data_null);
        emptyView = findViewById(R.id.net_error);
        errorView = findViewById(R.id.data_error);
        typeList = (ListView) findViewById(R.id.type_list);
        insertButton = (Button) findViewById(R.id.type_insert);
    }

    @Override
    protected void initData() {
        titleName.setText(getString(R.string.classification_choose));
        titleBack.setOnClickListener(this);
        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        insertButton.setOnClickListener(this);

        typeItems = new ArrayList<>();
        typeAdapter = new GoodTypeAdapter(this, typeItems);
        typeList.setAdapter(typeAdapter);
        typeList.setOnItemClickListener(this);
        // Offline at start, the net_error view is shown (through setLoadingState), and tapping it
        // retries once the network is back.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            setLoadingState(true);
        } else {
            typeItems.clear();
            loadTypes();
        }
    }

    /**
     * A single request for page 1 with 20 per page, so at most the first page of categories is
     * shown. Replies append to typeItems, so every caller clears the list first to avoid repeated
     * rows.
     */
    private void loadTypes() {
        setListState(false);
        showProgress();
        OkHttpClientManager.getBuilder().url("http://api.media-shop.example/shop-category/manager/my-merchandise")
                .addParam("page", String.valueOf(1))
                .addParam("perPage", String.valueOf(20)).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception exception) {
                setErrorState(true);
                dismissProgress();
                exception.printStackTrace();
                showToastById(R.string.fail_get_type_info);
                LogUtils.log(tag, "onError", exception.toString());
            }

            @Override
            public void onResponse(String result) {
                dismissProgress();
                LogUtils.log(tag, "onSuccess", result);
                JSONObject jsonObject = JsonUtils.parseJSONObject(result, new JSONObject());
                int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                // Any status other than 0, including the -1 used when statusCode is missing, shows
                // a toast and the data_error view, which retries on a tap.
                switch (statusCode) {
                    case 0:
                        setErrorState(false);
                        JSONObject data = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                        JSONArray jsonArray = JsonUtils.getJSONArray(data, "source", new JSONArray());
                        ArrayList<SortInfo> sortInfos = JsonParser2.parseCategories3(jsonArray);
                        typeItems.addAll(sortInfos);
                        typeAdapter.notifyDataSetChanged();
                        break;
                    default:
                        showToastById(R.string.fail_get_type_info);
                        setErrorState(true);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.net_error:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    typeItems.clear();
                    loadTypes();
                } else {
                    showToast(getString(R.string.request_check_net));
                }
                break;
            case R.id.data_error:
                typeItems.clear();
                loadTypes();
                break;
            case R.id.type_insert:
                // With nothing chosen, a toast asks for a category. With a chosen category that
                // has an empty id, it is refused just as in onItemClick.
                if (selectedType == null) {
                    showToastById(R.string.classification_choose);
                } else {
                    if (StringUtils.isEmpty(selectedType.getId())) {
                        showToastById(R.string.classification_no_insert);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("bundle", selectedType);
                        setResult(1008, intent);
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap returns the category at once unless its id is empty; in that case the screen stays
        // open and selectedType keeps that row.
        selectedType = typeItems.get(position);
        if (StringUtils.isEmpty(selectedType.getId())) {
            showToastById(R.string.classification_no_insert);
        } else {
            Intent intent = new Intent();
            intent.putExtra("bundle", selectedType);
            setResult(1008, intent);
            finish();
        }
    }

    /**
     * setListState(true) shows only data_null, held in loadingView. False shows only the list.
     * setErrorState and setLoadingState follow the same pattern for data_error and net_error.
     */
    @Override
    protected void setListState(boolean state) {
        if (state) {
            loadingView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            typeList.setVisibility(View.GONE);
        } else {
            typeList.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setErrorState(boolean state) {
        if (state) {
            errorView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            typeList.setVisibility(View.GONE);
        } else {
            typeList.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setLoadingState(boolean state) {
        if (state) {
            emptyView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            typeList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            typeList.setVisibility(View.VISIBLE);
        }
    }
}
