/*
 * Loads one groupspace by its key's path through the XML API. The returned Share is converted into
 * a new PDGroupspaceItem built on the same key. Conversion happens in runOperation, so postProcess
 * only casts the item.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.cs.operations;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceKey;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.CsApi;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.model.Share;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.ModelToItemConverter;
import com.minonia.util.Log;

/**
 * Get Group space
 *
 */
public class GetGroupspaceCloudOperation
        extends
        GroupSpaceXmlOperation
{

    @Override
    protected final Object runOperation(final Object[] param)
    {
        // The first parameter must be a PDGroupspaceKey. Its path, not its id, selects the
        // groupspace.
        final PDGroupspaceKey key = (PDGroupspaceKey) param[0];
        final Share share = ((CsApi) api).groupspaceGet(key
                .getPath());
        // The new item is built on the caller's key, so the result keeps the identity that was
        // requested.
        return ModelToItemConverter.fromShare(log, new PDGroupspaceItem(key), share);

    }

    @Override
    protected final Object postProcess(final Object result, final Object[] param)
    {
        return (PDGroupspaceItem) result;
    }

    /**
     * @param log
     * @param api
     * @param optional
     */
    public GetGroupspaceCloudOperation(final Log log, final CsApi api, final IAccessInfo optional)
    {
        super(log, api, optional);
    }

}
