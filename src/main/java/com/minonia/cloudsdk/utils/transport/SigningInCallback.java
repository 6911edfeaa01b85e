/*
 * Empty interface that PauseableTransport implements as a sign-in role.
 */
package com.minonia.cloudsdk.utils.transport;

public interface SigningInCallback {
}
