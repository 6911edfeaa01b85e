package com.minonia.cloudsdk.impl.pdstorage.media.osg.model;

import com.bridato.lcc.osg.model.OSGObject;
import com.bridato.serialization.PropertyInfo;

/*(_*
 * Content challenge result object
 * _*/
public class ContentChallengeResult extends OSGObject {

  /**
   * These names are shared by setProperty, getProperty, getPropertyInfo and PROPERTY_NAMES, so all
   * four must change together.
   */
  public static final String PROPERTY_TOKEN = "token";
  public static final String PROPERTY_KEY = "key";

  protected String token;
  protected String key;

  public ContentChallengeResult() {
    super();
    _className = "ContentChallengeResult";
    _namespace = "http://dv.bridato.com/ns/1.0";
  }

  /*(_*
   * The challenge token
   * _*/
  public final String getToken() {
    return token;
  }

  /*(_*
   * The challenge token
   * _*/
  public final void setToken(final String token) {
    this.token = token;
  }

  /*(_*
   * The challenge key
   * _*/
  public final String getKey() {
    return key;
  }

  /*(_*
   * The challenge key
   * _*/
  public final void setKey(final String key) {
    this.key = key;
  }

  @Override
  public void setProperty(final String name, final Object value) {
    if (PROPERTY_TOKEN.equals(name)) {
      // value must be a String or null; any other type throws ClassCastException. Unknown names
      // are passed to the superclass.
      token = (String) value;
    } else if (PROPERTY_KEY.equals(name)) {
      key = (String) value;
    } else {
      super.setProperty(name, value);
    }
  }

  @Override
  public Object getProperty(final String name) {
    if (PROPERTY_TOKEN.equals(name)) {
      return token;
    } else if (PROPERTY_KEY.equals(name)) {
      return key;
    }
    return super.getProperty(name);
  }

  @Override
  public void getPropertyInfo(final String name, final PropertyInfo info) {
    // ownerType names the com.bridato.lcc.dv.model type, not this class's package.
    info.declaringType = "com.bridato.lcc.dv.model.ContentChallengeResult";
    info.namespace = "http://dv.bridato.com/ns/1.0";
    if (PROPERTY_TOKEN.equals(name)) {
      info.name = PROPERTY_TOKEN;
      info.type = "java.lang.String";
      info.flags = 16;
    } else if (PROPERTY_KEY.equals(name)) {
      info.name = PROPERTY_KEY;
      info.type = "java.lang.String";
      info.flags = 16;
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
  private static final String[] PROPERTY_NAMES = new String[2];
  static {
    int i = 0;
    PROPERTY_NAMES[i++] = PROPERTY_TOKEN;
    PROPERTY_NAMES[i++] = PROPERTY_KEY;
  }

}
