// Stand-in for Google Mobile Ads (its API is not served by the registry): no ad service is here.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
