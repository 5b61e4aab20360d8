/*
 * Runs a ten-question multiple-choice quiz about one book inside a full-screen popup. On
 * construction it fetches a random question set for the book and shows one of four panels. An
 * empty panel appears when the request fails or anything other than ten questions arrives;
 * otherwise there is a start panel, a question panel and a result panel. Picking an option scores
 * it, marks the right and wrong choices, detaches the option listener and posts a delayed message.
 * The handler then calls showQuestion with the next index, and index 10 switches to the result
 * panel. currentIndex, answer and correctCount are the quiz state that these steps read and update
 * in turn.
 */
package com.syrilio.android.client.ui.book.popup2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.model.BookExam;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.book.exam.BookExamActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.view.MyRadioGroup;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens both to its own buttons and to the custom option group: onClick drives panel navigation
 * and reloads, and onCheckedChanged scores each answer.
 */
public class ExamPopup extends PopupWindow implements View.OnClickListener, MyRadioGroup.OnCheckedChangeListener {

    private static final String TAG = PopupWindow.class.getSimpleName();
    private View contentView;
    private BaseActivity activity;

    private Book book;

    private View otherView;

    private TextView titleView;

    private TextView titleTipView;

    private ImageView closeButton;

    //空布局
    private LinearLayout emptyLayout;

    private Button addTipButton;

    //开始布局
    private LinearLayout startLayout;

    private Button publishButton;
    private Button marketButton;
    private Button joinButton;

    private Button startButton;

    /**
     * Replaced on every successful load; showQuestion indexes it from 0 to 9, so it must hold
     * exactly ten entries, which loadQuestions checks before leaving the empty panel.
     */
    private ArrayList<BookExam> questions;

    //答题布局
    private LinearLayout examLayout;

    private TextView examTitleView;

    private TextView positionView;

    private MyRadioGroup optionGroup;

    private RadioButton optionA;
    private ImageView optionImageA;

    private RadioButton optionB;
    private ImageView optionImageB;

    private RadioButton optionC;
    private ImageView optionImageC;

    private RadioButton optionD;
    private ImageView optionImageD;

    //记录当前答题
    private int currentIndex;
    /**
     * showQuestion sets the index, the question object and its correct letter together;
     * onCheckedChanged compares the checked option against the letters A to D using answer.
     */
    private BookExam currentQuestion;
    private String answer;
    //正确个数
    private int correctCount;

    /**
     * Message 1001 advances to the question after currentIndex and is posted 1500 ms after an
     * answer, so the success and fail marks stay visible before the next question replaces them;
     * other message codes are ignored. Built with the no-argument constructor, it runs on the
     * looper of the thread that creates the popup.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1001:
                    showQuestion(currentIndex + 1);
                    break;
            }
        }
    };

    //结果布局
    private LinearLayout resultLayout;

    private TextView resultView;

    private ImageView resultSuccessImage;

    private Button continueButton;
    private Button finishButton;

    public ExamPopup(BaseActivity activity, Book book) {

        super(activity);

        this.activity = activity;
        this.book = book;

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.layout_pop_book_exam, null);
        this.setContentView(contentView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        // The octal literal is just 0, a fully transparent ARGB colour, so only the inflated
        // layout is visible.
        ColorDrawable dw = new ColorDrawable(0000000000);
        this.setBackgroundDrawable(dw);

        initViews();
    }

    /**
     * Looks up the views of all four panels, routes every click to onClick and option changes to
     * onCheckedChanged, then starts the first load with showExam false, so a successful load lands
     * on the start panel rather than the first question.
     */
    private void initViews() {

        otherView=contentView.findViewById(R.id.pop_other);

        titleView = (TextView) contentView.findViewById(R.id.pop_title);
        titleTipView = (TextView) contentView.findViewById(R.id.pop_title_tip);

        closeButton = (ImageView) contentView.findViewById(R.id.pop_close);

        //为空
        emptyLayout = (LinearLayout) contentView.findViewById(R.id.linear_null);

        addTipButton = (Button) contentView.findViewById(R.id.exam_tip_add);

        //开始
        startLayout = (LinearLayout) contentView.findViewById(R.id.linear_start);

        publishButton = (Button) contentView.findViewById(R.id.exam_publish);
        marketButton = (Button) contentView.findViewById(R.id.exam_market);
        joinButton = (Button) contentView.findViewById(R.id.exam_join);

        startButton = (Button) contentView.findViewById(R.id.exam_start);

        //答题
        examLayout = (LinearLayout) contentView.findViewById(R.id.linear_exam);

        examTitleView = (TextView) contentView.findViewById(R.id.exam_title);

        positionView = (TextView) contentView.findViewById(R.id.exam_position);

        optionGroup = (MyRadioGroup) contentView.findViewById(R.id.exam_group);

        optionA = (RadioButton) contentView.findViewById(R.id.exam_option_a);
        optionImageA = (ImageView) contentView.findViewById(R.id.exam_option_img_a);

        optionB = (RadioButton) contentView.findViewById(R.id.exam_option_b);
        optionImageB = (ImageView) contentView.findViewById(R.id.exam_option_img_b);

        optionC = (RadioButton) contentView.findViewById(R.id.exam_option_c);
        optionImageC = (ImageView) contentView.findViewById(R.id.exam_option_img_c);

        optionD = (RadioButton) contentView.findViewById(R.id.exam_option_d);
        optionImageD = (ImageView) contentView.findViewById(R.id.exam_option_img_d);

        //结果
        resultLayout = (LinearLayout) contentView.findViewById(R.id.linear_result);

        resultView = (TextView) contentView.findViewById(R.id.exam_result);
        resultSuccessImage = (ImageView) contentView.findViewById(R.id.exam_result_success);

        continueButton = (Button) contentView.findViewById(R.id.exam_continue);
        finishButton = (Button) contentView.findViewById(R.id.exam_finish);

        otherView.setOnClickListener(this);

        //空
        closeButton.setOnClickListener(this);
        addTipButton.setOnClickListener(this);

        //开始
        publishButton.setOnClickListener(this);
        marketButton.setOnClickListener(this);
        joinButton.setOnClickListener(this);
        startButton.setOnClickListener(this);

        //结果
        continueButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);

