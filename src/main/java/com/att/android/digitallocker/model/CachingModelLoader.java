/*
 * Keeps an in-memory Customer model filled with media, albums, tracks, playlists, files, folders,
 * share history and a recent-uploads timeline. It answers from that cache when it is fresh and
 * otherwise sends an asynchronous request through BSCAAdapter. Freshness combines per-type stale
 * flags on the customer with one static timestamp of the last successful load; isCacheStale marks
 * all types stale once 15 minutes pass and also requests account usage. Most loaders register
 * their listeners with a static ModelLoadListenerManager under a key built from the method name
 * and its arguments, send a request only when registration returns false, and report back through
 * finishOperation when the action completes. Successful replies refresh the timestamp, clear the
 * type's flag and write results into the customer; timeline replies also rebuild the stream and
 * are saved to user preferences so loadTimelineFromCache can restore them.
 */
package com.att.android.digitallocker.model;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.bsca.cursor.FileCursor;
import com.att.android.digitallocker.bsca.cursor.MediaCursor;
import com.att.android.digitallocker.bsca.cursor.MusicCursor;
import com.att.android.digitallocker.model.items.MediaItem;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.utils.BitmapOptimizer;
import com.att.android.digitallocker.utils.UserPreferenceMetadata;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.account.GetAccountUsage;
import com.att.eds.digitallocker.bsca.actions.files.ListAllFiles;
import com.att.eds.digitallocker.bsca.actions.files.ListFolderContents;
import com.att.eds.digitallocker.bsca.actions.files.RetrieveAllFolders;
import com.att.eds.digitallocker.bsca.actions.media.ListAlbumContents;
import com.att.eds.digitallocker.bsca.actions.media.ListAlbums;
import com.att.eds.digitallocker.bsca.actions.media.ListAllMedia;
import com.att.eds.digitallocker.bsca.actions.music.ListAllTracks;
import com.att.eds.digitallocker.bsca.actions.music.ListPlaylistContents;
import com.att.eds.digitallocker.bsca.actions.music.ListPlaylists;
import com.att.eds.digitallocker.bsca.actions.sharing.RetrieveShareHistory;
import com.att.eds.digitallocker.bsca.actions.timeline.GetTimeline;
import com.att.eds.digitallocker.bsca.model.Album;
import com.att.eds.digitallocker.bsca.model.File;
import com.att.eds.digitallocker.bsca.model.Folder;
import com.att.eds.digitallocker.bsca.model.Media;
import com.att.eds.digitallocker.bsca.model.Playlist;
import com.att.eds.digitallocker.bsca.model.ShareHistory;
import com.att.eds.digitallocker.bsca.model.Track;
import com.att.eds.digitallocker.json.GsonBuilderFactory;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;
import java.util.Map;

public class CachingModelLoader
{
    
    private static final String TAG = "DigitalLocker.CachingModelLoader";
    
    /**
     * Fifteen minutes in milliseconds (900000 / 1000 / 60 = 15). isCacheStale compares the time of
     * the last successful load plus this value against the current clock.
     */
    private static final long LONGEST_MODEL_REFRESH_INTERVAL = 900000;
    
    /**
     * Upload threshold for cacheUploadedMedia: the timeline reload starts on the upload that
     * pushes the counter past this value, which is the tenth upload since the last reset.
     */
    private static final int UPLOADS_ALLOWED_BEFORE_GET_TIMELINE = 9;
    
    /**
     * Static, so uploads made through every loader instance count toward the same threshold and
     * share one reset.
     */
    private static int uploadsSinceLastGetTimeline = 0;
    
    /**
     * Time of the most recent successful load of any model type, shared by all instances. Starting
     * at -1 makes the first staleness check always report stale, because -1 + 900000 is far below
     * any current clock value in milliseconds.
     */
    private static long lastModelRefreshTimestamp = -1;
    
    /**
     * Shared registry of pending load listeners, keyed by request id. Callbacks read this static
     * field when they complete, not when they were created, so after clearAllListeners a request
     * already in flight reports to the new manager rather than the one it registered with.
     */
    private static ModelLoadListenerManager listenerManager = new ModelLoadListenerManager();
    
    /**
     * The model that every load reads from and writes into: stale flags, cached lists, totals,
     * albums, playlists, folders and stream items all live here, while the timestamp and counter
     * stay static on this class.
     */
    private Customer customer;
    
    /*
     * Initialize the customer model object on which we operate.
     */
    public CachingModelLoader(Customer customer)
    {
        this.customer = customer;
    }
    
    /**
     * Drops every listener registration by swapping in a fresh manager instead of clearing the
     * existing one; any code still holding the old manager keeps its contents.
     */
    public static void clearAllListeners()
    {
        listenerManager = new ModelLoadListenerManager();
    }
    
    /**
     * Returns true when more than 15 minutes have passed since the last successful load. This is
     * not a pure check: when stale it marks the files, media, tracks, share-history and timeline
     * types stale on the customer and starts an account-usage request, so every caller that
     * reaches it while stale triggers another usage request. Example: last refresh at 1,000,000 ms
     * and now 1,900,001 ms gives 1,900,000 < 1,900,001, so stale; at exactly 1,900,000 ms it is
     * still fresh.
     */
    public boolean isCacheStale(Context context)
    {    
        boolean cacheIsStale = false;
        if (lastModelRefreshTimestamp + LONGEST_MODEL_REFRESH_INTERVAL < System.currentTimeMillis())
        {
            cacheIsStale = true;
        }
        
        if (cacheIsStale)
        {
            // Flagging all five types means a later successful load of one type, which resets the
            // shared timestamp, still leaves the other types stale, so their next loads go to the
            // server.
            customer.setModelTypeStale(Customer.ModelType.FILES, true);
            customer.setModelTypeStale(Customer.ModelType.MEDIA, true);
            customer.setModelTypeStale(Customer.ModelType.TRACKS, true);
            customer.setModelTypeStale(Customer.ModelType.SHARE_HISTORY, true);
            customer.setModelTypeStale(Customer.ModelType.TIMELINE, true);
            
            /* 
             * When the cache is stale, also request the account usage.
             */
            getAccountUsage(context);
        }
        return cacheIsStale;
    }
    
    /**
     * Sends an account-usage request with false as the adapter's progress-dialog argument.
     * Failures and unrelated action types are ignored; only a successful GetAccountUsage reaches
     * handleResponse.
     */
    private void getAccountUsage(final Context context)
    {
        BSCAAdapter adapter = new BSCAAdapter(context, false);

        adapter.setOnActionListener(new BSCAAdapter.OnActionListener() {
            @Override
            public void onActionComplete(Action action)
            {
                // The adapter hands back a generic Action, so the concrete type is checked before
                // casting.
                if(action instanceof GetAccountUsage)
                {
                    if(action.isSuccessful())
                    {
                        handleResponse(((GetAccountUsage)action).getResponse(), context);
                    }
                }
            }
        });

        adapter.getAccountUsage();
    }
    
