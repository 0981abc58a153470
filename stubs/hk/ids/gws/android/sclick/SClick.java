// Stand-in for the SClick library (not served by the registry): drops repeated clicks.
package hk.ids.gws.android.sclick;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class SClick {

    private static final Map<String, Long> lastPass = new HashMap<>();

    /**
     * False when the same key passed less than ms ago, else true (and the key passes now).
     */
    public static synchronized boolean check(String key, long ms) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastPass.get(key);
        if (last != null && now - last < ms) {
            return false;
        }
        lastPass.put(key, now);
        return true;
    }
}
