/*
 * Gathers the string identifiers for the app and for its splash, app-wall, bottom banner and
 * interstitial ad slots as constants in one place.
 */
package net.cybelia.radio.constants;

public class AdsConstants {
    
    /**
     * 应用ＩＤ
     */
    public static final String GDT_APPID = "YOUR_GDT_APP_ID";
    /**
     * 开屏ＩＤ
     */
    public static final String GDT_SPLASH_ID = "YOUR_GDT_SPLASH_ID";
    /**
     * 应用墙广告ＩＤ
     */
    public static final String GDT_APPWALL_ID = "YOUR_GDT_APPWALL_ID";
    /**
     * 底部Banner广告ＩＤ
     */
    public static final String GDT_BANNER_ID = "YOUR_GDT_BANNER_ID";
    /**
     * 插屏广告ＩＤ
     */
    public static final String GDT_INTERSTITIAL_ID = "YOUR_GDT_INTERSTITIAL_ID";
}
