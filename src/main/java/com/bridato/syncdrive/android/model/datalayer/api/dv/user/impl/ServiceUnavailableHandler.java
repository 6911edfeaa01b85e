package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.application.InjectedBroadcastReceiver;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.minonia.cloudsdk.utils.HttpDateTime;
import com.minonia.android.transport.http.HttpData;
import com.minonia.android.transport.http.HttpElement;
import com.minonia.util.Log;

import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Parses Cloud ServiceUnavailable header Retry-After and reschedules
 * UploadQueue start.
 */
@Singleton
public class ServiceUnavailableHandler {

    private final Log log;
    private final ApiConfigManager apiConfigManager;
    private final Provider<UploadQueue> uploadQueueProvider;
    private final HttpDateTime httpDateTime;

    @Inject
    public ServiceUnavailableHandler(Log log,
            ApiConfigManager apiConfigManager,
            Provider<UploadQueue> uploadQueueProvider, HttpDateTime httpDateTime) {
        this.log = log;
        this.apiConfigManager = apiConfigManager;
        this.uploadQueueProvider = uploadQueueProvider;
        this.httpDateTime = httpDateTime;
    }

	/**
     * Handles Service Unavailable HttpResponse.
	 * Returns true if the status code is a 5xx server error.
	 */
	public final boolean handleHttpResponse(Context context, HttpResponse response) {
        boolean serviceUnavailable = false;
        if (response != null) {
            int statusCode = response.getStatusLine().getStatusCode();
            serviceUnavailable = isServerError(statusCode);
            // Runs for every status code, not only 5xx, so maintenance mode is updated on
            // successful responses too.
            apiConfigManager.handleMaintenanceMode(statusCode);
            if (serviceUnavailable) {
	            String retryValue =  null;
	            Header [] headers = response.getAllHeaders();
	            if(headers != null){
	            	for(Header header:headers){
	            		if("Retry-After".equalsIgnoreCase(header.getName())){
	            			retryValue = header.getValue();
	            			break;
	            		}
	            	}
	            }
	            // Only the first Retry-After header is used; null when there is none, which makes
	            // handleRetryAfter fall back to the default delay.
	            handleRetryAfter(context, retryValue);
	        }
        }
		return serviceUnavailable;
	}

    /**
     * Handles Service Unavailable HttpData.
     *
     * Returns true if the status code is a 5xx server error.
     */
    public final boolean handleHttpData(Context context, HttpData httpData) {
        boolean serviceUnavailable = false;
        if (httpData != null) {
            // Here the flags value is treated as the HTTP status code.
            serviceUnavailable = isServerError(httpData.getFlags());
            if (serviceUnavailable) {
                String retryValue = null;
                List<HttpElement> headers = httpData.getElements();
                if(headers != null){
                    for(HttpElement header:headers){
                        if("Retry-After".equalsIgnoreCase(header.getName())){
                            retryValue = header.getValue();
                            break;
                        }
                    }
                }
                handleRetryAfter(context, retryValue);
            }
        }
        return serviceUnavailable;
    }

    /**
     * Clears the previously set alarm.
     */
	public final void clearRetryAlarm(Context context) {
		setRetryAlarm(context, 0);
	}

    /**
     * Whether the status code is a 5xx server error.
     */
	private static boolean isServerError(int statusCode) {
        // Range is 500 to 599 inclusive, so any 5xx status counts, not only 503.
        return (statusCode >= 500 && statusCode < 600);
    }

	private void handleRetryAfter(Context context, String retryAfterValue) {
        UploadQueue uploadQueue = uploadQueueProvider.get();
        // Set retry alarm for upload queue only if it's active and not already paused for a retry.
        boolean running = uploadQueue.isActive() && (uploadQueue.getStatusFlags() & 0x400) == 0;
        // Bit 0x400 (1024) marks the queue as paused for a retry; while it is set, later 5xx
        // responses do not reschedule the alarm.
        if (running) {
            // cancel a previously scheduled retry alarm
            setRetryAlarm(context, 0);
            // parse the retry delay
            long now = System.currentTimeMillis();
            // Returns 0 for a missing or unreadable header, so the check below switches to the
            // default delay. With a default of 60 seconds, retry = now + 60000.
            long retry = parseRetryAfter(now, retryAfterValue);
            // it might be too late now to retry with this value
            if (now >= retry) {
                // reset default value with fresh now timestamp
                retry = parseRetryAfter(now, String.valueOf(apiConfigManager.getDefaultTimeoutSecs()));
            }
            // set the pending retry alarm again
            if (retry > now) {
                // Skipped when even the default gives no future time, but the queue is still
                // flagged as paused below.
                setRetryAlarm(context, retry);
            }
            // Same bit that AlarmReceiver tests before restarting the queue.
            uploadQueue.addStatusFlags(1024);
        }
    }

    /**
     * Sets the alarm for a scheduled retry. Set 0 if retry is to be cancelled.
     */
    private void setRetryAlarm(Context context, long time) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and the same receiver Intent give the same PendingIntent each time, so
        // set replaces any earlier alarm and cancel removes it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                0, new Intent(context, AlarmReceiver.class), 0);
        if (time == 0) {
            alarmManager.cancel(pendingIntent);
        } else {
            // Wall-clock epoch milliseconds; wakes the device when the alarm fires.
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }

	/**
     * Parse the value of the header Retry-After: either delay seconds or an HTTP date.
     */
    private long parseRetryAfter(long now, String retryAfter) {
        long retry = 0L;
        if (!TextUtils.isEmpty(retryAfter)) {
            try {
                // Delay-seconds form: "120" gives now + 120000 ms. The HTTP-date form below gives
                // an absolute epoch time instead.
                retry = Integer.parseInt(retryAfter) * 1000 + now;
            } catch (NumberFormatException e) {
                try {
                	retry = httpDateTime.parse(retryAfter);
                } catch (IllegalArgumentException e1) {
                    // ignore format errors
                }
            }
        }
        return retry;
    }

    /**
     *  Receives the retry alarm and restarts the upload queue if it was paused for a retry.
     */
    public static class AlarmReceiver extends InjectedBroadcastReceiver {
        @Inject
        UploadQueue mUploadQueue;
        @Inject
        Log mLog;

        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            if (mUploadQueue.isActive()) {
                // Restarts only if the queue is still marked as paused for a retry, so a queue
                // resumed by other means is not started again.
                if ((mUploadQueue.getStatusFlags() & 0x400) != 0) {
                    mUploadQueue.startQueue(0);
                }
            }
        }
    }
}
