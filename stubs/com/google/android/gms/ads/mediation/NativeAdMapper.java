// Stand-in for Google Mobile Ads (play-services-ads): only the members this project calls.
package com.google.android.gms.ads.mediation;

import android.view.View;

import java.util.Map;

/** Maps a mediated native ad onto the host's view; the host calls trackViews / untrackView. */
public class NativeAdMapper {
    public void trackViews(View containerView, Map<String, View> clickableAssetViews, Map<String, View> nonClickableAssetViews) {
    }

    public void untrackView(View view) {
    }
}
