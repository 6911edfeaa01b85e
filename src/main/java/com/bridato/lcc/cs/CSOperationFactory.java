/*
 * Builds deferred operations for a cloud share REST service, one per request kind. Each public
 * method returns a CSOperationFactory$CSLCCOperation whose createRESTOperation creates a resource
 * object for the configured "defaultServer". It then issues the call through the shared
 * dispatcher, passing the current auth token, the media type and a
 * CSOperationFactory$CSRESTCallback that wraps the caller's callback. The anonymous operations
 * read authToken and userUid from this factory only when createRESTOperation runs, so setting them
 * between creating and running an operation changes the request. The static nested operations get
 * their inputs through field assignment after a no-argument construction, and they reach the
 * factory's state only through their own factory field.
 */
package com.bridato.lcc.cs;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCObject;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.cs.auth.Refresh;
import com.bridato.lcc.cs.auth.Resource;
import com.bridato.lcc.cs.invite.invitekey.pin.Send;
import com.bridato.lcc.cs.invite.invitekey.pin.Verify;
import com.bridato.lcc.cs.model.CSObject;
import com.bridato.lcc.cs.model.Errors;
import com.bridato.lcc.cs.model.Members;
import com.bridato.lcc.cs.model.Notification;
import com.bridato.lcc.cs.model.Resources;
import com.bridato.lcc.cs.model.Share;
import com.bridato.lcc.cs.shares.Count;
import com.bridato.lcc.cs.shares.ShareUid;
import com.bridato.lcc.cs.shares.shareuid.Accept;
import com.bridato.lcc.cs.shares.shareuid.Decline;
import com.bridato.lcc.cs.shares.shareuid.Leave;
import com.bridato.lcc.cs.shares.shareuid.Notifications;
import com.bridato.lcc.cs.shares.shareuid.View;
import com.bridato.lcc.cs.shares.shareuid.Visibility;
import com.bridato.lcc.platform.Configuration;
import com.bridato.lcc.platform.DateFormatter;
import com.bridato.lcc.platform.Log;
import com.bridato.lcc.platform.Platform;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Creates the LCC operations of the cloud share service.
 */
public class CSOperationFactory {
    /**
     * Holds a single media type. The whole array is handed to the dispatcher, and getMediaType
     * returns its first entry for each request.
     */
    private static final String[] mediaTypes = {"application/vnd.bridato.cloud.share-1.0+xml"};
    /**
     * Null after construction until setAuthToken is called. Every operation reads it when its REST
     * request is built, not when the operation object is created.
     */
    String authToken;
    /**
     * Used in this class only by createShare and getUserShare as a path value. It stays null until
     * setUserUid is called.
     */
    String userUid;
    RESTDispatcher dispatcher;
    Configuration configuration;
    HttpUtils httpUtils;
    private Log log;
    /**
     * The pattern has a quoted literal T between the date and time parts and a trailing Z for the
     * zone offset. It is static and not final, so reassigning it changes the format for every
     * factory. It applies to the Date arguments of getShares and getShareCount.
     */
    static String dateFormat = "yyyy-MM-dd\'T\'HH:mm:ssZ";
    DateFormatter dateFormatter;

    /**
     * Constructor.
     *
     * @param platform      A Platform instance.
     * @param configuration A Configuration instance.
     * @param userId        The user id.
     * @param password      The password.
     */
    public CSOperationFactory(Platform platform, Configuration configuration, String userId, String password) {
        this.configuration = configuration;
        // The log must be fetched before createDispatcher runs, because createDispatcher hands the
        // log field to the RESTDispatcher; if the order were swapped, the dispatcher would receive
        // null.
        log = platform.getLog();
        log.verbose("CSOperationFactory", "CSOperationFactory constructor");
        // The dispatcher is built once here and shared by every operation this factory creates,
        // including the nested operation classes that reach it through their factory field.
        dispatcher = createDispatcher(platform);
        httpUtils = new HttpUtils(platform);
        dateFormatter = platform.getDateFormatter();
        // Both start as null. Any operation whose request is built before the setters are called
        // sends a null token or user uid.
        authToken = null;
        userUid = null;
    }

