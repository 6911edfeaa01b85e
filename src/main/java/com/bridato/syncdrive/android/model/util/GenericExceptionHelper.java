/*
 * Reports caught exceptions as "generic_errors" instrumentation events carrying the text, the
 * exception class name, a clipped stack trace and any message. Nothing is sent until
 * setInstrumentationManager supplies a manager. Failures while sending are swallowed, so they
 * don't reach the caller.
 */
package com.bridato.syncdrive.android.model.util;

import android.text.TextUtils;

import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.util.Log;

import java.util.HashMap;
import java.util.Map;

public class GenericExceptionHelper {

    private static final String TAG = GenericExceptionHelper.class.getSimpleName();
    private static boolean enabled = true;
    private static InstrumentationManager instrumentationManager;

    public static void logException(final Log log, Exception pException) {
        // A null log suppresses reporting entirely. A null exception is replaced by one with the
        // message "Unknown".
        if (enabled && log != null) {
            if (pException != null) {
                reportError(log, "Handler hit", pException);
            } else {
                reportError(log, "Handler hit, but exception is null", new Exception("Unknown"));
            }
        }
    }

    public static void logObjectException(final Log log, Object pErrorProvider) {
        // The exception's message is the provider's canonical class name, which is null for
        // anonymous and local classes.
        logException(log, new Exception(pErrorProvider.getClass().getCanonicalName()));
    }

    private static void reportError(final Log log, String pMessage, Exception pException) {
        if (instrumentationManager != null) {
            try {
                Map<String, String> params = new HashMap<>();
                params.put("text", pMessage);
                params.put("exception", pException.getClass().getSimpleName());
                params.put("stack", getStackTraceString(pException));
                if (!TextUtils.isEmpty(pException.getMessage())) {
                    params.put("message", pException.getMessage());
                }
                instrumentationManager.sendEventWithParams("generic_errors", params);
            } catch (Exception e) {
                
            }
        }
    }

    public synchronized static void setInstrumentationManager(final InstrumentationManager aInstrumentationManager) {
        instrumentationManager = aInstrumentationManager;
    }

    /**
     * Joins every frame with a leading comma, as in ",a.B.run(B.java:10),a.C.main(C.java:3)", and
     * keeps the first 1024 characters. It returns "empty" when there are no frames.
     */
    private static String getStackTraceString(Exception e){
        String result = "empty";
        if (e.getStackTrace() != null) {
            if (e.getStackTrace().length > 0) {
                StringBuilder sb = new StringBuilder();
                for (StackTraceElement st : e.getStackTrace()) {
                    sb.append(",").append(st);
                }
                result = sb.length() < 1024 ? sb.toString() : sb.substring(0, 1024);
            }
        }
        return result;
    }

}
