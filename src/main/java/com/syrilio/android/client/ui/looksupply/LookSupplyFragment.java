/*
 * Shows one paged list at a time in a single list view: merchandise, suppliers or recommendation
 * templates, chosen by the category number. The host sets scrollView, listMode and listStyle
 * before the view is created, and may call setCategory and setSortAndReload. reload swaps in a
 * fresh adapter for the category and fetches page 1. Later pages come from onLoadMore, which steps
 * currentPage against maxPage. Adapter callbacks (favorite, agent, apply, delete) lead either
 * straight to a POST or first to a confirmation dialog; each POST's callback object receives this
 * fragment. Row selection for batch agenting is shared between the adapter's selectedMap and
 * selectedIds.
 */
package com.syrilio.android.client.ui.looksupply;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.FavoriteSupplierAdapter;
import com.syrilio.android.client.adapter.GoodsAdapter3;
import com.syrilio.android.client.adapter.TemplateAdapter;
import com.syrilio.android.client.model.CooperateSupplier;
import com.syrilio.android.client.model.Merchandise;
import com.syrilio.android.client.model.Template;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.params.FormParam;
import com.syrilio.android.client.okhttp.request.RequestBuilder;
import com.syrilio.android.client.okhttp.request.RequestBuilder2;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.MapUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.ui.WebViewActivity;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.ui.supplier.SupplierDetailsActivity;
import com.syrilio.android.client.view.NavListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LookSupplyFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, FavoriteSupplierAdapter.OnAgentClickListener, FavoriteSupplierAdapter.OnFavoriteClickListener, GoodsAdapter3.OnGoodsLoadMoreListener, GoodsAdapter3.OnGoodsActionListener, TemplateAdapter.OnTemplateClickListener, NavListView.LoadMoreListener {
    /**
     * debug
     */
    static final String tag = LookSupplyFragment.class.getSimpleName();

    /**
     * Receives scrollView, listMode and listStyle in onCreateView; its adapter is replaced on
     * every reload.
     */
    NavListView navListView;
    /**
     * Copied into navListView when the view is created, so it must be assigned before
     * onCreateView; later changes do not reach the list.
     */
    public ScrollView scrollView;
    private View errorView;
    private View messageView;
    private View networkView;
    /**
     * Copied into the list view only once, in onCreateView, like scrollView.
     */
    public int listMode, listStyle;

    /**
     * adapter
     */
    GoodsAdapter3 merchandiseAdapter;
    /**
     * Supplier and template adapters and their lists stay null until reload runs for a matching
     * category, so loadSupplier and loadTemplate depend on reload having allocated their lists
     * first.
     */
    FavoriteSupplierAdapter supplierAdapter;
    TemplateAdapter templateAdapter;

    /**
     * data
     */
    ArrayList<Merchandise> merchandiseList;
    ArrayList<CooperateSupplier> supplierList;
    ArrayList<Template> templateList;

    /**
     * 查看哪一块分类的数据
     */
    int category = 0; // 0: 推荐商品; 3:查看我的收藏; 4:查看打折商品; 5:分组商品; 9:查看供应商; 10:查看模板; 12:代理商收藏 ;13,14,15:供货排行榜

    /**
     * 排序
     */
    private int sortOrder = 1;

    /**
     * 分页
     */
    int maxPage = 1;
    /**
     * Page numbers start at 1; onLoadMore increments currentPage before requesting, and the load
     * methods decrement it again when offline, so the same page is retried on the next scroll.
     */
    int currentPage = 1;
    /**
     * Keeps the "last page" toast to one showing per sort; setSortAndReload clears it.
     */
    private boolean lastPageTipShown;

    /**
     * Reused for every navigation from onItemClick.
     */
    Intent intent;

    /**
     * 要代理的商品id
     */
    private ArrayList<String> selectedIds = new ArrayList<>();

    /**
     * Passes this fragment to the handler.
     */
    Handler handler = new LookSupplyHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // One layout holds the list and the error, message and network panels; the showXxxView
        // methods switch among them.
        View contentView = inflater.inflate(R.layout.common_fragment_navlistview, null);

        navListView = (NavListView) contentView.findViewById(R.id.listView);
        navListView.scrollView = this.scrollView;
        navListView.listMode = this.listMode;
        navListView.listStyle = listStyle;

        errorView = contentView.findViewById(R.id.common_error);
        messageView = contentView.findViewById(R.id.common_message);
        networkView = contentView.findViewById(R.id.common_network);

        // setupViews needs errorView, networkView and navListView to be found first, because it
        // attaches listeners to them and starts loading.
        setupViews();

        return contentView;
    }

    /**
     * Builds the first merchandise adapter (type 0, style 0) and loads page 1 with the current
     * sort. This first load always goes through loadMerchandise, whatever category is set; other
     * categories take effect on the next reload.
     */
    private void setupViews() {
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);
        merchandiseList = new ArrayList<>();
        merchandiseAdapter = new GoodsAdapter3(getBaseActivity(), merchandiseList);
        merchandiseAdapter.setType(0);
        merchandiseAdapter.setStyle(0);

        merchandiseAdapter.setOnGoodsLoadMoreListener((GoodsAdapter3.OnGoodsLoadMoreListener) this);
        merchandiseAdapter.setOnGoodsActionListener((GoodsAdapter3.OnGoodsActionListener) this);
        navListView.setAdapter(merchandiseAdapter);
        navListView.setMoreLoadListener(this);
        navListView.setOnItemClickListener(this);
        navListView.setHeaderDividersEnabled(false);
        loadMerchandise(currentPage, sortOrder);
    }

    /**
     * Toggles checkbox selection on the current merchandise adapter and redraws it so the rows
     * show or hide their selection state.
     */
    public void setSelectMode(boolean selectMode) {
        merchandiseAdapter.setSelectMode(selectMode);
        merchandiseAdapter.notifyDataSetChanged();
    }

    /**
     * 获取商品列表请求接口
     *
     * @param page 第x页
     * @param sort 排序规则
     */
    private void loadMerchandise(int page, int sort) {
        // Offline on page 1 swaps the whole list for the network panel; offline on a later page
        // keeps the rows shown and undoes onLoadMore's increment. For example, with currentPage
        // raised from 2 to 3, it goes back to 2.
        if (!NetworkUtils.isConnected(getBaseActivity())) {
            if (page == 1) {
                showNetworkView(true);
            } else {
                currentPage--;
                getBaseActivity().showToast(getString(R.string.request_check_net));
            }
            navListView.setLoading(false);
        } else {
            // The blocking loading dialog and the maxPage reset happen only on a fresh or empty
            // list, so scrolling to page 2 or later loads without a dialog.
            if (merchandiseList.size() == 0 || page == 1) {
                maxPage = 1;
                showMessageView(false);
                getBaseActivity().showLoadingDialog();
            }
            navListView.setMore(true);
            if (page == 1) {
                // Page 1 resets the list view's paging state before new rows arrive.
                navListView.reset();
            }
            String url;
            // Categories 0, 3, 4 and 5 each have their own endpoint; every other category,
            // including 1, 2 and 6 to 8, uses the name-search endpoint.
            if (category == 0) {
                url = "http://api.shop.example/supplier/manager/recommend-merchandise";
            } else if (category == 3) {
                url = "http://api.shop.example/user/favorite/merchandise/list";
            } else if (category == 4) {//查看打折商品接口
                url = "http://api.shop.example/supplier/manager/all-discount";
            } else if (category == 5) {//在此只是分类编号为5
                url = "http://api.shop.example/supplier/manager/group-merchandise";
            } else {
                url = "http://api.shop.example/supplier/manager/search-merchandise-like-name";
            }
            LogUtils.log(tag, "sort", "" + sort);
            LogUtils.log(tag, "type", "" + category);
            LogUtils.log(tag, "url", url);
            RequestBuilder requestBuilder = HttpClient.get();
            // Only categories 6, 7 and 8 send the sort value; the others ignore sortOrder.
            if (category == 6 || category == 7 || category == 8) {
                requestBuilder.addParam("sort", String.valueOf(sort));
            }
            // Pages are fixed at 10 rows, for example page 3 asks for rows 21 to 30.
            requestBuilder.addParam("page", String.valueOf(page)).addParam("perPage", String.valueOf(10));
            requestBuilder.url(url).build().execute(new MerchandiseListCallback(this));

        }
    }

    /**
     * 加载供应商列表
     *
     * @param page
     * @param sort
     */
    private void loadSupplier(int page, int sort) {
        // Uses the same offline and first-page handling as loadMerchandise, but checks
        // supplierList, which reload must already have created.
        if (!NetworkUtils.isConnected(getBaseActivity())) {
            if (page == 1) {
                showNetworkView(true);
            } else {
                currentPage--;
                getBaseActivity().showToast(getString(R.string.request_check_net));
            }
            navListView.setLoading(false);
        } else {
            if (supplierList.size() == 0 || page == 1) {
                maxPage = 1;
                showMessageView(false);
                getBaseActivity().showLoadingDialog();
            }
            navListView.setMore(true);
            if (page == 1) {
                navListView.reset();
            }
            // The URL stays empty unless the category is 9, 11 to 15 or 12; this method is called
            // only for those.
            String url = "";
            RequestBuilder requestBuilder = HttpClient.get();
            if (category == 9) {
                url = "http://api.shop.example/supplier/manager/suppliers";
            } else if (category == 11 || category == 13 || category == 14 || category == 15) { // 11,13,14,15:供货排行榜
                // Only the ranking categories (11, 13, 14, 15) send sort, and it is added to the
                // builder before the URL is set.
                requestBuilder.addParam("sort", String.valueOf(sort));
                url = "http://api.shop.example/supplier/manager/search-ranking-list";
            } else if (category == 12) {
                url = "http://api.shop.example/user/favorite/agent-shop/list";
            }
            LogUtils.log(tag, "type", "" + category);
            LogUtils.log(tag, "sort", "" + sort);
            LogUtils.log(tag, "url", url);
            requestBuilder.addParam("page", String.valueOf(page)).addParam("perPage", String.valueOf(10));
            requestBuilder.url(url).build().execute(new SupplierListCallback(this));
        }
    }

    /**
     * 加载模板列表
     *
     * @param page
     */
    private void loadTemplate(int page) {
        // Same paging flow as the other loaders, for category 10; no sort is sent.
        if (!NetworkUtils.isConnected(getBaseActivity())) {
            if (page == 1) {
                showNetworkView(true);
            } else {
                currentPage--;
                getBaseActivity().showToast(getString(R.string.request_check_net));
            }
            navListView.setLoading(false);
        } else {
            if (templateList.size() == 0 || page == 1) {
                maxPage = 1;
                showMessageView(false);
                getBaseActivity().showLoadingDialog();
            }
            navListView.setMore(true);
            if (page == 1) {
                navListView.reset();
            }
            String url = "http://api.shop.example/supplier/manager/combination-template";
            RequestBuilder builder = HttpClient.get();
            builder.addParam("page", String.valueOf(page))
                    .addParam("perPage", String.valueOf(10)).url(url).build().execute(new TemplateListCallback(this));
        }
    }


    /**
     * 如果是删除收藏夹里的商品，弹出确认对话框，询问是否确认删除
     *
     * @param position
     */
    public void showDeleteFavoriteDialog(final int position) {
        // Full-width dialog with 50 px side padding on the decor view; the same layout and sizing
        // are used by every confirmation dialog here. The confirm listener receives the row
        // position so it can act on that merchandise.
        final Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
        View mView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.common_dialog_new, null);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.setContentView(mView);
        dialog.show();
        TextView tips = (TextView) mView.findViewById(R.id.tips);
        tips.setText("确定删除收藏吗?");
        Button okBtn = (Button) mView.findViewById(R.id.ok);
        Button cancelBtn = (Button) mView.findViewById(R.id.cancel);
        okBtn.setOnClickListener(new DeleteFavoriteConfirmListener(this, dialog, position));
        cancelBtn.setOnClickListener(new DeleteFavoriteDismissListener(this, dialog));
    }

    /**
     * 收藏或取消收藏请求
     *
     * @param position
     */
    final void favoriteMerchandise(final int position) {
        // Toggles a merchandise favorite. A favorite status of 0 posts to the add endpoint, and
        // any other value posts to the cancel endpoint. The callback gets the old status and the
        // item so the row can be updated afterwards.
        if (!NetworkUtils.isConnected(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
        } else {
            final Merchandise merchandise = merchandiseList.get(position);
            String merchandiseId = merchandise.getId();
            String shopId = merchandise.getShopId();
            final int favorited = merchandise.getFavoriteStatus();

            String url = "http://api.shop.example/user/favorite/merchandise";
            // Any non-zero status, not only 1, counts as favorited.
            if (favorited != 0) {
                url = "http://api.shop.example/user/favorite/merchandise/cancel";
            }
            getBaseActivity().showLoadingDialog();
            RequestBuilder2 builder = HttpClient.post();
            builder.addParam("shopId", shopId).addParam("relationId", merchandiseId)
                    .url(url).build().execute(new FavoriteMerchandiseCallback(this, favorited, merchandise));
        }
    }

    /**
     * 请求获取代理
     *
     * @param position 当前listview的item位置
     */
    final void agentMerchandise(final int position) {
        // An item that is already agented posts to the cancel-single endpoint; otherwise it posts
        // to agent-single. The callback receives the old flag and the item.
        if (!NetworkUtils.isConnected(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
        } else {
            final Merchandise merchandise = merchandiseList.get(position);
            final boolean agented = merchandise.isAgented();

            String url = "http://api.shop.example/merchandise/manager/cancel-single";
            if (!agented)
                url = "http://api.shop.example/merchandise/manager/agent-single";
            getBaseActivity().showLoadingDialog();
            RequestBuilder2 builder = HttpClient.post();
            builder.addParam("supplierShopId", merchandise.getShopId()).addParam("shopMerchandiseId", merchandise.getId()).url(url).build()
                    .execute(new AgentMerchandiseCallback(this, agented, merchandise));
        }
    }

    /**
     * 弹出取消代理确认提示框
     *
     * @param position 当前listview的item位置
     */
    private void showCancelAgentDialog(final int position) {
        // Shown by onAgentToggle only for already agented items, so cancelling needs confirmation
        // while agenting does not.
        final Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
        View mView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.common_dialog_new, null);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.setContentView(mView);
        dialog.show();
        TextView tips = (TextView) mView.findViewById(R.id.tips);
        tips.setText("确定取消代理商品吗?");
        Button okBtn = (Button) mView.findViewById(R.id.ok);
        Button cancelBtn = (Button) mView.findViewById(R.id.cancel);
        okBtn.setOnClickListener(new CancelAgentConfirmListener(this, dialog, position));
        cancelBtn.setOnClickListener(new CancelAgentDismissListener(this, dialog));
    }

    /**
     * 代理选中的商品
     */
    public void agentSelected() {
        // 判断有没有选择任何商品
        if (MapUtils.isEmpty(merchandiseAdapter.getSelectedMap())) {
            getBaseActivity().showToast("您还没有选择任何商品");
            return;
        } else {// 判断是否全部已代理
            if (ListUtils.isEmpty(selectedIds)) { // 已代理,简单提示
                getBaseActivity().showToast("已代理你所选中的商品");
                if (!MapUtils.isEmpty(merchandiseAdapter.getSelectedMap())) {
                    merchandiseAdapter.getSelectedMap().clear();
                }
                merchandiseAdapter.notifyDataSetChanged();
                return;
            } else {
                // Only when at least one unagented item is selected does the user get asked before
                // agentBatch sends the request.
                final android.app.Dialog dialog = new android.app.Dialog(getBaseActivity(), R.style.ScreenDialog);
                View mView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.common_dialog_new, null);
                Window dialogWindow = dialog.getWindow();
                dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialogWindow.setAttributes(lp);
                dialog.setContentView(mView);
                dialog.show();
                TextView tips = (TextView) mView.findViewById(R.id.tips);
                tips.setText("确定代理选中的商品吗?");
                Button okBtn = (Button) mView.findViewById(R.id.ok);
                Button cancelBtn = (Button) mView.findViewById(R.id.cancel);
                okBtn.setOnClickListener(new AgentSelectedConfirmListener(this, dialog));
                cancelBtn.setOnClickListener(new AgentSelectedDismissListener(this, dialog));
            }
        }
    }

    /**
     * Sends all selectedIds in one POST, repeating the form field once per id. For example, two
     * ids give two shopMerchandiseIds fields. An empty list would send none, which agentSelected
     * prevents.
     */
    final void agentBatch() {
        if (!NetworkUtils.isConnected(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
        } else {
            getBaseActivity().showLoadingDialog();
            RequestBuilder2 builder2 = HttpClient.post();
            builder2.url("http://api.shop.example/merchandise/manager/agent-batch");
            for (int i = 0; i < selectedIds.size(); i++) {
                builder2.addFormParam(new FormParam("shopMerchandiseIds", selectedIds.get(i)));
            }
            builder2.build().execute(new AgentBatchCallback(this));
        }
    }

    /**
     * 代理商品之供应商模块
     **/
    private void agentAllShop(final int position) {
        // Posts the supplier's shop id to the agent-all-shop endpoint; the callback receives the
        // CooperateSupplier from that row.
        if (!NetworkUtils.isConnected(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
        } else {
            final CooperateSupplier cooperateSupplier = supplierList.get(position);
            getBaseActivity().showLoadingDialog();
            RequestBuilder2 builder = HttpClient.post();
            builder.url("http://api.shop.example/merchandise/manager/agent-all-shop").addParam("supplierShopId", cooperateSupplier.getShopId()).build().execute(
                    new AgentAllShopCallback(this, cooperateSupplier));
        }
    }

    /**
     * Confirmation for removing a shop from the favorite-shop list. onFavoriteShopClick shows it
     * only in category 12.
     */
    public void showDeleteFavoriteShopDialog(final int position) {
        final Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
        View mView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.common_dialog_new, null);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.setContentView(mView);
        dialog.show();
        TextView textView = (TextView) mView.findViewById(R.id.tips);
        textView.setText("确定删除收藏吗?");
        Button btnOK = (Button) mView.findViewById(R.id.ok);
        Button btnCancel = (Button) mView.findViewById(R.id.cancel);
        btnOK.setOnClickListener(new DeleteFavoriteShopConfirmListener(this, dialog, position));
        btnCancel.setOnClickListener(new DeleteFavoriteShopDismissListener(this, dialog));
    }

    /**
     * Mirrors favoriteMerchandise for shops: status 0 adds, non-zero cancels, and only shopId is
     * sent.
     */
    final void favoriteShop(final int position) {
        if (!NetworkUtils.isConnected(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
        } else {
            final CooperateSupplier supplier = supplierList.get(position);
            String shopId = supplier.getShopId();
            final int favorited = supplier.getFavoriteStatus();

            String url = "http://api.shop.example/user/favorite/shop";
            if (favorited != 0) {
                url = "http://api.shop.example/user/favorite/shop/cancel";
            }
            getBaseActivity().showLoadingDialog();
            RequestBuilder2 builder = HttpClient.post();
            builder.addParam("shopId", shopId)
                    .url(url).build().execute(new FavoriteShopCallback(this, supplier, favorited));
        }
    }

    /**
     * Apply template
     *
     * @param position
     */
    private void applyTemplate(int position) {
        // Posts the template's id as recommendTemplateId; the callback receives the Template from
        // that row.
        if (!NetworkUtils.isConnected(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
        } else {
            final Template template = templateList.get(position);
            String templateId = template.getId();
            getBaseActivity().showLoadingDialog();
            RequestBuilder2 builder = HttpClient.post();
            builder.addParam("recommendTemplateId", templateId).url("http://api.shop.example/merchandise/manager/application-template").build().execute(new ApplyTemplateCallback(this, template));
        }
    }

    /**
     * 全选
     */
    public void selectAll() {
        // Marks every row selected, but only unagented rows add their ids. For example, with 3
        // rows where row 1 is agented, the map holds 0, 1 and 2, while selectedIds holds the ids
        // of rows 0 and 2.
        selectedIds.clear();
        for (int i = 0; i < merchandiseList.size(); i++) {
            merchandiseAdapter.selectedMap.put(i, true);
            if (!merchandiseList.get(i).isAgented()) {
                selectedIds.add(merchandiseList.get(i).getId());
            }
            merchandiseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 取消全选
     */
    public void deselectAll() {
        // Removes keys 0 to size-1 from the adapter's map and empties selectedIds.
        for (int i = 0; i < merchandiseList.size(); i++) {
            merchandiseAdapter.selectedMap.remove(i);
            if (!ListUtils.isEmpty(selectedIds)) {
                selectedIds.clear();
            }
            merchandiseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 收集已被选择的代理id
     */
    public void collectSelectedIds() {
        // Rebuilds selectedIds from scratch. Each key in the adapter's map is a position in
        // merchandiseList, and a key counts whatever its Boolean value. Rows that are already
        // agented are skipped.
        selectedIds.clear();
        final HashMap<Integer, Boolean> selectedList = merchandiseAdapter.getSelectedMap();
        if (!MapUtils.isEmpty(selectedList)) {
            Iterator<?> iter = selectedList.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Integer position = (Integer) entry.getKey();
                if (!ListUtils.isEmpty(merchandiseList)) {
                    if (!merchandiseList.get(position).isAgented()) {
                        selectedIds.add(merchandiseList.get(position).getId());
                    }
                }
            }
        }
    }

    /**
     * 清除已选择
     */
    final void clearSelection() {
        // Marks each selected row as agented locally, then empties both selectedIds and the
        // adapter's map, and redraws.
        final HashMap<Integer, Boolean> selectedList = merchandiseAdapter.getSelectedMap();
        if (!MapUtils.isEmpty(selectedList)) {
            Iterator<?> iter = selectedList.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Integer position = (Integer) entry.getKey();
                if (!ListUtils.isEmpty(merchandiseList)) {
                    merchandiseList.get(position).setAgented(true);
                }
            }
        }
        if (!ListUtils.isEmpty(selectedIds)) {
            selectedIds.clear();
        }
        if (!MapUtils.isEmpty(merchandiseAdapter.getSelectedMap())) {
            merchandiseAdapter.getSelectedMap().clear();
        }
        merchandiseAdapter.notifyDataSetChanged();
    }

    /**
     * 重置和加载数据
     */
    private void reload() {
        // Page counters go back to 1 before the category branch, so every branch loads page 1.
        if (!ListUtils.isEmpty(merchandiseList)) {
            merchandiseList.clear();
        }
        currentPage = 1;
        maxPage = 1;
        // Supplier categories keep the list object if it exists but always build a new adapter.
        // Type 1 (category 12) is the cancel-favorite mode, per the comments below.
        if (category == 9 || category == 11 || category == 12 || category == 13||category == 14||category == 15) { // 供应商 代理商
            if (!ListUtils.isEmpty(supplierList)) {
                supplierList.clear();
            } else {
                supplierList = new ArrayList<>();
            }
            supplierAdapter = new FavoriteSupplierAdapter(getBaseActivity(), supplierList);
            if (category == 12) {
                // 取消收藏
                supplierAdapter.setType(1);
            } else {
                // 收藏
                supplierAdapter.setType(0);
            }
            supplierAdapter.setOnFavoriteClickListener((FavoriteSupplierAdapter.OnFavoriteClickListener) this);
            supplierAdapter.setOnAgentClickListener((FavoriteSupplierAdapter.OnAgentClickListener) this);
            navListView.setAdapter(supplierAdapter);
            loadSupplier(currentPage, sortOrder);
        } else if (category == 10) {
            // Template category 10 reuses or allocates templateList and always builds a new
            // TemplateAdapter.
            if (!ListUtils.isEmpty(templateList)) {
                templateList.clear();
            } else {
                templateList = new ArrayList<>();
            }
            templateAdapter = new TemplateAdapter(getBaseActivity(), this.templateList);
            templateAdapter.setOnTemplateClickListener((TemplateAdapter.OnTemplateClickListener) this);
            navListView.setAdapter(templateAdapter);
            loadTemplate(currentPage);
        } else { // 其他
            // Merchandise categories always get a new list and adapter. Category 3 gets type
            // 1/style 0, 5 gets type 2/style 1, 4 gets type 0/style 1, and the rest get 0/0.
            merchandiseList = new ArrayList<>();
            merchandiseAdapter = new GoodsAdapter3(getBaseActivity(), merchandiseList);
            if (category == 3) {
                merchandiseAdapter.setType(1);
                merchandiseAdapter.setStyle(0);
            } else if (category == 5) {
                merchandiseAdapter.setType(2);
                merchandiseAdapter.setStyle(1);
            } else if (category == 4) {
                merchandiseAdapter.setType(0);
                merchandiseAdapter.setStyle(1);
            } else {
                merchandiseAdapter.setType(0);
                merchandiseAdapter.setStyle(0);
            }
            merchandiseAdapter.setOnGoodsLoadMoreListener((GoodsAdapter3.OnGoodsLoadMoreListener) this);
            merchandiseAdapter.setOnGoodsActionListener((GoodsAdapter3.OnGoodsActionListener) this);
            navListView.setAdapter(merchandiseAdapter);
            loadMerchandise(currentPage, sortOrder);
        }
        // Listeners are attached again after every adapter swap, because onLoadMore and
        // onItemClick route on the category that is now set.
        navListView.setMoreLoadListener(this);
        navListView.setOnItemClickListener(this);
        navListView.setHeaderDividersEnabled(false);
    }

    /**
     * Each of these three methods makes exactly one of the four views visible. Passing false
     * always brings back the list and hides all three panels.
     */
    protected void showMessageView(boolean show) {
        if (show) {
            messageView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
            navListView.setVisibility(View.GONE);
        } else {
            navListView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
        }
    }

    protected void showErrorView(boolean show) {
        if (show) {
            errorView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
            navListView.setVisibility(View.GONE);
        } else {
            navListView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
        }
    }

    protected void showNetworkView(boolean show) {
        if (show) {
            networkView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            navListView.setVisibility(View.GONE);
        } else {
            networkView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            navListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only stores the value; nothing reloads until setSortAndReload or a tap on the error or
     * network panel.
     */
    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * Clears lastPageTipShown so the new listing can show its last-page toast once.
     */
    public void setSortAndReload(int sortOrder) {
        this.sortOrder = sortOrder;
        lastPageTipShown = false;
        reload();
    }

    @Override
    public void onClick(View v) {
        // The error panel reloads straight away; the network panel reloads only if connectivity
        // has returned, and otherwise toasts again.
        switch (v.getId()) {
            case R.id.common_error:
                reload();
                break;
            case R.id.common_network:
                if (!NetworkUtils.isConnected(getBaseActivity())) {
                    getBaseActivity().showToast(getString(R.string.request_check_net));
                } else {
                    reload();
                }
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
        // Increments first and then compares with maxPage. For example, with maxPage 3, a call at
        // currentPage 3 moves to 4, which is above 3, so no request is made and more-loading is
        // turned off.
        this.currentPage++;
        if (this.currentPage <= this.maxPage) {
            // Uses the same category routing as reload, so the next page always comes from the
            // same loader as page 1.
            if (category == 9 || category == 11 || category == 12 || category == 13||category == 14||category == 15) { // 供应商 代理商 收藏商的供应商
                loadSupplier(currentPage, sortOrder);
            } else if (category == 10) {
                loadTemplate(currentPage);
            } else { // 其他
                loadMerchandise(currentPage, sortOrder);
            }
        } else {
            navListView.setMore(false);
            // The toast appears only once until setSortAndReload clears the flag, even though each
            // later scroll lands here again.
            if (!lastPageTipShown) {
                lastPageTipShown = true;
                navListView.setMore(false);
                getBaseActivity().showToast(getString(R.string.request_last));
            }
        }
    }

    @Override
    public void onAgentToggle(int position) {
        // Agented rows need confirmation before cancelling; unagented rows are agented at once.
        Merchandise merchandise = this.merchandiseList.get(position);
        if (merchandise.isAgented()) {
            this.showCancelAgentDialog(position);
        } else {
            this.agentMerchandise(position);
        }
    }

    @Override
    public void onActionClick(int position) {
        // In the favorites list (category 3) the action means removing, so it asks first;
        // elsewhere it toggles the favorite directly.
        if (category == 3) {
            this.showDeleteFavoriteDialog(position);
        } else {
            this.favoriteMerchandise(position);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (category == 10) {
            // Positions at or past the list size are ignored. Template and merchandise rows open
            // their URL in WebViewActivity only when it is non-empty.
            if (position < templateList.size()) {
                final String url = templateList.get(position).getUrl();
                if (!StringUtils.isEmpty(url)) {
                    intent = new Intent(getBaseActivity(), WebViewActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }
        } else if (category == 0 || category == 1 || category == 2 || category == 3 || category == 4 || category == 5
                || category == 6 || category == 7 || category == 8) {
            if (position < merchandiseList.size()) {
                final String url;
                // Group merchandise (category 5) links to its group's URL rather than the item's
                // own URL.
                if (category == 5) {
                    url = merchandiseList.get(position).getGroupInfo().getUrl();
                } else {
                    url = merchandiseList.get(position).getUrl();
                }
                if (!StringUtils.isEmpty(url)) {
                    intent = new Intent(getBaseActivity(), WebViewActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }
        } else {
            // Every category other than 0 to 8 and 10 treats the row as a supplier. The shop id is
            // passed as an int, so Integer.parseInt throws NumberFormatException on a non-numeric
            // id.
            if (position < supplierList.size()) {
                final String shopId = supplierList.get(position).getShopId();
                intent = new Intent(getBaseActivity(), SupplierDetailsActivity.class);
                intent.putExtra("data", Integer.parseInt(shopId));
                getBaseActivity().startActivity(intent);
            }
        }
    }

    @Override
    public void onAgentShopClick(int position) {
        agentAllShop(position);
    }

    @Override
    public void onFavoriteShopClick(int position) {
        // Category 12 lists favorited shops, so the toggle means removing and asks first;
        // elsewhere it calls favoriteShop directly.
        if (category == 12) {
            showDeleteFavoriteShopDialog(position);
        } else {
            favoriteShop(position);
        }
    }

    @Override
    public void onTemplateApplyClick(int position) {
        applyTemplate(position);
    }
}
