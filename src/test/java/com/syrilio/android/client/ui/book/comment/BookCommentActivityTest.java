/*
 * Posts and edits book reviews through BookCommentActivity against a test server whose create
 * reply is registered before each test. A new review starts from a Book extra, and an edit starts
 * from a Comment passed under the same "book" key. Both paths press save and wait for the activity
 * to finish, then search the URL-decoded request for the expected fields. The short-review case
 * checks the refusal right after the click and checks that nothing reached the server.
 */
package com.syrilio.android.client.ui.book.comment;

import static com.syrilio.android.client.ui.book.ReadTesting.waitFor;
import static com.syrilio.android.client.ui.book.ReadTesting.latestToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.model.Comment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;

/**
 * Commenting a book: a review of 150 characters or more is posted; a shorter one is refused; an
 * edited review keeps its stars.
 */
@RunWith(RobolectricTestRunner.class)
public class BookCommentActivityTest {

    private TestServer server;
    /**
     * setUp starts this with a Book extra for id 11, and the first two tests use it; the edit test
     * builds its own activity.
     */
    private BookCommentActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new TestServer().reply("/book/comment/create", "{\"statusCode\":0}");
        Book book = new Book();
        book.setId(11);
        book.setBookName("骆驼祥子");
        Intent intent = new Intent();
        intent.putExtra("book", book);
        activity = Robolectric.buildActivity(BookCommentActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aReviewIsPosted() throws Exception {
        // The tip line is built from the book name passed in setUp.
        assertEquals("请为《骆驼祥子》写下书评",
                ((TextView) activity.findViewById(R.id.comment_tip)).getText().toString());
        ((RatingBar) activity.findViewById(R.id.comment_rating)).setRating(4);
        ((EditText) activity.findViewById(R.id.comment_title)).setText("好书");
        ((EditText) activity.findViewById(R.id.comment_content)).setText(repeat("写得真好。", 30));
        activity.findViewById(R.id.comment_save).performClick();
        // Finishing is the sign that the post went through. Otherwise waitFor stops after 10 s and
        // the request lookup below fails.
        waitFor(() -> activity.isFinishing());

        // Decoding lets the Chinese title be matched as typed; the first recorded request is the
        // create post.
        String sent = URLDecoder.decode(server.requests.get(0), "UTF-8");
        assertTrue(sent, sent.contains("bookId=11"));
        assertTrue(sent, sent.contains("title=好书"));
        // A rating of 4 stars goes out as grade=40, ten points for each star.
        assertTrue(sent, sent.contains("grade=40"));
        assertEquals("发布成功", latestToast());
    }

    @Test
    public void aShortReviewIsRefused() throws Exception {
        ((EditText) activity.findViewById(R.id.comment_title)).setText("好书");
        ((EditText) activity.findViewById(R.id.comment_content)).setText("写得真好。");
        // There is no waitFor here, because the length check and its toast happen on the click
        // itself, before any request.
        activity.findViewById(R.id.comment_save).performClick();

        assertEquals("书评内容最少输入150字", latestToast());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void anEditedReviewKeepsItsStars() throws Exception {
        server.reply("/book/comment/update", "{\"statusCode\":0}");
        Comment comment = new Comment();
        comment.setId(5);
        comment.setBookId(11);
        comment.setTitle("好书");
        comment.setBriefComment(repeat("写得真好。", 30));
        // Grade 40 should come back as 4.0 stars on the rating bar, the reverse of the create
        // case.
        comment.setGrade(40);
        Intent intent = new Intent();
        intent.putExtra("book", comment);
        BookCommentActivity editing = Robolectric.buildActivity(BookCommentActivity.class, intent).setup().get();

        assertEquals(4.0f, ((RatingBar) editing.findViewById(R.id.comment_rating)).getRating(), 0);
        editing.findViewById(R.id.comment_save).performClick();
        waitFor(() -> editing.isFinishing());
        String sent = URLDecoder.decode(server.request("/book/comment/update"), "UTF-8");
        assertTrue(sent, sent.contains("id=5"));
        assertTrue(sent, sent.contains("grade=40"));
    }

    /**
     * Repeating the five-character sentence 30 times gives 150 characters, the least a posted
     * review may have.
     */
    private static String repeat(String s, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(s);
        }
        return b.toString();
    }


}
