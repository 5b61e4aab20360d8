/*
 * Shows the signed-in user's reading-party screen: a header with avatar, nickname and
 * started/joined counts, plus a paged list of the user's parties loaded ten at a time. Each
 * onResume fetches the summary endpoint, which fills the counts and shareLink, and page 1 of the
 * list endpoint, which appends into books behind the adapter. List callbacks signal the
 * main-thread handler with 1003 (loaded) or 1004 (failed). The shared page field moves forward in
 * onLoadMore and back in handler or in loadBooks when a later page can't be fetched, so the next
 * scroll asks for the same page again.
 */
package com.syrilio.android.client.ui.book.read;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.book.ReadListAdapter;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.ReadBook;
import com.syrilio.android.client.model.UserInfo2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.ShareActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.home.gam.GamReadListActivity;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.CircleImageView;
import com.syrilio.android.client.view.LoadMoreListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookReadMyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ReadListAdapter.ReadListActionListener, LoadMoreListView.OnLoadMoreListener
{
	private TextView titleText;
	private ImageView backButton;

	private ImageView shareButton;

	private CircleImageView userHead;
	private TextView userName;
	private TextView startedCountView;
	private TextView joinedCountView;

	private LinearLayout myReadLayout;

	private ImageView addButton;
	private LinearLayout findLayout;

	private ReadListAdapter adapter;
	private ArrayList<ReadBook> books;

	/**
	 * Filled only by a successful summary response and reused in the text built by share(); both
	 * stay 0 until then.
	 */
	private int leaderNum;
	private int joinNum;

	/**
	 * Last page requested, 1-based; reset to 1 on each resume and when the my-reads tab is tapped.
	 */
	private int page = 1;
	/**
	 * Page count reported by the list endpoint; 0 turns off the last-page check in onLoadMore.
	 */
	private int totalPages = 1;

	/**
	 * Empty until the summary call succeeds, so share() refuses to open the share screen before
	 * that.
	 */
	private String shareLink;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_read_my);

		initViews();
		initData();
	}

	@Override
	protected void initViews()
	{
		titleText = (TextView) findViewById(R.id.title_name);
		backButton = (ImageView) findViewById(R.id.title_back);
		shareButton = (ImageView) findViewById(R.id.title_share);

		userHead = (CircleImageView) findViewById(R.id.user_head);
		userName = (TextView) findViewById(R.id.user_name);
		startedCountView = (TextView) findViewById(R.id.user_start);
		joinedCountView = (TextView) findViewById(R.id.user_join);

		myReadLayout = (LinearLayout) findViewById(R.id.read_my);

		addButton = (ImageView) findViewById(R.id.read_add);
		findLayout = (LinearLayout) findViewById(R.id.read_find);

		loadMoreListView = (LoadMoreListView) findViewById(R.id.book_list);

		errorView = findViewById(R.id.error_error);
		loadingView = findViewById(R.id.error_message);
		emptyView = findViewById(R.id.error_network);

		TextView noMessageTip = (TextView) findViewById(R.id.common_no_message_tip);
		noMessageTip.setText("暂无共读");
	}

	@Override
	protected void initData()
	{
		titleText.setText("掌灯共读");
		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		myReadLayout.setOnClickListener(this);

		addButton.setOnClickListener(this);
		findLayout.setOnClickListener(this);

		emptyView.setOnClickListener(this);
		errorView.setOnClickListener(this);
		loadingView.setOnClickListener(this);

		// thin spacer header at the top of the list
		int spacing = DisplayUtils.dpToPx(this, 1);
		AbsListView.LayoutParams spacingParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, spacing);
		ImageView spacingView = new ImageView(this);
		spacingView.setLayoutParams(spacingParams);
		// The header takes adapter position 0, which is why onItemClick subtracts one before
		// indexing books.
		loadMoreListView.addHeaderView(spacingView);

		books = new ArrayList<>();
		adapter = new ReadListAdapter(this, books);
		adapter.setListener(this);

		loadMoreListView.setAdapter(adapter);
		loadMoreListView.setOnItemClickListener(this);
		loadMoreListView.setLoadMoreListen(this);

		UserInfo2 userInfo2 = UserSession.getUserInfo(this);
		ImageLoader.getInstance().displayImage(userInfo2.getHeadImg(), userHead);
		userName.setText(userInfo2.getNickname());
		// Placeholder counts shown until loadMessageInfo replaces them.
		startedCountView.setText("我发起(" + 0 + ")");
		joinedCountView.setText("我参与(" + 0 + ")");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Resetting page makes the page-1 response clear books, so returning from an edit screen
		// replaces the list rather than appending a duplicate copy.
		page = 1;
		loadMessageInfo();
		loadBooks(page);
	}

	/**
	 * Any statusCode other than 0, or a failed request, leaves the counts, leaderNum, joinNum and
	 * shareLink unchanged.
	 */
	private void loadMessageInfo()
	{
		String url = "http://api.example/read/party/i/data";
		OkHttpClientManager.getBuilder().url(url).build().execute(new StringCallback()
		{
			@Override
			public void onFailure(Call call, Exception e)
			{
				e.printStackTrace();
				LogUtils.logError(tag, "onError initMessage", e.toString());
			}

			@Override
			public void onSuccess(String response)
			{
				LogUtils.logError(tag, "messageInfo", response);
				JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
				int statusCode = JsonUtils.getInt(json, "statusCode", -1);
				switch (statusCode)
				{
					case 0:
						JSONObject dataJson = JsonUtils.getJSONObject(json, "data", new JSONObject());
						joinNum = JsonUtils.getInt(dataJson, "joinNum", 0);
						leaderNum = JsonUtils.getInt(dataJson, "leaderNum", 0);

						startedCountView.setText("我发起(" + leaderNum + ")");
						joinedCountView.setText("我参与(" + joinNum + ")");

						shareLink = JsonUtils.getString(dataJson, "link", "");
						break;
				}
			}
		});
	}

	/**
	 * The parameter shadows the field: the page sent and the page == 1 checks use the argument,
	 * while this.page and handler's rollback use the field.
	 */
	private void loadBooks(final int page)
	{
		if (NetworkUtils.isNetworkAvailable(this))
		{
			// An empty list means a fresh load, so totalPages goes back to 1 and the progress
			// indicator is shown; appends to a non-empty list rely on the list footer instead.
			if (books.size() == 0)
			{
				totalPages = 1;
				setListState(false);
				showProgress();
			}

			String url = "http://api.example/read/party/i/list";
			OkHttpClientManager.getBuilder().addParams("page", String.valueOf(page)).addParams("perPage", String.valueOf(10)).url(url).build().execute(new StringCallback()
			{
				@Override
				public void onFailure(Call call, Exception e)
				{
					dismissProgress();
					e.printStackTrace();
					// The footer is released before handler reports the failure, so another
					// load-more can start after it.
					loadMoreListView.onLoadComplete();
					LogUtils.logError(tag, "onError", e.toString());
					handler.sendEmptyMessage(1004);
				}

				@Override
				public void onSuccess(String response)
				{
					dismissProgress();
					loadMoreListView.onLoadComplete();
					LogUtils.logError(tag, "onSuccess", response);
					JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
					int statusCode = JsonUtils.getInt(json, "statusCode", -1);
					switch (statusCode)
					{
						case 0:
							// Only page 1 clears, so a refresh swaps in new data while later pages
							// append; clearing here rather than before the request keeps the old
							// rows visible while it runs.
							if (page == 1)
								books.clear();

							JSONObject dataJson = JsonUtils.getJSONObject(json, "data", new JSONObject());
							JSONArray jsonArray = JsonUtils.getJSONArray(dataJson, "source", new JSONArray());
							// A missing "pages" key gives 0, which onLoadMore treats as no known
							// last page.
							totalPages = JsonUtils.getInt(dataJson, "pages", 0);

							ArrayList<ReadBook> list = JsonParser2.parseReadParties(jsonArray);
							books.addAll(list);

							handler.sendEmptyMessage(1003);
							break;
						// Status 1 opens the login screen without signalling handler, so page is
						// not rolled back in this case.
						case 1:
							openActivity(LoginActivity.class);
							showToast(getString(R.string.request_overdue));
							break;
						default:
							// Any other status shows the server's msg and follows the same path as
							// a network failure.
							String msg = JsonUtils.getString(json, "msg", "");
							showToast(msg);
							handler.sendEmptyMessage(1004);
							break;
					}
				}
			});
		}
		else
		{
			// With no network, page 1 switches to the loading/network state and later pages show
			// a toast and roll back the page counter. The footer is released either way.
			if (page == 1)
				setLoadingState(true);
			else
			{
				showToast(getString(R.string.request_check_net));
				this.page--;
			}
			loadMoreListView.onLoadComplete();
		}
	}

	private void share()
	{
		if (StringUtils.isEmpty(shareLink))
		{
			showToast("分享链接获取失败");
		}
		else
		{
			UserInfo2 userInfo2 = UserSession.getUserInfo(this);
			String shareTitle = "【掌灯共读】我在掌灯人，发起" + leaderNum + "个共读，加入" + joinNum + "个共读！";
			String shareContent = "来掌灯人，一起共读一本书，听作家、阅读推广人讲书，成为亲子阅读的领读者。";

			Intent intent = new Intent(this, ShareActivity.class);
			intent.putExtra("share_title", shareTitle);
			intent.putExtra("share_content", shareContent);
			intent.putExtra("share_url", shareLink);
			intent.putExtra("share_image", userInfo2.getHeadImg());
			intent.putExtra("share_from", 3);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Retries the page that failed. For page 1 that is still 1, because handler only
			// rolls back later pages.
			case R.id.error_error:
				setErrorState(false);
				// Reuses the field: after a failed page 3, handler has already set page back to 2,
				// so this asks for page 2 again.
				loadBooks(page);
				break;
			case R.id.error_network:
				if (!NetworkUtils.isNetworkAvailable(this))
				{
					showToast(getString(R.string.request_check_net));
				}
				else
				{
					setLoadingState(false);
					loadBooks(page);
				}
				break;
			case R.id.title_back:
				finish();
				break;
			case R.id.title_save:
				openActivity(BookReadActivity.class);
				break;
			case R.id.title_share:
				share();
				break;

			case R.id.read_my:
				// Emptying books first makes loadBooks take its fresh-load branch, showing
				// progress and resetting totalPages.
				books.clear();
				this.page = 1;
				loadBooks(page);
				break;
			case R.id.read_find:
				openActivity(GamReadListActivity.class);
				break;

			case R.id.read_add:
				openActivity(BookReadActivity.class);
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Position 0 is the spacer header; positions 1 to books.size() map to books index 0 to
		// size - 1, for example position 3 of 3 books opens books.get(2). Rows without a link do
		// nothing.
		if (position <= books.size() && position != 0)
		{
			ReadBook book = books.get(position - 1);

			Intent intent = new Intent(this, WebViewActivity.class);
			if (!StringUtils.isEmpty(book.getLink()))
			{
				intent.putExtra("url", book.getLink());
				startActivity(intent);
			}
		}
	}

	/**
	 * Advances page before checking it. If that page then fails to load, handler (1004)
	 * decrements it back so the next scroll retries the same page.
	 */
	@Override
	public void onLoadMore()
	{
		// Example: with totalPages 3 and page at 3, page becomes 4, the last-page toast is shown
		// and no request is sent. With totalPages 0 the request is always sent.
		page++;
		if (page > totalPages && totalPages != 0)
		{
			showToast(getString(R.string.request_last));
			loadMoreListView.onLoadComplete();
		}
		else
		{
			loadBooks(page);
		}
	}

	@Override
	public void onEditClick(int position)
	{
		// Positions here come from the adapter and index books directly, with no header offset.
		if (position <= books.size() && position > -1)
		{
			// The whole ReadBook is passed as an extra so the edit screen can start from this
			// party's data.
			ReadBook book = books.get(position);
			Intent intent = new Intent(this, BookReadActivity.class);
			intent.putExtra("book", book);
			startActivity(intent);
		}

	}

	@Override
	public void onRankClick(int position)
	{
		if (position <= books.size() && position > -1)
		{
			ReadBook book = books.get(position);
			// Rows without a ranking link ignore the tap.
			if (!StringUtils.isEmpty(book.getTopLink()))
			{
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("url", book.getTopLink());
				startActivity(intent);
			}
		}
	}

	@Override
	public void onShareClick(int position)
	{
		if (position <= books.size() && position > -1)
		{
			ReadBook book = books.get(position);
			// Title is built from the book name, and the row's description and cover fill the
			// content and image; share_from 3 matches the value share() sends.
			String shareTitle = "【掌灯共读】我参加了《" + book.getBookName() + "》的共读活动，你也来加入吧!";
			String shareContent = book.getDescription();
			String shareImage = book.getCoverImage();

			Intent intent = new Intent(this, ShareActivity.class);
			intent.putExtra("share_title", shareTitle);
			intent.putExtra("share_content", shareContent);
			intent.putExtra("share_url", book.getLink());
			intent.putExtra("share_image", shareImage);
			intent.putExtra("share_from", 3);
			startActivity(intent);
		}
	}

	/**
	 * Created without a Looper, so it binds to the thread that builds the activity, the main
	 * thread, and its view updates run there.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch (msg.what)
			{
				// list loaded
				case 1003:
					// An empty result after a successful load passes true to setListState;
					// otherwise the adapter is told to redraw from books.
					if (books != null && books.size() == 0)
					{
						setListState(true);
					}
					else
					{
						setListState(false);
						adapter.notifyDataSetChanged();
					}
					break;
				// list load failed
				case 1004:
					// A failed first page shows the error view, whose click retries page 1; a
					// failed later page only steps the counter back, so the next scroll requests
					// that page again.
					if (page == 1)
						setErrorState(true);
					else
						page--;
					break;
			}
		}
	};
}
