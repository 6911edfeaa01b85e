/*
 * Holds a report's events, rating and summary. The constructor builds a new Events from the one
 * given and falls back to an empty Events if that throws JSONException. Only the rating is
 * readable from outside.
 */
package com.minonia.android.appfeedback.io.reporting;

import com.minonia.android.appfeedback.containers.Events;
import com.minonia.android.appfeedback.containers.Rating;

import org.json.JSONException;

/**
 * Contains details of a report.
 */
public class Report {
    private final Events events;
    private final Rating rating;
    private final String summary;


    public Report(Events events, Rating rating, String summary) {
        Events copy;
        try {
            copy = new Events(events);
        } catch (JSONException e) {
            copy = new Events();
        }
        this.events = copy;
        this.rating = rating;
        this.summary = summary;
    }

    /**
     * @return the rating
     */
    public final Rating getRating() {
        return rating;
    }
}