    /**
     * set Auth Token.
     *
     * @param authToken The auth token as a string.
     */
    public final void setAuthToken(String authToken) {
        // The new value takes effect for operations already created but not yet built, since they
        // read this field lazily.
        this.authToken = authToken;
    }

    /**
     * set User UID.
     *
     * @param userUid The useruid as a string.
     */
    public final void setUserUid(String userUid) {
        // Must be set before running createShare or getUserShare operations, since both place this
        // value in the request path.
        this.userUid = userUid;
    }

    /**
     * get Auth Token.
     *
     * @return the auth token.
     */
    public final String getAuthToken() {
        return authToken;
    }

    /**
     * get media type.
     *
     * @return the cloud share media type.
     */
    static String getMediaType() {
        // The request media type is always the first and only array entry.
        return mediaTypes[0];
    }

    /**
     * creates the RESTDispatcher.
     *
     * @param platform Platform.
     *
     * @return RESTDispatcher.
     */
    private RESTDispatcher createDispatcher(Platform platform) {
        // A one-element array holding a CSObject instance is passed to the dispatcher as its model
        // object list.
        LCCObject[] lccObj = new LCCObject[]{new CSObject()};
        XmlPullParserFactory xmlPullParserFactory;
        try {
            // Obtains an "xml" parser factory from the platform. Its checked
            // XmlPullParserException is rethrown as an unchecked RuntimeException with the same
            // message, so the constructor fails instead of leaving dispatcher unset.
            xmlPullParserFactory = platform.getXmlPullParserFactory("xml");
        } catch (XmlPullParserException e) {
            throw new RuntimeException(e.getMessage());
        }
        // The Errors class, the service namespace, the media type array and the log are fixed here
        // for the lifetime of the dispatcher.
        return new RESTDispatcher(platform.getHttpManager(), lccObj, new Errors().getClass(),
                xmlPullParserFactory, mediaTypes, "http://cloud.share.bridato.com/ns/1.0", log);
    }

    /**
     * authenticate.
     *
     * @param username The user name.
     * @param password The password.
     * @param grantType the Grant type.
     * @param clientId cliend ID.
     * @param callback The LCCCallback.
     *
     * @return LCCOperation.
     */
    public final LCCOperation authenticate(final String username, final String password,
                                           final String grantType, final String clientId,
                                           final Object extra, LCCCallback callback) {
        // Nothing is sent here. The returned operation builds the Auth request only when
        // createRESTOperation is called.
        return new CSOperationFactory$CSLCCOperation(this, callback) {
            /**
             * create CS REST operation.
             */
            @Override
            public final RESTOperation createRESTOperation() {
                // The server is looked up from configuration each time the request is built, so a
                // changed "defaultServer" property affects operations created earlier.
                Auth auth = new Auth(dispatcher, httpUtils, configuration.getProperty("defaultServer"), null, null);
                // Passes false and a null context ahead of the callback wrapper, which ties the
                // caller's callback back to this factory. The current authToken is sent along with
                // the credentials, grant type and client id.
                return auth.authenticate(false, null, new CSOperationFactory$CSRESTCallback(CSOperationFactory.this, callback), authToken,
                        username, password, grantType, clientId, getMediaType());
            }
        };

    }

    /**
     * refresh the token.
     *
     * @param refreshToken refresh Token.
     * @param callback The LCCCallback.
     *
     * @return LCCOperation.
     */
    public final LCCOperation refreshToken(final String refreshToken, final Object extra,
                                           LCCCallback callback) {
        // The refresh token is captured from the parameter, while authToken is read from the
        // factory when the request is built.
        return new CSOperationFactory$CSLCCOperation(this, callback) {
            /**
             * create CS REST operation.
             */
            @Override
            public final RESTOperation createRESTOperation() {
                // Uses the same argument layout as authenticate: false, a null context, the
                // wrapped callback, the current authToken, then the refresh token and media type.
                return new Refresh(dispatcher, httpUtils, configuration.getProperty("defaultServer"), null, null).refresh(false, null, new CSOperationFactory$CSRESTCallback(CSOperationFactory.this, callback), authToken, refreshToken, getMediaType());
            }
        };
    }

