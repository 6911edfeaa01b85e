/*
 * Holds the current authentication state in memory. It loads the user token, access token, lcid,
 * device id and remember-me flag from PreferenceManager at construction, and each setter writes
 * its value straight back. The expire and update timestamps and the metadata map are kept only in
 * memory. A bounded list of recently seen tokens, guarded by its own lock, records up to five
 * tokens for later membership checks.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

import android.content.res.Resources;

import com.minonia.cloudsdk.utils.PreferenceManager;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class AuthenticationStorage {

    /**
     * The lazy group stops at the first closing quote, so NWB token="abc" yields "abc" as group 1.
     */
    public static final Pattern TOKEN_PATTERN = Pattern.compile("NWB token=\"(.*?)\"");

    /**
     * Both timestamps are milliseconds since the epoch; 0 means never set or unparseable.
     */
    private long expireTime = 0;
    private long updateTime = 0;
    private final PreferenceManager preferences;
    private final Log log;
    private final Resources resources;
    private String userToken;
    private String accessToken;
    private String lcid;
    private String deviceId;
    private boolean rememberMe;
    /**
     * All access is synchronized on this list itself, and the oldest entry sits at index 0.
     */
    private final ArrayList<String> recentTokens = new ArrayList<String>();
    private volatile boolean loaded = false;
    /**
     * getMetadata returns this map itself, so a caller's changes show up here; setMetadata swaps
     * in a new reference.
     */
    private Map<String, String> metadata = new HashMap<String, String>();

    public AuthenticationStorage(Resources resources, PreferenceManager preferences, Log log) {
        this.resources = resources;
        this.preferences = preferences;
        this.log = log;
        userToken = this.preferences.getUserToken();
        accessToken = this.preferences.getAccessToken();
        lcid = this.preferences.getLcid();
        deviceId = this.preferences.getDeviceId();
        rememberMe = this.preferences.isRememberMe();
    }

    public final String getAccessToken() {
        return accessToken;
    }

    /**
     * Each setter updates the field first and then stores the same value in preferences, so the
     * two stay equal.
     */
    public final void setAccessToken(String accessToken) {
        Object[] logArgs = {this.accessToken, accessToken};
        this.accessToken = accessToken;
        preferences.setAccessToken(this.accessToken);
    }

    public final String getLcid() {
        return lcid;
    }

    public final void setLcid(String lcid) {
        Object[] logArgs = {this.lcid, lcid};
        this.lcid = lcid;
        preferences.setLcid(this.lcid);
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        preferences.setDeviceId(deviceId);
    }

    public final String getDeviceId() {
        return deviceId;
    }

    /**
     * Both the field and the stored preference become false, whatever value reset holds.
     */
    public final void clearRememberMe(boolean reset) {
        this.rememberMe = false;
        preferences.setRememberMe(false);
    }

    public final String getUserToken() {
        return userToken;
    }

    public final void setUserToken(String userToken) {
        Object[] logArgs = {this.userToken, userToken};
        this.userToken = userToken;
        preferences.setUserToken(this.userToken);
    }

    /**
     * These values are not written to preferences, so a new instance starts from 0.
     */
    public final void setTimestamps(long expireTime, long updateTime) {
        this.expireTime = expireTime;
        this.updateTime = updateTime;
    }

    public final long getExpireTime() {
        return expireTime;
    }

    /**
     * The token's lifetime in seconds gives its expire time, the update time is the current clock,
     * both in milliseconds. A null or non-numeric string sets both to 0.
     */
    public final void setExpireFromString(String expireInSeconds) {
        try {
            long now = System.currentTimeMillis();
            // For example, "3600" at now = 1000 gives an expire time of 3601000 and an update time
            // of 1000.
            setTimestamps(now + Long.parseLong(expireInSeconds) * 1000L, now);
        } catch (Exception e) {
            setTimestamps(0, 0);
        }
    }

    public final boolean isRememberMe() {
        return rememberMe;
    }

    // Keeps only the five most recently added tokens.
    public final void addRecentToken(String token) {
        synchronized (recentTokens) {
            // A token already present is neither re-added nor moved, so its age counts from its
            // first addition. For example, after adding a, b, c, d, e, then a again, then f, the
            // list drops a.
            if (!recentTokens.contains(token)) {
                recentTokens.add(token);
            }
            (new Object[1])[0] = token;
            while (recentTokens.size() > 5) {
                (new Object[1])[0] = recentTokens.get(0);
                recentTokens.remove(0);
            }
        }
    }

    public final boolean containsRecentToken(String token) {
        synchronized (recentTokens) {
            boolean isContained = recentTokens.contains(token);
            Object[] logArgs = {token, isContained};
            return isContained;
        }
    }

    public final Map<String, String> getMetadata() {
        return metadata;
    }

    public final void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

}
