/*
 * Plain data holder for the SDK's top-level settings, kept under code shrinking. It carries scalar
 * fields plus lists of PayConfig and StatisticsConfig entries, whose equality uses only path and
 * name.
 */
package com.cytatix.configs;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class SdkConfig {

    /**
     * 版本号
     */
    public String version;

    /**
     * 渠道名
     */
    public String channel;

    public String adName;

    /**
     * 引擎类型
     */
    public String engineType;

    /**
     * 广告适配器的路径
     */
    public String ad_class_path;

    /**
     * 应用id
     */
    public String yw_app_id;

    /**
     * 支付配置
     */
    public List<PayConfig> payConfig;

    /**
     * 数据统计配置
     */
    public List<StatisticsConfig> statisticsConfig;
}
