// Stand-in for the obfuscated Glide entry point: it puts a drawable resource into an ImageView.
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;

public class b_2 {
    public static b_2 u(Context context) {
        return new b_2();
    }

    public static b_2 t(Activity activity) {
        return new b_2();
    }

    public k_2 k() {
        return new k_2();
    }

    public k_2 p(Integer resourceId) {
        return new k_2().u0(resourceId);
    }
}
