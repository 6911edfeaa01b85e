/*
 * Turns permission data given as strings and a number into two enum values and an accessible flag
 * for a media item. Both constructors parse the strings with valueOf, which needs the exact,
 * case-sensitive name of a constant. A null or unmatched string leaves the NONE default in place.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.pdstorage.media.EPDContentPermissionAccessibility;
import com.minonia.cloudsdk.api.pdstorage.media.EPDContentPermissionDetail;
import com.minonia.cloudsdk.api.pdstorage.media.IPDContentPermission;

/**
 * Content permission of a media item
 *
 */
public class PDContentPermission implements IPDContentPermission
{
    private EPDContentPermissionAccessibility accessibility = EPDContentPermissionAccessibility.NONE;

    private EPDContentPermissionDetail detail = EPDContentPermissionDetail.NONE;;
    
    /**
     * Both constructors overwrite this default.
     */
    private boolean accessible = true;
    
    public PDContentPermission(String aeAccessibility, String aeDetail, int aeAccessible)
    {
        setAccessibility (aeAccessibility);
        setDetail (aeDetail);
        
        // Any positive value means accessible, and zero or a negative value means not: 1 gives
        // true, while 0 or -1 gives false.
        if (aeAccessible > 0)
        {
        	this.accessible = true;
        }else
        {
        	this.accessible = false;
        }
    }

    public PDContentPermission(String aeAccessibility, String aeDetail, boolean aeAccessible)
    {
        setAccessibility (aeAccessibility);
        setDetail (aeDetail);
        accessible = aeAccessible;
    }

	@Override
	public EPDContentPermissionAccessibility getAccessibility()
	{
		return accessibility;
	}
	
	@Override
	public boolean isAccessible()
	{
		return accessible;
	}

	@Override
	public EPDContentPermissionDetail getDetail()
	{
		return detail;
	}

	// unknown values keep the current accessibility
	private void setAccessibility(String aeAccessibility)
	{
        if (aeAccessibility != null)
        {
            try
            {
                // valueOf throws IllegalArgumentException for a name that matches no constant; the
                // catch swallows it, so construction does not fail on such input.
                this.accessibility = EPDContentPermissionAccessibility.valueOf(aeAccessibility);
            }
            catch (Exception e)
            {
                //do-nothing
            }
        }
	}

	// unknown values keep the current detail
	private void setDetail(String aeDetail)
	{
        if(aeDetail != null)
        {
            try
            {
                this.detail = EPDContentPermissionDetail.valueOf(aeDetail);
            }
            catch (Exception e)
            {
                //do-nothing
            }
        }
	}
}
