/*
 * Wraps one NabServiceApi and tracks whether it has connected: the mark of an
 * AtomicMarkableReference is the connected flag, and its reference is the published service.
 * connect starts an asynchronous connect. ConnectResultObserver then publishes the service on
 * success, wakes threads waiting on serviceRef and calls the caller's observer. getService returns
 * at once when connected, or else starts a connect and blocks for up to 3000 ms. disconnect clears
 * the mark before disconnecting the service.
 */
package com.minonia.syncdrive.android.nab;

import android.content.Context;

import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.minonia.syncdrive.android.nab.api.IOperationObserver;
import com.minonia.syncdrive.android.nab.api.NabServiceApi;
import com.minonia.syncdrive.android.nab.api.OperationResult;
import com.minonia.syncdrive.android.nab.api.RemoteAccessApi;
import com.minonia.syncdrive.android.nab.api.SynchronizationApi;
import com.minonia.util.Log;

import java.util.concurrent.atomic.AtomicMarkableReference;

public final class NabProxy
{
  public static final String logTag = NabProxy.class.getSimpleName();

  /**
   * Always the service given at construction; serviceRef holds it only while connected.
   */
  final NabServiceApi service;
  final AtomicMarkableReference<NabServiceApi> serviceRef;
  final Log log;
  private final Context context;

  public NabProxy(Context context, Log log, NabServiceApi service)
  {
    this.serviceRef = new AtomicMarkableReference<NabServiceApi>(null, false);

    this.context = context;
    this.log = log;
    this.service = service;
  }

  public final boolean isConnected()
  {
    return this.serviceRef.isMarked();
  }

  /**
   * Returns false even if the service reports success during this call. That is why callers check
   * isConnected afterwards.
   */
  public final boolean connect(IConnectionObserver observer)
  {
    boolean connected;
    if (this.serviceRef.isMarked()) {
      connected = true;
    }
    else {
      try
      {
        // ConnectResultObserver sets the mark when the service reports success, then forwards the
        // result to observer.
        this.service.connect(this.context, this.log, new ConnectResultObserver(this, observer));
      } catch (NabException e) {
        // the proxy simply stays unconnected
      }
      // the connection result is reported to the observer later
      connected = false;
    }
    return connected;
  }

  public final NabServiceApi getService()
    throws NabException
  {
    return this.serviceRef.isMarked() ? this.serviceRef.getReference() : awaitService(3000L);
  }

  public final SynchronizationApi getSynchronization2()
    throws NabException
  {
    return getService()
      .getSynchronization();
  }

  public final RemoteAccessApi getRemoteAccess2()
    throws NabException
  {
    return getService()
      .getRemoteAccess();
  }

  /**
   * Example: deadline is now plus 3000. A wake after 1200 ms leaves 1800 ms for the next wait, and
   * the mark is checked again first.
   */
  private NabServiceApi awaitService(long timeout)
    throws NabException
  {
    NabServiceApi reference;
    if (!this.serviceRef.isMarked())
    {
      // With a null observer, ConnectResultObserver skips wakeUpNab and only notifies serviceRef.
      connect(null);
      // Absolute deadline. Each wait uses only the time left, and an interrupt ends the wait.
      long deadline = System.currentTimeMillis() + 3000L;
      synchronized(this.serviceRef)
      {
    	for(long remaining = deadline - System.currentTimeMillis(); remaining > 0L; remaining = deadline - System.currentTimeMillis())
        {
          // The mark is checked under the lock, and the notifier needs that lock. A connect that
          // finishes between this check and wait therefore cannot slip past unseen.
          if (this.serviceRef.isMarked())
            try
            {
              reference = this.serviceRef.getReference();
              return reference;
            }
            catch (Exception e)
            {
            }
          try
          {
            this.serviceRef.wait(remaining);
          }
          catch(InterruptedException e)
          {
            Thread.currentThread().interrupt();
            throw new NabException("Interrupted while connecting to NAB Service.");
          }
        }
          
      }

      
      throw new NabException("Could not connect to NAB Service.");
    }
    
    return this.serviceRef.getReference();
  	}
    
  public final void disconnect()
  {
    // The mark is cleared first so isConnected turns false before the service disconnect runs.
    this.serviceRef.set(null, false);
    if (this.service != null)
      this.service.disconnect();
  }

  static class ConnectResultObserver
      implements IOperationObserver
  {
    final NabProxy proxy;
    final IConnectionObserver observer;

    ConnectResultObserver(NabProxy proxy, IConnectionObserver observer)
    {
      this.proxy = proxy;
      this.observer = observer;
    }

    @Override
    public void onEnd(OperationResult result)
    {
      if (result.getResultCode() == 0){
        // Expects a null, unmarked reference; if the proxy is already connected this does nothing.
        this.proxy.serviceRef.compareAndSet(null, this.proxy.service, false, true);
        synchronized (this.proxy.serviceRef)
        {
          this.proxy.serviceRef.notifyAll();
        }
        Log log = this.proxy.log;
        String tag = NabProxy.logTag;
      }
      else
      {
        Log log = this.proxy.log;
        String tag = NabProxy.logTag;
      }
      // Null when the connect came from awaitService.
      if (observer != null)
      {
        observer.wakeUpNab();
      }
    }
  }
}
