/*
 * Holds one content challenge: an offset, a length, a key and an encrypted token. They are
 * reachable through typed accessors and through the name-keyed getProperty and setProperty used by
 * a serialization layer. That layer learns the names from getNames and the types from
 * getPropertyInfo. Names not handled here are passed to OSGObject.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg.model;

import com.bridato.lcc.osg.model.OSGObject;
import com.bridato.serialization.PropertyInfo;

/*(_*
 * Content challenge object
 * _*/
public class ContentChallenge extends OSGObject {

  /**
   * These constants serve setProperty, getProperty, getPropertyInfo and PROPERTY_NAMES alike, so
   * changing one changes the serialized name everywhere.
   */
  public static final String PROPERTY_OFFSET = "offset";
  public static final String PROPERTY_LENGTH = "length";
  public static final String PROPERTY_KEY = "key";
  public static final String PROPERTY_ENCRYPTED_TOKEN = "encryptedToken";

  protected Long offset;
  protected Integer length;
  protected String key;
  protected String encryptedToken;

  public ContentChallenge() {
    super();
    // _className and _namespace are inherited from OSGObject; the namespace matches the one
    // getPropertyInfo reports.
    _className = "ContentChallenge";
    _namespace = "http://dv.bridato.com/ns/1.0";
  }

  /*(_*
   * The content offset of the challenge
   * _*/
  public final Long getOffset() {
    return offset;
  }

  /*(_*
   * The content offset of the challenge
   * _*/
  public final void setOffset(final Long offset) {
    this.offset = offset;
  }

  /*(_*
   * The content length of the challenge
   * _*/
  public final Integer getLength() {
    return length;
  }

  /*(_*
   * The content length of the challenge
   * _*/
  public final void setLength(final Integer length) {
    this.length = length;
  }

  /*(_*
   * The challenge key
   * _*/
  public final void setKey(final String key) {
    // There is no typed getter for key; it can be read back only through getProperty("key").
    this.key = key;
  }

  /*(_*
   * The encrypted challenge token
   * _*/
  public final String getEncryptedToken() {
    return encryptedToken;
  }

  /*(_*
   * The encrypted challenge token
   * _*/
  public final void setEncryptedToken(final String encryptedToken) {
    this.encryptedToken = encryptedToken;
  }

  @Override
  public void setProperty(final String name, final Object value) {
    // Values are cast to the field type, so a wrong type, such as an Integer for offset, throws
    // ClassCastException, while null is stored as is.
    if (PROPERTY_OFFSET.equals(name)) {
      offset = (Long) value;
    } else if (PROPERTY_LENGTH.equals(name)) {
      length = (Integer) value;
    } else if (PROPERTY_KEY.equals(name)) {
      key = (String) value;
    } else if (PROPERTY_ENCRYPTED_TOKEN.equals(name)) {
      encryptedToken = (String) value;
    } else {
      super.setProperty(name, value);
    }
  }

  @Override
  public Object getProperty(final String name) {
    if (PROPERTY_OFFSET.equals(name)) {
      return offset;
    } else if (PROPERTY_LENGTH.equals(name)) {
      return length;
    } else if (PROPERTY_KEY.equals(name)) {
      return key;
    } else if (PROPERTY_ENCRYPTED_TOKEN.equals(name)) {
      return encryptedToken;
    }
    return super.getProperty(name);
  }

  @Override
  public void getPropertyInfo(final String name, final PropertyInfo info) {
    // ownerType names the com.bridato.lcc.dv.model type, not this class's package.
    info.declaringType = "com.bridato.lcc.dv.model.ContentChallenge";
    info.namespace = "http://dv.bridato.com/ns/1.0";
    if (PROPERTY_OFFSET.equals(name)) {
      info.name = PROPERTY_OFFSET;
      info.type = "java.lang.Long";
      info.flags = 16;
    } else if (PROPERTY_LENGTH.equals(name)) {
      info.name = PROPERTY_LENGTH;
      info.type = "java.lang.Integer";
      info.flags = 16;
    } else if (PROPERTY_KEY.equals(name)) {
      info.name = PROPERTY_KEY;
      info.type = "java.lang.String";
      info.flags = 16;
    } else if (PROPERTY_ENCRYPTED_TOKEN.equals(name)) {
      info.name = PROPERTY_ENCRYPTED_TOKEN;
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
    // Every caller gets the same static array rather than a copy, so writing into it changes it
    // for all instances.
    return PROPERTY_NAMES;
  }

  /*(_*
   * Names of the properties
   * _*/
  private static final String[] PROPERTY_NAMES = new String[4];
  static {
    // The array is sized 4 and filled in the order offset, length, key, encryptedToken; adding a
    // property needs both the size and this block changed.
    int i = 0;
    PROPERTY_NAMES[i++] = PROPERTY_OFFSET;
    PROPERTY_NAMES[i++] = PROPERTY_LENGTH;
    PROPERTY_NAMES[i++] = PROPERTY_KEY;
    PROPERTY_NAMES[i++] = PROPERTY_ENCRYPTED_TOKEN;
  }

}
