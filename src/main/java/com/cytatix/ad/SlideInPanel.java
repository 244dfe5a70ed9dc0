/*
 * Process-wide banner that slides down from the top of an activity to report a missing network,
 * then slides away again. getInstance builds the single bar on its first call, and show attaches
 * that bar to whichever activity is passed.
 */
package com.cytatix.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cytatix.supermarketsortingpuzzle.R;

/**
 * A bar that slides in at the top of the activity to say there is no network, and slides out
 * again after three seconds.
 */
public class SlideInPanel {
    /**
     * Built once with the first Context passed; later calls reuse it and ignore their own Context.
     */
    private static SlideInPanel instance;
    private final TextView bar;

    private SlideInPanel(Context context) {
        bar = new TextView(context);
        bar.setText(R.string.no_network);
        bar.setTextColor(Color.WHITE);
        bar.setBackgroundColor(0xE0303030);
        bar.setGravity(Gravity.CENTER);
        bar.setPadding(0, 24, 0, 24);
    }

    public static SlideInPanel getInstance(Context context) {
        if (instance == null) {
            instance = new SlideInPanel(context);
        }
        return instance;
    }

    public void show(Activity activity) {
        // A View can have only one parent. Without this removal, addContentView would throw
        // IllegalStateException when the bar is still attached, for example to an earlier
        // activity.
        if (bar.getParent() != null) {
            ((ViewGroup) bar.getParent()).removeView(bar);
        }
        activity.addContentView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // The bar starts 200 px above its place and slides in over 300 ms. It waits 3000 ms,
        // slides back up, and then removes itself from its parent.
        bar.setTranslationY(-200);
        bar.animate().translationY(0).setDuration(300).withEndAction(() ->
                bar.animate().translationY(-200).setStartDelay(3000).withEndAction(() ->
                        ((ViewGroup) bar.getParent()).removeView(bar)));
    }
}
