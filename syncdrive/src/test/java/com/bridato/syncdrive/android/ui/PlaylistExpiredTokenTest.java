/*
 * Reads a playlist through the SDK's playlist manager after the server has dropped the app's
 * access token, and expects the token to be refreshed and the playlist read. A one-song playlist
 * is first created straight through the server API. The app is then signed in, and a manager is
 * built from the SDK singleton's config, log, converter and HTTP request objects, so its calls
 * carry the app's tokens. The server's session for that token is then swapped for one that no
 * longer counts as valid before the playlist is fetched by its uid.
 */
package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.CloudSDKConfigurationManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.PlaylistManagerImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitionParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.xml.XmlPlaylistParserFactoryImpl;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** A playlist's songs read while the signed-in user's access token has expired: the token is refreshed and they are read. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class PlaylistExpiredTokenTest {

    // Test server seeded by musicCloud with two songs; stopped after each test.
    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = PlaylistTest.musicCloud();
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void aPlaylistReadWithAnExpiredTokenIsReadAfterARefresh() throws Exception {
        // Created with the test's own token, not the app's; the XML reply is kept because it holds
        // the new playlist's uid.
        String created = cloud.call("POST", "/dvext/user/lcid-ann/playlist", cloud.token,
                "<playlistDefinition xmlns=\"http://playlist.dv.bridato.com/ns/1.0\"><name>Road</name><type>music</type>"
                        + "<repositoryPath>SyncDrive:/Music/one.mp3</repositoryPath></playlistDefinition>");
        // Signing in gives the app its own access token, which is the one replaced below.
        cloud.signInToHome();
        ICloudSDKShareObject shared = CloudSDKShareObjectImpl.getInstance();
        ApiConfigManager config = ((CloudSDKConfigurationManager) CloudSDK.getInstance().getConfigurationManager())
                .getConfigManager();
        // Shares the SDK's config and HTTP request objects, so token handling follows the app's
        // authentication state.
        PlaylistManagerImpl playlists = new PlaylistManagerImpl(config, shared.getLog(), shared.getConverter(),
                new XmlPlaylistParserFactoryImpl(shared.getConverter(), shared.getLog(), config), shared.getHttpRequest());
        // the app's access token has expired on the server
        String access = CloudSDK.getInstance().getAuthenticationManager().getAuthenticationInfo().getAccessInfo("1")
                .getAccessToken();
        // The server's sessions map is changed while holding the server object's lock.
        synchronized (cloud.server) {
            // Builds the test server's nested Session class by reflection with the arguments
            // shown, for the same user id as the playlist owner.
            Object expired = ReflectionHelpers.callConstructor(Class.forName("stubs.syncdrive.SyncDriveServer$Session"),
                    ClassParameter.from(String.class, "lcid-ann"), ClassParameter.from(long.class, 0L),
                    ClassParameter.from(boolean.class, false));
            // Keyed by the app's access token, so this entry replaces the live session for that
            // token.
            ReflectionHelpers.<Map<String, Object>>getField(cloud.server, "sessions").put(access, expired);
        }

        PlaylistDefinitionParameters parameters = new PlaylistDefinitionParameters();
        // (?s) lets .* cross line breaks, so the whole reply is swapped for the text inside <uid>;
        // with no match, replaceAll leaves the reply unchanged.
        parameters.setSpecificPlaylistUID(created.replaceAll("(?s).*<uid>([^<]+)</uid>.*", "$1"));
        PlaylistNode node = playlists.getPlaylistNode(parameters, false);

        assertNotNull(node);
        // One element, because the playlist was created with a single repository path.
        assertEquals(1, node.getElements().size());
    }
}
