/*
 * Checks the cloud SDK folder manager against the server behind SignedInApp. Setup creates a
 * repository with a Work folder under its root. The test then signs in, confirms the folder is
 * listed, deletes it through the manager and checks that the root listing no longer names it. Each
 * test gets its own server from setup, and the server is stopped after it.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.cloudsdk;

import static org.junit.Assert.assertTrue;

import com.bridato.syncdrive.android.ui.SignInFlowTest;
import com.bridato.syncdrive.android.ui.SignedInApp;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.ItemRepositoryQuery;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.DeleteQueryParameters;
import com.minonia.util.LogImpl;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Folder jobs through the cloud SDK: a folder deleted for the signed-in user goes from the cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class RemoteFolderManagerCloudSdkImplTest {
    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        // The repository has to exist before the folder POST below can place Work under its root
        // path.
        cloud.call("POST", "/dv/user/lcid-ann/repository", cloud.token, "<repository><name>SyncDrive</name></repository>");
        cloud.call("POST", "/dv/user/lcid-ann/repository/SyncDrive/folder", cloud.token,
                "<folder><name>Work</name><parentPath>/</parentPath></folder>");
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void deletedFolderGoesFromTheCloud() throws Exception {
        cloud.signInToHome();
        assertTrue(rootListing().contains("Work"));
        DeleteQueryParameters params = new DeleteQueryParameters();
        // The folder is named by its path from the repository root, and the query carries only the
        // repository name.
        params.setListOfBranches(Collections.singletonList(new Path("/Work")));

        ItemRepositoryQuery query = new ItemRepositoryQuery();
        query.setRepository("SyncDrive");

        new RemoteFolderManagerCloudSdkImpl(new LogImpl()).deleteFolder(query, params);

        // The condition re-reads the server each time it is evaluated, so a delete that lands
        // after deleteFolder returns can still satisfy it.
        SignedInApp.waitFor(() -> !rootListing().contains("Work"));
    }

    /** What the server holds at the top of the repository. */
    private String rootListing() {
        try {
            // %2F is the URL-encoded root path "/".
            return cloud.call("GET", "/dv/user/lcid-ann/repository/SyncDrive/folder?path=%2F", cloud.token, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
