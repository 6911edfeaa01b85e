/*
 * Fetches settings over an authenticated HTTP GET and reports the outcome to a
 * SettingsOperationListener. requestSettings checks the URI and starts GetSettingsTask, whose
 * background step sends the request, reads the body as one JSON object and passes each top-level
 * value to saveSettings as an array of entries. saveSettings optionally filters entries by folder,
 * merges each entry's payload array into one array per known type, and collects a
 * SettingsRequestStatus for each entry that fails to parse. Parse success ends in onFinish, parse
 * failures in onStatusList, and HTTP or connection failures in onError, which onPostExecute sends
 * for every status other than 200 and 202.
 */
package com.bridato.syncdrive.android.model.util.sync.settings.request;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.configuration.Client;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.RestoreUtils;
import com.bridato.syncdrive.android.model.util.sync.settings.SettingsManager.SettingsOperationListener;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;
import com.minonia.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSettingsRequest {


    /**
     * Captured once when the class loads and set on each HTTPS connection in sendGetRequest, so
     * hostname checks follow the platform default verifier as it stood at that moment.
     */
    private static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Builds the error status for an entry or type that fails; with type "wifis" both payload and
     * details read "wifis: parsing error", and a null type gives "null: parsing error". message
     * and summary stay unset.
     */
    private static SettingsRequestStatus parsingErrorStatus(String type) {
        SettingsRequestStatus status = new SettingsRequestStatus();
        status.status = "error";
        status.type = type;
        status.payload = type + ": parsing error";
        status.details = type + ": parsing error";
        return status;
    }

    /**
     * An empty or null uri reports onError(1) at once and starts no task; otherwise every later
     * outcome reaches the listener from the task. With a null listener the empty-uri case is
     * silent.
     */
    public static void requestSettings(Context context, Log log, RestoreUtils.MobileFolder folder, String token, String uri,
                                Client client, MobileContentTransfer mct,
                                SettingsOperationListener listener) {
        new StringBuilder("requestUri: ").append(uri);
        if (TextUtils.isEmpty(uri)) {
            if (listener != null) {
                listener.onError(1);
            }
        } else {
            // A new task is needed per call because an AsyncTask instance can be executed only
            // once; doInBackground ignores the three null arguments.
            new GetSettingsTask(uri, token, log, listener, folder, context, mct, client).execute(null, null, null);
        }
    }

    /**
     * Request and parsing run in doInBackground on a worker thread, so onFinish, onStatusList and
     * onError(7) reach the listener from that thread, while onPostExecute reports HTTP failures on
     * the main thread.
     */
    private static class GetSettingsTask extends AsyncTask<Object, Void, Integer> {

        private final String uri;

        private final String authToken;

        private final Log log;

        private final SettingsOperationListener listener;
        /**
         * When non-null, saveSettings keeps only entries whose deviceIdentifier ends with this
         * folder's suffix; SettingsRequestManager passes null when the URL already names a device.
         */
        private final RestoreUtils.MobileFolder folder;
        /**
         * Used only for its package name in the folder suffix.
         */
        private final Context context;
        private final MobileContentTransfer transfer;
        private final Client client;

        GetSettingsTask(String uri, String authToken, Log log, SettingsOperationListener listener,
                        RestoreUtils.MobileFolder folder, Context context, MobileContentTransfer transfer, Client client) {
            this.uri = uri;
            this.authToken = authToken;
            this.log = log;
            this.listener = listener;
            this.folder = folder;
            this.context = context;
            this.transfer = transfer;
            this.client = client;
        }

        @Override
        protected Integer doInBackground(Object... voids) {
            return performRequest();
        }

        @Override
        protected void onPostExecute(Integer httpStatus) {
            new StringBuilder("HTTPStatus: ").append(httpStatus);
            // Only 200 and 202 count as success. Any other value, including -1 when no response
            // code was read and 500 from performRequest, goes to onError as the code itself.
            if (httpStatus != HttpURLConnection.HTTP_ACCEPTED && httpStatus != HttpURLConnection.HTTP_OK && listener != null) {
                listener.onError(httpStatus);
            }
            super.onPostExecute(httpStatus);
        }

        /**
         * If an exception escapes sendGetRequest, the listener gets code 7 here and then, because
         * 500 is returned, also onError(500) from onPostExecute.
         */
        private Integer performRequest() {
            try {
                return sendGetRequest(uri, authToken);
            } catch (Exception e) {
                e.getMessage();
                if (listener != null) {
                    listener.onError(7);
                }
                return HttpURLConnection.HTTP_INTERNAL_ERROR;
            }
        }

        /**
         * Returns the HTTP status, or -1 if the connection failed before a status was read.
         * Non-success statuses are thrown as an exception so the single catch handles them; that
         * catch calls onError(7) only when the status was 200 or 202, and leaves other codes to
         * onPostExecute.
         */
        private int sendGetRequest(String uriString, String authToken) {
            HttpURLConnection urlConnection = null;
            int HTTPResponseCode = -1;

            try {
                URL uri = new URL(uriString);
                urlConnection = (HttpURLConnection) uri.openConnection();

                if (urlConnection instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) urlConnection).setHostnameVerifier(hostnameVerifier);
                }
                // Connect and read each time out after 10000 ms; a timeout throws before a status
                // is stored, so the method returns -1.
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(10000);
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);

                // With token abc the header reads NWB token="abc" authVersion="1.0"; a null token
                // yields the text null inside the quotes.
                urlConnection.setRequestProperty("Authorization", String.format("NWB token=\"%s\" authVersion=\"1.0\"", authToken));

                // Platform and identifier headers are sent only when non-empty, while User-Agent
                // is set from getClientId whenever a client is present.
                if (client != null) {
                    String platform = client.getPlatform();
                    if (!TextUtils.isEmpty(platform)) {
                        urlConnection.setRequestProperty("X-Client-Platform", platform);
                    }
                    String id = client.getIdentifier();
                    if (!TextUtils.isEmpty(id)) {
                        urlConnection.setRequestProperty("X-Client-Identifier", id);
                    }
                    urlConnection.setRequestProperty("User-Agent", client.getClientId());
                }
                // getResponseCode sends the request, so every header has to be set before this
                // call; a connected HttpURLConnection rejects new request properties.
                HTTPResponseCode = urlConnection.getResponseCode();
                if ((HTTPResponseCode == HttpURLConnection.HTTP_ACCEPTED)
                        || (HTTPResponseCode == HttpURLConnection.HTTP_OK)) {
                    // The body is read and fully parsed while the connection is still open;
                    // disconnect in finally runs only afterwards.
                    InputStream stream = urlConnection.getInputStream();
                    parseResponse(stream);
                } else {
                    throw new Exception("Get Settings API response is " + HTTPResponseCode + " that is not OK!");
                }

                // Reached only after a 200 or 202 response, because every other code has thrown
                // above.
                StringBuilder strRes = new StringBuilder("\n Response received: \n");
                switch (HTTPResponseCode) {
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                        strRes.append("Get Settings response status code bad request");
                        break;
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        strRes.append("Get Settings response status code unauthorized");
                        break;
                    case HttpURLConnection.HTTP_OK:
                        strRes.append("Get Settings response status code OK");
                        break;
                    case HttpURLConnection.HTTP_UNAVAILABLE:
                        strRes.append("Get Settings response status code service not available");
                        break;
                    case HttpURLConnection.HTTP_ACCEPTED:
                        strRes.append("ACCEPTED");
                        break;
                    case HttpURLConnection.HTTP_CREATED:
                        strRes.append("Get Settings response status code Data ADDED");
                        break;
                    default:
                        strRes.append("Get Settings response status code UNKNOWN - ");
                        strRes.append(HTTPResponseCode);
                }
            } catch (Exception e) {
                new StringBuilder("\nGetSettings request failed to: ")
                        .append(uriString).append(" because: ").append(e);
                // A 200 or 202 status at this point means the failure came from reading or parsing
                // the body, so the listener hears code 7; for any other code onPostExecute reports
                // the status instead.
                if (((HTTPResponseCode == HttpURLConnection.HTTP_ACCEPTED)
                        || (HTTPResponseCode == HttpURLConnection.HTTP_OK)) && listener != null) {
                    listener.onError(7);
                }
            } finally {
                // Runs on every path, including thrown non-success statuses and parse failures.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            // The caught exception is not rethrown, so callers see only this code.
            return HTTPResponseCode;
        }

        /**
         * Flattens the top-level object: each value, whatever its key, is appended in key
         * iteration order, and saveSettings later requires each one to be a JSON array of entry
         * objects. For {"a":[e1],"b":[e2,e3]} the result is [[e1],[e2,e3]].
         */
        private void parseResponse(InputStream responseBody)
                throws IOException, JSONException {
            JSONObject stringResult = readJsonObject(responseBody);
            // A null result means the body was not a valid JSON object or parsing ran out of
            // memory; it is reported as code 7 and saveSettings never runs.
            if (stringResult == null) {
                listener.onError(7);
                return;
            }
            Iterator<String> it = stringResult.keys();
            JSONArray detailArray = new JSONArray();
            while (it.hasNext()) {
                String key = it.next();
                Object arrayValue = stringResult.get(key);
                detailArray.put(arrayValue);
            }
            saveSettings(detailArray);
        }

        /**
         * Each entry needs the string fields type, deviceUid, deviceIdentifier, updated, version
         * and payload, where payload is itself a JSON array in text form. Payloads of the same
         * type across entries are concatenated, so two "wifis" entries carrying 2 and 3 objects
         * give one wifis array of 5.
         */
        private void saveSettings(JSONArray detailArray) {
            JSONArray apps = null;
            JSONArray bookmarks = null;
            JSONArray emailaccounts = null;
            JSONArray alarmclocks = null;
            JSONArray rings = null;
            JSONArray wallpapers = null;
            JSONArray wifis = null;
            JSONArray userdictionary = null;
            String typeValue = null;
            JSONObject detailPayload = new JSONObject();
            ArrayList<SettingsRequestStatus> statusBuilder = new ArrayList<>();
            boolean isError = false;
            // Any non-null folder turns on filtering; the suffix is "|" + package name + "|" +
            // folder uid, so package pkg and uid f1 keep only identifiers ending in |pkg|f1.
            boolean isForDefaultFolder = folder != null;
            String folderSuffix = null;
            if (isForDefaultFolder) {
                String folderUid = folder.getFolderUid();
                folderSuffix = "|" + context.getPackageName() + "|" + folderUid;
            }

            for (int index = 0; index < detailArray.length(); index++) {
                JSONArray jsonArray;
                try {
                    // A top-level value that is not an array stops the whole pass with code 7, so
                    // neither onFinish nor onStatusList follows, even for entries merged before
                    // it.
                    jsonArray = detailArray.getJSONArray(index);
                } catch (JSONException e) {
                    listener.onError(7);
                    return;
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Reset per entry so an error status never carries the type of a previous
                    // entry.
                    typeValue = null;
                    try {
                        JSONObject aServer = jsonArray.getJSONObject(i);
                        // getString throws when a field is missing, so an entry lacking any of
                        // these six fields becomes a parsing error status instead of being merged.
                        typeValue = aServer.getString("type");
                        String deviceUidValue = aServer.getString("deviceUid");
                        String deviceIdValue = aServer.getString("deviceIdentifier");
                        String updatedValue = aServer.getString("updated");
                        String versionValue = aServer.getString("version");
                        String payloadValue = aServer.getString("payload");

                        new StringBuilder("Device Uid ").append(deviceUidValue).append(" Updated ").append(updatedValue).append(" Version ").append(versionValue);

                        // only entries of the requested folder are taken
                        if (isForDefaultFolder) {
                            boolean isRequestedFolder =
                                    (deviceIdValue != null) && deviceIdValue.endsWith(folderSuffix);
                            if (!isRequestedFolder) {
                                continue;
                            }
                        }
                        // Types outside the eight cases match nothing and are skipped without an
                        // error status.
                        switch (typeValue) {
                            case "alarms":
                                if (alarmclocks == null) {
                                    // The first payload of a type is taken whole; later ones are
                                    // appended element by element, and each element must be a JSON
                                    // object, otherwise the entry becomes a parsing error and the
                                    // elements appended before the failure stay in the array.
                                    alarmclocks = new JSONArray(payloadValue);
                                } else {
                                    JSONArray alarmclocksTemp = new JSONArray(payloadValue);
                                    for (int idx = 0; idx < alarmclocksTemp.length(); idx++) {
                                        alarmclocks.put(alarmclocksTemp.getJSONObject(idx));
                                    }
                                }
                                break;
                            case "ringtones":
                                if (rings == null) {
                                    rings = new JSONArray(payloadValue);
                                } else {
                                    JSONArray ringtonesTemp = new JSONArray(payloadValue);
                                    for (int idx = 0; idx < ringtonesTemp.length(); idx++) {
                                        rings.put(ringtonesTemp.getJSONObject(idx));
                                    }
                                }
                                break;
                            case "wallpapers":
                                if (wallpapers == null) {
                                    wallpapers = new JSONArray(payloadValue);
                                } else {
                                    JSONArray wallpapersTemp = new JSONArray(payloadValue);
                                    for (int idx = 0; idx < wallpapersTemp.length(); idx++) {
                                        wallpapers.put(wallpapersTemp.getJSONObject(idx));
                                    }
                                }
                                break;
                            case "applications":
                                if (apps == null) {
                                    apps = new JSONArray(payloadValue);
                                } else {
                                    JSONArray appsTemp = new JSONArray(payloadValue);
                                    for (int idx = 0; idx < appsTemp.length(); idx++) {
                                        apps.put(appsTemp.getJSONObject(idx));
                                    }
                                }
                                break;
                            case "emailaccounts":
                                if (emailaccounts == null) {
                                    emailaccounts = new JSONArray(payloadValue);
                                } else {
                                    JSONArray emailaccountsTemp = new JSONArray(payloadValue);
                                    for (int idx = 0; idx < emailaccountsTemp.length(); idx++) {
                                        emailaccounts.put(emailaccountsTemp.getJSONObject(idx));
                                    }
                                }
                                break;
                            case "bookmarks":
                                if (bookmarks == null) {
                                    bookmarks = new JSONArray(payloadValue);
                                } else {
                                    JSONArray bookmarksTemp = new JSONArray(payloadValue);
                                    for (int idx = 0; idx < bookmarksTemp.length(); idx++) {
                                        bookmarks.put(bookmarksTemp.getJSONObject(idx));
                                    }
                                }
                                break;
                            case "wifis":
                                if (wifis == null) {
                                    wifis = new JSONArray(payloadValue);
                                } else {
                                    JSONArray wifiTemp = new JSONArray(payloadValue);
                                    for (int idx = 0; idx < wifiTemp.length(); idx++) {
                                        wifis.put(wifiTemp.getJSONObject(idx));
                                    }
                                }
                                break;
                            case "userdictionaries":
                                if (userdictionary == null) {
                                    userdictionary = new JSONArray(payloadValue);
                                } else {
                                    JSONArray userTemp = new JSONArray(payloadValue);
                                    for (int idx = 0; idx < userTemp.length(); idx++) {
                                        userdictionary.put(userTemp.getJSONObject(idx));
                                    }
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        // One bad entry makes the run end in onStatusList, yet later entries are
                        // still read and merged.
                        isError = true;
                        // If "type" itself failed to read, typeValue is null.
                        statusBuilder.add(parsingErrorStatus(typeValue));
                    }
                }
            }
            // Output keys match the entry types except that alarms go under alarmclocks and
            // userdictionaries under userdictionary; each error status still names the entry type.
            if (apps != null) {
                try {
                    detailPayload.put("applications", apps);
                } catch (JSONException e) {
                    isError = true;
                    statusBuilder.add(parsingErrorStatus("applications"));
                }
            }
            if (bookmarks != null) {
                try {
                    detailPayload.put("bookmarks", bookmarks);
                } catch (JSONException e) {
                    isError = true;
                    statusBuilder.add(parsingErrorStatus("bookmarks"));
                }
            }
            if (rings != null) {
                try {
                    detailPayload.put("ringtones", rings);
                } catch (JSONException e) {
                    isError = true;
                    statusBuilder.add(parsingErrorStatus("ringtones"));
                }
            }
            if (alarmclocks != null) {
                try {
                    detailPayload.put("alarmclocks", alarmclocks);
                } catch (JSONException e) {
                    isError = true;
                    statusBuilder.add(parsingErrorStatus("alarms"));
                }
            }
            if (wallpapers != null) {
                try {
                    detailPayload.put("wallpapers", wallpapers);
                } catch (JSONException e) {
                    isError = true;
                    statusBuilder.add(parsingErrorStatus("wallpapers"));
                }
            }
            if (emailaccounts != null) {
                try {
                    detailPayload.put("emailaccounts", emailaccounts);
                } catch (JSONException e) {
                    isError = true;
                    statusBuilder.add(parsingErrorStatus("emailaccounts"));
                }
            }
            if (wifis != null) {
                try {
                    detailPayload.put("wifis", wifis);
                } catch (JSONException e) {
                    isError = true;
                    statusBuilder.add(parsingErrorStatus("wifis"));
                }
            }
            if (userdictionary != null) {
                try {
                    detailPayload.put("userdictionary", userdictionary);
                } catch (JSONException e) {
                    isError = true;
                    statusBuilder.add(parsingErrorStatus("userdictionaries"));
                }
            }
            System.gc();
            // onFinish comes only when no entry or type failed; otherwise onStatusList receives
            // every collected status and onFinish is skipped. With a null listener the outcome is
            // dropped.
            if (!isError) {
                if (listener != null) {
                    listener.onFinish();
                }
            } else {
                if (listener != null) {
                    listener.onStatusList(statusBuilder);
                }
            }
        }

        /**
         * Joins all lines without separators and parses the text as one JSON object, returning
         * null when it is not valid JSON or parsing runs out of memory. Bytes are decoded with the
         * platform default charset, and closing the buffered stream in finally also closes the
         * connection's input stream.
         */
        private JSONObject readJsonObject(InputStream strContent) throws IOException {
            JSONObject detailList = null;
            BufferedInputStream bio1 = null;
            try {
                bio1 = new BufferedInputStream(strContent);
                BufferedReader stringResultReader = new BufferedReader(new InputStreamReader(bio1));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = stringResultReader.readLine()) != null) {
                    sb.append(line);
                }
                try {
                    detailList = new JSONObject(sb.toString());
                } catch (JSONException e) {
                    new StringBuilder("JSON Exception : ").append(e.getMessage());
                } catch (OutOfMemoryError e) {
                    new StringBuilder("OutOfMemory Exception : ").append(e.getMessage());
                }
            } finally {
                if (bio1 != null) {
                    bio1.close();
                }
            }
            return detailList;
        }
    }

}
