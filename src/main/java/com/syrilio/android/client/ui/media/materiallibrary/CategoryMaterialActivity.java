/*
 * Shows a paged list of materials for one category, taken from the category_id, category_name and
 * type extras. onCreate calls initViews, which inflates the layout and calls initData. initData
 * reads the extras, wires the adapter and the list, and requests page 1 through loadPage. loadPage
 * checks totalPages and connectivity, then loadCategoryMaterial fetches ten items, appends them to
 * items and posts 1003 or 1004 to handler. The handler shows the empty view, or shows the error
 * state and rolls page back. Quote and collect taps from the adapter go to toggleReference and
 * toggleFavorite, which call endpoints chosen by the item's current flag, then flip that flag and
 * refresh the adapter when the status is 0.
 */
package com.syrilio.android.client.ui.media.materiallibrary;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.media.MaterialLibraryContentAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Material;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryMaterialActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, MaterialLibraryContentAdapter.OnCollectClickListener,
        MaterialLibraryContentAdapter.OnQuoteClickListener, LoadMoreListView.OnLoadMoreListener {

    private ImageView backButton;
    private TextView titleView;

    /**
     * Backing list shared with adapter; responses only append to it, and the adapter shows new
     * rows after notifyDataSetChanged.
     */
    private ArrayList<Material> items;
    private MaterialLibraryContentAdapter adapter;

    /**
     * Page most recently requested: onLoadMore raises it before the request, and the failure paths
     * lower it again so the next scroll retries the same page.
     */
    private int page = 1;
    /**
     * Starts at 1 so page 1 is allowed; each successful response overwrites it with "pages", or 0
     * when that key is missing.
     */
    private int totalPages = 1;
    /**
     * Stays the empty string when the category_id extra is absent or empty, and is sent as the
     * categoryId parameter.
     */
    private String categoryId = "";
    /**
     * Becomes -1 when the intent lacks a "type" extra; sent unchanged as the type parameter of
     * every list request.
     */
    private int type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_category_material);

        backButton = (ImageView) findViewById(R.id.title_back);
        titleView = (TextView) findViewById(R.id.title_name);

        // These view fields are not declared in this class; they come from BaseActivity and back
        // its state helpers such as setLoadingState and setErrorState.
        loadMoreListView = (LoadMoreListView) findViewById(R.id.common_listview);
        networkView = findViewById(R.id.common_network);
        messageView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);

        initData();
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(CategoryMaterialActivity.this);
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            // The extra replaces the default only when it is non-empty, so a blank id leaves
            // categoryId as "".
            if (!StringUtils.isEmpty(intent
                    .getStringExtra("category_id"))) {
                categoryId = intent
                        .getStringExtra("category_id");
            }

            // With no category_name extra the title keeps whatever text the layout gives it.
            if (!StringUtils.isEmpty(intent.getStringExtra("category_name"))) {
                String categoryName = intent.getStringExtra("category_name");

                titleView.setText(categoryName);
            }

            type = intent
                    .getIntExtra("type", -1);
        }

        items = new ArrayList<Material>();
        adapter = new MaterialLibraryContentAdapter(CategoryMaterialActivity.this, items);
        adapter.setMode(1);
        adapter.setOnQuoteClickListener(this);
        adapter.setOnCollectClickListener(this);
        loadMoreListView.setAdapter(adapter);
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setOnItemClickListener(this);

        // First request, with page still at 1; later pages come only from onLoadMore and the retry
        // clicks.
        loadPage(page);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the end of items are ignored, and so are items whose share URL is
        // empty.
        if (position < items.size()) {
            Material item = items.get(position);
            String url = item.getShareUrl();
            if (!StringUtils.isEmpty(url)) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }
    }

    /**
     * The parameter shadows the field, so this.page is used below wherever the field itself must
     * change.
     */
    private void loadPage(int page) {
        // Example: with totalPages 3 a request for page 4 ends paging; with totalPages 0 this
        // check never stops a request.
        if (page > totalPages && totalPages != 0) {
            loadMoreListView.onNoMoreData();
        } else {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                // With no network, page 1 switches to the network view; a later page shows a toast
                // and undoes onLoadMore's increment, so page stays at the last loaded page.
                if (page == 1) {
                    setLoadingState(true);
                } else {
                    showToast(getString(R.string.request_check_net));
                    this.page -= 1;
                }
                // Ends the list's load-more state, because no request will arrive to do it.
                loadMoreListView.onLoadComplete();
            } else {
                // Only a first, empty load resets totalPages to 1 and swaps the list for the
                // progress indicator; later pages load quietly under the footer.
                if (items == null || items.size() == 0) {
                    totalPages = 1;
                    setListState(false);
                    showProgress();
                }
                loadCategoryMaterial(page);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Optimistic increment; the no-network branch in loadPage and the 1004 handler undo it
        // when the page does not arrive.
        page += 1;
        loadPage(page);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.common_network:
                if (!NetworkUtils.isNetworkAvailable(CategoryMaterialActivity.this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    // Hides the network view before retrying the same page number that failed.
                    setLoadingState(false);
                    loadPage(page);
                }
                break;
            case R.id.common_error:
                // Hides the error view and requests the same page again; page was not lowered for
                // a failed page 1.
                setErrorState(false);

                loadPage(page);
                break;
            default:
                break;
        }
    }

    private void loadCategoryMaterial(int page) {
        // GET with perPage fixed at 10; the server's "pages" value counts pages of that size.
        OkHttpClientManager.getBuilder()
                .addParams("type", String.valueOf(type))
                .addParams("categoryId", categoryId)
                .addParams("page", String.valueOf(page))
                .addParams("perPage", String.valueOf(10))
                .url("http://api.materialhub.example/material/list")
                .build()
                .execute(new StringCallback() {
                    // A transport failure posts 1004, so the handler either shows the error view
                    // (page 1) or steps page back by one.
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        loadMoreListView.onLoadComplete();
                        LogUtils.log(tag, "onError", e.toString());
                        handler.sendEmptyMessage(1004);
                    }

                    @Override
                    public void onSuccess(String string) {
                        dismissProgress();
                        loadMoreListView.onLoadComplete();

                        LogUtils.log(tag, "onSuccess", string);

                        JSONObject jsonObject = JsonUtils.parseJSONObject(string, new JSONObject());
                        // An unparseable body or a missing statusCode gives -1, which falls to the
                        // default branch.
                        int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);

                        switch (statusCode) {
                            case 0:
                                JSONObject dataObject = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());

                                // Refreshed on every page, so the last response decides when
                                // loadPage stops; a missing "pages" key gives 0, which turns the
                                // stop check off.
                                totalPages = JsonUtils.getInt(dataObject,
                                        "pages", 0);
                                JSONArray infoArray = JsonUtils.getJSONArray(dataObject, "source", new JSONArray());
                                ArrayList<Material> tempList = JsonParser2.parseWemediaInfoList(infoArray);

                                // Appended, never cleared, so page N's items follow page N-1's;
                                // 1003 then makes the handler refresh the adapter or show the
                                // empty message.
                                items.addAll(tempList);
                                handler.sendEmptyMessage(1003);
                                break;
                            // Status 1 opens LoginActivity and shows the request_overdue string;
                            // no handler message is sent, so page and the list views are left as
                            // they are.
                            case 1:
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                // Shows the server's msg (or "" when absent) and posts 1004, the
                                // same path as a transport failure.
                                String msg = JsonUtils.getString(jsonObject,
                                        "msg", "");
                                showToast(msg);
                                handler.sendEmptyMessage(1004);
                                break;
                        }
                    }
                });
    }


    /**
     * Position comes from the adapter and indexes items directly. The current isReference value
     * picks the endpoint: 0 calls the reference endpoint, any other value calls the cancel
     * endpoint.
     */
    private void toggleReference(int position) {
        if (!NetworkUtils.isNetworkAvailable(CategoryMaterialActivity.this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();
            final Material item = items.get(position);
            String relationId = item.getId();
            int wemediaType = item.getWemediaType();
            // Captured as final so both callbacks act on the state at request time, not on
            // whatever the item holds when the response arrives.
            final int isReference = item.getIsReference();

            String url = (isReference == 0) ? "http://api.materialhub.example/shop/reference"
                    : "http://api.materialhub.example/shop/reference/cancel";
            OkHttpClientManager.postBuilder()
                    .addParams("relationId", relationId)
                    .addParams("wemediaType",
                            String.valueOf(wemediaType))
                    .url(url)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            dismissProgress();
                            e.printStackTrace();
                            LogUtils.log(tag, "onError", e.toString());

                            if (isReference == 0) {
                                showToastById(R.string.fail_quote);
                            } else {
                                showToastById(R.string.fail_cancel_quote);
                            }
                        }

                        @Override
                        public void onSuccess(String string) {
                            dismissProgress();
                            LogUtils.log(tag, "onSuccess", string);

                            JSONObject jsonObject = JsonUtils.parseJSONObject(string, new JSONObject());
                            int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);

                            switch (statusCode) {
                                case 0:
                                    JSONObject dataObject = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());

                                    // The count is stored as a string; Integer.parseInt throws
                                    // NumberFormatException when it is not a plain integer.
                                    int referenceCount = Integer.parseInt(item.getReferenceCount());

                                    // Example: count "5" with isReference 0 becomes "6",
                                    // isReference 1 and the returned newShareUrl; cancelling from
                                    // "6" gives "5" and isReference 0.
                                    if (isReference == 0) {
                                        String newShareUrl = JsonUtils.getString(dataObject, "newShareUrl", "");
                                        item.setNewShareUrl(newShareUrl);
                                        item.setIsReference(1);
                                        item.setReferenceCount(String.valueOf(referenceCount + 1));

                                        showToast(getString(R.string.success_good_quote));
                                    } else {
                                        item.setIsReference(0);
                                        item.setReferenceCount(String.valueOf(referenceCount - 1));

                                        showToast(getString(R.string.success_good_unquote));
                                    }
                                    // The item was changed in place inside items, so refreshing
                                    // the adapter is enough to redraw its row.
                                    adapter.notifyDataSetChanged();

                                    break;
                                case 1:
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                    break;
                                default:
                                    String msg = JsonUtils.getString(jsonObject,
                                            "msg", "");
                                    showToast(msg);
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * Mirrors toggleReference for the favorite flag. The endpoint depends on both isFavorite (0
     * means add, anything else means cancel) and wemediaType, one pair of endpoints for each of
     * the types 1 to 4.
     */
    private void toggleFavorite(int position) {
        if (!NetworkUtils.isNetworkAvailable(CategoryMaterialActivity.this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();
            final Material item = items.get(position);
            String relationId = item.getId();
            String shopId = item.getShopId();
            int wemediaType = item.getWemediaType();
            final int isFavorite = item.getIsFavorite();

            String url = "";
            if (isFavorite == 0) {
                if (wemediaType == 1) {
                    url = "http://api.materialhub.example/user/favorite/wemedia";
                } else if (wemediaType == 2) {
                    url = "http://api.materialhub.example/user/favorite/material";
                } else if (wemediaType == 3) {
                    url = "http://api.materialhub.example/user/favorite/activity";
                } else if (wemediaType == 4) {
                    url = "http://api.materialhub.example/user/favorite/vote";
                }
            } else {
                if (wemediaType == 1) {
                    url = "http://api.materialhub.example/user/favorite/wemedia/cancel";
                } else if (wemediaType == 2) {
                    url = "http://api.materialhub.example/user/favorite/material/cancel";
                } else if (wemediaType == 3) {
                    url = "http://api.materialhub.example/user/favorite/activity/cancel";
                } else if (wemediaType == 4) {
                    url = "http://api.materialhub.example/user/favorite/vote/cancel";
                }
            }

            // wemediaType only selects the endpoint; the request itself carries just shopId and
            // relationId.
            OkHttpClientManager.postBuilder()
                    .addParams("shopId", shopId)
                    .addParams("relationId", relationId)
                    .url(url)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            dismissProgress();
                            e.printStackTrace();
                            LogUtils.log(tag, "onError", e.toString());

                            if (isFavorite == 0) {
                                showToastById(R.string.fail_collection);
                            } else {

                                showToastById(R.string.fail_cancel_collection);
                            }
                        }

                        @Override
                        public void onSuccess(String string) {
                            dismissProgress();
                            LogUtils.log(tag, "onSuccess", string);

                            JSONObject jsonObject = JsonUtils.parseJSONObject(string, new JSONObject());
                            int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);

                            switch (statusCode) {
                                case 0:
                                    // Flips the flag from the value captured at request time and
                                    // redraws the row; the item holds no count to update here.
                                    if (isFavorite == 0) {
                                        item.setIsFavorite(1);

                                        showToast(getString(R.string.success_good_store));
                                    } else {
                                        item.setIsFavorite(0);

                                        showToast(getString(R.string.success_good_unstore));
                                    }
                                    adapter.notifyDataSetChanged();

                                    break;
                                case 1:
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                    break;
                                default:
                                    String msg = JsonUtils.getString(jsonObject,
                                            "msg", "");
                                    showToast(msg);
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * Adapter callback for the quote control; position indexes items.
     */
    @Override
    public void onQuoteClick(int position) {
        toggleReference(position);
    }

    /**
     * Adapter callback for the collect control; position indexes items.
     */
    @Override
    public void onCollectClick(int position) {
        toggleFavorite(position);
    }

    // 1003: a page was loaded, 1004: loading a page failed
    private Handler handler = new Handler() {

        // 1003 follows a page that loaded and 1004 follows a failed request, as posted by
        // loadCategoryMaterial.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    // An empty list after a successful load shows messageView instead of the list,
                    // as when page 1 returns no items.
                    if (items != null && items.size() == 0) {
                        messageView.setVisibility(View.VISIBLE);
                        loadMoreListView.setVisibility(View.GONE);
                    } else {
                        messageView.setVisibility(View.GONE);
                        loadMoreListView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1004:
                    // A failed first page shows the error view and keeps page at 1 for the retry
                    // click; a failed later page steps page back so the next onLoadMore asks for
                    // it again.
                    if (page == 1) {
                        setErrorState(true);
                    } else {
                        page -= 1;
                    }
                    break;
            }
        }
    };
}
