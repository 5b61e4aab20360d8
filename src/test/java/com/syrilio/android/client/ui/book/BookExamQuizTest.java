/*
 * Runs the book quiz through AppRun, built on the TestServer, which starts the detail screen.
 * openQuiz serves ten questions whose correct answer is always A, opens the function grid and taps
 * position 4. It then settles the run and presses start on the quiz popup. Each answer taps an
 * option and idles the main looper for 1.5 seconds, so the next question is showing before the
 * next tap. tearDown stops the run before the server.
 */
package com.syrilio.android.client.ui.book;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.syrilio.android.client.AppRun;
import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Book detail's quiz (评测 in the function grid): ten questions whose answer is A. The same
 * letter tapped for two questions in a row moves on, and a second round counts only itself.
 */
@RunWith(RobolectricTestRunner.class)
public class BookExamQuizTest {

    private TestServer server;
    private AppRun run;
    private View quiz;

    @Before
    public void openQuiz() throws Exception {
        StringBuilder questions = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
            // Ids run 1 to 10, all for book 11, each with the same four options A to D in its
            // content and correct set to A.
            questions.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"title\":\"第").append(i)
                    .append("题\",\"content\":\"A^红#B^蓝#C^绿#D^灰\",\"correct\":\"A\",\"bookId\":11}");
        }
        server = new TestServer()
                .reply("/book/manager/detail", "{\"statusCode\":0,\"data\":{\"borrowBook\":\"\",\"bookRelation\":{\"bookId\":11,\"channelList\":[]},"
                        + "\"bookDetail\":{\"bookId\":11,\"titleBook\":\"小王子\"}}}")
                .reply("/book-test/list/rnd10", "{\"statusCode\":0,\"data\":[" + questions + "]}");
        run = new AppRun(server);
        BookDetailActivity detail = (BookDetailActivity) run.start(
                new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("id", 11));
        detail.findViewById(R.id.drag_tips_btn).performClick();
        GridView grid = (GridView) detail.findViewById(R.id.like_grid);
        // performItemClick is passed the child view, position 4 and id 4, so the grid's item
        // listener runs as it would for a real tap.
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        run.settle();
        quiz = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        quiz.findViewById(R.id.exam_start).performClick();
    }

    @After
    public void tearDown() {
        run.stop();
        server.stop();
    }

    @Test
    public void theSameLetterForTwoQuestionsGoesOn() {
        answer(R.id.exam_option_a);
        answer(R.id.exam_option_a);

        // Two answers starting from question 1 must leave question 3 showing, out of 10.
        assertEquals("3/10", ((TextView) quiz.findViewById(R.id.exam_position)).getText().toString());
    }

    @Test
    public void aSecondRoundCountsThatRoundAlone() {
        for (int i = 0; i < 10; i++) {
            answer(R.id.exam_option_a);
        }
        // After the ten answers of the first round, continue starts a second round.
        quiz.findViewById(R.id.exam_continue).performClick();
        run.settle();
        // In the second round one answer is right and nine are B, so the result must report 1
        // rather than a total counted over both rounds.
        answer(R.id.exam_option_a);
        for (int i = 1; i < 10; i++) {
            answer(R.id.exam_option_b);
        }

        assertEquals("你本次共答对 1 道题，再接再厉～", ((TextView) quiz.findViewById(R.id.exam_result)).getText().toString());
    }

    /** Taps an option and waits the second and a half before the next question shows. */
    private void answer(int option) {
        quiz.findViewById(option).performClick();
        // The next tap depends on the following question already showing, so the main looper is
        // idled for the 1.5-second gap first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }
}
