/*
 * Drives a share of seven pictures through each screen of the manual upload and then through the
 * upload service, checking the server's file list at the end. Robolectric records started
 * activities and services instead of running them, so the test builds each next screen from the
 * intent the previous one recorded, and feeds the prompt's result back by hand. The sign-in comes
 * first so the upload has an account to go to. The test ends only once the server lists all seven
 * names.
 */
package com.att.android.digitallocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.att.android.digitallocker.activities.ManualUploadActivity;
import com.att.android.digitallocker.activities.UploadAllPromptActivity;
import com.att.android.digitallocker.activities.UploadDetailsActivity;
import com.att.android.digitallocker.upload.UploadService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Seven pictures shared to the app from another app, over 5 MB on the mobile network, are uploaded now when the user says so, and all reach the server, one upload after another. */
@RunWith(RobolectricTestRunner.class)
public class SixUploadsTest {
    private SignedInLocker locker;

    @Before
    public void start() throws Exception {
        locker = new SignedInLocker();
    }

    @After
    public void stop() {
        locker.stop();
    }

    @Test
    public void moreThanFiveUploadsInARow() throws Exception {
        locker.signIn();
        File dir = Files.createTempDirectory("shared").toFile();
        ArrayList<Uri> pictures = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (int i = 1; i <= 7; i++) {
            File f = new File(dir, "picture" + i + ".png");
            // Each picture gets its own colour (0x101010 for the first, 0x707070 for the seventh),
            // and copyOf pads it with zeros to 800,000 bytes, so the seven come to 5,600,000
            // bytes.
            Files.write(f.toPath(), Arrays.copyOf(TestFiles.png(0x101010 * i), 800_000)); // over 5 MB in all
            pictures.add(Uri.fromFile(f));
            // With single-digit numbers, this insertion order equals sorted order, which the
            // comparison with the sorted server list at the end relies on.
            names.add(f.getName());
        }
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setClassName(locker.app, ManualUploadActivity.class.getName())
                .setType("image/png").putParcelableArrayListExtra(Intent.EXTRA_STREAM, pictures);
        // setup() runs the activity through create, start and resume, and the shared stream it
        // receives leads it to start the details screen checked next.
        ManualUploadActivity manual = Robolectric.buildActivity(ManualUploadActivity.class, share).setup().get();
        Intent detailsIntent = shadowOf(manual).getNextStartedActivity();
        assertEquals(UploadDetailsActivity.class.getName(), detailsIntent.getComponent().getClassName());
        UploadDetailsActivity details = Robolectric.buildActivity(UploadDetailsActivity.class, detailsIntent).setup().get();
        details.findViewById(R.id.uploadButton).performClick();
        // more than 5 MB over the mobile network: the app asks whether to wait for Wi-Fi
        Intent ask = shadowOf(details).getNextStartedActivityForResult().intent;
        // The prompt is built from the intent the details screen started for a result, so its
        // result can be handed back below.
        UploadAllPromptActivity prompt = Robolectric.buildActivity(UploadAllPromptActivity.class, ask).setup().get();
        String asks = SignedInLocker.shownTexts(SignedInLocker.laidOut(prompt));
        // The message argument prints every shown text if a label is missing.
        assertTrue(asks, asks.contains(" Continue ") && asks.contains(" Wait for Wi-Fi ") && asks.contains(" Upload now "));
        SignedInLocker.assertReadsDown(prompt.findViewById(R.id.upload_all_header_text),
                prompt.findViewById(R.id.wait_for_wifi_or_upload_radio_group), prompt.findViewById(R.id.upload_all_continue_button));
        prompt.findViewById(R.id.upload_now).performClick();
        prompt.findViewById(R.id.upload_all_continue_button).performClick();
        // Without handing the prompt's result back, the details screen would never learn the
        // Upload now choice and would start no upload.
        shadowOf(details).receiveResult(ask, shadowOf(prompt).getResultCode(), shadowOf(prompt).getResultIntent());

        // A one-element array lets the lambda store the intent it finds, since lambdas capture
        // only effectively final locals.
        Intent[] upload = new Intent[1];
        SignedInLocker.waitFor(() -> {
            // Drains the recorded service starts, skipping any other service, and stops draining
            // once the upload service's intent is found.
            for (Intent i; upload[0] == null && (i = shadowOf(locker.app).getNextStartedService()) != null; ) {
                if (UploadService.class.getName().equals(i.getComponent().getClassName())) upload[0] = i;
            }
            return upload[0] != null;
        });
        // startCommand runs the upload with flags 0 and start id 1.
        Robolectric.buildService(UploadService.class, upload[0]).create().startCommand(0, 1);
        SignedInLocker.waitFor(() -> locker.server.fileNames("user@example.com").size() == 7);
        List<String> onServer = locker.server.fileNames("user@example.com");
        // Sorting makes the check independent of the order in which the server lists files.
        Collections.sort(onServer);
        assertEquals(names, onServer);
    }
}
