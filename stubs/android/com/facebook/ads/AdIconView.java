/* Stand-in for Facebook Audience Network, an ad service that is not rebuilt here: no ad ever loads. */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;

public class AdIconView extends MediaView {
    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
