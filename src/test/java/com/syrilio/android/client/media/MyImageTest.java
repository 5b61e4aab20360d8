/*
 * Robolectric tests for the my-images screen and the category screen it opens. setUp answers the
 * category and list requests, opens MyImageActivity, and waits until both images are bound and the
 * category request is recorded. It then waits another 500 ms of real time for the category reply.
 * The tests move chosen images to a category through a dialog and open MyImageTypeActivity from
 * the Intent that two_linear starts. They also check that a selection does not carry over to
 * another category, that a category keeps paging, and that moving with nothing chosen is refused.
 */
package com.syrilio.android.client.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.media.image.MyImageActivity;
import com.syrilio.android.client.ui.media.image.MyImageTypeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 5: my images: the list, moving the chosen images to a category, the categories. */
@RunWith(RobolectricTestRunner.class)
public class MyImageTest {

    private TestServer server;
    private MyImageActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // Categories c1 and c2 have sort 1 and 2. Image i1 is in c1 and i2 is in c2.
        server = new TestServer()
                .reply("/wemedia/list-category", "{\"statusCode\":0,\"data\":["
                        + "{\"id\":\"c1\",\"name\":\"封面\",\"sort\":1},{\"id\":\"c2\",\"name\":\"插图\",\"sort\":2}]}")
                .reply("/wemedia/list", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                        + "{\"wemediaId\":\"i1\",\"title\":\"森林\",\"author\":\"安安\",\"categoryName\":\"封面\",\"wemediaType\":\"1\"},"
                        + "{\"wemediaId\":\"i2\",\"title\":\"小河\",\"author\":\"乐乐\",\"categoryName\":\"插图\",\"wemediaType\":\"3\"}]}}");
        MediaUser.login("open");
        activity = Robolectric.buildActivity(MyImageActivity.class).setup().get();
        list = activity.findViewById(R.id.listView);
        // A recorded category request does not yet mean its reply has been handled, hence the
        // extra wait below.
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1
                && server.request("/wemedia/list-category") != null);
        // The categories show nowhere until the dialog: give their reply time to arrive.
        long end = System.currentTimeMillis() + 500;
        // end is fixed once, so the condition keeps failing until 500 ms of wall-clock time have
        // passed.
        TestServer.await(() -> System.currentTimeMillis() > end);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void movesTheChosenImagesToACategory() {
        View row = MediaUser.row(list, 1);
        assertEquals("小河", ((TextView) row.findViewById(R.id.image_name)).getText().toString());
        // The author is shown with this prefix before the name from the reply.
        assertEquals("作者：乐乐", ((TextView) row.findViewById(R.id.author)).getText().toString());

        server.reply("/wemedia/batch-update-cateogry", "{\"statusCode\":0}");
        activity.findViewById(R.id.three_linear).performClick();
        activity.findViewById(R.id.select_all_cb).performClick();
        // After selection mode and select-all, group_btn opens a dialog that lists the categories
        // in sort_list.
        activity.findViewById(R.id.group_btn).performClick();
        ListView sorts = ShadowDialog.getLatestDialog().findViewById(R.id.sort_list);
        // Position 1 of the dialog list is the second category, c2, so the move request must carry
        // categoryId=c2.
        sorts.getAdapter().getView(1, null, sorts).findViewById(R.id.type_name).performClick();
        TestServer.await(() -> server.request("/wemedia/batch-update-cateogry") != null);

        assertTrue(server.request("/wemedia/batch-update-cateogry").contains("categoryId=c2"));
        // The success toast appears only after the move request's reply is handled.
        TestServer.await(() -> activity.getString(R.string.success_class).equals(MediaUser.lastToast()));
    }

    @Test
    public void categoryManagementListsTheCategories() {
        activity.findViewById(R.id.two_linear).performClick();
        // The two_linear click only records the Intent; the category screen is built from it.
        MyImageTypeActivity types = Robolectric.buildActivity(MyImageTypeActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView categories = types.findViewById(R.id.category_listview);
        TestServer.await(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 1);

        // Position 1 is the second category, named as the reply gave it.
        assertEquals("插图", ((TextView) categories.getAdapter().getView(1, null, categories).findViewById(R.id.category_name)).getText().toString());
    }

    @Test
    public void imagesChosenInOneCategoryAreNotDeletedFromTheNext() {
        activity.findViewById(R.id.two_linear).performClick();
        MyImageTypeActivity types = Robolectric.buildActivity(MyImageTypeActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView categories = types.findViewById(R.id.category_listview);
        ListView images = types.findViewById(R.id.audio_listview);
        // Waits for both categories and for the two images of the first category.
        TestServer.await(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 1
                && images.getAdapter().getCount() - images.getFooterViewsCount() == 2);
        // title_save then select_all choose both images of the first category.
        types.findViewById(R.id.title_save).performClick();
        types.findViewById(R.id.select_all).performClick();

        // The next list reply holds one image, i3, which serves as the second category's contents.
        server.reply("/wemedia/list", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"wemediaId\":\"i3\",\"title\":\"星空\",\"author\":\"安安\",\"categoryName\":\"插图\",\"wemediaType\":\"1\"}]}}");
        // Switching to category position 1 is expected to drop the selection made in the first
        // category.
        categories.performItemClick(categories.getAdapter().getView(1, null, categories), 1, 1);
        TestServer.await(() -> images.getAdapter().getCount() - images.getFooterViewsCount() == 1);
        // Nothing has been chosen in this category, so the test expects select_option1 to be
        // refused with a toast and no batch delete.
        types.findViewById(R.id.select_option1).performClick();

        assertEquals(types.getString(R.string.please_choose_image), MediaUser.lastToast());
        assertNull(server.request("/wemedia/batch-delete-wemedia"));
    }

    @Test
    public void aCategoryPagesOnPastItsSecondPage() {
        // pages 3 with two images per reply. The same two come back for every page, so three pages
        // give six rows.
        server.reply("/wemedia/list", "{\"statusCode\":0,\"data\":{\"pages\":3,\"source\":["
                + "{\"wemediaId\":\"i1\",\"title\":\"森林\",\"author\":\"安安\",\"categoryName\":\"封面\",\"wemediaType\":\"1\"},"
                + "{\"wemediaId\":\"i2\",\"title\":\"小河\",\"author\":\"乐乐\",\"categoryName\":\"封面\",\"wemediaType\":\"3\"}]}}");
        activity.findViewById(R.id.two_linear).performClick();
        MyImageTypeActivity types = Robolectric.buildActivity(MyImageTypeActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView images = types.findViewById(R.id.audio_listview);

        // The user scrolls to the last row again and again: the list asks for the next page
        // once the page before came back.
        TestServer.await(() -> {
            // Each poll selects the last data row (count minus footers minus one), the scroll that
            // makes the list ask for another page.
            images.setSelection(images.getCount() - images.getFooterViewsCount() - 1);
            // Six data rows means pages 1, 2 and 3 have all been loaded.
            return images.getAdapter().getCount() - images.getFooterViewsCount() == 6;
        });

        // The trailing & keeps page=3 from matching a longer number such as page=30.
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("page=3&")));
    }

    @Test
    public void movingWithNoneChosenIsRefused() {
        activity.findViewById(R.id.three_linear).performClick();
        activity.findViewById(R.id.group_btn).performClick();

        // With nothing chosen, group_btn is expected to toast please_choose_image and send no move
        // request.
        assertEquals(activity.getString(R.string.please_choose_image), MediaUser.lastToast());
        assertNull(server.request("/wemedia/batch-update-cateogry"));
    }
}
