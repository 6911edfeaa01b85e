// A stand-in for the analytics server that the client configuration's <analytics><url> names, keeping the events it is sent.
package stubs.syncdrive;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * /analytics/ takes POST i, a form with app_key (the configuration's {@link #APP_KEY}), device_id and events (a JSON
 * array of {key, count, segmentation}), and keeps each event with the device_id it came from.
 */
final class AnalyticsService implements SyncDriveServer.Service {

    /** The app key that the client configuration gives the app, and that each request must carry. */
    static final String APP_KEY = "syncdrive-local";

    /** the events received, each as sent plus its device_id */
    private final List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();

    /** The events received so far, each as sent ({key, count, segmentation}) plus its device_id. */
    final synchronized List<Map<String, Object>> events() {
        return new ArrayList<Map<String, Object>>(events);
    }

    @Override
    public void handle(SyncDriveServer server, HttpExchange ex, String path, Map<String, List<String>> query, byte[] body)
            throws IOException, SyncDriveServer.Failure {
        if (!"i".equals(path) || !"POST".equals(ex.getRequestMethod())) {
            throw new SyncDriveServer.Failure(404, 4045, "no analytics operation " + path);
        }
        Map<String, List<String>> form = SyncDriveServer.form(new String(body, StandardCharsets.UTF_8));
        if (!APP_KEY.equals(SyncDriveServer.one(form, "app_key")) || SyncDriveServer.one(form, "events") == null) {
            throw new SyncDriveServer.Failure(400, 4002, "events need the app key and the events");
        }
        List<Map<String, Object>> received = new Gson().fromJson(SyncDriveServer.one(form, "events"),
                new TypeToken<List<Map<String, Object>>>() { }.getType());
        synchronized (this) {
            for (Map<String, Object> event : received) {
                Map<String, Object> kept = new LinkedHashMap<String, Object>(event);
                kept.put("device_id", SyncDriveServer.one(form, "device_id"));
                events.add(kept);
            }
        }
        SyncDriveServer.sendJson(ex, 200, "{\"result\":\"Success\"}");
    }
}
