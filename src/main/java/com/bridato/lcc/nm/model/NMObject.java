/*
 * Model object whose namespace is "none" and whose getPropertyInfo supplies nothing.
 */
package com.bridato.lcc.nm.model;

import com.bridato.lcc.LCCObject;
import com.bridato.serialization.PropertyInfo;

public class NMObject extends LCCObject
{
  public NMObject()
  {
    _namespace = "none";
  }

  @Override
  public void getPropertyInfo(String name, PropertyInfo info)
  {
  }
}
