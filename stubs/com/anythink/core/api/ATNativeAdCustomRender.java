// Stand-in for the TopOn (AnyThink) SDK: only the members this project calls.
package com.anythink.core.api;

import android.view.View;

public interface ATNativeAdCustomRender {
    View getMediationViewFromNativeAd(ATNativeAdInfo atNativeAdInfo, ATAdInfo atAdInfo);
}
