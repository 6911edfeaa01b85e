/*
 * Looks up a single file's details on the Dv service and returns them as a PDFileItem. Only the
 * first key's path is sent, together with the account owner and display name.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.impl.authentication.AccessInfoImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileKey;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.File;
import com.minonia.util.Log;

public class GetFileInfoCloudOperation extends DvOperation {

    public GetFileInfoCloudOperation(final Log log, DvConfiguration configuration, DvApi api,
            IAccessInfo accessInfo) {
        super(log, configuration, api, accessInfo);
    }

    /**
     * Expects params to be a PDFileKey array; any other array type fails the cast, and only
     * element 0 is used.
     */
    @Override
    protected final Object runOperation(Object[] params) {
        PDFileKey[] keys = (PDFileKey[]) params;
        // Casts the access info to AccessInfoImpl to read the display name, so other IAccessInfo
        // implementations are rejected with a ClassCastException.
        File file = ((DvApi) api).fileGet(accessInfo.getOwner(), ((AccessInfoImpl) accessInfo).getDisplayName(), keys[0].getPath(), false, null);
        return ModelToItemConverter.convertFileBasic(file);
    }

    /**
     * The cast only checks the type; the value passes through unchanged.
     */
    @Override
    protected final Object postProcess(final Object result, final Object[] params) {
        return (PDFileItem) result;
    }
}
