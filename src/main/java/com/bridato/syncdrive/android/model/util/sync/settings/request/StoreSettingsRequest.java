/*
 * Stores the device's settings on a server in the background and reports the outcome to a
 * SettingsOperationListener. storeSettings starts an AsyncTask whose worker thread first tries to
 * create a remote folder tagged with this device, ignoring any failure, then POSTs a JSON body
 * built from the settings to requestUri. Only a 200 or 202 reply has its body read; its JSON
 * becomes SettingsRequestStatus entries, and the listener gets onStatusList if any entry is an
 * error, otherwise onFinish. Back on the main thread, onPostExecute passes any other status code
 * to onError.
 */
package com.bridato.syncdrive.android.model.util.sync.settings.request;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.Client;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFolderManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.FolderItem;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.ItemRepositoryQuery;
import com.bridato.syncdrive.android.model.util.sync.settings.SettingsManager.SettingsOperationListener;
import com.bridato.syncdrive.android.model.util.sync.settings.request.dto.SettingListDTO;
import com.minonia.p2p.containers.settings.Settings;
import com.minonia.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreSettingsRequest {

    /**
     * Delegates every check to the platform's default HostnameVerifier, so host-name matching
     * behaves as on an unmodified HttpsURLConnection; sendSettingsRequest installs it only on
     * HTTPS connections.
     */
    static final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
        }
    };

    /**
     * Returns a new SettingListDTO without reading its arguments; its empty settings list
     * serializes as {"settings":[]}, which becomes the request body.
     */
    private static SettingListDTO toSettingListDTO(Settings settings, String deviceIdentifier, String modelVersion) {
        return new SettingListDTO();
    }

    /**
     * requestUri must not be null, because isEmpty is called on it directly and would throw on the
     * calling thread before any task starts.
     */
    public static void storeSettings(Context context, final Log log, final Settings settings, final ApiConfigManager apiConfigManager, final RemoteFolderManager remoteFolderManager, final String token, final String requestUri, final String deviceIdentifier, final Client client, final SettingsOperationListener listener) {
        new StringBuilder("requestUri: ").append(requestUri);
        if (!requestUri.isEmpty()) {
            // doInBackground runs on a worker thread and onPostExecute on the main thread, so
            // onError from onPostExecute arrives on the main thread while onStatusList and
            // onFinish from parseResponse arrive on the worker thread.
            new AsyncTask<Void, Void, Integer>() {

                @Override
                protected Integer doInBackground(Void... params) {
                    return registerAndStore();
                }

                // Folder creation is best effort; only the settings request decides the result.
                // httpStatus keeps 500 only if sendSettingsRequest throws, and then the listener
                // gets onError(7) here and onError(500) again from onPostExecute.
                private Integer registerAndStore() {
                    try {
                        // Add the folder carrying this device's identifier
                        ItemRepositoryQuery itemRepositoryQuery = new ItemRepositoryQuery();
                        // The folder goes into the configured default repository at the root path,
                        // named after the current session token and tagged with the device type
                        // and deviceIdentifier.
                        itemRepositoryQuery.setRepositoryName(apiConfigManager.getDefaultRepositoryName());
                        HashMap<String, String> properties = new HashMap<String, String>();
                        properties.put("DeviceType", "Mobile");
                        properties.put("deviceIdentifier", deviceIdentifier);
                        String sessionToken = apiConfigManager.getSessionToken();
                        FolderItem folderItem = new FolderItem();
                        folderItem.setName(sessionToken);
                        folderItem.setParentPath("/");
                        folderItem.setClientAttributes(properties);
                        remoteFolderManager.createFolder(itemRepositoryQuery, folderItem);
                    } catch (Exception ex) {
                        // The settings are stored even if the folder could not be added
                    }

                    int httpStatus = 500;
                    try {
                        httpStatus = sendSettingsRequest(requestUri, token, settings);
                    } catch (Exception ex) {
                        ex.getMessage();
                        if (listener != null) {
                            listener.onError(7);
                        }
                    }
                    return httpStatus;
                }

                @Override
                protected void onPostExecute(Integer httpStatus) {
                    new StringBuilder("HTTPStatus: ").append(httpStatus);
                    // Only 200 and 202 count as success. Other values reach onError unchanged: a
                    // 401 reply gives onError(401), a missing body gives onError(7), and a failure
                    // before any reply leaves -1 and gives onError(-1).
                    if (httpStatus.intValue() != 202 && httpStatus.intValue() != 200 && listener != null) {
                        listener.onError(httpStatus.intValue());
                    }
                    super.onPostExecute(httpStatus);
                }

                // Returns the HTTP status of the POST, 7 when no body could be built, or -1 when
                // it fails before a status is read. Exceptions are caught inside, so a reply other
                // than 200 or 202 still returns its code.
                private int sendSettingsRequest(String requestUri, String token, Settings settings) {
                    int toReturn = -1;
                    HttpURLConnection connection = null;
                    try {
                        URL url = new URL(requestUri);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        if (urlConnection instanceof HttpsURLConnection) {
                            ((HttpsURLConnection) urlConnection).setHostnameVerifier(hostnameVerifier);
                        }
                        urlConnection.setRequestProperty("Content-Type", "application/vnd.bridato.message-1.0+json");
                        // Both timeouts are 1,200,000 ms, that is 20 minutes each for connecting
                        // and for reading.
                        urlConnection.setConnectTimeout(1200000);
                        urlConnection.setReadTimeout(1200000);
                        // With token abc the header reads: NWB token="abc" authVersion="1.0".
                        urlConnection.setRequestProperty("Authorization", String.format("NWB token=\"%s\" authVersion=\"1.0\"", token));
                        // Platform and identifier headers are sent only when non-empty, while
                        // User-Agent is set from getClientId whenever a client is given.
                        if (client != null) {
                            String clientPlatform = client.getPlatform();
                            if (!TextUtils.isEmpty(clientPlatform)) {
                                urlConnection.setRequestProperty("X-Client-Platform", clientPlatform);
                            }
                            String clientId = client.getIdentifier();
                            if (!TextUtils.isEmpty(clientId)){
                                urlConnection.setRequestProperty("X-Client-Identifier", clientId);
                            }

                            urlConnection.setRequestProperty("User-Agent", client.getClientId());
                        }
                        // Enabling output makes getOutputStream switch the request method from GET
                        // to POST.
                        urlConnection.setDoOutput(true);

                        byte[] postBody = buildRequestBody(settings);
                        if (postBody != null) {
                            // The connection is kept once a body exists. It is what the response
                            // is read from and what finally disconnects.
                            connection = urlConnection;
                            OutputStream out = urlConnection.getOutputStream();
                            try {
                                out.write(postBody);
                            } finally {
                                out.close();
                            }
                        }

                        // No request body could be sent
                        if (connection == null) {
                            // Reached only when buildRequestBody returned null; nothing was sent
                            // or opened, so nothing needs disconnecting, and onPostExecute turns 7
                            // into onError(7).
                            return 7;
                        }
                        toReturn = connection.getResponseCode();
                        // The thrown exception skips reading the body; the catch below swallows it
                        // while toReturn keeps the received code for onPostExecute to report.
                        if ((toReturn != 200) && (toReturn != 202)) {
                            throw new Exception("Get Settings API response is " + toReturn + " that is not OK!");
                        }
                        StringBuilder loggerDebugMessage = new StringBuilder("\n Response received: \n");
                        switch (toReturn) {
                            case 200:
                                loggerDebugMessage.append("Store Settings response status code OK");
                                break;
                            case 201:
                                loggerDebugMessage.append("Store Settings response status code Data ADDED");
                                break;
                            case 202:
                                loggerDebugMessage.append("ACCEPTED");
                                break;
                            case 400:
                                loggerDebugMessage.append("Store Settings response status code bad request");
                                break;
                            case 401:
                                loggerDebugMessage.append("Store Settings response status code unauthorized");
                                break;
                            case 503:
                                loggerDebugMessage.append("Store Settings response status code service not available");
                                break;
                            default:
                                loggerDebugMessage.append("Store Settings response status code UNKNOWN - " + toReturn);
                                break;
                        }
                        // An exception while parsing, such as from an empty body, is caught below
                        // and the success code is still returned, so neither onFinish nor onError
                        // is called in that case.
                        InputStream response = connection.getInputStream();
                        parseResponse(response);
                    } catch (Exception e) {
                        new StringBuilder("\nStoreSettings request failed to: ").append(requestUri).append(" because: ").append(e);
                    } finally {
                        // connection is non-null only once a body was written, so disconnect runs
                        // exactly for requests that were sent.
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }

                    return toReturn;
                }

                // Flattens the top-level values of the reply object into one array and expects
                // each to be an array of result objects. A value that is not an array, or an
                // object missing a required field, adds one INTERNAL_PARSING_ERROR entry and
                // reading goes on. Entry order follows JSONObject key iteration.
                private void parseResponse(InputStream response) throws IOException, JSONException {
                    ArrayList<SettingsRequestStatus> statusList = new ArrayList<SettingsRequestStatus>();
                    JSONObject jsonResponse = readJson(response);
                    Iterator<?> keys = jsonResponse.keys();
                    JSONArray array = new JSONArray();
                    // For
                    // {"r":[{"status":"success","correlationId":"c1","id":"9","parentId":"1"}]}
                    // the array holds one inner array, giving one entry with payload 9 and summary
                    // 1, and then onFinish.
                    while (keys.hasNext()) {
                        array.put(jsonResponse.get((String) keys.next()));
                    }

                    boolean errorFound = false;
                    SettingsResponse output = new SettingsResponse();
                    for (int current = 0; current < array.length(); current++) {
                        JSONArray currentArray = null;
                        try {
                            currentArray = array.getJSONArray(current);
                        } catch (JSONException ex) {
                            SettingsRequestStatus status = new SettingsRequestStatus();
                            status.status = "error";
                            status.type = "ALL";
                            status.message = "INTERNAL_PARSING_ERROR";
                            status.details = "INTERNAL_PARSING_ERROR";
                            statusList.add(status);
                            errorFound = true;
                        }
                        // currentArray stays null after a failed getJSONArray, which skips this
                        // loop for that value.
                        for (int index = 0; currentArray != null && index < currentArray.length(); index++) {
                            try {
                                SettingsRequestStatus status = new SettingsRequestStatus();
                                JSONObject currentObject = currentArray.getJSONObject(index);
                                // correlationId is kept in the type field. The error field is read
                                // as text and parsed again as an object holding code and message.
                                // Entries whose status is neither error nor success are added with
                                // only status and type set.
                                status.status = currentObject.getString("status");
                                status.type = currentObject.getString("correlationId");
                                if ("error".equals(status.status)) {
                                    JSONObject error = new JSONObject(currentObject.getString("error"));
                                    status.message = error.getString("code");
                                    status.details = error.getString("message");
                                    errorFound = true;
                                } else if ("success".equals(status.status)) {
                                    status.payload = currentObject.getString("id");
                                    status.summary = currentObject.getString("parentId");
                                }
                                statusList.add(status);
                            } catch (JSONException ex) {
                                SettingsRequestStatus status = new SettingsRequestStatus();
                                status.status = "error";
                                status.type = "ALL";
                                status.message = "INTERNAL_PARSING_ERROR";
                                status.details = "INTERNAL_PARSING_ERROR";
                                statusList.add(status);
                                errorFound = true;
                            }
                        }
                    }
                    // Called once after every top-level value is read, with the full list. Any
                    // error makes it onStatusList. An empty response object gives onFinish.
                    if (errorFound) {
                        listener.onStatusList(statusList);
                    } else {
                        listener.onFinish();
                    }
                }

                // Joins lines without separators, which keeps JSON intact because raw line breaks
                // cannot occur inside JSON strings. The reader uses the platform default charset,
                // and closing the buffered stream also closes the connection's input.
                private JSONObject readJson(InputStream input) throws IOException, JSONException {
                    BufferedInputStream bis = null;
                    try {
                        bis = new BufferedInputStream(input);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(bis));
                        StringBuilder response = new StringBuilder();
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }
                        return new JSONObject(response.toString());
                    } finally {
                        if (bis != null) {
                            bis.close();
                        }
                    }
                }

                // Returns the UTF-8 bytes of the DTO's JSON text, or null when the DTO or its text
                // is null or the encoding is rejected; null makes sendSettingsRequest return 7
                // without sending.
                private byte[] buildRequestBody(Settings settings) {
                    byte[] postBody = null;
                    String modelVersion = SettingsRequestManager.getVersion();
                    SettingListDTO requestBodyDTO = toSettingListDTO(settings, deviceIdentifier, modelVersion);
                    if (requestBodyDTO != null) {
                        String jsonString = requestBodyDTO.toString();
                        if (jsonString != null) {
                            try {
                                postBody = jsonString.getBytes("UTF-8");
                            } catch (UnsupportedEncodingException e1) {
                            }
                        }
                    }
                    return postBody;
                }

                    class SettingsResponse {

                        ArrayList<SettingsRequestStatus> statuses;

                        public SettingsResponse() {
                            statuses = new ArrayList<SettingsRequestStatus>();
                        }
                    }
            }.execute(null, null, null);
        } else {
            // An empty requestUri starts no task and reports onError(1) at once on the calling
            // thread.
            if (listener != null) {
                listener.onError(1);
            }
        }
    }
}
