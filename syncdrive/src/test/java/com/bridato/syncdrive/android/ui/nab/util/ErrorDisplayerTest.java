/*
 * Checks ErrorDisplayer's dialogs on a bare activity. With two dialogs open, only dismissing the
 * one shown with the finish option closes the screen. Passing a NabException with code 4 to
 * showErrorDialog opens exactly one dialog.
 */
package com.bridato.syncdrive.android.ui.nab.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider.CsContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ErrorDisplayerTest {

    private Activity screen;

    @Before
    public void startApp() {
        // the provider that creates the cloud SDK, as on a device at the process start
        Robolectric.setupContentProvider(CsContentProvider.class, "com.bridato.syncdrive.android.ui.cloudsdk.cscontentprovider");
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void onlyTheErrorShownToFinishClosesTheScreen() {
        ErrorDisplayer errors = new ErrorDisplayer(null, null, screen);
        // The first dialog is kept here because the dialog takeAction shows replaces it as the
        // latest.
        errors.showError(screen, 4546, ErrorDisplayFactory.CLICK_DELGATE_FINISH_DONT_RESUME_PREVIOUS);
        Dialog finishing = ShadowDialog.getLatestDialog();
        errors.takeAction(new NabException(3));
        // Dismissing the later dialog and idling the main looper, where dialog dismiss messages
        // are handled, must leave the screen open.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        // Only dismissing the dialog from showError with the finish option makes the activity
        // finish.
        finishing.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anUnsupportedDataClassShowsOneDialog() {
        new ErrorDisplayer(null, null, screen).showErrorDialog(new NabException(4));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
