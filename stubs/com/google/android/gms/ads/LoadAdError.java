// Stand-in for Google Mobile Ads (its API is not served by the registry): no ad service is here.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }
}
