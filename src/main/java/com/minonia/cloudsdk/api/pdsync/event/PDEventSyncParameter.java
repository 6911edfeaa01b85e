/*
 * Extends the base sync flags with a calendar account id and a calendar id, both held as plain
 * strings that stay null until their setters run.
 */
package com.minonia.cloudsdk.api.pdsync.event;

import com.minonia.cloudsdk.api.pdsync.PDSyncParameter;

public class PDEventSyncParameter extends PDSyncParameter
{
	private String mCalendarAccountId;
	private String mCalendarId;

	public void setAccount(String accountId)
		{
		mCalendarAccountId = accountId;
		}

	public String getAccount()
		{
		return mCalendarAccountId;
		}

	public String getCalendar()
		{
		return mCalendarId;
		}

	public void setCalendar(String mCalendarId)
		{
		this.mCalendarId = mCalendarId;
		}

}
