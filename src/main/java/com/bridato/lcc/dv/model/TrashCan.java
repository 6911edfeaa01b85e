/*
 * Keeps two lists, folders and files, with a total count, all set and read by property name.
 * "folder" and "file" values are each appended to their own vector, while totalCount is replaced
 * on each set. Unknown names, "link" included, go to the superclass.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class TrashCan extends Linkable {

   protected Vector folders = new Vector();

   protected Vector files = new Vector();

   protected Long totalCount;

   /**
    * The order here differs from the order of the setProperty branches. This does no harm because
    * each name is matched exactly.
    */
   private static final String[] propertyNames = new String[] { "totalCount",
            "folder", "file", "link" };

   public TrashCan() {
      _className = "TrashCan";
      _namespace = "http://dv.bridato.com/ns/1.0";
   }

   @Override
   public void setProperty(String name, Object value) {
      if ("totalCount".equals(name)) {
         // A value that is not a Long, such as an Integer, throws ClassCastException here.
         totalCount = (Long) value;
      } else if ("folder".equals(name)) {
         folders.addElement(value);
      } else if ("file".equals(name)) {
         files.addElement(value);
      } else {
         super.setProperty(name, value);
      }
   }

   @Override
   public Object getProperty(String name) {
      // The folder and file vectors are returned as the field instances, not as copies.
      return "totalCount".equals(name) ? totalCount : "folder".equals(name) ? folders
               : "file".equals(name) ? files : super.getProperty(name);
   }

   @Override
   public void getPropertyInfo(String name, PropertyInfo info) {
      info.declaringType = "com.bridato.lcc.dv.model.TrashCan";
      info.namespace = "http://dv.bridato.com/ns/1.0";
      if ("totalCount".equals(name)) {
         info.name = "totalCount";
         info.type = "java.lang.Long";
         info.flags = 16;
      } else if ("folder".equals(name)) {
         info.name = "folder";
         info.type = "java.util.Vector";
         info.elementType = "com.bridato.lcc.dv.model.Folder";
         info.flags = 8;
      } else if ("file".equals(name)) {
         info.name = "file";
         info.type = "java.util.Vector";
         info.elementType = "com.bridato.lcc.dv.model.File";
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
