/*
 * Holds thirteen single-valued fields: Strings, Longs, Booleans, Integers, a Date and two nested
 * model objects, all read and written by property name. None of them is a list, so every
 * setProperty call replaces its field. Names outside this set go to DVObject, and because the
 * class extends DVObject rather than Linkable, "link" is absent from propertyNames.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;

public class Version extends DVObject {

   protected String uid;

   protected UserDetails author;

   protected Long size;

   protected String checksum;

   protected Boolean deleted;

   /**
    * setProperty stores the Date object it is passed, not a copy.
    */
   protected Date creationDate;

   protected String type;

   protected Boolean contentChanged;

   protected Boolean attributesChanged;

   protected Changes changes;

   protected String uri;

   /**
    * version and fromVersion are independent Integers. Nothing here relates one to the other or
    * checks their order.
    */
   protected Integer version;

   protected Integer fromVersion;

   private static final String[] propertyNames = new String[] { "uid",
            "author", "size", "checksum", "deleted", "creationDate", "type",
            "contentChanged", "attributesChanged", "changes", "uri", "version",
            "fromVersion" };

   public Version() {
      _className = "Version";
      _namespace = "http://dv.bridato.com/ns/1.0";
   }

   /**
    * The casts follow the field types: a Long for "size", a Date for "creationDate", and Integers
    * for "version" and "fromVersion". So setProperty("version", Long.valueOf(3)) throws
    * ClassCastException, while a null value for any name simply clears that field.
    */
   @Override
   public void setProperty(String name, Object value) {
      if ("uid".equals(name)) {
         uid = (String) value;
      } else if ("author".equals(name)) {
         // A User passes this cast because User extends UserDetails.
         author = (UserDetails) value;
      } else if ("size".equals(name)) {
         size = (Long) value;
      } else if ("checksum".equals(name)) {
         checksum = (String) value;
      } else if ("deleted".equals(name)) {
         deleted = (Boolean) value;
      } else if ("creationDate".equals(name)) {
         creationDate = (Date) value;
      } else if ("type".equals(name)) {
         type = (String) value;
      } else if ("contentChanged".equals(name)) {
         contentChanged = (Boolean) value;
      } else if ("attributesChanged".equals(name)) {
         attributesChanged = (Boolean) value;
      } else if ("changes".equals(name)) {
         // The Changes object is stored by reference and stays shared with whoever supplied it.
         changes = (Changes) value;
      } else if ("uri".equals(name)) {
         uri = (String) value;
      } else if ("version".equals(name)) {
         version = (Integer) value;
      } else if ("fromVersion".equals(name)) {
         fromVersion = (Integer) value;
      } else {
         super.setProperty(name, value);
      }
   }

   @Override
   public Object getProperty(String name) {
      // The thirteen nested conditionals are checked from top to bottom. "fromVersion" is compared
      // last, just before the fallback to DVObject.
      return "uid".equals(name) ? uid : "author".equals(name) ? author : "size"
               .equals(name) ? size : "checksum".equals(name) ? checksum
               : "deleted".equals(name) ? deleted : "creationDate"
                        .equals(name) ? creationDate : "type".equals(name) ? type
                        : "contentChanged".equals(name) ? contentChanged
                                 : "attributesChanged".equals(name) ? attributesChanged
                                          : "changes".equals(name) ? changes
                                                   : "uri".equals(name) ? uri
                                                            : "version".equals(name) ? version
                                                                     : "fromVersion"
                                                                              .equals(name) ? fromVersion
                                                                              : super.getProperty(name);
   }

   /**
    * Fills the same declaringType and namespace for every name, then sets name, type and flags for
    * the known ones. "author" and "changes" report model class names rather than java.lang types.
    */
   @Override
   public void getPropertyInfo(String name, PropertyInfo info) {
      info.declaringType = "com.bridato.lcc.dv.model.Version";
      info.namespace = "http://dv.bridato.com/ns/1.0";
      if ("uid".equals(name)) {
         info.name = "uid";
         info.type = "java.lang.String";
         info.flags = 8;
      } else if ("author".equals(name)) {
         info.name = "author";
         // The declared type stays UserDetails even when a User was stored.
         info.type = "com.bridato.lcc.dv.model.UserDetails";
         info.flags = 8;
      } else if ("size".equals(name)) {
         info.name = "size";
         info.type = "java.lang.Long";
         info.flags = 8;
      } else if ("checksum".equals(name)) {
         info.name = "checksum";
         info.type = "java.lang.String";
         info.flags = 8;
      } else if ("deleted".equals(name)) {
         info.name = "deleted";
         info.type = "java.lang.Boolean";
         info.flags = 8;
      } else if ("creationDate".equals(name)) {
         info.name = "creationDate";
         info.type = "java.util.Date";
         info.flags = 8;
      } else if ("type".equals(name)) {
         info.name = "type";
         info.type = "java.lang.String";
         info.flags = 8;
      } else if ("contentChanged".equals(name)) {
         info.name = "contentChanged";
         info.type = "java.lang.Boolean";
         info.flags = 8;
      } else if ("attributesChanged".equals(name)) {
         info.name = "attributesChanged";
         info.type = "java.lang.Boolean";
         info.flags = 8;
      } else if ("changes".equals(name)) {
         info.name = "changes";
         info.type = "com.bridato.lcc.dv.model.Changes";
         info.flags = 8;
      } else if ("uri".equals(name)) {
         info.name = "uri";
         info.type = "java.lang.String";
         info.flags = 8;
      } else if ("version".equals(name)) {
         info.name = "version";
         info.type = "java.lang.Integer";
         info.flags = 8;
      } else if ("fromVersion".equals(name)) {
         info.name = "fromVersion";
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
