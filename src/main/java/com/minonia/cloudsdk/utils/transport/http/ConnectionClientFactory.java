/*
 * Empty interface that declares no methods or constants.
 */
package com.minonia.cloudsdk.utils.transport.http;

public interface ConnectionClientFactory {

}
