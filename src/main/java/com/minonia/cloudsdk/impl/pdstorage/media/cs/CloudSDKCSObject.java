/*
 * Tells the serializer to map the share and shares properties to this package's modelex Share and
 * Shares types in the cloud share namespace, and leaves every other property name to the CSObject
 * superclass.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.cs;

import com.bridato.lcc.cs.model.CSObject;
import com.bridato.serialization.PropertyInfo;

public class CloudSDKCSObject extends CSObject
 {
  public CloudSDKCSObject()
  {
	this._namespace = "http://cloud.share.bridato.com/ns/1.0";
  }

  @Override
  public void getPropertyInfo(String name, PropertyInfo info)
  {

    if ("share".equals(name))
    {
      info.name = "share";
      info.type = "com.minonia.cloudsdk.impl.pdstorage.media.cs.modelex.Share";
      info.flags = 8;
    }

    else if ("shares".equals(name))
    {
      info.name = "shares";
      info.type = "com.minonia.cloudsdk.impl.pdstorage.media.cs.modelex.Shares";
      info.flags = 8;
    }
   
    else
    {
    super.getPropertyInfo(name, info);
    }
  }

}
