/*
 * Leaves a groupspace by passing the first string parameter to leave, with an empty second
 * argument. postProcess ignores the server's answer and returns a placeholder item whose key parts
 * are both null.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.cs.operations;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceKey;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.CsApi;
import com.minonia.util.Log;

/**
 * Leave a group space.
 *
 */
public class LeaveGroupSpaceOperation
        extends
        GroupSpaceXmlOperation
{

    public LeaveGroupSpaceOperation(final Log log, final CsApi api, final IAccessInfo optional)
    {
        super(log, api, optional);
    }

    @Override
    protected final Object runOperation(final Object[] param)
    {
        final String[] paramContacts = (String[]) param;
        // A null or empty parameter array skips the request, and runOperation returns null.
        if (paramContacts != null && paramContacts.length != 0)
        {
            return ((CsApi) api).leave(paramContacts[0], "");
        }
        return null;
    }

    @Override
    protected final Object postProcess(final Object result, final Object[] param)
    {
        // The same empty-key item is returned whether the leave call succeeded, returned null or
        // was skipped.
        return new PDGroupspaceItem(new PDGroupspaceKey(null, null));
    }

}
