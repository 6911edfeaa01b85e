/*
 * Refreshes address-book activity through the remote access object and records activity counts for
 * today, the last seven days and the last thirty days. refreshActivity starts the service call,
 * then blocks its caller on a latch that either callback releases, for at most five seconds. On
 * success the callback reads the activity for each interval, keeps positive counts, and notifies
 * the handler if there is one. CountCog reads the counts map later through addContactCounts.
 */
package com.bridato.syncdrive.android.model.homescreen.engine.cog;

import android.content.Context;
import android.os.Handler;

import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.syncdrive.android.nab.NabRemoteAccess;
import com.minonia.syncdrive.android.nab.api.ENabActivityPeriod;
import com.minonia.syncdrive.android.nab.api.INabActivityPeriod;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ContactsCog extends Cog {

    final NabManager nabManager;

    final Handler handler;

    // This should contain counts with timeintervals ONLY for contacts
    HashMap<TimeInterval, Integer> counts = new HashMap<>();

    /**
     * Each entry needs a case in toActivityPeriod, or getActivity is asked for a null period.
     */
    ArrayList<TimeInterval> intervals = new ArrayList<TimeInterval>() {{
        add(TimeInterval.day);
        add(TimeInterval.week);
        add(TimeInterval.month);
    }};

    public ContactsCog(Context context, NabManager nabManager, Log log, Handler handler) {
        super(context, null, null, log);
        this.nabManager = nabManager;
        this.handler = handler;
    }

    public final void refreshActivity() {
        // The count is one, so whichever callback runs first releases the waiting caller.
        final CountDownLatch latch = new CountDownLatch(1);
        NabRemoteAccess access = nabManager.getRemoteAccess();
        NabResultHandler callback = new NabResultHandler() {
            @Override
            public void onNabCallSuccess(NabActions nabAction, Map<String, Object> result) {
                for (TimeInterval ti : intervals) {
                    INabActivityPeriod period = nabManager.getRemoteAccess().getActivity(
                            toActivityPeriod(ti));
                    if (period != null) {
                        // Zero counts are not stored, so that interval has no key and
                        // addContactCounts adds nothing for it.
                        if (period.getCount() > 0) {
                            counts.put(ti, period.getCount());
                        }
                    }
                }
                // The handler is told only on success, after every count is stored and before the
                // latch is released.
                if (handler != null) {
                    handler.sendEmptyMessage(4);
                }
                latch.countDown();
            }

            @Override
            public void onNabCallFail(NabException ex) {
                latch.countDown();
            }
        };
        access.makeServiceCall(NabActions.REFRESH_ACTIVITY, null, callback);
        try {
            // Returns once either callback runs or five seconds pass, whichever comes first; an
            // interrupt also ends the wait early.
            latch.await(5L, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            // ignore
        }
    }

    /**
     * Maps day to TODAY, week to SEVENDAYS and month to THIRTYDAYS; any other interval gives null.
     */
    static ENabActivityPeriod toActivityPeriod(TimeInterval ti) {
        ENabActivityPeriod period = null;
        switch (ti) {
            case day:
                period = ENabActivityPeriod.TODAY;
                break;
            case week:
                period = ENabActivityPeriod.SEVENDAYS;
                break;
            case month:
                period = ENabActivityPeriod.THIRTYDAYS;
                break;
        }
        return period;
    }
}
