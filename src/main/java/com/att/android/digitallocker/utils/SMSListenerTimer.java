/*
 * Runs a one-shot countdown on a single shared Timer and, when the countdown elapses, calls the
 * registered listener and clears the pending task. getInstance creates the one instance on first
 * use. Starting schedules the task and stopping cancels it, and both synchronize on that instance.
 */
package com.att.android.digitallocker.utils;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class SMSListenerTimer {
	private static final String TAG = "digitallocker.SmsListenerTimer";
	private Timer timer;
	private TimerTask schedulerTask;
	private OnSMSDurationExpired onSMSDurationExpired;
	private static SMSListenerTimer instance;
	
	
	private SMSListenerTimer(){
		//singleton creation
		timer= new Timer();
	}
	
	public static SMSListenerTimer getInstance(){
		if(instance==null)
		   instance=new SMSListenerTimer();
		return instance;
	 }
	
	public synchronized void startSmsListenerTracker(long targetCallDuration) {
		
		schedulerTask = new TimerTask() {

			@Override
			public void run() {
				if(onSMSDurationExpired!=null){
					Log.i(TAG, "SMS duration expired");
					onSMSDurationExpired.onSMSDurationExpired();
				}
				
				synchronized (SMSListenerTimer.this) {
					// A restart replaces schedulerTask without cancelling the old task, so an
					// older task reaching here must not cancel the newer one; only the current
					// task clears itself.
					if (schedulerTask == this) {
						stopSMSListenerTracker();
					}
				}
			}
		};
		
		timer.schedule(schedulerTask, targetCallDuration);
	}
	
	public synchronized void stopSMSListenerTracker(){
		Log.i(TAG, "Timer Stopping...");
		if(schedulerTask!=null){
			schedulerTask.cancel();
			schedulerTask=null;
		}
		
		
	}
	
	public void setOnSMSDurationExpired(OnSMSDurationExpired listener){
		this.onSMSDurationExpired=listener;
	}
	
	public interface OnSMSDurationExpired{
		public void onSMSDurationExpired();
	}
}
