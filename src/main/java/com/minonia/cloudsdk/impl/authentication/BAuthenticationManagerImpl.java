/*
 * Base for authentication managers. init wires the context, the shared SDK object, its log and an
 * empty listener list, and the notify methods fan each authentication event out to registered
 * listeners. init has to run first. Before it, listeners is null, so add and remove do nothing and
 * notifications end in a caught exception.
 */
package com.minonia.cloudsdk.impl.authentication;

import android.content.Context;

import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.cloudsdk.impl.configuration.CloudSDKConfigurationManager;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class BAuthenticationManagerImpl implements IAuthenticationListenerRegistration
{

  protected void init(final Context context)
  {
    this.context = context;
    shareObject = CloudSDKShareObjectImpl.getInstance();
    log = shareObject.getLog();
    listeners = new ArrayList<BAuthenticationManagerImpl.IAuthenticationManagerListener>();
  }

  @Override
  public final void addListener(final BAuthenticationManagerImpl.IAuthenticationManagerListener listener)
  {
    // contains uses equals, so a listener equal to one already registered is not added twice.
    if (listeners != null && !listeners.contains(listener))
    {
      listeners.add(listener);
    }
  }

  @Override
  public final void removeListener(final BAuthenticationManagerImpl.IAuthenticationManagerListener listener)
  {
    if (listeners != null && listeners.contains(listener))
    {
      listeners.remove(listener);
    }
  }

  public final void notifyAuthenticated()
  {
    // A listener that throws ends the loop silently, so listeners after it miss that event; the
    // other two notify methods behave the same way.
    try
    {
      for (final BAuthenticationManagerImpl.IAuthenticationManagerListener listener : listeners)
      {
        listener.onAuthenticated();
      }
    }
    catch (final Exception e)
    {
    }
  }

  public final void notifyUnauthenticated()
  {
    try
    {
      for (final BAuthenticationManagerImpl.IAuthenticationManagerListener listener : listeners)
      {
        listener.onUnauthenticated();
      }
    }
    catch (final Exception e)
    {
    }
  }

  public final void notifyTokenRefreshed()
  {
    try
    {
      for (final BAuthenticationManagerImpl.IAuthenticationManagerListener listener : listeners)
      {
        listener.onTokenRefreshed();
      }
    }
    catch (final Exception e)
    {
    }
  }

  protected Context context;

  public ICloudSDKShareObject shareObject;

  public CloudSDKConfigurationManager configurationManager;

  protected Log log;

  protected List<BAuthenticationManagerImpl.IAuthenticationManagerListener> listeners;

    public static interface IAuthenticationManagerListener
      {
        void onAuthenticated();

        void onUnauthenticated();

        void onTokenRefreshed();
      }
}
