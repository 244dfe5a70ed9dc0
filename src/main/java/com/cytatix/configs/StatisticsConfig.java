/*
 * Plain data holder for one statistics module, kept under code shrinking. Equality and hash use
 * only path and name, so two entries that differ only in id or index count as the same module.
 */
package com.cytatix.configs;

import androidx.annotation.Keep;

@Keep
public class StatisticsConfig {

    /**
     * 数据统计的路径
     */
    public String path;
    /**
     * 数据统计的名称
     */
    public String name;
    /**
     * 应用的id
     */
    public String id;

    /**
     * 排序
     */
    public int index;


    @Override
    public boolean equals(Object other) {
        return other instanceof StatisticsConfig && java.util.Objects.equals(path, ((StatisticsConfig) other).path)
                && java.util.Objects.equals(name, ((StatisticsConfig) other).name);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(path, name);
    }
}
