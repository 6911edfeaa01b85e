/*
 * Removes the set listener from the set receiver's listener list when run.
 */
package com.minonia.cloudsdk.utils.listeners;

class RemoveListenerTask implements Runnable {
    AbstractStateReceiver receiver;
    AbstractStateReceiver.StateListener listener;

    @Override
    public void run() {
        receiver.listeners.remove(listener);
    }
}
