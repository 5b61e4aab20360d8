/*
 * Walks the book form's picture flow across several activities through AppRun. AppRun starts
 * activities; after settle, the test reads the topmost one. The main test goes from the form's add
 * cell to the photo popup, the folder list and the image grid, then presses OK and checks that the
 * picked paths land in the form's grid. Other tests check that a recycled image cell drops a stale
 * check, that free shipping reveals the remote-area option, and how many more pictures the gallery
 * is allowed when the inset screen already holds two. Gallery content comes from
 * ImageFileUtilTest.Gallery, registered as the media provider.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.syrilio.android.client.AppRun;
import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.ui.shop.goods.BookEditActivity;
import com.syrilio.android.client.ui.shop.goods.BookInsetActivity;
import com.syrilio.android.client.ui.shop.goods.image.FileTraversal;
import com.syrilio.android.client.ui.shop.goods.image.FolderListActivity;
import com.syrilio.android.client.ui.shop.goods.image.ImageListActivity;
import com.syrilio.android.client.utils.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The book form's pictures: two images picked from the gallery come back to the form. */
@RunWith(RobolectricTestRunner.class)
public class BookEditActivityTest {

    /**
     * JUnit builds one instance per test method, so each test gets its own server and run, and
     * both fields can be final.
     */
    private final TestServer server;
    private final AppRun run;

    public BookEditActivityTest() throws Exception {
        server = new TestServer();
        run = new AppRun(server);
    }

    @After
    public void tearDown() {
        // The run is stopped before the server it was given.
        run.stop();
        server.stop();
    }

    @Test
    public void twoPickedImagesReachTheForm() {
        Application app = RuntimeEnvironment.getApplication();
        // The form is opened with a shop in the session; an empty Shop is enough for these checks.
        UserSession.setShopInfo(app, new Shop());
        // Answers queries to the "media" authority with the test gallery, so the folder list has
        // folders to offer.
        Robolectric.setupContentProvider(ImageFileUtilTest.Gallery.class, "media");
        // As the book search opens it to add a new book.
        Activity form = run.start(new Intent(app, BookEditActivity.class));
        GridView pictures = form.findViewById(R.id.like_grid);
        // With no pictures held, cell 0 is the add cell.
        pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.add).performClick();
        run.settle();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
        run.settle();
        ListView folders = run.top().findViewById(R.id.folder_list);
        // Opens the first folder, whose images are listed by ImageListActivity.
        folders.performItemClick(folders.getAdapter().getView(0, null, folders), 0, 0);
        run.settle();

        Activity picker = run.top();
        assertTrue(picker instanceof ImageListActivity);
        GridView images = picker.findViewById(R.id.image_grid);
        // Tapping two cells picks two images, and OK returns them to the form.
        images.getAdapter().getView(0, null, images).performClick();
        images.getAdapter().getView(1, null, images).performClick();
        picker.findViewById(R.id.image_ok).performClick();
        run.settle();

        // OK must close the picker and any screens between it and the form, leaving the form on
        // top.
        assertTrue(run.top() == form);
        // Two picked paths plus one more cell give a count of 3.
        assertEquals(3, pictures.getAdapter().getCount());
        // These two asserts fix the order in which the picked paths appear at the front of the
        // grid.
        assertEquals("/other/DCIM/c.jpg", pictures.getAdapter().getItem(0));
        assertEquals("/sdcard/DCIM/a.jpg", pictures.getAdapter().getItem(1));
    }

    @Test
    public void aCellRecycledForAnotherImageDropsTheCheckOfTheFirst() {
        Application app = RuntimeEnvironment.getApplication();
        // The folder is built by hand, so no gallery provider is needed for this test.
        FileTraversal folder = new FileTraversal();
        folder.folderName = "DCIM";
        folder.filePaths = new ArrayList<>(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"));
        // As the folder list opens it for the book form.
        Activity picker = run.start(new Intent(app, ImageListActivity.class)
                .putExtra("data", folder).putExtra("from", 2).putExtra("size", 5));
        // from 2 and size 5 are the extras the folder list passes when it opens the picker for the
        // book form.
        GridView images = picker.findViewById(R.id.image_grid);
        View cell = images.getAdapter().getView(0, null, images);
        cell.performClick();
        assertTrue(((CheckBox) cell.findViewById(R.id.checkBox1)).isChecked());

        // Passing the checked cell as convertView makes the adapter reuse it for image 1, which
        // was never picked. Its checkbox must follow image 1's state, not the check left over from
        // image 0.
        View recycled = images.getAdapter().getView(1, cell, images);

        assertFalse(((CheckBox) recycled.findViewById(R.id.checkBox1)).isChecked());
    }

    @Test
    public void freeShippingShowsTheRemoteAreaOption() {
        Application app = RuntimeEnvironment.getApplication();
        UserSession.setShopInfo(app, new Shop());
        Activity form = run.start(new Intent(app, BookEditActivity.class));

        ((ToggleButton) form.findViewById(R.id.good_pinkage)).setChecked(true);
        // The toggle's effect may be posted, so it is run before the visibility is read.
        run.settle();

        assertEquals(View.VISIBLE, form.findViewById(R.id.good_pinkage_expect).getVisibility());
    }

    @Test
    public void withTwoInsetPicturesTheGalleryOffersThreeMore() {
        Application app = RuntimeEnvironment.getApplication();
        UserSession.setShopInfo(app, new Shop());
        // As the book form opens it with the pictures it holds.
        Intent intent = new Intent(app, BookInsetActivity.class)
                .putStringArrayListExtra("url", new ArrayList<>(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg")));
        Activity inset = run.start(intent);
        GridView pictures = inset.findViewById(R.id.like_grid);
        // With two pictures held, cell 2 is the add cell.
        pictures.getAdapter().getView(2, null, pictures).findViewById(R.id.add).performClick();
        run.settle();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
        run.settle();

        assertTrue(run.top() instanceof FolderListActivity);
        // The folder list is told 3, so that with the two held the total is 5, the size used in
        // the picker test above.
        assertEquals(3, run.top().getIntent().getIntExtra("size", -1));
    }
}
