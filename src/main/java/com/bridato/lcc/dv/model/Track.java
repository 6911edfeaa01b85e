/*
 * Holds nine String and Integer fields that a generic reader or writer fills and reads by property
 * name instead of through accessors. setProperty and getProperty map each name to its field, and
 * getPropertyInfo reports the Java type name and namespace for the same name. When a property is
 * added, those three methods and propertyNames must stay in step. Any name not handled here,
 * "link" among them, is passed on to the superclass methods.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class Track extends Linkable {

   protected String id;

   protected String title;

   protected String album;

   protected String artist;

   protected String albumArtist;

   protected String genre;

   protected Integer year;

   protected Integer compilation;

   protected Integer track;

   /**
    * This is the order getNames reports. "link" has no branch in this class, so it is served by
    * the superclass.
    */
   private static final String[] propertyNames = new String[] { "id", "title",
            "album", "artist", "albumArtist", "genre", "year", "compilation",
            "track", "link" };

   /**
    * The superclass constructor runs first, so these assignments replace any class name and
    * namespace it set.
    */
   public Track() {
      _className = "Track";
      _namespace = "http://dv.bridato.com/ns/1.0";
   }

   /**
    * Each branch casts the value to the field's declared type. A null value just clears the field,
    * but a wrong type fails: setProperty("track", Long.valueOf(7)) throws ClassCastException
    * because track is an Integer.
    */
   @Override
   public void setProperty(String name, Object value) {
      if ("id".equals(name)) {
         id = (String) value;
      } else if ("title".equals(name)) {
         title = (String) value;
      } else if ("album".equals(name)) {
         album = (String) value;
      } else if ("artist".equals(name)) {
         artist = (String) value;
      } else if ("albumArtist".equals(name)) {
         albumArtist = (String) value;
      } else if ("genre".equals(name)) {
         genre = (String) value;
      } else if ("year".equals(name)) {
         year = (Integer) value;
      } else if ("compilation".equals(name)) {
         compilation = (Integer) value;
      } else if ("track".equals(name)) {
         track = (Integer) value;
      } else {
         super.setProperty(name, value);
      }
   }

   @Override
   public Object getProperty(String name) {
      // The chained conditionals test names in turn, and since the names are distinct the first
      // match is the only one. An unknown name returns whatever the superclass gives.
      return "id".equals(name) ? id : "title".equals(name) ? title : "album"
               .equals(name) ? album : "artist".equals(name) ? artist
               : "albumArtist".equals(name) ? albumArtist : "genre".equals(name) ? genre
               : "year".equals(name) ? year : "compilation".equals(name) ? compilation
               : "track".equals(name) ? track : super.getProperty(name);
   }

   @Override
   public void getPropertyInfo(String name, PropertyInfo info) {
      // declaringType and namespace are written before the name is tested, so they are set on
      // every call, including names handed to the superclass.
      info.declaringType = "com.bridato.lcc.dv.model.Track";
      info.namespace = "http://dv.bridato.com/ns/1.0";
      if ("id".equals(name)) {
         info.name = "id";
         info.type = "java.lang.String";
         info.flags = 8;
      } else if ("title".equals(name)) {
         info.name = "title";
         info.type = "java.lang.String";
         info.flags = 8;
      } else if ("album".equals(name)) {
         info.name = "album";
         info.type = "java.lang.String";
         info.flags = 8;
      } else if ("artist".equals(name)) {
         info.name = "artist";
         info.type = "java.lang.String";
         info.flags = 8;
      } else if ("albumArtist".equals(name)) {
         info.name = "albumArtist";
         info.type = "java.lang.String";
         info.flags = 8;
      } else if ("genre".equals(name)) {
         info.name = "genre";
         info.type = "java.lang.String";
         info.flags = 8;
      } else if ("year".equals(name)) {
         info.name = "year";
         info.type = "java.lang.Integer";
         info.flags = 8;
      } else if ("compilation".equals(name)) {
         info.name = "compilation";
         info.type = "java.lang.Integer";
         info.flags = 8;
      } else if ("track".equals(name)) {
         info.name = "track";
         info.type = "java.lang.Integer";
         info.flags = 8;
      } else {
         super.getPropertyInfo(name, info);
      }
   }

   @Override
   public String[] getNames() {
      return propertyNames;
   }

}
