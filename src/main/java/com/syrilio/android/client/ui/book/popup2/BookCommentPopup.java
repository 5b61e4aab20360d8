/*
 * Shows a full-screen popup with a book's comments, fetched page by page from the comment endpoint
 * and appended to one list behind CommentAdapter. initViews wires the buttons and the load-more
 * listener, then calls resetAndLoad to fetch page 1. LoadMoreListView then calls onLoadMore, which
 * advances currentPage and calls loadComments while totalPages allows. The network callbacks
 * update the shared fields currentPage, totalPages and comments. The show methods keep one of four
 * views visible at a time: the list, the empty message, the error view or the no-network view. The
 * write-comment and my-comments buttons open the login screen instead when no user session exists.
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
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.model.Comment;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.book.comment.BookCommentActivity;
import com.syrilio.android.client.ui.book.comment.BookCommentMyActivity;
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

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

/**
 * 评论列表弹出框
 * 
 */
public class BookCommentPopup extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener {

	private final String tag = this.getClass().getSimpleName();

	private View errorView;
	private View messageView;
	private View networkView;
	private LoadMoreListView listView;
	private View contentView;
	
	private ArrayList<Comment> comments;
	private CommentAdapter adapter;
	/**
	 * The page most recently requested; it is stepped back when a later page fails, so the next
	 * load-more asks for that page again.
	 */
	private int currentPage = 1;
	/**
	 * Starts at 1 so that page 1 passes the check in loadComments before any response has arrived.
	 */
	private int totalPages = 1;

	private Book book;
	private BaseActivity activity;

	/**
	 * 构造函数
	 * 
	 * @param activity
	 *            上下文
	 */
	public BookCommentPopup(BaseActivity activity, Book book) {
		super(activity);
		this.activity = activity;
		this.book = book;

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.layout_pop_book_comment, null);

