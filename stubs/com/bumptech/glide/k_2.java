// Stand-in for the obfuscated Glide request: it puts a drawable resource into an ImageView.
package com.bumptech.glide;

import android.widget.ImageView;

public class k_2 {
    private Integer resourceId;

    public k_2 u0(Integer resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    public k_2 e(b5.j_2 cacheStrategy) {
        return this;
    }

    public void s0(ImageView imageView) {
        if (resourceId != null) {
            imageView.setImageResource(resourceId);
        }
    }
}
