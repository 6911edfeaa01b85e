/*
 * Keeps a bounded list of requests, all shared under one lock, and decides when the listener
 * should start or stop them. addRequest either refreshes an equal request already held or adds the
 * new one, evicting an idle entry when the list is full, then calls dispatch. dispatch either asks
 * the listener to run an idle request or, when the running count has reached the concurrency
 * limit, asks it to stop a running one. The done and cancelled callbacks remove the finished
 * request, may re-queue it, and dispatch again so waiting work can start.
 */
package com.minonia.android.transport.requestqueue;

import com.minonia.util.Log;

import java.util.ArrayList;

public class RequestsQueue<T, V> implements OnRequestDoneListener<T, V>{
		
	/**
	 * resumeThreshold is three below the limit but never under 1: a limit of 5 gives 2, and a
	 * limit of 3 gives 0, which becomes 1.
	 */
	public final void setMaxConcurrentTasks(final int pMaxConcurrentTasks) {
		maxConcurrentTasks = pMaxConcurrentTasks;
		resumeThreshold = maxConcurrentTasks - 3;
		if(resumeThreshold <= 0){
			resumeThreshold = 1;
		}
	}

	public final void setTaskLimit(final int pTaskLimit) {
		this.taskLimit = pTaskLimit;
	}

	/**
	 * Compared in dispatch against the listener's task count; the default leaves it effectively
	 * unlimited.
	 */
	private int taskLimit = Integer.MAX_VALUE;	
	private String tag = "RequestsQueue";
	public final void setTag(String type) {
		tag = "RequestsQueue." + type;
	}
	/**
	 * Holds both idle and running requests; every change to it happens under lock.
	 */
	private final ArrayList<RequestsQueue$ModelRequest<T, V>> requests = new ArrayList<RequestsQueue$ModelRequest<T,V>>();
	private volatile int maxConcurrentTasks = 0;
	private int capacity = 0;
	private int resumeThreshold = 0; 
	private int timeoutMs = 20000; //20 seconds
	/**
	 * Recomputed by countRunning under lock and read without the lock by the loop in
	 * onRequestCancelled.
	 */
	private volatile int runningCount = 0;
	public final void setTimeout(int pTimeoutMs) {
		timeoutMs = pTimeoutMs;		
	}

	private final Object lock = new Object();
	private boolean dropLowestPriority = false;
	
	private final Log log;

	public RequestsQueue(final Log log, final int maxNumberOfThreads, final int maxsize,
			final boolean dropLowestPriority, final boolean expiryTimeout,
			final RequestsQueue$OnTaskListener<T,V> listener){
		this.log = log;
		setMaxConcurrentTasks(maxNumberOfThreads);
		capacity = maxsize;	
		this.dropLowestPriority = dropLowestPriority;
		this.listener = listener;
		ready = true;
	}

	/**
	 * Removes the idle request with the smallest mTimeStamp; the state check on the chosen entry
	 * decides whether anything is removed.
	 */
	private boolean removeOldestIdle() {
		// This method is always called while lock is held
		RequestsQueue$ModelRequest<T, V> oldest = new RequestsQueue$ModelRequest<T, V>(Long.MAX_VALUE);
		for(RequestsQueue$ModelRequest<T, V> r : requests){
			if(r.mTimeStamp < oldest.mTimeStamp 
					&& r.mRequestState == RequestsQueue$RequestState.IDLE){
				oldest = r;
			}
		}
		return oldest.getRequestState() == RequestsQueue$RequestState.IDLE ? requests.remove(oldest) : false;
	}

	/**
	 * Returns the idle request with the greatest mTimeStamp, so with idle timestamps 100 and 200
	 * it picks 200, or null when none is idle.
	 */
	private RequestsQueue$ModelRequest<T, V> findOldestIdle() {
		// This method is always called while lock is held; returns the latest idle request
		RequestsQueue$ModelRequest<T, V> latest = new RequestsQueue$ModelRequest<T, V>(0);
		for(RequestsQueue$ModelRequest<T, V> r : requests){
			if(r.mTimeStamp > latest.mTimeStamp 
					&& r.mRequestState == RequestsQueue$RequestState.IDLE){
				latest = r;
			}
		}
		return latest.getRequestState() != RequestsQueue$RequestState.IDLE ? null : latest;
	}

