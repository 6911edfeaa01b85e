/*
 * Turns the app's locker requests into BSCA Action objects and sends each through one private
 * dispatcher, runTask. runTask fills a request's null device info, session token and user from
 * static defaults, then checks connectivity. When disconnected, it marks the action failed, may
 * show one shared offline dialog and calls the listener at once. Otherwise it wraps the action in
 * a BSCAActionTask that it either executes or, while actions are blocked, queues for
 * unblockBlockedActions or discardBlockedActions. The defaults, the block flag and queue, the
 * dialog reference and the listener-registration flag are static and shared by every instance. A
 * few calls can answer from bundled JSON instead.
 */
package com.att.android.digitallocker.remote;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.model.CachingModelLoader;
import com.att.android.digitallocker.remote.tasks.BSCAActionTask;
import com.att.android.digitallocker.utils.ConnectionMonitor;
import com.att.android.digitallocker.utils.DialogBuilder;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.account.DeleteSNSAccount;
import com.att.eds.digitallocker.bsca.actions.account.GetAccountUsage;
import com.att.eds.digitallocker.bsca.actions.account.GetOAuthUrl;
import com.att.eds.digitallocker.bsca.actions.account.GetSNSAccounts;
import com.att.eds.digitallocker.bsca.actions.account.SaveSNSAccount;
import com.att.eds.digitallocker.bsca.actions.account.SendTNValidationPin;
import com.att.eds.digitallocker.bsca.actions.account.ValidateTN;
import com.att.eds.digitallocker.bsca.actions.app.GetConfiguration;
import com.att.eds.digitallocker.bsca.actions.app.GetProperties;
import com.att.eds.digitallocker.bsca.actions.billing.GetPaymentInfo;
import com.att.eds.digitallocker.bsca.actions.data.CreateBrowserUploadTicket;
import com.att.eds.digitallocker.bsca.actions.data.DeleteFile;
import com.att.eds.digitallocker.bsca.actions.files.AddFiles;
import com.att.eds.digitallocker.bsca.actions.files.CreateFolder;
import com.att.eds.digitallocker.bsca.actions.files.DeleteFolder;
import com.att.eds.digitallocker.bsca.actions.files.ListAllFiles;
import com.att.eds.digitallocker.bsca.actions.files.ListFolderContents;
import com.att.eds.digitallocker.bsca.actions.files.RemoveFiles;
import com.att.eds.digitallocker.bsca.actions.files.RetrieveAllFolders;
import com.att.eds.digitallocker.bsca.actions.files.UpdateFile;
import com.att.eds.digitallocker.bsca.actions.files.UpdateFolder;
import com.att.eds.digitallocker.bsca.actions.media.AddMediaObjects;
import com.att.eds.digitallocker.bsca.actions.media.CreateAlbum;
import com.att.eds.digitallocker.bsca.actions.media.DeleteAlbum;
import com.att.eds.digitallocker.bsca.actions.media.ListAlbumContents;
import com.att.eds.digitallocker.bsca.actions.media.ListAlbums;
import com.att.eds.digitallocker.bsca.actions.media.ListAllMedia;
import com.att.eds.digitallocker.bsca.actions.media.RemoveAlbumMediaObjects;
import com.att.eds.digitallocker.bsca.actions.media.UpdateAlbum;
import com.att.eds.digitallocker.bsca.actions.media.UpdateMediaObject;
import com.att.eds.digitallocker.bsca.actions.music.AddTracksToPlaylist;
import com.att.eds.digitallocker.bsca.actions.music.CreatePlaylist;
import com.att.eds.digitallocker.bsca.actions.music.DeletePlaylist;
import com.att.eds.digitallocker.bsca.actions.music.ListAllTracks;
import com.att.eds.digitallocker.bsca.actions.music.ListPlaylistContents;
import com.att.eds.digitallocker.bsca.actions.music.ListPlaylists;
import com.att.eds.digitallocker.bsca.actions.music.RemoveTracks;
import com.att.eds.digitallocker.bsca.actions.music.UpdatePlaylist;
import com.att.eds.digitallocker.bsca.actions.music.UpdateTrack;
import com.att.eds.digitallocker.bsca.actions.registration.GetCaptcha;
import com.att.eds.digitallocker.bsca.actions.registration.GetRestrictedUserProfile;
import com.att.eds.digitallocker.bsca.actions.registration.GetTermsAndConditions;
import com.att.eds.digitallocker.bsca.actions.registration.GetUserProfile;
import com.att.eds.digitallocker.bsca.actions.registration.RegisterUser;
import com.att.eds.digitallocker.bsca.actions.registration.ResetPassword;
import com.att.eds.digitallocker.bsca.actions.registration.SendUserId;
import com.att.eds.digitallocker.bsca.actions.registration.SendValidationEmail;
import com.att.eds.digitallocker.bsca.actions.registration.UpdateUserPrimaryEmail;
import com.att.eds.digitallocker.bsca.actions.registration.UpdateUserProfile;
import com.att.eds.digitallocker.bsca.actions.registration.UpdateUserRequiredInfo;
import com.att.eds.digitallocker.bsca.actions.registration.ValidateEmail;
import com.att.eds.digitallocker.bsca.actions.search.SearchFiles;
import com.att.eds.digitallocker.bsca.actions.search.SearchMedia;
import com.att.eds.digitallocker.bsca.actions.search.SearchTracks;
import com.att.eds.digitallocker.bsca.actions.security.LoginWithToken;
import com.att.eds.digitallocker.bsca.actions.security.LoginWithUserId;
import com.att.eds.digitallocker.bsca.actions.security.Logout;
import com.att.eds.digitallocker.bsca.actions.sharing.GetSharingRecipients;
import com.att.eds.digitallocker.bsca.actions.sharing.RemoveShare;
import com.att.eds.digitallocker.bsca.actions.sharing.RetrieveShareHistory;
import com.att.eds.digitallocker.bsca.actions.sharing.ShareContentViaEmail;
import com.att.eds.digitallocker.bsca.actions.sharing.ShareContentViaSNS;
import com.att.eds.digitallocker.bsca.actions.subscription.CancelSubscription;
import com.att.eds.digitallocker.bsca.actions.subscription.GetPaymentUrl;
import com.att.eds.digitallocker.bsca.actions.subscription.GetSubscription;
import com.att.eds.digitallocker.bsca.actions.subscription.UpdateSubscription;
import com.att.eds.digitallocker.bsca.actions.timeline.GetTimeline;
import com.att.eds.digitallocker.bsca.model.Album;
import com.att.eds.digitallocker.bsca.model.DeviceInfo;
import com.att.eds.digitallocker.bsca.model.Folder;
import com.att.eds.digitallocker.bsca.model.Playlist;
import com.att.eds.digitallocker.bsca.model.ShareHistory;
import com.att.eds.digitallocker.bsca.model.Subscription;
import com.att.eds.digitallocker.json.GsonBuilderFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BSCAAdapter extends BaseAdapter {

        /**
         * Log tag used when a raw resource cannot be read and when a task is queued while actions
         * are blocked.
         */
        private static final String TAG = "DigitalLocker.BSCAAdapter";

        /**
         * Listener given to every task this instance creates, and called directly on the offline
         * and mock paths. It may be null, and then those paths skip the callback. runTask reads it
         * when a call is made, so set it before issuing requests you want reported.
         */
        private OnActionListener mOnActionListener;

        /**
         * When true, listAlbums, listAllMedia, getTimeline, loginWithUserId, retrieveShareHistory,
         * both getUserProfile variants, both getRestrictedUserProfile variants and getSNSAccounts
         * answer from raw JSON resources via mockRunTask. That path skips the network, the offline
         * check and the block queue.
         */
        private boolean USE_MOCK_RESPONSES = false;
        /**
         * Handed unchanged to each BSCAActionTask built in runTask; the two-argument constructor
         * is the way to turn it off for an instance.
         */
        private boolean mShowProgressDialog = true; // let's show this by
                                                    // default

        static private DeviceInfo defaultDeviceInfo = null;

        /**
         * Shared by all instances; runTask copies it into any request whose user is null, so while
         * this is null such requests keep a null user.
         */
        static private String defaultUserId = null;
        /**
         * Copied by runTask into any request whose session token is null; until
         * setDefaultSessionToken is called the copied value is this initial one.
         */
        static private String defaultSessionToken = "";
        /**
         * Weak reference to the one offline dialog shared by all instances; this static field
         * alone does not keep the dialog reachable. runTask builds a new dialog only when this is
         * null, cleared or not showing.
         */
        static private WeakReference<Dialog> dialog;

        /**
         * Receives each finished Action. On the offline path the action arrives marked
         * unsuccessful with an error code. On the mock path it carries the parsed response when
         * the resource could be read.
         */
        public interface OnActionListener {

                public void onActionComplete(Action action);
        }

        // actions can be blocked: while blocked they are queued for deferred
        // invocation, and the queue can later be run or discarded
        static private Boolean shouldBlockActions = false;
        /**
         * Tasks created while blocked, kept in arrival order. unblockBlockedActions executes them
         * in that order and discardBlockedActions drops them. Access is guarded by the class lock,
         * which the static synchronized methods and runTask's synchronized block share.
         */
        static private List<BSCAActionTask> blockedActionQueue = new ArrayList<BSCAActionTask>();

        /**
         * The context is stored for building tasks, reading raw resources, checking airplane mode
         * and showing the offline dialog; the offline dialog appears only if it is an Activity.
         */
        public BSCAAdapter(Context context, boolean showProgressDialog) {

                mContext = context;
                mShowProgressDialog = showProgressDialog;

        }

        /**
         * Progress dialog on by default.
         */
        public BSCAAdapter(Context context) {
                this(context, true);
        }

        /**
         * Flips to true once, under the class lock, so the static connection listener is
         * registered with ConnectionMonitor a single time for all instances.
         */
        static private boolean connectionListenerRegistered = false;

        /**
         * The first call registers a single shared listener with ConnectionMonitor; later calls
         * do nothing. When the network comes back as MOBILE or WIFI, the listener dismisses the
         * shared offline dialog if it is still showing. Other network states leave the dialog
         * open.
         */
        private void createConnectionMonitorLisener() {
                // Testing and setting the flag inside the lock means only one caller can get past
                // it. The registration call then runs outside the lock, so the lock is not held
                // during ConnectionMonitor's work.
                synchronized (BSCAAdapter.class) {
                        if (connectionListenerRegistered)
                                return;
                        connectionListenerRegistered = true;
                }
                ConnectionMonitor.registerListener(connectionChangeListener);
        }

        /**
         * Static, so it can reach only the static dialog field and no adapter instance; one
         * listener serves the dialog shown by whichever instance created it.
         */
        static private final ConnectionMonitor.ConnectionChangeListener connectionChangeListener = new ConnectionMonitor.ConnectionChangeListener() {

                        @Override
                        public void onConnectionChanged(ConnectionMonitor.NetworkState newNetworkState) {
                                if (newNetworkState == ConnectionMonitor.NetworkState.MOBILE
                                                || newNetworkState == ConnectionMonitor.NetworkState.WIFI) {

                                        // Checks the reference, the referent and whether it is
                                        // showing, because the dialog may never have been created,
                                        // may have been collected, or may already be closed by one
                                        // of its buttons.
                                        if (dialog != null && dialog.get() != null
                                                        && dialog.get().isShowing()) {
                                                dialog.get().dismiss();
                                        }
                                }
                        }
                };

        /**
         * After this, runTask queues each task it creates instead of executing it, until
         * unblockBlockedActions or discardBlockedActions. Calls made while disconnected are still
         * reported at once, because the block check sits only on the connected branch.
         */
        public synchronized static void blockActions() {
                shouldBlockActions = true;
        }

        /**
         * Reads the flag under the class lock, so the result matches the state runTask sees at
         * that moment.
         */
        public synchronized static boolean areActionsBeingBlocked() {
                return shouldBlockActions;
        }

        /**
         * Executes the queued tasks in enqueue order while holding the class lock, then empties
         * the queue and clears the flag. A concurrent runTask waits on the same lock and then
         * finds the flag cleared, so it runs its task directly rather than adding it after the
         * drain.
         */
        public synchronized static void unblockBlockedActions() {
                for (BSCAActionTask queuedAction : blockedActionQueue)
                        queuedAction.execute();
                // Cleared after the loop, not inside it, because removing from the list during the
                // for-each would throw ConcurrentModificationException.
                blockedActionQueue.clear();
                shouldBlockActions = false;
        }

        /**
         * Drops the queued tasks without executing any of them and lowers the flag. With
         * finishActivities true, every queued task whose context is an Activity has that Activity
         * finished, once per task. An Activity that queued two tasks therefore gets finish called
         * twice.
         */
        public synchronized static void discardBlockedActions(boolean finishActivities) {
                if (finishActivities) {
                        for (BSCAActionTask queuedAction : blockedActionQueue) {
                                // finish the activity that started the queued action, if any
                                if (queuedAction.getContext() instanceof Activity)
                                        ((Activity) queuedAction.getContext()).finish();
                        }
                }

                // before discarding the blockedActionQueue, remove all cached
                // model listeners
                CachingModelLoader.clearAllListeners();

                // Emptying the queue and lowering the flag happen after the listener clear, so new
                // calls after this method returns run immediately.
                blockedActionQueue.clear();
                shouldBlockActions = false;
        }

        /**
         * Affects only tasks created after this call, since runTask hands the current listener to
         * each new task; tasks already queued keep the listener they were built with.
         */
        public void setOnActionListener(OnActionListener listener) {
                mOnActionListener = listener;
        }

        public OnActionListener getOnBSCAActionListener() {
                return mOnActionListener;
        }

        /**
         * runTask copies this into requests without device info. getForgotUserNamePasswordUrl and
         * getConfigurationData set it on their request even when one is already present.
         */
        public synchronized static void setDefaultDeviceInfo(DeviceInfo deviceInfo) {
                defaultDeviceInfo = deviceInfo;
        }

        /**
         * Used only for requests whose token is still null when runTask sees them; requests that
         * already carry a token keep it.
         */
        public synchronized static void setDefaultSessionToken(String sessionToken) {
                defaultSessionToken = sessionToken;
        }

        /**
         * Read by runTask for any request without a user.
         */
        public synchronized static void setDefaultUserId(String userId) {
                defaultUserId = userId;
        }

        public synchronized static DeviceInfo getDefaultDeviceInfo() {
                return defaultDeviceInfo;
        }

        public synchronized static String getDefaultSessionToken() {
                return defaultSessionToken;
        }

        public synchronized static String getDefaultUserId() {
                return defaultUserId;
        }

        /**
         * Sends the caller's request as given; the defaults are then filled in by runTask.
         */
        public void registerUser(RegisterUser.Request registerUserRequest) {
                RegisterUser registerUserAction = new RegisterUser();
                registerUserAction.setRequest(registerUserRequest);
                runTask(registerUserAction, "Registering User");
        }

        // ============================== albums
        // =============================================
        public void createAlbum(Album album) {
                // Builds a fresh Album with only the name and a description from the argument, so
                // no other field of the argument is sent.
                CreateAlbum createAlbumAction = new CreateAlbum();
                CreateAlbum.Request createAlbumRequest = new CreateAlbum.Request();
                Album theAlbum = new Album();
                theAlbum.setName(album.getName());
                // Only null falls back to the name. An album named "Trip" with a null description
                // is sent with description "Trip", while an empty description is kept as it is.
                theAlbum.setDescription(album.getDescription() != null ? album.getDescription() : album.getName());
                createAlbumRequest.setAlbum(theAlbum);
                createAlbumAction.setRequest(createAlbumRequest);
                runTask(createAlbumAction, "Creating Album");
        }

        /**
         * One of the calls that can be answered from a bundled response.
         */
        public void listAlbums(ListAlbums.Request request) {
                ListAlbums listAlbumsAction = new ListAlbums();
                listAlbumsAction.setRequest(request);
                // In mock mode the listener is called on the calling thread before this method
                // returns, with no progress dialog, connectivity check or blocking.
                if (USE_MOCK_RESPONSES) {
                        mockRunTask(listAlbumsAction, R.raw.json_list_albums_response,
                                        ListAlbums.Response.class);
                } else {
                        runTask(listAlbumsAction, "Retrieving Albums");
                }
        }

        /**
         * Like most wrappers here, this puts the caller's request on a new action and leaves
         * defaults and dispatch to runTask.
         */
        public void deleteAlbum(DeleteAlbum.Request request) {
                DeleteAlbum deleteAlbumAction = new DeleteAlbum();
                deleteAlbumAction.setRequest(request);
                runTask(deleteAlbumAction, "Deleting Album");
        }

        public void updateAlbum(UpdateAlbum.Request request) {
                UpdateAlbum updateAlbumAction = new UpdateAlbum();
                updateAlbumAction.setRequest(request);
                runTask(updateAlbumAction, "Updating Album");
        }

        /**
         * The request is passed through untouched; its contents are the caller's responsibility.
         */
        public void listAlbumContents(ListAlbumContents.Request request) {
                ListAlbumContents listAlbumContentsAction = new ListAlbumContents();
                listAlbumContentsAction.setRequest(request);
                runTask(listAlbumContentsAction, "Retrieving Album Contents");
        }

        public void addMediaObjects(AddMediaObjects.Request request) {
                AddMediaObjects addMediaObjectsAction = new AddMediaObjects();
                addMediaObjectsAction.setRequest(request);
                runTask(addMediaObjectsAction, "Adding Media");
        }

        /**
         * Uses the media-list resource when mock mode is on and the network otherwise.
         */
        public void listAllMedia(ListAllMedia.Request request) {
                ListAllMedia listAllMediaAction = new ListAllMedia();
                listAllMediaAction.setRequest(request);
                if (USE_MOCK_RESPONSES) {
                        mockRunTask(listAllMediaAction, R.raw.json_list_all_media_response,
                                        ListAllMedia.Response.class);
                } else {
                        runTask(listAllMediaAction, "Retrieving Media List");
                }
        }

        public void removeAlbumMediaObjects(RemoveAlbumMediaObjects.Request request) {
                RemoveAlbumMediaObjects removeAlbumMediaObjectsAction = new RemoveAlbumMediaObjects();
                removeAlbumMediaObjectsAction.setRequest(request);
                runTask(removeAlbumMediaObjectsAction, "Removing Media");
        }

        public void updateMediaObject(UpdateMediaObject.Request request) {
                UpdateMediaObject updateMediaObjectAction = new UpdateMediaObject();
                updateMediaObjectAction.setRequest(request);
                runTask(updateMediaObjectAction, "Updating Media");
        }

        // ========================= playlists ===============================
        public void createPlaylist(Playlist playlist) {
                // Mirrors createAlbum: a new Playlist gets only the name and a description, which
                // falls back to the name when the given description is null.
                CreatePlaylist createPlaylistAction = new CreatePlaylist();
                CreatePlaylist.Request createPlaylistRequest = new CreatePlaylist.Request();
                Playlist thePlaylist = new Playlist();
                thePlaylist.setName(playlist.getName());
                // A playlist "Road" with a null description goes out with description "Road"; a
                // non-null description is used unchanged.
                thePlaylist.setDescription(playlist.getDescription() != null ? playlist.getDescription() : playlist.getName());
                createPlaylistRequest.setPlaylist(thePlaylist);
                createPlaylistAction.setRequest(createPlaylistRequest);
                runTask(createPlaylistAction, "Creating Playlist");
        }

        public void listPlaylists(ListPlaylists.Request request) {
                ListPlaylists listPlaylistsAction = new ListPlaylists();
                listPlaylistsAction.setRequest(request);
                runTask(listPlaylistsAction, "Retrieving Playlists");
        }

        public void deletePlaylist(DeletePlaylist.Request request) {
                DeletePlaylist deletePlaylistAction = new DeletePlaylist();
                deletePlaylistAction.setRequest(request);
                runTask(deletePlaylistAction, "Deleting Playlist");
        }

        public void updatePlaylist(UpdatePlaylist.Request request) {
                UpdatePlaylist updatePlaylistAction = new UpdatePlaylist();
                updatePlaylistAction.setRequest(request);
                runTask(updatePlaylistAction, "Updating Playlist");
        }

        public void listPlaylistContents(ListPlaylistContents.Request request) {
                ListPlaylistContents listPlaylistContents = new ListPlaylistContents();
                listPlaylistContents.setRequest(request);
                runTask(listPlaylistContents, "Retrieving Playlist Contents");
        }

        public void addTracksToPlaylist(AddTracksToPlaylist.Request request) {
                AddTracksToPlaylist addTracksToPlaylistAction = new AddTracksToPlaylist();
                addTracksToPlaylistAction.setRequest(request);
                runTask(addTracksToPlaylistAction, "Adding Tracks to Playlist");
        }

        // ================= tracks/music
        // ===============================================
        public void listAllTracks(ListAllTracks.Request request) {
                // Pass-through wrapper; the description string is what the task shows or logs.
                ListAllTracks listAllTracksAction = new ListAllTracks();
                listAllTracksAction.setRequest(request);
                runTask(listAllTracksAction, "Retrieving Tracks");
        }

        public void removeTracks(RemoveTracks.Request request) {
                RemoveTracks removeTracksAction = new RemoveTracks();
                removeTracksAction.setRequest(request);
                runTask(removeTracksAction, "Removing Tracks");
        }

        public void updateTrack(UpdateTrack.Request request) {
                UpdateTrack updateTrackAction = new UpdateTrack();
                updateTrackAction.setRequest(request);
                runTask(updateTrackAction, "Updating Track");
        }

        // ================================ Folders
        // ===============================================
        public void createFolder(Folder folder) {
                // Same pattern as createAlbum: a fresh Folder carries just the name and a
                // description that defaults to the name when null.
                CreateFolder createFolderAction = new CreateFolder();
                CreateFolder.Request createAlbumRequest = new CreateFolder.Request();
                Folder theFolder = new Folder();
                theFolder.setName(folder.getName());
                // Folder "Docs" with a null description is sent with description "Docs".
                theFolder.setDescription(folder.getDescription() != null ? folder.getDescription() : folder.getName());
                createAlbumRequest.setFolder(theFolder);
                createFolderAction.setRequest(createAlbumRequest);
                runTask(createFolderAction, "Creating Folder");
        }

        public void retrieveAllFolders(RetrieveAllFolders.Request request) {
                RetrieveAllFolders retrieveAllFoldersAction = new RetrieveAllFolders();
                retrieveAllFoldersAction.setRequest(request);
                runTask(retrieveAllFoldersAction, "Retrieving Folders");
        }

        public void deleteFolder(DeleteFolder.Request request) {
                DeleteFolder deleteFolderAction = new DeleteFolder();
                deleteFolderAction.setRequest(request);
                runTask(deleteFolderAction, "Deleting Folder");
        }

        public void updateFolder(UpdateFolder.Request request) {
                UpdateFolder updateFolderAction = new UpdateFolder();
                updateFolderAction.setRequest(request);
                runTask(updateFolderAction, "Updating Folder");
        }

        public void listFolderContents(ListFolderContents.Request request) {
                ListFolderContents listFolderContentsAction = new ListFolderContents();
                listFolderContentsAction.setRequest(request);
                runTask(listFolderContentsAction, "Retrieving Folder Contents");
        }

        public void addFiles(AddFiles.Request request) {
                AddFiles addFilesAction = new AddFiles();
                addFilesAction.setRequest(request);
                runTask(addFilesAction, "Adding Files");
        }

        public void listAllFiles(ListAllFiles.Request request) {
                ListAllFiles listAllFilesAction = new ListAllFiles();
                listAllFilesAction.setRequest(request);
                runTask(listAllFilesAction, "Retrieving List of Files");
        }

        public void removeFiles(RemoveFiles.Request request) {
                RemoveFiles removeFilesAction = new RemoveFiles();
                removeFilesAction.setRequest(request);
                runTask(removeFilesAction, "Removing Files");
        }

        public void updateFile(UpdateFile.Request request) {
                UpdateFile updateFileAction = new UpdateFile();
                updateFileAction.setRequest(request);
                runTask(updateFileAction, "Updating File");
        }

        // =============================== timeline
        // =================================================
        public void getTimeline(GetTimeline.Request request) {
                // Can be answered from the timeline resource in mock mode.
                GetTimeline getTimelineAction = new GetTimeline();
                getTimelineAction.setRequest(request);
                if (USE_MOCK_RESPONSES) {
                        mockRunTask(getTimelineAction, R.raw.json_get_timeline_response,
                                        GetTimeline.Response.class);
                } else {
                        runTask(getTimelineAction, "Retrieving Timeline (Recent Uploads)");
                }
        }

        // ============================ Search
        // ==============================================

        public void searchMedia(SearchMedia.Request request) {
                SearchMedia searchMediaAction = new SearchMedia();
                searchMediaAction.setRequest(request);
                runTask(searchMediaAction, "Searching Media");
        }

        public void searchTracks(SearchTracks.Request request) {
                SearchTracks searchTracksAction = new SearchTracks();
                searchTracksAction.setRequest(request);
                runTask(searchTracksAction, "Searching Tracks");
        }

        public void searchFiles(SearchFiles.Request request) {
                SearchFiles searchFilesAction = new SearchFiles();
                searchFilesAction.setRequest(request);
                runTask(searchFilesAction, "Searching Files");
        }

        // ==============================login
        // with user id=============================
        public BSCAActionTask loginWithUserId(LoginWithUserId.Request request) {
                // Returns a task so the caller can keep a handle. In mock mode that handle is a
                // placeholder built with null context, listener and action. When offline, runTask
                // returns null. While actions are blocked, the returned task is queued and not yet
                // executed.
                LoginWithUserId loginWithUserIdAction = new LoginWithUserId();
                loginWithUserIdAction.setRequest(request);
                return USE_MOCK_RESPONSES ? mockRunTask(loginWithUserIdAction,
                                R.raw.json_login_with_user_id_response, LoginWithUserId.Response.class)
                                : runTask(loginWithUserIdAction, "Login With User ID");
        }

        /**
         * Same return rules as loginWithUserId, without the mock branch: null when disconnected,
         * otherwise the executed or queued task.
         */
        public BSCAActionTask loginWithToken(LoginWithToken.Request request) {
                LoginWithToken action = new LoginWithToken();
                action.setRequest(request);
                return runTask(action, "Login with token");
        }

        public BSCAActionTask logout() {
                // The caller supplies nothing; the token, user and device info all come from
                // runTask's defaults.
                Logout.Request request = new Logout.Request();
                Logout action = new Logout();
                action.setRequest(request);
                return runTask(action, "Logout");
        }

        // ============================== Media upload
        // ========================================
        public void createBrowserUploadTicket(CreateBrowserUploadTicket.Request request) {
                // Pass-through; the ticket request content comes from the caller.
                CreateBrowserUploadTicket createBrowserUploadTicketAction = new CreateBrowserUploadTicket();
                createBrowserUploadTicketAction.setRequest(request);
                runTask(createBrowserUploadTicketAction, "Creating Upload Ticket");
        }

        // =============================== File upload/delete
        // ======================================
        public void deleteFiles(DeleteFile.Request request) {
                // Builds a DeleteFile action from the caller's request.
                DeleteFile deleteFilesAction = new DeleteFile();
                deleteFilesAction.setRequest(request);
                runTask(deleteFilesAction, "Deleting File(s)");
        }

        // ================ sharing and social networking actions
        // ================================

        public void getSharingRecipients(GetSharingRecipients.Request request) {
                // Answers from the raw resource whatever USE_MOCK_RESPONSES holds, so this call
                // never reaches runTask, the offline dialog or the block queue.
                GetSharingRecipients action = new GetSharingRecipients();
                action.setRequest(request);
                mockRunTask(action, R.raw.get_sharing_recipients_response_json,
                                GetSharingRecipients.Response.class);
        }

        protected <T extends Action.Response> BSCAActionTask mockRunTask(Action action, int resId,
                        Class<T> responseClass) {
                String jsonResponse = getRawResourceAsString(resId);
                if (jsonResponse != null) {
                        GsonBuilder gsonBuilder = GsonBuilderFactory.getGsonBuilder();
                        Gson gson = gsonBuilder.create();
                        // The Gson comes from GsonBuilderFactory's builder; responseClass selects
                        // which Response subtype the JSON is read into.
                        T response = gson.fromJson(jsonResponse, responseClass);
                        action.setResponse(response);
                        action.setSuccessful(true);
                }

                if (mOnActionListener != null) {
                        mOnActionListener.onActionComplete(action);
                }
                // The returned task carries no context, listener or action, so callers should not
                // rely on it for anything but a non-null value.
                return new BSCAActionTask(null, null, null, null, false);
        }

        /**
         * Reads a raw resource fully into memory and returns it as a string, or null when an
         * IOException occurs while reading.
         */
        protected String getRawResourceAsString(int resId) {
                String response = null;
                try {
                        InputStream input = mContext.getResources().openRawResource(resId);
                        ByteArrayOutputStream output = new ByteArrayOutputStream();

                        // Fixed 1024-byte buffer. A 2500-byte resource is read as 1024, 1024 and
                        // then 452 bytes, and each read copies only len bytes to the output.
                        byte[] buf = new byte[1024];
                        int len;
                        // InputStream.read returns -1 at end of stream, which ends the loop; a
                        // short read just means fewer bytes this round.
                        while ((len = input.read(buf)) != -1) {
                                output.write(buf, 0, len);
                        }
                        output.close();
                        input.close();
                        // ByteArrayOutputStream.toString() decodes the bytes with the platform
                        // default charset.
                        response = output.toString();
                } catch (IOException e) {
                        Log.e(TAG, "error parsing sharing recipients test response");
                        e.printStackTrace();
                }

                return response;
        }

        // ====================== Forgot/Reset password
        // ===========================================
        public void sendUserId(String emailAddress) {
                // Only the email address is set; runTask adds device info, token and user if they
                // are null.
                SendUserId.Request request = new SendUserId.Request();
                request.setEmailAddress(emailAddress);
                SendUserId action = new SendUserId();
                action.setRequest(request);
                runTask(action, "Send User ID");
        }

        public void resetPassword(String userId) {
                // Only the user id is set on the request before dispatch.
                ResetPassword.Request request = new ResetPassword.Request();
                request.setUserId(userId);
                ResetPassword action = new ResetPassword();
                action.setRequest(request);
                runTask(action, "Reset Password");
        }

        // ================================= sharing
        // =======================================================
        public void share(ShareContentViaEmail.Request request) {
                // Overloaded with the SNS variant below; the request type picks which action is
                // sent.
                ShareContentViaEmail shareContent = new ShareContentViaEmail();
                shareContent.setRequest(request);
                runTask(shareContent, "Sharing content via email");
        }

        public void share(ShareContentViaSNS.Request request) {
                ShareContentViaSNS shareContent = new ShareContentViaSNS();
                shareContent.setRequest(request);
                runTask(shareContent, "Sharing content via SNS");
        }

        public void retrieveShareHistory(RetrieveShareHistory.Request request) {
                RetrieveShareHistory action = new RetrieveShareHistory();
                action.setRequest(request);
                if (USE_MOCK_RESPONSES) {
                        mockRunTask(action, R.raw.json_retrieve_share_history_response,
                                        RetrieveShareHistory.Response.class);
                } else {
                        runTask(action, "Retrieve Share History");
                }
        }

        /**
         * Takes just the share event id and share code from the history entry; nothing else from
         * it is sent.
         */
        public void removeShare(ShareHistory shareHistory) {
                RemoveShare.Request request = new RemoveShare.Request();
                request.setShareEventId(shareHistory.getShareEventId());
                request.setShareCode(shareHistory.getShareCode());
                RemoveShare action = new RemoveShare();
                action.setRequest(request);
                runTask(action, "Remove Share");
        }

        // ================================= restricted and unrestricted user
        // profile
        // ===========================
        public void getRestrictedUserProfile() {
                // Convenience form sending an empty request, so every field comes from runTask's
                // defaults.
                GetRestrictedUserProfile.Request request = new GetRestrictedUserProfile.Request();
                getRestrictedUserProfile(request);
        }

        public void getRestrictedUserProfile(GetRestrictedUserProfile.Request request) {
                GetRestrictedUserProfile action = new GetRestrictedUserProfile();
                action.setRequest(request);
                if (USE_MOCK_RESPONSES) {
                        mockRunTask(action, R.raw.json_get_profile_response,
                                        GetRestrictedUserProfile.Response.class);
                } else {
                        runTask(action, "Get Restricted User Profile");
                }
        }

        public void getUserProfile() {
                // Same as getRestrictedUserProfile's no-arg form, but for the unrestricted
                // profile; both mock branches read the same profile resource.
                GetUserProfile.Request request = new GetUserProfile.Request();
                getUserProfile(request);
        }

        public void getUserProfile(GetUserProfile.Request request) {
                GetUserProfile action = new GetUserProfile();
                action.setRequest(request);
                if (USE_MOCK_RESPONSES) {
                        mockRunTask(action, R.raw.json_get_profile_response,
                                        GetUserProfile.Response.class);
                } else {
                        runTask(action, "Get Unrestricted User Profile");
                }
        }

        // ======================================== SNS Accounts
        // ===============================================

        public void getSNSAccounts() {
                // Empty request, filled by runTask's defaults.
                GetSNSAccounts.Request request = new GetSNSAccounts.Request();
                getSNSAccounts(request);
        }

        public void getSNSAccounts(GetSNSAccounts.Request request) {
                GetSNSAccounts action = new GetSNSAccounts();
                action.setRequest(request);
                if (USE_MOCK_RESPONSES) {
                        mockRunTask(action, R.raw.json_get_sns_accounts_response,
                                        GetSNSAccounts.Response.class);
                } else {
                        runTask(action, "Get SNS Accounts");
                }
        }

        // =================================== terms and conditions
        // ============================

        public void getTermsAndConditions() {
                // Defaults the language code to "en".
                getTermsAndConditions("en");

        }

        /**
         * The language code goes on the request as given; null is not replaced here.
         */
        public void getTermsAndConditions(String language) {
                GetTermsAndConditions.Request request = new GetTermsAndConditions.Request();
                request.setLanguage(language);
                GetTermsAndConditions action = new GetTermsAndConditions();
                action.setRequest(request);
                runTask(action, "Get Terms and Conditions");
        }

        public void saveSnsAccount(SaveSNSAccount.Request request) {
                SaveSNSAccount action = new SaveSNSAccount();
                action.setRequest(request);
                runTask(action, "Save SNS Account");
        }

        public void deleteSnsAccount(DeleteSNSAccount.Request request) {
                DeleteSNSAccount action = new DeleteSNSAccount();
                action.setRequest(request);
                runTask(action, "Delete SNS Account");
        }

        /**
         * No request is attached, so runTask's default filling is skipped for this action.
         */
        public void getCaptcha() {
                GetCaptcha action = new GetCaptcha();
                runTask(action, "Get Captcha");
        }

        /**
         * Like getCaptcha, the action has no request attached here.
         */
        public void getAccountUsage() {
                GetAccountUsage action = new GetAccountUsage();
                runTask(action, "Get Account Usage");
        }

        public void updateUserRequiredInfo(UpdateUserRequiredInfo.Request request) {
                UpdateUserRequiredInfo action = new UpdateUserRequiredInfo();
                action.setRequest(request);
                runTask(action, "Update User Required Info");
        }

        public void updateUserProfile(UpdateUserProfile.Request request) {
                UpdateUserProfile action = new UpdateUserProfile();
                action.setRequest(request);
                runTask(action, "Update User Profile");
        }

        public void updateUserPrimaryEmail(UpdateUserPrimaryEmail.Request request) {
                UpdateUserPrimaryEmail action = new UpdateUserPrimaryEmail();
                action.setRequest(request);
                runTask(action, "Update User Primary Email");
        }

        /**
         * Pass-through wrapper.
         */
        public void getPaymentUrl(GetPaymentUrl.Request request) {
                GetPaymentUrl action = new GetPaymentUrl();
                action.setRequest(request);
                runTask(action, "get payment Url");
        }

        public void cancelSubscription(CancelSubscription.Request request) {
                CancelSubscription action = new CancelSubscription();
                action.setRequest(request);
                runTask(action, "cancel subscription");
        }

        public void getForgotUserNamePasswordUrl(GetConfiguration.Request request) {
                GetConfiguration action = new GetConfiguration();
                // The request must be non-null, since it is used directly, and any device info it
                // carried is replaced by the shared default.
                request.setDeviceInfo(getDefaultDeviceInfo());
                action.setRequest(request);
                runTask(action, "get forgot username password Url");
        }

        public void getConfigurationData(GetConfiguration.Request request) {
                GetConfiguration action = new GetConfiguration();
                // Same action and device-info handling as getForgotUserNamePasswordUrl; only the
                // task description differs.
                request.setDeviceInfo(getDefaultDeviceInfo());
                action.setRequest(request);
                runTask(action, "get configuration data from LOCKER_CONFIG table");
        }

        public void getOAuthUrl(String snsAppId) {
                GetOAuthUrl.Request request = new GetOAuthUrl.Request();
                // The app id is a fixed literal set here, not taken from the caller; only snsAppId
                // varies.
                request.setAppId("3S");
                request.setSnsAppId(snsAppId);
                GetOAuthUrl action = new GetOAuthUrl();
                action.setRequest(request);
                runTask(action, "Get OAuth URL");
        }

        /**
         * Re-dispatches an action the caller already holds. runTask fills only null fields, so any
         * device info, token or user already on its request are kept.
         */
        public void getReauthRequestComplete(Action action) {
                runTask(action, "Reauth Request Complete");
        }

        /**
         * Shared dispatcher for all network calls. It registers the connection listener, fills
         * null request fields from the defaults, then takes one of three paths. Disconnected: mark
         * the action failed, maybe show the dialog, call the listener, return null. Blocked: queue
         * a new task and return it. Otherwise: execute a new task and return it.
         */
        private BSCAActionTask runTask(Action action, String description) {
                BSCAActionTask task = null;

                // Registration happens before any offline dialog can be shown, so a dialog shown
                // by this call can be dismissed when MOBILE or WIFI returns.
                createConnectionMonitorLisener();

                // Each default is applied only to a null field, so caller values win. A request
                // carrying its own token keeps it, while one with a null token gets the default.
                if (action != null && action.getRequest() != null
                                && action.getRequest().getDeviceInfo() == null) {
                        action.getRequest().setDeviceInfo(getDefaultDeviceInfo());
                }

                if (action != null && action.getRequest() != null
                                && action.getRequest().getSessionToken() == null) {
                        action.getRequest().setSessionToken(getDefaultSessionToken());
                }

                // The user comes straight from the static field, while device info and token come
                // through their synchronized getters.
                if (action != null && action.getRequest() != null
                                && action.getRequest().getUser() == null) {
                        action.getRequest().setUser(defaultUserId);
                }

                // The state is sampled once per call. Only DISCONNECTED takes the offline path;
                // every other state creates a task.
                ConnectionMonitor.NetworkState netState = ConnectionMonitor.getNetworkState();

                if (netState == ConnectionMonitor.NetworkState.DISCONNECTED) {

                        // define default negative button action
                        // then override it if airplane mode on
                        int negativeButtonText = R.string.settings;
                        // Default target of the negative button is the general settings screen;
                        // airplane mode switches it to the airplane mode settings.
                        Intent defaultIntent = new Intent(Settings.ACTION_SETTINGS);

                        int messageId; // Check if airplane mode is on
                        boolean isAirplaneMode = false;
                        // With no context, airplane mode is taken as off. The system setting is
                        // read with default 0, and only the value 1 counts as on.
                        if (mContext != null)
                                isAirplaneMode = Settings.System.getInt(mContext.getContentResolver(),
                                                Settings.System.AIRPLANE_MODE_ON, 0) == 1;
                        if (isAirplaneMode) {
                                messageId = R.string.airplane_mode_dialog;
                                defaultIntent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                        } else {
                                messageId = R.string.connection_down_message;
                        }
                        // Final copy so the anonymous click listener below can capture the chosen
                        // intent.
                        final Intent negativeIntent = defaultIntent;

                        // Listeners see the offline failure as unsuccessful with this fixed error
                        // code, set before the callback runs.
                        action.setSuccessful(false);
                        action.setErrorCode(13001);

                        // A dialog is built only for an Activity context and only when no offline
                        // dialog is showing. Repeated calls during an outage reuse the first
                        // dialog, though each still notifies its listener.
                        if (mContext != null && mContext instanceof Activity && // Check
                                                                                // for
                                        // Activity
                                        // Context
                                        (dialog == null || dialog.get() == null
                                                        || !dialog.get().isShowing())) {
                                DialogBuilder builder = new DialogBuilder(mContext);
                                builder.setMessage(messageId)
                                                .setCancelable(true)
                                                .setPositiveButton(R.string.dismiss_text,
                                                                new DialogInterface.OnClickListener() {

                                                                        @Override
                                                                        public void onClick(
                                                                                        DialogInterface dialog,
                                                                                        int id) {
                                                                                // The positive button just closes the dialog; the
                                                                                // failed action is not retried.
                                                                                dialog.dismiss();
                                                                        }

                                                                })
                                                .setNegativeButton(negativeButtonText,
                                                                new DialogInterface.OnClickListener() {

                                                                        @Override
                                                                        public void onClick(
                                                                                        DialogInterface dialog,
                                                                                        int id) {
                                                                                try {
                                                                                        // Opens the chosen settings screen. If no activity
                                                                                        // handles that intent, it falls back to the general
                                                                                        // settings screen.
                                                                                        mContext.startActivity(negativeIntent);
                                                                                } catch (ActivityNotFoundException e) {

                                                                                        mContext.startActivity(new Intent(
                                                                                                        Settings.ACTION_SETTINGS));
                                                                                }
                                                                                dialog.dismiss();
                                                                        }

                                                                })
                                                .setType(DialogBuilder.Type.CONFIRMATION_MODAL);
                                // Only a weak reference is stored in the shared field, so the
                                // static listener can dismiss the dialog later without holding it.
                                dialog = new WeakReference<Dialog>(builder.create());
                                dialog.get().show();
                        }

                        // Called on the calling thread before runTask returns, so the listener may
                        // run before the caller has the method's null return value.
                        if (mOnActionListener != null) {
                                mOnActionListener.onActionComplete(action);
                        }
                } else {
                        // The task gets this instance's context, listener and progress flag as
                        // they are now; later changes to the instance do not reach it.
                        task = new BSCAActionTask(mContext, mOnActionListener, action, description,
                                        mShowProgressDialog);

                        // the block flag and queue are shared and may be used
                        // from more than one thread, so guard them with the
                        // class lock
                        synchronized (BSCAAdapter.class) {

                                // The queued task keeps its context, which discardBlockedActions
                                // later uses to finish the originating Activity.
                                if (shouldBlockActions) {
                                        Log.d(TAG, "Enqueueing action [" + description
                                                        + "] for deferred invocation");
                                        blockedActionQueue.add(task);
                                } else {
                                        // Executed while still holding the class lock, so it
                                        // cannot interleave with a concurrent unblock or discard.
                                        task.execute();
                                }
                        }

                }

                // Null on the offline path; otherwise the created task, executed or queued.
                return task;
        }

        /**
         * Pass-through wrapper for email validation.
         */
        public void validateEmail(ValidateEmail.Request request) {
                ValidateEmail validateEmail = new ValidateEmail();
                validateEmail.setRequest(request);
                runTask(validateEmail, "Validate Email");
        }

        public void sendValidationEmail(SendValidationEmail.Request request) {
                SendValidationEmail sendEmail = new SendValidationEmail();
                sendEmail.setRequest(request);
                runTask(sendEmail, "Send Validation Email");
        }

        // ========================Subscription Management ==============
        public void getSubscriptionDetails(GetSubscription.Request request) {
                // Pass-through wrapper; the subscription request comes from the caller.
                GetSubscription getSubscription = new GetSubscription();
                getSubscription.setRequest(request);
                runTask(getSubscription, "Get Subscription");
        }

        public void sendTNValidationPin(SendTNValidationPin.Request request) {
                SendTNValidationPin sendValidationPin = new SendTNValidationPin();
                sendValidationPin.setRequest(request);
                runTask(sendValidationPin, "Send Validation Pin");
        }

        /**
         * Sends the caller's request as given.
         */
        public void validateTN(ValidateTN.Request request) {
                ValidateTN validateTN = new ValidateTN();
                validateTN.setRequest(request);
                runTask(validateTN, "Validate Pin");
        }

        public void getPaymentInfo(GetPaymentInfo.Request request) {
                GetPaymentInfo paymentInfo = new GetPaymentInfo();
                paymentInfo.setRequest(request);
                runTask(paymentInfo, "Get PaymentInfo");
        }

        public void updateSubscription(UpdateSubscription.Request request) {
                UpdateSubscription updateSubscription = new UpdateSubscription();
                updateSubscription.setRequest(request);
                runTask(updateSubscription, "Update Subscription");
        }

        /**
         * Convenience form that wraps a subscription in a request of type UPDATE and then goes
         * through the request-based overload.
         */
        public void updateSubscription(Subscription subscription) {
                UpdateSubscription.Request request = new UpdateSubscription.Request();
                request.setType(UpdateSubscription.Type.UPDATE);
                request.setSubscription(subscription);
                updateSubscription(request);
        }

        // ======================================get properties ===============
        public void getProperties(GetProperties.Request request) {
                // Pass-through wrapper; the request is dispatched as given apart from runTask's
                // default filling.
                GetProperties getProperties = new GetProperties();
                getProperties.setRequest(request);
                runTask(getProperties, "Get Properties");
        }

}
