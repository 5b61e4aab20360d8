/*
 * Runs a paged book search screen. Text typed in the search box and submitted by the button, the
 * keyboard action, a history row or a hot-key tap goes through search. search first records the
 * term in a short persisted history list, then requests one page of results over HTTP. The request
 * callbacks append parsed books to the shared books list and pass display updates to a main-thread
 * handler by message code. page and totalPages are shared by search, onLoadMore and the handler,
 * and every fresh query clears books and resets page to 1 before calling search. Hot keys are
 * fetched only when the launching intent carries from 101, and fromSource also decides what
 * tapping a result does.
 */
package com.syrilio.android.client.ui.book;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.SwipeMenuAdapter;
import com.syrilio.android.client.adapter.book.BookItemAdapter;
import com.syrilio.android.client.adapter.book.CategoryTagAdapter;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.model.HotLabel;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.HorizontalListView;
import com.syrilio.android.client.view.LoadMoreListView;
import com.syrilio.android.client.view.swipelist.MenuCreator;
import com.syrilio.android.client.view.swipelist.SwipeMenu;
import com.syrilio.android.client.view.swipelist.SwipeMenuItem;
import com.syrilio.android.client.view.swipelist.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own listener for the search button, result taps, the keyboard action,
 * history delete clicks and load-more requests, so all of those callbacks land in this one object.
 */
