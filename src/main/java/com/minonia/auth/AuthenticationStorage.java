/*
 * Keeps the access and context tokens, user id, email and deactivation flag in memory. They are
 * loaded once from AuthenticationPreferenceManager at construction, and each setter writes its
 * value through to preferences. Login status, the referral link and the authenticated-once flag
 * are not cached and are read from preferences on every call. When persistent is false the context
 * token is never stored and its getter returns an empty string. setLoggedIn also notifies the
 * registered IStorageListener.
 */
package com.minonia.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class AuthenticationStorage {
    /**
     * Group 1 captures the text between the quotes after NWB token=. The match is non-greedy, so
     * it stops at the first closing quote: NWB token="abc" gives abc.
     */
    public static final Pattern tokenPattern = Pattern.compile("NWB token=\"(.*?)\"");
    /**
     * Fixed at construction; when false, the context-token setter does nothing and the getter
     * returns an empty string.
     */
    private final boolean persistent;
    /**
     * Guarded by its own monitor in addRecentItem; holds at most five distinct items, with the
     * oldest first.
     */
    private final ArrayList<String> recentItems = new ArrayList<>();
    private final AuthenticationPreferenceManager preferenceManager;
    private final Log log;
    private String accessToken;
    private String contextToken;
    private String email;
    private String userId;
    private boolean accountDeactivated;
    /**
     * Volatile, so a value set on one thread is seen by others. That gives visibility only, not an
     * atomic check-and-set.
     */
    private volatile boolean inProgress = false;
    private long retryDelay = 0;
    private long lastAttemptTime = 0;
    private IStorageListener storageListener;

    public AuthenticationStorage(Context context, Log ssnLog, boolean persistent) {
        log = ssnLog;
        preferenceManager = new AuthenticationPreferenceManager(context, ssnLog);
        this.persistent = persistent;
        // Read only here; preference writes made without this instance's setters are not reflected
        // in these fields.
        accessToken = preferenceManager.getAccessToken();
        contextToken = preferenceManager.getContextToken();
        userId = preferenceManager.getUserId();
        email = preferenceManager.getEmail();
        accountDeactivated = preferenceManager.isAccountDeactivated();
    }

    public final boolean isLoggedIn() {
        return preferenceManager.isLoggedIn();
    }

    public final void setStorageListener(IStorageListener listener) {
        storageListener = listener;
    }

    public final String getContextToken() {
        // Returns an empty string even when a token was loaded from preferences at construction.
        return persistent ? contextToken : "";
    }

    public final void setContextToken(String token) {
        Object[] array = new Object[2];
        // When not persistent the call is ignored entirely, so clear also leaves the stored
        // context token as it was.
        if (persistent) {
            array[0] = contextToken;
            array[1] = token;
            contextToken = token;
            preferenceManager.setContextToken(contextToken);
        }
    }

    public final String getUserId() {
        return userId;
    }

    public final void setUserId(String userId) {
        Object[] array = new Object[2];
        array[0] = this.userId;
        array[1] = userId;
        this.userId = userId;
        preferenceManager.setUserId(this.userId);
    }

    public final void setEmail(String emailValue) {
        this.email = emailValue;
        preferenceManager.setEmail(this.email);
    }

    public final String getEmail() {
        return email;
    }

    /** The link to the app that the user's invitations (and their public link) carry. */
    public final String getReferralUrl() {
        return preferenceManager.getReferralUrl();
    }

    public final void setReferralUrl(String referralUrl) {
        preferenceManager.setReferralUrl(referralUrl);
    }

    /**
     * Preferences are written before the listener runs, so a listener that calls isLoggedIn sees
     * the new value.
     */
    public final void setLoggedIn(boolean isLoggedIn) {
        preferenceManager.setLoggedIn(isLoggedIn);
        if (storageListener != null) {
            storageListener.onLoginStateChanged(isLoggedIn);
        }
    }

    public final String getAccessToken() {
        return accessToken;
    }

    public final void setAccessToken(String token) {
        Object[] array = new Object[2];
        array[0] = this.accessToken;
        array[1] = token;
        this.accessToken = token;
        preferenceManager.setAccessToken(this.accessToken);
    }

    /**
     * Login status, the deactivation flag, the referral link and the authenticated-once flag are
     * left unchanged.
     */
    public final void clear() {
        setContextToken("");
        setUserId("");
        setAccessToken("");
        retryDelay = 0;
        lastAttemptTime = 0;
        // Email is reset to null rather than an empty string.
        setEmail(null);
    }

    public final boolean isRetryDue(int retryNumber) {
        // Due once the current time passes lastAttemptTime plus half of retryDelay; retryNumber is
        // not consulted. For example, a last attempt at 10000 ms with a 4000 ms delay becomes due
        // after 12000 ms. After clear both values are zero, so a retry is due at once.
        return System.currentTimeMillis() > this.lastAttemptTime + retryDelay / 2;
    }

    public final void setAccountDeactivated(boolean deactivated) {
        this.accountDeactivated = deactivated;
        preferenceManager.setAccountDeactivated(this.accountDeactivated);
    }

    public final boolean isAccountDeactivated() {
        return accountDeactivated;
    }

    public final void addRecentItem(String item) {
        synchronized (this.recentItems) {
            // A repeated item keeps its first position and is not moved to the end.
            if (!this.recentItems.contains(item)) {
                this.recentItems.add(item);
            }
            Object[] logArgs = new Object[1];
            logArgs[0] = item;
            // Drops items from the front until five remain, so adding a sixth distinct item
            // removes the oldest one.
            while (this.recentItems.size() > 5) {
                Object[] removedLogArgs = new Object[1];
                removedLogArgs[0] = this.recentItems.get(0);
                this.recentItems.remove(0);
            }
        }
    }

    public final void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    public final boolean isInProgress() {
        return inProgress;
    }

    public final void registerPreferenceListener(String name,
            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferenceManager.registerPreferenceListener(name, listener);
    }

    public final void registerPreferenceChangeListener(String name,
            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferenceManager.registerPreferenceChangeListener(name, listener);
    }

    public final void unregisterPreferenceListener(String name,
            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferenceManager.unregisterPreferenceListener(name, listener);
    }

    /**
     * Reads preferences directly, bypassing the cached field that getUserId returns. The two can
     * differ if the stored id was changed without this instance's setUserId.
     */
    public final String loadUserId() {
        return preferenceManager.getUserId();
    }

    public final boolean hasAuthenticatedOnce() {
        return preferenceManager.hasAuthenticatedOnce();
    }

    public final void markAuthenticatedOnce() {
        preferenceManager.markAuthenticatedOnce();
    }

    /**
     * Called after setLoggedIn has stored the new state.
     */
    public interface IStorageListener {

        public void onLoginStateChanged(boolean isLoggedIn);

    }
}
