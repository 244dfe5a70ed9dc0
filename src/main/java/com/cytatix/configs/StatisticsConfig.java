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

}
