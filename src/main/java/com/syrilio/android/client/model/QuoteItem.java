/*
 * Carries one quoted item's relation id, numeric type and share URL; only the relation id and the
 * URL can be read back.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * A piece of media that a shop quoted from the material library.
 */
public class QuoteItem implements Serializable {
    private int relationId;
    private int type;
    private String newShareUrl;

    public int getRelationId() {
        return relationId;
    }

    public void setRelationId(int relationId) {
        this.relationId = relationId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setNewShareUrl(String newShareUrl) {
        this.newShareUrl = newShareUrl;
    }

    /**
     * Returns the newShareUrl field, so renaming either the getter or the field must keep the pair
     * together.
     */
    public String getShareUrl() {
        return newShareUrl;
    }
}
