/*
 * Checks how ActivityImageSlider follows Config's ad settings for each network. It covers whether
 * set and download still toast and leave the screen open, which interstitial object is created,
 * and which banner view fills the container. Config's fields are static and changed in place, so
 * every test relies on resetConfig to put them back.
 */
package com.telnorex.proanime_wallpapers.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxAdView;
import com.google.android.gms.ads.AdView;
import com.telnorex.proanime_wallpapers.R;
import com.telnorex.proanime_wallpapers.utilities.Config;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class AdsTest extends SliderHost {

    @After
    public void resetConfig() {
        Config.AD_STATUS = "on";
        Config.AD_TYPE = "admob";
        Config.BANNER_ON_IMAGE_SLIDER = true;
        Config.INTERSTITIAL_ON_IMAGE_SLIDER = true;
    }

    /** Lets the main looper's clock run until a new toast shows, and returns its text. */
    static String nextToast() throws InterruptedException {
        // The current toast count is taken first, so an older toast is not mistaken for the new
        // one.
        int shown = ShadowToast.shownToastCount();
        assertTrue(waitFor(() -> {
            // Each poll moves the main looper's clock by 100 ms, letting toasts posted with a
            // delay run.
            later(100);
            return ShadowToast.shownToastCount() > shown;
        }));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void eachNetworkFollowsSetAndDownloadAsTheCodeSays() throws Exception {
        // "unity" is none of the named values, so it takes the path that Config's comment assigns
        // to Unity.
        for (String type : new String[]{"admob", "applovin", "startapp", "unity"}) {
            Config.AD_TYPE = type;
            ActivityImageSlider activity = openReady(wallpaper("ads-" + type, "upload", "a.jpg"));
            // Pressing Home in the set dialog must toast success, and 1500 ms later the slider
            // must still be open.
            SetWallpaperTest.setDialog(activity).findViewById(R.id.Home).performClick();
            assertEquals(type, activity.getString(R.string.msg_success), nextToast());
            later(1500);
            assertFalse(type, activity.isFinishing());

            shadowOf(activity).clickMenuItem(R.id.downlaod);
            assertEquals(type, activity.getString(R.string.snack_bar_saved), nextToast());
            later(1500);
            assertFalse(type, activity.isFinishing());
            // With no ad shown, AdMob and AppLovin leave the download flag set; StartApp and Unity clear it.
            assertEquals(type, type.equals("admob") || type.equals("applovin"), activity.typeInterstitial);
        }
    }

    @Test
    public void interstitialLoadsOnlyWhenBothSettingsAllow() throws Exception {
        Config.AD_TYPE = "applovin";
        // The ad fields are private, so they are read by name through reflection. The AppLovin
        // interstitial exists only when INTERSTITIAL_ON_IMAGE_SLIDER is true and AD_STATUS is
        // "on".
        assertNotNull(ReflectionHelpers.getField(openReady(wallpaper("load", "url", "a.jpg")), "maxInterstitialAd"));
        Config.INTERSTITIAL_ON_IMAGE_SLIDER = false;
        assertNull(ReflectionHelpers.getField(openReady(wallpaper("load", "url", "a.jpg")), "maxInterstitialAd"));
        Config.INTERSTITIAL_ON_IMAGE_SLIDER = true;
        Config.AD_STATUS = "off";
        assertNull(ReflectionHelpers.getField(openReady(wallpaper("load", "url", "a.jpg")), "maxInterstitialAd"));
        Config.AD_STATUS = "on";
        // With startapp, the startAppAd field is filled instead.
        Config.AD_TYPE = "startapp";
        assertNotNull(ReflectionHelpers.getField(openReady(wallpaper("load", "url", "a.jpg")), "startAppAd"));
    }

    @Test
    public void bannerOfTheNetworkFillsItsContainerWhenOn() throws Exception {
        // The default admob setting puts an AdView as the container's first child through
        // Ads.loadBanner.
        ViewGroup banner = openReady(wallpaper("banner", "url", "a.jpg")).findViewById(R.id.banner_ad_view);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        Config.AD_TYPE = "applovin";
        banner = openReady(wallpaper("banner", "url", "a.jpg")).findViewById(R.id.banner_ad_view);
        assertTrue(banner.getChildAt(0) instanceof MaxAdView);
        Config.BANNER_ON_IMAGE_SLIDER = false;
        // With BANNER_ON_IMAGE_SLIDER false, the container is expected to stay empty, matching
        // loadBanner's early return when show is false.
        banner = openReady(wallpaper("banner", "url", "a.jpg")).findViewById(R.id.banner_ad_view);
        assertEquals(0, banner.getChildCount());
    }
}
