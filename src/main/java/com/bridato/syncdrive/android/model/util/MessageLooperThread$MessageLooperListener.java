package com.bridato.syncdrive.android.model.util;

/**
 * A listener of the message looper thread; the sub-interfaces say which events it takes.
 */
public interface MessageLooperThread$MessageLooperListener {
}
