/*
 * Turns clicks on home-screen cards into navigation: each handler builds an Intent for the
 * matching screen, fills it with extras and starts it from the activity given to the constructor.
 * Count cards turn their time interval into a URL-encoded query of the form
 * (versionCreated:[start+TO+end]) through buildDateRangeQuery and encodeQuery. Album and playlist
 * cards store their group description item in the shared GroupDescriptionItemManager and pass only
 * its key, then start the screen for a result with request code 2. Every handler does nothing when
 * given null.
 */
package com.bridato.syncdrive.android.ui.homescreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.gui.description.GroupDescriptionItemManager;
import com.bridato.syncdrive.android.model.homescreen.containers.Album;
import com.bridato.syncdrive.android.model.homescreen.containers.Heading;
import com.bridato.syncdrive.android.model.homescreen.containers.Playlist;
import com.bridato.syncdrive.android.model.homescreen.containers.Share;
import com.bridato.syncdrive.android.model.homescreen.containers.counts.Count;
import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.GridActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.GroupspaceBrowsingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ItemsBackupScreenActivity;
import com.bridato.syncdrive.android.ui.gui.activities.MusicViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.SongsActivity;
import com.bridato.syncdrive.android.ui.gui.fragments.FragShareHelper;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.containers.GroupDescriptionItem;
import com.minonia.containers.SongGroupsDescriptionItem;
import com.minonia.util.Log;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A concrete implementaion of various click listener for items shown on home screen
 */
public class HomeAdapterNavigator implements Constants, HomeAdapterClickListener {

    static final String TAG = HomeAdapterNavigator.class.getSimpleName();

    final Log log;

    final GroupDescriptionItemManager groupDescriptionItemManager;

    final Activity activity;

    /**
     * The activity is both the Intent context and the launcher for every screen, so it must still
     * be alive when a click arrives.
     */
    public HomeAdapterNavigator(Log log, GroupDescriptionItemManager groupDescriptionItemManager, Activity activity) {
        this.log = log;
        this.groupDescriptionItemManager = groupDescriptionItemManager;
        this.activity = activity;
    }

    @Override
    public final void onCountClick(Count counted) {
        if (counted != null) {
            new StringBuilder("onClick(Count) ").append(counted.toString());
            Count count = counted;
            switch (count.getContainerType()) {
            case documents:
                // Documents open the grid pager on page 0, filtered to the count's interval and
                // sorted newest first by versionCreated.
                TimeInterval interval = count.getInterval();
                Bundle bundle = new Bundle();
                bundle.putInt("MODE", 1);
                bundle.putInt("page_index", 0);
                String[] dateRange = buildDateRangeQuery(interval);
                // Joining the two halves gives the full clause, for example "(versionCreated:[" +
                // start + "+TO+" + end + "])".
                bundle.putString("DATE_RANGE", (dateRange[0] + "+TO+" + dateRange[1]));
                bundle.putString("adapter_type", "DOCUMENT");
                bundle.putString("field", "versionCreated");
                bundle.putString("direction", "desc");
                bundle.putString("name", activity.getResources().getString(R.string.dD));
                bundle.putInt("options_menu_res_id", com.bridato.syncdrive.android.ui.R.menu.r);

                Intent myIntent = new Intent(activity, GridListViewPager.class);
                myIntent.putExtras(bundle);
                activity.startActivity(myIntent);
                break;
            case music:
                TimeInterval interval1 = count.getInterval();
                String audioQuery = "(" + encodeQuery("contentType:audio/*").replace("*", "%2A") + ")";
                bundle = new Bundle();
                bundle.putInt("page_index", 2);
                bundle.putString("adapter_type", "SONG");
                dateRange = buildDateRangeQuery(interval1);
                // The content-type clause and the date clause are joined with a bare "AND" with no
                // separators around it, exactly as built here.
                bundle.putString("DATE_RANGE", audioQuery + "AND" + (dateRange[0] + "+TO+" + dateRange[1]));
                bundle.putInt("MODE", 1);
                myIntent = new Intent(activity, MusicViewPager.class);
                myIntent.putExtras(bundle);
                activity.startActivity(myIntent);
                break;
            case images:
            case videos:
                TimeInterval interval2 = count.getInterval();
                bundle = new Bundle();

                // Images and videos share one branch, so both card types open the same gallery
                // with an image-OR-video content clause.
                String galleryAudioQuery = "(" + encodeQuery("contentType:image/*").replace("*", "%2A") + "+OR+"
                        + encodeQuery("contentType:video/*").replace("*", "%2A") + ")";

                String[] dateGalleryRange = buildDateRangeQuery(interval2);
                // Separate image-only and video-only queries go into their own extras next to the
                // combined DATE_RANGE; these use ") AND" followed directly by the date clause.
                String imageQuery = "(" + encodeQuery("contentType:image/*").replace("*", "%2A") + ") AND"
                        + dateGalleryRange[0] + "+TO+" + dateGalleryRange[1];
                String videoQuery = "(" + encodeQuery("contentType:video/*").replace("*", "%2A") + ") AND"
                        + dateGalleryRange[0] + "+TO+" + dateGalleryRange[1];

                bundle.putInt("MODE", 1);
                bundle.putString("adapter_type", "PICTURE");
                bundle.putInt("page_index", 0);
                bundle.putString("DATE_RANGE", galleryAudioQuery + "AND"
                        + (dateGalleryRange[0] + "+TO+" + dateGalleryRange[1]));
                bundle.putString("DATE_RANGE_PICTURE", imageQuery);
                bundle.putString("DATE_RANGE_MOVIE", videoQuery);

                // Bundle.putString replaces the earlier "PICTURE" value, so the pager receives
                // "GALLERY" as adapter_type.
                bundle.putString("adapter_type", "GALLERY");
                myIntent = new Intent(activity, GridListViewPager.class);
                myIntent.putExtras(bundle);
                activity.startActivity(myIntent);
                break;
            case contacts:
                // Contacts open the backup screen with no date filter, so the count's interval
                // plays no part here.
                bundle = new Bundle();
                bundle.putInt("MODE", 1);
                bundle.putString("adapter_type", "CONTACTS");
                myIntent = new Intent(activity, ItemsBackupScreenActivity.class);
                myIntent.putExtras(bundle);
                activity.startActivity(myIntent);
                break;
            case messages:
            case calls:
            case albums:
                break;
            }
        }
    }

