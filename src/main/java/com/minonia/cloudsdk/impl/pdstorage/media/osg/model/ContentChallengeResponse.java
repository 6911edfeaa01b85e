package com.minonia.cloudsdk.impl.pdstorage.media.osg.model;

import com.bridato.lcc.osg.model.OSGObject;
import com.bridato.serialization.PropertyInfo;

/*(_*
 * Content challenge response object
 * _*/
public class ContentChallengeResponse extends OSGObject {

  /**
   * Response.sendResponse writes these same field names by hand, so renaming one here means
   * changing it there too.
   */
  public static final String PROPERTY_ENCRYPTED_TOKEN = "encryptedToken";
  public static final String PROPERTY_ANSWER = "answer";

  protected String encryptedToken;
  protected String answer;

  public ContentChallengeResponse() {
    super();
    _className = "ContentChallengeResponse";
    _namespace = "http://dv.bridato.com/ns/1.0";
  }

  /*(_*
   * Encrypted challenge token
   * _*/
  public final String getEncryptedToken() {
    return encryptedToken;
  }

  /*(_*
   * Encrypted challenge token
   * _*/
  public final void setEncryptedToken(final String encryptedToken) {
    this.encryptedToken = encryptedToken;
  }

  /*(_*
   * The response to the challenge
   * _*/
  public final String getAnswer() {
    return answer;
  }

  /*(_*
   * The response to the challenge
   * _*/
  public final void setAnswer(final String answer) {
    this.answer = answer;
  }

  @Override
  public void setProperty(final String name, final Object value) {
    if (PROPERTY_ENCRYPTED_TOKEN.equals(name)) {
      // value must be a String or null; any other type throws ClassCastException.
      encryptedToken = (String) value;
    } else if (PROPERTY_ANSWER.equals(name)) {
      answer = (String) value;
    } else {
      super.setProperty(name, value);
    }
  }

  @Override
  public Object getProperty(final String name) {
    if (PROPERTY_ENCRYPTED_TOKEN.equals(name)) {
      return encryptedToken;
    } else if (PROPERTY_ANSWER.equals(name)) {
      return answer;
    }
    return super.getProperty(name);
  }

  @Override
  public void getPropertyInfo(final String name, final PropertyInfo info) {
    // ownerType names the com.bridato.lcc.dv.model type, not this class's package.
    info.declaringType = "com.bridato.lcc.dv.model.ContentChallengeResponse";
    info.namespace = "http://dv.bridato.com/ns/1.0";
    if (PROPERTY_ENCRYPTED_TOKEN.equals(name)) {
      info.name = PROPERTY_ENCRYPTED_TOKEN;
      info.type = "java.lang.String";
      info.flags = 16;
    } else if (PROPERTY_ANSWER.equals(name)) {
      info.name = PROPERTY_ANSWER;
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
    PROPERTY_NAMES[i++] = PROPERTY_ENCRYPTED_TOKEN;
    PROPERTY_NAMES[i++] = PROPERTY_ANSWER;
  }

}
