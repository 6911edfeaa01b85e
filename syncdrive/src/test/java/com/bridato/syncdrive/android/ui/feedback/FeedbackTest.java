package com.bridato.syncdrive.android.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.SignInFlowTest;
import com.bridato.syncdrive.android.ui.SignedInApp;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The feedback screen that a content transfer's summary opens on leaving: the user gives feedback, ticks an answer,
 * writes a comment and sends; the answers go out through the app's instrumentation to the analytics server that the
 * client configuration names, where the stand-in keeps them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class FeedbackTest {

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void sendsTheAnswersAndTheComment() throws Exception {
        cloud.signInToHome();
        // the Intent that InAppFeedbackAsyncTask starts when the transfer summary is left
        Intent feedback = new Intent(RuntimeEnvironment.getApplication(), InAppFeedbackActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("feedback_type", 0);
        InAppFeedbackActivity screen = Robolectric.buildActivity(InAppFeedbackActivity.class, feedback).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("How did the transfer with SyncDrive go? Tell us, and help make SyncDrive better.",
                ((TextView) screen.findViewById(R.id.gX)).getText().toString());
        screen.findViewById(R.id.bN).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListView answers = (ListView) screen.findViewById(R.id.hI);
        ((CheckBox) answers.getAdapter().getView(1, null, answers).findViewById(R.id.cj)).setChecked(true);
        ((EditText) screen.findViewById(R.id.cJ)).setText("The photos took an hour.");
        assertEquals("226 characters left", ((TextView) screen.findViewById(R.id.gW)).getText().toString());
        screen.findViewById(R.id.bS).performClick();
        SignedInApp.waitFor(screen::isFinishing);

        // the send action follows the feedback event on the same way out
        SignedInApp.waitFor(() -> sent("action", "ShareYourFeedbackSendFeedback") != null);
        Map<?, ?> event = sent("event_id", "feedback");
        assertEquals("The transfer took too long", event.get("answers"));
        assertEquals("The photos took an hour.", event.get("comment"));
        assertEquals("lcid-ann", event.get("lcid"));
    }

    /** The segmentation of the first event that the stand-in's analytics service received with the value, or null. */
    private Map<?, ?> sent(String name, String value) {
        for (Map<String, Object> event : cloud.server.analyticsEvents()) {
            Map<?, ?> segmentation = (Map<?, ?>) event.get("segmentation");
            if (value.equals(segmentation.get(name))) {
                return segmentation;
            }
        }
        return null;
    }
}
