/*
 * Creates upload and download operations that share one RESTDispatcher and HttpUtils, and decodes
 * error responses for them. The dispatcher is set up for OSGObject bodies, Errors error bodies and
 * the single supported media type. Session and device ids start null and are read when a download
 * runs, so values set later affect only later runs. Buffer size and default server are read from
 * configuration on each call.
 */
package com.bridato.lcc.osg;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCObject;
import com.bridato.lcc.osg.model.Errors;
import com.bridato.lcc.osg.model.OSGObject;
import com.bridato.lcc.platform.Configuration;
import com.bridato.lcc.platform.HttpManager;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.lcc.platform.Log;
import com.bridato.lcc.platform.Platform;
import com.bridato.lcc.util.ThrowableMapper;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTException;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class OSGOperationFactory
{
  private static final String[] supportedTypes = { "application/vnd.bridato.object-1.0+json" };
  private Configuration configuration;
  private Platform platform;
  private Log log;
  String sessionId;
  String deviceId;
  RESTDispatcher dispatcher;
  HttpUtils httpUtils;

  public OSGOperationFactory(Platform platform, Configuration configuration, String username, String password)
  {
    this.configuration = configuration;
    this.platform = platform;
    this.log=this.platform.getLog();
    this.log.verbose("OSGOperationFactory", "OSGOperationFactory constructor");
    HttpManager httpManager = platform.getHttpManager();
    LCCObject[] objectTypes = { new OSGObject() };
    this.dispatcher = new RESTDispatcher(httpManager, objectTypes, new Errors().getClass(), null, supportedTypes, "http://osg.bridato.com/ns/1.0", this.log);
    this.httpUtils = new HttpUtils(this.platform);
    this.sessionId = null;
    this.deviceId = null;
  }

  public final void setSessionId(String sessionId)
  {
    this.sessionId = sessionId;
  }

  public final void setDeviceId(String deviceId)
  {
    this.deviceId = deviceId;
  }

  public final String getSessionId()
  {
    return this.sessionId;
  }

  public final String getDeviceId()
  {
    return this.deviceId;
  }

  static String getAcceptType()
  {
    return supportedTypes[0];
  }

  final String getDefaultServer()
  {
    return this.configuration.getProperty("defaultServer");
  }

  /**
   * Parsed on each call, so a missing or non-numeric "bufferSize" property throws
   * NumberFormatException out of createUpload or createDownload.
   */
  private int getBufferSize()
  {
    return Integer.parseInt(this.configuration.getProperty("bufferSize"));
  }

  public final UploadOperation createUpload(String contentType, String url, Boolean isAbsoluteUrl, Object payload, LCCCallback callback)
  {
    return new UploadOperation(this, contentType, url, isAbsoluteUrl, getBufferSize(), -1, false, payload, callback, this.dispatcher, this.httpUtils, this.platform);
  }

  /**
   * The contentType argument becomes the operation's content id, and url becomes its target file
   * path.
   */
  public final DownloadOperation createDownload(String contentType, String url, Object payload, LCCCallback callback)
  {
    return new DownloadOperation(this, contentType, url, getBufferSize(), payload, callback, this.dispatcher, this.httpUtils, this.platform);
  }

  /**
   * Only a RESTException whose Content-Type starts with the supported type has its body parsed
   * into Errors; for example "application/vnd.bridato.object-1.0+json; charset=UTF-8" qualifies
   * and "application/json" does not.
   */
  final void handleError(Throwable t, LCCCallback callback)
  {
    InputStream is;
    if ((t instanceof RESTException))
    {
      RESTException re = (RESTException)t;
      is = re.getInputStream();
      KeyValuePair[] headers = re.getHeaders();
      String contentType = findHeader(headers, "Content-Type");
      // In this branch the body stream is handed to the new exception unread, and this method does
      // not close it.
      if ((contentType == null) || (!contentType.startsWith(supportedTypes[0])))
        callback.onError(ThrowableMapper.map(new RESTException(re.getStatusCode(), headers, null, is, null)));
      else
        try
        {
          if (is != null)
          {
            String json = OSGJSONConvertor.readStream(is);
            // A null stream or an empty body falls back to mapping the original exception, and any
            // read or parse failure is mapped in its place.
            if (json != null && !json.equals(""))
            {
              Errors errors = OSGJSONConvertor.parseErrors(new JSONObject(json));
              callback.onError(ThrowableMapper.map(new RESTException(re.getStatusCode(), headers, errors, null, null)));
            }
            else
              callback.onError(ThrowableMapper.map(t));
          }
          else
            callback.onError(ThrowableMapper.map(t));
        }
        catch (Throwable t2)
        {
          callback.onError(ThrowableMapper.map(t2));
        }
        finally
        {
          // The stream is closed in this branch whatever happened; readStream also closes it, so
          // this may be a second close.
          if (is != null)
            try
            {
              is.close();
            }
            catch (IOException e)
            {
              e.printStackTrace();
            }
        }
    }
    else
    {
      callback.onError(ThrowableMapper.map(t));
    }
  }

  /**
   * Returns the value of the first header whose key matches case-insensitively, or null when none
   * does.
   */
  static String findHeader(KeyValuePair[] headers, String name)
  {
    String value = null;
    for (int i = 0; i < headers.length; i++)
    {
      KeyValuePair header = headers[i];
      if (header.getKey().equalsIgnoreCase(name))
      {
        value = header.getValue();
        break;
      }
    }
    return value;
  }

}
