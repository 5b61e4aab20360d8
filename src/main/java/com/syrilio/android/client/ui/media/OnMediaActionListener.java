/*
 * Callbacks through which list adapters report an action on the item at a given position.
 */
package com.syrilio.android.client.ui.media;

public interface OnMediaActionListener {

    void onMediaSelected(int position);

    void onMediaDeleted(int position);

    void onMediaMoved(int position);
}
