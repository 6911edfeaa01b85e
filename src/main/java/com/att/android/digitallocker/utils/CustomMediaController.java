/*
 * Drives a playback panel already present in the activity's layout. The constructor shows the
 * panel and wires its pause button, seek bar and time label, and setMediaPlayer must be called
 * before any of them is used. While the player plays, a self-reposting runnable moves the seek bar
 * and time label. Dragging the seek bar pauses playback, then seeks on release and resumes only if
 * playback had been running.
 */
package com.att.android.digitallocker.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.att.android.digitallocker.R;

/**
 * This class contains the customized media controller for playing audio and video
 */
public class CustomMediaController {
	
	private Activity mContext;
	private MediaController.MediaPlayerControl mPlayer;
	private ImageView mPauseButton;
	private SeekBar mProgress;
	private TextView mCurrentTime;
	private int mChange;
	
	private View.OnClickListener mPauseListener = new View.OnClickListener() {
		public void onClick(View v) {
			doPauseResume();
			updatePausePlay();			
		}
	};
	
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch(SeekBar bar) {
			if (mPlayer.isPlaying() && mPlayer.canPause()) {
				wasPlaying = true;
				mPlayer.pause();
			}
		}
		public void onProgressChanged(SeekBar bar, int progress, boolean fromtouch) {
			if (fromtouch) {
				mChange = progress;
				if (mCurrentTime != null) {
					mCurrentTime.setText(stringForTime(progress));
				}
			}
		}

		// Set only when the drag itself paused playback, so releasing the bar resumes just that
		// case and leaves a user-paused player paused.
		private boolean wasPlaying = false;

		public void onStopTrackingTouch(SeekBar bar) {
			mPlayer.seekTo(bar.getProgress());		
			if (wasPlaying) {
				mPlayer.start();
				wasPlaying = false;
				// The tick loop may have ended while paused, so restart it without doubling it.
				bar.removeCallbacks(onEverySecond);
				startProgressBar();
			}
			
			updatePausePlay();
		}
	};
	
	/**
	 * Reposts itself every 1000 ms only while the player is playing. Once playback stops, the loop
	 * ends after updating the button icon, so any path that restarts playback must call
	 * startProgressBar again.
	 */
	private Runnable onEverySecond = new Runnable() {
        public void run() {
			if (mPlayer.isPlaying()) {
				if (mProgress != null) {
					mProgress.setProgress(mPlayer.getCurrentPosition());
				}
				if (mCurrentTime != null) {
					mCurrentTime.setText(stringForTime(mPlayer.getCurrentPosition()));
				}
				mProgress.postDelayed(onEverySecond, 1000);
			} else {
				updatePausePlay();
			}
        }
    };

	
    public CustomMediaController(Activity con) {
   		mContext = con;
    	initControllerView();
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        mPlayer = player;
    }

    private void initControllerView() {
		View controlpanel = mContext.findViewById(R.id.musicControlPanel);
		controlpanel.setVisibility(View.VISIBLE);
		
		mPauseButton = (ImageView) mContext.findViewById(R.id.pausebtn);
		if (mPauseButton != null) {
			mPauseButton.requestFocus();
			mPauseButton.setOnClickListener(mPauseListener);
		}
		
		mProgress = (SeekBar) mContext.findViewById(R.id.mediacontroller_progress);
		if (mProgress != null) {
			mProgress.setOnSeekBarChangeListener(mSeekListener);
		}
		
		mCurrentTime = (TextView) mContext.findViewById(R.id.seektime);
    }

    private void updatePausePlay() {        
        if (mPauseButton != null) {
       	if (mPlayer.isPlaying())
       		mPauseButton.setImageResource(R.drawable.pause_button);
       	else
       		mPauseButton.setImageResource(R.drawable.play_button);
       }
    }

    /**
     * Resuming restarts the tick loop, because it ended when playback paused.
     */
    private void doPauseResume() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause(); 
        } else {
            mPlayer.start();
            startProgressBar();
        }
    }
    
	/**
	 * Splits milliseconds into h:mm:ss, dropping hours when zero; e.g. 3725000 gives 3725 s, then
	 * 5 s, 2 min and 1 h, so "1:02:05", while 65000 gives "01:05".
	 */
	private String stringForTime(int timeMs) {
		
		int n = timeMs / 1000;
		int seconds = n % 60;
		n /= 60;
		int minutes = n % 60;
		int hours = n / 60;
		
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		} else {
			return String.format("%02d:%02d", minutes, seconds);
		}
	}
	
	/**
	 * The bar's range is the duration in milliseconds, the same unit as getCurrentPosition, and
	 * the first tick runs after 500 ms.
	 */
	public void startProgressBar() {
		mProgress.setMax(mPlayer.getDuration());
		mProgress.postDelayed(onEverySecond, 500);	
	}
	
}
