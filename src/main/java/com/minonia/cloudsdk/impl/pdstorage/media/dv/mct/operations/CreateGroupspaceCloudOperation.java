/*
 * Creates a group space as a repository of type "GRP" and then completes the caller's
 * PDGroupspaceItem from the server reply and the signed-in user. It checks the size rule before
 * any network call. After the call it marks the item as owned, sets its dates from the server's
 * last-modified time, and fills in the owner and the owner's email. It then merges the returned
 * Repository through ModelToItemConverter.fromRepository. postProcess passes that item through
 * unchanged.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.authentication.IAuthenticationInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDOwnerItem;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Repository;
import com.minonia.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CreateGroupspaceCloudOperation extends DvOperation
{

    public CreateGroupspaceCloudOperation(Log log, DvConfiguration dvConfiguration, DvApi dvApi, IAccessInfo accessInfo)
    {
        super(log, dvConfiguration, dvApi, accessInfo);
    }


    private PDGroupspaceItem createGroupspace(final Object... params) throws PDStorageManagerException
    {
        final PDGroupspaceItem item = (PDGroupspaceItem) params[0];
        final Repository repository = new Repository();

        repository.name = item.getName();
        repository.type = "GRP";
        repository.maxSize = item.getMaxSize();

        // The minimum size is 1024 bytes. For example, 1023 throws INVALID_PARAMETER without
        // contacting the server, while 1024 is accepted.
        if (repository.maxSize < 1024L)
        {
            throw new PDStorageManagerException(CloudSDKException.ErrorCode.INVALID_PARAMETER, "The size of the group space must be at least of 1024 bytes.");
        }

        final Repository model = ((DvApi) api).groupspaceCreateModel(accessInfo.getOwner(), repository);

        item.setOwner(true);

        // The server time is in UTC. Locale.US keeps parsing independent of the device locale.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Defaults to the current time. A lastModified string that does not match the pattern, for
        // example one without the milliseconds part, keeps this value.
        Date date = new Date(System.currentTimeMillis());

        try
        {
            date = sdf.parse(model.getLastModified());
        }
        catch (ParseException e)
        {
            // keep the current time when the server date cannot be parsed
        }

        // Creation and last-modified dates are set to the same instant, because the server reply
        // provides only one time.
        item.setCreationDate(date.getTime());
        item.setLastModifiedDate(date.getTime());
        PDOwnerItem pdOwnerItem = null;
        IAuthenticationInfo authInfo = CloudSDK.getInstance().getAuthenticationManager().getAuthenticationInfo();
        // An item without an owner gets one built from the signed-in user id. An existing owner is
        // reused but must be a PDOwnerItem, otherwise the cast fails.
        if (item.getGroupspaceOwner() == null)
        {
            pdOwnerItem = new PDOwnerItem(authInfo.getUserid());
            item.setGroupspaceOwner(pdOwnerItem);
        }
        else
        {
            pdOwnerItem = (PDOwnerItem) item.getGroupspaceOwner();
        }
        if (pdOwnerItem != null)
        {
            // The email always comes from the authenticated user and replaces any email already
            // set on the owner.
            pdOwnerItem.setEmail(authInfo.getUser().getEmail());
            item.setGroupspaceOwner(pdOwnerItem);
        }
        return ModelToItemConverter.fromRepository(log, item, model);
    }

    @Override
    protected final Object postProcess(final Object operationResult, final Object[] params)
    {
        return (PDGroupspaceItem) operationResult;
    }

    @Override
    protected final Object runOperation(final Object[] params) throws PDStorageManagerException
    {
        return createGroupspace(params);
    }
}
