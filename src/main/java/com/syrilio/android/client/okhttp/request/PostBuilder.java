package com.syrilio.android.client.okhttp.request;

/**
 * A POST: the parameters go as a form, a multipart form when files are added.
 */
public class PostBuilder extends BaseBuilder<PostBuilder> {

    public PostBuilder() {
        super(true);
    }
}
