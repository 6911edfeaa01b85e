/*
 * Wraps a version string that always consists of dotted digits and orders versions numerically
 * part by part. equals rests on compareTo, and hashCode ignores the same differences, so "1.2",
 * "1.2.0" and "01.2" are equal and hash alike.
 */
package com.att.eds.digitallocker.bsca.model;

/**
 * Holds a dotted numeric version string and compares versions component by component,
 * treating missing components as zero.
 *
 */
public class Version implements Comparable<Version> {

    private String mVersion; /*!< the dotted numeric version string, "0.0.0" if the given one was invalid*/

    public Version(String version) {
        // At least one digit group is required, so null, an empty string, "1." or "1.2-beta" all
        // become "0.0.0", and compareTo only ever parses digits.
        if (version == null || !version.matches("[0-9]+(\\.[0-9]+)*")) {
            this.mVersion = "0.0.0";
        } else {
            this.mVersion = version;
        }
    }

    public final String getVersion() {
        return this.mVersion;
    }

    @Override
    public int compareTo(Version other) {
        int result = 0;
        if (other != null) {
            String[] thisParts = this.getVersion().split("\\.");
            String[] thatParts = other.getVersion().split("\\.");
            // The loop runs over the longer part list, padding the shorter one with zeros: "1.10"
            // against "1.9.5" compares 1 with 1, then 10 with 9, and returns 1, a numeric rather
            // than textual result.
            int length = thisParts.length > thatParts.length ? thisParts.length : thatParts.length;

            for (int i = 0; i < length; i++) {
                int thisPart = i < thisParts.length ? Integer.parseInt(thisParts[i]) : 0;
                int thatPart = i < thatParts.length ? Integer.parseInt(thatParts[i]) : 0;

                if (thisPart < thatPart) {
                    result = -1;
                    break;
                }

                if (thisPart > thatPart) {
                    result = 1;
                    break;
                }
            }
        } else {
            // Any version ranks above null.
            result = 1;
        }
        return result;
    }

    @Override
    public boolean equals(Object other) {
        boolean result = true;
        if (this == other) {
            result = true;
        } else if (other == null) {
            result = false;
        } else if (getClass() != other.getClass()) {
            result = false;
        } else if (this.compareTo((Version) other) != 0) {
            result = false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Trailing zero parts and leading zeros are ignored, matching compareTo equality.
        String[] parts = this.getVersion().split("\\.");
        int end = parts.length;
        while (end > 0 && parts[end - 1].matches("0+")) {
            end--;
        }
        int hash = 1;
        for (int i = 0; i < end; i++) {
            hash = 31 * hash + parts[i].replaceFirst("^0+(?=.)", "").hashCode();
        }
        return hash;
    }
}
