package com.minonia.cloudsdk.impl.pdstorage.media.cs;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCObject;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.cs.model.Errors;
import com.bridato.lcc.cs.model.Members;
import com.bridato.lcc.platform.Configuration;
import com.bridato.lcc.platform.DateFormatter;
import com.bridato.lcc.platform.Log;
import com.bridato.lcc.platform.Platform;
import com.bridato.rest.RESTDispatcher;

import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Builds LCCOperation objects for the cloud share REST service. Each operation reads the server,
 * auth token and media type from this factory when it runs, not when it is created.
 */
public class CSOperationFactory
{

  /**
   * getMediaType returns the first entry, and every operation sends that type, so keep the
   * preferred type first.
   */
  private static final String[] supportedMediaTypes =
    { "application/vnd.bridato.cloud.share-1.1+xml" };
    
  HttpUtils httpUtils;
  RESTDispatcher dispatcher;
  DateFormatter dateFormatter;
  Configuration configuration;
  private Log log;
  /**
   * Operations read this field at run time, so a token set after an operation is created but
   * before it runs is still sent.
   */
  String authToken;
  private String clientKey;

  /**
   * Dates are sent with second precision and a numeric zone offset, which the Z letter writes as,
   * for example, "+0000".
   */
  static String dateFormatPattern = "yyyy-MM-dd'T'HH:mm:ssZ";

  public CSOperationFactory(Platform platform, Configuration configuration,
      String fallbackApiKey, String applicationPackage) {

    this.configuration = configuration;    
    this.log = platform.getLog();
    log.verbose("CSOperationFactory", "CSOperationFactory constructor");
    this.dispatcher = createDispatcher(platform);
    this.httpUtils = new HttpUtils(platform);
    this.dateFormatter = platform.getDateFormatter();

    // Null until client calls setAuthToken
    this.authToken = null;
    this.clientKey = null;
  }

  /**
   * Any value, including null, replaces the current one and applies to every operation that runs
   * afterwards.
   */
  public final void setAuthToken(String authToken) {
    this.authToken = authToken;
  }
  
  public final void setClientKey(String clientKey) {
    this.clientKey = clientKey;
  }

  /**
   * Every operation calls this to get the media type it sends.
   */
  static String getMediaType() {
    return supportedMediaTypes[0];
  }

  /**
   * The dispatcher gets one object, CloudSDKCSObject, which maps the share elements. A parser
   * factory failure is rethrown unchecked with only its message, so the constructor fails.
   */
  private RESTDispatcher createDispatcher(Platform platform) {
    LCCObject[] sdkObjects = new LCCObject[1];
    sdkObjects[0] = new CloudSDKCSObject();
    // Create the parser
    XmlPullParserFactory parserFactory;
    try {
      parserFactory = platform.getXmlPullParserFactory("xml");
    } catch (XmlPullParserException e) {
      throw new RuntimeException(e.getMessage());
    }
    // This namespace must match the one set in CloudSDKCSObject.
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
    return new CSOperationFactory$1(this, callback, null, callback,
        accountId, loginName, deviceUid, appVersion);
  }
  
  /**
   * Refresh Auth 
   */

  public final LCCOperation newRefreshOperation(final String refreshToken,
		  final Object requestTag,
          final LCCCallback callback) {
	  return new CSOperationFactory$2(this, callback, null, callback, refreshToken);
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
    return new CSOperationFactory$3(this, callback, null, callback,
        limit, userUid, null, endDate, startDate, offset);
  }

  /************
  Share
  ************/
  public final LCCOperation newShareUidOperation(final String shareUid,
	  final Object requestTag,
      final LCCCallback callback) {
    return new CSOperationFactory$4(this, callback, shareUid, null, callback);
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
    return new CSOperationFactory$5(this, callback, null, callback,
        null, filter, null, null);
  }
  
  /************
  ShareMembers
  ************/
  public final LCCOperation newShareMembersOperation(final String shareUid,
      final Members members,
	  final Object requestTag,
      final LCCCallback callback) {
    return new CSOperationFactory$6(this, callback, shareUid, null, callback, members);
  }
  
  /************
  MemberShareUids
  ************/
  public final LCCOperation newMemberUidsOperation(final String shareUid,
      final String[] memberUids,
	  final Object requestTag,
      final LCCCallback callback) {
    return new CSOperationFactory$7(this, callback, shareUid, null, callback, memberUids);
  }
}
