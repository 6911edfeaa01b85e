package com.vallevel.sync.client.pim;

import com.vallevel.sync.client.engine.engineclient.TSyncId;
import com.vallevel.sync.client.pim.api.IFields;
import com.vallevel.sync.client.pim.api.PIMException;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Enumerates the ids of a PIM list's records.
 */
public interface ISyncIdEnumeration extends Enumeration<TSyncId> {

    /** Loads the ids; pendingIds, when given, are records still waiting to be sent. */
    void prepare(int type, IFields fields, ListIAdditionalPIM additionalPim, ArrayList<Long> pendingIds)
            throws PIMException;

    int getCount();

    /** Frees what prepare loaded. */
    void release();
}
