package com.minonia.android.instrumentation;

/**
 * Settings of an instrumentation back end, read by its IImplementation.
 */
public interface IConfiguration {
}
