// Stand-in for the TopOn (AnyThink) SDK: only the members this project calls.
package com.anythink.nativead.api;

import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

public class ATNativePrepareInfo {
    View titleView, descView, ctaView, adLogoView, parentView, mainImageView, iconView, domainView, warningView, adFromView, closeView;
    FrameLayout.LayoutParams choiceViewLayoutParams;
    List<View> clickViews;

    public void setTitleView(View view) { titleView = view; }

    public void setDescView(View view) { descView = view; }

    public void setCtaView(View view) { ctaView = view; }

    public void setAdLogoView(View view) { adLogoView = view; }

    public void setParentView(View view) { parentView = view; }

    public void setMainImageView(View view) { mainImageView = view; }

    public void setIconView(View view) { iconView = view; }

    public void setDomainView(View view) { domainView = view; }

    public void setWarningView(View view) { warningView = view; }

    public void setAdFromView(View view) { adFromView = view; }

    public void setCloseView(View view) { closeView = view; }

    public void setChoiceViewLayoutParams(FrameLayout.LayoutParams params) { choiceViewLayoutParams = params; }

    public void setClickViewList(List<View> views) { clickViews = views; }
}
