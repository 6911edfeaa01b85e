/*
 * Builds deferred cloud share operations that share one RESTDispatcher, HttpUtils and date
 * formatter, all created at construction. Each new...Operation method only stores its arguments in
 * a CSLCCOperation subclass, and nothing is sent until the caller runs the returned operation. At
 * run time the subclass builds a request object from the lcc cs library against the configured
 * defaultServer and passes the factory's current auth token. It also wraps the LCC callback in a
 * CSRESTCallback, so responses reach the caller as LCCResponse objects. The token is read when an
 * operation runs, so setAuthToken must be called before run, not just before the operation is
 * created.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.cs;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCObject;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.cs.Auth;
import com.bridato.lcc.cs.Shares;
import com.bridato.lcc.cs.auth.Refresh;
import com.bridato.lcc.cs.model.Errors;
import com.bridato.lcc.cs.model.Members;
import com.bridato.lcc.cs.shares.Count;
import com.bridato.lcc.cs.shares.ShareUid;
import com.bridato.lcc.platform.Configuration;
import com.bridato.lcc.platform.DateFormatter;
import com.bridato.lcc.platform.Log;
import com.bridato.lcc.platform.Platform;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CSOperationFactory
{

  /**
   * Offered to the dispatcher as the full list, but getMediaType always returns element 0, so that
   * entry must stay first if more types are added.
   */
  private static final String[] supportedMediaTypes =
    { "application/vnd.bridato.cloud.share-1.1+xml" };
    
  /**
   * These package-visible fields are read at run time by the nested operation classes through
   * their factory reference.
   */
  HttpUtils httpUtils;
  RESTDispatcher dispatcher;
  DateFormatter dateFormatter;
  Configuration configuration;
  private Log log;
  /**
   * Read by each operation when it runs, not when it is created. Until setAuthToken is called it
   * is null, and null is passed on as the token.
   */
  String authToken;
  private String clientKey;

  /**
   * Used for startDate and endDate values: a date and a time joined by a literal T, followed by a
   * numeric zone offset such as +0000 for the Z letter.
   */
  static String dateFormatPattern = "yyyy-MM-dd'T'HH:mm:ssZ";

  public CSOperationFactory(Platform platform, Configuration configuration,
      String fallbackApiKey, String applicationPackage) {

    this.configuration = configuration;    
    // log must be assigned before createDispatcher runs, because that method passes this field to
    // the RESTDispatcher; assigning it later would give the dispatcher null.
    this.log = platform.getLog();
    log.verbose("CSOperationFactory", "CSOperationFactory constructor");
    // Throws a RuntimeException if the platform cannot supply an XML parser factory, so
    // construction itself can fail.
    this.dispatcher = createDispatcher(platform);
    this.httpUtils = new HttpUtils(platform);
    this.dateFormatter = platform.getDateFormatter();

    // Null until client calls setAuthToken
    this.authToken = null;
    this.clientKey = null;
  }

  /**
   * Affects every operation run after this call, including operations created earlier, because
   * each one reads the field only inside createRestOperation.
   */
  public final void setAuthToken(String authToken) {
    this.authToken = authToken;
  }
  
  public final void setClientKey(String clientKey) {
    this.clientKey = clientKey;
  }

  /**
   * Returns the media type passed to every request built by the nested operations.
   */
  static String getMediaType() {
    return supportedMediaTypes[0];
  }

  /**
   * Registers CloudSDKCSObject as the only model object, so share and shares properties map to
   * this package's modelex types. The Errors class, the parser factory, the media types and the
   * namespace are passed to the dispatcher as well.
   */
  private RESTDispatcher createDispatcher(Platform platform) {
    LCCObject[] sdkObjects = new LCCObject[1];
    sdkObjects[0] = new CloudSDKCSObject();
    // Create the parser
    XmlPullParserFactory parserFactory;
    try {
      parserFactory = platform.getXmlPullParserFactory("xml");
    } catch (XmlPullParserException e) {
      // Only the message is carried over. The checked parser exception becomes an unchecked one,
      // so neither this method nor the constructor declares it.
      throw new RuntimeException(e.getMessage());
    }
    RESTDispatcher dispatcher = new RESTDispatcher(platform.getHttpManager(),
        sdkObjects, new Errors().getClass(),
        parserFactory, supportedMediaTypes,
        "http://cloud.share.bridato.com/ns/1.0", log);
    return dispatcher;
  }

  /************
  Auth
  ************/
  public final LCCOperation newAuthOperation(final String accountId,
      final String loginName,
      final String deviceUid,
      final String appVersion, 
	  final Object requestTag,
      final LCCCallback callback) {
    // The same callback is given twice: the base class uses it for exceptions thrown while the
    // request is built or started, and the subclass hands it to the CSRESTCallback that receives
    // the response. The tag stored is null.
    return new AuthOperation(this, callback, null, callback,
        accountId, loginName, deviceUid, appVersion);
  }
  
  /**
   * Refresh Auth 
   */

  public final LCCOperation newRefreshOperation(final String refreshToken,
		  final Object requestTag,
          final LCCCallback callback) {
	  // Same pattern as auth: a null tag and one callback that serves both error paths.
	  return new RefreshOperation(this, callback, null, callback, refreshToken);
  }

  /************
  Shares
  ************/
  public final LCCOperation newSharesOperation(final String userUid,
      final String filter,
      final Date startDate,
      final Date endDate,
      final String limit,
      final Integer offset,
	  final Object requestTag,
      final LCCCallback callback) {
    // Arguments bind by position to SharesOperation's userUid, groupUid, filter, startDate,
    // endDate and limit parameters, so the order here decides which request field each value ends
    // up in.
    return new SharesOperation(this, callback, null, callback,
        limit, userUid, null, endDate, startDate, offset);
  }

  /************
  Share
  ************/
  public final LCCOperation newShareUidOperation(final String shareUid,
	  final Object requestTag,
      final LCCCallback callback) {
    // Unlike the auth, refresh, shares and count constructors, ShareUidOperation takes shareUid
    // before the tag.
    return new ShareUidOperation(this, callback, shareUid, null, callback);
  }


  /************
  Count
  ************/
  public final LCCOperation newCountOperation(final String userUid,
      final String filter,
      final Date startDate,
      final Date endDate,
	  final Object requestTag,
      final LCCCallback callback) {
    // These arguments line up in order with CountOperation's userUid, shareFilter, startDate and
    // endDate parameters.
    return new CountOperation(this, callback, null, callback,
        userUid, filter, startDate, endDate);
  }
  
  /************
  ShareMembers
  ************/
  public final LCCOperation newShareMembersOperation(final String shareUid,
      final Members members,
	  final Object requestTag,
      final LCCCallback callback) {
    // Uses the shareuid Members request class to send the given Members model with updateMembers.
    return new ShareMembersOperation(this, callback, shareUid, null, callback, members);
  }
  
  /************
  MemberShareUids
  ************/
  public final LCCOperation newMemberUidsOperation(final String shareUid,
      final String[] memberUids,
	  final Object requestTag,
      final LCCCallback callback) {
    // Uses the same request class as the update operation, but calls getMembers with the given uid
    // array.
    return new MemberUidsOperation(this, callback, shareUid, null, callback, memberUids);
  }

  /**
   * Authenticates an account login for a device and app version; the request object is built only
   * when run is called.
   */
  static class AuthOperation extends CSOperationFactory$CSLCCOperation {
	
  	final String accountId;
	
  	final String loginName;
	
  	final String deviceUid;
	
  	final String appVersion;
	
  	final Object requestTag;
	
  	/**
  	 * Separate from the base class's private callback: this one goes to the CSRESTCallback, while
  	 * the base one receives exceptions from run.
  	 */
  	final LCCCallback callback;

  	AuthOperation(CSOperationFactory factory,
  									com.bridato.lcc.LCCCallback callback,
  	                                Object requestTag,
  	                                LCCCallback callback2, 
  									String accountId, 
  									String loginName, 
  									String deviceUid, 
  									String appVersion) {
  		super(factory, callback);
  		this.requestTag = requestTag;
  		this.callback = callback2;
  		this.accountId = accountId;
  		this.loginName = loginName;
  		this.deviceUid = deviceUid;
  		this.appVersion = appVersion;
  	}

  	@Override
  	public final RESTOperation createRestOperation() {

          // A new request object is built on every run, and the defaultServer property is looked
          // up at that moment rather than when the operation is created.
          Auth op = new Auth(factory.dispatcher, factory.httpUtils,
          		factory.configuration.getProperty("defaultServer"),
              null,
              null);

          // Redirects are not followed, the same as in every other operation here.
          boolean followRedirects = false;

          // The factory's current token is sent even for authentication, so it may be null at this
          // point.
          return op.authenticate(followRedirects,
          		requestTag,
              new CSOperationFactory$CSRESTCallback(factory, callback),
              factory.authToken,
              accountId,
              loginName,
              deviceUid,
              appVersion,
              CSOperationFactory.getMediaType());
  	}

  }

  /**
   * Exchanges a refresh token through the auth Refresh request, using the same callback split as
   * AuthOperation.
   */
  static class RefreshOperation extends CSOperationFactory$CSLCCOperation {
	
  	final String refreshToken;
	
  	final Object requestTag;
	
  	final LCCCallback callback;

  	RefreshOperation(CSOperationFactory factory,
  									com.bridato.lcc.LCCCallback callback,
  	                                Object requestTag,
  	                                LCCCallback callback2, 
  									String refreshToken) {
  		super(factory, callback);
  		this.requestTag = requestTag;
  		this.callback = callback2;
  		this.refreshToken = refreshToken;
  	}

  	@Override
  	public final RESTOperation createRestOperation() {

          Refresh op = new Refresh(factory.dispatcher, factory.httpUtils,
          		factory.configuration.getProperty("defaultServer"),
              null,
              null);

          boolean followRedirects = false;

          return op.refresh(followRedirects,
          		requestTag,
              new CSOperationFactory$CSRESTCallback(factory, callback),
              factory.authToken,
              refreshToken,
              CSOperationFactory.getMediaType());
  	}

  }

  /**
   * Lists shares; dates and limit stay as objects until run, when they are turned into strings.
   */
  static class SharesOperation extends CSOperationFactory$CSLCCOperation {
	
  	final Date startDate;
	
  	final Date endDate;
	
  	final Object requestTag;
	
  	final LCCCallback callback;

  	final String userUid;
	
  	final String groupUid;
	
  	final String filter;
	
  	/**
  	 * Boxed so null can mean no limit, in which case null is sent instead of a number.
  	 */
  	final Integer limit;

  	SharesOperation(CSOperationFactory factory,
  									com.bridato.lcc.LCCCallback callback,
  	                                Object requestTag,
  	                                LCCCallback callback2,
  	                                String userUid,
  	                                String groupUid,
  	                                String filter,
  	                                Date startDate, 
  									Date endDate, 
  									Integer limit) {
  		super(factory, callback);
  		this.requestTag = requestTag;
  		this.callback = callback2;
  		this.userUid = userUid;
  		this.groupUid = groupUid;
  		this.filter = filter;
  		this.startDate = startDate;
  		this.endDate = endDate;
  		this.limit = limit;
  	}

  	@Override
  	public final RESTOperation createRestOperation() {

          Shares op = new Shares(factory.dispatcher, factory.httpUtils,
          		factory.configuration.getProperty("defaultServer"),
              null,
              null);

          boolean followRedirects = false;

          // A null date or a null limit is sent as null. Otherwise dates use dateFormatPattern and
          // the limit is sent in decimal, so a limit of 25 becomes "25". The argument after the
          // limit is always null.
          return op.listShares(followRedirects,
          		requestTag,
              new CSOperationFactory$CSRESTCallback(factory, callback),
              factory.authToken,
              userUid,
              groupUid,
              filter,
              startDate == null ? null : factory.dateFormatter.format(startDate,
                              CSOperationFactory.dateFormatPattern),
              endDate == null ? null : factory.dateFormatter.format(endDate,
                              CSOperationFactory.dateFormatPattern),
              limit != null ? limit.toString() : null,
      		null,
      		CSOperationFactory.getMediaType());
  	}

  }

  /**
   * Fetches a single share. The uid goes to the ShareUid request constructor rather than to
   * getShare.
   */
  static class ShareUidOperation extends CSOperationFactory$CSLCCOperation {
	
  	final Object requestTag;
	
  	final LCCCallback callback;

  	final String shareUid;

  	ShareUidOperation(CSOperationFactory factory,
  									LCCCallback callback,
  	                                String shareUid,
  	                                Object requestTag,
  	                                LCCCallback callback2) {
  		super(factory, callback);
  		this.shareUid = shareUid;
  		this.requestTag = requestTag;
  		this.callback = callback2;
  	}

  	@Override
  	public final RESTOperation createRestOperation() {

          ShareUid op = new ShareUid(factory.dispatcher, factory.httpUtils,
          		factory.configuration.getProperty("defaultServer"),
              null,
              null,
      		shareUid);

          boolean followRedirects = false;

          // Both the tag and the argument after the token are null here.
          return op.getShare(followRedirects,
          		requestTag,
              new CSOperationFactory$CSRESTCallback(factory, callback),
              factory.authToken,
              null,
              CSOperationFactory.getMediaType());
  	}

  }

  /**
   * Counts shares for a user, formatting optional dates the same way SharesOperation does.
   */
  static class CountOperation extends CSOperationFactory$CSLCCOperation {
	
  	final Date startDate;
	
  	final Date endDate;
	
  	final Object requestTag;
	
  	final LCCCallback callback;

  	final String userUid;
	
  	final String shareFilter;

  	CountOperation(CSOperationFactory factory,
  									com.bridato.lcc.LCCCallback callback,
  	                                Object requestTag,
  	                                LCCCallback callback2,
  	                                String userUid,
  	                                String shareFilter,
  	                                Date startDate, 
  									Date endDate) {
  		super(factory, callback);
  		this.requestTag = requestTag;
  		this.callback = callback2;
  		this.userUid = userUid;
  		this.shareFilter = shareFilter;
  		this.startDate = startDate;
  		this.endDate = endDate;
  	}

  	@Override
  	public final RESTOperation createRestOperation() {

          Count op = new Count(factory.dispatcher, factory.httpUtils,
          		factory.configuration.getProperty("defaultServer"),
              null,
              null);

          boolean followRedirects = false;

          // A null date is sent as null rather than formatted. The argument just before the media
          // type is always null.
          return op.getCount(followRedirects,
          		requestTag,
              new CSOperationFactory$CSRESTCallback(factory, callback),
              factory.authToken,
              userUid,
              shareFilter,
              startDate == null ? null : factory.dateFormatter.format(startDate,
                              CSOperationFactory.dateFormatPattern),
              endDate == null ? null : factory.dateFormatter.format(endDate,
                              CSOperationFactory.dateFormatPattern),
              null,
      		CSOperationFactory.getMediaType());
  	}

  }

  /**
   * Sends a Members model to one share through the shareuid Members request class.
   */
  static class ShareMembersOperation extends CSOperationFactory$CSLCCOperation {
	
  	final Object requestTag;
	
  	final LCCCallback callback;

  	final String shareUid;
	
  	final Members members;

  	ShareMembersOperation(CSOperationFactory factory,
  									LCCCallback callback,
  	                                String shareUid,
  	                                Object requestTag,
  	                                LCCCallback callback2,
  	                                Members members) {
  		super(factory, callback);
  		this.shareUid = shareUid;
  		this.requestTag = requestTag;
  		this.callback = callback2;
  		this.members = members;
  	}

  	@Override
  	public final RESTOperation createRestOperation() {

          // Fully qualified because the imported model class Members already uses that simple name
          // in this file.
          com.bridato.lcc.cs.shares.shareuid.Members op = new com.bridato.lcc.cs.shares.shareuid.Members(factory.dispatcher, factory.httpUtils,
          		factory.configuration.getProperty("defaultServer"),
              null,
              null,
      		shareUid);

          boolean followRedirects = false;

          return op.updateMembers(followRedirects,
          		requestTag,
              new CSOperationFactory$CSRESTCallback(factory, callback),
              factory.authToken,
              members,
              CSOperationFactory.getMediaType());
  	}

  }

  /**
   * Passes the stored member uid array to getMembers for the given share.
   */
  static class MemberUidsOperation extends CSOperationFactory$CSLCCOperation {
	
  	final Object requestTag;
	
  	final LCCCallback callback;

  	final String shareUid;
	
  	final String[] memberUids;

  	MemberUidsOperation(CSOperationFactory factory,
  									LCCCallback callback,
  	                                String shareUid,
  	                                Object requestTag,
  	                                LCCCallback callback2,
  	                                String[] memberUids) {
  		super(factory, callback);
  		this.shareUid = shareUid;
  		this.requestTag = requestTag;
  		this.callback = callback2;
  		this.memberUids = memberUids;
  	}

  	@Override
  	public final RESTOperation createRestOperation() {

          // Same request class as ShareMembersOperation, built on every run with the share uid.
          com.bridato.lcc.cs.shares.shareuid.Members op = new com.bridato.lcc.cs.shares.shareuid.Members(factory.dispatcher, factory.httpUtils,
          		factory.configuration.getProperty("defaultServer"),
              null,
              null,
      		shareUid);

          boolean followRedirects = false;

          return op.getMembers(followRedirects,
          		requestTag,
              new CSOperationFactory$CSRESTCallback(factory, callback),
              factory.authToken,
              memberUids,
              CSOperationFactory.getMediaType());
  	}

  }
}
