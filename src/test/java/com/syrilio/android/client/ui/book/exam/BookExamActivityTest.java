/*
 * Checks the question-writing screen against a test server that accepts posts on the add endpoint.
 * setUp starts the activity with a Book extra. A test fills the first question row, presses
 * publish and confirms the dialog that publish opens, then inspects the URL-decoded request body
 * or the toast. The empty case presses publish on an untouched form and expects a refusal naming
 * question 1, with no request sent.
 */
package com.syrilio.android.client.ui.book.exam;

import static com.syrilio.android.client.ui.book.ReadTesting.waitFor;
import static com.syrilio.android.client.ui.book.ReadTesting.idleFor;
import static com.syrilio.android.client.ui.book.ReadTesting.latestToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.model.Book;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;

/**
 * Writing a question for a book: the filled-in question is posted as the form's JSON; an empty
 * title is refused before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class BookExamActivityTest {

    private TestServer server;
    private BookExamActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new TestServer().reply("/book-test/add", "{\"statusCode\":0}");
        Book book = new Book();
        book.setId(11);
        book.setBookName("骆驼祥子");
        Intent intent = new Intent();
        intent.putExtra("book", book);
        activity = Robolectric.buildActivity(BookExamActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aQuestionIsPostedForTheBook() throws Exception {
        // The form starts with one question row, and firstRow makes it reachable.
        View row = firstRow();
        ((EditText) row.findViewById(R.id.exam_title)).setText("祥子拉什么车");
        ((EditText) row.findViewById(R.id.exam_content_a)).setText("人力车");
        ((EditText) row.findViewById(R.id.exam_content_b)).setText("马车");
        ((EditText) row.findViewById(R.id.exam_content_c)).setText("汽车");
        ((EditText) row.findViewById(R.id.exam_content_d)).setText("牛车");
        ((RadioButton) row.findViewById(R.id.exam_correct_a)).setChecked(true);

        activity.findViewById(R.id.exam_publish).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Publish only asks for confirmation; the post goes out from the dialog's ok button.
        dialog.findViewById(R.id.ok).performClick();
        waitFor(() -> activity.isFinishing());

        String sent = URLDecoder.decode(server.requests.get(0), "UTF-8");
        // The four options are joined as letter^text pairs separated by #. The checked radio
        // button becomes the correct letter, here A.
        assertTrue(sent, sent.contains("\"content\":\"A^人力车#B^马车#C^汽车#D^牛车\""));
        assertTrue(sent, sent.contains("\"correct\":\"A\""));
        // bookId 11 comes from the Book passed in setUp.
        assertTrue(sent, sent.contains("\"bookId\":11"));
        assertEquals("骆驼祥子", ((TextView) activity.findViewById(R.id.book_name)).getText().toString());
    }

    @Test
    public void anEmptyTitleIsRefused() throws Exception {
        activity.findViewById(R.id.exam_publish).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // A short idle runs pending main-looper work before the toast and the request list are
        // read.
        idleFor(300);

        assertEquals("请将题目1标题填写完整", latestToast());
        assertTrue(server.requests.isEmpty());
    }

    private View firstRow() {
        ListView list = (ListView) activity.findViewById(R.id.exam_question_list);
        // Rows exist only in the adapter until populateItems attaches them to the ListView.
        shadowOf(list).populateItems();
        return list.getChildAt(0);
    }



}
