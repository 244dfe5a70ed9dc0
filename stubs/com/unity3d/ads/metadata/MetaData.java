// Stand-in for Unity Ads (com.unity3d.ads.metadata.MetaData): only the members this project calls.
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/** Holds the pairs it is given; commit sends nothing anywhere, it prints them. */
public class MetaData {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        values.put(key, value);
        return true;
    }

    public void commit() {
        System.out.println("Unity MetaData.commit " + values);
    }
}