	/**
	 * The lookup relies on ModelRequest equality. A held match with no callback or marked stale is
	 * discarded and the new request added instead. Otherwise the match is refreshed and can only
	 * gain priority; if idle it is dispatched, and if running it is kept with mUpdated set so
	 * onRequestDone re-queues it.
	 */
	public final void addRequest(RequestsQueue$ModelRequest<T, V> request){
		synchronized(lock){
			// find index
			final int index = requests.indexOf(request);

			// request exists
			if(index != -1){
				final RequestsQueue$ModelRequest<T, V> r = requests.get(index);
				// delete stale interested
				if(r.getCallback() == null ||
						r.isStale()){
					requests.remove(index);
					runningCount = countRunning();
				}
				else{
					r.mTimeStamp = System.currentTimeMillis();
					r.mUpdated = true;
					
					// update priority
					if (!request.mIsLowestPriority) {
						r.mIsLowestPriority = false;
					}
					
					boolean result = true;
					
					// dispatch idle
					if (r.mRequestState == RequestsQueue$RequestState.IDLE) {
						dispatch(r);
					}
					else {
						// With timeoutMs 20000, a request that started running 25 seconds ago is
						// dropped here and replaced by the new one.
						if(r.mRequestState == RequestsQueue$RequestState.RUNNING && 
								Math.abs(System.currentTimeMillis() - r.mRunningTimeStamp) > timeoutMs){
							requests.remove(index);
							runningCount = countRunning();
							result = false;
						}
					}
					
					if (result) {
						return;
					}
				}
			}
		}
		
		// add if can
		synchronized (lock) {
		// When the list is full, one idle entry is evicted, preferring the oldest lowest-priority
		// one if dropLowestPriority is set. The new request is added even if nothing was evicted.
		if(requests.size() < capacity){
			synchronized (lock) {
				requests.add(request);
			}
		}
		
		// add if after remove
		else{
			synchronized (lock) {
				if(requests.size() != 0){
							
					// remove lowest priority idle
					if(dropLowestPriority){				
						RequestsQueue$ModelRequest<T, V> oldest = new RequestsQueue$ModelRequest<T, V>(Long.MAX_VALUE);
						for(RequestsQueue$ModelRequest<T, V> r : requests){
							if(r.mTimeStamp < oldest.mTimeStamp 
									&& r.mRequestState == RequestsQueue$RequestState.IDLE
									&& r.mIsLowestPriority){
								oldest = r;
							}
						}
						if(oldest.getRequestState() == RequestsQueue$RequestState.IDLE){
							requests.remove(oldest);
						}else{
							removeOldestIdle();
						}
					}
					
					// remove oldest idle
					else{
						removeOldestIdle();
					}
				}
				requests.add(request);
			}
		}
		}
		// Runs outside the block; dispatch takes the lock itself and may start a different
		// request.
		dispatch(request);
	}
	
