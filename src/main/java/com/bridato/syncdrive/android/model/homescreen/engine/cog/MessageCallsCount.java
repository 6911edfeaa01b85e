package com.bridato.syncdrive.android.model.homescreen.engine.cog;

/**
 * How many calls and how many other messages (SMS, MMS) one time interval holds.
 */
public class MessageCallsCount {

    private int callCount;
    private int messageCount;

    public final int getCallCount() {
        return callCount;
    }

    public final int getMessageCount() {
        return messageCount;
    }

    final void addCall() {
        callCount++;
    }

    final void addMessage() {
        messageCount++;
    }
}