    /**
     * get shares.
     *
     * @param shareType      shareType.
     * @param shareStatus    shareStatus.
     * @param fromDate Date from which user ask for shares.
     * @param toDate   Date to which user ask for shares.
     * @param pageSize Page size.
     * @param callback The LCCCallback.
     *
     * @return LCCOperation.
     */
    public final LCCOperation getShares(final String shareType, final String shareStatus,                                        final Date fromDate, final Date toDate,
                                        final Integer pageSize, final Object extra,
                                        LCCCallback callback) {
        // Each optional filter that is null is passed on as null instead of being formatted.
        return new CSOperationFactory$CSLCCOperation(this, callback) {
            /**
             * create CS REST operation.
             */
            @Override
            public final RESTOperation createRESTOperation() {
                // Dates are turned into strings with dateFormatter and dateFormat. The formatted
                // toDate goes in the argument slot ahead of fromDate, and pageSize is sent as its
                // decimal string; for example, a pageSize of 25 becomes "25".
                return new Shares(dispatcher, httpUtils, configuration.getProperty("defaultServer"), null, null)
                        .listShares(false, null, new CSOperationFactory$CSRESTCallback(CSOperationFactory.this, callback), authToken,
                                null, shareType, shareStatus,
                                (toDate != null ? dateFormatter.format(toDate, dateFormat) : null),
                                (fromDate != null ? dateFormatter.format(fromDate, dateFormat) : null),
                                (pageSize != null ? pageSize.toString() : null),
                                null, getMediaType());

            }
        };
    }

    /**
     * get share count.
     *
     * @param shareType      shareType.
     * @param shareStatus    shareStatus.
     * @param fromDate Date from which user ask for shares.
     * @param toDate   Date to which user ask for shares.
     * @param callback The LCCCallback.
     *
     * @return LCCOperation.
     */

    public final LCCOperation getShareCount(String shareType, String shareStatus,
                                            Date fromDate, Date toDate,
                                            Object extra, LCCCallback callback) {

        // Same lazy pattern as getShares, with the count resource and no page size.
        return new CSOperationFactory$CSLCCOperation(this, callback) {
            /**
             * create CS REST operation.
             */
            @Override
            public final RESTOperation createRESTOperation() {
                // The count request is built against the configured "defaultServer" when the
                // operation runs. The dates go out as in getShares: toDate as since, fromDate as until.
                return new Count(dispatcher, httpUtils, configuration.getProperty("defaultServer"), null, null).getCount(false, null, new CSOperationFactory$CSRESTCallback(CSOperationFactory.this, callback), authToken, null,
                        shareStatus,
                        (toDate != null ? dateFormatter.format(toDate, dateFormat) : null),
                        (fromDate != null ? dateFormatter.format(fromDate, dateFormat) : null),
                        shareType, getMediaType());

            }
        };
    }

    /**
     * get share json.
     *
     * @param shareUid share Uid.
     * @param extra Extra.
     * @param callback LCCCallback callback.
     *
     * @return LCCOperation.
     */
    public final LCCOperation getShareUid(String shareUid, Object extra, LCCCallback callback) {
        // The parameter is copied into a local that the anonymous class captures as its share key.
        String shareUidKey = shareUid;
        return new CSOperationFactory$CSLCCOperation(this, callback) {
            /**
              * create CS REST operation.
              */
            @Override
            public final RESTOperation createRESTOperation() {
                // The share uid becomes part of the resource object, and getShare gets null in the
                // slot before the media type.
                return new ShareUid(dispatcher, httpUtils, configuration.getProperty("defaultServer"), null, null, shareUidKey)
                        .getShare(false, null, new CSOperationFactory$CSRESTCallback(CSOperationFactory.this, callback), authToken, null, getMediaType());
            }
        };
    }

