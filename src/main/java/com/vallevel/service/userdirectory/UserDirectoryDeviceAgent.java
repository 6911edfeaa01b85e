/*
 * Carries a device's id, name and model across processes as a Parcel; the three fields are final
 * and set only by the constructor.
 */
package com.vallevel.service.userdirectory;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device of the user, as the service passes it to the API.
 */
public class UserDirectoryDeviceAgent implements Parcelable {

    public static final Parcelable.Creator<UserDirectoryDeviceAgent> CREATOR = new Parcelable.Creator<UserDirectoryDeviceAgent>() {
        public UserDirectoryDeviceAgent createFromParcel(Parcel in) {
            // Reads the strings in the order writeToParcel writes them, id, name, model; changing
            // one order means changing the other.
            return new UserDirectoryDeviceAgent(in.readString(), in.readString(), in.readString());
        }

        public UserDirectoryDeviceAgent[] newArray(int size) {
            return new UserDirectoryDeviceAgent[size];
        }
    };

    public final String id;
    public final String name;
    public final String model;

    public UserDirectoryDeviceAgent(String id, String name, String model) {
        this.id = id;
        this.name = name;
        this.model = model;
    }

    public int describeContents() {
        // No file descriptors are written, hence 0.
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(model);
    }
}
