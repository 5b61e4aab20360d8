/*
 * Builds ExamQuestionAdapter over two questions and records every change and delete it reports in
 * a list. Edits are typed into a row bound to one question, then into the same row recycled for
 * the second. The order and positions of the reports show which question each edit reached, and
 * that binding a row reports nothing.
 */
package com.syrilio.android.client.adapter.book;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.BookExam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The exam form's rows (BookExamActivity submits what they reported): each edit reaches the
 * question of the row it was typed in, also in a recycled row, and filling a row reports nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamQuestionAdapterTest {

    /**
     * Collects reports as "position type input" or "position deleted", in the order the listeners
     * fire.
     */
    private final List<String> reported = new ArrayList<String>();

    @Test
    public void editsReachTheQuestionTheRowShows() {
        // The first question is left blank; the second gets a title and C as its correct answer so
        // rebinding visibly changes the row.
        ArrayList<BookExam> questions = new ArrayList<BookExam>(Arrays.asList(new BookExam(), new BookExam()));
        questions.get(1).setTitle("谁是作者");
        questions.get(1).setCorrect("C");
        ExamQuestionAdapter adapter = new ExamQuestionAdapter(RuntimeEnvironment.getApplication(), questions);
        adapter.setChangeListener(new ExamQuestionAdapter.OnFieldChangeListener() {
            @Override
            public void onFieldChanged(int position, ExamQuestionAdapter.FieldType type, String input) {
                reported.add(position + " " + type + " " + input);
            }
        });
        adapter.setDeleteListener(new ExamQuestionAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int position) {
                reported.add(position + " deleted");
            }
        });
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        // Typing into position 0 must be reported as "0 TITLE ...".
        View row = adapter.getView(0, null, parent);
        ((EditText) row.findViewById(R.id.exam_title)).setText("书名是什么");
        // The same row shows the second question: filling it in reports nothing.
        row = adapter.getView(1, row, parent);
        // Rebinding fills the title and checks answer C; neither may appear in the reports, which
        // the final list checks.
        assertEquals("谁是作者", ((EditText) row.findViewById(R.id.exam_title)).getText().toString());
        assertEquals(true, ((RadioButton) row.findViewById(R.id.exam_correct_c)).isChecked());
        ((EditText) row.findViewById(R.id.exam_content_a)).setText("老舍");
        ((RadioButton) row.findViewById(R.id.exam_correct_b)).setChecked(true);
        // Deleting from the recycled row reports position 1, the question it now shows.
        row.findViewById(R.id.exam_delete).performClick();

        // Exactly four reports, in order: nothing from binding position 1, and every later edit
        // tied to position 1.
        assertEquals(Arrays.asList("0 TITLE 书名是什么", "1 CONTENT_A 老舍", "1 CORRECT B", "1 deleted"), reported);
    }
}
