/*
 * Holds two Long amounts and a list of threshold values, all exposed by name. setProperty replaces
 * allowed and total but appends each notificationThreshold value, and getPropertyInfo describes
 * that list's elements as Double. Names not handled here, "link" among them, go to the superclass.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Usage extends Linkable {

   protected Long allowed;

   protected Long total;

   /**
    * Starts empty and gains one element per setProperty call.
    */
   protected Vector notificationThresholds = new Vector();

   private static final String[] propertyNames = new String[] { "allowed",
            "total", "notificationThreshold", "link" };

   public Usage() {
      _className = "Usage";
      _namespace = "http://dv.bridato.com/ns/1.0";
   }

   @Override
   public void setProperty(String name, Object value) {
      if ("allowed".equals(name)) {
         allowed = (Long) value;
      } else if ("total".equals(name)) {
         total = (Long) value;
      } else if ("notificationThreshold".equals(name)) {
         // The value is appended as given, with no cast, so its type is not checked here. Only
         // getPropertyInfo names Double as the element type.
         notificationThresholds.addElement(value);
      } else {
         super.setProperty(name, value);
      }
   }

   @Override
   public Object getProperty(String name) {
      // Returns the threshold vector itself, holding every value appended so far in call order.
      return "allowed".equals(name) ? allowed : "total".equals(name) ? total
               : "notificationThreshold".equals(name) ? notificationThresholds
                        : super.getProperty(name);
   }

   @Override
   public void getPropertyInfo(String name, PropertyInfo info) {
      info.declaringType = "com.bridato.lcc.dv.model.Usage";
      info.namespace = "http://dv.bridato.com/ns/1.0";
      if ("allowed".equals(name)) {
         info.name = "allowed";
         info.type = "java.lang.Long";
         info.flags = 8;
      } else if ("total".equals(name)) {
         info.name = "total";
         info.type = "java.lang.Long";
         info.flags = 8;
      } else if ("notificationThreshold".equals(name)) {
         info.name = "notificationThreshold";
         info.type = "java.util.Vector";
         info.elementType = "java.lang.Double";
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
