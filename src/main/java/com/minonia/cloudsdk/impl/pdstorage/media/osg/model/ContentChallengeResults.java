/*
 * Collects ContentChallengeResult objects in a Vector filled by setProperty. Each
 * "contentChallengeResult" call appends one element. There is no typed getter, so the list is
 * reachable only through getProperty with that name, which returns the Vector itself. Other names
 * are passed to OSGObject.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg.model;

import com.bridato.lcc.osg.model.OSGObject;
import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

/*(_*
 * Content challenge result list
 * _*/
public class ContentChallengeResults extends OSGObject {

  public static final String PROPERTY_CONTENT_CHALLENGE_RESULT = "contentChallengeResult";

  /**
   * Created with the object and never reassigned, so getProperty never returns null for the list
   * name.
   */
  protected Vector results = new Vector();

  public ContentChallengeResults() {
    super();
    _className = "ContentChallengeResults";
    _namespace = "http://dv.bridato.com/ns/1.0";
  }

  @Override
  public void setProperty(final String name, final Object value) {
    if (PROPERTY_CONTENT_CHALLENGE_RESULT.equals(name)) {
      // Appends without checking type or duplicates; order of calls is the order of the list.
      results.addElement(value);
    } else {
      super.setProperty(name, value);
    }
  }

  @Override
  public Object getProperty(final String name) {
    if (PROPERTY_CONTENT_CHALLENGE_RESULT.equals(name)) {
      // Returns the live Vector, so changes made through it affect this object.
      return results;
    }
    return super.getProperty(name);
  }

  @Override
  public void getPropertyInfo(final String name, final PropertyInfo info) {
    info.declaringType = "com.bridato.lcc.dv.model.ContentChallengeResults";
    info.namespace = "http://dv.bridato.com/ns/1.0";
    if (PROPERTY_CONTENT_CHALLENGE_RESULT.equals(name)) {
      info.name = PROPERTY_CONTENT_CHALLENGE_RESULT;
      info.type = "java.util.Vector";
      // Elements are described as com.bridato.lcc.dv.model.ContentChallengeResult.
      info.elementType = "com.bridato.lcc.dv.model.ContentChallengeResult";
      info.flags = 8;
    } else {
      super.getPropertyInfo(name, info);
    }
  }

  /*(_*
   * Returns the names of the properties of this object.
   *
   * @return The names of the properties of this object
   * _*/
  @Override
  public String[] getNames() {
    return PROPERTY_NAMES;
  }

  /*(_*
   * Names of the properties
   * _*/
  private static final String[] PROPERTY_NAMES = new String[1];
  static {
    int i = 0;
    PROPERTY_NAMES[i++] = PROPERTY_CONTENT_CHALLENGE_RESULT;
  }

}
