/*
 * Holds a dotted numeric version string and orders versions part by part as integers, with missing
 * trailing parts counted as zero. equals and hashCode follow compareTo, so "1.2" and "1.2.0" are
 * equal and hash alike.
 */
package com.att.android.digitallocker.utils;

public class Version implements Comparable<Version> {

    private String mVersion;

    public Version(String version) {
        // Anything that is not digits separated by single dots, such as null, "1.a" or "1..2",
        // becomes "0.0.0".
        if (version != null && version.matches("[0-9]+(\\.[0-9]+)*")) {
            mVersion = version;
        } else {
            mVersion = "0.0.0";
        }
    }
 
    public final String getVersion() {
        return mVersion;
    }
 
    @Override
    public int compareTo(Version that) {
        if (that == null) {
            return 1;
        }
        String[] thisParts = this.getVersion().split("\\.");
        String[] thatParts = that.getVersion().split("\\.");
        // The loop runs to the longer length and pads the shorter side with 0. For example, "1.10"
        // against "1.9" compares 10 with 9 and returns 1, while "1.2" against "1.2.0" returns 0.
        int length = thisParts.length > thatParts.length ? 
                thisParts.length : thatParts.length;
        for (int i = 0; i < length; i++) {
            int thisPart = i < thisParts.length ? 
                    Integer.parseInt(thisParts[i]) : 0;
            int thatPart = i < thatParts.length ? 
                    Integer.parseInt(thatParts[i]) : 0;
            if (thisPart < thatPart) {
                return -1;
            }
            if (thisPart > thatPart) {
                return 1;
            }
        }
        return 0;
    }
 
    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (that == null) {
            return false;
        }
        // The classes must match exactly, so a subclass instance never equals a Version.
        if (this.getClass() != that.getClass()) {
            return false;
        }
        return (this.compareTo((Version) that) == 0);
    }

    @Override
    public int hashCode() {
        // Trailing zero parts are skipped so that versions equal under compareTo hash alike.
        String[] parts = getVersion().split("\\.");
        int end = parts.length;
        // Example: "1.2.0" trims to [1, 2], giving hash 31*(31*1+1)+2 = 994, the same as "1.2".
        // "0.0.0" trims to nothing and hashes to 1.
        while (end > 0 && Integer.parseInt(parts[end - 1]) == 0) {
            end--;
        }
        int hash = 1;
        for (int i = 0; i < end; i++) {
            hash = 31 * hash + Integer.parseInt(parts[i]);
        }
        return hash;
    }
}
