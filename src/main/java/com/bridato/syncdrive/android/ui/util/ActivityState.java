/*
 * Holds an action name and its Bundle, and makes the pair Java-serializable. The name goes through
 * default serialization. The Bundle is not Serializable, so it is flattened into a Parcel and
 * written as a length-prefixed byte array. readObject reads the same fields in the same order, so
 * the two methods must change together.
 */
package com.bridato.syncdrive.android.ui.util;

import android.os.Bundle;
import android.os.Parcel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The last action the user ran and its extras, as ActivityStateHandler stores them to restore the
 * screen on the next start. The bundle is written as its parcel bytes.
 */
public class ActivityState implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String actionName;
    /**
     * Transient because default serialization cannot write a Bundle. writeObject and readObject
     * carry it as bytes instead.
     */
    private transient Bundle bundle;

    public ActivityState(String actionName, Bundle bundle) {
        this.actionName = actionName;
        // A null argument becomes an empty Bundle, so a new state always has a bundle to return
        // and to marshall.
        this.bundle = bundle != null ? bundle : new Bundle();
    }

    public String getActionName() {
        return actionName;
    }

    public Bundle getBundle() {
        return bundle;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(bundle);
            byte[] bytes = parcel.marshall();
            // The length prefix tells readObject how many bytes to read back before unmarshalling.
            out.writeInt(bytes.length);
            out.write(bytes);
        } finally {
            parcel.recycle();
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end of the data, so it is rewound before
            // reading.
            parcel.setDataPosition(0);
            // The class loader lets custom Parcelable values inside the bundle be resolved.
            bundle = parcel.readBundle(ActivityState.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public String toString() {
        return "ActivityState[" + actionName + "]";
    }
}
