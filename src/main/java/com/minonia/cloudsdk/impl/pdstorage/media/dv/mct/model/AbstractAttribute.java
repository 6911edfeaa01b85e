/*
 * Simple XML name–value pair: the name comes from an XML attribute and the value from the
 * element's text.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public abstract class AbstractAttribute
{
    @Attribute
    public String name;
    
    @Text
    public String value;
}
