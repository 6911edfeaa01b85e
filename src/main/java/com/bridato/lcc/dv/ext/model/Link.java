/*
 * Models a link with a rel value and the link text as element text. It is the element type of the
 * vector that Linkable keeps under the name link.
 */
package com.bridato.lcc.dv.ext.model;

import com.bridato.serialization.PropertyInfo;

public class Link extends DVPObject {
  protected String rel;
  protected String elementText;

  public Link() {
    _className = "Link";
    _namespace = "http://playlist.dv.bridato.com/ns/1.0";
  }

  @Override
  public void setProperty(String propertyName, Object propertyValue) {
    // Both properties are cast to String, so any other type throws ClassCastException, while null
    // is stored.
    if ("rel".equals(propertyName))
      this.rel = (String) propertyValue;
    else if ("elementText".equals(propertyName))
      this.elementText = (String) propertyValue;
    else
      super.setProperty(propertyName, propertyValue);
  }

  @Override
  public Object getProperty(String propertyName) {
    if ("rel".equals(propertyName))
      return this.rel; 
    if ("elementText".equals(propertyName))
      return this.elementText; 
    return super.getProperty(propertyName);
  }

  @Override
  public void getPropertyInfo(String propertyName, PropertyInfo info) {
    // Set before the branch, so names passed on to DVPObject still report Link as declaringType.
    info.declaringType = "com.bridato.lcc.dv.ext.model.Link";
    info.namespace = "http://playlist.dv.bridato.com/ns/1.0";
    if ("rel".equals(propertyName)) {
      info.name = "rel";
      info.type = "java.lang.String";
      // rel uses flag 16 and elementText uses 32, the same split as name and elementText in
      // Attribute.
      info.flags = 16;
    } else if ("elementText".equals(propertyName)) {
      info.name = "elementText";
      info.type = "java.lang.String";
      info.flags = 32;
    } else {
      super.getPropertyInfo(propertyName, info);
    } 
  }

  /**
   * A shared static array, returned to every caller and instance, that must not be changed.
   */
  private static final String[] propertyNames = new String[] { "rel", "elementText" };

  @Override
  public String[] getNames() {
    return propertyNames;
  }
}