    /**
     * Turns the usage reply into a Usage kept on the customer and also saved as JSON in per-user
     * preferences under prefOverQuota, keyed by the application's current user id. A missing usage
     * or quota counts as 0: a reply with no quota and usage 512 stores allocated 0, utilized 512.
     */
    private void handleResponse(final GetAccountUsage.Response response, final Context context)
    {
        // get utilized storage from getAccountUsage
        long utilized = (response.getUsage() == null) ? 0 : response.getUsage();
        // get allocated storage from getAccountUsage
        long allocated = (response.getQuota() == null) ? 0 : response.getQuota();
        
        // Usage takes the allocated value first and the utilized value second.
        Usage usage = new Usage(allocated, utilized);
        // store it in customer information
        customer.setUsage(usage);
        
        Gson gson = GsonBuilderFactory.getGsonBuilder().create();
        // The application context must be a DigitalLockerApplication; the cast throws
        // ClassCastException otherwise.
        DigitalLockerApplication app = (DigitalLockerApplication) context.getApplicationContext();
        String userId = app.getUserID();
        // also persist it in the user preferences
        UserPreferenceMetadata.setString(app, userId, "prefOverQuota", gson.toJson(usage));
    }
    
    /**
     * Records a freshly uploaded media item in the customer model and returns whatever
     * customer.addMedia returns. The all-media total is bumped by one so paging checks count the
     * new item. Example: counter at 9 before the call becomes 10, exceeds 9, is reset to 0 and a
     * timeline load starts; the next nine uploads start none.
     */
    public Media cacheUploadedMedia(Context context, Media media)
    {
        uploadsSinceLastGetTimeline++;
        if (uploadsSinceLastGetTimeline > UPLOADS_ALLOWED_BEFORE_GET_TIMELINE)
        {
            uploadsSinceLastGetTimeline = 0;
            // The timeline load passes no listeners and still applies its own cache test, so it
            // reaches the server only when the timeline is flagged stale, no stream items exist,
            // or the 15-minute window has passed.
            loadTimeline(context, null, null, false);
        }
        // Increment "allMediaTotal" for the new upload
        customer.setAllMediaTotal(customer.getAllMediaTotal()+1);
        
        return customer.addMedia(media);
    }

    /**
     * Convenience overload that always shows the progress dialog.
     */
    public void loadAllMedia(Context context, Integer marker, String sort, String order,
        LoadSuccessfulListener successfulListener, LoadFailedListener failedListener)
    {
        loadAllMedia(context, marker, sort, order, successfulListener, failedListener, true);
    }
    
    /**
     * Loads one page of all media starting at offset marker. Cached data is answered synchronously
     * through successfulListener; otherwise the listeners are handed to the shared manager and are
     * reached only after the server reply. A null marker means offset 0.
     */
    public void loadAllMedia(Context context, Integer marker, String sort, String order,
        LoadSuccessfulListener successfulListener, LoadFailedListener failedListener,
        boolean showProgressDialog)
    {
        if (marker == null)
        {
            marker = 0;
        }
        // The anonymous callback below can only capture a variable that is never reassigned, and
        // marker is reassigned above, hence this copy.
        final int finalMarker = marker;
        
        // True when nothing is cached yet or the offset lies at or beyond the items already
        // cached, for example 50 cached items and marker 50.
        boolean markerPastCache = (customer.getCachedAllMedia() == null) || (marker >= customer.getCachedAllMedia().size());
        boolean markerPastTotal;

        // If the total value is zero, it means we have not made a call to the backend yet. Because
        // of this, all media values are allowed until that call takes place.
        if (customer.getAllMediaTotal() <= 0)
        {
            markerPastTotal = false;
        }
        else if (marker >= customer.getAllMediaTotal())
        {
            // Offset at or beyond the server total, for example marker 120 with a total of 120;
            // the server has nothing more to return.
            markerPastTotal = true;
        }
        else
        {
            markerPastTotal = false;
        }
        
        // Cache is used only if every term holds. The && chain short-circuits, so isCacheStale and
        // its side effects run only when the media flag is clear and a cached list exists. The
        // last term forces a fetch only when the offset is past the cache but not past the total:
        // with 50 cached of 120, marker 50 fetches while marker 120 is served from cache. While
        // the total is still 0, any marker past the cache fetches.
        boolean canUseCachedData = !customer.isModelTypeStale(Customer.ModelType.MEDIA)
            && customer.getCachedAllMedia() != null
            && !isCacheStale(context)
            && !(markerPastCache && !markerPastTotal);

        if (!canUseCachedData)
        {
            // Request key built from method name, marker, sort and order: marker 0, sort name,
            // order asc gives loadAllMedia0nameasc, and a null sort or order is concatenated as
            // the text null. Different pages or sort orders therefore get separate keys.
            String id = "loadAllMedia"+marker+sort+order;
            boolean register = listenerManager.addListeners(id, successfulListener, failedListener);
            // A request is sent only when addListeners returns false; when it returns true the
            // listeners stay registered under id and this call sends nothing.
            if (!register)
            {
                Log.d(TAG, "loadAllMedia(): loading data from UCM");

                BSCAAdapter bscaAdapter = new BSCAAdapter(context, showProgressDialog);
                BSCAAdapter.OnActionListener actionListener = new BSCAAdapter.OnActionListener() {
                    @Override
                    public void onActionComplete(Action action)
                    {
                        if(action instanceof ListAllMedia)
                        {
                            ListAllMedia listAllMedia = (ListAllMedia) action;
                            if (action.isSuccessful())
                            {
                                // Any successful load resets the single shared timestamp,
                                // restarting the 15-minute window for every type; the per-type
                                // stale flags still gate the other types.
                                lastModelRefreshTimestamp = System.currentTimeMillis();
                                customer.setModelTypeStale(Customer.ModelType.MEDIA, false);
                                
                                List<Media> cachedItems = listAllMedia.getResponse().getMedia();
                                // The server total stored here is what markerPastTotal is compared
                                // against on later calls.
                                customer.setAllMediaTotal(listAllMedia.getResponse().getTotal());
                                // The page is stored at the offset it was requested from, taken
                                // from the captured finalMarker rather than the reply.
                                customer.cacheAllMedia(cachedItems, finalMarker);
                            }
                            // finishOperation receives the finished action whether or not it
                            // succeeded, so success and failure both reach the manager under the
                            // same key; it is the only route back to the listeners on this path.
                            listenerManager.finishOperation(id, action);
                        }
                    }
                };
                bscaAdapter.setOnActionListener(actionListener);
        
                ListAllMedia.Request listAllMediaRequest = new ListAllMedia.Request();
                listAllMediaRequest.setMarker(marker);
                listAllMediaRequest.setSort(sort);
                listAllMediaRequest.setOrder(order);
                bscaAdapter.listAllMedia(listAllMediaRequest);
            }
        }
        else
        {
            // Cached path: the success listener runs before this method returns, and
            // failedListener is never called.
            if (successfulListener != null)
            {
                Log.d(TAG, "loadAllMedia(): using cached data");
                successfulListener.onLoadComplete();
            }
        }
    }
    
