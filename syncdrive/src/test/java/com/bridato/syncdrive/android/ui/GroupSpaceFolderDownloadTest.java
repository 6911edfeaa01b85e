package com.bridato.syncdrive.android.ui;

import android.os.Environment;

import com.bridato.syncdrive.android.ui.gui.activities.GroupspaceBrowsingActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Download of a folder: in ann's group space Family, which holds /Trips/Rome/notes.txt, the folder Trips is listed,
 * and downloaded with the action mode's download item, the file of its subfolder Rome reaches the device in a
 * folder named Rome.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class GroupSpaceFolderDownloadTest {

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        CloudScreens.familyGroupSpace(cloud);
        String content = cloud.call("POST", "/dv/user/lcid-ann/content", cloud.token, "see the forum")
                .replaceAll(".*<contentToken>([^<]+)<.*", "$1");
        cloud.call("POST", "/dv/user/lcid-ann/repository/Family/file", cloud.token, "<files><file><name>notes.txt</name>"
                + "<parentPath>/Trips/Rome</parentPath><contentToken>" + content + "</contentToken>"
                + "<systemAttribute name=\"Mime-Type\">text/plain</systemAttribute></file></files>");
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void aFolderIsDownloadedWithTheFilesOfItsSubfolder() throws Exception {
        GroupspaceBrowsingActivity browse = CloudScreens.listedGroupSpace(cloud);
        // the sync that opening the group space asked for, run by the system through the app's sync service
        CloudScreens.requestedVaultSync();
        // a tap on the action mode's download item
        CloudScreens.groupSpaceRowMenu(browse, "Trips").performIdentifierAction(R.id.f, 0);
        SignedInApp.waitFor(() -> {
            try (Stream<Path> files = Files.walk(Environment.getExternalStorageDirectory().toPath())) {
                return files.anyMatch(p -> p.endsWith("Rome" + File.separator + "notes.txt") && read(p).equals("see the forum"));
            } catch (Exception e) {
                return false;
            }
        });
    }

    private static String read(Path file) {
        try {
            return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
