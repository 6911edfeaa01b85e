/*
 * Holds one injected, singleton-scoped set of upload queue flags. running and foreground are
 * volatile, so a write on one thread is seen by readers on another. enabled starts true and has no
 * setter here. stateLock is a public object for callers to synchronize on.
 */
package com.bridato.syncdrive.android.model.transport;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class UploadQueueState
{
  public final Object stateLock = new Object();
  private boolean enabled = true;
  private volatile boolean foreground = false;
  private volatile boolean running = false;
  
  @Inject
  public UploadQueueState() {}
  
  public final boolean isEnabled()
  {
    return this.enabled;
  }
  
  public final boolean isForeground()
  {
    return this.foreground;
  }
  
  public final boolean isRunning()
  {
    return this.running;
  }
  
  public final void setForeground(boolean paramBoolean)
  {
    this.foreground = paramBoolean;
  }
  
  public final void setRunning(boolean paramBoolean)
  {
    this.running = paramBoolean;
  }
}
