package com.att.android.digitallocker.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Broadcast receiver for network connectivity changes that tracks the
 * current network state and notifies registered listeners.
 */
public class ConnectionMonitor extends BroadcastReceiver {

	/** Tag for debugging */
	private static final String TAG = "DigitalLocker.ConnectionMonitor";

	/**
	 * states of the connectivity manager
	 */
	public enum NetworkState {
		WIFI, MOBILE, DISCONNECTED
	}

	/**
	 * listeners for when the connection state changes
	 */
	public interface ConnectionChangeListener {
		public void onConnectionChanged(NetworkState newState);
	}

	/**
	 * Weak references do not keep listeners alive, so a caller must hold its own strong reference
	 * or it will silently stop being notified.
	 */
	private static Collection<WeakReference<ConnectionChangeListener>> listeners = new ArrayList<WeakReference<ConnectionChangeListener>>();

	/**
	 * current state of the connectivity manager - start assuming no connection
	 */
	private static NetworkState networkState = NetworkState.DISCONNECTED;

	/**
	 * use connectivity manager to figure out what type of connection we have
	 * and notify any listeners
	 * 
	 * @param context
	 */
	public static synchronized void determineNetworkState(Context context) {
		NetworkState oldNetworkState = networkState;
		
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		boolean isConnectedToCell = false;
		boolean isConnectedToWifi = false;

		// get the networkInfo objects
		for (NetworkInfo networkInfo : connManager.getAllNetworkInfo()) {
			Log
					.d(TAG, "examining network info: " + networkInfo.getTypeName() + ", connected:" + networkInfo.isConnected());
			if ((networkInfo != null)
					&& (ConnectivityManager.TYPE_MOBILE == networkInfo
							.getType()) && networkInfo.isConnected()) {
				isConnectedToCell = true;
			} else if ((networkInfo != null)
					&& (ConnectivityManager.TYPE_WIFI == networkInfo.getType())
					&& networkInfo.isConnected()) {
				isConnectedToWifi = true;
			}
		}

		// Wi-Fi wins when both networks report connected.
		if (isConnectedToWifi) {
			networkState = NetworkState.WIFI;
			Log
					.d(TAG, "connected over wifi");
		} else if (isConnectedToCell) {
			networkState = NetworkState.MOBILE;
			Log
					.d(TAG, "connected over cellular");
			
			// Pooled connections opened over Wi-Fi are dropped when falling back to cellular.
			if (oldNetworkState == NetworkState.WIFI)
			{
				HttpClientFactory.initNewClient();
			}
		} else { // not isConnected
			Log
					.d(TAG, "not connected");
			networkState = NetworkState.DISCONNECTED;

			// reinit http client to clear connection pool
			HttpClientFactory.initNewClient();
		}

		// Listeners are called only on an actual state change. Cleared references are pruned on
		// the way.
		if (oldNetworkState != networkState) {
			Iterator<WeakReference<ConnectionChangeListener>> i = listeners.iterator();
			while ( i.hasNext() ) {
				WeakReference<ConnectionChangeListener> ref = i.next();
				ConnectionChangeListener listener = ref.get();
				if ( listener == null ) {
					i.remove();
				} else {
					listener.onConnectionChanged(networkState);
				}
			}
		}
	}


	/**
	 * android calls this when a connection change occurs, use
	 * <code>networkState</code> to determine the new state.
	 * 
	 * @param intent
	 *            the intent
	 * @param context
	 *            the context
	 * 
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 *      android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		determineNetworkState(context);	
	}

	/**
	 * 
	 * @return current state of connectivity manager.
	 */
	public static synchronized NetworkState getNetworkState() {
		return networkState;
	}
	
	public static synchronized void registerListener(ConnectionChangeListener listener) {
		listeners.add(new WeakReference<ConnectionChangeListener>(listener));
	}
	
	public static synchronized void unregisterListener(ConnectionChangeListener listener) {
		Iterator<WeakReference<ConnectionChangeListener>> i = listeners.iterator();
		while ( i.hasNext() ) {
			WeakReference<ConnectionChangeListener> ref = i.next();
			// Matching is by identity, and every registration of the same listener is removed
			// along with any cleared references.
			if ( ref.get() == listener || ref.get() == null) {
				i.remove();
			}
		}
	}


}
