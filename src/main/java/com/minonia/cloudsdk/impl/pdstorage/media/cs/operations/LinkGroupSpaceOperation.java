/*
 * Links a groupspace through the XML API and converts the returned Groupspace model into an item
 * with ModelToItemConverter.fromGroupspace. The newLink flag, fixed at construction, chooses
 * between the argument-less link() and linking the path of the first PDGroupspaceLinkKey.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.cs.operations;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceLinkKey;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.CsApi;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.model.Groupspace;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.ModelToItemConverter;
import com.minonia.util.Log;

/**
 * Link group space
 *
 */
public class LinkGroupSpaceOperation
        extends
        GroupSpaceXmlOperation
{

    /**
     * When true, no key is read, so the parameters may be empty.
     */
    private final boolean newLink;

    @Override
    protected final Object runOperation(final Object[] param)
    {
        final PDGroupspaceLinkKey[] account = (PDGroupspaceLinkKey[]) param;

        // The cast runs before the branch, so a non-null parameter array must be a
        // PDGroupspaceLinkKey[] even when newLink is true.
        return newLink ? ((CsApi) api).link() : ((CsApi) api).link(account[0].getPath(), "");
    }

    @Override
    protected final Object postProcess(final Object result, final Object[] param)
    {
        return ModelToItemConverter.fromGroupspace(log, (Groupspace) result);
    }

    /**
     * @param log
     * @param api
     * @param newLink
     * @param optional
     */
    public LinkGroupSpaceOperation(final Log log, final CsApi api, final boolean newLink, final IAccessInfo optional)
    {
        super(log, api, optional);
        this.newLink = newLink;
    }

}
