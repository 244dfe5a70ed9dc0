// Stand-in for Glide's RequestManager: it starts a request for a drawable resource.
package com.bumptech.glide;

import android.graphics.drawable.Drawable;

public class RequestManager {
    public RequestBuilder<Drawable> asDrawable() {
        return new RequestBuilder<Drawable>();
    }

    public RequestBuilder<Drawable> load(Integer resourceId) {
        return asDrawable().load(resourceId);
    }
}