    /**
     * Convenience overload that always shows the progress dialog.
     */
    public void loadAlbums(Context context, LoadSuccessfulListener successfulListener,
        LoadFailedListener failedListener)
    {
        loadAlbums(context, successfulListener, failedListener, true);
    }
    
    /**
     * Loads the album map. Only the media stale flag and the shared timestamp decide; whether
     * albums were ever cached is not checked. Every call uses the fixed key loadAlbums, so
     * registrations from different callers share one entry.
     */
    public void loadAlbums(Context context, LoadSuccessfulListener successfulListener,
        LoadFailedListener failedListener, boolean showProgressDialog)
    {
        boolean canUseCachedData = !customer.isModelTypeStale(Customer.ModelType.MEDIA) && !isCacheStale(context);

        if (!canUseCachedData)
        {
            String id = "loadAlbums";
            listenerManager.addListeners(id, successfulListener, failedListener);
            Log.d(TAG, "loadAlbums(): retrieving data from UCM");
            BSCAAdapter bscaAdapter = new BSCAAdapter(context, showProgressDialog);
            BSCAAdapter.OnActionListener actionListener = new BSCAAdapter.OnActionListener() {
                @Override
                public void onActionComplete(Action action)
                {
                    if(action instanceof ListAlbums)
                    {
                        ListAlbums listAlbums = (ListAlbums) action;
                        if (action.isSuccessful())
                        {
                            lastModelRefreshTimestamp = System.currentTimeMillis();
                            customer.setModelTypeStale(Customer.ModelType.MEDIA, false);
                            // The reply's album map is handed to the customer, which getAlbum
                            // later reads for album counts in loadAlbumContents.
                            Map<String, Album> cachedAlbums = listAlbums.getResponse().getAlbums();
                            customer.setAlbums(cachedAlbums);
                        }
                        
                        listenerManager.finishOperation(id, action);
                    }
                }
            };
            bscaAdapter.setOnActionListener(actionListener);
    
            ListAlbums.Request listAlbumsRequest = new ListAlbums.Request();
            bscaAdapter.listAlbums(listAlbumsRequest);
        }
        else
        {
            if (successfulListener != null)
            {
                Log.d(TAG, "loadAlbums(): using cached data");
                successfulListener.onLoadComplete();
            }
        }
    }
    
    /**
     * Convenience overload that always shows the progress dialog.
     */
    public void loadAlbumContents(Context context, String albumId, Integer marker, String sort, String order,
        LoadSuccessfulListener successfulListener, LoadFailedListener failedListener)
    {
        loadAlbumContents(context, albumId, marker, sort, order, successfulListener, failedListener, true);
    }
    
    /**
     * Paged load of one album's media. Unlike loadAllMedia, the total comes from the count of the
     * album held by the customer, so an album the customer does not know always forces a fetch, as
     * does an album with no cached contents.
     */
    public void loadAlbumContents(Context context, String albumId, Integer marker, String sort, String order,
        LoadSuccessfulListener successfulListener, LoadFailedListener failedListener,
        boolean showProgressDialog)
    {
        List<Media> existingMedia = customer.getCachedAlbumContents(albumId);
        
        if (marker == null)
        {
            marker = 0;
        }
        final int finalMarker = marker;
        
        boolean markerPastCache = (existingMedia == null) || (marker >= existingMedia.size());
        // False whenever the album is unknown, so it never blocks a fetch in that case; with album
        // count 30, marker 30 gives true.
        boolean markerPastTotal = customer.getAlbum(albumId) != null
            && (marker >= customer.getAlbum(albumId).getCount());
        
        // Same rule as loadAllMedia: with 20 cached items and album count 30, marker 20 fetches
        // the next page and marker 30 is served from cache.
        boolean canUseCachedData = !customer.isModelTypeStale(Customer.ModelType.MEDIA)
            && customer.getAlbum(albumId) != null && existingMedia != null
            && !isCacheStale(context)
            && !(markerPastCache && !markerPastTotal);

        if (!canUseCachedData)
        {
            // The album id is part of the key, so pages of different albums never share a
            // registration.
            String id = "loadAlbumContents"+albumId+marker+sort+order;
            boolean register = listenerManager.addListeners(id, successfulListener, failedListener);
            if (!register)
            {
                Log.d(TAG, "loadAlbumContents(): loading data from UCM");
                BSCAAdapter bscaAdapter = new BSCAAdapter(context, showProgressDialog);
                BSCAAdapter.OnActionListener actionListener = new BSCAAdapter.OnActionListener() {
                    @Override
                    public void onActionComplete(Action action)
                    {
                        if(action instanceof ListAlbumContents)
                        {
                            ListAlbumContents listAlbumContents = (ListAlbumContents) action;
                            if (action.isSuccessful())
                            {
                                lastModelRefreshTimestamp = System.currentTimeMillis();
                                customer.setModelTypeStale(Customer.ModelType.MEDIA, false);
                                List<Media> cachedItems = listAlbumContents.getResponse().getMedia();
                                // The album id is read back from the request carried by the
                                // action, not from the outer parameter, and the page is stored at
                                // finalMarker.
                                customer.cacheAlbumContents(listAlbumContents.getRequest().getAlbumId(),
                                        cachedItems,
                                        finalMarker);
                                /* store the total number of items in the album */
                                customer.setAlbumCount(listAlbumContents.getRequest().getAlbumId(),
                                    listAlbumContents.getResponse().getTotal());
                            }
                            listenerManager.finishOperation(id, action);
                        }
                    }
                };
                bscaAdapter.setOnActionListener(actionListener);
                ListAlbumContents.Request listAlbumContentsRequest = new ListAlbumContents.Request();
                listAlbumContentsRequest.setAlbumId(albumId);
                listAlbumContentsRequest.setMarker(marker);
                listAlbumContentsRequest.setSort(sort);
                listAlbumContentsRequest.setOrder(order);
                bscaAdapter.listAlbumContents(listAlbumContentsRequest);
            }
        }
        else
        {
            if (successfulListener != null)
            {
                Log.d(TAG, "loadAlbumContents(): using cached data");
                successfulListener.onLoadComplete();
            }
        }
    }
    
    /**
     * Convenience overload that always shows the progress dialog.
     */
    public void loadAllTracks(Context context, Integer marker, String sort, String order, 
        LoadSuccessfulListener successfulListener, LoadFailedListener failedListener)
    {
        loadAllTracks(context, marker, sort, order, successfulListener, failedListener, true);
    }
    