        // Attached here for the first round; onCheckedChanged removes it after each answer and
        // showQuestion attaches it again.
        optionGroup.setOnCheckedChangeListener(this);

        loadQuestions(false);
    }

    /**
     * 加载问题
     */
    private void loadQuestions(final boolean showExam) {

        // The progress indicator is dismissed in both callbacks, on failure as well as on success.
        activity.showProgress();

        GetBuilder builder = OkHttpClientManager.getBuilder().url("http://api.service.example/book-test/list/rnd10");
        builder.addParam("bookId", String.valueOf(book.getId()));
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(okhttp3.Call call, Exception e) {
                LogUtils.logError(TAG, "onError", e.toString());
                activity.dismissProgress();
                showEmptyView();
            }

            @Override
            public void onResponse(String response) {
                LogUtils.logError(TAG, "onSuccess", response);
                activity.dismissProgress();

                // An unparsable body falls back to an empty object, so statusCode reads as -1 and
                // the default branch shows the empty panel.
                JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                switch (statusCode) {
                    case 0: {
                        JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "data", new JSONArray());
                        questions = JsonParser2.parseQuestionList(jsonArray);
                        // Exactly ten questions are required because showQuestion treats index 10
                        // as the end and the position label always reads out of 10; a set of 9 or
                        // 11 shows the empty panel instead. showExam is true only for the continue
                        // button, which skips the start panel.
                        if(questions.size()==10){
                            if(showExam){
                                showExamView();
                            }else {
                                showStartView();
                            }
                        }else {
                            showEmptyView();
                        }
                    }
                    break;
                    default:
                        showEmptyView();
                        break;
                }
            }
        });
    }

    //为空
    private void showEmptyView() {
        // Each show*View method makes one of the four panels visible and hides the other three.
        emptyLayout.setVisibility(View.VISIBLE);
        startLayout.setVisibility(View.GONE);
        examLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
    }

    //开始
    private void showStartView() {
        emptyLayout.setVisibility(View.GONE);
        startLayout.setVisibility(View.VISIBLE);
        examLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
    }

    //答题
    private void showExamView() {

        emptyLayout.setVisibility(View.GONE);
        startLayout.setVisibility(View.GONE);
        examLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);

        // Resetting index and score here is what lets the same popup run another round after start
        // or continue.
        currentIndex=0;
        correctCount=0;
        showQuestion(0);
    }

    //结果
    private void showResult(){
        emptyLayout.setVisibility(View.GONE);
        startLayout.setVisibility(View.GONE);
        examLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);

        // Score bands: 10 shows only the success image, while 7 to 9 and 0 to 6 show the same
        // sentence with a different closing phrase.
        if (correctCount == 10) {
            resultView.setVisibility(View.GONE);
            resultSuccessImage.setVisibility(View.VISIBLE);
        }else if(correctCount>6){
            resultView.setVisibility(View.VISIBLE);
            resultSuccessImage.setVisibility(View.GONE);
            SpannableString sp = new SpannableString("你本次共答对 " + correctCount + " 道题，你真棒～");
            // Characters 6 and 7 are the space after the fixed prefix and the count's single
            // digit; for example, correctCount 8 colours the space and the 8. A two-digit count
            // never reaches this branch, since 10 takes the image branch.
            sp.setSpan(new ForegroundColorSpan(Color.parseColor("#ff8447")), 6, 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            resultView.setText(sp);
        }else {
            resultView.setVisibility(View.VISIBLE);
            resultSuccessImage.setVisibility(View.GONE);
            SpannableString sp = new SpannableString("你本次共答对 " + correctCount + " 道题，再接再厉～");
            sp.setSpan(new ForegroundColorSpan(Color.parseColor("#ff8447")), 6, 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            resultView.setText(sp);
        }
    }

    //展示问题
    private void showQuestion(int index){

        // Index 10 is one past the last question, reached when the handler advances from index 9.
        if(index==10){
            showResult();
        }else {

            // Clears the previous question's marks and selection before the listener is
            // re-attached, so while it is still detached after an answer these resets cannot reach
            // onCheckedChanged.
            optionImageA.setVisibility(View.GONE);
            optionImageB.setVisibility(View.GONE);
            optionImageC.setVisibility(View.GONE);
            optionImageD.setVisibility(View.GONE);
            optionA.setChecked(false);
            optionB.setChecked(false);
            optionC.setChecked(false);
            optionD.setChecked(false);
            optionGroup.setOnCheckedChangeListener(this);

            currentIndex=index;
            currentQuestion=questions.get(currentIndex);
            answer=questions.get(currentIndex).getCorrect();
            // Shows a 1-based position, e.g. index 0 reads 1/10.
            positionView.setText((currentIndex + 1) + "/10");
            // Four ideographic spaces (U+3000) indent the question title.
            examTitleView.setText(String.valueOf("\u3000\u3000\u3000\u3000" + currentQuestion.getTitle()));
            optionA.setText(String.valueOf("A   " + currentQuestion.getContentA()));
            optionB.setText(String.valueOf("B   " + currentQuestion.getContentB()));
            optionC.setText(String.valueOf("C   " + currentQuestion.getContentC()));
            optionD.setText(String.valueOf("D   " + currentQuestion.getContentD()));
        }
    }

    @Override
    public void onClick(View view) {
        // exam_tip_add and exam_publish both close the popup and open BookExamActivity with the
        // book as an extra; exam_start begins a round on the set already loaded, while
        // exam_continue fetches a fresh set and goes straight to its first question.
        switch (view.getId()) {
            case R.id.pop_close:
                dismiss();
                break;
            case R.id.pop_other:
                dismiss();
                break;
            case R.id.exam_tip_add:
                dismiss();
                Intent intent = new Intent(activity, BookExamActivity.class);
                intent.putExtra("book", book);
                activity.startActivity(intent);
                break;
            case R.id.exam_publish:
                dismiss();
                Intent intent2 = new Intent(activity, BookExamActivity.class);
                intent2.putExtra("book", book);
                activity.startActivity(intent2);
                break;
            case R.id.exam_start:
                showExamView();
                break;
            case R.id.exam_continue:
                loadQuestions(true);
                break;
            case R.id.exam_finish:
                dismiss();
                break;
        }
    }

    /**
     * A wrong pick gets the fail image on its own option and leaves correctCount unchanged, and a
     * correct pick adds one to it.
     */
    @Override
    public void onCheckedChanged(MyRadioGroup group, int checkedId) {
        switch (checkedId){
            case R.id.exam_option_a:
                if(!answer.equals("A")){
                    optionImageA.setVisibility(View.VISIBLE);
                    optionImageA.setImageResource(R.drawable.book_exam_fail);
                }else {
                    correctCount++;
                }
                break;
            case R.id.exam_option_b:
                if(!answer.equals("B")){
                    optionImageB.setVisibility(View.VISIBLE);
                    optionImageB.setImageResource(R.drawable.book_exam_fail);
                }else {
                    correctCount++;
                }
                break;
            case R.id.exam_option_c:
                if(!answer.equals("C")){
                    optionImageC.setVisibility(View.VISIBLE);
                    optionImageC.setImageResource(R.drawable.book_exam_fail);
                }else {
                    correctCount++;
                }
                break;
            case R.id.exam_option_d:
                if(!answer.equals("D")){
                    optionImageD.setVisibility(View.VISIBLE);
                    optionImageD.setImageResource(R.drawable.book_exam_fail);
                }else {
                    correctCount++;
                }
                break;
        }

        // Runs whichever option was picked, so after a wrong answer both the fail mark and the
        // correct option's success mark are shown.
        switch (answer){
            case "A":
                optionImageA.setVisibility(View.VISIBLE);
                optionImageA.setImageResource(R.drawable.book_exam_success);
                break;
            case "B":
                optionImageB.setVisibility(View.VISIBLE);
                optionImageB.setImageResource(R.drawable.book_exam_success);
                break;
            case "C":
                optionImageC.setVisibility(View.VISIBLE);
                optionImageC.setImageResource(R.drawable.book_exam_success);
                break;
            case "D":
                optionImageD.setVisibility(View.VISIBLE);
                optionImageD.setImageResource(R.drawable.book_exam_success);
                break;
        }

        //答题后暂停监听，展示下一题时重新设置
        optionGroup.setOnCheckedChangeListener(null);

        // Schedules the advance, e.g. from currentIndex 4 the handler calls showQuestion(5).
        handler.sendEmptyMessageDelayed(1001,1500);
    }
}
