/*
 * Holds a repository path that carries a name, with the path itself as element text, in the same
 * shape as Attribute. Property access by name covers name and elementText and otherwise falls back
 * to DVPObject.
 */
package com.bridato.lcc.dv.ext.model;

import com.bridato.serialization.PropertyInfo;

public class AttributedRepositoryPath extends DVPObject {
  protected String name;
  protected String elementText;

  public AttributedRepositoryPath() {
    _className = "AttributedRepositoryPath";
    _namespace = "http://playlist.dv.bridato.com/ns/1.0";
  }

  @Override
  public void setProperty(String propertyName, Object propertyValue) {
    // Both branches cast to String, so a value of another type fails with ClassCastException,
    // while null clears the field.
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
    // These are set before branching, so even names answered by DVPObject come back with this
    // class as declaringType.
    info.declaringType = "com.bridato.lcc.dv.ext.model.AttributedRepositoryPath";
    info.namespace = "http://playlist.dv.bridato.com/ns/1.0";
    if ("name".equals(propertyName)) {
      info.name = "name";
      info.type = "java.lang.String";
      // name and elementText carry different flag values, 16 and 32, the same pair used by
      // Attribute and Link.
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
   * The same static array goes to every caller and must stay unchanged.
   */
  private static final String[] propertyNames = new String[] { "name", "elementText" };

  @Override
  public String[] getNames() {
    return propertyNames;
  }
}
