// Stand-in for Glide's entry point (com.bumptech.glide.Glide): it puts a drawable resource into an ImageView.
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;

public class Glide {
    public static RequestManager with(Context context) {
        return new RequestManager();
    }

    public static RequestManager with(Activity activity) {
        return new RequestManager();
    }
}
