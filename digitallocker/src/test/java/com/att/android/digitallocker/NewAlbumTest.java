/*
 * Creates albums from My Locker's media page through NewGroupActivity and checks what the server
 * records. One test saves Holidays, checks the layout and the OK result, then tries holidays again
 * and expects a refusal dialog with still one album. The other creates the album and loads the
 * photos list so the customer knows the photo. It then feeds the album list the results that add
 * and remove the photo, waiting on the album's count each time. openNewAlbum finds the new-group
 * button among the list rows and builds the screen it starts.
 */
package com.att.android.digitallocker;

import static com.att.android.digitallocker.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.att.android.digitallocker.activities.MediaMultiListActivity;
import com.att.android.digitallocker.activities.NewGroupActivity;
import com.att.android.digitallocker.activities.tabs.MyLockerActivity;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.eds.digitallocker.bsca.model.Album;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** My Locker's photos list, new album: the album is created on the server; the same name again is refused; a photo added to it and taken out again leaves it. */
@RunWith(RobolectricTestRunner.class)
public class NewAlbumTest {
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
    public void albumCreatedFromThePhotosList() throws Exception {
        locker.server.putFile("user@example.com", "beach.png", TestFiles.png(0x3366cc));
        locker.signIn();
        MyLockerActivity myLocker = Robolectric.buildActivity(MyLockerActivity.class, new Intent(locker.app, MyLockerActivity.class)).setup().get();
        // Switches My Locker to its media page, whose list holds the button openNewAlbum looks
        // for.
        myLocker.findViewById(R.id.media).performClick();

        NewGroupActivity newAlbum = openNewAlbum(myLocker);
        ((EditText) newAlbum.findViewById(R.id.groupNameEditText)).setText("Holidays");
        SignedInLocker.laidOut(newAlbum); // the name, then Cancel and Save
        SignedInLocker.assertReadsDown(newAlbum.findViewById(R.id.groupNameEditText), newAlbum.findViewById(R.id.cancelButton));
        newAlbum.findViewById(R.id.saveButton).performClick();
        SignedInLocker.waitFor(newAlbum::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(newAlbum).getResultCode());
        // Exactly one album name, Holidays, must be stored for the account.
        assertEquals(Collections.singletonList("Holidays"), locker.server.groupNames("user@example.com", "album"));

        NewGroupActivity again = openNewAlbum(myLocker);
        ((EditText) again.findViewById(R.id.groupNameEditText)).setText("holidays");
        again.findViewById(R.id.saveButton).performClick();
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        // The dialog must show the err_duplicate_name text somewhere in its view tree, which
        // Screens.shows searches.
        assertTrue(shows(refused.getWindow().getDecorView(), again.getString(R.string.err_duplicate_name)));
        assertEquals(1, locker.server.groupNames("user@example.com", "album").size());
    }

    @Test
    public void aPhotoTakenOutOfAnAlbumLeavesIt() throws Exception {
        String photo = locker.server.putFile("user@example.com", "beach.png", TestFiles.png(0x3366cc));
        locker.signIn();
        MyLockerActivity myLocker = Robolectric.buildActivity(MyLockerActivity.class, new Intent(locker.app, MyLockerActivity.class)).setup().get();
        myLocker.findViewById(R.id.media).performClick();
        NewGroupActivity newAlbum = openNewAlbum(myLocker);
        ((EditText) newAlbum.findViewById(R.id.groupNameEditText)).setText("Holidays");
        newAlbum.findViewById(R.id.saveButton).performClick();
        SignedInLocker.waitFor(newAlbum::isFinishing);
        // The customer's album map is taken to hold only the new album, so its first value is
        // Holidays.
        Album album = locker.app.getCustomer().getAlbums().values().iterator().next();
        // the photos list, whose photos the album picker offers
        Robolectric.buildActivity(MediaMultiListActivity.class, new Intent(locker.app, MediaMultiListActivity.class).putExtra("itemCount", 1L)).setup();
        // Waiting until the customer holds the photo id gives the album list the media that the
        // add below refers to.
        SignedInLocker.waitFor(() -> locker.app.getCustomer().getMedia(photo) != null);

        MediaMultiListActivity albumList = Robolectric.buildActivity(MediaMultiListActivity.class, new Intent(locker.app, MediaMultiListActivity.class)
                .putExtra("groupId", album.getId()).putExtra("groupTitle", "Holidays").putExtra("itemCount", 0L)).setup().get();
        // onActivityResult is called directly with the picker's codes, as if the picker returned
        // the photo id under selectedIds.
        albumList.onActivityResult(DLConstants.CHOOSE_ADD_TO_ALBUM_SOURCE, DLConstants.RESULT_ADD_TO_ALBUM_FROM_LOCKER,
                new Intent().putStringArrayListExtra("selectedIds", new ArrayList<>(Collections.singletonList(photo))));
        SignedInLocker.waitFor(() -> album.getCount() == 1);
        albumList.onActivityResult(DLConstants.CHOOSE_ADD_TO_ALBUM_SOURCE, DLConstants.RESULT_ADD_TO_ALBUM_FROM_LOCKER,
                new Intent().putStringArrayListExtra("removedIds", new ArrayList<>(Collections.singletonList(photo))));
        // The wait is for any count other than 1, and then 0 is asserted, so a wrong count fails
        // showing its value instead of timing out.
        SignedInLocker.waitFor(() -> album.getCount() != 1);
        assertEquals(0, album.getCount());
    }

    private static NewGroupActivity openNewAlbum(MyLockerActivity myLocker) {
        ListView list = myLocker.findViewById(R.id.listView);
        View button = null;
        // Rows are built one by one until a row holds newGroupButton; if no row has it, button
        // stays null and performClick throws.
        for (int i = 0; button == null && i < list.getAdapter().getCount(); i++) {
            button = list.getAdapter().getView(i, null, list).findViewById(R.id.newGroupButton);
        }
        button.performClick();
        Intent intent = shadowOf(myLocker).getNextStartedActivity();
        assertEquals(NewGroupActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NewGroupActivity.class, intent).setup().get();
    }
}
