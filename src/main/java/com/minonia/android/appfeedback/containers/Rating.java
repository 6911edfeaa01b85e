/*
 * Immutable result of one feedback submission. toString renders the comment, rating, app and
 * settings versions and user mail id as a JSON string.
 */
package com.minonia.android.appfeedback.containers;

import com.minonia.android.appfeedback.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class Rating implements Constants {
    private final String comment;
    private final float rating;
    private final String appVersion;
    private final String settingsVersion;
    private final String userMailId;

    /**
     * Values are stored exactly as given; nothing is checked or defaulted.
     */
    public Rating(String comment, float rating, String appVersion, String settingsVersion, String userMailId) {
        this.comment = comment;
        this.rating = rating;
        this.appVersion = appVersion;
        this.settingsVersion = settingsVersion;
        this.userMailId = userMailId;
    }

    public final String getComment() {
        return comment;
    }

    public final String getSettingsVersion() {
        return settingsVersion;
    }

    public final float getRating() {
        return rating;
    }

    public final String getUserMailId() {
        return userMailId;
    }

    /**
     * org.json rejects a NaN or infinite rating with JSONException, and in that case Object's
     * default string is returned. A null string field leaves its key out of the output.
     */
    @Override
    public String toString() {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put(COMMENT, this.comment);
            jsonObject.put(RATING, this.rating);
            jsonObject.put(SETTINGS_VERSION, this.settingsVersion);
            jsonObject.put(APP_VERSION, this.appVersion);
            jsonObject.put(USER_EMAIL_ID, this.userMailId);
            return jsonObject.toString();
        } catch (JSONException e) {
            return super.toString();
        }
    }
}
