/*
 * Keeps the device's GCM registration id known to the notifier backend. It posts the id with user
 * and device details, stores the id the backend accepted, and sets an AlarmManager alarm for the
 * next registration. The delay comes from the server's regScheduleHours on success, or from a
 * doubling backoff kept in preferences on failure. An alarm firing, or a delay below one
 * millisecond, makes GcmRegistrationReceiver start the registration service with the REGISTER
 * action. GcmIntentService answers that action by calling getLastRegId, registerRegId and
 * scheduleRetry here. Scheduling and cancelling alarms are synchronized on this instance.
 */
package com.bridato.syncdrive.android.ui.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.LabConfigHelper;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.bridato.syncdrive.android.model.util.listeners.GcmState;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class GcmRegistrationManager {

    /**
     * Request code shared by the alarm's PendingIntent and the FLAG_NO_CREATE lookup, so
     * cancelAlarm finds the alarm set earlier.
     */
    private static final int REGISTER_ALARM_ID = 231321243;

    /**
     * The first retry delay, returned by advanceBackoff when no backoff is stored.
     */
    private static final long DEFAULT_REG_BACKOFF_MS = 15 * 60 * 1000L; // 15min
    /**
     * Ceiling for every backoff value written to preferences.
     */
    private static final long MAX_REG_BACKOFF_MS = 24 * 60 * 60 * 1000L; // 24h

    /**
     * Preference key for the id the backend last answered with SUCCESS. getLastRegId reads it for
     * comparison with the cached id.
     */
    private static final String KEY_REG_ID = "last_regid_backend";
    private static final String KEY_REG_BACKOFF_MS = "backoff_delay_ms";
    /**
     * Holds each scheduled alarm's absolute wall-clock time in milliseconds.
     */
    private static final String KEY_REG_ALARM_TIMESTAMP_MS = "last_reg_alarm_ts_ms";

    /**
     * Marks that postRegistration has not yet chosen a delay, so its catch blocks know whether to
     * take a backoff.
     */
    private static final long NO_REG_ALARM_SCHEDULED = -1L;
    /**
     * GCM registration will be executed immediately
     */
    private static final long EXECUTE_REG_NOW = 0L;
    /**
     * The constructor always replaces this copied static value with the resource. A
     * SENDER_ID_BLACKLISTED reply can replace it again.
     */
    private String senderId = GcmIntentService.sSenderId;
    private final Context context;
    private final Log log;
    private final GcmState gcmState;
    private final LabConfigHelper labConfigHelper;
    final AuthenticationStorage authenticationStorage;
    final PreferencesEndPoint preferencesEndPoint;

    private final ApiConfigManager apiConfigManager;
    private final AlarmManager alarmManager;

    @Inject
    public GcmRegistrationManager(Context context, Log log, GcmState gcmState,
            PreferencesEndPoint preferencesEndPoint, PreferenceManager preferenceManager,
            AlarmManager alarmManager, AuthenticationStorage authenticationStorage,
            LabConfigHelper labConfigHelper,
            ApiConfigManager apiConfigManager) {
        this.context = context;
        this.log = log;
        this.gcmState = gcmState;
        this.preferencesEndPoint = preferencesEndPoint;
        this.alarmManager = alarmManager;
        this.authenticationStorage = authenticationStorage;
        this.labConfigHelper = labConfigHelper;
        this.apiConfigManager = apiConfigManager;
        senderId = context.getApplicationContext().getString(R.string.gcm_sender_id);
    }

    /**
     * Does nothing unless logged in. The post runs on an AsyncTask. A successful post clears the
     * backoff, and onPostExecute schedules the next alarm from the returned delay.
     */
    final void registerRegId(final String regId) {
        boolean isLoggedIn = authenticationStorage.isLoggedIn();
        try {
            if (isLoggedIn) {
                // Uses the configured notifier URL when non-empty, otherwise the tertiary label
                // plus "/notifier". MessageFormat later fills {0} with the stored user id.
                final String urlTemplate = !TextUtils.isEmpty(apiConfigManager.getNotifierUrl())
                        ? (apiConfigManager.getNotifierUrl() + "/public/user/{0}/registration/gcm")
                        : (labConfigHelper.getTertiaryLabel() + "/notifier/public/user/{0}/registration/gcm");
                new AsyncTask<Void, Void, Long>() {
                    protected Long doInBackground(Void[] charSequenceUrl) {
                        return fetchRegistration();
                    }

                    protected void onPostExecute(Long fetchRegistrationResult) {
                        super.onPostExecute(fetchRegistrationResult);
                        // The delay is in milliseconds. A server regScheduleHours of 0 gives 0
                        // here, which registers again at once instead of setting an alarm.
                        scheduleRegistrationAlarm(fetchRegistrationResult);
                    }


                    private Long fetchRegistration() {
                        long scheduleTimeout;
                        try {
                            String androidId = Settings.Secure.getString(context
                                    .getContentResolver(), Settings.Secure.ANDROID_ID);
                            // Falls back to a fixed marker so deviceId never contains null.
                            if (androidId == null) {
                                androidId = "AndroidIdUnknown";
                            }
                            String deviceId = String.format("AndroidId-%s", androidId);
                            String encryptedUserId =
                                    authenticationStorage.loadUserId();
                            String deviceInfo =
                                    String.format("%s;%s;%s", Build.BRAND, Build.MODEL, Build.FINGERPRINT);
                            JSONObject registrationJson = new JSONObject()
                                    .put("lcid", encryptedUserId)
                                    .put("senderId", senderId)
                                    .put("regId", regId)
                                    .put("appId", "PC_ANDROID_CLIENT")
                                    .put("deviceId", deviceId)
                                    .put("deviceInfo", deviceInfo);
                            String jsonContent = registrationJson.toString();
                            String url = MessageFormat.format(urlTemplate, encryptedUserId);
                            scheduleTimeout = postRegistration(url, jsonContent);
                        } catch (OutOfMemoryError e) {
                            // Any failure while building the request, including running out of
                            // memory, still returns a backoff delay, so a next attempt is always
                            // scheduled.
                            scheduleTimeout = advanceBackoff();
                        } catch (Exception e) {
                            scheduleTimeout = advanceBackoff();
                        }
                        return scheduleTimeout;
                    }

                    private long postRegistration(String url, String jsonContent) {
                        HttpURLConnection connection = null;
                        DataOutputStream out = null;
                        long scheduleTimeout = NO_REG_ALARM_SCHEDULED;
                        String status = null;
                        String newSenderId = senderId;
                        // Hours until the next registration when the reply omits regScheduleHours.
                        int expires = 24;
                        try {
                            byte[] body = jsonContent.getBytes("UTF-8");
                            int contentLength = body.length;
                            URL address = new URL(url);
                            connection = (HttpURLConnection) address.openConnection();
                            connection.setConnectTimeout(10000);
                            connection.setReadTimeout(10000);
                            connection.setRequestMethod("POST");
                            connection.setDoInput(true);
                            connection.setDoOutput(true);
                            connection.setUseCaches(false);
                            connection.setRequestProperty("Content-Type", "application/json");
                            // Fixed-length streaming requires exactly contentLength bytes to be
                            // written, which is why the length comes from the UTF-8 bytes rather
                            // than the string.
                            connection.setFixedLengthStreamingMode(contentLength);
                            out = new DataOutputStream(new BufferedOutputStream(connection.getOutputStream()));
                            out.write(body);
                            out.flush();
                            out.close();
                            // Clearing the reference keeps the finally block from closing the
                            // stream a second time.
                            out = null;
                            final int respCode = connection.getResponseCode();
                            if (respCode == HttpURLConnection.HTTP_OK) {
                                JSONObject result = readResponse(connection);
                                if (result.has("status")) {
                                    status = result.getString("status");
                                }
                                if (result.has("newSenderId")) {
                                    newSenderId = result.getString("newSenderId");
                                }
                                if (result.has("regScheduleHours")) {
                                    expires = result.getInt("regScheduleHours");
                                }
                                // Only SUCCESS stores regId as the backend's copy and clears the
                                // backoff. The default 24 hours gives 1000*60*60*24 = 86,400,000
                                // ms until the next alarm.
                                if ("SUCCESS".equals(status)) {
                                    preferencesEndPoint.putString(KEY_REG_ID, regId);
                                    resetBackoff();
                                    scheduleTimeout = 1000 * 60 * 60 * expires;
                                } else if ("SENDER_ID_BLACKLISTED".equals(status)) {
                                    // Later posts from this manager send the new sender id; the
                                    // backoff still delays the retry.
                                    senderId = newSenderId;
                                    scheduleTimeout = advanceBackoff();
                                } else {
                                    // any other status is retried after backoff
                                    scheduleTimeout = advanceBackoff();
                                }
                            } else {
                                // The backoff is taken before throwing, so the catch below sees a
                                // chosen delay and does not advance the backoff a second time.
                                scheduleTimeout = advanceBackoff();
                                throw new Exception(String.format("Registration Server response is %d/%s, that is not OK!",
                                        respCode, getResponseMessage(connection)));
                            }
                            return scheduleTimeout;
                        } catch (OutOfMemoryError oomError) {
                            // a backoff is taken unless a timeout was already chosen
                            if (scheduleTimeout == NO_REG_ALARM_SCHEDULED) {
                                scheduleTimeout = advanceBackoff();
                            }
                        } catch (Exception ex) {
                            // a backoff is taken unless a timeout was already chosen
                            if (scheduleTimeout == NO_REG_ALARM_SCHEDULED) {
                                scheduleTimeout = advanceBackoff();
                            }
                        } finally {
                            try {
                                if (out != null) {
                                    out.close();
                                }
                            } catch (IOException e) {
                                // the stream is dropped anyway
                            } finally {
                                if (connection != null) {
                                    connection.disconnect();
                                }
                            }
                        }
                        // Reached only through the catch blocks; the success path returns inside
                        // the try.
                        return scheduleTimeout;
                    }

                    private String getResponseMessage(HttpURLConnection connection) {
                        try {
                            return connection.getResponseMessage();
                        } catch (IOException e) {
                            // The literal text "null" only ends up in the exception message above.
                            return "null";
                        }
                    }

                    // Lines are joined without separators before parsing. A non-JSON body throws
                    // JSONException, which postRegistration turns into a backoff.
                    private JSONObject readResponse(HttpURLConnection connection) throws IOException, JSONException {
                        BufferedInputStream inputStream = null;
                        try {
                            inputStream = new BufferedInputStream(connection.getInputStream());
                            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                            StringBuilder responseString = new StringBuilder();
                            String line;
                            while ((line = reader.readLine()) != null) {
                                responseString.append(line);
                            }
                            return new JSONObject(responseString.toString());
                        } finally {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        }
                    }
                }.execute(null, null, null);
            }
        } catch (RuntimeException e) {
            // Only runtime failures while creating or starting the task land here; failures inside
            // the task are handled by its own catches.
            scheduleRetry();
        }
    }

    /**
     * Sets an alarm after the current backoff delay, while advanceBackoff doubles the stored delay
     * for the next failure.
     */
    final void scheduleRetry() {
        scheduleRegistrationAlarm(advanceBackoff());
    }

    /**
     * Returns the stored delay, or 15 min when none is stored, and saves double that, capped at 24
     * h. Successive failures return 15, 30, 60, 120, 240, 480 and 960 min. After 960 min, 2 × 16 h
     * = 32 h is capped, so every later call returns 24 h.
     */
    final long advanceBackoff() {
        long delay = preferencesEndPoint.getLongOrDefault(KEY_REG_BACKOFF_MS, DEFAULT_REG_BACKOFF_MS);
        long backoff = 2 * delay;
        if (backoff > MAX_REG_BACKOFF_MS) {
            backoff = MAX_REG_BACKOFF_MS;
        }
        preferencesEndPoint.putLong(KEY_REG_BACKOFF_MS, backoff);
        return delay;
    }

    final void resetBackoff() {
        // Removing the key makes the next advanceBackoff start again from 15 min.
        preferencesEndPoint.remove(KEY_REG_BACKOFF_MS);
    }

    private synchronized void scheduleRegistrationAlarm(long registrationExpiresMs) {
        // Cancelling first leaves at most one pending registration alarm. When logged out, the
        // cancel is the only effect.
        cancelAlarm();
        if (authenticationStorage.isLoggedIn()) {
            if (registrationExpiresMs < 1) {
                new GcmRegistrationReceiver(log).register(context);
            } else {
                Intent intent = createReceiverIntent();
                PendingIntent operation = PendingIntent
                        .getBroadcast(context, REGISTER_ALARM_ID, intent, 0);
                // For example, a delay of 900,000 ms sets the alarm 15 minutes from now.
                // RTC_WAKEUP wakes the device for it.
                long alarmTimestamp = System.currentTimeMillis() + registrationExpiresMs;
                preferencesEndPoint.putLong(KEY_REG_ALARM_TIMESTAMP_MS, alarmTimestamp);
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTimestamp, operation);
            }
        }
    }

    private synchronized void cancelAlarm() {
        PendingIntent intent = findAlarmIntent();
        if (intent != null) {
            alarmManager.cancel(intent);
            // Cancelling the PendingIntent itself means a later FLAG_NO_CREATE lookup returns null
            // until a new alarm is set.
            intent.cancel();
        }
    }

    private PendingIntent findAlarmIntent() {
        try {
            Intent intent = createReceiverIntent();
            // With FLAG_NO_CREATE, getBroadcast returns null instead of creating a PendingIntent
            // when no matching one exists.
            return PendingIntent
                    .getBroadcast(context, REGISTER_ALARM_ID, intent,
                            PendingIntent.FLAG_NO_CREATE);
        } catch (Exception ex) {
            // nothing
        }
        return null;
    }

    private Intent createReceiverIntent() {
        return new Intent(context, GcmRegistrationReceiver.class);
    }

    final String getLastRegId() {
        // Turns an empty stored value into null, so callers see a single "no id" value.
        String regId = preferencesEndPoint.getString2(KEY_REG_ID);
        return TextUtils.isEmpty(regId)
                ? null
                : regId;
    }

    public final void registerNow() {
        // Unlike reset, leaves any pending alarm and the stored backoff as they are.
        if (authenticationStorage.isLoggedIn())
            new GcmRegistrationReceiver(log).register(context);
    }

    public final synchronized void reset() {
        // Clearing the cached id makes the next REGISTER request fetch a fresh id from GCM instead
        // of reposting the old one. EXECUTE_REG_NOW then registers at once if logged in.
        gcmState.clearRegistrationId();
        resetBackoff();
        scheduleRegistrationAlarm(EXECUTE_REG_NOW);
    }
}
