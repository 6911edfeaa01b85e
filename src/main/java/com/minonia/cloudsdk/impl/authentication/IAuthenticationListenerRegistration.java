/*
 * Lets callers register and unregister listeners for authenticated, unauthenticated and
 * token-refreshed events.
 */
package com.minonia.cloudsdk.impl.authentication;

public interface IAuthenticationListenerRegistration
{
  void addListener(final BAuthenticationManagerImpl.IAuthenticationManagerListener listener);

  void removeListener(final BAuthenticationManagerImpl.IAuthenticationManagerListener listener);
}
