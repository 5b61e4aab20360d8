/*
 * Shows a paged list of buyer ratings from the order-comments endpoint, opens one rating in a
 * detail dialog and posts a seller reply to it. loadData makes every fetch from the shared
 * currentPage, totalPages and replyStatus fields. onResume and filterByReplyStatus restart at page
 * 1, and onLoadMore moves to the next page. The network callbacks fill the shared evaluates list
 * that the adapter draws, then post 1003 or 1004 to the handler. The handler chooses between the
 * list, the empty view and the error view, and steps the page back on failure. onFeedback opens a
 * reply dialog whose OK button calls submitReply, which marks the row as replied on success.
 */
package com.syrilio.android.client.ui.shop.buyer;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.EvaluateAdapter2;
import com.syrilio.android.client.model.Evaluate;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EvaluateFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, EvaluateAdapter2.OnFeedbackListener, LoadMoreListView.OnLoadMoreListener {

	private View rootView;
	private LoadMoreListView listView;
	private View errorView, messageView, networkErrorView;

	/**
	 * Page count taken from data.pages in the last response. It is set back to 1 before a load
	 * into an empty list, and a value of 0 turns off the past-last-page check in loadData.
	 */
	private int totalPages = 1;
	private EvaluateAdapter2 adapter;
	private ArrayList<Evaluate> evaluates;
	/**
	 * currentPage counts from 1. It is raised before a load-more request and stepped back if that
	 * load cannot run or fails. A replyStatus of -1 means no filter, so no replyStatus parameter
	 * is sent.
	 */
	private int currentPage = 1, replyStatus = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_evaluate, null);
		initViews();
		LogUtils.debug(tag, "onCreateView", true);
		return rootView;
	}

	private void initViews() {
		listView = (LoadMoreListView) rootView.findViewById(R.id.list);
		listView.setOnItemClickListener(this);

		errorView = rootView.findViewById(R.id.error_error);
		messageView = rootView.findViewById(R.id.error_message);
		networkErrorView = rootView.findViewById(R.id.error_network);

		TextView messageTip = (TextView) rootView.findViewById(R.id.common_no_message_tip);
		messageTip.setText("暂无买家评价");

		errorView.setOnClickListener(this);
		networkErrorView.setOnClickListener(this);

		evaluates = new ArrayList<Evaluate>();
		adapter = new EvaluateAdapter2(getBaseActivity(), evaluates);
		adapter.setOnFeedbackListener(this);
		listView.setAdapter(adapter);
		listView.setLoadMoreListen(this);
	}

	/**
	 * The old rows stay on screen until the response arrives, because a page 1 success clears
	 * evaluates before adding the new rows.
	 */
	public void filterByReplyStatus(int replyStatus) {
		this.replyStatus = replyStatus;
		currentPage = 1;
		loadData();
	}

	/**
	 * Each state helper changes only the views it names. Empty and error hide each other's view,
	 * and neither touches the network error view.
	 */
	private void showEmptyState(boolean isShow) {
		if (isShow) {
			messageView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		} else {
			messageView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	private void showErrorState(boolean isShow) {
		if (isShow) {
			errorView.setVisibility(View.VISIBLE);
			messageView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		} else {
			errorView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	private void showNetworkErrorState(boolean isShow) {
		if (isShow) {
			networkErrorView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			networkErrorView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	private void loadData() {
		// With totalPages 3, a load-more that raised currentPage to 4 only tells the list there is
		// no more data and sends no request.
		if (currentPage > totalPages && totalPages != 0) {
			listView.noMoreData();
		} else if (!NetworkUtils.isConnected(getBaseActivity())) {
			// Only a first-page load replaces the list with the network error view. A failed
			// load-more keeps the rows, shows a toast and steps the page back.
			if (currentPage == 1) {
				showNetworkErrorState(true);
			} else {
				getBaseActivity().showToast(getString(R.string.request_check_net));
				currentPage--;
			}
			listView.loadComplete();
		} else {
			// An empty list marks a fresh load. It shows the blocking loading indicator and sets
			// totalPages to 1 until the response replaces it.
			if (evaluates.size() == 0) {
				totalPages = 1;
				showEmptyState(false);
				getBaseActivity().showLoading();
			}
			LogUtils.debug(tag, "curPage", currentPage);
			GetBuilder builder = OkHttpClientManager.get();
			builder.url("http://api.shop.example/customer/manager/order-comments");
			builder.addParam("page", String.valueOf(currentPage));
			// Fixed page size of 10 rows per request.
			builder.addParam("perPage", String.valueOf(10));

			if (replyStatus != -1) {
				builder.addParam("replyStatus", String.valueOf(replyStatus));
				LogUtils.debug(tag, "replyStatus", replyStatus);
			}

			builder.build().execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception exception) {
					exception.printStackTrace();
					listView.loadComplete();
					getBaseActivity().dismissProgress();
					LogUtils.info(tag, "onError", exception.toString());
					getBaseActivity().showToastRes(R.string.fail_request);
					// 1004 makes the handler show the error view for page 1, or undo the page
					// increment of a load-more.
					handler.sendEmptyMessage(1004);
				}

				@Override
				public void onSuccess(String s) {
					getBaseActivity().dismissProgress();
					listView.loadComplete();

					LogUtils.info(tag, "onSuccess", s);
					JSONObject object = JsonUtils.parseObject(s, new JSONObject());
					// statusCode 0 is success and 1 sends the user to login. Any other value,
					// including the default -1 when the field is absent, shows the server's msg
					// and counts as a failure.
					switch (JsonUtils.optInt(object, "statusCode", -1)) {
						case 0:
							// Page 1 replaces the rows instead of adding to them, so a refresh or
							// filter change does not repeat rows.
							if (currentPage == 1) {
								evaluates.clear();
								adapter.notifyDataSetChanged();
							}
							JSONObject dataObject = JsonUtils.optJSONObject(object, "data", new JSONObject());
							// Defaults to 0 when absent, which disables the past-last-page check.
							totalPages = JsonUtils.optInt(dataObject, "pages", 0);
							ArrayList<Evaluate> _evaluates = JsonParser2.parseMerchandiseRatings(JsonUtils.optJSONArray(dataObject, "source", new JSONArray()));
							evaluates.addAll(_evaluates);
							// 1003 lets the handler pick between the empty view and the redrawn
							// list.
							handler.sendEmptyMessage(1003);
							break;
						case 1:
							Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
							getBaseActivity().startActivity(intent);
							getBaseActivity().showToastRes(R.string.request_overdue);
							break;
						default:
							String msg = JsonUtils.optString(object, "msg", "");
							getBaseActivity().showToast(msg);
							handler.sendEmptyMessage(1004);
							break;
					}
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each return to the fragment clears the rows and reloads page 1, so loadData takes its
		// empty-list branch and shows the loading indicator.
		currentPage = 1;
		evaluates.clear();
		adapter.notifyDataSetChanged();
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or past the end of the data open no dialog.
		if (position < evaluates.size()) {
			Evaluate evaluate = evaluates.get(position);
			final Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
			View v = LayoutInflater.from(getBaseActivity()).inflate(R.layout.layout_dialog_evaluate_detail, null);
			Window window = dialog.getWindow();
			window.getDecorView().setPadding(50, 0, 50, 0);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
			dialog.setContentView(v);
			dialog.show();

			LinearLayout evaluateFeedbackLinearLayout = (LinearLayout) v.findViewById(R.id.evaluate_feedback_linear);
			TextView dialogTitle = (TextView) v.findViewById(R.id.dialog_title);
			Button btnCancel = (Button) v.findViewById(R.id.cancel);

			TextView evaluateUser = (TextView) v.findViewById(R.id.evaluate_user);
			RatingBar evaluateStar = (RatingBar) v.findViewById(R.id.evaluate_star);
			ImageView evaluateImage = (ImageView) v.findViewById(R.id.evaluate_image);
			TextView evaluateDetail = (TextView) v.findViewById(R.id.evaluate_detail);
			TextView evaluateBuyTime = (TextView) v.findViewById(R.id.evaluate_buytime);
			TextView evaluateFeedbackTime = (TextView) v.findViewById(R.id.evaluate_feedback_time);
			TextView evaluateFeedback = (TextView) v.findViewById(R.id.evaluate_feedback);

			dialogTitle.setText("评价详情");
			evaluateUser.setText(evaluate.getBuyerMobile());
			evaluateStar.setRating(evaluate.getRating());
			evaluateDetail.setText(evaluate.getComment());
			evaluateBuyTime.setText(evaluate.getCreateTime());

			// only the first of the comma-separated image urls is shown
			String[] url = evaluate.getImgUrl().split(",");
			// split always returns at least one element, so url[0] exists even when the url text
			// has no comma.
			if (!StringUtils.isEmpty(url[0])) {
				ImageLoader.getInstance().displayImage(url[0], evaluateImage);
			} else {
				evaluateImage.setImageResource(R.drawable.common_default_good);
			}

			// isReply 0 hides the reply section. Any other value shows the reply time and text.
			if (evaluate.getIsReply() == 0) {
				evaluateFeedbackLinearLayout.setVisibility(View.GONE);
			} else {
				evaluateFeedbackLinearLayout.setVisibility(View.VISIBLE);
				evaluateFeedbackTime.setText(evaluate.getReplyTime());
				evaluateFeedback.setText(evaluate.getReplyComment());
			}

			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}

	@Override
	public void onLoadMore() {
		// The page is raised first. loadData steps it back when there is no network, and the 1004
		// handler steps it back when the request fails.
		currentPage++;
		loadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.error_error:
				showErrorState(false);
				loadData();
				break;
			case R.id.error_network:
				// The network error view retries only once a connection exists. Otherwise it stays
				// visible and a toast asks the user to check the network.
				if (!NetworkUtils.isConnected(getBaseActivity())) {
					getBaseActivity().showToast(getString(R.string.request_check_net));
				} else {
					showNetworkErrorState(false);
					loadData();
				}
				break;
		}
	}

	@Override
	public void onFeedback(final int position) {
		final Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
		View v = LayoutInflater.from(getBaseActivity()).inflate(R.layout.layout_dialog_buyer_report, null);
		Window window = dialog.getWindow();
		window.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		dialog.setContentView(v);
		dialog.show();

		final EditText reportEdit = (EditText) v.findViewById(R.id.report_edit);
		View cancelBtn = v.findViewById(R.id.cancel);
		View okBtn = v.findViewById(R.id.ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				submitReply(position, reportEdit.getText().toString());
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * 提交回复
	 */
	private void submitReply(final int pos, final String reply) {
		// When the reply text is empty, nothing is sent and no message is shown.
		if (!StringUtils.isEmpty(reply)) {
			final ProgressDialog dialog = new ProgressDialog(getBaseActivity());
			dialog.setMessage("正在回复...");
			dialog.show();
			// The id of the rating at pos tells the server which rating the reply belongs to.
			OkHttpClientManager.post().
					addParam("merchandiseRatingId", String.valueOf(evaluates.get(pos).getId())).
					addParam("replyComment", reply).
					url("http://api.shop.example/customer/manager/reply-comments").build().execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception exception) {
					dialog.dismiss();
					exception.printStackTrace();
					LogUtils.info(tag, "onError", exception.toString());
					getBaseActivity().showToastRes(R.string.request_fail);
				}

				@Override
				public void onSuccess(String s) {
					dialog.dismiss();
					LogUtils.info(tag, "onSuccess", s);
					JSONObject object = JsonUtils.parseObject(s, new JSONObject());
					switch (JsonUtils.optInt(object, "statusCode", -1)) {
						case 0:
							getBaseActivity().showToastRes(R.string.success_replay);
							// On success the row is marked replied in place, without a reload, so
							// the adapter redraws it with the new reply.
							evaluates.get(pos).setIsReply(1);
							evaluates.get(pos).setReplyComment(reply);
							adapter.notifyDataSetChanged();
							break;
						case 1:
							Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
							getBaseActivity().startActivity(intent);
							getBaseActivity().showToastRes(R.string.request_overdue);
							break;
						default:
							String msg = JsonUtils.optString(object, "msg", "");
							getBaseActivity().showToast(msg);
							break;
					}
				}
			});
		}
	}

	// 1003: page loaded, 1004: request failed
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1003:
					// After a load, an empty list shows the empty view; otherwise the list is
					// redrawn with the new rows.
					if (evaluates != null && evaluates.size() == 0)
						showEmptyState(true);
					else {
						showEmptyState(false);
						adapter.notifyDataSetChanged();
					}
					break;
				case 1004:
					// On page 1 the error view replaces the list, and clicking it retries. On
					// later pages only the page increment is undone, so the next load-more asks
					// for the same page again.
					if (currentPage == 1)
						showErrorState(true);
					else
						currentPage--;
					break;
			}
		}
	};
}
