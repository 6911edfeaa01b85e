/*
 * Creates a repository named after the key of the PDRepositoryItem in params[0] and copies the
 * item's client attributes into ClientAttribute entries. The result is a Boolean, which
 * postProcess passes through: true when the name echoed back by the server equals the requested
 * name.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.impl.pdstorage.media.PDRepositoryItem;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.ClientAttribute;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Repository;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class CreateRepositoryCloudOperation extends DvOperation
{

    public CreateRepositoryCloudOperation(Log log, DvConfiguration dvConfiguration, DvApi dvApi, IAccessInfo accessInfo)
    {
        super(log, dvConfiguration, dvApi, accessInfo);
    }

    @Override
    protected final Object runOperation(final Object[] params)
    {
        final Repository item = new Repository();
        item.name = ((PDRepositoryItem) params[0]).getKey().getName();
        // Without client attributes, the clientAttribute field is left unset rather than given an
        // empty list.
        if(((PDRepositoryItem) params[0]).getClientAttributes() != null) {
            item.clientAttribute = new ArrayList<>(((PDRepositoryItem) params[0]).getClientAttributes().size());
            Iterator<String> it = ((PDRepositoryItem) params[0]).getClientAttributes().keySet().iterator();
            while (it.hasNext())
            {
                ClientAttribute attr = new ClientAttribute();
                attr.name = it.next();
                attr.value = ((PDRepositoryItem) params[0]).getClientAttributes().get(attr.name);
                item.clientAttribute.add(attr);
            }
        }
        final DvApi dvApi = (DvApi) api;
        final Repository repository = dvApi.repositoryCreateModel(accessInfo.getOwner(), item);

        // Exact, case-sensitive comparison. A reply carrying a different name yields false rather
        // than an exception.
        return item.name.equals(repository.name);
    }

    @Override
    protected final Object postProcess(final Object success, final Object[] params)
    {
        return (Boolean) success;
    }
}
