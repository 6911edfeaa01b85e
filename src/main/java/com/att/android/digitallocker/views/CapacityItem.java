/*
 * Read-only description of one capacity entry: label, color, size and size label.
 */
package com.att.android.digitallocker.views;

public interface CapacityItem {
    String getLabel();
    int getColor();
    long getSize();
    String getSizeLabel();
}