    /**
     * Loads one page of all tracks with the same paging and caching rules as loadAllMedia, applied
     * to the TRACKS flag, the cached track list and the all-tracks total.
     */
    public void loadAllTracks(Context context, Integer marker, String sort, String order,
        LoadSuccessfulListener successfulListener, LoadFailedListener failedListener,
        boolean showProgressDialog)
    {
        if (marker == null)
        {
            marker = 0;
        }
        final int finalMarker = marker;
        
        boolean markerPastCache = (customer.getCachedAllTracks() == null) || (marker >= customer.getCachedAllTracks().size());
        boolean markerPastTotal;

        // If the total value is zero, it means we have not made a call to the backend yet. Because
        // of this, all media values are allowed until that call takes place.
        if (customer.getAllTracksTotal() <= 0)
        {
            markerPastTotal = false;
        }
        else if (marker >= customer.getAllTracksTotal())
        {
            markerPastTotal = true;
        }
        else
        {
            markerPastTotal = false;
        }
        
        // With 40 cached tracks and a total of 40, marker 40 is past both, so the cache is used
        // and nothing is fetched.
        boolean canUseCachedData = !customer.isModelTypeStale(Customer.ModelType.TRACKS)
            && customer.getCachedAllTracks() != null
            && !isCacheStale(context)
            && !(markerPastCache && !markerPastTotal);

        if (!canUseCachedData)
        {
            // Key combines method name, marker, sort and order, so each page and sort order is
            // registered separately.
            String id = "loadAllTracks"+marker+sort+order;
            boolean register = listenerManager.addListeners(id, successfulListener, failedListener);
            if (!register)
            {
                Log.d(TAG, "loadAllTracks(): loading data from UCM");

                BSCAAdapter bscaAdapter = new BSCAAdapter(context, showProgressDialog);
                BSCAAdapter.OnActionListener actionListener = new BSCAAdapter.OnActionListener() {
                    @Override
                    public void onActionComplete(Action action)
                    {
                        if(action instanceof ListAllTracks)
                        {
                            ListAllTracks listAllTracks = (ListAllTracks) action;
                            if (action.isSuccessful())
                            {
                                lastModelRefreshTimestamp = System.currentTimeMillis();
                                customer.setModelTypeStale(Customer.ModelType.TRACKS, false);
                                List<Track> cachedTracks = listAllTracks.getResponse().getTracks();
                                // The server total is stored for later markerPastTotal checks,
                                // then the page is cached at finalMarker.
                                customer.setAllTracksTotal(listAllTracks.getResponse().getTotal());
                                customer.cacheAllTracks(cachedTracks, finalMarker);
                            }
                            listenerManager.finishOperation(id, action);
                        }
                    }
                };
                bscaAdapter.setOnActionListener(actionListener);
                ListAllTracks.Request listAllTracksRequest = new ListAllTracks.Request();
                listAllTracksRequest.setMarker(marker);
                listAllTracksRequest.setSort(sort); 
                listAllTracksRequest.setOrder(order);
                bscaAdapter.listAllTracks(listAllTracksRequest);
            }
        }
        else
        {
            if (successfulListener != null)
            {
                Log.d(TAG, "loadAllTracks(): using cached data");
                successfulListener.onLoadComplete();
            }
        }
    }
    
    /**
     * Convenience overload that always shows the progress dialog.
     */
    public void loadPlaylists(Context context, LoadSuccessfulListener successfulListener,
        LoadFailedListener failedListener)
    {
        loadPlaylists(context, successfulListener, failedListener, true);
    }
    
    /**
     * Loads the playlist map; only the TRACKS flag and the shared timestamp decide. Every call
     * uses the fixed key loadPlaylists, and a call whose addListeners returns true sends nothing.
     */
    public void loadPlaylists(Context context, LoadSuccessfulListener successfulListener,
        LoadFailedListener failedListener, boolean showProgressDialog)
    {
        boolean canUseCachedData = !customer.isModelTypeStale(Customer.ModelType.TRACKS) && !isCacheStale(context);

        if (!canUseCachedData)
        {
            String id = "loadPlaylists";
            boolean register = listenerManager.addListeners(id, successfulListener, failedListener);
            if (!register)
            {
                Log.d(TAG, "loadPlaylists(): loading data from UCM");
                BSCAAdapter bscaAdapter = new BSCAAdapter(context, showProgressDialog);
                BSCAAdapter.OnActionListener actionListener = new BSCAAdapter.OnActionListener() {
                    @Override
                    public void onActionComplete(Action action)
                    {
                        if(action instanceof ListPlaylists)
                        {
                            ListPlaylists listPlaylists = (ListPlaylists) action;
                            if (action.isSuccessful())
                            {
                                lastModelRefreshTimestamp = System.currentTimeMillis();
                                // Playlists share the TRACKS flag with loadAllTracks and
                                // loadPlaylistContents, so a successful load of any of the three
                                // clears the flag for all of them.
                                customer.setModelTypeStale(Customer.ModelType.TRACKS, false);
                                Map<String, Playlist> cachedPlaylists = listPlaylists.getResponse().getPlaylists();
                                customer.setPlaylists(cachedPlaylists);
                            }
                            listenerManager.finishOperation(id, action);
                        }
                    }
                };
                bscaAdapter.setOnActionListener(actionListener);
        
                ListPlaylists.Request listPlaylistsRequest = new ListPlaylists.Request();
                bscaAdapter.listPlaylists(listPlaylistsRequest);
            }
        }
        else
        {
            if (successfulListener != null)
            {
                Log.d(TAG, "loadPlaylists(): using cached data");
                successfulListener.onLoadComplete();
            }
        }
    }
    
    /**
     * Convenience overload that always shows the progress dialog.
     */
    public void loadPlaylistContents(Context context, String playlistId, Integer marker, String sort, String order,
        LoadSuccessfulListener successfulListener, LoadFailedListener failedListener)
    {
        loadPlaylistContents(context, playlistId, marker, sort, order, successfulListener, failedListener, true);
    }
    
