/*
 * Sends each recorded event at once as its own form POST on one daemon worker thread, once init
 * has named a server; the fields are shared under the instance lock.
 */
package ly.count.android.api;

import android.content.Context;

import com.minonia.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Countly analytics library, which is not served by any repository. It takes the
 * calls that CountlyImplementation makes; once init has named the server, each recorded event goes
 * to it on a worker thread, as a form POST to {serverUrl}/i with app_key, device_id and events (a JSON
 * array of one {key, count, segmentation}). Sending is off until init and while setEnabled(false).
 */
public class Countly {

    private static final String TAG = "Countly";
    private static final Countly INSTANCE = new Countly();

    private final ExecutorService sender = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });
    private String appKey;
    private String serverUrl;
    private String deviceId;
    private boolean enabled = true;
    private Log log;

    public static Countly sharedInstance() {
        return INSTANCE;
    }

    /**
     * Ignores context, idMode, sessionInterval and eventQueueSize in this stub, whereas the
     * Countly SDK queues events and sends them in batches.
     */
    public synchronized void init(Context context, String appKey, String serverUrl, String deviceId, Object idMode,
            int sessionInterval, int eventQueueSize, Log log) {
        this.appKey = appKey;
        this.serverUrl = serverUrl;
        this.deviceId = deviceId != null ? deviceId : UUID.randomUUID().toString();
        this.log = log;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Empty in this stub; the Countly SDK's onStart begins a session.
     */
    public void onStart() {
    }

    public synchronized void recordEvent(String key, Map<String, String> segmentation, int count) {
        if (!enabled || serverUrl == null) {
            return;
        }
        try {
            JSONObject event = new JSONObject().put("key", key).put("count", count)
                    .put("segmentation", new JSONObject(segmentation));
            final String url = serverUrl + "/i";
            final String form = "app_key=" + URLEncoder.encode(String.valueOf(appKey), "UTF-8") + "&device_id="
                    + URLEncoder.encode(deviceId, "UTF-8") + "&events="
                    + URLEncoder.encode(new JSONArray().put(event).toString(), "UTF-8");
            final Log log = this.log;
            sender.execute(() -> send(url, form, log));
        } catch (Exception e) {
            if (log != null) {
                log.e(TAG, "event not sent:", key, e);
            }
        }
    }

    private static void send(String url, String form, Log log) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            connection.disconnect();
            if (status >= 300 && log != null) {
                log.w(TAG, "the server answered", status);
            }
        } catch (Exception e) {
            if (log != null) {
                log.e(TAG, "event not sent:", e);
            }
        }
    }
}