    /**
     * share create.
     *
     * @param share share object.
     * @param extra Extra.
     * @param callback LCCCallback callback.
     *
     * @return LCCOperation.
     */
    public final LCCOperation createShare(final Share share, Object extra, LCCCallback callback) {
        // The share model object is captured and sent as the request body when the operation runs.
        return new CSOperationFactory$CSLCCOperation(this, callback) {
            /**
              * create CS REST operation.
              */
            @Override
            public final RESTOperation createRESTOperation() {
                // Targets the user-scoped Shares resource, keyed by the factory's userUid as it
                // stands at build time, which is null if setUserUid was never called.
                return new com.bridato.lcc.cs.user.useruid.Shares(dispatcher, httpUtils, configuration.getProperty("defaultServer"), null, null, userUid)
                        .createShare(false, null, new CSOperationFactory$CSRESTCallback(CSOperationFactory.this, callback), authToken, share, getMediaType());
            }
        };
    }

    /**
     * get Share Object.
     *
     * @param shareUid String.
     * @param extra Extra.
     * @param callback LCCCallback.
     *
     * @return LCCOperation.
     */

    public final LCCOperation getUserShare(String shareUid, Object extra, LCCCallback callback) {
        // Captured local used as the share key for the user-scoped lookup below.
        String shareUidKey = shareUid;
        return new CSOperationFactory$CSLCCOperation(this, callback) {
            @Override
            public final RESTOperation createRESTOperation() {
                // Needs both userUid and the share key. It is scoped to the user, unlike
                // getShareUid, which addresses the share directly.
                return new com.bridato.lcc.cs.user.useruid.shares.ShareUid(dispatcher, httpUtils, configuration.getProperty("defaultServer"), null, null, userUid, shareUidKey)
                        .getShare(false, null, new CSOperationFactory$CSRESTCallback(CSOperationFactory.this, callback), authToken, getMediaType());
            }
        };
    }

    /**
     * update the members of a share.
     *
     * @param shareUid      shareUid.
     * @param extra Extra.
     * @param callback LCCCallback.
     * @param members Members.
     *
     * @return LCCOperation.
     */
    public final LCCOperation updateMembers(final String shareUid, final Members members, Object extra, LCCCallback callback) {
        // The Members model object is captured and sent in full to the share's members resource.
        return new CSOperationFactory$CSLCCOperation(this, callback) {
            @Override
            public final RESTOperation createRESTOperation() {
                return new com.bridato.lcc.cs.shares.shareuid.Members(dispatcher, httpUtils, configuration.getProperty("defaultServer"), null, null, shareUid)
                        .updateMembers(false, null, new CSOperationFactory$CSRESTCallback(CSOperationFactory.this, callback), authToken, members, getMediaType());
            }
        };
    }

    /**
     * members of a share.
     *
     * @param shareUid      shareUid.
     * @param extra Extra.
     * @param callback LCCCallback.
     * @param members Member.
     *
     * @return LCCOperation.
     */
    public final LCCOperation getMembers(final String shareUid, final String[] members, Object extra,
                                         LCCCallback callback) {
        // Reads members through the same resource class as updateMembers, passing the array of
        // member strings as given, null included.
        return new CSOperationFactory$CSLCCOperation(this, callback) {
            @Override
            public final RESTOperation createRESTOperation() {
                return new com.bridato.lcc.cs.shares.shareuid.Members(dispatcher, httpUtils, configuration.getProperty("defaultServer"), null, null, shareUid)
                        .getMembers(false, null, new CSOperationFactory$CSRESTCallback(CSOperationFactory.this, callback), authToken, members, getMediaType());
            }
        };
    }

