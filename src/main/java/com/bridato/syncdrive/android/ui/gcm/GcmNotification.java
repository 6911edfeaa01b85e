/*
 * Holds the fields of one push notification and builds its display text. Two static lists gather
 * tags and built messages across all instances until they are cleared. A caller fills an instance
 * through setters and then calls addId and addMessage to append to the shared lists. It reads them
 * back through getIds and getMessages.
 */
package com.bridato.syncdrive.android.ui.gcm;

import android.text.TextUtils;

import java.util.ArrayList;

public class GcmNotification {
    /**
     * Static, so it is shared by every instance in the process. Entries, including duplicates,
     * stay until clearIds is called.
     */
    private static ArrayList<String> idList = new ArrayList<String>();

    /**
     * Has the same lifetime as idList: addMessage appends to it and only clearMessages empties it.
     */
    private static ArrayList<String> messageList = new ArrayList<String>();

    private String channel;

    private String firstPart;

    private String secondPart;

    private String fallbackTitle;

    private String message;

    private boolean silent;

    private String tag;

    private boolean sticky;

    private int priority;

    private String url;
    
    private String extra1;
    private String extra2;
    private String extra3;

    public static ArrayList<String> getMessages() {
        return messageList;
    }

    public final void addMessage() {
        // Stores the built text with leading and trailing whitespace trimmed.
        messageList.add(buildMessage().trim());
    }

    /**
     * Prefixes message with the non-empty parts, firstPart then secondPart, joined by single
     * spaces. fallbackTitle is used only when both parts are empty. For example, firstPart
     * "Photos", secondPart empty and message "were shared" gives "Photos were shared".
     */
    public final String buildMessage() {
        String unBlockedMessage;

        if (!TextUtils.isEmpty(firstPart)) {
            if (!TextUtils.isEmpty(secondPart)) {
                unBlockedMessage = firstPart + " " + secondPart + " " + message;
            } else {
                unBlockedMessage = firstPart + " " + message;
            }
        } else if (!TextUtils.isEmpty(secondPart)) {
            unBlockedMessage = secondPart + " " + message;
        } else if (!TextUtils.isEmpty(fallbackTitle)) {
            unBlockedMessage = (fallbackTitle + " " + message);
        } else {
            unBlockedMessage = message;
        }

        return unBlockedMessage;
    }

    public static ArrayList<String> getIds() {
        return idList;
    }

    public final void addId() {
        // Appends the tag as it is at call time, which is null if setTag was never called.
        idList.add(tag);
    }

    public static void clearIds() {
        idList.clear();
    }

    public static void clearMessages() {
        messageList.clear();
    }

    public final void setChannel(String channel) {
        this.channel = channel;
    }

    public final String getFirstPart() {
        return firstPart;
    }

    public final void setFirstPart(String firstPart) {
        this.firstPart = firstPart;
    }

    public final String getSecondPart() {
        return secondPart;
    }

    public final void setSecondPart(String secondPart) {
        this.secondPart = secondPart;
    }

    public final String getFallbackTitle() {
        return fallbackTitle;
    }

    public final void setFallbackTitle(String fallbackTitle) {
        this.fallbackTitle = fallbackTitle;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final boolean isSilent() {
        return silent;
    }

    public final void setSilent(boolean silent) {
        this.silent = silent;
    }

    public final String getTag() {
        return tag;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public final boolean isSticky() {
        return sticky;
    }

    public final void setPriority(int priority) {
        this.priority = priority;
    }

    public final int getPriority() {
        return priority;
    }

    public final void setExtra1(String data) {
        this.extra1 = data;
    }
    
    public final String getExtra1(){
        return extra1;
    }

    public final void setExtra2(String data) {
       this.extra2 = data;
    }
    
    public final String getExtra2(){
        return extra2;
    }

    public final void setExtra3(String data) {
        this.extra3 = data;
    }
    
    public final String getExtra3(){
        return extra3;
    }
}
