/*
 * Moves or copies a list of media keys into a destination folder through DvApi, and turns the
 * returned Folder into a PDFolderItem. runOperation passes the first list from its params to
 * performMoveOrCopy, which builds the request list according to the mode. A move sends encoded
 * paths, while a copy sends per-source locators carrying each source repository's token. Both
 * requests are authorized with the destination repository's token. RetrofitError passes through
 * unchanged, and other runtime failures become PDStorageManagerException.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.pdstorage.media.PDMediaKey;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Folder;
import com.minonia.cloudsdk.utils.Converter;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class MoveCopyFilesOperation extends DvOperation {

    /**
     * Its repository selects the request token and target, and its path is the target folder.
     */
    private final PDMediaKey destination;
    /**
     * True selects operationMove, and false selects operationCopy.
     */
    private boolean move = false;
    private IAccessInfo destinationInfo;

    @Override
    protected final Object postProcess(Object apiObjectResult, Object[] params) {
        final Object retval;
        Folder cloudFolder = (Folder) apiObjectResult;
        if (cloudFolder == null) {
            retval = null;
        } else {
            retval = ModelToItemConverter.convertFolder(log, cloudFolder);
        }

        return retval;
    }

    @Override
    protected final Object runOperation(Object[] params) throws PDStorageManagerException {
        // params must really be a List array at runtime, or the cast fails. Only element 0 is
        // read, and it must be non-null.
        @SuppressWarnings("unchecked")
        List<IPDMediaKey>[] casted = (List<IPDMediaKey>[]) params;
        return performMoveOrCopy(casted);
    }

    public MoveCopyFilesOperation(Log log, boolean isMove, DvConfiguration dvConfiguration,
                                  DvApi dvApi, PDMediaKey destination, IAccessInfo info, IAccessInfo destInfo) {
        super(log, dvConfiguration, dvApi, info);
        this.destination = destination;
        this.move = isMove;
        this.destinationInfo = destInfo;
    }

    private Folder performMoveOrCopy(List<IPDMediaKey>... fileToMove) throws PDStorageManagerException {

        Folder output = null;
        IAuthenticationManagerEx authenticationManager = (IAuthenticationManagerEx) CloudSDK
                .getInstance().getAuthenticationManager();

        // Convert to a list the user provided collection of files
        List<String> fileList = new ArrayList<String>(fileToMove[0].size());
        CloudSDKShareObjectImpl.getInstance().getConverter();
        try {
            if (move) {
                // Move entries carry only the path with spaces encoded, with no repository or
                // token.
                for (IPDMediaKey pdmk : fileToMove[0]) {
                    fileList.add(Converter.encodeSpaces(pdmk.getPath()));
                }
                new StringBuilder("executeOperation operationMove mDestinationPath.getRepository() ").append(this.destination.getRepository());
                output = ((DvApi) api).operationMove(authenticationManager.getTokenForUser(
                        this.destination.getRepository()), this.destination.getRepository(), this.destination.getPath(),
                        fileList, true, "copy");
            } else {
                for (IPDMediaKey pdmk : fileToMove[0]) {
                    fileList.add(Converter.encodeSpaces("dv-file://" + authenticationManager.getTokenForUser(
                            ((PDMediaKey) pdmk).getRepository()) + ":" + ((PDMediaKey) pdmk).getRepository()
                            + pdmk.getPath()));
                }
                new StringBuilder("executeOperation operationCopy mDestinationPath.getRepository() ")
                .append(this.destination.getRepository()).append(" iIAuthenticationManagerEx.getUserId(mDestinationPath.getRepository() ")
                .append(authenticationManager.getTokenForUser(this.destination.getRepository()));
                output = ((DvApi) api).operationCopy(authenticationManager.getTokenForUser(this.destination.getRepository())
                        , this.destination.getRepository(), this.destination.getPath(), fileList, true, "copy");
            }
        } catch (RetrofitError e) {
            // execute() refreshes the token on 401/403 or reports the HTTP code to the caller.
            throw e;
        } catch (RuntimeException e) {
            // Other runtime failures, such as a key that is not a PDMediaKey, reach callers as a
            // storage exception.
            throw new PDStorageManagerException(e);
        }

        return output;
    }
}
