/*
 * Shows the signed-in user's own subject list under a header with their launched and joined
 * counts. Each onResume resets to page 1 and fires two independent requests: one fills the counts
 * and the share link, and the other fetches a page of subjects into subjectList, which the adapter
 * renders. The list request posts message 1003 or 1004 to the handler, which switches between the
 * list, empty and error states. onLoadMore advances page, and a failed or offline load rolls it
 * back. Row taps and adapter callbacks open the web view, the subject screen or the share screen.
 */
package com.syrilio.android.client.ui.book.subject;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.book.SubjectListAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Subject;
import com.syrilio.android.client.model.UserInfo2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.ShareActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.home.gam.GamSubjectListActivity;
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

public class BookSubjectMyActivity extends BaseActivity
    implements	View.OnClickListener, AdapterView.OnItemClickListener,
    SubjectListAdapter.OnSubjectActionListener, LoadMoreListView.OnLoadMoreListener {
	
	private ImageView backButton, shareButton, addButton;
	private LinearLayout myReadLayout, findLayout;
	
	private CircleImageView userHead;
	private TextView titleView, userNameView, launchingCountView, joiningCountView;

	private SubjectListAdapter adapter;
	private ArrayList<Subject> subjectList;
	
	/**
	 * Written only by loadSubjectInfo and used for the header count labels.
	 */
	private int joinNum, leaderNum;
	/**
	 * Last requested page; onLoadMore increments it before requesting, and a failed or offline
	 * request decrements it again so a retry asks for the same page.
	 */
	private int page = 1;		//记录页数
	/**
	 * Taken from the response's "pages" field; a value of 0 makes onLoadMore keep requesting
	 * instead of stopping.
	 */
	private int pageCount = 1;//总页数

  /**
   * Stays null until loadSubjectInfo succeeds; share() refuses to share while it is empty.
   */
  private String shareLink;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before initData, because initData attaches listeners to the views
		// that initViews looks up.
		setContentView(R.layout.activity_book_subject_my);
		initViews();
		initData();
	}
	
	@Override
	protected void initViews() {
		
		titleView = (TextView)findViewById(R.id.title_name);
		backButton = (ImageView)findViewById(R.id.title_back);
		shareButton = (ImageView)findViewById(R.id.title_share);
		
		userHead = (CircleImageView)findViewById(R.id.user_head);
		userNameView = (TextView)findViewById(R.id.user_name);
		launchingCountView = (TextView)findViewById(R.id.user_start);
		joiningCountView = (TextView)findViewById(R.id.user_join);
		myReadLayout = (LinearLayout)findViewById(R.id.read_my);
		addButton = (ImageView)findViewById(R.id.read_add);
		findLayout = (LinearLayout)findViewById(R.id.read_find);
		loadMoreListView = (LoadMoreListView)findViewById(R.id.book_list);

		// onClick tells these views apart by id: retry on error_error, and a connectivity re-check
		// on error_network.
		errorView = (View)findViewById(R.id.error_error);
		loadingView = (View)findViewById(R.id.error_message);
		emptyView = (View)findViewById(R.id.error_network);
		
		((TextView)findViewById(R.id.common_no_message_tip)).setText("暂无话题");
	}
	
	@Override
	protected void initData() {
		
		titleView.setText("掌灯话题");
		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		myReadLayout.setOnClickListener(this);
		addButton.setOnClickListener(this);
		findLayout.setOnClickListener(this);
		
		emptyView.setOnClickListener(this);
		errorView.setOnClickListener(this);
		loadingView.setOnClickListener(this);
		
		// A 1dp spacer header shifts every row position by one, which onItemClick undoes.
		int height = DisplayUtils.dpToPx(this, 1);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
		ImageView headerView = new ImageView(this);
		headerView.setLayoutParams(layoutParams);
		loadMoreListView.addHeaderView(headerView);
		
		subjectList = new ArrayList<Subject>();
		adapter = new SubjectListAdapter(this, subjectList);
		adapter.setOnSubjectActionListener(this);
		loadMoreListView.setAdapter(adapter);
		loadMoreListView.setOnItemClickListener(this);
		loadMoreListView.setLoadMoreListen(this);
		
		// The counts show 0 until loadSubjectInfo responds.
		UserInfo2 userInfo = UserSession.getUserInfo(this);
		ImageLoader.getInstance().displayImage(userInfo.getHeadUrl(), userHead);
		userNameView.setText(userInfo.getUserName());
		launchingCountView.setText("我发起(0)");
		joiningCountView.setText("我参与(0)");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen; resetting to page 1 makes the response clear the old
		// list rather than append to it.
		page = 1;
		loadSubjectInfo();
		loadSubjects(page);//获取信息
	}

	/**
	 * Failures are only logged, so the header keeps its previous counts and shareLink.
	 */
	private void loadSubjectInfo(){
		OkHttpClientManager
				.getBuilder()
				.url("http://api.reading.example/subject/i/data")
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						e.printStackTrace();
						LogUtils.debug(tag, "onError initMessage", e.toString());
					}

					@Override
					public void onResponse(String response) {
						LogUtils.debug(tag, "messageInfo", response);
						JSONObject jObject = JsonUtils.parseJSONObject(response, new JSONObject());
						// -1 is the default when the body does not parse or has no statusCode.
						int statusCode = JsonUtils.getInt(jObject, "statusCode", -1);
						switch (statusCode) {
							case -1:
								break;
							case 0:
								JSONObject data = JsonUtils.getJSONObject(jObject, "data", new JSONObject());
								joinNum = JsonUtils.getInt(data, "joinNum", 0);
								leaderNum = JsonUtils.getInt(data, "leaderNum", 0);
								launchingCountView.setText("我发起(" + leaderNum + ")");
								joiningCountView.setText("我参与(" + joinNum + ")");
                                shareLink = JsonUtils.getString(data, "link", "");
								break;
							default:
								break;
						}
					}
				});
	}

	private void loadSubjects(final int pageNum){
		if (!NetworkUtils.isConnected(this)) {
			// Offline on the first page shows the network view; offline on a later page undoes the
			// page increment. In both cases loadComplete ends the list's load-more state.
			if(pageNum == 1){
				setLoadingState(true);
			}else{
				showToast(getString(R.string.request_check_net));
				page --;
			}
			loadMoreListView.loadComplete();
			return;
		}
		// An empty list means a fresh load, so the list is hidden behind the progress animation
		// and pageCount falls back to 1.
		if (subjectList.size() == 0){
			pageCount = 1;
			setListState(false);//隐藏列表
			showProgress();//显示加载动画
		}

		OkHttpClientManager
				.getBuilder()
				.addParams("page", String.valueOf(pageNum))
				.addParams("perPage", String.valueOf(10))
				.url("http://api.reading.example/subject/i/list/total")
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						dismissProgress();//关闭加载动画
						e.printStackTrace();
						loadMoreListView.loadComplete();
						LogUtils.debug(tag, "onError", e.toString());
						// Rendering and page rollback are left to the handler.
						handler.sendEmptyMessage(1004);//加载失败
					}

					@Override
					public void onResponse(String response) {
						dismissProgress();//关闭加载动画
						loadMoreListView.loadComplete();
						LogUtils.debug(tag, "onSuccess", response);
						JSONObject jObject = JsonUtils.parseJSONObject(response,
								new JSONObject());
						int statusCode = JsonUtils.getInt(jObject, "statusCode",
								-1);
						switch (statusCode) {
							case 1:
								// Status 1 sends the user to the login screen.
								openActivity(LoginActivity.class);
								showToast(getString(R.string.request_overdue));
								break;
							case 0:
								// Page 1 replaces the list, and later pages append. For example, a
								// second page of 10 items added to 10 existing items gives 20.
								if (pageNum == 1) {
									subjectList.clear();
								}
								JSONObject data = JsonUtils.getJSONObject(jObject,
										"data", new JSONObject());
								JSONArray sourceArray = JsonUtils
										.getJSONArray(data, "source",
												new JSONArray());
								// Defaults to 0 when "pages" is missing.
								pageCount = JsonUtils.getInt(data, "pages", 0);
								ArrayList<Subject> subjects = JsonParser2
										.parseSubjects(sourceArray);
								subjectList.addAll(subjects);
								handler.sendEmptyMessage(1003);//加载完成
								break;
							default:
								String msg = JsonUtils.getString(jObject, "msg",
										"");
								showToast(msg);
								handler.sendEmptyMessage(1004);//加载失败
								break;
						}
					}
				});
	}

	/**
	 * Created on the thread that constructs the activity, the main thread, so list and view
	 * updates from the callbacks run there.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1003://加载完成
					// Posts an empty result through setListState(true). Otherwise it shows the
					// list and refreshes the adapter.
					if(subjectList!=null&&subjectList.size()==0){
						setListState(true);
					}else{
						setListState(false);//显示列表
						adapter.notifyDataSetChanged();//刷新
					}
					break;
				case 1004://加载失败
					// A failure on page 1 shows the error view. On a later page it only rolls back
					// the page so the next load-more retries it.
					if(page == 1){
						setErrorState(true);//加载失败
					}else{
						page --;
					}
					break;
			}
		}
	};
	
	/**
	 * Shares the whole topic page, using shareLink and the user's avatar; share_from 3 matches
	 * onShareClick.
	 */
	private void share(){
		if(StringUtils.isEmpty(shareLink)){
			showToast("分享链接获取失败");
		}else{
			UserInfo2 userInfo = UserSession.getUserInfo(BookSubjectMyActivity.this);
			Intent intent = new Intent(BookSubjectMyActivity.this, ShareActivity.class);
			intent.putExtra("share_title", "【掌灯话题】分享亲子阅读观点，交流教育教养新知！");
			intent.putExtra("share_content", "来掌灯人，发起话题，回复话题，碰撞出火花，辩论出真知！");
			intent.putExtra("share_url", shareLink);
			intent.putExtra("share_image", userInfo.getHeadUrl());
			intent.putExtra("share_from", 3);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.error_error:
			// Hides the error view and reloads the current page.
			setErrorState(false);
			loadSubjects(page);
			break;
		case R.id.error_network:
			// Reloads only if the device is connected again; otherwise it just repeats the toast.
			if(!NetworkUtils.isConnected(BookSubjectMyActivity.this)){
				showToast(getString(R.string.request_check_net));
			}else{
				setLoadingState(false);
				loadSubjects(page);
			}
			break;
		case R.id.title_back://返回
			finish();
			break;
		case R.id.title_save:
			openActivity(BookSubjectActivity.class);
			break;
		case R.id.title_share://分享
			share();
			break;
		case R.id.read_my://我的话题
			// Clearing the list first makes loadSubjects show the progress view and reload from
			// page 1.
			subjectList.clear();
			page = 1;
			loadSubjects(page);
			break;
		case R.id.read_find:
			openActivity(GamSubjectListActivity.class);
			break;
		case R.id.read_add://添加话题
			openActivity(BookSubjectActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 is the spacer header
		if (position > subjectList.size() || position == 0) {
			return;
		}
		Subject subject = subjectList.get(position-1);
		Intent intent = new Intent(BookSubjectMyActivity.this, WebViewActivity.class);
		// Rows without a URL are ignored.
		if(StringUtils.isEmpty(subject.getUrl())){
			return;
		}
		intent.putExtra("url", subject.getUrl());
		startActivity(intent);
	}

	@Override
	public void onLoadMore() {
		// Incremented before the check. For example, with pageCount 3 and page 3, page becomes 4,
		// which is over 3, so the last-page toast is shown and no request is made.
		page ++;
		if(page > pageCount && pageCount != 0) {
			showToast(getString(R.string.request_last));
			loadMoreListView.loadComplete();
		} else {
			loadSubjects(page);
		}
	}
	
	@Override
	public void onBookClick(int position) {
		// Adapter positions index subjectList directly, with no header offset.
		if (position > subjectList.size() || position <= -1) {
			return;
		}
		Subject mBook = subjectList.get(position);
		Intent intent = new Intent(BookSubjectMyActivity.this, BookSubjectActivity.class);
		// Passes the Subject itself as the "book" extra.
		intent.putExtra("book", mBook);
		startActivity(intent);
	}

	@Override
	public void onDetailClick(int position) {
		if (position > subjectList.size() || position <= -1) {
			return;
		}
		Subject subject = subjectList.get(position);
		// Same bounds rule as onBookClick; subjects without a URL open nothing.
		if(StringUtils.isEmpty(subject.getUrl())){
			return;
		}
		Intent intent = new Intent(BookSubjectMyActivity.this, WebViewActivity.class);
		intent.putExtra("url", subject.getUrl());
		startActivity(intent);
	}

	@Override
	public void onShareClick(int position) {
		if (position > subjectList.size() || position <= -1) {
			return;
		}
		Subject subject = subjectList.get(position);
		// The title gets the topic prefix, and the summary and cover image become the share
		// content and image.
		String mTitle = "【掌灯话题】" + subject.getTitle();// 标题
		String mContent = subject.getSummary();// 摘要
		String mImage = subject.getCoverImage();// 封面图片
		Intent intent = new Intent(BookSubjectMyActivity.this,
				ShareActivity.class);
		intent.putExtra("share_title", mTitle);
		intent.putExtra("share_content", mContent);
		intent.putExtra("share_url", subject.getUrl());
		intent.putExtra("share_image", mImage);
		intent.putExtra("share_from", 3);
		startActivity(intent);
	}
	
}
