/*
 * Base type for the share model classes. Its constructor sets the namespace the whole model
 * shares. Its getPropertyInfo maps eleven top-level element names, such as "share", "errors" and
 * "event", to the fully qualified model class recorded as that property's type. Each subclass adds
 * its own names and passes any other name up to this method through super.
 */
package com.bridato.lcc.cs.model;

import com.bridato.lcc.LCCObject;
import com.bridato.serialization.PropertyInfo;

public class CSObject extends LCCObject
  
{

	public CSObject()
	{
		// Subclass constructors run this first and then set the same namespace again themselves.
		_namespace = "http://cloud.share.bridato.com/ns/1.0";		
	}
    
    /** @exclude */
    @Override
    public void getPropertyInfo(String name, PropertyInfo info)
    {
        // Names are matched case-sensitively with equals, so a null name matches no branch. An
        // unknown name returns without writing to info, which keeps whatever values the fields
        // held before the call.
        if ("share".equals(name))
        {
            // Each branch fills name, type and flags and then returns at once, so at most one
            // branch writes to info.
            info.name = "share";
            info.type = "com.bridato.lcc.cs.model.Share";
            info.flags = 8;            
            return;
        }
        if ("shares".equals(name))
        {
            info.name = "shares";
            info.type = "com.bridato.lcc.cs.model.Shares";
            info.flags = 8;            
            return;
        }
        if ("shareIndex".equals(name))
        {
            info.name = "shareIndex";
            info.type = "com.bridato.lcc.cs.model.ShareIndex";
            info.flags = 8;            
            return;
        }
        if ("shareIndexes".equals(name))
        {
            info.name = "shareIndexes";
            info.type = "com.bridato.lcc.cs.model.ShareIndexes";
            info.flags = 8;            
            return;
        }
        if ("errors".equals(name))
        {
            info.name = "errors";
            info.type = "com.bridato.lcc.cs.model.Errors";
            info.flags = 8;            
            return;
        }
        if ("resources".equals(name))
        {
            info.name = "resources";
            info.type = "com.bridato.lcc.cs.model.Resources";
            info.flags = 8;            
            return;
        }
        if ("members".equals(name))
        {
            info.name = "members";
            info.type = "com.bridato.lcc.cs.model.Members";
            info.flags = 8;            
            return;
        }
        if ("count".equals(name))
        {
            info.name = "count";
            info.type = "com.bridato.lcc.cs.model.Count";
            info.flags = 8;            
            return;
        }
        if ("notification".equals(name))
        {
            info.name = "notification";
            info.type = "com.bridato.lcc.cs.model.Notification";
            info.flags = 8;            
            return;
        }
        if ("shareAuth".equals(name))
        {
            info.name = "shareAuth";
            info.type = "com.bridato.lcc.cs.model.ShareAuth";
            info.flags = 8;            
            return;
        }
        if ("event".equals(name))
        {
            info.name = "event";
            info.type = "com.bridato.lcc.cs.model.Event";
            info.flags = 8;            
            return;
        }
        
    }    
}
