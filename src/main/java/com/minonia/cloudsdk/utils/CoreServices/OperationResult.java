/*
 * Carries a status code, an arbitrary payload and an optional map of named extras across an
 * Android Parcel. writeToParcel and readFromParcel must keep the same order: the status int, the
 * payload value, an entry count, then one key string and value per extra. CREATOR rebuilds an
 * instance by making an empty object and filling it through readFromParcel. Any exception during
 * writing or reading is caught and dropped.
 */
package com.minonia.cloudsdk.utils.CoreServices;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class OperationResult implements Parcelable {
    /**
     * Required by Parcelable so the platform can rebuild objects and arrays of this type from a
     * Parcel.
     */
    public static final Creator<OperationResult> CREATOR = new Creator<OperationResult>() {
        @Override
        public OperationResult createFromParcel(Parcel src) {
            OperationResult result = new OperationResult();
            result.readFromParcel(src);
            return result;
        }

        @Override
        public OperationResult[] newArray(int size) {
            return new OperationResult[size];
        }
    };

    private int statusCode;
    private Object payload;
    private Map<String, Object> extras;

    // Parcelable interface support

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeInt(statusCode);
            dest.writeValue(payload);

            if (extras != null) {
                dest.writeInt(extras.size());

                for (String key: extras.keySet()) {
                    dest.writeString(key);
                    dest.writeValue(extras.get(key));
                }
            } else {
                // A null map and an empty map both write a count of 0, so both read back as a null
                // extras map.
                dest.writeInt(0);
            }
        } catch (Exception ignored) {
        }
    }

    public final void readFromParcel(Parcel src) {
        try {
            statusCode = src.readInt();
            payload = src.readValue(null);

            // Cleared first so that a reused instance does not keep extras from an earlier read
            // when the count is 0.
            extras = null;
            int count = src.readInt();
            if (count > 0) {
                extras = new HashMap<String, Object>();
                for (int i = 0; i < count; i++) {
                    String key = src.readString();
                    Object value = src.readValue(null);
                    extras.put(key, value);
                }
            }
        } catch (Exception ignored) {
        }
    }
}
