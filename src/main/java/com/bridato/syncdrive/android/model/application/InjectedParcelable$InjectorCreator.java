/*
 * Rebuilds objects from a Parcel by reading their class first and calling that class's constructor
 * that takes a Parcel, through ReflectionUtils. It then hands the new object to the shared
 * InjectedApplication for injection. setDependencies must run before any createFromParcel call,
 * because the static injectedApplication it sets is used there. newArray builds a typed array from
 * the class given at construction.
 */
package com.bridato.syncdrive.android.model.application;

import android.os.Parcel;
import android.os.Parcelable;

import com.bridato.syncdrive.android.model.util.ReflectionUtils;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;

/**
 * A default, injection-aware {@link android.os.Parcelable.Creator} implementation.
 *
 * @param <T> the type of object created
 */
public class InjectedParcelable$InjectorCreator<T> implements Parcelable.Creator<T> {

    /** Set through {@link #setDependencies(InjectedApplication, ReflectionUtils)}. */
    static InjectedApplication injectedApplication;
    
    static ReflectionUtils reflectionUtils;

    private final Class<T> type;

    /**
     * Creates a new {@link InjectedParcelable$InjectorCreator}.
     *
     * @param type of the object being handled
     */
    public InjectedParcelable$InjectorCreator(final Class<T> type) {
        this.type = type;
    }

    /**
     * Utility method to inject class-level dependencies.
     *
     * @param injectedApplication singleton
     */
    public static void setDependencies(final InjectedApplication injectedApplication, final ReflectionUtils reflectionUtils) {
        InjectedParcelable$InjectorCreator.injectedApplication = injectedApplication;
        InjectedParcelable$InjectorCreator.reflectionUtils = reflectionUtils;
    }

    /** {@inheritDoc} */
    @SuppressWarnings("unchecked")
    @Override
    public T createFromParcel(final Parcel source) {

        // The class read from the stream, not the type field, decides what is created; this
        // matches InjectedParcelable.writeToParcel, which writes getClass() before the subclass
        // fields.
        final Class<T> type = (Class<T>) source.readSerializable();

        try {
            // The same Parcel, now past the class entry, goes to the constructor so the subclass
            // reads its own fields in the order writeFields wrote them.
            final T instance = (T) ReflectionUtils.newInstance2(
                    type,
                    new Class<?>[] {Parcel.class},
                    new Object[] {source});
            // Injection runs only after the constructor returns, so a constructor cannot use
            // injected members.
            injectedApplication.inject(instance);
            return instance;
        } catch (final NoSuchMethodException e) {
            // Each reflection failure is rethrown as an unchecked RuntimeException that names the
            // class.
            throw new RuntimeException(type.getSimpleName() + " missing constructor with mandatory signature", e);
        } catch (final InstantiationException e) {
            throw new RuntimeException(type.getSimpleName() + " constructor not accessible", e);
        } catch (final IllegalAccessException e) {
            throw new RuntimeException(
                    type.getSimpleName() + " access violation while creating session instance", e);
        } catch (final InvocationTargetException e) {
            throw new RuntimeException(type.getSimpleName() + " constructor threw an exception", e);
        }
    }

    /** {@inheritDoc} */
    @SuppressWarnings("unchecked")
    @Override
    public T[] newArray(final int size) {
        // For the CREATOR that InjectedParcelable builds with Object.class, this returns an Object
        // array of the requested size.
        return (T[]) Array.newInstance(type, size);
    }
}
