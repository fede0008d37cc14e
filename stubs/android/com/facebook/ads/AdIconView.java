package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for Facebook Audience Network, an ad service that is not rebuilt here: no ad ever loads. */
public class AdIconView extends MediaView {
    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
