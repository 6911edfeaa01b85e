/*
 * Contract for state listeners: isListening gates whether events reach them.
 */
package com.bridato.syncdrive.android.model.util.listeners;

public interface AbstractStateReceiver$StateListener {
    boolean isListening();
}
