/*
 * Lets the user review an order passed in the intent's "data" extra: it shows the order's number,
 * creation time, shop and goods, then posts either an order-level review or a review for one item.
 * initData reads the Order, and bindOrder fills the header and an EvaluateAdapter, which calls
 * onItemAction with a row position to open showReviewDialog. The dialog's EditText is kept in
 * dialogContentEdit, which submitItemReview reads after the dialog closes. Both submit paths check
 * the text and the connection first and finish the activity when the reply has statusCode 0.
 * ContentLimitWatcher caps the order review text at 100 characters and keeps the counter current.
 */
package com.syrilio.android.client.ui.personal;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.EvaluateAdapter;
import com.syrilio.android.client.adapter.goods.EvaluateAdapter.OnEvaluateActionListener;
import com.syrilio.android.client.model.Order;
import com.syrilio.android.client.model.OrderGood;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.MyListView;

import java.util.ArrayList;

import org.json.JSONObject;

/*****
 * 我的评论Activity
 */
public class MyEvaluatesActivity extends BaseActivity implements
	View.OnClickListener, RatingBar.OnRatingBarChangeListener,
	OnEvaluateActionListener {

    /** The tag. */
    private static final String TAG = MyEvaluatesActivity.class.getSimpleName();
    /** The order. */
    private Order order;

    /** The back button. */
    private ImageView backButton;

    /** The title text. */
    private TextView titleText;

    private ScrollView scrollView;

    private TextView orderNumberText;

    private TextView orderTimeText;

    private TextView sellShopText;

    private MyListView listView;

    private RatingBar ratingBar;

    /**
     * Order-level review text, capped at 100 characters by ContentLimitWatcher.
     */
    private EditText contentEdit;

    private TextView contentNumText;

    private Button publishButton;

    /** The adapter. */
    private EvaluateAdapter adapter;

    /** The items. */
    private ArrayList<OrderGood> items;

    /** The intent. */
    private Intent intent;

    /** The score. */
    private int score;

    /**
     * Holds the EditText of the most recently opened review dialog; submitItemReview reads it
     * after that dialog has been cancelled.
     */
    private EditText dialogContentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	initViews();
    }

    @Override
    protected void initViews() {
	setContentView(R.layout.activity_my_evaluates);

	backButton = (ImageView) findViewById(R.id.title_back);
	titleText = (TextView) findViewById(R.id.title_name);
	scrollView = (ScrollView) findViewById(R.id.scrollView);
	orderNumberText = (TextView) findViewById(R.id.order_number_text);
	orderTimeText = (TextView) findViewById(R.id.order_time_text);
	sellShopText = (TextView) findViewById(R.id.sell_shop_text);
	listView = (MyListView) findViewById(R.id.listView);
	ratingBar = (RatingBar) findViewById(R.id.ratingBar);
	contentEdit = (EditText) findViewById(R.id.evaluate_content_edit);
	contentNumText = (TextView) findViewById(R.id.content_num_text);
	publishButton = (Button) findViewById(R.id.publish_btn);
	initData();
    }

    @Override
    protected void initData() {
	titleText.setText("订单详情");
	backButton.setOnClickListener(this);
	contentEdit.addTextChangedListener(new ContentLimitWatcher());
	contentEdit.clearFocus();
	publishButton.setOnClickListener(this);
	ratingBar.setOnRatingBarChangeListener(this);

	intent = getIntent();
	// The order is bound only when the extra is present; without it order stays null and the
	// header and list stay empty.
	if (intent != null && intent.getSerializableExtra("data") != null) {
	    order = (Order) intent.getSerializableExtra("data");
	    bindOrder();
	}

	// Returns to the top after the goods list has been filled in.
	scrollView.smoothScrollTo(0, 0);
    }

    private void bindOrder() {

	if (!StringUtils.isEmpty(order.getNo())) {
	    orderNumberText.setText(order.getNo());
	    ViewUtils.setUnderline(orderNumberText);
	}
	if (!StringUtils.isEmpty(order.getCreateTime())) {
	    // createTime must be a numeric string, since Long.parseLong throws NumberFormatException
	    // on anything else.
	    String dateStr = DateUtils.formatDefault(Long.parseLong(order
		    .getCreateTime()));
	    orderTimeText.setText(dateStr);
	}
	if (!StringUtils.isEmpty(order.getShopName())) {
	    sellShopText.setText(order.getShopName());
	}
	// The adapter wraps the order's own goods list, the same list submitItemReview indexes by row
	// position.
	items = order.getGoodsList();
	adapter = new EvaluateAdapter(this, items);
	adapter.setOnActionListener(this);
	listView.setAdapter(adapter);
	// An order already reviewed hides the publish button, which is the only way to reach
	// submitReview.
	if (order.isHaveReview()) {
	    publishButton.setVisibility(View.GONE);
	} else {
	    publishButton.setVisibility(View.VISIBLE);
	}
    }

    /**
     * 提交订单评价.
     */
    private void submitReview() {
	// Checks run in order: blank text, emoji, then connectivity; only text passing all three is
	// sent.
	String content = contentEdit.getText().toString().trim();
	if (StringUtils.isBlank(content)) {
	    showToast("您还没有输入任何内容");
	} else if (StringUtils.containsEmoji(this, content)) {
	    showToast("暂不支持输入表情");
	} else {
	    if (!NetworkUtils.isNetworkConnected(this)) {
		showToastById(R.string.request_check_net);
		return;
	    }
	    showProgress();

	    String url = "https://api.store.example/order/review";

	    // score is 0 until the rating bar changes and is sent as a whole-number string.
	    OkHttpClientManager.postBuilder()
		    .addParam("orderNo", order.getNo())
		    .addParam("content", content)
		    .addParam("score", String.valueOf(score))
		    .url(url).build().enqueue(new StringCallback() {

		@Override
		public void onFailure(Call call, Exception e) {
		    e.printStackTrace();
		    LogUtils.logError(TAG, "onError", e.toString());
		    dismissProgress();
		    showToast("评价失败");
		}

		@Override
		public void onSuccess(String content) {
		    dismissProgress();
		    LogUtils.logError(TAG, "onSuccess", content);
		    JSONObject root = JsonUtils.parseJSONObject(content,
			    new JSONObject());
		    int statusCode = JsonUtils.getInt(root, "statusCode", -1);

		    switch (statusCode) {
		    case 0:
			finish();
			showToast("评价成功");
			break;
		    case 1:
			// statusCode 1 sends the user to LoginActivity with the expired-session toast.
			openActivity(LoginActivity.class);
			showToastById(R.string.request_overdue);
			break;
		    default:
			String msg = JsonUtils.getString(root, "msg", "");
			showToast(msg);
			break;
		    }
		}
	    });

	}

    }

    /**
     * 提交单个商品评价.
     */
    private void submitItemReview(final int position) {

	// position comes from the adapter row, so it indexes the same goods list; an out-of-range
	// value throws IndexOutOfBoundsException.
	String id = order.getGoodsList().get(position).getId();
	String content = dialogContentEdit.getText().toString().trim();
	if (StringUtils.isBlank(content)) {
	    showToast("您还没有输入任何内容");
	} else if (StringUtils.containsEmoji(this, content)) {
	    showToast("暂不支持输入表情");
	} else {
	    if (!NetworkUtils.isNetworkConnected(this)) {
		showToastById(R.string.request_check_net);
		return;
	    }
	    showProgress();

	    String url = "https://api.store.example/order/review/item";

	    // Fields are keyed by the item id, so id "42" sends item_42_content and item_42_score; the
	    // score comes from the order's review rating, not the rating bar.
	    OkHttpClientManager.postBuilder()
		    .addParam("orderNo", order.getNo())
		    .addParam("item_" + id + "_content", content)
		    .addParam("item_" + id + "_score",
			    String.valueOf(order.getReviewRating()))
		    .url(url).build().enqueue(new StringCallback() {

		@Override
		public void onFailure(Call call, Exception e) {
		    e.printStackTrace();
		    LogUtils.logError(TAG, "onError", e.toString());
		    dismissProgress();
		    showToast("评价失败");
		}

		@Override
		public void onSuccess(String content) {
		    dismissProgress();
		    LogUtils.logError(TAG, "onSuccess", content);
		    JSONObject root = JsonUtils.parseJSONObject(content,
			    new JSONObject());
		    int statusCode = JsonUtils.getInt(root, "statusCode", -1);

		    switch (statusCode) {
		    case 0:
			// A successful item review also finishes the whole activity.
			finish();
			showToast("评价成功");
			break;
		    case 1:
			openActivity(LoginActivity.class);
			showToastById(R.string.request_overdue);
			break;
		    default:
			String msg = JsonUtils.getString(root, "msg", "");
			showToast(msg);
			break;
		    }
		}
	    });
	}

    }

    @Override
    protected void onPause() {
	// Only defers to the base class.
	super.onPause();
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating,
	    boolean fromUser) {

	// Reads the bar held in the field, the only bar this listener is set on, and truncates: a
	// rating of 3.5 stores 3.
	score = (int) this.ratingBar.getRating();
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.title_back:
	    finish();
	    break;
	case R.id.publish_btn:
	    submitReview();
	    break;
	default:
	    break;
	}
    }

    @Override
    public void onItemAction(final int position) {

	// The adapter calls this with the tapped row's position.
	showReviewDialog(position);
    }

    /**
     * 对单个商品发表评论对话框.
     * 
     * @param position
     *            条目的位置
     */
    private void showReviewDialog(final int position) {

	// A new dialog is built on each call, and its EditText replaces the one held in
	// dialogContentEdit.
	final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
	View view = LayoutInflater.from(this).inflate(
		R.layout.layout_add_book_review_dialog, null);

	Window dialog_window = dialog.getWindow();
	// Leaves 50 pixels on each side while the window spans the full width.
	dialog_window.getDecorView().setPadding(50, 0, 50, 0);
	WindowManager.LayoutParams lp = dialog_window.getAttributes();
	lp.width = WindowManager.LayoutParams.MATCH_PARENT;
	lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	dialog_window.setAttributes(lp);
	dialog.setContentView(view);

	dialog.show();

	dialogContentEdit = (EditText) view.findViewById(R.id.content_edit);
	Button btn_ok = (Button) view.findViewById(R.id.dialog_ok);
	Button btn_cancel = (Button) view.findViewById(R.id.dialog_cancel);
	btn_ok.setText("发表评论");
	btn_cancel.setText("取消发表");

	btn_ok.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {

		// The dialog closes before the request starts, so only the progress indicator is shown
		// while it runs.
		if (dialog.isShowing()) {
		    dialog.cancel();
		}

		submitItemReview(position);
	    }

	});

	btn_cancel.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (dialog.isShowing()) {
		    dialog.cancel();
		}
	    }
	});
    }

    /**
     * Keeps the order review at 100 characters and shows the count as "n/100".
     */
    class ContentLimitWatcher implements TextWatcher {

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
		int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
		int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {

	    String content = contentEdit.getText().toString().trim();

	    // Text with emoji is neither trimmed nor counted here; submitReview is where emoji text is
	    // rejected.
	    if (!StringUtils.containsEmoji(MyEvaluatesActivity.this, content)) {
		// Length is taken from the untrimmed text, while the emoji check uses the trimmed copy.
		if (contentEdit.length() > 100) {
		    ToastUtils.showToast(MyEvaluatesActivity.this,
			    getString(R.string.shop_out_nums));
		    // Deletes everything from index 100 on: a paste that reaches 105 characters loses its
		    // last 5.
		    s.replace(100, contentEdit.length(), "");
		    // setText runs this watcher again with 100 characters, and that call takes the else
		    // branch and shows 100/100.
		    contentEdit.setText(s);
		    // Puts the caret back at the end after the text is replaced.
		    contentEdit.setSelection(contentEdit.length());
		} else {
		    contentNumText.setTextColor(getResources().getColor(
			    R.color.common_text72));
		    // The concatenation already yields a string such as "37/100", which String.valueOf
		    // returns as is.
		    contentNumText.setText(String.valueOf(contentEdit.length()
			    + "/100"));
		}
	    }
	}
    }
}
