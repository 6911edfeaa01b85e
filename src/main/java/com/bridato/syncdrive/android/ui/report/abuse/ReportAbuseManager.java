package com.bridato.syncdrive.android.ui.report.abuse;

import android.content.Context;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.Client;
import com.minonia.auth.AuthenticationManager;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Reports shared content as abusive: posts the share, the item, the reason and the user's text
 * as JSON to the "abuse" resource of the sharing service, signed in as the user.
 */
public class ReportAbuseManager {

    /** Reason codes in the order of the reasons the report screen offers; the last is "other". */
    static final String[] REASONS = {"spam", "offensive", "copyright", "illegal", "other"};

    private final Context context;
    private final Log log;
    private final PreferencesEndPoint preferenceEndPoint;
    private final AuthenticationManager authenticationManager;
    private final ApiConfigManager apiConfigManager;
    private final Client client;

    public ReportAbuseManager(Context context, Log log, PreferencesEndPoint preferenceEndPoint,
            AuthenticationManager authenticationManager, ApiConfigManager apiConfigManager, Client client) {
        this.context = context;
        this.log = log;
        this.preferenceEndPoint = preferenceEndPoint;
        this.authenticationManager = authenticationManager;
        this.apiConfigManager = apiConfigManager;
        this.client = client;
    }

    /** The reason code of the reason at index; an index out of range counts as "other". */
    public static String getReason(int index) {
        return index >= 0 && index < REASONS.length ? REASONS[index] : REASONS[REASONS.length - 1];
    }

    static JSONObject toJson(String shareUid, String name, String reason, String otherReason, String description,
            String link) throws JSONException {
        return new JSONObject().put("shareUid", shareUid).put("name", name).put("reason", reason)
                .put("otherReason", otherReason).put("description", description).put("link", link);
    }

    /**
     * The report screen calls this on its main thread, where the platform refuses network access: the request runs
     * on a thread of its own while the caller waits for its outcome.
     */
    public void reportAbuse(final String shareUid, final String name, final String reason, final String otherReason,
            final String description, final String link) throws ModelException {
        FutureTask<Void> request = new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() throws ModelException {
                post(shareUid, name, reason, otherReason, description, link);
                return null;
            }
        });
        new Thread(request, "ReportAbuse").start();
        try {
            request.get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof ModelException ? (ModelException) e.getCause() : new ModelException(e);
        } catch (InterruptedException e) {
            throw new ModelException(e);
        }
    }

    private void post(String shareUid, String name, String reason, String otherReason, String description,
            String link) throws ModelException {
        HttpURLConnection connection = null;
        try {
            byte[] body = toJson(shareUid, name, reason, otherReason, description, link).toString().getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(apiConfigManager.getCloudsharePublicUrl() + "/abuse").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization", "Bearer " + authenticationManager.getAccessToken());
            connection.setRequestProperty(client.getPlatformHeader(), client.getPlatform());
            connection.setRequestProperty(client.getIdentifierHeader(), client.getIdentifier());
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new ModelException(code, "report abuse failed");
            }
        } catch (IOException | JSONException e) {
            throw new ModelException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
