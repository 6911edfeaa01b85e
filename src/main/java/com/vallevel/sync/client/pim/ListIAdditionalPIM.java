package com.vallevel.sync.client.pim;

import android.content.Context;

import com.vallevel.sync.client.engine.engineclient.TSyncId;
import com.vallevel.sync.client.pim.api.IAdditionalPIM;
import com.vallevel.sync.client.pim.api.IFields;

import java.util.ArrayList;
import java.util.List;

/**
 * The additional PIM modules of a connector; calls on the list go to each module.
 */
public class ListIAdditionalPIM extends ArrayList<IAdditionalPIM> {

    private static final long serialVersionUID = 1L;

    private final transient Context context;

    public ListIAdditionalPIM(Context context) {
        this.context = context;
    }

    /** Adds a module, initialized. */
    public void addModule(IAdditionalPIM module) {
        module.init(context);
        add(module);
    }

    /** The module handling a field, or null. */
    public IAdditionalPIM getModule(int field, int index) {
        for (IAdditionalPIM module : this) {
            if (module.isSupported(field, index))
                return module;
        }
        return null;
    }

    /** True when a module handles the field. */
    public boolean getCapability(int field, int index) {
        return getModule(field, index) != null;
    }

    public void onItemStatus(TSyncId syncId, int status) {
        for (IAdditionalPIM module : this)
            module.itemStatus(syncId, status);
    }

    public void batchModeStart(List<String> ids, IFields fields) {
        for (IAdditionalPIM module : this)
            module.batchModeStart(ids, fields);
    }

    public void batchModeEnd() {
        for (IAdditionalPIM module : this)
            module.batchModeEnd();
    }

    /**
     * The list's batch wrote nothing: the modules drop what they queued for it (init gives each
     * a new, empty collector).
     */
    public void onEmptyBatchResult() {
        for (IAdditionalPIM module : this)
            module.init(context);
    }
}
