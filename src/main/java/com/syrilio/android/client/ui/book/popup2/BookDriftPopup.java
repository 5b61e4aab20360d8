/*
 * Shows a full-screen popup listing the drift records of one book, fetched page by page from the
 * server. The constructor inflates the layout and calls initViews, which wires the listeners and
 * calls resetList to request page 1; later pages come from onLoadMore through loadPage. The fields
 * page and pages are shared by loadPage, onLoadMore and the network callbacks: each successful
 * response replaces pages, and a failed later page rolls page back so the next scroll asks for it
 * again. The show methods switch between the list, empty, error and network views, and clicks open
 * other activities, going to login first where a session is checked.
 */
package com.syrilio.android.client.ui.book.popup2;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.BookDrift;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.book.drift.BookDriftActivity;
import com.syrilio.android.client.ui.book.drift.BookDriftMyActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.LoadMoreListView;
import com.syrilio.android.client.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookDriftPopup extends PopupWindow implements View.OnClickListener,AdapterView.OnItemClickListener,LoadMoreListView.OnLoadMoreListener {
	private final String tag = this.getClass().getSimpleName();
	
	private BaseActivity activity;
	private Book book;
	
	private View contentView;
	private TextView titleText;
	private View errorView;
	private View messageView;
	private View networkView;
	private LoadMoreListView listView;
	
	private DriftAdapter adapter;
	private ArrayList<BookDrift> driftBooks;
	
	/**
	 * 1-based number of the page most recently requested; onLoadMore raises it before loading, and
	 * the failure paths lower it again so that page is retried.
	 */
	private int page = 1;
	/**
	 * Page count from the last successful response; a value of 0 turns off the end-of-data checks
	 * in loadPage and onLoadMore, so loading never stops on its own.
	 */
	private int pages = 1;
	/**
	 * Total drift count from the last successful response, used only in the title text.
	 */
	private int total = 1;

	public BookDriftPopup(BaseActivity activity, Book book) {
		super(activity);
		this.activity = activity;
		this.book = book;
		
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.layout_pop_book_drift, null);
        setContentView(contentView);  
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT); 
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true); 
        // A non-null but fully transparent background is set so the focusable popup can be closed
        // by outside touches and the back key while its layout stays see-through.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        initViews();
	}
	
	private void initViews() {
		View otherView = contentView.findViewById(R.id.pop_other);
		titleText = (TextView) contentView.findViewById(R.id.pop_title_tip);
		ImageView closeView = (ImageView) contentView.findViewById(R.id.pop_close);
		errorView = contentView.findViewById(R.id.common_error);
		messageView = contentView.findViewById(R.id.common_message);
		networkView = contentView.findViewById(R.id.common_network);
		TextView messageText = (TextView) contentView.findViewById(R.id.common_no_message_tip);
		TextView addText = (TextView) contentView.findViewById(R.id.common_error_message_add);
		Button addBtn = (Button) contentView.findViewById(R.id.drift_add);
		Button myBtn = (Button) contentView.findViewById(R.id.drift_my);
		listView = (LoadMoreListView) contentView.findViewById(R.id.pop_list);
		
		// The empty-state view gets a visible "add" link here; onClick treats a tap on it the same
		// as the drift_add button.
		messageText.setText("暂无相关漂流");
		addText.setText("发起漂流");
		addText.setVisibility(View.VISIBLE);
		addText.setOnClickListener(this);
		
		titleText.setText(book.getName());
		
		otherView.setOnClickListener(this);
		closeView.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		myBtn.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setLoadMoreListen(this);
		
		// Runs last because resetList needs listView, and the first response writes into titleText
		// and the state views found above.
		resetList();
	}

	/**
	 * Starts over from an empty list bound to a new adapter, then requests page 1; total is not
	 * touched and is overwritten by the next successful response.
	 */
	private void resetList() {
		page = 1;
		pages = 1;
		driftBooks = new ArrayList<BookDrift>();
		// The adapter holds the same list object that onResponse appends to, so
		// notifyDataSetChanged is enough to show new rows.
		adapter = new DriftAdapter(activity, driftBooks);
		listView.setAdapter(adapter);
		
		loadPage(page);
	}

	/**
	 * The parameter shadows the field, so the callbacks use BookDriftPopup.this.page for the
	 * rollback; for example, with pages = 3 a request for page 4 only marks the list as finished
	 * and sends nothing.
	 */
	private void loadPage(int page) {
		if(page > pages && pages != 0){
			listView.onNoMoreData();
			return;
			
		}else if(!NetworkUtils.isNetworkAvailable(activity)){
			// With no network, page 1 replaces the list with the network view, while a later page
			// shows a toast and rolls the counter back, e.g. from 3 to 2, so the next scroll asks
			// for 3 again.
			if(page == 1) {
				showNetworkError(true);
			} else {
				activity.showToast(R.string.request_check_net);
				this.page--;
			}
			listView.onLoadComplete();
			return;
		}
		// The full-screen loading indicator and the visible list are set up only while nothing has
		// loaded yet; later pages load without them.
		if(driftBooks == null || driftBooks.size() == 0){
			pages = 1;
			showMessage(false);
			activity.showLoading();
		}
		GetBuilder builder = OkHttpClientManager.getBuilder();
		builder.addParam("bookId", String.valueOf(book.getId()));
		builder.addParam("page", String.valueOf(page));
		builder.url("http://api.shelf.example/book/manager/drift/list").build().execute(new StringCallback() {
			
			@Override
			public void onError(okhttp3.Call call, Exception e) {
				activity.dismissProgress();
				e.printStackTrace();
				listView.onLoadComplete();
				// Only a failed first page hides the list and shows the error view.
				if(BookDriftPopup.this.page > 1) {
					BookDriftPopup.this.page--;
				} else {
					showError(true);
				}
				LogUtils.debug(tag,"onError", e.toString());
			}
			
			@Override
			public void onResponse(String response) {
				activity.dismissProgress();
				listView.onLoadComplete();
				LogUtils.debug(tag,"onSuccess", response);
				JSONObject jsonfather = JsonUtils.parseObject(response, new JSONObject());
				// A response that can't be parsed, or has no statusCode, reads as -1 and goes to
				// the default branch, which shows the server's msg or an empty string.
				switch (JsonUtils.getInt(jsonfather, "statusCode", -1)){
				case 0:
					JSONObject jsondata = JsonUtils.getJSONObject(jsonfather, "data", new JSONObject());
					// A missing pages or total value becomes 0, which in turn disables the
					// no-more-data check.
					pages = JsonUtils.getInt(jsondata,"pages",0);
					total = JsonUtils.getInt(jsondata,"total",0);
					titleText.setText("有" + total + "本书正在漂流");
					JSONArray jsonArray = JsonUtils.getJSONArray(jsondata,"source",new JSONArray());
					ArrayList<BookDrift> books = JsonParser2.parseBookDrifts(jsonArray);
					// Rows are appended, so the list grows page by page in the order the responses
					// arrive.
					driftBooks.addAll(books);
					adapter.notifyDataSetChanged();
					// Only an empty list after a successful response shows the empty-state view;
					// otherwise the list is shown and the other views are hidden.
					if(driftBooks.size() == 0) {
						showMessage(true);
					} else {
						showMessage(false);
					}
					break;
				// Status 1 opens the login screen with a toast and leaves the list and page
				// counters unchanged.
				case 1:
					Intent intentLogin = new Intent(activity,LoginActivity.class);
					activity.startActivity(intentLogin);
					activity.showToast(R.string.request_overdue);
					break;
				default:
					String msg = JsonUtils.getString(jsonfather,"msg","");
					activity.showToast(msg);
					break;
				}
			}
		});
	}

	/**
	 * Each of the three show methods with true shows its own view and hides the other three; with
	 * false all three end in the same state, only the list visible.
	 */
	protected void showMessage(boolean flag) {
		if(flag) {
			messageView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
			networkView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
			messageView.setVisibility(View.GONE);
			networkView.setVisibility(View.GONE);
		}
	}

	protected void showError(boolean flag) {
		if(flag) {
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

	protected void showNetworkError(boolean flag) {
		if(flag) {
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_other:
			this.dismiss();
			break;
		case R.id.common_error_message_add:
			if(!UserSession.isLoggedIn(activity)){
				Intent intentLogin = new Intent(activity,LoginActivity.class);
				activity.startActivity(intentLogin);
				break;
			}
			dismiss();
			Intent intent1 = new Intent(activity,BookDriftActivity.class);
			intent1.putExtra("book", book);
			activity.startActivity(intent1);
			break;
		case R.id.pop_close:
			this.dismiss();
			break;
		//漂流我的
		case R.id.drift_my:
			if(!UserSession.isLoggedIn(activity)){
				Intent intentLogin = new Intent(activity,LoginActivity.class);
				activity.startActivity(intentLogin);
				break;
			}
			dismiss();
			Intent intent2 = new Intent(activity,BookDriftMyActivity.class);
			activity.startActivity(intent2);
			break;
		//漂流添加
		case R.id.drift_add:
			if(!UserSession.isLoggedIn(activity)){
				Intent intentLogin = new Intent(activity,LoginActivity.class);
				activity.startActivity(intentLogin);
				break;
			}
			dismiss();
			Intent intent3 = new Intent(activity,BookDriftActivity.class);
			intent3.putExtra("book", book);
			activity.startActivity(intent3);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or past the end of driftBooks are ignored, as is a record whose url is
		// empty.
		if (position <= driftBooks.size() - 1) {
			BookDrift driftBook = driftBooks.get(position);
			if(!StringUtils.isEmpty(driftBook.getUrl())){
				Intent intent = new Intent(activity,WebViewActivity.class);
				intent.putExtra("url", driftBook.getUrl());
				activity.startActivity(intent);
			}
		}
	}

	/**
	 * 漂流适配器
	 */
	private class DriftAdapter extends BaseAdapter {
		/**
		 * getView reads BookDriftPopup.this.driftBooks rather than this field; resetList passes in
		 * that same list, so both refer to one object.
		 */
		private ArrayList<BookDrift> driftBooks;
		private Context context;
		private LayoutInflater inflater;
		
		DriftAdapter(Context context ,ArrayList<BookDrift> driftBooks){
			this.context = context;
			this.driftBooks = driftBooks;
			this.inflater = LayoutInflater.from(this.context);
		}

        @Override
		public int getCount() {
			return driftBooks.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the BookDrift; callers get the record from driftBooks
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_pop_book_drift, null);
				viewHolder.avatar = (RoundImageView) convertView.findViewById(R.id.user_image);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.user_name);
				viewHolder.timeText = (TextView) convertView.findViewById(R.id.create_time);
				viewHolder.addressText = (TextView) convertView.findViewById(R.id.drift_address);
				viewHolder.numText = (TextView) convertView.findViewById(R.id.drift_num);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			BookDrift book = BookDriftPopup.this.driftBooks.get(position);
			ImageLoader.getInstance().displayImage(book.getAvatar(), viewHolder.avatar);
			viewHolder.nameText.setText(book.getUserName());
			// The time view carries the record's join count, not a time.
			viewHolder.timeText.setText(String.valueOf("参与("+book.getJoinCount()+")"));
			viewHolder.addressText.setText(book.getAddress());
			// The count view is hidden on every row, whether new or recycled.
			viewHolder.numText.setVisibility(View.GONE);
			return convertView;
		}
		
		private final class ViewHolder {
			private RoundImageView avatar;
			private TextView nameText;
			private TextView timeText;
			private TextView addressText;
			private TextView numText;
		}
	}

	@Override
	public void onLoadMore() {
		// The counter rises before the check; with pages = 2 and page at 2 it becomes 3, the list
		// is told there is no more data, and page stays at 3.
		page++;
		if(page > pages && pages != 0) {
			listView.onNoMoreData();
			return;
		}
		loadPage(page);
	}
}
