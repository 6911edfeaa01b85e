/*
 * Declares a single query for the user's storage as a Usage; how the boolean argument changes the
 * result is up to the implementation.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.Usage;

/**
 * Implemented by UsageManagerImpl.
 */
public interface UsageManager {

    Usage getUsage(boolean returnDefaultOnConnectionError) throws ModelException;
}