public class BookSearchActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, TextView.OnEditorActionListener,
		SwipeMenuAdapter.OnDeleteClickListener, LoadMoreListView.OnLoadMoreListener {
	private EditText searchEdit;
	private Button searchButton;
	private LinearLayout recommendLayout;
	private HorizontalListView recommendList;
	private LinearLayout historyLayout;
	private SwipeMenuListView historyList;
	private Button clearButton;
	private ArrayList<Book> books;
	private BookItemAdapter bookAdapter;
	private CategoryTagAdapter hotKeyAdapter;
	private SwipeMenuAdapter historyAdapter;
	private ArrayList<String> searchHistory;
	private ArrayList<HotLabel> hotKeys;
	/**
	 * Holds the intent's from extra, or stays 0 when the extra is missing or -1; the values 101,
	 * 102 and 103 change behaviour in initData, the hot-key tap handler and onItemClick.
	 */
	private int fromSource;
	/**
	 * The 1-based page last requested; onLoadMore raises it before searching, and the failure
	 * paths lower it again.
	 */
	private int page = 1;// 当前显示页
	/**
	 * The page count from the last successful response; 0 means unknown, and while it is 0 the
	 * end-of-data check in search never fires.
	 */
	private int totalPages = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_search_book);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchButton = (Button) findViewById(R.id.search_btn);
		recommendLayout = (LinearLayout) findViewById(R.id.recommend_linear);
		recommendList = (HorizontalListView) findViewById(R.id.recommend_list);
		historyLayout = (LinearLayout) findViewById(R.id.swipe_linear);
		clearButton = (Button) findViewById(R.id.clear_search);
		historyList = (SwipeMenuListView) findViewById(R.id.swipe_list);
		loadMoreListView = (LoadMoreListView) findViewById(R.id.listView);
		 // These view fields are not declared in this class, so they are inherited from
		 // BaseActivity; the handler and the state helpers toggle them.
		 emptyView = findViewById(R.id.common_network);
	     loadingView = findViewById(R.id.common_message);
	     errorView = findViewById(R.id.common_error);
		initData();
	}

	@Override
	protected void initData() {
		searchButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		errorView.setOnClickListener(this);
		emptyView.setOnClickListener(this);
		searchEdit.setOnEditorActionListener(this);
		searchEdit.addTextChangedListener(new SearchTextWatcher());
		//查询结果展示
		books = new ArrayList<Book>();
		bookAdapter = new BookItemAdapter(this, books);
		loadMoreListView.setAdapter(bookAdapter);
		loadMoreListView.setLoadMoreListen(this);
		loadMoreListView.setOnItemClickListener(this);
		loadMoreListView.setDivider(null);
		Intent intent = getIntent();
		// getIntExtra is read with a default of -1, so an absent extra and an explicit -1 are
		// treated alike and leave fromSource at 0.
		if (intent != null && intent.getIntExtra("from", -1) != -1) {
			this.fromSource = intent.getIntExtra("from", -1);
			switch (fromSource) {
			case 101:
				searchEdit.setHint("书名、作者、ISBN");
				//查询热门关键词
				loadHotKeys();
				break;
			default:
				searchEdit.setHint("书名、作者、ISBN");
				break;
			}
		}else{
			searchEdit.setHint("书名、作者、ISBN");
		}
		//查询搜索历史
		loadHistory();
		recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// hotKeys is null until loadHotKeys succeeds. With from 101 a tap opens that
				// entry's book detail; otherwise the tag text goes into the box and a fresh page-1
				// search runs.
				if (hotKeys != null) {
					if(fromSource==101){
						int id1 = hotKeys.get(position).getBookId();
						Intent intent = new Intent(BookSearchActivity.this,BookDetailActivity.class);
						intent.putExtra("id", id1);
						startActivity(intent);
					}else{
						String key = hotKeys.get(position).getHotKey();
						searchEdit.setText(key);
						books.clear();
						bookAdapter.notifyDataSetChanged();
						page=1;
						search(page);
						
					}
				}
			}
		});
		// This one-shot timer waits 1000 ms, shows the keyboard, then cancels itself so its
		// background thread ends; the task runs on the timer's thread, not the main thread.
		final Timer keyboardTimer = new Timer();
		keyboardTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// 延迟弹出软键盘
				DisplayUtils.showKeyboard(searchEdit);
				keyboardTimer.cancel();
				
			}
		}, 1000);
	}

	/**
	 * 查询搜索历史
	 */
	private void loadHistory() {
		// Rereads the stored history each call; onKeyDown calls this again, which builds a new
		// adapter and reinstalls the swipe menu and both listeners.
		searchHistory = UserSession.getCommodityBookList(this);
		if (ListUtils.isEmpty(searchHistory)) {
			historyLayout.setVisibility(View.GONE);
		} else {
			historyAdapter = new SwipeMenuAdapter(this, searchHistory);
			historyAdapter.setOnDeleteClickListener(this);
			historyList.setAdapter(historyAdapter);
			// step 1. create a MenuCreator
			MenuCreator creator = new MenuCreator() {

				@Override
				public void create(SwipeMenu menu) {
					// create "delete" item
					SwipeMenuItem deleteItem = new SwipeMenuItem(BookSearchActivity.this);
					// set item background
					deleteItem.setBackgroundColor(getResources().getColor(R.color.swipe_back));
					// set item width
					deleteItem.setWidth(132);
					// set a title
					deleteItem.setTitle("删除");
					deleteItem.setTitleSize(15);
					deleteItem.setTitleColor(getResources().getColor(R.color.white));
					menu.addMenuItem(deleteItem);
				}
			};
			historyList.setMenuCreator(creator);
			// set MenuItemClickListener
			historyList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
				@Override
				public void onMenuItemClick(int position, SwipeMenu menu,
						int index) {
					// Removes by value, which matches the row at position because search never
					// leaves duplicate terms; the shortened list is then stored so the next
					// loadHistory sees it.
					String id = searchHistory.get(position);
					searchHistory.remove(id);
					historyAdapter.notifyDataSetChanged();
					if (searchHistory.size() == 0) {
						historyLayout.setVisibility(View.GONE);
					}
					UserSession.setCommodityBookList(BookSearchActivity.this,
							searchHistory);
				}

			});
			historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					DisplayUtils.hideKeyboard(searchEdit);
					 historyLayout.setVisibility(View.GONE);
					// Choosing a history row hides the history and starts a fresh page-1 search;
					// selecting the whole term (0 to its length) makes the next keystroke replace
					// it.
					String key = searchHistory.get(position);
					// 点击选择搜索历史
					searchEdit.setText(key);
					searchEdit.setSelection(0, key.length());
					books.clear();
					bookAdapter.notifyDataSetChanged();
					page = 1;
					search(page);
				}
			});

		}
	}

	/**
	 * 查询热门标签 查询热门关键词
	 */
	private void loadHotKeys() {
		// On statusCode 0, data.source is parsed into hotKeys, and an empty or null result hides
		// the recommend row. Any other code, including the -1 default when statusCode is missing,
		// shows the response's msg as a toast.
		OkHttpClientManager.getBuilder().url("http://api.books.example/book/manager/hot-key").build().execute(new StringCallback() {
					@Override
					public void onError(Call request, Exception exception) {
						exception.getStackTrace();
						LogUtils.logError(tag, "onError", exception.toString());
					}

					@Override
					public void onSuccess(String response) {
						LogUtils.logError(tag, "hot_label", response);
						JSONObject jsonObject = JsonUtils
								.parseJSONObject(response, new JSONObject());
						switch (JsonUtils.getInt(jsonObject, "statusCode", -1)) {
						case 0:
							JSONObject labelObj = JsonUtils.getJSONObject(
									jsonObject, "data", new JSONObject());
							JSONArray labelArr = JsonUtils.getJSONArray(
									labelObj, "source", new JSONArray());
							hotKeys = JsonParser2.parseHotKeyList(labelArr);
							if (hotKeys != null && hotKeys.size() > 0) {
								hotKeyAdapter = new CategoryTagAdapter(
										BookSearchActivity.this, hotKeys);
								recommendList.setAdapter(hotKeyAdapter);
								recommendLayout.setVisibility(View.VISIBLE);
							} else {
								recommendLayout.setVisibility(View.GONE);
							}
							break;
						default:
							String msg = JsonUtils.getString(jsonObject, "msg",
									"");
							showToast(msg);
							break;
						}
					}
				});
	}

	/**
	 * 取消搜索历史 删除其中一条
	 */
	@Override
	public void onDeleteClick(int position) {
		// Same removal as the swipe menu's delete item: remove by value, refresh, hide the section
		// when it is empty, and persist the list.
		String key = searchHistory.get(position);
		searchHistory.remove(key);
		historyAdapter.notifyDataSetChanged();
		if (searchHistory.size() == 0) {
			historyLayout.setVisibility(View.GONE);
		}
		UserSession
				.setCommodityBookList(BookSearchActivity.this, searchHistory);
	}

	/**
	 * The page parameter shadows the field, so this.page is used wherever the field itself must
	 * change.
	 */
	private void search(final int page) {
		String searchText = searchEdit.getText().toString().trim();
		// A non-blank term moves to the front of history, so a list that reaches five entries
		// stays at five. Example: [a,b,c,d,e] and searching c gives [c,a,b,d,e]; searching f drops
		// e and gives [f,a,b,c,d]. This also runs for load-more pages, which simply reinsert the
		// same term at the front.
		if (!StringUtils.isBlank(searchText)) {

			// With no history, a new one-item list is stored, and the list returned by
			// setCommodityBookList becomes searchHistory.
			if (ListUtils.isEmpty(searchHistory)) {
				ArrayList<String> keyList = new ArrayList<String>();
				keyList.add(searchText);
				searchHistory = UserSession.setCommodityBookList(BookSearchActivity.this, keyList);
			} else {
				if (searchHistory.contains(searchText)) {
					int index = searchHistory.indexOf(searchText);
					searchHistory.remove(index);
				}
				if (searchHistory.size() == 5) {
					searchHistory.remove(4);
					searchHistory.add(0, searchText);
				} else {
					searchHistory.add(0, searchText);
				}
				UserSession.setCommodityBookList(BookSearchActivity.this, searchHistory);
			}
		}
		// Example: with totalPages 3, onLoadMore raises page to 4, so the footer reports no more
		// data and no request is sent.
		if (page > totalPages && totalPages != 0) {
			loadMoreListView.noMoreData();
		} else if (!NetworkUtils.isNetworkAvailable(this)) {
			// Without a network, a first page shows the network view and later pages toast and undo
			// the increment from onLoadMore.
			// loadComplete() always runs so the load-more footer is released.
			if(page==1){
				setLoadingState(true);
			}else{
				showToastById(R.string.request_check_net);
				this.page--;
			}
			loadMoreListView.loadComplete();
		} else {
			DisplayUtils.hideKeyboard(searchEdit);
			// Only a first page, when books is empty, resets totalPages to 1, calls
			// setListState(false) and shows the progress dialog; load-more pages keep the list on
			// screen.
			if (books == null || books.size() == 0) {
				totalPages = 1;
				setListState(false);
				showProgress();
			}
			OkHttpClientManager.getBuilder().addParams("searchText", searchText).addParams("page", String.valueOf(page)).url("http://api.books.example/book/manager/search").build()
					.execute(new StringCallback() {
						@Override
						public void onError(Call request, Exception exception) {
							dismissProgress();
							loadMoreListView.loadComplete();
							// The callbacks report back through handler with 1003 for success and
							// 1004 for failure. The view work happens in handleMessage.
							handler.sendEmptyMessage(1004);
							LogUtils.logError(tag, "onError",
									exception.toString());
						}

						@Override
						public void onSuccess(String response) {
							dismissProgress();
							loadMoreListView.loadComplete();
							LogUtils.logError(tag, "onSuccess", response);
							JSONObject jsonObject = JsonUtils.parseJSONObject(
									response, new JSONObject());
							switch (JsonUtils.getInt(jsonObject, "statusCode",
									-1)) {
							case 0:
								JSONObject data = JsonUtils.getJSONObject(
										jsonObject, "data", new JSONObject());
								// A missing pages field sets totalPages to 0, which turns off the
								// end-of-data check above.
								totalPages = JsonUtils.getInt(data, "pages", 0);
								JSONArray sourceArr = JsonUtils.getJSONArray(
										data, "source", new JSONArray());

								ArrayList<Book> itemList = JsonParser2
										.parseBooks2(sourceArr);
								// Results are appended, not replaced, which is why every fresh
								// query clears books before calling search with page 1.
								books.addAll(itemList);
								LogUtils.logError(tag, "books", books.toString());
								handler.sendEmptyMessage(1003);
								break;
							// statusCode 1 opens the login screen without messaging the handler,
							// so the page is not rolled back.
							case 1:
								openActivity(LoginActivity.class);
								showToastById(R.string.request_overdue);
								break;
							default:
								String msg = JsonUtils.getString(jsonObject, "msg", "");
								showToast(msg);
								handler.sendEmptyMessage(1004);
								break;
							}
						}
					});
		}
	}
	  /**
	   * handler is created with the activity, so its messages run on the main thread's looper.
	   */
	  private Handler handler = new Handler() {
		  
	        // For 1003, an empty books list shows loadingView in place of the list; otherwise the
	        // list replaces the history and recommend rows and the adapter refreshes. For 1004, a
	        // failure on the first page shows the error view, and a failure on a later page undoes
	        // the increment from onLoadMore.
	        public void handleMessage(android.os.Message msg) {
	            super.handleMessage(msg);
	        	switch (msg.what){
	        	case 1003:
	        	     if(books!=null&&books.size()==0){
	        	    	 loadingView.setVisibility(View.VISIBLE);
	        	    	 loadMoreListView.setVisibility(View.GONE);
	        	     }else{
	        	    	 loadingView.setVisibility(View.GONE);
	        	    	 loadMoreListView.setVisibility(View.VISIBLE);
	        	    	 historyLayout.setVisibility(View.GONE);
	        	    	 recommendLayout.setVisibility(View.GONE);
	        	    	 bookAdapter.notifyDataSetChanged();
	        	     }
	        		break;
	        	case 1004:
	        		if(page==1){
	        			 setErrorState(true);
	        		}else{
	        			page--;
	        		}
	        		break;
	        	}
	        }
	    };
	@Override
	public void onLoadMore() {
		// Pre-increments the field, so search gets the next page number; the no-network and
		// failure paths undo the increment.
		search(++page);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			// The button text doubles as its mode: afterTextChanged shows 搜索 when the box has
			// text, where a tap runs a fresh page-1 search, and 取消 otherwise, where a tap closes
			// the screen.
			if (searchButton.getText().toString().equals("搜索")) {
				//点击搜索查询
				books.clear();
				bookAdapter.notifyDataSetChanged();
				page = 1;
				search(page);
			} else {
				finish();
			}
			break;
		case R.id.clear_search:
			//清空历史记录
			ArrayList<String> keys = UserSession.getCommodityBookList(this);
			keys.clear();
			historyAdapter.notifyDataSetChanged();
			historyLayout.setVisibility(View.GONE);
			UserSession.setCommodityBookList(this,keys);
			break;
		// Both retry paths search the current page again; the error path first hides the error
		// view.
		case R.id.common_error:
			setErrorState(false);
			search(page);
			break;
		case R.id.common_network:
            // A retry from the network view checks connectivity first, so a tap while still
            // offline only shows a toast and leaves the view in place.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                showToastById(R.string.request_check_net);
                return;
            }
            setLoadingState(false);
            search(page);
            break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With from 102 or 103 the tapped book goes back to the caller in the book extra, with
		// result code 1002 or 1011 and the screen closing; any other source opens the detail
		// screen with the book's id.
		if (fromSource == 102) {
			Intent intent = new Intent();
			intent.putExtra("book", books.get(position));
			setResult(1002, intent);
			finish();
		}else if(fromSource == 103){
			Intent intent = new Intent();
			intent.putExtra("book", books.get(position));
			setResult(1011, intent);
			finish();
		}else{
			if (!ListUtils.isEmpty(books)) {
				Book item = books.get(position);
				Intent intent = new Intent(BookSearchActivity.this,BookDetailActivity.class);
				intent.putExtra("id", item.getBookId());
				intent.putExtra("from", "BookSearchActivity");
				startActivity(intent);
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Reacts to the IME search action or an Enter key. For key events only ACTION_DOWN
		// searches, so the matching ACTION_UP is consumed without a second search, because handled
		// is true in both cases.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
				// 具体事件处理,隐藏软键盘
				DisplayUtils.hideKeyboard(v);
				historyLayout.setVisibility(View.GONE);
				if(!ListUtils.isEmpty(books)){
					books.clear();
					bookAdapter.notifyDataSetChanged();
				}
				page = 1;
				search(page);
			}
			handled = true;
		}
		return handled;
	}

	class SearchTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String search = searchEdit.getText().toString().trim();
			// The button changes only when isInvalidInput accepts the trimmed text. The length
			// check uses the raw text, so input of only spaces still counts as text.
			if (!StringUtils.isInvalidInput(BookSearchActivity.this, search)) {
				if (searchEdit.length() > 0) {
					searchButton.setText("搜索");
					searchButton.setTextColor(getResources().getColor(
							R.color.common_text33));
				} else {
					searchButton.setText("取消");
					searchButton.setTextColor(getResources().getColor(
							R.color.common_text89));
				}
			}
    
		}

	}


	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back while results are showing returns to the history and hot-key rows and hides the
		// list instead of leaving. Once the list is hidden, back goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && loadMoreListView.getVisibility()==View.VISIBLE) {
			loadHistory();
			if (!ListUtils.isEmpty(searchHistory)) {
				historyLayout.setVisibility(View.VISIBLE);
			}
			 loadMoreListView.setVisibility(View.GONE);
			 if (hotKeys != null && hotKeys.size() > 0) {
				 recommendLayout.setVisibility(View.VISIBLE);
			 }
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;

	}

	@Override
	protected void onPause() {
		super.onPause();
		 // Hides the keyboard for whichever view has focus as the screen leaves the foreground.
		 View view = getCurrentFocus();
		 DisplayUtils.hideKeyboard(view);
	}
	
}
