// Stand-in for the TopOn (AnyThink) SDK: only the members this project calls.
package com.anythink.core.api;

import android.graphics.Bitmap;
import android.view.View;

public interface IATThirdPartyMaterial {
    String getTitle();

    String getDescriptionText();

    View getAdIconView();

    String getIconImageUrl();

    String getCallToActionText();

    View getAdMediaView(Object... args);

    String getAdChoiceIconUrl();

    String getAdFrom();

    View getAdLogoView();

    Bitmap getAdLogo();

    String getVideoUrl();

    String getMainImageUrl();

    int getMainImageWidth();

    int getMainImageHeight();

    String getDomain();

    String getWarning();
}
