/*
 * Collects the result of a contact-activity refresh from the remote-access API and reports it to
 * RemoteAccessImpl. The constructor registers the listener, and onStateChanged waits for
 * REFRESH_CONTACT_ACTIVITY_END and then unregisters. When an observer is pending it builds an
 * OperationResult: code 0 with a map of activity periods on success, 7 on an authentication error,
 * 3 otherwise.
 */
package com.minonia.syncdrive.android.nab.vox;

import com.vallevel.api.remoteaccess.IContactActivity;
import com.vallevel.api.remoteaccess.RemoteAccessException;
import com.vallevel.api.remoteaccess.RemoteAccessObserver;
import com.vallevel.api.remoteaccess.RemoteAccessRetCode;
import com.vallevel.api.remoteaccess.RemoteAccessState;
import com.vallevel.api.remoteaccess.RemoteAccessStateKey;
import com.minonia.syncdrive.android.nab.api.ENabActivityPeriod;
import com.minonia.syncdrive.android.nab.api.OperationResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RemoteAccessImpl$RemoteAccessListener implements RemoteAccessObserver {
	final RemoteAccessImpl remoteAccess;

	public RemoteAccessImpl$RemoteAccessListener(RemoteAccessImpl remoteAccessImpl) {
		remoteAccess=remoteAccessImpl;
		try {
			remoteAccess.sdkAccess.getRemoteAccess().registerObserver(RemoteAccessImpl$RemoteAccessListener.this);
		} catch (RemoteAccessException e) {
		}

	}
	/**
	 * Swallows RemoteAccessException so it can be called from onStateChanged and from
	 * RemoteAccessImpl's cleanup paths without throwing, even when the listener is already
	 * detached.
	 */
	public final void unregister() {
		try {
			remoteAccess.sdkAccess.getRemoteAccess().unregisterObserver(this);
		} catch (RemoteAccessException e) {
		}

	}
	/** {@inheritDoc} */
	@Override
	public final void onStateChanged(RemoteAccessState state,
	        Map<RemoteAccessStateKey, Object> extras) {
		// Only this state unregisters and delivers the result.
		if (state != RemoteAccessState.REFRESH_CONTACT_ACTIVITY_END) {
			return;
		}
		this.unregister();
		if (remoteAccess.observer != null) {
			RemoteAccessRetCode error = (RemoteAccessRetCode) extras.get(RemoteAccessStateKey.ERROR_CODE);
			OperationResult r = new OperationResult();
			if (error.equals(RemoteAccessRetCode.NO_ERROR)) {
				r.setResultCode(0);
				// This raw response is provisional: when it is non-null it is replaced by the
				// period map built below, and when it is null the result carries null.
				r.setData(extras.get(RemoteAccessStateKey.RESPONSE_VALUE));
				if (extras.get(RemoteAccessStateKey.RESPONSE_VALUE) != null) {
					// Sampled once, so every entry in the list is measured against the same
					// instant.
					long currentTime = System.currentTimeMillis();
					@SuppressWarnings("unchecked")
					List<IContactActivity> contactsActivity = (ArrayList<IContactActivity>) extras.get(RemoteAccessStateKey.RESPONSE_VALUE);
					if (contactsActivity != null) {
						// Buckets by diff = now - getTime() in ms: up to 86,410,000 (one day plus 10 s)
						// is TODAY, up to 691,210,000 is SEVENDAYS, up to 2,678,410,000 is
						// THIRTYDAYS. Older entries are dropped, and a negative diff counts as
						// TODAY.
						Map<ENabActivityPeriod, NabActivityPeriodImpl> activityPeriodMap = new HashMap<>(contactsActivity.size());
						// Each bucket holds one entry, so when several activities fall in the same
						// bucket the last one in list order wins. Example: a diff of 90,000,000 ms
						// exceeds 86,410,000 but not 691,210,000, so that entry goes to SEVENDAYS.
						for (IContactActivity contactActivity : contactsActivity) {
							long time = contactActivity.getTime();
							NabActivityPeriodImpl period = new NabActivityPeriodImpl(contactActivity.getCount(), contactActivity.getActivityType());
							long diff = currentTime - time;
							if (diff <= 86410000L) {
								remoteAccess.log.d(RemoteAccessImpl.TAG, "onRemoteAccessState, response contactActivity.getCount():" + contactActivity.getCount() +
										" ONE_DAY_IN_MILLISECONDS " + diff);
								activityPeriodMap.put(ENabActivityPeriod.TODAY, period);
							} else if (diff <= 691210000L) {
								remoteAccess.log.d(RemoteAccessImpl.TAG, "onRemoteAccessState, response contactActivity.getCount():" + contactActivity.getCount() + " SEVEN_LASTDAYS_IN_MILLISECONDS "
								        + diff);
								activityPeriodMap.put(ENabActivityPeriod.SEVENDAYS, period);
							} else if (diff <= 2678410000L) {
								remoteAccess.log.d(RemoteAccessImpl.TAG, "onRemoteAccessState, response contactActivity.getCount():" + contactActivity.getCount() +
								        " THIRTY_LASTDAYS_IN_MILLISECONDS " + diff);
								activityPeriodMap.put(ENabActivityPeriod.THIRTYDAYS, period);
							}
						}
						// An empty list yields an empty map, not null.
						r.setData(activityPeriodMap);
					}
				}

			} else {
				remoteAccess.log.d(RemoteAccessImpl.TAG,
				        "onRemoteAccessState, error = " + error);
				// Only an authentication failure gets its own code, 7; every other error code maps
				// to 3.
				if (error == RemoteAccessRetCode.ERROR_AUTHENTICATION) {
					r.setResultCode(7);
				} else {
					r.setResultCode(3);
				}
			}
			remoteAccess.deliverResult(r);
		}

	}
}
