/*
 * Base of the playlist model types. It sets the playlist namespace and describes five playlist
 * document properties by name. Subclasses set their own class name and call getPropertyInfo here
 * for names they do not handle.
 */
package com.bridato.lcc.dv.ext.model;

import com.bridato.lcc.LCCObject;
import com.bridato.serialization.PropertyInfo;

public class DVPObject extends LCCObject {
  public DVPObject() {
    _namespace = "http://playlist.dv.bridato.com/ns/1.0";
  }

  @Override
  public void getPropertyInfo(String propertyName, PropertyInfo info) {
    // Only these five names are known. For any other name, info's name and type are left as they
    // were, and this method sets no declaringType or namespace of its own.
    if ("playlist".equals(propertyName)) {
      info.name = "playlist";
      info.type = "com.bridato.lcc.dv.ext.model.Playlist";
      info.flags = 8;
    } else if ("playlistDefinitions".equals(propertyName)) {
      info.name = "playlistDefinitions";
      info.type = "com.bridato.lcc.dv.ext.model.PlaylistDefinitions";
      info.flags = 8;
    } else if ("playlistDefinition".equals(propertyName)) {
      info.name = "playlistDefinition";
      info.type = "com.bridato.lcc.dv.ext.model.PlaylistDefinition";
      info.flags = 8;
    } else if ("playlistMemberships".equals(propertyName)) {
      info.name = "playlistMemberships";
      info.type = "com.bridato.lcc.dv.ext.model.PlaylistMemberships";
      info.flags = 8;
    } else if ("playlistMembership".equals(propertyName)) {
      info.name = "playlistMembership";
      info.type = "com.bridato.lcc.dv.ext.model.PlaylistMembership";
      info.flags = 8;
    } 
  }
}
