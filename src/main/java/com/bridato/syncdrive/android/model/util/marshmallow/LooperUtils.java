/*
 * Injectable singleton with no state or behaviour; constructing it does nothing.
 */
package com.bridato.syncdrive.android.model.util.marshmallow;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class LooperUtils {

    @Inject
    public LooperUtils() {

    }
}