    /**
     * Paged load of one playlist's tracks. The total comes from the count of the playlist held by
     * the customer; an unknown playlist or one with no cached contents always fetches. The reply's
     * total is not written back here, so markerPastTotal relies on the count the playlist already
     * carries.
     */
    public void loadPlaylistContents(Context context, String playlistId, Integer marker, String sort, String order,
        LoadSuccessfulListener successfulListener, LoadFailedListener failedListener,
        boolean showProgressDialog)
    {
        if (marker == null)
        {
            marker = 0;
        }
        final int finalMarker = marker;
        
        List<Track> existingTracks = customer.getCachedPlaylistContents(playlistId);
        
        boolean markerPastCache = (existingTracks == null) || (marker >= existingTracks.size());
        // False whenever the playlist is unknown; with count 25, any marker of 25 or more gives
        // true.
        boolean markerPastTotal = customer.getPlaylist(playlistId) != null
            && (marker >= customer.getPlaylist(playlistId).getCount());
        
        boolean canUseCachedData = !customer.isModelTypeStale(Customer.ModelType.TRACKS)
            && customer.getPlaylist(playlistId) != null && existingTracks != null
            && !isCacheStale(context)
            && !(markerPastCache && !markerPastTotal);

        if (!canUseCachedData)
        {
            // The playlist id is part of the key, so different playlists never share a
            // registration.
            String id = "loadPlaylistContents"+playlistId+marker+sort+order;
            boolean register = listenerManager.addListeners(id, successfulListener, failedListener);
            if (!register)
            {
                Log.d(TAG, "loadPlaylistContents(): loading data from UCM");
                BSCAAdapter bscaAdapter = new BSCAAdapter(context, showProgressDialog);
                BSCAAdapter.OnActionListener actionListener = new BSCAAdapter.OnActionListener() {
                    @Override
                    public void onActionComplete(Action action)
                    {
                        if(action instanceof ListPlaylistContents)
                        {
                            ListPlaylistContents listPlaylistContents = (ListPlaylistContents) action;
                            if (action.isSuccessful())
                            {
                                lastModelRefreshTimestamp = System.currentTimeMillis();
                                customer.setModelTypeStale(Customer.ModelType.TRACKS, false);
                                List<Track> cachedPlaylistContents = listPlaylistContents.getResponse().getTracks();
                                // The playlist id comes from the request inside the action, and
                                // the page is stored at finalMarker.
                                customer.cachePlaylistContents(listPlaylistContents.getRequest().getPlaylistId(), cachedPlaylistContents, finalMarker);
                            }
                            listenerManager.finishOperation(id, action);
                        }
                    }
                };
                bscaAdapter.setOnActionListener(actionListener);
                ListPlaylistContents.Request listPlaylistContentsRequest = new ListPlaylistContents.Request();
                listPlaylistContentsRequest.setPlaylistId(playlistId);
                listPlaylistContentsRequest.setMarker(marker);
                listPlaylistContentsRequest.setSort(sort);
                listPlaylistContentsRequest.setOrder(order);
                bscaAdapter.listPlaylistContents(listPlaylistContentsRequest);
            }
        }
        else
        {
            if (successfulListener != null)
            {
                Log.d(TAG, "loadPlaylistContents(): using cached data");
                successfulListener.onLoadComplete();
            }
        }
    }
    
    /**
     * Convenience overload that always shows the progress dialog.
     */
    public void loadAllFiles(Context context, Integer marker, String sort, String order,
        LoadSuccessfulListener successfulListener, LoadFailedListener failedListener)
    {
        loadAllFiles(context, marker, sort, order, successfulListener, failedListener, true);
    }
    
    /**
     * Loads one page of all files with the same paging and caching rules as loadAllMedia, applied
     * to the FILES flag, the cached file list and the all-files total.
     */
    public void loadAllFiles(Context context, Integer marker, String sort, String order,
        LoadSuccessfulListener successfulListener, LoadFailedListener failedListener,
        boolean showProgressDialog)
    {
        if (marker == null)
        {
            marker = 0;
        }
        final int finalMarker = marker;
        
        boolean markerPastCache = (customer.getCachedAllFiles() == null) || (marker >= customer.getCachedAllFiles().size());
        boolean markerPastTotal;

        // If the total value is zero, it means we have not made a call to the backend yet. Because
        // of this, all media values are allowed until that call takes place.
        if (customer.getAllFilesTotal() <= 0)
        {
            markerPastTotal = false;
        }
        else if (marker >= customer.getAllFilesTotal())
        {
            markerPastTotal = true;
        }
        else
        {
            markerPastTotal = false;
        }
        
        // As in the other paged loaders, isCacheStale only runs when the FILES flag is clear and a
        // file list is cached, because the && chain stops at the first false term.
        boolean canUseCachedData = !customer.isModelTypeStale(Customer.ModelType.FILES)
            && customer.getCachedAllFiles() != null
            && !isCacheStale(context)
            && !(markerPastCache && !markerPastTotal);

        if (!canUseCachedData)
        {
            String id = "loadAllFiles"+marker+sort+order;
            boolean register = listenerManager.addListeners(id, successfulListener, failedListener);
            if (!register)
            {
                Log.d(TAG, "loadAllFiles(): loading data from UCM");

                BSCAAdapter bscaAdapter = new BSCAAdapter(context, showProgressDialog);
                BSCAAdapter.OnActionListener actionListener = new BSCAAdapter.OnActionListener() {
                    @Override
                    public void onActionComplete(Action action)
                    {
                        if(action instanceof ListAllFiles)
                        {
                            ListAllFiles listAllFiles = (ListAllFiles) action;
                            if (action.isSuccessful())
                            {
                                lastModelRefreshTimestamp = System.currentTimeMillis();
                                customer.setModelTypeStale(Customer.ModelType.FILES, false);
                                List<File> cachedFiles = listAllFiles.getResponse().getFiles();
                                // The server total is stored for later markerPastTotal checks,
                                // then the page is cached at finalMarker.
                                customer.setAllFilesTotal(listAllFiles.getResponse().getTotal());
                                customer.cacheAllFiles(cachedFiles, finalMarker);
                            }
                            listenerManager.finishOperation(id, action);
                        }
                    }
                };
                bscaAdapter.setOnActionListener(actionListener);
                ListAllFiles.Request listAllFilesRequest = new ListAllFiles.Request();
                listAllFilesRequest.setMarker(marker);
                listAllFilesRequest.setSort(sort);
                listAllFilesRequest.setOrder(order);
                bscaAdapter.listAllFiles(listAllFilesRequest);
            }
        }
        else
        {
            if (successfulListener != null)
            {
                Log.d(TAG, "loadAllFiles(): using cached data");
                successfulListener.onLoadComplete();
            }
        }
    }
    
    /**
     * Convenience overload that always shows the progress dialog.
     */
    public void loadFolders(Context context, LoadSuccessfulListener successfulListener,
        LoadFailedListener failedListener)
    {
        loadFolders(context, successfulListener, failedListener, true);
    }
    