    /**
     * update the resources of a share.
     *
     * @param shareUid      shareUid.
     * @param resources Resources.
     * @param extra Extra.
     * @param callback LCCCallback.
     *
     * @return LCCOperation.
     */
    public final LCCOperation updateResources(final String shareUid, final Resources resources,
                                              Object extra, LCCCallback callback) {
        // Replaces the share's resources with the given Resources object through the resources
        // resource of the share.
        return new CSOperationFactory$CSLCCOperation(this, callback) {
            @Override
            public final RESTOperation createRESTOperation() {
                return new com.bridato.lcc.cs.shares.shareuid.Resources(dispatcher, httpUtils, configuration.getProperty("defaultServer"), null, null, shareUid)
                        .updateResources(false, null, new CSOperationFactory$CSRESTCallback(CSOperationFactory.this, callback), authToken, resources, getMediaType());
            }
        };
    }

    /**
     * add a resource to a share.
     *
     * @param shareUid      shareUid.
     * @param extra Extra.
     * @param callback LCCCallback.
     * @param resourceName Resource name.
     * @param resourceType Resource type.
     * @param resourceUrl Resource url.
     * @param resourceTitle Resource Title.
     *
     * @return LCCOperation.
     */
    public final LCCOperation addResources(final String shareUid, final String resourceName,
                                           final String resourceType, final String resourceUrl,
                                           final String resourceTitle, Object extra, LCCCallback callback) {
        // Adds one resource described by four strings. A null follows the title before the media
        // type.
        return new CSOperationFactory$CSLCCOperation(this, callback) {
            @Override
            public final RESTOperation createRESTOperation() {
                return new com.bridato.lcc.cs.shares.shareuid.Resources(dispatcher, httpUtils, configuration.getProperty("defaultServer"), null, null, shareUid)
                        .addResource(false, null, new CSOperationFactory$CSRESTCallback(CSOperationFactory.this, callback), authToken, resourceName,
                                resourceType, resourceUrl, resourceTitle, null, getMediaType());
            }
        };
    }

    /**
     * delete resources of a share.
     *
     * @param shareUid      shareUid.
     * @param resources Resources.
     * @param extra Extra.
     * @param callback LCCCallback.
     *
     * @return LCCOperation.
     */
    public final LCCOperation deleteResources(final String shareUid, final String[] resources,
                                              Object extra, LCCCallback callback) {
        // Passes the array of resource identifiers to be deleted for the given share.
        return new CSOperationFactory$CSLCCOperation(this, callback) {
            @Override
            public final RESTOperation createRESTOperation() {
                return new com.bridato.lcc.cs.shares.shareuid.Resources(dispatcher, httpUtils, configuration.getProperty("defaultServer"), null, null, shareUid)
                        .deleteResources(false, null, new CSOperationFactory$CSRESTCallback(CSOperationFactory.this, callback), authToken, resources, getMediaType());
            }
        };
    }

    /**
     * update the notifications of a share.
     *
     * @param shareUid    shareUid.
     * @param notification  notification settings to update.
     * @param callback LCCCallback.
     *
     * @return LCCOperation.
     */
    public final LCCOperation updateNotifications(final String shareUid, final Notification notification,
                                                  Object extra, LCCCallback callback) {
        // Sends the Notification settings to the notifications resource of the share.
        return new CSOperationFactory$CSLCCOperation(this, callback) {
            @Override
            public final RESTOperation createRESTOperation() {
                return new Notifications(dispatcher, httpUtils, configuration.getProperty("defaultServer"), null, null, shareUid)
                        .updateNotifications(false, null, new CSOperationFactory$CSRESTCallback(CSOperationFactory.this, callback), authToken, notification, getMediaType());
            }
        };
    }

    /**
     * leave a share.
     *
     * @param shareUid shareUid to leave.
     * @param callback LCCCallback.
     *
     * @return LCCOperation.
     */

