// Stand-in for Google Mobile Ads (play-services-ads): only the members this project calls.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationInterstitialAdCallback {
    void onAdOpened();

    void reportAdImpression();

    void reportAdClicked();

    void onAdClosed();

    void onAdFailedToShow(AdError adError);
}
