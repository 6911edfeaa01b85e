/*
 * Adds start and total Integer values to the links kept by Linkable, for one page of a longer
 * list. Both values are replaced on each set.
 */
package com.bridato.lcc.dv.ext.model;

import com.bridato.serialization.PropertyInfo;

public class PagedList extends Linkable {
  protected Integer start;
  protected Integer total;

  public PagedList() {
    _className = "PagedList";
    _namespace = "http://playlist.dv.bridato.com/ns/1.0";
  }

  @Override
  public void setProperty(String propertyName, Object propertyValue) {
    // Values must be Integer objects, so a Long or a String throws ClassCastException, and null
    // clears the field.
    if ("start".equals(propertyName))
      this.start = (Integer) propertyValue;
    else if ("total".equals(propertyName))
      this.total = (Integer) propertyValue;
    else
      super.setProperty(propertyName, propertyValue);
  }

  @Override
  public Object getProperty(String propertyName) {
    if ("start".equals(propertyName))
      return this.start; 
    if ("total".equals(propertyName))
      return this.total; 
    return super.getProperty(propertyName);
  }

  @Override
  public void getPropertyInfo(String propertyName, PropertyInfo info) {
    // For link, Linkable overwrites these fields, while start and total report PagedList.
    info.declaringType = "com.bridato.lcc.dv.ext.model.PagedList";
    info.namespace = "http://playlist.dv.bridato.com/ns/1.0";
    if ("start".equals(propertyName)) {
      info.name = "start";
      info.type = "java.lang.Integer";
      info.flags = 16;
    } else if ("total".equals(propertyName)) {
      info.name = "total";
      info.type = "java.lang.Integer";
      info.flags = 16;
    } else {
      super.getPropertyInfo(propertyName, info);
    } 
  }

  /**
   * Three names: the two handled here, then link from Linkable.
   */
  private static final String[] propertyNames = new String[] { "start", "total", "link" };

  @Override
  public String[] getNames() {
    return propertyNames;
  }
}
