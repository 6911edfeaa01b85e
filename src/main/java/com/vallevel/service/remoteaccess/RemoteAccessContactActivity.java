/*
 * One contact activity count, as RemoteAccessManager sends it to the API inside a broadcast's
 * parcelable list. There, contactId holds the period's query name, activityType is 0, and time is
 * the start of the period.
 */
package com.vallevel.service.remoteaccess;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The activity of one contact, as the service passes it to the API.
 */
public class RemoteAccessContactActivity implements Parcelable {

    public static final Parcelable.Creator<RemoteAccessContactActivity> CREATOR = new Parcelable.Creator<RemoteAccessContactActivity>() {
        public RemoteAccessContactActivity createFromParcel(Parcel in) {
            // Fields are read in the order writeToParcel writes them (string, int, int, long), so
            // changing one order without the other misreads every field.
            return new RemoteAccessContactActivity(in.readString(), in.readInt(), in.readInt(), in.readLong());
        }

        public RemoteAccessContactActivity[] newArray(int size) {
            return new RemoteAccessContactActivity[size];
        }
    };

    public final String contactId;
    public final int activityType;
    public final int activityCount;
    /** Start of the counted period, in milliseconds since the epoch. */
    public final long time;

    public RemoteAccessContactActivity(String contactId, int activityType, int activityCount, long time) {
        this.contactId = contactId;
        this.activityType = activityType;
        this.activityCount = activityCount;
        this.time = time;
    }

    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contactId);
        dest.writeInt(activityType);
        dest.writeInt(activityCount);
        dest.writeLong(time);
    }
}
