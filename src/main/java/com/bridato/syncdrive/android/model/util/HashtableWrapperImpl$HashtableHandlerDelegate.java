/*
 * A HashtableHandler subclass with no members of its own, so all its behaviour comes from the
 * parent.
 */
package com.bridato.syncdrive.android.model.util;

import android.content.Context;

import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionHelper;
import com.bridato.syncdrive.android.model.util.sync.SyncPreferences;
import com.minonia.util.Log;

/** The hash table that HashtableWrapperImpl runs under its lock. */
class HashtableWrapperImpl$HashtableHandlerDelegate extends HashtableHandler {

    HashtableWrapperImpl$HashtableHandlerDelegate(Context context, LocalDescriptionHelper descriptionHelper, Log log,
            SyncPreferences preferences) {
        // All four arguments go unchanged to the parent constructor.
        super(context, descriptionHelper, log, preferences);
    }
}
