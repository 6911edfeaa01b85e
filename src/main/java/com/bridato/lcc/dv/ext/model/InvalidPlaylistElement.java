/*
 * Models a playlist element entry that carries a pathId string plus the links inherited from
 * Linkable. Property access handles pathId here and passes every other name up to Linkable.
 */
package com.bridato.lcc.dv.ext.model;

import com.bridato.serialization.PropertyInfo;

public class InvalidPlaylistElement extends Linkable {
  protected String pathId;

  public InvalidPlaylistElement() {
    _className = "InvalidPlaylistElement";
    _namespace = "http://playlist.dv.bridato.com/ns/1.0";
  }

  @Override
  public void setProperty(String propertyName, Object propertyValue) {
    // Only pathId is handled here; link and other names go to Linkable, which appends links
    // instead of replacing them.
    if ("pathId".equals(propertyName))
      this.pathId = (String) propertyValue;
    else
      super.setProperty(propertyName, propertyValue);
  }

  @Override
  public Object getProperty(String propertyName) {
    if ("pathId".equals(propertyName))
      return this.pathId; 
    return super.getProperty(propertyName);
  }

  @Override
  public void getPropertyInfo(String propertyName, PropertyInfo info) {
    // For "link", Linkable.getPropertyInfo later overwrites these two fields, so declaringType
    // ends up as Linkable.
    info.declaringType = "com.bridato.lcc.dv.ext.model.InvalidPlaylistElement";
    info.namespace = "http://playlist.dv.bridato.com/ns/1.0";
    if ("pathId".equals(propertyName)) {
      info.name = "pathId";
      info.type = "java.lang.String";
      info.flags = 8;
    } else {
      super.getPropertyInfo(propertyName, info);
    } 
  }

  /**
   * Lists this class's pathId followed by the inherited link, so getNames covers both levels.
   */
  private static final String[] propertyNames = new String[] { "pathId", "link" };

  @Override
  public String[] getNames() {
    return propertyNames;
  }
}
