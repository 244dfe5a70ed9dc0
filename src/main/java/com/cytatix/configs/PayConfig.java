/*
 * Plain data holder for one payment module's settings (an id, a class path, a name and a key),
 * kept under code shrinking by @Keep. Two configs are equal when path and name match; id and key
 * are ignored, so hash-based collections keep one entry per path-name pair.
 */
package com.cytatix.configs;

import androidx.annotation.Keep;

@Keep
public class PayConfig {

    public int id;

    /**
     *支付的类路径
     */
    public String path;

    /**
     * 当前支付的名字
     */
    public String name;

    /**
     * 当前支付必要的key
     */
    public String key;

    @Override
    public String toString() {
        return "PayConfig{" +
                "id=" + id +
                ", path='" + path + '\'' +
                ", name='" + name + '\'' +
                ", key='" + key + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PayConfig && java.util.Objects.equals(path, ((PayConfig) other).path)
                && java.util.Objects.equals(name, ((PayConfig) other).name);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(path, name);
    }
}
