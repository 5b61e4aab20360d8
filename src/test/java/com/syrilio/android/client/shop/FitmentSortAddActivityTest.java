/*
 * Tests FitmentSortAddActivity against a TestServer that answers the category endpoint at PATH.
 * Each test stubs the reply first, then opens the activity through open(), which names
 * FitmentAdSEditActivity as the caller. One test checks that tapping a listed category starts that
 * editor with the chosen SortInfo. The other checks that a refused reply shows the error view and
 * hides the list. The reply is stubbed before open(), so it is already in place when the activity
 * is created.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.ui.shop.fitment.FitmentAdSEditActivity;
import com.syrilio.android.client.ui.shop.fitment.FitmentSortAddActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Shop fitment: a module's link is pointed at one of the shop's categories. */
@RunWith(RobolectricTestRunner.class)
public class FitmentSortAddActivityTest {

    /**
     * Both tests stub this endpoint, one with a category list and one with a refusal.
     */
    private static final String PATH = "/shop-category/manager/my-merchandise";
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server, so one test's stubs never carry into the next; tearDown
        // stops it.
        server = new TestServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private FitmentSortAddActivity open() {
        // The "from" extra holds the simple class name of the ad editor, and the first test
        // expects the started intent to target that same class.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FitmentSortAddActivity.class)
                .putExtra("from", FitmentAdSEditActivity.class.getSimpleName());
        // The lifecycle stops at resume instead of using setup(). The list is filled later, when
        // the server reply arrives.
        return Robolectric.buildActivity(FitmentSortAddActivity.class, intent).create().start().resume().get();
    }

    @Test
    public void aChosenCategoryGoesBackToTheAdEditor() throws Exception {
        server.reply(PATH, "{\"statusCode\":0,\"data\":{\"source\":["
                + "{\"categoryId\":\"31\",\"categoryName\":\"绘本\",\"count\":4},"
                + "{\"categoryId\":\"32\",\"categoryName\":\"科普\",\"count\":2}]}}");
        FitmentSortAddActivity activity = open();
        final ListView list = (ListView) activity.findViewById(R.id.sort_add_list);
        // The adapter count includes footer views. Subtracting them leaves only the rows built
        // from the two stubbed categories.
        TestServer.await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
        // getView with a null convertView builds a new row for position 1, which is the second
        // category in the reply.
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("科普", ((TextView) second.findViewById(R.id.sort_name)).getText().toString());

        shadowOf(list).performItemClick(1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FitmentAdSEditActivity.class.getName(), next.getComponent().getClassName());
        // The id arrives as the JSON string "32" and is read back from the SortInfo sent in the
        // "type" extra.
        assertEquals("32", ((SortInfo) next.getSerializableExtra("type")).getId());
    }

    @Test
    public void aRefusedListShowsTheErrorView() throws Exception {
        // A non-zero statusCode with a msg. The test expects that msg to become the latest
        // ShopToast.
        server.reply(PATH, "{\"statusCode\":5,\"msg\":\"稍后再试\"}");
        final FitmentSortAddActivity activity = open();
        // The reply is handled asynchronously, so the visibility checks wait until its toast has
        // appeared.
        TestServer.await(() -> "稍后再试".equals(ShopToast.last()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_error).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.sort_add_list).getVisibility());
    }
}
