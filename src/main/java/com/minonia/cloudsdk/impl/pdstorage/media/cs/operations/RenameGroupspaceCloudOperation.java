/*
 * Renames a groupspace. A Share model that carries only the item's new name is sent to
 * groupspaceUpdate, together with the owner from accessInfo and the item's id. The server's
 * returned Share is then converted back using the same item, and postProcess only casts it.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.cs.operations;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceItem;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.CsApi;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.model.Share;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.ModelToItemConverter;
import com.minonia.util.Log;

/**
 * Rename the name of a Group space
 *
 */
public class RenameGroupspaceCloudOperation
        extends
        GroupSpaceXmlOperation
{

    /**
     * @param log
     * @param api
     * @param optional
     */
    public RenameGroupspaceCloudOperation(final Log log, final CsApi api, final IAccessInfo optional)
    {
        super(log, api, optional);
    }

    @Override
    protected final Object runOperation(final Object[] params)
    {
        final PDGroupspaceItem item = (PDGroupspaceItem) params[0];
        // Only name is set on this model, so the request sends just the new name.
        final Share share = new Share();
        share.name = item.getName();
        final Share result = ((CsApi) api).groupspaceUpdate(accessInfo.getOwner(), item.getId(), share);

        // The caller's item is passed to fromShare, so the result is built from that item and the
        // updated server data.
        return ModelToItemConverter.fromShare(log, item, result);
    }

    @Override
    protected final Object postProcess(final Object result, final Object[] param)
    {
        return (PDGroupspaceItem) result;
    }

}
