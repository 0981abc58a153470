// Stand-in for the StartApp SDK (not served by the registry): no ad service is here, so nothing
// is loaded and showAd shows nothing.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppAd {

    public StartAppAd(Context context) {
    }

    public boolean showAd() {
        // Always false here, and nothing is shown.
        return false;
    }
}
