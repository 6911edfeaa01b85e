/*
 * Checks that a file item built from a string map of system attributes drops a Duration value that
 * is not a number but keeps the other entries, which are then read back by enum key.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.minonia.cloudsdk.api.pdstorage.media.EPDSystemAttributesKey;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PDMediaItemTest {

    @Test
    public void nonNumericDurationIsSkippedAndTheRestIsKept() {
        // A LinkedHashMap keeps insertion order, so the bad Duration is handled before Title; the
        // Title assertion shows that skipping one entry does not stop the ones after it.
        Map<String, String> attributes = new LinkedHashMap<String, String>();
        attributes.put("Duration", "unknown");
        attributes.put("Title", "Trip");
        PDFileItem item = new PDFileItem("trip.mp4");

        item.setSystemAttributes(attributes);

        assertFalse(item.getSystemAttributes().containsKey(EPDSystemAttributesKey.DURATION));
        assertEquals("Trip", item.getSystemAttributes().get(EPDSystemAttributesKey.TITLE));
    }
}
