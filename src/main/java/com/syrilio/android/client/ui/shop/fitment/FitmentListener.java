/*
 * Callback contract reporting an integer action code and text for the list item at a given
 * position.
 */
package com.syrilio.android.client.ui.shop.fitment;

public interface FitmentListener {
    void onFitmentAction(int position, int action, String text);
}
