/*
 * Immutable holder of one contact's activity. The constructor takes every field as given, with no
 * checks, so a null id or a negative count passes through, and each getter returns its field
 * unchanged.
 */
package com.vallevel.api.remotecontacts.impl;

import com.vallevel.api.remoteaccess.IContactActivity;

/**
 * The activity of one contact.
 */
public class ContactActivityImpl implements IContactActivity {

    private final String contactId;
    private final int activityType;
    private final int count;
    private final long time;

    public ContactActivityImpl(String contactId, int activityType, int count, long time) {
        this.contactId = contactId;
        this.activityType = activityType;
        this.count = count;
        this.time = time;
    }

    public String getContactId() {
        return contactId;
    }

    public int getActivityType() {
        return activityType;
    }

    public int getCount() {
        return count;
    }

    public long getTime() {
        return time;
    }
}
