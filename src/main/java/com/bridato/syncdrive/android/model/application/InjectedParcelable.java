package com.bridato.syncdrive.android.model.application;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An injected {@link android.os.Parcelable} subclass' abstract. An instance can be parceled (and as neither the class
 * nor the {@link android.os.Parcel} support injection, a reflection-capable {@link android.os.Parcelable.Creator}
 * implementation becomes the de facto solution) but the received instance is injected.
 * <p>
 * Note that any parceled subclass is required to maintain the same canonical constructor:
 * <p>
 * 
 * <pre>
 * public SomeInjectedSubclass(final Parcel parcel)
 * {
 * 	/* read extra fields 
 * }
 * </pre>
 */
abstract public class InjectedParcelable implements Parcelable {

    /** {@inheritDoc} */
    @Override
    public int describeContents() {
        // No CONTENTS_FILE_DESCRIPTOR flag; a subclass that writes file descriptors would have to
        // override this.
        return 0;
    }

    /**
     * {@inheritDoc}
     * <p>
     * {@inheritDoc}
     * <p>
     * The override writes the type of object being parceled, following by the fields specific to the subclass by
     * {@link #writeFields(Parcel, int)} methods.
     */
    @Override
    final public void writeToParcel(final Parcel dest, final int flags) {

        // The concrete class goes first because the creator reads it back to pick the constructor.
        // The subclass fields follow, so this order must match the reading side.
        dest.writeSerializable(getClass());
        writeFields(dest, flags);
    }

    /**
     * By contract, any concrete subclass of this abstract should implement this method instead of overriding the method
     * {@link #writeToParcel(Parcel, int)}. The basic structural code is already provided prior to calling this method.
     *
     * @param parcel the {@link Parcel} on which the data will be written
     * @param flags additional flags about how the data was written (see {@link Parcelable#writeToParcel(Parcel, int)})
     */
    abstract protected void writeFields(Parcel parcel, int flags);

    /** Creates instances from a {@link Parcel} and injects them. */
    public static final Creator<?> CREATOR = new InjectedParcelable$InjectorCreator<Object>(Object.class);
}
