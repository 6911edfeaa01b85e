/*
 * Keeps one shared record of migration progress: minutes left, last legacy upload time and status.
 * updateFromMap copies in only the keys present in a string map. toString formats all three values
 * on labelled lines.
 */
package com.bridato.syncdrive.android.model.migration;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MigrationInfo {

    /**
     * -1 until a number has been parsed from the map.
     */
    private int minsUntilCompletion = -1;

    private Date lastLegacyUpload = null;

    private Status status = Status.none;

    @Inject
    public MigrationInfo() {
    }

    /**
     * Returns true if at least one key was applied. Missing keys leave their fields unchanged, and
     * a value that fails to parse is swallowed and leaves its field as it was.
     */
    public final boolean updateFromMap(final Map<String, String> map, final String dateFormat) {

        boolean success = false;

        if (map != null) {
            if (map.containsKey("MIGRATION_mins_until_completion")) {
                try {
                    // A null or non-numeric value throws inside the try and is ignored, so success
                    // is not set by this key.
                    minsUntilCompletion = Integer.valueOf(map
                            .get("MIGRATION_mins_until_completion"));
                    success = true;
                } catch (Exception e) {
                }
            }
            if (map.containsKey("MIGRATION_last_legacy_upload")) {
                try {
                    // dateFormat is a SimpleDateFormat pattern. Locale.ENGLISH makes month and day
                    // names parse the same whatever the device locale. A bad pattern or unparsable
                    // value is caught here as well.
                    SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
                    lastLegacyUpload = format
                            .parse(map.get("MIGRATION_last_legacy_upload"));
                    success = true;
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }
            if (map.containsKey("MIGRATION_status")) {
                final String val = map.get("MIGRATION_status");
                // A null or unrecognised value resets the status to none, and the key still counts
                // as applied.
                Status st = Status.none;
                if (val != null) {
                    if (val.equals("FSMIGRATION_PENDING")) {
                        st = Status.pending;
                    } else if (val.equals("FSMIGRATION_IN_PROGRESS")) {
                        st = Status.inProgress;
                    }
                }
                status = st;
                success = true;
            }
        }
        return success;
    }

    public final Status getStatus() {
        return status;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("MIGRATION_status: " + status.toString() + "\n");
        b.append("KEY_LAST_LEGACY_UPLOAD: "
                + (lastLegacyUpload == null ? "null" : lastLegacyUpload.toString()) + "\n");
        b.append("MIGRATION_mins_until_completion: " + minsUntilCompletion);
        return b.toString();
    }
}