    public final LCCOperation leaveShare(String shareUid, Object extra, LCCCallback callback) {
        // The share uid is copied into a captured local for the Leave resource.
        String shareUiduid = shareUid;
        return new CSOperationFactory$CSLCCOperation(this, callback) {
            @Override
            public final RESTOperation createRESTOperation() {
                // Leave takes no body argument, only the token and media type after the callback.
                return new Leave(dispatcher, httpUtils, configuration.getProperty("defaultServer"), null, null, shareUiduid)
                        .leave(false, null, new CSOperationFactory$CSRESTCallback(CSOperationFactory.this, callback), authToken, getMediaType());
            }
        };
    }

    /**
     * view a share.
     *
     * @param shareUid shareUid to view.
     * @param callback LCCCallback.
     *
     * @return LCCOperation.
     */
    public final LCCOperation viewShare(String shareUid, Object extra, LCCCallback callback) {
        // Captured local for the View resource, used the same way as in leaveShare.
        String shareUiduid = shareUid;
        return new CSOperationFactory$CSLCCOperation(this, callback) {
            @Override
            public final RESTOperation createRESTOperation() {
                return new View(dispatcher, httpUtils, configuration.getProperty("defaultServer"), null, null, shareUiduid)
                        .view(false, null, new CSOperationFactory$CSRESTCallback(CSOperationFactory.this, callback), authToken, getMediaType());
            }
        };
    }

    /**
     * view a share.
     *
     * @param shareUid shareUid to view.
     * @param callback LCCCallback.
     *
     * @return LCCOperation.
     */
    public final LCCOperation viewShareDetails(String shareUid, Object extra, LCCCallback callback) {
        // Builds the same View request with the same arguments as viewShare.
        String shareUiduid = shareUid;
        return new CSOperationFactory$CSLCCOperation(this, callback) {
            @Override
            public final RESTOperation createRESTOperation() {
                return new View(dispatcher, httpUtils, configuration.getProperty("defaultServer"), null, null, shareUiduid)
                        .view(false, null, new CSOperationFactory$CSRESTCallback(CSOperationFactory.this, callback), authToken, getMediaType());
            }
        };
    }

    /**
     * Unlike the anonymous operations, this class carries all its inputs in package-visible
     * fields. They are assigned after construction, and factory in particular must be non-null
     * before createRESTOperation runs.
     */
    static class AddMemberOperation extends CSOperationFactory$CSLCCOperation {

        /**
         * Supplies the dispatcher, HTTP helper, configuration and token at build time. Null here
         * makes createRESTOperation throw NullPointerException.
         */
        CSOperationFactory factory;
        String shareUid;
        Object context;
        LCCCallback callback;
        String name;
        String value;
        /**
         * The base class receives null for both of its values, so this class relies on its own
         * factory and callback fields, not on anything passed to the base.
         */
        protected AddMemberOperation() {
            super(null, null);
        }

        @Override
        public final RESTOperation createRESTOperation() {
            com.bridato.lcc.cs.shares.shareuid.Members op;
            op = new com.bridato.lcc.cs.shares.shareuid.Members(factory.dispatcher, factory.httpUtils, factory.configuration.getProperty("defaultServer"), null,
                    null, shareUid);
            // The context field is forwarded where the anonymous operations pass null. The token
            // is read directly from the factory's field when the request is built.
            return op.addMember(false, context, new CSOperationFactory$CSRESTCallback(factory, callback), factory.authToken,
                    name, value, null, factory.getMediaType());
        }

    }

    /**
     * Holds a share uid and a visibility string, set by field assignment before the operation
     * runs.
     */
    static class SetVisibilityOperation extends CSOperationFactory$CSLCCOperation {
        CSOperationFactory factory;
        String shareUid;
        Object context;
        LCCCallback callback;
        String visibility;

        /**
         * Same null-base construction as AddMemberOperation; factory and callback come from the
         * fields below it.
         */
        protected SetVisibilityOperation() {
            super(null, null);
        }

