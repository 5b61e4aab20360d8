/*
 * Lists buyer evaluations page by page, ten per request, with an optional reply-status filter, and
 * lets the user open one in a detail dialog or send a reply to it. The page, totalPages and
 * replyStatus fields are shared by onResume, setReplyStatus, onLoadMore and the retry clicks, each
 * of which ends in loadComments, and results go to EvaluateListCallback. The adapter calls back
 * into showReportDialog with a position, and that dialog's submit button passes the typed text to
 * replyComment, which posts it with ReplyCommentCallback. Three overlay views (error, empty
 * message and network) take turns with the list.
 */
package com.syrilio.android.client.ui.buyer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.EvaluateAdapter;
import com.syrilio.android.client.model.Evaluation;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.builder.RequestBuilder;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class EvaluateFragment extends BaseFragment implements View.OnClickListener,
	AdapterView.OnItemClickListener, EvaluateAdapter.OnReportListener, LoadMoreListView.OnLoadMoreListener {

	final static String TAG = EvaluateFragment.class.getSimpleName();

	private View rootView;

	private View errorView;
	private View messageView;
	private View networkView;

	LoadMoreListView listView;
	EvaluateAdapter adapter;
	ArrayList<Evaluation> evaluations;

	int totalPages = 1;
	int page = 1;

	/**
	 * -1 means no filter, so no replyStatus parameter is sent.
	 */
	private int replyStatus = -1;

	Handler handler = new EvaluateHandler(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_evaluate, null);
		initViews();
		LogUtils.log(TAG, "onCreateView", true);
		return rootView;
	}

	private void initViews() {
		listView = (LoadMoreListView)rootView.findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		errorView = rootView.findViewById(R.id.error_error);
		messageView = rootView.findViewById(R.id.error_message);
		networkView = rootView.findViewById(R.id.error_network);
		TextView emptyText = (TextView)rootView.findViewById(R.id.common_no_message_tip);
		emptyText.setText("暂无买家评价");
		errorView.setOnClickListener(this);
		networkView.setOnClickListener(this);

		evaluations = new ArrayList<>();
		adapter = new EvaluateAdapter(getBaseActivity(), evaluations);
		adapter.setOnReportListener(this);
		listView.setAdapter(adapter);
		listView.setLoadMoreListen(this);
	}

	/**
	 * Changes the filter and reloads from page 1; the list is not cleared here, so the loading
	 * indicator in loadComments appears only if the list is already empty.
	 */
	public void setReplyStatus(int replyStatus) {
		this.replyStatus = replyStatus;
		page = 1;
		loadComments();
	}

	/**
	 * Each show helper hides the list while its overlay is up and shows the list again when the
	 * overlay is hidden; only the message and error helpers also hide each other's view.
	 */
	private void showMessage(boolean show) {
		if (show) {
			messageView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		} else {
			messageView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	private void showError(boolean show) {
		if (show) {
			errorView.setVisibility(View.VISIBLE);
			messageView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		} else {
			errorView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	private void showNetworkError(boolean show) {
		if (show) {
			networkView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			networkView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	private void loadComments() {
		// Past the known page count (unless that count is 0) loading stops with a last-page toast.
		if (page > totalPages && totalPages != 0) {
			getBaseActivity().showToast(getString(R.string.request_last));
			listView.loadComplete();
		} else if (!NetworkUtils.isConnected(getBaseActivity())) {
			// Only the first page shows the full network-error view. Later pages toast and step
			// the page number back.
			if(page == 1) {
				showNetworkError(true);
			} else {
				getBaseActivity().showToast(getString(R.string.request_check_net));
				page--;
			}
			listView.loadComplete();
		} else {
			// An empty list marks a fresh load: totalPages returns to 1, the empty view is hidden
			// and the host activity's loading indicator is shown.
			if (evaluations.size() == 0) {
				totalPages = 1;
				showMessage(false);
				getBaseActivity().showLoading();
			}
			LogUtils.log(TAG, "mPage", page);
			RequestBuilder builder = HttpClient.get();
			builder.url("https://api.mall.example/customer/manager/order-comments").addParam("page", String.valueOf(page))
				.addParam("perPage", String.valueOf(10));
			// 回复状态
			if (replyStatus != -1) {
				// For example, setReplyStatus(0) sends replyStatus=0 along with the page
				// parameters.
				builder.addParam("replyStatus", String.valueOf(replyStatus));
				LogUtils.log(TAG, "replyStatus", replyStatus);
			}
			builder.build().execute(new EvaluateListCallback(this));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every return to the screen starts over with page 1 and an emptied list, which the
		// adapter redraws and which makes loadComments show the loading indicator.
		page = 1;
		evaluations.clear();
		adapter.notifyDataSetChanged();
		loadComments();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions map straight to evaluations indices here; a position equal to the size or
		// beyond is ignored.
		if (position < evaluations.size()) {
			final Evaluation evaluation = evaluations.get(position);
			final Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
			View detailView = LayoutInflater.from(getBaseActivity()).inflate(
				R.layout.layout_dialog_evaluate_detail, null);
			Window dialogWindow = dialog.getWindow();
			// Pads the dialog 50 pixels on each side, while its width fills the screen.
			dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
			dialogWindow.setAttributes(lp);
			dialog.setContentView(detailView);
			dialog.show();

			LinearLayout feedbackLayout = (LinearLayout)detailView.findViewById(R.id.evaluate_feedback_linear);
			TextView title = (TextView) detailView.findViewById(R.id.dialog_title);
			Button cancel = (Button) detailView.findViewById(R.id.cancel);
			TextView username = (TextView) detailView.findViewById(R.id.evaluate_user);
			RatingBar ratingBar = (RatingBar) detailView.findViewById(R.id.evaluate_star);
			ImageView imageView = (ImageView) detailView.findViewById(R.id.evaluate_image);
			TextView feelings = (TextView) detailView.findViewById(R.id.evaluate_detail);
			TextView buytime = (TextView) detailView.findViewById(R.id.evaluate_buytime);
			TextView feedbackTime = (TextView)detailView.findViewById(R.id.evaluate_feedback_time);
			TextView feedback = (TextView)detailView.findViewById(R.id.evaluate_feedback);

			title.setText("评价详情");
			username.setText(evaluation.getUserName()); // 买家姓名
			ratingBar.setRating(evaluation.getRating()); // 星级
			feelings.setText(evaluation.getContent()); // 评价内容
			buytime.setText(evaluation.getBuyTime()); // 购买时间

			// 图片,最多显示一张
			String[] pics = evaluation.getImages().split(",");
			// An empty image string still splits into one empty entry, which gets the default
			// picture; with "a.jpg,b.jpg" only a.jpg is shown.
			if (!StringUtils.isEmpty(pics[0])) {
				ImageLoader.getInstance().displayImage(pics[0], imageView);
			} else {
				imageView.setImageResource(R.drawable.common_default_good);
			}

			// 回复状态
			// 未回复 不显示反馈内容
			if(evaluation.getReplyStatus() == 0) {
				feedbackLayout.setVisibility(View.GONE);
			} else {
				feedbackLayout.setVisibility(View.VISIBLE);
				feedbackTime.setText(evaluation.getReplyTime());
				feedback.setText(evaluation.getReply());
			}

			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}

	@Override
	public void onLoadMore() {
		// A failed offline load steps page back in loadComments, so the next scroll retries the
		// same page.
		page++;
		loadComments();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.error_error:
				showError(false);
				loadComments();
				break;

			case R.id.error_network:
				// While still offline, the network view stays up and only a toast is shown;
				// otherwise it is hidden and the current page is reloaded.
				if(!NetworkUtils.isConnected(getBaseActivity())) {
					getBaseActivity().showToast(getString(R.string.request_check_net));
					return;
				}
				showNetworkError(false);
				loadComments();
				break;
		}
	}

	@Override
	public void showReportDialog(final int position) {
		final Dialog reportDialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
		View reportView = LayoutInflater.from(getBaseActivity()).inflate(
			R.layout.layout_dialog_buyer_report, null);
		Window dialogWindow = reportDialog.getWindow();
		dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
		dialogWindow.setAttributes(lp);
		reportDialog.setContentView(reportView);
		reportDialog.show();

		final EditText reportEdit = (EditText) reportView.findViewById(R.id.report_edit);
		View cancel = reportView.findViewById(R.id.cancel);
		View submit = reportView.findViewById(R.id.ok);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = reportEdit.getText().toString();
				replyComment(position, content);
				reportDialog.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportDialog.dismiss();
			}
		});
	}

	/**
	 * 回复评论
	 */
	private void replyComment(int position, final String content) {
		// Empty text sends nothing and shows no message; otherwise a progress dialog is shown and
		// handed to ReplyCommentCallback along with position and content.
		if (!StringUtils.isEmpty(content)) {
			final ProgressDialog dialog = new ProgressDialog(getBaseActivity());
			dialog.setMessage("正在回复...");
			dialog.show();
			// The evaluation's id is sent as merchandiseRatingId, so position must still index the
			// same entry of evaluations when this runs.
			HttpClient.post().
				addParam("merchandiseRatingId", String.valueOf(evaluations.get(position).getId())).
				addParam("replyComment", content).
				url("https://api.mall.example/customer/manager/reply-comments").build().
				execute(new ReplyCommentCallback(this, dialog, position, content));
		}
	}
}
