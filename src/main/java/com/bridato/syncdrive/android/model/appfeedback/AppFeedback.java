/*
 * Connects the app to an in-app feedback Engine. initialize creates a FallbackSettingsProvider and
 * the Engine; start then loads settings and registers this object as an Engine callback, so
 * tripped can store the latest events and code. Engine stays null until initialize runs, so it
 * must come before any other method that touches the engine. Event outcomes arrive as EVENTS
 * broadcasts to the receiver from registerReceiver and are recorded on the engine. The report
 * methods turn a user's choice into a Rating and hand it to CountlyReporting.
 */
package com.bridato.syncdrive.android.model.appfeedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.bridato.syncdrive.android.model.InstrumentationConstants;
import com.bridato.syncdrive.android.model.appfeedback.providers.AppFeedbackIntents;
import com.minonia.android.appfeedback.Engine;
import com.minonia.android.appfeedback.containers.Events;
import com.minonia.android.appfeedback.containers.Rating;
import com.minonia.android.appfeedback.io.providers.FallbackSettingsProvider;
import com.minonia.android.appfeedback.io.providers.SettingsProvider;
import com.minonia.android.appfeedback.io.providers.StorageProvider;
import com.minonia.android.appfeedback.io.reporting.Report;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.util.Log;

import java.io.InputStream;

import javax.inject.Singleton;

@Singleton
public class AppFeedback implements AppFeedbackIntents, Engine.Callback {

	static final String TAG = AppFeedback.class.getSimpleName();

	final Log log;
	final Context context;
	Engine engine;
	SettingsProvider settingsProvider;

	BroadcastReceiver feedbackReceiver;

	private Events events;
	private int trippedCode;

	public AppFeedback(Log log, Context context) {
        this.log = log;
        this.context = context;
    }

	public final void initialize(InputStream inputStream, String bootstrapFileName, int defaultSettingsVersion, StorageProvider storageProvider) {

		settingsProvider = new FallbackSettingsProvider(context, log, inputStream, bootstrapFileName, defaultSettingsVersion);
		engine = new Engine(log, settingsProvider, storageProvider);
	}
	
	public final void start() {

		// settingsProvider is set together with engine in initialize, so null here means
		// initialize was never called.
		if(settingsProvider == null) {
			throw new IllegalStateException("Engine must be initialised");
		}

		engine.loadSettings();
		addCallback(this);
	}
	