    /**
     * Loads the folder map; only the FILES flag and the shared timestamp decide. Every call uses
     * the fixed key loadFolders, and a call whose addListeners returns true sends nothing.
     */
    public void loadFolders(Context context, LoadSuccessfulListener successfulListener,
        LoadFailedListener failedListener, boolean showProgressDialog)
    {
        boolean canUseCachedData = !customer.isModelTypeStale(Customer.ModelType.FILES) && !isCacheStale(context);

        if (!canUseCachedData)
        {
            String id = "loadFolders";
            boolean register = listenerManager.addListeners(id, successfulListener, failedListener);
            if (!register)
            {
                Log.d(TAG, "loadFolders(): loading data from UCM");
                BSCAAdapter bscaAdapter = new BSCAAdapter(context, showProgressDialog);
                BSCAAdapter.OnActionListener actionListener = new BSCAAdapter.OnActionListener() {
                    @Override
                    public void onActionComplete(Action action)
                    {
                        if(action instanceof RetrieveAllFolders)
                        {
                            RetrieveAllFolders listFolders = (RetrieveAllFolders) action;
                            if (action.isSuccessful())
                            {
                                lastModelRefreshTimestamp = System.currentTimeMillis();
                                // Folders share the FILES flag with loadAllFiles and
                                // loadFolderContents, so a successful load of any of them clears
                                // it for all three.
                                customer.setModelTypeStale(Customer.ModelType.FILES, false);
                                Map<String, Folder> cachedFolders = listFolders.getResponse().getFolders();
                                customer.setFolders(cachedFolders);
                            }
                            listenerManager.finishOperation(id, action);
                        }
                    }
                };
                bscaAdapter.setOnActionListener(actionListener);
        
                RetrieveAllFolders.Request listFoldersRequest = new RetrieveAllFolders.Request();
                bscaAdapter.retrieveAllFolders(listFoldersRequest);
            }
        }
        else
        {
            if (successfulListener != null)
            {
                Log.d(TAG, "loadFolders(): using cached data");
                successfulListener.onLoadComplete();
            }
        }
    }
    
    /**
     * Convenience overload that always shows the progress dialog.
     */
    public void loadFolderContents(Context context, String folderId, Integer marker, String sort, String order,
        LoadSuccessfulListener successfulListener, LoadFailedListener failedListener)
    {
        loadFolderContents(context, folderId, marker, sort, order, successfulListener, failedListener, true);
    }
    
    /**
     * Paged load of one folder's files. The total comes from the count of the folder held by the
     * customer; an unknown folder or one with no cached contents always fetches. The reply's total
     * is not stored here.
     */
    public void loadFolderContents(Context context, String folderId, Integer marker, String sort, String order,
        LoadSuccessfulListener successfulListener, LoadFailedListener failedListener,
        boolean showProgressDialog)
    {
        if (marker == null)
        {
            marker = 0;
        }
        final int finalMarker = marker;
        
        List<File> existingFiles = customer.getCachedFolderContents(folderId);

        boolean markerPastCache = (existingFiles == null) || (marker >= existingFiles.size());
        // False whenever the folder is unknown; with count 12, marker 12 gives true and, combined
        // with a cached list, lets the cache be used.
        boolean markerPastTotal = customer.getFolder(folderId) != null
            && (marker >= customer.getFolder(folderId).getCount());
        
        boolean canUseCachedData = !customer.isModelTypeStale(Customer.ModelType.FILES)
            && customer.getFolder(folderId) != null && existingFiles != null
            && !isCacheStale(context)
            && !(markerPastCache && !markerPastTotal);

        if (!canUseCachedData)
        {
            // The folder id is part of the key, so different folders never share a registration.
            String id = "loadFolderContents"+folderId+marker+sort+order;
            boolean register = listenerManager.addListeners(id, successfulListener, failedListener);
            if (!register)
            {
                Log.d(TAG, "loadFolderContents(): loading data from UCM");
                BSCAAdapter bscaAdapter = new BSCAAdapter(context, showProgressDialog);
                BSCAAdapter.OnActionListener actionListener = new BSCAAdapter.OnActionListener() {
                    @Override
                    public void onActionComplete(Action action)
                    {
                        if(action instanceof ListFolderContents)
                        {
                            ListFolderContents listAlbumContents = (ListFolderContents) action;
                            if (action.isSuccessful())
                            {
                                lastModelRefreshTimestamp = System.currentTimeMillis();
                                customer.setModelTypeStale(Customer.ModelType.FILES, false);
                                List<File> cachedFiles = listAlbumContents.getResponse().getFiles();
                                // The folder id is read from the request inside the action, and
                                // the page is stored at finalMarker.
                                customer.cacheFolderContents(listAlbumContents.getRequest().getFolderId(), cachedFiles, finalMarker);
                            }
                            listenerManager.finishOperation(id, action);
                        }
                    }
                };
                bscaAdapter.setOnActionListener(actionListener);
                ListFolderContents.Request listFolderContentsRequest = new ListFolderContents.Request();
                listFolderContentsRequest.setFolderId(folderId);
                listFolderContentsRequest.setMarker(marker);
                listFolderContentsRequest.setSort(sort);
                listFolderContentsRequest.setOrder(order);
                bscaAdapter.listFolderContents(listFolderContentsRequest);
            }
        }
        else
        {
            if (successfulListener != null)
            {
                Log.d(TAG, "loadFolderContents(): using cached data");
                successfulListener.onLoadComplete();
            }
        }
    }

    /**
     * Loads share history for recipientType. This path does not use the listener manager: each
     * non-cached call sends its own request and the callback invokes successfulListener or
     * failedListener directly. recipientType is only sent with the request; the cache test does
     * not look at it.
     */
    public void loadShareHistory(Context context, String recipientType, LoadSuccessfulListener successfulListener, 
            LoadFailedListener failedListener, boolean showProgressDialog) 
    {
        List<ShareHistory> existingShareHistory = customer.getShareHistoryList();
        
        boolean canUseCachedData = 
            !customer.isModelTypeStale(Customer.ModelType.SHARE_HISTORY)
            && existingShareHistory != null
            && !isCacheStale(context);
        
        if (!canUseCachedData)
        {
            BSCAAdapter bscaAdapter = new BSCAAdapter(context, showProgressDialog);
            BSCAAdapter.OnActionListener actionListener = new BSCAAdapter.OnActionListener() {
                @Override
                public void onActionComplete(Action action) {
                    if(action instanceof RetrieveShareHistory)
                    {
                        RetrieveShareHistory retrieveShareHistoryAction = (RetrieveShareHistory) action;
                        if (action.isSuccessful())
                        {
                            lastModelRefreshTimestamp = System.currentTimeMillis();
                            customer.setModelTypeStale(Customer.ModelType.SHARE_HISTORY, false);
                            
                            // The reply list passes through ShareHistory.sortAndPrune before
                            // caching, so the cached list and the logged size are those of the
                            // pruned result.
                            List<ShareHistory> sharedItems = ShareHistory.sortAndPrune(retrieveShareHistoryAction.getResponse().getShareHistory());
                            customer.cacheShareHistory(sharedItems);
                            Log.d(TAG, "Sorted and pruned a shareHistory list of size:"+sharedItems.size());
                            if (successfulListener != null)
                            {
                                successfulListener.onLoadComplete();
                            }
                        }
                        else
                        {
                            // On failure the cached list and the stale flag are left as they were,
                            // and the failed action is passed to the listener.
                            if (failedListener != null)
                            {
                                failedListener.onLoadFailed(action);
                            }
                        }
                    }
                }
            };
        
            bscaAdapter.setOnActionListener(actionListener);
        
            RetrieveShareHistory.Request retrieveShareHistoryRequest = new RetrieveShareHistory.Request();
            retrieveShareHistoryRequest.setRecipientType(recipientType);
            
            bscaAdapter.retrieveShareHistory(retrieveShareHistoryRequest);
        }
        else
        {
            if (successfulListener != null)
            {
                successfulListener.onLoadComplete();
            }
        }
        
    }
    
