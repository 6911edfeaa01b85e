/*
 * Model object for a link with two string properties, rel and href. They can be read with getters,
 * set and read by name, and described by getPropertyInfo and getNames. Other names fall through to
 * CSObject.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

public class Link extends CSObject  
{
    /** @exclude */
	private static final String[] propertyNames = new String[]{"rel", "href"};
	
	
    /**
     * A j.l.S
     *  
     */
    protected String rel;
	
    /**
     * A j.l.S
     *  
     */
    protected String href;
	
	public Link ()
	{		
		_className = "Link"; 
		_namespace = "http://cloud.share.bridato.com/ns/1.0";
	}
	
	public final String getRel ()
	{
		return rel;
	}
	
	public final String getHref ()
	{
		return href;
	}
	
    /** @exclude */
	@Override
	public void setProperty (String name, Object value)
	{
		 // Both branches cast to String, and a repeated name keeps only the last value set.
		 if ("rel".equals(name)) { this.rel = (String)value; }
		else if ("href".equals(name)) { this.href = (String)value; }
		else { super.setProperty(name, value); } 
	}

    /** @exclude */
	@Override
	public Object getProperty (String name)
	{
		if ("rel".equals(name)) { return rel; }
		else if ("href".equals(name)) { return href; }
		else { return super.getProperty(name); }
	}

    /** @exclude */
	@Override
	public void getPropertyInfo (String name, PropertyInfo info)
	{
        // Set before matching, so names that CSObject resolves still report Link as the declaring
        // type.
        info.declaringType = "com.bridato.lcc.cs.model.Link";
        info.namespace = "http://cloud.share.bridato.com/ns/1.0";
        // Only these two names get a definition here; for example "link" goes on to super, which
        // has no branch for it and leaves name and type unset.
        if ("rel".equals(name))
        {
           info.name = "rel";
           info.type = "java.lang.String";
           info.flags = 8;            
           return;
        }
        if ("href".equals(name))
        {
           info.name = "href";
           info.type = "java.lang.String";
           info.flags = 8;            
           return;
        }
        super.getPropertyInfo(name, info);
    }

    /** @exclude */
    @Override
    public String[] getNames()
    {
        return propertyNames;
    }
}
