package com.syrilio.android.client.adapter.book;

import android.content.Context;

import com.syrilio.android.client.model.BookSet;

import java.util.ArrayList;

/**
 * 书单弹窗列表: the book sets that hold a book, shown like the recommended book sets.
 */
public class PopBookSetAdapter extends RecommendSetAdapter {

    public PopBookSetAdapter(Context context, ArrayList<BookSet> items) {
        super(context, items);
    }
}
