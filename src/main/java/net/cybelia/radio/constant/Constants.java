/*
 * Compile-time switches, all true, that gate features; being static final booleans, they are
 * folded into the code that reads them.
 */
package net.cybelia.radio.constant;

/**
 * Build-time feature switches. All are on, so every feature of this version can be reached; the
 * online parameters and settings still decide at run time.
 */
public class Constants {

    /**
     * 设置中显示“青少年模式”
     */
    public static final boolean DEFAULT_DISPLAY_ADOLESCENT_MODE = true;
    /**
     * 显示“推荐应用”
     */
    public static final boolean DISPLAY_RECOMMEND_APPS = true;
    /**
     * 首次启动显示使用说明和隐私政策
     */
    public static final boolean DISPLAY_USE_INSTRUCTIONS = true;
    /**
     * 评分后才能打开分类
     */
    public static final boolean FORCE_RATING = true;
    /**
     * Switches for automatic location, the city picker and manual location.
     */
    public static final boolean OPEN_AUTOMATIC_LOCATION_SERVICE = true;
    public static final boolean OPEN_CITY_PICKER = true;
    public static final boolean OPEN_MANUAL_LOCATION_SERVICE = true;
    /**
     * 记录友盟统计事件
     */
    public static final boolean RECORD_UMENG_EVENT = true;
}
