// Stand-in for the TopOn (AnyThink) SDK: only the members this project calls.
package com.anythink.core.api;

import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/** A native-source ad handed to an ATNativeAdCustomRender; prepare wires its click and close views. */
public class ATNativeAdInfo {
    private final IATThirdPartyMaterial material;
    private final View.OnClickListener onClick;
    private final View.OnClickListener onClose;

    /** onClick / onClose may be null; they run when a prepared click view / the close view is tapped. */
    public ATNativeAdInfo(IATThirdPartyMaterial material, View.OnClickListener onClick, View.OnClickListener onClose) {
        this.material = material;
        this.onClick = onClick;
        this.onClose = onClose;
    }

    public IATThirdPartyMaterial getAdMaterial() {
        return material;
    }

    /**
     * Only the click and close views are wired; the title, image, choice layout and other views
     * are stored but never read, whereas the TopOn SDK hands them to the ad network.
     */
    public void prepare(AdPrepareInfo info) {
        List<View> clickViews = new ArrayList<>();
        if (info.clickViews != null) clickViews.addAll(info.clickViews);
        if (info.creativeClickViews != null) clickViews.addAll(info.creativeClickViews);
        for (View view : clickViews) {
            if (view != null && onClick != null) view.setOnClickListener(onClick);
        }
        if (info.closeView != null && onClose != null) info.closeView.setOnClickListener(onClose);
    }

    public static class AdPrepareInfo {
        View titleView, descView, ctaView, mainImageView, iconView, domainView, warningView, adFromView, closeView;
        FrameLayout.LayoutParams choiceViewLayoutParams;
        List<View> clickViews, creativeClickViews;

        public void setTitleView(View view) { titleView = view; }

        public void setDescView(View view) { descView = view; }

        public void setCtaView(View view) { ctaView = view; }

        public void setMainImageView(View view) { mainImageView = view; }

        public void setIconView(View view) { iconView = view; }

        public void setDomainView(View view) { domainView = view; }

        public void setWarningView(View view) { warningView = view; }

        public void setAdFromView(View view) { adFromView = view; }

        public void setCloseView(View view) { closeView = view; }

        public void setChoiceViewLayoutParams(FrameLayout.LayoutParams params) { choiceViewLayoutParams = params; }

        public void setClickViewList(List<View> views) { clickViews = views; }

        public void setCreativeClickViewList(List<View> views) { creativeClickViews = views; }
    }
}
