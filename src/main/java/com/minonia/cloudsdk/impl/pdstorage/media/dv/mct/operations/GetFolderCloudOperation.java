/*
 * Lists a folder on the Dv service and adds its files and subfolders to the given PDFolderItem.
 * The filter, offset, limit and sort order given at construction are sent with the request. Adding
 * stops once the folder item holds the configured maximum number of entries. The result is the
 * folder's total count as reported by the service, or 0 when nothing came back or the limit was
 * hit.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.impl.authentication.AccessInfoImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDMediaItem;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.File;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Folder;
import com.minonia.util.Log;

public class GetFolderCloudOperation extends DvOperation {

    String filter;

    int offset;

    int limit;

    String sortOrder;

    public GetFolderCloudOperation(final Log log, final DvConfiguration configuration, final DvApi api,
            String filter, int offset, final int limit, String sortOrder,
            final IAccessInfo accessInfo) {
        super(log, configuration, api, accessInfo);
        this.filter = filter;
        this.offset = offset;
        this.limit = limit;
        this.sortOrder = sortOrder;
    }

    /**
     * Expects a PDFolderItem array and fills only its first element.
     */
    @Override
    protected final Object runOperation(Object[] params) {
        return loadFolder((PDFolderItem[]) params);
    }

    @Override
    protected final Object postProcess(final Object result, final Object[] params) {
        return (Integer) result;
    }

    // --------------------------------------------
    // private methods

    /*
     * Fills in the folder item with the folders and files in it.
     * @return  Total number of items reported for the folder
     */
    private Integer loadFolder(PDFolderItem... items) {
        // Files are added before subfolders, so when the limit is reached subfolders are the first
        // to be left out.
        try {
            final Folder modelFolder = ((DvApi) api).folderGet(
                    accessInfo.getOwner(), ((AccessInfoImpl) accessInfo).getDisplayName(),
                    items[0].getKey().getPath(), null, false, this.filter, this.limit,
                    this.offset, this.sortOrder);
            if (modelFolder != null) {
                PDFolderItem toRepository = items[0];
                if (modelFolder.file != null) {
                    for (File file : modelFolder.file) {
                        addItemToFolder(toRepository, ModelToItemConverter.convertFile(log, file));
                    }
                }
                if (modelFolder.folder != null) {
                    for (Folder folder : modelFolder.folder) {
                        addItemToFolder(toRepository, ModelToItemConverter.convertFolder(log, folder));
                    }
                }
                // Returns the service-side total, which can differ from the number of entries
                // added, for example when limit and offset select a page.
                return (int) modelFolder.totalCount;
            }
        } catch (GetFolderCloudOperation$MaxItemsInFolderException e) {
            // item limit reached, report nothing loaded
        }
        // Also reached when the item limit is hit; entries added before the exception stay in the
        // folder item.
        return 0;
    }

    /**
     * The check runs before each add. With a maximum of 100 and 100 entries already present, the
     * 101st add throws. Entries are not counted when getContents() is null.
     */
    private void addItemToFolder(PDFolderItem parent, PDMediaItem subItem)
            throws GetFolderCloudOperation$MaxItemsInFolderException {
        if (parent.getContents() != null) {
            if (parent.getContents().size() >= configuration.getMaxItemsInGetFolder()) {
                throw new GetFolderCloudOperation$MaxItemsInFolderException(this, String.format(
                        "The result exceed value for DvConfiguration.getMaxItemsInGetFolder(): %d",
                        Integer.valueOf(configuration.getMaxItemsInGetFolder())));
            }
        }
        parent.addContent(subItem);
    }

}
