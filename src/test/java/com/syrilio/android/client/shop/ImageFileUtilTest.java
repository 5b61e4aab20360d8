/*
 * Tests ImageFileUtil.groupImagesByFolder against a fake media provider. Gallery is registered
 * under the "media" authority and answers every query with the same three DATA paths. The test
 * expects two groups: DCIM first with its paths, then Pictures. Paths are grouped by their last
 * directory name alone, so /sdcard/DCIM and /other/DCIM fall into one group.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.syrilio.android.client.ui.shop.goods.image.FileTraversal;
import com.syrilio.android.client.ui.shop.goods.image.ImageFileUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The image picker's folder list: the gallery's images grouped by the name of their folder. */
@RunWith(RobolectricTestRunner.class)
public class ImageFileUtilTest {

    /** A media store holding three images, two of them in folders named DCIM. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports that the provider started.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // DATA is the only column, so each row is just a file path.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {"/sdcard/DCIM/a.jpg"});
            cursor.addRow(new Object[] {"/sdcard/Pictures/b.png"});
            cursor.addRow(new Object[] {"/other/DCIM/c.jpg"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void groupsTheGalleryByFolderName() {
        // Installs Gallery under "media", the authority that MediaStore content URIs use.
        Robolectric.setupContentProvider(Gallery.class, "media");
        List<FileTraversal> folders = new ImageFileUtil(RuntimeEnvironment.getApplication()).groupImagesByFolder();

        assertEquals(2, folders.size());
        assertEquals("DCIM", folders.get(0).folderName);
        // The /other path is expected first although the cursor returns it last, so the expected
        // paths are in string order, not cursor order.
        assertEquals(Arrays.asList("/other/DCIM/c.jpg", "/sdcard/DCIM/a.jpg"), folders.get(0).filePaths);
        assertEquals("Pictures", folders.get(1).folderName);
        assertEquals(Arrays.asList("/sdcard/Pictures/b.png"), folders.get(1).filePaths);
    }
}
