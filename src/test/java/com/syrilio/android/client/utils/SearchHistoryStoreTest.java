/*
 * Exercises SearchHistoryStore's static methods against the application context. Each search box
 * keeps its own saved list, a save replaces the whole list, and the video search's save hands back
 * what it kept. Robolectric gives each test a fresh application, so the first read starts empty.
 */
package com.syrilio.android.client.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The search boxes' history as the search screens keep it. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryStoreTest {

    @Test
    public void historyIsKeptPerSearchBoxAndReplacedWhole() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(SearchHistoryStore.getHistory(context).isEmpty());

        ArrayList<String> words = new ArrayList<>(Arrays.asList("绘本", "童话"));
        SearchHistoryStore.saveHistory(context, words);
        // This is written to the order box's list, and the general history read below must be
        // unaffected by it.
        SearchHistoryStore.saveOrderSearchHistory(context, new ArrayList<>(Arrays.asList("2017")));

        // The list reads back equal to the one saved, order included.
        assertEquals(words, SearchHistoryStore.getHistory(context));
        assertEquals(Arrays.asList("2017"), SearchHistoryStore.getOrderSearchHistory(context));

        // A null list leaves the stored one; an empty list clears it.
        SearchHistoryStore.saveHistory(context, null);
        // Null is ignored rather than treated as an empty list.
        assertEquals(words, SearchHistoryStore.getHistory(context));
        SearchHistoryStore.saveHistory(context, new ArrayList<String>());
        assertTrue(SearchHistoryStore.getHistory(context).isEmpty());
    }

    @Test
    public void videoSearchSaveReturnsTheListItKeeps() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<String> words = new ArrayList<>(Arrays.asList("恐龙"));
        // save returns the list it stored, equal to the one passed in, and load gives the same
        // list back.
        assertEquals(words, SearchHistoryStore.save(context, words));
        assertEquals(words, SearchHistoryStore.load(context));
    }
}
