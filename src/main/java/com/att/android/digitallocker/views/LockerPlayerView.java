/*
 * Video view that ignores seeks past the buffered part of the video.
 */
package com.att.android.digitallocker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class LockerPlayerView extends VideoView {

	public LockerPlayerView(Context context) {
		super(context);
	}

	public LockerPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LockerPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	//Disallow seek if the timeIndex is beyond the bufferredIndex
	@Override
	public void seekTo (int msec) {
		
		float bufferredIndexMils = (this.getBufferPercentage() / 100.0f ) * this.getDuration(); 
		
		// E.g. 50% buffered of a 120000 ms video gives 60000, so a seek to 90000 is dropped; at 0%
		// buffered every seek passes.
		boolean seekPointBeyondPlayedContent = (this.getBufferPercentage() > 0 && msec > bufferredIndexMils)?true:false;
		
		if( !seekPointBeyondPlayedContent ) super.seekTo(msec);
	}	
	
}
