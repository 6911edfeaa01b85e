/*
 * Declares no methods, so implementing it adds no members.
 */
package com.minonia.android.appfeedback.io.reporting;

public interface ReportingProvider {
}
