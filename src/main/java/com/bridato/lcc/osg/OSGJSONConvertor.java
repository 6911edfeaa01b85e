/*
 * Turns OSG JSON into model objects. parseContent fills a Content and its links from an object,
 * parseErrors collects an Errors list, and readStream reads a whole body as text for
 * OSGRESTCallback and OSGOperationFactory.handleError to parse.
 */
package com.bridato.lcc.osg;

import com.bridato.lcc.osg.model.Content;
import com.bridato.lcc.osg.model.Errors;
import com.bridato.lcc.osg.model.Link;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OSGJSONConvertor
{
  public static Content parseContent(JSONObject object)
    throws JSONException
  {
    Content ret = new Content();
    ret.setChecksum(object.optString("checksum"));
    ret.setContentToken(object.optString("contentToken"));
    // size is required: getLong throws JSONException if it is missing or not numeric, while the
    // optString fields default to an empty string.
    ret.setSize(new Long(object.getLong("size")));
    ret.setName(object.optString("name"));
    ret.setContentType(object.optString("contentType"));
    JSONArray links = object.optJSONArray("links");
    // Links are appended to the Content's own link vector; an absent links array leaves that
    // vector untouched.
    if (links != null)
      addLinks(ret.getLink(), links);
    return ret;
  }

  public static Errors parseErrors(JSONObject object)
  {
    Errors ret = new Errors();
    // A missing errors array yields an empty Errors, and entries that are not objects are skipped.
    JSONArray errors = object.optJSONArray("errors");
    if (errors != null)
    {
      ret = new Errors();
      for (int i = 0; i < errors.length(); i++)
      {
        JSONObject errorObject = errors.optJSONObject(i);
        if (errorObject != null)
        {
          com.bridato.lcc.osg.model.Error error = new com.bridato.lcc.osg.model.Error();
          ret.getErrorList().addElement(error);
          // A missing code becomes 0 and a missing message an empty string.
          error.setCode(new Integer(errorObject.optInt("code")));
          error.setMessage(errorObject.optString("message"));
        }
      }
    }
    return ret;
  }

  private static void addLinks(Vector list, JSONArray links)
  {
    for (int i = 0; i < links.length(); i++)
    {
      JSONObject linkObject = links.optJSONObject(i);
      Link link = new Link();
      link.setRel(linkObject.optString("rel"));
      link.setHref(linkObject.optString("href"));
      list.addElement(link);
    }
  }

  /**
   * Decodes as UTF-8 in 2048-character chunks and closes in whether or not reading succeeds.
   */
  public static String readStream(InputStream in)
    throws IOException
  {
    StringBuffer buf = new StringBuffer();
    try
    {
      InputStreamReader reader = new InputStreamReader(in, "UTF-8");
      char[] chars = new char[2048];
      int numRead = 0;
      while ((numRead = reader.read(chars, 0, chars.length)) != -1)
      {
        buf.append(chars, 0, numRead);
      }
    }
    finally
    {
      in.close();
    }
    return buf.toString();
  }
}
