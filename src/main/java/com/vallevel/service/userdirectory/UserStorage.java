package com.vallevel.service.userdirectory;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import java.util.List;

/**
 * What the user stores on the server, as the service passes it to the API.
 */
public class UserStorage implements Parcelable {

    public static final Parcelable.Creator<UserStorage> CREATOR = new Parcelable.Creator<UserStorage>() {
        public UserStorage createFromParcel(Parcel in) {
            return new UserStorage(in);
        }

        public UserStorage[] newArray(int size) {
            return new UserStorage[size];
        }
    };

    /** Kind of each stored data: 0 for contacts, 1 for contacts without account. */
    public final List<Integer> types = new ArrayList<Integer>();

    /** Number of items stored for each kind. */
    public final List<Long> numbers = new ArrayList<Long>();

    public UserStorage() {
    }

    UserStorage(Parcel in) {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            types.add(in.readInt());
            numbers.add(in.readLong());
        }
    }

    public final void add(int type, long number) {
        types.add(type);
        numbers.add(number);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(types.size());
        for (int i = 0; i < types.size(); i++) {
            dest.writeInt(types.get(i));
            dest.writeLong(numbers.get(i));
        }
    }
}
