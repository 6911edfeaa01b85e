/*
 * An empty interface that declares no constants or methods.
 */
package com.minonia.wifidirect;

public interface IDataCollectorConstants {}
