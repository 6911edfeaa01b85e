package com.att.android.digitallocker.utils;

/**
 * This class is used to monitor background connection.
 *
 */

public class BackgroundConnectionMonitor extends ConnectionMonitor {
}
