/*
 * Adds a list of user entries on top of the PagedList data. Only "user" is handled here. "start",
 * "total" and "link" appear in propertyNames but are set and read by the superclass.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Users extends PagedList {

   protected Vector users = new Vector();

   private static final String[] propertyNames = new String[] { "user",
            "start", "total", "link" };

   public Users() {
      _className = "Users";
      _namespace = "http://dv.bridato.com/ns/1.0";
   }

   @Override
   public void setProperty(String name, Object value) {
      if ("user".equals(name)) {
         // Appends each value, so the list holds users in call order; nothing here clears it.
         users.addElement(value);
      } else {
         super.setProperty(name, value);
      }
   }

   @Override
   public Object getProperty(String name) {
      // Returns the field vector itself.
      return "user".equals(name) ? users : super.getProperty(name);
   }

   @Override
   public void getPropertyInfo(String name, PropertyInfo info) {
      info.declaringType = "com.bridato.lcc.dv.model.Users";
      info.namespace = "http://dv.bridato.com/ns/1.0";
      if ("user".equals(name)) {
         info.name = "user";
         info.type = "java.util.Vector";
         info.elementType = "com.bridato.lcc.dv.model.User";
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
