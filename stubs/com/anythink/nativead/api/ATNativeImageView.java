// Stand-in for the TopOn (AnyThink) SDK: only the members this project calls.
package com.anythink.nativead.api;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public class ATNativeImageView extends ImageView {
    public ATNativeImageView(Context context) {
        super(context);
    }

    /** Shows a local (file / content / resource) image; remote URLs are not fetched by the stand-in. */
    public void setImage(String url) {
        if (url == null || url.isEmpty() || url.startsWith("http:") || url.startsWith("https:")) {
            setImageDrawable(null);
        } else {
            setImageURI(Uri.parse(url));
        }
    }
}
