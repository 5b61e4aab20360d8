/*
 * Shows a paged list of either articles (mediaType 0) or images (any other mediaType) from the
 * media service, and lets the user open, delete or recategorise them, one at a time or as a
 * selection. Every load starts in resetList: it bumps loadGeneration, rebuilds the adapter and
 * asks loadMedia for page 1. The NavListView then calls onLoadMore for later pages, and
 * MediaListCallback appends each page and records the page count in maxPage. Each network action
 * checks connectivity first and sends nothing when offline, and successful edits go through
 * ReloadCallback, which reloads from page 1. Category lists for the pick dialogs are fetched again
 * on every onResume into articleCategories and imageCategories.
 */
package com.syrilio.android.client.ui.media.article;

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
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.ArticleListAdapter;
import com.syrilio.android.client.adapter.ImageListAdapter;
import com.syrilio.android.client.adapter.SortListAdapter;
import com.syrilio.android.client.model.ArticleDetail;
import com.syrilio.android.client.model.ArticleInfo;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.builder.RequestBuilder;
import com.syrilio.android.client.okhttp.builder.RequestBuilder2;
import com.syrilio.android.client.okhttp.params.FormParam;
import com.syrilio.android.client.ui.WebViewActivity;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.MapUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.NavListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import android.os.Looper;
import com.alibaba.fastjson.JSON;
import com.syrilio.android.client.ui.media.MediaRequestCallback;
import com.syrilio.android.client.utils.JsonUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleManageFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ArticleListAdapter.ArticleDeleteListener, ArticleListAdapter.ArticleSortListener, ImageListAdapter.ImageDeleteListener, ImageListAdapter.ImageSortListener, NavListView.LoadMoreListener{
    static final String TAG = ArticleManageFragment.class.getSimpleName();
    /**
     * 0 selects articles and the list type "1"; every other value selects images and type "2".
     * resetList builds only the adapter for the current type, so the type must be set before
     * resetList runs.
     */
    int mediaType = 0;
    NavListView listView;
    private View messageView; 
    private View errorView;
    private View networkView;
    Intent intent;
    ArrayList<ArticleInfo> articles;
    ArrayList<ArticleDetail> images;
    /**
     * Points at articleCategories or imageCategories, whichever the last opened pick dialog used.
     * It is the same list object, not a copy, so categories arriving later fill it in place.
     */
    ArrayList<Category> sortSource;
    ArrayList<Category> articleCategories;
    ArrayList<Category> imageCategories;
    /**
     * Like scrollView, these are copied into the NavListView in onCreateView, so they must be set
     * before the view is created; later changes don't reach the list.
     */
    public int headerHeight;
    public int footerHeight;
    /**
     * Category id sent as wemediaType on list requests, where 0 leaves the filter off. It changes
     * only through setSortAndReload.
     */
    private int sortType = 0;
    /**
     * Page count from the last page response ("pages", or 0 if missing); onLoadMore stops once
     * currentPage passes it. loadMedia puts it back to 1 whenever it shows the loading spinner.
     */
    int maxPage = 1;
    /**
     * Limits the last-page toast to one per sort choice: set on the first onLoadMore past maxPage,
     * and cleared only by setSortAndReload, not by resetList.
     */
    private boolean lastPageToasted;
    int currentPage = 1;
    /**
     * Bumped by each resetList. MediaListCallback keeps the value it was created with and ignores
     * its response if the two differ, so a slow page from before a reload is never appended to the
     * new list.
     */
    private int loadGeneration;
    public ScrollView scrollView;
    
    /**
     * Each instance of this fragment keeps its own adapters; each resetList call replaces the one
     * for its media type.
     */
    ArticleListAdapter articleAdapter;
    ImageListAdapter imageAdapter;
    
    Handler handler = new ArticleManageHandler(this);
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {           
        // Inflated without a parent, so the root's own layout_ attributes in the XML are not
        // applied here.
        View root = inflater.inflate(R.layout.common_fragment_navlistview, null);
        listView = (NavListView)root.findViewById(R.id.listView);
        listView.scrollView = scrollView;
        listView.headerHeight = headerHeight;
        listView.footerHeight = footerHeight;
        
        errorView = root.findViewById(R.id.common_error);
        messageView = root.findViewById(R.id.common_message);
        networkView = root.findViewById(R.id.common_network);
        // Only the error and network views retry on tap; the message view has no listener.
        bindClickListeners();
        return root;
    }
   
    /**
     * Clears the selection before switching edit mode, so entering or leaving edit mode starts
     * with nothing chosen. articleAdapter is created by resetList, so this needs resetList to have
     * run with mediaType 0.
     */
    public void setArticleSelectionMode(boolean selected){
    	articleAdapter.getSelectedMap().clear(); 
    	articleAdapter.setEditMode(selected);
    	articleAdapter.notifyDataSetChanged();
    }
    /**
     * Image counterpart of setArticleSelectionMode; imageAdapter exists only after resetList has
     * run with a non-zero mediaType.
     */
    public void setImageSelectionMode(boolean selected){
    	imageAdapter.getSelectedMap().clear();
    	imageAdapter.setEditMode(selected);
    	imageAdapter.notifyDataSetChanged();
    }
    private void bindClickListeners(){
    	errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);
    }
 
    /**
     * The callback captures whatever list articleCategories holds at this moment and fills that
     * object when the response arrives.
     */
    private void loadArticleCategories(){
        if(!NetworkUtils.isNetworkAvailable(getBaseActivity())){
            getBaseActivity().showToast(getString(R.string.request_check_net));
        }else{
            // wemediaType 1 asks for the article categories; loadImageCategories sends 2 for
            // images.
            HttpClient.get()
                    .url("http://api.media-service.example/wemedia/list-category")
                    .addParam("wemediaType", String.valueOf(1)) 
                    .build()
                    .execute(new ArticleCategoryCallback(this));
        }
    }
    
    
    private void loadImageCategories(){
        if(!NetworkUtils.isNetworkAvailable(getBaseActivity())){
            getBaseActivity().showToast(getString(R.string.request_check_net));
        }else{
            // A fresh list is made before the callback is built, so ImageCategoryCallback fills
            // this new object, and the dialogs read it through imageCategories.
            imageCategories = new ArrayList<Category>();
            HttpClient.get()
                    .url("http://api.media-service.example/wemedia/list-category")
                    .addParam("wemediaType", String.valueOf(2)) 
                    .build()
                    .execute(new ImageCategoryCallback(this));
        }
    }

    /**
     * Requests one page of ten items for the current media type, with page counting from 1. The
     * response goes to a MediaListCallback tagged with the current loadGeneration.
     */
    private void loadMedia(final int page, final int sort){
        if(!NetworkUtils.isNetworkAvailable(getBaseActivity())){
            // When offline, a first page swaps the whole list for the network view, while a later
            // page toasts and steps currentPage back. setLoading(false) lets the next scroll try again.
            if(page == 1){
                showNetworkView(true);
            }else{
                getBaseActivity().showToast(getString(R.string.request_check_net));
                currentPage = page - 1;
            }
            listView.setLoading(false);
        }else{        	
            String type;
            // The spinner is shown and maxPage reset only when the list is empty or this is page
            // 1; appending a later page to a filled list shows no spinner.
            if(mediaType == 0){
                type = "1";
                if(articles.size() == 0 || page == 1){
                    maxPage = 1;
                    showMessageView(false);
                    getBaseActivity().showLoading();
                }
            }else{
                type = "2";
                if(images.size() == 0 || page == 1){
                    maxPage = 1;
                    showMessageView(false);
                    getBaseActivity().showLoading();
                }
            }
            // Turns load-more back on after onLoadMore may have switched it off; on page 1 the
            // list's load-more state is also reset.
            listView.setMore(true);
            if(page == 1){
                listView.resetLoadMore();
            }
            
            LogUtils.debug(TAG, "sort", "" + sort);
            LogUtils.debug(TAG, "type", "" + type);
            RequestBuilder builder = HttpClient.get();
            
            // a sort of 0 requests every category
            if(sort != 0) {
            	builder.addParam("wemediaType", String.valueOf(sort));
            }
            
            // Example: page 3 of images in category 7 sends wemediaType=7, type=2, page=3 and
            // perPage=10.
            builder    
                .addParam("type", type)
                .addParam("page", String.valueOf(page))
                .addParam("perPage", String.valueOf(10))
                .url("https://api.media-service.example/wemedia/list")
                .build()
                .execute(new MediaListCallback(this));
        }
    }

    /**
     * Puts paging back at page 1 and reuses the current list if it has items, otherwise starts a
     * new one. It builds a fresh adapter wired to this fragment's listeners, then requests page 1
     * with the current sort; a page still on its way from an earlier load is dropped when it
     * comes. listView is null before onCreateView, so the adapter and listeners attach only once
     * the view exists.
     */
    final void resetList(){ 
        loadGeneration++;
        currentPage = 1;
        maxPage = 1;
        if(this.mediaType == 0){
            // Clearing in place keeps the same list object; the new adapter below is built on that
            // same list.
            if(!ListUtils.isEmpty(articles)){
                articles.clear();
            }else{
                articles = new ArrayList<ArticleInfo>();
            }
            
            articleAdapter = new ArticleListAdapter(getBaseActivity(), articles);
            articleAdapter.setDeleteListener(this);
            articleAdapter.setSortListener(this);
            if(listView != null){
                listView.setAdapter(articleAdapter);
            }
        }else{
            if(!ListUtils.isEmpty(images)){
                images.clear();
            }else{
                images = new ArrayList<ArticleDetail>();
            }
            imageAdapter = new ImageListAdapter(getBaseActivity(), images);
            imageAdapter.setDeleteListener(this);
            imageAdapter.setSortListener(this);
            
            if(listView != null){
                listView.setAdapter(imageAdapter);
            }
        }
        
        if(listView != null){
        	listView.setMoreLoadListener(this);
        	listView.setOnItemClickListener(this);
        	listView.setHeaderDividersEnabled(false);
        }
        // currentPage was just set to 1, so this always loads the first page; when offline,
        // loadMedia shows the network view instead.
        loadMedia(currentPage, this.sortType);
    }
    
    /**
     * true shows only the empty-result message, and false shows only the list. showErrorView and
     * showNetworkView set all four views the same way, so exactly one of list, message, error and
     * network view is visible after any of these calls.
     */
    protected void showMessageView(boolean show){
    	if(show){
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
    protected void showErrorView(boolean show){
    	if(show){
    		errorView.setVisibility(View.VISIBLE);
    		messageView.setVisibility(View.GONE);
    		networkView.setVisibility(View.GONE);
    		listView.setVisibility(View.GONE);
    	}else{
    		listView.setVisibility(View.VISIBLE);
    		errorView.setVisibility(View.GONE);
    		messageView.setVisibility(View.GONE);
    		networkView.setVisibility(View.GONE);
    	}
    }
    protected void showNetworkView(boolean show){
    	if(show){
    		networkView.setVisibility(View.VISIBLE);
    		errorView.setVisibility(View.GONE);
    		messageView.setVisibility(View.GONE);
    		listView.setVisibility(View.GONE);
    	}else{
    		networkView.setVisibility(View.GONE);
    		errorView.setVisibility(View.GONE);
    		messageView.setVisibility(View.GONE);
    		listView.setVisibility(View.VISIBLE);
    	}
    }
    /**
     * Only stores the type; the list and adapter follow on the next resetList, which onResume also
     * runs.
     */
    public void setMediaType(int mediaType){
        this.mediaType = mediaType;
    }
    
    /**
     * The only place lastPageToasted is cleared, so the last-page toast can show once again for
     * the new sort.
     */
    public void setSortAndReload(int sort){
        this.sortType = sort;
        lastPageToasted = false;
        resetList();
    }
    @Override
    public void onClick(View v) {
        // A tap on the error view retries at once. A tap on the network view retries only if a
        // connection is now present; otherwise it toasts and the network view stays.
        switch(v.getId()){
        case R.id.common_error:
            resetList();
            break;
        case R.id.common_network:
            if(!NetworkUtils.isNetworkAvailable(getBaseActivity())){
                getBaseActivity().showToast(getString(R.string.request_check_net));
            }else{
                resetList();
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
    	// The list is rebuilt and page 1 is fetched on every resume, so returning from the web
    	// view or another screen shows current data.
    	resetList();
    	if(!ListUtils.isEmpty(articles)){
        	articles.clear();
        }else{
        	articleCategories = new ArrayList<Category>();
        }
    	// Both category lists are fetched again on every resume; the pick dialogs show whatever
    	// has arrived by the time they open.
    	loadArticleCategories();
    	if(!ListUtils.isEmpty(imageCategories)){
    		imageCategories.clear();
    	}else{
    		imageCategories = new ArrayList<Category>();
    	}
    	loadImageCategories();
    }
    @Override
    public void onLoadMore() {
        // currentPage is advanced before the check and stays advanced past maxPage. Example: with
        // maxPage 3 and currentPage 3 it becomes 4, nothing is fetched, and load-more is switched
        // off. An offline or failed page steps it back so that the same page is asked for next
        // time.
        currentPage ++;
        if(currentPage <= maxPage){
            loadMedia(currentPage, this.sortType);
        }else{
            listView.setMore(false);
            if(!lastPageToasted){
                lastPageToasted = true;
                listView.setMore(false);
                getBaseActivity().showToast(getString(R.string.request_last));
            }
        }
    }

    /**
     * Marks indexes 0 through size-1 in the adapter's map, the same index keys that getSelectedIds
     * turns back into ids. Items appended later by paging are not included.
     */
    public void selectAll(){
        if(this.mediaType == 0){
        	for(int i = 0;i < articles.size();i++){
                articleAdapter.selectedMap.put(i, true);
            }
        	articleAdapter.notifyDataSetChanged();
        }else{
        	for(int i = 0;i < images.size();i++){
                imageAdapter.selectedMap.put(i, true);
            }
            imageAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Empties the map rather than writing false, which matters because getSelectedIds counts every
     * key present.
     */
    public void clearSelection(){
    	 if(this.mediaType == 0){
            articleAdapter.selectedMap.clear();
            articleAdapter.notifyDataSetChanged();
         }else{
            imageAdapter.selectedMap.clear();
            imageAdapter.notifyDataSetChanged();
         }
    }
    
    /**
     * Turns the current adapter's selection map into item ids by using each key as an index into
     * articles or images. Every key counts, whatever its Boolean value, and the ids come in the
     * HashMap's iteration order, not list order. Returns an empty list, never null, when nothing
     * is chosen.
     */
    private ArrayList<String> getSelectedIds(){
    	
    	ArrayList<String> chooseIds;
    	
    	if(this.mediaType == 0){
        	HashMap<Integer, Boolean> chooses = articleAdapter.getSelectedMap();
        	chooseIds = new ArrayList<String>();
            if(!MapUtils.isEmpty(chooses)){
            	
                for(Map.Entry<Integer, Boolean> choose : chooses.entrySet()){
                    Integer key = choose.getKey();
                    if(!ListUtils.isEmpty(articles)){
                    	chooseIds.add(articles.get(key.intValue()).getId());
                    }
                }
            }
        }else{
            HashMap<Integer, Boolean> chooses = imageAdapter.getSelectedMap();
            chooseIds = new ArrayList<String>();
            if(!MapUtils.isEmpty(chooses)){
                for(Map.Entry<Integer, Boolean> choose : chooses.entrySet()){
                    Integer key = choose.getKey();
                    if(!ListUtils.isEmpty(images)){
                    	chooseIds.add(images.get(key.intValue()).getId());
                    }
                }
            }
        }
    	return chooseIds;
    }
    /*
     Batch Delete
     */
    public void confirmBatchDelete(){
    	// The ids are read once here and captured by the OK handler, so the request deletes what
    	// was chosen when the dialog opened.
    	final ArrayList<String> chooseIds = getSelectedIds();
        if(chooseIds.size() <= 0){
            if(this.mediaType == 0){
            	getBaseActivity().showToastRes(R.string.please_choose_article);
            }else{
            	getBaseActivity().showToastRes(R.string.please_choose_image);
            }
        }else{
            final Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog); 
            View view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.common_dialog_new, null); 
            Window window = dialog.getWindow();
            // 50 px of side padding on the decor view, together with a MATCH_PARENT width, leaves
            // a margin at both edges. The attributes are set before setContentView and show; the
            // other dialogs use the same setup.
            window.getDecorView().setPadding(50, 0, 50, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT; 
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            dialog.setContentView(view); 
            dialog.show();
            
            TextView tips = (TextView)view.findViewById(R.id.tips);
            Button cancel = (Button)view.findViewById(R.id.cancel);
            Button ok = (Button)view.findViewById(R.id.ok);
            if(this.mediaType == 0){
            	tips.setText("确定删除这些文章吗？");
            }else{
            	tips.setText("确定删除这些图片吗？");
            }
            
            // The dialog is dismissed before the request starts; batchDelete checks the network
            // itself and only toasts if offline.
            ok.setOnClickListener(new View.OnClickListener() {    
                public void onClick(View v) {    
                    dialog.dismiss();
                    batchDelete(chooseIds);
                }    
            });    
            cancel.setOnClickListener(new View.OnClickListener() {    
                public void onClick(View v) {    
                    dialog.dismiss();  
                }    
            });       
        }
    }
    
    /**
     * Sends every chosen id as a repeated wemediaIds form field, added from the last id to the
     * first; for example, ids [a, b, c] go out as c, b, a. On success, BatchDeleteCallback toasts
     * and reloads the list.
     */
    private void batchDelete(ArrayList<String> chooseIds){
    	if(!NetworkUtils.isNetworkAvailable(getBaseActivity())){
            getBaseActivity().showToast(getString(R.string.request_check_net));
        }else{
            getBaseActivity().showLoading();
            RequestBuilder2 builder = HttpClient.post();
            
            for(int i = chooseIds.size()-1;i>=0;i--){
            	builder.addFormParam(new FormParam("wemediaIds", chooseIds.get(i)));
            }
            LogUtils.debug(TAG, "chooseIds", chooseIds.toString());
            builder.url("http://api.media-service.example/wemedia/batch-delete-wemedia");
            builder.build().execute(new BatchDeleteCallback(this));
        }
    }
    
    /*
     * Batch Sort
     */
	public void showBatchSortDialog(){
		
        // Only checks that something is chosen; the ids themselves are read again in
        // batchUpdateCategory when a category is picked.
        if(getSelectedIds().size() <= 0){
        	if(this.mediaType == 0){
            	getBaseActivity().showToastRes(R.string.please_choose_article);
            }else{
            	getBaseActivity().showToastRes(R.string.please_choose_image);
            }
        }else{
        	final Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog); 
            View view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.layout_dialog_sort_media_list, null); 
            Window window = dialog.getWindow();
            window.getDecorView().setPadding(50, 0, 50, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT; 
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            dialog.setContentView(view); 
            dialog.show();
            // The dialog lists the category list matching the media type, as filled by the last
            // category request; it stays empty until that response arrives.
            if(this.mediaType == 0){
            	sortSource = this.articleCategories;
            }else{
            	sortSource = this.imageCategories;
            }
            SortListAdapter sortAdapter = new SortListAdapter(sortSource, getBaseActivity(), false);
            // Picking a row applies it at once, which is why the OK button is hidden below and
            // only cancel remains.
            sortAdapter.setListener(new SortListAdapter.SortListAdapterListener() {
                @Override
                public void onSortItemClick(int position, Category category) {
                	batchUpdateCategory(category.getId());
                    dialog.dismiss();
                }
            });
            
            ListView sortListView = (ListView)view.findViewById(R.id.sort_list);
            sortListView.setAdapter(sortAdapter);
            TextView listTitle = (TextView)view.findViewById(R.id.list_title);
            View ok = (View)view.findViewById(R.id.ok);
            View cancel = (View)view.findViewById(R.id.cancel);
            listTitle.setText(getString(R.string.classification_choose_please));
            ok.setVisibility(View.GONE);
            cancel.setOnClickListener(new View.OnClickListener() {    
                public void onClick(View v) {    
                    dialog.dismiss();  
                }    
            });    
        }
	}
	
    /**
     * Reads the selection at the moment a category is picked. Ids go out as repeated wemediaIds
     * form fields in reverse order, and categoryId is added through addParam rather than as a form
     * field.
     */
    private void batchUpdateCategory(String cid){
        if(!NetworkUtils.isNetworkAvailable(getBaseActivity())){
            getBaseActivity().showToast(getString(R.string.request_check_net));
        }else{
        	ArrayList<String> chooseIds = getSelectedIds();
        	
            getBaseActivity().showLoading();
            RequestBuilder2 builder = HttpClient.post();
            
            for(int i = chooseIds.size()-1;i>=0;i--){
            	builder.addFormParam(new FormParam("wemediaIds", chooseIds.get(i)));
            }
            builder.addParam("categoryId", cid);
            builder.url("http://api.media-service.example/wemedia/batch-update-cateogry");
            builder.build().execute(new BatchUpdateCategoryCallback(this));
        }
    }
	
	/*
	 * 
	 * Delete Item
	 */
	final void deleteItem(int position){
		// The id is looked up before the network check, so position must be a valid index into the
		// current list even when offline.
		String mediaId;
    	if(mediaType == 0){
    		mediaId = articles.get(position).getId();
    	}else{
    		mediaId = images.get(position).getId();
    	}
        if(!NetworkUtils.isNetworkAvailable(getBaseActivity())){
            getBaseActivity().showToast(getString(R.string.request_check_net));
        }else{
            getBaseActivity().showLoading();
            HttpClient.get()
                    .addParam("wemediaId", mediaId)
                    .url("http://api.media-service.example/wemedia/delete-wemedia")
                    .build()
                    .execute(new DeleteMediaCallback(this));
        }
    }
	/**
	 * Sends the item's getMediaId() as wemediaId, where deleteItem sends getId(), and reads it
	 * only after the network check.
	 */
	private void updateItemCategory(int position, String cid){
		if(!NetworkUtils.isNetworkAvailable(getBaseActivity())){
            getBaseActivity().showToast(getString(R.string.request_check_net));
        }else{
            getBaseActivity().showLoading();
            
            String mediaId;
            if(mediaType == 0){
            	mediaId = this.articles.get(position).getMediaId();
            }else{
            	mediaId = this.images.get(position).getMediaId();
            }
            
            HttpClient.post()
                    .addParam("wemediaId", mediaId)
                    .addParam("categoryId", cid)
                    .url("http://api.media-service.example/wemedia/update-cateogry")
                    .build()
                    .execute(new UpdateCategoryCallback(this));
        }
	}
	/**
	 * position is the adapter index passed by the delete listener and is used unchanged when OK is
	 * tapped.
	 */
	private void showDeleteDialog(final int position){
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
        
        TextView tips = (TextView)view.findViewById(R.id.tips);
        Button cancel = (Button)view.findViewById(R.id.cancel);
        Button ok = (Button)view.findViewById(R.id.ok);
        if(this.mediaType == 0){
        	tips.setText("确定删除该文章吗？");
        }else{
        	tips.setText("确定删除该图片吗？");
        }
        
        ok.setOnClickListener(new View.OnClickListener() {    
            public void onClick(View v) {    
                dialog.dismiss();
                deleteItem(position);
            }    
        });    
        cancel.setOnClickListener(new View.OnClickListener() {    
            public void onClick(View v) {    
                dialog.dismiss();  
            }    
        });       
	}
    /**
     * Per-item form of showBatchSortDialog, with the same window setup and category source; the
     * picked category goes to updateItemCategory for this position only.
     */
    private void showSortDialog(final int position){
    	final Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog); 
        View view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.layout_dialog_sort_media_list, null); 
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; 
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(view); 
        dialog.show();
        if(this.mediaType == 0){
        	sortSource = this.articleCategories;
        }else{
        	sortSource = this.imageCategories;
        }
        SortListAdapter sortAdapter = new SortListAdapter(sortSource, getBaseActivity(), false);
        sortAdapter.setListener(new SortListAdapter.SortListAdapterListener() {
            @Override
            public void onSortItemClick(int index, Category category) {
                updateItemCategory(position, category.getId());
                dialog.dismiss();
            }
        });
        
        ListView sortListView = (ListView)view.findViewById(R.id.sort_list);
        sortListView.setAdapter(sortAdapter);
        TextView listTitle = (TextView)view.findViewById(R.id.list_title);
        View ok = (View)view.findViewById(R.id.ok);
        View cancel = (View)view.findViewById(R.id.cancel);
        listTitle.setText(getString(R.string.classification_choose_please));
        ok.setVisibility(View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {    
            public void onClick(View v) {    
                dialog.dismiss();  
            }    
        });    
    }
    /**
     * The article and image adapters' delete and sort callbacks lead to the same two dialogs,
     * which decide by mediaType which list position indexes.
     */
    @Override
    public void onArticleDeleteClicked(int position) {
    	showDeleteDialog(position);
    }
    @Override
    public void onArticleSortClicked(int position) {
    	showSortDialog(position);
    }
    @Override
    public void onImageDeleteClicked(int position) {
    	showDeleteDialog(position);
    }
    @Override
    public void onImageSortClicked(int position) {
    	showSortDialog(position);
    }
    /**
     * Only articles open a detail page; for images a tap does nothing. The size check skips
     * positions past the data, and an article without a detail url is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if(this.mediaType == 0 && position < articles.size()){
        	String detailUrl = articles.get(position).getDetailUrl();
        	if(!StringUtils.isEmpty(detailUrl)){
        		Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
        		intent.putExtra("url", detailUrl);
                startActivity(intent);  
        	}
        }
    }

    /** The fragment's handler; nothing is posted to it yet beyond what the main looper runs. */
    static class ArticleManageHandler extends Handler {
        /**
         * The fragment argument is not kept, so the handler holds no reference to it; it only
         * binds to the main thread's looper.
         */
        ArticleManageHandler(ArticleManageFragment fragment) {
            super(Looper.getMainLooper());
        }
    }

    /** A category list, {"data": [category, …]}, put into the given list of the fragment. */
    static class CategoriesCallback extends MediaRequestCallback {
        /**
         * The list object given at construction. onData replaces its contents, so anything holding
         * the same reference, such as sortSource, sees the new categories.
         */
        private final ArrayList<Category> into;

        CategoriesCallback(ArticleManageFragment fragment, ArrayList<Category> into) {
            super(fragment.getBaseActivity());
            this.into = into;
        }

        @Override
        protected void onData(JSONObject json) {
            // A missing data array becomes an empty one, which leaves the list cleared; fastjson
            // maps each element to a Category.
            JSONArray data = JsonUtils.getJSONArray(json, "data", new JSONArray());
            into.clear();
            into.addAll(JSON.parseArray(data.toString(), Category.class));
        }

        @Override
        protected int failureMessage() {
            return R.string.fail_get_type_info;
        }
    }

    /**
     * Captures fragment.articleCategories at construction, so the field must already hold the list
     * that should be filled.
     */
    static class ArticleCategoryCallback extends CategoriesCallback {
        ArticleCategoryCallback(ArticleManageFragment fragment) {
            super(fragment, fragment.articleCategories);
        }
    }

    /**
     * loadImageCategories assigns a new imageCategories just before this is built, so that new
     * list is the one filled.
     */
    static class ImageCategoryCallback extends CategoriesCallback {
        ImageCategoryCallback(ArticleManageFragment fragment) {
            super(fragment, fragment.imageCategories);
        }
    }

    /** One page of articles or images, {"data": {"pages": n, "source": [item, …]}}. */
    static class MediaListCallback extends MediaRequestCallback {
        private final ArticleManageFragment fragment;
        private final int generation;

        MediaListCallback(ArticleManageFragment fragment) {
            super(fragment.getBaseActivity());
            this.fragment = fragment;
            // Recorded when loadMedia sends the request, and compared again when the response
            // arrives.
            this.generation = fragment.loadGeneration;
        }

        @Override
        protected void onData(JSONObject json) {
            // A response from before the latest resetList is dropped entirely, leaving the spinner
            // and loading state to the newer request.
            if (generation != fragment.loadGeneration) {
                return;
            }
            host.dismissLoading();
            fragment.listView.setLoading(false);
            JSONObject data = JsonUtils.getJSONObject(json, "data", new JSONObject());
            // A missing count gives 0, so the next onLoadMore finds page 2 beyond it and stops
            // paging.
            fragment.maxPage = JsonUtils.getInt(data, "pages", 0);
            String source = JsonUtils.getJSONArray(data, "source", new JSONArray()).toString();
            boolean empty;
            if (fragment.mediaType == 0) {
                fragment.articles.addAll(JSON.parseArray(source, ArticleInfo.class));
                fragment.articleAdapter.notifyDataSetChanged();
                empty = fragment.articles.isEmpty();
            } else {
                fragment.images.addAll(JSON.parseArray(source, ArticleDetail.class));
                fragment.imageAdapter.notifyDataSetChanged();
                empty = fragment.images.isEmpty();
            }
            // The message view shows only when the whole list is still empty after this page, for
            // example page 1 with no items. An empty later page leaves the list visible while
            // earlier items exist.
            fragment.showMessageView(empty);
        }

        @Override
        protected void onRefused() {
            if (generation != fragment.loadGeneration) {
                return;
            }
            host.dismissLoading();
            fragment.listView.setLoading(false);
            // A failed first page replaces the list with the error view, whose tap calls
            // resetList. A failed later page steps currentPage back; for example, if page 3 fails,
            // currentPage returns to 2 and the next onLoadMore requests 3 again.
            if (fragment.currentPage == 1) {
                fragment.showErrorView(true);
            } else {
                fragment.currentPage--;
            }
        }

        @Override
        protected void onFailed() {
            // A transport failure and a refused response end up on the same path.
            onRefused();
        }
    }

    /** A change went through (batch or single): the list is loaded anew from its first page. */
    static class ReloadCallback extends MediaRequestCallback {
        private final ArticleManageFragment fragment;
        private final int message;

        ReloadCallback(ArticleManageFragment fragment, int message) {
            super(fragment.getBaseActivity());
            this.fragment = fragment;
            this.message = message;
        }

        @Override
        protected void onData(JSONObject json) {
            // The success message shows before the reload starts. resetList bumps loadGeneration,
            // so any page response still on its way is ignored.
            host.showToastById(message);
            fragment.resetList();
        }
    }

    /**
     * The four subclasses differ only in the success message: the delete message for both delete
     * requests, and the category message for both category changes.
     */
    static class BatchDeleteCallback extends ReloadCallback {
        BatchDeleteCallback(ArticleManageFragment fragment) {
            super(fragment, R.string.success_delete);
        }
    }

    static class BatchUpdateCategoryCallback extends ReloadCallback {
        BatchUpdateCategoryCallback(ArticleManageFragment fragment) {
            super(fragment, R.string.success_class);
        }
    }

    static class DeleteMediaCallback extends ReloadCallback {
        DeleteMediaCallback(ArticleManageFragment fragment) {
            super(fragment, R.string.success_delete);
        }
    }

    static class UpdateCategoryCallback extends ReloadCallback {
        UpdateCategoryCallback(ArticleManageFragment fragment) {
            super(fragment, R.string.success_class);
        }
    }
}