		this.setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));

		initViews();
	}

	private void initViews() {

		View otherView = contentView.findViewById(R.id.pop_other);
		TextView titleView = (TextView) contentView.findViewById(R.id.pop_title);
		ImageView closeButton = (ImageView) contentView
				.findViewById(R.id.pop_close);

		errorView = contentView.findViewById(R.id.common_error);
		messageView = contentView.findViewById(R.id.common_message);
		networkView = contentView.findViewById(R.id.common_network);
		TextView noMessageTipView = (TextView) contentView
				.findViewById(R.id.common_no_message_tip);
		
		TextView addButton = (TextView) contentView
				.findViewById(R.id.common_error_message_add);

		listView = (LoadMoreListView) contentView.findViewById(R.id.pop_list);
		Button commentAddButton = (Button) contentView.findViewById(R.id.comment_add);
		Button commentMyButton = (Button) contentView.findViewById(R.id.comment_my);

		titleView.setText(book.getTitle());
		noMessageTipView.setText("暂无相关评论 请上传评论");
		addButton.setText("去写评论");
		// common_error_message_add is handled in onClick exactly like comment_add, so the empty
		// state offers the same write-comment flow.
		addButton.setVisibility(View.VISIBLE);

		otherView.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		commentAddButton.setOnClickListener(this);
		commentMyButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setLoadMoreListen(this);

		// Loading starts as soon as the popup is built, before it is shown.
		resetAndLoad();
	}

	// 重置加载
	private void resetAndLoad() {
		this.currentPage = 1;
		this.totalPages = 1;
		// A new list and a new adapter are built together; the callbacks append to whatever list
		// comments holds when they run.
		this.comments = new ArrayList<>();
		this.adapter = new CommentAdapter(activity, this.comments);
		this.listView.setAdapter(this.adapter);
		loadComments(this.currentPage);
	}

	private void loadComments(final int currentPage) {

		// For example, with totalPages 3, pages 1 to 3 are fetched and page 4 goes to showNoMore;
		// a totalPages of 0 lets any page through.
		if (currentPage <= this.totalPages || this.totalPages == 0) {

			if (!NetworkUtils.isNetworkAvailable(this.activity)) {
				// With no network, the first page shows the full-screen network view. Later pages
				// only toast and step the page back, so comments already shown stay visible.
				if (currentPage + 0 == 1) {
					showNetworkError(true);
				} else {
					activity.showToast(R.string.request_check_net);
					// For example, if page 2 is requested with no network, currentPage returns to
					// 1 and the next onLoadMore requests page 2 again.
					this.currentPage = currentPage - 1;
				}
				this.listView.loadComplete();
				return;
			}

			// Only an empty list triggers the loading indicator and hides the empty, error and
			// network views; later pages show no indicator from here.
			if (this.comments == null || this.comments.size() == 0) {
				this.totalPages = 1;
				showEmpty(false);
				this.activity.showLoading();
			}

			GetBuilder builder = OkHttpClientManager.getBuilder();
			builder.addParams("bookId", String.valueOf(book.getId()));
			builder.addParams("page", String.valueOf(currentPage));
			// The callbacks read the final parameter currentPage, not the field, so a failure
			// steps back relative to the page that was actually requested.
			builder.url("http://api.books.example/book/comment").build().execute(
						new StringCallback() {
				
							@Override
							public void onError(Call call, Exception ex) {
								// dismissProgress runs on every outcome, even for later pages
								// where showLoading was never called.
								activity.dismissProgress();
								ex.printStackTrace();
								
								listView.loadComplete();
								
								// A failed first page shows the error view. A failed later page
								// keeps the loaded comments and steps the page back.
								if (currentPage == 1) {
									showError(true);
								} else {
									BookCommentPopup.this.currentPage = currentPage - 1;
								}
								LogUtils.log(tag, "onError", "getComments");

							}

							@Override
							public void onResponse(String response) {
								activity.dismissProgress();
								listView.loadComplete();
								
								LogUtils.log(tag, "onSuccess", response);

								JSONObject jsonObject = JsonUtils.parseObject(response,
										new JSONObject());
								// The -1 default means a response without statusCode falls to the
								// default branch and toasts its "msg" value, or an empty string.
								int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);

								switch (statusCode) {
								case 0:
									jsonObject = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
									// A missing "pages" value gives 0. From then on, loadComments
									// and onLoadMore always pass their page checks.
									totalPages = JsonUtils.getInt(jsonObject, "pages", 0);

									JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "source", new JSONArray());

									ArrayList<Comment> items = JsonParser2.parseReviewList(jsonArray);
									
									// Appends to the existing list, so each page's items follow
									// those already loaded, in the order the responses arrive.
									comments.addAll(items);
									adapter.notifyDataSetChanged();
									
									// An empty later page still leaves the list visible, because
									// the comments loaded earlier keep the size above zero.
									if(comments.size() == 0){
										showEmpty(true);
									}else{
										showEmpty(false);
									}

									break;
								case 1:
									// Status 1 opens the login screen and shows the overdue toast;
									// the popup and its list stay as they are.
									Intent intent = new Intent(activity, LoginActivity.class);
									activity.startActivity(intent);

									activity.showToast(R.string.request_overdue);
									break;
								default:
									String message = JsonUtils.getString(jsonObject, "msg", "");
									activity.showToast(message);
									break;
								}
							}
						});
		} else {
			// 已到最后一页
			this.listView.showNoMore();
		}
	}
	
	private class CommentAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<Comment> items;
		private LayoutInflater inflater;

		CommentAdapter(Context context, ArrayList<Comment> items) {
			this.context = context;
			this.items = items;

			this.inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return this.items.size();
		}
		
		@Override
		public Object getItem(int posion) {
			return posion;
		}
		
		@Override
		public long getItemId(int posion) {
			return posion;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewgroup) {
			CommentViewHolder holder;
			// A recycled row already carries its CommentViewHolder as its tag, so the view lookups
			// run once per inflated row.
			if (view == null) {
				holder = new CommentViewHolder();
				view = this.inflater.inflate(R.layout.item_pop_book_comment, null);

				holder.avatarView = (RoundImageView) view.findViewById(R.id.comment_image);
				holder.userNameView = (TextView) view.findViewById(R.id.comment_user_name);
				holder.titleView = (TextView) view.findViewById(R.id.comment_title);
				holder.timeView = (TextView) view.findViewById(R.id.comment_time);
				holder.contentView = (TextView) view.findViewById(R.id.comment_content);

				view.setTag(holder);
			} else {
				holder = (CommentViewHolder) view.getTag();
			}

			Comment item = this.items.get(position);

			// The avatar is made visible and the time hidden on every bind, so a recycled row
			// looks the same whatever it showed before.
			holder.avatarView.setVisibility(View.VISIBLE);
			holder.timeView.setVisibility(View.GONE);

			holder.titleView.setText(item.getTitle());

			// Jsoup.clean with Whitelist.none drops every tag and returns escaped text; the two
			// entities are then deleted. For example, "<b>A&nbsp;B</b>" becomes "AB", and "Tom &
			// Jerry" becomes "Tom  Jerry".
			String content = Jsoup.clean(item.getBriefComment(), Whitelist.none()).replaceAll("&nbsp;", "").replaceAll("&amp;", "");
			holder.contentView.setText(content);
			holder.userNameView.setText(item.getAuthor());
			// The head image is requested into the reused avatar view on each bind.
			ImageLoader.getInstance().displayImage(item.getHeadImg(), holder.avatarView);

			return view;
		}

		private final class CommentViewHolder {
			private RoundImageView avatarView;
			private TextView userNameView;
			private TextView titleView;
			private TextView timeView;
			private TextView contentView;
		}
	}

	@Override
	public void onLoadMore() {
		// Incremented before the check, so once it passes totalPages it stays past it and every
		// later call lands in showNoMore until resetAndLoad runs.
		this.currentPage++;

		// For example, with totalPages 3 and currentPage 3, this becomes 4, fails the check and
		// shows no more; loadComments repeats the same check.
		if (this.currentPage <= this.totalPages || this.totalPages == 0) {
			loadComments(this.currentPage);
		} else {
			// 只有一页或已到最后一页
			this.listView.showNoMore();
		}
	}

	/**
	 * Each of the three show methods makes exactly one of the list, message, error and network
	 * views visible; passing false to any of them shows only the list.
	 */
	protected void showEmpty(boolean show) {
		if (show) {
			this.messageView.setVisibility(View.VISIBLE);
			this.errorView.setVisibility(View.GONE);
			this.networkView.setVisibility(View.GONE);
			this.listView.setVisibility(View.GONE);
		} else {
			this.listView.setVisibility(View.VISIBLE);
			this.errorView.setVisibility(View.GONE);
			this.messageView.setVisibility(View.GONE);
			this.networkView.setVisibility(View.GONE);
		}
	}

	protected void showError(boolean show) {
		if (show) {
			this.errorView.setVisibility(View.VISIBLE);
			this.messageView.setVisibility(View.GONE);
			this.networkView.setVisibility(View.GONE);
			this.listView.setVisibility(View.GONE);
		} else {
			this.listView.setVisibility(View.VISIBLE);
			this.errorView.setVisibility(View.GONE);
			this.messageView.setVisibility(View.GONE);
			this.networkView.setVisibility(View.GONE);
		}
	}

	protected void showNetworkError(boolean show) {
		if (show) {
			this.networkView.setVisibility(View.VISIBLE);
			this.errorView.setVisibility(View.GONE);
			this.messageView.setVisibility(View.GONE);
			this.listView.setVisibility(View.GONE);
		} else {
			this.networkView.setVisibility(View.GONE);
			this.errorView.setVisibility(View.GONE);
			this.messageView.setVisibility(View.GONE);
			this.listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_other:
			this.dismiss();
			break;
		case R.id.common_error_message_add:
			// Without a session, the login screen opens and the popup stays open; with one, the
			// popup is dismissed first and BookCommentActivity opens with the book extra.
			if(!UserSession.isLoggedIn(activity)){
				Intent intent = new Intent(activity, LoginActivity.class);
				activity.startActivity(intent);
			}else{
				dismiss();
				Intent intentComment = new Intent(activity, BookCommentActivity.class);
				intentComment.putExtra("book", book);

				activity.startActivity(intentComment);
			}

			break;
		case R.id.pop_close:
			this.dismiss();
			break;
		// Follows the same login check, but opens BookCommentMyActivity without a book extra.
		case R.id.comment_my:
			if(!UserSession.isLoggedIn(activity)){
				Intent intent = new Intent(activity, LoginActivity.class);
				activity.startActivity(intent);
			}else{
				dismiss();
				Intent intentMe = new Intent(activity, BookCommentMyActivity.class);

				activity.startActivity(intentMe);
			}
			break;
		case R.id.comment_add:
			if(!UserSession.isLoggedIn(activity)){
				Intent intent = new Intent(activity, LoginActivity.class);
				activity.startActivity(intent);
			}else{
				dismiss();
				Intent intentComment = new Intent(activity, BookCommentActivity.class);
				intentComment.putExtra("book", book);

				activity.startActivity(intentComment);
			}

			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
		// Positions past the last loaded comment are ignored before the list lookup.
		if (position > this.comments.size() - 1){
			return;
		}
		Comment item = this.comments.get(position);
		// A comment without a detail URL does nothing when tapped.
		if(!StringUtils.isEmpty(item.getDetailUrl()))
		{
			Intent intent = new Intent(activity, WebViewActivity.class);
			intent.putExtra("url", item.getDetailUrl());
			activity.startActivity(intent);
		}
	}
}
