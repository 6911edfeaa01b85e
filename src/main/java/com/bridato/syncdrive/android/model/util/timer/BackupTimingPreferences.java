/*
 * Holds the four backup timing values in memory and persists them under fixed keys in a
 * PreferencesEndPoint. One constructor loads them, the other takes them as given. Setters change
 * only the in-memory copy until save writes all four back. Equality and hashing use the four
 * timings and ignore the endpoint.
 */
package com.bridato.syncdrive.android.model.util.timer;

import com.minonia.storage.preferences.PreferencesEndPoint;

/**
 * When scheduled backups may run: a delay before the first one, the repeat interval and the
 * nightly window, all in seconds (window bounds as seconds of the day), -1 meaning unset.
 * A repeat interval of minus one day asks for a nightly backup, plus one day for a daily one
 * outside the nightly window.
 */
public class BackupTimingPreferences {

    /**
     * The keys save writes and the loading constructor reads; renaming one orphans values saved
     * under the old name.
     */
    static final String KEY_DONT_START = "backup_timing_dont_start_secs";
    static final String KEY_REPEAT_INTERVAL = "backup_timing_repeat_interval_secs";
    static final String KEY_WINDOW_START = "backup_timing_nightly_window_start";
    static final String KEY_WINDOW_END = "backup_timing_nightly_window_end";

    /**
     * The endpoint is used only for loading and saving, never compared.
     */
    private final PreferencesEndPoint preferencesEndPoint;
    private int dontStartSecs;
    private int repeatIntervalSecs;
    private int nightlyWindowStart;
    private int nightlyWindowEnd;

    /** The timings last saved. */
    public BackupTimingPreferences(PreferencesEndPoint preferencesEndPoint) {
        // Each value that was never saved reads as -1, meaning unset.
        this(preferencesEndPoint.getIntOrDefault(KEY_DONT_START, -1),
                preferencesEndPoint.getIntOrDefault(KEY_REPEAT_INTERVAL, -1),
                preferencesEndPoint.getIntOrDefault(KEY_WINDOW_START, -1),
                preferencesEndPoint.getIntOrDefault(KEY_WINDOW_END, -1), preferencesEndPoint);
    }

    /**
     * The values are kept as given, with no range check; nothing is written until save.
     */
    public BackupTimingPreferences(int dontStartSecs, int repeatIntervalSecs, int nightlyWindowStart,
            int nightlyWindowEnd, PreferencesEndPoint preferencesEndPoint) {
        this.dontStartSecs = dontStartSecs;
        this.repeatIntervalSecs = repeatIntervalSecs;
        this.nightlyWindowStart = nightlyWindowStart;
        this.nightlyWindowEnd = nightlyWindowEnd;
        this.preferencesEndPoint = preferencesEndPoint;
    }

    /**
     * Writes all four values, including any still at -1.
     */
    public void save() {
        preferencesEndPoint.putInt(KEY_DONT_START, dontStartSecs);
        preferencesEndPoint.putInt(KEY_REPEAT_INTERVAL, repeatIntervalSecs);
        preferencesEndPoint.putInt(KEY_WINDOW_START, nightlyWindowStart);
        preferencesEndPoint.putInt(KEY_WINDOW_END, nightlyWindowEnd);
    }

    public int getDontStartSecs() {
        return dontStartSecs;
    }

    public void setDontStartSecs(int dontStartSecs) {
        this.dontStartSecs = dontStartSecs;
    }

    public int getRepeatIntervalSecs() {
        return repeatIntervalSecs;
    }

    public void setRepeatIntervalSecs(int repeatIntervalSecs) {
        this.repeatIntervalSecs = repeatIntervalSecs;
    }

    public int getNightlyWindowStart() {
        return nightlyWindowStart;
    }

    public void setNightlyWindowStart(int nightlyWindowStart) {
        this.nightlyWindowStart = nightlyWindowStart;
    }

    public int getNightlyWindowEnd() {
        return nightlyWindowEnd;
    }

    public void setNightlyWindowEnd(int nightlyWindowEnd) {
        this.nightlyWindowEnd = nightlyWindowEnd;
    }

    @Override
    public boolean equals(Object o) {
        // A null or foreign object fails the instanceof test, so equals returns false.
        if (!(o instanceof BackupTimingPreferences)) {
            return false;
        }
        BackupTimingPreferences other = (BackupTimingPreferences) o;
        return dontStartSecs == other.dontStartSecs && repeatIntervalSecs == other.repeatIntervalSecs
                && nightlyWindowStart == other.nightlyWindowStart && nightlyWindowEnd == other.nightlyWindowEnd;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals; with all four at -1 the result is ((-32)*31 -
        // 1)*31 - 1 = -30784.
        return ((dontStartSecs * 31 + repeatIntervalSecs) * 31 + nightlyWindowStart) * 31 + nightlyWindowEnd;
    }
}
