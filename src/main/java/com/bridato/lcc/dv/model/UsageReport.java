/*
 * Holds only a list of category entries and passes every other property name, "link" included, to
 * the superclass. Each "category" value is appended, so the list grows by one per setProperty
 * call, in the order the calls arrive.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class UsageReport extends Linkable {

   protected Vector categories = new Vector();

   private static final String[] propertyNames = new String[] { "category",
            "link" };

   public UsageReport() {
      _className = "UsageReport";
      _namespace = "http://dv.bridato.com/ns/1.0";
   }

   @Override
   public void setProperty(String name, Object value) {
      if ("category".equals(name)) {
         // No cast is made here; the element type UsageReportCategory is declared only in
         // getPropertyInfo.
         categories.addElement(value);
      } else {
         super.setProperty(name, value);
      }
   }

   @Override
   public Object getProperty(String name) {
      // Returns the field vector, not a copy.
      return "category".equals(name) ? categories : super.getProperty(name);
   }

   @Override
   public void getPropertyInfo(String name, PropertyInfo info) {
      info.declaringType = "com.bridato.lcc.dv.model.UsageReport";
      info.namespace = "http://dv.bridato.com/ns/1.0";
      if ("category".equals(name)) {
         info.name = "category";
         info.type = "java.util.Vector";
         info.elementType = "com.bridato.lcc.dv.model.UsageReportCategory";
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
