// Stand-in for Glide's RequestBuilder: it puts a drawable resource into an ImageView.
package com.bumptech.glide;

import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class RequestBuilder<TranscodeType> {
    private Integer resourceId;

    public RequestBuilder<TranscodeType> load(Integer resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    /**
     * Ignored here, unlike Glide, which caches by this strategy.
     */
    public RequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return this;
    }

    public void into(ImageView imageView) {
        if (resourceId != null) {
            imageView.setImageResource(resourceId);
        }
    }
}
