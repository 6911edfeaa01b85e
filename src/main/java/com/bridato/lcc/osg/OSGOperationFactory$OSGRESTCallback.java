/*
 * Adapts a REST callback for OSG requests. A successful response body is read as JSON, parsed into
 * a Content and delivered as an LCCResponse, while errors are handed to the factory's handleError
 * for decoding.
 */
package com.bridato.lcc.osg;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.util.ThrowableMapper;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTResponse;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

class OSGOperationFactory$OSGRESTCallback
  implements RESTCallback
{
  final OSGOperationFactory factory;
  protected LCCCallback callback;

  public OSGOperationFactory$OSGRESTCallback(OSGOperationFactory factory, LCCCallback callback)
  {
    this.factory = factory;
    this.callback = callback;
  }

  @Override
  public final void onSuccess(RESTResponse response)
  {
    InputStream is = null;
    LCCResponse result = null;
    try
    {
      is = response.getInputStream();
      JSONObject json = new JSONObject(OSGJSONConvertor.readStream(is));
      RESTResponse ret = new RESTResponse(response.getStatusCode(), response.getHeaders(), OSGJSONConvertor.parseContent(json));
      result = new LCCResponse(ret);
    }
    catch (Throwable t)
    {
      this.callback.onError(ThrowableMapper.map(t));
    }
    finally
    {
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
    // Success is delivered after the finally block and only when parsing worked, so an exception
    // thrown by callback.onSuccess is not caught and turned into onError.
    if (result != null)
      this.callback.onSuccess(result);
  }

  @Override
  public final void onError(Throwable t)
  {
    this.factory.handleError(t, this.callback);
  }
}
