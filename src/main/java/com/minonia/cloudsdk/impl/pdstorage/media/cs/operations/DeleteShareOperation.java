/*
 * Deletes a share with the owner taken from accessInfo and the first string parameter. The
 * operation reports true only for an HTTP 200 response, and false for any other status or a null
 * response; postProcess passes that Boolean through.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.cs.operations;

import com.minonia.cloudsdk.impl.pdstorage.media.cs.CsApi;

import retrofit.client.Response;

public class DeleteShareOperation
        extends
        GroupSpaceXmlOperation
{

    @Override
    // param[0] == groupspace id
    protected final Object runOperation(final Object[] param)
    {
        // The array itself must be a String[]; an Object[] holding strings fails this cast.
        final String[] share = (String[]) param;
        final Response resp = ((CsApi) api).shareDelete(accessInfo.getOwner(), share[0]);
        return resp != null && resp.getStatus() == 200 ? Boolean.valueOf(true) : Boolean.valueOf(false);
    }

    @Override
    protected final Object postProcess(final Object result, final Object[] param)
    {
        return (Boolean) result;
    }

    protected DeleteShareOperation()
    {
        super(null, null, null);
    }
}
