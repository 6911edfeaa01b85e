/*
 * Carries a named attribute for the serialization layer, made of a name and the element's text,
 * both read and written by property name. setProperty, getProperty and getPropertyInfo each handle
 * name and elementText here and hand any other name to DVPObject. getNames lists just these two.
 */
package com.bridato.lcc.dv.ext.model;

import com.bridato.serialization.PropertyInfo;

public class Attribute extends DVPObject {
  protected String name;
  protected String elementText;

  public Attribute() {
    _className = "Attribute";
    _namespace = "http://playlist.dv.bridato.com/ns/1.0";
  }

  @Override
  public void setProperty(String propertyName, Object propertyValue) {
    // The cast throws ClassCastException for a non-String value; null is stored as it is.
    if ("name".equals(propertyName))
      this.name = (String) propertyValue;
    else if ("elementText".equals(propertyName))
      this.elementText = (String) propertyValue;
    else
      super.setProperty(propertyName, propertyValue);
  }

  @Override
  public Object getProperty(String propertyName) {
    if ("name".equals(propertyName))
      return this.name; 
    if ("elementText".equals(propertyName))
      return this.elementText; 
    return super.getProperty(propertyName);
  }

  @Override
  public void getPropertyInfo(String propertyName, PropertyInfo info) {
    // declaringType and namespace are set before the name test, so a name handled by DVPObject
    // still reports this class, because DVPObject does not overwrite them.
    info.declaringType = "com.bridato.lcc.dv.ext.model.Attribute";
    info.namespace = "http://playlist.dv.bridato.com/ns/1.0";
    if ("name".equals(propertyName)) {
      info.name = "name";
      info.type = "java.lang.String";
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
   * One shared array is returned to every caller and instance, so it must not be modified.
   */
  private static final String[] propertyNames = new String[] { "name", "elementText" };

  @Override
  public String[] getNames() {
    return propertyNames;
  }
}
