package com.minonia.util;

/**
 * Implements Log, which declares no methods, so nothing is overridden.
 */
public class LogImpl implements Log {}
