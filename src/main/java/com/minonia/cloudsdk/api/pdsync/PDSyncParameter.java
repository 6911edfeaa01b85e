/*
 * Mutable option flags for a sync request, the base parameter type of IPDSyncManager.synchronize;
 * every flag starts false and changes only through its setter, so a new instance asks for none of
 * the options.
 */
package com.minonia.cloudsdk.api.pdsync;

public class PDSyncParameter
	{
	private boolean mbForceNewSync = false;
	private boolean mbManualConfirmed = false;
	private boolean mbFromAlarm = false;

	public void forceNewSync(boolean bForceNewSync)
		{
		mbForceNewSync = bForceNewSync;
		}

	public boolean isForceNewSync()
		{
		return mbForceNewSync;
		}

	public void setFromAlarm(boolean bFromAlarm)
		{
		mbFromAlarm = bFromAlarm;
		}

	public boolean isFromAlarm()
		{
		return mbFromAlarm;
		}

	public void setManualConfirmed(boolean manualConfirmed)
		{
		mbManualConfirmed = manualConfirmed;
		}
	
	public boolean isManualConfirmed()
		{
		return mbManualConfirmed;
		}
	}
