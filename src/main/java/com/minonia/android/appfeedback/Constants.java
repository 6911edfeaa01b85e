/*
 * Shared JSON key names. The container and storage classes implement this interface, so they can
 * use the keys unqualified when reading and writing events, preferences, settings and ratings.
 */
package com.minonia.android.appfeedback;

public interface Constants {
    // Local storage format
    String VALUE = "value";
    String SHOWN = "shown";

    // Event
    String EVENTS = "events";
    String NAME = "name";
    String SUCCESSES = "successes";
    String FAILURES = "failures";

    // Settings format
    String VERSION = "version";
    String TRIP_POINT = "trip_point";
    String SUCCESS = "success";
    String FAILURE = "failure";
    String NTS = "navigate_to_store";

    // Local preferences key
    String LAST_SHOWN = "last_shown";

    // Rating result format
    String RATING = "rating";
    String COMMENT = "comment";
    String APP_VERSION = "app_version";
    String SETTINGS_VERSION = "settings_version";

    String USER_EMAIL_ID = "UserMailId";
}
