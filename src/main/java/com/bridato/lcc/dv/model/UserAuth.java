/*
 * Pairs a user identifier with a token, both plain String fields read and written by name. Any
 * other name goes to DVObject. There is no "link" entry because this class extends DVObject
 * directly.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class UserAuth extends DVObject {

   protected String userUid;

   protected String token;

   private static final String[] propertyNames = new String[] { "userUid",
            "token" };

   public UserAuth() {
      _className = "UserAuth";
      _namespace = "http://dv.bridato.com/ns/1.0";
   }

   @Override
   public void setProperty(String name, Object value) {
      if ("userUid".equals(name)) {
         // A null value clears the field; a value that is not a String throws ClassCastException.
         userUid = (String) value;
      } else if ("token".equals(name)) {
         token = (String) value;
      } else {
         super.setProperty(name, value);
      }
   }

   @Override
   public Object getProperty(String name) {
      return "userUid".equals(name) ? userUid : "token".equals(name) ? token
               : super.getProperty(name);
   }

   @Override
   public void getPropertyInfo(String name, PropertyInfo info) {
      // These are set even when the name is passed on to the superclass.
      info.declaringType = "com.bridato.lcc.dv.model.UserAuth";
      info.namespace = "http://dv.bridato.com/ns/1.0";
      if ("userUid".equals(name)) {
         info.name = "userUid";
         info.type = "java.lang.String";
         info.flags = 8;
      } else if ("token".equals(name)) {
         info.name = "token";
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
