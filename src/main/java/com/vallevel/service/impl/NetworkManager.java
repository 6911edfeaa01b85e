/*
 * Keeps the type of the connected network (a ConnectivityManager type, or -1 for none) and rereads
 * it on every connectivity broadcast. It registers itself as a receiver when constructed, and
 * release must be called to unregister it. When the type changes, each listener hears of a
 * connection, a disconnection or a switch. The listener list is guarded by its own lock, and
 * notification runs over a copy, so listeners may register or unregister during a callback.
 */
package com.vallevel.service.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the connectivity of the device and tells its listeners when the network comes, goes
 * or changes type.
 */
public class NetworkManager extends BroadcastReceiver {

    /** Follows the network. Types are ConnectivityManager's, -1 for none. */
    public interface NetworkEventListener {
        void networkConnected(int networkType);

        void networkDisConnected(int networkType);

        void networkSwitch(int oldNetworkType, int newNetworkType);
    }

    /** Where network listeners register. */
    public interface INetworkEventRegister {
        /** Registers a listener. */
        void registerListener(NetworkEventListener listener);

        /** Unregisters a listener. */
        void unregisterListener(NetworkEventListener listener);
    }

    private final Context context;
    private final List<NetworkEventListener> listeners = new ArrayList<NetworkEventListener>();
    private int networkType;

    public NetworkManager(Context context) {
        this.context = context;
        // The type is read before registering, so a first broadcast that finds no change notifies
        // nobody.
        networkType = readNetworkType();
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void release() {
        context.unregisterReceiver(this);
        synchronized (listeners) {
            listeners.clear();
        }
    }

    public void registerListener(NetworkEventListener listener) {
        synchronized (listeners) {
            // Duplicates are refused, so a listener hears each change once.
            if (!listeners.contains(listener))
                listeners.add(listener);
        }
    }

    public void unregisterListener(NetworkEventListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** This manager as the register of network listeners. */
    public INetworkEventRegister getRegister() {
        // Forwards to this manager, letting callers register listeners without holding the manager
        // itself.
        return new INetworkEventRegister() {
            public void registerListener(NetworkEventListener listener) {
                NetworkManager.this.registerListener(listener);
            }

            public void unregisterListener(NetworkEventListener listener) {
                NetworkManager.this.unregisterListener(listener);
            }
        };
    }

    public int getNetworkType() {
        return networkType;
    }

    public boolean isNetworkConnected() {
        return networkType != -1;
    }

    private int readNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is present but not connected counts as none (-1).
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    /** Reads the connectivity again and tells the listeners what changed. */
    public void checkReachability() {
        int oldType = networkType;
        int newType = readNetworkType();
        networkType = newType;
        // An unchanged type, including none to none, sends no callback.
        if (oldType == newType)
            return;
        List<NetworkEventListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<NetworkEventListener>(listeners);
        }
        for (NetworkEventListener listener : copy) {
            // For example, 1 to -1 calls networkDisConnected(1), -1 to 0 calls
            // networkConnected(0), and 1 to 0 calls networkSwitch(1, 0).
            if (newType == -1)
                listener.networkDisConnected(oldType);
            else if (oldType == -1)
                listener.networkConnected(newType);
            else
                listener.networkSwitch(oldType, newType);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        checkReachability();
    }
}
