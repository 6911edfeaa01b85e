/*
 * Wraps one arbitrary value so it can travel as a Parcelable, writing it with Parcel.writeValue
 * and rebuilding it through CREATOR. Only values that writeValue supports can be written; anything
 * else makes writeToParcel throw a RuntimeException.
 */
package com.bridato.syncdrive.android.ui.nab.util;

import android.os.Parcel;
import android.os.Parcelable;

public class NabParcellable implements Parcelable {

	private Object fData;

	public static final Parcelable.Creator<NabParcellable> CREATOR = new Parcelable.Creator<NabParcellable>() {

		public NabParcellable createFromParcel(Parcel in) {
			NabParcellable nabParcelable = new NabParcellable();
			nabParcelable.readFromParcel(in);
			return nabParcelable;
		}

		public NabParcellable[] newArray(int size) {
			return new NabParcellable[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		try {
			// If the payload is not one of the default types, the following
			// will fail.
			out.writeValue(fData);
		} catch (Throwable th) {
			throw new RuntimeException(th);
		}
	}

	public void readFromParcel(Parcel in) {
		try {
			// Read failures are swallowed, so on a freshly created object getData then returns
			// null.
			fData = in.readValue(NabParcellable.class.getClassLoader());
		} catch (Throwable th) {
		}
	}

	public void setData(Object data) {
		fData = data;
	}

	public Object getData() {
		return fData;
	}
}
