package ly.count.android.api;

import android.content.Context;

import com.minonia.util.Log;

import java.util.Map;

/**
 * Stand-in for the Countly analytics library, which is not served by any repository. It takes the
 * calls that CountlyImplementation makes and sends nothing.
 */
public class Countly {

    private static final Countly INSTANCE = new Countly();

    public static Countly sharedInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey, String serverUrl, String deviceId, Object idMode, int sessionInterval,
            int eventQueueSize, Log log) {
    }

    public void setEnabled(boolean enabled) {
    }

    public void onStart() {
    }

    public void recordEvent(String key, Map<String, String> segmentation, int count) {
    }
}
