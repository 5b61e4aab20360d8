package com.syrilio.android.client.view.banner;

/**
 * Told which page of a BannerView was clicked. Screens name the callback onBannerClick,
 * onBannerItemClick or onItemClick: the banner calls onBannerClick, which falls through to the
 * other two.
 */
public interface BannerClickListener {

    default void onBannerClick(int position) {
        onBannerItemClick(position);
    }

    default void onBannerItemClick(int position) {
        onItemClick(position);
    }

    default void onItemClick(int position) {
    }

    /** Implemented, empty, by FitmentAdapter; the banner calls only onBannerClick. */
    default void onPageSelected(int position) {
    }
}
