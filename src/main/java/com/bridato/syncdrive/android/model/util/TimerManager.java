/*
 * Schedules the backup alarm through AlarmManager as a broadcast PendingIntent aimed at
 * AlarmReceiver, and keeps the timing settings in BackupTimingPreferences. Whether an alarm exists
 * is found by looking up that PendingIntent with FLAG_NO_CREATE, so scheduling, lookup and cancel
 * must use the same request code and intent. updateBackupSchedule computes the next alarm time
 * from TimeCalculator, remembers it under "alarm_msec_of_day", and picks an exact one-shot alarm
 * or a repeating alarm by SDK level. A single lock object guards the stored timings and alarm
 * operations; because Java monitors are reentrant, the locked methods can call one another.
 */
package com.bridato.syncdrive.android.model.util;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.DebugProperties;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.bridato.syncdrive.android.model.util.timer.BackupTimingPreferences;
import com.bridato.syncdrive.android.model.util.timer.TimeCalculator;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import java.util.Date;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class TimerManager {

	private final Log log;
	
	/**
	 * Monitor shared by every method that reads or replaces the timings or touches the alarm.
	 */
	private final Object lock = new Object();

	private final Context context;

	private final PreferencesEndPoint preferencesEndPoint;

	private final AlarmManager alarmManager;
	
	private final DebugProperties debugProperties;
	    
	/**
	 * Current timings; replaced by updateBackupSchedule and reset to -1 values by
	 * resetBackupTiming.
	 */
	private BackupTimingPreferences backupTimingPreferences;

	private final AuthenticationStorage authenticationStorage;

	private final ApiConfigManager apiConfigManager;

    private SyncUtils syncUtils;

	@Inject
	public TimerManager(Context context, PreferencesEndPoint preferencesEndPoint, Log log,
                        DebugProperties debugProperties, AlarmManager alarmManager,
                        AuthenticationStorage authenticationStorage, ApiConfigManager apiConfigManager,
                        BackupTimingPreferences backupTimingPreferences, SyncUtils syncUtils) {
		this.context = context;
		this.preferencesEndPoint = preferencesEndPoint;
		this.log = log;
		this.debugProperties = debugProperties;
		this.alarmManager = alarmManager;
		this.authenticationStorage = authenticationStorage;
        this.apiConfigManager = apiConfigManager;
        this.backupTimingPreferences = backupTimingPreferences;
        this.syncUtils = syncUtils;
	}

	@SuppressLint("NewApi")
	public final void updateBackupSchedule(int dontStartSecs, int repeatIntervalSecs, int nightlyWindowStart, int nightlyWindowEnd, boolean restart) {
		Object[] scheduleArgs = new Object[]{dontStartSecs, repeatIntervalSecs, nightlyWindowStart, nightlyWindowEnd};
		
		synchronized (lock) {
			final BackupTimingPreferences newBackupTimingPreferences = new BackupTimingPreferences(dontStartSecs, repeatIntervalSecs,
					nightlyWindowStart, nightlyWindowEnd, preferencesEndPoint);

			if ((!isAlarmScheduled() || !backupTimingPreferences.equals(newBackupTimingPreferences)) &&
                    (authenticationStorage.hasAuthenticatedOnce())) {
                // Computed before the stored preferences are replaced, because afterwards it would
                // compare the new value with itself.
                boolean repeatIntervalChanged = !(repeatIntervalSecs == backupTimingPreferences.getRepeatIntervalSecs());
				backupTimingPreferences = newBackupTimingPreferences;
				backupTimingPreferences.save();
				
				final TimeCalculator timeCalculator = new TimeCalculator(backupTimingPreferences, debugProperties, log);
				
				cancelAlarm();
				Object[] repeatArgs = new Object[]{timeCalculator.isRepeatDayMinus(), timeCalculator.isRepeatDayPlus()};
				Object[] clockArgs = new Object[]{DateUtils.describeNow(), TimeCalculator.describeNow()};

				String mode;
                long nextAlarm = -1;

                if (timeCalculator.isRepeatDayMinus() || timeCalculator.isRepeatDayPlus() ) {
                    mode = "Daily Alarm";

                    if (timeCalculator.isRepeatDayMinus())
					{
						mode = "Nightly Alarm";
					}
					// An unchanged interval reuses the stored alarm time, but it is cleared back
					// to -1 when it is already in the past or falls outside the allowed window.
					if (!repeatIntervalChanged) {
						nextAlarm = preferencesEndPoint.getLongOrDefault("alarm_msec_of_day", -1L);
						Object[] storedAlarmArgs = new Object[]{nextAlarm};
						if (nextAlarm < System.currentTimeMillis() || !isAlarmTimeAllowed(nextAlarm))
						{
							Object[] resetAlarmArgs = new Object[]{nextAlarm};
							nextAlarm = -1;
							preferencesEndPoint.putLong("alarm_msec_of_day", -1L);
						}
					}
                    	
					if (nextAlarm == -1) {                    
                        // On SDK 23 and later the next time comes from computeNextBackupTime; on
                        // older versions the nightly mode picks a random time tomorrow and the
                        // other daily mode a random time.
                        if (ApiConfigManager.isSdk23OrLater()) {
                            nextAlarm = timeCalculator.computeNextBackupTime();
                        } else {
                            if (timeCalculator.isRepeatDayMinus()) {
                                nextAlarm = timeCalculator.computeRandomTomorrowBackupTime();
                            } else {
                                nextAlarm = timeCalculator.computeRandomBackupTime();
                            }
                        }
						preferencesEndPoint.putLong("alarm_msec_of_day", nextAlarm);
					} else {
						Object[] existingAlarmArgs = new Object[]{nextAlarm};
					}

                    // handle dontStart
					if (timeCalculator.isDontStartReached(nextAlarm)) {
                        if (timeCalculator.isDontStartReached(nextAlarm)) {
                            // One day is 24 * 60 * 60 * 1000 = 86,400,000 ms; this shifts only the
                            // local value, and the stored "alarm_msec_of_day" keeps the unshifted
                            // time.
                            nextAlarm += 24 * 60 * 60 * 1000; // push the alarm back by one day
                        }
					}
				} else
                {
					mode = "Repeating alarm";
                    preferencesEndPoint.putLong("alarm_msec_of_day", -1L);

					// Starts after the don't-start delay plus a random part of one interval, for
					// example 60,000 ms delay, a 3,600,000 ms interval and a random draw of 0.5
					// give now + 1,860,000 ms.
					nextAlarm = System.currentTimeMillis() + timeCalculator.getDontStartMillis() 
							+ (long) (Math.random() * timeCalculator.getRepeatIntervalMillis());
                }

				String message = mode + ", - next alarm(%d), %s";
				Object[] nextAlarmArgs = new Object[]{nextAlarm, new Date(nextAlarm).toLocaleString()};
				
				long nextInterval = timeCalculator.getRepeatIntervalMillis();
				final Intent intent = createAlarmIntent();
				// Request code and intent must match getAlarmPendingIntent so that
				// isAlarmScheduled and cancelAlarm find this alarm.
				final PendingIntent pInt = PendingIntent.getBroadcast(context, 234324243, intent, 0);

				// On restart the time computed above is replaced by computeNextBackupTime,
				// although the stored preference keeps the earlier value.
				if (restart) {
                    nextAlarm = timeCalculator.computeNextBackupTime();
                    Object[] restartArgs = new Object[]{new Date(nextAlarm)};
                    if (ApiConfigManager.isSdk23OrLater()) {
                        // SDK 23 and later get a one-shot exact alarm that may fire while the
                        // device is idle; older versions get a repeating alarm with the interval.
                        this.alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextAlarm, pInt);
                    } else {
                        this.alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextAlarm, nextInterval, pInt);
                    }
                } else if (ApiConfigManager.isSdk23OrLater()) {
					Object[] exactArgs = new Object[]{new Date(nextAlarm)};
					this.alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextAlarm, pInt);
				} else {
					Object[] repeatingArgs = new Object[]{nextInterval, new Date(nextAlarm)};
                    this.alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextAlarm, nextInterval, pInt);
                }
            }
        }
	}

	/**
	 * Cancels the alarm and forgets the timings, so that the next updateBackupSchedule sets a new
	 * alarm even when the timings are unchanged (a fired one-shot alarm still counts as scheduled).
	 */
	public final void resetTimer() {
		cancelAlarm();
		resetBackupTiming();
	}

	/**
	 * Sets all four timings to -1 and saves them, so the next updateBackupSchedule sees different
	 * timings.
	 */
	public final void resetBackupTiming() {
		synchronized (lock) {
			backupTimingPreferences.setDontStartSecs(-1);
			backupTimingPreferences.setRepeatIntervalSecs(-1);
			backupTimingPreferences.setNightlyWindowEnd(-1);
			backupTimingPreferences.setNightlyWindowStart(-1);
			backupTimingPreferences.save();
		}
	}

	public final void cancelAlarm() {
		synchronized (lock) {
			final PendingIntent pendingIntent = getAlarmPendingIntent();
			if (null != pendingIntent) {
				// Canceling the PendingIntent as well, not just the alarm, makes the
				// FLAG_NO_CREATE lookup return null afterwards, so isAlarmScheduled reports false.
				alarmManager.cancel(pendingIntent);

				pendingIntent.cancel();
			}
		}
	}

	/**
	 * Reports true whenever the matching PendingIntent still exists.
	 */
	public final boolean isAlarmScheduled() {
		synchronized (lock) {
			final PendingIntent pendingIntent = getAlarmPendingIntent();
			final boolean scheduled = null != pendingIntent;
			Object[] args = new Object[]{scheduled, pendingIntent};
			return scheduled;
		}
	}

	private PendingIntent getAlarmPendingIntent() {
		try {
			// FLAG_NO_CREATE returns the existing PendingIntent or null; any exception is treated
			// the same as null.
			return PendingIntent.getBroadcast(context, 234324243, createAlarmIntent(), PendingIntent.FLAG_NO_CREATE);
		} catch (Exception e) {
			return null;
		}
	}

	private Intent createAlarmIntent() {
		return new Intent(context, AlarmReceiver.class);
	}

	/**
	 * The comparison object is built outside the lock, and equality follows
	 * BackupTimingPreferences.equals.
	 */
	public final boolean isScheduledFor(int dontStartSecs, int repeatIntervalSecs, int nightlyWindowStart, int nightlyWindowEnd) {
		final BackupTimingPreferences compare = new BackupTimingPreferences(dontStartSecs, repeatIntervalSecs,
				nightlyWindowStart, nightlyWindowEnd, preferencesEndPoint);
		synchronized (lock) {
			return isAlarmScheduled() && backupTimingPreferences.equals(compare);
		}
	}

	/**
	 * Before SDK 23 every time is allowed; from 23 on, nightly mode needs the time inside the
	 * nightly window and the other daily mode needs it inside the post window, and any other mode
	 * allows it.
	 */
	public final boolean isAlarmTimeAllowed(long alarmTime)
    {

        boolean allowed = true;
        if (ApiConfigManager.isSdk23OrLater()) {
            TimeCalculator timeCalculator = new TimeCalculator(backupTimingPreferences, debugProperties, log);
            if (timeCalculator.isRepeatDayMinus())
            {
                allowed = timeCalculator.isInNightlyWindow(alarmTime);
            }
            else if (timeCalculator.isRepeatDayPlus())
            {
                allowed = timeCalculator.isInPostWindow(alarmTime);
            }
        }
        return allowed;
    }
}
