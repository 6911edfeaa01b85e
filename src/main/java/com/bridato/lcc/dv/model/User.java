/*
 * Extends the contact-details record with account data: identifier and status strings, a
 * repository count, a nested Usage object, a contact address and a Boolean flag. setProperty,
 * getProperty and getPropertyInfo handle the nine names declared here and hand every other name to
 * UserDetails. UserDetails serves phone, email, firstName and lastName and passes the rest on.
 * propertyNames therefore lists all fourteen names the object can report, inherited ones included.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class User extends UserDetails {

   protected String uid;

   protected String accountName;

   protected String notificationMethod;

   protected String accountStatus;

   protected String serviceLevel;

   protected Integer repositoryCount;

   protected Usage usage;

   protected String contactEmail;

   protected Boolean smartAlbumEnabled;

   /**
    * The class's own names come first, then the four UserDetails names and "link". getNames
    * returns this array, not the one in UserDetails.
    */
   private static final String[] propertyNames = new String[] { "uid",
            "accountName", "notificationMethod", "accountStatus",
            "serviceLevel", "repositoryCount", "usage", "contactEmail",
            "smartAlbumEnabled", "phone", "email", "firstName", "lastName",
            "link" };

   /**
    * The UserDetails constructor runs first and sets the class name to "UserDetails"; these lines
    * replace it with "User".
    */
   public User() {
      _className = "User";
      _namespace = "http://dv.bridato.com/ns/1.0";
   }

   /**
    * Each branch casts to its field's type. For example, "repositoryCount" takes an Integer, and a
    * Long throws ClassCastException.
    */
   @Override
   public void setProperty(String name, Object value) {
      if ("uid".equals(name)) {
         uid = (String) value;
      } else if ("accountName".equals(name)) {
         accountName = (String) value;
      } else if ("notificationMethod".equals(name)) {
         notificationMethod = (String) value;
      } else if ("accountStatus".equals(name)) {
         accountStatus = (String) value;
      } else if ("serviceLevel".equals(name)) {
         serviceLevel = (String) value;
      } else if ("repositoryCount".equals(name)) {
         repositoryCount = (Integer) value;
      } else if ("usage".equals(name)) {
         // Stores the Usage object it is given, so later changes to that object show through this
         // user.
         usage = (Usage) value;
      } else if ("contactEmail".equals(name)) {
         contactEmail = (String) value;
      } else if ("smartAlbumEnabled".equals(name)) {
         smartAlbumEnabled = (Boolean) value;
      } else {
         // This reaches UserDetails.setProperty, where the contact fields are set, and from there
         // the next superclass.
         super.setProperty(name, value);
      }
   }

   @Override
   public Object getProperty(String name) {
      return "uid".equals(name) ? uid : "accountName".equals(name) ? accountName
               : "notificationMethod".equals(name) ? notificationMethod
               : "accountStatus".equals(name) ? accountStatus : "serviceLevel"
                        .equals(name) ? serviceLevel : "repositoryCount"
                        .equals(name) ? repositoryCount : "usage".equals(name) ? usage
                        : "contactEmail".equals(name) ? contactEmail
                                 : "smartAlbumEnabled".equals(name) ? smartAlbumEnabled
                                          : super.getProperty(name);
   }

   @Override
   public void getPropertyInfo(String name, PropertyInfo info) {
      info.declaringType = "com.bridato.lcc.dv.model.User";
      info.namespace = "http://dv.bridato.com/ns/1.0";
      if ("uid".equals(name)) {
         info.name = "uid";
         info.type = "java.lang.String";
         info.flags = 8;
      } else if ("accountName".equals(name)) {
         info.name = "accountName";
         info.type = "java.lang.String";
         info.flags = 8;
      } else if ("notificationMethod".equals(name)) {
         info.name = "notificationMethod";
         info.type = "java.lang.String";
         info.flags = 8;
      } else if ("accountStatus".equals(name)) {
         info.name = "accountStatus";
         info.type = "java.lang.String";
         info.flags = 8;
      } else if ("serviceLevel".equals(name)) {
         info.name = "serviceLevel";
         info.type = "java.lang.String";
         info.flags = 8;
      } else if ("repositoryCount".equals(name)) {
         info.name = "repositoryCount";
         info.type = "java.lang.Integer";
         info.flags = 8;
      } else if ("usage".equals(name)) {
         info.name = "usage";
         info.type = "com.bridato.lcc.dv.model.Usage";
         info.flags = 8;
      } else if ("contactEmail".equals(name)) {
         info.name = "contactEmail";
         info.type = "java.lang.String";
         info.flags = 8;
      } else if ("smartAlbumEnabled".equals(name)) {
         info.name = "smartAlbumEnabled";
         info.type = "java.lang.Boolean";
         info.flags = 8;
      } else {
         // For an inherited name such as "email", UserDetails overwrites declaringType with its
         // own class name. The reported declaring type is therefore the class that owns the field.
         super.getPropertyInfo(name, info);
      }
   }

   @Override
   public String[] getNames() {
      return propertyNames;
   }

}
