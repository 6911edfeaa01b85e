/*
 * Recent periods that Utils turns into date ranges and uses to bucket dates.
 */
package com.bridato.syncdrive.android.model.homescreen.engine;

public enum TimeInterval {
	day, week, month;
}
