/*
 * Shows a paged list from the material library and lets the user quote, favorite or follow its
 * entries, one at a time or in batches. The list holds either content items (the materials list)
 * or self-media shops (the shops list), depending on mediaType. initView and reload bind an
 * adapter to the right list and call loadPage, which sends a GET for one page of 10 items. The
 * response callback appends the parsed items and posts a code to messageHandler, which switches
 * between the list, the empty, error and network views and refreshes the adapter. Action requests
 * change the shared lists in place when they succeed, and a statusCode of 1 in any response opens
 * LoginActivity.
 */
package com.syrilio.android.client.ui.media.materiallibrary;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.media.MaterialLibraryContentAdapter;
import com.syrilio.android.client.adapter.media.MaterialLibrarySelfMediaAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Material;
import com.syrilio.android.client.model.QuoteItem;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.param.Header;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.MapUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.NavListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens for retry clicks, row clicks, the adapters' follow, collect and quote buttons, and the
 * list's load-more callback. Every user action therefore comes back into the request methods of
 * this fragment.
 */
public class MaterialLibraryFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        MaterialLibrarySelfMediaAdapter.OnFollowClickListener, MaterialLibraryContentAdapter.OnCollectClickListener, MaterialLibraryContentAdapter.OnQuoteClickListener, NavListView.LoadMoreListener {

    /**
     * Copied into listView.savedCount in onCreateView. The host must set it before the view is
     * created for NavListView to receive it.
     */
    public int listPaddingLeft;
    /**
     * Copied into listView.savedFirstPosition in onCreateView, so it must be set before the view
     * is created.
     */
    public int listPaddingRight;
    /**
     * Handed to listView.parentScrollView in onCreateView. Assigning it afterwards does not reach
     * the list.
     */
    public ScrollView scrollView;
    private NavListView listView;
    private MaterialLibraryContentAdapter materialAdapter;
    private MaterialLibrarySelfMediaAdapter shopAdapter;

    private View errorView;
    private View messageView;
    private View networkView;
    /**
     * Set once when onLoadMore first goes past totalPages. changeSort clears it so that a new sort
     * can reach the end again.
     */
    private boolean reachedEnd;

    /**
     * 内容列表
     */
    private ArrayList<Material> materials;
    /**
     * Backs shopAdapter for mediaType 6, 7 and 8. It is allocated only in reload, which also
     * builds shopAdapter over it; initView works only with materials.
     */
    private ArrayList<Material> shops;
    /**
     * 素材类型(5-收藏、6、7-自媒体列表、8-关注，其余为内容列表)
     */
    private int mediaType = 0;

    // 排序方式
    private int sortType = 2;
    /**
     * Page count taken from data.pages on each successful response and reset to 1 whenever the
     * first page loads. Example: pages = 3 loads pages 1, 2 and 3. The next onLoadMore raises
     * currentPage to 4, which is greater than 3, so the list stops offering more.
     */
    private int totalPages = 1;

    /**
     * onLoadMore raises this before the request is sent. The failure paths lower it again so that
     * the next load-more asks for the same page.
     */
    private int currentPage = 1;

    /**
     * Reused for every login and web view launch; each use overwrites the previous Intent.
     */
    private Intent intent;

    /**
     * Response callbacks post only a what-code here, and the view changes happen in handleMessage.
     * Codes 100 and 200 are the content list's failure and success; 300 and 400 are the shop
     * list's. The no-argument Handler binds to the Looper of the thread that constructs the
     * fragment.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // If the first page fails, the error view replaces the whole list. If a later page
                // fails, the list stays and currentPage steps back. Example: page 3 fails,
                // currentPage goes back to 2, and the next load-more requests page 3 again.
                case 100:
                    // 获取内容列表失败
                    if (currentPage == 1) {
                        showErrorView(true);
                    } else {
                        currentPage--;
                    }
                    break;

                // Items are appended to materials, so the size is 0 only when no page has
                // delivered anything since the last reload; only then is the empty view shown.
                // Otherwise the list view is made visible and redrawn with the new rows.
                case 200:
                    // 获取内容列表成功

                    if (materials != null && materials.size() == 0) {
                        showMessageView(true);
                    } else {
                        showMessageView(false);
                        if (materialAdapter != null) {
                            materialAdapter.notifyDataSetChanged();
                        }
                    }
                    break;

                // Same rollback rule as code 100, applied to a failed shop list request.
                case 300:
                    // 获取自媒体列表失败
                    if (currentPage == 1) {
                        showErrorView(true);
                    } else {
                        currentPage--;
                    }
                    break;

                // Same as code 200, but checks shops and refreshes shopAdapter.
                case 400:
                    // 获取自媒体列表成功

                    if (shops != null && shops.size() == 0) {
                        showMessageView(true);
                    } else {
                        showMessageView(false);
                        if (shopAdapter != null) {
                            shopAdapter.notifyDataSetChanged();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates the shared list layout without a parent. The list, error, empty and network
        // views below all come from this one layout.
        View view = inflater.inflate(R.layout.common_fragment_navlistview, null);
        listView = (NavListView) view.findViewById(R.id.listView);
        // Passes the host-provided fields into the NavListView before initView attaches the
        // adapter and starts loading.
        listView.parentScrollView = scrollView;
        listView.savedCount = listPaddingLeft;
        listView.savedFirstPosition = listPaddingRight;
        // 错误控件
        errorView = view.findViewById(R.id.common_error);
        // 空数据控件
        messageView = view.findViewById(R.id.common_message);
        // 网络无法连接时显示控件
        networkView = view.findViewById(R.id.common_network);
        // Must run after the three state views are found, because initView sets click listeners on
        // errorView and networkView.
        initView();
        return view;
    }

    /**
     * Empties the adapter's checked map, turns the checkbox mode on or off, and redraws. The batch
     * requests call it with false once they have finished reading the checked map.
     */
    public void resetSelection(boolean isSelected) {
        materialAdapter.getCheckedItems().clear();
        materialAdapter.setSelectable(isSelected);
        materialAdapter.notifyDataSetChanged();
    }

