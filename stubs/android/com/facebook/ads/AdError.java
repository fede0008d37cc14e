package com.facebook.ads;

/** Stand-in for Facebook Audience Network, an ad service that is not rebuilt here: no ad ever loads. */
public class AdError {
    public String getErrorMessage() {
        return "";
    }
}
