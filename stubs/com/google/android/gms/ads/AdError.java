// Stand-in for Google Mobile Ads (its API is not served by the registry): no ad service is here.
package com.google.android.gms.ads;

public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
