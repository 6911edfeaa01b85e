/*
 * Builds deferred DV operations for file listing, changes and full sync, which share one REST
 * dispatcher, HTTP helper and the user and repository state held by the factory. Each
 * new*Operation call only captures its arguments. The request is built when the operation's run()
 * calls createRestOperation, which reads the factory's current userUid, repository, server URL and
 * content type at that moment. Results go through a DVRESTCallback, or through FilesResultCallback
 * for file listings, and exceptions thrown while building or starting a request reach the same
 * callback through the base class.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCObject;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.dv.model.DVObject;
import com.bridato.lcc.dv.model.Errors;
import com.bridato.lcc.dv.model.Files;
import com.bridato.lcc.dv.user.useruid.repository.repository.Changes;
import com.bridato.lcc.dv.user.useruid.repository.repository.File;
import com.bridato.lcc.dv.user.useruid.repository.repository.Fullsync;
import com.bridato.lcc.platform.Configuration;
import com.bridato.lcc.platform.HttpManager;
import com.bridato.lcc.platform.Log;
import com.bridato.lcc.platform.Platform;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResponse;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DVOperationFactory {
    /**
     * Fixed media type given to the dispatcher as its only accepted type and passed to each
     * resource call through getContentType().
     */
    private final String contentType;
    RESTDispatcher restDispatcher;
    HttpUtils httpUtils;
    /**
     * userUid and repository are read each time an operation runs, not when it is created, so the
     * setters also affect operations that were created earlier but have not run yet.
     */
    String userUid;
    String repository;
    private Platform platform;
    private Configuration configuration;
    private Log log;
    private XmlPullParserFactory xmlParserFactory;

    private DVOperationFactory(Platform platform, Configuration configuration, String aRepository, String aUserUid, String aTenantName) {
        this.contentType = "application/vnd.bridato.dv-1.14+xml";
        this.platform = platform;
        this.configuration = configuration;
        this.log = platform.getLog();
        this.log.verbose("DVOperationFactory", "DVOperationFactory constructor");
        // A parser factory is required. Its checked XmlPullParserException is rethrown as an
        // unchecked RuntimeException that keeps only the message, so construction fails and the
        // original cause is not attached.
        try {
            this.xmlParserFactory = this.platform.getXmlPullParserFactory("xml");
        } catch (XmlPullParserException e) {
            throw new RuntimeException(e.getMessage());
        }
        HttpManager httpManager = platform.getHttpManager();
        XmlPullParserFactory xmlParserFactory = this.xmlParserFactory;
        // Set on the shared parser factory before the dispatcher receives it, so the parsers it
        // creates are namespace aware.
        xmlParserFactory.setNamespaceAware(true);
        LCCObject[] lCCObjects = new LCCObject[]{new DVObject()};
        // One dispatcher is shared by every operation from this factory. It is built from the HTTP
        // manager, a DVObject model, the Errors class, this parser factory, the single media type
        // and a namespace URI.
        this.restDispatcher = new RESTDispatcher(httpManager, lCCObjects, new Errors().getClass(), xmlParserFactory, new String[]{this.contentType}, "http://dv.example/ns/1.0", this.log);
        this.httpUtils = new HttpUtils(platform);
        this.userUid = aUserUid;
        this.repository = aRepository;
    }

    /**
     * Delegates with a null repository, user UID and tenant, so the operations pass null to the
     * resource objects until setRepository and setUserUid are called.
     */
    public DVOperationFactory(Platform platform, Configuration configuration, String username, String password) {
        this(platform, configuration, null, null, null);
    }

    public final void setUserUid(String userUid) {
        this.userUid = userUid;
    }

    public final void setRepository(String repository) {
        this.repository = repository;
    }

    protected final String getContentType() {
        return this.contentType;
    }

    public final LCCOperation newFileOperation(final String path, final String[] paths, final String conflictSolve, final Boolean safe, final Object data, final LCCCallback callback) {
        // The same callback serves as both the base-class error callback and the result callback,
        // so exceptions from run() and REST outcomes both reach it.
        return new FileOperation(this, callback, path, data, callback, paths, safe, null);
    }

    public final LCCOperation newChangesOperation(final String repository, final String versionUid, final Object data, final LCCCallback callback) {
        return new ChangesOperation(this, callback, repository, null, callback, versionUid);
    }

    public final LCCOperation newFullSyncOperation(final String repository, final Object data, final LCCCallback callback) {
        return new FullSyncOperation(this, callback, repository, null, callback);
    }

    /**
     * Read from the configuration on every call, so each operation uses the defaultServer value
     * that is current when it runs.
     */
    final String getServerUrl() {
        return this.configuration.getProperty("defaultServer");
    }

    /**
     * Used by FileOperation. It changes only the success path, since onError is final in the base
     * callback.
     */
    static class FilesResultCallback extends DVOperationFactory$DVRESTCallback {
        final FileOperation parent;

        FilesResultCallback(FileOperation operation, LCCCallback callback) {
            super(operation.operationFactory, callback);
            this.parent = operation;
        }

        @Override
        public final void onSuccess(RESTResponse response) {
            // A single file result is wrapped into a Files container
            if (response.getResult() instanceof  com.bridato.lcc.dv.model.File) {
                // A single File result becomes a Files object whose "file" property holds that
                // File. The new response keeps the original status code and headers and passes
                // null as its last argument.
                Files files = new Files();
                files.setProperty("file", response.getResult());
                this.callback.onSuccess(new LCCResponse(response.getStatusCode(), response.getHeaders(), files, null));
                return;
            }
            // Any other result type is passed through unchanged.
            this.callback.onSuccess(new LCCResponse(response));
        }
    }

    static class FileOperation extends DVOperationFactory$DVLCCOperation
    {
        /**
         * Holds the same factory the base class keeps in factory. FilesResultCallback reaches the
         * factory through this field.
         */
        final DVOperationFactory operationFactory;
        final String path;
        final Object data;
        final LCCCallback resultCallback;
        final String[] paths;
        final Boolean safe;
        final String conflictSolve;

        FileOperation(DVOperationFactory factory, LCCCallback callback, String path, Object data, LCCCallback resultCallback, String[] paths, Boolean safe, String conflictSolve)
        {
            super(factory, callback);
            this.operationFactory = factory;
            this.path = path;
            this.data = data;
            this.resultCallback = resultCallback;
            this.paths = paths;
            this.safe = safe;
            this.conflictSolve = conflictSolve;
        }

        @Override
        public final RESTOperation createRestOperation()
        {
            File file = new File(this.operationFactory.restDispatcher, this.operationFactory.httpUtils, this.operationFactory.getServerUrl(), null, null, this.operationFactory.repository, path);
            // safe is sent as text or left null: Boolean.TRUE gives "true", Boolean.FALSE gives
            // "false", and null stays null. Results go through FilesResultCallback with
            // resultCallback.
            return file.getFiles(true, this.data, new  FilesResultCallback(this, this.resultCallback), this.operationFactory.userUid, paths, safe != null ? String.valueOf(safe) : null, conflictSolve, null, this.operationFactory.getContentType());
        }
    }

    static class ChangesOperation extends DVOperationFactory$DVLCCOperation {
        final DVOperationFactory operationFactory;
        final String path;
        final Object data;
        final LCCCallback resultCallback;
        final String destination;

        ChangesOperation(DVOperationFactory factory, LCCCallback callback, String path, Object data, LCCCallback resultCallback, String destination) {
            super(factory, callback);
            operationFactory = factory;
            this.path = path;
            this.data = data;
            this.resultCallback = resultCallback;
            this.destination = destination;
        }

        @Override
        protected final RESTOperation createRestOperation() {
            // Built like the file resource, from the factory's dispatcher, helper, server URL and
            // current repository plus this operation's path. Results use a plain DVRESTCallback,
            // so they are never wrapped into Files.
            Changes changes = new Changes(operationFactory.restDispatcher, operationFactory.httpUtils, operationFactory.getServerUrl(), null, null, operationFactory.repository, path);
            return changes.getChanges(false, data, new DVOperationFactory$DVRESTCallback(operationFactory, resultCallback), operationFactory.userUid, destination, null, null,
                                         operationFactory.getContentType());
        }
    }

    static class FullSyncOperation extends DVOperationFactory$DVLCCOperation {
        final DVOperationFactory operationFactory;
        final String path;
        final Object data;
        final LCCCallback resultCallback;

        FullSyncOperation(DVOperationFactory factory, LCCCallback callback, String path, Object data, LCCCallback resultCallback) {
            super(factory, callback);
            operationFactory = factory;
            this.path = path;
            this.data = data;
            this.resultCallback = resultCallback;
        }

        @Override
        protected final RESTOperation createRestOperation() {
            // Same construction as ChangesOperation, with a plain DVRESTCallback and the factory's
            // current userUid and content type.
            Fullsync fullsync = new Fullsync(operationFactory.restDispatcher, operationFactory.httpUtils, operationFactory.getServerUrl(), null, null, operationFactory.repository, path);
            return fullsync.getFullsync(false, data, new DVOperationFactory$DVRESTCallback(operationFactory, resultCallback), operationFactory.userUid, null, operationFactory.getContentType());
        }
    }
}