    /**
     * Rebuilds the recent-uploads stream from the timeline reply last saved by
     * cacheGetTimelineResponse, with no network call. When nothing is saved for the current user,
     * neither listener is called. A stored string Gson cannot parse reports failure with a null
     * action, which LoadFailedListener allows.
     */
    public void loadTimelineFromCache(Context context, LoadSuccessfulListener successfulListener, 
        LoadFailedListener failedListener, boolean showProgressDialog)
    {
        try
        {
            GetTimeline.Response cachedResponse = retrieveCachedGetTimelineResponse(context);
            if (cachedResponse != null)
            {
                // Goes through the same path as a live reply, so the customer's existing stream is
                // cleared and refilled from the saved lists.
                addObjectsToRecentUploads(cachedResponse.getMedia(), cachedResponse.getTracks(), cachedResponse.getFiles(), context);

                if(successfulListener != null)
                {
                    successfulListener.onLoadComplete();
                }
            }
        }
        catch (JsonParseException ex)
        {
            Log.e(TAG, "An error occurred while deserializing cached timeline data", ex);
            if (failedListener != null)
            {
                failedListener.onLoadFailed(null);
            }
        }
    }
    
    /**
     * Fetches the timeline when the TIMELINE flag is set, no stream items exist, or the 15-minute
     * window has passed. On success the stream is rebuilt from the reply's media, tracks and files
     * and the reply is saved as JSON for loadTimelineFromCache. All calls share the fixed key
     * loadTimeline.
     */
    public void loadTimeline(Context context, LoadSuccessfulListener successfulListener,
        LoadFailedListener failedListener, boolean showProgressDialog)
    {
        List<StreamItem> existingStreamItems = customer.getStreamItems();
        
        boolean canUseCachedData = !customer.isModelTypeStale(Customer.ModelType.TIMELINE)
            && existingStreamItems != null
            && !isCacheStale(context);
        
        if (!canUseCachedData)
        {
            String id = "loadTimeline";
            boolean register = listenerManager.addListeners(id, successfulListener, failedListener);
            if (!register)
            {
                BSCAAdapter bscaAdapter = new BSCAAdapter(context, showProgressDialog);
                BSCAAdapter.OnActionListener actionListener = new BSCAAdapter.OnActionListener() {
                    @Override
                    public void onActionComplete(Action action) {
                        if(action instanceof GetTimeline)
                        {
                            GetTimeline getTimelineAction = (GetTimeline) action;
                            if (action.isSuccessful())
                            {
                                lastModelRefreshTimestamp = System.currentTimeMillis();
                                customer.setModelTypeStale(Customer.ModelType.TIMELINE, false);
                                
                                addObjectsToRecentUploads(getTimelineAction.getResponse().getMedia(), 
                                    getTimelineAction.getResponse().getTracks(), 
                                    getTimelineAction.getResponse().getFiles(), 
                                    context);
                                
                                // Saved only after the stream has been rebuilt; if
                                // addObjectsToRecentUploads throws, nothing is saved and
                                // finishOperation is not reached.
                                cacheGetTimelineResponse(context, getTimelineAction.getResponse());
                            }
                            listenerManager.finishOperation(id, action);
                        }
                    }
                };
        
                bscaAdapter.setOnActionListener(actionListener);
        
                GetTimeline.Request getTimelineRequest = new GetTimeline.Request();
                bscaAdapter.getTimeline(getTimelineRequest);
            }
        }
        else
        {
            if (successfulListener != null)
            {
                successfulListener.onLoadComplete();
            }
        }
    }
    
    /**
     * Serialises the whole reply with the shared Gson configuration and stores it under
     * prefCachedTimeline for the current user id. The context must belong to a
     * DigitalLockerApplication for the cast to succeed.
     */
    private void cacheGetTimelineResponse(Context context, GetTimeline.Response response)
    {
        Context appContext = context.getApplicationContext();
        Gson gson = GsonBuilderFactory.getGsonBuilder().create();
        String userId = ((DigitalLockerApplication)appContext).getUserID();
        String responseAsString = gson.toJson(response);
        UserPreferenceMetadata.setString(appContext, userId, "prefCachedTimeline", responseAsString);
    }
    
    /**
     * Returns null when no timeline string is stored for the user. A malformed string makes Gson
     * throw a JsonParseException subtype, which propagates to loadTimelineFromCache.
     */
    private GetTimeline.Response retrieveCachedGetTimelineResponse(Context context)
    {
        GetTimeline.Response response = null;
        Context appContext = context.getApplicationContext();
        String userId = ((DigitalLockerApplication)appContext).getUserID();
        String cachedTimelineString = UserPreferenceMetadata.getString(appContext, userId, "prefCachedTimeline");
        if (cachedTimelineString != null)
        {
            Gson gson = GsonBuilderFactory.getGsonBuilder().create();
            response = gson.fromJson(cachedTimelineString, GetTimeline.Response.class);
        }
        return response;
    }
    
