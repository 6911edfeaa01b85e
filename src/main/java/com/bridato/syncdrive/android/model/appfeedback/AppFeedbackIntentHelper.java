/*
 * Builds a broadcast on the EVENTS action that AppFeedback's receiver records as a success for the
 * video_playback event; the extra keys must match the ones that receiver reads.
 */
package com.bridato.syncdrive.android.model.appfeedback;

import android.content.Intent;

import com.bridato.syncdrive.android.model.appfeedback.providers.AppFeedbackIntents;
import com.minonia.android.appfeedback.Events;

public class AppFeedbackIntentHelper implements AppFeedbackIntents, Events {

	public static Intent createVideoPlaybackIntent(){

		Intent intent = new Intent(EVENTS);
		intent.putExtra("event", "video_playback");
		intent.putExtra("success", true);
		
		return intent;
	}

}