    @Override
    public final void onAlbumClick(Album album) {
        if (album != null) {
            new StringBuilder("onClick(Album) ").append(album.toString());
            startAlbumActivity(album);
        }
    }

    @Override
    public final void onPlaylistClick(com.bridato.syncdrive.android.model.homescreen.containers.Playlist playlist) {
        if (playlist != null) {
            new StringBuilder("onClick(Playlist) ").append(playlist.toString());

            // The cast assumes a playlist always carries a SongGroupsDescriptionItem; any other
            // type throws ClassCastException here.
            SongGroupsDescriptionItem groupDescriptionItem = (SongGroupsDescriptionItem) playlist.getGroupDescriptionItem();
            Intent intent = new Intent(activity, SongsActivity.class);

            String key = GroupDescriptionItemManager.buildKey(groupDescriptionItem);
            // The item goes into the manager before the activity starts, because the Intent
            // carries only the key and not the item itself.
            groupDescriptionItemManager.put(key, groupDescriptionItem);
            intent.putExtra("group_description_item_key", GroupDescriptionItemManager.buildKey(groupDescriptionItem));

            intent.putExtra("MODE", 1);

            intent.putExtra("number_of_elements", groupDescriptionItem
                    .getNumberOfElements());
            intent.putExtra("album_art_path", groupDescriptionItem
                    .getAlbumArtPath(true));

            // Pagination is off, and the playlist's group UID and collection name become the
            // extras that pick and label its songs.
            intent.putExtra("use_pagination", false);
            intent.putExtra("adapter_type", "SONG_WITH_SPECIFIC_PLAYLIST");
            intent.putExtra("collection_name", groupDescriptionItem.getGroupUID());
            intent.putExtra("name", groupDescriptionItem.getCollectionName());
            intent.putExtra("playlist_name", groupDescriptionItem
                    .getCollectionName());

            // requestCodeFor(false) yields 2, the same request code the album screen uses.
            activity.startActivityForResult(intent, requestCodeFor(false));
        }
    }

    @Override
    public final void onAlbumOptionsClick(Album album) {
        if (album != null) {
            new StringBuilder("onClick(AnimatedAlbumView) ").append(album.toString());
            startAlbumActivity(album);
        }
    }

