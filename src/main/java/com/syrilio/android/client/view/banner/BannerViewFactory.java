package com.syrilio.android.client.view.banner;

/**
 * Makes a BannerViewHolder for each page of a BannerView. Screens override createHolder,
 * createViewHolder or createView: the banner calls createHolder, which falls through to the other
 * two, and a plain BannerViewHolder is made when none is overridden.
 */
public abstract class BannerViewFactory<T> {

    public T createHolder() {
        return createViewHolder();
    }

    public T createViewHolder() {
        return createView();
    }

    @SuppressWarnings("unchecked")
    public T createView() {
        return (T) new BannerViewHolder();
    }
}