        @Override
        public final RESTOperation createRESTOperation() {
            Visibility op;
            op = new Visibility(factory.dispatcher, factory.httpUtils, factory.configuration.getProperty("defaultServer"), null, null,
                    shareUid);
            // Sends the visibility string for the share, with the context field passed through to
            // the request.
            return op.setVisibility(false, context, new CSOperationFactory$CSRESTCallback(factory, callback), factory.authToken,
                    visibility, factory.getMediaType());
        }

    }

    /**
     * Keyed by an invite key instead of a share uid.
     */
    static class SendPinOperation extends CSOperationFactory$CSLCCOperation {

        CSOperationFactory factory;
        String inviteKey;
        Object context;
        LCCCallback callback;


        /**
         * Null-base construction again; fields are filled in afterwards.
         */
        protected SendPinOperation() {
            super(null, null);
        }

        @Override
        public final RESTOperation createRESTOperation() {
            Send op;
            op = new Send(factory.dispatcher, factory.httpUtils, factory.configuration.getProperty("defaultServer"), null, null, inviteKey);
            // The send call gets null in the slot before the media type.
            return op.send(false, context, new CSOperationFactory$CSRESTCallback(factory, callback), factory.authToken, null, factory.getMediaType());
        }

    }

    /**
     * Carries the pin alongside the invite key for the verify request.
     */
    static class VerifyPinOperation extends CSOperationFactory$CSLCCOperation {

        CSOperationFactory factory;
        String inviteKey;
        Object context;
        LCCCallback callback;
        String pin;

        /**
         * Null-base construction; inviteKey and pin must be assigned before createRESTOperation.
         */
        protected VerifyPinOperation() {
            super(null, null);
        }

        @Override
        public final RESTOperation createRESTOperation() {
            Verify op;
            op = new Verify(factory.dispatcher, factory.httpUtils, factory.configuration.getProperty("defaultServer"), null, null, inviteKey);
            // Passes the pin field in the slot where SendPinOperation passes null.
            return op.verify(false, context, new CSOperationFactory$CSRESTCallback(factory, callback), factory.authToken, pin, factory.getMediaType());
        }

    }

    /**
     * Identified only by resourceUid and uses the auth Resource class, which takes no path key in
     * its constructor.
     */
    static class PostResourceOperation extends CSOperationFactory$CSLCCOperation {

        CSOperationFactory factory;
        String resourceUid;
        Object context;
        LCCCallback callback;
        /**
         * Null-base construction; resourceUid is passed at request time, not at resource
         * construction.
         */
        protected PostResourceOperation() {
            super(null, null);
        }

        @Override
        public final RESTOperation createRESTOperation() {
            Resource op;
            op = new Resource(factory.dispatcher, factory.httpUtils, factory.configuration.getProperty("defaultServer"), null, null);
            // The resource uid goes to postResource as an argument after the token.
            return
                    op.postResource(false, context, new CSOperationFactory$CSRESTCallback(factory, callback), factory.authToken, resourceUid,
                    factory.getMediaType());
        }

    }

    /**
     * Fetches the share behind an invite key through the invitekey Share resource.
     */
    static class GetInviteShareOperation extends CSOperationFactory$CSLCCOperation {
        CSOperationFactory factory;
        String inviteKey;
        Object context;
        LCCCallback callback;


        /**
         * Null-base construction; inviteKey must be set before the request is built.
         */
        protected GetInviteShareOperation() {
            super(null, null);
        }

        @Override
        public final RESTOperation createRESTOperation() {
            com.bridato.lcc.cs.invite.invitekey.Share op;
            op = new com.bridato.lcc.cs.invite.invitekey.Share(factory.dispatcher, factory.httpUtils, factory.configuration.getProperty("defaultServer"), null, null, inviteKey);
            // Passes null in the slot after the token, like getShareUid does for its share lookup.
            return op.getShare(false, context, new CSOperationFactory$CSRESTCallback(factory, callback), factory.authToken, null,  factory.getMediaType());
        }

    }

