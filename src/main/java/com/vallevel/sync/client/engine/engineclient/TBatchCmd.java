package com.vallevel.sync.client.engine.engineclient;

/**
 * A command of a batch (replace or delete) on a local item.
 */
public class TBatchCmd {

    public TSyncId SyncId;

    public TSyncItem Item;

    public TBatchCmd(TSyncId syncId, TSyncItem item) {
        SyncId = syncId;
        Item = item;
    }
}
