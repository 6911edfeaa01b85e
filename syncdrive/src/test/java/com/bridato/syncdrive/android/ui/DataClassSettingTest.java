package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.nab.NabSettingsActivity;
import com.bridato.syncdrive.android.ui.nab.SettingsDataclassesActivity;
import com.bridato.syncdrive.android.ui.permission.activities.PermissionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Settings, data classes: a data class switched off, then on again, and saved each time reads back as saved; one
 * switched off while its permission is missing is saved without a request for that permission.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class DataClassSettingTest {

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
    public void aDataClassSwitchedOnReadsBackOn() throws Exception {
        GridListViewPager pager = Robolectric.buildActivity(GridListViewPager.class, cloud.signInToHome()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) pager.findViewById(android.R.id.list);
        ListAdapter rows = menu.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if ("Settings".equals(SignedInApp.texts(rows.getView(i, null, menu)).trim())) {
                menu.performItemClick(rows.getView(i, null, menu), i, rows.getItemId(i));
            }
        }
        NabSettingsActivity settings = Robolectric.buildActivity(NabSettingsActivity.class,
                shadowOf(pager).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // laid out in its window, a data class shows its box on the line of its title
        SettingsDataclassesActivity shown = open(settings);
        View row = ((ListView) SignedInApp.laidOut(shown).findViewById(android.R.id.list)).getChildAt(0);
        View title = row.findViewById(R.id.oB);
        View box = row.findViewById(R.id.cf);
        int[] titleAt = new int[2];
        int[] boxAt = new int[2];
        title.getLocationInWindow(titleAt);
        box.getLocationInWindow(boxAt);
        int boxMiddle = boxAt[1] + box.getHeight() / 2;
        assertTrue(titleAt[1] + " " + boxMiddle, titleAt[1] < boxMiddle && boxMiddle < titleAt[1] + title.getHeight());
        shown.finish();

        // the first data class, on since the first start: switched off and saved, then on and saved
        assertTrue(toggleFirst(settings));
        assertFalse(toggleFirst(settings));
        assertTrue(dataClassOn(settings));

        // the photos' automatic backup ticked, the next class unticked, then the photos' row reused for that class as a
        // scrolled list does: the photos keep their automatic backup
        ListView list = (ListView) open(settings).findViewById(android.R.id.list);
        ListAdapter classes = list.getAdapter();
        View photos = classes.getView(1, null, list);
        assertTrue(SignedInApp.texts(photos).startsWith("Photos"));
        CompoundButton automatic = (CompoundButton) photos.findViewById(R.id.hc);
        if (!automatic.isChecked()) {
            automatic.performClick();
        }
        list.performItemClick(classes.getView(2, null, list), 2, 0);
        classes.getView(2, photos, list);
        assertTrue(((CompoundButton) classes.getView(1, null, list).findViewById(R.id.hc)).isChecked());

        // messages switched off while their permission is missing: saved without asking for it
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_SMS);
        SettingsDataclassesActivity screen = open(settings);
        list = (ListView) screen.findViewById(android.R.id.list);
        int messages = 0;
        while (!SignedInApp.texts(list.getAdapter().getView(messages, null, list)).contains("Messages")) {
            messages++;
        }
        row = list.getAdapter().getView(messages, null, list);
        assertTrue(checked(row));
        list.performItemClick(row, messages, messages);
        screen.findViewById(android.R.id.button1).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertTrue(String.valueOf(next), next == null || !PermissionActivity.class.getName().equals(next.getComponent().getClassName()));
        SignedInApp.waitFor(screen::isFinishing);
    }

    /** Opens the data classes from the settings, switches the first one over and saves; returns its state before. */
    private static boolean toggleFirst(NabSettingsActivity settings) throws Exception {
        final SettingsDataclassesActivity screen = open(settings);
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        boolean before = checked(row);
        list.performItemClick(row, 0, 0);
        screen.findViewById(android.R.id.button1).performClick();
        SignedInApp.waitFor(screen::isFinishing);
        return before;
    }

    private static boolean dataClassOn(NabSettingsActivity settings) throws Exception {
        ListView list = (ListView) open(settings).findViewById(android.R.id.list);
        return checked(list.getAdapter().getView(0, null, list));
    }

    private static SettingsDataclassesActivity open(NabSettingsActivity settings) {
        ListView list = (ListView) settings.getSettingsFragment().getView().findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        SettingsDataclassesActivity screen = Robolectric.buildActivity(SettingsDataclassesActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static boolean checked(View view) {
        if (view instanceof CheckBox) {
            return ((CheckBox) view).isChecked();
        }
        boolean on = false;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            on |= checked(((ViewGroup) view).getChildAt(i));
        }
        return on;
    }
}
