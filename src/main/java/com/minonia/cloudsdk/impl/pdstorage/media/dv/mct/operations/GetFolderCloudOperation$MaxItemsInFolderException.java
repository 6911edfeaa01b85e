/*
 * Checked exception that GetFolderCloudOperation raises to stop filling a folder item once the
 * configured item limit is reached; it also keeps the operation that raised it.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

class GetFolderCloudOperation$MaxItemsInFolderException extends Exception {

    final GetFolderCloudOperation operation;

    public GetFolderCloudOperation$MaxItemsInFolderException(GetFolderCloudOperation getfoldercloudoperation, String message) {
        super(message);
        operation = getfoldercloudoperation;
    }

}
