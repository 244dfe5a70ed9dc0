// Stand-in for an obfuscated TopOn (AnyThink) helper that sets a window's display-cutout mode.
package com.anythink.expressad.activity;

import android.view.WindowManager;

public class b_2 {
    public static void a(WindowManager.LayoutParams params, int mode) {
        params.layoutInDisplayCutoutMode = mode;
    }
}
