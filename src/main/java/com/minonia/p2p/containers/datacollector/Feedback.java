/*
 * Feedback record whose no-argument constructor passes five empty strings to a private
 * constructor. That constructor calls propagate with the first string.
 */
package com.minonia.p2p.containers.datacollector;

/**
 * 
 * <b>Table</b>: Feedback
 * 
 */
public class Feedback extends Base {

    public static DcColumnInfo[] feedbackColumns = new DcColumnInfo[] {
            null, null, null, null, null, null, null };

    public Feedback() {
        this("", "", "", "", "");
    }

    private Feedback(String package1, String dateString,
            String timeString, String timezone, String systemVersion) {
        // Feedback does not override propagate, so this call runs Base's empty hook.
        propagate(package1);
    }
}
