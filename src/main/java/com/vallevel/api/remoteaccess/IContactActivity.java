package com.vallevel.api.remoteaccess;

/**
 * The activity of one contact, as the remote access refresh returns it.
 */
public interface IContactActivity {

    /** Id of the contact. */
    String getContactId();

    /** Kind of activity. */
    int getActivityType();

    /** Number of activities of that kind. */
    int getCount();

    /** When the counted period starts, in milliseconds since the epoch. */
    long getTime();
}