    /**
     * Accepts a share by uid; its inputs are set by field assignment.
     */
    static class AcceptShareOperation extends CSOperationFactory$CSLCCOperation {

        CSOperationFactory factory;
        String shareUid;
        Object context;
        LCCCallback callback;


        /**
         * Null-base construction, as in the other nested operations.
         */
        protected AcceptShareOperation() {
            super(null, null);
        }

        @Override
        public final RESTOperation createRESTOperation() {
            Accept op;
            op = new Accept(factory.dispatcher, factory.httpUtils, factory.configuration.getProperty("defaultServer"), null, null, shareUid);
            // Accept takes no body argument, only the token and media type.
            return op.accept(false, context, new CSOperationFactory$CSRESTCallback(factory, callback), factory.authToken, factory.getMediaType());
        }

    }

    /**
     * Declines a share by uid, mirroring AcceptShareOperation.
     */
    static class DeclineShareOperation extends CSOperationFactory$CSLCCOperation {

        CSOperationFactory factory;
        String shareUid;
        Object context;
        LCCCallback callback;

        /**
         * Null-base construction; shareUid must be assigned first.
         */
        protected DeclineShareOperation() {
            super(null, null);
        }

        @Override
        public final RESTOperation createRESTOperation() {
            Decline op;
            op = new Decline(factory.dispatcher, factory.httpUtils, factory.configuration.getProperty("defaultServer"), null, null, shareUid);
            // Same argument layout as the accept call.
            return op.decline(false, context, new CSOperationFactory$CSRESTCallback(factory, callback), factory.authToken,  factory.getMediaType());
        }

    }

    /**
     * Its filters are strings, so dates arrive already formatted and dateFormat is not applied to
     * them.
     */
    static class ListAdminSharesOperation extends CSOperationFactory$CSLCCOperation {
        CSOperationFactory factory;
        String tenantId;
        String orgId;
        String adminUid;
        String shareName;
        String shareType;
        String recipient;
        String sender;
        String startDate;
        String endDate;
        String sortField;
        String sortOrder;
        Object context;
        LCCCallback callback;


        /**
         * Null-base construction; tenantId, orgId and adminUid must be set to form the enterprise
         * path.
         */
        protected ListAdminSharesOperation() {
            super(null, null);
        }

        @Override
        public final RESTOperation createRESTOperation() {
            // The tenant, org and admin ids become part of the resource object, while the
            // remaining fields are sent as list filters.
            com.bridato.lcc.cs.enterprise.tenant.tenantid.org.orgid.admin.adminuid.Shares op;
            op =
                    new com.bridato.lcc.cs.enterprise.tenant.tenantid.org.orgid.admin.adminuid.Shares(factory.dispatcher, factory.httpUtils,
                    factory.configuration.getProperty("defaultServer"), null, null, tenantId, orgId, adminUid);
            // Eight filter fields are passed in declaration order, followed by null before the
            // media type.
            return op.listShares(false, context, new CSOperationFactory$CSRESTCallback(factory, callback), factory.authToken, shareName, shareType,
                    recipient, sender, startDate, endDate, sortField, sortOrder, null, factory.getMediaType());
        }

    }

    /**
     * Skips the resource classes and asks the dispatcher directly for the resource named by uid.
     */
    static class GetByUidOperation extends CSOperationFactory$CSLCCOperation {

        CSOperationFactory factory;
        String uid;
        Object context;
        LCCCallback callback;

        /**
         * Null-base construction; uid and factory must be assigned before use.
         */
        protected GetByUidOperation() {
            super(null, null);
        }
        @Override
        public final RESTOperation createRESTOperation() {
            // Calls dispatcher.get with uid as its third argument and the token from getAuthToken,
            // which returns the same authToken field the other operations read. The context field
            // goes in the slot before the callback wrapper.
            return factory.dispatcher.get(false, null, uid, null, factory.getMediaType(), factory.getAuthToken(), context,
                    new CSOperationFactory$CSRESTCallback(factory, callback));
        }

    }
}
