/*
 * Fetches storage usage for the access owner and records it on the access info's storage info
 * object. postProcess creates that object on first use, then updates and returns it.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.impl.authentication.AccessInfoImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.PDStorageInfoImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Usage;
import com.minonia.util.Log;

public class UsageInfoCloudOperation extends DvOperation {

    @Override
    protected final Object postProcess(Object apiObjectResult, Object[] params) {
        Usage dvusageInfo = (Usage) apiObjectResult;

        // accessInfo must be an AccessInfoImpl. The storage info is updated in place, so anyone
        // holding that object sees the new figures.
        AccessInfoImpl accessInfoImpl = (AccessInfoImpl) accessInfo;

        PDStorageInfoImpl pdStorageInfo = (PDStorageInfoImpl) accessInfoImpl
                .getStorageInfo();
        if (pdStorageInfo == null) {
            pdStorageInfo = new PDStorageInfoImpl();
            accessInfoImpl.setStorageInfo(pdStorageInfo);
        }
        // Available space is allowed minus total, so allowed 1000 and total 250 give 750. A total
        // above allowed gives a negative value.
        pdStorageInfo.setAvailable(dvusageInfo.allowed - dvusageInfo.total);
        pdStorageInfo.setTotal(dvusageInfo.allowed);

        return pdStorageInfo;
    }

    @Override
    protected final Object runOperation(Object[] params) {
	return ((DvApi) api).usageGet(accessInfo.getOwner());
    }

    public UsageInfoCloudOperation(Log log, DvConfiguration dvConfiguration,
	    DvApi dvApi, IAccessInfo info) {
        super(log, dvConfiguration, dvApi, info);
    }
}
