/*
 * Callbacks for one load run: a start, then either success with the ordered intervals or failure.
 */
package com.bridato.syncdrive.android.model.homescreen.engine;

import com.bridato.syncdrive.android.model.homescreen.containers.OrderedIntervals;

public interface EngineListener {
	public void onLoadStarted();
	public void onLoadFinished(OrderedIntervals intervals);
	public void onLoadFailed();
}
