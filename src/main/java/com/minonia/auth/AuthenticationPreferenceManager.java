/*
 * Reads and writes authentication state in two named preference stores. The tokens and the
 * deactivation flag go in one store; the user id, email, referral link, login status and
 * authenticated-once flag go in the other. Each accessor builds a fresh PreferencesEndPointImpl
 * for the store name and uses it at once, so no endpoint object is kept between calls. Login
 * status is stored as the text of a boolean rather than as a boolean entry. AuthenticationStorage
 * wraps this class and caches most of these values in memory.
 */
package com.minonia.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.storage.preferences.PreferencesEndPointImpl;
import com.minonia.util.Log;

public class AuthenticationPreferenceManager {
    private static final String PREF_KEY_USER_LOGIN_STATUS = "user_login_status_key";
    private static final String PREF_KEY_ACCESS_TOKEN = "AccessToken";
    private static final String PREF_KEY_CONTEXT_TOKEN = "ContextToken";
    private static final String PREF_KEY_AUTHENTICATED_ONCE = "authenticated_once";
    private static final String PREF_KEY_USER_ID = "UserID";
    private static final String PREF_KEY_EMAIL = "emailkey";
    /**
     * Store name for the user id, email, referral link, login status and authenticated-once flag.
     */
    private static final String PREF_GENERAL_NAME = "GeneralPref";
    /**
     * Store name for the access token and the context token, and also for the account-deactivated
     * flag.
     */
    private static final String PREF_CONTEXT_TOKEN_NAME = "ContextTokenPref";
    private static final String PREF_KEY_ACCOUNT_DEACTIVATED = "dv_account_deactivated";

    private final Context context;
    private final Log log;

    public AuthenticationPreferenceManager(Context context, Log ssnLog) {
        this.context = context;
        log = ssnLog;
    }

    /**
     * A new endpoint is made per call, so callers share no endpoint state and any store name can
     * be passed.
     */
    private PreferencesEndPoint getPreferencesEndPoint(final String preferenceName) {
        return new PreferencesEndPointImpl(context, preferenceName);
    }

    /**
     * Uses getString2, so a missing key yields whatever that endpoint method returns, whereas
     * getStringOrDefault below lets the caller fix the fallback.
     */
    private String getString(final String preferenceName, final String key) {
        return getPreferencesEndPoint(preferenceName).getString2(key);
    }

    private String getStringOrDefault(final String preferenceName, final String key, final String defaultValue) {
        return getPreferencesEndPoint(preferenceName).getStringOrDefault(key, defaultValue);
    }

    private void putString(final String preferenceName, final String key, final String value) {
        getPreferencesEndPoint(preferenceName).putString(key, value);
    }

    public final String getAccessToken() {
        String res = getString(PREF_CONTEXT_TOKEN_NAME, PREF_KEY_ACCESS_TOKEN);
        (new Object[1])[0] = res;
        return res;
    }

    public final void setAccessToken(final String accessToken) {
        putString(PREF_CONTEXT_TOKEN_NAME, PREF_KEY_ACCESS_TOKEN, accessToken);
    }

    public final String getContextToken() {
        String res = getString(PREF_CONTEXT_TOKEN_NAME, PREF_KEY_CONTEXT_TOKEN);
        (new Object[1])[0] = res;
        return res;
    }

    public final void setContextToken(final String contextToken) {
        putString(PREF_CONTEXT_TOKEN_NAME, PREF_KEY_CONTEXT_TOKEN, contextToken);
    }

    public final boolean isAccountDeactivated() {
        boolean res = getPreferencesEndPoint(PREF_CONTEXT_TOKEN_NAME).getBoolean2(PREF_KEY_ACCOUNT_DEACTIVATED);
        (new Object[1])[0] = res;
        return res;
    }

    public final void setAccountDeactivated(final boolean accountDeactivated) {
        getPreferencesEndPoint(PREF_CONTEXT_TOKEN_NAME).putBoolean(PREF_KEY_ACCOUNT_DEACTIVATED, accountDeactivated);
        (new Object[1])[0] = accountDeactivated;
    }

    public final void setUserId(final String userId) {
        putString(PREF_GENERAL_NAME, PREF_KEY_USER_ID, userId);
    }

    public final String getUserId() {
        return getString(PREF_GENERAL_NAME, PREF_KEY_USER_ID);
    }

    public final String getEmail() {
        // Null when no email has been stored.
        return getStringOrDefault(PREF_GENERAL_NAME, PREF_KEY_EMAIL, null);
    }

    public final void setEmail(final String email) {
        putString(PREF_GENERAL_NAME, PREF_KEY_EMAIL, email);
    }

    /** The link to the app that the user's invitations carry; null until one is stored. */
    public final String getReferralUrl() {
        return getStringOrDefault(PREF_GENERAL_NAME, "referral_url", null);
    }

    public final void setReferralUrl(final String referralUrl) {
        putString(PREF_GENERAL_NAME, "referral_url", referralUrl);
    }

    public final void setLoggedIn(final boolean isLoggedIn) {
        // Written as the text "true" or "false", which isLoggedIn parses back.
        putString(PREF_GENERAL_NAME, PREF_KEY_USER_LOGIN_STATUS, String.valueOf(isLoggedIn));
    }

    public final boolean isLoggedIn() {
        // A missing entry falls back to "false". Boolean.valueOf gives true only for "true",
        // ignoring case, so any other stored text also reads as logged out.
        Boolean isLoggedIn = Boolean
                .valueOf(getStringOrDefault(PREF_GENERAL_NAME, PREF_KEY_USER_LOGIN_STATUS, "false"));
        return isLoggedIn;
    }

    public final boolean hasAuthenticatedOnce() {
        // A boolean entry in the general store; markAuthenticatedOnce only ever writes true, and
        // no method here writes false.
        return getPreferencesEndPoint(PREF_GENERAL_NAME).getBoolean2(PREF_KEY_AUTHENTICATED_ONCE);
    }

    public final void markAuthenticatedOnce() {
        getPreferencesEndPoint(PREF_GENERAL_NAME).putBoolean(PREF_KEY_AUTHENTICATED_ONCE, true);
    }

    /**
     * The name picks which store's SharedPreferences the listener is attached to, and only that
     * store's changes reach it. registerPreferenceChangeListener below does exactly the same.
     */
    public final void registerPreferenceListener(String name,
            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferencesEndPoint(name).getSharedPreferences()
            .registerOnSharedPreferenceChangeListener(listener);
    }

    public final void registerPreferenceChangeListener(String name,
            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferencesEndPoint(name).getSharedPreferences()
            .registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Must get the same name and listener instance used to register, or the listener stays
     * attached to the other store. SharedPreferences holds listeners weakly, so the caller must
     * keep its own reference for callbacks to keep arriving.
     */
    public final void unregisterPreferenceListener(String name,
            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferencesEndPoint(name).getSharedPreferences()
            .unregisterOnSharedPreferenceChangeListener(listener);
    }
}
