// Stand-in for Glide's disk-cache strategies (com.bumptech.glide.load.engine.DiskCacheStrategy).
package com.bumptech.glide.load.engine;

public class DiskCacheStrategy {
    public static final DiskCacheStrategy RESOURCE = new DiskCacheStrategy();
}
