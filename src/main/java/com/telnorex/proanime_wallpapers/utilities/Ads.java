/*
 * Builds a banner for the network that Config.AD_TYPE names, puts it into the activity's
 * banner_ad_view container and loads it. The activity's layout must already be set, because the
 * container is looked up on every call.
 */
package com.telnorex.proanime_wallpapers.utilities;

import static com.telnorex.proanime_wallpapers.utilities.Config.ADMOB_BANNER_UNIT_ID;
import static com.telnorex.proanime_wallpapers.utilities.Config.AD_STATUS;
import static com.telnorex.proanime_wallpapers.utilities.Config.AD_TYPE;
import static com.telnorex.proanime_wallpapers.utilities.Config.APPLOVIN_BANNER_UNIT_ID;

import android.app.Activity;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.telnorex.proanime_wallpapers.R;

public class Ads {

    private final Activity activity;

    public Ads(Activity activity) {
        this.activity = activity;
    }

    /**
     * Puts a banner of AD_TYPE's network into the screen's banner container and loads it. Only
     * AdMob and AppLovin have banners here.
     */
    public void loadBanner(boolean show) {
        // show is the caller's per-screen switch and AD_STATUS the global one; if either is off,
        // the container is left untouched.
        if (!show || !AD_STATUS.equals("on")) {
            return;
        }
        FrameLayout container = activity.findViewById(R.id.banner_ad_view);
        if (AD_TYPE.equals("admob")) {
            AdView adView = new AdView(activity);
            adView.setAdUnitId(ADMOB_BANNER_UNIT_ID);
            adView.setAdSize(AdSize.BANNER);
            // Clearing the container first means a repeated call replaces the earlier banner
            // instead of adding a second one.
            container.removeAllViews();
            container.addView(adView);
            adView.loadAd(Tools.getAdRequest(activity));
        } else if (AD_TYPE.equals("applovin")) {
            MaxAdView maxAdView = new MaxAdView(APPLOVIN_BANNER_UNIT_ID, activity);
            container.removeAllViews();
            container.addView(maxAdView);
            maxAdView.loadAd();
        }
    }
}
