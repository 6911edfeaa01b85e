package com.minonia.syncdrive.android.nab.api;

/**
 * The periods over which contact activity is counted.
 */
public enum ENabActivityPeriod {
    TODAY, SEVENDAYS, THIRTYDAYS
}
