package com.bridato.syncdrive.android.ui.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.SignInFlowTest;
import com.bridato.syncdrive.android.ui.SignedInApp;
import com.bridato.syncdrive.android.ui.gui.activities.RoamingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The question that the upload status screen asks before uploads go on while roaming: its Cancel keeps them
 * waiting (the screen goes on only with RESULT_OK), its positive button lets them go on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class RoamingQuestionTest {

    @Test
    public void cancelKeepsTheUploadsWaitingAndThePositiveButtonGoesOn() throws Exception {
        SignedInApp cloud = new SignedInApp();
        try {
            cloud.signInToHome();
        } finally {
            cloud.stop();
        }
        assertEquals(Activity.RESULT_CANCELED, answer(R.id.dialog_negative_button));
        assertEquals(Activity.RESULT_OK, answer(R.id.dialog_positive_button));
        // the question as the screen asks it for an error that names no title or text
        assertEquals(Activity.RESULT_OK,
                answer(R.id.dialog_positive_button, new Intent(RuntimeEnvironment.getApplication(), RoamingActivity.class)));
    }

    private static int answer(int button) {
        return answer(button, new Intent(RuntimeEnvironment.getApplication(), RoamingActivity.class)
                .putExtra("CUSTOM_TITLE", "Roaming").putExtra("CUSTOM_TEXT", "Upload while roaming?"));
    }

    private static int answer(int button, Intent question) {
        RoamingActivity roaming = Robolectric.buildActivity(RoamingActivity.class, question).setup().get();
        roaming.findViewById(button).performClick();
        assertTrue(roaming.isFinishing());
        return shadowOf(roaming).getResultCode();
    }
}
