/*
 * Holds a playlist's content for the serialization layer: repeated playlistElement and
 * invalidPlaylistElement entries, two Integer counts and the links kept by Linkable. The element
 * properties use singular names but are stored in Vectors, so setProperty appends one entry per
 * call and getProperty returns the whole Vector, while the counts are replaced. getPropertyInfo
 * reports the entry class of each Vector through elementType.
 */
package com.bridato.lcc.dv.ext.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Playlist extends Linkable {
  /**
   * Both vectors start empty for each instance, so reads never return null, and entries keep the
   * order in which setProperty received them.
   */
  protected Vector playlistElements = new Vector();

  protected Vector invalidPlaylistElements = new Vector();

  protected Integer totalCount;

  protected Integer pathCount;

  public Playlist() {
    _className = "Playlist";
    _namespace = "http://playlist.dv.bridato.com/ns/1.0";
  }

  @Override
  public void setProperty(String propertyName, Object propertyValue) {
    // No cast is made here, so any value is appended; two calls with playlistElement leave a
    // Vector of size 2.
    if ("playlistElement".equals(propertyName)) {
      this.playlistElements.addElement(propertyValue);
    } else if ("invalidPlaylistElement".equals(propertyName)) {
      this.invalidPlaylistElements.addElement(propertyValue);
    } else if ("totalCount".equals(propertyName)) {
      // The two counts are cast to Integer, and a second call overwrites the first.
      this.totalCount = (Integer) propertyValue;
    } else if ("pathCount".equals(propertyName)) {
      this.pathCount = (Integer) propertyValue;
    } else {
      super.setProperty(propertyName, propertyValue);
    } 
  }

  @Override
  public Object getProperty(String propertyName) {
    // Returns the field's own Vector, so a caller's changes alter this playlist.
    if ("playlistElement".equals(propertyName))
      return this.playlistElements; 
    if ("invalidPlaylistElement".equals(propertyName))
      return this.invalidPlaylistElements; 
    if ("totalCount".equals(propertyName))
      return this.totalCount; 
    if ("pathCount".equals(propertyName))
      return this.pathCount; 
    return super.getProperty(propertyName);
  }

  @Override
  public void getPropertyInfo(String propertyName, PropertyInfo info) {
    info.declaringType = "com.bridato.lcc.dv.ext.model.Playlist";
    info.namespace = "http://playlist.dv.bridato.com/ns/1.0";
    // Only the two Vector properties set elementType, naming PlaylistElement and
    // InvalidPlaylistElement as the entry classes.
    if ("playlistElement".equals(propertyName)) {
      info.name = "playlistElement";
      info.type = "java.util.Vector";
      info.elementType = "com.bridato.lcc.dv.ext.model.PlaylistElement";
      info.flags = 8;
    } else if ("invalidPlaylistElement".equals(propertyName)) {
      info.name = "invalidPlaylistElement";
      info.type = "java.util.Vector";
      info.elementType = "com.bridato.lcc.dv.ext.model.InvalidPlaylistElement";
      info.flags = 8;
    } else if ("totalCount".equals(propertyName)) {
      info.name = "totalCount";
      info.type = "java.lang.Integer";
      info.flags = 16;
    } else if ("pathCount".equals(propertyName)) {
      info.name = "pathCount";
      info.type = "java.lang.Integer";
      info.flags = 16;
    } else {
      super.getPropertyInfo(propertyName, info);
    } 
  }

  /**
   * Five names: the four handled here plus link from Linkable, in this order.
   */
  private static final String[] propertyNames = new String[] { "playlistElement", "invalidPlaylistElement", "totalCount", "pathCount", "link" };

  @Override
  public String[] getNames() {
    return propertyNames;
  }
}
