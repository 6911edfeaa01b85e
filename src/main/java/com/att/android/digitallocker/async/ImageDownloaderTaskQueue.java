/*
 * Limits how many loader tasks run at once to four and holds the rest in two last-in first-out
 * stacks, one normal and one low priority, each paired with a URL map so a repeat request can find
 * a waiting task. enqueueTask merges a new request into a waiting task for the same URL, starts it
 * if there is room, or pushes it on its stack. onTaskExecutionCompleted is the only place the
 * running count goes down, after which waiting tasks start with normal priority first. All methods
 * lock the queue so the count, lists and maps change together.
 */
package com.att.android.digitallocker.async;

import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public class ImageDownloaderTaskQueue
{

    private static final int MAX_EXECUTING_TASKS = 4;
    private final static String TAG = "DigitalLocker.ImageDownloaderTaskQueue";
    
	/**
	 * Counts tasks started and not yet reported complete; a task the executor rejects is never
	 * counted.
	 */
	private Integer numExecutingTasks = 0;
	private Map<String, ImageLoaderTask> enqueuedTaskUrls = new HashMap<String, ImageLoaderTask>();
	private Map<String, ImageLoaderTask> enqueuedLowPriorityTaskUrls = new HashMap<String, ImageLoaderTask>();
	private LinkedList<ImageLoaderTask> enqueuedTasks = new LinkedList<ImageLoaderTask>();
	private LinkedList<ImageLoaderTask> enqueuedLowPriorityTasks = new LinkedList<ImageLoaderTask>();
	
	ImageDownloaderTaskQueue() {
		
	}
		
	synchronized void enqueueTask(ImageLoaderTask newTask) {		
		ImageLoaderTask existingTask = null;
		
		String url = newTask.getUrl();
		// Only waiting tasks are found here; a URL already executing is in neither map, so a
		// second request for it starts or queues a separate task.
		if(enqueuedTaskUrls.containsKey(url))
		{
			// Existing download exists in the queue.  Take it out so it
			// can be re-queued at the front.
			existingTask = enqueuedTaskUrls.remove(url);
			enqueuedTasks.remove(existingTask);
		}
		else if(enqueuedLowPriorityTaskUrls.containsKey(url))
		{
			// Existing download exists in low priority queue.  Take it out
			// so it can be re-queued at the front.
			existingTask = enqueuedLowPriorityTaskUrls.remove(url);
			enqueuedLowPriorityTasks.remove(existingTask);
		}

		if(null != existingTask)
		{
			// Do nothing with new task, since image is already downloading.
			// Piggyback off of existing download.
			Log.d(TAG, "Already downloading URL; adding listener to existing task. " + url);
			existingTask.addListeners(newTask.getListeners());
			// The merged task stays low priority only if both requests were; e.g. a waiting low
			// task merged with a normal request becomes normal and moves to the normal stack.
			existingTask.setLowPriority(existingTask.isLowPriority() && newTask.isLowPriority());
			prioritizeTask(existingTask);
			
		}else if(this.numExecutingTasks < MAX_EXECUTING_TASKS) {
			// Start a new task
			try{
				newTask.execute();
				this.numExecutingTasks += 1;
				Log.d(TAG, "enqueueTask(): there is capatity; starting a task. numExecutingTasks is now:" + this.numExecutingTasks);
				
			}catch(RejectedExecutionException e){
				Log.w(TAG, "rejected execution exception while retrieving bitmap from " + url, e);
			}
		
		}else {
			prioritizeTask(newTask);
		}
	
	}
	
	// This EXECUTED ON UI THREAD
	synchronized void onTaskExecutionCompleted(ImageLoaderTask task){		
		this.numExecutingTasks -= 1;
		Log.d(TAG, "onTaskExecutionCompleted().  numExecutingTasks is now:" + this.numExecutingTasks);
		
		// Refills until four tasks run or both stacks are empty; the normal stack is emptied
		// before any low priority task starts.
		while((enqueuedTasks.size() > 0 || enqueuedLowPriorityTasks.size() > 0) && 
				this.numExecutingTasks < MAX_EXECUTING_TASKS){
				
			ImageLoaderTask newTask = null;
			if(enqueuedTasks.size() > 0)
			{
				newTask = enqueuedTasks.removeFirst();
				// The URL leaves the map as the task starts, so later requests for it no longer
				// merge with it.
				enqueuedTaskUrls.remove(newTask.getUrl());
			}
			else
			{
				newTask = enqueuedLowPriorityTasks.removeFirst();
				enqueuedLowPriorityTaskUrls.remove(newTask.getUrl());
			}
				

			try{
				newTask.execute();
				this.numExecutingTasks += 1;;
				
				Log.d(TAG, "We have capacity, started a new task.  numExecutingTasks is now:" + this.numExecutingTasks);        			
					
			}catch(RejectedExecutionException e) {
				Log.w(TAG, "rejected execution exception while retrieving bitmap from " + newTask.getUrl(), e);
			}
			
		}
	}
	
	private synchronized void prioritizeTask(ImageLoaderTask task){
		// Prioritize high priority tasks over low priority
		// tasks
		if(task.isLowPriority())
		{
			this.enqueuedLowPriorityTasks.addFirst(task);
			this.enqueuedLowPriorityTaskUrls.put(task.getUrl(), task);
		}else{
			this.enqueuedTasks.addFirst(task);
			this.enqueuedTaskUrls.put(task.getUrl(), task);
		}
	}
}
