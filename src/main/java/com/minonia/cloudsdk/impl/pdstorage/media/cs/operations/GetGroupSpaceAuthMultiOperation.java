/*
 * Fetches share tokens for a batch of groupspace items in one JSON call. runOperation collects the
 * id from each item's PDGroupspaceKey and sends the ids to shareAuthMulti. postProcess writes each
 * returned token back onto the item at the same position. The result is therefore only correct if
 * the response lists tokens in request order.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.cs.operations;

import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceKey;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.CsApiJson;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.model.ShareAuth;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.model.ShareAuths;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GetGroupSpaceAuthMultiOperation
        extends
        GroupSpaceJsonOperation
{
    @Override
    protected final Object runOperation(final Object[] items)
    {
        final List<IPDGroupspaceItem>[] girls = (List<IPDGroupspaceItem>[]) items;
        final List<String> param = new ArrayList<String>(girls.length);
        // Only the first list in the parameter array is read; each item's key must be a
        // PDGroupspaceKey.
        for (final IPDGroupspaceItem girl : girls[0])
        {
            param.add(((PDGroupspaceKey) girl.getKey()).getId());
        }

        return ((CsApiJson) api).shareAuthMulti(param);
    }

    @Override
    protected final Object postProcess(final Object result, final Object[] items)
    {
        final ShareAuths authTokens = (ShareAuths) result;
        final List<IPDGroupspaceItem>[] girls = (List<IPDGroupspaceItem>[]) items;
        if (authTokens.shareAuths != null)
        {
            int i = 0;
            // Tokens are paired with items by index, so the first token goes to item 0, the second
            // to item 1, and so on. If there are more tokens than items, get(i) throws
            // IndexOutOfBoundsException.
            for (final ShareAuth auth : authTokens.shareAuths)
            {
                ((PDGroupspaceItem) girls[0].get(i)).setShareToken(auth.shareToken);
                i++;
            }
        }
        // This is the raw token list, which is null when the response held none.
        return authTokens.shareAuths;
    }

    /**
     * @param log
     * @param api2
     */
    public GetGroupSpaceAuthMultiOperation(final Log log, final CsApiJson api2)
    {
        super(log, api2);
    }

}
