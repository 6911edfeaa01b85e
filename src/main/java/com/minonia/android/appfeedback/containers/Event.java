/*
 * Per-event running state on top of the weights in SettingsEvent. On each record, value adds the
 * success or failure weight, while successes and failures count the calls. With a success weight
 * of 3, two recordSuccess calls give value 6 and successes 2.
 */
package com.minonia.android.appfeedback.containers;

import org.json.JSONException;
import org.json.JSONObject;

public class Event extends SettingsEvent {
    int value = 0;
    private int successes;
    private int failures;

    /**
     * Copies only the name and weights, so value and both counts start at zero.
     */
    public Event(SettingsEvent settingsEvent) {
        super(settingsEvent.getName(), settingsEvent.getSuccess(), settingsEvent.getFailure());
    }

    public Event(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        this.value = (jsonObject.has(VALUE)) ? jsonObject.getInt(VALUE) : 0;
        this.successes = (jsonObject.has(SUCCESSES)) ? jsonObject.getInt(SUCCESSES) : 0;
        this.failures = (jsonObject.has(FAILURES)) ? jsonObject.getInt(FAILURES) : 0;
    }

    public final void recordSuccess() {
        this.value += getSuccess();
        this.successes++;
    }

    public final void recordFailure() {
        this.value += getFailure();
        this.failures++;
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject jsonObject = super.toJson();
        jsonObject.put(VALUE, this.value);
        jsonObject.put(SUCCESSES, this.successes);
        jsonObject.put(FAILURES, this.failures);
        return jsonObject;
    }
}
