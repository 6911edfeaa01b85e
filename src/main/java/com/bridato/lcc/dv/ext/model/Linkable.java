/*
 * Base for model types that carry a list of Link objects under the repeated property name link.
 */
package com.bridato.lcc.dv.ext.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Linkable extends DVPObject {
  /**
   * Created empty for each instance, so getProperty("link") never returns null.
   */
  protected Vector links = new Vector();

  public Linkable() {
    _className = "Linkable";
    _namespace = "http://playlist.dv.bridato.com/ns/1.0";
  }

  @Override
  public void setProperty(String propertyName, Object propertyValue) {
    // Each call appends, so repeated link values pile up in arrival order and are never replaced;
    // any Object is accepted without a cast.
    if ("link".equals(propertyName))
      this.links.addElement(propertyValue); 
    else
      super.setProperty(propertyName, propertyValue);
  }

  @Override
  public Object getProperty(String propertyName) {
    // Returns the field's own Vector, so changes the caller makes show up in this object.
    if ("link".equals(propertyName))
      return this.links; 
    return super.getProperty(propertyName);
  }

  @Override
  public void getPropertyInfo(String propertyName, PropertyInfo info) {
    // Subclasses that pass a name here get these two fields overwritten with Linkable's values.
    info.declaringType = "com.bridato.lcc.dv.ext.model.Linkable";
    info.namespace = "http://playlist.dv.bridato.com/ns/1.0";
    if ("link".equals(propertyName)) {
      info.name = "link";
      info.type = "java.util.Vector";
      info.elementType = "com.bridato.lcc.dv.ext.model.Link";
      info.flags = 8;
    } else {
      super.getPropertyInfo(propertyName, info);
    } 
  }

  private static final String[] propertyNames = new String[] { "link" };

  @Override
  public String[] getNames() {
    return propertyNames;
  }
}
