/*
 * Holds one public, static, non-final string field that any code can reassign.
 */
package com.minonia.mct.sdk.trial;

/**
 * Trial Period
 */
public class TrialPeriod {
	public static String tag = "TrialPeriod"; 
}
