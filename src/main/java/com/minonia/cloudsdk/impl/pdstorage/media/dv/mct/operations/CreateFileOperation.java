/*
 * Base for file-creation operations: it holds the file item, transfer callback, cancellation flag
 * and service handles, and converts a service response into a PDFileItem. toFileItem reads only
 * the first entry of a Files response and copies its name, path, links, size, token and checksum.
 * It then turns the system and client attributes into maps, derives the creation date from the
 * parsed system attributes, and applies content permissions last.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.EPDSystemAttributesKey;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileKey;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.ClientAttribute;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.File;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Files;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.SystemAttribute;
import com.minonia.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class CreateFileOperation
{
    protected final PDFileItem item;
    protected DvTransferOperation.DvTransferCallback callback;
    /**
     * Volatile, so a change made on one thread is visible to other threads that read it.
     */
    protected volatile boolean cancelled = false;

    protected final Log log;
    protected final DvConfiguration configuration;
    protected final DvApi api;
    protected final IAccessInfo accessInfo;

    public CreateFileOperation(PDFileItem file, DvTransferOperation.DvTransferCallback transferCallback, Log log, DvConfiguration configuration, DvApi api, IAccessInfo accessInfo)
    {
        this.item = file;
        this.log = log;
        this.configuration = configuration;
        this.api = api;
        this.callback = transferCallback;
        this.accessInfo = accessInfo;
    }

    public final PDFileItem toFileItem(Object r)
    {
        // Stays null unless r is a Files object with at least one file, so callers must handle a
        // null result.
        PDFileItem item = null;

        if (r instanceof Files)
        {
            Files files = (Files) r;

            if ((files.file != null) && !files.file.isEmpty())
            {
                // Any further files in the response are ignored.
                File file = files.file.get(0);
                String fullPath = ModelToItemConverter.getFullPath(file);

                // The full path is passed as both arguments of the key.
                PDFileKey key = new PDFileKey(fullPath, fullPath);

                item = new PDFileItem(key);

                item.setName(file.name);
                item.setRemotePath(file.parentPath);

                item.setAlternateContent(file.link);

                item.setSize(file.size);

                item.setContentToken(file.contentToken);
                item.setChecksum(file.checksum);

                if ((file.systemAttribute != null) && !file.systemAttribute.isEmpty())
                {
                    Map<String, String> sysAttrs = new HashMap<>(file.systemAttribute.size());

                    // A repeated attribute name overwrites the earlier value, so the last one
                    // wins.
                    for (SystemAttribute attr : file.systemAttribute)
                    {
                        sysAttrs.put(attr.name, attr.value);
                    }
                    try
                    {
                        item.setSystemAttributes(sysAttrs);
                    }
                    catch (RuntimeException pde)
                    {
                        // invalid system attributes are ignored
                    }
                }

                // Client attributes have no guard like the one for system attributes, so a failure
                // in setClientAttributes propagates to the caller.
                if ((file.clientAttribute != null) && !file.clientAttribute.isEmpty())
                {
                    Map<String, String> clientAttrs = new HashMap<>(file.clientAttribute.size());

                    for (ClientAttribute attr : file.clientAttribute)
                    {
                        clientAttrs.put(attr.name, attr.value);
                    }

                    item.setClientAttributes(clientAttrs);
                }

                // The creation date is read only when the item holds system attributes and the
                // shared converter is available. It comes from the parsed map, which must store a
                // Date under CREATION_DATE.
                if(item.getSystemAttributes() != null && CloudSDKShareObjectImpl.getInstance() != null && CloudSDKShareObjectImpl.getInstance().getConverter() != null) {
                    Date creationDate = (Date) item.getSystemAttributes().get(EPDSystemAttributesKey.CREATION_DATE);
                    if (creationDate != null)
                    {
                        item.setCreationDate(creationDate.getTime());
                    }
                }

                // Runs last, using the file attributes and the contentAccessible flag.
                ModelToItemConverter.applyContentPermissions(item, file.fileAttribute, file.contentAccessible);
            }

        }

        return item;
    }
}
