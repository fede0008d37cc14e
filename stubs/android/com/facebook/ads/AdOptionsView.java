/* Stand-in for Facebook Audience Network, an ad service that is not rebuilt here: no ad ever loads. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * The ad and layout are ignored and nothing is drawn, unlike Audience Network's AdOptionsView,
 * which shows the ad's AdChoices control.
 */
public class AdOptionsView extends View {
    public AdOptionsView(Context context, NativeBannerAd ad, NativeAdLayout layout) {
        super(context);
    }
}
