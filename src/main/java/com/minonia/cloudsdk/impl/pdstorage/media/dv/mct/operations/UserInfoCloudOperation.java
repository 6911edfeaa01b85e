/*
 * Reads the owner's account details from the DV API and turns them into storage figures and, for
 * the signed-in user's own account, profile data. runOperation fetches the details for the access
 * info's owner, and postProcess receives that result. postProcess writes the quota into the
 * PDStorageInfoImpl held on the access info and returns that same object, so callers and the
 * access info share it.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.authentication.IAuthenticationInfo;
import com.minonia.cloudsdk.impl.authentication.AccessInfoImpl;
import com.minonia.cloudsdk.impl.authentication.UserImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.PDStorageInfoImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.UserDetails;
import com.minonia.util.Log;

public class UserInfoCloudOperation extends DvOperation
{
    public UserInfoCloudOperation(Log log, DvConfiguration configuration, DvApi api, IAccessInfo accessInfo)
    {
        super(log, configuration, api, accessInfo);
    }

    @Override
    protected final Object runOperation(Object[] params)
    {
        // Looks up the user by the access info's owner, so the quota read in postProcess belongs
        // to that owner rather than to whoever is signed in.
        return ((DvApi) api).user(accessInfo.getOwner());
    }

    @Override
    protected final Object postProcess(Object result, Object[] params)
    {
        UserDetails details = (UserDetails) result;
        PDStorageInfoImpl storageInfo = (PDStorageInfoImpl) ((AccessInfoImpl) accessInfo).getStorageInfo();
        // The storage info is created lazily and attached to the access info, so later runs update
        // one shared instance instead of replacing it.
        if (null == storageInfo)
        {
            storageInfo = new PDStorageInfoImpl();
            ((AccessInfoImpl) accessInfo).setStorageInfo(storageInfo);
        }

        // Available space is the allowance minus the usage total. For example, allowed 100 and
        // total 30 give available 70 and total 100.
        storageInfo.setAvailable(details.usage.allowed - details.usage.total);
        storageInfo.setTotal(details.usage.allowed);

        // Profile fields are copied only for the caller's own account, only when the response
        // carries a non-empty uid, and only when an authentication manager exists; otherwise just
        // the quota is updated.
        if (accessInfo.isMine() && !TextUtils.isEmpty(details.uid)
                && CloudSDK.getInstance().getAuthenticationManager() != null)
        {
            IAuthenticationInfo authenticationInfo = CloudSDK.getInstance().getAuthenticationManager()
                    .getAuthenticationInfo();
            if (authenticationInfo != null)
            {
                ((UserImpl) authenticationInfo.getUser()).setServiceLevel(details.serviceLevel);
                ((UserImpl) authenticationInfo.getUser()).setAccountType(details.accountStatus);
                ((UserImpl) authenticationInfo.getUser()).setNotificationMethod(details.notificationMethod);
                ((UserImpl) authenticationInfo.getUser()).setLastName(details.lastName);
                ((UserImpl) authenticationInfo.getUser()).setMsisdn(details.phone);
                ((UserImpl) authenticationInfo.getUser()).setFirstName(details.firstName);
                ((UserImpl) authenticationInfo.getUser()).setContactEmail(details.contactEmail);
                ((UserImpl) authenticationInfo.getUser()).setEmail(details.email);
            }
        }

        // Returns the same instance that is stored on the access info, so the returned figures and
        // the stored ones stay in step.
        return storageInfo;
    }
}
