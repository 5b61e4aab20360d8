/*
 * Lets a user write multiple-choice quiz questions for a book and post them to a server. The book
 * arrives as a serializable Intent extra and can be swapped for one returned by the search screen.
 * Questions live in one ArrayList that is shared with ExamQuestionAdapter; the adapter's delete
 * and field-change callbacks write back into that same list. Publishing first shows a confirmation
 * dialog, then submitExam validates each question, builds a JSON array and enqueues a POST whose
 * statusCode decides whether to close the screen, open login or show the server's message.
 */
package com.syrilio.android.client.ui.book.exam;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.book.ExamQuestionAdapter;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.model.BookExam;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.book.BookSearchActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookExamActivity extends BaseActivity implements View.OnClickListener, ExamQuestionAdapter.OnDeleteListener, ExamQuestionAdapter.OnFieldChangeListener {
	private ImageView titleBack;
	private TextView titleName;
	
	private TextView bookName;
	private Button bookChange;
	private ListView questionList;
	private Button addQuestion;
	private Button publish;
	
	private ExamQuestionAdapter adapter;
	/**
	 * Replaced when the search screen returns a book; its id is stamped on every submitted
	 * question.
	 */
	private Book book;
	/**
	 * Shared by reference with the adapter, so any add or remove here must be followed by
	 * notifyDataSetChanged, and adapter positions index straight into it.
	 */
	private ArrayList<BookExam> questions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_exam);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		titleBack = (ImageView) findViewById(R.id.title_back);
		titleName = (TextView) findViewById(R.id.title_name);
		
		bookName = (TextView) findViewById(R.id.book_name);
		bookChange = (Button) findViewById(R.id.book_change);
		questionList = (ListView) findViewById(R.id.exam_question_list);
		addQuestion = (Button) findViewById(R.id.exam_add_question);
		publish = (Button) findViewById(R.id.exam_publish);
	}
	
	@Override
	protected void initData() {
		titleName.setText("我要出题");
		titleBack.setOnClickListener(this);
		bookChange.setOnClickListener(this);
		addQuestion.setOnClickListener(this);
		publish.setOnClickListener(this);

		// The launching Intent must carry a Book under "book"; otherwise getName() on the next
		// line throws a NullPointerException.
		book = (Book) getIntent().getSerializableExtra("book");
		bookName.setText(book.getName());
		// Starts with one blank question so the form is never empty when the screen opens.
		questions = new ArrayList<BookExam>();
		BookExam q = new BookExam();
		questions.add(q);
		adapter = new ExamQuestionAdapter(this, questions);
		// Listeners are set before the adapter is attached, so edits and deletes are reported from
		// the first row on.
		adapter.setDeleteListener(this);
		adapter.setChangeListener(this);
		questionList.setAdapter(adapter);
	}
	
	private void showPublishDialog() {
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_exam, null);
		Window window = dialog.getWindow();
		// The 50-pixel side padding, combined with MATCH_PARENT width below, keeps the full-width
		// dialog inset from the screen edges.
		window.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wl);
		dialog.setContentView(dialogView);
		dialog.show();
		
		TextView tips = (TextView) dialogView.findViewById(R.id.tips);
		tips.setText("您出的评测题编辑审核通过后，会加入到本书的评测题库，请确保您出的题与本书内容相关～");
		View cancelView = dialogView.findViewById(R.id.cancel);
		View okView = dialogView.findViewById(R.id.ok);
		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before submitting so it doesn't stay over the progress
				// indicator.
				dialog.dismiss();
				submitExam();
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	private void submitExam() {
		JSONArray jsonArray = new JSONArray();
		// Questions are checked in order, and the first incomplete one returns before anything is
		// sent. The toast uses i + 1, so a gap in the second question reports 2.
		for(int i = 0; i < questions.size(); i++) {
			JSONObject jObject = new JSONObject();
			try {
				String title = questions.get(i).getTitle();
				String contentA = questions.get(i).getContentA();
				String contentB = questions.get(i).getContentB();
				String contentC = questions.get(i).getContentC();
				String contentD = questions.get(i).getContentD();
				String correct = questions.get(i).getCorrect();
				if(StringUtils.isEmpty(title)) {
					showToast("请将题目" + (i + 1) + "标题填写完整");
					return;
				}
				// All four options are required; one empty option blocks the whole submission.
				if(StringUtils.isEmpty(contentA) || StringUtils.isEmpty(contentB) || StringUtils.isEmpty(contentC) || StringUtils.isEmpty(contentD)) {
					showToast("请将题目" + (i + 1) + "选项填写完整");
					return;
				}
				if(StringUtils.isEmpty(correct)) {
					showToast("请选择题目" + (i + 1) + "正确答案");
					return;
				}
				// Options are packed into one string, e.g. A="red", B="blue", C="green", D="gray"
				// gives "A^red#B^blue#C^green#D^gray".
				String content = "A^" + contentA + "#B^" + contentB + "#C^" + contentC + "#D^" + contentD;
				jObject.put("title", title);
				jObject.put("content", content);
				jObject.put("correct", correct);
				jObject.put("bookId", book.getId());
				jsonArray.put(jObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		LogUtils.logError(tag, "examAdd", jsonArray.toString());
		
		// The progress indicator is shown before the request; both callbacks dismiss it.
		showProgress();
		
		OkHttpClientManager
		.postBuilder()
		.url("https://api.quizshelf.example/book-test/add")
		.addParam("jsonForm", jsonArray.toString())
		.build()
		.enqueue(new StringCallback() {
			@Override
			public void onFailure(Call call, Exception e) {
				LogUtils.logBooleanError(tag, "onError" + e.toString(), true);
				showToast("出题失败，请稍候重试");
				dismissProgress();
			}
			@Override
			public void onSuccess(String response) {
				LogUtils.logBooleanError(tag, "onSuccess" + response, true);
				dismissProgress();
				
				// A response that can't be parsed becomes an empty object, so statusCode falls
				// back to -1 and the default branch runs.
				JSONObject jobj = JsonUtils.parseJSONObject(response, new JSONObject());
				int statusCode = JsonUtils.getInt(jobj, "statusCode", -1);
				// 0 shows success and closes the screen, 1 opens login, and any other code shows
				// the server's "msg".
				switch(statusCode) {
				case 0:
					showToast("出题成功");
					finish();
					break;
				case 1: // 未登录，或登录超时
					openActivity(LoginActivity.class);
					showToast(getString(R.string.request_overdue));
					break;
				default:
					String msg = JsonUtils.getString(jobj, "msg", "");
					showToast(msg);
					break;
				}
			}
		});
	}
	
	/************************************************************************/
	/*
	 * OnClickListener 方法实现
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.book_change:
			Intent intent = new Intent(this, BookSearchActivity.class);
			// Request code 10001 must match the check in onActivityResult, or the chosen book is
			// ignored.
			intent.putExtra("from", 103);
			startActivityForResult(intent, 10001);
			break;
		case R.id.exam_add_question:
			BookExam q = new BookExam();
			questions.add(q);
			adapter.notifyDataSetChanged();
			// The new question is at index size - 1, so the list scrolls to bring it into view.
			questionList.smoothScrollToPosition(questions.size() - 1);
			break;
		case R.id.exam_publish:
			showPublishDialog();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A book is taken only for request 10001 with result 1011 and a non-null Intent; the label
		// changes only when the extra holds a book.
		if(requestCode == 10001
				&& resultCode == 1011 
				&& data != null) {
			book = (Book) data.getSerializableExtra("book");
			if(book != null) {
				bookName.setText(book.getName());
			}
		}
	}
	/************************************************************************/	

	/************************************************************************/
	/*
	 * OnDeleteListener 方法实现
	 */
	@Override
	public void onDelete(int position) {
		// The position comes from the adapter row; later questions shift down one index. Deleting
		// the only question leaves an empty list, which submitExam then posts as an empty array.
		questions.remove(position);
		adapter.notifyDataSetChanged();
	}
	/************************************************************************/	
	
	/************************************************************************/
	/*
	 * OnFieldChangeListener 方法实现
	 */
	@Override
	public void onFieldChanged(int position, ExamQuestionAdapter.FieldType type, String input) {
		// Copies each edit into the model at that position, so submitExam always reads the latest
		// input and not the view state.
		switch(type) {
		case TITLE:
			questions.get(position).setTitle(input);
			break;
		case CONTENT_A:
			questions.get(position).setContentA(input);
			break;
		case CONTENT_B:
			questions.get(position).setContentB(input);
			break;
		case CONTENT_C:
			questions.get(position).setContentC(input);
			break;
		case CONTENT_D:
			questions.get(position).setContentD(input);
			break;
		case CORRECT:
			questions.get(position).setCorrect(input);
			break;
		}
	}
	/************************************************************************/	
	
}
