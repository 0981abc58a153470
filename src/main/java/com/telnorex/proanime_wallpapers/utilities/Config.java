/*
 * Holds the ad network choice, the unit ids and the per-screen ad switches as static fields read
 * by Ads and the image slider. Tests change these fields in place and reset them afterwards.
 */
package com.telnorex.proanime_wallpapers.utilities;

/**
 * Ad settings. Not final, so that each network's path can be switched on. The unit ids are the
 * networks' public test ids.
 */
public class Config {

    /** "on" shows ads; anything else shows none. */
    public static String AD_STATUS = "on";
    /** "admob", "applovin" or "startapp"; anything else is Unity. */
    public static String AD_TYPE = "admob";

    public static String ADMOB_BANNER_UNIT_ID = "ca-app-pub-3940256099942544/6300978111";
    public static String ADMOB_INTERSTITIAL_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";
    public static String APPLOVIN_BANNER_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
    public static String APPLOVIN_INTERSTITIAL_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static String UNITY_INTERSTITIAL_PLACEMENT_ID = "Interstitial_Android";

    /**
     * The image slider checks these for its banner and interstitial; each takes effect only while
     * AD_STATUS is "on".
     */
    public static boolean BANNER_ON_IMAGE_SLIDER = true;
    public static boolean INTERSTITIAL_ON_IMAGE_SLIDER = true;
    public static boolean ENABLE_SET_WALLPAPER_WITH_OTHER_APPS = true;
}