	private int countRunning(){
		// This method is always called while lock is held
		int count = 0;
		if(requests != null){
			for(RequestsQueue$ModelRequest<T, V> r : requests){
				if(r.mRequestState == RequestsQueue$RequestState.RUNNING){
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Returns true only when a request was chosen to run.
	 */
	private boolean dispatch(final RequestsQueue$ModelRequest<T, V> requestToRun){
		synchronized (lock) {
			// sync running
			runningCount = countRunning();
												
			// sync concurrency
			if(requestToRun != null && requestToRun.mMaxAllowedConcurrentTask != maxConcurrentTasks 
					&& runningCount <= requestToRun.mMaxAllowedConcurrentTask){
				setMaxConcurrentTasks(requestToRun.mMaxAllowedConcurrentTask);
			}
			
			// validate capacity
			if(!(runningCount < maxConcurrentTasks)){
				if(ready){
					// request priorities
					final int queueSize = requests.size();
					if(queueSize >= runningCount){
						RequestsQueue$ModelRequest<T, V> lowestPriority = null;
						if(requests.size() != 0){
							lowestPriority = new RequestsQueue$ModelRequest<T, V>(Long.MAX_VALUE);
							for(RequestsQueue$ModelRequest<T, V> r : requests){
								if(r.mTimeStamp < lowestPriority.mTimeStamp
										&& r.mRequestState == RequestsQueue$RequestState.RUNNING 
										&& r.mIsLowestPriority){
									lowestPriority = r;
								}
							}
							// find alternative running request
							if(lowestPriority.getRequestState() != RequestsQueue$RequestState.RUNNING){
								lowestPriority = new RequestsQueue$ModelRequest<T, V>(Long.MAX_VALUE);
								for(RequestsQueue$ModelRequest<T, V> r : requests){
									if(r.mTimeStamp < lowestPriority.mTimeStamp
											&& r.mRequestState == RequestsQueue$RequestState.RUNNING){
										lowestPriority = r;
									}
								}
								
								// make sure alternative is actually running
								lowestPriority = lowestPriority.getRequestState() != RequestsQueue$RequestState.RUNNING ? null : lowestPriority;
							}
						}
					
						if(lowestPriority != null){
							// tell the listener to stop the lowest priority request
							if(listener!= null){
								final boolean result = listener.stopRequest(lowestPriority);
							}
						}
					}
				}
				return false;
			}
			
			// validate limit
			final int loggedInTasks = listener != null ? listener.getTaskCount() : -1;			
			if(loggedInTasks != -1 && loggedInTasks >= taskLimit){
				return false;
			}
												
			// timestamp priority
			if(requestToRun != null && requestToRun.getRequestPriorityType() == RequestsQueue$RequestPriorityType.TIMESTAMP){
				if(listener != null){
					listener.runRequest(requestToRun);
				}
				return true;
			}
			
			// pick the next request
			RequestsQueue$ModelRequest<T, V> request = null;
			// With dropLowestPriority set, the newest idle request that is not lowest priority
			// wins, falling back to the newest idle request of any kind.
			if(this.requests.size() != 0){
				
				// skip lowest priority idle
				if(dropLowestPriority){
					// scan for latest idle request that is not lowest priority
					RequestsQueue$ModelRequest<T, V> latest = new RequestsQueue$ModelRequest<T, V>(0);
					for(RequestsQueue$ModelRequest<T, V> r : this.requests){
						if(r.mTimeStamp > latest.mTimeStamp
								&& r.mRequestState == RequestsQueue$RequestState.IDLE 
								&& !r.mIsLowestPriority){
							latest = r;
						}
					}
					// take any latest idle
					if(latest.getRequestState() == RequestsQueue$RequestState.IDLE){
						request = latest;
					}else{
						request = findOldestIdle();
					}
				}
				// take latest idle
				else{
					request = findOldestIdle();
				}
			}

			if(request != null){
				if(listener != null){
					listener.runRequest(request);
				}
				return true;
			}
			return false;
		}
	}

	private void removeRequest(RequestsQueue$ModelRequest<T, V> request) {
		synchronized (lock) {
			if (request != null) {
				requests.remove(request);
			}
		}
	}
	
	private RequestsQueue$OnTaskListener<T, V> listener = null;
	private volatile boolean ready = false;
	
	public final void setListener(final RequestsQueue$OnTaskListener<T, V> pListener){
		listener = pListener;
	}

	/**
	 * The lock is re-entered inside dispatch, which Java monitors allow. A request refreshed while
	 * running comes back as idle with a new timestamp, unless it is lowest priority and
	 * dropLowestPriority is set; otherwise a waiting request is dispatched instead.
	 */
	@Override
	public final void onRequestDone(RequestsQueue$ModelRequest<T, V> request) {
		removeRequest(request);
		
		synchronized (lock) {
			// re-queue an updated request
			if (request != null && request.mUpdated && (!dropLowestPriority ||
					!request.mIsLowestPriority)) {
				requests.add(request);
				request.mUpdated = false;
				request.mRequestState = RequestsQueue$RequestState.IDLE;
				request.mTimeStamp = System.currentTimeMillis();
				dispatch(request);
			}
			else{
				Object[] state = new Object[] { request != null ? Boolean.valueOf(request.mUpdated) : null,
						request != null ? Boolean.valueOf(request.mIsLowestPriority) : null };
				dispatch(null);
			}
		}
	}
	
	/**
	 * After the first successful dispatch, it keeps dispatching while runningCount, refreshed by
	 * each dispatch, stays below resumeThreshold and requests still start.
	 */
	@Override
	public final void onRequestCancelled(RequestsQueue$ModelRequest<T, V> request) {
		removeRequest(request);
		
		// re-dispatch waiting requests if any
		if(listener != null){
			listener.onTaskCancelled(request);
		}
		
		if(dispatch(null)){
			while (listener != null && runningCount < resumeThreshold && dispatch(null));
		}
	}
	
}
