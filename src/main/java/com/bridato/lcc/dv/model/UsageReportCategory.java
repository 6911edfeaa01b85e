/*
 * Models one node of a tree: a name, a Long usage amount and a list of child nodes of this same
 * class. Each subCategory value is appended, and because its element type is this class, the nodes
 * can nest to any depth. Unlike the Linkable-based classes, it extends DVObject and lists no
 * "link" name.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class UsageReportCategory extends DVObject {

   protected String name;

   protected Vector subCategories = new Vector();

   protected Long usage;

   private static final String[] propertyNames = new String[] { "name", "usage",
            "subCategory" };

   public UsageReportCategory() {
      _className = "UsageReportCategory";
      _namespace = "http://dv.bridato.com/ns/1.0";
   }

   @Override
   public void setProperty(String name, Object value) {
      if ("name".equals(name)) {
         // "this." is needed because the parameter name shadows the field; without it the
         // assignment would only change the parameter.
         this.name = (String) value;
      } else if ("usage".equals(name)) {
         usage = (Long) value;
      } else if ("subCategory".equals(name)) {
         subCategories.addElement(value);
      } else {
         super.setProperty(name, value);
      }
   }

   @Override
   public Object getProperty(String name) {
      // The same shadowing applies here: this.name returns the field, not the requested property
      // name.
      return "name".equals(name) ? this.name : "usage".equals(name) ? usage
               : "subCategory".equals(name) ? subCategories : super
                        .getProperty(name);
   }

   @Override
   public void getPropertyInfo(String name, PropertyInfo info) {
      info.declaringType = "com.bridato.lcc.dv.model.UsageReportCategory";
      info.namespace = "http://dv.bridato.com/ns/1.0";
      if ("name".equals(name)) {
         info.name = "name";
         info.type = "java.lang.String";
         info.flags = 8;
      } else if ("usage".equals(name)) {
         info.name = "usage";
         info.type = "java.lang.Long";
         info.flags = 8;
      } else if ("subCategory".equals(name)) {
         info.name = "subCategory";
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
