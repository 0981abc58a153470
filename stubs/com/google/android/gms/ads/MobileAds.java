// Stand-in for Google Mobile Ads (its API is not served by the registry): no ad service is here.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    /**
     * Never calls the listener, unlike the SDK.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
