/*
 * Carries the result of signing in through another platform: a requireBind flag plus the bind
 * platform and its token, all stored and returned as set.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * Whether a login through another platform still has to be bound to an account.
 */
public class ThreePlatformInfo implements Serializable {
    /**
     * A primitive boolean, so it stays false until setRequireBind(true) is called.
     */
    private boolean requireBind;
    private String bindPlatform;
    private String bindPlatformToken;

    public void setRequireBind(boolean requireBind) {
        this.requireBind = requireBind;
    }

    public String getBindPlatform() {
        return bindPlatform;
    }

    public void setBindPlatform(String bindPlatform) {
        this.bindPlatform = bindPlatform;
    }

    public String getBindPlatformToken() {
        return bindPlatformToken;
    }

    public void setBindPlatformToken(String bindPlatformToken) {
        this.bindPlatformToken = bindPlatformToken;
    }
}
