// Stand-in for Unity Ads (not served by the registry): no ad service is here, so no placement is
// ever ready and a show reports its failure to the listener.
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {

    public enum UnityAdsShowCompletionState {SKIPPED, COMPLETED}

    public enum UnityAdsShowError {NOT_INITIALIZED, NOT_READY}

    public static boolean isReady(String placementId) {
        return false;
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        // Fails at once with NOT_READY, whereas the SDK shows a loaded ad.
        listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "No ad service here");
    }
}
