package com.minonia.cloudsdk.impl.pdstorage.media.cs.modelex;

import com.bridato.serialization.PropertyInfo;

/**
 * Used to enable the parsing of member invitation date in the response of the
 * share service
 *
 */
public class Shares extends com.bridato.lcc.cs.model.Shares
{

    /**
     * Constructor Share Extension
     */
    public Shares()
    {
        super();
        _namespace = "http://cloud.share.bridato.com/ns/1.0";
    }

    @Override
    public void getPropertyInfo(final String name, final PropertyInfo info)
    {
        // Set for every name before the branch, so inherited properties get these values too.
        info.declaringType = "com.minonia.cloudsdk.impl.pdstorage.media.cs.modelex.Shares";
        info.namespace = "http://cloud.share.bridato.com/ns/1.0";
        // Points the "share" list at the modelex Share, so parsed elements can carry
        // memberInvitationDate.
        if ("share".equals(name))
        {
            info.name = "share";
            info.type = "java.util.Vector";
            info.elementType = "com.minonia.cloudsdk.impl.pdstorage.media.cs.modelex.Share";
            info.flags = 8;
        }
        else
        {
            super.getPropertyInfo(name, info);
        }
    }

}