    /**
     * Maps the "from" argument to mediaType: values 1 to 5 become 0 to 4, and anything else
     * becomes 0. Example: from = 4 gives mediaType 3, so the adapter mode is 2. This path never
     * produces mediaType 5 to 8, and it overwrites any value stored earlier by setMediaType.
     * getArguments must not be null, or the getInt call throws.
     */
    private void initView() {
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);

        int fromNum = getArguments().getInt("from", 0);
        if (fromNum > 0 && fromNum < 6) {
            mediaType = fromNum - 1;
        } else {
            mediaType = 0;
        }
        materials = new ArrayList<>();
        materialAdapter = new MaterialLibraryContentAdapter(getBaseActivity(), materials);
        // Mode 2 for mediaType 3 and mode 1 otherwise. Since mediaType is at most 4 here, the mode
        // 0 that reload uses for favorites is never chosen by initView.
        materialAdapter.setMode(mediaType == 3 ? 2 : 1);
        materialAdapter.setOnQuoteClickListener(this);
        materialAdapter.setOnCollectClickListener(this);
        listView.setAdapter(materialAdapter);
        listView.setMoreLoadListener(this);
        listView.setOnItemClickListener(this);

        // Requests page 1 with the default sort 2 as soon as the view is built.
        loadPage(currentPage, sortType);
    }

    /**
     * Checks every position from 0 to materials.size() - 1. The keys of the checked map are
     * positions in materials, and the batch helpers below read them that way.
     */
    public void selectAll() {
        for (int i = 0; i < materials.size(); i++) {
            materialAdapter.checkedItems.put(i, true);
        }
        materialAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the checks but keeps the checkbox mode, unlike resetSelection(false).
     */
    public void clearSelection() {
        materialAdapter.checkedItems.clear();
        materialAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the request for one page. When offline, it shows the network view for page 1; for
     * later pages it shows a toast and lowers currentPage back. In both cases setLoading(false)
     * releases the list's loading state before returning. The callback appends the results to the
     * list that matches mediaType.
     */
    private void loadPage(int page, int sort) {
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {

            if (page == 1) {
                showNetworkView(true);
            } else {
                getBaseActivity().showToast(getString(R.string.request_check_net));
                currentPage--;
            }
            listView.setLoading(false);
            return;
        }
        // The progress dialog and the totalPages reset happen only for a first or empty load.
        // Later pages load under the list footer without a dialog.
        if (mediaType == 6 || mediaType == 7 || mediaType == 8) {
            if (shops.size() == 0 || page == 1) {
                // 第一次加载数据才显示对话框
                totalPages = 1;
                showMessageView(false);

                getBaseActivity().showProgressDialog();
            }
        } else {
            if (materials.size() == 0 || page == 1) {
                // 第一次加载数据才显示对话框
                totalPages = 1;
                showMessageView(false);

                getBaseActivity().showProgressDialog();
            }
        }

        // Re-enables load-more, because onLoadMore may have turned it off when the last sort or
        // reload reached its end. Page 1 also hides the footer.
        listView.setMore(true);
        if (page == 1) {
            listView.hideFooter();
        }

        GetBuilder getBuilder = OkHttpClientManager.getBuilder();
        String url = "";
        // Picks the endpoint by mediaType: 5 is the favorite list; 6 and 7 are the shop list with
        // a sort parameter; 8 is the followed-shop list; any other value is the content list with
        // type and sort parameters.
        if (mediaType == 5) {
            // 收藏
            url = "http://api.materials.example/material/favorite-list";
        } else if (mediaType == 6 || mediaType == 7) {
            // 获取自媒体列表
            getBuilder.addParam("sort", String.valueOf(sort));
            url = "http://api.materials.example/shop-wemedia/list";
        } else if (mediaType == 8) {
            // 素材库-关注
            url = "http://api.materials.example/attention/list-shop-wemedia";
        } else {
            // 获取内容列表
            int type = 1;
            // Maps mediaType to the server's content type: 0 → 1, 1 → 3, 2 → 4, 3 → 5, and any
            // other value that reaches this branch → 6. Example: mediaType 2 sends type=4.
            if (mediaType != 0) {
                if (mediaType == 1) {
                    type = 3;
                } else if (mediaType == 2) {
                    type = 4;
                } else if (mediaType == 3) {
                    type = 5;
                } else {
                    type = 6;
                }
            }
            LogUtils.logIntError(TAG, "params type", type);
            LogUtils.logIntError(TAG, "params sort", sort);
            getBuilder.addParam("type", String.valueOf(type));
            getBuilder.addParam("sort", String.valueOf(sort));
            url = "http://api.materials.example/material/list";
        }
        LogUtils.logError(TAG, "url", url);
        LogUtils.logIntError(TAG, "media type", mediaType);
        // Every list endpoint receives page and a fixed perPage of 10, so totalPages from the
        // server counts pages of 10.
        getBuilder.addParam("page", String.valueOf(page)).addParam("perPage", String.valueOf(10)).url(url).build()
                .execute(new StringCallback() {

                    // Network or transport failure. It releases the loading state and the dialog,
                    // then posts the failure code for whichever list is active, so messageHandler
                    // applies the page rollback.
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        listView.setLoading(false);

                        getBaseActivity().dismissProgressDialog();

                        LogUtils.logError(TAG, "onError", e.toString());

                        if (mediaType == 6 || mediaType == 7 || mediaType == 8) {
                            // 获取自媒体列表失败
                            messageHandler.sendEmptyMessage(300);
                        } else {
                            // 获取内容列表失败
                            messageHandler.sendEmptyMessage(100);
                        }
                    }

                    // The HTTP call has completed; the body is checked for its own statusCode
                    // below.
                    @Override
                    public void onSuccess(String json) {

                        getBaseActivity().dismissProgressDialog();

                        listView.setLoading(false);

                        LogUtils.logError(TAG, "onSuccess", json);

                        // An unparsable body gives an empty object. statusCode then falls back to
                        // -1, which lands in the default branch.
                        JSONObject jsonRoot = JsonUtils.parseJSONObject(json, new JSONObject());

                        switch (JsonUtils.getInt(jsonRoot, "statusCode", -1)) {
                            case 0: {

                                JSONObject dataObj = JsonUtils.getJSONObject(jsonRoot, "data", new JSONObject());
                                // If data.pages is missing, totalPages becomes 0. The next
                                // onLoadMore then raises currentPage to 2, which exceeds 0, so no
                                // more pages are requested.
                                totalPages = JsonUtils.getInt(dataObj, "pages", 0);
                                JSONArray sourceArray = JsonUtils.getJSONArray(dataObj, "source", new JSONArray());


                                // Appends rather than replaces, so earlier pages stay in the list.
                                // reload is what clears the list before starting again from page
                                // 1.
                                if (mediaType == 6 || mediaType == 7 || mediaType == 8) {
                                    ArrayList<Material> tempShops = JsonParser2.parseShopList(sourceArray);
                                    shops.addAll(tempShops);

                                    // 获取自媒体列表成功
                                    messageHandler.sendEmptyMessage(400);
                                } else {
                                    // 获取内容列表成功
                                    ArrayList<Material> tempMaterial = JsonParser2.parseWemediaInfoList(sourceArray);
                                    materials.addAll(tempMaterial);

                                    messageHandler.sendEmptyMessage(200);
                                }

                            }
                            break;

                            // Sends the user to login and shows a toast. No handler message is
                            // posted on this path, so currentPage and the visible view stay as
                            // they were.
                            case 1: {
                                // token过期
                                intent = new Intent(getBaseActivity(), LoginActivity.class);
                                getBaseActivity().startActivity(intent);

                                getBaseActivity().showToast(getString(R.string.request_overdue));
                            }
                            break;

                            // Shows the server's msg text, which falls back to an empty string,
                            // and posts the failure code so the page rollback or error view
                            // applies.
                            default: {

                                String message = JsonUtils.getString(jsonRoot, "msg", "");
                                getBaseActivity().showToast(message);

                                if (mediaType == 6 || mediaType == 7 || mediaType == 8) {
                                    // 获取自媒体列表失败
                                    messageHandler.sendEmptyMessage(300);
                                } else {
                                    // 获取内容列表失败
                                    messageHandler.sendEmptyMessage(100);
                                }
                            }
                            break;

                        }
                    }

                });
    }

    /**
     * Restarts the list from page 1. It empties or allocates the list that matches mediaType,
     * builds a fresh adapter over it, reattaches the listeners and loads again. Adapter modes:
     * shops use 1 for mediaType 8 and 0 otherwise; materials use 0 for 5, 2 for 3 and 1 otherwise.
     */
    private void reload() {
        currentPage = 1;
        totalPages = 1;

        if (mediaType == 6 || mediaType == 7 || mediaType == 8) {
            // A non-empty list is cleared in place and a missing or empty one is replaced. Either
            // way the new adapter sees an empty list.
            if (shops == null || ListUtils.isEmpty(shops)) {
                shops = new ArrayList<>();
            } else {
                shops.clear();
            }
            shopAdapter = new MaterialLibrarySelfMediaAdapter(getBaseActivity(), shops);
            shopAdapter.setOnFollowClickListener(this);
            if (mediaType == 8) {
                shopAdapter.setMode(1);
            } else {
                shopAdapter.setMode(0);
            }
            listView.setAdapter(shopAdapter);
        } else {
            // Same rule for materials. The checked map of the old adapter is dropped with it,
            // because a new adapter is built below.
            if (!ListUtils.isEmpty(materials)) {
                materials.clear();
            } else {
                materials = new ArrayList<>();
            }
            materialAdapter = new MaterialLibraryContentAdapter(getBaseActivity(), materials);
            if (mediaType == 5) {
                materialAdapter.setMode(0);
            } else if (mediaType == 3) {
                materialAdapter.setMode(2);
            } else {
                materialAdapter.setMode(1);
            }
            materialAdapter.setOnQuoteClickListener(this);
            materialAdapter.setOnCollectClickListener(this);
            listView.setAdapter(materialAdapter);
        }

        listView.setMoreLoadListener(this);
        listView.setOnItemClickListener(this);

        loadPage(currentPage, sortType);
    }

      /*----------------------------------  View相关设置  ----------------------------------*/

    /**
     * 是否显示空数据View
     * @param isShow
     */
    protected void showMessageView(boolean isShow){
        // Each of the three view helpers shows exactly one of the list, empty, error and network
        // views. Passing false always returns to the bare list.
        if(isShow){
            messageView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }else{
            listView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
        }
    }

    /**
     * 是否显示错误View
     * @param isShow
     */
    protected void showErrorView(boolean isShow) {
        // Shown after a failed first page; its click listener calls reload.
        if (isShow) {
            errorView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
        }
    }

    /**
     * 是否显示网络连接不可用View
     * @param isShow
     */
    protected void showNetworkView(boolean isShow) {
        // Shown when the first page is requested while offline; its click checks the network again
        // before calling reload.
        if (isShow) {
            networkView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            networkView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only stores the value. Nothing reloads here, so the new type takes effect when reload next
     * runs, for example through changeSort or a retry click.
     */
    public void setMediaType(int type) {
        mediaType = type;
    }

    /**
     * Clears reachedEnd and reloads from page 1 with the new sort. For shop lists and content
     * lists, the value is sent as the sort parameter.
     */
    public void changeSort(int sort) {
        sortType = sort;

        reachedEnd = false;

        reload();

    }

    @Override
    public void onClick(View v) {
        // The error view retries at once. The network view first checks connectivity again and
        // shows a toast instead of reloading if the device is still offline.
        int id = v.getId();
        switch (id) {

            case R.id.common_error: {
                // 加载失败
                reload();
            }
            break;

            case R.id.common_network: {
                // 网络无法连接

                if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
                    getBaseActivity().showToast(getString(R.string.request_check_net));
                    return;
                }

                reload();
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onLoadMore() {
        // Raises the page before comparing it with totalPages. Example: with totalPages 2, a call
        // from page 2 moves to 3, and since 3 > 2 nothing is requested and load-more is turned
        // off. currentPage stays above totalPages until reload resets it.
        currentPage++;
        if (currentPage <= totalPages) {
            loadPage(currentPage, sortType);
        } else {
            listView.setMore(false);
            // reachedEnd makes this branch record the end only once. The setMore(false) call above
            // already runs on every call past the last page.
            if (!reachedEnd) {
                reachedEnd = true;
                listView.setMore(false);
            }
        }
    }

    /*----------------------------------  批量操作  ----------------------------------*/
    private ArrayList<String> getUnquotedIds() {
        // Treats each key of the checked map as a position in materials and collects the ids of
        // checked items whose isReference is 0, so items already quoted are skipped.
        HashMap<Integer, Boolean> checkedItems = materialAdapter.getCheckedItems();
        ArrayList<String> ids = new ArrayList<>();
        if (!MapUtils.isEmpty(checkedItems)) {
            for (Map.Entry<Integer, Boolean> entry : checkedItems.entrySet()) {
                Integer key = entry.getKey();
                if (!ListUtils.isEmpty(materials)) {
                    if (materials.get(key).getIsReference() == 0) {
                        // 未引用
                        ids.add(materials.get(key).getId());
                    }
                }
            }
        }
        return ids;
    }

    /**
     * For each checked position, marks an unquoted item as quoted and raises its count by one;
     * example: "4" becomes "5". It then copies shareUrl from the QuoteItem whose relationId, as a
     * string, equals the item's id. referenceCount must parse as an integer, because
     * Integer.parseInt throws otherwise.
     */
    private void applyQuoteResults(ArrayList<QuoteItem> items){

        HashMap<Integer, Boolean> checkedItems = materialAdapter.getCheckedItems();
        if (!MapUtils.isEmpty(checkedItems)) {
            for (Map.Entry<Integer, Boolean> entry : checkedItems.entrySet()) {
                Integer key = entry.getKey();
                if (!ListUtils.isEmpty(materials)) {
                    String id = materials.get(key).getId();
                    int isQuoted = materials.get(key).getIsReference();
                    int quoteCount = Integer.parseInt(materials.get(key).getReferenceCount());
                    if (isQuoted == 0) {
                        // 引用
                        materials.get(key).setIsReference(1);
                        materials.get(key).setReferenceCount(String.valueOf(quoteCount + 1));
                    }
                    for(int i=0;i<items.size();i++){
                        if(id.equals(String.valueOf(items.get(i).getRelationId()))){
                            String shareUrl = items.get(i).getShareUrl();
                            materials.get(key).setNewShareUrl(shareUrl);
                        }
                    }
                }
            }
        }
    }

    private ArrayList<String> getSelectedIds() {
        // In the favorites list (mediaType 5), every checked id is returned, for removal. In other
        // lists, only checked items that are not yet favorited are returned, for adding.
        HashMap<Integer, Boolean> checkedItems = materialAdapter.getCheckedItems();

        ArrayList<String> ids = new ArrayList<>();
        if (!MapUtils.isEmpty(checkedItems)) {
            for (Map.Entry<Integer, Boolean> entry : checkedItems.entrySet()) {
                Integer key = entry.getKey();
                if (mediaType == 5) {
                    // 收藏(取消收藏)
                    ids.add(materials.get(key).getId());
                } else {
                    if (materials.get(key).getIsFavorite() == 0) {
                        // 未收藏
                        ids.add(materials.get(key).getId());
                    }
                }
            }
        }
        return ids;
    }

    private void removeSelected() {
        // Outside the favorites list, checked items are marked as favorited in place. In the
        // favorites list, they are collected for removal.
        HashMap<Integer, Boolean> checkedItems = materialAdapter.getCheckedItems();
        if (!MapUtils.isEmpty(checkedItems)) {
            // 先收集再移除，避免移除过程中下标错位
            ArrayList<Material> removed = new ArrayList<>();
            for (Map.Entry<Integer, Boolean> entry : checkedItems.entrySet()) {
                Integer key = entry.getKey();
                if (!ListUtils.isEmpty(materials)) {
                    Material material = materials.get(key);
                    if (mediaType == 5) {
                        // 移除
                        removed.add(material);
                    } else {
                        // 收藏
                        if (material.getIsFavorite() == 0) {
                            // 标记为已收藏
                            material.setIsFavorite(1);
                        }
                    }
                }
            }
            // removeAll drops every element equal to a collected one, after the loop has finished
            // reading positions.
            materials.removeAll(removed);
        }
    }

    private ArrayList<String> getUnquotedTypes() {
        // Uses the same map and the same isReference filter as getUnquotedIds, so the two lists
        // line up index by index. In favorites, wemediaType is lowered by 2; example: 4 is sent as
        // "2".
        HashMap<Integer, Boolean> checkedItems = materialAdapter.getCheckedItems();

        ArrayList<String> ids = new ArrayList<>();
        if (!MapUtils.isEmpty(checkedItems)) {
            for (Map.Entry<Integer, Boolean> entry : checkedItems.entrySet()) {
                Integer key = entry.getKey();
                if (materials.get(key).getIsReference() == 0) {
                    // 未引用
                    ids.add(String.valueOf(materials.get(key).getWemediaType() - (mediaType == 5 ? 2 : 0)));
                }
            }
        }
        return ids;
    }

    private ArrayList<String> getUnfavoritedShopIds() {
        // Applies the same not-favorited filter over the same map as getSelectedIds outside
        // favorites, so shopIds lines up with the relation ids sent in batchFavorite.
        HashMap<Integer, Boolean> checkedItems = materialAdapter.getCheckedItems();

        ArrayList<String> ids = new ArrayList<>();
        if (!MapUtils.isEmpty(checkedItems)) {
            for (Map.Entry<Integer, Boolean> entry : checkedItems.entrySet()) {
                Integer key = entry.getKey();
                if (materials.get(key).getIsFavorite() == 0) {
                    // 未收藏
                    ids.add(materials.get(key).getShopId());
                }
            }
        }
        return ids;
    }

    private ArrayList<String> getUnfavoritedTypes() {
        // In favorites, sends the raw wemediaType of each checked item. Elsewhere, it adds 2 for
        // unfavorited items only; example: 1 becomes "3". This is the reverse of the shift used in
        // toggleFavorite and getUnquotedTypes.
        HashMap<Integer, Boolean> checkedItems = materialAdapter.getCheckedItems();

        ArrayList<String> ids = new ArrayList<>();
        if (!MapUtils.isEmpty(checkedItems)) {
            for (Map.Entry<Integer, Boolean> entry : checkedItems.entrySet()) {
                Integer key = entry.getKey();
                if (mediaType == 5) {
                    // 收藏
                    ids.add(String.valueOf(materials.get(key).getWemediaType()));
                } else {
                    if (materials.get(key).getIsFavorite() == 0) {
                        // 未收藏
                        ids.add(String.valueOf(materials.get(key).getWemediaType()+2));
                    }
                }
            }
        }
        return ids;
    }

    /**
     * Quotes every checked, unquoted item in one POST. It checks the selection before the network
     * so that an empty selection only shows a hint.
     */
    public void batchQuote() {
        ArrayList<String> ids = getUnquotedIds();
        if (ids.size() <= 0) {
            getBaseActivity().showToastRes(R.string.please_choose_material_no_quote);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
            return;
        }

        final ArrayList<String> types = getUnquotedTypes();

        getBaseActivity().showProgressDialog();

        PostBuilder addBuilder = OkHttpClientManager.postBuilder();
        // Both header loops run from the last index down, so ids and types are sent in the same
        // reversed order and stay paired.
        for (int i = ids.size() - 1; i >= 0; i--) {
            addBuilder.addHeader(new Header("relationIds", ids.get(i)));
        }
        for (int i = types.size() - 1; i >= 0; i--) {
            addBuilder.addHeader(new Header("wemediaTypes", types.get(i)));
        }
        addBuilder.url("http://api.materials.example/shop/reference/batch");
        addBuilder.build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                LogUtils.logError(TAG, "onError", e.getMessage());

                getBaseActivity().dismissProgressDialog();

                getBaseActivity().showToast(getString(R.string.request_fail));
            }

            @Override
            public void onSuccess(String json) {

                getBaseActivity().dismissProgressDialog();
                LogUtils.logError(TAG,"onSuccess",json);
                JSONObject jsonRoot = JsonUtils.parseJSONObject(json, new JSONObject());

                switch (JsonUtils.getInt(jsonRoot, "statusCode", -1)) {
                    case 0: {
                        JSONArray dataArr = JsonUtils.getJSONArray(jsonRoot, "data", new JSONArray());
                        ArrayList<QuoteItem> resultList = JsonParser2.parseShareRelationList(dataArr);
                        // Must run before resetSelection, because it reads the checked positions
                        // that resetSelection clears. The redraw in resetSelection then shows the
                        // new quote state.
                        applyQuoteResults(resultList);

                        resetSelection(false);

                        // 重置checkbox状态
                        MaterialLibraryActivity.selectAllCb.setChecked(false);
                        // Writes the activity's static controls directly to leave edit mode. The
                        // following lines also hide the bottom bar and uncheck the select-all box.
                        MaterialLibraryActivity.selectAllText.setText("全选");
                        MaterialLibraryActivity.editMode = false;
                        // 隐藏底部
                        MaterialLibraryActivity.bottomLinear.setVisibility(View.GONE);

                        getBaseActivity().showToast(getString(R.string.success_good_quote));
                    }
                    break;

                    case 1: {
                        // token过期
                        intent = new Intent(getBaseActivity(), LoginActivity.class);
                        getBaseActivity().startActivity(intent);

                        getBaseActivity().showToast(getString(R.string.request_overdue));
                    }
                    break;

                    default: {

                        String message = JsonUtils.getString(jsonRoot, "msg", "");
                        getBaseActivity().showToast(message);
                    }
                    break;

                }
            }

        });
    }

    /**
     * In favorites (mediaType 5), it cancels the checked favorites by sending relationIds and
     * wemediaTypes. Elsewhere, it favorites the unfavorited checked items by sending relationIds,
     * shopIds and types. The empty-selection hint differs between the two cases.
     */
    public void batchFavorite() {
        ArrayList<String> ids = getSelectedIds();
        if (ids.size() <= 0) {
            if (mediaType == 5) {
                getBaseActivity().showToastRes(R.string.please_choose_material);
            } else {
                getBaseActivity().showToastRes(R.string.please_choose_material_no_collection);
            }
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
            return;
        }

        // Computed before the request, while the checked map still holds the selection. The
        // success path clears that selection.
        final ArrayList<String> shopIds = getUnfavoritedShopIds();
        ArrayList<String> types = getUnfavoritedTypes();

        getBaseActivity().showProgressDialog();

        PostBuilder addBuilder = OkHttpClientManager.postBuilder();
        for (int i = ids.size() - 1; i >= 0; i--) {
            addBuilder.addHeader(new Header("relationIds", ids.get(i)));
        }
        // The favorites endpoint takes wemediaTypes; the add endpoint takes shopIds and types.
        // Each list is added in reverse order, like relationIds.
        if (mediaType == 5) {
            for (int i = types.size() - 1; i >= 0; i--) {
                addBuilder.addHeader(new Header("wemediaTypes", types.get(i)));
            }
            addBuilder.url("http://api.materials.example/user/favorite/batch-cancel");
        } else {
            for (int i = shopIds.size() - 1; i >= 0; i--) {
                addBuilder.addHeader(new Header("shopIds", shopIds.get(i)));
            }
            for (int i = types.size() - 1; i >= 0; i--) {
                addBuilder.addHeader(new Header("types", types.get(i)));
            }
            addBuilder.url("http://api.materials.example/user/favorite/batch");
        }
        LogUtils.logError(TAG, "relationIds", ids.toString());
        LogUtils.logError(TAG, "wemediaTypes", types.toString());
        addBuilder.build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                LogUtils.logError(TAG, "onError", e.getMessage());

                getBaseActivity().dismissProgressDialog();

                getBaseActivity().showToast(getString(R.string.request_fail));
            }

            @Override
            public void onSuccess(String json) {

                getBaseActivity().dismissProgressDialog();
                LogUtils.logError(TAG,"onSuccess",json);
                JSONObject jsonRoot = JsonUtils.parseJSONObject(json, new JSONObject());

                switch (JsonUtils.getInt(jsonRoot, "statusCode", -1)) {
                    case 0: {

                        // removeSelected needs the checked positions, so it runs before
                        // resetSelection. The redraw in resetSelection then shows the removed rows
                        // or the new favorite marks.
                        removeSelected();

                        resetSelection(false);

                        // 重置checkbox状态
                        MaterialLibraryActivity.selectAllCb.setChecked(false);
                        MaterialLibraryActivity.selectAllText.setText("全选");
                        MaterialLibraryActivity.editMode = false;
                        // 隐藏底部
                        MaterialLibraryActivity.bottomLinear.setVisibility(View.GONE);

                        if (mediaType == 5) {
                            getBaseActivity().showToast(getString(R.string.success_good_unstore));
                        } else {
                            getBaseActivity().showToast(getString(R.string.success_good_store));
                        }
                    }
                    break;

                    case 1: {
                        // token过期
                        intent = new Intent(getBaseActivity(), LoginActivity.class);
                        getBaseActivity().startActivity(intent);

                        getBaseActivity().showToast(getString(R.string.request_overdue));
                    }
                    break;

                    default: {

                        String message = JsonUtils.getString(jsonRoot, "msg", "");
                        getBaseActivity().showToast(message);
                    }
                    break;

                }
            }

        });
    }

    /**
     * Quotes or unquotes one row, depending on its isReference value at the time of the call.
     * isQuoted and material are captured as finals, so the callback acts on the state the request
     * was built from. In favorites, wemediaType is lowered by 2 before sending; example: 5 becomes
     * 3.
     */
    private void toggleQuote(final int position) {
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
            return;
        }

        getBaseActivity().showProgressDialog();

        final Material material = materials.get(position);
        String id = material.getId();
        int wemediaType = material.getWemediaType();
        final int isQuoted = material.getIsReference();
        String url = "";
        if (isQuoted == 0) {
            // 未引用 ===> 引用
            url = "http://api.materials.example/shop/reference";
        } else {
            // 引用 ===>未引用
            url = "http://api.materials.example/shop/reference/cancel";
        }
        // 收藏列表中的类型需减2后提交
        if (mediaType == 5) {
            wemediaType -= 2;
        }
        OkHttpClientManager.postBuilder().addParam("relationId", id).addParam("wemediaType", String.valueOf(wemediaType)).url(url).build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        getBaseActivity().dismissProgressDialog();

                        LogUtils.logError(TAG, "onError", e.toString());

                        if (isQuoted == 0) {
                            // 引用失败
                            getBaseActivity().showToastRes(R.string.fail_quote);
                        } else {
                            // 取消引用失败
                            getBaseActivity().showToastRes(R.string.fail_cancel_quote);
                        }
                    }

                    @Override
                    public void onSuccess(String json) {

                        getBaseActivity().dismissProgressDialog();

                        LogUtils.logError(TAG, "onSuccess", json);
                        JSONObject jsonRoot = JsonUtils.parseJSONObject(json, new JSONObject());

                        switch (JsonUtils.getInt(jsonRoot, "statusCode", -1)) {
                            case 0: {
                                JSONObject dataObj = JsonUtils.getJSONObject(jsonRoot, "data", new JSONObject());
                                // referenceCount is a string; Integer.parseInt throws if it is not
                                // numeric.
                                int quoteCount = Integer.parseInt(material.getReferenceCount());
                                if (isQuoted == 0) {
                                    // 未引用 ===> 引用
                                    String newUrl = JsonUtils.getString(dataObj, "newShareUrl", "");
                                    // A successful quote stores the newShareUrl returned by the
                                    // server and raises the count by one. A successful unquote
                                    // lowers the count by one and does not change the URL.
                                    materials.get(position).setNewShareUrl(newUrl);
                                    materials.get(position).setIsReference(1);
                                    materials.get(position).setReferenceCount(String.valueOf(quoteCount + 1));
                                    getBaseActivity().showToast(getString(R.string.success_good_quote));
                                } else {
                                    // 引用 ===> 未引用
                                    materials.get(position).setIsReference(0);
                                    materials.get(position).setReferenceCount(String.valueOf(quoteCount - 1));
                                    getBaseActivity().showToast(getString(R.string.success_good_unquote));
                                }
                                materialAdapter.notifyDataSetChanged();
                            }
                            break;

                            case 1: {
                                // token过期
                                intent = new Intent(getBaseActivity(), LoginActivity.class);
                                getBaseActivity().startActivity(intent);

                                getBaseActivity().showToast(getString(R.string.request_overdue));
                            }
                            break;

                            default: {

                                String message = JsonUtils.getString(jsonRoot, "msg", "");
                                getBaseActivity().showToast(message);
                            }
                            break;
                        }

                    }

                });
    }

    /**
     * Asks for confirmation before removing one favorite. Confirming closes the dialog and then
     * calls toggleFavorite, which removes the row from the favorites list once the request
     * succeeds.
     */
    public void confirmDeleteFavorite(final int position) {
        final Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
        View view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        // With MATCH_PARENT width, the 50-pixel side padding on the decor view leaves a margin on
        // the left and on the right.
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        dialog.setContentView(view);
        dialog.show();

        TextView content = (TextView) view.findViewById(R.id.tips);
        content.setText("确定删除收藏吗?");

        Button ok = (Button) view.findViewById(R.id.ok);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }

                toggleFavorite(position);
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

    /**
     * Same dialog layout as the single-item confirmation; confirming runs batchFavorite, which
     * cancels every checked favorite when mediaType is 5.
     */
    public void confirmDeleteSelected() {
        final Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
        View view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        dialog.setContentView(view);
        dialog.show();

        TextView content = (TextView) view.findViewById(R.id.tips);
        content.setText("确定删除这些收藏吗?");

        Button ok = (Button) view.findViewById(R.id.ok);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }

                batchFavorite();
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

    /**
     * Favorites or unfavorites one row. The endpoint is chosen from isFavorite and wemediaType,
     * and the request sends shopId and relationId. Inside the favorites list, the types are read 2
     * higher than elsewhere: 3 to 6 there, against 1 to 4 in other lists. Example: in favorites,
     * wemediaType 4 picks the material cancel endpoint.
     */
    private void toggleFavorite(final int position) {
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
            return;
        }

        getBaseActivity().showProgressDialog();

        final Material material = materials.get(position);
        String id = material.getId();
        String shopId = material.getShopId();
        int wemediaType = material.getWemediaType();
        final int isFavorite = material.getIsFavorite();
        String url = "";
        if (isFavorite == 0) {
            // 收藏
            if (wemediaType == 1) {
                url = "http://api.materials.example/user/favorite/wemedia";
            } else if (wemediaType == 2) {
                url = "http://api.materials.example/user/favorite/material";
            } else if (wemediaType == 3) {
                url = "http://api.materials.example/user/favorite/activity";
            } else if (wemediaType == 4) {
                url = "http://api.materials.example/user/favorite/vote";
            }
        } else {
            // 取消收藏
            if (mediaType == 5) {
                // 收藏
                if (wemediaType == 3) {
                    url = "http://api.materials.example/user/favorite/wemedia/cancel";
                } else if (wemediaType == 4) {
                    url = "http://api.materials.example/user/favorite/material/cancel";
                } else if (wemediaType == 5) {
                    url = "http://api.materials.example/user/favorite/activity/cancel";
                } else if (wemediaType == 6) {
                    url = "http://api.materials.example/user/favorite/vote/cancel";
                }
            } else {
                if (wemediaType == 1) {
                    url = "http://api.materials.example/user/favorite/wemedia/cancel";
                } else if (wemediaType == 2) {
                    url = "http://api.materials.example/user/favorite/material/cancel";
                } else if (wemediaType == 3) {
                    url = "http://api.materials.example/user/favorite/activity/cancel";
                } else if (wemediaType == 4) {
                    url = "http://api.materials.example/user/favorite/vote/cancel";
                }
            }
        }
        // relationId is the item id; no type is sent, because the endpoint itself encodes the
        // type.
        OkHttpClientManager.postBuilder().addParam("shopId", shopId).addParam("relationId", id).url(url).build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        getBaseActivity().dismissProgressDialog();

                        LogUtils.logError(TAG, "onError", e.toString());

                        if (isFavorite == 0) {
                            // 收藏失败
                            getBaseActivity().showToastRes(R.string.fail_collection);
                        } else {
                            // 取消收藏失败
                            getBaseActivity().showToastRes(R.string.fail_cancel_collection);
                        }
                    }

                    @Override
                    public void onSuccess(String json) {

                        getBaseActivity().dismissProgressDialog();

                        LogUtils.logError(TAG, "onSuccess", json);
                        JSONObject jsonRoot = JsonUtils.parseJSONObject(json, new JSONObject());

                        switch (JsonUtils.getInt(jsonRoot, "statusCode", -1)) {
                            case 0: {
                                // Adding sets isFavorite to 1. Cancelling inside the favorites
                                // list removes the row. Cancelling elsewhere only clears the flag,
                                // so the row stays.
                                if (isFavorite == 0) {
                                    // 收藏
                                    material.setIsFavorite(1);
                                    getBaseActivity().showToast(getString(R.string.success_good_store));
                                } else {
                                    if (mediaType == 5) {
                                        // 从收藏删除
                                        materials.remove(material);
                                        getBaseActivity().showToast(getString(R.string.success_good_delstore));
                                    } else {
                                        // 取消收藏
                                        material.setIsFavorite(0);
                                        getBaseActivity().showToast(getString(R.string.success_good_unstore));
                                    }
                                }
                                materialAdapter.notifyDataSetChanged();
                            }
                            break;

                            case 1: {
                                // token过期
                                intent = new Intent(getBaseActivity(), LoginActivity.class);
                                getBaseActivity().startActivity(intent);

                                getBaseActivity().showToast(getString(R.string.request_overdue));
                            }
                            break;

                            default: {

                                String message = JsonUtils.getString(jsonRoot, "msg", "");
                                getBaseActivity().showToast(message);
                            }
                            break;
                        }

                    }

                });
    }

    /**
     * Confirmation used only in the followed list (mediaType 8), where unfollowing removes the
     * row; confirming calls toggleAttention.
     */
    public void confirmDeleteAttention(final int position) {
        final Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
        View view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        dialog.setContentView(view);
        dialog.show();

        TextView content = (TextView) view.findViewById(R.id.tips);
        content.setText("确定删除该关注吗?");

        Button ok = (Button) view.findViewById(R.id.ok);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }

                toggleAttention(position);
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

    /**
     * Follows or unfollows a shop from shops with a GET that carries shopId. The endpoint depends
     * on isAttention at the time of the call, and that value is captured for the callback.
     */
    private void toggleAttention(final int position) {
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
            return;
        }

        getBaseActivity().showProgressDialog();

        final Material material = shops.get(position);
        String shopId = material.getShopId();
        final int isAttention = material.getIsAttention();
        String url = "";
        if (isAttention == 0) {
            // 关注
            url = "http://api.materials.example/attention/attention-shop";
        } else {
            // 取消关注
            url = "http://api.materials.example/attention/cancel-attention-shop";
        }
        OkHttpClientManager.getBuilder().addParam("shopId", shopId).url(url).build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        getBaseActivity().dismissProgressDialog();

                        LogUtils.logError(TAG, "onError", e.toString());

                        if (isAttention == 0) {
                            // 关注失败
                            getBaseActivity().showToastRes(R.string.fail_follow);
                        } else {
                            // 取消关注失败
                            getBaseActivity().showToastRes(R.string.fail_cancel_follow);
                        }
                    }

                    @Override
                    public void onSuccess(String json) {

                        getBaseActivity().dismissProgressDialog();

                        LogUtils.logError(TAG, "onSuccess", json);
                        JSONObject jsonRoot = JsonUtils.parseJSONObject(json, new JSONObject());

                        switch (JsonUtils.getInt(jsonRoot, "statusCode", -1)) {
                            case 0: {
                                // In the followed list, a success removes the row. Elsewhere, the
                                // flag flips and the fan count changes by one; example: "10"
                                // becomes "11" after a follow. fansCount must be numeric, because
                                // Integer.parseInt throws otherwise.
                                if (mediaType == 8) {
                                    // 从关注删除
                                    shops.remove(material);
                                    getBaseActivity().showToast(getString(R.string.success_good_delattention));
                                } else {
                                    int fansCount = Integer.parseInt(material.getFansCount());
                                    if (isAttention == 0) {
                                        // 关注
                                        material.setIsAttention(1);
                                        material.setFansCount(String.valueOf(fansCount + 1));
                                        getBaseActivity().showToast(getString(R.string.success_good_attention));
                                    } else {
                                        // 取消关注
                                        material.setIsAttention(0);
                                        material.setFansCount(String.valueOf(fansCount - 1));
                                        getBaseActivity().showToast(getString(R.string.success_good_unattention));
                                    }
                                }
                                shopAdapter.notifyDataSetChanged();
                            }
                            break;

                            case 1: {
                                // token过期
                                intent = new Intent(getBaseActivity(), LoginActivity.class);
                                getBaseActivity().startActivity(intent);

                                getBaseActivity().showToast(getString(R.string.request_overdue));
                            }
                            break;

                            default: {

                                String message = JsonUtils.getString(jsonRoot, "msg", "");
                                getBaseActivity().showToast(message);
                            }
                            break;
                        }

                    }

                });
    }

    @Override
    public void onQuoteClick(int position) {
        // Quoting happens at once, with no confirmation, in every list.
        toggleQuote(position);
    }

    @Override
    public void onCollectClick(int position) {
        // In favorites, a collect tap always means removal, so it asks first. Elsewhere, it
        // toggles the favorite at once.
        if (mediaType == 5) {
            confirmDeleteFavorite(position);
        } else {
            toggleFavorite(position);
        }
    }

    @Override
    public void onFollowClick(int position) {
        // Asks first only in the followed list, where unfollowing removes the row.
        if (mediaType == 8) {
            confirmDeleteAttention(position);
        } else {
            toggleAttention(position);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the list size belong to the load-more footer and are ignored. For a
        // real row, the web view opens with the item's shareUrl, and nothing happens when that URL
        // is empty.
        if (mediaType == 6 || mediaType == 7 || mediaType == 8) {
            if (position >= shops.size()) {
                // 加载更多
                return;
            }
            intent = new Intent(getBaseActivity(), WebViewActivity.class);
            String url = shops.get(position).getShareUrl();
            if (!StringUtils.isEmpty(url)) {
                intent.putExtra("url", url);
                getBaseActivity().startActivity(intent);
            }
        } else {
            if (position >= materials.size()) {
                // 加载更多
                return;
            }
            intent = new Intent(getBaseActivity(), WebViewActivity.class);
            String url = materials.get(position).getShareUrl();
            if (!StringUtils.isEmpty(url)) {
                intent.putExtra("url", url);
                getBaseActivity().startActivity(intent);
            }
        }
    }

}
