/*
 * Plays a track URL directly in this screen rather than opening the parent's preview activity.
 * playUrl replaces any earlier player, registers this activity as the prepared and error listener,
 * and starts asynchronous preparation. onPrepared then starts playback, and onDestroy releases the
 * player. The mp and isPrepared fields here are separate from the parent's private ones.
 */
package com.att.android.digitallocker.activities;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class MusicViewerAltActivity extends MusicViewerActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener  {

	private static final String TAG ="DigitalLocker.MusicViewerAltActivity";

	private MediaPlayer mp;

	private boolean isPrepared = false;

	@Override 
	protected void playUrl(String url) {

		// Release the previous player, stopping it first if it is playing, so only one player
		// holds media resources.
		if (mp != null) {

			if (mp.isPlaying()) {
				mp.stop();
				mp.release();
			} else {
				mp.release();
			}
		}

		mp = new MediaPlayer();
		mp.setOnPreparedListener(this);
		mp.setOnErrorListener(this);

		// prepareAsync returns at once and playback starts later in onPrepared. If any setup step
		// throws, the error is only printed and nothing plays.
		try {
			synchronized (MusicViewerAltActivity.this) {
				mp.reset();
				mp.setDataSource(url);
				mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mp.prepareAsync();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mplayer) {
		if (mp != null) {
			isPrepared = true;
			mp.start();
		} else {
			isPrepared = false;
		}
	}

	@Override
	public boolean onError(MediaPlayer mplayer, int what, int extra) {
		Log.w(TAG, "onError(" + what + ", " + extra + ")");
		
		synchronized(MusicViewerAltActivity.this) {
			if (!isPrepared) {
				Log.w(TAG, "MediaPlayer refused to play current item. Bailing on prepare.");
			}
		}
		
		// Returning false marks the error as unhandled, so MediaPlayer would go on to call a
		// completion listener.
		return false;
	}

	@Override
	protected void onDestroy() {
		if (mp != null) {
			mp.release();
			mp = null;
		}
		super.onDestroy();
	}

}
