/*
 * Detects 5xx server errors in three response forms (an Apache HttpResponse, HttpData and a
 * RESTException) and reads the first Retry-After header, matching its name in any case.
 * scheduleRetry turns that header into a retry time and sets an RTC_WAKEUP alarm for it. When the
 * alarm fires, the inner AlarmReceiver calls the listener's onRetry. The operationId field is
 * overwritten by each handle call and then read by scheduleRetry and scheduleAlarm, so calls for
 * different operations must not overlap. A test-environment flag can force a 503 in handleData and
 * a five-second delay in scheduleRetry.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTException;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.utils.HttpDateTime;
import com.minonia.cloudsdk.utils.transport.http.HttpData;
import com.minonia.cloudsdk.utils.transport.http.HttpElement;
import com.minonia.util.Log;

import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class ServiceUnavailableHandler {

    private final Log log;
    private final ApiConfigManager configManager;
    private final HttpDateTime dateTime;

    ServiceUnavailableHandler.IServiceUnavailableHandler listener;
    Context context;
    private ServiceUnavailableHandler.AlarmReceiver receiver;
    private String operationId;

    public ServiceUnavailableHandler(final Context ctx, final Log log, final ApiConfigManager configManager,
                                     final ServiceUnavailableHandler.IServiceUnavailableHandler cb) {
        this.listener = null;
        this.log = log;
        this.context = ctx;
        this.configManager = configManager;
        this.dateTime = new HttpDateTime();
        this.listener = cb;
        this.receiver = new ServiceUnavailableHandler.AlarmReceiver(this, this.log);
    }

    /**
     * Returns false for an empty id, a null response or a status outside 500-599; otherwise it
     * returns scheduleRetry's result, which is true because the id was already checked as
     * non-empty.
     */
    public final boolean handleResponse(final String id, final HttpResponse response) {
        this.operationId = id;
        if (TextUtils.isEmpty(this.operationId) || response == null) {
            return false;
        }
        final int statusCode = response.getStatusLine().getStatusCode();
        boolean result = isServerError(statusCode);
        if (result) {
            // Stays null when the header is missing, and computeRetryTime then gives 0, so the
            // configured default timeout is used.
            String retryAfter = null;
            final Header[] headers = response.getAllHeaders();
            if (headers != null) {
                final int length = headers.length;
                int i = 0;
                while (i < length) {
                    final Header header = headers[i];
                    if ("Retry-After".equalsIgnoreCase(header.getName())) {
                        retryAfter = header.getValue();
                        break;
                    }
                    ++i;
                }
            }
            result = this.scheduleRetry(retryAfter);
        }
        return result;
    }

    public final boolean handleData(final String id, final HttpData httpData) {
        this.operationId = id;
        if (TextUtils.isEmpty(this.operationId) || httpData == null) {
            return false;
        }
        int statusCode = httpData.getStatusCode();
        // In simulation mode every HttpData response is treated as 503, so any status triggers the
        // retry path.
        if (isSimulatingUnavailable()) {
            statusCode = 503;
            new StringBuilder("handle5xx getSimulateServiceUnavailable force statusCode ").append(statusCode);
        }
        boolean result = isServerError(statusCode);
        if (result) {
            String retryAfter = null;
            final List<HttpElement> hets = httpData.getElements();
            if (hets != null) {
                for (final HttpElement het : hets) {
                    if ("Retry-After".equalsIgnoreCase(het.getName())) {
                        retryAfter = het.getValueText();
                        break;
                    }
                }
            }
            result = this.scheduleRetry(retryAfter);
        }
        return result;
    }

    /**
     * Follows the same steps as handleResponse, taking the status and headers from the REST
     * exception.
     */
    public final boolean handleException(final String id, final RESTException e) {
        this.operationId = id;
        if (TextUtils.isEmpty(this.operationId) || e == null) {
            return false;
        }
        final int statusCode = e.getStatusCode();
        boolean result = isServerError(statusCode);
        if (result) {
            String retryAfter = null;
            if (e.getHeaders() != null) {
                final KeyValuePair[] ehets;
                final int length = (ehets = e.getHeaders()).length;
                int i = 0;
                while (i < length) {
                    final KeyValuePair kvph = ehets[i];
                    if ("Retry-After".equalsIgnoreCase(kvph.getKey())) {
                        retryAfter = kvph.getValue();
                        break;
                    }
                    ++i;
                }
            }
            result = this.scheduleRetry(retryAfter);
        }
        return result;
    }

    private static boolean isServerError(final int statusCode) {
        return statusCode >= 500 && statusCode < 600;
    }

    /**
     * Reports the operation as unavailable and schedules an alarm for a retry time that lies in
     * the future. Returns false only when operationId is empty.
     */
    private boolean scheduleRetry(final String retryAfter) {
        new StringBuilder().append(retryAfter);
        String retryAfterForI = retryAfter;
        if (isSimulatingUnavailable()) {
            retryAfterForI = "5";
            new StringBuilder("handle5xx getSimulateServiceUnavailable ").append("5");
        }
        if (!TextUtils.isEmpty(this.operationId)) {
            // Cancels any alarm still pending for this operation first, so repeated 5xx responses
            // leave at most one alarm per operation id.
            this.scheduleAlarm(0L);
            final long now = System.currentTimeMillis();
            long retry = computeRetryTime(now, retryAfterForI);
            // A Retry-After of "-5", an unparsable value or a date already passed gives a time not
            // after now, so the default timeout from the config manager is used instead, taken as
            // seconds.
            if (now >= retry) {
                retry = this.computeRetryTime(now, String.valueOf(this.configManager.getDefaultTimeout()));
            }
            // If even the default gives no future time, no alarm is set, but the listener is still
            // notified and true is returned.
            if (retry > now) {
                this.scheduleAlarm(retry);
            }
            if (this.listener != null) {
                this.listener.onServiceUnavailable(this.operationId, 1024);
            }
            return true;
        }
        return false;
    }

    private void scheduleAlarm(final long time) {
        final AlarmManager alarm = (AlarmManager) this.context.getSystemService("alarm");
        // The action includes the operation id, so each operation gets its own broadcast action,
        // receiver filter and PendingIntent.
        String action = this.context.getPackageName() + "SERVICEUNAVAILABLE_" + this.operationId;
        int requestCode = 0;
        final Intent alarmIntent = new Intent(action);
        alarmIntent.putExtra("EXTRA_OPERATION_ID", this.operationId);
        final IntentFilter intentFilter = new IntentFilter(action);
        // Registers only when an alarm is set. The receiver unregisters itself when a
        // broadcast arrives.
        if (time != 0L) {
            // The receiver is registered only when an alarm is set, matching its
            // self-unregistration in onReceive.
            this.context.registerReceiver(this.receiver, intentFilter);
        }
        // Intent matching ignores extras and uses the action, so the cancel call with time 0 finds
        // the PendingIntent made when this operation's alarm was set.
        final PendingIntent intent = PendingIntent.getBroadcast(this.context, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (time != 0L) {
            new StringBuilder().append(new Date(time).toString());
            alarm.set(AlarmManager.RTC_WAKEUP, time, intent);
        }
        else {
            alarm.cancel(intent);
        }
    }

    /**
     * Takes a numeric Retry-After as seconds from time, so 120 at time 1,000,000 ms gives
     * 1,120,000 ms. A non-numeric value is parsed as an HTTP date, and an empty or unparsable
     * value gives 0.
     */
    private long computeRetryTime(final long time, final String retryAfter) {
        long result = 0L;
        if (!TextUtils.isEmpty(retryAfter)) {
            try {
                final long base = time;
                result = base + Integer.parseInt(retryAfter) * 1000;
            }
            catch (NumberFormatException e) {
                try {
                    result = this.dateTime.parse(retryAfter);
                }
                catch (IllegalArgumentException ex) {}
            }
        }
        return result;
    }

    /**
     * Each step of the chain is null-checked, so without a shared object or test environment
     * simulation is off.
     */
    private static boolean isSimulatingUnavailable() {
        return CloudSDKShareObjectImpl.getInstance() != null
               && CloudSDKShareObjectImpl.getInstance().getPDTestEnv() != null
               && CloudSDKShareObjectImpl.getInstance().getPDTestEnv().getSimulateServiceUnavailable();
    }

    public class AlarmReceiver extends BroadcastReceiver
    {

        Log log;
        final ServiceUnavailableHandler handler;

        public AlarmReceiver(final ServiceUnavailableHandler pdServiceUnavailableHandler, final Log log) {
            super();
            this.handler = pdServiceUnavailableHandler;
            this.log = log;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The receiver unregisters on every broadcast it gets, then passes the operation id
            // from the intent extra to onRetry when the id is non-empty and a listener is set.
            if (intent != null) {
                this.handler.context.unregisterReceiver(this);
                final String operationId = intent.getStringExtra("EXTRA_OPERATION_ID");
                new StringBuilder("OnReceive try to resume operationId:").append(operationId);
                if (!TextUtils.isEmpty(operationId) && this.handler.listener != null) {
                    this.handler.listener.onRetry(operationId);
                }
            }
        }
    }

    /**
     * Implemented by the owner of the operation: onServiceUnavailable fires when a 5xx is handled,
     * and onRetry fires when the retry alarm goes off.
     */
    public interface IServiceUnavailableHandler
    {
        void onServiceUnavailable(final String operationId, final int status);

        void onRetry(final String operationId);
    }
}
