/*
 * Extends the library Share model with a memberInvitationDate property that the library's
 * reflective property calls can read and write. setProperty, getProperty and getPropertyInfo
 * handle that one name here and hand every other name to the superclass. getNames reports the full
 * property list, so serialization also sees the added name. The constructor and getPropertyInfo
 * set the same namespace, which ties the extra property to the share namespace.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.cs.modelex;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;

public class Share extends com.bridato.lcc.cs.model.Share
{

    /**
     * Property names reported by getNames. memberInvitationDate sits among the inherited names,
     * and the same array instance is returned on every call.
     */
    private static final String[] NAMES = new String[] { "link", "uid", "name", "owner", "sharer", "resource",
            "totalResourceCount", "member", "totalMemberCount", "memberInvitationDate", "notificationMessage",
            "permissions", "expiresIn", "expirationDate", "creationDate", "lastModifiedDate",
            "inboundLastModifiedDate", "visibility", "publicInviteKey", "resourceSummaryGroup",
            "viewedSinceShareLastModified" };

    protected Date memberInvitationDate;

    public Share()
    {
        super();
        // The namespace given here matches the one getPropertyInfo reports, so the object and its
        // property descriptions agree.
        _namespace = "http://cloud.share.bridato.com/ns/1.0";
    }

    /**
     * @return date
     */
    public Date getMemberInvitationDate()
    {
        return memberInvitationDate;
    }

    /**
     * @param date
     *            date
     */
    public void setMemberInvitationDate(final Date date)
    {
        this.memberInvitationDate = date;
    }

    @Override
    public void setProperty(final String name, final Object object)
    {
        // The value is cast to Date, so a value of any other type throws ClassCastException. A
        // null value passes the cast and clears the field.
        if ("memberInvitationDate".equals(name))
        {
            setMemberInvitationDate((Date) object);
        }
        else
        {
            super.setProperty(name, object);
        }
    }

    @Override
    public Object getProperty(final String name)
    {
        if ("memberInvitationDate".equals(name))
        {
            return getMemberInvitationDate();
        }
        else
        {
            return super.getProperty(name);
        }
    }

    @Override
    public void getPropertyInfo(final String name, final PropertyInfo info)
    {
        // These two fields are written for every name, including names that are then handed to the
        // superclass.
        info.declaringType = "com.minonia.cloudsdk.impl.pdstorage.media.cs.modelex.Share";
        info.namespace = "http://cloud.share.bridato.com/ns/1.0";
        if ("memberInvitationDate".equals(name))
        {
            info.name = "memberInvitationDate";
            info.type = "java.util.Date";
            info.flags = 8;
        }
        else
        {
            super.getPropertyInfo(name, info);
        }
    }

    @Override
    public String[] getNames()
    {
        return NAMES;
    }
}
