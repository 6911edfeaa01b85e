/*
 * Declares an empty interface that adds no methods of its own.
 */
package com.minonia.cloudsdk.utils.CoreServices;

public interface IOperationObserver {
}