	public final void registerReceiver() {

		// The null check makes repeated calls register only one receiver.
		if (feedbackReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(EVENTS);
			feedbackReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// A broadcast without the success extra counts as a failure.
					boolean succeeded = intent.getBooleanExtra("success",
							false);
					if (succeeded) {
						// Successes go through recordSuccess, which records only while the engine
						// is enabled; the failures below are recorded and saved whatever the
						// enabled state.
						recordSuccess(intent.getStringExtra("event"));
					} else {
						String event = intent.getStringExtra("event");
						engine.recordFailure(event);
						engine.save();
					}
				}
			};
			context.registerReceiver(feedbackReceiver, intentFilter);
		}
	}

	public final void unregisterReceiver() {

		if (feedbackReceiver != null) {
			// Exceptions from unregisterReceiver are swallowed, and feedbackReceiver is cleared
			// only when the call returns normally, so after an exception registerReceiver will not
			// register again.
			try {
				context.unregisterReceiver(feedbackReceiver);
				feedbackReceiver = null;
			} catch (Exception e) {
			}
		}
	}
	
	public final synchronized void recordSuccess(String event) {

		if(engine.isEnabled()) {	
			new StringBuilder("success : ").append(event);
			engine.recordSuccess(event);
			engine.save();
		
		}
	}

	public final void addCallback(Engine.Callback callback) {

        engine.addCallback(callback);
    }

	public final void removeCallback(Engine.Callback callback) {

        engine.removeCallback(callback);
    }

	public static void noOpStatic() {}

	/**
	 * Marks the feedback as shown and lets it trip again, then saves.
	 */
	public final void acceptFeedback() {

		engine.getPreferences().setShown(true);
		engine.setEnabled(true);
		engine.save();
	}

	public static void noOpStaticSecond() {}

	public final boolean isFeedbackDisabled() {

		// True while the engine preferences' shown flag is false; acceptFeedback sets that flag to
		// true.
		return !engine.getPreferences().getShown();
	}
	
	public final void setDismissed(boolean disable) {

		// The argument is not read; this always disables the engine.
		engine.setEnabled(false);
	}

	public final void setEnabled(boolean enabled) {

		engine.setEnabled(enabled);
	}
	
	private boolean openAppInMarket() {

		boolean success = false;

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=com.example.storageapp"));
			// The field is only a Context, and starting an activity from a non-Activity context
			// requires FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			success = true;
		} catch (Exception e) {
		}

		// Any exception while starting the activity, such as no app handling the market scheme,
		// leaves this false, so openAppStorePage falls back to the web page.
		return success;
	}
	
	private boolean openAppInBrowser() {

		boolean success = false;

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=com.example.storageapp"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			success = true;
		} catch (Exception e) {
		}

		return success;
	}

	public final void openAppStorePage() {

		boolean success = openAppInMarket();
		if (!success) {
			// The browser attempt's result is ignored; if both attempts fail, nothing opens and no
			// error reaches the caller.
			openAppInBrowser();
		}
	}

	public final void reportFiveStarRating(InstrumentationManager manager) {
		// Every Rating carries the engine's current settings version, but for this type and the
		// next two CountlyReporting sends only an action name, so the rating fields go unused.
		sendReport(manager, new Rating("", 5.0F, "", engine.getSettings().getVersion(), ""),
				InstrumentationConstants.InAppFeedback.IN_APP_FEEDBACK_PROMPT_RATE_FIVE_STAR);
	}

	public final void reportNoThanks(InstrumentationManager manager) {
		sendReport(manager, new Rating("", -2.0F, "", engine.getSettings().getVersion(), ""),
				InstrumentationConstants.InAppFeedback.IN_APP_FEEDBACK_PROMPT_NO_THANKS);
	}

	public final void reportCancel(InstrumentationManager manager) {
		sendReport(manager, new Rating("", -1.0F, "", engine.getSettings().getVersion(), ""),
				InstrumentationConstants.InAppFeedback.SHARE_YOUR_FEEDBACK_CANCEL);
	}

	private void sendReport(InstrumentationManager manager,
							Rating rating,
							InstrumentationConstants.InAppFeedback feedback) {
		// A new CountlyReporting is built for each report and bound to the given feedback type,
		// which alone decides what gets sent.
		CountlyReporting reportingProvider = new CountlyReporting(manager, feedback);
		// Uses the engine's current events, not the events field stored by tripped.
		Report report = new Report(engine.getEvents(), rating, "");
		reportingProvider.reportEvent(report);
	}

	public final void reportStayInTouchYes(InstrumentationManager manager,
								  String comment,
								  float rating,
								  String userMailId) {
		sendReport(manager, new Rating(comment, rating, "", engine.getSettings().getVersion(), userMailId),
				InstrumentationConstants.InAppFeedback.LETS_STAY_IN_TOUCH_YES_PLEASE);
	}

	public final void reportStayInTouchNo(InstrumentationManager manager,
								 String comment,
								 float rating) {
		sendReport(manager, new Rating(comment, rating, "", engine.getSettings().getVersion(), ""),
				InstrumentationConstants.InAppFeedback.LETS_STAY_IN_TOUCH_NO_THANKS);
	}

	public final boolean hasEvents() {
		// True once tripped has delivered non-null events; nothing here resets it.
		return events != null;
	}

	public final Events getEvents() {
		return events;
	}

	public final int getTrippedCode() {
		return trippedCode;
	}

	@Override
	public void tripped(Events events, int code) {
		this.events = events;
		this.trippedCode = code;
	}

}
