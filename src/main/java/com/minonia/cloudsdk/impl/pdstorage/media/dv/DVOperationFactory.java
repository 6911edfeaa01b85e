package com.minonia.cloudsdk.impl.pdstorage.media.dv;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCObject;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.dv.model.DVObject;
import com.bridato.lcc.dv.model.Errors;
import com.bridato.lcc.platform.Configuration;
import com.bridato.lcc.platform.HttpManager;
import com.bridato.lcc.platform.Log;
import com.bridato.lcc.platform.Platform;
import com.bridato.rest.RESTDispatcher;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Builds LCC operations for the DV file, changes and full-sync resources. They share one
 * RESTDispatcher, and each one reads userUid and repository from this factory only when it runs.
 */
public class DVOperationFactory {
    private final String contentType;
    RESTDispatcher restDispatcher;
    HttpUtils httpUtils;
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
        // A parser factory failure is rethrown unchecked with only its message, so construction
        // either yields a usable dispatcher or throws.
        try {
            this.xmlParserFactory = this.platform.getXmlPullParserFactory("xml");
        } catch (XmlPullParserException e) {
            throw new RuntimeException(e.getMessage());
        }
        HttpManager httpManager = platform.getHttpManager();
        XmlPullParserFactory xmlParserFactory = this.xmlParserFactory;
        // This must be set before the factory is handed to the dispatcher, so that parsers match
        // elements against the namespace given below.
        xmlParserFactory.setNamespaceAware(true);
        LCCObject[] lCCObjects = new LCCObject[]{new DVObject()};
        // Response bodies parse into DVObject, error bodies into Errors, and this one content type
        // is the only one declared.
        this.restDispatcher = new RESTDispatcher(httpManager, lCCObjects, new Errors().getClass(), xmlParserFactory, new String[]{this.contentType}, "http://dv.example/ns/1.0", this.log);
        this.httpUtils = new HttpUtils(platform);
        this.userUid = aUserUid;
        this.repository = aRepository;
    }

    /**
     * The username and password are not stored. userUid and repository start as null, and every
     * request path is built from them.
     */
    public DVOperationFactory(Platform platform, Configuration configuration, String username, String password) {
        this(platform, configuration, null, null, null);
    }

    /**
     * This affects operations created earlier as long as they have not yet run, because they read
     * the field when building the request.
     */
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
        return new DVOperationFactory$1(this, callback, path, data, callback, paths, safe, null);
    }

    public final LCCOperation newChangesOperation(final String repository, final String versionUid, final Object data, final LCCCallback callback) {
        return new DVOperationFactory$2(this, callback, repository, null, callback, versionUid);
    }

    public final LCCOperation newFullSyncOperation(final String repository, final Object data, final LCCCallback callback) {
        return new DVOperationFactory$3(this, callback, repository, null, callback);
    }

    final String getServerUrl() {
        return this.configuration.getProperty("defaultServer");
    }
}
