/*
 * Creates an object by finding a class's declared constructor for the given parameter types and
 * calling it with the given arguments.
 */
package com.bridato.syncdrive.android.model.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Simple Java reflection tool that helps creating new class instances.
 */
@Singleton
public class ReflectionUtils {

    @Inject
    public ReflectionUtils() {
        // NO OP
    }

    /**
     * classDef and paramsDef must match in length and order; a non-public constructor is found,
     * but invoking it here throws IllegalAccessException.
     */
    public static Object newInstance2(Class aClass, Class[] classDef, Object[] paramsDef)
            throws InstantiationException, InvocationTargetException, IllegalAccessException, NoSuchMethodException {
        Constructor constructor = aClass.getDeclaredConstructor(classDef);
        return constructor.newInstance(paramsDef);
    }

}
