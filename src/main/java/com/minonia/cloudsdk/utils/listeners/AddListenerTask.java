package com.minonia.cloudsdk.utils.listeners;

/**
 * Adds the listener when run; a disabled listener stays registered but receives no notifications.
 */
class AddListenerTask implements Runnable {
    AbstractStateReceiver receiver;
    AbstractStateReceiver.StateListener listener;

    @Override
    public void run() {
        if (receiver.listeners.add(listener) != null && !listener.isEnabled()) {
            // added while inactive; it is skipped by notifications until enabled
        }
    }
}
