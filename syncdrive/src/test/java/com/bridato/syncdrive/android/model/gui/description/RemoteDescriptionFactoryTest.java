/*
 * Builds a share item through the remote description factory and checks its download URL. The item
 * comes from a shared file resource whose name and location contain a space, an ampersand and a
 * hash. Most collaborators are null; the config manager and the converter are built on the
 * Robolectric application.
 */
package com.bridato.syncdrive.android.model.gui.description;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;
import com.bridato.syncdrive.android.model.util.Converter;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.Link;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.containers.DescriptionItem;
import com.minonia.util.LogImpl;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The items built for a share's resources. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteDescriptionFactoryTest {

    @Test
    public void aSharedFileWhoseLocationHasReservedCharactersKeepsItWholeInItsDownloadUrl() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ApiConfigManager config = new ApiConfigManager(context,
                new ApiConfigUpdater(null, context, null, null, null, null, null, null, null), null, null);
        RemoteDescriptionFactory factory = new RemoteDescriptionFactory(null, config, new LogImpl(),
                new Converter(context, new LogImpl()), null, null, null, null, null, null, null);
        ShareResourceDescriptionItem resource = new ShareResourceDescriptionItem();
        resource.setType("file");
        resource.setSubType("document");
        resource.setName("a b&c#1.pdf");
        resource.setMimeType("application/pdf");
        resource.setSize(10);
        resource.setContentToken("ct");
        resource.setLocation("/Docs/a b&c#1.pdf");
        resource.setLinks(Collections.singletonList(new Link("dv", "https://dv")));

        DescriptionItem item = factory.buildShareItem("share", resource, null);

        // The location is percent-encoded as a single query value: space becomes %20, & becomes
        // %26 and # becomes %23, while the slashes stay. Encoded this way, the & cannot split the
        // query and the # cannot begin a fragment.
        assertEquals("https://dv/file/content?uri=/Docs/a%20b%26c%231.pdf", item.getDownloadUrl());
    }
}
