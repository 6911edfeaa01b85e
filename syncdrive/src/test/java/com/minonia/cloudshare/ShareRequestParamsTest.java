/*
 * Checks the static factories of the share request parameters: which request type each sets, and
 * how a removal request collects resource ids from different description item types.
 */
package com.minonia.cloudshare;

import static org.junit.Assert.assertEquals;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.containers.AbstractDescriptionItem;
import com.minonia.containers.DescriptionItem;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class ShareRequestParamsTest {

    @Test
    public void removalNamesEachResourceByItsUid() {
        // The two item types keep their id in different fields, setUid on one and setResourceUid
        // on the other, so the removal factory has to read each by type.
        final ShareResourceDescriptionItem resource = new ShareResourceDescriptionItem();
        resource.setUid("r1");
        final DescriptionItem item = new DescriptionItem();
        item.setResourceUid("r2");
        final List<AbstractDescriptionItem> items = Arrays.<AbstractDescriptionItem>asList(resource, item);

        final ShareRequestParams params = ShareRequestParams.forShareResources("s1", items);

        assertEquals(ShareRequestParams.RequestType.REMOVE_RESOURCES, params.requestType);
        assertEquals("s1", params.shareUid);
        // The ids are expected in list order, r1 from the share resource item and then r2 from the
        // plain description item.
        assertEquals(Arrays.asList("r1", "r2"), params.resourceIds);
    }

    @Test
    public void factoriesSetTheRequestType() {
        assertEquals(ShareRequestParams.RequestType.LEAVE_SHARE, ShareRequestParams.removeSharedWithMe("s").requestType);
        assertEquals(ShareRequestParams.RequestType.DELETE_SHARE, ShareRequestParams.removeShare("s").requestType);
        // The second argument is expected back as readStatus on a VIEW_SHARE request.
        final ShareRequestParams view = ShareRequestParams.create("s", true);
        assertEquals(ShareRequestParams.RequestType.VIEW_SHARE, view.requestType);
        assertEquals(true, view.readStatus);
        // A fresh result object has no request type until one is set.
        assertEquals(null, new ShareRequestResult().getRequestType());
    }
}