    /**
     * Replaces the customer's stream with one StreamItem per media, track and file, in that order.
     * Each object is first passed through customer.addMedia, addTrack or addFile, and the returned
     * instance becomes the stream item's source. None of the three lists may be null, since each
     * is iterated directly and a null list throws NullPointerException.
     */
    protected void addObjectsToRecentUploads(List<Media> mediaObjects, List<Track> tracks, 
        List<File> files, Context context)
    {
        // Clearing first means the stream holds only this reply's items, never a mix with an
        // earlier timeline.
        customer.removeAllStreamItem();
        
        for (Media mediaItem : mediaObjects)
        {
            // The loop variable is replaced by what addMedia returns, so both the display item and
            // the stream item are built from that instance rather than the reply object.
            mediaItem = customer.addMedia(mediaItem);
            MediaItem item = getMediaItem(mediaItem);
            // The stream item is dated by the item's date added, which getMediaItem takes from the
            // creation date; its id is the same as the display item's id.
            StreamItem streamItem = new StreamItem(null, item, item.getDateAdded());
            streamItem.setId(item.getId());
            streamItem.setBscaFile(mediaItem);
            customer.addStreamItem(streamItem, false);
        }
        
        for (Track trackItem : tracks)
        {
            // As with media, the instance returned by addTrack is the one the display item and
            // stream item use.
            trackItem = customer.addTrack(trackItem);
            MediaItem item = getMediaItem(trackItem, context);
            StreamItem streamItem = new StreamItem(null, item, item.getDateAdded());
            streamItem.setId(item.getId());
            streamItem.setBscaFile(trackItem);
            customer.addStreamItem(streamItem, false);
        }
        
        // Timeline files are reclassified by format: music becomes a Track, video or photo becomes
        // a Media, and anything else stays a plain File. The checks run in that order, so a format
        // accepted by more than one test takes the first branch.
        for (File fileItem : files)
        {
            MediaItem item = getMediaItem(fileItem, context);
            boolean showImageOverlay = false;
            boolean showVideoOverlay = false;
            
            String format = fileItem.getFormat();
            
            if (MusicCursor.isMusic(format))
            {
                // A music file is copied into a new Track so the customer stores it as a track;
                // the display item keeps the file-type icon decoded by getMediaItem(File) but is
                // relabelled track.
                Track track = getTrack(fileItem);
                fileItem = customer.addTrack(track);
                item.setMimeType("track");
            }
            else if (MediaCursor.isVideo(format))
            {
                Media media = customer.addMedia(getMedia(fileItem));
                fileItem = media;
                item.setMimeType("video");
                // For video and photo the decoded file icon is dropped and the medium preview URL
                // of the stored media is used as the thumbnail source instead.
                item.setThumbnailUrl(MediaCursor.getMediumPreviewUrl(media));
                item.setThumbnail(null);
                showImageOverlay = true;
                // Videos get both overlays, photos only the image overlay, and music and other
                // files neither.
                showVideoOverlay = true;
            }
            else if (MediaCursor.isPhoto(format))
            {
                Media media = customer.addMedia(getMedia(fileItem));
                fileItem = media;
                item.setMimeType("photo");
                item.setThumbnailUrl(MediaCursor.getMediumPreviewUrl(media));
                item.setThumbnail(null);
                showImageOverlay = true;
            }
            else
            {
                // Non-media files are stored as plain files and keep the file label and icon set
                // by getMediaItem(File).
                fileItem = customer.addFile(fileItem);
            }
            
            StreamItem streamItem = new StreamItem(null, item, item.getDateAdded());
            streamItem.setId(item.getId());
            streamItem.setBscaFile(fileItem);
            streamItem.setShowImageOverlay(showImageOverlay);
            streamItem.setShowVideoOverlay(showVideoOverlay);
            customer.addStreamItem(streamItem, false);
        }
    }
    
    /**
     * Copies a plain File's fields into a new Media via copyFile so it can be added to the
     * customer as media.
     */
    private Media getMedia(File file)
    {
        Media media = new Media();
        copyFile(file, media);
        return media;
    }
    
    /**
     * Copies a plain File's fields into a new Track via copyFile so it can be added to the
     * customer as a track.
     */
    private Track getTrack(File file)
    {
        Track track = new Track();
        copyFile(file, track);
        return track;
    }
    
    /**
     * Passes twelve getter values from from to the matching setters on to; any other field the
     * target type declares keeps whatever value its constructor gave it.
     */
    private void copyFile(File from, File to)
    {
        to.setContentSize(from.getContentSize());
        to.setCreationDate(from.getCreationDate());
        to.setDescription(from.getDescription());
        to.setExtension(from.getExtension());
        to.setFormat(from.getFormat());
        to.setId(from.getId());
        to.setMetadata(from.getMetadata());
        to.setName(from.getName());
        to.setPreviews(from.getPreviews());
        to.setShared(from.isShared());
        to.setUrl(from.getUrl());
        to.setMimeType(from.getMimeType());
    }
    
    /**
     * Builds the display item for a media object. The creation date fills date added, modified and
     * uploaded, the type is always labelled photo here, and the thumbnail URL is the medium
     * preview URL.
     */
    protected MediaItem getMediaItem(Media p_media)
    {
        MediaItem mediaItem = new MediaItem();
        mediaItem.setId(p_media.getId());
        mediaItem.setDateAdded(p_media.getCreationDate());
        mediaItem.setDateModified(p_media.getCreationDate());
        mediaItem.setDateUploaded(p_media.getCreationDate());
        mediaItem.setDisplayName(p_media.getName());
        mediaItem.setMimeType("photo");
        mediaItem.setSize(p_media.getContentSize());
        mediaItem.setTitle(p_media.getName());
        mediaItem.setThumbnailUrl(MediaCursor.getMediumPreviewUrl(p_media));
        return mediaItem;
    }
    
    /**
     * Builds the display item for a track; the creation date fills all three dates and the
     * thumbnail is the bundled default song image, decoded anew on each call.
     */
    protected MediaItem getMediaItem(Track p_track, Context context)
    {
        MediaItem mediaItem = new MediaItem();
        mediaItem.setId(p_track.getId());
        mediaItem.setDateAdded(p_track.getCreationDate());
        mediaItem.setDateModified(p_track.getCreationDate());
        mediaItem.setDateUploaded(p_track.getCreationDate());
        mediaItem.setDisplayName(p_track.getName());
        mediaItem.setMimeType("track");
        mediaItem.setSize(p_track.getContentSize());
        mediaItem.setTitle(p_track.getName());
        mediaItem.setThumbnail(BitmapFactory.decodeResource(context.getResources(), R.drawable.song_default));
        return mediaItem;
    }
    
    /**
     * Builds the display item for a generic file, with a thumbnail decoded from the file-type icon
     * FileCursor picks, using the app's bitmap options. An OutOfMemoryError while decoding is
     * logged and the item is returned without a thumbnail, so one failed image does not abort the
     * timeline build.
     */
    protected MediaItem getMediaItem(File p_file, Context context)
    {
        MediaItem mediaItem = new MediaItem();
        mediaItem.setId(p_file.getId());
        mediaItem.setDateAdded(p_file.getCreationDate());
        mediaItem.setDateModified(p_file.getCreationDate());
        mediaItem.setDateUploaded(p_file.getCreationDate());
        mediaItem.setDisplayName(p_file.getName());
        mediaItem.setMimeType("file");
        mediaItem.setSize(p_file.getContentSize());
        mediaItem.setTitle(p_file.getName());
        int iconId = FileCursor.getFiletypeIcon(p_file);
        try
        {
            mediaItem.setThumbnail(BitmapFactory.decodeResource(context.getResources(),
                iconId, BitmapOptimizer.getDLBitmapOptions()));
        }
        catch(OutOfMemoryError e)
        {
            Log.e(TAG, "OutOfMemoryError while loading bitmap", e);
        }
        return mediaItem;
    }
    
    /**
     * Interface definition for an event that will be triggered when the data in the model has been
     * refreshed and is safe to show.
     */
    public interface LoadSuccessfulListener
    {
        /**
         * Called when the model load has successfully completed and up-to-date data can be safely
         * pulled from the model and displayed.
         */
        public void onLoadComplete();
    }
    
    /**
     * Interface definition for an event that will be triggered when the data in the model failed
     * while trying to load.
     */
    public interface LoadFailedListener
    {
        /**
         * Called when there was an error while trying to load data into the model.
         * @param finishedAction the action that just finished, that threw the error. Can be null in cases
         * where no action was responsible for the error.
         */
        public void onLoadFailed(Action finishedAction);
    }

}
