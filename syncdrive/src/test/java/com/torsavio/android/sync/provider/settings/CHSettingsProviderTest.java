/*
 * Checks that CHSettingsProvider does not let an update from a different uid rename the
 * contacts.sync setting.
 */
package com.torsavio.android.sync.provider.settings;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class CHSettingsProviderTest {

    /** Another app may change a setting's value, but the setting keeps its name. */
    @Test
    public void anotherAppCannotRenameASetting() {
        Context context = RuntimeEnvironment.getApplication();
        // The provider is registered under the package name plus this suffix, and the URI targets
        // its settings path.
        String authority = context.getPackageName() + ".sync.provider.chsettings";
        Uri settings = Uri.parse("content://" + authority + "/settings");
        CHSettingsProvider provider = Robolectric.setupContentProvider(CHSettingsProvider.class, authority);
        ContentValues values = new ContentValues();
        values.put("name", "renamed");
        values.put("value", "1");

        // Binder reports the caller as the app's own uid plus one, so the update looks like it
        // comes from another app. reset restores the real uid before the query.
        ShadowBinder.setCallingUid(Process.myUid() + 1);
        provider.update(settings, values, "name=?", new String[] {"contacts.sync"});
        ShadowBinder.reset();

        Cursor cursor = provider.query(settings, null, "name=?", new String[] {"contacts.sync"}, null);
        // Exactly one row must still be named contacts.sync. The update's return value and the
        // stored value are not checked.
        assertEquals(1, cursor.getCount());
        cursor.close();
    }
}
