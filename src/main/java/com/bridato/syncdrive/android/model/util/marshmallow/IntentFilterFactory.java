/*
 * Builds an IntentFilter that matches a single action; create is static, so callers need no
 * injected instance.
 */
package com.bridato.syncdrive.android.model.util.marshmallow;

import android.content.IntentFilter;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class IntentFilterFactory {

    @Inject
    IntentFilterFactory() {

    }

    public static IntentFilter create(String action) {
        return new IntentFilter(action);
    }

}
