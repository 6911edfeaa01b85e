package com.minonia.cloudsdk.impl.pdstorage.media.osg.model;

import com.bridato.lcc.osg.model.OSGObject;
import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

/*(_*
 * Content list
 * _*/
public class Contents extends OSGObject {

  public static final String PROPERTY_ITEM = "content";

  /**
   * Items are added only through setProperty, and each call appends one.
   */
  protected Vector items = new Vector();

  public Contents() {
    super();
    _className = "Contents";
    // This uses the osg namespace, unlike the challenge models, which use the dv namespace.
    _namespace = "http://osg.bridato.com/ns/1.0";
  }

  @Override
  public void setProperty(final String name, final Object value) {
    if (PROPERTY_ITEM.equals(name)) {
      items.addElement(value);
    } else {
      super.setProperty(name, value);
    }
  }

  @Override
  public Object getProperty(final String name) {
    if (PROPERTY_ITEM.equals(name)) {
      return items;
    }
    return super.getProperty(name);
  }

  @Override
  public void getPropertyInfo(final String name, final PropertyInfo info) {
    info.declaringType = "com.bridato.lcc.osg.model.Contents";
    info.namespace = "http://osg.bridato.com/ns/1.0";
    if (PROPERTY_ITEM.equals(name)) {
      info.name = PROPERTY_ITEM;
      info.type = "java.util.Vector";
      // elementType names com.bridato.lcc.osg.model.Content, not the Content class in this package.
      info.elementType = "com.bridato.lcc.osg.model.Content";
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
