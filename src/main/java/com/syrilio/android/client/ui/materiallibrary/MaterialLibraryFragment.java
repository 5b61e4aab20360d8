/*
 * Shows a paged list of materials or shops fetched from a remote API and lets the user open,
 * reference, favorite or follow entries. The category number selects which request loadData
 * builds, which adapter reload installs and how the click and batch handlers behave. initialize
 * derives it from the "from" argument, and setCategory can overwrite it. Paging state
 * (currentPage, maxPage, lastPageShown) is shared by loadData, onLoadMore, reload and setSortType,
 * and each request hands this fragment to its own callback object. Batch actions read the material
 * adapter's selected-position map, whose keys index into materials.
 */
package com.syrilio.android.client.ui.materiallibrary;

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
import com.syrilio.android.client.adapter.MaterialAdapter;
import com.syrilio.android.client.adapter.SelfMediaListAdapter;
import com.syrilio.android.client.model.MaterialItem;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.builder.FormRequestBuilder;
import com.syrilio.android.client.okhttp.builder.RequestBuilder;
import com.syrilio.android.client.okhttp.params.FormParam;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.MapUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.ui.WebViewActivity;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.view.NavListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MaterialLibraryFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, MaterialAdapter.OnFavoriteClickListener, MaterialAdapter.OnMaterialReferenceListener, SelfMediaListAdapter.OnAttentionClickListener, NavListView.LoadMoreListener {

    /**
     * Tag passed to LogUtils for the request diagnostics logged in loadData.
     */
    static final String TAG = MaterialLibraryFragment.class.getSimpleName();

    // 5 代表已收藏
    // 6 代表自媒体
    int			   category	  = 0;

    Handler mHandler = new FragmentHandler(this);

    /**
     * Sent as the sort parameter for categories 6 and 7 and for the material-list categories, but
     * not for 5 or 8. setSortType replaces it and reloads.
     */
    private int sortType	= 2;
    /**
     * Highest page onLoadMore may request. It is reset to 1 whenever an empty list or page 1 is
     * loaded, and on reload.
     */
    int			maxPage		= 1;
    int			currentPage	= 1;
	/**
	 * Limits the last-page toast in onLoadMore to one showing. Only setSortType clears it, so a
	 * plain reload keeps it set.
	 */
	private boolean lastPageShown;

    NavListView mNavListView;
    /**
     * Must be set before onCreateView, which copies it and both offsets into the list view. Later
     * changes to these fields are not passed on.
     */
    public ScrollView scrollView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so layout attributes on the root element of the layout are
		// not applied.
		View rootView = inflater.inflate(R.layout.common_fragment_navlistview, null);
		mNavListView = (NavListView) rootView.findViewById(R.id.listView);
		mNavListView.scrollView = scrollView;
		mNavListView.topOffset = topOffset;
		mNavListView.bottomOffset = bottomOffset;
		mCommonError = rootView.findViewById(R.id.common_error);
		mCommonMessage = rootView.findViewById(R.id.common_message);
		mCommonNetwork = rootView.findViewById(R.id.common_network);
		// initialize needs the views found above, and it starts the first page request.
		initialize();

		return rootView;
	}

	/**
	 * materialAdapter wraps materials and shopAdapter wraps shops. reload replaces whichever
	 * adapter matches the category and binds it to the list view.
	 */
	MaterialAdapter		materialAdapter;
    SelfMediaListAdapter shopAdapter;
    ArrayList<MaterialItem> materials;
    ArrayList<MaterialItem> shops = new ArrayList<>();
	public int topOffset;
	public int bottomOffset;
	private View mCommonError;
	private View mCommonMessage;
	private View mCommonNetwork;

	/**
	 * The selection is cleared before switching mode, so positions marked in one mode do not carry
	 * over into the other.
	 */
	public void setEditMode(boolean isEdit) {
		materialAdapter.getSelectedMap().clear();
		materialAdapter.setEditMode(isEdit);
		materialAdapter.notifyDataSetChanged();
	}

	private void initialize() {
		mCommonError.setOnClickListener(this);
		mCommonNetwork.setOnClickListener(this);
        // A missing argument yields -1, which becomes category -2 and is handled as the default
        // material type 6. Non-zero values are shifted down by one: from=6 gives category 5
        // (favorites) and from=9 gives 8. Both 0 and 1 give category 0.
        int type = getArguments().getInt("from", -1);
        if (type == 0) {
            category = type;
        } else {
            category = --type;
        }

        materials = new ArrayList<>();
        materialAdapter = new MaterialAdapter(getBaseActivity(), materials);
        // Adapter type 1 is the mode reload also uses for ordinary material categories. reload
        // picks 0 for favorites and 2 for category 3.
        materialAdapter.setType(1);
        materialAdapter.setOnMaterialReferenceListener((MaterialAdapter.OnMaterialReferenceListener) this);
        materialAdapter.setOnFavoriteClickListener((MaterialAdapter.OnFavoriteClickListener) this);
        mNavListView.setAdapter(materialAdapter);
        mNavListView.setMoreLoadListener(this);
        mNavListView.setOnItemClickListener(this);
        loadData(currentPage, sortType);
    }

    /**
     * Marks positions 0 to size-1 as selected; for example, 12 loaded rows put keys 0 to 11. Rows
     * appended by later pages are not included until this is called again.
     */
    public void selectAll() {
        for (int i = 0; i < materials.size(); i++) {
            materialAdapter.selectedMap.put(i, true);
        }
        materialAdapter.notifyDataSetChanged();
    }

	public void clearSelection() {
		materialAdapter.selectedMap.clear();
		materialAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds one page request for the current category and sends it with MaterialListCallback.
	 * Pages are 1-based and the page size is fixed at 10.
	 */
	private void loadData(final int page, int sortType) {

		// 检查网络状况
		if (!NetworkUtils.isConnected(getBaseActivity())) {
			// Only a first-page failure replaces the list with the network view. Later pages keep
			// the loaded rows and show a toast instead.
			if (page == 1) {
				showNetworkErrorView(true);
			} else {
				getBaseActivity().showToast(getString(R.string.request_check_net));
			}
			// Clears the list view's loading state, so another load-more attempt can start once
			// the network returns.
			mNavListView.setLoading(false);
			return;
		}

		// The full-screen loading indicator and the maxPage reset happen only when this category's
		// list is empty or page 1 is asked for. Appended pages load without them.
		if ((category == 6 || category == 7 || category == 8) && (shops.size() == 0 || page == 1)) {
			maxPage = 1;
			showMessageView(false);
			getBaseActivity().showLoading();
		} else if ((category != 6 && category != 7 && category != 8) && (this.materials.size() == 0 || page == 1)) {
			maxPage = 1;
			showMessageView(false);
			getBaseActivity().showLoading();
		}
		// Re-enables load-more, which onLoadMore turns off once the last page has passed.
		mNavListView.setMore(true);

		if (page == 1) {
			// Page 1 resets the list view's paging state before the new request goes out.
			mNavListView.reset();
		}
		RequestBuilder requestBuilder = HttpClient.newRequest();
		String urlHeader = "";
		// Favorites (5) and followed shops (8) send neither type nor sort. Categories 6 and 7
		// share the shop list with a sort. Every other category uses the material list with both
		// type and sort.
		if (category == 5) {
			urlHeader = "http://api.demo-app.example/material/favorite-list";
		} else if (category == 8) {
			urlHeader = "http://api.demo-app.example/attention/list-shop-wemedia";
		} else if (category == 6 || category == 7) {
			requestBuilder.addParam("sort", String.valueOf(sortType));
			urlHeader = "http://api.demo-app.example/shop-wemedia/list";
		} else {
			int argType = 1;
			// Maps the category to the server type: 0→1, 1→3, 2→4, 3→5, and any other value (4 or
			// negative)→6. Type 2 is never produced here.
			switch (category) {
			case 0:
				argType = 1;
				break;
			case 1:
				argType = 3;
				break;
			case 2:
				argType = 4;
				break;
			case 3:
				argType = 5;
				break;
			default:
				argType = 6;
				break;
			}
			requestBuilder.addParam("type", String.valueOf(argType));
			requestBuilder.addParam("sort", String.valueOf(sortType));
			urlHeader = "http://api.demo-app.example/material/list";
		}
		LogUtils.log(TAG, "sort", "" + sortType);
		LogUtils.log(TAG, "url", urlHeader);
		LogUtils.log(TAG, "type", "" + category);

		// page and perPage are added for every category, after the category-specific parameters.
		requestBuilder.addParam("page", String.valueOf(page)).addParam("perPage", String.valueOf(10)).url(urlHeader).build().execute(new MaterialListCallback(this));
	}

	/**
	 * Resets paging, empties the list for the current category, builds a fresh adapter on it and
	 * requests page 1.
	 */
	private void reload() {

		currentPage = 1;
		maxPage = 1;

		if (category == 6 || category == 7 || category == 8) {
            // The list is cleared in place when it has rows and created anew otherwise. The new
            // adapter below wraps it either way.
            if (shops ==null || ListUtils.isEmpty(shops)) {
                shops = new ArrayList<>();
            } else {
                shops.clear();
            }
			shopAdapter = new SelfMediaListAdapter(getBaseActivity(), shops);
			shopAdapter.setOnAttentionClickListener(this);
			// Followed shops use adapter type 1; the browsable shop lists (6 and 7) use type 0.
			if (category == 8) {
				shopAdapter.setType(1);
			} else {
				shopAdapter.setType(0);
			}
            mNavListView.setAdapter(shopAdapter);
        } else {
            // Same pattern as the shop branch. The previous adapter and its selection map are
            // dropped with the new instance.
            if (!ListUtils.isEmpty(materials)) {
                materials.clear();
            } else {
                materials = new ArrayList<>();
            }
            materialAdapter = new MaterialAdapter(getBaseActivity(), materials);
			// Favorites use adapter type 0, category 3 uses type 2 and the other material
			// categories use type 1.
			if (category == 5) {
				materialAdapter.setType(0);
			} else if (category == 3) {
				materialAdapter.setType(2);
			} else {
				materialAdapter.setType(1);
			}
			materialAdapter.setOnMaterialReferenceListener((MaterialAdapter.OnMaterialReferenceListener) this);
			materialAdapter.setOnFavoriteClickListener((MaterialAdapter.OnFavoriteClickListener) this);
            mNavListView.setAdapter(materialAdapter);
		}

        // The listeners are set again together with the replacement adapter before page 1 is
        // requested.
        mNavListView.setMoreLoadListener(this);
        mNavListView.setOnItemClickListener(this);
        loadData(currentPage, sortType);
    }

    /**
     * showMessageView, showErrorView and showNetworkErrorView each make one of four views visible.
     * Passing false to any of them shows the list and hides all three overlays.
     */
    protected void showMessageView(boolean isShow) {
        if (isShow) {
            mCommonMessage.setVisibility(View.VISIBLE);
            mCommonError.setVisibility(View.GONE);
            mCommonNetwork.setVisibility(View.GONE);
            mNavListView.setVisibility(View.GONE);
        } else {
            mNavListView.setVisibility(View.VISIBLE);
            mCommonError.setVisibility(View.GONE);
            mCommonMessage.setVisibility(View.GONE);
            mCommonNetwork.setVisibility(View.GONE);
        }
    }

    protected void showErrorView(boolean isShow) {
        if (isShow) {
            mCommonError.setVisibility(View.VISIBLE);
            mCommonMessage.setVisibility(View.GONE);
            mCommonNetwork.setVisibility(View.GONE);
            mNavListView.setVisibility(View.GONE);
        } else {
            mNavListView.setVisibility(View.VISIBLE);
            mCommonError.setVisibility(View.GONE);
            mCommonMessage.setVisibility(View.GONE);
            mCommonNetwork.setVisibility(View.GONE);
        }
    }

    protected void showNetworkErrorView(boolean isShow) {
        if (isShow) {
            mCommonNetwork.setVisibility(View.VISIBLE);
            mCommonError.setVisibility(View.GONE);
            mCommonMessage.setVisibility(View.GONE);
            mNavListView.setVisibility(View.GONE);
        } else {
            mCommonNetwork.setVisibility(View.GONE);
            mCommonError.setVisibility(View.GONE);
            mCommonMessage.setVisibility(View.GONE);
            mNavListView.setVisibility(View.VISIBLE);
        }
	}

	/**
	 * Only stores the value and loads nothing. A later reload, retry or setSortType picks it up.
	 */
	public void setCategory(int type) {
		category = type;
    }

    /**
     * Changing the sort reopens the list from page 1 and allows the last-page toast to appear
     * again.
     */
    public void setSortType(int pref) {
        sortType = pref;
        lastPageShown = false;
        reload();
    }

	@Override
	public void onClick(View v) {
		// The error view retries at once. The network view retries only when a connection exists;
		// otherwise it toasts and keeps the view.
		switch (v.getId()) {
		case R.id.common_error:
			reload();
			break;
		case R.id.common_network:
			if (!NetworkUtils.isConnected(getBaseActivity())) {
				getBaseActivity().showToast(getString(R.string.request_check_net));
				return;
			}
			reload();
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
		// currentPage is raised before the check. For example, with maxPage 3 a call on page 3
		// tries page 4, finds 4 > 3, stops load-more and toasts once. The counter stays past
		// maxPage until reload resets it.
		currentPage++;
		if (currentPage <= maxPage) {
			loadData(currentPage, sortType);
		} else {
			mNavListView.setMore(false);
			if (!lastPageShown) {
				lastPageShown = true;
				mNavListView.setMore(false);
				getBaseActivity().showToast(getString(R.string.request_last));
			}
		}
	}

    /**
     * Collects relation ids of selected rows that are not yet referenced (referenceState 0). Each
     * key must be a valid position in materials. getSelectedReferenceTypes walks the same map with
     * the same filter, so the two lists match index by index.
     */
    private ArrayList<String> getSelectedReferenceIds() {
        HashMap<Integer, Boolean> hash = materialAdapter.getSelectedMap();
        ArrayList<String> list = new ArrayList<>();
        if (!MapUtils.isEmpty(hash)) {
            Set<Map.Entry<Integer, Boolean>> set = hash.entrySet();
            Iterator<Map.Entry<Integer, Boolean>> iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Boolean> map = iterator.next();
                Integer position = map.getKey();
                if (!ListUtils.isEmpty(materials) && materials.get(position)
                        .getReferenceState() == 0) {
                    String relationId = materials.get(position)
                            .getRelationId();
                    list.add(relationId);
                }
            }
        }

        return list;
    }

    /**
     * Marks selected unreferenced rows as referenced in memory and adds one to their count, e.g.
     * "7" becomes "8". The count is parsed for every selected row, and Integer.parseInt throws
     * NumberFormatException on a non-decimal string.
     */
    final void markSelectedReferenced() {
        HashMap<Integer, Boolean> hash = materialAdapter.getSelectedMap();
        if (!MapUtils.isEmpty(hash)) {
            Set<Map.Entry<Integer, Boolean>> set = hash.entrySet();
            Iterator<Map.Entry<Integer, Boolean>> iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Boolean> map = iterator.next();
                Integer position = map.getKey();
                if (!ListUtils.isEmpty(materials)) {
                    int m = materials.get(position).getReferenceState();
                    int reference = Integer.parseInt(materials.get(position).getReferenceCount());
                    if (m == 0) {
                        materials.get(position).setReferenceState(1);
                        materials.get(position).setReferenceCount(String.valueOf(reference + 1));
                    }
                }
            }
        }
    }

    /**
     * In favorites, every selected row is returned for cancellation. Elsewhere only rows with
     * favoriteState 0 are returned, the same filter getSelectedShopIds and
     * getSelectedFavoriteTypes apply, so the lists line up.
     */
    private ArrayList<String> getSelectedFavoriteIds() {
        HashMap<Integer, Boolean> hash = materialAdapter.getSelectedMap();
        ArrayList<String> list = new ArrayList<>();
        if (!MapUtils.isEmpty(hash)) {
            Set<Map.Entry<Integer, Boolean>> set = hash.entrySet();
            Iterator<Map.Entry<Integer, Boolean>> iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Boolean> map = iterator.next();
                Integer position = map.getKey();
                if (category == 5) {
                    String relationId = materials.get(position)
                            .getRelationId();
                    list.add(relationId);
                } else if (materials.get(position).getFavoriteState() == 0) {
                    String relationId = materials.get(position)
                            .getRelationId();
                    list.add(relationId);
                }
            }
        }

        return list;
    }

    /**
     * In favorites, the selected rows leave materials entirely. In other lists, rows not yet
     * favorited are flagged as favorited in memory.
     */
    final void markSelectedFavorited() {
        HashMap<Integer, Boolean> hash = materialAdapter.getSelectedMap();
        if (!MapUtils.isEmpty(hash)) {
            // 先收集要移除的项，遍历结束后再移除，避免下标错位
            ArrayList<MaterialItem> removedItems = new ArrayList<>();
            Set<Map.Entry<Integer, Boolean>> set = hash.entrySet();
            Iterator<Map.Entry<Integer, Boolean>> iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Boolean> map = iterator.next();
                Integer position = map.getKey();
                if (!ListUtils.isEmpty(materials)) {
                    MaterialItem item = materials.get(position);
                    if (category == 5) {
                        removedItems.add(item);
                    } else if (item.getFavoriteState() == 0) {
                        item.setFavoriteState(1);
                    }
                }
            }
            materials.removeAll(removedItems);
        }
    }

    /**
     * Returns wemedia types for the same rows as getSelectedReferenceIds. Favorites store types 2
     * higher than other lists, so 2 is taken off; for example, a stored 4 is sent as 2.
     */
    private ArrayList<String> getSelectedReferenceTypes() {
        HashMap<Integer, Boolean> hash = materialAdapter.getSelectedMap();
        ArrayList<String> list = new ArrayList<>();
        if (!MapUtils.isEmpty(hash)) {
            Set<Map.Entry<Integer, Boolean>> set = hash.entrySet();
            Iterator<Map.Entry<Integer, Boolean>> iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Boolean> map = iterator.next();
                Integer position = map.getKey();
                if (materials.get(position).getReferenceState() == 0) {
                    int type = materials.get(position).getWemediaType();
                    if (category == 5) {
                        type = type - 2;
                    }
                    String wemediaType = String.valueOf(type);
                    list.add(wemediaType);
                }
            }
        }
        return list;
    }

    /**
     * Returns shop ids of selected rows with favoriteState 0. Only the non-favorites branch of
     * favoriteSelected sends them.
     */
    private ArrayList<String> getSelectedShopIds() {
        HashMap<Integer, Boolean> hash = materialAdapter.getSelectedMap();
        ArrayList<String> list = new ArrayList<>();
        if (!MapUtils.isEmpty(hash)) {
            Set<Map.Entry<Integer, Boolean>> set = hash.entrySet();
            Iterator<Map.Entry<Integer, Boolean>> iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Boolean> map = iterator.next();
                Integer position = map.getKey();
                if (materials.get(position)
                        .getFavoriteState() == 0) {
                    String relationId = materials.get(position)
                            .getShopId();
                    list.add(relationId);
                }
            }
        }
        return list;
    }

    /**
     * Favorites send the stored type unchanged; other lists send type + 2. For example, a material
     * of type 2 is sent as 4, which is the numbering the favorites list uses.
     */
    private ArrayList<String> getSelectedFavoriteTypes() {
        HashMap<Integer, Boolean> hash = materialAdapter.getSelectedMap();
        ArrayList<String> list = new ArrayList<>();
        if (!MapUtils.isEmpty(hash)) {
            Set<Map.Entry<Integer, Boolean>> set = hash.entrySet();
            Iterator<Map.Entry<Integer, Boolean>> iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Boolean> map = iterator.next();
                Integer position = map.getKey();
                if (category == 5) {
                    String type = String.valueOf(materials.get(position)
                            .getWemediaType());
                    list.add(type);
                } else if (materials.get(position)
                        .getFavoriteState() == 0) {
                    String type = String.valueOf(materials.get(position)
                            .getWemediaType() + 2);
                    list.add(type);
                }
            }
        }
        return list;
    }

    /**
     * 引用选中的素材
     */
    public void referenceSelected() {
        // The selection is checked before the network, so an empty selection always gets the
        // choose-material toast.
        ArrayList<String> list = getSelectedReferenceIds();
        if (list.size() <= 0) {
            getBaseActivity().showToastRes(R.string.please_choose_material_no_quote);
            return;
        }
        if (!NetworkUtils.isConnected(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
            return;
        }
        ArrayList<String> list2 = getSelectedReferenceTypes();
        getBaseActivity().showLoading();
        FormRequestBuilder builder = HttpClient.newFormRequest();
        // Both lists are added from last to first, so relationIds and wemediaTypes are reversed
        // alike and entry i of each still belongs to the same row.
        for (int i = list.size() - 1; i >= 0; i--) {
            builder.addFormParam(new FormParam("relationIds", list.get(i)));
        }
        for (int i = list2.size() - 1; i >= 0; i--) {
            builder.addFormParam(new FormParam("wemediaTypes", list2.get(i)));
        }
        builder.url("http://api.demo-app.example/shop/reference/batch");
        builder.build().execute(new BatchReferenceCallback(this));

    }

    /**
     * 收藏或取消收藏选中的素材
     */
    public void favoriteSelected() {
        // Favorites send relationIds and wemediaTypes to the batch-cancel endpoint. Other lists
        // send relationIds, shopIds and types to the batch-add endpoint. Each group is added last
        // to first.
        ArrayList<String> relationIds = getSelectedFavoriteIds();
        if (relationIds.size() <= 0) {
            if (category == 5) {
                getBaseActivity().showToastRes(R.string.please_choose_material);
            } else {
                getBaseActivity().showToastRes(R.string.please_choose_material_no_collection);
            }
        } else if (!NetworkUtils.isConnected(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
        } else {
            ArrayList<String> shopIds = getSelectedShopIds();
            ArrayList<String> types = getSelectedFavoriteTypes();
            getBaseActivity().showLoading();
            FormRequestBuilder builder = HttpClient.newFormRequest();
            for (int i = relationIds.size() - 1; i >= 0; i--) {
                builder.addFormParam(new FormParam("relationIds", relationIds.get(i)));
            }
            if (category == 5) {
                for (int i = types.size() - 1; i >= 0; i--) {
                    builder.addFormParam(new FormParam("wemediaTypes", types.get(i)));
                }
                builder.url("http://api.demo-app.example/user/favorite/batch-cancel");
            } else {
                for (int i = shopIds.size() - 1; i >= 0; i--) {
                    builder.addFormParam(new FormParam("shopIds", shopIds.get(i)));
                }
                for (int i = types.size() - 1; i >= 0; i--) {
                    builder.addFormParam(new FormParam("types", types.get(i)));
                }
                builder.url("http://api.demo-app.example/user/favorite/batch");
            }
            LogUtils.log(TAG, "relationIds", relationIds.toString());
            LogUtils.log(TAG, "wemediaTypes", types.toString());
            builder.build().execute(new BatchFavoriteCallback(this));
        }
    }

	/**
	 * Toggles one row. State 0 posts to the reference endpoint, and any other state posts to the
	 * cancel endpoint. ReferenceCallback receives the prior state and the row object.
	 */
	private void reference(final int position) {

		if (!NetworkUtils.isConnected(getBaseActivity())) {
			getBaseActivity().showToast(getString(R.string.request_check_net));
			return;
		}

        getBaseActivity().showLoading();
        MaterialItem materialItem = materials.get(position);
        final String relationId = materialItem.getRelationId();
		final int wemediaType2 = materialItem.getWemediaType();
		final int has = materialItem.getReferenceState();
		String urlheader = "";
		if (has == 0) {
			urlheader = "http://api.demo-app.example/shop/reference";
		} else {
			urlheader = "http://api.demo-app.example/shop/reference/cancel";
        }
        int wemediaType = wemediaType2;
        // Applies the same minus-2 offset for favorites as getSelectedReferenceTypes; for example,
        // a stored 5 is sent as 3.
        if (category == 5) {
            wemediaType = wemediaType2 - 2;
        }
        HttpClient.newFormRequest().addParam("relationId", relationId).addParam("wemediaType", String.valueOf(wemediaType)).url(urlheader).build()
                .execute(new ReferenceCallback(this, has, materialItem));
	}

	/**
	 * Asks before removing a single favorite. The confirm listener receives the dialog and the row
	 * position; the cancel listener receives the dialog.
	 */
	public void showDeleteFavoriteDialog(final int position) {
		Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
		View v = LayoutInflater.from(getBaseActivity()).inflate(R.layout.common_dialog_new, null);
		Window window = dialog.getWindow();
		// A 50-pixel side padding with MATCH_PARENT width makes the dialog span the screen less
		// those margins. showBatchDeleteFavoriteDialog and showDeleteAttentionDialog use the same
		// layout.
		window.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		dialog.setContentView(v);
		dialog.show();
		TextView tips = (TextView) v.findViewById(R.id.tips);
		String text = "确定删除收藏吗?";
		tips.setText(text);
		Button ok = (Button) v.findViewById(R.id.ok);
		Button cancel = (Button) v.findViewById(R.id.cancel);

		ok.setOnClickListener(new FavoriteDeleteConfirmListener(this, dialog, position));
		cancel.setOnClickListener(new FavoriteDeleteCancelListener(this, dialog));

	}

	/**
	 * Asks before cancelling every selected favorite. Its confirm listener takes no position,
	 * since the batch path reads the adapter selection.
	 */
	public void showBatchDeleteFavoriteDialog() {
		Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
		View v = LayoutInflater.from(getBaseActivity()).inflate(R.layout.common_dialog_new, null);
		Window window = dialog.getWindow();
		window.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		dialog.setContentView(v);
		dialog.show();
		TextView tips = (TextView) v.findViewById(R.id.tips);
		String text = "确定删除这些收藏吗?";
		tips.setText(text);
		Button ok = (Button) v.findViewById(R.id.ok);
		Button cancel = (Button) v.findViewById(R.id.cancel);

		ok.setOnClickListener(new BatchFavoriteDeleteConfirmListener(this, dialog));
		cancel.setOnClickListener(new BatchFavoriteDeleteCancelListener(this, dialog));

	}
	
	/**
	 * Picks the endpoint by type and current favorite state. Adding uses types 1 to 4 for wemedia,
	 * material, activity and vote. Cancelling uses the same order but types 3 to 6 in favorites;
	 * for example, a stored type 5 there cancels an activity favorite.
	 */
	final void favorite(final int position) {

		if (!NetworkUtils.isConnected(getBaseActivity())) {
			getBaseActivity().showToast(getString(R.string.request_check_net));
			return;
		}

        getBaseActivity().showLoading();
        MaterialItem materialItem = materials.get(position);
        final String relationId = materialItem.getRelationId();
		final String shopId = materialItem.getShopId();
		final int type = materialItem.getWemediaType();
		final int has = materialItem.getFavoriteState();
		String urlHeader = "";
		if (has == 0) {
			if (type == 1) {
				urlHeader = "http://api.demo-app.example/user/favorite/wemedia";
			} else if (type == 2) {
				urlHeader = "http://api.demo-app.example/user/favorite/material";
			} else if (type == 3) {
				urlHeader = "http://api.demo-app.example/user/favorite/activity";
			} else if (type == 4) {
				urlHeader = "http://api.demo-app.example/user/favorite/vote";
			}
		} else {
			if (category == 5) {
				if (type == 3) {
					urlHeader = "http://api.demo-app.example/user/favorite/wemedia/cancel";
				} else if (type == 4) {
					urlHeader = "http://api.demo-app.example/user/favorite/material/cancel";
				} else if (type == 5) {
					urlHeader = "http://api.demo-app.example/user/favorite/activity/cancel";
				} else if (type == 6) {
					urlHeader = "http://api.demo-app.example/user/favorite/vote/cancel";
				}
			} else {
				if (type == 1) {
					urlHeader = "http://api.demo-app.example/user/favorite/wemedia/cancel";
				} else if (type == 2) {
					urlHeader = "http://api.demo-app.example/user/favorite/material/cancel";
				} else if (type == 3) {
					urlHeader = "http://api.demo-app.example/user/favorite/activity/cancel";
				} else if (type == 4) {
					urlHeader = "http://api.demo-app.example/user/favorite/vote/cancel";
				}
            }
        }
        // shopId and relationId are sent on every variant. FavoriteCallback receives the prior
        // state and the row object.
        HttpClient.newFormRequest().addParam("shopId", shopId).addParam("relationId", relationId).url(urlHeader).build()
                .execute(new FavoriteCallback(this, has, materialItem));
	}

	/**
	 * Asks before unfollowing a shop from the followed list. The confirm listener receives the
	 * dialog and the position in shops.
	 */
	public void showDeleteAttentionDialog(final int position) {
		Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
		View v = LayoutInflater.from(getBaseActivity()).inflate(R.layout.common_dialog_new, null);
		Window window = dialog.getWindow();
		window.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		dialog.setContentView(v);
		dialog.show();
		TextView tips = (TextView) v.findViewById(R.id.tips);
		String text = "确定删除该关注吗?";
		tips.setText(text);
		Button ok = (Button) v.findViewById(R.id.ok);
		Button cancel = (Button) v.findViewById(R.id.cancel);

		ok.setOnClickListener(new AttentionDeleteConfirmListener(this, dialog, position));
		cancel.setOnClickListener(new AttentionDeleteCancelListener(this, dialog));

	}

	/**
	 * Follows or unfollows the shop at this position in shops, chosen by its attention state. The
	 * request uses newRequest rather than the form builder the favorite and reference calls use.
	 */
	final void attention(final int position) {

		if (!NetworkUtils.isConnected(getBaseActivity())) {
			getBaseActivity().showToast(getString(R.string.request_check_net));
			return;
		}

        getBaseActivity().showLoading();
        MaterialItem materialItem = shops.get(position);
        final String shopId = materialItem.getShopId();
		final int has = materialItem.getAttentionState();
		String urlHeader = "";
		if (has == 0) {
			urlHeader = "http://api.demo-app.example/attention/attention-shop";
		} else {
			urlHeader = "http://api.demo-app.example/attention/cancel-attention-shop";
        }
        HttpClient.newRequest().addParam("shopId", shopId).url(urlHeader).build().execute(new AttentionCallback(this, has, materialItem));
	}

	@Override
	public void onReferenceClick(int position) {
		reference(position);
	}

	/**
	 * In favorites, a click asks for confirmation before cancelling. In other lists, the toggle is
	 * sent at once.
	 */
	@Override
	public void onFavoriteClick(int position) {
		if (category == 5) {
			showDeleteFavoriteDialog(position);
		} else {
			favorite(position);
		}
    }

    /**
     * The followed list (8) confirms before unfollowing; shop lists 6 and 7 toggle at once.
     */
    @Override
    public void onAttentionClick(int position) {
        if (category == 8) {
            showDeleteAttentionDialog(position);
        } else {
            attention(position);
        }
    }

    /**
     * Holds the intent from the most recent item click. A new Intent is built for each click that
     * opens a detail page.
     */
    Intent intent;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (category == 6 || category == 7 || category == 8) {
			if (position >= shops.size()) {
				return;
			} else {
				intent = new Intent(getBaseActivity(), WebViewActivity.class);
                String detailUrl = shops.get(position)
                        .getDetailUrl();
				if (!StringUtils.isEmpty(detailUrl)) {
					intent.putExtra("url", detailUrl);
					getBaseActivity().startActivity(intent);
				}
			}
		} else {
			if (position >= materials.size()) {
				return;
			} else {
				intent = new Intent(getBaseActivity(), WebViewActivity.class);
                String detailUrl = materials.get(position)
                        .getDetailUrl();
				if (!StringUtils.isEmpty(detailUrl)) {
					intent.putExtra("url", detailUrl);
					getBaseActivity().startActivity(intent);
				}
			}
		}

	}

}
