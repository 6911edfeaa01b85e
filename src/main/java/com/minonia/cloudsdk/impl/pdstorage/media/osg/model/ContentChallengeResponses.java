/*
 * Collects ContentChallengeResponse objects in a Vector. Each setProperty call for
 * "contentChallengeResponse" appends one element, and getResponses hands out that same Vector,
 * which Response.sendResponse walks to build its JSON body.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg.model;

import com.bridato.lcc.osg.model.OSGObject;
import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

/*(_*
 * Content challenge response list
 * _*/
public class ContentChallengeResponses extends OSGObject {

  public static final String PROPERTY_ITEM = "contentChallengeResponse";

  /**
   * Created with the object, so it is never null; getResponses returns this live Vector, so
   * elements a caller adds appear in any body built from it later.
   */
  protected Vector responses = new Vector();

  public ContentChallengeResponses() {
    super();
    _className = "ContentChallengeResponses";
    _namespace = "http://dv.bridato.com/ns/1.0";
  }

  /*(_*
   * The content challenge responses
   * _*/
  public final Vector getResponses() {
    return responses;
  }

  @Override
  public void setProperty(final String name, final Object value) {
    if (PROPERTY_ITEM.equals(name)) {
      // Each call appends rather than replaces, so setting the same value twice yields two
      // entries.
      responses.addElement(value);
    } else {
      super.setProperty(name, value);
    }
  }

  @Override
  public Object getProperty(final String name) {
    if (PROPERTY_ITEM.equals(name)) {
      return responses;
    }
    return super.getProperty(name);
  }

  @Override
  public void getPropertyInfo(final String name, final PropertyInfo info) {
    info.declaringType = "com.bridato.lcc.dv.model.ContentChallengeResponses";
    info.namespace = "http://dv.bridato.com/ns/1.0";
    if (PROPERTY_ITEM.equals(name)) {
      info.name = PROPERTY_ITEM;
      info.type = "java.util.Vector";
      info.elementType = "com.bridato.lcc.dv.model.ContentChallengeResponse";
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
    PROPERTY_NAMES[i++] = PROPERTY_ITEM;
  }

}