    @Override
    public final void onShareClick(Share album) {
        if (album != null) {
            new StringBuilder("onClick(Share) ").append(album.toString());
            try {
                // First tries to open the share item directly; any exception from building the
                // helper or opening the item leads to the fallback below.
                FragShareHelper fragShareHelper = new FragShareHelper(activity);
                fragShareHelper.openShareItem(album.getDescription(), 0);
            } catch (Exception e) {
                // The fallback opens the generic share list on page index 1 instead of the single
                // item.
                Bundle bundle = new Bundle();
                bundle.putString("adapter_type", "SHARE");
                bundle.putInt("page_index", 1);

                Intent myIntentBrowse = new Intent(activity, GridListViewPager.class);
                myIntentBrowse.putExtras(bundle);
                activity.startActivity(myIntentBrowse);
            }
        }
    }

    @Override
    public final void onGroupspaceClick(IPDGroupspaceItem groupspace) {
        if (groupspace != null) {
            new StringBuilder("onClick(Groupspace) ").append(groupspace.toString());
            // The Intent is built by the activity's own factory from the groupspace's name, owner
            // flag and key.
            Intent intent = GroupspaceBrowsingActivity.createIntent(activity, groupspace.getName(),
                    groupspace.isOwner(), groupspace.getKey());
            activity.startActivity(intent);
        }
    }

    @Override
    public final void onHeadingClick(Heading heading) {
        // Heading clicks only pass the null check; they do not navigate.
        if (heading != null) {
            new StringBuilder("onClick(Heading) ").append(heading.toString());
        }
    }

    /**
     * Stores the album's group description item under its built key, then opens the grid screen in
     * album mode for a result with request code 2.
     */
    private void startAlbumActivity(Album album) {
        GroupDescriptionItem groupDescriptionItem = album.getGroupDescriptionItem();
        Intent intent = new Intent(activity, GridActivity.class);
        intent.putExtra("MODE", 1);

        String key = GroupDescriptionItemManager.buildKey(groupDescriptionItem);
        groupDescriptionItemManager.put(key, groupDescriptionItem);
        intent.putExtra("group_description_item_key", key);

        // Set Adapter type
        intent.putExtra("adapter_type", "GALLERY_WITH_SPECIFIC_ALBUM");
        intent.putExtra("name", album.getName());
        intent.putExtra("collection_name", album.getGroupDescriptionItem().getGroupUID());
        intent.putExtra("playlist_name", album.getName());
        intent.putExtra("is_action_bar_without_spinner", true);
        intent.putExtra("options_menu_res_id", com.bridato.syncdrive.android.ui.R.menu.ai);

        activity.startActivityForResult(intent, requestCodeFor(false));
    }

    /**
     * Maps true to 49379 and false to 2; every call in this class passes false.
     */
    private static int requestCodeFor(boolean isArrayList) {
        return isArrayList ? 49379 : 2;
    }

    /**
     * Returns two halves of a date-range clause: the first is "(versionCreated:[" plus the encoded
     * start, the second is the encoded end plus "])". Callers join them with "+TO+".
     */
    private String[] buildDateRangeQuery(TimeInterval interval) {
        // The pattern writes a literal 'Z' and is not a zone marker, so the formatter is set to
        // UTC to make that suffix true.
        SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SSS'Z'", Locale.US);
        timestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar[] calendars = com.bridato.syncdrive.android.model.homescreen.engine.Utils.intervalRange(interval);
        // Each '-' and ':' in the timestamp gets a backslash before URL encoding, so ':' ends up
        // as "%5C%3A" and '-' as "%5C-", since URLEncoder leaves '-' unchanged.
        return new String[] { "(versionCreated:[" + encodeQuery(timestampFormat.format(calendars[0].getTimeInMillis()).replace("-", "\\-").replace(":", "\\:")),
                encodeQuery(timestampFormat.format(calendars[1].getTimeInMillis()).replace("-", "\\-").replace(":", "\\:")) + "])" };
    }

    /**
     * Encodes as UTF-8 form data; any exception gives an empty string instead of being thrown.
     */
    private static String encodeQuery(String query) {
        try {
            // Spaces turn into "%20" before encoding, and its '%' then becomes "%25", so "a b"
            // comes out as "a%2520b".
            return URLEncoder.encode(query.replace(" ", "%20"), "UTF-8");
        } catch (Exception ignore) {
            return "";
        }
    }
}
