/*
 * Collects Track entries into a list alongside a total count, both exposed by property name. Each
 * "track" value is appended rather than stored, so a reader that meets several track entries
 * builds the list one call at a time.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Tracks extends Linkable {

   /**
    * Created empty so that appends need no null check, and setProperty never replaces it.
    */
   protected Vector tracks = new Vector();

   protected Long totalCount;

   private static final String[] propertyNames = new String[] { "track",
            "totalCount", "link" };

   public Tracks() {
      _className = "Tracks";
      _namespace = "http://dv.bridato.com/ns/1.0";
   }

   @Override
   public void setProperty(String name, Object value) {
      // Appends without a cast or a duplicate check. Setting "track" to t1 and then t2 yields the
      // vector [t1, t2], and setting t1 twice stores it twice.
      if ("track".equals(name)) {
         tracks.addElement(value);
      } else if ("totalCount".equals(name)) {
         totalCount = (Long) value;
      } else {
         super.setProperty(name, value);
      }
   }

   @Override
   public Object getProperty(String name) {
      // Returns the field vector itself, so changes made through it change this object.
      return "track".equals(name) ? tracks : "totalCount".equals(name) ? totalCount
               : super.getProperty(name);
   }

   @Override
   public void getPropertyInfo(String name, PropertyInfo info) {
      info.declaringType = "com.bridato.lcc.dv.model.Tracks";
      info.namespace = "http://dv.bridato.com/ns/1.0";
      if ("track".equals(name)) {
         info.name = "track";
         info.type = "java.util.Vector";
         info.elementType = "com.bridato.lcc.dv.model.Track";
         info.flags = 8;
      } else if ("totalCount".equals(name)) {
         info.name = "totalCount";
         info.type = "java.lang.Long";
         info.flags = 16;
      } else {
         super.getPropertyInfo(name, info);
      }
   }

   @Override
   public String[] getNames() {
      return propertyNames;
   }

}
