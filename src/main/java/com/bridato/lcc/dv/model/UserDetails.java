/*
 * Holds four String contact fields and is the base of User. Its name-based methods therefore
 * handle only these four names and pass everything else up. Unlike the other model classes, it
 * also offers final getters, which subclasses can call but cannot redefine.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class UserDetails extends Linkable {

   protected String phone;

   protected String email;

   protected String firstName;

   protected String lastName;

   /**
    * A User answers getNames from its own array, so this one applies only to plain UserDetails
    * instances.
    */
   private static final String[] propertyNames = new String[] { "phone",
            "email", "firstName", "lastName", "link" };

   /**
    * A subclass constructor runs after this one and may replace both values, as User does.
    */
   public UserDetails() {
      _className = "UserDetails";
      _namespace = "http://dv.bridato.com/ns/1.0";
   }

   /**
    * Because it is final, a subclass cannot override it. It returns the field as last set, or null
    * if the field was never set.
    */
   final public String getPhone() {
      return phone;
   }

   final public String getEmail() {
      return email;
   }

   final public String getFirstName() {
      return firstName;
   }

   final public String getLastName() {
      return lastName;
   }

   @Override
   public void setProperty(String name, Object value) {
      if ("phone".equals(name)) {
         phone = (String) value;
      } else if ("email".equals(name)) {
         email = (String) value;
      } else if ("firstName".equals(name)) {
         firstName = (String) value;
      } else if ("lastName".equals(name)) {
         lastName = (String) value;
      } else {
         super.setProperty(name, value);
      }
   }

   @Override
   public Object getProperty(String name) {
      return "phone".equals(name) ? phone : "email".equals(name) ? email
               : "firstName".equals(name) ? firstName
                        : "lastName".equals(name) ? lastName : super
                                 .getProperty(name);
   }

   @Override
   public void getPropertyInfo(String name, PropertyInfo info) {
      // For a User, this runs after User.getPropertyInfo has set its own declaringType, so
      // inherited names report UserDetails instead.
      info.declaringType = "com.bridato.lcc.dv.model.UserDetails";
      info.namespace = "http://dv.bridato.com/ns/1.0";
      if ("phone".equals(name)) {
         info.name = "phone";
         info.type = "java.lang.String";
         info.flags = 8;
      } else if ("email".equals(name)) {
         info.name = "email";
         info.type = "java.lang.String";
         info.flags = 8;
      } else if ("firstName".equals(name)) {
         info.name = "firstName";
         info.type = "java.lang.String";
         info.flags = 8;
      } else if ("lastName".equals(name)) {
         info.name = "lastName";
         info.type = "java.lang.String";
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
