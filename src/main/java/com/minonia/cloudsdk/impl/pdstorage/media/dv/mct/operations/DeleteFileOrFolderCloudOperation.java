/*
 * Deletes a batch of files or folders in one request. params[0] is a list of IPDMediaKey, and the
 * path of each key is collected. If any key in the list is a PDFolderKey, the whole batch goes to
 * folderDelete; otherwise it goes to fileDelete. The Boolean result is true only for HTTP 200.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.impl.authentication.AccessInfoImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDMediaKey;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class DeleteFileOrFolderCloudOperation extends DvOperation
{

    public DeleteFileOrFolderCloudOperation(Log log, DvConfiguration dvConfiguration, DvApi dvApi, IAccessInfo accessInfo)
    {
        super(log, dvConfiguration, dvApi, accessInfo);
    }

    @Override
    protected final Object runOperation(final Object[] params)
    {
        boolean success = false;
        // The params array itself must be a List[]. A plain Object[] would fail this cast with
        // ClassCastException.
        final List<IPDMediaKey> keys = (List<IPDMediaKey>) ((List[]) params)[0];

        final int size = keys.size();
        final List<String> items = new ArrayList<String>(size);

        boolean isFolder = false;

        for (final IPDMediaKey key : keys)
        {
            if (key instanceof PDFolderKey)
            {
                isFolder = true;
            }
            // Every key must also be a PDMediaKey to supply its path.
            items.add(((PDMediaKey) key).getPath());
        }

        final Response response;

        // A mixed batch, for example two file keys and one folder key, is sent entirely to
        // folderDelete.
        if (isFolder)
        {
            response = ((DvApi) api).folderDelete(accessInfo.getOwner(), ((AccessInfoImpl) accessInfo).getDisplayName(), items, ((AccessInfoImpl) accessInfo).isGroupspace());
        }
        else
        {
            response = ((DvApi) api).fileDelete(accessInfo.getOwner(), ((AccessInfoImpl) accessInfo).getDisplayName(), items, ((AccessInfoImpl) accessInfo).isGroupspace());
        }

        // A null response, or any status other than 200 such as 204, leaves success false.
        if (response != null)
        {
            final int responseCode = response.getStatus();

            if (responseCode == 200)
            {
                success = true;
            }
        }

        return success;
    }

    @Override
    protected final Object postProcess(final Object success, final Object[] params)
    {
        return (Boolean) success;
    }
}
